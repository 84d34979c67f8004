/*
 * A Swing panel with no layout manager. It forwards painting to GlgXScreen.scExpose and every
 * processed event to GlgXScreen.scProcessEvent, passing its screen with each call.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The widget of a viewport's screen: it shows what the screen drew, follows its own size and
 * hands its input events to the viewport.
 */
@SuppressWarnings( "serial" )
class GlgDrawingArea extends JPanel implements GlgPaintComponent {
    GlgScreen screen;

    GlgDrawingArea( GlgScreen screen ) {
	super( null );
	this.screen = screen;
	setFocusable( true );
	// Enabling these masks makes processEvent receive mouse, motion, wheel, key and component
	// events even when no listener is registered; the panel is made focusable so that key events
	// arrive.
	enableEvents( AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK |
		      AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK |
		      AWTEvent.COMPONENT_EVENT_MASK );
    }

    protected void paintComponent( Graphics g ) {
	PaintComponent( g );
    }

    public void PaintComponent( Graphics g ) {
	GlgXScreen.scExpose( screen, g );
    }

    protected void processEvent( AWTEvent e ) {
	// Normal Swing dispatch runs first, so registered listeners see each event before the screen
	// does.
	super.processEvent( e );
	GlgXScreen.scProcessEvent( screen, e );
    }
}
