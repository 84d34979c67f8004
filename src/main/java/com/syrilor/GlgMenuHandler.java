/*
 * Drives a menu of buttons named Button0, Button1 and so on inside a viewport object: EntryPoint
 * switches on the event type, builds per-menu GlgMenuData in the type-1 branch and reads it back
 * in the other branches. Setup gathers the buttons into a dynamic array and decides whether they
 * act as a radiobox. It creates SelectedIndex, SelectedString and SelectedValue data and links
 * them into an outgoing message object along with the label and tooltip lists. SetStartIndex turns
 * a scroll position into the first label shown, and SetButtons then copies labels and tooltips
 * from that offset onto the buttons. Button messages update the selection, keep a single radiobox
 * button on and send the menu message on, while SetMenuState applies the stored index to the
 * buttons' OnState again.
 */
package com.syrilor;

class GlgMenuHandler implements GlgHandler
{
    /**
     * Returns the same instance rather than a copy; the class has no instance fields, so all
     * per-menu state lives in the hdata attached to each object.
     */
    public GlgHandler Clone()
    {
	return this;
    }

    public void EntryPoint( GlgCallEvent e )
    {
        GlgObject obj = e.object;
	GlgMenuData hdata = null;

	switch( e.type )
	{
	case 1:
	{
	    GlgObject state_list;
	    double selected_value = -1.;
	    int selected_index = -1;
	    String selected_string;
	    boolean toggles = false;
	    GlgObject selected_button = null;

	    // Only objects of kind 13 or 46 are accepted; every later branch casts kind 13 to
	    // GlgViewport and any other kind to GlgLightViewport.
	    if( obj.object_kind != 13 &&
		obj.object_kind != 46 )
	    {
		GlgGlobal.ErrorHandler(
		    "Invalid viewport of the handler.",
		    2,
		    null );
		return;
	    }

	    // hdata is attached to the object first so SetStartIndex, SetButtons and the later events
	    // can reach it through the object; valid stays false until the message objects are built.
	    hdata = new GlgMenuData();

	    if( obj.object_kind == 13 )
		((GlgViewport) obj).hdata = hdata;
	    else
		((GlgLightViewport) obj).hdata = hdata;

	    hdata.valid = false;
	    hdata.is_radiobox = false;
	    hdata.message_obj = null;
	    hdata.child_message_obj = null;
	    hdata.previous_index = -1;

	    // Every lookup here is optional; a missing SelectedIndex, SelectedString or SelectedValue
	    // leaves its field null, which keeps the menu from becoming a radiobox and is later
	    // replaced by a standalone value.
	    state_list = GlgResUtil.obGetTypedResource(
		obj, "InitStateList", 9, 2,
		false, true);
	    hdata.selected_index = GlgResUtil.obGetTypedResource(
		obj, "SelectedIndex", 2, 2,
		false, true);
	    hdata.selected_string = GlgResUtil.obGetTypedResource(
		obj, "SelectedString", 2, 1,
		false, true);
	    hdata.selected_value = GlgResUtil.obGetTypedResource(
		obj, "SelectedValue", 2, 2,
		false, true );

	    GlgObject label_list = GlgResUtil.obGetTypedResource(
		obj, "LabelList", 49, 1,
		false, true );

	    GlgObject tooltip_list = GlgResUtil.obGetTypedResource(
		obj, "TooltipList", 49, 1,
		false, true );

	    hdata.scroll_object = GlgResUtil.obGetTypedResource(
		obj, "ScrollObject", 50, 0,
		false, true );

	    GlgObject selected_index_obj1 = GlgResUtil.obGetTypedResource(
		obj, "InitSelectedIndex", 2, 2,
		false, true );

	    // InitSelectedIndex is truncated to int, e.g. 2.7 becomes 2; without it selected_index
	    // stays -1, meaning no initial selection.
	    if( selected_index_obj1 != null )
		selected_index = (int) ((GlgDDataValue) selected_index_obj1 ).value;

	    hdata.button_array = new GlgDynArray( 6, 0, 0 );
	    hdata.button_array.name = "ButtonArray";

	    int index = 0;

	    // Buttons are found by consecutive names and the scan stops at the first missing one, so
	    // Button0, Button1 and Button3 yield only two buttons.
	    for(;;)
	    {
		GlgObject group_obj = GlgResUtil.obGetTypedResource(
		    obj, "Button" + index, 50, 0, false, true );

		if( group_obj == null )
		    break;

		((GlgContainer) hdata.button_array).Add( group_obj, 0, 0, null, null );

		// Only Button0 is probed for OnState: if it has one, every button is treated as a toggle,
		// and the menu becomes a radiobox only when at least one of the three selection resources
		// exists.
		if( index == 0 )
		{
		    GlgObject tvalue_obj;

		    tvalue_obj = GlgResUtil.obGetTypedResource(
			group_obj, "OnState", 2, 2, false, true );

		    if( tvalue_obj != null )
		    {
			toggles = true;
			if( hdata.selected_index != null ||
			    hdata.selected_string != null ||
			    hdata.selected_value != null )
			    hdata.is_radiobox = true;
		    }
		}

		if( toggles )
		{
		    if( hdata.is_radiobox )
		    {
			// In a radiobox only the button at InitSelectedIndex is switched on and every other
			// one off; an index past the last button matches none, so all end up off.
			if( index == selected_index )
			{
			    selected_button = group_obj;

			    GlgResUtil.obSetTypedResourceGen(
				group_obj, "OnState", 2, 1., true, false );

			    // The selected value comes from the TokenValue in the selected button's own
			    // handler data when present; otherwise it stays -1.
			    if( hdata.selected_value != null )
			    {
				GlgObject button_hdata;
				GlgDouble token_value;

				button_hdata =
				    ( ( group_obj.object_kind == 13 ) ?
				      ((GlgViewport) group_obj).hdata :
				      ((GlgLightViewport) group_obj).hdata );

				if( button_hdata != null )
				{
				    token_value = (GlgDouble) GlgResUtil.obGetTypedResourceGen(
					button_hdata, "TokenValue", 2,
					true, false, false );

				    if( token_value != null )
				    {
					selected_value = token_value.dvalue;
					if( token_value != null )
					{
					    // The fetched GlgDouble is returned to the cache once its value has been
					    // copied out.
					    GlgUtil.FreeCacheObject(
						token_value, 4 );
					    token_value = null;
					}
				    }
				}
			    }
			}
			else
			{
			    GlgResUtil.obSetTypedResourceGen(
				group_obj, "OnState", 2, 0., true,false );
			}
		    }
		    else if( state_list != null &&
			     index < ( ( state_list.object_kind == 10 ) ?
				       ((GlgList) state_list).size :
				       ((GlgDynArray) state_list).size ) )
		    {
			// For plain toggles, element index of InitStateList sets that button's OnState;
			// buttons past the end of the list keep their state, and an element whose type is not
			// 2 only raises an error.
			GlgDataPoint init_state_obj = (GlgDataPoint)
			    ((GlgContainer) state_list).FindBy( index, 0, null );
			if( init_state_obj != null &&
			    init_state_obj.type == 2 )
			{
			    GlgResUtil.obSetTypedResourceGen( group_obj, "OnState", 2,
			      ((GlgDDataValue) init_state_obj.data_obj).value, true,false);
			}
			else
			{
			    GlgGlobal.ErrorHandler(
				"Invalid data type of InitStateList element:" + index,
				2, null );
			}
		    }
		}

		index++;
	    }
	    int button_index = index;

	    // Out-of-range initial indices collapse to -1: with 4 buttons, InitSelectedIndex 4 or -3
	    // both become -1, while 3 is kept.
	    if( selected_index >= button_index ||
		selected_index < -1 )
		selected_index = -1;

	    // previous_index tracks the button that is on, so the message branch knows which one to
	    // reset when another is pressed.
	    hdata.previous_index = selected_index;

	    // Missing selection resources are replaced by standalone values so the message branch can
	    // write to them without null checks.
	    if( hdata.selected_index == null )
	    {
		hdata.selected_index = new GlgDDataValue( null );
		hdata.selected_index.name = "SelectedIndex";
	    }

	    ((GlgDDataValue) hdata.selected_index).value = selected_index;

	    if( hdata.selected_string == null )
	    {
		hdata.selected_string = new GlgSDataValue( (String) null );
		hdata.selected_string.name = "SelectedString";
	    }

	    if( hdata.selected_value == null )
	    {
		hdata.selected_value = new GlgDDataValue( null );
		hdata.selected_value.name = "SelectedValue";
	    }

	    ((GlgDDataValue) hdata.selected_value).value = selected_value;

	    // Create hard links
	    GlgObject selected_index_link =
		GlgResourceReference.obCreateHardLink(
		    hdata.selected_index, "SelectedIndex", null );
	    GlgObject selected_string_link =
		GlgResourceReference.obCreateHardLink(
		    hdata.selected_string, "SelectedString", null );
	    GlgObject selected_value_link =
		GlgResourceReference.obCreateHardLink(
		    hdata.selected_value, "SelectedValue", null );

	    // The message carries Format Menu, Origin (the menu's name or an empty string) and Action,
	    // then the links and lists; GetScrollAmount and SetButtons read LabelList and TooltipList
	    // back from it, so these Adds must come before the scroll and button setup below.
	    hdata.message_obj = GlgHUtil.CreateMessage( obj );

	    GlgResUtil.obSetTypedResourceGen( hdata.message_obj, "Format",
		1, "Menu", false, false );
	    GlgResUtil.obSetTypedResourceGen( hdata.message_obj, "Origin",
		1,
		( ( obj.name != null ) ? obj.name : "" ),
		false, false );
	    GlgResUtil.obSetTypedResourceGen( hdata.message_obj, "Action",
		1, "Activate", false, false );

	    // Fill out the message object
	    if( selected_string_link != null )
		((GlgContainer) hdata.message_obj).Add( selected_string_link, 0, 0, null, null );

	    if( selected_value_link != null )
		((GlgContainer) hdata.message_obj).Add( selected_value_link, 0, 0, null, null );

	    if( selected_index_link != null )
		((GlgContainer) hdata.message_obj).Add( selected_index_link, 0, 0, null, null );

	    if( hdata.button_array != null )
		((GlgContainer) hdata.message_obj).Add( hdata.button_array, 0, 0, null, null );

	    if( label_list != null )
		((GlgContainer) hdata.message_obj).Add( label_list, 0, 0, null, null );

	    if( tooltip_list != null )
		((GlgContainer) hdata.message_obj).Add( tooltip_list, 0, 0, null, null );

	    // A second, reusable message sent to single buttons; its Format and Action are filled in
	    // each time before it is sent.
	    hdata.child_message_obj = GlgHUtil.CreateMessage( obj );

	    GlgResUtil.obSetTypedResourceGen( hdata.child_message_obj, "Origin",
		1,
		( ( obj.name != null ) ? obj.name : "" ),
		false, false );

	    // valid is set before SetStartIndex and SetButtons run; the other branches ignore or
	    // reject the menu while it is false.
	    hdata.valid = true;

	    // Without a ScrollObject the lists are shown from their first element.
	    if( hdata.scroll_object != null )
	    {
		SetStartIndex( obj, null, obj );
	    }
	    else
	    {
		hdata.start_index = 0;
	    }

	    SetButtons( obj );

	    // The string is read after SetButtons so it reflects the label copied onto the selected
	    // button from LabelList, or an empty string if there is none.
	    if( selected_button != null )
	    {
		selected_string = (String) GlgResUtil.obGetTypedResourceGen( selected_button,
		    "LabelString", 1, false, false, false );
		if( selected_string == null )
		    selected_string = "";
		((GlgSDataValue) hdata.selected_string).value = selected_string;
	    }
	}
	break;

	case 2:
	{
	    hdata = (GlgMenuData)
		( ( obj.object_kind == 13 ) ?
		  ((GlgViewport) obj).hdata :
		  ((GlgLightViewport) obj).hdata );

	    // Applies the stored SelectedIndex to the buttons again, but only once setup has
	    // completed.
	    if( hdata != null && hdata.valid )
		SetMenuState( obj );
	}
	break;

	case 3:
	    // Only a menu that has been set up has its handler's setup_valid flag cleared.
	    if( ( ( obj.object_kind == 13 ) ?
		  ((GlgViewport) obj).hdata :
		  ((GlgLightViewport) obj).hdata ) == null )
		return;

	    ( ( obj.object_kind == 13 ) ?
	      ((GlgViewport) obj).handler :
	      ((GlgLightViewport) obj).handler ).setup_valid = false;
	    break;

	case 4:
	    // With hdata dropped, every later branch treats the menu as not set up until the type-1
	    // event runs again.
	    if( obj.object_kind == 13 )
		((GlgViewport) obj).hdata = null;
	    else
		((GlgLightViewport) obj).hdata = null;
	    break;

	case 8:
	{
	    if( obj.object_kind == 13 )
	    {
		hdata = (GlgMenuData) ((GlgViewport) obj).hdata;
	    }
	    else
	    {
		hdata = (GlgMenuData) ((GlgLightViewport) obj).hdata;
	    }

	    if( hdata == null || !hdata.valid )
	    {
		GlgGlobal.ErrorHandler(
		    "Can't handle message: setup hierarchy first.",
		    2, null );
		return;
	    }

	    // Only GetItemCount is answered, with the number of buttons rather than labels; any other
	    // message name leaves e.used unchanged.
	    if( e.message_name.equals( "GetItemCount" ))
	    {
		int size = 0;
		if( hdata.button_array != null )
		    size = ((GlgDynArray) hdata.button_array).size;

		e.rval = new Integer( size );
		e.used = true;
	    }
	}
	break;

	case 5:
	{
	    if( obj == null )
		return;

	    if( obj.object_kind == 13 )
	    {
		hdata = (GlgMenuData) ((GlgViewport) obj).hdata;
	    }
	    else
	    {
		hdata = (GlgMenuData) ((GlgLightViewport) obj).hdata;
	    }

	    if( hdata == null || !hdata.valid )
		return;

	    // Runs only after setup; the menu message is passed to ProcessAbortButton along with the
	    // input event.
	    GlgHUtil.ProcessAbortButton( e.event, obj, hdata.message_obj );
	}
	break;

	case 6:
	{
	    GlgObject message = e.message;
	    String origin, action;
	    int selected_index;
	    String selected_string;
	    double selected_value;

	    if( obj.object_kind == 13 )
	    {
		hdata = (GlgMenuData) ((GlgViewport) obj).hdata;
	    }
	    else
	    {
		hdata = (GlgMenuData) ((GlgLightViewport) obj).hdata;
	    }

	    if( hdata == null || !hdata.valid )
		return;

	    action = (String) GlgResUtil.obGetTypedResourceGen( message,
		"Action", 1, true, false, false );

	    // Actions consumed by ProcessStandardActions end the handling here, before the origin is
	    // examined.
	    if( GlgHUtil.ProcessStandardActions( action, obj, hdata.message_obj ))
		break;

	    origin = (String) GlgResUtil.obGetTypedResourceGen( message,
		"Origin", 1, true, false, false );

	    // A message with no Origin, or an empty one, is passed on unchanged to the parent.
	    if( origin == null || origin.length() == 0 )
	    {
		GlgHUtil.SendParentMessage( obj, message );
		break;
	    }

	    // Scrolling relabels the buttons only when the start index actually changed, but an Update
	    // menu message is always sent.
	    if( origin.equals( "ScrollObject" ) )
	    {
		if( "ValueChanged".equals( action ) )
		{
		    if( SetStartIndex( obj, null, obj ) )
			SetButtons( obj );

		    GlgHUtil.UpdateSendMessage(
			obj, hdata.message_obj, "Update", null,
			true, false );
		}
		break;
	    }

	    // Origins that are neither ScrollObject nor Button-prefixed go to ProcessStandardOrigins
	    // first and, if not consumed, to the parent.
	    if( !origin.startsWith( "Button" ) )
	    {
		if( GlgHUtil.ProcessStandardOrigins(
			action, origin, obj, hdata.message_obj ))
		    break;

		GlgHUtil.SendParentMessage( obj, message );
		break;
	    }

	    // Button messages other than Activate or ValueChanged are dropped.
	    if( !"Activate".equals( action ) &&
		!"ValueChanged".equals( action ))
		break;

	    // Offset 6 skips the six-character Button prefix checked above, so Button3 yields 3, the
	    // button's position in button_array.
	    selected_index = GlgUtil.ScanInt( origin, 6 );

	    // Update selected_index object
	    ((GlgDDataValue) hdata.selected_index).value = selected_index;

	    // Get the string of the button selected
	    selected_string = (String) GlgResUtil.obGetTypedResourceGen( message,
		"LabelString", 1, false, false, false );
	    if( selected_string == null )
		selected_string = "";
	    // Set the selected string
	    ((GlgSDataValue) hdata.selected_string).value = selected_string;

	    // A button without TokenValue sets SelectedValue to -1.
	    GlgDouble token_value = (GlgDouble)
		GlgResUtil.obGetTypedResourceGen( message, "TokenValue",
		    2, true, false, false );

	    if( token_value != null )
	    {
		selected_value = token_value.dvalue;
		if( token_value != null )
		{
		    GlgUtil.FreeCacheObject( token_value, 4 );
		    token_value = null;
		}
	    }
	    else
	    {
		selected_value = -1.;
	    }

	    ((GlgDDataValue) hdata.selected_value).value = selected_value;

	    // Each of the three values is passed to obChangeLocalVP with the menu object only after
	    // all three have been written.
	    hdata.selected_index.obChangeLocalVP( obj );
	    hdata.selected_value.obChangeLocalVP( obj );
	    hdata.selected_string.obChangeLocalVP( obj );

	    if( hdata.is_radiobox )
	    {
		GlgDouble state;
		double state_value;
		GlgObject button;

		state = (GlgDouble)
		    GlgResUtil.obGetTypedResourceGen( message, "OnState",
		    2, true, false, false );

		// A radiobox button must report OnState; if it does not, an error is raised and no menu
		// message is sent.
		if( state == null )
		{
		    GlgGlobal.ErrorHandler(
			"Button of a radiobox is not a toggle button.",
			2, null );
		    break;
		}
		else
		{
		    state_value = state.dvalue;
		    if( state != null )
		    {
			GlgUtil.FreeCacheObject( state, 4 );
			state = null;
		    }
		}

		// A nonzero state means the pressed button turned on: the previously selected one, if
		// different, is sent Reset, previous_index moves to the new button and an Activate message
		// goes out. E.g. pressing Button2 while Button0 was on resets Button0 and sets
		// previous_index to 2.
		if( state_value != 0. )
		{
		    // Inactivate previously selected button.
		    if( hdata.previous_index != -1 &&
			hdata.previous_index != selected_index )
		    {
			button = (GlgObject) ((GlgDynArray) hdata.button_array).
			    array[ hdata.previous_index ];

			GlgResUtil.obSetTypedResourceGen(
			    hdata.child_message_obj, "Format",
			    1, "Set", false, false );
			GlgResUtil.obSetTypedResourceGen(
			    hdata.child_message_obj, "Action",
			    1, "Reset", false, false );

			GlgHUtil.SendObjMessage(
			    button, hdata.child_message_obj );
		    }
		    hdata.previous_index = selected_index;
		    // Update and send the menu message.
		    GlgHUtil.UpdateSendMessage(
			obj, hdata.message_obj, "Activate",
			null, false, false );
		}
		else
		{
		    // Re-activate this button.
		    button = (GlgObject) ((GlgDynArray) hdata.button_array).
			array[ selected_index ];

		    // A zero state means the selected button was pressed again and switched itself off;
		    // sending it Set turns it back on so the selection stays on it, and only an Update is
		    // sent because the selection did not change.
		    GlgResUtil.obSetTypedResourceGen(
			hdata.child_message_obj, "Format",
			1, "Set", false, false );
		    GlgResUtil.obSetTypedResourceGen(
			hdata.child_message_obj, "Action",
			1, "Set", false, false );

		    GlgHUtil.SendObjMessage(
			button, hdata.child_message_obj );

		    // Update a menu message.
		    GlgHUtil.UpdateSendMessage(
			obj, hdata.message_obj, "Update",
			null, true, false );
		}
	    }
	    else
	    {
		// Update the menu message and send it.
		GlgHUtil.UpdateSendMessage(
		    obj, hdata.message_obj, "Activate", null,
		    false, false );
	    }
	}
	break;

	} // switch
    }

