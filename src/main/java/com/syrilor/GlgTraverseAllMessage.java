package com.syrilor;

/** Traverses all objects (types 29 and 41). */
class GlgTraverseAllMessage extends GlgMessage {

	GlgTraverseAllMessage(int type) {
		super(type);
	}
}
