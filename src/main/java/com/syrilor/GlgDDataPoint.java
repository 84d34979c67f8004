/*
 * Double-typed data point: both constructors pass data type 2 to GlgDataPoint, and dpTransform
 * fills xf_value either through the inherited transformation or by copying the data value's own
 * transformed value.
 */
package com.syrilor;

/** A data point of a double value. */
class GlgDDataPoint extends GlgDataPoint {
    double xf_value;

    GlgDDataPoint( int role, GlgObject data_obj ) {
	super( 2, role, data_obj );
    }

    GlgDDataPoint( GlgDDataPoint src, GlgMessage msg ) {
	super( src, msg );
	xf_value = src.xf_value;
    }

    public GlgObject Clone( GlgMessage msg ) {
	return new GlgDDataPoint( this, msg );
    }

    void dpTransform() {
	if ( xform_obj != null )
	    ((GlgXform) xform_obj).xfTransformDData( this );
	else xf_value = ((GlgDDataValue) data_obj).xf_value;
    }
}
