/*
 * Selection-message base whose init drops the selection box before running the base message reset.
 */
package com.syrilor;

/** Base of the selection messages: the selection box. */
class GlgBaseSelectionMessage extends GlgMessage {
	GlgCube select_box;

	GlgBaseSelectionMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		select_box = null;
		return super.init();
	}
}
