/*
 * Adds no fields or behaviour; the constructor passes its type straight to GlgMessage.
 */
package com.syrilor;

/** Creates the parent hierarchy (type 27). */
class GlgCreateParentHIMessage extends GlgMessage {

	GlgCreateParentHIMessage(int type) {
		super(type);
	}
}
