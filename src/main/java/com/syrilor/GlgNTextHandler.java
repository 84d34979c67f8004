/*
 * Binds a native AWT or Swing text component to a viewport's resources. On event type 1 it
 * collects TextString, the optional numeric-format resources and the limits into a message object
 * (hdata), then registers itself as document and action listener. Typing flows through TextChanged
 * into TextString and, for an "integer" or "double" InputFormat, through NValidateText into Value
 * and InputInvalid. Enter and focus loss run NValidateActivate, which may clamp the value and
 * rewrite the text from Value, while outside changes to Value set UpdateStringFromValue so the
 * next event of type 2 reformats the text. The SuppressCallback, Entered and SuppressStringUpdate
 * flags keep these paths from re-triggering each other.
 */
package com.syrilor;

import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * One instance serves one viewport; the boolean fields are that instance's guards, while
 * LastSelectedVP and the parse objects are static and shared by every instance.
 */
class GlgNTextHandler implements GlgHandler,TextListener,ActionListener,DocumentListener
{

 /**
  * SuppressCallback makes the listener callbacks return at once during programmatic SetText;
  * TextLock blocks nested LosingFocus or Activate messages; Entered is true while user input is
  * being stored, so event type 2 leaves the widget text alone; SuppressStringUpdate tells event
  * type 3 that Value changed from typing.
  */
 boolean SuppressCallback,TextLock,Entered,SuppressStringUpdate,UpdateStringFromValue;

 GlgObject viewport;

 /**
  * Viewport whose text was last selected or had its caret moved to the end; NSelectAllText skips
  * selecting it again, and typing or event type 4 clears it.
  */
 static GlgObject LastSelectedVP;

 /**
  * Created lazily in NValidateText and used only inside a block synchronized on this class,
  * because one DecimalFormat and ParsePosition are shared by all instances.
  */
 static DecimalFormat decimal_format;
 static ParsePosition parse_position;

 /**
  * Returns a fresh handler with every flag false, not a copy of this instance's state.
  */
 public GlgHandler Clone()
 {
  return new GlgNTextHandler();
 }

