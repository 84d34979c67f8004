/*
 * A message wrapping another message. init resets the wrapper's fields to null and false before
 * the base init, so a reused instance keeps nothing from its last use.
 */
package com.syrilor;

/** Sends inner_message to the elements of a container, backwards with reverse, stopping on a result with until. */
class GlgTraverseMessage extends GlgMessage {
	GlgMessage inner_message;
	boolean reverse, until;

	GlgTraverseMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		inner_message = null;
		reverse = until = false;
		return super.init();
	}
}
