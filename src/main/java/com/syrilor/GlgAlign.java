/*
 * Aligns, resizes and spaces graphical objects that sit in a group container (kind 10 is handled
 * as a GlgList, kind 9 as a GlgDynArray), or moves a single object relative to its parent
 * viewport. obAlign is the entry point and hands each op code to obAlignInternal. obAlignInternal
 * checks the container and calls GOobSetBoxTo to move or scale one object against an anchor box, a
 * fixed size or viewport edges. It calls GOobSetCenterGap to spread the object centers evenly, or
 * GOobSetSpaceGap to set a fixed space between edges. Every box is measured by GOobGetBox, which
 * takes either the screen bounding box or the control-point box from GOobGetPointBox. Temporary
 * cubes and points are borrowed from GlgUtil's cache and are handed back with FreeCacheObject.
 */
package com.syrilor;

class GlgAlign {

/**
 * Op 9 runs op 7 over the group and then op 8. SetupHierarchy is called between the two passes so
 * that the second pass measures the objects after the first pass has scaled them. If the first
 * pass fails, the second pass is skipped and false is returned.
 */
static boolean obAlign(GlgObject container, GlgObject anchor_where, int op,
                       double size, boolean full_size, boolean cross_groups)
{
  boolean result;
  if(op == 9)
  {
    if(!obAlign(container, anchor_where, 7,
		size, full_size, cross_groups))
      result = false;
    else
    {
      container.SetupHierarchy();
      result = obAlign(container, anchor_where, 8,
		       size, full_size, cross_groups);
    }
  }
  else
  {
    // GlgGlobal.global_reset_array is a fresh shared array for the length of one obAlignInternal
    // call. Afterwards it is passed with the container to ResetPointsFlagFromArray and cleared to
    // null. A run of op 9 creates its own array in each of its two recursive passes.
    GlgGlobal.global_reset_array = new GlgDynArray(6, 0, 0);
    result = obAlignInternal(container, anchor_where, op,
			     size, full_size, cross_groups);
    GlgUtil.ResetPointsFlagFromArray(GlgGlobal.global_reset_array, container);
    GlgGlobal.global_reset_array = null;
  }
  return result;
}

/**
 * Checks the container for the op, then sends the op to the helper that does the work. It returns
 * false after reporting any check failure through GlgGlobal.ErrorHandler. An empty group returns
 * true with nothing changed.
 */
static boolean obAlignInternal(GlgObject container, GlgObject anchor_where, int op,
                               double size, boolean full_size, boolean cross_groups)
{
  int i, size_i = 0, err, coord = 0, box_mode = 0;
  boolean res = true;
  GlgObject obj;

  // operations on a single object
  boolean single_object_ops;
  // Ops 14, 15 and 20 to 32 act on the container itself, unless the container is a group (kind 9
  // or 10) and cross_groups is set. In that case ops 14 and 15 resize each element in turn.
  switch(op)
  {
  case 14:
  case 15:
  case 20:
  case 21:
  case 22:
  case 23:
  case 24:
  case 25:
  case 26:
  case 27:
  case 28:
  case 29:
  case 30:
  case 31:
  case 32:
    // The && binds tighter than ||, so this reads as "not a group, or cross_groups is false".
    single_object_ops = container.object_kind != 9 && container.object_kind != 10 || !cross_groups;
    break;
  default:
    single_object_ops = false;
    break;
  }

  if(single_object_ops)
  {
    // A single object must be drawable (object_level of 3 or more) and already set up, because its
    // box is read from setup data.
    if(container.object_level < 3)
    {
      GlgGlobal.ErrorHandler("Can't layout: non-drawable object.", 2, null);
      return false;
    }
    if(!container.hi_setup)
    {
      GlgGlobal.ErrorHandler("Can't layout: setup the object first.", 2, null);
      return false;
    }
  }
  else
  {
    if(container.object_kind != 9 && container.object_kind != 10)
    {
      GlgGlobal.ErrorHandler("Can't layout: not a group.", 2, null);
      return false;
    }

    // The group's element type must be 1. The size read here bounds every later loop over the
    // elements.
    int type = container.object_kind == 10 ? ((GlgList) container).type : ((GlgDynArray) container).type;
    if(type != 1)
    {
      GlgGlobal.ErrorHandler("Can't layout: non-drawable group.", 2, null);
      return false;
    }

    size_i = (container.object_kind == 10 ? ((GlgList) container).size : ((GlgDynArray) container).size);
    if(size_i == 0)
      return true;
  }

  switch(op)
  {
  case 1:
  case 2:
  case 3:
  case 4:
  case 5:
  case 6:
  case 7:
  case 8:
    // Ops 7 and 8 match the anchor's height or width and use box mode 1. Ops 1 to 6 only move
    // objects and need at least two elements, so a single element is left alone.
    switch(op)
    {
    case 7:
    case 8:
      box_mode = 1;
      break;
    default:
      if(size_i < 2)
        return true;
      box_mode = 0;
      break;
    }

    // An anchor that is no longer set up is reported, then dropped, so that the code below picks
    // one from the group.
    if(anchor_where != null && !anchor_where.hi_setup)
    {
      GlgGlobal.ErrorHandler("Unset anchor: has been deleted?", 2, null);
      anchor_where = null;
    }

    // Find the anchor object, if not specified.
    if(anchor_where == null)
      anchor_where = GOcpFindLeastCoordElem(container, op, full_size);

    if(anchor_where == null)
    {
      GlgGlobal.ErrorHandler("Can't align: No anchor.", 2, null);
      return false;
    }

    // Now scan the array again, setting positions of individual objects.
    err = 0;
    // This is the iteration setup used throughout the file. A list starts current_index at its
    // start node and lsGetElemSetNext steps forward. An array starts at -1 and pre-increments, so
    // the first element read is index 0.
    if(container.object_kind == 10)
      ((GlgList) container).current_index = ((GlgList) container).start;
    else
      ((GlgDynArray) container).current_index = -1;

    // Failures are OR-ed into err and do not stop the loop. Every element is still processed, and
    // the result is false if any one failed.
    for(i = 0; i < size_i; i++)
    {
      obj = (GlgObject) (container.object_kind == 10 ?
                         ((GlgList) container).lsGetElemSetNext() :
                         ((GlgDynArray) container).array[++((GlgDynArray) container).current_index]);

      // Make sure we don't move anchor_where object itself
      if(obj != anchor_where)
        err |= !GOobSetBoxTo(obj, anchor_where, 0.0, op, full_size, box_mode) ? 1 : 0;
    }

    res = err == 0;
    break;

  case 10:
  case 11:
  case 16:
  case 17:
    // Ops 10 and 16 work on axis 121 (y), and ops 11 and 17 on axis 120 (x). Ops 10 and 11 force a
    // negative gap, so GOobSetCenterGap spreads centers evenly between the first and last objects.
    // Ops 16 and 17 use size as the step between centers.
    coord = op == 10 || op == 16 ? 121 : 120;
    if(op == 10 || op == 11)
      size = -1.0;

    if(!GOobSetCenterGap(container, size, coord, full_size))
    {
      GlgGlobal.ErrorHandler("Layout failed.", 2, null);
      res = false;
    }
    break;

  case 12:
  case 13:
    // A group with fewer than three elements returns true without moving anything.
    if(size_i < 3)
      return true;

    // Op 12 spaces along y and op 13 along x. The average of the current gaps is applied as the
    // new fixed gap, so the total span stays about the same while the spaces are evened out.
    coord = op == 12 ? 121 : 120;
    if(!GOobSetSpaceGap(container,
                        GOobGetAverageGap(container, coord, full_size),
                        coord, full_size))
    {
      GlgGlobal.ErrorHandler("Layout failed.", 2, null);
      res = false;
    }
    break;

  case 14:
  case 15:
    {
      // Ops 14 and 15 set an explicit height (14) or width (15) equal to size, with no anchor
      // object, using box mode 1.
      box_mode = 1;
      if(!single_object_ops)
      {
        err = 0;
        if(container.object_kind == 10)
          ((GlgList) container).current_index = ((GlgList) container).start;
        else
          ((GlgDynArray) container).current_index = -1;

        for(i = 0; i < size_i; i++)
        {
          obj = (GlgObject) (container.object_kind == 10 ?
                             ((GlgList) container).lsGetElemSetNext() :
                             ((GlgDynArray) container).array[++((GlgDynArray) container).current_index]);
          err |= !GOobSetBoxTo(obj, null, size, op, full_size, box_mode) ? 1 : 0;
        }
        res = err == 0;
      }
      else
        res = GOobSetBoxTo(container, null, size, op, full_size, box_mode);
    }
    break;

  case 18:
  case 19:
    // Ops 18 and 19 place the elements with a fixed gap of size between edges, along y for 18 and
    // along x for 19.
    if(!GOobSetSpaceGap(container, size, op == 18 ? 121 : 120, full_size))
    {
      GlgGlobal.ErrorHandler("Layout failed.", 2, null);
      res = false;
    }
    break;

  case 20:
  case 21:
  case 22:
  case 23:
  case 24:
  case 25:
  case 26:
  case 27:
  case 28:
  case 29:
  case 30:
  case 31:
  case 32:
    // Ops 20 to 32 position the container inside its parent viewport, using box mode 0.
    return GOobSetBoxTo(container, null, 0.0, op, full_size, 0);

  default:
    GlgGlobal.ErrorHandler("Invalid layout type.", 2, null);
    return false;
  }

  return res;
}


// If full_size - use the bounding box, otherwise - the box of control points.
static boolean GOobSetBoxTo(GlgObject obj, GlgObject anc_obj, double of_size,
                            int op, boolean full_size, int box_mode)
{
  // Moves or scales obj by op. Ops 1 to 6 line up an edge or the center with anc_obj's box. Ops 7,
  // 8, 14 and 15 scale obj along one axis to match the anchor or of_size. Ops 20 to 32 move obj
  // against its viewport. The result is false if a box is missing or the move or scale fails.
  int i;
  boolean res = false;
  GlgCube box = null, anc_box = null;
  GlgPoint size = null, center = null;
  double anc_size = 0, obj_size = 0;

  if(obj == null)
  {
    GlgGlobal.ErrorHandler("Null object.", 2, null);
    return false;
  }
  else
  {
    int use_points;

    // Get anchor's box.
    if(anc_obj != null)
    {
      // Each cached cube taken here is returned on the early exits and again at the end of the
      // method.
      anc_box = (GlgCube) GlgUtil.GetCacheObject(2);

      use_points = GOobGetBox(anc_obj, anc_box, full_size, box_mode);
      if(use_points == 0)
      {
        GlgGlobal.ErrorHandler("Anchor object has no control points: can't align.", 2, null);
        GlgUtil.FreeCacheObject(anc_box, 2);
        return false;
      }
    }

    // Get object's box.
    box = (GlgCube) GlgUtil.GetCacheObject(2);

    use_points = GOobGetBox(obj, box, full_size, box_mode);
    if(use_points == 0)
    {
      GlgGlobal.ErrorHandler("Object has no control points: can't align.", 2, null);
      GlgUtil.FreeCacheObject(box, 2);
      if(anc_box != null)
        GlgUtil.FreeCacheObject(anc_box, 2);
      return false;
    }

    switch(op)
    {
    case 1:
      // Op 1 matches left edges. For example, with an anchor p1.x of 10 and an object p1.x of 25,
      // the object moves by -15. Ops 2 and 3 match right edges and centers, and ops 4 to 6 do the
      // same in y.
      res = obj.MoveObjectBy(0 /*tm_flag*/, anc_box.p1.x - box.p1.x, 0.0, 0.0);
      break;
    case 2:
      res = obj.MoveObjectBy(0 /*tm_flag*/, anc_box.p2.x - box.p2.x, 0.0, 0.0);
      break;
    case 3:
      res = obj.MoveObjectBy(0 /*tm_flag*/,
                             (anc_box.p1.x + anc_box.p2.x) / 2.0f - (box.p1.x + box.p2.x) / 2.0f,
                             0.0, 0.0);
      break;
    case 4:
      res = obj.MoveObjectBy(0 /*tm_flag*/, 0.0, anc_box.p1.y - box.p1.y, 0.0);
      break;
    case 5:
      res = obj.MoveObjectBy(0 /*tm_flag*/, 0.0, anc_box.p2.y - box.p2.y, 0.0);
      break;
    case 6:
      res = obj.MoveObjectBy(0 /*tm_flag*/, 0.0, (anc_box.p1.y + anc_box.p2.y) / 2.0f - (box.p1.y + box.p2.y) / 2.0f, 0.0);
      break;
    case 7:
    case 8:
    case 14:
    case 15:
      // A count of 1 from GOobGetBox means one of two things: a full box that GOobCanResize
      // rejects, or a point box with a single control point. Either way no scale factor can be
      // applied.
      if(use_points == 1)
      {
        GlgGlobal.ErrorHandler("Can't resize object with one control point.", 2, null);
        break;
      }

      switch(op)
      {
      case 7:
        anc_size = anc_box.p2.y - anc_box.p1.y;
        break;
      case 8:
        anc_size = anc_box.p2.x - anc_box.p1.x;
        break;
      case 14:
      case 15:
        anc_size = of_size;
        break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        break;
      }

      // A zero target size reports an error and breaks out of the switch, so res stays false.
      if(anc_size == 0)
      {
        if(anc_obj != null)
          GlgGlobal.ErrorHandler("Anchor has zero size: can't set size.", 2, null);
        else
          GlgGlobal.ErrorHandler("Can't set size to 0.", 2, null);
        break;
      }

      // resize
      switch(op)
      {
      case 7:
      case 14:
        obj_size = box.p2.y - box.p1.y;
        break;
      case 8:
      case 15:
        obj_size = box.p2.x - box.p1.x;
        break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        break;
      }

      if(obj_size == 0)
      {
        GlgGlobal.ErrorHandler("Object has zero size: can't change size.", 2, null);
        break;
      }

      size = (GlgPoint) GlgUtil.GetCacheObject(3);
      center = (GlgPoint) GlgUtil.GetCacheObject(3);

      // The scale factor is the target size over the current size, on one axis only. For example,
      // a target height of 50 and an object height of 20 give size.y = 2.5. Scaling about the box
      // center keeps the center in place.
      if(op == 8 || op == 15)
      {
        size.x = anc_size / obj_size;
        size.y = size.z = 1.0f;
      }
      else
      {
        size.x = 1.0f;
        size.y = anc_size / obj_size;
        size.z = 1.0f;
      }

      center.x = (box.p1.x + box.p2.x) / 2.0f;
      center.y = (box.p1.y + box.p2.y) / 2.0f;
      center.z = (box.p1.z + box.p2.z) / 2.0f;

      res = obj.ScaleObject(0 /*tmflag*/, center, size.x, size.y, size.z);

      GlgUtil.FreeCacheObject(size, 3);
      GlgUtil.FreeCacheObject(center, 3);
      break;

    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
      {
        double dx = 0.0, dy = 0.0;
        boolean use_visible_vp_subregion;

        // Ops 26 to 32 skip the viewport extent and always measure in pixels. Ops 20 to 25 try the
        // extent points first and fall back to pixels when none are returned.
        switch(op)
        {
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
          use_visible_vp_subregion = false;
          break;
        default:
          use_visible_vp_subregion = true;
        }

        GlgViewported vp_obj = (GlgViewported) obj;
        GlgObject viewport = vp_obj.parent_viewport;
        if(viewport == null)
        {
          GlgGlobal.ErrorHandler("Can't find object's parent viewport or light viewport.", 2, null);
          return false;
        }

        // Use pixels if no extent box values are set on the viewport.
        boolean use_pixels = true;

        if(use_visible_vp_subregion)
        {
          // The four cached points are filled by vlGetExtentPoints. The minimum and maximum taken
          // over them give the extent rectangle the object is placed against.
          GlgPoint[] pPoints = new GlgPoint[4];
          int npoints = 4;
          pPoints[3] = (GlgPoint) GlgUtil.GetCacheObject(3);
          pPoints[2] = (GlgPoint) GlgUtil.GetCacheObject(3);
          pPoints[1] = (GlgPoint) GlgUtil.GetCacheObject(3);
          pPoints[0] = (GlgPoint) GlgUtil.GetCacheObject(3);

          // Use the extent points of the viewport if available.
          if(GlgUtil.vlGetExtentPoints(viewport, pPoints))
          {
            // Use extent values instead of pixels if they are present.
            use_pixels = false;
            double x_min = pPoints[0].x, x_max = pPoints[0].x,
              y_min = pPoints[0].y, y_max = pPoints[0].y;

            for(i = 1; i < npoints; i++)
            {
              x_min = x_min < pPoints[i].x ? x_min : pPoints[i].x;
              x_max = x_max > pPoints[i].x ? x_max : pPoints[i].x;
              y_min = y_min < pPoints[i].y ? y_min : pPoints[i].y;
              y_max = y_max > pPoints[i].y ? y_max : pPoints[i].y;
            }

            switch(op)
            {
            case 20:
              dx = x_min - box.p1.x;
              break;
            case 21:
              dx = (x_max + x_min) / 2.0f - (box.p2.x + box.p1.x) / 2.0f;
              break;
            case 22:
              dx = x_max - box.p2.x;
              break;
            case 23:
              dy = y_min - box.p1.y;
              break;
            case 24:
              dy = (y_max + y_min) / 2.0f - (box.p2.y + box.p1.y) / 2.0f;
              break;
            case 25:
              dy = y_max - box.p2.y;
              break;
            default:
              GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
              break;
            }
          }

          // The points go back to the cache whether or not extent points were found.
          for(i = npoints; --i >= 0;)
          {
            GlgUtil.FreeCacheObject(pPoints[i], 3);
            pPoints[i] = null;
          }
        }

        if(use_pixels)
        {
          // For a kind 13 viewport, the usable width is the screen width less the scrollbar width
          // when pan bit 2 is set and panning is enabled. Any other viewport uses client_width.
          // Both then subtract 1, so a screen width of 800 with a 16 pixel scrollbar gives 783.
          // The height does the same with pan bit 1.
          int win_width = (viewport.object_kind == 13 ? ((GlgScreen) ((GlgViewport) viewport).screen).width -
                           (0 != (2 & ((GlgViewport) viewport).pan) && !((GlgViewport) viewport).pan_disabled
                            ? ((GlgViewport) viewport).scrollbar_width : (byte) 0) : ((GlgLightViewport) viewport).client_width) - 1;
          int win_height = (viewport.object_kind == 13 ? ((GlgScreen) ((GlgViewport) viewport).screen).height -
                            (0 != (1 & ((GlgViewport) viewport).pan) && !((GlgViewport) viewport).pan_disabled
                             ? ((GlgViewport) viewport).scrollbar_width : (byte) 0) : ((GlgLightViewport) viewport).client_height) - 1;

          switch(op)
          {
          case 20:
          case 26:
            // The origin is 0 for kind 13 and client_x or client_y otherwise. Left and top edges
            // land half a pixel inside the origin, and right and bottom edges land half a pixel
            // inside origin plus the width or height. Op 32 centers the object on both axes.
            dx = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_x) + 0.5f - box.p1.x;
            break;

          case 21:
          case 27:
            dx = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_x) + win_width / 2.0f - (box.p2.x + box.p1.x) / 2.0f;
            break;

          case 22:
          case 28:
            dx = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_x) + win_width - box.p2.x - 0.5f;
            break;

          case 23:
          case 29:
            dy = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_y) + 0.5f - box.p1.y;
            break;

          case 24:
          case 30:
            dy = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_y) + win_height / 2.0f - (box.p2.y + box.p1.y) / 2.0f;
            break;

          case 25:
          case 31:
            dy = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_y) + win_height - box.p2.y - 0.5f;
            break;

