/*
 * Geometric data value whose value and xf_value are separate point objects made with it and always
 * filled in place.
 */
package com.syrilor;

/** A geometric or colour data value (x, y, z); xf_value is the value after its transformation. */
class GlgGDataValue extends GlgDataValue {
    GlgPoint value = new GlgPoint(), xf_value = new GlgPoint();

    /**
     * Goes through the null-source path so that obCreate runs, then sets the raw and the
     * transformed point to the same coordinates.
     */
    GlgGDataValue( double x, double y, double z ) {
	this( null );
	value.x = xf_value.x = x;
	value.y = xf_value.y = y;
	value.z = xf_value.z = z;
    }

    /** Copy of a geometric data value for cloning, or a new (0, 0, 0) value when src is null. */
    GlgGDataValue( GlgDataValue src ) {
	type = 3;
	object_kind = 2;
	if ( src == null )
	    obCreate();
	else {
	    value.CopyFrom( ((GlgGDataValue) src).value );
	    xf_value.CopyFrom( ((GlgGDataValue) src).xf_value );
	}
    }
}
