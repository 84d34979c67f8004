package com.syrilor;

import java.awt.Point;

/**
 * Text object. The text type (1 at one point; 2, 5, 6, 7 fitted between two points; 3 edit text
 * between two points; 4 characters on a grid of three points) decides how many of the three
 * points are used. The string, font, color, anchoring, direction, cursor and scroll attributes
 * are data points; an optional box attribute draws a box around the text, and the rendering
 * attribute adds gradients and shadows.
 */
class GlgText extends GlgDrawable implements GlgInterface {
    GlgObject text_data_obj, point1_obj, point2_obj, point3_obj, color_obj;
    GlgObject font_type_obj, font_size_obj, min_font_size_obj, anchoring_obj, direction_obj;
    GlgObject cursor_pos_obj, text_start_obj, scaling_obj, anchor_offset_obj, box_attr;
    byte type, cursor_type, line_anchor, anti_aliasing;

    /* Set up when drawn */
    GlgObject used_font;
    String fit_string;
    char[] char_array;

    /**
     * A fixed (type 1) or other text showing string, black, font type 0 and size 3, anchored at its
     * first point.
     */
    GlgText(String string, int type) {
        a000 = 15;
        a025 = 3;
        obCreate();
        this.type = (byte) type;
        text_data_obj = new GlgSDataPoint(0, new GlgSDataValue(string));
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        point3_obj = new GlgGDataPoint(1, null);
        color_obj = new GlgGDataPoint(2, null);
        font_type_obj = new GlgDDataPoint(0, null);
        font_size_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) font_size_obj).data_obj).value = 3.;
        min_font_size_obj = new GlgDDataPoint(0, null);
        anchoring_obj = new GlgDDataPoint(0, null);
        direction_obj = new GlgDDataPoint(0, null);
        cursor_pos_obj = new GlgGDataPoint(1, null);
        text_start_obj = new GlgGDataPoint(1, null);
        scaling_obj = new GlgDDataPoint(0, null);
        anchor_offset_obj = new GlgGDataPoint(1, null);
        anti_aliasing = 15;
    }

    /* Clone */
    GlgText(GlgObject src, GlgMessage msg) {
        a000 = 15;
        a025 = 3;
        GlgText s = (GlgText) src;
        text_data_obj = CloneAttr(s.text_data_obj, msg);
        point1_obj = CloneAttr(s.point1_obj, msg);
        point2_obj = CloneAttr(s.point2_obj, msg);
        point3_obj = CloneAttr(s.point3_obj, msg);
        color_obj = CloneAttr(s.color_obj, msg);
        font_type_obj = CloneAttr(s.font_type_obj, msg);
        font_size_obj = CloneAttr(s.font_size_obj, msg);
        min_font_size_obj = CloneAttr(s.min_font_size_obj, msg);
        anchoring_obj = CloneAttr(s.anchoring_obj, msg);
        direction_obj = CloneAttr(s.direction_obj, msg);
        cursor_pos_obj = CloneAttr(s.cursor_pos_obj, msg);
        text_start_obj = CloneAttr(s.text_start_obj, msg);
        scaling_obj = CloneAttr(s.scaling_obj, msg);
        anchor_offset_obj = CloneAttr(s.anchor_offset_obj, msg);
        box_attr = CloneAttr(s.box_attr, msg);
        type = s.type;
        cursor_type = s.cursor_type;
        line_anchor = s.line_anchor;
        anti_aliasing = s.anti_aliasing;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgText(this, msg);
    }

    /* ReadObject */
    GlgText(GlgMessage msg) {
        a000 = 15;
        a025 = 3;
        txReadWrite(msg);
    }

    /** The field order is the stream layout. */
    int txReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        type = RWByte(s, type);
        cursor_type = RWByte(s, cursor_type);
        line_anchor = RWByte(s, line_anchor);
        anti_aliasing = RWByte(s, anti_aliasing);
        text_data_obj = RWObj(s, text_data_obj);
        point1_obj = RWObj(s, point1_obj);
        point2_obj = RWObj(s, point2_obj);
        point3_obj = RWObj(s, point3_obj);
        color_obj = RWObj(s, color_obj);
        font_type_obj = RWObj(s, font_type_obj);
        font_size_obj = RWObj(s, font_size_obj);
        min_font_size_obj = RWObj(s, min_font_size_obj);
        anchoring_obj = RWObj(s, anchoring_obj);
        direction_obj = RWObj(s, direction_obj);
        cursor_pos_obj = RWObj(s, cursor_pos_obj);
        text_start_obj = RWObj(s, text_start_obj);
        scaling_obj = RWObj(s, scaling_obj);
        anchor_offset_obj = RWObj(s, anchor_offset_obj);
        box_attr = RWObj(s, box_attr);
        return 0;
    }

    /** Sends the message to the attributes, points included. */
    int txTraverse(GlgMessage msg) {
        text_data_obj.obSendMessage(msg);
        color_obj.obSendMessage(msg);
        font_type_obj.obSendMessage(msg);
        font_size_obj.obSendMessage(msg);
        min_font_size_obj.obSendMessage(msg);
        anchoring_obj.obSendMessage(msg);
        direction_obj.obSendMessage(msg);
        cursor_pos_obj.obSendMessage(msg);
        text_start_obj.obSendMessage(msg);
        scaling_obj.obSendMessage(msg);
        anchor_offset_obj.obSendMessage(msg);
        if (box_attr != null)
            box_attr.obSendMessage(msg);
        return txTraverseCP(msg);
    }

    int txTraverseCP(GlgMessage msg) {
        point1_obj.obSendMessage(msg);
        point2_obj.obSendMessage(msg);
        point3_obj.obSendMessage(msg);
        return 0;
    }

    int txHISetup(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgText.txHISetup");
    }

    int txDISetup(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgText.txDISetup");
    }

    int txChange(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgText.txChange");
    }

    int txIsSelected(GlgMessage msg) {
        throw new UnsupportedOperationException("GlgText.txIsSelected");
    }

    /**
     * Extra space reserved around the string by the box: the box offset, plus the edge width when
     * with_edge is set and the edge is drawn.
     */
    void txGetBoxOffset(Point p, boolean with_edge) {
        GlgBoxAttr box = (GlgBoxAttr) box_attr;
        GlgPoint off = ((GlgGDataPoint) box.offset_obj).xf_value;
        int edge = 0;
        if (with_edge && ((int) ((GlgDDataPoint) box.fill_type_obj).xf_value & 1) != 0)
            edge = (int) ((GlgDDataPoint) box.line_width_obj).xf_value;
        p.x = (int) Math.abs(off.x) + edge;
        p.y = (int) Math.abs(off.y) + edge;
    }

    /**
     * Scrolls edit text back to its start. With change set the change is propagated.
     */
    void txInitScroll(boolean change) {
        GlgGDataValue start = (GlgGDataValue) ((GlgDataPoint) text_start_obj).data_obj;
        start.value.x = start.value.y = 0.;
        if (change)
            GlgMessage.msChange(start);
    }

    /**
     * Factor by which an object's sizes scale with the zoom of its viewport, by scaling type; never
     * below min_factor.
     */
    static double obGetScalingFactor(GlgObject obj, int scaling_type, double min_factor,
                                     boolean inverse) {
        throw new UnsupportedOperationException("GlgText.obGetScalingFactor");
    }

    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            case 51: case 349: return text_data_obj;
            case 40: return point1_obj;
            case 41: return point2_obj;
            case 42: return point3_obj;
            case 246: return color_obj;
            case 52: return font_type_obj;
            case 53: case 121: return font_size_obj;
            case 181: return min_font_size_obj;
            case 55: case 348: return anchoring_obj;
            case 54: return direction_obj;
            case 57: return cursor_pos_obj;
            case 58: return text_start_obj;
            case 438: return scaling_obj;
            case 442: return anchor_offset_obj;
            case 196: return box_attr;
            case 195: return renderingAttr;
            case 35: return GlgUtil.NewDoubleValue(type);
            case 56: return GlgUtil.NewDoubleValue(cursor_type);
            case 443: return GlgUtil.NewDoubleValue(line_anchor);
            case 253: return GlgUtil.NewDoubleValue(anti_aliasing);
            case 184: case 185: case 186: case 187: case 188: case 189:
            case 191: case 192: case 193: case 194:
                return renderingAttr == null ? null : ((GlgInterface) renderingAttr).GetSpecAttribute(attr);
            case 197: case 46: case 45: case 248: case 198: case 48: case 49:
            case 282: case 281: case 280: case 43: case 441:
                return box_attr == null ? null : ((GlgInterface) box_attr).GetSpecAttribute(attr);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object value) {
        switch (attr) {
            case 51: case 349: return (text_data_obj = SetObjAttr(text_data_obj, value)) != null;
            case 40: return (point1_obj = SetObjAttr(point1_obj, value)) != null;
            case 41: return (point2_obj = SetObjAttr(point2_obj, value)) != null;
            case 42: return (point3_obj = SetObjAttr(point3_obj, value)) != null;
            case 246: return (color_obj = SetObjAttr(color_obj, value)) != null;
            case 52: return (font_type_obj = SetObjAttr(font_type_obj, value)) != null;
            case 53: case 121: return (font_size_obj = SetObjAttr(font_size_obj, value)) != null;
            case 181: return (min_font_size_obj = SetObjAttr(min_font_size_obj, value)) != null;
            case 55: case 348: return (anchoring_obj = SetObjAttr(anchoring_obj, value)) != null;
            case 54: return (direction_obj = SetObjAttr(direction_obj, value)) != null;
            case 57: return (cursor_pos_obj = SetObjAttr(cursor_pos_obj, value)) != null;
            case 58: return (text_start_obj = SetObjAttr(text_start_obj, value)) != null;
            case 438: return (scaling_obj = SetObjAttr(scaling_obj, value)) != null;
            case 442: return (anchor_offset_obj = SetObjAttr(anchor_offset_obj, value)) != null;
            case 196:
                box_attr = (GlgObject) value;
                return true;
            case 195:
                renderingAttr = (GlgObject) value;
                return true;
            case 35: type = (byte) ((GlgDouble) value).dvalue; return true;
            case 56: cursor_type = (byte) ((GlgDouble) value).dvalue; return true;
            case 443: line_anchor = (byte) ((GlgDouble) value).dvalue; return true;
            case 253: anti_aliasing = (byte) ((GlgDouble) value).dvalue; return true;
            case 184: case 185: case 186: case 187: case 188: case 189:
            case 191: case 192: case 193: case 194:
                return renderingAttr != null && ((GlgInterface) renderingAttr).SetSpecAttribute(attr, value);
            case 197: case 46: case 45: case 248: case 198: case 48: case 49:
            case 282: case 281: case 280: case 43: case 441:
                return box_attr != null && ((GlgInterface) box_attr).SetSpecAttribute(attr, value);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
            case 5: return txHISetup(msg);
            case 6: return txDISetup(msg);
            case 7:
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return txTraverse(msg);
            case 16: return obAddToDrawList(msg);
            case 17: return obDeleteFromDrawList(msg);
            case 19: return txChange(msg);
            case 22: case 23: return txIsSelected(msg);
            case 24: case 25: case 26: return txTraverseCP(msg);
            case 36: return txReadWrite(msg);
            case 38: case 39: return GlgXText.txDraw(this, msg);
        }
        return 0;
    }

    /* Helpers shared by the object classes of this group. */

    /** A new double data point (data type 0) holding value. */
    static GlgObject NewD(double value) {
        GlgObject dp = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) dp).data_obj).value = value;
        return dp;
    }

    /** Sends msg to an optional attribute. */
    static void Send(GlgObject attr, GlgMessage msg) {
        if (attr != null)
            attr.obSendMessage(msg);
    }

    /** Clones an attribute object; null stays null. */
    static GlgObject CloneAttr(GlgObject attr, GlgMessage msg) {
        return attr == null ? null : attr.obClone(msg);
    }

    /**
     * Sets value into an attribute: into the held data point (type 3) if there is one, else the
     * value replaces the attribute. Returns the attribute to keep.
     */
    static GlgObject SetObjAttr(GlgObject attr, Object value) {
        if (attr != null && attr.a000 == 3) {
            GlgAttribute.SetAttr(attr, value);
            return attr;
        }
        return (GlgObject) value;
    }

    /** Writes obj in stream mode 36 and returns it, else reads and returns the next object. */
    static GlgObject RWObj(GlgStream s, GlgObject obj) {
        if (s.mode == 36) {
            s.WriteObject(obj);
            return obj;
        }
        return s.ReadObject();
    }

    static byte RWByte(GlgStream s, byte b) {
        if (s.mode == 36) {
            s.WriteByte(b);
            return b;
        }
        return s.ReadByte();
    }

    static String RWString(GlgStream s, String str) {
        if (s.mode == 36) {
            s.WriteString(str, s.charset);
            return str;
        }
        return s.ReadString(s.charset);
    }
}