          case 32:
            dx = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_x) + win_width / 2.0f - (box.p2.x + box.p1.x) / 2.0f;
            dy = (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_y) + win_height / 2.0f - (box.p2.y + box.p1.y) / 2.0f;
            break;

          default:
            GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
            break;
          }
        }

        if(dx != 0.0)
          res = obj.MoveObjectBy(0 /*tm_flag*/, dx, dy, 0.0);
        else
          res = obj.MoveObjectBy(0 /*tm_flag*/, 0.0, dy, 0.0);

        break;
      }

    default:
      GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
      break;
    }
  }

  // The normal exit frees the object box, and the anchor box when one was taken.
  GlgUtil.FreeCacheObject(box, 2);
  if(anc_box != null)
    GlgUtil.FreeCacheObject(anc_box, 2);
  return res;
}

static boolean GOobCanResize(GlgObject container)
{
  // Reports whether an object's full box may be scaled. Kind 1 follows fixed_size, and kind 14
  // never can. Kinds 15 and 29 can unless their type is 1. A group depends on its size: empty
  // returns false, one element passes the question to that element, and more than one returns
  // true. Every other kind returns true.
  boolean result = true;
  int size_i;
  switch(container.object_kind)
  {
  case 1:
    result = !((GlgReference) container).fixed_size;
    break;
  case 9:
  case 10:
    {
      size_i = container.object_kind == 10 ? ((GlgList) container).size
        : ((GlgDynArray) container).size;

      switch(size_i)
      {
      case 0:
        GlgGlobal.ErrorHandler("Empty group", 2, null);
        result = false;
        break;
      case 1:
        // A list keeps its elements after the start node, so start.next holds the first one.
        GlgObject first_obj = (GlgObject) (container.object_kind == 10 ? ((GlgList) container).start.next.data
                                           : ((GlgDynArray) container).array[0]);
        result = GOobCanResize(first_obj);
        break;
      default:
        result = true;
        break;
      }
      break;
    }
  case 14:
    result = false;
    break;
  case 15:
    result = ((GlgText) container).type != 1;
    break;
  case 29:
    result = ((GlgImage) container).type != 1;
    break;
  }
  return result;
}

