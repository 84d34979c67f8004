/*
 * Tests command scripts that the bean reads from URLs on a timer, single script lines interpreted
 * one at a time, and JavaScript files used by a viewport or by a script xform. Each test gets a
 * fresh temporary directory for its files and a handler that collects errors; tearDown restores
 * the previous handler, then deletes the directory's files and the directory itself. Drawing
 * builds a red filled square for the bean to show, and CenterPixel paints the bean into an image
 * to read the colour at its centre. OnEdt runs a body on the event thread and rethrows its failure
 * on the caller's thread, so JUnit sees the failure.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Data scripts from URLs and viewport scripts. */
public class ScriptTest {
    File dir;
    List<String> errors = new ArrayList<>();
    GlgErrorHandler old_handler;

    @Before
    public void setUp() throws Exception {
	GlgObject.Init();
	dir = Files.createTempDirectory( "script" ).toFile();
	old_handler = GlgObject.SetErrorHandler( ( s, code, e ) -> errors.add( s ) );
    }

    @After
    public void tearDown() {
	GlgObject.SetErrorHandler( old_handler );
	// Only plain files are written directly into dir, so deleting each listed file is enough
	// before removing the directory.
	for( File f : dir.listFiles() )
	    f.delete();
	dir.delete();
    }

    File Write( String name, String text ) throws Exception {
	File file = new File( dir, name );
	// Writing again to the same name replaces the file, which the data-URL test relies on to
	// change what is read in the next period.
	Files.write( file.toPath(), text.getBytes( "UTF-8" ) );
	return file;
    }

    /** A viewport holding a red filled square named "poly". */
    static GlgViewport Drawing() {
	GlgViewport vp = new GlgViewport( (GlgObject)null );
	// The name $Widget lets LoadWidget pick this viewport after a save.
	vp.name = "$Widget";
	GlgPolygon poly = new GlgPolygon( 4, null );
	poly.name = "poly";
	double[] xy = { -500, -500, 500, -500, 500, 500, -500, 500 };
	for( int i = 0; i < 4; ++i ) {
	    // Each corner's value is set in place, giving a square from -500 to 500 on both axes.
	    GlgPoint p = ((GlgGDataValue)((GlgDataPoint)((GlgDynArray)poly.pt_array).array[ i ]).data_obj).value;
	    p.x = xy[ 2 * i ];
	    p.y = xy[ 2 * i + 1 ];
	}
	((GlgDDataValue)((GlgDataPoint)poly.fill_type).data_obj).value = 2.;
	((GlgGDataValue)((GlgDataPoint)poly.fill_color).data_obj).value.x = 1.;
	poly.shading = 0;
	((GlgContainer)vp.drawn_obj).Add( poly, 0, 0, null, null );
	return vp;
    }

    static int CenterPixel( GlgJLWBean bean ) throws Exception {
	BufferedImage image = new BufferedImage( bean.getWidth(), bean.getHeight(),
						 BufferedImage.TYPE_INT_RGB );
	SwingUtilities.invokeAndWait( () -> bean.paint( image.getGraphics() ) );
	// TYPE_INT_RGB still reports an alpha byte in getRGB, so the mask keeps only the colour.
	// FillColor's x, y and z act as red, green and blue: 0 1 0 reads back as 0x00ff00.
	return image.getRGB( bean.getWidth() / 2, bean.getHeight() / 2 ) & 0xffffff;
    }

    interface Body { void run() throws Exception; }

    /** Runs a test body on the event thread, where the drawing's window paints. */
    static void OnEdt( Body body ) throws Throwable {
	// The throwable is stored here on the event thread and rethrown after invokeAndWait returns.
	Throwable[] failure = { null };
	SwingUtilities.invokeAndWait( () -> {
		try { body.run(); } catch( Throwable t ) { failure[ 0 ] = t; } } );
	if( failure[ 0 ] != null )
	    throw failure[ 0 ];
    }

