/*
 * Adds the setup parent to the base message; init clears it before the base reset.
 */
package com.syrilor;

/** Base of the setup messages; setup_parent is the parent of the object set up. */
class GlgSetupMessage extends GlgMessage {
	GlgObject setup_parent;

	GlgSetupMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		setup_parent = null;
		return super.init();
	}
}
