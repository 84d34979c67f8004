package com.syrilor;

/**
 * Receives the progress of an asynchronous map request (GlgGIS.giRequestMap).
 */
public interface GlgGISRequestObserver {
    /** Reports the end of a request: 7 when its image is ready, other reasons when it is dropped. */
    void RequestUpdate( GlgObject gis, int reason );

    /** True if the observer wants to adjust each request through AdjustRequest. */
    boolean RequestAdjustment();

    /** Changes data in place; returns true to use the changed request. */
    boolean AdjustRequest( GlgGISRequestData data );
}
