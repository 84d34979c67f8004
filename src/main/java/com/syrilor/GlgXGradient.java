/*
 * Draws gradient fills through shared state on the GlgScreen, in a fixed order of calls. InitClip
 * saves the drawable's clip and starts an empty path. DrawClip appends shapes or glyph outlines to
 * that path, and SetClipToObject clips to it. GradientFill then paints, and ResetClip restores the
 * saved clip and drops the path. When stream_type is 2, each step goes to the PostScript stream
 * instead, as a save and restore pair around the fill. GradientFill derives colours, centre and
 * radii from the object's rendering attribute and returns the paint whether or not it fills.
 */
package com.syrilor;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Gradient fills of objects (rendering attribute gradients), drawn through a clip of the object's
 * shape; while printing, through the object's PostScript clip path, as an image. The gradient goes
 * from the object's fill colour (a text's colour) to the gradient colour over the object's box:
 * across it for types 1 (along x), 2 (along y) and 3 (at the gradient angle), out from the centre
 * for types 4 (circle) and 5 (ellipse); 8 to 11 repeat types 1 to 3 mirrored. The gradient centre
 * is relative to the box and the length is a fraction of it.
 */
class GlgXGradient {

    /**
     * Starts a clip for the object: the shapes drawn by DrawClip are collected until
     * SetClipToObject; types 4 and 5 are clipped to the object's shape at once. While printing it
     * saves the PostScript state for ResetClip, and the clip path is the object's own.
     */
    static void InitClip( GlgObject screen, GlgObject obj, boolean base_clip ) {
	GlgScreen s = (GlgScreen)screen;
	// In PostScript mode the state saved here is paired with the PSRestore in ResetClip, and no
	// path or saved drawable clip is made.
	if( s.stream_type == 2 ) {
	    GlgPostScript.PSSave( s.ps_stream );
	    return;
	}
	// The clip is saved before SetClip narrows it, so ResetClip can put it back when called with
	// restore.
	s.saved_gradient_clip = s.drawable.getClip();
	s.path = new GeneralPath();
	// SetClip intersects with the current clip rather than replacing it, so the radial types end
	// up inside both the old clip and the object's shape.
	int type = GetType( obj );
	if( type == 4 || type == 5 )
	    SetClip( s, GetShape( obj ) );
    }

    /** Clips to the shapes collected by DrawClip, or to the object's own shape without any. */
    static void SetClipToObject( GlgObject screen, GlgObject obj ) {
	GlgScreen s = (GlgScreen)screen;
	// A path whose bounds are empty falls back to the object's shape. This happens when no
	// DrawClip added anything, or only a flat outline such as a horizontal line. Without this
	// fallback, everything would be clipped away.
	if( s.stream_type == 2 )
	    GlgPostScript.PSSetClipToObject( s.ps_stream, obj );
	else SetClip( s, s.path != null && !s.path.getBounds2D().isEmpty() ? s.path : GetShape( obj ) );
    }

    static void ResetClip( GlgObject screen, boolean base_clip, boolean restore ) {
	GlgScreen s = (GlgScreen)screen;
	// In PostScript mode the restore always happens to match PSSave; the restore flag only decides
	// whether the drawable's clip is put back.
	if( s.stream_type == 2 )
	    GlgPostScript.PSRestore( s.ps_stream );
	else if( restore )
	    s.drawable.setClip( s.saved_gradient_clip );
	// Both modes clear the saved clip and the path, so a DrawClip with no InitClip before it
	// starts a fresh path.
	s.saved_gradient_clip = null;
	s.path = null;
    }

    /**
     * Adds a shape, or the outline of length chars of text drawn at x and y in font (the
     * drawable's font without one), to the clip.
     */
    static void DrawClip( GlgObject screen, GlgObject obj, Object shape, Object points,
			  int num_points, int x, int y, char[] chars, int start, int length,
			  Font font, int mode ) {
	GlgScreen s = (GlgScreen)screen;
	// InitClip returns before making a path in PostScript mode, so the path is created here on
	// first use.
	if( s.path == null )
	    s.path = new GeneralPath();
	// Each shape is appended unconnected, as its own subpath. Text outlines need a Graphics2D for
	// the font render context, so on a plain Graphics a text adds nothing. The outline's origin is
	// placed at x, y.
	if( shape != null )
	    s.path.append( (Shape)shape, false );
	else if( chars != null && s.drawable instanceof Graphics2D )
	    s.path.append( ( font != null ? font : s.drawable.getFont() ).createGlyphVector(
			       ((Graphics2D)s.drawable).getFontRenderContext(),
			       new String( chars, start, length ) ).getOutline( x, y ), false );
    }

