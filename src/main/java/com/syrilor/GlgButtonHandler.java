/*
 * Drives push buttons and toggle buttons drawn as viewports through per-type transition tables.
 * EntryPoint sets up a message object (hdata) that collects the button's state resources, then
 * turns mouse events, messages and modifier changes into internal event ids. TreatEvent reads the
 * current OnState, InState, PressedState, ArmedState and DelayState, applies the first matching
 * table row, then redraws and sends Update, Activate or ValueChanged messages. Static fields track
 * the one active, pressed and delayed button and the shared delay timer, so a press on one button
 * first releases any other stuck button.
 */
package com.syrilor;

import java.awt.AWTEvent;

/**
 * Holds no instance state; every piece of state it changes lives in the static fields below or in
 * each viewport's hdata object.
 */
class GlgButtonHandler implements GlgHandler
{
    /**
     * Process-wide: ActiveButton is the button whose InState was last set nonzero; PressedButton
     * is the one whose PressedState was last set nonzero. Both are cleared by FixStuckButton, and
     * by TreatEvent when those states return to zero.
     */
    static GlgObject PressedButton = null, ActiveButton = null;
    /**
     * True only while TreatEvent redraws and sends its Update messages.
     */
    static boolean ButtonLock = false;
    /**
     * Created on first use by StartDelayTimer and kept afterwards; later starts restart this same
     * timer instead of creating a new one.
     */
    static Object DelayTimer = null;
    /**
     * Viewport whose delay timer is running, or null; StartDelayTimer and DelayCallback both test
     * it to tell whether the timer is active.
     */
    static GlgObject DelayTimerVP = null;
    /**
     * Viewport whose DelayState TreatEvent last set nonzero; AbortButtonDelay uses it to reset
     * that button.
     */
    static GlgObject DelayStateVP = null;

    /**
     * Transition table for button type 3, chosen in EntryPoint when there is no OnState and
     * ActOnPress is nonzero without a positive RepeatTimeout.
     */
    static GlgTableEntry[] PPNRT =
    {
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 504, 19,1,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 505, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3006, 19,19,0,1,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3007, 19,19,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 0, 1, 1, 1, 3008, 19,19,1,19,1, 0,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 1, 3008, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 1, 19, 1, 501, 19,1,0,19,0, 1,false ),
	new GlgTableEntry ( 19, 19, 19, 1, 19, 0, 501, 19,1,1,19,19, 19,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 502, 19,19,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3003, 19,19,19,19,19, 19,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3004, 19,19,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3005, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3009, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,false ),
    };

    /**
     * Transition table for button type 4, the repeating variant of type 3; it has no rows for the
     * delay or 3009 events.
     */
    static GlgTableEntry[] PPYRT =
    {
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 504, 19,1,19,19,19, 19,false ),
	new GlgTableEntry ( 19, 19, 0, 19, 19, 19, 505, 19,0,0,0,19, 19,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 505, 19,0,19,19,19, 19,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3006, 19,19,0,1,19, 19,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3007, 19,19,0,0,19, 19,false ),
	new GlgTableEntry ( 19, 19, 19, 1, 19, 19, 501, 19,1,1,19,19, 19,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 502, 19,19,0,19,19, 19,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3003, 19,19,19,19,19, 19,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3004, 19,19,0,19,19, 19,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3005, 19,0,0,0,19, 19,false ),
	new GlgTableEntry ( -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,false ),
    };

    /**
     * Transition table for button type 5, used when there is no OnState and ActOnPress is absent
     * or zero.
     */
    static GlgTableEntry[] PRT =
    {
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 504, 19,1,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 505, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3006, 19,19,0,1,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3007, 19,19,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 1, 1, 1, 1, 3008, 19,19,19,19,1, 2,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 1, 3008, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 1, 19, 19, 501, 19,1,1,19,0, 1,false ),
	new GlgTableEntry ( 19, 1, 1, 1, 2, 19, 502, 19,19,0,19,2, 0,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 502, 19,19,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3003, 19,19,19,19,19, 19,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3004, 19,19,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3005, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3009, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,false ),
    };

    /**
     * Transition table for button type 1, a two-state button with OnState and ActOnPress absent or
     * nonzero; its Set and Reset rows (2999 to 3002) flip OnState.
     */
    static GlgTableEntry[] TPT =
    {
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 504, 19,1,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 505, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3006, 19,19,0,1,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3007, 19,19,0,0,2, 0,false ),
	new GlgTableEntry ( 0, 19, 1, 1, 1, 1, 3008, 1,19,19,19,1, 0,true ),
	new GlgTableEntry ( 1, 19, 1, 1, 1, 1, 3008, 0,19,19,19,1, 0,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 1, 3008, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 1, 19, 1, 501, 19,1,1,19,0, 1,false ),
	new GlgTableEntry ( 0, 19, 19, 1, 19, 0, 501, 1,1,1,19,19, 19,true ),
	new GlgTableEntry ( 1, 19, 19, 1, 19, 0, 501, 0,1,1,19,19, 19,true ),
	new GlgTableEntry ( 19, 1, 1, 19, 19, 19, 502, 19,19,0,19,2, 0,false ),
	new GlgTableEntry ( 0, 19, 19, 19, 19, 19, 2999, 1,19,19,19,19, 19,false ),
	new GlgTableEntry ( 1, 19, 19, 19, 19, 19, 3000, 0,19,19,19,19, 19,false ),
	new GlgTableEntry ( 0, 19, 19, 19, 19, 19, 3001, 1,19,19,19,19, 19,true ),
	new GlgTableEntry ( 1, 19, 19, 19, 19, 19, 3002, 0,19,19,19,19, 19,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3005, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3009, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,false ),
    };

    /**
     * Transition table for button type 2, a two-state button whose ActOnPress is zero.
     */
    static GlgTableEntry[] TRT =
    {
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 504, 19,1,0,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 505, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3006, 19,19,0,1,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3007, 19,19,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 1, 1, 1, 1, 3008, 19,19,19,19,1, 2,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 1, 3008, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 1, 19, 19, 501, 19,1,1,19,0, 1,false ),
	new GlgTableEntry ( 0, 1, 1, 1, 2, 19, 502, 1,19,0,19,2, 0,true ),
	new GlgTableEntry ( 1, 1, 1, 1, 2, 19, 502, 0,19,0,19,2, 0,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 502, 19,19,0,19,2, 0,false ),
	new GlgTableEntry ( 0, 19, 19, 19, 19, 19, 2999, 1,19,19,19,19, 19,false ),
	new GlgTableEntry ( 1, 19, 19, 19, 19, 19, 3000, 0,19,19,19,19, 19,false ),
	new GlgTableEntry ( 0, 19, 19, 19, 19, 19, 3001, 1,19,19,19,19, 19,true ),
	new GlgTableEntry ( 1, 19, 19, 19, 19, 19, 3002, 0,19,19,19,19, 19,true ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3005, 19,0,0,0,2, 0,false ),
	new GlgTableEntry ( 19, 19, 19, 19, 19, 19, 3009, 19,19,19,19,2, 0,false ),
	new GlgTableEntry ( -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,false ),
    };


