/*
 * Tests that every drawable type and its attributes paint as expected in a 400 by 400 lightweight
 * bean, and checks exact pixel colours or counts of pixels in boxes. Drawings are built in code
 * with helpers that write into data points in place: At turns pixel positions into world
 * coordinates, D sets scalars and Color sets colours. Viewport wraps the objects in a white
 * viewport with no bevel, Show puts it in a bean and frame, waits until the bean is ready and runs
 * a callback, and Paint and Image capture what the bean paints. The static bean field links Show
 * to Image, so Image is valid only inside a Show callback; Count, Rgb and Square are also used by
 * BeanTest and ChartTest.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every drawable type draws, in a bean's window. */
public class DrawTest {
    /**
     * 24-bit RGB with no alpha, matching the mask Rgb applies.
     */
    static final int WHITE = 0xffffff, RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

    @BeforeClass
    public static void init() {
	GlgObject.Init();
    }

    /** Sets a geometry point at pixel (x, y) of a 400 by 400 window (world -1000 to 1000). */
    static GlgObject At( GlgObject point, double x, double y ) {
	// Trace: pixel (100, 40) becomes world (100 × 5 - 1000, 1000 - 40 × 5) = (-500, 800); y is
	// flipped because pixel rows grow downward. Returning the point allows chaining.
	return G( point, x * 5. - 1000., 1000. - y * 5., 0. );
    }

    /**
     * Writes in place and returns the same point; the casts throw ClassCastException if the point
     * holds another kind of data.
     */
    static GlgObject G( GlgObject point, double x, double y, double z ) {
	GlgPoint value = ((GlgGDataValue)((GlgDataPoint)point).data_obj).value;
	value.x = x;
	value.y = y;
	value.z = z;
	return point;
    }

    /**
     * Sets a scalar data value the same way G sets a geometry one.
     */
    static GlgObject D( GlgObject point, double value ) {
	((GlgDDataValue)((GlgDataPoint)point).data_obj).value = value;
	return point;
    }

    static GlgObject Color( GlgObject point, int rgb ) {
	// Splits 0xRRGGBB into fractions from 0 to 1, e.g. 0x808080 gives 128 / 255 ≈ .502 for each
	// channel, stored as x, y and z.
	return G( point, ( rgb >> 16 & 255 ) / 255., ( rgb >> 8 & 255 ) / 255., ( rgb & 255 ) / 255. );
    }

    static GlgPolygon Polygon( int rgb, double... xy ) {
	// The point count is half the arguments, so an odd trailing value is ignored; two pairs give a
	// two-point polygon, used as a line in the arrow test.
	GlgPolygon polygon = new GlgPolygon( xy.length / 2, null );
	for( int i = 0; i < xy.length / 2; ++i )
	    At( (GlgObject)((GlgDynArray)polygon.pt_array).array[ i ], xy[ 2 * i ], xy[ 2 * i + 1 ] );
	Fill( polygon, rgb );
	return polygon;
    }

    static void Fill( GlgObject polygon, int rgb ) {
	// Fill type 2 fills the polygon; other tests set 1 for edge only and 5 for an edge drawn in
	// the fill colour.
	D( ((GlgPolygon)polygon).fill_type, 2. );
	Color( ((GlgPolygon)polygon).fill_color, rgb );
    }

    static GlgViewport Viewport( GlgObject... objects ) {
	// A white background lets Count with -1 count everything drawn, and a zero shadow thickness
	// keeps a bevel off the window's border; objects are added in argument order.
	GlgViewport vp = new GlgViewport( (GlgObject)null );
	Color( vp.fill_color_obj, WHITE );
	D( ((GlgScreen)vp.screen).shadow_thickness_obj, 0. );
	for( GlgObject obj : objects )
	    ((GlgContainer)vp.drawn_obj).Add( obj, 0, 0, null, null );
	return vp;
    }

    /** The bean that Show shows. */
    static GlgJLWBean bean;

    /**
     * Unlike Runnable, this allows checked exceptions, so a callback can call Image and
     * invokeAndWait directly.
     */
    interface Shown { void run() throws Exception; }