    /**
     * Makes the object's gradient paint over the box x, y, width, height (the object's box when
     * width is not positive) and, with fill, fills shape (the clip without one) with it, for a text
     * only the part of the box its fill amount gives, as for a polygon; while printing, the box is
     * written as an image through the clip path. Gradient type 0 (a text's part fill) paints the
     * text's colour. Returns the paint.
     */
    static Paint GradientFill( GlgObject screen, GlgObject obj, Object shape, boolean fill,
			       int x, int y, int width, int height, int mode ) {
	GlgScreen s = (GlgScreen)screen;
	// Painting needs Graphics2D.setPaint, so a plain Graphics gets nothing and null. The
	// PostScript stream paints into its own image, so the drawable's type does not matter there.
	if( s.stream_type != 2 && !( s.drawable instanceof Graphics2D ) )
	    return null;

	// A width of zero or less takes the box from the object's shape bounds, e.g. the polygon
	// outline or the screen box.
	if( width <= 0 ) {
	    Rectangle box = GetShape( obj ).getBounds();
	    x = box.x;
	    y = box.y;
	    width = box.width;
	    height = box.height;
	}

	GlgRenderingAttr ra = (GlgRenderingAttr)((GlgInterface)obj).GetSpecAttribute( 195 );
	int type = GetType( obj );
	// colors[0] is where the gradient starts and colors[1] where it ends. A text takes the first
	// from its own colour object; other objects take it from spec attribute 46.
	GlgObject color_obj = obj.object_kind == 15 ? ((GlgText)obj).color_obj :
	    (GlgObject)((GlgInterface)obj).GetSpecAttribute( 46 );
	Color[] colors = { GetColor( ((GlgGDataPoint)color_obj).xf_value ),
			   GetColor( ((GlgGDataPoint)ra.grad_color_obj).xf_value ) };
	GlgPoint center = ((GlgGDataPoint)ra.grad_center_obj).xf_value;
	double length = ((GlgDDataPoint)ra.grad_length_obj).xf_value;
	// The centre is a fraction of the box, with y counted from the bottom because screen y grows
	// downward. For example, centre (0.5, 0.25) on a 200 by 100 box at 0,0 gives cx 100 and cy 75.
	double cx = x + center.x * width, cy = y + ( 1. - center.y ) * height;
	// The radii are half the box scaled by length, kept at least half a pixel. Length 1 on 200 by
	// 100 gives rx 100 and ry 50; length 0 gives 0.5 for both.
	double rx = Math.max( .5, length * width / 2. ), ry = Math.max( .5, length * height / 2. );

	Paint paint;
	if( type == 0 )
	    paint = colors[ 0 ];
	else if( type == 4 || type == 5 ) {
	    // For the ellipse, the transform scales y by ry/rx about the centre, turning the circle of
	    // radius rx into one of vertical radius ry. With rx 100 and ry 50 the scale is 0.5. Type 4
	    // stays a circle of the larger radius.
	    AffineTransform xform = new AffineTransform();
	    if( type == 5 ) {
		xform.translate( cx, cy );
		xform.scale( 1., ry / rx );
		xform.translate( -cx, -cy );
	    }
	    // NO_CYCLE fills everything beyond the radius with the end colour.
	    paint = new RadialGradientPaint( new Point2D.Double( cx, cy ),
					     (float)( type == 4 ? Math.max( rx, ry ) : rx ),
					     new Point2D.Double( cx, cy ), new float[]{ 0f, 1f }, colors,
					     MultipleGradientPaint.CycleMethod.NO_CYCLE,
					     MultipleGradientPaint.ColorSpaceType.SRGB, xform );
	}
	else {
	    // Types 1 and 8 give 0 degrees, 2 and 9 give 90, and 3 and 10 up read the attribute's
	    // angle. Any other type reaching here, such as 6, also gets 0.
	    double angle = type == 2 || type == 9 ? 90. : type == 3 || type >= 10 ?
		((GlgDDataPoint)ra.grad_angle_obj).xf_value : 0.;
	    // The two end points lie on the rx, ry ellipse around the centre, in opposite directions.
	    // dy is added for the first point and subtracted for the second, so at 90 degrees
	    // colors[0] sits at cy+ry (the bottom) and colors[1] at cy-ry.
	    double dx = Math.cos( Math.toRadians( angle ) ) * rx;
	    double dy = Math.sin( Math.toRadians( angle ) ) * ry;
	    // The cyclic flag is set for types 8 and up, and GradientPaint then repeats the ramp back
	    // and forth beyond both end points.
	    paint = new GradientPaint( (float)( cx - dx ), (float)( cy + dy ), colors[ 0 ],
				       (float)( cx + dx ), (float)( cy - dy ), colors[ 1 ], type >= 8 );
	}

	// Only a text reads a fill amount; every other object fills its whole box. If the amount is
	// below 1 but no fill-amount clip is made, the fill is skipped rather than painting the whole
	// box.
	double amount = obj.object_kind == 15 ? ((GlgDDataPoint)ra.fill_amount_obj).xf_value : 1.;
	GlgClipInfo clip = fill && amount < 1. ?
	    GlgXDraw.SetFillAmountClip( s, null, ra, new Rectangle( x, y, width, height ), amount ) : null;
	if( clip == null && amount < 1. )
	    fill = false;

	// For PostScript, the paint is rendered into an RGB image the size of the box. The translation
	// maps the box corner to pixel 0,0, and the image is written at x, y through the clip path
	// already set.
	if( fill && s.stream_type == 2 ) {
	    BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
	    Graphics2D g = image.createGraphics();
	    g.translate( -x, -y );
	    g.setPaint( paint );
	    g.fillRect( x, y, width, height );
	    g.dispose();
	    GlgPostScript.PSDrawPixmap( s.ps_stream, null, image, width, height, x, y );
	}
	else if( fill ) {
	    Graphics2D g = (Graphics2D)s.drawable;
	    // The previous paint is put back afterwards, so later drawing keeps its own paint. Without
	    // a shape, the current clip (the collected path after SetClipToObject) is filled, and
	    // failing that the box.
	    Paint saved_paint = g.getPaint();
	    g.setPaint( paint );
	    g.fill( shape != null ? (Shape)shape : g.getClip() != null ? g.getClip() :
		    new Rectangle( x, y, width, height ) );
	    g.setPaint( saved_paint );
	}
	// The fill-amount clip is only undone when one was set.
	if( clip != null )
	    GlgXDraw.scResetClipToRect( s, null, clip );
	return paint;
    }

