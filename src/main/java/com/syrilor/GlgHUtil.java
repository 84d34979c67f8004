/*
 * Static helpers with no state of their own. Each viewport, whether GlgViewport or
 * GlgLightViewport, carries its handler, hdata, input callback and disable flag, and the helpers
 * reach those fields through instanceof checks. Messages are built by CreateMessage, filled
 * through the resource setters, and dispatched by UpdateSendMessage, SendParentMessage or
 * CallInputCallback. Handler events come from GlgUtil's object cache and go back to it right after
 * each call. The value helpers read and step named double and string values in handler data or
 * viewport resources, and obProcessActions runs a drawable's actions.
 */
package com.syrilor;

import java.awt.AWTEvent;

/**
 * Helpers shared by the input handlers. A handler keeps its state in a message object (hdata)
 * made by CreateMessage: Format, Action, SubAction, Origin and FullOrigin strings and an
 * ObjectRef link to the handler's viewport. A message goes up from viewport to viewport until
 * one has a handler, which gets it as an event of type 6; a message that finds no handler goes
 * to the viewport's input callback.
 */
class GlgHUtil
{
    static GlgObject CreateMessage( GlgObject viewport )
    {
	GlgObject message = new GlgDynArray( 6, 0, 0 );
	String[] names = { "Format", "Action", "SubAction", "Origin", "FullOrigin" };

	for( String name : names )
	{
	    // Each field starts as an empty string whose name is what the resource getters and setters
	    // look up.
	    GlgObject value = new GlgSDataValue( "" );
	    value.name = name;
	    ((GlgContainer) message).Add( value, 0, 0, null, null );
	}
	// IsDisabled follows this ObjectRef link back to the handler's viewport.
	GlgObject ref = GlgResourceReference.obCreateHardLink( viewport, "Object", "ObjectRef" );
	((GlgContainer) message).Add( ref, 0, 0, null, null );
	return message;
    }

    static GlgObject GetHandler( GlgObject vp )
    {
	// Any other kind of object has no handler field, so callers get null.
	return vp instanceof GlgViewport ? ((GlgViewport) vp).handler :
	    vp instanceof GlgLightViewport ? ((GlgLightViewport) vp).handler : null;
    }

    static GlgObject GetHData( GlgObject vp )
    {
	return vp instanceof GlgViewport ? ((GlgViewport) vp).hdata :
	    vp instanceof GlgLightViewport ? ((GlgLightViewport) vp).hdata : null;
    }

    /**
     * Sets Action and SubAction and sends the message. With update the viewport is redrawn
     * first. With direct the message goes straight to the viewport's input callback; otherwise
     * FullOrigin is set and the message goes to the parents' handlers.
     */
    static void UpdateSendMessage( GlgObject vp, GlgObject message, String action,
				   String sub_action, boolean update, boolean direct )
    {
	GlgResUtil.obSetTypedResourceGen( message, "Action", 1, action, false, false );
	GlgResUtil.obSetTypedResourceGen( message, "SubAction", 1, sub_action, false, false );

	// A pan scrollbar pans its viewport before the redraw, which would set its value back.
	boolean pan = !direct && GlgXScreen.vlPanMessage( vp, message );
	if( update )
	    GlgViewport.vpUpdateDraw( vp );

	// A pan message goes neither to the input callback nor to the parents.
	if( pan )
	    return;
	if( direct )
	    CallInputCallback( vp, message );
	else
	{
	    // FullOrigin is vp's path relative to the input callback's viewport, so the receiver can
	    // tell which nested widget sent the message.
	    SetFullOrigin( message, vp, GetInputCallbackVP( vp ), true );
	    SendParentMessage( vp, message );
	}
    }

