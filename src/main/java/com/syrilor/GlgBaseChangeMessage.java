/*
 * Holds the changed object and its changed data for change messages; init clears both, then runs
 * the base reset.
 */
package com.syrilor;

/** Base of the change messages: the changed object and the changed data inside it. */
class GlgBaseChangeMessage extends GlgMessage {
	GlgObject changed_obj, changedData;

	GlgBaseChangeMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		changed_obj = changedData = null;
		return super.init();
	}
}
