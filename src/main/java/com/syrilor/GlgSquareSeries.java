/*
 * Lays out copies of a template object in a grid of rows and columns spanned by three control
 * points. Two data points give the column and row counts, which limit can cap. smHICreate clones
 * the template into drawn_obj, giving each copy an extra transform. smDICreate then computes each
 * cell's position and scale through the shared xform_obj and copies the resulting matrix into
 * every copy. SendMessage routes each message by type to handlers that forward it to the owned
 * data points, the template and the copies. When persistent_obj is nonzero, the generated objects
 * are cloned, saved and kept across reset; the static layout fields are shared by all instances.
 */
package com.syrilor;

/**
 * Series object that duplicates a template object (mult_obj) into a grid
 * of rows and columns defined by three control points.
 */

public class GlgSquareSeries extends GlgDrawable implements GlgInterface
{
    /**
     * Visible row and column counts, set by GOsmPerformLayout or directly in smDICreate. They are
     * static, so every instance shares them, and they hold meaningful values only between being
     * set and being read within one smDICreate call.
     */
    static int NumVisRows, NumVisColumns;

    /**
     * Control points read through their transformed xf_value in smDICreate; the constructor
     * creates them as geometric data points.
     */
    GlgObject pt1_obj;
    GlgObject pt2_obj;
    GlgObject pt3_obj;
    GlgObject mult_obj;
    /**
     * Data points whose transformed values, truncated to int and clamped at zero, give the row and
     * column counts; the constructor sets both values to 1.
     */
    GlgObject row_factor_obj, col_factor_obj;
    /**
     * A nonzero value caps the number of generated copies; 0 leaves the count at rows times
     * columns.
     */
    int limit;

    /**
     * Passed as the mode argument of obCloneTop when each copy is made.
     */
    byte  layout_mode;
    boolean keep_edit_ratio;
    /**
     * Bit flags read by GOsmPerformLayout. When bit 1 is clear, an invisible element keeps its
     * slot. When bit 2 is set, a line holding no visible element takes no slot. The value 7 skips
     * invisible elements entirely.
     */
    byte  handle_invisible;
    /**
     * Bit 1 makes smDICreate size cells by the visible row count, and bit 2 by the visible column
     * count, instead of the full counts.
     */
    byte  fill_space;

    /**
     * When true, drawn_obj is indexed column by column (column-major) rather than row by row.
     */
    boolean col_first;

    /**
     * Data point whose nonzero value makes the generated objects persistent: they are cloned and
     * saved, kept on reset, and reused by smHICreate.
     */
    GlgObject persistent_obj;

    /**
     * xform_obj is a composite transform: the data of its obj1's obj2 holds the cell scale, and
     * the data of its obj2's obj2 holds the cell position. drawn_obj is the dynamic array of
     * copies.
     */
    GlgObject xform_obj, drawn_obj;

    /**
     * Cleared by smReset once it has dropped xform_obj and drawn_obj.
     */
    boolean recreate; // recreate drawn objects on reset
    /**
     * Scratch array that GOsmPerformLayout grows on demand and never shrinks. Entries are reused,
     * so only indices below the latest total_count hold current data.
     */
    static GlgLayoutElem[] LayoutArray = null;
    static int LayoutSize = 0;

