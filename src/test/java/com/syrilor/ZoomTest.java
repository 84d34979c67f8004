/*
 * Tests zoom and pan through a bean: SetZoom, the mouse zoom modes, and native or drawn
 * scrollbars. Show, Image, Rgb, Polygon, Viewport and the shared bean come from DrawTest by static
 * import, and each test hands Show a viewport and a block of checks. Inside a block, Run applies a
 * change and then Update on the event thread. Box reads the square's screen box and Pixel reads
 * colours, so results are checked in pixels. Drag sends a press, two drags and a release, and Bar
 * searches the bean for Swing scrollbars. The global error handler is swapped for one test and
 * restored in finally.
 */
package com.syrilor;

import static org.junit.Assert.*;
import static com.syrilor.DrawTest.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** SetZoom, the zoom and pan modes of the mouse and the pan scrollbars. */
public class ZoomTest {
    @BeforeClass
    public static void init() {
	GlgObject.Init();
    }

    /** The colour the bean shows at pixel (x, y). */
    static int Pixel( int x, int y ) throws Exception {
	// Reads one pixel from the image that DrawTest's Image returns for the bean.
	return Rgb( Image(), x, y );
    }

    /** A 100 by 100 square of colour rgb in the middle of the window. */
    static GlgPolygon Middle( int rgb ) {
	// Pixels 150 to 250 centre the square at (200, 200) of the 400-pixel window, so zooming about
	// the centre keeps its centre fixed.
	return DrawTest.Polygon( rgb, 150, 150, 250, 150, 250, 250, 150, 250 );
    }

    /** Runs the call on the event thread, then Update. */
    static void Run( Runnable call ) throws Exception {
	// Update follows each call, so the next Box or Pixel sees the change.
	SwingUtilities.invokeAndWait( () -> { call.run(); bean.Update(); } );
    }

    /** The screen box of obj's points: x1, y1, x2, y2. */
    static double[] Box( GlgObject obj ) throws Exception {
	GlgCube box = new GlgCube();
	// The point box is computed on the event thread and returned in the order x1, y1, x2, y2.
	SwingUtilities.invokeAndWait( () -> GlgAlign.GOobGetPointBox( obj, box ) );
	return new double[]{ box.p1.x, box.p1.y, box.p2.x, box.p2.y };
    }

    /** Presses the button at (x1, y1), drags to (x2, y2) and releases it there. */
    static void Drag( GlgViewport vp, int button, int x1, int y1, int x2, int y2 ) throws Exception {
	Component area = (Component)((GlgScreen)vp.screen).widget;
	// Any button other than 1 gets button 3's mask; the tests use only 1 and 3.
	int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
	SwingUtilities.invokeAndWait( () -> {
		area.dispatchEvent( new MouseEvent( area, MouseEvent.MOUSE_PRESSED, 0, mask, x1, y1, 1, false, button ) );
		// The middle drag passes halfway: from (200, 200) to (100, 300) it goes through (150,
		// 250). The release carries no mask because the button is up.
		area.dispatchEvent( new MouseEvent( area, MouseEvent.MOUSE_DRAGGED, 0, mask, ( x1 + x2 ) / 2,
						    ( y1 + y2 ) / 2, 0, false, 0 ) );
		area.dispatchEvent( new MouseEvent( area, MouseEvent.MOUSE_DRAGGED, 0, mask, x2, y2, 0, false, 0 ) );
		area.dispatchEvent( new MouseEvent( area, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, button ) );
	    } );
    }

    static JScrollBar Bar( Container parent, int orientation ) {
	for( Component c : parent.getComponents() ) {
	    // Searches depth-first through nested containers and returns the first bar with that
	    // orientation, or null.
	    JScrollBar bar = c instanceof JScrollBar && ((JScrollBar)c).getOrientation() == orientation ?
		(JScrollBar)c : c instanceof Container ? Bar( (Container)c, orientation ) : null;
	    if( bar != null )
		return bar;
	}
	return null;
    }

    static void assertBox( double[] expected, double[] box ) {
	for( int i = 0; i < 4; ++i )
	    assertEquals( "corner " + i, expected[ i ], box[ i ], 1.5 );
    }

