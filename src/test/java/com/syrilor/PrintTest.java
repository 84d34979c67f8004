/*
 * Tests printing the shared bean's drawing to PostScript by checking the text that printing
 * writes. Print calls bean.Print on the Swing event thread, reads the temporary file back and then
 * deletes it; Page cuts the page-mapping lines out of that text. init runs the library's Init
 * once, before any test builds objects. The tests cover the path text each drawable emits,
 * gradients clipped to an outline, page layout and orientation, and how failures are reported
 * through the error handler.
 */
package com.syrilor;

import static org.junit.Assert.*;
import static com.syrilor.DrawTest.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Print writes the drawing shown in a bean to a PostScript file. */
public class PrintTest {
    @BeforeClass
    public static void init() {
	GlgObject.Init();
    }

    /** Prints through the bean into a temporary file; its text, or null if Print failed. */
    static String Print( double x, double y, double width, double height, boolean portrait,
			 boolean stretch ) throws Exception {
	// createTempFile makes the file up front, so there is a real path to pass to Print; the
	// finally block removes it whether Print succeeds, fails or throws.
	File ps = File.createTempFile( "PrintTest", ".ps" );
	try {
	    // The lambda runs on the event thread and cannot assign a captured local, so it stores
	    // Print's result in this one-element array; invokeAndWait returns only after it is set.
	    boolean[] ok = new boolean[ 1 ];
	    SwingUtilities.invokeAndWait( () -> ok[ 0 ] =
		bean.Print( ps.getPath(), x, y, width, height, portrait, stretch ) );
	    // A false result gives null, so callers that use the text directly stop with a
	    // NullPointerException instead of matching against partial output.
	    return ok[ 0 ] ? new String( Files.readAllBytes( ps.toPath() ) ) : null;
	}
	finally {
	    ps.delete();
	}
    }

    @Test
    public void printsEveryDrawableType() throws Exception {
	// The child viewport holds its own green polygon, and its corner points are set afterwards, so
	// it prints as a translated subdrawing that yields the expected "299 -299 translate" fragment.
	GlgViewport child = Viewport( Polygon( GREEN, 0, 0, 400, 0, 400, 400, 0, 400 ) );
	At( child.point1_obj, 300, 300 );
	At( child.point2_obj, 380, 380 );

	File png = File.createTempFile( "PrintTest", ".png" );
	try {
	    // This is a 2x1 image whose first pixel is 0xff00ff and whose second pixel stays 0, which
	    // is why the printed hex data is ff00ff000000.
	    BufferedImage image = new BufferedImage( 2, 1, BufferedImage.TYPE_INT_RGB );
	    image.setRGB( 0, 0, 0xff00ff );
	    javax.imageio.ImageIO.write( image, "png", png );
	    // The image object reads the PNG through its path, so the file must exist until printing
	    // ends; the finally block deletes it only after the Show body has run.
	    GlgImage image_obj = new GlgImage( 1, png.getPath(), null );
	    At( image_obj.point1_obj, 40, 220 );

	    GlgViewport vp = Viewport( EveryType( "Hi (PS)", image_obj, child, ChartTest.Chart() ) );
	    Show( vp, () -> {
		// The chart is given eleven samples, at times 1000 to 1010, before printing, so that its
		// plot line has points to emit.
		for( int t = 0; t <= 10; t++ )
		    ChartTest.Push( vp, 1000 + t, 5, t == 10 );
		// This call prints the window from -1000 to 1000 on both axes, in portrait, without
		// stretching.
		String out = Print( -1000, -1000, 2000, 2000, true, false );
		assertTrue( out.startsWith( "%!PS-Adobe-2.0 EPSF-2.0\n" ) );
		// Each fragment below is counted by splitting on its quoted text with limit -1. That limit
		// keeps a trailing empty piece, so the number of pieces minus one is the exact number of
		// occurrences, including one at the very end. Every fragment must appear exactly once.
		assertTrue( out.endsWith( "grestore\nshowpage\n%%Trailer\n" ) );
		/* Each object's path: polygon, marker, text, arc, rounded, parallelogram, reference,
		   spline, series, square series, polyline, edge, light viewport, image, child viewport,
		   the chart's plot line and axis title. */
		for( String part : new String[]{ "1.000 0.000 0.000 sr\n21.350 -61.050 61.050 -61.050 "
			+ "61.050 -21.350 3 21.350 -21.350 fp\n", "0.0 0.0 7.500 0.000 360.000 fa\n",
			"moveto\n(Hi \\(PS\\)) show\n", "100 254.588 -41.200 dp\n", "32 61.050 -110.675 dp\n",
			"4 100.750 -80.900 dp\n", "3 190.075 -90.825 fp\n", "23 21.350 -180.150 dp\n",
			"3 348.875 -90.825 fp\n", "3 145.413 -162.781 fp\n", "3 125.563 -219.850 dp\n",
			"2 200.000 -140.450 dp\n", "4 259.000 -140.000 fp\n",
			"\nfalse 3 colorimage\nff00ff000000\n", "299 -299 translate\n", "10 368 -190 dp\n",
			"moveto\n(Time) show\n" } )
		    assertEquals( part, 1, out.split( java.util.regex.Pattern.quote( part ), -1 ).length - 1 );
	    } );
	}
	finally {
	    // This deletes the PNG only after Show has run the body and printing is finished.
	    png.delete();
	}
    }

