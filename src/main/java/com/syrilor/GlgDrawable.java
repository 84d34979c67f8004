/*
 * Holds fields only, with no methods: the drawable's attributes, its screen box, and the lists and
 * flags that other classes read and write. The actions list is read by GlgHUtil.obProcessActions.
 */
package com.syrilor;

/** A drawable object (level 3) with the attributes common to all drawables. */
abstract class GlgDrawable extends GlgViewported
{
    /** Visibility data point. */
    GlgObject visibility_obj;
    /** Bounding box in screen coordinates. */
    GlgCube screen_bbox = new GlgCube();
    /** Child viewports traversed after the drawing, and front objects traversed before it. */
    GlgObject child_viewports, front_objects;
    GlgObject a030k;
    /** Draw list the object's children are added to. */
    GlgObject child_draw_list;
    /**
     * actions is walked by index by GlgHUtil.obProcessActions as a container of GlgAction entries;
     * null means the object has no actions.
     */
    GlgObject history, customData, aliases, actions, renderingAttr;
    Object dataSlot;
    GlgObject concat_xf0, ignoredObj;
    /** Set when the children in child_viewports are hidden. */
    boolean child_viewports_hidden;
    /** Set once the display instance data is created; cleared to recreate it. */
    boolean di_created;
    boolean box_empty;
    /** Custom data is not set up. */
    boolean no_reset;
    boolean needs_multiply, needs_recalc, dataFixed;
}
