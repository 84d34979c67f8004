/*
 * Stand-in for the drawing editor, which is not part of this project: it builds the sample
 * drawing shipped in example/ and the drawn scrollbar widgets in src/main/resources/ with the
 * library's own classes and saves them with SaveObject. Run it from the project's root.
 *
 *   mvn -q compile && javac -d target/stubs -cp target/classes stubs/Editor.java &&
 *   java -cp target/classes:target/stubs com.syrilor.Editor example/sample.g
 *
 * It lives in the library's package because some object classes have no public constructor.
 */
package com.syrilor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class Editor
{
    public static void main( String[] args ) throws Exception
    {
	String path = args.length > 0 ? args[ 0 ] : "example/sample.g";
	GlgObject.Init();

	GlgViewport vp = new GlgViewport( (GlgObject)null );
	vp.name = "Sample";
	Color( vp.fill_color_obj, .85, .85, .8 );

	GlgPolygon polygon = Polygon( new double[]{ -950, 850, -600, 850, -775, 450 }, 3, 1, .2, .2 );
	polygon.name = "Triangle";
	Add( vp, polygon );

	GlgObject line_path = GlgUtil.CreateDefPtArray( 9, 3, 1, 2 );
	Point( (GlgObject)((GlgDynArray)line_path).array[ 0 ], -450, 500 );
	Point( (GlgObject)((GlgDynArray)line_path).array[ 1 ], -150, 850 );
	GlgPolyline polyline = new GlgPolyline( null, null, line_path );
	((GlgDDataValue)((GlgDataPoint)polyline.path_factor_obj).data_obj).value = 4.;
	Add( vp, polyline );

	GlgMarker marker = new GlgMarker();
	Point( marker.pdata_obj, 200, 670 );
	((GlgDDataValue)((GlgDataPoint)marker.size_obj).data_obj).value = 15.;
	Add( vp, marker );

	GlgText text = new GlgText( "Sample drawing", 1 );
	text.name = "Title";
	Point( text.point1_obj, 700, 670 );
	Color( text.color_obj, 0, 0, .5 );
	Add( vp, text );

	GlgArc arc = new GlgArc();
	Point( arc.center_obj, -775, 0 );
	Point( arc.vector_obj, -775, 0 );
	((GlgGDataValue)((GlgDataPoint)arc.vector_obj).data_obj).value.z = 100.;
	((GlgDDataValue)((GlgDataPoint)arc.radius_obj).data_obj).value = 180.;
	((GlgDDataValue)((GlgDataPoint)arc.end_obj).data_obj).value = 270.;
	((GlgDDataValue)((GlgDataPoint)arc.arc_fill_obj).data_obj).value = 2.;
	Fill( arc.polygon_obj, 1, .6, 0 );
	Add( vp, arc );

	GlgRounded rounded = new GlgRounded();
	Point( rounded.point1_obj, -450, 180 );
	Point( rounded.point2_obj, -450, -180 );	// the corner between the sides to point1 and point3
	Point( rounded.point3_obj, -150, -180 );
	Fill( rounded.polygon_obj, .3, .7, .3 );
	Add( vp, rounded );

	GlgSpline spline = new GlgSpline( 4, null );
	double[] sp = { 50, -150, 150, 180, 250, -180, 350, 150 };
	for( int i = 0; i < 4; ++i )
	    Point( (GlgObject)((GlgDynArray)spline.pt_array).array[ i ], sp[ 2 * i ], sp[ 2 * i + 1 ] );
	Add( vp, spline );

	GlgParallelogram parallelogram = new GlgParallelogram();
	Point( parallelogram.prGetPoint( 0 ), 650, 180 );
	Point( parallelogram.prGetPoint( 1 ), 550, -180 );
	Point( parallelogram.prGetPoint( 2 ), 850, -180 );
	Fill( parallelogram.polygon_obj, .5, .7, 1 );
	Add( vp, parallelogram );

	String dir = new File( path ).getAbsoluteFile().getParent();
	BufferedImage picture = new BufferedImage( 48, 48, BufferedImage.TYPE_INT_RGB );
	Graphics2D g = picture.createGraphics();
	g.setColor( Color.YELLOW );
	g.fillRect( 0, 0, 48, 48 );
	g.setColor( Color.MAGENTA );
	g.fillOval( 8, 8, 32, 32 );
	g.dispose();
	ImageIO.write( picture, "png", new File( dir, "sample.png" ) );
	GlgImage image = new GlgImage( 1, "sample.png", null );
	Point( image.point1_obj, -775, -650 );
	Add( vp, image );

	GlgMarker dot = new GlgMarker();
	Color( dot.fill_color_obj, 0, .5, 0 );
	GlgObject series_path = GlgUtil.CreateDefPtArray( 9, 3, 1, 2 );
	Point( (GlgObject)((GlgDynArray)series_path).array[ 0 ], 500, -650 );
	Point( (GlgObject)((GlgDynArray)series_path).array[ 1 ], 900, -650 );
	GlgSeries series = new GlgSeries( dot, series_path );
	((GlgDDataValue)((GlgDataPoint)series.path_factor_obj).data_obj).value = 5.;
	Add( vp, series );

	GlgViewport sub = new GlgViewport( (GlgObject)null );
	Add( sub, Polygon( new double[]{ -150, -150, 150, -150, 0, 150 }, 2, .6, 0, .6 ) );
	GlgReference reference = new GlgReference( 1, sub.drawn_obj, null, null );
	Point( reference.point_obj, 150, -650 );
	Add( vp, reference );

	GlgEdge edge = new GlgEdge( 0, 2, null, null );
	Point( (GlgObject)((GlgDynArray)edge.pt_array).array[ 0 ], -775, 450 );
	Point( (GlgObject)((GlgDynArray)edge.pt_array).array[ 1 ], -300, 180 );
	Add( vp, edge );

	if( !vp.SaveObject( path, null ) )
	    System.exit( 1 );

	// The drawn pan scrollbars, loaded from the jar by GlgViewport, saved uncompressed.
	GlgResUtil.obSetTypedResourceGen( GlgGlobal.config_array, "GlgCompressFormat", 1, "none",
					  false, false );
	for( boolean h : new boolean[]{ true, false } )
	    if( !Scrollbar( h ).SaveObject( "src/main/resources/scrollbar_" + ( h ? "h" : "v" ) +
					    ".g", null ) )
		System.exit( 1 );
    }

    /**
     * A scrollbar for the GlgSlider handler: its ValueX (or ValueY) moves the knob along the
     * track between the Start and XEnd (or YEnd) markers, SliderSize sizes it, and the Increase
     * and Decrease buttons step the value.
     */
    static GlgViewport Scrollbar( boolean h )
    {
	GlgViewport bar = Stretched( "GlgSlider" );
	Add( bar, Polygon( Box( h, -900, 900, -1000, 1000 ), 2, .9, .9, .9 ) );

	// The knob spans the track scaled by SliderSize around the point at ValueX of the track,
	// which keeps it inside the track and under the mouse.
	GlgDDataValue value = new GlgDDataValue( 0. ), size = new GlgDDataValue( 1. );
	value.name = h ? "ValueX" : "ValueY";
	size.name = "SliderSize";
	GlgGDataValue center = new GlgGDataValue( h ? -900 : 0, h ? 0 : -900, 0 );
	center.xform = new GlgXform( 1, h ? 7 : 8, value, new GlgDDataValue( 1800. ) );
	GlgPolygon knob = Polygon( Box( h, -900, 900, -700, 700 ), 3, .6, .6, .6 );
	Color( knob.edge_color, .3, .3, .3 );
	knob.xform = new GlgXform( 1, h ? 11 : 12, center, size );
	Add( bar, knob );

	for( int i = 0; i < 2; ++i ) {
	    GlgMarker end = new GlgMarker();
	    end.name = i == 0 ? "Start" : h ? "XEnd" : "YEnd";
	    Point( end.pdata_obj, h ? 1800 * i - 900 : 0, h ? 0 : 1800 * i - 900 );
	    ((GlgDDataValue)((GlgDataPoint)end.visibility_obj).data_obj).value = 0.;
	    Add( bar, end );

	    // Increase is at the end the value grows to: right or top.
	    GlgViewport button = Stretched( "GlgButton" );
	    button.name = i == 0 ? "Decrease" : "Increase";
	    double[] box = Box( h, 1900 * i - 1000, 1900 * i - 900, -1000, 1000 );
	    Point( button.point1_obj, box[ 0 ], box[ 1 ] );
	    Point( button.point2_obj, box[ 4 ], box[ 5 ] );
	    Color( button.fill_color_obj, .8, .8, .8 );
	    double tip = i == 0 ? -500 : 500;
	    Add( button, Polygon( h ? new double[]{ -tip, -500, tip, 0, -tip, 500 } :
				  new double[]{ -500, -tip, 0, tip, 500, -tip }, 2, .3, .3, .3 ) );
	    Add( bar, button );
	}
	return bar;
    }

    /** A viewport stretched to its window, handled by handler. */
    static GlgViewport Stretched( String handler )
    {
	GlgViewport vp = new GlgViewport( (GlgObject)null );
	((GlgScreen)vp.screen).stretch = 1;
	((GlgDDataValue)((GlgDataPoint)((GlgScreen)vp.screen).shadow_thickness_obj).data_obj).value = 0.;
	vp.handler = new GlgFunction( handler, (GlgHandler)null, null );
	return vp;
    }

    /** The corners of the box from a to b along the bar and c to d across it. */
    static double[] Box( boolean h, double a, double b, double c, double d )
    {
	return h ? new double[]{ a, c, b, c, b, d, a, d } : new double[]{ c, a, d, a, d, b, c, b };
    }

    static GlgPolygon Polygon( double[] xy, int fill_type, double r, double g, double b )
    {
	GlgPolygon polygon = new GlgPolygon( xy.length / 2, null );
	for( int i = 0; i < xy.length / 2; ++i )
	    Point( (GlgObject)((GlgDynArray)polygon.pt_array).array[ i ], xy[ 2 * i ], xy[ 2 * i + 1 ] );
	((GlgDDataValue)((GlgDataPoint)polygon.fill_type).data_obj).value = fill_type;
	Color( polygon.fill_color, r, g, b );
	Color( polygon.edge_color, r, g, b );
	return polygon;
    }

    static void Fill( GlgObject polygon, double r, double g, double b )
    {
	((GlgDDataValue)((GlgDataPoint)((GlgPolygon)polygon).fill_type).data_obj).value = 3.;
	Color( ((GlgPolygon)polygon).fill_color, r, g, b );
    }

    static void Add( GlgViewport vp, GlgObject obj )
    {
	((GlgContainer)vp.drawn_obj).Add( obj, 0, 0, null, null );
    }

    static void Point( GlgObject point, double x, double y )
    {
	GlgPoint value = ((GlgGDataValue)((GlgDataPoint)point).data_obj).value;
	value.x = x;
	value.y = y;
    }

    static void Color( GlgObject color, double r, double g, double b )
    {
	GlgPoint value = ((GlgGDataValue)((GlgDataPoint)color).data_obj).value;
	value.x = r;
	value.y = g;
	value.z = b;
    }
}
