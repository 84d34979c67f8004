package com.syrilor;

import static org.junit.Assert.*;
import static com.syrilor.DrawTest.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** J5: Print writes the drawing shown in a bean to a PostScript file. */
public class PrintTest {
    @BeforeClass
    public static void init() {
	GlgObject.Init();
    }

    @Test
    public void printsEveryDrawableType() throws Exception {
	GlgMarker marker = new GlgMarker();
	At( marker.pdata_obj, 100, 40 );
	D( marker.draw_type_obj, 16 );
	D( marker.size_obj, 15 );
	Color( marker.fill_color_obj, GREEN );

	GlgText text = new GlgText( "Hello (PS)", 1 );
	At( text.point1_obj, 140, 30 );
	Color( text.color_obj, BLUE );

	GlgArc arc = new GlgArc();
	At( arc.center_obj, 240, 40 );
	At( arc.vector_obj, 240, 40 );
	((GlgGDataValue)((GlgDataPoint)arc.vector_obj).data_obj).value.z = 100.;
	D( arc.radius_obj, 75 );
	D( arc.arc_fill_obj, 1 );
	D( ((GlgPolygon)arc.polygon_obj).fill_type, 2 );
	Color( ((GlgPolygon)arc.polygon_obj).fill_color, RED );

	GlgRounded rounded = new GlgRounded();
	At( rounded.point1_obj, 60, 80 );
	At( rounded.point2_obj, 20, 80 );
	At( rounded.point3_obj, 20, 120 );

	GlgParallelogram parallelogram = new GlgParallelogram();
	At( parallelogram.prGetPoint( 0 ), 100, 80 );
	At( parallelogram.prGetPoint( 1 ), 140, 80 );
	At( parallelogram.prGetPoint( 2 ), 140, 120 );

	GlgReference reference = new GlgReference( 1, null, null, null );
	reference.template_obj = Square( RED );
	At( reference.point_obj, 200, 100 );

	GlgSpline spline = new GlgSpline( 3, null );
	double[] xy = { 20, 180, 40, 140, 60, 180 };
	for( int i = 0; i < 3; ++i )
	    At( (GlgObject)((GlgDynArray)spline.pt_array).array[ i ], xy[ 2 * i ], xy[ 2 * i + 1 ] );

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
	GlgPolyline polyline = new GlgPolyline( null, null, line_path );
	D( polyline.path_factor_obj, 4 );

	GlgEdge edge = new GlgEdge( 0, 2, null, null );
	At( (GlgObject)((GlgDynArray)edge.pt_array).array[ 0 ], 200, 140 );
	At( (GlgObject)((GlgDynArray)edge.pt_array).array[ 1 ], 240, 180 );

	GlgLightViewport light_vp = new GlgLightViewport( (GlgObject)null );
	At( light_vp.point1_obj, 260, 140 );
	At( light_vp.point2_obj, 380, 180 );
	Color( ((GlgLineAttr)light_vp.background_obj).fill_color_obj, RED );

	File png = File.createTempFile( "PrintTest", ".png" ), ps = File.createTempFile( "PrintTest", ".ps" );
	try {
	    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage( 2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB );
	    image.setRGB( 0, 0, 0xff00ff );
	    javax.imageio.ImageIO.write( image, "png", png );
	    GlgImage image_obj = new GlgImage( 1, png.getPath(), null );
	    At( image_obj.point1_obj, 40, 220 );

	    GlgViewport child = Viewport( Polygon( GREEN, 0, 0, 400, 0, 400, 400, 0, 400 ) );
	    At( child.point1_obj, 300, 300 );
	    At( child.point2_obj, 380, 380 );
	    GlgViewport vp = Viewport( child,  Polygon( RED, 20, 20, 60, 20, 60, 60, 20, 60 ), marker, text, arc,
				       rounded, parallelogram, reference, spline, series, square_series,
				       polyline, edge, light_vp, image_obj );
	    assertTrue( Print( vp, ps.getPath(), false ) );
	    String out = new String( Files.readAllBytes( ps.toPath() ) );
	    System.out.println( out );
	    java.nio.file.Files.copy( ps.toPath(), new File( "/tmp/ptest/p.ps" ).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING );

	}
	finally {
	    png.delete();
	    ps.delete();
	}
    }

    /** Shows vp in a bean and prints it through the bean. */
    static boolean Print( GlgViewport vp, String file, boolean portrait ) throws Exception {
	CountDownLatch ready = new CountDownLatch( 1 );
	GlgJLWBean bean = new GlgJLWBean() {
		public void ReadyCallback( GlgObject viewport ) { ready.countDown(); } };
	bean.SetDrawingObject( vp );
	JFrame frame = new JFrame();
	try {
	    SwingUtilities.invokeAndWait( () -> {
		    frame.getContentPane().add( bean );
		    frame.getContentPane().setPreferredSize( new java.awt.Dimension( 400, 400 ) );
		    frame.pack();
		    frame.setVisible( true );
		} );
	    assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
	    Thread.sleep( 300 );
	    java.awt.image.BufferedImage im0 = new java.awt.image.BufferedImage( 400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB );
	    SwingUtilities.invokeAndWait( () -> bean.paint( im0.getGraphics() ) );
	    javax.imageio.ImageIO.write( im0, "png", new File( "/tmp/ptest/win0.png" ) );
	    boolean[] ok = new boolean[ 1 ];
	    SwingUtilities.invokeAndWait( () -> ok[ 0 ] = bean.Print( file, -900, -800, 1800, 1600, portrait, false ) );
	    java.awt.image.BufferedImage im = new java.awt.image.BufferedImage( 400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB );
	    vp.Update();
	    SwingUtilities.invokeAndWait( () -> bean.paint( im.getGraphics() ) );
	    javax.imageio.ImageIO.write( im, "png", new File( "/tmp/ptest/win.png" ) );
	    return ok[ 0 ];
	}
	finally {
	    frame.dispose();
	}
    }
}
