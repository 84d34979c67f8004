/*
 * Ignores the action event's content and calls the static GlgXTooltip.ButtonRepeatCallback each
 * time the listener fires.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Activates the repeating button again on each tick of the button repeat timer. */
class GlgButtonRepeatThreadClass implements ActionListener
{
    public void actionPerformed( ActionEvent evt )
    {
	GlgXTooltip.ButtonRepeatCallback();
    }
}
