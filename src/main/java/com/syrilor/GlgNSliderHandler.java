/*
 * Keeps a scrollbar or slider widget (AWT Scrollbar, Swing JScrollBar or JSlider) in step with a
 * viewport's value resource, in both directions. Setup (call type 1) collects the viewport's
 * Value, increment, size and granularity resources into a message object stored as the viewport's
 * hdata, sets the widget range and passes the handler to GlgAWT.AddAdjustmentListener. Widget
 * callbacks reach ValueChanged, which turns the widget position into a fraction from 0 to 1, may
 * snap it to a granularity, and stores it in the value resource while sending grab, value-changed
 * and ungrab messages. UpdateSlider works the other way on call type 2, pushing the stored
 * fraction and the increments into the widget. Each widget setter raises SuppressCallback while it
 * runs, so these changes made by the code do not loop back through ValueChanged.
 */
package com.syrilor;

import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GlgNSliderHandler implements GlgHandler, AdjustmentListener, ChangeListener
{
    /**
     * Bound at setup (call type 1) and cleared on call type 4; every other path reads hdata
     * through it, and only call type 5 checks it for null first.
     */
    GlgObject viewport;
    /**
     * GrabActive is true between a GrabPointer message and its matching UngrabPointer.
     * SuppressCallback makes ValueChanged return at once while a setter is changing the widget.
     */
    boolean GrabActive, SuppressCallback;

    /**
     * Returns a fresh handler with no viewport and both flags false; no state is copied from this
     * one.
     */
    public GlgHandler Clone()
    {
        return new GlgNSliderHandler();
    }

    /**
     * Dispatches on call.type. The viewport cases read hdata from the viewport and mostly do
     * nothing when it is null, so only setup can start the handler working.
     */
    public void EntryPoint( GlgCallEvent call )
    {
        switch( call.type )
        {
        case 1:
        {
            viewport = call.object;
            // Setup accepts only viewports whose object_kind is 13; anything else is reported and
            // the handler stays unbound.
            if( viewport.object_kind != 13 )
            {
                GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
                return;
            }
            int wtype = ( (GlgScreen) ( (GlgViewport)viewport ).screen ).widget_type;

            // Only widget types 12 to 15 are accepted. Later code flips the direction for 13 and
            // 15 and, under Swing, treats only 14 and 15 as having an extent.
            switch( wtype )
            {
            case 12:
            case 13:
            case 14:
            case 15:
                break;

            default:
                GlgGlobal.ErrorHandler( "Invalid widget type for GlgNslider " +
                                        "handler.", 2, null );
                return;
            }

            GrabActive = false;
            SuppressCallback = false;

            // Each lookup may return null when the viewport has no such resource; each null is
            // skipped when hdata is filled below.
            GlgObject ValueParam_res = GlgResUtil.obGetTypedResource( viewport,
                  "ValueParam", 2, 2, false, true );
            GlgObject value_res = GlgResUtil.obGetTypedResource( viewport,
                  "Value", 2, 2, false, true );
            GlgObject increment_res = GlgResUtil.obGetTypedResource( viewport,
                  "Increment", 2, 2, false, true );
            GlgObject page_increment_res = GlgResUtil.obGetTypedResource( viewport,
                  "PageIncrement", 2, 2, false, true );
            GlgObject slider_size_res = GlgResUtil.obGetTypedResource( viewport,
                  "SliderSize", 2, 2, false, true );
            GlgObject stateless_res = GlgResUtil.obGetTypedResource( viewport,
                  "Stateless", 2, 2, false, true );
            GlgObject granularity_res = GlgResUtil.obGetTypedResource( viewport,
                  "Granularity", 2, 2, false, true );
            // ValueLast and ValueChange are built here rather than read from the viewport, so they
            // belong to the handler and are recreated on every setup.
            GlgObject value_last_res = new GlgDDataValue( null );
            value_last_res.name = "ValueLast";
            GlgObject value_change_res = new GlgDDataValue( null );
            value_change_res.name = "ValueChange";

            // When only ValueParam exists, the value is taken from the object held in its xform
            // (obj6) if that xform is of type 51, and otherwise from ValueParam itself.
            if( ValueParam_res != null && value_res == null )
                value_res = ( ValueParam_res.xform != null &&
                              ( (GlgXform)ValueParam_res.xform ).type ==
                              51 ) ?
                            ( (GlgXform)ValueParam_res.xform ).obj6 :
                            ValueParam_res;

            // An empty value object is created as a fallback so the hard link below always has a
            // target.
            if( value_res == null )
            {
                value_res = new GlgDDataValue( null );
                value_res.name = "Value";
            }

            GlgObject value_link_res = GlgResourceReference.obCreateHardLink
                                       ( value_res, "Value", null );

            // hdata is stored on the viewport before it is filled, so later calls find it through
            // viewport.hdata.
            GlgObject hdata = GlgHUtil.CreateMessage( viewport );

            if( viewport.object_kind == 13 )
                ( (GlgViewport) viewport ).hdata = hdata;
            else
                ( (GlgLightViewport) viewport ).hdata = hdata;

            GlgResUtil.obSetTypedResourceGen( hdata, "Format",
                                              1, "Slider",
                                              false, false );

            // Origin holds the viewport name, or an empty string when the viewport has none.
            GlgResUtil.obSetTypedResourceGen( hdata, "Origin",
                1, viewport.name != null ? viewport.name : "",
                false, false );

            // Only the resources that were found are added. ValueParam and the Value link can both
            // be present, and ValueChanged and UpdateSlider prefer ValueParam when they look the
            // value up again.
            if( ValueParam_res != null )
                ( (GlgContainer) hdata ).Add( ValueParam_res, 0, 0, null, null );

            if( value_link_res != null )
                ( (GlgContainer) hdata ).Add( value_link_res, 0, 0, null, null );

            if( increment_res != null )
                ( (GlgContainer) hdata ).Add( increment_res, 0, 0, null, null );

            if( page_increment_res != null )
                ( (GlgContainer) hdata ).Add( page_increment_res, 0, 0, null, null );

            if( slider_size_res != null )
                ( (GlgContainer) hdata ).Add( slider_size_res, 0, 0, null, null );

            if( stateless_res != null )
                ( (GlgContainer) hdata ).Add( stateless_res, 0, 0, null, null );

            if( granularity_res != null )
                ( (GlgContainer) hdata ).Add( granularity_res, 0, 0, null, null );

            if( value_last_res != null )
                ( (GlgContainer) hdata ).Add( value_last_res, 0, 0, null, null );

            if( value_change_res != null )
                ( (GlgContainer) hdata ).Add( value_change_res, 0, 0, null, null );

            Object widget = ( (GlgScreen) ((GlgViewport)viewport).screen ).widget;

            /* Scrollbars have an extent (visible amount), Swing sliders don't. */
            boolean has_extent = !( GlgGlobal.use_swing &&
                                   ( (GlgScreen) ((GlgViewport)viewport).screen ).widget_type !=
                                      15 &&
                                   ( (GlgScreen) ((GlgViewport)viewport).screen ).widget_type !=
                                      14 );

            // The range is reset to 0..10000 for scrollbars or 0..1000 for sliders only when
            // Increment is present, or PageIncrement is present on a widget with an extent;
            // otherwise the widget keeps its existing range.
            if( increment_res != null ||
                ( has_extent && page_increment_res != null ) )
                SetRange( widget, 0, has_extent ? 10000 : 1000 );

            // Tick marks apply only to JSlider widgets, which are the only widgets without an
            // extent.
            if( !has_extent )
            {
                GlgObject DrawTicks_res = GlgResUtil.obGetTypedResource( viewport,
                  "DrawTicks", 2, 2, false, true );

                int draw_ticks = ( DrawTicks_res == null ) ? 0 :
                                 (int) ( (GlgDDataValue)DrawTicks_res ).value;

                int granularity = ( granularity_res == null ) ? 0 :
                                  (int) ( (GlgDDataValue)granularity_res ).value;

                if( draw_ticks > 0 || granularity > 0 )
                {
                    // A positive granularity sets the tick count, and otherwise DrawTicks does.
                    // Because one of them is positive here, divisions is never zero. For example,
                    // a maximum of 1000 with granularity 4 gives a tick spacing of 250.
                    int divisions = ( granularity < 1 ) ?
                                    draw_ticks : granularity;

                    int range = ( (JSlider) widget ).getMaximum();

                    ( (JSlider) widget ).setMajorTickSpacing( range / divisions );

                    if( draw_ticks > 0 )
                        ( (JSlider) widget ).setPaintTicks( true );

                    // Snapping is turned on only for a positive granularity. DrawTicks alone only
                    // paints the ticks.
                    if( granularity > 0 )
                        ( (JSlider) widget ).setSnapToTicks( true );
                }
            }
            GlgAWT.AddAdjustmentListener( widget, this );
            break;
        }

        // On the first setup of a stateless slider, the widget is centered before the value is
        // pushed.
        case 2:
        {
            GlgObject hdata = ( ( viewport.object_kind == 13 ) ?
                                   ( (GlgViewport)viewport ).hdata :
                                   ( (GlgLightViewport)viewport ).hdata );
            if( hdata == null )
                break;
            if( viewport.first_di_setup && GlgHUtil.IsStateless( hdata ) != 0 )
                CenterScale( viewport, false, 0 );
            UpdateSlider( viewport );
            break;
        }

        // Clearing setup_valid leaves hdata in place; the data is only marked as needing setup
        // again.
        case 3:
        {
            GlgObject hdata = ( ( viewport.object_kind == 13 ) ?
                    ( (GlgViewport)viewport ).hdata :
                    ( (GlgLightViewport)viewport ).hdata );
            if( hdata == null )
                break;
            if( viewport.object_kind == 13 )
                ( (GlgViewport) viewport ).handler.setup_valid = false;
            else
                ( (GlgLightViewport) viewport ).handler.setup_valid = false;
            break;
        }

        case 4:
            // Both references are dropped here. Case 5 then finds viewport null and ignores
            // events, but the other cases still read viewport, so later calls after this one are
            // not expected.
            if( viewport.object_kind == 13 )
                ( (GlgViewport) viewport ).hdata = null;
            else
                ( (GlgLightViewport) viewport ).hdata = null;
            viewport = null;
            break;

        case 5:
        {
            if( viewport == null )
                break;
            GlgObject hdata = ( viewport.object_kind == 13 ) ?
                    ( (GlgViewport)viewport ).hdata :
                    ( (GlgLightViewport)viewport ).hdata;
            if( hdata == null )
                break;
            switch( call.event.getID() )
            {
            // 401 is the AWT KEY_PRESSED event id, so only key presses reach the slider's key
            // bindings.
            case 401:
                GlgSliderHandler.ProcessBindings( viewport, hdata, call.event );
                return;
            }
            break;
        }

        case 6:
        {
            GlgObject hdata = ( ( viewport.object_kind == 13 ) ?
                                   ( (GlgViewport)viewport ).hdata :
                                   ( (GlgLightViewport)viewport ).hdata );
            if( hdata == null )
                break;
            GlgObject message = call.message;
            String action = (String) GlgResUtil.obGetTypedResourceGen
                                     ( message, "Action",
                                       1, true, false, false );
            // Actions that ProcessStandardActions does not handle are passed to the parent
            // viewport unchanged.
            if( GlgHUtil.ProcessStandardActions( action, viewport, hdata ) )
                break;
            GlgHUtil.SendParentMessage( viewport, message );
            break;
        }

        case 8:
        {
            GlgObject hdata = ( (viewport.object_kind == 13) ?
                                   ((GlgViewport)viewport).hdata :
                                   ((GlgLightViewport)viewport).hdata );
            // Messages need hdata, so they fail until setup has run.
            if( hdata == null )
            {
                GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.",
                     2, null );
                break;
            }
            double factor;
            boolean page;
            // The four message names map to a direction (factor of +1 or -1) and a step size (unit
            // or page). Any other name returns with call.used left false, so the message stays
            // unhandled.
            if( call.message_name.equals( "Increase" ) )
            {
                factor = 1.0;
                page = false;
            }
            else
            if( call.message_name.equals( "PageIncrease" ) )
            {
                factor = 1.0;
                page = true;
            }
            else
            if( call.message_name.equals( "Decrease" ) )
            {
                factor = -1.0;
                page = false;
            }
            else
            if( call.message_name.equals( "PageDecrease" ) )
            {
                factor = -1.0;
                page = true;
            }
            else
            {
                return;
            }
            // Delegates the actual step to the shared slider code, passing 'n' as the handler
            // kind, then marks the message as handled.
            GlgSliderHandler.ProcessIncreaseAction( viewport, hdata,
                      'n', factor, page, false, call.message_name, false, 0.0 );
            call.used = true;
            break;
        }
        }
    }

    /**
     * AWT and Swing scrollbar events report their own adjusting flag, so update_drag is false
     * here.
     */
    public void adjustmentValueChanged( AdjustmentEvent event )
    {
        ValueChanged( event.getValueIsAdjusting(), false );
    }

    /**
     * Turns the widget position into a fraction and publishes it. adjusting is true while the user
     * is still dragging. update_drag true makes the method read that flag from the Swing widget
     * instead.
     */
    public void ValueChanged( boolean adjusting, boolean update_drag )
    {
        GlgObject hdata = ( (viewport.object_kind == 13) ?
                                         ((GlgViewport)viewport).hdata :
                                         ((GlgLightViewport)viewport).hdata );

        // Returning early while SuppressCallback is set stops changes made by the setters from
        // being taken as user input.
        if( hdata == null || SuppressCallback )
            return;

        // In run mode 1 or API edit mode, sliders inside the main drawing area are left alone.
        if( ( GlgGlobal.run_mode == 1 || GlgGlobal.api_edit_mode ) &&
            GlgHIUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp,
                                   GlgGlobal.api_edit_mode ) )
            return;

        GlgObject ValueParam_res = (GlgObject)
                 GlgResUtil.obGetTypedResourceGen( hdata,
                 "ValueParam", 4, false, false, false );

        if( ValueParam_res == null )
            ValueParam_res = (GlgObject)
                 GlgResUtil.obGetTypedResourceGen( hdata,
                 "Value", 4, true, false, false );

        GlgObject value_last_res = (GlgObject)
                GlgResUtil.obGetTypedResourceGen( hdata,
                "ValueLast", 4, true, false, false );

        GlgObject value_change_res = (GlgObject)
                GlgResUtil.obGetTypedResourceGen( hdata,
                "ValueChange", 4, true, false, false );

        // All three must be found in hdata. They were added at setup, so a missing one means the
        // resources changed after setup.
        if( ValueParam_res == null || value_last_res == null ||
            value_change_res == null )
        {
            GlgGlobal.ErrorHandler( "Reset the handler before running if " +
                 "resource names changed!", 2, null );
            return;
        }
        Object widget = ((GlgScreen)((GlgViewport)viewport).screen).widget;
        int min = GetMinimum( widget );
        int max = GetMaximum( widget );
        int value = GetValue( widget );
        double fraction;

        boolean has_extent = !( GlgGlobal.use_swing &&
        ( (GlgScreen) ((GlgViewport)viewport).screen).widget_type !=
             15 &&
        ( (GlgScreen) ((GlgViewport)viewport).screen).widget_type !=
             14 );

        // stateChanged passes no adjusting flag, so it is read from the JScrollBar or JSlider
        // directly.
        if( update_drag )
            adjusting = ( has_extent ) ?
                        ( (JScrollBar)widget ).getValueIsAdjusting() :
                        ( (JSlider)widget ).getValueIsAdjusting();

        int visible_amount = ( has_extent ) ? GetVisibleAmount( widget ) : 0;

        int min_limit = min - 0;
        // The thumb can only travel to max minus its visible amount. For example, a range of
        // 0..10000 with 1000 visible and a value of 4500 gives a fraction of 4500 / 9000 = 0.5.
        int max_limit = max - visible_amount + 0;

        double min_d = min_limit;
        double max_d = max_limit;

        // A zero span would divide by zero, so the fraction falls back to 0.
        if( max_d - min_d == 0.0 )
            fraction = 0.0;
        else
            fraction = ( value - min_d ) / ( max_d - min_d );

        if( fraction <= 0.0 )
            fraction = 0.0;
        else
        if( fraction > 1.0 )
            fraction = 1.0;

        // For widget types 13 and 15 the fraction is reversed; for example 0.2 becomes 0.8.
        if( ( (GlgScreen) (( GlgViewport )viewport).screen).widget_type ==
                     13 ||
            ( (GlgScreen) ((GlgViewport)viewport).screen).widget_type ==
                     15 )
            fraction = 1.0 - fraction;

        GlgObject granularity_res = (GlgObject) GlgResUtil.obGetTypedResourceGen
                                       ( hdata,
                                         "Granularity",
                                         4, false, false, false );

        // Without a Granularity resource in hdata, the global scrollbar granularity is used.
        if( granularity_res == null )
            granularity_res = GlgGlobal.ScrollbarGranularity;

        // A null result means no snapping, so the widget position is left untouched. Otherwise the
        // snapped fraction is kept and the holder goes back to the cache.
        GlgDouble u_value = GlgHUtil.GranulateValue
                               ( granularity_res, fraction );

        if( u_value != null )
        {
           fraction = u_value.dvalue;
           if( u_value != null )
           {
               GlgUtil.FreeCacheObject( u_value, 4 );
               u_value = null;
           }
           // Maps the snapped fraction back to widget units and rounds to the nearest integer,
           // with halves going away from zero. For example, 0.5 over 0..9000 gives 4500, and the
           // widget is moved there with callbacks suppressed.
           double granulated_value = min_d + ( max_d - min_d ) * fraction;

           if( granulated_value <= min_d )
               granulated_value = min_d;
           else
           if( granulated_value > max_d )
               granulated_value = max_d;

           value = ( granulated_value < 0.0 ) ?
                   (int) ( granulated_value - 0.5 ) :
                   (int) ( granulated_value + 0.5 );
           SetValue( widget, value );
        }
        ( (GlgDDataValue)value_change_res ).value =
                fraction - ( (GlgDDataValue)value_last_res ).value;
        ( (GlgDDataValue)value_last_res ).value = fraction;

        // GrabPointer is sent once, when the first adjusting event of a drag arrives.
        if( adjusting && !GrabActive )
        {
            GlgHUtil.UpdateSendMessage( viewport, hdata, "GrabPointer",
                                        null, false, false );
            GrabActive = true;
        }

        // The value is stored and ValueChanged is sent only when the fraction differs from the
        // current xf_value; the message is marked Motion during a drag and Click otherwise.
        if( ( (GlgDDataValue)ValueParam_res ).xf_value != fraction )
        {
            GlgUtil.SetInversedValue( ValueParam_res, fraction, true );
            GlgHUtil.UpdateSendMessage( viewport, hdata, "ValueChanged",
                                        adjusting ? "Motion" : "Click",
                                        false, false );
        }

        // The first event that is not adjusting after a grab ends it with UngrabPointer.
        if( !adjusting && GrabActive )
        {
            GlgHUtil.UpdateSendMessage( viewport, hdata,
                                        "UngrabPointer", null, false, false );
            GrabActive = false;
        }

        // A stateless slider springs back to the center once the user lets go.
        if( !adjusting && GlgHUtil.IsStateless( hdata ) != 0 )
            CenterScale( viewport, true, 0 );
    }

    /**
     * Pushes hdata into the widget: thumb size, page and unit increments for scrollbars, then the
     * stored fraction as the widget value.
     */
    void UpdateSlider( GlgObject viewport )
    {
        double fraction = 0.0;
        int min, max, range, val, value, visible_amount, block;
        double d_val;

        GlgObject hdata = ( ( viewport.object_kind == 13 ) ?
                                         ( (GlgViewport)viewport ).hdata :
                                         ( (GlgLightViewport)viewport ).hdata );
        if( hdata == null )
            return;

        // For a stateless slider the fraction stays 0 and no value is pushed; only the increments
        // and size are updated.
        boolean stateless = ( GlgHUtil.IsStateless( hdata ) != 0 ) ? true : false;

        if( !stateless )
        {
          GlgObject ValueParam_res = (GlgObject)
               GlgResUtil.obGetTypedResourceGen( hdata,
               "ValueParam", 4, false, false, false );

          if( ValueParam_res == null )
              ValueParam_res = (GlgObject)
                 GlgResUtil.obGetTypedResourceGen( hdata,
                 "Value", 4, true, false, false );

          if( ValueParam_res == null )
          {
              GlgGlobal.ErrorHandler( "Reset the handler before running if " +
                                      "resource names changed!", 2, null );
              return;
          }
          fraction  = ( (GlgDDataValue)ValueParam_res ).xf_value;
          // Reverses the fraction for types 13 and 15, the same way ValueChanged does, so both
          // directions agree.
          if( ( (GlgScreen) ( (GlgViewport)viewport ).screen).widget_type ==
                         13 ||
              ( (GlgScreen) ( (GlgViewport)viewport ).screen).widget_type ==
                         15 )
              fraction = 1.0 - fraction;
        }
        Object widget = ( (GlgScreen) ( (GlgViewport)viewport ).screen).widget;

        min = GetMinimum( widget );
        max = GetMaximum( widget );
        range = max - min;

        boolean has_extent = !( GlgGlobal.use_swing &&
           ( (GlgScreen) ( (GlgViewport)viewport ).screen).widget_type !=
               15 &&
           ( (GlgScreen) ( (GlgViewport)viewport ).screen).widget_type !=
               14 );

        if( has_extent )
        {
            GlgObject increment_res =  GlgResUtil.obGetTypedResource( hdata,
                 "Increment", 2, 2, false, false );

            GlgObject page_increment_res = GlgResUtil.obGetTypedResource( hdata,
                 "PageIncrement", 2, 2, false, false );

            GlgObject slider_size_res = GlgResUtil.obGetTypedResource( hdata,
                 "SliderSize", 2, 2, false, false );

            boolean page_increment = page_increment_res != null &&
                                    ( (GlgDDataValue)page_increment_res ).value > 0.0 ;

            if( slider_size_res != null )
            {
                // SliderSize is a fraction of the range. For example, 0.1 of 10000 gives a
                // 1000-unit thumb, kept between 1 and the whole range.
                d_val = range * ( (GlgDDataValue)slider_size_res ).value;
                val = ( d_val < 0.0 ) ? (int) ( d_val - 0.5 ) :
                                        (int) ( d_val + 0.5 );

                if( val <= 1 )
                    val = 1;
                else
                if( val > range ) val = range;

                value = GetValue( widget );
                int limit = max - val;

                // The current value is clamped so that the value plus the new thumb size still
                // fits within max.
                if( value <= min )
                    value = min;
                else
                if( value > limit )
                    value = limit;

                SetValues( widget, value, val, min, max );
            }
            visible_amount = GetVisibleAmount( widget );

            // Without a positive PageIncrement, one page equals the visible amount. Otherwise it
            // is that fraction of the travel; for example, (10000 - 1000) * 0.1 = 900, and never
            // less than 1.
            if( !page_increment )
                block = visible_amount;
            else
            {
                d_val = ( range - visible_amount ) *
                        ( (GlgDDataValue)page_increment_res ).value;
                block = ( d_val < 0.0 ) ? (int) ( d_val - 0.5 ) :
                                          (int) ( d_val + 0.5 );
                if( block <= 0 )
                    block = 1;
            }
            SetBlockIncrement( widget, block );

            if( increment_res != null )
            {
                // The unit step is Increment times the travel. For example, 9000 * 0.01 gives 90;
                // results of 0 or less become 1.
                d_val = ( range - visible_amount ) *
                        ( (GlgDDataValue)increment_res ).value;

                val = ( d_val < 0.0 ) ? (int) ( d_val - 0.5 ) :
                                        (int) ( d_val + 0.5 );
                if( val <= 0 )
                    val = 1;

                SetUnitIncrement( widget, val );
            }
        }
        else
            visible_amount = 0;

        if( !stateless )
        {
            int min_limit = min - 0;
            int max_limit = max - visible_amount + 0;

            double min_d = min_limit;
            double max_d = max_limit;
            // Maps the fraction onto the travel; for example, 0.25 over 0..9000 gives 2250. The
            // result is rounded and clamped to the travel before being set.
            double granulated_value = min_d + ( max_d - min_d ) * fraction;

            value = ( granulated_value < 0.0 ) ?
                    (int) ( granulated_value - 0.5 ) :
                    (int) ( granulated_value + 0.5 );

            if( value <= min_d )
                value = (int) min_d;
            else
            if( value > max_d )
                value = (int) max_d;

            SetValue( widget, value );
        }
    }

    /**
     * Moves the widget to the middle of its travel, then lets the shared slider code center the
     * slider itself. offset is only passed on to CenterSlider.
     */
    void CenterScale( GlgObject viewport, boolean smooth, int offset )
    {
        GlgObject hdata = ( (viewport.object_kind == 13) ?
                                         ((GlgViewport)viewport).hdata :
                                         ((GlgLightViewport)viewport).hdata );

        if( hdata == null )
            return;

        Object widget = ((GlgScreen)((GlgViewport)viewport).screen).widget;
        int min = GetMinimum( widget );
        int max = GetMaximum( widget );

        int visible_amount;

        // Same test as has_extent elsewhere: only widgets with an extent have a visible amount.
        if( !GlgGlobal.use_swing ||
            ( (GlgScreen)( (GlgViewport)viewport ).screen ).widget_type ==
                15 ||
            ( (GlgScreen)( (GlgViewport)viewport ).screen ).widget_type ==
                        14 )
           visible_amount = GetVisibleAmount( widget );
        else
           visible_amount = 0;

        // Integer division, so odd totals round toward zero; for example, (0 + 10000 - 1000) / 2 =
        // 4500.
        int value = ( (min + max) - visible_amount + 0 ) / 2;

        SetValue( widget, value );

        GlgSliderHandler.CenterSlider( viewport, smooth, offset );
    }

