/*
 * Drives a browser widget that lists resources, tags or alarms of a drawing and reports the user's
 * choices as messages. EntryPoint dispatches callback events. Its first case builds a message
 * container and stores it as the viewport's hdata. The container holds the Menu, Path and Filter
 * objects plus LastPathValue, LastFilterValue, PathDisplay and selection references, and later
 * cases read it back. Field edits and menu picks flow through EntryPoint or the list listeners
 * into BrowserCallback, then SetBrowserPath, UpdateBrowserMenu and SetBrowserMenu, which rebuild
 * the list and keep TagList or AlarmList in the container aligned with the widget's rows.
 * SuppressCallback is raised around the list changes made by SetBrowserMenu, ResetBrowserSelection
 * and SelectListElem, so those changes are not reported back as user picks.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements the toolkit's handler interface and the AWT and Swing listener interfaces, so one
 * instance receives both callback events and list widget events, keeping per-browser state in the
 * fields at the end.
 */
class GlgBrowserHandler implements GlgHandler, ActionListener, ItemListener, MouseListener, ListSelectionListener
{
  /**
   * Returns a fresh handler with default fields instead of copying this one's viewport, list and
   * flag, so each clone sets up its own state.
   */
  public GlgHandler Clone()
  {
    return new GlgBrowserHandler();
  }

  /**
   * Dispatches on cb.type. Cases 2, 3 and 6 read the viewport field directly, so they expect case
   * 1 to have stored it; case 5 checks for a cleared viewport.
   */
  public void EntryPoint( GlgCallEvent cb )
  {
    GlgObject msg;

    switch ( cb.type )
    {
      // This case checks the viewport kind, collects Menu, Path and the optional Filter and
      // PathDisplay, builds the message container and initialises path, filter, list and
      // selection.
      case 1:
      {
        viewport = cb.object;

        // Every later hdata and handler access casts to GlgViewport when object_kind is 13 and to
        // GlgLightViewport otherwise. This check keeps those casts valid.
        if ( viewport.object_kind != 13 &&
             viewport.object_kind != 46 )
        {
          // The break skips building the message data, so hdata is not set by this call.
          GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
          break;
        }

        GlgObject menu, path;

        // Both Menu and Path must exist; without either the case stops before hdata is created, so
        // later events find no message data and do nothing.
        menu = GlgResUtil.obGetTypedResource( viewport, "Menu", 13, 0, true, true );
        path = GlgResUtil.obGetTypedResource( viewport, "Path", 13, 0, true, true );

        if ( menu == null || path == null )
          break;

        SuppressCallback = false;  // Allow reporting callbacks.

        // LastPathValue starts as the Path field's current text; in case 6 a LosingFocus whose
        // text still equals it is ignored, so leaving the field unedited does not re-navigate.
        GlgObject last_path_value = new GlgSDataValue( GlgTextHandler.GetTextString( path ) );
        last_path_value.name = "LastPathValue";

        GlgObject filter = null;
        GlgObject last_filter_value = null;

        // Filter is optional; when present its text seeds LastFilterValue for the same LosingFocus
        // comparison.
        filter = GlgResUtil.obGetTypedResource( viewport, "Filter", 13, 0, false, true );

        if ( filter != null )
        {
          last_filter_value = new GlgSDataValue( GlgTextHandler.GetTextString( filter ) );
          last_filter_value.name = "LastFilterValue";
        }

        GlgObject path_display = null;
        // When the drawing has no PathDisplay, a standalone string value with that name is
        // created, so later lookups of PathDisplay in the message data still succeed.
        path_display = GlgResUtil.obGetTypedResource( viewport, "PathDisplay", 2, 1, false, true );
        if ( path_display == null )
        {
          path_display = new GlgSDataValue( (String) null );
          path_display.name = "PathDisplay";
        }

        // Browser type 2 is the resource browser, 4 the tag browser and 5 the alarm browser, as
        // GetBrowserType maps them from the TypeObject string.
        int browser_type = GetBrowserType( viewport );
        GlgObject last_tag_type = null;

        if ( browser_type == 4 )  // Tag browser.
        {
          int tag_type = GetTagBrowserType( viewport );

          // LastTagType remembers the tag type in use; case 2 compares against it to notice a
          // change of the tag type setting.
          last_tag_type = new GlgDDataValue( tag_type );
          last_tag_type.name = "LastTagType";

          /* Synchronize the Tag Type ptool with the default tag type of a tag
          browser. */
          SetTagBrowserType( viewport, tag_type );
        }

        // Create the handler's message data and store it in the viewport.
        msg = GlgHUtil.CreateMessage( viewport );

        // hdata must be assigned before the SetBrowserPath, SetBrowserFilter and UpdateBrowserMenu
        // calls below, which read it back to sync LastPathValue and LastFilterValue, and
        // UpdateBrowserMenu returns at once when it is null.
        if ( viewport.object_kind == 13 )
          ( (GlgViewport) viewport ).hdata = msg;
        else
          ( (GlgLightViewport) viewport ).hdata = msg;

        String type_str;

        // Example: a TypeObject of "Alarm" gives type 5 and Format "AlarmBrowser"; any type other
        // than 4 or 5 gives "Browser".
        switch ( browser_type )
        {
          case 4:
            type_str = "TagBrowser";
            break;

          case 5:
            type_str = "AlarmBrowser";
            break;

          default:
            type_str = "Browser";
            break;
        }

        // Store the Format and Origin of the browser's messages.
        GlgResUtil.obSetTypedResourceGen( msg, "Format", 1,
         type_str, false, false );
        // An unnamed viewport reports an empty Origin string.
        GlgResUtil.obSetTypedResourceGen( msg, "Origin", 1,
         viewport.name != null ? viewport.name : "",
         false, false );

        // Adding these objects to the container makes them reachable by name from the message
        // data, which is how later code finds Menu, Path, Filter and the stored last values
        // without going back to the viewport.
        if ( menu != null )
          ( (GlgContainer) msg ).Add( menu, 0, 0, null, null );
        if ( path != null )
          ( (GlgContainer) msg ).Add( path, 0, 0, null, null );
        if ( filter != null )
          ( (GlgContainer) msg ).Add( filter, 0, 0, null, null );
        if ( last_filter_value != null )
          ( (GlgContainer) msg ).Add( last_filter_value, 0, 0, null, null );
        if ( last_path_value != null )
          ( (GlgContainer) msg ).Add( last_path_value, 0, 0, null, null );
        if ( path_display != null )
          ( (GlgContainer) msg ).Add( path_display, 0, 0, null, null );
        if ( last_tag_type != null )
          ( (GlgContainer) msg ).Add( last_tag_type, 0, 0, null, null );

        GlgObject ref;

        // Create SelectedTagObjectRef/SelectedAlarmObjectRef.
        switch ( browser_type )
        {
          // The hard link starts with no object; BrowserCallback, SetBrowserTag and
          // ResetBrowserSelection later set or clear its object field to the chosen tag owner.
          case 4:
            ref = GlgResourceReference.obCreateHardLink( null, "SelectedTagObject",
             "SelectedTagObjectRef" );
            ( (GlgContainer) msg ).Add( ref, 0, 0, null, null );
            break;

          // Same link for the alarm browser, set by BrowserCallback and SetBrowserAlarm.
          case 5:
            ref = GlgResourceReference.obCreateHardLink( null, "SelectedAlarmObject",
             "SelectedAlarmObjectRef" );
            ( (GlgContainer) msg ).Add( ref, 0, 0, null, null );
            break;
        }

        // Initial path is "/" for the resource browser and an empty string for tag and alarm
        // browsers; other types keep the Path text as drawn.
        switch ( browser_type )
        {
          case 2:
            SetBrowserPath( viewport, "/", viewport, true );
            break;

          case 4:
          case 5:
            SetBrowserPath( viewport, "", viewport, true );
            break;
        }

        // The filter is reset to "*" before UpdateBrowserMenu, which reads the Filter text to
        // filter the new list.
        SetBrowserFilter( viewport, "*", viewport );

        UpdateBrowserMenu( viewport, viewport );
        ResetBrowserSelection( viewport, msg );

        // Only a menu whose screen widget_type is 25, the kind SetBrowserMenu accepts as a list,
        // gets a listener; the widget is kept in list for mouseClicked and BrowserCallback.
        if ( ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type == 25 )
        {
          list = GlgAWT.GetMotifListWidget( menu );
          GlgAWT.AddListSelectionListener( list, this );
        }

        break;
      }

      // This case clears setup_valid on the viewport's handler object, but only when message data
      // exists.
      case 3:
      {
        msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
        if ( msg == null )
          return;

        ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).handler : ( (GlgLightViewport) viewport ).handler ).setup_valid = false;

        break;
      }

      // Drops the message data and forgets the viewport; afterwards the viewport field is null,
      // which case 5 checks for.
      case 4:
      {
        if ( viewport.object_kind == 13 )
          ( (GlgViewport) viewport ).hdata = null;
        else
          ( (GlgLightViewport) viewport ).hdata = null;
        viewport = null;
        break;
      }

