/*
 * Traversal action that rewrites string data values or tags in place from two parallel arrays
 * carried in a GlgExportStruct: es.array holds the old entries and es.new_array the replacement at
 * the same index. es.type picks what is rewritten, es.counter counts the rewrites, and es.verbose
 * reports objects with no matching entry. Action returns true in every case, so the traversal is
 * never stopped.
 */
package com.syrilor;

/**
 * Replaces a string data value (level 0) or a tag (level 1) met in a traversal by the new entry
 * paired with the first old entry it matches, and counts the replacements.
 */
class GlgImportStringObject implements GlgTraverseFunction {
    public boolean Action( GlgObject obj, Object data, GlgMessage msg ) {
	GlgExportStruct es = (GlgExportStruct) data;
	GlgDynArray old_array = (GlgDynArray) es.array;
	Object[] new_array = ((GlgDynArray) es.new_array).array;

	if ( es.type == 0 && obj instanceof GlgSDataValue ) {
	    GlgSDataValue dv = (GlgSDataValue) obj;
	    for ( int i = 0; i < old_array.size; i++ ) {
		GlgSDataValue old_dv = (GlgSDataValue) old_array.array[ i ];
		// Name and value must both match, with null equal only to null; the first matching index i
		// picks the replacement.
		if ( Same( old_dv.name, dv.name ) && Same( old_dv.value, dv.value ) ) {
		    dv.value = (String) new_array[ i ];
		    ++es.counter;
		    return true;
		}
	    }
	    if ( es.verbose )
		GlgGlobal.ErrorHandler( "No import string for: <" + dv.value + ">", 2, null );
	}
	else if ( es.type == 1 && obj instanceof GlgTag ) {
	    GlgTag tag = (GlgTag) obj;
	    for ( int i = 0; i < old_array.size; i++ ) {
		GlgTag old_tag = (GlgTag) old_array.array[ i ];
		if ( Same( old_tag.tag_name, tag.tag_name ) &&
		     Same( old_tag.tag_source, tag.tag_source ) ) {
		    tag.tag_name = ((GlgTag) new_array[ i ]).tag_name;
		    tag.tag_source = ((GlgTag) new_array[ i ]).tag_source;
		    ++es.counter;
		    return true;
		}
	    }
	    if ( es.verbose )
		GlgGlobal.ErrorHandler( "No import tag for: <" + tag.tag_name + ">", 2, null );
	}
	return true;
    }

    static boolean Same( String s1, String s2 ) {
	return s1 == null ? s2 == null : s1.equals( s2 );
    }
}