    /**
     * Builds a series around the given template with default attributes: one row by one column, no
     * limit, row-first order and layout_mode 1.
     */
    public GlgSquareSeries( GlgObject mult_obj )
    {
        object_kind = 20;
        object_level = 3;

        obCreate();

    /* Attribute values are assigned explicitly. */

        limit      = 0;
        col_first  = false;
        layout_mode= 1;
        keep_edit_ratio = true;
        handle_invisible = 0;
        fill_space = 0;

        this.mult_obj = mult_obj;
        // A null template is only reported to the error handler; construction continues.
        if( this.mult_obj == null )
            GlgGlobal.ErrorHandler( "No MultObj specified creating GD_SMULT_OT.", 1, null );

        // Both counts start at 1, so a new series yields a single cell.
        col_factor_obj = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)(((GlgDataPoint)col_factor_obj).data_obj) ).value = 1.;
        row_factor_obj = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)(((GlgDataPoint)row_factor_obj).data_obj) ).value = 1.;

        persistent_obj = new GlgDDataPoint( 0, null );

        pt1_obj = new GlgGDataPoint( 1, null );
        pt2_obj = new GlgGDataPoint( 1, null );
        pt3_obj = new GlgGDataPoint( 1, null );
    }

    @Override
    public GlgObject Clone( GlgMessage msg )
    {
        // Delegates to the copy constructor, which clones every owned attribute object with the
        // same message.
        return new GlgSquareSeries( this, msg );
    }

    /**
     * Copy constructor. It clones each owned object with obClone and copies the scalar attributes;
     * it copies the generated objects only when persistence is on.
     */
    GlgSquareSeries( GlgObject srcObj, GlgMessage msg )
    {
        object_kind = 20;
        object_level = 3;

        limit = ( (GlgSquareSeries) srcObj ).limit;
        row_factor_obj = ( ((GlgSquareSeries)srcObj).row_factor_obj == null ? null
                       : ((GlgSquareSeries)srcObj).row_factor_obj.obClone( msg ) );
        col_factor_obj = ( ((GlgSquareSeries)srcObj).col_factor_obj == null ? null
                       : ((GlgSquareSeries)srcObj).col_factor_obj.obClone( msg ) );
        persistent_obj = ( ((GlgSquareSeries)srcObj).persistent_obj == null ? null
                       : ((GlgSquareSeries)srcObj).persistent_obj.obClone( msg ) );
        col_first = ( (GlgSquareSeries) srcObj ).col_first;
        layout_mode = ( (GlgSquareSeries) srcObj ).layout_mode;
        handle_invisible = ( (GlgSquareSeries) srcObj ).handle_invisible;
        fill_space = ( (GlgSquareSeries) srcObj ).fill_space;
        keep_edit_ratio = ( (GlgSquareSeries) srcObj ).keep_edit_ratio;
        mult_obj = ( ((GlgSquareSeries)srcObj).mult_obj == null ? null
                 : ((GlgSquareSeries)srcObj).mult_obj.obClone( msg ) );
        pt1_obj = ( ((GlgSquareSeries)srcObj).pt1_obj == null ? null
                : ((GlgSquareSeries)srcObj).pt1_obj.obClone( msg ) );
        pt2_obj = ( ((GlgSquareSeries)srcObj).pt2_obj == null ? null
                : ((GlgSquareSeries)srcObj).pt2_obj.obClone( msg ) );
        pt3_obj = ( ((GlgSquareSeries)srcObj).pt3_obj == null ? null
                : ((GlgSquareSeries)srcObj).pt3_obj.obClone( msg ) );

        // This tests the clone's persistent_obj, so it must run after persistent_obj has been
        // cloned above. A non-persistent clone keeps xform_obj and drawn_obj null until setup
        // rebuilds them.
        if( ( (GlgDDataValue) ( (GlgDataPoint)persistent_obj ).data_obj ).value != 0.0 )
        {
            int old_state;
            // A clone kind of 3 is switched to 1 while the generated objects are cloned, then
            // restored, so the caller's message comes back unchanged.
            if( ( (GlgCloneMessage) msg ).clone_kind == 3 )
            {
                old_state = 3;
                ( (GlgCloneMessage) msg ).clone_kind = 1;
            }
            else
                old_state = -1;

            xform_obj = ( ((GlgSquareSeries)srcObj).xform_obj == null ? null
                      : ((GlgSquareSeries)srcObj).xform_obj.obClone( msg ) );
            drawn_obj = ( ((GlgSquareSeries)srcObj).drawn_obj == null ? null
                      : ((GlgSquareSeries)srcObj).drawn_obj.obClone( msg ) );

            if( old_state != -1 )
                ( (GlgCloneMessage) msg ).clone_kind = old_state;
        }
    }

    /**
     * Constructor used when loading: all attributes come from the stream through smReadWrite.
     */
    GlgSquareSeries( GlgMessage msg )
    {
        object_kind = 20;
        object_level = 3;
        smReadWrite( msg );
    }

    /**
     * The same sequence both writes (stream mode 36) and reads (any other mode), so the order of
     * fields here is the stream layout and must stay identical in both directions. For message
     * type 37 with an older file_version, a field absent from the stream takes a fixed default
     * instead.
     */
    int smReadWrite( GlgMessage msg )
    {
        GlgStream stream = ( (GlgSLMessage) msg ).stream;
        if( stream.mode == 36 )
            stream.WriteObject( row_factor_obj );
        else
            row_factor_obj = stream.ReadObject();
        if( stream.mode == 36 )
            stream.WriteObject( col_factor_obj );
        else
            col_factor_obj = stream.ReadObject();
        if( stream.mode == 36 )
            stream.WriteByte( col_first ? (byte) 1 : 0 );
        else
            col_first = stream.ReadByte() != 0;
        if( stream.mode == 36 )
            stream.WriteInt( limit );
        else
            limit = stream.ReadInt();
        if( stream.mode == 36 )
            stream.WriteObject( mult_obj );
        else
            mult_obj = stream.ReadObject();
        if( stream.mode == 36 )
            stream.WriteObject( pt1_obj );
        else
            pt1_obj = stream.ReadObject();
        if( stream.mode == 36 )
            stream.WriteObject( pt2_obj );
        else
            pt2_obj = stream.ReadObject();
        if( stream.mode == 36 )
            stream.WriteObject( pt3_obj );
        else
            pt3_obj = stream.ReadObject();

        // Example: a type 37 message with file_version 22 skips the stream and sets layout_mode to
        // 1, while file_version 23 reads it.
        if( msg.type == 37 &&
            ( (GlgSLMessage) msg ).file_version < 23 )
            layout_mode = 1;
        else if( stream.mode == 36 )
            stream.WriteByte( layout_mode );
        else
            layout_mode = stream.ReadByte();

        if( msg.type == 37 &&
            ( (GlgSLMessage) msg ).file_version < 95 )
            keep_edit_ratio = true;
        else if( stream.mode == 36 )
            stream.WriteByte( keep_edit_ratio ? (byte) 1 : 0 );
        else
            keep_edit_ratio = stream.ReadByte() != 0;

        // Both flags were added together, so below version 131 neither is read and both default to
        // 0.
        if( msg.type == 37 &&
            ( (GlgSLMessage) msg ).file_version < 131 )
        {
            handle_invisible = 0;
            fill_space = 0;
        }
        else
        {
            if( stream.mode == 36 )
                stream.WriteByte( handle_invisible );
            else
                handle_invisible = stream.ReadByte();

            if( stream.mode == 36 )
                stream.WriteByte( fill_space );
            else
                fill_space = stream.ReadByte();
        }

        // Files older than version 79 carry no persistence field, so a fresh data point is created
        // in its place.
        if( msg.type == 37 &&
            ( (GlgSLMessage) msg ).file_version < 79 )
            persistent_obj = new GlgDDataPoint( 0, null );
        else if( stream.mode == 36 )
            stream.WriteObject( persistent_obj );
        else
            persistent_obj = stream.ReadObject();

        // The generated objects appear in the stream only when persistence is on, so this test
        // must come after persistent_obj is read or written.
        if( ( (GlgDDataValue) ( (GlgDataPoint)persistent_obj ).data_obj ).value != 0.0 )
        {
            if( stream.mode == 36 )
                stream.WriteObject( xform_obj );
            else
                xform_obj = stream.ReadObject();
            if( stream.mode == 36 )
                stream.WriteObject( drawn_obj );
            else
                drawn_obj = stream.ReadObject();
        }

        return( 0 );
    }

    /**
     * Runs in this order: set up the control, count and template objects; create the copies; set
     * up xform_obj; then forward the message to the copies. Copies are therefore always built from
     * counts that are already set up.
     */
    int smHISetup( GlgMessage msg )
    {
        smTraverseSavedPart( msg );
        smHICreate( msg );
        GlgMessage.msHISetup( xform_obj );
        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );

        if( mult_obj.has_resources_flag )
            GlgSeries.SetMultipliedResource( this, drawn_obj, 0.0 );

        return( 0 );
    }

    /**
     * Forwards the reset to the owned objects and copies first, and only then drops them. Clearing
     * them makes the next smHISetup build new copies.
     */
    int smReset( GlgMessage msg )
    {
        smTraverseSavedPart( msg );
        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );
        if( xform_obj != null )
            GlgMessage.msReset( xform_obj );

        // Example: with persistence 0, every reset discards the copies; with persistence 1, they
        // survive unless recreate was set.
        if( recreate ||
            ( (GlgDDataValue) ( (GlgDataPoint)persistent_obj ).data_obj ).value == 0. )
        {
            recreate = false;
            xform_obj = drawn_obj = null;
        }

        return( 0 );
    }

    int smTraverseAll( GlgMessage msg )
    {
        smTraverseSavedPart( msg );
        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );
        return( 0 );
    }

    int smFindTag( GlgMessage msg )
    {
        smTraverseSavedPart( msg );
        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );
        return( 0 );
    }

    /**
     * Layout runs only once until smChange clears di_created, which it does when a control point
     * moves or a visible child of drawn_obj changes.
     */
    int smDISetup( GlgMessage msg )
    {
        smTraversePart( msg );
        if( !di_created ) { smDICreate( msg ); di_created = true; }
        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );
        return( 0 );
    }

    /**
     * Forwards to the counts, the persistence flag and the control points, but not to the
     * template; smTraverseSavedPart adds the template.
     */
    int smTraversePart( GlgMessage msg )
    {
        col_factor_obj.obSendMessage( msg );
        row_factor_obj.obSendMessage( msg );
        persistent_obj.obSendMessage( msg );
        pt1_obj.obSendMessage( msg );
        pt2_obj.obSendMessage( msg );
        pt3_obj.obSendMessage( msg );
        return( 0 );
    }

    int smTraverseCP( GlgMessage msg )
    {
        pt1_obj.obSendMessage( msg );
        pt2_obj.obSendMessage( msg );
        pt3_obj.obSendMessage( msg );
        return( 0 );
    }


    /**
     * Returns the copies' result, or 0 when no copies exist yet.
     */
    int smTraverseDrawnObj( GlgMessage msg )
    {
        if( drawn_obj != null )
            return( drawn_obj.obSendMessage( msg ) );
        else
            return( 0 );
    }

    int smTraverseAllPoints( GlgMessage msg )
    {
        smTraverseCP( msg );
        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );
        return( 0 );
    }

    int smTraverseSavedPart( GlgMessage msg )
    {
        smTraversePart( msg );
        mult_obj.obSendMessage( msg );
        return( 0 );
    }

    /**
     * Sends the generated objects only when persistence is on, matching what smReadWrite stores.
     */
    int smTraverseSaved( GlgMessage msg )
    {
        smTraverseSavedPart( msg );
        if( ( (GlgDDataValue) ( (GlgDataPoint)persistent_obj ).data_obj ).value == 0. )
            return( 0 );

        if( xform_obj != null )
            xform_obj.obSendMessage( msg );
        if( drawn_obj != null )
            drawn_obj.obSendMessage( msg );
        return( 0 );
    }

    /**
     * A count change clears hi_valid so the copies are rebuilt. A control point change marks the
     * object for update and forces a new layout. A persistence change is ignored. With
     * handle_invisible set, a change to a direct child of drawn_obj also forces a new layout,
     * because that child's visibility decides placement.
     */
    int smChange( GlgMessage msg )
    {
        GlgObject change_obj = ( (GlgBaseChangeMessage) msg ).changed_obj;
        if( change_obj == col_factor_obj || change_obj == row_factor_obj )
            hi_valid = false;
        else if( change_obj == persistent_obj )
            ;
        else if( change_obj == pt1_obj ||
                 change_obj == pt2_obj || change_obj == pt3_obj )
        {
            needs_update = true;
            di_created = false;
        }
        else if( change_obj == drawn_obj && handle_invisible != 0 )
            if( ( (GlgChangeMessage) msg ).child != null )
            {
                if( GlgHIUtil.obGetParent( ( (GlgChangeMessage) msg ).child ) == drawn_obj )
                { needs_update = true; di_created = false; }
            }

        return( 0 );
    }

