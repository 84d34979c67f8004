/*
 * Generates a row of points along a path transformation and draws them as one connected polygon,
 * as a set of two-point segment polygons, and/or as marker clones attached to each point.
 * SendMessage routes each message type to a handler. Hierarchy setup (plHISetup then plHICreate)
 * rebuilds the point, polygon and marker structure from the factor, position-type and drawing
 * flags. Display setup (plDISetup then plDICreate) moves each point by writing a fraction into the
 * path's factor and copying the resulting matrix into the point's own matrix. plChange decides
 * which stage must run again, and the generated objects in pt_array, drawn_obj and xform_obj are
 * neither cloned nor streamed.
 */
package com.syrilor;

public class GlgPolyline extends GlgDrawable implements GlgInterface
{
    /**
     * When true, plHICreate builds no path chain, so points are not moved along path_xform and the
     * origin transform goes on the drawn objects instead.
     */
    boolean dont_use_path;
    /**
     * When true, no transform around origin_obj is made, so the chain in plHICreate uses
     * path_xform alone.
     */
    boolean dont_use_origin;
    /**
     * Stored, cloned, streamed and exposed as attribute 118; nothing else shown here reads it.
     */
    boolean integer_range;
    /**
     * Mode handed to obCloneTop for every generated point, segment polygon and marker; set to 1 by
     * the main constructor and when reading streams older than version 23.
     */
    byte    cloneMode;

    GlgObject pos_type_obj;
    GlgObject draw_markers_obj;
    GlgObject draw_lines_obj;
    GlgObject segments_obj;
    GlgObject state_obj;
    /**
     * Index of the segment polygon last hidden by plSetSegmentsVis, or -1 when none is hidden.
     */
    int       last_invisible;

    GlgObject point_obj;
    /**
     * Its value, truncated to int, is the number of point places along the path.
     */
    GlgObject path_factor_obj; // segments/points factor value.
    GlgObject path_xform;
    /**
     * Offset applied to the generated points through a transform built in plHICreate unless
     * dont_use_origin is set.
     */
    GlgObject origin_obj;
    /**
     * Template polygon; for a single line it receives references to the generated points, and for
     * segments it is cloned once per segment and left empty.
     */
    GlgObject polygon_obj;
    /**
     * Transform chain evaluated once per point in plDICreate; null when the path is not used.
     */
    GlgObject xform_obj;
    /**
     * Array of generated point objects, one per place plus up to two tail points; null when
     * nothing is generated.
     */
    GlgObject pt_array;
    /**
     * Container holding the segment polygon array (when lines are drawn as segments) ahead of the
     * marker array (when markers are drawn); null for a plain line without markers.
     */
    GlgObject drawn_obj;
    GlgObject inversed_obj;

