/*
 * Keeps elements in a doubly linked list framed by two sentinel nodes, start and end, which never
 * hold data. Nodes are taken from and returned to a cache of kind 15. A cursor, current_index, is
 * moved by Add, Delete, Find, FindBy and the stepping helpers, so some calls act relative to where
 * an earlier call left it. The type byte decides how elements are cloned and streamed, and type 1
 * lists forward GlgMessages to their elements through the traversal helpers chosen in SendMessage.
 * The class also sorts, filters by pattern, and depth-sorts drawables in a static synchronized
 * pass that uses one shared scratch list.
 */
package com.syrilor;

public class GlgList extends GlgDrawable implements GlgInterface, GlgContainer, GlgBasicContainer
{
    /**
     * Scratch list for lsZSort, created on first use and then reused by every call. Only lsZSort
     * uses it, and lsZSort is static synchronized, so one thread at a time relinks its nodes.
     * sorted_start and sorted_end cache its sentinels.
     */
    static GlgList sorted = null;
    static GlgListNode sorted_start = null;
    static GlgListNode sorted_end = null;
    /**
     * Assigned the scratch list while lsZSort runs and set back to null when it finishes.
     */
    static GlgList stored_foo = null;

    /**
     * Element type code. The constructors turn 0 and 6 into 1, and type 1 elements are treated as
     * GlgObjects when traversing and cloning.
     */
    byte type;
    /**
     * When true, a save writes a count of 0, a clone copies no elements, and lsTraverseSaved skips
     * the list.
     */
    boolean not_saveable;
    /**
     * Number of data nodes, not counting the two sentinels. Every helper that links or unlinks a
     * data node must adjust it.
     */
    int size;
    /**
     * start and end are the sentinels. current_index may rest on either of them, for example right
     * after lsInit or after Delete removes the last element.
     */
    GlgListNode start, end, current_index;

    public GlgList(int type)
    {
	switch(type)
	{
	case 0:
	    this.type = 1;
	    type = 1;
	    break;
	case 6:
	    this.type = 1;
	    break;
	default:
	    this.type = (byte)type;
	    break;
	}
	object_kind = 10;
	// Tests the parameter, not the field. An argument of 0 was rewritten to 1 above, so it gets
	// level 3. An argument of 6 stays 6 here and gets level 0, even though the field becomes 1.
	if (type == 1)
	{
	    object_level = 3;
	}
	else
	{
	    object_level = 0;
	}
	obCreate();
	not_saveable = false;
	lsInit();
    }

    /**
     * Links two cached nodes so that an empty list has start.next == end, and parks the cursor on
     * start. Every constructor must call this before Add, because Add splices in front of end.
     */
    void lsInit()
    {
	start = (GlgListNode)GlgUtil.GetCacheObject(15);
	end = (GlgListNode)GlgUtil.GetCacheObject(15);
	start.next = end;
	end.prev = start;
	current_index = start;
    }

    /**
     * Copy constructor. With clone_kind 4 the new list shares the source's element references, and
     * a type 1 list drops to object_level 0. Any other kind clones each element through
     * CloneGroupElement. Elements are appended in source order.
     */
    GlgList(GlgList src1, GlgMessage msg)
    {
	object_kind = 10;
	if ((src1.type == 1) && (((GlgCloneMessage)msg).clone_kind == 4))
	{
	    object_level = 0;
	}
	else
	{
	    object_level = src1.object_level;
	}
	type = src1.type;
	lsInit();
	not_saveable = src1.not_saveable;
	if (!src1.not_saveable)
	{
	    for (GlgListNode grlst = src1.start.next; grlst != src1.end; grlst = grlst.next)
	    {
		Object obj = grlst.data;
		if (((GlgCloneMessage)msg).clone_kind != 4)
		{
		    obj = GlgDynArray.CloneGroupElement(obj, src1.type, msg);
		}
		Add(obj, 0, 0, null, null);
	    }
	}
	// Each Add leaves the cursor on the node it just added, so the cursor is reset to match a
	// freshly built list.
	current_index = start;
    }

    /**
     * Moves the cursor one node forward and returns that node's data. Starting from start, n calls
     * return the first n elements in order. The caller must stop after size calls, because the
     * next step lands on the end sentinel.
     */
    Object lsGetElemSetNext()
    {
	current_index = current_index.next;
	return (current_index.data);
    }

    Object lsGetElemSetPrev()
    {
	current_index = current_index.prev;
	return (current_index.data);
    }

    public GlgObject Clone(GlgMessage msg)
    {
	return new GlgList(this, msg);
    }

    /**
     * Builds a list from a GlgStream. Stream mode 36 takes the write branch and any other mode
     * reads. When reading, it takes a type byte, a count, and then count typed values, appending
     * each one.
     */
    GlgList(GlgMessage msg)
    {
	Object data = null;
	int list_size = 0;
	GlgStream stream = ((GlgSLMessage)msg).stream;

	object_kind = 10;
	lsInit();
	if(stream.mode == 36)
	{
	    stream.WriteByte(type);
	}
	else
	{
	    type = stream.ReadByte();
	}
	switch(type)
	{
	case 1:
	    object_level = 3;
	    break;
	// No break, so a stored 6 becomes type 1 and falls into default with object_level 0. A stored
	// 1 gets level 3. lsReadWrite depends on this to carry the level through a save.
	case 6:
	    type = 1;
	default:
	    object_level = 0;
	    break;
	}
	if(stream.mode == 36)
	{
	    stream.WriteInt(list_size);
	}
	else
	{
	    list_size = stream.ReadInt();
	}
	for(int i = 0; i < list_size; i++)
	{
	    if(stream.mode == 36)
	    {
		stream.WriteTyped(data, type);
	    }
	    else
	    {
		data = stream.ReadTyped(type);
	    }
	    Add(data, 0, 0, null, null);
	}
    }