    /** Shows vp in a new bean in a 400 by 400 frame, runs shown once it is ready, closes the frame. */
    static void Show( GlgViewport vp, Shown shown ) throws Exception {
	// The callback runs on the test thread, not the event thread, so bean calls inside it go
	// through invokeAndWait; the 300 ms sleep after ready lets the first painting finish, and the
	// frame is disposed even if the callback throws.
	CountDownLatch ready = new CountDownLatch( 1 );
	bean = (GlgJLWBean)BeanTest.Bean( 0, ready );
	bean.SetDrawingObject( vp );
	JFrame frame = BeanTest.Show( bean, 400, 400 );
	try {
	    assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
	    Thread.sleep( 300 );
	    shown.run();
	}
	finally {
	    frame.dispose();
	}
    }

    /** What the bean paints. */
    static BufferedImage Image() throws Exception {
	BufferedImage image = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
	SwingUtilities.invokeAndWait( () -> bean.paint( image.getGraphics() ) );
	return image;
    }

    /** Shows vp in a bean in a 400 by 400 frame and returns what the bean paints. */
    static BufferedImage Paint( GlgViewport vp ) throws Exception {
	// A one-element array carries the image out of the lambda; it is returned after Show has
	// already disposed the frame.
	BufferedImage[] image = new BufferedImage[ 1 ];
	Show( vp, () -> image[ 0 ] = Image() );
	return image[ 0 ];
    }

    static int Rgb( BufferedImage image, int x, int y ) {
	return image.getRGB( x, y ) & 0xffffff;
    }

    /** The number of pixels of colour rgb (-1: other than white) in the box x, y, width, height. */
    static int Count( BufferedImage image, int rgb, int x, int y, int width, int height ) {
	// Covers x up to x + width - 1 and y up to y + height - 1, and the box must lie inside the
	// image or getRGB throws. Since Rgb never returns -1, that value can safely mean any colour
	// other than white; a zero width or height counts 0.
	int count = 0;
	for( int i = x; i < x + width; ++i )
	    for( int j = y; j < y + height; ++j )
		if( rgb == -1 ? Rgb( image, i, j ) != WHITE : Rgb( image, i, j ) == rgb )
		    ++count;
	return count;
    }

    /** A 20 by 20 pixel square of colour rgb around the origin. */
    static GlgPolygon Square( int rgb ) {
	// Trace: pixels 190 to 210 become world -50 to 50.
	return Polygon( rgb, 190, 190, 210, 190, 210, 210, 190, 210 );
    }

