/*
 * Runs mouse, keyboard and message input for a slider drawn in a viewport or light viewport,
 * turning pointer positions and increment requests into 0 to 1 values on one or two axes. At
 * setup, EntryPoint gathers the named resources of the viewport into a message container and
 * stores it in hdata. Every later method looks up its inputs by name in that container. A press
 * grabs the pointer and sets the value from the click, or pages toward it, and drags keep setting
 * it while the grab lasts. Auto-repeat paging and delayed re-centering of stateless sliders use
 * static timers that all sliders share.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

// Handles stateful and stateless GLG Slider objects with mouse and keyboard.

class GlgSliderHandler implements GlgHandler
{
  /**
   * One centering timer is shared by every slider and is created on first use in CenterSlider.
   * CenterSliderTimerVP holds the viewport whose delayed centering is pending, or null when none
   * is.
   */
  static Object CenterSliderTimer   = null;
  static GlgCenterSliderTimerClass CenterSliderTimerClassObj = null;
  static GlgObject CenterSliderTimerVP = null;

// Private data for the auto-repeat timer.

  static Object SliderRepeatTimer = null;
  /**
   * SliderRepeatTimerID is 1 while a repeat tick is scheduled and 0 otherwise. StopSliderRepeat
   * tests it, and SliderRepeatCallback clears it as each tick fires. Because these fields are
   * static, only one slider can auto-repeat at a time.
   */
  static int    SliderRepeatTimerID = 0;
  /**
   * These five fields hold the arguments that StartSliderRepeat records. SliderRepeatCallback
   * replays them into ProcessIncreaseAction on each tick.
   */
  static GlgObject SliderTimerVP;
  static char   SliderTimerValueType;
  static double SliderTimerDirection;
  static double SliderTimerLimit;
  static boolean SliderTimerUseLimit;

//----------------------------------------------------------------------------
  public GlgHandler Clone()
  {
    // Returning the same instance is enough because per-slider state lives in the viewport's hdata
    // container and in the static timer fields, not in this object.
    return this;
  }

