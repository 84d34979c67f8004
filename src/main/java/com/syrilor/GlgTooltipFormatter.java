/*
 * A single-method callback through which tooltip text can be computed per object and pointer
 * position.
 */
package com.syrilor;

/**
 * Supplies tooltip text. GetString gets the viewport, the object, its tooltip string data and
 * the pointer's screen position; null keeps the tooltip string.
 */
interface GlgTooltipFormatter
{
    String GetString( GlgObject vp, GlgObject obj, GlgObject tooltip_data, int root_x,
		      int root_y );
}
