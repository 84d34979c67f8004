/*
 * Forwards every action event it receives to GlgButtonHandler.DelayCallback, ignoring the event's
 * contents.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgDelayTimerCBClass implements ActionListener
{
  public void actionPerformed( ActionEvent evt )
  {
	  GlgButtonHandler.DelayCallback();
  }
}
