/*
 * Builds, sets up, lays out and saves text objects. A text owns its attribute objects: the first
 * constructor creates defaults, cloning copies each one, and txReadWrite writes or reads them in a
 * fixed order. SendMessage routes setup, traversal, selection, change, saving and drawing to the
 * tx methods. txDISetup fills used_font, fit_string, char_array and the screen bounds from the
 * transformed attribute values, which is why it first sends the setup on to every attribute. The
 * static helpers at the end also serve the stream code of GlgResourceReference.
 */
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
    /**
     * Every attribute but box_attr is created by the first constructor, so box_attr is the only
     * one traversal tests for null.
     */
    GlgObject text_data_obj, point1_obj, point2_obj, point3_obj, color_obj;
    GlgObject font_type_obj, font_size_obj, min_font_size_obj, anchoring_obj, direction_obj;
    GlgObject cursor_pos_obj, text_start_obj, scaling_obj, anchor_offset_obj, box_attr;
    byte type, cursor_type, line_anchor, anti_aliasing;

    /* Set up when drawn */
    GlgObject used_font;
    /**
     * Set only for types 5, 6 and 7; null means char_array holds the whole string.
     */
    String fit_string;
    /**
     * The characters that txExtent measures; it is rebuilt at each setup and, for edit text,
     * before each draw.
     */
    char[] char_array;

    /**
     * A fixed (type 1) or other text showing string, black, font type 0 and size 3, anchored at its
     * first point.
     */
    GlgText(String string, int type) {
        object_kind = 15;
        object_level = 3;
        obCreate();
        this.type = (byte) type;
        text_data_obj = new GlgSDataPoint(0, new GlgSDataValue(string));
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        point3_obj = new GlgGDataPoint(1, null);
        color_obj = new GlgGDataPoint(2, null);
        font_type_obj = new GlgDDataPoint(0, null);
        // For type 2 the font size is read as the first index tried in the font table's sizes.
        font_size_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) font_size_obj).data_obj).value = 3.;
        min_font_size_obj = new GlgDDataPoint(0, null);
        anchoring_obj = new GlgDDataPoint(0, null);
        direction_obj = new GlgDDataPoint(0, null);
        cursor_pos_obj = new GlgGDataPoint(0, null);
        text_start_obj = new GlgGDataPoint(0, null);
        scaling_obj = new GlgDDataPoint(0, null);
        anchor_offset_obj = new GlgGDataPoint(0, null);
        anti_aliasing = 15;
    }

    /* Clone */
    GlgText(GlgObject src, GlgMessage msg) {
        object_kind = 15;
        object_level = 3;
        GlgText s = (GlgText) src;
        // Each attribute goes through CloneAttr, so a source without a box clones to a text
        // without one.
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
        object_kind = 15;
        object_level = 3;
        txReadWrite(msg);
    }

    /** The field order is the stream layout. */
    int txReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        // The four bytes come before any attribute object, and box_attr is the last object in the
        // stream.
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
        // box_attr is the one optional attribute; a text read or cloned without one skips it here.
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
        // This setup is only passed on to every attribute and point.
        return txTraverse(msg);
    }

    /**
     * Sets up the attributes, picks the font from the screen's font table (with scaling, the size
     * nearest to the font's size scaled with the zoom) and lays the string out: fit_string (types
     * 5 truncated, 6 wrapped, 7 wrapped and clipped to the box), the font size that fits the box
     * (type 2, not below the minimum font size), char_array, and the bounds the drawing reads:
     * the text's extent (plus the box offset and shadow) anchored at point 1 (type 1) or inside
     * the box of points 1 and 2 (types 2, 5, 6, 7), the whole box for edit text (type 3), the box
     * of the three grid points for type 4. Anchoring's low nibble places x (1 left edge, 2 right
     * edge, else centre), the next nibble y (1 top, 2 bottom).
     */
    int txDISetup(GlgMessage msg) {
        // The attributes are set up first, so every xf_value read below is current.
        txTraverse(msg);
        GlgObject vp = parent_viewport, screen = ((GlgViewport) vp).screen;
        // Cleared so that types without a fitted string lay out the whole string.
        fit_string = null;
        boolean set_up = di_setup;
        di_setup = true;   /* being set up: the font comes from the screen's table */
        used_font = GlgXText.txGetFontObj(vp, this);
        di_setup = set_up;
        // Without a font nothing is laid out and the stored bounds keep their old values.
        if (used_font == null)
            return 0;

        String str = ((GlgSDataValue) ((GlgDataPoint) text_data_obj).data_obj).xf_value;
        // A null string lays out as an empty one, giving a char_array of length 0.
        if (str == null)
            str = "";
        int direction = (int) ((GlgDDataPoint) direction_obj).xf_value;
        int anchoring = (int) ((GlgDDataPoint) anchoring_obj).xf_value;
        GlgPoint p1 = ((GlgGDataPoint) point1_obj).xf_value, p2 = ((GlgGDataPoint) point2_obj).xf_value;

        // extra_x and extra_y are the margins on each side, box offset plus shadow: a box offset
        // of 4 by 2 with no drawn edge and a shadow offset of (3, -4) gives 8 by 6.
        int extra_x = 0, extra_y = 0;
        if (box_attr != null) {
            Point p = (Point) GlgUtil.GetCacheObject(0);
            txGetBoxOffset(p, true);
            extra_x = p.x;
            extra_y = p.y;
            GlgUtil.FreeCacheObject(p, 0);
        }
        if (renderingAttr != null) {
            GlgPoint off = ((GlgGDataPoint) ((GlgRenderingAttr) renderingAttr).shadow_offset_obj).xf_value;
            int shadow = (int) Math.max(Math.abs(off.x), Math.abs(off.y));
            extra_x += shadow;
            extra_y += shadow;
        }
        // The points are normalized, so the box is the same whichever corner point 1 is.
        double x1 = Math.min(p1.x, p2.x), x2 = Math.max(p1.x, p2.x);
        double y1 = Math.min(p1.y, p2.y), y2 = Math.max(p1.y, p2.y);
        // The usable box shrinks by the margin on both sides: points at x 0 and 100 with extra_x 8
        // leave box_w 84.
        int box_w = (int) (x2 - x1) - 2 * extra_x, box_h = (int) (y2 - y1) - 2 * extra_y;

        // font is the loaded form of used_font; the two are changed together whenever the size
        // changes below.
        GlgObject font = txLoadFont(used_font, screen);
        GlgFontTable ft = (GlgFontTable) ((GlgScreen) screen).fonttable;
        // The font type indexes the table's font array, clamped to the table: type 9 with 4 font
        // types uses 3, and -2 uses 0.
        GlgDynArray sizes = (GlgDynArray) ((GlgDynArray) ft.font_array).array[Math.max(0,
            Math.min((int) ((GlgDDataPoint) font_type_obj).xf_value, ft.num_font_types - 1))];
        int scaling = (int) ((GlgDDataPoint) scaling_obj).xf_value;
        if (scaling != 0) {
            /* The size nearest to the font's size scaled with the zoom. */
            double target = ((GlgFont) font).pixel_size * obGetScalingFactor(this, scaling, 0.05, false);
            // target is the font's pixel size times the zoom factor, so 12 pixels at zoom 2 gives
            // 24. Only a size strictly nearer the target replaces the current font, so ties keep
            // the earlier choice: starting from 12 pixels, sizes of 20 and then 28 pixels leave
            // 20.
            for (int size = 0; size < ft.num_font_sizes; size++) {
                GlgObject scaled = txLoadFont((GlgObject) sizes.array[size], screen);
                if (Math.abs(((GlgFont) scaled).pixel_size - target) <
                    Math.abs(((GlgFont) font).pixel_size - target)) {
                    used_font = (GlgObject) sizes.array[size];
                    font = scaled;
                }
            }
        }

        // char_array starts as the whole string; a fitted string from types 5 to 7 replaces it
        // below.
        char_array = str.toCharArray();
        switch (type) {
            case 2: {
                /* The largest size down from the set one whose text fits the box. */
                int min = (int) ((GlgDDataPoint) min_font_size_obj).xf_value;
                // A set size beyond the table starts at the largest. With sizes 0 to 6, size 5 and
                // minimum 2, the loop tries 5, 4, 3 and 2 and keeps 2 even when it does not fit; a
                // start already at or below the minimum is kept after one try.
                for (int size = Math.min((int) ((GlgDDataPoint) font_size_obj).xf_value,
                                         ft.num_font_sizes - 1); size >= 0; size--) {
                    used_font = (GlgObject) sizes.array[size];
                    font = txLoadFont(used_font, screen);
                    Point d = txExtent(font, direction);
                    boolean fits = d.x <= box_w && d.y <= box_h;
                    GlgUtil.FreeCacheObject(d, 0);
                    if (fits || size <= min)
                        break;
                }
                break;
            }
            case 5:
                fit_string = GlgXText.GetTruncatedString(str, 0, font, screen, box_w, box_h, direction);
                break;
            case 6:
            case 7:
                // Type 7 passes true to GetWrappedString, the only difference from type 6.
                fit_string = GlgXText.GetWrappedString(str, font, screen, box_w, box_h, direction, type == 7);
                break;
        }
        if (fit_string != null)
            char_array = fit_string.toCharArray();

        // bounds is screen_bbox itself, so the fields set below change the object's stored bounds.
        GlgCube bounds = screen_bbox;
        bounds.p1.z = bounds.p2.z = 0.;
        switch (type) {
            case 3:
                // Edit text takes the whole box of points 1 and 2, without margins, and needs no
                // extent.
                bounds.p1.x = x1;
                bounds.p1.y = y1;
                bounds.p2.x = x2;
                bounds.p2.y = y2;
                return 0;
            case 4: {
                GlgPoint p3 = ((GlgGDataPoint) point3_obj).xf_value;
                int w = ((GlgFont) font).width, h = ((GlgFont) font).height;
                // Half a character is added around the grid: points from x 0 to 100 with character
                // width 10 and no margins give -5 to 105.
                bounds.p1.x = Math.min(x1, p3.x) - w / 2 - extra_x;
                bounds.p2.x = Math.max(x2, p3.x) + w / 2 + extra_x;
                bounds.p1.y = Math.min(y1, p3.y) - h / 2 - extra_y;
                bounds.p2.y = Math.max(y2, p3.y) + h / 2 + extra_y;
                return 0;
            }
        }

        Point d = txExtent(font, direction);
        // The laid out size grows by the margin on each side: an 80 by 14 extent with margins 8 by
        // 6 makes w 96 and h 26.
        int w = d.x + 2 * extra_x, h = d.y + 2 * extra_y;
        GlgUtil.FreeCacheObject(d, 0);
        if (type == 1) {
            GlgPoint off = ((GlgGDataPoint) anchor_offset_obj).xf_value;
            // A fixed text collapses the box onto point 1 moved by the anchor offset, whose y is
            // subtracted from point 1's y.
            x1 = x2 = p1.x + off.x;
            y1 = y2 = p1.y - off.y;
        }
        // Anchoring 0x21, for example, puts the left edge at x1 and the bottom edge at y2.
        bounds.p1.x = txAnchor(anchoring & 0xF, x1, x2, w);
        bounds.p1.y = txAnchor((anchoring & 0xF0) >> 4, y1, y2, h);
        bounds.p2.x = bounds.p1.x + w;
        bounds.p2.y = bounds.p1.y + h;
        return 0;
    }

    /** Start of a w long span placed in low..high: 1 at low, 2 ending at high, else centred. */
    static double txAnchor(int anchor, double low, double high, int w) {
        // Centring truncates to an integer: low 10, high 51 and w 20 give 20. When low equals
        // high, as for a fixed text, 2 ends the span at that point and the default centres it
        // there.
        return anchor == 1 ? low : anchor == 2 ? high - w : (int) ((low + high - w) / 2.);
    }

    static GlgObject txLoadFont(GlgObject font, GlgObject screen) {
        // A font that has a real_font returns it; otherwise GlgXText.foLoad loads one for the
        // screen.
        return ((GlgFont) font).real_font != null ? ((GlgFont) font).real_font :
            GlgXText.foLoad(font, screen);
    }

    /**
     * Width and height in pixels of the laid out string (fit_string, else the text's string, in
     * char_array) in font and direction, as a cache point (type 0) the caller frees: direction 0
     * horizontal lines, 1 characters stacked in columns, 2 and 3 lines turned by 90 degrees.
     */
    Point txExtent(GlgObject font, int direction) {
        GlgFont f = (GlgFont) font;
        // The y of GetTextDimension is taken as the line count, and QueryTextExtent gives the
        // text's length along its lines.
        Point d = GlgXText.GetTextDimension(new String(char_array));
        int lines = d.y, extent = GlgXText.QueryTextExtent(this, font);
        switch (direction) {
            case 1:
                // Stacked characters: the height is the x of GetTextDimension times the font
                // height, and each line is a column 2 widths wide for a monospaced font, else 1.5
                // widths truncated, so 3 lines of a width 8 font give 48 or 36.
                d.y = d.x * f.height;
                d.x = lines * (f.is_monospaced ? 2 * f.width : (int) (1.5 * f.width));
                break;
            case 2:
            case 3:
                // Turned text swaps the axes: lines stack along x and the text extent runs along
                // y.
                d.x = lines * f.height;
                d.y = extent;
                break;
            default:
                d.x = extent;
                d.y = lines * f.height;
                break;
        }
        return d;
    }

    /** Any change of an attribute redraws the text. */
    int txChange(GlgMessage msg) {
        // Only the flag is set; nothing is laid out here.
        needs_update = true;
        return 0;
    }

    /** The bounds test made before this one is the whole test. */
    int txIsSelected(GlgMessage msg) {
        return 1;
    }

    /**
     * Extra space reserved around the string by the box: the box offset, plus the edge width when
     * with_edge is set and the edge is drawn.
     */
    void txGetBoxOffset(Point p, boolean with_edge) {
        GlgBoxAttr box = (GlgBoxAttr) box_attr;
        GlgPoint off = ((GlgGDataPoint) box.offset_obj).xf_value;
        int edge = 0;
        // Bit 0 of the fill type adds the edge: offset (4, -2), fill type 3 and line width 2 give
        // (6, 4).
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
        // The stored value is reset, not the transformed one.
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
        // The nearest viewport is preferred, and the parent viewport is used when there is none.
        GlgObject vp = ((GlgViewported) obj).nearest_viewport != null ? ((GlgViewported) obj).nearest_viewport :
            ((GlgViewported) obj).parent_viewport;
        double[][] m = ((GlgMatrix) GlgUtil.GetZoomMatrix(vp)).array;
        /* 1 x zoom, 2 y zoom, 3 the smaller, other the larger. */
        double sx = Math.hypot(m[0][0], m[1][0]), sy = Math.hypot(m[0][1], m[1][1]);
        // sx and sy are the lengths of the matrix's first two columns, so rotation does not change
        // them: a first column of (0, 2) still gives sx 2.
        double factor = scaling_type == 1 ? sx : scaling_type == 2 ? sy :
            scaling_type == 3 ? Math.min(sx, sy) : Math.max(sx, sy);
        // A zero factor is not inverted, and the result is then raised to min_factor: zoom 0.01
        // with minimum 0.05 gives 0.05, and an inverse zoom of 4 gives 0.25.
        if (inverse && factor != 0.)
            factor = 1. / factor;
        return Math.max(factor, min_factor);
    }

    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            // Several pairs of codes, such as 51 and 349, reach the same field; the byte fields
            // come back as new double values.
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
                // Rendering and box codes are passed on to those objects and give null when the
                // object is missing.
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
            // SetObjAttr keeps a data point and stores into it; otherwise the value replaces the
            // field, so a null value clears it and the setter returns false.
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
                // The box and rendering attributes are replaced outright, even by null, and always
                // report success.
                box_attr = (GlgObject) value;
                return true;
            case 195:
                renderingAttr = (GlgObject) value;
                return true;
            // The double is truncated to a byte, so 2.7 stores 2.
            case 35: type = (byte) ((GlgDouble) value).dvalue; return true;
            case 56: cursor_type = (byte) ((GlgDouble) value).dvalue; return true;
            case 443: line_anchor = (byte) ((GlgDouble) value).dvalue; return true;
            case 253: anti_aliasing = (byte) ((GlgDouble) value).dvalue; return true;
            case 184: case 185: case 186: case 187: case 188: case 189:
            case 191: case 192: case 193: case 194:
                // Without a rendering or box object these codes report false and create nothing.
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
            // Types 5 and 6 run the two setups; types 7, 29 to 35 and 41 are passed on to every
            // attribute and point.
            case 5: return txHISetup(msg);
            case 6: return txDISetup(msg);
            case 7:
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return txTraverse(msg);
            case 16: return obAddToDrawList(msg);
            case 17: return obDeleteFromDrawList(msg);
            case 19: return txChange(msg);
            case 22: case 23: return txIsSelected(msg);
            // These types reach only the control points.
            case 24: case 25: case 26: return txTraverseCP(msg);
            // Type 36 both writes and reads, as the stream's mode decides.
            case 36: return txReadWrite(msg);
            case 38: case 39: {
                /* Edit text is measured for scrolling and the cursor in char_array from index 0:
                   lay the string out again before each drawing. */
                String str = ((GlgSDataValue) ((GlgDataPoint) text_data_obj).data_obj).xf_value;
                // This picks up a string changed since the last setup; setup leaves fit_string
                // null for type 3, so nothing fitted is lost.
                if (type == 3 && str != null)
                    char_array = str.toCharArray();
                return GlgXText.txDraw(this, msg);
            }
        }
        // Other message types are ignored and answer 0.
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
        if (attr != null && attr.object_kind == 3) {
            GlgAttribute.SetAttr(attr, value);
            return attr;
        }
        return (GlgObject) value;
    }

    /** Writes obj in stream mode 36 and returns it, else reads and returns the next object. */
    static GlgObject RWObj(GlgStream s, GlgObject obj) {
        // Mode 36 writes; any other mode reads and ignores obj, so the caller's field becomes
        // whatever is read.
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
        // Strings use the stream's charset in both directions.
        if (s.mode == 36) {
            s.WriteString(str, s.charset);
            return str;
        }
        return s.ReadString(s.charset);
    }
}
