/*
 * Holds the box attributes of a text object as six data-point objects plus a byte flag. A new box
 * gets fixed defaults, a clone copies each attribute through GlgText.CloneAttr, and a read box
 * fills every field from the stream in baReadWrite. SendMessage sends message 36 to baReadWrite
 * and a fixed set of other message types to baTraverse, which passes them on to the six
 * attributes; all other types return 0. GetSpecAttribute and SetSpecAttribute map attribute codes
 * to fields, and several fields answer to two codes.
 */
package com.syrilor;

/**
 * Box drawn around a text object: offset from the text, fill and edge colors, edge width and type,
 * fill type (bit 1 edge, bit 2 fill) and the anchor-on-box flag.
 */
class GlgBoxAttr extends GlgObject implements GlgInterface {
    GlgObject offset_obj, fill_color_obj, edge_color_obj;
    GlgObject line_width_obj, line_type_obj, fill_type_obj;
    byte anchor_on_box;

    /**
     * Defaults: offset (2, 2), white fill, black edge of width 1, fill type 3 (edge and fill).
     */
    GlgBoxAttr() {
        // Every constructor sets the same kind and level; only this one calls obCreate, while the
        // clone and read paths fill every field themselves.
        object_kind = 33;
        object_level = 0;
        obCreate();
        offset_obj = new GlgGDataPoint(0, null);
        ((GlgGDataValue) ((GlgDataPoint) offset_obj).data_obj).value.x = 2.;
        ((GlgGDataValue) ((GlgDataPoint) offset_obj).data_obj).value.y = 2.;
        // White is 1 in each of x, y and z of the fill color point; the edge color and line type
        // keep whatever their new points start with.
        fill_color_obj = new GlgGDataPoint(2, null);
        ((GlgGDataValue) ((GlgDataPoint) fill_color_obj).data_obj).value.x = 1.;
        ((GlgGDataValue) ((GlgDataPoint) fill_color_obj).data_obj).value.y = 1.;
        ((GlgGDataValue) ((GlgDataPoint) fill_color_obj).data_obj).value.z = 1.;
        edge_color_obj = new GlgGDataPoint(2, null);
        line_width_obj = new GlgDDataPoint(3, null);
        ((GlgDDataValue) ((GlgDataPoint) line_width_obj).data_obj).value = 1.;
        line_type_obj = new GlgDDataPoint(4, null);
        // A fill type of 3 sets both bit 1 (edge) and bit 2 (fill), so a default box draws both.
        fill_type_obj = new GlgDDataPoint(8, null);
        ((GlgDDataValue) ((GlgDataPoint) fill_type_obj).data_obj).value = 3.;
    }

    /* Clone */
    GlgBoxAttr(GlgObject src, GlgMessage msg) {
        object_kind = 33;
        object_level = 0;
        GlgBoxAttr s = (GlgBoxAttr) src;
        // Each attribute is cloned with the same message; anchor_on_box is a byte and is copied as
        // is.
        offset_obj = GlgText.CloneAttr(s.offset_obj, msg);
        fill_color_obj = GlgText.CloneAttr(s.fill_color_obj, msg);
        edge_color_obj = GlgText.CloneAttr(s.edge_color_obj, msg);
        line_width_obj = GlgText.CloneAttr(s.line_width_obj, msg);
        line_type_obj = GlgText.CloneAttr(s.line_type_obj, msg);
        fill_type_obj = GlgText.CloneAttr(s.fill_type_obj, msg);
        anchor_on_box = s.anchor_on_box;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgBoxAttr(this, msg);
    }

    /* ReadObject */
    GlgBoxAttr(GlgMessage msg) {
        object_kind = 33;
        object_level = 0;
        baReadWrite(msg);
    }

    /** The field order is the stream layout. */
    int baReadWrite(GlgMessage msg) {
        // The read constructor and message 36 both come here; msg must be a GlgSLMessage, and each
        // field is replaced by what RWObj returns for it.
        GlgStream s = ((GlgSLMessage) msg).stream;
        offset_obj = GlgText.RWObj(s, offset_obj);
        fill_color_obj = GlgText.RWObj(s, fill_color_obj);
        edge_color_obj = GlgText.RWObj(s, edge_color_obj);
        line_width_obj = GlgText.RWObj(s, line_width_obj);
        line_type_obj = GlgText.RWObj(s, line_type_obj);
        fill_type_obj = GlgText.RWObj(s, fill_type_obj);
        anchor_on_box = GlgText.RWByte(s, anchor_on_box);
        return 0;
    }

    int baTraverse(GlgMessage msg) {
        // The attributes are called directly, so all six must be non-null; anchor_on_box is a byte
        // and gets no message.
        offset_obj.obSendMessage(msg);
        fill_color_obj.obSendMessage(msg);
        edge_color_obj.obSendMessage(msg);
        line_width_obj.obSendMessage(msg);
        line_type_obj.obSendMessage(msg);
        fill_type_obj.obSendMessage(msg);
        return 0;
    }

    public Object GetSpecAttribute(int attr) {
        // Unknown codes go to the error handler and yield null; code 441 hands back the byte
        // wrapped as a double value.
        switch (attr) {
            case 197: return offset_obj;
            case 46: case 248: return fill_color_obj;
            case 45: case 198: return edge_color_obj;
            case 48: case 282: return line_width_obj;
            case 49: case 281: return line_type_obj;
            case 43: case 280: return fill_type_obj;
            case 441: return GlgUtil.NewDoubleValue(anchor_on_box);
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object value) {
        switch (attr) {
            // Success means SetObjAttr returned a non-null object, which also becomes the field.
            case 197: return (offset_obj = GlgText.SetObjAttr(offset_obj, value)) != null;
            case 46: case 248: return (fill_color_obj = GlgText.SetObjAttr(fill_color_obj, value)) != null;
            case 45: case 198: return (edge_color_obj = GlgText.SetObjAttr(edge_color_obj, value)) != null;
            case 48: case 282: return (line_width_obj = GlgText.SetObjAttr(line_width_obj, value)) != null;
            case 49: case 281: return (line_type_obj = GlgText.SetObjAttr(line_type_obj, value)) != null;
            case 43: case 280: return (fill_type_obj = GlgText.SetObjAttr(fill_type_obj, value)) != null;
            case 441:
                // The value must be a GlgDouble; its double is cast to byte, so 1.0 and 1.7 both
                // store 1.
                anchor_on_box = (byte) ((GlgDouble) value).dvalue;
                return true;
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        // Message types not listed here are ignored and answer 0.
        switch (msg.type) {
            case 36:
                return baReadWrite(msg);
            case 5: case 6: case 7:
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return baTraverse(msg);
        }
        return 0;
    }
}
