/*
 * Wraps a named callback whose handler is held either as a GlgHandler or as an IH handler, and
 * only the name is streamed. On a type-5 message fnCall relinks the handler by looking the name up
 * in the global link table and cloning the handler found there. On types 6, 7, 19 and 20 it builds
 * a call event and passes it to the handler. Events are borrowed from cache slot 11 and handed
 * back before fnCall returns.
 */
package com.syrilor;

/**
* GlgFunction is a primitive that allows attaching callback functions
* to events.
* <p>
* GlgFunction contains a reference to callback handlers and arbitrary
* data to be passed to a callback.
*
*/

public class GlgFunction extends GlgObject implements GlgInterface,
  GlgNameInterface      
{
String name;
GlgHandler func;
GlgIHHandlerInterface ih_func;
Object args;	

@Override
public String GetSearchName() { return name; }

public GlgFunction( String name, GlgHandler func, Object args )
{
  object_kind = 5;
  object_level = 0;

  this.name = name;
  this.func = func;
  this.args = args;
}

public GlgFunction( String name, GlgIHHandlerInterface ih_func, Object args )
{
  object_kind = 5;
  object_level = 0;

  this.name = name;
  this.ih_func = ih_func;
  this.args = args;
}

@Override
public GlgObject Clone( GlgMessage msg )
{
  // Cloning an IH handler reports an error and returns null; otherwise the GlgHandler is cloned
  // and args are shared with the copy.
  if( ih_func != null )
  {
    GlgGlobal.ErrorHandler( "Can't clone IHHandler.", 
		1, null );
    return null;
  }
  return new GlgFunction( this.name,
		func == null ? null : func.Clone(),
		args );
}

GlgFunction( GlgMessage msg )
{
  object_kind = 5;
  object_level = 0;

  fnReadWrite( msg );
}

int fnReadWrite( GlgMessage msg )
{
  // Only the name is streamed; the handler is found by that name later, in fnSetup.
  if( ((GlgSLMessage) msg).stream.mode == 36 )
    ((GlgSLMessage) msg).stream.WriteString( name, 
	null ); 
  else
    name = ((GlgSLMessage) msg).stream.ReadString( null ); 

  /* Old files use the "MH" prefix instead of "Glg". */
  if( msg.type == 37 && 
	( (GlgSLMessage) msg ).file_version < 24 && 
	name != null &&
	( name.startsWith( "MH" ) ) )
    name = "Glg" + name.substring ( 2 );


  return 0; /*DONE*/
}

void fnChangeCall( GlgMessage msg )
{
  SendMessage( msg );
}

int fnCall( GlgMessage msg )
{
  // Every exit path below hands this cached event back with FreeCacheObject.
  GlgCallEvent event = (GlgCallEvent) GlgUtil.GetCacheObject( 11 );

  if( msg.type == 5 )
  {
    // A failed link ends the call with 0; on success the event carries type 1 and the setup
    // message's parent_lv.
    if( fnSetup( ( (GlgHISetupMessage) msg ).parent_lv ) == 0 )
    {
      if( event != null )
      {
        GlgUtil.FreeCacheObject( event, 11 );
        event = (GlgCallEvent) null;
      }
      return 0;
    }

    event.type = 1;
    event.object = ((GlgHISetupMessage) msg).parent_lv;
  }
  else
  {
    // Without a handler nothing runs; otherwise type 6 maps to event type 2, type 7 to 4, and
    // types 19 and 20 to 3.
    if( func == null )
    {
      if( event != null )
      {
        GlgUtil.FreeCacheObject( event, 11 );
        event = (GlgCallEvent) null;
      }
      return 0;
    }

    switch (msg.type)
    {
      case 6 :
        { 
          event.type = 2;
          break;
        }
      case 7 :
        {
          event.type = 4;
          break;
        }
      case 19 :
      case 20 :
        {
          event.type = 3;
          break;
        }
default :
        {
          GlgGlobal.ErrorHandler( "Invalid default case.", 
        		 1, null );
          break;
        }
    }
    event.object = GlgHIUtil.obGetParent( this );
  }

  event.msg = msg;

  // Calls the event overload, which returns 1 only when a handler was invoked.
  int res = fnCall( event );

  if( event != null )
  {
    GlgUtil.FreeCacheObject( event, 11 );
    event = (GlgCallEvent) null;
  }

  return res;
}

/* Links the function by name from the global link table and clones its
   handler.
*/
int fnSetup( GlgObject setupObj )
{
  // This runs on every setup and replaces any existing func. GlgNButton is looked up as GlgButton
  // when the setup object has kind 13 and its screen's widget_type is 2. A null name or a failed
  // lookup reports an error and returns 0.
  if( name != null )
  {
    String fname = name;

    if( fname != null && "GlgNButton" != null ? fname.equals( "GlgNButton" ) : fname == "GlgNButton" )
    {
      if( setupObj.object_kind == 13 )
        if( ( (GlgScreen) ( (GlgViewport) setupObj ).screen ).widget_type ==
							2 )
          fname = "GlgButton";
    }

    Object call_obj = ((GlgContainer) GlgGlobal.link_table).Find( fname,
		0, 0, null, 3, 0, false );
				
    if( call_obj != null )
    {
      this.func = ( (GlgFunction) call_obj ).func.Clone();
      return 1;
    }
  }
	
  GlgGlobal.ErrorHandler( "Can't link function " + name, 2,
	null);
  return 0;
}

int fnCall( GlgCallEvent event )
{
  if( func == null )
    return 0;

  func.EntryPoint( event );

  return 1;
}

boolean IsNativeHandler()
{
  // For example, GlgNButton counts as native and GlgButton does not.
  return name != null && name.startsWith( "GlgN" );
}

boolean IsButtonHandler()
{
  return func instanceof GlgButtonHandler ||
         func instanceof GlgNButtonHandler;
}


    @Override
    public Object GetSpecAttribute( int attr )
    {
	switch( attr )
	{
	case 239 /*GLG_ATTR_NAME*/ :
	    return name;

	case 240 /*GLG_ATTR_FUNC*/ :
	    return func;

	}

	GlgGlobal.ErrorHandler( "Invalid default case.", 1,
			 null );
	return null;
    }


  @Override
  public boolean SetSpecAttribute( int attr, Object value )
  {
    switch( attr )
    {
    case 239 /*GLG_ATTR_NAME*/ :
      name = (java.lang.String) value;
      return true;

    case 240 /*GLG_ATTR_FUNC*/ :
      func = (GlgHandler) value;
      return true;

    }

    GlgGlobal.ErrorHandler( "Invalid default case.", 1,
	null );
    return false;
  }


    @Override
    public int SendMessage( GlgMessage msg )
    {
	switch( msg.type )
	{
	case 5 :
	case 6 :
	case 7 :
	case 19 :
	case 20 :
	  return fnCall( msg );

	case 36 :
	  return fnReadWrite( msg );

	}

	return 0; /* SUCCESS */
    }


} /* Function */
