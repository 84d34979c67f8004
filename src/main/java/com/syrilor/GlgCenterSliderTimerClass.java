/*
 * Takes the viewport left in GlgSliderHandler.CenterSliderTimerVP, clears that field and
 * re-centers the slider; with no viewport pending, a tick does nothing.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Re-centers the stateless slider that the shared center timer was started for. */
class GlgCenterSliderTimerClass implements ActionListener
{
    public void actionPerformed( ActionEvent evt )
    {
	GlgObject vp = GlgSliderHandler.CenterSliderTimerVP;

	if( vp == null )
	    return;
	GlgSliderHandler.CenterSliderTimerVP = null;
	GlgSliderHandler.CenterSlider( vp, true, 0 );
    }
}
