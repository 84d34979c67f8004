/*
 * Holds a named link to another object: the linked object, the name it appears under, a resource
 * path and a link type byte. Instances come from the field constructor or obCreateHardLink, from
 * cloning, or from reading a stream. rrReadWrite handles both stream directions for the three
 * plain fields. Attribute access maps four codes to the fields, and the only message handled is
 * type 36.
 */
package com.syrilor;

/**
 * Resource reference: makes an object visible as a resource named from_name. A hard link (link
 * type 1) holds the object itself; a soft link (0) finds it by res_path. The object is not owned:
 * it is shared on cloning and neither saved nor traversed through the link.
 */
class GlgResourceReference extends GlgObject implements GlgInterface {
    GlgObject object;
    String from_name, res_path;
    byte link_type;

    GlgResourceReference(String from_name, String res_path, int link_type) {
        object_kind = 17;
        object_level = 0;
        obCreate();
        this.from_name = from_name;
        this.res_path = res_path;
        this.link_type = (byte) link_type;
    }

    /* Clone */
    GlgResourceReference(GlgObject src, GlgMessage msg) {
        object_kind = 17;
        object_level = 0;
        GlgResourceReference s = (GlgResourceReference) src;
        object = s.object;
        from_name = s.from_name;
        res_path = s.res_path;
        link_type = s.link_type;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgResourceReference(this, msg);
    }

    /* ReadObject */
    GlgResourceReference(GlgMessage msg) {
        object_kind = 17;
        object_level = 0;
        // Only from_name, res_path and link_type are read, so object stays null after reading.
        rrReadWrite(msg);
    }

    int rrReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        from_name = GlgText.RWString(s, from_name);
        res_path = GlgText.RWString(s, res_path);
        // The name, the path and then the link type are written and read in this order, which
        // fixes the stream layout.
        link_type = GlgText.RWByte(s, link_type);
        return 0;
    }

    /**
     * A hard link showing object as the resource from_name; name, if not null, names the link.
     */
    static GlgObject obCreateHardLink(GlgObject object, String from_name, String name) {
        GlgResourceReference ref = new GlgResourceReference(from_name, null, 1);
        ref.object = object;
        if (name != null)
            ref.name = name;
        return ref;
    }

    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            case 176: return from_name;
            case 177: return res_path;
            // The link type byte comes back as a new double value, so a hard link gives 1.
            case 178: return GlgUtil.NewDoubleValue(link_type);
            case 179: return object;
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object value) {
        switch (attr) {
            case 176: from_name = (String) value; return true;
            case 177: res_path = (String) value; return true;
            // The double is truncated to a byte, so 1.9 stores 1.
            case 178: link_type = (byte) ((GlgDouble) value).dvalue; return true;
            case 179: object = (GlgObject) value; return true;
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        // Other message types are ignored and answer 0.
        return msg.type == 36 ? rrReadWrite(msg) : 0;
    }
}
