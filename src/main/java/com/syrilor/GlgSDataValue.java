/*
 * Holds a string value and its transformed form. It is built from a string, copied from another
 * string value, or reset by init.
 */
package com.syrilor;

/** A string data value; xf_value is the value after its transformation. */
class GlgSDataValue extends GlgDataValue {
    String value, xf_value;
    boolean utf8;

    GlgSDataValue( String value ) {
	this( (GlgDataValue) null );
	// value and xf_value start as the same string, so an untransformed value reads back unchanged.
	this.value = xf_value = value;
    }

    /** Copy of a string data value for cloning, or a new null string when src is null. */
    GlgSDataValue( GlgDataValue src ) {
	type = 1;
	object_kind = 2;
	if ( src == null )
	    obCreate();
	else {
	    value = ((GlgSDataValue) src).value;
	    xf_value = ((GlgSDataValue) src).xf_value;
	}
    }

    /** Resets a pooled value. */
    void init() {
	value = xf_value = null;
	utf8 = false;
	tag_obj = alarm_obj = null;
    }
}
