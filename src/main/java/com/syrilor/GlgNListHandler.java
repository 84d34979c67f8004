/*
 * Connects a list widget to a message object, hdata, that is stored on the viewport and carries
 * the items and selection state. EntryPoint handles the viewport's call events: type 1 builds
 * hdata, fills the widget and registers this handler as a listener, and type 8 answers named
 * messages that read or change items and states. Widget events reach ListSelection, which copies
 * the widget's selection into hdata and sends a Select message. In single-selection mode hdata
 * holds SelectedIndex and SelectedItem, and in multiple-selection mode it holds ItemStateList.
 * While the handler itself changes the widget, SuppressCallback is set so that the events this
 * causes are ignored.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Clone returns a new handler with no fields copied, so each viewport gets its own viewport, list
 * and SuppressCallback state.
 */
class GlgNListHandler implements GlgHandler, ItemListener, ActionListener, ListSelectionListener, MouseListener
{
    GlgObject viewport;   // viewport that this hierarchy is attached to.
    /**
     * Widget object from GlgAWT.GetMotifListWidget, assigned at the end of the type-1 branch;
     * ListSelection and mouseClicked read it.
     */
    Object list;
    /**
     * While true, ListSelection returns at once. UpdateList and SetListItemsState save the prior
     * value and restore it afterwards, so a nested call does not clear it early.
     */
    boolean SuppressCallback;

    public GlgHandler Clone()
    { return new GlgNListHandler(); }

