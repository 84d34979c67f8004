/*
 * Holds an axis's settings as data points and derives from them what is drawn. axLow and axHigh
 * give the shown range, axGetTicks the tick values, axGetPosition the screen point of a value, and
 * axGetLabel its text. axDraw combines these and places labels through DrawText, while
 * axGetTooltipString maps a cursor point back to a value. Construction, cloning and stream reading
 * fill the same fields. SendMessage routes setup, reset, change, draw, read and traversal messages
 * to the handlers. axHISetup switches both labels to screen coordinates and starts a time axis
 * with no end at the current time.
 */
package com.syrilor;

/**
 * Axis, standalone (graph use 0) or a chart's X (1) or Y (2) axis, between its two points. Its
 * type (358..360) says whether it is a value, time or inner axis; its direction (355..357 by
 * size) where ticks and labels go. Ticks, tick labels and the axis label are child objects; the
 * range, interval, format and scaling settings are data points.
 */
class GlgAxis extends GlgDrawable implements GlgInterface {
    GlgObject point1_obj, point2_obj, tick, tick_label, axis_label, inversed, end_value, span;
    GlgObject low, high, low_offset, high_offset, range_lock, minor_tick_size, major_tick_size;
    GlgObject label_offset, axis_label_offset, axis_label_position, label_extent_rel;
    GlgObject label_extent_abs, major_interval, minor_interval, major_offset, direction;
    GlgObject axis_type_obj, draw_outline, rounded_placement, fix_leap_years, ruler_start;
    GlgObject ruler_scale, time_origin, label_format, time_format, msec_format, tooltip_format;
    GlgObject auto_scale_low, auto_scale_high, auto_scale_delta;
    /**
     * Stored as a byte and exposed through attribute 337 as a newly made double value.
     */
    byte graph_use;
    /**
     * Kept as a plain Object; the clone constructor copies the reference, so clones share one
     * formatter.
     */
    Object label_formatter;

    GlgAxis() {
        object_kind = 41;
        object_level = 3;
        obCreate();
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        // The defaults give axis type 0 with a range of 0 to 10, automatic major ticks (interval
        // 0) and no minor ticks. Tick lengths are 4 and 8, and labels sit 3 beyond the major
        // ticks. The axis label, the offsets and the scaling settings stay null.
        direction = GlgText.NewD(0.);
        axis_type_obj = GlgText.NewD(0.);
        low = GlgText.NewD(0.);
        high = GlgText.NewD(10.);
        end_value = GlgText.NewD(0.);
        span = GlgText.NewD(10.);
        inversed = GlgText.NewD(0.);
        tick = new GlgLineAttr(0);
        tick_label = new GlgText(null, 1);
        minor_tick_size = GlgText.NewD(4.);
        major_tick_size = GlgText.NewD(8.);
        label_offset = GlgText.NewD(3.);
        major_interval = GlgText.NewD(0.);
        minor_interval = GlgText.NewD(0.);
        major_offset = GlgText.NewD(0.);
        label_format = new GlgSDataPoint(0, new GlgSDataValue("%.2f"));
        time_format = new GlgSDataPoint(0, new GlgSDataValue("%H:%M:%S"));
        tooltip_format = new GlgSDataPoint(0, new GlgSDataValue((String) null));
    }

