/*
 * A stand-in for the map server that GIS objects get their maps, elevations and selections from
 * (an HTTP server answering WMS-style queries); it is not part of the library. It serves on
 * loopback the three requests GlgGIS sends: GetMap (a JPEG graticule with the places and hills
 * below, drawn for the request's SRS, BBOX, WIDTH, HEIGHT, ANGLE and BGCOLOR), GetLocationInfo
 * (elevation of the "elevation" layer from the hills) and GetSelection (the places of the "places"
 * layer within PICK_RESOLUTION pixels of I, J).
 * Run alone: java stubs/mapserver/MapServer.java [port]
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class MapServer {
    static final double EQ_RADIUS = 6.378136e6, POLAR_RADIUS = 6.356752e6;
    /** Places: name, lon, lat, population. */
    static final Object[][] PLACES = {
	{ "Aldmere", -100.0, 40.0, 120000.0 }, { "Brisk", 10.0, 50.0, 56000.0 },
	{ "Caldera", 140.0, -30.0, 8000.0 }, { "Dunmoor", -60.0, -15.0, 31000.0 },
	{ "Esker", 80.0, 25.0, 240000.0 } };
    /** Hills: lon, lat, height in meters, radius in degrees. */
    static final double[][] HILLS = {
	{ -105, 40, 3000, 8 }, { 85, 30, 6000, 10 }, { -70, -20, 4500, 6 }, { 20, 0, 1000, 20 } };

    final HttpServer server;

    /** Starts serving on 127.0.0.1:port; port 0 takes a free one. */
    public MapServer( int port ) throws IOException {
	server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
	server.createContext( "/map", this::handle );
	server.start();
    }

    /** The URL to set as the GIS object's map server URL. */
    public String url() {
	return "http://127.0.0.1:" + server.getAddress().getPort() + "/map";
    }

    public void stop() {
	server.stop( 0 );
    }

    public static void main( String[] args ) throws IOException {
	System.out.println( new MapServer( args.length > 0 ? Integer.parseInt( args[0] ) : 0 ).url() );
    }

    void handle( HttpExchange ex ) throws IOException {
	Map<String,String> q = new HashMap<>();
	String query = ex.getRequestURI().getRawQuery();
	for( String pair : query == null ? new String[0] : query.split( "&" ) ) {
	    int eq = pair.indexOf( '=' );
	    if( eq > 0 )
		q.put( pair.substring( 0, eq ).toUpperCase(),
		       URLDecoder.decode( pair.substring( eq + 1 ), StandardCharsets.UTF_8 ) );
	}
	byte[] body;
	String type = "text/plain";
	try {
	    switch( String.valueOf( q.get( "REQUEST" ) ) ) {
	    case "GetMap":
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// FORMAT and LAYERS are never read here: the reply is always a JPEG with every place and
		// hill drawn. In a WMS GetMap request, FORMAT picks the image type and LAYERS picks which
		// layers are drawn.
		ImageIO.write( drawMap( new View( q ), q.get( "BGCOLOR" ) ), "jpeg", out );
		body = out.toByteArray();
		type = "image/jpeg";
		break;
	    case "GetLocationInfo":
		body = elevation( q ).getBytes( StandardCharsets.UTF_8 );
		type = "text/xml";
		break;
	    case "GetSelection":
		body = selection( new View( q ), q ).getBytes( StandardCharsets.UTF_8 );
		break;
	    default:
		throw new IllegalArgumentException( "unknown request" );
	    }
	} catch( RuntimeException e ) {
	    // Errors come back as plain text with status 400. A WMS server by default reports them as
	    // an XML service exception document.
	    body = ( "Bad request: " + e + "\n" ).getBytes( StandardCharsets.UTF_8 );
	    ex.sendResponseHeaders( 400, body.length );
	    try( OutputStream os = ex.getResponseBody() ) { os.write( body ); }
	    return;
	}
	ex.getResponseHeaders().set( "Content-Type", type );
	ex.sendResponseHeaders( 200, body.length );
	try( OutputStream os = ex.getResponseBody() ) { os.write( body ); }
    }

    /** The requested view: projection, box and image size, and lon/lat to pixel conversion. */
    static class View {
	boolean polar;
	double clon, clat, x0, y0, x1, y1, angle;
	int width, height;

	View( Map<String,String> q ) {
	    String[] srs = q.get( "SRS" ).split( "," );
	    polar = srs[0].equals( "AUTO:42003" );
	    if( polar ) {
		// The units field, srs[1], is skipped, and the polar box is always read in metres. In a
		// WMS AUTO:42003 code, that second field names the units of the box.
		clon = Double.parseDouble( srs[2] );
		clat = Double.parseDouble( srs[3] );
	    } else if( !srs[0].equals( "EPSG:4326" ) )
		throw new IllegalArgumentException( "unknown SRS " + srs[0] );
	    String[] box = q.get( "BBOX" ).split( "," );
	    x0 = Double.parseDouble( box[0] );
	    y0 = Double.parseDouble( box[1] );
	    x1 = Double.parseDouble( box[2] );
	    y1 = Double.parseDouble( box[3] );
	    width = Integer.parseInt( q.get( "WIDTH" ) );
	    height = Integer.parseInt( q.get( "HEIGHT" ) );
	    angle = polar ? 0 : Double.parseDouble( q.getOrDefault( "ANGLE", "0" ) );
	    if( width <= 0 || height <= 0 || width > 8000 || height > 8000 || x0 == x1 || y0 == y1 )
		throw new IllegalArgumentException( "bad size or box" );
	}

	/** Pixel x, y of lon/lat, or null where the polar view shows the far side. */
	double[] toPixel( double lon, double lat ) {
	    double x = lon, y = lat;
	    if( polar ) {
		double la = Math.toRadians( lat ), cla = Math.toRadians( clat ), dl = Math.toRadians( lon - clon );
		if( Math.sin( cla ) * Math.sin( la ) + Math.cos( cla ) * Math.cos( la ) * Math.cos( dl ) < 0 )
		    return null;
		x = EQ_RADIUS * Math.cos( la ) * Math.sin( dl );
		y = POLAR_RADIUS * ( Math.cos( cla ) * Math.sin( la ) - Math.sin( cla ) * Math.cos( la ) * Math.cos( dl ) );
	    }
	    double px = ( x - x0 ) / ( x1 - x0 ) * ( width - 1 ), py = ( y1 - y ) / ( y1 - y0 ) * ( height - 1 );
	    double a = Math.toRadians( -angle ), cx = ( width - 1 ) / 2., cy = ( height - 1 ) / 2.;
	    return new double[] { cx + ( px - cx ) * Math.cos( a ) - ( py - cy ) * Math.sin( a ),
				  cy + ( py - cy ) * Math.cos( a ) + ( px - cx ) * Math.sin( a ) };
	}

	/** Degrees the box spans across. */
	double spanDegrees() {
	    return polar ? ( x1 - x0 ) / 111000. : x1 - x0;
	}
    }

    static BufferedImage drawMap( View v, String bgcolor ) {
	BufferedImage img = new BufferedImage( v.width, v.height, BufferedImage.TYPE_INT_RGB );
	Graphics2D g = img.createGraphics();
	g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	// BGCOLOR comes as six hex digits, RRGGBB; any other form gives the default colour.
	g.setColor( bgcolor != null && bgcolor.length() == 6 ?
		    new Color( Integer.parseInt( bgcolor, 16 ) ) : new Color( 0x20, 0x40, 0x80 ) );
	g.fillRect( 0, 0, v.width, v.height );

	double step = 30;
	for( double s : new double[] { 1, 2, 5, 10, 15, 30 } )
	    if( v.spanDegrees() / s <= 12 ) {
		step = s;
		break;
	    }
	g.setColor( new Color( 0xC0, 0xC0, 0xC0 ) );
	for( double lon = -180; lon <= 180; lon += step )
	    line( g, v, lon, -90, lon, 90 );
	for( double lat = -90; lat <= 90; lat += step )
	    line( g, v, -180, lat, 180, lat );

	for( double[] h : HILLS ) {
	    double[] p = v.toPixel( h[0], h[1] ), e = v.toPixel( h[0] + h[3], h[1] );
	    if( p == null || e == null )
		continue;
	    int r = (int)Math.max( 2, Math.hypot( e[0] - p[0], e[1] - p[1] ) );
	    g.setColor( new Color( 0x40, 0x80 + (int)( h[2] / 100 ), 0x40 ) );
	    g.fillOval( (int)p[0] - r, (int)p[1] - r, 2 * r, 2 * r );
	}
	for( Object[] place : PLACES ) {
	    double[] p = v.toPixel( (Double)place[1], (Double)place[2] );
	    if( p == null )
		continue;
	    g.setColor( Color.RED );
	    g.fillOval( (int)p[0] - 3, (int)p[1] - 3, 7, 7 );
	    g.setColor( Color.WHITE );
	    g.drawString( (String)place[0], (int)p[0] + 5, (int)p[1] - 5 );
	}
	g.dispose();
	return img;
    }

    /** Draws a meridian or parallel in one-degree pieces, skipping hidden ones. */
    static void line( Graphics2D g, View v, double lon0, double lat0, double lon1, double lat1 ) {
	int n = (int)Math.max( Math.abs( lon1 - lon0 ), Math.abs( lat1 - lat0 ) );
	double[] prev = null;
	for( int i = 0; i <= n; i++ ) {
	    double[] p = v.toPixel( lon0 + ( lon1 - lon0 ) * i / n, lat0 + ( lat1 - lat0 ) * i / n );
	    if( p != null && prev != null )
		g.draw( new Line2D.Double( prev[0], prev[1], p[0], p[1] ) );
	    prev = p;
	}
    }

    /** Elevation in meters: the sum of the hills, each falling off with distance over its radius. */
    public static double elevationAt( double lon, double lat ) {
	double e = 0;
	for( double[] h : HILLS ) {
	    double d = Math.hypot( lon - h[0], lat - h[1] ) / h[3];
	    e += h[2] * Math.exp( -d * d );
	}
	return Math.round( e * 10 ) / 10.;
    }

    static String elevation( Map<String,String> q ) {
	String[] ll = q.get( "LON_LAT" ).split( "," );
	double lon = Double.parseDouble( ll[0] ), lat = Double.parseDouble( ll[1] );
	String reply = "<GetLocationInfoResponse>\n";
	if( !"elevation".equals( q.get( "QUERY_LAYERS" ) ) )
	    reply += "<QueryException>LayerNotDefined</QueryException>\n";
	else if( Math.abs( lon ) > 180 || Math.abs( lat ) > 90 )
	    reply += "<QueryException>NoDataException</QueryException>\n";
	else
	    reply += "<Elevation>" + elevationAt( lon, lat ) + "</Elevation>\n" +
		"<QueryException>None</QueryException>\n";
	return reply + "</GetLocationInfoResponse>\n";
    }

    static String selection( View v, Map<String,String> q ) {
	double i = Double.parseDouble( q.get( "I" ) ), j = Double.parseDouble( q.get( "J" ) );
	int resolution = Integer.parseInt( q.getOrDefault( "PICK_RESOLUTION", "5" ) );
	StringBuilder sb = new StringBuilder( "GlmSelectionData\n" );
	for( String layer : q.get( "LAYERS" ).split( "," ) ) {
	    sb.append( "Layer: <" ).append( layer ).append( ">\n" );
	    for( int id = 0; layer.equals( "places" ) && id < PLACES.length; id++ ) {
		Object[] place = PLACES[id];
		double[] p = v.toPixel( (Double)place[1], (Double)place[2] );
		if( p == null || Math.hypot( p[0] - i, p[1] - j ) > resolution )
		    continue;
		sb.append( "Selection\nSelectionType: <Point>\nFeature\nFeatureType: <Point>\n" )
		    .append( "FeatureID: <" ).append( id ).append( ">\n" )
		    .append( "Location: <" ).append( place[1] ).append( ' ' ).append( place[2] ).append( ">\n" )
		    .append( "Attributes\nNumAttributes: <2>\n" )
		    .append( "S attribute <Name> = <" ).append( place[0] ).append( ">\n" )
		    .append( "D attribute <Population> = <" ).append( place[3] ).append( ">\n" )
		    .append( "Attributes End\nFeature End\nSelection End\n" );
	    }
	    sb.append( "Layer End\n" );
	}
	return sb.append( "GlmSelectionData End\n" ).toString();
    }
}