    /**
     * Serializes or deserializes the list, depending on stream.mode. Like the stream constructor,
     * it uses the order type byte, count, then elements.
     */
    int lsReadWrite(GlgMessage msg)
    {
	int tmp_type;

	GlgStream stream = ((GlgSLMessage)msg).stream;
	// A type 1 list with level 0 writes the code 6, so the stream constructor reads it back as
	// type 1 at level 0. When reading, that byte goes into tmp_type and the field keeps its
	// current value.
	if((msg.type == 36) && (type == 1) && (object_level == 0))
	{
	    tmp_type = 6;
	    if(stream.mode == 36)
	    {
		stream.WriteByte((byte)tmp_type);
	    }
	    else
	    {
		tmp_type = stream.ReadByte();
	    }
	}
	else
	{
	    if(stream.mode == 36)
	    {
		stream.WriteByte(type);
	    }
	    else
	    {
		type = stream.ReadByte();
	    }
	}
	// Lists marked not_saveable store only a zero count, so nothing is restored for them later.
	if(not_saveable && (msg.type == 36))
	{
	    int list_size = 0;

	    if(stream.mode == 36)
	    {
		stream.WriteInt(list_size);
	    }
	    else
	    {
		list_size = stream.ReadInt();
	    }
	    return (0);
	}
	// When writing, count is the current size. When reading, it is replaced by the stored count.
	int count = size;
	if(stream.mode == 36)
	{
	    stream.WriteInt(size);
	}
	else
	{
	    count = stream.ReadInt();
	}
	// The cursor must start on the sentinel so that each lsGetElemSetNext in the write loop yields
	// the elements first to last. When reading, each value is appended after any elements already
	// present.
	current_index = start;
	for(int indx = 0; indx < count; indx++)
	{
	    Object data = (stream.mode == 36) ? lsGetElemSetNext() : null;
	    if(stream.mode == 36)
	    {
		stream.WriteTyped(data, type);
	    }
	    else
	    {
		data = stream.ReadTyped(type);
		Add(data, 0, 0, null, null);
	    }
	}
	return (0);
    }

    /**
     * Inserts src1 and always places it before ins_ptr. pos1 0 or 1 appends before end, 2 puts it
     * first, 3 uses the cursor, and 4 uses the node passed in inv_pos. For 3 and 4, pos_ins 2
     * means after that node. Example: with [A,B] and the cursor on A, Add(X,3,2,...) gives [A,X,B]
     * with the cursor on X.
     */
    public boolean Add(Object src1, int pos1, int pos_ins, Object inv_pos, Object inv_pos2)
    {
	GlgListNode ins_ptr = null;
	GlgListNode direct_ptr = null;

	switch(pos1)
	{
	case 0:
	case 1:
	    ins_ptr = end;
	    break;
	case 2:
	    ins_ptr = start.next;
	    break;
	case 3:
	    ins_ptr = current_index;
	    break;
	case 4:
	    direct_ptr = (GlgListNode)inv_pos;
	    if(direct_ptr == null)
	    {
		GlgGlobal.ErrorHandler("Not a valid direct list index in ADD.", 1, null);
		return (false);
	    }
	    ins_ptr = direct_ptr;
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    break;
	}
	switch(pos1)
	{
	case 3:
	case 4:
	    switch(pos_ins)
	    {
	    case 0:
	    case 1:
		break;
	    case 2:
		ins_ptr = ins_ptr.next;
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
		break;
	    }
	    break;
	default:
	    break;
	}
	GlgListNode tmp = (GlgListNode)GlgUtil.GetCacheObject(15);
	tmp.data = src1;
	// ins_ptr.prev is read before it is overwritten on the last line, so these four link writes
	// must stay in this order.
	ins_ptr.prev.next = tmp;
	tmp.next = ins_ptr;
	tmp.prev = ins_ptr.prev;
	ins_ptr.prev = tmp;
	current_index = tmp;
	size++;
	return (true);
    }

    /**
     * Chooses a node the same way as Add: 0 or 1 the last, 2 the first, 3 the cursor, 4 the given
     * node. The list must not be empty for positions 0 to 3. A replace keeps the node and only
     * swaps its data to src2.
     */
    public boolean Delete(int pos2, int ins_pos, Object direct_ptr, boolean is_replace, Object src2, Object inv_pos2)
    {
	GlgListNode list_ptr = null;

	switch(pos2)
	{
	case 0:
	case 1:
	    list_ptr = end.prev;
	    break;
	case 2:
	    list_ptr = start.next;
	    break;
	case 3:
	    list_ptr = current_index;
	    break;
	case 4:
	    list_ptr = (GlgListNode)direct_ptr;
	    if(list_ptr == null)
	    {
		GlgGlobal.ErrorHandler("Not a valid direct list index in DEL/REPL.", 1, null);
		return (false);
	    }
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    break;
	}
	if(!is_replace)
	{
	    size--;
	    list_ptr.prev.next = list_ptr.next;
	    list_ptr.next.prev = list_ptr.prev;
	    // The removed node still holds its own links, so its neighbours can be read after
	    // unlinking. ins_pos 0 or 2 moves the cursor to the next node and 1 to the previous one.
	    switch(ins_pos)
	    {
	    case 0:
	    case 2:
		current_index = list_ptr.next;
		break;
	    case 1:
		current_index = list_ptr.prev;
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
		break;
	    }
	    if(list_ptr != null)
	    {
		// The unlinked node goes back to the node cache, so any caller still holding it as a
		// direct index must not use it again.
		GlgUtil.FreeCacheObject(list_ptr, 15);
		list_ptr = null;
	    }
	}
	else
	{
	    list_ptr.data = src2;
	    switch(ins_pos)
	    {
	    case 0:
	    case 2:
		current_index = list_ptr.next;
		break;
	    case 1:
		current_index = list_ptr.prev;
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
		break;
	    }
	}
	return (true);
    }

    /**
     * Trims or pads the list to final_size elements.
     */
    public void FlushI(int final_size)
    {
	Object src = null;
	int size = this.size; // size before the list is changed below
	int i;

	if(size == final_size)
	{
	    return;
	}
	else if(size > final_size)
	{
	    // Walks the cursor to zero-based index final_size. Each delete at the cursor with ins_pos
	    // 0 then steps to the following node, so the whole tail is removed. Example: size 5, final
	    // 2 places the cursor at index 2, and three deletes remove indexes 2, 3 and 4.
	    current_index = start.next;
	    for(i = 0; i < final_size; i++)
	    {
		current_index = current_index.next;
	    }
	    for(i = 0; i < size - final_size; i++)
	    {
		Delete(3, 0, null, false, null, null);
	    }
	}
	else
	{
	    if(size == 0)
	    {
		src = null;
	    }
	    else
	    {
		// Padding copies the last element. An empty list clones null instead. Example: one element
		// X with final 3 appends two clones of X.
		src = end.prev.data;
	    }
	    for(i = 0; i < final_size - size; i++)
	    {
		Add(GlgDynArray.CloneGroupElement(src, type, null), 0, 0, null, null);
	    }
	}
    }

