/*
 * Holds one AWT clip shape, which init clears for reuse.
 */
package com.syrilor;

import java.awt.Shape;

/** Clip saved by GlgXDraw.scSetClipToRect and put back by scResetClipToRect; kept in cache 13. */
class GlgClipInfo {
	Shape clip;

	void init() {
		clip = null;
	}
}
