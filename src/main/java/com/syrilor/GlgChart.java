/*
 * Lays out, draws and hit-tests a chart made of an X axis, a main Y axis and further Y axes in a
 * group, legends and a chart area. Hierarchy setup links the chart area and legends back to the
 * chart and gives each axis its role; draw setup advances an auto-scrolled X axis, traverses the
 * parts, then derives the chart area rectangle from the two corner points and places every axis
 * along its edges. Drawing paints the area, then the axes, then the legends. Attribute codes the
 * chart does not hold fall through to the chart area, and ProcessTooltipFormat expands tooltip
 * templates for samples found near a point.
 */
package com.syrilor;

/**
 * Chart: its X axis, its Y axes (in the Y axis group), the legends (in the legend container) and
 * its chart area between its two points. The attributes of the plotting area are the chart
 * area's.
 */
class GlgChart extends GlgDrawable implements GlgInterface {
    /**
     * Layout and drawing test the axes for null, Elements treats a null group or legend container
     * as empty and D reads a null offset as 0, but the two points and chart_area are used without
     * checks.
     */
    GlgObject point1_obj, point2_obj, num_y_axes, y_axis_group, x_axis, y_axis, y_axes_offset;
    GlgObject legend_container, chart_area, orientation;

    GlgChart() {
        object_kind = 38;
        object_level = 3;
        obCreate();
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        chart_area = new GlgChartArea();
        ((GlgChartArea) chart_area).chart = this;
        x_axis = new GlgAxis();
        ((GlgAxis) x_axis).graph_use = 1;
        DV(((GlgAxis) x_axis).axis_type_obj).value = 10.;
        y_axis = new GlgAxis();
        ((GlgAxis) y_axis).graph_use = 2;
        // 50 is both the chart area's left inset and the spacing between extra Y axes in
        // chDISetup.
        y_axes_offset = GlgText.NewD(50.);
        legend_container = new GlgDynArray(6, 0, 0);
    }

    /* Clone */
    GlgChart(GlgObject src, GlgMessage msg) {
        object_kind = 38;
        object_level = 3;
        GlgChart s = (GlgChart) src;
        point1_obj = GlgText.CloneAttr(s.point1_obj, msg);
        point2_obj = GlgText.CloneAttr(s.point2_obj, msg);
        num_y_axes = GlgText.CloneAttr(s.num_y_axes, msg);
        y_axis_group = GlgText.CloneAttr(s.y_axis_group, msg);
        x_axis = GlgText.CloneAttr(s.x_axis, msg);
        y_axis = GlgText.CloneAttr(s.y_axis, msg);
        y_axes_offset = GlgText.CloneAttr(s.y_axes_offset, msg);
        legend_container = GlgText.CloneAttr(s.legend_container, msg);
        chart_area = GlgText.CloneAttr(s.chart_area, msg);
        orientation = GlgText.CloneAttr(s.orientation, msg);
        ((GlgChartArea) chart_area).chart = this;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgChart(this, msg);
    }

    /* ReadObject */
    GlgChart(GlgMessage msg) {
        object_kind = 38;
        object_level = 3;
        chReadWrite(msg);
        ((GlgChartArea) chart_area).chart = this;
    }

    int chReadWrite(GlgMessage msg) {
        // The order of these calls is the stream layout; the read constructor and message 36 both
        // come here.
        GlgStream s = ((GlgSLMessage) msg).stream;
        point1_obj = GlgText.RWObj(s, point1_obj);
        point2_obj = GlgText.RWObj(s, point2_obj);
        num_y_axes = GlgText.RWObj(s, num_y_axes);
        y_axis_group = GlgText.RWObj(s, y_axis_group);
        x_axis = GlgText.RWObj(s, x_axis);
        y_axis = GlgText.RWObj(s, y_axis);
        y_axes_offset = GlgText.RWObj(s, y_axes_offset);
        legend_container = GlgText.RWObj(s, legend_container);
        chart_area = GlgText.RWObj(s, chart_area);
        orientation = GlgText.RWObj(s, orientation);
        return 0;
    }

