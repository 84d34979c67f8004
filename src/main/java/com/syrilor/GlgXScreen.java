/*
 * Static helpers for a GlgScreen, its widget and its viewport, plus static state shared by all
 * screens: the last mouse position, the light viewport under the mouse, the mouse grab and the
 * zoom drag point. A screen goes through scOpen (widget made hidden), scResize (geometry and first
 * map), scMap or scUnmap, and scClose. Widget events reach scProcessEvent, which passes them to
 * trace callbacks, handlers, zoom mode and scProcessMouse. scDrawGraphics draws into the double
 * buffer and asks for a repaint, and scExpose then shows the buffer or draws directly. vlZoom
 * builds each zoom or pan from a scale and a point move in pixels, for SetZoom, mouse drags and
 * pan scrollbars.
 */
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
	// Keys and component events give 0, so comparisons with a configured button always fail for
	// them.
	if( !( event instanceof MouseEvent ) )
	    return 0;

	MouseEvent e = (MouseEvent)event;
	// With several buttons held, the first in this order wins; a drag with left and right down
	// reports 1.
	return SwingUtilities.isLeftMouseButton( e ) ? 1 :
	    SwingUtilities.isMiddleMouseButton( e ) ? 2 :
	    SwingUtilities.isRightMouseButton( e ) ? 3 : 0;
    }

    /** The screen of the window that holds screen: parents are followed up to a shell. */
    static GlgObject GetTopScreen( GlgObject screen ) {
	// The climb stops at the first screen that has its own shell type or no parent, so a top-level
	// screen returns itself.
	while( ((GlgScreen)screen).parent_screen != null && ((GlgScreen)screen).top_shell_type == 0 )
	    screen = ((GlgScreen)screen).parent_screen;
	return screen;
    }

    /** Sets the title of the window of a viewport that has its own shell. */
    static void obSetTitle( GlgObject vp, String title, boolean force ) {
	// Only a viewport's screen can hold a shell. A shell that is neither a Frame nor a Dialog
	// keeps its title unchanged.
	if( vp.object_kind != 13 )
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
	// getLocationOnScreen throws for a component that is not showing, so a hidden widget leaves
	// the point unchanged.
	if( widget == null || !widget.isShowing() )
	    return;

	Point origin = widget.getLocationOnScreen();
	pt.x -= origin.x;
	pt.y -= origin.y;
    }

    /** Converts a point from the coordinates of screen1's widget to those of screen2's widget. */
    static void scTranslate( GlgObject screen1, GlgObject screen2, GlgPoint pt ) {
	// Converting (0,0) gives screen1's origin in screen2's coordinates. For example, widgets at
	// 50,30 and 10,10 in the same parent give an offset of 40,20.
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
	// The old drawable is kept when g is that same object, so re-setting the current drawable
	// never disposes it. A drawable that was set with free false is never disposed here.
	if( screen.drawable != null && screen.drawable != g && screen.free_drawable )
	    screen.drawable.dispose();
	screen.drawable = g;
	screen.free_drawable = free;
	// Cached line and font state belong to the old Graphics, so they are forgotten.
	scInvalidateCurr( screen );
    }

    static void scRealDrawableSet( GlgScreen screen, Graphics g, boolean free ) {
	// real_drawable follows the same ownership rule as drawable, but leaves the cached drawing
	// state alone.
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
	// For example, component 0.8 with factor 1.5 gives 1.2, which is kept at 1; a negative factor
	// gives 0.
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
	// The point is borrowed from cache slot 3 and handed back only after both the PostScript and
	// the Color use of its values.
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

	// The global timer array is created with the first timer. glDeleteTimer finds a record in it
	// by identity.
	if( GlgGlobal.timer_array == null )
	    GlgGlobal.timer_array = new GlgDynArray( 0, 0, 0 );
	((GlgContainer)GlgGlobal.timer_array).Add( timer_data, 0, 0, null, null );
	GlgSwing.StartTimer( timer_data.timer, 0, false );
	return timer_data;
    }

    static void glDeleteTimer( GlgTimerData timer_data, GlgXform xform ) {
	// The timer is stopped before its record is looked up. A record missing from the array is only
	// stopped, and only its first slot is deleted.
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

	// A child screen without its own shell type nests inside its parent screen's widget. Any other
	// screen goes into the caller's parent widget, if one was given.
	Object parent = screen.parent_screen != null && screen.top_shell_type == 0 ?
	    ((GlgScreen)screen.parent_screen).widget : screen.parent_widget;
	// With no parent at all, a new JFrame becomes both parent and shell. That frame is what
	// scResize packs and scClose disposes.
	if( parent == null )
	    parent = screen.shell = new JFrame( screen.screen_name == null ? "" : screen.screen_name );
	// Components of a root pane container go into its content pane, not the container itself.
	if( parent instanceof RootPaneContainer )
	    parent = ((RootPaneContainer)parent).getContentPane();
	// A parent that is not a Container makes the open fail with no widget created.
	if( !( parent instanceof Container ) )
	    return false;

	Component widget = scNativeWidget( screen );
	// A native widget type gets its component plus a GlgNativeEvents listener. Every other type
	// gets a GlgDrawingArea.
	screen.widget = widget != null ? widget : ( widget = new GlgDrawingArea( screen ) );
	if( !( widget instanceof GlgDrawingArea ) )
	    new GlgNativeEvents( screen, (Component)GlgAWT.GetNativeWidget( screen ) );
	// Index 0 makes the widget first in its container's order, which AWT and Swing paint on top.
	// It stays hidden until scMap.
	widget.setVisible( false );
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
	    // Without Swing, types 12 and 13 fall through to the scrollbar case: 12 gives a horizontal
	    // AWT Scrollbar and 13 a vertical one.
	    if( swing ) {
		/* Inverted so that, as on a scrollbar, the minimum is at the top (the handler flips
		   vertical values). */
		JSlider slider = new JSlider( type == 12 ? JSlider.HORIZONTAL : JSlider.VERTICAL );
		slider.setInverted( type == 13 );
		return slider;
	    }
	  case 14: case 15:
	    // Even types are horizontal, so 14 (and 12 in the fallthrough) are horizontal, and 15 and
	    // 13 are vertical.
	    int orientation = type % 2 == 0 ? Adjustable.HORIZONTAL : Adjustable.VERTICAL;
	    return swing ? new JScrollBar( orientation ) : new Scrollbar( orientation );
	  case 19:
	    return swing ? new JTextField() : new TextField();
	  case 26:
	    return swing ? new JScrollPane( new JTextArea() ) : new TextArea();
	  case 21:
	    return swing ? new JComboBox<Object>() : new Choice();
	  case 25: case 27: case 28:
	    // An AWT List with 0 rows uses its default row count; types 27 and 28 allow multiple
	    // selection.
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
	// The parent is repainted so the area the widget covered is drawn again.
	if( parent != null ) {
	    parent.remove( widget );
	    parent.repaint();
	}
	// Only a Window shell is disposed; a container the caller passed in is left in place.
	if( screen.shell instanceof Window )
	    ((Window)screen.shell).dispose();
	screen.widget = screen.shell = null;
	// The double buffer is dropped, and scDrawGraphics makes a new one if the screen is drawn
	// again.
	screen.double_buffer_pixmap = null;
	screen.is_mapped = screen.visible = false;
    }

    static void scMap( GlgScreen screen ) {
	Component widget = (Component)screen.widget;
	// A screen that is already mapped is left alone. The was_mapped_once flag set here is what
	// stops scResize from mapping again.
	if( widget == null || screen.is_mapped )
	    return;

	screen.is_mapped = screen.was_mapped = screen.was_mapped_once = true;
	screen.visible = screen.was_visible_once = true;
	widget.setVisible( true );
	// The frame shell is shown along with the widget. A widget inside a caller's container shows
	// only when that container does.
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

	// first holds only before any map, for a screen that reports itself visible. It shows the
	// widget early and calls scMap at the end, so one call gives geometry and mapping.
	boolean first = !screen.was_mapped_once && screen.scGetVisibility();
	if( first )
	    widget.setVisible( true );

	// Hints above 10 are taken as they are; smaller ones go through scAdjustedHint, so 0 becomes 1
	// and 7 stays 7.
	int width = screen.width_hint > 10 ? screen.width_hint :
	    scAdjustedHint( screen, screen.width_hint );
	int height = screen.height_hint > 10 ? screen.height_hint :
	    scAdjustedHint( screen, screen.height_hint );
	if( screen.shell instanceof Window ) {
	    // A frame is packed around the preferred size, so its client area is width by height and
	    // the frame grows by its insets. setLocation then moves the frame's outer corner.
	    widget.setPreferredSize( new Dimension( width, height ) );
	    ((Window)screen.shell).pack();
	    ((Window)screen.shell).setLocation( screen.x_orig_hint, screen.y_orig_hint );
	}
	else if( !screen.no_geometry_hint )	/* else placed by its parent, as a scrollbar */
	    widget.setBounds( screen.x_orig_hint, screen.y_orig_hint, width, height );

	// A screen that is not visible keeps its old origin and transform until it is shown.
	if( screen.visible || first ) {
	    screen.x_orig = screen.x_orig_hint;
	    screen.y_orig = screen.y_orig_hint;
	    scResizeScreen( screen, screen.parent_viewport );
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
	// A widget that has not been laid out yet reports 0, and then the previous width and height
	// are kept.
	if( widget != null && widget.getWidth() > 0 && widget.getHeight() > 0 ) {
	    s.width = widget.getWidth();
	    s.height = widget.getHeight();
	}
	s.thickness = s.thickness_hint;
	s.was_resized = true;
	// The transform is set up for the new size first. Only an existing double buffer is remade,
	// and then the whole viewport is marked for redraw.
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
	// Subtracting the insets puts the client area at the hint. For example, hint 100,100 with left
	// inset 8 and top inset 30 moves the frame to 92,70.
	screen.x_orig_hint -= insets.left;
	screen.y_orig_hint -= insets.top;
    }

    /** Makes a new double buffer of the screen's size, or drops it without double buffering. */
    static void scSetDoubleBuffer( GlgScreen screen ) {
	screen.double_buffering = screen.double_buffering_hint;
	// No buffer is made for a zero size, since BufferedImage rejects zero dimensions.
	screen.double_buffer_pixmap = screen.double_buffering && screen.width > 0 &&
	    screen.height > 0 ? new BufferedImage( screen.width, screen.height,
						   BufferedImage.TYPE_INT_RGB ) : null;
	screen.double_buffer_empty = true;
    }

    /** Makes g (or, with null, the current drawable) ready to draw: state and rendering hints. */
    static void scInitDrawable( GlgObject screen, Graphics g ) {
	GlgScreen s = (GlgScreen)screen;
	// A Graphics passed in belongs to the caller, so it is set with free false and never disposed
	// here.
	if( g != null )
	    scDrawableSet( s, g, false );
	else
	    scInvalidateCurr( s );
	// Rendering hints go only to screen drawables, not to the PostScript stream.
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
	    // After a resize the buffer no longer matches the screen size, so it is remade before
	    // drawing.
	    if( pixmap == null || pixmap.getWidth( null ) != screen.width ||
		pixmap.getHeight( null ) != screen.height )
		scSetDoubleBuffer( screen );
	}

	GlgObject vp = screen.parent_viewport;
	if( !vp.setup_valid || vp.needs_resize ) {
	    /* A viewport marked for a new size (needs_resize) is set up in full. */
	    GlgDISetupMessage msg = (GlgDISetupMessage)GlgUtil.NewMessage( 6 );
	    msg.setup_parent = GlgHIUtil.obGetParent( vp );
	    // The flag is cleared before sending, so a message sent during setup does not force it
	    // again.
	    msg.force_setup = vp.needs_resize;
	    vp.needs_resize = false;
	    vp.obSendMessage( msg );
	    // The message goes back to cache slot 14 once the viewport is done with it.
	    GlgUtil.FreeCacheObject( msg, 14 );
	}
	if( screen.double_buffer_pixmap != null ) {
	    // scDraw is called with free true, so the buffer's Graphics is disposed when scDraw resets
	    // the drawable to null.
	    scDraw( screen, screen.double_buffer_pixmap.getGraphics(), true );
	    screen.double_buffer_empty = false;
	}
	((GlgViewport)vp).something_to_update = false;
	// The repaint leads to scExpose, which copies the buffer or draws directly.
	widget.repaint();
	vpUpdateChildren( vp, area );
    }

    /** Sends the viewport a draw message with g as the screen's drawable. */
    static void scDraw( GlgScreen screen, Graphics g, boolean free ) {
	scDrawableSet( screen, g, free );
	GlgDrawMessage msg = (GlgDrawMessage)GlgUtil.NewMessage( 38 );
	msg.a055 = true;
	screen.parent_viewport.obSendMessage( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
	scDrawableSet( screen, null, false );
    }

    /**
     * The widget paints: the first exposure draws the viewport and tells the input callback
     * (Window FirstExposure); then the double buffer is shown, or the viewport drawn into g.
     */
    static void scExpose( GlgScreen screen, Graphics g ) {
	GlgObject vp = screen.parent_viewport;
	if( vp == null || !vp.hi_setup || !screen.is_mapped )
	    return;

	GlgObject.Lock( 90, false );
	// wait_for_exposure makes the first paint draw the viewport and send FirstExposure exactly
	// once, before the normal paint below.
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
	msg.update_op = 1;
	((GlgViewport)vp).drawn_obj.obSendMessage( msg );
	// The child list is read before the message goes back to the cache.
	GlgDynArray children = (GlgDynArray)msg.child_window_vps;
	GlgUtil.FreeCacheObject( msg, 14 );

	for( int i = 0; children != null && i < children.size; ++i )
	    DrawVP( (GlgObject)children.array[ i ] );
	((GlgViewport)vp).some_child_vp_update = false;
    }

    /** Gives the event of vp to the trace (or trace2) callback that vp has or inherits. */
    static void scTrace( GlgObject vp, AWTEvent e, boolean trace2 ) {
	// The callback may live on vp or on an ancestor. It receives the viewport holding it, while
	// the trace data names vp.
	GlgViewport cb_vp = (GlgViewport)( trace2 ? ((GlgViewport)vp).trace2_callback_vp :
					   ((GlgViewport)vp).trace_callback_vp );
	GlgTraceListener listener = cb_vp == null ? null :
	    trace2 ? cb_vp.trace2_callback : cb_vp.trace_callback;
	if( listener != null )
	    listener.TraceCallback( cb_vp, new GlgTraceData( vp, e, trace2 ) );
    }

    /**
     * Mouse processing. A press ends a tooltip, gives the names of the objects under the mouse
     * (their paths in the callback's viewport) to the select callback and, in the viewport
     * processing clicks (process_mouse bit 1), processes the click on them; a release ends it.
     * A move processes mouse-over (bit 4) and restarts the tooltip timer (bit 2); leaving the
     * window ends them.
     */
    static void scProcessMouse( GlgObject vp, MouseEvent e ) {
	int x = e.getX(), y = e.getY(), res = (int)((GlgDDataValue)GlgGlobal.pick_resolution).value;
	GlgObject vl;
	switch( e.getID() ) {
	  case MouseEvent.MOUSE_PRESSED:
	    // Every press resets the double-click flag, true only from the second click of a series.
	    GlgGlobal.DoubleClickMod = e.getClickCount() > 1;
	    GlgXTooltip.AbortTooltipGen( null, null, false, false, false, null );
	    GlgViewport cb_vp = (GlgViewport)((GlgViewport)vp).select_callback_vp;
	    if( cb_vp != null && cb_vp.select_callback != null ) {
		GlgDynArray names = (GlgDynArray)GlgHIUtil.XCreateSelectionNames( x, y, res, cb_vp, vp, null );
		// The names array is trimmed to its size, and its last index is passed with it. With no
		// names, the callback gets null and 0.
		cb_vp.select_callback.SelectCallback( cb_vp, names == null ? null :
		    java.util.Arrays.copyOf( names.array, names.size ), names == null ? 0 : names.size - 1 );
	    }
	    if( ( vl = GlgXTooltip.GetProcessMouseVL( vp, 1 ) ) != null ) {
		GlgObject selection = GlgHIUtil.XCreateSelection( x, y, res, vl, vp );
		if( selection != null )
		    GlgXTooltip.ProcessMouseClick( vl, selection, GetButton( e ) );
	    }
	    break;
	  case MouseEvent.MOUSE_RELEASED:
	    GlgXTooltip.EraseClickHighlight( false );
	    GlgXTooltip.EraseClickEvent( false );
	    break;
	  case MouseEvent.MOUSE_MOVED:
	  case MouseEvent.MOUSE_DRAGGED:
	    if( ( vl = GlgXTooltip.GetProcessMouseVL( vp, 4 ) ) != null ) {
		int handled = GlgXTooltip.ProcessMouseOver( vl, vp, 12, e );
		// Bits 4 and 8 of the result say whether the move highlight and move event were taken this
		// move; whatever was not taken is erased.
		if( ( handled & 4 ) == 0 )
		    GlgXTooltip.EraseMoveHighlight();
		if( ( handled & 8 ) == 0 ) {
		    GlgXTooltip.EraseMoveEvent();
		    GlgXTooltip.EraseMoveCommand();
		}
	    }
	    // The tooltip timer restarts only if the tooltip viewport is found and the abort reports
	    // true.
	    if( GlgXTooltip.GetProcessMouseVL( vp, 2 ) != null &&
		GlgXTooltip.AbortTooltipGen( null, vp, false, false, false, null ) )
		GlgXTooltip.RestartTooltipTimer( vp, 2, e );
	    break;
	  case MouseEvent.MOUSE_EXITED:
	    GlgXTooltip.AbortTooltipGen( vp, null, true, true, false, null );
	    break;
	}
    }

    /** Where a zoom or pan drag went down or was last, in screen pixels. */
    static int ZoomX, ZoomY;

    /** The drawing of a viewport or light viewport. */
    static GlgObject vlDrawn( GlgObject vp ) {
	// Any object that is not a viewport is taken to be a light viewport.
	return vp.object_kind == 13 ? ((GlgViewport)vp).drawn_obj : ((GlgLightViewport)vp).drawn_obj;
    }

    /** The client area of vp in screen pixels: x, y, width and height. */
    static int[] vlClient( GlgObject vp ) {
	if( vp.object_kind == 46 ) {
	    GlgLightViewport lv = (GlgLightViewport)vp;
	    return new int[]{ lv.client_x, lv.client_y, lv.client_width, lv.client_height };
	}
	GlgViewport v = (GlgViewport)vp;
	GlgScreen s = (GlgScreen)v.screen;
	// The scrollbar width comes off only on axes whose pan bit is set: bit 2 takes width and bit 1
	// takes height. For example, a 400 by 300 screen with thickness 2, pan 3 and bar 16 gives 2,
	// 2, 380, 280.
	int bar = v.pan_disabled ? 0 : v.scrollbar_width;
	return new int[]{ s.thickness, s.thickness,
			  s.width - 2 * s.thickness - ( ( v.pan & 2 ) != 0 ? bar : 0 ),
			  s.height - 2 * s.thickness - ( ( v.pan & 1 ) != 0 ? bar : 0 ) };
    }

    /**
     * Zooms vp by s and moves the screen point (px, py) to (qx, qy). A GIS zoom object pans and
     * zooms its map instead of the viewport's zoom matrix. False if the zoom was refused.
     */
    static boolean vlZoom( GlgObject vp, double s, double px, double py, double qx, double qy ) {
	GlgObject zoom_obj = vp.object_kind == 13 ? ((GlgViewport)vp).zoom_obj :
	    ((GlgLightViewport)vp).zoom_obj;
	if( zoom_obj != null && zoom_obj.object_kind == 35 ) {
	    /* The map's new centre is the point that comes to the window's centre. */
	    int[] c = vlClient( vp );
	    // The centre of the client pixels: x 2 with width 380 gives 191.5.
	    double cx = c[ 0 ] + ( c[ 2 ] - 1 ) / 2., cy = c[ 1 ] + ( c[ 3 ] - 1 ) / 2.;
	    // The map shift is 0 when zooming about the window centre, since p, q and the centre all
	    // coincide. In that case only the factor 1/s applies.
	    return ((GlgGIS)zoom_obj).giPanZoom( px + ( cx - qx ) / s - cx, py + ( cy - qy ) / s - cy,
						 1. / s, 1. / s, null );
	}
	/* The new zoom matrix is inverse(S) * M * S * Z, with S the screen matrix and M this
	   change in pixels, so it holds before the drawing is set up again. */
	GlgMatrix m = new GlgMatrix( 1, null, null, null );
	// M maps p to q, because s*p + (q - s*p) = q. For example, s 2 with p = q = (100,50) gives a
	// translation of -100,-50, so p stays where it is.
	m.array[ 0 ][ 0 ] = m.array[ 1 ][ 1 ] = m.array[ 2 ][ 2 ] = s;
	m.array[ 0 ][ 3 ] = qx - s * px;
	m.array[ 1 ][ 3 ] = qy - s * py;
	m.type = (byte)( s != 1. ? 3 : 2 );
	GlgObject screen_matrix = GlgUtil.GetScreenMatrix( vp );
	GlgObject sz = GlgMatrix.CreateMatrix( 18, GlgUtil.GetZoomMatrix( vp ), screen_matrix, null );
	GlgObject msz = GlgMatrix.CreateMatrix( 18, sz, m, null );
	GlgObject inverse = ((GlgMatrix)screen_matrix).mtCreateInversed();
	GlgObject zoom = GlgMatrix.CreateMatrix( 18, msz, inverse, null );
	vlDrawn( vp ).needs_update = true;	/* the drawing changed: the pan follows */
	boolean done = GlgUtil.InstallZoomMatrix( vp, zoom, 1, s );
	for( GlgObject matrix : new GlgObject[]{ sz, msz, inverse, zoom } )
	    GlgUtil.FreeCacheObject( matrix, 12 );
	return done;
    }

    /**
     * SetZoom of a set-up viewport or light viewport: 'i' zooms in and 'o' out by value around
     * the centre of the window, 'n' resets the zoom, 't' starts zooming to a rectangle dragged
     * with the mouse, 's' starts panning by dragging and 'e' ends either mode.
     */
    static boolean vlSetZoom( GlgObject vp, char type, double value ) {
	int[] c = vlClient( vp );
	double cx = c[ 0 ] + ( c[ 2 ] - 1 ) / 2., cy = c[ 1 ] + ( c[ 3 ] - 1 ) / 2.;
	switch( type ) {
	  case 'i': case 'o':
	    // A factor of zero or less falls through to the error. 'o' with value 2 zooms by 0.5.
	    if( value > 0. )
		return vlZoom( vp, type == 'i' ? value : 1. / value, cx, cy, cx, cy );
	    break;
	  case 'n':
	    vlDrawn( vp ).needs_update = true;
	    // An identity matrix resets the zoom.
	    return GlgUtil.InstallZoomMatrix( vp, new GlgMatrix( 1, null, null, null ), 2, 1. );
	  case 't': case 's': case 'e':
	    // Any earlier mode, its rectangle and its grab are cleared first, so 'e' alone just ends
	    // the mode.
	    vlAbortZoomMode( vp );
	    if( type == 'e' )
		return true;
	    /* Modes: 1 zoom to, 2 its drag; 3 drag pan, 4 its drag. */
	    if( vp.object_kind == 13 )
		((GlgViewport)vp).zoom_mode = (byte)( type == 't' ? 1 : 3 );
	    else {
		((GlgLightViewport)vp).zoom_mode = (byte)( type == 't' ? 1 : 3 );
		// The grab sends the light viewport's mouse events to it through scProcessEvent, even
		// outside its area.
		LastLVMouseGrab = vp;
	    }
	    return true;
	}
	GlgGlobal.ErrorHandler( "Invalid zoom type or factor.", 2, null );
	return false;
    }

    /**
     * Mouse events of a viewport in a zoom mode: a press of the zoom button (of the pan button
     * for drag pan) starts the drag, dragging stretches the zoom rectangle or pans, the release
     * zooms to the rectangle and ends the mode; another button aborts it. True if taken.
     */
    static boolean vlZoomEvent( GlgObject vp, MouseEvent e ) {
	int mode = vp.object_kind == 13 ? ((GlgViewport)vp).zoom_mode :
	    vp.object_kind == 46 ? ((GlgLightViewport)vp).zoom_mode : 0;
	if( mode == 0 || !vp.hi_setup )
	    return false;

	int x = e.getX(), y = e.getY();
	switch( e.getID() ) {
	  case MouseEvent.MOUSE_PRESSED:
	    // A second press during a drag, or a press of the wrong button (the zoom button for mode
	    // 1, the pan button for mode 3), aborts the mode.
	    if( mode == 2 || mode == 4 || GetButton( e ) != (int)((GlgDDataValue)
		( mode == 1 ? GlgGlobal.zoom_button : GlgGlobal.pan_button )).value ) {
		vlAbortZoomMode( vp );
		break;
	    }
	    ZoomX = x;
	    ZoomY = y;
	    // The mode moves on to its drag state: 1 becomes 2, and 3 becomes 4.
	    if( vp.object_kind == 13 )
		((GlgViewport)vp).zoom_mode = (byte)( mode + 1 );
	    else
		((GlgLightViewport)vp).zoom_mode = (byte)( mode + 1 );
	    if( mode == 1 )
		vlSetZoomRect( vp, x, y );
	    break;
	  case MouseEvent.MOUSE_DRAGGED:
	    if( mode == 2 )
		vlSetZoomRect( vp, x, y );
	    else if( mode == 4 ) {
		// Each drag step moves the last point to the current one, and ZoomX and ZoomY then follow
		// it, so every step pans only its own distance.
		vlZoom( vp, 1., ZoomX, ZoomY, x, y );
		ZoomX = x;
		ZoomY = y;
		GlgViewport.vpUpdateDraw( vp );
	    }
	    break;
	  case MouseEvent.MOUSE_RELEASED:
	    if( mode != 2 && mode != 4 )
		break;
	    // The mode and rectangle are cleared before zooming, so the rectangle is gone from the
	    // redraw.
	    vlAbortZoomMode( vp );
	    int w = Math.abs( x - ZoomX ), h = Math.abs( y - ZoomY );
	    // Rectangles of 2 pixels or less on a side are ignored. The factor makes the whole
	    // rectangle fit: a client of 380 by 280 and a rectangle of 95 by 40 give min(4, 7) = 4,
	    // and the rectangle's centre moves to the client centre.
	    if( mode == 2 && w > 2 && h > 2 ) {
		int[] c = vlClient( vp );
		vlZoom( vp, Math.min( c[ 2 ] / (double)w, c[ 3 ] / (double)h ),
			( x + ZoomX ) / 2., ( y + ZoomY ) / 2.,
			c[ 0 ] + ( c[ 2 ] - 1 ) / 2., c[ 1 ] + ( c[ 3 ] - 1 ) / 2. );
		GlgViewport.vpUpdateDraw( vp );
	    }
	    break;
	}
	return true;
    }

    /** Shows the zoom rectangle from the drag's start to (x, y), adding it on the first call. */
    static void vlSetZoomRect( GlgObject vp, int x, int y ) {
	GlgObject drawn_obj = vlDrawn( vp );
	GlgObject rect = vp.object_kind == 13 ? ((GlgViewport)vp).zoom_rect :
	    ((GlgLightViewport)vp).zoom_rect;
	if( rect == null ) {
	    // The four-point polygon is made and set up once per drag and then reused until the mode
	    // ends.
	    rect = new GlgPolygon( 4, null );
	    ((GlgContainer)drawn_obj).Add( rect, 0, 0, null, null );
	    GlgHIUtil.obPartialSetup( rect, drawn_obj );
	    if( vp.object_kind == 13 )
		((GlgViewport)vp).zoom_rect = rect;
	    else
		((GlgLightViewport)vp).zoom_rect = rect;
	}

	GlgPoint screen_pt = new GlgPoint();
	for( int i = 0; i < 4; ++i ) {
	    GlgObject value = ((GlgDataPoint)((GlgDynArray)((GlgPolygon)rect).pt_array).array[ i ]).data_obj;
	    // The corners go round the rectangle: (ZoomX,ZoomY), (x,ZoomY), (x,y), (ZoomX,y).
	    screen_pt.x = i == 1 || i == 2 ? x : ZoomX;
	    screen_pt.y = i >= 2 ? y : ZoomY;
	    // Each corner is converted to world coordinates straight into its point's value, and
	    // msChange marks it changed.
	    vp.ScreenToWorldInternal( true, screen_pt, ((GlgGDataValue)value).value );
	    GlgMessage.msChange( value );
	}
	GlgViewport.vpUpdateDraw( vp );
    }

    /**
     * The box of what vp draws, in screen pixels: its objects' boxes joined, without the
     * scrollbars and the zoom rectangle; null if none. A viewport keeps it until it is marked
     * stale.
     */
    static GlgCube vlRealBox( GlgObject vp ) {
	GlgViewport v = vp.object_kind == 13 ? (GlgViewport)vp : null;
	// Only a viewport keeps the box; a light viewport computes a new cube on every call.
	if( v != null && v.real_box_valid )
	    return v.real_box;

	GlgLightViewport lv = v == null ? (GlgLightViewport)vp : null;
	GlgObject drawn_obj = v != null ? v.drawn_obj : lv.drawn_obj;
	GlgCube box = v == null ? new GlgCube() :
	    v.real_box != null ? v.real_box : ( v.real_box = (GlgCube)GlgUtil.GetCacheObject( 2 ) );
	boolean found = false;
	for( int i = 0; i < drawn_obj.GetSize(); ++i ) {
	    GlgObject obj = (GlgObject)drawn_obj.GetElement( i );
	    if( !( obj instanceof GlgDrawable ) || !obj.hi_setup ||
		obj == ( v != null ? v.pan_x_obj : lv.pan_x_obj ) ||
		obj == ( v != null ? v.pan_y_obj : lv.pan_y_obj ) ||
		obj == ( v != null ? v.patch : lv.patch ) ||
		obj == ( v != null ? v.zoom_rect : lv.zoom_rect ) )
		continue;
	    GlgCube b = ((GlgDrawable)obj).screen_bbox;
	    double x1 = Math.min( b.p1.x, b.p2.x ), x2 = Math.max( b.p1.x, b.p2.x );
	    double y1 = Math.min( b.p1.y, b.p2.y ), y2 = Math.max( b.p1.y, b.p2.y );
	    // The first object found sets the box; each later one widens it.
	    box.p1.x = found ? Math.min( box.p1.x, x1 ) : x1;
	    box.p1.y = found ? Math.min( box.p1.y, y1 ) : y1;
	    box.p2.x = found ? Math.max( box.p2.x, x2 ) : x2;
	    box.p2.y = found ? Math.max( box.p2.y, y2 ) : y2;
	    found = true;
	}
	// The box is only valid when something was found, so an empty viewport computes again next
	// time.
	if( v != null )
	    v.real_box_valid = found;
	return found ? box : null;
    }

    /**
     * Along one axis of vp in screen pixels: the window's start and end, then those of the pan
     * range (the drawing's box joined with the window); null if vp draws nothing.
     */
    static double[] vlPanRange( GlgObject vp, boolean horizontal ) {
	GlgCube box = vlRealBox( vp );
	if( box == null )
	    return null;
	int[] c = vlClient( vp );
	// For example, a horizontal window from 2 to 382 with a drawing from 0 to 500 gives 2, 382, 0,
	// 500.
	double w0 = horizontal ? c[ 0 ] : c[ 1 ], w1 = w0 + ( horizontal ? c[ 2 ] : c[ 3 ] );
	return new double[]{ w0, w1, Math.min( w0, horizontal ? box.p1.x : box.p1.y ),
			     Math.max( w1, horizontal ? box.p2.x : box.p2.y ) };
    }

    /**
     * Sets the Value and SliderSize of vp's scrollbar for the axis to the window's place (the
     * vertical one counts from the bottom) and share in the pan range, and shows them.
     */
    static void vlUpdatePan( GlgObject vp, boolean horizontal ) {
	GlgObject bar = vp.object_kind == 13 ?
	    ( horizontal ? ((GlgViewport)vp).pan_x_obj : ((GlgViewport)vp).pan_y_obj ) :
	    ( horizontal ? ((GlgLightViewport)vp).pan_x_obj : ((GlgLightViewport)vp).pan_y_obj );
	if( bar == null )
	    return;

	double[] r = vlPanRange( vp, horizontal );
	// With the example range, size is 380/500 = 0.76 and pos is (2-0)/(500-380), about 0.017. A
	// size of 1 or more gives pos 0, which also avoids dividing by a zero spare length.
	double size = r == null ? 1. : ( r[ 1 ] - r[ 0 ] ) / ( r[ 3 ] - r[ 2 ] );
	double pos = size >= 1. ? 0. : ( r[ 0 ] - r[ 2 ] ) / ( r[ 3 ] - r[ 2 ] - ( r[ 1 ] - r[ 0 ] ) );
	for( int i = 0; i < 2; ++i ) {
	    Object value = i == 0 ? GlgResUtil.obGetTypedResourceGen( bar, "SliderSize", 4, false,
								       false, false ) :
		vlBarValue( bar, horizontal );
	    if( value instanceof GlgDDataValue ) {
		((GlgDDataValue)value).value = ((GlgDDataValue)value).xf_value =
		    i == 0 ? size : horizontal ? pos : 1. - pos;
		GlgMessage.msChange( (GlgObject)value );
	    }
	}
	if( bar.hi_setup )
	    GlgHUtil.CallHandler( bar, 2, null, null );
    }

    /**
     * Fills pan_info for one axis of vp: the window's share of the pan range, and whether the
     * drawing fits with less than a scrollbar's width to spare. False if vp draws nothing.
     */
    static boolean vlGetPanInfo( GlgObject vp, boolean horizontal, GlgPanInfo pan_info ) {
	double[] r = vlPanRange( vp, horizontal );
	if( r == null )
	    return false;
	GlgCube box = vlRealBox( vp );
	pan_info.slider_size = ( r[ 1 ] - r[ 0 ] ) / ( r[ 3 ] - r[ 2 ] );
	// small_gap needs the window to cover practically the whole range, with the drawing's far edge
	// inside the last scrollbar width. For example, window end 382, bar 16 and box end 370 give
	// true, since 370 > 366.
	pan_info.small_gap = pan_info.slider_size >= .999 && ( horizontal ? box.p2.x : box.p2.y ) >
	    r[ 1 ] - ( vp.object_kind == 13 ? ((GlgViewport)vp).scrollbar_width :
		       ((GlgLightViewport)vp).scrollbar_width );
	return true;
    }

    /** The Value of a pan scrollbar or its message; ValueX or ValueY for a drawn one. */
    static Object vlBarValue( GlgObject obj, boolean horizontal ) {
	Object value = GlgResUtil.obGetTypedResourceGen( obj, "Value", 4, false, false, false );
	// Value is tried first; only when the object has none are ValueX or ValueY read.
	return value != null ? value : GlgResUtil.obGetTypedResourceGen( obj, horizontal ? "ValueX" :
									  "ValueY", 4, false, false, false );
    }

    /**
     * A ValueChanged message from a pan scrollbar of a viewport scrolls the viewport to the
     * scrollbar's value (0 to 1 of the pan range). True if the message was one.
     */
    static boolean vlPanMessage( GlgObject bar, GlgObject message ) {
	GlgObject vp = GlgHIUtil.obGetParentVL( bar, null, false );
	if( vp == null || !"ValueChanged".equals(
		GlgResUtil.obGetTypedResourceGen( message, "Action", 1, false, false, false ) ) )
	    return false;
	// The bar must be one of vp's own two pan bars, or the message is not taken.
	boolean horizontal = bar == ( vp.object_kind == 13 ? ((GlgViewport)vp).pan_x_obj :
				      ((GlgLightViewport)vp).pan_x_obj );
	if( !horizontal && bar != ( vp.object_kind == 13 ? ((GlgViewport)vp).pan_y_obj :
				   ((GlgLightViewport)vp).pan_y_obj ) )
	    return false;

	Object value = vlBarValue( message, horizontal );
	double[] r = vlPanRange( vp, horizontal );
	if( r != null && value instanceof GlgDDataValue ) {
	    double pos = ((GlgDDataValue)value).value;	/* its xf_value follows on setup */
	    // This reverses vlUpdatePan: the window start moves to r[2] + pos * (range - window). In
	    // the example, pos 0.5 gives start 60 and shift 2 - 60 = -58, so the drawing moves 58
	    // pixels left.
	    double shift = r[ 0 ] - r[ 2 ] - ( horizontal ? pos : 1. - pos ) *
		( r[ 3 ] - r[ 2 ] - ( r[ 1 ] - r[ 0 ] ) );
	    // Scale 1 with p at 0,0 makes vlZoom a pure move by shift along one axis.
	    vlZoom( vp, 1., 0., 0., horizontal ? shift : 0., horizontal ? 0. : shift );
	    GlgViewport.vpUpdateDraw( vp );
	}
	return true;
    }

    /** Ends the zoom mode of vp, removing its zoom rectangle and its mouse grab. */
    static void vlAbortZoomMode( GlgObject vp ) {
	GlgObject rect;
	if( vp.object_kind == 13 ) {
	    rect = ((GlgViewport)vp).zoom_rect;
	    ((GlgViewport)vp).zoom_rect = null;
	    ((GlgViewport)vp).zoom_mode = 0;
	}
	else {
	    rect = ((GlgLightViewport)vp).zoom_rect;
	    ((GlgLightViewport)vp).zoom_rect = null;
	    ((GlgLightViewport)vp).zoom_mode = 0;
	}
	// The grab is released only when this vp holds it.
	if( LastLVMouseGrab == vp )
	    StopLVMouseGrab();
	if( rect != null ) {
	    // The rectangle's setup is reset before it is deleted from the drawing, and the viewport
	    // is then redrawn.
	    if( rect.hi_setup )
		GlgHIUtil.obPartialResetLong( rect, false );
	    GlgUtil.cpDeleteObject( vlDrawn( vp ), rect );
	    GlgViewport.vpUpdateDraw( vp );
	}
    }

    /** Mouse events go to vp (a light viewport) until scUngrabPointer. */
    static void scGrabPointer( GlgObject screen, GlgObject vp, int mode ) {
	// Only the static grab changes. While it is set, scProcessEvent gives every input event to
	// this vp and stops tracking the light viewport under the mouse.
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
	// Given a viewport, its screen is used to find the widget. With no widget nothing is sent.
	Object widget = ((GlgScreen)( screen.object_kind == 13 ? ((GlgViewport)screen).screen : screen )).widget;
	if( widget == null )
	    return;

	GlgCallEvent event = (GlgCallEvent)GlgUtil.GetCacheObject( 11 );
	// The widget is the event source and detail is passed as the modifiers. The call event is
	// borrowed from cache slot 11 and returned after the handler.
	event.event = new ActionEvent( widget, id, null, detail );
	event.event_viewport = vp;
	GlgHUtil.CallHandler( vp, 5, null, event );
	GlgUtil.FreeCacheObject( event, 11 );
    }

    /**
     * Events of a screen's widget: a new size resizes the screen and draws it again; input events
     * go to the trace callback, to the handler of the viewport (or of the light viewport holding
     * the mouse grab, or for keys the text focus) or of its nearest parent with one, to the mouse
     * processing and then to the trace2 callback; in a zoom mode the mouse events go to it instead
     * of the handler and the mouse processing.
     */
    static void scProcessEvent( GlgScreen screen, AWTEvent e ) {
	GlgObject vp = screen.parent_viewport;
	if( vp == null || !vp.hi_setup )
	    return;

	GlgObject.Lock( 91, false );
	if( e.getID() == ComponentEvent.COMPONENT_RESIZED ) {
	    Component widget = (Component)e.getSource();
	    // Only a mapped screen whose widget changed size is resized.
	    if( screen.is_mapped && ( widget.getWidth() != screen.width ||
				      widget.getHeight() != screen.height ) ) {
		// A screen with its own shell keeps the new size as its hints, so a later scResize does
		// not undo the user's resize.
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
		// A press takes the keyboard focus, so later keys reach this widget.
		if( e.getID() == MouseEvent.MOUSE_PRESSED )
		    ((Component)e.getSource()).requestFocusInWindow();
	    }
	    boolean control = GlgGlobal.ControlMod;
	    GlgGlobal.ControlMod = ((InputEvent)e).isControlDown();
	    // Every input event updates ControlMod, and the highlight state is redone only when it
	    // changed.
	    if( control != GlgGlobal.ControlMod ) {
		/* Control arms or disarms the highlights and events of the objects under the mouse. */
		GlgXTooltip.PopupMoveHighlight( null, null, null, null, true );
		GlgXTooltip.PopupMoveEvent( null, null, null, null, null, null, true, null );
		// The click highlight is erased only when Control is released; the click event is erased
		// on both changes.
		if( !GlgGlobal.ControlMod )
		    GlgXTooltip.EraseClickHighlight( true );
		GlgXTooltip.EraseClickEvent( true );
	    }
	    scTrace( vp, e, false );
	    GlgCallEvent event = (GlgCallEvent)GlgUtil.GetCacheObject( 11 );
	    event.event = e;
	    event.event_viewport = LastLVMouseGrab != null ? LastLVMouseGrab : vp;
	    GlgObject focus = GlgTextHandler.GetFocus();
	    if( !( e instanceof MouseEvent ) && focus != null && focus.object_kind == 46 &&
		((GlgViewported)focus).parent_viewport == vp )
		event.event_viewport = focus;	/* keys go to a light viewport holding the text focus */
	    // Moving from light viewport A to B sends 4001 to A and then 4000 to B. A MOUSE_EXITED
	    // event gives no viewport, so only 4001 goes out. LastLV is shared by all screens.
	    if( LastLVMouseGrab == null && e instanceof MouseEvent ) {
		/* The light viewport under the mouse gets the event; one left gets 4001, one entered 4000. */
		GlgObject lv = e.getID() == MouseEvent.MOUSE_EXITED ? null :
		    GlgLightViewport.obSelectLV( vp, ((MouseEvent)e).getX(), ((MouseEvent)e).getY() );
		if( lv != LastLV ) {
		    if( LastLV != null )
			SendGLGEvent( vp, LastLV, 4001, 0 );
		    if( ( LastLV = lv ) != null )
			SendGLGEvent( vp, lv, 4000, 0 );
		}
		if( lv != null )
		    event.event_viewport = lv;
	    }
	    // Zoom mode goes to the grab holder, or else vp. When it takes the event, the handler and
	    // the mouse processing are skipped, but the trace2 callback still runs.
	    boolean zoom = e instanceof MouseEvent &&
		vlZoomEvent( LastLVMouseGrab != null ? LastLVMouseGrab : vp, (MouseEvent)e );
	    if( !zoom )
		GlgHUtil.ProcessParentEvent( event.event_viewport, event );
	    GlgUtil.FreeCacheObject( event, 11 );
	    // hi_setup is checked again after the handler, and the mouse processing and trace2 are
	    // skipped once it is cleared.
	    if( !zoom && e instanceof MouseEvent && vp.hi_setup )
		scProcessMouse( vp, (MouseEvent)e );
	    if( vp.hi_setup )
		scTrace( vp, e, true );
	}
	GlgObject.Unlock();
    }
}