//----------------------------------------------------------------------------
  // Object type 13 is a viewport, 46 is a light viewport.
  public void EntryPoint( GlgCallEvent cb )
  {
    // Every branch except setup reads hdata first and leaves quietly when it is null. Callbacks
    // that arrive before setup or after release are therefore ignored.
    GlgObject vp = cb.object;

    switch( cb.type )
    {
    case 1:   // Setup hierarchy

      if( vp.object_kind != 13 &&
	  vp.object_kind != 46 )
      {
	GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
	break;
      }

      // Each axis may be driven by a parameter resource, a value resource or both. The flag passed
      // to the ValueY lookup is true only when none of the other three were found.
      GlgObject p1 = GlgResUtil.obGetTypedResource( vp, "ValueXParam",
				   2, 2,
				   false, true );

      GlgObject v1 = GlgResUtil.obGetTypedResource( vp, "ValueX",
				   2, 2,
				   false, true );

      GlgObject p2 = GlgResUtil.obGetTypedResource( vp, "ValueYParam",
				   2, 2,
				   false, true );

      GlgObject v2 = GlgResUtil.obGetTypedResource( vp, "ValueY",
				   2, 2,
				   p1 == null && p2 == null && v1 == null,
				   true );

      // A parameter with no matching value resource supplies its own value. If its xform is a
      // GlgXform of type 51, that transform's obj6 is used instead.
      if( p1 != null && v1 == null )
      {
	v1 = ( p1.xform == null || ((GlgXform)p1.xform).type !=
	       51 ) ?
	  p1 : ((GlgXform)p1.xform).obj6;
      }

      if( p2 != null && v2 == null )
      {
	v2 = ( p2.xform == null || ((GlgXform)p2.xform).type !=
	       51 ) ?
	  p2 : ((GlgXform)p2.xform).obj6;
      }

      if( v1 == null && v2 == null )
      {
	// When no value resource exists at all, fresh data values are created so the slider still
	// keeps a position that listeners can query by name.
	v1 = new GlgDDataValue( null );
	v1.name = "ValueX";
	v2 = new GlgDDataValue( null );
	v2.name = "ValueY";
      }

      GlgObject d1 = null;
      GlgObject d2 = null;

      // Hard links put the value objects under the fixed names ValueX and ValueY.
      // GetSliderValueObj and the lookup fallbacks in SetSliderValueFromEvent and CenterSlider
      // query those names.
      if( v1 != null )
	d1 = GlgResourceReference.obCreateHardLink( v1, "ValueX", null );

      if( v2 != null )
	d2 = GlgResourceReference.obCreateHardLink( v2, "ValueY", null );

      GlgObject start = GlgResUtil.obGetTypedResource( vp, "Start",
			       0, 0, false, true );

      GlgObject xend = GlgResUtil.obGetTypedResource( vp, "XEnd",
			      0, 0, false, true );

      GlgObject yend = GlgResUtil.obGetTypedResource( vp, "YEnd",
			      0, 0, false, true );

      GlgObject plane = GlgResUtil.obGetTypedResource( vp, "Plane",
				       0, 0, false, true );

      GlgObject active_area = GlgResUtil.obGetTypedResource( vp,
			"ActiveArea", 0, 0, false, true );

      GlgObject plane_polygon = GlgHUtil.obPolygon( plane, "Plane" );
      GlgObject aa_polygon = GlgHUtil.obPolygon( active_area,
						 "ActiveArea" );

      GlgObject increment = GlgResUtil.obGetTypedResource(vp,
		 "Increment", 2, 2,
		 false, true);

      GlgObject page_increment = GlgResUtil.obGetTypedResource(vp,
		 "PageIncrement", 2, 2,
		 false, true);

      GlgObject increase_keys = GlgResUtil.obGetTypedResource(vp,
		 "IncreaseKeys", 2, 1,
		 false, true);

      GlgObject decrease_keys = GlgResUtil.obGetTypedResource(vp,
		 "DecreaseKeys", 2, 1,
		 false, true);

      GlgObject wrap = GlgResUtil.obGetTypedResource(vp, "Wrap",
		 2, 2, false, true);

      GlgObject granularity = GlgResUtil.obGetTypedResource( vp,
		 "Granularity", 2, 2,
		 false, true );

      // A granularity of 0 is kept, but any other value below 1 is reported and dropped. For
      // example, 0.5 is rejected, while 1 or 10 is kept.
      if( granularity != null && ((GlgDDataValue)granularity).value != 0.0 &&
	  ((GlgDDataValue)granularity).value < 1.0 )
      {
	GlgGlobal.ErrorHandler( "Invalid granularity.", 2, null );
	granularity = null;
      }

      GlgObject disable_motion = GlgResUtil.obGetTypedResource( vp,
		 "DisableMotion", 2, 2,
		 false, true );

      GlgObject inc_on_click = GlgResUtil.obGetTypedResource( vp,
		 "IncrementOnClick", 2, 2,
		 false, true );

      GlgObject initial_timeout = null;
      GlgObject repeat_interval = null;
      GlgObject active_element = null;

      // RepeatTimeout, RepeatInterval and ActiveElement are read only when IncrementOnClick
      // exists. Without it they stay null and are never added to the container.
      if( inc_on_click != null )
      {
	initial_timeout = GlgResUtil.obGetTypedResource( vp,
		 "RepeatTimeout", 2, 2,
		 false, true );

	repeat_interval = GlgResUtil.obGetTypedResource( vp,
		 "RepeatInterval", 2, 2,
		 false, true );

	active_element = GlgResUtil.obGetTypedResource( vp,
		 "ActiveElement", 0, 0, false, true );

	if( active_element != null && active_element.object_level < 3 )
	{
	  GlgGlobal.ErrorHandler( "Non-drawable ActiveElement object.",
				  2, null );
	  active_element = null;
	}
      }

      GlgObject active_state = GlgResUtil.obGetTypedResource( vp,
		 "ActiveState", 2, 2,
		 false, true );

      GlgObject stateless = GlgResUtil.obGetTypedResource(vp,
		 "Stateless", 2, 2,
		 false, true );

      GlgObject last_value1 = null;
      GlgObject last_value2 = null;
      GlgObject change1 = null;
      GlgObject change2 = null;

      if( v1 != null )
      {
	// Each axis that has a value gets ValueXLast/ValueYLast and ValueXChange/ValueYChange.
	// SetSliderValueFromEvent stores the last computed fraction there and its difference from the
	// previous one.
	last_value1 = new GlgDDataValue( null );
	last_value1.name = "ValueXLast";
	change1 = new GlgDDataValue( null );
	change1.name = "ValueXChange";
      }

      if( v2 != null )
      {
	last_value2 = new GlgDDataValue( null );
	last_value2.name = "ValueYLast";
	change2 = new GlgDDataValue( null );
	change2.name = "ValueYChange";
      }

      // If any vector point is given, Start and at least one end point
      // are required.
      if( start != null || xend != null || yend != null )
      {
	// On any invalid combination all three points are cleared. SetSliderValueFromEvent then falls
	// back to the viewport's own extent as the slider's axes.
	if( start == null || ( xend == null && yend == null ) ||
	    start.object_level < 3 ||
	    ( xend != null && xend.object_level < 3 ) ||
	    ( yend != null && yend.object_level < 3 ) )
	{
	  GlgGlobal.ErrorHandler( "Missing or invalid vector defining points.",
				  2, null );
	  start = xend = yend = null;
	}
      }

      // InternalState starts at 0. SliderGrab sets it to 1, click paging sets it to 2, and
      // SliderUngrab returns it to 0. Only the value 1 lets pointer motion move the slider.
      GlgObject state = new GlgDDataValue( 0.0 );
      state.name = "InternalState";

      // The container becomes hdata. The two viewport kinds keep hdata in fields of different
      // classes, so the store and every later read branch on object_kind.
      GlgObject handler_data = GlgHUtil.CreateMessage( vp );

      if( vp.object_kind == 13 )
	((GlgViewport)vp).hdata = handler_data;
      else
	((GlgLightViewport)vp).hdata = handler_data;

      GlgResUtil.obSetTypedResourceGen( handler_data, "Format",
					1,
					"Slider", false, false );

      GlgResUtil.obSetTypedResourceGen( handler_data, "Origin",
					1,
					vp.name != null ?
					vp.name : "", false, false );

      // Only resources that were found are added. Every later lookup in this class goes by these
      // names, so a resource renamed after setup fails its lookup and triggers the reset error.
      if( p1 != null )
	((GlgContainer)handler_data).Add( p1, 0, 0, null, null );

      if( p2 != null )
	((GlgContainer)handler_data).Add( p2, 0, 0, null, null );

      if( d1 != null )
	((GlgContainer)handler_data).Add( d1, 0, 0, null, null );

      if( d2 != null )
	((GlgContainer)handler_data).Add( d2, 0, 0, null, null );

      if( start != null )
	((GlgContainer)handler_data).Add( start, 0, 0, null, null );

      if( xend != null )
	((GlgContainer)handler_data).Add( xend, 0, 0, null, null );

      if( yend != null )
	((GlgContainer)handler_data).Add( yend, 0, 0, null, null );

      if( increment != null )
	((GlgContainer)handler_data).Add( increment, 0, 0, null, null );

      if( page_increment != null )
	((GlgContainer)handler_data).Add( page_increment, 0, 0, null, null );

      if( increase_keys != null )
	((GlgContainer)handler_data).Add( increase_keys, 0, 0, null, null );

      if( decrease_keys != null )
	((GlgContainer)handler_data).Add( decrease_keys, 0, 0, null, null );

      if( wrap != null )
	((GlgContainer)handler_data).Add( wrap, 0, 0, null, null );

      if( granularity != null )
	((GlgContainer)handler_data).Add( granularity, 0, 0, null, null );

      if( state != null )
	((GlgContainer)handler_data).Add( state, 0, 0, null, null );

      if( disable_motion != null )
	((GlgContainer)handler_data).Add( disable_motion, 0, 0, null, null );

      if( inc_on_click != null )
	((GlgContainer)handler_data).Add( inc_on_click, 0, 0, null, null );

      if( initial_timeout != null )
	((GlgContainer)handler_data).Add( initial_timeout, 0, 0, null, null );

      if( repeat_interval != null )
	((GlgContainer)handler_data).Add( repeat_interval, 0, 0, null, null );

      if( active_element != null )
	((GlgContainer)handler_data).Add( active_element, 0, 0, null, null );

      if( active_state != null )
	((GlgContainer)handler_data).Add( active_state, 0, 0, null, null );

      if( plane_polygon != null )
	((GlgContainer)handler_data).Add( plane_polygon, 0, 0, null, null );

      if( aa_polygon != null )
	((GlgContainer)handler_data).Add( aa_polygon, 0, 0, null, null );

      if( stateless != null )
	((GlgContainer)handler_data).Add( stateless, 0, 0, null, null );

      if( last_value1 != null )
	((GlgContainer)handler_data).Add( last_value1, 0, 0, null, null );

      if( last_value2 != null )
	((GlgContainer)handler_data).Add( last_value2, 0, 0, null, null );

      if( change1 != null )
	((GlgContainer)handler_data).Add( change1, 0, 0, null, null );

      if( change2 != null )
	((GlgContainer)handler_data).Add( change2, 0, 0, null, null );

      break;

    case 2:   // Hierarchy ready

      handler_data = vp.object_kind == 13 ?
	((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata;

      if( handler_data == null )
	break;

      // On the first setup a stateless slider is centered at once, with no update message and no
      // delay.
      if( vp.first_di_setup && GlgHUtil.IsStateless( handler_data ) != 0 )
      {
	CenterSlider( vp, false, 0 );
      }
      break;

    case 4:   // Release hierarchy

      handler_data = vp.object_kind == 13 ?
	((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata;

      if( handler_data == null )
	break;

      // Ungrabbing runs while hdata is still set, because it reads InternalState from it. Both
      // timers are also released for this viewport before hdata is cleared.
      SliderUngrab( vp, handler_data );
      StopCenterSliderTimer( vp );

      if( vp.object_kind == 13 )
	((GlgViewport)vp).hdata = null;
      else
	((GlgLightViewport)vp).hdata = null;

      break;

    case 5:   // Input event

      if( vp == null )
	break;

      handler_data = vp.object_kind == 13 ?
	((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata;

      if( handler_data == null )
	break;

      switch( cb.event.getID() )
      {
      case 103:
	// This event id ends any grab in progress, the same way a button 1 release does.
	SliderUngrab( vp, handler_data );
	break;

      case MouseEvent.MOUSE_PRESSED:

	if( vp.is_visible && !GlgHUtil.IsDisabled( handler_data ) )
	{
	  GlgPoint pt;
	  switch( GlgXScreen.GetButton( cb.event ) )
	  {
	  case 1:
	    pt = (GlgPoint)GlgUtil.GetCacheObject(3);

	    pt.x = ((MouseEvent)cb.event).getX();
	    pt.y = ((MouseEvent)cb.event).getY();
	    pt.z = 0.;

	    // A nonzero DisableMotion keeps the press from grabbing, unless IncrementOnClick is
	    // nonzero. Without the grab, InternalState stays 0 and later drags are ignored. The press
	    // itself still sets the value through SetSliderValueFromEvent.
	    int disable = 0;
	    int inc_on_click_value = 0;

	    GlgObject disable_obj = (GlgObject)GlgResUtil.
			obGetTypedResourceGen( handler_data,
				"DisableMotion", 4,
				false, false, false );

	    if( disable_obj != null )
	      disable = (int)((GlgDDataValue)disable_obj).value != 0 ? 1 : 0;

	    GlgObject inc_obj = (GlgObject)GlgResUtil.
		obGetTypedResourceGen( handler_data,
				"IncrementOnClick", 4,
				false, false, false );

	    if( inc_obj != null )
	      inc_on_click_value = (int)((GlgDDataValue)inc_obj).value;

	    if( disable == 0 || inc_on_click_value != 0 )
	      SliderGrab( vp, handler_data );

	    // The result is 2 only when a value changed. The paging path returns 0, because its
	    // messages are sent by ProcessIncreaseAction instead.
	    int return_value = SetSliderValueFromEvent( vp, pt, inc_on_click_value );

	    if( return_value == 2 )
	      SendSliderMessage( vp, "Click" );

	    if( pt != null )
	    {
	      GlgUtil.FreeCacheObject(pt, 3);
	      pt = null;
	    }
	    break;

	  case 2:
	  case 3:
	    // Buttons 2 and 3 are passed to the shared abort handling rather than moving the slider.
	    GlgHUtil.ProcessAbortButton( cb.event, vp, handler_data );
	    break;
	  }
	}
	break;

      case MouseEvent.MOUSE_RELEASED:

	switch( GlgXScreen.GetButton( cb.event ))
	{
	case 1:
	  // Only a button 1 release ungrabs, matching the button that grabs on press.
	  SliderUngrab( vp, handler_data );
	  break;
	}
	break;

      case MouseEvent.MOUSE_DRAGGED:
      case MouseEvent.MOUSE_MOVED:

	if( !vp.is_visible )
	  break;

	GlgObject internal_state = (GlgObject)GlgResUtil.
			obGetTypedResourceGen( handler_data,
				"InternalState", 4,
				true, false, false );

	// Motion is applied only while InternalState is exactly 1, that is, during a drag after a
	// grab. After click paging sets 2, drags do not move the value until release.
	if( internal_state != null && ((GlgDDataValue)internal_state).value == 1.0 &&
	    !GlgHUtil.IsDisabled( handler_data ) )
	{
	  GlgPoint pt = (GlgPoint)GlgUtil.GetCacheObject(3);
	  pt.x = ((MouseEvent)cb.event).getX();
	  pt.y = ((MouseEvent)cb.event).getY();
	  pt.z = 0.;

	  // Clamp the point to the visible area, excluding scrollbars.
	  if( pt.x <= 0. )
	    pt.x = 0.;
	  else if( pt.x > ((GlgScreen)((GlgViewport)(vp.object_kind ==
		13 ? vp : ((GlgViewported)vp).parent_viewport)).screen).
		width - ( ( ( ((GlgViewport)(vp.object_kind ==
		13 ? vp : ((GlgViewported)vp).parent_viewport)).pan &
		2 ) != 0 &&
		!((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).pan_disabled ) ?
		((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).scrollbar_width : 0 ) )
	    pt.x = ((GlgScreen)((GlgViewport)(vp.object_kind ==
		13 ? vp : ((GlgViewported)vp).parent_viewport)).screen).
		width - ( ( ( ((GlgViewport)(vp.object_kind == 13 ?
		vp : ((GlgViewported)vp).parent_viewport)).pan &
		2 ) != 0 &&
		!((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).pan_disabled ) ?
		((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).scrollbar_width :0 );

	  // The vertical limit uses pan bit 1, and the horizontal limit above uses bit 2. For example,
	  // with screen width 300, horizontal panning enabled and a scrollbar width of 16, x is capped
	  // at 284. A light viewport uses its parent viewport's screen for these limits.
	  if( pt.y <= 0. )
	    pt.y = 0.;
	  else if( pt.y > ((GlgScreen)((GlgViewport)(vp.object_kind ==
		13 ? vp : ((GlgViewported)vp).parent_viewport)).screen).
		height - ( (  ( ((GlgViewport)(vp.object_kind == 13 ?
		vp : ((GlgViewported)vp).parent_viewport)).pan &
		1 ) != 0 &&
		!((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).pan_disabled ) ?
		((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).scrollbar_width : 0 ) )
	    pt.y = ((GlgScreen)((GlgViewport)(vp.object_kind == 13 ?
		vp : ((GlgViewported)vp).parent_viewport)).screen).height - ( ( ( ((GlgViewport)
		(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).pan &
		1 ) != 0 &&
		!((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).pan_disabled ) ?
		((GlgViewport)(vp.object_kind == 13 ? vp :
		((GlgViewported)vp).parent_viewport)).scrollbar_width : 0 );

	  // Drags pass 0 for increment-on-click, so they set the value directly and never page.
	  int return_value = SetSliderValueFromEvent( vp, pt, 0 );

	  if( return_value == 2 )
	    SendSliderMessage( vp, "Motion" );

	  if( pt != null )
	  {
	    GlgUtil.FreeCacheObject( pt, 3 );
	    pt = null;
	  }
	}
	break;

      case KeyEvent.KEY_PRESSED:
	ProcessBindings( vp, handler_data, cb.event );
	break;
      }

      break;

    case 6:   // Message sent to the handler

      handler_data = vp.object_kind == 13 ?
	((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata;

      if( handler_data == null )
	break;

      GlgObject message = cb.message;

      String action = (String) GlgResUtil.obGetTypedResourceGen( message,
			"Action", 1, true, false, false );

      // Standard actions are handled first. The remaining processing runs only when the action was
      // not a standard one and the slider is enabled.
      if( !GlgHUtil.ProcessStandardActions( action, vp, handler_data ) &&
	  !GlgHUtil.IsDisabled( handler_data ) )
      {
	boolean send_to_parent = true;

	String origin = (String) GlgResUtil.obGetTypedResourceGen( message,
					"Origin", 1,
						true, false, false );

	if( origin == null || origin.length() == 0 )
	{
	  // No origin: pass the message to the parent.
	}
	else if( action.equals("Activate") )
	{
	  // For Activate, a mapped origin action is sent to this slider's own handler and the message
	  // goes no further. Otherwise the standard origin processing decides whether the parent also
	  // receives it.
	  String origin_action = GlgHIUtil.GetOriginAction( origin,true );

	  if( origin_action != null )
	  {
	    GlgHUtil.SendActionMessage( vp.object_kind == 13 ?
		((GlgViewport)vp).handler : ((GlgLightViewport)vp).handler,
		null, origin_action, null, null, null, null );

	    return;
	  }
	  send_to_parent = !GlgHUtil.ProcessStandardOrigins( action, origin, vp,
							 handler_data );
	}
	else if( action.equals("RepeatStart") || action.equals("RepeatEnd") )
	{
	  // A mapped RepeatStart or RepeatEnd is reported through UpdateSendMessage under the mapped
	  // action name and is not forwarded.
	  String origin_action = GlgHIUtil.GetOriginAction( origin,true );

	  if( origin_action != null )
	  {
	    GlgHUtil.UpdateSendMessage( vp, handler_data, action,
				        origin_action, false, false );
	    return;
	  }
	}

	// Messages with no origin, and those the branches above did not consume, go to the parent.
	if( send_to_parent )
	  GlgHUtil.SendParentMessage( vp, message );
      }

      break;

    case 8:   // Handler message

      handler_data = vp.object_kind == 13 ?
		((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata;

      if( handler_data == null )
       {
	 GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.",
			2, null );
	 break;
       }

      GlgObject parent_handler = vp.object_kind == 13 ?
		((GlgViewport)vp).handler : ((GlgLightViewport)vp).handler;

      String message_name = cb.message_name;
      char value_type = 0;
      double direction = 0.;
      boolean page_incr = false;

      // Up, Right and Increase step by +1, and Down, Left and Decrease step by -1. The page
      // variants set page_incr so IncrementValue uses the larger step.
      if( message_name.equals( "Down" ) )
      {
	value_type = 'y';
	direction = -1;
      }
      else if( message_name.equals( "Up" ) )
      {
	value_type = 'y';
	direction = 1;
      }
      else if( message_name.equals( "Right" ) )
      {
	value_type = 'x';
	direction = 1;
      }
      else if( message_name.equals( "Left" ) )
      {
	value_type = 'x';
	direction = -1;
      }
      else if( message_name.equals( "Increase" ) )
      {
	value_type = 'u';
	direction = 1;
      }
      else if( message_name.equals( "PageIncrease" ) )
      {
	value_type = 'u';
	direction = 1;
	page_incr = true;
      }
      else if( message_name.equals( "Decrease" ) )
      {
	value_type = 'u';
	direction = -1;
      }
      else if( message_name.equals( "PageDecrease" ) )
      {
	value_type = 'u';
	direction = -1;
	page_incr = true;
      }
      else if( message_name.equals( "UpLeft" ) )
      {
	// Each diagonal message is split into two single-axis action messages sent to this slider's
	// own handler. The diagonal name is then reported as an Update, and execution continues to
	// ProcessIncreaseAction with value_type 0 and direction 0.
	GlgHUtil.SendActionMessage( parent_handler, null, "Up", null,
				    null, null, null );
	GlgHUtil.SendActionMessage( parent_handler, null, "Left", null,
				    null, null, null );
	GlgHUtil.UpdateSendMessage( vp, handler_data, "Update", message_name,
				    false, false );
      }
      else if( message_name.equals( "UpRight" ) )
      {
	GlgHUtil.SendActionMessage( parent_handler, null, "Up", null,
				    null, null, null );
	GlgHUtil.SendActionMessage( parent_handler, null, "Right", null,
				    null, null, null );
	GlgHUtil.UpdateSendMessage( vp, handler_data, "Update", message_name,
				    false, false );
      }
      else if( message_name.equals( "DownLeft" ) )
      {
	GlgHUtil.SendActionMessage( parent_handler, null, "Down", null,
				    null, null, null );
	GlgHUtil.SendActionMessage( parent_handler, null, "Left", null,
				    null, null, null );
	GlgHUtil.UpdateSendMessage( vp, handler_data, "Update", message_name,
				    false, false );
      }
      else if( message_name.equals( "DownRight" ) )
      {
	GlgHUtil.SendActionMessage( parent_handler, null, "Down", null,
				    null, null, null );
	GlgHUtil.SendActionMessage( parent_handler, null, "Right", null,
				    null, null, null );
	GlgHUtil.UpdateSendMessage( vp, handler_data, "Update", message_name,
				    false, false );
      }
      else
	return; // Do not change .used flag for unknown messages.

      // The result of ProcessIncreaseAction is not checked here, so any recognized message is
      // marked used whether or not the value moved.
      ProcessIncreaseAction( vp, handler_data, value_type, direction, page_incr,
			     false, message_name, false, 0. );

      cb.used = true;

      break;
    }
  }

//-----------------------------------------------------------------------------
  static boolean ProcessIncreaseAction( GlgObject vp, GlgObject handler_data,
       				       char value_type, double direction,
				       boolean page, boolean from_update,
				       String action_name,
				       boolean useLimit, double limit )
  {

    // IncrementValue returns true when it changed the value. That case sends ValueChanged, and a
    // failed step sends Update instead, so callers such as the repeat callback can use the result
    // to stop.
    if( GlgHUtil.IncrementValue( handler_data, value_type, direction, page,
				 from_update, useLimit, limit ) )
    {
      if( from_update )
	GlgSpinnerHandler.SyncSpinnerValues( handler_data, true, false );

      GlgHUtil.UpdateSendMessage( vp, handler_data, "ValueChanged",
				    action_name, true, false );

      // Re-center a stateless slider after a short delay.
      if( !from_update && GlgHUtil.IsStateless( handler_data ) != 0 )
      {
	// Centering of a stateless slider is deferred by 10 ms through the shared centering timer,
	// after the ValueChanged message above has been sent.
	CenterSlider( vp, true, 10 );
      }
      return true;
    }
    else
    {
      GlgHUtil.UpdateSendMessage( vp, handler_data, "Update",
				  action_name, false, false );
      return false;
    }
  }

//-----------------------------------------------------------------------------
  static void ProcessBindings( GlgObject vp, GlgObject handler_data,
			       AWTEvent event )
  {
    // IncreaseKeys is checked first. DecreaseKeys is checked only when ProcessKeyEvent reports
    // that the event was not handled.
    GlgObject keys = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				"IncreaseKeys", 4,
				false, false, false );

    if( keys != null )
    {
      if( ProcessKeyEvent( vp, event, ((GlgSDataValue)keys).value, "Increase" ) )
	return;
    }

    keys = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		       "DecreaseKeys", 4, false, false, false );

    if( keys != null )
      ProcessKeyEvent( vp, event, ((GlgSDataValue)keys).value, "Decrease" );
  }

//-----------------------------------------------------------------------------
  static boolean ProcessKeyEvent( GlgObject vp, AWTEvent event, String keys,
				  String action )
  {
    // The result is false only when the key list is non-empty and does not contain the typed
    // character. A null or empty list, a zero key char or a match all return true, which keeps
    // ProcessBindings from trying DecreaseKeys. For example, with IncreaseKeys set to "+=", typing
    // '=' sends Increase.
    if( keys != null )
    {
      int size = keys.length();
      if( size != 0 )
      {
	char ch = ((KeyEvent)event).getKeyChar();
	if( ch == 0 )
	  return true;

	for( int i=0; i<size; ++i )
	  if( ch == keys.charAt( i ) )
	  {
	    GlgHUtil.SendActionMessage( vp.object_kind == 13 ?
		  ((GlgViewport)vp).handler : ((GlgLightViewport)vp).handler,
		  null, action, null, null, null, null );
	    return true;
	  }
	return false;
      }
    }
    return true;
  }

//-----------------------------------------------------------------------------
  // Return values: 0 - no change, 1 - inside the slider but no value change,
  // 2 -- value change.
  // increment_on_click: 0 - off, 1 - page toward the click point without
  // passing it, other values - page without a limit.
  static int SetSliderValueFromEvent( GlgObject vp, GlgPoint pt,
				      int increment_on_click )
  {
    GlgObject param1 = null;
    GlgObject param2 = null;
    GlgObject change1 = null;
    GlgObject change2 = null;
    GlgObject last_value1 = null;
    GlgObject last_value2 = null;

    // hdata is not null-checked here. The callers in EntryPoint reach this method only after
    // confirming that hdata is non-null.
    GlgObject handler_data = vp.object_kind == 13 ?
		((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata;

    // A parameter resource takes precedence over the plain value resource for each axis. An axis
    // is active when either one is found.
    param1 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				    "ValueXParam", 4, false,
				    false, false );

    param2 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				    "ValueYParam", 4, false,
				    false, false );
    if( param1 == null )
      param1 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				    "ValueX", 4, false, false, false );

    if( param2 == null )
      param2 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				    "ValueY", 4, false, false, false );

    if( param1 == null && param2 == null )
    {
      GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
      return 0;
    }

    // Each active axis also needs its Change and Last values from setup. Without them nothing is
    // changed and the result is 0.
    if( param1 != null )
    {
      change1 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				    "ValueXChange", 4, true,
				    false, false );

      last_value1 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				    "ValueXLast", 4, true,
				    false, false );
      if( change1 == null || last_value1 == null )
      {
	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
	return 0;
      }
    }

    if( param2 != null )
    {
      change2 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			    "ValueYChange", 4, true,
			     false, false );

      last_value2 = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			    "ValueYLast", 4, true,
			     false, false );
      if( change2 == null || last_value2 == null )
      {
	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
	return 0;
      }
    }

    GlgObject start = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				"Start", 4, false, false, false );

    GlgObject xend = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
					"XEnd", 4, false, false, false );

    GlgObject yend = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				        "YEnd", 4, false, false, false );

    GlgObject plane = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
				       "Plane", 4, false, false, false );

    GlgObject active_area = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			       "ActiveArea", 4, false, false, false );

    if( plane != null )
    {
      // The plane's normal is recomputed before projecting. The click then gets the plane's depth
      // as z, or 0 when the projection yields nothing, so vector points off the screen plane can
      // be solved in three dimensions.
      GlgUtil.GetPolygonNormalVector( plane, ((GlgPolygon)plane).normal_vector );
      GlgDouble dbl = ((GlgPolygon)plane).pyProjectPointZ( pt );

      if( dbl != null )
	pt.z = dbl.dvalue;
      else
	pt.z = 0.;

      if( dbl != null )
      {
	GlgUtil.FreeCacheObject(dbl, 4);
	dbl = null;
      }
    }

    // If the ActiveArea is specified, respond to clicks only inside the area.
    if( active_area != null )
    {
      active_area = GlgUtil.obPolygon( active_area );
      if( !((GlgPolygon)active_area).PointInsidePolygonNoBorder( pt ) )
	return 0;
    }

    if( increment_on_click != 0 )
    {
      GlgObject active_element = (GlgObject)GlgResUtil.
			obGetTypedResourceGen( handler_data,
				"ActiveElement", 4,
				false, false, false );
      if( active_element != null )
      {
	// A 3 by 3 pixel selection box is built around the click, from pt minus 1 to pt plus 1. A hit
	// on ActiveElement turns paging off, so the click sets the value directly further down.
	GlgCube cube = (GlgCube) GlgUtil.GetCacheObject(2);

	cube.p1.x = pt.x - 1.;
	cube.p1.y = pt.y - 1.;
	cube.p2.x = pt.x + 1.;
	cube.p2.y = pt.y + 1.;

	GlgMessage msg = GlgUtil.NewMessage(22);
	((GlgBaseSelectionMessage)msg).select_box = cube;

	// A click on the active element does not page.
	if( active_element.obSendMessage( msg ) != 0 )
	  increment_on_click = 0;

	GlgUtil.FreeCacheObject(msg, 14);
	msg = null;

	if( cube != null )
	{
	  GlgUtil.FreeCacheObject(cube, 2);
	  cube = null;
	}
      }
    }

    // pc becomes the origin of the slider's axes, and px and py become the ends of its X and Y
    // axes. They come from the shared cache and are returned to it before the final return.
    GlgPoint pc = (GlgPoint)GlgUtil.GetCacheObject(3);
    GlgPoint px = (GlgPoint)GlgUtil.GetCacheObject(3);
    GlgPoint py = (GlgPoint)GlgUtil.GetCacheObject(3);

    if( start != null )
    {
      // Each vector point is taken as the midpoint of screen_bbox.p1 and screen_bbox.p2 of its marker object.
      pc.x = (((GlgDrawable)start).screen_bbox.p1.x + ((GlgDrawable)start).screen_bbox.p2.x) / 2.;
      pc.y = (((GlgDrawable)start).screen_bbox.p1.y + ((GlgDrawable)start).screen_bbox.p2.y) / 2.;
      pc.z = (((GlgDrawable)start).screen_bbox.p1.z + ((GlgDrawable)start).screen_bbox.p2.z) / 2.;

      if( xend != null )
      {
	px.x = (((GlgDrawable)xend).screen_bbox.p1.x + ((GlgDrawable)xend).screen_bbox.p2.x) / 2.;
	px.y = (((GlgDrawable)xend).screen_bbox.p1.y + ((GlgDrawable)xend).screen_bbox.p2.y) / 2.;
	px.z = (((GlgDrawable)xend).screen_bbox.p1.z + ((GlgDrawable)xend).screen_bbox.p2.z) / 2.;
	// With only XEnd given, py is placed one pixel below Start, giving a second axis that is not
	// parallel to the first. The YEnd-only case places px one pixel to the right in the same way.
	if( yend == null )
	{
	  py.x = pc.x;
	  py.y = pc.y + 1.;
	  py.z = pc.z;
	}
      }
      if( yend != null )
      {
	py.x = (((GlgDrawable)yend).screen_bbox.p1.x + ((GlgDrawable)yend).screen_bbox.p2.x) / 2.;
	py.y = (((GlgDrawable)yend).screen_bbox.p1.y + ((GlgDrawable)yend).screen_bbox.p2.y) / 2.;
	py.z = (((GlgDrawable)yend).screen_bbox.p1.z + ((GlgDrawable)yend).screen_bbox.p2.z) / 2.;
	if( xend == null )
	{
	  px.x = pc.x + 1.;
	  px.y = pc.y;
	  px.z = pc.z;
	}
      }
    }
    else
    {
      // Without vector points the origin is the bottom-left usable pixel, px the bottom-right and
      // py the top-left. v1 therefore grows to the right and v2 upward. A light viewport uses
      // client_width and client_height, and a viewport subtracts the scrollbar width when that
      // direction pans.
      pc.x = 0;
      pc.y = (vp.object_kind == 13 ?
	      ((GlgScreen)((GlgViewport)vp).screen).height - (((((GlgViewport)vp).pan &
	      1) != 0 &&
	      !((GlgViewport)vp).pan_disabled) ? ((GlgViewport)vp).scrollbar_width : 0 ) :
	      ((GlgLightViewport)vp).client_height ) -1;
      pc.z = 0;

      px.x = (vp.object_kind == 13 ?
	      ((GlgScreen)((GlgViewport)vp).screen).width - (((((GlgViewport)vp).pan &
	      2) != 0 &&
	      !((GlgViewport)vp).pan_disabled) ? ((GlgViewport)vp).scrollbar_width : 0 ) :
	      ((GlgLightViewport)vp).client_width ) - 1;
      px.y = (vp.object_kind == 13 ?
	      ((GlgScreen)((GlgViewport)vp).screen).height - (((((GlgViewport)vp).pan &
	      1) != 0 &&
	      !((GlgViewport)vp).pan_disabled) ? ((GlgViewport)vp).scrollbar_width : 0 ) :
	      ((GlgLightViewport)vp).client_height ) - 1;
      px.z = 0;

      py.x = 0;
      py.y = 0;
      py.z = 0;
    }

    // All points are shifted so pc is the origin. The solve below then expresses pt as v1 times px
    // plus v2 times py.
    px.x -= pc.x;
    px.y -= pc.y;
    px.z -= pc.z;

    py.x -= pc.x;
    py.y -= pc.y;
    py.z -= pc.z;

    pt.x -= pc.x;
    pt.y -= pc.y;
    pt.z -= pc.z;

    double v1, v2;

    // The system is solved by Cramer's rule on the x,y components, falling back to the other
    // component pairs when a determinant is zero. Example with a 201 by 101 viewport and a click
    // at (50,25): px=(200,0), py=(0,-100), pt=(50,-75), det=-20000, v2=0.75, v1=0.25.
    if( px.x != 0. && py.y * px.x - py.x * px.y != 0. )
    {
      v2 = ( (pt.y * px.x - pt.x * px.y) / (py.y * px.x - py.x * px.y) );
      v1 = (pt.x - v2 * py.x ) / px.x;
    }
    else if( px.y != 0. && py.x * px.y - py.y * px.x != 0. )
    {
      v2 = (     (pt.x  * px.y - pt.y  * px.x) / (py.x * px.y - py.y * px.x) );
      v1 = ( (pt.y - v2 * py.y) / px.y );
    }
    else if( px.z != 0. && py.y * px.z - py.z * px.y != 0. )
    {
      v2 = ( (pt.y * px.z - pt.z * px.y) / (py.y * px.z - py.z * px.y) );
      v1 = ( (pt.z - v2 * py.z) / px.z );
    }
    else
    {
      // When every component pair is degenerate, both fractions are 0. The error is reported
      // unless SliderSize has an xf_value of at least 0.999.
      v1 = 0.;
      v2 = 0.;
      GlgObject dbl_size = (GlgObject)GlgResUtil.
				obGetTypedResourceGen( handler_data,
				"SliderSize", 4, false, false, false );

      if( dbl_size == null || ((GlgDDataValue)dbl_size).xf_value < 0.999 )
	GlgGlobal.ErrorHandler( "Can't calculate slider position.", 2, null );
    }

    // Both fractions are clamped to the range 0 to 1, so a click past either end pins the value to
    // that end.
    if( v1 <= 0. )
      v1 = 0.;
    else if( v1 > 1. )
      v1 = 1.;

    if( v2 <= 0. )
      v2 = 0.;
    else if( v2 > 1. )
      v2 = 1.;

    GlgObject dbl = (GlgObject)GlgResUtil.obGetTypedResourceGen(
			handler_data, "Granularity",
			4, false, false, false );

    // The same Granularity object is applied to both axes. A null result leaves the raw fraction
    // unchanged.
    GlgDouble val = GlgHUtil.GranulateValue( dbl, v1 );
    if( val != null )
    {
      v1 = val.dvalue;
      if( val != null )
      {
	GlgUtil.FreeCacheObject(val, 4);
	val = null;
      }
    }

    val = GlgHUtil.GranulateValue( dbl, v2 );
    if( val != null )
    {
      v2 = val.dvalue;
      if( val != null )
      {
	GlgUtil.FreeCacheObject(val, 4);
	val = null;
      }
    }

    // In paging, the direction comes from comparing the click fraction with the current xf_value,
    // and the X axis wins when both exist. For example, a current value of 0.3 and a click at 0.7
    // give +1. When the click equals the current value, the result is 1 and nothing pages.
    if( increment_on_click != 0 )
    {
      double incr;
      char value_type;
      boolean use_limit;
      double limit = 0.;

      if( param1 != null )
      {
	value_type = 'x';

	if( v1 > ((GlgDDataValue)param1).xf_value )
	  incr = 1.;
	else if( v1 < ((GlgDDataValue)param1).xf_value )
	  incr = -1.;
	else
	  return 1;
      }
      else if( param2 != null )
      {
	value_type = 'y';

	if( v2 > ((GlgDDataValue)param2).xf_value )
	  incr = 1.;
	else if( v2 < ((GlgDDataValue)param2).xf_value )
	  incr = -1.;
	else
	  return 1;
      }
      else
      {
	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
	return 0;
      }

      // IncrementOnClick 1 limits paging to the click fraction. With the example above, the value
      // pages up but not past 0.7, while any other nonzero setting pages without a limit.
      use_limit = ( increment_on_click == 1 );
      limit = value_type == 'x' ? v1 : v2;

      boolean moved = ProcessIncreaseAction( vp, handler_data, value_type, incr, true, false,
		( incr == 1. ? "PageIncrease" : "PageDecrease" ), use_limit, limit );

      GlgObject state = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			"InternalState", 4, true, false, false );

      // Setting InternalState to 2 stops drags from moving the value until release. Auto-repeat
      // starts, using RepeatTimeout as its first delay, only if the first page step actually moved
      // the value.
      if( state != null )
	((GlgDDataValue)state).value = 2.;
      else
	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );

      if( moved )
	StartSliderRepeat( vp, handler_data, value_type, incr, use_limit, limit, true );

      // Returning 0 keeps the press handler from sending Click, because ProcessIncreaseAction has
      // already reported the result.
      return 0;
    }

    // The change is the new fraction minus the last one. For example, a last value of 0.25 and a
    // new value of 0.4 store a change of 0.15 and a last value of 0.4.
    if( param1 != null )
    {
      ((GlgDDataValue)change1).value = v1 - ((GlgDDataValue)last_value1).value;
      ((GlgDDataValue)last_value1).value = v1;
    }

    if( param2 != null )
    {
      ((GlgDDataValue)change2).value = v2 - ((GlgDDataValue)last_value2).value;
      ((GlgDDataValue)last_value2).value = v2;
    }

    boolean changed = false;

    // A parameter is written only when its current xf_value differs from the new fraction. The
    // return value is 2 if any axis was written and 1 otherwise.
    if( param1 != null && ((GlgDDataValue)param1).xf_value != v1 )
    {
      GlgUtil.SetInversedValue( param1, v1, true );
      changed = true;
    }

    if( param2 != null && ((GlgDDataValue)param2).xf_value != v2 )
    {
      GlgUtil.SetInversedValue( param2, v2, true );
      changed = true;
    }

    if( pc != null )
    {
      GlgUtil.FreeCacheObject( pc, 3 );
      pc = null;
    }

    if( px != null )
    {
      GlgUtil.FreeCacheObject( px, 3 );
      px = null;
    }

    if( py != null )
    {
      GlgUtil.FreeCacheObject( py, 3 );
      py = null;
    }

    return changed ? 2 : 1;
  }

//-----------------------------------------------------------------------------
  static void SendSliderMessage( GlgObject vp, String action_name )
  {
    GlgObject handler_data = vp.object_kind == 13 ? ((GlgViewport)vp).hdata :
			((GlgLightViewport)vp).hdata;

    // For a slider whose IsStateless result is 2, every action except Motion is reported as
    // Update. All other cases send ValueChanged.
    if( GlgHUtil.IsStateless( handler_data ) == 2 &&
	(action_name != null && "Motion" != null ? !action_name.equals( "Motion" ) : action_name != "Motion" ) )
      GlgHUtil.UpdateSendMessage( vp, handler_data, "Update", action_name, true, false );
    else
      GlgHUtil.UpdateSendMessage( vp, handler_data, "ValueChanged", action_name, true, false );
  }

//-----------------------------------------------------------------------------
  static GlgObject GetSliderValueObj( GlgObject vp )
  {
    // The X value is preferred, and Y is returned only when the slider has no X value.
    GlgObject obj = GlgHUtil.GetHandlerDValueObj( vp, "ValueX" );

    if( obj == null )
      obj = GlgHUtil.GetHandlerDValueObj( vp, "ValueY" );

    return obj;
  }

//----------------------------------------------------------------------------
  static void SliderGrab( GlgObject vp, GlgObject handler_data )
  {
    // Listeners are notified before the pointer is grabbed on the screen of the viewport, or of
    // its parent viewport for a light viewport. InternalState 1 then enables drag handling.
    GlgHUtil.UpdateSendMessage( vp, handler_data, "GrabPointer", null, false, false );

    GlgXScreen.scGrabPointer( ((GlgViewport)(vp.object_kind == 13 ?
      vp : ((GlgViewported)vp).parent_viewport)).screen, vp, 0 );

    GlgObject dbl = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		    "InternalState", 4, true, false, false );

    if( dbl != null )
      ((GlgDDataValue)dbl).value = 1.;
    else
      GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
  }

//----------------------------------------------------------------------------
  static void SliderUngrab( GlgObject vp, GlgObject handler_data )
  {

    GlgObject dbl = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		"InternalState", 4, true, false, false );

    // Nothing is released unless a grab or click paging left InternalState nonzero. A stateless
    // slider is then re-centered at once, with a Reset message.
    if( dbl != null && ((GlgDDataValue)dbl).value != 0. )
    {
      ((GlgDDataValue)dbl).value = 0.;

      GlgXScreen.scUngrabPointer( ((GlgViewport)( vp.object_kind == 13 ?
				    vp : ((GlgViewported)vp).parent_viewport)).screen );

      GlgHUtil.UpdateSendMessage( vp, handler_data, "UngrabPointer", null, false, false );

      if( GlgHUtil.IsStateless( handler_data ) != 0 )
	CenterSlider( vp, true, 0 );
    }

    // Any auto-repeat owned by this viewport is stopped whether or not a grab was active.
    StopSliderRepeat( vp );
  }