    int chTraverse(GlgMessage msg) {
        GlgText.Send(point1_obj, msg);
        GlgText.Send(point2_obj, msg);
        GlgText.Send(num_y_axes, msg);
        GlgText.Send(y_axis_group, msg);
        GlgText.Send(x_axis, msg);
        GlgText.Send(y_axis, msg);
        GlgText.Send(y_axes_offset, msg);
        GlgText.Send(legend_container, msg);
        GlgText.Send(chart_area, msg);
        GlgText.Send(orientation, msg);
        return 0;
    }

    /** The transformed value of a D data point; 0 when there is none. */
    static double D(GlgObject dp) {
        return dp == null ? 0. : ((GlgDDataPoint) dp).xf_value;
    }

    static GlgDDataValue DV(GlgObject dp) {
        // No null check: dp must be a data point whose data object is a D value.
        return (GlgDDataValue) ((GlgDataPoint) dp).data_obj;
    }

    /** The transformed string of an S data point; null when there is none. */
    static String S(GlgObject dp) {
        return dp == null ? null : SV(dp).xf_value;
    }

    static GlgSDataValue SV(GlgObject dp) {
        return (GlgSDataValue) ((GlgDataPoint) dp).data_obj;
    }

    /** The elements of an object array, none for null. */
    static Object[] Elements(GlgObject array) {
        // Copies only the first size slots, so callers loop over a snapshot; with 10 slots and
        // size 3, three elements come back.
        return array == null ? new Object[0] :
            java.util.Arrays.copyOf(((GlgDynArray) array).array, ((GlgDynArray) array).size);
    }

    /** The axes are the chart's X and Y axes; the legends show its plots. */
    int chHISetup(GlgMessage msg) {
        ((GlgChartArea) chart_area).chart = this;
        if (x_axis != null)
            ((GlgAxis) x_axis).graph_use = 1;
        // The group may contain y_axis itself; chDISetup and chDraw skip it there, so it is placed
        // and drawn once.
        for (Object axis : Elements(y_axis_group))
            ((GlgAxis) axis).graph_use = 2;
        if (y_axis != null)
            ((GlgAxis) y_axis).graph_use = 2;
        for (Object legend : Elements(legend_container))
            ((GlgLegend) legend).parent_graph = this;
        return chTraverse(msg);
    }

