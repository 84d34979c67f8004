/*
 * Tests the built-in input widgets running inside a bean. Widget builds each one as a viewport or
 * light viewport with a handler function named after the widget kind. Data values go into its
 * customData list and drawable contents become drawn children. Show places all widgets in one top
 * viewport inside one bean, whose InputCallback records every message except window messages as
 * "Format Action SubAction Origin". Click and Key turn fractions of a widget's box into pixels of
 * the owning component and dispatch AWT events there on the event thread. Tests assert on resource
 * values and recorded messages, and expect the error list to stay empty.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drawn input widgets answer mouse and keys in the bean and report to InputCallback. */
public class WidgetTest {
    /** Format Action SubAction Origin of each message but the window's. */
    List<String> messages = new ArrayList<>();
    /**
     * Filled by the error handler that init installs; JUnit makes a new instance per test, so
     * every test starts with an empty list.
     */
    List<String> errors = new ArrayList<>();
    JFrame frame;
    /**
     * Kept so close can reset the hierarchy of the drawing that Show displayed.
     */
    GlgViewport top;

    @Before
    public void init() {
	// Init must report success. The error handler is installed per test so it writes into this
	// instance's list.
	assertTrue( GlgObject.Init() );
	GlgObject.SetErrorHandler( ( s, code, e ) -> errors.add( s ) );
    }

    @After
    public void close() throws Exception {
	// The handler is cleared before teardown, detaching it from this instance's list.
	GlgObject.SetErrorHandler( null );
	// frame is still null when a test fails before Show finished. ResetHierarchy and dispose run
	// together on the event thread.
	if( frame != null )
	    SwingUtilities.invokeAndWait( () -> { top.ResetHierarchy(); frame.dispose(); } );
    }

    static GlgObject D( String name, double value ) {
	// A named double resource, for example D( "OnState", 0 ), for a widget's customData.
	GlgDDataValue res = new GlgDDataValue( null );
	res.name = name;
	res.value = value;
	return res;
    }

    /** A widget viewport (light or not) from x1, y1 to x2, y2 holding resources and objects. */
    static GlgObject Widget( boolean light, String name, String handler, double x1, double y1,
			     double x2, double y2, GlgObject... contents ) {
	// The two viewport kinds have the same point and handler fields but no shared type for them,
	// so every access casts according to light.
	GlgObject w = light ? new GlgLightViewport( (GlgObject)null ) : new GlgViewport( (GlgObject)null );
	w.name = name;
	GlgObject p1 = light ? ((GlgLightViewport)w).point1_obj : ((GlgViewport)w).point1_obj;
	GlgObject p2 = light ? ((GlgLightViewport)w).point2_obj : ((GlgViewport)w).point2_obj;
	BeanTest.Set( p1, x1, y1, 0. );
	BeanTest.Set( p2, x2, y2, 0. );
	// The handler name, such as "GlgButton" or "GlgSlider", is the only thing the tests vary to
	// get different widget kinds.
	GlgObject function = new GlgFunction( handler, (GlgHandler)null, null );
	if( light )
	    ((GlgLightViewport)w).handler = function;
	else
	    ((GlgViewport)w).handler = function;
	((GlgDrawable)w).customData = new GlgList( 6 );
	// Contents at object level 3 or above, such as nested buttons, text or palette items, become
	// drawn children. Lower levels, such as the D values and named lists, go into customData.
	for( GlgObject obj : contents )
	    if( obj.object_level >= 3 )
		w.AddObject( obj, 0, 0 );
	    else
		((GlgContainer)((GlgDrawable)w).customData).Add( obj, 0, 0, null, null );
	return w;
    }

