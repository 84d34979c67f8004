/*
 * Listens on a native AWT component for focus, key, mouse and mouse motion events and routes all
 * of them through Send. Send wraps each event in a pooled GlgCallEvent addressed to the screen's
 * parent viewport and lets GlgHUtil.ProcessParentEvent dispatch it while the global lock is held.
 * The constructor registers every listener, so creating an instance is enough to start forwarding.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hands the focus, key and mouse events of a viewport's native component to the handler of the
 * viewport (or of its nearest parent with one), as GlgDrawingArea does for a drawn viewport.
 */
class GlgNativeEvents extends MouseAdapter implements FocusListener, KeyListener {
    GlgScreen screen;

    GlgNativeEvents( GlgScreen screen, Component widget ) {
	this.screen = screen;
	widget.addFocusListener( this );
	widget.addKeyListener( this );
	widget.addMouseListener( this );
	widget.addMouseMotionListener( this );
    }

    void Send( AWTEvent e ) {
	GlgObject vp = screen.parent_viewport;
	// Events are dropped while the screen has no parent viewport or that viewport's hierarchy is
	// not set up.
	if( vp == null || !vp.hi_setup )
	    return;

	GlgObject.Lock( 91, false );
	// The pooled event is filled with the AWT event and the target viewport, then given back to
	// cache 11 after dispatch.
	GlgCallEvent event = (GlgCallEvent)GlgUtil.GetCacheObject( 11 );
	event.event = e;
	event.event_viewport = vp;
	GlgHUtil.ProcessParentEvent( vp, event );
	GlgUtil.FreeCacheObject( event, 11 );
	GlgObject.Unlock();
    }

    public void focusGained( FocusEvent e ) { Send( e ); }
    public void focusLost( FocusEvent e ) { Send( e ); }
    public void keyPressed( KeyEvent e ) { Send( e ); }
    public void keyReleased( KeyEvent e ) { Send( e ); }
    public void keyTyped( KeyEvent e ) { Send( e ); }
    public void mousePressed( MouseEvent e ) { Send( e ); }
    public void mouseReleased( MouseEvent e ) { Send( e ); }
    public void mouseEntered( MouseEvent e ) { Send( e ); }
    public void mouseExited( MouseEvent e ) { Send( e ); }
    public void mouseMoved( MouseEvent e ) { Send( e ); }
    public void mouseDragged( MouseEvent e ) { Send( e ); }
}
