package com.syrilor;

/** Base of the selection messages: the selection box. */
class GlgBaseSelectionMessage extends GlgMessage {
	GlgCube a073;

	GlgBaseSelectionMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		a073 = null;
		return super.init();
	}
}