    @Test
    public void zoomPanAndScrollTheDrawing() throws Exception {
	GlgPolygon square = Middle( DrawTest.RED );
	GlgViewport vp = DrawTest.Viewport( square );
	Show( vp, () -> {
	    assertEquals( DrawTest.WHITE, Pixel( 120, 200 ) );
	    Run( () -> assertTrue( bean.SetZoom( null, 'i', 2. ) ) );
	    // Twice the size around the centre: 100 to 300.
	    assertBox( new double[]{ 100, 100, 300, 300 }, Box( square ) );
	    // Pixel 120 was outside the square's original left edge at 150 and is now inside 100 to
	    // 300; pixel 90 is still outside.
	    assertEquals( DrawTest.RED, Pixel( 120, 200 ) );
	    assertEquals( DrawTest.WHITE, Pixel( 90, 200 ) );
	    // Screen to world inside the zoomed viewport: pixel (100, 300) is the square's corner.
	    GlgPoint world = new GlgPoint();
	    // The query runs on the event thread, and the world point is matched within 4 units.
	    SwingUtilities.invokeAndWait( () -> vp.ScreenToWorldInternal( true, new GlgPoint( 100, 300, 0 ), world ) );
	    assertEquals( -250., world.x, 4. );
	    assertEquals( -250., world.y, 4. );
	    Run( () -> bean.SetZoom( null, 'o', 2. ) );
	    assertBox( new double[]{ 150, 150, 250, 250 }, Box( square ) );
	    // Zoom 'n' after a threefold zoom brings the box back to 150 to 250, so it does not depend
	    // on the previous zoom.
	    Run( () -> { bean.SetZoom( null, 'i', 3. ); bean.SetZoom( null, 'n', 0. ); } );
	    assertBox( new double[]{ 150, 150, 250, 250 }, Box( square ) );

	    // Drag pan moves it with the mouse.
	    Run( () -> bean.SetZoom( null, 's', 0. ) );
	    Drag( vp, 1, 200, 200, 100, 300 );
	    // The drag moves by -100 across and +100 down, taking 150..250 to 50..150 across and
	    // 250..350 down.
	    assertBox( new double[]{ 50, 250, 150, 350 }, Box( square ) );
	    assertEquals( DrawTest.RED, Pixel( 60, 300 ) );
	    // Drag panning leaves ZoomToMode at 0.
	    assertEquals( 0., vp.GetDResource( "ZoomToMode" ), 0. );

	    // Zoom to a rectangle on the square's left half: 3.98 times, to the window's height.
	    Run( () -> { bean.SetZoom( null, 'n', 0. ); bean.SetZoom( null, 't', 0. ); } );
	    Drag( vp, 1, 150, 150, 200, 250 );
	    // The rectangle is 50 wide and 100 tall, centred at (175, 200), so its height sets a
	    // factor of about 3.95. The left edge 150 lies 25 left of that centre and lands near 200 -
	    // 25 × 3.95 ≈ 101. The right edge 250 lands near 496, and the top 150 near 200 - 50 × 3.95
	    // ≈ 2.
	    assertBox( new double[]{ 101.5, 2, 496.5, 397 }, Box( square ) );
	    // The zoom rectangle is cleared once the zoom is applied.
	    assertNull( vp.zoom_rect );
	    assertEquals( DrawTest.RED, Pixel( 380, 10 ) );

	    // Scrollbars: zoomed in 8 times the view is about half the square and in its middle.
	    Run( () -> { bean.SetZoom( null, 'n', 0. ); bean.SetZoom( null, 'i', 8. );
		    bean.SetDResource( "Pan", 3. ); } );
	    // The wait gives the bean time to add and lay out the scrollbars before Bar searches for
	    // them.
	    Thread.sleep( 300 );
	    JScrollBar h = Bar( bean, JScrollBar.HORIZONTAL ), v = Bar( bean, JScrollBar.VERTICAL );
	    assertNotNull( h );
	    assertNotNull( v );
	    assertTrue( h.isShowing() );
	    assertEquals( 383, h.getWidth() );
	    double[] box = Box( square );
	    // The visible fraction of the 10000 range equals the window's share of the zoomed square:
	    // about 383 / 800 ≈ .48. A value halfway through the remaining range means the view is
	    // centred.
	    assertEquals( 383. / ( box[ 2 ] - box[ 0 ] ), h.getVisibleAmount() / 10000., .02 );
	    assertEquals( .5, h.getValue() / ( 10000. - h.getVisibleAmount() ), .02 );
	    // Scrolled to the left end the square's left edge is at the window's; to the top, its top.
	    SwingUtilities.invokeAndWait( () -> { h.setValue( 0 ); v.setValue( 0 ); } );
	    box = Box( square );
	    assertEquals( 1., box[ 0 ], 1.5 );
	    assertEquals( 1., box[ 1 ], 1.5 );
	    SwingUtilities.invokeAndWait( () -> h.setValue( 10000 ) );
	    // Scrolled fully right, the square's right edge meets pixel 384.
	    assertEquals( 384., Box( square )[ 2 ], 1.5 );
	} );

	// Native scrollbars shown from the start: the whole drawing fits, so do the thumbs.
	GlgViewport panned = DrawTest.Viewport( Middle( DrawTest.RED ) );
	panned.pan_hint = 3;
	panned.scrollbar_type_hint = 1;
	Show( panned, () -> {
	    // Nothing needs scrolling, so each thumb spans the full range of 10000.
	    assertEquals( 10000, Bar( bean, JScrollBar.HORIZONTAL ).getVisibleAmount() );
	    assertEquals( 10000, Bar( bean, JScrollBar.VERTICAL ).getVisibleAmount() );
	} );
    }

