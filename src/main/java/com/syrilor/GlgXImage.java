/*
 * Loads, caches, shares, scales and draws the pixel data behind GlgImage objects. A reference
 * image either uses supplied data or attaches to a real image, which is found in
 * GlgGlobal.image_array by file name and load path or created and added there; usage_count counts
 * the attached references. Real images load their pixmap through the AWT toolkit: imRealSet
 * resolves the path and polls for dimensions, and imPrepareImage starts full loading with a fresh
 * observer. imSetPixmap or imScalePixmap then gives each reference its own pixmap. imDraw waits
 * for or skips incomplete loads, anchors the image, applies colour-key transparency and renders to
 * the screen or a PostScript stream.
 */
package com.syrilor;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.URL;

class GlgXImage
{

/**
 * Returns true when the image ended up usable. With supplied data only the real image's
 * open_failed flag counts. Otherwise a cached real image is reused when imMatch finds one, a new
 * one is created when it does not, and the reference is attached to it. Non-reference images load
 * their own file through imRealSet.
 */
static boolean imSetImage( GlgObject image )
{
    boolean success;

    if ( ( ( GlgImage ) image ).is_reference )
    {
   	boolean supplied_image_data =
	    ( ( GlgImage ) image ).supplied_image_data;

	if ( supplied_image_data )
	{
	    success = !( ( GlgImage )
			 ( ( GlgImage ) image ).real_image ).open_failed;
	}
	else
	{
	    GlgObject real_image = imMatch( image );

	    if ( real_image == null )
		real_image = imAddRealImage( image );

	    success = imAttachToRealImage( image, real_image );
	}
    }
    else success = imRealSet( image );

    return success;
}

/**
 * Undoes imSetImage. References with supplied data are left untouched, other references only drop
 * their share of the real image, and real images release their pixmap.
 */
static void imUnsetImage( GlgObject image )
{
    if ( ( ( GlgImage ) image ).is_reference )
    {
   	boolean supplied_image_data =
	    ( ( GlgImage ) image ).supplied_image_data;

	if ( !supplied_image_data )
	    imDetachFromRealImage( image );
    }
    else imRealUnset( image );
}

/**
 * Creates the non-reference image that holds the loaded pixels for a reference. It copies the
 * reference's cache, async, load path and gis settings, then stores the file name with backslashes
 * turned into forward slashes. The slashes are normalized because imMatch normalizes the searched
 * name the same way, so "img\\a.gif" and "img/a.gif" share one entry.
 */
static GlgObject imAddRealImage( GlgObject reference )
{
    String xf_value0;

    GlgObject real_image = new GlgImage( 1, null, null );

    ( ( GlgImage ) real_image ).is_reference = false;

    ( ( GlgImage ) real_image ).enable_cache =
	( ( GlgImage ) reference ).enable_cache;

    ( ( GlgImage ) real_image ).async_mode =
	( ( GlgImage ) reference ).async_mode;

    ( ( GlgImage ) real_image ).load_path =
	( ( GlgImage ) reference ).load_path;

    ( ( GlgImage ) real_image ).gis_use =
	( ( GlgImage ) reference ).gis_use;

    xf_value0 = ( ( GlgSDataValue )
	      ( ( GlgDataPoint )
	      ( ( GlgImage ) reference ).file_obj ).data_obj ).xf_value;

    if ( xf_value0 != null && xf_value0.length() != 0 )
	xf_value0 = xf_value0.replace( '\\', '/');

    ( ( GlgSDataValue )
      ( ( GlgDataPoint )
      ( ( GlgImage ) real_image ).file_obj ).data_obj ).value = xf_value0;

    // Setup runs after the file value is stored, so the new image already sees its file name.
    GlgHIUtil.obSetup( real_image );

    // Only cache-enabled images go into the shared array. used_cache marks them so
    // imDetachFromRealImage removes them again when the last user detaches.
    if ( ( ( GlgImage ) reference ).enable_cache )
    {
	( ( GlgImage ) real_image ).used_cache = true;

	( ( GlgContainer ) GlgGlobal.image_array ).Add( real_image, 0, 0,
							null, null );
    }

    return real_image;
}

/**
 * Links the reference to its real image and raises usage_count, which imDetachFromRealImage
 * lowers. Returns false if the real image has already failed to open, but the link and count are
 * kept even then.
 */
static boolean imAttachToRealImage( GlgObject image, GlgObject real_image )
{
    ( ( GlgImage ) image ).real_image = real_image;

    ( ( GlgImage ) real_image ).usage_count += 1;

    // Notification is only registered for type 1 references while the real image is still loading.
    // Async mode -1 defers to the global AsyncImageLoading setting, and any other non-zero value
    // forces async.
    if ( ( ( GlgImage ) image ).type == 1
         && !( ( GlgImage ) real_image ).completely_loaded )
    {
	boolean async_mode;

	async_mode = ( ( GlgImage ) real_image ).async_mode == -1 ?
	    ( ( GlgDDataValue ) GlgGlobal.AsyncImageLoading ).value != 0.0 :
	    ( ( GlgImage ) real_image ).async_mode != 0;

        if ( async_mode )
        {
            // The first waiting reference is stored directly. Only when a second one arrives is
            // the slot turned into a dynamic array holding both, which avoids an array for the
            // common single-user case.
            if ( ( ( GlgImage ) real_image ).notify_array == null )
                ( ( GlgImage ) real_image ).notify_array = image;
            else
            {
                GlgObject gp = ( ( GlgImage ) real_image ).notify_array;

                // Convert a single notify object into a dynamic array.
                if ( gp.object_kind != 9 )
                {
                    GlgObject old_gp = gp;

                    gp = new GlgDynArray( 6, 0, 0 );

                    ( ( GlgContainer ) gp ).Add( old_gp, 0, 0, null, null );

                    ( ( GlgImage ) real_image ).notify_array = gp;
                }

                ( ( GlgContainer ) gp ).Add( image, 0, 0, null, null );
            }
        }
    }

    return !( ( GlgImage ) real_image ).open_failed;
}

/**
 * Drops one use of the shared real image. When usage_count reaches zero the real image is
 * soft-reset and, if cached, taken out of image_array, so a later imMatch cannot return it.
 */
static void imDetachFromRealImage( GlgObject image )
{
    GlgObject real_image;

    real_image = ( ( GlgImage ) image ).real_image;

    ( ( GlgImage ) image ).real_image = null;

    ( ( GlgImage ) real_image ).usage_count -= 1;

    if ( ( ( GlgImage ) real_image ).usage_count == 0 )
    {
        real_image.obSoftResetLong( false );

	if ( ( ( GlgImage ) real_image ).used_cache )
	{
	    ( ( GlgImage ) real_image ).used_cache = false;

	    if ( !GlgUtil.cpDeleteObject(
				   GlgGlobal.image_array, real_image ) )
	    {
	    }
	}
    }
}

/**
 * Searches the image cache for a real image with the same normalized file name and the same load
 * path. Both comparisons treat two nulls as equal. Returns null when caching is off, when the name
 * is empty, or when nothing matches. The first match wins.
 */
static GlgObject imMatch( GlgObject image )
{
    String value1, value3, xf_value0;
    boolean value2;
    int count, index;
    GlgObject rgp = null, gp1;

    if ( !( ( GlgImage ) image ).enable_cache )
	return null;

    xf_value0 = ( ( GlgSDataValue )
	      ( ( GlgDataPoint )
	      ( ( GlgImage ) image ).file_obj ).data_obj ).xf_value;

    if ( xf_value0 == null || xf_value0.length() == 0 )
	return null;

    value1 = xf_value0.replace( '\\', '/');

    // image_array may be a list (object_kind 10) or a dynamic array, and both the size and the
    // iteration cursor are read according to that kind.
    count = GlgGlobal.image_array.object_kind == 10 ?
	( ( GlgList ) GlgGlobal.image_array ).size :
	( ( GlgDynArray ) GlgGlobal.image_array ).size;

    if ( GlgGlobal.image_array.object_kind == 10 )
    {
        ( ( GlgList ) GlgGlobal.image_array ).current_index =
            ( ( GlgList ) GlgGlobal.image_array ).start;
    }
    else
    {
        ( ( GlgDynArray ) GlgGlobal.image_array ).current_index = -1;
    }

    for ( index = 0; index < count; index++ )
    {
	if ( GlgGlobal.image_array.object_kind == 10 )
        {
	    gp1 = ( GlgObject )
		( ( GlgList ) GlgGlobal.image_array ).lsGetElemSetNext();
        }
	else
        {
	    // current_index starts at -1, so the pre-increment reads element 0 on the first pass.
	    gp1 = ( GlgObject )
		( ( GlgDynArray ) GlgGlobal.image_array ).array[ ++
		    ( ( GlgDynArray ) GlgGlobal.image_array ).current_index];
        }

	value2 = value1 != null ? ( value3 = ( ( GlgSDataValue )
		( ( GlgDataPoint ) ( ( GlgImage ) gp1 ).file_obj ).data_obj
		).value ) != null ? value1.equals( value3 ) : false : 
		value1 == ( ( GlgSDataValue ) (
		( GlgDataPoint ) ( ( GlgImage ) gp1 ).file_obj ).data_obj
		).value;

	if ( value2 && (
		      ( ( GlgImage ) image ).load_path != null &&
		      ( ( GlgImage ) gp1 ).load_path != null ?
                   ( ( GlgImage ) image ).load_path.equals
                    ( ( ( GlgImage ) gp1 ).load_path ) :
                   ( ( GlgImage ) image ).load_path ==
                    ( ( GlgImage ) gp1 ).load_path ) )
	{
	    rgp = gp1;
	    break;
	}
    }

    return rgp;
}

/**
 * Loads a real image's pixmap, trying these sources in order: the value as a URL, the value
 * resolved against load_path as a URL, load_path joined with the value as a readable local file,
 * and finally the value as a plain file name. The call then waits for the dimensions unless async
 * mode is on. It returns false and reports an error whenever open_failed ends up set.
 */
static boolean imRealSet( GlgObject image )
{
    URL path_url = null;
    String value, path;
    boolean retry = false;

    value = ( ( GlgSDataValue )
	      ( ( GlgDataPoint )
	      ( ( GlgImage ) image ).file_obj ).data_obj ).value;

    // An empty file name fails at once. The error message is skipped for gis_use images.
    if ( value == null || value.length() == 0 )
    {
	( ( GlgImage ) image ).pixmap = null;
	( ( GlgImage ) image ).open_failed = true;
	if ( !( ( GlgImage ) image ).gis_use )
	    GlgGlobal.ErrorHandler("No image file.", 2,
				   null );
	return false;
    }

    /* check if the path is already a URL */
    path_url = GlgUtil.CreateURL( value );

    if ( path_url != null )
    {
	( ( GlgImage ) image ).error_path = path_url.toString();
	( ( GlgImage ) image ).pixmap = GlgGlobal.toolkit.createImage(
								   path_url );
	retry = true;
    } /* if valid URL */
    else if ( value == null || value.length() == 0 
		|| ( value != null && value.length() != 0 &&
			value.charAt( 0 ) != '/' && value.charAt( 0 ) != '\\' )
		&& ( GlgGlobal.file_separator != '\\'
			|| value.length() <= 1
			|| value.charAt( 1 ) != ':' ) )
    {
	/* Next, try the load_path. */

	path_url = GlgUtil.CreateURLPath( ( ( GlgImage ) image ).load_path,
							   value );

	if ( path_url != null )
	{
	    // For file URLs a true result from GetAsLocalFile discards the URL, so the local-file
	    // attempt further down takes over. Otherwise error_path keeps the resolved location for
	    // error messages.
	    if ( path_url.getProtocol().equals( "file" ) )
	    {
	        // Local file
		if ( GlgUtil.GetAsLocalFile( path_url ) )
		{
		    path_url = null;
		}
		else ( ( GlgImage ) image ).error_path = path_url.getFile();
	    }
	    else ( ( GlgImage ) image ).error_path = path_url.toString();

	    if ( path_url != null )
	    {
		( ( GlgImage ) image ).pixmap =
		    GlgGlobal.toolkit.createImage( path_url );
		retry = true;
	    } /* if found in load_path */
	}
    } /* if not a full path */

    // retry records whether an earlier source produced a pixmap. Without it the final plain-name
    // attempt would overwrite a pixmap already created from load_path.
    if ( path_url == null )
    {
	/* If not found, try the load path as a local file */

	if ( ( ( GlgImage ) image ).load_path != null &&
		( value == null || value.length() == 0 ||
		  value.charAt( 0 ) != '/' && value.charAt( 0 ) != '\\' )
                && ( GlgGlobal.file_separator != '\\' || value.length() <= 1 || value.charAt( 1 ) != ':' ) )
	{
	    path = GlgUtil.ConcatSeparatedNames(
		       ( ( GlgImage ) image ).load_path, value, "/" );

	    File f = new File( path );
	    if ( f.canRead() )
	    {
		( ( GlgImage ) image ).error_path = path;
		( ( GlgImage ) image ).pixmap =
		    GlgGlobal.toolkit.createImage( path );
		retry = true;
	    }
	}

	if ( !retry )
	{
	    /* Finally, try the value */
	    ( ( GlgImage ) image ).error_path = value;
	    ( ( GlgImage ) image ).pixmap =
		GlgGlobal.toolkit.createImage( value );
	}
    }

    if ( ( ( GlgImage ) image ).pixmap != null )
    {
	/* A positive reply that the image may be available */

	imPrepareImage( image );

	/* Don't wait for the image if in Async mode. */
	int wait_count = 0;

	// The timeout setting is in seconds. For example 2.0 gives 2000 ms, and with 50 ms sleeps the
	// load fails on the 41st wait. A value of 0 or less never times out.
	int timeout_ms = (int) ( ( ( GlgDDataValue ) GlgGlobal.ImageLoadTimeout ).value * 1000.0 );

	// Each pass takes one width and height reading before the async check, so async images still
	// record whatever size is already known before the loop is left.
	while ( !( ( GlgImage ) image ).partially_loaded &&
		!( ( GlgImage ) image ).open_failed )
	{
	    ( ( GlgImage ) image ).width =
		( ( GlgImage ) image ).pixmap.getWidth( null );
	    ( ( GlgImage ) image ).height =
		( ( GlgImage ) image ).pixmap.getHeight( null );

	    ( ( GlgImage ) image ).got_width =
		( ( GlgImage ) image ).width != -1;
	    ( ( GlgImage ) image ).got_height =
		( ( GlgImage ) image ).height != -1;

	    ( ( GlgImage ) image ).partially_loaded =
		( ( GlgImage ) image ).got_width && ( ( GlgImage ) image ).got_height;

	    if ( ( ( GlgImage ) image ).async_mode == -1 ?
		 ( ( GlgDDataValue ) GlgGlobal.AsyncImageLoading ).value != 0.0 :
		 ( ( GlgImage ) image ).async_mode != 0 )
		break;

	    wait_count++;

	    try { Thread.sleep( 50 ); } catch( InterruptedException e ) {}

	    if ( timeout_ms > 0 && 50 * wait_count > timeout_ms )
	    {
		( ( GlgImage ) image ).open_failed = true;

		GlgGlobal.ErrorHandler("Error or aborted image loading: <" + GlgImage.imGetImagePath( image ) + ">",
				       2, null );
	    }
	} /* while image still not partially loaded */
    } /* if image present */
    else
	( ( GlgImage ) image ).open_failed = true;

    if ( ( ( GlgImage ) image ).open_failed )
    {
	GlgGlobal.ErrorHandler("Can't load image file <" + value + ">, load path: <" + (
			       ( ( GlgImage ) image ).load_path != null ?
				   ( ( GlgImage ) image ).load_path : "null" ) +
						">", 2, null );
    }

    return !( ( GlgImage ) image ).open_failed;
}

/**
 * Releases a real image's own pixmap and resets its size and load state to "unknown" (-1 and
 * false). Supplied image data is kept.
 */
static void imRealUnset( GlgObject image )
{
    if ( ( ( GlgImage ) image ).supplied_image_data )
	return;

    if ( ( ( GlgImage ) image ).pixmap != null )
    {
	( ( GlgImage ) image ).suppress_abort = true;
	( ( GlgImage ) image ).pixmap.flush();
	( ( GlgImage ) image ).suppress_abort = false;

	( ( GlgImage ) image ).pixmap = null;
    }

    ( ( GlgImage ) image ).width = -1;
    ( ( GlgImage ) image ).height = -1;
    ( ( GlgImage ) image ).partially_loaded = false;
    ( ( GlgImage ) image ).completely_loaded = false;

    ( ( GlgImage ) image ).got_width = false;
    ( ( GlgImage ) image ).got_height = false;
}

/**
 * Gives a type 1 reference the shared pixmap and load state of its real image. Nothing is copied
 * if either image has failed or the real image has no pixmap. Type 2 images are skipped here
 * because imScalePixmap builds their pixmap.
 */
static void imSetPixmap( GlgObject image )
{
    GlgObject real_image;

    real_image = ( ( GlgImage ) image ).real_image;

    if ( ( ( GlgImage ) image ).open_failed || ( ( GlgImage ) real_image ).open_failed ||
	 ( ( GlgImage ) real_image ).pixmap == null )
	return;

    if ( ( ( GlgImage ) image ).type == 2 )
	return;

    ( ( GlgImage ) image ).pixmap = ( ( GlgImage ) real_image ).pixmap;

    ( ( GlgImage ) image ).width = ( ( GlgImage ) real_image ).width;
    ( ( GlgImage ) image ).height = ( ( GlgImage ) real_image ).height;

    ( ( GlgImage ) image ).got_width = ( ( GlgImage ) real_image ).got_width;
    ( ( GlgImage ) image ).got_height = ( ( GlgImage ) real_image ).got_height;
    ( ( GlgImage ) image ).partially_loaded = ( ( GlgImage ) real_image ).partially_loaded;
    ( ( GlgImage ) image ).completely_loaded = ( ( GlgImage ) real_image ).completely_loaded;
    ( ( GlgImage ) image ).open_failed = ( ( GlgImage ) real_image ).open_failed;
}

/**
 * Clears the reference's pixmap. It is flushed only when it is the reference's own copy, so the
 * real image's shared pixmap stays valid for other users.
 */
static void imUnsetPixmap( GlgObject image )
{
    if ( ( ( GlgImage ) image ).pixmap != null )
    {
	if ( ( ( GlgImage ) image ).pixmap != ( ( GlgImage )
			( ( GlgImage ) image ).real_image ).pixmap )
	{
	    ( ( GlgImage ) image ).suppress_abort = true;
	    ( ( GlgImage ) image ).pixmap.flush();
	    ( ( GlgImage ) image ).suppress_abort = false;
	}

	( ( GlgImage ) image ).pixmap = null;
    }

    ( ( GlgImage ) image ).width = -1;
    ( ( GlgImage ) image ).height = -1;
    ( ( GlgImage ) image ).partially_loaded = false;
    ( ( GlgImage ) image ).completely_loaded = false;

    ( ( GlgImage ) image ).got_width = false;
    ( ( GlgImage ) image ).got_height = false;
}

/**
 * Rebuilds a type 2 image's pixmap as a scaled copy of the real image, sized from the distance
 * between its two corner points. For example, x values of 10 and 109.6 give |−99.6| + 0.5 → 100,
 * so new_width is 101.
 */
static void imScalePixmap( GlgObject image )
{
    GlgObject real_image;
    double x_ext, y_ext;
    int new_width, new_height;
    int diff_thresh;

    x_ext = ( ( GlgGDataPoint ) ( ( GlgImage ) image ).point1_obj ).xf_value.x
	- ( ( GlgGDataPoint ) ( ( GlgImage ) image ).point2_obj ).
							xf_value.x;
    new_width = 1 + ( int ) ( ( x_ext >= 0 ? x_ext : -x_ext ) + 0.5 );

    y_ext = ( ( GlgGDataPoint ) ( ( GlgImage ) image ).point1_obj ).xf_value.y
	- ( ( GlgGDataPoint ) ( ( GlgImage ) image ).point2_obj ).
							xf_value.y;
    new_height = 1 + ( int ) ( ( y_ext >= 0 ? y_ext : -y_ext ) + 0.5 );

    // Unless precise_size is set, a one-pixel difference is tolerated. A stored width of 100
    // against a new width of 101 does not trigger rescaling, but 102 does.
    diff_thresh = ( ( GlgImage ) image ).precise_size ? 0 : 1;

    // A rescale also happens when a colour-keyed copy exists but transparency has since been
    // turned off, because only the untouched scaled copy can restore the original pixels.
    if ( ( ( GlgImage ) image ).pixmap == null ||  // means image not loaded yet
	 ( ( GlgImage ) image ).width != -1 && ( ( GlgImage ) image ).height != -1 &&
	 ( ( ( GlgImage ) image ).transparency_change
	    && ( ( GlgImage ) image ).transp_pixmap_created
	    && !( ( GlgImage ) image ).has_transparency ||
	   ( ( ( GlgImage ) image ).width - new_width >= 0 ?
	      ( ( GlgImage ) image ).width - new_width :
	      -( ( ( GlgImage ) image ).width - new_width ) ) > diff_thresh ||
	   ( ( ( GlgImage ) image ).height - new_height >= 0 ?
	      ( ( GlgImage ) image ).height - new_height :
	      -( ( ( GlgImage ) image ).height - new_height ) ) > diff_thresh ) )
    {
	real_image = ( ( GlgImage ) image ).real_image;

	if ( ( ( GlgImage ) image ).open_failed || ( ( GlgImage ) real_image ).open_failed ||
	     ( ( GlgImage ) real_image ).pixmap == null )
	    return;

	if ( ( ( GlgImage ) image ).pixmap != null )
	{
	    if ( ( ( GlgImage ) image ).pixmap !=
			( ( GlgImage )
	                ( ( GlgImage ) image ).real_image ).pixmap )
	    {
		( ( GlgImage ) image ).suppress_abort = true;
		( ( GlgImage ) image ).pixmap.flush();
		( ( GlgImage ) image ).suppress_abort = false;
	    }

	    ( ( GlgImage ) image ).pixmap = null;
	}

	( ( GlgImage ) image ).width = -1;
	( ( GlgImage ) image ).height = -1;
	( ( GlgImage ) image ).partially_loaded = false;
	( ( GlgImage ) image ).completely_loaded = false;

	( ( GlgImage ) image ).got_width = false;
	( ( GlgImage ) image ).got_height = false;

	( ( GlgImage ) image ).pixmap =
	    ( ( GlgImage ) real_image ).pixmap.getScaledInstance( new_width, 
		new_height, Image.SCALE_REPLICATE );

	// A failed scale marks the image failed so imDraw draws only its box.
	if ( ( ( GlgImage ) image ).pixmap == null )
	{
	    ( ( GlgImage ) image ).open_failed = true;
	    return;
	}

        // After scaling, the image is no longer transparent:
        ( ( GlgImage ) image ).transp_pixmap_created = false;
        
        // But it needs to be processed to handle transparency:
	( ( GlgImage ) image ).transparency_change = true;
	
        // checkImage reports the current load flags without starting a load. ALLBITS means the
        // scaled copy is already complete, and ABORT or ERROR fails the image with a message
        // naming its file.
        int prepare_retval =
            GlgGlobal.toolkit.checkImage( ( ( GlgImage ) image ).pixmap, new_width, new_height, null );

        if ( ( prepare_retval & ImageObserver.ALLBITS ) == ImageObserver.ALLBITS ) {
            ( ( GlgImage ) image ).completely_loaded = true;
        }
        
        if ( ( prepare_retval &  ImageObserver.ABORT ) != 0 || ( prepare_retval & ImageObserver.ERROR ) != 0 )
	{
	    GlgGlobal.ErrorHandler("Error or aborted image loading: " +
				( ( GlgSDataValue ) ( ( GlgDataPoint )
			( ( GlgImage ) image ).file_obj ).data_obj ).xf_value,
						2, null );
	    ( ( GlgImage ) image ).open_failed = true;
	    return;
	}

	imPrepareImage( image );
    }
}

/**
 * Records the dimensions known so far, then asks the toolkit to fully load the pixmap through a
 * new observer.
 */
static void imPrepareImage( GlgObject image )
{
    ( ( GlgImage ) image ).width = ( ( GlgImage )
			       image ).pixmap.getWidth( null );
    ( ( GlgImage ) image ).height = ( ( GlgImage )
				image ).pixmap.getHeight( null );

    ( ( GlgImage ) image ).got_width = ( ( GlgImage ) image ).width != -1;
    ( ( GlgImage ) image ).got_height = ( ( GlgImage ) image ).height != -1;

    ( ( GlgImage ) image ).partially_loaded =
	( ( GlgImage ) image ).got_width && ( ( GlgImage ) image ).got_height;

      // With synchronous loading, garbage collection and finalization run first.
      if (GlgGlobal.sync_image_loading) {
          System.gc();
          System.runFinalization();
      }
      
    // The earlier observer is turned off before being replaced, so only the newest observer is
    // marked enabled for this image.
    if ( ( ( GlgImage ) image ).image_observer != null ) {
        // Disable the previous observer.
        ( ( GlgImage ) image ).image_observer.enabled = false;
    }
    ( ( GlgImage ) image ).image_observer = new GlgInternalImageObserver( ( GlgImage ) image );

    // prepareImage returns true when the pixmap is already fully loaded, and the image data is
    // filled right away. Otherwise the synchronous mode waits below.
    if ( GlgGlobal.toolkit.prepareImage( ( ( GlgImage ) image ).pixmap, -1, -1, ( ( GlgImage ) image ).image_observer ) ) {
        // Completely loaded:
        ( ( GlgImage ) image ).imFillImageData( false );
    }
    else if(  GlgGlobal.sync_image_loading ) {
        int wait_count = 0;
        GlgObject actual_image = image;

        int timeout_ms = (int)( 1000. * ( ( GlgDDataValue ) GlgGlobal.ImageLoadTimeout ).value );

        // Nothing in this loop sets completely_loaded, so it ends only when completely_loaded or
        // open_failed change elsewhere, or when the timeout (same seconds-to-ms rule as in
        // imRealSet) expires.
        while ( !( ( GlgImage ) actual_image ).completely_loaded
                && !( ( GlgImage ) actual_image ).open_failed ) {
                
            wait_count++;
            try { Thread.sleep( 50 ); } catch( InterruptedException e ) {}
            if ( timeout_ms > 0 && 50 * wait_count > timeout_ms )
            {
                ( ( GlgImage ) actual_image ).open_failed = true;

                GlgGlobal.ErrorHandler("Error or aborted image loading: " + GlgImage.imGetImagePath( actual_image ),
                        2, null );

                break;
            }
        }
    }
}

/* Image structure drawing routine. */
static int imDraw( GlgObject image, GlgMessage message )
{
    double x1, y1, x2, y2;
    int x_pos, y_pos;
    int hor_anchoring, ver_anchoring;
    int width, height;
    GlgObject screen, actual_image;

    screen = ( ( GlgViewport )
			  ( ( GlgViewported ) image ).parent_viewport ).screen;

    if ( ( ( GlgImage ) image ).open_failed )
    {
	if ( !( ( GlgImage ) image ).disable_box )
	    GlgXDraw.obDrawBox( image, 0 );

	return 1;
    }

    if ( ( ( GlgImage ) image ).pixmap == null || ( ( GlgImage ) image ).suppress_draw )
	return 1;

    // Scaled (type 2) images carry their own loaded pixmap, while other types depend on the load
    // state of the shared real image.
    if ( ( ( GlgImage ) image ).type == 2 )
	actual_image = image;
    else
	actual_image = ( ( GlgImage ) image ).real_image;

    boolean completely_loaded;

    // Despite its name, this flag only selects waiting: an existing, non-async observer makes the
    // draw block until loading finishes. In async cases an unfinished image is skipped and 0 is
    // returned.
    if ( ( ( GlgImage ) actual_image ).image_observer == null || ( ( GlgImage ) actual_image ).image_observer.async )
        completely_loaded = false;

    else completely_loaded = true;

    if ( completely_loaded ) {

        /* Will do the wait if not completely preloaded. */
        int wait_count = 0;

        int timeout_ms =
            (int)( 1000. * ( ( GlgDDataValue ) GlgGlobal.ImageLoadTimeout ).value );

        while ( !( ( GlgImage ) actual_image ).completely_loaded
            && !( ( GlgImage ) actual_image ).open_failed )
        {
            wait_count++;
            try { Thread.sleep( 50 ); } catch( InterruptedException e ) {}
            if ( timeout_ms > 0 && 50 * wait_count > timeout_ms )
            {
                ( ( GlgImage ) actual_image ).open_failed = true;

                GlgGlobal.ErrorHandler("Error or aborted image loading: " + GlgImage.imGetImagePath( actual_image ),
                        2, null );

                break;
            }
        }
        
    }
    else if ( !( ( GlgImage ) actual_image ).completely_loaded && !( ( GlgImage ) actual_image ).open_failed )
    {
	return 0;
    }

    // A failure of the shared real image is copied onto this reference, so later draws take the
    // error-box path at the start.
    if ( ( ( GlgImage ) actual_image ).open_failed )
    {
	if ( actual_image == ( ( GlgImage ) image ).real_image )
	    ( ( GlgImage ) image ).open_failed = true;

	return 0;
    }

    if ( ( ( GlgImage ) image ).supplied_offset )
    {
	// Supplied offsets get +0.5, matching the rounding the floor conversion below performs on
	// point coordinates.
	x1 = ( ( GlgImage ) image ).supplied_offset_x + 0.5;
	y1 = ( ( GlgImage ) image ).supplied_offset_y + 0.5;
    }
    else
    {
	x1 =  ( ( GlgGDataPoint )
		( ( GlgImage ) image ).point1_obj ).xf_value.x;
	y1 =  ( ( GlgGDataPoint )
		( ( GlgImage ) image ).point1_obj ).xf_value.y;
    }

    if ( ( ( GlgImage ) image ).type != 2 )
    {
		// The anchoring value packs the horizontal mode in the low nibble and the vertical mode in
		// the next nibble. 0x21 gives horizontal 1, which keeps x1, and vertical 2, which moves y1
		// up by height − 1.
		int anchoring =
			( int ) ( ( GlgDDataPoint )
				( ( GlgImage ) image ).anchoring_obj ).xf_value;

		hor_anchoring = anchoring & 0x0f;
		ver_anchoring = ( anchoring & 0xf0 ) >> 4;

		width = ( ( GlgImage ) image ).width;
		height = ( ( GlgImage ) image ).height;

		switch ( hor_anchoring )
		{
			case 1:
				break;
			case 2:
				x1 -= ( width - 1 );
				break;
			default: /* middle */
				// Middle anchoring uses integer halving. A width of 101 shifts by 50, and a width
				// of 100 shifts by 49.
				x1 -= ( ( width - 1 ) / 2 );
		}

		switch ( ver_anchoring )
		{
			case 1:
				break;
			case 2:
				y1 -= ( height - 1 );
				break;
			default: /* middle */
				y1 -= ( ( height - 1 ) / 2 );
		}
	}
    else /* scaled image */
    {
	x2 =  ( ( GlgGDataPoint )
		( ( GlgImage ) image ).point2_obj ).xf_value.x;
	y2 =  ( ( GlgGDataPoint )
		( ( GlgImage ) image ).point2_obj ).xf_value.y;

	// Scaled images start at the smaller corner coordinate on each axis, whichever point holds it.
	x1 = x1 < x2 ? x1 : x2;
	y1 = y1 < y2 ? y1 : y2;
    }

    /* Integer pixel position of the image origin. */

    x_pos = x1 >= 0 ? ( int ) x1 : ( int ) Math.floor( x1 );
    // Floor is used for negatives because a plain cast truncates toward zero: −0.3 would give 0
    // instead of −1.
    y_pos = y1 >= 0 ? ( int ) y1 : ( int ) Math.floor( y1 );

    // Transparency work happens lazily at draw time, and only after a change flagged by
    // imScalePixmap or elsewhere.
    if ( ( ( GlgImage ) image ).transparency_change )
    {
	double x, y, z;
	int tr, tg, tb;

	if ( ( ( GlgImage ) image ).has_transparency )
	{
	    width = ( ( GlgImage ) image ).width;
	    height = ( ( GlgImage ) image ).height;

	    x = ( ( GlgGDataPoint )
		(( GlgImage ) image ).transparent_color_obj ).xf_value.x * 255.0;
	    // Colour components are stored as 0..1 fractions, scaled to 0..255, rounded and clamped.
	    // For example 0.5 × 255 = 127.5 → 128.
	    tr = Math.min( Math.max( 0, 
			(int) ( x < 0.0 ? x - 0.5 : x + 0.5 ) ), 255 );

	    y = ( ( GlgGDataPoint )
		(( GlgImage ) image ).transparent_color_obj ).xf_value.y * 255.0;
	    tg = Math.min( Math.max( 0, 
			(int) ( y < 0.0 ? y - 0.5 : y + 0.5 ) ), 255 );

	    z = ( ( GlgGDataPoint )
		(( GlgImage ) image ).transparent_color_obj ).xf_value.z * 255.0;
	    tb = Math.min( Math.max( 0, 
			(int) ( z < 0.0 ? z - 0.5 : z + 0.5 ) ), 255 );

	    // The pixmap is copied into an ARGB buffer with the Src composite so individual pixel
	    // alphas can be edited.
	    BufferedImage buffered_image =
		new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );

	    Graphics2D buffered_image_2d = buffered_image.createGraphics();

	    buffered_image_2d.setComposite( AlphaComposite.Src );
	    buffered_image_2d.drawImage(
			 ( ( GlgImage ) image ).pixmap, 0, 0, null );

	    buffered_image_2d.dispose();
		
	    
        // The old pixmap is flushed only if it is not the real image's shared one, as in
        // imUnsetPixmap.
        if ( ( ( GlgImage ) image ).pixmap !=
		  ( ( GlgImage ) ( ( GlgImage )
			  image ).real_image ).pixmap )
	    {
		( ( GlgImage ) image ).suppress_abort = true;
		( ( GlgImage ) image ).pixmap.flush();
		( ( GlgImage ) image ).suppress_abort = false;
	    }

	    ( ( GlgImage ) image ).pixmap = buffered_image;
	    ( ( GlgImage ) image ).transp_pixmap_created = true;

	    /* Make pixels of the transparent color fully transparent. */
	    int rgb_color = ( tr << 16 ) | ( tg << 8 ) | tb;

	    // Every pixel whose RGB equals the key gets alpha 0. With the key (255, 0, 255), a pixel
	    // 0xFFFF00FF becomes 0x00FF00FF.
	    for ( int m = 0; m < height; m++ )
	    {
		for ( int k = 0; k < width; k++ )
		{
		    int rgb = buffered_image.getRGB( k, m );

		    if ( ( rgb & 0x00ffffff ) == rgb_color )
		    {
			buffered_image.setRGB( k, m,
			   rgb & 0x00ffffff );
		    }
		}
	    }
	}
	else
	{
	    // When transparency is turned off, type 1 images simply go back to the shared unmodified
	    // pixmap. A keyed scaled image reaching this point is reported instead.
	    if ( ( ( GlgImage ) image ).transp_pixmap_created )
	    {
		if ( ( ( GlgImage ) image ).type == 1 )
		    ( ( GlgImage ) image ).pixmap = ( ( GlgImage )
			      ( ( GlgImage ) image ).real_image ).pixmap; 
		else
		    GlgGlobal.ErrorHandler("Unexpected transparent scaled image.",
						     1, null );

		( ( GlgImage ) image ).transp_pixmap_created = false;
	    }
	}

	( ( GlgImage ) image ).transparency_change = false;
    }