    /** Shows the widgets in a bean whose InputCallback records the messages. */
    void Show( GlgObject... widgets ) throws Exception {
	// A new top viewport is made for each call, and top keeps it for close.
	top = new GlgViewport( (GlgObject)null );
	for( GlgObject w : widgets )
	    top.AddObject( w, 0, 0 );
	GlgJLWBean bean = new GlgJLWBean() {
		public void InputCallback( GlgObject vp, GlgObject m ) {
		    // Messages with format "Window" are skipped, so only widget messages are recorded.
		    if( !"Window".equals( m.GetSResource( "Format" ) ) )
			messages.add( m.GetSResource( "Format" ) + " " + m.GetSResource( "Action" ) +
				      " " + m.GetSResource( "SubAction" ) + " " + m.GetSResource( "Origin" ) );
		} };
	// The drawing is set on the event thread before the frame is created.
	SwingUtilities.invokeAndWait( () -> bean.SetDrawingObject( top ) );
	frame = BeanTest.Show( bean, 400, 400 );
	BeanTest.Settle();
    }

    /** The component and pixel at fx, fy of the widget. */
    static Object[] At( GlgObject w, double fx, double fy ) {
	boolean light = w instanceof GlgLightViewport;
	// A heavy viewport has its own component. A light viewport draws inside its parent viewport's
	// component, so events for it go there.
	Component c = (Component)((GlgScreen)((GlgViewport)( light ? ((GlgViewported)w).parent_viewport : w )).screen).widget;
	GlgCube box = light ? ((GlgDrawable)w).screen_bbox : null;
	// For a heavy viewport the fraction spans the whole component: fx .5 on a 400-wide one gives x
	// 200. For a light viewport it spans its screen_bbox: fx .5 of a box from 100 to 300 also
	// gives 200.
	return new Object[]{ c,
	    (int)( light ? box.p1.x + fx * ( box.p2.x - box.p1.x ) : fx * c.getWidth() ),
	    (int)( light ? box.p1.y + fy * ( box.p2.y - box.p1.y ) : fy * c.getHeight() ) };
    }

    static void Click( GlgObject w, double fx, double fy ) throws Exception {
	SwingUtilities.invokeAndWait( () -> {
		Object[] at = At( w, fx, fy );
		Component c = (Component)at[ 0 ];
		// A move comes first, as a real pointer arrives before it presses. Only the move lacks the
		// button mask.
		for( int id : new int[]{ MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED,
					 MouseEvent.MOUSE_RELEASED } )
		    c.dispatchEvent( new MouseEvent( c, id, System.currentTimeMillis(),
			id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
			(Integer)at[ 1 ], (Integer)at[ 2 ], 1, false, MouseEvent.BUTTON1 ) );
	    } );
    }

    static void Key( GlgObject w, int code, char key ) throws Exception {
	SwingUtilities.invokeAndWait( () -> {
		// Keys go to the component that owns the widget. Only a KEY_PRESSED with the given code
		// and character is sent.
		Component c = (Component)At( w, 0, 0 )[ 0 ];
		c.dispatchEvent( new KeyEvent( c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					       0, code, key ) );
	    } );
    }

    @Test
    public void buttonAndSliderAnswerTheMouse() throws Exception {
	// The button spans x -900 to -100 and the slider 100 to 900, so they sit on opposite sides of
	// x 0 and never overlap.
	GlgObject button = Widget( false, "Toggle", "GlgButton", -900, -900, -100, 900,
				   D( "OnState", 0 ) );
	GlgObject slider = Widget( true, "Level", "GlgSlider", 100, -900, 900, 900,
				   D( "ValueY", 0 ) );
	Show( button, slider );

	Click( button, .5, .5 );
	// One click sets OnState from 0 to 1, and the second click below sets it back to 0.
	assertEquals( 1., button.GetDResource( "OnState" ), 0. );
	assertTrue( messages.toString(), messages.contains( "Button ValueChanged null Toggle" ) );
	Click( button, .5, .5 );
	assertEquals( 0., button.GetDResource( "OnState" ), 0. );

	// The slider is a light viewport: the event goes to it as the one under the mouse.
	Click( slider, .5, .25 );
	// The click is a quarter of the box down from the top and gives ValueY near .75 (1 - .25), so
	// the value grows upward. The tolerance is .1.
	assertEquals( .75, slider.GetDResource( "ValueY" ), .1 );
	assertTrue( messages.toString(), messages.contains( "Slider ValueChanged Click Level" ) );

	// A disabled widget ignores the mouse.
	SwingUtilities.invokeAndWait( () -> { assertTrue( button.SetDResource( "HandlerDisabled", 1. ) ); button.Update(); } );
	Click( button, .5, .5 );
	assertEquals( 0., button.GetDResource( "OnState" ), 0. );
	assertTrue( errors.toString(), errors.isEmpty() );
    }