/**
 * Creates copies of the multiplied object, one per grid cell, each with
 * its own transform.
 */

    void smHICreate( GlgMessage msg )
    {
        GlgObject multObj;
        int col_count = 0;
        int row_count = 0;
        int total_count;
        int old_count;
        int needs_persistence;

        // A type 6 message is sent to both count values so their xf_value is current before it is
        // read; the message is then returned to the cache.
        GlgMessage tmp_msg = GlgUtil.NewMessage( 6 );

        ( (GlgDataPoint)col_factor_obj ).data_obj.obSendMessage( tmp_msg );
        ( (GlgDataPoint)row_factor_obj ).data_obj.obSendMessage( tmp_msg );

     /* release temporary message to the cache. */
        GlgUtil.FreeCacheObject( tmp_msg, 14 );
        tmp_msg = null;

        // Negative counts clamp to 0 and fractional ones truncate, so a value of 2.7 yields 2
        // columns.
        if( ( col_count = (int) ( (GlgDDataValue) ( (GlgDataPoint)col_factor_obj ).data_obj ).xf_value )
            < 0 ) col_count = 0;
        if( ( row_count = (int) ( (GlgDDataValue) ( (GlgDataPoint)row_factor_obj ).data_obj ).xf_value )
            < 0 ) row_count = 0;

        needs_persistence =
            ( (GlgDDataValue) ( (GlgDataPoint)persistent_obj ).data_obj ).value != 0. ? 1 : 0;

        // Example: 3 columns by 4 rows gives 12 cells; with limit 10 only 10 copies are made, and
        // with limit 0 all 12 are made.
        total_count = col_count*row_count;
        int limit = this.limit;
        if( limit != 0 ) total_count = total_count < limit ? total_count : limit;

        // An empty grid drops existing generated elements and returns without creating new ones.
        if( total_count == 0 && drawn_obj != null )
        {
            drawn_obj = null;
            return;
        }

        // When persistent copies exist, they are reused. If there are enough, any extras are
        // flushed and the method returns. If there are too few, the loop below appends only the
        // missing ones. Example: 8 existing with 12 needed clones indices 8 to 11; 12 existing
        // with 10 needed flushes down to 10.
        if( needs_persistence != 0 && drawn_obj != null )
        {
            old_count = ( (GlgDynArray) drawn_obj ).size;
            if( old_count >= total_count )
            {
                if( old_count > total_count )
                    ( (GlgBasicContainer) drawn_obj ).FlushI( total_count );
                return;
            }
        }
        else
        {
            // Otherwise a new array and a new composite transform are built; its two
            // sub-transforms are the scale and position slots that smDICreate fills.
            drawn_obj = new GlgDynArray( 1, total_count, 0 );
            drawn_obj.sort_order = sort_order;

            xform_obj =
                new GlgXform( 1, 18,
                              new GlgXform( 1, 3, null, null ),
                              new GlgXform( 1, 2, null, null ) );

            old_count = 0;
        }

        multObj = mult_obj;
        GlgObject itemObj, tmp_xform;
        // The template's name is cleared during cloning and restored afterward. Each copy is named
        // by the template's name plus its index, so a template named A yields A0, A1 and so on.
        String obj_name = multObj.name;
        multObj.name = null;

        int i;
        for( i=old_count; i<total_count; i++ )
        {
            itemObj = multObj == null ? null : multObj.obCloneTop( layout_mode, null );
            // Each copy gets a new transform. If the copy already had one, both are chained in a
            // composite with the new transform as obj2, which is why smDICreate takes obj2 when
            // the template has a transform.
            tmp_xform = new GlgXform( 1, 5, null, null );
            if( itemObj.xform != null )
                tmp_xform = new GlgXform( 1, 18,
                                          itemObj.xform, tmp_xform );
            itemObj.xform = tmp_xform;

            if( obj_name != null )
                itemObj.name = obj_name + i;

            ( (GlgContainer) drawn_obj ).Add( itemObj, 0, 0, null, null );
        }

        multObj.name = obj_name;
    }

    /**
     * Places each copy. It recomputes the counts, optionally runs the layout, and derives
     * per-column and per-row step vectors and a cell scale from the control points. It then sets
     * the shared xform_obj once per cell and copies its matrix into that copy's transform.
     */
    void smDICreate( GlgMessage msg )
    {
        GlgObject multObj = mult_obj;
        int col_count = 0;
        int row_count = 0;
        int total_count;
        int limit = this.limit;
        boolean use_layout;

        // Uses the same clamping and limit as smHICreate; the two totals must agree, because the
        // loop indexes drawn_obj up to total_count.
        if( ( col_count = (int) ( (GlgDDataValue) ( (GlgDataPoint)col_factor_obj ).data_obj ).xf_value )
            < 0 ) col_count = 0;
        if( ( row_count = (int) ( (GlgDDataValue) ( (GlgDataPoint)row_factor_obj ).data_obj ).xf_value )
            < 0 ) row_count = 0;

        total_count = row_count*col_count;
        if( limit != 0 ) total_count = total_count < limit ? total_count : limit;

        // With handle_invisible set, GOsmPerformLayout fills LayoutArray and the visible counts,
        // and use_layout is true only if some element is invisible. Otherwise the visible counts
        // equal the full counts.
        if( handle_invisible != 0 )
            use_layout = GOsmPerformLayout( this,
                                  row_count, col_count, total_count );
        else
        {
            NumVisRows = row_count;
            NumVisColumns = col_count;
            use_layout = false;
        }

        // Example: 4 rows where one row collapses leaves NumVisRows at 3. With fill_space bit 1
        // set, cells are sized for 3 rows, so the remaining rows stretch to fill the area.
        int num_vis_rows = ( fill_space & 1 ) == 0
                         ? row_count
                         : NumVisRows;
        int num_vis_cols = ( fill_space & 2 ) == 0
                         ? col_count
                         : NumVisColumns;

        GlgObject drawnObj = drawn_obj;

        double x1, y1, z1, x2, y2, z2;

    /* pt1 is the origin, pt2 defines the column direction,
       pt3 defines the row direction. */

        GlgObject pt1 = pt1_obj;
        GlgObject pt2 = pt2_obj;
        GlgObject pt3 = pt3_obj;

        // The x step per column divides the pt1-to-pt2 span by the number of cells, because
        // positions use col + 0.5 to reach cell centers. The 1e-06 is added away from zero.
        // Example: pt1.x 0, pt2.x 100 and 4 columns give about 25 per column.
        x1 = ( (GlgGDataValue)((GlgDataPoint)pt2).data_obj).xf_value.x-
             ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.x;
        if( Math.abs( x1 ) > 1e-06 )
            x1 = ( x1 + ( x1 >= 0. ? 1e-06 : -1e-06 ) )
               / num_vis_cols;
        // The y and z drift across columns is spread over the gaps between the first and last
        // column (count minus one). With a single column there is no drift.
        if( num_vis_cols > 1 )
        {
          y1 = ( (GlgGDataValue)((GlgDataPoint)pt2).data_obj).xf_value.y-
               ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.y;
          if( Math.abs( y1 ) > 1e-06 )
              y1 = ( y1 + ( y1 >= 0. ? 1e-06 : -1e-06 ) )
                 / ( num_vis_cols - 1 );
          z1 = ( (GlgGDataValue)((GlgDataPoint)pt2).data_obj).xf_value.z-
               ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.z;
          if( Math.abs( z1 ) > 1e-06 )
              z1 = ( z1 + ( z1 >= 0. ? 1e-06 : -1e-06 ) )
                 / ( num_vis_cols - 1 );
        }
        else
        {
          y1 = 0.;
          z1 = 0.;
        }
        // Mirrors the column step: the y step per row divides by the row count, and the x and z
        // drift divides by the row count minus one.
        y2 = ( (GlgGDataValue)((GlgDataPoint)pt3).data_obj).xf_value.y-
             ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.y;
        if( Math.abs( y2 ) > 1e-06 )
            y2 = ( y2 + ( y2 >= 0. ? 1e-06 : -1e-06 ) )
                 / num_vis_rows;
        if( num_vis_rows > 1 )
        {
            x2 = ( (GlgGDataValue)((GlgDataPoint)pt3).data_obj).xf_value.x-
                 ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.x;
            if( Math.abs( x2 ) > 1e-06 )
                x2 = ( x2 + ( x2 >= 0. ? 1e-06 : -1e-06 ) )
                     / ( num_vis_rows - 1 );
            z2 = ( (GlgGDataValue)((GlgDataPoint)pt3).data_obj).xf_value.z-
                 ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.z;
            if( Math.abs( z2 ) > 1e-06 )
                z2 = ( z2 + ( z2 >= 0. ? 1e-06 : -1e-06 ) )
                     / ( num_vis_rows - 1 );
        }
        else
        {
            x2 = 0.;
            z2 = 0.;
        }

        GlgObject itemObj, content_obj;
        int row_i, col_i, i;
        int row, col;

        // pos_xform holds each cell's position; orig_pop_data_obj is the scale data inside obj1 of
        // the composite transform.
        GlgObject xform_obj = this.xform_obj;
        GlgObject pos_xform = ( (GlgXform) xform_obj ).obj2;
        GlgObject orig_pop_data_obj =
            ( (GlgDataPoint) ( (GlgXform) ( (GlgXform) xform_obj ).obj1).obj2 ).data_obj;

        // Scale is the control-point span divided by twice the screen span along that axis, taken
        // as an absolute value. The screen comes from this object when its object_kind is 13,
        // otherwise from the parent viewport. Example: a span of 200 and a screen span of 1000
        // give 0.1, and with 4 columns each cell gets 0.025.
        double scale_x = ( (GlgGDataValue) ( (GlgDataPoint)pt2 ).data_obj).xf_value.x
                        -( (GlgGDataValue) ( (GlgDataPoint)pt1 ).data_obj).xf_value.x;
        scale_x /= ( 2 * GlgScreen.scGetSpan( 'x', ( (GlgViewport) ( object_kind == 13 ? this : parent_viewport ) ).screen ) );
        if( scale_x < 0. ) scale_x = -scale_x;

        double scale_y = ( (GlgGDataValue) ((GlgDataPoint)pt3).data_obj).xf_value.y
                        -( (GlgGDataValue) ((GlgDataPoint)pt1).data_obj).xf_value.y;
        scale_y /= ( 2 * GlgScreen.scGetSpan( 'y', ( (GlgViewport) ( object_kind == 13 ? this : parent_viewport ) ).screen ) );
        if( scale_y < 0. ) scale_y = -scale_y;

        ( (GlgGDataValue)orig_pop_data_obj ).value.x = 1./num_vis_cols * scale_x;
        ( (GlgGDataValue)orig_pop_data_obj ).value.y = 1./num_vis_rows * scale_y;
        ( (GlgGDataValue)orig_pop_data_obj ).value.z = 1.;

        // When the scale data is already set up, obChangeUntilGen pushes the new value up to this
        // object.
        if( orig_pop_data_obj.di_setup )
            orig_pop_data_obj.obChangeUntilGen( null, this );

        // Cached type 6 message sent to xform_obj for each cell, so its matrix is recomputed from
        // the current scale and position.
        GlgMessage cachePt = GlgUtil.NewMessage( 6 );

        // Visits index i in row-major grid order and stops once total_count items are placed. An
        // invisible layout entry advances i without placing a copy.
        for( row_i = i = 0; row_i < row_count; row_i++ )
          for( col_i = 0; col_i < col_count; col_i++ )
          {
            if( i == total_count ) break;

            if( use_layout )
            {
                if( !LayoutArray[i].visible ) { i++; continue; }
                itemObj = LayoutArray[i].elem;
                row = LayoutArray[i].row;
                col = LayoutArray[i].col;
            }
            else
            {
                // In column-first order drawn_obj fills the grid column-major, stride row_count.
                itemObj = (GlgObject) ((GlgDynArray)drawnObj).array[i];

                if( col_first )
                {
                    // Example: with col_first and row_count 3, index 4 maps to row 1, column 1.
                    row = i % row_count;
                    col = i / row_count;
                }
                else
                {
                    row = row_i;
                    col = col_i;
                }
            }

            // This is the per-copy transform added by smHICreate, or the composite that wraps it
            // when the template has its own transform.
            content_obj = itemObj.xform;
            if( multObj.xform != null )
                content_obj = ((GlgXform)content_obj).obj2;

            GlgObject new_pop_data_obj =
                ( (GlgDataPoint) ((GlgXform) pos_xform).obj2 ).data_obj;

          /* Position of the cell's center. */
            ( (GlgGDataValue)new_pop_data_obj).value.x =
                ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.x+
                x1 * ( col + 0.5 ) + x2 * row;
            ( (GlgGDataValue)new_pop_data_obj).value.y =
                ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.y+
                y1 * col + y2 * ( row + 0.5 );
            ( (GlgGDataValue)new_pop_data_obj).value.z =
                ( (GlgGDataValue)((GlgDataPoint)pt1).data_obj).xf_value.z+
                z1 * col + z2 * row;

            if( new_pop_data_obj.di_setup )
                new_pop_data_obj.obChangeUntilGen( null, this );

            // The shared xform_obj is recomputed for each cell and immediately copied, so after
            // the loop its matrix holds only the last cell's values. Example position: with pt1 at
            // (0,0), x1 25, y2 20, column 1 and row 2, and no drift, the center is (37.5, 50).
            xform_obj.obSendMessage( cachePt );

        /* Copy the computed matrix into the element's transform. */
            ((GlgMatrix)((GlgXform)content_obj).obj1).CopyMatrix( ((GlgXform)xform_obj).matrix );

            if( content_obj.di_setup )
                content_obj.obChangeUntilGen( null, this );

            i++;
          }

        GlgUtil.FreeCacheObject( cachePt, 14 );
    }


