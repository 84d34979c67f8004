/*
 * An AWT Label that only passes its text to Label.
 */
package com.syrilor;

import java.awt.Label;

/** The tooltip label used when Swing is off. */
class GlgAWTTooltipLabel extends Label
{
    GlgAWTTooltipLabel( String text )
    {
	super( text );
    }
}