      // Handles an input event: for IDs 102 and 103 it forces focus onto Path or yields it, and
      // any other ID goes to abort-button processing.
      case 5:
      {
        if ( viewport == null )
          break;

        msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
        if ( msg == null )
          break;

        switch ( cb.event.getID() )
        {
          case 102:
            // Only events whose event viewport is the callback object itself move focus; events
            // reported for a child viewport are ignored here.
            if ( cb.object != cb.event_viewport ) break;
            SetBrowserFocus( msg, "Path", true );
            break;

          case 103:
            if ( cb.object != cb.event_viewport ) break;
            ResetBrowserFocus( msg, "Path" );
            break;

          default:
            GlgHUtil.ProcessAbortButton( cb.event, viewport, msg );
            break;
        }

        break;
      }

      // This case only acts for tag browsers, when the tag type read from TagTypeObject differs
      // from LastTagType.
      case 2:
      {
        msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
        if ( msg == null )
          break;

        int browser_type = GetBrowserType( viewport );

        switch ( browser_type )
        {
          case 4:  // Tag browser: react to a change of the tag type.
            int type;
            GlgObject last_tag_type;

            type = GetTagBrowserType( viewport );

            last_tag_type = (GlgObject) GlgResUtil.obGetTypedResourceGen
             ( msg, "LastTagType", 4, false, false, false );

            // Nothing happens when LastTagType is absent, since setup creates it only for a tag
            // browser, or when the type is unchanged.
            if ( last_tag_type == null || ( (GlgDDataValue) last_tag_type ).value == type )
              break;

            ( (GlgDDataValue) last_tag_type ).value = type;

            // A new tag type resets path, filter, list and selection, in the same order as setup
            // does.
            SetTagBrowserType( viewport, type );

            SetBrowserPath( viewport, "", viewport, true );
            SetBrowserFilter( viewport, "*", viewport );
            UpdateBrowserMenu( viewport, viewport );
            ResetBrowserSelection( viewport, msg );
            break;
        }
        break;
      }

      // Processes a message from one of the browser's child objects, identified by its Origin,
      // Action and Format strings; messages this browser does not handle are passed on with
      // SendParentMessage.
      case 6:
      {
        msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
        if ( msg == null )
          break;

        int browser_type = GetBrowserType( viewport );

        GlgObject message;

        message = cb.message;

        String action = (String) GlgResUtil.obGetTypedResourceGen( message, "Action", 1, true, false, false );

        // The shared helper handles standard actions first; when it reports them done, no browser
        // logic runs.
        if ( GlgHUtil.ProcessStandardActions( action, viewport, msg ) )
          break;

        String origin = (String) GlgResUtil.obGetTypedResourceGen( message, "Origin", 1, true, false, false );
        String format = (String) GlgResUtil.obGetTypedResourceGen( message, "Format", 1, true, false, false );
        String value;

        // A message with no Origin cannot be matched to a browser part, so it goes straight to the
        // parent.
        if ( origin == null || origin.length() == 0 )
        {
          GlgHUtil.SendParentMessage( viewport, message );
          break;
        }

        // Only Activate of any format, LosingFocus of a Text object and ValueChanged of a Button
        // get past this test. Example: ValueChanged from a Text object makes the first part false
        // but the second true, so it is forwarded; LosingFocus from a Button makes the first part
        // true and is forwarded.
        if ( !( "Activate".equals( action ) || "LosingFocus".equals( action ) && "Text".equals( format ) ||
                "ValueChanged".equals( action ) ) ||
             ( "ValueChanged".equals( action ) && !"Button".equals( format ) ) )
        {
          GlgHUtil.SendParentMessage( viewport, message );
          break;
        }

        // List-widget menus report through BrowserCallback, so here only other menu kinds are
        // handled, and an empty SelectedString returns without sending anything.
        if ( "Menu".equals( origin ) )
        {
          GlgObject menu = GlgResUtil.obGetTypedResource( msg, "Menu", 13, 0, true, false );
          if ( menu == null || ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type == 25 )
            break;

          value = (String) GlgResUtil.obGetTypedResourceGen( message, "SelectedString", 1, true, false, false );
          if ( value == null || value.length() == 0 )
            return;

          String path = GlgTextHandler.GetTextString
           ( (GlgObject) GlgResUtil.obGetTypedResourceGen
            ( msg, "Path", 4, true, false, false ) );

          // Tag and alarm browsers take the picked string as the whole path; the resource browser
          // builds a child path from the Path text, e.g. Path "a/b" and pick ".." give "a".
          switch ( browser_type )
          {
            case 4:
            case 5:
              SetBrowserPath( viewport, value, viewport, true );
              break;

            default:  // resource browser
            {
              String new_path;
              new_path = BrowserCreateNewPath( browser_type, path, value );

              SetBrowserPath( viewport, new_path, viewport, true );
              UpdateBrowserMenu( viewport, viewport );
            }
          }

          // Notify about the menu selection.
          GlgHUtil.UpdateSendMessage( viewport, msg, browser_type != 2 &&
           browser_type != 4 && browser_type != 5 ? "Update" : "Select",
           null, true, false );
        }

        else if ( "Path".equals( origin ) )
        {
          // A LosingFocus with unchanged text, both null or equal strings, ends here; otherwise
          // the new text becomes LastPathValue. Activate always proceeds.
          String cur_path, last_path;

          cur_path = (String) GlgResUtil.obGetTypedResourceGen(
           message, "TextString", 1, true, false, false );

          // Check whether input focus has left the field.

          if ( "LosingFocus".equals( action ) )
          {
            GlgObject last_path_value;

            last_path_value = (GlgObject) GlgResUtil.obGetTypedResourceGen
             ( msg, "LastPathValue", 4, false, false, false );
            if ( last_path_value == null )
              break;

            last_path = ( (GlgSDataValue) last_path_value ).value;

            if ( cur_path == last_path || cur_path != null && last_path != null &&
                 cur_path.equals( last_path ) )
              break;

            ( (GlgSDataValue) last_path_value ).value = cur_path;
          }

          // PathDisplay follows the typed path, so later list rebuilds and child paths use it as
          // their base.
          SetBrowserPathDisplay( viewport, cur_path, viewport );

          // In tag and alarm browsers the typed text names an entry: SetBrowserTag or
          // SetBrowserAlarm finds it in the stored list, selects its row and stores it in the
          // selection reference.
          switch ( browser_type )
          {
            case 4:
              SetBrowserTag( viewport, msg, cur_path );
              break;
            case 5:
              SetBrowserAlarm( viewport, msg, cur_path );
              break;
          }

          if ( browser_type == 4 ||
               browser_type == 5 )
          {
            // Only Activate pulls focus back; after LosingFocus it stays where the user moved it.
            if ( "Activate".equals( action ) )
              // Set focus to the Path field if it is visible.
              SetBrowserFocus( msg, "Path", false );

            GlgHUtil.UpdateSendMessage( viewport, msg, "Select", null, false, false );
          }
          else
          {
            // Resource browsers reset the filter and rebuild the list for the typed path.
            SetBrowserFilter( viewport, "*", viewport );
            UpdateBrowserMenu( viewport, viewport );

            GlgObject menu = null;
            menu = GlgResUtil.obGetTypedResource( msg, "Menu", 13, 0, false, false );

            // A list-widget menu reports Select, any other menu Update.
            GlgHUtil.UpdateSendMessage( viewport, msg, ( menu != null &&
             ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type == 25 ) ?
             "Select" : "Update", null, true, false );
          }
        }

        else if ( "Filter".equals( origin ) )
        {
          // Same LosingFocus comparison as for Path, against LastFilterValue.
          String cur_filter, last_filter;

          cur_filter = (String) GlgResUtil.obGetTypedResourceGen(
           message, "TextString", 1, true, false, false );

          if ( "LosingFocus".equals( action ) )
          {
            GlgObject last_filter_value;

            last_filter_value = (GlgObject) GlgResUtil.obGetTypedResourceGen
             ( msg, "LastFilterValue", 4, false, false, false );
            if ( last_filter_value == null )
              break;

            last_filter = ( (GlgSDataValue) last_filter_value ).value;

            if ( cur_filter == last_filter || cur_filter != null && last_filter != null &&
                 cur_filter.equals( last_filter ) )
              break;

            ( (GlgSDataValue) last_filter_value ).value = cur_filter;
          }

          // A new filter also clears the path in tag and alarm browsers, and the selection in any
          // browser, before the list is rebuilt from the Filter text.
          if ( browser_type == 4 ||
               browser_type == 5 )
            SetBrowserPath( viewport, "", viewport, true );

          ResetBrowserSelection( viewport, msg );

          UpdateBrowserMenu( viewport, viewport );
          GlgHUtil.UpdateSendMessage( viewport, msg, "Update", null, true, false );
        }

        else if ( "Reset".equals( origin ) )
        {
          // Reset restores the setup state: empty path for tag and alarm browsers, "/" otherwise,
          // filter "*", no selection and a rebuilt list.
          if ( browser_type == 4 ||
               browser_type == 5 )
            SetBrowserPath( viewport, "", viewport, true );
          else
            SetBrowserPath( viewport, "/", viewport, true );

          SetBrowserFilter( viewport, "*", viewport );
          ResetBrowserSelection( viewport, msg );
          UpdateBrowserMenu( viewport, viewport );
          GlgHUtil.UpdateSendMessage( viewport, msg, "Update", null, true, false );
        }

        else if ( ( browser_type == 4 || browser_type == 5 ) &&
                  "Done".equals( origin ) )
        {
          // Done in a tag or alarm browser is sent on as an Activate message.
          GlgHUtil.UpdateSendMessage( viewport, msg, "Activate", null, true, false );
        }

        else if ( "ListNamed".equals( origin ) || "ListDefault".equals( origin ) ||
                  "ListAliases".equals( origin ) )
        {
          // Toggling which kinds of resources are listed only needs a rebuild; UpdateBrowserMenu
          // reads the three OnState values itself.
          UpdateBrowserMenu( viewport, viewport );
          GlgHUtil.UpdateSendMessage( viewport, msg, "Update", null, true, false );
        }

        else if ( browser_type == 4 &&
                  ( "FilterBySource".equals( origin ) || "SortBySource".equals( origin ) ||
                    "UniqueFlag".equals( origin ) || "UniqueTagSources".equals( origin ) ||
                    "DualDisplay".equals( origin ) ) )
        {
          // These tag options change how the selected tag is named, so the path is recomputed
          // below from the selected tag object.
          if ( "SortBySource".equals( origin ) )
          {
            double source_on;

            // Synchronize FilterBySource with SortBySource.

            source_on = GlgHUtil.GetHandlerDValue( viewport, "SortBySource/OnState", 0.0 );
            GlgHUtil.SetHandlerDValue( viewport, "FilterBySource/OnState", source_on, viewport, false );
          }

          String tag_name = null;
          GlgObject ref;

          ref = (GlgObject) GlgResUtil.obGetTypedResourceGen
           ( msg, "SelectedTagObjectRef", 4, true, false, false );

          // The link's object is the tag owner set by BrowserCallback or SetBrowserTag; obGetTag
          // with type 0 accepts either a data value or a data point.
          ref = ( (GlgResourceReference) ref ).object;

          if ( ref != null )
          {
            GlgObject obj;

            obj = GlgBrowserHandler.obGetTag( ref, 0, true );
            if ( obj != null )
            {
              // Same source-or-name rule as BrowserCallback; an empty string becomes "$unnamed",
              // which SetBrowserTag turns back into the empty name when searching.
              if ( GlgHUtil.GetHandlerDValue( viewport, "FilterBySource/OnState", 0.0 ) != 0.0 )
                tag_name = ( (GlgTag) obj ).tag_source;
              else
                tag_name = ( (GlgTag) obj ).tag_name;

              if ( tag_name == null || tag_name.length() == 0 )
                tag_name = "$unnamed";
            }
          }

          // With no selected tag the path becomes empty, and SetBrowserTag then clears the
          // selection reference.
          if ( tag_name == null )
            tag_name = "";

          SetBrowserPath( viewport, tag_name, viewport, true );

          // The list is rebuilt before SetBrowserTag because SetBrowserTag searches the TagList
          // that UpdateBrowserMenu stores through SetBrowserMenu.
          UpdateBrowserMenu( viewport, viewport );
          SetBrowserTag( viewport, msg, tag_name );

          GlgHUtil.UpdateSendMessage( viewport, msg, "Update", null, true, false );
        }

        else if ( browser_type == 2 &&
                  GlgGlobal.run_mode == 1 &&
                  "Activate".equals( action ) && "Done".equals( origin ) )
        {
          boolean subfolder_selected = false;

          GlgObject menu;

          menu = GlgResUtil.obGetTypedResource( msg, "Menu", 13, 0, false, false );
          if ( menu != null &&
               ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type == 25 )
          {
            String str;

            str = GlgAWT.MotifGetListObjCurrString( menu, null );

            if ( str != null )
            {
              // The " >>" suffix, the same string passed to MotifListAddItems, marks folder rows;
              // e.g. "Points >>" becomes "Points" and counts as a folder.
              if ( str.endsWith( " >>" ) )
              {
                subfolder_selected = true;
                str = str.substring( 0, str.length() - " >>".length() );
              }

              // The pseudo-entries also navigate to a new path.

              if ( "..".equals( str ) || "/".equals( str ) || ".".equals( str ) || "~".equals( str ) )
                subfolder_selected = true;

              if ( subfolder_selected )
              {
                String cur_path;

                cur_path = (String) GlgResUtil.obGetTypedResourceGen( msg, "PathDisplay",
                 1, true, false, false );

                // Without PathDisplay as a string the method stops with a hint to reset the
                // handler.
                if ( cur_path == null )
                {
                  GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
                   2, null );
                  return;
                }

                // The new path joins PathDisplay and the row, so the folder shown is the base, not
                // text the user may have typed into Path.
                String new_path = BrowserCreateNewPath( browser_type, cur_path, str );
                SetBrowserPath( viewport, new_path, viewport, true );
                SetBrowserFilter( viewport, "*", viewport );
                UpdateBrowserMenu( viewport, viewport );

                // Send Update message emulating a Double-Click.
                GlgHUtil.UpdateSendMessage( viewport, msg, "Update", "DoubleClick", true, false );
              }
            }
          }

          // Any other row, or no current row, is reported as Activate carrying this origin.
          if ( !subfolder_selected )
          {
            GlgHUtil.UpdateSendMessage( viewport, msg, "Activate", origin, false, false );
          }
        }

