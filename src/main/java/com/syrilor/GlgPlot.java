/*
 * Holds one data plot of a chart area. Values pushed into the value entry point become timed
 * samples in a bounded list, and dgDrawPlot turns that list into lines, steps or bars plus
 * markers. Hierarchy setup marks the entry points as always changing, makes the sample list and
 * links the Y axis; draw setup then caches plot_type and draw_markers. After that, dgChange runs
 * on every push. The marker arrays are static and shared by all plots, so filling and rendering
 * them happens under one lock. obLinkWithAxis also serves level lines and annotations.
 */
package com.syrilor;

/**
 * Plot (data group) of a chart area: the entry points that take new values, times and valid
 * flags, its range, plot type, bar and filter settings, line attributes and marker, the linked Y
 * axis and the list of data samples. plot_type and draw_markers are taken from the attributes
 * when set up.
 */
class GlgPlot extends GlgViewported implements GlgInterface {
    GlgObject value_entry_point, time_entry_point, valid_entry_point, label, annotation, y_low;
    GlgObject y_high, bar_y_low, bar_width, plot_type_obj, enabled_obj, include_zero;
    GlgObject range_lock, filter_type, filter_precision, filter_markers, auto_scale_delta;
    GlgObject auto_scale_low, auto_scale_high, line_obj, marker_obj, linked_axis, sample_list;
    byte extended_data, cache_use, linked, linked_all;
    int plot_type, num_samples;
    /**
     * Counts every sample added; unlike num_samples, it does not drop when old samples are
     * trimmed.
     */
    double counter;
    boolean draw_markers;
    /** Set when a time was pushed since the last value. */
    boolean time_set;
    /**
     * The shared marker list filled by dgAddMarker, its first GlgXDraw.marker_array_curr_size used:
     * positions and sizes (a factor of the marker's size).
     */
    static double[] marker_x = new double[64], marker_y = new double[64], marker_size = new double[64];

    /**
     * Defaults: range 0 to 10, valid flag 1 so pushed values count as valid, plot type 1 and
     * enabled.
     */
    GlgPlot() {
        object_kind = 39;
        object_level = 2;
        obCreate();
        value_entry_point = GlgText.NewD(0.);
        time_entry_point = GlgText.NewD(0.);
        valid_entry_point = GlgText.NewD(1.);
        label = new GlgSDataPoint(0, null);
        y_low = GlgText.NewD(0.);
        y_high = GlgText.NewD(10.);
        bar_width = GlgText.NewD(0.);
        plot_type_obj = GlgText.NewD(1.);
        enabled_obj = GlgText.NewD(1.);
        line_obj = new GlgLineAttr(1);
        plot_type = 1;
    }

    /* Clone */
    GlgPlot(GlgObject src, GlgMessage msg) {
        object_kind = 39;
        object_level = 2;
        GlgPlot s = (GlgPlot) src;
        value_entry_point = GlgText.CloneAttr(s.value_entry_point, msg);
        time_entry_point = GlgText.CloneAttr(s.time_entry_point, msg);
        valid_entry_point = GlgText.CloneAttr(s.valid_entry_point, msg);
        label = GlgText.CloneAttr(s.label, msg);
        annotation = GlgText.CloneAttr(s.annotation, msg);
        y_low = GlgText.CloneAttr(s.y_low, msg);
        y_high = GlgText.CloneAttr(s.y_high, msg);
        bar_y_low = GlgText.CloneAttr(s.bar_y_low, msg);
        bar_width = GlgText.CloneAttr(s.bar_width, msg);
        plot_type_obj = GlgText.CloneAttr(s.plot_type_obj, msg);
        enabled_obj = GlgText.CloneAttr(s.enabled_obj, msg);
        include_zero = GlgText.CloneAttr(s.include_zero, msg);
        range_lock = GlgText.CloneAttr(s.range_lock, msg);
        filter_type = GlgText.CloneAttr(s.filter_type, msg);
        filter_precision = GlgText.CloneAttr(s.filter_precision, msg);
        filter_markers = GlgText.CloneAttr(s.filter_markers, msg);
        auto_scale_delta = GlgText.CloneAttr(s.auto_scale_delta, msg);
        auto_scale_low = GlgText.CloneAttr(s.auto_scale_low, msg);
        auto_scale_high = GlgText.CloneAttr(s.auto_scale_high, msg);
        line_obj = GlgText.CloneAttr(s.line_obj, msg);
        marker_obj = GlgText.CloneAttr(s.marker_obj, msg);
        extended_data = s.extended_data;
        cache_use = s.cache_use;
        linked = s.linked;
        linked_all = s.linked_all;
        // counter, time_set and sample_list are not copied, so a copy starts with no samples until
        // its own hierarchy setup makes a list.
        num_samples = s.num_samples;
        // The copy is linked again with an axis when set up.
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgPlot(this, msg);
    }

