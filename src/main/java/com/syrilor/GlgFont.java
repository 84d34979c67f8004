/*
 * Holds one font as a set of per-platform names and hints, each wrapped in a data point holder so
 * it can be streamed, traversed and edited like any other attribute. The public constructor fills
 * in defaults, and the cloning constructor deep-copies each holder. The stream constructor fills
 * the holders through foReadWrite, which both reads and writes and supplies defaults for fields
 * that older file versions lack. SendMessage routes messages to foReadWrite, foTraverse,
 * foHISetup, foReset or foChange, and the last two also forward to the holders through foTraverse.
 */
package com.syrilor;

import java.awt.Font;
import java.awt.FontMetrics;

/**
* GlgFont represents a font primitive. It contains the font names used
* under X Window, Xft, Windows, Java, JavaScript and PostScript.
* <p>
*
* @see GlgObject  
*
*/

public class GlgFont extends GlgObject implements GlgInterface 
{
/**
 * Each holder keeps its value in its data point's data_obj: strings for the names, doubles for the
 * charset and both hints. foTraverse dereferences all nine, so none may be null when a message
 * arrives.
 */
GlgObject	x_name_obj;
GlgObject	xft_name_obj;
GlgObject	win_name_obj;
GlgObject	java_name_obj;
GlgObject	js_name_obj;
GlgObject	ps_name_obj;
GlgObject	multi_byte_hint_obj;
GlgObject	xft_hint_obj;
GlgObject	charset_obj;
/**
 * foInit sets this to true in every constructor, and foHISetup loads the font through GlgXText
 * only when it is false.
 */
boolean	is_reference; 

/**
 * Every constructor leaves these fields at Java defaults, and the cloning constructor does not
 * copy them.
 */
String full_name;
String ps_name;
GlgObject real_font;
int usage_count;
int pixel_size;
Font font_object;
FontMetrics font_metrics;
boolean is_monospaced;
int descent, ascent;
int width, height;

/**
* GlgFont constructor: allocates and initializes a GlgFont. 
* The X, Xft, Windows and JavaScript font names are set to defaults.
* If \c null is passed as the Java font name, a default Java font name
* is used.
* <p>
*
* @param java_name The Java font name. This consists of the font name, font style
* (plain,bold,italic,bold-italic) and font size with dashes in between.
*
* @param ps_name The PostScript font name; may be \c null.
*
* @return The GlgFont object. 
*/
public GlgFont( String java_name, String ps_name )
{
  object_kind = 27;
  object_level = 0;

  obCreate();

  x_name_obj = new GlgSDataPoint( 0, null );
  ((GlgSDataValue) ((GlgDataPoint) x_name_obj).data_obj).value =
	"-adobe-courier-bold-r-normal--12-120-75-75-m-70-iso8859-1";

  xft_name_obj = new GlgSDataPoint( 0, null );
  ((GlgSDataValue) ((GlgDataPoint) xft_name_obj).data_obj).value =
	"Serif-12";

  win_name_obj = new GlgSDataPoint( 0, null );
  ((GlgSDataValue) ((GlgDataPoint) win_name_obj).data_obj).value =
	"Courier New 12";
  
  // A null java_name falls back to a monospaced plain 12 name, so the Java name always has a value
  // after construction.
  java_name_obj = new GlgSDataPoint( 0, null );
  if( java_name != null )
    ((GlgSDataValue) ((GlgDataPoint) java_name_obj).data_obj).value =
	java_name;
  else
    ((GlgSDataValue) ((GlgDataPoint) java_name_obj).data_obj).value =
	"Monospaced-plain-12";

  js_name_obj = new GlgSDataPoint( 0, null );
  ((GlgSDataValue) ((GlgDataPoint) js_name_obj).data_obj).value =
	"12px Courier";

  ps_name_obj = new GlgSDataPoint( 0, null );
  // With a null ps_name the PostScript holder is still created, but its value is left unassigned.
  if( ps_name != null )
    ((GlgSDataValue) ((GlgDataPoint) ps_name_obj).data_obj).value =
	ps_name;

  // The charset and the Xft hint start at 1, while the multi-byte hint keeps the data point's
  // initial value.
  charset_obj  = new GlgDDataPoint( 0, null );
  ((GlgDDataValue) ((GlgDataPoint) charset_obj).data_obj).value = 1.;

  multi_byte_hint_obj  = new GlgDDataPoint( 0, null );

  xft_hint_obj  = new GlgDDataPoint( 0, null );
  ((GlgDDataValue) ((GlgDataPoint) xft_hint_obj).data_obj).value = 1.;

  foInit();
}

void foInit()
{
  is_reference = true;
}

@Override
public GlgObject Clone( GlgMessage msg )
{
  return new GlgFont( this, msg );
}

/**
 * Each holder is deep-copied with obClone under the same message, and a null holder stays null;
 * is_reference is reset by foInit rather than copied.
 */
GlgFont( GlgObject source, GlgMessage msg )
{ 
  object_kind = 27;
  object_level = 0;

  x_name_obj = ( (GlgFont) source ).x_name_obj == null ? null :
	( (GlgFont) source ).x_name_obj.obClone( msg );
  xft_name_obj = ( (GlgFont) source ).xft_name_obj == null ? null :
	( (GlgFont) source ).xft_name_obj.obClone( msg );
  win_name_obj = ( (GlgFont) source ).win_name_obj == null ? null :
	( (GlgFont) source ).win_name_obj.obClone( msg );
  java_name_obj = ( (GlgFont) source ).java_name_obj == null ? null :
	( (GlgFont) source ).java_name_obj.obClone( msg );
  js_name_obj = ( (GlgFont) source ).js_name_obj == null ? null :
	( (GlgFont) source ).js_name_obj.obClone( msg );
  ps_name_obj = ( (GlgFont) source ).ps_name_obj == null ? null :
	( (GlgFont) source ).ps_name_obj.obClone( msg );
  charset_obj = ( (GlgFont) source ).charset_obj == null ? null :
	( (GlgFont) source ).charset_obj.obClone( msg );
  multi_byte_hint_obj = ( (GlgFont) source ).multi_byte_hint_obj == null ? null :
	( (GlgFont) source ).multi_byte_hint_obj.obClone( msg );
  xft_hint_obj = ( (GlgFont) source ).xft_hint_obj == null ? null :
	( (GlgFont) source ).xft_hint_obj.obClone( msg );

  foInit();
}

GlgFont( GlgMessage msg )
{
  object_kind = 27;
  object_level = 0;
  // foReadWrite fills every holder, using defaults for fields the file version predates.
  foReadWrite( msg );
  foInit();
}

/**
 * One routine serves both directions: stream mode 36 writes each holder and any other mode reads
 * it, so reading and writing walk the same field order and both sides must stay aligned. The
 * version gates apply only to type-37 messages. For example, a type-37 read at file version 60
 * reads the X, Windows and Java names, defaults the JavaScript name, reads the charset and
 * PostScript name, reads the multi-byte hint as a raw byte, and sets the Xft hint to 0 with an
 * empty Xft name.
 */
int foReadWrite( GlgMessage msg )
{
  GlgStream stream = ( (GlgSLMessage) msg ).stream;

  // Below version 39 only the X name is stored, and the Windows and Java names get the same
  // defaults the public constructor uses.
  if( msg.type == 37 &&
      ((GlgSLMessage) msg).file_version < 39 )
  {
    if( stream.mode == 36 )
      stream.WriteObject( x_name_obj );
    else
      x_name_obj = stream.ReadObject(); 

    win_name_obj = new GlgSDataPoint( 0, null );
    ((GlgSDataValue) ((GlgDataPoint) win_name_obj).data_obj).value =
	"Courier New 12";
  
    java_name_obj = new GlgSDataPoint( 0, null );
    ((GlgSDataValue) ((GlgDataPoint) java_name_obj).data_obj).value =
	"Monospaced-plain-12";
  }
  else 
  {
    if( stream.mode == 36 )
      stream.WriteObject( x_name_obj );
    else
      x_name_obj = stream.ReadObject(); 

    if( stream.mode == 36 )
      stream.WriteObject( win_name_obj );
    else
      win_name_obj = stream.ReadObject(); 

    if( stream.mode == 36 )
      stream.WriteObject( java_name_obj );
    else
      java_name_obj = stream.ReadObject(); 
  }

  if( msg.type == 37 &&
      ((GlgSLMessage) msg).file_version < 129 )
  {
    js_name_obj = new GlgSDataPoint( 0, null );
    ((GlgSDataValue) ((GlgDataPoint) js_name_obj).data_obj).value =
	"12px Courier";
  }
  else 
  {
    if( stream.mode == 36 )
      stream.WriteObject( js_name_obj );
    else
      js_name_obj = stream.ReadObject(); 
  }

  if( msg.type == 37 &&
      ((GlgSLMessage) msg).file_version < 57 )
  {
    charset_obj  = new GlgDDataPoint( 0, null );
    ((GlgDDataValue) ((GlgDataPoint) charset_obj).data_obj).value = 1.;
  }
  else 
  {
      if( stream.mode == 36 )
          stream.WriteObject( charset_obj );
      else
          charset_obj = stream.ReadObject(); 
  }

  if( stream.mode == 36 )
    stream.WriteObject( ps_name_obj ); 
  else
   ps_name_obj = stream.ReadObject(); 

  // Below version 64 the multi-byte hint was a bare byte rather than an object: versions 56 to 63
  // stream that byte, older versions use 0, and either way the result is wrapped in a new data
  // point.
  if( msg.type == 37 &&
      ((GlgSLMessage) msg).file_version < 64 )
  {
    byte multi_byte_hint = 0;
    if( ((GlgSLMessage) msg).file_version >= 56 )
    {
      if( stream.mode == 36 )
        stream.WriteByte( multi_byte_hint );
      else
        multi_byte_hint = stream.ReadByte();
    }

    multi_byte_hint_obj  = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint) multi_byte_hint_obj ).data_obj ).value =
	multi_byte_hint;
  }
  else
  {
    if( stream.mode == 36 )
      stream.WriteObject( multi_byte_hint_obj ); 
    else
      multi_byte_hint_obj = stream.ReadObject(); 
  }

  // Files below version 115 carry no Xft data, so the hint defaults to 0 here, unlike the 1 the
  // public constructor uses, and the Xft name holder gets no value.
  if( msg.type == 37 &&
      ((GlgSLMessage) msg).file_version < 115 )
  {
    xft_hint_obj = new GlgDDataPoint( 0, null ); /* off */
    ((GlgDDataValue) ((GlgDataPoint) xft_hint_obj).data_obj).value = 0.;
  }
  else
  {
    if( stream.mode == 36 )
      stream.WriteObject( xft_hint_obj ); 
    else
      xft_hint_obj = stream.ReadObject();
  }

  if( msg.type == 37 &&
      ((GlgSLMessage) msg).file_version < 115 )
    xft_name_obj = new GlgSDataPoint( 0, null );
  else
  {
    if( stream.mode == 36 )
      stream.WriteObject( xft_name_obj );
    else
      xft_name_obj = stream.ReadObject(); 
  }

  return 0; /*DONE*/
}

