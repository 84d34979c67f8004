/*
 * Utility routines that walk and edit the object hierarchy: finding an object's parent or its
 * nearest enclosing viewport, testing ancestry, adding objects to and removing them from groups,
 * swapping a data point's data object, and building "/"-separated path names. An object's
 * parent_ref is either its single parent or, when is_parent_list is set, a container of parents
 * that is a GlgList (kind 10) or a GlgDynArray. Each walk over such a container first resets
 * current_index and then steps through it. Setup runs in two phases, HI setup and then DI setup,
 * both sent to the object as messages taken from and returned to a cache. Adding, re-setup and
 * data replacement all reuse the partial setup helpers, and path names come from
 * obCreateParentSelection passed through cpCreateHIPathName.
 */
package com.syrilor;

import javax.swing.JComponent;

/**
 * Holds only static helpers and no fields. Its state lives in the objects and containers passed
 * in, and several methods move the current_index cursor of the parent containers they walk.
 */
class GlgHIUtil {

    /**
     * HI setup runs before DI setup here, the same order obPartialSetup keeps for a single
     * subtree.
     */
    static void obSetup(GlgObject in_object) {
        GlgMessage.msHISetup(in_object);
        GlgMessage.msDISetup(in_object);
    }

    /**
     * Returns the parent of a set-up object. A parent list with zero entries gives null, and one
     * with a single entry gives that entry. With more entries, only a kind 6 object can be
     * resolved, by the rules in the loop below. Any other case reports an error and returns null,
     * so callers that climb with this method stop there.
     */
    static GlgObject obGetParent(GlgObject in_object) {
        GlgObject object, object1;
        GlgObject object2;

        // Calling this before setup is an error, and it returns null instead of reading
        // parent_ref.
        if (!in_object.hi_setup) {
            GlgGlobal.ErrorHandler("GOobGetParent: setup the object first.",
                    1, null);
            return (null);
        }

        if (in_object.is_parent_list) {
            object1 = in_object.parent_ref;
            // The parent container is a list when its kind is 10 and a dynamic array otherwise, so
            // its size is read from whichever type it is.
            int count = (object1.object_kind ==
                    10) ? ((GlgList) object1).size
                    : ((GlgDynArray) object1).size;

            if (count == 0)
                return (null);

            // In a list the first element hangs off start.next, and in a dynamic array it is
            // array[0].
            if (count == 1)
                return ((GlgObject) ((object1.object_kind == 10) ?
                        ((GlgList) object1).start.next.data
                        : ((GlgDynArray) object1).array[0]));

            object2 = null;
            byte child_type = 0;

            /* Resolve an xform that has several parents. */
            if (in_object.object_kind == 6) {
                int i;

                // Reset the cursor: a list restarts at start, and an array starts at -1 so that
                // the pre-increment below reads index 0 first.
                if (object1.object_kind == 10)
                    ((GlgList) object1).current_index = ((GlgList) object1).start;
                else((GlgDynArray) object1).current_index = -1;

                for (i = 0; i < count; i++) {
                    if (object1.object_kind == 10)
                        object = (GlgObject) ((GlgList) object1).lsGetElemSetNext();
                    else
                        object = (GlgObject) ((GlgDynArray) object1).array[++((GlgDynArray) object1).current_index];

                    byte type = object.object_kind;
                    // The first parent decides at once when it is kind 7. Otherwise it and its
                    // kind are kept for the two-parent test on the next pass.
                    if (i == 0) {
                        if (type == 7)
                            return (object);
                        else {
                            object2 = object;
                            child_type = type;
                        }
                    }
                    // Exactly two parents: the xform is owned by the non-xform parent whose inherited_xf_list
                    // vector holds the other parent at this xform's role index. When both parents
                    // are type 6, the one whose type is 39 is skipped in favour of the other.
                    if (i == 1 && count == 2) {
                        /* child1 is the second parent, child2 the first one */
                        GlgObject child1 = object;
                        byte type1 = type;
                        GlgObject child2 = object2;
                        byte type2 = child_type;

                        if (type2 != 6
                                && type1 == 6 && child1
                                == ((GlgVector)
                                ((GlgXformed) child2).xform_obj).array[((GlgXform) in_object).role])
                            return (child2);
                        else if (child2.object_kind == 6
                                && type1 != 6
                                && child2 == ((GlgVector)
                                ((GlgXformed) child1).xform_obj).array[((GlgXform) in_object).role])
                            return (child1);
                        else if (type2 == 6 && type1 == 6) {
                            if (((GlgXform) child2).type == 39)
                                return (child1);
                            else if (((GlgXform) child1).type == 39)
                                return (child2);
                        }
                    }

                    // A type 11 parent wins only if this xform is its xform.
                    if (type == 11 && in_object == ((GlgScreen) object).xform)
                        return (object);
                }
            }

            // Reached when no rule picks a parent. Two examples: a non-kind-6 object with two
            // parents, or a kind 6 object with three parents where the first is not kind 7 and no
            // kind 11 parent holds it as its xform.
            GlgGlobal.ErrorHandler("GOobGetParent: has more than one parent.",
                    1, null);
            return (null);
        }

        else
            return (in_object.parent_ref);
    }