static int GOobGetBox(GlgObject container, GlgCube box, boolean full_size,
                      int box_mode)
{
  // Returns 0 on failure. For a full box it returns 2 if the object can be resized and 1 if not.
  // For a point box it returns the number of control points. Callers therefore treat 1 as "cannot
  // resize" and 2 or more as "can".
  int res;
  if(container.object_level < 3)
  {
    GlgGlobal.ErrorHandler("Non-drawable object: can't get box.", 2, null);
    return 0;
  }
  else if(!container.hi_setup)
  {
    GlgGlobal.ErrorHandler("Object is not setup: can't get box.", 2, null);
    return 0;
  }
  else
  {
    // Kinds 1 and 18 always use the full box in box modes 1 and 2. A text object whose type is not
    // 1 uses its point box in box mode 1 even when full_size is requested.
    switch(container.object_kind)
    {
    case 1:
    case 18:
      if(!full_size && (box_mode == 1 || box_mode == 2))
        full_size = true;
      break;
    case 15:
      {
        GlgText text_obj = (GlgText) container;
        if(full_size && box_mode == 1 && text_obj.type != 1)
          full_size = false;
        break;
      }
    }

    if(full_size)
    {
      box.CopyFrom(((GlgDrawable) container).screen_bbox);
      res = GOobCanResize(container) ? 2 : 1;
    }
    else
    {
      res = GOobGetPointBox(container, box);
      if(res == 0)
      {
        GlgGlobal.ErrorHandler("Object has no control points: can't get box.", 2, null);
      }
    }
    return res;
  }
}

