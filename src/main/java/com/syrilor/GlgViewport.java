package com.syrilor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Viewport object. It owns a screen and a drawn_obj container. Add, Delete, Find, FindBy and
 * GetSizeI forward to drawn_obj, so drawn_obj must implement GlgContainer. Static helpers take
 * either a GlgViewport (object_kind 13, set by every constructor) or a GlgLightViewport.
 */
public class GlgViewport extends GlgDrawable implements GlgInterface, GlgContainer {

    /**
     * Corner data points of the viewport; vpDISetup reads their transformed values to derive the
     * screen origin and size hints, and vpChange marks a resize when either changes.
     */
    GlgObject point1_obj;
    GlgObject	point2_obj;
    /**
     * Always cast to GlgScreen by the handlers; it carries the widget, size and origin hints,
     * visibility and the transformation placed in slot 1 of concat_xf0.
     */
    GlgObject	screen;
    GlgObject edge_color_obj;
    GlgObject fill_color_obj;
    GlgObject thick_obj;
    GlgObject light_obj;
    /**
     * Container for the children; every GlgContainer method of this class, the pan scrollbars and
     * zoom_rect all live in it, so it must not be null once a message arrives.
     */
    GlgObject drawn_obj;
    GlgObject zoom_obj;
    /**
     * Disabled flag as a data point; vpDISetup enables the object only when its transformed value
     * truncates to 0, so 0.7 still counts as enabled.
     */
    GlgObject handler_disabled;
    GlgObject base_size;
    GlgObject inner_width_obj;
    GlgObject inner_height_obj;
    /**
     * Transformation list built during hierarchy setup and handed to children as their inherited
     * list; vpReset drops it.
     */
    GlgObject concat_xf0;
    Object Glg_widget;
    GlgObject update_region;
    /**
     * Created fresh by each hierarchy setup and set to null by vpReset.
     */
    GlgCube update_box;
    /**
     * Callback target viewports: a value equal to this means the callback was installed here and
     * survives setup and reset, any other value is copied from the parent during setup and cleared
     * on reset.
     */
    GlgObject select_callback_vp;
    GlgSelectListener select_callback;
    /**
     * Viewport whose input callback applies here; chosen during hierarchy setup from parent_lv as
     * the existing comment there describes.
     */
    GlgObject input_callback_vl;
    GlgInputListener input_callback;
    GlgObject trace_callback_vp;
    GlgObject trace2_callback_vp;
    GlgTraceListener trace_callback;
    GlgTraceListener trace2_callback;
    GlgObject h_callback_vp;
    GlgHierarchyListener h_callback;
    /**
     * List of child viewports waiting for update on this viewport; a child removes every entry of
     * itself from its parent's list when it is reset.
     */
    GlgObject child_update_array;
    /**
     * Rebuilt by GlgLightViewport.vlCreateLVArray during draw setup when update_lv_order is set.
     */
    GlgObject lv_array;
    GlgObject record_array;
    GlgObject active_record;
    /**
     * Rectangle object placed in drawn_obj; vpReset deletes it from drawn_obj before clearing the
     * field.
     */
    GlgObject zoom_rect;
    GlgCube real_box;
    /**
     * Handler function object; vpChange passes each child change to it through fnChangeCall, and
     * fallback scrollbars get a GlgNSlider one.
     */
    GlgObject handler;
    GlgObject hdata;
    GlgObject adata;
    String comm_name;
    String script_file;
    /**
     * Scrollbar objects kept inside drawn_obj; GOvlSetScrollbar creates, replaces or deletes them
     * and writes the new object back here.
     */
    GlgObject pan_x_obj;
    GlgObject pan_y_obj;
    GlgObject patch;
    GlgObject zoom_factor;
    GlgObject xy_ratio;
    byte process_mouse;
    /**
     * Pan request bits: mask 3 forces bars (1 for X, 2 for Y), bit 4 and bit 8 ask vlUpdateAutoPan
     * to add the X or Y bar only when the content does not fit.
     */
    byte pan_hint;
    /**
     * Effective pan bits derived from pan_hint: bit 1 shows pan_x_obj, bit 2 shows pan_y_obj, and
     * both together also show the patch spacer.
     */
    byte pan;
    byte zoom_mode;
    /**
     * Requested scrollbar type; vlSetScrollbarTypeWidth resolves it into scrollbar_type and
     * scrollbar_width, which GetSpecAttribute reports but SetSpecAttribute refuses to set.
     */
    byte scrollbar_type_hint;
    byte scrollbar_type;
    byte scrollbar_width;
    boolean comm_active;
    boolean zoom_enabled;
    boolean keep_edit_ratio;
    boolean has_input_cb;
    boolean region_created;
    boolean update_region_empty;
    boolean is_embedded;
    boolean something_to_update;
    boolean some_child_vp_update;
    boolean bg_change;
    boolean disabled_change;
    boolean attr_change;
    boolean pan_change;
    boolean zoom_change;
    /**
     * Set at the start of vpReset and cleared by hierarchy setup; while set, vpChange returns at
     * once without marking anything.
     */
    boolean resetting;
    boolean update_lv_order;	// used for LightViewports
    /**
     * Cleared whenever draw setup recomputes panning and by vpReset, so the cached real_box has to
     * be recomputed before it is used.
     */
    boolean real_box_valid;
    boolean pan_disabled;
    boolean custom_zoom;
    /**
     * Custom drawing runs only when both this field and the global custom_draw_cb are set; the
     * global callback is the one invoked.
     */
    GlgCustomDrawListener custom_draw_callback;

