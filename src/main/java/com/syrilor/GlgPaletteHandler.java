/*
 * Drives a palette viewport. On init it builds a handler-data message and stores it in the
 * viewport's hdata; term clears it again. The message holds the palette object, the optional
 * ActiveState and DisableMotion, an InternalState flag, a Pick point and the selection references.
 * A button-1 press, and motion while InternalState is nonzero, run ProcessPaletteSelection. That
 * method hit-tests the palette around the pointer and sends Activate on a click, or ValueChanged
 * when motion finds a new item. Incoming messages are tried as standard actions and origins before
 * going to the parent, and input and messages are ignored while hdata is null.
 */
package com.syrilor;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

class GlgPaletteHandler implements GlgHandler
{
    /**
     * Returns this rather than a copy, which works because the handler has no fields; all
     * per-viewport state lives in the hdata message built on init.
     */
    public GlgHandler Clone()
    {
        return this;
    }

//
// Handles initialization, termination, input events and messages of the
// palette viewport.
//

    public void EntryPoint( GlgCallEvent cb )
    {
        GlgObject viewport = cb.object;

        // Types other than 1, 4, 5 and 6 do nothing. The input and message cases read hdata, so
        // they have no effect before type 1 stores it or after type 4 clears it.
        switch( cb.type )
        {

        case 1:   /* init handler */
          {
            GlgObject palette_obj, result_obj;
            GlgObject internal_state_obj,
                     selected_name_obj, selected_obj, last_selected_obj,
                     active_state_obj, disable_motion_obj;

            // Only object_kind 13 and 46 pass. Every later hdata access casts to GlgViewport for
            // 13 and to GlgLightViewport otherwise.
            if ( viewport.object_kind != 13 &&
                 viewport.object_kind != 46 )
            {
              GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
              break;
            }

            // A missing PaletteObject ends init without assigning hdata, so input and message
            // events for this viewport stop at their null checks.
            palette_obj = GlgResUtil.obGetTypedResource
              ( viewport, "PaletteObject", 0, 0, true, true );
            if ( palette_obj == null )
              break;

            // ActiveState and DisableMotion may come back null; a null one is simply not added to
            // the handler data below.
            active_state_obj =
              GlgResUtil.obGetTypedResource
                ( viewport, "ActiveState",
                  2, 2, false, true );

            disable_motion_obj =
              GlgResUtil.obGetTypedResource
                 ( viewport, "DisableMotion",
                   2, 2, false, true );

//
// internal_state_obj is checked on mouse motion; pick_obj buffers the
// mouse coordinates for ProcessPaletteSelection().
//
            internal_state_obj = new GlgDDataValue( 0. );
            // Starts at 0, and motion events reach ProcessPaletteSelection only while this value
            // is nonzero.
            internal_state_obj.name = "InternalState";

            // Starts null and is overwritten with the picked item's name on every successful hit.
            selected_name_obj = new GlgSDataValue( ( String )null );
            selected_name_obj.name = "SelectedName";

            // ProcessPaletteSelection finds these two references by the second name passed here
            // and sets their object field to the current and previous hit.
            selected_obj = GlgResourceReference.obCreateHardLink
             ( selected_name_obj, "SelectedObject", "SelectedRefName" );

            last_selected_obj = GlgResourceReference.obCreateHardLink
             ( null, "LastSelectedObject", "LastSelectedRefName" );

//
// Create _handler_data
//

            result_obj = GlgHUtil.CreateMessage( viewport );

            // hdata holds the message that the input and message cases read back, cast the same
            // way as here.
            if ( viewport.object_kind == 13 )
              ( ( GlgViewport )viewport ).hdata = result_obj;
            else
              ( ( GlgLightViewport )viewport ).hdata = result_obj;

            GlgResUtil.obSetTypedResourceGen
                    ( result_obj, "Format", 1,
                             "Palette", false, false );

            // Origin is the viewport name, or an empty string when the viewport has no name.
            GlgResUtil.obSetTypedResourceGen
              ( result_obj, "Origin", 1,
                ( viewport.name != null ) ? viewport.name : "",
                false, false );

            // ProcessPaletteSelection overwrites this point's value with the mouse coordinates and
            // reports an error if Pick or PaletteObject can't be found.
            GlgObject pick_obj = new GlgGDataValue( null );
            pick_obj.name = "Pick";

            // Later code looks these children up by name, not by position, so the order of the Add
            // calls isn't relied on.
            if ( palette_obj != null ) ( ( GlgContainer )result_obj ).Add( palette_obj, 0, 0, null, null );
            if ( active_state_obj != null ) ( ( GlgContainer )result_obj ).Add( active_state_obj, 0, 0, null, null );
            if ( disable_motion_obj != null ) ( ( GlgContainer )result_obj ).Add( disable_motion_obj, 0, 0, null, null );

            if ( internal_state_obj != null ) ( ( GlgContainer )result_obj ).Add( internal_state_obj, 0, 0, null, null );
            if ( pick_obj != null ) ( ( GlgContainer )result_obj ).Add( pick_obj, 0, 0, null, null );

            if ( last_selected_obj != null ) ( ( GlgContainer )result_obj ).Add( last_selected_obj, 0, 0, null, null );
            if ( selected_name_obj != null ) ( ( GlgContainer )result_obj ).Add( selected_name_obj, 0, 0, null, null );
            if ( selected_obj != null ) ( ( GlgContainer )result_obj ).Add( selected_obj, 0, 0, null, null );

            break;
          }

        case 4:   /* term handler */
          {
            // After this, later input and message events return at their hdata null checks.
            if ( viewport.object_kind == 13 )
              ( ( GlgViewport )viewport ).hdata = null;
            else
              ( ( GlgLightViewport )viewport ).hdata = null;
            break;
          }

        case 5:   /* input event */
          {
            GlgObject hmessage;

            if ( viewport == null )
              break;

            hmessage = ( viewport.object_kind == 13 ) ?
              ( ( GlgViewport )viewport ).hdata : ( ( GlgLightViewport )viewport ).hdata;

            if ( hmessage == null )
              break;

            switch ( cb.event.getID() )
            {

            // Hiding the viewport releases the grab, just as a button-1 release does.
            case ComponentEvent.COMPONENT_HIDDEN:
              GlgSliderHandler.SliderUngrab( viewport, hmessage );
              break;

            case MouseEvent.MOUSE_PRESSED:
            {
              if ( !viewport.is_visible )
                break;

//
// Ignore presses in a disabled palette.
//
              if ( GlgHUtil.IsDisabled( hmessage ) )
                break;

              switch ( GlgXScreen.GetButton( cb.event ) )
              {

              case 1:
                GlgObject disable_motion_obj =
                  ( GlgObject )GlgResUtil.obGetTypedResourceGen
                    ( hmessage, "DisableMotion", 4, false, false, false );

                // With DisableMotion absent or 0 the press calls SliderGrab, undone on button-1
                // release or hide. A nonzero value skips the grab, but the click selection below
                // still runs.
                if ( disable_motion_obj == null || ( ( GlgDDataValue )disable_motion_obj ).value == 0. )
                  GlgSliderHandler.SliderGrab( viewport, hmessage );

                ProcessPaletteSelection( cb, hmessage, false );
                break;

              // Buttons 2 and 3 go to abort handling and never select.
              case 2:
              case 3:
                GlgHUtil.ProcessAbortButton( cb.event, viewport, hmessage );
                break;
              }

              break;
            }

            case MouseEvent.MOUSE_RELEASED:
              switch ( GlgXScreen.GetButton( cb.event ) )
              {
              case 1:
                GlgSliderHandler.SliderUngrab( viewport, hmessage );
                break;
              }
              break;

            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED:
              {
                if ( !viewport.is_visible )
                  break;

                GlgObject internal_state_obj =
                  ( GlgObject )GlgResUtil.obGetTypedResourceGen
                    ( hmessage, "InternalState", 4, true, false, false );

                // Motion is ignored while InternalState is missing or 0, and while the palette is
                // disabled.
                if ( internal_state_obj == null || ( ( GlgDDataValue )internal_state_obj ).value == 0. ||
                     GlgHUtil.IsDisabled( hmessage ) )
                  break;

                ProcessPaletteSelection( cb, hmessage, true );
                break;
              }

            }

            break;
          }

        case 6:   /* message */
          {
            GlgObject hmessage;

//
// Nothing to do if the handler data has not been created.
//
            hmessage = ( viewport.object_kind == 13 ) ?
              ( ( GlgViewport )viewport ).hdata : ( ( GlgLightViewport )viewport ).hdata;
            if ( hmessage == null ) break;

            GlgObject message = cb.message;
            String action = ( String )GlgResUtil.obGetTypedResourceGen
              ( message, "Action", 1, true, false, false );

            // A standard action consumes the message. Otherwise a disabled palette drops it here,
            // before origins or forwarding are tried.
            if ( GlgHUtil.ProcessStandardActions( action, viewport, hmessage ) ||
                 GlgHUtil.IsDisabled( hmessage ) )
              break;

//
// Standard origins are processed here; anything else goes to the parent.
//
            String origin = ( String )GlgResUtil.obGetTypedResourceGen
              ( message, "Origin", 1, true, false, false );
            // A missing or empty Origin skips the standard-origin check and goes straight to the
            // parent.
            if ( origin != null && origin.length() != 0 )
              if ( GlgHUtil.ProcessStandardOrigins( action, origin, viewport, hmessage ) )
                break;

            GlgHUtil.SendParentMessage( viewport, message );
            break;
          }

        }
}

/**
 * Hit-tests the palette at the event's mouse position and records the hit in the handler data. A
 * click always sends Activate/Click; motion sends ValueChanged/Motion only when the hit differs
 * from LastSelectedObject. If nothing is hit within the widest aperture, nothing is updated and no
 * message is sent.
 */
void ProcessPaletteSelection( GlgCallEvent in_cb, GlgObject hmessage, boolean motion )
{
  GlgObject selected_obj;

  selected_obj = null;

  GlgObject palette_obj =
    ( GlgObject )GlgResUtil.obGetTypedResourceGen
      ( hmessage, "PaletteObject", 4, true, false, false );

  GlgObject pick_obj =
    ( GlgObject )GlgResUtil.obGetTypedResourceGen
      ( hmessage, "Pick", 4, true, false, false );

  if ( palette_obj == null || pick_obj == null)
  {
    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
    return;
  }

/* Store the mouse position in the pick value */
  ( ( GlgGDataValue )pick_obj ).value.x = ( ( MouseEvent )in_cb.event ).getX();
  ( ( GlgGDataValue )pick_obj ).value.y = ( ( MouseEvent )in_cb.event ).getY();

  ( ( GlgGDataValue )pick_obj ).xf_value.CopyFrom( ( ( GlgGDataValue )pick_obj ).value );

  // Borrowed from the cache and handed back after the loop; each retry refills the same rectangle.
  GlgCube pick_rect = ( GlgCube )GlgUtil.GetCacheObject( 2 );

  for ( int aperture = 0; aperture <= 100; )
  {
    GlgUtil.GetPickRectangle( pick_obj, pick_rect, aperture );

/* Widen the pick aperture until something is selected. */
    selected_obj = GlgUtil.obCreateSelection( palette_obj, pick_rect,
                                              in_cb.event_viewport );
    if ( selected_obj != null ) break;

    // Growth trace: 0, 1, …, 10, then 12, 14, …, 20, 23, 26, 29, 32, 36, 40, 45, 50, 56, 62, 69,
    // 76, 84, 93. The next step gives 103, so 93 is the widest aperture tried.
    aperture = aperture + 1 + aperture / 10;
  }

  if ( pick_rect != null )
  {
    GlgUtil.FreeCacheObject( pick_rect, 2 );
    pick_rect = null;
  }

  if ( selected_obj != null )
  {
    // When several objects fall inside the rectangle, only the first entry of the selection is
    // used.
    GlgObject selected_item = ( GlgObject )( ( GlgDynArray )selected_obj ).array[ 0 ];
    GlgObject selected_ref_obj =
      ( GlgObject )GlgResUtil.obGetTypedResourceGen
        ( hmessage, "SelectedRefName", 4, true, false, false );

    GlgObject last_selected_ref_obj =
      ( GlgObject )GlgResUtil.obGetTypedResourceGen
        ( hmessage, "LastSelectedRefName", 4, true, false, false );

    // On this error nothing has been updated yet: no reference, name or message.
    if ( selected_ref_obj == null || last_selected_ref_obj == null )
    {
      GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
      return;
    }

    ( ( GlgResourceReference )selected_ref_obj ).object = selected_item;

    // SelectedName is updated on every hit, including motion over the same item, which sends no
    // message.
    GlgResUtil.obSetTypedResourceGen( hmessage, "SelectedName",
      1, selected_item.name, false, false );

//
// On motion, send ValueChanged only when the selection differs from the
// last one.
//
    if ( motion == true )
    {
      // selected_ref_obj was just set to selected_item, so this compares the new hit with the
      // previous one by identity.
      if ( ( ( GlgResourceReference )selected_ref_obj ).object == ( ( GlgResourceReference )last_selected_ref_obj ).object )
        return;

      GlgHUtil.UpdateSendMessage
       ( in_cb.object, hmessage, "ValueChanged", "Motion", false, false );
    }
    else
      GlgHUtil.UpdateSendMessage
        ( in_cb.object, hmessage, "Activate", "Click", false, false );

    ( ( GlgResourceReference )last_selected_ref_obj ).object = selected_item;
  }
}

}