/* Returns the number of control points, 0 if none. */
static int GOobGetPointBox(GlgObject container, GlgCube box)
{
  int i;
  GlgObject pnt_array, pnt;

  if(!container.hi_setup)
  {
    GlgGlobal.ErrorHandler("Object is not setup: can't get point box.", 2, null);
    return 0;
  }

  // Attachment points are included when GlgReference.ShowAttachmentPoints is set. A null or empty
  // point array gives 0, which callers report as "no control points".
  pnt_array = container.CreatePointArray(GlgReference.ShowAttachmentPoints ? 17 : 1);
  if(pnt_array == null)
    return 0;

  int size_i = pnt_array.object_kind == 10 ? ((GlgList) pnt_array).size
    : ((GlgDynArray) pnt_array).size;

  if(size_i == 0)
    return 0;

  if(pnt_array.object_kind == 10)
    ((GlgList) pnt_array).current_index = ((GlgList) pnt_array).start;
  else
    ((GlgDynArray) pnt_array).current_index = -1;

  for(i = 0; i < size_i; i++)
  {
    pnt = (GlgObject) (pnt_array.object_kind == 10 ? ((GlgList) pnt_array).lsGetElemSetNext()
                       : ((GlgDynArray) pnt_array).array[++((GlgDynArray) pnt_array).current_index]);

    // The first point starts both corners, and later points widen the box. For example, points
    // (0,5) and (4,1) give p1 (0,1) and p2 (4,5).
    if(i == 0)
    {
      box.p1.x = ((GlgGDataPoint) pnt).xf_value.x;
      box.p2.x = box.p1.x;
      box.p1.y = ((GlgGDataPoint) pnt).xf_value.y;
      box.p2.y = box.p1.y;
      box.p1.z = ((GlgGDataPoint) pnt).xf_value.z;
      box.p2.z = box.p1.z;
    }
    else
    {
      if(((GlgGDataPoint) pnt).xf_value.x < box.p1.x)
        box.p1.x = ((GlgGDataPoint) pnt).xf_value.x;
      if(((GlgGDataPoint) pnt).xf_value.x > box.p2.x)
        box.p2.x = ((GlgGDataPoint) pnt).xf_value.x;
      if(((GlgGDataPoint) pnt).xf_value.y < box.p1.y)
        box.p1.y = ((GlgGDataPoint) pnt).xf_value.y;
      if(((GlgGDataPoint) pnt).xf_value.y > box.p2.y)
        box.p2.y = ((GlgGDataPoint) pnt).xf_value.y;
      if(((GlgGDataPoint) pnt).xf_value.z < box.p1.z)
        box.p1.z = ((GlgGDataPoint) pnt).xf_value.z;
      if(((GlgGDataPoint) pnt).xf_value.z > box.p2.z)
        box.p2.z = ((GlgGDataPoint) pnt).xf_value.z;
    }
  }
  return size_i;
}