    @Test
    public void setupAndDataScriptsSetTheBeansDrawing() throws Exception {
	File setup = Write( "setup.txt", "set_value poly/LineWidth 3\n" );
	File data = Write( "data.txt", "set_value poly/FillColor 0 1 0\n" );
	CountDownLatch ready = new CountDownLatch( 1 );
	// ReadyCallback releases the waiting test thread, and UpdateCallback calls Update so that each
	// data script's values are drawn.
	GlgJLWBean bean = new GlgJLWBean() {
		public void ReadyCallback( GlgObject vp ) { ready.countDown(); }
		public void UpdateCallback( GlgObject vp ) { vp.Update(); } };
	bean.SetSetupDataURL( setup.toURI().toString() );
	bean.SetDataURL( data.toURI().toString() );
	bean.SetUpdatePeriod( 0.1 );
	bean.SetDrawingObject( Drawing() );
	JFrame frame = new JFrame();
	// Adding the bean to a visible frame, on the event thread, is what brings the drawing up and
	// starts the data timer.
	SwingUtilities.invokeAndWait( () -> {
		frame.getContentPane().add( bean );
		frame.setSize( 200, 200 );
		frame.setVisible( true );
	    } );
	try {
	    // Waits up to ten seconds for the drawing to be ready; by then the setup script has set
	    // the width to 3.
	    assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
	    assertEquals( 3., bean.GetDResource( "poly/LineWidth" ), 0. );
	    // The data URL is read on a timer, so the colour is polled up to 50 times, 100 ms apart,
	    // before the final check.
	    for( int i = 0; i < 50 && CenterPixel( bean ) != 0x00ff00; ++i )
		Thread.sleep( 100 );
	    assertEquals( 0x00ff00, CenterPixel( bean ) );

	    // The data file is read again each period.
	    Write( "data.txt", "set_value poly/FillColor 0 0 1\n" );
	    // After the file is rewritten, the next period's read turns the square blue.
	    for( int i = 0; i < 50 && CenterPixel( bean ) != 0x0000ff; ++i )
		Thread.sleep( 100 );
	    assertEquals( 0x0000ff, CenterPixel( bean ) );

	    assertEquals( new ArrayList<String>(), errors );

	    // Stopping the bean on the event thread releases its timer, which the next line checks.
	    SwingUtilities.invokeAndWait( () -> { frame.setVisible( false ); bean.stop(); } );
	    assertNull( bean.glg_comp.DataTimer );
	}
	finally {
	    frame.dispose();
	}
    }

    @Test
    public void badScriptLinesAreReportedAndTheNextOnesRun() throws Throwable {
	OnEdt( () -> {
	    GlgViewport vp = Drawing();
	    vp.SetupHierarchy();
	    // Three lines fail: an unknown command, a missing object and a non-numeric value. The
	    // empty line adds no error, and the last two lines still apply.
	    String[] lines = { "bogus 1", "set_value nosuch/LineWidth 2", "set_value poly/LineWidth x",
			       "", "set_value poly/LineWidth 4", "set_value poly/FillColor 0 0 1" };
	    for( String line : lines )
		GlgScript.obInterpretMessage( vp, line, null );
	    assertEquals( errors.toString(), 3, errors.size() );
	    assertEquals( 4., vp.GetDResource( "poly/LineWidth" ), 0. );
	    assertEquals( 1., vp.GetGResource( "poly/FillColor" ).z, 0. );

	    errors.clear();
	    // Opening a data URL for a missing file returns false and reports one error.
	    assertFalse( new GlgJLWBean().glg_comp.OpenDataURL( new File( dir, "none" ).toURI().toString() ) );
	    assertEquals( 1, errors.size() );
	} );
    }

    @Test
    public void viewportScriptFileSetsItsResources() throws Throwable {
	OnEdt( () -> {
	    Write( "vp.js", "function Width() { return 7; }\n" +
		   "viewport.SetDResource( 'poly/LineWidth', Width() );\n" );
	    GlgViewport drawing = Drawing();
	    drawing.script_file = "vp.js";   // Found beside the drawing.
	    File file = new File( dir, "drawing.g" );
	    // The drawing is saved into dir and loaded back from there, so that the relative script
	    // name is resolved against the drawing's location.
	    assertTrue( drawing.SaveObject( file.getPath(), null ) );

	    GlgObject vp = GlgObject.LoadWidget( file.getPath(), 0 );
	    vp.SetupHierarchy();
	    vp.Update();
	    assertEquals( 7., vp.GetDResource( "poly/LineWidth" ), 0. );
	    assertEquals( new ArrayList<String>(), errors );
	} );
    }

