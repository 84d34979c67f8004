package com.syrilor;

/** Reset message; a047 marks a reset sent from the parent. */
class GlgResetMessage extends GlgSetupMessage {
	boolean a047, a111;

	GlgResetMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		a047 = a111 = false;
		return super.init();
	}
}
