/*
 * A holder of the three values passed to a GlgTraceListener. The constructor is package-private,
 * so only this package creates one, while its public fields stay readable.
 */
package com.syrilor;

import java.awt.AWTEvent;

/**
 * What a trace callback gets: the viewport, the native event and whether it is a trace2 call
 * (made after the event is handled).
 */
public class GlgTraceData
{
    public GlgObject viewport;
    public AWTEvent event;
    public boolean trace2;

    GlgTraceData( GlgObject viewport, AWTEvent event, boolean trace2 )
    {
	this.viewport = viewport;
	this.event = event;
	this.trace2 = trace2;
    }
}
