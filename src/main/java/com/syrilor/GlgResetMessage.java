/*
 * Extends the setup message with two reset flags, which init clears before the setup fields.
 */
package com.syrilor;

/** Reset message; parent_reset marks a reset sent from the parent. */
class GlgResetMessage extends GlgSetupMessage {
	boolean parent_reset, keep_counter;

	GlgResetMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		parent_reset = keep_counter = false;
		return super.init();
	}
}