 public void EntryPoint( GlgCallEvent mi )
 {
  Object component;
  GlgDocumentFilter filter;
  GlgObject hdata,format,value,text_string,value_link,old_value,new_input,text_object,
            format_invalid,active,selectAll,max_length,value_format,min_val,max_val,enforce;
  boolean convert;
  String new_text;
  int new_type;

  // Stored on every event because the listener callbacks receive no viewport and read this field.
  viewport = mi.object;
  switch( mi.type )
  {
   case 1:
    if( viewport.object_kind != 13 )
    {
     GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
     return;
    }

    // Only widget types 19 and 26 are accepted; of these, only type 19 reads InputFormat, gets an
    // ActionListener and has newlines stripped in SetMotifTextString.
    if( ( (GlgScreen) ((GlgViewport) viewport).screen ).widget_type != 19 &&
        ( (GlgScreen) ((GlgViewport) viewport).screen ).widget_type != 26 )
    {
     GlgGlobal.ErrorHandler( "Invalid widget type for GlgNText handler.", 2, null );
     return;
    }

    SuppressCallback = TextLock = Entered = SuppressStringUpdate = UpdateStringFromValue = false;
    convert = false;

    // TextString is taken from the viewport's own string resource first, else from TextObject's
    // data, else a new value, so hdata always ends up holding a TextString.
    text_object = text_string = GlgResUtil.obGetTypedResource( viewport, "TextString", 2, 1, false, true );

    if( text_string != null )
     text_object = null;
    else
    {
     text_object = GlgResUtil.obGetTypedResource( viewport, "TextObject", 15, 0, false, true );
     if( text_object != null )
     {
      // The text object's data value is renamed so that looking up "TextString" on hdata finds it.
      text_string = ((GlgDataPoint) ((GlgText) text_object).text_data_obj).data_obj;
      text_string.name = "TextString";
     }
     else if( text_string == null )
     {
      text_string = new GlgSDataValue( (String) null );
      text_string.name = "TextString";
     }
    }

    value_link = GlgResourceReference.obCreateHardLink( text_string, "TextString", null );
    active = GlgResUtil.obGetTypedResource( viewport, "ActiveState", 2, 2, false, true );
    max_length = GlgResUtil.obGetTypedResource( viewport, "MaxLength", 2, 2, false, true );

    if( ((GlgScreen) ((GlgViewport) viewport).screen).widget_type == 19 )
     format = GlgResUtil.obGetTypedResource( viewport, "InputFormat", 2, 1, false, true );
    else
     format = null;

    selectAll = GlgResUtil.obGetTypedResource( viewport, "SelectAllOnFocus", 2, 2, false, true );
    format_invalid = old_value = new_input = min_val = max_val = value_format = enforce = null;
    // A numeric format creates default InputInvalid and Value resources when missing, plus a
    // NewInput flag; "string" and "password" add only the format, and any other value reports an
    // error while convert stays true.
    if( format != null && (new_text = ((GlgSDataValue) format).value) != null )
    {
     convert = true;
     if( new_text.equals( "integer" ) || new_text.equals( "double" ) )
     {
      if( (format_invalid = GlgResUtil.obGetTypedResource( viewport, "InputInvalid", 2, 2, false, true )) == null )
      {
       format_invalid = new GlgDDataValue( null );
       format_invalid.name = "InputInvalid";
      }

      if( (value = GlgResUtil.obGetTypedResource( viewport, "Value", 2, 2, false, true )) == null )
      {
       value = new GlgDDataValue( null );
       value.name = "Value";
      }

      // Value enters hdata through a hard link named Value, which is what the later "Value"
      // lookups on hdata reach.
      old_value = GlgResourceReference.obCreateHardLink( value, "Value", null );

      // NewInput exists only in hdata: TextChanged sets it to 1 and NValidateActivate clears it,
      // so focus loss validates only after typing.
      new_input = new GlgDDataValue( null );
      new_input.name = "NewInput";

      min_val = GlgResUtil.obGetTypedResource( viewport, "MinValue", 2, 2, false, true );
      max_val = GlgResUtil.obGetTypedResource( viewport, "MaxValue", 2, 2, false, true );
      enforce = GlgResUtil.obGetTypedResource( viewport, "EnforceRange", 2, 2, false, true );
      value_format = GlgResUtil.obGetTypedResource( viewport, "ValueFormat", 2, 1, false, true );
      // Set so that the first event of type 2 formats the text from Value.
      UpdateStringFromValue = !Entered;
     }
     else if( !new_text.equals( "string" ) && !new_text.equals( "password" ) )
      GlgGlobal.ErrorHandler( "Invalid InputFormat value.", 2, null );
    }

    // Every later method finds its resources in hdata by name, so renamed resources are missing
    // until the handler is reset, as the error messages say.
    hdata = GlgHUtil.CreateMessage( viewport );
    if( viewport.object_kind == 13 )
     ((GlgViewport) viewport).hdata = hdata;
    else
     ((GlgLightViewport) viewport).hdata = hdata;

    GlgResUtil.obSetTypedResourceGen( hdata, "Format", 1, "Text", false, false );
    GlgResUtil.obSetTypedResourceGen( hdata, "Origin", 1, ( viewport.name != null ) ? viewport.name : "", false, false );

    if( value_link != null )
     ((GlgContainer) hdata).Add( value_link, 0, 0, null, null );
    if( text_object != null )
     ((GlgContainer) hdata).Add( text_object, 0, 0, null, null );
    if( active != null )
     ((GlgContainer) hdata).Add( active, 0, 0, null, null );
    if( max_length != null )
     ((GlgContainer) hdata).Add( max_length, 0, 0, null, null );
    if( selectAll != null )
     ((GlgContainer) hdata).Add( selectAll, 0, 0, null, null );

    if( format != null )
    {
     if( format != null )
      ((GlgContainer) hdata).Add( format, 0, 0, null, null );

     if( convert )
     {
      if( format_invalid != null )
       ((GlgContainer) hdata).Add( format_invalid, 0, 0, null, null );
      if( old_value != null )
       ((GlgContainer) hdata).Add( old_value, 0, 0, null, null );
      if( new_input != null )
       ((GlgContainer) hdata).Add( new_input, 0, 0, null, null );
      if( min_val != null )
       ((GlgContainer) hdata).Add( min_val, 0, 0, null, null );
      if( max_val != null )
       ((GlgContainer) hdata).Add( max_val, 0, 0, null, null );
      if( enforce != null )
       ((GlgContainer) hdata).Add( enforce, 0, 0, null, null );
      if( value_format != null )
       ((GlgContainer) hdata).Add( value_format, 0, 0, null, null );
     }
    }

    component = GlgAWT.GetNativeWidget( viewport );
    GlgAWT.AddDocumentListener( component, this );

    if( ((GlgScreen) ((GlgViewport) viewport).screen).widget_type == 19 )
     GlgAWT.AddActionListener( component, this );

    // The filter is installed only for a length limit or a numeric format, the only cases that
    // create InputInvalid, and only in a Swing text field: AWT has no document filter.
    if( ( max_length != null || format_invalid != null ) && component instanceof JTextComponent )
    {
     // The filter receives the length limit and the format so it can act on edits before they
     // reach the document.
     if( (filter = new GlgDocumentFilter( max_length, format )) != null )
      ((AbstractDocument) ((JTextComponent) component).getDocument()).setDocumentFilter( filter );
    }
    break;

   case 2:
    hdata = ( (viewport.object_kind == 13) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
    if( hdata == null )
     return;

    // While user input is being stored, the widget already shows the text, so rewriting it here
    // would fight the edit.
    if( Entered )
     break;

    new_type = GetTextInputFormat( hdata );
    if( new_type == 105 || new_type == 100 )
    {
     if( UpdateStringFromValue )
     {
      // Source 118 makes NValidateText check the current Value rather than parse text, clamping it
      // or flagging it out of range; the result is then formatted and parsed back with source 115
      // so InputInvalid matches the text now shown.
      NValidateText( viewport, hdata, new_type, null, true, 118 );
      new_text = NUpdateStringFromValue( viewport, hdata, new_type, true );
      if( new_text != null )
       NValidateText( viewport, hdata, new_type, new_text, true, 115 );
     }
    }
    else
     NUpdateTextString( viewport );

    break;

   case 3:
    hdata = ( (viewport.object_kind == 13) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
    if( hdata == null )
     return;

    ( (viewport.object_kind == 13) ? ((GlgViewport) viewport).handler : ((GlgLightViewport) viewport).handler ).setup_valid = false;

    new_type = GetTextInputFormat( hdata );
    if( new_type == 105 || new_type == 100 )
    {
     value = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "Value", 4, true, false, false );
     // Only a change to Value matters here; a change that came from typing (SuppressStringUpdate)
     // clears the flag so the text being edited is not overwritten.
     if( ((GlgBaseChangeMessage) mi.msg).changedData == value )
     {
      if( SuppressStringUpdate )
      {
       UpdateStringFromValue = false;
       break;
      }
      UpdateStringFromValue = true;
     }
    }

    break;

   case 4:
    // Clears the shared selection memory and detaches hdata; with viewport set to null, event type
    // 5 returns at its null check.
    LastSelectedVP = null;

    if( viewport.object_kind == 13 )
     ((GlgViewport) viewport).hdata = null;
    else
     ((GlgLightViewport) viewport).hdata = null;

    viewport = null;

    break;

   case 5:
    if( viewport == null )
     break;

    hdata = ( (viewport.object_kind == 13) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );

    // Focus events are ignored when hdata is missing or the handler is disabled.
    if( hdata == null || GlgHUtil.IsDisabled( hdata ) )
     break;

    switch( mi.event.getID() )
    {
     case FocusEvent.FOCUS_GAINED:
      if( NHandleSelectAll( viewport ) )
       NSelectAllText( viewport, true );
      GlgHUtil.UpdateSendMessage( viewport, hdata, "Focus", null, true, false );
      break;

     case FocusEvent.FOCUS_LOST:
      // Validation on focus loss happens only if there was typing since the last validation, then
      // the caret moves to the end and LosingFocus is sent once, guarded by TextLock.
      if( NValidateActivate( viewport, hdata, false ) )
       GlgHUtil.UpdateSendMessage( viewport, hdata, "ValueChanged", null, false, false );
      if( NHandleSelectAll( viewport ) )
       NSelectAllText( viewport, false );

      if( !TextLock )
      {
       TextLock = true;
       GlgHUtil.UpdateSendMessage( viewport, hdata, "LosingFocus", null, true, false );
       TextLock = false;
      }
      break;
    }
    break;

   case 6:
    hdata = ( (viewport.object_kind == 13) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
    if( hdata == null )
     return;

    // Standard actions named by the message's Action string are handled here; any other message is
    // passed on to the parent viewport.
    GlgObject msg = mi.message;
    new_text = (String) GlgResUtil.obGetTypedResourceGen( msg, "Action", 1, true, false, false );
    if( !GlgHUtil.ProcessStandardActions( new_text, viewport, hdata ) )
     GlgHUtil.SendParentMessage( viewport, msg );
    break;

  }
 }

 /**
  * A global SelectAllOnFocus of -1 disables and 1 forces select-all; any other value defers to the
  * viewport's SelectAllOnFocus resource outside run mode 1 and API edit mode, and otherwise
  * enables it only for widget type 19.
  */
 static boolean NHandleSelectAll( GlgObject viewport )
 {
  switch( (int) ((GlgDDataValue) GlgGlobal.SelectAllOnFocus).value )
  {
   case -1:
    return false;
   case 1:
    return true;
  }

  GlgObject hdata, selectAll;

  if( GlgGlobal.run_mode != 1 && !GlgGlobal.api_edit_mode )
  {
   hdata = ( ( viewport.object_kind == 13 ) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
   if( hdata == null )
    return false;

   selectAll = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "SelectAllOnFocus", 4, false, false, false );
   return( selectAll != null && ((GlgDDataValue) selectAll).xf_value != 0 );
  }

  return( ( (GlgScreen) ((GlgViewport) viewport).screen ).widget_type == 19 );
 }

 /**
  * Does nothing until the viewport is set up. Focus loss also records the viewport, so the next
  * focus gain on that same viewport finds it equal to LastSelectedVP and does not select all until
  * typing clears it.
  */
 static void NSelectAllText( GlgObject viewport, boolean select_all )
 {
  JTextComponent comp;

  if( viewport.hi_setup )
  {
   if( select_all )
   {
    if( viewport == LastSelectedVP )
     return;

    LastSelectedVP = viewport;

    comp = (JTextComponent) GlgAWT.GetNativeWidget( viewport );
    comp.selectAll();
   }
   else
   {
    LastSelectedVP = viewport;

    comp = (JTextComponent) GlgAWT.GetNativeWidget( viewport );
    comp.setCaretPosition( comp.getText().length() );
   }
  }
 }

 /**
  * Once set up, TextString is read through hdata, before that straight from the viewport; an
  * unchanged string returns early, so no change notification or widget write happens.
  */
 static void NSetTextString( GlgObject viewport, String string, GlgObject changeVP, boolean update )
 {
  GlgObject hdata,str_res;

  if( viewport.hi_setup )
  {
   hdata = ( ( viewport.object_kind == 13 ) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
   str_res = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "TextString", 4, true, false, false );
  }
  else
   str_res = GlgResUtil.obGetTypedResource( viewport, "TextString", 2, 1, false, true );

  if( str_res != null )
  {
   // The null-safe comparison treats two nulls as equal through the == branch.
   if( ( (GlgSDataValue) str_res ).value != null && string != null )
   {
    if( ((GlgSDataValue) str_res ).value.equals( string ) )
     return;
   }
   else if( ( (GlgSDataValue) str_res ).value == string )
    return;

   ((GlgSDataValue) str_res ).value = string;
   str_res.obChangeLocalVP( changeVP );
   if( update && viewport.hi_setup )
    SetMotifTextString( viewport, string );
  }
 }

 static String NGetTextString( GlgObject viewport )
 {
  return GetText( GlgAWT.GetNativeWidget( viewport ) );
 }

 /**
  * Pushes TextString into the widget only when it differs from the shown text and returns
  * TextString's value, or null when hdata or TextString is missing.
  */
 static String NUpdateTextString( GlgObject viewport )
 {
  GlgObject hdata = ( ( viewport.object_kind == 13 ) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
  if( hdata == null )
   return null;

  GlgObject str_res = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "TextString", 4, true, false, false );
  if( str_res == null )
  {
   GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
   return null;
  }

  String new_string = ((GlgSDataValue) str_res).value;
  String text = NGetTextString( viewport );
  if( new_string != null && text != null )
  {
   if( !new_string.equals( text ) )
    SetMotifTextString( viewport, new_string );
  }
  else if( new_string != text )
   SetMotifTextString( viewport, new_string );

  return new_string;
 }

 /**
  * For widget type 19 only the text before the first newline is kept, dropping a trailing '\r':
  * "ab\r\ncd" becomes "ab". SuppressCallback is saved and restored, not reset to false, so a
  * nested call keeps an outer suppression; without it the document listener would treat this write
  * as typing.
  */
 static void SetMotifTextString( GlgObject viewport, String string )
 {
  GlgNTextHandler handler = GetTextHandler( viewport );
  if( handler == null )
   return;

  if( string != null && ((GlgScreen) ((GlgViewport) viewport).screen).widget_type == 19 )
  {
   int crnl = string.indexOf( '\n' );
   if( crnl != -1 )
   {
    int len = crnl;
    // The len check avoids charAt(-1) when the string starts with a newline: "\ncd" becomes "".
    if( len != 0 && string.charAt( len-1 ) == '\r' )
     len--;
    string = string.substring( 0, len );
   }
  }

  Object component = GlgAWT.GetNativeWidget( viewport );
  boolean suppress_callback = handler.SuppressCallback;
  handler.SuppressCallback = true;
  SetText( component, string );
  handler.SuppressCallback = suppress_callback;
 }

 /**
  * Returns the GlgNTextHandler held in the viewport's handler function, reporting an error and
  * returning null otherwise.
  */
 static GlgNTextHandler GetTextHandler( GlgObject viewport )
 {
  GlgObject handler = ( viewport.object_kind == 13 ) ? ((GlgViewport) viewport).handler : ((GlgLightViewport) viewport).handler;
  if( handler == null )
  {
   GlgGlobal.ErrorHandler( "Unset text input.", 1, null );
   return null;
  }

  GlgHandler function = ((GlgFunction) handler).func;
  if( function != null && function instanceof GlgNTextHandler )
   return (GlgNTextHandler) function;

  GlgGlobal.ErrorHandler( "Invalid text handler.", 1, null );
  return null;
 }

 /**
  * The global use_swing flag picks the cast, so the native widget must be of the matching toolkit.
  */
 static String GetText( Object component )
 {
  if( GlgGlobal.use_swing )
   return ( (JTextComponent) component ).getText();
  else
   return ( (TextComponent) component ).getText();
 }

 static void SetText( Object component, String string )
 {
  if( GlgGlobal.use_swing )
   ( (JTextComponent) component ).setText( string );
  else
   ( (TextComponent) component ).setText( string );
 }

 /**
  * Registered only for widget type 19, where it receives the Enter key.
  */
 public void actionPerformed( ActionEvent e )
 {
  EnterKey();
 }

 /**
  * Skipped while SuppressCallback is set, and in run mode 1 or API edit mode for widgets inside
  * the main drawing area. Enter always validates, even with no new typing; ValueChanged follows
  * only for numeric formats, while Activate is always sent once, guarded by TextLock.
  */
 void EnterKey()
 {
  GlgObject hdata;

  if( SuppressCallback || ( ( GlgGlobal.run_mode == 1 || GlgGlobal.api_edit_mode ) && GlgHIUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp, false ) ) )
   return;

  hdata = ( ( viewport.object_kind == 13 ) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
  if( hdata == null )
   return;

  // Entered is held across validation so events of type 2 raised by Value changes do not rewrite
  // the text mid-validation.
  Entered = true;
  boolean convert = NValidateActivate( viewport, hdata, true );
  Entered = false;

  if( convert )
   GlgHUtil.UpdateSendMessage( viewport, hdata, "ValueChanged", null, false, false );

  if( !TextLock )
  {
   TextLock = true;
   GlgHUtil.UpdateSendMessage( viewport, hdata, "Activate", null, false, false );
   TextLock = false;
  }
 }

 public void textValueChanged( TextEvent e )
 {
  TextChanged();
 }

 /**
  * Runs on every insert or removal. Numeric formats mark NewInput and validate without clamping,
  * so bad text only sets InputInvalid, and send Update; other formats send ValueChanged.
  * TextString is stored with update false because the widget already shows the string.
  */
 void TextChanged()
 {
  GlgObject hdata;

  if( SuppressCallback || ( ( GlgGlobal.run_mode == 1 || GlgGlobal.api_edit_mode ) && GlgHIUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp, false ) ) )
   return;

  hdata = ( ( viewport.object_kind == 13 ) ? ((GlgViewport) viewport).hdata : ((GlgLightViewport) viewport).hdata );
  if( hdata == null )
   return;

  // Clearing this lets the next focus gain select all again after the user has typed.
  LastSelectedVP = null;
  Entered = true;

  String message_type = null;
  String string = NGetTextString( viewport );

  int new_type = GetTextInputFormat( hdata );

  if( new_type == 105 || new_type == 100 )
  {
   NSetNewInput( hdata, 1 );
   NValidateText( viewport, hdata, new_type, string, false, 115 );
   message_type = "Update";
  }
  else
   message_type = "ValueChanged";

  NSetTextString( viewport, string, viewport, false );
  Entered = false;

  GlgHUtil.UpdateSendMessage( viewport, hdata, message_type, null, false, false );
 }

 /**
  * Maps InputFormat to the codes the other methods test: "integer" 105, "double" 100, "password"
  * 112, "string" 115; a missing format counts as "string", and an unknown one reports an error and
  * returns 48, which callers treat as non-numeric.
  */
 static int GetTextInputFormat( GlgObject hdata )
 {
  GlgObject format = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "InputFormat", 4, false, false, false );
  String new_string;

  if( format != null && (new_string = ((GlgSDataValue) format).value) != null )
  {
   if( new_string.equals( "integer" ) )
    return 105;
   if( new_string.equals( "double" ) )
    return 100;
   if( new_string.equals( "password" ) )
    return 112;
   if( new_string.equals( "string" ) )
    return 115;

   GlgGlobal.ErrorHandler( "Invalid InputFormat value.", 2, null );
   return 48;
  }
  return 115;
 }