    /**
     * With auto scroll, the X axis ends at the newest sample. The chart area lies inside the
     * chart's box, the Y axes offset on the left and room for the X axis labels below; the X axis
     * runs along its bottom and the Y axes along its left side, each further one offset again.
     */
    int chDISetup(GlgMessage msg) {
        GlgChartArea ca = (GlgChartArea) chart_area;
        // Auto scroll needs a nonzero auto_scroll value and an X axis whose axType lies in 3 to
        // 15.
        if (x_axis != null && D(ca.auto_scroll) != 0. && ((GlgAxis) x_axis).axType() >= 3 &&
            ((GlgAxis) x_axis).axType() <= 15) {
            double last = -Double.MAX_VALUE;
            // Keeps the largest time among each plot's first node after start; null or empty lists
            // are skipped, and if all are, last stays at -Double.MAX_VALUE and the end value is
            // untouched. First times 100 and 120 give an end value of 120.
            for (Object plot : Elements(ca.plot_array)) {
                GlgList list = (GlgList) ((GlgPlot) plot).sample_list;
                if (list != null && list.size != 0)
                    last = Math.max(last, ((GlgDataSample) list.start.next.data).time);
            }
            if (last != -Double.MAX_VALUE)
                DV(((GlgAxis) x_axis).end_value).value = last;
        }
        // The parts are traversed with the new end value in place; the layout below then assigns
        // the area corners and the axis points.
        chTraverse(msg);

        GlgPoint p1 = ((GlgGDataPoint) point1_obj).xf_value, p2 = ((GlgGDataPoint) point2_obj).xf_value;
        GlgCube box = screen_bbox;
        // The box is normalized, so the points may be any opposite corners: (300, 50) and (100,
        // 250) give x 100..300 and y 50..250, written into the chart's own screen_bbox.
        box.p1.x = Math.min(p1.x, p2.x);
        box.p2.x = Math.max(p1.x, p2.x);
        box.p1.y = Math.min(p1.y, p2.y);
        box.p2.y = Math.max(p1.y, p2.y);
        // The offset is truncated to an int, so 50.9 acts as 50.
        int offset = (int) D(y_axes_offset);
        // With that box and an offset of 50: left 150, right 290, top 60, and bottom 220, or 240
        // when there is no X axis.
        ca.left = (int) box.p1.x + offset;
        ca.right = (int) box.p2.x - 10;
        ca.top = (int) box.p1.y + 10;
        ca.bottom = (int) box.p2.y - (x_axis == null ? 10 : 30);
        ((GlgGDataPoint) ca.point1_obj).xf_value.x = ca.left;
        ((GlgGDataPoint) ca.point1_obj).xf_value.y = ca.bottom;
        ((GlgGDataPoint) ca.point2_obj).xf_value.x = ca.right;
        ((GlgGDataPoint) ca.point2_obj).xf_value.y = ca.top;
        if (x_axis != null)
            chPlaceAxis(x_axis, ca.left, ca.bottom, ca.right, ca.bottom);
        // The main Y axis sits on the left edge; each further group axis moves one offset left,
        // and x -= offset is evaluated before the second x argument, so both ends share it: 150,
        // then 100, then 50. With y_axis null, the first group axis starts at left minus the
        // offset.
        int x = ca.left;
        if (y_axis != null)
            chPlaceAxis(y_axis, x, ca.bottom, x, ca.top);
        for (Object axis : Elements(y_axis_group))
            if (axis != y_axis)
                chPlaceAxis((GlgObject) axis, x -= offset, ca.bottom, x, ca.top);
        return 0;
    }

    static void chPlaceAxis(GlgObject axis, double x1, double y1, double x2, double y2) {
        // Both end points get z 0 and the axis box spans their min and max: a vertical axis at x
        // 150 from y 220 to 60 gets the box (150, 60)-(150, 220).
        GlgPoint p1 = ((GlgGDataPoint) ((GlgAxis) axis).point1_obj).xf_value;
        GlgPoint p2 = ((GlgGDataPoint) ((GlgAxis) axis).point2_obj).xf_value;
        p1.x = x1;
        p1.y = y1;
        p2.x = x2;
        p2.y = y2;
        p1.z = p2.z = 0.;
        ((GlgAxis) axis).screen_bbox.p1.x = Math.min(x1, x2);
        ((GlgAxis) axis).screen_bbox.p1.y = Math.min(y1, y2);
        ((GlgAxis) axis).screen_bbox.p2.x = Math.max(x1, x2);
        ((GlgAxis) axis).screen_bbox.p2.y = Math.max(y1, y2);
    }

    int chReset(GlgMessage msg) {
        // Parts are reset first, then the legend back links set in chHISetup are cleared.
        chTraverse(msg);
        for (Object legend : Elements(legend_container))
            ((GlgLegend) legend).parent_graph = null;
        return 0;
    }

    /** Any change of the chart or its parts redraws it. */
    int chChange(GlgMessage msg) {
        // Only marks the chart for update; the message is not passed to the parts.
        needs_update = true;
        return 0;
    }

    /** The chart area with its plots, then the axes and the legends. */
    int chDraw(GlgMessage msg) {
        ((GlgChartArea) chart_area).caDraw(msg);
        GlgText.Send(x_axis, msg);
        GlgText.Send(y_axis, msg);
        // Group axes and legends are called directly, so their elements must be non-null.
        for (Object axis : Elements(y_axis_group))
            if (axis != y_axis)
                ((GlgObject) axis).obSendMessage(msg);
        for (Object legend : Elements(legend_container))
            ((GlgObject) legend).obSendMessage(msg);
        return 0;
    }

