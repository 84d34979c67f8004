/*
 * Implements a chart annotation that pairs a marker and a text label, placed inside a parent chart
 * area and optionally tied to an axis. SendMessage routes each message by type. Hierarchy setup
 * finds the parent chart area and links an axis. Draw setup places the children and refreshes the
 * label. Change notifications raise set_label, which the next draw setup consumes, and reset
 * clears the parent reference. Settings and child objects are exposed through GetSpecAttribute and
 * SetSpecAttribute, serialized in a fixed order by anReadWrite, and drawn at temporary positions
 * by two static helpers that share static scratch objects.
 */
package com.syrilor;

public class GlgAnnotation extends GlgViewported implements GlgInterface
{
    /*package*/ GlgObject y_low;
    /*package*/ GlgObject y_high;
    /*package*/ double orig_x, orig_y;

    /*package*/ GlgObject range_lock;
    /*package*/ GlgObject label_format;
    /*package*/ GlgObject chart_area;
    /*package*/ boolean inversed_range;

    /*package*/ GlgObject linked_axis;
    /*package*/ byte linked;
    /*package*/ byte linked_all;

    /*package*/ byte type;
    /*package*/ GlgObject marker_obj;
    /*package*/ GlgObject text_obj;
    /*package*/ GlgObject position_x;
    /*package*/ GlgObject position_y;
    /*package*/ GlgObject enabled_obj;

    /* Set when the label text needs to be updated */
    /*package*/ boolean set_label;

    /*package*/ boolean absolute_x;
    /*package*/ boolean absolute_y;

    /**
     * Builds each child as a fresh data point. y_high starts at 100, so the default range is 0 to
     * 100, and enabled starts at 1. The label format is the fixed string "Label", which anDISetup
     * copies into the text once set_label is raised.
     */
    public GlgAnnotation()
    {
        object_kind = 47;
        object_level = 2;
        obCreate();

        type = 3;
        absolute_x = absolute_y = false;

        y_low = new GlgDDataPoint( 0, null );

        y_high = new GlgDDataPoint( 0, null );
        ((GlgDDataValue)((GlgDataPoint)y_high).data_obj).value = 100.0;

        range_lock = new GlgDDataPoint( 0, null );

        position_x = new GlgDDataPoint( 0, null );
        position_y = new GlgDDataPoint( 0, null );

        enabled_obj = new GlgDDataPoint( 0, null );
        ((GlgDDataValue)((GlgDataPoint)enabled_obj).data_obj).value = 1.;

        label_format = new GlgSDataPoint( 0, null );
        ((GlgSDataValue)((GlgDataPoint)label_format).data_obj).value =
                "Label";

        /* Initialize text and marker child objects */

        text_obj = new GlgText( null, 1 );

        ((GlgDDataValue)((GlgDataPoint)((GlgText)text_obj).anchoring_obj).
         data_obj).value = 32.0;
        ((GlgGDataValue)((GlgDataPoint)((GlgText)text_obj).
         anchor_offset_obj).data_obj).value.y = -5.0;

        // The text and marker start with coord_flag 1, the same value anHISetup and the render
        // helpers set again before use.
        text_obj.coord_flag = 1;
        marker_obj = new GlgMarker();
        marker_obj.coord_flag = 1;
    }

