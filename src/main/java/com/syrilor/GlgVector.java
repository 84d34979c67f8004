/*
 * A fixed-length Object array wrapped as an object. vcCreateConcat builds a subtree's
 * concatenation vector by copying the parent's role slots and chaining a new xform onto one slot.
 * Clone makes a shallow copy, and the attribute and message methods report nothing.
 */
package com.syrilor;

/**
 * A fixed-size array object (type 7). As a concatenation vector it holds the transformations
 * inherited by a subtree, indexed by role (slot 1 is the geometric one); its elements are owned
 * elsewhere, so messages sent to it stop here. The stream also keeps its object table in one.
 */
class GlgVector extends GlgObject implements GlgInterface {
    static final int NUM_ROLES = 10;

    Object[] array;

    GlgVector( int elem_type, int size ) {
	object_kind = 7;
	array = new Object[ size ];
    }

    /**
     * Returns a concatenation vector (vector, or a new one when null) holding the slots of
     * parent, with xform concatenated in front of the parent's transformation in slot role.
     */
    static GlgObject vcCreateConcat( GlgObject vector, GlgObject parent, byte role,
				     GlgObject xform ) {
	// A reused vector has only its first NUM_ROLES slots overwritten; a new vector has exactly
	// NUM_ROLES slots.
	GlgVector concat = vector != null ? (GlgVector) vector : new GlgVector( 1, NUM_ROLES );

	// A null parent clears every slot, so the result then holds only xform.
	for ( int i = 0; i < NUM_ROLES; i++ )
	    concat.array[ i ] = parent == null ? null : ((GlgVector) parent).array[ i ];

	// role must be below NUM_ROLES or the array access throws. With no inherited transformation in
	// that slot, xform is stored as it is. Otherwise a new GlgXform combines the two, and the
	// parent's own vector is never written.
	if ( xform != null ) {
	    GlgObject parent_xf = (GlgObject) concat.array[ role ];
	    concat.array[ role ] =
		parent_xf == null ? xform : new GlgXform( role, 18, xform, parent_xf );
	}
	return concat;
    }

    public GlgObject Clone( GlgMessage msg ) {
	GlgVector vector = new GlgVector( 1, array.length );
	// This is a shallow copy: the clone's slots refer to the same elements as the original.
	System.arraycopy( array, 0, vector.array, 0, array.length );
	return vector;
    }

    public Object GetSpecAttribute( int attr_type ) {
	return null;
    }

    public boolean SetSpecAttribute( int attr_type, Object value ) {
	return false;
    }

    public int SendMessage( GlgMessage msg ) {
	return 0;
    }
}
