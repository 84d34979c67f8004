package com.syrilor;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Viewport update request: a084 is the operation, a085 and a086 its options. */
class GlgUpdateViewportsMessage extends GlgMessage {
	int a084, a085, a086;
	GlgObject a087, lv_array_parent;
	Graphics a126;
	Rectangle a127;

	GlgUpdateViewportsMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		a084 = a085 = a086 = 0;
		a087 = lv_array_parent = null;
		a126 = null;
		a127 = null;
		return super.init();
	}
}
