package com.syrilor;

/** A drawable object (level 3) with the attributes common to all drawables. */
abstract class GlgDrawable extends GlgViewported
{
    /** Visibility data point. */
    GlgObject a030c;
    /** Bounding box in screen coordinates. */
    GlgCube a030e = new GlgCube();
    /** Child viewports traversed after the drawing, and front objects traversed before it. */
    GlgObject a030g, a030h;
    GlgObject a030k;
    /** Draw list the object's children are added to. */
    GlgObject a048;
    GlgObject history, customData, aliases, actions, renderingAttr;
    Object dataSlot;
    GlgObject concat_xf0, ignoredObj;
    /** Set when the children in a030g are hidden. */
    boolean a030l;
    /** Set once the display instance data is created; cleared to recreate it. */
    boolean a006;
    boolean a012;
    /** Custom data is not set up. */
    boolean no_reset;
    boolean needs_multiply, needs_recalc, dataFixed;
}
