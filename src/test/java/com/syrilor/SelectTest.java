/*
 * Tests how a GlgJLWBean reports input, drawing, hierarchy, alarm and error events back to the
 * code that owns it. Each test builds a viewport with the DrawTest helpers. It subclasses the bean
 * anonymously so the overridden callbacks append to local lists, then calls Show, which blocks
 * until ReadyCallback has counted the latch down. Mouse and Click dispatch synthetic AWT events on
 * the event thread, so when they return the callbacks have run and the lists can be checked at
 * once. Enable flags, listeners and global handlers are installed before Show because setup
 * already reports while the drawing is first shown.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Selection, tracing, actions, tooltips, hierarchy, custom draw, alarm and error handlers. */
public class SelectTest {
    @BeforeClass
    public static void init() {
	// Init runs once for the class, before any test builds objects.
	GlgObject.Init();
    }

    /** A red square from pixel 100 to 300 of a 400 by 400 window. */
    static GlgPolygon Square() {
	// With corners at 100 and 300 pixels, the square's centre is the window's centre (200, 200) in
	// a 400 by 400 window.
	GlgPolygon square = DrawTest.Polygon( DrawTest.RED, 100, 100, 300, 100, 300, 300, 100, 300 );
	square.name = "Square";
	return square;
    }

    static GlgAction Action( int type, int trigger, String label ) {
	GlgAction action = new GlgAction();
	// Type and trigger are stored as data values. When the type is 1 the label goes into the
	// tooltip string, otherwise into the label object, so Action( 1, 1, "Tip" ) supplies the hover
	// text checked later.
	DrawTest.D( action.action_type, type );
	DrawTest.D( action.trigger, trigger );
	((GlgSDataValue)((GlgDataPoint)( type == 1 ? action.tooltip_string : action.label_obj )).data_obj).value = label;
	return action;
    }

    /** Shows vp in the bean and waits for it to be ready. */
    static JFrame Show( GlgJLWBean bean, GlgViewport vp, CountDownLatch ready ) throws Exception {
	// The drawing is set before the frame appears, so ReadyCallback fires for vp.
	bean.SetDrawingObject( vp );
	JFrame frame = BeanTest.Show( bean, 400, 400 );
	// If ReadyCallback does not run within ten seconds the test fails instead of hanging.
	assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
	BeanTest.Settle();
	return frame;
    }

    /** Sends a mouse event at (x, y) to the drawing area of vp, as the window system does. */
    static void Mouse( GlgViewport vp, int id, int x, int y ) throws Exception {
	// Events go to the viewport's own widget rather than the frame, so they reach the same
	// handlers real input does.
	Component area = (Component)((GlgScreen)vp.screen).widget;
	// Only a press carries the button-1 down mask, and a move has click count 0 and no button.
	// Because invokeAndWait returns only after dispatch, any callbacks caused by the event have
	// already run.
	SwingUtilities.invokeAndWait( () -> area.dispatchEvent( new MouseEvent( area, id,
	    System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
	    x, y, id == MouseEvent.MOUSE_MOVED ? 0 : 1, false,
	    id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1 ) ) );
    }

    static void Click( GlgViewport vp, int x, int y ) throws Exception {
	Mouse( vp, MouseEvent.MOUSE_PRESSED, x, y );
	Mouse( vp, MouseEvent.MOUSE_RELEASED, x, y );
    }

