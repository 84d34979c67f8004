/*
 * Keeps an ordered, growable array of elements with a cursor (current_index) and acts as a
 * container that adds, deletes, finds and counts elements and forwards messages to its members.
 * The type byte decides element handling: type 1 elements are GlgObject instances that are cloned
 * and receive messages, types 3 and 4 are copied as fresh integer and double values, and type 2
 * elements are shared. SendMessage routes each message kind to a da* handler. Setup, reset and
 * draw-list handlers build, sort or flush a secondary list held in first, and later draw
 * traversals walk that list instead of the array. One code path serves both saving and loading,
 * chosen by the stream mode.
 */
package com.syrilor;

public class GlgDynArray extends GlgDrawable implements GlgInterface, GlgContainer,
                                                        GlgBasicContainer
{
    /**
     * Starts empty with n_slots preallocated slots; a non-positive n_slots or increment falls back
     * to 10. Types 0 and 6 are both stored as 1, but only 0 also rewrites the local type. So
     * object_level becomes 3 for types 0 and 1 and stays 0 for type 6 and every other type.
     */
    public GlgDynArray( int type, int n_slots, int increment )
    {
	switch( type ) {
	case 0:
	    this.type = 1;
	    type = 1;
	    break;
	case 6:
	    this.type = 1;
	    break;
	default:
	    this.type = (byte) type;
	    break;
	} /* end switch */

	if ( n_slots <= 0 ) n_slots = 10;
	if ( increment <= 0 ) increment = 10;

	object_kind = 9;
	this.n_slots = n_slots;
	this.increment = increment;
	size = 0;
	array = new Object[ this.n_slots ];

	if ( type == 1 )
	    object_level = 3;
	else object_level = 0;

	obCreate();
    }


    //========================================================================
    GlgDynArray( GlgDynArray s, GlgMessage co_msg )
    {
	// Copy constructor used by Clone; co_msg must be a GlgCloneMessage because it is cast without
	// a check. With clone_kind 4 the elements are copied by reference, and a type-1 source then
	// gives level 0. With any other kind, each element goes through CloneGroupElement.
	object_kind = 9;

	if ( s.type == 1 && ((GlgCloneMessage) co_msg).clone_kind == 4 )
	    object_level = 0;
	else object_level = s.object_level;

	type = s.type;
	n_slots = s.n_slots;
	increment = s.increment;
	not_saveable = s.not_saveable;
	// A not_saveable source clones to an empty array, but the slot count still matches the source,
	// so later Add calls have room.
	size = ( s.not_saveable ) ? 0 : s.size;
	array = new Object[ s.n_slots ];

	Object data;
	for ( int n = 0; n < size; n++ ) {
	    data = s.array[ n ];
	    if ( ((GlgCloneMessage) co_msg).clone_kind != 4 )
		data = CloneGroupElement( data, s.type, co_msg );
	    array[ n ] = data;
	}
    }


    //========================================================================
    static Object CloneGroupElement( Object obj, int type, GlgMessage co_msg )
    {
	// Copies one element according to the array type, and null stays null for every type. Type 1
	// uses obClone with the message, or obCloneTop(1, null) when no message is given, as FlushI
	// does. Type 2 returns the same reference, and types 3 and 4 build a new value from the
	// integer or double held. Any other type reports an error and returns null.
	if ( obj != null ) {
	    switch( type ) {
	    case 1:
		if ( co_msg != null )
		    obj = ( obj == null ) ? null : ((GlgObject) obj).obClone( co_msg );
		else obj = ( obj == null ) ? null : ((GlgObject) obj).obCloneTop( 1, null );
		break;
	    case 2:
		/* Shared, not copied. */
		break;
	    case 3:
		obj = GlgUtil.NewIntegerValue( ((GlgInteger) obj).ivalue );
		break;
	    case 4:
		obj = GlgUtil.NewDoubleValue( ((GlgDouble) obj).dvalue );
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		obj = null;
	    } /* end switch */
	} /* end if */
	else obj = null;
		
	return obj;
    }


    //========================================================================
    public GlgObject Clone( GlgMessage msg )
    {
	// Delegates to the copy constructor, so msg must be a GlgCloneMessage.
	return new GlgDynArray( this, msg );
    }


    //____ GlgDynArray _______________________________________________________________
    GlgDynArray( GlgMessage msg )
    {
	// Stream constructor: with stream mode 36 each field is written, otherwise read, in the fixed
	// order type byte, increment, size, elements. This is the same order daReadWrite uses, so its
	// output can be loaded here.
	object_kind = 9;

	GlgStream stream = ((GlgSLMessage) msg).stream;
	if ( stream.mode == 36 )
	    stream.WriteByte( type );
        else type = stream.ReadByte();

	// A stored 6 loads as type 1 with object_level 0, while a stored 1 gets level 3. This mirrors
	// daReadWrite, which writes 6 for a type-1 array at level 0.
	switch( type ) {
	case 1:
	    object_level = 3;
	    break;
	case 6: /* Loaded as type 1. */
	    type = 1; /* Fall through. */
	default:
	    object_level = 0;
	    break;
	}

	if ( stream.mode == 36 )
	    stream.WriteInt( increment );
        else increment = stream.ReadInt();

	if ( stream.mode == 36 )
	    stream.WriteInt( size );
        else size = stream.ReadInt();

	// A negative count is reported and treated as an empty array.
	if ( size < 0 ) {
	    GlgGlobal.ErrorHandler( "Invalid dynarray size for the load op.", 1, null );
	    size = 0;
	}

	// The array is sized exactly to the element count, so the first Add after loading grows it; an
	// empty one gets 10 slots.
	n_slots = size;
	if ( n_slots == 0 ) n_slots = 10;

	array = new Object[ n_slots ];

	if ( increment <= 0 ) increment = 10;
	if ( size != 0 ){
	    // Only types 1, 2 and 3 are handed to the stream; any other type with a non-zero count
	    // reports an error and no elements are read.
	    switch( type ) {
	    case 1:
	    case 2:
	    case 3:
		if ( stream.mode == 36 )
		    stream.WriteArray( array, size, type );
		else
		    array = stream.ReadArray( array, size, type );
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid data type for the load op.", 1, null );
	    } /* end switch */
	} /* end if */
    } /* End ctor. */


    //_____ GlgDynArray::daReadWrite _________________________________________________
    int daReadWrite( GlgMessage msg )
    {
	// Serializes an existing object, using the same field order as the stream constructor. When
	// msg.type is 36, the type byte is mapped before writing: a type-1 array at object_level 0 is
	// saved as 6 and type 10 as 3. On reading in that case, the byte is consumed and type is left
	// unchanged. For other message types, the type byte is written or read as is.
	GlgStream stream = ((GlgSLMessage) msg).stream;
	byte data_type;

	if ( msg.type == 36 ) {
	    if ( type == 1 && object_level == 0 )
		data_type = 6;
	    else if ( type == 10 )
		data_type = 3;
	    else data_type = type;

	    if ( stream.mode == 36 )
		stream.WriteByte( data_type );
	    else stream.ReadByte();
	} /* end if */
        else {
	    if ( stream.mode == 36 )
		stream.WriteByte( type );
	    else type = stream.ReadByte();
	}

	if ( stream.mode == 36 )
	    stream.WriteInt( increment );
        else increment = stream.ReadInt();

	// A not_saveable array handled with msg.type 36 writes a count of 0 and no elements, so
	// reloading yields an empty array; the in-memory size and array are not touched.
	if ( not_saveable && msg.type == 36 ) {
	      if ( stream.mode == 36 )
  	  	stream.WriteInt( 0 );
	      else stream.ReadInt();
	}else{
	    if ( stream.mode == 36 )
		stream.WriteInt( size );
	    else size = stream.ReadInt();

	    if ( size < 0 ) {
		GlgGlobal.ErrorHandler( "Invalid dynarray size for the load op.", 1, null );
		size = 0;
	    }

	    if ( stream.mode == 36 )
		stream.WriteArray( array, size, type );
	    else array = stream.ReadArray( array, size, type );
	} /* end if ( not_saveable ) */

	return 0;
    }


    //____ GlgDynArray::Add __________________________________________________________
    public boolean Add( Object obj, int where, int sub_where, Object ref,
			Object tblock  )
    {
	// Inserts obj where the where code says: 0 and 1 append, 2 prepends, 3 uses the cursor and 4
	// the GlgInteger index in ref. For 3 and 4, sub_where 2 inserts after that position instead of
	// before it. The local n_slots shadows the field and holds the grown capacity until the swap
	// below. Always returns true and leaves the cursor on the new element.
	int n_slots = 0, idx = 0;
	switch( where ) {
	case 0: case 1:
	    idx = size;
	    break;
	case 2:
	    idx = 0;
	    break;
	case 3:
	    idx = current_index;
	    break;
	case 4:
	    idx = ((GlgInteger) ref).ivalue;
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	}

	switch( where ) {
	case 3: case 4:
	    switch( sub_where ) {
	    case 0: case 1:
		break;
	    case 2:
		++idx;
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    } /* end switch */
	} /* end switch */

	Object[] tmp_array;
	// Growth happens only when every slot is used, by the larger of increment and a third of the
	// current slots. With 30 slots and increment 10 it grows by max(10, 10) = 10 to 40; with 60
	// slots it grows by 20 to 80.
	if ( size == this.n_slots ) {
	    int increment = ( this.increment > this.n_slots/3 ) ? this.increment : this.n_slots/3;
	    n_slots = this.n_slots + increment;
	    tmp_array = new Object[ n_slots ];
	} /* end if ( size == n_slots ) */
	else tmp_array = array;

	// When a new array was allocated, elements before idx are copied as is. Elements idx..size-1
	// then move up one slot, walking downward so none is overwritten before it moves. Example:
	// size 3 and idx 1 move [2] to [3], then [1] to [2], freeing slot 1.
	if ( tmp_array != array )
	    for ( int n = 0; n < idx; n++ )
		tmp_array[ n ] = array[ n ];
	if ( size - idx > 0 )
	    for ( int n = size-1; n >= idx; --n )
		tmp_array[ n+1 ] = array[ n ];

	tmp_array[ idx ] = obj;
	// The n_slots field changes only when the array was replaced, so it stays equal to the array
	// length after growth.
	if ( array != tmp_array ) {
	    array = tmp_array;
	    this.n_slots = n_slots;
	}
	current_index =  idx;
	++size;

	return true;
    }


    //____ GlgDynArray::Delete ___________________________________________________
    public boolean Delete( int where, final int sub_where, Object ref, final boolean copy,
			   final Object new_obj, Object tblock )
    {
	// Removes or replaces one element. The position comes from where as in Add, except that 0 and
	// 1 pick the last element, size-1. With copy false the element is removed; with copy true it
	// is overwritten with new_obj and size is unchanged. Always returns true.
	int idx = 0;
	switch ( where ) {
	case 0: case 1:
	    idx = size - 1;
	    break;
	case 2:
	    idx = 0; 
	    break;
	case 3:
	    idx = current_index;
	    break;
	case 4:
	    idx = ((GlgInteger) ref).ivalue;
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	} /* end switch */

	if ( !copy ) {
	    --size;

	    // With a non-null tblock the removal does not keep order: the last element moves into the
	    // gap, so with size 5, deleting idx 1 copies [4] into [1]. Without tblock the tail shifts
	    // down one slot and order is kept.
	    if ( tblock != null ) {
		if ( size == idx ) 
		    array[ idx ] = null;
                else array[ idx ] = array[ size ];
	    } /* end if */
            else{
		array[ idx ] = null;
		for ( int n = idx; n < size; n++ )
		    array[ n ] = array[ n+1 ];
	    }

	    // The cursor is left on the gap for sub_where 0 and 2, or just before it for 1. Deleting
	    // index 0 with sub_where 1 sets it to -1.
	    switch( sub_where ) {
	    case 0: case 2:
		current_index = idx;
		break;
	    case 1:
		current_index = idx - 1;
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    } /* end switch */
	} /* end if ( !copy ) */
	else{
	    // In copy mode the cursor moves past the replaced element for sub_where 0 and 2, or before
	    // it for 1.
	    array[ idx ]  = new_obj;
	    switch ( sub_where ) {
	    case 0: case 2:
		current_index = idx + 1;
		break;
	    case 1:
		current_index = idx - 1;
                break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    } /* end switch */
	} /* end if ( copy ) */

	return true;
    }


    //____ GlgDynArray::Flush ____________________________________________________
    public void FlushI( int n_elem )
    {
	// Sets the element count to n_elem. Shrinking nulls the dropped slots and puts the cursor at
	// n_elem, one past the last kept element. Growing appends clones of the current last element,
	// so going from 2 to 5 adds three copies of element 1, or three nulls when the array was
	// empty. FlushI(0) empties the array; reset and conversion use it to unlink members.
	int old_size = size;
	if ( old_size == n_elem ) return;

	int n;
	if ( old_size > n_elem ) {
	    for ( n = n_elem; n < old_size; n++ )
		array[ n ] = null;
	    size = n_elem;
	    current_index = n_elem;
	} /* end if */
        else {
	    Object last = ( old_size == 0 ) ? null : array[ size-1 ];
	    for ( n = 0; n < n_elem - old_size; n++ )
		Add( CloneGroupElement( last, type, null ),
		     0, 0, null, null ); 
	} /* end if */
    }


    //____ GlgDynArray::Find _____________________________________________________
    public Object Find( final Object string, int where, int sub_where, final Object ref,
			int mode, int obj_types, final boolean match_enabled )
    {
	// Searches for an element matching string, with the comparison chosen by mode and the start,
	// direction and stop set by where and sub_where. On success the cursor moves to the match and
	// the element is returned, except that mode 1 with a null string returns this array itself. On
	// failure it returns null and leaves the cursor unchanged.
	int n = 0; 
	int end_n = 0, step = 0; 
	// where 0 and 2 scan forward from 0, and 1 scans backward from size-1; 3 and 4 start at the
	// cursor or at the index in ref. For an empty array the backward start and stop are both -1,
	// so the loop runs zero times.
	switch( where ) {
	case 0: case 2:
	    n     = 0; 
	    end_n = size; 
	    step  = 1; 
	    break;
	case 1: 
	    n     = size-1; 
	    end_n = -1; 
	    step  = -1; 
	    break;
	case 3:
	    n = current_index;
	    break;
	case 4:
	    n = ((GlgInteger) ref).ivalue;
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	} /* end switch */

	switch( where ) {
	case 3: case 4:
	    // A start outside 0..size-1 is reported and returns null. Otherwise sub_where sets the
	    // direction, forward for 0 and 2 and backward for 1, and the scan always runs to the end
	    // of the array.
	    if ( n < 0 || n > size-1 ) {
		GlgGlobal.ErrorHandler( "Not a valid dynarray index in FIND.", 1, null );
		return null;
	    } /* end if */

	    switch( sub_where ) {
	    case 0:  case 2:
		end_n = size;
		step  = 1;
		break;
	    case 1:
		end_n = -1;
		step  = -1;
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    } /* end switch */
	} /* end switch */

	GlgObject obj;
	GlgObject tag;
	boolean found = false;
	String name;

	switch( mode ) {
	// Modes 0 and 1 compare references, not contents.
	case 0: case 1:
	    for ( ; n != end_n; n += step )
		if ( array[ n ] == string ) {
		    found = true;
		    break;
		}
	    break;
	case 2:
	    // Mode 2 matches by name. An object_kind-3 element is first matched by its own non-null
	    // name, then, unless is_simple is set, through the name of its data_obj. Other elements
	    // match by their name field, and there two null names count as equal.
	    for ( ; n != end_n; n += step ) {
		obj = (GlgObject) array[ n ];
		if ( obj.object_kind == 3 ) {
		    if ( ((GlgDataPoint) obj).name != null &&
			 ( ( ((GlgDataPoint) obj).name != null && string != null ) ?
			   ((GlgDataPoint) obj).name.equals( (String) string ) :
			   ( ((GlgDataPoint) obj).name == (String) string ) ) ) {
			found = true;
			break;
		    }
		    if ( ((GlgDataPoint) obj).is_simple )
			continue;
                    else 
			obj = ((GlgDataPoint)obj).data_obj; /* fall through. */
		} /* end if */

		if ( ( obj.name != null && string != null ) ?
		     obj.name.equals( (String) string ) :
		     ( obj.name == (String) string ) ) {
		    found = true;
		    break;
		} /* end if */
	    } /* end for */
	    break;
	case 3: 
	    for ( ; n != end_n; n += step ) {
		// Mode 3 asks each element for GetSearchName, so every element must implement
		// GlgNameInterface.
		name = ((GlgNameInterface)array[n]).GetSearchName();
		if ( ( name != null && string != null ) ?
		     ( name.equals( (String) string ) ) :
		     ( name == (String) string ) ) {
		    found = true;
		    break;
		} /* end if */
	    } /* end for */
	    break;
	case 4:
	    // Mode 4 treats the elements themselves as strings.
	    for ( ; n != end_n; n += step ) {
		name = (String) array[ n ];
		if ( ( name != null && string != null ) ?
		     ( name.equals( (String) string ) ) :
		     ( name == (String) string ) ) {
		    found = true;
		    break;
		} /* end if */
	    } /* end for */
	    break;
	case 6: case 7:
	    // Modes 6 and 7 compare tag_name or tag_source. With obj_types 1 the tag comes from the
	    // element's data value, after unwrapping an object_kind-3 element to its data_obj. When
	    // match_enabled is set, disabled tags and tags with access bit 2 are skipped. For other
	    // obj_types only object_kind-3 elements are checked, using their own tag_obj.
	    for ( ; n != end_n; n += step ) {
		obj = (GlgObject) array[ n ];
		tag = null;
		if ( obj_types == 1 ) {
		    if ( obj.object_kind == 3 )
			obj = ((GlgDataPoint) obj).data_obj;
		    tag = ((GlgDataValue) obj).tag_obj;
		    /* Skip disabled tags and tags with access bit 2 set. */
		    if ( match_enabled && tag != null && ( !((GlgTag) tag).enabled ||
					    ( ((GlgTag) tag).access_type & 2 ) != 0 ) )
			continue;
		} /* end if */
		else if ( obj.object_kind == 3 )
		    tag = ((GlgDataPoint) obj).tag_obj;

		if ( tag == null ) continue;

		name = ( mode == 6 ) ? ((GlgTag) tag).tag_name : ((GlgTag) tag).tag_source;
		// A null tag string is replaced before comparing, so a null search string never matches in
		// these modes.
		if ( name == null ) name = "";

		if ( ( name != null && string != null ) ?
		     name.equals( (String) string ) :
		     ( name == (String) string ) ) {
		    found = true;
		    break;
		} /* end if */
	    } /* end for */
	    break;
	case 8:
	    // Mode 8 takes the element's alarm_obj and compares the string value held by the data_obj
	    // of its obj1; elements without an alarm are skipped.
	    for ( ; n != end_n; n += step ) {
		obj = (GlgObject) array[ n ];
		if ( obj.object_kind == 3 )
		    obj = ((GlgDataPoint) obj).data_obj;
		obj = ((GlgDataValue) obj).alarm_obj;
		if ( obj == null ) continue;
		name = ((GlgSDataValue)((GlgDataPoint)((GlgXform)obj).obj1).
			data_obj).value;
		if ( name == null ) name = "";

		if ( ( name != null && string != null ) ?
		     name.equals( (String) string ) :
		     ( name == (String) string ) ) {
		    found = true;
		    break;
		} /* end if */
	    } /* end for */
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	} /* end switch */


	if ( found ) {
	    current_index = n;

	    if ( mode == 1 && string == null )
		return this;
	    else return array[ n ];
	} /* end if */
        else return null;
    } /* end Find */


    //____ GlgDynArray::FindBy ___________________________________________________
    public Object FindBy( int n, int mode, Object ref )
    {
	// Returns the element at a position: the index in ref when one is given, otherwise n counted
	// from the front for modes 0 and 2, or from the back for mode 1. For example, n 0 in mode 1 on
	// size 4 gives index 3. The cursor moves there, and the index is not checked against size, so
	// callers must keep it within 0..size-1.
	int idx = 0;
	if ( ref != null )
	    idx = ((GlgInteger) ref).ivalue;
        else {
	    switch( mode ) {
	    case 0:
		/* fall through. */
	    case 2:
		idx = n;
		break;
	    case 1:
		idx = size - n - 1;
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    } /* end switch */
	} /* end if */

	current_index = idx;

	return array[ idx ];
    }


    //____ GlgDynArray::cpFindTag ____________________________________________________
    static GlgObject cpFindTag( GlgObject ogrp, final String tagname, final boolean use_tag_source, 
				int sub_where, int obj_types, final boolean match_enabled )
    {
	// Searching tag sources is refused with an error for obj_types other than 1. The sub_where
	// argument becomes Find's where with sub_where 0, so the direction comes from it; the mode is
	// 7 for tag_source and 6 for tag_name.
	if ( use_tag_source && obj_types != 1 ) {
	    GlgGlobal.ErrorHandler( "Can't search tag sources for non-DATA tag types.", 2, null  );
	    return null;
	}

	return (GlgObject) ((GlgContainer) ogrp).Find( tagname, sub_where, 0,
						       null, use_tag_source ? 7 : 6,
						       obj_types, match_enabled );
    }


    //____ GlgDynArray::cpFindAlarm __________________________________________________
    static GlgObject cpFindAlarm( GlgObject ogrp, final String tagname, int sub_where )
    {
	// Alarm lookup through Find mode 8, with sub_where passed as Find's where.
	return (GlgObject) ((GlgContainer) ogrp).Find( tagname, sub_where, 0,
						       null, 8,
						       0, false );
    }      


    //____ GlgDynArray::GetSize __________________________________________________
    public int GetSizeI()
    {
	// The element count, not the slot capacity n_slots.
	return size;
    }


    //____ GlgDynArray::daTraverseElem _______________________________________________
    int daTraverseElem( GlgMessage dst_msg )
    {
	GlgObject obj;

	// Only type-1 arrays hold GlgObject members that can take messages; other types forward
	// nothing and return 0. Null slots are skipped, and the result is 1 whatever the members
	// return.
	if ( type != 1 ) return 0;

	for ( int n = 0; n < size; n++ ) {
	    obj = (GlgObject) array[ n ];
	    if ( obj != null )
		obj.obSendMessage( dst_msg );
	} /* end for */
	return 1;
    }


    //_______________________________________________________________________
    int daTraverseSaved( GlgMessage msg )
    {
	// For the messages routed here, a not_saveable array forwards nothing and returns 0, matching
	// daReadWrite, which writes none of its elements.
	if ( not_saveable )
	    return 0;
        else  return daTraverseElem( msg );
    }


    //____ GlgDynArray::daHISetup ____________________________________________________
    int daHISetup( GlgMessage msg )
    {
	// Members are set up first, then any draw list is dropped. For draw_list_type 1 or 4 with a
	// positive object_level, a message from NewMessage(16) is sent to this array with its own type
	// as the mode. SendMessage's case 16 routes that message to daBuildDrawList.
	daTraverseElem( msg );
	// Clearing first before the send makes daBuildDrawList build a new list instead of reusing the
	// old one.
	first = null;
	
	if ( (draw_list_type == 1 || draw_list_type == 4 ) && object_level > 0 ) {
	    GlgDrawListMessage draw_msg = (GlgDrawListMessage) GlgUtil.NewMessage( 16 );

	    draw_msg.draw_list_mode = draw_list_type;
	    obSendMessage( draw_msg );
	    GlgUtil.FreeCacheObject( draw_msg, 14 );

	    draw_msg = null;
	} /* end if */

	return 1;
    }


    //____ GlgDynArray::daReset ______________________________________________________
    int daReset( GlgMessage msg )
    {
	// Members are reset first. The list in first, which may be a GlgList (object_kind 10) or a
	// GlgDynArray, is then emptied with FlushI(0) before it is dropped.
	daTraverseElem( msg );
	if ( first != null ) {
	    if ( ( first.object_kind == 10 ? ((GlgList) first).size : ((GlgDynArray) first).size ) != 0 ){
	    } /* end if */
	    ((GlgBasicContainer) first).FlushI(0); /* Unlink members from container. */
	}
	first= null;

	return 1;
    }


    //____ GlgDynArray::daDISetup ____________________________________________________
    int daDISetup( GlgMessage msg )
    {
	// After member setup, an empty array with a positive object_level gets a zero screen box in
	// both corners and skips sorting. Otherwise an existing draw list is z-sorted unless
	// draw_list_type is 2.
	daTraverseElem( msg );

	if ( size == 0 && object_level > 0 ) {
	    screen_bbox.p1.x = 0.0;
	    screen_bbox.p1.y = 0.0;
	    screen_bbox.p1.z = 0.0;
	    screen_bbox.p2.x = 0.0;
	    screen_bbox.p2.y = 0.0;
	    screen_bbox.p2.z = 0.0;
	    return 1;
	}
					
	if ( first != null && draw_list_type != 2 )
	    GlgList.lsZSort( (GlgList) first );

	return 1;
    }


    //____ GlgDynArray::daBuildDrawList ______________________________________________
    int daBuildDrawList( GlgMessage msg )
    {
	byte draw_list_mode;

	// Draw list types 2 and 5 only add this array to the caller's draw list, when one is given.
	// Types 0, 1 and 4 first build their own list in first if it is absent, then do the same. Type
	// 3 passes the message on to the members.
	switch( draw_list_type ) {
	case 2: case 5:
	    if ( ((GlgDrawListMessage) msg).draw_list != null )
		obAddToDrawList( msg );
	    break;
	case 1: case 4: 
	    /* fall through. */
	case 0:
            /* If drawList is empty, fill it from members. */
	    if ( first == null ) {
		// Type 0 takes its mode from the incoming message, while 1 and 4 use their own type. The
		// mode is stored on both the new list and the message so that Traverse fills first.
		draw_list_mode = ( draw_list_type == 0 ) ?
		    ((GlgDrawListMessage) msg).draw_list_mode :
		    draw_list_type;

		first = new GlgList( 6 );
		first.draw_list_type = draw_list_mode;

		GlgDrawListMessage dst_msg = (GlgDrawListMessage) GlgUtil.NewMessage( 16 );
		dst_msg.draw_list_mode = draw_list_mode;
		dst_msg.draw_list = first;
		GlgMessage.Traverse( this, dst_msg );

		GlgUtil.FreeCacheObject( dst_msg, 14 );
		dst_msg = null;
	    } /* end if */
	    
	    if ( ((GlgDrawListMessage) msg).draw_list != null )
		obAddToDrawList( msg );
	    break;
	case 3:
	    daTraverseElem( msg );
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	} /* end switch */

	return 0;
    } /* end GlgDynArray::daBuildDrawList */


    //____ GlgDynArray::daDestroyDrawList ____________________________________________
    int daDestroyDrawList( GlgMessage msg )
    {
	// Every draw list type except 3 removes this array from the draw list; type 3 passes the
	// message to its members instead, as daBuildDrawList does.
	switch( draw_list_type ) {
	case 0:
	case 1:
	case 2:
	case 4:
	case 5:
	    obDeleteFromDrawList( msg );
	    break;
	case 3:
	    daTraverseElem( msg );
            break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	} /* end switch */

	return 0;
    }


    //____ GlgDynArray::daGetDrawList ________________________________________________
    GlgObject daGetDrawList()
    {
	// Returns the list this array draws through: its own first for types 0, 1 and 4, and none for
	// types 2 and 5. For type 3 it recurses through parents until one has its own list or there is
	// no parent. The parent is cast to GlgDynArray, so it must be one.
	if ( object_kind != 9 )
	    return null;

	GlgObject result;

	switch( draw_list_type ) {
	case 0:
	case 1:
	case 4:
	    return first;

	case 2:
	case 5:
	    return null;

	case 3:
	    result = GlgHIUtil.obGetParent( this );
	    return ( result == null ) ?
		null : ((GlgDynArray) result).daGetDrawList();

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return null;
	} /* end switch */
    }


    //____ GlgDynArray::daDrawTraverseElem ___________________________________________
    int daDrawTraverseElem( GlgMessage msg )
    {
	// With a built draw list, members are visited in its order, which daDISetup may have z-sorted.
	// Otherwise the message goes straight to the members in array order.
	if ( first != null )
	    GlgMessage.Traverse( first, msg );
        else daTraverseElem( msg );

	return 1;
    }


    //_______________________________________________________________________
    int daTraverseElemUntil( GlgMessage msg )
    {
	GlgObject obj;

	// Stops at the first member that returns non-zero and returns that value; it returns 0 when
	// every member returned 0 or the array is empty.
	if ( type != 1 ) return 0;

	int rc = 0;
	for ( int n = 0; n < size; n++ ) {
	    obj = (GlgObject) array[ n ];
	    if ( obj != null ) {
		rc = obj.obSendMessage( msg );
		if ( rc != 0 )
		    break;
	    }
	} /* end for */
  
	return rc;
    }


    //_______________________________________________________________________
    int daTraverseElemUntilArg4( GlgMessage msg )
    {
	GlgObject obj;

	// Stops once a member has set the GlgFindResMessage result. It returns 1 either way, so
	// callers must read the result from the message.
	if ( type != 1 ) return 0;

	for ( int n = 0; n < size; n++ ) {
	    obj = (GlgObject) array[ n ];
	    if ( obj != null ) {
		obj.obSendMessage( msg );
		if ( ((GlgFindResMessage) msg).result != null )
		    return 1;
	    }
	} /* end for */
	return 1;
    }


    //_______________________________________________________________________
    int daTraverseElemRev( GlgMessage msg )
    {
	// Same walk as daTraverseElem, but from the last member to the first.
	if ( type != 1 )
	    return 0;
    
	GlgObject obj;

	for ( int n = size-1; n >= 0; n-- ) {
	    obj = (GlgObject) array[ n ];
	    if ( obj != null )
		obj.obSendMessage( msg );
	}
	return 1;
    }


    //_______________________________________________________________________
    int daTraverseElemRevUntil( GlgMessage msg )
    {
	// Walks backward and returns the first non-zero member result. Unlike daTraverseElemUntil, it
	// returns 1 when nothing stops the walk.
	if ( type != 1 )
	    return 0;
    
	GlgObject obj;

	int rc = 0;
	for ( int n = size-1; n >= 0; n-- ) {
	    obj = (GlgObject) array[ n ];
	    if ( obj != null ) {
		rc = obj.obSendMessage( msg );
		if ( rc != 0 ) return rc;
	    }
	}

	return 1;
    }


    //_______________________________________________________________________
    int daTraverseElemRevRval( GlgMessage msg )
    {
	// When a draw list exists the message goes to it instead of the members. Otherwise the results
	// of all members, walked backward, are ORed together, so results 1 and 2 give 3.
	if ( type != 1 )
	    return 0;
    
	if ( first != null )
	    return ((GlgInterface) first).SendMessage( msg );

	GlgObject obj;
	int rval = 0;

	for ( int n = size-1; n >= 0; n-- ) {
	    obj = (GlgObject) array[ n ];
	    if ( obj != null )
		rval |= obj.obSendMessage( msg );
	}
  
	return rval;
    }


    //_______________________________________________________________________
    int daTraverse( GlgMessage msg )
    {
	// Unwraps a GlgTraverseMessage and forwards only its inner_message, choosing one of four walks
	// from the until and reverse flags.
	if ( !((GlgTraverseMessage)msg).until ) {
	    if ( !((GlgTraverseMessage)msg).reverse )
		return daTraverseElem( ((GlgTraverseMessage)msg).inner_message );
	    else return daTraverseElemRev( ((GlgTraverseMessage) msg).inner_message );
	} /* end if ( !until_mode ) */
	else {
	    if ( !((GlgTraverseMessage)msg).reverse )
		return daTraverseElemUntil( ((GlgTraverseMessage)msg).inner_message );
	    else return daTraverseElemRevUntil( ((GlgTraverseMessage)msg).inner_message );
	}
    }


    //____ GlgDynArray::cpConvertToArray _____________________________________________
    static GlgObject cpConvertToArray( GlgObject ogrp, boolean flush_flag )
    {
	// Builds a GlgDynArray from any container; with flush_flag the source is then emptied with
	// FlushI(0).
	GlgObject list = cpCreateList( ogrp, 9, true );

	if ( flush_flag && ogrp != null )
	    ((GlgBasicContainer) ogrp).FlushI( 0 ); /* Unlink members from ogrp. */

	return list;	
    }
	

    //____ GlgDynArray::cpCreateList _________________________________________________
    static GlgObject cpCreateList( GlgObject ogrp, int list_type, boolean materialize )
    {
	// Returns null for a null container, and a top-level clone from obCloneTop(4, null) when the
	// source already has the requested kind. Otherwise it creates a GlgList (kind 10) or a
	// GlgDynArray sized to the source count. Element type is 6 when materialize is set and 10
	// otherwise, and each source element is appended in order by reference.
	if ( ogrp == null )
	    return null;
	else if ( ogrp.object_kind == list_type )
	    return ( ogrp == null ) ?
		null : ogrp.obCloneTop( 4, null );

	int adim = ( ogrp.object_kind == 10 ) ?
	    ((GlgList) ogrp).size : ((GlgDynArray) ogrp).size;

	int type = materialize ? 6 : 10;
	GlgDrawable result;
	if ( list_type == 10 )
	    result = (GlgDrawable) new GlgList( type );
	else result = (GlgDrawable) new GlgDynArray( type, adim, 0 );

	/* Reset pointers. */
	if ( ogrp.object_kind == 10 )
	    ((GlgList) ogrp).current_index = ((GlgList) ogrp).start;
	else ((GlgDynArray) ogrp).current_index = -1;
    
	GlgObject obj;
	for ( int n = 0; n < adim; n++ ) {
	    obj = ( ogrp.object_kind == 10 ) ?
		(GlgObject) ((GlgList) ogrp).lsGetElemSetNext() :
		(GlgObject) ((GlgDynArray) ogrp).array[ ++((GlgDynArray) ogrp).current_index ];

	    ((GlgContainer) result).Add( obj, 0, 0, null, null );
	}
	return result;
    }


    //====================================================================
    public Object GetSpecAttribute( int n )
    {
	// Attribute 77 is the only one supported and returns draw_list_type as a new double value;
	// other numbers report an error and return null.
	switch( n ) {
	case 77:
	    return GlgUtil.NewDoubleValue( draw_list_type );
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return null;
	} /* end switch */
    } /* end GetSpecAttribute */


    //____ SetSpecAttribute __________________________________________________   

    public boolean SetSpecAttribute( int attr, Object val )
    {
	// Attribute 77 takes a GlgDouble and truncates it into the byte draw_list_type, so 4.9 becomes
	// 4.
	switch( attr ) {
	case 77:
	    draw_list_type = (byte) ((GlgDouble) val).dvalue;

	    return true;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;
	} /* end switch */
    } /* end SetSpecAttribute */


    //========================================================================
    byte             type;
    boolean          not_saveable;  /* if we wish to skip saving the contents */
    /**
     * Slot capacity of array; Add updates it together with the array when it grows.
     */
    int              n_slots;
    int              increment;
    /**
     * Number of slots in use, counted from index 0.
     */
    int              size;
    Object[]         array;
    /**
     * Draw list built by daBuildDrawList and flushed by daReset. While it is set, draw traversals
     * and daTraverseElemRevRval go through it instead of array.
     */
    GlgObject        first;
    /**
     * Cursor shared by Add, Delete, Find and FindBy; -1 means before the first element, as
     * cpCreateList and Delete can set it.
     */
    int             current_index;
    

    //========================================================================
    public int SendMessage( GlgMessage msg )
    {
	// Unlisted message types are ignored and return 0. Several types share one handler, so
	// changing a handler changes every type grouped with it.
	switch( msg.type ) {
	case 6:
	    return daDISetup( msg );
	case 5:
	    return daHISetup( msg );
	case 7: 
	    return daReset( msg );
	case 24:
	case 25:
	case 26:
	case 40:
	case 41:
	    return daTraverseElem( msg );
	case 29:
	case 30:
	case 31:
	case 32:
	    return daTraverseSaved( msg );
	case 23:
	    return daTraverseElemRevRval( msg );
	case 22:
	    return daTraverseElemRevUntil( msg );
	case 38: case 39:
	    return daDrawTraverseElem( msg );
	case 16:
	    return daBuildDrawList( msg );
	case 17:
	    return daDestroyDrawList( msg );
	case 33:
	case 34:
	case 35:
	    return daTraverseElemUntilArg4( msg );
	case 21:
	    return daTraverse( msg );
	case 36:
	    return daReadWrite( msg );
	} /* end switch */

	return 0;
    } /* end SendMessage */

} /* End of GlgDynArray class. */