/**
 * Computes grid positions of the elements in drawn_obj, taking invisible
 * elements into account according to handle_invisible.
 * Returns true if some of the elements are invisible, false otherwise.
 */

    static boolean GOsmPerformLayout( GlgObject obj,
                              int row_count, int col_count, int total_count )
    {
        int i, j;
        int i2 = 0;

        int row_pos = 0;
        int col_pos = 0;
        int line_count = 0;
        boolean empty_line = true;
        int obj_count2 = 0;

        GlgObject drawn_obj;
        GlgObject data_point;
        double scale;
        boolean vis;

        // Zero rows or columns skip the layout and report that none of the elements is invisible.
        if( row_count == 0 || col_count == 0 ) return false;

     /* Allocate layout array */
        if( LayoutSize < row_count*col_count )
        {
            LayoutSize = row_count*col_count;
            LayoutArray = new GlgLayoutElem[LayoutSize];
            for( i=0; i<LayoutSize; i++ )
                LayoutArray[i] = new GlgLayoutElem();
        }

        GlgObject obj_at_pt;

        drawn_obj = ( (GlgSquareSeries) obj ).drawn_obj;
        NumVisRows = NumVisColumns = 0;

        // Column-first walk: each column is a line of row_count elements, and visible elements
        // take successive row slots. NumVisRows ends as the most rows used by any column.
        if( ( (GlgSquareSeries) obj ).col_first )
        {
          for( i=0; i<col_count; i++ )
            for( j=0; j<row_count; j++ )
            {
                if( i2 == total_count )
                { i = col_count; break; }

                obj_at_pt = (GlgObject)
                       ( (GlgDynArray)(drawn_obj) ).array[i2];
                LayoutArray[i2].elem = obj_at_pt;

                data_point = ((GlgDrawable)obj_at_pt).visibility_obj;
                if( !data_point.hi_setup || !data_point.di_setup )
                    GlgMessage.msDISetup(
                             ((GlgDrawable)obj_at_pt).visibility_obj );

                scale = ( (GlgDDataPoint) data_point ).xf_value;
                // An element counts as visible when its visibility value is negative or above the
                // threshold: 0.499999 when its object_kind is 13, otherwise 0.03125.
                vis = scale < 0.0 ||
                      scale > ( obj_at_pt.object_kind == 13 ? .499999 : .03125 );
                LayoutArray[i2].visible = vis;

                // With value 7, an invisible element does not count toward the line, so later
                // elements move up and each line fills with visible elements only.
                if( !vis && ((GlgSquareSeries)obj).handle_invisible == 7 )
                { ++i2; continue; }

                ++line_count;
                if( vis )
                {
                    ++obj_count2;
                    empty_line = false;
                    LayoutArray[i2].row = row_pos;
                    LayoutArray[i2].col = col_pos;
                    ++row_pos;
                    if( NumVisRows < row_pos ) NumVisRows = row_pos;
                }
                else if( ( ((GlgSquareSeries)obj).handle_invisible & 1 ) == 0 )
                    ++row_pos;

                // At the end of a line the column advances, except when the line held no visible
                // element and bit 2 is set, which collapses that line.
                if( line_count >= row_count )
                {
                    if( !empty_line ||
                        ( ((GlgSquareSeries)obj).handle_invisible & 2 ) == 0 )
                        ++col_pos;

                    row_pos = 0;
                    empty_line = true;
                    line_count = 0;
                }
                ++i2;
            }
            // Counts the finished columns plus one for a trailing partial line that holds a
            // visible element. Example: 2 rows and 5 visible elements give 3 columns.
            if( empty_line )
                NumVisColumns = col_pos;
            else NumVisColumns = col_pos + 1;
        }
        else
        {
          // Row-first mirror of the walk above: lines are rows of col_count elements, and
          // NumVisColumns tracks the widest row.
          for( j=0; j<row_count; j++ )
            for( i=0; i<col_count; i++ )
            {
                if( i2 == total_count )
                { j = row_count; break; }

                obj_at_pt =  (GlgObject)
                       ( (GlgDynArray)( drawn_obj ) ).array[i2];
                LayoutArray[i2].elem = obj_at_pt;

                data_point = ((GlgDrawable)obj_at_pt).visibility_obj;
                if( !data_point.hi_setup || !data_point.di_setup )
                    GlgMessage.msDISetup(
                             ((GlgDrawable)obj_at_pt).visibility_obj );

                scale = ( (GlgDDataPoint) data_point ).xf_value;
                vis = scale < 0.0 ||
                      scale > ( obj_at_pt.object_kind == 13 ? .499999 : .03125 );
                LayoutArray[i2].visible = vis;

                if( !vis && ((GlgSquareSeries)obj).handle_invisible == 7 )
                { ++i2; continue; }

                ++line_count;
                if( vis )
                {
                    ++obj_count2;
                    empty_line = false;
                    LayoutArray[i2].row = row_pos;
                    LayoutArray[i2].col = col_pos;
                    ++col_pos;
                    if( NumVisColumns < col_pos ) NumVisColumns = col_pos;
                }
                else if( ( ((GlgSquareSeries)obj).handle_invisible & 1 ) == 0 )
                    ++col_pos;

                if( line_count >= col_count )
                {
                    if( !empty_line ||
                        ( ((GlgSquareSeries)obj).handle_invisible & 2 ) == 0 )
                        ++row_pos;

                    col_pos = 0;
                    empty_line = true;
                    line_count = 0;
                }
                ++i2;
            }
            if( empty_line )
                NumVisRows = row_pos;
            else NumVisRows = row_pos + 1;
        }

        // obj_count2 counts only the visible elements among the first total_count, so the result
        // is true exactly when at least one of them is invisible.
        return obj_count2 != total_count;
    }