    /**
     * Copy constructor used by Clone. Each child that is non-null in the source is cloned with
     * obClone and the same message, so the copy owns its own children. chart_area, orig_x, orig_y
     * and inversed_range are not copied; chart_area stays null until anHISetup runs on the copy.
     */
    GlgAnnotation( GlgObject src_obj, GlgMessage msg )
    {
        object_kind = 47;
        object_level = 2;

        type = ((GlgAnnotation)src_obj).type;
        absolute_x = ((GlgAnnotation)src_obj).absolute_x;
        absolute_y = ((GlgAnnotation)src_obj).absolute_y;

        y_low = ((GlgAnnotation)src_obj).y_low == null ? null :
                ((GlgAnnotation)src_obj).y_low.obClone( msg );
        y_high = ((GlgAnnotation)src_obj).y_high == null ? null :
                ((GlgAnnotation)src_obj).y_high.obClone( msg );

        range_lock = ((GlgAnnotation)src_obj).range_lock == null ? null :
                ((GlgAnnotation)src_obj).range_lock.obClone( msg );

        position_x = ((GlgAnnotation)src_obj).position_x == null ? null :
                ((GlgAnnotation)src_obj).position_x.obClone( msg );
        position_y = ((GlgAnnotation)src_obj).position_y == null ? null :
                ((GlgAnnotation)src_obj).position_y.obClone( msg );

        enabled_obj = ((GlgAnnotation)src_obj).enabled_obj == null ? null :
                ((GlgAnnotation)src_obj).enabled_obj.obClone( msg );

        label_format = ((GlgAnnotation)src_obj).label_format == null ? null :
                ((GlgAnnotation)src_obj).label_format.obClone( msg );
        marker_obj = ((GlgAnnotation)src_obj).marker_obj == null ? null :
                ((GlgAnnotation)src_obj).marker_obj.obClone( msg );
        text_obj = ((GlgAnnotation)src_obj).text_obj == null ? null :
                ((GlgAnnotation)src_obj).text_obj.obClone( msg );

        // The axis link is dropped rather than cloned, and both link bytes are set to 15, so the
        // copy starts unlinked until hierarchy setup links it again.
        linked_axis = null;
        linked = 15;
        linked_all = 15;
    }

    public GlgObject Clone( GlgMessage msg )
    {
        return new GlgAnnotation( this, msg );
    }

    /**
     * Loading constructor: anReadWrite fills every field from the message's stream, in the same
     * order the fields are written.
     */
    GlgAnnotation( GlgMessage msg )
    {
        object_kind = 47;
        object_level = 2;
        anReadWrite( msg );
    }

    /*package*/ static GlgPoint stored_point = null;
    /*package*/ static GlgCube stored_box = null;

    /**
     * Draws prim_obj, a marker, at x and y without leaving it moved. The marker's point value is
     * saved into stored_point, set to (x, y, 0) and pushed through obChangeUntilGen, and a forced
     * draw-setup message reprojects it before drawing. stored_point must already be allocated by
     * anHISetup; if it is still null, CopyFrom throws.
     */
    static /*package*/ void RenderChartMarker( GlgObject object,
            GlgObject prim_obj, GlgMessage msg, double x, double y )
    {
        /* Render the marker object */

        GlgDataPoint point_obj;
        GlgMessage opti_data_msg;

        // Hidden primitives return before any state is touched, so nothing needs restoring.
        if( !prim_obj.is_visible ) return;

        point_obj = (GlgDataPoint)((GlgMarker)prim_obj).pdata_obj;

        GlgObject data_obj = point_obj.data_obj;
        stored_point.CopyFrom( ((GlgGDataValue)data_obj).value );

        ((GlgGDataValue)data_obj).value.z = 0.;
        ((GlgGDataValue)data_obj).value.x = x;
        ((GlgGDataValue)data_obj).value.y = y;

        data_obj.obChangeUntilGen( null, object );

        /* Render primitive at given coordinates */

        prim_obj.coord_flag = 1;
        // Creates a fresh message of type 6, the type SendMessage routes to draw setup, with
        // forceRender set so the marker recomputes its geometry from the new point.
        opti_data_msg = GlgUtil.NewMessage( 6 );
        ((GlgDISetupMessage)opti_data_msg).forceRender = true;
        prim_obj.obSendMessage( opti_data_msg );

        GlgXDraw.ptDraw( prim_obj, msg );

        /* Restore previous values and redo previous projections */

        ((GlgGDataValue)data_obj).value.CopyFrom( stored_point );
        // The restored value is propagated again and the same setup message is resent; otherwise
        // later drawing would use the geometry projected at (x, y).
        data_obj.obChangeUntilGen( null, object );

        prim_obj.obSendMessage( opti_data_msg );

        // The message goes back to the cache only after its second use.
        GlgUtil.FreeCacheObject( opti_data_msg, 14 );

        point_obj = null;
    }