/********************************************************************************
* Accessors for the AWT Scrollbar or the Swing JScrollBar/JSlider widget.
********************************************************************************/
    static int GetMinimum( Object widget )
    {
        // Under Swing the widget is either a JScrollBar or a JSlider; without Swing it is always
        // cast to an AWT Scrollbar.
        if( GlgGlobal.use_swing )
        {
            if( widget instanceof JScrollBar )
                 return ( (JScrollBar)widget ).getMinimum();
            else
                 return ( (JSlider)widget ).getMinimum();
        }
        else
        {
            return ( (Scrollbar)widget ).getMinimum();
        }
    }

    static int GetMaximum( Object widget )
    {
        if( GlgGlobal.use_swing )
        {
            if( widget instanceof JScrollBar )
                return ( (JScrollBar)widget ).getMaximum();
             else
                return ( (JSlider)widget ).getMaximum();
        }
        else
        {
            return ( (Scrollbar)widget ).getMaximum();
        }
    }

    static int GetValue( Object widget )
    {
        if( GlgGlobal.use_swing )
        {
            if( widget instanceof JScrollBar )
                return ( (JScrollBar)widget ).getValue();
            else
                return ( (JSlider)widget ).getValue();
        }
        else
        {
            return ( (Scrollbar)widget ).getValue();
        }
    }

    /**
     * Under Swing this casts straight to JScrollBar, so the callers here only call it when the
     * widget has an extent.
     */
    static int GetVisibleAmount( Object widget )
    {
        if( GlgGlobal.use_swing )
        {
            return ( (JScrollBar)widget ).getVisibleAmount();
        }
        else
        {
            return ( (Scrollbar)widget ).getVisibleAmount();
        }
    }

    void SetRange( Object widget, int min, int max )
    {
        // The previous flag is restored rather than cleared, so a call made while suppression is
        // already on keeps it on.
        boolean saved_suppress_callback = SuppressCallback;
        SuppressCallback = true;

        if( GlgGlobal.use_swing )
        {
           if( widget instanceof JScrollBar )
           {
               ( (JScrollBar)widget ).setMinimum( min );
               ( (JScrollBar)widget ).setMaximum( max );
           }
           else
           {
               ( (JSlider)widget ).setMinimum( min );
               ( (JSlider)widget ).setMaximum( max );
           }
        }
        else
        {
            ( (Scrollbar)widget ).setMinimum( min );
            ( (Scrollbar)widget ).setMaximum( max );
        }
        SuppressCallback = saved_suppress_callback;
    }