/*
 * Return current value of a specified attribute.
 * attr is the attribute id.
 */
    @Override
    public Object GetSpecAttribute( int attr )
    {
        // Scalar attributes come back as new double values. Object attributes return the owned
        // object itself, so changing it changes this series. An unknown id is reported and yields
        // null.
        switch( attr )
        {
          case 119:
            return( GlgUtil.NewDoubleValue( layout_mode ) );
          case 161:
            return( GlgUtil.NewDoubleValue( limit ) );
          case 120:
            return( GlgUtil.NewDoubleValue( col_first ? 1. : 0. ) );
          case 406:
            return( GlgUtil.NewDoubleValue( keep_edit_ratio ? 1. : 0. ) );
          case 484:
            return( GlgUtil.NewDoubleValue( handle_invisible ) );
          case 485:
            return( GlgUtil.NewDoubleValue( fill_space ) );
          case 65:
            return row_factor_obj;
          case 66:
            return col_factor_obj;
          case 272:
            return persistent_obj;
          case 40:
            return pt1_obj;
          case 41:
            return pt2_obj;
          case 42:
            return pt3_obj;
          case 153:
            return drawn_obj;
          case 67:
            return mult_obj;
          case 77:
            return( GlgUtil.NewDoubleValue( sort_order ) );

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        }
        return null;
    }

