/*
 * The message passed through the Clone calls; it adds a clone kind and a vector of xforms to the
 * base message.
 */
package com.syrilor;

/** Clone message: the clone type and the vector of xforms whose paths are fixed after cloning. */
class GlgCloneMessage extends GlgMessage {
	int clone_kind;
	GlgObject path_fix_xforms;

	GlgCloneMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		// Both fields are reset before the base init, so a reused message starts with kind 0 and
		// no xforms.
		clone_kind = 0;
		path_fix_xforms = null;
		return super.init();
	}
}