    /**
     * Builds the attribute data points with their defaults, fills in a default point, polygon and
     * path when the caller passes null, and derives the origin point from the path.
     */
    public GlgPolyline( GlgObject new_point_obj, GlgObject new_polygon_obj, GlgObject new_path_xform )
    {
        object_kind = 24;
        object_level = 3;

        obCreate();

        dont_use_path     = false;
        dont_use_origin   = false;
        integer_range     = false;
        cloneMode         = 1;

        point_obj         = new_point_obj;
        path_xform        = new_path_xform;
        polygon_obj       = new_polygon_obj;

        // Factor, markers, lines and position type start at 1.0 through each data point's data
        // value.
        path_factor_obj   = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue) ( (GlgDataPoint) path_factor_obj ).data_obj ).value = 1.0;

        draw_markers_obj  = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue) ( (GlgDataPoint) draw_markers_obj ).data_obj ).value = 1.0;

        draw_lines_obj    = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue) ( (GlgDataPoint) draw_lines_obj ).data_obj ).value = 1.0;

        // Segments and state keep the initial value of a new data point.
        segments_obj      = new GlgDDataPoint( 0, null );
        state_obj         = new GlgDDataPoint( 0, null );
        pos_type_obj      = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue) ( (GlgDataPoint) pos_type_obj ).data_obj ).value = 1.0;

        // The default point is a marker whose data object is named "Point", so generated points
        // come out as "Point0", "Point1" and so on.
        if( point_obj == null )
        {
            point_obj = new GlgMarker();
            ( (GlgDataPoint) ( (GlgMarker) point_obj ).pdata_obj ).data_obj.name = "Point";
        }

        if( polygon_obj == null )
            polygon_obj = new GlgPolygon( -1, null );
        else
        {
            // A supplied polygon loses its existing points because plHICreate fills it with
            // references to the generated points.
            if( ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).size != 0 )
            {
                /* Detach old points. */
                ( (GlgBasicContainer) ( (GlgPolygon) polygon_obj ).pt_array ).FlushI( 0 );
            }
        }

        /* A supplied matrix or transformation is wrapped into a path transformation.
         */
        if( path_xform == null )
            path_xform = new GlgXform( 1, 6, null, null );
        else
        {
            // Kind 6 is kept unchanged, kinds 9 and 10 become the inner part of a new GlgXform( 1,
            // 6, ... ), and any other kind is only reported to the error handler and stays in
            // place.
            switch( path_xform.object_kind )
            {
            case 6:
                break;

            case 9:
            case 10:
                path_xform = new GlgXform( 1, 6, path_xform, null );
                break;

            default:
                GlgGlobal.ErrorHandler( "Invalid path xform.", 1, null );
            }
        }

        // The origin data point is created around the first point returned by the path
        // transformation.
        origin_obj = new GlgGDataPoint( 1, ( (GlgXform) path_xform ).xfGetFirstPoint() );

        inversed_obj = new GlgDDataPoint( 8, null ); // whether or not to draw inversed.

        plInit();
    }

    /**
     * Common final step of all three constructors; it also sets last_invisible to -1 so no segment
     * counts as hidden.
     */
    void plInit()
    {
        /* The generated points of the polygon are not saved. */
        ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).not_saveable = true;
        last_invisible = -1;
    }

    @Override
    public GlgObject Clone( GlgMessage msg )
    {
        // Delegates to the copy constructor, which clones only the saved parts.
        return new GlgPolyline( this, msg );
    }

    /**
     * Copy constructor: each stored sub-object is cloned with the same message when present, and a
     * null field stays null.
     */
    GlgPolyline( GlgObject source, GlgMessage msg )
    {
        object_kind            = 24;
        object_level        = 3;

        dont_use_path   = ( (GlgPolyline) source ).dont_use_path;
        dont_use_origin = ( (GlgPolyline) source ).dont_use_origin;
        integer_range   = ( (GlgPolyline) source ).integer_range;
        cloneMode       = ( (GlgPolyline) source ).cloneMode;

        draw_markers_obj = ( ( (GlgPolyline) source ).draw_markers_obj == null )
            ? null : ( (GlgPolyline) source ).draw_markers_obj.obClone( msg );

        draw_lines_obj = ( ( (GlgPolyline) source ).draw_lines_obj == null )
            ? null : ( (GlgPolyline) source ).draw_lines_obj.obClone( msg );

        segments_obj = ( ( (GlgPolyline) source ).segments_obj == null )
            ? null : ( (GlgPolyline) source ).segments_obj.obClone( msg );

        state_obj = ( ( (GlgPolyline) source ).state_obj == null )
            ? null : ( (GlgPolyline) source ).state_obj.obClone( msg );

        pos_type_obj = ( ( (GlgPolyline) source ).pos_type_obj == null )
            ? null : ( (GlgPolyline) source ).pos_type_obj.obClone( msg );

        path_factor_obj = ( ( (GlgPolyline) source ).path_factor_obj == null )
            ? null : ( (GlgPolyline) source ).path_factor_obj.obClone( msg );

        point_obj = ( ( (GlgPolyline) source ).point_obj == null )
            ? null : ( (GlgPolyline) source ).point_obj.obClone( msg );

        path_xform = ( ( (GlgPolyline) source ).path_xform == null )
            ? null : ( (GlgPolyline) source ).path_xform.obClone( msg );

        polygon_obj = ( ( (GlgPolyline) source ).polygon_obj == null )
            ? null : ( (GlgPolyline) source ).polygon_obj.obClone( msg );

        origin_obj = ( ( (GlgPolyline) source ).origin_obj == null )
            ? null : ( (GlgPolyline) source ).origin_obj.obClone( msg );

        inversed_obj = ( ( (GlgPolyline) source ).inversed_obj == null )
            ? null : ( (GlgPolyline) source ).inversed_obj.obClone( msg );

        /* Fields such as "drawn_obj", "pt_array" and "xform_obj" aren't cloned.
        */

        plInit();
    }

    /**
     * Stream constructor: fills all saved fields from the message's stream, then runs the common
     * initialization.
     */
    GlgPolyline( GlgMessage msg )
    {
        object_kind     = 24;
        object_level = 3;

        plReadWrite( msg );
        plInit();
    }

    /**
     * Reads or writes the saved fields in one fixed order, chosen field by field by the stream
     * mode: mode 36 writes and any other mode reads. Because one method does both, the read order
     * matches the write order, so a new field must be added at the same place for both directions.
     * Always returns 0.
     */
    int plReadWrite( GlgMessage msg )
    {
        GlgStream stream = ( (GlgSLMessage) msg ).stream;

        if( stream.mode == 36 )
            stream.WriteByte( dont_use_origin ? (byte) 1 : 0 );
        else
            dont_use_origin = ( stream.ReadByte() != 0 );

        if( stream.mode == 36 )
            stream.WriteByte( dont_use_path ? (byte) 1 : 0 );
        else
            dont_use_path = ( stream.ReadByte() != 0 );

        if( stream.mode == 36 )
            stream.WriteByte( integer_range ? (byte) 1 : 0 );
        else
            integer_range = ( stream.ReadByte() != 0 );

        if( stream.mode == 36 )
            stream.WriteObject( draw_markers_obj );
        else
            draw_markers_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( draw_lines_obj );
        else
            draw_lines_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( segments_obj );
        else
            segments_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( state_obj );
        else
            state_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( pos_type_obj );
        else
            pos_type_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( path_factor_obj );
        else
            path_factor_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( path_xform );
        else
            path_xform = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( origin_obj );
        else
            origin_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( inversed_obj );
        else
            inversed_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( point_obj );
        else
            point_obj = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( polygon_obj );
        else
            polygon_obj = stream.ReadObject();

        /* Streams older than version 23 don't store the "cloneMode" field.
         */
        if( msg.type == 37 &&
            ( (GlgSLMessage) msg ).file_version < 23 )
        {
            cloneMode = 1;
        }
        else
        {
            // In every other case cloneMode is the last byte of the record.
            if( stream.mode == 36 )
                stream.WriteByte( cloneMode );
            else
                cloneMode = stream.ReadByte();
        }

        return 0;
    }

    /**
     * The attribute data points are set up first so plHICreate reads current values, and the
     * message reaches drawn_obj and xform_obj only after plHICreate has rebuilt them.
     */
    int plHISetup( GlgMessage msg )
    {
        plTraversePart( msg );
        plHICreate( msg );

        /* Finally, sending the message to the whole part. */
        polygon_obj.obSendMessage( msg );

        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );

        // When xform_obj exists it is path_xform or a chain containing it, so the path is reached
        // through it; otherwise the message goes to the path directly.
        if( xform_obj != null )
            xform_obj.obSendMessage( msg );
        else
            path_xform.obSendMessage( msg );

        point_obj.obSendMessage( msg );

        return 0;
    }

    /**
     * The message reaches the generated objects before they are dropped, so they are reset along
     * with the saved parts.
     */
    int plReset( GlgMessage msg )
    {
        plTraversePart( msg );

        polygon_obj.obSendMessage( msg );

        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );

        if( xform_obj != null )
            xform_obj.obSendMessage( msg );
        else
            path_xform.obSendMessage( msg );

        point_obj.obSendMessage( msg );

        /* This will force the re-creation of the points skeleton */
        xform_obj     = null;
        drawn_obj     = null;
        pt_array      = null;

        // Also drops the origin transform that plHICreate puts on the line polygon when the path
        // is unused.
        polygon_obj.xform = null;

        ( (GlgBasicContainer) ( (GlgPolygon) polygon_obj ).pt_array ).FlushI( 0 );

        // With the segments gone, no segment is hidden any more.
        last_invisible = -1;

        return 0;
    }

    /**
     * Covers the saved parts and, when present, the generated point array and the drawn container.
     */
    int plTravereseAll( GlgMessage msg )
    {
        plTraverseSaved( msg );

        if( pt_array != null )
            pt_array.obSendMessage( msg );

        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );

        return 0;
    }

    /**
     * Point positions are computed only on the first pass and again after plChange clears
     * di_created, while segment visibility is updated on every pass.
     */
    int plDISetup( GlgMessage msg )
    {
        plTraversePart( msg );

        /* Position the generated points once per setup cycle. */
        if( !di_created )
        {
            plDICreate( msg );

            di_created = true;
        }

        plSetSegmentsVis();

        // The polygon takes part only when it holds points, which is the single-line case.
        if( ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).size != 0 )
            polygon_obj.obSendMessage( msg );

        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );

        // The path chain is set up here only if path_xform has not been set up already.
        if( !path_xform.di_setup )
        {
            if( xform_obj != null )
                xform_obj.obSendMessage( msg );
            else
                path_xform.obSendMessage( msg );
        }
        return 0;
    }

    /**
     * Acts only when a drawn container exists and both lines and segments are on, which is exactly
     * when its first element is the "Polygons" array.
     */
    void plSetSegmentsVis()
    {
        /* Hides the segment at the position given by the state value and
           restores the visibility of the previously hidden one.
         */
        GlgObject objs  = drawn_obj;

        boolean draw_lines    = ( (int) ( (GlgDDataValue) ( (GlgDataPoint) draw_lines_obj ).data_obj ).xf_value != 0 );
        boolean draw_segments = ( (int) ( (GlgDDataValue) ( (GlgDataPoint) segments_obj ).data_obj ).xf_value != 0 );

        if( objs == null || !draw_lines || !draw_segments )
            return;

        // Positions the container at its first element, whether it is a list (kind 10) or a
        // dynamic array.
        if( objs.object_kind == 10 )
            ( (GlgList) objs ).current_index = ( (GlgList) objs ).start;
        else
            ( (GlgDynArray) objs ).current_index = -1;

        GlgObject seg_array;

        if( objs.object_kind == 10 )
            seg_array = (GlgObject) ( (GlgList) objs ).lsGetElemSetNext();
        else
            seg_array = (GlgObject) ( (GlgDynArray) objs ).array[ ++( (GlgDynArray) objs ).current_index ];

        double state = ( (GlgDDataValue) ( (GlgDataPoint) state_obj ).data_obj ).xf_value;

        // With inversion the state is mirrored, so 0.3 acts as 0.7.
        if( (int) ( (GlgDDataPoint) inversed_obj ).xf_value != 0 )
            state = 1.0 - state;

        int segments_size    = ( (GlgDynArray) seg_array ).size;
        // Truncation picks the segment index. With 4 segments (5 points) and state 0.5, (5 × 0.5)
        // = 2.5 truncates to 2, so segment 1 is hidden. State 0 gives -1 and state 1 gives 4; both
        // are out of range, so nothing is hidden. The 1e-06 keeps products meant to land exactly
        // on an integer from truncating one below it.
        int visible_segments = (int) ( ( segments_size + 1 ) * state + 1e-06 );
        int visible_index    = visible_segments - 1;

        int last_inv_segm = last_invisible;

        // Nothing to do when the same segment is already hidden, so repeated passes with an
        // unchanged state cost nothing.
        if( visible_index == last_inv_segm )
            return;

        // The previous segment is restored first and the new one hidden after; the range checks
        // skip -1 and indexes past the last segment.
        if( last_inv_segm >= 0 && last_inv_segm <= segments_size - 1 )
            GlgUtil.obSetVisibility( (GlgObject) ( (GlgDynArray) seg_array ).array[ last_inv_segm ], 1, this );

        if( visible_index >= 0 && visible_index <= segments_size - 1 )
            GlgUtil.obSetVisibility( (GlgObject) ( (GlgDynArray) seg_array ).array[ visible_index ], 0, this );

        // Stored even when out of range, so a later in-range state finds nothing to restore.
        last_invisible = visible_index;
    }

    /**
     * Only the origin and the path are visited; generated points are not included.
     */
    int plTraverseCP( GlgMessage msg )
    {
        origin_obj.obSendMessage( msg );
        path_xform.obSendMessage( msg );

        return 0;
    }

    /**
     * Covers the origin, the path, the line polygon when it holds points, and the generated
     * drawables.
     */
    int plTraverseAllPoints( GlgMessage msg )
    {
        origin_obj.obSendMessage( msg );
        path_xform.obSendMessage( msg );

        if( ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).size != 0 )
            polygon_obj.obSendMessage( msg );

        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );

        return 0;
    }

    /**
     * The eight attribute data points; point_obj, path_xform and polygon_obj are left to the
     * callers that need them.
     */
    int plTraversePart( GlgMessage msg )
    {
        path_factor_obj.obSendMessage( msg );
        draw_markers_obj.obSendMessage( msg );
        draw_lines_obj.obSendMessage( msg );
        segments_obj.obSendMessage( msg );
        state_obj.obSendMessage( msg );
        pos_type_obj.obSendMessage( msg );
        origin_obj.obSendMessage( msg );
        inversed_obj.obSendMessage( msg );

        return 0;
    }

    /**
     * Everything that plReadWrite streams: the attribute data points plus the point, path and
     * polygon templates.
     */
    int plTraverseSaved( GlgMessage msg )
    {
        plTraversePart( msg );

        path_xform.obSendMessage( msg );
        point_obj.obSendMessage( msg );
        polygon_obj.obSendMessage( msg );

        return 0;
    }

    /**
     * The drawn container is tried first; the polygon is visited only if it holds points and the
     * container returned 0, so the first nonzero result ends the search and is returned.
     */
    int plTraverseAllDrawnRevUntil( GlgMessage msg )
    {
        int retval = 0;

        if( drawn_obj != null )
            retval = drawn_obj.obSendMessage( msg );

        if( retval == 0 && ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).size != 0 )
            retval = polygon_obj.obSendMessage( msg );

        return retval;
    }

    /**
     * Both are visited whatever they return, and their results are combined with a bitwise OR.
     */
    int plTraverseAllDrawnRevRval( GlgMessage msg )
    {
        int retval = 0;

        if( drawn_obj != null )
            retval = drawn_obj.obSendMessage( msg );

        if( ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).size != 0 )
            retval |= polygon_obj.obSendMessage( msg );

        return retval;
    }

    /**
     * Chooses which setup stage must run again: none, hierarchy (hi_valid cleared) or display
     * (di_created cleared).
     */
    int plChange( GlgMessage msg )
    {
        GlgObject changed_obj = ( (GlgBaseChangeMessage) msg ).changed_obj;

        // Changes to the polygon or the generated container need no rebuild, and the state is
        // reapplied by plSetSegmentsVis on each display setup.
        if( changed_obj == polygon_obj ||
            changed_obj == drawn_obj   || changed_obj == state_obj )
            return 0;
        else if( changed_obj == path_factor_obj ||
                 changed_obj == draw_markers_obj ||
                 changed_obj == draw_lines_obj ||
                 changed_obj == segments_obj )
            hi_valid = false;
        else if( changed_obj == pos_type_obj )
        {
            // Position type 2 adds one point, so the structure is rebuilt as well.
            hi_valid = false;

            /* Will update the path_factor */
            ( (GlgDataPoint) path_factor_obj ).data_obj.obChangeUntilGen( null, this );
        }
        else
        {
            /* Any other change repeats the Display Instance Setup of the points. */
            needs_update = true;
            // With di_created false, the next plDISetup calls plDICreate again.
            di_created   = false;
        }

        return 0;
    }

    /**
     * Rebuilds the generated structure: one cloned point per place in pt_array, then line points
     * added to polygon_obj or one two-point polygon clone per pair, then one marker clone per
     * point, plus the transform chain in xform_obj. needs_multiply is raised so the next
     * plDICreate runs its multiplied-resource step.
     */
    void plHICreate( GlgMessage msg )
    {
        needs_multiply = true;

        // The five attribute data objects get a setup message so their xf_value fields are current
        // before being read below; the message is then released to the cache.
        GlgMessage pmsg = GlgUtil.NewMessage( 6 );

        ( (GlgDataPoint) path_factor_obj ).data_obj.obSendMessage( pmsg );
        ( (GlgDataPoint) pos_type_obj ).data_obj.obSendMessage( pmsg );
        ( (GlgDataPoint) draw_markers_obj ).data_obj.obSendMessage( pmsg );
        ( (GlgDataPoint) draw_lines_obj ).data_obj.obSendMessage( pmsg );
        ( (GlgDataPoint) segments_obj ).data_obj.obSendMessage( pmsg );

        GlgUtil.FreeCacheObject( pmsg, 14 );

        GlgObject parent;

        int number_of_points = 0;

        int scale = (int) ( (GlgDDataValue) ( (GlgDataPoint) path_factor_obj ).data_obj ).xf_value;
        int pos_type = (int) ( (GlgDDataValue) ( (GlgDataPoint) pos_type_obj ).data_obj ).xf_value;

        boolean draw_markers       = ( (int) ( (GlgDDataValue) ( (GlgDataPoint) draw_markers_obj ).data_obj ).xf_value != 0 );
        boolean draw_lines         = ( (int) ( (GlgDDataValue) ( (GlgDataPoint) draw_lines_obj ).data_obj ).xf_value != 0 );
        boolean draw_segments      = ( (int) ( (GlgDDataValue) ( (GlgDataPoint) segments_obj ).data_obj ).xf_value != 0 );

        /* Position type 2 adds one more point at the end.
         */
        int el_places_with_last = scale + ( pos_type == 2 && scale != 0 ? 1 : 0 );

        // Example: factor 4 gives 4 points, or 5 with position type 2; a factor of 0 or below
        // gives 0 points.
        if( el_places_with_last > 0 )
            number_of_points = el_places_with_last;
        else
            number_of_points = 0;

        /* Lines need at least two points; nothing is generated if neither lines nor markers are drawn.
         */
        if( number_of_points < 1 || ( number_of_points < 2 && draw_lines ) || ( !draw_lines && !draw_markers ) )
        {
            // drawn_obj and pt_array end up null, so drawing, segment visibility and plDICreate do
            // nothing with them.
            drawn_obj = null;
            pt_array  = null;

            return;
        }

        GlgObject polygon_ds = polygon_obj;
        GlgObject point_ds   = point_obj;
        GlgObject path_ds    = path_xform;

        boolean path_set   = ( !dont_use_path );
        boolean origin_set = ( !dont_use_origin );

        // The capacity leaves room for the two tail points added below in the line case.
        parent            = new GlgDynArray( 1, number_of_points + 2, 0 );
        parent.name       = "Points";
        parent.has_resources_flag   = true;
        pt_array          = parent;

        GlgObject seg_array_parent;

        // A plain line without markers needs no container; polygon_obj is drawn on its own.
        if( draw_markers || ( draw_lines && draw_segments ) )
        {
            seg_array_parent       = new GlgDynArray( 1, 2, 0 );
            seg_array_parent.object_level = object_level;
            drawn_obj              = seg_array_parent;
        }
        else
        {
            seg_array_parent = null;
            drawn_obj        = null;
        }

        // Transform applying the origin offset, or null when dont_use_origin is set.
        GlgObject point_xform;

        if( origin_set )
            point_xform = new GlgXform( 1, 2, null, origin_obj );
        else
            point_xform = null;

        /* Creating transformation chain.
         */
        if( path_set )
        {
            // With the path in use, each point's matrix comes from a chain of the origin transform
            // and the path when both exist, or from the path alone.
            if( point_xform != null )
                xform_obj = new GlgXform( 1, 18, point_xform, path_ds );
            else
                xform_obj = path_ds;
        }
        else // path not set
        {
            // Without the path, points get no per-place transform; the origin transform goes on
            // the line polygon or on the container instead.
            xform_obj = null;

            if( draw_lines && !draw_segments ) // Use Origin as Path
                polygon_obj.xform = point_xform;

            if( seg_array_parent != null )
                seg_array_parent.xform = point_xform;
        }

        // The marker's data slot holds the template that every generated point is cloned from.
        GlgObject draw_obj = ( (GlgMarker) point_ds ).pdata_obj;

        GlgObject saved_data_obj   = ( (GlgDataPoint) draw_obj ).data_obj;
        byte      saved_data_flags = saved_data_obj.global_flag;
        String    saved_data_name  = saved_data_obj.name;

        // Flags and name are cleared only while cloning and restored after the loop, so the
        // template itself ends unchanged.
        saved_data_obj.global_flag  = 0;
        saved_data_obj.name   = null;

        byte pflags;

        /* Creating points, each with its own path matrix.
         */
        for( int i = 0; i < number_of_points; i++ )
        {
            GlgObject object_clone = saved_data_obj == null ? null : saved_data_obj.obCloneTop( cloneMode, null );

            if( path_set )
            {
                // Each point gets its own transform, which plDICreate later fills with the path
                // matrix for that point's position.
                GlgXform sp_xform = new GlgXform( 1, 5, null, null );

                // A transform the clone already has is kept and chained with the new one;
                // plDICreate then finds the new one as the second part of that chain.
                if( object_clone.xform != null )
                    sp_xform = new GlgXform( 1, 18, object_clone.xform, sp_xform );

                object_clone.xform = sp_xform;
            }

            // The index is appended to the name, so "Point" gives "Point0", "Point1" and so on.
            if( saved_data_name != null )
                object_clone.name = saved_data_name + i;

            ( (GlgContainer) parent ).Add( object_clone, 0, 0, null, null );
        }

        /* Restore the data_obj flags and the name of the shared data object.
         */
        saved_data_obj.name  = saved_data_name;
        saved_data_obj.global_flag = saved_data_flags;

        if( draw_lines )
        {
            if( draw_segments ) /* Draw polygons */
            {
                // Segments: 5 points give 4 polygons, polygon 0 joining points 0 and 1 and polygon
                // 1 joining points 1 and 2, so adjacent segments reference the same point.
                GlgObject polygon_array = new GlgDynArray( 1, number_of_points, 0 );
                polygon_array.object_level = 3;
                polygon_array.name = "Polygons";
                polygon_array.has_resources_flag = true;

                ( (GlgContainer) seg_array_parent ).Add( polygon_array, 0, 0, null, null );

                // The template's name is cleared during cloning and restored after; each clone is
                // named with its segment index instead.
                String polygon_saved_name = polygon_ds.name;

                polygon_ds.name = null;

                GlgObject obj_a = null;
                // obj_a and obj_b slide along the points so each iteration joins the previous
                // point to the current one.
                GlgObject obj_b = (GlgObject) ( (GlgDynArray) parent ).array[ 0 ];

                for( int i = 1; i < number_of_points; i++ )
                {
                    obj_a = obj_b;
                    obj_b = (GlgObject) ( (GlgDynArray) parent ).array[ i ];

                    GlgObject object_clone = polygon_ds == null ? null : polygon_ds.obCloneTop( cloneMode, null );

                    if( polygon_saved_name != null )
                        object_clone.name = polygon_saved_name + ( i - 1 );

                    ( (GlgContainer) polygon_array ).Add( object_clone, 0, 0, null, null );

                    /* Adding shared points
                     */
                    GlgGDataPoint poly_point = new GlgGDataPoint( 1, obj_a );

                    ( (GlgContainer) ( (GlgPolygon) object_clone ).pt_array ).Add( poly_point, 0, 0, null, null );

                    poly_point = new GlgGDataPoint( 1, obj_b );

                    ( (GlgContainer) ( (GlgPolygon) object_clone ).pt_array ).Add( poly_point, 0, 0, null, null );
                }

                polygon_ds.name = polygon_saved_name;
            }
            else /* Draw line array */
            {
                // Line: the template polygon itself receives one reference per generated point, in
                // order.
                for( int i = 0; i < number_of_points; i++ ) // adding points
                {
                    GlgObject draw_object = (GlgObject) ( (GlgDynArray) parent ).array[ i ];

                    GlgGDataPoint poly_point = new GlgGDataPoint( 1, draw_object );

                    ( (GlgContainer) ( (GlgPolygon) polygon_ds ).pt_array ).Add( poly_point, 0, 0, null, null );
                }

                // With tail_number 2 the line gets two more points of its own, also appended to
                // pt_array so plDICreate positions them: the first at the last regular place, the
                // second at the first place.
                if( ( (GlgPolygon) polygon_ds ).tail_number == 2 )
                {
                    for( int i = 0; i < 2; i++ )
                    {
                        /* Adding two extra points, each with its own matrix.
                         */
                        GlgGDataPoint poly_point = new GlgGDataPoint( 1, null );

                        // The new data point's own data object is what receives the matrix and is
                        // listed in pt_array.
                        GlgObject elem_obj = ( (GlgDataPoint) poly_point ).data_obj;

                        elem_obj.xform = new GlgXform( 1, 5, null, null );

                        ( (GlgContainer) ( (GlgPolygon) polygon_ds ).pt_array ).Add( poly_point, 0, 0, null, null );

                        ( (GlgContainer) parent ).Add( elem_obj, 0, 0, null, null );
                    }
                }
            }
        }

        // Markers go into the container after any polygon array, keeping the polygon array first
        // for plSetSegmentsVis.
        if( draw_markers ) /* Draw point objects */
        {
            GlgObject marker_array = new GlgDynArray( 1, number_of_points, 0 );
            marker_array.name = "Markers";
            marker_array.has_resources_flag = true;
            marker_array.object_level = 3;

            ( (GlgContainer) seg_array_parent ).Add( marker_array, 0, 0, null, null );

            String point_saved_name = point_ds.name;
            point_ds.name = null;

            for( int i = 0; i < number_of_points; i++ )
            {
                // The template's data slot points at this generated point for each clone and is
                // put back to the shared template after the loop.
                GlgObject glg_point = (GlgObject) ( (GlgDynArray) parent ).array[ i ];

                /* Each marker clone references its own point. */
                ( (GlgDataPoint) draw_obj ).data_obj = glg_point;

                // The point's global flag is set to 2 just for this clone and restored right
                // after.
                pflags = glg_point.global_flag;
                glg_point.global_flag = 2;

                GlgObject object_clone = point_ds == null ? null : point_ds.obCloneTop( cloneMode, null );

                if( point_saved_name != null )
                    object_clone.name = point_saved_name + i;

                glg_point.global_flag = pflags;

                ( (GlgContainer) marker_array ).Add( object_clone, 0, 0, null, null );
            }

            point_ds.name = point_saved_name;

            ( (GlgDataPoint) draw_obj ).data_obj = saved_data_obj;
        }
    }

    /**
     * Positions the generated points: derives a base position from the position type, then for
     * each point writes its fraction along the path into the path factor, sets up the chain and
     * copies the chain's matrix into the point's own matrix. Each matrix must be copied before the
     * next iteration overwrites the shared factor.
     */
    void plDICreate( GlgMessage msg )
    {
        double base_position  = 0.0;
        double place_position = 0.0;

        if( pt_array == null )
            return;

        GlgObject xform_factor = xform_obj;

        // With no chain and no pending multiplied-resource step there is nothing to do.
        if( xform_factor == null && !needs_multiply )
            return;

        // Recomputed exactly as in plHICreate so the counts agree; when pt_array was built from
        // the same values, scale is at least 1, since a factor below 1 leaves pt_array null.
        int scale = (int) ( (GlgDDataValue) ( (GlgDataPoint) path_factor_obj ).data_obj ).xf_value;
        int pos_type = (int) ( (GlgDDataValue) ( (GlgDataPoint) pos_type_obj ).data_obj ).xf_value;
        int el_places_with_last = scale + ( pos_type == 2 && scale != 0 ? 1 : 0 );
        int number_of_points = el_places_with_last > 0 ? el_places_with_last : 0;

        // Base positions for factor 4: type 1 gives 0.125 (points at 0.125, 0.375, 0.625, 0.875);
        // types 2, 4 and 6 start at 0 (type 2 with 5 points ends at 1.0); types 3 and 5 start at
        // 0.25 and end at 1.0. Other types are reported and keep base 0.
        switch( pos_type )
        {
        case 1:
            base_position = 0.5 / scale;
            break;

        case 2:
        case 4:
        case 6:
            base_position = 0.0;
            break;

        case 3:
        case 5:
            base_position = 1.0 / scale;
            break;

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        if( needs_multiply )
        {
            needs_multiply = false;

            // Runs once per hierarchy rebuild, before positioning.
            GlgSeries.SetMultipliedResource( this, pt_array, base_position );
        }

        // Without a chain (path unused) only that step applies.
        if( xform_obj == null )
            return;

        // The path's factor data object is overwritten for every point and keeps the last point's
        // value afterwards.
        GlgObject mult_obj = ( (GlgDataPoint) ( (GlgXform) path_xform ).xfGetFactor() ).data_obj;

        boolean inversed = ( (int) ( (GlgDDataPoint) inversed_obj ).xf_value != 0 );

        GlgMessage setup_msg = GlgUtil.NewMessage( 6 );

        ( (GlgSetupMessage) setup_msg ).setup_parent = this;

        // The count includes the two tail points in the line case; with an empty polygon (segments
        // or markers only) it is the regular point count.
        int number = ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).size;

        if( number == 0 )
            number = number_of_points;

        /* Computes the path position of each point and copies the resulting
           path matrix into the point's own matrix.
         */
        for( int i = 0; i < number; i++ )
        {
            GlgObject point_obj = (GlgObject) ( (GlgDynArray) pt_array ).array[ i ];

            GlgObject point_xform;

            if( i < number_of_points )
            {
                point_xform = point_obj.xform;

                // For a chained transform the per-point matrix transform is the second part, as
                // built in plHICreate.
                if( ( (GlgXform) point_xform ).type == 18 )
                    point_xform = ( (GlgXform) point_xform ).obj2;

                switch( pos_type )
                {
                case 1:
                    place_position = i / (double) scale + base_position;
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // A single point sits at the base alone; otherwise i/scale is added, e.g. i =
                    // 2 with factor 4 and type 3 gives 0.5 + 0.25 = 0.75.
                    if( number_of_points == 1 )
                        place_position = base_position;
                    else
                        place_position = i / (double) scale + base_position;
                    break;

                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                    break;
                }
            }
            else
            {
                // Tail points have no chain, so their transform is used directly.
                point_xform = point_obj.xform;

                // The first tail point repeats the last regular position, e.g. 0.875 for factor 4
                // and type 1; the second repeats the base, 0.125.
                if( i == number_of_points )
                    place_position = ( number_of_points - 1 ) / (double) scale + base_position;
                else
                    place_position = base_position;
            }

            // Inversion mirrors positions, e.g. 0.125 becomes 0.875.
            if( inversed )
                place_position = 1.0 - place_position;

            ( (GlgDDataValue) mult_obj ).value = place_position;

            // Change propagation applies only to a factor already set up for display.
            if( mult_obj.di_setup )
                mult_obj.obChangeUntilGen( null, this );

            // The setup message recomputes the chain's matrix for the factor just written.
            xform_obj.obSendMessage( setup_msg );

            ( (GlgMatrix) ( (GlgXform) point_xform ).obj1 ).CopyMatrix( ( (GlgXform) xform_obj ).matrix );

            // As with the factor, the point's transform is marked changed only when already set up
            // for display.
            if( point_xform.di_setup )
                point_xform.obChangeUntilGen( null, this );
        }

        // Releases the setup message to the cache.
        GlgUtil.FreeCacheObject( setup_msg, 14 );
    }

    /**
     * The template polygon is drawn only when it holds the line's points; segment polygons and
     * markers are drawn through drawn_obj.
     */
    int plDraw( GlgMessage msg )
    {
        if( ( (GlgDynArray) ( (GlgPolygon) polygon_obj ).pt_array ).size != 0 )
        {
            if( polygon_obj != null )
                polygon_obj.obSendMessage( msg );
        }

        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );

        return 0;
    }

    /* Resource editing and scripting functions
     */
    @Override
    public Object GetSpecAttribute( int name )
    {
        // Listed codes are forwarded to polygon_obj; the rest map to fields, with the two flags
        // returned as new double values of 1.0 or 0.0 and cloneMode as its numeric value.
        switch( name )
        {

        /* Attributes handled by the polygon */
        case 43:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 78:
        case 139:
        case 247:
        case 249:
        case 462:
        case 466:
        case 493:
            return ( (GlgInterface) polygon_obj ).GetSpecAttribute( name );

        case 153:
            return drawn_obj;

        case 89:
            return point_obj;

        case 63:
            return path_xform;

        case 87:
            return GlgUtil.NewDoubleValue( dont_use_path ? 1.0 : 0.0 );

        case 64:
            return path_factor_obj;

        case 71:
            return polygon_obj;

        case 82:
            return pos_type_obj;

        case 88:
            return draw_markers_obj;

        case 135:
            return draw_lines_obj;

        case 136:
            return segments_obj;

        case 137:
            return state_obj;

        case 140:
            return inversed_obj;

        case 118:
            return GlgUtil.NewDoubleValue( integer_range ? 1.0 : 0.0 );

        case 119:
            return GlgUtil.NewDoubleValue( cloneMode );

        // Unknown codes are reported and yield null.
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );

        }

        return null;
    }

    @Override
    public boolean SetSpecAttribute( int name, Object value )
    {
        // Listed codes go to polygon_obj. For data-point attributes the value is applied with
        // GlgAttribute.SetAttr when the current object has kind 3; otherwise the value replaces
        // the object and the result says whether it is non-null. Flags take a GlgDouble whose
        // value, truncated to int, is nonzero for true.
        switch( name )
        {

        /* Attributes handled by the polygon */
        case 43:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 78:
        case 139:
        case 247:
        case 249:
        case 462:
        case 466:
        case 493:
            return ( (GlgInterface) polygon_obj ).SetSpecAttribute( name, value );

        // Object fields are replaced as given, checked by nothing beyond the cast.
        case 153:
            drawn_obj = (GlgObject) value;
            return true;

        case 89:
            point_obj = (GlgObject) value;
            return true;

        case 63:
            path_xform = (GlgObject) value;
            return true;

        case 87:
            dont_use_path = (int) ( (GlgDouble) value ).dvalue != 0;
            return true;

        case 64:
            return path_factor_obj != null && path_factor_obj.object_kind == 3 ? GlgAttribute.SetAttr( path_factor_obj, value )
                : ( path_factor_obj = (GlgObject) value ) != null;

        case 71:
            polygon_obj = (GlgObject) value;
            return true;

        case 82:
            return pos_type_obj != null && pos_type_obj.object_kind == 3 ? GlgAttribute.SetAttr( pos_type_obj, value )
                : ( pos_type_obj = (GlgObject) value ) != null;

        case 88:
            return draw_markers_obj != null && draw_markers_obj.object_kind == 3 ? GlgAttribute.SetAttr( draw_markers_obj, value )
                : ( draw_markers_obj = (GlgObject) value ) != null;

        case 135:
            return draw_lines_obj != null && draw_lines_obj.object_kind == 3 ? GlgAttribute.SetAttr( draw_lines_obj, value )
                : ( draw_lines_obj = (GlgObject) value ) != null;

        case 136:
            return segments_obj != null && segments_obj.object_kind == 3 ? GlgAttribute.SetAttr( segments_obj, value )
                : ( segments_obj = (GlgObject) value ) != null;

        case 137:
            return state_obj != null && state_obj.object_kind == 3 ? GlgAttribute.SetAttr( state_obj, value )
                : ( state_obj = (GlgObject) value ) != null;

        case 140:
            return inversed_obj != null && inversed_obj.object_kind == 3 ? GlgAttribute.SetAttr( inversed_obj, value )
                : ( inversed_obj = (GlgObject) value ) != null;

        case 118:
            integer_range = (int) ( (GlgDouble) value ).dvalue != 0;
            return true;

        // The double is narrowed to a byte.
        case 119:
            cloneMode = (byte) ( (GlgDouble) value ).dvalue;
            return true;

        // Unknown codes are reported and return false.
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        }

        return false;
    }

    /* Message Dispatcher.
     */
    @Override
    public int SendMessage( GlgMessage msg )
    {
        // Routes each message type to its handler; types not listed return 0 and do nothing.
        switch( msg.type )
        {
        case 36:
            return plReadWrite( msg );

        case 7:
            return plReset( msg );

        case 5:
            return plHISetup( msg );

        case 6:
            return plDISetup( msg );

        case 19:
            return plChange( msg );

        case 38:
        case 39:
            return plDraw( msg );

        case 16:
            return obAddToDrawList( msg );

        case 17:
            return obDeleteFromDrawList( msg );

        case 22:
            return plTraverseAllDrawnRevUntil( msg );

        case 23:
            return plTraverseAllDrawnRevRval( msg );

        case 24:
        case 25:
            return plTraverseCP( msg );

        case 26:
            return plTraverseAllPoints( msg );

        case 29:
        case 30:
        case 31:
        case 32:
            return plTraverseSaved( msg );

        case 33:
        case 34:
        case 35:
        case 41:
            return plTravereseAll( msg );

        default:
            return 0;

        }
    }
}
