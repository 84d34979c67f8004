/*
 * Builds drawings of native widget viewports (button, toggle, slider, text, list and option menu),
 * shows them in a bean and checks them. In the JLW bean the widgets are Swing components, and in
 * GlgBean with Swing usage 0 they are AWT components. The test checks that user actions reach
 * InputCallback as Origin and Action pairs, that values land in resources, and that widgets follow
 * resource changes after Update. Widget sets a viewport's fields and custom properties directly,
 * Find locates components by exact class, and Drive produces input for either toolkit. Showing and
 * waiting go through BeanTest.Show and BeanTest.Settle.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.TextEvent;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Native widget viewports show Swing or AWT components and deliver InputCallback. */
public class NativeTest {
    /**
     * This order matches the class columns in nativeWidgetsShowTheirComponentsAndDeliverInput and
     * the indexes Drive uses.
     */
    static final String[] NAMES = { "Btn", "Tog", "Sl", "Tx", "Ls", "Op" };

    static GlgPoint Value( GlgObject point ) {
	return ((GlgGDataValue)((GlgDataPoint)point).data_obj).value;
    }

    /** A child viewport of the given widget type and handler in the box from x1, y1 to x2, y2. */
    static GlgViewport Widget( GlgViewport parent, String name, String handler, int type,
			       double x1, double y1, double x2, double y2, Object... resources ) {
	GlgViewport vp = new GlgViewport( (GlgObject)null );
	vp.name = name;
	((GlgScreen)vp.screen).widget_type = (byte)type;
	vp.handler = new GlgFunction( handler, (GlgHandler)null, null );
	Value( vp.point1_obj ).x = x1;
	Value( vp.point1_obj ).y = y1;
	Value( vp.point2_obj ).x = x2;
	Value( vp.point2_obj ).y = y2;
	// resources must come in name/value pairs. A String[] value becomes a named array of string
	// values, a String value a string property, and any other value must be a Double.
	for( int i = 0; i < resources.length; i += 2 )
	    if( resources[ i + 1 ] instanceof String[] ) {
		GlgDynArray items = new GlgDynArray( 1, 0, 0 );
		items.name = (String)resources[ i ];
		for( String item : (String[])resources[ i + 1 ] )
		    items.Add( new GlgSDataValue( item ), 0, 0, null, null );
		GlgUtil.AddCustomProperty( vp, items, null, 0, null );
	    }
	    else if( resources[ i + 1 ] instanceof String )
		GlgUtil.AddCustomProperty( vp, null, (String)resources[ i ], 1, resources[ i + 1 ] );
	    else
		GlgUtil.AddCustomProperty( vp, null, (String)resources[ i ], 2, (double)(Double)resources[ i + 1 ] );
	parent.AddObject( vp, 0, 0 );
	return vp;
    }

    static GlgObject Drawing() {
	GlgViewport top = new GlgViewport( (GlgObject)null );
	String[] items = { "a", "b", "c" };
	Widget( top, "Btn", "GlgNButton", 1, -900, 700, -500, 900, "LabelString", "Go" );
	Widget( top, "Tog", "GlgNButton", 3, -400, 700, 0, 900, "OnState", 0. );
	Widget( top, "Sl", "GlgNSlider", 12, -900, 300, 0, 500, "Value", 0. );
	Widget( top, "Tx", "GlgNText", 19, -900, 0, 0, 200, "TextString", "" );
	Widget( top, "Ls", "GlgNList", 25, -900, -800, 0, -100, "InitItemList", items,
		"SelectedIndex", 0., "SelectedItem", "" );
	Widget( top, "Op", "GlgNOption", 21, 100, 700, 800, 900, "InitItemList", items,
		"SelectedIndex", 0., "SelectedItem", "" );
	return top;
    }

    /**
     * Depth-first: each component is added before its children.
     */
    static void Collect( Component c, java.util.List<Component> all ) {
	all.add( c );
	if( c instanceof Container )
	    for( Component child : ((Container)c).getComponents() )
		Collect( child, all );
    }

    /** The component of each widget in NAMES order, found by class in the bean's tree. */
    static Component[] Find( Component bean, Class<?>... classes ) {
	java.util.List<Component> all = new ArrayList<Component>();
	Collect( bean, all );
	Component[] found = new Component[ classes.length ];
	// Classes match exactly, so subclasses are not found. When several components match, the last
	// one in tree order wins, and a class with no match leaves null.
	for( Component c : all )
	    for( int i = 0; i < classes.length; ++i )
		if( c.getClass() == classes[ i ] )
		    found[ i ] = c;
	return found;
    }