    /* ReadObject */
    GlgPlot(GlgMessage msg) {
        object_kind = 39;
        object_level = 2;
        dgReadWrite(msg);
    }

    /**
     * Field order is the stream format: four flag bytes, then the attribute objects, then the
     * sample count. Mode 36 writes num_samples; any other mode reads it.
     */
    int dgReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        extended_data = GlgText.RWByte(s, extended_data);
        cache_use = GlgText.RWByte(s, cache_use);
        linked = GlgText.RWByte(s, linked);
        linked_all = GlgText.RWByte(s, linked_all);
        value_entry_point = GlgText.RWObj(s, value_entry_point);
        time_entry_point = GlgText.RWObj(s, time_entry_point);
        valid_entry_point = GlgText.RWObj(s, valid_entry_point);
        label = GlgText.RWObj(s, label);
        annotation = GlgText.RWObj(s, annotation);
        y_low = GlgText.RWObj(s, y_low);
        y_high = GlgText.RWObj(s, y_high);
        bar_y_low = GlgText.RWObj(s, bar_y_low);
        bar_width = GlgText.RWObj(s, bar_width);
        plot_type_obj = GlgText.RWObj(s, plot_type_obj);
        enabled_obj = GlgText.RWObj(s, enabled_obj);
        include_zero = GlgText.RWObj(s, include_zero);
        range_lock = GlgText.RWObj(s, range_lock);
        filter_type = GlgText.RWObj(s, filter_type);
        filter_precision = GlgText.RWObj(s, filter_precision);
        filter_markers = GlgText.RWObj(s, filter_markers);
        auto_scale_delta = GlgText.RWObj(s, auto_scale_delta);
        auto_scale_low = GlgText.RWObj(s, auto_scale_low);
        auto_scale_high = GlgText.RWObj(s, auto_scale_high);
        line_obj = GlgText.RWObj(s, line_obj);
        marker_obj = GlgText.RWObj(s, marker_obj);
        linked_axis = GlgText.RWObj(s, linked_axis);
        if (s.mode == 36)
            s.WriteInt(num_samples);
        else
            num_samples = s.ReadInt();
        return 0;
    }

    int dgTraverse(GlgMessage msg) {
        GlgText.Send(value_entry_point, msg);
        GlgText.Send(time_entry_point, msg);
        GlgText.Send(valid_entry_point, msg);
        GlgText.Send(label, msg);
        GlgText.Send(annotation, msg);
        GlgText.Send(y_low, msg);
        GlgText.Send(y_high, msg);
        GlgText.Send(bar_y_low, msg);
        GlgText.Send(bar_width, msg);
        GlgText.Send(plot_type_obj, msg);
        GlgText.Send(enabled_obj, msg);
        GlgText.Send(include_zero, msg);
        GlgText.Send(range_lock, msg);
        GlgText.Send(filter_type, msg);
        GlgText.Send(filter_precision, msg);
        GlgText.Send(filter_markers, msg);
        GlgText.Send(auto_scale_delta, msg);
        GlgText.Send(auto_scale_low, msg);
        GlgText.Send(auto_scale_high, msg);
        GlgText.Send(line_obj, msg);
        GlgText.Send(marker_obj, msg);
        if (msg.type < 33 || msg.type > 35)     /* as level lines do */
            GlgText.Send(linked_axis, msg);
        return 0;
    }

    /**
     * The entry points take every value pushed, equal or not; the samples pushed are kept in the
     * sample list (not saved), newest first.
     */
    int dgHISetup(GlgMessage msg) {
        // Marking them always changed makes a repeated equal value still reach dgChange, so
        // pushing 5 twice adds two samples.
        for (GlgObject entry : new GlgObject[]{ value_entry_point, time_entry_point, valid_entry_point })
            ((GlgDataPoint) entry).data_obj.alwaysChanged = true;
        if (sample_list == null)
            sample_list = new GlgList(6);
        // The axis is linked before the attributes are traversed, so the new linked axis also
        // receives this setup message.
        obLinkWithAxis(this);
        return dgTraverse(msg);
    }

    int dgDISetup(GlgMessage msg) {
        dgTraverse(msg);
        // The attribute's double is truncated, e.g. 2.7 becomes 2. dgDrawPlot reads only this
        // cached copy, so a new plot type shows after the next draw setup.
        plot_type = (int) GlgChart.D(plot_type_obj);
        // Markers are drawn only when a marker exists with a non-zero draw type and a positive
        // size.
        draw_markers = marker_obj != null && GlgChart.D(((GlgMarker) marker_obj).draw_type_obj) != 0. &&
            GlgChart.D(((GlgMarker) marker_obj).size_obj) > 0.;
        return 0;
    }

    /**
     * A value pushed into the value entry point adds a sample with the time pushed before it
     * (else the current time) and the valid entry point's flag. The list keeps the chart area's
     * buffer size of samples; NumSamples counts them.
     */
    int dgChange(GlgMessage msg) {
        GlgObject changed = ((GlgBaseChangeMessage) msg).changed_obj;
        // A time push only sets the flag; the next value push uses that time once and clears the
        // flag.
        if (changed == time_entry_point)
            time_set = true;
        else if (changed == value_entry_point && sample_list != null) {
            // Samples come from the object cache under kind 18 and are returned to it when
            // trimmed.
            GlgDataSample sample = (GlgDataSample) GlgUtil.GetCacheObject(18);
            sample.value = GlgChart.DV(value_entry_point).value;
            // Without a pushed time, the current wall clock in seconds is used, with the
            // milliseconds as the fraction.
            sample.time = time_set ? GlgChart.DV(time_entry_point).value : System.currentTimeMillis() / 1000.;
            sample.valid = GlgChart.DV(valid_entry_point).value != 0.;
            time_set = false;
            GlgList list = (GlgList) sample_list;
            list.Add(sample, 2, 0, null, null);
            counter++;
            // The limit is the chart area's buffer size, or 1000 outside a chart area. At least
            // one sample is always kept, even when the size is 0 or less. Example: with buffer
            // size 3, a fourth push leaves 3 samples.
            int max = parent_ref instanceof GlgChartArea ? (int) GlgChart.DV(((GlgChartArea) parent_ref).buffer_size).value : 1000;
            while (list.size > Math.max(max, 1)) {
                // The sample data at the end of the list goes back to the cache before a node is
                // deleted.
                GlgUtil.FreeCacheObject(list.end.prev.data, 18);
                list.Delete(0, 0, null, false, null, null);
            }
            num_samples = list.size;
        }
        // Any change, including one to the time entry point, marks the chart area for redrawing.
        if (parent_ref instanceof GlgChartArea)
            ((GlgChartArea) parent_ref).drawing_change = true;
        return 0;
    }

    /**
     * Always reports a hit for both selection message types.
     */
    int dgIsSelected(GlgMessage msg) {
        return 1;
    }

    /**
     * Draws the valid samples in the chart area, the line broken at invalid ones: plot type 1 a
     * line, 2 a step line, 3 and 4 bars of the bar width from the bar low (else the range's low);
     * then the markers.
     */
    void dgDrawPlot(GlgMessage msg, GlgScreen s, GlgChartArea ca) {
        GlgList list = (GlgList) sample_list;
        // A disabled plot (enabled below 0.5), a plot whose list was never made, or a plot with no
        // samples draws nothing.
        if (GlgChart.D(enabled_obj) < 0.5 || list == null || list.size == 0)
            return;
        // GetYRange is given the linked axis as well as y_low and y_high; range[0] is the bar base
        // when bar_y_low is null.
        double[] range = GlgChartArea.GetYRange(y_low, y_high, linked_axis);
        // There are two slots per sample. A step plot adds a corner before each sample after the
        // first, so at most 2 * size - 1 points are used.
        int[] x = new int[2 * list.size], y = new int[2 * list.size];
        GlgLineAttr la = (GlgLineAttr) line_obj;
        // Nothing is stroked or filled when the plot type is 0 or the line width is 0 or less;
        // markers can still be drawn.
        boolean line = plot_type != 0 && GlgChart.D(la.line_width_obj) > 0.;
        if (line)
            GlgXScreen.scChangeColor(s, la.edge_color_obj, 1., this);
        int n = 0;
        // The loop runs one step past the last sample with sample null, so the final run of points
        // is flushed the same way as a run ended by an invalid sample.
        for (GlgListNode node = list.start.next; ; node = node.next) {
            GlgDataSample sample = node == list.end ? null : (GlgDataSample) node.data;
            if (sample == null || !sample.valid) {
                // Types 1 and 2 flush the collected run as one polyline. Bars are drawn per sample
                // below, so for them the run is only reset.
                if (line && plot_type <= 2) {
                    GlgXDraw.SetLineAttrs(s, la, 0);
                    GlgXDraw.DrawPolyline(s, x, y, 0, n);
                }
                if (sample == null)
                    break;
                // Restarting at 0 breaks the line, so an invalid sample leaves a gap instead of
                // joining its neighbours.
                n = 0;
                continue;
            }
            int sx = (int) Math.round(ca.ToX(sample.time)), sy = (int) Math.round(ca.ToY(sample.value, range));
            // Step corner: the index is taken before n is incremented, and y[n - 2] is read
            // afterwards, so the corner copies the previous point's y. Example: after (10, 50), a
            // sample at (20, 30) gives the points (10, 50), (20, 50), (20, 30).
            if (plot_type == 2 && n > 0) {
                x[n] = sx;
                y[n++] = y[n - 2];
            }
            x[n] = sx;
            y[n++] = sy;
            if (line && plot_type >= 3) {
                // The bar width is at least 1 pixel, and the bar is centred on the sample's x. Its
                // height runs from the sample to the base plus one pixel, so a zero-height bar
                // still shows. Example: width 6 at x 100 covers x 97 to 102.
                int bw = Math.max(1, (int) GlgChart.D(bar_width));
                int y0 = (int) Math.round(ca.ToY(bar_y_low != null ? GlgChart.D(bar_y_low) : range[0], range));
                GlgXDraw.DrawRectWithAttrs(s, msg, sx - bw / 2, Math.min(sy, y0), bw, Math.abs(y0 - sy) + 1,
                                           la, 1, this, false, 0);
            }
        }
        // The shared static marker arrays are reset, filled and drawn under one lock, so two plots
        // drawing at once cannot mix their markers.
        if (draw_markers)
            synchronized (GlgPlot.class) {
                GlgXDraw.marker_array_curr_size = 0;
                // Only valid samples get a marker, each at the marker's own size (factor 1).
                for (GlgListNode node = list.start.next; node != list.end; node = node.next)
                    if (((GlgDataSample) node.data).valid)
                        dgAddMarker(ca.ToX(((GlgDataSample) node.data).time),
                                    ca.ToY(((GlgDataSample) node.data).value, range), 1.f, node.data);
                dgRenderMarkers(msg);
            }
    }

    /** Draws the markers collected by dgAddMarker with this plot's marker. */
    int dgRenderMarkers(GlgMessage msg) {
        RenderMarkers(marker_obj, msg);
        return 0;
    }

    /** Draws the markers collected by dgAddMarker with a marker object. */
    static void RenderMarkers(GlgObject marker_obj, GlgMessage msg) {
        GlgMarker m = (GlgMarker) marker_obj;
        GlgPoint p = ((GlgGDataPoint) m.pdata_obj).xf_value;
        // One marker object is drawn once per entry. Its transformed point and size are changed in
        // place for each entry, then restored, so the marker keeps its own values afterwards.
        double save_x = p.x, save_y = p.y;
        short save_size = m.size;
        for (int i = 0; i < GlgXDraw.marker_array_curr_size; i++) {
            p.x = marker_x[i];
            p.y = marker_y[i];
            // Example: a marker of size 8 with factor 1.5 is drawn at size 12.
            m.size = (short) Math.round(save_size * marker_size[i]);
            GlgXDraw.ptDraw(marker_obj, msg);
        }
        p.x = save_x;
        p.y = save_y;
        m.size = save_size;
    }

    /** Adds a marker at (x, y), size times the marker's size, to the shared marker list. */
    static void dgAddMarker(double x, double y, float size, Object sample) {
        // The count is incremented first. When the arrays are full, all three are doubled
        // together, e.g. the 65th marker grows them from 64 to 128 entries.
        int n = GlgXDraw.marker_array_curr_size++;
        if (n == marker_x.length) {
            marker_x = java.util.Arrays.copyOf(marker_x, 2 * n);
            marker_y = java.util.Arrays.copyOf(marker_y, 2 * n);
            marker_size = java.util.Arrays.copyOf(marker_size, 2 * n);
        }
        marker_x[n] = x;
        marker_y[n] = y;
        marker_size[n] = size;
    }

    /**
     * Links a chart object (plot, level line, annotation) with the Y axis it moves with: with its
     * linked flag set, the Y axis of that number in the chart's Y axis group (counted from 1), else
     * the chart's Y axis; unlinked, it keeps its own range. 15 (a four-bit -1), which the level
     * line and annotation copy constructors set, is unlinked: a copy keeps its own range.
     */
    static void obLinkWithAxis(GlgObject obj) {
        // Plots (kind 39) find their chart area through parent_ref; level lines (kind 42) and any
        // other kind, taken as an annotation, use chart_area.
        GlgObject area = obj.object_kind == 39 ? obj.parent_ref : obj.object_kind == 42 ? ((GlgLevelLine) obj).chart_area :
            ((GlgAnnotation) obj).chart_area;
        GlgChart chart = area instanceof GlgChartArea ? ((GlgChartArea) area).chart : null;
        int linked = obj.object_kind == 39 ? ((GlgPlot) obj).linked : obj.object_kind == 42 ? ((GlgLevelLine) obj).linked :
            ((GlgAnnotation) obj).linked;
        GlgObject axis = null;
        // Values 0 and 15, or a missing chart, leave axis null. Example: linked 2 with three axes
        // in the group picks the second axis; linked 5 with three axes falls back to the chart's Y
        // axis.
        if (linked != 0 && linked != 15 && chart != null) {
            Object[] axes = GlgChart.Elements(chart.y_axis_group);
            axis = linked >= 1 && linked <= axes.length ? (GlgObject) axes[linked - 1] : chart.y_axis;
        }
        // The found axis, or null when unlinked, always replaces the previous link.
        if (obj.object_kind == 39)
            ((GlgPlot) obj).linked_axis = axis;
        else if (obj.object_kind == 42)
            ((GlgLevelLine) obj).linked_axis = axis;
        else
            ((GlgAnnotation) obj).linked_axis = axis;
    }

    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            case 333: return value_entry_point;
            case 334: return time_entry_point;
            case 335: return valid_entry_point;
            case 396: return label;
            case 480: return annotation;
            case 375: return y_low;
            case 376: return y_high;
            case 457: return bar_y_low;
            case 456: return bar_width;
            case 399: return plot_type_obj;
            case 413: return enabled_obj;
            case 400: return include_zero;
            case 332: return range_lock;
            case 410: return filter_type;
            case 411: return filter_precision;
            case 412: return filter_markers;
            case 418: return auto_scale_delta;
            case 488: return auto_scale_low;
            case 489: return auto_scale_high;
            case 338: return line_obj;
            case 89: return marker_obj;
            case 414: return linked_axis;
            case 38: return sample_list;
            // Byte flags and counters are returned wrapped as double values.
            case 458: return GlgUtil.NewDoubleValue(extended_data);
            case 490: return GlgUtil.NewDoubleValue(cache_use);
            case 415: return GlgUtil.NewDoubleValue(linked);
            case 416: return GlgUtil.NewDoubleValue(linked_all);
            case 340: return GlgUtil.NewDoubleValue(num_samples);
            case 341: return GlgUtil.NewDoubleValue(counter);
            // Line attributes are forwarded to line_obj; any other number reports an error and
            // returns null.
            case 45: case 46: case 43: case 49: case 48: case 382: case 253:
                return ((GlgInterface) line_obj).GetSpecAttribute(attr);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object v) {
        switch (attr) {
            // Object attributes report success when SetObjAttr leaves a non-null object in the
            // field.
            case 333: return (value_entry_point = GlgText.SetObjAttr(value_entry_point, v)) != null;
            case 334: return (time_entry_point = GlgText.SetObjAttr(time_entry_point, v)) != null;
            case 335: return (valid_entry_point = GlgText.SetObjAttr(valid_entry_point, v)) != null;
            case 396: return (label = GlgText.SetObjAttr(label, v)) != null;
            case 480: return (annotation = GlgText.SetObjAttr(annotation, v)) != null;
            case 375: return (y_low = GlgText.SetObjAttr(y_low, v)) != null;
            case 376: return (y_high = GlgText.SetObjAttr(y_high, v)) != null;
            case 457: return (bar_y_low = GlgText.SetObjAttr(bar_y_low, v)) != null;
            case 456: return (bar_width = GlgText.SetObjAttr(bar_width, v)) != null;
            case 399: return (plot_type_obj = GlgText.SetObjAttr(plot_type_obj, v)) != null;
            case 413: return (enabled_obj = GlgText.SetObjAttr(enabled_obj, v)) != null;
            case 400: return (include_zero = GlgText.SetObjAttr(include_zero, v)) != null;
            case 332: return (range_lock = GlgText.SetObjAttr(range_lock, v)) != null;
            case 410: return (filter_type = GlgText.SetObjAttr(filter_type, v)) != null;
            case 411: return (filter_precision = GlgText.SetObjAttr(filter_precision, v)) != null;
            case 412: return (filter_markers = GlgText.SetObjAttr(filter_markers, v)) != null;
            case 418: return (auto_scale_delta = GlgText.SetObjAttr(auto_scale_delta, v)) != null;
            case 488: return (auto_scale_low = GlgText.SetObjAttr(auto_scale_low, v)) != null;
            case 489: return (auto_scale_high = GlgText.SetObjAttr(auto_scale_high, v)) != null;
            case 338: return (line_obj = GlgText.SetObjAttr(line_obj, v)) != null;
            case 89: return (marker_obj = GlgText.SetObjAttr(marker_obj, v)) != null;
            case 414: return (linked_axis = GlgText.SetObjAttr(linked_axis, v)) != null;
            case 38: return (sample_list = GlgText.SetObjAttr(sample_list, v)) != null;
            // Numeric attributes take a GlgDouble and truncate it to the field's type, e.g. 3.9
            // sets linked to 3.
            case 458: extended_data = (byte) ((GlgDouble) v).dvalue; return true;
            case 490: cache_use = (byte) ((GlgDouble) v).dvalue; return true;
            case 415: linked = (byte) ((GlgDouble) v).dvalue; return true;
            case 416: linked_all = (byte) ((GlgDouble) v).dvalue; return true;
            case 340: num_samples = (int) ((GlgDouble) v).dvalue; return true;
            case 341: counter = ((GlgDouble) v).dvalue; return true;
            case 45: case 46: case 43: case 49: case 48: case 382: case 253:
                return ((GlgInterface) line_obj).SetSpecAttribute(attr, v);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
            // Type 7 and the listed group are passed to all attributes through dgTraverse; any
            // type not listed returns 0.
            case 5: return dgHISetup(msg);
            case 6: return dgDISetup(msg);
            case 7: return dgTraverse(msg);
            case 19: return dgChange(msg);
            case 22: case 23: return dgIsSelected(msg);
            case 36: return dgReadWrite(msg);
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return dgTraverse(msg);
        }
        return 0;
    }
}
