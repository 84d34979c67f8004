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
    double counter;
    boolean draw_markers;

    GlgPlot() {
        a000 = 39;
        a025 = 2;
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
        a000 = 39;
        a025 = 2;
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
        sample_list = GlgText.CloneAttr(s.sample_list, msg);
        extended_data = s.extended_data;
        cache_use = s.cache_use;
        linked = s.linked;
        linked_all = s.linked_all;
        num_samples = s.num_samples;
        // The copy is linked again with an axis when set up.
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgPlot(this, msg);
    }

    /* ReadObject */
    GlgPlot(GlgMessage msg) {
        a000 = 39;
        a025 = 2;
        dgReadWrite(msg);
    }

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
        sample_list = GlgText.RWObj(s, sample_list);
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
        GlgText.Send(sample_list, msg);
        return 0;
    }

    int dgHISetup(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgPlot.dgHISetup");
    }

    int dgDISetup(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgPlot.dgDISetup");
    }

    int dgReset(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgPlot.dgReset");
    }

    int dgChange(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgPlot.dgChange");
    }

    int dgDraw(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgPlot.dgDraw");
    }

    int dgIsSelected(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgPlot.dgIsSelected");
    }

    /** Draws the markers collected by dgAddMarker with this plot's marker. */
    int dgRenderMarkers(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgPlot.dgRenderMarkers");
    }

    /** Adds a marker at (x, y) to the shared marker list of GlgXDraw. */
    static void dgAddMarker(double x, double y, float size, Object sample) {
        throw new UnsupportedOperationException("GlgPlot.dgAddMarker");
    }

    /**
     * Links a chart object (plot, level line, annotation) with the Y axis it moves with.
     */
    static void obLinkWithAxis(GlgObject obj) {
        throw new UnsupportedOperationException("GlgPlot.obLinkWithAxis");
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
            case 458: return GlgUtil.NewDoubleValue(extended_data);
            case 490: return GlgUtil.NewDoubleValue(cache_use);
            case 415: return GlgUtil.NewDoubleValue(linked);
            case 416: return GlgUtil.NewDoubleValue(linked_all);
            case 340: return GlgUtil.NewDoubleValue(num_samples);
            case 341: return GlgUtil.NewDoubleValue(counter);
            case 45: case 46: case 43: case 49: case 48: case 382: case 253:
                return ((GlgInterface) line_obj).GetSpecAttribute(attr);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object v) {
        switch (attr) {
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
            case 5: return dgHISetup(msg);
            case 6: return dgDISetup(msg);
            case 7: return dgReset(msg);
            case 19: return dgChange(msg);
            case 22: case 23: return dgIsSelected(msg);
            case 36: return dgReadWrite(msg);
            case 38: case 39: return dgDraw(msg);
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return dgTraverse(msg);
        }
        return 0;
    }
}
