/*
 * Selection message carrying the root viewport and the collected result; init clears both before
 * the base class resets the rest.
 */
package com.syrilor;

/** Selection test: selected_obj is the viewport the box is in, selected_result what was found. */
class GlgIsSelectedMessage extends GlgBaseSelectionMessage {
	GlgObject selected_obj, selected_result;

	GlgIsSelectedMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		selected_obj = selected_result = null;
		return super.init();
	}
}
