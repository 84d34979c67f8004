/*
 * Shows a GlgGIS object inside a viewport in a Swing window, with map images and queries answered
 * by a MapServer started in setUp, and checks conversions, drawing, queries and error reporting.
 * show builds the drawing on the event thread. pixel lets pending paints finish and then reads the
 * screen with Robot, so the tests need a real display. Errors go to a synchronized list because
 * the handler can run on the event thread as well as the test thread. tearDown stops the server,
 * removes any map callback and disposes the window.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import mapserver.MapServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A GIS object shows the map of the stand-in map server on loopback and answers queries. */
public class GISTest {
    MapServer server;
    JFrame frame;
    GlgJLWBean bean;
    GlgObject vp;
    GlgGIS gis;
    GlgMarker pin;
    final List<String> errors = Collections.synchronizedList( new ArrayList<>() );

    @Before
    public void setUp() throws Exception {
	GlgObject.Init();
	GlgObject.SetErrorHandler( ( message, code, e ) -> errors.add( message ) );
	// Each test gets its own server; tests reach it through server.url().
	server = new MapServer( 0 );
    }

    @After
    public void tearDown() throws Exception {
	server.stop();
	// Removes the callback that customCallbackAnswersFirst installs, so it cannot answer queries
	// in later tests.
	GlgObject.SetGISMapCallback( null );
	// frame is still null when show never ran.
	if( frame != null )
	    SwingUtilities.invokeAndWait( frame::dispose );
    }

    /** Shows a green viewport holding the GIS object Map (top off the window) and its marker Pin. */
    void show( String url ) throws Exception {
	SwingUtilities.invokeAndWait( () -> {
	    gis = new GlgGIS( (String) null, null );
	    vp = new GlgViewport( (GlgObject) null );
	    vp.AddObject( gis, 0, 0 );
	    assertTrue( gis.SetSResource( "Name", "Map" ) );
	    vp.SetGResource( "Map/Point1", -700., -700., 0. );
	    // Point2's y of 1300 puts the top of the GIS area beyond the viewport, which is why
	    // clipped_proj is true in mapShownConvertedAndQueried.
	    vp.SetGResource( "Map/Point2", 700., 1300., 0. );
	    vp.SetGResource( "FillColor", 0., 1., 0. );
	    // A null URL means no map is requested, as noServerURLShowsNoMap relies on.
	    vp.SetSResource( "Map/GISMapServerURL", url );
	    pin = new GlgMarker();
	    pin.SetSResource( "Name", "Pin" );
	    gis.AddObject( pin, 0, 0 );
	    // Pin sits in the GIS object's array, so this point is read as lon 10, lat 50 rather than
	    // as drawing coordinates.
	    vp.SetGResource( "Map/GISArray/Pin/Point", 10., 50., 0. );
	    bean = new GlgJLWBean();
	    frame = new JFrame( "GIS" );
	    frame.add( bean );
	    frame.setSize( 400, 300 );
	    frame.setVisible( true );
	    bean.SetDrawingObject( vp );
	} );
    }

    /** The window's pixel at screen point pt of the drawing, after pending paints. */
    Color pixel( GlgPoint pt ) throws Exception {
	// Update queues a paint. The sleep and the empty invokeAndWait let any paint queued meanwhile
	// run before the capture.
	SwingUtilities.invokeAndWait( () -> bean.Update() );
	Thread.sleep( 500 );
	SwingUtilities.invokeAndWait( () -> {} );
	Point at = bean.getLocationOnScreen();
	// A 3×3 region centred on pt, given relative to the bean's screen position. The point's
	// coordinates are truncated to whole pixels, and pixel (1, 1) is the centre.
	BufferedImage img = new Robot().createScreenCapture(
	    new Rectangle( at.x + (int) pt.x - 1, at.y + (int) pt.y - 1, 3, 3 ) );
	return new Color( img.getRGB( 1, 1 ) );
    }

    static GlgPoint point( double x, double y ) {
	GlgPoint pt = new GlgPoint();
	pt.x = x;
	pt.y = y;
	return pt;
    }

    static boolean red( Color c ) {
	// Loose thresholds: red above 150, green and blue both below 110.
	return c.getRed() > 150 && c.getGreen() < 110 && c.getBlue() < 110;
    }