    /**
     * viewport is reassigned from ce.object on every call; event types with no case here do
     * nothing more.
     */
    public void EntryPoint( GlgCallEvent ce )
    {
	GlgObject initial_selection = null, selected_index = null;

	viewport = ce.object;

	switch ( ce.type )
	{
	case 1:
	    // Only object_kind value 13 is accepted here, so during setup the viewport is always cast to
	    // GlgViewport.
	    if ( viewport.object_kind != 13 )
	    {
		GlgGlobal.ErrorHandler( "Invalid viewport of the handler.",
				 2, null );
		return;
	    }

	    // Only widget types 25, 27 and 28 pass. Any other type reports an error and leaves hdata
	    // unset, so type-8 messages later fail with the setup error.
	    int wtype = ((GlgScreen)((GlgViewport)viewport).screen
			).widget_type;

	    switch( wtype )
	    {
	    case 25:
	    case 27:
	    case 28:
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid widget type for GlgNList handler.",
				 2, null );
		return;
	    }

	    SuppressCallback = false;

	    // A null InitItemList is simply not added to hdata, and UpdateList then gets null items
	    // and builds zero item states.
	    GlgObject items =
		GlgResUtil.obGetTypedResource( viewport, "InitItemList",
					   9, 1,
					   false, true );

	    GlgObject hdata = GlgHUtil.CreateMessage( viewport );

	    // hdata is attached to the viewport before it is filled, because UpdateList and
	    // SelectSingleListItem below look it up through the viewport.
	    if ( viewport.object_kind == 13 )
		((GlgViewport)viewport).hdata = hdata;
	    else
		((GlgLightViewport)viewport).hdata = hdata;

	    GlgResUtil.obSetTypedResourceGen( hdata, "Format",
					      1, "List",
					      false, false );

	    // A viewport with a null name gives an empty Origin string.
	    GlgResUtil.obSetTypedResourceGen( hdata, "Origin",
			1, viewport.name!=null ?
			viewport.name : "", false, false );

            if ( items != null )
		((GlgContainer)hdata).Add( items, 0, 0, null, null );

	    boolean ListMultipleSelection = GlgAWT.ListMultipleSelection( viewport );

	    if ( !ListMultipleSelection )
	    {
		/* Setup SelectedIndex in the message. */

		initial_selection =
		    GlgResUtil.obGetTypedResource( viewport, "InitSelectedIndex",
				   2, 2,
				   false, true );

		if ( initial_selection != null )
		    ((GlgContainer)hdata).Add( initial_selection, 0, 0, null, null );

		selected_index =
		    GlgResUtil.obGetTypedResource( viewport, "SelectedIndex",
			    2, 2,
			    false, true );

		// A viewport with no SelectedIndex resource gets a new unnamed-parent value, so the
		// message still carries one for ListSelection to write.
		if ( selected_index == null )
		{
		    selected_index = new GlgDDataValue( null );
		    selected_index.name = "SelectedIndex";
		}

		GlgObject selected_index_ref =
		    GlgResourceReference.obCreateHardLink( selected_index,
					  "SelectedIndex", null );

		((GlgContainer)hdata).Add( selected_index_ref, 0, 0, null, null );
		((GlgDDataValue)selected_index).value = -1;
		GlgMessage.msChange( selected_index );

		/* Setup SelectedItem in the message. */

		GlgObject selected_item =
		    GlgResUtil.obGetTypedResource( viewport, "SelectedItem",
				   2, 1,
				   false, true );

		// An existing SelectedItem is cleared to the empty string to match the -1 index, while a
		// newly made one keeps a null value.
		if ( selected_item == null )
		{
		    selected_item = new GlgSDataValue( (String) null );
		    selected_item.name = "SelectedItem";
		}
		else
		{
		    ((GlgSDataValue)selected_item).value = "";
		    GlgMessage.msChange( selected_item );
		}

		GlgObject selected_item_ref =
		    GlgResourceReference.obCreateHardLink( selected_item,
					"SelectedItem", null );

		((GlgContainer)hdata).Add( selected_item_ref, 0, 0, null, null );
	    }
	    else  // create ItemStateList for multiple selection.
	    {
		// Filled by UpdateList with one GlgInteger per item, 0 for unselected and nonzero for
		// selected.
		GlgObject item_state_list = new GlgDynArray( 3, 0, 0 );
		item_state_list.name = "ItemStateList";
		((GlgContainer)hdata).Add( item_state_list, 0, 0, null, null );
	    }

	    /* Setup ItemList in the message. */

	    GlgObject item_list = new GlgDynArray( 2, 0, 0 );

	    item_list.name = "ItemList";
	    ((GlgContainer)hdata).Add( item_list, 0, 0, null, null );

	    // Called only after hdata has ItemList and the selection resources for its mode, since
	    // UpdateList reports an error and returns false without them.
	    UpdateList( viewport, items );

	    /* Initialize list selection to the state specified in the
	     * InitSelectedIndex resource.
	     */
	    if ( !ListMultipleSelection && initial_selection != null )
	    {
		((GlgDDataValue)selected_index).value =
				((GlgDDataValue) initial_selection).value;

		GlgMessage.msChange( selected_index );
		// Action 115 makes SelectSingleListItem read back the index just copied and select that
		// row. For example, index 2 with three items selects the third item, while index 5 reports
		// an out-of-range error and resets to -1.
		SelectSingleListItem( viewport, 115, 0, 0 );
	    }

	    // The listener is attached only after the items and initial selection are in place, so
	    // filling the widget sends no Select message.
	    list = GlgAWT.GetMotifListWidget( viewport );

	    GlgAWT.AddListSelectionListener( list, this );
	    break;

	// Type 2 re-applies the stored SelectedIndex to the widget in single-selection mode.
	case 2:
	    hdata = ( viewport.object_kind == 13 ?
				   ((GlgViewport)viewport).hdata :
				   ((GlgLightViewport)viewport).hdata );
	    if ( hdata == null )
		return;

	    if ( !GlgAWT.ListMultipleSelection( viewport ) )
		SelectSingleListItem( viewport, 115, 0, 0 );
	    break;

	// Type 3 keeps hdata and only marks the viewport handler's setup_valid false.
	case 3:
	    if ( ( viewport.object_kind == 13 ?
			    ((GlgViewport)viewport).hdata :
			    ((GlgLightViewport)viewport).hdata ) == null )
		return;

	    ( viewport.object_kind == 13 ?
	      ((GlgViewport)viewport).handler :
	      ((GlgLightViewport)viewport).handler ).setup_valid = false;
	    break;

	// Once hdata is null, ListSelection ignores events and type-8 messages report the setup error.
	case 4:
	    if ( viewport.object_kind == 13 )
		((GlgViewport)viewport).hdata = null;
	    else
		((GlgLightViewport)viewport).hdata = null;
	    break;

	case 6:
	    hdata = ( viewport.object_kind == 13 ?
				   ((GlgViewport)viewport).hdata :
				   ((GlgLightViewport)viewport).hdata );
	    if ( hdata == null )
		return;

	    GlgObject mes = ce.message;

	    // If ProcessStandardActions returns false for the message's Action string, the message is
	    // passed to the parent viewport with SendParentMessage.
	    if ( !GlgHUtil.ProcessStandardActions(
		   (String)GlgResUtil.obGetTypedResourceGen( mes, "Action",
					1,
					true, false, false ),
		    viewport, hdata ) )
		GlgHUtil.SendParentMessage( viewport, mes );
	    break;

	case 8:
	    hdata = ( viewport.object_kind == 13 ?
			     ((GlgViewport)viewport).hdata :
			     ((GlgLightViewport)viewport).hdata );
	    if ( hdata == null )
	    {
		GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.",
				 2, null );
		return;
	    }