    /**
     * Searches from a start point in one direction. Forward runs until end and backward until
     * start. type4 picks the match rule: 0 or 1 for identity, 2 for object name, 3 for
     * GetSearchName, 4 for string equality, 6 or 7 for tag name or source, 8 for the alarm string.
     * A hit moves the cursor to the match. A miss returns null and leaves the cursor alone.
     */
    public Object Find(Object val, int pos3, int search_start, Object direct_ptr, int type4, int tag_level, boolean enabled_only)
    {
	Object search_res = null;
	boolean done = false;

	GlgListNode search_ptr = null;

	// Positions 0, 1 and 2 fix the direction themselves by overwriting search_start. Positions 3
	// and 4 keep the caller's search_start.
	switch(pos3)
	{
	case 0:
	case 2:
	    search_ptr = start.next;
	    search_start = 2;
	    break;
	case 1:
	    search_ptr = end.prev;
	    search_start = 1;
	    break;
	case 3:
	    search_ptr = current_index;
	    break;
	case 4:
	    search_ptr = (GlgListNode)direct_ptr;
	    if(search_ptr == null)
	    {
		GlgGlobal.ErrorHandler("Not a valid list index in FIND.", 1, null);
		return (null);
	    }
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    break;
	}
	switch(pos3)
	{
	case 3:
	case 4:
	    // A start on a sentinel is only reported as an error when the list has elements. An empty
	    // list just returns null.
	    if((search_ptr == start) || (search_ptr == end))
	    {
		if(size != 0)
		{
		    GlgGlobal.ErrorHandler("Not a valid list index in FIND.", 1, null);
		}
		return (null);
	    }
	    break;
	default:
	    break;
	}
	switch(search_start)
	{
	case 1:
	    switch(type4)
	    {
	    case 0:
	    case 1:
		while(search_ptr != start)
		{
		    if(search_ptr.data == val)
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.prev;
		}
		break;
	    case 2:
		while(search_ptr != start)
		{
		    Object obj = search_ptr.data;
		    // A data point, kind 3, is first matched on its own name. If that name is local, its
		    // inner data_obj is not checked. Otherwise the search also tries data_obj's name.
		    if(((GlgObject)obj).object_kind == 3)
		    {
			if((((GlgObject)obj).name != null) && ((GlgObject)obj).name.equals((String)val))
			{
			    done = true;
			    break;
			}
			if(((GlgObject)obj).name_local)
			{
			    search_ptr = search_ptr.prev;
			    continue;
			}
			obj = ((GlgDataPoint)obj).data_obj;
		    }
		    String name = ((GlgObject)obj).name;
		    // Strings match when both are non-null and equal, or when both are the same reference,
		    // so a null val matches an element whose name is null.
		    if((name != null) && (val != null) ? name.equals((String)val) : (name == val))
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.prev;
		}
		break;
	    case 3:
		while(search_ptr != start)
		{
		    String tmp = ((GlgNameInterface)search_ptr.data).GetSearchName();
		    if((tmp != null) && (val != null) ? tmp.equals((String)val) : (tmp == val))
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.prev;
		}
		break;
	    case 4:
		while(search_ptr != start)
		{
		    String str1 = (String)search_ptr.data;
		    if((str1 != null) && (val != null) ? str1.equals((String)val) : (str1 == val))
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.prev;
		}
		break;
	    case 6:
	    case 7:
		while(search_ptr != start)
		{
		    Object obj = search_ptr.data;
		    GlgObject tag_obj = null;

		    // At tag_level 1 the tag is read from the data value, after unwrapping a data point.
		    // With enabled_only, tags that are disabled or have access_type bit 2 set are skipped.
		    // At other levels only a data point's own tag is considered.
		    if(tag_level == 1)
		    {
			if(((GlgObject)obj).object_kind == 3)
			{
			    obj = ((GlgDataPoint)obj).data_obj;
			}
			tag_obj = ((GlgDataValue)obj).tag_obj;
			if(enabled_only && (tag_obj != null) && ((!((GlgTag)tag_obj).enabled)
				|| ((((GlgTag)tag_obj).access_type & 2) != 0)))
			{
			    search_ptr = search_ptr.prev;
			    continue;
			}
		    }
		    else
		    {
			if(((GlgObject)obj).object_kind == 3)
			{
			    tag_obj = ((GlgDataPoint)obj).tag_obj;
			}
		    }
		    if(tag_obj != null)
		    {
			String tmp = ((type4 == 6) ? ((GlgTag)tag_obj).tag_name : ((GlgTag)tag_obj).tag_source);
			// A missing tag name or source counts as the empty string, so a val of "" matches tags
			// that have none.
			if(tmp == null)
			{
			    tmp = "";
			}
			if((tmp != null) && (val != null) && (tmp.equals((String)val)))
			{
			    done = true;
			    break;
			}
		    }
		    search_ptr = search_ptr.prev;
		}
		break;
	    case 8:
		while(search_ptr != start)
		{
		    Object obj = search_ptr.data;
		    GlgObject alarm_obj = null;

		    if(((GlgObject)obj).object_kind == 3)
		    {
			obj = ((GlgDataPoint)obj).data_obj;
		    }
		    alarm_obj = ((GlgDataValue)obj).alarm_obj;
		    if(alarm_obj != null)
		    {
			// The string compared is the value of the data point held in obj1 of the element's
			// alarm object.
			Object data_point_obj = ((GlgXform)alarm_obj).obj1;
			String tmp = ((GlgSDataValue)((GlgDataPoint)data_point_obj).data_obj).value;
			if(tmp == null)
			{
			    tmp = "";
			}
			if((tmp != null) && (val != null) && (tmp.equals((String)val)))
			{
			    done = true;
			    break;
			}
		    }
		    search_ptr = search_ptr.prev;
		}
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
		break;
	    }
	    break;
	case 0:
	case 2:
	    // Uses the same match rules as the backward branch, walking next pointers until the end
	    // sentinel.
	    switch(type4)
	    {
	    case 0:
	    case 1:
		while(search_ptr != end)
		{
		    if(search_ptr.data == val)
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.next;
		}
		break;
	    case 2:
		while(search_ptr != end)
		{
		    Object obj = search_ptr.data;
		    if(((GlgObject)obj).object_kind == 3)
		    {
			if((((GlgObject)obj).name != null) && ((GlgObject)obj).name.equals((String)val))
			{
			    done = true;
			    break;
			}
			if(((GlgObject)obj).name_local)
			{
			    search_ptr = search_ptr.next;
			    continue;
			}
			obj = ((GlgDataPoint)obj).data_obj;
		    }
		    String name = ((GlgObject)obj).name;
		    if((name != null) && (val != null) ? name.equals((String)val) : (name == val))
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.next;
		}
		break;
	    case 3:
		while(search_ptr != end)
		{
		    String tmp = ((GlgNameInterface)search_ptr.data).GetSearchName();
		    if((tmp != null) && (val != null) ? tmp.equals((String)val) : (tmp == val))
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.next;
		}
		break;
	    case 4:
		while(search_ptr != end)
		{
		    String str1 = (String)search_ptr.data;
		    if((str1 != null) && (val != null) ? str1.equals((String)val) : (str1 == val))
		    {
			done = true;
			break;
		    }
		    search_ptr = search_ptr.next;
		}
		break;
	    case 6:
	    case 7:
		while(search_ptr != end)
		{
		    Object obj = search_ptr.data;
		    GlgObject tag_obj = null;

		    if(tag_level == 1)
		    {
			if(((GlgObject)obj).object_kind == 3)
			{
			    obj = ((GlgDataPoint)obj).data_obj;
			}
			tag_obj = ((GlgDataValue)obj).tag_obj;
			if(enabled_only && (tag_obj != null) && ((!((GlgTag)tag_obj).enabled)
				|| ((((GlgTag)tag_obj).access_type & 2) != 0)))
			{
			    search_ptr = search_ptr.next;
			    continue;
			}
		    }
		    else
		    {
			if(((GlgObject)obj).object_kind == 3)
			{
			    tag_obj = ((GlgDataPoint)obj).tag_obj;
			}
		    }
		    if(tag_obj != null)
		    {
			String tmp = (type4 == 6) ? ((GlgTag)tag_obj).tag_name
				: ((GlgTag)tag_obj).tag_source;
			if(tmp == null)
			{
			    tmp = "";
			}
			if((tmp != null) && (val != null) && (tmp.equals((String)val)))
			{
			    done = true;
			    break;
			}
		    }
		    search_ptr = search_ptr.next;
		}
		break;
	    case 8:
		while(search_ptr != end)
		{
		    Object obj = search_ptr.data;
		    GlgObject alarm_obj = null;

		    if(((GlgObject)obj).object_kind == 3)
		    {
			obj = ((GlgDataPoint)obj).data_obj;
		    }
		    alarm_obj = ((GlgDataValue)obj).alarm_obj;
		    if(alarm_obj != null)
		    {
			Object data_point_obj = ((GlgXform)alarm_obj).obj1;
			String tmp = ((GlgSDataValue)((GlgDataPoint)data_point_obj).data_obj).value;
			if(tmp == null)
			{
			    tmp = "";
			}
			if((tmp != null) && (val != null) && (tmp.equals((String)val)))
			{
			    done = true;
			    break;
			}
		    }
		    search_ptr = search_ptr.next;
		}
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
		break;
	    }
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    break;
	}
	if(done)
	{
	    current_index = search_ptr;
	    // With type4 1 and a null val, a hit returns the list itself instead of the element.
	    if((type4 == 1) && (val == null))
	    {
		search_res = this;
	    }
	    else
	    {
		search_res = search_ptr.data;
	    }
	}
	return search_res;
    }

