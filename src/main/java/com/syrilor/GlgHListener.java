/*
 * A single callback that receives the drawing's viewport.
 */
package com.syrilor;

/**
 * Called after a drawing is loaded and before its hierarchy is set up.
 */
public interface GlgHListener
{
    void HCallback( GlgObject viewport );
}
