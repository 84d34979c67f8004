package com.syrilor;

/**
 * Chart: its X axis, its Y axes (in the Y axis group), the legends (in the legend container) and
 * its chart area between its two points. The attributes of the plotting area are the chart
 * area's.
 */
class GlgChart extends GlgDrawable implements GlgInterface {
    GlgObject point1_obj, point2_obj, num_y_axes, y_axis_group, x_axis, y_axis, y_axes_offset;
    GlgObject legend_container, chart_area, orientation;

    GlgChart() {
        a000 = 38;
        a025 = 3;
        obCreate();
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        chart_area = new GlgChartArea();
    }

    /* Clone */
    GlgChart(GlgObject src, GlgMessage msg) {
        a000 = 38;
        a025 = 3;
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
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgChart(this, msg);
    }

    /* ReadObject */
    GlgChart(GlgMessage msg) {
        a000 = 38;
        a025 = 3;
        chReadWrite(msg);
    }

    int chReadWrite(GlgMessage msg) {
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

    int chHISetup(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgChart.chHISetup");
    }

    int chDISetup(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgChart.chDISetup");
    }

    int chReset(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgChart.chReset");
    }

    int chChange(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgChart.chChange");
    }

    int chDraw(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgChart.chDraw");
    }

    int chIsSelected(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgChart.chIsSelected");
    }

    int chTraverseCP(GlgMessage msg) {
        point1_obj.obSendMessage(msg);
        point2_obj.obSendMessage(msg);
        return 0;
    }

    /**
     * Tooltip of the plot sample nearest to (x, y) within dx, dy, or null.
     */
    String chGetTooltipString(double x, double y, double dx, double dy, GlgObject plot,
                              boolean select) {
        throw new UnsupportedOperationException("GlgChart.chGetTooltipString");
    }

    /**
     * Expands the tooltip format of a chart object (plot, level line, annotation) for a value.
     */
    static String ProcessTooltipFormat(GlgObject obj, GlgObject sample, String format,
                                       double value) {
        throw new UnsupportedOperationException("GlgChart.ProcessTooltipFormat");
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
        return ((GlgInterface) chart_area).SetSpecAttribute(attr, v);
    }

    public int SendMessage(GlgMessage msg) {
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