    /**
     * Climbs from in_object itself through obGetParent and returns the first object whose kind
     * equals in_type. top_object is still tested for the type before the climb stops there. The
     * result is null when the chain ends first, including when obGetParent fails on an object with
     * several parents.
     */
    static GlgObject obGetTypedParent(GlgObject in_object,
                                      GlgObject top_object, int in_type) {
        GlgObject object, top;

        for (object = in_object, top = top_object; object != null;
             object = GlgHIUtil.obGetParent(object)) {
            if (object.object_kind == in_type)
                return (object);

            else if (object == top)
                break;
        }

        return (null);
    }

    /**
     * Finds the viewport-like object (kind 13 or 46) that encloses in_object. Objects at level 2
     * or more that are not viewports answer straight from their cached nearest_viewport.
     * Lower-level objects recurse to their parents, passing themselves as in_vl. When a parent
     * list holds several parents, the first non-null answer wins.
     */
    static GlgObject obGetParentVL(GlgObject in_object, GlgObject in_vl,
                                   boolean in_use_pixel_offset) {
        GlgObject object1, object2, itr_obj;
        int count, i;

        if (in_object == null)
            return (null);

        // A viewport reached from a child answers for itself unless that child is its own xform,
        // point1_obj or point2_obj; those belong to the viewport's own geometry, so the search
        // carries on above it. A viewport passed in directly, with in_vl null, also carries on to
        // its parents.
        if (in_object.object_kind != 13 &&
                in_object.object_kind != 46) {
            if (in_object.object_level >= 2) {
                // The pixel-offset checks only report errors; they do not change the result.
                if (in_use_pixel_offset) {
                    // These errors are only reported at severity 2. nearest_viewport is still returned below.
                    if (in_object.in_gis_object)
                        GlgGlobal.ErrorHandler(
                                "Can't use Pixel Offset inside GIS object.",
                                2, null);
                    else if (in_object.coord_flag != 0)
                        GlgGlobal.ErrorHandler(
                                "Can't use Pixel Offset: parent uses screen coordinates.",
                                2, null);
                }

                return (((GlgViewported) in_object).nearest_viewport);
            }
        }

        else if (in_vl != null &&
                in_vl != in_object.xform &&
                in_vl != ((in_object.object_kind == 13) ?
                        (((GlgViewport) in_object).point1_obj) : ((GlgLightViewport) in_object).point1_obj) &&
                in_vl != ((in_object.object_kind == 13) ?
                        (((GlgViewport) in_object).point2_obj) : ((GlgLightViewport) in_object).point2_obj))
            return (in_object);

        if (in_object.is_parent_list) {
            itr_obj = in_object.parent_ref;
            count = (itr_obj.object_kind ==
                    10) ? ((GlgList) itr_obj).size :
                    ((GlgDynArray) itr_obj).size;
            if (count == 0)
                return (null);

            // Reset the container cursor before stepping through all the parents.
            if (itr_obj.object_kind == 10)
                ((GlgList) itr_obj).current_index = ((GlgList) itr_obj).start;
            else((GlgDynArray) itr_obj).current_index = -1;

            for (i = 0; i < count; i++) {
                object2 = (itr_obj.object_kind == 10) ? (GlgObject) ((GlgList) itr_obj).lsGetElemSetNext()
                        : (GlgObject) ((GlgDynArray) itr_obj).array[++((GlgDynArray) itr_obj).current_index];

                // in_object is passed as in_vl so that a viewport parent can tell whether the call
                // came through one of its geometry objects.
                object1 = GlgHIUtil.obGetParentVL(object2, in_object,
                        in_use_pixel_offset);

                if (object1 != null)
                    return (object1);
            }

            return (null);
        }

        return (GlgHIUtil.obGetParentVL(in_object.parent_ref, in_object,
                in_use_pixel_offset));
    }

