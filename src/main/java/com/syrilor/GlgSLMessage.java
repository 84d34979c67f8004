/*
 * Carries the stream and the file version for saving or loading; init clears both.
 */
package com.syrilor;

/** Save (type 36) or load (type 37) message: the stream and the version of the file read. */
class GlgSLMessage extends GlgMessage {
	GlgStream stream;
	int file_version;

	GlgSLMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		stream = null;
		file_version = 0;
		return super.init();
	}
}
