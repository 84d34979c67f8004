/*
 * A message subclass that adds nothing to GlgMessage but its own class.
 */
package com.syrilor;

/** Change of a child (type 20). */
class GlgChildChangeMessage extends GlgMessage {

	GlgChildChangeMessage(int type) {
		super(type);
	}
}