    static int GetType( GlgObject obj ) {
	GlgObject ra = (GlgObject)((GlgInterface)obj).GetSpecAttribute( 195 );
	// Only the low byte of the value counts, so 258 gives type 2. An object without the attribute
	// gets type 0.
	return ra == null ? 0 : (int)((GlgDDataPoint)((GlgRenderingAttr)ra).grad_type_obj).xf_value & 0xFF;
    }

    /** The outline of a polygon, the window of a (light) viewport, else the bounding box. */
    static Shape GetShape( GlgObject obj ) {
	if( obj instanceof GlgPolygon ) {
	    GlgDynArray points = (GlgDynArray)((GlgPolygon)obj).pt_array;
	    Polygon shape = new Polygon();
	    for( int i = 0; i < points.size; ++i ) {
		GlgPoint pt = ((GlgGDataPoint)points.array[ i ]).xf_value;
		// Points come from the transformed values and are truncated to int, in array order.
		shape.addPoint( (int)pt.x, (int)pt.y );
	    }
	    return shape;
	}
	if( obj.object_kind == 13 ) {
	    GlgScreen s = (GlgScreen)((GlgViewport)obj).screen;
	    // A viewport's shape is its whole screen from 0,0, in the window's own coordinates.
	    return new Rectangle( 0, 0, s.width, s.height );
	}
	if( obj.object_kind == 46 ) {
	    GlgLightViewport lv = (GlgLightViewport)obj;
	    return new Rectangle( lv.x, lv.y, lv.total_width, lv.total_height );
	}
	GlgCube box = ((GlgDrawable)obj).screen_bbox;
	// The corners may come in either order; min and abs sort them, and +1 counts both edge pixels.
	// For example, p1 (10,20) and p2 (4,25) give a rectangle at 4,20 of 7 by 6.
	return new Rectangle( (int)Math.min( box.p1.x, box.p2.x ), (int)Math.min( box.p1.y, box.p2.y ),
			      (int)Math.abs( box.p2.x - box.p1.x ) + 1,
			      (int)Math.abs( box.p2.y - box.p1.y ) + 1 );
    }

    static void SetClip( GlgScreen s, Shape shape ) {
	// Graphics2D.clip intersects with the existing clip. A plain Graphics instead gets the shape's
	// bounding rectangle, which clipRect intersects in the same way.
	if( s.drawable instanceof Graphics2D )
	    ((Graphics2D)s.drawable).clip( shape );
	else
	    s.drawable.clipRect( shape.getBounds().x, shape.getBounds().y,
				 shape.getBounds().width, shape.getBounds().height );
    }

    static Color GetColor( GlgPoint c ) {
	// Each component is clamped to 0 to 1, because the float Color constructor throws outside that
	// range. For example, 1.2 becomes 1 and -0.1 becomes 0.
	return new Color( (float)Math.max( 0., Math.min( 1., c.x ) ),
			  (float)Math.max( 0., Math.min( 1., c.y ) ),
			  (float)Math.max( 0., Math.min( 1., c.z ) ) );
    }
}
