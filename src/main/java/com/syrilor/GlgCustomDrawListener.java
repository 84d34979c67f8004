/*
 * A single-method callback that receives the viewport and its draw data record.
 */
package com.syrilor;

/**
 * Draws custom graphics on top of a viewport after its objects are drawn.
 */
public interface GlgCustomDrawListener
{
    void CustomDrawCallback( GlgObject viewport, GlgCustomDrawData data );
}
