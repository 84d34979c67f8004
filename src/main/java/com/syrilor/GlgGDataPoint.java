/*
 * Geometric data point: dpTransform maps the data value's transformed point through the inherited
 * transformation into its own xf_value point, or copies it when there is no transformation. A
 * clone copies xf_value into its own new point.
 */
package com.syrilor;

/** A data point of a geometric or colour value. */
class GlgGDataPoint extends GlgDataPoint {
    GlgPoint xf_value = new GlgPoint();

    GlgGDataPoint( int role, GlgObject data_obj ) {
	super( 3, role, data_obj );
    }

    GlgGDataPoint( GlgGDataPoint src, GlgMessage msg ) {
	super( src, msg );
	xf_value.CopyFrom( src.xf_value );
    }

    public GlgObject Clone( GlgMessage msg ) {
	return new GlgGDataPoint( this, msg );
    }

    void dpTransform() {
	GlgPoint value = ((GlgGDataValue) data_obj).xf_value;

	if ( xform_obj != null )
	    ((GlgXform) xform_obj).xfTransformGPoint( value, xf_value );
	else xf_value.CopyFrom( value );
    }
}
