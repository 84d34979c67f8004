/*
 * Static helpers that let viewport code drive native widgets whether a viewport's screen holds a
 * Swing component or an AWT one. Each helper tests the component with instanceof and calls the
 * matching Swing or AWT method. GetNativeWidget turns a viewport or screen object into its
 * component, unwrapping a JScrollPane. The list, label, sensitivity and option helpers either
 * start from that call or take the component it returned. MotifListAddItems fills a list from a
 * GlgList or GlgDynArray, taking each row's text from BrowserItemString for browser lists, and can
 * copy the rows into a container. No state is kept between calls.
 */
package com.syrilor;

import java.awt.Adjustable;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Helpers for the native widgets of viewports, each working on the Swing or the AWT component.
 */
class GlgAWT {

    /**
     * The component of a viewport's or screen's widget; a widget inside a scroll pane gives the
     * component it scrolls. Null for a light viewport.
     */
    static Object GetNativeWidget( GlgObject obj ) {
	// A kind 13 object is cast to GlgViewport and replaced by its screen. Only kind 11, cast to
	// GlgScreen, carries a widget, so every other kind returns null.
	if( obj.object_kind == 13 )
	    obj = ((GlgViewport)obj).screen;
	if( obj.object_kind != 11 )
	    return null;

	Object widget = ((GlgScreen)obj).widget;
	// Returning the inner view lets the list and label helpers match JList or JLabel; the pane
	// itself would pass none of their instanceof tests.
	if( widget instanceof JScrollPane )
	    return ((JScrollPane)widget).getViewport().getView();
	return widget;
    }

    static Object GetMotifListWidget( GlgObject vp ) {
	return GetNativeWidget( vp );
    }

    /**
     * A JList counts as multiple in either interval selection mode, since only SINGLE_SELECTION is
     * excluded. An AWT List reports isMultipleMode. A null or other component gives false.
     */
    static boolean ListMultipleSelection( GlgObject vp ) {
	Object list = GetMotifListWidget( vp );
	if( list instanceof JList )
	    return ((JList<?>)list).getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
	return list instanceof List && ((List)list).isMultipleMode();
    }

    /**
     * Swing clears the selection in one call, while AWT List has no such call, so each selected
     * index is deselected in turn. Anything that is not a JList is cast to List.
     */
    static void ListClearSelection( Object list, boolean multiple ) {
	if( list instanceof JList )
	    ((JList<?>)list).clearSelection();
	else
	    for( int index : ((List)list).getSelectedIndexes() )
		((List)list).deselect( index );
    }

    /** State 1 selects the row, 0 deselects it; a single selection list drops its other row. */
    static void ListSetItemState( Object list, boolean multiple, int index, int state ) {
	// For a JList, multiple decides whether the row is added to the current selection or replaces
	// it, and a selected row is then scrolled into view. For an AWT List, the list's own mode
	// decides. Deselecting never scrolls.
	if( list instanceof JList ) {
	    JList<?> jlist = (JList<?>)list;
	    if( state == 0 )
		jlist.removeSelectionInterval( index, index );
	    else {
		if( multiple )
		    jlist.addSelectionInterval( index, index );
		else
		    jlist.setSelectedIndex( index );
		jlist.ensureIndexIsVisible( index );
	    }
	}
	else if( state == 0 )
	    ((List)list).deselect( index );
	else {
	    ((List)list).select( index );
	    ((List)list).makeVisible( index );
	}
    }

    /**
     * Anything that is not a JList is cast to AWT List, so a null or other component throws.
     */
    static boolean MotifIsListItemSelected( Object list, int index ) {
	if( list instanceof JList )
	    return ((JList<?>)list).isSelectedIndex( index );
	return ((List)list).isIndexSelected( index );
    }

    /** The first selected row, or -1. */
    static int MotifGetListCurrIndex( Object list ) {
	if( list instanceof JList )
	    return ((JList<?>)list).getSelectedIndex();
	return ((List)list).getSelectedIndex();
    }

    /** The text of the first selected row, or null. */
    static String MotifGetListCurrString( Object list ) {
	// The -1 check comes before the model read, so getElementAt is never called with -1.
	int index = MotifGetListCurrIndex( list );
	if( index == -1 )
	    return null;
	if( list instanceof JList ) {
	    // A null model element yields null rather than the text "null".
	    Object item = ((JList<?>)list).getModel().getElementAt( index );
	    return item == null ? null : item.toString();
	}
	return ((List)list).getItem( index );
    }

    /**
     * A viewport without a native widget gives null here, before the cast in
     * MotifGetListCurrString is reached.
     */
    static String MotifGetListObjCurrString( GlgObject vp, Object client_data ) {
	Object list = GetMotifListWidget( vp );
	return list == null ? null : MotifGetListCurrString( list );
    }

