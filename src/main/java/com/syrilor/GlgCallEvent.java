/*
 * A mutable record that a caller fills for one handler call; which fields matter depends on type,
 * and init clears every field so a reused instance carries nothing over.
 */
package com.syrilor;

import java.awt.AWTEvent;

/**
 * The event passed to a handler's EntryPoint. type: 1 setup, 2 hierarchy ready, 3 deactivate,
 * 4 release, 5 input event, 6 message from a child widget, 8 named message. Instances come from
 * GlgUtil's cache slot 11.
 */
class GlgCallEvent
{
    int type;
    /** The handler's viewport. */
    GlgObject object;
    /** Type 5: the AWT event and the viewport it happened in. */
    AWTEvent event;
    GlgObject event_viewport;
    /** Type 6: the message object. */
    GlgObject message;
    /** Types 1 to 4: the message that caused the call. */
    GlgMessage msg;
    /** Type 8: the message name and data; the handler sets used and rval. */
    String message_name;
    Object data1;
    Object data2;
    Object rval;
    boolean used;

    /**
     * Type 0 is none of the listed call types, and used goes back to false so an earlier handler's
     * answer is not read again.
     */
    void init()
    {
	type = 0;
	object = event_viewport = message = null;
	event = null;
	msg = null;
	message_name = null;
	data1 = data2 = rval = null;
	used = false;
    }
}