    @Test
    public void drawnScrollbarsPan() throws Exception {
	GlgPolygon square = Middle( DrawTest.RED );
	GlgViewport vp = DrawTest.Viewport( square );
	Show( vp, () -> {
	    // With ScrollbarType 2 the bars are drawings reached through pan_x_obj and pan_y_obj, not
	    // Swing components.
	    Run( () -> { bean.SetDResource( "ScrollbarType", 2. ); bean.SetZoom( null, 'i', 8. );
		    bean.SetDResource( "Pan", 3. ); } );
	    // The bars are the widget drawings: the knob shows the window's half of the drawing.
	    GlgObject h = vp.pan_x_obj, v = vp.pan_y_obj;
	    assertEquals( .5, h.GetDResource( "SliderSize" ), .02 );
	    assertEquals( .5, v.GetDResource( "ValueY" ), .02 );
	    // Increase steps the value and pans the drawing left.
	    double x = Box( square )[ 0 ], value = h.GetDResource( "ValueX" );
	    WidgetTest.Click( h.GetResourceObject( "Increase" ), .5, .5 );
	    // One Increase click adds .01 to ValueX and pans the square left by more than 3 pixels.
	    assertEquals( value + .01, h.GetDResource( "ValueX" ), .001 );
	    assertTrue( Box( square )[ 0 ] < x - 3. );
	    // Dragging the vertical knob to the top shows the top of the drawing.
	    Component area = (Component)((GlgScreen)((GlgViewport)v).screen).widget;
	    // The drag runs from the middle of the vertical bar's height to its top, at x 7.
	    Drag( (GlgViewport)v, 1, 7, area.getHeight() / 2, 7, 0 );
	    assertEquals( 1., v.GetDResource( "ValueY" ), .001 );
	    // ValueY 1 is the top of the range, which puts the square's top at pixel 1.
	    assertEquals( 1., Box( square )[ 1 ], 1.5 );
	} );

	// A light viewport's bars and their buttons are light viewports (type 3) and pan it too.
	GlgLightViewport lv = new GlgLightViewport( (GlgObject)null );
	DrawTest.At( lv.point1_obj, 20, 20 );
	DrawTest.At( lv.point2_obj, 380, 380 );
	((GlgContainer)lv.drawn_obj).Add( square, 0, 0, null, null );
	Show( DrawTest.Viewport( lv ), () -> {
	    // Zoom and pan are set on the light viewport itself rather than through the bean.
	    Run( () -> { lv.SetZoom( null, 'i', 8. ); lv.SetDResource( "Pan", 3. ); } );
	    double x = Box( square )[ 0 ];
	    WidgetTest.Click( lv.pan_x_obj.GetResourceObject( "Increase" ), .5, .5 );
	    assertTrue( Box( square )[ 0 ] < x - 3. );
	} );
    }

