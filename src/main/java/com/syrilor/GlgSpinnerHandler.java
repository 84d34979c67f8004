/*
 * Implements a spinner widget whose control is a viewport or a light viewport. EntryPoint receives
 * every call event and dispatches on its type code. Setup, type 1, gathers the spinner's Value
 * link and its optional limits, increments, keys, Wrap, Slider and TextInput into a message object
 * stored as the viewport's hdata. Most later cases read that hdata back and stop when it is null,
 * so setup must run first. Messages from the child Slider and TextInput are answered through
 * SyncSpinnerValues, which copies Value one way between hdata and the slider before the event goes
 * on to the callback or the parent.
 */
package com.syrilor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class GlgSpinnerHandler implements GlgHandler
{

    /**
     * Returns this same instance, not a copy, so every clone is one shared object. That holds
     * because the handler has no fields: per-widget state lives in the viewport's hdata.
     */
    public GlgHandler Clone()
    {
        return (GlgHandler) this;
    }

    /**
     * callev.type selects the phase, and only codes 1 to 6 and 8 do anything. Outside setup,
     * object_kind 13 is cast to GlgViewport and any other kind to GlgLightViewport.
     */
    public void EntryPoint( GlgCallEvent callev )
    {
        boolean             send_msg;
        GlgViewport         v;
        GlgLightViewport    lv;

        GlgObject o = callev.object;

        switch( callev.type )
        {
            case 1:
                // Only kinds 13 and 46 are set up. Any other kind only reports an error and gets
                // no hdata.
                if( o.object_kind == 13 || o.object_kind == 46 )
                {
                    GlgObject value_res =
                     GlgResUtil.obGetTypedResource( o, "Value", 2,
                                                    2, true, true );
                    GlgObject value_res2;
                    // The Value resource itself is not put into hdata; a hard link named Value,
                    // made from it, is. When Value is missing, an error is reported and setup goes
                    // on without a Value entry.
                    if( value_res != null ) // hard link to the resource
                      value_res2 = GlgResourceReference.obCreateHardLink( value_res, "Value", null );
                    else
                    {
                        GlgGlobal.ErrorHandler( "No Value resource in GlgSpinner handler.", 2, null );
                        value_res2 = null;
                    }

                    GlgObject min_value_res =
                     GlgResUtil.obGetTypedResource( o, "MinValue", 2,
                                                    2, false, true );
                    GlgObject max_value_res =
                     GlgResUtil.obGetTypedResource( o, "MaxValue", 2,
                                                    2, false, true );
                    GlgObject inc_res =
                     GlgResUtil.obGetTypedResource( o, "Increment", 2,
                                                    2, false, true );
                    // Increment defaults to 1.0 and PageIncrement to 10.0 when absent. So both
                    // always reach hdata, unlike the other optional resources, which are added
                    // only when found.
                    if( inc_res == null )
                    {
                        inc_res = new GlgDDataValue( null );
                        inc_res.name = "Increment";
                        ((GlgDDataValue) inc_res).value = 1.0;
                    }

                    GlgObject page_res =
                     GlgResUtil.obGetTypedResource( o, "PageIncrement", 2,
                                                    2, false, true );
                    if( page_res == null )
                    {
                        page_res = new GlgDDataValue( null );
                        page_res.name = "PageIncrement";
                        ((GlgDDataValue) page_res).value = 10.0;
                    }
                    GlgObject inc_key_res =
                     GlgResUtil.obGetTypedResource( o, "IncreaseKeys", 2,
                                                    1, false, true );
                    GlgObject dec_key_res =
                     GlgResUtil.obGetTypedResource( o, "DecreaseKeys", 2,
                                                    1, false, true );
                    GlgObject wrap_res =
                     GlgResUtil.obGetTypedResource( o, "Wrap", 2,
                                                    2, false, true );

                    // Slider and TextInput are fetched as objects (type 4), not as data values.
                    // Adding Slider to hdata is how SyncSpinnerValues later finds it by name on
                    // hdata.
                    GlgObject slider_res = (GlgObject)
                     GlgResUtil.obGetTypedResourceGen( o, "Slider", 4,
                                                       false, false, false );
                    GlgObject text_res = (GlgObject)
                     GlgResUtil.obGetTypedResourceGen( o, "TextInput", 4,
                                                       false, false, false );
                    // The message is attached to the viewport before it is filled; cases 2 to 8
                    // read it back from this field.
                    GlgObject hdata = GlgHUtil.CreateMessage( o );
                    switch( o.object_kind )
                    {
                        case 13:
                            v = (GlgViewport) o;
                            v.hdata = hdata;
                            break;
                        case 46:
                        default:
                            lv = (GlgLightViewport) o;
                            lv.hdata = hdata;
                            break;
                    }

                    // Format, Origin and Action make hdata a ready spinner Activate message.
                    // Origin falls back to an empty string when the viewport has no name.
                    GlgResUtil.obSetTypedResourceGen( hdata, "Format", 1,
                                                      "Spinner", false, false );

                    {
                        String origin = o.name != null ? o.name : "";
                        GlgResUtil.obSetTypedResourceGen( hdata, "Origin", 1,
                                                          origin, false, false );
                    }
                    GlgResUtil.obSetTypedResourceGen( hdata, "Action", 1,
                                                      "Activate", false, false );

                    if( value_res2 != null )
                      ((GlgContainer) hdata).Add( value_res2, 0, 0, null, null );
                    if( min_value_res != null )
                      ((GlgContainer) hdata).Add( min_value_res, 0, 0, null, null );
                    if( max_value_res != null )
                      ((GlgContainer) hdata).Add( max_value_res, 0, 0, null, null );
                    if( inc_res != null )
                      ((GlgContainer) hdata).Add( inc_res, 0, 0, null, null );
                    if( page_res != null )
                      ((GlgContainer) hdata).Add( page_res, 0, 0, null, null );
                    if( inc_key_res != null )
                      ((GlgContainer) hdata).Add( inc_key_res, 0, 0, null, null );
                    if( dec_key_res != null )
                      ((GlgContainer) hdata).Add( dec_key_res, 0, 0, null, null );
                    if( wrap_res != null )
                      ((GlgContainer) hdata).Add( wrap_res, 0, 0, null, null );
                    if( slider_res != null )
                      ((GlgContainer) hdata).Add( slider_res, 0, 0, null, null );
                    if( text_res != null )
                      ((GlgContainer) hdata).Add( text_res, 0, 0, null, null );
                }
                else
                    GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );

                break;

            case 2:
                GlgObject hdata;
                if( o.object_kind == 13 )
                  hdata = ( (GlgViewport) o ).hdata;
                else
                  hdata = ( (GlgLightViewport) o ).hdata;
                if( hdata == null )
                  return;
                // Pushes the spinner's Value into the slider so both show the same number; nothing
                // is written when they already match.
                SyncSpinnerValues( hdata, true, false );
                break;

            case 3:
                hdata = ( o.object_kind == 13 ? ((GlgViewport) o).hdata : ((GlgLightViewport) o).hdata );
                if( hdata == null )
                    return;
                // Clears setup_valid on the viewport's handler while keeping hdata in place.
                if( o.object_kind == 13 )
                  ((GlgViewport) o).handler.setup_valid = false;
                else
                  ((GlgLightViewport) o).handler.setup_valid = false;
                break;

            case 4:
                // After hdata is dropped, cases 2, 3, 5 and 6 stop early and case 8 reports that
                // setup must come first.
                if( o.object_kind == 13 )
                  ((GlgViewport) o).hdata = null;
                else
                  ((GlgLightViewport) o).hdata = null;
                break;

            case 5:  // Event handling
                // The only case that checks the event object for null before reading its hdata.
                if( o == null )
                  break;

                hdata = o.object_kind == 13 ? ((GlgViewport) o).hdata : ((GlgLightViewport) o).hdata;
                if( hdata == null )
                  break;

                // Key presses go to the slider handler's binding processing with this spinner's
                // hdata. Other event IDs besides the two below are ignored.
                switch( callev.event.getID() )
                {
                    case KeyEvent.KEY_PRESSED:
                        GlgSliderHandler.ProcessBindings( o, hdata, callev.event );

                        break;

                    case MouseEvent.MOUSE_PRESSED:
                        // Mouse presses are ignored unless is_visible is set and the spinner is enabled.
                        if( !o.is_visible ||
                            GlgHUtil.IsDisabled( hdata ) )
                          break;

                        // Runs only for a visible, enabled spinner, per the check above.
                        GlgHUtil.ProcessAbortButton( callev.event, o, hdata );

                        break;
                }
                break;

            case 6:
                hdata = ( o.object_kind == 13 ? ((GlgViewport) o).hdata : ((GlgLightViewport) o).hdata );
                if( hdata == null )
                    break;

                GlgObject event_msg = callev.message;
                String action = (String) GlgResUtil.obGetTypedResourceGen( event_msg, "Action", 1,
                                                                           true, false, false );
                String sub_action = (String) GlgResUtil.obGetTypedResourceGen( event_msg, "SubAction", 1,
                                                                               true, false, false );

                // First process standard actions.
                //
                if( GlgHUtil.ProcessStandardActions( action, o, hdata ) )
                  break;

                // Standard actions were tried first, so they still work when the spinner is
                // disabled; every other message is dropped while disabled.
                if( GlgHUtil.IsDisabled( hdata ) )
                  break;

                String origin = (String) GlgResUtil.obGetTypedResourceGen( event_msg, "Origin", 1,
                                                                           true, false, false );

                // Cleared only when ProcessStandardOrigins reports it handled the origin. Branches
                // that return skip the parent send entirely.
                send_msg = true;  // by default all the messages are forwarded to the parent.

                // A message without an origin, and any TextInput or Slider action not matched
                // below, reaches the parent unchanged.
                if( origin == null || origin.length() == 0 )
                    ;  // no origin: forwarded below
                else if( origin.equals( "TextInput" ) )
                {
                    // If TextInput got activated, sync values and forward activation to Callback.
                    if( action.equals( "Activate" ) ||
                        action.equals( "ValueChanged" ) )
                    {
                        // TextInput changed the spinner side, so the copy runs spinner to slider.
                        // The update goes out with origin TextInput and the return keeps it from
                        // the parent.
                        SyncSpinnerValues( hdata, true, false );
                        GlgHUtil.UpdateSendMessage( o, hdata, action, origin, false, false );
                        return;
                    }
                }
                else if( origin.equals( "Slider" ) )
                {
                    // The slider changed, so the copy runs slider to spinner. sync_local is true,
                    // so a missing Slider is reported as an error, not skipped.
                    if( action.equals( "ValueChanged" ) )
                    {
                        // Sync only when slider's value changes.
                        SyncSpinnerValues( hdata, false, true );
                        GlgHUtil.UpdateSendMessage( o, hdata, action, origin, true, false );
                        return;
                    }
                    else if( action.equals( "Update" ) &&
                             sub_action.equals( "Motion" ) )
                    {
                        // Drag motion syncs the same way, but sub_action (Motion) is passed in the
                        // origin position of the update.
                        SyncSpinnerValues( hdata, false, true );
                        GlgHUtil.UpdateSendMessage( o, hdata, action, sub_action, true, false );
                        return;
                    }
                    else if( action.equals( "RepeatStart" ) ||
                             action.equals( "RepeatEnd" ) )
                    {
                        // Forward to callback.
                        GlgHUtil.UpdateSendMessage( o, hdata, action, origin, false, false );
                        return;
                    }
                }
                else if( action.equals( "Activate" ) )
                {
                    // Any other origin with Activate is first mapped to a message name. If one
                    // exists, it goes to the viewport's own handler as an action message and
                    // nothing reaches the parent.
                    GlgObject h = o.object_kind == 13 ? ( (GlgViewport) o ).handler : ( (GlgLightViewport) o ).handler;
                    String msg_name = GlgHIUtil.GetOriginAction( origin, false );

                    if( msg_name != null )
                    {
                        // Forward as an action message.
                        GlgHUtil.SendActionMessage( h, null, msg_name, null, null, null, null );
                        return;
                    }

                    // ProcessStandardOrigins returns true when it handled the origin, which
                    // suppresses forwarding.
                    send_msg =
                     !GlgHUtil.ProcessStandardOrigins( action, origin, o, hdata );
                }

                if( send_msg )
                  GlgHUtil.SendParentMessage( o, event_msg );

                break;

            case 8:
                hdata = o.object_kind == 13 ? ((GlgViewport) o).hdata : ((GlgLightViewport) o).hdata;
                if( hdata == null )
                {
                    GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.", 2, null );
                    return;
                }
                double delta;
                boolean page;

                // Maps the message name to a direction and a page flag. For example, PageDecrease
                // gives delta -1.0 and page true, so ProcessIncreaseAction steps down by a page
                // instead of a single increment.
                if( callev.message_name.equals( "Increase" ) )
                {
                    delta = 1.0;
                    page = false;
                }
                else if( callev.message_name.equals( "Decrease" ) )
                {
                    delta = -1.0;
                    page = false;
                }
                else if( callev.message_name.equals( "PageIncrease" ) )
                {
                    delta = 1.0;
                    page = true;
                }
                else if( callev.message_name.equals( "PageDecrease" ) )
                {
                    delta = -1.0;
                    page = true;
                }
                else
                  return;

                GlgSliderHandler.ProcessIncreaseAction( o, hdata, 'n', delta, page, true,
                                                        callev.message_name, false, 0.0 );
                // Set only for the four names above; any other name returns before this, leaving
                // used unchanged.
                callev.used = true;

                break;
        }
    }

    /**
     * Copies Value between the first argument and its Slider child, one way only. Every call here
     * passes the hdata as that argument. sync_slider true copies spinner to slider; false copies
     * slider to spinner.
     */
    static void SyncSpinnerValues( GlgObject spinner, boolean sync_slider, boolean sync_local )
    {
        GlgObject slider = (GlgObject) GlgResUtil.obGetTypedResourceGen( spinner, "Slider", 4,
                                                                         sync_local, false, false );

        // With no Slider the sync does nothing; an error is reported only when sync_local is set.
        if( slider == null )
        {
            if( sync_local )
              GlgGlobal.ErrorHandler
              ( "Reset the handler before running if resource names changed!", 2, null );

            return;
        }

        GlgObject spinner_res =
         GlgResUtil.obGetTypedResource( spinner, "Value", 2, 2, true, true );
        GlgObject slider_res =
         GlgResUtil.obGetTypedResource( slider, "Value", 2, 2, true, true );

        // Both Value resources must exist; a lookup that fails after resources are renamed ends
        // here with an error.
        if( ( slider_res == null ) || ( spinner_res == null ) )
        {
            GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
            return;
        }

        // Both values are read as GlgDDataValue doubles, so Value is assumed to be a double data
        // resource on both sides.
        double slider_value = ((GlgDDataValue) slider_res).value;
        double spinner_value = ((GlgDDataValue) spinner_res).value;

        // With equal values nothing is written or redrawn. For example, spinner 5.0 and slider 7.0
        // with sync_slider true makes the slider 5.0 and redraws it.
        if( spinner_value == slider_value )
          return;

        if( sync_slider )
        {
            ((GlgDDataValue) slider_res).value = spinner_value;

            // The slider side is refreshed through its local viewport change and an immediate
            // redraw. The spinner side instead goes through msChange on its Value.
            slider_res.obChangeLocalVP( slider );
            GlgViewport.vpUpdateDraw( slider );
        }
        else
        {
            ((GlgDDataValue) spinner_res).value = slider_value;
            GlgMessage.msChange( spinner_res );
        }
    }

}