    @Test
    public void scriptErrorsAreReportedAndTheDrawingStillWorks() throws Throwable {
	OnEdt( () -> {
	    GlgViewport vp = Drawing();
	    // A missing closing parenthesis makes the script fail to compile, which is reported once,
	    // at setup, as a JavaScript error.
	    Write( "bad.js", "viewport.SetDResource( 'poly/LineWidth', 5;\n" );
	    vp.script_file = new File( dir, "bad.js" ).getPath();
	    vp.SetupHierarchy();
	    assertEquals( 1, errors.size() );
	    assertTrue( errors.get( 0 ).startsWith( "JavaScript error" ) );
	    // Setting JScriptFile to a missing file reports "Can't open" at once, without another
	    // setup.
	    vp.SetSResource( "JScriptFile", new File( dir, "none.js" ).getPath() );
	    assertEquals( 2, errors.size() );
	    assertTrue( errors.get( 1 ).startsWith( "Can't open" ) );
	    // Resources can still be set and updated after both script errors.
	    assertTrue( vp.SetDResource( "poly/LineWidth", 2. ) );
	    vp.Update();
	    assertEquals( 2., vp.GetDResource( "poly/LineWidth" ), 0. );
	} );
    }

    @Test
    public void scriptXformComputesFromItsParameters() throws Throwable {
	OnEdt( () -> {
	    GlgViewport vp = Drawing();
	    Write( "vp.js", "function Scale( v ) { return v * k; }\n" );
	    vp.script_file = new File( dir, "vp.js" ).getPath();
	    // obj1 holds the expression and obj2 the parameter array. Here args[0] is 3 and the second
	    // parameter, named k, is 4, so Scale returns 3 * 4 = 12.
	    GlgXform xform = new GlgXform( 0, 56, null, null );
	    ((GlgSDataValue)((GlgDataPoint)xform.obj1).data_obj).value = "Scale( args[ 0 ] )";
	    GlgDynArray params = (GlgDynArray)xform.obj2;
	    ((GlgDDataValue)((GlgDataPoint)params.array[ 0 ]).data_obj).value = 3.;
	    ((GlgDDataValue)((GlgDataPoint)params.array[ 1 ]).data_obj).value = 4.;
	    ((GlgObject)params.array[ 1 ]).name = "k";
	    GlgPolygon poly = (GlgPolygon)vp.GetResourceObject( "poly" );
	    ((GlgDDataValue)((GlgDataPoint)poly.fill_type).data_obj).value = 3.;   // Edge drawn too.
	    ((GlgDataPoint)poly.thickness).data_obj.xform = xform;
	    vp.SetupHierarchy();
	    vp.Update();
	    // The transformed width is 3 * 4 = 12; after k is set to 5 below, it becomes 3 * 5 = 15.
	    assertEquals( 12., ((GlgDDataPoint)poly.thickness).xf_value, 0. );

	    // A named parameter is a resource; a changed script is compiled again, an error gives 0.
	    assertTrue( vp.SetDResource( "poly/LineWidth/k", 5. ) );
	    vp.Update();
	    assertEquals( 15., ((GlgDDataPoint)poly.thickness).xf_value, 0. );
	    assertTrue( errors.isEmpty() );

	    // The expression is changed to one that cannot compile; the next update leaves the
	    // transformed value at 0 and reports a JavaScript error.
	    assertTrue( vp.SetSResource( "poly/LineWidth/Xform/XformAttr1", "Scale(" ) );
	    vp.Update();
	    assertEquals( 0., ((GlgDDataPoint)poly.thickness).xf_value, 0. );
	    assertTrue( errors.stream().anyMatch( s -> s.startsWith( "JavaScript error" ) ) );
	} );
    }
}
