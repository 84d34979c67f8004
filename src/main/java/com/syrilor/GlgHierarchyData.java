/*
 * Bundles the three values passed to a hierarchy callback; the package-private constructor fills
 * the public fields, which the callback then reads.
 */
package com.syrilor;

/**
 * What a hierarchy callback gets: the subwindow or subdrawing, the template loaded into it and
 * the stage (0 before its hierarchy is set up, 1 after).
 */
public class GlgHierarchyData
{
    public int condition;
    public GlgObject object;
    public GlgObject subobject;

    GlgHierarchyData( int condition, GlgObject object, GlgObject subobject )
    {
	this.condition = condition;
	this.object = object;
	this.subobject = subobject;
    }
}