    @Test
    public void mapShownConvertedAndQueried() throws Exception {
	show( server.url() );
	// Polls for up to 100 × 100 ms, that is 10 s. Double.valueOf(1.).equals also copes with a null
	// result while the resource is not yet available.
	for( int i = 0; i < 100 && !Double.valueOf( 1. ).equals( vp.GetDResource( "Map/ImageLoaded" ) ); i++ )
	    Thread.sleep( 100 );
	assertEquals( 1., vp.GetDResource( "Map/ImageLoaded" ), 0. );

	// The stand-in draws its place Esker (lon 80, lat 25) as a red dot where the GIS object
	// puts that lon/lat on the screen.
	GlgPoint esker = point( 80., 25. ), screen = new GlgPoint(), back = new GlgPoint();
	// Type 0 with false converts lon/lat to screen pixels; with true, as used below, it converts
	// back.
	assertTrue( vp.GISConvert( "Map", 0, false, esker, screen ) );
	assertTrue( red( pixel( screen ) ) );
	// Away from lines and dots the map shows the GIS object's fill colour, black by default.
	GlgPoint sea = new GlgPoint();
	vp.GISConvert( "Map", 0, false, point( -165., -75. ), sea );
	Color bg = pixel( sea );
	assertTrue( bg.toString(), bg.getRed() < 40 && bg.getGreen() < 40 && bg.getBlue() < 40 );
	vp.GISConvert( "Map", 0, true, screen, back );
	assertEquals( 80., back.x, 1e-9 );
	assertEquals( 25., back.y, 1e-9 );
	// A marker held by the GIS object is placed by its lon/lat.
	vp.GISConvert( "Map", 0, false, point( 10., 50. ), back );
	// The marker's transformed point equals the screen position of its lon/lat.
	assertEquals( back.x, ((GlgGDataPoint) pin.pdata_obj).xf_value.x, 1e-9 );
	assertEquals( back.y, ((GlgGDataPoint) pin.pdata_obj).xf_value.y, 1e-9 );

	// Drawing coordinates: the area is clipped at the top, so these go through the viewport's
	// world/screen conversion; world 0,0 is the middle of the window.
	GlgPoint world = new GlgPoint(), middle = new GlgPoint();
	assertTrue( gis.clipped_proj );
	// Type 4 gives drawing coordinates, and the round trip recovers 80, 25.
	assertTrue( vp.GISConvert( "Map", 4, false, esker, world ) );
	vp.GISConvert( "Map", 4, true, world, back );
	assertEquals( 80., back.x, 1e-9 );
	assertEquals( 25., back.y, 1e-9 );
	assertTrue( gis.WorldToScreenInternal( true, point( 0., 0. ), middle ) );
	// Pixel rows and columns run from 0 to width - 1, so the middle is (width - 1) / 2, allowed to
	// be off by one pixel.
	assertEquals( ( bean.getWidth() - 1 ) / 2., middle.x, 1. );
	assertEquals( ( bean.getHeight() - 1 ) / 2., middle.y, 1. );

	// A new center requests a new map with Esker in the middle.
	SwingUtilities.invokeAndWait( () -> { vp.SetGResource( "Map/GISCenter", 80., 25., 0. ); bean.Update(); } );
	assertEquals( 80., vp.GetGResource( "Map/GISUsedCenter" ).x, 1e-9 );
	vp.GISConvert( "Map", 0, false, esker, screen );
	// With Esker at the center, its screen x is halfway between the GIS area's min_x and max_x.
	assertEquals( ( gis.min_x + gis.max_x ) / 2., screen.x, 1. );
	assertTrue( red( pixel( screen ) ) );

	// The server's answer for lon 85, lat 30 must come through unchanged.
	assertEquals( MapServer.elevationAt( 85., 30. ), vp.GISGetElevation( "Map", "elevation", 85., 30. ), 0. );
	// Selecting on the places layer at Esker's screen point returns that feature's attributes.
	GlgObject selection = vp.GISCreateSelection( "Map", "places", screen.x, screen.y, 0 );
	assertEquals( "Esker", selection.GetSResource( "places/Selection/Feature/Attributes/Name" ) );
	assertTrue( errors.toString(), errors.isEmpty() );
    }