    /** Clicks, slides to 30 of 100, types and enters, and selects the second and third items. */
    static void Drive( Component[] w ) {
	// Swing calls such as doClick and setValue fire their own listeners. The AWT setters do not,
	// so each AWT change below is followed by the matching event dispatched by hand.
	if( w[ 0 ] instanceof JButton ) {
	    ((JButton)w[ 0 ]).doClick();
	    ((JCheckBox)w[ 1 ]).doClick();
	    ((JSlider)w[ 2 ]).setValue( 30 );
	    ((JTextField)w[ 3 ]).setText( "hello" );
	    ((JTextField)w[ 3 ]).postActionEvent();
	    ((JList<?>)w[ 4 ]).setSelectedIndex( 1 );
	    ((JComboBox<?>)w[ 5 ]).setSelectedIndex( 2 );
	    return;
	}
	w[ 0 ].dispatchEvent( new ActionEvent( w[ 0 ], ActionEvent.ACTION_PERFORMED, "" ) );
	((Checkbox)w[ 1 ]).setState( true );
	w[ 1 ].dispatchEvent( new ItemEvent( (Checkbox)w[ 1 ], ItemEvent.ITEM_STATE_CHANGED, w[ 1 ],
					     ItemEvent.SELECTED ) );
	((Scrollbar)w[ 2 ]).setValue( 30 );
	w[ 2 ].dispatchEvent( new AdjustmentEvent( (Scrollbar)w[ 2 ], AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
						   AdjustmentEvent.TRACK, 30 ) );
	((TextField)w[ 3 ]).setText( "hello" );
	w[ 3 ].dispatchEvent( new TextEvent( w[ 3 ], TextEvent.TEXT_VALUE_CHANGED ) );
	w[ 3 ].dispatchEvent( new ActionEvent( w[ 3 ], ActionEvent.ACTION_PERFORMED, "" ) );
	((List)w[ 4 ]).select( 1 );
	w[ 4 ].dispatchEvent( new ItemEvent( (List)w[ 4 ], ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED ) );
	((Choice)w[ 5 ]).select( 2 );
	w[ 5 ].dispatchEvent( new ItemEvent( (Choice)w[ 5 ], ItemEvent.ITEM_STATE_CHANGED, "c", ItemEvent.SELECTED ) );
    }

    @Test
    public void nativeWidgetsShowTheirComponentsAndDeliverInput() throws Exception {
	Class<?>[][] classes = {
	    { JButton.class, JCheckBox.class, JSlider.class, JTextField.class, JList.class, JComboBox.class },
	    { Button.class, Checkbox.class, Scrollbar.class, TextField.class, List.class, Choice.class } };
	for( int kind = 0; kind < 2; ++kind ) {
	    java.util.List<String> input = new ArrayList<String>();
	    CountDownLatch ready = new CountDownLatch( 1 );
	    Component bean = kind == 0 ?
		new GlgJLWBean() {
		    public void ReadyCallback( GlgObject vp ) { ready.countDown(); }
		    public void InputCallback( GlgObject vp, GlgObject msg ) {
			input.add( msg.GetSResource( "Origin" ) + " " + msg.GetSResource( "Action" ) ); } } :
		new GlgBean() {
		    public void ReadyCallback( GlgObject vp ) { ready.countDown(); }
		    public void InputCallback( GlgObject vp, GlgObject msg ) {
			input.add( msg.GetSResource( "Origin" ) + " " + msg.GetSResource( "Action" ) ); } };
	    GlgBeanComponent comp = kind == 0 ? ((GlgJLWBean)bean).glg_comp : ((GlgBean)bean).glg_comp;
	    // Without Swing the AWT components are used.
	    assertTrue( comp.SetDResource( "$config/GlgSwingUsage", 1. - kind ) );
	    GlgViewport drawing = (GlgViewport)Drawing();
	    // A numeric text field: Swing filters its typing, AWT does not.
	    GlgViewport num = Widget( drawing, "Num", "GlgNText", 19, 100, 0, 800, 200,
				      "InputFormat", "integer", "Value", 5. );
	    // A text field without a TextString shows empty.
	    GlgViewport bare = Widget( drawing, "Bare", "GlgNText", 19, 100, -800, 800, -600 );
	    comp.SetDrawingObject( drawing );
	    JFrame frame = BeanTest.Show( bean, 500, 400 );
	    try {
		// Waits up to 10 s for ReadyCallback.
		assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
		BeanTest.Settle();
		Component[] w = Find( bean, classes[ kind ] );
		for( int i = 0; i < w.length; ++i ) {
		    assertNotNull( NAMES[ i ] + " " + kind, w[ i ] );
		    assertTrue( w[ i ].isShowing() && w[ i ].getWidth() > 50 );
		}
		// Input is produced on the event thread, and Settle lets the callbacks it causes finish.
		SwingUtilities.invokeAndWait( () -> Drive( w ) );
		BeanTest.Settle();
		for( String s : new String[] { "Btn Activate", "Tog ValueChanged", "Sl ValueChanged",
					       "Tx Activate", "Ls Select", "Op Select" } )
		    assertTrue( s + " in " + input, input.contains( s ) );
		assertEquals( 1., comp.GetDResource( "Tog/OnState" ), 0. );
		// An AWT slider is a scrollbar: its thumb (10) takes part of the range.
		assertEquals( kind == 0 ? .3 : 30. / 90., comp.GetDResource( "Sl/Value" ), 1e-9 );
		assertEquals( "hello", comp.GetSResource( "Tx/TextString" ) );
		assertEquals( 1., comp.GetDResource( "Ls/SelectedIndex" ), 0. );
		assertEquals( "b", comp.GetSResource( "Ls/SelectedItem" ) );
		assertEquals( "c", comp.GetSResource( "Op/SelectedItem" ) );

		// The widgets follow the resources.
		SwingUtilities.invokeAndWait( () -> {
			comp.SetDResource( "Tog/OnState", 0. );
			comp.SetDResource( "Sl/Value", .5 );
			comp.SetSResource( "Btn/LabelString", "Stop" );
			comp.SetDResource( "Num/Value", 42. );
			comp.Update();
		    } );
		assertFalse( w[ 1 ] instanceof JCheckBox ? ((JCheckBox)w[ 1 ]).isSelected() :
			     ((Checkbox)w[ 1 ]).getState() );
		// Setting 0.5 gives 50 on the JSlider and 0.5 × 90 = 45 on the scrollbar.
		assertEquals( kind == 0 ? 50 : 45, w[ 2 ] instanceof JSlider ? ((JSlider)w[ 2 ]).getValue() :
			      ((Scrollbar)w[ 2 ]).getValue() );
		assertEquals( "Stop", w[ 0 ] instanceof JButton ? ((JButton)w[ 0 ]).getText() :
			      ((Button)w[ 0 ]).getLabel() );
		assertEquals( "", GlgNTextHandler.NGetTextString( bare ) );
		Object field = GlgAWT.GetNativeWidget( num );
		// The value 42 set as a number shows as the text "42".
		assertEquals( "42", field instanceof JTextField ? ((JTextField)field).getText() :
			      ((TextField)field).getText() );
	    }
	    finally {
		frame.dispose();
		// Restores Swing usage even if the pass fails, so the next pass and later tests start with
		// Swing.
		comp.SetDResource( "$config/GlgSwingUsage", 1. );
	    }
	}
    }

