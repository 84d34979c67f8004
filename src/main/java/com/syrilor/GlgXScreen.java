package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Screen (window) services: opening, sizing and mapping the widgets of a screen, its drawable and
 * colours, coordinate conversion, pointer grabs and timers.
 */
class GlgXScreen {
    /** The last mouse position in root (display) coordinates. */
    static int LastRootX, LastRootY;
    /** The light viewport under the mouse and the one holding a mouse grab. */
    static GlgObject LastLV, LastLVMouseGrab;

    /** Mouse button of the event: 1 left, 2 middle, 3 right, 0 for other events. */
    static int GetButton( AWTEvent event ) {
	if( !( event instanceof MouseEvent ) )
	    return 0;

	MouseEvent e = (MouseEvent)event;
	return SwingUtilities.isLeftMouseButton( e ) ? 1 :
	    SwingUtilities.isMiddleMouseButton( e ) ? 2 :
	    SwingUtilities.isRightMouseButton( e ) ? 3 : 0;
    }

    /** The screen of the window that holds screen: parents are followed up to a shell. */
    static GlgObject GetTopScreen( GlgObject screen ) {
	while( ((GlgScreen)screen).parent_screen != null && ((GlgScreen)screen).top_shell_type == 0 )
	    screen = ((GlgScreen)screen).parent_screen;
	return screen;
    }

    /** Sets the title of the window of a viewport that has its own shell. */
    static void obSetTitle( GlgObject vp, String title, boolean force ) {
	if( vp.a000 != 13 )
	    return;

	Object shell = ((GlgScreen)((GlgViewport)vp).screen).shell;
	if( shell instanceof Frame )
	    ((Frame)shell).setTitle( title == null ? "" : title );
	else if( shell instanceof Dialog )
	    ((Dialog)shell).setTitle( title == null ? "" : title );
    }

    /** Converts a point from root coordinates to those of the screen's widget. */
    static void scRootToScreen( GlgObject screen, GlgPoint pt ) {
	Component widget = (Component)((GlgScreen)screen).widget;
	if( widget == null || !widget.isShowing() )
	    return;

	Point origin = widget.getLocationOnScreen();
	pt.x -= origin.x;
	pt.y -= origin.y;
    }

    /** Converts a point from the coordinates of screen1's widget to those of screen2's widget. */
    static void scTranslate( GlgObject screen1, GlgObject screen2, GlgPoint pt ) {
	Point offset = SwingUtilities.convertPoint( (Component)((GlgScreen)screen1).widget, 0, 0,
						    (Component)((GlgScreen)screen2).widget );
	pt.x += offset.x;
	pt.y += offset.y;
    }

    /**
     * Makes g the screen's drawable; the old one is disposed if the screen owned it. free tells
     * whether the screen owns g.
     */
    static void scDrawableSet( GlgScreen screen, Graphics g, boolean free ) {
	if( screen.drawable != null && screen.drawable != g && screen.free_drawable )
	    screen.drawable.dispose();
	screen.drawable = g;
	screen.free_drawable = free;
	scInvalidateCurr( screen );
    }

    static void scRealDrawableSet( GlgScreen screen, Graphics g, boolean free ) {
	if( screen.real_drawable != null && screen.real_drawable != g && screen.free_real_drawable )
	    screen.real_drawable.dispose();
	screen.real_drawable = g;
	screen.free_real_drawable = free;
    }

    /** Forgets the drawing state set on the drawable, so the next draw sets it again. */
    static void scInvalidateCurr( GlgScreen screen ) {
	screen.curr_line_width = -1;
	screen.curr_line_cap = -1;
	screen.curr_line_type = -1;
	screen.line_attributes_change = true;
	screen.curr_anti_aliasing_set = false;
	screen.current_real_font = null;
    }

    /** Fills pt with the colour of color_obj scaled by factor, each component kept in 0-1. */
    static void FillColorPoint( GlgObject color_obj, double factor, GlgObject obj, GlgPoint pt ) {
	GlgPoint color = ((GlgGDataPoint)color_obj).xf_value;
	pt.x = Math.max( 0., Math.min( 1., color.x * factor ) );
	pt.y = Math.max( 0., Math.min( 1., color.y * factor ) );
	pt.z = Math.max( 0., Math.min( 1., color.z * factor ) );
    }

