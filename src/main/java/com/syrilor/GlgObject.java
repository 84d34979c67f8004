/*
 * Root of the object model: every element inherits the common header fields and the message
 * dispatcher here. obSendMessage routes setup, draw setup, reset, change, save and load, resource
 * search, traversal, draw and selection messages through shared code wrapped around the class's
 * own SendMessage, so class code handles only its children. Hierarchy setup links parents and
 * builds the concatenated xform vector; draw setup computes visibility and screen boxes; reset
 * undoes both; a change climbs through parent_ref. The public calls for files, resources, tags,
 * editing and containers mostly delegate to GlgResUtil, GlgHIUtil and GlgUtil.
 */
package com.syrilor;

import java.awt.Toolkit;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Base of every object: the object type and level, the name, the attached xform, the parent
 * links and setup flags, message dispatch and the public calls.
 */
public abstract class GlgObject
{
    /** Object type, an index of GlgAttribute.obAttrTable. */
    byte object_kind;
    /** Level: 0 data, 1 xform, 2 viewported, 3 drawable. */
    byte object_level;
    String name;
    /**
     * The object's own transformation or null; it gets every common message before the other
     * attributes and is cloned with the object.
     */
    GlgObject xform;
    /** The parent, or the container of parents when is_parent_list is set. */
    GlgObject parent_ref;
    /** HasResources and IsNotResource. */
    boolean has_resources_flag, is_not_resource;
    /** HI setup done and valid, DI setup done and valid. */
    boolean hi_setup, hi_valid, di_setup, setup_valid;
    boolean first_di_setup, in_gis_object, a008b;
    /** Changed since the last draw; a new or loaded object has not been drawn yet. */
    boolean needs_update = true;
    boolean needs_resize, a017, is_parent_list;
    /** Visible. */
    boolean is_visible;
    boolean a022c;
    /** Global (data objects) and constraint state. */
    byte global_flag;
    byte cached_format_flag, a026;
    /** Coordinate flag. */
    byte coord_flag;
    byte notSelectable, reference_mode, draw_list_type, dataType, sort_order;
    boolean highlightFlag, alwaysChanged, genericFlag;
    boolean is_visited, is_selected, name_local, zsort_enabled, zsort_excluded, hidden, cached;
    boolean needs_xf_setup, flush_tags, needsRelayout;
    /**
     * Position of the object in the save order set by obListSaved, 0 for the first object written.
     */
    int sequence_number;

    /** Creates the class-specific copy of the object. */
    public abstract GlgObject Clone( GlgMessage msg );

