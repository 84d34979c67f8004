/*
 * Plain data carrier for page geometry, whose constructor copies its eight arguments into the
 * same-named fields.
 */
package com.syrilor;

/** Print area, scales and centering offsets of a PostScript page (see GlgPostScript.PSMapPage). */
class GlgPSPageInfo {
	/**
	 * These fields are non-final and package-visible, so callers may change them after
	 * construction.
	 */
	double print_x, print_y, print_width, print_height, x_scale, y_scale, delta_x, delta_y;

	GlgPSPageInfo( double print_x, double print_y, double print_width, double print_height,
		       double x_scale, double y_scale, double delta_x, double delta_y ) {
		this.print_x = print_x;
		this.print_y = print_y;
		this.print_width = print_width;
		this.print_height = print_height;
		this.x_scale = x_scale;
		this.y_scale = y_scale;
		this.delta_x = delta_x;
		this.delta_y = delta_y;
	}
}