//----------------------------------------------------------------------------
  static void CreateSliderRepeatTimer( int delay )
  {
    // The repeat timer is created once and reused by every slider. StartSliderRepeat passes the
    // delay again each time it starts the timer.
    SliderRepeatTimer = GlgSwing.CreateTimer( delay, false,
					new GlgSliderRepeatTimerClass() );
  }

//----------------------------------------------------------------------------
  static void StartSliderRepeat( GlgObject vp, GlgObject handler_data,
				 char value_type, double direction, boolean use_limit,
				 double limit, boolean initial )
  {
    // Passing null stops a repeat owned by any viewport, so starting one slider's repeat cancels
    // another's.
    StopSliderRepeat( null );

    GlgObject dbl = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			initial ? "RepeatTimeout" : "RepeatInterval",
			4, false, false, false );
    int delay;

    if( dbl != null )
    {
      // A negative timeout or interval disables auto-repeat. The 1e-6 offset guards against
      // truncation, so 0.0999999999 s becomes 100 ms rather than 99. When the resource is missing,
      // the defaults are 250 ms for the first delay and 100 ms between steps.
      if( ((GlgDDataValue)dbl).value < 0. )
	return; // Auto-repeat disabled
      delay = (int) ( 1000 * (((GlgDDataValue)dbl).value + 1.E-6) );
    }
    else if( initial )
      delay = 250;
    else
      delay = 100;

    if( SliderRepeatTimer == null )
      CreateSliderRepeatTimer( delay );

    GlgSwing.StartTimer( SliderRepeatTimer, delay, true );

    SliderRepeatTimerID = 1;
    SliderTimerVP = vp;
    SliderTimerValueType = value_type;
    SliderTimerDirection = direction;
    SliderTimerLimit = limit;
    SliderTimerUseLimit = use_limit;
  }