    @Test
    public void spinnerMenuKnobAndTextFollowTheirRules() throws Exception {
	GlgObject increase = Widget( false, "Increase", "GlgButton", -900, -900, 900, 0 );
	GlgObject spinner = Widget( false, "Spin", "GlgSpinner", -900, 100, -500, 900,
				    D( "Value", 5 ), D( "MaxValue", 6 ), increase );
	GlgObject b0 = Widget( false, "Button0", "GlgButton", -900, 0, 900, 900,
			       D( "OnState", 0 ), D( "TokenValue", 10 ) );
	GlgObject b1 = Widget( false, "Button1", "GlgButton", -900, -900, 900, 0,
			       D( "OnState", 0 ), D( "TokenValue", 20 ) );
	GlgObject menu = Widget( false, "Menu", "GlgMenu", -900, -900, -100, -100,
				 D( "SelectedIndex", -1 ), D( "SelectedValue", -1 ), b0, b1 );
	GlgObject knob = Widget( true, "Knob", "GlgKnob", -400, 100, -100, 900, D( "Value", 0 ) );
	GlgText text_obj = new GlgText( "ab", 3 );
	text_obj.name = "TextObject";
	BeanTest.Set( text_obj.point1_obj, -900, 900, 0. );
	BeanTest.Set( text_obj.point2_obj, 900, -900, 0. );
	BeanTest.Set( text_obj.color_obj, 1., 1., 1. );
	GlgObject text = Widget( false, "Entry", "GlgText", 100, -900, 900, -100, text_obj );
	GlgDynArray items = new GlgDynArray( 1, 0, 0 );
	items.name = "PaletteObject";
	GlgPolygon item = new GlgPolygon( 4, null );
	item.name = "Item";
	double[] xy = { -900, -900, 0, -900, 0, 900, -900, 900 };
	for( int i = 0; i < 4; ++i )
	    BeanTest.Set( (GlgObject)((GlgDynArray)item.pt_array).array[ i ], xy[ 2 * i ], xy[ 2 * i + 1 ], 0. );
	((GlgDDataValue)((GlgDataPoint)item.fill_type).data_obj).value = 3.;
	items.Add( item, 0, 0, null, null );
	GlgObject palette = Widget( true, "Palette", "GlgPalette", 100, 100, 900, 900, items );
	Show( spinner, menu, knob, text, palette );

	// The spinner's Increase button steps the Value by the default Increment, up to MaxValue.
	Click( increase, .5, .5 );
	Click( increase, .5, .5 );
	// Value starts at 5. The first click raises it to 6 and the second leaves it at MaxValue 6.
	assertEquals( 6., spinner.GetDResource( "Value" ), 0. );
	assertTrue( messages.toString(), messages.contains( "Spinner ValueChanged Increase Spin" ) );

	// The menu is a radiobox: selecting Button0 resets Button1 and reports its TokenValue.
	Click( b1, .5, .5 );
	// Button1 is selected first, so this click must both select Button0 and clear Button1.
	Click( b0, .5, .5 );
	// SelectedIndex 0 is Button0's place among the menu's children, and SelectedValue takes its
	// TokenValue of 10.
	assertEquals( 0., menu.GetDResource( "SelectedIndex" ), 0. );
	assertEquals( 10., menu.GetDResource( "SelectedValue" ), 0. );
	assertEquals( 1., b0.GetDResource( "OnState" ), 0. );
	assertEquals( 0., b1.GetDResource( "OnState" ), 0. );
	assertTrue( messages.toString(), messages.contains( "Menu Activate null Menu" ) );

	// The knob turns to the angle of the click around its middle: a quarter turn is at the top.
	Click( knob, .5, .1 );
	// Fraction .5 across and .1 down is straight above the knob's middle, which gives a value near
	// .25 within .02.
	assertEquals( .25, knob.GetDResource( "Value" ), .02 );

	// The palette picks the item under the click.
	Click( palette, .25, .5 );
	// The item spans x -900 to 0, the left half of the palette, so a click a quarter across hits
	// it. The selected name is read from GlgHUtil.GetHData( palette ).
	assertEquals( "Item", GlgHUtil.GetHData( palette ).GetSResource( "SelectedName" ) );
	assertTrue( messages.toString(), messages.contains( "Palette Activate Click Palette" ) );

	// The first click focuses the text; keys edit it and Enter activates.
	Click( text, .5, .5 );
	Key( text, KeyEvent.VK_C, 'c' );
	Key( text, KeyEvent.VK_ENTER, '\n' );
	// The result "cab" shows that the focusing click left the cursor before "a".
	assertEquals( messages + " " + errors, "cab", text.GetSResource( "TextObject/String" ) );
	assertTrue( messages.toString(), messages.contains( "Text Activate null Entry" ) );
	// The white one-line text is drawn once at the top of its box (window pixels 220 to 380).
	BufferedImage image = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
	SwingUtilities.invokeAndWait( () -> frame.getContentPane().paint( image.getGraphics() ) );
	// Rows 220 to 250 of the entry's box hold more than 20 white pixels and rows 255 to 375 none,
	// so the single line sits at the top.
	assertTrue( DrawTest.Count( image, DrawTest.WHITE, 220, 220, 160, 30 ) > 20 );
	assertEquals( 0, DrawTest.Count( image, DrawTest.WHITE, 220, 255, 160, 120 ) );

	// Typing past the width scrolls the text: the entry shows the string's tail as it does when
	// drawn again after a new layout, with the cursor line under the place after it (the
	// letters have no descenders). A click right of the scrolled text's end puts the cursor at
	// the end.
	Click( text, .5, .1 );
	// The 21 letters are cycled over 40 key presses.
	String letters = "abcdefhiklmnorstuvwxz";
	for( int i = 0; i < 40; ++i )
	    Key( text, KeyEvent.VK_A, letters.charAt( i % letters.length() ) );
	BufferedImage typed = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
	// typed is painted first. Then the text gets a new layout and is drawn again into image, so
	// equal pixels mean the scrolled view matches a fresh layout.
	SwingUtilities.invokeAndWait( () -> {
		frame.getContentPane().paint( typed.getGraphics() );
		GlgMessage.msDISetup( text_obj );
		GlgXScreen.DrawVP( text );
		frame.getContentPane().paint( image.getGraphics() );
	    } );
	assertArrayEquals( image.getRGB( 220, 220, 160, 30, null, 0, 160 ),
			   typed.getRGB( 220, 220, 160, 30, null, 0, 160 ) );
	// The baseline row is the box's window offset 220, plus the text's top in its viewport, plus
	// the font ascent. The cursor line is looked for in the three rows from there.
	int baseline = 220 + (int)text_obj.screen_bbox.p1.y + ((GlgFont)((GlgFont)text_obj.used_font).real_font).ascent;
	assertTrue( DrawTest.Count( typed, DrawTest.WHITE, 220, baseline, 160, 3 ) > 0 );
	Key( text, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED );
	for( int i = 0; i < 10; ++i )
	    Key( text, KeyEvent.VK_BACK_SPACE, '\b' );
	Click( text, .95, .1 );
	// "cab" plus 40 letters makes 43 characters and ten backspaces leave 33. A click right of the
	// end therefore puts the cursor at 33.
	assertEquals( 33., ((GlgGDataPoint)text_obj.cursor_pos_obj).xf_value.x, 0. );
	assertTrue( errors.toString(), errors.isEmpty() );
    }

