/*
 * Keeps a parallelogram as a four-point polygon. Setup recomputes the fourth point from the three
 * control points and then sets the polygon up. Attribute access and most messages are forwarded to
 * the polygon. The clone and read constructors rebuild the same two fields. SendMessage routes
 * each message type to setup, control-point traversal, stream I/O, draw-list handling or the
 * polygon.
 */
package com.syrilor;

/**
 * Parallelogram drawn as a closed four-point polygon. Points 0, 1 and 2 are the control points,
 * point 1 being the corner between the other two; point 3 is kept at point0 + point2 - point1.
 * The line, fill and rendering attributes belong to the polygon.
 */
class GlgParallelogram extends GlgDrawable implements GlgInterface {
    GlgObject polygon_obj;
    byte rect_type;

    GlgParallelogram() {
        object_kind = 19;
        object_level = 3;
        obCreate();
        // Four points are made here, but only the first three are control points; prDISetup always
        // derives point 3.
        polygon_obj = new GlgPolygon(4, null);
        ((GlgDDataValue) ((GlgDataPoint) ((GlgPolygon) polygon_obj).open_type).data_obj).value = 0.;
    }

    /* Clone */
    GlgParallelogram(GlgObject src, GlgMessage msg) {
        object_kind = 19;
        object_level = 3;
        polygon_obj = GlgText.CloneAttr(((GlgParallelogram) src).polygon_obj, msg);
        rect_type = ((GlgParallelogram) src).rect_type;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgParallelogram(this, msg);
    }

    /* ReadObject */
    GlgParallelogram(GlgMessage msg) {
        object_kind = 19;
        object_level = 3;
        prReadWrite(msg);
    }

    /**
     * Reads or writes the polygon and then rect_type, so the field order is the stream format and
     * must match on both sides.
     */
    int prReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        polygon_obj = GlgText.RWObj(s, polygon_obj);
        rect_type = GlgText.RWByte(s, rect_type);
        return 0;
    }

    /**
     * Callers use indices 0 to 3, the four points made by the constructor.
     */
    GlgObject prGetPoint(int i) {
        return (GlgObject) ((GlgDynArray) ((GlgPolygon) polygon_obj).pt_array).array[i];
    }

    /**
     * Only points 0 to 2 get the message, so control-point traversal never reaches point 3
     * directly.
     */
    int prTraverseCP(GlgMessage msg) {
        for (int i = 0; i < 3; i++)
            prGetPoint(i).obSendMessage(msg);
        return 0;
    }

    /**
     * Sets point 3 from the control points, then sets the polygon up.
     */
    int prDISetup(GlgMessage msg) {
        // The control points are set up first so that their values are current before point 3 is
        // derived from them.
        prTraverseCP(msg);
        GlgPoint p0 = ((GlgGDataValue) ((GlgDataPoint) prGetPoint(0)).data_obj).value;
        GlgPoint p1 = ((GlgGDataValue) ((GlgDataPoint) prGetPoint(1)).data_obj).value;
        GlgPoint p2 = ((GlgGDataValue) ((GlgDataPoint) prGetPoint(2)).data_obj).value;
        GlgGDataValue d3 = (GlgGDataValue) ((GlgDataPoint) prGetPoint(3)).data_obj;
        // Example: p0 (0, 10), p1 (0, 0) and p2 (10, 0) give point 3 (10, 10). Point 3 is written
        // and reported as changed only when it differs, so an unchanged shape sends no change
        // notice on every setup.
        if (d3.value.x != p0.x + p2.x - p1.x || d3.value.y != p0.y + p2.y - p1.y
                || d3.value.z != p0.z + p2.z - p1.z) {
            d3.value.x = p0.x + p2.x - p1.x;
            d3.value.y = p0.y + p2.y - p1.y;
            d3.value.z = p0.z + p2.z - p1.z;
            d3.obChangeUntilGen(null, this);
        }
        // The polygon is set up only after point 3 holds its final value, and its result is
        // returned.
        return polygon_obj.obSendMessage(msg);
    }

    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            case 71: return polygon_obj;
            case 294: return GlgUtil.NewDoubleValue(rect_type);
            // Line, fill and rendering attributes live on the polygon and are forwarded to it; any
            // other number reports an error and returns null.
            case 43: case 45: case 247: case 46: case 48: case 49: case 466: case 78: case 462:
            case 253: case 184: case 185: case 186: case 187: case 188: case 189: case 190:
            case 251: case 191: case 192: case 193: case 194: case 195:
                return ((GlgInterface) polygon_obj).GetSpecAttribute(attr);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object value) {
        switch (attr) {
            case 71:
                polygon_obj = (GlgObject) value;
                return true;
            case 294:
                rect_type = (byte) ((GlgDouble) value).dvalue;
                return true;
            // Setting forwards the same attribute numbers to the polygon that reading does.
            case 43: case 45: case 247: case 46: case 48: case 49: case 466: case 78: case 462:
            case 253: case 184: case 185: case 186: case 187: case 188: case 189: case 190:
            case 251: case 191: case 192: case 193: case 194: case 195:
                return ((GlgInterface) polygon_obj).SetSpecAttribute(attr, value);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
            case 6: return prDISetup(msg);
            case 24: case 25: return prTraverseCP(msg);
            case 36: return prReadWrite(msg);
            case 16: return obAddToDrawList(msg);
            case 17: return obDeleteFromDrawList(msg);
            case 5: case 7: case 22: case 23: case 26: case 38: case 39:
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return polygon_obj.obSendMessage(msg);
        }
        // Message types not listed are ignored.
        return 0;
    }
}
