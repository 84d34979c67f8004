/*
 * A timer listener that calls the slider handler's repeat callback only while both its repeat
 * timer ID and its timer viewport are set.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Pages the slider once more on each tick of the repeat timer, while a repeat is armed. */
class GlgSliderRepeatTimerClass implements ActionListener
{
    public void actionPerformed( ActionEvent evt )
    {
	if( GlgSliderHandler.SliderRepeatTimerID != 0 && GlgSliderHandler.SliderTimerVP != null )
	    GlgSliderHandler.SliderRepeatCallback();
    }
}
