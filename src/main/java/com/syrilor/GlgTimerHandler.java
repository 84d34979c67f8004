/*
 * Runs a timer widget on a viewport. Case 1 of EntryPoint binds the viewport, builds its message
 * object hdata with Format, Origin and Action, links the Interval, Value, MaxValue and Enabled
 * resources into it, and starts a repeating Swing timer. Each tick takes the global lock, bumps
 * Value and sends the Activate message. Case 4 stops the timer and unhooks hdata. Cases 5 and 6
 * pass mouse presses and messages to the shared handler helpers, and case 8 runs the named
 * messages. Only case 1 sets vp and timer, so every other path checks them first.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Handler of the timer widget, linked as GlgTimer. Every Interval seconds (1 by default) its
 * Value counts up by one, back to 0 past a MaxValue above 0, and the timer sends Activate with
 * the SubAction Tick; it does not tick while Enabled is 0 or the widget is disabled. Named
 * messages: Start, Stop, and Reset (Value to 0). Each viewport gets its own instance, which holds
 * the viewport and its Swing timer.
 */
class GlgTimerHandler implements GlgHandler, ActionListener
{
    /**
     * Null until case 1, so a tick arriving before setup returns at once.
     */
    GlgObject vp;
    /**
     * Cleared by case 4. actionPerformed and the named messages both check it.
     */
    Object timer;

    /**
     * Returns a fresh instance with vp and timer null, so nothing is shared with this one.
     */
    public GlgHandler Clone()
    {
	return new GlgTimerHandler();
    }

    String GetFormat() { return "Timer"; }

    /** Adds the widget's own resources to hdata at setup. */
    void AddResources( GlgObject hdata )
    {
	GlgObject value = GlgResUtil.obGetTypedResource( vp, "Value", 2, 2, false, true );
	// A viewport without a double Value gets a new value named Value, so hdata always links one.
	if( value == null )
	{
	    value = new GlgDDataValue( null );
	    value.name = "Value";
	}
	((GlgContainer) hdata).Add( GlgResourceReference.obCreateHardLink( value, "Value", null ),
				    0, 0, null, null );
	AddLinks( hdata, "MaxValue", "Enabled" );
    }

    /** Adds links to those of the named resources the viewport has. */
    void AddLinks( GlgObject hdata, String... names )
    {
	for( String name : names )
	{
	    // Absent resources get no link, and their readers fall back to defaults: MaxValue 0 in
	    // Tick and Enabled 1 in actionPerformed.
	    GlgObject res = GlgResUtil.obGetTypedResource( vp, name, 2, 0, false, true );
	    if( res != null )
		((GlgContainer) hdata).Add( GlgResourceReference.obCreateHardLink( res, name, null ),
					    0, 0, null, null );
	}
    }

    /** One tick: returns true when a message is to be sent. */
    boolean Tick( GlgObject hdata )
    {
	// Value is read and written through the viewport. With MaxValue 5 and Value 5, the new value 6
	// is past 5, so 0 is stored. With MaxValue 0 or absent, the count never wraps.
	double value = GlgHUtil.GetHandlerDValue( vp, "Value", 0. ) + 1.;
	double max = GlgHUtil.DValue( hdata, "MaxValue", 0. );
	GlgHUtil.SetHandlerDValue( vp, "Value", max > 0. && value > max ? 0. : value, vp, true );
	return true;
    }