    /**
     * Returns true when in_parent is in_object itself or an ancestor on any parent path. Together
     * with GOobIsChildOfParentTest it climbs one level per call. With in_process_pan_chain set, a
     * path that enters a viewport from one of its pan objects through its drawn_obj does not
     * count.
     */
    static boolean obIsChildOf(GlgObject in_object, GlgObject in_parent,
                               boolean in_process_pan_chain) {
        GlgObject itr_obj, tmp_object;

        // A null object or null parent never matches.
        if (in_parent == null || in_object == null)
            return (false);

        if (in_object == in_parent)
            return (true);

        tmp_object = in_object.parent_ref;
        if (in_object.is_parent_list) {
            itr_obj = tmp_object;
            int count = (itr_obj.object_kind ==
                    10) ? ((GlgList) itr_obj).size :
                    ((GlgDynArray) itr_obj).size;

            // Reset the cursor; each parent is then tested in turn, and the first path that
            // reaches in_parent ends the search.
            if (itr_obj.object_kind == 10)
                ((GlgList) itr_obj).current_index = ((GlgList) itr_obj).start;
            else((GlgDynArray) itr_obj).current_index = -1;

            for (int i = 0; i < count; i++) {
                tmp_object = (itr_obj.object_kind == 10) ? (GlgObject) ((GlgList) itr_obj).lsGetElemSetNext()
                        : (GlgObject) ((GlgDynArray) itr_obj).array[++((GlgDynArray) itr_obj).current_index];

                if (GlgHIUtil.GOobIsChildOfParentTest(in_object,
                        tmp_object, in_parent, in_process_pan_chain))
                    return (true);
            }

            return (false);
        }
        return (GlgHIUtil.GOobIsChildOfParentTest(in_object,
                tmp_object, in_parent, in_process_pan_chain));
    }

    /**
     * Checks one step of the climb, where in_parent is a direct parent of in_child and
     * in_grand_parent is the ancestor being sought. It matches when in_parent is that ancestor,
     * and otherwise continues from in_parent through obIsChildOf.
     */
    static boolean GOobIsChildOfParentTest(GlgObject in_child,
                                           GlgObject in_parent, GlgObject in_grand_parent, boolean in_process_pan_chain) {
        if (in_parent == in_grand_parent)
            return (true);

        if (in_parent == null)
            return (false);

        // Example: with V a kind 13 viewport, its pan_x_obj under V's drawn_obj yields false on
        // this path, so the pan object is not counted as V's child through drawn_obj. This applies
        // only when in_process_pan_chain is set.
        if (in_process_pan_chain && in_grand_parent.object_kind == 13)
            if (in_parent == ((GlgViewport) in_grand_parent).drawn_obj)
                if (in_child == ((GlgViewport) in_grand_parent).pan_x_obj ||
                        in_child == ((GlgViewport) in_grand_parent).pan_y_obj)
                    return (false);

        return (GlgHIUtil.obIsChildOf(in_parent, in_grand_parent,
                in_process_pan_chain));
    }

    /**
     * A viewport group (kind 13 or 46) receives the object in its drawn_obj, and any other group
     * receives it directly.
     */
    static void obAddToGroup(GlgObject in_object, GlgObject in_group) {
        GlgObject object1;

        object1 = (in_group.object_kind ==
                13 || in_group.object_kind == 46) ?
                ((in_group.object_kind == 13) ? (((GlgViewport)
                        in_group).drawn_obj) : (((GlgLightViewport)
                        in_group).drawn_obj)) : in_group;

        ((GlgContainer) object1).Add(in_object, 0, 0, null, null);

        // HI setup runs only if the receiving container is already set up. DI setup additionally
        // requires its di_setup.
        if (object1.hi_setup) {
            // The new object is set up against the container it was actually added to, which may
            // be drawn_obj rather than in_group.
            GlgHIUtil.obPartialHISetup(in_object, object1);
            if (object1.di_setup)
                GlgHIUtil.obPartialDISetup(in_object, object1);
        }
    }

    /**
     * Removes in_object from in_group, reporting an error and changing nothing when Find does not
     * locate it. Unlike obAddToGroup, it works on in_group itself and does not turn a viewport
     * into its drawn_obj.
     */
    static void obDeleteFromGroup(GlgObject in_object, GlgObject in_group) {
        GlgObject object;

        object = (GlgObject) ((GlgContainer) in_group).Find(in_object,
                0, 0, null, 0, 0, false);
        if (object == null) {
            GlgGlobal.ErrorHandler("Object is not in the group, can't delete",
                    1, null);
            return;
        }

        // The reset runs while the object is still in the group and only when the group is set up.
        // Its returned list is not kept here.
        if (in_group.hi_setup)
            GlgHIUtil.obPartialResetLong(in_object, false);

        ((GlgContainer) in_group).Delete(3, 0, null, false, null, null);
    }

