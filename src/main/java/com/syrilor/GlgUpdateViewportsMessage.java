/*
 * A message carrying a viewport update request along with its painting context: the Graphics and
 * clip rectangle to paint with, and two object references. init zeroes every field before the base
 * init, so a reused message starts empty.
 */
package com.syrilor;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Viewport update request: update_op is the operation, update_subop and forward_mode its options. */
class GlgUpdateViewportsMessage extends GlgMessage {
	int update_op, update_subop, forward_mode;
	GlgObject child_window_vps, lv_array_parent;
	Graphics paint_graphics;
	Rectangle paint_clip;

	GlgUpdateViewportsMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		update_op = update_subop = forward_mode = 0;
		child_window_vps = lv_array_parent = null;
		paint_graphics = null;
		paint_clip = null;
		return super.init();
	}
}
