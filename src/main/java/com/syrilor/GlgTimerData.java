/*
 * Drives a timer xform from a repeating Swing timer. Each callback takes the global lock, steps
 * the counter held in the xform's path data, wraps it at the period taken from obj2, sends a
 * change message for it and redraws the nearest enclosing viewport.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The timer of a timer xform (type 33). Each tick advances the xform's counter modulo its period
 * and updates the viewport that shows it.
 */
class GlgTimerData implements ActionListener {
    GlgXform xform;
    Object timer;

    GlgTimerData( GlgXform xform, int interval ) {
	this.xform = xform;
	timer = GlgSwing.CreateTimer( interval, true, this );
    }

    public void actionPerformed( ActionEvent e ) {
	GlgObject.Lock( 0, false );
	try {
	    if( timer == null || !xform.hi_setup )
		return;

	    GlgObject counter = ((GlgDataPoint)xform.path_array).data_obj;
	    // A period of 5 gives 0,1,2,3,4, and then 4+1 reaches 5 and the counter goes back to 0. A
	    // period of 0 or 1 keeps it at 0; a negative period counts as positive.
	    int period = Math.abs( (int)((GlgDDataPoint)xform.obj2).xf_value );
	    double value = ((GlgDDataValue)counter).value + 1.;
	    ((GlgDDataValue)counter).value = value >= period ? 0. : value;
	    GlgMessage.msChange( counter );

	    // Walks up the parents to the first viewport or light viewport (kind 13 or 46) and redraws
	    // only that one.
	    for( GlgObject obj = xform; obj != null; obj = GlgHIUtil.obGetParent( obj ) )
		if( obj.object_kind == 13 || obj.object_kind == 46 ) {
		    GlgViewport.vpUpdateDraw( obj );
		    break;
		}
	}
	finally {
	    GlgObject.Unlock();
	}
    }
}