    /**
     * Draws the text shifted to (x, y) by editing its transformed point and screen bounds
     * directly, with no setup pass, then restores both. The bounding box moves by the offset from
     * the annotation's orig_x and orig_y: with orig_x 100 and x 130, both box corners move 30 to
     * the right. stored_point is shared with RenderChartMarker, so each call must restore before
     * another saves into it.
     */
    static /*package*/ void RenderChartText( GlgObject object,
            GlgObject prim_obj, GlgMessage msg, double x, double y )
    {
        GlgGDataPoint point_obj;

        if( !prim_obj.is_visible ) return;

        point_obj = (GlgGDataPoint)((GlgText)prim_obj).point1_obj;

        /* Save the text position and bounds */

        stored_point.CopyFrom( point_obj.xf_value );

        stored_box.CopyFrom( ((GlgDrawable)prim_obj).screen_bbox );

        GlgCube bx = ((GlgDrawable)prim_obj).screen_bbox;

        double delta_x = x - ((GlgAnnotation)object).orig_x;
        bx.p1.x += delta_x;
        bx.p2.x += delta_x;

        double delta_y = y - ((GlgAnnotation)object).orig_y;
        bx.p1.y += delta_y;
        bx.p2.y += delta_y;

        point_obj.xf_value.x = x;
        point_obj.xf_value.y = y;
        point_obj.xf_value.z = 0.;

        prim_obj.coord_flag = 1;

        GlgXText.txDraw( prim_obj, msg );

        /* Restore previous position and bounds */

        point_obj.xf_value.CopyFrom( stored_point );
        ((GlgDrawable)prim_obj).screen_bbox.CopyFrom( stored_box );
    }

    /*package*/ int anReadWrite( GlgMessage msg )
    {
        // Mode 36 writes every field to the stream, and any other mode reads the fields back. This
        // field order is the stored layout, so reads and writes must stay in the same sequence.
        // Booleans are written as bytes 1 or 0, and any nonzero byte reads back as true.
        int mode;
        GlgStream stream = ((GlgSLMessage)msg).stream;

        mode = stream.mode;

        if( mode == 36 )
            stream.WriteByte( type );
        else
            type = stream.ReadByte();

        if( mode == 36 )
            stream.WriteByte( absolute_x ? (byte) 1 : (byte) 0 );
        else
            absolute_x = stream.ReadByte() != 0 ? true : false;

        if( mode == 36 )
            stream.WriteByte( absolute_y ? (byte) 1 : (byte) 0 );
        else
            absolute_y = stream.ReadByte() != 0 ? true : false;

        if( mode == 36 )
            stream.WriteObject( y_low );
        else
            y_low = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( y_high );
        else
            y_high = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( range_lock );
        else
            range_lock = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( position_x );
        else
            position_x = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( position_y );
        else
            position_y = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( enabled_obj );
        else
            enabled_obj = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( label_format );
        else
            label_format = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( text_obj );
        else
            text_obj = stream.ReadObject();

        if( mode == 36 )
            stream.WriteObject( marker_obj );
        else
            marker_obj = stream.ReadObject();

        // linked_axis and both link bytes are stored here, unlike the clone path, which drops
        // them.
        if( mode == 36 )
            stream.WriteObject( linked_axis );
        else
            linked_axis = stream.ReadObject();

        if( mode == 36 )
            stream.WriteByte( linked );
        else
            linked = stream.ReadByte();

        if( mode == 36 )
            stream.WriteByte( linked_all );
        else
            linked_all = stream.ReadByte();

        return 0;
    }

    /*package*/ int anReset( GlgMessage msg )
    {
        // Passes the reset to every child, including marker and text, then forgets the parent
        // chart area so the next anHISetup looks it up again.
        anTraverseAll( msg );
        chart_area = null;
        return 0;
    }

    /*package*/ int anHISetup( GlgMessage msg )
    {
        // The shared scratch point and box are allocated once, on the first annotation set up, and
        // then reused by both render helpers for every annotation.
        if( stored_point == null )
        {
            stored_point = (GlgPoint) GlgUtil.GetCacheObject( 3 );
            stored_box = (GlgCube) GlgUtil.GetCacheObject( 2 );
        }

        // chart_area is later cast to GlgChartArea in anDISetup and anChange.
        chart_area = GlgHIUtil.obGetParent( this );

        // A missing parent is reported, but setup continues with chart_area left null.
        if( chart_area == null )
            GlgGlobal.ErrorHandler( "Annotation with no ChartArea parent.",
                1, null );

        /* Find out which axis the annotation moves with */

        GlgPlot.obLinkWithAxis( this );

        // Once the axis link is resolved, the children are forced to coord_flag 1 and the text to
        // type 1, the only text type anDISetup accepts.
        marker_obj.coord_flag = 1;
        text_obj.coord_flag = 1;

        if( ((GlgText)text_obj).type != 1 )
            ((GlgText)text_obj).type = 1;

        /* Label needs to be updated */

        set_label = true;

        // set_label is raised before the children are set up, so the next draw setup rewrites the
        // label text from label_format.
        anTraverseAll( msg );

        return 0;
    }

