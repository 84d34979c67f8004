/*
 * Tests that a drawing built in code shows in each bean kind and scales with the bean's size. Each
 * test follows the same order: build the drawing, hand it to a bean, show the bean in a frame,
 * wait until it is ready, settle, then paint the bean into an off-screen image and sample pixels
 * at fractions of its size. Bean, Show and Settle are also used by ChartTest and DrawTest, so a
 * change to their behaviour reaches those tests too. Frames are always disposed in finally blocks
 * so a failed check does not leave a window open for the next case.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The beans show a drawing, follow their size and report ready. */
public class BeanTest {
    /**
     * Plain 24-bit RGB values with no alpha, so they compare directly with Pixel's masked result.
     */
    static final int BLUE = 0x0000ff, RED = 0xff0000;

    /** A blue viewport holding a red filled square from -500 to 500. */
    static GlgObject Drawing() {
	// Colour channels are fractions from 0 to 1, so (0, 0, 1) is full blue; a zero shadow
	// thickness keeps a bevel from colouring the window's edges.
	GlgViewport vp = new GlgViewport( (GlgObject)null );
	Set( vp.fill_color_obj, 0., 0., 1. );
	((GlgDDataValue)((GlgDataPoint)((GlgScreen)vp.screen).shadow_thickness_obj).data_obj).value = 0.;
	// The world runs from -1000 to 1000 across the shorter side of the window, so this square
	// covers half of that side.
	GlgPolygon square = new GlgPolygon( 4, null );
	double[] xy = { -500, -500, 500, -500, 500, 500, -500, 500 };
	for( int i = 0; i < 4; ++i )
	    Set( (GlgObject)((GlgDynArray)square.pt_array).array[ i ], xy[ 2 * i ], xy[ 2 * i + 1 ], 0. );
	((GlgDDataValue)((GlgDataPoint)square.fill_type).data_obj).value = 2.;
	Set( square.fill_color, 1., 0., 0. );
	square.shading = 0;
	((GlgContainer)vp.drawn_obj).Add( square, 0, 0, null, null );
	return vp;
    }

    /**
     * Writes the three coordinates in place into the point's geometry value and is used for
     * colours as well as positions; the casts throw ClassCastException if the point holds another
     * kind of data.
     */
    static void Set( GlgObject point, double x, double y, double z ) {
	GlgPoint value = ((GlgGDataValue)((GlgDataPoint)point).data_obj).value;
	value.x = x;
	value.y = y;
	value.z = z;
    }

    /** A bean of each kind that counts down ready when its ReadyCallback comes. */
    static Component Bean( int kind, CountDownLatch ready ) {
	// Kind 0 is the lightweight bean, 1 the Swing bean and any other value the plain bean; each
	// anonymous subclass releases the latch from ReadyCallback, which is what lets callers wait
	// for readiness.
	switch( kind ) {
	  case 0: return new GlgJLWBean() {
		  public void ReadyCallback( GlgObject vp ) { ready.countDown(); } };
	  case 1: return new GlgJBean() {
		  public void ReadyCallback( GlgObject vp ) { ready.countDown(); } };
	  default: return new GlgBean() {
		  public void ReadyCallback( GlgObject vp ) { ready.countDown(); } };
	}
    }

    /**
     * Paints on the event thread and waits, so the image is complete before it is read; fractions
     * are truncated, e.g. .5 of 300 is x 150, and must stay below 1 or getRGB is called out of
     * range. The mask drops the alpha byte.
     */
    static int Pixel( Component bean, double fx, double fy ) throws Exception {
	BufferedImage image = new BufferedImage( bean.getWidth(), bean.getHeight(),
						 BufferedImage.TYPE_INT_RGB );
	SwingUtilities.invokeAndWait( () -> bean.paint( image.getGraphics() ) );
	return image.getRGB( (int)( fx * bean.getWidth() ), (int)( fy * bean.getHeight() ) ) & 0xffffff;
    }

    /** Waits for the painting after a change to come through. */
    static void Settle() throws Exception {
	// The sleep gives asynchronous resizing and repainting time to queue; the empty invokeAndWait
	// then returns only after everything already queued on the event thread has run.
	Thread.sleep( 300 );
	SwingUtilities.invokeAndWait( () -> {} );
    }

    static JFrame Show( Component bean, int width, int height ) throws Exception {
	// Builds the frame, then adds and sizes it on the event thread; the preferred size is set on
	// the content pane so that pack makes the bean's area exactly width by height. The caller owns
	// the frame and must dispose it.
	JFrame frame = new JFrame();
	SwingUtilities.invokeAndWait( () -> {
		frame.getContentPane().add( bean );
		frame.getContentPane().setPreferredSize( new java.awt.Dimension( width, height ) );
		frame.pack();
		frame.setVisible( true );
	    } );
	return frame;
    }

