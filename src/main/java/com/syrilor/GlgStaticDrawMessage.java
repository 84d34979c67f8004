/*
 * Extends the base draw message with a drawing target, pass flags and an area rectangle; init sets
 * all of them to null, false or zero, then runs the base reset.
 */
package com.syrilor;

import java.awt.Graphics;

/** Draws into a given Graphics (draw_graphics) or a PostScript stream (psContext); area_x to area_height is the area. */
class GlgStaticDrawMessage extends GlgBaseDrawMessage {
	GlgObject psContext;
	Graphics draw_graphics;
	boolean restore_pass, children_pass, children_update, static_draw;
	int area_x, area_y, area_width, area_height;

	GlgStaticDrawMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		psContext = null;
		draw_graphics = null;
		restore_pass = children_pass = children_update = static_draw = false;
		area_x = area_y = area_width = area_height = 0;
		return super.init();
	}
}
