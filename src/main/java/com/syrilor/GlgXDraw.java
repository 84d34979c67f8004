package com.syrilor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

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
	if( obj.a000 == 11 )
	    ((GlgScreen)obj).region_created = false;
	else if( obj.a000 == 13 ) {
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
	GlgLineAttr la = (GlgLineAttr)attrs;
	if( la == null || width <= 0 || height <= 0 ||
	    ( (int)((GlgDDataPoint)la.fill_type_obj).xf_value & ( type == 1 ? 2 : 1 ) ) == 0 )
	    return;

	if( type == 1 )
	    GlgXScreen.scChangeColor( screen, la.fill_color_obj, 1., obj );
	else {
	    GlgXScreen.scChangeColor( screen, la.edge_color_obj, 1., obj );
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
	GlgXScreen.scChangeColor( screen, la.edge_color_obj, 1., obj );
	SetLineAttrs( screen, la, min_width );
	DrawLine( screen, x1, y1, x2, y2, 0, true );
    }

    /** Sets width and type of la on the screen; a negative min_width gives width 1. */
    static void SetLineAttrs( GlgObject screen, GlgLineAttr la, int min_width ) {
	int width = min_width < 0 ? 1 :
	    Math.max( min_width, (int)((GlgDDataPoint)la.line_width_obj).xf_value );
	scSetGCLineWidth( screen, width, -1 );
	scSetGCLineType( screen, (int)((GlgDDataPoint)la.line_type_obj).xf_value );
	scChangeLineAttributes( screen );
    }

    /** Sets the line width and, unless cap is -1, the cap style (1 butt, other round). */
    static void scSetGCLineWidth( GlgObject screen, int width, int cap ) {
	GlgScreen s = (GlgScreen)screen;
	if( width == s.curr_line_width && ( cap == -1 || cap == s.curr_line_cap ) )
	    return;

	s.curr_line_width = width;
	if( cap != -1 )
	    s.curr_line_cap = cap;
	s.line_attributes_change = true;
	if( s.stream_type == 2 )
	    GlgPostScript.PSSetLineWidth( s.ps_stream, width, s.curr_line_cap, s.square_points );
    }

    static void scSetGCLineType( GlgObject screen, int type ) {
	GlgScreen s = (GlgScreen)screen;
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
	if( width <= 0 || height <= 0 )
	    return null;

	GlgClipInfo clip_info = (GlgClipInfo)GlgUtil.GetCacheObject( 13 );
	if( s.stream_type == 2 ) {
	    GlgPostScript.PSSave( s.ps_stream );
	    GlgPostScript.PSSetClipping( s.ps_stream, x, y, x + width - 1, y + height - 1 );
	    return clip_info;
	}

	clip_info.clip = s.drawable.getClip();
	s.drawable.clipRect( x, y, width, height );
	Rectangle bounds = s.drawable.getClipBounds();
	if( bounds == null || !bounds.isEmpty() )
	    return clip_info;

	scResetClipToRect( screen, msg, clip_info );
	return null;
    }

    static void scResetClipToRect( GlgObject screen, GlgMessage msg, GlgClipInfo clip_info ) {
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
	Object widget = ((GlgScreen)((GlgViewport)vp).screen).widget;
	if( widget == null )
	    return;

	GlgPoint color = ((GlgGDataPoint)((GlgViewport)vp).fill_color_obj).xf_value;
	((Component)widget).setBackground(
	    new Color( (float)color.x, (float)color.y, (float)color.z ) );
    }

    /** True if points i and j of a polygon's point array are at the same x and y. */
    static boolean PointsCoincide( GlgObject pt_array, int i, int j ) {
	GlgPoint pt1 = ((GlgGDataPoint)((GlgDynArray)pt_array).array[ i ]).xf_value;
	GlgPoint pt2 = ((GlgGDataPoint)((GlgDynArray)pt_array).array[ j ]).xf_value;
	return pt1.x == pt2.x && pt1.y == pt2.y;
    }

    static boolean obBoxTooBig( GlgCube box ) {
	return Math.abs( box.p1.x ) > MAX_COORD || Math.abs( box.p1.y ) > MAX_COORD ||
	    Math.abs( box.p2.x ) > MAX_COORD || Math.abs( box.p2.y ) > MAX_COORD;
    }

    static void vpDraw( GlgObject vp, GlgMessage msg ) {
	throw new UnsupportedOperationException( "GlgXDraw.vpDraw" );
    }

    static void vpDrawBorder( GlgObject vp, GlgMessage msg ) {
	throw new UnsupportedOperationException( "GlgXDraw.vpDrawBorder" );
    }

    static void vlDrawGrid( GlgObject vp, GlgMessage msg ) {
	throw new UnsupportedOperationException( "GlgXDraw.vlDrawGrid" );
    }

    static int ptDraw( GlgObject marker, GlgMessage msg ) {
	throw new UnsupportedOperationException( "GlgXDraw.ptDraw" );
    }

    static int pyDraw( GlgObject polygon, GlgMessage msg ) {
	throw new UnsupportedOperationException( "GlgXDraw.pyDraw" );
    }

    static int pyPSDraw( GlgObject polygon, GlgMessage msg ) {
	throw new UnsupportedOperationException( "GlgXDraw.pyPSDraw" );
    }

    static void obDrawBox( GlgObject obj, int mode ) {
	throw new UnsupportedOperationException( "GlgXDraw.obDrawBox" );
    }

    static void Draw3DRectangle( GlgObject screen, int x, int y, int width, int height,
				 GlgPoint color, int shadow_width, boolean raised,
				 boolean fill, boolean use_color ) {
	throw new UnsupportedOperationException( "GlgXDraw.Draw3DRectangle" );
    }
}
