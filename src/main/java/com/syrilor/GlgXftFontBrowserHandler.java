/*
 * Gives the font browser the full name of every font face installed in the local graphics
 * environment and reports its format, with no caching between calls.
 */
package com.syrilor;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/**
 * Handler of the Xft font browser widget, linked as GlgXftFontBrowser: the font browser, listing
 * the font faces (family and style) instead of the families, with Format XftFontBrowser. It keeps
 * no state of its own.
 */
class GlgXftFontBrowserHandler extends GlgFontBrowserHandler
{
    String GetFormat() { return "XftFontBrowser"; }

    String[] GetFontNames()
    {
	// getAllFonts yields one Font per face, so a family with plain and bold faces gives two names.
	Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
	String[] names = new String[ fonts.length ];
	for( int i = 0; i < fonts.length; ++i )
	    names[ i ] = fonts[ i ].getFontName();
	return names;
    }
}
