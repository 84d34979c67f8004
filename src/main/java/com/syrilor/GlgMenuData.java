/*
 * Holds what a menu handler keeps between events: the outgoing messages, the button viewports, the
 * objects that report the current selection and the scroll object, plus the two indexes that track
 * the first label shown and the last pick.
 */
package com.syrilor;

/**
 * The handler data of a menu viewport. It is a GlgObject only so that it can be kept in the
 * viewport's hdata; it is never cloned.
 */
class GlgMenuData extends GlgObject
{
    boolean valid;
    boolean is_radiobox;
    /** The message sent for the menu, and the one sent to its buttons. */
    GlgObject message_obj;
    GlgObject child_message_obj;
    /** The Button0, Button1, ... viewports. */
    GlgObject button_array;
    GlgObject selected_index;
    GlgObject selected_string;
    GlgObject selected_value;
    GlgObject scroll_object;
    /** Index of the first label shown, and of the button selected last (-1 for none). */
    int start_index;
    int previous_index;

    @Override
    public GlgObject Clone( GlgMessage msg )
    {
	return this;	// handler data is not copied: a copy shares it
    }
}
