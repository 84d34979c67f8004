package com.syrilor;

/** Base of the setup messages; a039 is the parent of the object set up. */
class GlgSetupMessage extends GlgMessage {
	GlgObject a039;

	GlgSetupMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		a039 = null;
		return super.init();
	}
}