    /**
     * Looks up by direct node when direct_ptr is set. Otherwise val is a zero-based count from the
     * first element (0 or 2) or from the last (1). Example: size 4, val 1, search_start 1 starts
     * at index 3, steps back once, and returns index 2. The cursor is moved to the result.
     */
    public Object FindBy(int val, int search_start, Object direct_ptr)
    {
	GlgListNode tmp_ptr = null;

	if(direct_ptr != null)
	{
	    tmp_ptr = (GlgListNode)direct_ptr;
	    if((tmp_ptr == null) || (tmp_ptr == start) || (tmp_ptr == end))
	    {
		GlgGlobal.ErrorHandler("Not a valid list index in FIND_BY_INDX.", 1, null);
		return (null);
	    }
	    current_index = tmp_ptr;
	    return (tmp_ptr.data);
	}
	else if((val < 0) || (val >= size))
	{
	    GlgGlobal.ErrorHandler("List boundaries violation in FIND_BY_COUNT.", 1, null);
	    return (null);
	}
	switch(search_start)
	{
	case 0:
	case 2:
	    tmp_ptr = start.next;
	    for(; val > 0; val--)
	    {
		tmp_ptr = tmp_ptr.next;
	    }
	    break;
	case 1:
	    tmp_ptr = end.prev;
	    for(; val > 0; val--)
	    {
		tmp_ptr = tmp_ptr.prev;
	    }
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid start point parameter in FIND_BY_COUNT.", 1, null);
	    return (null);
	}
	current_index = tmp_ptr;
	return (tmp_ptr.data);
    }

    public int GetSizeI()
    {
	return (size);
    }

    int lsTraverseSaved(GlgMessage msg)
    {
	if(not_saveable)
	{
	    return (0);
	}
	return (lsTraverseElem(msg));
    }

    /**
     * Only type 1 lists forward messages, to each non-null element from first to last. The return
     * is always 0.
     */
    int lsTraverseElem(GlgMessage msg)
    {
	if(type != 1)
	{
	    return (0);
	}
	GlgListNode node = start.next;
	GlgListNode final_node = end;

	while(node != final_node)
	{
	    if(node.data != null)
	    {
		((GlgObject)node.data).obSendMessage(msg);
	    }
	    node = node.next;
	}
	// An empty list with object_level above 0 has no elements to set its box, so for message type
	// 6 screen_bbox gets fixed corners instead of being left as it was.
	if((size == 0) && (msg.type == 6) && (object_level > 0))
	{
	    screen_bbox.p1.x = -1000;
	    screen_bbox.p1.y = -1000;
	    screen_bbox.p1.z = -1000;
	    screen_bbox.p2.x = -1000;
	    screen_bbox.p2.y = -1000;
	    screen_bbox.p2.z = -1000;
	}
	return (0);
    }

    /**
     * Stops at the first element whose obSendMessage returns nonzero and returns that value. It
     * returns 0 if no element does. Unlike lsTraverseElem it does not check the list type.
     */
    int lsTraverseElemUntil(GlgMessage msg)
    {
	GlgListNode node = start.next;
	GlgListNode final_node = end;
	int bb_type = 0;

	while(node != final_node)
	{
	    if(node.data != null)
	    {
		bb_type = ((GlgObject)node.data).obSendMessage(msg);
		if(bb_type != 0)
		{
		    break;
		}
	    }
	    node = node.next;
	}
	return (bb_type);
    }

    /**
     * Stops as soon as any element has set the message's result. The result is read from msg, and
     * this method always returns 0.
     */
    int lsTraverseElemUntilArg4(GlgMessage msg)
    {
	GlgListNode node = start.next;
	GlgListNode final_node = end;

	while(node != final_node)
	{
	    if(node.data != null)
	    {
		((GlgObject)node.data).obSendMessage(msg);
		if(((GlgFindResMessage)msg).result != null)
		{
		    break;
		}
	    }
	    node = node.next;
	}
	return (0);
    }

    int lsTraverseElemRev(GlgMessage msg)
    {
	GlgListNode node = end.prev;
	GlgListNode final_node = start;

	while(node != final_node)
	{
	    if(node.data != null)
	    {
		((GlgObject)node.data).obSendMessage(msg);
	    }
	    node = node.prev;
	}
	return (0);
    }

