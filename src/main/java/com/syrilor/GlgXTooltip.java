/*
 * Drives mouse feedback for a drawing: delayed tooltips, mouse-over highlight and events, click
 * highlight, toggle and events, and button auto-repeat. A mouse move picks the objects under the
 * cursor, sends an ObjectSelection message, and passes each picked object through
 * obProcessSelection and obProcessTooltip, which climb the parent chain until every requested flag
 * bit has been handled. What is currently shown is held in static fields: each Popup method
 * records what it set, and the matching Erase method resets it and clears those fields.
 * AbortTooltipGen erases whatever belongs to a given viewport. Tooltips wait on a shared,
 * reference-counted timer whose callback reads TimerType and TimerVL, and one event message object
 * is reused through GetEventMessage and FreeEventMessage.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * All state is static, so each field holds at most one tooltip, one move highlight, one click
 * highlight and one pending move or click event across every viewport at any time.
 */
class GlgXTooltip {
	/**
	 * Optional formatter that is asked for tooltip text first; a null return from it falls back to
	 * the string held by the data object.
	 */
	static GlgTooltipFormatter	TooltipFunc;
	/**
	 * Created lazily by CreateTooltipTimer and dropped by DestroyTooltipTimer once the reference
	 * count returns to zero.
	 */
	static Object	TooltipTimer = null;
	static int	TooltipTimerRefCount = 0;
	/**
	 * Set to 1 while the timer is started and 0 otherwise; StopTooltipTimer only acts when it is
	 * nonzero.
	 */
	static long	TooltipTimerID = 0;
	/**
	 * Top viewport whose screen widget hosts the tooltip label; EraseTooltip needs it to remove
	 * the label again.
	 */
	static GlgObject	TooltipTopVP = null;
	/**
	 * Chart whose chart tooltip is displayed; on erase, its chart area's draw_selected is cleared
	 * and the chart is redrawn.
	 */
	static GlgObject	TooltipChart = null;
	static Component	TooltipLabel = null;
	/**
	 * Reused rectangle that holds the label bounds so only that area is repainted after the label
	 * is removed.
	 */
	static Rectangle	TooltipRectangle = null;
	/**
	 * True after a mouse move whose pick found objects, so the next empty pick still sends one
	 * message that reports no selection.
	 */
	static boolean	was_sent = false;
	/**
	 * Window coordinates of the last mouse event, used when the timer callback replays a
	 * mouse-over without an event.
	 */
	static int	GlgTooltipLastWinX = 0, GlgTooltipLastWinY = 0;
	/**
	 * Screen coordinates of the last mouse event, used for tooltip placement, chart lookups and
	 * the tooltip_distance test.
	 */
	static int	GlgTooltipLastRootX = 0, GlgTooltipLastRootY = 0;

	/**
	 * Pending timer kind read by TooltipCallback: 1 is a button tooltip, 2 an object tooltip, 0
	 * nothing pending.
	 */
	static int	TimerType = 0;
	/**
	 * Kind of tooltip on screen, using the same values as TimerType; 0 means no label is
	 * displayed.
	 */
	static int	TooltipType = 0;
	static GlgObject	TooltipVL = null;
	static GlgObject	TimerVL = null;
	/**
	 * MoveHighlightObj is either an action (kind 45) or a legacy state resource; the armed object
	 * is set only when an armed mode exists.
	 */
	static GlgObject	MoveHighlightObj = null,
		MoveHighlightArmedObj = null;
	static boolean	MoveHighlightArmedState = false;
	static GlgObject	MoveHighlightVL = null;
	/**
	 * The last mouse-over event is remembered so that erasing it can send a clearing event and a
	 * Control key change can resend it with its armed label.
	 */
	static GlgObject	MoveEventObj = null,
		MoveEventOrigObj = null,
		MoveEventArmedObj = null;
	static GlgObject	MoveEventAction = null;
	static String	MoveEventArmedLabel = null;
	static boolean	MoveEventArmedState = false;
	static int	MoveEventArmedType = 0;
	static GlgObject	MoveEventVL = null;
	static GlgObject	MoveCommandObj = null;
	static GlgObject	MoveCommandVL = null;
	/**
	 * Click highlight state mirrors the move highlight fields but is reset by EraseClickHighlight.
	 */
	static GlgObject	ClickHighlightObj = null,
		ClickHighlightArmedObj = null;
	static boolean	ClickHighlightArmedState = false;
	static GlgObject	ClickHighlightVL = null;
	/**
	 * Non-null while a click event waits for its MouseRelease, which EraseClickEvent sends.
	 */
	static GlgObject	ClickEventVL = null;
	static boolean	ClickEventArmedState = false;
	static int	ClickEventArmedType = 0;
	static boolean	ClickEventIsAction = false;

	/**
	 * Auto-repeat state. Start sets both ButtonRepeatObject and ButtonRepeatVL to the viewport,
	 * and the callback ends the repeat when they differ.
	 */
	static Object	ButtonRepeatThread = null;
	static GlgObject	ButtonRepeatObject = null;
	static GlgObject	ButtonRepeatVL = null;
	static long	ButtonRepeatTimerID = 0;
	static int	ButtonRepeatTimeout = 0;

	/**
	 * Handles a mouse move, or a timer replay when event is null, for the flags given. It picks
	 * the objects near the cursor and reports the pick to listeners as a MouseMove message. It
	 * returns the handled flag bits from obProcessSelection, or 0 when nothing was picked.
	 */
	static int ProcessMouseOver(GlgObject vp, GlgObject root, int flags,
				     AWTEvent event)
   {
	int	x, y;

	// A null event comes from TooltipCallback, so the position stored by RestartTooltipTimer is
	// used.
	if(event == null)
	{
	  x = GlgTooltipLastWinX;
	  y = GlgTooltipLastWinY;
	}
	else
	{
	  x = ((MouseEvent)event).getX();
	  y = ((MouseEvent)event).getY();
	}

	// The pick uses the global pick resolution; a null result means nothing lies under the cursor.
	GlgObject selection = GlgHIUtil.XCreateSelection( x, y,
		(int)((GlgDDataValue)GlgGlobal.pick_resolution).value, vp, root );

	// An empty pick still sends once after a non-empty one, so listeners see the selection
	// disappear.
	if(selection != null || was_sent)
	{
	  String	from_name;
	  GlgObject	msg, ref_obj;

	  msg = GetEventMessage();

	  GlgResUtil.obSetTypedResourceGen( msg, "ButtonIndex", 2, 0.0,
					 false, false );
	  GlgResUtil.obSetTypedResourceGen( msg, "EventLabel", 1, "",
					 false, false );
	  GlgResUtil.obSetTypedResourceGen( msg, "Format", 1,
					 "ObjectSelection", false,
					 false );
	  if(root.name != null)
	  {
	    GlgResUtil.obSetTypedResourceGen( msg, "Origin", 1,
					   root.name, false, false );
	    // The input callback viewport is read from the kind-specific class, and FullOrigin is
	    // built relative to it when one is set.
	    if((root.object_kind == 13 ?
		((GlgViewport)root).input_callback_vl : ((GlgLightViewport)root).input_callback_vl) != null)
	      GlgHUtil.SetFullOrigin( msg, root, root.object_kind == 13 ?
		 ((GlgViewport)root).input_callback_vl : ((GlgLightViewport)root).input_callback_vl, true );
	    else
	      GlgResUtil.obSetTypedResourceGen( msg, "FullOrigin", 1,
					     "", false, false );
	  }
	  else
	  {
	    GlgResUtil.obSetTypedResourceGen( msg, "Origin", 1, "",
					   false, false );
	    GlgResUtil.obSetTypedResourceGen( msg, "FullOrigin", 1,
					   "", false, false );
	  }

	  // The pooled message's ObjectRef is pointed at the selection and renamed only for this send,
	  // and both values are restored afterward because later users get the same message object.
	  ref_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( msg, "ObjectRef", 4,
		true, false, false );
	  ((GlgResourceReference)ref_obj).object = selection;
	  from_name = ((GlgResourceReference)ref_obj).from_name;
	  ((GlgResourceReference)ref_obj).from_name = "SelectionArray";

	  GlgHUtil.UpdateSendMessage( root, msg, "MouseMove", null,
				       false, true );

	  ((GlgResourceReference)ref_obj).object = null;
	  ((GlgResourceReference)ref_obj).from_name = from_name;

	  // Only a non-empty pick arms the one extra empty message.
	  was_sent = !(selection == null);

	  FreeEventMessage( msg );
	}

	if(selection == null)
	  return 0;

	// Each selected object is processed with the caller's flags, and the index (the button) is 0
	// for moves.
	return obProcessSelection( vp, selection, flags, 0, null );
   }