    @Test
    public void gradientsPrintAsImagesThroughTheObjectsClipPath() throws Exception {
	GlgPolygon polygon = Polygon( RED, 100, 100, 200, 100, 200, 140, 100, 140 );
	GlgText text = new GlgText( "Text", 1 );
	At( text.point1_obj, 100, 200 );
	// Each object gets its own new rendering attribute, with a gradient type and a blue gradient
	// colour, so that both objects print as gradient images.
	for( GlgDrawable obj : new GlgDrawable[]{ polygon, text } ) {
	    obj.renderingAttr = new GlgRenderingAttr();
	    D( ((GlgRenderingAttr)obj.renderingAttr).grad_type_obj, 1 );
	    Color( ((GlgRenderingAttr)obj.renderingAttr).grad_color_obj, BLUE );
	}
	Show( Viewport( polygon, text ), () -> {
	    String out = Print( -1000, -1000, 2000, 2000, true, false );
	    /* The polygon clips a gradient image from red on the left towards blue. */
	    assertTrue( out.contains( " 3 100.750 -100.750 cp\ngsave\n/picstr 300 string def\n" ) );
	    // The image data begins with the fill colour ff0000, and the next pixel has already moved
	    // slightly towards blue, to fd0001.
	    assertTrue( out.contains( "\nfalse 3 colorimage\nff0000fd0001" ) );
	    // The text is turned into a clip path from its glyph outlines with charpath, and the
	    // gradient is drawn inside it.
	    assertTrue( out.contains( "(Text) true charpath\nclip\ngsave\n" ) );
	} );
    }

    /** The page mapping that Print writes after its default state: rotation, origin, scale. */
    static String Page( double x, double y, double width, double height, boolean portrait,
			boolean stretch ) throws Exception {
	// The +5 skips " slf\n" itself, so the result begins with the first mapping line and stops
	// just before %%EndSetup.
	String out = Print( x, y, width, height, portrait, stretch );
	return out.substring( out.indexOf( " slf\n" ) + 5, out.indexOf( "%%EndSetup" ) );
    }

    @Test
    public void pageLayoutAndOrientation() throws Exception {
	Show( Viewport( Square( RED ) ), () -> {
	    // With stretch, the axes scale independently, at 1.53 and 1.98. Without stretch, both axes
	    // use the smaller 1.53 and the origin moves to centre the drawing. The corner-given box
	    // halves both scales, to 0.765 and 0.99.
	    assertEquals( "0.0 791.0 translate\n1.53 1.98 scale\n",
			  Page( -1000, -1000, 2000, 2000, true, true ) );
	    /* Without stretch the window keeps its aspect, centred on the page. */
	    assertEquals( "0.0 701.0 translate\n1.53 1.53 scale\n",
			  Page( -1000, -1000, 2000, 2000, true, false ) );
	    // Landscape first rotates the page by 90 degrees and shifts it by the 612 page width, then
	    // swaps the two scale factors.
	    assertEquals( "90 rotate\n0 -612 translate\n0.0 611.0 translate\n1.98 1.53 scale\n",
			  Page( -1000, -1000, 2000, 2000, false, true ) );
	    /* A box given by its corners the other way round: the lower left quarter. */
	    assertEquals( "0.0 395.0 translate\n0.765 0.99 scale\n",
			  Page( 0, 0, -1000, -1000, true, true ) );
	} );
    }

    @Test
    public void whatCannotBePrintedGivesFalseAndAnError() throws Exception {
	List<String> errors = new ArrayList<>();
	// SetErrorHandler returns the previous handler, which the finally block puts back so that
	// other tests keep theirs.
	GlgErrorHandler saved = GlgObject.SetErrorHandler( ( message, code, e ) -> errors.add( message ) );
	try {
	    Show( Viewport( Square( RED ) ), () -> {
		boolean[] ok = { true };
		// The target directory does not exist, so opening the file fails; Print returns false and
		// reports exactly the message checked below.
		SwingUtilities.invokeAndWait( () -> ok[ 0 ] =
		    bean.Print( "/nonexistent/dir/x.ps", -1000, -1000, 2000, 2000, true, false ) );
		assertFalse( ok[ 0 ] );
		assertEquals( "Can't open file </nonexistent/dir/x.ps> for writing.", errors.get( 0 ) );

		// A fresh name is created and deleted at once, so whether the file exists afterwards shows
		// whether either print wrote anything.
		File ps = File.createTempFile( "PrintTest", ".ps" );
		ps.delete();
		// Neither a viewport that was never passed to Show nor a bare polygon can print. Each
		// returns false without creating the file and adds one error, so the total comes to three.
		assertFalse( Viewport( Square( RED ) ).Print( ps.getPath(), -1000, -1000, 2000, 2000, true, false ) );
		assertFalse( Square( RED ).Print( ps.getPath(), -1000, -1000, 2000, 2000, true, false ) );
		assertFalse( ps.exists() );
		assertEquals( 3, errors.size() );
	    } );
	}
	finally {
	    GlgObject.SetErrorHandler( saved );
	}
    }
}
