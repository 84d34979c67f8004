/*
 * Low-level drawing on screens. Each primitive checks stream_type: 2 writes PostScript through
 * GlgPostScript, and any other value calls java.awt.Graphics on the screen's drawable. Line width,
 * cap and type are cached on the screen and only marked as changed, so scChangeLineAttributes must
 * run after the setters and before drawing to push them to the drawable. Colour comes from
 * GlgXScreen.scChangeColor or SetColor. The object routines vpDraw, ptDraw and pyDraw combine
 * these primitives with shadow passes and clip pairs from scSetClipToRect and scResetClipToRect.
 */
package com.syrilor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Drawing on a screen: primitives that go to the screen's drawable or, for a stream_type 2 screen,
 * to its PostScript stream, and the drawing of viewports, polygons and markers.
 */
class GlgXDraw {
    /** Used entries of the shared marker array that plots fill before drawing markers. */
    static int marker_array_curr_size;

    /** Coordinates past this size would overflow the drawable's integer coordinates. */
    static final double MAX_COORD = 1.0e9;

    /**
     * Drops the update region of a viewport (so all of it is redrawn) or the region of a screen.
     */
    static void DestroyRegion( GlgObject obj ) {
	// Kind 11 is cast to a screen and kind 13 to a viewport; any other kind is left as it is. A
	// viewport's region is dropped and marked empty together, so no stale flag survives.
	if( obj.object_kind == 11 )
	    ((GlgScreen)obj).region_created = false;
	else if( obj.object_kind == 13 ) {
	    ((GlgViewport)obj).update_region = null;
	    ((GlgViewport)obj).region_created = false;
	    ((GlgViewport)obj).update_region_empty = true;
	}
    }

    /**
     * Fills (type 1) or outlines (type 0) a rectangle of width by height pixels; the outline's
     * pixels are the fill's border.
     */
    static void DrawRect( GlgObject screen, int x, int y, int width, int height, int type,
			  int mode, boolean adjust ) {
	// Java's drawRect covers width+1 by height+1 pixels, so the outline passes width-1 and
	// height-1. For example, width 10 at x 0 then spans pixels 0..9, the same as fillRect.
	GlgScreen s = (GlgScreen)screen;
	if( s.stream_type == 2 )
	    GlgPostScript.PSDrawFillRectD( s.ps_stream, x, y, type == 0 ? width - 1 : width,
					   type == 0 ? height - 1 : height, type == 0 ? 0 : 1 );
	else if( type == 0 )
	    s.drawable.drawRect( x, y, width - 1, height - 1 );
	else
	    s.drawable.fillRect( x, y, width, height );
    }

    static void DrawLine( GlgObject screen, double x1, double y1, double x2, double y2,
			  int mode, boolean adjust ) {
	// The casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2. PostScript keeps the
	// doubles.
	GlgScreen s = (GlgScreen)screen;
	if( s.stream_type == 2 )
	    GlgPostScript.PSDrawLineD( s.ps_stream, x1, y1, x2, y2 );
	else
	    s.drawable.drawLine( (int)x1, (int)y1, (int)x2, (int)y2 );
    }

    /**
     * Draws a rectangle with a line attribute object: type 1 fills it with the fill colour, type 0
     * outlines it with the edge colour, each only when the attribute's fill type has that part
     * (bit 2 fill, bit 1 edge). The outline is 1 pixel wide unless use_width is set.
     */
    static void DrawRectWithAttrs( GlgObject screen, GlgMessage msg, int x, int y,
				   int width, int height, GlgObject attrs, int type,
				   GlgObject obj, boolean use_width, int mode ) {
	// The tested bit depends on type, so fill type 3 lets both a fill call and an outline call
	// draw. For example, fill type 2 with type 0 gives 2 & 1 = 0, and the method returns.
	GlgLineAttr la = (GlgLineAttr)attrs;
	if( la == null || width <= 0 || height <= 0 ||
	    ( (int)((GlgDDataPoint)la.fill_type_obj).xf_value & ( type == 1 ? 2 : 1 ) ) == 0 )
	    return;

	if( type == 1 )
	    GlgXScreen.scChangeColor( screen, la.fill_color_obj, 1., obj );
	else {
	    GlgXScreen.scChangeColor( screen, la.edge_color_obj, 1., obj );
	    // use_width passes a min_width of 0, which keeps the attribute's own width; -1 forces a
	    // width of 1.
	    SetLineAttrs( screen, la, use_width ? 0 : -1 );
	}
	DrawRect( screen, x, y, width, height, type, 0, true );
    }

    /**
     * Draws a line with the edge colour, width (at least min_width) and line type of attrs.
     */
    static void DrawLineWithAttrs( GlgObject screen, GlgMessage msg, double x1, double y1,
				   double x2, double y2, GlgObject attrs, int min_width,
				   int mode, boolean adjust, GlgObject obj ) {
	GlgLineAttr la = (GlgLineAttr)attrs;
	// Sets the colour first, then the width and type; SetLineAttrs pushes these to the drawable
	// before the line is drawn.
	GlgXScreen.scChangeColor( screen, la.edge_color_obj, 1., obj );
	SetLineAttrs( screen, la, min_width );
	DrawLine( screen, x1, y1, x2, y2, 0, true );
    }