    /** One object of each drawable type placed in a 400 by 400 window, then more: polygon, marker,
	text of string, arc, rounded, parallelogram, reference, spline, series, square series,
	polyline, edge, light viewport. */
    static GlgObject[] EveryType( String string, GlgObject... more ) {
	// The order here is relied on: everyDrawableTypeDraws casts all[2] to all[12] by position, so
	// reordering breaks those casts, and any extra objects start at index 13.
	GlgMarker marker = new GlgMarker();
	At( marker.pdata_obj, 100, 40 );
	D( marker.draw_type_obj, 16 );
	D( marker.size_obj, 15 );
	Color( marker.fill_color_obj, GREEN );

	GlgText text = new GlgText( string, 1 );
	At( text.point1_obj, 140, 30 );

	GlgArc arc = new GlgArc();
	At( arc.center_obj, 240, 40 );
	// At resets z to 0, so the vector's z must be raised after it, not before.
	At( arc.vector_obj, 240, 40 );
	((GlgGDataValue)((GlgDataPoint)arc.vector_obj).data_obj).value.z = 100.;
	D( arc.radius_obj, 75 );

	GlgRounded rounded = new GlgRounded();
	At( rounded.point1_obj, 60, 80 );
	At( rounded.point2_obj, 20, 80 );
	At( rounded.point3_obj, 20, 120 );

	GlgParallelogram parallelogram = new GlgParallelogram();
	At( parallelogram.prGetPoint( 0 ), 100, 80 );
	At( parallelogram.prGetPoint( 1 ), 140, 80 );
	At( parallelogram.prGetPoint( 2 ), 140, 120 );

	GlgReference reference = new GlgReference( 1, null, null, null );
	// The red template is drawn at the reference's point, so red is expected at (200, 100).
	reference.template_obj = Square( RED );
	At( reference.point_obj, 200, 100 );

	GlgSpline spline = new GlgSpline( 3, null );
	double[] xy = { 20, 180, 40, 140, 60, 180 };
	for( int i = 0; i < 3; ++i )
	    At( (GlgObject)((GlgDynArray)spline.pt_array).array[ i ], xy[ 2 * i ], xy[ 2 * i + 1 ] );

	// Only the first two of the array's points are set; with a path factor of 3, green squares are
	// expected along (260, 100) to (380, 100), including at the midpoint (320, 100).
	GlgObject path = GlgUtil.CreateDefPtArray( 9, 3, 1, 2 );
	At( (GlgObject)((GlgDynArray)path).array[ 0 ], 260, 100 );
	At( (GlgObject)((GlgDynArray)path).array[ 1 ], 380, 100 );
	GlgSeries series = new GlgSeries( Square( GREEN ), path );
	D( series.path_factor_obj, 3 );

	GlgSquareSeries square_series =
	    new GlgSquareSeries( Polygon( BLUE, 50, 50, 350, 50, 350, 350, 50, 350 ) );
	At( square_series.pt1_obj, 100, 140 );
	At( square_series.pt2_obj, 180, 140 );
	At( square_series.pt3_obj, 100, 180 );
	D( square_series.col_factor_obj, 2 );
	D( square_series.row_factor_obj, 2 );

	GlgObject line_path = GlgUtil.CreateDefPtArray( 9, 3, 1, 2 );
	At( (GlgObject)((GlgDynArray)line_path).array[ 0 ], 100, 220 );
	At( (GlgObject)((GlgDynArray)line_path).array[ 1 ], 300, 220 );
	// With a path factor of 4, the copies lie along the line from (100, 220) to (300, 220), which
	// is counted in the band y 210 to 229.
	GlgPolyline polyline = new GlgPolyline( null, null, line_path );
	D( polyline.path_factor_obj, 4 );

	GlgEdge edge = new GlgEdge( 0, 2, null, null );
	At( (GlgObject)((GlgDynArray)edge.pt_array).array[ 0 ], 200, 140 );
	At( (GlgObject)((GlgDynArray)edge.pt_array).array[ 1 ], 240, 180 );

	GlgLightViewport light_vp = new GlgLightViewport( (GlgObject)null );
	At( light_vp.point1_obj, 260, 140 );
	At( light_vp.point2_obj, 380, 180 );

	return java.util.stream.Stream.concat( java.util.stream.Stream.of(
	    Polygon( RED, 20, 20, 60, 20, 60, 60, 20, 60 ), marker, text, arc, rounded, parallelogram,
	    reference, spline, series, square_series, polyline, edge, light_vp ),
	    java.util.stream.Stream.of( more ) ).toArray( GlgObject[]::new );
    }