    int lsTraverseElemRevUntil(GlgMessage msg)
    {
	GlgListNode node = end.prev;
	GlgListNode final_node = start;
	int bb_type = 0;

	while(node != final_node)
	{
	    if(node.data != null)
	    {
		bb_type = ((GlgObject)node.data).obSendMessage(msg);
		if(bb_type != 0)
		{
		    break;
		}
	    }
	    node = node.prev;
	}
	return (bb_type);
    }

    /**
     * ORs together every element's return value. Example: returns of 1 and 4 give 5.
     */
    int lsTraverseElemRevRval(GlgMessage msg)
    {
	int rval = 0;
	GlgListNode node = end.prev;
	GlgListNode final_node = start;

	while(node != final_node)
	{
	    if(node.data != null)
	    {
		rval |= ((GlgObject)node.data).obSendMessage(msg);
	    }
	    node = node.prev;
	}
	return (rval);
    }

    /**
     * Sends the wrapped inner_message, choosing direction and early stop from the reverse and
     * until flags. The plain forward case goes through lsTraverseElem, so it keeps that method's
     * type 1 check and empty-box rule.
     */
    int lsTraverse(GlgMessage msg)
    {
	if(!((GlgTraverseMessage)msg).until)
	{
	    if(!((GlgTraverseMessage)msg).reverse)
	    {
		return (lsTraverseElem(((GlgTraverseMessage)msg).inner_message));
	    }
	    else
	    {
		return (lsTraverseElemRev(((GlgTraverseMessage)msg).inner_message));
	    }
	}
	else
	{
	    if(!((GlgTraverseMessage)msg).reverse)
	    {
		return (lsTraverseElemUntil(((GlgTraverseMessage)msg).inner_message));
	    }
	    else
	    {
		return (lsTraverseElemRevUntil(((GlgTraverseMessage)msg).inner_message));
	    }
	}
    }

    /**
     * Insertion sort. Each node1 from the second element on is moved in front of the first earlier
     * node2 that it compares strictly less than. Equal elements keep their order. Example with
     * type 4: [B,A,C] becomes [A,B,C]. C is then checked against A and B, reaches itself, and
     * stays.
     */
    void lsSort(int sort_type, boolean suppress_equal, GlgSortInterface sort_obj)
    {
	GlgObject obj1, obj2;

	if(size < 2)
	{
	    return;
	}

	// Local copies of the sentinels. The relinking below changes only node links, never the
	// sentinel fields.
	GlgListNode start = this.start;
	GlgListNode end = this.end;
	GlgListNode node1 = start.next.next;

	while(node1 != end)
	{
	    GlgListNode node2 = start.next;

	    while(true)
	    {
		if(node2 == node1)
		{
		    node1 = node1.next;
		    break;
		}
		int comp = 0;
		switch(sort_type)
		{
		case 2:
		    obj1 = (GlgObject)node1.data;
		    obj2 = (GlgObject)node2.data;
		    // A data point is replaced by its data_obj unless it has a non-null local name. Null
		    // names sort before any name.
		    if((obj1.object_kind == 3) && ((obj1.name == null) || (!obj1.name_local)))
		    {
			obj1 = ((GlgDataPoint)obj1).data_obj;
		    }
		    if((obj2.object_kind == 3) && ((obj2.name == null) || (!obj2.name_local)))
		    {
			obj2 = ((GlgDataPoint)obj2).data_obj;
		    }
		    comp = (obj1.name == null) ? ((obj2.name == null) ? 0 : -1) : ((obj2.name == null) ? 1 : obj1.name.compareTo(obj2.name));
		    break;
		case 4:
		    comp = (node1.data == null) ? ((node2.data == null) ? 0 : -1)
			    : ((node2.data == null) ? 1 : ((String)(node1.data)).compareTo((String)(node2.data)));
		    break;
		case 5:
		    int num1, num2;
		    try
		    {
			// Compares as integers, so "9" comes before "10", while sort type 4 would put "10"
			// first. If either string fails to parse, both count as 0 and the pair is treated as
			// equal.
			num1 = Integer.parseInt(((String)(node1.data)));
			num2 = Integer.parseInt(((String)(node2.data)));
		    }
		    catch(NumberFormatException e)
		    {
			num1 = 0;
			num2 = 0;
			GlgGlobal.ErrorHandler("Invalid string number.", 1, null);
		    }
		    comp = (num1 < num2) ? -1 : (num1 == num2) ? 0 : 1;
		    break;
		case 6:
		case 7:
		    GlgTag tag_obj1 = null, tag_obj2 = null;
		    String tmp1, tmp2;

		    obj1 = (GlgObject)node1.data;
		    obj2 = (GlgObject)node2.data;
		    // Kind 2 carries its tag directly and kind 3 as a data point. If either tag is
		    // missing, an error is reported and comp stays 0.
		    switch(obj1.object_kind)
		    {
		    case 2:
			tag_obj1 = (GlgTag)(((GlgDataValue)obj1).tag_obj);
			break;
		    case 3:
			tag_obj1 = (GlgTag)(((GlgDataPoint)obj1).tag_obj);
			break;
		    default:
			GlgGlobal.ErrorHandler("Invalid tag type.", 1, null);
			break;
		    }
		    switch(obj2.object_kind)
		    {
		    case 2:
			tag_obj2 = (GlgTag)(((GlgDataValue)obj2).tag_obj);
			break;
		    case 3:
			tag_obj2 = (GlgTag)(((GlgDataPoint)obj2).tag_obj);
			break;
		    default:
			GlgGlobal.ErrorHandler("Invalid tag type.", 1, null);
			break;
		    }
		    if((tag_obj1 != null) && (tag_obj2 != null))
		    {
			if(sort_type == 6)
			{
			    tmp1 = tag_obj1.tag_name;
			    tmp2 = tag_obj2.tag_name;
			}
			else
			{
			    tmp1 = tag_obj1.tag_source;
			    tmp2 = tag_obj2.tag_source;
			}
			comp = (tmp1 == null) ? ((tmp2 == null) ? 0 : -1) : ((tmp2 == null) ? 1 : tmp1.compareTo(tmp2));
		    }
		    else
		    {
			GlgGlobal.ErrorHandler("Null tag!", 1, null);
		    }
		    break;
		case 8:
		    GlgDataValue data_value1_, data_value2_;
		    GlgObject alarm_obj1 = null, alarm_obj2 = null, data_point_obj;
		    obj1 = data_value1_ = (GlgDataValue)node1.data;
		    obj2 = data_value2_ = (GlgDataValue)node2.data;
		    alarm_obj1 = data_value1_.alarm_obj;
		    alarm_obj2 = data_value2_.alarm_obj;
		    if((alarm_obj1 != null) && (alarm_obj2 != null))
		    {
			data_point_obj = ((GlgXform)alarm_obj1).obj1;
			tmp1 = ((GlgSDataValue)(((GlgDataPoint)data_point_obj).data_obj)).value;
			data_point_obj = ((GlgXform)alarm_obj2).obj1;
			tmp2 = ((GlgSDataValue)(((GlgDataPoint)data_point_obj).data_obj)).value;
			comp = ((tmp1 == null) ? ((tmp2 == null) ? 0 : -1) : ((tmp2 == null) ? 1 : tmp1.compareTo(tmp2)));
		    }
		    else
		    {
			GlgGlobal.ErrorHandler("Null alarm!", 1, null);
		    }
		    break;
		case 9:
		    comp = sort_obj.compare((GlgObject)node1.data, (GlgObject)node2.data);
		    break;
		default:
		    GlgGlobal.ErrorHandler("Invalid sort type.", 1, null);
		    break;
		}
		if(comp < 0)
		{
		    // Saves node1's successor before relinking so the outer loop continues with the next
		    // unsorted node. node1 is then unlinked and spliced in before node2.
		    GlgListNode node2_next = node1.next;
		    node1.prev.next = node1.next;
		    node1.next.prev = node1.prev;
		    node2.prev.next = node1;
		    node1.next = node2;
		    node1.prev = node2.prev;
		    node2.prev = node1;
		    node1 = node2_next;
		    break;
		}
		else if(suppress_equal && (comp == 0))
		{
		    // With suppress_equal, a node equal to an earlier one is unlinked and size drops. Its
		    // element is then no longer in the list.
		    GlgListNode node1_next = node1.next;
		    node1.prev.next = node1.next;
		    node1.next.prev = node1.prev;
		    size--;
		    node1 = node1_next;
		    break;
		}
		node2 = node2.next;
	    }
	}
    }