    /*package*/ int anDISetup( GlgMessage msg )
    {
        // Runs draw setup in this order: the non-visual children are set up, the text type is
        // checked, the marker and text are placed if needed, the label is refreshed, and the
        // marker and text get a forced setup.
        GlgChartArea cp;

        anTraverseAllButMarkerText( msg );

        // A text type other than 1 is reported and forced back to 1, and the text is partially
        // reset and set up again so draw setup can proceed with fixed text.
        if( ((GlgText)text_obj).type != 1 )
        {
            GlgGlobal.ErrorHandler( "Only fixed text is supported for annotations: resetting.",
                    2, null );

            ((GlgText)text_obj).type = 1;

            GlgHIUtil.obPartialResetLong( text_obj, false );
            GlgHIUtil.obPartialSetup( text_obj, this );
        }

        double dx, dy;

        GlgObject mcdp = ((GlgMarker)marker_obj).pdata_obj;
        GlgObject marker_center_dp = ( ((GlgDataPoint)mcdp).data_obj );

        GlgObject tcdp = ((GlgText)text_obj).point1_obj;
        GlgObject text_center_dp =
                ( ((GlgDataPoint)tcdp).data_obj );

        // Placement happens only while this annotation, its chart area or either child's point
        // value has not finished draw setup. Once all four have, positions set elsewhere are kept.
        if( !di_setup || !chart_area.di_setup || !marker_center_dp.di_setup ||
            !text_center_dp.di_setup )
        {
            /* Place the marker and text in the center of the chart area */

            double xf1, yf1, xf2, yf2;

            cp = (GlgChartArea) chart_area;

            xf1 = ((GlgGDataPoint)cp.point1_obj).xf_value.x;
            xf2 = ((GlgGDataPoint)cp.point2_obj).xf_value.x;

            // Example: chart area corners at x 0 and 200 give dx 100, the horizontal center; the
            // same midpoint rule gives dy.
            dx = (xf1 + xf2) * .5;

            yf1 = ((GlgGDataPoint)cp.point1_obj).xf_value.y;
            yf2 = ((GlgGDataPoint)cp.point2_obj).xf_value.y;

            dy = (yf1 + yf2) * .5;

            // The center is kept as orig_x and orig_y, the reference RenderChartText uses when
            // shifting bounds.
            orig_x = dx;
            orig_y = dy;

            // The two passes give the marker and the text the same center, and each change is
            // propagated through obChangeUntilGen.
            for( int i = 0; i < 2; i++ )
            {
                GlgGDataValue data_val;

                if( i == 0 )
                     data_val = (GlgGDataValue) marker_center_dp;
                else
                     data_val = (GlgGDataValue) text_center_dp;

                data_val.value.x = dx;
                data_val.value.y = dy;

                data_val.obChangeUntilGen( null, this );
            }
        }

        // The label is refreshed only after hierarchy setup or anChange has raised set_label. The
        // utf8 flag is copied from the format value, and the format string is expanded by
        // GlgChart.ProcessTooltipFormat with this annotation as context.
        if( set_label )
        {
            /* Update label */

            GlgSDataValue format_obj_data =
                    (GlgSDataValue) ((GlgDataPoint)label_format).data_obj;
            GlgSDataValue text_obj_data_obj =
                    (GlgSDataValue) ((GlgDataPoint)((GlgText)text_obj).
                    text_data_obj).data_obj;

            text_obj_data_obj.utf8 = format_obj_data.utf8;

            String format = format_obj_data.xf_value;

            if( format != null && format.length() > 0 )
            {
                format = GlgChart.ProcessTooltipFormat( this, null,
                        format, 0. );
            }

            // A null or empty result leaves the previous text in place. set_label is still
            // cleared, so the label is not retried until another change raises it.
            if( format != null && format.length() > 0 )
            {
                text_obj_data_obj.value = format;
                text_obj_data_obj.obChangeUntilGen( null, this );
            }

            set_label = false;
        }

        // forceRender is saved and set true so the marker and text always re-render, then restored
        // so the caller's message is left as it came.
        boolean force_render_sv = ((GlgDISetupMessage)msg).forceRender;
        ((GlgDISetupMessage)msg).forceRender = true;

        marker_obj.obSendMessage( msg );
        text_obj.obSendMessage( msg );

        ((GlgDISetupMessage)msg).forceRender = force_render_sv;

        /* Check if the range is inversed */

        if( !absolute_y )
        {
            // inversed_range is true when the high end is below the low end, e.g. y_low 100 and
            // y_high 0. While absolute_y is set, the previous value is kept.
            inversed_range = (((GlgDDataPoint)y_high).xf_value <
                    ((GlgDDataPoint)y_low).xf_value);
        }

        return 0;
    }