/* Calculates average gap along one axis
   Excludes size of obs from computation */
static double GOobGetAverageGap(GlgObject container, int axis, boolean full_size)
{
  int i;
  boolean first = true;
  double min = 0.0, max = 0.0, gap = 0.0, p1 = 0.0, p2 = 0.0;
  GlgObject obj;
  GlgCube box;
  // Returns the free span along the axis divided by the number of gaps. For example, x ranges
  // [0,10], [20,25] and [40,50] give a span of 50 and widths summing to 25, so the result is
  // (50-25)/2 = 12.5.
  int size_i = container.object_kind == 10 ? ((GlgList) container).size
               : ((GlgDynArray) container).size;
  if(size_i < 2)
    return 0.0;

  // size_i now holds the count of gaps, which is why the loop runs to size_i + 1 and the result is
  // divided by size_i.
  size_i--;

  if(container.object_kind == 10)
    ((GlgList) container).current_index = ((GlgList) container).start;
  else
    ((GlgDynArray) container).current_index = -1;

  box = (GlgCube) GlgUtil.GetCacheObject(2);

  for(i = 0; i < size_i + 1; i++)
  {
    obj = (GlgObject) (container.object_kind == 10 ? ((GlgList) container).lsGetElemSetNext()
                       : ((GlgDynArray) container).array[++((GlgDynArray) container).current_index]);

    int use_points = GOobGetBox(obj, box, full_size, 2);
    // An object without points is left out of both the width sum and the span, but the divisor
    // still counts it.
    if(use_points == 0)
    {
      GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", 2, null);
    }
    else
    {
      switch(axis)
      {
      case 120:
        p1 = box.p1.x;
        p2 = box.p2.x;
        break;
      case 121:
        p1 = box.p1.y;
        p2 = box.p2.y;
        break;
      case 122:
        p1 = box.p1.z;
        p2 = box.p2.z;
        break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        break;
      }

      gap += p2 - p1;
      if(first)
      {
        min = p1;
        max = p2;
        first = false;
      }
      else
      {
        min = min < p1 ? min : p1;
        max = max > p2 ? max : p2;
      }
    }
  }

  // If no element had a box, 0 is returned so the group is packed with no gap.
  if(first)
  {
    GlgUtil.FreeCacheObject(box, 2);
    return 0.0;
  }

  max = max - min;

  GlgUtil.FreeCacheObject(box, 2);

  return (max - gap) / (size_i);
}

