/*
 * Lays out and draws a chart legend, with one entry per plot of a parent chart, inside the screen
 * rectangle spanned by two control points. Each entry has a line, bar or marker icon and a text
 * label. All layout settings live in data-point objects. SendMessage routes type 5 to lgHISetup,
 * which allocates item_array. Type 6 goes to lgDISetup, which calls GXlgSetupIcons again and again
 * until the layout stops shrinking the label font, then records the box. Types 38 and 39 go to
 * lgDraw, which paints the background and calls GXlgDrawIcons. The setup and draw passes share
 * item_array (one GlgLegendItemData per plot index), the has_items, labels_drawn, lines_drawn and
 * markers_drawn flags, and the box_* and scr_* numbers. Selection hit-tests the item boxes and
 * stores the hit plot in the static SelectedPlot.
 */
package com.syrilor;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Implements GlgInterface through GetSpecAttribute, SetSpecAttribute and SendMessage. The
 * attribute fields below are what the stream, clone and spec-attribute code copy or expose; the
 * int and boolean fields are recomputed on every layout and are not serialized or cloned.
 */
public class GlgLegend extends GlgDrawable implements GlgInterface
{
    /**
     * Static, so every legend shares it. lgIsSelected clears it before each hit test, and
     * lgGetLegendSelection sets it to the data_group of the item hit, so after a miss it stays
     * null.
     */
    static GlgObject SelectedPlot;

    /**
     * Control points whose xf_value points GXlgSetupIcons turns into scr_x_min..scr_y_max. Only
     * lgTraverseCP forwards messages to them, so they update separately from the other attributes.
     */
    GlgObject point1_obj;
    GlgObject point2_obj;

    /**
     * Layout code read as an int: 0 and 1 lay items out in rows, and any other value lays them out
     * in columns. 1 and 3 allow wrapping to more rows or columns; other values keep a single one.
     */
    GlgObject layout_type;
    /**
     * x_offset and y_offset are margins. They place the first row or column, pad each row end or
     * column bottom, and widen screen_bbox on every side at the end of a layout.
     */
    GlgObject x_offset;
    GlgObject y_offset;
    /**
     * Length of a line icon in screen units; lgDISetup enables line icons only when this value is
     * positive.
     */
    GlgObject line_length;
    /**
     * label_x_offset is the gap between an icon and its label; both offsets are serialized, cloned
     * and exposed through the spec-attribute codes.
     */
    GlgObject label_x_offset;
    GlgObject label_y_offset;
    /**
     * Upper bounds handed to GlgAxis.DrawText as the label box; layout may clamp the width to the
     * free space and round both down to even numbers.
     */
    GlgObject label_width;
    GlgObject label_height;
    /**
     * In row layouts x_spacing separates items within a row and y_spacing separates rows; in
     * column layouts y_spacing separates items within a column and x_spacing separates columns.
     */
    GlgObject x_spacing;
    GlgObject y_spacing;
    /**
     * Both anchors pack a horizontal code in the low 4 bits and a vertical code in the next 4. The
     * default 17 splits into 1 and 1; 1 is neither 0 nor 2, so the default case applies on both
     * axes.
     */
    GlgObject anchoring_obj;
    GlgObject row_anchoring_obj;
    /**
     * max_row_size, when positive, caps the items per row or column; auto_layout matters only
     * then, and min_row_size is read only while optimized wrapping is on.
     */
    GlgObject min_row_size;
    GlgObject max_row_size;
    GlgObject auto_layout;
    /**
     * Floor for the width of legend line icons, applied both when sizing icons and when drawing
     * them.
     */
    GlgObject min_line_width;
    /**
     * Height of bar icons; bar icons are chosen only when this is positive.
     */
    GlgObject bar_height;
    /**
     * When display_value is non-zero, each label gets the plot's first sample formatted with
     * value_format appended.
     */
    GlgObject display_value;
    GlgObject value_format;
    /**
     * One GlgText shared by every item for both measuring and drawing; its font size value may be
     * lowered during layout.
     */
    GlgObject label_obj;
    /**
     * GlgLineAttr used for the legend rectangle; its type and line width also decide how far
     * screen_bbox is padded.
     */
    GlgObject background_obj;

    /**
     * The chart whose chart_area plot_array supplies the items. lgReset clears it, and while it is
     * null no items are laid out.
     */
    GlgObject parent_graph;
    /**
     * GlgDynArray of GlgLegendItemData in plot_array order; lgHISetup creates it, each layout pass
     * flushes and refills it, and lgReset releases it.
     */
    GlgObject item_array;

    /**
     * Integer copy of screen_bbox taken in lgDISetup before the border padding; lgDraw fills and
     * outlines exactly this rectangle.
     */
    int box_x;
    int box_y;
    int box_width;
    int box_height;

    /**
     * Screen extent of the control points, recomputed at the start of every GXlgSetupIcons pass;
     * widths and heights count both end pixels.
     */
    int scr_x_min;
    int scr_x_max;   // max x coord of legend
    int scr_y_min;
    int scr_y_max;
    int scr_width;
    int scr_height;

    /**
     * has_items is set once any plot passes the visibility test; the three *_drawn flags are
     * decided in lgDISetup before layout and read again when drawing.
     */
    boolean has_items;
    boolean labels_drawn;
    boolean lines_drawn;
    boolean markers_drawn;