    /**
     * Tears down and redoes the setup of in_object under one parent. When in_free_data is set, the
     * list returned by the reset is unloaded, but only after the new setup has finished.
     */
    static void obReSetup(GlgObject in_object, GlgObject in_parent,
                          boolean in_free_data) {
        GlgObject parent;
        GlgObject tmp_list;

        // The parent is looked up before the reset. obGetParent reports an error and returns null
        // for an object whose hi_setup is false, and a null parent would make the partial setup
        // below run a full setup.
        parent = (in_parent != null) ? (in_parent)
                : (GlgHIUtil.obGetParent(in_object));
        tmp_list = GlgHIUtil.obPartialResetLong(in_object, in_free_data);
        GlgHIUtil.obPartialSetup(in_object, parent);
        if (in_free_data && tmp_list != null)
            GlgReference.rfUnloadList(tmp_list);
    }

    /**
     * HI setup must come first; DI setup follows with the same parent.
     */
    static void obPartialSetup(GlgObject in_object, GlgObject in_parent) {
        GlgHIUtil.obPartialHISetup(in_object, in_parent);
        GlgHIUtil.obPartialDISetup(in_object, in_parent);
    }

    /**
     * Runs HI setup of in_object under in_parent. A null parent means a full setup through
     * msHISetup. An object that is already set up is skipped, except a kind 2 object, which can be
     * set up again under a parent it does not have yet. Afterwards a draw-list message may follow,
     * and the viewport ordering is updated last.
     */
    static void obPartialHISetup(GlgObject in_object, GlgObject in_parent) {
        GlgHISetupMessage setup_msg;

        if (in_parent == null) {
            GlgMessage.msHISetup(in_object);
            return;
        }

        // Example: a kind 2 object that is set up with parent list [P1, P2] returns early for P2
        // but goes on for a new parent P3. Every other kind that is already set up returns at
        // once.
        if (in_object.hi_setup)
            switch (in_object.object_kind) {
                case 2:
                    if (in_object.is_parent_list) {
                        if (in_object.parent_ref != null) {
                            if (((GlgContainer) in_object.parent_ref).Find(in_parent,
                                    0, 0, null, 0, 0, false) != null)
                                return;
                        }
                    } else if (in_object.parent_ref == in_parent)
                        return;
                    break;

                default:
                    return;
            }

        // The message is taken from the cache and handed back with FreeCacheObject right after
        // sending, and the local reference is cleared so it is not used again.
        setup_msg = (GlgHISetupMessage)
                GlgUtil.NewMessage(5);
        setup_msg.setup_parent = in_parent;
        // The message gets more fields the higher the parent's object_level: inherited_xf_list from level 1, setup_viewport and
        // parent_lv from level 2, and in_gis_holder from level 3 with coord_flag equal to 7.
        if (in_parent.object_level > 0) {
            setup_msg.inherited_xf_list = ((GlgXformed) in_parent).xform_obj;

            if (in_parent.object_level >= 2) {
                // setup_viewport accepts only a kind 13 parent as itself, while parent_lv also
                // accepts kind 46. Any other parent supplies its parent_viewport and its
                // nearest_viewport in their place.
                setup_msg.setup_viewport = (in_parent.object_kind == 13) ?
                        in_parent : ((GlgViewported) in_parent).parent_viewport;
                setup_msg.parent_lv = (in_parent.object_kind == 13
                        || in_parent.object_kind == 46) ?
                        in_parent : ((GlgViewported) in_parent).nearest_viewport;
            }

            if (in_parent.object_level >= 3 &&
                    in_parent.coord_flag == 7 &&
                    in_parent.object_kind != 13 &&
                    in_parent.object_kind != 46) {
                setup_msg.in_gis_holder = true;
            }
        }

        in_object.obSendMessage(setup_msg);
        GlgUtil.FreeCacheObject(setup_msg, 14);
        setup_msg = (GlgHISetupMessage) null;

        if (in_parent.object_level >= 3) {

            // A draw list is passed on only when both parent and child have object_level of at least 3 and
            // the parent has one.
            if (in_object.object_level >= 3) {
                GlgObject drawn_obj;

                // A kind 9 parent supplies its draw list through daGetDrawList; any other level-3
                // parent supplies child_draw_list.
                drawn_obj = (in_parent.object_kind == 9) ?
                        ((in_parent == null) ? null :
                                (((GlgDynArray) in_parent).daGetDrawList())) :
                        (((GlgDrawable) in_parent).child_draw_list);

                if (drawn_obj != null) {
                    GlgDrawListMessage draw_list_msg;

                    draw_list_msg = (GlgDrawListMessage)
                            GlgUtil.NewMessage(16);

                    // The mode is copied from the draw list itself, so the child receives both the
                    // list and its type.
                    draw_list_msg.draw_list_mode =
                            drawn_obj.draw_list_type;
                    draw_list_msg.draw_list = drawn_obj;

                    in_object.obSendMessage(draw_list_msg);
                    GlgUtil.FreeCacheObject(draw_list_msg,
                            14);
                    draw_list_msg = (GlgDrawListMessage) null;
                }
            }
        }

        // The viewport order is updated only after both messages have been sent, so the child is
        // fully set up by then.
        if (in_parent != null)
            GlgViewport.vpUpdateOrder(in_parent, in_object, true);
    }