    @Test
    public void beansShowDrawingAndFollowTheirSize() throws Exception {
	for( int kind = 0; kind < 3; ++kind ) {
	    CountDownLatch ready = new CountDownLatch( 1 );
	    Component bean = Bean( kind, ready );
	    ((GlgBeanInterface)bean).getClass().getMethod( "SetDrawingObject", GlgObject.class ).
		invoke( bean, Drawing() );
	    JFrame frame = Show( bean, 300, 200 );
	    try {
		// A false result after 10 seconds fails with the kind in the message, so a hang names the
		// bean kind that never reported ready.
		assertTrue( "ready " + kind, ready.await( 10, TimeUnit.SECONDS ) );
		Settle();
		// The square fits the height: 200 pixels tall, so x from 0.33 to 0.67 of 300.
		assertEquals( RED, Pixel( bean, .5, .5 ) );
		// Trace: .25 of 300 is x 75, left of the square's 100 to 200, so this pixel is background.
		assertEquals( BLUE, Pixel( bean, .25, .5 ) );

		// Resizing runs on the event thread, and pack makes the content pane 300 by 400.
		SwingUtilities.invokeAndWait( () -> {
			frame.getContentPane().setPreferredSize( new java.awt.Dimension( 300, 400 ) );
			frame.pack();
		    } );
		Settle();
		// Now it fits the width: x from 0.25 to 0.75, y from 0.31 to 0.69.
		assertEquals( RED, Pixel( bean, .3, .5 ) );
		assertEquals( BLUE, Pixel( bean, .5, .25 ) );
	    }
	    finally {
		frame.dispose();
	    }
	}
    }

    @Test
    public void deserializedSwingBeanShowsItsDrawing() throws Exception {
	// The original bean is given only a file path, then serialized and read back as a new bean;
	// the checks pass only if the copy loads and shows the drawing from that path.
	GlgJBean saved = new GlgJBean();
	File file = File.createTempFile( "BeanTest", ".g" );
	// SaveObject reports success as true, and the assertion stops the test early if writing the
	// temporary file fails.
	assertTrue( Drawing().SaveObject( file.getPath(), null ) );
	saved.SetDrawingFile( file.getPath() );
	java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
	new java.io.ObjectOutputStream( bytes ).writeObject( saved );
	GlgJBean bean = (GlgJBean)new java.io.ObjectInputStream(
	    new java.io.ByteArrayInputStream( bytes.toByteArray() ) ).readObject();
	JFrame frame = Show( bean, 300, 200 );
	try {
	    // A plain GlgJBean has no latch here, so readiness is polled for up to 100 tries of 100
	    // ms; running out does not fail by itself, and the pixel checks that follow report it.
	    for( int i = 0; i < 100 && !bean.IsReady(); ++i )
		Thread.sleep( 100 );
	    Settle();
	    assertEquals( RED, Pixel( bean, .5, .5 ) );
	    assertEquals( BLUE, Pixel( bean, .25, .5 ) );
	}
	finally {
	    frame.dispose();
	    file.delete();
	}
    }

    @Test
    public void drawingResourceLoadsAndMissingFileLeavesEmptyBean() throws Exception {
	// The directory is where the test classes are loaded from, so files written there can be found
	// as class path resources by bare name.
	File dir = new File( BeanTest.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
	File file = new File( dir, "BeanTestDrawing.g" ), sub = new File( dir, "BeanTestSub.g" ),
	    pic = new File( dir, "BeanTestPic.png" );
	// The drawing names a subdrawing and an image beside it on the class path by relative name.
	assertTrue( DrawTest.Square( DrawTest.GREEN ).SaveObject( sub.getPath(), null ) );
	BufferedImage png = new BufferedImage( 20, 20, BufferedImage.TYPE_INT_RGB );
	java.awt.Graphics g = png.getGraphics();
	g.setColor( java.awt.Color.GREEN );
	g.fillRect( 0, 0, 20, 20 );
	javax.imageio.ImageIO.write( png, "png", pic );
	GlgViewport drawing = (GlgViewport)Drawing();
	// The reference at world (-800, 800) and the image at (800, -800) land at .1 and .9 of a 200
	// by 200 bean: (-800 + 1000) / 2000 × 200 = 20 pixels, and the y axis is flipped.
	GlgReference ref = new GlgReference( 1, null, null, null );
	((GlgSDataValue)((GlgDataPoint)ref.drawing_file).data_obj).value = sub.getName();
	Set( ref.point_obj, -800., 800., 0. );
	GlgImage image = new GlgImage( 1, pic.getName(), null );
	Set( image.point1_obj, 800., -800., 0. );
	((GlgContainer)drawing.drawn_obj).Add( ref, 0, 0, null, null );
	((GlgContainer)drawing.drawn_obj).Add( image, 0, 0, null, null );
	assertTrue( drawing.SaveObject( file.getPath(), null ) );
	CountDownLatch ready = new CountDownLatch( 1 );
	GlgJLWBean bean = (GlgJLWBean)Bean( 0, ready );
	JFrame frame = Show( bean, 200, 200 );
	// A one-element array lets the handler lambda record the message; the handler is static, so
	// the previous one is restored in finally for the other tests.
	String[] error = { null };
	GlgErrorHandler old = GlgObject.SetErrorHandler( ( s, code, e ) -> error[ 0 ] = s );
	try {
	    SwingUtilities.invokeAndWait( () -> bean.SetDrawingResource( "BeanTestDrawing.g" ) );
	    assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
	    Settle();
	    assertEquals( RED, Pixel( bean, .5, .5 ) );
	    assertEquals( DrawTest.GREEN, Pixel( bean, .1, .1 ) );
	    assertEquals( DrawTest.GREEN, Pixel( bean, .9, .9 ) );

	    // Loading a missing file must leave no viewport and no child components and must report
	    // through the error handler, so the drawing shown earlier is removed.
	    SwingUtilities.invokeAndWait( () ->
		bean.SetDrawingFile( new File( dir, "NoSuchDrawing.g" ).getPath() ) );
	    assertNull( bean.GetViewport() );
	    assertNotNull( error[ 0 ] );
	    assertEquals( 0, bean.getComponentCount() );
	}
	finally {
	    GlgObject.SetErrorHandler( old );
	    frame.dispose();
	    file.delete();
	    sub.delete();
	    pic.delete();
	}
    }
}