    /*package*/ int anTraverseAll( GlgMessage msg )
    {
        // Forwards the message to every child, the seven value children first, then the marker and
        // the text.
        anTraverseAllButMarkerText( msg );
        marker_obj.obSendMessage( msg );
        text_obj.obSendMessage( msg );

        return 0;
    }

    /*package*/ int anTraverseAllButMarkerText( GlgMessage msg )
    {
        /* Traverse all child objects except the text and marker objects */

        y_low.obSendMessage( msg );
        y_high.obSendMessage( msg );
        range_lock.obSendMessage( msg );
        position_x.obSendMessage( msg );
        position_y.obSendMessage( msg );
        enabled_obj.obSendMessage( msg );
        label_format.obSendMessage( msg );

        // The seven value children above are used without null checks, so each must be set.
        // linked_axis receives only message types 29 to 32 and 41, and only when it is set; types
        // 33 to 35 reach the children through anTraverseAll but not the axis.
        int msg_type = msg.type;

        switch( msg_type )
        {
        case 29:
        case 30:
        case 31:
        case 32:
        case 41:
            if( linked_axis != null )
            {
                linked_axis.obSendMessage( msg );
            }
            break;

        default:
            break;
        }

        return 0;
    }

    /*package*/ int anChange( GlgMessage msg )
    {
        // A change coming from the linked axis returns 1 at once, without flagging the chart area.
        GlgObject changedObj = ((GlgBaseChangeMessage)msg).changed_obj;

        if( changedObj != null )
        {
            if( changedObj == linked_axis )
                return 1;

            /* Reformat the label if its format, position or text changes */

            if( changedObj == label_format ||
                    changedObj == position_x || changedObj == position_y ||
                    changedObj == text_obj && changedObj.needs_update ) {
                // Because && binds tighter than ||, the needs_update test applies only to
                // text_obj. A change to label_format or to either position raises set_label
                // unconditionally, and anDISetup consumes the flag.
                set_label = true;
            }
        }

        ((GlgChartArea)chart_area).drawing_change = true;

        // Every other change marks the parent chart area's drawing_change, so anHISetup must set
        // chart_area before changes arrive.
        return 0;
    }

    /*package*/ int anIsSelected( GlgMessage msg )
    {
        // Selection queries, message types 22 and 23, always answer 1.
        return 1;
    }

    public int SendMessage( GlgMessage message )
    {
        // Unrecognized message types return 0 and are not passed on to the children.
        switch( message.type )
        {
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 41:
            return anTraverseAll( message );

        case 22:
        case 23:
            return anIsSelected( message );

        case 36:
            return anReadWrite( message );

        case 6:
            return anDISetup( message );

        case 5:
            return anHISetup( message );

        case 19:
            return anChange( message );

        case 7:
            return anReset( message );

        default:
            return 0;
        }
    }