    /**
     * Runs DI setup of in_object under in_parent and ends with msChange, so the object is always
     * marked changed once setup is done. A null parent means a full DI setup.
     */
    static void obPartialDISetup(GlgObject in_object, GlgObject in_parent) {
        GlgDISetupMessage di_setup_msg;
        GlgObject drawn_obj;
        boolean difference_only = false,
                old_value = false;

        // Nothing to do when di_setup and setup_valid are both set.
        if (in_object.di_setup && in_object.setup_valid)
            return;

        if (in_parent == null) {
            GlgMessage.msDISetup(in_object);

            // A full setup marks the object changed except when it is kind 2.
            if (in_object.object_kind != 2)
                GlgMessage.msChange(in_object);
            return;
        }

        /* Set the parent's needs_update flag while the object is set up. */
        if (in_parent.object_level >= 3) {

            // partial_setup is set only when the parent hands a draw list to a level-3 child, the
            // same case in which obPartialHISetup sends the draw-list message.
            if (in_object.object_level >= 3) {
                drawn_obj = (in_parent.object_kind == 9) ?
                        ((in_parent == null) ? null :
                                (((GlgDynArray) in_parent).daGetDrawList())) :
                        (((GlgDrawable) in_parent).child_draw_list);

                if (drawn_obj != null)
                    difference_only = true;
            }

            // Save the parent's needs_update and restore it after the message, so the flag is forced on
            // only while the child is set up.
            old_value = in_parent.needs_update;
            in_parent.needs_update = true;
        }

        // Same cache pattern as the HI message: taken, sent, freed to cache 14 and cleared.
        di_setup_msg = (GlgDISetupMessage)
                GlgUtil.NewMessage(6);
        di_setup_msg.setup_parent = in_parent;
        di_setup_msg.partial_setup = difference_only;

        in_object.obSendMessage(di_setup_msg);
        GlgUtil.FreeCacheObject(di_setup_msg, 14);
        di_setup_msg = (GlgDISetupMessage) null;

        if (in_parent.object_level >= 3)
            in_parent.needs_update = old_value;

        GlgMessage.msChange(in_object);
    }

    /**
     * Marks the object for update and change, asks a Swing-hosted viewport to repaint its old
     * area, then returns what obSoftResetLong returns. obReSetup unloads that returned list when
     * it is asked to free data.
     */
    static GlgObject obPartialResetLong(GlgObject in_object,
                                        boolean in_delete_data) {
        if (in_object.object_level >= 3)
            in_object.needs_update = true;

        GlgMessage.msChange(in_object);

        // The repaint happens only under Swing, for a kind 13 viewport whose screen has a
        // parent_widget, or has a parent_screen with top_shell_type 0.
        if (GlgGlobal.use_swing && in_object.object_kind ==
                13
                && ((((GlgScreen) ((GlgViewport) in_object).screen).parent_widget != null)
                || (((GlgScreen) ((GlgViewport) in_object).screen).parent_screen
                != null
                && ((GlgScreen) ((GlgViewport) in_object).screen).top_shell_type
                == 0))
                ) {
            // Repaint the viewport's screen_bbox box grown by 2 pixels on each side plus 1 for rounding.
            // With p1 = (10, 20) and p2 = (110, 70) this gives x = 8, y = 18, width = 105, height
            // = 55. The condition checks in_object's own screen, but the repaint goes to the
            // widget of parent_viewport's screen.
            int x = (int) ((GlgDrawable) in_object).screen_bbox.p1.x - 2;
            int y = (int) ((GlgDrawable) in_object).screen_bbox.p1.y - 2;
            int width = (int) (((GlgDrawable) in_object).screen_bbox.p2.x -
                    ((GlgDrawable) in_object).screen_bbox.p1.x) + 5;
            int height = (int) (((GlgDrawable) in_object).screen_bbox.p2.y -
                    ((GlgDrawable) in_object).screen_bbox.p1.y) + 5;

            ((JComponent) ((GlgScreen) ((GlgViewport)
                    (((GlgViewported) in_object).parent_viewport)).screen).widget).
                    repaint(x, y, width, height);
        }

        return (in_object.obSoftResetLong(in_delete_data));
    }