    /**
     * Converts a scroll value into hdata.start_index and returns true only if it changed. The
     * value is inverted, scaled by the scroll amount and rounded half away from zero; e.g. with
     * amount 6 a value of 0.3 gives 0.7 * 6 = 4.2, rounded to 4. A null scroll_value_obj means the
     * ScrollObject's own slider value is used; otherwise that slider is also moved to match.
     */
    static boolean SetStartIndex( GlgObject obj, GlgObject scroll_value_obj,
			      GlgObject vp )
    {
	double scroll_pos;
	GlgObject slider_value_obj = null;
	double slider_pos;
	int prev_start_index;
	boolean updated = false;
	boolean update = false;

	GlgMenuData hdata = (GlgMenuData)
	    ( ( obj.object_kind == 13 ) ?
	      ((GlgViewport) obj).hdata :
	      ((GlgLightViewport) obj).hdata );

	if( hdata.scroll_object != null )
	    slider_value_obj = GlgSliderHandler.GetSliderValueObj(
		hdata.scroll_object );

	if( scroll_value_obj == null )
	{
	    scroll_value_obj = slider_value_obj;

	    if( scroll_value_obj == null )
	    {
		GlgGlobal.ErrorHandler(
		    "Can't find scroll value in the scroll object.",
		    2, null );
		return false;
	    }
	}

	// The inversion maps value 1.0 to start index 0 and 0.0 to the last start position.
	slider_pos = 1.0 - ((GlgDDataValue) scroll_value_obj).value;

	prev_start_index = hdata.start_index;
	int amount = GetScrollAmount( obj );
	if( amount != 0 )
	{
	    // Negative positions, from values above 1.0, are rounded away from zero as well: value 1.2
	    // with amount 6 gives -0.2 * 6 - 0.5 = -1.7, truncated to -1.
	    if( slider_pos < 0 )
		slider_pos = (int) ( ( slider_pos / ( 1. / amount )) - .5 );
	    else
		slider_pos = (int) ( ( slider_pos / ( 1. / amount )) + .5 );
	}
	else
	    slider_pos = 0.;

	// slider_pos is already whole at this point, so adding SCROLL_ROUND_OFF before truncating
	// leaves e.g. 5.0 at 5.
	hdata.start_index = (int) ( slider_pos + SCROLL_ROUND_OFF);

	if( prev_start_index != hdata.start_index )
	    updated = true;

	// Update slider position
	if( slider_value_obj != null )
	{
	    // The slider's current value is quantised the same way and compared with the new start
	    // index; only a mismatch rewrites it to start_index / amount, e.g. start 3 of 6 sets the
	    // slider to 1 - 0.5 = 0.5. When called with the slider's own value the two agree and
	    // nothing is written.
	    scroll_pos = 1.0 - ((GlgDDataValue) slider_value_obj).value;

	    if( amount != 0 )
	    {
		if( scroll_pos < 0 )
		    scroll_pos = (int) ((scroll_pos / ( 1. / amount )) - .5 );
		else
		    scroll_pos = (int) ((scroll_pos / ( 1. / amount )) + .5 );
		update = ( scroll_pos != hdata.start_index );
		scroll_pos = (double) hdata.start_index / amount;
	    }
	    else
	    {
		// With nothing to scroll, the slider is pinned at value 1.0.
		update = ( scroll_pos != 0. );
		scroll_pos = 0.;
	    }
	    if( update )
	    {
		((GlgDDataValue) slider_value_obj).value = 1.0 - scroll_pos;
		slider_value_obj.obChangeLocalVP( vp );
	    }
	}

	return updated;
    }

