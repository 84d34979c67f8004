/*
 * Shows a map image, fetched from a map server URL or a GetMapCallback, in a screen rectangle
 * spanned by two control points, and draws the holder's child objects over it through a matrix
 * built from the map projection. giHISetup creates the matrix and the image; giDISetup then runs
 * giSetupCoords, giGetMapImage and giConvert to size the rectangle, request the image and rebuild
 * the matrix. giGetCoords and giGetLatLon convert between map and screen points for the default
 * linear projection and the polar one. giRequestMap prepares an asynchronous request on gis_copy,
 * which giInstallRequest later copies into the resources.
 */
package com.syrilor;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Implements GlgContainer only by forwarding to holder_obj, so children added through this object
 * live in the holder and are set up and drawn by the messages this object passes on to it.
 */
public class GlgGIS extends GlgDrawable implements GlgInterface, GlgContainer {

    /**
     * A nonzero value stops giDraw from drawing the image, makes giGetMapImage skip the server and
     * makes giRequestMap refuse new requests; the holder's children are still drawn.
     */
    GlgObject disabled_obj;
    /**
     * Read as an int: 2 selects the polar branch of every conversion and URL builder, any other
     * value the linear one; the public constructor sets 1.
     */
    GlgObject projection_obj;
    /**
     * Requested map center; giSetupCoords may move the effective center, kept in the center field,
     * when the rectangle is clipped.
     */
    GlgObject center_obj;
    /**
     * Requested map extent, 360 by 180 from the public constructor. In the polar projection it is
     * measured in the same units as the radius constants in giGetCoords.
     */
    GlgObject extent_obj;
    /**
     * Rotation in degrees, applied about the screen box center by giRotatePoint in the non-polar
     * conversions.
     */
    GlgObject angle_obj;
    /**
     * When its value is 0, giAdjustMapExtent widens the extent so its aspect matches the pixel
     * rectangle; a nonzero value keeps the extent as given and is sent as STRETCH=1.
     */
    GlgObject stretch_obj;
    /**
     * Background color whose components are scaled from 0..1 to 0..255 for BGCOLOR.
     */
    GlgObject fill_color_obj;
    /**
     * Passed unchanged to GetMapCallback; a change clears hi_valid and so forces a full re-setup.
     */
    GlgObject data_file_obj;
    /**
     * Base URL for the built-in requests; when its value is null, giGetMapURL, giGetElevation and
     * giCreateSelection return null.
     */
    GlgObject map_server_url_obj;
    /**
     * Layer list sent as LAYERS; the public constructor sets the string default.
     */
    GlgObject layers_obj;
    /**
     * Only forwarded to GetMapCallback; giChange treats a change as needing a rebuilt image but
     * keeps an installed request.
     */
    GlgObject verbosity_obj;
    /**
     * Opposite corners of the map rectangle in screen coordinates; either corner may be the larger
     * in x or y, since every user sorts them into min and max first.
     */
    GlgObject point1_obj;
    GlgObject point2_obj;
    /**
     * A change clears hi_valid, the same as a change of the server URL or data file.
     */
    GlgObject discard_data_obj;
    /**
     * Child container; it must be non-null, because the container methods and the setup, reset and
     * draw paths send to it directly.
     */
    GlgObject holder_obj;

    /**
     * Maps map coordinates to screen pixels for the holder's children; created in giHISetup,
     * refilled by every giDISetup and freed to the cache by giReset.
     */
    GlgObject matrix;
    /**
     * Image child drawn under the holder; it exists only between giHISetup and giReset.
     */
    GlgObject image_obj;

    /**
     * Scratch GIS created on the first giRequestMap; it carries the pending request's parameters
     * so giSetupCoords and giGetMapURL can run on them without touching this object's resources,
     * and giInstallRequest copies them back.
     */
    GlgObject gis_copy;
    /**
     * Image being loaded for the pending request; handed to image_obj by giInstallRequest, or
     * flushed when the observer is replaced.
     */
    Image async_image;
    /**
     * Created with each new observer and passed to prepareImage; its enabled flag is cleared
     * whenever the request ends or is cancelled.
     */
    GlgGISImageObserver image_observer;
    GlgGISRequestObserver scroll_observer;
    /**
     * Observer of the one pending request, null when none is pending; it is cleared before its
     * final RequestUpdate call.
     */
    GlgGISRequestObserver observer;
    /**
     * While set, giSetObserver ignores a call that passes the current observer again, and a cancel
     * aborts zoom mode on it through GlgXScreen.vlAbortZoomMode.
     */
    GlgObject zoom_parent;
    GlgPoint new_scroll_center;
    /**
     * URL of the last map request sent or deferred; giGetMapImage skips a request equal to it, and
     * reset, install and a no-map result clear it.
     */
    String last_request;
    /**
     * Time in milliseconds of the last map request; giHISetup sets -1 so the first request is
     * never deferred.
     */
    long last_request_time;
    /**
     * Created on the first deferred request; stopped whenever a request is sent directly, a GIS
     * request starts, or the object is reset.
     */
    GlgGISCompressor compressor;

    /**
     * One instance shared by all GIS objects and reused for every AdjustRequest call.
     */
    static GlgGISRequestData GISRequestData;

    /**
     * Shared by all GIS objects; when set, it is asked first for map URLs and answers elevation
     * and selection queries in place of the built-in server requests.
     */
    static GlgCustomGISCallback GetMapCallback;

    /**
     * Pixel rectangle of the map image, set by giSetupCoords; the offsets are floored, so they can
     * be negative when the rectangle starts off screen.
     */
    int x_offset;
    int y_offset;
    int width;
    int height;

    /**
     * Screen bounds used as the frame by giConvert type 0 and by the hit test in
     * giCreateSelection: the visible part when clipped_proj, otherwise the full rectangle.
     */
    double min_x, max_x, min_y, max_y;
    /**
     * Visible part of the image in pixels relative to x_offset and y_offset, widened by one pixel
     * and clamped at 0; meaningful only while clipped_area is set.
     */
    int clip_min_x, clip_min_y, clip_max_x, clip_max_y;

    /**
     * Effective extent and center after clipping and aspect adjustment, used for requests and
     * conversions; they can differ from the resource values.
     */
    GlgPoint extent;
    GlgPoint center;

    /**
     * Set when the rectangle was cut to the visible area and the center and extent were recomputed
     * for that part.
     */
    boolean clipped_proj;
    /**
     * Set when the full rectangle is kept but only the clip box is requested, as CLIP_AREA.
     */
    boolean clipped_area;
    /**
     * Set when nothing of the rectangle is visible; width and height are then 0 and giDraw draws
     * nothing.
     */
    boolean clipped_out;
    /**
     * True while this object itself changes image_obj, so giChange ignores the change message that
     * results.
     */
    boolean suppress_image_change;
    /**
     * True while image_obj shows an installed asynchronous image instead of one set from a URL.
     */
    boolean use_request;
    /**
     * Asks the next giDISetup on an already created object to rerun giSetupCoords once after an
     * install.
     */
    boolean setup_request;
    /**
     * True only while the observer runs RequestUpdate from giProcessRequestReady; giInstallRequest
     * is refused outside that window.
     */
    boolean request_ready;
    /**
     * True while giInstallRequest writes resources, so giChange does not undo the request being
     * installed.
     */
    boolean installing_request;

    // -1 - App default, 0 - OFF, 1 - ON
    byte async_mode;

    /**
     * Each container call forwards all its arguments to holder_obj.
     */
    public boolean Add( Object object, int position, int modifier, Object arg1, Object arg2 ) {
	return ((GlgContainer)holder_obj).Add( object, position, modifier, arg1, arg2 );
    }

    public boolean Delete( int position, int modifier, Object object, boolean flag, Object arg1, Object arg2 ) {
	return ((GlgContainer)holder_obj).Delete( position, modifier, object, flag, arg1, arg2 );
    }

    public Object Find( Object object, int search_type, int position, Object name, int index1, int index2, boolean flag ) {
	return ((GlgContainer)holder_obj).Find( object, search_type, position, name, index1, index2, flag );
    }

    public Object FindBy( int search_type, int position, Object key ) {
	return ((GlgContainer)holder_obj).FindBy( search_type, position, key );
    }

    public int GetSizeI() {
	return ((GlgContainer)holder_obj).GetSizeI();
    }