static GlgObject GOcpFindLeastCoordElem(GlgObject container, int text_align, boolean full_size)
{
  int i;
  // Picks the element whose edge or center is extreme for the given op and uses it as the anchor.
  // Op 2 takes the largest right x, op 3 the smallest center x, op 4 the smallest p1.y, op 5 the
  // largest p2.y and op 6 the smallest center y. Any other op takes the smallest left x. On a tie
  // the earlier element is kept.
  int size_i = container.object_kind == 10 ? ((GlgList) container).size
               : ((GlgDynArray) container).size;
  if(size_i == 0)
    return null;

  if(container.object_kind == 10)
    ((GlgList) container).current_index = ((GlgList) container).start;
  else
    ((GlgDynArray) container).current_index = -1;

  GlgObject anchor = null;

  GlgCube box = (GlgCube) GlgUtil.GetCacheObject(2);
  GlgCube anc_box = (GlgCube) GlgUtil.GetCacheObject(2);

  for(i = 0; i < size_i; i++)
  {
    GlgObject obj = (GlgObject) (container.object_kind == 10 ? ((GlgList) container).lsGetElemSetNext()
                                 : ((GlgDynArray) container).array[++((GlgDynArray) container).current_index]);

    // Non-drawable elements are skipped and cannot become the anchor.
    if(obj.object_level < 3)
      continue;

    int use_points = GOobGetBox(obj, box, full_size, 0);
    if(use_points == 0)
    {
      GlgGlobal.ErrorHandler("Object has no control points: can't get position.", 2, null);
    }
    else
    {
      if(null == anchor)
        anchor = obj;
      else
      {
        // The current anchor's box is measured again on each comparison, because one cached cube
        // holds it rather than a stored copy.
        use_points = GOobGetBox(anchor, anc_box, full_size, 0);
        if(use_points == 0)
        {
          GlgGlobal.ErrorHandler("Object has no control points: can't get position.", 2, null);
        }
        else
        {
          boolean choose_me;
          switch(text_align)
          {
          case 2:
            choose_me = box.p2.x > anc_box.p2.x;
            break;
          case 3:
            // Center tests compare p1 + p2 sums, which gives the same order as comparing the
            // halves.
            choose_me = (box.p2.x + box.p1.x < anc_box.p2.x + anc_box.p1.x);
            break;
          case 4:
            choose_me = box.p1.y < anc_box.p1.y;
            break;
          case 5:
            choose_me = box.p2.y > anc_box.p2.y;
            break;
          case 6:
            choose_me = (box.p2.y + box.p1.y < anc_box.p2.y + anc_box.p1.y);
            break;
          default:
            choose_me = box.p1.x < anc_box.p1.x;
            break;
          }

          if(choose_me)
            anchor = obj;
        }
      }
    }
  }

  GlgUtil.FreeCacheObject(box, 2);
  GlgUtil.FreeCacheObject(anc_box, 2);
  return anchor;
}