    public Object GetSpecAttribute( int attr_type )
    {
        // Scalar fields come back wrapped through GlgUtil.NewDoubleValue. Child fields are
        // returned as the annotation's own objects, so editing a returned object edits this
        // annotation.
        switch( attr_type ) {

        case 475:
            return GlgUtil.NewDoubleValue( type );

        case 476:
            return GlgUtil.NewDoubleValue( absolute_x ? 1. : 0. );

        case 477:
            return GlgUtil.NewDoubleValue( absolute_y ? 1. : 0. );

        case 375:
            return y_low;

        case 376:
            return y_high;

        case 332:
            return range_lock;

        case 368:
            return label_format;

        case 413:
            return enabled_obj;

        case 478:
            return position_x;

        case 479:
            return position_y;

        case 414:
            return linked_axis;

        case 415:
            return GlgUtil.NewDoubleValue( linked );

        case 416:
            return GlgUtil.NewDoubleValue( linked_all );

        case 89:
            return marker_obj;

        case 311:
            return text_obj;

        default:
            // Unknown codes are reported and yield null.
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return null;
        }
    }

    public boolean SetSpecAttribute( int attr_type, Object attr_val )
    {
        // Byte settings truncate the GlgDouble's dvalue, so 2.7 stores 2. Boolean settings
        // truncate before the nonzero test, so 0.5 sets false.
        switch( attr_type ) {

        case 475:
            type = (byte) ((GlgDouble)attr_val).dvalue;
            return true;

        case 476:
            absolute_x = ((int)((GlgDouble)attr_val).dvalue) != 0 ? true : false;
            return true;

        case 477:
            absolute_y = ((int)((GlgDouble)attr_val).dvalue) != 0 ? true : false;
            return true;

        case 375:
            // When the current child has object_kind 3, the value is passed into it with
            // GlgAttribute.SetAttr instead of replacing it. Otherwise the field is replaced; a
            // null value is still stored, but the call returns false. The child cases below follow
            // the same rule.
            if( y_low != null && y_low.object_kind == 3 )
                 return GlgAttribute.SetAttr( y_low, attr_val );
            else
            {
                y_low = (GlgObject) attr_val;
                return y_low != null;
            }

        case 376:
            if( y_high != null && y_high.object_kind == 3 )
                 return GlgAttribute.SetAttr( y_high, attr_val );
            else
            {
                y_high = (GlgObject) attr_val;
                return y_high != null;
            }

        case 332:
            if( range_lock != null && range_lock.object_kind == 3 )
                 return GlgAttribute.SetAttr( range_lock, attr_val );
            else
            {
                range_lock = (GlgObject) attr_val;
                return range_lock != null;
            }

        case 368:
            if( label_format != null && label_format.object_kind == 3 )
                 return GlgAttribute.SetAttr( label_format, attr_val );
            else
            {
                label_format = (GlgObject) attr_val;
                return label_format != null;
            }

        case 413:
            if( enabled_obj != null && enabled_obj.object_kind == 3 )
                 return GlgAttribute.SetAttr( enabled_obj, attr_val );
            else
            {
                enabled_obj = (GlgObject) attr_val;
                return enabled_obj != null;
            }

        case 478:
            if( position_x != null && position_x.object_kind == 3 )
                 return GlgAttribute.SetAttr( position_x, attr_val );
            else
            {
                position_x = (GlgObject) attr_val;
                return position_x != null;
            }

        case 479:
            if( position_y != null && position_y.object_kind == 3 )
                 return GlgAttribute.SetAttr( position_y, attr_val );
            else
            {
                position_y = (GlgObject) attr_val;
                return position_y != null;
            }

        case 414:
            if( linked_axis != null && linked_axis.object_kind == 3 )
                 return GlgAttribute.SetAttr( linked_axis, attr_val );
            else
            {
                linked_axis = (GlgObject) attr_val;
                return linked_axis != null;
            }

        case 415:
            linked = (byte) ((GlgDouble)attr_val).dvalue;
            return true;

        case 416:
            linked_all = (byte) ((GlgDouble)attr_val).dvalue;
            return true;

        case 89:
            if( marker_obj != null && marker_obj.object_kind == 3 )
                 return GlgAttribute.SetAttr( marker_obj, attr_val );
            else
            {
                marker_obj = (GlgObject) attr_val;
                return marker_obj != null;
            }

        case 311:
            if( text_obj != null && text_obj.object_kind == 3 )
                 return GlgAttribute.SetAttr( text_obj, attr_val );
            else
            {
                text_obj = (GlgObject) attr_val;
                return text_obj != null;
            }

        default:
            // Unknown codes are reported and return false without changing any field.
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return false;
        }
    }
}