	/**
	 * Walks a selection container, either a GlgList (kind 10) or a dynamic array, and runs
	 * obProcessTooltip on each displayable object. It stops at the first object that handles any
	 * bit other than 0x100. When the final result requests a redraw, it redraws the viewport and
	 * sends UpdateDrawing, then returns the bits without 0x100.
	 */
	static int obProcessSelection( GlgObject vp, GlgObject container, int flags,
			     int index, GlgObjectRef ref )
   {
	GlgObject	obj;
	int	i, count, result = 0;

	if(ref != null)
	  ref.ptr = null;

	// The count is taken before iterating, and the matching iterator is reset below.
	count = (container.object_kind == 10 ?
		 ((GlgList)container).size : ((GlgDynArray)container).size);

	// The array index starts at -1 because the loop pre-increments it before each read.
	if(container.object_kind == 10)
	  ((GlgList)container).current_index = ((GlgList)container).start;
	else
	  ((GlgDynArray)container).current_index = -1;

	for(i = 0; i < count; i++)
	{
	  obj = (container.object_kind == 10 ?
		  (GlgObject)((GlgList)container).lsGetElemSetNext() : (GlgObject)((GlgDynArray)container).array[++((GlgDynArray)container).current_index]);

	  // Objects that are not set up in the hierarchy are skipped.
	  if(!obj.hi_setup)
	    continue;

	  // displayed is the object's own visibility; visible requires every ancestor up to a
	  // top-shell viewport to be visible and set up.
	  boolean	displayed = obj.is_visible;
	  boolean	visible = obIsVisible( GlgHIUtil.obGetParent(obj) );
	  int	child_flags;

	  if(displayed && visible)
	  {
	    // For a visible object, its viewport's screen must be visible unless the display is not
	    // set up yet.
	    GlgObject	vp1 = (obj.object_kind == 13 ? obj : ((GlgViewported)obj).parent_viewport );

	    if(!GlgGlobal.display_setup &&
		!((GlgScreen)((GlgViewport)vp1).screen).visible)
	      continue;

	    child_flags = flags;
	  }
	  else if(!visible)
	    continue;
	  else
	    child_flags = flags & 4;	// hidden objects get only the mouse-over highlight

	  // With flags 0x6 on a hidden object, child_flags becomes 0x4, so only the highlight is
	  // tried; with flags 0x2, it becomes 0 and the object is skipped.
	  if(child_flags != 0)
	  {
	    result = obProcessTooltip( vp, obj, obj, child_flags, index, ref );
	    // An object that only asked for a redraw does not stop the scan.
	    if((result & ~0x100) != 0)
	      break;
	  }
	}

	// 0x100: redraw needed
	if((result & 0x100) != 0)
	{
	  GlgViewport.vpUpdateDraw( vp );
	  GlgHUtil.SendMessage( vp, "UpdateDrawing",
				 "Update", null );
	}

	return result & ~0x100;
   }

