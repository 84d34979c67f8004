/*
 * Models a chart level line whose attributes are child objects: low and high values, range lock,
 * range, level end, an enabled value and a line-attribute object, plus byte settings for level
 * type, draw order and axis linking. SendMessage dispatches each message type to one handler, and
 * most handlers forward the message to every child through llTraverse. Read/write messages stream
 * the fields in one fixed order, with defaults for older files. HI setup finds the parent chart
 * area that llChange later needs, and llReset clears it. DI setup derives inversed_range and the
 * line type from the children's transformed values.
 */
package com.syrilor;

public class GlgLevelLine extends GlgViewported implements GlgInterface {
    GlgObject y_low;
    GlgObject y_high;
    GlgObject range_lock;
    GlgObject range_obj;
    GlgObject level_end;
    GlgObject enabled_obj; /* GlgDDataPoint: double */
    GlgObject linked_axis;
    GlgObject line_obj;
    /**
     * Parent found by llHISetup and cleared by llReset; llChange casts it to GlgChartArea, so it
     * is only usable between an HI setup and the next reset.
     */
    GlgObject chart_area;
    byte level_type;
    byte draw_order;
    /**
     * Copied from the level of the most recent HI setup message.
     */
    byte setup_flag;
    /**
     * Link bytes: set to 15 by cloning, 0 when reading files older than version 100, otherwise
     * streamed; exposed as doubles through attributes 415 and 416.
     */
    byte linked;
    byte linked_all;
    /**
     * True when the transformed high value is below the transformed low value; recomputed on every
     * DI setup.
     */
    boolean inversed_range;

