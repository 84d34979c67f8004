/*
 * A traversal action that appends each matching object to es.array, creating the array at the
 * first match; it always returns true, so the traversal goes on.
 */
package com.syrilor;

/** Collects the string data values (level 0) or the tags (level 1) of a traversal. */
class GlgExportStringObject implements GlgTraverseFunction {
    public boolean Action( GlgObject obj, Object data, GlgMessage msg ) {
	GlgExportStruct es = (GlgExportStruct) data;

	if ( es.type == 0 ? obj instanceof GlgSDataValue : obj instanceof GlgTag ) {
	    if ( es.array == null )
		es.array = new GlgDynArray( 2, 0, 0 );
	    ((GlgContainer) es.array).Add( obj, 0, 0, null, null );
	}
	return true;
    }
}
