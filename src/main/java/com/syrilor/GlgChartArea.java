/*
 * Keeps a chart's plotting area as a scene object whose attributes are GlgObject fields. Those
 * fields are created, cloned, streamed and traversed in one fixed order, and are reached by
 * integer codes through GetSpecAttribute and SetSpecAttribute. SendMessage routes each message
 * type to a ca* handler. Drawing maps data values to pixels through ToX and ToY, using the
 * left/top/right/bottom box and the chart's axes; the owning chart sets both before caDraw runs.
 * Some codes are forwarded to the background object or to the chart's X or Y axis instead of being
 * stored here.
 */
package com.syrilor;

/**
 * Chart area: the plotting area of a chart, between its two points. It holds the plots (data
 * groups), level lines, time lines and annotations in arrays, their counts, the background, grid,
 * selection marker and crosshair objects, and the scrolling, scaling, tooltip and buffer settings.
 */
class GlgChartArea extends GlgViewported implements GlgInterface {
    /**
     * Every GlgObject field is listed in the same order in the clone constructor, caReadWrite and
     * caTraverse, so a new field has to be added to all three; caReadWrite's order is also the
     * stream layout.
     */
    GlgObject point1_obj, point2_obj, plot_array, level_array, timeline_array;
    GlgObject annotation_array, num_plots, num_levels, num_timelines, num_annotations;
    GlgObject background, grid, selection_marker, cross_hair, auto_scroll, auto_scale;
    GlgObject sort_input, draw_grid, draw_cross_hair, tooltip_mode, tooltip_format;
    GlgObject common_range, buffer_size, buffer_x_span, persistent;
    /**
     * In caDraw's pass loop, draw_order 1 draws the plots before the level and time lines, and any
     * other value draws the lines first.
     */
    byte draw_order;
    /**
     * Matched by identity (==) against the data of each plot's sample nodes in caDrawSelection,
     * and drawn only while draw_selected is true.
     */
    Object selected_sample;
    /**
     * drawing_change is set by caChange and cleared when caDraw ends.
     */
    boolean drawing_change, draw_selected;
    /** The chart holding the area, and the area's box on the screen, set up by the chart. */
    GlgChart chart;
    /**
     * These are inclusive pixel bounds, since caDraw takes right - left + 1 as the width; y values
     * grow downward, so ToY measures up from bottom.
     */
    int left, top, right, bottom;

    /**
     * Sets the defaults: tooltip_mode, draw_grid and auto_scroll are 1, buffer_size is 1000 and
     * the tooltip format holds a null string. The four element arrays start empty, while the count
     * fields, cross_hair, auto_scale, sort_input and the others stay null.
     */
    GlgChartArea() {
        object_kind = 44;
        object_level = 2;
        obCreate();
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        tooltip_mode = GlgText.NewD(1.);
        plot_array = new GlgDynArray(6, 0, 0);
        level_array = new GlgDynArray(6, 0, 0);
        timeline_array = new GlgDynArray(6, 0, 0);
        annotation_array = new GlgDynArray(6, 0, 0);
        background = new GlgLineAttr(1);
        grid = new GlgLineAttr(0);
        selection_marker = new GlgMarker();
        selection_marker.coord_flag = 1;
        GlgChart.DV(((GlgMarker) selection_marker).draw_type_obj).value = 2.;
        draw_grid = GlgText.NewD(1.);
        auto_scroll = GlgText.NewD(1.);
        buffer_size = GlgText.NewD(1000.);
        tooltip_format = new GlgSDataPoint(0, new GlgSDataValue((String) null));
    }

