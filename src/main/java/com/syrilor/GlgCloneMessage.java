package com.syrilor;

/** Clone message: the clone type and the vector of xforms whose paths are fixed after cloning. */
class GlgCloneMessage extends GlgMessage {
	int a135;
	GlgObject a129;

	GlgCloneMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		a135 = 0;
		a129 = null;
		return super.init();
	}
}
