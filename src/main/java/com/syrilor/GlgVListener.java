/*
 * A single-method callback taking the viewport whose drawing was set up.
 */
package com.syrilor;

/**
 * Called after the hierarchy of a drawing is set up and before it is first drawn.
 */
public interface GlgVListener
{
    void VCallback( GlgObject viewport );
}