    /**
     * Builds default resources and an empty holder; map_server_url and data_file may be null,
     * which leaves those strings unset.
     */
    public GlgGIS( String map_server_url, String data_file )
    {
	object_kind = 35;
	object_level = 3;
	obCreate();

	disabled_obj = new GlgDDataPoint( 0, null );
	// Projection defaults to 1; below, extent defaults to 360 by 180 and stretch to 1.
	projection_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)projection_obj).data_obj).value = 1.0;
	center_obj = new GlgGDataPoint( 0, null );
	extent_obj = new GlgGDataPoint( 0, null );
	angle_obj = new GlgDDataPoint( 0, null );
	((GlgGDataValue)((GlgDataPoint)extent_obj).data_obj).value.x = 360.0;
	((GlgGDataValue)((GlgDataPoint)extent_obj).data_obj).value.y = 180.0;
	stretch_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)stretch_obj).data_obj).value = 1.0;
	fill_color_obj = new GlgGDataPoint( 2, null );
	data_file_obj = new GlgSDataPoint( 0, null );
	if( data_file != null )
	    ((GlgSDataValue)((GlgDataPoint)data_file_obj).data_obj).value = data_file;
	map_server_url_obj = new GlgSDataPoint( 0, null );
	if( map_server_url != null )
	    ((GlgSDataValue)((GlgDataPoint)map_server_url_obj).data_obj).value = map_server_url;
	layers_obj = new GlgSDataPoint( 0, null );
	((GlgSDataValue)((GlgDataPoint)layers_obj).data_obj).value = "default";
	verbosity_obj = new GlgDDataPoint( 0, null );
	discard_data_obj = new GlgDDataPoint( 0, null );
	point1_obj = new GlgGDataPoint( 1, null );
	point2_obj = new GlgGDataPoint( 1, null );

    // Install empty GIS holder
        holder_obj = new GlgDynArray( 1, 0, 0 );
        holder_obj.coord_flag = 7;
        holder_obj.has_resources_flag = true;
        holder_obj.name = "GISArray";

	giInit();
    }

    /**
     * Copy constructor used by Clone: each resource and the holder are cloned with msg, a null one
     * stays null, and runtime state such as the matrix, image and pending request starts empty.
     */
    GlgGIS( GlgObject source, GlgMessage msg )
    {
	object_kind = 35;
	object_level = 3;
	disabled_obj = ((GlgGIS)source).disabled_obj == null ? null :
	    ((GlgGIS)source).disabled_obj.obClone( msg );
	projection_obj = ((GlgGIS)source).projection_obj == null ? null :
	    ((GlgGIS)source).projection_obj.obClone( msg );
	center_obj = ((GlgGIS)source).center_obj == null ? null :
	    ((GlgGIS)source).center_obj.obClone( msg );
	extent_obj = ((GlgGIS)source).extent_obj == null ? null :
	    ((GlgGIS)source).extent_obj.obClone( msg );
	angle_obj = ((GlgGIS)source).angle_obj == null ? null :
	    ((GlgGIS)source).angle_obj.obClone( msg );
	stretch_obj = ((GlgGIS)source).stretch_obj == null ? null :
	    ((GlgGIS)source).stretch_obj.obClone( msg );
	fill_color_obj = ((GlgGIS)source).fill_color_obj == null ? null :
	    ((GlgGIS)source).fill_color_obj.obClone( msg );
	data_file_obj = ((GlgGIS)source).data_file_obj == null ? null :
	    ((GlgGIS)source).data_file_obj.obClone( msg );
	map_server_url_obj = ((GlgGIS)source).map_server_url_obj == null ? null :
	    ((GlgGIS)source).map_server_url_obj.obClone( msg );
	layers_obj = ((GlgGIS)source).layers_obj == null ? null :
	    ((GlgGIS)source).layers_obj.obClone( msg );
	verbosity_obj = ((GlgGIS)source).verbosity_obj == null ? null :
	    ((GlgGIS)source).verbosity_obj.obClone( msg );
	discard_data_obj = ((GlgGIS)source).discard_data_obj == null ? null :
	    ((GlgGIS)source).discard_data_obj.obClone( msg );

        holder_obj = ((GlgGIS)source).holder_obj == null ? null : 
            ((GlgGIS)source).holder_obj.obClone( msg );

	point1_obj = ((GlgGIS)source).point1_obj == null ? null :
	    ((GlgGIS)source).point1_obj.obClone( msg );
	point2_obj = ((GlgGIS)source).point2_obj == null ? null :
	    ((GlgGIS)source).point2_obj.obClone( msg );
	giInit();
    }

    public GlgObject Clone( GlgMessage msg )
    {
	return new GlgGIS( this, msg );
    }

    /**
     * Load constructor: the resources come from the stream in msg through giReadWrite.
     */
    GlgGIS( GlgMessage msg )
    {
	object_kind = 35;
	object_level = 3;
	giReadWrite( msg );
	giInit();
    }

    /**
     * Called last by every constructor, so center and extent exist before the first giSetupCoords.
     */
    void giInit()
    {
	center = new GlgPoint();
	extent = new GlgPoint();
	async_mode = -1; // app default
    }

    /**
     * Writes when io.mode is 36 and reads otherwise, in one fixed order that is the stream layout,
     * so both directions must keep the same order. Entries added later are guarded by
     * file_version, as the angle at 50 and the holder at 68, so older streams still load.
     */
    int giReadWrite( GlgMessage msg )
    {
	GlgStream io = ((GlgSLMessage)msg).stream;

	if( io.mode == 36 )
	    io.WriteObject( disabled_obj );
	else
	    disabled_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( projection_obj );
	else
	    projection_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( center_obj );
	else
	    center_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( extent_obj );
	else
	    extent_obj = io.ReadObject();

        // When reading a stream whose file_version is below 50, there is no angle entry, so a zero angle
        // is created.
        if( msg.type == 37 && ((GlgSLMessage)msg).file_version < 50 )
        {
            angle_obj = new GlgDDataPoint( 0, null );
        }
	else 
        {
            if( io.mode == 36 )
                io.WriteObject( angle_obj );
            else
                angle_obj = io.ReadObject();
        }

	if( io.mode == 36 )
	    io.WriteObject( stretch_obj );
	else
	    stretch_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( fill_color_obj );
	else
	    fill_color_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( data_file_obj );
	else
	    data_file_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( map_server_url_obj );
	else
	    map_server_url_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( layers_obj );
	else
	    layers_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( verbosity_obj );
	else
	    verbosity_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( discard_data_obj );
	else
	    discard_data_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( point1_obj );
	else
	    point1_obj = io.ReadObject();

	if( io.mode == 36 )
	    io.WriteObject( point2_obj );
	else
	    point2_obj = io.ReadObject();

        // When reading a stream whose file_version is below 68, there is no holder entry, so an empty
        // holder is installed as in the public constructor.
        if( msg.type == 37 && ((GlgSLMessage)msg).file_version < 68 )
        {
        // Install empty GIS holder
            holder_obj = new GlgDynArray( 1, 0, 0 );
            holder_obj.coord_flag = 7;
            holder_obj.has_resources_flag = true; 
            holder_obj.name = "GISArray";
        }
	else 
        {
            if( io.mode == 36 )
                io.WriteObject( holder_obj );
            else 
                holder_obj = io.ReadObject();
        }

	return 0;
    }

    /**
     * Forwards the message to every resource, creates the matrix and the image child, sends the
     * image the same message and then the holder. Must run before giDISetup, which uses matrix and
     * image_obj.
     */
    int giHISetup( GlgMessage msg )
    {
	giTraverseUsedNoCP( msg );
	giTraverseUsedCP( msg );

	matrix = GlgMatrix.CreateMatrix( 38,
					 null,
					 null,
					 null
					 );

	image_obj = new GlgImage( 1, null, null );
	((GlgDDataValue)
	 ((GlgDataPoint)
	  ((GlgImage)image_obj).anchoring_obj
	  ).data_obj
	 ).value =
          17.0;

	((GlgImage)image_obj).gis_use = true;
	((GlgImage)image_obj).imSetCustomImage( true, true );

	image_obj.obSendMessage( msg );

	holder_obj.obSendMessage( msg );

	last_request_time = -1L;

	return 0;
    }

    /**
     * Undoes giHISetup: resources, image and holder get the message, the image drops installed
     * data, the matrix goes back to the cache, a pending request is cancelled with reason 5 and
     * the compressor stops.
     */
    int giReset( GlgMessage msg )
    {
	giTraverseUsedNoCP( msg );
	giTraverseUsedCP( msg );

	// The image receives the reset before its installed data is cleared and the reference dropped.
	image_obj.obSendMessage( msg );
        if( use_request )
	{
	    ((GlgImage)image_obj).imResetImageData();
	    use_request = false;
	}

	image_obj = null;

	holder_obj.obSendMessage( msg );

	if( matrix != null ) {
	    GlgUtil.FreeCacheObject( matrix, 12 );
	    matrix = null;
	}

	// zoom_parent is cleared first, so the cancel below does not abort zoom mode during reset.
	zoom_parent = null;
	giSetObserver( null, 5 );

	last_request = null;
	if( compressor != null ) {
	    compressor.StopTimer();
	    compressor = null;
	}

	return 0;
    }

    /**
     * Rebuilds the map on the first setup or when forced: cancels any installed request, sizes the
     * rectangle and asks for the image. Later setups only redo the coordinates once after an
     * install. Every call then rebuilds the matrix and sets up the holder.
     */
    int giDISetup( GlgMessage msg )
    {
	giTraverseUsedNoCP( msg );

        // a043 is set to 1 only while the control points receive the message and restored
        // afterwards, so the other resources and the holder see the caller's value.
        int render_hint = ((GlgDISetupMessage)msg).a043;
        ((GlgDISetupMessage)msg).a043 = 1;

	giTraverseUsedCP( msg );

        ((GlgDISetupMessage)msg).a043 = render_hint;

	if( di_created && !((GlgDISetupMessage)msg).force_setup )
	{
	    if( use_request && setup_request )
	    {
		giSetupCoords( this );
		setup_request = false;
	    }
	}
	else
	{
	    giResetUseRequest();
	    giSetupCoords( this );

	    giGetMapImage( msg );

	    di_created = true;
	}

	// The scale comes from converting the center and points one unit east and one unit north.
	// Example, default projection, center (0,0), extent 360 by 180, rectangle 0..359 by 0..179:
	// the center maps to (179.5, 89.5), one unit east to about 180.497 and one north to about
	// 88.506, giving x_scale about 0.997 and y_scale about -0.994.
	GlgPoint off_pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );
	GlgPoint on_pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );

	GlgPoint x_pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );
	GlgPoint y_pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );

	giConvert( 0, false, center, off_pt );

	on_pt.x = center.x + 1.0;
	on_pt.y = center.y;
	on_pt.z = 0.0;
	giConvert( 0, false, on_pt, x_pt );

	on_pt.x = center.x;
	on_pt.y = center.y + 1.0;
	on_pt.z = 0.0;
	giConvert( 0, false, on_pt, y_pt );

	double x_scale = x_pt.x - off_pt.x;
	double y_scale = y_pt.y - off_pt.y;
	// Absolute values are taken and y is made negative, as in the example where one unit north
	// lowers screen y; a zero scale becomes 1e-6 so the matrix never collapses.
	x_scale = x_scale < 0.0 ? -x_scale : x_scale;
	y_scale = y_scale < 0.0 ? -y_scale : y_scale;
	y_scale = -y_scale;
	if( x_scale == 0.0 ) x_scale = 1.0e-6;
	if( y_scale == 0.0 ) y_scale = 1.0e-6;

	// Translation is chosen so the center lands exactly on off_pt: off_pt equals center times
	// scale plus translation.
	double x = off_pt.x - center.x * x_scale;
	double y = off_pt.y - center.y * y_scale;

	((GlgMatrix)matrix).mtSetTranslationAndScale( x, y, 0.0,
					 x_scale, y_scale, -1.0 );

	// screen_bbox is saved around the holder's setup and restored after it, so whatever the
	// children's setup does to it is undone.
	GlgCube save_client_cube = (GlgCube)GlgUtil.GetCacheObject( 2 );
	save_client_cube.CopyFrom( screen_bbox );

	holder_obj.obSendMessage( msg );

	screen_bbox.CopyFrom( save_client_cube );

	if( save_client_cube != null ) {
	    GlgUtil.FreeCacheObject( save_client_cube, 2 );
	    save_client_cube = null;
	}

	return 0;
    }

    /**
     * Ends request mode: cancels a pending observer with reason 1 and, if an installed image is
     * shown, resets image_obj, clears its file, restores async_mode and sets it up again so the
     * next giGetMapImage drives it by URL.
     */
    void giResetUseRequest()
    {
	if( observer != null )
	    giSetObserver( null, 1 );

	if( !use_request )
	    return;

	GlgHIUtil.obResetFromParent( image_obj, this );

	((GlgImage)image_obj).imResetImageData();
	((GlgSDataValue)
	 ((GlgDataPoint)
	  ((GlgImage)image_obj).file_obj
	  ).data_obj
	 ).value = null;

	((GlgImage)image_obj).async_mode = async_mode;

	GlgHIUtil.obPartialSetup( image_obj, this );

	use_request = false;
	setup_request = false;
    }

    /**
     * Replaces the pending observer. The old one is cancelled: its image observer disabled, the
     * loading image flushed, any zoom mode aborted, and RequestUpdate called with reason. Reasons
     * used in this class: 1 from giResetUseRequest, 2 for a new request, 4 on a URL failure, 5 on
     * reset, 6 on abort.
     */
    void giSetObserver( GlgGISRequestObserver obs, int reason ) {
	if( zoom_parent != null && obs == observer )
	    return;

	if( observer != null ) {
	    if( image_observer != null ) {
		image_observer.enabled = false;
		image_observer = null;
	    }

	    if( async_image != null ) {
		async_image.flush();
		async_image = null;
	    }

	    // observer is cleared before RequestUpdate, so a call back into this object from the
	    // observer sees no pending request.
	    GlgGISRequestObserver a_obs = observer;
	    observer = null;

	    if( zoom_parent != null ) {
		GlgXScreen.vlAbortZoomMode( zoom_parent );
	    }

	    a_obs.RequestUpdate( this, reason );
	}

	if( obs != null ) {
	    observer = obs;
	    // Each new observer gets its own image observer bound to this object.
	    image_observer = new GlgGISImageObserver( this );
	}
    }

    /**
     * Sends msg to every resource except the two control points, which giTraverseUsedCP handles so
     * setup can treat them apart.
     */
    int giTraverseUsedNoCP( GlgMessage msg )
    {
	disabled_obj.obSendMessage( msg );
	projection_obj.obSendMessage( msg );
	center_obj.obSendMessage( msg );
	extent_obj.obSendMessage( msg );
	angle_obj.obSendMessage( msg );
	stretch_obj.obSendMessage( msg );
	fill_color_obj.obSendMessage( msg );
	data_file_obj.obSendMessage( msg );
	map_server_url_obj.obSendMessage( msg );
	layers_obj.obSendMessage( msg );

	verbosity_obj.obSendMessage( msg );
	discard_data_obj.obSendMessage( msg );
	return 0;
    }

    int giTraverseUsedCP( GlgMessage msg )
    {
	point1_obj.obSendMessage( msg );
	point2_obj.obSendMessage( msg );
	return 0;
    }

    int giCreateCPSelection( GlgMessage msg )
    {
	giTraverseUsedCP( msg );
	return 0;
    }

    int giTraverseHolder( GlgMessage msg )
    {
	holder_obj.obSendMessage( msg );
	return 1;
    }

    /**
     * Covers everything giReadWrite saves: all resources, then the holder.
     */
    int giTraverseSaved( GlgMessage msg )
    {
	giTraverseUsedNoCP( msg );
	giTraverseUsedCP( msg );

	holder_obj.obSendMessage( msg );

	return 0;
    }

    /**
     * Decides what a change means by which child changed. Image changes start an image setup
     * unless this object caused them; a holder change returns 1 only when the changed data is the
     * matrix; a verbosity change forces a rebuild; any other own attribute drops an installed
     * request and invalidates the matrix and the holder.
     */
    int giChange( GlgMessage msg )
    {
	GlgObject change_object = ((GlgBaseChangeMessage)msg).changed_obj;

	if( change_object == image_obj )
	{
	    if( suppress_image_change )
		return 1;

	    GlgMessage.msDISetup( image_obj );
	    return 0;
	}

        GlgObject holder = holder_obj;
        if( change_object == holder )
        {
            if( ((GlgBaseChangeMessage)msg).changedData == matrix )
                return 1;
            return 0;
        }

	if( change_object == verbosity_obj )
	{
            // Rebuild image next time.
	    di_created = false;
	    return 0;
	}

	// Any attribute of this object, center and extent included, clears di_created so the next
	// giDISetup requests a new image; during giInstallRequest the installed request is kept.
	if( GlgAttribute.obIsParentAttr( change_object, this ) )
	{
	    if( !installing_request )
		giResetUseRequest();

            // Rebuild image next time.
	    di_created = false;
	    matrix.obChangeUntilGen( null, this );
            holder.setup_valid = false;
            holder.needs_update = true;
            holder.needs_resize = true;
	}

	// The nearest viewport is a GlgViewport when its object_kind is 13 and a GlgLightViewport
	// otherwise; when this GIS is its zoom object with a nonzero pan_hint, the change is flagged
	// as a zoom change. This runs for every change that gets this far.
	GlgObject viewport = nearest_viewport;
	GlgObject zoom_obj =
	    viewport.object_kind == 13 ?
	    ((GlgViewport)viewport).zoom_obj :
	    ((GlgLightViewport)viewport).zoom_obj;

	if( zoom_obj == this &&
	    ( viewport.object_kind == 13 ?
	      ((GlgViewport)viewport).pan_hint :
	      ((GlgLightViewport)viewport).pan_hint ) != 0 )
	{
	    if( viewport.object_kind == 13 )
		((GlgViewport)viewport).zoom_change = true;
	    else
		((GlgLightViewport)viewport).zoom_change = true;
	}

	// Control point moves only need an update; server, file, disabled and discard changes clear
	// hi_valid for a full re-setup.
	if( change_object == point1_obj ||
            change_object == point2_obj )
	    needs_update = true;

	else if( change_object == map_server_url_obj ||
		 change_object == data_file_obj ||
		 change_object == disabled_obj ||
		 change_object == discard_data_obj )
	    hi_valid = false;

	return 0;
    }

    int giIsSelected( GlgMessage msg )
    {
	return 1;
    }

    /**
     * Draws the image unless disabled or failed to open, then the holder's children clipped to the
     * map rectangle; returns 1 whenever it is not clipped out.
     */
    int giDraw( GlgMessage msg )
    {
	if( clipped_out )
	    return 0;

	int disable_image = (int)((GlgDDataPoint)disabled_obj).xf_value != 0 ? 1 : 0;

	if( disable_image == 0 )
	{
	    if( !((GlgImage)image_obj).open_failed )
		image_obj.obSendMessage( msg );
	}

	// Children are drawn only when the holder has any, and are skipped when the clip cannot be
	// set.
	if( ((GlgDynArray)holder_obj).size != 0 || null == holder_obj )
	{
	    // The viewport is this object when its kind is 13, else the parent viewport; its screen
	    // supplies the drawing context.
	    GlgViewport viewport = (GlgViewport)
		(object_kind == 13 ? (GlgObject)this : parent_viewport);
	    GlgObject draw_context = viewport.screen;

	    GlgClipInfo save_clip_info =
		GlgXDraw.scSetClipToRect( draw_context, msg,
					  x_offset, y_offset,
					  width, height );
	    if( save_clip_info != null )
	    {
                boolean save_render_to_bkgr = false;
                byte save_render_hint = 0;

                // For output_type 0 the message's a054a and a054 values are cleared while the
                // children draw and restored afterwards.
                if( ((GlgBaseDrawMessage)msg).output_type == 0 )
                {
                    save_render_to_bkgr = ((GlgDrawMessage)msg).a054a;
                    save_render_hint = ((GlgDrawMessage)msg).a054;
                    ((GlgDrawMessage)msg).a054a = false;
                    ((GlgDrawMessage)msg).a054 = 0;
                }
            
                holder_obj.obSendMessage( msg );

	        GlgXDraw.scResetClipToRect( draw_context, msg, save_clip_info );

                if( ((GlgBaseDrawMessage)msg).output_type == 0 )
                {
                    ((GlgDrawMessage)msg).a054a = save_render_to_bkgr;
                    ((GlgDrawMessage)msg).a054 = save_render_hint;
                }
	    }
	}

	return 1;
    }

    /**
     * Static so it can size both this object and gis_copy. Sorts the corners, finds the visible
     * screen area, clamps the rectangle to it and sets offsets, size, clip state and the effective
     * center and extent; when nothing is visible it marks clipped_out with zero size.
     */
    static void giSetupCoords( GlgObject gis )
    {
	boolean clipped = false;
	GlgPoint pt1 = ((GlgGDataPoint)((GlgGIS)gis).point1_obj).xf_value;
	GlgPoint pt2 = ((GlgGDataPoint)((GlgGIS)gis).point2_obj).xf_value;
	double userx0, usery0, userx1, usery1;
	double screenx0, screeny0, screenx1, screeny1;
	int min_screenx, min_screeny, max_screenx, max_screeny;

	if( pt1.x <= pt2.x ) {
	    userx0 = pt1.x;
	    userx1 = pt2.x;
	} else {
	    userx0 = pt2.x;
	    userx1 = pt1.x;
	}

	if( pt1.y <= pt2.y ) {
	    usery0 = pt1.y;
	    usery1 = pt2.y;
	} else {
	    usery0 = pt2.y;
	    usery1 = pt1.y;
	}

	GlgObject vport = ((GlgViewported)gis).parent_viewport;
	// Visible width excludes the scrollbar when pan bit 2 is set and panning is enabled; the
	// height does the same with bit 1.
	int screen_width = ((GlgScreen)((GlgViewport)vport).screen).width -
	    ( (((GlgViewport)vport).pan & 2) == 0 ?
	      0
	      :
	      ( ((GlgViewport)vport).pan_disabled ?
		0
		:
		((GlgViewport)vport).scrollbar_width )
	      );

	int screen_height = ((GlgScreen)((GlgViewport)vport).screen).height -
	    ( (((GlgViewport)vport).pan & 1) == 0 ?
	      0
	      :
	      ( ((GlgViewport)vport).pan_disabled ?
		0
		:
		((GlgViewport)vport).scrollbar_width )
	      );

	if( screen_width > 0 && screen_height > 0 )
	{
	    GlgObject viewport = ((GlgViewported)gis).nearest_viewport;
	    // Inside a light viewport the visible area is its client box intersected with the screen;
	    // an empty client box marks clipped_out and returns at once.
	    if( viewport == vport )
	    {
		min_screenx = 0;
		min_screeny = 0;
		max_screenx = screen_width-1;
		max_screeny = screen_height-1;
	    }
	    else
	    {
		int client_width = ((GlgLightViewport)viewport).client_width;
		int client_height = ((GlgLightViewport)viewport).client_height;

		if( client_width <= 0 || client_height <= 0 )
		{
		    ((GlgGIS)gis).clipped_out = true;
		    ((GlgGIS)gis).width = 0;
		    ((GlgGIS)gis).height = 0;
		    return;
		}

		int client_x = ((GlgLightViewport)viewport).client_x;
		int client_y = ((GlgLightViewport)viewport).client_y;

		int max_x = client_x + client_width-1;
		int max_y = client_y + client_height-1;

		int min_x = (0 > client_x) ? 0 : client_x;
		int min_y = (0 > client_y) ? 0 : client_y;
		max_x = (screen_width-1 < max_x) ? screen_width-1 : max_x;
		max_y = (screen_height-1 < max_y) ? screen_height-1 : max_y;

		min_screenx = min_x;
		min_screeny = min_y;
		max_screenx = max_x;
		max_screeny = max_y;
	    }

	    // A rectangle wholly outside the visible area leaves every field below untouched and falls
	    // through to the clipped_out marking at the end.
	    if ( userx0 > max_screenx || userx1 < min_screenx ||
		 usery0 > max_screeny || usery1 < min_screeny )
		;
	    else
	    {
		// Each side is clamped to half a pixel inside the visible area. Example: corners x
		// -100..899 on a 500 pixel wide screen give screenx0 0.5 and screenx1 499.5, and clipped
		// is set.
		if( userx0 < min_screenx + 0.5 ) {
		    screenx0 = min_screenx + 0.5;
		    clipped = true;
		} else
		    screenx0 = userx0;
		if( usery0 < min_screeny + 0.5 ) {
		    screeny0 = min_screeny + 0.5;
		    clipped = true;
		} else
		    screeny0 = usery0;
		if( userx1 > max_screenx + 0.5 ) {
		    screenx1 = max_screenx + 0.5;
		    clipped = true;
		} else
		    screenx1 = userx1;
		if( usery1 > max_screeny + 0.5 ) {
		    screeny1 = max_screeny + 0.5;
		    clipped = true;
		} else
		    screeny1 = usery1;

		int proj = (int)((GlgDDataPoint)((GlgGIS)gis).projection_obj).xf_value;

		// With clipping and projection 1, or compatibility mode 2 or lower, the image rectangle
		// itself becomes the visible part; in the example x_offset is 0 and width is
		// (int)(499.0+0.5)+1 = 500.
		if( clipped && 
                    ( proj == 1 ||
                      ((GlgDDataValue)GlgGlobal.compatibility_mode).value <= 2.0
                      ) )
		{
		    ((GlgGIS)gis).clipped_proj = clipped;
		    ((GlgGIS)gis).clipped_area = false;
		    ((GlgGIS)gis).min_x = screenx0;
		    ((GlgGIS)gis).min_y = screeny0;
		    ((GlgGIS)gis).max_x = screenx1;
		    ((GlgGIS)gis).max_y = screeny1;
		    ((GlgGIS)gis).x_offset = screenx0 >= 0.0 ? (int)screenx0 :
			(int)Math.floor( screenx0 );
		    ((GlgGIS)gis).y_offset = screeny0 >= 0.0 ? (int)screeny0 :
			(int)Math.floor( screeny0 );
		    ((GlgGIS)gis).width = (int)(screenx1-screenx0+0.5) + 1;
		    ((GlgGIS)gis).height = (int)(screeny1-screeny0+0.5) + 1;
		}
		else
		{
		    ((GlgGIS)gis).clipped_proj = false;
		    ((GlgGIS)gis).min_x = userx0;
		    ((GlgGIS)gis).min_y = usery0;
		    ((GlgGIS)gis).max_x = userx1;
		    ((GlgGIS)gis).max_y = usery1;
		    ((GlgGIS)gis).x_offset = userx0 >= 0.0 ? (int)userx0 :
			(int)Math.floor( userx0 );
		    ((GlgGIS)gis).y_offset = usery0 >= 0.0 ? (int)usery0 :
			(int)Math.floor( usery0 );
		    ((GlgGIS)gis).width = (int)(userx1-userx0+0.5) + 1;
		    ((GlgGIS)gis).height = (int)(usery1-usery0+0.5) + 1;

		    // Otherwise the full rectangle is kept (x_offset -100 and width 1000 in the example),
		    // and a clip box is used only when compatibility mode is above 2 and the visible part
		    // is at least 10 pixels smaller in width or height.
		    if( clipped &&
                        ( ((GlgDDataValue)GlgGlobal.compatibility_mode).value <= 2.0 ||
                          ((GlgGIS)gis).width - ( screenx1 - screenx0 ) < 10.0 &&
                          ((GlgGIS)gis).height - ( screeny1 - screeny0 ) < 10.0 ) )
		    {
			clipped = false;
		    }

		    ((GlgGIS)gis).clipped_area = clipped;
		    // The clip box is relative to the offsets and grown by one pixel: in the example
		    // clip_min_x = 0 + 100 - 1 = 99 and clip_max_x = 499 + 100 + 1 = 600. clipped is then
		    // cleared, so center and extent are not recomputed and the server is asked for the box
		    // instead.
		    if( clipped )
		    {
			((GlgGIS)gis).clip_min_x = ( screenx0 >= 0.0 ?
						     (int)screenx0 :
						     (int)Math.floor( screenx0 ) ) -
			    ((GlgGIS)gis).x_offset - 1;
			((GlgGIS)gis).clip_min_y = ( screeny0 >= 0.0 ?
						     (int)screeny0 :
						     (int)Math.floor( screeny0 ) ) -
			    ((GlgGIS)gis).y_offset - 1;
			if( ((GlgGIS)gis).clip_min_x < 0 )
			    ((GlgGIS)gis).clip_min_x = 0;
			if( ((GlgGIS)gis).clip_min_y < 0 )
			    ((GlgGIS)gis).clip_min_y = 0;

			((GlgGIS)gis).clip_max_x = ( screenx1 >= 0.0 ?
						     (int)screenx1 :
						     (int)Math.floor( screenx1 ) ) -
			    ((GlgGIS)gis).x_offset + 1;
			((GlgGIS)gis).clip_max_y = ( screeny1 >= 0.0 ?
						     (int)screeny1 :
						     (int)Math.floor( screeny1 ) ) -
			    ((GlgGIS)gis).y_offset + 1;
			clipped = false;
		    }
		}

		// clipped can still be set here only on the clipped_proj path, where center and extent are
		// recomputed for the visible part; otherwise the resource values are used as they are.
		if( ((GlgGIS)gis).width > 0 && ((GlgGIS)gis).height > 0 )
		{
		    GlgPoint center_pt =
			((GlgGDataPoint)((GlgGIS)gis).center_obj).xf_value;
		    GlgPoint extent_pt =
			((GlgGDataPoint)((GlgGIS)gis).extent_obj).xf_value;

		    if( clipped )
		    {
			switch( proj )
			{
			// Polar: the new center is the map point under the middle of the visible part, found
			// with the full rectangle as frame, and the extent shrinks in proportion to the
			// visible pixels.
			case 2: // GLM_PROJ_POLAR
			    GlgPoint pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );

			    pt.x = (screenx0 + screenx1)/2.0;
			    pt.y = (screeny0 + screeny1)/2.0;
			    pt.z = 0.0;
			    giGetLatLon( 2, 0, center_pt, extent_pt,
					 ((GlgDDataPoint)((GlgGIS)gis).angle_obj).xf_value,
					 userx0, userx1, usery1, usery0,
					 pt,
					 ((GlgGIS)gis).center );
			    if( pt != null ) {
				GlgUtil.FreeCacheObject( pt, 3 );
				pt = null;
			    }

			    ((GlgGIS)gis).extent.x = ((GlgGIS)gis).width / (userx1-userx0+1.0) * extent_pt.x;
			    ((GlgGIS)gis).extent.y = ((GlgGIS)gis).height / (usery1-usery0+1.0) * extent_pt.y;
			    ((GlgGIS)gis).extent.z = 0.0;

			    break;
			// Linear: the full map box around the resource center is spread over the full
			// rectangle and the visible pixel edges are interpolated into it; top uses screeny0,
			// so smaller screen y gives larger map y.
			default:
			    ((GlgGIS)gis).extent.CopyFrom( extent_pt );
                            if( (int)((GlgDDataPoint)((GlgGIS)gis).stretch_obj).xf_value == 0 )
                                giAdjustMapExtent( ((GlgGIS)gis).width, ((GlgGIS)gis).height,
                                                   ((GlgGIS)gis).extent );

			    double min_x = center_pt.x - (((GlgGIS)gis).extent.x)/2.0;
			    double max_x = center_pt.x + (((GlgGIS)gis).extent.x)/2.0;
			    double min_y = center_pt.y - (((GlgGIS)gis).extent.y)/2.0;
			    double max_y = center_pt.y + (((GlgGIS)gis).extent.y)/2.0;

			    double left = min_x + (max_x - min_x) *
				( userx1 - userx0 != 0.0 ?
				  (screenx0 - userx0)/(userx1 - userx0) :
				  0.0 );
			    double right = min_x + (max_x - min_x) *
				( userx1 - userx0 != 0.0 ?
				  (screenx1 - userx0)/(userx1 - userx0) :
				  0.0 );
			    double bottom = max_y + (min_y - max_y) *
				( usery1 - usery0 != 0.0 ?
				  (screeny1 - usery0)/(usery1 - usery0) :
				  0.0 );
			    double top = max_y + (min_y - max_y) *
				( usery1 - usery0 != 0.0 ?
				  (screeny0 - usery0)/(usery1 - usery0) :
				  0.0 );

			    ((GlgGIS)gis).center.x = (left + right)/2.0;
			    ((GlgGIS)gis).center.y = (bottom + top)/2.0;
			    ((GlgGIS)gis).center.z = 0.0;
			    ((GlgGIS)gis).extent.x = right - left;
			    ((GlgGIS)gis).extent.y = top - bottom;
			    ((GlgGIS)gis).extent.z = 0.0;
			    break;
			}
		    }
		    else
		    {
			((GlgGIS)gis).center.CopyFrom( center_pt );
			((GlgGIS)gis).extent.CopyFrom( extent_pt );
		    }

                    // When stretch is 0 the aspect adjustment is applied to the final extent in
                    // every visible case.
                    if( (int)((GlgDDataPoint)((GlgGIS)gis).stretch_obj).xf_value == 0 )
                        giAdjustMapExtent( ((GlgGIS)gis).width, ((GlgGIS)gis).height,
                                           ((GlgGIS)gis).extent );

		    ((GlgGIS)gis).clipped_out = false;

		    return;
		}
	    }
	}

	((GlgGIS)gis).clipped_out = true;
	((GlgGIS)gis).width = 0;
	((GlgGIS)gis).height = 0;
    }
    
    /**
     * Requests the map image for the current rectangle unless disabled or clipped out. A URL equal
     * to the last one is skipped, rapid repeats may be deferred to the compressor, and the rest go
     * to giSetImageURL. With no URL the image gets empty custom data instead.
     */
    void giGetMapImage( GlgMessage msg )
    {
	boolean disable_image = (int)((GlgDDataPoint)disabled_obj).xf_value != 0;

	if( !disable_image && !clipped_out )
	{
	    String url = giGetMapURL( this );

	    if( url != null && url.length() != 0 )
	    {
		if( url.equals( last_request ) )
		    return;  // already requested

		last_request = url;
		((GlgImage)image_obj).async_mode = async_mode;

		long cur_time = System.currentTimeMillis();

		// Interval in milliseconds, rounded half away from zero: 0.25 seconds gives 250.
		int map_server_interval = (int)( (double)1000 *
			      ((GlgDDataValue)GlgGlobal.gis_compression_interval).value >=
			      0.0 ?
			      (double)1000 *
			      ((GlgDDataValue)GlgGlobal.gis_compression_interval).value + 0.5 :
			      (double)1000 *
			      ((GlgDDataValue)GlgGlobal.gis_compression_interval).value - 0.5 );

		// Deferral needs asynchronous loading (the image's async_mode, or the global default when
		// it is -1), a positive interval and an earlier request less than the interval ago.
		// last_request_time moves on every call, so a burst keeps deferring: with 250 ms, calls at
		// 0, 100 and 300 send, defer and defer.
		if( ( ((GlgImage)image_obj).async_mode == -1 ?
		    ((GlgDDataValue)GlgGlobal.AsyncImageLoading).value != 0.0 :
		    ((GlgImage)image_obj).async_mode != 0 ) &&
		    map_server_interval > 0.0 &&
		    last_request_time != -1 && cur_time - last_request_time < map_server_interval )
		{
		    if( compressor == null )
			compressor = new GlgGISCompressor( this );
		    compressor.StartTimer( url );
		    last_request_time = cur_time;
		    return;
		}

		last_request_time = cur_time;
		if( compressor != null )
		    compressor.StopTimer();

		giSetImageURL( url, msg );
		return;
	    }

	    // A missing or empty URL is handled like a disabled image.
	    disable_image = true;
	}

	// No map request: reset the image data.
	boolean image_flag =
	    clipped_out || disable_image && ((GlgDynArray)holder_obj).size != 0;
	((GlgImage)image_obj).imSetCustomImageData( null, 0,
						    x_offset, y_offset,
						    width, height,
						    this,
						    image_flag
						    );
	// The setup message is sent with suppress_image_change set so giChange ignores the change it
	// causes.
	suppress_image_change = true;
	image_obj.obSendMessage( msg );
	suppress_image_change = false;
	last_request = null;
    }

    /**
     * Loads url into image_obj; the object must have had giHISetup. The image is set up with msg,
     * or with a fresh DISetup when msg is null, and the custom data is reset afterwards.
     */
    void giSetImageURL( String url, GlgMessage msg )
    {
	if( !hi_setup )
	{
	    String message = "Can't set image URL for unset GIS object.";
	    GlgGlobal.ErrorHandler( message, 1, null );
	    return;
	}

	((GlgImage)image_obj).suppress_draw = false;

	// With clipped_area the image reaches only to the clip box's far edge: clip_max_x 600 gives
	// 601 pixels instead of width.
	int image_width = clipped_area ? clip_max_x+1 : width;
	int image_height = clipped_area ? clip_max_y+1 : height;
	suppress_image_change = true;

	((GlgImage)image_obj).imSetCustomImageData( url, 0,
						    x_offset, y_offset,
						    image_width, image_height,
						    this,
						    false
						    );
	if( msg != null )
	    image_obj.obSendMessage( msg );
	else
	    GlgMessage.msDISetup( image_obj );
	((GlgImage)image_obj).imResetCustomImageData();

	suppress_image_change = false;
    }

    /**
     * Builds the map request URL for gis, which may be gis_copy. A non-null URL from
     * GetMapCallback wins; otherwise the URL is built from the server URL and the effective
     * center, extent, clip box, angle, color, layers and stretch.
     */
    String giGetMapURL( GlgObject gis )
    {
	if( GetMapCallback != null )
	{
	    String url =
		GetMapCallback.GetMapURL(
			  gis,
			  ((GlgGIS)gis).width,
			  ((GlgGIS)gis).height,
			  ((GlgGIS)gis).clipped_area,
			  ((GlgGIS)gis).clip_min_x,
			  ((GlgGIS)gis).clip_max_x,
			  ((GlgGIS)gis).clip_min_y,
			  ((GlgGIS)gis).clip_max_y,
			  ((GlgSDataValue)
			   ((GlgDataPoint)
			    ((GlgGIS)gis).map_server_url_obj
			    ).data_obj
			   ).xf_value,
			  ((GlgSDataValue)
			   ((GlgDataPoint)
			    ((GlgGIS)gis).data_file_obj
			    ).data_obj
			   ).xf_value,

			  ((GlgSDataValue)
			   ((GlgDataPoint)
			    ((GlgGIS)gis).layers_obj
			    ).data_obj
			   ).xf_value,

			  ((GlgGIS)gis).center.x,
			  ((GlgGIS)gis).center.y,
			  ((GlgGIS)gis).extent.x,
			  ((GlgGIS)gis).extent.y,
			  ((GlgDDataPoint)((GlgGIS)gis).angle_obj).xf_value,
			  (int)((GlgDDataPoint)((GlgGIS)gis).projection_obj).xf_value,
                          (int)((GlgDDataPoint)((GlgGIS)gis).stretch_obj).xf_value != 0,
			  (int)((GlgDDataPoint)((GlgGIS)gis).verbosity_obj).xf_value,
			  ((GlgGDataPoint)((GlgGIS)gis).fill_color_obj).xf_value,
			  null
			  );
	    // A null callback result falls through to the built-in server request.
	    if( url != null )
		return url;
	}

	// Without a map server URL, or with one that giGetFullURL refuses, null or "" is returned
	// without a query; the callers treat both as no map.
	if( ((GlgSDataValue)((GlgDataPoint)((GlgGIS)gis).map_server_url_obj).data_obj).xf_value == null )
	    return null;

	String url = giGetFullURL( ((GlgSDataValue)
				    ((GlgDataPoint)
				     ((GlgGIS)gis).map_server_url_obj
				     ).data_obj
				    ).xf_value
				   );

	// giGetFullURL may return an empty string, which is passed on without a query.
	if( url == null || url.length() == 0 )
	    return url;

	url += "?VERSION=1.3.0&REQUEST=GetMap&";

	switch( (int)((GlgDDataPoint)((GlgGIS)gis).projection_obj).xf_value )
	{
	// The polar request names the projection with the center as its origin, so its BBOX below is
	// symmetric about zero in projection units.
	case 2: // GLM_PROJ_POLAR:
	    url += "SRS=AUTO:42003,9001," +
		((GlgGIS)gis).center.x + "," +
		((GlgGIS)gis).center.y + "&";
	    break;
	default:
	    url += "SRS=EPSG:4326&";
	    break;
	}

 	url += "WIDTH=" + ((GlgGIS)gis).width + "&" +
 	    "HEIGHT=" + ((GlgGIS)gis).height + "&";

	switch( (int)((GlgDDataPoint)((GlgGIS)gis).projection_obj).xf_value )
	{
	case 2: // GLM_PROJ_POLAR:
	    url += "BBOX=" + -((GlgGIS)gis).extent.x/2.0 + "," +
		-((GlgGIS)gis).extent.y/2.0 + "," +
		((GlgGIS)gis).extent.x/2.0 + "," +
		((GlgGIS)gis).extent.y/2.0 + "&";
	    break;
	default:
	    // Linear BBOX is min x, min y, max x, max y of center plus or minus half the extent;
	    // center (10,20) with extent (40,20) gives -10.0,10.0,30.0,30.0.
	    url += "BBOX=" +
		(((GlgGIS)gis).center.x-((GlgGIS)gis).extent.x/2.0) + "," +
		(((GlgGIS)gis).center.y-((GlgGIS)gis).extent.y/2.0) + "," +
		(((GlgGIS)gis).center.x+((GlgGIS)gis).extent.x/2.0) + "," +
		(((GlgGIS)gis).center.y+((GlgGIS)gis).extent.y/2.0) + "&";
	    break;
	}

	// The clip box is sent in x-min, x-max, y-min, y-max order, unlike BBOX.
	if( ((GlgGIS)gis).clipped_area )
	{
	    url += "CLIP_AREA=" +
		((GlgGIS)gis).clip_min_x + "," +
		((GlgGIS)gis).clip_max_x + "," +
		((GlgGIS)gis).clip_min_y + "," +
		((GlgGIS)gis).clip_max_y + "&";
	}

	url += "ANGLE=" + ((GlgDDataPoint)((GlgGIS)gis).angle_obj).xf_value + "&";

	GlgPoint color = ((GlgGDataPoint)((GlgGIS)gis).fill_color_obj).xf_value;
	// Components are scaled, truncated and clamped: (1.0, 0.5, 0.0) gives 255, 127 and 0, written
	// as ff7f00.
	int red = (int)( (double)255 * color.x );
	int green = (int)( (double)255 * color.y );
	int blue = (int)( (double)255 * color.z );

	red = red > 0 ? red : 0;
	red = red < 255 ? red : 255;
	green = green > 0 ? green : 0;
	green = green < 255 ? green : 255;
	blue = blue > 0 ? blue : 0;
	blue = blue < 255 ? blue : 255;

	url += "BGCOLOR=" +
	    String.format( "%02x%02x%02x", red, green, blue ) + "&";

	url += "STYLES=default&";
 	url += "FORMAT=image/jpeg&";

	url += "LAYERS=" +
	    ( ((GlgSDataValue)
	       ((GlgDataPoint)
		((GlgGIS)gis).layers_obj
		).data_obj
	       ).xf_value == null ? "" :
	      ((GlgSDataValue)
	       ((GlgDataPoint)
		((GlgGIS)gis).layers_obj
		).data_obj
	       ).xf_value ) + "&";

        url += "STRETCH=" + ( (int)((GlgDDataPoint)((GlgGIS)gis).stretch_obj).xf_value != 0 ? "1" : "0" ) + "&";

	return url;
    }

    /**
     * Returns an empty string, which the callers of giGetMapURL treat as no map, when the global
     * AGMS value is not 1.0 and the URL contains a fixed host string; otherwise the URL unchanged.
     * map_server_url must be non-null.
     */
    static String giGetFullURL( String map_server_url )
    {
	if( ((GlgDDataValue)GlgGlobal.AGMS).value != 1.0 &&
	     map_server_url.indexOf( "mapvendor.example" ) != -1 )
	    return "";
	return map_server_url;
    }            

    /**
     * Returns the elevation at map point x, y from GetMapCallback or from a GetLocationInfo
     * request to the server; null when not set up, without a server URL, or on any failure.
     */
    GlgDouble giGetElevation( String layer, double x, double y, Object client_data )
    {
	if( !hi_setup )
	{
	    String message = "GIS object has not been setup yet.";
	    GlgGlobal.ErrorHandler( message, 2, null );
	    return null;
	}

	GlgObject gis = this;

	// The callback receives y before x.
	if( GetMapCallback != null )
	{
	    return
		GetMapCallback.GetMapData(
                        gis,
			((GlgSDataValue)
			 ((GlgDataPoint)
			  ((GlgGIS)gis).map_server_url_obj
			  ).data_obj
			 ).xf_value,
			((GlgSDataValue)
			 ((GlgDataPoint)
			  ((GlgGIS)gis).data_file_obj
			  ).data_obj
			 ).xf_value,
			layer,
			(int)((GlgDDataPoint)((GlgGIS)gis).verbosity_obj).xf_value,
			null,
			y, x, "elevation"
			);
	}

	if( ((GlgSDataValue)((GlgDataPoint)map_server_url_obj).data_obj).xf_value == null )
	    return null;

	String url = giGetFullURL( ((GlgSDataValue)
				    ((GlgDataPoint)
				     ((GlgGIS)gis).map_server_url_obj
				     ).data_obj
				    ).xf_value
				   );

	url += "?VERSION=1.3.0&REQUEST=GetLocationInfo&INFO_TYPE=elevation&FORMAT=text/xml&";
	// x and y go into LON_LAT in that order: x 10.5 and y 45.0 give LON_LAT=10.5,45.0.
	url += "LON_LAT=" + x + "," + y + "&QUERY_LAYERS=" + layer;
 	String message = url;

	URL urlObj = GlgUtil.CreateURL( message );
	if( urlObj == null )
	    return null;

	InputStream is =
	    GlgUtil.OpenURLStream( urlObj, "map server URL",
				   message, false );
	if( is == null )
	    return null;

	BufferedReader istream =
	    new BufferedReader(
			       new InputStreamReader( is ) );

	return ProcessElevation( istream );
    }

    /**
     * Reads one tag per line through ReadSTag and stops at the first line that is not a tag. An
     * Elevation element sets the value and reading goes on; a QueryException of None is skipped,
     * NoDataException gives null quietly, and any other ends with an error. A null result
     * otherwise logs the rest of the reply, a value without QueryException is returned after a
     * warning, and the stream is closed in every case.
     */
    static GlgDouble ProcessElevation( BufferedReader istream )
    {
	String line = null;
	GlgDouble elevation = null;
	String qexc = null;
	boolean no_data_exception = false;

	GlgXMLTag tag = new GlgXMLTag();

	while( true ) {
	    try {
		line = istream.readLine();
		if( line == null )
		    break;
	    } catch( IOException e ) {
		String message = "Error reading MapServerURL.";
		GlgGlobal.ErrorHandler( message, 2, null );
		break;
	    }

	    if( !ReadSTag( line, tag ) )
		break;

	    // Only complete elements with a value (type 3) are looked at; opening and closing tags are
	    // skipped.
	    if( tag.type != 3 )
		continue;

	    if( tag.element_name.equals( "QueryException" ) ) {
		qexc = tag.value;
		if( qexc.equals( "None" ) )
		    continue;

		if( qexc.equals( "NoDataException" ) ) {
		    elevation = null;
		    no_data_exception = true;
		} else {
		    GlgGlobal.ErrorHandler( "Unknown elevation data exception.", 3, null );
		    elevation = null;
		}
		break;
	    } else if( tag.element_name.equals( "Elevation" ) ) {
		try {
		    elevation = GlgUtil.NewDoubleValue( Double.parseDouble( tag.value ) );
		    continue;
		} catch ( NumberFormatException e ) {
		    String message = "Syntax error in elevation data <" +
			tag.value + ">";
		    GlgGlobal.ErrorHandler( message, 3, null );
		    elevation = null;
		    break;
		}
	    }
	}

	if( elevation == null ) {
	    if( !no_data_exception ) {
		// The logged reply starts with the last line read, the one that ended the loop.
		String response = line;
		try {
		    while( (line=istream.readLine()) != null )
			response += "\n" + line;
		} catch( IOException e ) {
		}

		String message = "Unprocessed Map Server Response:\n" +
		    response;
		GlgGlobal.ErrorHandler( message, 3, null );
	    }
	} else {
	    if( qexc == null ) {
		String message = "Missing exception data in map server response.";
		GlgGlobal.ErrorHandler( message, 3, null );
	    }
	}

	try {
	    istream.close();
	} catch( IOException e ) {
	}

	return elevation;
    }

    /**
     * Asks which features lie at screen point x, y; returns null when not set up, when the point
     * is outside min_x..max_x and min_y..max_y, or on any failure. The callback gets pixel offsets
     * into the image; otherwise a GetSelection request goes to the server.
     */
    GlgObject giCreateSelection( String layer, double x, double y,
				 int select_labels, Object client_data )
    {
	if( !hi_setup )
	{
	    String message = "GIS object has not been setup yet.";
	    GlgGlobal.ErrorHandler( message, 2, null );
	    return null;
	}

	if( !( x >= min_x && x <= max_x &&
	       y >= min_y && y <= max_y ) )
	    return null;

	GlgObject gis = this;

	// Offsets passed to the callback are whole pixels: x 250.5 with min_x 100.5 gives 250 - 100 =
	// 150.
	if( GetMapCallback != null )
	{
	    return
		GetMapCallback.GetMapSelection(
			  gis,
			  width,
			  height,
			  ((GlgSDataValue)
			   ((GlgDataPoint)
			    map_server_url_obj
			    ).data_obj
			   ).xf_value,
			  ((GlgSDataValue)
			   ((GlgDataPoint)
			    data_file_obj
			    ).data_obj
			   ).xf_value,

			  layer,
			  center.x,
			  center.y,
			  extent.x,
			  extent.y,
			  ((GlgDDataPoint)angle_obj).xf_value,
			  (int)((GlgDDataPoint)projection_obj).xf_value,
                          (int)((GlgDDataPoint)stretch_obj).xf_value != 0,
			  (int)((GlgDDataPoint)verbosity_obj).xf_value,
			  null,
			  x - (int)min_x >= 0.0 ? (int)x - (int)min_x :
			      (int)Math.floor( x - (int)min_x ),
			  y - (int)min_y >= 0.0 ? (int)y - (int)min_y :
			      (int)Math.floor( y - (int)min_y ),
			  (int)((GlgDDataValue)GlgGlobal.gis_pick_resolution).value,
			  select_labels
			  );
	}

	if( ((GlgSDataValue)((GlgDataPoint)map_server_url_obj).data_obj).xf_value == null )
	    return null;

	String url = giGetFullURL( ((GlgSDataValue)
				    ((GlgDataPoint)
				     map_server_url_obj
				     ).data_obj
				    ).xf_value
				   );

	url += "?VERSION=1.3.0&REQUEST=GetSelection&";

	switch( (int)((GlgDDataPoint)projection_obj).xf_value )
	{
	case 2: // GLM_PROJ_POLAR:
	    url += "SRS=AUTO:42003,9001," +
		center.x + "," +
		center.y + "&";
	    break;
	default:
	    url += "SRS=EPSG:4326&";
	    break;
	}

 	url += "WIDTH=" + width + "&" +
 	    "HEIGHT=" + height + "&";

	switch( (int)((GlgDDataPoint)projection_obj).xf_value )
	{
	case 2: // GLM_PROJ_POLAR:
	    double max_x = extent.x/2.0;
	    double min_x = -extent.x/2.0;
	    double max_y = extent.y/2.0;
	    double min_y = -extent.y/2.0;
	    url += "BBOX=" + min_x + "," +
		min_y + "," +
		max_x + "," +
		max_y + "&";
	    break;
	default:
	    url += "BBOX=" +
		(center.x-extent.x/2.0) + "," +
		(center.y-extent.y/2.0) + "," +
		(center.x+extent.x/2.0) + "," +
		(center.y+extent.y/2.0) + "&";
	    break;
	}

	url += "ANGLE=" + ((GlgDDataPoint)angle_obj).xf_value + "&";

 	url += "STYLES=default&";
 	url += "FORMAT=text/plain&";

        url += "STRETCH=" + ( (int)((GlgDDataPoint)stretch_obj).xf_value != 0.0 ? "1" : "0" ) + "&";

	// select_labels 0, 1 and 2 map to NONE, INTILE and YES.
	String select_labels_str;
	switch( select_labels )
	{
	default:
	    GlgGlobal.ErrorHandler( "Invalid select_labels", 1, null );
	    // Invalid values are treated as 0.
	case 0:
	    select_labels_str = "NONE";
	    break;
	case 1:
	    select_labels_str = "INTILE";
	    break;
	case 2:
	    select_labels_str = "YES";
	    break;
	}

	url += "I=" + (x - (int)min_x);
	url += "&";
	url += "J=" + (y - (int)min_y);
	url += "&";
	url += "LAYERS=" + layer;
	url += "&";
	url += "SELECT_LABELS=" + select_labels_str;
	url += "&";
	url += "PICK_RESOLUTION=" + (int)((GlgDDataValue)GlgGlobal.gis_pick_resolution).value;

 	String message = url;

	URL urlObj = GlgUtil.CreateURL( message );
	if( urlObj == null )
	    return null;

	InputStream is =
	    GlgUtil.OpenURLStream( urlObj, "map server URL",
				   message, false );
	if( is == null )
	    return null;

	BufferedReader istream =
	    new BufferedReader(
			       new InputStreamReader( is ) );

	return ProcessSelection( istream );
    }

    /**
     * Parses the plain-text selection reply line by line through a state machine. Lines are
     * trimmed; an empty line, or the end of input before GlmSelectionData End, is an error. The
     * result is a tree of dynamic arrays: layers named by their Layer token, each holding
     * Selection arrays with a SelectionType point and exactly one Feature, whose array holds
     * FeatureType, FeatureID, Location and optional Attributes. On error the reply is logged and
     * null returned.
     */
    GlgObject ProcessSelection( BufferedReader istream )
    {
	GlgObject selection_data = null;
	GlgObject layer = null;
	GlgObject selection = null;
	GlgObject feature = null;
	GlgObject feature_attr = null;
	GlgObject data_point;
	String line = null;
	String message = null;
	int line_number = 0;
	String str;
	int line_length = 0;
	String[] vals;

	// States follow the reply's order: GlmSelectionData, Layer: <name>, Selection, SelectionType:
	// <t>, Feature, FeatureType: <t>, FeatureID: <id>, Location: <x y>, then Attributes,
	// NumAttributes: <n>, attribute lines and Attributes End, or at once Feature End; then
	// Selection End, more selections or Layer End, and finally GlmSelectionData End.
	final int EXPECTING_SELECTION_DATA = 0;
	final int READING_LAYER = 1;
	final int READING_SELECTION = 2;
	final int READING_SELECTION_TYPE = 3;
	final int READING_FEATURE = 4;
	final int READING_FEATURE_TYPE = 5;
	final int READING_FEATURE_ID = 6;
	final int READING_LOCATION = 7;
	final int READING_ATTRIBUTES = 8;
	final int READING_NUM_ATTRIBUTES = 9;
	final int READING_ATTRIBUTE = 10;
	final int READING_FEATURE_END = 11;
	final int READING_SELECTION_END = 12;
	int state = EXPECTING_SELECTION_DATA;

	while( true ) {
	    try {
		line = istream.readLine();
		if( line != null ) {
		    line_number++;
		    line = line.trim();
		    line_length = line.length();
		}
	    } catch( IOException e ) {
		line = null;
	    }

	    if( line == null ) {
		message = "Error reading selection request: null line.";
		break;
	    }

	    if( line_length == 0 ) {
		message = "Error reading selection request: empty line.";
		break;
	    }

	    // A break out of the switch ends reading; continue reads the next line.
	    state_switch:
	    switch( state ) {
	    case EXPECTING_SELECTION_DATA:
		if( !line.equals( "GlmSelectionData" ) ) {
		    message = "Invalid selection data.";
		    break;
		}

		state = READING_LAYER;
		selection_data = new GlgDynArray( 6, 0, 0 );
		selection_data.has_resources_flag =  true;
		continue;

	    // The end line breaks out with no message, the only way to finish with a result.
	    case READING_LAYER:
		if( line.equals( "GlmSelectionData End" ) )
		    break;

		str = GetBracketedToken( line, "Layer:", 0 );
		if( str == null ) {
		    message = "Invalid selection layer.";
		    break;
		}

		layer = new GlgDynArray( 6, 0, 0 );
		layer.name =  str;
		layer.has_resources_flag =  true;
		((GlgContainer)selection_data).Add( layer, 0, 0, null, null );
		state = READING_SELECTION;
		continue;

	    case READING_SELECTION:
		if( line.equals( "Layer End" ) ) {
		    state = READING_LAYER;
		    continue;
		}
		if( !line.equals( "Selection" ) ) {
		    message = "Invalid selection.";
		    break;
		}

		selection = new GlgDynArray( 6, 0, 0 );
		selection.name =  "Selection";
		selection.has_resources_flag =  true;
		((GlgContainer)layer).Add( selection, 0, 0, null, null );
		state = READING_SELECTION_TYPE;
		continue;

	    case READING_SELECTION_TYPE:
		str = GetBracketedToken( line, "SelectionType:", 0 );
		if( str == null ) {
		    message = "Invalid selection type.";
		    break;
		}
		data_point = new GlgSDataPoint( 0, null );
		data_point.name =  "SelectionType";
		((GlgSDataValue)((GlgDataPoint)data_point).data_obj).value = str;
		((GlgContainer)selection).Add( data_point, 0, 0, null, null );
		state = READING_FEATURE;
		continue;

	    case READING_FEATURE:
		if( !line.equals( "Feature" ) ) {
		    message = "Invalid selection feature.";
		    break;
		}

		feature = new GlgDynArray( 6, 0, 0 );
		feature.name =  "Feature";
		feature.has_resources_flag =  true;
		((GlgContainer)selection).Add( feature, 0, 0, null, null );
		state = READING_FEATURE_TYPE;
		continue;

	    case READING_FEATURE_TYPE:
		str = GetBracketedToken( line, "FeatureType:", 0 );
		if( str == null ) {
		    message = "Invalid feature type.";
		    break;
		}
		data_point = new GlgSDataPoint( 0, null );
		data_point.name =  "FeatureType";
		((GlgSDataValue)((GlgDataPoint)data_point).data_obj).value = str;
		((GlgContainer)feature).Add( data_point, 0, 0, null, null );
		state = READING_FEATURE_ID;
		continue;

	    case READING_FEATURE_ID:
		str = GetBracketedToken( line, "FeatureID:", 0 );
		if( str == null ) {
		    message = "Invalid feature id.";
		    break;
		}
		data_point = new GlgSDataPoint( 0, null );
		data_point.name =  "FeatureID";
		((GlgSDataValue)((GlgDataPoint)data_point).data_obj).value = str;
		((GlgContainer)feature).Add( data_point, 0, 0, null, null );
		state = READING_LOCATION;
		continue;

	    case READING_LOCATION:
		str = GetBracketedToken( line, "Location:", 0 );
		if( str == null ) {
		    message = "Invalid selection location.";
		    break;
		}
		str = str.trim();
		if( str.indexOf( ' ' ) == -1 ) {
		    message = "Invalid selection location format.";
		    break;
		}

		// The location must be exactly two values split on single spaces: 12.5 40.25 gives x 12.5
		// and y 40.25, while a doubled space yields an empty middle value and an error.
		vals = str.split( " " );
		if( vals.length != 2 ) {
		    message = "Invalid selection location format2.";
		    break;
		}

		data_point = new GlgGDataPoint( 0, null );
		data_point.name =  "Location";
		try {
		    ((GlgGDataValue)((GlgDataPoint)data_point).data_obj).value.x = Double.parseDouble( vals[0] );
		    ((GlgGDataValue)((GlgDataPoint)data_point).data_obj).value.y = Double.parseDouble( vals[1] );
		} catch ( NumberFormatException e ) {
		    message = "Invalid selection location lon/lat.";
		    break;
		}

		((GlgContainer)feature).Add( data_point, 0, 0, null, null );
		state = READING_ATTRIBUTES;
		feature_attr = null;
		continue;
		
	    case READING_ATTRIBUTES:
		if( line.equals( "Feature End" ) ) {
		    state = READING_SELECTION_END;
		    continue;
		}
		if( !line.equals( "Attributes" ) ) {
		    message = "Invalid selection attributes.";
		    break;
		}

		feature_attr = new GlgDynArray( 6, 0, 0 );
		feature_attr.name =  "Attributes";
		feature_attr.has_resources_flag =  true;
		((GlgContainer)feature).Add( feature_attr, 0, 0, null, null );
		state = READING_NUM_ATTRIBUTES;
		continue;

	    case READING_NUM_ATTRIBUTES:
		str = GetBracketedToken( line, "NumAttributes:", 0 );
		if( str == null ) {
		    message = "Invalid selection NumAttributes.";
		    break;
		}
		state = READING_ATTRIBUTE;
		continue;

	    case READING_ATTRIBUTE:
		if( line.equals( "Attributes End" ) ) {
		    state = READING_FEATURE_END;
		    continue;
		}

                // An attribute line starts with its type letter S, G or D, then attribute <name>,
                // then = <value>; D attribute <Height> = <12.5> adds a double point named Height.
                // A G value needs three space-separated numbers.
                char attr_type = line.charAt(0);

                String attr_name =
                    GetBracketedToken( line, "attribute", 1 );  // 1 - skip type

                if( attr_name == null ) {
                    message = "Invalid selection attribute (missing attr name).";
                    break;
                }

                int delim_pos = line.indexOf( '=' );
                if( delim_pos == -1 ) {
                    message = "Invalid selection attribute format (missing =).";
                    break;
                }

                String str_value = GetBracketedToken( line, "=", delim_pos );
                if( str_value == null ) {
                    message = "Invalid selection attribute (missing value).";
                    break;
                }

                // break state_switch leaves the outer switch with message set and ends the parse;
                // a plain break only leaves this inner switch and adds the point.
                switch( attr_type )
                {
                case 'S':
                    data_point = new GlgSDataPoint( 0, null );
                    ((GlgSDataValue)((GlgDataPoint)data_point).data_obj).value =
                        str_value;
                    break;

                case 'G':
                    vals = str_value.split( " " );
                    if( vals.length != 3 ) {
                        message = "Invalid selection G attribute value.";
                        break state_switch;
                    }

                    data_point = new GlgGDataPoint( 0, null );
                    try {
                        ((GlgGDataValue)((GlgDataPoint)data_point).data_obj).value.x = Double.parseDouble( vals[0] );
                        ((GlgGDataValue)((GlgDataPoint)data_point).data_obj).value.y = Double.parseDouble( vals[1] );
                        ((GlgGDataValue)((GlgDataPoint)data_point).data_obj).value.z = Double.parseDouble( vals[2] );
                    } catch( NumberFormatException e ) {
                        message = "Invalid selection G attribute values.";
                        break state_switch;
                    }
                    break;

                case 'D':
                    data_point = new GlgDDataPoint( 0, null );
                    try {
                        ((GlgDDataValue)((GlgDataPoint)data_point).data_obj).value = Double.parseDouble( str_value );
                    } catch( NumberFormatException e ) {
                        message = "Invalid selection D attribute value.";
                        break state_switch;
                    }

                    break;
                default:
                    message = "Invalid attribute type: " + attr_type;
                    break state_switch;
                }

                data_point.name = attr_name;
                ((GlgContainer)feature_attr).Add( data_point, 0, 0, null, null );
                continue;

	    case READING_FEATURE_END:
		if( !line.equals( "Feature End" ) ) {
		    message = "Invalid selection: missing Feature End.";
		    break;
		}
		state = READING_SELECTION_END;
		continue;

	    case READING_SELECTION_END:
		if( !line.equals( "Selection End" ) ) {
		    message = "Invalid selection: missing Selection End.";
		    break;
		}
		state = READING_SELECTION;
		continue;

	    default:
		message = "Selection logic failure";
		break;
	    }

	    // Reached only by a break out of the state switch: with a message on error, without one
	    // after GlmSelectionData End.
	    break;
	}

	// Errors report the message, the offending line with its number and the unread rest of the
	// reply; the partly built tree is dropped.
	if( message != null ) {
	    GlgGlobal.ErrorHandler( message, 3, null );
	    message = "  Line #" + line_number + " = <" +
		( line == null ? "null" : line ) + ">";
	    GlgGlobal.ErrorHandler( message, 3, null );

	    String response = line;
	    try {
		while( (line=istream.readLine()) != null )
		    response += "\n" + line;
	    } catch( IOException e ) {
	    }

	    message = "Unprocessed Map Server Response:\n" +
		response;
	    GlgGlobal.ErrorHandler( message, 3,
				     null );

	    selection_data = null;
	}
	
	try {
	    istream.close();
	} catch( IOException e ) {
	}

	return selection_data;
    }

    /**
     * Finds name at or after startpos past blanks and returns the text between the next '<' and
     * the following '>'. Layer: <roads> with name Layer: gives roads, and <> gives an empty
     * string. Returns null when the name, the '<' or the '>' is missing, or when '<' is the last
     * character.
     */
    static String GetBracketedToken( String line, String name, int startpos )
    {
	int endpos = line.length();
	int pos = GlgUtil.SkipWhiteSpaces( line, startpos, endpos );

	if( pos == endpos || !line.startsWith( name, pos ) )
	    return null;

	pos += name.length();
	pos = GlgUtil.SkipWhiteSpaces( line, pos, endpos );

	if( pos >= endpos-1 || line.charAt( pos ) != '<' )
	    return null;
	++pos;

	int pos1 = line.indexOf( '>', pos );
	if( pos1 == -1 )
	    return null;

	return line.substring( pos, pos1 );
    }

    /**
     * Parses the first tag on a line into tag. <Elevation>12.5</Elevation> gives type 3, name
     * Elevation and value 12.5; a tag with no later '<' gives type 1, or 2 when it starts with
     * '/', and no value. Everything between the brackets, attributes included, becomes the name;
     * syntax errors are reported and return false.
     */
    static boolean ReadSTag( String line, GlgXMLTag tag )
    {
	int pos = line.indexOf( '<' );
	if( pos < 0 ) {
	    GlgGlobal.ErrorHandler( "Syntax error OBR1 on line <" +
				     line + ">", 3, null);
	    return false;
	}
	
	int type = 0;
	if( line.charAt( pos+1 ) == '/' ) { //  closing tag
	    type = 2;
	    pos++;
	}

	int pos1 = line.indexOf( '>', pos );
	if( pos1 < 0 ) {
	    GlgGlobal.ErrorHandler( "Syntax error CBR1 on line <" +
				     line + ">", 3, null );
	    return false;
	}

	String tag_name = line.substring( pos+1, pos1 );
	int tag_name_len = tag_name.length();
	pos = pos1+1;

	pos1 = line.indexOf( '<', pos );
	if( pos1 < 0 ) {
	    tag.type = type == 2 ? 2 : 1;
	    tag.element_name =  tag_name;
	    tag.value = null;
	    return true;
	}

	// A closing tag may not be followed by more text containing '<'.
	if( type == 2 ) {
	    GlgGlobal.ErrorHandler( "Syntax error SLH1 on line <" +
				     line + ">", 3, null );
	    return false;
	}

	String value = line.substring( pos, pos1 );
	pos = pos1+1;
	if( line.charAt( pos ) != '/' ) {
	    GlgGlobal.ErrorHandler( "Syntax error SLH2 on line <" +
				     line + ">", 3, null );
	    return false;
	}
	++pos;

	if ( !line.regionMatches( pos, tag_name, 0, tag_name_len ) ) {
	    GlgGlobal.ErrorHandler( "Syntax error TNAME2 on line <" +
				     line + ">", 3, null );
	    return false;
	}

	pos += tag_name_len;

	if( line.charAt( pos ) != '>' ) {
	    GlgGlobal.ErrorHandler( "Syntax error CBR2 on line <" +
				     line + ">", 3, null );
	    return false;
	}
	
	tag.type = 3;
	tag.element_name =  tag_name;
	tag.value = value;

	return true;
    }

    /**
     * Widens one side of extent so its aspect equals width over height, and never shrinks it.
     * Example: 600 by 400 pixels (1.5) with extent 360 by 180 (2.0) sets y to 360/1.5 = 240.
     * Returns whether extent changed.
     */
    static boolean giAdjustMapExtent( double width, double height, GlgPoint extent )
    {
	double extent_aspect_ratio = extent.x/extent.y;
	double width_height_ratio = width/height;

	if( width_height_ratio > extent_aspect_ratio ) {
	    extent.x = extent.y * width_height_ratio;
	    return true;
	} else if( extent_aspect_ratio > width_height_ratio ) {
	    extent.y = extent.x / width_height_ratio;
	    return true;
	}
	return false;
    }

    static void XgiConvert( int proj, int type, boolean inv, GlgPoint center, GlgPoint extent,
                            double angle, double screen_ll_x, double screen_ur_x,
                            double screen_ul_y, double screen_lr_y,
                            GlgPoint point1, GlgPoint point2 )
    {
        // inv selects screen to map (giGetLatLon) instead of map to screen (giGetCoords).
        if( inv )
            giGetLatLon( proj, type, center, extent, angle,
                         screen_ll_x, screen_ur_x, screen_ul_y, screen_lr_y,
                         point1, point2 );
        else
            giGetCoords( proj, type, center, extent, angle,
                         screen_ll_x, screen_ur_x, screen_ul_y, screen_lr_y,
                         point1, point2 );
    }

    /**
     * Converts map point to screen point_out inside the box ll_x..ur_x, ul_y..lr_y. Polar uses
     * orthographic formulas about the center, scaled by the two radius constants and then by
     * extent, with z giving visibility. Other projections interpolate linearly between center plus
     * or minus half the extent and then rotate by angle about the box center, with the sign
     * flipped for nonzero type.
     */
    static void giGetCoords( int proj,
			     int type,
			     GlgPoint center_pt,
			     GlgPoint extent_pt,
			     double angle,
			     double screen_ll_x,
			     double screen_ur_x, 
			     double screen_ul_y, 
			     double screen_lr_y,
			     GlgPoint point,
                             GlgPoint point_out )
    {
	switch( proj ) {
	case 2: // GLM_PROJ_POLAR:
		// A z above 1 is a height added along the projected direction, used only when
		// compatibility mode is above 2.
		int use_height = point.z > 1.0 && ((GlgDDataValue)GlgGlobal.compatibility_mode).value > 2.0 ? 1 : 0;
		
		double latitude = point.y/180.0 * Math.PI;
		double center_latitude = center_pt.y/180.0 * Math.PI;

		double delta_az = (point.x - center_pt.x)/180.0 * Math.PI;

		double cos_lat = Math.cos( latitude );
		double sin_lat = Math.sin( latitude );
		double cos_center_lat = Math.cos( center_latitude );
		double sin_center_lat = Math.sin( center_latitude );
		double cos_delta_az = Math.cos( delta_az );

		double earth_radius = 6.378136e6;
		double polar_radius = 6.356752e6;

		// Example: center (0,0) and point (90,0) give unit_x 1 and unit_y 0, so x lands on ur_x
		// when extent.x is twice earth_radius.
		double unit_x = cos_lat * Math.sin( delta_az ); 
		double unit_y = cos_center_lat * sin_lat -
		    sin_center_lat * cos_lat * cos_delta_az;

		double result_x1 = unit_x * earth_radius;
		double result_y1 = unit_y * polar_radius;

		if( use_height > 0 ) {
		    result_x1 += unit_x * point.z;
		    result_y1 += unit_y * point.z;
		}

		point_out.x = screen_ll_x + (screen_ur_x-screen_ll_x) *
		    ( extent_pt.x/2.0-(-extent_pt.x/2.0) != 0.0 ?
		      (result_x1-(-extent_pt.x/2.0))/(extent_pt.x/2.0-(-extent_pt.x/2.0)) :
		      0.0 );

		point_out.y = screen_ul_y + (screen_lr_y-screen_ul_y) *
		    ( extent_pt.y/2.0-(-extent_pt.y/2.0) != 0.0 ?
		      (result_y1-(-extent_pt.y/2.0))/(extent_pt.y/2.0-(-extent_pt.y/2.0)) :
		      0.0 );

		// z is the cosine of the angular distance from the center, positive on the visible
		// hemisphere; points behind get -2000, or 0.001 for a raised point beyond a fixed squared
		// distance.
		double visibility = cos_delta_az * cos_center_lat * cos_lat +
		    sin_center_lat * sin_lat;
		if( visibility < 0 ) {
		    double dist = result_x1*result_x1+result_y1*result_y1;
		    if( use_height > 0 && dist > 4.0544228479225E13 )
                        point_out.z = 0.001;
		    else
                        point_out.z = (double)-2000;
		} else {
		    point_out.z = visibility;
		}

		break;

	default:
		// Example: center (0,0), extent (360,180) and box 0..359 map lon 90 to 359 * 270/360 =
		// 269.25.
		point_out.x = screen_ll_x + (screen_ur_x-screen_ll_x) *
		    ( center_pt.x+extent_pt.x/2.0-(center_pt.x-extent_pt.x/2.0) != 0.0 ?
		      (point.x-(center_pt.x-extent_pt.x/2.0))/(center_pt.x+extent_pt.x/2.0-(center_pt.x-extent_pt.x/2.0)) :
		      0.0 );

		point_out.y = screen_ul_y + (screen_lr_y-screen_ul_y) *
		    ( center_pt.y+extent_pt.y/2.0-(center_pt.y-extent_pt.y/2.0) != 0.0 ?
		      (point.y-(center_pt.y-extent_pt.y/2.0))/(center_pt.y+extent_pt.y/2.0-(center_pt.y-extent_pt.y/2.0)) :
		      0.0 );
		point_out.z = 0.0;

		if( angle != 0.0 )
		{
		    giRotatePoint( (screen_ll_x+screen_ur_x)/2.0,
				   (screen_ul_y+screen_lr_y)/2.0,
				   ( type != 0 ) ? -angle : angle,
				   point_out );
		}

		break;
	}
    }

    /**
     * Inverse of giGetCoords, from screen point to map point_out. Polar normalizes the point with
     * giGetNormalizedXY and inverts the orthographic formulas; other projections undo the rotation
     * and interpolate linearly.
     */
    static void giGetLatLon( int proj,
			     int type,
			     GlgPoint center_pt,
			     GlgPoint extent_pt,
			     double angle,
			     double screen_ll_x,
			     double screen_ur_x, 
			     double screen_ul_y, 
			     double screen_lr_y,
			     GlgPoint point,
                             GlgPoint point_out )
    {
	switch( proj ) {
	case 2: // GLM_PROJ_POLAR:
	    GlgPoint original_point = (GlgPoint)GlgUtil.GetCacheObject( 3 );
	    giGetNormalizedXY(
			extent_pt,
			screen_ll_x, screen_ur_x, 
			screen_ul_y, screen_lr_y,
			point,
			original_point );

	    double rho = Math.sqrt( original_point.x * original_point.x +
			            original_point.y * original_point.y );

	    // The box center maps exactly to the map center, which also keeps rho out of the divisions
	    // below.
	    if( rho == 0.0 ) {
		point_out.x = center_pt.x;
		point_out.y = center_pt.y;
		point_out.z = 0.0;
		return;
	    }

	    // Points more than 1e-6 outside the unit circle get z -2000; rho is then clamped so asin
	    // stays defined.
	    if( rho > 1.000001 ) // out of bounds
		point_out.z = (double)-2000;
	    else
		point_out.z = original_point.z;

	    if( rho <= -1.0 )
		rho = -1.0;
	    else if( rho > 1.0 )
		rho = 1.0;

	    double cos_c = Math.cos( Math.asin( rho ) );
	    double center_lat = center_pt.y / 180.0 * Math.PI;

            double sin_phi_1 = Math.sin( center_lat );
	    double cos_phi_1 = Math.cos( center_lat );

	    // atan covers half the circle: a negative denominator adds pi, and a zero one gives plus
	    // or minus 90 degrees by the sign of x.
	    double denom = rho * ( cos_phi_1 * cos_c - original_point.y * sin_phi_1 );
	    double delta_lon;
	    if( original_point.x == 0.0 )
		delta_lon = 0.0;
	    else if( denom == 0.0 ) {
		point_out.z = original_point.z;
		delta_lon = Math.PI / 2.0;
		if( original_point.x < 0.0 )
		    delta_lon = -delta_lon;
	    } else {
		delta_lon = Math.atan( original_point.x * rho / denom );
		if( denom < 0.0 )
		    delta_lon += Math.PI;
	    }

	    // Longitude is wrapped into -180..180: center 170 plus 30 degrees gives -160.
	    double lon = center_pt.x + delta_lon / Math.PI * 180.0;

	    if ( lon < -180.0 )
		point_out.x = lon + 360.0;
	    else if ( lon > 180.0 )
		point_out.x = lon - 360.0;
	    else
		point_out.x = lon;

	    double sin_lat = cos_c * sin_phi_1 + original_point.y * cos_phi_1;
            if( sin_lat <= -1.0 )
                sin_lat = -1.0;
            else if( sin_lat > 1.0 )
                sin_lat = 1.0;

	    point_out.y =
		Math.asin( sin_lat )/Math.PI * 180.0;

	    if( original_point != null ) {
		GlgUtil.FreeCacheObject( original_point, 3 );
		original_point = null;
	    }

	    break;

	default:
	    // The rotation uses the opposite sign to giGetCoords and works on a cached copy, so the
	    // caller's point is not changed.
	    if( angle != 0.0 ) {
		GlgPoint rotated_point = (GlgPoint)GlgUtil.GetCacheObject( 3 );
		rotated_point.CopyFrom( point );

		giRotatePoint( (screen_ll_x+screen_ur_x)/2.0,
			       (screen_ul_y+screen_lr_y)/2.0,
			       ( type != 0 ) ? angle : -angle,
			       rotated_point );
		point = rotated_point;
	    }

	    double px1 = screen_ur_x - screen_ll_x != 0.0 ?
		(point.x - screen_ll_x)/(screen_ur_x - screen_ll_x) :
		0.0;
	    px1 = center_pt.x-extent_pt.x/2.0 + 
		(center_pt.x+extent_pt.x/2.0-(center_pt.x-extent_pt.x/2.0)) * px1;

	    double py1 = screen_lr_y-screen_ul_y != 0.0 ?
		(point.y-screen_ul_y)/(screen_lr_y-screen_ul_y) :
		0.0;
	    py1 = center_pt.y-extent_pt.y/2.0 + 
		(center_pt.y+extent_pt.y/2.0-(center_pt.y-extent_pt.y/2.0)) * py1;

	    point_out.x = px1;
	    point_out.y = py1;
	    point_out.z = 0.0;

	    // point refers to the cached rotated copy here, and only that copy goes back to the cache.
	    if( angle != 0.0 && point != null ) {
		GlgUtil.FreeCacheObject( point, 3 );
		point = null;
	    }

	    break;
	}
    }

    /**
     * Turns a screen point into unit-sphere coordinates: the offset from the box center as a
     * fraction of the half box, times half the extent, divided by the radius. The right edge with
     * extent.x twice earth_radius gives x 1. Points up to 1e-6 outside the unit circle are pulled
     * in; farther ones get z -2000.
     */
    static void giGetNormalizedXY( GlgPoint extent_pt,
				   double screen_ll_x, double screen_ur_x, 
				   double screen_ul_y, double screen_lr_y,
				   GlgPoint point,
				   GlgPoint point_out )
    {
	double center_x = (screen_ll_x+screen_ur_x)/2.0;

	double ratio = screen_ur_x-center_x != 0.0 ?
	    (point.x - center_x)/(screen_ur_x-center_x) :
	    0.0;
	double radius = extent_pt.x/2.0 - 0.0;
	ratio = 0.0 + ratio * radius;
	ratio = ratio - 0.0; 
	ratio = ratio/6.378136e6;
	double real_x = ratio;

	ratio = screen_lr_y-(screen_ul_y+screen_lr_y)/2.0 != 0.0 ?
	    (point.y-(screen_ul_y+screen_lr_y)/2.0)/(screen_lr_y-((screen_ul_y+screen_lr_y)/2.0)) :
	    0.0;
	radius = extent_pt.y/2.0 - 0.0;

	ratio = 0.0 + ratio * radius;
	ratio = ratio - 0.0;
	ratio = ratio/6.356752e6;

	double real_y = ratio;

	double real_mod = Math.sqrt( real_x * real_x + real_y * real_y );
	if( real_mod > 1.0 ) {
	    if( real_mod > 1.000001 )
		point_out.z = -2000.0;
	    else {
                double epsilon = 1e-6;
		point_out.z = 0.0;
		real_x /= real_mod + epsilon;
		real_y /= real_mod + epsilon;
	    }
	} else
	    point_out.z = 0.0;

	point_out.x = real_x;
	point_out.y = real_y;
    }

    /**
     * Rotates point in place by angle degrees about center_x, center_y, counterclockwise in
     * x-right, y-up axes: 90 degrees turns (1,0) about the origin into about (0,1).
     */
    static void giRotatePoint( double center_x,
			       double center_y,
			       double angle,
			       GlgPoint point )
    {
	angle = angle / 180.0 * Math.PI;
	double kos = Math.cos( angle );
	double sin = Math.sin( angle );

	double x = point.x - center_x;
	double y = point.y - center_y;

	point.x = x * kos - y * sin + center_x;
	point.y = y * kos + x * sin + center_y;
    }

    /**
     * Converts point1 into point2, map to screen, or screen to map with inv; the object must be
     * set up. Type 0 uses min_x..max_x and min_y..max_y with the effective center and extent,
     * passing max_y as ul_y and the negated angle. Type 4 uses the sorted control points as the
     * box, or with clipped_proj goes through type 0 and the internal world and screen transforms.
     * Other types fail.
     */
    boolean giConvert( int type, boolean inv, GlgPoint point1, GlgPoint point2 )
    {
	if( !hi_setup )
	{
	    String message = "GIS object has not been setup yet.";
	    GlgGlobal.ErrorHandler( message, 2, null );
	    return false;
	}

	switch( type )
	{
	case 0:
	    XgiConvert( (int)((GlgDDataPoint)projection_obj).xf_value, type, inv,
                        center, extent,
                        -((GlgDDataPoint)angle_obj).xf_value,
                        min_x, max_x, max_y, min_y,
                        point1, point2 );
	    break;

	case 4:
            if( clipped_proj )
            {
                GlgPoint pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );
                boolean res;

                if( inv ) {
                    WorldToScreenInternal( true, point1, pt );
                    res = giConvert( 0, inv, pt, point2 );
                } else {
                    res = giConvert( 0, inv, point1, pt );
                    if( res ) {
                        // The z from the conversion is restored after ScreenToWorldInternal.
                        double z = pt.z;
                        ScreenToWorldInternal( true, pt, point2 );
                        point2.z = z;
                    }
                }

                if( pt != null ) {
                    GlgUtil.FreeCacheObject( pt, 3 );
                    pt = null;
                }

                return res;
            }

	    GlgPoint pt1 = ((GlgGDataValue)((GlgDataPoint)point1_obj).data_obj).xf_value;
	    GlgPoint pt2 = ((GlgGDataValue)((GlgDataPoint)point2_obj).data_obj).xf_value;
	    double x1, y1, x2, y2;

	    if( pt1.x <= pt2.x ) {
		x1 = pt1.x;
		x2 = pt2.x;
	    } else {
		x1 = pt2.x;
		x2 = pt1.x;
	    }

	    if( pt1.y <= pt2.y ) {
		y1 = pt1.y;
		y2 = pt2.y;
	    } else {
		y1 = pt2.y;
		y2 = pt1.y;
	    }

	    XgiConvert( (int)((GlgDDataPoint)projection_obj).xf_value, type, inv,
				center,
				extent,
				((GlgDDataPoint)angle_obj).xf_value,
				x1, x2, y1, y2,
				point1, point2 );
	    break;
	default:
	    String message = "Invalid coord type.";
	    GlgGlobal.ErrorHandler( message, 1, null );
	    return false;
	}
	return true;
    }

    /**
     * Pans by delta_x, delta_y pixels and scales the extent by x_scale, y_scale, starting from the
     * center and extent resources. With obs the result goes out as an asynchronous request with
     * pan flag 2 and zoom flag 1, returning false when neither applies; without obs the resources
     * change at once and true is returned.
     */
    boolean giPanZoom( double delta_x, double delta_y, double x_scale, double y_scale,
		       GlgGISRequestObserver obs )
    {
	GlgPoint pt1 = (GlgPoint)GlgUtil.GetCacheObject( 3 );
	GlgPoint pt2 = (GlgPoint)GlgUtil.GetCacheObject( 3 );

	boolean pan = false;
	boolean zoom = false;
	GlgPoint orig_extent = null;
	GlgPoint orig_center = null;

	int projection = (int)((GlgDDataPoint)projection_obj).xf_value;
	double angle = ((GlgDDataPoint)angle_obj).xf_value;
	int width = this.width;
	int height = this.height;
	int x_offset = this.x_offset;
	int y_offset = this.y_offset;
	int max_screen_x = x_offset + width-1;
	int max_screen_y = y_offset + height-1;
	GlgPoint full_extent =
	    ((GlgGDataValue)((GlgDataPoint)extent_obj).data_obj).value;
	GlgPoint full_center =
	    ((GlgGDataValue)((GlgDataPoint)center_obj).data_obj).value;
	double new_extent_x = full_extent.x;
	double new_extent_y = full_extent.y;
	double new_center_x = full_center.x;
	double new_center_y = full_center.y;

	// Only for projection 1 are the effective center and extent used as the frame for the linear
	// pan below.
	if( projection == 1 ) {
	    orig_extent = extent;
	    orig_center = center;
	}

	pt1.x = x_offset + (width-1)/2.0;
	pt1.y = y_offset + (height-1)/2.0;
	pt1.z = 0.0;

	switch( projection ) {
	// Polar pan: the new center is the map point under the shifted box center.
	case 2: // GLM_PROJ_POLAR
	    if( delta_x != 0 || delta_y != 0 )
	    {
		pt1.x += delta_x;
		pt1.y += delta_y;
		giGetLatLon( projection, 0,
			     full_center, full_extent, angle,
			     x_offset, max_screen_x, y_offset, max_screen_y,
			     pt1, pt2 );
		new_center_x = pt2.x;
		new_center_y = pt2.y;
		pan = true;
	    }
	    if( x_scale == 1.0 && y_scale == 1.0 )
		break;

	    new_extent_x *= x_scale;
	    new_extent_y *= y_scale;
	    zoom = true;
	    break;
	default:
	    GlgPoint start_point = (GlgPoint)GlgUtil.GetCacheObject( 3 );

	    boolean have_start_point = false;

	    // Linear pan moves the center by the map distance between the box center and the shifted
	    // point.
	    if( delta_x != 0 || delta_y != 0 )
	    {
		giGetLatLon( projection, 0,
			     orig_center, orig_extent, angle,
			     x_offset, max_screen_x, y_offset, max_screen_y,
			     pt1, start_point );

		pt1.x += delta_x;
		pt1.y += delta_y;
		giGetLatLon( projection, 0,
			     orig_center, orig_extent, angle,
			     x_offset, max_screen_x, y_offset, max_screen_y,
			     pt1, pt2 );

		new_center_x = full_center.x + pt2.x - start_point.x;
		new_center_y = full_center.y + pt2.y - start_point.y;
		pan = true;

		if( x_scale != 1.0 || y_scale != 1.0 ) {
		    start_point.CopyFrom( pt2 );
		    have_start_point = true;
		}
	    }

	    if( x_scale == 1.0 && y_scale == 1.0 ) {
		if( start_point != null ) {
		    GlgUtil.FreeCacheObject( start_point, 3 );
		    start_point = null;
		}
		break;
	    }

	    // With clipped_proj the zoom is about the start point instead of the center. Example:
	    // center 0, extent 360, start x 90, scale 0.5: edges -180 and 180 become -45 and 135, so
	    // the center moves to 45.
	    if( clipped_proj )
	    {
		if( !have_start_point ) {
		    giGetLatLon( projection, 0,
				 orig_center, orig_extent, angle,
				 x_offset, max_screen_x, y_offset, max_screen_y,
				 pt1, start_point );
		}

		double min_xcoord = new_center_x-new_extent_x/2.0;
		double max_xcoord = new_center_x+new_extent_x/2.0;
		double max_ycoord = new_center_y-new_extent_y/2.0;
		double min_ycoord = new_center_y+new_extent_y/2.0;

		min_xcoord = start_point.x - (start_point.x - min_xcoord) * x_scale;
		max_xcoord = start_point.x + (max_xcoord - start_point.x) * x_scale;
		max_ycoord = start_point.y - (start_point.y - max_ycoord) * y_scale;
		min_ycoord = start_point.y + (min_ycoord - start_point.y) * y_scale;
		new_center_x = (min_xcoord + max_xcoord)/2.0;
		new_center_y = (max_ycoord + min_ycoord)/2.0;

		pan = true;
	    }

	    new_extent_x *= x_scale;
	    new_extent_y *= y_scale;
	    zoom = true;

	    if( start_point != null ) {
		GlgUtil.FreeCacheObject( start_point, 3 );
		start_point = null;
	    }
	    break;
	}

	if( pt1 != null ) {
	    GlgUtil.FreeCacheObject( pt1, 3 );
	    pt1 = null;
	}
	if( pt2 != null ) {
	    GlgUtil.FreeCacheObject( pt2, 3 );
	    pt2 = null;
	}

	if( obs != null )
	{
	    int flags = 0;
	    if( pan ) flags |= 2;
	    if( zoom ) flags |= 1;
	    if( flags == 0 )
		return false;
	    return giRequestMap(
		new_extent_x, new_extent_y, new_center_x, new_center_y, 0.0,
		0,
		null,
		flags, obs );
	}

	full_center.x = new_center_x;
	full_center.y = new_center_y;
	GlgMessage.msChange( ((GlgDataPoint)center_obj).data_obj );

	full_extent.x = new_extent_x;
	full_extent.y = new_extent_y;
	GlgMessage.msChange( ((GlgDataPoint)extent_obj).data_obj );

	return true;
    }

    /**
     * Polar only: reverses delta_y when y lies above the screen y of the north pole while it is
     * visible (z at least 0), or, when it is hidden, below that of the south pole; other
     * projections return delta_y unchanged.
     */
    double giAdjustDeltaY( double y, double delta_y )
    {
	switch( (int)((GlgDDataPoint)projection_obj).xf_value )
	{
	case 2: // GLM_PROJ_POLAR
	    GlgPoint pt1 = (GlgPoint)GlgUtil.GetCacheObject( 3 );
	    GlgPoint pt2 = (GlgPoint)GlgUtil.GetCacheObject( 3 );

	    pt1.x = 0.0;
	    pt1.y = 90.0;
	    pt1.z = 0.0;
	    giConvert( 0, false, pt1, pt2 );
	    boolean north = false;
	    if( pt2.z >= 0.0 ) {
		if( y < pt2.y )
		    north = true;
	    } else {
		pt1.x = 0.0;
		pt1.y = -90.0;
		pt1.z = 0.0;
		giConvert( 0, false, pt1, pt2 );
		if( y > pt2.y )
		    north = true;
	    }
	    
	    if( pt2 != null ) {
		GlgUtil.FreeCacheObject( pt2, 3 );
		pt2 = null;
	    }
	    if( pt1 != null ) {
		GlgUtil.FreeCacheObject( pt1, 3 );
		pt1 = null;
	    }

	    // Case 2 falls through into default, which only breaks.
	    delta_y = north ? -delta_y : delta_y;
	default:
	    break;
	}
	return delta_y; 
    }

    /**
     * Starts an asynchronous map request. flags tell which arguments are used: 1 extent, 2 center,
     * 4 angle, 8 projection, 0x10 layers; the rest come from the resources. Returns false when
     * disabled, when the observer drops out during adjustment, or when no URL results.
     */
    boolean giRequestMap( double extent_x, double extent_y,
                          double center_x, double center_y,
                          double angle, int projection, String layers,
                          int flags, GlgGISRequestObserver obs )
    {
	if( (int)((GlgDDataPoint)disabled_obj).xf_value != 0 )
	    return false;

	if( compressor != null )
	    compressor.StopTimer();

	// Installing obs cancels any pending observer with reason 2.
	giSetObserver( obs, 2 );

	if( ( flags & 1 ) == 0 )
	{
	    GlgPoint pt = ((GlgGDataPoint)extent_obj).xf_value;
	    extent_x = pt.x;
	    extent_y = pt.y;
	}

	if( ( flags & 2 ) == 0 )
	{
	    GlgPoint pt = ((GlgGDataPoint)center_obj).xf_value;
	    center_x = pt.x;
	    center_y = pt.y;
	}

	if( ( flags & 4 ) == 0 )
	{
	    angle = ((GlgDDataPoint)angle_obj).xf_value;
	}

	if( ( flags & 8 ) == 0 )
	{
	    projection = (int)((GlgDDataPoint)projection_obj).xf_value;
	}

	if( ( flags & 0x10 ) == 0 )
	{
	    layers = ((GlgSDataValue)((GlgDataPoint)layers_obj).data_obj).xf_value;
	}

        // The observer may rewrite the request through the shared GISRequestData; its values,
        // flags included, replace the locals only when AdjustRequest returns true.
        if( observer.RequestAdjustment() )
        {
            if( GISRequestData == null )
                GISRequestData = new GlgGISRequestData();

            GISRequestData.extent.x = extent_x;
            GISRequestData.extent.y = extent_y;
            GISRequestData.center.x = center_x;
            GISRequestData.center.y = center_y;
            GISRequestData.angle = angle;
            GISRequestData.layers = layers;
            GISRequestData.projection = projection;
            GISRequestData.flags = flags;

            if( observer.AdjustRequest( GISRequestData ) )
            {
                extent_x = GISRequestData.extent.x;
                extent_y = GISRequestData.extent.y;
                center_x = GISRequestData.center.x;
                center_y = GISRequestData.center.y;
                angle = GISRequestData.angle;
                layers = GISRequestData.layers;
                projection = GISRequestData.projection;
                flags = GISRequestData.flags;
            }

            // Check in case the observer got deleted as the result.
            if( observer == null )
                return false;
        }

	// gis_copy carries the request so giSetupCoords and giGetMapURL see the new view while this
	// object's resources stay as they are; it shares this object's viewports for sizing.
	if( gis_copy == null )
	    gis_copy = new GlgGIS( (String)null, null );

	GlgObject gis = gis_copy;
	((GlgGDataPoint)((GlgGIS)gis).point1_obj).xf_value =
	    ((GlgGDataPoint)point1_obj).xf_value;
	((GlgGDataPoint)((GlgGIS)gis).point2_obj).xf_value =
	    ((GlgGDataPoint)point2_obj).xf_value;

        ((GlgDDataPoint)((GlgGIS)gis).stretch_obj).xf_value =
            ((GlgDDataPoint)stretch_obj).xf_value;

	((GlgSDataValue)
	 ((GlgDataPoint)
	  ((GlgGIS)gis).map_server_url_obj
	  ).data_obj).xf_value =
	    ((GlgSDataValue)
	     ((GlgDataPoint)
	      map_server_url_obj
	      ).data_obj).xf_value;

	((GlgSDataValue)
	 ((GlgDataPoint)
	  ((GlgGIS)gis).data_file_obj
	  ).data_obj).xf_value =
	    ((GlgSDataValue)
	     ((GlgDataPoint)
	      data_file_obj
	      ).data_obj).xf_value;
	 
	((GlgDDataPoint)((GlgGIS)gis).verbosity_obj).xf_value =
	    ((GlgDDataPoint)verbosity_obj).xf_value;

	((GlgGDataPoint)((GlgGIS)gis).fill_color_obj).xf_value =
	    ((GlgGDataPoint)fill_color_obj).xf_value;

	((GlgGDataPoint)((GlgGIS)gis).center_obj).xf_value.x = center_x;
	((GlgGDataPoint)((GlgGIS)gis).center_obj).xf_value.y = center_y;

	((GlgGDataPoint)((GlgGIS)gis).extent_obj).xf_value.x = extent_x;
	((GlgGDataPoint)((GlgGIS)gis).extent_obj).xf_value.y = extent_y;

	((GlgDDataPoint)((GlgGIS)gis).projection_obj).xf_value = projection;
	((GlgDDataPoint)((GlgGIS)gis).angle_obj).xf_value = angle;

	((GlgSDataValue)
	 ((GlgDataPoint)
	  ((GlgGIS)gis).layers_obj
	  ).data_obj).xf_value =
	    layers;

	((GlgViewported)gis).parent_viewport = parent_viewport;
	((GlgViewported)gis).nearest_viewport = nearest_viewport;

	giSetupCoords( gis );
 	String url = giGetMapURL( gis );

	if( url == null || url.length() == 0 )
	{
	    giSetObserver( null, 4 );
	    return false;
	}

	URL img_url = GlgUtil.CreateURL( url );
	if( img_url == null )
	{
	    String message = "Can't create URL from string <" + url + ">" + null;
	    GlgGlobal.ErrorHandler( message, 2, null );

	    giSetObserver( null, 4 );
	    return false;
	}

	// The toolkit loads the image in the background and reports to image_observer; true only means
	// a request was started.
	async_image = GlgGlobal.toolkit.createImage( img_url );

	GlgGlobal.toolkit.prepareImage( async_image, -1, -1, image_observer );
	return true;
    }

    /**
     * Ends the pending request: clears zoom_parent, disables the image observer, clears observer,
     * then calls RequestUpdate with reason 7 while request_ready is set, the only time
     * giInstallRequest is allowed.
     */
    void giProcessRequestReady()
    {
	zoom_parent = null;

	if( image_observer != null )
	{
	    image_observer.enabled = false;
	    image_observer = null;
	}

	GlgGISRequestObserver a_obs = observer;
	observer = null;

	if( a_obs == null )
	    GlgGlobal.ErrorHandler( "Ignoring reset GIS request observer.", 5, null );
	else
	{
	    request_ready = true;

	    a_obs.RequestUpdate( this, 7 );

	    request_ready = false;
	}
    }

    void giAbortRequest()
    {
	giSetObserver( null, 6 );
    }

    /**
     * Makes the loaded request current; allowed only during the ready callback, on a set-up object
     * that has built its image. Copies center, extent, projection, angle and layers from gis_copy
     * into the resources with change messages, hands async_image to image_obj, and sets
     * use_request and setup_request so the next DISetup only resizes.
     */
    boolean giInstallRequest()
    {
	if( !hi_setup )
	{
	    String message =
		"Can't install map request for an unset GIS object.";
	    GlgGlobal.ErrorHandler( message, 2, null );
	    return false;
	}

	if( !request_ready )
	{
	    String message =
		"Can't install map request outside of request observer.";
	    GlgGlobal.ErrorHandler( message, 2, null );
	    return false;
	}

	// Without di_created there is no image yet to replace, and false is returned.
	if( !di_created )
	    return false;

 	// last_request is cleared so the next giGetMapImage does not skip the URL as a repeat.
 	last_request = null;

	// installing_request keeps giChange from calling giResetUseRequest for the change messages
	// below.
	installing_request = true;

	GlgObject gis = gis_copy;
	GlgObject new_value = ((GlgDataPoint)center_obj).data_obj;
	((GlgGDataValue)new_value).value =
	    ((GlgGDataPoint)((GlgGIS)gis).center_obj).xf_value;
	GlgMessage.msChange( new_value );

	new_value = ((GlgDataPoint)extent_obj).data_obj;
	((GlgGDataValue)new_value).value =
	    ((GlgGDataPoint)((GlgGIS)gis).extent_obj).xf_value;
	GlgMessage.msChange( new_value );

	new_value = ((GlgDataPoint)projection_obj).data_obj;
	((GlgDDataValue)new_value).value =
	    ((GlgDDataPoint)((GlgGIS)gis).projection_obj).xf_value;
	GlgMessage.msChange( new_value );

	new_value = ((GlgDataPoint)angle_obj).data_obj;
	((GlgDDataValue)new_value).value =
	    ((GlgDDataPoint)((GlgGIS)gis).angle_obj).xf_value;
	GlgMessage.msChange( new_value );

	new_value = ((GlgDataPoint)layers_obj).data_obj;
	((GlgSDataValue)new_value).value = 
	    ((GlgSDataValue)
	     ((GlgDataPoint)
	      ((GlgGIS)gis).layers_obj
	      ).data_obj).xf_value;
	GlgMessage.msChange( new_value );

	// The change messages cleared di_created; it is set again so the next giDISetup keeps the
	// installed image instead of requesting a new one.
	di_created = true;

	GlgHIUtil.obResetFromParent( image_obj, this );

	// disable_box is saved around imSetImageData and restored after it.
	boolean disable_box = ((GlgImage)image_obj).disable_box;
	((GlgImage)image_obj).imSetImageData( async_image );
	async_image = null;

	((GlgImage)image_obj).async_mode = 1;
	((GlgImage)image_obj).disable_box = disable_box;

	installing_request = false;

	use_request = true;
	setup_request = true;

	GlgHIUtil.obPartialSetup( image_obj, this );
	GlgMessage.msDISetup( this );

	return true;
    }

    /**
     * Returns the resource object for an id; 292 and 293 give the effective center and extent
     * points, 468 is asked of image_obj, and 469 gives async_mode as a new double. Unknown ids
     * report an error and return null.
     */
    public Object GetSpecAttribute( int id )
    {
	switch( id )
	{
	case 40:
	    return point1_obj;
	case 41:
	    return point2_obj;
	case 46:
	    return fill_color_obj;
	case 157:
	    return matrix;
	case 219:
	    return disabled_obj;
	case 220:
	    return projection_obj;
	case 221:
	    return center_obj;
	case 222:
	    return extent_obj;
	case 223:
	    return stretch_obj;
	case 224:
	    return data_file_obj;
	case 225:
	    return map_server_url_obj;
	case 226:
	    return layers_obj;
	case 227:
	    return verbosity_obj;
	case 228:
	    return discard_data_obj;
	case 232:
	    return angle_obj;
	case 257:
	    return holder_obj;
	case 292:
	    return center;
	case 293:
	    return extent;
	case 468:
	    if( image_obj == null )
		return null;
	    return ((GlgInterface)image_obj)
		.GetSpecAttribute( id );
	case 469:
	    return GlgUtil.NewDoubleValue( async_mode );
	default :
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return null;
	}
    }

    /**
     * If the current attribute is null or its object_kind is not 3, the reference is replaced and the
     * result is whether value is non-null. Otherwise value is set through SetAttr.
     */
    public boolean SetSpecAttribute( int id, Object value )
    {
	// For 469 the double is truncated to a byte: 1.0 gives 1 and -1.0 gives -1, the app default.
	// Unknown ids report an error and return false.
	switch( id )
	{
	case 40:
	    return point1_obj == null || point1_obj.object_kind != 3 ?
		(point1_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( point1_obj, value );
	case 41:
	    return point2_obj == null || point2_obj.object_kind != 3 ?
		(point2_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( point2_obj, value );
	case 46:
	    return fill_color_obj == null || fill_color_obj.object_kind != 3 ?
		(fill_color_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( fill_color_obj, value );
	case 157:
	    return matrix == null || matrix.object_kind != 3 ?
		(matrix = (GlgObject)value) != null :
		GlgAttribute.SetAttr( matrix, value );
	case 219:
	    return disabled_obj == null || disabled_obj.object_kind != 3 ?
		(disabled_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( disabled_obj, value );
	case 220:
	    return projection_obj == null || projection_obj.object_kind != 3 ?
		(projection_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( projection_obj, value );
	case 221:
	    return center_obj == null || center_obj.object_kind != 3 ?
		(center_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( center_obj, value );
	case 222:
	    return extent_obj == null || extent_obj.object_kind != 3 ?
		(extent_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( extent_obj, value );
	case 223:
	    return stretch_obj == null || stretch_obj.object_kind != 3 ?
		(stretch_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( stretch_obj, value );
	case 224:
	    return data_file_obj == null || data_file_obj.object_kind != 3 ?
		(data_file_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( data_file_obj, value );
	case 225:
	    return map_server_url_obj == null || map_server_url_obj.object_kind != 3 ?
		(map_server_url_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( map_server_url_obj, value );
	case 226:
	    return layers_obj == null || layers_obj.object_kind != 3 ?
		(layers_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( layers_obj, value );
	case 227:
	    return verbosity_obj == null || verbosity_obj.object_kind != 3 ?
		(verbosity_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( verbosity_obj, value );
	case 228:
	    return discard_data_obj == null || discard_data_obj.object_kind != 3 ?
		(discard_data_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( discard_data_obj, value );
	case 232:
	    return angle_obj == null || angle_obj.object_kind != 3 ?
		(angle_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( angle_obj, value );
	case 257:
	    return holder_obj == null || holder_obj.object_kind != 3 ?
		(holder_obj = (GlgObject)value) != null :
		GlgAttribute.SetAttr( holder_obj, value );
	case 469:
	    async_mode = (byte)(int)((GlgDouble)value).dvalue;
	    return true;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;
	}
    }

    /**
     * Routes each message type to its handler; types not listed return 0 without effect.
     */
    public int SendMessage( GlgMessage msg )
    {
	switch( msg.type )
	{
	case 5:
	    return giHISetup( msg );
	case 6:
	    return giDISetup( msg );
	case 7:
	    return giReset( msg );
	case 16:
	    return obAddToDrawList( msg );
	case 17:
	    return obDeleteFromDrawList( msg );
	case 19:
	    return giChange( msg );
	case 22:
	    return giIsSelected( msg );
	case 23:
	case 40:
	    return giTraverseHolder( msg );
	case 24:
	case 25:
	case 26:
	    return giCreateCPSelection( msg );
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 35:
	case 41:
	    return giTraverseSaved( msg );
	case 36:
	    return giReadWrite( msg );
	case 38:
	case 39:
	    return giDraw( msg );
	}
	return 0;
    }
}
