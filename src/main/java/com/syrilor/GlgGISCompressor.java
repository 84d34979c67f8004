/*
 * Each StartTimer call replaces the pending URL and restarts the timer. When the timer fires, the
 * pending URL is taken, cleared, and passed to the GIS object while the global lock is held.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Defers a burst of map requests: only the last URL is loaded, once the requests pause for the
 * compression interval.
 */
class GlgGISCompressor implements ActionListener {
    GlgGIS gis;
    String url;
    Object timer;

    GlgGISCompressor( GlgGIS gis ) {
	this.gis = gis;
    }

    void StartTimer( String url ) {
	this.url = url;
	// Seconds are rounded to milliseconds: 0.25 gives 250, and 0.0004 gives 0.
	int interval =
	    (int)( 1000. * ((GlgDDataValue)GlgGlobal.gis_compression_interval).value + 0.5 );
	if( timer == null )
	    timer = GlgSwing.CreateTimer( interval, false, this );
	GlgSwing.StartTimer( timer, interval, true );
    }

    void StopTimer() {
	GlgSwing.StopTimer( timer );
	url = null;
    }

    public void actionPerformed( ActionEvent e ) {
	if( url == null )
	    return;

	// The URL is cleared before loading, so a repeated firing finds nothing to load.
	String request = url;
	url = null;
	GlgObject.Lock( 0, false );
	try {
	    gis.giSetImageURL( request, null );
	}
	finally {
	    GlgObject.Unlock();
	}
    }
}