    @Test
    public void everyDrawableTypeDraws() throws Exception {
	// The 400 by 400 pixel green template is scaled into the box (310, 200) to (390, 240), 80 by
	// 40, which gives the 80 × 40 green pixels, plus or minus 300, checked at the end.
	GlgReference two_point_ref = new GlgReference( 3, null, null, null );
	two_point_ref.template_obj = Polygon( GREEN, 0, 0, 400, 0, 400, 400, 0, 400 );
	At( two_point_ref.point1_obj, 310, 200 );
	At( two_point_ref.point2_obj, 390, 240 );

	// The reference holds the absolute temporary path; the explicit deletes below remove the files
	// early, and deleteOnExit covers a failure before those deletes run.
	java.io.File subdrawing = java.io.File.createTempFile( "DrawTest", ".g" );
	subdrawing.deleteOnExit();
	assertTrue( Square( BLUE ).SaveObject( subdrawing.getPath(), null ) );
	GlgReference subdrawing_ref = new GlgReference( 1, null, null, null );
	((GlgSDataValue)((GlgDataPoint)subdrawing_ref.drawing_file).data_obj).value = subdrawing.getPath();
	At( subdrawing_ref.point_obj, 240, 100 );

	java.io.File file = java.io.File.createTempFile( "DrawTest", ".png" );
	file.deleteOnExit();
	BufferedImage png = new BufferedImage( 20, 20, BufferedImage.TYPE_INT_RGB );
	java.awt.Graphics g = png.getGraphics();
	g.setColor( java.awt.Color.GREEN );
	g.fillRect( 0, 0, 20, 20 );
	javax.imageio.ImageIO.write( png, "png", file );
	GlgImage image_obj = new GlgImage( 1, file.getPath(), null );
	At( image_obj.point1_obj, 40, 220 );

	GlgObject[] all = EveryType( "Text", image_obj, subdrawing_ref, two_point_ref );
	/* Colours and fills, by the objects' places in EveryType. */
	D( ((GlgText)all[ 2 ]).anchoring_obj, 0x11 );
	Color( ((GlgText)all[ 2 ]).color_obj, BLUE );
	// Arc fill 1 makes the arc's polygon fill, and it paints red at (240, 40).
	D( ((GlgArc)all[ 3 ]).arc_fill_obj, 1 );
	Fill( ((GlgArc)all[ 3 ]).polygon_obj, RED );
	Fill( ((GlgRounded)all[ 4 ]).polygon_obj, GREEN );
	Fill( ((GlgParallelogram)all[ 5 ]).polygon_obj, BLUE );
	Color( ((GlgPolygon)((GlgSpline)all[ 7 ]).polygon_obj).edge_color, BLUE );
	Color( ((GlgLineAttr)((GlgLightViewport)all[ 12 ]).background_obj).fill_color_obj, RED );
	GlgViewport vp = Viewport( all );
	BufferedImage image = Paint( vp );
	// Shown again in a new bean once the first is closed, the drawing looks the same.
	BufferedImage again = Paint( vp );
	for( int x = 0; x < 400; ++x )
	    for( int y = 0; y < 400; ++y )
		assertEquals( Rgb( image, x, y ), Rgb( again, x, y ) );
	file.delete();
	subdrawing.delete();
	assertEquals( RED, Rgb( image, 40, 40 ) );
	// (70, 40) lies between the red polygon, which ends at x 60, and the marker at 100.
	assertEquals( WHITE, Rgb( image, 70, 40 ) );
	assertEquals( GREEN, Rgb( image, 100, 40 ) );
	assertTrue( Count( image, BLUE, 140, 30, 60, 20 ) > 10 );
	assertEquals( RED, Rgb( image, 240, 40 ) );
	assertEquals( GREEN, Rgb( image, 40, 100 ) );
	assertEquals( BLUE, Rgb( image, 120, 100 ) );
	assertEquals( RED, Rgb( image, 200, 100 ) );
	assertEquals( BLUE, Rgb( image, 240, 100 ) );
	assertTrue( Count( image, -1, 20, 140, 40, 40 ) > 40 );
	assertEquals( GREEN, Rgb( image, 320, 100 ) );
	assertTrue( Count( image, BLUE, 100, 140, 80, 40 ) > 200 );
	assertTrue( Count( image, -1, 200, 140, 40, 40 ) > 60 );
	assertEquals( RED, Rgb( image, 320, 160 ) );
	assertEquals( GREEN, Rgb( image, 40, 220 ) );
	assertTrue( Count( image, -1, 100, 210, 200, 20 ) > 200 );
	// The two-point reference paints close to 3200 green pixels in its slightly padded box.
	assertEquals( 80 * 40, Count( image, GREEN, 305, 195, 90, 50 ), 300 );
    }

