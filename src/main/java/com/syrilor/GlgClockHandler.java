/*
 * Extends the timer handler so that each tick writes the current local time into the widget's
 * resources.
 */
package com.syrilor;

import java.util.Calendar;

/**
 * Handler of the clock widget, linked as GlgClock: it ticks as the timer does (Interval, Enabled)
 * and shows the time of day in Hour (0 to 24, with the minutes as a fraction), Minute (with the
 * seconds as a fraction) and Second, and in TimeString formatted by TimeFormat (a C time format,
 * "%H:%M:%S" by default); each resource is optional. It sends no message.
 */
class GlgClockHandler extends GlgTimerHandler
{
    public GlgHandler Clone()
    {
	return new GlgClockHandler();
    }

    String GetFormat() { return "Clock"; }

    void AddResources( GlgObject hdata )
    {
	// Ticks once right after linking, so the values are shown before the timer's first tick.
	AddLinks( hdata, "Enabled", "Hour", "Minute", "Second", "TimeString", "TimeFormat" );
	Tick( hdata );
    }

    boolean Tick( GlgObject hdata )
    {
	// The local clock is read once, so every resource comes from the same instant. For 14:30:45,
	// Second is 45, Minute is 30 + 45/60 = 30.75 and Hour is 14 + 30.75/60 = 14.5125.
	Calendar now = Calendar.getInstance();
	double second = now.get( Calendar.SECOND );
	double minute = now.get( Calendar.MINUTE ) + second / 60.;

	GlgHUtil.SetHandlerDValue( vp, "Second", second, vp, false );
	GlgHUtil.SetHandlerDValue( vp, "Minute", minute, vp, false );
	GlgHUtil.SetHandlerDValue( vp, "Hour", now.get( Calendar.HOUR_OF_DAY ) + minute / 60., vp,
				   false );
	// The string is built only when a TimeString resource exists. The C-style format is converted
	// by ConvertTimeFormat and applied to the time in seconds since the epoch.
	if( GlgHUtil.GetHandlerValueObj( vp, "TimeString", 1 ) != null )
	{
	    GlgObject format = GlgHUtil.GetHandlerValueObj( vp, "TimeFormat", 1 );
	    GlgHUtil.SetHandlerSValue( vp, "TimeString", GlgAxis.GetTimeLabel(
		now.getTimeInMillis() / 1000., null, GlgAxis.ConvertTimeFormat( format == null ?
		    "%H:%M:%S" : ((GlgSDataValue) format).value ), null, 0 ), vp );
	}
	// Returns false on every tick.
	return false;
    }
}