    /** Sends a new message with the given format and actions from vp to its input callback. */
    static void SendMessage( GlgObject vp, String format, String action, String sub_action )
    {
	GlgObject message = CreateMessage( vp );

	GlgResUtil.obSetTypedResourceGen( message, "Format", 1, format, false, false );
	GlgResUtil.obSetTypedResourceGen( message, "Origin", 1, vp.name != null ? vp.name : "",
					  false, false );
	// Set here because the direct branch of UpdateSendMessage does not set FullOrigin.
	SetFullOrigin( message, vp, GetInputCallbackVP( vp ), true );
	UpdateSendMessage( vp, message, action, sub_action, false, true );
    }

    /**
     * Passes the message to the nearest parent viewport with a handler, else to the callback; a
     * move of a pan scrollbar pans its viewport instead.
     */
    static void SendParentMessage( GlgObject vp, GlgObject message )
    {
	// The pan check comes first, so a pan message never reaches a handler.
	if( GlgXScreen.vlPanMessage( vp, message ) )
	    return;
	// The first parent viewport with a linked handler ends the walk, even if that handler ignores
	// the message.
	for( GlgObject parent = GlgHIUtil.obGetParentVL( vp, null, false ); parent != null;
	     parent = GlgHIUtil.obGetParentVL( parent, null, false ) )
	    if( CallHandler( parent, 6, message, null ) )
		return;

	// With no handler found, the message goes to vp's own input callback, not to a parent's.
	CallInputCallback( vp, message );
    }

    /** Sends the message down to vp's own handler. */
    static void SendObjMessage( GlgObject vp, GlgObject message )
    {
	// The result is ignored, so nothing happens when vp has no handler.
	CallHandler( vp, 6, message, null );
    }

    /** Passes an input event to the handler of obj or of its nearest parent viewport. */
    static void ProcessParentEvent( GlgObject obj, GlgCallEvent event )
    {
	// The walk starts at obj when it is a viewport, else at its parent viewport, and stops at the
	// first viewport that has a handler.
	GlgObject vp = obj instanceof GlgViewport || obj instanceof GlgLightViewport ? obj :
	    GlgHIUtil.obGetParentVL( obj, null, false );

	for( ; vp != null; vp = GlgHIUtil.obGetParentVL( vp, null, false ) )
	    if( CallHandler( vp, 5, null, event ) )
		return;
    }

    /**
     * Sends a named message (event type 8) to a handler; vp is the handler's viewport, or null to
     * take the handler's parent. Handlers read data1 and data2 only. Returns the handler's
     * result, or null when it did not use the message.
     */
    static Object SendActionMessage( GlgObject handler, GlgObject vp, String message_name,
				     Object data1, Object data2, Object data3, Object data4 )
    {
	// With no handler, or a handler whose func is unset, null is returned without any call.
	if( handler == null || ((GlgFunction) handler).func == null )
	    return null;

	GlgCallEvent event = (GlgCallEvent) GlgUtil.GetCacheObject( 11 );
	event.type = 8;
	event.object = vp != null ? vp : GlgHIUtil.obGetParent( handler );
	event.message_name = message_name;
	event.data1 = data1;
	event.data2 = data2;

	((GlgFunction) handler).fnCall( event );

	// rval is read before the event goes back to the cache; used tells whether the handler
	// answered at all.
	Object rval = event.used ? event.rval : null;
	GlgUtil.FreeCacheObject( event, 11 );
	return rval;
    }

    /** Calls vp's handler with an event of the given type; false if vp has no linked handler. */
    static boolean CallHandler( GlgObject vp, int type, GlgObject message, GlgCallEvent source )
    {
	GlgObject handler = GetHandler( vp );
	if( handler == null || ((GlgFunction) handler).func == null )
	    return false;

	GlgCallEvent event = (GlgCallEvent) GlgUtil.GetCacheObject( 11 );
	event.type = type;
	event.object = vp;
	event.message = message;
	// Input events copy the AWT event and its viewport from the source; messages have no source.
	if( source != null )
	{
	    event.event = source.event;
	    event.event_viewport = source.event_viewport;
	}

	((GlgFunction) handler).fnCall( event );
	// Returning true whenever a handler was called is what ends the parent walks above.
	GlgUtil.FreeCacheObject( event, 11 );
	return true;
    }