    @Test
    public void squareSeriesFillsColumnsFirstUpToItsLimitAndEmptiesAtZeroColumns() throws Exception {
	GlgSquareSeries grid = new GlgSquareSeries( Polygon( BLUE, 0, 0, 400, 0, 400, 400, 0, 400 ) );
	grid.name = "grid";
	// The name and resource flag make the "grid/Columns" path reachable through bean.SetDResource.
	grid.has_resources_flag = true;
	At( grid.pt1_obj, 100, 100 );
	// The grid is 150 by 100 pixels; with 3 columns and 2 rows each cell is 50 by 50, so the third
	// column covers x 200 to 250.
	At( grid.pt2_obj, 250, 100 );
	At( grid.pt3_obj, 100, 200 );
	D( grid.col_factor_obj, 3 );
	D( grid.row_factor_obj, 2 );
	grid.col_first = true;
	grid.limit = 4;
	D( grid.persistent_obj, 1 );
	Show( Viewport( grid ), () -> {
	    BufferedImage image = Image();
	    /* Four 50 by 50 cells: both rows of the first two columns, none of the third. */
	    for( int x = 125; x <= 175; x += 50 )
		for( int y = 125; y <= 175; y += 50 )
		    assertEquals( BLUE, Rgb( image, x, y ) );
	    assertEquals( 0, Count( image, BLUE, 205, 105, 40, 90 ) );
	    SwingUtilities.invokeAndWait( () -> {
		// Zero columns must draw nothing; after going back to one column, the second row's cell at
		// (125, 175) is blue again.
		assertTrue( bean.SetDResource( "grid/Columns", 0. ) );
		bean.Update();
	    } );
	    assertEquals( 0, Count( Image(), BLUE, 0, 0, 400, 400 ) );
	    SwingUtilities.invokeAndWait( () -> {
		assertTrue( bean.SetDResource( "grid/Columns", 1. ) );
		bean.Update();
	    } );
	    assertEquals( BLUE, Rgb( Image(), 125, 175 ) );
	} );
    }

    @Test
    public void fillEdgeVisibilityAndRenderingAttributes() throws Exception {
	// The edge-only square is white inside, and its blue top edge falls in the box from x 30 to 49
	// and y 15 to 24.
	GlgPolygon edge_only = Polygon( RED, 20, 20, 60, 20, 60, 60, 20, 60 );
	D( edge_only.fill_type, 1 );
	Color( edge_only.edge_color, BLUE );
	GlgPolygon fill_coloured_edge = Polygon( RED, 100, 20, 140, 20, 140, 60, 100, 60 );
	// Fill type 5 leaves the inside white and draws the edge red, the fill colour, which is
	// counted at the right side from x 135.
	D( fill_coloured_edge.fill_type, 5 );
	GlgPolygon hidden = Polygon( RED, 180, 20, 220, 20, 220, 60, 180, 60 );
	// Visibility 0 must leave the whole area from 175 to 224 white.
	D( hidden.visibility_obj, 0 );
	GlgPolygon shadowed = Polygon( RED, 260, 20, 300, 20, 300, 60, 260, 60 );
	GlgRenderingAttr attr = new GlgRenderingAttr();
	// The offset of (5, -5) puts green at (303, 63), past the square's corner at (300, 60) to the
	// right and below.
	G( attr.shadow_offset_obj, 5, -5, 0 );
	Color( attr.shadow_color_obj, GREEN );
	shadowed.renderingAttr = attr;
	shadowed.shading = 0;
	// Gradient type 1 toward blue: the left sample must have more red than blue and the right
	// sample the reverse.
	GlgPolygon gradient = Polygon( RED, 100, 100, 200, 100, 200, 140, 100, 140 );
	gradient.renderingAttr = new GlgRenderingAttr();
	D( ((GlgRenderingAttr)gradient.renderingAttr).grad_type_obj, 1 );
	Color( ((GlgRenderingAttr)gradient.renderingAttr).grad_color_obj, BLUE );
	GlgPolygon half_full = Polygon( RED, 320, 100, 360, 100, 360, 140, 320, 140 );
	half_full.renderingAttr = new GlgRenderingAttr();
	// Fill amount .5 leaves the top half white at (340, 110) and the lower half red at (340, 130).
	D( ((GlgRenderingAttr)half_full.renderingAttr).fill_amount_obj, .5 );
	half_full.shading = 0;
	GlgMarker box = new GlgMarker();
	At( box.pdata_obj, 40, 120 );
	// The marker's blue edge is counted in x 25 to 34 and y 115 to 124, while its centre stays
	// white.
	D( box.draw_type_obj, 2 );
	D( box.size_obj, 21 );
	Color( box.edge_color_obj, BLUE );
	for( GlgObject obj : new GlgObject[]{ edge_only, fill_coloured_edge, shadowed } )
	    ((GlgPolygon)obj).anti_aliasing = 0;
	box.anti_aliasing = 0;
	GlgViewport vp = Viewport( edge_only, fill_coloured_edge, hidden, shadowed, gradient, box,
				   half_full, Polygon( RED, 260, 100, 300, 100, 300, 140, 260, 140 ) );
	GlgLight light = new GlgLight();
	D( light.light_type_obj, 1 );
	D( light.light_coeff_obj, .5 );
	vp.light_obj = light;
	BufferedImage image = Paint( vp );
	assertEquals( WHITE, Rgb( image, 40, 40 ) );
	assertTrue( Count( image, BLUE, 30, 15, 20, 10 ) > 5 );
	assertEquals( WHITE, Rgb( image, 120, 40 ) );
	assertTrue( Count( image, RED, 135, 30, 10, 20 ) > 5 );
	assertEquals( 0, Count( image, -1, 175, 15, 50, 50 ) );
	assertEquals( RED, Rgb( image, 280, 40 ) );
	assertEquals( GREEN, Rgb( image, 303, 63 ) );
	assertTrue( Count( image, BLUE, 25, 115, 10, 10 ) > 5 );
	assertEquals( WHITE, Rgb( image, 40, 120 ) );
	int left = Rgb( image, 105, 120 ), right = Rgb( image, 195, 120 );
	// Shifting by 16 gives the red channel, because Rgb has already masked off alpha.
	assertTrue( ( left >> 16 ) > ( left & 255 ) && ( right >> 16 ) < ( right & 255 ) );
	assertEquals( 0x800000, Rgb( image, 280, 120 ) );
	assertEquals( WHITE, Rgb( image, 340, 110 ) );
	assertEquals( RED, Rgb( image, 340, 130 ) );
    }

