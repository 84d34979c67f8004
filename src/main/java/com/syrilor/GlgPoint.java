/*
 * Holds three doubles that the constructors and CopyFrom overwrite in place; init zeroes them so a
 * pooled point starts at (0, 0, 0).
 */
package com.syrilor;

/** A point or a triplet of values (x, y, z), e.g. a geometric value or an RGB colour. */
public class GlgPoint {
    public double x, y, z;

    public GlgPoint() {}

    public GlgPoint( double x, double y, double z ) {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public GlgPoint( GlgPoint point ) {
	CopyFrom( point );
    }

    public void CopyFrom( GlgPoint point ) {
	x = point.x;
	y = point.y;
	z = point.z;
    }

    /** Resets a pooled point. */
    void init() {
	x = y = z = 0.0;
    }
}
