/*
 * Wraps Swing and AWT calls in static helpers: timers created, started and stopped through an
 * untyped handle, hit testing of list rows, tooltips, a scroll bar test and clip tests.
 */
package com.syrilor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.Timer;

/**
 * Swing helpers. Timers are passed around as Objects holding a javax.swing.Timer.
 */
class GlgSwing {

    /** Creates a stopped timer; repeats false makes it fire once per start. */
    static Object CreateTimer( int delay, boolean repeats, ActionListener listener ) {
	// A new Swing Timer does not run until it is started, so this only prepares it.
	Timer timer = new Timer( delay, listener );
	timer.setRepeats( repeats );
	return timer;
    }

    /** Starts or restarts a timer; with set_delay its delays become delay first. */
    static void StartTimer( Object timer, int delay, boolean set_delay ) {
	if( timer == null )
	    return;

	if( set_delay ) {
	    ((Timer)timer).setInitialDelay( delay );
	    ((Timer)timer).setDelay( delay );
	}
	((Timer)timer).restart();
    }

    /** A null timer is ignored. */
    static void StopTimer( Object timer ) {
	if( timer != null )
	    ((Timer)timer).stop();
    }

    /**
     * The list row under the event, or -1 when the event is below or beside the rows.
     */
    static int LocationToIndex( Object list, MouseEvent e ) {
	if( !( list instanceof JList ) )
	    return ((java.awt.List)list).getSelectedIndex();

	int index = ((JList<?>)list).locationToIndex( e.getPoint() );
	Rectangle cell = index == -1 ? null : ((JList<?>)list).getCellBounds( index, index );
	// locationToIndex returns the nearest row even for a click below the last one, so the cell
	// bounds must also contain the point.
	return cell != null && cell.contains( e.getPoint() ) ? index : -1;
    }

    static boolean IsJScrollBar( Object widget ) {
	return widget instanceof JScrollBar;
    }

    static void SetToolTipText( Object widget, String text ) {
	if( widget instanceof JComponent )
	    ((JComponent)widget).setToolTipText( text );
    }

    /** True if the rectangle meets the clip of g; a Graphics without a clip meets everything. */
    static boolean HitClip( Graphics g, int x, int y, int width, int height ) {
	return g.hitClip( x, y, width, height );
    }
}
