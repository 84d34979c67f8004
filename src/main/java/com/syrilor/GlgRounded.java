/*
 * Builds a polygon tracing a parallelogram with rounded corners: point2 is the shared corner, and
 * point1 and point3 set the two sides, so the four corners are point2, point1, point3 and point1 +
 * point3 - point2. rpHICreate fills the polygon's point array with first_point_obj followed by
 * clones of it, and rpDICreate then writes an arc position into every one of those points.
 * SendMessage routes each message type to a handler. rpChange clears the flags that make the next
 * setup pass recreate the points or recompute the geometry.
 */
package com.syrilor;

public class GlgRounded extends GlgDrawable implements GlgInterface {
    GlgObject point1_obj;
    GlgObject point2_obj;
    GlgObject point3_obj;
    GlgObject radius1_obj;
    GlgObject radius2_obj;
    GlgObject resolution_obj;
    GlgObject polygon_obj;
    GlgObject first_point_obj;
    byte relative;

    public GlgRounded() {
        object_kind = 37;
        object_level = 3;
        obCreate();

        // Relative mode 1 with radius1 50 and radius2 -1 gives both corners an arc of 50 units,
        // since rpDICreate copies radius1 into a negative radius2.
        relative = 1;
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        point3_obj = new GlgGDataPoint(1, null);
        radius1_obj = new GlgDDataPoint(8, null);
        radius2_obj = new GlgDDataPoint(8, null);

        ((GlgDDataValue) ((GlgDataPoint) radius1_obj).data_obj).value = 50.;
        ((GlgDDataValue) ((GlgDataPoint) radius2_obj).data_obj).value = -1.;

        // A resolution of 7 yields 8 + 6 * 4 = 32 polygon points, 8 per corner.
        resolution_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) resolution_obj).data_obj).value = 7.;

        first_point_obj = new GlgGDataPoint(1, null);
        ((GlgDataPoint) first_point_obj).data_obj.global_flag = 3;
        polygon_obj = new GlgPolygon(-1, null);
        ((GlgDDataValue) ((GlgDataPoint) ((GlgPolygon) polygon_obj).open_type).data_obj).value =
                0.;
        // The polygon's points are generated, so they are not saved.
        ((GlgDynArray) ((GlgPolygon) polygon_obj).pt_array).not_saveable = true;
        ((GlgPolygon) polygon_obj).anti_aliasing = 2;

        obCreate();
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgRounded(this, msg);
    }

    GlgRounded(GlgObject from_ob, GlgMessage msg) {
        object_kind = 37;
        object_level = 3;

        // Each part is cloned with the same message, and a null part in the source stays null in
        // the copy.
        point1_obj = ((GlgRounded) from_ob).point1_obj == null
                ? null
                : ((GlgRounded) from_ob).point1_obj.obClone(msg);
        point2_obj = ((GlgRounded) from_ob).point2_obj == null
                ? null
                : ((GlgRounded) from_ob).point2_obj.obClone(msg);
        point3_obj = ((GlgRounded) from_ob).point3_obj == null
                ? null
                : ((GlgRounded) from_ob).point3_obj.obClone(msg);
        radius1_obj = ((GlgRounded) from_ob).radius1_obj == null
                ? null
                : ((GlgRounded) from_ob).radius1_obj.obClone(msg);
        radius2_obj = ((GlgRounded) from_ob).radius2_obj == null
                ? null
                : ((GlgRounded) from_ob).radius2_obj.obClone(msg);
        resolution_obj = ((GlgRounded) from_ob).resolution_obj == null
                ? null
                : ((GlgRounded) from_ob).resolution_obj.obClone(msg);
        first_point_obj = ((GlgRounded) from_ob).first_point_obj == null
                ? null
                : ((GlgRounded) from_ob).first_point_obj.obClone(msg);
        relative = ((GlgRounded) from_ob).relative;
        polygon_obj = ((GlgRounded) from_ob).polygon_obj == null
                ? null
                : ((GlgRounded) from_ob).polygon_obj.obClone(msg);

        ((GlgDynArray) ((GlgPolygon) polygon_obj).pt_array).not_saveable = true;
    }

    GlgRounded(GlgMessage msg) {
        object_kind = 37;
        object_level = 3;
        // Reads every part in the fixed order of rpReadWrite, so polygon_obj must be present in
        // the stream before its point array is used here.
        rpReadWrite(msg);
        ((GlgDynArray) ((GlgPolygon) polygon_obj).pt_array).not_saveable = true;
    }

    /**
     * In write mode (36) each part is written, otherwise it is read into the field. Reading and
     * writing share this single order, so moving or adding a step changes the stream layout for
     * both directions. relative goes last as a single byte.
     */
    int rpReadWrite(GlgMessage msg) {
        GlgStream ss = ((GlgSLMessage) msg).stream;

        if (ss.mode == 36) ss.WriteObject(point1_obj);
        else point1_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteObject(point2_obj);
        else point2_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteObject(point3_obj);
        else point3_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteObject(radius1_obj);
        else radius1_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteObject(radius2_obj);
        else radius2_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteObject(resolution_obj);
        else resolution_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteObject(first_point_obj);
        else first_point_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteObject(polygon_obj);
        else polygon_obj = ss.ReadObject();

        if (ss.mode == 36) ss.WriteByte(relative);
        else relative = ss.ReadByte();

        return 0;
    }

    int rpHISetup(GlgMessage msg) {
        // Parts are set up first so rpHICreate can read the resolution, and the polygon is set up
        // after its points have been added.
        rpTraversePart(msg);
        rpHICreate(msg);
        polygon_obj.obSendMessage(msg);
        return 0;
    }

    int rpDISetup(GlgMessage msg) {
        rpTraversePart(msg);

        // Create DI point structure if not done yet.
        if (!di_created) {
            rpDICreate(msg);
            di_created = true;
        }

        polygon_obj.obSendMessage(msg);
        return 0;
    }

    int rpReset(GlgMessage msg) {
        rpTraversePart(msg);
        polygon_obj.obSendMessage(msg);

        // Reset the points array by flushing all points.
        ((GlgBasicContainer) ((GlgPolygon) polygon_obj).pt_array).FlushI(0);

        return 0;
    }

    int rpTraversePart(GlgMessage msg) {
        resolution_obj.obSendMessage(msg);
        radius1_obj.obSendMessage(msg);
        radius2_obj.obSendMessage(msg);

        point1_obj.obSendMessage(msg);
        point2_obj.obSendMessage(msg);
        point3_obj.obSendMessage(msg);
        // first_point_obj is traversed only by rpTraverseSaved.
        return 0;
    }

    int rpTraverseCP(GlgMessage msg) {
        point1_obj.obSendMessage(msg);
        point2_obj.obSendMessage(msg);
        point3_obj.obSendMessage(msg);
        return 0;
    }

    int rpTraverseAllPoints(GlgMessage msg) {
        rpTraverseCP(msg);
        polygon_obj.obSendMessage(msg);
        return 0;
    }

    int rpTraverseSaved(GlgMessage msg) {
        rpTraversePart(msg);
        first_point_obj.obSendMessage(msg);
        polygon_obj.obSendMessage(msg);
        return 0;
    }

    int rpChange(GlgMessage msg) {
        GlgObject obj = ((GlgBaseChangeMessage) msg).changed_obj;

        // The resolution sets the point count, so changing it forces the points to be recreated. A
        // change of the polygon itself is ignored. Any other part only moves the points, so the
        // geometry is recomputed.
        if (obj == resolution_obj) hi_valid = false;
        else if (obj == polygon_obj) ;
        else {
            needs_update = true;
            di_created = false;
        }
        return 0;
    }

    int rpHICreate(GlgMessage msg) {
        int npts;
        int i, res;
        GlgObject pt_array, pt_obj;

        // The double value is truncated and raised to at least 1, so 2.9 gives 2 and 0 gives 1,
        // which yields 8 points.
        res = (int) ((GlgDDataValue) ((GlgDataPoint) resolution_obj).data_obj).value;
        res = res > 1 ? res : 1;
        npts = 8 + (res - 1) * 4;

        // The array starts with first_point_obj itself, and each later point is a top-level clone
        // of the previous one. The count must match the npts that rpDICreate computes from the
        // same resolution.
        pt_array = ((GlgPolygon) polygon_obj).pt_array;
        // Add the first point, then clones of it.
        pt_obj = first_point_obj;
        ((GlgContainer) pt_array).Add(pt_obj, 0, 0, null, null);

        // Add point instances in a loop.
        for (i = 1; i < npts; i++) {
            pt_obj = pt_obj == null ? null : pt_obj.obCloneTop(1, null);
            ((GlgContainer) pt_array).Add(pt_obj, 0, 0, null, null);
        }

        return 0;
    }

    int rpDICreate(GlgMessage msg) {
        int i, k, corner, step;
        GlgObject pt_array, pt_obj;
        double angle, step_angle, cos, sin;
        double shift_u = 0., shift_v = 0., shift_x = 0, shift_y = 0., shift_z = 0;
        double scale_u, scale_v;
        double u_x, u_y, u_z, v_x, v_y, v_z;
        double r1, r2;
        double dist1, dist2;
        GlgPoint p1_pt, p2_pt, p3_pt;

        pt_array = ((GlgPolygon) polygon_obj).pt_array;
        ((GlgDynArray) pt_array).current_index = -1;

        int res = (int) ((GlgDDataValue) ((GlgDataPoint) resolution_obj).data_obj).value;
        res = res > 1 ? res : 1;

        int npts = 8 + (res - 1) * 4;

        r1 = ((GlgDDataPoint) radius1_obj).xf_value;
        r2 = ((GlgDDataPoint) radius2_obj).xf_value;

        p2_pt = ((GlgGDataValue) ((GlgDataPoint) point2_obj).data_obj).xf_value;
        p1_pt = ((GlgGDataValue) ((GlgDataPoint) point1_obj).data_obj).xf_value;
        p3_pt = ((GlgGDataValue) ((GlgDataPoint) point3_obj).data_obj).xf_value;

        // Side vectors from point2 to point1 and to point3.
        u_x = p1_pt.x - p2_pt.x;
        u_y = p1_pt.y - p2_pt.y;
        u_z = p1_pt.z - p2_pt.z;
        v_x = p3_pt.x - p2_pt.x;
        v_y = p3_pt.y - p2_pt.y;
        v_z = p3_pt.z - p2_pt.z;

        // In relative modes the radii are lengths. Each is turned into a fraction of its half
        // side, capped at 1. Example: side point2 to point1 of length 200 gives dist1 100, and
        // radius1 50 gives scale_u 0.5, halved below to 0.25, for an arc of 0.25 * 200 = 50 units.
        if (relative != 0) {
            // A negative radius takes the value of the other one.
            if (r2 < 0.) r2 = r1;
            else if (r1 < 0.) r1 = r2;
            // When both radii are negative, neither can be copied from the other, so both fall to
            // 0 and the corners stay sharp.
            if (r1 < 0.) r1 = 0.;
            if (r2 < 0.) r2 = 0.;

            if (relative == 1) {
                dist1 = GlgUtil.GetPointDistance(p2_pt, p1_pt) / 2.;
                dist2 = GlgUtil.GetPointDistance(p2_pt, p3_pt) / 2.;
            } else {
                // Mode 2 measures the sides from the GlgGDataPoint xf_value of the control points
                // instead of from their data values.
                dist1 =
                        GlgUtil.GetPointDistance(((GlgGDataPoint) point2_obj).xf_value,
                                ((GlgGDataPoint) point1_obj).xf_value)
                                / 2.;
                dist2 =
                        GlgUtil.GetPointDistance(((GlgGDataPoint) point2_obj).xf_value,
                                ((GlgGDataPoint) point3_obj).xf_value)
                                / 2.;
            }

            if (r1 >= dist1) scale_u = 1.;
            else scale_u = r1 / dist1;

            if (r2 >= dist2) scale_v = 1.;
            else scale_v = r2 / dist2;
        } else {
            // If only one radius is negative, derive it from the other one
            // scaled by the ratio of the half side lengths.
            if (r2 < 0. && r1 >= 0. || r1 < 0. && r2 >= 0.) {
                dist1 =
                        GlgUtil.GetPointDistance(((GlgGDataPoint) point2_obj).xf_value,
                                ((GlgGDataPoint) point1_obj).xf_value)
                                / 2.;
                dist2 =
                        GlgUtil.GetPointDistance(((GlgGDataPoint) point2_obj).xf_value,
                                ((GlgGDataPoint) point3_obj).xf_value)
                                / 2.;
                if (r2 < 0.) {
                    r2 = r1 * dist1 / dist2;
                } else {
                    r1 = r2 * dist2 / dist1;
                }
            }

            if (r1 <= 0.) r1 = 0.;
            else if (r1 > 1.) r1 = 1.;

            if (r2 <= 0.) r2 = 0.;
            else if (r2 > 1.) r2 = 1.;

            scale_u = r1;
            scale_v = r2;
        }

        // Halving means a scale of 1 gives an arc reaching the middle of its side, so the arcs of
        // two neighbouring corners meet there.
        scale_u /= 2.;
        scale_v /= 2.;

        // Each corner sweeps 90 degrees in res steps. With res 7 the step is about 12.86 degrees.
        step_angle = 90. / res;
        k = 0;
        step = 0;
        corner = 0;
        for (i = 0; i < npts; i++) {
            // Start of a corner: compute the center of its arc.
            if (k == 0) {
                // The arc center lies inside the parallelogram, one scaled radius in from both
                // sides of that corner. Corner 0 sits at point1 + point3 - point2 and corner 2 at
                // point2.
                switch (corner) {
                    case 0:
                        shift_u = 1. - scale_u;
                        shift_v = 1. - scale_v;
                        break;
                    case 1:
                        shift_u = scale_u;
                        shift_v = 1. - scale_v;
                        break;
                    case 2:
                        shift_u = scale_u;
                        shift_v = scale_v;
                        break;
                    case 3:
                        shift_u = 1. - scale_u;
                        shift_v = scale_v;
                        break;
                    default:
                        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                        break;
                }

                shift_x = p2_pt.x + u_x * shift_u + v_x * shift_v;
                shift_y = p2_pt.y + u_y * shift_u + v_y * shift_v;
                shift_z = p2_pt.z + u_z * shift_u + v_z * shift_v;
            }

            pt_obj = ((GlgDataPoint) ((GlgDynArray) pt_array).array[++((GlgDynArray) pt_array).current_index])
                    .data_obj;
            // Angles run from 0 at the first point up to 360 over the four corners, so the outline
            // goes around once without reversing.
            angle = step_angle * step / 180. * Math.PI;
            cos = Math.cos(angle);
            sin = Math.sin(angle);

            // Point on the corner's arc.
            ((GlgGDataValue) pt_obj).value.x = shift_x + u_x * scale_u * cos + v_x * scale_v * sin;

            ((GlgGDataValue) pt_obj).value.y = shift_y + u_y * scale_u * cos + v_y * scale_v * sin;

            ((GlgGDataValue) pt_obj).value.z = shift_z + u_z * scale_u * cos + v_z * scale_v * sin;

            // A point whose DI setup has already run is told of its new position at once.
            if (pt_obj.di_setup) pt_obj.obChangeUntilGen(null, this);

            // Each corner has res + 1 points; the angle continues into the next corner.
            if (++k > res) {
                k = 0;
                corner++;
            } else step++;
        }

        return 0;
    }

    int rpDraw(GlgMessage msg) {
        return polygon_obj.obSendMessage(msg);
    }

    @Override
    public Object GetSpecAttribute(int attribute) {
        switch (attribute) {
            // General info
            case 289:
            case 290:
                return resolution_obj;
            case 40:
                return point1_obj;
            case 41:
                return point2_obj;
            case 42:
                return point3_obj;
            case 286:
                return radius1_obj;
            case 287:
                return radius2_obj;
            case 288:
                // relative is returned as a newly made double value, not as a stored object.
                return GlgUtil.NewDoubleValue(relative);
            case 230:
                return first_point_obj;
            case 71:
                return polygon_obj;

            // Polygon info
            case 43:
            case 45:
            case 46:
            case 48:
            case 49:
            case 78:
            case 184:
            case 185:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 247:
            case 251:
            case 253:
            case 462:
            case 466:
                // Polygon attributes are forwarded to the generated polygon and read from it.
                return ((GlgInterface) polygon_obj).GetSpecAttribute(attribute);

            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                return null;
        }
    }

    @Override
    public boolean SetSpecAttribute(int attribute, Object val) {
        switch (attribute) {

            // General
            case 289:
            case 290:
                // If no object is stored, or the stored one is not of kind 3, val replaces it and
                // the result tells whether it is non-null. Otherwise the new value is set on the
                // existing object and SetAttr's result is returned.
                if (resolution_obj == null || resolution_obj.object_kind != 3)
                    resolution_obj = (GlgObject) val;
                else return GlgAttribute.SetAttr(resolution_obj, val);
                return resolution_obj != null;
            case 40:
                if (point1_obj == null || point1_obj.object_kind != 3)
                    point1_obj = (GlgObject) val;
                else return GlgAttribute.SetAttr(point1_obj, val);
                return point1_obj != null;
            case 41:
                if (point2_obj == null || point2_obj.object_kind != 3)
                    point2_obj = (GlgObject) val;
                else return GlgAttribute.SetAttr(point2_obj, val);
                return point2_obj != null;
            case 42:
                if (point3_obj == null || point3_obj.object_kind != 3)
                    point3_obj = (GlgObject) val;
                else return GlgAttribute.SetAttr(point3_obj, val);
                return point3_obj != null;
            case 286:
                if (radius1_obj == null || radius1_obj.object_kind != 3)
                    radius1_obj = (GlgObject) val;
                else return GlgAttribute.SetAttr(radius1_obj, val);
                return radius1_obj != null;
            case 287:
                if (radius2_obj == null || radius2_obj.object_kind != 3)
                    radius2_obj = (GlgObject) val;
                else return GlgAttribute.SetAttr(radius2_obj, val);
                return radius2_obj != null;
            case 288:
                // The double is cast to a byte, so the fraction is dropped and 2.7 becomes mode 2.
                relative = (byte) ((GlgDouble) val).dvalue;
                break;
            case 230:
                if (first_point_obj == null || first_point_obj.object_kind != 3)
                    first_point_obj = (GlgObject) val;
                else return GlgAttribute.SetAttr(first_point_obj, val);
                return first_point_obj != null;
            case 71:
                // The polygon is replaced as is, so the not_saveable mark on its point array is
                // not applied here.
                polygon_obj = (GlgObject) val;
                break;
            // Polygon info
            case 43:
            case 45:
            case 46:
            case 48:
            case 49:
            case 78:
            case 184:
            case 185:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 247:
            case 251:
            case 253:
            case 462:
            case 466:
                return ((GlgInterface) polygon_obj).SetSpecAttribute(attribute, val);
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                return false;
        }
        // Only the relative and polygon cases reach this point, and both always report success.
        return true;
    }

    @Override
    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
            case 22:
            case 23:
            case 38:
            case 39:
                return rpDraw(msg);
            case 5:
                return rpHISetup(msg);
            case 6:
                return rpDISetup(msg);
            case 19:
                return rpChange(msg);
            case 7:
                return rpReset(msg);
            case 24:
            case 25:
                return rpTraverseCP(msg);
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 41:
                return rpTraverseSaved(msg);
            case 26:
                return rpTraverseAllPoints(msg);
            case 36:
                return rpReadWrite(msg);
            case 16:
                return obAddToDrawList(msg);
            case 17:
                return obDeleteFromDrawList(msg);
            default:
        }
        // Message types without a handler are ignored and return 0.
        return 0;
    }
}
