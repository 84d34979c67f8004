/*
 * Holds the library's process-wide static state: scratch object pools, named configuration values,
 * the table of interaction handler functions, and the error and alarm handlers. Init builds all of
 * it once, guarded by the initialized flag, and adds each configuration object to config_array
 * under a string name while keeping a direct reference in a static field. Most fields stay null
 * until Init runs. Terminate clears the flag and drops most references so that a later Init
 * rebuilds them. ErrorHandler sends messages either to the default reporter or to a handler
 * installed through SetErrorHandler.
 */
package com.syrilor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.image.ColorModel;
import java.util.Locale;

// A private class holding GLG global variables.
class GlgGlobal
{
    /**
     * Init sets this before any other work and Terminate clears it, so each Init after the first
     * returns at once until Terminate runs.
     */
    static boolean initialized = false;

    /**
     * Assigned in Init from Toolkit.getDefaultToolkit(); Init reads the screen color model through
     * it when display_setup is false.
     */
    static Toolkit toolkit;

    // Interaction handler stack.
    static GlgObject IHStack = null;
    static int CurrIHIndex = 0;

    static GlgObject IHGlobalData = null;

    /**
     * Both are created in Init as data values and added to config_array under
     * "GlgCompatibilityMode" and "GlgPSLevel".
     */
    static GlgObject compatibility_mode, ps_level;
    static boolean ps_debug, ps_portrait, ps_stretch;
    static GlgObject config_array, font_array, image_array, ref_array;
    static GlgObject ft_array, global_reset_array;
    /**
     * Init sets this to the cube from (-900,-800) to (900,800); Terminate nulls it.
     */
    static GlgCube ps_layout;

    /**
     * Each configuration field from here on that Init assigns holds the same object Init adds to
     * config_array under a Glg-prefixed name, so code can read the setting through the field
     * without a name lookup.
     */
    static GlgObject grid_polygon = null;
    static GlgObject highlight_polygon = null;
    static GlgObject arrow_shape = null;
    static GlgObject anti_aliasing = null;
    static GlgObject pick_resolution = null;
    static GlgObject gis_pick_resolution = null;
    static GlgObject tooltip_distance = null;
    static GlgObject arrow_precision = null;
    static GlgObject zoom_button = null;
    static GlgObject pan_button = null;
    static GlgObject button_timeout = null;
    static GlgObject mouse_timeout = null;
    static GlgObject disable_mouse_button_check = null;
    static GlgObject disable_control_key_check = null;
    static GlgObject gis_compression_interval = null;
    /**
     * Computed in Init by comparing the default locale's ISO3 country code with that of Locale.US,
     * so it depends only on the country and not on the language.
     */
    static boolean us_locale; 
    static GlgObject tooltip_alignment;
    static GlgObject tooltip_bg_color;
    static GlgObject tooltip_label_color;
    static GlgObject double_click_timeout;
    static GlgObject double_click_delta;
    static GlgObject timer_array;
    static GlgObject timer_vp_array;
    static GlgObject timer_message;

    static GlgObject image_message;

    static boolean load_font  = false;
    static GlgObject LimitZoom;
    static GlgObject NativeScrollbars;
    static GlgObject NativeScrollbarWidth;
    static GlgObject ScrollbarWidth;
    static GlgObject HScrollbarRef;
    static GlgObject VScrollbarRef;
    static GlgObject DetectLoops;
    static GlgObject DefaultFontFile;
    static GlgObject DefaultFontURL;
    static GlgObject DefaultFontTableFile;
    static GlgObject DefaultPSFontFile;
    static GlgObject DefaultPSFontURL;
    static GlgObject DefaultFontTableRef;
    static GlgObject DefaultNumFontTypes;
    static GlgObject DefaultNumFontSizes;
    static GlgObject DefaultFillColor;
    static GlgObject IndexedColorTableFile;
    static GlgObject IndexedColorFile;
    static GlgObject DisableIndexedColors;
    static GlgObject ConvertViewports;
    
    static GlgObject StartZoom;
    static GlgObject StartCenter;
    static GlgObject StartPoint;
    static GlgObject StartLatLon;
    static GlgPoint EndLatLonPoint;
    