    /** The bounds test made before this one is the whole test. */
    int chIsSelected(GlgMessage msg) {
        return 1;
    }

    int chTraverseCP(GlgMessage msg) {
        // Only the two corner points get these messages; the axes and the area do not.
        point1_obj.obSendMessage(msg);
        point2_obj.obSendMessage(msg);
        return 0;
    }

    /**
     * Tooltip of the plot sample nearest to (x, y) within dx, dy, or null; with select, the sample
     * is selected and the chart redrawn with it marked.
     */
    String chGetTooltipString(double x, double y, double dx, double dy, GlgObject plot,
                              boolean select) {
        GlgChartArea ca = (GlgChartArea) chart_area;
        GlgPlot found = null;
        GlgDataSample best = null;
        double best_dist = Double.MAX_VALUE;
        // A given plot limits the search to that plot; otherwise every plot in the area is
        // searched.
        for (Object obj : plot != null ? new Object[]{ plot } : Elements(ca.plot_array)) {
            GlgPlot pl = (GlgPlot) obj;
            // Plots whose enabled value is below 0.5 (a null enabled_obj reads as 0) or that have
            // no sample list are skipped.
            if (D(pl.enabled_obj) < 0.5 || pl.sample_list == null)
                continue;
            double[] range = GlgChartArea.GetYRange(pl.y_low, pl.y_high, pl.linked_axis);
            for (GlgListNode node = ((GlgList) pl.sample_list).start.next;
                 node != ((GlgList) pl.sample_list).end; node = node.next) {
                GlgDataSample sample = (GlgDataSample) node.data;
                double sx = ca.ToX(sample.time), sy = ca.ToY(sample.value, range);
                // Invalid samples and those outside the dx by dy rectangle are dropped; with (x,
                // y) = (100, 50) and dx = dy = 5, a sample at (103, 54) stays, at squared distance
                // 25.
                if (!sample.valid || Math.abs(sx - x) > dx || Math.abs(sy - y) > dy)
                    continue;
                double dist = (sx - x) * (sx - x) + (sy - y) * (sy - y);
                // Strict less-than keeps the first sample found when two are equally near.
                if (dist < best_dist) {
                    best_dist = dist;
                    best = sample;
                    found = pl;
                }
            }
        }
        if (best == null)
            return null;
        // Marks the sample in the area, flags the area as changed and redraws the chart's nearest
        // viewport.
        if (select) {
            ca.selected_sample = best;
            ca.draw_selected = true;
            GlgMessage.msChange(ca);
            GlgViewport.vpUpdateDraw(nearest_viewport);
        }
        String format = S(ca.tooltip_format);
        // A null or empty tooltip_format falls back to the default template; best.value is passed
        // as value, though the sample supplies it anyway.
        return ProcessTooltipFormat(found, best, format == null || format.length() == 0 ?
            "<label>: <value:%.2f> <time:%H:%M:%S>" : format, best.value);
    }