    /** An installed map callback answers the elevation query (given lat, lon) before the server. */
    @Test
    public void customCallbackAnswersFirst() throws Exception {
	show( server.url() );
	GlgObject.SetGISMapCallback( new GlgCustomGISCallback() {
	    public String GetMapURL( GlgObject gis, int width, int height, boolean clipped, int clip_min_x,
				     int clip_max_x, int clip_min_y, int clip_max_y, String url, String file,
				     String layers, double center_x, double center_y, double extent_x,
				     double extent_y, double angle, int projection, boolean stretch,
				     int verbosity, GlgPoint fill_color, Object client_data ) {
		return null;
	    }
	    public GlgDouble GetMapData( GlgObject gis, String url, String file, String layer, int verbosity,
					 Object client_data, double lat, double lon, String query ) {
		// Answers lat × 1000 + lon. GISGetElevation passes lon 85 and lat 30 and gets 30085, which
		// shows both that this answer was used and that the callback receives lat before lon.
		return query.equals( "elevation" ) ? new GlgDouble( lat * 1000. + lon ) : null;
	    }
	    public GlgObject GetMapSelection( GlgObject gis, int width, int height, String url, String file,
					      String layer, double center_x, double center_y, double extent_x,
					      double extent_y, double angle, int projection, boolean stretch,
					      int verbosity, Object client_data, int x, int y, int resolution,
					      int select_labels ) {
		return null;
	    }
	} );
	assertEquals( 30085., vp.GISGetElevation( "Map", "elevation", 85., 30. ), 0. );
    }

    /** Without a map server URL no map is requested; the viewport draws and queries give null. */
    @Test
    public void noServerURLShowsNoMap() throws Exception {
	show( null );
	// With no map drawn, the middle of the window shows the viewport's green fill.
	Color c = pixel( point( bean.getWidth() / 2, bean.getHeight() / 2 ) );
	assertTrue( c.toString(), c.getGreen() > 200 && c.getRed() < 50 );
	assertNull( vp.GISGetElevation( "Map", "elevation", 85., 30. ) );
	assertNull( vp.GISCreateSelection( "Map", "places", gis.min_x + 1, gis.min_y + 1, 0 ) );
	assertTrue( errors.toString(), errors.isEmpty() );
    }

    @Test
    public void serverDownIsReportedAndTheViewportStillDraws() throws Exception {
	// The URL is read before stopping the server, so show points at an address that no longer
	// answers.
	String url = server.url();
	server.stop();
	show( url );
	// The failed map request is reported with the URL and the query string that follows it.
	assertTrue( errors.toString(), errors.stream().anyMatch( m -> m.contains( url + "?VERSION" ) ) );
	Color c = pixel( point( bean.getWidth() / 2, bean.getHeight() / 2 ) );
	assertTrue( c.toString(), c.getGreen() > 200 && c.getRed() < 50 );

	errors.clear();
	assertNull( vp.GISGetElevation( "Map", "elevation", 85., 30. ) );
	assertNull( vp.GISCreateSelection( "Map", "places", gis.min_x + 1, gis.min_y + 1, 0 ) );
	// Each of the two queries reports its own failure to open the URL.
	assertEquals( 2, errors.stream().filter( m -> m.startsWith( "Can't open map server URL" ) ).count() );
    }

    @Test
    public void badRepliesGiveNull() throws Exception {
	show( server.url() );
	errors.clear();
	// The stand-in answers an unknown layer with an exception, a point off the world with no data.
	assertNull( vp.GISGetElevation( "Map", "roads", 85., 30. ) );
	assertTrue( errors.toString(), errors.contains( "Unknown elevation data exception." ) );
	errors.clear();
	// A longitude of 200 lies off the world; the result is null and no message is reported.
	assertNull( vp.GISGetElevation( "Map", "elevation", 200., 30. ) );
	assertTrue( errors.toString(), errors.isEmpty() );

	// The reply ends right after SelectionType, so reading runs out of lines and reports a null
	// line.
	assertNull( gis.ProcessSelection( new BufferedReader( new StringReader(
	    "GlmSelectionData\nLayer: <places>\nSelection\nSelectionType: <Point>\n" ) ) ) );
	assertTrue( errors.toString(), errors.contains( "Error reading selection request: null line." ) );
	// A non-numeric elevation value is reported as a syntax error that quotes it.
	assertNull( GlgGIS.ProcessElevation( new BufferedReader( new StringReader(
	    "<Elevation>high</Elevation>\n" ) ) ) );
	assertTrue( errors.toString(), errors.contains( "Syntax error in elevation data <high>" ) );

	// This GIS object is never added to a viewport or set up, so both conversions are refused.
	GlgObject unset = new GlgGIS( server.url(), null );
	assertFalse( unset.WorldToScreenInternal( true, point( 0., 0. ), new GlgPoint() ) );
	assertFalse( unset.GISConvert( null, 0, false, point( 0., 0. ), new GlgPoint() ) );
    }
}