    /** Sets width and type of la on the screen; a negative min_width gives width 1. */
    static void SetLineAttrs( GlgObject screen, GlgLineAttr la, int min_width ) {
	// A min_width of 2 with attribute width 1 gives 2, and with attribute width 4 gives 4. The cap
	// argument -1 leaves the current cap.
	int width = min_width < 0 ? 1 :
	    Math.max( min_width, (int)((GlgDDataPoint)la.line_width_obj).xf_value );
	scSetGCLineWidth( screen, width, -1 );
	scSetGCLineType( screen, (int)((GlgDDataPoint)la.line_type_obj).xf_value );
	scChangeLineAttributes( screen );
    }

    /** Sets the line width and, unless cap is -1, the cap style (1 butt, other round). */
    static void scSetGCLineWidth( GlgObject screen, int width, int cap ) {
	GlgScreen s = (GlgScreen)screen;
	// Unchanged values return early, so repeated calls neither mark a change nor write PostScript
	// again.
	if( width == s.curr_line_width && ( cap == -1 || cap == s.curr_line_cap ) )
	    return;

	s.curr_line_width = width;
	if( cap != -1 )
	    s.curr_line_cap = cap;
	s.line_attributes_change = true;
	// PostScript gets the width at once, with the current or new cap; the drawable waits for
	// scChangeLineAttributes.
	if( s.stream_type == 2 )
	    GlgPostScript.PSSetLineWidth( s.ps_stream, width, s.curr_line_cap, s.square_points );
    }

    static void scSetGCLineType( GlgObject screen, int type ) {
	GlgScreen s = (GlgScreen)screen;
	// Uses the same caching as the width: equal types return, and a new type is written to
	// PostScript at once or marked for the drawable.
	if( type == s.curr_line_type )
	    return;

	s.curr_line_type = type;
	s.line_attributes_change = true;
	if( s.stream_type == 2 )
	    GlgPostScript.PSSetLineType( s.ps_stream, type );
    }

    /** Puts line width, cap and type set since the last call on the drawable. */
    static void scChangeLineAttributes( GlgObject screen ) {
	GlgScreen s = (GlgScreen)screen;
	// For PostScript the setters have already written the change, so only the flag is cleared. The
	// flag is always cleared, so the next call does not reapply unchanged attributes.
	if( s.line_attributes_change && s.stream_type != 2 )
	    GlgJava2D.ChangeLineAttributes( screen );
	s.line_attributes_change = false;
    }

    /**
     * Limits drawing to the rectangle within the current clip. Returns what scResetClipToRect
     * needs to restore the clip, or null when nothing inside can be seen.
     */
    static GlgClipInfo scSetClipToRect( GlgObject screen, GlgMessage msg, int x, int y,
					int width, int height ) {
	GlgScreen s = (GlgScreen)screen;
	// Returns before taking a cache object, so a null result never needs freeing.
	if( width <= 0 || height <= 0 )
	    return null;

	// The info object comes from the cache pool 13, and scResetClipToRect hands it back.
	GlgClipInfo clip_info = (GlgClipInfo)GlgUtil.GetCacheObject( 13 );
	// PostScript saves its state and then clips to inclusive corners, so x 10 with width 5 gives
	// 10..14. It returns non-null here even for a rectangle outside the current clip.
	if( s.stream_type == 2 ) {
	    GlgPostScript.PSSave( s.ps_stream );
	    GlgPostScript.PSSetClipping( s.ps_stream, x, y, x + width - 1, y + height - 1 );
	    return clip_info;
	}

	// The old clip is kept so it can be restored; clipRect intersects the current clip with the
	// rectangle.
	clip_info.clip = s.drawable.getClip();
	s.drawable.clipRect( x, y, width, height );
	Rectangle bounds = s.drawable.getClipBounds();
	// An empty intersection restores the clip and frees the info before returning null, so callers
	// reset only a non-null result.
	if( bounds == null || !bounds.isEmpty() )
	    return clip_info;

	scResetClipToRect( screen, msg, clip_info );
	return null;
    }

    static void scResetClipToRect( GlgObject screen, GlgMessage msg, GlgClipInfo clip_info ) {
	// Must pair with a non-null scSetClipToRect result on the same screen. It restores the saved
	// PostScript state or the earlier clip, and drops the clip reference before the object goes
	// back to the pool.
	GlgScreen s = (GlgScreen)screen;
	if( s.stream_type == 2 )
	    GlgPostScript.PSRestore( s.ps_stream );
	else
	    s.drawable.setClip( clip_info.clip );
	clip_info.clip = null;
	GlgUtil.FreeCacheObject( clip_info, 13 );
    }

    /** The border width of a viewport's window: its screen's thickness. */
    static int vpGetBorderWidth( GlgObject vp ) {
	return ((GlgScreen)((GlgViewport)vp).screen).thickness;
    }