    /* Clone */
    GlgAxis(GlgObject src, GlgMessage msg) {
        object_kind = 41;
        object_level = 3;
        GlgAxis s = (GlgAxis) src;
        point1_obj = GlgText.CloneAttr(s.point1_obj, msg);
        point2_obj = GlgText.CloneAttr(s.point2_obj, msg);
        tick = GlgText.CloneAttr(s.tick, msg);
        tick_label = GlgText.CloneAttr(s.tick_label, msg);
        axis_label = GlgText.CloneAttr(s.axis_label, msg);
        inversed = GlgText.CloneAttr(s.inversed, msg);
        end_value = GlgText.CloneAttr(s.end_value, msg);
        span = GlgText.CloneAttr(s.span, msg);
        low = GlgText.CloneAttr(s.low, msg);
        high = GlgText.CloneAttr(s.high, msg);
        low_offset = GlgText.CloneAttr(s.low_offset, msg);
        high_offset = GlgText.CloneAttr(s.high_offset, msg);
        range_lock = GlgText.CloneAttr(s.range_lock, msg);
        minor_tick_size = GlgText.CloneAttr(s.minor_tick_size, msg);
        major_tick_size = GlgText.CloneAttr(s.major_tick_size, msg);
        label_offset = GlgText.CloneAttr(s.label_offset, msg);
        axis_label_offset = GlgText.CloneAttr(s.axis_label_offset, msg);
        axis_label_position = GlgText.CloneAttr(s.axis_label_position, msg);
        label_extent_rel = GlgText.CloneAttr(s.label_extent_rel, msg);
        label_extent_abs = GlgText.CloneAttr(s.label_extent_abs, msg);
        major_interval = GlgText.CloneAttr(s.major_interval, msg);
        minor_interval = GlgText.CloneAttr(s.minor_interval, msg);
        major_offset = GlgText.CloneAttr(s.major_offset, msg);
        direction = GlgText.CloneAttr(s.direction, msg);
        axis_type_obj = GlgText.CloneAttr(s.axis_type_obj, msg);
        draw_outline = GlgText.CloneAttr(s.draw_outline, msg);
        rounded_placement = GlgText.CloneAttr(s.rounded_placement, msg);
        fix_leap_years = GlgText.CloneAttr(s.fix_leap_years, msg);
        ruler_start = GlgText.CloneAttr(s.ruler_start, msg);
        ruler_scale = GlgText.CloneAttr(s.ruler_scale, msg);
        time_origin = GlgText.CloneAttr(s.time_origin, msg);
        label_format = GlgText.CloneAttr(s.label_format, msg);
        time_format = GlgText.CloneAttr(s.time_format, msg);
        msec_format = GlgText.CloneAttr(s.msec_format, msg);
        tooltip_format = GlgText.CloneAttr(s.tooltip_format, msg);
        auto_scale_low = GlgText.CloneAttr(s.auto_scale_low, msg);
        auto_scale_high = GlgText.CloneAttr(s.auto_scale_high, msg);
        auto_scale_delta = GlgText.CloneAttr(s.auto_scale_delta, msg);
        // The two non-object fields are copied directly rather than cloned.
        graph_use = s.graph_use;
        label_formatter = s.label_formatter;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgAxis(this, msg);
    }

    /* ReadObject */
    GlgAxis(GlgMessage msg) {
        object_kind = 41;
        object_level = 3;
        axReadWrite(msg);
    }

