/*
 * Gets the viewport once its drawing is loaded, set up and painted.
 */
package com.syrilor;

/**
 * Called once a drawing has been loaded, set up and painted.
 */
public interface GlgReadyListener
{
    void ReadyCallback( GlgObject viewport );
}