    /** Gives the viewport's widget the viewport's fill colour as its background. */
    static void vpSetBG( GlgObject vp ) {
	// The fill colour's x, y and z become red, green and blue floats; java.awt.Color throws if any
	// of them is outside 0..1.
	Object widget = ((GlgScreen)((GlgViewport)vp).screen).widget;
	if( widget == null )
	    return;

	GlgPoint color = ((GlgGDataPoint)((GlgViewport)vp).fill_color_obj).xf_value;
	((Component)widget).setBackground(
	    new Color( (float)color.x, (float)color.y, (float)color.z ) );
    }

    /** True if points i and j of a polygon's point array are at the same x and y. */
    static boolean PointsCoincide( GlgObject pt_array, int i, int j ) {
	// Compares only x and y, with exact double equality, and ignores z.
	GlgPoint pt1 = ((GlgGDataPoint)((GlgDynArray)pt_array).array[ i ]).xf_value;
	GlgPoint pt2 = ((GlgGDataPoint)((GlgDynArray)pt_array).array[ j ]).xf_value;
	return pt1.x == pt2.x && pt1.y == pt2.y;
    }

    static boolean obBoxTooBig( GlgCube box ) {
	// Checks only x and y, of both corners; for example, p1.x = -2e9 gives true.
	return Math.abs( box.p1.x ) > MAX_COORD || Math.abs( box.p1.y ) > MAX_COORD ||
	    Math.abs( box.p2.x ) > MAX_COORD || Math.abs( box.p2.y ) > MAX_COORD;
    }

    /**
     * Fills the viewport's window with its fill colour, or with the gradient of its rendering
     * attributes, and draws its shadow inside the border: raised for a positive shadow width,
     * sunken for a negative one.
     */
    static void vpDraw( GlgObject vp, GlgMessage msg ) {
	GlgViewport v = (GlgViewport)vp;
	GlgScreen s = (GlgScreen)v.screen;
	GlgRenderingAttr ra = (GlgRenderingAttr)v.renderingAttr;
	// A gradient needs a Graphics2D drawable and a nonzero low byte in the gradient type. A type
	// of 0x100 has a low byte of 0, so it gets the flat fill.
	if( ra != null && GlgJava2D.IsGraphics2D( s ) &&
	    ( (int)((GlgDDataPoint)ra.grad_type_obj).xf_value & 0xFF ) != 0 )
	    GlgXGradient.GradientFill( s, vp, null, true, 0, 0, s.width, s.height, 0 );
	else {
	    GlgXScreen.scChangeColor( s, v.fill_color_obj, 1., vp );
	    // The fill covers the whole window, including the border area.
	    DrawRect( s, 0, 0, s.width, s.height, 1, 0, false );
	}

	// The bevel sits inside the border. For example, thickness 2 on a 100x50 window puts it at 2,2
	// with size 96x46, based on the fill colour.
	int shadow = (int)((GlgDDataPoint)s.shadow_thickness_obj).xf_value;
	if( shadow != 0 )
	    Draw3DRectangle( s, s.thickness, s.thickness, s.width - 2 * s.thickness,
			     s.height - 2 * s.thickness, ((GlgGDataPoint)v.fill_color_obj).xf_value,
			     shadow, false, false, true );
    }

    /** Draws the border of an embedded viewport's window: thickness pixels of its edge colour. */
    static void vpDrawBorder( GlgObject vp, GlgMessage msg ) {
	GlgViewport v = (GlgViewport)vp;
	GlgScreen s = (GlgScreen)v.screen;
	GlgXScreen.scChangeColor( s, v.edge_color_obj, 1., vp );
	scSetGCLineWidth( s, 1, -1 );
	scChangeLineAttributes( s );
	// Each pass outlines a ring one pixel further in. Thickness 3 on a 100x50 window draws at 0,0
	// 100x50, then 1,1 98x48, then 2,2 96x46.
	for( int i = 0; i < s.thickness; ++i )
	    DrawRect( s, i, i, s.width - 2 * i, s.height - 2 * i, 0, 0, false );
    }

    /**
     * Draws the grid of a viewport or light viewport with a grid interval: a dot every interval
     * pixels over its client area, in the edge colour of the global grid polygon.
     */
    static void vlDrawGrid( GlgObject vp, GlgMessage msg ) {
	GlgScreen s;
	int grid, x0, y0, width, height;
	// A viewport uses its screen's grid and the area inside its border. A light viewport draws on
	// its parent viewport's screen with its own grid and client rectangle.
	if( vp.object_kind == 13 ) {
	    s = (GlgScreen)((GlgViewport)vp).screen;
	    grid = s.grid_value;
	    x0 = y0 = s.thickness;
	    width = s.width - 2 * x0;
	    height = s.height - 2 * y0;
	}
	else {
	    GlgLightViewport lv = (GlgLightViewport)vp;
	    s = (GlgScreen)((GlgViewport)lv.parent_viewport).screen;
	    grid = lv.grid_value;
	    x0 = lv.client_x;
	    y0 = lv.client_y;
	    width = lv.client_width;
	    height = lv.client_height;
	}
	// A grid of zero or less draws nothing; a step of 0 would otherwise never end the loops.
	if( grid <= 0 )
	    return;

	// The dot colour goes through SetColor from the value inside the grid polygon's edge colour,
	// not through scChangeColor.
	SetColor( s, ((GlgGDataValue)((GlgDataPoint)((GlgPolygon)GlgGlobal.grid_polygon).
				      edge_color).data_obj).value, 0 );
	// Dots start at the area's corner, one pixel each. An interval of 10 from x0 2 over width 25
	// puts dots at x 2, 12 and 22.
	for( int x = x0; x < x0 + width; x += grid )
	    for( int y = y0; y < y0 + height; y += grid )
		DrawRect( s, x, y, 1, 1, 1, 0, false );
    }