	/**
	 * Handles each requested feedback in turn: tooltip (2), move highlight (4), move event (8),
	 * click highlight and toggle (0x20), and click event (0x10). It sets a result bit for each
	 * group it handles. Any bits still unhandled are retried on the parent, while orig keeps the
	 * object that was originally picked. For example, flags 0x6 on an object that has only a
	 * tooltip give result 2, so the parent is called with flags 4.
	 */
	static int obProcessTooltip( GlgObject vp, GlgObject obj, GlgObject orig, int flags,
			      int button, GlgObjectRef ref )
   {
	int	result = 0;
	String	text, event_name;
	GlgObject	data_obj = null, action;

	if(obj == null || flags == 0)
	  return 0;

	// When DisableOldObjectEvents is 0, the legacy resource-based lookups below are also used.
	boolean	old_events = ((GlgDDataValue)GlgGlobal.DisableOldObjectEvents).value == 0.0;

	// Tooltip
	if((flags & 2) != 0)
	{
	  action = null;
	  text = null;
	  event_name = "ObjectTooltip";

	  // When the viewport's process_mouse has bit 8 set, the tooltip shows the object's name
	  // instead of any configured text.
	  if(((vp.object_kind == 13 ?
	       ((GlgViewport)vp).process_mouse : ((GlgLightViewport)vp).process_mouse) & 8) != 0)
	    text = obj.name;
	  else
	  {
	    // A tooltip action takes precedence, and the legacy TooltipString resource is used only
	    // when no action exists.
	    if(((GlgDrawable)obj).actions != null &&
		(action = GlgUtil.obGetAction( obj, 1, 0,
				      0, 0, 0, null, null, true )) != null)
	      data_obj = ((GlgDataPoint)((GlgAction)action).tooltip_string).data_obj;
	    else if(old_events && obj.has_resources_flag)
	      data_obj = GlgResUtil.obGetTypedResource( obj,
			"TooltipString", 2, 1, false, false );
	    else
	      data_obj = null;

	    if(data_obj != null)
	    {
	      if(TooltipFunc != null)
		text = TooltipFunc.GetString( vp, obj, data_obj, GlgTooltipLastRootX,
					      GlgTooltipLastRootY );
	      // A set-up data object supplies its transformed value; otherwise its raw value is used.
	      if(text == null)
		text = data_obj.di_setup ? ((GlgSDataValue)data_obj).xf_value :
			((GlgSDataValue)data_obj).value;

	      if(text != null && text.length() != 0)
	      {
		int	special_type = 0;

		// These prefixes ask the enclosing chart (kind 38) or axis (kind 41) to compute the text
		// at the cursor.
		if(text.startsWith( "$ChartTooltip"))
		  special_type = 38;
		else if(text.startsWith( "$AxisTooltip" ))
		  special_type = 41;

		if(special_type != 0)
		{
		  event_name = "SpecialTooltip";
		  text = null;

		  GlgObject	chart_or_axis;

		  // The picked object is used when it is the chart or axis itself; otherwise the typed
		  // parent of the data object is searched.
		  if(obj.object_kind == special_type)
		    chart_or_axis = obj;
		  else
		    chart_or_axis = GlgHIUtil.obGetTypedParent( data_obj, vp, special_type );

		  // A chart tooltip also needs a nonzero tooltip_mode on its chart area, while an axis
		  // needs only to be set up.
		  if(chart_or_axis != null && chart_or_axis.di_setup &&
		     (chart_or_axis.object_kind != 38 ||
		      ((GlgDDataPoint)((GlgChartArea)((GlgChart)chart_or_axis).chart_area).tooltip_mode).xf_value != 0))
		  {
		    GlgPoint	pt;

		    pt = (GlgPoint)GlgUtil.GetCacheObject( 3 );

		    // Root coordinates are converted to the chart's screen space, and text is requested
		    // only when the point lies inside its screen bounding box.
		    pt.x = GlgTooltipLastRootX + 0.5;
		    pt.y = GlgTooltipLastRootY + 0.5;
		    GlgXScreen.scRootToScreen( ((GlgViewport)((GlgViewported)chart_or_axis).parent_viewport).screen, pt );

		    if(pt.x >= ((GlgDrawable)chart_or_axis).screen_bbox.p1.x &&
			pt.x <= ((GlgDrawable)chart_or_axis).screen_bbox.p2.x &&
			pt.y >= ((GlgDrawable)chart_or_axis).screen_bbox.p1.y &&
			pt.y <= ((GlgDrawable)chart_or_axis).screen_bbox.p2.y)
		    {
		      if(special_type == 38)
		      {
			// A 20 by 20 area around the point is searched, and the chart is remembered so
			// EraseTooltip can clear its selection.
			text = ((GlgChart)chart_or_axis).chGetTooltipString(
			     pt.x, pt.y, 20.0, 20.0, null, true );

			if(text != null && text.length() != 0)
			  TooltipChart = chart_or_axis;
		      }
		      else
			text = ((GlgAxis)chart_or_axis).axGetTooltipString( pt.x,
				pt.y, null );
		    }

		    if(pt != null)
		    {
		      GlgUtil.FreeCacheObject( pt, 3 );
		      pt = (GlgPoint)null;
		    }
		  }
		}
	      }
	    }
	  }

	  if(text != null && text.length() != 0)
	  {
	    result |= 2;

	    // With 0x40, the label is not popped up (the condition below short-circuits), but the
	    // tooltip event is still sent.
	    if((flags & 0x40) != 0)
	      result |= 0x40;

	    if((flags & 0x40) != 0 ||
		PopupTooltip( text, vp, 2 ))
	    {
	      SendMouseEvent( vp, obj, orig, action, event_name, null,
			      text, 0, true, ref );
	    }
	  }
	}

	// Mouse-over highlight
	if((flags & 4) != 0)
	{
	  int	actions_result;

	  action = null;
	  GlgObject state_obj = null, armed_obj = null;

	  // Move actions are processed first; 0x200 in their result marks them as handled, and 0x100
	  // asks for a redraw.
	  if(((GlgDrawable)obj).actions != null)
	  {
	    actions_result = GlgHUtil.obProcessActions( vp, obj, orig, 2,
				0, null, null, false, ref );

	    if((actions_result & 0x200) != 0)
	    {
	      // 0xc marks both the highlight and the move event as handled, so parents are not asked
	      // for either.
	      result |= 0xc;
	      if((actions_result & 0x100) != 0)
		result |= 0x100;
	    }

	    // The object's move highlight action, if any, is then looked up and shown.
	    action = GlgUtil.obGetAction( obj, 4,
		     2, 0, 0, 0, null, null, true );
	  }

	  // The legacy MouseOverState is consulted only without an action, and its armed variant only
	  // when the plain state exists.
	  if(action == null && old_events && obj.has_resources_flag)
	  {
	    state_obj = GlgResUtil.obGetTypedResource( obj, "MouseOverState",
				  2, 2, false, false );
	    if(state_obj != null)
	      armed_obj = GlgResUtil.obGetTypedResource( obj,
			    "ArmedMouseOverState", 2, 2, false, false );
	  }

	  if(action != null || state_obj != null)
	  {
	    result |= 0xc;

	    if(PopupMoveHighlight( vp, action, state_obj, armed_obj, false ))
	      result |= 0x100;
	  }
	}

	// Mouse-over event
	if((flags & 8) != 0)
	{
	  action = null;
	  text = null;

	  String	armed_text = null;

	  if(((GlgDrawable)obj).actions != null)
	  {
	    action = GlgUtil.obGetAction( obj, 3,
		     2, 0, 0, 0, null, null, true );

	    if(action != null)
	    {
	      text = ((GlgSDataValue)((GlgDataPoint)((GlgAction)action).label_obj).data_obj).value;
	      // Armed text equals the label only when the control-key check is enabled and the
	      // action's armed value is nonzero.
	      armed_text = ((((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)action).armed).data_obj).value) : 0)
			     != 0) ? text : null;
	    }
	  }

	  if(action == null && old_events && obj.has_resources_flag)
	  {
	    text = (String)GlgResUtil.obGetTypedResourceGen( obj, "MouseOverEvent",
		     1, false, false, false );

	    if(text != null)
		 armed_text = (String)GlgResUtil.obGetTypedResourceGen( obj,
		      "ArmedMouseOverEvent", 1, false, false, false );
	  }

	  if(text != null)
	  {
	    result |= 0xc;
	    PopupMoveEvent( vp, obj, orig, action, text, armed_text, false, ref );
	  }

	  // Move actions are processed a second time with the final argument true, after the event is
	  // sent.
	  if(((GlgDrawable)obj).actions != null)
	  {
	    int	actions_result;

	    actions_result = GlgHUtil.obProcessActions( vp, obj, orig,
				2, 0, null, null, true, ref );
	    if((actions_result & 0x200) != 0)
	      result |= 0xc;
	  }
	}

	// Click highlight and click toggle
	if((flags & 0x20) != 0)
	{
	  action = null;
	  GlgObject state_obj = null, armed_obj = null;
	  int	actions_result;

	  if(((GlgDrawable)obj).actions != null)
	  {
	    actions_result = GlgHUtil.obProcessActions( vp, obj, orig,
				1, button, null, null, false, ref );

	    if((actions_result & 0x200) != 0)
	    {
	      result |= 0x30;
	      if((actions_result & 0x100) != 0)
		result |= 0x100;
	    }

	    // The click action lookup depends on the current Control and double-click modifiers and on
	    // the button.
	    action = GlgUtil.obGetAction( obj, 4, 1,
		      button, (GlgGlobal.ControlMod) ? 4 : 3,
		      (GlgGlobal.DoubleClickMod) ? 4 : 3,
		      null, null, true );
	  }

	  if(action == null && old_events && obj.has_resources_flag)
	  {
	    state_obj = GlgResUtil.obGetTypedResource( obj, "MouseClickState",
			    2, 2, false, false );
	    if(state_obj != null)
	      armed_obj = GlgResUtil.obGetTypedResource( obj, "ArmedMouseClickState",
			    2, 2, false, false );
	  }

	  if(action != null || state_obj != null)
	  {
	    result |= 0x30;

	    if(PopupClickHighlight( vp, action, state_obj, armed_obj ))
	      result |= 0x100;
	  }

	  // The legacy toggle is checked independently of any click highlight handled above.
	  state_obj = null;
	  armed_obj = null;

	  if(old_events && obj.has_resources_flag)
	  {
	    state_obj = GlgResUtil.obGetTypedResource( obj, "MouseClickToggle",
			    2, 2, false, false );
	    if(state_obj != null)
	      armed_obj = GlgResUtil.obGetTypedResource( obj, "ArmedMouseClickToggle",
			    2, 2, false, false );
	  }

	  // A toggle that changes a value also asks for a redraw through 0x100.
	  if(state_obj != null)
	  {
	    result |= 0x30;

	    if(ToggleClick( state_obj, armed_obj ))
	      result |= 0x100;
	  }
	}

	// Click event
	if((flags & 0x10) != 0)
	{
	  text = null;
	  String	armed_text = null;

	  action = null;

	  if(((GlgDrawable)obj).actions != null)
	  {
	    action = GlgUtil.obGetAction( obj, 3,
		  1, button, GlgGlobal.ControlMod ?
	      4 : 3,
	      GlgGlobal.DoubleClickMod ? 4 : 3,
	      null, null, true );

	    if(action != null)
	    {
	      // The event label comes from the action's label data; armed text is derived the same way
	      // as for move events.
	      text = ((GlgSDataValue)((GlgDataPoint)((GlgAction)action).label_obj).data_obj).value;
	      armed_text = ((((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)action).armed).data_obj).value) : 0)
			    != 0) ? text : null;
	    }
	  }

	  if(action == null && old_events && obj.has_resources_flag)
	  {
	    text = (String)GlgResUtil.obGetTypedResourceGen( obj, "MouseClickEvent",
		     1, false, false, false );

	    if(text != null)
	      armed_text = (String)GlgResUtil.obGetTypedResourceGen( obj,
		 "ArmedMouseClickEvent", 1, false, false, false );
	  }

	  if(text != null)
	  {
	    result |= 0x30;
	    PopupClickEvent( vp, obj, orig, action, text, armed_text, button,
		      ref );
	  }

	  if(((GlgDrawable)obj).actions != null)
	  {
	    int	actions_result;

	    actions_result = GlgHUtil.obProcessActions( vp, obj, orig,
			1, button, null, null, true, ref );
	    if((actions_result & 0x200) != 0)
	      result |= 0x30;
	  }
	}

	// Recursion stops at the viewport itself or at an object that is not set up, and only the bits
	// still unhandled are passed on.
	if(result != flags && obj != vp && obj.hi_setup)
	  result |= obProcessTooltip( vp, GlgHIUtil.obGetParent(obj), orig,
				      flags & ~result, button, ref );

	return result;
   }

	/**
	 * Stops the shared timer and forgets its pending target, so a later callback finds type 0 and
	 * does nothing.
	 */
	static void StopTooltipTimer()
   {
	if(TooltipTimerID != 0)
	{
	  GlgSwing.StopTimer(TooltipTimer);
	  TooltipTimerID = 0;
	  TimerVL = null;
	  TimerType = 0;
	}
   }

	/**
	 * Records the event position and restarts the shared timer for a button (1) or object (2)
	 * tooltip, using mouse_timeout for type 2 and button_timeout otherwise.
	 */
	static void RestartTooltipTimer(GlgObject vp, int type, AWTEvent event)
   {
	GlgObject	timeout;
	int	delay;

	// Any pending timer is stopped first, so only the most recent target is kept.
	StopTooltipTimer();

	if(event != null && event instanceof MouseEvent)
	{
	  GlgTooltipLastWinX  = ((MouseEvent)event).getX();
	  GlgTooltipLastWinY  = ((MouseEvent)event).getY();
	  GlgTooltipLastRootX = ((MouseEvent)event).getXOnScreen();
	  GlgTooltipLastRootY = ((MouseEvent)event).getYOnScreen();
	}

	timeout = (type == 2) ? GlgGlobal.mouse_timeout :
			GlgGlobal.button_timeout;

	// Seconds are converted to milliseconds; the added 1e-06 keeps a stored 0.3 at 300 ms rather
	// than truncating to 299.
	delay = (int)( 1000 * (((GlgDDataValue)timeout).value +
	   1e-06 ) );

	// Creating the timer here also increments TooltipTimerRefCount.
	if(TooltipTimer == null)
	  CreateTooltipTimer(delay);

	GlgSwing.StartTimer( TooltipTimer, delay, true );
	TooltipTimerID = 1;
	TimerVL = vp;
	TimerType = type;
   }

	/**
	 * Decides whether the current tooltip and timer are abandoned, then erases the highlights and
	 * events selected by the flags. A null target matches everything; otherwise a target matches a
	 * stored viewport or that viewport's parent viewport. It returns true when the tooltip was
	 * aborted.
	 */
	static boolean AbortTooltipGen( GlgObject target, GlgObject obj, boolean move_highlight,
				 boolean move_event, boolean click_highlight,
				 String ttstr )
   {
	boolean	do_abort = true;

	// A displayed tooltip survives small moves: with tooltip_distance 3 and a last position of
	// (100,100), a move to (102,99) keeps it.
	if(do_abort && obj != null && TooltipType != 0)
	{
	  // The distance is truncated to an integer before the comparison.
	  double	d = (int)(((GlgDDataValue)GlgGlobal.tooltip_distance).value);

	  if((GlgXScreen.LastRootX - GlgTooltipLastRootX >= 0.0 ?
		 GlgXScreen.LastRootX - GlgTooltipLastRootX : -(GlgXScreen.LastRootX - GlgTooltipLastRootX)) <= d &&
	     (GlgXScreen.LastRootY - GlgTooltipLastRootY >= 0.0 ?
		 GlgXScreen.LastRootY - GlgTooltipLastRootY : -(GlgXScreen.LastRootY - GlgTooltipLastRootY)) <= d)
	    do_abort = false;
	}

	if(do_abort)
	{
	  if(target == null || target == TimerVL || (TimerVL != null &&
		target == (TimerVL.object_kind == 13 ? TimerVL : ((GlgViewported)TimerVL).parent_viewport )))
	    StopTooltipTimer();

	  if(target == null || target == TooltipVL ||
		 (TooltipVL != null && target == (TooltipVL.object_kind == 13 ? TooltipVL :
				 ((GlgViewported)TooltipVL).parent_viewport )))
	    EraseTooltip();
	}

	if(move_highlight)
	{
	  if(target == null || target == MoveHighlightVL || (MoveHighlightVL != null &&
		target == (MoveHighlightVL.object_kind == 13 ? MoveHighlightVL :
			   ((GlgViewported)MoveHighlightVL).parent_viewport)))
	    EraseMoveHighlight();
	}

	if(move_event)
	{
	  if(target == null || target == MoveEventVL || (MoveEventVL != null &&
		target == (MoveEventVL.object_kind == 13 ? MoveEventVL :
			   ((GlgViewported)MoveEventVL).parent_viewport)))
	    EraseMoveEvent();

	  if(target == null || target == MoveCommandVL || (MoveCommandVL != null &&
		target == (MoveCommandVL.object_kind == 13 ? MoveCommandVL :
			   ((GlgViewported)MoveCommandVL).parent_viewport)))
	    EraseMoveCommand();
	}

	if(click_highlight)
	{
	  if(target == null || target == ClickHighlightVL || (ClickHighlightVL != null &&
		target == (ClickHighlightVL.object_kind == 13 ? ClickHighlightVL :
			   ((GlgViewported)ClickHighlightVL).parent_viewport)))
	    EraseClickHighlight(false);

	  if(target == null || target == ClickEventVL || (ClickEventVL != null &&
		target == (ClickEventVL.object_kind == 13 ? ClickEventVL :
			   ((GlgViewported)ClickEventVL).parent_viewport)))
	    EraseClickEvent(false);
	}
	return do_abort;
   }

	/**
	 * Timer handler. It copies and clears the pending timer state before acting, so a restart made
	 * while the tooltip is being built is not wiped out afterward.
	 */
	static void TooltipCallback()
   {
	GlgObject	vp, vl, hdata;
	int	type;
	String	s;

	type = TimerType;
	vp = TimerVL;

	TooltipTimerID = 0;
	TimerType = 0;
	TimerVL = null;

	if(type == 0 || vp == null)
	  return;

	switch(type)
	{
	  case 1:	// button tooltip
	    // A button tooltip already shown for the same viewport is left alone.
	    if(TooltipType == 1 && TooltipVL == vp)
	      return;   // Tooltip already exists

	    hdata = (vp.object_kind == 13 ? ((GlgViewport)vp).hdata :
		    ((GlgLightViewport)vp).hdata);

	    // Nothing is shown when the viewport has no handler data or the handler has no tooltip
	    // text.
	    if(hdata == null || (s = GlgButtonHandler.GetTooltip(hdata)) == null)
	      return;

	    if(PopupTooltip( s, vp, 1 ))
	      SendMouseEvent( vp, vp, vp, null, "ButtonTooltip",
			      null, s, 0, true, null );
	    break;

	  case 2:
	    /** TOOLTIP FOR OBJECT */
	    vl = GetProcessMouseVL( vp, 2 );
	    if(vl != null)
	      ProcessMouseOver( vl, vp, 2, null );
	    break;

	  default:
	    GlgGlobal.ErrorHandler( "Invalid default case.",
				     1, null );
	    break;
	}
   }

	/**
	 * Resets the highlighted value to 0, including the armed value when it was set. It redraws
	 * only when the viewport is set up and not resetting, then forgets the highlight.
	 */
	static void EraseMoveHighlight()
   {
	if(MoveHighlightObj == null)
	  return;

	if(MoveHighlightObj.object_kind == 45)
	{
	  GlgResUtil.obSetTypedResourceGen( ((GlgAction)MoveHighlightObj).state_obj, null,
				 2, 0.0, false, false );
	}
	else
	{
	  if(MoveHighlightArmedState)
	  {
	    if(MoveHighlightArmedObj != null)
	      GlgResUtil.obSetTypedResourceGen( MoveHighlightArmedObj, null,
				   2, 0.0, false, false );
	    MoveHighlightArmedState = false;
	  }
	  GlgResUtil.obSetTypedResourceGen( MoveHighlightObj, null, 2, 0.0,
				 false, false );
	}

	// MoveHighlightVL is set together with MoveHighlightObj by PopupMoveHighlight, so it is
	// present here.
	if(MoveHighlightVL.di_setup && !(MoveHighlightVL.object_kind == 13 ?
	     ((GlgViewport)MoveHighlightVL).resetting : ((GlgLightViewport)MoveHighlightVL).resetting ))
	{
	  GlgViewport.vpUpdateDraw( MoveHighlightVL );
	  GlgHUtil.SendMessage( MoveHighlightVL, "UpdateDrawing",
				 "Update", null );
	}

	MoveHighlightObj = null;
	MoveHighlightVL = null;
	MoveHighlightArmedObj = null;
   }

	/**
	 * Shows a move highlight, or updates it after a Control key change when armed_change is true.
	 * It returns whether a value was written, which callers turn into a redraw request.
	 */
	static boolean PopupMoveHighlight( GlgObject vp, GlgObject obj, GlgObject state,
			     GlgObject armed, boolean armed_change )
   {
	boolean	changed = false;
	int	i;
	double	d;

	if(armed_change)
	{
	  if(MoveHighlightObj == null || MoveHighlightArmedObj == null)
	    return false;

	  // Nothing changes when the Control state matches the one already applied.
	  if(GlgGlobal.ControlMod == MoveHighlightArmedState)
	    return false;

	  // action without an armed mode - nothing to change
	  if(MoveHighlightObj.object_kind == 45 &&
	      (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)MoveHighlightObj).armed).data_obj).value) : 0)
		 == 0)
	    return false;

	  MoveHighlightArmedState = GlgGlobal.ControlMod;

	  if(MoveHighlightObj.object_kind == 45)
	  {
	    i = (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)MoveHighlightObj).armed).data_obj).value) : 0);

	    // With armed value 3, holding Control gives state 2.0 and releasing it gives 1.0; with
	    // value 1 and Control released, or value 2 and Control held, the highlight is turned off.
	    if((i == 1 && !GlgGlobal.ControlMod) ||
		(i == 2 && GlgGlobal.ControlMod))
	      d = (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)MoveHighlightObj).armed).data_obj).value) : 0) == 3 ?
		    1.0 : 0.0;
	    else
	      d = GlgGlobal.ControlMod &&
		(((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)MoveHighlightObj).armed).data_obj).value) : 0) == 3 ?
		    2.0 : 1.0;

	    GlgResUtil.obSetTypedResourceGen( ((GlgAction)MoveHighlightObj).state_obj,
		   null, 2, d, false, false );
	  }
	  else
	    GlgResUtil.obSetTypedResourceGen( MoveHighlightArmedObj, null,
		   2, GlgGlobal.ControlMod ? 1.0 : 0.0, false, false );

	  GlgViewport.vpUpdateDraw( MoveHighlightVL );
	  GlgHUtil.SendMessage( MoveHighlightVL, "UpdateDrawing",
				 "Update", null );
	}
	else
	{
	  if(obj != null)
	  {
	    // Re-entering the same action returns false, so no redraw is requested.
	    if(obj == MoveHighlightObj)
	      return false;

	    EraseMoveHighlight();

	    // Armed value 1 shows only while Control is held and value 2 only while it is not; any
	    // other value always shows, as 2.0 when Control is held with value 3.
	    if((i = (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)obj).armed).data_obj).value) : 0)) != 1 ||
		GlgGlobal.ControlMod)
	    {
	      if(i != 2 || !GlgGlobal.ControlMod)
	      {
		GlgResUtil.obSetTypedResourceGen( ((GlgAction)obj).state_obj, null,
		      2, GlgGlobal.ControlMod && (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)obj).armed).data_obj).value) : 0) == 3 ?
		    2.0 : 1.0, false, false );
		changed = true;
	      }
	    }

	    // The action itself is stored as the state, and as the armed object when it has an armed
	    // mode, so erasing uses its state_obj.
	    state = obj;
	    armed = (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)obj).armed).data_obj).value) : 0) != 0 ? obj : null;
	  }
	  else
	  {
	    // A legacy state that is already highlighted is not set again.
	    if(state == MoveHighlightObj)
	      return false;

	    EraseMoveHighlight();

	    GlgResUtil.obSetTypedResourceGen( state, null, 2,
					1.0, false, false );
	    if(armed != null && GlgGlobal.ControlMod)
	      GlgResUtil.obSetTypedResourceGen( armed, null,
		 2, 1.0, false, false );
	    changed = true;
	  }

	  MoveHighlightObj = state;
	  MoveHighlightArmedObj = armed;
	  MoveHighlightArmedState = armed != null && GlgGlobal.ControlMod;
	  MoveHighlightVL = vp;
	}

	return changed;
   }

	/**
	 * Resets the click highlight. With armed_change true, only the armed part is undone: an
	 * action's state returns to 1.0 for armed value 3 or to 0 otherwise, and the highlighted
	 * object is kept.
	 */
	static void EraseClickHighlight(boolean armed_change)
   {
	if(ClickHighlightObj != null &&
	    (!armed_change || ClickHighlightArmedObj != null))
	{
	  if(ClickHighlightObj.object_kind == 45)
	  {
	    if(armed_change)
	    {
	      GlgResUtil.obSetTypedResourceGen( ((GlgAction)ClickHighlightObj).state_obj,
		   null, 2, (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)ClickHighlightObj).armed).data_obj).value) : 0) ==
		     3 ? 1.0 : 0.0,
		       false, false );
	      ClickHighlightArmedState = false;
	    }
	    else
	      GlgResUtil.obSetTypedResourceGen( ((GlgAction)ClickHighlightObj).state_obj,
		null, 2, 0.0, false, false );
	  }
	  else
	  {
	    if(ClickHighlightArmedState)
	    {
	      ClickHighlightArmedState = false;
	      if(ClickHighlightArmedObj != null)
		GlgResUtil.obSetTypedResourceGen( ClickHighlightArmedObj, null,
		   2, 0.0, false, false );
	    }
	    if(!armed_change)
	      GlgResUtil.obSetTypedResourceGen( ClickHighlightObj, null,
				   2, 0.0, false, false );
	  }
	  if(ClickHighlightVL.di_setup && !(ClickHighlightVL.object_kind == 13 ?
	     ((GlgViewport)ClickHighlightVL).resetting : ((GlgLightViewport)ClickHighlightVL).resetting ))
	  {
	    GlgViewport.vpUpdateDraw( ClickHighlightVL );
	    GlgHUtil.SendMessage( ClickHighlightVL, "UpdateDrawing",
				 "Update", null );
	  }
	  // The armed object is forgotten in both modes, while the object and viewport are cleared
	  // only for a full erase.
	  ClickHighlightArmedObj = null;

	  if(!armed_change)
	  {
	    ClickHighlightObj = null;
	    ClickHighlightVL = null;
	  }
	}
   }

	/**
	 * Replaces any click highlight with the given action or legacy state, using the same 1.0 or
	 * 2.0 rule as the move highlight. Every path writes a value, so it returns true.
	 */
	static boolean PopupClickHighlight(	GlgObject vp, GlgObject obj, GlgObject state,
				GlgObject armed )
   {
	boolean	changed;

	EraseClickHighlight(false);

	if(obj != null)
	{
	  GlgResUtil.obSetTypedResourceGen( ((GlgAction)obj).state_obj, null,
		 2, GlgGlobal.ControlMod && (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)obj).armed).data_obj).value) : 0) ==
						  3 ? 2.0 : 1.0,
		 false, false );
	  changed = true;

	  state = obj;
	  armed = (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)obj).armed).data_obj).value) : 0) != 0 ?
	      obj : null;
	}
	else
	{
	  GlgResUtil.obSetTypedResourceGen( state, null, 2, 1.0,
					 false, false );
	  if(armed != null && GlgGlobal.ControlMod)
	    GlgResUtil.obSetTypedResourceGen( armed, null, 2,
					   1.0, false, false );
	  changed = true;
	}

	ClickHighlightObj = state;
	ClickHighlightArmedObj = armed;
	ClickHighlightArmedState = armed != null && GlgGlobal.ControlMod;
	ClickHighlightVL = vp;

	return changed;
   }

	/**
	 * Flips a toggle value: 1 becomes 0 and any other value becomes 1. The armed toggle is flipped
	 * only while Control is held, and each GlgDouble that is read is returned to cache slot 4.
	 */
	static boolean ToggleClick( GlgObject toggle, GlgObject armed_toggle )
   {
	GlgDouble	gd;
	boolean	changed = false;

	gd = (GlgDouble)GlgResUtil.obGetTypedResourceGen( toggle, null,
		 2, true, false, false );
	if(gd != null)
	{
	  GlgResUtil.obSetTypedResourceGen( toggle, null, 2,
					 (gd.dvalue == 1.0) ? 0.0 : 1.0,
					 false, false );

	  if(gd != null)
	  {
	    GlgUtil.FreeCacheObject( gd, 4 );
	    gd = (GlgDouble)null;
	  }
	  changed = true;
	}

	if(armed_toggle != null && GlgGlobal.ControlMod)
	{
	  gd = (GlgDouble)GlgResUtil.obGetTypedResourceGen( armed_toggle, null,
		   2, true, false, false );
	  if(gd != null)
	  {
	    GlgResUtil.obSetTypedResourceGen( armed_toggle, null,
		   2, (gd.dvalue == 1.0) ? 0.0 : 1.0,
						   false, false );

	    if(gd != null)
	    {
	      GlgUtil.FreeCacheObject( gd, 4 );
	      gd = (GlgDouble)null;
	    }
	    changed = true;
	  }
	}

	return changed;
   }

	/**
	 * Sends a MouseOver event for an object, or resends it after a Control key change. With a
	 * non-null ref, the state is not recorded and the message is handed back to the caller instead
	 * of being sent.
	 */
	static void PopupMoveEvent( GlgObject vp, GlgObject obj, GlgObject orig, GlgObject action,
		  String text, String armed_text, boolean armed_change,
		  GlgObjectRef ref )
   {
	if(armed_change)
	{
	  if(MoveEventObj == null || MoveEventArmedObj == null)
	    return;

	  if(GlgGlobal.ControlMod == MoveEventArmedState)
	    return;

	  MoveEventArmedState = GlgGlobal.ControlMod;

	  // The armed label is resent when the action's armed type accepts the new Control state, or
	  // for legacy events when Control is now held; otherwise an empty ArmedChange clears it.
	  if((MoveEventAction != null &&
		(MoveEventArmedType != 1 || GlgGlobal.ControlMod) &&
		(MoveEventArmedType != 2 || !GlgGlobal.ControlMod)) ||
	       (MoveEventAction == null && GlgGlobal.ControlMod))

	    SendMouseEvent( MoveEventVL, MoveEventArmedObj, MoveEventOrigObj, MoveEventAction,
		   "MouseOver", "ArmedChange", MoveEventArmedLabel,
		      0, false, null );
	  else
	    SendMouseEvent( MoveEventVL, null, null, null, "MouseOver",
		    "ArmedChange", null, 0, false, null );
	}
	else
	{
	  // The same object does not send the event again.
	  if(obj == MoveEventObj)
	    return;

	  if(ref == null)
	  {
	    MoveEventObj = obj;
	    // The armed type is 0 for legacy resources, so the control-key filter below never blocks
	    // them.
	    MoveEventArmedType = (action != null) ? (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)action).armed).data_obj).value) : 0) : 0;

	    if(armed_text != null)
	    {
	      MoveEventOrigObj = orig;
	      MoveEventArmedObj = obj;
	      MoveEventAction = action;
	      MoveEventArmedLabel = armed_text;
	      MoveEventArmedState = GlgGlobal.ControlMod;
	    }
	    else
	    {
	      MoveEventOrigObj = null;
	      MoveEventArmedObj = null;
	      MoveEventAction = null;
	      MoveEventArmedLabel = null;
	      MoveEventArmedState = false;
	    }

	    MoveEventVL = vp;
	  }

	  // Do not send the event if the armed type rejects the current control key state
	  if((MoveEventArmedType == 1 && !GlgGlobal.ControlMod) ||
		(MoveEventArmedType == 2 && GlgGlobal.ControlMod))
	    return;

	  // With Control held and armed text present, the event carries the Armed sub-action and the
	  // armed label.
	  SendMouseEvent( vp, obj, orig, action, "MouseOver",
			  (armed_text != null && GlgGlobal.ControlMod) ?
			   "Armed" : null,
			  (armed_text != null && GlgGlobal.ControlMod) ?
			   armed_text : text, 0, false, ref );
	}
   }

	/**
	 * Sends an empty MouseOver to cancel the last event and clears all move-event state first. The
	 * clearing event is skipped when the armed type had blocked the original send, for example
	 * type 1 while Control was not held.
	 */
	static void EraseMoveEvent()
   {
	boolean	armed_state = MoveEventArmedState;
	GlgObject vp;

	if(MoveEventVL == null)
	  return;

	vp = MoveEventVL;

	MoveEventArmedState = false;
	MoveEventObj = null;
	MoveEventOrigObj = null;
	MoveEventArmedObj = null;
	MoveEventAction = null;
	MoveEventArmedLabel = null;
	MoveEventVL = null;

	if((MoveEventArmedType == 1 && !armed_state) ||
	    (MoveEventArmedType == 2 && armed_state))
	  return;

	SendMouseEvent( vp, null, null, null, "MouseOver", null, null, 0, false, null );
   }

	/**
	 * Sends MouseClick, or DoubleClick when the action's double_click value has bit 1 set and the
	 * double-click modifier is active. Without a ref, it also records what EraseClickEvent needs
	 * to send the release.
	 */
	static void PopupClickEvent( GlgObject vp, GlgObject obj, GlgObject orig, GlgObject action,
		  String text, String armed_text, int button,
		  GlgObjectRef ref )
   {
	int	armed_type;

	armed_type = (action != null) ? (((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)action).armed).data_obj).value) : 0) : 0;

	if(ref == null)
	{
	  ClickEventVL = vp;
	  ClickEventArmedState = (armed_text != null) ?
		 GlgGlobal.ControlMod : false;
	  ClickEventArmedType = armed_type;
	  ClickEventIsAction = (action != null);
	}

	// Armed type 1 fires only with Control held and type 2 only without it.
	if((armed_type == 1 && !GlgGlobal.ControlMod) ||
	    (armed_type == 2 && GlgGlobal.ControlMod))
	  return;

	SendMouseEvent( vp, obj, orig, action,
	     (action != null && GlgGlobal.DoubleClickMod &&
	      ((int)((GlgDDataValue)((GlgDataPoint)((GlgAction)action).double_click).data_obj).value & 1) != 0) ?
	      "DoubleClick" : "MouseClick",
	      (armed_text != null && GlgGlobal.ControlMod) ? "Armed" : null,
	      (armed_text != null && GlgGlobal.ControlMod) ? armed_text : text,
	      button, false, ref );
   }

	/**
	 * Sends MouseRelease for the pending click. With armed_change, it proceeds only for actions
	 * with armed type 1 or 2, or for a legacy armed click whose Control key has been released.
	 */
	static void EraseClickEvent(boolean armed_change)
   {
	GlgObject vp;
	boolean	armed;

	if(ClickEventVL == null)
	  return;

	if(armed_change)
	{
	  if((ClickEventIsAction && (ClickEventArmedType != 1 &&
		 ClickEventArmedType != 2)) ||
	     (!ClickEventIsAction && (!ClickEventArmedState || GlgGlobal.ControlMod)))
	    return;
	}

	vp = ClickEventVL;
	armed = ClickEventArmedState;

	ClickEventVL = null;
	ClickEventArmedState = false;

	// The release is skipped for an action click that was never sent because its armed type
	// rejected the Control state at click time.
	if(!ClickEventIsAction || (ClickEventArmedType != 1 || armed) &&
	    (ClickEventArmedType != 2 || !armed))
	  SendMouseEvent( vp, null, null, null, "MouseRelease",
			  armed_change ? "ArmedChange" : null,
			  null, 0, false, null );
   }

	/**
	 * Sends an action's command event named by its trigger: 1 click or double click, 2 mouse-over,
	 * 3 Input, and an empty name otherwise.
	 */
	static void PopupCommand( GlgObject vp, GlgObject obj, GlgObject orig, GlgObject action,
			int button, GlgObjectRef ref )
   {
	String	event_name;

	switch((int)((GlgDDataValue)((GlgDataPoint)((GlgAction)action).trigger).data_obj).value)
	{
	  case 1:
	    event_name = (GlgGlobal.DoubleClickMod && ((int)((GlgDDataValue)((GlgDataPoint)((GlgAction)action).double_click).data_obj).value & 1) != 0) ?
		 "DoubleClick" : "MouseClick";
	    break;

	  case 2:

	    // Already sent for this object
	    if(MoveCommandObj == obj)
	      return;

	    MoveCommandObj = obj;
	    MoveCommandVL = vp;
	    event_name = "MouseOver";
	    break;

	  case 3:
	    event_name = "Input";
	    break;
	  default:
	    event_name = "";
	    break;
	}

	// The Armed sub-action is sent when Control is held and bit 1 of the armed value is set, which
	// covers values 1 and 3.
	SendMouseEvent( vp, obj, orig, action, event_name,
	    (GlgGlobal.ControlMod && ((((GlgDDataValue)GlgGlobal.disable_control_key_check).value == 0.0 ? (int) (((GlgDDataValue)((GlgDataPoint)((GlgAction)action).armed).data_obj).value) : 0) & 1) != 0) ?
	       "Armed" : null, ((GlgSDataValue)((GlgDataPoint)((GlgAction)action).label_obj).data_obj).value,
	       button, false, ref );
   }

	static void EraseMoveCommand()
   {
	MoveCommandObj = null;
	MoveCommandVL = null;
   }

	/**
	 * Fills the pooled message and either dispatches it or returns it through ref. The format is
	 * Tooltip for tooltips, Command for actions of type 2, and CustomEvent otherwise.
	 */
	static void SendMouseEvent( GlgObject vp, GlgObject obj, GlgObject orig, GlgObject action,
			String action_name, String sub_action,
			String label, int button, boolean is_tooltip,
			GlgObjectRef ref )
   {
	GlgObject	obj_ref, orig_ref, action_ref, msg;
	String	format;

	msg = GetEventMessage();

	if(is_tooltip)
	  format = "Tooltip";
	else if(action != null && (int)((GlgDDataValue)((GlgDataPoint)((GlgAction)action).action_type).data_obj).value == 2)
	  format = "Command";
	else
	  format = "CustomEvent";

	GlgResUtil.obSetTypedResourceGen( msg, "Format", 1, format, false, false );
	GlgResUtil.obSetTypedResourceGen( msg, "ButtonIndex", 2, button, false, false );
	GlgResUtil.obSetTypedResourceGen( msg, "EventLabel", 1, (label != null ? label : ""), false, false );

	if(vp == null)
	  GlgGlobal.ErrorHandler( "Null vp!", 1, null );

	// FullOrigin is built only when the viewport has an input callback viewport and the message is
	// sent now; otherwise it is empty.
	if((vp.object_kind == 13 ? ((GlgViewport)vp).input_callback_vl :
	    ((GlgLightViewport)vp).input_callback_vl) != null && ref == null)
	{
	  if(obj == null)
	    GlgHUtil.SetFullOrigin( msg, vp, vp.object_kind == 13 ? ((GlgViewport)vp).input_callback_vl : ((GlgLightViewport)vp).input_callback_vl, true );
	  else
	    GlgHUtil.SetFullOrigin( msg, obj, vp.object_kind == 13 ? ((GlgViewport)vp).input_callback_vl : ((GlgLightViewport)vp).input_callback_vl, true  );
	}
	else
	  GlgResUtil.obSetTypedResourceGen( msg, "FullOrigin", 1, "", false, false );

	GlgResUtil.obSetTypedResourceGen( msg, "Origin", 1, obj != null && obj.name != null ?
		  obj.name : "", false, false );

	obj_ref = (GlgObject)GlgResUtil.obGetTypedResourceGen( msg, "ObjectRef", 4, true, false, false );
	((GlgResourceReference)obj_ref).object = obj;

	orig_ref = (GlgObject)GlgResUtil.obGetTypedResourceGen( msg, "OrigObjectRef", 4, true, false, false );
	((GlgResourceReference)orig_ref).object = orig;

	action_ref = (GlgObject)GlgResUtil.obGetTypedResourceGen( msg, "ActionObjectRef", 4, true, false, false );
	((GlgResourceReference)action_ref).object = action;

	// With a ref, Action and SubAction are stored on the message and the caller owns it, so it is
	// neither sent nor pooled here.
	if(ref != null)
	{
	  GlgResUtil.obSetTypedResourceGen( msg, "Action", 1, action_name, false, false );
	  GlgResUtil.obSetTypedResourceGen( msg, "SubAction", 1, sub_action, false, false );
	  ref.ptr = msg;
	}
	else
	{
	  GlgHUtil.UpdateSendMessage( vp, msg, action_name, sub_action, false, true );

	  ((GlgResourceReference)obj_ref).object = null;
	  ((GlgResourceReference)orig_ref).object = null;
	  ((GlgResourceReference)action_ref).object = null;

	  FreeEventMessage( msg );
	}
   }

	/**
	 * Single-slot pool. It takes the cached message, or builds one with OrigObjectRef,
	 * ActionObjectRef, EventLabel and ButtonIndex children.
	 */
	static GlgObject GetEventMessage()
   {
	GlgObject msg, orig_obj_ref, action_obj_ref, label_val, index_val;

	if(GlgGlobal.EventMessageObject != null)
	{
	  msg = GlgGlobal.EventMessageObject;
	  // The slot is emptied while the message is in use, so a nested send builds its own message.
	  GlgGlobal.EventMessageObject = null;
	  return msg;
	}

	msg = GlgHUtil.CreateMessage( null );

	orig_obj_ref = GlgResourceReference.obCreateHardLink( null, "OrigObject",
			"OrigObjectRef" );
	((GlgContainer)msg).Add( orig_obj_ref, 0, 0, null, null );

	action_obj_ref = GlgResourceReference.obCreateHardLink( null, "ActionObject",
			"ActionObjectRef" );
	((GlgContainer)msg).Add( action_obj_ref, 0, 0, null, null );

	label_val = new GlgSDataValue((String)null);
	label_val.name = "EventLabel";
	((GlgContainer)msg).Add( label_val, 0, 0, null, null );

	index_val = new GlgDDataValue(0.0);
	index_val.name = "ButtonIndex";
	((GlgContainer)msg).Add( index_val, 0, 0, null, null );

	return msg;
   }

	/**
	 * Keeps at most one message; when the slot is already filled, the message passed in is simply
	 * not kept.
	 */
	static void FreeEventMessage( GlgObject msg )
   {
	if(GlgGlobal.EventMessageObject == null)
	  GlgGlobal.EventMessageObject = msg;
   }

	/**
	 * Reports a click as an ObjectSelection MouseClick, then runs click highlight (0x20) and click
	 * event (0x10) over the picked objects.
	 */
	static void ProcessMouseClick( GlgObject vp, GlgObject obj, int button )
   {
	GlgObject	msg, ref_obj;
	String	from_name;

	msg = GetEventMessage();

	GlgResUtil.obSetTypedResourceGen( msg, "ButtonIndex", 2, button, false, false );
	GlgResUtil.obSetTypedResourceGen( msg, "Origin", 1, "", false, false );
	GlgResUtil.obSetTypedResourceGen( msg, "EventLabel", 1, "", false, false );
	GlgResUtil.obSetTypedResourceGen( msg, "Format", 1, "ObjectSelection", false, false );

	ref_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( msg, "ObjectRef", 4, true, false, false );
	((GlgResourceReference)ref_obj).object = obj;
	from_name = ((GlgResourceReference)ref_obj).from_name;
	((GlgResourceReference)ref_obj).from_name = "SelectionArray";

	GlgHUtil.UpdateSendMessage( vp, msg, "MouseClick", null, false, true );

	((GlgResourceReference)ref_obj).object = null;
	((GlgResourceReference)ref_obj).from_name = from_name;

	FreeEventMessage( msg );

	// click highlight (0x20) and click event (0x10)
	obProcessSelection( vp, obj, 48,
				button, null );
   }

	/**
	 * Removes the displayed tooltip. It first sends an empty tooltip event of the matching kind,
	 * then takes the label out of the top widget and repaints its former area under Swing. When a
	 * chart supplied the text, it also clears the chart's selection and redraws it.
	 */
	static void EraseTooltip()
   {
	if(TooltipType != 0)
	{
	  SendMouseEvent( TooltipVL, null, null, null, TooltipType ==
			  1 ? "ButtonTooltip" :
			  "ObjectTooltip", null, null, 0, true, null );

	  if(GlgGlobal.use_swing)
	  {
	    if(TooltipRectangle == null)
	      TooltipRectangle = new Rectangle();
	    TooltipLabel.getBounds( TooltipRectangle );
	  }

	  Container widget = (Container)((GlgScreen)((GlgViewport)TooltipTopVP).screen).widget;

	  widget.remove(TooltipLabel);
	  if(GlgGlobal.use_swing)
	    ((JComponent)widget).repaint(TooltipRectangle);

	  TooltipLabel = null;
	  TooltipType = 0;
	  TooltipVL = null;
	  TooltipTopVP = null;

	  if(TooltipChart != null)
	  {
	    GlgObject	chart_area;

	    chart_area = ((GlgChart)TooltipChart).chart_area;
	    ((GlgChartArea)chart_area).draw_selected = false;

	    if(TooltipChart.hi_setup)
	    {
	      GlgObject	parent_vp = ((GlgViewported)TooltipChart).nearest_viewport;

	      // The chart is redrawn only if its viewport is set up and not resetting and the chart is
	      // set up.
	      if(parent_vp.di_setup &&
		  !(parent_vp.object_kind == 13 ? ((GlgViewport)parent_vp).resetting :
		    ((GlgLightViewport)parent_vp).resetting ) &&
		  TooltipChart.di_setup)
	      {
		GlgMessage.msChange( chart_area );
		GlgViewport.vpUpdateDraw( parent_vp );
	      }
	    }
	    TooltipChart = null;
	  }
	}
   }

	/**
	 * Builds and shows a tooltip label of the given type under lock 7, replacing any existing
	 * label, and returns true whenever vp is non-null. The label is placed 12 and 18 pixels from
	 * the cursor inside the top widget, then flipped to the other side of the cursor if it would
	 * pass the visible edge.
	 */
	static boolean PopupTooltip( String text, GlgObject vp, int type )
   {
	Color	label_color, bg_color;
	Point	origin;
	Dimension	size, tt_size;
	String	html_str;
	int	offset_x = 12, offset_y = 18;
	int	gap = 5;	// Gap between cursor and tooltip label
	int	offset;
	int	x, y;
	int	width_avail, height_avail;

	if(vp == null)
	  return false;

	GlgObject.Lock( 7, false );
	EraseTooltip();

	if(GlgGlobal.use_swing)
	{
	  html_str = GetHTMLString(text);

	  JLabel label = new JLabel(html_str);
	  int alignment;

	  // tooltip_alignment 0 centers the text, 2 right-aligns it, and any other value left-aligns
	  // it.
	  switch((int)((GlgDDataValue)GlgGlobal.tooltip_alignment).value)
	  {
	    case 0:
	      alignment = SwingConstants.CENTER;
	      break;

	    case 2:
	      alignment = SwingConstants.RIGHT;
	      break;

	    default:
	      alignment = SwingConstants.LEFT;
	      break;
	  }

	  label.setHorizontalAlignment( alignment );

	  label.setOpaque(true);
	  label.setBorder(UIManager.getBorder("ToolTip.border"));
	  TooltipLabel = label;
	}
	else
	{
	  GlgAWTTooltipLabel label = new GlgAWTTooltipLabel( text );
	  label.setAlignment( Label.CENTER );
	  TooltipLabel = label;
	}

	if(GlgGlobal.use_swing)
	{
	  Font	font = UIManager.getFont("ToolTip.font");
	  TooltipLabel.setFont(font);
	}

	// A negative first color component means no color is configured, so Swing look-and-feel colors
	// or fixed AWT colors are used.
	if(((GlgGDataValue)GlgGlobal.tooltip_label_color).value.x >= 0.0)
	  label_color = new Color(
		    (float)((GlgGDataValue)GlgGlobal.tooltip_label_color).value.x,
		    (float)((GlgGDataValue)GlgGlobal.tooltip_label_color).value.y,
		    (float)((GlgGDataValue)GlgGlobal.tooltip_label_color).value.z );
	else if(GlgGlobal.use_swing)
	  label_color = UIManager.getColor("ToolTip.foreground");
	else
	  label_color = new Color( 0.0f, 0.0f, 0.0f );

	if(((GlgGDataValue)GlgGlobal.tooltip_bg_color).value.x >= 0.0)
	  bg_color = new Color(
		    (float)((GlgGDataValue)GlgGlobal.tooltip_bg_color).value.x,
		    (float)((GlgGDataValue)GlgGlobal.tooltip_bg_color).value.y,
		    (float)((GlgGDataValue)GlgGlobal.tooltip_bg_color).value.z );
	else if(GlgGlobal.use_swing)
	  bg_color = UIManager.getColor("ToolTip.background");
	else
	  bg_color = new Color( 1.0f, 1.0f, 0.9f );

	TooltipLabel.setForeground(label_color);
	TooltipLabel.setBackground(bg_color);

	// The label is added to the topmost screen's widget, so it can extend across nested viewports.
	TooltipTopVP = vp.object_kind == 13 ? vp : ((GlgViewported)vp).parent_viewport;
	TooltipTopVP = ((GlgViewported)GlgXScreen.GetTopScreen(((GlgViewport)TooltipTopVP).screen)).parent_viewport;

	// A widget that is not showing has no screen location, so (0,0) is used.
	if(((Component)((GlgScreen)((GlgViewport)TooltipTopVP).screen).widget).isShowing())
	  origin = ((Component)((GlgScreen)((GlgViewport)TooltipTopVP).screen).widget).getLocationOnScreen();
	else
	  origin = new Point( 0, 0 );

	x = GlgTooltipLastRootX - origin.x + offset_x;
	y = GlgTooltipLastRootY - origin.y + offset_y;

	Container widget = (Container)((GlgScreen)((GlgViewport)TooltipTopVP).screen).widget;

	TooltipLabel.setBounds( x, y, 20, 20 );
	widget.add(TooltipLabel, 0);

	TooltipLabel.setVisible(true);

	// The preferred size is measured after the label is added, and the final bounds are set below.
	tt_size = TooltipLabel.getPreferredSize();

	size = widget.getSize();

	Dimension d = GlgGlobal.toolkit.getScreenSize();

	Point origin1 = origin;
	// The usable area is the widget clipped to the screen size and to non-negative coordinates.
	int left = origin1.x > 0 ? origin1.x: 0;
	int top = origin1.y > 0 ? origin1.y: 0;
	int right = d.width < origin1.x + size.width ?
		 d.width : origin1.x + size.width;
	int bottom = d.height < origin1.y + size.height ? d.height :
		 origin1.y + size.height;

	width_avail = right - left;
	height_avail = bottom - top;
	if(width_avail > 0 && height_avail > 0)
	{
	  // With the widget at (0,0) on a 1920-wide screen, the cursor at x 1850 and a label 200 wide:
	  // 1850+12+200 > 1920, so x becomes 1850-200-5 = 1645.
	  if(GlgTooltipLastRootX + offset_x + tt_size.width > right)
	  {
	    if(tt_size.width >= width_avail)
	      x = left - origin.x;
	    else
	    {
	      offset = GlgTooltipLastRootX - origin.x - tt_size.width - gap;
	      if(offset + origin.x >= left)
		x = offset;
	      else
		x = left - origin.x;
	    }
	  }
	  // Touching the bottom edge already flips the label above the cursor.
	  if(GlgTooltipLastRootY + offset_y + tt_size.height >= bottom)
	  {
	    if(tt_size.height >= height_avail)
	      y = top - origin.y;
	    else
	    {
	      offset = GlgTooltipLastRootY - origin.y - tt_size.height - gap;
	      if(offset + origin.y >= top)
		y = offset;
	      else
		y = top - origin.y;
	    }
	  }
	}

	TooltipLabel.setBounds( x, y, tt_size.width, tt_size.height );
	TooltipType = type;
	TooltipVL = vp;

	GlgObject.Unlock();
	return true;
   }

	/**
	 * Converts multi-line text to HTML with a <br> after each line so a JLabel shows the line
	 * breaks. Text that is empty, single-line or already HTML is returned unchanged, and "A\r\nB"
	 * becomes "<html>A<br>B<br></html>".
	 */
	static String GetHTMLString( String s )
   {
	String	html_str;
	int	i;

	if(s == null || s.length() == 0 || s.startsWith( "<html>" ))
	  return s;

	if(s.indexOf('\r') == -1 && s.indexOf('\n') == -1)
	  return s;

	// split drops trailing empty strings, so "A\n" gives a single line.
	String[] strings = s.split("\\r?\\n");

	int len = strings.length;
	html_str = "<html>";
	for(i = 0; i < len; i++)
	  html_str += strings[i] + "<br>";
	html_str += "</html>";
	return html_str;
   }

	/**
	 * Walks nearest_viewport links from obj to the first viewport whose process_mouse has the flag
	 * bit. It returns null when a top-shell viewport is reached first, or in run mode 1 for
	 * objects inside the main drawing area.
	 */
	static GlgObject GetProcessMouseVL( GlgObject obj, int flag )
   {
	GlgObject	vl;
	int	process_flags;

	if(GlgGlobal.run_mode == 1 &&
	    GlgHIUtil.obIsChildOf( obj, GlgGlobal.main_drawing_area_vp, false ))
	  return null;

	vl = obj;

	while(vl != null)
	{
	  process_flags = vl.object_kind == 13 ? ((GlgViewport)vl).process_mouse :
	     ((GlgLightViewport)vl).process_mouse;

	  if((process_flags & flag) != 0)
	    break;

	  if(vl.object_kind == 13)
	  {
	    if(((GlgScreen)((GlgViewport)vl).screen).top_shell_type != 0)
	      return null;
	  }

	  vl = ((GlgViewported)vl).nearest_viewport;
	}

	return vl;
   }

	static GlgObject vpGetTopVP( GlgObject vp )
   {
	return ((GlgViewported)GlgXScreen.GetTopScreen(((GlgViewport)vp).screen)).parent_viewport;
   }

	/**
	 * Returns false if obj or any ancestor is hidden or not set up, stopping with true at a
	 * top-shell viewport or at the root.
	 */
	static boolean obIsVisible(GlgObject obj)
   {
	while(obj != null)
	{
	  if(!obj.is_visible)
	    return false;
	  if(!obj.hi_setup)
	    return false;
	  if(obj.object_kind == 13 && ((GlgScreen)((GlgViewport)obj).screen).top_shell_type !=
		0)
	    return true;
	  obj = GlgHIUtil.obGetParent(obj);
	}

	return true;
   }

	/**
	 * Enables a button tooltip, either as a native Swing tooltip or by taking a reference on the
	 * shared tooltip timer. The native tooltip is skipped when a viewport above processes object
	 * tooltips.
	 */
	static void SetTooltip( GlgObject vp, GlgObject obj )
   {
	if(GlgGlobal.use_swing && GlgGlobal.native_tooltip != 0 &&
	    GetProcessMouseVL( vp, 2 ) != null)
	  return;

	String s = GlgButtonHandler.GetTooltip(obj);
	if(s == null)
	  return;

	if(GlgGlobal.use_swing && GlgGlobal.native_tooltip != 0)
	  GlgSwing.SetToolTipText( ((GlgScreen)((GlgViewport)vp).screen).widget, s );
	else
	  CreateTooltipTimer(500);
   }

	/**
	 * Mirrors SetTooltip by releasing the timer reference for a button that has a tooltip.
	 */
	static void UnsetTooltip( GlgObject vp, GlgObject obj )
   {
	if(GlgGlobal.use_swing && GlgGlobal.native_tooltip != 0)
	  return;

	if(GlgButtonHandler.GetTooltip(obj) != null)
	  DestroyTooltipTimer(vp);
   }

	/**
	 * Counts a user of the shared timer; the delay applies only when the timer is created, since
	 * each start passes its own delay.
	 */
	static void CreateTooltipTimer( int delay )
   {
	TooltipTimerRefCount++;
	if(TooltipTimer == null)
	  TooltipTimer = GlgSwing.CreateTimer( delay, false,
		 new GlgTooltipTimerClass() );
   }

	/**
	 * Drops one timer reference and aborts the tooltip tied to vp; the last reference aborts every
	 * tooltip and discards the timer under lock 93.
	 */
	static void DestroyTooltipTimer( GlgObject vp )
   {
	TooltipTimerRefCount--;
	if(TooltipTimer != null)
	{
	  AbortTooltipGen( vp, null, false, false, false, null );

	  if(TooltipTimerRefCount == 0)
	  {
	    GlgObject.Lock( 93, false );
	    AbortTooltipGen( null, null, false, false, false, null );
	    GlgSwing.StopTimer(TooltipTimer);
	    TooltipTimer = null;
	    GlgObject.Unlock();
	  }
	}
   }

	/**
	 * Returns the delay before the first repeat in milliseconds, for example RepeatTimeout 0.5
	 * gives 500, or 0 when there is no handler data or no positive value.
	 */
	static int GetStartRepeatTimeout( GlgObject vp )
   {
	GlgObject hdata, o;

	hdata = (vp.object_kind == 13 ? ((GlgViewport)vp).hdata :
		 ((GlgLightViewport)vp).hdata);
	if(hdata == null)
	  return 0;

	// hard timeout for the first repeated event
	o = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata, "RepeatTimeout",
		 4, false, false, false );
	if(o == null || ((GlgDDataValue)o).value <= 0.0)
	  return 0;

	return (int)(1000 * (((GlgDDataValue)o).value + 1e-06));
   }

	/**
	 * Restarts auto-repeat for vp. A nonzero timeout is used directly; otherwise the handler's
	 * RepeatInterval is used, or 100 ms when it is missing or not positive.
	 */
	static void StartButtonRepeatTimer( GlgObject vp, int timeout )
   {
	GlgObject hdata, o;
	int	interval;

	StopButtonRepeatTimer(true);  // Do not send EndRepeat

	if(timeout != 0)
	  interval = timeout;
	else
	{
	  hdata = (vp.object_kind == 13 ? ((GlgViewport)vp).hdata :
		 ((GlgLightViewport)vp).hdata);
	  if(hdata == null)
	    return;

	  // soft timeout used for repeated triggering of the button
	  o = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata, "RepeatInterval",
		  4, false, false, false );
	  if(o == null || ((GlgDDataValue)o).value <= 0.0)
	    interval = 100;	// default
	  else
	    interval = (int)(1000 * (((GlgDDataValue)o).value + 1e-06));
	}

	if(ButtonRepeatThread == null)
	  CreateButtonRepeatTimer(interval);
	GlgSwing.StartTimer( ButtonRepeatThread, interval, true );
	ButtonRepeatTimerID = 1;
	ButtonRepeatObject = vp;
	ButtonRepeatVL = vp;
   }

	/**
	 * Ends auto-repeat and stops the timer if it is running; unless skip_end is true, the button
	 * handler is told that repeating ended.
	 */
	static void StopButtonRepeatTimer( boolean skip_end )
   {
	GlgObject obj;

	if(ButtonRepeatObject == null)
	  return;

	obj = ButtonRepeatObject;
	ButtonRepeatObject = null;

	if(ButtonRepeatTimerID != 0)
	{
	  GlgSwing.StopTimer(ButtonRepeatThread);
	  ButtonRepeatTimerID = 0;
	  ButtonRepeatVL = null;
	}

	if(!skip_end)
	  GlgButtonHandler.SendEndRepeatMessage(obj);
   }

	static void CreateButtonRepeatTimer( int interval )
   {
	ButtonRepeatThread = GlgSwing.CreateTimer( interval, false,
		 new GlgButtonRepeatThreadClass() );
   }

	/**
	 * Repeat tick. It sends Activate to the viewport's handler data and reschedules with the soft
	 * interval. Repeating ends when the stored object and viewport differ, or when the handler has
	 * an ArmedState and Control has been released.
	 */
	static void ButtonRepeatCallback()
   {
	GlgObject vp, hdata;

	if(ButtonRepeatObject == null || ButtonRepeatTimerID == 0)
	  return;

	// The id is cleared first, so a stale tick after a stop finds 0 and returns.
	ButtonRepeatTimerID = 0;

	if(ButtonRepeatVL != ButtonRepeatObject)
	{
	  GlgButtonHandler.SendEndRepeatMessage(ButtonRepeatObject);
	  ButtonRepeatObject = null;
	  return;
	}

	vp = ButtonRepeatVL;
	hdata = (vp.object_kind == 13 ?
		 ((GlgViewport)vp).hdata : ((GlgLightViewport)vp).hdata);

	if(hdata == null)
	  return;

	if((GlgObject)GlgResUtil.obGetTypedResourceGen(hdata, "ArmedState", 4, false, false, false) != null &&
	    !GlgGlobal.ControlMod)
	{
	  GlgButtonHandler.SendEndRepeatMessage(ButtonRepeatObject);
	  ButtonRepeatObject = null;
	  return;
	}

	GlgHUtil.UpdateSendMessage( vp, hdata, "Activate", null,
			false, false );

	StartButtonRepeatTimer( vp, 0 );   // repeat soft timeout
   }
}