    /**
     * A text area and a multiple selection list sit in scroll panes, and their inner components
     * report: text and focus loss, and the state of each item. Replacing the drawing removes them.
     */
    @Test
    public void scrolledWidgetsReportFromTheirInnerComponentsAndGoWithTheDrawing() throws Exception {
	java.util.List<String> input = new ArrayList<String>();
	int[] states = new int[ 3 ];
	CountDownLatch ready = new CountDownLatch( 1 );
	GlgJLWBean bean = new GlgJLWBean() {
		public void ReadyCallback( GlgObject vp ) { ready.countDown(); }
		public void InputCallback( GlgObject vp, GlgObject msg ) {
		    input.add( msg.GetSResource( "Origin" ) + " " + msg.GetSResource( "Action" ) );
		    // Messages that carry no ItemStateList leave states unchanged; otherwise the first
		    // three item states are copied.
		    GlgObject list = (GlgObject)GlgResUtil.obGetTypedResourceGen( msg, "ItemStateList", 4,
										 false, false, false );
		    for( int i = 0; list != null && i < 3; ++i )
			states[ i ] = ((GlgInteger)((GlgDynArray)list).array[ i ]).ivalue;
		} };
	GlgViewport top = new GlgViewport( (GlgObject)null );
	Widget( top, "Area", "GlgNText", 26, -900, 0, 0, 900, "TextString", "" );
	Widget( top, "Multi", "GlgNList", 27, 100, 0, 900, 900, "InitItemList", new String[] { "a", "b", "c" } );
	bean.SetDrawingObject( top );
	JFrame frame = BeanTest.Show( bean, 400, 300 );
	try {
	    assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
	    BeanTest.Settle();
	    Component[] w = Find( bean, JTextArea.class, JList.class );
	    // The text area's parent is the scroll pane's JViewport, and the scroll pane is above
	    // that.
	    assertTrue( w[ 0 ].getParent().getParent() instanceof JScrollPane );
	    SwingUtilities.invokeAndWait( () -> {
		    ((JTextArea)w[ 0 ]).setText( "two\nlines" );
		    // Calls the focus listeners directly instead of moving the focus.
		    for( FocusListener l : w[ 0 ].getFocusListeners() )
			l.focusLost( new FocusEvent( w[ 0 ], FocusEvent.FOCUS_LOST ) );
		    ((JList<?>)w[ 1 ]).setSelectedIndices( new int[] { 0, 2 } );
		} );
	    assertEquals( "two\nlines", bean.GetSResource( "Area/TextString" ) );
	    assertTrue( input.toString(), input.contains( "Area LosingFocus" ) && input.contains( "Multi Select" ) );
	    // Items 0 and 2 are selected, so the states are 1, 0, 1.
	    assertArrayEquals( new int[] { 1, 0, 1 }, states );

	    // Replacing the drawing removes both components, so Find returns only nulls.
	    SwingUtilities.invokeAndWait( () -> bean.SetDrawingObject( BeanTest.Drawing() ) );
	    assertArrayEquals( new Component[ 2 ], Find( bean, JTextArea.class, JList.class ) );
	}
	finally {
	    frame.dispose();
	}
    }
}