    @Test
    public void arrowHeadsByTypeAndTextPartFill() throws Exception {
	// Two points with fill type 1 make a blue line from (40, 40) to (200, 40).
	GlgPolygon line = Polygon( RED, 40, 40, 200, 40 );
	D( line.fill_type, 1 );
	Color( line.edge_color, BLUE );
	line.renderingAttr = new GlgRenderingAttr();
	D( ((GlgRenderingAttr)line.renderingAttr).arrow_type_obj, 1 );
	GlgText text = new GlgText( "HALF", 1 );
	At( text.point1_obj, 200, 200 );
	D( text.font_size_obj, 6 );
	Color( text.color_obj, RED );
	text.renderingAttr = new GlgRenderingAttr();
	D( ((GlgRenderingAttr)text.renderingAttr).fill_amount_obj, .5 );
	BufferedImage image = Paint( Viewport( line, text ) );
	/* Type 1: a head 15 long and 10 wide on the last point only, inside the box. */
	assertTrue( Count( image, -1, 188, 35, 5, 11 ) > 30 );
	// Nothing may appear above or below the line near its first point, so arrow type 1 puts no
	// head on the start.
	assertEquals( 0, Count( image, -1, 45, 35, 10, 4 ) + Count( image, -1, 45, 43, 10, 4 ) );
	GlgPoint end = ((GlgGDataPoint)((GlgDynArray)line.pt_array).array[ 1 ]).xf_value;
	// The head adds exactly 15 to the screen box past the transformed last point.
	assertEquals( end.x + 15, line.screen_bbox.p2.x, 0. );
	/* Fill amount .5 at direction 90: the text's lower half only. */
	GlgCube box = text.screen_bbox;
	// The middle row is skipped on each side (h - 1 rows) so that a rounded half-way line cannot
	// decide either count.
	int x = (int)box.p1.x, w = (int)( box.p2.x - box.p1.x ), h = (int)( box.p2.y - box.p1.y ) / 2;
	assertEquals( 0, Count( image, RED, x, (int)box.p1.y, w, h - 1 ) );
	assertTrue( Count( image, RED, x, (int)box.p1.y + h + 1, w, h - 1 ) > 50 );
    }

