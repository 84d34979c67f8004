package com.syrilor;

import java.awt.Font;
import java.awt.Paint;

/**
 * Gradient fills of objects (rendering attribute gradients), drawn through a clip of the object's
 * shape.
 */
class GlgXGradient {

    static void InitClip( GlgObject screen, GlgObject obj, boolean base_clip ) {
	throw new UnsupportedOperationException( "GlgXGradient.InitClip" );
    }

    static void SetClipToObject( GlgObject screen, GlgObject obj ) {
	throw new UnsupportedOperationException( "GlgXGradient.SetClipToObject" );
    }

    static void ResetClip( GlgObject screen, boolean base_clip, boolean restore ) {
	throw new UnsupportedOperationException( "GlgXGradient.ResetClip" );
    }

    static void DrawClip( GlgObject screen, GlgObject obj, Object shape, Object points,
			  int num_points, int x, int y, char[] chars, int start, int length,
			  Font font, int mode ) {
	throw new UnsupportedOperationException( "GlgXGradient.DrawClip" );
    }

    /** Fills the clip with the object's gradient, or with fill false returns the gradient paint. */
    static Paint GradientFill( GlgObject screen, GlgObject obj, Object shape, boolean fill,
			       int x, int y, int width, int height, int mode ) {
	throw new UnsupportedOperationException( "GlgXGradient.GradientFill" );
    }
}