//----------------------------------------------------------------------------
// Methods
//----------------------------------------------------------------------------

    public GlgHandler Clone()
    {
	// Clones can share one instance because all mutable data is static or stored on the viewport.
	return this; // Stateless, shared between clones.
    }

    /**
     * Dispatches on cbs.type: 1 builds hdata, 2 registers the tooltip, 4 tears down, 5 handles an
     * AWT event, 6 handles an Action message and 8 handles a named message. Cases other than 1 and
     * 5 read hdata without checking pvp for null.
     */
    public void EntryPoint( GlgCallEvent cbs )
    {
	GlgObject msg;
	GlgObject pvp = cbs.object;
	GlgObject hvp;

	switch( cbs.type )
	{

	// Must run before the other cases, since they all return early while hdata is null.
	case 1:

	    /* Initialization */
	    if( pvp.object_kind != 13 && pvp.object_kind != 46 )
	    {
		// Kinds other than 13 (GlgViewport) and 46 get no hdata, so the button stays inert.
		GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
	    }
	    else
	    {
		GlgObject port_arg, state_arg, fstate_arg, delay_int,
			  delay_state, pressed_state, in_state,
			  armed_state, label_string, tooltip_string;

		// May be null; OnStateParam is later added to hdata under its own name, and TreatEvent
		// checks it before OnState.
		port_arg = GlgResUtil.obGetTypedResource( pvp, "OnStateParam",
			    2, 2, false, true );

		// Without an OnState, the state comes from OnStateParam, or from its obj6 when its xform
		// is a type-51 GlgXform.
		state_arg= GlgResUtil.obGetTypedResource( pvp, "OnState", 2, 2, false, true );
		if( state_arg == null && port_arg != null )
		{
		    state_arg =
			port_arg.xform != null && ((GlgXform)port_arg.xform).type == 51 ? ((GlgXform)port_arg.xform).obj6 : port_arg;
		}

		// The hard link is named OnState, so TreatEvent can find the state under that name whether
		// it came from OnState itself or from OnStateParam.
		if( state_arg != null )
		 fstate_arg = GlgResourceReference.obCreateHardLink( state_arg,"OnState", null );
		else
		 fstate_arg = null;

		in_state = GlgResUtil.obGetTypedResource( pvp, "InState", 2, 2, false, true );
		armed_state=GlgResUtil.obGetTypedResource( pvp, "ArmedState", 2, 2, false, true );
		// A value of -1 turns arming off; otherwise ArmedState starts at 0 and is later kept in
		// step with the Control modifier.
		if( armed_state != null )
		{
		    if( ( (GlgDDataValue)armed_state).value == -1 )
			armed_state = null;
		    else
			((GlgDDataValue)armed_state).value  = 0;
		}
		delay_int = GlgResUtil.obGetTypedResource( pvp, "DelayInterval", 2, 2, false, true );
		// A zero or negative DelayInterval turns the delay feature off, so no DelayState is set up
		// and TreatEvent ignores event 3008.
		if( delay_int != null && ((GlgDDataValue)delay_int).value <= 0 )
		 delay_int = null;

		if( delay_int != null )
		{
		    // DelayState exists only when the delay is on and always starts at 0, whether found or
		    // created.
		    delay_state=GlgResUtil.obGetTypedResource( pvp, "DelayState", 2, 2, false, true );
		    if( delay_state == null )
		    {
			delay_state = new GlgDDataValue( null );
			delay_state.name = "DelayState";
			((GlgDDataValue)delay_state).value  = 3;
		    }
		    ((GlgDDataValue)delay_state).value  = 0;
		}
		else
		 delay_state = null;

		pressed_state=GlgResUtil.obGetTypedResource( pvp, "PressedState", 2, 2, false, true );
		label_string= GlgResUtil.obGetTypedResource( pvp, "LabelString", 2, 1, false, true );

		GlgObject actonpress= GlgResUtil.obGetTypedResource( pvp, "ActOnPress", 2, 2, false, true );
		GlgObject activestate= GlgResUtil.obGetTypedResource( pvp, "ActiveState", 2, 2, false, true );
		// The TokenValue goes with the message for a menu's SelectedValue.
		GlgObject token_value= GlgResUtil.obGetTypedResource( pvp, "TokenValue", 2, 2, false, true );

		tooltip_string=GlgResUtil.obGetTypedResource( pvp, "TooltipString", 2, 1, false, true );

		GlgObject repeat_timeout=GlgResUtil.obGetTypedResource( pvp, "RepeatTimeout", 2, 2, false, true );
		GlgObject repeat_interval=null;
		if( repeat_timeout != null )
		  repeat_interval=GlgResUtil.obGetTypedResource( pvp, "RepeatInterval", 2, 2, false, true );

		// LabelString, InState and PressedState are created when missing so that hdata always has
		// them; TreatEvent reports an error when InState or PressedState cannot be found.
		if( label_string == null )
		{
		    label_string = new GlgSDataValue( (String) null );
		    label_string.name = "LabelString";
		}

		if( in_state == null )
		{
		    in_state = new GlgDDataValue( null );
		    in_state.name = "InState";
		}
		((GlgDDataValue)in_state).value    = 0;

		if( pressed_state == null )
		{
		    pressed_state = new GlgDDataValue( null );
		    pressed_state.name = "PressedState";
		}
		((GlgDDataValue)pressed_state).value    = 0;

		// Example: OnState present and ActOnPress missing gives 1; OnState present and ActOnPress
		// 0 gives 2; no OnState, ActOnPress 1 and RepeatTimeout 0.5 gives 4; the same with
		// RepeatTimeout 0 gives 3; no OnState and no ActOnPress gives 5.
		int button_type;

		if( state_arg != null )
		{
		    if( actonpress == null || (int) ((GlgDDataValue)actonpress).value  != 0 )
		      button_type = 1;
		    else
		      button_type = 2;
		}
		else // state_arg == null
		{
		    if( actonpress != null && (int) ((GlgDDataValue)actonpress).value  != 0 )
		    {
			button_type =
			repeat_timeout != null && ((GlgDDataValue)repeat_timeout).value  > 0 ? 4 : 3 ;
		    }
		    else // no ActOnPress or ActOnPress == 0
		    {
			button_type = 5;
		    }
		}

		// The default ActOnPress is created after button_type is chosen, so it does not affect the
		// type; it only records 1 for two-state buttons and 0 for the others.
		if( actonpress == null )
		{
		    actonpress = new GlgDDataValue( null );
		    actonpress.name = "ActOnPress";

		    if( state_arg != null )
		     ((GlgDDataValue)actonpress).value      = 1;
		    else
		     ((GlgDDataValue)actonpress).value      = 0;
		}

		if( tooltip_string == null )
		{
		    tooltip_string = new GlgSDataValue( (String) null );
		    tooltip_string.name = "TooltipString";
		}

		// ButtonType is the only record of the chosen type; TreatEvent and cases 6 and 8 read it
		// back from hdata to pick a table.
		GlgObject button_type_v = new GlgDDataValue( null );
		button_type_v.name = "ButtonType";
		((GlgDDataValue)button_type_v).value = button_type;

		// hdata is stored on the viewport so later calls can find this message object and the
		// state resources added to it.
		hvp = GlgHUtil.CreateMessage( pvp );
		if( pvp.object_kind == 13 )
		 ((GlgViewport)pvp).hdata = hvp;
		else
		 ((GlgLightViewport)pvp).hdata = hvp;

		// The Action of every message built from hdata defaults to Activate, with Origin set to
		// the viewport name or an empty string.
		GlgResUtil.obSetTypedResourceGen( hvp, "Format", 1, "Button", false, false );
		GlgResUtil.obSetTypedResourceGen( hvp, "Origin", 1, pvp.name != null ? pvp.name : "", false, false );
		GlgResUtil.obSetTypedResourceGen( hvp, "Action", 1, "Activate", false, false );

		// Each resource is added by reference, so a state change TreatEvent makes through hdata is
		// the same object the viewport draws from.
		if( tooltip_string != null )
		  ((GlgContainer)hvp).Add( tooltip_string, 0, 0, null, null );
		if( button_type_v != null )
		  ((GlgContainer)hvp).Add( button_type_v, 0, 0, null, null );
		if( label_string != null )
		  ((GlgContainer)hvp).Add( label_string, 0, 0, null, null );
		if( port_arg != null )
		  ((GlgContainer)hvp).Add( port_arg, 0, 0, null, null );
		if( fstate_arg != null )
		  ((GlgContainer)hvp).Add( fstate_arg, 0, 0, null, null );
		if( in_state != null )
		  ((GlgContainer)hvp).Add( in_state, 0, 0, null, null );
		if( armed_state != null )
		  ((GlgContainer)hvp).Add( armed_state, 0, 0, null, null );
		if( delay_state != null )
		  ((GlgContainer)hvp).Add( delay_state, 0, 0, null, null );
		if( delay_int != null )
		  ((GlgContainer)hvp).Add( delay_int, 0, 0, null, null );
		if( pressed_state != null )
		  ((GlgContainer)hvp).Add( pressed_state, 0, 0, null, null );
		if( actonpress != null )
		  ((GlgContainer)hvp).Add( actonpress, 0, 0, null, null );
		if( activestate != null )
		  ((GlgContainer)hvp).Add( activestate, 0, 0, null, null );
		// TokenValue goes in as a hard link rather than the object itself.
		if( token_value != null )
		  ((GlgContainer)hvp).Add( GlgResourceReference.obCreateHardLink( token_value, "TokenValue", null ), 0, 0, null, null );
		if( repeat_timeout != null )
		  ((GlgContainer)hvp).Add( repeat_timeout, 0, 0, null, null );
		if( repeat_interval != null )
		  ((GlgContainer)hvp).Add( repeat_interval, 0, 0, null, null );
	    }
	    break;

	case 2:

	    // The tooltip is registered only when first_di_setup is set.
	    hvp = (pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	    if( hvp != null && pvp.first_di_setup )
	    {
		GlgXTooltip.SetTooltip( pvp, hvp );
	    }
	    break;

	// Tear-down: stops any repeat timer and releases the active button before hdata is cleared,
	// since both steps need hdata.
	case 4:

	    hvp = (pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	    if( hvp == null )
	     break;

	    // Without this the repeat timer would keep firing for a viewport that no longer has hdata.
	    if( pvp == GlgXTooltip.ButtonRepeatObject )
	     GlgXTooltip.StopButtonRepeatTimer( true );

	    if( pvp == ActiveButton )
	     FixStuckButton( null, false, true ); // No client event

	    // UnsetTooltip still receives the old hdata; clearing hdata next makes later calls for
	    // this viewport return early.
	    GlgXTooltip.UnsetTooltip( pvp, hvp );

	    if( pvp.object_kind == 13 )
	     ((GlgViewport)pvp).hdata = null;
	    else
	     ((GlgLightViewport)pvp).hdata = null;

	    break;

	case 5:
	{
	    if( pvp == null )
	     break;

	    hvp = (pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	    if( hvp == null )
	     break;

	    AWTEvent awt_event = cbs.event;

	    // Runs for every AWT event before the button logic, so the tooltip is aborted or restarted
	    // even when the button is disabled.
	    HandleTooltip( pvp, hvp, awt_event );

	    int ch_id = awt_event.getID();

	    switch( ch_id )
	    {
	    case 401:
		/* Let the parent process key presses. */
		GlgHUtil.ProcessParentEvent( GlgHIUtil.obGetParent( pvp ), cbs );
		break;

	    // MOUSE_PRESSED in AWT. It is ignored unless is_visible is set and the button is enabled. Button
	    // 1 drives the transitions, and buttons 2 and 3 abort.
	    case 501:

		if( pvp.is_visible && !GlgHUtil.IsDisabled( hvp ) )
		{
		    // Buttons other than 1 to 3 are ignored.
		    switch( GlgXScreen.GetButton( awt_event ) )
		    {
		    case 1:
			// Stops any running repeat, then releases a different button left active, so only one
			// button is ever active when the new press is applied.
			GlgXTooltip.StopButtonRepeatTimer( false );
			FixStuckButton( pvp, false, false );
			TreatEvent( pvp, ch_id, false );
			break;
		    case 2:
		    case 3:
			GlgHUtil.ProcessAbortButton( awt_event, pvp, hvp );
			break;
		    }
		}
		break;

	    // The release is handled even when the button is disabled or is_visible is unset, so a press
	    // already under way still gets its release transition.
	    case 502:
		// Only a button-1 release reaches TreatEvent; releases of other buttons are dropped here.
		if( GlgXScreen.GetButton( awt_event ) == 1 )
		{
		    GlgXTooltip.StopButtonRepeatTimer( false );
		    TreatEvent( pvp, ch_id, false );
		}
		break;

	    // MOUSE_ENTERED, plus 4000, which TreatEvent maps to the same event.
	    case 504:
	    case 4000:
		if( pvp.is_visible && !GlgHUtil.IsDisabled( hvp ) )
		{
		    FixStuckButton( pvp, false, false );
		    TreatEvent( pvp, ch_id, false );
		}
		break;

	    // MOUSE_EXITED, plus 4001; it runs even when the button is disabled, so leaving a pressed
	    // button can still reset it.
	    case 505:
	    case 4001:
		FixStuckButton( pvp, false, false );
		TreatEvent( pvp, ch_id, false );
		break;
	    }
	    break;
	}
	// Handles an incoming message that carries an Action; the standard actions are tried first,
	// and a handled one stops processing here.
	case 6:
	{
	    hvp = (pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	    if( hvp == null )
	     break;

	    msg = cbs.message;

	    String act_obj = (String) GlgResUtil.obGetTypedResourceGen( msg, "Action", 1, true, false, false );

	    if( GlgHUtil.ProcessStandardActions( act_obj, pvp, hvp ) )
	     break;

	    GlgDouble av = (GlgDouble)GlgResUtil.obGetTypedResourceGen( hvp, "ButtonType", 2, true, false, false );
	    if( av == null )
	     break;

	    // The cached number is given back right after its value is read; this same pattern repeats
	    // wherever ButtonType is fetched.
	    int button_type = (int)av.dvalue;
	    if( av != null )
	    {
		GlgUtil.FreeCacheObject( av, 4 );
		av = null;
	    }
	    boolean is_two_state =
	    button_type == 1 ||
	    button_type == 2;

	    if( is_two_state )
	    {
		// A null-safe string compare: a null act_obj fails both tests and the message goes to the
		// parent. Set maps to 2999 and Reset to 3000.
		if( act_obj != null && "Set" != null ? act_obj.equals( "Set") : act_obj == "Set" )
		  TreatEvent( pvp, 2999, false );
		else if( act_obj != null && "Reset" != null ? act_obj.equals( "Reset" ): act_obj == "Reset" )
		  TreatEvent( pvp, 3000, false );
		else
		  GlgHUtil.SendParentMessage( pvp, msg );
	    }
	    else
	     GlgHUtil.SendParentMessage( pvp, msg );

	    break;
	}
	// Handles a named message sent to the button; cbs.used is set only when the name matched and
	// was applied.
	case 8:
	{
	    hvp = (pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	    if( hvp == null )
	    {
		GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.", 2, null );
		break;
	    }

	    GlgDouble av = (GlgDouble)GlgResUtil.obGetTypedResourceGen( hvp, "ButtonType", 2, true, false, false );
	    if( av == null )
	     break;

	    int button_type = (int)av.dvalue;
	    if( av != null )
	    {
		GlgUtil.FreeCacheObject( av, 4 );
		av = null;
	    }
	    boolean is_two_state =
	    button_type == 1 ||
	    button_type == 2;

	    if( is_two_state )
	    {
		// Two-state buttons accept only Set (3001) and Reset (3002); other types accept only
		// Activate (3003). Any other name leaves cbs.used untouched.
		if( cbs.message_name != null && "Set" != null ? cbs.message_name.equals( "Set"): cbs.message_name == "Set" )
		{
		    TreatEvent( pvp, 3001, false );
		    cbs.used = true;
		}
		else if( cbs.message_name != null && "Reset" != null ? cbs.message_name.equals( "Reset"): cbs.message_name == "Reset" )
		{
		    TreatEvent( pvp, 3002, false );
		    cbs.used = true;
		}
	    }
	    else
	    {
		if( cbs.message_name != null && "Activate" != null ? cbs.message_name.equals( "Activate"): cbs.message_name == "Activate" )
		{
		    TreatEvent( pvp, 3003, false );
		    cbs.used = true;
		}
	    }
	    break;
	}

	} // end switch
    }


//----------------------------------------------------------------------------

    static void ProcessButtonModifierEvent()
    {
	// Called when the Control modifier changes: the active button gets 3006 if Control is down,
	// else 3007, which its table uses to change ArmedState.
	if( ActiveButton != null )
	  TreatEvent( ActiveButton, GlgGlobal.ControlMod ? 3006: 3007, false );
    }

//----------------------------------------------------------------------------

    static boolean FixStuckButton( GlgObject pvp, boolean match_children, boolean silent )
    {
	// With a non-null pvp, the active button is released only when pvp is not the active button
	// and, if match_children is set, not its child. Otherwise nothing changes and false is
	// returned.
	GlgObject active_button = ActiveButton;
	if( active_button != null && ( pvp == null || pvp != active_button &&
		       ( !match_children || !GlgHIUtil.obIsChildOf( pvp, active_button, false ) )
		     ) )
	{
	    // Both globals are cleared before the release event, so the stuck button is treated with
	    // no active button recorded. Example: with match_children set and pvp a child of the
	    // active button, nothing is cleared and false is returned.
	    ActiveButton = PressedButton = null;
	    // Only a viewport with di_setup set gets the 3005 transition; the globals are cleared in
	    // either case.
	    if( active_button.di_setup ) // Has callback
	     TreatEvent( active_button, 3005, silent );

	    return true;
	}
	return false;
    }

//----------------------------------------------------------------------------

    static void AbortButtonDelay()
    {
	// Stops the delay timer if one runs, then sends 3009 to the button whose DelayState is
	// nonzero.
	if( DelayTimerVP != null )
	 StartDelayTimer( null, null ); // Stop delay timer
	if( DelayStateVP != null )
	{
	    // DelayStateVP is cleared before TreatEvent, so a row that sets DelayState again records
	    // the viewport afresh.
	    GlgObject pvp = DelayStateVP;
	    DelayStateVP = null;
	    if( pvp.di_setup ) // Has callback
	     TreatEvent( pvp, 3009, false );
	}
    }


//----------------------------------------------------------------------------

    // With silent set, states are changed without redraw or messages.
    static void TreatEvent( GlgObject pvp, int event, boolean silent )
    {
	// The *_name locals stay null unless a state changed, and each non-null one later turns into
	// one Update message.
	int on_state_val, in_state_val, pressed_state_val, delay_state_val = 0,
	armed_state_val = 0;
	GlgObject hvp;
	String in_state_name = null, pressed_state_name = null, armed_state_name=null,
	       delay_state_name = null, delay_timer_name = null;
	GlgObject on_state;
	GlgObject armed_state, delay_int, delay_state;
	boolean on_state_is_arg;

	// A viewport torn down by EntryPoint case 4 has null hdata, so late events and timer callbacks
	// stop here.
	hvp = (pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	if( hvp == null )
	 return;

	GlgDouble av = (GlgDouble)GlgResUtil.obGetTypedResourceGen( hvp, "ButtonType", 2, true, false, false );
	if( av == null )
	 return;

	/* Map alternate event ids onto the standard ones. */
	switch( event )
	{
	case 4000:
	    event = 504;
	    break;

	case 4001:
	    event = 505;
	    break;
	}

	int button_type = (int)av.dvalue;
	if( av != null )
	{
	    GlgUtil.FreeCacheObject( av, 4 );
	    av = null;
	}

	boolean is_two_state_button =
	  button_type == 1 ||
	  button_type == 2;

	// Returns null for an unknown type after reporting an error, and the matching loop below would
	// then fail on it.
	GlgTableEntry[] button_table = GetButtonTable( button_type );

	GlgObject av1= (GlgObject)GlgResUtil.obGetTypedResourceGen( hvp, "PressedState", 4, true, false, false );
	GlgObject av2= (GlgObject)GlgResUtil.obGetTypedResourceGen( hvp, "InState", 4, true, false, false );
	// InState and PressedState are required; ArmedState and DelayInterval are optional, and their
	// absence filters out events below.
	if( av1 != null && av2 != null )
	{
	    armed_state= (GlgObject)GlgResUtil.obGetTypedResourceGen( hvp, "ArmedState", 4, false, false, false );
	    if( armed_state != null )
	    {
		armed_state_val = (int)( (GlgDDataValue)armed_state ).value;
		/* Bring ArmedState in line with ControlMod. */
		if( armed_state_val != 0 != GlgGlobal.ControlMod &&
		    ( event == 504 ||
		      event == 501 ) )
		{
		    // A recursive call with the arm event makes ArmedState match the Control modifier
		    // before the press or enter event is matched. Example: ArmedState 1 with Control up
		    // sends 3007 first.
		    TreatEvent( pvp, GlgGlobal.ControlMod ? 3006: 3007, silent );
		}

		// Entering a button with ArmedState moves keyboard focus to it.
		if( event == 504 )
		  GlgTextHandler.XSetFocus( pvp, true );

		// Releasing Control stops a running repeat, even when the 3007 row changes nothing else.
		if( !GlgGlobal.ControlMod &&
		    event == 3007 )
		{
		    GlgXTooltip.StopButtonRepeatTimer( false );
		}

	    }
	    else
	    {
		/* Ignore arm events for buttons w/o Arm. */
		if( event == 3006 ||
		    event == 3007 )
		  return;
	    }

	    delay_int= (GlgObject)GlgResUtil.obGetTypedResourceGen( hvp, "DelayInterval", 4, false, false, false );
	    if( delay_int != null )
	    {
		// DelayState exists whenever DelayInterval does, unless resource names changed after
		// setup.
		delay_state= (GlgObject)GlgResUtil.obGetTypedResourceGen( hvp, "DelayState", 4, true, false, false );
		if( delay_state == null )
		{
		    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
		    return;
		}
		delay_state_val = (int) ((GlgDDataValue)delay_state).value ;
	    }
	    else // !DelayInterval obj
	    {
		/* Ignore delay timer events if no Delay obj. */
		if( event == 3008 )
		  return;
		// delay_int is null here, which turns off every delay check and action in the loop below.
		delay_state = null;
	    }
	}
	else // !InState or !PressedState
	{
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", 2, null );
	    return;
	}

	// A OnStateParam with an xform is read and written through its transformed value; without
	// OnStateParam, the OnState hard link is used directly.
	on_state= (GlgObject)GlgResUtil.obGetTypedResourceGen( hvp, "OnStateParam", 4, false, false, false );
	if( on_state != null )
	{
	    on_state_is_arg = on_state.xform != null;
	}
	else
	{
	    on_state = (GlgObject)GlgResUtil.obGetTypedResourceGen( hvp, "OnState", 4, false, false, false );
	    on_state_is_arg = false;
	}

	pressed_state_val = (int) ((GlgDDataValue)av1).value ;
	in_state_val      = (int) ((GlgDDataValue)av2).value ;

	// The value is cut at 0.5, so 0.7 counts as on and 0.3 as off. Without any OnState it becomes
	// 19, so only rows whose on_state is 19 can match.
	if( on_state != null )
	{
	    if( on_state_is_arg )
	      on_state_val = ((GlgDDataValue)on_state).xf_value > 0.5 ? 1: 0;
	    else
	      on_state_val = ((GlgDDataValue)on_state).value  > 0.5 ? 1: 0;
	}
	else
	 on_state_val = 19;

	/*
	 * Use the transition table to find a match and compute new values.
	 */

	boolean send_update = false;

	// Scans in order until the -1 end marker and applies at most one row, because the body ends
	// with break.
	for( int q = 0; button_table[q].on_state != -1; q++ )
	{
	    if( button_table[q].ev_label   != event )
	     continue;

	    // Each row field set to 19 matches anything; any other value must equal the current state.
	    if( button_table[q].on_state != 19 && button_table[q].on_state != on_state_val )
	     continue;

	    if( button_table[q].in_state != 19 && button_table[q].in_state != in_state_val )
	     continue;

	    if( button_table[q].pressed_state != 19 && button_table[q].pressed_state != pressed_state_val )
	     continue;

	    // Arm conditions are skipped for buttons without ArmedState, so such rows still match
	    // them.
	    if( armed_state != null && button_table[q].armed_state != 19 && button_table[q].armed_state != armed_state_val )
	     continue;

	    // A delay_flag of 19 matches any button, 1 matches only buttons with DelayInterval and 0
	    // only buttons without it; any other value never matches.
	    if(( button_table[q].delay_flag != 19 &&
		    ( button_table[q].delay_flag != 1 ||
		      delay_int == null ) &&
		    ( button_table[q].delay_flag != 0 ||
		      delay_int != null )
		) )
	     continue;

	    if( delay_int != null && button_table[q].delay_state != 19 && button_table[q].delay_state != delay_state_val )
	     continue;

	    /* Match found. */

	    if( button_table[q].in_state_new != 19 &&
		button_table[q].in_state_new != ((GlgDDataValue)av2).value  )
	    {
		((GlgDDataValue)av2).value  = button_table[q].in_state_new;
		// Setting InState nonzero makes this the active button; setting it to 0 clears
		// ActiveButton, except for a repeat button (type 4) while a repeat object is set, so the
		// repeat can still find it.
		if( button_table[q].in_state_new != 0 )
		 ActiveButton = pvp;
		else
		{
		    if( button_type != 4 ||
			GlgXTooltip.ButtonRepeatObject == null )
		     ActiveButton = null;
		}

		// The value changes even in silent mode; only the redraw and messages are held back.
		if( !silent )
		  av2.obChangeLocalVP( pvp );
		in_state_name = "InState";
		send_update = true;
	    }

	    // In silent mode ArmedState still changes, but no Update message is queued for it.
	    if( armed_state != null && button_table[q].armed_state_new != 19 &&
		button_table[q].armed_state_new != armed_state_val )
	    {
		((GlgDDataValue)armed_state).value  = button_table[q].armed_state_new;

		if( !silent )
		{
		    armed_state.obChangeLocalVP( pvp );
		    armed_state_name = "ArmedState";
		    send_update = true;
		}
	    }

	    // PressedButton and ActiveButton are updated only in non-silent mode, unlike InState,
	    // which updates ActiveButton always.
	    if( button_table[q].pressed_state_new != 19 &&
		button_table[q].pressed_state_new != ((GlgDDataValue)av1).value  )
	    {
		((GlgDDataValue)av1).value  = button_table[q].pressed_state_new;

		if( !silent )
		{
		    av1.obChangeLocalVP( pvp );
		    if( button_table[q].pressed_state_new != 0 )
		    {
			PressedButton = ActiveButton = pvp;
		    }
		    else
		     PressedButton = null;

		    // For a viewport on a screen with widget_type 2, the whole viewport is marked and a
		    // change is signalled, beyond the local change.
		    if( pvp.object_kind == 13 && ((GlgScreen)((GlgViewport)pvp).screen).widget_type == 2 )
		    {
			((GlgViewport)pvp).vpMarkWholeVP( false );
			GlgMessage.msChange( pvp );
		    }
		    pressed_state_name = "PressedState";
		    send_update = true;
		}
	    }

	    // delay_started_new selects start (0), finish (1) or cancel (2); start needs non-silent
	    // mode and a started timer, and cancel reports only when a timer was running.
	    if( delay_int != null )
	    {
		if( button_table[q].delay_started_new != 19 )
		{
		    if( button_table[q].delay_started_new == 0 ) // Start
		    {
			if( !silent && StartDelayTimer( pvp, delay_int ) )
			  delay_timer_name = "DelayTimerStart";
		    }
		    else if( button_table[q].delay_started_new == 2 ) // Cancel
		    {
			if( StartDelayTimer( null, null ) && !silent )
			  delay_timer_name = "DelayTimerCancel";
		    }
		    else if( button_table[q].delay_started_new == 1 ) // Finished
		    {
			if( !silent )
			  delay_timer_name = "DelayTimerEnd";
		    }
		}

		// DelayStateVP follows DelayState even in silent mode, so AbortButtonDelay can still reset
		// the button later.
		if( button_table[q].delay_state_new != 19 &&
		    button_table[q].delay_state_new != delay_state_val )
		{
		    ((GlgDDataValue)delay_state).value  = button_table[q].delay_state_new;

		    if( button_table[q].delay_state_new != 0 )
		    {
			DelayStateVP = pvp;
		    }
		    else
		     DelayStateVP = null;

		    if( !silent )
		    {
			delay_state.obChangeLocalVP( pvp );
			delay_state_name = "DelayState";
			send_update = true;
		    }
		}
	    }

	    if( button_table[q].on_state_new != 19 )
	    {
		// OnState changes only for two-state types 1 and 2; on_state_new on other types is
		// ignored.
		if( is_two_state_button )
		{
		    on_state_val = button_table[q].on_state_new;

		    if( on_state_is_arg )
		    {
			// SetInversedValue returns the object to use, and it replaces on_state before
			// obChangeLocalVP.
			on_state = GlgUtil.SetInversedValue( on_state, on_state_val, false );
		    }
		    else
		     ((GlgDDataValue)on_state).value  = on_state_val;

		    if( !silent )
		      on_state.obChangeLocalVP( pvp );
		    send_update = true;
		}
	    }

	    // Messages go out in a fixed order: the delay timer Update, then redraw and state Updates,
	    // RepeatStart, Activate or ValueChanged, and last the repeat timer start.
	    if( !silent )
	    {
		boolean send_activate = false;
		int repeat_timeout = 0;

		if( button_table[q].send_message )
		{
		    send_activate = true;

		    // Only a type-4 press row that sends a message starts a repeat, with the timeout from
		    // GetStartRepeatTimeout; 0 means no repeat.
		    if( button_type == 4 &&
			button_table[q].ev_label   == 501 )
		    {
			repeat_timeout = GlgXTooltip.GetStartRepeatTimeout( pvp );
		    }
		}

		if( delay_timer_name != null )
		  GlgHUtil.UpdateSendMessage( pvp, hvp, "Update", delay_timer_name, false, false );

		if( send_update )
		{
		    // ButtonLock stays true across the redraw and all Update messages and is reset right
		    // after.
		    ButtonLock = true;
		    GlgViewport.vpUpdateDraw( pvp );
		    if( in_state_name != null  )
		      GlgHUtil.UpdateSendMessage( pvp, hvp, "Update", in_state_name, false, false );
		    if( armed_state_name != null  )
		      GlgHUtil.UpdateSendMessage( pvp, hvp, "Update", armed_state_name, false, false );
		    if( pressed_state_name != null )
		      GlgHUtil.UpdateSendMessage( pvp, hvp, "Update", pressed_state_name, false, false );
		    if( delay_state_name != null )
		      GlgHUtil.UpdateSendMessage( pvp, hvp, "Update", delay_state_name, false, false );
		    ButtonLock = false;
		}

		if( repeat_timeout != 0 )
		  GlgHUtil.UpdateSendMessage( pvp, hvp, "RepeatStart", null, false, false );

		// Two-state buttons report ValueChanged; all other types report Activate.
		if( send_activate )
		{
		    String msg_name = "Activate";
		    if( is_two_state_button )
		     msg_name = "ValueChanged";

		    GlgHUtil.UpdateSendMessage( pvp, hvp, msg_name, null, false, false );
		}

		if( repeat_timeout != 0 )
		 GlgXTooltip.StartButtonRepeatTimer( pvp, repeat_timeout );
	    }
	    // Stops after the first matching row, so earlier rows override later ones for the same
	    // event.
	    break;
	}
    }


// Button Table

//   Each row is a transition: the event (ev_label) and the current
//   OnState, InState, PressedState, ArmedState, delay flag and DelayState
//   it matches, followed by the new states it sets and whether it sends
//   a message.  The value 19 matches any current value or leaves a value
//   unchanged.  delay_started_new is 0 to start the delay timer, 1 when
//   the delay has finished and 2 to cancel it.  A row of -1 ends a table.
//   The first matching row is applied.



//--------------------------------- G L O B A L ------------------------------


    static GlgTableEntry[] GetButtonTable( int button_type )
    {
	// Maps the ButtonType chosen in EntryPoint to its table.
	switch( button_type )
	{
	case 1: // TOGGLE_PRESS_TWO_STATES
	    return TPT;
	case 2: // TOGGLE_PRESS_RELEASE
	    return TRT;
	case 3: // PRESS_PRESS_NO_REPEAT
	    return PPNRT;
	case 4: // PRESS_PRESS_YES_REPEAT
	    return PPYRT;
	case 5: // PRESS_RELEASE
	    return PRT;
	}
	GlgGlobal.ErrorHandler( "Invalid button type.", 1, null );
	return null;
    }


//----------------------------------------------------------------------------

    static String GetTooltip( GlgObject pvp )
    {
	String v;
	// Reads TooltipString from whatever object is passed; HandleTooltip passes hdata.
	GlgObject av = (GlgObject)GlgResUtil.obGetTypedResourceGen( pvp, "TooltipString", 4, true, false, false );
	if( av == null )
	 return null;

	// When di_setup is set, the xf_value is used instead of the value.
	if( av.di_setup )
	  v = ((GlgSDataValue)av).xf_value ;
	else
	 v = ((GlgSDataValue)av).value  ;

	// An empty string counts as no tooltip.
	if( v != null && v.length() != 0 )
	 return v;
	return null;
    }


//----------------------------------------------------------------------------

    static void HandleTooltip( GlgObject pvp, GlgObject hvp, AWTEvent awt_event )
    {
	// When Swing native tooltips are used, this handler leaves tooltips alone.
	if( GlgGlobal.use_swing && GlgGlobal.native_tooltip != 0 )
	 return;

	// Nothing to do without a tooltip timer.
	if( GlgXTooltip.TooltipTimer == null )
	 return;

	// 4000 and 4001 are mapped to MOUSE_ENTERED and MOUSE_EXITED as in TreatEvent.
	int ch_id = awt_event.getID();

	switch( ch_id )
	{
	case 4000:
	    ch_id = 504;
	    break;
	case 4001:
	    ch_id = 505;
	    break;
	}

	switch( ch_id )
	{
	// A button release or a pointer entering aborts a pending or shown tooltip, but only for
	// buttons that have tooltip text.
	case 502: // Abort tooltip
	case 504:

	    if( GetTooltip( hvp ) != null ) // Has a tooltip string?
	     GlgXTooltip.AbortTooltipGen( null, null, true, true, false, null );
	    break;

	case 503: // Pointer motion - start tooltip
	case 506:

	    // Motion restarts the tooltip timer unless a type-1 tooltip already belongs to this
	    // viewport, and only when AbortTooltipGen returns true.
	    if( GlgXTooltip.TooltipType != 1 ||
		pvp != GlgXTooltip.TooltipVL )
	    {
		if( GetTooltip( hvp ) != null &&  // Has a tooltip string?
		    GlgXTooltip.AbortTooltipGen( null, pvp, false, false, false, null ) )
		 GlgXTooltip.RestartTooltipTimer( pvp, 1, awt_event );
	    }
	    break;

	} // end switch
    }


//----------------------------------------------------------------------------

    static void SendEndRepeatMessage( GlgObject pvp )
    {
	GlgObject hvp;

	// Ends a repeat: a viewport with di_setup gets the 3004 transition, and the RepeatEnd message
	// is sent whenever hdata exists.
	if( pvp == null )
	 return;

	hvp = ( pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	if( hvp == null )
	 return;

	if( pvp.di_setup ) // Has callback
	{
	    TreatEvent( pvp, 3004, false );
	}

	GlgHUtil.UpdateSendMessage( pvp, hvp, "RepeatEnd", null, false, false );
    }

//----------------------------------------------------------------------------

    static boolean StartDelayTimer( GlgObject pvp, GlgObject av )
    {
	// With a null pvp it only stops the timer and reports whether one was running; otherwise any
	// running timer is stopped first and then started again for pvp.
	if( DelayTimerVP != null )
	{
	    GlgSwing.StopTimer( DelayTimer );
	    // The timer stays allocated for the next time.
	    DelayTimerVP = null;
	    if( pvp == null )
	     return true;
	}
	else
	{
	    if( pvp == null )
	     return false; // Timer not running already.
	}

	// When hdata is gone, the timer stopped above stays stopped and false is returned.
	GlgObject hvp = ( pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	if( hvp == null )
	 return false;

	// DelayInterval is read in seconds from its transformed value. Example: 0.25 gives 250 ms;
	// 0.0004 truncates to 0 and falls back to 3000 ms with an error.
	int msec = (int)( ((GlgDDataValue)av).xf_value * 1000. );

	if( msec <= 0 )
	{
	    GlgGlobal.ErrorHandler( "Invalid DelayInterval value.", 2, null );
	    msec = 3000;
	}

	// The timer is built once; later calls pass the new interval to StartTimer.
	if( DelayTimer == null )
	 DelayTimer = GlgSwing.CreateTimer( msec, false, new GlgDelayTimerCBClass() );

	GlgSwing.StartTimer( DelayTimer, msec, true );

	// Recorded after starting, so the next call or DelayCallback knows which viewport the timer
	// belongs to.
	DelayTimerVP = pvp;
	return true;
    }

//----------------------------------------------------------------------------

    static void DelayCallback()
    {
	GlgObject pvp;

	// A timer that fires after being stopped or cancelled finds DelayTimerVP null and does
	// nothing.
	if( DelayTimerVP == null )
	 return;

	pvp = DelayTimerVP;
	// Cleared before TreatEvent, so a cancel row inside the 3008 transition sees no running timer
	// and sends no DelayTimerCancel message.
	DelayTimerVP = null;

	GlgObject hvp = (pvp.object_kind == 13 ? ((GlgViewport)pvp).hdata: ((GlgLightViewport)pvp).hdata );
	if( hvp == null )
	 return;

	// Event 3008 reaches only buttons with DelayInterval; TreatEvent ignores it for others.
	TreatEvent( pvp, 3008, false );
    }
}