    /**
     * Builds a legend with default attribute objects. obCreate is called only in this constructor,
     * and every constructor ends in lgInit.
     */
    public GlgLegend()
    {
        // Every constructor sets the same kind and level before anything else.
        object_kind = 43;
        object_level = 3;
        obCreate();

        point1_obj = new GlgGDataPoint( 1, null );
        point2_obj = new GlgGDataPoint( 1, null );

        // Defaults: layout 0, offsets 5, line length 30, label box 200 by 50, spacing 20 and 5,
        // both anchors 17, auto_layout 1 and bar height 10.
        layout_type = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)layout_type).data_obj ).value = 0.;
        x_offset = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)x_offset).data_obj ).value = 5.;
        y_offset = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)y_offset).data_obj ).value = 5.;
        line_length = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)line_length).data_obj ).value = 30.;
        label_x_offset = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)label_x_offset).data_obj ).value = 5.;
        label_y_offset = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)label_y_offset).data_obj ).value = 5.;
        label_width = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)label_width).data_obj ).value = 200.;
        label_height = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)label_height).data_obj ).value = 50.;
        x_spacing = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)x_spacing).data_obj ).value = 20.;
        y_spacing = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)y_spacing).data_obj ).value = 5.;
        anchoring_obj = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)anchoring_obj).data_obj ).value = 17.;
        row_anchoring_obj = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)row_anchoring_obj).data_obj ).value = 17.;

        // These three get no explicit value here, so they keep whatever value a new GlgDDataPoint
        // starts with.
        min_row_size = new GlgDDataPoint( 0, null );
        max_row_size = new GlgDDataPoint( 0, null );
        auto_layout = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)auto_layout).data_obj ).value = 1.;

        min_line_width = new GlgDDataPoint( 0, null );

        bar_height = new GlgDDataPoint( 0, null );
        ( (GlgDDataValue)((GlgDataPoint)bar_height).data_obj ).value = 10.;

        // The default format begins with a newline, so a shown value goes on its own text line;
        // GOGetLegendString also checks that first character for the no-data placeholder.
        display_value = new GlgDDataPoint( 0, null );
        value_format = new GlgSDataPoint( 0, null );
        ( (GlgSDataValue)((GlgDataPoint)value_format).data_obj ).value = "\n%.2f";

        // anti_aliasing is set to 0 here, but lgInit, called at the end of this constructor, sets
        // it to 2.
        GlgLineAttr line_obj = new GlgLineAttr( 1 );
        line_obj.anti_aliasing = 0;
        background_obj = line_obj;

        // coord_flag is set to 1 here and again in lgHISetup, so a label replaced in between gets
        // it back at setup.
        label_obj = new GlgText( null, 1 );
        label_obj.coord_flag = 1;

        lgInit();
    }

    /**
     * Applies the settings every construction path needs: anti_aliasing 2 on the background and
     * label, and global_flag 3 on the label's text and anchoring values. It runs after fields are
     * created, cloned or read, so label_obj and background_obj must be non-null and of the
     * expected classes by then.
     */
    void lgInit()
    {
        ( (GlgLineAttr)background_obj ).anti_aliasing = 2;

        GlgText _label_obj = (GlgText)label_obj;
        ((GlgDataPoint)_label_obj.text_data_obj).data_obj.global_flag = 3;
        ((GlgDataPoint)_label_obj.anchoring_obj).data_obj.global_flag = 3;

        _label_obj.anti_aliasing = 2;
    }

    /**
     * Clone constructor. Each attribute is deep-copied with obClone using the same message, and a
     * null source field stays null. Runtime state such as item_array, parent_graph, the flags and
     * the box numbers is not copied, so the copy has no items until it is set up.
     */
    GlgLegend( GlgObject _src, GlgMessage _msg )
    {
        object_kind = 43;
        object_level = 3;

        point1_obj = ( (GlgLegend)_src ).point1_obj == null ? null :
               ((GlgLegend)_src).point1_obj.obClone( _msg );
        point2_obj = ( (GlgLegend)_src ).point2_obj == null ? null :
               ((GlgLegend)_src).point2_obj.obClone( _msg );
        layout_type = ( (GlgLegend)_src ).layout_type == null ? null :
               ((GlgLegend)_src).layout_type.obClone( _msg );
        x_offset = ( (GlgLegend)_src ).x_offset == null ? null :
               ((GlgLegend)_src).x_offset.obClone( _msg );
        y_offset = ( (GlgLegend)_src ).y_offset == null ? null :
               ((GlgLegend)_src).y_offset.obClone( _msg );
        line_length = ( (GlgLegend)_src ).line_length == null ? null :
               ((GlgLegend)_src).line_length.obClone( _msg );
        label_x_offset = ( (GlgLegend)_src ).label_x_offset == null ? null :
               ((GlgLegend)_src).label_x_offset.obClone( _msg );
        label_y_offset = ( (GlgLegend)_src ).label_y_offset == null ? null :
               ((GlgLegend)_src).label_y_offset.obClone( _msg );
        label_width = ( (GlgLegend)_src ).label_width == null ? null :
               ((GlgLegend)_src).label_width.obClone( _msg );
        label_height = ( (GlgLegend)_src ).label_height == null ? null :
               ((GlgLegend)_src).label_height.obClone( _msg );
        x_spacing = ( (GlgLegend)_src ).x_spacing == null ? null :
               ((GlgLegend)_src).x_spacing.obClone( _msg );
        y_spacing = ( (GlgLegend)_src ).y_spacing == null ? null :
               ((GlgLegend)_src).y_spacing.obClone( _msg );
        anchoring_obj = ( (GlgLegend)_src ).anchoring_obj == null ? null :
               ((GlgLegend)_src).anchoring_obj.obClone( _msg );
        row_anchoring_obj = ( (GlgLegend)_src ).row_anchoring_obj == null ? null :
               ((GlgLegend)_src).row_anchoring_obj.obClone( _msg );
        min_row_size = ( (GlgLegend)_src ).min_row_size == null ? null :
               ((GlgLegend)_src).min_row_size.obClone( _msg );
        max_row_size = ( (GlgLegend)_src ).max_row_size == null ? null :
               ((GlgLegend)_src).max_row_size.obClone( _msg );
        auto_layout = ( (GlgLegend)_src ).auto_layout == null ? null :
               ((GlgLegend)_src).auto_layout.obClone( _msg );
        min_line_width = ( (GlgLegend)_src ).min_line_width == null ? null :
               ((GlgLegend)_src).min_line_width.obClone( _msg );
        bar_height = ( (GlgLegend)_src ).bar_height == null ? null :
               ((GlgLegend)_src).bar_height.obClone( _msg );
        display_value = ( (GlgLegend)_src ).display_value == null ? null :
               ((GlgLegend)_src).display_value.obClone( _msg );
        value_format = ( (GlgLegend)_src ).value_format == null ? null :
               ((GlgLegend)_src).value_format.obClone( _msg );
        label_obj = ( (GlgLegend)_src ).label_obj == null ? null :
               ((GlgLegend)_src).label_obj.obClone( _msg );
        background_obj = ( (GlgLegend)_src ).background_obj == null ? null :
               ((GlgLegend)_src).background_obj.obClone( _msg );

        lgInit();
    }

    /**
     * Delegates to the clone constructor, so the result carries cloned attributes and lgInit
     * settings but no layout state.
     */
    @Override
    public GlgObject Clone( GlgMessage _msg )
    {
        GlgLegend new_obj = new GlgLegend( this, _msg );
        return( new_obj );
    }

    /**
     * Stream constructor: lgReadWrite fills every attribute from the message's stream, then lgInit
     * applies the fixed settings.
     */
    GlgLegend( GlgMessage _msg )
    {
        object_kind = 43;
        object_level = 3;
        lgReadWrite( _msg );
        lgInit();
    }

    /**
     * Writes or reads every attribute through the same code, so the read order always mirrors the
     * write order. Fields with a version gate get defaults instead of stream data when an older
     * file is loaded. Always returns 0.
     */
    int lgReadWrite( GlgMessage _msg )
    {
        GlgStream _f = ((GlgSLMessage)_msg).stream;

        // Fields are written when mode is 36 and read otherwise. The order here is the stream
        // layout, so moving or adding a field breaks the files already written.
        if( _f.mode == 36 )
            _f.WriteObject( point1_obj );
        else point1_obj = _f.ReadObject();
        // Each write or read step passes one field, in the same position in both modes.
        if( _f.mode == 36 )
            _f.WriteObject( point2_obj );
        else point2_obj = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( layout_type );
        else layout_type = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( x_offset );
        else x_offset = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( y_offset );
        else y_offset = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( line_length );
        else line_length = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( label_x_offset );
        else label_x_offset = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( label_y_offset );
        else label_y_offset = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( label_width );
        else label_width = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( label_height );
        else label_height = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( x_spacing );
        else x_spacing = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( y_spacing );
        else y_spacing = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( anchoring_obj );
        else anchoring_obj = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( row_anchoring_obj );
        else row_anchoring_obj = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( min_row_size );
        else min_row_size = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( max_row_size );
        else max_row_size = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( auto_layout );
        else auto_layout = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( min_line_width );
        else min_line_width = _f.ReadObject();

        // label_obj and background_obj come after min_line_width, and the version-gated fields
        // follow them at the end of the stream.
        if( _f.mode == 36 )
            _f.WriteObject( label_obj );
        else label_obj = _f.ReadObject();
        if( _f.mode == 36 )
            _f.WriteObject( background_obj );
        else background_obj = _f.ReadObject();

        // Older files have no bar height: use the default.
        if( _msg.type == 37 &&
            ((GlgSLMessage)_msg).file_version < 118 )
        {
            // The version check applies only when the message type is 37. Below 118 the stream
            // holds no bar height, so the default 10 is created instead.
            bar_height = new GlgDDataPoint( 0, null );
            ( (GlgDDataValue)((GlgDataPoint)bar_height).data_obj ).value = 10.;
        }
        else if( _f.mode == 36 )
            _f.WriteObject( bar_height );
        else bar_height = _f.ReadObject();

        // Older files have no value display attributes: use the defaults.
        if( _msg.type == 37 &&
            ((GlgSLMessage)_msg).file_version < 120 )
        {
            // Matches the constructor defaults: display_value gets no explicit value and
            // value_format gets the newline-prefixed two-decimal format.
            display_value = new GlgDDataPoint( 0, null );
            value_format = new GlgSDataPoint( 0, null );
            ( (GlgSDataValue)((GlgDataPoint)value_format).data_obj ).value = "\n%.2f";
        }
        else
        {
            if( _f.mode == 36 )
                _f.WriteObject( display_value );
            else display_value = _f.ReadObject();
            if( _f.mode == 36 )
                _f.WriteObject( value_format );
            else value_format = _f.ReadObject();
        }

        // No stream error is reported from here; the result is 0 in every branch.
        return( 0 );
    }

    /**
     * Forwards the message only to the two control points. It returns 1, which SendMessage passes
     * back unchanged for types 24, 25 and 26.
     */
    int lgTraverseCP( GlgMessage _msg )
    {
        point1_obj.obSendMessage( _msg );
        point2_obj.obSendMessage( _msg );

        return( 1 );
    }

    /**
     * Forwards the message to every attribute except the control points. lgDISetup passes false
     * for _traverse_obj and sends the setup message to label_obj itself only when no item is laid
     * out; the other callers pass true.
     */
    int lgTraverseNoCP( GlgMessage _msg, boolean _traverse_obj )
    {
        layout_type.obSendMessage( _msg );
        x_offset.obSendMessage( _msg );
        y_offset.obSendMessage( _msg );
        line_length.obSendMessage( _msg );
        label_x_offset.obSendMessage( _msg );
        label_y_offset.obSendMessage( _msg );
        label_width.obSendMessage( _msg );
        label_height.obSendMessage( _msg );
        x_spacing.obSendMessage( _msg );
        y_spacing.obSendMessage( _msg );

        anchoring_obj.obSendMessage( _msg );
        row_anchoring_obj.obSendMessage( _msg );
        min_row_size.obSendMessage( _msg );
        max_row_size.obSendMessage( _msg );
        auto_layout.obSendMessage( _msg );
        min_line_width.obSendMessage( _msg );
        bar_height.obSendMessage( _msg );
        display_value.obSendMessage( _msg );
        value_format.obSendMessage( _msg );

        if( _traverse_obj ) label_obj.obSendMessage( _msg );
        background_obj.obSendMessage( _msg );

        return( 0 );
    }

    /**
     * Full traversal: control points first, then all other attributes including label_obj.
     */
    int lgTraverse( GlgMessage _msg )
    {
        lgTraverseCP( _msg );
        lgTraverseNoCP( _msg, true );
        return( 0 );
    }

    /**
     * Traverses everything, then returns every item to the cache and drops item_array itself, and
     * forgets parent_graph. A later layout needs item_array again, which lgHISetup allocates.
     */
    int lgReset( GlgMessage _msg )
    {
        lgTraverseCP( _msg );
        lgTraverseNoCP( _msg, true );
        lgFreeItemArray( true );
        parent_graph = null;
        return( 0 );
    }

    /**
     * Restores the label and background settings, allocates a fresh item_array, and traverses all
     * attributes with the message. This must run before GXlgSetupIcons can append items, since
     * lgGetItemStruct adds to item_array.
     */
    int lgHISetup( GlgMessage _msg )
    {
        ((GlgLineAttr)background_obj).anti_aliasing = 2;

        ( (GlgText)label_obj ).anti_aliasing = 2;
        label_obj.coord_flag = 1;

        // The new array is empty; items are appended by lgGetItemStruct(-1) during each layout
        // pass.
        item_array = new GlgDynArray( 10, 0, 0 );

        lgTraverseCP( _msg );
        lgTraverseNoCP( _msg, true );
        return( 0 );
    }

    /**
     * Refreshes the attributes, then, if an update is due, decides what can be drawn and runs the
     * layout until it converges. It then copies screen_bbox into box_* and pads screen_bbox by
     * half the background line width.
     */
    int lgDISetup( GlgMessage _msg )
    {
        lgTraverseNoCP( _msg, false );

        // Layout is redone only when needs_update or the message's force_setup is set. lgChange and lgRedoLegend
        // set needs_update.
        if( needs_update || ((GlgDISetupMessage)_msg).force_setup )
        {
            // Cleared before layout, so only items found visible in this run set it again.
            has_items = false;

            GlgObject _label_obj = label_obj;
            GlgObject _background_obj = background_obj;

            // The label's visibility value gets its own type-6 message, built with
            // GlgUtil.NewMessage and returned to cache 14, before its xf_value is read below.
            GlgObject layer_visible_obj =
                ((GlgDataPoint)((GlgDrawable)_label_obj).visibility_obj).data_obj;

            GlgMessage msg = GlgUtil.NewMessage( 6 );
            layer_visible_obj.obSendMessage( msg );
            GlgUtil.FreeCacheObject( msg, 14 );

            if( parent_graph != null )
            {
                // Labels are drawn only when the label's visibility_obj value is non-zero. Lines are drawn
                // only when line_length is positive. Markers are always allowed once a parent
                // chart is set, and without a parent nothing is drawn.
                labels_drawn = ((GlgDDataValue)layer_visible_obj).xf_value
                                                                         != 0.;
                lines_drawn = ( (GlgDDataPoint)line_length ).xf_value > 0.;
                markers_drawn = true;
            }
            else labels_drawn = lines_drawn = markers_drawn = false;

            if( labels_drawn || lines_drawn || markers_drawn )
            {
                // The label anchoring value is forced to 1 before measuring. obChangeLocalVP is
                // called only when the value actually changes, so repeated setups do not redo it.
                GlgObject anchor_obj =
                    ((GlgDataPoint)((GlgText)_label_obj).anchoring_obj).data_obj;
                if( ((GlgDDataValue)anchor_obj).value != 1. )
                {
                    ((GlgDDataValue)anchor_obj).value = 1.;
                    anchor_obj.obChangeLocalVP( _label_obj );
                }

                // a131 is what GXlgSetupIcons reads as save_hisetup_mode; it enables label-width
                // clamping and font reduction. It is set for any label type other than 1 and
                // restored after layout, so the caller's message comes back unchanged.
                boolean save_hisetup_mode = ((GlgDISetupMessage)_msg).a131;

                if( ((GlgText)_label_obj).type != 1 )
                    ((GlgDISetupMessage)_msg).a131 = true;

                // The control points are updated first because GXlgSetupIcons reads their xf_value
                // to find the legend rectangle.
                lgTraverseCP( _msg );

                // Repeat the layout while it asks for another pass.
                boolean in_constraints_loop = GXlgSetupIcons( _msg, false );
                if( in_constraints_loop )
                {
                    int loop_cnt;

                    // Calls GXlgSetupIcons again while it keeps returning true, up to 100 further
                    // times. Each true result lowers the font by one step, and the font stops
                    // dropping at its minimum size, so most layouts end well before the limit.
                    for( loop_cnt = 0; in_constraints_loop && loop_cnt < 100;
                          in_constraints_loop = GXlgSetupIcons( _msg, false ),
                            loop_cnt++ ) ;

                    // At the limit an error is reported and one last pass runs with _no_hisetup
                    // true. Every path that returns true also requires _no_hisetup to be false, so
                    // that pass always completes the layout with the current font.
                    if( loop_cnt == 100 )
                    {
                        GlgGlobal.ErrorHandler( "Legend constraints loop detected.",
                                                 4, null );
                        GXlgSetupIcons( _msg, true );
                    }
                }

                ((GlgDISetupMessage)_msg).a131 = save_hisetup_mode;
            }

            // With no visible items the label is set up directly and box_empty is set. The control
            // points are then traversed with a043 forced to 1, and the caller's a043 is restored.
            if( !has_items )
            {
                // The label gets the setup message here because lgTraverseNoCP skipped it and no
                // layout pass measured it.
                _label_obj.obSendMessage( _msg );
                box_empty = true;
                // The control points are traversed with a043 forced to 1 while box_empty is set,
                // and the caller's value is restored afterwards.
                int save_traverse_cp = ((GlgDISetupMessage)_msg).a043;
                ((GlgDISetupMessage)_msg).a043 = 1;
                lgTraverseCP( _msg );
                ((GlgDISetupMessage)_msg).a043 = save_traverse_cp;
            }

            // box_* count both end pixels: p1.x 10 and p2.x 59 give box_width 50. They are taken
            // before the padding below, so lgDraw uses the unpadded rectangle.
            GlgCube bb = screen_bbox;
            box_x = (int)bb.p1.x;
            box_y = (int)bb.p1.y;
            box_width = (int)( bb.p2.x - bb.p1.x + 1.0 );
            box_height = (int)( bb.p2.y - bb.p1.y + 1.0 );

            // A background of type 0 is treated as fill pattern 1; otherwise the fill_type value
            // is used.
            int fill_pattern;
            if( ((GlgLineAttr)_background_obj).type == 0 )
                fill_pattern = 1;
            else
                fill_pattern = (int)((GlgDDataPoint)((GlgLineAttr)_background_obj)
                                                  .fill_type_obj).xf_value;

            // When bit 0 of the pattern is set, the pad comes from the background line width. A
            // width of 1 or less gives 1, and a larger width w gives w + 1. Line width 3 gives pad
            // 4, so screen_bbox grows by 2 on each side. Line width 2 gives pad 3, which grows it
            // by 1, and a pad of 1 leaves it unchanged.
            int line_pad = 1;
            if( ( fill_pattern & 0x1 ) != 0 )
            {
                line_pad = (int)((GlgDDataPoint)((GlgLineAttr)_background_obj)
                                                  .line_width_obj).xf_value;
                line_pad = line_pad > 1 ? line_pad + 1 : 1;
            }

            int half_pad = line_pad / 2;
            bb.p1.x -= half_pad;
            bb.p2.x += half_pad;
            bb.p1.y -= half_pad;
            bb.p2.y += half_pad;
        }

        return( 0 );
    }

    /**
     * Marks the legend for a full layout on the next setup message and resets the label size, so a
     * changed attribute shows at the next setup.
     */
    int lgChange( GlgMessage _msg )
    {
        needs_update = true;
        GlgAxis.ResetLabelSize( this );
        return( 0 );
    }

    /**
     * Static form of the same request for any legend object: does nothing for null, and after
     * flagging the legend sends it a change through GlgMessage.msChange.
     */
    static void lgRedoLegend( GlgObject _legend_obj )
    {
        if( _legend_obj == null ) return;

        _legend_obj.needs_update = true;
        GlgAxis.ResetLabelSize( _legend_obj );
        GlgMessage.msChange( _legend_obj );
    }

    /**
     * Hit-tests only the center of the selection box. It always returns 1, whether or not an item
     * was hit; the hit plot, or null, is left in SelectedPlot.
     */
    int lgIsSelected( GlgMessage _msg )
    {
        SelectedPlot = null;

        GlgBaseSelectionMessage _sl_msg = (GlgBaseSelectionMessage)_msg;
        GlgCube cube = _sl_msg.select_box;

        // Box corners (10,20) and (30,40) test the point (20,30).
        double x = ( cube.p1.x + cube.p2.x ) / 2.0;
        double y = ( cube.p1.y + cube.p2.y ) / 2.0;

        lgGetLegendSelection( x, y );

        return( 1 );
    }

    /**
     * Returns the data_group of the first visible item whose box contains the point, or null when
     * there are no items or the point lies outside screen_bbox. Both box edges count as inside, so
     * a point on the border between two items selects the lower index.
     */
    GlgObject lgGetLegendSelection( double x, double y )
    {
        int total_items = ((GlgDynArray)item_array).size;

        if( total_items == 0 ) return( null );

        // screen_bbox includes the x and y offsets and the border padding, so this quick reject is
        // looser than the item boxes tested next.
        if( x < screen_bbox.p1.x || x > screen_bbox.p2.x ||
            y < screen_bbox.p1.y || y > screen_bbox.p2.y ) return( null );

        for( int item_cnt = 0; item_cnt < total_items; item_cnt++ )
        {
            GlgLegendItemData item_data = lgGetItemStruct( item_cnt );

            if( item_data.visible &&
                x >= item_data.item_box.p1.x &&
                x <= item_data.item_box.p2.x &&
                y >= item_data.item_box.p1.y &&
                y <= item_data.item_box.p2.y )
            {
                SelectedPlot = item_data.data_group;
                return( item_data.data_group );
            }
        }

        return( null );
    }

    /**
     * Draws the background only when run_mode is non-zero or items exist, and draws the items only
     * when they exist. It uses the box_* rectangle fixed by the last lgDISetup, so it reflects no
     * change that has not yet gone through setup.
     */
    int lgDraw( GlgMessage _msg )
    {
        if( GlgGlobal.run_mode != 0 ||
            has_items )
        {
            GlgObject screen_obj;
            // The screen comes from this object when its kind is 13, otherwise from
            // parent_viewport.
            screen_obj = ((GlgViewport)( object_kind == 13 ? this : parent_viewport )).screen;

            // The same rectangle is drawn twice with background_obj, first with argument 1 and
            // then with argument 0 and the true flag. The item icons and labels follow, so they
            // end up over the background.
            GlgXDraw.DrawRectWithAttrs( screen_obj, _msg,
                                box_x, box_y,
                                box_width, box_height, background_obj,
                                1, this, false, 0 );

            GlgXDraw.DrawRectWithAttrs( screen_obj, _msg,
                                box_x, box_y,
                                box_width, box_height, background_obj,
                                0, this, true, 0 );

            if( has_items )
                GXlgDrawIcons( _msg );
        }

        return( 0 );
    }

    /* Lays out the legend items. Returns true if the font size was reduced
       and the layout has to be repeated. */
    boolean GXlgSetupIcons( GlgMessage _msg, boolean _no_hisetup )
    {
        // Pass structure: the first loop gives each plot an item and sizes its icon. The second
        // loop places icons and labels in rows or columns relative to the origin, measuring every
        // label. The third loop shifts everything by the anchoring and grows screen_bbox around
        // it. Any of the early returns below abandons the pass.
        GlgObject font_size_obj = null;
        GlgCube label_bb = null;

        int row_start = 0;
        int bar_width = 0;
        int row_x = 0;
        int col_y = 0;
        int max_row_width = 0;
        int row_height = 0;
        int col_width = 0;
        int max_col_height = 0;
        int content_width = 0;
        int content_height = 0;
        int first_font_size = 0;
        boolean report_err = true;

        // Every pass rebuilds the items from scratch, so item indexes always equal plot_array
        // indexes for the plots seen in this pass.
        lgFreeItemArray( false );

        if( parent_graph == null ) return( false );

        GlgObject plot_array =
            ((GlgChartArea)((GlgChart)parent_graph).chart_area).plot_array;
        // With no chart, no plot array or no plots, the pass returns false with an empty
        // item_array and has_items unchanged.
        if( plot_array == null ) return( false );

        int total_items = ((GlgDynArray)plot_array).size;
        if( total_items == 0 )
            return( false );

        // bb is screen_bbox itself, not a copy, so every bounding-box update in this method
        // changes the legend's bounds directly.
        GlgCube bb = screen_bbox;
        GlgObject _label_obj = label_obj;
        int font = ((GlgText)_label_obj).type;

        // All size attributes are truncated to int, so a line length of 30.9 lays out as 30.
        int line_len = (int)((GlgDDataPoint)line_length).xf_value;
        int x_off = (int)((GlgDDataPoint)x_offset).xf_value;
        int y_off = (int)((GlgDDataPoint)y_offset).xf_value;
        int label_x_off = (int)((GlgDDataPoint)label_x_offset).xf_value;
        int label_w = (int)((GlgDDataPoint)label_width).xf_value;
        int label_h = (int)((GlgDDataPoint)label_height).xf_value;
        int x_space = (int)((GlgDDataPoint)x_spacing).xf_value;
        int y_space = (int)((GlgDDataPoint)y_spacing).xf_value;
        int legend_min_line_width = (int)((GlgDDataPoint)min_line_width).xf_value;
        int bar_h = (int)((GlgDDataPoint)bar_height).xf_value;

        // horiz_layout is true for 0 and 1; multi_row is true for 1 and 3. Layout 2, or any other
        // value, gives a single column.
        int layout = (int)((GlgDDataPoint)layout_type).xf_value;
        boolean horiz_layout = ( layout == 0 || layout == 1 );
        boolean multi_row = ( layout == 1 || layout == 3 );

        // Optimized wrapping is on unless the layout is multi-row, max_row_size is positive and
        // auto_layout is 0. With it on, a row or column wraps on overflow once it holds at least
        // min_row_size items.
        boolean optimized_layout = true;
        int min_row = 0;
        int max_row = 0;

        if( multi_row )
        {
            // max_row stays 0, meaning no cap, for single-row and single-column layouts.
            max_row = (int)((GlgDDataPoint)max_row_size).xf_value;
            if( max_row > 0 )
                optimized_layout =
                    (int)((GlgDDataPoint)auto_layout).xf_value != 0;
        }

        if( optimized_layout )
            min_row = (int)((GlgDDataPoint)min_row_size).xf_value;

        // Low nibble: horizontal anchoring, high nibble: vertical anchoring.
        int anchor = (int)((GlgDDataPoint)anchoring_obj).xf_value;
        // Anchor 0x21 (33) gives x_anchor 1 and y_anchor 2.
        int x_anchor = anchor & 0xF;
        int y_anchor = ( anchor & 0xF0 ) >> 4;

        int row_anchor = (int)((GlgDDataPoint)row_anchoring_obj).xf_value;
        int row_x_anchor = row_anchor & 0xF;
        int row_y_anchor = ( row_anchor & 0xF0 ) >> 4;

        GlgPoint point1 = ((GlgGDataPoint)point1_obj).xf_value;
        GlgPoint point2 = ((GlgGDataPoint)point2_obj).xf_value;

        // Corners are floored so the two points can be given in any order. Points at x 10.7 and
        // 109.2 give scr_x_min 10, scr_x_max 109 and scr_width 100.
        scr_x_min = (int)Math.floor( point1.x < point2.x ? point1.x : point2.x );
        scr_y_min = (int)Math.floor( point1.y < point2.y ? point1.y : point2.y );
        scr_x_max = (int)Math.floor( point1.x > point2.x ? point1.x : point2.x );
        scr_y_max = (int)Math.floor( point1.y > point2.y ? point1.y : point2.y );
        this.scr_width = scr_x_max - scr_x_min + 1;
        scr_height = scr_y_max - scr_y_min + 1;

        // font_size_obj is fetched only in this mode, and every branch that reads or lowers it
        // also tests save_hisetup_mode, so it is never read while null.
        boolean save_hisetup_mode = ((GlgDISetupMessage)_msg).a131;

        if( save_hisetup_mode )
            font_size_obj =
                ((GlgDataPoint)((GlgText)_label_obj).font_size_obj).data_obj;

        // The local display_value hides the field of the same name for the rest of the method; the
        // field is reached through this.display_value.
        boolean display_value =
            ((GlgDDataPoint)this.display_value).xf_value != 0.;

        String val_format;
        if( display_value )
            val_format = ((GlgSDataValue)((GlgDataPoint)value_format).data_obj).xf_value;
        else val_format = null;

        // In row layouts x_index is the position within the current row and y_index the row
        // number; column layouts swap the roles. icon_col_width and max_cap_offset are used only
        // by column layouts, so every column shares one icon width.
        int x_index = 0;
        int y_index = 0;
        int icon_col_width = 0;
        int max_cap_offset = 0;
        int first_item = -1;
        int last_item  = -1;
        int available_width = this.scr_width;

        GlgLegendItemData item_data;

        // First loop: appends one item per plot, in plot order, and records whether and how each
        // plot is shown.
        for( int i = 0; i < total_items; i++ )
        {
            item_data = lgGetItemStruct( -1 );
            GlgObject _plot_obj = (GlgObject)((GlgDynArray)plot_array).array[ i ];
            item_data.data_group = _plot_obj;

            // A plot that has not completed both setups makes its item invisible and reports an
            // error only once per pass.
            if( _plot_obj.hi_setup && _plot_obj.di_setup )
            {
                GlgPlot plot_obj = (GlgPlot)_plot_obj;

                // A plot gets an item only when enabled is at least 0.5 and it draws something:
                // markers, or a non-zero plot_type whose line visibility_obj value is positive.
                item_data.visible = ( ((GlgDDataPoint)plot_obj.enabled_obj)
                                        .xf_value >= 0.5 &&
                                      ( plot_obj.draw_markers ||
                                        plot_obj.plot_type != 0 &&
                                        ((GlgDDataPoint)((GlgLineAttr)
                                         plot_obj.line_obj).line_width_obj
                                                      ).xf_value > 0. ) );

                // first_item and last_item bound the visible items; invisible plots before or
                // after them never start or end a row.
                if( item_data.visible )
                {
                    last_item = i;
                    if( first_item == -1 )
                        first_item = i;

                    has_items = true;

                    item_data.draw_marker = plot_obj.draw_markers;
                    item_data.draw_line = '\0';

                    // Plot types 1 and 2 get a line icon; types 3 and 4 get a bar only when both
                    // the legend bar height and the plot's bar width are positive. All other
                    // cases, and every case while lines_drawn is false, get no line. Markers still
                    // follow the plot's draw_markers.
                    if( lines_drawn )
                    {
                        switch( plot_obj.plot_type )
                        {
                        case 1:
                        case 2:
                            item_data.draw_line = 'l';
                            break;
                        case 3:
                        case 4:
                            if( bar_h > 0 )
                            {
                                // bar_width is kept in a method variable and read again below when
                                // this same item's icon length is set.
                                bar_width = (int)((GlgDDataPoint)
                                              plot_obj.bar_width).xf_value;
                                if( bar_width > 0 )
                                   item_data.draw_line = 'p';
                            }
                            break;
                        default:
                            break;
                        }
                    }

                    int marker_size;
                    if( item_data.draw_marker )
                    {
                        // The marker size value is set up with msDISetup before it is read, so the
                        // size matches what the plot itself draws.
                        GlgObject marker_size_obj =
                            ((GlgMarker)plot_obj.marker_obj).size_obj;
                        GlgMessage.msDISetup( marker_size_obj );

                        marker_size = (int)((GlgDDataPoint)marker_size_obj)
                                                                     .xf_value;
                    }
                    else
                        marker_size = 0;

                    // Without a line the icon is a square the size of the marker, and 0 by 0
                    // without a marker either.
                    item_data.cap_offset = 0;
                    item_data.marker_size = marker_size;
                    item_data.icon_length = marker_size;
                    item_data.icon_width  = marker_size;

                    // The icon line width is the plot's width raised to min_line_width, and
                    // cap_offset is half of it. With width 5 and line length 30: cap 2, icon
                    // length 30, height 5; a marker of 8 makes the stored size 30 by 8. A bar 12
                    // wide with bar height 10 and width 2 has cap 1 and height 12.
                    if( item_data.draw_line != '\0' )
                    {
                        int plot_line_width = (int)((GlgDDataPoint)((GlgLineAttr)
                                       plot_obj.line_obj).line_width_obj).xf_value;
                        int line_width = plot_line_width > legend_min_line_width ?
                                         plot_line_width : legend_min_line_width;
                        item_data.line_width = line_width;

                        int icon_length, icon_height;
                        if( item_data.draw_line == 'l' )
                        {
                            item_data.cap_offset = line_width / 2;
                            icon_length = line_len;
                            icon_height = line_width;
                        }
                        else
                        {
                            item_data.cap_offset = line_width / 2;
                            icon_length = bar_width;
                            icon_height = bar_h + line_width;
                        }

                        // Column layouts need one icon width for all items: the widest full icon
                        // (length plus both caps, or the marker) and the largest cap. Lengths 30
                        // with cap 2 and 20 with cap 4 give 34 and 28, so icon_col_width is 34 and
                        // max_cap_offset 4.
                        if( !horiz_layout )
                        {
                            int full_length = icon_length + 2 * item_data.cap_offset;
                            int col_icon_width = full_length > marker_size ?
                                                 full_length : marker_size;
                            icon_col_width = icon_col_width > col_icon_width ?
                                             icon_col_width : col_icon_width;
                            max_cap_offset = max_cap_offset > item_data.cap_offset ?
                                             max_cap_offset : item_data.cap_offset;
                        }

                        item_data.icon_length = icon_length > marker_size ? icon_length : marker_size;
                        item_data.icon_width  = icon_height > marker_size ? icon_height : marker_size;
                    }
                    else if( !horiz_layout )
                        icon_col_width = icon_col_width > marker_size ? icon_col_width : marker_size;
                }
            }
            else
            {
                if( report_err )
                {
                    GlgGlobal.ErrorHandler( "Legend's chart was deleted from the drawing.",
                                        2, null );
                    report_err = false;
                }
                item_data.visible = false;
            }
        }

        // label_bb is used only to save and restore bb around each measurement. It is freed on
        // every return below, before the method exits.
        if( labels_drawn )
            label_bb = (GlgCube)GlgUtil.GetCacheObject( 2 );

        // Row layout: items are placed left to right from x 0, wrapping to a new row when needed,
        // with y measured down from the top of the content.
        if( horiz_layout )
        {
            int row_y = 0;
            int content_h = 0;
            int max_label_height = 0;
            max_row_width = 0;

            for( int i = 0; i < total_items; i++ )
            {
                item_data = lgGetItemStruct( i );

                if( !item_data.visible ) continue;

                item_data.item_height = 0;
                GlgObject data_group = item_data.data_group;
                int icon_length = item_data.icon_length;
                int icon_width = item_data.icon_width;

                boolean new_row_line;
                // The loop runs a second time for the same item when it wraps: the item is placed
                // again as the first in the new row.
                do
                {
                    new_row_line = false;

                    int x;
                    // The first item of a row starts at x_off. The space above it is y_off for the
                    // very first row and y_spacing for every later row, and it adds to both row_y
                    // and the content height.
                    if( x_index == 0 )
                    {
                        row_start = i;
                        row_height = 0;
                        row_x = 0;
                        x = row_x + x_off;

                        int spacing = i == first_item ? y_off : y_space;
                        content_h += spacing;
                        row_y += spacing;
                    }
                    else
                        x = row_x + x_space;

                    // item_height starts from the row's tallest item so far, so the last item in a
                    // row ends up holding the row height.
                    int item_height = row_height;
                    item_data.item_box.p1.x = x;
                    item_data.item_box.p1.y = row_y;

                    if( item_data.draw_line != '\0' ||
                        item_data.draw_marker )
                    {
                        // The icon starts after its left cap, and x moves past the icon and its
                        // right cap. With x 5, cap 2 and length 30, the icon starts at 7 and x
                        // becomes 39.
                        int icon_x = x + item_data.cap_offset;
                        item_data.icon_position.x = icon_x;
                        item_data.icon_position.y = row_y;

                        // The marker is centered on the icon length: 7 plus 30/2 puts it at 22.
                        if( item_data.draw_marker )
                            item_data.marker_position = icon_x + icon_length / 2;

                        x = icon_x + ( icon_length + item_data.cap_offset );
                        item_height = item_height > icon_width ? item_height : icon_width;
                    }

                    if( labels_drawn )
                    {
                        if( item_data.draw_line != '\0' || item_data.draw_marker )
                            x += label_x_off;

                        // For the first item of a row in a131 mode, the label width is limited to
                        // the room left on the line. With scr_width 200, x_off 5 and x 44, that
                        // leaves 151, which replaces a label_width of 200; negative room becomes
                        // 0.
                        if( x_index == 0 && save_hisetup_mode )
                        {
                            int free_space = this.scr_width - x_off - x;
                            free_space = 0 > free_space ? 0 : free_space;
                            item_data.label_width = label_w < free_space ?
                                                    label_w : free_space;
                        }
                        else
                            item_data.label_width = label_w;

                        // The label box is at least as tall as the row so far, so labels beside
                        // tall icons get the full height.
                        item_data.label_height = label_h > item_height ?
                                                 label_h : item_height;

                        item_data.text_draw.Sval =
                            GOGetLegendString( data_group, display_value, val_format );
                        item_data.text_draw.SXfval = null;

                        // DrawText is used here only to measure, but it can change bb and box_empty.
                        // Both are saved and restored so that measuring leaves the legend's own
                        // bounds untouched.
                        boolean save_flag = box_empty;
                        label_bb.CopyFrom( bb );

                        // For any label type other than 1, odd label sizes are rounded down by
                        // one: 151 becomes 150.
                        if( font != 1 )
                        {
                            if( item_data.label_width % 2 != 0 )
                                item_data.label_width--;
                            if( item_data.label_height % 2 != 0 )
                                item_data.label_height--;
                        }

                        // Positions are kept relative to the content origin with a half-pixel
                        // offset; the third loop adds the anchored origin to them.
                        item_data.label_position.x = x + 0.5;
                        item_data.label_position.y = row_y + 0.5;

                        // Measures the label without drawing it.
                        GlgAxis.DrawText( _msg, _label_obj, item_data.text_draw,
                                          item_data.label_width,
                                          item_data.label_height,
                                          item_data.label_position.x,
                                          item_data.label_position.y, true,
                                          true );

                        bb.CopyFrom( label_bb );
                        box_empty = save_flag;

                        // Measured text size counts both end pixels of the cube that DrawText
                        // filled.
                        GlgCube text_bb = item_data.text_draw.cube;
                        int w = (int)( text_bb.p2.x - text_bb.p1.x + 1.0 );
                        int h = (int)( text_bb.p2.y - text_bb.p1.y + 1.0 );

                        x += w;
                        item_height = item_height > h ? item_height : h;
                        max_label_height = h > max_label_height ? h : max_label_height;

                        // Font reduction for rows: the first item of a row in a131 mode, with
                        // labels taller than the icons, reaching below the legend. One step is
                        // taken if the font is still above its minimum, and the pass is abandoned
                        // so the caller reruns it.
                        if( !_no_hisetup && x_index == 0 && save_hisetup_mode &&
                            max_label_height > item_height &&
                            row_y + item_height + y_off > scr_height &&
                            ((GlgDDataValue)font_size_obj).value >
                            ((GlgDDataPoint)((GlgText)_label_obj).min_font_size_obj).xf_value )
                        {
                            ((GlgDDataValue)font_size_obj).value -= 1.0;
                            font_size_obj.obChangeLocalVP( _label_obj );
                            if( label_bb != null )
                            {
                                GlgUtil.FreeCacheObject( label_bb, 2 );
                                label_bb = null;
                            }
                            return( true );
                        }
                    }

                    // The item box right edge is the end of its label, or of its icon when labels
                    // are off; the bottom edge is set from the row height in the third loop.
                    item_data.item_box.p2.x = x;

                    // A row wraps when it already holds max_row items. It can also wrap when the
                    // item's right edge plus x_off passes the available width. An overflowing
                    // first item widens the available width instead of wrapping. A later item
                    // wraps when optimized wrapping allows it, or else triggers a font reduction;
                    // failing both, it stays on the row and overflows.
                    boolean go_to_next_row = false;
                    if( max_row > 0 && x_index >= max_row )
                        go_to_next_row = true;
                    else if( x + x_off > available_width )
                    {
                        if( x_index == 0 )
                            available_width = x + x_off;
                        else if( multi_row && optimized_layout && x_index >= min_row )
                            go_to_next_row = true;
                        else if( !_no_hisetup && save_hisetup_mode &&
                                 ((GlgDDataValue)font_size_obj).value >
                                 ((GlgDDataPoint)((GlgText)_label_obj)
                                  .min_font_size_obj).xf_value )
                        {
                            ((GlgDDataValue)font_size_obj).value -= 1.0;
                            font_size_obj.obChangeLocalVP( _label_obj );
                            if( label_bb != null )
                            {
                                GlgUtil.FreeCacheObject( label_bb, 2 );
                                label_bb = null;
                            }
                            return( true );
                        }
                    }

                    // A non-final item that fits becomes part of the row: row_x moves to its right
                    // edge for the next item.
                    if( !go_to_next_row && i != last_item )
                    {
                        row_x = x;
                        row_height = item_height;
                        x_index++;
                    }
                    else
                    {
                        // Finish the row; on wrap the current item starts the next one.
                        int row_end, row_w;
                        // On wrap the row ends with the previous item, and its width is that
                        // item's right edge plus the x_off margin; on the last item the row ends
                        // with it. Items 100 and 80 wide, with x_off 5 and spacing 20, end at 105
                        // and 205, so row_w is 210.
                        if( go_to_next_row )
                        {
                            row_end = i - 1;
                            row_w = row_x + x_off;
                        }
                        else
                        {
                            row_end = i;
                            row_height = item_height;
                            row_w = x + x_off;
                        }

                        content_h += row_height;
                        max_row_width = max_row_width > row_w ? max_row_width : row_w;

                        // Every index in the row, invisible ones included, gets the row's width
                        // and height; the third loop uses them to align and center the row.
                        for( int row_item_cnt = row_start; row_item_cnt <= row_end;
                             row_item_cnt++ )
                        {
                            GlgLegendItemData row_item_data =
                                lgGetItemStruct( row_item_cnt );
                            row_item_data.row_width = row_w;
                            row_item_data.row_height = row_height;
                        }

                        // Next row: row_y moves down by the finished row's height, and the do loop
                        // places the current item again as x_index 0.
                        if( go_to_next_row )
                        {
                            y_index++;
                            x_index = 0;
                            row_y += row_height;
                            new_row_line = true;
                        }
                    }

                    // The font size at the first visible item is recorded; if a later item finds
                    // it smaller, the pass is abandoned and true returned, so all labels are
                    // measured with one font.
                    if( !_no_hisetup && save_hisetup_mode )
                    {
                        if( i == first_item )
                            first_font_size = (int)((GlgDDataValue)font_size_obj).value;
                        else if( (int)((GlgDDataValue)font_size_obj).value <
                                 first_font_size )
                        {
                            if( label_bb != null )
                            {
                                GlgUtil.FreeCacheObject( label_bb, 2 );
                                label_bb = null;
                            }
                            return( true );
                        }
                    }
                } while( new_row_line );
            }

            // Content height is every spacing above a row plus every row height, plus a bottom
            // margin of y_off.
            content_height = content_h + y_off;
        }
        else
        {
            // Column layout: items go down from y 0, wrapping to a new column to the right. col_x
            // accumulates x_off before the first column and x_spacing before each later one.
            int col_x = 0;
            int content_w = 0;
            max_col_height = 0;

            for( int i = 0; i < total_items; i++ )
            {
                item_data = lgGetItemStruct( i );

                if( !item_data.visible ) continue;

                item_data.row_height = 0;
                GlgObject data_group = item_data.data_group;
                int icon_width = item_data.icon_width;

                // As with rows, a wrapped item is placed again at the top of the next column.
                boolean new_col;
                do
                {
                    new_col = false;

                    int y;
                    // The first item of a column starts at y_off; later items start y_spacing
                    // below the previous one.
                    if( y_index == 0 )
                    {
                        row_start = i;
                        col_width = 0;
                        col_y = 0;
                        y = col_y + y_off;

                        int spacing = i == first_item ? x_off : x_space;
                        content_w += spacing;
                        col_x += spacing;
                    }
                    else
                        y = col_y + y_space;

                    item_data.item_box.p1.x = col_x;
                    item_data.item_box.p1.y = y;
                    item_data.row = y_index;

                    int item_width = col_width;
                    int label_dx;
                    // Every item with an icon puts its label at icon_col_width plus
                    // label_x_offset, and its icon at the shared max_cap_offset, so labels line up
                    // in every column. Items without an icon put their label at the column's left
                    // edge.
                    if( item_data.draw_line == '\0' && !item_data.draw_marker )
                        label_dx = 0;
                    else
                    {
                        item_data.icon_position.x = col_x + max_cap_offset;
                        item_data.icon_position.y = y;

                        if( item_data.draw_marker )
                            item_data.marker_position = col_x + icon_col_width / 2;

                        item_width = item_width > icon_col_width ? item_width : icon_col_width;
                        label_dx = icon_col_width + label_x_off;
                    }

                    int text_height;
                    if( labels_drawn )
                    {
                        int label_x = col_x + label_dx;

                        // In the first column in a131 mode, label width is limited to the room
                        // right of the label start, as in rows.
                        if( x_index == 0 && save_hisetup_mode )
                        {
                            int free_space = this.scr_width - x_off - label_x;
                            free_space = 0 > free_space ? 0 : free_space;
                            item_data.label_width = label_w < free_space ?
                                                    label_w : free_space;
                        }
                        else
                            item_data.label_width = label_w;

                        // The first item of a column may be as tall as the legend minus both y
                        // margins, but never less than its icon. With scr_height 100 and y_off 5,
                        // that is 90, so a label_height of 50 is kept. Later items instead get at
                        // least the icon width.
                        if( y_index == 0 )
                        {
                            int free_height = scr_height - 2 * y_off;
                            free_height = 0 > free_height ? 0 : free_height;
                            int max_height = free_height > icon_width ?
                                             free_height : icon_width;
                            item_data.label_height = label_h < max_height ?
                                                     label_h : max_height;
                        }
                        else
                            item_data.label_height = label_h > icon_width ?
                                                     label_h : icon_width;

                        item_data.text_draw.Sval =
                            GOGetLegendString( data_group, display_value, val_format );
                        item_data.text_draw.SXfval = null;

                        boolean save_flag = box_empty;
                        label_bb.CopyFrom( bb );

                        if( font != 1 )
                        {
                            if( item_data.label_width % 2 != 0 )
                                item_data.label_width--;
                            if( item_data.label_height % 2 != 0 )
                                item_data.label_height--;
                        }

                        item_data.label_position.x = label_x + 0.5;
                        item_data.label_position.y = y + 0.5;

                        // Measures the label without drawing it.
                        GlgAxis.DrawText( _msg, _label_obj, item_data.text_draw,
                                          item_data.label_width,
                                          item_data.label_height,
                                          item_data.label_position.x,
                                          item_data.label_position.y, true,
                                          true );

                        bb.CopyFrom( label_bb );
                        box_empty = save_flag;

                        GlgCube text_bb = item_data.text_draw.cube;
                        int w = (int)( text_bb.p2.x - text_bb.p1.x + 1.0 );
                        text_height = (int)( text_bb.p2.y - text_bb.p1.y + 1.0 );

                        // The next item starts below the taller of the text and the icon.
                        if( text_height > icon_width )
                            y += text_height;
                        else
                            y += icon_width;

                        // The column width grows to cover this item's icon column plus its text
                        // width.
                        item_width = item_width > label_dx + w ? item_width : label_dx + w;

                        // Font reduction for columns: the first item of a column whose width
                        // reaches past the legend's right edge lowers the font by one and abandons
                        // the pass.
                        if( !_no_hisetup && y_index == 0 && save_hisetup_mode &&
                            col_x + item_width + x_off > this.scr_width &&
                            ((GlgDDataValue)font_size_obj).value >
                            ((GlgDDataPoint)((GlgText)_label_obj).min_font_size_obj).xf_value )
                        {
                            ((GlgDDataValue)font_size_obj).value -= 1.0;
                            font_size_obj.obChangeLocalVP( _label_obj );
                            if( label_bb != null )
                            {
                                GlgUtil.FreeCacheObject( label_bb, 2 );
                                label_bb = null;
                            }
                            return( true );
                        }
                    }
                    else
                        text_height = 0;

                    item_data.item_box.p2.y = y;

                    // A column wraps when it holds max_row items. It can also wrap when an item
                    // other than the first ends below the legend bottom and optimized wrapping
                    // allows it. Otherwise a text taller than the icon triggers a font reduction;
                    // failing all of these, the item stays and overflows.
                    boolean go_to_next_col = false;
                    if( max_row > 0 && y_index >= max_row )
                        go_to_next_col = true;
                    else if( y_index != 0 && y + y_off > scr_height )
                    {
                        if( multi_row && optimized_layout && y_index >= min_row )
                            go_to_next_col = true;
                        else if( !_no_hisetup && save_hisetup_mode &&
                                 text_height > icon_width &&
                                 ((GlgDDataValue)font_size_obj).value >
                                 ((GlgDDataPoint)((GlgText)_label_obj)
                                  .min_font_size_obj).xf_value )
                        {
                            ((GlgDDataValue)font_size_obj).value -= 1.0;
                            font_size_obj.obChangeLocalVP( _label_obj );
                            if( label_bb != null )
                            {
                                GlgUtil.FreeCacheObject( label_bb, 2 );
                                label_bb = null;
                            }
                            return( true );
                        }
                    }

                    // The item height is the taller of icon and text; the third loop centers the
                    // icon and label on it.
                    item_data.item_height = icon_width > text_height ?
                                            icon_width : text_height;

                    if( !go_to_next_col && i != last_item )
                    {
                        col_y = y;
                        col_width = item_width;
                        y_index++;
                    }
                    else
                    {
                        // Finish the column; on wrap the current item starts the next one.
                        int col_end, col_h;
                        // On wrap the column ends with the previous item, and its height is that
                        // item's bottom plus y_off; on the last item it ends with this one.
                        if( go_to_next_col )
                        {
                            col_end = i - 1;
                            col_h = col_y + y_off;
                        }
                        else
                        {
                            col_end = i;
                            col_width = item_width;
                            col_h = y + y_off;
                        }

                        // Every finished column adds its width to the content width, and every
                        // index in it gets the column height and width.
                        content_w += col_width;
                        max_col_height = max_col_height > col_h ? max_col_height : col_h;

                        for( int col_item_cnt = row_start; col_item_cnt <= col_end;
                             col_item_cnt++ )
                        {
                            GlgLegendItemData col_item_data =
                                lgGetItemStruct( col_item_cnt );
                            col_item_data.col_height = col_h;
                            col_item_data.col_width = col_width;
                        }

                        // Next column: col_x moves right by the finished column's width, and the
                        // item is placed again at y_index 0.
                        if( go_to_next_col )
                        {
                            x_index++;
                            y_index = 0;
                            col_x += col_width;
                            new_col = true;
                        }
                    }

                    if( !_no_hisetup && save_hisetup_mode )
                    {
                        if( i == first_item )
                            first_font_size = (int)((GlgDDataValue)font_size_obj).value;
                        else if( (int)((GlgDDataValue)font_size_obj).value <
                                 first_font_size )
                        {
                            if( label_bb != null )
                            {
                                GlgUtil.FreeCacheObject( label_bb, 2 );
                                label_bb = null;
                            }
                            return( true );
                        }
                    }
                } while( new_col );
            }

            // Content width is every column width and spacing, plus a right margin of x_off.
            content_width = content_w + x_off;
        }

        if( label_bb != null )
        {
            GlgUtil.FreeCacheObject( label_bb, 2 );
            label_bb = null;
        }

        // Third loop: moves each visible item from content coordinates to screen coordinates and
        // grows screen_bbox around its icon, marker and label.
        GlgPoint marker_pos_pt = null;

        for( int i = 0; i < total_items; i++ )
        {
            item_data = lgGetItemStruct( i );

            if( !item_data.visible ) continue;

            int line_w, x_pad, line_h, y_pad;
            // In rows, x_pad is how much narrower this row is than the widest one, and the content
            // height applies to all rows. Columns use the column height and the content width the
            // same way.
            if( horiz_layout )
            {
                line_w = item_data.row_width;
                x_pad = max_row_width - line_w;
                line_h = content_height;
                y_pad = 0;
                item_data.item_box.p2.y = item_data.item_box.p1.y +
                                          item_data.row_height;
            }
            else
            {
                line_h = item_data.col_height;
                y_pad = max_col_height - line_h;
                line_w = content_width;
                x_pad = 0;
                item_data.item_box.p2.x = item_data.item_box.p1.x +
                                          item_data.col_width;
            }

            int x_pos;
            // x_anchor 0 centers the line on the legend, 2 right-aligns it to scr_x_max, and any
            // other value starts it at scr_x_min. row_x_anchor then shifts each row against the
            // widest row. Take scr_x_min 0, scr_width 200, widest row 150 and a row 100 (x_pad 50)
            // with x_anchor 0. The row starts at 50; row anchor 2 moves it to 75, and any other
            // value moves it to 25, the widest row's left edge.
            switch( x_anchor )
            {
            case 0:
                x_pos = scr_x_min + ( this.scr_width - line_w ) / 2;
                switch( row_x_anchor )
                {
                case 0:
                    break;
                case 2:
                    x_pos += x_pad / 2;
                    break;
                default:
                    x_pos -= x_pad / 2;
                    break;
                }
                break;
            case 2:
                // Right-aligned: a row 100 wide with scr_x_max 199 starts at 100. Row anchor 0
                // moves it back by half the pad, and values other than 0 and 2 by the full pad.
                x_pos = scr_x_max - line_w + 1;
                switch( row_x_anchor )
                {
                case 0:
                    x_pos -= x_pad / 2;
                    break;
                case 2:
                    break;
                default:
                    x_pos -= x_pad;
                    break;
                }
                break;
            default:
                x_pos = scr_x_min;
                switch( row_x_anchor )
                {
                case 0:
                    x_pos += x_pad / 2;
                    break;
                case 2:
                    x_pos += x_pad;
                    break;
                default:
                    break;
                }
                break;
            }

            int y_pos;
            // The vertical anchors use the same rules. In row layouts y_pad is 0, so row_y_anchor
            // shifts nothing; in column layouts it aligns columns of different heights.
            switch( y_anchor )
            {
            case 0:
                y_pos = scr_y_min + ( scr_height - line_h ) / 2;
                switch( row_y_anchor )
                {
                case 0:
                    break;
                case 2:
                    y_pos += y_pad / 2;
                    break;
                default:
                    y_pos -= y_pad / 2;
                    break;
                }
                break;
            case 2:
                y_pos = scr_y_max - line_h + 1;
                switch( row_y_anchor )
                {
                case 0:
                    y_pos -= y_pad / 2;
                    break;
                case 2:
                    break;
                default:
                    y_pos -= y_pad;
                    break;
                }
                break;
            default:
                y_pos = scr_y_min;
                switch( row_y_anchor )
                {
                case 0:
                    y_pos += y_pad / 2;
                    break;
                case 2:
                    y_pos += y_pad;
                    break;
                default:
                    break;
                }
                break;
            }

            // The item box gets the same origin shift as the icon and label below.
            item_data.item_box.p1.x += x_pos;
            item_data.item_box.p2.x += x_pos;
            item_data.item_box.p1.y += y_pos;
            item_data.item_box.p2.y += y_pos;

            // Icons and labels are centered vertically on their row, or in column layouts on the
            // item's own height. A row 20 high at y_pos 30 puts the center at 40 plus the item's
            // top.
            int icon_center_y;
            if( horiz_layout )
                icon_center_y = y_pos + item_data.row_height / 2;
            else
                icon_center_y = y_pos + item_data.item_height / 2;

            if( item_data.draw_line != '\0' ||
                item_data.draw_marker )
            {
                // The half pixel added here matches the one added to label positions during
                // measuring.
                item_data.icon_position.x += x_pos + 0.5;
                item_data.icon_position.y += icon_center_y + 0.5;

                if( item_data.draw_marker )
                    item_data.marker_position += x_pos + 0.5;
            }

            if( item_data.draw_line != '\0' )
            {
                // half_width is an integer halving: a line width of 5 extends the box by 2 on each
                // side, plus half the bar height for bars.
                double half_width = item_data.line_width / 2;

                double bar_half_height;

                if( item_data.draw_line == 'l' )
                    bar_half_height = 0.0;
                else
                    bar_half_height = bar_h / 2.0;

                // While box_empty is set, the first item found replaces bb instead of extending it and
                // clears box_empty. The marker and label parts below follow the same rule.
                if( box_empty )
                {
                    box_empty = false;
                    item_data.icon_position.z = point1.z;
                    bb.p1.x = item_data.icon_position.x;
                    bb.p1.y = item_data.icon_position.y;
                    bb.p1.z = item_data.icon_position.z;
                    bb.p2.x = item_data.icon_position.x;
                    bb.p2.y = item_data.icon_position.y;
                    bb.p2.z = item_data.icon_position.z;
                }

                if( bb.p1.x > item_data.icon_position.x - item_data.cap_offset )
                    bb.p1.x = item_data.icon_position.x - item_data.cap_offset;

                if( bb.p2.x < item_data.icon_position.x + item_data.cap_offset )
                    bb.p2.x = item_data.icon_position.x + item_data.cap_offset;

                if( bb.p1.y > item_data.icon_position.y -
                                                 ( half_width + bar_half_height ) )
                    bb.p1.y = item_data.icon_position.y -
                                ( half_width + bar_half_height );

                if( bb.p2.y < item_data.icon_position.y +
                                             ( half_width + bar_half_height ) )
                    bb.p2.y = item_data.icon_position.y +
                                 ( half_width + bar_half_height );

                // For the last item, and only when labels are off, the box is also stretched out
                // to the icon's far end.
                if( !labels_drawn && i == last_item )
                {
                    if( bb.p1.x > item_data.icon_position.x +
                                     item_data.icon_length - item_data.cap_offset )
                        bb.p1.x = item_data.icon_position.x +
                                     item_data.icon_length - item_data.cap_offset;

                    if( bb.p2.x < item_data.icon_position.x +
                                       item_data.icon_length + item_data.cap_offset )
                        bb.p2.x = item_data.icon_position.x +
                                     item_data.icon_length + item_data.cap_offset;
                }
            }

            if( item_data.draw_marker )
            {
                // One point from cache type 3 is reused for all markers and returned to the cache
                // after the loop.
                if( marker_pos_pt == null )
                    marker_pos_pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );

                marker_pos_pt.x = item_data.marker_position;
                marker_pos_pt.y = item_data.icon_position.y;

                if( box_empty )
                {
                    box_empty = false;
                    marker_pos_pt.z = point1.z;

                    // The box covers half the marker size, an integer halving, around the marker
                    // center.
                    bb.p1.x = marker_pos_pt.x - item_data.marker_size / 2;
                    bb.p1.y = marker_pos_pt.y - item_data.marker_size / 2;
                    bb.p1.z = marker_pos_pt.z - item_data.marker_size / 2;

                    bb.p2.x = marker_pos_pt.x + item_data.marker_size / 2;
                    bb.p2.y = marker_pos_pt.y + item_data.marker_size / 2;
                    bb.p2.z = marker_pos_pt.z + item_data.marker_size / 2;
                }
                else
                {
                    if( marker_pos_pt.x - item_data.marker_size / 2 < bb.p1.x )
                        bb.p1.x = marker_pos_pt.x - item_data.marker_size / 2;

                    if( marker_pos_pt.y - item_data.marker_size / 2 < bb.p1.y )
                        bb.p1.y = marker_pos_pt.y - item_data.marker_size / 2;

                    if( marker_pos_pt.x + item_data.marker_size / 2 > bb.p2.x )
                        bb.p2.x = marker_pos_pt.x + item_data.marker_size / 2;

                    if( marker_pos_pt.y + item_data.marker_size / 2 > bb.p2.y )
                        bb.p2.y = marker_pos_pt.y + item_data.marker_size / 2;
                }
            }

            if( labels_drawn )
            {
                // The measured text cube is moved by the same offsets as the label position, so it
                // ends up in screen coordinates and can extend the bounds.
                item_data.label_position.x += x_pos;
                item_data.label_position.y += icon_center_y;

                GlgCube text_bb = item_data.text_draw.cube;

                text_bb.p1.x += x_pos;
                text_bb.p2.x += x_pos;

                text_bb.p1.y += icon_center_y;
                text_bb.p2.y += icon_center_y;

                if( box_empty )
                {
                    box_empty = false;
                    bb.CopyFrom( text_bb );
                }
                else
                {
                    if( text_bb.p1.x < bb.p1.x )
                        bb.p1.x = text_bb.p1.x;

                    if( text_bb.p1.y < bb.p1.y )
                        bb.p1.y = text_bb.p1.y;

                    if( text_bb.p1.z < bb.p1.z )
                        bb.p1.z = text_bb.p1.z;

                    if( text_bb.p2.x > bb.p2.x )
                        bb.p2.x = text_bb.p2.x;

                    if( text_bb.p2.y > bb.p2.y )
                        bb.p2.y = text_bb.p2.y;

                    if( text_bb.p2.z > bb.p2.z )
                        bb.p2.z = text_bb.p2.z;
                }
            }
        }

        if( marker_pos_pt != null )
        {
            GlgUtil.FreeCacheObject( marker_pos_pt, 3 );
            marker_pos_pt = null;
        }

        // The outer margin is added around all items; lgDISetup later adds the border padding on
        // top.
        bb.p1.x -= x_off;
        bb.p2.x += x_off;
        bb.p1.y -= y_off;
        bb.p2.y += y_off;

        // False tells lgDISetup the layout is complete.
        return( false );
    }

    /**
     * Name-only variant: returns the plot's label, its object name, or "Unnamed", and never
     * appends a value.
     */
    String GOGetLegendString( GlgObject _plot_obj )
    {
        String str;

        GlgDataPoint label_dp = (GlgDataPoint)( (GlgPlot)_plot_obj).label;
        GlgSDataValue label_sdv = (GlgSDataValue)label_dp.data_obj;
        str = label_sdv.xf_value;

        // Name fallback order: the plot's label, then name, then "Unnamed". Both null and empty
        // strings fall through.
        if( str == null || str.length() == 0 )
        {
            str = _plot_obj.name;

            if( str == null || str.length() == 0 )
                str = "Unnamed";
        }

        return( str );
    }

    /**
     * Builds the text for one legend label: the same name fallback as the other overload,
     * optionally followed by the plot's first sample value.
     */
    String GOGetLegendString( GlgObject _plot_obj, boolean _display_value, String _val_format )
    {
        String str, val_str;

        GlgDataPoint label_dp = (GlgDataPoint)( (GlgPlot)_plot_obj).label;
        GlgSDataValue label_sdv = (GlgSDataValue)label_dp.data_obj;
        str = label_sdv.xf_value;

        if( str == null || str.length() == 0 )
        {
            str = _plot_obj.name;

            if( str == null || str.length() == 0 )
                str = "Unnamed";
        }

        // A value is added only when display is on and the format is non-empty, so an empty format
        // hides values even with display on.
        if( _display_value && _val_format != null && _val_format.length() != 0 )
        {
            double val;
            boolean valid;

            GlgPlot plot_obj = (GlgPlot)_plot_obj;

            GlgList sample_list = (GlgList)plot_obj.sample_list;

            // The element after start is the one read, so with an empty list no value is available
            // and the placeholder is used.
            if( sample_list.size != 0 )
            {
                GlgDataSample sample =
                       (GlgDataSample)sample_list.start.next.data;

                valid = sample.valid;
                val = sample.value;
            }
            else
            {
                val = 0.;
                valid = false;
            }

            // A valid sample is formatted by GlgUtil.printf and appended. An invalid or missing
            // one appends "---" after a newline when the format starts with a newline or carriage
            // return, and after "=" otherwise. With the default format, a plot named Temp without
            // data reads "Temp" then "---" on the next line.
            if( valid )
            {
                val_str = GlgUtil.printf( _val_format, val, false );
                str += val_str;
            }
            else
            {
                char sep_char = _val_format.charAt( 0 );
                if( sep_char == '\n' || sep_char == '\r' )
                    str += "\n---";
                else str += "=---";
            }
        }

        return( str );
    }

    /**
     * Draws each visible item's line or bar, marker and label at the positions from the last
     * layout. It checks that item and plot counts agree before drawing.
     */
    void GXlgDrawIcons( GlgMessage _msg )
    {
        GlgPlot plot_obj;
        GlgLegendItemData item_data;
        GlgObject group_obj;

        int line_length;
        int min_line_width;
        int bar_width;
        int bar_height;

        GlgObject screen_obj = null;
        boolean warn_flag = true;

        // With no chart or no items nothing is drawn.
        if( parent_graph == null ) return;

        GlgObject plot_array =
            ((GlgChartArea)((GlgChart)parent_graph).chart_area).plot_array;

        int total_lines = ((GlgDynArray)item_array).size;
        if( total_lines == 0 )
            return;

        int total_plots = ((GlgDynArray)plot_array).size;

        // A count mismatch is reported but drawing continues; indexes at or past the plot count
        // are skipped.
        if( total_lines != total_plots )
            GlgGlobal.ErrorHandler(
                 "Legend: Number of plots mismatch, reset the graph.",
                                            2, null );

        bar_height              = 0;
        min_line_width          = 0;
        line_length             = 0;

        // The screen and the line sizes are fetched only when lines are drawn. During layout
        // draw_line is set only while lines_drawn is true, so screen_obj is non-null wherever a
        // line or bar is drawn.
        if( lines_drawn )
        {
            screen_obj = ((GlgViewport)( object_kind == 13 ? this : parent_viewport )).screen;

            line_length = (int)((GlgDDataPoint)this.line_length).xf_value;
            min_line_width = (int)((GlgDDataPoint)this.min_line_width)
                                                        .xf_value;
            bar_height = (int)((GlgDDataPoint)this.bar_height).xf_value;
        }

        // The whole loop holds the GlgPlot class lock. The marker code below goes through
        // GlgXDraw.marker_array_curr_size and the static GlgPlot.dgAddMarker, so drawing waits for
        // other code locking GlgPlot.class.
        synchronized( GlgPlot.class )
        {
            for( int i = 0; i < total_lines; i++ )
            {
                if( i >= total_plots ) continue;

                item_data = lgGetItemStruct( i );

                if( !item_data.visible ) continue;

                group_obj = item_data.data_group;

                // Plots that lost their setup since layout are skipped with one error message per
                // call.
                if( group_obj.hi_setup &&
                    group_obj.di_setup )
                {
                    plot_obj = (GlgPlot)group_obj;

                    if( item_data.draw_line != '\0' )
                    {
                        // A line icon runs line_length to the right of the icon position, drawn
                        // with the plot's line attributes and at least min_line_width wide.
                        if( item_data.draw_line == 'l' )
                            GlgXDraw.DrawLineWithAttrs( screen_obj, _msg,
                                                item_data.icon_position.x,
                                                item_data.icon_position.y,
                                                item_data.icon_position.x +
                                                  line_length,
                                                item_data.icon_position.y,
                                                plot_obj.line_obj,
                                                min_line_width, 1, true,
                                                this );
                        else
                        {
                            bar_width = (int)((GlgDDataPoint)plot_obj
                                            .bar_width).xf_value;

                            // Bars are drawn with anti-aliasing turned off. The screen's flags are
                            // updated only when it is on or unknown, so repeated bars do not reset
                            // it.
                            if( ((GlgScreen)screen_obj).curr_anti_aliasing ||
                                !((GlgScreen)screen_obj).curr_anti_aliasing_set )
                            {
                                ((GlgScreen)screen_obj).curr_anti_aliasing_set = true;
                                ((GlgScreen)screen_obj).curr_anti_aliasing = false;

                                if( ((GlgScreen)screen_obj).drawable instanceof Graphics2D )
                                    ((Graphics2D)((GlgScreen)screen_obj).drawable)
                                    .setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                                      RenderingHints.VALUE_ANTIALIAS_OFF);
                            }

                            // The bar is centered on the icon y. With y 50.5 and bar height 10 its
                            // top is (int)45.5, which is 45. It is drawn twice with the plot's
                            // line attributes, first with argument 1, then 0.
                            GlgXDraw.DrawRectWithAttrs( screen_obj, _msg,
                                (int)item_data.icon_position.x,
                                (int)( item_data.icon_position.y - bar_height / 2.0 ),
                                bar_width, bar_height,
                                plot_obj.line_obj,
                                1, this, false, 0 );

                            GlgXDraw.DrawRectWithAttrs( screen_obj, _msg,
                                (int)item_data.icon_position.x,
                                (int)( item_data.icon_position.y -
                                       bar_height / 2.0 ),
                                bar_width, bar_height,
                                plot_obj.line_obj,
                                0, this, false, 0 );
                        }
                    }

                    if( item_data.draw_marker )
                    {
                        // The marker list is emptied, given this one marker at the icon center,
                        // and rendered with the plot's own marker settings.
                        GlgXDraw.marker_array_curr_size = 0;
                        GlgPlot.dgAddMarker( item_data.marker_position,
                                             item_data.icon_position.y,
                                             1.0f, null );
                        plot_obj.dgRenderMarkers( _msg );
                    }

                    if( labels_drawn )
                    {
                        // The same text call as in layout, but with the last argument false this
                        // time, using the positions and text stored then.
                        GlgAxis.DrawText( _msg, label_obj,
                                          item_data.text_draw,
                                          item_data.label_width,
                                          item_data.label_height,
                                          item_data.label_position.x,
                                          item_data.label_position.y,
                                          true, false );
                    }
                }
                else
                {
                    if( warn_flag )
                    {
                        GlgGlobal.ErrorHandler(
                           "Legend's chart was deleted from the drawing.",
                                                    2, null );
                        warn_flag = false;
                    }
                }
            }
        }
    }

    /**
     * Index -1 appends a new item taken from cache type 17; any other value must be an existing
     * index below the array size. item_array must already exist.
     */
    GlgLegendItemData lgGetItemStruct( int _index )
    {
        GlgLegendItemData item_data;
        GlgObject item_array = this.item_array;

        // Index -1 appends a new item.
        if( _index == -1 )
        {
            item_data = (GlgLegendItemData)GlgUtil.GetCacheObject( 17 );
            ((GlgContainer)item_array).Add( item_data, 0, 0, null, null );
        }
        else
            item_data = (GlgLegendItemData)((GlgDynArray)item_array)
                                                 .array[ _index ];
        return( item_data );
    }

    /**
     * Returns every item to cache type 17, so items fetched earlier must not be used afterwards.
     * With _final the array is dropped; otherwise FlushI(0) empties it for reuse.
     */
    void lgFreeItemArray( boolean _final )
    {
        GlgObject item_array = this.item_array;
        if( item_array == null ) return;

        int total_items = ((GlgDynArray)item_array).size;

        GlgLegendItemData item_data;

        for( int i = 0; i < total_items; i++ )
        {
            item_data = (GlgLegendItemData)((GlgDynArray)item_array).array[ i ];

            if( item_data != null )
            {
                GlgUtil.FreeCacheObject( item_data, 17 );
                item_data = null;
            }
        }

        if( _final )
            this.item_array = null;
        else
            ((GlgBasicContainer)item_array).FlushI( 0 );
    }

    /**
     * Maps each spec attribute code to the attribute object it names. An unknown code reports an
     * error and returns null.
     */
    @Override
    public Object GetSpecAttribute( int _index )
    {
        Object val = null;

        switch( _index )
        {
        case 40:
            val = point1_obj;
            break;
        case 41:
            val = point2_obj;
            break;
        case 55:
            val = anchoring_obj;
            break;
        case 304:
            val = background_obj;
            break;
        case 311:
            val = label_obj;
            break;
        case 383:
            val = layout_type;
            break;
        case 384:
            val = x_offset;
            break;
        case 385:
            val = y_offset;
            break;
        case 386:
            val = line_length;
            break;
        case 387:
            val = label_x_offset;
            break;
        case 388:
            val = label_y_offset;
            break;
        case 389:
            val = x_spacing;
            break;
        case 390:
            val = y_spacing;
            break;
        case 391:
            val = row_anchoring_obj;
            break;
        case 392:
            val = min_row_size;
            break;
        case 393:
            val = max_row_size;
            break;
        case 394:
            val = auto_layout;
            break;
        case 395:
            val = min_line_width;
            break;
        case 408:
            val = label_width;
            break;
        case 409:
            val = label_height;
            break;
        case 455:
            val = bar_height;
            break;
        case 460:
            val = display_value;
            break;
        case 461:
            val = value_format;
            break;
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.",
                                1, null );
        }

        return( val );
    }

    /**
     * Sets the attribute named by the code and returns whether it succeeded. needs_update is not
     * set here, so a new value takes effect at the next layout that some other path triggers. An
     * unknown code reports an error and returns false.
     */
    @Override
    public boolean SetSpecAttribute( int _index, Object _val )
    {
        boolean flag = false;

        switch( _index )
        {
        case 40:
            // When the current attribute has object_kind == 3, the value is set into it. Otherwise the
            // field is replaced by _val, and the result reports whether that was non-null.
            if( point1_obj != null &&
                point1_obj.object_kind == 3 )
                flag = GlgAttribute.SetAttr( point1_obj, _val );
            else
            {
                point1_obj = (GlgObject)_val;
                flag = ( point1_obj != null );
            }
            break;
        case 41:
            if( point2_obj != null &&
                point2_obj.object_kind == 3 )
                flag = GlgAttribute.SetAttr( point2_obj, _val );
            else
            {
                point2_obj = (GlgObject)_val;
                flag = ( point2_obj != null );
            }
            break;
        case 55:
            if( anchoring_obj != null &&
                anchoring_obj.object_kind == 3 )
                flag = GlgAttribute.SetAttr( anchoring_obj, _val );
            else
            {
                anchoring_obj = (GlgObject)_val;
                flag = ( anchoring_obj != null );
            }
            break;
        case 304:
            if( background_obj != null &&
                background_obj.object_kind == 3 )
                flag = GlgAttribute.SetAttr( background_obj, _val );
            else
            {
                background_obj = (GlgObject)_val;
                flag = ( background_obj != null );
            }
            break;
        case 311:
            if( label_obj != null &&
                label_obj.object_kind == 3 )
                flag = GlgAttribute.SetAttr( label_obj, _val );
            else
            {
                label_obj = (GlgObject)_val;
                flag = ( label_obj != null );
            }
            break;
        case 383:
            if( layout_type != null &&
                layout_type.object_kind == 3 )
                flag = GlgAttribute.SetAttr( layout_type, _val );
            else
            {
                layout_type = (GlgObject)_val;
                flag = ( layout_type != null );
            }
            break;
        case 384:
            if( x_offset != null &&
                x_offset.object_kind == 3 )
                flag = GlgAttribute.SetAttr( x_offset, _val );
            else
            {
                x_offset = (GlgObject)_val;
                flag = ( x_offset != null );
            }
            break;
        case 385:
            if( y_offset != null &&
                y_offset.object_kind == 3 )
                flag = GlgAttribute.SetAttr( y_offset, _val );
            else
            {
                y_offset = (GlgObject)_val;
                flag = ( y_offset != null );
            }
            break;
        case 386:
            if( line_length != null &&
                line_length.object_kind == 3 )
                flag = GlgAttribute.SetAttr( line_length, _val );
            else
            {
                line_length = (GlgObject)_val;
                flag = ( line_length != null );
            }
            break;
        case 387:
            if( label_x_offset != null &&
                label_x_offset.object_kind == 3 )
                flag = GlgAttribute.SetAttr( label_x_offset, _val );
            else
            {
                label_x_offset = (GlgObject)_val;
                flag = ( label_x_offset != null );
            }
            break;
        case 388:
            if( label_y_offset != null &&
                label_y_offset.object_kind == 3 )
                flag = GlgAttribute.SetAttr( label_y_offset, _val );
            else
            {
                label_y_offset = (GlgObject)_val;
                flag = ( label_y_offset != null );
            }
            break;
        case 389:
            if( x_spacing != null &&
                x_spacing.object_kind == 3 )
                flag = GlgAttribute.SetAttr( x_spacing, _val );
            else
            {
                x_spacing = (GlgObject)_val;
                flag = ( x_spacing != null );
            }
            break;
        case 390:
            if( y_spacing != null &&
                y_spacing.object_kind == 3 )
                flag = GlgAttribute.SetAttr( y_spacing, _val );
            else
            {
                y_spacing = (GlgObject)_val;
                flag = ( y_spacing != null );
            }
            break;
        case 391:
            if( row_anchoring_obj != null &&
                row_anchoring_obj.object_kind == 3 )
                flag = GlgAttribute.SetAttr( row_anchoring_obj, _val );
            else
            {
                row_anchoring_obj = (GlgObject)_val;
                flag = ( row_anchoring_obj != null );
            }
            break;
        case 392:
            if( min_row_size != null &&
                min_row_size.object_kind == 3 )
                flag = GlgAttribute.SetAttr( min_row_size, _val );
            else
            {
                min_row_size = (GlgObject)_val;
                flag = ( min_row_size != null );
            }
            break;
        case 393:
            if( max_row_size != null &&
                max_row_size.object_kind == 3 )
                flag = GlgAttribute.SetAttr( max_row_size, _val );
            else
            {
                max_row_size = (GlgObject)_val;
                flag = ( max_row_size != null );
            }
            break;
        case 394:
            if( auto_layout != null &&
                auto_layout.object_kind == 3 )
                flag = GlgAttribute.SetAttr( auto_layout, _val );
            else
            {
                auto_layout = (GlgObject)_val;
                flag = ( auto_layout != null );
            }
            break;
        case 395:
            if( min_line_width != null &&
                min_line_width.object_kind == 3 )
                flag = GlgAttribute.SetAttr( min_line_width, _val );
            else
            {
                min_line_width = (GlgObject)_val;
                flag = ( min_line_width != null );
            }
            break;
        case 408:
            if( label_width != null &&
                label_width.object_kind == 3 )
                flag = GlgAttribute.SetAttr( label_width, _val );
            else
            {
                label_width = (GlgObject)_val;
                flag = ( label_width != null );
            }
            break;
        case 409:
            if( label_height != null &&
                label_height.object_kind == 3 )
                flag = GlgAttribute.SetAttr( label_height, _val );
            else
            {
                label_height = (GlgObject)_val;
                flag = ( label_height != null );
            }
            break;
        case 455:
            if( bar_height != null &&
                bar_height.object_kind == 3 )
                flag = GlgAttribute.SetAttr( bar_height, _val );
            else
            {
                bar_height = (GlgObject)_val;
                flag = ( bar_height != null );
            }
            break;
        case 460:
            if( display_value != null &&
                display_value.object_kind == 3 )
                flag = GlgAttribute.SetAttr( display_value, _val );
            else
            {
                display_value = (GlgObject)_val;
                flag = ( display_value != null );
            }
            break;
        case 461:
            if( value_format != null &&
                value_format.object_kind == 3 )
                flag = GlgAttribute.SetAttr( value_format, _val );
            else
            {
                value_format = (GlgObject)_val;
                flag = ( value_format != null );
            }
            break;
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.",
                                1, null );
        }

        return( flag );
    }

    /**
     * Routes each message type to its handler. The results of types 5 and 6 go through err; every
     * other handled type returns its handler's result directly, and an unhandled type returns 0
     * with no action.
     */
    @Override
    public int SendMessage( GlgMessage _msg )
    {
        int err = 0;

        switch( _msg.type )
        {
        case 5:
            err = lgHISetup( _msg );
            break;

        case 6:
            err = lgDISetup( _msg );
            break;

        case 7:
            return( lgReset( _msg ) );

        case 16:
            return( obAddToDrawList( _msg ) );

        case 17:
            return( obDeleteFromDrawList( _msg ) );

        case 19:
            return( lgChange( _msg ) );

        case 22:
        case 23:
            return( lgIsSelected( _msg ) );

        // These types reach only the control points, so they move the legend without touching the
        // layout attributes.
        case 24:
        case 25:
        case 26:
            return( lgTraverseCP( _msg ) );

        // These types traverse both control points and all attributes, including label_obj.
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 41:
            return( lgTraverse( _msg ) );

        case 36:
            return( lgReadWrite( _msg ) );

        case 38:
        case 39:
            return( lgDraw( _msg ) );
        }
        return( err );
    }
}