    /**
     * Draws a marker at its point, size pixels across, to the screen or (type 39) PostScript.
     * Draw type bits: 1 cross, 2 box, 4 filled box, 8 circle, 16 filled circle, 32 diagonal
     * cross, 64 diamond, 128 filled diamond; the filled parts (0x94) use the fill colour and are
     * drawn first. A shadow pass draws all of it in the shadow colour at the shadow offset.
     */
    static int ptDraw( GlgObject marker, GlgMessage msg ) {
	GlgMarker pt = (GlgMarker)marker;
	GlgScreen s = (GlgScreen)((GlgViewport)pt.parent_viewport).screen;
	GlgRenderingAttr ra = (GlgRenderingAttr)pt.renderingAttr;
	boolean shadow = ((GlgBaseDrawMessage)msg).isShadow;
	// h is half the size rounded down. Size 7 gives h 3, so the box from x-3 spans 7 pixels and
	// the cross runs from x-3 to x+3.
	int type = (int)((GlgDDataPoint)pt.draw_type_obj).xf_value, size = pt.size, h = size / 2;
	GlgPoint p = ((GlgGDataPoint)pt.pdata_obj).xf_value;
	int x = (int)p.x, y = (int)p.y;

	// A shadow needs rendering attributes for its offset and colour. x adds the offset's x, and y
	// subtracts its y.
	if( shadow ) {
	    if( ra == null )
		return 0;
	    GlgPoint off = ((GlgGDataPoint)ra.shadow_offset_obj).xf_value;
	    x += (int)off.x;
	    y -= (int)off.y;
	}
	// This check comes after the shadow offset, so both passes return 0 for an empty marker.
	if( size <= 0 || type == 0 )
	    return 0;

	SetAntiAliasing( s, pt.anti_aliasing );
	// The diamond's corners are top, right, bottom and left, each h away; the filled and the
	// outlined diamond share them.
	int[] dx = { x, x + h, x, x - h }, dy = { y - h, y, y + h, y };
	// 0x94 is bits 4, 16 and 128, the filled shapes. Type 6 (box plus filled box) fills first and
	// then outlines, so the edge lands on top.
	if( ( type & 0x94 ) != 0 ) {
	    GlgXScreen.scChangeColor( s, shadow ? ra.shadow_color_obj : pt.fill_color_obj, 1., marker );
	    if( ( type & 4 ) != 0 )
		DrawRect( s, x - h, y - h, size, size, 1, 0, true );
	    if( ( type & 16 ) != 0 )
		DrawArc( s, x - h, y - h, size, size, 1 );
	    if( ( type & 128 ) != 0 )
		FillPolygon( s, dx, dy, 4 );
	}
	// When only filled bits are set, the edge colour and line attributes are never touched.
	if( ( type & ~0x94 ) == 0 )
	    return 0;

	GlgXScreen.scChangeColor( s, shadow ? ra.shadow_color_obj : pt.edge_color_obj, 1., marker );
	// Edges here are always width 1 and line type 0, whatever the marker's attributes.
	scSetGCLineWidth( s, 1, -1 );
	scSetGCLineType( s, 0 );
	scChangeLineAttributes( s );
	if( ( type & 1 ) != 0 ) {
	    DrawLine( s, x - h, y, x + h, y, 0, true );
	    DrawLine( s, x, y - h, x, y + h, 0, true );
	}
	if( ( type & 2 ) != 0 )
	    DrawRect( s, x - h, y - h, size, size, 0, 0, true );
	// drawOval spans width+1 pixels, so the outlined circle uses size-1 to cover the same area as
	// the filled one.
	if( ( type & 8 ) != 0 )
	    DrawArc( s, x - h, y - h, size - 1, size - 1, 0 );
	if( ( type & 32 ) != 0 ) {
	    DrawLine( s, x - h, y - h, x + h, y + h, 0, true );
	    DrawLine( s, x - h, y + h, x + h, y - h, 0, true );
	}
	// Wrapping with (i + 1) % 4 closes the diamond from the left corner back to the top.
	if( ( type & 64 ) != 0 )
	    for( int i = 0; i < 4; i++ )
		DrawLine( s, dx[ i ], dy[ i ], dx[ ( i + 1 ) % 4 ], dy[ ( i + 1 ) % 4 ], 0, true );
	return 0;
    }

