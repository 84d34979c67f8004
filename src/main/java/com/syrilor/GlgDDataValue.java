/*
 * Holds a raw double and its transformed copy; both start equal, whether set by the double
 * constructor or copied from a source when cloning.
 */
package com.syrilor;

/** A double data value; xf_value is the value after its transformation. */
class GlgDDataValue extends GlgDataValue {
    double value, xf_value;

    /**
     * Chains to the copy constructor with null so that obCreate runs, then sets the raw and the
     * transformed value alike.
     */
    GlgDDataValue( double value ) {
	this( null );
	this.value = xf_value = value;
    }

    /** Copy of a double data value for cloning, or a new 0 value when src is null. */
    GlgDDataValue( GlgDataValue src ) {
	type = 2;
	object_kind = 2;
	if ( src == null )
	    obCreate();
	else {
	    value = ((GlgDDataValue) src).value;
	    xf_value = ((GlgDDataValue) src).xf_value;
	}
    }

    /** Resets a pooled value. */
    void init() {
	value = xf_value = 0.0;
	tag_obj = alarm_obj = null;
    }
}