static boolean GOobSetCenterGap(GlgObject container, double gap, int axis,
                                boolean use_bounds)
{
  int i;
  GlgPoint center = null, of = null;
  GlgCube box = null;
  GlgObject obj, sobj = null;
  GlgAlignSort obal;
  boolean err = false;

  // Moves elements so that their centers sit a fixed step apart along the axis, with the first
  // element in sorted order kept in place.
  int size_i = container.object_kind == 10 ? ((GlgList) container).size
               : ((GlgDynArray) container).size;

  // A non-negative gap needs two elements. A negative gap spreads centers between the two end
  // elements and needs at least three to move anything.
  if((gap >= 0.0f && size_i < 2) ||
     (gap < 0.0f && size_i < 3))
    return true;

  box = (GlgCube) GlgUtil.GetCacheObject(2);

  // create a sorted copy of the list
  sobj = GlgDynArray.cpCreateList(container, 10, false);
  obal = new GlgAlignSort(axis == 120 ? 3 : 6);
  ((GlgList) sobj).lsSort(9, false, obal);

  int use_points = GOobGetBox((GlgObject) (sobj.object_kind == 10 ?
                                           ((GlgList) sobj).start.next.data :
                                           ((GlgDynArray) sobj).array[0]), box, use_bounds, 0);
  if(use_points == 0)
  {
    GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", 2, null);
    err = true;
  }
  else
  {
    center = (GlgPoint) GlgUtil.GetCacheObject(3);
    of = (GlgPoint) GlgUtil.GetCacheObject(3);

    of.x = (box.p1.x + box.p2.x) / 2.0f;
    of.y = (box.p1.y + box.p2.y) / 2.0f;
    of.z = (box.p1.z + box.p2.z) / 2.0f;

    if(gap < 0.0)
    {
      use_points = GOobGetBox((GlgObject) (sobj.object_kind == 10 ?
                                           ((GlgList) sobj).end.prev.data :
                                           ((GlgDynArray) sobj).array[((GlgDynArray) sobj).size - 1]),
                              box, use_bounds, 0);
      if(use_points == 0)
      {
        GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", 2, null);

        err = true;
      }
      else
      {
        GlgPoint of2 = (GlgPoint) GlgUtil.GetCacheObject(3);
        of2.x = (box.p1.x + box.p2.x) / 2.0f;
        of2.y = (box.p1.y + box.p2.y) / 2.0f;
        of2.z = (box.p1.z + box.p2.z) / 2.0f;

        // The step is the distance from the first center to the last, divided by the number of
        // gaps. For example, centers at 0 and 90 with four objects give a step of 30, so the
        // centers become 0, 30, 60 and 90.
        center.x = (of2.x - of.x) / (size_i - 1);
        center.y = (of2.y - of.y) / (size_i - 1);
        center.z = (of2.z - of.z) / (size_i - 1);

        GlgUtil.FreeCacheObject(of2, 3);
      }
    }
    else
      center.x = center.y = center.z = gap;

    if(!err)
    {
      if(sobj.object_kind == 10)
        ((GlgList) sobj).current_index = ((GlgList) sobj).start;
      else
        ((GlgDynArray) sobj).current_index = -1;

      for(i = 0; i < size_i; i++)
      {
        obj = (GlgObject) (sobj.object_kind == 10 ? ((GlgList) sobj).lsGetElemSetNext()
                           : ((GlgDynArray) sobj).array[++((GlgDynArray) sobj).current_index]);

        use_points = GOobGetBox(obj, box, use_bounds, 0);
        if(use_points == 0)
        {
          GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", 2, null);
          err = true;
        }
        else if(i != 0) /* the first object stays in place */
        {
          GlgPoint ocp = (GlgPoint) GlgUtil.GetCacheObject(3);

          ocp.x = (box.p1.x + box.p2.x) / 2.0f;
          ocp.y = (box.p1.y + box.p2.y) / 2.0f;
          ocp.z = (box.p1.z + box.p2.z) / 2.0f;

          switch(axis)
          {
          case 120:
            // Object i is moved so that its center lands at the first center plus i steps.
            err |= !obj.MoveObjectBy(0 /*tm_flag*/, of.x + (center.x * i) - ocp.x, 0.0, 0.0);
            break;
          case 121:
            err |= !obj.MoveObjectBy(0 /*tm_flag*/, 0.0, of.y + (center.y * i) - ocp.y, 0.0);
            break;
          case 122:
            err |= !obj.MoveObjectBy(0 /*tm_flag*/, 0.0, 0.0, of.z + (center.z * i) - ocp.z);
            break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
            break;
          }

          GlgUtil.FreeCacheObject(ocp, 3);
        }
      }
      ((GlgBasicContainer) sobj).FlushI(0);
    }
  }

  GlgUtil.FreeCacheObject(box, 2);
  if(center != null)
    GlgUtil.FreeCacheObject(center, 3);
  if(of != null)
    GlgUtil.FreeCacheObject(of, 3);

  return !err;
}

