/*
 * A comparator for GlgSortInterface sorts. Each comparison measures both objects' box centres in a
 * cube borrowed from the cache and orders them ascending, with equal centres giving 0.
 */
package com.syrilor;

/** Orders objects by the centre of their boxes: along x for op 3, along y otherwise. */
class GlgAlignSort implements GlgSortInterface {
    int op;

    GlgAlignSort( int op ) {
	this.op = op;
    }

    public int compare( GlgObject obj1, GlgObject obj2 ) {
	double c1 = GetCenter( obj1 ), c2 = GetCenter( obj2 );
	return c1 < c2 ? -1 : c1 > c2 ? 1 : 0;
    }

    double GetCenter( GlgObject obj ) {
	GlgCube box = (GlgCube) GlgUtil.GetCacheObject( 2 );
	GlgAlign.GOobGetBox( obj, box, false, 0 );
	// The edges are summed here and halved on return; for example, x from 10 to 30 gives 20. The
	// cube goes back to the cache before the return.
	double center = op == 3 ? box.p1.x + box.p2.x : box.p1.y + box.p2.y;
	GlgUtil.FreeCacheObject( box, 2 );
	return center / 2.0;
    }
}
