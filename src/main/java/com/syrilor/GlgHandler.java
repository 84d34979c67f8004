/*
 * Declares the per-viewport input handler contract: a viewport gets its instance through Clone,
 * then passes each of its events to EntryPoint.
 */
package com.syrilor;

/**
 * An input handler that a viewport links by name through its GlgFunction. EntryPoint gets
 * every event of the viewport (see GlgCallEvent).
 */
interface GlgHandler
{
    /** Returns the instance for one more viewport: the handler itself when it keeps no state. */
    GlgHandler Clone();

    void EntryPoint( GlgCallEvent event );
}
