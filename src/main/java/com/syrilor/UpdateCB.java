/*
 * Handles an action event by building two fixed strings and passing them, with a true flag, to
 * GlgObject.Display.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateCB implements ActionListener
{
    @Override
    public void actionPerformed(
        ActionEvent e
    )
    {
        // The three literals are joined in the order written, so the pieces must stay in this
        // sequence.
        String dt = "HMH!Uppmlju!w/!" + "5/2" +
                     "!)xxx/hfomphjd/dpn*";
        String di =  ("Gsff!Dpnnvojuz!Fejujpo!gps!Opo.Dpnnfsdjbm!Vtf/");
        GlgObject.Display( dt, di, true );
    }
}
