package com.syrilor;

/**
 * Depth order of overlapping 3D objects.
 */
class GlgZSort {

    /** -1, 0 or 1 as obj1 is behind, undecided or in front of obj2, whichever one is asked. */
    static int ObjectInFrontOfObjectSymm( GlgObject obj1, GlgObject obj2 ) {
	throw new UnsupportedOperationException( "GlgZSort.ObjectInFrontOfObjectSymm" );
    }
}