    /**
     * The amount is the count of start positions beyond 0, derived from the button count and the
     * LabelList stored in the menu message; a missing LabelList counts as zero labels.
     */
    static int GetScrollAmount( GlgObject obj )
    {
	GlgMenuData hdata = (GlgMenuData)
	    ( ( obj.object_kind == 13 ) ?
	      ((GlgViewport) obj).hdata :
	      ((GlgLightViewport) obj).hdata );

	int button_count = ( hdata.button_array.object_kind == 10 ) ?
	    ((GlgList) hdata.button_array).size :
	    ((GlgDynArray) hdata.button_array).size;

	GlgObject label_list_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen(
	    hdata.message_obj, "LabelList", 4,
	    false, false, false );

	int label_count = ( label_list_obj != null ) ?
	    ( ( label_list_obj.object_kind == 10 ) ?
	      ((GlgList) label_list_obj).size :
	      ((GlgDynArray) label_list_obj).size ) : 0;

	// With 10 labels and 4 buttons this gives 6. When there are fewer labels than buttons the
	// result is clamped to 0, which pins the start index at 0.
	int amount = label_count - button_count;

	return ( 0 > amount) ? 0 : amount;
    }

    /**
     * Copies labels and tooltips onto the buttons from hdata.start_index on: the first start_index
     * elements of each list are skipped, then button i gets element start_index + i. E.g. with 10
     * labels, 4 buttons and start index 6, Button0 to Button3 receive labels 6 to 9. Nothing
     * happens when both lists are missing.
     */
    static void SetButtons( GlgObject obj )
    {
	GlgObject label_obj, tooltip_obj;
	int label_count, tooltip_count, group_count;
	String label_string, tooltip_string;

	GlgMenuData hdata = (GlgMenuData)
	    ( ( obj.object_kind == 13 ) ?
	      ((GlgViewport) obj).hdata :
	      ((GlgLightViewport) obj).hdata );

	GlgObject label_list = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hdata.message_obj,
		"LabelList", 4, false, false, false );