        else if ( !GlgHUtil.ProcessStandardOrigins( action, origin, viewport, msg ) )
          GlgHUtil.SendParentMessage( viewport, message );

        break;
      }
    }
  }


  /* Create a new path by appending new_element to old_path, accounting for
  the "..", "/", "." and "~" entries. */
  static String BrowserCreateNewPath( int browser, String old_path, String new_element )
  {
    String new_path;

    // Examples: old "a/b" with ".." gives "a"; "~" gives "~" whatever the old path; "c" is joined
    // to the old path by ConcatSeparatedNames with "/".
    if ( "..".equals( new_element ) )
    {
      // Strip the last path component.
      new_path = CreateStepBackName( old_path, false );
    }

    else if ( "/".equals( new_element ) || ".".equals( new_element ) || "~".equals( new_element ) )
    {
      new_path = new_element;
    }

    else
      new_path = GlgUtil.ConcatSeparatedNames( old_path, new_element, "/" );

    return new_path;
  }


  // Report a selection in the list widget.
  void BrowserCallback( boolean select, boolean double_click )
  {
    // The listeners set both flags for a double-click and only select for a plain pick. The early
    // return comes before anything is read, so such browsers neither change Path nor send
    // messages.
    if ( ( GlgGlobal.run_mode == 1 ||
           GlgGlobal.api_edit_mode ) &&
         GlgHIUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp, false ) )

      /* Suppress callbacks of a browser inside the main drawing area in the
      run or API edit mode. */
      return;

    GlgObject msg;
    msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );

    // SuppressCallback is raised while the handler changes the list itself, so those changes end
    // here instead of being reported as picks.
    if ( msg == null || SuppressCallback )
      return;

    String value;

    // An empty current string means nothing is selected, and nothing is reported.
    value = GlgAWT.MotifGetListCurrString( list );

    if ( value == null || value.length() == 0 )
      return;

    int browser_type = GetBrowserType( viewport );

    // Set current index for the Tag and Alarm Browsers.

    int index = 0;

    switch ( browser_type )
    {
      case 4:
      case 5:
        // Tag and alarm rows are resolved by position: widget row i is element i of TagList or
        // AlarmList, because SetBrowserMenu stores the same list it loads into the widget. A -1
        // index ends the callback.
        index = GlgAWT.MotifGetListCurrIndex( list );
        if ( index == -1 )
          return;
        break;
    }

    String path, tag_source;

    path = null;

    switch ( browser_type )
    {
      case 4:  // Tag browser.
      {
        GlgObject tag_list, tag_obj, obj;

        tag_obj = null;

        tag_list = (GlgObject) GlgResUtil.obGetTypedResourceGen
         ( msg, "TagList", 4, false, false, false );

        if ( tag_list == null )
          GlgGlobal.ErrorHandler( "No tag list", 1, null );
        else
        {
          /* Get the tag object at the given index and store it in the
          SelectedTagObjectRef reference. */
          tag_obj = (GlgObject) ( (GlgContainer) tag_list ).FindBy( index, 0, null );

          // Errors leave tag_obj null and the reference is still written, so a failed lookup
          // clears any earlier selection.
          if ( tag_obj == null )
            GlgGlobal.ErrorHandler( "No tag found", 1, null );
          else if ( tag_obj.object_kind != 2 &&
                    tag_obj.object_kind != 3 )
          {
            GlgGlobal.ErrorHandler( "Invalid tag object type.", 1, null );
            tag_obj = null;
          }

          ( (GlgResourceReference)
           ( GlgObject ) GlgResUtil.obGetTypedResourceGen
            ( msg, "SelectedTagObjectRef", 4, true, false, false ) ).object = tag_obj;
        }

        if ( tag_obj != null )
        {
          obj = GlgBrowserHandler.obGetTag( tag_obj, 0, true );
          if ( obj != null )
          {
            // FilterBySource on reports the tag's source, off its name. Example: a tag named "T1"
            // with an empty source and the option on gives "$unnamed".
            if ( GlgHUtil.GetHandlerDValue( viewport, "FilterBySource/OnState", 0.0 ) != 0 )
              tag_source = ( (GlgTag) obj ).tag_source;
            else
              tag_source = ( (GlgTag) obj ).tag_name;

            path = ( tag_source == null || tag_source.length() == 0 ) ?
             "$unnamed" : tag_source;
          }
        }

        if ( path == null )
          // No tag object: use an empty path.
          path = "";

        break;
      }

      case 5:  // Alarm browser.
      {
        GlgObject alarm_list, alarm_obj, alarm_xform;

        alarm_obj = null;

        alarm_list = (GlgObject) GlgResUtil.obGetTypedResourceGen
         ( msg, "AlarmList", 4, false, false, false );

        if ( alarm_list == null )
          GlgGlobal.ErrorHandler( "No alarm list", 1, null );
        else
        {
          /* Get the alarm object at the given index and store it in the
          SelectedAlarmObjectRef reference. */
          alarm_obj = (GlgObject) ( (GlgContainer) alarm_list ).FindBy( index, 0, null );

          if ( alarm_obj == null )
            GlgGlobal.ErrorHandler( "No alarm found", 1, null );
          else if ( alarm_obj.object_kind != 2 )
          {
            GlgGlobal.ErrorHandler( "Invalid alarm object type.", 1, null );
            alarm_obj = null;
          }

          ( (GlgResourceReference)
           ( GlgObject ) GlgResUtil.obGetTypedResourceGen
            ( msg, "SelectedAlarmObjectRef", 4, true, false, false ) ).object = alarm_obj;
        }

        if ( alarm_obj != null )
        {
          // For an alarm row the path is the string value of the data object in obj1 of the
          // alarm's transformation; an empty string becomes "$unnamed".
          alarm_xform = ( (GlgDataValue) alarm_obj ).alarm_obj;

          if ( alarm_xform != null )
          {
            tag_source = ( (GlgSDataValue)
             ( (GlgDataPoint) ( (GlgXform) alarm_xform ).obj1 ).data_obj ).value;

            path = ( tag_source == null || tag_source.length() == 0 ) ?
             "$unnamed" : tag_source;
          }
        }

        if ( path == null )
          // No alarm object: use an empty path.
          path = "";

        break;
      }

      default:
      {
        // Resource rows lose the folder suffix and are joined to PathDisplay, e.g. PathDisplay "a"
        // and row "b >>" give a path from "a" and "b".
        value = ( value.endsWith( " >>" ) ) ?
         value.substring( 0, value.length() - " >>".length() ) : value;

        String old_path = (String) GlgResUtil.obGetTypedResourceGen(
         msg, "PathDisplay", 1, true, false, false );

        if ( old_path == null )
        {
          GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
           2, null );
          return;
        }

        path = BrowserCreateNewPath( browser_type, old_path, value );

        break;
      }
    }

    // A double-click moves into the row: Path and PathDisplay both change, the resource list is
    // rebuilt for the new level, and Update is sent with DoubleClick.
    if ( double_click )
    {
      SetBrowserPath( viewport, path, viewport, true );  // update PathDisplay.

      // Update the menu of a resource browser for the new path.
      if ( browser_type != 4 &&
           browser_type != 5 )
        UpdateBrowserMenu( viewport, viewport );

      GlgHUtil.UpdateSendMessage( viewport, msg, "Update", "DoubleClick", true, false );
    }

    // Single selection.
    else if ( select )
    {
      // A single pick in a resource browser changes Path but leaves PathDisplay as the listed
      // folder, so picks share a base: with PathDisplay "a", picking "b" then "c" joins "c" to
      // "a", not to the earlier pick.
      if ( browser_type == 4 ||
           browser_type == 5 )
        SetBrowserPath( viewport, path, viewport, true );
      else
        SetBrowserPath( viewport, path, viewport, false );  // do not update the PathDisplay.

      GlgHUtil.UpdateSendMessage( viewport, msg, "Select", null, true, false );
    }
  }


  /* Reset Menu to the appropriate menu for the given Path. */
  static void UpdateBrowserMenu( GlgObject viewport, GlgObject local_vp )
  {
    // Reads PathDisplay for the resource browser and the Filter text, records the field texts,
    // builds a list for the browser type and hands it to SetBrowserMenu.
    GlgObject msg;
    msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
    if ( msg == null )
      return;

    int browser_type = GetBrowserType( viewport );

    String path;
    GlgObject menu_list, highlight_list, sub_list;
    int sort_type = 0;

    menu_list = null;
    highlight_list = null;

    // Get the current path without the trailing separator.

    if ( browser_type == 4 ||
         browser_type == 5 )
      path = ".";

    else
    {
      // Only the resource branch below reads path; the tag and alarm branches list relative to the
      // selected object.
      path = (String) GlgResUtil.obGetTypedResourceGen
       ( msg, "PathDisplay", 1, true, false, false );

      if ( path == null )
      {
        GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
         2, null );
        return;
      }
      path = GlgUtil.RemoveTrailingSeparator( path, '/' );
    }

    GlgObject filter;

    filter = (GlgObject) GlgResUtil.obGetTypedResourceGen
     ( msg, "Filter", 4, false, false, false );

    // Recording the current Filter and Path texts here means a later LosingFocus on an unedited
    // field is ignored by EntryPoint.
    String last_filter_value = null;
    if ( filter != null )
    {
      last_filter_value = GlgTextHandler.GetTextString( filter );
      GlgResUtil.obSetTypedResourceGen( msg, "LastFilterValue",
       1, last_filter_value, true, false );
    }

    GlgObject path_obj;

    path_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen
     ( msg, "Path", 4, false, false, false );

    if ( path_obj != null )
    {
      String last_path_value;

      last_path_value = GlgTextHandler.GetTextString( path_obj );
      GlgResUtil.obSetTypedResourceGen( msg, "LastPathValue",
       1, last_path_value, true, false );
    }

    switch ( browser_type )
    {
      case 1:  // Do not update the menu.
        break;

      case 2:  // Resource browser.
      {
        // GetCacheObject(7) lends a reference object that GetResourceObject fills with the
        // sub-resource name in ptr; it goes back through FreeCacheObject with the same 7.
        GlgObjectRef res_ref;
        GlgObject resource;
        String res_name;

        // Find the resource object; default to the top level if not found.
        res_ref = (GlgObjectRef) GlgUtil.GetCacheObject( 7 );
        resource = GlgResUtil.GetResourceObject( path, res_ref );
        res_name = (String) res_ref.ptr;

        // A path naming no resource falls back to "/", which is also written to Path and
        // PathDisplay, and the lookup is repeated.
        if ( resource == null )  // default to top-level resource
        {
          path = "/";
          SetBrowserPath( viewport, path, viewport, true );

          resource = GlgResUtil.GetResourceObject( path, res_ref );
          res_name = (String) res_ref.ptr;
        }

        if ( res_ref != null )
        {
          GlgUtil.FreeCacheObject( res_ref, 7 );
          res_ref = null;
        }

        // If even the top level is not found, the method returns before SetBrowserMenu, so the
        // list stays as it was.
        if ( resource == null )
          return;

        boolean list_named;
        boolean list_default;
        boolean list_aliases;

        // Each OnState defaults to 1.0, so missing toggles count as on.
        list_named = (int) GlgHUtil.GetHandlerDValue( viewport, "ListNamed/OnState", 1.0 ) != 0;
        list_default = (int) GlgHUtil.GetHandlerDValue( viewport, "ListDefault/OnState", 1.0 ) != 0;
        list_aliases = (int) GlgHUtil.GetHandlerDValue( viewport, "ListAliases/OnState", 1.0 ) != 0;

        // An empty res_name means the path resolved to the object itself and its resources are
        // listed; otherwise res_name is looked up inside it.
        if ( res_name == null || res_name.length() == 0 )  // object is top-level
          sub_list = resource.obCreateResourceList( list_named, list_default, list_aliases, true );
        else // list resources within res_name
        {
          GlgObject resource_elem;

          // Find second-level resource.
          resource_elem = (GlgObject) GlgResUtil.obGetTypedResourceGen( resource,
           res_name, 4, true, false, false );

          if ( resource_elem != null )
          {
            GlgObject item;

            // A data point (kind 3) without its own resources is listed through its data object.
            if ( resource_elem.object_kind == 3 && !resource_elem.has_resources_flag )
              item = ( (GlgDataPoint) resource_elem ).data_obj;
            else
              item = resource_elem;

            sub_list = item.obCreateResourceList( list_named, list_default,
             list_aliases, true );
          }
          else
            sub_list = null;
        }

        if ( sub_list != null )
        {
          // Apply the user filter and filter out internal resources.
          ( (GlgList) sub_list ).lsFilter( last_filter_value, 2, false, " >>", false );
          ( (GlgList) sub_list ).lsFilter( "$MovePoint", 2, true, " >>", false );
          ( (GlgList) sub_list ).lsFilter( "$MValue", 2, true, " >>", false );
          ( (GlgList) sub_list ).lsFilter( "$MData", 2, true, " >>", false );
          ( (GlgList) sub_list ).lsFilter( "*&<", 2, true, " >>", false );
          ( (GlgList) sub_list ).lsFilter( "*&>", 2, true, " >>", false );
        }

        // Add the navigation entries.
        menu_list = AddEntries( sub_list, path, browser_type );

        // Remove empty menu_list.
        if ( menu_list != null && ( ( menu_list.object_kind == 10 ) ?
                                     ( (GlgList) menu_list ).size : ( (GlgDynArray) menu_list ).size ) == 0 )
          menu_list = null;

        // Sorting first and moving afterwards keeps the navigation entries at the top whatever
        // their sort position.
        if ( menu_list != null )
        {
          ( (GlgList) menu_list ).lsSort( 2, true, null );

          // Bring up standard pseudo-resources.
          ( (GlgList) menu_list ).lsMoveToTop( "..", 2 );
          ( (GlgList) menu_list ).lsMoveToTop( ".", 2 );
          ( (GlgList) menu_list ).lsMoveToTop( "~", 2 );
          ( (GlgList) menu_list ).lsMoveToTop( "/", 2 );
        }

        // Only the resource browser builds a highlight list; tag and alarm browsers pass null.
        highlight_list = CreateHighlightArray( viewport, browser_type, path, menu_list );
        break;
      }

      case 4:  // Tag browser.
      {
        int filter_type;
        boolean sort_unique;
        GlgObject select_obj;

        // Tag and alarm lists are built relative to the object returned by GetNullEditObject; with
        // none the method returns and the old list stays.
        select_obj = GlgUtil.GetNullEditObject( GlgGlobal.selected_object, false );
        if ( select_obj == null )
          return;

        double unique;

        // Falls back to UniqueTagSources only when UniqueFlag is missing; e.g. no UniqueFlag and
        // UniqueTagSources on gives sort_unique true.
        unique = GlgHUtil.GetHandlerDValue( viewport, "UniqueFlag/OnState", -1.0 );
        if ( unique == -1.0 )  // UniqueFlag resource is not found
          unique = GlgHUtil.GetHandlerDValue( viewport, "UniqueTagSources/OnState", 0.0 );

        sort_unique = ( (int) unique != 0 );

        // Filter and sort types are chosen separately, 7 when the matching source toggle is on and
        // 6 otherwise; sort_type is also passed to SetBrowserMenu.
        if ( (int) GlgHUtil.GetHandlerDValue( viewport, "FilterBySource/OnState", 0.0 ) != 0 )
          filter_type = 7;
        else
          filter_type = 6;

        if ( (int) GlgHUtil.GetHandlerDValue( viewport, "SortBySource/OnState", 0.0 ) != 0 )
          sort_type = 7;
        else
          sort_type = 6;

        // Retrieve the tag list for a given tag type.

        menu_list = GlgResUtil.obQueryTags( select_obj, false, false,
         GetTagBrowserType( viewport ), true, false );

        // Filter out tags that do not comply with the Filter pattern.
        if ( menu_list != null )
          ( (GlgList) menu_list ).lsFilter( last_filter_value, filter_type, false, null, false );

        // Remove empty menu_list (cleaner than an empty menu).
        if ( menu_list != null && ( ( menu_list.object_kind == 10 ) ?
                                     ( (GlgList) menu_list ).size : ( (GlgDynArray) menu_list ).size ) == 0 )
          menu_list = null;

        // Sorting comes after filtering and the empty check, with uniqueness from the toggles
        // above.
        if ( menu_list != null )
          ( (GlgList) menu_list ).lsSort( sort_type, sort_unique, null );

        break;
      }

      case 5:  // Alarm browser.
      {
        GlgObject alarm_list, select_obj;

        select_obj = GlgUtil.GetNullEditObject( GlgGlobal.selected_object, false );
        if ( select_obj == null )
          return;

        // Get the alarm list relative to the current selection.
        alarm_list = select_obj.obCreateAlarmList( null, false );

        // Filter out Alarms that do not comply with the Filter pattern.
        if ( alarm_list != null )
          ( (GlgList) alarm_list ).lsFilter( last_filter_value, 8, false, null, false );

        // Remove empty alarms_list (cleaner than an empty menu).
        if ( alarm_list != null && ( ( alarm_list.object_kind == 10 ) ?
                                      ( (GlgList) alarm_list ).size : ( (GlgDynArray) alarm_list ).size ) == 0 )
          alarm_list = null;

        // Alarms use filter and sort type 8 and never the unique flag.
        if ( alarm_list != null )
          ( (GlgList) alarm_list ).lsSort( 8, false, null );

        menu_list = alarm_list;
        break;
      }

      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        break;
    }

    // Load the menu list into the browser's list widget.
    SetBrowserMenu( viewport, browser_type, menu_list, highlight_list, local_vp,
     sort_type );

    // Focus goes to Path only when it is visible, since force is false.
    SetBrowserFocus( msg, "Path", false );
  }


  /* Create an array of menu entries to highlight: the pseudo-entries, unless
  the menu is a list widget, and resources that are not plain data values. */
  static GlgObject CreateHighlightArray( GlgObject viewport, int browser_type,
   String path, GlgObject menu_list )
  {
    GlgObject hbuf;
    GlgObject obj = null, menu;
    GlgObject label_hi, label_reg;
    int highlight = 0;
    String name = null;

    // No menu_list, no highlight_list.
    if ( menu_list == null )
      return null;

    // Returns null when there is no Menu, or when the menu is not a list widget and the
    // HighlightLabel or RegularLabel object is missing.
    menu = GlgResUtil.obGetTypedResource( viewport, "Menu", 13, 0, true, false );
    label_hi = GlgResUtil.obGetTypedResource( viewport, "HighlightLabel", 15, 0, false, false );
    label_reg = GlgResUtil.obGetTypedResource( viewport, "RegularLabel", 15, 0, false, false );

    if ( menu == null || ( ( ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type != 25 ) &&
           ( label_hi == null || label_reg == null ) ) )
      return null;

    // The result holds the objects to highlight, not indices, and is passed on to
    // MotifListAddItems by SetBrowserMenu.
    hbuf = new GlgDynArray( 3, 0, 0 );
    hbuf.name = "HighlightList";

    // Both container kinds are walked by position: a GlgList (kind 10) from its start through
    // lsGetElemSetNext, a GlgDynArray by pre-incrementing current_index from -1, so the first
    // element read is index 0.
    if ( menu_list.object_kind == 10 )
      ( (GlgList) menu_list ).current_index = ( (GlgList) menu_list ).start;
    else
      ( (GlgDynArray) menu_list ).current_index = -1; // invalid index

    int list_size = ( menu_list.object_kind == 10 ) ?
     ( (GlgList) menu_list ).size : ( (GlgDynArray) menu_list ).size;

    for ( int i = 0; i < list_size; i++ )
    {
      // get the next object from the element_list.
      switch ( ( menu_list.object_kind == 10 ) ? ( (GlgList) menu_list ).type :
                                          ( (GlgDynArray) menu_list ).type )
      {
        // Only element type 1 is read; any other type reports an error.
        case 1:
          obj = (GlgObject) ( ( menu_list.object_kind == 10 ) ?
                               ( (GlgList) menu_list ).lsGetElemSetNext() : ( (GlgDynArray) menu_list ).array[++( (GlgDynArray) menu_list ).current_index] );
          name = obj.name;
          break;

        default:
          GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
          break;
      }

      /* Highlight unconditionally ".", "..", "~", and "/" characters unless
      List widget is used. */
      if ( "~".equals( name ) || ".".equals( name ) || "..".equals( name ) || "/".equals( name ) )
      {
        // List widget does not need to highlight.
        highlight = 0;

        if ( ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type != 25 )
          highlight = 1;
      }
      else // need conditional highlight for the given object
      {
        switch ( browser_type )
        {
          case 2:
          {
            // Use the data object of a data point.
            if ( obj.object_kind == 3 )
              obj = ( (GlgDataPoint) obj ).data_obj;

            // A plain data value without its own resources is not highlighted; any other object
            // is.
            highlight = ( obj.object_kind == 2 && !obj.has_resources_flag ) ? 0 : 1;
            break;
          }

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }
      }

      if ( highlight != 0 )
        ( (GlgContainer) hbuf ).Add( obj, 0, 0, null, null );
    }

    return hbuf;
  }


  // Refresh (recreate menu_list from scratch) Browser viewport.
  static void RefreshBrowser( GlgObject parent, String browser_name )
  {
    GlgObject hdata;
    GlgObject viewport;

    // browser_name names a resource under parent; null uses parent itself as the browser. A
    // viewport with no hdata, never set up or cleared by case 4, reports an error instead.
    if ( browser_name != null )
      viewport = (GlgObject) GlgResUtil.obGetTypedResourceGen
       ( parent, browser_name, 4, false, false, false );
    else
      viewport = parent;

    if ( viewport != null &&
         ( hdata = ( viewport.object_kind == 13 ?
           ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata ) ) != null )
    {
      UpdateBrowserMenu( viewport, viewport );
      ResetBrowserSelection( viewport, hdata );
    }
    else
      GlgGlobal.ErrorHandler( "NULL or unset browser.", 1, null );
  }


  /**
   * Loads menu_list into the list widget and, for tag and alarm browsers, stores it in the message
   * data as TagList or AlarmList in place of the earlier one, so widget row indices match element
   * indices of that list. Only list-widget menus are accepted.
   */
  static void SetBrowserMenu
   ( GlgObject viewport, int browser_type, GlgObject menu_list, GlgObject highlight_list,
     GlgObject local_vp, int sort_type )
  {
    GlgObject msg;

    GlgObject menu;
    menu = GlgResUtil.obGetTypedResource( viewport, "Menu", 13, 0, true, false );
    if ( menu == null )
      return;

    if ( ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type != 25 )
    {
      GlgGlobal.ErrorHandler( "Invalid type of the browser menu: not a list", 2, null );
      return;
    }

    // Retrieve Browser handler from the viewport.

    GlgBrowserHandler handler;

    handler = GlgBrowserHandler.GetBrowserHandler( viewport );
    if ( handler == null )
      return;

    int tag_type = GetTagBrowserType( viewport );
    boolean dual_display = (int) GlgHUtil.GetHandlerDValue( viewport, "DualDisplay/OnState", 1.0 ) != 0;

    boolean suppress_cb;

    // Apply.
    suppress_cb = handler.SuppressCallback;
    // Callbacks are suppressed while items are added, and the previous flag is restored rather
    // than cleared, so a caller that already suppressed them keeps that state.
    handler.SuppressCallback = true;

    GlgAWT.MotifListAddItems( menu, browser_type, menu_list, null, highlight_list, " >>",
     sort_type, dual_display, tag_type );

    handler.SuppressCallback = suppress_cb;

    if ( browser_type == 4 ||
         browser_type == 5 )
    {
      msg = ( viewport.object_kind == 13 ?
              ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );

      if ( msg == null )
        return;

      String list_name;

      list_name = ( browser_type == 4 ) ?
       "TagList" : "AlarmList";

      GlgObject list;

      list = (GlgObject) GlgResUtil.obGetTypedResourceGen
       ( msg, list_name, 4, false, false, false );

      // The old list is deleted first so the message data holds one list under that name; with
      // menu_list null the list is only removed, and BrowserCallback then reports the missing
      // list.
      if ( list != null )  // delete the old list
        GlgUtil.cpDeleteObject( msg, list );

      if ( menu_list != null )
      {
        // Renamed so BrowserCallback, SetBrowserTag and SetBrowserAlarm find it by name.
        menu_list.name = list_name;
        // Store the new list in the message.
        ( (GlgContainer) msg ).Add( menu_list, 0, 0, null, null );
      }
    }
  }


  /**
   * The viewport's handler object is a GlgFunction whose func field is the handler instance; it is
   * returned only when it is a GlgBrowserHandler, otherwise an error is reported and null
   * returned.
   */
  static GlgBrowserHandler GetBrowserHandler( GlgObject viewport )
  {
    GlgObject handler;
    handler = ( viewport.object_kind == 13 ) ? ( (GlgViewport) viewport ).handler : ( (GlgLightViewport) viewport ).handler;

    if ( handler == null )
    {
      GlgGlobal.ErrorHandler( "Unset browser.", 1, null );
      return null;
    }

    GlgHandler func;
    func = ( ( (GlgFunction) handler ).func );

    if ( func != null && func instanceof GlgBrowserHandler )
      return (GlgBrowserHandler) func;
    else
    {
      GlgGlobal.ErrorHandler( "Invalid browser handler.", 1, null );
      return null;
    }
  }

  /**
   * Writes new_path into the Path text, mirrors it into LastPathValue so an unedited LosingFocus
   * later sees no change, and with set_display also updates PathDisplay. The single-pick branch of
   * BrowserCallback is the one caller here that passes false.
   */
  static void SetBrowserPath( GlgObject viewport, String new_path, GlgObject local_vp, boolean set_display )
  {
    GlgHUtil.SetSubTextString( viewport, new_path, "Path", local_vp, true );

    // Keep LastPathValue in sync with the Path field.

    GlgObject msg;
    msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
    if ( msg != null )
      GlgResUtil.obSetTypedResourceGen( msg, "LastPathValue", 1, new_path, false, false );

    if ( set_display )
      SetBrowserPathDisplay( viewport, new_path, local_vp );
  }

  /**
   * Same as SetBrowserPath for the Filter field and LastFilterValue; the callers here all pass
   * "*".
   */
  static void SetBrowserFilter( GlgObject viewport, String new_filter, GlgObject local_vp )
  {
    GlgHUtil.SetSubTextString( viewport, new_filter, "Filter", local_vp, false );

    GlgObject msg;
    msg = ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
    if ( msg != null )
      GlgResUtil.obSetTypedResourceGen( msg, "LastFilterValue", 1, new_filter, false, false );
  }


  /**
   * Falls back to the viewport when no message data exists. The value is replaced and
   * obChangeLocalVP called only when it differs; two nulls compare equal, and null against a
   * string differs.
   */
  static void SetBrowserPathDisplay( GlgObject viewport, String path, GlgObject local_vp )
  {
    GlgObject msg, path_display;
    msg = ( viewport.object_kind == 13 ?
            ( (GlgViewport) viewport ).hdata : ( (GlgLightViewport) viewport ).hdata );
    if ( msg == null )
      msg = viewport;

    // Update the DataValue contained in the pathDisplay resource.

    path_display = GlgResUtil.obGetTypedResource( msg, "PathDisplay", 2, 1, false, false );

    if ( path_display != null )
    {
      if ( ( (GlgSDataValue) path_display ).value != null && path != null ?
           !( (GlgSDataValue) path_display ).value.equals( path ) :
           ( (GlgSDataValue) path_display ).value != path )
      {
        ( (GlgSDataValue) path_display ).value = path;

        // Update local VIEWPORT.
        path_display.obChangeLocalVP( local_vp );
      }
    }
  }


  /* Add the "..", "/", "." and "~" navigation entries to the resource list,
  creating the list if needed.  Returns the list. */

  static GlgObject AddEntries( GlgObject element_list, String old_path, int browser_type )
  {
    boolean add_dir_up, add_dir_this;
    boolean add_dir_sep;
    boolean add_home_dir;

    switch ( browser_type )
    {
      case 1:  // Do not add elements to the list.
        break;

      case 2:  // Resource browser.
      {
        // Example: old_path "a/b" with an object selected adds all four entries; "/" adds only "."
        // (with an object selected) and "~", being top level and already the separator.
        int add_entry_cnt;

        // Add ".." if path is not top-level.
        add_dir_up = IsTopResource( old_path ) ? false : true;
        // "." needs a selected object and is left out when already at ".".
        add_dir_this = ( GlgGlobal.selected_object != null && !".".equals( old_path ) );
        add_dir_sep = !"/".equals( old_path );
        add_home_dir = !"~".equals( old_path );

        add_entry_cnt = ( add_dir_up ? 1 : 0 ) + ( add_dir_sep ? 1 : 0 ) + ( add_dir_this ? 1 : 0 );
        add_entry_cnt += ( add_home_dir ? 1 : 0 );

        // With nothing to add the list is returned as given, possibly null.
        if ( add_entry_cnt == 0 )
          break;

        // Check if element_list exists.

        if ( element_list == null )  // need to create list
          element_list = new GlgList( 6 );

        // Allocate buffer elements.
        for ( int i = 0; i < add_entry_cnt; i++ )
        {
          // Blank string values are added first and named afterwards by stepping from the list's
          // start once per flag, in the order "..", "/", ".", "~".
          GlgSDataValue name;
          name = new GlgSDataValue( (String) null );
          ( (GlgContainer) element_list ).Add( name, 2, 0, null, null );
        }

        if ( element_list.object_kind == 10 )
          ( (GlgList) element_list ).current_index = ( (GlgList) element_list ).start;
        else
          ( (GlgDynArray) element_list ).current_index = -1; // invalid index

        // Set ".." entry name.
        if ( add_dir_up )
        {
          ( (GlgObject) ( ( element_list.object_kind == 10 ) ? ( (GlgList) element_list ).lsGetElemSetNext() : ( (GlgDynArray) element_list ).array[++( (GlgDynArray) element_list ).current_index] ) ).name = "..";
        }

        // Set "/" entry name.
        if ( add_dir_sep )
        {
          ( (GlgObject) ( ( element_list.object_kind == 10 ) ? ( (GlgList) element_list ).lsGetElemSetNext() : ( (GlgDynArray) element_list ).array[++( (GlgDynArray) element_list ).current_index] ) ).name = "/";
        }

        // Set the "." entry name.
        if ( add_dir_this )
        {
          ( (GlgObject) ( ( element_list.object_kind == 10 ) ? ( (GlgList) element_list ).lsGetElemSetNext() : ( (GlgDynArray) element_list ).array[++( (GlgDynArray) element_list ).current_index] ) ).name = ".";
        }

        // Set the "~" entry name.
        if ( add_home_dir )
        {
          ( (GlgObject) ( ( element_list.object_kind == 10 ) ? ( (GlgList) element_list ).lsGetElemSetNext() : ( (GlgDynArray) element_list ).array[++( (GlgDynArray) element_list ).current_index] ) ).name = "~";
        }

        break;
      }

      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        break;
    }

    return element_list;
  }


  /**
   * Empty, "/", "." and "~" count as top level; any other path, e.g. "a", does not. Expects a
   * non-null path.
   */
  static boolean IsTopResource( String path )
  {
    if ( path.length() == 0 || "/".equals( path ) || ".".equals( path ) || "~".equals( path ) )
      return true;

    return false;
  }


  /* Return the parent path of path.  If add_sep is set, append a trailing
  "/" to a non-empty result. */

  static String CreateStepBackName( String path, boolean add_sep )
  {
    String ret_val;
    ret_val = CreateStepBackNameGen( path );

    // Example: with add_sep, "a/b/c" gives "a/b/"; "/" stays "/" since it already ends with the
    // separator; an empty result stays empty.
    if ( add_sep && ret_val != null && ret_val.length() != 0 &&
         ret_val.charAt( ret_val.length() - 1 ) != '/' )
    {
      ret_val += '/';
    }

    return ret_val;
  }


  /* Remove the rightmost path element.  An empty path yields "..", a path
  ending with ".." or a "~" path gets "/.." appended, and "/" has no
  parent. */
  static String CreateStepBackNameGen( String path )
  {
    // Examples: "a/b/c" gives "a/b"; "x/.." gives "x/../.."; "abc" gives the empty string; "/abc"
    // gives "/"; "~" gives "~/.."; "~/a" gives "~".
    int len;
    len = path.length();

    if ( len == 0 )
      return "..";

    // Path already ends with "..": append another "..".
    if ( len >= 2 && path.charAt( len - 1 ) == '.' && path.charAt( len - 2 ) == '.' )
    {
      String result;

      result = path + '/';
      result += "..";

      return result;
    }

    int ptr;
    // The backward scan stops at index 0 even without a separator, so a single-component path is
    // settled by the index-0 checks below.
    ptr = len - 1;

    if ( ptr < 0 )
      ptr = 0;

    // Search backwards for the last separator.
    while ( true )
    {
      if ( ptr == 0 )
        break;

      if ( path.charAt( ptr ) == '/' )
        break;
      ptr--;
    }

    // At index 0 a leading "/" yields the root and a leading "~" yields the path with "/.."
    // appended; otherwise the result is the empty string.
    if ( ptr == 0 )
    {
      if ( path.charAt( ptr ) == '/' )
        return "/";

      if ( path.charAt( ptr ) == '~' )
        return path + '/' + "..";

      if ( len == 0 )
        return "..";

      return path.substring( 0, ptr );
    }

    return path.substring( 0, ptr );
  }


  /* Return the browser type stored in the TypeObject resource; defaults to
  the resource browser. */
  static int GetBrowserType( GlgObject viewport )
  {
    GlgObject type_obj;

    // Example: "Tag" gives 4. An unknown string reports an error and still returns 2, so such a
    // browser acts as a resource browser.
    type_obj = GlgResUtil.obGetTypedResource( viewport, "TypeObject",
     2, 1, true, false );

    if ( "Resource".equals( ( (GlgSDataValue) type_obj ).value ) )
      return 2;
    else if ( "Tag".equals( ( (GlgSDataValue) type_obj ).value ) )
      return 4;

    else if ( "Alarm".equals( ( (GlgSDataValue) type_obj ).value ) )
      return 5;
    else
    {
      GlgGlobal.ErrorHandler( "Unknown browser type.", 2, null );
    }

    return 2;
  }

  /* Set the browser type in the TypeObject resource and re-setup the handler
  if the type changed. */
  static boolean SetBrowserType( GlgObject viewport, String browser_type_str )
  {
    // Returns false only for a null string or a missing TypeObject, and true otherwise, also when
    // the type is unchanged.
    if ( browser_type_str == null )
      return false;

    GlgObject type_obj;

    type_obj = GlgResUtil.obGetTypedResource( viewport, "TypeObject",
     2, 1, true, false );

    if ( type_obj == null )
      return false;

    if ( !browser_type_str.equals( ( (GlgSDataValue) type_obj ).value ) )
    {
      ( (GlgSDataValue) type_obj ).value = browser_type_str;

      // Re-setup runs only when hi_setup is set and a handler object exists, so the new type takes
      // effect through a fresh setup pass.
      if ( viewport.hi_setup &&
           ( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).handler : ( (GlgLightViewport) viewport ).handler ) != null )
      {
        // Re-setup the handler for the new type.
        GlgHIUtil.obReSetup( viewport.object_kind == 13 ? ( (GlgViewport) viewport ).handler
         : ( (GlgLightViewport) viewport ).handler, null, false );
      }
    }

    return true;
  }

  /**
   * Maps TagTypeObject to the tag type passed to obQueryTags and cpFindTag: missing or "DataTags"
   * gives 1, "ExportTags" 2, "ExportDynTags" 4; any other string reports an error and gives 1.
   */
  static int GetTagBrowserType( GlgObject viewport )
  {
    GlgObject tag_type_obj;

    tag_type_obj = GlgResUtil.obGetTypedResource( viewport, "TagTypeObject", 2, 1, false, false );

    if ( tag_type_obj != null && !"DataTags".equals( ( (GlgSDataValue) tag_type_obj ).value ) )
    {
      if ( "ExportTags".equals( ( (GlgSDataValue) tag_type_obj ).value ) )
        return 2;
      else if ( "ExportDynTags".equals( ( (GlgSDataValue) tag_type_obj ).value ) )
        return 4;
      else
      {
        GlgGlobal.ErrorHandler( "Unknown tag type of a tag browser.", 2, null );
      }
    }

    return 1;
  }

  /**
   * The source and dual-display options are sensitive only for tag type 1; both source toggles are
   * switched off, and DualDisplay is on only for type 1, so type 2 leaves all three off and
   * insensitive.
   */
  static void SetTagBrowserType( GlgObject viewport, int browser_type )
  {
    // Enable or Disable "FilterBySource", "SortBySource", "DualDisplay".
    boolean active;

    active = ( browser_type == 1 );

    GlgAWT.SetNamedObjectSensitivity( viewport, "FilterBySource", active, false );
    GlgAWT.SetNamedObjectSensitivity( viewport, "SortBySource", active, false );
    GlgAWT.SetNamedObjectSensitivity( viewport, "DualDisplay", active, false );

    GlgHUtil.SetHandlerDValue( viewport, "SortBySource/OnState", 0.0, null, false );
    GlgHUtil.SetHandlerDValue( viewport, "FilterBySource/OnState", 0.0, null, false );
    GlgHUtil.SetHandlerDValue( viewport, "DualDisplay/OnState", active ? 1.0 : 0.0, null, false );
  }

  /**
   * Moves text focus to the named object unless its screen reports scNativeWidgetBG; force skips
   * the visibility test, as case 5 does for event ID 102.
   */
  static void SetBrowserFocus( GlgObject msg, String path_name, boolean force )
  {
    GlgObject path;

    path = (GlgObject) GlgResUtil.obGetTypedResourceGen
     ( msg, path_name, 4, true, false, false );

    if ( path != null && !( ( (GlgScreen) ( (GlgViewport) path ).screen ).scNativeWidgetBG() ) &&
         ( force || ( (GlgScreen) ( (GlgViewport) path ).screen ).visible ) )
      GlgTextHandler.SetFocus( path );
  }

  /**
   * Gives up focus only for a screen that reports scNativeWidgetBG and only if that object
   * currently holds focus, so focus elsewhere is untouched.
   */
  static void ResetBrowserFocus( GlgObject msg, String path_name )
  {
    GlgObject path;

    path = (GlgObject) GlgResUtil.obGetTypedResourceGen
     ( msg, path_name, 4, true, false, false );

    if ( path != null && ( (GlgScreen) ( (GlgViewport) path ).screen ).scNativeWidgetBG() )
    {
      if ( GlgTextHandler.GetFocus() == path )
        GlgTextHandler.SetFocus( null );  // yield focus
    }
  }


  /**
   * Accepts the viewport or the message data, since both hold Menu; returns null unless the menu
   * is a list widget.
   */
  static Object GetBrowserListWidget( GlgObject viewport )
  {
    GlgObject menu;

    menu = GlgResUtil.obGetTypedResource( viewport, "Menu", 13, 0, true, false );

    if ( menu != null &&
         ( (GlgScreen) ( (GlgViewport) menu ).screen ).widget_type == 25 )
      return GlgAWT.GetMotifListWidget( menu );

    return null;
  }

  /**
   * Resource browsers have no selection reference and are skipped. The widget selection is cleared
   * with callbacks suppressed so it is not reported, then the reference is emptied.
   */
  static void ResetBrowserSelection( GlgObject viewport, GlgObject msg )
  {
    int browser_type = GetBrowserType( viewport );
    if ( browser_type != 4 && browser_type != 5 )
      return;

    GlgBrowserHandler handler;
    handler = GlgBrowserHandler.GetBrowserHandler( viewport );
    if ( handler == null )
      return;

    boolean suppress_cb;
    suppress_cb = handler.SuppressCallback;
    handler.SuppressCallback = true;

    // Clear the list selection.
    Object widget;
    widget = GetBrowserListWidget( msg );
    if ( widget != null )
      GlgAWT.ListClearSelection( widget, false );

    handler.SuppressCallback = suppress_cb;

    GlgObject ref;

    ref = (GlgObject) GlgResUtil.obGetTypedResourceGen
     ( msg, ( browser_type == 4 ) ? "SelectedTagObjectRef" :
       "SelectedAlarmObjectRef", 4, true, false, false );

    if ( ref != null )
      ( (GlgResourceReference) ref ).object = null;
  }


  /**
   * Finds the tag named value in TagList, matching on the source when FilterBySource is on,
   * selects its row and stores it in SelectedTagObjectRef; an empty value, a missing list or a
   * failed lookup stores null. "$unnamed" is searched as the empty name, the reverse of
   * BrowserCallback.
   */
  void SetBrowserTag( GlgObject viewport, GlgObject msg, String value )
  {
    GlgObject tag_obj;

    if ( value == null || value.length() == 0 )
      tag_obj = null;
    else
    {
      GlgObject tag_list;
      int index;

      if ( value.equals( "$unnamed" ) )
        value = "";

      tag_list = (GlgObject) GlgResUtil.obGetTypedResourceGen
       ( msg, "TagList", 4, false, false, false );

      if ( tag_list == null )
        tag_obj = null;
      else
      {
        tag_obj = GlgDynArray.cpFindTag( tag_list, value, (int) GlgHUtil.GetHandlerDValue
         ( viewport, "FilterBySource/OnState", 0.0 ) != 0, 0, GetTagBrowserType( viewport ), false );

        if ( tag_obj == null )
        {
          GlgGlobal.ErrorHandler( "Tag not found", 2, null );
          tag_obj = null;
        }
        else if ( tag_obj.object_kind != 2 && tag_obj.object_kind != 3 )
        {
          GlgGlobal.ErrorHandler( "Invalid tag object type", 1, null );
          tag_obj = null;
        }

        if ( tag_obj != null )
        {
          // The position in TagList is the widget row, because SetBrowserMenu loaded the widget
          // from this same list.
          index = tag_list.GetIndexInternal( tag_obj );
          SelectListElem( msg, index );
        }
      }
    }

    GlgObject ref;

    ref = (GlgObject) GlgResUtil.obGetTypedResourceGen
     ( msg, "SelectedTagObjectRef", 4, true, false, false );

    if ( ref != null )
      ( (GlgResourceReference) ref ).object = tag_obj;
  }

  /**
   * Alarm counterpart of SetBrowserTag, searching AlarmList with cpFindAlarm and storing the
   * result, or null, in SelectedAlarmObjectRef.
   */
  void SetBrowserAlarm( GlgObject viewport, GlgObject msg, String value )
  {
    GlgObject alarm_obj;

    if ( value == null || value.length() == 0 )
      alarm_obj = null;
    else
    {
      GlgObject alarm_list;
      int index;

      if ( value.equals( "$unnamed" ) )
        value = "";

      alarm_list = (GlgObject) GlgResUtil.obGetTypedResourceGen
       ( msg, "AlarmList", 4, false, false, false );

      if ( alarm_list == null )
        alarm_obj = null;
      else
      {
        alarm_obj = GlgDynArray.cpFindAlarm( alarm_list, value, 0 );

        if ( alarm_obj == null )
        {
          GlgGlobal.ErrorHandler( "Alarm not found", 2, null );
          alarm_obj = null;
        }
        else if ( alarm_obj.object_kind != 2 )
        {
          GlgGlobal.ErrorHandler( "Invalid alarm object type", 1, null );
          alarm_obj = null;
        }

        if ( alarm_obj != null )
        {
          index = alarm_list.GetIndexInternal( alarm_obj );
          SelectListElem( msg, index );
        }
      }
    }

    GlgObject ref;

    ref = (GlgObject) GlgResUtil.obGetTypedResourceGen
     ( msg, "SelectedAlarmObjectRef", 4, true, false, false );

    if ( ref != null )
      ( (GlgResourceReference) ref ).object = alarm_obj;
  }

  /**
   * Selects row index, or clears the selection for a negative index, with callbacks suppressed and
   * the previous flag restored. The first argument may be the message data, as SetBrowserTag and
   * SetBrowserAlarm pass.
   */
  void SelectListElem( GlgObject viewport, int index )
  {
    Object widget;
    widget = GetBrowserListWidget( viewport );

    if ( widget == null )
      // No list widget.
      return;

    boolean suppress_cb;
    suppress_cb = SuppressCallback;
    SuppressCallback = true;

    if ( index >= 0 )
      GlgAWT.ListSetItemState( widget, false, index, 1 );
    else
      GlgAWT.ListClearSelection( widget, false );

    SuppressCallback = suppress_cb;
  }


  /**
   * Returns the tag object of a data point (kind 3) or data value (kind 2). Type 0 takes either, 1
   * requires a data value, 2 and 4 require a data point; other types and wrong kinds report an
   * error and return null, as does a missing tag, which is reported unless suppress_warnings.
   */
  static GlgObject obGetTag( GlgObject obj, int object_type, boolean suppress_warnings )
  {
    if ( obj == null )
      return null;

    GlgObject tag;

    switch ( object_type )
    {
      case 0:  // Any tag.
        if ( obj.object_kind == 3 )
          tag = ( (GlgDataPoint) obj ).tag_obj;
        else if ( obj.object_kind == 2 )
          tag = ( (GlgDataValue) obj ).tag_obj;
        else
        {
          GlgGlobal.ErrorHandler( "Invalid tag parent type.", 1, null );
          return null;
        }
        break;

      case 1:  // Data tag.
        if ( obj.object_kind != 2 )
        {
          GlgGlobal.ErrorHandler( "Invalid data tag parent.", 1, null );
          return null;
        }
        tag = ( (GlgDataValue) obj ).tag_obj;
        break;

      case 2:  // Export tags.
      case 4:
        if ( obj.object_kind != 3 )
        {
          GlgGlobal.ErrorHandler( "Invalid export tag list parent.", 1, null );
          return null;
        }
        tag = ( (GlgDataPoint) obj ).tag_obj;
        break;

      default:
        GlgGlobal.ErrorHandler( "Invalid tag list type.", 1, null );
        return null;
    }

    if ( tag == null )
    {
      if ( !suppress_warnings )
        GlgGlobal.ErrorHandler( "Null tag object.", 1, null );
      return null;
    }

    return tag;
  }


  /**
   * Only selections, not deselections, are reported, as single picks.
   */
  public void itemStateChanged( ItemEvent e )
  {
    if ( e.getStateChange() == ItemEvent.SELECTED )
      BrowserCallback( true, false );
  }

  /**
   * An action event from the list is reported as a double-click.
   */
  public void actionPerformed( ActionEvent e )
  {
    BrowserCallback( true, true );
  }


  /**
   * The location check drops double-clicks on empty space past the last row; clicks with a count
   * of three or more are ignored too.
   */
  public void mouseClicked( MouseEvent e )
  {
    // Only honor double-clicks over list items.
    if ( e.getClickCount() == 2 && GlgSwing.LocationToIndex( list, e ) != -1 )
      BrowserCallback( true, true );
  }

  public void mouseEntered( MouseEvent e )
  {
  }

  public void mouseExited( MouseEvent e )
  {
  }

  public void mousePressed( MouseEvent e )
  {
  }

  public void mouseReleased( MouseEvent e )
  {
  }

  /**
   * An empty selection (-1) reports nothing; the local list shadows the field and is only used for
   * this check.
   */
  public void valueChanged( ListSelectionEvent e )
  {
    // Report a selection of a list item.
    JList list = (JList) e.getSource();
    if ( list.getSelectedIndex() != -1 )
      BrowserCallback( true, false );
  }


  /**
   * Set by the first case of EntryPoint and cleared by case 4.
   */
  GlgObject viewport;
  /**
   * Set only when the menu is a list widget; mouseClicked uses it to locate rows and
   * BrowserCallback reads the current row from it.
   */
  Object list;  // saved List Widget
  /**
   * True while the handler changes the list itself; BrowserCallback ignores events then.
   */
  boolean SuppressCallback;
}