    static GlgObject GetInputCallbackVP( GlgObject vp )
    {
	return vp instanceof GlgViewport ? ((GlgViewport) vp).input_callback_vl :
	    vp instanceof GlgLightViewport ? ((GlgLightViewport) vp).input_callback_vl : null;
    }

    static void CallInputCallback( GlgObject vp, GlgObject message )
    {
	GlgInputListener listener = vp instanceof GlgViewport ? ((GlgViewport) vp).input_callback :
	    vp instanceof GlgLightViewport ? ((GlgLightViewport) vp).input_callback : null;
	GlgObject callback_vp = GetInputCallbackVP( vp );

	// Both a listener and its viewport are needed; otherwise the message is dropped without
	// notice.
	if( listener != null && callback_vp != null )
	    listener.InputCallback( callback_vp, message );
    }

    /**
     * Sets FullOrigin to the path of obj below top_vp. When there is no path (obj is right below
     * top_vp) and use_name is set, obj's own name is used.
     */
    static void SetFullOrigin( GlgObject message, GlgObject obj, GlgObject top_vp,
			       boolean use_name )
    {
	// No path is made when either end is missing or obj is top_vp itself, so obj == top_vp always
	// gives an empty FullOrigin.
	String path = obj == null || top_vp == null || obj == top_vp ? null :
	    GlgHIUtil.obCreateHIPathName( obj, top_vp );

	if( path == null && use_name && obj != null && obj != top_vp )
	    path = obj.name;

	GlgResUtil.obSetTypedResourceGen( message, "FullOrigin", 1, path != null ? path : "",
					  false, false );
    }

    /** True when the handler's viewport, linked from the message, has its handler disabled. */
    static boolean IsDisabled( GlgObject message )
    {
	GlgObject ref = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( message, "ObjectRef", 4, false, false, false );
	GlgObject vp = ref == null ? null : ((GlgResourceReference) ref).object;
	GlgObject disabled = vp instanceof GlgViewport ? ((GlgViewport) vp).handler_disabled :
	    vp instanceof GlgLightViewport ? ((GlgLightViewport) vp).handler_disabled : null;

	// The flag is the disable point's transformed value truncated to int, so 0.7 counts as enabled
	// and 1.2 as disabled.
	return disabled != null && (int) ((GlgDDataPoint) disabled).xf_value != 0;
    }

    /** Returns the Stateless value of the handler data: 0 when absent. */
    static int IsStateless( GlgObject hdata )
    {
	GlgObject stateless = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hdata, "Stateless", 4, false, false, false );