    @Test
    public void textInALightViewportTakesKeys() throws Exception {
	GlgText text_obj = new GlgText( "ab", 3 );
	text_obj.name = "TextObject";
	BeanTest.Set( text_obj.point1_obj, -900, 900, 0. );
	BeanTest.Set( text_obj.point2_obj, 900, -900, 0. );
	// This is the entry of the previous test made light, so At maps into the parent's component
	// and keys are dispatched there.
	GlgObject text = Widget( true, "Entry", "GlgText", 100, -900, 900, -100, text_obj );
	Show( text );

	// The first click focuses the text; keys edit it and Enter activates.
	Click( text, .5, .5 );
	Key( text, KeyEvent.VK_C, 'c' );
	Key( text, KeyEvent.VK_ENTER, '\n' );
	assertEquals( messages + " " + errors, "cab", text.GetSResource( "TextObject/String" ) );
	assertTrue( messages.toString(), messages.contains( "Text Activate null Entry" ) );
	assertTrue( errors.toString(), errors.isEmpty() );
    }

    @Test
    public void timerClockAndFontBrowserTick() throws Exception {
	GlgObject timer = Widget( false, "Timer", "GlgTimer", -900, -900, -100, -100,
				  D( "Interval", .05 ), D( "MaxValue", 1 ), D( "Value", 0 ) );
	GlgObject clock = Widget( false, "Clock", "GlgClock", 100, -900, 900, -100,
				  D( "Second", -1 ), D( "Hour", -1 ) );
	GlgObject item = Widget( false, "Button0", "GlgButton", -900, -900, 900, 900 );
	GlgObject menu = Widget( false, "Menu", "GlgMenu", -900, -900, 900, 900, item );
	GlgList labels = new GlgList( 6 );
	labels.name = "LabelList";
	((GlgContainer)((GlgDrawable)menu).customData).Add( labels, 0, 0, null, null );
	// SelectedFont starts as an empty string and must hold a family name after the click.
	GlgSDataValue font = new GlgSDataValue( "" );
	font.name = "SelectedFont";
	GlgObject browser = Widget( false, "Fonts", "GlgFontBrowser", -900, 100, 900, 900, menu, font );
	Show( timer, clock, browser );

	// The timer counts 0, 1, 0, ... and sends a Tick each time.
	Thread.sleep( 300 );
	// Waits until the timer events queued during the sleep have been handled.
	SwingUtilities.invokeAndWait( () -> {} );
	assertTrue( messages.toString(), messages.contains( "Timer Activate Tick Timer" ) );
	assertTrue( timer.GetDResource( "Value" ) <= 1. );
	java.util.Calendar now = java.util.Calendar.getInstance();
	// Hour counts minutes as a fraction, so 14:30 is 14.5. The tolerance of .02 is about one
	// minute.
	assertEquals( now.get( java.util.Calendar.HOUR_OF_DAY ) + now.get( java.util.Calendar.MINUTE ) / 60.,
		      clock.GetDResource( "Hour" ), .02 );

	// The menu lists the font families; a click selects one.
	Click( item, .5, .5 );
	// Button0 is the menu's only item, so clicking it selects the first family the graphics
	// environment lists.
	String family = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().
	    getAvailableFontFamilyNames()[ 0 ];
	assertEquals( family, browser.GetSResource( "SelectedFont" ) );
	assertTrue( messages.toString(), messages.contains( "FontBrowser ValueChanged null Fonts" ) );
    }
}