	GlgObject tooltip_list = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hdata.message_obj,
		"TooltipList", 4, false, false, false );

	if( label_list == null && tooltip_list == null )
	    return;

	// Holds list elements skipped before the start index.
	Object skipped_obj = null;

	group_count = ( hdata.button_array.object_kind == 10 ) ?
	    ((GlgList) hdata.button_array).size :
	    ((GlgDynArray) hdata.button_array).size;

	label_count = ( label_list != null ) ?
	    ( ( label_list.object_kind == 10 ) ?
	      ((GlgList) label_list).size :
	      ((GlgDynArray) label_list).size ) :
	    0;

	// Cursors are rewound before walking the lists: a GlgList to its start, a GlgDynArray to -1 so
	// the pre-increment reads element 0 first.
	if( label_list != null )
	    if( label_list.object_kind == 10 )
		((GlgList) label_list).current_index = ((GlgList) label_list).start;
	    else
		((GlgDynArray) label_list).current_index = -1;

	tooltip_count = ( tooltip_list != null ) ?
	    ( ( tooltip_list.object_kind == 10 ) ?
	      ((GlgList) tooltip_list).size :
	      ((GlgDynArray) tooltip_list).size ) :
	    0;

	if( tooltip_list != null )
	    if( tooltip_list.object_kind == 10 )
		((GlgList) tooltip_list).current_index = ((GlgList) tooltip_list).start;
	    else
		((GlgDynArray) tooltip_list).current_index = -1;

	// Skipping runs only for a start index inside the label list; tooltips are skipped alongside
	// only while the start index is also below the tooltip count.
	if( hdata.start_index >= 0 && hdata.start_index < label_count )
	{
	    for( int i = 0; i < hdata.start_index; i++ )
	    {
		if( hdata.start_index < label_count && label_list != null )
		    skipped_obj = ( label_list.object_kind == 10 ) ?
			((GlgList) label_list).lsGetElemSetNext() :
			((GlgDynArray) label_list).array[ ++ ((GlgDynArray) label_list).current_index ];
		if( hdata.start_index < tooltip_count && tooltip_list != null )
		    skipped_obj = ( tooltip_list.object_kind == 10 ) ?
			((GlgList) tooltip_list).lsGetElemSetNext() :
			((GlgDynArray) tooltip_list).array[ ++ ((GlgDynArray) tooltip_list).current_index ];
	    }
	}

	for( int i = 0; i < group_count; i++ )
	{
	    GlgObject group;
	    label_obj = null;
	    tooltip_obj = null;
	    label_string = null;
	    tooltip_string = null;

	    // A button whose position start_index + i lies past the end of a list gets null from that
	    // list.
	    if( i + hdata.start_index >= 0 )
	    {
		if( i + hdata.start_index < label_count && label_list != null )
		{
		    label_obj = ( label_list.object_kind == 10 ) ?
			(GlgObject)((GlgList) label_list).lsGetElemSetNext() :
			(GlgObject)((GlgDynArray) label_list).array[ ++ ((GlgDynArray) label_list).current_index ];
		}
		if( i + hdata.start_index < tooltip_count && tooltip_list != null )
		{
		    tooltip_obj = ( tooltip_list.object_kind == 10 ) ?
			(GlgObject)((GlgList) tooltip_list).lsGetElemSetNext() :
			(GlgObject)((GlgDynArray) tooltip_list).array[ ++ ((GlgDynArray) tooltip_list).current_index ];
		}
	    }

	    group = (GlgObject)((GlgDynArray) hdata.button_array).array[ i ];

	    if( label_obj != null )
	    {
		// Kind 2 elements are read directly as string values and kind 3 through their data_obj,
		// both requiring data type 1; any other element is searched for a LabelString resource.
		if( label_obj.object_kind == 2 ||
		    label_obj.object_kind == 3 )
		{
		    if( ( ( label_obj instanceof GlgDataPoint ) ?
			((GlgDataPoint) label_obj).type : ((GlgDataValue) label_obj).type ) != 1 )
		    {
			GlgGlobal.ErrorHandler(
			    "Invalid data type of the label string.",
			    2, null );
		    }
		    else
		    {
			label_string = ( label_obj.object_kind == 2 ) ?
			    ((GlgSDataValue) label_obj).value :
			    ((GlgSDataValue) ((GlgDataPoint) label_obj).data_obj).value;
		    }
		}
		else
		{
		    GlgObject label_str_obj =
			GlgResUtil.obGetTypedResource( label_obj, "LabelString",
			    2, 1, false, false );
		    if( label_str_obj != null )
		    {
			label_string = ( label_str_obj.object_kind == 2 ) ?
			    ((GlgSDataValue) label_str_obj).value :
			    ((GlgSDataValue) ((GlgDataPoint) label_str_obj).data_obj).value;
		    }
		}
	    }
	    if( tooltip_obj != null )
	    {
		if( ( ( tooltip_obj instanceof GlgDataPoint ) ?
		    ((GlgDataPoint) tooltip_obj).type : ((GlgDataValue) tooltip_obj).type ) != 1 )
		{
		    GlgGlobal.ErrorHandler(
			"Invalid data type of the tooltip string.",
			2, null );
		}
		else
		{
		    tooltip_string = ( tooltip_obj.object_kind == 2 ) ?
			((GlgSDataValue) tooltip_obj).value :
			((GlgSDataValue) ((GlgDataPoint) tooltip_obj).data_obj).value;
		}
	    }

	    // Labels are written only when LabelList has elements, so without one the buttons keep
	    // their own labels, while with one the buttons past its end are passed a null label;
	    // tooltips follow the same rule.
	    if( label_count != 0 )
		GlgHUtil.SetButtonLabel( group, label_string, obj );

	    if( tooltip_count != 0 )
	    {
		GlgHUtil.SetHandlerSValue( group, "TooltipString",
		    tooltip_string, obj );
	    }
	} // for
    }

    /**
     * Takes a position where 0 shows the first label; storing 1 - value cancels the inversion in
     * SetStartIndex, so value 0.5 with amount 6 gives start index 3 and the ScrollObject slider is
     * moved to match. Buttons are not relabelled here; the return value tells whether the start
     * index changed.
     */
    static boolean SetMenuStartIndex( GlgObject obj, double value, GlgObject vp )
    {
	GlgDDataValue scroll_value_obj = new GlgDDataValue( null );
	scroll_value_obj.value = 1.0 - value;
	return SetStartIndex( obj, scroll_value_obj, vp );
    }

    /**
     * Finds a button by the same Button<index> naming the setup scan relies on, without consulting
     * button_array.
     */
    static GlgObject GetMenuButton( GlgObject obj, int index )
    {
	return GlgResUtil.obGetTypedResource( obj,
	    "Button" + index, 50, 0, true, false );
    }

    /**
     * Does nothing while GlgButtonHandler.ButtonLock is set, before setup, or for menus that are
     * not radioboxes. Otherwise the button at SelectedIndex gets OnState 1, every other one gets
     * 0, and previous_index moves to it. With SelectedIndex -1 or past the last button, all
     * buttons are turned off and previous_index stays as it was.
     */
    static void SetMenuState( GlgObject obj )
    {
	int selected_index;
	GlgObject button;

	if( GlgButtonHandler.ButtonLock )
	    return;

	GlgMenuData hdata = (GlgMenuData)
	    ( ( obj.object_kind == 13 ) ?
	      ((GlgViewport) obj).hdata :
	      ((GlgLightViewport) obj).hdata );

	if( hdata == null || !hdata.valid )
	    return;

	if( !hdata.is_radiobox ||
	    hdata.selected_index == null ||
	    hdata.button_array == null )
	    return;

	int size = ( hdata.button_array.object_kind == 10 ) ?
	    ((GlgList) hdata.button_array).size :
	    ((GlgDynArray) hdata.button_array).size;

	if( size == 0 )
	    return;

	selected_index = (int)((GlgDDataValue) hdata.selected_index).value;

	if( hdata.button_array.object_kind == 10 )
	    ((GlgList) hdata.button_array).current_index = ((GlgList) hdata.button_array).start;
	else
	    ((GlgDynArray) hdata.button_array).current_index = -1;

	for( int i = 0; i < size; i++ )
	{
	    button = ( hdata.button_array.object_kind == 10 ) ?
		(GlgObject)((GlgList) hdata.button_array).lsGetElemSetNext() :
		(GlgObject)((GlgDynArray) hdata.button_array).array[ ++ ((GlgDynArray) hdata.button_array).current_index ];

	    GlgResUtil.obSetTypedResourceGen( button, "OnState",
		2, ( ( i == selected_index ) ? 1. : 0. ),
		true, false );

	    if( i == selected_index )
		hdata.previous_index = i;
	}
    }

    /**
     * Small margin added to the start position before SetStartIndex truncates it to int.
     */
    final static double SCROLL_ROUND_OFF = .000001;
}
