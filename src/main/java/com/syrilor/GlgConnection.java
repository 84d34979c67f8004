/*
 * A scene object holding only a display name string, which is read from a stream, copied on clone
 * and reached through attribute code 158.
 */
package com.syrilor;

/**
 * Display connection of a screen: holds the display name.
 */
class GlgConnection extends GlgObject implements GlgInterface {
    String display_name;

    GlgConnection(String display_name) {
        object_kind = 12;
        object_level = 0;
        obCreate();
        this.display_name = display_name;
    }

    /* Clone */
    GlgConnection(GlgObject src, GlgMessage msg) {
        object_kind = 12;
        object_level = 0;
        // Strings are immutable, so the clone shares the same name.
        display_name = ((GlgConnection) src).display_name;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgConnection(this, msg);
    }

    /* ReadObject */
    GlgConnection(GlgMessage msg) {
        object_kind = 12;
        object_level = 0;
        // Reads the name with null as the current value; message type 36 later reads or writes it
        // in place.
        display_name = GlgText.RWString(((GlgSLMessage) msg).stream, null);
    }

    public Object GetSpecAttribute(int attr) {
        // 158 is the only valid code; any other goes to the error handler and returns null.
        if (attr == 158)
            return display_name;
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object value) {
        if (attr == 158) {
            // value must be a String or null, or the cast fails.
            display_name = (String) value;
            return true;
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        // Every other message type is ignored and returns 0.
        if (msg.type == 36)
            display_name = GlgText.RWString(((GlgSLMessage) msg).stream, display_name);
        return 0;
    }
}
