package com.syrilor;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

////////////////////////////////////////////////////////////////////////
//
//	GlgTextHandler handles a single-line text input viewport. It edits
//	the text string on key events, positions the text cursor on mouse
//	clicks, manages the input focus and sends handler messages to the
//	application.
//
////////////////////////////////////////////////////////////////////////

class GlgTextHandler implements GlgHandler {

  /**
   * The same instance serves every viewport; per-viewport data lives in each viewport's hdata
   * message and the focused viewport is held in the static FocusObject.
   */
  public GlgHandler Clone() { return this; } // stateless handler

  /**
   * Dispatches on call_data.type: 1 initializes, 2 resets scrolling, 4 releases, 5 handles input
   * events, 6 processes handler messages.
   */
  public void EntryPoint( GlgCallEvent call_data ) {
    GlgObject obj;  // local GlgObjects

    obj = call_data.object;
    switch( call_data.type ) {

    // Initialize the handler data.
    case 1:
      if( obj.object_kind != 13 && obj.object_kind != 46 )   // not a viewport
      {
	GlgGlobal.ErrorHandler( "Invalid viewport of the handler.",
			    2, null );
	break;
      }

      {
      /* If required resources can't be found, exit gracefully.  */

      // Find the text object and name its text string data object.
      GlgObject text_obj = GlgResUtil.obGetTypedResource(
	obj, "TextObject", 15, 3, true, true );
      // Without a TextObject no message is created, so later calls find hdata null and return
      // early.
      if( text_obj == null ) break;

      GlgObject string_obj =
	((GlgDataPoint)((GlgText)text_obj).text_data_obj).data_obj;

      string_obj.name = "TextString";

      // If there is an Active state gadget, must pass it to the message.
      GlgObject active_state = GlgResUtil.obGetTypedResource(
	obj, "ActiveState", 2, 2, false, true );

      // Find Focus gadget if any and pass it with the message.
      GlgObject focus = GlgResUtil.obGetTypedResource(
	obj, "Focus", 2, 2, false, true );

      // Make sure that the Focus has correct transformation.
      if( focus != null ) {
	// The Focus gadget starts out matching whether this viewport already holds the global focus,
	// so re-initializing keeps the display consistent.
	if( obj == FocusObject )
	  ((GlgDDataValue)focus).value = 1.;
	else
	  ((GlgDDataValue)focus).value = 0.;

	focus.obChangeLocalVP( obj );
      }

      /* Create a handler message.  */
      GlgObject message = GlgHUtil.CreateMessage( obj );

      if( obj.object_kind == 13 )
	((GlgViewport)obj).hdata = message;
      else
	((GlgLightViewport)obj).hdata = message;

      /* Register Format and Origin string resources. */
      GlgResUtil.obSetTypedResourceGen( message, "Format",
	 1, "Text", false, false );

      GlgResUtil.obSetTypedResourceGen( message, "Origin",
	 1, obj.name!=null? obj.name: "", false, false );

      if( string_obj != null )
	((GlgContainer)message).Add( string_obj, 0, 0, null, null );

      if( text_obj != null )
	((GlgContainer)message).Add( text_obj, 0, 0, null, null );

      if( focus != null )
	((GlgContainer)message).Add( focus, 0, 0, null, null );

      if( active_state != null )
	((GlgContainer)message).Add( active_state, 0, 0, null, null );
      }
      break;

    // Reset the text scrolling and make the cursor visible.
    case 2:
      {
      GlgObject message = (obj.object_kind == 13)?
	((GlgViewport)obj).hdata:
	((GlgLightViewport)obj).hdata;
      if( message == null ) break;

      GlgObject text_obj = (GlgObject)
	GlgResUtil.obGetTypedResourceGen( message, "TextObject",
	    4, true, false, false );
      if( text_obj == null ) {
	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
	    2, null );
	return;
      }

      ((GlgText)text_obj).txInitScroll( false );
      GlgXText.txMakeCursorVisible( text_obj );
      }
      break;

    // Release the handler data.
    case 4:

      // Delete the message.
      if( obj.object_kind == 13 ) {
	((GlgViewport)obj).hdata = null;
      }
      else
      {
	((GlgLightViewport)obj).hdata = null;
      }

      // Releasing clears the global focus if it points here, so SetFocus never tries to unfocus a
      // released viewport.
      if( obj == FocusObject )
	FocusObject = null;
      break;

    // Handle an input event.
    case 5:
      {
      if( obj == null ) break;

      // Retrieve the handler data.
      GlgObject message = (obj.object_kind == 13)?
	((GlgViewport)obj).hdata:
	((GlgLightViewport)obj).hdata;
      if( message == null ) break;

      int etype = call_data.event.getID();
      switch( etype ) {

      case KeyEvent.KEY_PRESSED:
	// Keys are edited only in the viewport holding the global focus, and only while it is active,
	// visible, enabled and not disabled through its message.
	if( obj == FocusObject &&
	    obj.hi_setup && obj.is_visible && obj.is_visible &&
	    !GlgHUtil.IsDisabled( message ) ) {
	  boolean result = false;
	  String message_action = null;
	  GlgObject text_obj = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( message, "TextObject",
		4, true, false, false );

	  if( text_obj == null ) {
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
		2, null );
	    return;
	  }

	  // Zero equals TXA_COMMAND and doubles as "no buffer action", so Enter never reaches
	  // TreatTextEvent.
	  int action = 0;
	  char key = ((KeyEvent)call_data.event).getKeyChar();
	  int code = ((KeyEvent)call_data.event).getKeyCode();
	  int modifiers = ((KeyEvent)call_data.event).getModifiers();

	  // Perform a predefined action based on command keys or
	  // Emacs-style Ctrl key bindings.
	  switch( code ) {
	  case KeyEvent.VK_BACK_SPACE:
	    { action = TXA_DELETE_BACKWARD; };
	    break;
	  // Enter drops the global focus first; later keys to this viewport then fail the focus check
	  // until a click gives focus back.
	  case KeyEvent.VK_ENTER:
	    // Clear Focus after the editor was closed.
	    if( obj == FocusObject ) SetFocus( null );

	    action = TXA_COMMAND;
	    message_action = "Activate";
	    break;
	  case KeyEvent.VK_END:
	    { action = TXA_MOVE_TO_END_OF_LINE; }
	    break;
	  case KeyEvent.VK_HOME:
	    { action = TXA_MOVE_TO_BEGINNING_OF_LINE; }
	    break;
	  case KeyEvent.VK_LEFT:
	    { action = TXA_MOVE_LEFT; }
	    break;
	  case KeyEvent.VK_RIGHT:
	    { action = TXA_MOVE_RIGHT; }
	    break;
	  // With Ctrl the letter keys map to Emacs-style moves and deletes; without it the letter is
	  // inserted as typed.
	  case KeyEvent.VK_A:
	    if( (modifiers & KeyEvent.CTRL_MASK ) != 0 )
	    { action = TXA_MOVE_TO_BEGINNING_OF_LINE; }
	    else
	    { action = TXA_INSERT; }
	    break;
	  case KeyEvent.VK_B:
	    if( (modifiers & KeyEvent.CTRL_MASK ) != 0 )
	    { action = TXA_MOVE_LEFT; }
	    else
	    { action = TXA_INSERT; }
	    break;
	  case KeyEvent.VK_D:
	    if( (modifiers & KeyEvent.CTRL_MASK ) != 0 )
	    { action = TXA_DELETE_FORWARD; }
	    else
	    { action = TXA_INSERT; }
	    break;
	  case KeyEvent.VK_E:
	    if( (modifiers & KeyEvent.CTRL_MASK ) != 0 )
	    { action = TXA_MOVE_TO_END_OF_LINE; }
	    else
	    { action = TXA_INSERT; }
	    break;
	  case KeyEvent.VK_F:
	    if( (modifiers & KeyEvent.CTRL_MASK ) != 0 )
	    { action = TXA_MOVE_RIGHT; }
	    else
	    { action = TXA_INSERT; }
	    break;
	  case KeyEvent.VK_K:
	    if( (modifiers & KeyEvent.CTRL_MASK ) != 0 )
	    { action = TXA_DELETE_TO_END_OF_LINE; }
	    else
	    { action = TXA_INSERT; }
	    break;
	  case KeyEvent.VK_U:
	    if( (modifiers & KeyEvent.CTRL_MASK ) != 0 )
	    { action = TXA_DELETE_LINE; }
	    else
	    { action = TXA_INSERT; }
	    break;
	  case KeyEvent.VK_DELETE:
	    { action = TXA_DELETE_FORWARD; };
	    break;

	  // Pass characters to insert, excluding whitespace. Java events
	  // of action keys carry CHAR_UNDEFINED.
	  default:
	    // Space characters are inserted, but other whitespace such as tab or newline is dropped.
	    if( key != KeyEvent.CHAR_UNDEFINED &&
		(!Character.isWhitespace( key )
		 || Character.isSpaceChar( key )) )
	      action = TXA_INSERT;
	  }

	  // Perform the buffer action.
	  if( action != 0 ) {
	    result = TreatTextEvent( obj, text_obj, action, key, 0 );
	  }

	  // Send a message to the application.
	  if( message_action != null ) {
	    // Enter always sends "Activate"; other keys send "Update" only when the string or cursor
	    // changed.
	    GlgHUtil.UpdateSendMessage( obj, message, message_action,
		null, result, false );
	  } else if( result ) {
	    GlgHUtil.UpdateSendMessage( obj, message, "Update",
		null, true, false );
	  }
	}
	break;

      case 102:
      // AWT FOCUS_GAINED; only this id sends "Focus", the other sends "Update". Events of child
      // viewports are ignored.
      case 1004:   // focus gained

	if( !GlgHUtil.IsDisabled( message ) &&
	    call_data.object == call_data.event_viewport ) {
	  // Control passed to this viewport.
	  if( obj == GetFocus() ) {
	    // Show focus and accept events, if this pane is focused.
	    ShowFocus( obj, true );
	    XSetFocus( obj, true );
	  }
	  else
	    ShowFocus( obj, false );

	  GlgHUtil.UpdateSendMessage( obj, message,
	      etype == 1004? "Focus": "Update", null,
	      true, false );
	}
	break;

      case 103:
      case 1005:   // focus lost

	// Ignore events of child viewports.
	if( call_data.object != call_data.event_viewport )
	  break;

	// If this viewport still holds the global focus, its focus display and native focus are
	// asserted again.
	if( obj == GetFocus() ) {
	  ShowFocus( obj, true );
	  XSetFocus( obj, true );
	}

	if( !GlgHUtil.IsDisabled( message ) ) {
	  GlgHUtil.UpdateSendMessage( obj, message,
	      etype == 1005? "LosingFocus": "Update",
	      null, true, false );
	}
	break;

      case MouseEvent.MOUSE_PRESSED:

	if( !obj.is_visible || GlgHUtil.IsDisabled( message ) )
	  break;

	switch( GlgXScreen.GetButton( call_data.event ) ) {
	case 1:  // Left button

	  // Find text object from the text object name.
	  GlgObject text_obj = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( message, "TextObject",
		4, true, false, false );
	  if( text_obj == null ) {
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
		2, null );
	    return;
	  }

	  // If this pane does not have focus, set it. Otherwise, if a user 
	  // clicked on the text area inside the selected pane, set the cursor 
	  // to the mouse position.
	  if( obj != FocusObject ) {
	    // Set focus at current viewport. If there was a focused one 
	    // before, it loses focus there.
	    SetFocus( obj );
	    // A click on an unfocused viewport only moves focus; the cursor is placed on a later
	    // click.
	    break;
	  }

	  // Both cached points go back through FreeCacheObject on every path, including the early exit
	  // when the pick misses the text.
	  GlgPoint screen_pos = (GlgPoint)GlgUtil.GetCacheObject( 3 );
	  screen_pos.x = ((MouseEvent)call_data.event).getX();
	  screen_pos.y = ((MouseEvent)call_data.event).getY();
	  screen_pos.z = 0.;

	  GlgPoint cursor_pos = (GlgPoint)GlgUtil.GetCacheObject( 3 );

	  // Compute the cursor position at the given screen position.
	  if( !GlgXText.txXfPickToCursorPos( text_obj,
     		   screen_pos, cursor_pos ) ) {
	    if( screen_pos != null ) {
	      GlgUtil.FreeCacheObject( screen_pos, 3 );
	      screen_pos = null;
	    }
	    if( cursor_pos != null ) {
	      GlgUtil.FreeCacheObject( cursor_pos, 3 );
	      cursor_pos = null;
	    }
	    break;
	  }
	  if( screen_pos != null ) {
	    GlgUtil.FreeCacheObject( screen_pos, 3 );
	    screen_pos = null;
	  }

	  // Change cursor position resource if necessary.
	  GlgObject cursor_obj =
	    ((GlgDataPoint)((GlgText)text_obj).cursor_pos_obj).data_obj;
	  // The cursor resource changes and "Update" is sent only when the picked position differs
	  // from the current one.
	  if( ((GlgGDataValue)cursor_obj).value.x != cursor_pos.x ) {
	    ((GlgGDataValue)cursor_obj).value.x = cursor_pos.x;
	    cursor_obj.obChangeLocalVP( obj );

	    GlgHUtil.UpdateSendMessage( obj, message, "Update",
		null, true, false );
	  }

	  if( cursor_pos != null ) {
	    GlgUtil.FreeCacheObject( cursor_pos, 3 );
	    cursor_pos = null;
	  }
	  break;

	// The right button sends "Abort3" with a false result and drops focus if this viewport held
	// it.
	case 3:  // Right button
	  // Abort the operation
	  GlgHUtil.UpdateSendMessage( obj, message, "Abort3", null, false,
									 false );
	  if( obj == FocusObject ) {
	    // Clear Focus after the editor was closed.
	    SetFocus( null );
	  }
	  break;

	} // switch button
	         
	break;

      } // switch etype
      }
      break;

    // Process a handler message.
    case 6:
      {
      // Retrieve the handler data.
      GlgObject message =  (obj.object_kind == 13)?
	((GlgViewport)obj).hdata:
	((GlgLightViewport)obj).hdata;
      if( message == null ) break;

	// Standard actions come first, then actions for a non-empty origin; a message neither claims
	// is passed to the parent.
	String action = (String)GlgResUtil.obGetTypedResourceGen(
			  call_data.message, "Action", 1, true, false, false );

	// Perform standard actions.
	if( GlgHUtil.ProcessStandardActions( action, obj, message ) )
	  break;

	String origin = (String)GlgResUtil.obGetTypedResourceGen(
			  call_data.message, "Origin", 1, true, false, false );

	// Perform actions specific to a particular object from which
	// the action originated, based on the origin string.
	if( origin != null && origin.length() != 0 &&
	    GlgHUtil.ProcessStandardOrigins( action, origin, obj, message ) )
	  break;

      // Pass the message to the parent.
      GlgHUtil.SendParentMessage( obj, call_data.message );
      }
      break;

    } // switch call_data.type
  } // EntryPoint

  /**
   * TXA_COMMAND is zero, which the key handler also uses to mean no buffer action.
   */
  final static int TXA_COMMAND = 0;
  final static int TXA_INSERT = 1;
  final static int TXA_DELETE_FORWARD = 2;
  final static int TXA_DELETE_BACKWARD = 3;
  final static int TXA_MOVE_RIGHT = 4;
  final static int TXA_MOVE_RIGHT_BY_LEN = 5;
  final static int TXA_MOVE_LEFT = 6;
  final static int TXA_DELETE_LINE = 7;
  final static int TXA_DELETE_TO_END_OF_LINE = 8;
  final static int TXA_MOVE_TO_BEGINNING_OF_LINE = 9;
  final static int TXA_MOVE_TO_END_OF_LINE = 10;
  

  /**
   * Applies one edit action and returns true if the string or cursor changed. len is used only by
   * TXA_MOVE_RIGHT_BY_LEN. Nested calls read the string and cursor again.
   */
  static boolean TreatTextEvent( GlgObject obj, GlgObject text_obj,
				 int action, char key, int len ) {
  boolean result = false;

    GlgObject string_obj =
      ((GlgDataPoint)((GlgText)text_obj).text_data_obj).data_obj;
    String old_string = ((GlgSDataValue)string_obj).value;
    int old_string_size = old_string.length();
    GlgObject cursor_obj =
      ((GlgDataPoint)((GlgText)text_obj).cursor_pos_obj).data_obj;
    // The cursor is a double kept in a point's x; it is truncated and clamped to 0..length, so 7
    // on a 5-character string acts as 5.
    int cursor_pos = (int)( ((GlgGDataValue)cursor_obj).value.x );
    if( cursor_pos <= 0 ) cursor_pos = 0;
    else if( cursor_pos > old_string_size ) cursor_pos = old_string_size;

    switch( action ) {
    case TXA_INSERT:
      char char_array[] = new char[ 1 ];
      char_array[ 0 ] = key;
      String new_string;
      if( cursor_pos <= 0 )
	new_string = new String( char_array ) + old_string;
      else if( cursor_pos >= old_string_size )
	new_string = old_string + new String( char_array );
      else
	new_string = old_string.substring( 0, cursor_pos ) +
		     new String( char_array ) +
		     old_string.substring( cursor_pos );

      ((GlgSDataValue)string_obj).value = new_string;
      // This runs after the longer string is stored, so the bound check sees the new length:
      // cursor 3 in "abcde" goes to 4 in the 6-character result.
      TreatTextEvent( obj, text_obj, TXA_MOVE_RIGHT_BY_LEN, (char)0, 1 );

      string_obj.obChangeLocalVP( obj );
      result = true;
      break;

    case TXA_DELETE_FORWARD:
      // Cursor at 0 drops the first character, inside the string the one at the cursor, on the
      // last character the tail; at the end nothing is deleted.
      if( cursor_pos <= 0 && old_string_size > 0 ) {
	((GlgSDataValue)string_obj).value = old_string.substring( 1 );
	result = true;
      }
      else if( cursor_pos < old_string_size-1 ) {
	((GlgSDataValue)string_obj).value =
	  old_string.substring( 0, cursor_pos ) +
	  old_string.substring( cursor_pos + 1 );
	result = true;
      }
      else if( cursor_pos < old_string_size ) {
	((GlgSDataValue)string_obj).value = old_string.substring( 0, cursor_pos );
	result = true;
      }
      else
	result = false;

      if( result )
	string_obj.obChangeLocalVP( obj );
      break;

    case TXA_DELETE_BACKWARD:
      if( cursor_pos > 0 ) {
	// A move left then a forward delete at the new cursor; the non-short-circuit | runs both.
	// "abc" with cursor 2 becomes "ac" with cursor 1.
	result = TreatTextEvent( obj, text_obj, TXA_MOVE_LEFT, (char)0, 0 ) |
		 TreatTextEvent( obj, text_obj, TXA_DELETE_FORWARD, (char)0, 0 );
      }
      break;

    case TXA_MOVE_RIGHT:
    case TXA_MOVE_RIGHT_BY_LEN:
    case TXA_MOVE_LEFT:
    case TXA_MOVE_TO_BEGINNING_OF_LINE:
    case TXA_MOVE_TO_END_OF_LINE:
      GlgObject pos_obj =
	((GlgDataPoint)((GlgText)text_obj).cursor_pos_obj).data_obj;

      switch( action ) {
      case TXA_MOVE_LEFT:
	if( cursor_pos > 0 ) {
	  ((GlgGDataValue)pos_obj).value.x -= 1.;
	  result = true;
	}
	break;

      case TXA_MOVE_RIGHT:
	if( cursor_pos < old_string_size ) {
	  ((GlgGDataValue)pos_obj).value.x += 1.;
	  result = true;
	}
	break;

      case TXA_MOVE_RIGHT_BY_LEN:
	if( cursor_pos > old_string_size- len ) {
	  if( cursor_pos < old_string_size ) {
	    cursor_pos = old_string_size;
	    result = true;
	  }
	}
	else {
	  ((GlgGDataValue)pos_obj).value.x += len;
	  result = true;
	}
	break;

      case TXA_MOVE_TO_BEGINNING_OF_LINE:
	if( cursor_pos != 0 ) {
	  ((GlgGDataValue)pos_obj).value.x = 0;
	  result = true;
	}
	break;

      case TXA_MOVE_TO_END_OF_LINE:
	if( cursor_pos != old_string_size ) {
	  ((GlgGDataValue)pos_obj).value.x = old_string_size;
	  result = true;
	}
	break;
      }

      if( result )
	pos_obj.obChangeLocalVP( obj );
      break;

    case TXA_DELETE_LINE:
      // Both calls always run; with the cursor already at 0 the move reports false, but the delete
      // still empties the string.
      result = TreatTextEvent( obj, text_obj, TXA_MOVE_TO_BEGINNING_OF_LINE,
								(char)0, 0 ) |
	       TreatTextEvent( obj, text_obj, TXA_DELETE_TO_END_OF_LINE,
								(char)0, 0 );
      break;

    case TXA_DELETE_TO_END_OF_LINE:
      if( cursor_pos != old_string_size ) {
	((GlgSDataValue)string_obj).value = old_string.substring( 0, cursor_pos );
	string_obj.obChangeLocalVP( obj );
	result = true;
      }
      break;
    }

    return result;

  } // TreatTextEvent


  /********************* Utility functions ***************************/

  // Sets the value of the Focus gadget.
  static boolean ShowFocus( GlgObject obj, boolean focus ) {

    GlgObject message = (obj.object_kind == 13)?
	((GlgViewport)obj).hdata:
	((GlgLightViewport)obj).hdata;

    if( message == null ) return false;

    GlgObject focus_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen(
	message, "Focus", 4, false, false, false );

    if( focus_obj == null ) return false;

    boolean result = false;

    // Returns true only when the value changed, so callers redraw only then.
    if( focus ) {
      if( ((GlgDDataValue)focus_obj).value != 1. ) {
	((GlgDDataValue)focus_obj).value = 1.;
	result = true;
      }
    }
    else {
      if( ((GlgDDataValue)focus_obj).value != 0. ) {
	((GlgDDataValue)focus_obj).value = 0.;
	result = true;
      }
    }

    if( result )
      focus_obj.obChangeLocalVP( obj );

    return result;

  } // ShowFocus

  // Set or release input focus of the given viewport.
  static void XSetFocus( GlgObject obj, boolean focus ) {

    if( !obj.hi_setup )
      return;

    // A light viewport takes the focus in the window of the viewport holding it.
    GlgObject screen = ((GlgViewport)( obj.object_kind == 13 ? obj : ((GlgViewported)obj).parent_viewport )).screen;

    if( focus )
      ((Component)GlgAWT.GetNativeWidget( screen )).requestFocus();
    else
      ((Component)((GlgScreen)screen).widget).transferFocus();
  }

  // Focused viewport global.
  static GlgObject FocusObject;

  static GlgObject GetFocus() {
    return FocusObject;
  }

  // Focus management
  static void SetFocus( GlgObject obj ) {

    // If focus is not changed, return.
    if( obj == FocusObject )
      return;

    // Clear the old focus.
    GlgObject old_focus_vp = FocusObject;
    // The old viewport loses native focus and its display before the new one gains it; a redraw
    // happens only if the display changed and it is visible.
    if( old_focus_vp != null && old_focus_vp.hi_setup ) {
      XSetFocus( old_focus_vp, false );
      FocusObject = null;
      if( ShowFocus( old_focus_vp, false ) && old_focus_vp.is_visible )
        GlgViewport.vpUpdateDraw( old_focus_vp );
    }

    // The new focus is recorded even for an inactive viewport; only native focus and the display
    // are skipped then.
    FocusObject = obj;
    GlgObject new_focus_vp = FocusObject;
    if( new_focus_vp != null && new_focus_vp.hi_setup ) {
      XSetFocus( new_focus_vp, true );
      if( ShowFocus( new_focus_vp, true ) && new_focus_vp.is_visible )
        GlgViewport.vpUpdateDraw( new_focus_vp );
    }
    
  } // SetFocus

  static String GetTextString( GlgObject obj ) {
    if( obj == null )
      return null;

    // For screens of widget type 19 or 26 the string is read through GlgNTextHandler.
    if( ((GlgScreen)((GlgViewport)obj).screen).widget_type == 19 ||
        ((GlgScreen)((GlgViewport)obj).screen).widget_type == 26 )
      return GlgNTextHandler.NGetTextString( obj );

  // Get the text gadget.
    GlgObject text_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( obj,
			"TextObject", 4, true, false, false );

    if( text_obj == null )
      return null;

    // Access the text string from the text gadget.
    return ((GlgSDataValue)((GlgDataPoint)((GlgText)text_obj).text_data_obj).data_obj).value;
  }

  static void SetTextString( GlgObject obj, String text, GlgObject source ) {
    // A null text is stored as an empty string.
    if( text == null )
      text = "";

    if( ((GlgScreen)((GlgViewport)obj).screen).widget_type == 19 ||
        ((GlgScreen)((GlgViewport)obj).screen).widget_type == 26 ) {
      GlgNTextHandler.NSetTextString( obj, text, source, true );
      return;
    }

  // Get the text gadget.
    GlgObject text_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( obj,
			"TextObject", 4, true, false, false );

    if( text_obj == null )
      return;

    GlgObject text_data_obj =
      ((GlgDataPoint)((GlgText)text_obj).text_data_obj).data_obj;

    // Access the text string from the text gadget.
    if( ((GlgSDataValue)text_data_obj).value == null ||
	text == null?
  	   ((GlgSDataValue)text_data_obj).value != text:
  	   !((GlgSDataValue)text_data_obj).value.equals( text ) ) {
      ((GlgSDataValue)text_data_obj).value = text;
      text_data_obj.obChangeLocalVP( source );
    }

    // Scrolling is reset and the cursor shown only for an active, visible text object.
    if( text_obj.hi_setup && text_obj.is_visible ) {
      // Reset scrolling and show the cursor.
      ((GlgText)text_obj).txInitScroll( true );
      GlgXText.txMakeCursorVisible( text_obj );
    }
  }

} // GlgTextHandler
