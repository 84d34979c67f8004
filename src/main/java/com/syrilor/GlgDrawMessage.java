/*
 * Draw message adding draw flags and a level to the base draw message; init sets every added field
 * to false or zero, then returns the base class init result, so no values from an earlier use are
 * left behind.
 */
package com.syrilor;

class GlgDrawMessage extends GlgBaseDrawMessage
{
	boolean		draw_all;
	byte		draw_level;
 	boolean		draw_sub;
 	boolean		draw_dirty;
	boolean		draw_excluded_scrollbars;
	boolean		a053, a054a, a055, gradient_clip;
	byte		a054;

	GlgDrawMessage( int t )
	{
		super(t);
	}
	
	GlgMessage init()
	{
		draw_all = false;
		draw_level = 0;
		draw_sub = false;
		draw_dirty = false;
		draw_excluded_scrollbars = false;
		a053 = a054a = a055 = gradient_clip = false;
		a054 = 0;
		
		return super.init();
	}
}
