/*
 * Drives an option-menu or combo-box widget for a viewport and keeps the widget, a hierarchy of
 * handler data and the SelectedIndex and SelectedItem resources in step. EntryPoint dispatches on
 * the event type. Setup builds the hdata container (Format, Origin, links to SelectedIndex and
 * SelectedItem, and an ItemList dynamic array), registers this object as the widget's item
 * listener and fills the widget through UpdateOption. Named messages edit or query ItemList.
 * UpdateOption rebuilds the widget through CreateOptionMenu, then SelectOptionItem writes the
 * chosen string and index back. The shared SuppressCallback flag is raised while the code itself
 * changes the widget, so OptionSelection and the case-2 event ignore those changes.
 */
package com.syrilor;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Acts both as the handler attached to the viewport and as the item listener of its widget; the
 * viewport field is overwritten on every EntryPoint call, so one instance follows the viewport of
 * its latest event.
 */
class GlgNOptionHandler implements GlgHandler, ItemListener {

    /**
     * Raised around programmatic widget changes in UpdateOption and SetOptionHistory; both save
     * and restore the previous value instead of clearing it, so an outer suppression stays in
     * force.
     */
    boolean SuppressCallback;

    /**
     * Kept in a field because itemStateChanged, and through it OptionSelection, receive no
     * viewport of their own.
     */
    GlgObject viewport;

    /**
     * Returns a new handler with no state carried over: SuppressCallback is false and viewport is
     * null until its first EntryPoint call.
     */
    @Override
    public GlgHandler Clone() {
        return new GlgNOptionHandler();
    }