    /**
     * Sends a reset message to a set-up object, marked parent_reset and naming in_parent as
     * setup_parent. An object that is not set up is left untouched.
     */
    static void obResetFromParent(GlgObject in_object,
                                  GlgObject in_parent) {
        GlgResetMessage reset_msg;

        if (!in_object.hi_setup)
            return;

        // Level-3 objects are marked for update before the change, following the same pattern as
        // obPartialResetLong.
        if (in_object.object_level >= 3)
            in_object.needs_update = true;

        GlgMessage.msChange(in_object);

        {
            reset_msg = (GlgResetMessage)
                    GlgUtil.NewMessage(7);
            reset_msg.parent_reset = true;
            ((GlgSetupMessage) reset_msg).setup_parent = in_parent;
            in_object.obSendMessage(reset_msg);
            GlgUtil.FreeCacheObject(reset_msg, 14);
            reset_msg = (GlgResetMessage) null;
        }
    }

    /**
     * Applies a fresh GlgSetAlwaysChanged visitor to the objects of in_object through
     * obTraverseObjects with traversal code 41.
     */
    static void obSetAlwaysChanged(GlgObject in_object) {
        GlgSetAlwaysChanged sac = new GlgSetAlwaysChanged();

        in_object.obTraverseObjects(41,
                sac, null, false, false);
    }

    /**
     * Makes in_new the data object of each data point that holds in_old. With a single parent one
     * call is made; with a parent list each entry is handled in turn. Replacing an object with
     * itself does nothing.
     */
    static void ReplaceDV(GlgObject in_old, GlgObject in_new,
                          boolean in_mark_changed) {
        GlgObject parent, tmp;
        GlgObject dest_list;
        int count;
        int i;

        if (in_old == in_new)
            return;

        parent = in_old.parent_ref;

        if (in_old.is_parent_list) {
            dest_list = (parent == null) ? null : parent.obCloneTop(
                    4, null);

            // The loop walks a clone made by obCloneTop, not parent_ref itself, so it does not depend on
            // parent_ref staying unchanged while in_old is reset from each parent. Every parent is cast
            // to GlgDataPoint in ReplaceOneDV.
            count = (dest_list.object_kind ==
                    10) ? ((GlgList) dest_list).size :
                    ((GlgDynArray) dest_list).size;

            {
                if (dest_list.object_kind == 10)
                    ((GlgList) dest_list).current_index = ((GlgList) dest_list).start;
                else((GlgDynArray) dest_list).current_index = -1;

                for (i = 0; i < count; i++) {
                    tmp = (dest_list.object_kind == 10) ?
                            (GlgObject)
                                    ((GlgList) dest_list).lsGetElemSetNext() : (GlgObject) ((GlgDynArray) dest_list).array[++((GlgDynArray) dest_list).current_index];

                    GlgHIUtil.ReplaceOneDV(tmp, in_old, in_new,
                            in_mark_changed);
                }
            }
        } else
            GlgHIUtil.ReplaceOneDV(parent, in_old, in_new, in_mark_changed);
    }

    /**
     * Swaps one data point's data_obj from in_old to in_new. A data point that already holds
     * in_new is left as it is.
     */
    static void ReplaceOneDV(GlgObject in_dataPoint, GlgObject in_old,
                             GlgObject in_new, boolean in_mark_changed) {
        GlgDataPoint dp;

        dp = (GlgDataPoint) in_dataPoint;

        if (dp.data_obj != in_new) {
            // The reset runs before data_obj is reassigned, so the old object is detached from
            // this data point while the point still refers to it.
            GlgHIUtil.obResetFromParent(in_old, in_dataPoint);

            dp.data_obj = in_new;
            if (in_mark_changed)
                in_dataPoint.has_resources_flag = true;
            // Setup of the new object comes after the assignment and the flag, so it runs against
            // the updated data point.
            GlgHIUtil.obPartialSetup(in_new, in_dataPoint);

            // An global_flag of 5 becomes 6. Other values are left alone.
            if (in_dataPoint.global_flag == 5)
                in_dataPoint.global_flag = 6;
        }
    }