    /**
     * Builds a viewport around draw_object, or around a new empty GlgDynArray when it is null, and
     * gives every attribute a default data point.
     */
    public GlgViewport( GlgObject draw_object ) {
	object_kind = 13;
	object_level = 3;

	obCreate();
	if ( draw_object != null )
	    drawn_obj = draw_object;
	else
	    drawn_obj = new GlgDynArray( 1, 0, 0 );

	comm_active = false;

	// vpChange and vlGetZoomXform read drawn_obj.xform without a null check, so the drawing gets a
	// transformation here if it has none.
	if ( drawn_obj.xform == null )
	    drawn_obj.xform = new GlgXform( 1, 5, null, null );

	// The screen and the attribute data points are created here; vpTraverseUpperSet and
	// vpTraverseSaved send messages to them without null checks.
	screen = new GlgScreen( null, null, null, null );

	edge_color_obj = new GlgGDataPoint( 2, null );
	fill_color_obj = new GlgGDataPoint( 2, null );
	// Border thickness starts at 1.0; vpDISetup uses it as the screen thickness hint for embedded
	// viewports.
	thick_obj = new GlgDDataPoint( 3, null );
	((GlgDDataValue)((GlgDataPoint)thick_obj).data_obj).value = 1.0;
	point1_obj = new GlgGDataPoint( 1, null );
	point2_obj = new GlgGDataPoint( 1, null );

	// Zoom factor and x/y ratio start at 1.0, the same defaults vpReadWrite gives files too old to
	// store them.
	zoom_factor = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)zoom_factor).data_obj).value = 1.0;

	xy_ratio = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)xy_ratio).data_obj).value = 1.0;

	base_size = new GlgDDataPoint( 0, null );
	inner_width_obj = new GlgDDataPoint( 0, null );
	inner_height_obj = new GlgDDataPoint( 0, null );

	// Created without a value here; vpDISetup reads its transformed value when it applies
	// sensitivity.
	handler_disabled = new GlgDDataPoint( 0, null );

	// Default true for new viewports; files older than version 94 load with false instead.
	keep_edit_ratio = true;

	// Leaves the attribute, zoom and update flags set so the first draw setup runs its full
	// attribute pass.
	vpInit();
    }

    /**
     * Marks the viewport so the next vpDISetup re-evaluates attributes and panning and the next
     * draw refreshes the whole area.
     */
    void vpInit() {
	attr_change = true;
	zoom_change = true;
	something_to_update = true;
    }

    /**
     * Clone constructor: each sub-object is cloned through obClone with the same clone_message,
     * plain flags and hints are copied, and runtime state such as pan, scrollbar_type, callbacks
     * and regions starts at its default.
     */
    GlgViewport( GlgObject source, GlgMessage clone_message ) {
	object_kind = 13;
	object_level = 3;

	// Each reference is cloned only when the source has one; a null in the source stays null here.
	drawn_obj = ( ((GlgViewport)source).drawn_obj == null ? null :
	              ((GlgViewport)source).drawn_obj.obClone( clone_message ) );

 	screen = ( ((GlgViewport)source).screen == null ? null :
	           ((GlgViewport)source).screen.obClone( clone_message ) );

 	edge_color_obj = ( ((GlgViewport)source).edge_color_obj == null ? null :
	                  ((GlgViewport)source).edge_color_obj.obClone( clone_message ) );

 	fill_color_obj = ( ((GlgViewport)source).fill_color_obj == null ? null :
	                  ((GlgViewport)source).fill_color_obj.obClone( clone_message ) );

	thick_obj = ( ((GlgViewport)source).thick_obj == null ? null :
	              ((GlgViewport)source).thick_obj.obClone( clone_message ) );

	light_obj = ( ((GlgViewport)source).light_obj == null ? null :
	              ((GlgViewport)source).light_obj.obClone( clone_message ) );

	point1_obj = ( ((GlgViewport)source).point1_obj == null ? null :
	               ((GlgViewport)source).point1_obj.obClone( clone_message ) );

	point2_obj = ( ((GlgViewport)source).point2_obj == null ? null :
	               ((GlgViewport)source).point2_obj.obClone( clone_message ) );

	handler = ( ((GlgViewport)source).handler == null ? null :
	               ((GlgViewport)source).handler.obClone( clone_message ) );

	// Communication and script settings are copied as values; the two strings are shared with the
	// source.
	comm_active = ((GlgViewport)source).comm_active;
	comm_name = ((GlgViewport)source).comm_name;
	script_file = ((GlgViewport)source).script_file;

	handler_disabled = ( ((GlgViewport)source).handler_disabled == null ? null :
	              ((GlgViewport)source).handler_disabled.obClone( clone_message ) );

	keep_edit_ratio = ((GlgViewport)source).keep_edit_ratio;
	has_input_cb = ((GlgViewport)source).has_input_cb;

	// adata is cloned with obCloneTop rather than obClone, so it does not use clone_message.
	adata = ( ((GlgViewport)source).adata == null ? null :
	          ((GlgViewport)source).adata.obCloneTop( 1, null ) );

	// Only hints are copied; the effective pan bits and scrollbar type are recomputed during
	// setup.
	pan_hint = ((GlgViewport)source).pan_hint;
	scrollbar_type_hint = ((GlgViewport)source).scrollbar_type_hint;
	zoom_enabled = ((GlgViewport)source).zoom_enabled;
	process_mouse = ((GlgViewport)source).process_mouse;

	// GlgGlobal.EnableSharing is set to each source scrollbar or zoom object just before that
	// object is cloned and cleared after the last one, so it applies to these four clones only.
	GlgGlobal.EnableSharing = ((GlgViewport)source).pan_x_obj;
	pan_x_obj = ( ((GlgViewport)source).pan_x_obj == null ? null :
	             ((GlgViewport)source).pan_x_obj.obClone( clone_message ) );

	GlgGlobal.EnableSharing = ((GlgViewport)source).pan_y_obj;
	pan_y_obj = ( ((GlgViewport)source).pan_y_obj == null ? null :
	             ((GlgViewport)source).pan_y_obj.obClone( clone_message ) );

	GlgGlobal.EnableSharing = ((GlgViewport)source).patch;
	patch = ( ((GlgViewport)source).patch == null ? null :
	             ((GlgViewport)source).patch.obClone( clone_message ) );

	GlgGlobal.EnableSharing = ((GlgViewport)source).zoom_obj;

	zoom_obj = ( ((GlgViewport)source).zoom_obj == null ? null :
	             ((GlgViewport)source).zoom_obj.obClone( clone_message ) );

	GlgGlobal.EnableSharing = null;

	zoom_factor = ( ((GlgViewport)source).zoom_factor == null ? null :
	            ((GlgViewport)source).zoom_factor.obClone( clone_message ) );

	xy_ratio = ( ((GlgViewport)source).xy_ratio == null ? null :
	             ((GlgViewport)source).xy_ratio.obClone( clone_message ) );

	base_size = ( ((GlgViewport)source).base_size == null ? null :
	              ((GlgViewport)source).base_size.obClone( clone_message ) );

 	inner_width_obj =
	    ( ((GlgViewport)source).inner_width_obj == null ? null :
	      ((GlgViewport)source).inner_width_obj.obClone( clone_message ) );

 	inner_height_obj =
	    ( ((GlgViewport)source).inner_height_obj == null ? null :
	      ((GlgViewport)source).inner_height_obj.obClone( clone_message ) );

	// A clone starts with the same pending-update flags as a freshly built viewport.
	vpInit();
    }

    public GlgObject Clone( GlgMessage clone_message ) {
	return new GlgViewport( this, clone_message );
    }

    public boolean Add( Object add_obj,
	                int copy_cb, int copy_h_cb, Object add_data, Object ctx ) {
	return ((GlgContainer)drawn_obj).Add
	    ( add_obj, copy_cb, copy_h_cb, add_data, ctx );
    }

    public boolean Delete( int del_cb, int copy_type, Object new_del_list,
		 boolean resort, Object del_data, Object ctx  ) {
	return ((GlgContainer)drawn_obj).Delete
	    ( del_cb, copy_type, new_del_list, resort, del_data, ctx );
    }

    public Object Find( Object find_data, int find_cb, int find_h_cb,
       Object check_data, int copy_type, int reset_find, boolean find_deep ) {
	return ((GlgContainer)drawn_obj).Find
	    ( find_data, find_cb, find_h_cb, check_data, copy_type,
	      reset_find, find_deep );
    }

    public Object FindBy( int find_by, int find_cb, Object ctx ) {
	return ((GlgContainer)drawn_obj).FindBy( find_by, find_cb, ctx );
    }

    /**
     * Counts the children of drawn_obj, which include any pan scrollbars and patch added by
     * GOvlSetScrollbar.
     */
    public int GetSizeI() {
	return ((GlgContainer)drawn_obj).GetSizeI();
    }

    /**
     * Load constructor: it creates no default data points itself, so vpReadWrite must supply each
     * field from the stream or a version default; pan_x_obj, pan_y_obj and patch stay null for
     * files older than version 43.
     */
    GlgViewport( GlgMessage read_write_message ) {
	object_kind = 13;
	object_level = 3;

	vpReadWrite( read_write_message );
	vpInit();
    }

    /**
     * Reads or writes the viewport fields in a fixed order. stream.mode == 36 selects writing, any
     * other value selects reading. With message type 37, streams whose file_version is below a field's
     * threshold do not contain that field, and it gets a default instead. The field order must
     * stay the same in both directions.
     */
    int vpReadWrite( GlgMessage read_write_message ) {
	// Every field below is handled by the same mode test, so writing and reading walk identical
	// steps and stay aligned byte for byte.
	GlgStream stream = ((GlgSLMessage)read_write_message).stream;

	// Handler, drawing, screen, colors, thickness and corner points are stored first in this fixed
	// order.
	if ( stream.mode == 36 ) {
	    stream.WriteObject( handler );
	}
	else {
	    handler = stream.ReadObject();
	}

	if ( stream.mode == 36 ) {
	    stream.WriteObject( drawn_obj );
	}
	else {
	    drawn_obj = stream.ReadObject();
	}

 	if ( stream.mode == 36 ) {
	    stream.WriteObject( screen );
	}
	else {
	    screen = stream.ReadObject();
	}

	if ( stream.mode == 36 ) {
	    stream.WriteObject( edge_color_obj );
	}
	else {
	    edge_color_obj = stream.ReadObject();
	}

 	if ( stream.mode == 36 ) {
	    stream.WriteObject( fill_color_obj );
	}
	else {
	    fill_color_obj = stream.ReadObject();
	}

	if ( stream.mode == 36 ) {
	    stream.WriteObject( thick_obj );
	}
	else {
	    thick_obj = stream.ReadObject();
	}

	if ( stream.mode == 36 ) {
	    stream.WriteObject( point1_obj );
	}
	else {
	    point1_obj = stream.ReadObject();
	}

	if ( stream.mode == 36 ) {
	    stream.WriteObject( point2_obj );
	}
	else {
	    point2_obj = stream.ReadObject();
	}

	// Files older than version 43 keep five separate light fields; they are read into locals and
	// folded into a GlgLight. In this branch the locals start null, so write mode emits five null
	// objects.
	if ( read_write_message.type == 37 &&
	                     ((GlgSLMessage)read_write_message).file_version < 43 ) {
	    GlgObject light_type_obj = null;
	    GlgObject light_point_obj = null;
	    GlgObject light_direction_obj = null;
	    GlgObject light_coeff_obj = null;
	    GlgObject ambient_coeff_obj = null;

	    if ( stream.mode == 36 ) {
		stream.WriteObject( light_type_obj );
	    }
	    else {
		light_type_obj = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( light_point_obj );
	    }
	    else {
		light_point_obj = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( light_direction_obj );
	    }
	    else {
		light_direction_obj = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( light_coeff_obj );
	    }
	    else {
		light_coeff_obj = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( ambient_coeff_obj );
	    }
	    else {
		ambient_coeff_obj = stream.ReadObject();
	    }

	    // A light of type 0 whose light and ambient coefficients sum to 1.0 (for example 0.75 and
	    // 0.25), or a file before version 18 with 1.0 and 2/3, loads as no light; data points for
	    // which dtIsSpecial is true keep it.
	    if ( !GlgUtil.dtIsSpecial( light_type_obj ) &&
		 !GlgUtil.dtIsSpecial( light_coeff_obj ) &&
		 !GlgUtil.dtIsSpecial( ambient_coeff_obj ) &&
		 (int)((GlgDDataValue)((GlgDataPoint)light_type_obj).
			data_obj).value == 0 &&
		 ( ((GlgDDataValue)((GlgDataPoint)light_coeff_obj).
			data_obj).value +
		   ((GlgDDataValue)((GlgDataPoint)ambient_coeff_obj).
			data_obj).value == 1.0 ||
		   ((GlgSLMessage)read_write_message).file_version < 18 &&
		   ((GlgDDataValue)((GlgDataPoint)light_coeff_obj).
			data_obj).value == 1.0 &&
		   ((GlgDDataValue)((GlgDataPoint)ambient_coeff_obj).
			data_obj).value == 2.0/3.0 ) ) {
		light_obj = null;
	    }
	    else {
		// Otherwise the five loaded objects become the fields of a new GlgLight.
		GlgLight light_object = new GlgLight();
		light_object.light_type_obj = light_type_obj;
		light_object.light_point_obj = light_point_obj;
		light_object.light_direction_obj = light_direction_obj;
		light_object.light_coeff_obj = light_coeff_obj;
		light_object.ambient_coeff_obj = ambient_coeff_obj;
		light_obj = light_object;
	    }
	}
	else {
	    if ( stream.mode == 36 ) {
		stream.WriteObject( light_obj );
	    }
	    else {
		light_obj = stream.ReadObject();
	    }
	}

	// Files from version 43 to 46 store a GlgLight object, and the same type 0 and coefficient sum
	// 1.0 rule drops it after loading.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 47 &&
		     ((GlgSLMessage)read_write_message).file_version >= 43 ) {

	    // This local shadows the field, which is why the assignment below goes through
	    // this.light_obj.
	    GlgLight light_obj = (GlgLight)this.light_obj;
	    if ( light_obj != null &&
		!GlgUtil.dtIsSpecial( light_obj.light_type_obj ) &&
		!GlgUtil.dtIsSpecial( light_obj.light_coeff_obj ) &&
		!GlgUtil.dtIsSpecial( light_obj.ambient_coeff_obj ) &&
		(int)((GlgDDataValue)((GlgDataPoint)
		       light_obj.light_type_obj).data_obj).value == 0 &&
		((GlgDDataValue)((GlgDataPoint)
		                  light_obj.light_coeff_obj).data_obj).value +
		((GlgDDataValue)((GlgDataPoint)
				 light_obj.ambient_coeff_obj).data_obj).value ==
		1.0 )
		this.light_obj = null;
	}

	// Boolean fields are stored as one byte, 1 or 0, and any nonzero byte reads back as true.
	if ( stream.mode == 36 ) {
	    stream.WriteByte( comm_active ? (byte)1 : (byte)0 );
	}
	else {
	    comm_active = stream.ReadByte() != 0;
	}

	if ( stream.mode == 36 ) {
	    stream.WriteString( comm_name, null );
	}
	else {
	    comm_name = stream.ReadString( null );
	}

	// Files before version 106 have no script file entry, and the field is cleared instead of
	// read.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 106 )
	    script_file = null;
	else if ( stream.mode == 36 ) {
	    stream.WriteString( script_file, null );
	}
	else {
	    script_file = stream.ReadString( null );
	}

	// Depends on screen having been read above: a loaded viewport with a script and no font table
	// file gets the stream's path as its screen load path.
	if ( read_write_message.type == 37 && script_file != null &&
	     ((GlgScreen)screen).fonttable_file == null )
	    ((GlgScreen)screen).load_path = stream.path;

	// Files before version 44 carry a world shading byte after the communication fields; it is
	// copied into the light only when a light exists.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 44 ) {
	    boolean world_shading = false;

	    if ( stream.mode == 36 ) {
		stream.WriteByte( world_shading ? (byte)1 : (byte)0 );
	    }
	    else {
		world_shading = stream.ReadByte() != 0;
	    }

	    if ( light_obj != null )
		((GlgLight)light_obj).world_shading = world_shading;
	}

	// Files before version 94 store disabled as one byte, which is turned into a new
	// handler_disabled data point holding 1.0 or 0.0.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 94 ) {
	    boolean is_disabled = false;

	    if ( stream.mode == 36 ) {
		stream.WriteByte( is_disabled ? (byte)1 : (byte)0 );
	    }
	    else {
		is_disabled = stream.ReadByte() != 0;
	    }

	    // A disabled flag loaded for a viewport without a handler is ignored.
	    if ( handler == null ) is_disabled = false;
	    handler_disabled = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue)((GlgDataPoint)handler_disabled).data_obj).value =
		(is_disabled ? 1.0 : 0.0);

	    // These old files carry no keep_edit_ratio byte, so it becomes false rather than the
	    // constructor's true.
	    keep_edit_ratio = false;
	}
	else {
	    if ( stream.mode == 36 ) {
		stream.WriteObject( handler_disabled );
	    }
	    else {
		handler_disabled = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteByte( keep_edit_ratio ? (byte)1 : (byte)0 );
	    }
	    else {
		keep_edit_ratio = stream.ReadByte() != 0;
	    }
	}

	// Files before version 43 have no pan, zoom or mouse fields; the hints get zero defaults and
	// the scrollbar references are not touched.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 43 ) {
	    pan_hint = 0;
	    zoom_enabled = false;
	    process_mouse = 0;

	    //don't need to load pan_x, pan_y, patch
	}
	else {
	    // Files before version 72 store pan as a boolean byte.
	    if ( read_write_message.type == 37 &&
			 ((GlgSLMessage)read_write_message).file_version < 72 ) {
		boolean pan_hint_old = false;

		if ( stream.mode == 36 ) {
		    stream.WriteByte( pan_hint_old ? (byte)1 : (byte)0 );
		}
		else {
		    pan_hint_old = stream.ReadByte() != 0;
		}
		// A true old pan flag maps to 3, both bars forced on, and false maps to 0.
		pan_hint = (byte)(pan_hint_old ? 3 : 0);
	    }
	    else {
		if ( stream.mode == 36 ) {
		    stream.WriteByte( pan_hint );
		}
		else {
		    pan_hint = stream.ReadByte();
		}
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteByte( zoom_enabled ? (byte)1 : (byte)0 );
	    }
	    else {
		zoom_enabled = stream.ReadByte() != 0;
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteByte( process_mouse );
	    }
	    else {
		process_mouse = stream.ReadByte();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( pan_x_obj );
	    }
	    else {
		pan_x_obj = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( pan_y_obj );
	    }
	    else {
		pan_y_obj = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( patch );
	    }
	    else {
		patch = stream.ReadObject();
	    }
	}

	// Each of the following fields only exists from a given file version; older files get the
	// default shown instead of a read. Zoom factor defaults to 1.0 before version 45.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 45 ) {
	    zoom_factor = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue)((GlgDataPoint)zoom_factor).data_obj).value = 1.0;
	}
	else if ( stream.mode == 36 ) {
	    stream.WriteObject( zoom_factor );
	}
	else {
	    zoom_factor = stream.ReadObject();
	}

	// The x/y ratio defaults to 1.0 before version 62.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 62 ) {
	    xy_ratio = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue)((GlgDataPoint)xy_ratio).data_obj).value = 1.0;
	}
	else if ( stream.mode == 36 ) {
	    stream.WriteObject( xy_ratio );
	}
	else {
	    xy_ratio = stream.ReadObject();
	}

	// No zoom object before version 67.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 67 ) {
	    zoom_obj = null;
	}
	else if ( stream.mode == 36 ) {
	    stream.WriteObject( zoom_obj );
	}
	else {
	    zoom_obj = stream.ReadObject();
	}

	// Input callback flag is false before version 104.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 104 ) {
	    has_input_cb = false;
	}
	else if ( stream.mode == 36 ) {
	    stream.WriteByte( has_input_cb ? (byte)1 : (byte)0 );
	}
	else {
	    has_input_cb = stream.ReadByte() != 0;
	}

	// Base size gets a new data point before version 109.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 109 ) {
	    base_size = new GlgDDataPoint( 0, null );
	}
	else if ( stream.mode == 36 ) {
	    stream.WriteObject( base_size );
	}
	else {
	    base_size = stream.ReadObject();
	}

	// Inner width and height get new data points before version 121.
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 121 ) {
	    inner_width_obj = new GlgDDataPoint( 0, null );
	    inner_height_obj = new GlgDDataPoint( 0, null );
	}
	else {
	    if ( stream.mode == 36 ) {
		stream.WriteObject( inner_width_obj );
	    }
	    else {
		inner_width_obj = stream.ReadObject();
	    }

	    if ( stream.mode == 36 ) {
		stream.WriteObject( inner_height_obj );
	    }
	    else {
		inner_height_obj = stream.ReadObject();
	    }
	}

	// A 0 hint before version 136 sends vlSetScrollbarTypeWidth into its default case, which picks
	// the type from the global settings.
	if ( read_write_message.type == 37 &&
	     ((GlgSLMessage)read_write_message).file_version < 136 ) {
	    scrollbar_type_hint = 0;
	}
	else {
	    if ( stream.mode == 36 ) {
		stream.WriteByte( scrollbar_type_hint );
	    }
	    else {
		scrollbar_type_hint = stream.ReadByte();
	    }
	}

	// Must run after both screen and pan_hint are known: for files before version 110, a
	// widget_type 26 screen with pan_hint 0 gets 12, turning on both auto-pan bits (4 and 8).
	if ( read_write_message.type == 37 &&
		     ((GlgSLMessage)read_write_message).file_version < 110 &&
		     ((GlgScreen)screen).widget_type == 26 ) {
	    if ( pan_hint == 0 )
		pan_hint = 12;
	}

	return 0;
    }

    /**
     * Sends the message to the saved set and then to adata, which vpTraverseSaved does not reach.
     */
    int vpTraverseAll( GlgMessage traverse_message ) {
	vpTraverseSaved( traverse_message );

	if ( adata != null )
	    adata.obSendMessage( traverse_message );

	return 0;
    }

    /**
     * The seven attribute data points shared by hierarchy setup, draw setup, reset and the saved
     * traversal; none is null-checked.
     */
    void vpTraverseUpperSet( GlgMessage traverse_message ) {
	point1_obj.obSendMessage( traverse_message );
	point2_obj.obSendMessage( traverse_message );

	thick_obj.obSendMessage( traverse_message );

	edge_color_obj.obSendMessage( traverse_message );
	fill_color_obj.obSendMessage( traverse_message );

	handler_disabled.obSendMessage( traverse_message );

	base_size.obSendMessage( traverse_message );
    }

    /**
     * Sends the message to drawn_obj, handler, screen, the scrollbars, light, zoom and size data
     * points, then the upper set; only the optional objects are null-checked.
     */
    int vpTraverseSaved( GlgMessage traverse_message ) {
	drawn_obj.obSendMessage( traverse_message );

	if ( handler != null )
	    handler.obSendMessage( traverse_message );

	screen.obSendMessage( traverse_message );

	if ( pan_x_obj != null )
	    pan_x_obj.obSendMessage( traverse_message );

	if ( pan_y_obj != null )
	    pan_y_obj.obSendMessage( traverse_message );

	if ( patch != null )
	    patch.obSendMessage( traverse_message );

	if ( light_obj != null )
	    light_obj.obSendMessage( traverse_message );

	// Zoom factor, ratio and inner size are sent without checks because each constructor and
	// vpReadWrite create them.
	zoom_factor.obSendMessage( traverse_message );
	xy_ratio.obSendMessage( traverse_message );
	inner_width_obj.obSendMessage( traverse_message );
	inner_height_obj.obSendMessage( traverse_message );

	if ( zoom_obj != null )
	    zoom_obj.obSendMessage( traverse_message );

	vpTraverseUpperSet( traverse_message );

	return 0;
    }

    /**
     * Hierarchy setup: sets up own attributes in the parent's context, swaps in this viewport as
     * the context for its children, links to the parent's widget and callbacks, builds concat_xf0,
     * creates scrollbars, sets up children and handler, loads the script, then restores the
     * context.
     */
    int vpHISetup( GlgMessage his_message ) {
	GlgScreen screen = (GlgScreen)this.screen;
	// A new update box for each setup; vpReset sets it back to null.
	update_box = new GlgCube();
	((GlgHISetupMessage)his_message).depth++;

	((GlgHISetupMessage)his_message).a008b = false;
	// These flags make the next vpDISetup run its attribute, background and disabled-state passes
	// in full.
	bg_change = true;
	attr_change = true;
	zoom_change = true;
	disabled_change = true;
	// Clearing resetting lets vpChange react to changes again.
	resetting = false;
	update_lv_order = false;

	// For widget_type 29, the global default fill color replaces this viewport's fill color unless
	// any component is -1.
	if ( screen.widget_type == 29 &&
	     ((GlgGDataValue)GlgGlobal.DefaultFillColor).value.x != -1.0 &&
	     ((GlgGDataValue)GlgGlobal.DefaultFillColor).value.y != -1.0 &&
	     ((GlgGDataValue)GlgGlobal.DefaultFillColor).value.z != -1.0 ) {
	    GlgObject data_obj = ((GlgDataPoint)fill_color_obj).data_obj;
	    ((GlgGDataValue)data_obj).value =
		((GlgGDataValue)GlgGlobal.DefaultFillColor).value;
	    // The change is reported only if the data object has already been set up.
	    if ( data_obj.hi_setup )
		GlgMessage.msChange( data_obj );
	}

	// The own attribute data points are set up before the message's context is switched, so they
	// use the parent's transformation and viewport.
	vpTraverseUpperSet( his_message );

	// The parent transformation, parent viewport and parent_lv are saved and replaced with this
	// viewport's values while children are set up. They are restored at the end so sibling objects
	// see the original values.
	GlgObject parent_xf0 = ((GlgHISetupMessage)his_message).inherited_xf_list;
	GlgObject parent_vp = ((GlgHISetupMessage)his_message).setup_viewport;
	GlgObject top_vp = ((GlgHISetupMessage)his_message).parent_lv;
	((GlgHISetupMessage)his_message).inherited_xf_list = null;
	((GlgHISetupMessage)his_message).setup_viewport = this;
	((GlgHISetupMessage)his_message).parent_lv = this;

 	// A parent viewport in the message means this one is embedded: it shares the parent's widget
 	// and points its screen at the parent's screen.
 	if ( parent_vp != null ) {
	    is_embedded = true;

	    screen.parent_screen = ((GlgViewport)parent_vp).screen;
	    Glg_widget = ((GlgViewport)parent_vp).Glg_widget;

	    // An input callback installed on this viewport itself (input_callback_vl == this) is kept.
	    // Otherwise the viewport in parent_lv is used if it has a callback and has_input_cb, else that
	    // viewport's own inherited target.
	    if ( top_vp != null && input_callback_vl != this ) {
		input_callback_vl =
		    ( top_vp.object_kind == 13 ?
		      ((GlgViewport)top_vp).input_callback_vl :
		      ((GlgLightViewport)top_vp).input_callback_vl ) != null &&
		    ( top_vp.object_kind == 13 ?
		      ((GlgViewport)top_vp).has_input_cb :
		      ((GlgLightViewport)top_vp).has_input_cb ) ?
		    top_vp : ( top_vp.object_kind == 13 ?
			  ((GlgViewport)top_vp).input_callback_vl :
			  ((GlgLightViewport)top_vp).input_callback_vl );

		input_callback = ( top_vp.object_kind == 13 ?
			  ((GlgViewport)top_vp).input_callback :
			  ((GlgLightViewport)top_vp).input_callback );
	    }

	    // A callback viewport equal to this keeps its own callback; any other value is replaced by
	    // the parent's target, which may be null.
	    if ( select_callback_vp != this )
		select_callback_vp = ((GlgViewport)parent_vp).select_callback_vp;

	    if ( trace_callback_vp != this )
		trace_callback_vp = ((GlgViewport)parent_vp).trace_callback_vp;

	    if ( trace2_callback_vp != this )
		trace2_callback_vp =
		              ((GlgViewport)parent_vp).trace2_callback_vp;

	    if ( h_callback_vp != this )
		h_callback_vp = ((GlgViewport)parent_vp).h_callback_vp;
	}
	else
	    screen.parent_screen = null;

	// The screen is set up before concat_xf0 is built, and its transformation is then placed in
	// slot 1 of the list.
	screen.obSendMessage( his_message );

 	// The concatenated transformation combines inherited_xf_list with the screen's transformation (slot 1). It
 	// is passed to the children as their parent transformation.
 	concat_xf0 = GlgVector.vcCreateConcat( null, this.xform_obj, (byte)0,
					       null );
	((GlgVector)concat_xf0).array[1] = screen.xform;
	((GlgHISetupMessage)his_message).inherited_xf_list = concat_xf0;

	// The light is set up after concat_xf0 becomes the inherited list, so it sees this viewport's
	// transformation.
	if ( light_obj != null )
	    light_obj.obSendMessage( his_message );

	// Scrollbar type and width are resolved first, because vlCreateScrollbars and GOvlSetScrollbar
	// read scrollbar_type.
	vlSetScrollbarTypeWidth( this );

	// Hinted mode adds new scrollbars to drawn_obj without setting them up; the drawn_obj setup
	// right after covers them with the other children.
	vlCreateScrollbars( this, true );

	drawn_obj.obSendMessage( his_message );

	// Front objects and visible child viewports get the same message after the drawing.
	if ( front_objects != null )
	    GlgObject.obTraverseArray( his_message, front_objects );

	if ( child_viewports != null && !child_viewports_hidden )
	    GlgObject.obTraverseArray( his_message, child_viewports );

	// The handler is set up after all children, so it can find them in place.
	if ( handler != null )
	    handler.obSendMessage( his_message );

	// The script file is loaded last, once the whole subtree is set up.
	GlgJScript.jsLoadScriptFile( script_file, this );

 	((GlgHISetupMessage)his_message).inherited_xf_list = parent_xf0;
	((GlgHISetupMessage)his_message).setup_viewport = parent_vp;
	((GlgHISetupMessage)his_message).parent_lv = top_vp;

	((GlgHISetupMessage)his_message).a008b = true;
	((GlgHISetupMessage)his_message).depth--;

	// The swapped context fields, a008b and depth are restored above, before returning, so
	// siblings see the caller's values.
	return 0;
    }

    /**
     * Computes the effective pan bits from pan_hint and applies them to the X bar, Y bar and patch
     * spacer. With hinted_change true it runs during setup; otherwise it may resize the screen at
     * once.
     */
    static void vlCreateScrollbars( GlgObject vp, boolean hinted_change ) {
	boolean vis_change = false;
	byte pan_new;
	boolean lv = false;

	// For a GlgViewport, a screen widget_type outside the listed ones gets no scrollbars. The
	// fallback bars made by vlCreateOneScrollbar get widget_type 14 or 15, so they get none of
	// their own.
	if ( vp.object_kind == 13 ) {
	    switch ( ((GlgScreen)((GlgViewport)vp).screen).widget_type ) {
		case 0: case 5:
		case 6: case 7:
		case 17:
		case 18: case 29:
		    break;

		default:
		    lv = true;
		    break;
	    }
	}

	// Without an auto-pan bit in pan_hint (mask 0xc), the effective pan is pan_hint itself, for
	// example 3 shows both bars.
	if ( lv ) {
	    pan_new = 0;
	}
	else if ( ( (vp.object_kind == 13 ? ((GlgViewport)vp).pan_hint :
		((GlgLightViewport)vp).pan_hint) & 0xc ) != 0 ) {
	    // With auto-pan, the current pan bits are kept and the forced bits added; pan 1 with
	    // pan_hint 6 gives 1 | 2 = 3.
	    pan_new = (byte)( (vp.object_kind == 13 ?
		((GlgViewport)vp).pan :
		((GlgLightViewport)vp).pan)
	     | (byte)( (vp.object_kind == 13 ?
		((GlgViewport)vp).pan_hint :
		((GlgLightViewport)vp).pan_hint) & 3 ) );

	    // During setup, a scrollbar object that already exists and whose visibility value is
	    // nonzero keeps its bit, such as a visible bar loaded from a file.
	    if ( hinted_change ) {
		if ( (pan_new & 1) == 0 &&
		     (vp.object_kind == 13 ?
		      ((GlgViewport)vp).pan_x_obj :
		      ((GlgLightViewport)vp).pan_x_obj) != null
		     && ((GlgDDataValue)((GlgDataPoint)((GlgDrawable)
		     (vp.object_kind == 13 ?
		      ((GlgViewport)vp).pan_x_obj :
		      ((GlgLightViewport)vp).pan_x_obj)).visibility_obj).data_obj).
		                           value != 0.0 )
		    pan_new |= 1;

		if ( (pan_new & 2) == 0 &&
		     (vp.object_kind == 13 ?
		      ((GlgViewport)vp).pan_y_obj :
		      ((GlgLightViewport)vp).pan_y_obj) != null &&
		     ((GlgDDataValue)((GlgDataPoint)((GlgDrawable)
		     (vp.object_kind == 13 ?
		      ((GlgViewport)vp).pan_y_obj :
		      ((GlgLightViewport)vp).pan_y_obj)).visibility_obj).data_obj).
		                           value != 0.0 )
		    pan_new |= 2;
	    }
	}
	else
	    pan_new = (vp.object_kind == 13 ? ((GlgViewport)vp).pan_hint :
		((GlgLightViewport)vp).pan_hint);

	if ( vp.object_kind == 13 )
	    ((GlgViewport)vp).pan = pan_new;
	else
	    ((GlgLightViewport)vp).pan = pan_new;

	// Positions 1, 2 and 3 tell GOvlSetScrollbar which field gets the result; the patch spacer is
	// shown only when both bits 1 and 2 are set.
	vis_change |= GOvlSetScrollbar( vp,
	    vp.object_kind == 13 ? ((GlgViewport)vp).pan_x_obj :
		((GlgLightViewport)vp).pan_x_obj,
	    ((vp.object_kind == 13 ? ((GlgViewport)vp).pan :
		((GlgLightViewport)vp).pan) & 1) != 0,
		1, "GlgPanX", 14, hinted_change );

	vis_change |= GOvlSetScrollbar( vp,
	    vp.object_kind == 13 ? ((GlgViewport)vp).pan_y_obj :
		((GlgLightViewport)vp).pan_y_obj,
	    ((vp.object_kind == 13 ? ((GlgViewport)vp).pan :
		((GlgLightViewport)vp).pan) & 2) != 0,
		2, "GlgPanY",  15, hinted_change );

	vis_change |= GOvlSetScrollbar( vp,
	    vp.object_kind == 13 ? ((GlgViewport)vp).patch :
		((GlgLightViewport)vp).patch,
	    ((vp.object_kind == 13 ? ((GlgViewport)vp).pan :
		((GlgLightViewport)vp).pan) & 3) == 3 ? true : false,
		3,    "GlgPanSpacer", 0, hinted_change );

	// Outside setup, a visibility change resizes the screen, or the light viewport through
	// lvResize, so the new bars get room immediately.
	if ( vis_change && !hinted_change ) {
	    if ( vp.object_kind == 13 )
		GlgXScreen.scResizeScreen( ((GlgViewport)vp).screen, vp );
	    else
		((GlgLightViewport)vp).lvResize();
	}
    }

    /**
     * Shows, hides, creates or replaces one scrollbar of vp and stores the result back in the
     * field chosen by pos. Returns whether anything changed that may need a resize.
     */
    static boolean GOvlSetScrollbar( GlgObject vp,
				  GlgObject scrollbar, boolean visible,
				  int pos, String name, int widget_type,
				  boolean hinted_change ) {
	// scrollbar_old is kept so the field is written back only when the object actually changes.
	boolean change = false;
	GlgObject scrollbar_old = scrollbar;
	GlgObject drawn_obj = vp.object_kind == 13 ?
	    ((GlgViewport)vp).drawn_obj : ((GlgLightViewport)vp).drawn_obj;

	if ( visible ) {
	    // The patch spacer can't be a native widget
	    byte scrollbar_type_new =
		(pos == 3 && (vp.object_kind == 13 ?
				     ((GlgViewport)vp).scrollbar_type :
				     ((GlgLightViewport)vp).scrollbar_type)
		 == 1) ?
		 (byte)2 :
		 (vp.object_kind == 13 ? ((GlgViewport)vp).scrollbar_type :
		  ((GlgLightViewport)vp).scrollbar_type);

	    // An existing bar of the wrong kind for the current type is reset if set up, deleted from
	    // drawn_obj and rebuilt below.
	    if ( scrollbar != null &&
		 GXvlScrollbarTypeMismatch( scrollbar,
			scrollbar_type_new ) ) {
		if ( scrollbar.hi_setup )
		    GlgHIUtil.obPartialResetLong( scrollbar, false );

		GlgUtil.cpDeleteObject( drawn_obj, scrollbar );
		scrollbar = null;
		change = true;
	    }

	    // A new bar is added to drawn_obj. Outside setup it is set up right away, because
	    // drawn_obj's own setup has already run. change is set even when creation returned null.
	    if ( scrollbar == null ) {
		scrollbar = vlCreateOneScrollbar( vp, name,
			       scrollbar_type_new, widget_type );
		if ( scrollbar != null ) {
		    ((GlgContainer)drawn_obj).Add( scrollbar, 0, 0, null, null );
		    if ( !hinted_change )
			GlgHIUtil.obPartialSetup( scrollbar, drawn_obj );
		}
		change = true;
	    }
	    else {
		// A matching bar is deleted and added again, and its visibility is set to 1; whatever
		// dpSetValueIf returns is OR'd into change.
		GlgUtil.cpDeleteObject( drawn_obj, scrollbar );
		((GlgContainer)drawn_obj).Add( scrollbar, 0, 0, null, null );
		change |= ((GlgDataPoint)((GlgDrawable)
						  scrollbar).visibility_obj).
		    dpSetValueIf( 1.0 );
	    }
	}
	else if ( scrollbar != null ) {
	    // During setup a bar that should be hidden is deleted entirely; later it is only hidden
	    // through its visibility value and kept for reuse.
	    if ( hinted_change ) {
		GlgUtil.cpDeleteObject( drawn_obj, scrollbar );
		scrollbar = null;
		change = true;
	    }
	    else
		change |= ((GlgDataPoint)((GlgDrawable)
		                          scrollbar).visibility_obj).
		    dpSetValueIf( 0.0 );
	}

	// A replaced or removed bar is written back by pos, with any other pos reported as an error.
	// Otherwise, during setup, a GlgLightViewport bar gets excluded_scrollbar recomputed from the
	// owner's kind and scrollbar_type.
	if ( scrollbar != scrollbar_old )
	    switch ( pos ) {
		case 1:
		    if ( vp.object_kind == 13 )
			((GlgViewport)vp).pan_x_obj = scrollbar;
		    else
			((GlgLightViewport)vp).pan_x_obj = scrollbar;
		    break;

		case 2:
		    if ( vp.object_kind == 13 )
			((GlgViewport)vp).pan_y_obj = scrollbar;
		    else
			((GlgLightViewport)vp).pan_y_obj = scrollbar;
		    break;

		case 3:
		    if ( vp.object_kind == 13 )
			((GlgViewport)vp).patch = scrollbar;
		    else
			((GlgLightViewport)vp).patch = scrollbar;
		    break;

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    break;
	    }

	else if ( hinted_change && scrollbar != null &&
		  scrollbar.object_kind == 46 )
	    ((GlgLightViewport)scrollbar).
		excluded_scrollbar =
		    vp.object_kind == 46 &&
		    ( vp.object_kind == 13 ? ((GlgViewport)vp).scrollbar_type :
	              ((GlgLightViewport)vp).scrollbar_type ) == 3;
	return change;
    }

    /**
     * Resolves scrollbar_type_hint into the type actually used and the matching width, and stores
     * both on vp.
     */
    static void vlSetScrollbarTypeWidth( GlgObject vp ) {
	byte scrollbar_type = vp.object_kind == 13 ?
		((GlgViewport)vp).scrollbar_type_hint :
		((GlgLightViewport)vp).scrollbar_type_hint;
	int scrollbar_width;

	switch ( scrollbar_type ) {
	    // A native request (1) drops to type 2 when the NativeScrollbars global is 0.
	    case 1:
		if ( ((GlgDDataValue)GlgGlobal.NativeScrollbars).value == 0.0 )
		    scrollbar_type = 2;
		break;

	    case 2:
	    case 3:
		break;

	    // A hint of 0 or any other unlisted value picks 1 or 2 from NativeScrollbars for a
	    // GlgViewport and 3 for a light viewport.
	    default:
		if ( vp.object_kind == 13 )
		    scrollbar_type = (byte)(((GlgDDataValue)GlgGlobal.NativeScrollbars).
			                             value != 0.0 ? 1 : 2);
		else
		    scrollbar_type = 3;
		break;
	}

	// Type 1 takes NativeScrollbarWidth and every other type ScrollbarWidth; the double is
	// truncated to int and narrowed to a byte when stored.
	scrollbar_width =
	    (int)(scrollbar_type == 1 ?
		  ((GlgDDataValue)GlgGlobal.NativeScrollbarWidth).value :
		  ((GlgDDataValue)GlgGlobal.ScrollbarWidth).value);

	if ( vp.object_kind == 13 )
	    ((GlgViewport)vp).scrollbar_type = scrollbar_type;
	else
	    ((GlgLightViewport)vp).scrollbar_type = scrollbar_type;

	if ( vp.object_kind == 13 )
	    ((GlgViewport)vp).scrollbar_width = (byte)scrollbar_width;
	else
	    ((GlgLightViewport)vp).scrollbar_width = (byte)scrollbar_width;
    }

    /**
     * True when scrollbar does not match type: type 1 needs a GlgViewport with a nonzero
     * widget_type, type 2 one with widget_type 0, and type 3 a GlgLightViewport (object_kind 46).
     */
    static boolean GXvlScrollbarTypeMismatch( GlgObject scrollbar,
					      int scrollbar_type ) {
	switch ( scrollbar_type ) {
	    case 1:
		return scrollbar.object_kind != 13 ||
		      ((GlgScreen)((GlgViewport)scrollbar).screen).widget_type ==
		       0;

	    case 2:
		return scrollbar.object_kind != 13 ||
		    ((GlgScreen)((GlgViewport)scrollbar).screen).widget_type !=
		    		0;

	    case 3:
		return scrollbar.object_kind != 46;

	    // An unknown type reports an error and counts as a mismatch, so the caller replaces the
	    // bar.
	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		return true;
	}
    }

    /**
     * Builds one scrollbar named name. Non-native types clone a template widget, and anything else
     * falls back to a new viewport; the result gets its flags, fill color and, for fallbacks, a
     * slider handler.
     */
    static GlgObject vlCreateOneScrollbar( GlgObject vp, String name,
				int scrollbar_type, int widget_type ) {
	GlgObject scrollbar = null;
	GlgObject new_scrollbar;

	// Native scrollbars are not loaded from a widget file
	if ( scrollbar_type != 1 ) {
	    // Widget type 14 uses the horizontal template and 15 the vertical one; the patch spacer
	    // (0) has no template and takes the fallback below.
	    switch ( widget_type ) {
		case 14:
		    scrollbar = ((GlgResourceReference)GlgGlobal.HScrollbarRef).
			object;
		    // A template is loaded only once and cached in its global reference. If loading fails
		    // the method returns null, and the caller adds nothing.
		    if ( scrollbar == null ) {
			scrollbar = GlgObject.LoadWidget
			(
			    "/scrollbar_h.g", 1,
                            null
		        );

			((GlgResourceReference)GlgGlobal.HScrollbarRef).object =
			    scrollbar;
			if ( scrollbar == null )
			    return null;
		    }
		    break;

		case 15:
		    scrollbar = ((GlgResourceReference)GlgGlobal.VScrollbarRef).
			                 object;
		    if ( scrollbar == null ) {
			scrollbar = GlgObject.LoadWidget
			(
			    "/scrollbar_v.g", 1,
                            null
		        );

			((GlgResourceReference)GlgGlobal.VScrollbarRef).
			                                        object = scrollbar;
			if ( scrollbar == null )
			    return null;
		    }
		    break;

		default:
		    break;
	    }

	    // The cached template is never added to a drawing; each bar is its own clone of it.
	    if ( scrollbar != null ) {
		// Clone the cached widget
		scrollbar = scrollbar == null ? null : scrollbar.obCloneTop
		    ( 2, null );

		// For light viewport bars the clone and its Increase and Decrease children are turned into
		// light viewports, and each child is deleted and replaced by its converted copy.
		if ( scrollbar_type == 3 ) {
		    scrollbar = GlgUtil.ConvertVL( scrollbar );

		    // Convert the arrow buttons as well
		    for ( int c = 0; c < 2; c++ ) {
			String id_name = ( c == 0 ? "Increase" : "Decrease" );
			GlgObject child =
			    (GlgObject)GlgResUtil.obGetTypedResourceGen
				( scrollbar, id_name, 4,
				  false, false, false );

			if ( child != null ) {
			    GlgObject child_vl = GlgUtil.ConvertVL( child );

			    GlgUtil.cpDeleteObject( scrollbar, child );
			    ((GlgContainer)scrollbar).Add
				( child_vl, 0, 0, null, null );
			}
		    }
		}
	    }
	}

        // Create a default widget if cloning hasn't succeeded
	if ( scrollbar != null )
	    new_scrollbar = scrollbar;
	else {
	    // Fallback: a bare light viewport for type 3, otherwise a viewport whose screen gets the
	    // requested widget_type and no double buffering.
	    if ( scrollbar_type == 3 )
		new_scrollbar = new GlgLightViewport( (GlgObject)null );
	    else
		new_scrollbar = new GlgViewport( (GlgObject)null );

	    if ( new_scrollbar.object_kind == 13 ) {
		((GlgScreen)((GlgViewport)new_scrollbar).screen).widget_type =
		    (byte)widget_type;
		((GlgScreen)((GlgViewport)new_scrollbar).screen).
		    double_buffering_hint = false;
	    }
	}

	// Every bar gets its role name; GOvlSetScrollbar passes GlgPanX, GlgPanY or GlgPanSpacer.
	new_scrollbar.name = name;
	new_scrollbar.has_resources_flag = true;
	new_scrollbar.a026 = 2;
	if ( new_scrollbar.object_kind == 13 )
	    ((GlgScreen)((GlgViewport)new_scrollbar).screen).no_geometry_hint = true;
	else
	    new_scrollbar.coord_flag = 1;

	// A light viewport bar inside a light viewport is marked as an excluded scrollbar.
	if ( scrollbar_type == 3 && vp.object_kind == 46 )
	    ((GlgLightViewport)new_scrollbar).excluded_scrollbar = true;

	// Fill color objects are fetched from the viewport itself or from a light viewport's
	// background attributes, for both owner and bar.
	GlgObject parent_fill_color = vp.object_kind == 13 ?
	    ((GlgViewport)vp).fill_color_obj :
	    ((GlgLineAttr)((GlgLightViewport)vp).background_obj).fill_color_obj;
	GlgObject child_fill_color = new_scrollbar.object_kind == 13 ?
	    ((GlgViewport)new_scrollbar).fill_color_obj :
	    ((GlgLineAttr)((GlgLightViewport)new_scrollbar).background_obj).
	    fill_color_obj;

	// A fallback bar gets zero border width and shares the parent's fill data object, so a later
	// change to the parent's fill value shows in the bar.
	if ( scrollbar == null ) {
	    ((GlgDDataValue)((GlgDataPoint)(new_scrollbar.object_kind == 13 ?
		((GlgViewport)new_scrollbar).thick_obj :
		((GlgLineAttr)((GlgLightViewport)new_scrollbar).background_obj).
		line_width_obj)).data_obj).value = 0.0;

	    ((GlgDataPoint)child_fill_color).data_obj =
		((GlgDataPoint)parent_fill_color).data_obj;

	    // The spacer (widget_type 0) is flat; real bars get shadow thickness 2.
	    if ( widget_type == 0 ) {
		((GlgDDataValue)((GlgDataPoint)
	 	    (new_scrollbar.object_kind == 13 ?
	 	    ((GlgScreen)((GlgViewport)new_scrollbar).screen).
	 		shadow_thickness_obj :
	 	    ((GlgLightViewport)new_scrollbar).
	 		shadow_thickness_obj)).data_obj).value = 0.0;
	    }
	    else {
	    	// Scrollbar driven by the GlgNSlider handler
		((GlgDDataValue)((GlgDataPoint)((GlgScreen)
				 ((GlgViewport)new_scrollbar).screen).
		  		shadow_thickness_obj).data_obj).value = 2.0;

		// The GlgNSlider handler drives the bar through the four custom properties added next;
		// only SliderSize starts with a value, 0.5.
		GlgObject function = new GlgFunction( "GlgNSlider", (GlgHandler)null, null );
		((GlgViewport)new_scrollbar).handler = function;
		GlgUtil.AddCustomProperty
	    	(
		    new_scrollbar, null, "Value",
		    2, null
	        );
	    	GlgUtil.AddCustomProperty
	    	(
		    new_scrollbar, null, "SliderSize",
		    2, 0.5
	    	);
	    	GlgUtil.AddCustomProperty
	    	(
		    new_scrollbar, null, "PageIncrement",
		    2, null
	    	);
	    	GlgUtil.AddCustomProperty
	    	(
		    new_scrollbar, null, "Increment",
		    2, null
	    	);
	    }
	}
	else {
	    // A cloned template keeps its own fill data. If that data has a type 52 transformation,
	    // the transformation's first input is pointed at the parent's fill data; otherwise the
	    // parent's color is copied once.
	    GlgObject xf_ref =
		(((GlgDataPoint)child_fill_color).data_obj).xform;
	    if ( xf_ref != null ) {
		if ( ((GlgXform)xf_ref).type == 52 )
		    ((GlgDataPoint)((GlgXform)xf_ref).obj1).data_obj =
			((GlgDataPoint)parent_fill_color).data_obj;
	    }
	    else
		((GlgGDataValue)((GlgDataPoint)child_fill_color).data_obj).value =
		    ((GlgGDataValue)((GlgDataPoint)parent_fill_color).data_obj).
		    value;
	}

	return new_scrollbar;
    }

    /**
     * Sends an update message (update_op 1) after a change in order. Only set-up objects with a parent
     * of a listed container kind qualify, and kinds 9 and 10 qualify only when their object_level is 3.
     */
    static void vpUpdateOrder( GlgObject obj, GlgObject parent,
			       boolean try_lv ) {
	// Objects not yet set up are skipped, since there is nothing drawn to update.
	if ( !obj.hi_setup )
	    return;

	switch( parent.object_kind ) {
	    case 1: case 13: case 20:
	    case 21:  case 35:     case 46:
		break;

	    case 9: case 10:
		if ( parent.object_level != 3 )
		    return;
		break;

	    default:
	       return;
	}

	// Without try_lv the message goes to obj itself.
	GlgObject vp = obj;

	if ( try_lv ) {
	    // Marking applies when the parent is a viewport or is itself marked; obj is marked only if
	    // it is not a viewport.
	    boolean mark = parent.object_kind == 13 || parent.a008b;

	    if ( mark && obj.object_kind != 13 )
		obj.a008b = true;

	    GlgObject next_vp;
	    // Climbs while the parent is not a GlgViewport, so vp ends at the highest ancestor whose
	    // parent is a viewport or that has no parent, marking each one on the way.
	    while ( ( next_vp = GlgHIUtil.obGetParent( obj ) ) != null &&
		next_vp.object_kind != 13 ) {
		vp = next_vp;
		obj = next_vp;
		if ( mark )
		    vp.a008b = true;
	    }
	}

	// The update message is taken from the cache and returned to cache slot 14 after use, so it
	// must not be kept.
	GlgMessage update_message = GlgUtil.NewMessage( 40 );

	((GlgUpdateViewportsMessage)update_message).update_op = 1;

	vp.obSendMessage( update_message );
	GlgUtil.FreeCacheObject( update_message, 14 );
	update_message = null;
    }

    /**
     * Draw setup: when attributes changed it sets up the upper set, derives the screen's
     * thickness, origin and size hints from the corners, sets up screen, light, background and
     * sensitivity, then scrollbars, children, handler, light viewport order and panning.
     */
    int vpDISetup( GlgMessage dis_message ) {
	GlgScreen screen = (GlgScreen)this.screen;

	// force_setup turns a partial draw setup into a full attribute pass.
	if ( ((GlgDISetupMessage)dis_message).force_setup )
	    attr_change = true;

	// A pan change re-resolves scrollbar type and width before scrollbars are rebuilt near the
	// end.
	if ( pan_change )
	    vlSetScrollbarTypeWidth( this );

	if ( attr_change || ((GlgDISetupMessage)dis_message).force_attr_setup ) {
	    // a043 is set to 1 while the upper set is set up and then restored to the caller's value.
	    int a043 = ((GlgDISetupMessage)dis_message).a043;
	    ((GlgDISetupMessage)dis_message).a043 = 1;

	    vpTraverseUpperSet( dis_message );
	    ((GlgDISetupMessage)dis_message).a043 = a043;

	    // The border thickness hint applies inside a parent widget, or inside a parent screen
	    // without its own top shell; a top-level window gets 0.
	    if ( screen.parent_widget != null ||
		      screen.parent_screen != null &&
		      screen.top_shell_type == 0 )
		screen.thickness_hint = (int)((GlgDDataPoint)thick_obj).xf_value;
	    else
		screen.thickness_hint = 0;

	    GlgObject point1_obj = this.point1_obj;
	    GlgObject point2_obj = this.point2_obj;

	    // Size from corner points after truncation to int, inclusive of both ends: x values 10 and
	    // 109 give |10 - 109| + 1 = 100.
	    int width = ( (int)((GlgGDataPoint)point1_obj).xf_value.x -
		            (int)((GlgGDataPoint)point2_obj).xf_value.x >= 0 ?
		         (int)((GlgGDataPoint)point1_obj).xf_value.x -
			 (int)((GlgGDataPoint)point2_obj).xf_value.x :
			 -((int)((GlgGDataPoint)point1_obj).xf_value.x -
			   (int)((GlgGDataPoint)point2_obj).xf_value.x) ) + 1;

	    int height = ( (int)((GlgGDataPoint)point1_obj).xf_value.y -
		             (int)((GlgGDataPoint)point2_obj).xf_value.y >= 0 ?
		         (int)((GlgGDataPoint)point1_obj).xf_value.y -
			 (int)((GlgGDataPoint)point2_obj).xf_value.y :
			 -((int)((GlgGDataPoint)point1_obj).xf_value.y -
			   (int)((GlgGDataPoint)point2_obj).xf_value.y) ) + 1;

	    // Border on both sides; thickness 1 gives thick2 = 2.
	    int thick2 = 2*screen.thickness_hint;

	    // Embedded viewports take their geometry from the corners, unless the screen has
	    // no_geometry, or has its own top shell and is already mapped or has all corner values at
	    // zero. A viewport that is neither embedded nor in a parent widget goes to the independent
	    // branch below.
	    if ( is_embedded ) {
		// Embedded viewport
		if ( !screen.no_geometry &&
		     ( screen.top_shell_type == 0 ||
		      !screen.was_mapped_once &&
		      ( ((GlgGDataValue)((GlgDataPoint)point1_obj).data_obj).
			     xf_value.x != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point1_obj).data_obj).
			     xf_value.y != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point1_obj).data_obj).
			     xf_value.z != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point2_obj).data_obj).
			     xf_value.x != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point2_obj).data_obj).
			     xf_value.y != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point2_obj).data_obj).
			     xf_value.z != 0.0 ) ) ) {
		    // The origin is the smaller coordinate on each axis.
		    int x_orig =
			(int)( ((GlgGDataPoint)point1_obj).xf_value.x <
			       ((GlgGDataPoint)point2_obj).xf_value.x ?
			       ((GlgGDataPoint)point1_obj).xf_value.x :
			       ((GlgGDataPoint)point2_obj).xf_value.x );

		    int y_orig =
			(int)( ((GlgGDataPoint)point1_obj).xf_value.y <
			       ((GlgGDataPoint)point2_obj).xf_value.y ?
			       ((GlgGDataPoint)point1_obj).xf_value.y :
			       ((GlgGDataPoint)point2_obj).xf_value.y );

		    screen.x_orig_hint = x_orig;
		    screen.y_orig_hint = y_orig;

		    // Check if width/height differ by more than 1.
		    if ( screen.top_shell_type != 0 ||
			 screen.precise_size ||
			 ( screen.width_hint - (width - thick2) >= 0 ?
			   screen.width_hint - (width - thick2) :
			   -(screen.width_hint - (width - thick2) ) ) > 1 ||
			 ( screen.height_hint - (height - thick2) >= 0 ?
			   screen.height_hint - (height - thick2) :
			   -(screen.height_hint - (height - thick2) ) ) > 1 ) {

			// Reached when there is a top shell, precise_size, or the old hint differs from the
			// inner size by more than 1. With width 102 and thick2 2, a hint of 99 is kept, while
			// 97 is replaced by 102.
			screen.width_hint = width > 0 ? width : 0;
			screen.height_hint = height > 0 ? height : 0;

			// Windows with their own top shell get insets added to the hints.
			if ( screen.top_shell_type != 0 )
			    GlgXScreen.scAddInsets( screen );
		    }
		}
	    }
	    else if ( screen.parent_widget == null &&
		                  !screen.was_mapped_once &&
		      ( ((GlgGDataValue)((GlgDataPoint)point1_obj).data_obj).
			     xf_value.x != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point1_obj).data_obj).
			     xf_value.y != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point1_obj).data_obj).
			     xf_value.z != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point2_obj).data_obj).
			     xf_value.x != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point2_obj).data_obj).
			     xf_value.y != 0.0 ||
			((GlgGDataValue)((GlgDataPoint)point2_obj).data_obj).
			     xf_value.z != 0.0 ) ) {

		// Viewport is independent
		if ( GlgGlobal.display_setup )
		    GlgGlobal.ErrorHandler
		     ( "For servlet usage, use SetImageSize() method to set " +
		       "image's width and height before invoking " +
		       "SetupHierarchy(), and make sure the viewport and " +
		       "its control points don't have transformations " +
		       "attached.", 2, null );

                // Independent viewport: x origin from the left edge; reached only when it has no
                // parent widget, was never mapped and at least one corner value is nonzero.
                int x_orig =
                    (int)( ((GlgGDataPoint)point1_obj).xf_value.x <
		           ((GlgGDataPoint)point2_obj).xf_value.x ?
		           ((GlgGDataPoint)point1_obj).xf_value.x :
		           ((GlgGDataPoint)point2_obj).xf_value.x );

		// The y origin is the negated larger y, so corners at y -400 and 400 give -400.
		int y_orig =
		    (int)-( ((GlgGDataPoint)point1_obj).xf_value.y >
			    ((GlgGDataPoint)point2_obj).xf_value.y ?
			    ((GlgGDataPoint)point1_obj).xf_value.y :
			    ((GlgGDataPoint)point2_obj).xf_value.y );

		// With screen coordinates the corner values are used as pixels as they are.
		if ( screen.screen_coord != 0 ) {
		    screen.x_orig_hint = x_orig;
		    screen.y_orig_hint = y_orig;
		    screen.width_hint = width;
		    screen.height_hint = height;
		}
		else {
		    // Map the -1000..1000 world range onto the display size
		    Dimension screen_size = GlgGlobal.toolkit.getScreenSize();

		    // Example on a 1920x1080 display: x_orig -500 gives 500 / 2000 * 1920 = 480, and
		    // y_orig -400 gives 600 / 2000 * 1080 = 324.
		    screen.x_orig_hint =
			(int)( ( x_orig + 1000 ) / 2000.0 * screen_size.width );
		    screen.y_orig_hint =
			(int)( ( y_orig + 1000 ) / 2000.0 * screen_size.height );
		    // Width 1001 gives 1001 / 2000 * 1920 = 960.96, truncated to 960; a negative product
		    // is clamped to 0.
		    screen.width_hint =
                        (int) ( width / 2000.0 * screen_size.width > 0.0 ?
				width / 2000.0 * screen_size.width : 0.0 );
		    screen.height_hint =
			(int) ( height / 2000.0 * screen_size.height > 0.0 ?
				height / 2000.0 * screen_size.height : 0.0 );
		}

		// Independent windows also get insets added to the computed hints.
		GlgXScreen.scAddInsets( screen );
            }

	    // The screen is set up after the hints are written, so it opens with them.
	    screen.obSendMessage( dis_message );

	    // On open failure attr_change and the pan and zoom flags stay set and no child is set up,
	    // so the next draw setup retries the whole pass.
	    if ( screen.open_failed ) {
	        return 0;
	    }

	    if ( light_obj != null )
		light_obj.obSendMessage( dis_message );

	    GlgXDraw.vpSetBG( this );

	    // Sensitivity is applied only when handler_disabled changed since the last pass.
	    if ( disabled_change ) {
		GlgAWT.SetObjectSensitivity( this,
		    (int)((GlgDDataPoint)handler_disabled).xf_value == 0 );

		disabled_change = false;
	    }

	    attr_change = false;
	}

 	// Rebuilding scrollbars outside setup may resize the screen through vlCreateScrollbars.
 	if ( pan_change )
	    vlCreateScrollbars( this, false );

	// partial_setup is cleared while the children are set up and restored afterwards, so the flag does not
	// reach nested objects.
	boolean update_mark_children = ((GlgDISetupMessage)dis_message).partial_setup;
	((GlgDISetupMessage)dis_message).partial_setup = false;

	// Children are set up after the screen exists and after scrollbars were created, so new bars
	// are included.
	drawn_obj.obSendMessage( dis_message );

	((GlgDISetupMessage)dis_message).partial_setup = update_mark_children;

	if ( child_viewports != null && !child_viewports_hidden )
	    GlgObject.obTraverseArray( dis_message, child_viewports );

	if ( handler != null )
	    handler.obSendMessage( dis_message );

 	// The light viewport drawing order is rebuilt once, after the children have been set up.
 	if ( update_lv_order ) {
 	    GlgLightViewport.vlCreateLVArray( this );
 	    update_lv_order = false;
 	}

	// Panning is recomputed only for a viewport with auto-pan or visible bars, and only when the
	// auto-pan state changed, the drawing needs an update without a zoom object, or a zoom change
	// with one.
	if ( ( ((pan_hint & 0xc) != 0 || pan != 0) &&
	   ( ( ((pan_hint & 0xc) != 0) && pan_change) ||
	               (zoom_obj == null && drawn_obj.needs_update) ||
		       (zoom_obj != null && zoom_change ) ) ) ) {
	    // The cached real box is marked stale before the pan values are recomputed.
	    real_box_valid = false;

            if ( (pan_hint & 0xc) != 0 )
		vlUpdateAutoPan( this );

	    if ( (pan & 1) != 0 )
		GlgXScreen.vlUpdatePan( this, true );

	    if ( (pan & 2) != 0 )
		GlgXScreen.vlUpdatePan( this, false );
	}

	// Pan and zoom flags are cleared whether or not panning was recomputed.
	pan_change = false;
	zoom_change = false;

	return 0;
    }

    /**
     * Decides which bars auto-pan needs. A bar is needed when GlgXScreen.vlGetPanInfo reports a
     * slider size below 0.999, meaning the drawing does not fit. If the result differs from pan,
     * the bars are rebuilt and a ScrollbarChange message is sent.
     */
    static void vlUpdateAutoPan( GlgObject vp ) {
	byte pan = 0;
	boolean horz_small_gap = false;
	boolean vert_small_gap = false;
	int real_pan;

  	// Bit 4 of pan_hint checks the horizontal direction and sets pan bit 1.
  	if ( ( (vp.object_kind == 13 ? ((GlgViewport)vp).pan_hint :
		((GlgLightViewport)vp).pan_hint) & 4 ) != 0 ) {
            if ( GlgXScreen.vlGetPanInfo( vp, true, GlgGlobal.pan_info) ) {
                horz_small_gap = GlgGlobal.pan_info.small_gap;
                if ( GlgGlobal.pan_info.slider_size < 0.999 )
                    pan |= 1;
	    }
        }

	// Bit 8 checks the vertical direction and sets pan bit 2.
	if ( ( (vp.object_kind == 13 ? ((GlgViewport)vp).pan_hint :
		((GlgLightViewport)vp).pan_hint) & 8 ) != 0 ) {
            if ( GlgXScreen.vlGetPanInfo( vp, false, GlgGlobal.pan_info) ) {
		vert_small_gap = GlgGlobal.pan_info.small_gap;
		if ( GlgGlobal.pan_info.slider_size < 0.999 )
		    pan |= 2;
	    }
	}

	// Forced bits from pan_hint & 3 are added to the auto-pan result.
	real_pan = (byte)( pan | (byte)( (vp.object_kind == 13 ?
		((GlgViewport)vp).pan_hint :
		((GlgLightViewport)vp).pan_hint ) & 3 ) );

	if ( real_pan != (vp.object_kind == 13 ? ((GlgViewport)vp).pan :
		((GlgLightViewport)vp).pan) ) {
	    // Adding one bar where the other direction has only a small gap adds that bar too.
	    // Example: pan 0, vertical slider 0.8, horizontal small gap, gives real_pan 2 and then 3.
	    if ( horz_small_gap &&
		       (real_pan & 2) != 0 &&
		 ( ( vp.object_kind == 13 ? ((GlgViewport)vp).pan :
		    ((GlgLightViewport)vp).pan ) & 2 ) == 0 )
		real_pan |= 1;

	    if ( vert_small_gap &&
		       (real_pan & 1) != 0 &&
		 ( ( vp.object_kind == 13 ? ((GlgViewport)vp).pan :
		    ((GlgLightViewport)vp).pan ) & 1 ) == 0 )
		real_pan |= 2;

	    if ( vp.object_kind == 13 )
		((GlgViewport)vp).pan = (byte)real_pan;
	    else
		((GlgLightViewport)vp).pan = (byte)real_pan;

	    // Non-hinted rebuild, so visibility changes resize the screen immediately.
	    vlCreateScrollbars( vp, false );
            GlgHUtil.SendMessage( vp, "Zoom", "ScrollbarChange", null );
	}
    }

    /**
     * Draws the viewport. With a055 set it draws inline into the parent when nested (vp_nesting != 0) or
     * when a053 is set. Otherwise it draws as a separate window.
     */
    int vpDraw( GlgMessage draw_message ) {
	// Screen is read as GlgScreen; nothing is drawn if its open failed.
	GlgScreen screen = (GlgScreen)this.screen;

	if ( screen.open_failed ) {
	    return 0;
	}

	if ( ((GlgDrawMessage)draw_message).a055 &&
	     ( !((GlgDrawMessage)draw_message).a053 ||
	       ((GlgBaseDrawMessage)draw_message).vp_nesting == 0 ) ) {
	    // In the inline path the screen gets the message before the background and children are
	    // drawn.
	    screen.obSendMessage( draw_message );

	    if ( ((GlgDrawMessage)draw_message).a053 ||
		 ((GlgBaseDrawMessage)draw_message).vp_nesting == 0 ) {
		// Background, grid and drawable are prepared before the children are drawn into them.
		GlgXDraw.vpDraw( this, draw_message );
		GlgXDraw.vlDrawGrid( this, draw_message );
		GlgXScreen.scInitDrawable( this.screen, null );

		((GlgBaseDrawMessage)draw_message).vp_nesting++;
		// vp_nesting is raised while the children are drawn, so nested viewports see that they are not
		// the outermost one being drawn.
		drawn_obj.obSendMessage( draw_message );
		((GlgBaseDrawMessage)draw_message).vp_nesting--;

		// Custom drawing runs after the children, so it draws on top of them.
		if ( GlgGlobal.custom_draw_cb != null && custom_draw_callback != null )
		    GlgGlobal.custom_draw_cb.Callback( this, null, draw_message, 0 );

		// Border only for viewports inside a parent widget or a parent screen without their own
		// top shell, the same test used for thickness_hint.
		if ( screen.parent_widget != null ||
		     screen.parent_screen != null && screen.top_shell_type == 0 )
		    GlgXDraw.vpDrawBorder( this, draw_message );
	    }
	}
	else {
	    // This viewport is drawn as a separate window. Graphics are drawn only if it was already
	    // visible (is_visible), its screen is visible, it is still visible after re-evaluating the
	    // visibility value, and no exposure is pending.
	    boolean exposed = is_visible && screen.visible;

	    // Visibility is set up on demand so a fresh value is read below.
	    if ( !visibility_obj.setup_valid )
		GlgMessage.msDISetup( visibility_obj );

	    double visibility = ((GlgDDataPoint)visibility_obj).xf_value;

	    // Negative values or values above 0.499999 mean visible: 0.5 and -1 show the viewport, 0.3
	    // hides it.
	    boolean visible = visibility < 0.0 || visibility > 0.499999;
	    is_visible = visible;

	    screen.obSendMessage( draw_message );

	    // needs_update is cleared only after a real draw, so a hidden or unexposed viewport keeps
	    // its pending update.
	    if ( visible && exposed && !screen.wait_for_exposure ) {
		GlgXScreen.scDrawGraphics( screen, true, null );
		needs_update = false;
	    }
	    else {
		// A viewport not drawn now still gets its draw setup done when invalid, except in the a055
		// path.
		if ( !((GlgDrawMessage)draw_message).a055 && !setup_valid )
		    GlgMessage.msDISetup( this );

		// A hidden viewport still lets its children run their updates.
		if ( !visible )
		    GlgXScreen.vpUpdateChildren( this, null );
	    }
	}

	return 0;
    }

    /**
     * Static draw for printing and image output. Returns 1 in every path except a failed screen
     * open, which returns 0.
     */
    int vpStaticDraw( GlgMessage static_draw_message ) {
	GlgScreen screen = (GlgScreen)this.screen;

	if ( screen.open_failed ) {
	    return 0;
	}

	// When nested (vp_nesting != 0), a viewport that is its own top-level window and not inside a parent
	// widget is not drawn into the parent's output.
	if ( ((GlgBaseDrawMessage)static_draw_message).vp_nesting != 0 &&
	                    screen.parent_widget == null &&
	    ( screen.parent_screen == null ||
	                             screen.top_shell_type != 0 ) )
	    return 1;

	// children_pass is cleared while the screen and background are drawn, set while the children are drawn,
	// and restored to the caller's value at the end.
	boolean children_pass = ((GlgStaticDrawMessage)static_draw_message).children_pass;
	((GlgStaticDrawMessage)static_draw_message).children_pass = false;

	// The screen gets the message first with children_pass cleared; drawn_obj gets it twice below,
	// first with children_pass false and then true.
	screen.obSendMessage( static_draw_message );

	// Native widget backgrounds replace the viewport's own background and grid drawing.
	boolean native_draw_bg = screen.scNativeWidgetBG();

	if ( !native_draw_bg ) {
	    GlgXDraw.vpDraw( this, static_draw_message );
	    GlgXDraw.vlDrawGrid( this, static_draw_message );
	}

	((GlgBaseDrawMessage)static_draw_message).vp_nesting++;
	drawn_obj.obSendMessage( static_draw_message );

	// Custom drawing runs after the first drawn_obj pass, before the native widget image is drawn.
	if ( GlgGlobal.custom_draw_cb != null && custom_draw_callback != null )
	    GlgGlobal.custom_draw_cb.Callback(
		this, null, static_draw_message, 0 );

	// The Swing widget is painted into an RGB image of the screen's size and then drawn into the
	// output.
	if ( screen.scNativeWidgetBG() ) {
	    // Draw the Java Swing widget

	    BufferedImage image = new BufferedImage
		( screen.width, screen.height, BufferedImage.TYPE_INT_RGB );

	    if ( image == null ) {
		GlgGlobal.ErrorHandler( "Can't generate image.", 2, null );
	    }
	    else {
		// The screen's drawable and free_drawable are saved and free_drawable cleared around
		// printAll; scDrawableSet puts them back.
		Graphics drawable_save = screen.drawable;
		boolean free_drawable_save = screen.free_drawable;
		screen.free_drawable = false;

		Graphics graphics = image.getGraphics();

		((JComponent)((GlgScreen)this.screen).widget).printAll( graphics );

		GlgXScreen.scDrawableSet
		    ( screen, drawable_save, free_drawable_save );

		graphics.dispose();

		// Stream type 2 writes the image to the PostScript context at 0,0; every other stream
		// draws it on the screen's Graphics at 0,0.
		switch ( screen.stream_type ) {
		    case 2:
			GlgPostScript.PSDrawPixmap
			    ( ((GlgStaticDrawMessage)
			                  static_draw_message).psContext,
			      null, image, screen.width, screen.height, 0.0, 0.0 );
			break;

		    default:
			screen.drawable.drawImage( image, 0, 0, null );
			break;
		}
		image.flush();
	    }
	}

	((GlgStaticDrawMessage)static_draw_message).children_pass = true;

        // With children_update set, the children are drawn with the pan scrollbars and patch marked invisible
        // (is_visible false). The saved flags are put back afterwards.
        if ( ((GlgStaticDrawMessage)static_draw_message).children_update &&
             pan != 0 ) {
            // Each bar's is_visible is saved, cleared for the pass and then restored in the same
            // order.
            boolean pan_active_h = false;
            boolean pan_active_v = false;
            boolean pan_active_patch = false;

            if ( pan_x_obj != null ) {
                pan_active_h = pan_x_obj.is_visible;
                pan_x_obj.is_visible = false;
            }

            if ( pan_y_obj != null ) {
                pan_active_v = pan_y_obj.is_visible;
                pan_y_obj.is_visible = false;
            }

            if ( patch != null ) {
                pan_active_patch = patch.is_visible;
                patch.is_visible = false;
            }

            drawn_obj.obSendMessage( static_draw_message );

            if ( pan_x_obj != null )
                pan_x_obj.is_visible = pan_active_h;
            if ( pan_y_obj != null )
                pan_y_obj.is_visible = pan_active_v;
            if ( patch != null )
                patch.is_visible = pan_active_patch;
        }
        else
            drawn_obj.obSendMessage( static_draw_message );

	((GlgStaticDrawMessage)static_draw_message).children_pass = false;

	((GlgBaseDrawMessage)static_draw_message).vp_nesting--;

	// Border is drawn for output_type 1 without a native background, except around the outermost
	// viewport (vp_nesting back at 0) of a children_update pass.
	if ( ((GlgBaseDrawMessage)static_draw_message).output_type == 1 &&
	     ( !((GlgStaticDrawMessage)static_draw_message).children_update ||
	       ((GlgBaseDrawMessage)static_draw_message).vp_nesting != 0 )
	   && !native_draw_bg )
	    GlgXDraw.vpDrawBorder( this, static_draw_message );

	((GlgStaticDrawMessage)static_draw_message).restore_pass = true;
	// The screen gets the message a second time with restore_pass set, after the children. restore_pass is cleared
	// and children_pass restored before returning.
	screen.obSendMessage( static_draw_message );
	((GlgStaticDrawMessage)static_draw_message).restore_pass = false;
	((GlgStaticDrawMessage)static_draw_message).children_pass = children_pass;

	// Returns 1 after drawing, the same value as the skipped nested case.
	return 1;
    }

    /**
     * Reset: detaches from the parent's update list, resets children and attributes, and clears
     * every runtime field set up by hierarchy setup, draw setup and panning.
     */
    int vpReset( GlgMessage reset_message ) {
	// Blocks vpChange for the rest of the reset.
	resetting = true;

	GlgXTooltip.AbortTooltipGen( this, null, true, true, true, null );
	update_box = null;

	// Remove this viewport from the parent's child update list
	GlgObject parent_viewport = this.parent_viewport;
	// The parent's list is searched only if it has pending child updates; the loop repeats until
	// Find returns null, so duplicate entries are all removed.
	if ( parent_viewport != null &&
		 ((GlgViewport)parent_viewport).some_child_vp_update )
	{
	    Object child;

	    do {
		child = ((GlgContainer)((GlgViewport)
			       parent_viewport).child_update_array).Find
		                  ( this, 0, 0,
		                    null, 0, 0, false );

		if ( child != null )
		    ((GlgContainer)((GlgViewport)
			parent_viewport).child_update_array).Delete
			 	( 3, 0, null, false,
			          null, null );
	    } while ( child != null );
	}

	// Handler, drawing, light, attributes and screen are reset in this order, the screen last.
	if ( handler != null )
	    handler.obSendMessage( reset_message );

	drawn_obj.obSendMessage( reset_message );

	if ( light_obj != null )
	    light_obj.obSendMessage( reset_message );

	vpTraverseUpperSet( reset_message );

	screen.obSendMessage( reset_message );

	// Regions and the concatenated transformation are dropped; something_to_update stays set so
	// the next draw repaints everything.
	concat_xf0 = null;

	GlgXDraw.DestroyRegion( this );
	region_created = false;
	update_region = null;
	update_region_empty = true;
	something_to_update = true;

	is_embedded = false;

	some_child_vp_update = false;
	child_update_array = null;
	lv_array = null;

	((GlgScreen)screen).parent_screen = null;

	// Callback targets inherited in hierarchy setup are cleared, while ones equal to this are
	// kept, mirroring the rule used there.
	if ( input_callback_vl != this ) {
	    input_callback = null;
	    input_callback_vl = null;
	}
	if ( select_callback_vp != this )
	    select_callback_vp = null;
	if ( trace_callback_vp != this )
	    trace_callback_vp = null;
	if ( trace2_callback_vp != this )
	    trace2_callback_vp = null;
	if ( h_callback_vp != this )
	    h_callback_vp = null;

	record_array = null;
	active_record = null;

	zoom_mode = 0;
	custom_zoom = false;

	// The zoom rectangle lives in drawn_obj, so it is removed from there before the reference is
	// dropped.
	if ( zoom_rect != null ) {
	    GlgUtil.cpDeleteObject( drawn_obj, zoom_rect );
	    zoom_rect = null;
	}

	// pan becomes 0 while the scrollbar objects stay in drawn_obj; the next setup rebuilds pan
	// from pan_hint.
	pan = 0;

	// The real box goes back to cache slot 2 and must not be reused after this.
	if ( real_box != null ) {
	    if ( real_box != null ) {
		GlgUtil.FreeCacheObject( real_box, 2 );
		real_box = (GlgCube)null;
	    }
	    real_box = null;

	    real_box_valid = false;
	}

	return 0;
    }

    /**
     * Reacts to a changed child by setting the flag for the next draw setup or redraw. Returns 1
     * during a reset and 0 otherwise.
     */
    int vpChange( GlgMessage change_message ) {
	GlgObject child_a060 =
	    ((GlgBaseChangeMessage)change_message).changed_obj;

	GlgScreen screen = (GlgScreen)this.screen;

	if ( resetting ) return 1;

	// The handler hears about every child change before the viewport processes it.
	if ( child_a060 != null && handler != null )
	    ((GlgFunction)handler).fnChangeCall( change_message );

	// A change in the drawing itself only marks the screen as resized when the drawing's
	// transformation has setup_valid clear. It never sets attr_change.
	if ( child_a060 == drawn_obj ) {
	    if ( !drawn_obj.xform.setup_valid )
		screen.was_resized = true;

	    return 0;
	}
	else
	    attr_change = true;

	// A change with no changed object has just set attr_change and needs nothing more.
	if ( child_a060 == null ) return 0;

	// Moving a corner needs both a redraw and a resize.
	if ( child_a060 == point1_obj ||
	     child_a060 == point2_obj ) {
	    needs_update = true;
	    needs_resize = true;
	}
	else if ( child_a060 == thick_obj ) {
	    // Thickness and base size only need a resize.
	    needs_resize = true;
	}
	else if ( child_a060 == edge_color_obj ) {
	    // An edge color change drops the region so the whole area is redrawn.
	    GlgXDraw.DestroyRegion( this );
	    something_to_update = true;
	}
	else if ( child_a060 == fill_color_obj ) {
	    bg_change = true;
	}
	else if ( child_a060 == base_size ) {
	    needs_resize = true;
	}
	else if ( child_a060 == handler_disabled ) {
	    // Disabling also stops a running tooltip button repeat on this viewport and releases it if
	    // it is the active button.
	    disabled_change = true;

	    if ( this == GlgXTooltip.ButtonRepeatObject )
		GlgXTooltip.StopButtonRepeatTimer( false );

	    if ( this == GlgButtonHandler.ActiveButton )
	        GlgButtonHandler.FixStuckButton
		    ( null, false, false );
	}

	return 0;
    }

    /**
     * Returns 1 without testing anything.
     */
    int vpIsSelected( GlgMessage message )
    {
        return 1;
    }

    // Translates the selection box into this viewport's screen space
    // before passing the message to the children
    int vpDrawingIsSelected( GlgMessage drawing_is_selected_message )
    {
	GlgCube original_box_ref =
	    ((GlgBaseSelectionMessage)drawing_is_selected_message).select_box;
	GlgCube original_box = null;
	GlgObject send_ob = ((GlgIsSelectedMessage)
                          drawing_is_selected_message).selected_obj;
	// vp1 is the viewport of the object that sent the selection, or that object when it is a
	// viewport.
	GlgObject vp1 = send_ob.object_kind == 13 ?
			send_ob : ((GlgViewported)send_ob).parent_viewport;

	// When this is not the sender's viewport, the box is copied into a cached cube and moved into
	// this viewport's coordinates.
	if ( this != vp1 ) {
	    original_box = (GlgCube)GlgUtil.GetCacheObject( 2 );
	    original_box.p1.x = original_box_ref.p1.x;
	    original_box.p1.y = original_box_ref.p1.y;
	    original_box.p2.x = original_box_ref.p2.x;
	    original_box.p2.y = original_box_ref.p2.y;

	    GlgObject screen2 = this.screen;
	    GlgObject screen1 = ((GlgViewport)vp1).screen;

	    // With a hidden widget the box is shifted by the summed origins up to vp1; otherwise both
	    // corners go through scTranslate from vp1's screen to this one.
	    if ( !((Component)((GlgScreen)this.screen).widget).isVisible() ) {
		GlgPoint offset = (GlgPoint)GlgUtil.GetCacheObject( 3 );
		vpFindParentOffset( this, vp1, offset );

		original_box.p1.x -= offset.x;
		original_box.p2.x -= offset.x;
		original_box.p1.y -= offset.y;
		original_box.p2.y -= offset.y;

		if ( offset != null ) {
		    GlgUtil.FreeCacheObject( offset, 3 );
		    offset = (GlgPoint)null;
		}
	    }
	    else {
		GlgXScreen.scTranslate( screen1, screen2,
					original_box.p1 );
		GlgXScreen.scTranslate( screen1, screen2,
					original_box.p2 );
	    }

	    ((GlgBaseSelectionMessage)drawing_is_selected_message).select_box =
		original_box;
	}
	((GlgIsSelectedMessage)drawing_is_selected_message).selected_obj = this;
	// Children see this viewport as the selected object and the translated box; both are restored
	// afterwards, and the cached cube is returned to slot 2.
	drawn_obj.obSendMessage( drawing_is_selected_message );

	((GlgBaseSelectionMessage)drawing_is_selected_message).select_box =
	    original_box_ref;
	((GlgIsSelectedMessage)drawing_is_selected_message).selected_obj = send_ob;

	if ( original_box != null ) {
	    GlgUtil.FreeCacheObject( original_box, 2 );
	    original_box = (GlgCube)null;
	}

	return 1;
    }

    /**
     * Adds the screen origins of drawing_area_vp and each parent viewport up to, but not
     * including, top_vp into offset.
     */
    void vpFindParentOffset( GlgObject drawing_area_vp,
			     GlgObject top_vp, GlgPoint offset ) {
	GlgObject vp2 = drawing_area_vp;

	// Example: this origin (10,20), parent (5,5), grandparent top_vp gives (15,25) added. The
	// first viewport's origin is added even if it is top_vp.
	do {
	    offset.x += ((GlgScreen)((GlgViewport)vp2).screen).x_orig;
	    offset.y += ((GlgScreen)((GlgViewport)vp2).screen).y_orig;
	    vp2 = ((GlgViewported)vp2).parent_viewport;
	} while ( vp2 != null && vp2 != top_vp );

	// If the chain ends without reaching top_vp, the offset is zeroed instead of returning a
	// partial sum.
	if ( vp2 != top_vp ) {
	    offset.x = 0.0;
	    offset.y = 0.0;
	}
    }

    /**
     * Only the two corner points are visited for these traversals.
     */
    int vpTraverseCP( GlgMessage traverse_cp_message ) {
	point1_obj.obSendMessage( traverse_cp_message );
	point2_obj.obSendMessage( traverse_cp_message );
	return 0;
    }

    /**
     * Handles viewport update requests. update_op selects the kind, and update_subop selects the sub-kind for
     * update_op 0.
     */
    int vpUpdateViewports( GlgMessage message ) {
	switch( ((GlgUpdateViewportsMessage)message).update_op ) {
	    case 0:
		switch ( ((GlgUpdateViewportsMessage)message).update_subop ) {
		    // Subop 0 marks the whole area for redraw and forwards to the children; subop 1 does
		    // the same plus a resize and invalid setup.
		    case 0:
			vpMarkWholeVP( false );
			GlgMessage.msChange( this );
			drawn_obj.obSendMessage( message );
			break;

		    case 1:
			vpMarkWholeVP( true );
			GlgMessage.msChange( this );
			drawn_obj.obSendMessage( message );
			break;

		    // Subop 2 clears hi_valid; subops 3 and 4 resize or unmap the screen without
		    // forwarding.
		    case 2:
			hi_valid = false;
			GlgMessage.msChange( this );
			break;

		    case 3:
			GlgXScreen.scResizeScreen( screen, this );
			break;

		    case 4:
			GlgXScreen.scUnmap( screen );
			break;

		    default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}
		break;

	    case 1:
		// forward_mode == 1 passes the message on to the children. Otherwise a top_shell_type 0 viewport
		// adds itself to the child_window_vps list, and the list is created on first use.
		if ( ((GlgUpdateViewportsMessage)message).forward_mode == 1 )
 		    drawn_obj.obSendMessage( message );
		else {
		    if ( ((GlgScreen)screen).top_shell_type == 0 ) {
			if ( ((GlgUpdateViewportsMessage)message).child_window_vps == null )
                            ((GlgUpdateViewportsMessage)message).child_window_vps =
				new GlgDynArray( 1, 0, 0 );

			((GlgContainer)((GlgUpdateViewportsMessage)message).
			     child_window_vps).Add( this, 0, 0, null, null );
		    }
		}
		break;

	    // Marks this screen as not visible and forwards the message so nested viewports do the
	    // same.
	    case 3:
	        ((GlgScreen)screen).visible = false;
		drawn_obj.obSendMessage( message );
		break;

	    case 4: {
		// Swing paint pass for child viewports drawn inside another window; a viewport not yet
		// exposed, not visible or with its own top shell returns 0.
		if ( !GlgGlobal.use_swing )
		    break;

		GlgScreen screen = (GlgScreen)this.screen;

		if ( !screen.got_first_exposure || !is_visible ||
		      screen.top_shell_type != 0 )
		    return 0;

		Graphics sd = ((GlgUpdateViewportsMessage)message).paint_graphics;
		Rectangle cbox = (Rectangle)GlgUtil.GetCacheObject( 1 );
		((Component)screen.widget).getBounds( cbox );

		// Painting happens only if the widget's bounds intersect the Graphics clip.
		if ( GlgSwing.HitClip( sd, cbox.x, cbox.y,
				       cbox.width, cbox.height ) ) {
		    // The shared Graphics is moved to the widget's bounds and clipped to them while the
		    // widget and its children paint. The offset, clip and paint_clip are restored afterwards, so
		    // siblings paint in the right place.
		    sd.translate( cbox.x, cbox.y );

		    Rectangle cbox_save = ((GlgUpdateViewportsMessage)message).paint_clip;
		    sd.clipRect( 0, 0, cbox.width, cbox.height );

		    Rectangle clip_bounds = sd.getClipBounds();
		    ((GlgUpdateViewportsMessage)message).paint_clip = clip_bounds;

		    ((GlgPaintComponent)screen.widget).PaintComponent( sd );

		    drawn_obj.obSendMessage( message );

		    sd.translate( -cbox.x, -cbox.y );
		    sd.setClip( cbox_save );
		    ((GlgUpdateViewportsMessage)message).paint_clip = cbox_save;
		}

		// The cached rectangle goes back to slot 1 after the paint.
		if ( cbox != null ) {
		    GlgUtil.FreeCacheObject( cbox, 1 );
		    cbox = (Rectangle)null;
		}
		break;
	    }

	    // Update op 5 is accepted with no action.
	    case 5:
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		break;
	}

	return 0;
    }

    /**
     * Drops the update region so the whole viewport repaints; add_bars also forces a resize and a
     * new draw setup.
     */
    void vpMarkWholeVP( boolean add_bars ) {
	if ( add_bars ) {
	    needs_resize = true;
	    setup_valid = false;
	}

	GlgXDraw.DestroyRegion( this );
	something_to_update = true;
    }

    /**
     * Only GlgViewport objects drop their region here; the change notice is sent for every kind.
     */
    void vlForceRedraw() {
	if ( object_kind == 13 )
	    vpMarkWholeVP( false );

	GlgMessage.msChange( (GlgObject)this );
    }

    /**
     * Brings a set-up viewport up to date on screen, redirecting a light viewport to its parent
     * viewport.
     */
    static void vpUpdateDraw( GlgObject vp ) {
	if ( !vp.hi_setup )
	    return;

	if ( vp.object_kind == 46 ) {
	    vp = vp.object_kind == 13 ? vp : ((GlgViewported)vp).parent_viewport;
	    vpUpdateDraw( vp );
	    return;
	}

	// An invalid viewport gets draw setup if needed and then a draw message with a053 set, which
	// vpDraw handles through its inline path.
	if ( !vp.setup_valid ) {
	    if ( !vp.di_setup ||
		 !((GlgViewport)vp).screen.setup_valid )
		GlgMessage.msDISetup( vp );

	    GlgMessage update_message = GlgUtil.NewMessage( 38 );
	    ((GlgDrawMessage)update_message).a053 = true;

	    vp.obSendMessage( update_message );

	    GlgUtil.FreeCacheObject( update_message, 14 );
	    update_message = null;
        }
	else if ( ((GlgViewport)vp).some_child_vp_update ) {
	    // A valid viewport with pending child updates redraws only those children.
	    GlgXScreen.vpUpdateChildren( vp, null );
        }
    }

    /**
     * Hierarchy setup runs first when needed, since vpUpdateDraw does nothing for a viewport that
     * is not set up.
     */
    void vpInitialDraw() {
	if ( !hi_setup )
	    GlgMessage.msHISetup( this );

	vpUpdateDraw( this );
    }

    /**
     * Soft reset of a set-up viewport; calling it on one never set up only reports an error.
     */
    void vpReset() {
	if ( hi_setup ) {
	    obSoftResetLong( false );
	}
	else
	    GlgGlobal.ErrorHandler ( "Viewport was not setup.", 2, null );
    }

    /**
     * Print mode 1 paints to a Graphics and mode 2 writes PostScript to the file named by stream.
     * Portrait and stretch are stored in globals first for both modes.
     */
    boolean vpPrint( int print_mode, Object stream, double x, double y,
	     double width, double height, boolean portrait, boolean stretch ) {
	GlgGlobal.ps_portrait = portrait;
	GlgGlobal.ps_stretch = stretch;

	switch( print_mode ) {
	    case 1:
		return vpWindowsPrint(
		    (Graphics)stream, false, null, false );

	    case 2:
		// The PostScript layout box runs from (x,y) to (x+width, y+height); x 0, y 0, width 800,
		// height 600 gives (800,600).
		GlgGlobal.ps_layout.p1.x = x;
		GlgGlobal.ps_layout.p1.y = y;
		GlgGlobal.ps_layout.p2.x = x + width;
		GlgGlobal.ps_layout.p2.y = y + height;
		return vpStaticDraw( (String)stream ) != 0;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		return false;
	}
    }

    /**
     * Prints to a Graphics. With use_subregion it sends a static draw message under a lock,
     * covering client_area_box or the whole screen when that is null; otherwise it paints the
     * widget with printAll.
     */
    boolean vpWindowsPrint( Graphics sd, boolean use_subregion,
			    Rectangle client_area_box, boolean update_children ) {

	if ( !hi_setup || !di_setup ) {
	    GlgGlobal.ErrorHandler ( "Viewport has to be realized before printing.", 2, null );

	    return false;
        }

	if ( GlgGlobal.graphics2D && sd != null )
	    GlgJava2D.SetRenderingHints( sd, screen );

	// The lock is released after the message returns, and the message goes back to cache slot 14.
	if ( use_subregion ) {
	    GlgObject.Lock( 10, false );

	    GlgMessage draw_message = GlgUtil.NewMessage( 39 );

	    ((GlgStaticDrawMessage)draw_message).draw_graphics = sd;
	    ((GlgStaticDrawMessage)draw_message).children_pass = true;
	    ((GlgBaseDrawMessage)draw_message).output_type = 1;
	    ((GlgStaticDrawMessage)draw_message).children_update = update_children;

	    if ( client_area_box != null ) {
	        ((GlgStaticDrawMessage)draw_message).area_x =
		    client_area_box.x;
	        ((GlgStaticDrawMessage)draw_message).area_y =
		    client_area_box.y;
	        ((GlgStaticDrawMessage)draw_message).area_width =
		    client_area_box.width;
	        ((GlgStaticDrawMessage)draw_message).area_height =
		    client_area_box.height;
	    }
	    else {
	        ((GlgStaticDrawMessage)draw_message).area_x = 0;
	        ((GlgStaticDrawMessage)draw_message).area_y = 0;
	        ((GlgStaticDrawMessage)draw_message).area_width =
		    ((GlgScreen)screen).width;
	        ((GlgStaticDrawMessage)draw_message).area_height =
		    ((GlgScreen)screen).height;
	    }

	    int retval = obSendMessage( draw_message );

	    GlgUtil.FreeCacheObject( draw_message, 14 );
	    draw_message = null;

	    GlgObject.Unlock();

	    return(retval != 0 ? true : false);
        }

 	// Without a subregion only a widget that is an AWT Component can be printed.
 	Object widget = ((GlgScreen)screen).widget;

	if ( widget != null && widget instanceof Component ) {
	    ((Component)widget).printAll( sd );
	    return true;
	}

	GlgGlobal.ErrorHandler ( "Can't print a viewport with no graphics.", 2, null );
	return false;
    }

    /**
     * Writes the viewport to a PostScript file by sending a static draw with output_type 2.
     * Returns 0 if not realized or the stream cannot be created, otherwise the PSDestroy result.
     */
    int vpStaticDraw( String filename ) {
	if ( !hi_setup || !di_setup ) {
	    GlgGlobal.ErrorHandler ( "Viewport has to be realized before printing.", 2, null );

	    return 0;
         }

	GlgObject stream = GlgPostScript.PSCreate( filename );
 	if ( stream == null ) return 0;

 	GlgMessage draw_message = GlgUtil.NewMessage( 39 );
 	((GlgStaticDrawMessage)draw_message).psContext = stream;
 	((GlgStaticDrawMessage)draw_message).children_pass = true;
 	((GlgBaseDrawMessage)draw_message).output_type = 2;

	obSendMessage( draw_message );

 	GlgUtil.FreeCacheObject( draw_message, 14 );
 	draw_message = null;

	return(GlgPostScript.PSDestroy( stream ) ? 1 : 0);
    }

    /**
     * Walks from the drawing's transformation through the first input of type 18 transformations
     * until it reaches a type 5 one; any other type reports an error and returns null.
     */
    static GlgObject vlGetZoomXform( GlgObject vp ) {
	GlgObject xform =
	    vp.object_kind == 13 ? (((GlgViewport)vp).
		drawn_obj).xform :
		(((GlgLightViewport)vp).
		drawn_obj).xform;

	for ( ; ; ) {
	    switch( ((GlgXform)xform).type ) {
		case 5:
		    return xform;

		case 18:
		    xform = ((GlgXform)xform).obj1;
		    continue;

		default:
		    GlgGlobal.ErrorHandler( "Invalid zoom xform.", 1, null );
		    return null;
            }
        }
    }

    /**
     * Finds the viewport handle for obj. A type 3 object with no inherited_xf_list belongs to the drawing area.
     * Otherwise the search goes up the parents until one has object_level of 2 or more.
     */
    static GlgObject obGetViewportContainer( GlgObject obj ) {
	GlgObject vp_handle = null;

	switch ( obj.object_kind ) {
	    case 2:
		vp_handle = null;
		break;

	    // A type 3 object without xform_obj belongs to the drawing area. With one, the search
	    // stops with no handle if a parent is missing or the climb reaches an object_kind 2
	    // parent.
	    case 3:
		if ( ((GlgXformed)obj).xform_obj == null )
		    vp_handle = GlgGlobal.drawing_area_vl;
		else {
		    do {
			if ( obj == null ) break;
			obj = GlgHIUtil.obGetParent( obj );
			if ( obj == null ) break;
			if ( obj.object_level >= 2 )
			    {
				vp_handle = ((GlgViewported)obj).nearest_viewport;
				break;
			    }
		    } while ( obj.object_kind != 2 );
		}
		break;

	    // Other kinds carry their nearest viewport directly.
	    default:
		vp_handle = ((GlgViewported)obj).nearest_viewport;
		break;
        }
	return vp_handle;
    }

    /**
     * Sets or multiplies the zoom factor and reports the change on the data object.
     */
    static void vlSetZoomFactor( GlgObject vp, double around_val, boolean set_factor )
    {
	GlgObject zf_dp = vp.object_kind == 13 ?
	    ((GlgDataPoint)((GlgViewport)vp).zoom_factor).data_obj :
	    ((GlgDataPoint)((GlgLightViewport)vp).zoom_factor).data_obj;

	// Multiplying composes zoom steps: factor 2 with around_val 1.5 becomes 3.
	if ( set_factor )
	    ((GlgDDataValue)zf_dp).value = around_val;
	else {
	    ((GlgDDataValue)zf_dp).value *= around_val;
	}
	GlgMessage.msChange( zf_dp );
    }

    /**
     * Returns the attribute object for attr_id. Screen, drawing, light and rendering attributes are
     * passed on to those objects. Flags and bytes come back as new double values, so changing the
     * result does not change the viewport.
     */
    public Object GetSpecAttribute( int attr_id ) {
	switch ( attr_id ) {
	    case 3:
		return adata;

	    case 34:
		return handler;

	    case 38:
		return drawn_obj;

	    case 40:
		return point1_obj;

	    case 41:
		return point2_obj;

	    // These attribute ids belong to the screen and are passed on to it unchanged.
	    case 44:  case 100: case 101: case 102:
	    case 106: case 107: case 108: case 109:
	    case 110: case 111: case 112: case 113:
	    case 127: case 128: case 141: case 144:
	    case 145: case 146: case 147: case 148:
	    case 150: case 151: case 152: case 154:
	    case 155: case 158: case 160: case 180:
	    case 207: case 208: case 253: case 254:
	    case 266: case 291: case 440: case 447:
	    case 450:
		return ((GlgInterface)screen).GetSpecAttribute( attr_id );

	    case 45:
		return edge_color_obj;

	    case 46:
		return fill_color_obj;

	    case 48:
		return thick_obj;

	    case 50:
		return screen;

	    case 77:
		return ((GlgInterface)drawn_obj).GetSpecAttribute( attr_id );

	    // Light attributes return null when there is no light object.
	    case 103: case 104: case 105:
	    case 122: case 123: case 125:
		if ( light_obj == null )
		    return null;
		else
		    return ((GlgInterface)light_obj).
			GetSpecAttribute( attr_id );

	    // Flags and byte fields come back as new double values, for example pan_hint 12 as 12.0.
	    case 124:
		return GlgUtil.NewDoubleValue ( comm_active ? 1.0 : 0.0 );

	    case 126: case 407:
		return handler_disabled;

	    case 138:
		return (Object)comm_name;

	    case 184: case 185: case 186:
	    case 187: case 188: case 189:
		// Rendering attributes return null when renderingAttr is not set.
		if ( renderingAttr == null )
		    return null;
		else
		    return ((GlgInterface)renderingAttr).GetSpecAttribute( attr_id );

	    case 195:
		return renderingAttr;

	    case 202:
		return GlgUtil.NewDoubleValue( pan_hint );

	    case 203:
		return pan_x_obj;

	    case 204:
		return pan_y_obj;

	    case 205:
		return patch;

	    case 206:
		return GlgUtil.NewDoubleValue( zoom_enabled ? 1.0 : 0.0 );

	    case 210:
		return GlgUtil.NewDoubleValue( process_mouse );

	    case 211:
		return GlgUtil.NewDoubleValue( zoom_mode );

	    case 212:
		return zoom_factor;

	    case 229: case 398:
		return zoom_obj;

	    case 236:
		return hdata;

	    case 252:
		return xy_ratio;

	    case 276:
		return GlgUtil.NewDoubleValue( pan_disabled ? 1.0 : 0.0 );

	    case 397:
		return GlgUtil.NewDoubleValue( pan );

	    case 406:
		return GlgUtil.NewDoubleValue( keep_edit_ratio ? 1.0 : 0.0 );

	    case 436:
		return GlgUtil.NewDoubleValue( has_input_cb ? 1.0 : 0.0 );

	    case 437:
		return (Object)script_file;

	    case 439:
		return base_size;

	    case 463:
		return inner_width_obj;

	    case 464:
		return inner_height_obj;

	    case 491:
		return GlgUtil.NewDoubleValue( scrollbar_type_hint );

	    case 492:
		return GlgUtil.NewDoubleValue( scrollbar_type );

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		return null;
        }
    }

    /**
     * Stores the attribute for attr_id and returns false for read-only or unknown ids. Flags treat
     * a value as true when its integer part is nonzero, so 0.6 counts as false.
     */
    public boolean SetSpecAttribute( int attr_id, Object attr_value ) {
	switch ( attr_id ) {
    	    case 3:
		adata = (GlgObject)attr_value;
		return true;

    	    case 34:
		handler = (GlgObject)attr_value;
		return true;

	    case 38:
		drawn_obj = (GlgObject)attr_value;
		return true;

	    case 40:
		// When the current point is an object_kind 3 object, its value is set in place. Otherwise the
		// object is replaced, and setting null returns false.
		if ( point1_obj != null && point1_obj.object_kind == 3 )
		    return GlgAttribute.SetAttr( point1_obj, attr_value );
		else {
		    point1_obj = (GlgObject)attr_value;
		    return point1_obj != null;
		}

	    case 41:
		if ( point2_obj != null && point2_obj.object_kind == 3 )
		    return GlgAttribute.SetAttr( point2_obj, attr_value );
		else {
		    point2_obj = (GlgObject)attr_value;
		    return point2_obj != null;
		}

	    // Screen attributes are stored by the screen, with the same ids GetSpecAttribute passes
	    // on.
	    case 44:  case 100: case 101: case 102:
	    case 106: case 107: case 108: case 109:
	    case 110: case 111: case 112: case 113:
	    case 127: case 128: case 141: case 144:
	    case 145: case 146: case 147: case 148:
	    case 150: case 151: case 152: case 154:
	    case 155: case 158: case 160: case 180:
	    case 207: case 208: case 253: case 254:
	    case 266: case 291: case 440: case 447:
	    case 450:
                return ((GlgInterface)screen).SetSpecAttribute( attr_id, attr_value );

      	    case 45:
		if ( edge_color_obj != null && edge_color_obj.object_kind == 3 )
		    return GlgAttribute.SetAttr( edge_color_obj, attr_value );
		else {
		    edge_color_obj = (GlgObject)attr_value;
		    return edge_color_obj != null;
		}

      	    case 46:
		if ( fill_color_obj != null && fill_color_obj.object_kind == 3 )
		    return GlgAttribute.SetAttr( fill_color_obj, attr_value );
		else {
		    fill_color_obj = (GlgObject)attr_value;
		    return fill_color_obj != null;
		}

      	    case 48:
		if ( thick_obj != null && thick_obj.object_kind == 3 )
		    return GlgAttribute.SetAttr( thick_obj, attr_value );
		else {
		    thick_obj = (GlgObject)attr_value;
		    return thick_obj != null;
		}

	    case 50:
		screen = (GlgObject)attr_value;
		return true;

	    case 77:
		return ((GlgInterface)drawn_obj).SetSpecAttribute( attr_id, attr_value );

            // With no light object, light attributes are accepted and ignored, returning true.
            case 103: case 104: case 105:
            case 122: case 123: case 125:
                if ( light_obj == null )
                    return true;
                else
                    return ((GlgInterface)light_obj).
                        SetSpecAttribute( attr_id, attr_value );

	    case 124:
		comm_active = (int)((GlgDouble)attr_value).dvalue != 0;
		return true;

    	    case 126: case 407:
		handler_disabled = (GlgObject)attr_value;
		return true;

	    case 138:
		comm_name = (String)attr_value;
		return true;

	    case 184: case 185: case 186:
	    case 187: case 188: case 189:
		if ( renderingAttr == null )
		    return true;
		else
		    return ((GlgInterface)renderingAttr).SetSpecAttribute( attr_id, attr_value );

	    case 195:
		renderingAttr = (GlgObject)attr_value;
		return true;

    	    // Byte fields take the integer part of the value, narrowed to a byte.
    	    case 202:
		pan_hint = (byte)(int)((GlgDouble)attr_value).dvalue;
		return true;

    	    case 203:
		pan_x_obj = (GlgObject)attr_value;
		return true;

    	    case 204:
		pan_y_obj = (GlgObject)attr_value;
		return true;

    	    case 205:
		patch = (GlgObject)attr_value;
		return true;

	    case 206:
		zoom_enabled = (int)((GlgDouble)attr_value).dvalue != 0;
		return true;

	    case 210:
		process_mouse = (byte)(int)((GlgDouble)attr_value).dvalue;
		return true;

	    case 211:
		zoom_mode = (byte)(int)((GlgDouble)attr_value).dvalue;
		return true;

	    case 212:
		zoom_factor = (GlgObject)attr_value;
		return true;

	    case 229: case 398:
		zoom_obj = (GlgObject)attr_value;
		return true;

	    // hdata can be read but not set.
	    case 236:
		return false;

	    case 252:
		xy_ratio = (GlgObject)attr_value;
		return true;

    	    case 276:
		pan_disabled = (int)((GlgDouble)attr_value).dvalue != 0;
		return true;

	    case 397:
		// Read-only, can't be set
		return false;

    	    case 406:
		keep_edit_ratio = (int)((GlgDouble)attr_value).dvalue != 0;
		return true;

	    case 436:
		has_input_cb = (int)((GlgDouble)attr_value).dvalue != 0;
		return true;

	    case 437:
		script_file = (String)attr_value;
		return true;

	    case 439:
		base_size = (GlgObject)attr_value;
		return true;

    	    case 463:
		inner_width_obj = (GlgObject)attr_value;
		return true;

    	    case 464:
		inner_height_obj = (GlgObject)attr_value;
		return true;

	    // Only the hint is settable; the resolved type comes from vlSetScrollbarTypeWidth.
	    case 491:
		scrollbar_type_hint = (byte)(int)((GlgDouble)attr_value).dvalue;
		return true;

	    case 492:
		// Read-only, can't be set
		return false;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		return false;
        }
    }

    /**
     * Routes each message type to its handler; unlisted types return 0 without action.
     */
    public int SendMessage( GlgMessage message ) {
	switch ( message.type ) {
	    case 5: return vpHISetup( message );
	    case 6: return vpDISetup( message );
	    case 7: return vpReset( message );
	    // Draw list membership is handled by inherited methods.
	    case 16: return obAddToDrawList( message );
	    case 17: return obDeleteFromDrawList( message );
	    case 19: return vpChange( message );
	    case 22: return vpIsSelected( message );
	    case 23:
		return vpDrawingIsSelected( message );
	    case 24:
	    case 25:
	    case 26:
		return vpTraverseCP( message );
	    case 29:
	    case 30:
	    case 31:
	    case 32:
		return vpTraverseSaved( message );
	    case 33:
	    case 34:
	    case 35:
	    case 41: return vpTraverseAll( message );
	    case 36: return vpReadWrite( message );
	    case 38: return vpDraw( message );
	    case 39: return vpStaticDraw( message );
	    case 40:
		return vpUpdateViewports( message );
	    default: return 0;
        }
    }
}