    @Test
    public void zoomErrorsModesLightViewportAndAutoPan() throws Exception {
	GlgPolygon square = Middle( DrawTest.RED );
	square.name = "square";
	GlgPolygon inner = Middle( DrawTest.BLUE );
	GlgLightViewport lv = new GlgLightViewport( (GlgObject)null );
	lv.name = "lv";
	DrawTest.At( lv.point1_obj, 20, 20 );
	DrawTest.At( lv.point2_obj, 120, 120 );
	((GlgContainer)lv.drawn_obj).Add( inner, 0, 0, null, null );
	GlgViewport vp = DrawTest.Viewport( square, lv );
	String[] error = { null };
	GlgErrorHandler old = GlgObject.SetErrorHandler( ( s, code, e ) -> error[ 0 ] = s );
	try {
	    Show( vp, () -> {
		double[] start = Box( square ), inner_start = Box( inner );
		// An unknown type, a factor of 0 and an object that is no viewport are refused.
		for( Object[] call : new Object[][]{ { null, 'q', 2. }, { null, 'i', 0. }, { "square", 'i', 2. } } ) {
		    // Clearing the error before each call keeps a message from an earlier call from
		    // satisfying the check.
		    error[ 0 ] = null;
		    Run( () -> assertFalse( bean.SetZoom( (String)call[ 0 ], (char)call[ 1 ], (double)call[ 2 ] ) ) );
		    assertNotNull( error[ 0 ] );
		}
		// The refused calls leave the square where it started.
		assertBox( start, Box( square ) );

		// A light viewport zooms around the centre of its own window, the rest stays.
		Run( () -> assertTrue( bean.SetZoom( "lv", 'i', 2. ) ) );
		double[] box = Box( inner );
		// The inner square's width doubles and its centre stays put, while the outer square's box
		// is unchanged.
		assertEquals( 2. * ( inner_start[ 2 ] - inner_start[ 0 ] ), box[ 2 ] - box[ 0 ], 1. );
		assertEquals( ( inner_start[ 0 ] + inner_start[ 2 ] ) / 2., ( box[ 0 ] + box[ 2 ] ) / 2., 1. );
		assertBox( start, Box( square ) );

		// Another button aborts the zoom-to mode, a click without a drag ends it, 'e' too.
		Run( () -> bean.SetZoom( null, 't', 0. ) );
		Drag( vp, 3, 150, 150, 250, 250 );
		assertEquals( 0., vp.GetDResource( "ZoomToMode" ), 0. );
		Run( () -> bean.SetZoom( null, 't', 0. ) );
		// A one-pixel drag counts as a click without a drag.
		Drag( vp, 1, 150, 150, 151, 151 );
		assertEquals( 0., vp.GetDResource( "ZoomToMode" ), 0. );
		// 'e' ends the zoom-to mode that 't' started just before it.
		Run( () -> { bean.SetZoom( null, 't', 0. ); bean.SetZoom( null, 'e', 0. ); } );
		assertEquals( 0., vp.GetDResource( "ZoomToMode" ), 0. );
		assertBox( start, Box( square ) );

		// Automatic pan shows the scrollbars only while the drawing is bigger than the window.
		Run( () -> bean.SetDResource( "Pan", 12. ) );
		// While the drawing fits, ActivePan is 0. After a fivefold zoom it is 3, and after 'n' it
		// returns to 0.
		assertEquals( 0., vp.GetDResource( "ActivePan" ), 0. );
		Run( () -> bean.SetZoom( null, 'i', 5. ) );
		assertEquals( 3., vp.GetDResource( "ActivePan" ), 0. );
		Run( () -> bean.SetZoom( null, 'n', 0. ) );
		assertEquals( 0., vp.GetDResource( "ActivePan" ), 0. );
	    } );
	}
	finally {
	    // Restores the global error handler even when a check failed.
	    GlgObject.SetErrorHandler( old );
	}
    }
}