/**
 * Forwards the message to all nine holders in a fixed order; foHISetup and foReset run it before
 * their own work.
 */
int foTraverse( GlgMessage msg )
{
  x_name_obj.obSendMessage( msg );
  xft_name_obj.obSendMessage( msg );
  win_name_obj.obSendMessage( msg );
  java_name_obj.obSendMessage( msg );
  js_name_obj.obSendMessage( msg );
  ps_name_obj.obSendMessage( msg );
  charset_obj.obSendMessage( msg );
  multi_byte_hint_obj.obSendMessage( msg );
  xft_hint_obj.obSendMessage( msg );

  return 0; /*DONE*/
}

int foHISetup( GlgMessage msg )
{
  foTraverse( msg );

  if( !is_reference )
    GlgXText.foLoad( this, null );

  return 0; /*DONE*/
}

int foReset( GlgMessage msg )
{
  foTraverse( msg );
  // The font is unloaded on every reset, whatever is_reference holds.
  GlgXText.foUnload( this );

  return 0; /*DONE*/
}

int foChange( GlgMessage msg )
{
  // Only a change to the Java name clears setup_valid; edits to any other name or hint leave the
  // setup as it is.
  if( ( (GlgBaseChangeMessage) msg ).changed_obj == java_name_obj )
    setup_valid = false;

  return 0; /*DONE*/
}


    @Override
    public Object GetSpecAttribute( int attr )
    {
	// The holder object itself is returned, not its string, and attribute 115 is an alias of 201.
	switch( attr )
	{
	case 199 /*GLG_ATTR_X_NAME*/ :
	    return x_name_obj;

	case 200 /*GLG_ATTR_WIN_NAME*/ :
	    return win_name_obj;

	case 115 :
	case 201 /*GLG_ATTR_JAVA_NAME*/ :
	    return java_name_obj;

	case 452 /*GLG_ATTR_XFT_NAME*/ :
	    return xft_name_obj;

	case 449 /*GLG_ATTR_XFT_HINT*/ :
	    return xft_hint_obj;

	case 116 /*GLG_ATTR_PS_NAME*/ :
	    return ps_name_obj;

	case 472 /*GLG_ATTR_JS_NAME*/ :
	    return js_name_obj;

	case 238 /*GLG_ATTR_CHARSET*/ :
	    return charset_obj;

	case 237 /*GLG_ATTR_MULTI_BYTE_HINT*/ :
	    return multi_byte_hint_obj;

	}

	// Any other attribute reports an error and yields null.
	GlgGlobal.ErrorHandler( "Invalid default case.", 1,
			 null );
	return null;
    }


  @Override
  public boolean SetSpecAttribute( int attr, Object value )
  {
    // Every case follows one rule. If the current holder exists and has kind 3, the value goes to
    // GlgAttribute.SetAttr for that holder. Otherwise the value, cast to GlgObject, replaces the
    // holder, and the result is true only when it is non-null. For example, setting 199 to a new
    // data point while x_name_obj has another kind swaps the holder and returns true.
    switch( attr )
    {
    case 199 /*GLG_ATTR_X_NAME*/ :
      return x_name_obj != null &&
		x_name_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( x_name_obj, value ) :
	( ( x_name_obj = (GlgObject) value ) != null );

    case 200 /*GLG_ATTR_WIN_NAME*/ :
      return win_name_obj != null &&
		win_name_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( win_name_obj, value ) :
	( ( win_name_obj = (GlgObject) value ) != null );

    case 115 :
    case 201 /*GLG_ATTR_JAVA_NAME*/ :
      return java_name_obj != null &&
		java_name_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( java_name_obj, value ) :
	( ( java_name_obj = (GlgObject) value ) != null );

    case 452 /*GLG_ATTR_XFT_NAME*/ :
      return xft_name_obj != null &&
		xft_name_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( xft_name_obj, value ) :
	( ( xft_name_obj = (GlgObject) value ) != null );

    case 449 /*GLG_ATTR_XFT_HINT*/ :
      return xft_hint_obj != null &&
		xft_hint_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( xft_hint_obj, value ) :
	( ( xft_hint_obj = (GlgObject) value ) != null );

    case 116 /*GLG_ATTR_PS_NAME*/ :
      return ps_name_obj != null &&
		ps_name_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( ps_name_obj, value ) :
	( ( ps_name_obj = (GlgObject) value ) != null );

    case 472 /*GLG_ATTR_JS_NAME*/ :
      return js_name_obj != null &&
		js_name_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( js_name_obj, value ) :
	( ( js_name_obj = (GlgObject) value ) != null );

    case 238 /*GLG_ATTR_CHARSET*/ :
      return charset_obj != null &&
		charset_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( charset_obj, value ) :
	( ( charset_obj = (GlgObject) value ) != null );

    case 237 /*GLG_ATTR_MULTI_BYTE_HINT*/ :
      return multi_byte_hint_obj != null &&
		multi_byte_hint_obj.object_kind == 3 ? 
                  GlgAttribute.SetAttr( multi_byte_hint_obj, value ) :
	( ( multi_byte_hint_obj = (GlgObject) value ) != null );

    }

    GlgGlobal.ErrorHandler( "Invalid default case.", 1,
	null );
    return false;
  }


    @Override
    public int SendMessage( GlgMessage msg )
    {
	// Type 36 reaches foReadWrite, where the type-37 version gates do not apply, so every holder
	// is streamed; unlisted types are ignored and return 0.
	switch( msg.type )
	{
   	case 36 :
	  return foReadWrite( msg );

	case 6 :
	case 29 :
	case 30 :
	case 31 :
	case 32 :
	case 33 :
	case 34 :
	case 35 :
	case 41 :
	  return foTraverse( msg );

	case 5 :
	  return foHISetup( msg );

	case 7 :
	  return foReset( msg );

	case 19 :
	  return foChange( msg );

	}

	return 0; /* SUCCESS */
    }


} /* GlgFont */
