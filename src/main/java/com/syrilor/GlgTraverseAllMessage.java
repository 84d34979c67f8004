/*
 * A message carrying a traversal callback, its data and a stop flag.
 */
package com.syrilor;

/**
 * Traverses all objects (types 29 and 41): obSendMessage calls func on every object it reaches,
 * with data; a false return sets stop and ends the traversal.
 */
class GlgTraverseAllMessage extends GlgMessage {
	GlgTraverseFunction func;
	Object data;
	boolean stop;

	GlgTraverseAllMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		func = null;
		data = null;
		stop = false;
		return super.init();
	}
}
