/*
 * A data point of data type 1, the string type, that keeps its own transformed string in xf_value.
 */
package com.syrilor;

/** A data point of a string value. */
class GlgSDataPoint extends GlgDataPoint {
    String xf_value;

    GlgSDataPoint( int role, GlgObject data_obj ) {
	super( 1, role, data_obj );
    }

    GlgSDataPoint( GlgSDataPoint src, GlgMessage msg ) {
	super( src, msg );
	xf_value = src.xf_value;
    }

    public GlgObject Clone( GlgMessage msg ) {
	return new GlgSDataPoint( this, msg );
    }

    void dpTransform() {
	// Without a transform, the data value's transformed string is taken unchanged.
	if ( xform_obj != null )
	    ((GlgXform) xform_obj).xfTransformSData( this );
	else xf_value = ((GlgSDataValue) data_obj).xf_value;
    }
}