    /**
     * Removes every entry that does not match the pattern, after invert, and keeps the ones that
     * match. A null or empty pattern changes nothing and returns null, and "*" matches every
     * entry. Without enabled_first it returns the list itself.
     */
    GlgObject lsFilter(String pattern, int filter_type, boolean invert, String options, boolean enabled_first)
    {
	Object entry = null;
	GlgObject best_entry = null;
	GlgObject tag_obj = null;
	boolean in_pattern = false;
	boolean select_all = false;

	best_entry = null;
	if((pattern == null) || (pattern.length() == 0))
	{
	    return null;
	}
	select_all = pattern.equals("*");

	GlgListNode node = start.next;
	GlgListNode final_node = end;

	while(node != final_node)
	{
	    entry = node.data;
	    switch(filter_type)
	    {
	    case 7:
	    case 6:
		// Only kinds 2 and 3 can carry a tag. Any other kind gets no tag and does not match.
		switch(((GlgObject)entry).object_kind)
		{
		case 2:
		    tag_obj = (GlgTag)(((GlgDataValue)entry).tag_obj);
		    break;
		case 3:
		    tag_obj = (GlgTag)(((GlgDataPoint)entry).tag_obj);
		    break;
		default:
		    GlgGlobal.ErrorHandler("Invalid tag parent type.", 1, null);
		    tag_obj = null;
		    break;
		}
		if(tag_obj == null)
		{
		    in_pattern = false;
		}
		else
		{
		    String name = (filter_type == 6) ? ((GlgTag)tag_obj).tag_name : ((GlgTag)tag_obj).tag_source;
		    in_pattern = (select_all || GlgExp.PatternMatch(pattern, name, options));
		}
		break;
	    case 8:
		GlgObject alarm_obj = ((GlgDataValue)entry).alarm_obj;
		if(alarm_obj == null)
		{
		    in_pattern = false;
		}
		else
		{
		    GlgObject data_point_obj = ((GlgXform)alarm_obj).obj1;
		    String str = ((GlgSDataValue)(((GlgDataPoint)data_point_obj).data_obj)).value;
		    in_pattern = (select_all || GlgExp.PatternMatch(pattern, str, options));
		}
		break;
	    case 2:
		// A data point is compared through its data_obj unless it has a non-null local name, as in
		// lsSort type 2.
		if((((GlgObject)entry).object_kind == 3)
			&& ((((GlgObject)entry).name == null) || (!((GlgObject)entry).name_local)))
		{
		    entry = ((GlgDataPoint)entry).data_obj;
		}
		in_pattern = (select_all || GlgExp.PatternMatch(pattern, ((GlgObject)entry).name, options));
		break;
	    case 4:
		in_pattern = (select_all || GlgExp.PatternMatch(pattern, (String)entry, options));
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
		break;
	    }
	    if(invert)
	    {
		in_pattern = !in_pattern;
	    }
	    if(in_pattern)
	    {
		// enabled_first reads tag_obj, which only filter types 6 and 7 set. It returns the first
		// matching entry that is not a disabled or access-restricted binary tag. When it returns
		// early, the entries after it are not filtered.
		if(enabled_first)
		{
		    if((((GlgTag)tag_obj).tag_type == 1)
			    && ((!((GlgTag)tag_obj).enabled) || ((((GlgTag)tag_obj).access_type & 2) != 0)))
		    {
			// Even though the tag is disabled, it matches
			// the pattern, and it is a binary tag.
			if((best_entry == null)
				// 'best_entry' disabled, but the current tag is
				// enabled.
				|| ((((GlgTag)best_entry).access_type & 2) != 0)
					&& ((((GlgTag)tag_obj).access_type & 2) == 0)
				// 'best_entry is disabled, not enabled, but the
				// current tag is enabled and not disabled.
				|| ((((GlgTag)best_entry).access_type & 2) == 0)
					&& !((GlgTag)best_entry).enabled
					&& ((((GlgTag)tag_obj).access_type & 2) == 0)
					&& ((GlgTag)tag_obj).enabled)
			{
			    best_entry = tag_obj;
			}
			// A disabled binary match stays in the list and is only remembered as best_entry,
			// which holds the tag rather than the entry.
			node = node.next;
			continue;
		    }
		    else
		    {
			// Not a binary tag, or an enabled one.
			return (GlgObject)entry;
		    }
		}
		else
		{
		    node = node.next;
		}
	    }
	    else
	    {
		// Entries that do not match are unlinked and size drops. The next node was saved first so
		// the walk can go on.
		GlgListNode node_next = node.next;
		node.prev.next = node.next;
		node.next.prev = node.prev;
		size--;
		node = node_next;
	    }
	}
	if(enabled_first)
	{
	    return best_entry;
	}
	return this;
    }

    /**
     * Moves the first element that matches val under the search_type rules of Find to the front.
     * The forward Find leaves the cursor on the match, which is what gets relinked. Size does not
     * change and the cursor stays on the moved node.
     */
    boolean lsMoveToTop(Object val, int search_type)
    {
	if(size < 2)
	{
	    return (false);
	}

	if(Find(val, 0, 0, null, search_type, 0, false) == null)
	{
	    return (false);
	}
	current_index.prev.next = current_index.next;
	current_index.next.prev = current_index.prev;
	start.next.prev = current_index;
	current_index.prev = start;
	current_index.next = start.next;
	start.next = current_index;
	return (true);
    }