    /**
     * Builds a path name from a parent selection. The first entry's name starts the path, and
     * middle entries with has_resources_flag are joined to it with "/". The last entry never adds
     * a name.
     */
    static String cpCreateHIPathName(GlgObject in_selection) {
        GlgObject object;
        GlgObject object2;
        int count, i;
        String path_name;
        String str;

        if (in_selection == null)
            return (null);

        count = (in_selection.object_kind == 10) ? ((GlgList) in_selection).size
                : ((GlgDynArray) in_selection).size;
        // Fewer than two entries give no path. Example: a count of 2 returns only the first
        // entry's name, because the loop body never runs.
        if (count < 2)
            return (null);

        if (in_selection.object_kind == 10)
            ((GlgList) in_selection).current_index = ((GlgList) in_selection).start;
        else((GlgDynArray) in_selection).current_index = -1;

        object = (in_selection.object_kind == 10) ? (GlgObject) ((GlgList) in_selection).lsGetElemSetNext()
                : (GlgObject) ((GlgDynArray) in_selection).array[++((GlgDynArray) in_selection).current_index];

        // An unnamed first entry, or one with is_not_resource set, voids the path.
        if (object.name == null || object.is_not_resource)
            return (null);

        path_name = object.name;

        // The loop stops at count - 2, leaving the last entry out. Example: for [A, B, C, D] where
        // B has has_resources_flag and C does not, A and B are joined through ConcatSeparatedNames
        // with B's name passed first, while C and D add nothing.
        for (i = 1; i < count - 1; i++) {
            object2 = (in_selection.object_kind == 10) ? (GlgObject) ((GlgList) in_selection).lsGetElemSetNext()
                    : (GlgObject) ((GlgDynArray) in_selection).array[++((GlgDynArray) in_selection).current_index];

            // Entries without has_resources_flag add nothing. An has_resources_flag entry that is unnamed or has is_not_resource set
            // voids the whole path.
            if (object2.has_resources_flag) {

                if (object2.name == null || object2.is_not_resource)
                    return (null);

                str = GlgUtil.ConcatSeparatedNames(object2.name,
                        path_name, "/");
                path_name = str;
            }
        }
        return (path_name);
    }

    /* For internal use */
    static GlgObject XCreateSelection(int in_x, int in_y,
                                      int in_allowance, GlgObject in_screen, GlgObject in_ref_obj) {
        GlgCube receptor;
        GlgObject selection;

        receptor = (GlgCube) GlgUtil.GetCacheObject(2);
        // Each bound is moved by 0.5. Example: x = 100 with allowance 3 gives p1.x = 97.5 and p2.x
        // = 103.5. Only x and y are set on the cached cube.
        receptor.p1.x = in_x - in_allowance + 0.5;
        receptor.p1.y = in_y - in_allowance + 0.5;
        receptor.p2.x = in_x + in_allowance + 0.5;
        receptor.p2.y = in_y + in_allowance + 0.5;

        selection = GlgUtil.obCreateSelection(in_screen, receptor, in_ref_obj);
        if (receptor != null) {
            // The cube goes back to cache 2 after use, so the selection must not refer to it.
            GlgUtil.FreeCacheObject(receptor, 2);
            receptor = null;
        }

        return (selection);
    }

    /** For internal use
     * Creates an array of HI path names of the objects selected
     * around the given point. The selection is stored in out_selection
     * if it is not null.
     * Returns null if no names are found.
     */
    static GlgObject XCreateSelectionNames(int in_x, int in_y,
                                           int in_allowance, GlgObject in_screen, GlgObject in_ref_obj,
                                           GlgObjectRef out_selection) {
        GlgObject selection, names;

        selection = GlgHIUtil.XCreateSelection(in_x, in_y, in_allowance, in_screen,
                in_ref_obj);

        names = GlgHIUtil.CreateSelectionNames(in_screen, selection);

        // The selection is handed back even when no names were found.
        if (out_selection != null)
            out_selection.ptr = selection;

        return (names);
    }