	    // Each branch sets ce.used only when it handles the message. An unknown name, or a missing
	    // resource that causes an early return, leaves ce.used unchanged.
	    if ( ce.message_name.equals( "SetInitItemList" ) )
	    {
		// InitItemList is present in hdata only if type 1 found one on the viewport.
		items = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"InitItemList", 4,
			true, false, false );

		ce.used = UpdateList( viewport, items );
	    }
	    else if ( ce.message_name.equals( "SetItemList" ) )
	    {
		items = (GlgObject) ce.data1;
		ce.used = UpdateList( viewport, items );
	    }
	    else if ( ce.message_name.equals( "GetItemList" ) )
	    {
		items = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemList", 4,
			true, false, false );

		if ( items != null )
		{
		    ce.rval = items;
		    ce.used = true;
		}
	    }
	    else if ( ce.message_name.equals( "UpdateItemList" ) )
	    {
		// Passing ItemList itself makes UpdateList see item_list == items and hand null as the old
		// list to MotifListAddItems.
		items = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemList", 4,
			true, false, false );

		ce.used = UpdateList( viewport, items );
	    }
	    else if ( ce.message_name.equals( "AddItem" ) )
	    {
		// AddItem and DeleteItem change only the ItemList container, with data2 or data1 giving
		// the position and 0 used when it is null. They do not touch the widget or ItemStateList,
		// so a later UpdateItemList is needed to refresh those.
		items = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemList", 4,
			true, false, false );
		if ( items == null )
		    return;

		((GlgContainer)items).Add( ce.data1,
						ce.data2 == null ? 0 :
					     ((Integer) ce.data2).intValue(),
						0, null, null );
		ce.used = true;
	    }
	    else if ( ce.message_name.equals( "DeleteItem" ) )
	    {
		items = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemList", 4,
			true, false, false );
		if ( items == null )
		    return;

		((GlgContainer)items).Delete(
				     ce.data1 == null ? 0 :
				     ((Integer) ce.data1).intValue(),
				     0, null, false, null, null );
		ce.used = true;
	    }
	    else if ( ce.message_name.equals( "ResetAllItemsState" ) )
	    {
		ce.used = SelectListItem( viewport, 'r', 0, 0 );
	    }
	    else if ( ce.message_name.equals( "SetItemStateList" ) )
	    {
		GlgObject item_state_list =
				      (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
				      "ItemStateList", 4,
				      true, false, false );
		if ( item_state_list == null )
		    return;

		GlgObject state_array = (GlgObject) ce.data1;

		// The incoming array must have exactly the current item count. Its elements are copied by
		// reference, so ItemStateList then shares the caller's GlgInteger objects.
		if ( state_array == null ||
		     ((GlgDynArray)state_array).size !=
		     ((GlgDynArray)item_state_list).size )
		{
		    GlgGlobal.ErrorHandler( "Null or invalid size of the list item state array.",
				     2, null );
		    return;
		}

		int cnt = ((GlgDynArray)item_state_list).size;
		for ( int n=0; n<cnt; ++n )
		    ((GlgDynArray)item_state_list).array[n] =
					    ((GlgDynArray)state_array).array[n];

		SetListItemsState( viewport, state_array, 0, 0 );
		ce.used = true;
	    }
	    else if ( ce.message_name.equals( "GetItemStateList" ) )
	    {
		GlgObject item_state_list = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemStateList", 4,
			true, false, false );
		if ( item_state_list == null )
		    return;

		ce.rval = item_state_list;
		ce.used = true;
	    }
	    else if ( ce.message_name.equals( "GetItemState" ) )
	    {
		GlgObject item_state_list =
			(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemStateList", 4,
			true, false, false );
		if ( item_state_list == null )
		    return;

		// data1 must be a non-null Integer inside the list bounds; rval is the stored GlgInteger
		// state object itself.
		ce.rval = ((GlgDynArray) item_state_list).array[
					     ((Integer) ce.data1).intValue() ];
		ce.used = true;
	    }
	    else if ( ce.message_name.equals( "SetItemState" ) )
	    {
		// Sends action 'd' (100) with index data1 and state data2. In single-selection mode, data2
		// of 0 clears the selection and any other value selects data1.
		ce.used = SelectListItem( viewport, 'd',
					  ((Integer) ce.data1).intValue(),
					  ((Integer) ce.data2).intValue() );
	    }
	    else if ( ce.message_name.equals( "GetItemCount" ) )
	    {
		items = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemList", 4,
			true, false, false );
		if ( items == null )
		    return;

		ce.rval = new Integer( ((GlgDynArray) items).size );
		ce.used = true;
	    }
	    else if ( ce.message_name.equals( "GetSelectedItemList" ) )
	    {
		GlgObject item_state_list =
		    (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemStateList", 4,
			true, false, false );

		item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"ItemList", 4,
			true, false, false );

		if ( item_state_list == null || item_list == null )
		    return;

		// rval is set before the loop, so an empty list is still returned. It collects the
		// ItemList entries whose state is nonzero; for example, states 1,0,1 over A,B,C give A and
		// C.
		GlgObject result_list = new GlgDynArray( 2, 0, 0 );

		ce.rval = result_list;
		ce.used = true;

		int cnt = ((GlgDynArray)item_state_list).size;
		for ( int n=0; n<cnt; ++n )
		{
		    if ( ((GlgInteger)
				 ((GlgDynArray)item_state_list).array[n]).ivalue != 0 )
			((GlgContainer)result_list).Add(
				 ((GlgDynArray)item_list).array[n],
				 0, 0, null, null );
		}
	    }
	    break;
	}
    }

    // List selection changed.

    void ListSelection( boolean tentative, boolean double_click )
    {
	// tentative is false only for an ItemEvent deselection. double_click adds "DoubleClick" to the
	// outgoing Select message.
	GlgObject hdata = ( viewport.object_kind == 13 ?
			       ((GlgViewport)viewport).hdata :
			       ((GlgLightViewport)viewport).hdata );
	if ( hdata == null || SuppressCallback )
	    return;

	/* Ignore list events for lists inside the main drawing area
	 * in run mode 1 or in the API edit mode.
	 */
	if ( ( GlgGlobal.run_mode == 1 ||
	       GlgGlobal.api_edit_mode ) &&
	     GlgHIUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp, false ) )
	    return;

	boolean multiple_selection = GlgAWT.ListMultipleSelection( viewport );

	// Each stored state is overwritten with the widget's selected flag, but only where the two
	// differ. The loop uses the ItemStateList size, so it relies on that size matching the
	// widget's row count.
	if ( multiple_selection )
	{
	    GlgObject item_state_list =
		(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
		"ItemStateList", 4,
				true, false, false );

	    if ( item_state_list == null )
	    {
		GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
				 2, null );
		return;
	    }

	    /* Transfer list selection state. */

	    int cnt = ((GlgDynArray)item_state_list).size;
	    for ( int n=0; n<cnt; ++n )
	    {
		boolean selected =
			   GlgAWT.MotifIsListItemSelected( list, n );

		if ( selected !=
		     (((GlgInteger)
		      ((GlgDynArray)item_state_list).array[n]).ivalue != 0) )
		    ((GlgInteger)((GlgDynArray)item_state_list).array[n]).ivalue =
			selected ? 1 : 0;
	    }
	}
	else // single-selection
	{
	    // A deselection in single mode sends nothing, so only newly selected items are recorded.
	    if ( !tentative )
		return;

	    GlgObject index_ref =
			(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"SelectedIndex", 4,
			true, false, false );

	    GlgObject item_ref =
			(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"SelectedItem", 4,
			true, false, false );

	    if ( index_ref == null || item_ref == null )
	    {
		GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
				 2, null );
		return;
	    }

	    // -1 from the widget means nothing is selected, and it yields an empty SelectedItem
	    // instead of a widget string lookup.
	    int index = GlgAWT.MotifGetListCurrIndex( list );
	    ((GlgDDataValue)index_ref).value = index;
	    GlgMessage.msChange( index_ref );

	    String selected_item =
		index == -1 ? "" : GlgAWT.MotifGetListCurrString( list );

	    ((GlgSDataValue)item_ref).value = selected_item;
	    GlgMessage.msChange( item_ref );
	}

	// Both modes end with one Select message. A deselection in single mode has already returned
	// before this point.
	GlgHUtil.UpdateSendMessage( viewport, hdata, "Select",
				    double_click ? "DoubleClick" : null,
				    true, false );
    }

    /**
     * Returns true only when hdata has ItemList plus ItemStateList (multiple mode) or both
     * selection values (single mode). Otherwise it reports the resource-name error and returns
     * false. A null hdata returns before SuppressCallback is touched.
     */
    boolean UpdateList( GlgObject viewport, GlgObject items )
    {
	GlgObject hdata = ( viewport.object_kind == 13 ?
			       ((GlgViewport)viewport).hdata :
			       ((GlgLightViewport)viewport).hdata );

	if ( hdata == null )
	{
	    GlgGlobal.ErrorHandler( "Unset list handler.",
			     2, null );
	    return false;
	}

	boolean suppress = SuppressCallback;
	SuppressCallback = true;

	GlgObject item_list =
		(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
		"ItemList", 4,
			true, false, false );

	if ( item_list != null )
	{
	    // When the new items are the ItemList container itself, null is passed as the old list.
	    if ( item_list == items ) // same container as the new items
		item_list = null;

	    if ( GlgAWT.ListMultipleSelection( viewport ) )
	    {
		GlgObject item_state_list =
			(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			 "ItemStateList", 4,
			 true, false, false );

		if ( item_state_list != null )
		{
		    // After FlushI( cnt ), slots 0 to cnt-1 each get a GlgInteger of 0, reusing existing
		    // objects and creating missing ones. For example, four items give states 0,0,0,0.
		    int cnt = items == null ? 0 : ((GlgDynArray)items).size;
		    ((GlgBasicContainer)item_state_list).FlushI( cnt );

		    for ( int n=0; n<cnt; ++n )
		    {
			GlgInteger iref = (GlgInteger)
			    ((GlgDynArray)item_state_list).array[n];

			if ( iref == null )
			{
			    iref = GlgUtil.NewIntegerValue( 0 );
			    ((GlgDynArray)item_state_list).array[n] = iref;
			}
			else
			    iref.ivalue = 0;
		    }

		    GlgAWT.MotifListAddItems( viewport, 0, items, item_list,
					      null, null, 0, false, 0 );
		    SuppressCallback = suppress;
		    return true;
		}
	    }
	    else
	    {
		GlgObject index_ref =
			(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"SelectedIndex", 4,
			true, false, false );

		GlgObject item_ref =
			(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
			"SelectedItem", 4,
			true, false, false );

		// The selection is cleared to -1 and "" before items load, so no old index refers into the
		// new list.
		if ( index_ref != null && item_ref != null )
		{
		    ((GlgDDataValue)index_ref).value = -1;
		    GlgMessage.msChange( index_ref );

		    ((GlgSDataValue)item_ref).value = "";
		    GlgMessage.msChange( item_ref );

		    GlgAWT.MotifListAddItems( viewport, 0, items, item_list,
					      null, null, 0, false, 0 );
		    SuppressCallback = suppress;
		    return true;
		}
	    }
	}

	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
			 2, null );
	SuppressCallback = suppress;
	return false;
    }

    /**
     * Chooses the helper from the widget's selection mode. The char action widens to its code: 'r'
     * to 114 and 'd' to 100, matching the cases in both helpers.
     */
    boolean SelectListItem( GlgObject viewport, char action, int index, int value )
    {
	if ( GlgAWT.ListMultipleSelection( viewport ) )
	    return SelectMultiListItem( viewport, action, index, value );
	else
	    return SelectSingleListItem( viewport, action, index, value );
    }

    /**
     * Resolves a target index from the action and stores its item string and index in hdata,
     * calling msChange only for values that changed. It then mirrors the selection in the widget.
     * Returns false if a resource is missing or the index is out of range.
     */
    boolean SelectSingleListItem( GlgObject viewport, int action, int index, int value )
    {
	GlgObject hdata = ( viewport.object_kind == 13 ?
			       ((GlgViewport)viewport).hdata :
			       ((GlgLightViewport)viewport).hdata );

	if ( hdata == null )
	{
	    GlgGlobal.ErrorHandler( "Unset list handler.",
			     2, null );
	    return false;
	}

	GlgObject index_ref =
		(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
		"SelectedIndex", 4, true, false, false );

	GlgObject item_ref =
		(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
		"SelectedItem", 4, true, false, false );

	if ( item_ref == null || index_ref == null )
	    return false;

	String str;
	int sind = -1;
	switch ( action )
	{
	case 114: // reset selection
	    sind = -1;
	    break;
	case 115: // use the current SelectedIndex value
	    // The stored double is truncated to int.
	    sind = (int) ((GlgDDataValue) index_ref).value;
	    break;
	// Reached by 'd' (100) from SetItemState. A value of 0 clears the selection and any other
	// value selects index; for example, index 3 with value 0 gives -1.
	default:
	    if ( value == 0 ) // reset selection
		sind = -1;
	    else
		sind = index;
	}

	if ( sind == -1 )
	    str = "";
	else
	{
	    GlgObject item_list =
		    (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
		    "ItemList", 4,
		    true, false, false );

	    if ( item_list == null )
	    {
		GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
				 2, null );
		return false;
	    }

	    if ( sind < 0 || sind >= ((GlgDynArray)item_list).size )
	    {
		GlgGlobal.ErrorHandler( "List index out of range.",
				 2, null );

		// The reset uses action 114, which needs no item lookup, so the recursion stops after one
		// level.
		if ( action == 115 )
		    SelectSingleListItem( viewport, 114, 0, 0 );
		return false;
	    }

	    str = (String) ((GlgDynArray)item_list).array[sind];
	}

	// When either side is null, reference inequality decides; otherwise equals does. This way
	// msChange fires only for a real change.
	if ( ( ((GlgSDataValue) item_ref).value == null || str == null ) ?
		((GlgSDataValue) item_ref).value != str :
		!((GlgSDataValue) item_ref).value.equals( str ) )
	{
	    ((GlgSDataValue) item_ref).value = str;
	    GlgMessage.msChange( item_ref );
	}

	if ( ((GlgDDataValue) index_ref).value != sind )
	{
	    ((GlgDDataValue) index_ref).value = sind;
	    GlgMessage.msChange( index_ref );
	}

	if ( sind == -1 )
	    SetListItemsState( viewport, null, -1, 0 );
	else
	    SetListItemsState( viewport, null, sind, 1 );

	return true;
    }

    /**
     * Actions other than 100 and 114, including 115, change nothing and still return true.
     */
    boolean SelectMultiListItem( GlgObject viewport, int action, int index, int value )
    {
	GlgObject hdata = ( viewport.object_kind == 13 ?
			       ((GlgViewport)viewport).hdata :
			       ((GlgLightViewport)viewport).hdata );

	if ( hdata == null )
	{
	    GlgGlobal.ErrorHandler( "Unset list handler.",
			     2, null );
	    return false;
	}

	GlgObject item_state_list =
		(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
		"ItemStateList", 4, true, false, false );

	if ( item_state_list == null )
	{
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
			     2, null );
	    return false;
	}

	switch ( action )
	{
	case 100: // 'd': set the state of one item
	    if ( index < 0 ||
		 index >= ((GlgDynArray)item_state_list).size )
	    {
		GlgGlobal.ErrorHandler( "List index out of range.",
				 2, null );
		return false;
	    }

	    ((GlgInteger) ((GlgDynArray)item_state_list).array[index]).ivalue =
								value;
	    SetListItemsState( viewport, null, index, value );
	    break;
	case 114: // 'r': reset the state of all items
	    int cnt = ((GlgDynArray)item_state_list).size;
	    for ( int n=0; n<cnt; ++n )
		((GlgInteger) ((GlgDynArray)item_state_list).array[n]).ivalue = 0;

	    // Passing the whole list makes SetListItemsState clear the widget and reapply every stored
	    // state.
	    SetListItemsState( viewport, item_state_list, 0, 0 );
	    break;
	}
	return true;
    }

    /**
     * With a state list, the widget is cleared and every entry is applied in turn. Without one, a
     * nonzero value selects index, while a zero value clears all rows when index is -1 and
     * otherwise deselects only index. The widget is looked up again from the viewport rather than
     * taken from the list field.
     */
    void SetListItemsState( GlgObject viewport, GlgObject item_state_list, int index, int value )
    {
	Object list = GlgAWT.GetMotifListWidget( viewport );
	boolean ListMultipleSelection = GlgAWT.ListMultipleSelection( viewport );
	boolean suppress = SuppressCallback;

	SuppressCallback = true;

	if ( item_state_list != null )
	{
	    GlgAWT.ListClearSelection( list, ListMultipleSelection );

	    int cnt = ((GlgDynArray)item_state_list).size;
	    for ( int n=0; n<cnt; ++n )
	    {
		GlgAWT.ListSetItemState( list, ListMultipleSelection, n,
				((GlgInteger)
			((GlgDynArray)item_state_list).array[n]).ivalue );
	    }
	}
	else if ( value != 0 )
	    GlgAWT.ListSetItemState( list, ListMultipleSelection, index, 1 );
	else if ( index == -1 )
	    GlgAWT.ListClearSelection( list, ListMultipleSelection );
	else
	    GlgAWT.ListSetItemState( list, ListMultipleSelection, index, 0 );

	SuppressCallback = suppress;
    }

    ///////////////////////////////////////////
    // List Java Event Listener
    ///////////////////////////////////////////

    public void itemStateChanged( ItemEvent e )
    {
	// A DESELECTED event passes tentative false, which single-selection ListSelection ignores.
	boolean selected = e.getStateChange() == ItemEvent.SELECTED;
	ListSelection( selected, false );
    }

    ///////////////////////////////////////////
    // List Java Event Listener
    ///////////////////////////////////////////

    public void actionPerformed( ActionEvent e )
    {
	// An action event is handled as a double click on the current selection.
	ListSelection( true, true );
    }

    ///////////////////////////////////////////
    // List Java Event Listener
    ///////////////////////////////////////////

    public void valueChanged( ListSelectionEvent e )
    {
	/* Skip all events but the last in the sequence - only notify about
	 * the final list item selection.
	 */
	if ( e.getValueIsAdjusting() )
	    return;

	ListSelection( true, false );
    }

    ///////////////////////////////////////////
    // Mouse Java Event Listener
    ///////////////////////////////////////////

    public void mouseClicked( MouseEvent e )
    {
	/* Only handle the double-click here.  Non double-click selection
	 * is processed in valueChanged().
	 */
	if ( e.getClickCount() == 2 &&
	     GlgSwing.LocationToIndex( list, e ) != -1 )
	    ListSelection( true, true );
    }

    /**
     * These MouseListener methods are required by the interface and do nothing.
     */
    public void mousePressed( MouseEvent e ) {}
    public void mouseReleased( MouseEvent e ) {}
    public void mouseEntered( MouseEvent e ) {}
    public void mouseExited ( MouseEvent e ) {}
}