//----------------------------------------------------------------------------
  static void StopSliderRepeat( GlgObject vp )
  {
    // A null vp stops whichever repeat is running. Otherwise only a repeat owned by that viewport
    // is stopped.
    if( SliderRepeatTimerID != 0 && ( vp == null || vp == SliderTimerVP ) )
    {
      GlgSwing.StopTimer( SliderRepeatTimer );
      SliderRepeatTimerID = 0;
      SliderTimerVP = null;
    }
  }

//----------------------------------------------------------------------------
  static void StopCenterSliderTimer( GlgObject vp )
  {
    // Only a pending centering for this viewport is stopped, and one pending for another slider is
    // left to run.
    if( vp == CenterSliderTimerVP )
    {
      GlgSwing.StopTimer( CenterSliderTimer );
      CenterSliderTimerVP = null;
    }
  }

//-----------------------------------------------------------------------------
  static void SliderRepeatCallback()
  {
    // The tick is marked as consumed before the step. When the viewport has been released, or the
    // step no longer moves the value, the chain ends and SliderTimerVP is cleared.
    SliderRepeatTimerID = 0;

    GlgObject handler_data = SliderTimerVP.object_kind == 13 ?
			     ((GlgViewport)SliderTimerVP).hdata :
			     ((GlgLightViewport)SliderTimerVP).hdata;
    if( handler_data == null )
    {
      SliderTimerVP = null;
      return;
    }

    // Each successful step schedules the next one with RepeatInterval, since initial is false.
    // Limited paging therefore stops once the value reaches the click fraction.
    if( ProcessIncreaseAction( SliderTimerVP, handler_data, SliderTimerValueType,
			       SliderTimerDirection, true, false,
			       ( SliderTimerDirection == 1. ? "PageIncrease" :
				 "PageDecrease" ), SliderTimerUseLimit,
			       SliderTimerLimit ) )
      StartSliderRepeat( SliderTimerVP, handler_data, SliderTimerValueType,
			 SliderTimerDirection, SliderTimerUseLimit,
			 SliderTimerLimit, false );
    else
      SliderTimerVP = null;
  }