    /**
     * Defaults: low 0, high 100, enabled 1.0 and level_type 1, so the first DI setup sees a
     * non-inversed range and selects line type 0.
     */
    public GlgLevelLine() {
        object_kind = 42;
        object_level = 2;
        obCreate();
        y_low = new GlgDDataPoint(0, null);
        y_high = new GlgDDataPoint(0, null);
        ((GlgDDataValue) (((GlgDataPoint) y_high).data_obj)).value = 100.0;
        range_lock = new GlgDDataPoint(0, null);
        range_obj = new GlgDDataPoint(0, null);
        level_end = new GlgDDataPoint(0, null);
        enabled_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) (((GlgDataPoint) enabled_obj).data_obj)).value = 1.0;
        line_obj = new GlgLineAttr(0);
        ((GlgLineAttr) line_obj).anti_aliasing = 15;
        ((GlgLineAttr) line_obj).flags = 5;
        level_type = 1;
        draw_order = 0;
    }

    /* Clone */
    GlgLevelLine(GlgObject src, GlgMessage msg) {
        object_kind = 42;
        object_level = 2;
        y_low = ((GlgLevelLine) src).y_low == null ? null : ((GlgLevelLine) src).y_low.obClone(msg);
        y_high = ((GlgLevelLine) src).y_high == null ? null : ((GlgLevelLine) src).y_high.obClone(msg);
        range_lock = ((GlgLevelLine) src).range_lock == null ? null : ((GlgLevelLine) src).range_lock.obClone(msg);
        range_obj = ((GlgLevelLine) src).range_obj == null ? null : ((GlgLevelLine) src).range_obj.obClone(msg);
        level_end = ((GlgLevelLine) src).level_end == null ? null : ((GlgLevelLine) src).level_end.obClone(msg);
        enabled_obj = ((GlgLevelLine) src).enabled_obj == null ? null : ((GlgLevelLine) src).enabled_obj.obClone(msg);
        line_obj = ((GlgLevelLine) src).line_obj == null ? null : ((GlgLevelLine) src).line_obj.obClone(msg);
        ((GlgLineAttr) line_obj).flags = 5;
        level_type = ((GlgLevelLine) src).level_type;
        draw_order = ((GlgLevelLine) src).draw_order;

        linked_axis = null;
        linked = 15;
        linked_all = 15;
    }

    public GlgObject Clone(GlgMessage msg) {
        return new GlgLevelLine(this, msg);
    }

    /* ReadObject */
    GlgLevelLine(GlgMessage msg) {
        object_kind = 42;
        object_level = 2;
        llReadWrite(msg);
        ((GlgLineAttr) line_obj).flags = 5;
    }

    /**
     * Serves both directions: when stream.mode is 36 each field is written, otherwise it is read
     * into the field, so reading and writing always walk the same field order. The two version
     * gates apply only when msg.type is 37; for any other type every field is streamed. Example:
     * reading a version 120 file with type 37 streams the enabled and link fields, but creates a
     * fresh level_end and sets level_type 1 and draw_order 0.
     */
    int llReadWrite(GlgMessage msg) {
        GlgStream stream = ((GlgSLMessage) msg).stream;

        /* Stream type 36 writes, otherwise the data is read */
        if (stream.mode == 36)
            stream.WriteObject(y_low);
        else
            y_low = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(y_high);
        else
            y_high = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(range_lock);
        else
            range_lock = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(range_obj);
        else
            range_obj = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(line_obj);
        else
            line_obj = stream.ReadObject();

        /* Data older than version 100 has no enabled and link attributes */
        if (msg.type == 37 && ((GlgSLMessage) msg).file_version < 100) {
            enabled_obj = new GlgDDataPoint(0, null);
            ((GlgDDataValue) (((GlgDataPoint) enabled_obj).data_obj)).value = 1.0;
            linked_axis = null;
            linked = 0;
            linked_all = 0;
        } else {
            if (stream.mode == 36)
                stream.WriteObject(enabled_obj);
            else
                enabled_obj = stream.ReadObject();
            if (stream.mode == 36)
                stream.WriteObject(linked_axis);
            else
                linked_axis = stream.ReadObject();
            if (stream.mode == 36)
                stream.WriteByte(linked);
            else
                linked = stream.ReadByte();
            if (stream.mode == 36)
                stream.WriteByte(linked_all);
            else
                linked_all = stream.ReadByte();
        }

        // Files below version 131 lack level_end, level_type and draw_order, so these get the same
        // defaults as a new line.
        if (msg.type == 37 && ((GlgSLMessage) msg).file_version < 131
        ) {
            level_end = new GlgDDataPoint(0, null);
            level_type = 1;
            draw_order = 0;
        } else {
            if (stream.mode == 36)
                stream.WriteObject(level_end);
            else
                level_end = stream.ReadObject();
            if (stream.mode == 36)
                stream.WriteByte(level_type);
            else
                level_type = stream.ReadByte();
            if (stream.mode == 36)
                stream.WriteByte(draw_order);
            else
                draw_order = stream.ReadByte();
        }

        return (0);
    }

    /**
     * Forwards the reset to the children first, then drops chart_area, so the next HI setup has to
     * look it up again.
     */
    int llReset(GlgMessage msg) {
        llTraverse(msg);
        chart_area = null;
        return (0);
    }

    /**
     * Sets up in this order: record the level, force the line flags, locate the parent chart area,
     * link with the axis, then pass the message to the children.
     */
    int llHISetup(GlgMessage msg) {
        setup_flag = ((GlgHISetupMessage) msg).level;
        ((GlgLineAttr) line_obj).flags = 5;

        chart_area = GlgHIUtil.obGetParent(this);
        // A missing parent is reported through ErrorHandler, but the setup continues with
        // chart_area still null.
        if (chart_area == null)
            GlgGlobal.ErrorHandler("LevelLine with no ChartArea parent.", 1, null);

        GlgPlot.obLinkWithAxis(this);

        llTraverse(msg);
        return (0);
    }

    /**
     * Children are set up before the comparison so that their xf_value fields hold current values.
     * Example: low 80 and high 20 give inversed_range true.
     */
    int llDISetup(GlgMessage msg) {
        llTraverse(msg);
        inversed_range = (((GlgDDataPoint) y_high).xf_value < ((GlgDDataPoint) y_low).xf_value);

        /* Line type follows the level type */
        if (level_type == 1)
            ((GlgLineAttr) line_obj).type = 0;
        else
            ((GlgLineAttr) line_obj).type = 1;

        return (0);
    }

    /**
     * Sends the message to all seven child objects, so each of them must be non-null. The linked
     * axis receives only types 29, 30, 31, 32 and 41; types 33 to 35 reach this method but stop at
     * the children.
     */
    int llTraverse(GlgMessage msg) {
        y_low.obSendMessage(msg);
        y_high.obSendMessage(msg);
        range_lock.obSendMessage(msg);
        range_obj.obSendMessage(msg);
        level_end.obSendMessage(msg);
        enabled_obj.obSendMessage(msg);
        line_obj.obSendMessage(msg);

        switch (msg.type) {
            case 29:
            case 30:
            case 31:
            case 32:
            case 41:
                if (linked_axis != null)
                    linked_axis.obSendMessage(msg);
                break;
        }
        return (0);
    }

    /**
     * Returns 1 and leaves the drawing unmarked when the changed object is the linked axis; any
     * other change, including a null changed object, sets drawing_change on the chart area and
     * returns 0.
     */
    int llChange(GlgMessage msg) {
        GlgObject ptr = ((GlgBaseChangeMessage) msg).changed_obj;

        /* A change of the linked axis does not mark the drawing as changed */
        if (ptr != null && ptr == linked_axis)
            return (1);

        ((GlgChartArea) chart_area).drawing_change = true;
        return (0);
    }

    /**
     * Reports a match for both selection message types without checking the message.
     */
    int llIsSelected(GlgMessage msg) {
        return (1);
    }

    /**
     * Child objects are returned as they are, and byte settings are returned as newly created
     * double values. A fixed group of codes is answered by line_obj. An unknown code is reported
     * and yields null.
     */
    public Object GetSpecAttribute(int attr_type) {
        switch (attr_type) {
            case 481:
                return level_end;
            case 338:
                return line_obj;
            case 322:
                return GlgUtil.NewDoubleValue(draw_order);
            case 414:
                return linked_axis;
            case 415:
                return GlgUtil.NewDoubleValue(linked);
            case 416:
                return GlgUtil.NewDoubleValue(linked_all);
            case 482:
                return GlgUtil.NewDoubleValue(level_type);
            case 413:
                return enabled_obj;
            case 375:
                return y_low;
            case 376:
                return y_high;
            case 377:
                return range_obj;
            case 332:
                return range_lock;

            case 43:
            case 45:
            case 46:
            case 48:
            case 49:
            case 253:
            case 382:
                return ((GlgInterface) line_obj).GetSpecAttribute(attr_type);

            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        }
        return null;
    }

    /**
     * For object attributes, a current child with object_kind 3 receives the value through
     * GlgAttribute.SetAttr; otherwise the field is replaced and the result tells whether the new
     * value is non-null. Byte settings narrow the GlgDouble through int, so 2.7 becomes 2 and
     * 300.0 becomes 44. Unknown codes are reported and return false.
     */
    public boolean SetSpecAttribute(int attr_type, Object value) {
        switch (attr_type) {
            case 481:
                return ((level_end != null && level_end.object_kind == 3) ? (GlgAttribute.SetAttr(level_end, value)) : ((level_end = (GlgObject) value) != null));
            case 338:
                return ((line_obj != null && line_obj.object_kind == 3) ? (GlgAttribute.SetAttr(line_obj, value)) : ((line_obj = (GlgObject) value) != null));
            case 322:
                draw_order = (byte) ((GlgDouble) value).dvalue;
                return true;
            case 414:
                return ((linked_axis != null && linked_axis.object_kind == 3) ? (GlgAttribute.SetAttr(linked_axis, value)) : ((linked_axis = (GlgObject) value) != null));
            case 415:
                linked = (byte) ((GlgDouble) value).dvalue;
                return true;
            case 416:
                linked_all = (byte) ((GlgDouble) value).dvalue;
                return true;
            case 482:
                level_type = (byte) ((GlgDouble) value).dvalue;
                return true;
            case 413:
                return ((enabled_obj != null && enabled_obj.object_kind == 3) ? (GlgAttribute.SetAttr(enabled_obj, value)) : ((enabled_obj = (GlgObject) value) != null));
            case 375:
                return ((y_low != null && y_low.object_kind == 3) ? (GlgAttribute.SetAttr(y_low, value)) : ((y_low = (GlgObject) value) != null));
            case 376:
                return ((y_high != null && y_high.object_kind == 3) ? (GlgAttribute.SetAttr(y_high, value)) : ((y_high = (GlgObject) value) != null));
            case 377:
                return ((range_obj != null && range_obj.object_kind == 3) ? (GlgAttribute.SetAttr(range_obj, value)) : ((range_obj = (GlgObject) value) != null));
            case 332:
                return ((range_lock != null && range_lock.object_kind == 3) ? (GlgAttribute.SetAttr(range_lock, value)) : ((range_lock = (GlgObject) value) != null));

            case 43:
            case 45:
            case 46:
            case 48:
            case 49:
            case 253:
            case 382:
                return ((GlgInterface) line_obj).SetSpecAttribute(attr_type, value);

            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        }
        return false;
    }

    /**
     * Message types that are not listed are ignored and return 0 without reaching the children.
     */
    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
            case 5:
                return llHISetup(msg);
            case 6:
                return llDISetup(msg);
            case 36:
                return llReadWrite(msg);
            case 7:
                return llReset(msg);
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 41:
                return llTraverse(msg);
            case 19:
                return llChange(msg);
            case 22:
            case 23:
                return llIsSelected(msg);
        }
        return 0;
    }
}