    /**
     * Replaces the rows of the viewport's list with the strings of items (strings or string data
     * objects); creating_list, if given, is refilled with the same strings. Browser types other
     * than 0 list resources, tags or alarms (see BrowserItemString).
     */
    static void MotifListAddItems( GlgObject vp, int browser_type, GlgObject items,
				   GlgObject creating_list, GlgObject highlight_list,
				   String suffix, int sort_type, boolean dual_display,
				   int tag_type ) {
	// A JList gets a new model, filled in the loop and installed only at the end, so its old rows
	// stay shown until every new row exists. An AWT List is emptied now and filled row by row.
	Object list = GetMotifListWidget( vp );
	DefaultListModel<String> model = null;
	if( list instanceof JList ) {
	    model = new DefaultListModel<String>();
	}
	else
	    ((List)list).removeAll();

	// creating_list is flushed first, so that afterwards it holds exactly the rows added below, in
	// the same order as the widget.
	if( creating_list != null )
	    ((GlgBasicContainer)creating_list).FlushI( 0 );

	// items may be a GlgList (kind 10) or a GlgDynArray; null counts as zero rows. For a non-empty
	// GlgList, current_index is reset to start so the walk begins at its first element.
	int size = items == null ? 0 :
	    items.object_kind == 10 ? ((GlgList)items).size : ((GlgDynArray)items).size;
	if( size != 0 && items.object_kind == 10 )
	    ((GlgList)items).current_index = ((GlgList)items).start;

	for( int i = 0; i < size; ++i ) {
	    Object elem = items.object_kind == 10 ?
		((GlgList)items).lsGetElemSetNext() : ((GlgDynArray)items).array[ i ];
	    // Browser lists format each element through BrowserItemString. Otherwise an element may be
	    // a plain String, a data point whose data object is a string value, or a string value
	    // itself; any other type fails its cast.
	    String str = browser_type != 0 ?
		BrowserItemString( (GlgObject)elem, browser_type, highlight_list, suffix,
				   sort_type, dual_display, tag_type ) :
		elem instanceof String ? (String)elem :
		elem instanceof GlgDataPoint ?
		((GlgSDataValue)((GlgDataPoint)elem).data_obj).value :
		((GlgSDataValue)elem).value;

	    // The container receives the same string as the widget row, which keeps the indexes of
	    // both aligned.
	    if( creating_list != null )
		((GlgContainer)creating_list).Add( str, 0, 0, null, null );
	    if( model != null )
		model.addElement( str );
	    else
		((List)list).add( str );
	}

	if( model != null )
	    ((JList<String>)list).setModel( model );
    }

    /**
     * A browser row: a resource's name, with suffix when it is in highlight_list (a data point by
     * its data object); a tag's name or, sorted by source (sort type 7), its source, and in dual
     * display of data tags the other one after it in brackets; an alarm's label. An empty name or
     * label shows as $unnamed, as in the browser's path.
     */
    static String BrowserItemString( GlgObject item, int browser_type, GlgObject highlight_list,
				     String suffix, int sort_type, boolean dual_display,
				     int tag_type ) {
	// A data point is looked up through its data object for the alarm and highlight tests, while
	// its own name is what the default row shows.
	GlgObject data = item.object_kind == 3 ? ((GlgDataPoint)item).data_obj : item;
	switch( browser_type ) {
	  case 4:
	    // With no tag found, the row shows the placeholder.
	    GlgTag tag = (GlgTag)GlgBrowserHandler.obGetTag( item, 0, true );
	    if( tag == null )
		return Unnamed( null );
	    // For example, a tag named Pump1 with source plant/p1, at sort type 7 with dual display
	    // and tag_type 1, gives "plant/p1 (Pump1)". At any other sort type it gives "Pump1
	    // (plant/p1)".
	    String str = Unnamed( sort_type == 7 ? tag.tag_source : tag.tag_name );
	    return dual_display && tag_type == 1 ?
		str + " (" + Unnamed( sort_type == 7 ? tag.tag_name : tag.tag_source ) + ")" : str;

	  case 5:
	    // The alarm row's text is the string value held by the data object of the alarm's obj1
	    // point.
	    GlgObject alarm = ((GlgDataValue)data).alarm_obj;
	    return Unnamed( alarm == null ? null :
			    ((GlgSDataValue)((GlgDataPoint)((GlgXform)alarm).obj1).data_obj).value );

	  default:
	    // The suffix is added only when highlight_list and suffix are both given and data is found
	    // in the list. For example, the name Level with suffix * gives Level*.
	    return highlight_list != null && suffix != null &&
		highlight_list.GetIndexInternal( data ) >= 0 ? item.name + suffix : item.name;
	}
    }

    static String Unnamed( String name ) {
	return name == null || name.length() == 0 ? "$unnamed" : name;
    }

    /**
     * Passes the selection of a list and its double clicks to listener.
     */
    static void AddListSelectionListener( Object list, Object listener ) {
	// A JList reports selection through ListSelectionListener. An AWT List reports selection as
	// item events and double clicks as action events, so the listener must implement the
	// interfaces for whichever kind it is given. A listener that is also a MouseListener gets
	// mouse events from either kind.
	if( list instanceof JList )
	    ((JList<?>)list).addListSelectionListener( (ListSelectionListener)listener );
	else {
	    ((List)list).addItemListener( (ItemListener)listener );
	    ((List)list).addActionListener( (ActionListener)listener );
	}
	if( listener instanceof MouseListener )
	    ((Component)list).addMouseListener( (MouseListener)listener );
    }

