/*
 * Callback contract for the input messages a viewport hands to application code.
 */
package com.syrilor;

/**
 * Receives input messages (widget activity, window events) from a viewport.
 */
public interface GlgInputListener
{
    void InputCallback( GlgObject viewport, GlgObject message_obj );
}
