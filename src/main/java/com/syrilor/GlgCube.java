/*
 * Copying and resetting work on both corner points in place, so each cube keeps the same two
 * GlgPoint objects.
 */
package com.syrilor;

/** A box given by its two corners. */
class GlgCube {
    GlgPoint p1 = new GlgPoint();
    GlgPoint p2 = new GlgPoint();

    void CopyFrom( GlgCube cube ) {
	p1.CopyFrom( cube.p1 );
	p2.CopyFrom( cube.p2 );
    }

    /** Resets a pooled cube. */
    void init() {
	p1.init();
	p2.init();
    }
}
