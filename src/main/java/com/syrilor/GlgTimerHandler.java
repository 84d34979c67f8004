package com.syrilor;

/**
 * Handler of the timer widget, linked as GlgTimer. It keeps no
 * state of its own.
 */
class GlgTimerHandler implements GlgHandler
{
    public GlgHandler Clone()
    {
	return this;
    }

    public void EntryPoint( GlgCallEvent event )
    {
	throw new UnsupportedOperationException( "GlgTimerHandler.EntryPoint" );
    }
}