    /**
     * Only the listed button, text field, combo box and list kinds receive the listener; any other
     * component is skipped without error.
     */
    static void AddActionListener( Object widget, ActionListener listener ) {
	if( widget instanceof AbstractButton )
	    ((AbstractButton)widget).addActionListener( listener );
	else if( widget instanceof JTextField )
	    ((JTextField)widget).addActionListener( listener );
	else if( widget instanceof JComboBox )
	    ((JComboBox<?>)widget).addActionListener( listener );
	else if( widget instanceof Button )
	    ((Button)widget).addActionListener( listener );
	else if( widget instanceof TextField )
	    ((TextField)widget).addActionListener( listener );
	else if( widget instanceof List )
	    ((List)widget).addActionListener( listener );
    }

    /**
     * The cast is unconditional, so the widget must implement ItemSelectable.
     */
    static void AddItemListener( Object widget, ItemListener listener ) {
	((ItemSelectable)widget).addItemListener( listener );
    }

    /** Scrollbars report adjustments; a Swing slider reports changes instead. */
    static void AddAdjustmentListener( Object widget, Object listener ) {
	if( widget instanceof JSlider )
	    ((JSlider)widget).addChangeListener( (ChangeListener)listener );
	else
	    ((Adjustable)widget).addAdjustmentListener( (AdjustmentListener)listener );
    }

    /** Swing text reports document changes; AWT text reports text events. */
    static void AddDocumentListener( Object widget, Object listener ) {
	if( widget instanceof JTextComponent )
	    ((JTextComponent)widget).getDocument().addDocumentListener( (DocumentListener)listener );
	else
	    ((TextComponent)widget).addTextListener( (TextListener)listener );
    }

    /**
     * A null widget, or a component outside these label-bearing kinds, is left unchanged.
     */
    static void SetMotifLabel( GlgObject vp, String label ) {
	Object widget = GetNativeWidget( vp );
	if( widget instanceof AbstractButton )
	    ((AbstractButton)widget).setText( label );
	else if( widget instanceof JLabel )
	    ((JLabel)widget).setText( label );
	else if( widget instanceof Button )
	    ((Button)widget).setLabel( label );
	else if( widget instanceof Checkbox )
	    ((Checkbox)widget).setLabel( label );
	else if( widget instanceof Label )
	    ((Label)widget).setText( label );
    }

    /**
     * Enables the native widget of a viewport; drawn viewports take their state from the handler.
     */
    static void SetObjectSensitivity( GlgObject vp, boolean sensitive ) {
	// For a viewport, the outer widget, which may be a scroll pane, is enabled, and so is the
	// inner view that GetNativeWidget gives. The second call is skipped when both are the same
	// component. A screen passed directly reaches only the second step.
	Object widget = vp.object_kind == 13 ? ((GlgScreen)((GlgViewport)vp).screen).widget : null;
	if( widget != null )
	    ((Component)widget).setEnabled( sensitive );
	Object inner = GetNativeWidget( vp );
	if( inner != widget && inner != null )
	    ((Component)inner).setEnabled( sensitive );
    }

    /**
     * Sets HandlerDisabled of the viewport named name inside vp.
     */
    static void SetNamedObjectSensitivity( GlgObject vp, String name, boolean sensitive,
					   boolean generate_error ) {
	// Returns quietly when no matching object is found; generate_error is passed on to the lookup.
	GlgObject obj = GlgResUtil.obGetTypedResource( vp, name, 50, 0, generate_error, false );
	if( obj == null )
	    return;

	// Anything other than kind 13 is cast to GlgLightViewport. The double value of its
	// handler_disabled data point becomes 0 when sensitive and 1 when not, and msChange is then
	// sent for that value.
	GlgObject disabled = obj.object_kind == 13 ?
	    ((GlgViewport)obj).handler_disabled : ((GlgLightViewport)obj).handler_disabled;
	GlgObject value = ((GlgDataPoint)disabled).data_obj;
	((GlgDDataValue)value).value = sensitive ? 0. : 1.;
	GlgMessage.msChange( value );
    }

    /**
     * This and the three option helpers below use JComboBox for Swing and otherwise cast to an AWT
     * Choice.
     */
    static int GetOptionSelectedIndex( Object widget ) {
	if( widget instanceof JComboBox )
	    return ((JComboBox<?>)widget).getSelectedIndex();
	return ((Choice)widget).getSelectedIndex();
    }

    static void SetMotifOptionHistory( Object widget, int index ) {
	if( widget instanceof JComboBox )
	    ((JComboBox<?>)widget).setSelectedIndex( index );
	else
	    ((Choice)widget).select( index );
    }

    static void RemoveAllOptionItems( Object widget ) {
	if( widget instanceof JComboBox )
	    ((JComboBox<?>)widget).removeAllItems();
	else
	    ((Choice)widget).removeAll();
    }

    static void AddOptionItem( Object widget, String item ) {
	if( widget instanceof JComboBox )
	    ((JComboBox<Object>)widget).addItem( item );
	else
	    ((Choice)widget).add( item );
    }
}
