package com.syrilor;

import java.awt.Graphics;

/** Draws into a given Graphics (a057) or a PostScript stream (psContext); a114 to a117 is the area. */
class GlgStaticDrawMessage extends GlgBaseDrawMessage {
	GlgObject psContext;
	Graphics a057;
	boolean a058, a059, a113, static_draw;
	int a114, a115, a116, a117;

	GlgStaticDrawMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		psContext = null;
		a057 = null;
		a058 = a059 = a113 = static_draw = false;
		a114 = a115 = a116 = a117 = 0;
		return super.init();
	}
}