    /** Fills (type 1) or outlines (type 0) the ellipse inside a box. */
    static void DrawArc( GlgScreen s, int x, int y, int width, int height, int type ) {
	// The sweep is passed as 360 * 64, degrees times 64, starting at 0.
	if( s.stream_type == 2 )
	    GlgPostScript.PSDrawFillArcD( s.ps_stream, x, y, width, height, 0., 360. * 64., type );
	else if( type == 0 )
	    s.drawable.drawOval( x, y, width, height );
	else
	    s.drawable.fillOval( x, y, width, height );
    }

    /** Fills a polygon of n points; PostScript gets them in the order its fp procedure reads. */
    static void FillPolygon( GlgScreen s, int[] x, int[] y, int n ) {
	if( s.stream_type != 2 ) {
	    s.drawable.fillPolygon( x, y, n );
	    return;
	}
	java.io.PrintWriter file = GlgPostScript.PSGetFile( s.ps_stream );
	// Points go from the last down to index 1, then n-1, the first point and fp, with y negated.
	// For 4 points the output is x3 -y3 x2 -y2 x1 -y1 3 x0 -y0 fp.
	for( int i = n - 1; i > 0; i-- )
	    file.print( x[ i ] + " " + -y[ i ] + " " );
	file.println( ( n - 1 ) + " " + x[ 0 ] + " " + -y[ 0 ] + " fp" );
    }

    /**
     * Sets anti-aliasing for an object on the drawable: its anti_aliasing 0 turns it off, any
     * other value follows the screen's setting.
     */
    static void SetAntiAliasing( GlgScreen s, int type ) {
	// Anti-aliasing is on only when the object allows it and the screen has it enabled.
	boolean on = type != 0 && s.anti_aliasing;
	// The hint is set only when it changes or was never set, and only on a Graphics2D. Any other
	// drawable leaves the cached state as it is.
	if( s.curr_anti_aliasing_set && s.curr_anti_aliasing == on ||
	    !( s.drawable instanceof Graphics2D ) )
	    return;

	s.curr_anti_aliasing_set = true;
	s.curr_anti_aliasing = on;
	((Graphics2D)s.drawable).setRenderingHint( RenderingHints.KEY_ANTIALIASING, on ?
	    RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF );
    }

