/*
 * imageUpdate keeps asking for updates until the image is complete, fails or is aborted. It then
 * hands the outcome to the event thread and returns false so that no further updates come.
 */
package com.syrilor;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Waits for the image of a GIS map request and reports its end to the GIS object on the event
 * thread: ready when loaded, dropped with reason 3 on an error.
 */
class GlgGISImageObserver implements ImageObserver {
    GlgGIS gis;
    boolean enabled = true;

    GlgGISImageObserver( GlgGIS gis ) {
	this.gis = gis;
    }

    public boolean imageUpdate( Image img, int flags, int x, int y, int width, int height ) {
	if( !enabled )
	    return false;

	// Partial progress is ignored and returns true to keep receiving updates.
	if( ( flags & ( ALLBITS | ERROR | ABORT ) ) == 0 )
	    return true;

	EventQueue.invokeLater( () -> {
	    // enabled is checked again because it may have been cleared after the task was queued; the
	    // GIS object is touched only under the global lock.
	    if( !enabled )
		return;

	    GlgObject.Lock( 0, false );
	    try {
		if( ( flags & ALLBITS ) != 0 )
		    gis.giProcessRequestReady();
		else
		    gis.giSetObserver( null, 3 );
	    }
	    finally {
		GlgObject.Unlock();
	    }
	} );
	return false;
    }
}