//----------------------------------------------------------------------------
  // Re-center stateless sliders.
  static void CenterSlider( GlgObject vp, boolean send_update, int delay )
  {
    // The delayed path only schedules the shared timer. A still-pending centering is run right
    // away, before CenterSliderTimerVP is reassigned to this viewport.
    if( send_update && delay != 0 )
    {
      if( CenterSliderTimer == null )
      {
	CenterSliderTimerClassObj = new GlgCenterSliderTimerClass();
	CenterSliderTimer = GlgSwing.CreateTimer( delay , false, CenterSliderTimerClassObj );
      }
      else
      {
	GlgSwing.StopTimer( CenterSliderTimer );
	CenterSliderTimerClassObj.actionPerformed( null ); // Process previous timer immediately.
      }

      CenterSliderTimerVP = vp;

      GlgSwing.StartTimer( CenterSliderTimer, delay, true );
      return;
    }

    GlgObject handler_data = vp.object_kind == 13 ?
			  ((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata;
    if( handler_data == null )
      return;

    // A single-value slider, named ValueParam or Value, is checked first. Otherwise the X and Y
    // axes are each centered independently.
    GlgObject param = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		 "ValueParam", 4, false, false, false );

    if( param == null )
      param = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		 "Value", 4, false, false, false );

    if( param != null )
    {
      GlgObject change = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			"ValueChange", 4, true, false, false );

      GlgObject last_value = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			"ValueLast", 4, true, false, false );

      if( change != null && last_value != null )
      {
	// Centering sets the value to 0.5, the midpoint, with Last at 0.5 and Change at 0. The next
	// drag's change is then measured from the center.
	GlgUtil.SetInversedValue( param, 0.5, true );
	((GlgDDataValue)last_value).value = 0.5;
	((GlgDDataValue)change).value = 0.;
      }
      else
	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
    }
    else
    {
      param = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		 "ValueXParam", 4, false, false, false );
      if( param == null )
	param = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		 "ValueX", 4, false, false, false );

      if( param != null )
      {
	GlgObject change = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			     "ValueXChange", 4, true, false, false );

	GlgObject last_value = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			     "ValueXLast", 4, true, false, false );

	if( change != null && last_value != null )
	{
	  GlgUtil.SetInversedValue( param, 0.5, true );
	  ((GlgDDataValue)last_value).value = 0.5;
	  ((GlgDDataValue)change).value = 0.;
	}
	else
	  GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
      }

      param = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		 "ValueYParam", 4, false, false, false);

      if( param == null )
	param = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
		 "ValueY", 4, false, false, false );

      if( param != null )
      {
	GlgObject change = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			     "ValueYChange", 4, true, false, false );

	GlgObject last_value = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
			     "ValueYLast", 4, true, false, false );

	if( change != null && last_value != null )
	{
	  GlgUtil.SetInversedValue( param, 0.5, true );
	  ((GlgDDataValue)last_value).value = 0.5 ;
	  ((GlgDDataValue)change).value  = 0. ;
	}
	else
	  GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
      }
    }

    // The Reset message is sent only when send_update is true. The silent setup-time centering in
    // EntryPoint therefore notifies no one.
    if( send_update )
      GlgHUtil.UpdateSendMessage( vp, handler_data, "Reset", null, true, false );
  }

}
