package com.syrilor;

/**
 * Handler of the clock widget, linked as GlgClock. It keeps no
 * state of its own.
 */
class GlgClockHandler implements GlgHandler
{
    public GlgHandler Clone()
    {
	return this;
    }

    public void EntryPoint( GlgCallEvent event )
    {
	throw new UnsupportedOperationException( "GlgClockHandler.EntryPoint" );
    }
}