    /** For internal use.
     */
    static GlgObject CreateSelectionNames(GlgObject in_screen,
                                          GlgObject in_selection) {
        GlgDynArray names = null;
        GlgObject sel, object, parent;
        int count, i;

        if (in_selection == null)
            return (null);

        count = (in_selection.object_kind == 10) ? ((GlgList) in_selection).size
                : ((GlgDynArray) in_selection).size;

        if (in_selection.object_kind == 10)
            ((GlgList) in_selection).current_index = ((GlgList) in_selection).start;
        else((GlgDynArray) in_selection).current_index = -1;

        for (i = 0; i < count; i++) {
            sel = (in_selection.object_kind == 10) ? (GlgObject) ((GlgList) in_selection).lsGetElemSetNext()
                    : (GlgObject) ((GlgDynArray) in_selection).array[++((GlgDynArray) in_selection).current_index];

            /* Climb up to the closest named object below in_screen. */
            for (object = sel; object != null && (object.name == null || object.is_not_resource)
                    && (parent = GlgHIUtil.obGetParent(object)) != in_screen; object = parent) {
            }

            if (object != null && object.name != null
                    && !object.is_not_resource) {
                GlgObject parent_sel = object.obCreateParentSelection(in_screen);

                // A one-entry parent selection gives no path, so it is dropped here;
                // cpCreateHIPathName would return null for it anyway.
                if (parent_sel != null && ((parent_sel.object_kind == 10) ? ((GlgList) parent_sel).size : ((GlgDynArray) parent_sel).size) == 1)
                    parent_sel = null;

                if (parent_sel != null) {
                    String path_name = GlgHIUtil.cpCreateHIPathName(parent_sel);
                    if (path_name != null) {
                        // The array is created lazily, with its capacity set to the selection
                        // size.
                        if (names == null)
                            names = new GlgDynArray(2, count, 0);

                        ((GlgContainer) names).Add(path_name, 0, 0, null, null);
                    }
                }
            }
        }

        // A trailing null entry is appended after the names, and only when at least one name was
        // found.
        if (names != null)
            ((GlgContainer) names).Add(null, 0, 0, null, null);

        return (names);
    }

    /** For internal use
     * Creates a full HI path name for the specified object.
     * If <in_top_obj> is not null, the path name is created relative to this top_object;
     */
    static String obCreateHIPathName(GlgObject in_object,
                                     GlgObject in_top_object) {
        GlgObject selection;
        String path_name;

        // An unnamed object never gets a path, so no selection is built for it.
        if (in_object.name == null)
            return (null);

        selection = in_object.obCreateParentSelection(in_top_object);
        // A one-entry selection is treated as none, and the method returns null.
        if (selection != null &&
                ((selection.object_kind == 10) ? ((GlgList) selection).size : ((GlgDynArray) selection).size) == 1)
            selection = null;

        if (selection == null)
            return (null);

        path_name = GlgHIUtil.cpCreateHIPathName(selection);
        return (path_name);
    }

    /**
     * Returns the known action name matching in_action, checking direction
     * actions first if in_direction is set. Returns null if none matches.
     */
    static String GetOriginAction(String in_action, boolean in_direction) {
        String origin_action;

        if (in_action == null)
            return (null);

        origin_action = null;

        // Direction names are matched only when in_direction is set, and one of them returns at
        // once. Example: "Up" gives "Up" with in_direction true and null with it false.
        if (in_direction) {
            if (in_action.equals("Down"))
                origin_action = "Down";
            else if (in_action.equals("Up"))
                origin_action = "Up";
            else if (in_action.equals("Right"))
                origin_action = "Right";
            else if (in_action.equals("Left"))
                origin_action = "Left";
            else if (in_action.equals("UpLeft"))
                origin_action = "UpLeft";
            else if (in_action.equals("UpRight"))
                origin_action = "UpRight";
            else if (in_action.equals("DownLeft"))
                origin_action = "DownLeft";
            else if (in_action.equals("DownRight"))
                origin_action = "DownRight";

            if (origin_action != null)
                return (origin_action);
        }

        // The step names are matched whatever in_direction is. equals is case-sensitive, so
        // "increase" gives null.
        if (in_action.equals("Increase"))
            origin_action = "Increase";
        else if (in_action.equals("Decrease"))
            origin_action = "Decrease";
        else if (in_action.equals("PageIncrease"))
            origin_action = "PageIncrease";
        else if (in_action.equals("PageDecrease"))
            origin_action = "PageDecrease";

        return (origin_action);
    }

}