    @Test
    public void clickSelectsByNamePathAndIsTraced() throws Exception {
	// The square sits in a group with resources; a hidden square on top of it is not selected.
	GlgDynArray group = new GlgDynArray( 0, 0, 0 );
	group.name = "Group";
	// With resources enabled, the group's name is part of the selection path, which gives
	// "Group/Square" below.
	group.has_resources_flag = true;
	GlgPolygon hidden = DrawTest.Polygon( DrawTest.BLUE, 150, 150, 250, 150, 250, 250, 150, 250 );
	hidden.name = "Hidden";
	// Visibility 0 hides the blue square. It lies under (200, 200), yet the first click must still
	// report only the red square.
	DrawTest.D( hidden.visibility_obj, 0. );
	group.Add( Square(), 0, 0, null, null );
	group.Add( hidden, 0, 0, null, null );
	GlgMarker dot = new GlgMarker();
	dot.name = "Dot";
	DrawTest.At( dot.pdata_obj, 350, 350 );
	GlgViewport child = DrawTest.Viewport();
	child.name = "Child";
	// The child covers pixels 20 to 80 across and 320 to 380 down, away from all three clicks. It
	// serves only the visibility check at the end.
	DrawTest.At( child.point1_obj, 20, 320 );
	DrawTest.At( child.point2_obj, 80, 380 );
	GlgViewport vp = DrawTest.Viewport( group, dot, child );

	List<String> selected = new ArrayList<>();
	List<AWTEvent> traced = new ArrayList<>();
	CountDownLatch ready = new CountDownLatch( 1 );
	GlgJLWBean bean = new GlgJLWBean() {
		public void ReadyCallback( GlgObject viewport ) { ready.countDown(); }
		public void SelectCallback( GlgObject viewport, Object[] names, int size ) {
		    assertSame( vp, viewport );
		    // A click on empty space gives size 0 and is stored as null. Otherwise the first name
		    // and the entry at index size are stored, and the expected strings show that entry is
		    // null.
		    selected.add( size == 0 ? null : size + " " + names[ 0 ] + " " + names[ size ] );
		}
		public void TraceCallback( GlgObject viewport, GlgTraceData data ) {
		    assertSame( vp, data.viewport );
		    traced.add( data.event );
		}
	    };
	bean.SetSelectEnabled( true );
	bean.SetTraceEnabled( true );
	// A trace2 listener gets each event after it is handled; the trace callback does not.
	List<AWTEvent> traced2 = new ArrayList<>();
	// Listener type 8 receives events through the trace listener interface. The later assertEquals
	// requires it to see the same six events in the same order as TraceCallback.
	bean.AddListener( 8, (GlgTraceListener)( viewport, data ) -> traced2.add( data.event ) );
	JFrame frame = Show( bean, vp, ready );
	try {
	    Click( vp, 200, 200 );
	    Click( vp, 351, 349 );	// the marker is selected by its box
	    Click( vp, 30, 30 );
	    assertEquals( java.util.Arrays.asList( "1 Group/Square null", "1 Dot null", null ), selected );

	    // Three clicks, each a press and a release, give six traced events; entries 0 and 1 belong
	    // to the click at (200, 200).
	    assertEquals( 6, traced.size() );
	    MouseEvent press = (MouseEvent)traced.get( 0 );
	    assertEquals( MouseEvent.MOUSE_PRESSED, press.getID() );
	    assertEquals( 200, press.getX() );
	    assertEquals( MouseEvent.MOUSE_RELEASED, traced.get( 1 ).getID() );
	    assertEquals( traced, traced2 );

	    // A hidden child viewport takes its window off the screen.
	    Component window = (Component)((GlgScreen)child.screen).widget;
	    assertTrue( window.isShowing() );
	    // The visibility change and Update run on the event thread, where the mouse events were
	    // also handled.
	    SwingUtilities.invokeAndWait( () -> { bean.SetDResource( "Child/Visibility", 0. ); bean.Update(); } );
	    assertFalse( window.isShowing() );
	}
	finally {
	    frame.dispose();
	}
    }

    @Test
    public void actionsTooltipAndCustomDraw() throws Exception {
	GlgPolygon square = Square();
	GlgAction toggle = Action( 5, 1, null );
	square.actions = new GlgDynArray( 0, 0, 0 );
	for( GlgObject action : new GlgObject[]{ Action( 2, 1, "Go" ), toggle, Action( 1, 1, "Tip" ) } )
	    ((GlgContainer)square.actions).Add( action, 0, 0, null, null );
	GlgViewport vp = DrawTest.Viewport( square );
	vp.process_mouse = 7;		// clicks, tooltips and mouse-over
	int[] drawn = { 0 };		// the width drawn, -1 without graphics
	// Listener type 7 records the width handed to the custom draw, or -1 when no graphics came
	// with it. After Show the full window width, 400, is expected.
	vp.AddListener( 7, (GlgCustomDrawListener)( viewport, data ) ->
		drawn[ 0 ] = data.graphics == null ? -1 : data.width );

	List<String> input = new ArrayList<>();
	CountDownLatch ready = new CountDownLatch( 1 );
	GlgJLWBean bean = new GlgJLWBean() {
		public void ReadyCallback( GlgObject viewport ) { ready.countDown(); }
		public void InputCallback( GlgObject viewport, GlgObject message ) {
		    // Only messages with an EventLabel are kept, which limits the list to the action
		    // messages asserted below.
		    if( message.HasResourceObject( "EventLabel" ) )
			input.add( message.GetSResource( "Format" ) + " " + message.GetSResource( "Action" ) +
				   " " + message.GetSResource( "EventLabel" ) );
		}
	    };
	JFrame frame = Show( bean, vp, ready );
	try {
	    assertEquals( 400, drawn[ 0 ] );

	    Click( vp, 200, 200 );
	    assertTrue( input.toString(), input.contains( "Command MouseClick Go" ) );
	    // A single click has moved the toggle action's state from its initial value to 1.
	    assertEquals( 1., ((GlgDDataValue)((GlgDataPoint)toggle.state_obj).data_obj).value, 0. );

	    input.clear();
	    Mouse( vp, MouseEvent.MOUSE_MOVED, 210, 210 );
	    Thread.sleep( 1000 );		// the tooltip timeout is half a second
	    // The empty invokeAndWait returns only after the events queued before it, including the
	    // tooltip's, have been handled.
	    SwingUtilities.invokeAndWait( () -> {} );
	    assertTrue( input.toString(), input.contains( "Tooltip ObjectTooltip Tip" ) );
	    assertEquals( "Tip", ((JLabel)GlgXTooltip.TooltipLabel).getText() );
	    Mouse( vp, MouseEvent.MOUSE_EXITED, 0, 0 );
	    // Once the pointer leaves the area, the shared tooltip label is gone.
	    assertNull( GlgXTooltip.TooltipLabel );
	}
	finally {
	    frame.dispose();
	}
    }