    static void scFillColorPoint( GlgScreen screen, GlgObject color_obj, double factor,
				  GlgObject obj, GlgPoint pt ) {
	FillColorPoint( color_obj, factor, obj, pt );
    }

    /** Sets the drawing colour of the screen (or of its PostScript stream). */
    static void scChangeColor( GlgObject screen, GlgObject color_obj, double factor, GlgObject obj ) {
	GlgScreen s = (GlgScreen)screen;
	GlgPoint color = (GlgPoint)GlgUtil.GetCacheObject( 3 );

	FillColorPoint( color_obj, factor, obj, color );
	if( s.stream_type == 2 )
	    GlgPostScript.PSSetColor( s.ps_stream, color );
	else
	    s.drawable.setColor( new Color( (float)color.x, (float)color.y, (float)color.z ) );
	GlgUtil.FreeCacheObject( color, 3 );
    }

    /** Starts a timer for a timer xform and records it in the global timer array. */
    static GlgTimerData glAddTimer( GlgXform xform, int interval ) {
	GlgTimerData timer_data = new GlgTimerData( xform, interval );

	if( GlgGlobal.timer_array == null )
	    GlgGlobal.timer_array = new GlgDynArray( 0, 0, 0 );
	((GlgContainer)GlgGlobal.timer_array).Add( timer_data, 0, 0, null, null );
	GlgSwing.StartTimer( timer_data.timer, 0, false );
	return timer_data;
    }

    static void glDeleteTimer( GlgTimerData timer_data, GlgXform xform ) {
	GlgSwing.StopTimer( timer_data.timer );
	timer_data.timer = null;

	GlgDynArray array = (GlgDynArray)GlgGlobal.timer_array;
	for( int i = 0; array != null && i < array.size; ++i )
	    if( array.array[ i ] == timer_data ) {
		array.current_index = i;
		array.Delete( 3, 0, null, false, null, null );
		break;
	    }
    }

    static boolean scOpen( GlgScreen screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scOpen" );
    }

    static void scClose( GlgScreen screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scClose" );
    }

    static void scMap( GlgScreen screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scMap" );
    }

    static void scUnmap( GlgObject screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scUnmap" );
    }

    static void scResize( GlgScreen screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scResize" );
    }

    static void scResizeScreen( GlgObject screen, GlgObject vp ) {
	throw new UnsupportedOperationException( "GlgXScreen.scResizeScreen" );
    }

    static int scAdjustedHint( GlgScreen screen, int hint ) {
	throw new UnsupportedOperationException( "GlgXScreen.scAdjustedHint" );
    }

    static void scAddInsets( GlgScreen screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scAddInsets" );
    }

    static void scSetDoubleBuffer( GlgScreen screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scSetDoubleBuffer" );
    }

    static void scInitDrawable( GlgObject screen, Graphics g ) {
	throw new UnsupportedOperationException( "GlgXScreen.scInitDrawable" );
    }

    static void scDrawGraphics( GlgScreen screen, boolean full, Object area ) {
	throw new UnsupportedOperationException( "GlgXScreen.scDrawGraphics" );
    }

    static void vpUpdateChildren( GlgObject vp, Object area ) {
	throw new UnsupportedOperationException( "GlgXScreen.vpUpdateChildren" );
    }

    static void vlUpdatePan( GlgObject vp, boolean horizontal ) {
	throw new UnsupportedOperationException( "GlgXScreen.vlUpdatePan" );
    }

    static boolean vlGetPanInfo( GlgObject vp, boolean horizontal, GlgPanInfo pan_info ) {
	throw new UnsupportedOperationException( "GlgXScreen.vlGetPanInfo" );
    }

    static void vlAbortZoomMode( GlgObject vp ) {
	throw new UnsupportedOperationException( "GlgXScreen.vlAbortZoomMode" );
    }

    static void scGrabPointer( GlgObject screen, GlgObject vp, int mode ) {
	throw new UnsupportedOperationException( "GlgXScreen.scGrabPointer" );
    }

    static void scUngrabPointer( GlgObject screen ) {
	throw new UnsupportedOperationException( "GlgXScreen.scUngrabPointer" );
    }

    static void StopLVMouseGrab() {
	throw new UnsupportedOperationException( "GlgXScreen.StopLVMouseGrab" );
    }

    static void SendGLGEvent( GlgObject screen, GlgObject vp, int id, int detail ) {
	throw new UnsupportedOperationException( "GlgXScreen.SendGLGEvent" );
    }
}