    // Stream types 0 and 1 draw at the integer pixel position on the screen's drawable. Type 2
    // passes the unrounded x1 and y1 to the PostScript writer.
    switch ( ( ( GlgScreen ) screen ).stream_type )
    {
	case 0:
	case 1:
	    ((GlgScreen) screen).drawable.drawImage(
			( ( GlgImage ) image ).pixmap, x_pos, y_pos, null );
	    break;
	case 2:
	    GlgPostScript.PSDrawPixmap(
		    ( ( GlgStaticDrawMessage ) message ).psContext,
			  image, null, 0, 0, x1, y1 );
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null );
    }

    return 1;
}

/**
 * Converts the transparent colour into 0..255 components in color, rounding half away from zero.
 * Returns false when all three components are −1, which marks "no transparent colour"; color is
 * left unchanged then. Unlike imDraw, the results are not clamped to 0..255.
 */
static boolean imGetTransparentColor( GlgObject image, GlgPoint color )
{
    GlgPoint tp;
    boolean valid_color;

    valid_color = true;

    tp = ( ( GlgGDataPoint ) ( ( GlgImage )
			       image ).transparent_color_obj ).xf_value;

    if ( tp.x == -1 && tp.y == -1 && tp.z == -1 )
	valid_color = false;
    else
    {
	double x, y, z;

	x = tp.x * 255.0;

	color.x = x < 0.0 ? (int) ( x - 0.5 ) : (int) ( x + 0.5 );

	y = tp.y * 255.0;

	color.y = y < 0.0 ? (int) ( y - 0.5 ) : (int) ( y + 0.5 );

	z = tp.z * 255.0;

	color.z = z < 0.0 ? (int) ( z - 0.5 ) : (int) ( z + 0.5 );
    }

    return valid_color;
}

} // class GlgXImage