static boolean GOobSetSpaceGap(GlgObject container, double gap,
                               int axis, boolean use_bounds)
{
  int i;
  GlgPoint of = null;
  GlgCube box = null;
  GlgObject sobj;
  GlgAlignSort obal;

  // Packs the elements in sorted order along the axis so that each one's low edge sits gap past
  // the previous one's high edge. The first element stays where it is.
  int size_i = container.object_kind == 10 ? ((GlgList) container).size
               : ((GlgDynArray) container).size;

  if(size_i < 2)
    return true;

  // create a sorted copy of the list
  sobj = GlgDynArray.cpCreateList(container, 10, false);
  obal = new GlgAlignSort(axis == 120 ? 3 : 6);
  ((GlgList) sobj).lsSort(9, false, obal);

  // of holds the coordinate where the next element's low edge must go. All three components are
  // kept up to date, but only the component for the chosen axis is used.
  of = (GlgPoint) GlgUtil.GetCacheObject(3);
  of.x = 0.0;
  of.y = 0.0;
  of.z = 0.0;
  boolean err = false;

  if(sobj.object_kind == 10)
    ((GlgList) sobj).current_index = ((GlgList) sobj).start;
  else
    ((GlgDynArray) sobj).current_index = -1;

  box = (GlgCube) GlgUtil.GetCacheObject(2);

  for(i = 0; i < size_i; i++)
  {
    GlgObject obj = (GlgObject) (sobj.object_kind == 10 ? ((GlgList) sobj).lsGetElemSetNext()
                                 : ((GlgDynArray) sobj).array[++((GlgDynArray) sobj).current_index]);

    // Box mode 2 makes kinds 1 and 18 measure by their full box here, even when use_bounds is
    // false.
    int use_points = GOobGetBox(obj, box, use_bounds, 2);
    if(use_points == 0)
    {
      GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", 2, null);
      err = true;
    }
    else
    {
      if(i != 0) /* the first object stays in place */
      {
        switch(axis)
        {
        case 120:
          err |= !obj.MoveObjectBy(0 /*tm_flag*/, of.x - box.p1.x, 0.0, 0.0);
          break;
        case 121:
          err |= !obj.MoveObjectBy(0 /*tm_flag*/, 0.0, of.y - box.p1.y, 0.0);
          break;
        case 122:
          err |= !obj.MoveObjectBy(0 /*tm_flag*/, 0.0, 0.0, of.z - box.p1.z);
          break;
        default:
          GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
          break;
        }
      }

      // After the first element, of is its high edge plus gap. After each moved element, of
      // advances by that element's extent plus gap. For example, a first element at [0,10] with a
      // gap of 5 puts a width-8 second element at 15 to 23, and the third starts at 28.
      if(i == 0)
      {
        of.x = box.p2.x + gap;
        of.y = box.p2.y + gap;
        of.z = box.p2.z + gap;
      }
      else
      {
        of.x += box.p2.x - box.p1.x + gap;
        of.y += box.p2.y - box.p1.y + gap;
        of.z += box.p2.z - box.p1.z + gap;
      }
    }
  }
  ((GlgBasicContainer) sobj).FlushI(0);

  GlgUtil.FreeCacheObject(box, 2);
  GlgUtil.FreeCacheObject(of, 3);

  return !err;
}

} /* end GlgAlign */