    static GlgObject ProcessInputLast;
    static GlgObject DisableActionsOnZoom;
    static GlgObject MaxNumPolyPoints;
    static GlgObject AsyncImageLoading;
    static GlgObject ImageLoadTimeout;
    static GlgObject ScrollbarGranularity;
    static GlgObject MaxNonGLZSortSize;
    static GlgObject DisableOldObjectEvents;
    static GlgObject MaxDBFactor;
    static GlgObject SelectAllOnFocus;
    static GlgObject TabNavigation;
    static GlgObject ChangeCursorOnGrab;
    static GlgObject LogLevel;
    static GlgObject OldCoordMapping;
    static GlgObject ChartCacheUse;
    static GlgObject ChartCacheExtraSamples;
    static GlgObject InternScripts;
    static GlgObject JScriptFile;
    /**
     * Reset to null by Init; Terminate passes it to GlgJScript.jsDestroyContext before clearing
     * it.
     */
    static GlgScriptContext JScriptContext = null;
    static GlgObject AGMS;
    /**
     * When load_colors is true and display_setup is false, Init runs an UpdateCB once and then
     * schedules it on update_timer.
     */
    protected static boolean load_colors     = false;
    protected static boolean load_colors_ext = false;
    protected static boolean load_colors_int = false;

    /**
     * Created when the class loads rather than in Init, so Terminate leaves it in place.
     */
    static GlgThreadLock thread_lock_obj = new GlgThreadLock();

    static boolean busy = false;

    static GlgObject link_table;
    static GlgCallback select_cb = null;
    static GlgCallback input_cb = null;
    static GlgCallback trace_cb = null;
    static GlgCallback hierarchy_cb = null;
    static GlgCallback custom_draw_cb = null;
    static int run_mode = 0;

    static boolean api_edit_mode = false;
    static boolean input_activity = false;
    /**
     * Starts as a default handler, and SetErrorHandler replaces a null argument with a new
     * default, so ErrorHandler can call this without a null check.
     */
    static GlgErrorHandler error_handler = new GlgDefaultErrorHandler();
    static GlgAlarmHandler alarm_handler = null;

    static boolean throw_exception_on_error = true;
    static boolean throw_exception_on_system_error = true;

    /**
     * Init resets this to 1.0 on each initialization.
     */
    static double DimCoeff;

    static GlgObject main_drawing_area_vp = null;
    static GlgObject main_drawing_area_vl = null;
    static GlgObject drawing_area_vp = null;
    static GlgObject drawing_area_vl = null;

    static GlgObject selected_object = null;

    /**
     * Each separator falls back to the given default when the property is missing.
     */
    static String file_separator_str = System.getProperty("file.separator", "/");
    static char file_separator = System.getProperty("file.separator", "/").charAt(0);
    /**
     * Only the first character of the line separator is kept, so on a system whose separator is
     * "\r\n" this is '\r'.
     */
    static char line_separator = System.getProperty("line.separator", "\n").charAt(0);

    static Image pixmap;
    static int pixmapWidth, pixmapHeight;

    static Graphics text_gc;

    /**
     * These pools are created in Init by GlgDynArray( 10, 0, 0 ) calls.
     */
    static GlgObject cube_array;
    static GlgObject rect_array;
    static GlgObject j_point_array;
    static GlgObject point_ref_array;
    static GlgObject double_array, integer_array;
    static GlgObject matrix_array;
    static GlgObject clip_info_array;
    static GlgObject list_node_array;
    static GlgObject label_data_array;
    static GlgObject legend_item_data_array;
    static GlgObject data_sample_array;
    static GlgObject data_sample_ext_array;
    static GlgObject glg_event_array;

    /**
     * Init allocates 48 slots but fills only the indices for which GlgMessage.NewTypedMessage
     * returns non-null; every other slot stays null.
     */
    static GlgObject[] message_array;

    static GlgObject segment_array;

    static GlgObject object_ref_array;

    static GlgObject typed_value_array;
    static GlgObject ddata_value_array;
    static GlgObject sdata_value_array;

    static GlgObject call_event_array;

    static GlgPanInfo pan_info;
    
    /**
     * Init recomputes graphics2D from the java.version property.
     */
    static boolean use_swing = true, graphics2D = true;
    static FontRenderContext font_render_context;
    static byte native_tooltip = 0;
    /**
     * When true, Init treats the display as true color and skips the color update timer, and
     * ErrorHandler skips the extra default report for internal errors.
     */
    static boolean display_setup = false;
    static boolean use_lock = false;
    static GlgObject black_color = null;
    static GlgObject white_color = null;

    static boolean is_true_color; // Pixel size of the color model exceeds 3 bits

    static GlgObject grad_xform;
    /**
     * Init allocates these as five-element scratch buffers, filling both point arrays with new
     * GlgPoint objects, so callers can reuse them without allocating.
     */
    static int[] FillPtArrayX, FillPtArrayY;
    static GlgPoint[] FillPtArray, FillPtArray1;
    static boolean native_gradient = true;
    
    static boolean sync_image_loading = false;
    static boolean Rounding = false;
    static int SelectionButton = 0;

    static GlgObject MessageObject = null, EventMessageObject = null;
    static GlgObject EnableSharing = null;
    static GlgObject EnableSharing2 = null;
    static GlgObject EnableSharing3 = null;

