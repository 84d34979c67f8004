/*
 * Holds two strings, an anchoring value and a cube supplied by the object cache.
 */
package com.syrilor;

public class GlgTextDrawData
{
    public String Sval;
    public String SXfval;
    public int anchoring;
    public GlgCube cube;

    /**
     * Clears the strings and anchoring but keeps the cube.
     */
    GlgTextDrawData init()
    {
	SXfval = Sval = null;
	anchoring = 0;
	return this;
    }

    GlgTextDrawData()
    {
	cube = (GlgCube) GlgUtil.GetCacheObject( 2 );
    }
}