    /**
     * Draws a polygon to the screen or its PostScript stream: the fill (fill type bit 2, as a
     * gradient when its rendering attribute has one, and only the fill amount of it) and then
     * the edges (bit 1, in the fill colour with bit 4) the way its open type, tail number and
     * excluded segment leave them, with its rendering attribute's arrow heads, lit by the
     * viewport's light on the parts its shading flags select. A shadow pass draws it in the
     * shadow colour at the shadow offset.
     */
    static int pyDraw( GlgObject polygon, GlgMessage msg ) {
	GlgPolygon py = (GlgPolygon)polygon;
	GlgScreen s = (GlgScreen)((GlgViewport)py.parent_viewport).screen;
	GlgRenderingAttr ra = (GlgRenderingAttr)py.renderingAttr;
	GlgDynArray pts = (GlgDynArray)py.pt_array;
	boolean shadow = ((GlgBaseDrawMessage)msg).isShadow;
	// The bits of style are 1 for the edge, 2 for the fill and 4 for an edge in the fill colour.
	int n = pts.size, style = (int)((GlgDDataPoint)py.fill_type).xf_value, dx = 0, dy = 0;

	// Uses the same offset rule as ptDraw: dx adds x and dy subtracts y. A shadow without
	// rendering attributes draws nothing.
	if( shadow ) {
	    if( ra == null )
		return 0;
	    GlgPoint off = ((GlgGDataPoint)ra.shadow_offset_obj).xf_value;
	    dx = (int)off.x;
	    dy = -(int)off.y;
	}
	if( n < 2 )
	    return 0;
	if( n < 3 )
	    style = 1;   /* too few points to fill: the edge */

	// These are integer copies of the points, shifted by the shadow offset. The arrow code later
	// moves the ends in both these copies and the polygon's own points.
	int[] x = new int[ n ], y = new int[ n ];
	for( int i = 0; i < n; i++ ) {
	    GlgPoint p = ((GlgGDataPoint)pts.array[ i ]).xf_value;
	    x[ i ] = (int)p.x + dx;
	    y[ i ] = (int)p.y + dy;
	}

	/* The light's ambient part plus its share on the polygon. */
	GlgLight light = (GlgLight)((GlgViewport)py.parent_viewport).light_obj;
	// With no light, or light type 0, cos_a is used alone. Otherwise, for example, ambient 0.3,
	// coefficient 0.7 and cos_a 0.5 give 0.3 + 0.35 = 0.65, the colour factor for the lit parts.
	double lit = light == null || light.light_type == 0 ? py.cos_a :
	    light.ambient_coeff + light.light_coeff * py.cos_a;

	boolean ps = s.stream_type == 2;
	if( !ps )
	    SetAntiAliasing( s, py.anti_aliasing );
	// Without rendering attributes the whole fill is drawn.
	double amount = ra == null ? 1. : ((GlgDDataPoint)ra.fill_amount_obj).xf_value;
	if( ( style & 2 ) != 0 && amount > 0. ) {
	    /* A part fill: the amount of the box from the side the fill direction (0, 90, 180,
	       270 degrees) starts at. */
	    GlgClipInfo clip = amount < 1. ?
		SetFillAmountClip( s, msg, ra, new Polygon( x, y, n ).getBounds(), amount ) : null;
	    // A part fill with an empty clip (null) skips the fill but still goes on to the edges.
	    if( amount >= 1. || clip != null )
		if( !shadow && ra != null && (int)((GlgDDataPoint)ra.grad_type_obj).xf_value != 0 &&
		    GlgJava2D.IsGraphics2D( s ) ) {
		    // gradient_clip is read only from a type 38 message, and is false for any other
		    // message. Here any nonzero gradient type counts, unlike the low-byte test in vpDraw.
		    boolean gclip = msg.type == 38 && ((GlgDrawMessage)msg).gradient_clip;
		    // Init, clip to the polygon, fill, then reset. The reset must follow the fill so the
		    // polygon clip does not stay on later drawing.
		    GlgXGradient.InitClip( s, polygon, gclip );
		    GlgXGradient.SetClipToObject( s, polygon );
		    GlgXGradient.GradientFill( s, polygon, null, true, 0, 0, 0, 0, 0 );
		    GlgXGradient.ResetClip( s, gclip, true );
		}
		else {
		    // Shading bit 2 lights the fill; a shadow always uses factor 1.
		    GlgXScreen.scChangeColor( s, shadow ? ra.shadow_color_obj : py.fill_color,
					      shadow || ( py.shading & 2 ) == 0 ? 1. : lit, polygon );
		    if( ps )
			GlgPostScript.PSpyDrawEdgeFill( s.ps_stream, polygon, dx, dy, 1 );
		    else
			s.drawable.fillPolygon( x, y, n );
		}
	    // The part-fill clip is released after either branch, and only when one was set.
	    if( clip != null )
		scResetClipToRect( s, msg, clip );
	}
	if( ( style & 1 ) == 0 )
	    return 0;

	// Shading bit 1 lights the edge; a shadow uses its own colour with factor 1.
	GlgXScreen.scChangeColor( s, shadow ? ra.shadow_color_obj :
				  ( style & 4 ) != 0 ? py.fill_color : py.edge_color,
				  shadow || ( py.shading & 1 ) == 0 ? 1. : lit, polygon );
	// Width and cap come from the polygon, and the drawable sees them only after
	// scChangeLineAttributes below.
	scSetGCLineWidth( s, py.line_width, py.line_caps );
	scSetGCLineType( s, (int)((GlgDDataPoint)py.line_type).xf_value );

	/* The same point ranges as the PostScript edge; indexes past the end wrap. */
	int open_type = n < 3 ? 1 : (int)((GlgDDataPoint)py.open_type).xf_value;
	// tail is clamped to 0..n-2 so that from and to stay in range; n 3 with tail 5 gives 1.
	int tail = Math.max( 0, Math.min( py.tail_number, n - 2 ) );
	int from = open_type == 2 ? n - tail - 1 : 0;
	int to = open_type == 0 || open_type == 2 ? n + 1 : n - tail;

	/* Arrow heads on an open line's ends, ArrowType bit 1 on its last point and bit 2 on its
	   first (the code names no values: the plainest reading). Both are worked out before the
	   line's ends are moved back to their bases, and the points are restored after the line. */
	int arrows = ra == null || open_type == 0 || to - from < 2 ? 0 :
	    (int)((GlgDDataPoint)ra.arrow_type_obj).xf_value & 3;
	// ends[0] is the last drawn point, wrapped, and ends[1] is the first. With type 2, n 5 and
	// tail 1, they are (6-1) % 5 = 0 and 3.
	int[] ends = { ( to - 1 ) % n, from };
	int[][][] heads = new int[ 2 ][][];
	double[][] cuts = new double[ 2 ][ 2 ];
	GlgPoint[] saved = new GlgPoint[ 2 ];
	// Head 0 walks backward (step -1) from the last point, and head 1 walks forward from the
	// first, over at most to-1-from points.
	for( int i = 0; i < 2; i++ )
	    if( ( arrows & 1 << i ) != 0 )
		heads[ i ] = ArrowHead( py, x, y, ends[ i ], i == 0 ? -1 : 1, to - 1 - from, cuts[ i ] );
	// Only ends with a head are moved. Each point is saved, shifted back by its cut, and copied
	// into x and y with the shadow offset, so the line stops at the notch instead of running
	// through the tip.
	for( int i = 0; i < 2; i++ )
	    if( heads[ i ] != null ) {
		GlgPoint p = ((GlgGDataPoint)pts.array[ ends[ i ] ]).xf_value;
		saved[ i ] = new GlgPoint( p );
		p.x -= cuts[ i ][ 0 ];
		p.y -= cuts[ i ][ 1 ];
		x[ ends[ i ] ] = (int)p.x + dx;
		y[ ends[ i ] ] = (int)p.y + dy;
	    }

	// PostScript draws the edge from the polygon's own points, which is why the ends were moved
	// there too and not only in x and y.
	if( ps )
	    GlgPostScript.PSpyDrawEdgeFill( s.ps_stream, polygon, dx, dy, 0 );
	else {
	    scChangeLineAttributes( s );
	    // A segment inside the drawn range splits the line so that segment is left out. For
	    // example, from 0 to 5 with exclude 2 draws 0..2 and 3..4, skipping the step from 2 to 3.
	    int exclude = py.exclude_segment;
	    if( exclude >= from && exclude + 1 < to ) {
		DrawPolyline( s, x, y, from, exclude + 1 );
		DrawPolyline( s, x, y, exclude + 1, to );
	    }
	    else DrawPolyline( s, x, y, from, to );
	}
	// Points are restored before the heads are filled, and the heads use the current edge colour.
	for( int i = 0; i < 2; i++ )
	    if( heads[ i ] != null ) {
		((GlgGDataPoint)pts.array[ ends[ i ] ]).xf_value.CopyFrom( saved[ i ] );
		FillPolygon( s, heads[ i ][ 0 ], heads[ i ][ 1 ], 4 );
	    }
	return 0;
    }