    /* Clone */
    GlgChartArea(GlgObject src, GlgMessage msg) {
        // Each attribute goes through GlgText.CloneAttr with the same msg. The chart link, the
        // screen box, selected_sample and draw_selected are not copied and start at null, 0 or
        // false.
        object_kind = 44;
        object_level = 2;
        GlgChartArea s = (GlgChartArea) src;
        point1_obj = GlgText.CloneAttr(s.point1_obj, msg);
        point2_obj = GlgText.CloneAttr(s.point2_obj, msg);
        plot_array = GlgText.CloneAttr(s.plot_array, msg);
        level_array = GlgText.CloneAttr(s.level_array, msg);
        timeline_array = GlgText.CloneAttr(s.timeline_array, msg);
        annotation_array = GlgText.CloneAttr(s.annotation_array, msg);
        num_plots = GlgText.CloneAttr(s.num_plots, msg);
        num_levels = GlgText.CloneAttr(s.num_levels, msg);
        num_timelines = GlgText.CloneAttr(s.num_timelines, msg);
        num_annotations = GlgText.CloneAttr(s.num_annotations, msg);
        background = GlgText.CloneAttr(s.background, msg);
        grid = GlgText.CloneAttr(s.grid, msg);
        selection_marker = GlgText.CloneAttr(s.selection_marker, msg);
        cross_hair = GlgText.CloneAttr(s.cross_hair, msg);
        auto_scroll = GlgText.CloneAttr(s.auto_scroll, msg);
        auto_scale = GlgText.CloneAttr(s.auto_scale, msg);
        sort_input = GlgText.CloneAttr(s.sort_input, msg);
        draw_grid = GlgText.CloneAttr(s.draw_grid, msg);
        draw_cross_hair = GlgText.CloneAttr(s.draw_cross_hair, msg);
        tooltip_mode = GlgText.CloneAttr(s.tooltip_mode, msg);
        tooltip_format = GlgText.CloneAttr(s.tooltip_format, msg);
        common_range = GlgText.CloneAttr(s.common_range, msg);
        buffer_size = GlgText.CloneAttr(s.buffer_size, msg);
        buffer_x_span = GlgText.CloneAttr(s.buffer_x_span, msg);
        persistent = GlgText.CloneAttr(s.persistent, msg);
        // draw_order is a primitive byte, so it is copied by value.
        draw_order = s.draw_order;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgChartArea(this, msg);
    }

    /* ReadObject */
    GlgChartArea(GlgMessage msg) {
        // Calls no obCreate and leaves every attribute null, so caReadWrite fills them all from
        // the message's stream.
        object_kind = 44;
        object_level = 2;
        caReadWrite(msg);
    }