    /**
     * Holds the timer from GlgSwing.CreateTimer when Init starts the periodic color update; it
     * stays null otherwise.
     */
    static Object update_timer = null;

    static boolean ShiftMod = false;
    static boolean ControlMod = false;
    static boolean DoubleClickMod = false;
    
    /**
     * Has 32 entries: index 0 is null, indices 1 to 26 hold two-element float arrays and 27 to 31
     * hold four-element ones. Several pairs, such as {1,11} and {5,7}, sum to 12.
     */
    static float[][] dash_array =
    {
        null,
        {1,1},{1,2},{1,3},{1,5},{1,7},{1,11},
        {2,1},{2,2},{2,4},{2,6},{2,10},
        {3,1},{3,3},{3,5},{3,9},
        {4,2},{4,4},{4,8},{5,7},
        {6,2},{6,6},{7,5},{8,4},{9,3},{10,2},{11,1},
        {3,1,1,1},{3,2,1,2},{5,1,1,1},{7,2,1,2},{9,1,1,1}
    };
    
    /**
     * The {null,null} row ends the table: Init's loop stops at the first null name, so any new row
     * must come before it. Each value becomes a GlgSDataValue named by the first column, and
     * GlgDefaultCharset starts with a null string.
     */
    static String[][] GlgConfigTable =
    {
        { "GlgSaveFormat", "ascii" },
        { "GlgCompressFormat", "compressed" },
        { "GlgDefaultCharset", null  },
        { null,  null }
    };
    