    public void EntryPoint( GlgCallEvent event )
    {
	GlgObject hdata = GlgHUtil.GetHData( event.object );

	switch( event.type )
	{
	case 1:
	    if( event.object.object_kind != 13 && event.object.object_kind != 46 )
	    {
		GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
		break;
	    }
	    vp = event.object;
	    hdata = GlgHUtil.CreateMessage( vp );
	    GlgResUtil.obSetTypedResourceGen( hdata, "Format", 1, GetFormat(), false, false );
	    GlgResUtil.obSetTypedResourceGen( hdata, "Origin", 1, vp.name != null ? vp.name : "",
					      false, false );
	    GlgResUtil.obSetTypedResourceGen( hdata, "Action", 1, "Activate", false, false );
	    AddLinks( hdata, "Interval" );
	    AddResources( hdata );
	    if( vp.object_kind == 13 )
		((GlgViewport) vp).hdata = hdata;
	    else
		((GlgLightViewport) vp).hdata = hdata;

	    // Interval is in seconds, so 0.25 gives 250 ms. A value of 0.0005 truncates to 0 and, like
	    // a negative value, is reported and replaced by 1000 ms.
	    int msec = (int) ( GlgHUtil.DValue( hdata, "Interval", 1. ) * 1000. );
	    if( msec <= 0 )
	    {
		GlgGlobal.ErrorHandler( "Invalid Interval value.", 2, null );
		msec = 1000;
	    }
	    timer = GlgSwing.CreateTimer( msec, true, this );
	    // The timer starts at setup, so the widget ticks without any Start message.
	    GlgSwing.StartTimer( timer, 0, false );
	    break;

	case 4:
	    if( timer != null )
		GlgSwing.StopTimer( timer );
	    // Nulling timer makes a tick that is already queued return without acting.
	    timer = null;
	    if( event.object.object_kind == 13 )
		((GlgViewport) event.object).hdata = null;
	    else if( event.object.object_kind == 46 )
		((GlgLightViewport) event.object).hdata = null;
	    break;

	case 5:
	    // Only a press on a visible, enabled widget reaches the abort-button helper.
	    if( hdata != null && event.event.getID() == MouseEvent.MOUSE_PRESSED && event.object.is_visible &&
		!GlgHUtil.IsDisabled( hdata ) )
		GlgHUtil.ProcessAbortButton( event.event, event.object, hdata );
	    break;

	case 6:
	    // A message that the standard actions do not handle is passed on to the parent.
	    if( hdata != null && !GlgHUtil.ProcessStandardActions( (String)
		    GlgResUtil.obGetTypedResourceGen( event.message, "Action", 1, true, false, false ),
		    event.object, hdata ) )
		GlgHUtil.SendParentMessage( event.object, event.message );
	    break;

	case 8:
	    // hdata and timer both exist only between case 1 and case 4.
	    if( hdata == null || timer == null )
	    {
		GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.", 2, null );
		break;
	    }
	    // used tells the sender that the name was taken; any other name sets it back to false.
	    event.used = true;
	    if( "Start".equals( event.message_name ) )
		GlgSwing.StartTimer( timer, 0, false );
	    else if( "Stop".equals( event.message_name ) )
		GlgSwing.StopTimer( timer );
	    else if( "Reset".equals( event.message_name ) )
	    {
		// Reset redraws at once, so the cleared value shows even while the timer is stopped.
		GlgHUtil.SetHandlerDValue( vp, "Value", 0., vp, false );
		GlgViewport.vpUpdateDraw( vp );
	    }
	    else
		event.used = false;
	    break;
	}
    }

    public void actionPerformed( ActionEvent e )
    {
	// Takes the same global lock as the rest of the library from the timer callback; the finally
	// block releases it on every return, including the early one.
	GlgObject.Lock( 0, false );
	try
	{
	    GlgObject hdata = vp == null || timer == null ? null : GlgHUtil.GetHData( vp );
	    // Enabled defaults to 1 when it is not linked, so only an explicit 0 pauses counting. A
	    // paused tick neither bumps Value nor redraws.
	    if( hdata == null || !vp.hi_setup || GlgHUtil.DValue( hdata, "Enabled", 1. ) == 0. ||
		GlgHUtil.IsDisabled( hdata ) )
		return;

	    if( Tick( hdata ) )
		GlgHUtil.UpdateSendMessage( vp, hdata, "Activate", "Tick", true, false );
	    else
		GlgViewport.vpUpdateDraw( vp );
	}
	finally
	{
	    GlgObject.Unlock();
	}
    }
}