    @Test
    public void hierarchyAlarmAndErrorHandlers() throws Exception {
	// A subdrawing's instance is announced before and after its hierarchy setup.
	GlgReference reference = new GlgReference( 1, null, null, null );
	// The reference is what the hierarchy callback must report as data.object; its template is a
	// small blue triangle named Sub.
	reference.template_obj = DrawTest.Polygon( DrawTest.BLUE, 0, 0, 10, 0, 10, 10 );
	reference.template_obj.name = "Sub";
	GlgPolygon square = Square();
	GlgViewport vp = DrawTest.Viewport( reference, square );
	List<String> stages = new ArrayList<>();
	CountDownLatch ready = new CountDownLatch( 1 );
	GlgJLWBean bean = new GlgJLWBean() {
		public void ReadyCallback( GlgObject viewport ) { ready.countDown(); }
		public void HierarchyCallback( GlgObject viewport, GlgHierarchyData data ) {
		    assertSame( reference, data.object );
		    // Recording condition and hi_setup shows one call before setup ("0 Sub false") and one
		    // after it ("1 Sub true").
		    stages.add( data.condition + " " + data.subobject.name + " " + data.subobject.hi_setup );
		}
	    };
	// Hierarchy events are enabled before Show because the reference is set up while the drawing
	// is first shown.
	bean.SetHierarchyEnabled( true );

	// A line width above its alarm's high limit raises the alarm.
	DrawTest.D( square.fill_type, 3. );	// edges drawn: the line width is set up
	// The alarm carries the label "Wide". The width of 20 set later must raise it, while the width
	// at setup must not.
	GlgXform alarm = new GlgXform( 0, 41, null, null );
	alarm.obj1 = new GlgSDataPoint( 0, null );
	((GlgSDataValue)((GlgDataPoint)alarm.obj1).data_obj).value = "Wide";
	alarm.obj2 = DrawTest.D( new GlgDDataPoint( 0, null ), 1. );
	alarm.obj3 = new GlgDDataPoint( 0, null );
	alarm.obj4 = DrawTest.D( new GlgDDataPoint( 0, null ), 10. );
	alarm.obj5 = DrawTest.D( new GlgDDataPoint( 0, null ), -1. );
	((GlgDataValue)((GlgDataPoint)square.thickness).data_obj).alarm_obj = alarm;
	// An alarm made with its defaults is set up and enabled under its default label.
	((GlgDataValue)((GlgDataPoint)square.fill_type).data_obj).alarm_obj = new GlgXform( 0, 43, null, null );
	List<String> alarms = new ArrayList<>(), errors = new ArrayList<>();
	// Alarm and error handlers are global statics, so the previous ones are kept and put back in
	// the finally block for the other tests.
	GlgAlarmHandler old_alarm = GlgObject.SetAlarmHandler( ( data, alarm_obj, label, action, sub, r ) ->
	    alarms.add( label + " " + action ) );
	GlgErrorHandler old_error = GlgObject.SetErrorHandler( ( message, code, e ) -> errors.add( message ) );
	JFrame frame = Show( bean, vp, ready );
	try {
	    assertEquals( java.util.Arrays.asList( "0 Sub false", "1 Sub true" ), stages );

	    // The fill-type alarm built with defaults reports "Enabled" under the label "unset" during
	    // setup. "Wide Set" has not appeared yet.
	    assertTrue( alarms.toString(), alarms.contains( "unset Enabled" ) );
	    assertFalse( alarms.toString(), alarms.contains( "Wide Set" ) );
	    SwingUtilities.invokeAndWait( () -> {
		    // SetDResource returns true because Square/LineWidth names an existing resource.
		    // Update then evaluates the alarm with the width of 20.
		    assertTrue( bean.SetDResource( "Square/LineWidth", 20. ) );
		    bean.Update();
		} );
	    assertTrue( alarms.toString(), alarms.contains( "Wide Set" ) );

	    // An unknown resource name reads as 0 and sends exactly one message to the error handler.
	    assertEquals( 0., bean.GetDResource( "NoSuchResource" ), 0. );
	    assertEquals( 1, errors.size() );
	}
	finally {
	    GlgObject.SetAlarmHandler( old_alarm );
	    GlgObject.SetErrorHandler( old_error );
	    frame.dispose();
	}
    }
}