    int axReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        // graph_use comes first in the stream, before the object attributes. The order of the
        // RWObj calls that follow is the stream layout, so reordering them misreads saved axes.
        graph_use = GlgText.RWByte(s, graph_use);
        point1_obj = GlgText.RWObj(s, point1_obj);
        point2_obj = GlgText.RWObj(s, point2_obj);
        tick = GlgText.RWObj(s, tick);
        tick_label = GlgText.RWObj(s, tick_label);
        axis_label = GlgText.RWObj(s, axis_label);
        inversed = GlgText.RWObj(s, inversed);
        end_value = GlgText.RWObj(s, end_value);
        span = GlgText.RWObj(s, span);
        low = GlgText.RWObj(s, low);
        high = GlgText.RWObj(s, high);
        low_offset = GlgText.RWObj(s, low_offset);
        high_offset = GlgText.RWObj(s, high_offset);
        range_lock = GlgText.RWObj(s, range_lock);
        minor_tick_size = GlgText.RWObj(s, minor_tick_size);
        major_tick_size = GlgText.RWObj(s, major_tick_size);
        label_offset = GlgText.RWObj(s, label_offset);
        axis_label_offset = GlgText.RWObj(s, axis_label_offset);
        axis_label_position = GlgText.RWObj(s, axis_label_position);
        label_extent_rel = GlgText.RWObj(s, label_extent_rel);
        label_extent_abs = GlgText.RWObj(s, label_extent_abs);
        major_interval = GlgText.RWObj(s, major_interval);
        minor_interval = GlgText.RWObj(s, minor_interval);
        major_offset = GlgText.RWObj(s, major_offset);
        direction = GlgText.RWObj(s, direction);
        axis_type_obj = GlgText.RWObj(s, axis_type_obj);
        draw_outline = GlgText.RWObj(s, draw_outline);
        rounded_placement = GlgText.RWObj(s, rounded_placement);
        fix_leap_years = GlgText.RWObj(s, fix_leap_years);
        ruler_start = GlgText.RWObj(s, ruler_start);
        ruler_scale = GlgText.RWObj(s, ruler_scale);
        time_origin = GlgText.RWObj(s, time_origin);
        label_format = GlgText.RWObj(s, label_format);
        time_format = GlgText.RWObj(s, time_format);
        msec_format = GlgText.RWObj(s, msec_format);
        tooltip_format = GlgText.RWObj(s, tooltip_format);
        auto_scale_low = GlgText.RWObj(s, auto_scale_low);
        auto_scale_high = GlgText.RWObj(s, auto_scale_high);
        auto_scale_delta = GlgText.RWObj(s, auto_scale_delta);
        return 0;
    }

    int axTraverse(GlgMessage msg) {
        GlgText.Send(point1_obj, msg);
        GlgText.Send(point2_obj, msg);
        GlgText.Send(tick, msg);
        GlgText.Send(tick_label, msg);
        GlgText.Send(axis_label, msg);
        GlgText.Send(inversed, msg);
        GlgText.Send(end_value, msg);
        GlgText.Send(span, msg);
        GlgText.Send(low, msg);
        GlgText.Send(high, msg);
        GlgText.Send(low_offset, msg);
        GlgText.Send(high_offset, msg);
        GlgText.Send(range_lock, msg);
        GlgText.Send(minor_tick_size, msg);
        GlgText.Send(major_tick_size, msg);
        GlgText.Send(label_offset, msg);
        GlgText.Send(axis_label_offset, msg);
        GlgText.Send(axis_label_position, msg);
        GlgText.Send(label_extent_rel, msg);
        GlgText.Send(label_extent_abs, msg);
        GlgText.Send(major_interval, msg);
        GlgText.Send(minor_interval, msg);
        GlgText.Send(major_offset, msg);
        GlgText.Send(direction, msg);
        GlgText.Send(axis_type_obj, msg);
        GlgText.Send(draw_outline, msg);
        GlgText.Send(rounded_placement, msg);
        GlgText.Send(fix_leap_years, msg);
        GlgText.Send(ruler_start, msg);
        GlgText.Send(ruler_scale, msg);
        GlgText.Send(time_origin, msg);
        GlgText.Send(label_format, msg);
        GlgText.Send(time_format, msg);
        GlgText.Send(msec_format, msg);
        GlgText.Send(tooltip_format, msg);
        GlgText.Send(auto_scale_low, msg);
        GlgText.Send(auto_scale_high, msg);
        GlgText.Send(auto_scale_delta, msg);
        return 0;
    }

    int axTraverseCP(GlgMessage msg) {
        // The point messages go only to the two end points.
        point1_obj.obSendMessage(msg);
        point2_obj.obSendMessage(msg);
        return 0;
    }

    /** The labels are placed in screen coordinates. A time axis with no end starts now. */
    int axHISetup(GlgMessage msg) {
        if (tick_label != null)
            tick_label.coord_flag = 1;
        if (axis_label != null)
            axis_label.coord_flag = 1;
        // A time axis whose end value is exactly 0 is treated as unset and set to now. No change
        // message is sent because change is false.
        if (GlgChart.DV(end_value).value == 0.)
            axInitStartTime(true, false);
        return axTraverse(msg);
    }

    int axDISetup(GlgMessage msg) {
        return axTraverse(msg);
    }

    int axReset(GlgMessage msg) {
        return axTraverse(msg);
    }

    int axChange(GlgMessage msg) {
        // Only marks the axis for update; the attributes are not traversed.
        needs_update = true;
        return 0;
    }

    int axIsSelected(GlgMessage msg) {
        return 1;
    }

    /*
     * Axis types (AxisType, XAxisType, YAxisType), as GlgAttribute.GOaxGetAttrTable shows their
     * attributes: 3, 4, 10, 11, 14 and 15 are time axes (4 and 11 relative to the time origin);
     * types 3 to 15 show the span ending at the end value, the others the low to high range.
     */
    int axType() {
        // The type's double value is truncated to an int.
        return (int) GlgChart.D(axis_type_obj);
    }

    static boolean IsTime(int type) {
        return type == 3 || type == 4 || type == 10 || type == 11 || type == 14 || type == 15;
    }

    double axLow() {
        int type = axType();
        // For types 3 to 15, the range is the span ending at the end value. For example, an end of
        // 1000 with a span of 60 gives 940 to 1000. Other types read low and high directly.
        return type >= 3 && type <= 15 ? GlgChart.D(end_value) - GlgChart.D(span) : GlgChart.D(low);
    }

    double axHigh() {
        int type = axType();
        return type >= 3 && type <= 15 ? GlgChart.D(end_value) : GlgChart.D(high);
    }

    /**
     * The major (or minor) tick values in the range: the interval (a negative one is a count),
     * else a round one about every 80 pixels (at most 5 intervals).
     */
    double[] axGetTicks(boolean minor) {
        double lo = axLow(), hi = axHigh(), iv = GlgChart.D(major_interval);
        // An empty or reversed range gives no ticks at all, so nothing below can divide by a zero
        // range.
        if (hi <= lo)
            return new double[0];
        // A negative interval is a count: -4 over the range 0 to 10 gives ticks every 2.5.
        if (iv < 0.)
            iv = (hi - lo) / -iv;
        else if (iv == 0.) {
            GlgPoint p1 = ((GlgGDataPoint) point1_obj).xf_value, p2 = ((GlgGDataPoint) point2_obj).xf_value;
            // The interval count is the axis length in pixels divided by 80, clamped to between 1
            // and 5. raw is the range split into that many parts, and mag is the power of ten at
            // or below raw.
            double raw = (hi - lo) / Math.max(1., Math.min(5., Math.hypot(p2.x - p1.x, p2.y - p1.y) / 80.)), mag = Math.pow(10., Math.floor(Math.log10(raw)));
            // raw/mag lies in [1, 10) and is rounded to 1, 2, 5 or 10 times mag. For example,
            // range 0 to 10 on a 400 pixel axis gives 5 parts, raw 2, and an interval of 2; a raw
            // of 0.04 gives 0.05.
            iv = raw / mag < 1.5 ? mag : raw / mag < 3.5 ? 2. * mag : raw / mag < 7.5 ? 5. * mag : 10. * mag;
            // On a time axis with raw of at least 1 second, the decimal choice is replaced by the
            // smallest listed step that is at least raw. For example, raw 40 gives 60. Above every
            // step, the loop ends at 86400.
            if (IsTime(axType()) && raw >= 1.)
                for (double t : new double[]{ 1., 2., 5., 10., 15., 30., 60., 120., 300., 600., 900.,
                                              1800., 3600., 7200., 21600., 43200., 86400. })
                    if ((iv = t) >= raw)
                        break;
        }
        // Minor ticks build on the major interval. 0 means none, a negative value splits each
        // major interval into that many parts (so -5 gives iv/5), and a positive value is the
        // interval itself.
        if (minor) {
            double n = GlgChart.D(minor_interval);
            if (n == 0.)
                return new double[0];
            iv = n < 0. ? iv / -n : n;
        }
        // first is the lowest value at or above lo that is a whole multiple of iv past
        // major_offset. The 1e-9 tolerances keep rounding from dropping a tick that falls on
        // either end. For example, with lo 0, hi 10, iv 2 and offset 1, first is 1 and n is 5,
        // giving ticks at 1, 3, 5, 7 and 9.
        double offset = GlgChart.D(major_offset), first = Math.ceil((lo - offset) / iv - 1e-9) * iv + offset;
        int n = (int) Math.floor((hi - first) / iv + 1e-9) + 1;
        // The count is capped at 1000 and floored at 0, so a tiny interval cannot allocate a huge
        // array.
        double[] ticks = new double[Math.max(0, Math.min(n, 1000))];
        for (int i = 0; i < ticks.length; i++)
            ticks[i] = first + i * iv;
        return ticks;
    }

    /** Screen position of value v along the axis, from point 1 (low) to point 2 (high). */
    GlgPoint axGetPosition(double v) {
        GlgPoint p1 = ((GlgGDataPoint) point1_obj).xf_value, p2 = ((GlgGDataPoint) point2_obj).xf_value;
        // The value becomes a fraction of the range, measured from point 1. For example, range 0
        // to 10, v 2.5, with x from 100 to 500, gives f 0.25 and x 200. Inversed mirrors the
        // fraction, so the same value lands at x 400.
        double f = (v - axLow()) / (axHigh() - axLow());
        if (GlgChart.D(inversed) != 0.)
            f = 1. - f;
        return new GlgPoint(p1.x + f * (p2.x - p1.x), p1.y + f * (p2.y - p1.y), 0.);
    }

    /** Tick label of a value: the time format for time axes, else the label format. */
    String axGetLabel(double v) {
        int type = axType();
        // Types 4 and 11 show time relative to time_origin, formatted in UTC as time type 2. The
        // other time types show absolute local time.
        if (IsTime(type))
            return GetTimeLabel(type == 4 || type == 11 ? v - GlgChart.D(time_origin) : v, this,
                ConvertTimeFormat(GlgChart.S(time_format)), null, type == 4 || type == 11 ? 2 : 1);
        String format = GlgChart.S(label_format);
        // An empty or missing label format falls back to two decimals.
        return GlgUtil.printf(format == null || format.length() == 0 ? "%.2f" : format, v, false);
    }

    /**
     * Draws the axis line, the minor and major ticks, the tick labels and the title. A vertical
     * axis has its ticks and labels on the left, a horizontal one below. AxisLabelPosition puts the
     * title's point on the box of the axis and its tick labels as an anchoring places a text: its
     * low nibble x (1 left edge, 2 right edge, else the centre), the next y (1 top, 2 bottom, else
     * the centre). AxisLabelOffset moves the point (y upward), and the title's own anchoring
     * (AxisLabelAnchoring) places its string there.
     */
    int axDraw(GlgMessage msg) {
        GlgScreen s = (GlgScreen) ((GlgViewport) parent_viewport).screen;
        GlgPoint p1 = ((GlgGDataPoint) point1_obj).xf_value, p2 = ((GlgGDataPoint) point2_obj).xf_value;
        // The axis counts as vertical when its y extent exceeds its x extent. Ticks on a vertical
        // axis extend by -1 in x, and on a horizontal one by +1 in y.
        boolean vertical = Math.abs(p2.y - p1.y) > Math.abs(p2.x - p1.x);
        double dx = vertical ? -1. : 0., dy = vertical ? 0. : 1.;
        GlgXDraw.DrawLineWithAttrs(s, msg, p1.x, p1.y, p2.x, p2.y, tick, 0, 0, true, this);
        // Minor ticks are drawn first and major ticks second, so a major tick lies over any minor
        // tick at the same value.
        for (int minor = 1; minor >= 0; minor--) {
            double size = GlgChart.D(minor == 1 ? minor_tick_size : major_tick_size);
            for (double v : axGetTicks(minor == 1)) {
                GlgPoint p = axGetPosition(v);
                GlgXDraw.DrawLine(s, p.x, p.y, p.x + dx * size, p.y + dy * size, 0, true);
            }
        }
        // The box starts at point 1 and is grown over the line and then over each measured tick
        // label. The title's position is read from this final box.
        GlgCube box = new GlgCube();
        box.p1.CopyFrom(p1);
        box.p2.CopyFrom(p1);
        GlgObject.obAddToBox(box, p1, p2, 0.);
        // Labels sit past the end of the major ticks: with the defaults, 8 + 3 = 11 from the line.
        double off = GlgChart.D(major_tick_size) + GlgChart.D(label_offset);
        GlgTextDrawData text_draw = new GlgTextDrawData();
        if (tick_label != null && tick_label.is_visible) {
            // Any anchoring stored in the tick label is replaced on every draw, with one value for
            // vertical axes and another for horizontal ones.
            GlgChart.DV(((GlgText) tick_label).anchoring_obj).value = vertical ? 0x32 : 0x13;
            for (double v : axGetTicks(false)) {
                GlgPoint p = axGetPosition(v);
                text_draw.Sval = axGetLabel(v);
                DrawText(msg, tick_label, text_draw, 0, 0, p.x + dx * off, p.y + dy * off, false, false);
                GlgObject.obAddToBox(box, text_draw.cube.p1, text_draw.cube.p2, 0.);
            }
        }
        if (axis_label != null && axis_label.is_visible) {
            int position = (int) GlgChart.D(axis_label_position);
            GlgPoint shift = axis_label_offset == null ? new GlgPoint() :
                ((GlgGDataPoint) axis_label_offset).xf_value;
            text_draw.Sval = GlgChart.SV(((GlgText) axis_label).text_data_obj).value;
            // For example, position 0x21 takes the box's left edge and bottom. An offset of (0, 5)
            // then lifts the point by 5, because the y shift is subtracted. A missing offset
            // attribute means no shift.
            double x = GlgText.txAnchor(position & 0xF, box.p1.x, box.p2.x, 0) + shift.x;
            double y = GlgText.txAnchor((position & 0xF0) >> 4, box.p1.y, box.p2.y, 0) - shift.y;
            DrawText(msg, axis_label, text_draw, 0, 0, x, y, false, false);
        }
        GlgUtil.FreeCacheObject(text_draw.cube, 2);
        return 0;
    }

    /**
     * Sets the end of a time axis to now (set_now) and sends its change when change is set. The
     * type is read from its value: this runs before the setup that transforms it.
     */
    void axInitStartTime(boolean set_now, boolean change) {
        // The type is read from the raw value; a non-time axis, or set_now false, leaves the end
        // value untouched.
        if (!set_now || !IsTime((int) GlgChart.DV(axis_type_obj).value))
            return;
        // The end value is in seconds since the epoch, matching the seconds that GetTimeLabel
        // expects.
        GlgChart.DV(end_value).value = System.currentTimeMillis() / 1000.;
        if (change)
            GlgMessage.msChange(end_value);
    }

    /** Tooltip with the axis value at (x, y) in the tooltip format, else the tick label. */
    String axGetTooltipString(double x, double y, GlgObject sample) {
        GlgPoint p1 = ((GlgGDataPoint) point1_obj).xf_value, p2 = ((GlgGDataPoint) point2_obj).xf_value;
        // A zero-length axis has no direction to project onto, so it gives no tooltip.
        double len2 = (p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y);
        if (len2 == 0.)
            return null;
        // The point is projected onto the axis line. For example, with p1 at (0,0), p2 at (100,0)
        // and the cursor at (25,40), f is 0.25, and a range of 0 to 10 gives the value 2.5.
        double f = ((x - p1.x) * (p2.x - p1.x) + (y - p1.y) * (p2.y - p1.y)) / len2;
        if (GlgChart.D(inversed) != 0.)
            f = 1. - f;
        double v = axLow() + f * (axHigh() - axLow());
        String format = GlgChart.S(tooltip_format);
        // Without a tooltip format, the tooltip shows the same text as a tick label at that value.
        return format == null || format.length() == 0 ? axGetLabel(v) :
            GlgChart.ProcessTooltipFormat(this, null, format, v);
    }

    /** Sets the label and time formats that go with the axis type. */
    static void axSetDefaultFormats(GlgObject axis) {
        GlgAxis ax = (GlgAxis) axis;
        // Only the format of the axis's current kind is reset; the other format keeps its value.
        if (IsTime(ax.axType()))
            GlgChart.SV(ax.time_format).value = "%H:%M:%S";
        else
            GlgChart.SV(ax.label_format).value = "%.2f";
    }

    /** Major ticks chosen automatically, with no minor ticks. */
    static void InitTickIntervals(GlgObject axis) {
        // A major interval of 0 makes axGetTicks choose one, and a minor interval of 0 gives no
        // minor ticks.
        GlgChart.DV(((GlgAxis) axis).major_interval).value = 0.;
        GlgChart.DV(((GlgAxis) axis).minor_interval).value = 0.;
    }

    /** Makes the labels be created again on the next draw. */
    static void axRedoLabels(GlgObject axis) {
        axis.needs_update = true;
        GlgMessage.msChange(axis);
    }

    /**
     * Drops the measured label sizes of a legend's items, so they are measured again; an axis
     * measures its labels on each draw and is only marked changed.
     */
    static void ResetLabelSize(GlgObject obj) {
        // Only a legend (kind 43) holds stored label sizes. Every object passed in is marked for
        // update.
        if (obj.object_kind == 43 && ((GlgLegend) obj).item_array != null)
            for (int i = 0; i < ((GlgDynArray) ((GlgLegend) obj).item_array).size; i++)
                ((GlgLegendItemData) ((GlgDynArray) ((GlgLegend) obj).item_array).array[i]).text_draw.init();
        obj.needs_update = true;
    }

    /**
     * Measures (measure_only) or draws a label string of text_draw with the label text object at
     * (x, y); with fit, a label of a fitted text type is laid out in the width x height box from x,
     * centred on y.
     */
    static void DrawText(GlgMessage msg, GlgObject label_obj, GlgTextDrawData text_draw, int width,
                         int height, double x, double y, boolean fit, boolean measure_only) {
        GlgText text = (GlgText) label_obj;
        GlgSDataValue str = GlgChart.SV(text.text_data_obj);
        // SXfval, when set, takes the place of Sval as the string shown.
        str.value = text_draw.SXfval != null ? text_draw.SXfval : text_draw.Sval;
        GlgGDataValue pt = (GlgGDataValue) ((GlgDataPoint) text.point1_obj).data_obj;
        // A text of type 1 is never laid out in a box. It keeps (x, y) as its single point, even
        // when fit is set.
        boolean box = fit && text.type != 1;
        pt.value.x = x;
        // With a box, point 1 and point 2 span the height centred on y. For example, x 10, y 100,
        // width 50 and height 20 give (10, 90) to (60, 110).
        pt.value.y = box ? y - height / 2. : y;
        pt.value.z = 0.;
        if (box) {
            GlgPoint p2 = ((GlgGDataValue) ((GlgDataPoint) text.point2_obj).data_obj).value;
            p2.x = x + width;
            p2.y = y + height / 2.;
            p2.z = 0.;
        }
        label_obj.coord_flag = 1;
        // The forced setup lays out the text and fills its screen_bbox. It must run before that
        // box is copied; otherwise text_draw.cube would hold the previous layout.
        GlgDISetupMessage setup = (GlgDISetupMessage) GlgUtil.NewMessage(6);
        setup.forceRender = true;
        label_obj.obSendMessage(setup);
        GlgUtil.FreeCacheObject(setup, 14);
        text_draw.cube.CopyFrom(text.screen_bbox);
        // In measure-only mode, only the box is filled and nothing is drawn.
        if (!measure_only && label_obj.is_visible)
            GlgXText.txDraw(label_obj, msg);
    }

    /**
     * The value format found in format for a format type: the format string in ptr, its kind in
     * lvalue (0, a C format); null when there is none. format holds one "<type:format>" part per
     * format type, as "<d:%d pcs><f:%.1f kg>".
     */
    static GlgObjectRef ExtractFormat(String format, char format_type) {
        // The type tag "<f:" is always three characters long, hence start + 3. For example, for
        // 'f' in "<d:%d pcs><f:%.1f kg>", the result is "%.1f kg". A missing tag, or a tag with no
        // closing '>', gives null.
        int start = format.indexOf("<" + format_type + ":");
        int end = start < 0 ? -1 : format.indexOf('>', start);
        if (end < 0)
            return null;
        GlgObjectRef ref = (GlgObjectRef) GlgUtil.GetCacheObject(7);
        // The returned reference comes from the object cache.
        ref.ptr = format.substring(start + 3, end);
        ref.lvalue = 0;
        return ref;
    }

    /**
     * A C time format ("%H:%M:%S") converted to the form GetTimeLabel uses: each conversion
     * becomes a java.util.Formatter date conversion of the first argument ("%1$tH").
     */
    static String ConvertTimeFormat(String format) {
        // For example, "%H:%M:%S" becomes "%1$tH:%1$tM:%1$tS", and a null format becomes "". "%n"
        // is left unchanged.
        return format == null ? "" : format.replaceAll("%([^%n])", "%1\\$t$1");
    }

    /**
     * Formats a time in seconds with a converted time format, in the local time zone; time type 2
     * is a relative time, counted in UTC from 0. A label goes before the time.
     */
    static String GetTimeLabel(double time, GlgObject axis, String format, String label,
                               int time_type) {
        java.util.Calendar cal = java.util.Calendar.getInstance(time_type == 2 ?
            java.util.TimeZone.getTimeZone("UTC") : java.util.TimeZone.getDefault());
        // Seconds become milliseconds rounded to the nearest one. For example, 3725 seconds of
        // time type 2 with the converted "%H:%M:%S" give "01:02:05".
        cal.setTimeInMillis(Math.round(time * 1000.0));
        String time_str;
        try {
            // A format that String.format rejects reports to the error handler and shows "<error>"
            // instead of throwing.
            time_str = String.format(format, cal);
        }
        catch (java.util.IllegalFormatException e) {
            GlgGlobal.ErrorHandler("Invalid time format: " + format, 2, e);
            time_str = "<error>";
        }
        return label == null || label.length() == 0 ? time_str : label + time_str;
    }

    public Object GetSpecAttribute(int attr) {
        // Several ids reach one field. 337 wraps graph_use in a new double on each call. 348 and
        // 349 belong to the axis label and are forwarded to it, giving null when there is none.
        // Any other id goes to the error handler and gives null.
        switch (attr) {
            case 40: return point1_obj;
            case 41: return point2_obj;
            case 310: return tick;
            case 312: return tick_label;
            case 313: return axis_label;
            case 140: return inversed;
            case 325: return end_value;
            case 326: return span;
            case 328: return low;
            case 329: return high;
            case 330: return low_offset;
            case 331: return high_offset;
            case 332: return range_lock;
            case 343: return minor_tick_size;
            case 344: return major_tick_size;
            case 345: return label_offset;
            case 346: return axis_label_offset;
            case 347: return axis_label_position;
            case 350: return label_extent_rel;
            case 351: return label_extent_abs;
            case 352: return major_interval;
            case 353: return minor_interval;
            case 354: return major_offset;
            case 355: case 356: case 357: return direction;
            case 358: case 359: case 360: return axis_type_obj;
            case 363: return draw_outline;
            case 364: return rounded_placement;
            case 405: return fix_leap_years;
            case 321: return ruler_start;
            case 367: return ruler_scale;
            case 371: return time_origin;
            case 368: return label_format;
            case 372: return time_format;
            case 369: return msec_format;
            case 370: return tooltip_format;
            case 488: return auto_scale_low;
            case 489: return auto_scale_high;
            case 418: return auto_scale_delta;
            case 337: return GlgUtil.NewDoubleValue(graph_use);
            case 301: return label_formatter;
            case 348: case 349:
                return axis_label == null ? null : ((GlgInterface) axis_label).GetSpecAttribute(attr);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object v) {
        // Each object case stores whatever SetObjAttr returns and succeeds only when that is
        // non-null. 337 truncates the given GlgDouble to a byte, and 301 stores any object. 348
        // and 349 give false when there is no axis label.
        switch (attr) {
            case 40: return (point1_obj = GlgText.SetObjAttr(point1_obj, v)) != null;
            case 41: return (point2_obj = GlgText.SetObjAttr(point2_obj, v)) != null;
            case 310: return (tick = GlgText.SetObjAttr(tick, v)) != null;
            case 312: return (tick_label = GlgText.SetObjAttr(tick_label, v)) != null;
            case 313: return (axis_label = GlgText.SetObjAttr(axis_label, v)) != null;
            case 140: return (inversed = GlgText.SetObjAttr(inversed, v)) != null;
            case 325: return (end_value = GlgText.SetObjAttr(end_value, v)) != null;
            case 326: return (span = GlgText.SetObjAttr(span, v)) != null;
            case 328: return (low = GlgText.SetObjAttr(low, v)) != null;
            case 329: return (high = GlgText.SetObjAttr(high, v)) != null;
            case 330: return (low_offset = GlgText.SetObjAttr(low_offset, v)) != null;
            case 331: return (high_offset = GlgText.SetObjAttr(high_offset, v)) != null;
            case 332: return (range_lock = GlgText.SetObjAttr(range_lock, v)) != null;
            case 343: return (minor_tick_size = GlgText.SetObjAttr(minor_tick_size, v)) != null;
            case 344: return (major_tick_size = GlgText.SetObjAttr(major_tick_size, v)) != null;
            case 345: return (label_offset = GlgText.SetObjAttr(label_offset, v)) != null;
            case 346: return (axis_label_offset = GlgText.SetObjAttr(axis_label_offset, v)) != null;
            case 347: return (axis_label_position = GlgText.SetObjAttr(axis_label_position, v)) != null;
            case 350: return (label_extent_rel = GlgText.SetObjAttr(label_extent_rel, v)) != null;
            case 351: return (label_extent_abs = GlgText.SetObjAttr(label_extent_abs, v)) != null;
            case 352: return (major_interval = GlgText.SetObjAttr(major_interval, v)) != null;
            case 353: return (minor_interval = GlgText.SetObjAttr(minor_interval, v)) != null;
            case 354: return (major_offset = GlgText.SetObjAttr(major_offset, v)) != null;
            case 355: case 356: case 357: return (direction = GlgText.SetObjAttr(direction, v)) != null;
            case 358: case 359: case 360: return (axis_type_obj = GlgText.SetObjAttr(axis_type_obj, v)) != null;
            case 363: return (draw_outline = GlgText.SetObjAttr(draw_outline, v)) != null;
            case 364: return (rounded_placement = GlgText.SetObjAttr(rounded_placement, v)) != null;
            case 405: return (fix_leap_years = GlgText.SetObjAttr(fix_leap_years, v)) != null;
            case 321: return (ruler_start = GlgText.SetObjAttr(ruler_start, v)) != null;
            case 367: return (ruler_scale = GlgText.SetObjAttr(ruler_scale, v)) != null;
            case 371: return (time_origin = GlgText.SetObjAttr(time_origin, v)) != null;
            case 368: return (label_format = GlgText.SetObjAttr(label_format, v)) != null;
            case 372: return (time_format = GlgText.SetObjAttr(time_format, v)) != null;
            case 369: return (msec_format = GlgText.SetObjAttr(msec_format, v)) != null;
            case 370: return (tooltip_format = GlgText.SetObjAttr(tooltip_format, v)) != null;
            case 488: return (auto_scale_low = GlgText.SetObjAttr(auto_scale_low, v)) != null;
            case 489: return (auto_scale_high = GlgText.SetObjAttr(auto_scale_high, v)) != null;
            case 418: return (auto_scale_delta = GlgText.SetObjAttr(auto_scale_delta, v)) != null;
            case 337: graph_use = (byte) ((GlgDouble) v).dvalue; return true;
            case 301: label_formatter = v; return true;
            case 348: case 349:
                return axis_label != null && ((GlgInterface) axis_label).SetSpecAttribute(attr, v);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        // Each message type goes to its handler, the listed read and traversal types reach every
        // attribute, and any other type is ignored and returns 0.
        switch (msg.type) {
            case 5: return axHISetup(msg);
            case 6: return axDISetup(msg);
            case 7: return axReset(msg);
            case 16: return obAddToDrawList(msg);
            case 17: return obDeleteFromDrawList(msg);
            case 19: return axChange(msg);
            case 22: case 23: return axIsSelected(msg);
            case 24: case 25: case 26: return axTraverseCP(msg);
            case 36: return axReadWrite(msg);
            case 38: case 39: return axDraw(msg);
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return axTraverse(msg);
        }
        return 0;
    }
}
