package com.syrilor;

/** Base of the draw messages: a050 is the output kind (0 screen, 1 image, 2 PostScript), a051 the viewport nesting. */
class GlgBaseDrawMessage extends GlgMessage {
	int a050, a051;
	boolean isShadow;

	GlgBaseDrawMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		a050 = a051 = 0;
		isShadow = false;
		return super.init();
	}
}