    /**
     * The head of an arrow on point e of x and y, aimed from the first point GlgArrowPrecision
     * pixels or more back along the line (walking step from e, count points at most). ArrowShape
     * x is its length and y its half width, in pixels, fitted to the line width by
     * GetArrowDimensions; z (the plainest reading) notches its base that many pixels toward the
     * tip. Returns the x and the y of its tip, corner, notch and corner, and sets cut to how far
     * to move e back to the notch; null where the line has no length.
     */
    static int[][] ArrowHead( GlgPolygon py, int[] x, int[] y, int e, int step, int count,
			      double[] cut ) {
	// d is the straight distance from e to the point tried, not a sum along the line. With
	// precision 3 and points 1 and then 4 pixels away, the walk stops at the second point.
	int n = x.length, b = e;
	double d = 0., precision = ((GlgDDataValue)GlgGlobal.arrow_precision).value;
	for( int k = 1; k <= count && d < precision; k++ ) {
	    b = ( e + step * k + n ) % n;
	    d = Math.hypot( x[ e ] - x[ b ], y[ e ] - y[ b ] );
	}
	// If every point tried lies on e, d stays 0 and no head is made.
	if( d == 0. )
	    return null;

	GlgPoint dim = new GlgPoint( ((GlgGDataPoint)((GlgRenderingAttr)py.renderingAttr).
				      arrow_shape_obj).xf_value );
	GlgUtil.GetArrowDimensions( py.line_width, dim );
	// This is the unit vector from b toward the tip; the base centre bx, by sits dim.x back from
	// the tip.
	double ux = ( x[ e ] - x[ b ] ) / d, uy = ( y[ e ] - y[ b ] ) / d;
	double bx = x[ e ] - ux * dim.x, by = y[ e ] - uy * dim.x;
	// The notch is length minus z from the tip. Length 10 with z 3 gives 7, and the cut moves the
	// line end 7 back (at most d), so the line ends inside the head.
	double notch = Math.max( 0., dim.x - dim.z );
	cut[ 0 ] = ux * Math.min( notch, d );
	cut[ 1 ] = uy * Math.min( notch, d );
	// The corners are the base centre plus or minus the half width across the line. For a line
	// along +x with its tip at 20,5 and fitted dimensions 10, 4 and 3, the corners are 10,1 and
	// 10,9 and the notch is 13,5.
	return new int[][]{ { x[ e ], (int)Math.round( bx + uy * dim.y ),
			      (int)Math.round( x[ e ] - ux * notch ), (int)Math.round( bx - uy * dim.y ) },
			    { y[ e ], (int)Math.round( by - ux * dim.y ),
			      (int)Math.round( y[ e ] - uy * notch ), (int)Math.round( by + ux * dim.y ) } };
    }

    /**
     * Clips to the part of box b that a fill amount below 1 fills, from the side the rendering
     * attribute's fill direction (0, 90, 180, 270 degrees) starts at; null when it is empty.
     */
    static GlgClipInfo SetFillAmountClip( GlgScreen s, GlgMessage msg, GlgRenderingAttr ra,
					  Rectangle b, double amount ) {
	// The sizes are truncated, so width 25 at amount 0.5 gives 12.
	int w = (int)( b.width * amount ), h = (int)( b.height * amount );
	// The direction is rounded to quarter turns and masked to 0..3. 0 keeps the left w, 90 the
	// bottom h, 180 the right w and 270 the top h. 450 rounds to 5 and wraps to 1, and -90 gives
	// -1 & 3 = 3.
	switch( (int)Math.round( ((GlgDDataPoint)ra.fill_direction_obj).xf_value / 90. ) & 3 ) {
	  case 0: return scSetClipToRect( s, msg, b.x, b.y, w, b.height );
	  case 1: return scSetClipToRect( s, msg, b.x, b.y + b.height - h, b.width, h );
	  case 2: return scSetClipToRect( s, msg, b.x + b.width - w, b.y, w, b.height );
	  default: return scSetClipToRect( s, msg, b.x, b.y, b.width, h );
	}
    }

