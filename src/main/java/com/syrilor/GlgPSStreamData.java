/*
 * Holds a PostScript writer with its cached drawing state, and CopyFrom overwrites every field
 * from another entry.
 */
package com.syrilor;

import java.io.PrintWriter;

/** One PostScript stack entry: the writer and the graphic state last written to it. */
class GlgPSStreamData {
	PrintWriter file;
	GlgObject viewport;
	GlgPoint color = new GlgPoint();
	String font_name;
	int font_size, line_width, line_cap, line_join, dash_length, dash_offset, translate_x, translate_y;
	float[] dash_list = new float[ 32 ];

	/** Copies the whole state of src, by value. */
	void CopyFrom( GlgPSStreamData src ) {
		file = src.file;
		viewport = src.viewport;
		// Calls CopyFrom on the existing point instead of reassigning, so this entry keeps its own
		// color instance.
		color.CopyFrom( src.color );
		font_name = src.font_name;
		font_size = src.font_size;
		line_width = src.line_width;
		line_cap = src.line_cap;
		line_join = src.line_join;
		dash_length = src.dash_length;
		dash_offset = src.dash_offset;
		translate_x = src.translate_x;
		translate_y = src.translate_y;
		// Copies all slots whatever dash_length holds, so src's array must be at least as long as
		// this one.
		System.arraycopy( src.dash_list, 0, dash_list, 0, dash_list.length );
	}
}