    /**
     * Passes each field to a GlgText.RW* call and assigns the result back, so the same routine
     * runs from the reading constructor and for message type 36. draw_order comes first, as a
     * byte. msg must be a GlgSLMessage or the cast fails, and changing the order breaks streams
     * written in the old order.
     */
    int caReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        draw_order = GlgText.RWByte(s, draw_order);
        point1_obj = GlgText.RWObj(s, point1_obj);
        point2_obj = GlgText.RWObj(s, point2_obj);
        plot_array = GlgText.RWObj(s, plot_array);
        level_array = GlgText.RWObj(s, level_array);
        timeline_array = GlgText.RWObj(s, timeline_array);
        annotation_array = GlgText.RWObj(s, annotation_array);
        num_plots = GlgText.RWObj(s, num_plots);
        num_levels = GlgText.RWObj(s, num_levels);
        num_timelines = GlgText.RWObj(s, num_timelines);
        num_annotations = GlgText.RWObj(s, num_annotations);
        background = GlgText.RWObj(s, background);
        grid = GlgText.RWObj(s, grid);
        selection_marker = GlgText.RWObj(s, selection_marker);
        cross_hair = GlgText.RWObj(s, cross_hair);
        auto_scroll = GlgText.RWObj(s, auto_scroll);
        auto_scale = GlgText.RWObj(s, auto_scale);
        sort_input = GlgText.RWObj(s, sort_input);
        draw_grid = GlgText.RWObj(s, draw_grid);
        draw_cross_hair = GlgText.RWObj(s, draw_cross_hair);
        tooltip_mode = GlgText.RWObj(s, tooltip_mode);
        tooltip_format = GlgText.RWObj(s, tooltip_format);
        common_range = GlgText.RWObj(s, common_range);
        buffer_size = GlgText.RWObj(s, buffer_size);
        buffer_x_span = GlgText.RWObj(s, buffer_x_span);
        persistent = GlgText.RWObj(s, persistent);
        return 0;
    }

    /**
     * Hands msg to every attribute object, the arrays included, in declaration order. Several
     * fields can be null here, since the default constructor leaves them unset. The method always
     * returns 0.
     */
    int caTraverse(GlgMessage msg) {
        GlgText.Send(point1_obj, msg);
        GlgText.Send(point2_obj, msg);
        GlgText.Send(plot_array, msg);
        GlgText.Send(level_array, msg);
        GlgText.Send(timeline_array, msg);
        GlgText.Send(annotation_array, msg);
        GlgText.Send(num_plots, msg);
        GlgText.Send(num_levels, msg);
        GlgText.Send(num_timelines, msg);
        GlgText.Send(num_annotations, msg);
        GlgText.Send(background, msg);
        GlgText.Send(grid, msg);
        GlgText.Send(selection_marker, msg);
        GlgText.Send(cross_hair, msg);
        GlgText.Send(auto_scroll, msg);
        GlgText.Send(auto_scale, msg);
        GlgText.Send(sort_input, msg);
        GlgText.Send(draw_grid, msg);
        GlgText.Send(draw_cross_hair, msg);
        GlgText.Send(tooltip_mode, msg);
        GlgText.Send(tooltip_format, msg);
        GlgText.Send(common_range, msg);
        GlgText.Send(buffer_size, msg);
        GlgText.Send(buffer_x_span, msg);
        GlgText.Send(persistent, msg);
        return 0;
    }

    /**
     * Setup and reset go to the plots, level lines, time lines and annotations themselves, so
     * that the chart area is their parent; the other messages go through the arrays.
     */
    int caSetup(GlgMessage msg) {
        GlgObject[] arrays = { plot_array, level_array, timeline_array, annotation_array };
        // The arrays are hidden while caTraverse runs, so the message reaches their elements only
        // through the loop below and never through the array objects.
        plot_array = level_array = timeline_array = annotation_array = null;
        caTraverse(msg);
        // The fields are restored from the saved copy; without this the area would lose its plots,
        // lines and annotations after setup.
        plot_array = arrays[0];
        level_array = arrays[1];
        timeline_array = arrays[2];
        annotation_array = arrays[3];
        // GlgChart.Elements yields each array's items as Object, and every item is cast to
        // GlgObject, so the arrays must hold only GlgObjects.
        for (GlgObject array : arrays)
            for (Object obj : GlgChart.Elements(array))
                ((GlgObject) obj).obSendMessage(msg);
        return 0;
    }

    int caChange(GlgMessage msg) {
        // Any change message only raises the flag; it stays raised until the next caDraw finishes.
        drawing_change = true;
        return 0;
    }

    /** The bounds test made before this one is the whole test. */
    int caIsSelected(GlgMessage msg) {
        return 1;
    }

    /** Low and high of a chart object's Y range: its linked axis's, else its own. */
    static double[] GetYRange(GlgObject y_low, GlgObject y_high, GlgObject linked_axis) {
        // Allocates a new {low, high} pair on each call, which ToY reads as range[0] and range[1].
        // A linked axis replaces y_low and y_high entirely and must be a GlgAxis.
        return linked_axis != null ?
            new double[]{ ((GlgAxis) linked_axis).axLow(), ((GlgAxis) linked_axis).axHigh() } :
            new double[]{ GlgChart.D(y_low), GlgChart.D(y_high) };
    }

    /** Screen x of an X value (a sample's time), on the X axis's range. */
    double ToX(double v) {
        // Linear map with chart and chart.x_axis required to be set. With an axis of 0 to 100,
        // left 10 and right 210, v = 25 gives 10 + 0.25 * 200 = 60. A zero-width range maps every
        // value to left instead of dividing by zero.
        GlgAxis axis = (GlgAxis) chart.x_axis;
        double low = axis.axLow(), high = axis.axHigh();
        return high == low ? left : left + (v - low) / (high - low) * (right - left);
    }

    double ToY(double v, double[] range) {
        // Values are subtracted from bottom because screen y grows downward. For range {0, 50},
        // top 20 and bottom 220, v = 10 gives 220 - 0.2 * 200 = 180. An empty range maps every
        // value to bottom.
        return range[1] == range[0] ? bottom : bottom - (v - range[0]) / (range[1] - range[0]) * (bottom - top);
    }

    /**
     * Draws the background fill, the grid at the axes' major ticks and, clipped to the area, the
     * level lines, time lines, plots and annotations in the draw order (1: plots first) and the
     * selection marker at the sample a tooltip selected, then the background's edge.
     */
    int caDraw(GlgMessage msg) {
        // The area must sit in a viewport that has a screen, and w and h count both edge pixels.
        GlgScreen s = (GlgScreen) ((GlgViewport) parent_viewport).screen;
        int w = right - left + 1, h = bottom - top + 1;
        // This call and the last one in the method differ only in the flag, 1 here and 0 at the
        // end, so the fill lies under every element and the edge lies over them.
        GlgXDraw.DrawRectWithAttrs(s, msg, left, top, w, h, background, 1, this, false, 0);
        // The grid needs draw_grid nonzero and a grid object. It is drawn before the clip is set,
        // and each axis is skipped when absent.
        if (GlgChart.D(draw_grid) != 0. && grid != null) {
            if (chart.x_axis != null)
                for (double v : ((GlgAxis) chart.x_axis).axGetTicks(false))
                    GlgXDraw.DrawLineWithAttrs(s, msg, ToX(v), top, ToX(v), bottom, grid, 0, 0, true, this);
            if (chart.y_axis != null)
                for (double v : ((GlgAxis) chart.y_axis).axGetTicks(false)) {
                    double y = ((GlgAxis) chart.y_axis).axGetPosition(v).y;
                    GlgXDraw.DrawLineWithAttrs(s, msg, left, y, right, y, grid, 0, 0, true, this);
                }
        }
        GlgClipInfo clip = GlgXDraw.scSetClipToRect(s, msg, left, top, w, h);
        // When no clip can be set, the lines, plots, annotations and selection are all skipped,
        // but the edge is still drawn.
        if (clip != null) {
            for (int pass = 0; pass < 2; pass++)
                if (pass == 0 ^ draw_order == 1) {
                    for (Object obj : GlgChart.Elements(level_array))
                        caDrawLevel(msg, s, (GlgLevelLine) obj, false);
                    for (Object obj : GlgChart.Elements(timeline_array))
                        caDrawLevel(msg, s, (GlgLevelLine) obj, true);
                }
                else
                    for (Object obj : GlgChart.Elements(plot_array))
                        ((GlgPlot) obj).dgDrawPlot(msg, s, this);
            // Annotations always follow the plots and lines, whatever draw_order is.
            for (Object obj : GlgChart.Elements(annotation_array)) {
                GlgAnnotation an = (GlgAnnotation) obj;
                // An enabled value below 0.5 counts as off.
                if (GlgChart.D(an.enabled_obj) < 0.5)
                    continue;
                // Absolute positions are pixel offsets from the left edge and from the bottom
                // edge, with y upward. Otherwise they are data values mapped through ToX and
                // through ToY on the annotation's own Y range.
                double x = an.absolute_x ? left + GlgChart.D(an.position_x) : ToX(GlgChart.D(an.position_x));
                double y = an.absolute_y ? bottom - GlgChart.D(an.position_y) :
                    ToY(GlgChart.D(an.position_y), GetYRange(an.y_low, an.y_high, an.linked_axis));
                // type is a bit mask: bit 1 draws the marker and bit 2 the text, so a value of 3
                // draws both.
                if ((an.type & 1) != 0)
                    GlgAnnotation.RenderChartMarker(an, an.marker_obj, msg, x, y);
                if ((an.type & 2) != 0)
                    GlgAnnotation.RenderChartText(an, an.text_obj, msg, x, y);
            }
            // The selection is drawn last inside the clip, so it lies over the plots and
            // annotations.
            if (draw_selected && selection_marker != null)
                caDrawSelection(msg);
            GlgXDraw.scResetClipToRect(s, msg, clip);
        }
        GlgXDraw.DrawRectWithAttrs(s, msg, left, top, w, h, background, 0, this, false, 0);
        drawing_change = false;
        return 0;
    }

    /** The selection marker at the selected sample, on its plot's range. */
    void caDrawSelection(GlgMessage msg) {
        // A linear search through every plot for the node whose data is selected_sample itself.
        // Nothing is drawn when no plot holds it.
        for (Object obj : GlgChart.Elements(plot_array)) {
            GlgPlot pl = (GlgPlot) obj;
            GlgList list = (GlgList) pl.sample_list;
            // Walks from start.next up to, but not including, end, so start and end act as
            // sentinels; a plot without a list is skipped.
            for (GlgListNode node = list == null ? null : list.start.next; node != null && node != list.end;
                 node = node.next)
                if (node.data == selected_sample)
                    synchronized (GlgPlot.class) {
                        GlgDataSample sample = (GlgDataSample) node.data;
                        // The GlgXDraw marker array is static, so it is reset and filled under a
                        // lock on GlgPlot.class. Only the single matching marker is rendered, and
                        // the method returns at the first match.
                        GlgXDraw.marker_array_curr_size = 0;
                        GlgPlot.dgAddMarker(ToX(sample.time), ToY(sample.value,
                            GetYRange(pl.y_low, pl.y_high, pl.linked_axis)), 1.f, sample);
                        GlgPlot.RenderMarkers(selection_marker, msg);
                        return;
                    }
        }
    }

    /** A level line across the area at its level, or a time line (vertical) at its time. */
    void caDrawLevel(GlgMessage msg, GlgScreen s, GlgLevelLine line, boolean vertical) {
        // Disabled lines (below 0.5) are skipped. range_obj holds the line's value: a time mapped
        // through ToX for vertical lines, otherwise a level on the line's own Y range.
        if (GlgChart.D(line.enabled_obj) < 0.5)
            return;
        double v = GlgChart.D(line.range_obj);
        if (vertical)
            GlgXDraw.DrawLineWithAttrs(s, msg, ToX(v), top, ToX(v), bottom, line.line_obj, 0, 0, true, line);
        else {
            double y = ToY(v, GetYRange(line.y_low, line.y_high, line.linked_axis));
            GlgXDraw.DrawLineWithAttrs(s, msg, left, y, right, y, line.line_obj, 0, 0, true, line);
        }
    }

    /** Attributes of the chart's X and Y axes seen through the chart area. */
    Object caGetLinked(int attr) {
        // Returns null when the area has no chart or the chosen axis is missing; caSetLinked
        // returns false in the same cases.
        GlgAxis axis = caLinkedAxis(attr);
        return axis == null ? null : axis.GetSpecAttribute(caAxisAttr(attr));
    }

    boolean caSetLinked(int attr, Object v) {
        GlgAxis axis = caLinkedAxis(attr);
        return axis != null && axis.SetSpecAttribute(caAxisAttr(attr), v);
    }

    GlgAxis caLinkedAxis(int attr) {
        // Codes 318, 320, 366, 376, 375 and 362 go to the Y axis. Every other code, including
        // unknown ones, goes to the X axis.
        if (chart == null)
            return null;
        switch (attr) {
            case 318: case 320: case 366: case 376: case 375: case 362:
                return (GlgAxis) chart.y_axis;
        }
        return (GlgAxis) chart.x_axis;
    }

    /** The axis attribute that a linked chart area attribute is. */
    static int caAxisAttr(int attr) {
        // Paired codes share one axis attribute; for example, 317 and 318 both map to 352 and
        // reach the X and Y axes respectively. Codes not listed fall through to 140.
        switch (attr) {
            case 359: return 358;
            case 317: case 318: return 352;
            case 319: case 320: return 354;
            case 365: case 366: return 364;
            case 404: return 405;
            case 378: return 325;
            case 379: return 326;
            case 374: case 376: return 329;
            case 373: case 375: return 328;
            case 380: return 321;
            case 381: return 367;
        }
        return 140;    /* 361, 362 */
    }

    public Object GetSpecAttribute(int attr) {
        // Object attributes return the live field, not a copy. draw_order and draw_selected are
        // converted through GlgUtil.NewDoubleValue. An unknown code goes to the error handler and
        // returns null.
        switch (attr) {
            case 40: return point1_obj;
            case 41: return point2_obj;
            case 298: return plot_array;
            case 303: return level_array;
            case 454: return timeline_array;
            case 474: return annotation_array;
            case 295: return num_plots;
            case 297: return num_levels;
            case 453: return num_timelines;
            case 473: return num_annotations;
            case 304: return background;
            case 305: return grid;
            case 306: return selection_marker;
            case 307: return cross_hair;
            case 323: return auto_scroll;
            case 417: return auto_scale;
            case 324: return sort_input;
            case 314: return draw_grid;
            case 315: return draw_cross_hair;
            case 316: return tooltip_mode;
            case 370: return tooltip_format;
            case 342: return common_range;
            case 339: return buffer_size;
            case 327: return buffer_x_span;
            case 272: return persistent;
            case 322: return GlgUtil.NewDoubleValue(draw_order);
            case 299: return selected_sample;
            case 300: return GlgUtil.NewDoubleValue(draw_selected ? 1. : 0.);
            case 46: case 45: case 43: case 48: case 49:
                // These codes belong to the background object and are passed straight through; the
                // result is null when there is no background.
                return background == null ? null : ((GlgInterface) background).GetSpecAttribute(attr);
            case 359: case 317: case 318: case 319: case 320: case 365: case 366: case 404:
            case 378: case 379: case 374: case 373: case 380: case 381: case 376: case 375:
            case 361: case 362:
                return caGetLinked(attr);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object v) {
        // Object attributes go through GlgText.SetObjAttr, whose result replaces the field, and
        // success means the new field is non-null. For codes 322 and 300, v must be a GlgDouble or
        // the cast fails.
        switch (attr) {
            case 40: return (point1_obj = GlgText.SetObjAttr(point1_obj, v)) != null;
            case 41: return (point2_obj = GlgText.SetObjAttr(point2_obj, v)) != null;
            case 298: return (plot_array = GlgText.SetObjAttr(plot_array, v)) != null;
            case 303: return (level_array = GlgText.SetObjAttr(level_array, v)) != null;
            case 454: return (timeline_array = GlgText.SetObjAttr(timeline_array, v)) != null;
            case 474: return (annotation_array = GlgText.SetObjAttr(annotation_array, v)) != null;
            case 295: return (num_plots = GlgText.SetObjAttr(num_plots, v)) != null;
            case 297: return (num_levels = GlgText.SetObjAttr(num_levels, v)) != null;
            case 453: return (num_timelines = GlgText.SetObjAttr(num_timelines, v)) != null;
            case 473: return (num_annotations = GlgText.SetObjAttr(num_annotations, v)) != null;
            case 304: return (background = GlgText.SetObjAttr(background, v)) != null;
            case 305: return (grid = GlgText.SetObjAttr(grid, v)) != null;
            case 306: return (selection_marker = GlgText.SetObjAttr(selection_marker, v)) != null;
            case 307: return (cross_hair = GlgText.SetObjAttr(cross_hair, v)) != null;
            case 323: return (auto_scroll = GlgText.SetObjAttr(auto_scroll, v)) != null;
            case 417: return (auto_scale = GlgText.SetObjAttr(auto_scale, v)) != null;
            case 324: return (sort_input = GlgText.SetObjAttr(sort_input, v)) != null;
            case 314: return (draw_grid = GlgText.SetObjAttr(draw_grid, v)) != null;
            case 315: return (draw_cross_hair = GlgText.SetObjAttr(draw_cross_hair, v)) != null;
            case 316: return (tooltip_mode = GlgText.SetObjAttr(tooltip_mode, v)) != null;
            case 370: return (tooltip_format = GlgText.SetObjAttr(tooltip_format, v)) != null;
            case 342: return (common_range = GlgText.SetObjAttr(common_range, v)) != null;
            case 339: return (buffer_size = GlgText.SetObjAttr(buffer_size, v)) != null;
            case 327: return (buffer_x_span = GlgText.SetObjAttr(buffer_x_span, v)) != null;
            case 272: return (persistent = GlgText.SetObjAttr(persistent, v)) != null;
            // The double is truncated to a byte, so 1.7 gives 1.
            case 322: draw_order = (byte) ((GlgDouble) v).dvalue; return true;
            case 299: selected_sample = v; return true;
            case 300: draw_selected = ((GlgDouble) v).dvalue != 0.; return true;
            case 46: case 45: case 43: case 48: case 49:
                return background != null && ((GlgInterface) background).SetSpecAttribute(attr, v);
            case 359: case 317: case 318: case 319: case 320: case 365: case 366: case 404:
            case 378: case 379: case 374: case 373: case 380: case 381: case 376: case 375:
            case 361: case 362:
                return caSetLinked(attr, v);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        // Types 5, 6 and 7 run setup, 19 flags a change, 22 and 23 run the selection test, 36
        // reads or writes, and 38 and 39 draw. The other listed types do a plain traversal, and
        // any remaining type is ignored with a return of 0.
        switch (msg.type) {
            case 5: case 6: case 7: return caSetup(msg);
            case 19: return caChange(msg);
            case 22: case 23: return caIsSelected(msg);
            case 36: return caReadWrite(msg);
            case 38: case 39: return caDraw(msg);
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return caTraverse(msg);
        }
        return 0;
    }
}