    @Override
    public void EntryPoint(GlgCallEvent e) {
        viewport = e.object;

        switch( e.type ) {

        case 1: // Set up the handler.
            // Setup accepts only object kind 13; the casts to GlgViewport used to reach the screen
            // widget depend on this check.
            if( viewport.object_kind != 13 ) {
                GlgGlobal.ErrorHandler( "Invalid viewport of the handler.",
                                        2, null );
                break;
            }

            // The screen widget must be of type 21, the only type CreateOptionMenu will fill.
            if( ((GlgScreen)(((GlgViewport)viewport).screen)).widget_type != 21 ) {
                GlgGlobal.ErrorHandler( "Invalid widget type for GlgNOption handler.",
                                        2, null );
                return;
            }

            SuppressCallback = false;

            // Read from the viewport before hdata exists; when it is null, nothing is added to
            // hdata and the widget starts empty.
            GlgObject init_item_list = GlgResUtil.obGetTypedResource( viewport,
                                                 "InitItemList", 9, 1, false, true );

            // Setup hierarchy.
            GlgObject hdata = GlgHUtil.CreateMessage( viewport );
            // hdata becomes the viewport's handler data; every later method finds ItemList,
            // SelectedIndex and SelectedItem through it, and treats a null hdata as an unset
            // handler.
            if( viewport.object_kind == 13 )
                ((GlgViewport)viewport).hdata = hdata;
            else
                ((GlgLightViewport)viewport).hdata = hdata;

            GlgResUtil.obSetTypedResourceGen( hdata, "Format", 1, "Option", false, false );

            // Origin takes the viewport name, or an empty string when the viewport has no name.
            GlgResUtil.obSetTypedResourceGen( hdata, "Origin", 1,
                                              viewport.name != null ? viewport.name : "", false, false );

            if( init_item_list != null )
                ((GlgContainer)hdata).Add( init_item_list, 0, 0, null, null );

            GlgObject init_selected_index = GlgResUtil.obGetTypedResource( viewport,
                                                 "InitSelectedIndex", 2, 2, false, true );

            if( init_selected_index != null )
                ((GlgContainer)hdata).Add( init_selected_index, 0, 0, null, null );

            GlgObject selected_index = GlgResUtil.obGetTypedResource( viewport,
                                                 "SelectedIndex", 2, 2, false, true );

            // Without a SelectedIndex resource on the viewport, a new named data value is created
            // so hdata still has something to link to.
            if( selected_index == null ) {
                selected_index = new GlgDDataValue( null );
                selected_index.name = "SelectedIndex";
            }

            // hdata holds a hard link to this object under the name SelectedIndex, and later
            // lookups through hdata reach it by that name.
            GlgObject link = GlgResourceReference.obCreateHardLink( selected_index, "SelectedIndex", null );
            ((GlgContainer)hdata).Add( link, 0, 0, null, null );

            // Starting index is InitSelectedIndex when present, otherwise 0; for example
            // InitSelectedIndex 2 stores 2, and UpdateOption then selects the third item if the
            // list is long enough.
            if( init_selected_index != null )
                ((GlgDDataValue)selected_index).value = ((GlgDDataValue)init_selected_index).value;
            else
                ((GlgDDataValue)selected_index).value = 0;

            GlgMessage.msChange( selected_index );

            GlgObject selected_item = GlgResUtil.obGetTypedResource( viewport,
                                            "SelectedItem", 2, 1, false, true );

            // A missing SelectedItem gets a new named string value holding null; an existing one
            // is cleared to an empty string and a change is sent, since UpdateOption sets it from
            // the list afterwards.
            if( selected_item == null ) {
                selected_item = new GlgSDataValue( (String)null );
                selected_item.name = "SelectedItem";
            } else {
                ((GlgSDataValue)selected_item).value = "";
                GlgMessage.msChange( selected_item );
            }

            link = GlgResourceReference.obCreateHardLink( selected_item, "SelectedItem", null );
            ((GlgContainer)hdata).Add( link, 0, 0, null, null );

            // Create a new dynamic array on the fly - the user can access
            // it by calling GetItemList message.
            GlgObject arr = new GlgDynArray( 2, 0,0 );
            // Named ItemList so UpdateOption, SelectOptionItem and the named messages can find it;
            // CreateOptionMenu refills it with the strings shown in the widget.
            arr.name = "ItemList";
            ((GlgContainer)hdata).Add( arr, 0, 0, null, null );

            // The global Swing flag picks the widget class: a JComboBox under Swing, an AWT Choice
            // otherwise; either one delivers itemStateChanged to this handler.
            if( GlgGlobal.use_swing )
                ((JComboBox)((GlgScreen)(((GlgViewport)viewport).screen)).widget).addItemListener( this );
            else
                ((Choice)((GlgScreen)(((GlgViewport)viewport).screen)).widget).addItemListener( this );

            // trigger_cb is false, so SelectOptionItem stores the index and string without calling
            // SetOptionHistory; a non-empty fill has already shown the first item.
            UpdateOption( viewport, init_item_list, false );
            break;

        // Once hdata is null, the other cases and methods either return early or report an unset
        // handler.
        case 4: // Release the handler data.
            if( viewport.object_kind == 13 )
                ((GlgViewport)viewport).hdata = null;
            else
                ((GlgLightViewport)viewport).hdata = null;
            break;

        // Only marks the handler's setup as invalid, and only while hdata exists; the widget is
        // not touched.
        case 3:
            if( (viewport.object_kind == 13 ?
                 ((GlgViewport)viewport).hdata : ((GlgLightViewport)viewport).hdata) == null )
                return;
            (viewport.object_kind == 13 ?
             ((GlgViewport)viewport).handler : ((GlgLightViewport)viewport).handler).setup_valid = false;
            break;

        // Reapplies the stored SelectedIndex and moves the widget to it (trigger_cb true), unless
        // suppression is active or the handler is unset.
        case 2:
            if( SuppressCallback || (viewport.object_kind == 13 ?
                ((GlgViewport)viewport).hdata : ((GlgLightViewport)viewport).hdata) == null )
                break;

            SelectOptionItem( viewport, 's', 0, true );

            break;

        case 6: // Process an action message or pass it to the parent.
            hdata = ( viewport.object_kind == 13 ?
                                 ((GlgViewport)viewport).hdata : ((GlgLightViewport)viewport).hdata );
            if( hdata == null )
                break;

            GlgObject message = e.message;

            String action = (String) GlgResUtil.obGetTypedResourceGen( message,
                                                "Action", 1, true, false, false );

            // Standard actions are consumed here; any other action goes on to the parent.
            if( GlgHUtil.ProcessStandardActions( action, viewport, hdata ) )
                break;

            GlgHUtil.SendParentMessage( viewport, message );
            break;

        case 8: // Handle a named message.
            hdata = ( viewport.object_kind == 13 ?
                                 ((GlgViewport)viewport).hdata : ((GlgLightViewport)viewport).hdata );

            if( hdata == null ) {
                GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.",
                                        2, null );
                break;
            }

            // Each named message sets e.used only when it was handled; when ItemList is missing,
            // AddItem, DeleteItem and GetItemCount leave it unchanged.
            if( e.message_name.equals("SetInitItemList") ) {
                // InitItemList is looked up in hdata, where setup added it if the viewport had
                // one.
                init_item_list = (GlgObject)GlgResUtil.obGetTypedResourceGen
                    ( hdata, "InitItemList", 4, true, false, false );

                e.used = UpdateOption( viewport, init_item_list, true );
            }
            else if( e.message_name.equals("SetItemList") ) {
                // The new list arrives in data1; because it differs from ItemList, UpdateOption
                // copies its strings into ItemList as well as into the widget.
                GlgObject item_list = (GlgObject) e.data1;

                e.used = UpdateOption( viewport, item_list, true );
            }
            else if( e.message_name.equals("GetItemList") ) {
                GlgObject item_list = (GlgObject)GlgResUtil.obGetTypedResourceGen
                    ( hdata, "ItemList", 4, true, false, false );
                if( item_list != null ) {
                    e.rval = item_list;
                    e.used = true;
                }
	    }
            else if( e.message_name.equals("UpdateItemList") ) {
                GlgObject item_list = (GlgObject)GlgResUtil.obGetTypedResourceGen
                    ( hdata, "ItemList", 4, true, false, false );

                // Passing ItemList itself makes UpdateOption refresh the widget from it without
                // flushing and refilling the stored list.
                e.used = UpdateOption( viewport, item_list, true );
            }
            else if( e.message_name.equals("AddItem") ) {
                GlgObject item_list = (GlgObject)GlgResUtil.obGetTypedResourceGen
                    ( hdata, "ItemList", 4, true, false, false );

                // AddItem inserts data1 into ItemList with position argument data2, or 0 when
                // data2 is null; the widget keeps its old items until UpdateItemList is sent.
                if( item_list == null )
                    break;

                ((GlgContainer)item_list).Add( e.data1, e.data2 == null ? 0 : ((Integer) e.data2).intValue(), 0, null, null );

                e.used = true;
            }
            else if( e.message_name.equals("DeleteItem") ) {
                GlgObject item_list = (GlgObject)GlgResUtil.obGetTypedResourceGen
                    ( hdata, "ItemList", 4, true, false, false );
                // DeleteItem removes at the index in data1, or 0 when data1 is null; as with
                // AddItem, the widget is refreshed only by a later update message.
                if( item_list == null )
                    break;

                ((GlgContainer)item_list).Delete( e.data1 == null ? 0 : ((Integer) e.data1).intValue(), 0, null, false, null, null );

                e.used = true;
            }
            else if( e.message_name.equals("GetItemCount") ) {
                GlgObject item_list = (GlgObject)GlgResUtil.obGetTypedResourceGen
                    ( hdata, "ItemList", 4, true, false, false );
                if( item_list == null )
                    break;

                // The count is the dynamic array's size field, returned boxed in rval.
                e.rval = new Integer( ((GlgDynArray)item_list).size );
                e.used = true;
            }

            break;
        }
    }

    /**
     * Rebuilds the widget from item_list and then restores the selection; it returns false after
     * reporting an error when hdata or any of the three hdata resources is missing, and true
     * otherwise.
     */
    boolean UpdateOption( GlgObject viewport, GlgObject item_list, boolean trigger_cb ) {
        GlgObject hdata = ( viewport.object_kind == 13 ?
                                       ((GlgViewport)viewport).hdata : ((GlgLightViewport)viewport).hdata );

        if( hdata == null ) {
            GlgGlobal.ErrorHandler( "Unset option handler.", 2, null );
            return false;
        }

        GlgObject item_list_elem = (GlgObject)GlgResUtil.obGetTypedResourceGen
            ( hdata, "ItemList", 4, true, false, false );

        if( item_list_elem == null ) {
            GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
                                    2, null );
            return false;
        }

        // The stored list is refilled only when a different list is supplied.
        GlgObject creating_list = null;

        // When item_list is ItemList itself, creating_list stays null, so the list is not flushed
        // while it is being read.
        if( item_list_elem != item_list )
            creating_list = item_list_elem;

        GlgObject selected_index = (GlgObject)GlgResUtil.obGetTypedResourceGen
            ( hdata, "SelectedIndex", 4, true, false, false );

        GlgObject selected_item = (GlgObject)GlgResUtil.obGetTypedResourceGen
            ( hdata, "SelectedItem", 4, true, false, false );

        if( selected_index == null || selected_item == null ) {
            GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
                                    2, null );
            return false;
        }

        // Suppression covers the whole widget rebuild, so the items removed and added there are
        // not taken as user choices.
        boolean save_suppress = SuppressCallback;
        SuppressCallback = true;

        CreateOptionMenu( viewport, item_list, creating_list );

        SuppressCallback = save_suppress;

        // A null or empty list sets index -1 and an empty item. Otherwise an index of -1, for
        // example one left by an earlier empty list, selects item 0, and any other stored index is
        // reapplied; index 3 with a 2-item list is out of range, so SelectOptionItem reports it
        // and falls back to 0.
        if( item_list == null || ((GlgDynArray)item_list).size == 0 ) {
            ((GlgDDataValue)selected_index).value = -1;
            GlgMessage.msChange( selected_index );

            ((GlgSDataValue)selected_item).value = "";
            GlgMessage.msChange( selected_item );
        } else {
            if( ((GlgDDataValue)selected_index).value == -1 ) 
                SelectOptionItem( viewport, 'd', 0, trigger_cb ); // Set default
            else
                SelectOptionItem( viewport, 's', 0, trigger_cb ); // Set selected
        }

        return true;
    }

    /**
     * Handles a user choice in the widget: it reads the widget's selected index, stores that index
     * and its string, then sends a Select message through hdata.
     */
    void OptionSelection() {
        GlgObject hdata = ( viewport.object_kind == 13 ?
                                       ((GlgViewport)viewport).hdata : ((GlgLightViewport)viewport).hdata );

        if( hdata == null ) {
            GlgGlobal.ErrorHandler( "Unset option handler.", 2, null );
            return;
        }

        // The choice is ignored while suppressed, and also when run mode is 1 or API edit mode is
        // set and the viewport lies inside the main drawing area viewport.
        if( SuppressCallback || (GlgGlobal.run_mode == 1 || GlgGlobal.api_edit_mode) &&
            GlgHIUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp, false ) ) 
            return;

        int index = GlgAWT.GetOptionSelectedIndex( ((GlgScreen)(((GlgViewport)viewport).screen)).widget );

        // trigger_cb is false because the widget already shows this selection.
        SelectOptionItem( viewport, 'd', index, false );

        GlgHUtil.UpdateSendMessage( viewport, hdata, "Select", null, true, false );
    }

    /**
     * With 's' the stored SelectedIndex is reapplied; any other src, such as 'd', uses index. A
     * valid index updates SelectedItem and SelectedIndex, sending a change only for values that
     * differ, and moves the widget only when trigger_cb is set.
     */
    void SelectOptionItem( GlgObject viewport, char src, int index, boolean trigger_cb ) {
        GlgObject hdata = ( viewport.object_kind == 13 ?
                                       ((GlgViewport)viewport).hdata : ((GlgLightViewport)viewport).hdata );
        if( hdata == null ) {
            GlgGlobal.ErrorHandler( "Unset option handler.", 2, null );
            return;
        }

        GlgObject selected_index = (GlgObject)GlgResUtil.obGetTypedResourceGen
            ( hdata, "SelectedIndex", 4, true, false, false );

        GlgObject selected_item = (GlgObject)GlgResUtil.obGetTypedResourceGen
            ( hdata, "SelectedItem", 4, true, false, false );

        if( selected_item == null || selected_index == null ) {
            GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
                                    2, null );
            return;
        }

        int selected_elem;
        switch( src ) {
        case 's': // Use the SelectedIndex value.
            selected_elem = (int)((GlgDDataValue)selected_index).value; break;
        case 'd': // Use default index (parameter).
        default:
            selected_elem = index; break;
        }

        GlgObject item_list_elem = (GlgObject)GlgResUtil.obGetTypedResourceGen
            ( hdata, "ItemList", 4, true, false, false );

        if( item_list_elem == null ) {
            GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!",
                                    2, null );
            return;
        }

        // An out-of-range index on a non-empty list reports an error and retries with 0 and
        // trigger_cb true; 0 is then in range, so the recursion stops after one step. An empty
        // list leaves everything unchanged.
        if( selected_elem >= 0 && selected_elem < ((GlgDynArray)item_list_elem).size ) {
            // ItemList holds plain strings, as CreateOptionMenu adds them.
            String option_elem = (String)((GlgDynArray)item_list_elem).array[selected_elem];

            // Null-aware comparison: two nulls count as equal, and a null against a string counts
            // as different.
            if( !(((GlgSDataValue)selected_item).value != null && option_elem != null ?
                  ((GlgSDataValue)selected_item).value.equals(option_elem) : ((GlgSDataValue)selected_item).value == option_elem) ) {
                ((GlgSDataValue)selected_item).value = option_elem;
                GlgMessage.msChange( selected_item );
            }

            if( ((GlgDDataValue)selected_index).value != selected_elem ) {
                ((GlgDDataValue)selected_index).value = selected_elem;
                GlgMessage.msChange( selected_index );
            }

            if( trigger_cb )
                SetOptionHistory( viewport, selected_elem );
        }
        else if( ((GlgDynArray)item_list_elem).size != 0 ) {
            GlgGlobal.ErrorHandler( "Option index out of range.",
                                    2, null );
            SelectOptionItem( viewport, 'd', 0, true );
        }
    }

    /**
     * Moves the widget selection to selected_elem with suppression raised, so any item event this
     * causes is not reported as a user choice.
     */
    void SetOptionHistory( GlgObject viewport, int selected_elem ) {
        boolean save_suppress = SuppressCallback;
        SuppressCallback = true;

        GlgAWT.SetMotifOptionHistory( ((GlgScreen)(((GlgViewport)viewport).screen)).widget, selected_elem );

        SuppressCallback = save_suppress;
    }

    void CreateOptionMenu( GlgObject viewport, GlgObject item_list, GlgObject creating_list ) {
    // Fills the widget with the items of the item list. The creating list,
    // if not null, is flushed and refilled with the same items.

        Object w = ((GlgScreen)(((GlgViewport)viewport).screen)).widget;
        int widget_type =  ((GlgScreen)(((GlgViewport)viewport).screen)).widget_type;

        if( widget_type != 21 ) {
            GlgGlobal.ErrorHandler( "Invalid option menu/combo box widget.",
                                    1, null );
            return;
        }

        // Flushed before the loop and refilled as elements are read, which is why it must never be
        // item_list itself.
        if( creating_list != null )
            ((GlgBasicContainer)creating_list).FlushI( 0 );

        // Delete old items from the widget.
        GlgAWT.RemoveAllOptionItems( w );

        int nelems = item_list != null ? ((GlgDynArray)item_list).size : 0;

        if( nelems == 0 ) return;

        // Kind 10 lists are walked with their own iterator from start; other lists are read as
        // dynamic arrays, with current_index pre-incremented from -1 to reach element 0 first.
        if( item_list.object_kind == 10 )
            ((GlgList)item_list).current_index = ((GlgList)item_list).start;
        else
            ((GlgDynArray)item_list).current_index = -1;

        for( int i=0; i<nelems; i++ ) {
            Object elem;

            if( item_list.object_kind == 10 )
                elem = ((GlgList)item_list).lsGetElemSetNext();
            else
                elem = ((GlgDynArray)item_list).array[ ++((GlgDynArray)item_list).current_index ];

            String str;

            // Element type 2 holds strings directly. Type 1 needs data objects of kind 2 or 3 with
            // data type 1, and for a data point the string comes from its data_obj. Any other
            // element stops the fill midway, leaving the items added so far in both the widget and
            // the creating list.
            switch( ((GlgDynArray)item_list).type ) {
            case 2:
                str = (String)elem;
                break;

            case 1: // Elements are data objects holding strings.
                if( ((GlgObject)elem).object_kind != 2 &&
                    ((GlgObject)elem).object_kind != 3 ||
                    (elem instanceof GlgDataPoint ? ((GlgDataPoint)elem).type : ((GlgDataValue)elem).type) != 1 ) {
                    GlgGlobal.ErrorHandler( "Invalid option menu list element type.",
                                            2, null );
                    return;
                }
                str = ((GlgSDataValue)( elem instanceof GlgDataPoint ? ((GlgDataPoint)elem).data_obj : elem )).value;
                break;

            default:
                GlgGlobal.ErrorHandler( "Invalid option menu list element type.",
                                        2, null );
                return;
            }

            if( creating_list != null ) 
                ((GlgContainer)creating_list).Add( str, 0, 0, null, null );

            GlgAWT.AddOptionItem( w, str );
        
        } // for

        /* Set the new widget size to adjust the button size to make sure
           that the label fits into it. */
        ((Component)w).setSize( ((Component)w).getPreferredSize() );

        // After a complete fill the widget shows the first item; UpdateOption applies the stored
        // selection afterwards.
        SetOptionHistory( viewport, 0 );

    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        // Deselection events are dropped, so each choice is processed once, on the item that
        // became selected.
        if( e.getStateChange() != ItemEvent.SELECTED )
            return;
        OptionSelection();
    }
}