 /**
  * Unless forced, does nothing when UpdateStringFromValue is clear; the Value lookup and its error
  * come first. The text is stored in TextString, the flag cleared, and NUpdateTextString shows it
  * and supplies the return value.
  */
 String NUpdateStringFromValue( GlgObject viewport, GlgObject hdata, int new_type, boolean force )
 {
  String new_string = null;
  String format_string = null;
  GlgObject format;

  GlgObject value = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "Value", 4, true, false, false );
  if( value == null )
  {
   GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
   return null;
  }

  if( !force && !UpdateStringFromValue )
   return null;

  format = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "ValueFormat", 4, false, false, false );
  if( format != null )
   format_string = ((GlgSDataValue) format).value;

  switch( new_type )
  {
   case 105:
    // Integer formatting truncates Value through the int cast: 3.7 gives "3".
    if( format_string != null )
     new_string = GlgUtil.printf( format_string, (int) ((GlgDDataValue) value).value, false );
    else
     new_string = Integer.toString( (int) ((GlgDDataValue) value).value );
    break;
   case 100:
    if( format_string != null )
     new_string = GlgUtil.printf( format_string, ((GlgDDataValue) value).value, false );
    else
     new_string = GlgUtil.DoubleToStringLocal( ((GlgDDataValue) value).value );
    break;
   default:
    GlgGlobal.ErrorHandler( "Invalid InputFormat value.", 1, null );
    return null;
  }

  NSetTextString( viewport, new_string, viewport, false );

  UpdateStringFromValue = false;

  return NUpdateTextString( viewport );
 }

 /**
  * Returns true whenever a numeric format was validated, valid or not, which tells the caller to
  * send ValueChanged. The text is rewritten from Value only when valid, so invalid text stays for
  * the user to correct.
  */
 boolean NValidateActivate( GlgObject viewport, GlgObject hdata, boolean enter )
 {
  int new_type = GetTextInputFormat( hdata );

  if( new_type != 105 && new_type != 100 )
   return false;

  if( !enter && NGetNewInput( hdata ) == 0 )
   return false;

  NSetNewInput( hdata, 0 );

  if( NValidateText( viewport, hdata, new_type, NGetTextString( viewport ), true, 115 ) )
   NUpdateStringFromValue( viewport, hdata, new_type, true );

  return true;
 }

 /**
  * Source 115 parses new_string; other sources range-check the current Value. InputInvalid ends as
  * 0 for valid, 1 for empty or unparsable and 2 for out of range, and the method returns true only
  * for 0, or on an internal error.
  */
 boolean NValidateText( GlgObject viewport, GlgObject hdata, int new_type, String new_string, boolean activate, int source_type )
 {
  double min_val = 0.0D, max_val = 0.0D;
  double invalid, new_value;

  int c, start, len;
  GlgObject format_invalid, value_obj, min_value, max_value;

  if( new_type != 105 && new_type != 100 )
  {
   GlgGlobal.ErrorHandler( "Invalid format.", 2, null );
   return true;
  }

  format_invalid = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "InputInvalid", 4, true, false, false );
  value_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "Value", 4, true, false, false );

  if( format_invalid == null || value_obj == null )
  {
   GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
   return true;
  }

  invalid = 0.0D;
  new_value = 0.0D;
  if( source_type == 115 )
  {
   // Starting at 1 leaves empty, all-space or unparsable text marked invalid.
   invalid = 1.0D;

   if( new_string != null && (len = new_string.length()) != 0 )
   {
    // Trim surrounding spaces and skip a single leading '+' before parsing.
    start = 0;
    c = len-1;
    // The outer loop moves start past leading spaces and the inner one moves c back past trailing
    // spaces; "  +42 " gives start 2 and c 4, the '+' is skipped and "42" is parsed, while an
    // all-space string exits with invalid still 1.
    do
    {
     if( new_string.charAt( start ) != ' ' )
     {
      do
      {
       if( new_string.charAt( c ) != ' ' )
       {
        // The ++start inside the condition consumes the '+' even when the test fails; "+" alone or
        // "+-5" breaks out with invalid 1.
        if( new_string.charAt( start ) == '+' &&
            ( ++start > c || new_string.charAt( start ) == '+' || new_string.charAt( start ) == '-' ) )
         break;

        new_string = new_string.substring( start, c+1 );
        len = new_string.length();

        if( len == 0 )
         break;

        switch( new_type )
        {
         case 100:
          synchronized( GlgNTextHandler.class )
          {
           if( decimal_format == null )
            decimal_format = new DecimalFormat();

           if( parse_position == null )
            parse_position = new ParsePosition( 0 );

           // The shared position is reset each time, and the number counts only if parsing
           // consumed the whole string: "1.5x" stops at index 3 of 4 and stays invalid.
           parse_position.setIndex( 0 );
           parse_position.setErrorIndex( -1 );
           Number n = decimal_format.parse( new_string, parse_position );

           if( n != null && parse_position.getIndex() == len )
           {
            invalid = 0.0D;
            new_value = n.doubleValue();
           }
          }
          break;

         case 105:
          try
          {
           // Text outside the int range, such as "2147483648", throws, leaving invalid at 1.
           new_value = Integer.parseInt( new_string );
           invalid = 0.0D;
          }
          catch( NumberFormatException e )
          {
          }
          break;

         default:
          GlgGlobal.ErrorHandler( "Invalid InputFormat value.", 1, null );
          return true;
        }
        break;
       }
      }
      while( --c >= start );
      break;
     }
    }
    while( ++start != len );
   }
  }
  else
   new_value = ((GlgDDataValue) value_obj).value;

  // Min and max use xf_value only when the resource has both hi_setup and di_setup; otherwise the
  // raw value is used.
  min_value = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "MinValue", 4, false, false, false );
  if( min_value != null )
   min_val = min_value.hi_setup && min_value.di_setup ? ((GlgDDataValue) min_value).xf_value : ((GlgDDataValue) min_value).value;

  max_value = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "MaxValue", 4, false, false, false );
  if( max_value != null )
   max_val = max_value.hi_setup && max_value.di_setup ? ((GlgDDataValue) max_value).xf_value : ((GlgDDataValue) max_value).value;

  boolean beep = false;
  // On activation with EnforceRange on, unparsable text becomes 0 with a beep, and the range check
  // below may then clamp that 0.
  if( invalid != 0.0D && activate && GetEnforceRange( hdata ) )
  {
   invalid = 0.0D;
   new_value = 0.0D;
   beep = true;
  }

  if( invalid == 0.0D )
  {
   if( min_value != null && max_value != null && min_val > max_val )
   {
    // Min > Max, don't check range.
   }
   else if( min_value != null && new_value < min_val )
   {
    // With MinValue 0 and MaxValue 100, typing "150" stores 150 with InputInvalid 2; pressing
    // Enter with EnforceRange on stores 100 and beeps.
    if( activate && GetEnforceRange( hdata ) )
    {
     new_value = min_val;
     beep = true;
    }
    else
     invalid = 2.0D + 0.0D;
   }
   else if( max_value != null && new_value > max_val )
   {
    if( activate && GetEnforceRange( hdata ) )
    {
     new_value = max_val;
     beep = true;
    }
    else
     invalid = 2.0D + 0.0D;
   }
  }

  // Value is written only when it differs; SuppressStringUpdate is true during the notification
  // only for typing, so event type 3 does not schedule a rewrite of text still being edited.
  if( ((GlgDDataValue) value_obj).value != new_value )
  {
   if( !activate )
    SuppressStringUpdate = true;
   else
    SuppressStringUpdate = false;

   ((GlgDDataValue) value_obj).value = new_value;
   value_obj.obChangeLocalVP( viewport );

   SuppressStringUpdate = false;
  }

  // Written only on change, so an unchanged state sends no notification.
  if( ((GlgDDataValue) format_invalid).value != invalid )
  {
   ((GlgDDataValue) format_invalid).value = invalid;
   format_invalid.obChangeLocalVP( viewport );
  }

  if( beep )
   GlgObject.Bell();

  return invalid == 0.0D;
 }

 /**
  * Range enforcement is on when no EnforceRange resource exists; otherwise any nonzero value after
  * int truncation enables it.
  */
 boolean GetEnforceRange( GlgObject hdata )
 {
  int enforce = 1;
  GlgObject resource = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "EnforceRange", 4, false, false, false );
  if( resource != null )
   enforce = (int) ( resource.hi_setup && resource.di_setup ? ((GlgDDataValue) resource).xf_value : ((GlgDDataValue) resource).value );

  return( enforce != 0 );
 }

 void NSetNewInput( GlgObject hdata, int new_input )
 {
  GlgObject resource = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "NewInput", 4, true, false, false );
  if( resource == null )
  {
   GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
   return;
  }

  ((GlgDDataValue) resource).value = new_input;
 }

 /**
  * Returns 1 when NewInput is missing, so focus loss still validates.
  */
 int NGetNewInput( GlgObject hdata )
 {
  GlgObject new_input = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "NewInput", 4, true, false, false );
  if( new_input == null )
  {
   GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
   return 1;
  }

  return (int) ((GlgDDataValue) new_input).value;
 }

 /**
  * Insertions and removals both count as edits; a programmatic setText can fire both, which
  * SuppressCallback silences.
  */
 public void insertUpdate( DocumentEvent e )
 {
  TextChanged();
 }

 public void removeUpdate( DocumentEvent e )
 {
  TextChanged();
 }

 /**
  * Attribute changes do not alter the text, so they are ignored.
  */
 public void changedUpdate( DocumentEvent e )
 {
 }

}
