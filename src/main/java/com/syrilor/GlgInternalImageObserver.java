/*
 * AWT image observer that passes pixmap loading progress to its GlgImage, either directly on the
 * calling thread or, in asynchronous mode, deferred to the event thread inside Lock and Unlock.
 * The mode is fixed at construction from the image's async_mode, or from the AsyncImageLoading
 * global when that is -1. The deferred task checks enabled again when it runs.
 */
package com.syrilor;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Passes the loading progress of an image's pixmap to the image. An asynchronous observer reports
 * on the event thread and lets the image notify the viewports that show it.
 */
class GlgInternalImageObserver implements ImageObserver {
    GlgImage image;
    boolean enabled = true;
    boolean async;

    GlgInternalImageObserver( GlgImage image ) {
	this.image = image;
	async = image.async_mode == -1 ?
	    ((GlgDDataValue)GlgGlobal.AsyncImageLoading).value != 0.0 :
	    image.async_mode != 0;
    }

    public boolean imageUpdate( Image img, int flags, int x, int y, int width, int height ) {
	if( !enabled )
	    return false;

	if( !async )
	    image.imageUpdateSync( flags, width, height, width, height, false );
	else
	    EventQueue.invokeLater( () -> {
		if( enabled ) {
		    GlgObject.Lock( 0, false );
		    try {
			image.imageUpdateSync( flags, width, height, width, height, true );
		    }
		    finally {
			GlgObject.Unlock();
		    }
		}
	    } );

	// Returning false once all bits, an error or an abort are reported tells AWT to stop sending
	// updates.
	return ( flags & ( ALLBITS | ERROR | ABORT ) ) == 0;
    }
}
