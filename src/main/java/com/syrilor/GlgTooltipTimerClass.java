/*
 * Forwards every tooltip timer tick to GlgXTooltip.TooltipCallback; the event itself is ignored.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows or removes the pending tooltip when the tooltip timer expires. */
class GlgTooltipTimerClass implements ActionListener
{
    public void actionPerformed( ActionEvent evt )
    {
	GlgXTooltip.TooltipCallback();
    }
}
