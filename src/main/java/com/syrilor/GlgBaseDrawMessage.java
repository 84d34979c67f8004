/*
 * Draw-message base whose init zeroes the output kind and viewport nesting and clears the shadow
 * flag before the base reset.
 */
package com.syrilor;

/** Base of the draw messages: output_type is the output kind (0 screen, 1 image, 2 PostScript), vp_nesting the viewport nesting. */
class GlgBaseDrawMessage extends GlgMessage {
	int output_type, vp_nesting;
	boolean isShadow;

	GlgBaseDrawMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		output_type = vp_nesting = 0;
		isShadow = false;
		return super.init();
	}
}
