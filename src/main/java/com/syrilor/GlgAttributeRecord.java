/*
 * A plain value holder whose constructor stores its four arguments unchanged, with no checks.
 */
package com.syrilor;

/** A row of an attribute table: id, data type, count and browse flag. */
class GlgAttributeRecord {
    int attr_type;
    int attr_data_type;
    int attr_count;
    boolean browse;

    GlgAttributeRecord( int attr_type, int attr_data_type, int attr_count, boolean browse ) {
	this.attr_type = attr_type;
	this.attr_data_type = attr_data_type;
	this.attr_count = attr_count;
	this.browse = browse;
    }
}