    @Test
    public void textLaysOutByTypeAnchoringAndDirection() throws Exception {
	GlgText left_top = new GlgText( "Anchored", 1 );
	At( left_top.point1_obj, 100, 100 );
	// Anchoring 0x11 and 0x22 at the same point: one box must start at the point and the other end
	// there, with equal widths.
	D( left_top.anchoring_obj, 0x11 );
	GlgText right_bottom = new GlgText( "Anchored", 1 );
	At( right_bottom.point1_obj, 100, 100 );
	D( right_bottom.anchoring_obj, 0x22 );
	// Types 5, 6 and 2 are each confined to a 100-pixel box from (200, 200) to (300, 300).
	GlgText truncated = new GlgText( "A string much too long for its box", 5 );
	GlgText wrapped = new GlgText( "A string much too long for its box", 6 );
	GlgText fitted = new GlgText( "Fitted text", 2 );
	for( GlgText text : new GlgText[]{ truncated, wrapped, fitted } ) {
	    At( text.point1_obj, 200, 200 );
	    At( text.point2_obj, 300, 300 );
	    D( text.font_size_obj, 6 );
	}
	GlgText turned = new GlgText( "Turned", 1 );
	At( turned.point1_obj, 300, 100 );
	D( turned.direction_obj, 2 );
	GlgText edit = new GlgText( "Edit", 3 );
	At( edit.point1_obj, 20, 300 );
	At( edit.point2_obj, 120, 330 );
	GlgText boxed = new GlgText( "Boxed", 1 );
	At( boxed.point1_obj, 60, 200 );
	boxed.box_attr = new GlgBoxAttr();
	Color( ((GlgBoxAttr)boxed.box_attr).fill_color_obj, GREEN );

	BufferedImage image =
	    Paint( Viewport( left_top, right_bottom, truncated, wrapped, fitted, turned, edit, boxed ) );
	GlgPoint point = ((GlgGDataPoint)left_top.point1_obj).xf_value;
	assertEquals( point.x, left_top.screen_bbox.p1.x, 0. );
	assertEquals( point.y, left_top.screen_bbox.p1.y, 0. );
	assertEquals( point.x, right_bottom.screen_bbox.p2.x, 0. );
	assertEquals( point.y, right_bottom.screen_bbox.p2.y, 0. );
	assertEquals( left_top.screen_bbox.p2.x - left_top.screen_bbox.p1.x,
		      right_bottom.screen_bbox.p2.x - right_bottom.screen_bbox.p1.x, 0. );

	assertTrue( truncated.fit_string.endsWith( "..." ) );
	assertTrue( wrapped.fit_string.indexOf( '\n' ) > 0 );
	// Replacing the newlines with spaces gives back the original, so wrapping only turned spaces
	// into line breaks.
	assertEquals( "A string much too long for its box", wrapped.fit_string.replace( '\n', ' ' ) );
	for( GlgText text : new GlgText[]{ truncated, fitted } )
	    assertTrue( text.screen_bbox.p2.x - text.screen_bbox.p1.x <= 100 );
	// The fitted text and the truncated one must end up with different font objects.
	assertNotSame( truncated.used_font, fitted.used_font );
	// Direction 2 must lay the text out taller than it is wide.
	assertTrue( turned.screen_bbox.p2.y - turned.screen_bbox.p1.y > turned.screen_bbox.p2.x - turned.screen_bbox.p1.x );
	// Type 3's box must end exactly at its second point, and something must be drawn inside it.
	assertEquals( ((GlgGDataPoint)edit.point2_obj).xf_value.x, edit.screen_bbox.p2.x, 0. );
	assertTrue( Count( image, -1, 20, 300, 100, 30 ) > 10 );
	assertTrue( Count( image, GREEN, 30, 180, 60, 40 ) > 200 );
    }

    /**
     * The timeout fails the test instead of hanging if wrapping a string with a tab does not
     * finish; the tab must also survive in the wrapped string.
     */
    @Test( timeout = 20000 )
    public void wrappedTextWithATabDraws() throws Exception {
	GlgText wrapped = new GlgText( "A string\twith a tab, too long for its box", 6 );
	At( wrapped.point1_obj, 200, 200 );
	At( wrapped.point2_obj, 300, 300 );
	Paint( Viewport( wrapped ) );
	assertTrue( wrapped.fit_string.indexOf( '\n' ) > 0 );
	assertTrue( wrapped.fit_string.indexOf( '\t' ) > 0 );
    }

