/*
 * Holds the attributes of an object action as GlgObject data points and fills them in one of three
 * ways. The default constructor builds enabled defaults, the clone constructor copies each
 * attribute with CloneAttr, and the reading constructor fills them from a stream through
 * acReadWrite. GetSpecAttribute and SetSpecAttribute give access to the attributes by numeric id.
 * SendMessage routes the stream message to acReadWrite and the traversal messages to acTraverse,
 * which forwards each message to every attribute.
 */
package com.syrilor;

/**
 * Object action: on its trigger (1 mouse click, 3 input event, ...) an action of its type (1
 * tooltip, 2 command, 3 event with data, 4..7 state changes of state_obj) is taken. Every
 * attribute is a data point except the optional action data and command objects.
 */
class GlgAction extends GlgObject implements GlgInterface {
    /**
     * The default constructor creates all eleven of these data points, which is why acTraverse
     * sends to them without null checks.
     */
    GlgObject action_type, trigger, armed, double_click, enabled_obj, mouse_button;
    GlgObject tooltip_string, state_obj, input_action, input_subaction, label_obj;
    /**
     * These two are left null by the default constructor, so acTraverse tests them first, and
     * SetSpecAttribute stores them without SetObjAttr.
     */
    GlgObject action_data, command;

    /**
     * Defaults: an enabled tooltip action on a click of button 1.
     */
    GlgAction() {
        object_kind = 45;
        object_level = 0;
        // Only the default constructor calls obCreate; the clone and read constructors set only
        // kind and level before filling the fields.
        obCreate();
        action_type = GlgText.NewD(1.);
        trigger = GlgText.NewD(1.);
        armed = GlgText.NewD(0.);
        double_click = GlgText.NewD(0.);
        enabled_obj = GlgText.NewD(1.);
        mouse_button = GlgText.NewD(1.);
        state_obj = GlgText.NewD(0.);
        tooltip_string = new GlgSDataPoint(0, null);
        input_action = new GlgSDataPoint(0, null);
        input_subaction = new GlgSDataPoint(0, null);
        label_obj = new GlgSDataPoint(0, null);
    }

    /* Clone */
    GlgAction(GlgObject src, GlgMessage msg) {
        object_kind = 45;
        object_level = 0;
        GlgAction s = (GlgAction) src;
        action_type = GlgText.CloneAttr(s.action_type, msg);
        trigger = GlgText.CloneAttr(s.trigger, msg);
        armed = GlgText.CloneAttr(s.armed, msg);
        double_click = GlgText.CloneAttr(s.double_click, msg);
        enabled_obj = GlgText.CloneAttr(s.enabled_obj, msg);
        mouse_button = GlgText.CloneAttr(s.mouse_button, msg);
        tooltip_string = GlgText.CloneAttr(s.tooltip_string, msg);
        state_obj = GlgText.CloneAttr(s.state_obj, msg);
        input_action = GlgText.CloneAttr(s.input_action, msg);
        input_subaction = GlgText.CloneAttr(s.input_subaction, msg);
        label_obj = GlgText.CloneAttr(s.label_obj, msg);
        action_data = GlgText.CloneAttr(s.action_data, msg);
        command = GlgText.CloneAttr(s.command, msg);
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgAction(this, msg);
    }

    /* ReadObject */
    GlgAction(GlgMessage msg) {
        object_kind = 45;
        object_level = 0;
        acReadWrite(msg);
    }

    int acReadWrite(GlgMessage msg) {
        // The cast means only a GlgSLMessage may reach this method. The order of the RWObj calls
        // is the order of the attributes in the stream, so reordering them misreads saved actions.
        GlgStream s = ((GlgSLMessage) msg).stream;
        action_type = GlgText.RWObj(s, action_type);
        trigger = GlgText.RWObj(s, trigger);
        armed = GlgText.RWObj(s, armed);
        double_click = GlgText.RWObj(s, double_click);
        enabled_obj = GlgText.RWObj(s, enabled_obj);
        mouse_button = GlgText.RWObj(s, mouse_button);
        tooltip_string = GlgText.RWObj(s, tooltip_string);
        state_obj = GlgText.RWObj(s, state_obj);
        input_action = GlgText.RWObj(s, input_action);
        input_subaction = GlgText.RWObj(s, input_subaction);
        label_obj = GlgText.RWObj(s, label_obj);
        action_data = GlgText.RWObj(s, action_data);
        command = GlgText.RWObj(s, command);
        return 0;
    }

    int acTraverse(GlgMessage msg) {
        action_type.obSendMessage(msg);
        trigger.obSendMessage(msg);
        armed.obSendMessage(msg);
        double_click.obSendMessage(msg);
        enabled_obj.obSendMessage(msg);
        mouse_button.obSendMessage(msg);
        tooltip_string.obSendMessage(msg);
        state_obj.obSendMessage(msg);
        input_action.obSendMessage(msg);
        input_subaction.obSendMessage(msg);
        label_obj.obSendMessage(msg);
        if (action_data != null)
            action_data.obSendMessage(msg);
        if (command != null)
            command.obSendMessage(msg);
        return 0;
    }

    /* 420/421 and 423..425 are hidden aliases of the action type and trigger. */

    public Object GetSpecAttribute(int attr) {
        // Several ids reach one field. Any id not listed goes to the error handler and gives null.
        switch (attr) {
            case 419: case 420: case 421: return action_type;
            case 422: case 423: case 424: case 425: return trigger;
            case 426: return armed;
            case 459: return double_click;
            case 413: return enabled_obj;
            case 427: return mouse_button;
            case 428: return tooltip_string;
            case 430: return state_obj;
            case 433: return input_action;
            case 434: return input_subaction;
            case 429: return label_obj;
            case 431: return action_data;
            case 432: return command;
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object v) {
        switch (attr) {
            // Each case stores whatever SetObjAttr returns and succeeds only when that is
            // non-null. action_data and command take v as it is, null included, and always
            // succeed.
            case 419: case 420: case 421: return (action_type = GlgText.SetObjAttr(action_type, v)) != null;
            case 422: case 423: case 424: case 425: return (trigger = GlgText.SetObjAttr(trigger, v)) != null;
            case 426: return (armed = GlgText.SetObjAttr(armed, v)) != null;
            case 459: return (double_click = GlgText.SetObjAttr(double_click, v)) != null;
            case 413: return (enabled_obj = GlgText.SetObjAttr(enabled_obj, v)) != null;
            case 427: return (mouse_button = GlgText.SetObjAttr(mouse_button, v)) != null;
            case 428: return (tooltip_string = GlgText.SetObjAttr(tooltip_string, v)) != null;
            case 430: return (state_obj = GlgText.SetObjAttr(state_obj, v)) != null;
            case 433: return (input_action = GlgText.SetObjAttr(input_action, v)) != null;
            case 434: return (input_subaction = GlgText.SetObjAttr(input_subaction, v)) != null;
            case 429: return (label_obj = GlgText.SetObjAttr(label_obj, v)) != null;
            case 431: action_data = (GlgObject) v; return true;
            case 432: command = (GlgObject) v; return true;
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        // Type 36 reads or writes the stream, the listed types are forwarded to every attribute,
        // and any other type is ignored and returns 0.
        switch (msg.type) {
            case 36:
                return acReadWrite(msg);
            case 5: case 6: case 7:
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return acTraverse(msg);
        }
        return 0;
    }
}