    /**
     * Shared by all lists, so the size warning is reported at most three times overall.
     */
    static int error_counter = 0;

    /**
     * Orders drawables by screen depth in two stages. First an insertion by the z centre of
     * screen_bbox, then, unless sort_order is 4, repeated passes that reposition overlapping
     * objects using pairwise front and back tests.
     */
    static synchronized void lsZSort(GlgList grlst)
    {
	int tmp_size = grlst.size;
	int old_type;
	GlgListNode new_grlst1, new_grlst2, start, end, tmp, tmp2;

	if(tmp_size < 2)
	{
	    return;
	}

	old_type = grlst.sort_order;
	// Example: a setting of 500 with sort_order 4 allows 5000 elements. A negative setting makes
	// every list of two or more skip sorting, and no warning is given.
	int max_size = (int)(((GlgDDataValue)GlgGlobal.MaxNonGLZSortSize).value);
	if(old_type == 4)
	{
	    max_size *= 10;
	}
	if(tmp_size > max_size)
	{
	    if((((GlgDDataValue)GlgGlobal.MaxNonGLZSortSize).value >= 0) && (error_counter < 3))
	    {
		GlgGlobal.ErrorHandler("Maximum ZSort size exceeded for a non-OpenGL driver. Use OpenGL or set $config/GlgMaxNonGLZSortSize to override.",
			3, null);
		error_counter++;
	    }
	    return;
	}

	if(sorted == null)
	{
	    sorted = new GlgList(1);
	    sorted_start = sorted.start;
	    sorted_end = sorted.end;
	}

	stored_foo = sorted;

	// Temporary sentinels for a side list that holds elements excluded from sorting while the rest
	// are reordered.
	new_grlst1 = (GlgListNode)GlgUtil.GetCacheObject(15);
	new_grlst2 = (GlgListNode)GlgUtil.GetCacheObject(15);

	start = grlst.start;
	end = grlst.end;
	new_grlst1.prev = null;
	new_grlst1.next = new_grlst2;
	new_grlst2.next = null;
	new_grlst2.prev = new_grlst1;

	TreatNotZSortables(start, end, new_grlst1, new_grlst2, 0);

	if(start.next != end)
	{
	    double center_z, sorted_z;

	    // Moves each element into the scratch list, before the first node whose centre z is
	    // smaller. The list therefore runs from largest to smallest z, and ties stay in arrival
	    // order. Example: centres 3, 5, 4 arrive as [3], then [5,3], then [5,4,3].
	    for(GlgListNode curr = start.next; curr != end; curr = tmp)
	    {
		GlgDrawable d1 = (GlgDrawable)curr.data;
		GlgCube d1_bbox = d1.screen_bbox;

		// The successor is saved before curr is moved to the scratch list.
		tmp = curr.next;

		for(tmp2 = sorted_start.next; tmp2 != sorted_end; tmp2 = tmp2.next)
		{
		    GlgCube d2_bbox = ((GlgDrawable)tmp2.data).screen_bbox;
		    center_z = (d1_bbox.p1.z + d1_bbox.p2.z) / 2.;
		    sorted_z = (d2_bbox.p1.z + d2_bbox.p2.z) / 2.;
		    if(!(center_z <= sorted_z))
		    {
			break;
		    }
		}
		curr.prev.next = curr.next;
		curr.next.prev = curr.prev;
		tmp2.prev.next = curr;
		curr.next = tmp2;
		curr.prev = tmp2.prev;
		tmp2.prev = curr;
	    }

	    // Move the whole sorted list back into the main list.
	    tmp = sorted_start.next;
	    // Moves the scratch chain in one splice to the front of the main list, which is empty of
	    // sortable elements at this point. This also leaves the scratch list empty for the next
	    // pass or call.
	    tmp2 = sorted_end.prev;
	    tmp.prev.next = tmp2.next;
	    (tmp2.next).prev = tmp.prev;
	    tmp.prev = start;
	    tmp2.next = start.next;
	    (start.next).prev = tmp2;
	    start.next = tmp;

	    boolean moved = true;

	    if(old_type != 4)
	    {
		// Runs at most size passes and stops after a pass in which nothing was moved.
		for(int k = 0; (k < grlst.size) && moved; k++)
		{
		    moved = false;
		    for(GlgListNode prim1 = start.next; prim1 != end; )
		    {
			GlgListNode insert = null;
			GlgListNode next_prim1 = prim1.next;
			GlgListNode candidate = sorted_start.next;
			GlgDrawable d1 = (GlgDrawable)prim1.data;
			GlgCube d1_bbox = d1.screen_bbox;

			// Find the place of prim1 among the overlapping objects already sorted.
			while(true)
			{
			    if(candidate == sorted_end)
			    {
				if(candidate != sorted_end)
				{
				    moved = true;
				}
				prim1.prev.next = prim1.next;
				prim1.next.prev = prim1.prev;
				candidate.prev.next = prim1;
				prim1.next = candidate;
				prim1.prev = candidate.prev;
				candidate.prev = prim1;
				break;
			    }
			    GlgDrawable d2 = (GlgDrawable)candidate.data;
			    GlgCube d2_bbox = d2.screen_bbox;
			    // Boxes that do not overlap on all three axes are skipped. Touching edges count as
			    // overlap.
			    if(!((d1_bbox.p1.x <= d2_bbox.p2.x) && (d1_bbox.p2.x >= d2_bbox.p1.x)
				    && (d1_bbox.p1.y <= d2_bbox.p2.y) && (d1_bbox.p2.y >= d2_bbox.p1.y)
				    && (d1_bbox.p1.z <= d2_bbox.p2.z) && (d1_bbox.p2.z >= d2_bbox.p1.z)))
			    {
				candidate = candidate.next;
				continue;
			    }
			    // Returns 1 when prim1 should follow the candidate, so that position is remembered
			    // as insert. Returns -1 when prim1 goes before the candidate. Any other result
			    // keeps scanning.
			    switch(GlgZSort.ObjectInFrontOfObjectSymm((GlgObject)prim1.data, (GlgObject)candidate.data))
			    {
			    case -1:
				if(insert == null)
				{
				    if(candidate != sorted_end)
				    {
					moved = true;
				    }
				    prim1.prev.next = prim1.next;
				    prim1.next.prev = prim1.prev;
				    candidate.prev.next = prim1;
				    prim1.next = candidate;
				    prim1.prev = candidate.prev;
				    candidate.prev = prim1;
				}
				else
				{
				    // With an earlier insert point, prim1 goes at the first depth-ordered slot
				    // between insert and the candidate, and no later than the candidate itself.
				    for(tmp2 = insert.next; tmp2 != candidate; tmp2 = tmp2.next)
				    {
					GlgCube d3_bbox = ((GlgDrawable)tmp2.data).screen_bbox;
					center_z = (d1_bbox.p1.z + d1_bbox.p2.z) / 2.;
					sorted_z = (d3_bbox.p1.z + d3_bbox.p2.z) / 2.;
					if(!(center_z <= sorted_z))
					{
					    break;
					}
				    }
				    if(tmp2 != sorted_end)
				    {
					moved = true;
				    }
				    prim1.prev.next = prim1.next;
				    prim1.next.prev = prim1.prev;
				    tmp2.prev.next = prim1;
				    prim1.next = tmp2;
				    prim1.prev = tmp2.prev;
				    tmp2.prev = prim1;
				}
				break;
			    case 1:
				insert = candidate;
				candidate = candidate.next;
				continue;
			    default:
				candidate = candidate.next;
				continue;
			    }
			    break;
			}
			prim1 = next_prim1;
		    }
		    // Move the whole sorted list back into the main list.
		    tmp = sorted_start.next;
		    tmp2 = sorted_end.prev;
		    tmp.prev.next = tmp2.next;
		    (tmp2.next).prev = tmp.prev;
		    tmp.prev = start;
		    tmp2.next = start.next;
		    (start.next).prev = tmp2;
		    start.next = tmp;
		}
	    }
	}

	// Excluded elements are appended after all sorted ones, in their original relative order.
	TreatNotZSortables(new_grlst1, new_grlst2, start, end, 1);

	stored_foo = null;
	if(new_grlst1 != null)
	{
	    GlgUtil.FreeCacheObject(new_grlst1, 15);
	    new_grlst1 = null;
	}
	if(new_grlst2 != null)
	{
	    GlgUtil.FreeCacheObject(new_grlst2, 15);
	    new_grlst2 = null;
	}
    }