    /** Draws the lines through points from to to - 1 of x and y, indexes taken modulo the size. */
    static void DrawPolyline( GlgScreen s, int[] x, int[] y, int from, int to ) {
	// to may pass the point count; from 3 to 6 with 5 points takes points 3, 4 and 0.
	int n = to - from;
	if( n < 2 )
	    return;

	int[] px = new int[ n ], py = new int[ n ];
	for( int i = 0; i < n; i++ ) {
	    px[ i ] = x[ ( from + i ) % x.length ];
	    py[ i ] = y[ ( from + i ) % x.length ];
	}
	// PostScript gets the points through its polygon call with type 0, so they are drawn as an
	// outline.
	if( s.stream_type == 2 )
	    GlgPostScript.PSDrawFillPolygon( s.ps_stream, px, py, n, 0 );
	else
	    s.drawable.drawPolyline( px, py, n );
    }

    /** Static draw of a polygon: as pyDraw, into a Graphics or into PostScript. */
    static int pyPSDraw( GlgObject polygon, GlgMessage msg ) {
	return pyDraw( polygon, msg );
    }

    /** Outlines the object's bounding box in its viewport's edge colour. */
    static void obDrawBox( GlgObject obj, int mode ) {
	GlgCube box = ((GlgDrawable)obj).screen_bbox;
	GlgViewport vp = (GlgViewport)((GlgViewported)obj).parent_viewport;
	GlgScreen s = (GlgScreen)vp.screen;
	GlgXScreen.scChangeColor( s, vp.edge_color_obj, 1., obj );
	scSetGCLineWidth( s, 1, -1 );
	scChangeLineAttributes( s );
	// The corners may come in either order: min gives the top-left, and +1 counts both end pixels.
	// p1.x 10 with p2.x 4 gives x 4 and width 7, so the outline covers 4..10.
	DrawRect( s, (int)Math.min( box.p1.x, box.p2.x ), (int)Math.min( box.p1.y, box.p2.y ),
		  (int)Math.abs( box.p2.x - box.p1.x ) + 1, (int)Math.abs( box.p2.y - box.p1.y ) + 1,
		  0, mode, false );
    }

    /**
     * Draws a bevel |shadow_width| pixels wide inside the rectangle: the top and left edges
     * lighter and the bottom and right ones darker than color when raised (a positive width), the
     * other way round when sunken (a negative one); inverse swaps them. fill also fills the
     * rectangle with color; without use_color the colour is grey.
     */
    static void Draw3DRectangle( GlgObject screen, int x, int y, int width, int height,
				 GlgPoint color, int shadow_width, boolean inverse,
				 boolean fill, boolean use_color ) {
	GlgScreen s = (GlgScreen)screen;
	// raised is a positive width XOR inverse, so width -2 with inverse true counts as raised.
	boolean raised = shadow_width > 0 != inverse;
	shadow_width = Math.abs( shadow_width );
	GlgPoint c = use_color ? color : new GlgPoint( .75, .75, .75 );
	if( fill ) {
	    SetColor( s, c, 0 );
	    DrawRect( s, x, y, width, height, 1, 0, false );
	}
	scSetGCLineWidth( s, 1, -1 );
	scChangeLineAttributes( s );
	// The loop stops once rings would cross the middle; width 5 allows i from 0 to 2.
	for( int i = 0; i < shadow_width && 2 * i < width && 2 * i < height; ++i ) {
	    int x2 = x + width - 1 - i, y2 = y + height - 1 - i;
	    SetColor( s, c, raised ? 1 : -1 );
	    // The light lines include the top-right and bottom-left corner pixels, and the dark lines
	    // start one pixel past them, so each pixel is drawn once.
	    DrawLine( s, x + i, y + i, x2, y + i, 0, false );
	    DrawLine( s, x + i, y + i, x + i, y2, 0, false );
	    SetColor( s, c, raised ? -1 : 1 );
	    DrawLine( s, x + i + 1, y2, x2, y2, 0, false );
	    DrawLine( s, x2, y + i + 1, x2, y2, 0, false );
	}
    }

    /** Sets the drawing colour to c, made lighter (shade 1: halfway to white) or darker (-1). */
    static void SetColor( GlgScreen s, GlgPoint c, int shade ) {
	// Lighter averages with white, so 0.5 becomes 0.75; darker halves, so 0.5 becomes 0.25. The
	// drawable's channels are clamped to 0..1 because java.awt.Color throws outside that range,
	// while PostScript gets the point unclamped.
	GlgPoint p = shade > 0 ? new GlgPoint( ( 1 + c.x ) / 2, ( 1 + c.y ) / 2, ( 1 + c.z ) / 2 ) :
	    shade < 0 ? new GlgPoint( c.x / 2, c.y / 2, c.z / 2 ) : c;
	if( s.stream_type == 2 )
	    GlgPostScript.PSSetColor( s.ps_stream, p );
	else
	    s.drawable.setColor( new Color( (float)Math.max( 0., Math.min( 1., p.x ) ),
					    (float)Math.max( 0., Math.min( 1., p.y ) ),
					    (float)Math.max( 0., Math.min( 1., p.z ) ) ) );
    }
}