    /**
     * Expands the tooltip format of a chart object (plot, level line, annotation) for a sample or,
     * without one, a value: "<value:%.2f>" is the value in a C format (%.2f when none is given),
     * "<time:%H:%M:%S>" the sample's time in a C time format, "<label>" the plot's label or the
     * object's name; anything else is kept.
     */
    static String ProcessTooltipFormat(GlgObject obj, Object sample, String format,
                                       double value) {
        StringBuilder out = new StringBuilder();
        int start = 0, open, close;
        // A '<' with no later '>' ends the loop, and the rest, including that '<', is copied
        // unchanged.
        while ((open = format.indexOf('<', start)) >= 0 && (close = format.indexOf('>', open)) > 0) {
            out.append(format, start, open);
            String token = format.substring(open + 1, close), fmt = null;
            // Splits at the first colon only, so "time:%H:%M:%S" yields the token time and the
            // format %H:%M:%S.
            int colon = token.indexOf(':');
            if (colon >= 0) {
                fmt = token.substring(colon + 1);
                token = token.substring(0, colon);
            }
            GlgDataSample s = (GlgDataSample) sample;
            switch (token) {
                case "value":
                    // The sample's value wins; the value argument only serves calls made without a
                    // sample.
                    out.append(GlgUtil.printf(fmt == null ? "%.2f" : fmt, s != null ? s.value : value, false));
                    break;
                case "time":
                    if (s != null)
                        out.append(GlgAxis.GetTimeLabel(s.time, null,
                            GlgAxis.ConvertTimeFormat(fmt == null ? "%H:%M:%S" : fmt), null, 1));
                    break;
                case "label": {
                    // Only objects of kind 39 are read as plots for their label; otherwise the
                    // name is used, and failing that an empty string.
                    String label = obj != null && obj.object_kind == 39 ? S(((GlgPlot) obj).label) : null;
                    out.append(label != null && label.length() != 0 ? label :
                               obj != null && obj.name != null ? obj.name : "");
                    break;
                }
                default:
                    // Unknown tokens are copied with their brackets, so "<foo>" stays "<foo>".
                    out.append(format, open, close + 1);
            }
            start = close + 1;
        }
        // Text after the last token is appended unchanged; a format with no tokens comes back
        // whole.
        return out.append(format.substring(start)).toString();
    }

    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            case 40: return point1_obj;
            case 41: return point2_obj;
            case 296: return num_y_axes;
            case 302: return y_axis_group;
            case 308: return x_axis;
            case 309: return y_axis;
            case 401: return y_axes_offset;
            case 402: return legend_container;
            case 403: return chart_area;
            case 465: return orientation;
        }
        // Codes the chart does not hold are answered by the chart area.
        return ((GlgInterface) chart_area).GetSpecAttribute(attr);
    }

    public boolean SetSpecAttribute(int attr, Object v) {
        switch (attr) {
            case 40: return (point1_obj = GlgText.SetObjAttr(point1_obj, v)) != null;
            case 41: return (point2_obj = GlgText.SetObjAttr(point2_obj, v)) != null;
            case 296: return (num_y_axes = GlgText.SetObjAttr(num_y_axes, v)) != null;
            case 302: return (y_axis_group = GlgText.SetObjAttr(y_axis_group, v)) != null;
            case 308: return (x_axis = GlgText.SetObjAttr(x_axis, v)) != null;
            case 309: return (y_axis = GlgText.SetObjAttr(y_axis, v)) != null;
            case 401: return (y_axes_offset = GlgText.SetObjAttr(y_axes_offset, v)) != null;
            case 402: return (legend_container = GlgText.SetObjAttr(legend_container, v)) != null;
            case 403: return (chart_area = GlgText.SetObjAttr(chart_area, v)) != null;
            case 465: return (orientation = GlgText.SetObjAttr(orientation, v)) != null;
        }
        // Likewise, unknown codes are set on the chart area.
        return ((GlgInterface) chart_area).SetSpecAttribute(attr, v);
    }

    public int SendMessage(GlgMessage msg) {
        // Messages 16 and 17 use the inherited draw-list methods, 22 and 23 always answer 1
        // through chIsSelected, 24 to 26 reach only the corner points, and unlisted types answer
        // 0.
        switch (msg.type) {
            case 5: return chHISetup(msg);
            case 6: return chDISetup(msg);
            case 7: return chReset(msg);
            case 16: return obAddToDrawList(msg);
            case 17: return obDeleteFromDrawList(msg);
            case 19: return chChange(msg);
            case 22: case 23: return chIsSelected(msg);
            case 24: case 25: case 26: return chTraverseCP(msg);
            case 36: return chReadWrite(msg);
            case 38: case 39: return chDraw(msg);
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return chTraverse(msg);
        }
        return 0;
    }
}
