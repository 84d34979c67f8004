/*
 * Implements a lightweight viewport. It is a rectangle spanned by two corner points that draws a
 * background, a border and a 3D shadow, then draws a child drawing (drawn_obj) clipped to its
 * client area through its own screen transform, with optional scrollbars, zooming and mouse
 * picking of nested viewports. All work arrives through SendMessage, which dispatches on message
 * type to the lv* handlers, and container calls are forwarded to drawn_obj. Hierarchy setup
 * (lvHISetup) wires the transforms and inherited input callbacks. Drawing-info setup (lvDISetup)
 * turns the corner points into the outer, inside and client rectangles that lvDraw then uses, and
 * lvChange sets the flags that decide how much the next lvDISetup recomputes. Nested light
 * viewports register in their parent's lv_array so that obSelectLV can find the one under the
 * cursor.
 */
package com.syrilor;

/**
 * Wherever a parent, an array owner or a nearest viewport may be either kind, the methods below
 * test for object_kind 13 and cast to GlgViewport, and otherwise cast to GlgLightViewport, so both
 * classes must keep matching field names for lv_array, drawn_obj, resetting, input_callback_vl and
 * has_input_cb.
 */
public class GlgLightViewport extends GlgDrawable implements GlgInterface,
		GlgContainer
{
    /**
     * Corner points in any order; lvDISetup takes the smaller coordinates as the top-left and the
     * absolute differences plus one as the size, so swapping the points gives the same rectangle.
     */
    GlgObject point1_obj, point2_obj;
    /**
     * A GlgLineAttr whose fill type bits select fill (bit 2) and outline (bit 1), whose line width
     * gives the border width and whose scale value is used by lvDraw as the background alpha.
     */
    GlgObject background_obj;
    /**
     * Signed shadow thickness, default 1; its sign is passed on to Draw3DRectangle, and its
     * absolute value is the inset between the inside and client rectangles.
     */
    GlgObject shadow_thickness_obj;
    /**
     * Never null after construction: the constructors create an empty GlgDynArray when none is
     * given, and the GlgContainer methods cast it without checks.
     */
    GlgObject drawn_obj;

    /**
     * Optional; lvChange casts it to GlgFunction and calls fnChangeCall, so any handler set here
     * must be a GlgFunction.
     */
    GlgObject handler;
    /**
     * lvDISetup enables the object's sensitivity only when this data point's value is 0.
     */
    GlgObject handler_disabled; // controls sensitivity

    // User data object.
    GlgObject hdata;

    // X/Y ratio.
    // Stored in a DDataPoint object, for traversability.
    GlgObject xy_ratio;

    // Zoom factor.
    // Stored in a DDataPoint object, for traversability.
    GlgObject zoom_factor;

    // Base size attribute, stored in a DDataPoint object for traversability.
    GlgObject base_size;

    // Inner width and inner height attributes.
    GlgObject inner_width_obj;
    GlgObject inner_height_obj;

    // Transformation applied to the contents of the viewport.
    GlgObject screen_xform;

    // Zooming rectangle used for rubber-band area zooming.
    GlgObject zoom_rect;

    // Zoom object.
    GlgObject zoom_obj;

    // Array of child light viewports, used for mouse picking.
    GlgObject lv_array;
    // Pointer to lightviewport parent, whose lv_array list contains the
    // current lightviewport.  Cleared when removed from the viewport list.
    // Used by lvReset to remove this viewport from the list.
    GlgObject lv_array_parent;

    // Pan objects: X Scrollbar, Y Scrollbar, and Patch.
    GlgObject pan_x_obj;
    GlgObject pan_y_obj;
    GlgObject patch;

    // A VL whose input callback handles incoming user interface events.
    GlgObject input_callback_vl;
    GlgInputListener input_callback;

    /**
     * Grid value handed to vlDrawGrid through this object; it is stored only for newer file
     * versions and defaults to 0 for older ones.
     */
    int grid_value;

    /**
     * Coordinate spans, default 1000 each; only stored, cloned and exposed as attributes here.
     */
    int coord_span_x;
    int coord_span_y;

    /**
     * Top-left of the outer rectangle, taken from the smaller corner coordinates.
     */
    int x, y;
    int total_width, total_height;
    /**
     * Border width in pixels, set by lvDISetup: zero unless the outline fill bit is set, and never
     * more than half the size rounded up.
     */
    int border_width;
    int shadow_width;
    /**
     * Client area: inside the border and shadow, minus the scrollbar strips when panning is
     * active; width and height are at least 1.
     */
    int client_x, client_y;
    int client_width, client_height;
    /**
     * Rectangle inside the border, used as the origin of the shadow drawing.
     */
    int inside_x, inside_y; // the areas enclosed by border
    int inside_width, inside_height;

    /**
     * Zoom mode; lvReset returns it to 0.
     */
    byte zoom_mode;
    byte screen_coord;
    byte stretch;
    byte process_mouse;
    /**
     * pan bit 2 takes scrollbar_width from the client width and bit 1 takes it from the client
     * height; pan_hint bits in 0xc request automatic pan updates in lvDISetup.
     */
    byte pan_hint, pan;
    byte scrollbar_type_hint, scrollbar_type;
    /**
     * Width subtracted from the client size for each active scrollbar bit.
     */
    byte scrollbar_width;

    /**
     * When set, the scrollbar strips are not subtracted from the client or shadow sizes, even if
     * pan is non-zero.
     */
    boolean pan_disabled;
    boolean keep_edit_ratio;
    boolean has_input_cb;
    boolean zoom_enabled;
    boolean push_in;
    boolean no_scale_z; // set if scaling in Z should be disabled
    /**
     * Set by lvChange for a handler_disabled change and by lvHISetup; consumed by lvDISetup when
     * it updates sensitivity.
     */
    boolean disabled_change;
    /**
     * Forces the next lvDISetup to set up the upper-set attributes even if the geometry is
     * unchanged.
     */
    boolean attr_change;

    // TRUE if zooming is done with the custom zoom_rect (by
    // rubberbanding)
    boolean custom_zoom;
    /**
     * True during lvReset; lvChange then ignores changes, and children skip removing themselves
     * from this object's lv_array.
     */
    boolean resetting;
    /**
     * Set on the nearest viewport during lvHISetup; lvDISetup then rebuilds the pick array and
     * clears it.
     */
    boolean update_lv_order;
    /**
     * Pan and zoom change flags; lvDISetup uses them to decide whether to rebuild scrollbars and
     * update panners, then clears both.
     */
    boolean pan_change;
    boolean zoom_change;
    boolean excluded_scrollbar;

	/**
	 * Creates a fresh viewport with default attribute objects. A supplied drawn_obj is kept, but
	 * its xform is replaced by a new one.
	 */
	public GlgLightViewport( GlgObject drawn_obj )
    {
	object_kind = 46;
	object_level = 3;

	// Base object creation must happen before any field is filled in here.
	obCreate();

	if( drawn_obj != null )
	    this.drawn_obj = drawn_obj;
	else
	    this.drawn_obj = new GlgDynArray( 1, 0, 0 );

	coord_span_x = 1000;
	coord_span_y = 1000;

	screen_coord = 0;

	stretch = 0;
	push_in = true;

	keep_edit_ratio = true;

	// The background starts as a line attribute with flags 2 and anti-aliasing off; lvInit and
	// lvHISetup set flags to 2 again.
	GlgLineAttr attr = new GlgLineAttr( 1 );
	attr.flags = 2;
	attr.anti_aliasing = 0;
	background_obj = attr;

	this.drawn_obj.xform
	    = new GlgXform( 1, 5, null, null );

	handler_disabled = new GlgDDataPoint( 0, null );

	// Shadow thickness defaults to 1, so a new viewport draws a 1-pixel shadow.
	shadow_thickness_obj = new GlgDDataPoint( 3, null );
	( ( GlgDDataValue ) ( ( GlgDataPoint ) shadow_thickness_obj ).data_obj ).value = 1.;

	point1_obj = new GlgGDataPoint( 1, null );
	point2_obj = new GlgGDataPoint( 1, null );

	// Zoom factor and X/Y ratio start at 1; base size and the inner sizes keep the data points'
	// initial values.
	zoom_factor = new GlgDDataPoint( 0, null );
	( ( GlgDDataValue ) ( ( GlgDataPoint ) zoom_factor ).data_obj ).value = 1.;

	xy_ratio = new GlgDDataPoint( 0, null );
	( ( GlgDDataValue ) ( ( GlgDataPoint ) xy_ratio ).data_obj ).value = 1.;

	base_size = new GlgDDataPoint( 0, null );

	inner_width_obj = new GlgDDataPoint( 0, null );
	inner_height_obj = new GlgDDataPoint( 0, null );

	screen_xform = new GlgXform( 1, 28, null, null );

	// Sets attr_change and zoom_change so the first lvDISetup sets up attributes and panners.
	lvInit();
    }

    /**
     * Shared tail of all three constructors: restores the background flags and marks attributes
     * and zoom as changed, so a new, cloned or loaded viewport is fully set up on its next DI
     * setup.
     */
    void lvInit()
    {
	( ( GlgLineAttr ) background_obj ).flags = 2;

	attr_change = true;
	zoom_change = true;
    }

	/**
	 * Clone constructor: each attribute object of origin is cloned with msg when non-null, and the
	 * scalar settings are copied. Runtime state is not copied and starts at its default: the
	 * geometry, pan, scrollbar_type, lv_array, input callbacks, zoom_rect and the change flags.
	 */
	GlgLightViewport( GlgObject origin, GlgMessage msg )
    {
	object_kind = 46;
	object_level = 3;

	drawn_obj = ( ( GlgLightViewport ) origin ).drawn_obj == null ? null : ( ( GlgLightViewport ) origin ).drawn_obj.obClone( msg );
	background_obj = ( ( GlgLightViewport ) origin ).background_obj == null ? null : ( ( GlgLightViewport ) origin ).background_obj.obClone( msg );
	point1_obj = ( ( GlgLightViewport ) origin ).point1_obj == null ? null : ( ( GlgLightViewport ) origin ).point1_obj.obClone( msg );
	point2_obj = ( ( GlgLightViewport ) origin ).point2_obj == null ? null : ( ( GlgLightViewport ) origin ).point2_obj.obClone( msg );
	shadow_thickness_obj = ( ( GlgLightViewport ) origin ).shadow_thickness_obj == null ? null : ( ( GlgLightViewport ) origin ).shadow_thickness_obj.obClone( msg );
	handler = ( ( GlgLightViewport ) origin ).handler == null ? null : ( ( GlgLightViewport ) origin ).handler.obClone( msg );
	handler_disabled = ( ( GlgLightViewport ) origin ).handler_disabled == null ? null : ( ( GlgLightViewport ) origin ).handler_disabled.obClone( msg );
	zoom_factor = ( ( GlgLightViewport ) origin ).zoom_factor == null ? null : ( ( GlgLightViewport ) origin ).zoom_factor.obClone( msg );
	xy_ratio = ( ( GlgLightViewport ) origin ).xy_ratio == null ? null : ( ( GlgLightViewport ) origin ).xy_ratio.obClone( msg );
	base_size = ( ( GlgLightViewport ) origin ).base_size == null ? null : ( ( GlgLightViewport ) origin ).base_size.obClone( msg );
	inner_width_obj = ( ( GlgLightViewport ) origin ).inner_width_obj == null ? null : ( ( GlgLightViewport ) origin ).inner_width_obj.obClone( msg );
	inner_height_obj = ( ( GlgLightViewport ) origin ).inner_height_obj == null ? null : ( ( GlgLightViewport ) origin ).inner_height_obj.obClone( msg );

	{
	    // screen_xform is always cloned with clone_kind 2, whatever kind the caller asked for; the
	    // caller's kind is saved and put back right after so that the later clones use it.
	    int clone_flags = ((GlgCloneMessage)msg).clone_kind;

	    ((GlgCloneMessage)msg).clone_kind = 2;

	    screen_xform = ( ( GlgLightViewport ) origin ).screen_xform == null ? null : ( ( GlgLightViewport ) origin ).screen_xform.obClone( msg );

	    ((GlgCloneMessage)msg).clone_kind = clone_flags;
	}

	coord_span_x = ( ( GlgLightViewport ) origin ).coord_span_x;
	coord_span_y = ( ( GlgLightViewport ) origin ).coord_span_y;

	screen_coord = ( ( GlgLightViewport ) origin ).screen_coord;
	stretch = ( ( GlgLightViewport ) origin ).stretch;
	push_in = ( ( GlgLightViewport ) origin ).push_in;
	no_scale_z = ( ( GlgLightViewport ) origin ).no_scale_z;
	zoom_enabled = ( ( GlgLightViewport ) origin ).zoom_enabled;
	pan_hint = ( ( GlgLightViewport ) origin ).pan_hint;
	scrollbar_type_hint = ( ( GlgLightViewport ) origin ).scrollbar_type_hint;

	keep_edit_ratio = ( ( GlgLightViewport ) origin ).keep_edit_ratio;
	has_input_cb = ( ( GlgLightViewport ) origin ).has_input_cb;

	process_mouse = ( ( GlgLightViewport ) origin ).process_mouse;
	grid_value = ( ( GlgLightViewport ) origin ).grid_value;

	// For each pan and zoom object, GlgGlobal.EnableSharing is set to the origin's object just
	// before it is cloned, and it is cleared to null after the last one so later clones are not
	// affected.
	GlgGlobal.EnableSharing = ( ( GlgLightViewport ) origin ).pan_x_obj;
	pan_x_obj = ( ( GlgLightViewport ) origin ).pan_x_obj == null ? null : ( ( GlgLightViewport ) origin ).pan_x_obj.obClone( msg );
	GlgGlobal.EnableSharing = ( ( GlgLightViewport ) origin ).pan_y_obj;
	pan_y_obj = ( ( GlgLightViewport ) origin ).pan_y_obj == null ? null : ( ( GlgLightViewport ) origin ).pan_y_obj.obClone( msg );
	GlgGlobal.EnableSharing = ( ( GlgLightViewport ) origin ).patch;
	patch = ( ( GlgLightViewport ) origin ).patch == null ? null : ( ( GlgLightViewport ) origin ).patch.obClone( msg );

	GlgGlobal.EnableSharing = ( ( GlgLightViewport ) origin ).zoom_obj;
	zoom_obj = ( ( GlgLightViewport ) origin ).zoom_obj == null ? null : ( ( GlgLightViewport ) origin ).zoom_obj.obClone( msg );
	GlgGlobal.EnableSharing = null;

	lvInit();
    }

    /**
     * Clone entry point; delegates to the clone constructor.
     */
    public GlgObject Clone( GlgMessage msg )
    {
	return new GlgLightViewport( this, msg );
    }

    // GlgContainer interface, delegated to drawn_obj.

    public boolean Add( Object obj, int reserved1, int reserved2, Object reserved3, Object reserved4 )
    {
	return ( ( GlgContainer ) drawn_obj ).Add( obj, reserved1, reserved2, reserved3, reserved4 );
    }

    public boolean Delete( int reserved1, int reserved2, Object obj, boolean reserved3, Object reserved4, Object reserved5 )
    {
	return ( ( GlgContainer ) drawn_obj ).Delete( reserved1, reserved2, obj, reserved3, reserved4, reserved5 );
    }

    public Object Find( Object reserved1, int reserved2, int reserved3, Object name_obj, int reserved4, int reserved5, boolean reserved6 )
    {
	return ( ( GlgContainer ) drawn_obj ).Find( reserved1, reserved2, reserved3, name_obj, reserved4, reserved5, reserved6 );
    }

    public Object FindBy( int reserved1, int reserved2, Object name_obj )
    {
	return ( ( GlgContainer ) drawn_obj ).FindBy( reserved1, reserved2, name_obj );
    }

    public int GetSizeI()
    {
	return ( ( GlgContainer ) drawn_obj ).GetSizeI();
    }

    /**
     * Load constructor: every field is read from the stream, then lvInit marks the new viewport
     * for full setup.
     */
    GlgLightViewport( GlgMessage msg )
    {
	object_kind = 46;
	object_level = 3;

	lvReadWrite( msg );
	lvInit();
    }

    /**
     * Serializes or deserializes the viewport in one pass: stream mode 36 writes each field, and
     * any other mode reads it into the same field. Reads and writes must therefore stay in this
     * exact order. Fields added in later file versions are skipped and given defaults when the
     * message type is 37 and the file version is older than the gate.
     */
    int lvReadWrite( GlgMessage msg )
    {
	GlgStream stream = ( ( GlgSLMessage ) msg ).stream;

	if( stream.mode == 36 )
	    stream.WriteObject( point1_obj );
	else point1_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( point2_obj );
	else point2_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( drawn_obj );
	else drawn_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( background_obj );
	else background_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( shadow_thickness_obj );
	else shadow_thickness_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( handler );
	else handler = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( handler_disabled );
	else handler_disabled = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( zoom_factor );
	else zoom_factor = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( xy_ratio );
	else xy_ratio = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( base_size );
	else base_size = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( inner_width_obj );
	else inner_width_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( inner_height_obj );
	else inner_height_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( screen_xform );
	else screen_xform = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteByte( keep_edit_ratio ? ( byte ) 1 : ( byte ) 0 );
	else keep_edit_ratio = stream.ReadByte() != 0;

	// Before file version 125, neither process_mouse nor grid_value was stored; both are set to 0
	// and nothing is read.
	if( msg.type == 37 && ( ( GlgSLMessage ) msg ).file_version < 125 )
	{
	    process_mouse = 0;
	    grid_value = 0;
	}
	else
	{
	    if( stream.mode == 36 )
		stream.WriteByte( process_mouse );
	    else process_mouse = stream.ReadByte();

	    if( stream.mode == 36 )
		stream.WriteInt( grid_value );
	    else grid_value = stream.ReadInt();
	}

	// has_input_cb is stored from version 124, zoom_enabled from 123, the pan objects from 135 and
	// scrollbar_type_hint from 136. Each gate is checked where its field sits in the order.
	if( msg.type == 37 && ( ( GlgSLMessage ) msg ).file_version < 124 )
	    has_input_cb = false;
	else
	{
	    if( stream.mode == 36 )
		stream.WriteByte( has_input_cb ? ( byte ) 1 : ( byte ) 0 );
	    else has_input_cb = stream.ReadByte() != 0;
	}

	if( stream.mode == 36 )
	    stream.WriteInt( coord_span_x );
	else coord_span_x = stream.ReadInt();

	if( stream.mode == 36 )
	    stream.WriteInt( coord_span_y );
	else coord_span_y = stream.ReadInt();

	if( stream.mode == 36 )
	    stream.WriteByte( screen_coord );
	else
	    screen_coord = stream.ReadByte();

	if( stream.mode == 36 )
	    stream.WriteByte( stretch );
	else
	    stretch = stream.ReadByte();

	if( stream.mode == 36 )
	    stream.WriteByte( push_in ? ( byte ) 1 : ( byte ) 0 );
	else push_in = stream.ReadByte() != 0;

	if( stream.mode == 36 )
	    stream.WriteByte( no_scale_z ? ( byte ) 1 : ( byte ) 0 );
	else no_scale_z = stream.ReadByte() != 0;

	if( msg.type == 37 && ( ( GlgSLMessage ) msg ).file_version < 123 )
	    zoom_enabled = false;
	else
	{
	    if( stream.mode == 36 )
		stream.WriteByte( zoom_enabled ? ( byte ) 1 : ( byte ) 0 );
	    else zoom_enabled = stream.ReadByte() != 0;
	}

	// Older files have no pan hint, scrollbars, patch or zoom object; these are set to 0 and null.
	if( msg.type == 37 && ( ( GlgSLMessage ) msg ).file_version < 135 )
	{
	    pan_hint = 0;
	    pan_x_obj = pan_y_obj = patch = zoom_obj = null;
	}
	else
	{
	    if( stream.mode == 36 )
		stream.WriteByte( pan_hint );
	    else pan_hint = stream.ReadByte();

	    if( stream.mode == 36 )
		stream.WriteObject( pan_x_obj );
	    else pan_x_obj = stream.ReadObject();

	    if( stream.mode == 36 )
		stream.WriteObject( pan_y_obj );
	    else pan_y_obj = stream.ReadObject();

	    if( stream.mode == 36 )
		stream.WriteObject( patch );
	    else patch = stream.ReadObject();

	    if( stream.mode == 36 )
		stream.WriteObject( zoom_obj );
	    else zoom_obj = stream.ReadObject();
	}

	if( msg.type == 37 && ( ( GlgSLMessage ) msg ).file_version < 136 )
	    scrollbar_type_hint = 0;
	else
	{
	    if( stream.mode == 36 )
		stream.WriteByte( scrollbar_type_hint );
	    else scrollbar_type_hint = stream.ReadByte();
	}

	// Always returns 0; stream errors are not reported through this value.
	return 0;
    }

    /**
     * Sends msg to the attribute objects of the viewport itself (corner points, shadow,
     * background, disabled flag, base size). None is checked for null, so all of them must be set
     * before any traversal, setup or reset.
     */
    int lvTraverseUpperSet( GlgMessage msg )
    {
	point1_obj.obSendMessage( msg );
	point2_obj.obSendMessage( msg );
	shadow_thickness_obj.obSendMessage( msg );

	background_obj.obSendMessage( msg );

	handler_disabled.obSendMessage( msg );

	base_size.obSendMessage( msg );

	return 0;
    }

    /**
     * Generic traversal of every owned object. The optional ones (handler, pan objects, patch,
     * zoom_obj) are null-checked, and the rest must be non-null. The upper set goes last.
     */
    int lvTraverseAll( GlgMessage msg )
    {
	drawn_obj.obSendMessage( msg );

	if( handler != null )
	    handler.obSendMessage( msg );

	// Pan objects may be null.
	if( pan_x_obj != null )
	    pan_x_obj.obSendMessage( msg );
	if( pan_y_obj != null )
	    pan_y_obj.obSendMessage( msg );
	if( patch != null )
	    patch.obSendMessage( msg );

	screen_xform.obSendMessage( msg );

	zoom_factor.obSendMessage( msg );
	xy_ratio.obSendMessage( msg );

	inner_width_obj.obSendMessage( msg );
	inner_height_obj.obSendMessage( msg );

	if( zoom_obj != null )
	    zoom_obj.obSendMessage( msg );

	lvTraverseUpperSet( msg );
	return 0;
    }

    /**
     * Hierarchy setup. It resets the per-setup flags, sets up the upper set outside any inherited
     * transform, and makes this viewport the parent_lv seen by its children. It builds concat_xf0
     * from xform_obj and screen_xform and passes it down as the only inherited transform for
     * drawn_obj, front objects, child viewports and the handler. The caller's transform list and
     * parent are restored before returning.
     */
    int lvHISetup( GlgMessage msg0 )
    {
	GlgHISetupMessage msg = ( GlgHISetupMessage ) msg0;

	attr_change = true;
	resetting = false;
	update_lv_order = false;
	disabled_change = true;

	( ( GlgLineAttr ) background_obj ).flags = 2;

	lvTraverseUpperSet( msg );

	// The upper set is positioned in the parent's coordinates, so its setup above runs before the
	// inherited list is cleared. The contents below must not inherit the parent's transforms, only
	// concat_xf0.
	GlgObject saved_xf0 = msg.inherited_xf_list;
	msg.inherited_xf_list = null;

	GlgObject saved_lv = msg.parent_lv;

	msg.parent_lv = this;

	// Inherit the input callback from the parent viewport.
	if( saved_lv != null && input_callback_vl != this )
	{
	    GlgObject parent_callback_vl = saved_lv.object_kind == 13
		    ? ( ( GlgViewport ) saved_lv ).input_callback_vl
		    : ( ( GlgLightViewport ) saved_lv ).input_callback_vl;
	    boolean parent_has_input_cb = saved_lv.object_kind == 13
		    ? ( ( GlgViewport ) saved_lv ).has_input_cb
		    : ( ( GlgLightViewport ) saved_lv ).has_input_cb;

	    input_callback_vl = parent_callback_vl != null && parent_has_input_cb ? saved_lv : parent_callback_vl;
	    input_callback
		= saved_lv.object_kind == 13 ? ( ( GlgViewport ) saved_lv ).input_callback : ( ( GlgLightViewport ) saved_lv ).input_callback;
	}

	// Slot 1 of the concatenation is filled with screen_xform, so drawn_obj is set up through both
	// this viewport's xform_obj and its screen transform.
	concat_xf0 = GlgVector.vcCreateConcat( null, this.xform_obj, ( byte ) 0, null );
	( ( GlgVector ) concat_xf0 ).array[1] = screen_xform;

	screen_xform.obSendMessage( msg );

	// The scrollbar type and width are set before the scrollbars are created, since creation
	// depends on them.
	GlgViewport.vlSetScrollbarTypeWidth( this );
	GlgViewport.vlCreateScrollbars( this, true );

	msg.inherited_xf_list = concat_xf0;
	drawn_obj.obSendMessage( msg );

	if( front_objects != null )
	    obTraverseArray( msg, front_objects );
	if( child_viewports != null && child_viewports_hidden == false )
	    obTraverseArray( msg, child_viewports );
	if( handler != null )
	    handler.obSendMessage( msg );

	// Flags the nearest viewport so its next DI setup rebuilds its pick array, which picks up this
	// viewport's new place in the hierarchy.
	if( nearest_viewport.object_kind == 13 )
	    ( ( GlgViewport ) nearest_viewport ).update_lv_order = true;
	else ( ( GlgLightViewport ) nearest_viewport ).update_lv_order = true;

	msg.inherited_xf_list = saved_xf0;
	msg.parent_lv = saved_lv;

	return 0;
    }

    /**
     * Drawing-info setup. It recomputes geometry only when force_setup, needs_update or the resize
     * mark needs_resize is set, then sets up the contents, rebuilds the pick array if flagged and updates
     * the panners.
     */
    int lvDISetup( GlgMessage msg0 )
    {
	// object_changed decides whether geometry is recomputed; resize keeps needs_resize for later
	// use, because the field itself is cleared at once.
	GlgDISetupMessage msg = ( GlgDISetupMessage ) msg0;

	// needs_resize (lvResize) asks for the geometry and screen xform to be set up again.
	boolean object_changed = msg.force_setup || needs_update || needs_resize, resize = needs_resize;
	needs_resize = false;

	// Set up attributes of the upper set if anything has changed.
	if( object_changed || attr_change || msg.force_attr_setup )
	{
	    // The draw mode field a043 is forced to 1 only for the upper-set traversal and restored,
	    // so the contents see the caller's value.
	    int saved_draw_mode = msg.a043;
	    msg.a043 = 1;
	    lvTraverseUpperSet( msg );
	    msg.a043 = saved_draw_mode;

	    if( disabled_change == true )
	    {
		// Sensitivity is applied only when disabled_change is set, and only inside this branch, so
		// it waits for the next attribute setup.
		GlgAWT.SetObjectSensitivity( this, ( int ) ( ( GlgDDataPoint ) handler_disabled ).xf_value == 0 );
		disabled_change = false;
	    }
	    attr_change = false;
	}

	if( pan_change )
	    GlgViewport.vlSetScrollbarTypeWidth( this );

	if( object_changed )
	{
	    int new_width, new_height, border_width, shadow_width;
	    int new_x, new_y;

	    // Geometry trace: with corners (10,20) and (109,69), width is 109-10+1=100, height is
	    // 69-20+1=50, and x,y is (10,20).
	    int x1 = ( int ) ( ( GlgGDataPoint ) point1_obj ).xf_value.x;
	    int y1 = ( int ) ( ( GlgGDataPoint ) point1_obj ).xf_value.y;
	    int x2 = ( int ) ( ( GlgGDataPoint ) point2_obj ).xf_value.x;
	    int y2 = ( int ) ( ( GlgGDataPoint ) point2_obj ).xf_value.y;

	    new_width = x1 - x2 >= 0 ? x1 - x2 + 1 : -( x1 - x2 ) + 1;
	    new_height = y1 - y2 >= 0 ? y1 - y2 + 1 : -( y1 - y2 ) + 1;

	    new_x = ( x1 < x2 ? x1 : x2 );
	    new_y = ( y1 < y2 ? y1 : y2 );

	    x = new_x;
	    y = new_y;

	    total_width = new_width;
	    total_height = new_height;

	    GlgLineAttr attr = ( GlgLineAttr ) background_obj;
	    // With the outline bit set and line width 3, border_width is 3, well under the caps
	    // (100+1)/2=50 and (50+1)/2=25. A negative line width gives 0.
	    if( ( ( int ) ( ( GlgDDataPoint ) attr.fill_type_obj ).xf_value & 1 ) != 0 )
	    {
		border_width = ( int ) ( ( GlgDDataPoint ) attr.line_width_obj ).xf_value > 0 ? ( int ) ( ( GlgDDataPoint ) attr.line_width_obj ).xf_value : 0;
		// Border width should not be more than half the size of the
		// viewport.
		if( border_width > ( new_width + 1 ) / 2 )
		    border_width = ( new_width + 1 ) / 2;
		if( border_width > ( new_height + 1 ) / 2 )
		    border_width = ( new_height + 1 ) / 2;
	    }
	    else border_width = 0;

	    shadow_width = ( int ) ( ( GlgDDataPoint ) shadow_thickness_obj ).xf_value;
	    int shadow_abs = 0;
	    // A shadow of 2 with border 3 passes both clamps (100/2-3=47, 50/2-3=22). A shadow of -30
	    // is cut to -22 by the height clamp, keeping its sign.
	    if( shadow_width != 0 )
	    {
		shadow_abs = Math.abs( shadow_width );

		// Clamp the shadow to fit inside the border.
		if( shadow_abs > ( new_width / 2 ) - border_width )
		{
		    shadow_abs = ( new_width / 2 ) - border_width;
		    shadow_width = shadow_abs * (shadow_width < 0 ? -1 : (shadow_width > 0 ? 1 : 0));
		}
		if( shadow_abs > ( new_height / 2 ) - border_width )
		{
		    shadow_abs = ( new_height / 2 ) - border_width;
		    shadow_width = shadow_abs * (shadow_width < 0 ? -1 : (shadow_width > 0 ? 1 : 0));
		}
	    }

	    this.border_width = border_width;
	    this.shadow_width = shadow_width;

	    // Continuing the example: inside is (13,23) with size 94x44, and client is (15,25) with
	    // size 90x40, before any scrollbar strips are subtracted.
	    inside_x = new_x + border_width;
	    inside_y = new_y + border_width;

	    inside_width = new_width - border_width * 2;
	    inside_height = new_height - border_width * 2;

	    // Client area excludes the shadow.
	    client_x = inside_x + shadow_abs;
	    client_y = inside_y + shadow_abs;

	    client_width = inside_width - 2 * shadow_abs;
	    client_height = inside_height - 2 * shadow_abs;

	    if( pan != 0 && pan_disabled == false )
	    {
		if( ( pan & 2 ) != 0 )
		    client_width -= scrollbar_width;
		if( ( pan & 1 ) != 0 )
		    client_height -= scrollbar_width;
	    }

	    /* This check is needed in case the border is huge, leading to a
	     * non-positive width. */
	    client_width = client_width > 1 ? client_width : 1;
	    client_height = client_height > 1 ? client_height : 1;

	    // The screen transform is rebuilt only on a forced setup, a pending xform setup or a
	    // resize, so plain moves of attributes keep the existing transform.
	    if( msg.force_setup || needs_xf_setup || resize )
		lvXfSetup();

	    // Event 4002 is sent to the parent with argument 1 after the geometry is set, and with
	    // argument 4 at the end of setup when the geometry changed.
	    GlgXScreen.SendGLGEvent( parent_viewport, this, 4002, 1 );
	}

	// Scrollbars are recreated after the geometry is known, so they are laid out against the new
	// client rectangle.
	if( pan_change )
	    GlgViewport.vlCreateScrollbars( this, false );

	// drawn_obj is set up with draw_this cleared, and in full after a resize; the caller's values
	// are restored afterwards for the children and the handler.
	boolean saved_draw_this = msg.partial_setup, saved_force = msg.force_setup;
	// For drawn_obj, partial_setup is cleared and force_setup is turned on after a resize, so the
	// contents are fully set up for the new size.
	msg.partial_setup = false;
	msg.force_setup |= resize;
	drawn_obj.obSendMessage( msg );
	msg.partial_setup = saved_draw_this;
	msg.force_setup = saved_force;

	// Child viewports and the handler are set up with the caller's original partial_setup and
	// force_setup.
	if( child_viewports != null && child_viewports_hidden == false )
	    obTraverseArray( msg, child_viewports );
	if( handler != null )
	    handler.obSendMessage( msg );

	// The pick array is rebuilt only after the contents are set up, so each child's screen_bbox
	// used by obSelectLV is current.
	if( update_lv_order )
	{
	    vlCreateLVArray( this );
	    update_lv_order = false;
	}

	// Update panners.

	if( ( ( pan_hint & 0xc ) != 0 ||
		pan != 0 ) && ( ( ( pan_hint & 0xc ) != 0 && pan_change ) ||
			( zoom_obj == null && drawn_obj.needs_update ) || ( zoom_obj != null && zoom_change ) ) )
	{
	    if( ( pan_hint & 0xc ) != 0 )
		GlgViewport.vlUpdateAutoPan( this );

	    if( ( pan & 1 ) != 0 )
		GlgXScreen.vlUpdatePan( this, true );
	    if( ( pan & 2 ) != 0 )
		GlgXScreen.vlUpdatePan( this, false );
	}

	// Both flags are cleared even if the panner branch did not run, so one change triggers at most
	// one update.
	pan_change = false;
	zoom_change = false;

	if( object_changed )
	    GlgXScreen.SendGLGEvent( parent_viewport, this, 4002, 4 );

	return 0;
    }

    /**
     * Scrollbars are set up before the screen transform, since the transform is computed from the
     * client area they leave.
     */
    void lvXfSetup()
    {
	if( pan != 0 )
	    GlgScreen.vlSetupScrollbars( this );

	GlgScreen.obSetupScreenXform( this );
    }

    // Mark the VL for resize in next DI setup.
    void lvResize()
    {
	needs_resize = true;
    }

    /**
     * Draws the frame, then the contents clipped to the client rectangle, then the excluded
     * scrollbars. The frame (background, border and shadow) is skipped for a static draw with
     * static_draw set, and also when the background alpha is 0 or less. An alpha other than 1
     * borrows a cached GlgDouble that is returned to the cache at the end of the frame.
     */
    int lvDraw( GlgMessage msg )
    {
	Object alpha_info = null;
	double saved_alpha = 0.;

	// The screen comes from this object if its kind is 13, and otherwise from parent_viewport,
	// which must then be a GlgViewport.
	GlgObject draw_obj = object_kind == 13 ? this : parent_viewport;

	GlgObject screen = ( ( GlgViewport ) draw_obj ).screen;

	if( msg.type != 39 || !( ( GlgStaticDrawMessage ) msg ).static_draw )
	{
	    double alpha;
	    GlgObject line_attrs = background_obj;

	    alpha = ( ( GlgDDataPoint ) ( ( GlgLineAttr ) line_attrs ).scale_obj ).xf_value;
	    if( !( alpha <= 0. ) )
	    {
		int tmp_border_width = border_width;
		int vl_fill_type = ( int ) ( ( GlgDDataPoint ) ( ( GlgLineAttr ) line_attrs ).fill_type_obj ).xf_value;

		GlgDouble alpha_obj = null;
		if( alpha != 1. )
		    alpha_obj = ( GlgDouble ) GlgUtil.GetCacheObject( 4 );

		// Fill bit 2 paints the whole outer rectangle, with a gradient only when the rendering
		// attributes give a non-zero gradient type and the screen supports Graphics2D.
		if( ( vl_fill_type & 2 ) != 0 )
		{
		    int gradient = 0;
		    if( renderingAttr != null )
			gradient = ( int ) ( ( GlgDDataPoint ) ( ( GlgRenderingAttr ) renderingAttr ).grad_type_obj ).xf_value;

		    boolean use_gradient = ( ( ( gradient & 0xFF ) != 0 ) && GlgJava2D.IsGraphics2D( screen ) );

		    if( !use_gradient )
		    {
			GlgXDraw.DrawRectWithAttrs( screen, msg, x, y, total_width, total_height, background_obj, 1, this, false, 0 );
		    }
		    else
		    {
			GlgClipInfo clip_info;
			clip_info = GlgXDraw.scSetClipToRect( screen, msg, x, y, total_width, total_height );
			if( clip_info != null )
			{
			    if( alpha != 1. )
			    {
				alpha_info = GlgObject.PushAlpha( screen, msg, alpha, alpha_obj );
				saved_alpha = alpha_obj.dvalue;
			    }

			    boolean base_clip = msg.type == 38 && ( ( GlgDrawMessage ) msg ).gradient_clip;

			    // Gradient types 4 and 5 need a gradient clip set up around the fill and reset
			    // afterwards.
			    boolean vl_clip = gradient == 4 || gradient == 5;

			    if( vl_clip )
				GlgXGradient.InitClip( screen, this, base_clip );

			    GlgXGradient.GradientFill( screen, this, null, true, 0, 0, 0, 0, 0 );

			    if( vl_clip )
				GlgXGradient.ResetClip( screen, base_clip, true );

			    GlgXDraw.scResetClipToRect( screen, msg, clip_info );

			    if( alpha != 1. )
				GlgObject.PopAlpha( screen, msg, saved_alpha, alpha_info );
			}
		    }
		}
		// The outline is drawn centred on the border strip. With a border of 4, x=10 and a total
		// width of 100, it starts at 12 with width 97. The line width is set to the clamped border
		// width for this call and then restored, so the stored attribute is not changed.
		if( tmp_border_width != 0 && ( vl_fill_type & 1 ) != 0 ) // outline
		{
		    int ox = x + tmp_border_width / 2;
		    int oy = y + tmp_border_width / 2;
		    int ow = total_width - tmp_border_width + 1;
		    int oh = total_height - tmp_border_width + 1;

		    double saved_line_width = ( ( GlgDDataPoint ) ( ( GlgLineAttr ) line_attrs ).line_width_obj ).xf_value;
		    ( ( GlgDDataPoint ) ( ( GlgLineAttr ) line_attrs ).line_width_obj ).xf_value = tmp_border_width;

		    GlgXDraw.DrawRectWithAttrs( screen, msg, ox, oy, ow, oh, line_attrs, 0, this, true, 0 );
		    ( ( GlgDDataPoint ) ( ( GlgLineAttr ) line_attrs ).line_width_obj ).xf_value = saved_line_width;
		}

		// Draw the shadow.
		if( shadow_width != 0 )
		{
		    if( alpha != 1. )
		    {
			alpha_info = GlgObject.PushAlpha( screen, msg, alpha, alpha_obj );
			saved_alpha = alpha_obj.dvalue;
		    }

		    // The shadow frames the inside rectangle less any active scrollbar strips, matching
		    // the client area computed in lvDISetup.
		    int xshadow_width = inside_width;
		    int yshadow_height = inside_height;

		    if( ( pan & 3 ) != 0 && pan_disabled == false )
		    {
			if( ( pan & 2 ) != 0 )
			    xshadow_width -= scrollbar_width;
			if( ( pan & 1 ) != 0 )
			    yshadow_height -= scrollbar_width;
		    }

		    GlgXDraw.Draw3DRectangle( screen, inside_x, inside_y, xshadow_width, yshadow_height, ( ( GlgGDataPoint ) ( ( GlgLineAttr ) line_attrs ).fill_color_obj ).xf_value, shadow_width, false,
			    false,
			    true );

		    if( alpha != 1. )
			GlgObject.PopAlpha( screen, msg, saved_alpha, alpha_info );
		}

		if( alpha_obj != null )
		{
		    GlgUtil.FreeCacheObject( alpha_obj, 4 );
		    alpha_obj = null;
		}
	    }
	}

	// Draw the contents clipped to the client area.
	GlgClipInfo clip_info;
	clip_info = GlgXDraw.scSetClipToRect( screen, msg, client_x, client_y, client_width, client_height );
	if( clip_info != null )
	{
	    boolean blend_flag = false;
	    byte blend_mode = 0;

	    // Reset blend mode while drawing the contents.
	    if( ( ( GlgBaseDrawMessage ) msg ).output_type == 0 )
	    {
		blend_flag = ( ( GlgDrawMessage ) msg ).a054a;
		blend_mode = ( ( GlgDrawMessage ) msg ).a054;

		( ( GlgDrawMessage ) msg ).a054a = false;
		( ( GlgDrawMessage ) msg ).a054 = 0;
	    }

	    // The grid is drawn first, inside the same clip, so the contents paint over it.
	    GlgXDraw.vlDrawGrid( this, msg );

	    drawn_obj.obSendMessage( msg );

	    GlgXDraw.scResetClipToRect( screen, msg, clip_info );

	    if( ( ( GlgBaseDrawMessage ) msg ).output_type == 0 )
	    {
		( ( GlgDrawMessage ) msg ).a054a = blend_flag;
		( ( GlgDrawMessage ) msg ).a054 = blend_mode;
	    }
	}

	// Draw excluded scrollbars.
	if( pan != 0 && scrollbar_type == 3 )
	{
	    GlgObject pan_obj = null;
	    boolean saved_draw_excluded_scrollbars = ( ( GlgDrawMessage ) msg ).draw_excluded_scrollbars;

	    ( ( GlgDrawMessage ) msg ).draw_excluded_scrollbars = true;

	    // Visits the X scrollbar, the Y scrollbar and the patch in turn; any of them may be null.
	    for( int i = 0; i < 3; i++ )
	    {
		switch( i )
		{
		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    
		    break;

		case 0:
		    pan_obj = pan_x_obj;
		    break;

		case 1:
		    pan_obj = pan_y_obj;
		    break;

		case 2:
		    pan_obj = patch;
		    break;
		}

		if( pan_obj != null )
		    pan_obj.obSendMessage( msg );
	    }

	    ( ( GlgDrawMessage ) msg ).draw_excluded_scrollbars = saved_draw_excluded_scrollbars;
	}

	return 0;
    }

    /**
     * Reset: resetting is set first so that lvChange calls and children's resets during this pass
     * see it. The method resets the handler, contents, screen transform and upper set, drops
     * inherited callbacks, the zoom rectangle, panning and the pick array, and takes this viewport
     * out of its parent's pick array. It clears the screen's mouse-grab and last-viewport
     * references when they point here.
     */
    int lvReset( GlgMessage msg )
    {
	resetting = true;
	GlgXTooltip.AbortTooltipGen( this, null, true, true, true, null );

	if( handler != null )
	    handler.obSendMessage( msg );

	drawn_obj.obSendMessage( msg );
	screen_xform.obSendMessage( msg );
	lvTraverseUpperSet( msg );

	// An inherited callback is cleared, but one owned by this viewport is kept.
	if( input_callback_vl != this )
	{
	    input_callback = null;
	    input_callback_vl = null;
	}

	zoom_mode = 0;
	custom_zoom = false;
	// The rubber-band rectangle lives inside drawn_obj and is deleted from it.
	if( zoom_rect != null )
	{
	    GlgUtil.cpDeleteObject( drawn_obj, zoom_rect );
	    zoom_rect = null;
	}

	pan = 0; // turn off scrolling

	if( lv_array_parent != null )
	{
	    // If the parent is itself resetting, this viewport is not removed from the parent's array.
	    // When the last entry would be removed, the array is set to null instead, so an empty
	    // array is never left behind.
	    if( !( lv_array_parent.object_kind == 13
		    ? ( ( GlgViewport ) lv_array_parent ).resetting
		    : ( ( GlgLightViewport ) lv_array_parent ).resetting ) )
	    {
		GlgObject lv_array = lv_array_parent.object_kind == 13 ? ( ( GlgViewport ) lv_array_parent ).lv_array : ( ( GlgLightViewport ) lv_array_parent ).lv_array;

		// If it's the last one, quicker to just set to null.
		int size = lv_array == null ? 0
			: lv_array.object_kind == 10
			? ( ( GlgList ) lv_array ).size
			: ( ( GlgDynArray ) lv_array ).size;

		if( size == 1 )
		{
		    if( lv_array_parent.object_kind == 13 )
			( ( GlgViewport ) lv_array_parent ).lv_array = null;
		    else ( ( GlgLightViewport ) lv_array_parent ).lv_array = null;
		}
		else
		    if( lv_array != null )
			GlgUtil.cpDeleteObject( lv_array, this );
	    }
	    lv_array_parent = null;
	}

	// lv_array is cleared after leaving the parent's array; children reset during the contents
	// traversal above saw resetting set and skipped removing themselves from it.
	lv_array = null;

	concat_xf0 = null;

	if( this == GlgXScreen.LastLVMouseGrab )
	{
	    GlgXScreen.StopLVMouseGrab();
	}
	if( this == GlgXScreen.LastLV )
	    GlgXScreen.LastLV = null;

	return 0;
    }

    /**
     * Change handler: it returns 1 without doing anything while resetting. Otherwise it notifies
     * the handler of any non-null change and then marks what the next DI setup must redo.
     */
    int lvChange( GlgMessage msg0 )
    {
	GlgBaseChangeMessage msg = ( GlgBaseChangeMessage ) msg0; 
	GlgObject changed_obj = msg.changed_obj;
	if( resetting )
	    return 1;

	// Notify the handler about the change.
	if( changed_obj != null )
	    if( handler != null )
		( ( GlgFunction ) handler ).fnChangeCall( msg0 );
	// Changes coming from drawn_obj stop here with propagate cleared and do not set attr_change;
	// the contents handle their own updates.
	if( changed_obj == drawn_obj )
	{
	    ( ( GlgChangeMessage ) msg0 ).propagate = false;
	    return 0; // no need to do anything
	}
	attr_change = true;

	if( changed_obj == null )
	    return 0;

	// Moving a corner point requires new geometry and a new screen transform.
	if( changed_obj == point1_obj || changed_obj == point2_obj )
	{
	    needs_update = true;
	    needs_resize = true;
	}
	else if( changed_obj == background_obj )
	{
	    // Only line width or fill type data of the background alter the border, so only those
	    // force a resize; other background changes just set attr_change.
	    GlgObject attr = msg.changedData;
	    if( attr != null &&
		    ( attr == ( ( GlgDataPoint ) ( ( GlgLineAttr ) changed_obj ).line_width_obj ).data_obj
			    || attr == ( ( GlgDataPoint ) ( ( GlgLineAttr ) changed_obj ).fill_type_obj ).data_obj ) )
		needs_resize = true;
	}
	else if( changed_obj == shadow_thickness_obj )
	    needs_resize = true;
	else if( changed_obj == base_size )
	    needs_resize = true;
	else if( changed_obj == handler_disabled )
	{
	    // When the disabled flag changes, any button repeat or pressed state owned by this
	    // viewport is ended at once, so it cannot remain active while disabled.
	    disabled_change = true;

	    // If it is now disabled, stop repeating.
	    if( this == GlgXTooltip.ButtonRepeatObject )
		GlgXTooltip.StopButtonRepeatTimer( false );

	    // Release the button if it is currently active.
	    if( this == GlgButtonHandler.ActiveButton )
		GlgButtonHandler.FixStuckButton( null, false, false );
	}

	return 0;
    }

    /**
     * Always reports itself as selectable.
     */
    int lvIsSelected( GlgMessage msg )
    {
	return 1;
    }

    /**
     * While the contents are traversed, this viewport is the selected object, and the caller's
     * value is restored afterwards.
     */
    int lvDrawingIsSelected( GlgMessage msg0 )
    {
	GlgIsSelectedMessage msg = ( GlgIsSelectedMessage ) msg0;

	GlgObject newsel = msg.selected_obj;
	msg.selected_obj = this;
	drawn_obj.obSendMessage( msg );
	msg.selected_obj = newsel;
	return 1;
    }

    /**
     * Only the two corner points are control points.
     */
    int lvTraverseCP( GlgMessage msg )
    {
	point1_obj.obSendMessage( msg );
	point2_obj.obSendMessage( msg );
	return 0;
    }

    /**
     * Op 5 adds this viewport to the requesting parent's pick array, creating the array on first
     * use, and does not go into drawn_obj. Nested viewports are therefore registered by their own
     * viewport's rebuild, not by the outer one. Every other op is forwarded to the contents.
     */
    int lvUpdateViewports( GlgMessage msg0 )
    {
	GlgUpdateViewportsMessage msg = ( GlgUpdateViewportsMessage ) msg0;

	switch( msg.update_op )
	{
	default:
	    drawn_obj.obSendMessage( msg );
	    break;

	case 5:
	    GlgObject lv_array_parent = msg.lv_array_parent;

	    this.lv_array_parent = lv_array_parent;

	    // Add this LV to the parent's LV array for mouse picking.
	    GlgObject lv_list = lv_array_parent.object_kind == 13 ? ( ( GlgViewport ) lv_array_parent ).lv_array : ( ( GlgLightViewport ) lv_array_parent ).lv_array;

	    if( lv_list == null )
	    {
		lv_list = new GlgDynArray( 1, 0, 0 );

		if( lv_array_parent.object_kind == 13 )
		    ( ( GlgViewport ) lv_array_parent ).lv_array = lv_list;
		else ( ( GlgLightViewport ) lv_array_parent ).lv_array = lv_list;
	    }

	    ( ( GlgContainer ) lv_list ).Add( this, 0, 0, null, null );
	    break;
	}

	return 0;
    }

    // Recreate the LV array for mouse picking.
    static void vlCreateLVArray( GlgObject lv_array_parent )
    {
	if( lv_array_parent.object_kind == 13 )
	    ( ( GlgViewport ) lv_array_parent ).lv_array = null;
	else ( ( GlgLightViewport ) lv_array_parent ).lv_array = null;

	GlgMessage msg = GlgUtil.NewMessage( 40 );
	( ( GlgUpdateViewportsMessage ) msg ).update_op = 5;
	( ( GlgUpdateViewportsMessage ) msg ).lv_array_parent = lv_array_parent;

	GlgObject drawn_obj = lv_array_parent.object_kind == 13
		? ( ( GlgViewport ) lv_array_parent ).drawn_obj
		: ( ( GlgLightViewport ) lv_array_parent ).drawn_obj;

	drawn_obj.obSendMessage( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
	msg = null;
    }

    // Select the LV under cursor at the given point, recursing into
    // nested LVs.
    // x, y - coordinates of the mouse cursor.
    static GlgObject obSelectLV( GlgObject object, double x, double y )
    {
	GlgObject lv_array = object.object_kind == 13
		? ( ( GlgViewport ) object ).lv_array
		: ( ( GlgLightViewport ) object ).lv_array;

	if( lv_array == null )
	    return null;

	int size = lv_array.object_kind == 10
		? ( ( GlgList ) lv_array ).size
		: ( ( GlgDynArray ) lv_array ).size;

	if( size == 0 )
	    return null;

	// Start from the last element.
	if( lv_array.object_kind == 10 )
	    ( ( GlgList ) lv_array ).current_index = ( ( GlgList ) lv_array ).end;
	else
	    ( ( GlgDynArray ) lv_array ).current_index = ( ( GlgDynArray ) lv_array ).size;

	for( int i = 0; i < size; i++ )
	{
	    // Traverse from the end to support overlapping LVs based
	    // on their Z order in the scene.
	    GlgObject element = ( GlgObject ) ( lv_array.object_kind == 10
		    ? ( ( GlgList ) lv_array ).lsGetElemSetPrev()
		    : ( ( GlgDynArray ) lv_array ).array[--( ( GlgDynArray ) lv_array ).current_index] );

	    if( element.is_visible == false )
		continue;

	    GlgDrawable drawable = ( GlgDrawable ) element;
	    // The bounds test is inclusive on all four edges, and a NaN coordinate matches nothing.
	    if( !( x >= drawable.screen_bbox.p1.x ) || !( x <= drawable.screen_bbox.p2.x )
		    || !( y >= drawable.screen_bbox.p1.y ) || !( y <= drawable.screen_bbox.p2.y ) )
		continue;
	    if( !GlgXTooltip.obIsVisible( element ) )
		continue;

	    GlgObject object1 = obSelectLV( element, x, y );
	    // If there is a nested VL object under cursor, select it instead
	    // of its parent
	    if( object1 != null )
		return object1;

	    return element;
	}
	return null;
    }

    /**
     * Object-valued attributes return the owned object itself, so changes made through it affect
     * this viewport. Scalar attributes return a new double value. The background and rendering
     * attribute codes are forwarded; without rendering attributes those codes give null. Unknown
     * codes are reported and return null.
     */
    public Object GetSpecAttribute( int attr )
    {
	switch( attr )
	{
	case 40:
	    return point1_obj;
	case 41:
	    return point2_obj;
	case 304:
	    return background_obj;
	case 34:
	    return handler;
	case 126:
	case 407:
	    return handler_disabled;
	case 150:
	    return shadow_thickness_obj;
	case 38:
	    return drawn_obj;
	case 101:
	    return GlgUtil.NewDoubleValue( ( int ) stretch );
	case 102:
	    return GlgUtil.NewDoubleValue( push_in ? 1. : 0. );
	case 127:
	    return GlgUtil.NewDoubleValue( no_scale_z ? 1. : 0. );
	case 128:
	    return GlgUtil.NewDoubleValue( ( int ) screen_coord );
	case 207:
	    return GlgUtil.NewDoubleValue( coord_span_x );
	case 208:
	    return GlgUtil.NewDoubleValue( coord_span_y );
	case 206:
	    return GlgUtil.NewDoubleValue( zoom_enabled ? 1. : 0. );
	case 212:
	    return zoom_factor;
	case 406:
	    return GlgUtil.NewDoubleValue( keep_edit_ratio ? 1. : 0. );
	case 252:
	    return xy_ratio;
	case 439:
	    return base_size;
	case 463:
	    return inner_width_obj;
	case 464:
	    return inner_height_obj;
	case 436:
	    return GlgUtil.NewDoubleValue( has_input_cb ? 1. : 0. );
	case 210:
	    return GlgUtil.NewDoubleValue( ( int ) process_mouse );
	case 152:
	    return GlgUtil.NewDoubleValue( grid_value );
	case 43:
	case 45:
	case 46:
	case 48:
	case 49:
	case 280:
	case 382:
	    return ( ( GlgInterface ) background_obj ).GetSpecAttribute( attr );
	case 77:
	    return ( ( GlgInterface ) drawn_obj ).GetSpecAttribute( attr );
	case 202:
	    return GlgUtil.NewDoubleValue( ( int ) pan_hint );
	case 203:
	    return pan_x_obj;
	case 204:
	    return pan_y_obj;
	case 205:
	    return patch;
	case 398:
	    return zoom_obj;
	case 397:
	    return GlgUtil.NewDoubleValue( ( int ) pan );
	case 276:
	    return GlgUtil.NewDoubleValue( pan_disabled ? 1. : 0. );
	case 491:
	    return GlgUtil.NewDoubleValue( ( int ) scrollbar_type_hint );
	case 492:
	    return GlgUtil.NewDoubleValue( ( int ) scrollbar_type );
	case 195:
	    return renderingAttr;
	case 184:
	case 185:
	case 186:
	case 187:
	case 188:
	case 189:
	    if( renderingAttr == null )
		return null; // no rendering attributes
	    return ( ( GlgInterface ) renderingAttr ).GetSpecAttribute( attr );
	case 211:
	    return GlgUtil.NewDoubleValue( ( int ) zoom_mode );

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return null;
	}
    }

    /**
     * Object-valued attributes replace the owned object outright. Scalar attributes take a
     * GlgDouble and truncate its value to an int (a byte for byte fields, and a test against zero
     * for booleans). None of these setters sets a change flag.
     */
    public boolean SetSpecAttribute( int attr, Object attr_value )
    {
	switch( attr )
	{
	case 40:
	    // An existing corner point of kind 3 takes the new value through SetAttr; otherwise the
	    // point object is replaced. The result is then whether a point is present.
	    if( point1_obj != null && point1_obj.object_kind == 3 )
		return GlgAttribute.SetAttr( point1_obj, attr_value );
	    else
		point1_obj = ( GlgObject ) attr_value;

	    return point1_obj != null;
	case 41:
	    if( point2_obj != null && point2_obj.object_kind == 3 )
		return GlgAttribute.SetAttr( point2_obj, attr_value );
	    else
		point2_obj = ( GlgObject ) attr_value;

	    return point2_obj != null;
	case 304:
	    background_obj = ( GlgObject ) attr_value;
	    return true;
	case 34:
	    handler = ( GlgObject ) attr_value;
	    return true;
	case 126:
	case 407:
	    handler_disabled = ( GlgObject ) attr_value;
	    return true;
	case 150:
	    shadow_thickness_obj = ( GlgObject ) attr_value;
	    return true;
	case 38:
	    drawn_obj = ( GlgObject ) attr_value;
	    return true;
	case 101:
	    stretch = ( byte ) ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 102:
	    push_in = ( ( int ) ( ( GlgDouble ) attr_value ).dvalue != 0 );
	    return true;
	case 127:
	    no_scale_z = ( ( int ) ( ( GlgDouble ) attr_value ).dvalue != 0 );
	    return true;
	case 128:
	    screen_coord = ( byte ) ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 207:
	    coord_span_x = ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 208:
	    coord_span_y = ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 206:
	    zoom_enabled = ( ( int ) ( ( GlgDouble ) attr_value ).dvalue != 0 );
	    return true;
	case 212:
	    zoom_factor = ( GlgObject ) attr_value;
	    return true;
	case 406:
	    keep_edit_ratio = ( ( int ) ( ( GlgDouble ) attr_value ).dvalue != 0 );
	    return true;
	case 252:
	    xy_ratio = ( GlgObject ) attr_value;
	    return true;
	case 439:
	    base_size = ( GlgObject ) attr_value;
	    return true;
	case 463:
	    inner_width_obj = ( GlgObject ) attr_value;
	    return true;
	case 464:
	    inner_height_obj = ( GlgObject ) attr_value;
	    return true;
	case 436:
	    has_input_cb = ( ( int ) ( ( GlgDouble ) attr_value ).dvalue != 0 );
	    return true;
	case 210:
	    process_mouse = ( byte ) ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 152:
	    grid_value = ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 43:
	case 45:
	case 46:
	case 48:
	case 49:
	case 280:
	case 382:
	    return ( ( GlgInterface ) background_obj ).SetSpecAttribute( attr, attr_value );
	case 77:
	    return ( ( GlgInterface ) drawn_obj ).SetSpecAttribute( attr, attr_value );
	case 202:
	    pan_hint = ( byte ) ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 203:
	    pan_x_obj = ( GlgObject ) attr_value;
	    return true;
	case 204:
	    pan_y_obj = ( GlgObject ) attr_value;
	    return true;
	case 205:
	    patch = ( GlgObject ) attr_value;
	    return true;
	case 398:
	    zoom_obj = ( GlgObject ) attr_value;
	    return true;
	// pan and scrollbar_type are derived during setup from pan_hint and scrollbar_type_hint, so
	// only the hints can be set.
	case 397:
	    // Cannot set this.
	    return false;
	case 276:
	    pan_disabled = ( ( int ) ( ( GlgDouble ) attr_value ).dvalue != 0 );
	    return true;
	case 491:
	    scrollbar_type_hint = ( byte ) ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 492:
	    return false; // Cannot set this.
	case 211:
	    zoom_mode = ( byte ) ( int ) ( ( GlgDouble ) attr_value ).dvalue;
	    return true;
	case 195:
	    renderingAttr = ( GlgObject ) attr_value;
	    return true;
	case 184:
	case 185:
	case 186:
	case 187:
	case 188:
	case 189:
	    // Without rendering attributes, setting their sub-attributes succeeds with no effect.
	    if( renderingAttr == null )
		return true; // no rendering attributes
	    return ( ( GlgInterface ) renderingAttr ).SetSpecAttribute( attr, attr_value );

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;
	}
    }

    /**
     * Routes each message type to its handler and returns that handler's status; unlisted types
     * return 0 and do nothing.
     */
    public int SendMessage( GlgMessage msg )
    {
	int status = 0; // default value

	switch( msg.type )
	{
	case 38: // draw
	case 39: // static draw
	    status = lvDraw( msg );
	    break;
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 35:
	case 41:
	    status = lvTraverseAll( msg );
	    break;
	case 24:
	case 25:
	case 26:
	    status = lvTraverseCP( msg );
	    break;
	case 16:
	    status = obAddToDrawList( msg );
	    break;
	case 17:
	    status = obDeleteFromDrawList( msg );
	    break;
	case 19:
	    status = lvChange( msg );
	    break;
	case 5:
	    status = lvHISetup( msg );
	    break;
	case 6:
	    status = lvDISetup( msg );
	    break;
	case 7:
	    status = lvReset( msg );
	    break;
	case 36: // write
	    status = lvReadWrite( msg );
	    break;
	case 22:
	    status = lvIsSelected( msg );
	    break;
	case 23:
	    status = lvDrawingIsSelected( msg );
	    break;
	case 40: // update viewports
	    status = lvUpdateViewports( msg );
	    break;
	}
	return status;
    }

}
