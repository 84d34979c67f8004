package com.syrilor;

/**
 * Handler of the Xft font browser widget, linked as GlgXftFontBrowser. It keeps no
 * state of its own.
 */
class GlgXftFontBrowserHandler implements GlgHandler
{
    public GlgHandler Clone()
    {
	return this;
    }

    public void EntryPoint( GlgCallEvent event )
    {
	throw new UnsupportedOperationException( "GlgXftFontBrowserHandler.EntryPoint" );
    }
}
