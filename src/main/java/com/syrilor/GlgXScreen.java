package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.List;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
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

    /**
     * Creates the screen's widget, hidden until scMap: inside the parent screen's widget for a
     * child viewport, else inside the parent widget (a bean; a root pane's content pane), else in
     * a new frame of its own.
     */
    static boolean scOpen( GlgScreen screen ) {
	if( GlgGlobal.display_setup )
	    return true;

	Object parent = screen.parent_screen != null && screen.top_shell_type == 0 ?
	    ((GlgScreen)screen.parent_screen).widget : screen.parent_widget;
	if( parent == null )
	    parent = screen.shell = new JFrame( screen.screen_name == null ? "" : screen.screen_name );
	if( parent instanceof RootPaneContainer )
	    parent = ((RootPaneContainer)parent).getContentPane();
	if( !( parent instanceof Container ) )
	    return false;

	Component widget = scNativeWidget( screen );
	if( widget == null )
	    widget = new GlgDrawingArea( screen );
	widget.setVisible( false );
	screen.widget = widget;
	((Container)parent).add( widget, 0 );
	return true;
    }

    /**
     * The native component of the screen's widget type, Swing or, without use_swing, AWT; a Swing
     * list or text area sits in a scroll pane. Null for a drawn widget type.
     */
    static Component scNativeWidget( GlgScreen screen ) {
	boolean swing = GlgGlobal.use_swing;
	int type = screen.widget_type;
	switch( type ) {
	  case 1: case 8: case 9: case 10: case 11:
	    return swing ? new JButton() : new Button();
	  case 3:
	    return swing ? new JCheckBox() : new Checkbox();
	  case 12: case 13:
	    if( swing ) {
		/* Inverted so that, as on a scrollbar, the minimum is at the top (the handler flips
		   vertical values). */
		JSlider slider = new JSlider( type == 12 ? JSlider.HORIZONTAL : JSlider.VERTICAL );
		slider.setInverted( type == 13 );
		return slider;
	    }
	  case 14: case 15:
	    int orientation = type % 2 == 0 ? Adjustable.HORIZONTAL : Adjustable.VERTICAL;
	    return swing ? new JScrollBar( orientation ) : new Scrollbar( orientation );
	  case 19:
	    return swing ? new JTextField() : new TextField();
	  case 26:
	    return swing ? new JScrollPane( new JTextArea() ) : new TextArea();
	  case 21:
	    return swing ? new JComboBox<Object>() : new Choice();
	  case 25: case 27: case 28:
	    if( !swing )
		return new List( 0, type != 25 );
	    JList<String> list = new JList<String>();
	    list.setSelectionMode( type == 25 ? ListSelectionModel.SINGLE_SELECTION :
				   ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
	    return new JScrollPane( list );
	  default:
	    return null;
	}
    }

    /** Removes the widget from its parent and disposes of the screen's own frame. */
    static void scClose( GlgScreen screen ) {
	Component widget = (Component)screen.widget;
	Container parent = widget == null ? null : widget.getParent();
	if( parent != null ) {
	    parent.remove( widget );
	    parent.repaint();
	}
	if( screen.shell instanceof Window )
	    ((Window)screen.shell).dispose();
	screen.widget = screen.shell = null;
	screen.double_buffer_pixmap = null;
	screen.is_mapped = screen.visible = false;
    }

    static void scMap( GlgScreen screen ) {
	Component widget = (Component)screen.widget;
	if( widget == null || screen.is_mapped )
	    return;

	screen.is_mapped = screen.was_mapped = screen.was_mapped_once = true;
	screen.visible = screen.was_visible_once = true;
	widget.setVisible( true );
	if( screen.shell instanceof Window )
	    ((Window)screen.shell).setVisible( true );
    }

    static void scUnmap( GlgObject screen ) {
	GlgScreen s = (GlgScreen)screen;
	if( s.widget == null || !s.is_mapped )
	    return;

	s.is_mapped = s.visible = false;
	((Component)s.widget).setVisible( false );
	if( s.shell instanceof Window )
	    ((Window)s.shell).setVisible( false );
    }

    /**
     * Gives the widget, or the frame around it, the origin and size of the screen's hints and
     * takes them at once when it shows. A window shows with its first geometry when its viewport
     * is visible; its exposure draws it.
     */
    static void scResize( GlgScreen screen ) {
	Component widget = (Component)screen.widget;
	if( widget == null )
	    return;

	boolean first = !screen.was_mapped_once && screen.scGetVisibility();
	if( first )
	    widget.setVisible( true );

	int width = screen.width_hint > 10 ? screen.width_hint :
	    scAdjustedHint( screen, screen.width_hint );
	int height = screen.height_hint > 10 ? screen.height_hint :
	    scAdjustedHint( screen, screen.height_hint );
	if( screen.shell instanceof Window ) {
	    widget.setPreferredSize( new Dimension( width, height ) );
	    ((Window)screen.shell).pack();
	    ((Window)screen.shell).setLocation( screen.x_orig_hint, screen.y_orig_hint );
	}
	else
	    widget.setBounds( screen.x_orig_hint, screen.y_orig_hint, width, height );

	if( screen.visible || first ) {
	    screen.x_orig = screen.x_orig_hint;
	    screen.y_orig = screen.y_orig_hint;
	    scResizeScreen( screen, screen.a030m );
	}
	if( first )
	    scMap( screen );
    }

    /**
     * Takes the widget's size as the screen's and sets up the screen xform and double buffer for
     * it; the whole viewport is then set up and drawn again.
     */
    static void scResizeScreen( GlgObject screen, GlgObject vp ) {
	GlgScreen s = (GlgScreen)screen;
	Component widget = (Component)s.widget;
	if( widget != null && widget.getWidth() > 0 && widget.getHeight() > 0 ) {
	    s.width = widget.getWidth();
	    s.height = widget.getHeight();
	}
	s.thickness = s.thickness_hint;
	s.was_resized = true;
	s.scXfSetup();
	if( s.double_buffer_pixmap != null )
	    scSetDoubleBuffer( s );
	((GlgViewport)vp).vpMarkWholeVP( true );
    }

    /** A width or height hint of 10 or less: at least one pixel. */
    static int scAdjustedHint( GlgScreen screen, int hint ) {
	return hint < 1 ? 1 : hint;
    }

    /** Moves the origin hints of a window by its frame's insets, so the drawing sits at them. */
    static void scAddInsets( GlgScreen screen ) {
	if( !( screen.shell instanceof Window ) )
	    return;

	Insets insets = ((Window)screen.shell).getInsets();
	screen.x_orig_hint -= insets.left;
	screen.y_orig_hint -= insets.top;
    }

    /** Makes a new double buffer of the screen's size, or drops it without double buffering. */
    static void scSetDoubleBuffer( GlgScreen screen ) {
	screen.double_buffering = screen.double_buffering_hint;
	screen.double_buffer_pixmap = screen.double_buffering && screen.width > 0 &&
	    screen.height > 0 ? new BufferedImage( screen.width, screen.height,
						   BufferedImage.TYPE_INT_RGB ) : null;
	screen.double_buffer_empty = true;
    }

    /** Makes g (or, with null, the current drawable) ready to draw: state and rendering hints. */
    static void scInitDrawable( GlgObject screen, Graphics g ) {
	GlgScreen s = (GlgScreen)screen;
	if( g != null )
	    scDrawableSet( s, g, false );
	else
	    scInvalidateCurr( s );
	if( s.drawable != null && s.stream_type != 2 )
	    GlgJava2D.SetRenderingHints( s.drawable, s );
    }

    /**
     * Sets up what changed in the screen's viewport, draws it into the double buffer and shows
     * it, then brings the child viewports up to date. Without a double buffer the widget draws
     * it when it paints.
     */
    static void scDrawGraphics( GlgScreen screen, boolean full, Object area ) {
	Component widget = (Component)screen.widget;
	if( widget == null )
	    return;

	if( screen.double_buffering_hint ) {
	    Image pixmap = screen.double_buffer_pixmap;
	    if( pixmap == null || pixmap.getWidth( null ) != screen.width ||
		pixmap.getHeight( null ) != screen.height )
		scSetDoubleBuffer( screen );
	}

	GlgObject vp = screen.a030m;
	if( !vp.a005 || vp.a010 ) {
	    /* A viewport marked for a new size (a010) is set up in full. */
	    GlgDISetupMessage msg = (GlgDISetupMessage)GlgUtil.NewMessage( 6 );
	    msg.a039 = GlgHIUtil.obGetParent( vp );
	    msg.a044 = vp.a010;
	    vp.a010 = false;
	    vp.obSendMessage( msg );
	    GlgUtil.FreeCacheObject( msg, 14 );
	}
	if( screen.double_buffer_pixmap != null ) {
	    scDraw( screen, screen.double_buffer_pixmap.getGraphics(), true );
	    screen.double_buffer_empty = false;
	}
	((GlgViewport)vp).something_to_update = false;
	widget.repaint();
	vpUpdateChildren( vp, area );
    }

    /** Sends the viewport a draw message with g as the screen's drawable. */
    static void scDraw( GlgScreen screen, Graphics g, boolean free ) {
	scDrawableSet( screen, g, free );
	GlgDrawMessage msg = (GlgDrawMessage)GlgUtil.NewMessage( 38 );
	msg.a055 = true;
	screen.a030m.obSendMessage( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
	scDrawableSet( screen, null, false );
    }

    /**
     * The widget paints: the first exposure draws the viewport and tells the input callback
     * (Window FirstExposure); then the double buffer is shown, or the viewport drawn into g.
     */
    static void scExpose( GlgScreen screen, Graphics g ) {
	GlgObject vp = screen.a030m;
	if( vp == null || !screen.is_mapped )
	    return;

	GlgObject.Lock( 90, false );
	if( screen.wait_for_exposure ) {
	    screen.wait_for_exposure = false;
	    screen.got_first_exposure = true;
	    DrawVP( vp );
	    GlgHUtil.SendMessage( vp, "Window", "FirstExposure", null );
	}

	if( screen.double_buffer_pixmap != null )
	    g.drawImage( screen.double_buffer_pixmap, 0, 0, null );
	else
	    scDraw( screen, g.create(), true );
	GlgObject.Unlock();
    }

    /** Sends a draw message (as a separate window) to a viewport. */
    static void DrawVP( GlgObject vp ) {
	GlgDrawMessage msg = (GlgDrawMessage)GlgUtil.NewMessage( 38 );
	msg.a053 = true;
	vp.obSendMessage( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
    }

    /** Draws the child viewports of vp that have windows inside vp's. */
    static void vpUpdateChildren( GlgObject vp, Object area ) {
	GlgUpdateViewportsMessage msg = (GlgUpdateViewportsMessage)GlgUtil.NewMessage( 40 );
	msg.a084 = 1;
	((GlgViewport)vp).drawn_obj.obSendMessage( msg );
	GlgDynArray children = (GlgDynArray)msg.a087;
	GlgUtil.FreeCacheObject( msg, 14 );

	for( int i = 0; children != null && i < children.size; ++i )
	    DrawVP( (GlgObject)children.array[ i ] );
	((GlgViewport)vp).some_child_vp_update = false;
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

    /** Mouse events go to vp (a light viewport) until scUngrabPointer. */
    static void scGrabPointer( GlgObject screen, GlgObject vp, int mode ) {
	LastLVMouseGrab = vp;
    }

    static void scUngrabPointer( GlgObject screen ) {
	LastLVMouseGrab = null;
    }

    static void StopLVMouseGrab() {
	LastLVMouseGrab = null;
    }

    /**
     * Sends a made-up event of the given id to vp's handler; the detail is its modifiers. screen
     * may be given as its viewport.
     */
    static void SendGLGEvent( GlgObject screen, GlgObject vp, int id, int detail ) {
	Object widget = ((GlgScreen)( screen.a000 == 13 ? ((GlgViewport)screen).screen : screen )).widget;
	if( widget == null )
	    return;

	GlgCallEvent event = (GlgCallEvent)GlgUtil.GetCacheObject( 11 );
	event.event = new ActionEvent( widget, id, null, detail );
	event.event_viewport = vp;
	GlgHUtil.CallHandler( vp, 5, null, event );
	GlgUtil.FreeCacheObject( event, 11 );
    }

    /**
     * Events of a screen's widget: a new size resizes the screen and draws it again; input events
     * go to the handler of the viewport (or of the light viewport holding the mouse grab) or of
     * its nearest parent with one.
     */
    static void scProcessEvent( GlgScreen screen, AWTEvent e ) {
	GlgObject vp = screen.a030m;
	if( vp == null || !vp.a002 )
	    return;

	GlgObject.Lock( 91, false );
	if( e.getID() == ComponentEvent.COMPONENT_RESIZED ) {
	    Component widget = (Component)e.getSource();
	    if( screen.is_mapped && ( widget.getWidth() != screen.width ||
				      widget.getHeight() != screen.height ) ) {
		if( screen.shell != null ) {
		    screen.width_hint = widget.getWidth();
		    screen.height_hint = widget.getHeight();
		}
		scResizeScreen( screen, vp );
		GlgViewport.vpUpdateDraw( vp );
	    }
	}
	else if( e instanceof InputEvent ) {
	    if( e instanceof MouseEvent ) {
		LastRootX = ((MouseEvent)e).getXOnScreen();
		LastRootY = ((MouseEvent)e).getYOnScreen();
		if( e.getID() == MouseEvent.MOUSE_PRESSED )
		    ((Component)e.getSource()).requestFocusInWindow();
	    }
	    GlgCallEvent event = (GlgCallEvent)GlgUtil.GetCacheObject( 11 );
	    event.event = e;
	    event.event_viewport = LastLVMouseGrab != null ? LastLVMouseGrab : vp;
	    GlgHUtil.ProcessParentEvent( event.event_viewport, event );
	    GlgUtil.FreeCacheObject( event, 11 );
	}
	GlgObject.Unlock();
    }
}
