/*
 * Decides which of two 3D objects is drawn in front by testing each object's points against the
 * other's polygon plane, then reconciling the two answers.
 */
package com.syrilor;

/**
 * Depth order of overlapping 3D objects.
 */
class GlgZSort {

    /**
     * -1, 0 or 1 as obj1 is behind, undecided or in front of obj2, whichever one is asked: each
     * object's points are tested against the plane of the other's polygon, and the two answers
     * must not disagree.
     */
    static int ObjectInFrontOfObjectSymm( GlgObject obj1, GlgObject obj2 ) {
	// The second test asks whether obj2 is in front of obj1, so its sign is flipped to answer for
	// obj1.
	int side1 = PointsSide( obj1, obj2 ), side2 = -PointsSide( obj2, obj1 );
	// Example: side1 1 and side2 0 give 1, but side1 1 and side2 -1 conflict and give 0.
	return side1 == 0 ? side2 : side2 == 0 || side2 == side1 ? side1 : 0;
    }

    /**
     * 1 or -1 when all points of obj off the plane of plane_obj's polygon are in front of it or
     * behind it, else 0; an object without a polygon is tested by the centre of its box.
     */
    static int PointsSide( GlgObject obj, GlgObject plane_obj ) {
	GlgPolygon plane = (GlgPolygon)GlgUtil.obPolygon( plane_obj );
	// Fewer than three points span no plane.
	if( plane == null || ((GlgDynArray)plane.pt_array).size < 3 )
	    return 0;

	GlgPolygon polygon = (GlgPolygon)GlgUtil.obPolygon( obj );
	if( polygon == null ) {
	    GlgCube box = ((GlgDrawable)obj).screen_bbox;
	    return plane.PointInFrontOfPolygonPlaneSymm( new GlgPoint( ( box.p1.x + box.p2.x ) / 2.,
		( box.p1.y + box.p2.y ) / 2., ( box.p1.z + box.p2.z ) / 2. ) );
	}

	GlgDynArray points = (GlgDynArray)polygon.pt_array;
	int side = 0;
	for( int i = 0; i < points.size; i++ ) {
	    int pt_side =
		plane.PointInFrontOfPolygonPlaneSymm( ((GlgGDataPoint)points.array[ i ]).xf_value );
	    // Points on the plane give 0 and are skipped, but points on both sides mean obj straddles
	    // the plane.
	    if( pt_side != 0 && side != 0 && pt_side != side )
		return 0;
	    if( pt_side != 0 )
		side = pt_side;
	}
	return side;
    }
}