    /** Common object constructor code, called once the type and level are set. */
    void obCreate()
    {
	// Only drawables (level 3 and up) get a visibility point; its data value starts at 1.
	if( object_level >= 3 )
	{
	    GlgDataPoint visibility = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue) visibility.data_obj).value = 1.;
	    ((GlgDrawable) this).visibility_obj = visibility;
	}
    }

    /**
     * Message dispatch: the part common to all objects around the class's own SendMessage, which
     * handles only the class's children. While the children get the message, a setup or reset
     * message names this object as their parent (setup_parent), and a hierarchy setup carries this
     * object's xform vector (inherited_xf_list).
     */
    int obSendMessage( GlgMessage msg )
    {
	// Save messages go only to obSaveLoad, which calls the class's SendMessage itself for the
	// class part.
	switch( msg.type )
	{
	case 36: return obSaveLoad( msg );
	case 5: return obHISetup( (GlgHISetupMessage) msg );
	case 6: return obDISetup( (GlgDISetupMessage) msg );
	case 7: return obReset( (GlgResetMessage) msg );
	case 19: return obChange( msg, null, null );
	case 33: return obFindResource( (GlgFindResMessage) msg );
	case 29: case 41:
	    // Once a traversal is stopped every later object ignores it; when the action returns false
	    // the stop flag is set and this object's children are skipped as well.
	    if( ((GlgTraverseAllMessage) msg).stop )
		return 0;
	    if( !((GlgTraverseAllMessage) msg).func.Action( this, ((GlgTraverseAllMessage) msg).data, msg ) )
	    {
		((GlgTraverseAllMessage) msg).stop = true;
		return 0;
	    }
	    /* fall through */
	case 30: case 31: case 32: case 34: case 35:
	{
	    // Types 29 and 41 arrive here after the action ran on this object; the class's children
	    // get the message before the common attributes such as the xform.
	    int ret = ((GlgInterface) this).SendMessage( msg );
	    obTraverseCommon( msg, false );
	    return ret;
	}
	case 38: case 39: return obDraw( (GlgBaseDrawMessage) msg );
	case 22: case 23: return obIsSelected( (GlgIsSelectedMessage) msg );
	// Every other type, including the draw-list messages 16 and 17, is left entirely to the class.
	default: return ((GlgInterface) this).SendMessage( msg );
	}
    }

    /**
     * Draw (types 38, 39): a drawable with a visibility point that is off draws nothing (a
     * viewport only hides its window); one whose rendering attributes have a shadow offset is
     * first drawn as its shadow, unless the message is already a parent's shadow pass.
     */
    int obDraw( GlgBaseDrawMessage msg )
    {
	GlgDrawable dr = this instanceof GlgDrawable ? (GlgDrawable) this : null;
	// Objects that are not drawable have no visibility or shadow, so the class draws them alone.
	if( dr == null )
	    return ((GlgInterface) this).SendMessage( msg );
	// A static draw's pass with children_pass clear reaches only the screen; the children of a viewport
	// draw in its pass with children_pass set.
	if( msg.type == 39 && !((GlgStaticDrawMessage) msg).children_pass && object_kind != 11 )
	    return 0;
	// An object that is not set up (or was reset) has no viewport to draw into. A hidden
	// viewport still draws, so that its screen takes its window off the screen.
	if( !hi_setup || dr.visibility_obj != null && !is_visible && ( object_kind != 13 || msg.type != 38 ) )
	    return 0;

	// The shadow pass reuses the message with isShadow set and clears it before the normal pass; a
	// parent's shadow pass arrives with the flag already set and skips this block. Only x and y
	// are tested, e.g. an offset of (3, 0) gives two class draws, (0, 0) one.
	if( !msg.isShadow && dr.renderingAttr instanceof GlgRenderingAttr )
	{
	    GlgPoint offset =
		((GlgGDataPoint) ((GlgRenderingAttr) dr.renderingAttr).shadow_offset_obj).xf_value;
	    if( offset.x != 0. || offset.y != 0. )
	    {
		msg.isShadow = true;
		((GlgInterface) this).SendMessage( msg );
		msg.isShadow = false;
	    }
	}
	return ((GlgInterface) this).SendMessage( msg );
    }

    /**
     * Selection (types 22, 23): an invisible drawable, or one whose box (screen_bbox) misses the
     * selection box, is not selected; else the class tests its shape or its children. A drawing
     * selection (23) gathers in selected_result the selected objects with no selected child,
     * the top ones first, leaving out the viewport it was sent to (its selected_obj).
     */
    int obIsSelected( GlgIsSelectedMessage msg )
    {
	// Only drawables test is_visible; data and xform objects always reach their class.
	if( object_level >= 3 && !is_visible )
	    return 0;
	// The root viewport skips the box test and is never added to the result itself.
	boolean root = this == msg.selected_obj;
	GlgCube box = msg.select_box, bb = object_level >= 3 ? ((GlgDrawable) this).screen_bbox : null;
	// Boxes compare inclusively, so touching edges count: a selection box from x 10 to 20 meets an
	// object box from 20 to 30 but not one from 21 to 30. Objects without a screen_bbox are not
	// filtered here.
	if( bb != null && !root && ( box.p2.x < bb.p1.x || box.p1.x > bb.p2.x ||
				     box.p2.y < bb.p1.y || box.p1.y > bb.p2.y ) )
	    return 0;
	// The result size taken before the class runs shows afterwards whether any descendant added
	// itself; only an object with no newly added descendant adds itself.
	int size = msg.selected_result == null ? 0 : ((GlgContainer) msg.selected_result).GetSizeI();
	int ret = ((GlgInterface) this).SendMessage( msg );
	if( msg.type == 23 && ret != 0 && !root && bb != null && ( msg.selected_result == null ||
	    ((GlgContainer) msg.selected_result).GetSizeI() == size ) )
	{
	    if( msg.selected_result == null )
		msg.selected_result = new GlgDynArray( 6, 0, 0 );
	    ((GlgContainer) msg.selected_result).Add( this, 0, 0, null, null );
	}
	return ret;
    }

    /**
     * Named resource search (type 33) below the object it starts from: a named object that is a
     * resource (not is_not_resource), or a resource reference by its from_name (giving its object), matches
     * search_name or, with a null search_name, goes to list. A named object with resources
     * (has_resources_flag) is not looked into. A soft link (link type 0) gives the resource at its res_path
     * from the object the search started from.
     */
    int obFindResource( GlgFindResMessage msg )
    {
	// Once a result exists every further object returns at once, which ends the search across
	// siblings too.
	if( msg.result != null )
	    return 1;
	// Depth 0 is the object the search was sent to: it never matches itself, and its own resource
	// flag does not stop the descent.
	if( msg.depth > 0 )
	{
	    GlgObject found = name != null && !is_not_resource &&
		( msg.search_name == null || msg.search_name.equals( name ) ) ? this : null;
	    // A resource reference matches by from_name; a soft link with a path yields the reference
	    // itself, resolved once the search is back at the start, any other yields its target
	    // object.
	    if( found == null && object_kind == 17 && msg.search_name != null &&
		msg.search_name.equals( ((GlgResourceReference) this).from_name ) )
		found = ((GlgResourceReference) this).link_type == 0 &&
		    ((GlgResourceReference) this).res_path != null ? this : ((GlgResourceReference) this).object;
	    if( found != null )
	    {
		if( msg.search_name != null )
		{
		    msg.result = found;
		    return 1;
		}
		// Without a search name every match is appended to msg.list and the search goes on.
		if( msg.list == null )
		    msg.list = new GlgList( 6 );
		((GlgContainer) msg.list).Add( found, 0, 0, null, null );
	    }
	    // A named object with resources ends the descent in both modes, though it was already
	    // matched or listed above.
	    if( name != null && has_resources_flag )
		return 0;
	}
	// depth counts the levels below the start object and is restored after the children, so
	// siblings see the same depth.
	msg.depth++;
	((GlgInterface) this).SendMessage( msg );
	obTraverseCommon( msg, false );
	msg.depth--;
	// Back at the start object, a soft link found below is resolved by its res_path from the start
	// object; a result whose name is the search name is kept as it is.
	if( msg.depth == 0 && msg.result instanceof GlgResourceReference &&
	    !msg.search_name.equals( ((GlgObject) msg.result).name ) )
	    msg.result = GlgResUtil.obGetTypedResourceGen( this, ((GlgResourceReference) msg.result).res_path,
							   4, false, false, !msg.reference_map );
	return msg.result != null ? 1 : 0;
    }

    /**
     * Sends msg to the attributes common to all objects: the xform (with concat, then the
     * concatenation hierarchy setup made of it), then for drawables the visibility, history,
     * custom data (unless no_reset), aliases, actions and rendering attributes. A hierarchy setup
     * gives these the object's own xform vector.
     */
    void obTraverseCommon( GlgMessage msg, boolean concat )
    {
	// Only xformed objects (level 2 and up) have a concatenated xform vector.
	GlgObject xf_list = object_level >= 2 ? ((GlgXformed) this).xform_obj : null;

	if( xform != null )
	{
	    xform.obSendMessage( msg );
	    // With concat the vector entry at the xform's role also gets the message unless it is the
	    // xform itself, so the concatenation made at setup is set up, updated and reset with the
	    // object.
	    GlgObject xf = concat && xf_list != null ?
		(GlgObject) ((GlgVector) xf_list).array[ ((GlgXform) xform).role ] : null;
	    if( xf != null && xf != xform )
		xf.obSendMessage( msg );
	}
	// The attributes, and then the class's children, inherit this object's vector; obHISetup puts
	// the caller's value back on return.
	if( msg.type == 5 && xf_list != null )
	    ((GlgHISetupMessage) msg).inherited_xf_list = xf_list;
	if( this instanceof GlgDrawable )
	{
	    GlgDrawable dr = (GlgDrawable) this;
	    // Order matters: the visibility point is processed before obDISetup reads it. customData
	    // is skipped whenever no_reset is set, for every message type.
	    for( GlgObject obj : new GlgObject[]{ dr.visibility_obj, dr.history, dr.no_reset ? null : dr.customData,
						  dr.aliases, dr.actions, dr.renderingAttr } )
		if( obj != null )
		    obj.obSendMessage( msg );
	}
    }

    /**
     * Hierarchy setup (type 5). The first setup links the parent (setup_parent), sets up the xform (with
     * this object as its first parent), takes the viewport and light viewport from the message
     * (level 2 and up), concatenates the xform into the vector inherited in inherited_xf_list and sets up the
     * concatenation, the common attributes and the class's children under the new vector. An
     * object already set up only gains msg's parent as another parent.
     */
    int obHISetup( GlgHISetupMessage msg )
    {
	GlgObject parent = msg.setup_parent, xf_list = msg.inherited_xf_list;

	// A shared object already set up is not set up again; it only records the extra parent.
	if( hi_setup )
	{
	    obAddParent( parent );
	    return 0;
	}
	// The flags are set before the children run, so reaching this object again during its own
	// setup only adds a parent.
	parent_ref = parent;
	is_parent_list = false;
	hi_setup = hi_valid = true;
	// Children see this object as their setup parent; both message fields are put back before
	// returning so that siblings get the caller's values.
	msg.setup_parent = this;

	// The new vector combines the inherited one with this object's xform at its role index, 0 when
	// there is no xform.
	if( object_level >= 2 )
	{
	    ((GlgViewported) this).parent_viewport = msg.setup_viewport;
	    ((GlgViewported) this).nearest_viewport = msg.parent_lv;
	    ((GlgXformed) this).xform_obj = GlgVector.vcCreateConcat( null, xf_list,
		xform == null ? 0 : ((GlgXform) xform).role, xform );
	    // The holder of a GIS object (coordinate flag 7) gives its children the GIS conversion
	    // from lat/lon in place of the inherited transformation.
	    if( coord_flag == 7 && parent != null && parent.object_kind == 35 )
	    {
		GlgObject gis_xf = new GlgXform( 1, 38, parent, null );
		((GlgVector) ((GlgXformed) this).xform_obj).array[ 1 ] = gis_xf;
		gis_xf.obSendMessage( msg );
	    }
	    // Screen coordinates (coordinate flag 1): the points are pixels, only the object's own
	    // xform applies.
	    else if( coord_flag == 1 )
		((GlgVector) ((GlgXformed) this).xform_obj).array[ 1 ] =
		    xform != null && ((GlgXform) xform).role == 1 ? xform : null;
	}
	else if( object_kind == 6 )
	    ((GlgXformed) this).xform_obj = xf_list instanceof GlgVector ?
		(GlgObject) ((GlgVector) xf_list).array[ ((GlgXform) this).role ] : null;

	// The common attributes run with concat before the class's children, so the concatenation
	// exists before anything below uses the vector.
	obTraverseCommon( msg, true );
	int ret = ((GlgInterface) this).SendMessage( msg );

	msg.setup_parent = parent;
	msg.inherited_xf_list = xf_list;
	return ret;
    }

    /** Adds parent to the parents of the object, making a parent list (is_parent_list) for a second one. */
    void obAddParent( GlgObject parent )
    {
	// Null and the current single parent are ignored; a parent already in the list is skipped
	// further down.
	if( parent == null || parent == parent_ref )
	    return;
	if( parent_ref == null )
	{
	    parent_ref = parent;
	    return;
	}
	if( !is_parent_list )
	{
	    // On the second distinct parent the first one moves into a new array that parent_ref then
	    // holds.
	    GlgObject list = new GlgDynArray( 6, 2, 0 );
	    ((GlgContainer) list).Add( parent_ref, 0, 0, null, null );
	    parent_ref = list;
	    is_parent_list = true;
	}
	if( ((GlgContainer) parent_ref).Find( parent, 0, 0, null, 0, 0, false ) == null )
	    ((GlgContainer) parent_ref).Add( parent, 0, 0, null, null );
    }

    /**
     * Draw setup (type 6) of an object set up: the xform and its concatenation, the common
     * attributes (the visibility sets is_visible), then the class's children, after which the draw
     * setup is done and valid (di_setup, setup_valid). It is redone on every pass, as what the object
     * inherits through its xform vector may have changed; callers skip objects still valid.
     * first_di_setup is set during the first draw setup. An object whose hierarchy setup was invalidated
     * (hi_valid cleared) is set up again.
     */
    int obDISetup( GlgDISetupMessage msg )
    {
	GlgObject parent = msg.setup_parent;

	// Objects outside a set-up hierarchy are skipped.
	if( !hi_setup )
	    return 0;
	if( !hi_valid )
	{
	    // With a parent known the re-setup is left to GlgHIUtil and this call ends; only a top
	    // object with no parent at all is reset and set up in place and then continues.
	    if( parent != null || parent_ref != null )
	    {
		GlgHIUtil.obReSetup( this, parent, false );
		return 0;
	    }
	    GlgMessage.msReset( this );
	    GlgMessage.msHISetup( this );
	}
	// first_di_setup is true only during the first draw setup after a hierarchy setup, since reset
	// clears di_setup.
	first_di_setup = !di_setup;
	msg.setup_parent = this;

	obTraverseCommon( msg, true );
	if( this instanceof GlgDrawable )
	{
	    GlgObject visibility = ((GlgDrawable) this).visibility_obj;
	    // Visible when the value is negative or above 0.499999: 0.5 and -1 are visible, 0 and 0.4
	    // are not.
	    is_visible = visibility == null || ((GlgDDataPoint) visibility).xf_value < 0. ||
		((GlgDDataPoint) visibility).xf_value > 0.499999;
	}
	// The box is emptied (minimum above maximum) before the class runs so children widen it from
	// nothing; the previous box is kept in a cached cube for obSetBox to fall back on.
	GlgCube box = object_level >= 3 ? ((GlgDrawable) this).screen_bbox : null, last = null;
	if( box != null )
	{
	    last = (GlgCube) GlgUtil.GetCacheObject( 2 );
	    last.CopyFrom( box );
	    box.p1.x = box.p1.y = box.p1.z = Double.MAX_VALUE;
	    box.p2.x = box.p2.y = box.p2.z = -Double.MAX_VALUE;
	}
	int ret = ((GlgInterface) this).SendMessage( msg );
	if( box != null )
	{
	    obSetBox( parent, last );
	    // The cube came from cache 2 and goes back there once obSetBox is done with it.
	    GlgUtil.FreeCacheObject( last, 2 );
	}

	// The flags are set only after the class and its children have run.
	di_setup = setup_valid = true;
	first_di_setup = false;
	msg.setup_parent = parent;
	return ret;
    }

    /**
     * Ends the bounding box (screen_bbox, in screen coordinates) of a drawable after its draw setup, to
     * which its children added theirs: a polygon or marker adds its points (a polygon's grown by
     * its arrow heads), a viewport, GIS object or light viewport takes its area, and a box left
     * empty takes its last one (an image sets it only when changed). The box is then added to the
     * parent's, unless the parent is a viewport.
     */
    void obSetBox( GlgObject parent, GlgCube last )
    {
	GlgCube box = ((GlgDrawable) this).screen_bbox;
	switch( object_kind )
	{
	case 8:
	    GlgDynArray points = (GlgDynArray) ((GlgPolygon) this).pt_array;
	    GlgObject ra = ((GlgPolygon) this).renderingAttr;
	    // A polygon's box is padded by half its line width, or by the arrow extent when arrows are
	    // on and it is larger; a line width of 5 gives 2 by integer division.
	    int d = Math.max( ((GlgPolygon) this).line_width / 2, ra != null &&
		(int) ((GlgDDataPoint) ((GlgRenderingAttr) ra).arrow_type_obj).xf_value != 0 ?
		GlgUtil.obGetArrowMaxDimension( this, ra ) : 0 );
	    for( int i = 0; i < points.size; i++ )
	    {
		GlgPoint pt = ((GlgGDataPoint) points.array[ i ]).xf_value;
		obAddToBox( box, pt, pt, d );
	    }
	    break;
	case 14:
	    GlgPoint pt = ((GlgGDataPoint) ((GlgMarker) this).pdata_obj).xf_value;
	    // A marker adds half its size rounded up: size 7 gives (7 + 1) / 2 = 4.
	    obAddToBox( box, pt, pt, ( ((GlgMarker) this).size + 1 ) / 2 );
	    break;
	case 13:
	case 35:
	    GlgObject p1 = object_kind == 13 ? ((GlgViewport) this).point1_obj : ((GlgGIS) this).point1_obj;
	    GlgObject p2 = object_kind == 13 ? ((GlgViewport) this).point2_obj : ((GlgGIS) this).point2_obj;
	    // A viewport or GIS object takes the box spanned by its two corner points, whatever their
	    // order.
	    obAddToBox( box, ((GlgGDataPoint) p1).xf_value, ((GlgGDataPoint) p2).xf_value, 0. );
	    break;
	case 46:
	    GlgLightViewport lv = (GlgLightViewport) this;
	    box.p1.x = lv.x;
	    box.p1.y = lv.y;
	    // Light viewport extents are inclusive pixel ranges: at x 10 with total_width 100 the box
	    // runs from 10 to 109.
	    box.p2.x = lv.x + lv.total_width - 1;
	    box.p2.y = lv.y + lv.total_height - 1;
	    box.p1.z = box.p2.z = 0.;
	    break;
	}
	// p1.x still above p2.x means nothing widened the box from the empty values set in obDISetup,
	// so the previous box is restored.
	if( box.p1.x > box.p2.x )
	    box.CopyFrom( last );
	// A viewport parent keeps its own area, so only drawables inside the same window pass their
	// box up; data and xform parents never get one.
	if( parent != null && parent.object_level >= 3 && parent.object_kind != 13 && parent.object_kind != 46 )
	    obAddToBox( ((GlgDrawable) parent).screen_bbox, box.p1, box.p2, 0. );
    }

    /** Widens box to hold the box from p1 to p2 grown by d on each side. */
    static void obAddToBox( GlgCube box, GlgPoint p1, GlgPoint p2, double d )
    {
	// d pads x and y only, z takes the plain extent: from an empty box, points (5, 8) and (2, 3)
	// with d 1 give x from 1 to 6 and y from 2 to 9.
	box.p1.x = Math.min( box.p1.x, Math.min( p1.x, p2.x ) - d );
	box.p1.y = Math.min( box.p1.y, Math.min( p1.y, p2.y ) - d );
	box.p1.z = Math.min( box.p1.z, Math.min( p1.z, p2.z ) );
	box.p2.x = Math.max( box.p2.x, Math.max( p1.x, p2.x ) + d );
	box.p2.y = Math.max( box.p2.y, Math.max( p1.y, p2.y ) + d );
	box.p2.z = Math.max( box.p2.z, Math.max( p1.z, p2.z ) );
    }

    /**
     * Reset (type 7). An object with several parents only drops the parent in setup_parent while any
     * other remains; otherwise a drawable leaves its parent's draw list, the xform and its
     * concatenation, the common attributes and the class's children are reset and the setup
     * links and flags cleared.
     */
    int obReset( GlgResetMessage msg )
    {
	GlgObject parent = msg.setup_parent;

	// Resetting an object never set up, or already reset, does nothing.
	if( !hi_setup )
	    return 0;
	// Find puts the list cursor on the parent, so Delete with 3 removes that entry, the current
	// element.
	if( is_parent_list && parent != null )
	{
	    if( ((GlgContainer) parent_ref).Find( parent, 0, 0, null, 0, 0, false ) != null )
		((GlgContainer) parent_ref).Delete( 3, 0, null, false, null, null );
	    int size = ((GlgContainer) parent_ref).GetSizeI();
	    // With one parent left the list is unwrapped into parent_ref; with none left the reset
	    // goes on below, with no draw list to leave.
	    if( size == 1 )
	    {
		parent_ref = (GlgObject) ((GlgContainer) parent_ref).FindBy( 0, 0, null );
		is_parent_list = false;
	    }
	    if( size != 0 )
		return 0;
	}
	// A drawable leaves the draw list its parent put it in (as GlgHIUtil.obPartialHISetup).
	GlgObject owner = is_parent_list ? null : parent_ref;
	// Only a drawable under a drawable parent sits in a draw list: an array parent (kind 9) gives
	// its list through daGetDrawList, other drawables through child_draw_list.
	if( object_level >= 3 && owner != null && owner.object_level >= 3 )
	{
	    GlgObject draw_list = owner.object_kind == 9 ? ((GlgDynArray) owner).daGetDrawList() :
		((GlgDrawable) owner).child_draw_list;
	    if( draw_list != null )
	    {
		// A type 17 message asks the object to leave draw_list; the pooled message goes back to
		// cache 14 afterwards.
		GlgDrawListMessage dl_msg = (GlgDrawListMessage) GlgUtil.NewMessage( 17 );
		dl_msg.draw_list = draw_list;
		obSendMessage( dl_msg );
		GlgUtil.FreeCacheObject( dl_msg, 14 );
	    }
	}
	// Attributes and children are reset before the links and flags are cleared, so they still see
	// this object as their parent.
	msg.setup_parent = this;
	obTraverseCommon( msg, true );
	int ret = ((GlgInterface) this).SendMessage( msg );
	msg.setup_parent = parent;

	parent_ref = null;
	is_parent_list = hi_setup = hi_valid = di_setup = setup_valid = false;
	if( object_level >= 3 )
	    ((GlgDrawable) this).di_created = false;
	if( object_level >= 2 )
	{
	    ((GlgXformed) this).xform_obj = null;
	    ((GlgViewported) this).parent_viewport = ((GlgViewported) this).nearest_viewport = null;
	}
	else if( object_kind == 6 )
	    ((GlgXformed) this).xform_obj = null;
	return ret;
    }

    /**
     * Change (type 19): clears setup_valid and gives the class the changed child (changed_obj) and the
     * object where the change started (changedData, set by the first object the change reaches),
     * then passes the change to every parent with this object as the changed child. A drawable whose
     * drawable child changed (needs_update) changes too. The change stops before gen_obj and after
     * last_obj. Objects not set up ignore it.
     */
    int obChange( GlgMessage msg, GlgObject gen_obj, GlgObject last_obj )
    {
	GlgBaseChangeMessage ch = (GlgBaseChangeMessage) msg;
	GlgObject child = ch.changed_obj;
	// The first object reached records itself as the origin, and the field keeps that value as the
	// change climbs.
	if( ch.changedData == null )
	    ch.changedData = this;

	// gen_obj and objects not set up take no part, and the change does not go through them to
	// their parents.
	if( !hi_setup || this == gen_obj )
	    return 0;
	setup_valid = false;
	// Data and xform objects always need an update; a drawable only when its changed child is a
	// drawable that needs one, so a change of an attribute alone leaves the drawable's flag as it
	// was.
	if( object_level < 3 || child != null && child.object_level >= 3 && child.needs_update )
	    needs_update = true;
	int ret = ((GlgInterface) this).SendMessage( msg );

	// last_obj gets the change, but its parents do not.
	if( this != last_obj && parent_ref != null )
	{
	    // Each parent sees this object as changed_obj; the caller's child is put back afterwards
	    // for the caller's other parents.
	    ch.changed_obj = this;
	    // The parents of a shared object are walked from the last one to the first.
	    if( !is_parent_list )
		parent_ref.obChange( msg, gen_obj, last_obj );
	    else
		for( int i = ((GlgContainer) parent_ref).GetSizeI() - 1; i >= 0; i-- )
		    ((GlgObject) ((GlgContainer) parent_ref).FindBy( i, 0, null )).obChange( msg, gen_obj, last_obj );
	    ch.changed_obj = child;
	}
	return ret;
    }

    /**
     * Save (type 36 message): the type, the class's own write, then the attributes common to all
     * objects. Load (type 37, sent by obLoad after the class's load constructor): the common part.
     */
    int obSaveLoad( GlgMessage msg )
    {
	GlgStream stream = ((GlgSLMessage) msg).stream;
	GlgDrawable dr = this instanceof GlgDrawable ? (GlgDrawable) this : null;
	int ret = 0;

	// Save writes the kind, the class part, then the common header; load reads only the common
	// header, as obLoadTyped has already read the kind and the class constructor the class part.
	if( stream.mode == 36 )
	{
	    stream.WriteByte( object_kind );
	    ret = ((GlgInterface) this).SendMessage( msg );
	    stream.WriteString( name, null );
	    // Flag bits: 1 has resources, 2 not a resource, 4 highlight, 8 always changed, 16 generic,
	    // 32 no_reset; e.g. an object with resources that is always changed writes 1 | 8 = 9.
	    stream.WriteByte( (byte) ( ( has_resources_flag ? 1 : 0 ) | ( is_not_resource ? 2 : 0 ) | ( highlightFlag ? 4 : 0 ) |
		( alwaysChanged ? 8 : 0 ) | ( genericFlag ? 16 : 0 ) | ( dr != null && dr.no_reset ? 32 : 0 ) ) );
	    // These four bytes follow in a fixed order that the load branch below must match.
	    for( byte b : new byte[]{ notSelectable, global_flag, reference_mode, coord_flag } )
		stream.WriteByte( b );
	    // During the save pass of SaveObject the collector stream's WriteObject only gathers these
	    // references for obListSaved.
	    stream.WriteObject( xform );
	    if( dr != null )
		for( GlgObject obj : new GlgObject[]{ dr.visibility_obj, dr.history, dr.customData, dr.aliases,
						      dr.actions, dr.renderingAttr } )
		    stream.WriteObject( obj );
	    return ret;
	}

	// Load reads the same fields in the same order as save writes them; changing either side alone
	// makes saved files unreadable.
	name = stream.ReadString( null );
	int flags = stream.ReadByte();
	has_resources_flag = ( flags & 1 ) != 0;
	is_not_resource = ( flags & 2 ) != 0;
	highlightFlag = ( flags & 4 ) != 0;
	alwaysChanged = ( flags & 8 ) != 0;
	genericFlag = ( flags & 16 ) != 0;
	notSelectable = stream.ReadByte();
	global_flag = stream.ReadByte();
	reference_mode = stream.ReadByte();
	coord_flag = stream.ReadByte();
	xform = stream.ReadObject();
	if( dr != null )
	{
	    // no_reset comes from bit 32 and only drawables read it, as only drawables set it on save.
	    dr.no_reset = ( flags & 32 ) != 0;
	    dr.visibility_obj = stream.ReadObject();
	    dr.history = stream.ReadObject();
	    dr.customData = stream.ReadObject();
	    dr.aliases = stream.ReadObject();
	    dr.actions = stream.ReadObject();
	    dr.renderingAttr = stream.ReadObject();
	}
	return ret;
    }

    /** Builds an object of the given type from the stream with the class's own load code. */
    static GlgObject obLoadTyped( int type, GlgMessage msg )
    {
	// The type byte written by obSaveLoad picks the class, and each class constructor reads its
	// own part from msg's stream; a type without a case, such as 7, 22 or 25, is reported as a
	// corrupt file and yields null.
	switch( type )
	{
	case 1: return new GlgReference( msg );
	case 2: return GlgDataValue.dvLoad( msg );
	case 3: return GlgDataPoint.dpLoad( msg );
	case 4: return GlgMatrix.LoadMatrix( msg );
	case 5: return new GlgFunction( msg );
	case 6: return new GlgXform( msg );
	case 8: return new GlgPolygon( msg );
	case 9: return new GlgDynArray( msg );
	case 10: return new GlgList( msg );
	case 11: return new GlgScreen( msg );
	case 12: return new GlgConnection( msg );
	case 13: return new GlgViewport( msg );
	case 14: return new GlgMarker( msg );
	case 15: return new GlgText( msg );
	case 16: return new GlgFontTable( msg );
	case 17: return new GlgResourceReference( msg );
	case 18: return new GlgArc( msg );
	case 19: return new GlgParallelogram( msg );
	case 20: return new GlgSquareSeries( msg );
	case 21: return new GlgSeries( msg );
	case 23: return new GlgHistory( msg );
	case 24: return new GlgPolyline( msg );
	case 27: return new GlgFont( msg );
	case 29: return new GlgImage( msg );
	case 30: return new GlgEdge( msg );
	case 31: return new GlgSpline( msg );
	case 32: return new GlgRenderingAttr( msg );
	case 33: return new GlgBoxAttr( msg );
	case 34: return new GlgLight( msg );
	case 35: return new GlgGIS( msg );
	case 36: return new GlgTag( msg );
	case 37: return new GlgRounded( msg );
	case 38: return new GlgChart( msg );
	case 39: return new GlgPlot( msg );
	case 40: return new GlgLineAttr( msg );
	case 41: return new GlgAxis( msg );
	case 42: return new GlgLevelLine( msg );
	case 43: return new GlgLegend( msg );
	case 44: return new GlgChartArea( msg );
	case 45: return new GlgAction( msg );
	case 46: return new GlgLightViewport( msg );
	case 47: return new GlgAnnotation( msg );
	default:
	    GlgGlobal.ErrorHandler( "Invalid object type: " + type + ", corrupt file?", 2, null );
	    return null;
	}
    }

    /**
     * Appends obj to list after every object it writes, each once, and sets its sequence number
     * to its place: every object is then read before the objects that refer to it. collector
     * records the objects written through it in refs.
     */
    static void obListSaved( GlgObject obj, GlgSLMessage collector, java.util.List<GlgObject> refs,
			     java.util.List<GlgObject> list, java.util.Set<GlgObject> seen )
    {
	// Marking before recursing keeps shared and cyclic references from being listed twice or
	// walked forever.
	seen.add( obj );
	// Only the references this object wrote are visited: refs keeps growing during the recursion,
	// so the end index is fixed before the loop.
	int start = refs.size();
	// The object's real save code runs against the collector stream, which records the references
	// and writes its bytes to a null output.
	obj.obSendMessage( collector );
	for( int i = start, end = refs.size(); i < end; i++ )
	    if( !seen.contains( refs.get( i ) ) )
		obListSaved( refs.get( i ), collector, refs, list, seen );
	// Numbering is post-order: if A writes B and B writes C, the list becomes C, B, A with
	// sequence numbers 0, 1, 2.
	obj.sequence_number = list.size();
	list.add( obj );
    }

    static void obTraverseArray( GlgMessage msg, GlgObject array )
    {
	// Sends msg to each element in order through the container's own cursor, which is moved as a
	// side effect; size is read once, before the walk.
	int size = array.object_kind == 10 ? ((GlgList) array).size : ((GlgDynArray) array).size;

	if( array.object_kind == 10 )
	    ((GlgList) array).current_index = ((GlgList) array).start;
	else
	    ((GlgDynArray) array).current_index = -1;

	for( int i = 0; i < size; i++ )
	    ((GlgObject) ( array.object_kind == 10 ? ((GlgList) array).lsGetElemSetNext() :
		((GlgDynArray) array).array[ ++((GlgDynArray) array).current_index ] ))
		.obSendMessage( msg );
    }

    /**
     * Clones the object as the clone message's clone_kind type says: an object marked shared (global_flag 2),
     * and a data value in a constrained clone (3) unless marked never shared (global_flag 3), is returned
     * itself. Otherwise the class's copy gets the attributes common to all objects, cloned with
     * the same message; a shallow clone (4) copies only the class's part.
     */
    GlgObject obClone( GlgMessage msg )
    {
	int clone_type = ((GlgCloneMessage) msg).clone_kind;

	if( global_flag == 2 || clone_type == 3 && object_kind == 2 && global_flag != 3 )
	    return this;

	// The class's Clone copies its own part, passing msg so that nested objects are cloned the
	// same way.
	GlgObject clone = Clone( msg );
	if( clone_type == 4 )
	    return clone;

	// The header is copied field by field here; parent links and setup flags are not copied, so
	// the clone is set up separately.
	clone.name = name;
	clone.has_resources_flag = has_resources_flag;
	clone.is_not_resource = is_not_resource;
	clone.highlightFlag = highlightFlag;
	clone.alwaysChanged = alwaysChanged;
	clone.genericFlag = genericFlag;
	clone.notSelectable = notSelectable;
	clone.global_flag = global_flag;
	clone.reference_mode = reference_mode;
	clone.coord_flag = coord_flag;
	// The xform and the drawable attributes are cloned with the same message, so a shared one
	// stays shared and the others are copied.
	clone.xform = xform == null ? null : xform.obClone( msg );
	if( this instanceof GlgDrawable )
	{
	    GlgDrawable dr = (GlgDrawable) this, cl = (GlgDrawable) clone;
	    cl.no_reset = dr.no_reset;
	    cl.dataSlot = dr.dataSlot;
	    cl.visibility_obj = dr.visibility_obj == null ? null : dr.visibility_obj.obClone( msg );
	    cl.history = dr.history == null ? null : dr.history.obClone( msg );
	    cl.customData = dr.customData == null ? null : dr.customData.obClone( msg );
	    cl.aliases = dr.aliases == null ? null : dr.aliases.obClone( msg );
	    cl.actions = dr.actions == null ? null : dr.actions.obClone( msg );
	    cl.renderingAttr = dr.renderingAttr == null ? null : dr.renderingAttr.obClone( msg );
	}
	return clone;
    }

    /**
     * Top-level clone entry: a pooled clone message (cache 14) carries the clone type and the list
     * of path xforms to fix.
     */
    GlgObject obCloneTop( int clone_type, GlgObject fix_list )
    {
	GlgCloneMessage msg = (GlgCloneMessage) GlgUtil.NewMessage( 2 );
	msg.clone_kind = clone_type;
	msg.path_fix_xforms = fix_list;
	GlgObject clone = obClone( msg );
	// Only when the caller gave no fix list and cloning collected one are the collected path
	// xforms fixed here, before the message is freed.
	if( fix_list == null && msg.path_fix_xforms != null )
	    GlgXform.xfFixComplexPath( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
	return clone;
    }

    /** Adds the object to the draw list of the message (type 16). */
    int obAddToDrawList( GlgMessage msg )
    {
	((GlgContainer) ((GlgDrawListMessage) msg).draw_list).Add( this, 0, 0, null, null );
	return 0;
    }

    /** Takes the object out of the draw list of the message (type 17). */
    int obDeleteFromDrawList( GlgMessage msg )
    {
	GlgObject draw_list = ((GlgDrawListMessage) msg).draw_list;

	// Find puts the cursor on the object so Delete with 3 removes exactly that entry; an object
	// not in the list is left alone.
	if( draw_list != null &&
	    ((GlgContainer) draw_list).Find( this, 0, 0, null, 0, 0, false ) != null )
	    ((GlgContainer) draw_list).Delete( 3, 0, null, false, null, null );
	return 0;
    }

    /** Reports a change of the object, as child's change when child is given, up to gen_obj. */
    void obChangeUntilGen( GlgObject child, GlgObject gen_obj )
    {
	// A pooled change message starts at this object, with child as the changed child of this first
	// step.
	GlgMessage msg = GlgUtil.NewMessage( 19 );
	((GlgBaseChangeMessage) msg).changed_obj = child;
	obChange( msg, gen_obj, null );
	GlgUtil.FreeCacheObject( msg, 14 );
    }

    /** Reports a change of the object up to the viewport vp, which gets it but its parents not. */
    void obChangeLocalVP( GlgObject vp )
    {
	GlgMessage msg = GlgUtil.NewMessage( 19 );
	obChange( msg, null, vp );
	GlgUtil.FreeCacheObject( msg, 14 );
    }

    /** Resets the object's hierarchy; returns the list of references to unload (none here). */
    GlgObject obSoftResetLong( boolean delete_data )
    {
	GlgMessage.msReset( this );
	return null;
    }

    /**
     * Drops what is kept about the object's resources before its name or resource flags change:
     * resources are looked up by traversal, so only the tag lists cached above it go.
     */
    void obDeleteResources( boolean all )
    {
	// An object that is not set up has no parents caching tags.
	if( hi_setup )
	    obFlushParentTags( false );
    }

    /**
     * Adds this tagged data value or data point to a tag or alarm search (types 34, 35): as the
     * result when only the first is searched for, else to the list.
     */
    void obAddTag( GlgMessage msg )
    {
	GlgFindTagsMessage find = (GlgFindTagsMessage) msg;

	// In list mode every match is kept; in first-only mode the first match is kept and later ones
	// are ignored.
	if( !find.stop_on_first )
	{
	    if( find.list == null )
		find.list = new GlgList( 6 );
	    ((GlgContainer) find.list).Add( this, 0, 0, null, null );
	}
	else if( find.result == null )
	    find.result = this;
    }

    void obAddAlarm( GlgMessage msg )
    {
	// Alarms are collected exactly as tags are.
	obAddTag( msg );
    }

    /**
     * Drops the tag arrays cached by the parents (obGetTagArray) when a tag is added below them
     * or (flush) removed, as GlgExecute and the reset of a data value in a cached array do; with
     * flush the object is in no cached array any more.
     */
    void obFlushParentTags( boolean flush )
    {
	// Only the call for the object itself clears its flag; the recursive calls pass false.
	if( flush )
	    flush_tags = false;
	// Every ancestor's cache is cleared, through all parents of a shared object; the walk never
	// stops early and always reaches the top.
	if( !is_parent_list )
	{
	    if( parent_ref != null )
	    {
		parent_ref.tag_array = null;
		parent_ref.obFlushParentTags( false );
	    }
	    return;
	}
	for( int i = 0, n = ((GlgContainer) parent_ref).GetSizeI(); i < n; i++ )
	{
	    GlgObject parent = (GlgObject) ((GlgContainer) parent_ref).FindBy( i, 0, null );
	    parent.tag_array = null;
	    parent.obFlushParentTags( false );
	}
    }

    /** Data tags below a set-up viewport, cached until obFlushParentTags. */
    GlgObject tag_array;

    /** The cached list of the data tags of a set-up viewport; null for other objects. */
    GlgObject obGetTagArray()
    {
	if( object_kind != 13 && object_kind != 46 || !hi_setup )
	    return null;
	if( tag_array == null )
	{
	    // A search with no match yields null, replaced by an empty list so the cache counts as
	    // filled and is not rebuilt on each call.
	    tag_array = obCreateTagList( null, false, false, false, 1, false );
	    if( tag_array == null )
		tag_array = new GlgList( 6 );
	    // Each cached object gets flush_tags, which tells its later reset to flush the caches
	    // above it.
	    for( GlgListNode node = ((GlgList) tag_array).start.next;
		 node != ((GlgList) tag_array).end; node = node.next )
		((GlgObject) node.data).flush_tags = true;
	}
	return tag_array;
    }

    /**
     * Finds the tags of the types in the mode mask (1 data tags) with the name, or with the
     * source when data_flag is set, as GlgResUtil.obGetTagObject reads it (null matches all): the
     * first one's data value or data point with find_first, else a list of them; null if none.
     */
    GlgObject obCreateTagList( String search_tag, boolean data_flag, boolean by_source,
			       boolean find_first, int mode, boolean unique )
    {
	// A pooled tag search message (type 34) goes down from this object; obFind reads the result
	// and frees the message.
	GlgFindTagsMessage msg = (GlgFindTagsMessage) GlgUtil.NewMessage( 34 );
	msg.search_name = search_tag;
	msg.use_tag_source = data_flag;
	msg.stop_on_first = find_first;
	// The same mode serves as both the match type and the search mode.
	msg.tag_match_type = msg.tag_search_mode = mode;
	return obFind( msg );
    }

    /** The data values with the alarm named search_tag (null: all), as obCreateTagList. */
    GlgObject obCreateAlarmList( String search_tag, boolean find_first )
    {
	GlgFindTagsMessage msg = (GlgFindTagsMessage) GlgUtil.NewMessage( 35 );
	msg.search_name = search_tag;
	msg.stop_on_first = find_first;
	return obFind( msg );
    }

    GlgObject obFind( GlgFindTagsMessage msg )
    {
	obSendMessage( msg );
	// The result or list is read before the message is given back to cache 14.
	GlgObject found = msg.stop_on_first ? (GlgObject) msg.result : msg.list;
	GlgUtil.FreeCacheObject( msg, 14 );
	return found;
    }

    /**
     * The resources of the object as a resource browser lists them: the named resources, the
     * default attributes (as GlgAttribute.obGetBrowseAttrList) and the aliases, sorted by name.
     */
    GlgObject obCreateResourceList( boolean named, boolean defaults, boolean aliases,
				    boolean sort )
    {
	GlgObject list = null;

	if( named )
	{
	    // A resource search with no name lists every named resource below this object.
	    GlgFindResMessage msg = (GlgFindResMessage) GlgUtil.NewMessage( 33 );
	    obSendMessage( msg );
	    list = msg.list;
	    GlgUtil.FreeCacheObject( msg, 14 );
	}
	if( defaults )
	    list = GlgUtil.cpCreateConcat( list, GlgAttribute.obGetBrowseAttrList( this, true ), false );
	if( aliases && object_level >= 3 && ((GlgDrawable) this).aliases != null )
	    list = GlgUtil.cpCreateConcat( list,
		GlgDynArray.cpCreateList( ((GlgDrawable) this).aliases, 10, true ), false );
	if( sort && list != null )
	    ((GlgList) list).lsSort( 2, false, null );
	return list;
    }

    /**
     * The object and its parents up to top_obj (to the top when top_obj is null or not above it),
     * the object first: the path the selection names are made of.
     */
    GlgObject obCreateParentSelection( GlgObject top_obj )
    {
	GlgObject list = new GlgDynArray( 6, 0, 0 );
	// The walk ends after adding top_obj, or after an object that is not set up, as only set-up
	// objects have parent links; for A inside B inside C with top_obj B the array holds A, B.
	for( GlgObject obj = this; obj != null;
	     obj = obj == top_obj || !obj.hi_setup ? null : GlgHIUtil.obGetParent( obj ) )
	    ((GlgContainer) list).Add( obj, 0, 0, null, null );
	return list;
    }

    /**
     * Collects the object's geometric data points into a new array with a control point message
     * (type 24 + type: 26 also takes the generated points); restore_offset visits the offset
     * points as GlgXform.xfTraverseCP does under cp_restore_offset.
     */
    GlgObject obCPCreate( int type, boolean restore_offset, boolean b, boolean c, boolean d,
			  boolean e )
    {
	// The message type is 24 plus type, so type 0 gives 24 and type 2 gives 26; the class code
	// appends to cpObjA, which is returned after the message is freed.
	GlgCreateCPSelectionMessage msg = (GlgCreateCPSelectionMessage) GlgUtil.NewMessage( 24 + type );
	GlgObject array = msg.cpObjA = new GlgDynArray( 6, 0, 0 );
	msg.cp_restore_offset = restore_offset;
	obSendMessage( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
	return array;
    }

    /** Calls func with data on every object below this one: all (41) or the saved ones (29). */
    void obTraverseObjects( int msg_type, GlgTraverseFunction func, Object data,
			    boolean a, boolean b )
    {
	// obSendMessage calls func on this object first and then below it, until func returns false.
	GlgTraverseAllMessage msg = (GlgTraverseAllMessage) GlgUtil.NewMessage( msg_type );
	msg.func = func;
	msg.data = data;
	obSendMessage( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
    }

    /** File id and the version written; what is read is checked with GlgUtil.CheckSavedVersion. */
    static final String FILE_ID = "GDRAWING";
    /**
     * Written after FILE_ID and used as the save message's file_version; obReadSaved hands the
     * stored version to the class loaders.
     */
    static final int SAVE_VERSION = 137;

    /**
     * Loads the object saved by SaveObject from a file (path_type 0) or a URL or "/" jar resource
     * (1). The file: the id, version and format name in text, then in that format the number of
     * objects and the objects, each read before the objects referring to it; the last is the
     * saved object. A null charset uses the default one; gobject and object_name are not used.
     */
    static GlgObject obLoad( String path, int path_type, GlgObject gobject,
			     String charset, String object_name )
    {
	// Opens the stream in load mode 37; a stream that cannot be opened returns null without the
	// corrupt-file message.
	GlgStream stream = GlgStream.stOpenStream( null, 37, path, path_type, false, null );
	if( stream == null )
	    return null;

	stream.charset = charset != null ? charset : GlgUtil.GetDefaultCharset();
	GlgObject obj = null;
	// Runtime exceptions thrown while reading a damaged file become a null result and the common
	// error message.
	try
	{
	    obj = obReadSaved( stream );
	}
	catch( RuntimeException e )
	{
	    obj = null;
	}
	// The stream is closed on success and on failure alike.
	stream.stCloseStream();

	if( obj == null )
	    GlgGlobal.ErrorHandler( "Can't load <" + path + ">: corrupt file?", 2, null );
	return obj;
    }

    static GlgObject obReadSaved( GlgStream stream )
    {
	// ReadSimpleString returns a length and leaves the text in stream.buffer, so the id is
	// compared from the buffer.
	int size = stream.ReadSimpleString();
	if( !FILE_ID.equals( new String( stream.buffer, 0, size ) ) )
	    return null;

	int version = stream.ReadInt();
	int format = GlgUtil.StringToSaveFormat( new String( stream.buffer, 0, stream.ReadSimpleString() ),
						 version );
	// Format and version are checked before any object is read; format 1 switches the stream to
	// its data stream before the count.
	if( stream.error || !GlgUtil.CheckSavedVersion( format, version ) )
	    return null;
	if( format == 1 )
	{
	    stream.save_format = 1;
	    stream.stOpenDataStream();
	}

	int count = stream.ReadInt();
	if( stream.error || count <= 0 )
	    return null;

	// Objects are stored from index count down to 1: the first object in the file goes to count
	// and the last, the saved object, to 1. With 3 objects they land at 3, 2, 1 and table.array[1]
	// is returned; slot 0 is not used.
	GlgVector table = new GlgVector( 1, count + 1 );
	stream.object_table = table;
	GlgSLMessage msg = (GlgSLMessage) GlgUtil.NewMessage( 37 );
	msg.stream = stream;
	msg.file_version = version;

	for( int i = count; i > 0 && !stream.error; i-- )
	{
	    // If the loop stops early, slot 1 was never filled and null is returned.
	    GlgObject obj = obLoadTyped( stream.ReadByte(), msg );
	    if( obj == null )
		break;
	    // The class part is read first by the constructor, then the common header, matching the
	    // order they were written in.
	    obj.obSaveLoad( msg );
	    table.array[ i ] = obj;
	}
	GlgUtil.FreeCacheObject( msg, 14 );
	return stream.error ? null : (GlgObject) table.array[ 1 ];
    }

    /**
     * Multiplies the screen's alpha by alpha for what is drawn next; alpha_obj gets the alpha
     * saved for PopAlpha, and the returned composite is restored by it.
     */
    static Object PushAlpha( GlgObject screen, GlgMessage msg, double alpha, GlgDouble alpha_obj )
    {
	// The current screen alpha is kept for PopAlpha and the product is applied: an alpha of 0.5
	// under a screen alpha of 0.8 gives 0.4.
	alpha_obj.dvalue = ((GlgScreen) screen).alpha;
	return GlgJava2D.SetTransparency( screen, alpha_obj.dvalue * alpha, null );
    }

    static void PopAlpha( GlgObject screen, GlgMessage msg, double saved_alpha, Object info )
    {
	GlgJava2D.SetTransparency( screen, saved_alpha, info );
    }

    /** The object's control points (type 1; 17 as well), with their transformed values. */
    GlgObject CreatePointArray( int type )
    {
	return obCPCreate( 0, false, false, false, false, false );
    }

    /** Moves the set-up object by dx, dy, dz in coordinate system coord_type (0: screen). */
    boolean MoveObjectBy( int coord_type, double dx, double dy, double dz )
    {
	// Builds a subtype 2 matrix whose second parameter holds the offset.
	return obXformBy( coord_type, 2, null, obPointDP( dx, dy, dz ) );
    }

    /** Scales the set-up object by x, y, z around center, in coord_type as MoveObjectBy. */
    boolean ScaleObject( int coord_type, GlgPoint center, double x, double y, double z )
    {
	// Subtype 3, with the center as the first parameter and the factors as the second.
	return obXformBy( coord_type, 3, obPointDP( center.x, center.y, center.z ),
			  obPointDP( x, y, z ) );
    }

    /** A geometric data point transformed to x, y, z, a matrix parameter. */
    static GlgObject obPointDP( double x, double y, double z )
    {
	GlgObject dp = GlgDataPoint.dpCreate( 3, 0, null );
	// The coordinates are written into the point value of the new data point's data value.
	GlgPoint point = ((GlgGDataValue) ((GlgDataPoint) dp).data_obj).xf_value;
	point.x = x;
	point.y = y;
	point.z = z;
	return dp;
    }

    /** Applies the matrix GlgMatrix builds from subtype, o1 and o2 to the object's points. */
    boolean obXformBy( int coord_type, int subtype, GlgObject o1, GlgObject o2 )
    {
	if( !hi_setup )
	{
	    GlgGlobal.ErrorHandler( "Can't transform: setup the object first.", 2, null );
	    return false;
	}
	// A temporary xform wrapping the matrix is applied by GlgUtil.ScreenXformObject to this object
	// relative to its parent, in coord_type.
	GlgUtil.ScreenXformObject( new GlgXform( 1, 5, new GlgMatrix( subtype, o1, o2, null ), null ),
				   this, GlgHIUtil.obGetParent( this ), coord_type );
	return true;
    }

    /**
     * Converts the world coordinates the set-up object is drawn in to screen pixels; for a viewport
     * with inside_vp, the coordinates of its children instead.
     */
    boolean WorldToScreenInternal( boolean inside_vp, GlgPoint in_point, GlgPoint out_point )
    {
	GlgObject matrix = obGetScreenMatrix( inside_vp );
	if( matrix == null )
	    return false;
	((GlgMatrix) matrix).mtTransformGPoint( in_point, out_point );
	return true;
    }

    boolean ScreenToWorldInternal( boolean inside_vp, GlgPoint in_point, GlgPoint out_point )
    {
	GlgObject matrix = obGetScreenMatrix( inside_vp );
	if( matrix == null )
	    return false;
	// The inverse matrix comes from cache 12 and goes back there after use.
	matrix = ((GlgMatrix) matrix).mtCreateInversed();
	((GlgMatrix) matrix).mtTransformGPoint( in_point, out_point );
	GlgUtil.FreeCacheObject( matrix, 12 );
	return true;
    }

    GlgObject obGetScreenMatrix( boolean inside_vp )
    {
	if( !hi_setup || object_level < 1 )
	{
	    GlgGlobal.ErrorHandler( "Can't convert coordinates of an unset or data object.", 2, null );
	    return null;
	}
	// Inside a viewport: the matrix its drawing is drawn with (screen, zoom, drawing xform).
	return GlgUtil.CreateObjectDrawingMatrix( null, inside_vp && ( object_kind == 13 || object_kind == 46 ) ?
						  GlgXScreen.vlDrawn( this ) : this, null, 4, false );
    }

    /* Public calls. */

    public static boolean Init()
    {
	return GlgGlobal.Init();
    }

    /** Takes the global lock when locking is enabled. */
    public static void Lock( int caller, boolean nested )
    {
	if( GlgGlobal.use_lock )
	    GlgGlobal.thread_lock_obj.Lock();
    }

    public static void Unlock()
    {
	GlgGlobal.thread_lock_obj.Unlock();
    }

    public static GlgErrorHandler SetErrorHandler( GlgErrorHandler handler )
    {
	return GlgGlobal.SetErrorHandler( handler );
    }

    /** Sets the handler of the alarms of the alarm transformations; returns the last one. */
    public static GlgAlarmHandler SetAlarmHandler( GlgAlarmHandler handler )
    {
	return GlgGlobal.SetAlarmHandler( handler );
    }

    /** Sets the callback that every GIS object asks first for its maps, map data and selections. */
    public static void SetGISMapCallback( GlgCustomGISCallback callback )
    {
	// Kept in a static field, so it applies to every GIS object at once and replaces any earlier
	// callback.
	GlgGIS.GetMapCallback = callback;
    }

    public static void Bell()
    {
	Toolkit.getDefaultToolkit().beep();
    }

    /** Shows title and text as they are given. */
    public static void Display( String title, String text, boolean modal )
    {
	// A modal dialog blocks the caller until it is closed.
	JDialog dialog =
	  new JOptionPane( text, JOptionPane.INFORMATION_MESSAGE ).createDialog( title );
	dialog.setModal( modal );
	dialog.setVisible( true );
    }

    public static String CreateIndexedName( String name, int index )
    {
	return GlgUtil.CreateIndexedName( name, index );
    }

    public static GlgObject LoadWidget( String path, int path_type )
    {
	return LoadWidget( path, path_type, null );
    }

    public static GlgObject LoadWidget( String path, int path_type, String charset )
    {
	// The raw drawing is loaded first, then searched for its widget viewport.
	GlgObject drawing = obLoad( path, path_type, null, charset, null );
	return drawing == null ? null : LoadWidget( drawing );
    }

    /**
     * Returns the viewport for a bean: the drawing if it is named "$Widget", else its "$Widget"
     * resource, else the drawing itself if it is a viewport; a light viewport is converted.
     */
    public static GlgObject LoadWidget( GlgObject drawing )
    {
	// A drawing named $Widget is used as it is; otherwise a $Widget resource below it is looked
	// up, and failing that the drawing itself is tried.
	GlgObject vp = "$Widget".equals( drawing.name ) ? drawing :
	    (GlgObject) GlgResUtil.obGetTypedResourceGen( drawing, "$Widget", 4, false, false, false );
	if( vp == null )
	    vp = drawing;
	// Anything that is still not a viewport (kind 13) after the conversion is rejected with an
	// error.
	if( vp.object_kind == 46 )
	    vp = GlgUtil.ConvertVL( vp );
	if( vp == null || vp.object_kind != 13 )
	{
	    GlgGlobal.ErrorHandler( "Can't find $Widget viewport.", 2, null );
	    return null;
	}
	return vp;
    }

    public static GlgObject LoadObject( String path, int path_type )
    {
	return LoadObject( path, path_type, null );
    }

    public static GlgObject LoadObject( String path, int path_type, String charset )
    {
	return obLoad( path, path_type, null, charset, null );
    }

    /**
     * Saves the object to a file in the format and compression of the GlgSaveFormat and
     * GlgCompressFormat config resources; a null charset uses the default one.
     */
    public boolean SaveObject( String path, String charset )
    {
	// path_type 0 opens a file path, with the compression taken from the config.
	GlgStream stream = GlgStream.stOpenStream( null, 36, path, 0, GlgUtil.GetCompressFormat(), null );
	if( stream == null )
	    return false;

	stream.charset = charset != null ? charset : GlgUtil.GetDefaultCharset();
	java.util.List<GlgObject> list = new java.util.ArrayList<GlgObject>();
	final java.util.List<GlgObject> refs = new java.util.ArrayList<GlgObject>();
	// A throwaway stream whose WriteObject only records references, used in a first pass to work
	// out the write order.
	GlgStream collector = new GlgStream()
	{
	    void WriteObject( GlgObject obj )
	    {
		if( obj != null )
		    refs.add( obj );
	    }
	};
	collector.mode = 36;
	collector.save_format = 2;
	// A buffer and output are supplied so the dry run's plain writes succeed; the bytes go to a
	// null sink.
	collector.buffer = new byte[ collector.buffer_length = 256 ];
	collector.output_stream = new java.io.BufferedOutputStream( java.io.OutputStream.nullOutputStream() );

	GlgSLMessage msg = (GlgSLMessage) GlgUtil.NewMessage( 36 );
	msg.file_version = SAVE_VERSION;
	msg.stream = collector;
	// The identity set compares by reference, so distinct objects are listed separately whatever
	// their equals says.
	obListSaved( this, msg, refs, list, java.util.Collections.newSetFromMap(
			 new java.util.IdentityHashMap<GlgObject, Boolean>() ) );

	int format = GlgUtil.GetSaveFormat();
	msg.stream = stream;
	// The header is written as text before any switch to the data stream, in the order obReadSaved
	// reads it: id, version, format name.
	stream.WriteSimpleString( FILE_ID, true, null );
	stream.WriteInt( SAVE_VERSION );
	stream.WriteSimpleString( GlgUtil.SaveFormatToString( format ), true, null );
	if( format == 1 )
	{
	    stream.save_format = 1;
	    stream.stOpenDataStream();
	}
	// The count is followed by the objects in dependency order; this object comes last, as
	// obListSaved appends it after everything it writes.
	stream.WriteInt( stream.object_count = list.size() );
	for( GlgObject obj : list )
	    obj.obSendMessage( msg );
	GlgUtil.FreeCacheObject( msg, 14 );

	// A failed close or any write error fails the whole save with one message.
	if( !stream.stCloseStream() || stream.error )
	{
	    GlgGlobal.ErrorHandler( "Can't write file <" + path + ">.", 2, null );
	    return false;
	}
	return true;
    }

    /**
     * Registers a listener on a viewport: 1 input, 2 select, 3 trace, 8 trace2, 9 hierarchy,
     * 7 custom draw (a light viewport takes input only). The viewport becomes the callback
     * viewport its children inherit at hierarchy setup; a null listener removes it.
     */
    public void AddListener( int type, Object listener )
    {
	// vp is this object for a listener and null on removal, so each *_vp field is cleared together
	// with its listener.
	GlgObject vp = listener == null ? null : this;

	// A light viewport takes only input listeners; other types reach the kind check below and are
	// rejected.
	if( object_kind == 46 && type == 1 )
	{
	    ((GlgLightViewport) this).input_callback = (GlgInputListener) listener;
	    ((GlgLightViewport) this).input_callback_vl = vp;
	    return;
	}
	if( object_kind != 13 )
	{
	    GlgGlobal.ErrorHandler( "Invalid object type for AddListener.", 2, null );
	    return;
	}
	GlgViewport viewport = (GlgViewport) this;
	switch( type )
	{
	case 1:
	    viewport.input_callback = (GlgInputListener) listener;
	    viewport.input_callback_vl = vp;
	    break;
	case 2:
	    viewport.select_callback = (GlgSelectListener) listener;
	    viewport.select_callback_vp = vp;
	    break;
	case 3:
	    viewport.trace_callback = (GlgTraceListener) listener;
	    viewport.trace_callback_vp = vp;
	    break;
	case 8:
	    viewport.trace2_callback = (GlgTraceListener) listener;
	    viewport.trace2_callback_vp = vp;
	    break;
	case 9:
	    viewport.h_callback = (GlgHierarchyListener) listener;
	    viewport.h_callback_vp = vp;
	    break;
	case 7:
	    // The custom draw listener has no *_vp field; the first one also creates the shared main
	    // callback that later registrations reuse.
	    viewport.custom_draw_callback = (GlgCustomDrawListener) listener;
	    if( GlgGlobal.custom_draw_cb == null )
		GlgGlobal.custom_draw_cb = new GlgMainCustomDrawCallback();
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid callback type.", 2, null );
	}
    }

    public void SetupHierarchy()
    {
	GlgHIUtil.obSetup( this );
    }

    public void ResetHierarchy()
    {
	GlgMessage.msReset( this );
    }

    /** Sets up a viewport that is not set up yet and draws it; other objects as Update. */
    public void InitialDraw()
    {
	if( object_kind == 13 )
	    ((GlgViewport) this).vpInitialDraw();
	else
	    Update();
    }

    /**
     * Brings the drawing up to date: sets up the hierarchy of an object not set up yet, redoes
     * the draw setup of what changed and redraws the viewport holding the object.
     */
    public void Update()
    {
	// Setup happens on demand, so Update alone is enough for a fresh object.
	if( !hi_setup )
	    SetupHierarchy();
	if( object_kind == 13 || object_kind == 46 )
	    GlgViewport.vpUpdateDraw( this );
	else
	{
	    // Other objects redo their draw setup here, then their parent viewport is redrawn; objects
	    // below level 2 have no parent viewport to redraw.
	    GlgMessage.msDISetupFull( this );
	    if( object_level >= 2 && ((GlgViewported) this).parent_viewport != null )
		GlgViewport.vpUpdateDraw( ((GlgViewported) this).parent_viewport );
	}
    }

    /** Resets a viewport that was set up (an error otherwise), or the object's hierarchy. */
    public void Reset()
    {
	if( object_kind == 13 )
	    ((GlgViewport) this).vpReset();
	else
	    obSoftResetLong( false );
    }

    /**
     * Writes a set-up viewport to a PostScript file, in the page layout box x, y, width, height
     * (-1000 to 1000 across the page).
     */
    public boolean Print( String file, double x, double y, double width, double height,
			  boolean portrait, boolean stretch )
    {
	if( object_kind != 13 )
	{
	    GlgGlobal.ErrorHandler( "Only a viewport can be printed.", 2, null );
	    return false;
	}
	return ((GlgViewport) this).vpPrint( 2, file, x, y, width, height, portrait, stretch );
    }

    /**
     * Zooms or pans the set-up viewport or light viewport named res_name (this one for null):
     * 'i' in and 'o' out by value, 'n' reset, 't' zoom to a dragged rectangle, 's' drag pan, 'e'
     * end the mouse mode. Update shows the change.
     */
    public boolean SetZoom( String res_name, char type, double value )
    {
	// A name resolves through the resource search with its error reporting; the target must then
	// be a set-up viewport or light viewport.
	GlgObject vp = res_name == null ? this : GetResourceObject( res_name );
	if( vp == null || vp.object_kind != 13 && vp.object_kind != 46 || !vp.hi_setup )
	{
	    GlgGlobal.ErrorHandler( "Can't zoom: not a set-up viewport.", 2, null );
	    return false;
	}
	return GlgXScreen.vlSetZoom( vp, type, value );
    }

    /**
     * Converts point lon/lat (x, y) of the set-up GIS object named res_name (this one for null) to
     * type 0 screen or type 4 drawing coordinates; inv converts back. In the polar projection
     * out_point.z is -2000 for a point behind the globe.
     */
    public boolean GISConvert( String res_name, int type, boolean inv, GlgPoint in_point,
			       GlgPoint out_point )
    {
	GlgGIS gis = obGetGIS( res_name );
	return gis != null && gis.giConvert( type, inv, in_point, out_point );
    }

    /** The elevation of a layer at lon, lat, or null if the map server has none. */
    public Double GISGetElevation( String res_name, String layer, double lon, double lat )
    {
	GlgGIS gis = obGetGIS( res_name );
	GlgDouble value = gis == null ? null : gis.giGetElevation( layer, lon, lat, null );
	// Null comes both from a missing GIS object and from a missing elevation.
	return value == null ? null : value.dvalue;
    }

    /**
     * The features of a layer under screen point x, y, with labels for select_labels 1 (in the
     * tile) or 2. Null off the map or if the request fails.
     */
    public GlgObject GISCreateSelection( String res_name, String layer, double x, double y,
					 int select_labels )
    {
	GlgGIS gis = obGetGIS( res_name );
	return gis == null ? null : gis.giCreateSelection( layer, x, y, select_labels, null );
    }

    /** The GIS object named res_name (this one for null), or null after reporting. */
    GlgGIS obGetGIS( String res_name )
    {
	GlgObject gis = res_name == null ? this : GetResourceObject( res_name );
	if( gis == null || gis.object_kind != 35 )
	{
	    GlgGlobal.ErrorHandler( "Not a GIS object.", 2, null );
	    return null;
	}
	return (GlgGIS) gis;
    }

    /* Resources. */

    public Double GetDResource( String res_name )
    {
	// Null when GetDResourceObj finds no value.
	GlgDouble value = GetDResourceObj( res_name );
	return value == null ? null : value.dvalue;
    }

    public GlgDouble GetDResourceObj( String res_name )
    {
	// Type code 2 asks for a double; the calls below use 1 for a string, 3 for a point and 4 for
	// an object.
	return (GlgDouble) GlgResUtil.obGetTypedResourceGen( this, res_name, 2, true, false, false );
    }

    public String GetSResource( String res_name )
    {
	return (String) GlgResUtil.obGetTypedResourceGen( this, res_name, 1, true, false, false );
    }

    public GlgPoint GetGResource( String res_name )
    {
	return (GlgPoint) GlgResUtil.obGetTypedResourceGen( this, res_name, 3, true, false, false );
    }

    public boolean SetDResource( String res_name, double value )
    {
	return SetDResource( res_name, value, false );
    }

    public boolean SetDResource( String res_name, double value, boolean if_changed )
    {
	return GlgResUtil.obSetTypedResourceGen( this, res_name, 2, value, if_changed, false );
    }

    public boolean SetSResource( String res_name, String value )
    {
	return SetSResource( res_name, value, false );
    }

    public boolean SetSResource( String res_name, String value, boolean if_changed )
    {
	return GlgResUtil.obSetTypedResourceGen( this, res_name, 1, value, if_changed, false );
    }

    public boolean SetGResource( String res_name, double x, double y, double z )
    {
	return SetGResource( res_name, x, y, z, false );
    }

    public boolean SetGResource( String res_name, double x, double y, double z,
				 boolean if_changed )
    {
	// The coordinates are wrapped in a new GlgPoint for the generic setter.
	return GlgResUtil.obSetTypedResourceGen( this, res_name, 3, new GlgPoint( x, y, z ),
						 if_changed, false );
    }

    /** Sets a string resource to the value printed with a C format such as "%.2f". */
    public boolean SetSResourceFromD( String res_name, String format, double value )
    {
	// The value is formatted first: format "%.2f" with 3.14159 sets "3.14".
	return SetSResource( res_name, GlgUtil.printf( format, value, false ) );
    }

    public boolean SetResourceFromObject( String res_name, GlgObject from_object )
    {
	return GlgResUtil.obSetResourceFromObjectGen( this, res_name, from_object, false, false );
    }

    public boolean HasResourceObject( String res_name )
    {
	return GlgResUtil.obGetTypedResourceGen( this, res_name, 4, false, false, false ) != null;
    }

    public GlgObject GetResourceObject( String res_name )
    {
	return (GlgObject) GlgResUtil.obGetTypedResourceGen( this, res_name, 4, true, false, false );
    }

    /**
     * The same lookup as GetResourceObject, returned as Object.
     */
    public Object GetResource( String res_name )
    {
	return GetResourceObject( res_name );
    }

    public boolean SetResourceObject( String res_name, GlgObject value )
    {
	return GlgResUtil.obSetOAttribute( this, res_name, value );
    }

    /* Tags. */

    public GlgDouble GetDTagObj( String tag_source )
    {
	return GlgResUtil.obGetDTag( this, tag_source );
    }

    public String GetSTag( String tag_source )
    {
	return GlgResUtil.obGetSTag( this, tag_source );
    }

    public GlgPoint GetGTag( String tag_source )
    {
	return GlgResUtil.obGetGTag( this, tag_source );
    }

    public boolean SetDTag( String tag_source, double value, boolean if_changed )
    {
	return GlgResUtil.obSetDTag( this, tag_source, value, if_changed );
    }

    public boolean SetSTag( String tag_source, String value, boolean if_changed )
    {
	return GlgResUtil.obSetSTag( this, tag_source, value, if_changed );
    }

    public boolean SetGTag( String tag_source, GlgPoint value, boolean if_changed )
    {
	return GlgResUtil.obSetGTag( this, tag_source, value, if_changed );
    }

    public boolean SetSTagFromD( String tag_source, String format, double value,
				 boolean if_changed )
    {
	return SetSTag( tag_source, GlgUtil.printf( format, value, false ), if_changed );
    }

    public boolean HasTagName( String tag_name )
    {
	// A name lookup passes false for both source flags.
	return GlgResUtil.obGetTagObject( this, tag_name, false, false, true, 1 ) != null;
    }

    public boolean HasTagSource( String tag_source )
    {
	// A source lookup passes true for both source flags.
	return GlgResUtil.obGetTagObject( this, tag_source, true, true, true, 1 ) != null;
    }

    /* Editing. */

    public GlgObject CopyObject()
    {
	// CopyObject is CloneObject with clone type 2.
	return obCloneTop( 2, null );
    }

    public GlgObject CloneObject( int clone_type )
    {
	return obCloneTop( clone_type, null );
    }

    /** Attaches new_xform (null: none) to the object; a set-up object is set up again with it. */
    public boolean SetXform( GlgObject new_xform )
    {
	if( new_xform != null && new_xform.object_kind != 6 )
	{
	    GlgGlobal.ErrorHandler( "Not an xform.", 2, null );
	    return false;
	}
	// The object is suspended first, so the old xform is reset along with it, and ReleaseObject
	// sets it up with the new one; an object not set up only gets the field, as both calls do
	// nothing then.
	GlgObject info = SuspendObject();
	xform = new_xform;
	ReleaseObject( info );
	return true;
    }

    /**
     * Constrains this attribute (a data point, or a set-up data value) to to_object: both then
     * share to_object's data value, and a change of one is a change of the other.
     */
    public boolean ConstrainObject( GlgObject to_object )
    {
	// Both sides are reduced to data values, so a point can be constrained to a value and the
	// other way round; a bare data value must have a parent.
	GlgObject dv = object_kind == 3 ? ((GlgDataPoint) this).data_obj : this;
	GlgObject to = to_object != null && to_object.object_kind == 3 ?
	    ((GlgDataPoint) to_object).data_obj : to_object;
	if( dv == null || dv.object_kind != 2 || to == null || to.object_kind != 2 ||
	    object_kind == 2 && parent_ref == null )
	{
	    GlgGlobal.ErrorHandler( "Can't constrain: not an attribute.", 2, null );
	    return false;
	}
	// Values of different types cannot share one data value.
	if( ((GlgDataValue) dv).type != ((GlgDataValue) to).type )
	{
	    GlgGlobal.ErrorHandler( "Attribute type mismatch.", 2, null );
	    return false;
	}
	// A point swaps only its own data value through ReplaceOneDV; a data value goes through
	// ReplaceDV.
	if( object_kind == 3 )
	    GlgHIUtil.ReplaceOneDV( this, dv, to, false );
	else
	    GlgHIUtil.ReplaceDV( dv, to, false );
	return true;
    }

    /** Gives this attribute its own copy of its data value, with a copy of its xform. */
    public boolean UnconstrainObject()
    {
	if( object_kind != 3 )
	{
	    GlgGlobal.ErrorHandler( "Can't unconstrain: not an attribute.", 2, null );
	    return false;
	}
	GlgObject dv = ((GlgDataPoint) this).data_obj, dv_xform = dv.xform;
	// The xform is detached during the copy so it is not cloned with it, then restored on the
	// original and cloned separately for the copy.
	dv.xform = null;
	GlgObject copy = dv.obCloneTop( 2, null );
	dv.xform = dv_xform;
	if( dv_xform != null )
	    copy.xform = dv_xform.obCloneTop( 2, null );
	GlgHIUtil.ReplaceOneDV( this, dv, copy, false );
	return true;
    }

    /**
     * Resets a set-up object so it can be edited; returns what ReleaseObject sets it up again
     * with (its parent, or itself at the top), null if it is not set up.
     */
    public GlgObject SuspendObject()
    {
	if( !hi_setup )
	    return null;
	GlgObject parent = GlgHIUtil.obGetParent( this );
	GlgHIUtil.obPartialResetLong( this, false );
	// Returning this for a top object tells ReleaseObject to set it up with no parent.
	return parent != null ? parent : this;
    }

    public void ReleaseObject( GlgObject suspend_info )
    {
	if( suspend_info != null )
	    GlgHIUtil.obPartialSetup( this, suspend_info == this ? null : suspend_info );
    }

    public GlgObject GetParent()
    {
	return GlgHIUtil.obGetParent( this );
    }

    public int GetNumParents()
    {
	if( !is_parent_list )
	    return parent_ref == null ? 0 : 1;
	return ((GlgContainer) parent_ref).GetSizeI();
    }

    /** Inverts the colours of the object's extent in its window; a second call restores them. */
    public void Inverse()
    {
	// The window is found through the nearest enclosing full viewport; light viewports in between
	// are skipped.
	GlgObject vp = object_kind == 13 ? this : object_level >= 2 ? ((GlgViewported) this).parent_viewport : null;
	while( vp != null && vp.object_kind != 13 )
	    vp = ((GlgViewported) vp).parent_viewport;
	if( !hi_setup || vp == null )
	{
	    GlgGlobal.ErrorHandler( "Can't inverse: setup the object first.", 2, null );
	    return;
	}
	java.awt.Component widget = (java.awt.Component) ((GlgScreen) ((GlgViewport) vp).screen).widget;
	// A component that is not displayable gives no Graphics, and nothing is drawn.
	java.awt.Graphics gc = widget == null ? null : widget.getGraphics();
	if( gc == null )
	    return;
	GlgCube box = ((GlgDrawable) this).screen_bbox;
	// XOR mode makes the fill reversible.
	gc.setXORMode( java.awt.Color.white );
	// A viewport fills its whole component; other objects fill their inclusive box, whose width is
	// p2.x - p1.x + 1, so 10 to 19 fills 10 pixels.
	if( vp == this )
	    gc.fillRect( 0, 0, widget.getWidth(), widget.getHeight() );
	else
	    gc.fillRect( (int) box.p1.x, (int) box.p1.y, (int) ( box.p2.x - box.p1.x ) + 1,
			 (int) ( box.p2.y - box.p1.y ) + 1 );
	gc.dispose();
    }

    /* Containers. */

    /** The array or list holding the elements of this container object. */
    GlgObject obGetGroup()
    {
	// Any other kind reports an error, so every public container call fails on it.
	switch( object_kind )
	{
	case 9: case 10: return this;
	case 13: return ((GlgViewport) this).drawn_obj;
	case 46: return ((GlgLightViewport) this).drawn_obj;
	case 8: return ((GlgPolygon) this).pt_array;
	case 30: return ((GlgEdge) this).pt_array;
	case 31: return ((GlgSpline) this).pt_array;
	case 35: return ((GlgGIS) this).holder_obj;
	default:
	    GlgGlobal.ErrorHandler( "Not a container.", 2, null );
	    return null;
	}
    }

    /** True if index is below the group's size plus extra, else reports an error. */
    static boolean obCheckIndex( GlgObject group, int index, int extra )
    {
	if( group == null )
	    return false;
	// extra lets an insert accept index == size: AddObjectAt passes 1, lookups pass 0. With 3
	// elements lookups take 0 to 2, inserts 0 to 3.
	if( index >= 0 && index < ((GlgContainer) group).GetSizeI() + extra )
	    return true;
	GlgGlobal.ErrorHandler( "Invalid container index: " + index, 2, null );
	return false;
    }

    /** The index of the group's cursor, -1 before the first element. */
    static int obCursor( GlgObject group )
    {
	if( group.object_kind == 9 )
	    return ((GlgDynArray) group).current_index;
	GlgList list = (GlgList) group;
	int i = -1;
	// A list's cursor is a node, so its index is counted from the start sentinel: the start gives
	// -1, the second element 1, the end sentinel the size, as the array cursor after SetEnd.
	for( GlgListNode node = list.start; node != list.current_index && node != list.end; node = node.next )
	    i++;
	return i;
    }

    /** Adds obj at where (a GlgContainer position) and sets it up in a set-up group. */
    static boolean obAdd( GlgObject group, Object obj, int where, int pos_modifier )
    {
	if( group == null || !((GlgContainer) group).Add( obj, where, pos_modifier, null, null ) )
	    return false;
	// A set-up group sets the new element up under it, and draw-sets it up as well when the group
	// has had a draw setup; elements that are not objects are only stored.
	if( group.hi_setup && obj instanceof GlgObject )
	{
	    GlgHIUtil.obPartialHISetup( (GlgObject) obj, group );
	    if( group.di_setup )
		GlgHIUtil.obPartialDISetup( (GlgObject) obj, group );
	}
	return true;
    }

    /** Deletes the element at index, reset first in a set-up group. */
    static boolean obDelete( GlgObject group, int index, int pos_modifier )
    {
	if( !obCheckIndex( group, index, 0 ) )
	    return false;
	Object elem = ((GlgContainer) group).FindBy( index, 0, null );
	// A set-up element is reset before removal; FindBy then puts the cursor on index again before
	// Delete removes the current element.
	if( group.hi_setup && elem instanceof GlgObject )
	{
	    GlgHIUtil.obPartialResetLong( (GlgObject) elem, false );
	    ((GlgContainer) group).FindBy( index, 0, null );
	}
	return ((GlgContainer) group).Delete( 3, pos_modifier, null, false, null, null );
    }

    public boolean AddObjectAt( Object obj, int index )
    {
	GlgObject group = obGetGroup();
	if( !obCheckIndex( group, index, 1 ) )
	    return false;
	// An index equal to the size appends; otherwise the cursor is put on index and the object is
	// inserted at the cursor (3).
	if( index == ((GlgContainer) group).GetSizeI() )
	    return obAdd( group, obj, 0, 0 );
	((GlgContainer) group).FindBy( index, 0, null );
	return obAdd( group, obj, 3, 0 );
    }

    /** Adds at the end (access_type 0, 1), the start (2) or before or after (2) the cursor (3). */
    public boolean AddObject( Object obj, int access_type, int pos_modifier )
    {
	return obAdd( obGetGroup(), obj, access_type, pos_modifier );
    }

    public boolean DeleteObjectAt( int index )
    {
	return obDelete( obGetGroup(), index, 0 );
    }

    /**
     * Deletes the last (access_type 0, 1), the first (2) or the current (3) element, or obj when
     * check is set.
     */
    public boolean DeleteObject( int access_type, int pos_modifier, boolean check, Object obj )
    {
	GlgObject group = obGetGroup();
	if( group == null )
	    return false;
	if( check && ((GlgContainer) group).Find( obj, 0, 0, null, 0, 0, false ) == null )
	{
	    GlgGlobal.ErrorHandler( "Object is not in the container.", 2, null );
	    return false;
	}
	// The index is the cursor for check or access type 3 (Find has just put it on obj), 0 for type
	// 2, and the last element otherwise.
	return obDelete( group, check || access_type == 3 ? obCursor( group ) :
			 access_type == 2 ? 0 : ((GlgContainer) group).GetSizeI() - 1, pos_modifier );
    }

    public boolean ContainsObject( Object obj )
    {
	GlgObject group = obGetGroup();
	return group != null && ((GlgContainer) group).Find( obj, 0, 0, null, 0, 0, false ) != null;
    }

    public Object GetElement( int index )
    {
	GlgObject group = obGetGroup();
	return obCheckIndex( group, index, 0 ) ? ((GlgContainer) group).FindBy( index, 0, null ) : null;
    }

    /** The index of obj, -1 if it is not in the container. */
    public int GetIndex( Object obj )
    {
	GlgObject group = obGetGroup();
	// Find puts the cursor on obj, and obCursor then reads its index.
	return group == null || ((GlgContainer) group).Find( obj, 0, 0, null, 0, 0, false ) == null ?
	    -1 : obCursor( group );
    }

    int GetIndexInternal( GlgObject obj )
    {
	return GetIndex( obj );
    }

    public GlgObject GetNamedObject( String obj_name )
    {
	GlgObject group = obGetGroup();
	return group == null ? null :
	    (GlgObject) ((GlgContainer) group).Find( obj_name, 0, 0, null, 2, 0, false );
    }

    /** Moves the element at old_index to new_index. */
    public boolean ReorderElement( int old_index, int new_index )
    {
	GlgObject group = obGetGroup();
	if( !obCheckIndex( group, old_index, 0 ) || !obCheckIndex( group, new_index, 0 ) )
	    return false;
	GlgContainer cont = (GlgContainer) group;
	// The element is removed first, so new_index counts in the shorter container: moving index 0
	// to 2 in a, b, c gives b, c, a.
	Object elem = cont.FindBy( old_index, 0, null );
	cont.Delete( 3, 0, null, false, null, null );
	if( new_index == cont.GetSizeI() )
	    cont.Add( elem, 0, 0, null, null );
	else
	{
	    cont.FindBy( new_index, 0, null );
	    cont.Add( elem, 3, 0, null, null );
	}
	// A set-up group reports a change so the new order is picked up; the element is not reset or
	// set up again.
	if( group.hi_setup )
	    GlgMessage.msChange( group );
	return true;
    }

    /** Puts the cursor before the first element (SetStart) or after the last one (SetEnd). */
    public void SetStart()
    {
	obSetCursor( false );
    }

    public void SetEnd()
    {
	obSetCursor( true );
    }

    void obSetCursor( boolean end )
    {
	GlgObject group = obGetGroup();
	if( group == null )
	    return;
	// Array cursor -1 or size, list cursor on the start or end sentinel: the positions obStep and
	// obCursor expect.
	if( group.object_kind == 9 )
	    ((GlgDynArray) group).current_index = end ? ((GlgDynArray) group).size : -1;
	else
	    ((GlgList) group).current_index = end ? ((GlgList) group).end : ((GlgList) group).start;
    }

    /**
     * Lays out the set-up objects of this group (GlgAlign ops 1-19: align to anchor, or to the
     * outermost object when it is null, distribute, set size or gap to size), or places this
     * object in its viewport (20-32); full_size uses the extents instead of the control points.
     */
    public boolean LayoutObjects( GlgObject anchor, int op, double size, boolean full_size,
				  boolean cross_groups )
    {
	return GlgAlign.obAlign( this, anchor, op, size, full_size, cross_groups );
    }

    /** The next (Iterate) or previous (IterateBack) element, null past the end. */
    public Object Iterate()
    {
	return obStep( true );
    }

    public Object IterateBack()
    {
	return obStep( false );
    }

    Object obStep( boolean forward )
    {
	GlgObject group = obGetGroup();
	if( group == null )
	    return null;
	if( group.object_kind == 9 )
	{
	    GlgDynArray array = (GlgDynArray) group;
	    // The array cursor moves only when the step lands inside 0 to size - 1; past either end
	    // null is returned and the cursor stays. After SetEnd on 3 elements, IterateBack returns
	    // index 2.
	    int i = array.current_index + ( forward ? 1 : -1 );
	    if( i < 0 || i >= array.size )
		return null;
	    array.current_index = i;
	    return array.array[ i ];
	}
	GlgList list = (GlgList) group;
	GlgListNode node = forward ? list.current_index.next : list.current_index.prev;
	// Sentinel nodes mark both ends of a list; reaching one returns null without moving the
	// cursor.
	if( node == null || node == list.start || node == list.end )
	    return null;
	list.current_index = node;
	return node.data;
    }

    public int GetSize()
    {
	GlgObject group = obGetGroup();
	return group == null ? 0 : ((GlgContainer) group).GetSizeI();
    }
}