    /**
     * Synchronized on the class, so two threads cannot build the globals at the same time; it
     * returns true both on first initialization and when already initialized.
     */
    static synchronized boolean Init()
    {
	GlgObject obj1;
	int i;

	if( initialized )
	    return true;
	// Set before the build so that a nested call to Init made while the globals are being built
	// returns immediately rather than starting over.
	initialized = true;

        toolkit = Toolkit.getDefaultToolkit();

	j_point_array = new GlgDynArray( 10, 0, 0 );
	rect_array = new GlgDynArray( 10, 0, 0 );
	cube_array = new GlgDynArray( 10, 0, 0 );

	point_ref_array = new GlgDynArray( 10, 0, 0 );

	double_array = new GlgDynArray( 10, 0, 0 );
	integer_array = new GlgDynArray( 10, 0, 0 );

	segment_array = new GlgDynArray( 10, 0, 0 );

	object_ref_array = new GlgDynArray( 10, 0, 0 );

	typed_value_array = new GlgDynArray( 10, 0, 0 );
	ddata_value_array = new GlgDynArray( 10, 0, 0 );
	sdata_value_array = new GlgDynArray( 10, 0, 0 );

	call_event_array = new GlgDynArray( 10, 0, 0 );
	matrix_array = new GlgDynArray( 10, 0, 0 );
	clip_info_array = new GlgDynArray( 10, 0, 0 );

	list_node_array = new GlgDynArray( 10, 0, 0 );
	label_data_array = new GlgDynArray( 10, 0, 0 );
	legend_item_data_array = new GlgDynArray( 10, 0, 0 );
	data_sample_array = new GlgDynArray( 10, 0, 0 );
	data_sample_ext_array = new GlgDynArray( 10, 0, 0 );

	glg_event_array = new GlgDynArray( 10, 0, 0 );
                
	// Only message types that GlgMessage.NewTypedMessage recognizes get a pool.
	message_array = new GlgDynArray[48];
	for( i = 0; i < 48; i++ )
	    if( GlgMessage.NewTypedMessage( i ) != null )
		message_array[i] = new GlgDynArray( 10, 0, 0 );

        if( display_setup )
            is_true_color = true;
        else {
            ColorModel cm = toolkit.getColorModel();
            // A color model with 8-bit pixels gives 8 > 3, so is_true_color is true; a 1-bit
            // monochrome model gives false.
            is_true_color = cm.getPixelSize() > 3;
        }

        {
            GlgInteger g2d = null;

            try {
                // If the property is missing, the "1.1" default selects plain Graphics. For
                // "1.8.0_202" none of the prefixes match and graphics2D becomes true, while for
                // "1.1.8" it becomes false. "11.0.2" does not match "1.1" because its second
                // character is '1', not '.'.
                String java_version = System.getProperty("java.version", "1.1");

                // Use java.awt.Graphics2D for Java 2 and up.
                //
                graphics2D = !(java_version.startsWith("0")
                      || java_version.startsWith("1.0")
                      || java_version.startsWith("1.1"));

                if( graphics2D ) {
                    g2d = GlgUtil.NewIntegerValue( 0 );
                    
                    if( !((Object)g2d instanceof Graphics2D) )
                        graphics2D = true;
                }
            }
            catch( SecurityException e ) {
                // Any failure while probing, such as a SecurityException from reading the
                // property, falls back to plain Graphics.
                graphics2D = false;
            }
            catch( RuntimeException e ) {
                graphics2D = false;
            }
            catch( Exception e ) {
                graphics2D = false;
            }
        
            // The probe value from GlgUtil.NewIntegerValue is handed back through
            // GlgUtil.FreeCacheObject once the check is done.
            if( g2d != null ) {
                GlgUtil.FreeCacheObject( g2d, 5 );
                g2d = null;
            }
        
            if( graphics2D ) {
                // The context uses the identity transform, with anti-aliasing on and fractional
                // metrics off. It is created only when Graphics2D is in use, so
                // font_render_context stays null otherwise.
                font_render_context = new FontRenderContext( null, true, false );
            }
        }

        // The task runs once right away so that colors are loaded before Init returns; the timer
        // then repeats it every 1000 * 60 * 30 = 1,800,000 ms.
        if( load_colors && !display_setup ) {
            {
                UpdateCB task = new UpdateCB();
                task.actionPerformed( null );

                // Check every 30 min.
                update_timer = GlgSwing.CreateTimer( 1000 * 60 * 30, true, task );
                GlgSwing.StartTimer( update_timer, 0, false );
            }
        }

	// Pairs each of 17 handler names with a handler instance through GlgFunction objects. The
	// table is named "GlgIHArray" and is itself added to config_array after all the other
	// settings.
	link_table = new GlgDynArray( 1, 0, 0 );
	link_table.name = "GlgIHArray";
	((GlgContainer)link_table).Add( new GlgFunction("GlgSlider",     new GlgSliderHandler(),     null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgNSlider",    new GlgNSliderHandler(),    null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgButton",     new GlgButtonHandler(),     null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgNButton",    new GlgNButtonHandler(),    null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgKnob",       new GlgKnobHandler(),       null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgClock",      new GlgClockHandler(),      null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgTimer",      new GlgTimerHandler(),      null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgPalette",    new GlgPaletteHandler(),    null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgMenu",       new GlgMenuHandler(),       null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgNText",      new GlgNTextHandler(),      null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgText",       new GlgTextHandler(),       null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgFontBrowser",new GlgFontBrowserHandler(),null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgXftFontBrowser",new GlgXftFontBrowserHandler(),null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgBrowser",    new GlgBrowserHandler(),    null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgNList",      new GlgNListHandler(),      null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgNOption",    new GlgNOptionHandler(),    null), 0, 0, null, null );
	((GlgContainer)link_table).Add( new GlgFunction("GlgSpinner",    new GlgSpinnerHandler(),    null), 0, 0, null, null );

	// Resource arrays start empty; global_reset_array is left null.
	font_array = new GlgDynArray( 6, 0, 0 );
	image_array = new GlgDynArray( 6, 0, 0 );
	ref_array = new GlgDynArray( 6, 0, 0 );
	ft_array = new GlgDynArray( 6, 0, 0 );
	global_reset_array = null;

	ps_debug = false;
	ps_portrait = true;
	ps_layout = new GlgCube();
	// The layout spans 1800 by 1600 units centered on the origin.
	ps_layout.p1.x = -900.; ps_layout.p1.y = -800.;
	ps_layout.p2.x = 900.;  ps_layout.p2.y = 800.;

	config_array = new GlgDynArray( 6, 0, 0 );
	config_array.a017 = true;

	// Turns each table row into a named string value in config_array, in table order.
	for( i = 0; GlgConfigTable[i][0] != null; i++ ) {
	    obj1 = new GlgSDataValue( GlgConfigTable[i][1] );
	    obj1.name = GlgConfigTable[i][0];
	    ((GlgContainer)config_array).Add( obj1, 0, 0, null, null );
	}

	compatibility_mode = new GlgDDataValue( 2.147483647E09 );
	compatibility_mode.name = "GlgCompatibilityMode";
	((GlgContainer)config_array).Add( compatibility_mode, 0, 0, null, null );

	ps_level = new GlgDDataValue( 3. );
	ps_level.name = "GlgPSLevel";
	((GlgContainer)config_array).Add( ps_level, 0, 0, null, null );

	anti_aliasing = new GlgDDataValue( -1. );
	anti_aliasing.name = "GlgAntiAliasing";
	((GlgContainer)config_array).Add( anti_aliasing, 0, 0, null, null );

	pick_resolution = new GlgDDataValue( 5. );
	pick_resolution.name = "GlgPickResolution";
	((GlgContainer)config_array).Add( pick_resolution, 0, 0, null, null );

	gis_pick_resolution = new GlgDDataValue( 2. );
	gis_pick_resolution.name = "GlgGISPickResolution";
	((GlgContainer)config_array).Add( gis_pick_resolution, 0, 0, null, null );

	tooltip_distance = new GlgDDataValue( 5. );
	tooltip_distance.name = "GlgTooltipEraseDistance";
	((GlgContainer)config_array).Add( tooltip_distance, 0, 0, null, null );

	arrow_precision = new GlgDDataValue( 10. );
	arrow_precision.name = "GlgArrowPrecision";
	((GlgContainer)config_array).Add( arrow_precision, 0, 0, null, null );

	arrow_shape = new GlgGDataValue( 15., 5., 0. );
	arrow_shape.name = "GlgArrowShape";
	((GlgContainer)config_array).Add( arrow_shape, 0, 0, null, null );

	grid_polygon = new GlgPolygon( 2, null );
	grid_polygon.name = "GlgGridPolygon";
	((GlgContainer)config_array).Add( grid_polygon, 0, 0, null, null );

	// After the polygon is added to config_array, the lines below set its thickness to 2, its
	// line_type to 12 and the first component of its edge color to 1. Each step reaches through
	// the attribute's GlgDataPoint to its data object, so the casts require those attributes to be
	// exactly these types.
	highlight_polygon = new GlgPolygon( 2, null );
	highlight_polygon.name = "GlgHighlightPolygon";
	((GlgContainer)config_array).Add( highlight_polygon, 0, 0, null, null );
	((GlgDDataValue)((GlgDataPoint)((GlgPolygon)highlight_polygon).thickness).data_obj).value = 2.;
	((GlgDDataValue)((GlgDataPoint)((GlgPolygon)highlight_polygon).line_type).data_obj).value =
	    12.;
	((GlgGDataValue)((GlgDataPoint)((GlgPolygon)highlight_polygon).edge_color).data_obj).value.x = 1.;

	zoom_button = new GlgDDataValue( 1. );
	zoom_button.name = "GlgZoomToButton";
	((GlgContainer)config_array).Add( zoom_button, 0, 0, null, null );

	pan_button = new GlgDDataValue( 1. );
	pan_button.name = "GlgPanDragButton";
	((GlgContainer)config_array).Add( pan_button, 0, 0, null, null );

	button_timeout = new GlgDDataValue( 0.5 );
	button_timeout.name = "GlgButtonTooltipTimeout";
	((GlgContainer)config_array).Add( button_timeout, 0, 0, null, null );

	mouse_timeout = new GlgDDataValue( 0.5 );
	mouse_timeout.name = "GlgMouseTooltipTimeout";
	((GlgContainer)config_array).Add( mouse_timeout, 0, 0, null, null );
        
        disable_mouse_button_check = new GlgDDataValue( 0. );
        disable_mouse_button_check.name = "GlgDisableMouseButtonCheck";
        ((GlgContainer)config_array).Add( disable_mouse_button_check, 0, 0, null, null );
   
        disable_control_key_check = new GlgDDataValue( 0. );
        disable_control_key_check.name = "GlgDisableControlKeyCheck";
        ((GlgContainer)config_array).Add( disable_control_key_check, 0, 0, null, null );
        
	gis_compression_interval = new GlgDDataValue( 0.5 );
	gis_compression_interval.name = "GlgGISCompressionInterval";
	((GlgContainer)config_array).Add( gis_compression_interval, 0, 0, null, null );

	// For example, with a default locale of en_GB the codes are "GBR" and "USA", so us_locale is
	// false.
	us_locale = Locale.getDefault().getISO3Country().equals( Locale.US.getISO3Country() );

	tooltip_alignment = new GlgDDataValue( 1. );
	tooltip_alignment.name = "GlgTooltipTextAlignment";
	((GlgContainer)config_array).Add( tooltip_alignment, 0, 0, null, null );

	tooltip_bg_color = new GlgGDataValue( -1., -1., -1. );
	tooltip_bg_color.name = "GlgTooltipBGColor";
	((GlgContainer)config_array).Add( tooltip_bg_color, 0, 0, null, null );

	tooltip_label_color = new GlgGDataValue( -1., -1., -1. );
	tooltip_label_color.name = "GlgTooltipLabelColor";
	((GlgContainer)config_array).Add( tooltip_label_color, 0, 0, null, null );

	double_click_timeout = new GlgDDataValue( 0.5 );
	double_click_timeout.name = "GlgDoubleClickTimeout";
	((GlgContainer)config_array).Add( double_click_timeout, 0, 0, null, null );

	double_click_delta = new GlgDDataValue( 5. );
	double_click_delta.name = "GlgDoubleClickDelta";
	((GlgContainer)config_array).Add( double_click_delta, 0, 0, null, null );
	
	DefaultNumFontTypes = new GlgDDataValue( 12. );
	DefaultNumFontTypes.name = "GlgDefaultNumFontTypes";
	((GlgContainer)config_array).Add( DefaultNumFontTypes, 0, 0, null, null );

	DefaultNumFontSizes = new GlgDDataValue( 7. );
	DefaultNumFontSizes.name = "GlgDefaultNumFontSizes";
	((GlgContainer)config_array).Add( DefaultNumFontSizes, 0, 0, null, null );

	DefaultFontFile = new GlgSDataValue( (String)null );
	DefaultFontFile.name = "GlgDefaultFontFile";
	((GlgContainer)config_array).Add( DefaultFontFile, 0, 0, null, null );

	DefaultFontURL = new GlgSDataValue( (String)null );
	DefaultFontURL.name = "GlgDefaultFontURL";
	((GlgContainer)config_array).Add( DefaultFontURL, 0, 0, null, null );

	DefaultFontTableFile = new GlgSDataValue( (String)null );
	DefaultFontTableFile.name = "GlgDefaultFontTableFile";
	((GlgContainer)config_array).Add( DefaultFontTableFile, 0, 0, null, null );

	// A hard link named by "GlgDefaultFontTable" and "GlgDefaultFontTableHolder" is stored in
	// config_array, and DefaultFontTableRef keeps the same reference.
	obj1 = GlgResourceReference.obCreateHardLink(null, "GlgDefaultFontTable",
						     "GlgDefaultFontTableHolder");
	((GlgContainer)config_array).Add( obj1, 0, 0, null, null );
	DefaultFontTableRef = obj1;

	DefaultPSFontFile = new GlgSDataValue( (String)null );
	DefaultPSFontFile.name = "GlgDefaultPSFontFile";
	((GlgContainer)config_array).Add( DefaultPSFontFile, 0, 0, null, null );

	DefaultPSFontURL = new GlgSDataValue( (String)null );
	DefaultPSFontURL.name = "GlgDefaultPSFontURL";
	((GlgContainer)config_array).Add( DefaultPSFontURL, 0, 0, null, null );

	DefaultFillColor = new GlgGDataValue(-1., -1., -1.);
	DefaultFillColor.name = "GlgDefaultDialogColor";
	((GlgContainer)config_array).Add( DefaultFillColor, 0, 0, null, null );

	IndexedColorTableFile = new GlgSDataValue( (String)null );
	IndexedColorTableFile.name = "GlgIndexedColorTableFile";
	((GlgContainer)config_array).Add( IndexedColorTableFile, 0, 0, null, null );

	IndexedColorFile = new GlgSDataValue( (String)null );
	IndexedColorFile.name = "GlgIndexedColorFile";
	((GlgContainer)config_array).Add( IndexedColorFile, 0, 0, null, null );

	DisableIndexedColors = new GlgDDataValue( 0. );
	DisableIndexedColors.name = "GlgDisableIndexedColors";
	((GlgContainer)config_array).Add( DisableIndexedColors, 0, 0, null, null );

	ConvertViewports = new GlgDDataValue( 0. );
	ConvertViewports.name = "GlgConvertViewports";
	((GlgContainer)config_array).Add( ConvertViewports, 0, 0, null, null );

	DisableOldObjectEvents = new GlgDDataValue( 0. );
	// The resource name differs from the field name, so lookups by name must use
	// "GlgDisablePre35ObjectEvents".
	DisableOldObjectEvents.name = "GlgDisablePre35ObjectEvents";
	((GlgContainer)config_array).Add( DisableOldObjectEvents, 0, 0, null, null );

        MaxDBFactor = new GlgDDataValue( 1.25 );
	MaxDBFactor.name = "GlgMaxDBFactor";
	((GlgContainer)config_array).Add( MaxDBFactor, 0, 0, null, null );

	SelectAllOnFocus = new GlgDDataValue( 0. );
	SelectAllOnFocus.name = "GlgSelectAllOnFocus";
	((GlgContainer)config_array).Add( SelectAllOnFocus, 0, 0, null, null );

	TabNavigation = new GlgDDataValue( 1. );
	TabNavigation.name = "GlgTabNavigation";
	((GlgContainer)config_array).Add( TabNavigation, 0, 0, null, null );

	ChangeCursorOnGrab = new GlgDDataValue( 1. );
	ChangeCursorOnGrab.name = "GlgChangeCursorOnGrab";
	((GlgContainer)config_array).Add( ChangeCursorOnGrab, 0, 0, null, null );

	LogLevel = new GlgDDataValue( 5. );
	LogLevel.name = "GlgLogLevel";
	((GlgContainer)config_array).Add( LogLevel, 0, 0, null, null );

	OldCoordMapping = new GlgDDataValue( 0. );
	// Registered under the exact string "GlgOldCoodMapping", which any lookup by name must match
	// character for character.
	OldCoordMapping.name = "GlgOldCoodMapping";
	((GlgContainer)config_array).Add( OldCoordMapping, 0, 0, null, null );

	ChartCacheUse = new GlgDDataValue( -1. );
	ChartCacheUse.name = "GlgChartCacheUse";
	((GlgContainer)config_array).Add( ChartCacheUse, 0, 0, null, null );

	ChartCacheExtraSamples = new GlgDDataValue( 10. );
	ChartCacheExtraSamples.name = "GlgChartCacheExtraSamples";
	((GlgContainer)config_array).Add( ChartCacheExtraSamples, 0, 0, null, null );

	InternScripts = new GlgDDataValue( 1. );
	InternScripts.name = "GlgInternScripts";
	((GlgContainer)config_array).Add( InternScripts, 0, 0, null, null );

	JScriptFile = new GlgSDataValue( (String)null );
	JScriptFile.name = "GlgJScriptFile";
	((GlgContainer)config_array).Add( JScriptFile, 0, 0, null, null );

	LimitZoom = new GlgDDataValue( 0. );
	LimitZoom.name = "GlgLimitZoom";
	((GlgContainer)config_array).Add( LimitZoom, 0, 0, null, null );

	NativeScrollbars = new GlgDDataValue( 1. );
	NativeScrollbars.name = "GlgNativeScrollbars";
	((GlgContainer)config_array).Add( NativeScrollbars, 0, 0, null, null );

	NativeScrollbarWidth = new GlgDDataValue( 15. );
	NativeScrollbarWidth.name = "GlgNativeScrollbarWidth";
	((GlgContainer)config_array).Add( NativeScrollbarWidth, 0, 0, null, null );

	ScrollbarWidth = new GlgDDataValue( 15. );
	ScrollbarWidth.name = "GlgScrollbarWidth";
	((GlgContainer)config_array).Add( ScrollbarWidth, 0, 0, null, null );

	// The scrollbar hard links are built the same way as the font table link, and each is kept in
	// its own field as well as in config_array.
	obj1 = GlgResourceReference.obCreateHardLink(null, "GlgVScrollbar",
                                                     "GlgVScrollbarHolder");
	((GlgContainer)config_array).Add( obj1, 0, 0, null, null );
	VScrollbarRef = obj1;

	obj1 = GlgResourceReference.obCreateHardLink(null, "GlgHScrollbar",
                                                     "GlgHScrollbarHolder");
	((GlgContainer)config_array).Add( obj1, 0, 0, null, null );
	HScrollbarRef = obj1;

	DetectLoops = new GlgDDataValue( 0. );
	DetectLoops.name = "GlgDetectConstraintLoop";
	((GlgContainer)config_array).Add( DetectLoops, 0, 0, null, null );

	ProcessInputLast = new GlgDDataValue( 0. );
	ProcessInputLast.name = "GlgProcessInputLast";
	((GlgContainer)config_array).Add( ProcessInputLast, 0, 0, null, null );

	DisableActionsOnZoom = new GlgDDataValue( 0. );
	DisableActionsOnZoom.name = "GlgDisableActionsOnZoom";
	((GlgContainer)config_array).Add( DisableActionsOnZoom, 0, 0, null, null );

	MaxNumPolyPoints = new GlgDDataValue( 2.147483639E09 );
	MaxNumPolyPoints.name = "GlgMaxNumPolyPoints";
	((GlgContainer)config_array).Add( MaxNumPolyPoints, 0, 0, null, null );

	AsyncImageLoading = new GlgDDataValue( 0. );
	AsyncImageLoading.name = "GlgAsyncImageLoading";
	((GlgContainer)config_array).Add( AsyncImageLoading, 0, 0, null, null );

	ImageLoadTimeout = new GlgDDataValue( -1. );
	// Registered as "GlgURLTimeout", not under a name matching the field.
	ImageLoadTimeout.name = "GlgURLTimeout";
	((GlgContainer)config_array).Add( ImageLoadTimeout, 0, 0, null, null );

	ScrollbarGranularity = new GlgDDataValue( 0. );
	ScrollbarGranularity.name = "GlgScrollbarGranularity";
	((GlgContainer)config_array).Add( ScrollbarGranularity, 0, 0, null, null );

	MaxNonGLZSortSize = new GlgDDataValue( 500. );
	MaxNonGLZSortSize.name = "GlgMaxNonGLZSortSize";
	((GlgContainer)config_array).Add( MaxNonGLZSortSize, 0, 0, null, null );

	AGMS = new GlgDDataValue( 0. );
	AGMS.name = "GlgAGMS";
	((GlgContainer)config_array).Add( AGMS, 0, 0, null, null );
	  
	((GlgContainer)config_array).Add( link_table, 0, 0, null, null );

	pan_info = new GlgPanInfo();

	// A transform and the point buffers above are allocated once here for reuse.
	grad_xform = new GlgXform( 1, 17, null, null );
	FillPtArrayX = new int[5];
	FillPtArrayY = new int[5];
	FillPtArray = new GlgPoint[5];
	FillPtArray1 = new GlgPoint[5];
	for( i = 0; i < 5; i++ ) {
	    FillPtArray[i] = new GlgPoint();
	    FillPtArray1[i] = new GlgPoint();
	}

	// xf_value is set to the same value object, so a change made through either one is seen
	// through the other.
	black_color = new GlgGDataValue( 0., 0., 0. );
	((GlgGDataValue)black_color).xf_value = ((GlgGDataValue)black_color).value;
	white_color = new GlgGDataValue( 1., 1., 1. );
	((GlgGDataValue)white_color).xf_value = ((GlgGDataValue)white_color).value;

	MessageObject = EventMessageObject = null;

	DimCoeff = 1.0;
        
        JScriptContext = null;

	// Always returns true; there is no failure path.
	return (true);
    }

    /**
     * Clears the flag first, so a later Init rebuilds everything. Fields not cleared here, such as
     * integer_array or anti_aliasing, are replaced when Init runs again.
     */
    static void Terminate()
    {
	if( !initialized )
	    return;

	initialized = false;

	link_table = null;

	// Resets the default font table before the configuration arrays that hold its link are
	// dropped.
	GlgFontTable.ftResetDefFontTable();

	link_table = null;
	config_array = null;
	font_array = null;
	image_array = null;
	ref_array = null;
	global_reset_array = null;
	ft_array = null;

	ps_level = null;
	ps_layout = null;

	pick_resolution = null;
	gis_pick_resolution = null;
	arrow_shape = null;
	grid_polygon = null;
	highlight_polygon = null;
	button_timeout = null;
	mouse_timeout = null;
	mouse_timeout = null;
        
	tooltip_alignment = null;
	tooltip_bg_color = null;
	tooltip_label_color = null;
        
	double_click_timeout = null;
	double_click_delta = null;

	cube_array = null;
	rect_array = null;
	j_point_array = null;
	point_ref_array = null;
	double_array = null;
	message_array = null;
	segment_array = null;
	object_ref_array = null;
	typed_value_array = null;

	call_event_array = null;

	pan_info = null;

	grad_xform = null;
	FillPtArrayX = null;
	FillPtArrayY = null;
	FillPtArray = null;
	FillPtArray1 = null;

	white_color = null;
	black_color = null;
	 MessageObject = EventMessageObject = null;
        
        // The script context is destroyed before its reference is cleared.
        GlgJScript.jsDestroyContext( JScriptContext );
        JScriptContext = null;

	if( timer_array != null ) {
	    // Type 10 is a list, anything else a dynamic array.
	    if( timer_array.object_kind == 10
                    ? ((GlgList)timer_array).size != 0
                    : ((GlgDynArray)timer_array).size != 0 )
		ErrorHandler( "Not empty timer array.", 1, null );
	    // The timer array is dropped whether or not it was empty; a non-empty one is first
	    // reported as an internal error with code 1.
	    timer_array = null;
	}
	timer_vp_array = null;
	timer_message = null;   
    }

    /**
     * With the default handler the message goes straight to GlgDefaultErrorHandler.ReportError.
     * With a user handler, code 1 marks an internal error: it is also reported by default unless
     * display_setup is set, and then passed on with a prefix. For example, Terminate's code 1 "Not
     * empty timer array." reaches the user handler as "INTERNAL ERROR: Not empty timer array.".
     */
    static void ErrorHandler( String msg, int code, Exception e )
    {
	if( error_handler instanceof GlgDefaultErrorHandler )
	    GlgDefaultErrorHandler.ReportError( msg, code, e );
	else {
	    if( code == 1 && !display_setup )
		GlgDefaultErrorHandler.ReportError( msg, code, e );

	    if( code == 1 )
		msg = "INTERNAL ERROR: " + msg;
	    error_handler.Error( msg, code, e );
	}
    }

    /**
     * Returns the handler that was in place before, which may be a default instance. Passing null
     * installs a new GlgDefaultErrorHandler rather than leaving no handler.
     */
    static GlgErrorHandler SetErrorHandler( GlgErrorHandler handler )
    {
	GlgErrorHandler p_user = error_handler;

	error_handler = handler;

	if( error_handler == null )
	    error_handler = new GlgDefaultErrorHandler();

	return p_user;
    }

    /**
     * Returns the previous alarm handler; unlike SetErrorHandler, it stores null as given.
     */
    static GlgAlarmHandler SetAlarmHandler( GlgAlarmHandler handler )
    {
	GlgAlarmHandler p_user = alarm_handler;
	alarm_handler = handler;
	return p_user;
    }
};