/*
 * Set the specified attribute with the new value.
 * attr is the attribute id.
 */
    @Override
    public boolean SetSpecAttribute( int attr, Object obj )
    {
        // Scalar ids take the GlgDouble value truncated toward zero, so 2.9 sets limit to 2. An
        // unknown id is reported and returns false.
        switch( attr )
        {
          case 119:
            layout_mode = (byte)( (GlgDouble) obj ).dvalue;
            return true;
          case 161:
            limit = (int)( (GlgDouble) obj ).dvalue;
            return true;
          case 120:
            col_first = (int)( (GlgDouble) obj ).dvalue != 0;
            return true;
          case 406:
            keep_edit_ratio = (int)( (GlgDouble) obj ).dvalue != 0;
            return true;
          case 484:
            handle_invisible = (byte)( (GlgDouble) obj ).dvalue;
            return true;
          case 485:
            fill_space = (byte) ( (GlgDouble ) obj ).dvalue;
            return true;
          // If the current object has object_kind 3, the value is set into it through
          // GlgAttribute.SetAttr and the object itself stays. Otherwise it is replaced, and the
          // call succeeds only for a non-null value. The cases for ids 66, 272, 40, 41 and 42
          // follow the same pattern.
          case 65:
            if( row_factor_obj != null &&
                row_factor_obj.object_kind == 3 )
                return GlgAttribute.SetAttr( row_factor_obj, obj );
            else
            {
                row_factor_obj = (GlgObject) obj;
                return( row_factor_obj != null );
            }
          case 66:
            if( col_factor_obj != null &&
                col_factor_obj.object_kind == 3 )
                return GlgAttribute.SetAttr( col_factor_obj, obj );
            else
            {
                col_factor_obj = (GlgObject) obj;
                return( col_factor_obj != null );
            }
          case 272:
            if( persistent_obj != null &&
                persistent_obj.object_kind == 3 )
                return GlgAttribute.SetAttr( persistent_obj, obj );
            else
            {
                persistent_obj = (GlgObject) obj;
                return( persistent_obj != null );
            }
          case 40:
            if( pt1_obj != null &&
                pt1_obj.object_kind == 3 )
                return GlgAttribute.SetAttr( pt1_obj, obj );
            else
            {
                pt1_obj = (GlgObject) obj;
                return( pt1_obj != null );
            }
          case 41:
            if( pt2_obj != null &&
                pt2_obj.object_kind == 3 )
                return GlgAttribute.SetAttr( pt2_obj, obj );
            else
            {
                pt2_obj = (GlgObject) obj;
                return( pt2_obj != null );
            }
          case 42:
            if( pt3_obj != null &&
                pt3_obj.object_kind == 3 )
                return GlgAttribute.SetAttr( pt3_obj, obj );
            else
            {
                pt3_obj = (GlgObject) obj;
                return( pt3_obj != null );
            }
          // drawn_obj and mult_obj are replaced without any kind or null check.
          case 153:
            drawn_obj = (GlgObject) obj;
            return true;
          case 67:
            mult_obj = (GlgObject) obj;
            return true;
          case 77:
            sort_order = (byte)( (GlgDouble) obj ).dvalue;
            return true;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        }
        return false;
    }

    @Override
    public int SendMessage( GlgMessage msg )
    {
        // Dispatches by message type. Type 36 goes to smReadWrite, setup and reset go to their own
        // handlers, and the remaining traversal types choose how much to forward: the saved parts,
        // the copies, or the control points only. Types not listed return 0 and are not forwarded.
        switch( msg.type )
        {
        case 36:
            return( smReadWrite( msg ) );
        case 5:
            return( smHISetup( msg ) );
        case 7:
            return( smReset( msg ) );
        case 34:
            return( smFindTag( msg ) );
        case 29:
        case 30:
        case 31:
        case 32:
            return( smTraverseSaved( msg ) );
        case 22:
        case 23:
        case 38:
        case 39:
        case 40:
            return( smTraverseDrawnObj( msg ) );
        case 33:
        case 35:
        case 41:
            return( smTraverseAll( msg ) );
     /* traverse control points. */
        case 24:
        case 25:
            return( smTraverseCP( msg ) );
        case 19:
            return( smChange( msg ) );
        case 6:  return( smDISetup( msg ) );
        // Adding to and deleting from the draw list go to the inherited handlers.
        case 16:  return( obAddToDrawList( msg ) );
        case 17:
            return( obDeleteFromDrawList( msg ) );
        case 26:
            return( smTraverseAllPoints( msg ) );
        default: return( 0 );
        }
    }
}
