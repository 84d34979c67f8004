/*
 * A single-method callback that gets the viewport both directly and inside trace_data.
 */
package com.syrilor;

/**
 * Receives every native event of a viewport before (trace) or after (trace2) it is handled.
 */
public interface GlgTraceListener
{
    void TraceCallback( GlgObject viewport, GlgTraceData trace_data );
}
