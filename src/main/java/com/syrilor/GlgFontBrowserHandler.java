package com.syrilor;

/**
 * Handler of the font browser widget, linked as GlgFontBrowser. It keeps no
 * state of its own.
 */
class GlgFontBrowserHandler implements GlgHandler
{
    public GlgHandler Clone()
    {
	return this;
    }

    public void EntryPoint( GlgCallEvent event )
    {
	throw new UnsupportedOperationException( "GlgFontBrowserHandler.EntryPoint" );
    }
}