	// The value is truncated: 1.9 gives 1.
	return stateless == null ? 0 : (int) ((GlgDDataValue) stateless).value;
    }

    /**
     * Actions every handler takes from its children: pointer grabs and aborts are sent on as the
     * handler's own.
     */
    static boolean ProcessStandardActions( String action, GlgObject vp, GlgObject hdata )
    {
	// Matches GrabPointer, UngrabPointer and any action starting with Abort, such as Abort2; a
	// null action is not handled.
	if( action == null ||
	    !( action.equals( "GrabPointer" ) || action.equals( "UngrabPointer" ) ||
	       action.startsWith( "Abort" ) ) )
	    return false;

	// The child's action is re-sent from this handler's own data, without a redraw and with
	// SubAction cleared.
	UpdateSendMessage( vp, hdata, action, null, false, false );
	return true;
    }

    /**
     * Origins every handler takes: an Activate from a dialog button (OK, Apply, Cancel, Done) is
     * sent on as the handler's own Activate with the button as SubAction.
     */
    static boolean ProcessStandardOrigins( String action, String origin, GlgObject vp,
					   GlgObject hdata )
    {
	if( !"Activate".equals( action ) ||
	    !( "OK".equals( origin ) || "Apply".equals( origin ) || "Cancel".equals( origin ) ||
	       "Done".equals( origin ) ) )
	    return false;

	// SubAction carries the button name; for example, Activate from Cancel is sent as Activate
	// with SubAction Cancel.
	UpdateSendMessage( vp, hdata, action, origin, false, false );
	return true;
    }

    /** A press of the middle or right button sends Abort2 or Abort3. */
    static void ProcessAbortButton( AWTEvent event, GlgObject vp, GlgObject hdata )
    {
	int button = GlgXScreen.GetButton( event );

	if( button == 2 || button == 3 )
	    UpdateSendMessage( vp, hdata, "Abort" + button, null, false, false );
    }

    /** Finds a D value in vp's handler data, else among vp's resources. */
    static GlgObject GetHandlerDValueObj( GlgObject vp, String name )
    {
	return GetHandlerValueObj( vp, name, 2 );
    }

    static GlgObject GetHandlerValueObj( GlgObject vp, String name, int data_type )
    {
	GlgObject hdata = GetHData( vp );
	// Menu handler data is skipped; that case, and a name missing from hdata, fall back to vp's
	// own resources.
	GlgObject value = hdata == null || hdata instanceof GlgMenuData ? null : (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hdata, name, 4, false, false, false );

	return value != null ? value :
	    GlgResUtil.obGetTypedResource( vp, name, 2, data_type, false, true );
    }

    static double GetHandlerDValue( GlgObject vp, String name, double default_value )
    {
	GlgObject value = GetHandlerDValueObj( vp, name );
	return value == null ? default_value : ((GlgDDataValue) value).value;
    }

    /** Sets a D value of vp; a change is shown in change_vp when it is given. */
    static void SetHandlerDValue( GlgObject vp, String name, double value, GlgObject change_vp,
				  boolean required )
    {
	GlgObject value_obj = GetHandlerDValueObj( vp, name );

	// A missing value is reported only when required; an equal value causes neither a write nor a
	// change notice.
	if( value_obj == null )
	{
	    if( required )
		GlgGlobal.ErrorHandler( "Can't find " + name + " resource.", 2, null );
	}
	else if( ((GlgDDataValue) value_obj).value != value )
	{
	    ((GlgDDataValue) value_obj).value = value;
	    // Without change_vp the value is set with no change notice.
	    if( change_vp != null )
		value_obj.obChangeLocalVP( change_vp );
	}
    }

    static void SetHandlerSValue( GlgObject vp, String name, String value, GlgObject change_vp )
    {
	GlgObject value_obj = GetHandlerValueObj( vp, name, 1 );

	// The comparison handles null: null replaces a non-null string, and an equal string is left
	// alone with no change reported.
	if( value_obj != null && ( value == null ? ((GlgSDataValue) value_obj).value != null :
				   !value.equals( ((GlgSDataValue) value_obj).value ) ) )
	{
	    ((GlgSDataValue) value_obj).value = value;
	    if( change_vp != null )
		value_obj.obChangeLocalVP( change_vp );
	}
    }

    /** A null label blanks the button. */
    static void SetButtonLabel( GlgObject button, String label, GlgObject change_vp )
    {
	SetHandlerSValue( button, "LabelString", label != null ? label : "", change_vp );
    }

    /** Sets the string of the text widget that is vp's resource name. */
    static void SetSubTextString( GlgObject vp, String text, String name, GlgObject change_vp,
				  boolean required )
    {
	GlgObject text_vp = GlgResUtil.obGetTypedResource( vp, name, 13, 0, required, true );

	// Nothing happens when the text widget is absent.
	if( text_vp != null )
	    GlgTextHandler.SetTextString( text_vp, text, change_vp );
    }

    /**
     * Snaps a 0 to 1 value to a granularity of that many steps. Returns a cached GlgDouble the
     * caller frees, or null when the granularity is absent or 0.
     */
    static GlgDouble GranulateValue( GlgObject granularity, double value )
    {
	double steps = granularity == null ? 0. : ((GlgDDataValue) granularity).value;

	// Fewer than one step also counts as none. For example, granularity 4 and value 0.3 give
	// floor(1.2 + 0.5) / 4 = 0.25.
	return steps < 1. ? null :
	    GlgUtil.NewDoubleValue( Math.floor( value * steps + 0.5 ) / steps );
    }

    /**
     * Steps the value named by value_type ('x', 'y', 'u' for either, 'n' for Value) by Increment
     * or PageIncrement in direction, stopping at limit when use_limit is set. Slider values run
     * from 0 to 1 and are granulated; from_update values run from MinValue to MaxValue. Wrap
     * makes a step past one end go to the other. Returns true if the value changed.
     */
    static boolean IncrementValue( GlgObject hdata, char value_type, double direction,
				   boolean page, boolean from_update, boolean use_limit,
				   double limit )
    {
	// The first name found in hdata is used, trying each Param name before its plain one, and for
	// 'u' the X names before the Y names.
	String[] names = value_type == 'x' ? new String[]{ "ValueXParam", "ValueX" } :
	    value_type == 'y' ? new String[]{ "ValueYParam", "ValueY" } :
	    value_type == 'n' ? new String[]{ "ValueParam", "Value" } :
	    new String[]{ "ValueXParam", "ValueX", "ValueYParam", "ValueY" };
	GlgObject value = null;

	for( int i = 0; value == null && i < names.length; ++i )
	    value = (GlgObject)
		GlgResUtil.obGetTypedResourceGen( hdata, names[ i ], 4, false, false, false );

	if( value == null )
	{
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
				    2, null );
	    return false;
	}

	// Without from_update the range is 0 to 1; with it, a missing MinValue or MaxValue leaves that
	// side unbounded.
	double min = from_update ? DValue( hdata, "MinValue", -Double.MAX_VALUE ) : 0.;
	double max = from_update ? DValue( hdata, "MaxValue", Double.MAX_VALUE ) : 1.;
	double old_value = ((GlgDDataValue) value).xf_value;
	// Steps from the transformed value, and missing increments default to 0.01, or 0.1 per page.
	// For example, xf_value 0.5 with direction -1 and page gives 0.4.
	double new_value = old_value + direction *
	    DValue( hdata, page ? "PageIncrement" : "Increment", page ? 0.1 : 0.01 );
	boolean wrap = DValue( hdata, "Wrap", 0. ) != 0.;

	// The limit only stops travel toward it: an upward step is capped at limit, and a downward
	// step is floored at it.
	if( use_limit && ( direction > 0. ? new_value > limit : new_value < limit ) )
	    new_value = limit;

	// Wrap jumps to the opposite end instead of clamping; for example, 1.05 on a 0 to 1 slider
	// becomes 0 with Wrap and 1 without it.
	if( new_value > max )
	    new_value = wrap ? min : max;
	else if( new_value < min )
	    new_value = wrap ? max : min;

	if( !from_update )
	{
	    // Only slider values are granulated, and the cached GlgDouble goes back to the cache right
	    // after use.
	    GlgDouble granulated = GranulateValue( (GlgObject)
		GlgResUtil.obGetTypedResourceGen( hdata, "Granularity", 4, false, false, false ),
		new_value );
	    if( granulated != null )
	    {
		new_value = granulated.dvalue;
		GlgUtil.FreeCacheObject( granulated, 4 );
	    }
	}

	// An unchanged value, such as a step clamped at an end, writes nothing and returns false.
	if( new_value == old_value )
	    return false;

	GlgUtil.SetInversedValue( value, new_value, true );
	return true;
    }

    static double DValue( GlgObject hdata, String name, double default_value )
    {
	GlgObject value = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hdata, name, 4, false, false, false );

	// Reads the raw value, not xf_value, unlike the current value in IncrementValue.
	return value == null ? default_value : ((GlgDDataValue) value).value;
    }

    /**
     * Returns a link named name to the polygon of obj, for the handler data, or null when obj is
     * null or has no polygon.
     */
    static GlgObject obPolygon( GlgObject obj, String name )
    {
	if( obj == null )
	    return null;

	GlgObject polygon = GlgUtil.obPolygon( obj );
	if( polygon == null )
	{
	    GlgGlobal.ErrorHandler( "Invalid " + name + " object: no polygon.", 2, null );
	    return null;
	}
	// The link takes the given name so the handler data can find it by that name.
	return GlgResourceReference.obCreateHardLink( polygon, name, null );
    }

    /**
     * Runs obj's enabled actions of the trigger type (1 click, 2 mouse over, 3 input) for the
     * button, the double click and Control state or the input action: before the events the
     * state changes of state_obj (type 5 toggle, 6 set, 7 reset), after them (after) the commands
     * (type 2). Returns 0x200 when an action was found and 0x100 when a redraw is needed.
     */
    static int obProcessActions( GlgObject vp, GlgObject obj, GlgObject orig, int trigger_type,
				 int button, String input_action, String input_subaction,
				 boolean after, GlgObjectRef ref )
    {
	GlgObject actions = ((GlgDrawable) obj).actions;
	int result = 0;

	// Actions are walked by index through FindBy; a null actions list runs nothing.
	for( int i = 0; actions != null && i < ((GlgContainer) actions).GetSizeI(); i++ )
	{
	    GlgAction action = (GlgAction) ((GlgContainer) actions).FindBy( i, 0, null );
	    // The action attributes are data points holding doubles, and their raw values are read.
	    int type = (int) DValue( action.action_type ), trigger = (int) DValue( action.trigger );
	    // An action counts as enabled at 0.5 or more. The before pass takes only state changes
	    // (types 5 to 7), and the after pass takes only commands (type 2).
	    if( trigger != trigger_type || DValue( action.enabled_obj ) < 0.5 ||
		( after ? type != 2 : type < 5 || type > 7 ) )
		continue;
	    // A click action is skipped when a nonzero button differs from the action's button while
	    // the global button check is on, or when its double_click value equals 2 with
	    // DoubleClickMod set, or 1 without it.
	    if( trigger == 1 && ( button != 0 && (int) DValue( action.mouse_button ) != button &&
		  ((GlgDDataValue) GlgGlobal.disable_mouse_button_check).value == 0. ||
		  (int) DValue( action.double_click ) == ( GlgGlobal.DoubleClickMod ? 2 : 1 ) ) )
		continue;
	    // An input action is skipped when input_action is given and differs, or when
	    // input_subaction is given and differs from a non-empty action subaction; an empty action
	    // subaction matches any.
	    if( trigger == 3 && ( input_action != null && !input_action.equals( SValue( action.input_action ) ) ||
		  input_subaction != null && !SValue( action.input_subaction ).isEmpty() &&
		  !input_subaction.equals( SValue( action.input_subaction ) ) ) )
		continue;

	    // 0x200 is set for every matching action, commands included.
	    result |= 0x200;
	    if( type == 2 )
		GlgXTooltip.PopupCommand( vp, obj, orig, action, button, ref );
	    else
	    {
		GlgObject state = action.state_obj;
		// Type 5 toggles: a state of exactly 1 becomes 0 and anything else becomes 1, so 0.5
		// becomes 1. Type 6 sets 1 and type 7 sets 0.
		GlgResUtil.obSetTypedResourceGen( state, null, 2,
		    type == 5 ? ( DValue( state ) == 1. ? 0. : 1. ) : type == 6 ? 1. : 0., false, false );
		// Only state changes request a redraw; commands add no 0x100.
		result |= 0x100;
	    }
	}
	return result;
    }

    /** The value of a D or S data point attribute of an action. */
    static double DValue( GlgObject point )
    {
	// Precondition: the point holds a GlgDDataValue. The raw value is read, not xf_value.
	return ((GlgDDataValue) ((GlgDataPoint) point).data_obj).value;
    }

    static String SValue( GlgObject point )
    {
	String value = ((GlgSDataValue) ((GlgDataPoint) point).data_obj).value;
	// A null string reads as empty, so callers can use isEmpty and equals without null checks.
	return value == null ? "" : value;
    }
}