/********************************************************************************
* Widget setters; the value change callback is suppressed while the widget
* is being changed.
********************************************************************************/
    void SetValue( Object widget, int value )
    {
        boolean saved_suppress_callback = SuppressCallback;
        SuppressCallback = true;

        if( GlgGlobal.use_swing )
        {
            if( widget instanceof JScrollBar )
                ( (JScrollBar)widget ).setValue( value );
            else
                ( (JSlider)widget ).setValue( value );
        }
        else
        {
            ( (Scrollbar)widget ).setValue( value );
        }
        SuppressCallback = saved_suppress_callback;
    }

    /**
     * Sets value, thumb size and range in one call. Under Swing it casts to JScrollBar, and
     * UpdateSlider calls it only for widgets with an extent.
     */
    void SetValues( Object widget, int value, int visible_amount,
                                                 int min, int max )
    {
        boolean saved_suppress_callback = SuppressCallback;
        SuppressCallback = true;
        if( GlgGlobal.use_swing )
        {
                ( (JScrollBar)widget ).setValues
                                 ( value, visible_amount, min, max );
        }
        else
            ( (Scrollbar)widget ).setValues( value, visible_amount, min, max );

        SuppressCallback = saved_suppress_callback;
    }

    void SetBlockIncrement( Object widget, int value )
    {
        boolean saved_suppress_callback = SuppressCallback;
        SuppressCallback = true;
        // Block and unit increments go to a JScrollBar under Swing; in every other case the widget
        // is cast to an AWT Scrollbar.
        if( GlgGlobal.use_swing && GlgSwing.IsJScrollBar( widget ) )
            ( (JScrollBar)widget ).setBlockIncrement( value );
        else
            ( (Scrollbar)widget ).setBlockIncrement( value );

        SuppressCallback = saved_suppress_callback;
    }

    void SetUnitIncrement( Object widget, int value )
    {
        boolean saved_suppress_callback = SuppressCallback;
        SuppressCallback = true;
        if( GlgGlobal.use_swing && GlgSwing.IsJScrollBar( widget ) )
            ( (JScrollBar)widget ).setUnitIncrement( value );
        else
            ( (Scrollbar)widget ).setUnitIncrement( value );

        SuppressCallback = saved_suppress_callback;
    }

    /**
     * A Swing ChangeEvent carries no adjusting flag, so update_drag makes ValueChanged read it
     * from the widget.
     */
    public void stateChanged( ChangeEvent event )
    {
        ValueChanged( false, true );
    }
}