    @Test
    public void shadowsBevelRaisedWhenPositiveAndSunkenWhenNegative() throws Exception {
	GlgLightViewport light_vp = new GlgLightViewport( (GlgObject)null );
	At( light_vp.point1_obj, 100, 100 );
	At( light_vp.point2_obj, 300, 300 );
	// Both faces are 0x808080, so the lighter and darker bevel sides are 0x80 plus or minus 0x40:
	// rows 2 and 397 lie within the window's 3-pixel bevel, and rows 102 and 297 within the light
	// viewport's, which runs from 100 to 300.
	Color( ((GlgLineAttr)light_vp.background_obj).fill_color_obj, 0x808080 );
	D( light_vp.shadow_thickness_obj, -3 );
	GlgViewport vp = Viewport( light_vp );
	Color( vp.fill_color_obj, 0x808080 );
	D( ((GlgScreen)vp.screen).shadow_thickness_obj, 3 );
	BufferedImage image = Paint( vp );
	/* The window's top edge lighter and its bottom one darker; the light viewport's reversed. */
	assertEquals( 0xc0c0c0, Rgb( image, 200, 2 ) );
	assertEquals( 0x404040, Rgb( image, 200, 397 ) );
	assertEquals( 0x404040, Rgb( image, 200, 102 ) );
	assertEquals( 0xc0c0c0, Rgb( image, 200, 297 ) );
    }

    @Test
    public void subdrawingLoadsInTheCharsetOfTheDrawingHoldingIt() throws Exception {
	java.io.File sub = java.io.File.createTempFile( "DrawTest", ".g" ), top = java.io.File.createTempFile( "DrawTest", ".g" );
	try {
	    // Both files are saved and loaded as ISO-8859-1; the non-ASCII text comes back intact only
	    // if the subdrawing is read in that charset too.
	    assertTrue( new GlgText( "Grüße", 1 ).SaveObject( sub.getPath(), "ISO-8859-1" ) );
	    GlgReference ref = new GlgReference( 1, null, null, null );
	    ref.name = "Sub";
	    ((GlgSDataValue)((GlgDataPoint)ref.drawing_file).data_obj).value = sub.getPath();
	    assertTrue( Viewport( ref ).SaveObject( top.getPath(), "ISO-8859-1" ) );
	    GlgObject vp = GlgObject.LoadWidget( top.getPath(), 0, "ISO-8859-1" );
	    // The hierarchy is set up on the event thread before ref_obj is read, since the check
	    // reads the subdrawing through it.
	    SwingUtilities.invokeAndWait( vp::SetupHierarchy );
	    assertEquals( "Grüße", ((GlgReference)vp.GetResourceObject( "Sub" )).ref_obj.GetSResource( "String" ) );
	}
	finally {
	    sub.delete();
	    top.delete();
	}
    }

    @Test
    public void depthOrderComparesEachPolygonWithTheOthersPlane() {
	// Near is flat at screen z 0, far at 10, and tilted runs from -10 to 20, crossing near's
	// plane; the expected results are 1 for (near, far), -1 when they are swapped, and 0 for the
	// crossing pair.
	GlgPolygon near = Plane( 0., 0. ), far = Plane( 10., 10. ), tilted = Plane( -10., 20. );
	assertEquals( 1, GlgZSort.ObjectInFrontOfObjectSymm( near, far ) );
	assertEquals( -1, GlgZSort.ObjectInFrontOfObjectSymm( far, near ) );
	assertEquals( 0, GlgZSort.ObjectInFrontOfObjectSymm( near, tilted ) );
    }

    /** A 100 by 100 square at screen z z1 on its left edge and z2 on its right one. */
    static GlgPolygon Plane( double z1, double z2 ) {
	GlgPolygon polygon = new GlgPolygon( 4, null );
	// The transformed xf_value points are written directly, so no viewport or Update is needed:
	// (0, 0, z1), (100, 0, z2), (100, 100, z2) and (0, 100, z1), with the normal worked out from
	// them before use.
	double[] xz = { 0, z1, 100, z2, 100, z2, 0, z1 };
	for( int i = 0; i < 4; ++i ) {
	    GlgPoint p = ((GlgGDataPoint)((GlgDynArray)polygon.pt_array).array[ i ]).xf_value;
	    p.x = xz[ 2 * i ];
	    p.y = i < 2 ? 0 : 100;
	    p.z = xz[ 2 * i + 1 ];
	}
	polygon.normal_vector = new GlgPoint();
	GlgUtil.GetPolygonNormalVector( polygon, polygon.normal_vector );
	return polygon;
    }
}