    /**
     * Moves nodes from the first list to the tail of the second, keeping their order. Mode 0 moves
     * only elements with zsort disabled, kind 13, or zsort_excluded. Mode 1 moves all of them.
     * Neither list's size field is changed.
     */
    static void TreatNotZSortables(GlgListNode start1, GlgListNode end1, GlgListNode start2, GlgListNode end2, int mode)
    {
	GlgListNode tmp, prim;
	GlgObject cc;

	switch(mode)
	{
	case 0:
	    tmp = start1.next;
	    while(tmp != end1)
	    {
		cc = (GlgObject)tmp.data;
		if(!cc.zsort_enabled || (cc.object_kind == 13) || cc.zsort_excluded)
		{
		    prim = tmp;
		    tmp = tmp.next;
		    prim.prev.next = prim.next;
		    prim.next.prev = prim.prev;
		    end2.prev.next = prim;
		    prim.next = end2;
		    prim.prev = end2.prev;
		    end2.prev = prim;
		}
		else
		{
		    tmp = tmp.next;
		}
	    }
	    break;
	case 1:
	    tmp = start1.next;
	    while(tmp != end1)
	    {
		prim = tmp;
		tmp = tmp.next;
		end2.prev.next = prim;
		prim.next = end2;
		prim.prev = end2.prev;
		end2.prev = prim;
	    }
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    break;
	}
    }

    /**
     * Moves the cursor's node to the front and leaves the cursor on that node's former successor.
     * Example: [A,B,C] with the cursor on B becomes [B,A,C] with the cursor on C. The cursor must
     * be on a data node.
     */
    void lsMakeCurrFirst()
    {
	GlgListNode tmp = current_index;
	current_index = tmp.next;
	if(tmp == start.next)
	{
	    return;
	}
	tmp.prev.next = tmp.next;
	tmp.next.prev = tmp.prev;
	start.next.prev = tmp;
	tmp.prev = start;
	tmp.next = start.next;
	start.next = tmp;
    }

    /**
     * Unlinks a node without returning it to the cache and without moving the cursor. The caller
     * keeps ownership and may re-add it with lsAddNodeTo or lsAddNodeAt.
     */
    void lsDeleteNode(GlgListNode node)
    {
	node.prev.next = node.next;
	node.next.prev = node.prev;
	size--;
    }

    /**
     * Position 2 links the node at the head and any other value at the tail. The node must not
     * already be in a list.
     */
    void lsAddNodeTo(GlgListNode node, int position)
    {
	if(position == 2)
	{
	    start.next.prev = node;
	    node.prev = start;
	    node.next = start.next;
	    start.next = node;
	}
	else
	{
	    end.prev.next = node;
	    node.next = end;
	    node.prev = end.prev;
	    end.prev = node;
	}
	current_index = node;
	size++;
    }

    /**
     * Position 1 links the node before at and any other value after it.
     */
    void lsAddNodeAt(GlgListNode node, GlgListNode at, int position)
    {
	if(position == 1)
	{
	    at.prev.next = node;
	    node.next = at;
	    node.prev = at.prev;
	    at.prev = node;
	}
	else
	{
	    at.next.prev = node;
	    node.prev = at;
	    node.next = at.next;
	    at.next = node;
	}
	current_index = node;
	size++;
    }

    /**
     * Attribute 77 reports sort_order, the value lsZSort reads to decide whether to run the
     * overlap passes.
     */
    public Object GetSpecAttribute(int attr)
    {
	switch(attr)
	{
	case 77:
	    return (GlgUtil.NewDoubleValue(sort_order));
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    return (null);
	}
    }

    public boolean SetSpecAttribute(int attr, Object val)
    {
	switch(attr)
	{
	case 77:
	    // The double is cast to a byte, so 4.7 is stored as 4.
	    sort_order = (byte)((GlgDouble)val).dvalue;
	    break;
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    return (false);
	}
	return (true);
    }

    /**
     * Routes each message type to a traversal or to serialization. Types 29 to 32 skip lists that
     * are not saveable. Unlisted types return 0 without reaching any element.
     */
    public int SendMessage(GlgMessage msg)
    {
	switch(msg.type)
	{
	case 5:
	case 6:
	case 7:
	case 24:
	case 25:
	case 26:
	case 38:
	case 39:
	case 40:
	case 41:
	    return (lsTraverseElem(msg));
	case 21:
	    return (lsTraverse(msg));
	case 22:
	    return (lsTraverseElemRevUntil(msg));
	case 23:
	    return (lsTraverseElemRevRval(msg));
	case 29:
	case 30:
	case 31:
	case 32:
	    return (lsTraverseSaved(msg));
	case 33:
	case 34:
	case 35:
	    return (lsTraverseElemUntilArg4(msg));
	case 36:
	    return (lsReadWrite(msg));
	default:
	    break;
	}
	return (0);
    }
}
