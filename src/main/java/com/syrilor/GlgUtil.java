/*
 * Static helpers for the drawing engine: per-type object pools in GlgGlobal arrays, plane
 * geometry, and conversion of xforms and points between screen and object coordinates.
 * ScreenXformObject drives ScreenXformObjectRecursive and ScreenXformPoint, which build applied
 * matrices with CreateAppliedXform and mark moved values with is_visited so that a shared point
 * moves once per run. Other helpers install zoom matrices, format numbers, export and import
 * delimited string tables, resolve paths and URLs, and find actions. Shared formatter and scratch
 * fields are used only under the GlgUtil.class lock, and anything taken from a pool goes back
 * through FreeCacheObject with the same type code.
 */
package com.syrilor;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GlgUtil
{
    /**
     * Created on first use by DoubleToStringLocal with the default locale and grouping turned off,
     * then reused; it is read and written only under the GlgUtil.class lock.
     */
    static NumberFormat number_format;
    /**
     * Scratch buffer that MakeSingleLine reuses between calls under the class lock; only the
     * String built from it leaves the method, so its contents mean nothing between calls.
     */
    static StringBuilder string_builder;
    /**
     * Character scratch array for CreateIndexedName. It is grown to the base name length plus 20
     * whenever it is shorter, which leaves room for the decimal digits of a non-negative int
     * index.
     */
    static char[] Buf;
    /**
     * Target buffer of printf_formatter. printf empties it with setLength(0) before each format
     * call, because a Formatter appends and every result would otherwise carry all earlier output.
     * printf_std points this field at string_buffer_std for the length of its call.
     */
    static StringBuilder string_buffer;
    /**
     * Default-locale Formatter writing into string_buffer. printf creates it lazily, and
     * printf_std swaps in printf_formatter_std while it runs.
     */
    static Formatter printf_formatter;
    /**
     * Buffer of the Locale.US formatter; printf_std empties it before swapping it in.
     */
    static StringBuilder string_buffer_std;
    /**
     * Formatter fixed to Locale.US, so printf_std output uses a period as the decimal separator
     * whatever the default locale is.
     */
    static Formatter printf_formatter_std;
    /**
     * Reused regex matcher that removes a C length modifier 'l' from the first floating-point
     * conversion, so "%6.2lf" becomes "%6.2f". It is re-bound to each format with reset and used
     * only under the class lock.
     */
    static Matcher lf_matcher = null;
    /**
     * Same treatment for integer conversions: "%5ld" becomes "%5d" and "%lx" becomes "%x", since
     * java.util.Formatter has no 'l' conversion.
     */
    static Matcher ld_matcher = null;

    /**
     * Takes a reusable object from the pool selected by cache_type, or builds a new one of the
     * matching class when that pool is empty. The first switch maps each code to its GlgGlobal
     * pool; an unknown code is reported and yields null. Code 14 is not mapped here: message
     * objects come from NewMessage, which reads the per-type pools that FreeCacheObject fills for
     * code 14. Results must be returned with FreeCacheObject and the same code, or the cast in its
     * reset step fails.
     */
    static Object
    GetCacheObject(
        int cache_type )
    {
	Object object         = null;
	GlgObject cache_array = null;

	switch( cache_type )
        {
	case 0:

	    cache_array = GlgGlobal.j_point_array;
	    break;

	case 1:

	    cache_array = GlgGlobal.rect_array;
	    break;

	case 2:

	    cache_array = GlgGlobal.cube_array;
	    break;

	case 3:

	    cache_array = GlgGlobal.point_ref_array;
	    break;

	case 4:

	    cache_array = GlgGlobal.double_array;
	    break;

	case 5:

	    cache_array = GlgGlobal.integer_array;
	    break;

	case 6:

	    cache_array = GlgGlobal.segment_array;
	    break;

	case 7:

	    cache_array = GlgGlobal.object_ref_array;
	    break;

	case 8:

	    cache_array = GlgGlobal.typed_value_array;
	    break;

	case 9:

	    cache_array = GlgGlobal.ddata_value_array;
	    break;

	case 10:

	    cache_array = GlgGlobal.sdata_value_array;
	    break;

	case 11:

	    cache_array = GlgGlobal.call_event_array;
	    break;

	case 12:

	    cache_array = GlgGlobal.matrix_array;
	    break;

	case 13:

	    cache_array = GlgGlobal.clip_info_array;
	    break;

	case 15:

	    cache_array = GlgGlobal.list_node_array;
	    break;

	case 16:

	    cache_array = GlgGlobal.label_data_array;
	    break;

        case 17:

	    cache_array = GlgGlobal.legend_item_data_array;
	    break;

	case 18:

	    cache_array = GlgGlobal.data_sample_array;
	    break;

	case 19:

	    cache_array = GlgGlobal.data_sample_ext_array;
	    break;

	case 20:

	    cache_array = GlgGlobal.glg_event_array;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid cache type.", 1, null );
	    return null;
	}

	// The pop runs inside the pool's own lock so that two threads cannot take the same slot.
	// Popping only lowers size, and the slot keeps its old reference until a later FreeCacheObject
	// overwrites it. Pools work last-in first-out: the object freed most recently comes back
	// first.
	synchronized( cache_array )
        {
	    if( ( (GlgDynArray) cache_array ).size != 0 )
            {
		object = ( (GlgDynArray) cache_array ).array[ ( (GlgDynArray) cache_array ).size - 1 ];
		( (GlgDynArray) cache_array ).size--;

		return object;
            }
        }

	// Reached only when the pool was empty. Each case builds the class that FreeCacheObject files
	// under the same code; for example, code 3 yields a GlgPoint and code 12 a GlgMatrix.
	switch( cache_type )
        {
	case 0:

	    object = new Point();
	    break;

	case 1:

	    object = new Rectangle();
	    break;

	case 2:

	    object = new GlgCube();
	    break;

	case 3:

	    object = new GlgPoint();
	    break;

	case 4:

	    object = new GlgDouble();
	    break;

	case 5:

	    object = new GlgInteger();
	    break;

	case 6:

	    object = new GlgSegment();
	    break;

	case 7:

	    object = new GlgObjectRef();
	    break;

	case 8:

	    object = new GlgTypedValue();
	    break;

	case 9:

	    object = new GlgDDataValue( 0.0 );
	    break;

	case 10:

	    object = new GlgSDataValue( (String) null );
	    break;

	case 11:

	    object = new GlgCallEvent();
	    break;

	case 12:

	    object = new GlgMatrix();
	    break;

	case 13:

	    object = new GlgClipInfo();
	    break;

	case 15:

	    object = new GlgListNode();
	    break;

	case 16:

	    object = new GlgLabelData();
	    break;

        case 17:

	    object = new GlgLegendItemData();
	    break;

	case 18:

	    object = new GlgDataSample();
	    break;

	case 19:

	    object = new GlgDataSampleExt();
	    break;

	case 20:

	    object = new GlgEvent();
	    break;

	default:
	    object = null;
	}

	return object;
    }

    /**
     * Returns a pooled object. The first switch clears the object (InitJPoint, InitRect, zeroing a
     * scalar holder, or init()) and picks its pool, then the object is pushed under the pool's
     * lock. Null objects are ignored and unknown codes are reported. The caller must stop using
     * the object afterwards, since the next GetCacheObject with that code can hand out the same
     * instance again; that is why callers null their local right after the call.
     */
    static void
    FreeCacheObject(
        Object object,
	int cache_type )
    {
	if( object == null ) return;

	GlgObject cache_array = null;

	switch( cache_type )
        {
	case 0:

	    InitJPoint( (Point) object );
	    cache_array = GlgGlobal.j_point_array;
	    break;

	case 1:

	    InitRect( (Rectangle) object );
	    cache_array = GlgGlobal.rect_array;
	    break;

	case 2:

	    ( (GlgCube) object ).init();
	    cache_array = GlgGlobal.cube_array;
	    break;

	case 3:

	    ( (GlgPoint) object ).init();
	    cache_array = GlgGlobal.point_ref_array;
	    break;

	case 4:

	    ( (GlgDouble) object ).dvalue = 0.0;
	    cache_array = GlgGlobal.double_array;
	    break;

	case 5:

	    ( (GlgInteger) object ).ivalue = 0;
	    cache_array = GlgGlobal.integer_array;
	    break;

	case 6:

	    ( (GlgSegment) object ).init();
	    cache_array = GlgGlobal.segment_array;
	    break;

	case 7:

	    ( (GlgObjectRef) object ).init();
	    cache_array = GlgGlobal.object_ref_array;
	    break;

	case 8:

	    ( (GlgTypedValue) object ).init();
	    cache_array = GlgGlobal.typed_value_array;
	    break;

	case 9:

	    ( (GlgDDataValue) object ).init();
	    cache_array = GlgGlobal.ddata_value_array;
	    break;

	case 10:

	    cache_array = GlgGlobal.sdata_value_array;
	    ( (GlgSDataValue) object ).init();
	    break;

	case 11:

	    cache_array = GlgGlobal.call_event_array;
	    ( (GlgCallEvent) object ).init();
	    break;

	case 12:

	    ( (GlgMatrix) object ).init();
	    cache_array = GlgGlobal.matrix_array;
	    break;

	case 13:

	    ( (GlgClipInfo) object ).init();
	    cache_array = GlgGlobal.clip_info_array;
	    break;

	case 14:

	    // Message pools are indexed by message type. The type is read before init() runs, so the
	    // pool is chosen from the value the message carried when it was freed; NewMessage writes
	    // the type back when it reuses the message.
	    int message_type    = ( (GlgMessage) object ).type;
	    ( (GlgMessage) object ).init();
	    cache_array = GlgGlobal.message_array[ message_type ];
	    break;

	case 15:

	    ( (GlgListNode) object ).init();
	    cache_array = GlgGlobal.list_node_array;
	    break;

	case 16:

	    ( (GlgLabelData) object ).init();
	    cache_array = GlgGlobal.label_data_array;
	    break;

        case 17:

	    ( (GlgLegendItemData) object ).init();
	    cache_array = GlgGlobal.legend_item_data_array;
	    break;

	case 18:

	    ( (GlgDataSample) object ).init();
	    cache_array = GlgGlobal.data_sample_array;
	    break;

	case 19:

	    ( (GlgDataSampleExt) object ).init();
	    cache_array = GlgGlobal.data_sample_ext_array;
	    break;

	case 20:

	    ( (GlgEvent) object ).init();
	    cache_array = GlgGlobal.glg_event_array;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid cache type.", 1, null );
	    return;
	}

	// A missing pool is reported and the object is dropped, left to the garbage collector instead
	// of being reused.
	if( cache_array == null )
        {
	    GlgGlobal.ErrorHandler( "Null cache array.", 1, null );
	    return;
        }

	// While size is below n_slots, the object goes straight into the next free slot; once the
	// backing array is full, the container's Add takes over.
	synchronized( cache_array )
        {
	    if( ( (GlgDynArray) cache_array ).size < ( (GlgDynArray) cache_array ).n_slots )
            {
		( (GlgDynArray) cache_array ).size++;
		( (GlgDynArray) cache_array ).array[ ( (GlgDynArray) cache_array ).size - 1 ] = object;
            }
	    else
		( (GlgContainer) cache_array ).Add( object, 0, 0, null, null );
        }
    }


    /**
     * Fills a pooled GlgObjectRef (code 7) with the pointer and the integer; release it with
     * FreeCacheObject( ..., 7 ).
     */
    static GlgObjectRef
    NewObjectRefValue(
        Object ptr,
	int lvalue )
    {
	GlgObjectRef oref_value = (GlgObjectRef) GetCacheObject( 7 );

	oref_value.ptr    = ptr;
	oref_value.lvalue = lvalue;

	return oref_value;
    }


    /**
     * Returns a pooled GlgPoint (code 3) set to the given coordinates; the direct constructor is
     * used only if the pool lookup returns null.
     */
    static GlgPoint
    NewPointValue(
        double x,
	double y,
	double z )
    {
	GlgPoint gpoint = (GlgPoint) GetCacheObject( 3 );

	if( gpoint != null )
	{
	    gpoint.x = x;
	    gpoint.y = y;
	    gpoint.z = z;

	    return gpoint;
	}

	return new GlgPoint( x, y, z );
    }


    /**
     * Returns a pooled GlgPoint filled from point through CopyFrom. Callers such as
     * ScreenXformPoint return it with code 3 once done.
     */
    static GlgPoint
    NewPointCopy(
      GlgPoint point )
    {
	GlgPoint gpoint = (GlgPoint) GetCacheObject( 3 );

	if( gpoint != null )
	{
	    gpoint.CopyFrom( point );

	    return gpoint;
	}

	return new GlgPoint( point );
    }


    /**
     * Returns a pooled GlgDouble (code 4) carrying dvalue. printf and AddCustomProperty use such
     * wrappers briefly and hand them back right after.
     */
    static GlgDouble
    NewDoubleValue(
        double dvalue )
    {
	GlgDouble gd = (GlgDouble) GetCacheObject( 4 );

	if( gd != null )
	{
	    gd.dvalue = dvalue;
	    return gd;
	}

	return new GlgDouble( dvalue );
   }


    /**
     * Unwraps the holder and delegates, so the result is a separate pooled holder with the same
     * number; a null argument throws NullPointerException.
     */
    static GlgDouble
    NewDoubleValue(
      GlgDouble dvalue )
    {
	return NewDoubleValue( dvalue.dvalue );
    }


    /**
     * Unboxes the Double and delegates; a null Double throws NullPointerException on unboxing.
     */
    static GlgDouble
    NewDoubleValue(
        Double dval )
    {
	return NewDoubleValue( dval.doubleValue() );
    }


    /**
     * Returns a pooled GlgInteger (code 5) carrying ivalue, to be freed with code 5.
     */
    static GlgInteger
    NewIntegerValue(
        int ivalue )
    {
	GlgInteger gi = (GlgInteger) GetCacheObject( 5 );

	if( gi != null )
	{
	    gi.ivalue = ivalue;
	    return gi;
	}

	return new GlgInteger( ivalue );
    }


    /**
     * Puts the number into a separate pooled holder; a null argument throws NullPointerException.
     */
    static GlgInteger
    NewIntegerValue(
        GlgInteger ivalue )
    {
	return NewIntegerValue( ivalue.ivalue );
    }


    /**
     * Unboxing variant; a null Integer throws NullPointerException.
     */
    static GlgInteger
    NewIntegerValue(
        Integer ival )
    {
	return NewIntegerValue( ival.intValue() );
    }


    /**
     * Takes a message of the requested type from GlgGlobal.message_array[type], or creates one
     * with GlgMessage.NewTypedMessage when that pool is empty. The pop runs under the pool's lock,
     * as in GetCacheObject. Messages go back with FreeCacheObject( message, 14 ), which files them
     * by their type field.
     */
    static GlgMessage
    NewMessage(
        int type )
    {
	GlgObject cache_array = GlgGlobal.message_array[ type ];

	synchronized( cache_array )
	{
	    if( ( (GlgDynArray) cache_array ).size != 0 )
	    {
		GlgMessage message = (GlgMessage)
		    ( (GlgDynArray) cache_array ).array[ ( (GlgDynArray) cache_array ).size - 1 ];
		( (GlgDynArray) cache_array ).size--;
		// A reused message had init() applied when it was freed, so its type is set again before
		// it is handed out.
		message.type = type;
		return message;
	    }
        }

	return GlgMessage.NewTypedMessage( type );
    }


    /**
     * Appends the elements of cgroup2 to cgroup1 and returns cgroup1, which is changed in place.
     * When either group is null the other is returned untouched, so two nulls give null. With
     * visibles_only, an element is kept when it is null, when its notSelectable is 0, or when its
     * notSelectable is 1 while run_mode is not 0. For example, notSelectable 1 is dropped in
     * run_mode 0, and notSelectable 2 is always dropped.
     */
    static GlgObject
    cpCreateConcat(
      GlgObject cgroup1,
      GlgObject cgroup2,
      boolean visibles_only )
    {
	if( cgroup1 == null )
	{
	    return cgroup2;
	}

	if( cgroup2 == null )
	{
	    return cgroup1;
	}

	// Containers of kind 10 are walked as a GlgList from its start node with lsGetElemSetNext; any
	// other kind is treated as a GlgDynArray whose integer cursor starts at -1 and is
	// pre-incremented. The same walk appears throughout this class. Because it moves the
	// container's shared current_index, a nested walk over the same container would disturb the
	// outer one.
	int size = ( cgroup2.object_kind == 10 ) ?
	    ( (GlgList) cgroup2 ).size : ((GlgDynArray) cgroup2 ).size;

	if( cgroup2.object_kind == 10 )
	    ( (GlgList) cgroup2 ).current_index = ( (GlgList) cgroup2 ).start;
	else
	    ( (GlgDynArray) cgroup2 ).current_index = -1;

        for( int ii = 0; ii < size; ii++ )
        {
	    GlgObject element = (GlgObject) ( cgroup2.object_kind == 10 ?
		( (GlgList) cgroup2 ).lsGetElemSetNext() :
		( (GlgDynArray) cgroup2 ).array[ ++( (GlgDynArray) cgroup2 ).current_index ] );

	    if( !visibles_only || element == null || element.notSelectable == 0 ||
		GlgGlobal.run_mode != 0 && element.notSelectable < 2 )
            {
		( (GlgContainer) cgroup1 ).Add( element, 0, 0, null, null );
            }
        }

	return cgroup1;
    }


    /**
     * Reverses a group's element order in place. All elements are first copied into a temporary
     * GlgVector, then written back while the cursor moves from the end towards the start. For the
     * array [a,b,c], the cursor steps from 3 to 2 and writes a, to 1 and writes b, then to 0 and
     * writes c, giving [c,b,a]. The list branch does the same through prev links, starting from
     * the end node.
     */
    static void
    cpReverse(
        GlgObject cgroup )
    {
	int size = ( cgroup.object_kind == 10 ) ?
	    ( (GlgList) cgroup ).size : ( (GlgDynArray) cgroup ).size;

	// Zero or one element is already in reverse order, so no buffer is made.
	if( size <= 1 ) return;

	GlgVector buffer = new GlgVector( 3, size );

	if( cgroup.object_kind == 10 )
	    ( (GlgList) cgroup ).current_index = ( (GlgList) cgroup ).start;
	else
	    ( (GlgDynArray) cgroup ).current_index = -1;

	for( int ii = 0; ii < size; ii++ )
        {
	    buffer.array[ ii ] = cgroup.object_kind == 10 ?
		( (GlgList) cgroup ).lsGetElemSetNext() :
		( (GlgDynArray) cgroup ).array[ ++( (GlgDynArray) cgroup ).current_index ];
        }

	if( cgroup.object_kind == 10 )
	    ( (GlgList) cgroup ).current_index = ( (GlgList) cgroup ).end;
	else
	    ( (GlgDynArray) cgroup ).current_index =
		( (GlgDynArray) cgroup ).size;

	for( int ii = 0; ii < size; ii++ )
        {
	    if( cgroup.object_kind == 10 )
		( (GlgList) cgroup ).current_index = ( (GlgList) cgroup ).current_index.prev;
	    else
		--( (GlgDynArray) cgroup ).current_index;

	    if( cgroup.object_kind == 10 )
		( (GlgList) cgroup ).current_index.data = buffer.array[ ii ];
	    else
		( (GlgDynArray) cgroup ).array[ ( (GlgDynArray) cgroup ).current_index ] =
		    buffer.array[ ii ];
        }
    }


    /**
     * Builds a container holding size newly created default data points, each made by
     * GlgDataPoint.dpCreate with the given value and marker types. Array type 9 yields a
     * GlgDynArray pre-sized to size, and type 10 a GlgList; those are the only two types handled,
     * and any other is reported.
     */
    static GlgObject
    CreateDefPtArray(
        int array_type,
	int value_type,
	int marker_type,
	int size )
    {
	GlgDrawable src_def_pt_array = null;

	switch( array_type )
        {
	case 9:

	    src_def_pt_array = new GlgDynArray( 6, size, 0 );
	    break;

	case 10:

	    src_def_pt_array = new GlgList( 6 );
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
        }

	for( int ii = 0; ii < size; ii++ )
        {
	    GlgObject def_point = GlgDataPoint.dpCreate( value_type,
		marker_type, null );
	    ( (GlgContainer) src_def_pt_array ).Add( def_point, 0, 0, null, null );
        }

	return src_def_pt_array;
    }


    /**
     * Writes level into the global_flag of every element. The cast to byte makes values outside
     * -128..127 wrap. For kind 3 elements, handled as GlgDataPoint, the flag is written to the
     * point's data_obj rather than to the point itself. A null array is ignored.
     */
    static void
    MarkArrayUnconstrained(
        GlgObject array,
	int level )
    {
	if( array == null ) return;

	int size = ( array.object_kind == 10 ) ?
	    ( (GlgList) array ).size : ( (GlgDynArray) array ).size;

	if( array.object_kind == 10 )
	    ( (GlgList) array ).current_index = ( (GlgList) array ).start;
	else
	    ( (GlgDynArray) array ).current_index = -1;

	for( int ii = 0; ii < size; ii++ )
        {
	    GlgObject element = (GlgObject) ( array.object_kind == 10 ?
		( (GlgList) array ).lsGetElemSetNext() :
		( (GlgDynArray) array ).array[ ++( (GlgDynArray) array ).current_index ] );

	    if( element.object_kind == 3 )
		element = ( (GlgDataPoint) element ).data_obj;

	    element.global_flag = (byte) level;
        }
    }


    /**
     * Returns dvalue itself when it carries no xform. Otherwise it returns one sub-object of the
     * xform, chosen by the xform's type: type 51 gives obj6, 52 gives obj1 and 53 gives obj3. Any
     * other xform type is reported and dvalue is returned as a fallback; a null input returns
     * null.
     */
    static GlgObject
    dvGetValueObj(
        GlgObject dvalue )
    {
	if( dvalue == null ) return null;

	GlgObject xform = dvalue.xform;

	if( xform == null )
	{
	    return dvalue;
	}

	switch( ( (GlgXform) xform ).type )
        {
	case 51:
	    return ( (GlgXform) xform ).obj6;

	case 52:
	    return ( (GlgXform) xform ).obj1;

	case 53:
	    return ( (GlgXform) xform ).obj3;

	default:
	    GlgGlobal.ErrorHandler( "Invalid control parameter xform",
		1, null );
	    return dvalue;
	}
    }


    /**
     * Before hierarchy setup, the number is stored directly as the value's xf_value, with the
     * value cast to GlgDDataValue. In every case the returned object comes from
     * GlgXform.xfInverseDVValue on dvalue and the number. It receives a change message when
     * propagate_changes is set.
     */
    static GlgObject
    SetInversedValue(
        GlgObject dvalue,
	double xf_value_num,
	boolean propagate_changes )
    {
	if( !dvalue.hi_setup )
	{
	    ( (GlgDDataValue) dvalue ).xf_value = xf_value_num;
        }

	GlgObject vl_dvalue = GlgXform.xfInverseDVValue( dvalue, xf_value_num );

	if( propagate_changes )
	    GlgMessage.msChange( vl_dvalue );

	return vl_dvalue;
    }


    /**
     * Returns the direction of the segment from start to end in the XY plane, in degrees from -180
     * to 180, using transformed positions. Kind 2 objects are read as GlgGDataValue, others as
     * GlgGDataPoint. The angle is acos of dx over the segment length, with its sign taken from dy.
     * From (0,0) to (0,-1): dx is 0, cos is 0, acos is 90, negated to -90. From (0,0) to (-1,0):
     * cos is -1, giving 180.
     */
    static double
    GetFlatAngle(
        GlgObject start_object,
	GlgObject end_object )
    {
	double xstart = ( start_object.object_kind == 2 ) ?
	    ((GlgGDataValue) start_object).xf_value.x :
	    ((GlgGDataPoint) start_object).xf_value.x;

	double ystart = ( start_object.object_kind == 2 ) ?
	    ((GlgGDataValue) start_object).xf_value.y :
	    ((GlgGDataPoint) start_object).xf_value.y;

	double xend = ( end_object.object_kind == 2 ) ?
	    ((GlgGDataValue) end_object).xf_value.x : ((GlgGDataPoint) end_object).xf_value.x;

	double yend = ( end_object.object_kind == 2 ) ?
	    ((GlgGDataValue) end_object).xf_value.y : ((GlgGDataPoint) end_object).xf_value.y;

	double dx = xend - xstart;
	double dy = yend - ystart;

	double norm2 = dx * dx + dy * dy;

	double angle = 0.0;

	// A zero-length segment has no direction and is reported as 0 instead of dividing by zero.
	if( norm2 == 0.0 )
        {
	    angle = 0.0;
        }
	else
        {
	    double cos_angle = dx/Math.sqrt( norm2 );

	    // Rounding can push the ratio slightly outside [-1,1], where Math.acos returns NaN, so it
	    // is clamped first.
	    if( cos_angle <= -1.0 )
            {
		cos_angle = -1.0;
            }
	    else if( cos_angle > 1.0 )
            {
		cos_angle = 1.0;
            }

	    angle = Math.acos( cos_angle );

	    if( dy < 0.0 ) angle = -angle;
        }

	return ( angle/Math.PI * 180.0 );
    }


    /**
     * Same computation as GetFlatAngle, reading plain GlgPoint coordinates instead of transformed
     * data values.
     */
    static double
    GetFlatAngle1(
        GlgPoint start_point,
	GlgPoint end_point )
    {
	double xstart = start_point.x;
	double ystart = start_point.y;

	double xend = end_point.x;
	double yend = end_point.y;

	double dx = xend - xstart;
	double dy = yend - ystart;

	double norm2 = dx * dx + dy * dy;

	double angle = 0.0;

	if( norm2 == 0.0 )
        {
	    angle = 0.0;
        }
	else
        {
	    double cos_angle = dx/Math.sqrt( norm2 );

	    if( cos_angle <= -1.0 )
            {
		cos_angle = -1.0;
            }
	    else if( cos_angle > 1.0 )
            {
		cos_angle = 1.0;
            }

	    angle = Math.acos( cos_angle );

	    if( dy < 0.0 ) angle = -angle;
        }

	return ( angle/Math.PI * 180.0 );
    }


    /**
     * Returns the cosine of the 3D angle between two vectors: the dot product divided by
     * sqrt(|v1|²·|v2|²), which equals |v1|·|v2| with a single square root. For (1,0,0) and
     * (1,1,0), the dot product is 1 and sqrt(1·2) is 1.414, giving 0.707. A zero vector gives 0.
     * Unlike GetVectorsAngle2, the result is not clamped.
     */
    static double
    GetVectorsCos2(
        GlgPoint vector1,
	GlgPoint vector2 )
    {
	double sqrnorm1 = vector1.x * vector1.x + vector1.y * vector1.y +
	    vector1.z * vector1.z;

	double sqrnorm2 = vector2.x * vector2.x + vector2.y * vector2.y +
	    vector2.z * vector2.z;

	double sqrnorm = sqrnorm1 * sqrnorm2;

	double cos_angle = 0.0;

	if( sqrnorm == 0.0 )
        {
	    cos_angle = 0.0;
        }
	else
        {
	    double dotprod = vector1.x * vector2.x + vector1.y * vector2.y +
		vector1.z * vector2.z;

	    cos_angle = dotprod/Math.sqrt( sqrnorm );
        }

	return cos_angle;
    }


    /**
     * Returns the unsigned 3D angle in degrees, 0 to 180, between the transformed positions of two
     * data values or data points, each treated as a vector from the origin. A zero vector gives
     * cosine 0 and so 90 degrees. Example: (1,0,0) and (0,0,2) give a dot product of 0 and an
     * angle of 90; (1,0,0) and (-3,0,0) give cosine -1 and an angle of 180.
     */
    static double
    GetVectorsAngle2(
        GlgObject vector1,
	GlgObject vector2 )
    {
	double x1 = ( vector1.object_kind == 2 ) ?
	    ((GlgGDataValue) vector1).xf_value.x :
	    ((GlgGDataPoint) vector1).xf_value.x;

	double y1 = ( vector1.object_kind == 2 ) ?
	    ((GlgGDataValue) vector1).xf_value.y :
	    ((GlgGDataPoint) vector1).xf_value.y;

	double z1 = ( vector1.object_kind == 2 ) ?
	    ((GlgGDataValue) vector1).xf_value.z :
	    ((GlgGDataPoint) vector1).xf_value.z;

	double x2 = ( vector2.object_kind == 2 ) ?
	    ((GlgGDataValue) vector2).xf_value.x :
	    ((GlgGDataPoint) vector2).xf_value.x;

	double y2 = ( vector2.object_kind == 2 ) ?
	    ((GlgGDataValue) vector2).xf_value.y :
	    ((GlgGDataPoint) vector2).xf_value.y;

	double z2 = ( vector2.object_kind == 2 ) ?
	    ((GlgGDataValue) vector2).xf_value.z :
	    ((GlgGDataPoint) vector2).xf_value.z;

	double sqrnorm1 = x1 * x1 + y1 * y1 + z1 * z1;
	double sqrnorm2 = x2 * x2 + y2 * y2 + z2 * z2;
	double sqrnorm = sqrnorm1 * sqrnorm2;

	double cos_angle = 0.0;

	if( sqrnorm == 0.0 )
        {
	    cos_angle = 0.0;
        }
	else
        {
	    double dotprod = x1*x2 + y1*y2 + z1*z2;
	    cos_angle = dotprod/Math.sqrt( sqrnorm );
        }

	// Clamped so that rounding cannot make Math.acos return NaN.
	if( cos_angle <= -1.0 )
        {
	    cos_angle = -1.0;
        }
	else if( cos_angle > 1.0 )
        {
	    cos_angle = 1.0;
        }

	double angle = Math.acos( cos_angle );

	return angle/Math.PI * 180.0;
    }


    /**
     * Euclidean distance in 3D; (0,0,0) and (3,4,12) are 13 apart.
     */
    static double
    GetPointDistance(
        GlgPoint p0,
	GlgPoint p1 )
    {
	double dx = p1.x - p0.x;
	double dy = p1.y - p0.y;
	double dz = p1.z - p0.z;

	return Math.sqrt( dx * dx + dy * dy + dz * dz );
    }


    /**
     * Distance in the XY plane only, so (0,0,5) and (3,4,0) are 5 apart.
     */
    static double
    GetFlatPointDistance(
        GlgPoint p0,
	GlgPoint p1 )
    {
	double dx = p1.x - p0.x;
	double dy = p1.y - p0.y;

	return Math.sqrt( dx * dx + dy * dy );
    }


    /**
     * Returns the pick tolerance read from the GlgPickResolution configuration resource, truncated
     * to int so that 3.7 gives 3. Returns 0 when the resource is absent. The lookup result is
     * treated as a pooled GlgDouble and returned to cache code 4 once its value is read.
     */
    static int
    GetPickDelta()
    {
	GlgDouble delta_obj = (GlgDouble)
	    GlgResUtil.obGetTypedResourceGen( GlgGlobal.config_array, "GlgPickResolution",
		2, true, false, false );

	if( delta_obj != null )
        {
	    int value = (int) delta_obj.dvalue;

	    if( delta_obj != null )
            {
		FreeCacheObject( delta_obj, 4 );
		delta_obj = null;
            }

	    return value;
        }

	return 0;
    }


    /**
     * Fills the XY corners of pick_rect with a square of half-width delta around the event's
     * transformed position, with both corners shifted by 0.5. An event at x 100 with delta 3 gives
     * x from 97.5 to 103.5. A negative delta falls back to the global pick_resolution value. The z
     * coordinates of pick_rect are left as they were.
     */
    static void
    GetPickRectangle(
        GlgObject edit_event,
	GlgCube pick_rect,
	int delta )
    {
        if( delta < 0 )
	    delta = (int) ((GlgDDataValue) GlgGlobal.pick_resolution).value;

	pick_rect.p1.x = ((GlgGDataValue) edit_event).xf_value.x - delta + 0.5;
	pick_rect.p1.y = ((GlgGDataValue) edit_event).xf_value.y - delta + 0.5;

	pick_rect.p2.x = ((GlgGDataValue) edit_event).xf_value.x + delta + 0.5;
	pick_rect.p2.y = ((GlgGDataValue) edit_event).xf_value.y + delta + 0.5;
    }


    /**
     * Asks current_obj whether select_rect hits it and returns the message's selected_result.
     * select_rect is given in the coordinate system of top_parent's viewport. Objects below level
     * 3, or with notSelectable set, are skipped and give null. The question is sent as a type 23
     * message whose selected_obj is the object itself for kinds 13 and 46, and its
     * nearest_viewport otherwise.
     */
    static GlgObject
    obCreateSelection(
        GlgObject current_obj,
	GlgCube select_rect,
	GlgObject top_parent )
    {
	if( current_obj.object_level < 3 || current_obj.notSelectable != 0 )
        {
	    return null;
        }

	// An object's viewport is the object itself for kind 13 and its parent_viewport for other
	// kinds; the same rule is applied to top_parent.
	GlgObject current_vp  = current_obj.object_kind == 13 ?
	    current_obj : ((GlgViewported) current_obj).parent_viewport;

	GlgObject top_parent_parent_vp = top_parent.object_kind == 13 ?
	    top_parent : ((GlgViewported) top_parent).parent_viewport;

	// If the object and top parent are in different viewports,
	// translate selection rectangle coordinates for current_obj's
	// coordinate system.

	GlgCube local_select_rect = select_rect;

	GlgCube converted_rect = null;

	// Only x and y of both corners are copied into a pooled cube and translated from top_parent's
	// screen to current_obj's screen, leaving select_rect untouched.
	if( top_parent_parent_vp != current_vp )
        {
	    converted_rect = (GlgCube) GetCacheObject( 2 );

	    converted_rect.p1.x = local_select_rect.p1.x;
	    converted_rect.p1.y = local_select_rect.p1.y;

	    converted_rect.p2.x = local_select_rect.p2.x;
	    converted_rect.p2.y = local_select_rect.p2.y;

	    GlgXScreen.scTranslate(
		( (GlgViewport) top_parent_parent_vp ).screen,
		( (GlgViewport) current_vp ).screen, converted_rect.p1 );

	    GlgXScreen.scTranslate(
		( (GlgViewport) top_parent_parent_vp ).screen,
		( (GlgViewport) current_vp ).screen, converted_rect.p2 );

	    local_select_rect = converted_rect;
        }

	GlgMessage message = GlgUtil.NewMessage( 23 );

	( (GlgBaseSelectionMessage) message ).select_box = local_select_rect;

	( (GlgIsSelectedMessage) message ).selected_obj =
	    ( ( current_obj.object_kind == 13 ) ||
		( current_obj.object_kind == 46 ) ) ?
	    current_obj : ( (GlgViewported) current_obj ).nearest_viewport;

	// The message holds converted_rect through select_box, so the cube is returned to the pool
	// only after the send completes.
	current_obj.obSendMessage( message );

	if( converted_rect != null )
        {
	    FreeCacheObject( converted_rect, 2 );
	    converted_rect = null;
        }

	// The result is read before the message is returned to its pool, where it can be handed out
	// again.
	GlgObject selected_result = ( (GlgIsSelectedMessage) message ).selected_result;

	FreeCacheObject( message, 14 );
	message = null;

	return selected_result;
    }


    /**
     * Computes the normal of the plane through three points as the cross product (point1 - point0)
     * × (point2 - point0); for (0,0,0), (1,0,0), (0,1,0) this is (0,0,1). The boolean reports
     * whether the points span a plane. With normalize, the length before normalization must exceed
     * 1E-3; without it, some raw component must exceed 1E-3. A zero-length normal is left unscaled
     * rather than divided.
     */
    static boolean
    GetPlaneNormalVector(
        GlgPoint point0,
	GlgPoint point1,
	GlgPoint point2,
	GlgPoint normal_vector,
	boolean normalize )
    {
	double ax = point1.x - point0.x, bx = point2.x - point0.x;
	double ay = point1.y - point0.y, by = point2.y - point0.y;
	double az = point1.z - point0.z, bz = point2.z - point0.z;

	normal_vector.x = ay * bz - by * az;
	normal_vector.y = bx * az - ax * bz;
	normal_vector.z = ax * by - bx * ay;

	if( normalize )
	{
	    double norm = Math.sqrt( normal_vector.x * normal_vector.x +
		normal_vector.y * normal_vector.y +
		normal_vector.z * normal_vector.z );

	    if( norm != 0.0 )
            {
		normal_vector.x /= norm;
		normal_vector.y /= norm;
		normal_vector.z /= norm;
            }

	    return ( norm > 1E-3 );
	}

	return ( Math.abs( normal_vector.x ) > 1E-3 || Math.abs( normal_vector.y ) > 1E-3 ||
	    Math.abs( normal_vector.z ) > 1E-3 );
    }


    /**
     * Computes the normal of a polygon's plane from the transformed positions of its points,
     * unnormalized and flipped to point towards negative z. It starts with the first three points.
     * While they do not span a plane and unused points remain, one point is replaced by the next:
     * point0 when it coincides within 1E-3 on every axis with point1 or point2, otherwise point1.
     * A triangle (0,0,0), (1,0,0), (0,1,0) yields (0,0,-1). The array needs at least three points,
     * and its cursor is moved.
     */
    static void
    GetPolygonNormalVector(
        GlgObject polygon_obj,
	GlgPoint normal_vector )
    {
	// A kind 8 object, handled as GlgPolygon, is replaced by its point array; anything else must
	// already be a GlgDynArray of GlgGDataPoint.
	if( polygon_obj.object_kind == 8 )
	    polygon_obj = ( (GlgPolygon) polygon_obj ).pt_array;

	GlgDynArray pt_array = (GlgDynArray) polygon_obj;

	GlgPoint point0 = null, point1 = null, point2 = null;
	int dimension;

	pt_array.current_index = -1;

	point0 = ((GlgGDataPoint) pt_array.array[ ++pt_array.current_index ] ).xf_value;

	point1 = ((GlgGDataPoint) pt_array.array[ ++pt_array.current_index ] ).xf_value;

	point2 = ((GlgGDataPoint) pt_array.array[ ++pt_array.current_index ] ).xf_value;

	dimension = 3;

	// dimension counts the points consumed, so the loop stops after the last element.
	while( !GetPlaneNormalVector( point0, point1, point2,
	    normal_vector, false ) && dimension < pt_array.size )
        {
	    dimension++;

	    if( ( ( point0.x - point1.x ) >= 0.0 ?
		( point0.x - point1.x ) : -( point0.x - point1.x ) ) < 1E-3 &&
		( ( point0.y - point1.y ) >= 0.0 ?
		    ( point0.y - point1.y ) : -( point0.y - point1.y ) ) < 1E-3 &&
		( ( point0.z - point1.z ) >= 0.0 ?
		    ( point0.z - point1.z ) : -( point0.z - point1.z ) ) < 1E-3 ||
		( ( point0.x - point2.x ) >= 0.0 ?
		    ( point0.x - point2.x ) : -( point0.x - point2.x ) ) < 1E-3 &&
		    ( ( point0.y - point2.y ) >= 0.0 ?
		    ( point0.y - point2.y ) : -( point0.y - point2.y ) ) < 1E-3 &&
		    ( ( point0.z - point2.z ) >= 0.0 ?
		    ( point0.z - point2.z ) : -( point0.z - point2.z ) ) < 1E-3 )
            {
		point0 = ((GlgGDataPoint) pt_array.array[ ++pt_array.current_index ] ).xf_value;
            }
	    else
                point1 = ((GlgGDataPoint) pt_array.array[ ++pt_array.current_index ] ).xf_value;
        }

	// The sign convention here is z ≤ 0; GetPolygonWorldNormalVector uses the opposite.
	if( normal_vector.z > 0.0 )
        {
	    normal_vector.x *= -1.0;
	    normal_vector.y *= -1.0;
	    normal_vector.z *= -1.0;
        }
    }


    // Finds a circle passing through three points: point0, point1,
    // point2.
    // Returns:
    //  1 if general solution is found
    //  2 if a degenerate case is found
    //  0 if the radius is undefined

    static int
    FindCircle(
        GlgPoint point0,
	GlgPoint point1,
	GlgPoint point2,
	GlgPoint find_circle_buf )
    {
	// Tries the six orderings of the points in the order written and returns the first non-zero
	// flag; 0 comes back only when every ordering fails. Reordering matters because FindCircleGen
	// divides by point0.x - point1.x, so three points with nearly equal x for one pair in one
	// ordering can still succeed in another.
	int retflag;

	if( ( ( retflag = FindCircleGen( point0, point1, point2, find_circle_buf ) ) != 0 ) ||
	    ( ( retflag = FindCircleGen( point0, point2, point1, find_circle_buf ) ) != 0 ) ||
	    ( ( retflag = FindCircleGen( point1, point0, point2, find_circle_buf ) ) != 0 ) ||
	    ( ( retflag = FindCircleGen( point1, point2, point0, find_circle_buf ) ) != 0 ) ||
	    ( ( retflag = FindCircleGen( point2, point0, point1, find_circle_buf ) ) != 0 ) ||
	    ( retflag = FindCircleGen( point2, point1, point0, find_circle_buf ) ) != 0 )
	    return retflag;

	return 0;
    }


    // See FindCircle().
    // The caller tries all six permutations of input points.

    static int
    FindCircleGen(
        GlgPoint point0,
	GlgPoint point1,
	GlgPoint point2,
	GlgPoint find_circle_buf )
    {
	// Only x and y of the inputs are read. The result stores the center in x and y and the radius
	// in z.
	double p0_x = point0.x;
	double p0_y = point0.y;

	double p1_x = point1.x;
	double p1_y = point1.y;

	double p2_x = point2.x;
	double p2_y = point2.y;

	double a = p0_x - p1_x;
	double b = p1_x - p2_x;
	double c = p0_y - p1_y;
	double d = p1_y - p2_y;

	double den = c * b - d * a;

	double n0 = p0_x * p0_x + p0_y * p0_y;
	double n1 = p1_x * p1_x + p1_y * p1_y;
	double n2 = p2_x * p2_x + p2_y * p2_y;

	// Circle equation: x^2 + y^2 + coef_d * x + coef_e * y + coef_f = 0.

	if( !( ( a >= 0.0 ? a : -a ) < 1E-3 ) &&
	    !( ( den >= 0.0 ? den : -den ) < 1E-3 ) )
        {
	    // The enclosing test requires both divisors, a and den, to be at least 1E-3 in magnitude.
	    // Subtracting the circle equation at point1 from the one at point0 gives (n0 - n1) +
	    // coef_d·a + coef_e·c = 0; doing the same for point1 and point2 gives (n1 - n2) + coef_d·b
	    // + coef_e·d = 0. Solving the pair gives coef_e over den, then coef_d over a. Example:
	    // (1,0), (0,1), (-1,0) give a 1, b 1, c -1, d 1, den -2, coef_e 0, coef_d 0 and coef_f -1,
	    // so center (0,0), radius 1, flag 1.
	    double coef_e = ( ( n1 - n2 ) * a + ( n1 - n0 ) * b ) / den;
	    double coef_d = ( n1 - n0 - coef_e * c ) / a;
	    double coef_f = -( n0 + coef_d * p0_x + coef_e * p0_y );

	    double x = -coef_d / 2.0;
	    double y = -coef_e / 2.0;

	    double r2 = coef_d * coef_d + coef_e * coef_e - 4.0 * coef_f;

	    // A negative r2 has no real radius; that case falls through to the checks below and ends
	    // in flag 0.
	    if( !( r2 < 0.0 ) )
            {
		find_circle_buf.x = x;
		find_circle_buf.y = y;
		find_circle_buf.z = Math.sqrt( r2 ) / 2.0;
		return 1;
            }
        }

	// A near-zero den means the three points lie on one line or coincide; both cases return flag 2
	// rather than failing.
	if( ( den >= 0.0 ? den : -den ) < 1E-3 )
        {
	    // Coincidence uses a tighter 1E-6 tolerance on every difference, and the answer is a
	    // zero-radius circle at point0.
	    if( Math.abs( a - 0.0 ) < 1E-6 &&
		Math.abs( b - 0.0 ) < 1E-6 &&
		Math.abs( c - 0.0 ) < 1E-6 &&
		Math.abs( d - 0.0 ) < 1E-6 )
            {
		// All points coincide.
		find_circle_buf.x = p0_x;
		find_circle_buf.y = p0_y;
		find_circle_buf.z = 0.0;
		return 2;
            }

	    // Collinear points: use a very large circle.

	    double dx = p0_x - p2_x;
	    double dy = p0_y - p2_y;

	    double norm = Math.sqrt( dx * dx + dy * dy );

	    // Collinear case: the center is the midpoint of point0 and point2, pushed along the
	    // perpendicular (dy, -dx) by a factor of 1E6, and the radius is the chord length times
	    // 1E6. For point0 (0,0) and point2 (2,0): dx is -2 and dy is 0, so the center is (1,
	    // 2000000) and the radius 2000000. The resulting arc is nearly straight and passes within
	    // a tiny fraction of a unit of both end points.
	    find_circle_buf.x = ( p0_x + p2_x )/2.0;
	    find_circle_buf.y = ( p0_y + p2_y )/2.0;

	    double perp_x = dy;
	    double perp_y = -dx;

	    find_circle_buf.x += perp_x/1E-6;
	    find_circle_buf.y += perp_y/1E-6;
	    find_circle_buf.z = norm/1E-6;

	    return 2;
        }

	// Reached when den is usable but |a| is below 1E-3, or when r2 was negative; FindCircle then
	// tries the next ordering.
	return 0;
    }


    /**
     * Works like GetPolygonNormalVector, but each point's data value is first mapped into a pooled
     * scratch point through a drawing matrix: the matrix of the obj1 xform of the first point's
     * xform_obj. The result is unnormalized and flipped to non-negative z. The three scratch
     * points go back to cache code 3 at the end.
     */
    static void
    GetPolygonWorldNormalVector(
        GlgObject polygon_obj,
	GlgPoint normal_vector )
    {
	GlgPoint point0 = (GlgPoint) GetCacheObject( 3 );
	GlgPoint point1 = (GlgPoint) GetCacheObject( 3 );
	GlgPoint point2 = (GlgPoint) GetCacheObject( 3 );

	if( polygon_obj.object_kind == 8 )
	    polygon_obj = ( (GlgPolygon) polygon_obj ).pt_array;

	GlgDynArray pt_array = (GlgDynArray) polygon_obj;

	Object data_point0 = null, data_point1 = null, data_point2 = null;
	GlgObject drawing_matrix = null;
	int dimension;

	pt_array.current_index = -1;

	data_point0 = pt_array.array[ ++pt_array.current_index ];

	data_point1 = pt_array.array[ ++pt_array.current_index ];

	data_point2 = pt_array.array[ ++pt_array.current_index ];

	// This one matrix, taken from the first point, is applied to every point of the polygon.
	drawing_matrix =
	    (
	    (GlgXform) (
	    (GlgXform) (
	    (GlgXformed) data_point0 ).xform_obj
	    ).obj1
	    ).matrix;

	( (GlgMatrix) drawing_matrix ).mtTransformGPoint(
	    ( (GlgGDataValue) ( (GlgDataPoint) data_point0 ).data_obj ).xf_value, point0 );

	( (GlgMatrix) drawing_matrix ).mtTransformGPoint(
	    ( (GlgGDataValue) ( (GlgDataPoint) data_point1 ).data_obj ).xf_value, point1 );

	( (GlgMatrix) drawing_matrix ).mtTransformGPoint(
	    ( (GlgGDataValue) ( (GlgDataPoint) data_point2 ).data_obj ).xf_value, point2 );

	dimension = 3;

	while( !GetPlaneNormalVector( point0, point1, point2,
	    normal_vector, false ) && dimension < pt_array.size )
        {
	    dimension++;

	    if( ( point0.x - point1.x >= 0.0 ? point0.x - point1.x :
		-( point0.x - point1.x ) ) < 1E-3 &&
		( point0.y - point1.y >= 0.0 ? point0.y - point1.y :
		    -( point0.y - point1.y ) ) < 1E-3 &&
		( point0.z - point1.z >= 0.0 ? point0.z - point1.z :
		    -( point0.z - point1.z ) ) < 1E-3 ||
		( point0.x - point2.x >= 0.0 ? point0.x - point2.x :
		    -( point0.x - point2.x ) ) < 1E-3 &&
		    ( point0.y - point2.y >= 0.0 ? point0.y - point2.y :
		    -( point0.y - point2.y ) ) < 1E-3 &&
		    ( point0.z - point2.z >= 0.0 ? point0.z - point2.z :
		    -( point0.z - point2.z ) ) < 1E-3 )
            {
		data_point0 = pt_array.array[ ++pt_array.current_index ];

		( (GlgMatrix) drawing_matrix ).mtTransformGPoint(
		    ( (GlgGDataValue) ( (GlgDataPoint) data_point0 ).data_obj ).xf_value, point0 );
            }
	    else
            {
		data_point1 = pt_array.array[ ++pt_array.current_index ];

		( (GlgMatrix) drawing_matrix ).mtTransformGPoint(
		    ( (GlgGDataValue) ( (GlgDataPoint) data_point1 ).data_obj ).xf_value, point1 );
            }
        }

	// The sign convention here is z ≥ 0.
	if( normal_vector.z < 0.0 )
        {
	    normal_vector.x *= -1.0;
	    normal_vector.y *= -1.0;
	    normal_vector.z *= -1.0;
        }

	if( point0 != null )
        {
	    FreeCacheObject( point0, 3 );
	    point0 = null;
        }

	if( point1 != null )
        {
	    FreeCacheObject( point1, 3 );
	    point1 = null;
        }

	if( point2 != null )
        {
	    FreeCacheObject( point2, 3 );
	    point2 = null;
        }
    }


    /**
     * Returns, as a pooled GlgDouble to be freed with code 4, the z at which the polygon's plane
     * passes over point's x and y. Returns null when the normal's z is below 1E-6 in magnitude, so
     * that the plane is almost parallel to the z axis. The plane through the first point P0 with
     * normal n is n·X + d = 0, with d = -n·P0, solved for z. For n (0,0,-1) and P0 at z 5, d is 5
     * and z = -(0 + 0 + 5)/(-1) = 5.
     */
    static GlgDouble
    ProjectPointZ(
        GlgObject polygon,
	GlgPoint point )
    {
	GlgPoint normal_vector = ((GlgPolygon) polygon).normal_vector;

	if( ( normal_vector.z >= 0.0 ? normal_vector.z : -normal_vector.z ) < 1E-6 )
        {
	    return null;
        }

	GlgGDataPoint data_point = (GlgGDataPoint)
	    ((GlgDynArray)
	    ((GlgPolygon) polygon).pt_array ).array[ 0 ];

	double d = - ( normal_vector.x * data_point.xf_value.x +
	    normal_vector.y * data_point.xf_value.y +
	    normal_vector.z * data_point.xf_value.z );

	return NewDoubleValue( -( ( normal_vector.x * point.x +
	    normal_vector.y * point.y + d ) / normal_vector.z ) );
    }


    /**
     * Only level 3 data points are changed: their visibility_obj is dropped and their level
     * lowered to 0. Other levels are left alone.
     */
    static void
    cpStripToSimple(
        GlgObject data_point )
    {
	if( data_point.object_level == 3 )
        {
	    ( (GlgDrawable) data_point ).visibility_obj = null;
	    data_point.object_level = 0;
        }
    }


    /**
     * Returns the longest xf_value string among the group's data points, whose data_obj must be
     * GlgSDataValue; an empty group gives 0. The walk moves the group's cursor.
     */
    static int
    cpMaxStrLength(
        GlgObject group )
    {
	if( group.object_kind == 10 )
	    ( (GlgList) group ).current_index = ( (GlgList) group ).start;
	else
	    ( (GlgDynArray) group ).current_index = -1;

	int xf_length, max_length = 0;

	int size = group.object_kind == 10 ? ( (GlgList) group ).size :
	    ( (GlgDynArray) group ).size;

	for( int ii = 0; ii < size; ii++ )
        {
	    Object data_point = group.object_kind == 10 ?
		( (GlgList) group ).lsGetElemSetNext() :
		( (GlgDynArray) group ).array[ ++( (GlgDynArray) group ).current_index ];

	    xf_length = ((GlgSDataValue) ( (GlgDataPoint) data_point ).data_obj ).xf_value.length();

	    max_length = max_length > xf_length ? max_length : xf_length;
        }

	return max_length;
    }


    /**
     * Checks membership with Find before calling the container's Delete. When obj is not in
     * parent, the error is reported and false is returned without touching the container.
     */
    static boolean
    cpDeleteObject(
        GlgObject parent,
	Object obj )
    {
	if( ( (GlgContainer) parent ).Find( obj, 0, 0, null, 0, 0, false ) == null )
        {
	    GlgGlobal.ErrorHandler( "Can't delete from a group.", 1, null );
	    return false;
        }

	return ( (GlgContainer) parent ).Delete( 3, 0, null, false, null, null );
    }


    /**
     * Returns the matrix of element 1 in the drawn object's xform_obj vector, for a viewport (kind
     * 13) or a light viewport. This is the object's own matrix, not a new one, so callers must not
     * free it.
     */
    static GlgObject
    GetDrawingMatrix(
        GlgObject vl_obj )
    {
	return ( (GlgXform) (GlgObject)
	    ( (GlgVector)
	    ( vl_obj.object_kind == 13 ?
	    ((GlgXformed) ( (GlgViewport) vl_obj ).drawn_obj ).xform_obj :
	    ((GlgXformed) ( (GlgLightViewport) vl_obj ).drawn_obj ).xform_obj )
	    ).array[ 1 ] ).matrix;
    }


    /**
     * Returns a newly created inverse of GetDrawingMatrix's result; the caller owns it.
     */
    static GlgObject
    CreateDrawingInversedMatrix(
        GlgObject vl_obj )
    {
	GlgObject drawing_matrix = GetDrawingMatrix( vl_obj );
	return ( (GlgMatrix) drawing_matrix ).mtCreateInversed();
    }


    /**
     * Finds the GlgPolygon that holds the points of a shape. A polygon (kind 8) is its own answer,
     * kind 30 recurses into its drawn object, and kinds 18, 31, 37, 19 and 24 return their
     * polygon_obj field. Other kinds and null give null.
     */
    static GlgObject
    obPolygon(
      GlgObject vector_object )
    {
	GlgObject polygon = null;

	if( vector_object == null )
        {
	    return null;
        }

	switch( vector_object.object_kind )
        {
	case 8:
	    polygon = vector_object;
	    break;

	case 30:
	    polygon = obPolygon( ( (GlgEdge) vector_object ).drawn_obj );
	    break;

	case 18:
	    polygon = ( (GlgArc) vector_object ).polygon_obj;
	    break;

	case 31:
	    polygon = ( (GlgSpline) vector_object ).polygon_obj;
	    break;

	case 37:
	    polygon = ( (GlgRounded) vector_object ).polygon_obj;
	    break;

	case 19:
	    polygon = ( (GlgParallelogram) vector_object ).polygon_obj;
	    break;

	case 24:
	    polygon = ( (GlgPolyline) vector_object ).polygon_obj;
	    break;

	default:
	    polygon = null;
	}

	return polygon;
    }


    /**
     * Sets the visibility value to 0 or 1, propagates the change, and returns whether anything
     * changed. Any non-zero visibility counts as 1, and the stored value is compared after
     * truncation. A stored 0.7 reads as 0, so setting 5 (taken as 1) changes it to 1 and returns
     * true, while setting 0 returns false and sends no message.
     */
    static boolean
    obSetVisibility(
        GlgObject object,
	int visibility,
	GlgObject top_parent )
    {
	if( object == null )
        {
	    GlgGlobal.ErrorHandler( "Null object", 1, null );
	    return false;
        }

	visibility = ( visibility != 0 ) ? 1 : 0;

	GlgObject visibility_point = ( (GlgDataPoint)
	    ( (GlgDrawable) object ).visibility_obj ).data_obj;

	int old_visibility = (int) ((GlgDDataValue) visibility_point).value;
	old_visibility = ( old_visibility != 0 ) ? 1 : 0;

	if( old_visibility == visibility ) return false;

	( (GlgDDataValue) visibility_point ).value = visibility;

	// With no top_parent, the change message goes out through msChange; otherwise obChangeUntilGen
	// limits it to the chain up to top_parent.
	if( top_parent == null )
	    GlgMessage.msChange( visibility_point );
	else
	    visibility_point.obChangeUntilGen( null, top_parent );

	return true;
    }


    /**
     * True only when the GlgCompressFormat configuration string equals "compressed", ignoring
     * case; an absent resource gives false.
     */
    static boolean
    GetCompressFormat()
    {
	String value = (String) GlgResUtil.obGetTypedResourceGen(
	    GlgGlobal.config_array, "GlgCompressFormat", 1, true, false, false );

	return ( value != null && value.equalsIgnoreCase(
	    "compressed" ) );
    }


    /**
     * Returns 1 when GlgSaveFormat is "binary" in any case, and 2 for every other value, including
     * an absent resource; StringToSaveFormat uses the same codes.
     */
    static int
    GetSaveFormat()
    {
	String value = (String) GlgResUtil.obGetTypedResourceGen(
	    GlgGlobal.config_array, "GlgSaveFormat", 1, true, false, false );

	return ( value != null &&
	    value.equalsIgnoreCase( "binary" ) ) ? 1 : 2;
    }


    /**
     * Exact, case-sensitive match: "ASCII" gives 2, "BINARY" 1, "EXTENDED" 5, and anything else 0.
     * SaveFormatToString maps the codes back.
     */
    static int
    StringToSaveFormat(
        String format_string,
	int save_version )
    {
	if( format_string.equals( "ASCII" ) )
	{
	    return 2;
	}
	if( format_string.equals( "BINARY" ) )
	{
	    return 1;
	}
	else if( format_string.equals( "EXTENDED" ) )
	{
	    return 5;
	}
	return 0;
    }


    /**
     * Inverse of StringToSaveFormat; unknown codes are reported and give null.
     */
    static String
    SaveFormatToString(
        int format )
    {
	switch( format )
        {
	case 2:
	    return "ASCII";

	case 1:
	    return "BINARY";

	case 5:
	    return "EXTENDED";

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return null;
        }
    }


    /**
     * An empty GlgDefaultCharset is turned into null, so callers such as obExportStrings take
     * their no-charset branch and use the platform default.
     */
    static String
    GetDefaultCharset()
    {
	String value = (String) GlgResUtil.obGetTypedResourceGen(
	    GlgGlobal.config_array, "GlgDefaultCharset", 1, true, false, false );

	if( value != null && value.length() == 0 )
        {
	    value = null;
        }

	return value;
    }


    /**
     * Accepts only formats 1 and 2. Versions above GlgObject.SAVE_VERSION are refused, version 22
     * is accepted only with format 1, and every other version up to SAVE_VERSION passes. Example:
     * format 2 with version 22 reports the mismatch and returns false.
     */
    static boolean
    CheckSavedVersion(
        int format,
	int version )
    {
	boolean implemented = false;

	if( format != 1 && format != 2 )
        {
	    GlgGlobal.ErrorHandler( "Only BINARY and ASCII save formats are supported for Java/C#.",
	    2, null );
	    return false;
        }

	if( version <= GlgObject.SAVE_VERSION )
	    switch( version )
            {
	    case 22:
		if( format != 2 )
		    implemented = true;
		break;

	    default:
		implemented = true;
            }

	if( !implemented )
        {
	    GlgGlobal.ErrorHandler( "Versions mismatch. Use EXTENDED format to import files " +
		"into the older versions, then save using the ASCII format.", 2, null );
        }
	return implemented;
    }


    /**
     * Makes sure the object is set up. msHISetup runs only when hi_setup is false, while msDISetup
     * runs on every call. The return value tells whether the object was already set up. A caller
     * that gets false can undo the setup with obSoftResetLong afterwards, as CreateXformMatrix and
     * ScreenXformPoint do.
     */
    static boolean
    SetupObject(
        GlgObject object )
    {
	boolean set_up;

	if( !object.hi_setup )
        {
	    set_up = false;

	    GlgMessage.msHISetup( object );
        }
	else
	    set_up = true;

	GlgMessage.msDISetup( object );

	return set_up;
    }


    /**
     * Returns the matrix of an xform after setup. The matrix reference is taken before the soft
     * reset. That reset runs only when this call performed the setup, so an xform that was already
     * set up stays set up.
     */
    static GlgObject
    CreateXformMatrix(
        GlgObject xform )
    {
	boolean set_up = SetupObject( xform );

	GlgObject matrix = ( (GlgXform) xform ).matrix;

	if( !set_up )
        {
	    xform.obSoftResetLong( false );
        }

	return matrix;
    }


    /**
     * Returns the transformation from object coordinates to screen for coord_to_use. System 1
     * takes the screen matrix, 2 the viewport drawing matrix, and 3 and 4 the matrix of a prepared
     * top_obj or parent. In a prepared case with create_dp_matrix, a GIS xform (38, 39) itself
     * comes back instead of its matrix, so callers test type == 4 to see whether they got a plain
     * matrix. Depending on the branch the result is an object's own matrix or a newly created one.
     */
    static GlgObject
    CreateObjectDrawingMatrix(
        GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use,
	boolean create_dp_matrix )
    {
	// set_up below decides whether an already set-up object's concatenated xform can be read
	// directly; otherwise the matrix is derived from coordinate flags and parents.
	boolean set_up = false;
	GlgObject xform_parent;

	// The xform owner depends on the parent's kind: for kind 2 it is top_obj's parent_ref, for
	// kind 3 the parent's own parent_ref, and otherwise the parent itself.
	if( parent != null )
        {
	    switch( parent.object_kind )
            {
	    case 2:
		xform_parent = top_obj;
		if( xform_parent != null )
		    xform_parent = xform_parent.parent_ref;
		break;

	    case 3:
		xform_parent = parent.parent_ref;
		break;

	    default:
		xform_parent = parent;
		break;
            }
        }
	else
	    xform_parent = parent;

	switch( coord_to_use )
        {
	case 1:
	case 2:
	    set_up = false;
	    break;

	// System 3 prefers top_obj once it is set up, and system 4 uses the chosen xform_parent when
	// that is set up. Systems 1 and 2 never take the direct path.
	case 3:
	    if( top_obj != null && top_obj.hi_setup )
            {
		xform_parent = top_obj;
		set_up = true;
		break;
            }
	    set_up = false;
	    break;

	case 4:
	    set_up = xform_parent != null && xform_parent.hi_setup;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
        }

	// Element 1 of the owner's xform_obj vector holds its concatenated xform. With
	// create_dp_matrix set, a GIS type (38 or 39) is returned as is; any other type is reduced to
	// its matrix.
	if( set_up )
        {
	    GlgObject object_matrix = (GlgObject)
		( (GlgVector)
		( (GlgXformed) xform_parent ).xform_obj ).array[ 1 ];

	    if( !create_dp_matrix || ( (GlgXform) object_matrix ).type != 38 &&
		( (GlgXform) object_matrix ).type != 39 )
            {
		object_matrix = ( (GlgXform) object_matrix ).matrix;
            }

	    return object_matrix;
        }

	// Fallback for objects that are not yet set up.
	switch( coord_to_use )
        {
	case 1:
	    return GetScreenMatrix( gdata_value );

	case 2:
	    return GetDrawingMatrix( gdata_value );

	case 3:

	    if( parent != null )
            {
		// In system 3, a parent whose coord_flag is 1, 2, 4 or 5 gets a new matrix built by
		// mtSetScreenXform from that flag. coord_flag 0 continues below with top_obj as the
		// parent.
		switch( parent.coord_flag )
                {
		case 0:
		    break;

		case 1:
		case 2:
		case 4:
		case 5:
                {
		    GlgMatrix screen_matrix =
			GlgMatrix.CreateMatrix( 1, null, null, null );

		    screen_matrix.mtSetScreenXform( parent.coord_flag, gdata_value );

		    return screen_matrix;
                }

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    break;
                }
            }

	    parent = top_obj;

	    break;

	case 4:

	    // In system 4, a kind 11 parent uses the drawing matrix of the global drawing area
	    // viewport.
	    if( parent != null && parent.object_kind == 11 )
            {
		return GetDrawingMatrix( GlgGlobal.drawing_area_vl );
            }

	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
        }

	// With no object to take a matrix from, the error is reported and the drawing matrix of
	// gdata_value is used, or that of the drawing area when gdata_value is null.
	if( parent == null )
        {
	    GlgGlobal.ErrorHandler( "No object for obj/parent coord. system.", 1, null );

	    if( gdata_value == null ) gdata_value = GlgGlobal.drawing_area_vl;
	    return GetDrawingMatrix( gdata_value );
        }

	// For a kind 2 parent, the base is the matrix of top_obj's xform or, when top_obj has no
	// xform, the viewport's drawing matrix. When the parent has its own xform, a new concatenation
	// of the parent's matrix with that base is returned.
	switch( parent.object_kind )
        {
	case 2:
        {
	    GlgObject xform = ((GlgXformed) top_obj).xform_obj;
	    GlgObject matrix;

	    if( xform != null )
            {
		matrix = ( (GlgXform) xform ).matrix;
            }
	    else
            {
		if( gdata_value == null ) gdata_value = GlgGlobal.drawing_area_vl;

		matrix = CreateObjectDrawingMatrix(
		    gdata_value, null, null, 2, false );
            }

	    if( parent.xform != null )
            {
		return GlgMatrix.CreateMatrix( 18,
		    ( (GlgXform) parent.xform ).matrix, matrix, null );
            }

	    return matrix;
        }

	// A kind 3 parent uses its xform_obj's matrix, or the viewport's drawing matrix when it has
	// none.
	case 3:
        {
	    GlgObject xform = ((GlgXformed) parent).xform_obj;

	    if( xform != null )
            {
		return ( (GlgXform) xform ).matrix;
            }

	    if( gdata_value == null ) gdata_value = GlgGlobal.drawing_area_vl;

	    return CreateObjectDrawingMatrix( gdata_value, null, null, 2, false );
        }

	// Other parents read element 1 of their xform_obj vector. A missing concat is reported, and a
	// new unit matrix (type 1) is returned in its place.
	default:
        {
	    GlgObject concat = (GlgObject)
		( (GlgVector) ((GlgXformed) parent).xform_obj ).array[ 1 ];

	    if( concat == null )
            {
		GlgGlobal.ErrorHandler( "Null concat, using UNIT_XF", 1, null );
		return GlgMatrix.CreateMatrix( 1, null, null, null );
            }

	    return ( (GlgXform) concat ).matrix;
        }
        }
    }


    /**
     * Inverse of CreateObjectDrawingMatrix. A GIS xform result (38 or 39, with create_dp_matrix)
     * is returned unchanged, and callers apply it with the GIS ...Inv methods. A plain matrix
     * is replaced by the output of mtCreateInversed, which callers return with kind 12.
     */
    static GlgObject
    CreateObjectInversedMatrix(
      GlgObject gdata_value,
      GlgObject parent,
      GlgObject top_obj,
      int coord_to_use,
      boolean create_dp_matrix )
    {
	// A plain matrix (kind 4), or any result when create_dp_matrix is false, is replaced by a
	// newly created inverse that the caller frees with code 12. A GIS xform is returned untouched
	// and must not be freed.
	GlgObject object_matrix = CreateObjectDrawingMatrix( gdata_value,
	    parent, top_obj, coord_to_use, create_dp_matrix );

	if( !create_dp_matrix || object_matrix.object_kind == 4 )
        {
	    object_matrix = ( (GlgMatrix) object_matrix ).mtCreateInversed();
        }

	return object_matrix;
    }


    /**
     * Converts a data point from its screen position back into object coordinates, stored in its
     * data value's value, and leaves the point's own xf_value as it was. The screen position is
     * saved in a pooled point and restored at the end, because the transform call leaves its
     * output in xf_value.
     */
    static void
    ScreenPointToPoint(
        GlgObject gdata_point,
	GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use )
    {
	GlgPoint saved_point = (GlgPoint) GetCacheObject( 3 );

	GlgObject object_matrix = CreateObjectInversedMatrix(
	    gdata_value, parent, top_obj, coord_to_use, true );

	saved_point.CopyFrom( ( (GlgGDataPoint) gdata_point ).xf_value );

	// With a plain matrix, the screen position is copied into the data value's xf_value and
	// transformed, and the output is read from the point's xf_value into the value; the inverse is
	// then freed. A GIS xform instead runs its own DPInv conversion and is not freed.
	if( object_matrix.object_kind == 4 )
        {
	    ( ( (GlgGDataValue) ( (GlgDataPoint) gdata_point ).data_obj ) ).xf_value.CopyFrom(
		( (GlgGDataPoint) gdata_point ).xf_value );

	    ( (GlgMatrix) object_matrix ).mtTransformGData( gdata_point );

	    ( ( (GlgGDataValue) ( (GlgDataPoint) gdata_point ).data_obj ) ).value.CopyFrom(
		( (GlgGDataPoint) gdata_point ).xf_value );

	    if( object_matrix != null )
            {
		FreeCacheObject( object_matrix, 12 );
		object_matrix = null;
            }
        }
	else
         ( (GlgXform) object_matrix ).xfTransformGISPointDPInv( gdata_point );

	( (GlgGDataPoint) gdata_point ).xf_value.CopyFrom( saved_point );

	if( saved_point != null )
        {
	    FreeCacheObject( saved_point, 3 );
	    saved_point = null;
        }
    }


    /**
     * Forward conversion of a data point from its data value to its screen position in xf_value. A
     * data value without an xform of its own first gets xf_value = value, so the transform starts
     * from the raw value. A shared value that has an xform must already carry a017, or the error
     * is reported.
     */
    static void
    PointToScreenPoint(
        GlgObject gdata_point,
	GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use )
    {
	GlgObject object_matrix = CreateObjectDrawingMatrix(
	    gdata_value, parent, top_obj, coord_to_use, true );

	GlgObject point_data_obj = ( (GlgDataPoint) gdata_point ).data_obj;

	if( point_data_obj.xform == null )
        {
	    ( (GlgGDataValue) point_data_obj ).xf_value.CopyFrom( ( (GlgGDataValue) point_data_obj ).value );
        }
	else if( !point_data_obj.a017 )
        {
	    GlgGlobal.ErrorHandler( "Shared point is not set.", 1, null );
        }

	if( object_matrix.object_kind == 4 )
        {
	    ( (GlgMatrix) object_matrix ).mtTransformGData( gdata_point );
        }
	else
         ( (GlgXform) object_matrix ).xfTransformGISPoint(
	     ( (GlgGDataValue) ( (GlgDataPoint) gdata_point ).data_obj ).xf_value,
	     ( (GlgGDataPoint) gdata_point ).xf_value );
    }


    /**
     * Converts a single screen point into object coordinates. coord_to_use 0 means screen
     * coordinates, so the point is copied unchanged. Otherwise the inverse from
     * CreateObjectInversedMatrix is applied, and it is freed when it is a plain matrix.
     */
    static void
    ScreenPointToPoint(
        GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use,
	GlgPoint screen_point,
	GlgPoint point )
    {
	if( coord_to_use == 0 )
        {
	    point.CopyFrom( screen_point );
	    return;
        }

	GlgObject object_matrix = CreateObjectInversedMatrix(
	    gdata_value, parent, top_obj, coord_to_use, true );

	if( object_matrix.object_kind == 4 )
        {
	    ( (GlgMatrix) object_matrix ).mtTransformGPoint( screen_point, point );

	    if( object_matrix != null )
            {
		FreeCacheObject( object_matrix, 12 );
		object_matrix = null;
            }
        }
	else
         ( (GlgXform) object_matrix ).xfTransformGISPointInv( screen_point, point );
    }


    /**
     * Forward counterpart: coord_to_use 0 copies the point, and otherwise the drawing matrix or
     * GIS xform maps point to screen_point.
     */
    static void
    PointToScreenPoint(
        GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use,
	GlgPoint point,
	GlgPoint screen_point )
    {
	if( coord_to_use == 0 )
        {
	    screen_point.CopyFrom( point );
	    return;
        }

	GlgObject object_matrix = CreateObjectDrawingMatrix(
	    gdata_value, parent, top_obj, coord_to_use, true );

	if( object_matrix.object_kind == 4 )
        {
	    ( (GlgMatrix) object_matrix ).mtTransformGPoint( point, screen_point );
        }
	else
         ( (GlgXform) object_matrix ).xfTransformGISPoint( point, screen_point );
    }


    /**
     * Returns the screen xform matrix of a viewport (kind 13, through its screen) or of a light
     * viewport (its screen_xform). Like GetDrawingMatrix, it returns the live matrix.
     */
    static GlgObject
    GetScreenMatrix(
        GlgObject vl_object )
    {
	return ( (GlgXform)(
	    ( vl_object.object_kind == 13 ) ?
	    ( (GlgScreen) ( (GlgViewport) vl_object ).screen ).xform :
	    ( (GlgLightViewport) vl_object ).screen_xform )
	    ).matrix;
    }


    /**
     * Converts the global print layout, kept in a -1000..1000 square, into page fractions given as
     * an origin and a size. The global ps_layout is first rewritten so that p1 is its lower-left
     * corner.
     */
    static void
    GetPrintInfo(
        GlgCube ps_print_layout )
    {
	GlgCube layout = (GlgCube) GetCacheObject( 2 );

	// Set up layout with left bottom corner first.

	if( GlgGlobal.ps_layout.p1.x < GlgGlobal.ps_layout.p2.x )
        {
	    layout.p1.x = GlgGlobal.ps_layout.p1.x;
	    layout.p2.x = GlgGlobal.ps_layout.p2.x;
        }
	else
        {
	    layout.p1.x = GlgGlobal.ps_layout.p2.x;
	    layout.p2.x = GlgGlobal.ps_layout.p1.x;
        }

	if( GlgGlobal.ps_layout.p1.y < GlgGlobal.ps_layout.p2.y )
        {
	    layout.p1.y = GlgGlobal.ps_layout.p1.y;
	    layout.p2.y = GlgGlobal.ps_layout.p2.y;
        }
	else
        {
	    layout.p1.y = GlgGlobal.ps_layout.p2.y;
	    layout.p2.y = GlgGlobal.ps_layout.p1.y;
        }

	GlgGlobal.ps_layout.p1.CopyFrom( layout.p1 );
	GlgGlobal.ps_layout.p2.CopyFrom( layout.p2 );

	// Maps -1000..1000 to 0..1 with x' = (x + 1000)/2000. Example: corners with x from -500 to 500
	// and y from -1000 to 1000 become x 0.25..0.75 and y 0..1. The output is then origin (0.25, 1
	// - 1 = 0) and size (0.5, 1).
	layout.p1.x = ( layout.p1.x + 1000.0 )/2000.0;
	layout.p2.x = ( layout.p2.x + 1000.0 )/2000.0;

	layout.p1.y = ( layout.p1.y + 1000.0 )/2000.0;
	layout.p2.y = ( layout.p2.y + 1000.0 )/2000.0;

	// Flip the y coordinate.

	ps_print_layout.p1.x = layout.p1.x;
	ps_print_layout.p1.y = 1.0 - layout.p2.y;

	// p2 holds width and height of the layout, not the
	// {right, bottom} corner.

	ps_print_layout.p2.x = layout.p2.x - layout.p1.x;
	ps_print_layout.p2.y = layout.p2.y - layout.p1.y;

	if( layout != null )
        {
	    FreeCacheObject( layout, 2 );
	    layout = null;
        }
    }


    /**
     * Looks up the viewport named resource_name below source_object, or uses source_object itself
     * when no name is given, and stores was_mapped_once on its screen. A missing resource changes
     * nothing.
     */
    static void
    SetInitialSizePersistent(
        GlgObject source_object,
	String resource_name,
	boolean was_mapped_once )
    {
	if( resource_name != null )
        {
	    source_object = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		source_object, resource_name, 4, true, false, false );
        }

	if( source_object != null )
        {
	    ( (GlgScreen) ( (GlgViewport) source_object ).screen ).was_mapped_once = was_mapped_once;
        }
    }


    // position: 0 - concat(existing xform, new_xform), 1 - concat(new_xform, existing xform)

    static void
    obAddXform(
        GlgObject obj,
	GlgObject new_xform,
        int position,
        boolean merge )
    {
	// merge is recomputed, so it ends up true only when the new xform can be folded into an
	// existing matrix xform; a caller's true is overridden by that check.
	if( merge )
        {
	    merge = obAddXformMerging( obj, ( (GlgXform) new_xform ).type,
		( (GlgXform) new_xform ).special, position );
        }

	// With no current xform, new_xform is installed as is and nothing is merged.
	GlgObject top_obj = obj.xform;

	if( top_obj != null )
        {
	    // Position 0 merges as existing := concat(existing, new) into the top of a chain, reached
	    // through obj2 links. Position 1 merges as existing := concat(new, existing) into the
	    // bottom, reached through obj1 links. Without merging, the two xforms are wrapped in a new
	    // type 18 concat in the same order.
	    switch( position )
            {
	    case 0:

		if( merge )
                {
		    if( ( (GlgXform) top_obj ).type == 5 )
                    {
			FillFirstMatrixWithConcat(
			    ( (GlgXform) top_obj ).obj1, ( (GlgXform) new_xform ).obj1 );
                    }
		    else
                    {
			FillFirstMatrixWithConcat( ( (GlgXform)
			    FindTopXform( top_obj ) ).obj1, ( (GlgXform) new_xform ).obj1 );
                    }
                }
		else
                 obj.xform = new GlgXform( 1, 18, top_obj, new_xform );

		break;

	    case 1:

		if( merge )
                {
		    if( ( (GlgXform) top_obj ).type == 5 )
                    {
			FillSecondMatrixWithConcat(
			    ( (GlgXform) new_xform ).obj1, ( (GlgXform) top_obj ).obj1 );
                    }
		    else
                    {
			GlgObject bottom_obj = FindBottomXform( top_obj );

			FillSecondMatrixWithConcat( ( (GlgXform) new_xform ).obj1,
			    ( (GlgXform) bottom_obj ).obj1 );
                    }
                }
		else
                    obj.xform = new GlgXform( 1, 18, new_xform, top_obj );

		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		break;
            }
        }
	else
            obj.xform = new_xform;
    }


    /**
     * Decides whether a new xform of xform_type can be folded into obj's existing one. Only a type
     * 5 new xform qualifies, and only when the existing xform is type 5 or a type 18 chain. A type
     * 5 existing xform merges when the special flags match. For a chain, the end chosen by
     * position (top for 0, bottom for 1) must be type 5 with the same special flag. Every other
     * case returns false.
     */
    static boolean
    obAddXformMerging(
        GlgObject obj,
	int xform_type,
	boolean xform_special,
	int position )
    {
	GlgObject top_obj = null, end_obj = null;

	if( xform_type == 5 &&
	    ( top_obj = obj.xform ) != null &&
	    ( ( (GlgXform) top_obj ).type == 5 ||
	    ( (GlgXform) top_obj ).type == 18 ) )
        {
	    if( ( (GlgXform) top_obj ).type == 5 )
            {
		return ( ( (GlgXform) top_obj ).special == xform_special );
            }
	    else
            {
		switch( position )
                {
		case 0:
		    end_obj = FindTopXform( top_obj );
		    break;

		case 1:
		    end_obj = FindBottomXform( top_obj );
		    break;

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    break;
                }

		return ( ( (GlgXform) end_obj ).type == 5 &&
		    ( (GlgXform) end_obj ).special == xform_special );
            }
        }

	return false;
    }


    /**
     * Follows obj2 links through type 18 concats and returns the first non-concat, or null. For
     * concat(A, concat(B, C)) it returns C.
     */
    static GlgObject
    FindTopXform(
      GlgObject xform )
    {
	while( xform != null && ( (GlgXform) xform ).type == 18 )
        {
	    xform = ( (GlgXform) xform ).obj2;
        }

	return xform;
    }


    /**
     * Follows obj1 links instead; for concat(concat(A, B), C) it returns A.
     */
    static GlgObject
    FindBottomXform(
        GlgObject xform )
    {
        while( xform != null && ( (GlgXform) xform ).type == 18 )
        {
	    xform = ( (GlgXform) xform ).obj1;
        }

	return xform;
    }


    /**
     * Depth-first search for the concat that holds dest_obj directly as obj1 or obj2. Direct
     * children are checked before descending, and the obj1 subtree before the obj2 subtree. A
     * non-concat current_obj gives null.
     */
    static GlgObject
    FindParentConcat(
      GlgObject current_obj,
      GlgObject  dest_obj )
    {
	if( ( (GlgXform) current_obj ).type != 18 )
	    return null;

	if( ( (GlgXform) current_obj ).obj1 == dest_obj )
	    return current_obj;

	if( ( (GlgXform) current_obj ).obj2 == dest_obj )
	    return current_obj;

	GlgObject result_parent_obj;

	if( ( result_parent_obj =
	    FindParentConcat( ( (GlgXform) current_obj ).obj1, dest_obj ) ) != null )
	    return result_parent_obj;

	if( ( result_parent_obj =
	    FindParentConcat( ( (GlgXform) current_obj ).obj2, dest_obj ) ) != null )
	    return result_parent_obj;

	return null;
    }


    /**
     * obj1 := concat(obj1, obj2). The concatenation is built in a temporary matrix first, because
     * the result replaces one of its own inputs. CopyMatrix then writes it into obj1, a change
     * message is sent for obj1, and the temporary goes back to cache code 12.
     */
    static void
    FillFirstMatrixWithConcat(
        GlgObject obj1,
	GlgObject obj2 )
    {
	GlgMatrix matrix = GlgMatrix.CreateMatrix( 18, obj1, obj2, null );

	( (GlgMatrix) obj1 ).CopyMatrix( matrix );

	GlgMessage.msChange( obj1 );

	if( matrix != null )
        {
	    FreeCacheObject( matrix, 12 );
	    matrix = null;
        }
    }


    /**
     * obj2 := concat(obj1, obj2), built the same way, with the change message sent for obj2.
     */
    static void
    FillSecondMatrixWithConcat(
        GlgObject obj1,
	GlgObject obj2 )
    {
	GlgMatrix matrix = GlgMatrix.CreateMatrix( 18, obj1, obj2, null );

	( (GlgMatrix) obj2 ).CopyMatrix( matrix );

	GlgMessage.msChange( obj2 );

	if( matrix != null )
        {
	    FreeCacheObject( matrix, 12 );
	    matrix = null;
        }
    }


    /**
     * For coordinate systems 3 and 4, the xform is already relative to the object and is returned
     * as is. For systems 0, 1 and 2, it is moved into screen space and then into system 3 around
     * the object, and the converted xform is returned.
     */
    static GlgObject
    XformToObjectDrawingXform(
        GlgObject xform,
	GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use )
    {
	switch( coord_to_use )
        {
	case 0:
	case 1:
	case 2:
	    break;

	case 3:
	case 4:
	    return xform;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
        }

	GlgObject screen_xform = XformToScreenXform(
	    xform, gdata_value, parent, top_obj, coord_to_use );

	screen_xform = ScreenXformToXform( screen_xform, gdata_value,
	    parent, top_obj, 3 );

	return screen_xform;
    }


    /**
     * Wraps the xform's matrix in a new type 5 xform. A type 5 input is returned as the same
     * object. Any other xform is set up, its matrix is passed through obCloneTop( 2, null ) and
     * wrapped, and a soft reset undoes the setup when this call made it.
     */
    static GlgObject
    CreateXformMatrixXform(
        GlgObject xform )
    {
	GlgXform new_matrix;

	if( ( (GlgXform) xform ).type == 5 )
	    return xform;

	boolean set_up = SetupObject( xform );

	GlgObject matrix = ( ( (GlgXform) xform ).matrix == null ) ? null :
	    ( (GlgXform) xform ).matrix.obCloneTop( 2, null );

	new_matrix = new GlgXform( 1, 5, matrix, null );

	if( !set_up )
        {
	    xform.obSoftResetLong( false );
        }

	return new_matrix;
    }


    /**
     * With a null parent, the parent is looked up from child_obj; the matrix xform is then
     * installed through AddXform.
     */
    static boolean
    AddMatrixXform(
        GlgObject matrix_xform,
	GlgObject child_obj,
	GlgObject parent,
	int coord_to_use,
	boolean make_special )
    {
	if( parent == null )
        {
	    parent = GlgHIUtil.obGetParent( child_obj );
        }

	GlgObject new_xform = CreateXformMatrixXform( matrix_xform );

	return AddXform( new_xform, child_obj, parent, coord_to_use, make_special );
    }


    /**
     * Installs xform on child_obj after converting it from coord_to_use into the child's own
     * system. Returns true when the hierarchy was reset and set up again; returns false when the
     * xform was merged into existing matrices or handled by the reference path below. Coordinate
     * systems 0 to 3 use position 0, and system 4 uses position 1.
     */
    static boolean
    AddXform(
        GlgObject xform,
	GlgObject child_obj,
	GlgObject parent,
	int coord_to_use,
	boolean make_special )
    {
	int count = 0;
	int position = 0;

	switch( coord_to_use )
        {
	case 0:
	case 1:
	case 2:
	case 3:
	    position = 0;
	    break;

	case 4:
	    position = 1;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
        }

	GlgObject top_obj = GlgGlobal.selected_object;

	GlgObject vl_top_obj = GlgGlobal.drawing_area_vl;

	// Screen conversions use the global drawing area viewport when it is set. Otherwise they use
	// the viewport containing the parent (for a kind 2 child) or the one containing the child.
	if( vl_top_obj == null )
        {
	    vl_top_obj = child_obj.object_kind == 2 ?
		GlgViewport.obGetViewportContainer( parent ) : GlgViewport.obGetViewportContainer( child_obj );
        }

	// A reference (kind 1) that is not fixed size and not type 3 does not get a new matrix xform
	// for a type 5 xform. Its attachment points, origin and own xform are adjusted instead, and
	// false is returned.
	if( ( (GlgXform) xform ).type == 5 &&
	    child_obj.object_kind == 1 &&
	    ( (GlgReference) child_obj ).fixed_size == false &&
	    ( (GlgReference) child_obj ).type != 3 )
        {
	    GlgObject screen_xform = XformToScreenXform(
		xform, vl_top_obj, child_obj, parent, coord_to_use );

	    GlgObject attachments = ( (GlgReference) child_obj ).attachment_array;

	    // count stays 0 when there are no attachments, and the second loop below reuses it.
	    if( attachments != null && ( count = ( attachments.object_kind == 10 ) ?
		( (GlgList) attachments ).size : ( (GlgDynArray) attachments ).size ) != 0 )
            {
		GlgObject xform_obj7_obj;
		GlgObject top_xform, parent_concat;

		// Created once, for the first chained point.

		GlgObject inner_screen_xform = null;

		if( attachments.object_kind == 10 )
		    ( (GlgList) attachments ).current_index = ( (GlgList) attachments ).start;
		else
		    ( (GlgDynArray) attachments ).current_index = -1;

          for( int ii = 0; ii < count; ii++ )
          {
	      GlgObject attachment = (GlgObject) ( attachments.object_kind == 10 ?
		  ( (GlgList) attachments ).lsGetElemSetNext() :
		  ( (GlgDynArray) attachments ).array[ ++( (GlgDynArray) attachments ).current_index ] );

	      // Attachments without an offset xform are reported and skipped.
	      GlgObject offset_xform = GlgXform.obGetOffsetXform( attachment, true );

	      if( offset_xform == null )
              {
		  GlgGlobal.ErrorHandler( "Invalid attachment point xform type.", 2, null );
                continue;
              }

	      GlgObject point_gdata_value = ((GlgDataPoint) attachment).data_obj;

	      GlgObject point_xform = point_gdata_value.xform;

	      // Chained case: the point's xform is a concat whose topmost element is the offset xform,
	      // so the screen xform is merged beneath the offset instead of moving the point directly.
	      if( ( (GlgXform) point_xform ).type == 18 &&
		  FindTopXform( point_xform ) == offset_xform )
              {
		  // xform contains a concat xform with an offset xform on top.

		  parent_concat = FindParentConcat( point_xform, offset_xform );
		  // parent_concat holds the offset xform, and its obj1 is the xform beneath the offset.
		  xform_obj7_obj = ( (GlgXform) parent_concat ).obj1;

		  // inner_screen_xform is built for the first chained point and reused for the rest. It is
		  // made from screen_xform's obCloneTop result, expressed in system 4 relative to the
		  // reference, and conjugated by the offset matrix M through LeftXformToRightXform with M
		  // and M⁻¹.
		  if( inner_screen_xform == null )
                  {
		      inner_screen_xform = ScreenXformToXform( ( screen_xform == null ? null :
			screen_xform.obCloneTop( 2, null ) ),
			vl_top_obj, child_obj, parent, 4 );

		      GlgObject offset_xform_matrix = ( (GlgXform) offset_xform ).matrix;

		      if( offset_xform_matrix == null )
                      {
			  GlgGlobal.ErrorHandler( "Unset offset xform.", 1, null );
			  continue;
                      }

		      GlgObject inversed_matrix = ( (GlgMatrix) offset_xform_matrix ).mtCreateInversed();

		      LeftXformToRightXform(
			  inner_screen_xform, offset_xform_matrix, inversed_matrix );

		      if( inversed_matrix != null )
                      {
			  FreeCacheObject( inversed_matrix, 12 );
			  inversed_matrix = null;
                      }
                  }

		  // The screen xform is merged into the xform beneath the offset when that xform is type
		  // 5, or a chain topped by type 5. Otherwise the point's xform is reset, a new concat of
		  // inner_screen_xform's obCloneTop result with the offset is placed as parent_concat's
		  // obj2, and the point's xform is set up again.
		  if( ( (GlgXform) xform_obj7_obj ).type == 5 )
		      top_xform = xform_obj7_obj;
		  else
                  {
		      top_xform = FindTopXform( xform_obj7_obj );

		      if( ( (GlgXform) top_xform ).type != 5 )
			  top_xform = null;
                  }

		  if( top_xform != null )
                  {
		      FillFirstMatrixWithConcat( ( (GlgXform) top_xform ).obj1,
			  ( (GlgXform) inner_screen_xform ).obj1 );
                  }
		  else
                  {
		      GlgHIUtil.obResetFromParent( point_xform, point_gdata_value );

		      // Clone inner_screen_xform, since it may be also
		      //used in other points.

		      GlgObject xform_new_obj1 = inner_screen_xform == null ? null :
			  inner_screen_xform.obCloneTop( 2, null );

		      GlgXform xform_concat = new GlgXform( 1, 18, xform_new_obj1, offset_xform );

		      ( (GlgXform) parent_concat ).obj2 = xform_concat;

		      GlgHIUtil.obPartialSetup( point_xform, point_gdata_value );
                  }
              }
	      else
              {
		  // Solitary offset point: calculate new point position.

		  double saved_y = ( (GlgDDataValue)((GlgDataPoint)
		      (
		      (GlgXform) offset_xform ).obj5 ).data_obj ).value;

		  ( (GlgDDataValue) ( (GlgDataPoint)
		      ( (GlgXform) offset_xform ).obj5 ).data_obj ).value = 0.0;

		  // Solitary point: its offset control value (obj5) is zeroed for the call, so
		  // ScreenXformPoint computes this point's own position instead of handing the work to the
		  // anchor point. The saved value is restored afterwards.
		  ScreenXformPoint( attachment, screen_xform, null,
		      attachment, false, false, null );

		  ( (GlgDDataValue) ( (GlgDataPoint)
		      ( (GlgXform) offset_xform ).obj5 ).data_obj ).value = saved_y;
              }
          }
            }

	    // Move the parent object to match attachment point new
	    // positions and convert xform to the parent reference.

	    GlgPoint start_point = (GlgPoint) GetCacheObject( 3 );

	    // The reference's own point is moved by screen_xform. Its previous transformed position is
	    // kept in a pooled point, so the shift can be measured.
	    GlgObject parent_point = ( (GlgReference) child_obj ).point_obj;

	    start_point.CopyFrom( ( (GlgGDataValue) ((GlgDataPoint)
		parent_point ).data_obj ).xf_value );

	    ScreenXformPoint( parent_point, screen_xform, null, parent_point,
		false, false, null );

	    GlgHIUtil.obPartialDISetup( parent_point,
		GlgHIUtil.obGetParent( parent_point ) );

	    // Adjust coord_origin point.

	    double delta_x = start_point.x -
		( (GlgGDataValue) ( (GlgDataPoint)
		    parent_point ).data_obj ).xf_value.x;

	    // Each delta is the old position minus the new one, so the coord origin moves opposite to
	    // the point. If the point moves from x 10 to x 15, delta_x is -5 and the origin's x drops
	    // by 5.
	    double delta_y = start_point.y -
		( (GlgGDataValue) ( (GlgDataPoint)
		    parent_point ).data_obj ).xf_value.y;

	    double delta_z = start_point.z -
		( (GlgGDataValue) ( (GlgDataPoint)
		    parent_point ).data_obj ).xf_value.z;

	    if( start_point != null )
            {
		FreeCacheObject( start_point, 3 );
		start_point = null;
            }

	    ( (GlgGDataValue)
		( (GlgDataPoint) ( (GlgReference) child_obj ).coord_origin_obj ).data_obj ).value.x += delta_x;
	    ( (GlgGDataValue)
		( (GlgDataPoint) ( (GlgReference) child_obj ).coord_origin_obj ).data_obj ).value.y += delta_y;
	    ( (GlgGDataValue)
		( (GlgDataPoint) ( (GlgReference) child_obj ).coord_origin_obj ).data_obj ).value.z += delta_z;

	    GlgMessage.msChange( ((GlgDataPoint) ( (GlgReference) child_obj ).coord_origin_obj ).data_obj );

	    // Shift offset vector points by the same delta.

	    if( attachments != null && count != 0 )
            {
		// Offset xforms of type 44 get their obj2, obj3 and obj4 values shifted by the same delta.
		// Change messages go only to values that are already DI set up.
		if( attachments.object_kind == 10 )
		    ( (GlgList) attachments ).current_index = ( (GlgList) attachments ).start;
		else
		    ( (GlgDynArray) attachments ).current_index = -1;

          for( int ii = 0; ii < count; ii++ )
          {
	      GlgObject attachment = (GlgObject) ( attachments.object_kind == 10 ?
		  ( (GlgList) attachments ).lsGetElemSetNext() :
		  ( (GlgDynArray) attachments ).array[ ++( (GlgDynArray) attachments ).current_index ] );

	      GlgXform offset_xform = (GlgXform) GlgXform.obGetOffsetXform( attachment, true );

	      if( offset_xform != null && offset_xform.type == 44 )
              {
		  GlgObject point_gdata_value = ((GlgDataPoint) offset_xform.obj2 ).data_obj;
		  ( (GlgDDataValue) point_gdata_value ).value += delta_x;
		  if( point_gdata_value.di_setup ) GlgMessage.msChange( point_gdata_value );

		  point_gdata_value = ((GlgDataPoint) offset_xform.obj3 ).data_obj;
		  ( (GlgDDataValue) point_gdata_value ).value += delta_y;
		  if( point_gdata_value.di_setup ) GlgMessage.msChange( point_gdata_value );

		  point_gdata_value = ((GlgDataPoint) offset_xform.obj4 ).data_obj;
		  ( (GlgDDataValue) point_gdata_value ).value += delta_z;
		  if( point_gdata_value.di_setup ) GlgMessage.msChange( point_gdata_value );
              }

          }
            }

	    // The screen xform is expressed in system 4 relative to the reference, with its holder as
	    // parent. It is then merged in front of the reference's own xform matrix: reference matrix
	    // := concat(converted, reference matrix).
	    GlgObject parent_matrix = ScreenXformToXform( screen_xform, vl_top_obj,
		( (GlgReference) child_obj ).holder_obj, child_obj, 4 );

	    FillSecondMatrixWithConcat( ( (GlgXform) parent_matrix ).obj1,
		( (GlgXform) ( (GlgReference) child_obj ).xform ).obj1 );

	    return false;
        }

	// General path: convert the xform to the child's system, optionally mark it special, then
	// either merge it or install it with a reset.
	GlgObject global_xform = XformToObjectDrawingXform(
	    xform, vl_top_obj, child_obj, parent, coord_to_use );

	if( make_special )
        {
	    ( (GlgXform) global_xform ).special = true;
        }

	boolean merge = obAddXformMerging( child_obj, ( (GlgXform) global_xform ).type,
	    ( (GlgXform) global_xform ).special, position );

	// A merge only changes matrix contents, so no reset or setup is needed.
	if( merge )
        {
	    obAddXform( child_obj, global_xform, position, merge );

	    return false;
        }

	// The change message goes out before the reset and the reinstallation.
	GlgMessage.msChange( child_obj );

	if( child_obj.object_kind != 2 )
        {
	    // When the child is a viewport's drawn object, the whole viewport is reset and set up
	    // again with its own parent, not just the drawn object.
	    if( parent != null && ( parent.object_kind == 13 || parent.object_kind == 46 ) &&
		child_obj == ( parent.object_kind == 13 ? ( (GlgViewport) parent ).drawn_obj :
		( (GlgLightViewport) parent ).drawn_obj ) )
            {
		GlgObject parent_parent = GlgHIUtil.obGetParent( parent );

		parent.obSoftResetLong( false );

		obAddXform( child_obj, global_xform, position, merge );

		GlgHIUtil.obPartialSetup( parent, parent_parent );
            }

	    else
            {
		child_obj.obSoftResetLong( false );

		obAddXform( child_obj, global_xform, position, merge );

		GlgHIUtil.obPartialSetup( child_obj, parent );
            }
        }
	else
        {
	    // For a kind 2 child, its current xform is reset from the child, the new xform is added,
	    // and the resulting xform is set up with the child as parent.
	    if( child_obj.xform != null )
		GlgHIUtil.obResetFromParent( child_obj.xform, child_obj );

	    obAddXform( child_obj, global_xform, position, merge );

	    GlgHIUtil.obPartialSetup( child_obj.xform, child_obj );
        }

	return true;
    }


    /**
     * Applies xform, expressed in coord_to_use, directly to the points of parent (or of top_obj)
     * and of all its descendants. The xform's matrix is passed through obCloneTop into a new type
     * 5 xform, turned into a screen-space xform and set up; ScreenXformObjectRecursive then moves
     * each point. Passes repeat while offset points are being deferred. At the end, the visited
     * flags are cleared unless a global reset array collects them.
     */
    static void
    ScreenXformObject(
      GlgObject xform,
      GlgObject parent,
      GlgObject top_obj,
      int coord_to_use )
    {
	// Convert the xform into the Translate form in the screen
	// coordinates and apply it to the object's points.

	boolean set_up = SetupObject( xform );

	GlgObject matrix = ( (GlgXform) xform ).matrix == null ? null :
	    ( (GlgXform) xform ).matrix.obCloneTop( 2, null );

	GlgXform xform_matrix = new GlgXform( 1, 5, matrix, null );

	if( !set_up )
        {
	    xform.obSoftResetLong( false );
        }

	// Screen conversion uses the viewport containing top_obj for a kind 2 parent, and the one
	// containing parent otherwise.
	GlgObject vl_top_obj = parent.object_kind == 2 ?
	    GlgViewport.obGetViewportContainer( top_obj ) : GlgViewport.obGetViewportContainer( parent );

	GlgObject screen_xform = XformToScreenXform(
	    xform_matrix, vl_top_obj, parent, top_obj, coord_to_use );

	SetupObject( screen_xform );

	GlgObject tree_parent, screen_parent;

	// The tree walk starts at parent unless parent is kind 2, in which case it starts at top_obj
	// and uses top_obj's parent as the screen parent. A kind 3 parent with no top_obj takes its
	// own parent as top_obj.
	if( parent.object_kind != 2 )
        {
	    tree_parent = parent;

	    if( top_obj == null && parent.object_kind == 3 )
		top_obj = GlgHIUtil.obGetParent( parent );

	    screen_parent = top_obj;
        }
	else
        {
	    tree_parent = top_obj;
	    screen_parent = GlgHIUtil.obGetParent( top_obj );
        }

	XformPointData point_data = new XformPointData();

	// A global reset array lets an outer caller collect all visited values and clear them itself.
	// Otherwise a fresh array is used and cleared at the end of this call.
	if( GlgGlobal.global_reset_array != null )
	    point_data.reset_array = GlgGlobal.global_reset_array;
	else
	    point_data.reset_array = new GlgDynArray( 6, 0, 0 );

	// Several passes may be needed if offset points are chained.

	do
        {
	    // Pass 0 moves ordinary points and defers offset points; each later pass n moves the
	    // offset points whose chain count is n. A pass that defers nothing ends the loop. From
	    // pass 100 on, every offset point is accepted, so deferrals stop; see ScreenXformPoint.
	    ScreenXformObjectRecursive( tree_parent, screen_parent,
		screen_xform, null, point_data );

	    if( point_data.got_offset_xform == false ) break;

	    point_data.got_offset_xform = false;

	    point_data.pass_number++;
        }
	while( true );

	// Undoes the setup done on screen_xform above.
	screen_xform.obSoftResetLong( false );

	if( GlgGlobal.global_reset_array == null )
	    ResetPointsFlagFromArray( point_data.reset_array, parent );
    }


    /**
     * Moves the points of child_obj and its descendants by screen_xform. parent_dp_matrix is the
     * applied matrix computed for the parent, and children that add nothing of their own reuse it.
     */
    static void
    ScreenXformObjectRecursive(
        GlgObject child_obj,
	GlgObject parent,
	GlgObject screen_xform,
	GlgObject parent_dp_matrix,
	XformPointData point_data )
    {
	GlgObject xform = null;
	int array_index = 0;
	GlgListNode list_node = null;

	// reference_mode 1 objects are not walked; they get the obCloneTop result of the screen xform
	// added as a matrix xform.
	if( child_obj.reference_mode == 1 )
        {
	    if( parent == null )
            {
		parent = GlgHIUtil.obGetParent( child_obj );
            }

	    // Just add the matrix xform for the holder object.

	    AddMatrixXform( screen_xform == null ? null :
		screen_xform.obCloneTop( 1, null ), child_obj, parent, 0, false );

	    return;
        }

	byte obj_type = child_obj.object_kind;
	int xform_state = 0;

	// A reference_mode 2 object's own xform is disabled with xfSetState while its points move, and
	// state 2 also needs a partial DI setup. The points of that xform are moved at the end, and
	// state 2 is switched back.
	if( obj_type != 3 && child_obj.reference_mode == 2 &&
	    ( xform = child_obj.xform ) != null )
        {
	    xform_state = GlgXform.xfSetState( xform, false, false );

	    if( xform_state == 2 )
            {
		if( parent == null )
                {
		    parent = GlgHIUtil.obGetParent( child_obj );
                }

		GlgHIUtil.obPartialDISetup( child_obj, parent );
            }
        }

	GlgObject screen_dp_matrix;

	// A new applied matrix is built for a non-point object when there is no parent matrix, when
	// the object has its own xform, or when its coord_flag is neither 0 nor 7. Otherwise the
	// parent's matrix is reused.
	if( obj_type != 3 && ( parent_dp_matrix == null ||
	    child_obj.xform != null ||
	    child_obj.coord_flag != 0 && child_obj.coord_flag != 7 ) )
        {
	    screen_dp_matrix = CreateAppliedXform( screen_xform,
		child_obj, parent, null, false );
        }
	else
	    screen_dp_matrix = parent_dp_matrix;

	boolean check_translate = false;

	switch( obj_type )
        {
	// A resizable reference (not fixed size, with a type other than 3) moves its points only when
	// the screen xform is a pure translation; other references move their points directly.
	case 1:

	    if( !( (GlgReference) child_obj ).fixed_size &&
		( (GlgReference) child_obj ).type != 3 )
            {
		check_translate = true;
            }
	    else
		ScreenXformObjectPoints( child_obj, screen_xform, parent_dp_matrix,
		    child_obj, child_obj.reference_mode == 2, false, point_data );
	    break;

	// A bare data point is moved with the parent's matrix; parent must be non-null here.
	case 3:

	    ScreenXformPoint( child_obj, screen_xform, parent_dp_matrix,
		child_obj, false, parent.reference_mode == 2, point_data );

	    break;

	case 9:
	case 10:
        {
	    if( child_obj.object_kind == 10 )
		( (GlgList) child_obj ).current_index = ( (GlgList) child_obj ).start;
	    else
		( (GlgDynArray) child_obj ).current_index = -1;

	    // The cursor position is saved after each fetch and put back before the next one, so the
	    // iteration does not depend on the recursive call leaving this container's cursor alone.
	    if( obj_type == 9 )
		array_index = ( (GlgDynArray) child_obj ).current_index;
	    else
		list_node = ( (GlgList) child_obj ).current_index;

	    int data_count = ( child_obj.object_kind == 10 ) ?
		( (GlgList) child_obj ).size : ( (GlgDynArray) child_obj ).size;

	    for( int ii = 0; ii < data_count; ii++ )
            {
		if( obj_type == 9 )
		    ( (GlgDynArray) child_obj ).current_index = array_index;
		else
		    ( (GlgList) child_obj ).current_index = list_node;

		GlgObject child = (GlgObject) ( ( child_obj.object_kind == 10 ) ?
		    ( (GlgList) child_obj ).lsGetElemSetNext() :
		    ( (GlgDynArray) child_obj ).array[ ++( (GlgDynArray) child_obj ).current_index ] );

		if( obj_type == 9 )
		    array_index = ( (GlgDynArray) child_obj ).current_index;
		else
		    list_node = ( (GlgList) child_obj ).current_index;

		ScreenXformObjectRecursive(
		    child, child_obj, screen_xform, screen_dp_matrix, point_data );
            }
            break;
        }

	// Kind 18 objects go through the same translation check as resizable references.
	case 18:

	    check_translate = true;
	    break;

	default:

	    ScreenXformObjectPoints( child_obj, screen_xform, screen_dp_matrix,
		child_obj, child_obj.reference_mode == 2, false, point_data );

	    break;
        }

	if( check_translate )
        {
	    // With a tolerance of 1E-6, a pure translation is applied to the points, while any other
	    // transform is attached to the object as a matrix xform.
	    if( ( (GlgMatrix) ( (GlgXform) screen_xform ).matrix ).mtIsTranslate( 1E-6 ) )
            {
		ScreenXformObjectPoints( child_obj, screen_xform, screen_dp_matrix,
		    child_obj, child_obj.reference_mode == 2, false, point_data );
            }
	    else
            {
		AddMatrixXform( screen_xform == null ? null :
		    screen_xform.obCloneTop( 1, null ), child_obj,
		    GlgHIUtil.obGetParent( child_obj ), 0, false );
            }
        }

	// The applied matrix is freed only when it was created here and is a plain matrix; a GIS xform
	// or the parent's matrix is left alone.
	if( screen_dp_matrix != null && screen_dp_matrix != parent_dp_matrix &&
	    screen_dp_matrix.object_kind == 4 )
        {
	    FreeCacheObject( screen_dp_matrix, 12 );
	    screen_dp_matrix = null;
        }

	if( xform_state != 0 )
        {
	    GlgObject inited_xform = CreateAppliedXform( screen_xform,
		xform, child_obj, child_obj, true );

	    ScreenXformObjectPoints( xform, screen_xform, inited_xform,
		child_obj, false, true, point_data );

	    if( inited_xform != null && inited_xform.object_kind == 4 )
            {
		FreeCacheObject( inited_xform, 12 );
		inited_xform = null;
            }

	    if( xform_state == 2 )
                GlgXform.xfSetState( xform, true, false );
        }
    }


    /**
     * Builds the transform that moves a point, in its own coordinates, by screen_xform. With
     * drawing matrix P it is concat(P, concat(S, P⁻¹)) on the create_dp_matrix path, and concat(S,
     * P⁻¹) otherwise. When P is a GIS xform rather than a plain matrix, that xform is returned
     * instead, wrapped with the value's own xform when there is one. Callers must check for kind 4
     * before freeing the result.
     */
    static GlgObject
    CreateAppliedXform(
        GlgObject screen_xform,
        GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	boolean create_dp_matrix )
    {
	// The create_dp_matrix path is taken for kind 6 values, and for kind 3 parents that have no
	// xform_obj.
	if( create_dp_matrix &&
	    ( gdata_value.object_kind == 6 ||
	    parent.object_kind == 3 && ( (GlgXformed) parent ).xform_obj == null ) )
        {
	    // cached_dp_matrix marks whether new_parent_dp_matrix was created here. The matrix from
	    // CreateObjectDrawingMatrix may be an object's own, and it is left alone.
	    boolean cached_dp_matrix = false;

	    GlgObject new_parent_dp_matrix = CreateObjectDrawingMatrix(
		null, top_obj, null, 4, true );

	    if( new_parent_dp_matrix.object_kind != 4 )
            {
		if( gdata_value.object_kind == 2 && gdata_value.xform != null )
                {
		    new_parent_dp_matrix = new GlgXform( 1, 18, gdata_value.xform,
			new_parent_dp_matrix );
                }
		return new_parent_dp_matrix;
            }

	    // A kind 2 value with its own xform has that xform's matrix concatenated in front of P,
	    // and the result replaces P as a matrix owned here.
	    if( gdata_value.object_kind == 2 && gdata_value.xform != null )
            {
		GlgObject new_dp_matrix = GlgMatrix.CreateMatrix( 18,
		    ( (GlgXform) gdata_value.xform ).matrix,
		    new_parent_dp_matrix, null );

		if( cached_dp_matrix && new_parent_dp_matrix != null )
                {
		    FreeCacheObject( new_parent_dp_matrix, 12 );
		    new_parent_dp_matrix = null;
                }

		new_parent_dp_matrix = new_dp_matrix;
		cached_dp_matrix = true;
            }

	    // The temporaries P⁻¹ and concat(S, P⁻¹) go back to cache code 12 once new_matrix1 is
	    // built; new_matrix1 belongs to the caller.
	    GlgObject inverse_matrix = ( (GlgMatrix) new_parent_dp_matrix ).mtCreateInversed();

	    GlgMatrix new_matrix2 = GlgMatrix.CreateMatrix( 18,
		( (GlgXform) screen_xform ).matrix, inverse_matrix, null );

	    GlgMatrix new_matrix1 = GlgMatrix.CreateMatrix( 18,
		new_parent_dp_matrix, new_matrix2, null );

	    if( cached_dp_matrix && new_parent_dp_matrix != null )
            {
		FreeCacheObject( new_parent_dp_matrix, 12 );
		new_parent_dp_matrix = null;
            }

	    if( inverse_matrix != null )
            {
		FreeCacheObject( inverse_matrix, 12 );
		inverse_matrix = null;
            }

	    if( new_matrix2 != null )
            {
		FreeCacheObject( new_matrix2, 12 );
		new_matrix2 = null;
            }

	    return new_matrix1;
        }

	// Here gdata_value plays the parent's role and parent plays the top object's role, in system
	// 4.
	GlgObject object_matrix = CreateObjectInversedMatrix(
	    null, gdata_value, parent, 4, true );

	if( object_matrix.object_kind != 4 )
            return object_matrix;

	GlgMatrix new_parent_dp_matrix = GlgMatrix.CreateMatrix( 18,
	    ( (GlgXform) screen_xform ).matrix, object_matrix, null );

	if( object_matrix != null )
        {
	    FreeCacheObject( object_matrix, 12 );
	    object_matrix = null;
        }

	return new_parent_dp_matrix;
    }


    /**
     * Lists the control points of child_obj with obCPCreate and moves each one with
     * ScreenXformPoint. restore_offset_points is passed through to obCPCreate, and a null list
     * means there is nothing to move. Points of kind 6 objects are processed with ignore_xform
     * set.
     */
    static void
    ScreenXformObjectPoints(
        GlgObject child_obj,
	GlgObject screen_xform,
	GlgObject screen_dp_matrix,
	GlgObject top_obj,
	boolean parent_is_holder,
	boolean restore_offset_points,
	XformPointData point_data )
    {
	GlgObject point_array = child_obj.obCPCreate( 0,
	    restore_offset_points, false, false, false, false );

	if( point_array == null ) return;

	boolean ignore_xform = child_obj.object_kind == 6;

	int array_size = ((GlgDynArray) point_array).size;

	for( int ii = 0; ii < array_size; ii++ )
        {
	    GlgObject data_point = (GlgObject) ((GlgDynArray) point_array).array[ ii ];

	    ScreenXformPoint( data_point, screen_xform, screen_dp_matrix,
		top_obj, ignore_xform, parent_is_holder, point_data );
        }
    }


    /**
     * Moves one data point by screen_xform and returns true when it did. It returns false for
     * points without xform_obj (unless ignore_xform is set), for already visited values, and for
     * offset points that are deferred or already handled. The point's value is marked visited and
     * recorded in a reset array, so a shared value moves once per run.
     */
    static boolean
    ScreenXformPoint(
        GlgObject data_point,
	GlgObject screen_xform,
	GlgObject dp_matrix_param,
	GlgObject top_obj,
	boolean ignore_xform,
	boolean parent_is_reference,
	XformPointData point_data )
    {
	GlgObject current_dp_matrix, offset_xform = null;
	GlgPoint saved_point = null;

	if( ((GlgXformed) data_point).xform_obj == null && ignore_xform == false )
        {
	    return false;
        }

	GlgObject point_gdata_value = ((GlgDataPoint) data_point).data_obj;

	if( point_gdata_value.is_visited )
        {
	    return false;
        }

	GlgObject point_gdata_value_xform = point_gdata_value.xform;

	int offset_type;

	if( point_gdata_value_xform != null &&
	    ( offset_xform = GlgXform.xfGetOffsetXform( point_gdata_value_xform, false ) ) != null )
        {
	    // The offset xform was already handled in this run.
	    if( GlgXform.xfOffsetAlreadyXformed( offset_xform ) )
            {
		return false;
            }

	    // Skipped when the offset xform is found with the second lookup flag set, the screen xform
	    // is type 5, and its matrix type is 3 or more.
	    if( GlgXform.xfGetOffsetXform( point_gdata_value_xform, true ) != null &&
		( (GlgXform) screen_xform ).type == 5 &&
		( (GlgMatrix) ( (GlgXform) screen_xform ).obj1 ).type >= 3 )
            {
		return false;
            }

	    // Do not calculate offset position if a parent's offset point
	    //is not processed yet.

	    if( point_data != null )
            {
		int chained_point_level;

		// The chain level decides in which pass an offset point moves. Pass 0 treats every offset
		// point as level 1, so all of them are deferred on pass 0. Passes 1 to 99 use
		// xfGetOffsetChainedCount, and from pass 100 on the level equals the pass number. A level
		// above the current pass asks the caller for another pass; a lower level is skipped.
		// Example: a level 2 point is deferred on passes 0 and 1 and moved on pass 2.
		if( point_data.pass_number == 0 )
                {
		    chained_point_level = 1;
                }
		else if( point_data.pass_number >= 100 )
                {
		    chained_point_level = point_data.pass_number;
                }
		else
                    chained_point_level = GlgXform.xfGetOffsetChainedCount( offset_xform );

		if( chained_point_level != point_data.pass_number )
                {
		    if( chained_point_level > point_data.pass_number )
		    {
			point_data.got_offset_xform = true;
		    }
		    return false;
                }
            }

	    GlgObject previous_point_value;

	    // The control value is read from obj5 for types 44 and 61, and from obj8 for type 45.
	    switch( ( (GlgXform) offset_xform ).type )
            {
	    case 44:
	    case 61:
		previous_point_value = ( (GlgXform) offset_xform ).obj5;
		break;

	    case 45:
		previous_point_value = ( (GlgXform) offset_xform ).obj8;
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		return false;
            }

	    double previous_value = ( (GlgDDataValue) ( (GlgDataPoint)
		previous_point_value ).data_obj ).value;

	    // A non-zero control value hands the move to the offset's anchor point, obj1. Two cases
	    // move this point itself instead: value 0, and value 2 when MoveAttachmentPoints is on and
	    // the offset is not the top of a concat chain.
	    if( previous_value != 0.0 &&
		( previous_value != 2.0 ||
		  !GlgReference.MoveAttachmentPoints ||
		  ( (GlgXform) point_gdata_value_xform ).type == 18 &&
		  FindTopXform( point_gdata_value_xform ) == offset_xform ) )
            {
		return ScreenXformPoint( ( (GlgXform) offset_xform ).obj1,
		    screen_xform, null, top_obj, true, false, point_data );
            }

	    // The original value is kept in a pooled copy. After the transform, the copy is put back
	    // as the value, and the transformed value object is passed to xfSetOffsetPointToPos and
	    // then freed to cache code 3.
	    saved_point = NewPointCopy( ( (GlgGDataValue) point_gdata_value ).value );

	    offset_type = ( (GlgXform) offset_xform ).type;
        }
	else
	    offset_type = 0;

	GlgObject local_reset_array = null;
	boolean local_reset_array_allocated = false;

	// With point_data, the caller's reset array collects visited values. Without it, a local array
	// is made and cleared before returning.
	if( point_data != null )
        {
	    local_reset_array = point_data.reset_array;
        }
	else
        {
	    local_reset_array = new GlgDynArray( 6, 0, 0 );
	    local_reset_array_allocated = true;
        }

	// The flag is set before the transform, so any path that reaches the same value again in this
	// run stops early.
	point_gdata_value.is_visited = true;

	( (GlgContainer) local_reset_array ).Add( point_gdata_value, 0, 0, null, null );

	// The setup state is recorded so that only setups made here are undone at the end.
	boolean is_reset = SetupObject( screen_xform );

	int xform_state = 0;

	// Point xforms are disabled only when the parent is a reference and ignore_xform is off.
	if( point_gdata_value_xform != null && !ignore_xform &&
	    parent_is_reference )
        {
	    xform_state = GlgXform.xfSetState( point_gdata_value_xform, false, false );

	    if( xform_state == 2 )
            {
		GlgHIUtil.obPartialDISetup( data_point,
		    GlgHIUtil.obGetParent( data_point ) );
            }
        }

	// The caller's matrix is reused only when neither the value nor the point has an xform;
	// otherwise an applied xform is built for this point.
	if( dp_matrix_param != null && point_gdata_value_xform == null &&
	    data_point.xform == null )
        {
	    current_dp_matrix = dp_matrix_param;
        }
	else
        {
	    current_dp_matrix = CreateAppliedXform( screen_xform, point_gdata_value,
		data_point, top_obj, ignore_xform );
        }

	boolean current_dp_mtx_is_reset = SetupObject( current_dp_matrix );

	switch( current_dp_matrix.object_kind )
        {
	case 4:

	    // With a plain matrix, a point that has xform_obj maps its screen position xf_value into
	    // value. A point without one maps value into xf_value and copies that back into value, so
	    // both fields end up equal.
	    if( ((GlgXformed) data_point).xform_obj != null )
            {
		( (GlgMatrix) current_dp_matrix ).mtTransformGPoint(
		    ( (GlgGDataPoint) data_point ).xf_value,
		    ( (GlgGDataValue) point_gdata_value ).value );
            }
	    else
            {
		( (GlgMatrix) current_dp_matrix ).mtTransformGPoint(
		    ( (GlgGDataValue) point_gdata_value ).value,
		    ( (GlgGDataValue) point_gdata_value ).xf_value );

		( (GlgGDataValue) point_gdata_value ).value.CopyFrom(
		    ( (GlgGDataValue) point_gdata_value ).xf_value );
            }

	    break;

	// For GIS xforms (38, 39), the screen xform is applied in screen space, and the GIS inverse
	// xfTransformGISPointDPInv then writes the point back. A point without xform_obj is first
	// projected forward into screen space through xfTransformGISPoint.
	case 6:

	    switch( ( (GlgXform) current_dp_matrix ).type )
            {
	    case 38:
	    case 39:
            {
		GlgPoint temp_point = (GlgPoint) GetCacheObject( 3 );

		if( ((GlgXformed) data_point).xform_obj != null )
                {
		    ( (GlgMatrix) (
			(GlgXform) screen_xform ).matrix ).mtTransformGPoint(
			    ( (GlgGDataPoint) data_point ).xf_value, temp_point );

		    ( (GlgGDataPoint) data_point ).xf_value.CopyFrom( temp_point );

		    ( (GlgXform) current_dp_matrix ).xfTransformGISPointDPInv( data_point );
                }
		else
                {
		    ( (GlgXform) current_dp_matrix ).xfTransformGISPoint(
			( (GlgGDataPoint) data_point).xf_value, temp_point );

		    ( (GlgMatrix) ((GlgXform) screen_xform ).matrix ).mtTransformGPoint(
			temp_point, ( (GlgGDataPoint) data_point ).xf_value );

		    ( (GlgXform) current_dp_matrix ).xfTransformGISPointDPInv( data_point );
                }

		if( temp_point != null )
                {
		    FreeCacheObject( temp_point, 3 );
		    temp_point = null;
                }

		break;
            }

	    default:
		GlgGlobal.ErrorHandler( "Invalid xform type!", 1, null );
		break;
            }
            break;

	default:
            break;
        }

	// For offset points, the saved value is put back and the offset xform is updated from the
	// transformed position.
	if( offset_type != 0 )
        {
	    // Restore point_gdata_value value.
	    GlgPoint reset_point = ( (GlgGDataValue) point_gdata_value ).value;
	    ( (GlgGDataValue) point_gdata_value ).value = saved_point;

	    GlgXform.xfSetOffsetPointToPos( point_gdata_value, offset_xform, reset_point, false, true );

	    if( reset_point != null )
            {
                FreeCacheObject( reset_point, 3 );
                reset_point = null;
            }

	    // Add the control parameters to the reset array.

	    GlgObject control_parameter_object1 = ((GlgDataPoint) ((GlgXform) offset_xform).obj2).data_obj;
	    // The offset's three control values (obj2 to obj4) are marked visited and queued once
	    // each, so their flags are cleared along with the rest.
	    GlgObject control_parameter_object2 = ((GlgDataPoint) ((GlgXform) offset_xform).obj3).data_obj;
	    GlgObject control_parameter_object3 = ((GlgDataPoint) ((GlgXform) offset_xform).obj4).data_obj;

	    if( control_parameter_object1.is_visited == false )
            {
		control_parameter_object1.is_visited = true;

		( (GlgContainer) local_reset_array ).Add( control_parameter_object1,
		     0, 0, null, null );
            }

	    if( control_parameter_object2.is_visited == false )
            {
		control_parameter_object2.is_visited = true;

		( (GlgContainer) local_reset_array ).Add( control_parameter_object2,
		     0, 0, null, null );
            }

	    if( control_parameter_object3.is_visited == false )
            {
		control_parameter_object3.is_visited = true;

		( (GlgContainer) local_reset_array ).Add( control_parameter_object3,
		    0, 0, null, null );
            }
        }


	if( xform_state != 0 )
        {
	    // The point's own disabled xform has its points moved with an applied xform built for it,
	    // and state 2 is then enabled again.
	    GlgObject inited_xform = CreateAppliedXform( screen_xform,
		point_gdata_value_xform, data_point, top_obj, true );

	    ScreenXformObjectPoints( point_gdata_value_xform, screen_xform,
		inited_xform, top_obj, false, true, point_data );

	    if( inited_xform != null && inited_xform.object_kind == 4 )
            {
		FreeCacheObject( inited_xform, 12 );
		inited_xform = null;
            }

	    if( xform_state == 2 )
		GlgXform.xfSetState( point_gdata_value_xform, true, false );
        }

	// Mark point data as changed.

	GlgMessage.msChange( point_gdata_value );

	// The soft resets undo only the setups performed by this call.
	if( is_reset == false )
        {
	    screen_xform.obSoftResetLong( false );
        }

	if( current_dp_mtx_is_reset == false )
        {
	    current_dp_matrix.obSoftResetLong( false );
        }

	// The applied matrix is freed only when it was created here and is a plain matrix.
	if( current_dp_matrix != null &&
	    current_dp_matrix != dp_matrix_param &&
	    current_dp_matrix.object_kind == 4 )
        {
	    FreeCacheObject( current_dp_matrix, 12 );
	    current_dp_matrix = null;
        }

	// With a local array, the flags are cleared now because no caller will clear them.
	if( local_reset_array_allocated )
        {
	    ResetPointsFlagFromArray( local_reset_array, null );
        }

	return true;
    }


    /**
     * Clears is_visited on every object in the array. The array itself is not emptied, and a null
     * array is ignored.
     */
    static void
    ResetPointsFlagFromArray(
        GlgObject reset_array,
	GlgObject parent )
    {
	if( reset_array == null ) return;

	GlgObject point;
	int array_size = ((GlgDynArray) reset_array).size;

	for( int ii = 0; ii < array_size; ii++ )
        {
	    point = (GlgObject) ((GlgDynArray) reset_array).array[ ii ];
	    point.is_visited = false;
        }
    }


    /**
     * Shifts every not-yet-visited point value of child_obj by (dx, dy, dz), sends a change
     * message, marks the value visited and records it in reset_array. A value shared by several
     * objects therefore moves once: moving two objects that share a point by dx 5 shifts that
     * point by 5, not 10.
     */
    void
    MoveObjectPoints(
        GlgObject child_obj,
	GlgObject reset_array,
	double dx,
	double dy,
	double dz )
    {
	GlgObject point_array = child_obj.obCPCreate( 0, true,
	    false, false, false, false );

	if( point_array == null ) return;

	int array_size = ((GlgDynArray) point_array).size;

	for( int ii = 0; ii < array_size; ii++ )
        {
	    GlgObject data_point = ( (GlgObject) ((GlgDynArray) point_array).array[ ii ] );
	    GlgObject point_gdata_value = ( (GlgDataPoint) data_point ).data_obj;

	    if( point_gdata_value.is_visited == false )
            {
		( (GlgGDataValue) point_gdata_value ).value.x += dx;
		( (GlgGDataValue) point_gdata_value ).value.y += dy;
		( (GlgGDataValue) point_gdata_value ).value.z += dz;

		GlgMessage.msChange( point_gdata_value );

		point_gdata_value.is_visited = true;

		( (GlgContainer) reset_array ).Add( point_gdata_value, 0, 0, null, null );
            }
        }
    }


    /**
     * Applies xfSetState to the object's xform, and recursively to the elements of containers
     * (kinds 9 and 10). Returns the OR of all results; null gives 0.
     */
    static int
    obSetXformState(
        GlgObject object,
	boolean make_disabled )
    {
	if( object == null ) return 0;

	GlgObject array;

	int xform_mask = 0;

	if( object.xform != null )
        {
	    xform_mask = GlgXform.xfSetState( object.xform, make_disabled, false );
        }

	switch( object.object_kind )
        {
	case 9:
	case 10:

	    array = object;
	    int data_count = ( array.object_kind == 10 ) ?
		( (GlgList) array ).size :
		( (GlgDynArray) array ).size;

	    if( array.object_kind == 10 )
		( (GlgList) array ).current_index = ( (GlgList) array ).start;
	    else
		( (GlgDynArray) array ).current_index = -1;

	    for( int ii = 0; ii < data_count; ii++ )
            {
		GlgObject child = (GlgObject) ( ( array.object_kind == 10 ) ?
		    ( (GlgList) array ).lsGetElemSetNext() :
		    ( (GlgDynArray) array ).array[ ++( (GlgDynArray) array ).current_index ] );

		xform_mask |= obSetXformState( child, make_disabled );
            }
            break;

	default:
            break;
        }

	return xform_mask;
    }


    /**
     * Returns an xform equivalent to concat(concat(left_matrix, xform), right_matrix). A type 5
     * xform is changed in place. In a type 18 chain, ends of type 5 are changed in place, with
     * left merged into the bottom and right into the top. An end that is not type 5 gets a new
     * wrapping xform holding the matrix: type 5 on the left, type 4 on the right. Any other shape
     * is reported, and both sides are wrapped.
     */
    static GlgObject
    LeftXformToRightXform(
        GlgObject xform,
	GlgObject left_matrix,
	GlgObject right_matrix )
    {
	GlgObject xform_obj1, xform_obj2, top_obj, bottom_obj;
	GlgXform xform_concat;

	top_obj = null;
	bottom_obj = null;

	switch( ( (GlgXform) xform ).type )
        {
	case 5:

	    FillSecondMatrixWithConcat( left_matrix,
		( (GlgXform) xform ).obj1 );

	    FillFirstMatrixWithConcat( ( (GlgXform) xform ).obj1,
		right_matrix );

	    return xform;

	case 18:

	    top_obj = FindTopXform( xform );
	    bottom_obj = FindBottomXform( xform );

	    if( ( (GlgXform) top_obj ).type == 5 ||
		( (GlgXform) bottom_obj ).type == 5 )
            {
		if( ( (GlgXform) top_obj ).type == 5 &&
		    ( (GlgXform) bottom_obj ).type == 5 )
                {
		    FillSecondMatrixWithConcat( left_matrix,
			( (GlgXform) bottom_obj ).obj1 );

		    FillFirstMatrixWithConcat( ( (GlgXform) top_obj ).obj1,
			right_matrix );

		    return xform;
                }

		if( ( (GlgXform) top_obj ).type == 5 )
                {
		    FillFirstMatrixWithConcat( ( (GlgXform) top_obj ).obj1,
			right_matrix );

		    xform_obj1 = new GlgXform( 1, 5, left_matrix, null );

		    xform_concat = new GlgXform( 1, 18, xform_obj1, xform );

		    return xform_concat;
                }

		FillSecondMatrixWithConcat( left_matrix,
		    ( (GlgXform) bottom_obj ).obj1 );

		xform_obj2 = new GlgXform( 1, 4, right_matrix, null );

		xform_concat = new GlgXform( 1, 18, xform, xform_obj2 );

		return xform_concat;
            }
	    break;

	default:

	    break;
        }

	GlgGlobal.ErrorHandler( "Making a pie of xforms!", 1, null );

	xform_obj1 = new GlgXform( 1, 5, left_matrix, null );

	xform_concat = new GlgXform( 1, 18, xform_obj1, xform );

	xform_obj2 = new GlgXform( 1, 4, right_matrix, null );

	xform_concat = new GlgXform( 1, 18, xform_concat, xform_obj2 );

	return xform_concat;
    }


    /**
     * Same operation with the two matrices named from the other side: the third argument becomes
     * the left factor and the second the right factor.
     */
    static GlgObject
    RightXformToLeftXform(
        GlgObject xform,
	GlgObject right_matrix,
	GlgObject left_matrix)
    {
	return LeftXformToRightXform( xform, left_matrix, right_matrix );
    }


    /**
     * Expresses xform, given in coord_to_use, in screen space. With drawing matrix D, the result
     * is concat(concat(D⁻¹, xform), D). coord_to_use 0 is already screen space. The inverse is
     * freed here; D is not.
     */
    static GlgObject
    XformToScreenXform(
        GlgObject xform,
	GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use )
    {
	GlgObject inversed_matrix, screen_xform;

	if( coord_to_use == 0 )
        {
	    return xform;
        }

	GlgObject drawing_matrix = CreateObjectDrawingMatrix(
	    gdata_value, parent, top_obj, coord_to_use, false );

	inversed_matrix = CreateObjectInversedMatrix(
	    gdata_value, parent, top_obj, coord_to_use, false );

	screen_xform = RightXformToLeftXform(
	    xform, drawing_matrix, inversed_matrix );

	if( inversed_matrix != null )
        {
	    FreeCacheObject( inversed_matrix, 12 );
	    inversed_matrix = null;
        }

	return screen_xform;
    }


    /**
     * Opposite direction: concat(concat(D, xform), D⁻¹) takes a screen-space xform into
     * coord_to_use.
     */
    static GlgObject
    ScreenXformToXform(
        GlgObject xform,
	GlgObject gdata_value,
	GlgObject parent,
	GlgObject top_obj,
	int coord_to_use )
    {
	GlgObject inversed_matrix, screen_xform;

	if( coord_to_use == 0 )
        {
	    return xform;
        }

	GlgObject drawing_matrix = CreateObjectDrawingMatrix(
	    gdata_value, parent, top_obj, coord_to_use, false );

	inversed_matrix = CreateObjectInversedMatrix(
	    gdata_value, parent, top_obj, coord_to_use, false );

	screen_xform = LeftXformToRightXform(
	    xform, drawing_matrix, inversed_matrix );

	if( inversed_matrix != null )
        {
	    FreeCacheObject( inversed_matrix, 12 );
	    inversed_matrix = null;
        }

	return screen_xform;
    }


    /**
     * Conjugates X, the matrix xform made from xform, by C, the matrix of gdata_value. Direction 0
     * gives concat(concat(C, X), C⁻¹), and direction 1 gives concat(concat(C⁻¹, X), C). Other
     * directions are reported and give null.
     */
    static GlgObject
    ConvertXform(
        GlgObject xform,
	GlgObject gdata_value,
	int direction )
    {
	GlgObject converted_xform = null;

	GlgObject xform_xform = CreateXformMatrixXform( xform );

	GlgObject center_matrix = CreateXformMatrix( gdata_value );

	GlgObject center_inversed_matrix =
	    ( (GlgMatrix) center_matrix ).mtCreateInversed();

	switch( direction )
        {
	case 0:

	    converted_xform = LeftXformToRightXform(
		xform_xform, center_matrix, center_inversed_matrix );

	    break;

	case 1:

	    converted_xform = RightXformToLeftXform(
		xform_xform, center_matrix, center_inversed_matrix );

	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
        }

	if( center_inversed_matrix != null )
        {
	    FreeCacheObject( center_inversed_matrix, 12 );
	    center_inversed_matrix = null;
        }

	return converted_xform;
    }


    /**
     * Returns its argument unchanged.
     */
    static int
    CoordToUseIfNoObject(
        int coord_to_use )
    {
	return coord_to_use;
    }


    // Applies a zoom xform to a viewport or a light viewport.

    static boolean
    InstallZoomXform(
        GlgObject vl_obj,
	GlgObject new_xform,
	int mode,
	int coord_to_use,
	int zoom_factor_mode,
	double zoom_factor,
	GlgObject zoom_matrix )
    {
	// Mode 1 composes new_xform with the current zoom (or with zoom_matrix); mode 2 replaces the
	// zoom with new_xform's matrix.
	switch( mode )
        {
	case 1:
        {
	    coord_to_use = CoordToUseIfNoObject( coord_to_use );

	    GlgObject drawing_xform;

	    switch( coord_to_use )
            {
	    // System 1 conjugates the xform by the drawn object's xform, and system 2 takes its matrix
	    // as is. Other systems go to screen space and then back into system 2.
	    case 1:

		drawing_xform = ConvertXform( new_xform,
		    vl_obj.object_kind == 13 ?
		    ( ( (GlgViewport) vl_obj ).drawn_obj ).xform :
		    ( ( (GlgLightViewport) vl_obj ).drawn_obj ).xform, 0 );
		break;

	    case 2:

		drawing_xform = CreateXformMatrixXform( new_xform );
		break;

	    default:
            {
		GlgObject matrix_xform = CreateXformMatrixXform( new_xform );
		GlgObject screen_xform;

		if( coord_to_use != 0 )
                {
		    screen_xform = XformToScreenXform( matrix_xform,
			vl_obj, null, null, coord_to_use );
                }
		else
                    screen_xform = matrix_xform;

		drawing_xform = ScreenXformToXform( screen_xform, vl_obj,
		    null, null, 2 );
		break;
            }
            }

	    GlgObject xform_matrix = CreateXformMatrix( drawing_xform );

	    GlgObject base_matrix;

	    // The new zoom is concat(xform matrix, base). base is zoom_matrix when given, and the
	    // viewport's current zoom matrix otherwise.
	    if( zoom_matrix != null )
		base_matrix = zoom_matrix;
	    else
		base_matrix = GetZoomMatrix( vl_obj );

	    GlgMatrix new_zoom_matrix = GlgMatrix.CreateMatrix( 18, xform_matrix, base_matrix, null );

	    boolean result = InstallZoomMatrix( vl_obj, new_zoom_matrix, zoom_factor_mode, zoom_factor );

	    // SetZoomMatrix hands the matrix to CopyMatrix on the viewport's own zoom matrix instead
	    // of keeping this reference, so the temporary can be freed here.
	    if( new_zoom_matrix != null )
            {
		FreeCacheObject( new_zoom_matrix, 12 );
		new_zoom_matrix = null;
            }

	    return result;
        }

	case 2:
	    return InstallZoomMatrix( vl_obj, CreateXformMatrix( new_xform ),
		zoom_factor_mode, zoom_factor );

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;
        }
    }


    // Returns the viewport's zoom matrix.

    static GlgObject
    GetZoomMatrix(
        GlgObject view_obj )
    {
	// Returns obj1 of the viewport's zoom xform, which is the live zoom matrix.
	GlgObject zoom_xform = GlgViewport.vlGetZoomXform( view_obj );

	return( ((GlgXform) zoom_xform ).obj1 );
    }


    // Stores zoom_matrix in the viewport zoom matrix.

    static boolean
    SetZoomMatrix(
        GlgObject vl_obj,
	GlgObject zoom_matrix,
	int zoom_factor_mode,
	double zoom_factor )
    {
	// Writes zoom_matrix into the viewport's zoom matrix, with rollback. The obCloneTop result of
	// the previous matrix and the previous zoom factor are kept. When LimitZoom is on and the
	// drawn object's screen box becomes too big, both are restored and false is returned.
	// zoom_factor_mode 0 leaves the zoom factor alone, and mode 2 passes true to vlSetZoomFactor.
	GlgObject old_cv_matrix = GetZoomMatrix( vl_obj );

	GlgObject clone = ( old_cv_matrix == null ? null :
	    old_cv_matrix.obCloneTop( 2, null ) );

	double saved_zoom_factor = ( (GlgDDataValue) ( (GlgDataPoint)
	    ( vl_obj.object_kind == 13 ? ( (GlgViewport) vl_obj ).zoom_factor :
	    ( (GlgLightViewport) vl_obj ).zoom_factor ) ).data_obj ).value;

	( (GlgMatrix) old_cv_matrix ).CopyMatrix( zoom_matrix );

	GlgMessage.msChange( old_cv_matrix );

	if( zoom_factor_mode != 0 )
        {
	    GlgViewport.vlSetZoomFactor( vl_obj, zoom_factor, zoom_factor_mode == 2 );
        }

	// Check for the LimitZoom parameter.

	if( vl_obj.hi_setup && ((GlgDDataValue) GlgGlobal.LimitZoom).value != 0.0 )
        {
	    // The DI setup computes the new screen bbox that the size check needs.
	    GlgMessage.msDISetup( vl_obj );

	    GlgObject drawn_obj = vl_obj.object_kind == 13 ?
		( (GlgViewport) vl_obj ).drawn_obj :
		( (GlgLightViewport) vl_obj ).drawn_obj;

	    if( GlgXDraw.obBoxTooBig( ( (GlgDrawable) drawn_obj ).screen_bbox ) )
            {
		GlgGlobal.ErrorHandler(
		    "Zoom is too big, canceling to prevent overflow.", 3, null );

		( (GlgMatrix) old_cv_matrix ).CopyMatrix( clone );

		GlgMessage.msChange( old_cv_matrix );

		if( zoom_factor_mode != 0 )
                {
                    GlgViewport.vlSetZoomFactor( vl_obj, saved_zoom_factor, true );
                }

		if( clone != null )
                {
                    FreeCacheObject( clone, 12 );
                    clone = null;
                }

		return false;
            }

	    // After a successful check, the viewport is marked as not needing another update.
	    vl_obj.needs_update = false;
        }

	// The kept matrix is freed on success as well as on rollback.
	if( clone != null )
        {
	    FreeCacheObject( clone, 12 );
	    clone = null;
        }

	return true;
    }


    /**
     * A null zoom_matrix installs nothing and counts as success. In run_mode 1 on the drawing area
     * viewport, the default edit object is set up again after the zoom.
     */
    static boolean
    InstallZoomMatrix(
        GlgObject vl_object,
	GlgObject zoom_matrix,
	int zoom_factor_mode,
	double zoom_factor )
    {
	boolean result;

	if( zoom_matrix != null )
        {
	    result = SetZoomMatrix( vl_object, zoom_matrix,
		zoom_factor_mode, zoom_factor );
        }
	else
            result = true;

	if( GlgGlobal.run_mode == 1 && vl_object == GlgGlobal.drawing_area_vl )
        {
	    SetupObject( GetNullEditObject( null, false ) );
        }

	return result;
    }


    /**
     * True when the object has an xform or a name; for a data point (kind 3), its data value is
     * tested instead. Null gives false.
     */
    static boolean
    dtIsSpecial(
        GlgObject object1 )
    {
	if( object1 == null ) return false;

	if( object1.object_kind == 3 )
        {
	    object1 = ( (GlgDataPoint) object1 ).data_obj;
        }

	if( object1.xform != null || object1.name != null )
        {
	    return true;
        }

	return false;
    }


    /**
     * Wraps the number in a pooled GlgDouble so the Object variant can read it, then frees the
     * wrapper. By then the number has already been assigned to the new property's value.
     */
    static GlgObject
    AddCustomProperty(
        GlgObject obj,
	GlgObject data_source,
	String name,
	int data_type,
	double num_value )
    {
	GlgDouble num_obj = GlgUtil.NewDoubleValue( num_value );

	GlgObject property = AddCustomProperty( obj, data_source, name,
	    data_type, num_obj );

	if( num_obj != null )
        {
	    GlgUtil.FreeCacheObject( num_obj, 4 );
	    num_obj = null;
        }

	return property;
    }


    /**
     * Adds a data point to obj's customData and returns it. customData becomes a GlgDynArray when
     * it is missing or is not a container (kinds 9, 10); a single non-container object already
     * there becomes its first element. With no data_source, a new string (type 1) or double (type
     * 2) data point is created, valued from the String or GlgDouble argument and named name. New
     * entries are set up when obj is set up and no_reset is false.
     */
    static GlgObject
    AddCustomProperty(
        GlgObject obj,
	GlgObject data_source,
	String name,
	int data_type,
	Object value )
    {
	GlgObject property_array = ( (GlgDrawable) obj ).customData;

	if( property_array == null ||
	    property_array.object_kind != 9 && property_array.object_kind != 10 )
        {
	    GlgObject temp_array = new GlgDynArray( 1, 0, 0 );
	    ( (GlgDrawable) obj ).customData = temp_array;

	    if( property_array != null )
            {
		( (GlgContainer) temp_array ).Add( property_array, 0, 0, null, null );

		if( obj.hi_setup && ( (GlgDrawable) obj ).no_reset == false )
                {
		    GlgHIUtil.obPartialSetup( property_array, obj );
                }
            }
	    property_array = temp_array;
        }

	if( data_source == null )
        {
	    switch( data_type )
            {
	    case 1:

		data_source = new GlgSDataPoint( 0, null );

		if( value != null )
		    ( (GlgSDataValue) ((GlgDataPoint) data_source ).data_obj ).value = (String) value;

		break;

	    case 2:

		data_source = new GlgDDataPoint( 0, null );

		if( value != null )
		    ( (GlgDDataValue) ((GlgDataPoint) data_source ).data_obj ).value =
			((GlgDouble) value ).dvalue;

		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		break;
            }

	    ( ((GlgDataPoint) data_source ).data_obj ).name = name;
        }

	( (GlgContainer) property_array ).Add( data_source, 0, 0, null, null );

	if( obj.hi_setup && ( (GlgDrawable) obj ).no_reset == false )
        {
	    GlgHIUtil.obPartialSetup( data_source, obj );
        }

	return data_source;
    }


    /**
     * Picks black or white to contrast with a color, sets that color on target_object's resource,
     * and returns 1 for white or 0 for black. The color comes from anchor_object or its named
     * viewport resource, read as XfValue once that object is set up. A sum of squared components
     * below 1.0 chooses white: (0.5,0.5,0.5) gives 0.75 and white, while (1,1,0) gives 2 and
     * black. set_white_color swaps the choice.
     */
    static double
    obSetDistinctColor(
        GlgObject anchor_object,
	String color_resource_name,
	GlgObject target_object,
	String target_resource_name,
	boolean set_white_color )
    {
	GlgObject vl_obj;

	if( color_resource_name == null )
	{
	    vl_obj = anchor_object;
        }
	else
	{
	    vl_obj =
            (GlgObject) GlgResUtil.obGetTypedResourceGen( anchor_object,
	    color_resource_name, 4, false, false, false );
        }

	String xf_value_resource_name = null;

	if( vl_obj != null && vl_obj.hi_setup )
        {
	    xf_value_resource_name = "XfValue";
        }

	GlgPoint color;
	double color_value = 0.0;

	if( vl_obj != null && ( color = (GlgPoint)
	    GlgResUtil.obGetTypedResourceGen( vl_obj,
	    xf_value_resource_name, 3, true, false, false ) ) != null )
        {
	    double sqsum;

	    sqsum = color.x * color.x + color.y * color.y + color.z * color.z;

	    if( sqsum < 1.0 ) color_value = 1.0;
        }

	if( set_white_color )
        {
	    if( color_value != 0.0 )
	        color_value = 0.0;
            else
                color_value = 1.0;
        }

	if( target_object != null )
        {
	    GlgPoint color_value1 = ( (GlgGDataValue) ( ( color_value == 0.0 ) ?
		GlgGlobal.black_color : GlgGlobal.white_color ) ).value;

	    GlgResUtil.obSetTypedResourceGen( target_object, target_resource_name,
		 3, color_value1, false, false );
        }

	return color_value;
    }


    /**
     * Sets the resource to the contrasting color that obSetDistinctColor picks for the drawing
     * area's fill color.
     */
    static void
    SetBlackColor(
       GlgObject trace_user_parent,
       String resource_name )
    {
	GlgObject fill_color_obj = GlgGlobal.drawing_area_vl.object_kind == 13 ?
	    ( (GlgViewport) GlgGlobal.drawing_area_vl ).fill_color_obj :
	    ( (GlgLineAttr) ( (GlgLightViewport) GlgGlobal.drawing_area_vl ).background_obj ).fill_color_obj;

	obSetDistinctColor( fill_color_obj, null, trace_user_parent,
	    resource_name, false );
    }


    /**
     * Same as SetBlackColor with the choice swapped, so the resource gets the opposite of the
     * contrasting color.
     */
    static void
    SetWhiteColor(
        GlgObject trace_user_parent,
	String resource_name )
    {
	GlgObject fill_color_obj = GlgGlobal.drawing_area_vl.object_kind == 13 ?
	    ( (GlgViewport) GlgGlobal.drawing_area_vl ).fill_color_obj :
	    ( (GlgLineAttr) ( (GlgLightViewport) GlgGlobal.drawing_area_vl ).background_obj ).fill_color_obj;

	obSetDistinctColor( fill_color_obj, null, trace_user_parent,
	    resource_name, true );
    }

    /**
     * Walks up from object itself and marks or unmarks as selected the first object that matches
     * the filters; returns whether one matched. With no filters, any object of level 3 or higher
     * matches. Otherwise the object must be a direct child of top_parent, a widget with IsWidget,
     * or accepted by action. A viewport top_parent is replaced by its drawn object.
     */
    static boolean
    obSetTrace(
        GlgObject object,
	boolean state,
	boolean is_widget,
	GlgObject top_parent,
	GlgObjectActionInterface action )
    {
	// The grid polygon's edge color xf_value is made to refer to the same point object as its
	// value, so both fields share one GlgPoint. This happens even when object is null.
	GlgObject gdata_value =
	    ( (GlgDataPoint) ((GlgPolygon) GlgGlobal.grid_polygon).edge_color ).data_obj;
	((GlgGDataValue) gdata_value).xf_value = ((GlgGDataValue) gdata_value).value;

	if( object == null ) return false;

	GlgTraceObjectData traced_object_user_data = new GlgTraceObjectData();

	traced_object_user_data.state        = state;
	traced_object_user_data.is_widget    = is_widget;
	traced_object_user_data.action       = action;
	traced_object_user_data.rval         = false;

	if( top_parent != null && ( top_parent.object_kind == 13 ||
	    top_parent.object_kind == 46 ) )
        {
	    traced_object_user_data.top_parent = ( top_parent.object_kind == 13 ) ?
		( (GlgViewport) top_parent ).drawn_obj : ( (GlgLightViewport) top_parent ).drawn_obj;
        }
	else
        {
	    traced_object_user_data.top_parent = top_parent;
        }

	obTraverseParents( object, 0, traced_object_user_data );

	return traced_object_user_data.rval;
    }


    /**
     * Walks upward from data through parent_ref. Mode 0 tests each object of level 3 or more
     * against the trace filters and stops that branch at the first match. A parent list
     * (is_parent_list) sends the walk into every parent, so an object reached through several
     * parents can be tested more than once.
     */
    static void
    obTraverseParents(
        GlgObject data,
	int mode,
	Object client_data )
    {
	boolean matches = false;
	GlgObject parent_obj = data.parent_ref;

	switch( mode )
        {
	case 0:

	    if( data.object_level >= 3 )
            {
		GlgTraceObjectData traced_object_user_data = (GlgTraceObjectData) client_data;

		matches = false;

		if( traced_object_user_data.is_widget ||
		    traced_object_user_data.action != null ||
		    traced_object_user_data.top_parent != null )
                {
		    if( ( traced_object_user_data.top_parent != null &&
			data.parent_ref == traced_object_user_data.top_parent ) ||
			( traced_object_user_data.is_widget &&
			data.HasResourceObject( "IsWidget" ) ) ||
			( traced_object_user_data.action != null &&
			traced_object_user_data.action.Action( data ) ) )
                    {
			matches = true;
                    }
                }
		else
                    matches = true;

		if( matches )
                {
		    traced_object_user_data.rval = true;

		    if( traced_object_user_data.state )
                    {
			data.is_selected = true;
			GlgMessage.msChange( data );
                    }
		    else
                    {
			GlgMessage.msChange( data );
			data.is_selected = false;
                    }

		    return;
                }
            }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
        }

	// The traversal has reached the top level.

	if( parent_obj == null ) return;

	if( data.is_parent_list == false )
        {
	    obTraverseParents( parent_obj, mode, client_data );
        }
	else
        {
	    GlgObject parent_container = parent_obj;
	    int child_count;

	    if( parent_container.object_kind == 10 )
		((GlgList) parent_container).current_index = ((GlgList) parent_container).start;
	    else
		((GlgDynArray) parent_container).current_index = -1;

	    child_count = ( parent_container.object_kind == 10 ) ?
		((GlgList) parent_container).size : ((GlgDynArray) parent_container).size;

          for( int ii = 0; ii < child_count; ii++ )
          {
	      data = (GlgObject) ( ( parent_container.object_kind == 10 ) ?
		  ((GlgList) parent_container).lsGetElemSetNext() :
		  ((GlgDynArray) parent_container).array[ ++((GlgDynArray) parent_container).current_index ] );

	      obTraverseParents( data, mode, client_data );
          }
        }
    }


    static int
    obGetArrowMaxDimension(
        GlgObject drawable,
	GlgObject rendering_attr )
    {
	GlgPoint base = NewPointCopy( ( (GlgGDataPoint)
	    ( (GlgRenderingAttr) rendering_attr ).arrow_shape_obj ).xf_value );

	GlgObject polygon = obPolygon( drawable );

	if( polygon == null ) return 0;

	GetArrowDimensions( ( (GlgPolygon) polygon ).line_width, base );

	int all_dimension = (int) ( base.x > base.y ? base.x : base.y );

	if( base != null )
        {
	    FreeCacheObject( base, 3 );
	    base = null;
        }

	return all_dimension;
    }


    static void
    GetArrowDimensions(
        int border_thickness,
	GlgPoint base )
    {
	if( base.y == 0.0 ) base.y = ( (GlgGDataValue) GlgGlobal.arrow_shape ).value.y;
	if( base.x == 0.0 ) base.x = ( (GlgGDataValue) GlgGlobal.arrow_shape ).value.x;

	// Negative dimensions don't depend on the line width.

	if( base.x < 0 && base.y < 0 )
        {
	    base.x = ( base.x >= 0 ? base.x : -base.x );
	    base.y = ( base.y >= 0 ? base.y : -base.y );

	    return;
        }

	double saved_delta_y = base.y;

	if( ( border_thickness - (int) base.y ) < 2 )
	    base.y += border_thickness/2;
	else
	{
	    base.y = 1.2 * border_thickness;
        }

	    base.x *= base.y/saved_delta_y;
    }


    static String
    CreateIndexedName(
        String base_name,
	int index )
    {
	if( base_name == null )
        {
	    return ( Integer.toString( index ) );
        }

	int format_index = base_name.indexOf( '%' );

	if( format_index == -1 )
        {
	    return ( base_name + index );
        }

	int base_name_length = base_name.length();

	synchronized( GlgUtil.class )
        {
	    if( Buf == null || Buf.length < base_name_length + 20 )
            {
		Buf = new char[ base_name_length + 20 ];
            }

	    base_name.getChars( 0, format_index, Buf, 0 );
	    int string_index = format_index;

	    string_index += WriteIndex( Buf, string_index, index );

	    base_name.getChars( format_index + 1, base_name_length, Buf, string_index );

	    string_index += ( base_name_length - ( format_index + 1 ) );

	    return new String( Buf, 0, string_index );
        }
    }

    static int
    WriteIndex(
        char[] char_array,
	int char_array_offset,
	int pos )
    {
	int ii = 1;

	do
        {
	    ii = ii*10;
        }
	while( ii <= pos );

	ii /= 10;

	int digit;
	int written_digits = 0;

	while( ii != 0 )
        {
	    digit = pos / ii;
	    pos = pos % ii;
	    ii /= 10;

	    char_array[ char_array_offset + written_digits ] = (char) ( '0' + digit );
	    written_digits++;
        }

	return written_digits;
    }


    static String
    ConcatSeparatedNames(
        String first_name,
	String last_name,
	String separator )
    {
	if( first_name == null ) return last_name;
	if( last_name == null ) return first_name;

	if( first_name.endsWith( separator ) )
        {
	    return first_name + last_name;
        }
	else
        {
	    return first_name + separator + last_name;
        }
    }


    static String
    printf(
        String format,
	double value,
	boolean c_emulation )
    {
	GlgDouble dvalue = GlgUtil.NewDoubleValue( value );

	String result = printf( format, dvalue, c_emulation );

	if( dvalue != null )
	{
	    GlgUtil.FreeCacheObject( dvalue, 4 );
	    dvalue = null;
        }

	return result;
    }


    static String
    printf_std(
        String format,
	double value )
    {
	GlgDouble dvalue = GlgUtil.NewDoubleValue( value );

	String result;

	synchronized( GlgUtil.class )
        {
	    Formatter saved_printf_formatter    = printf_formatter;
	    StringBuilder saved_string_buffer = string_buffer;

	    if( printf_formatter_std == null )
            {
		string_buffer_std = new StringBuilder( 32 );
		printf_formatter_std = new Formatter( string_buffer_std,
		    Locale.US );
            }
	    else
            {
		string_buffer_std.setLength( 0 );
            }

	    string_buffer = string_buffer_std;
	    printf_formatter = printf_formatter_std;

	    result = printf( format, dvalue, false );

	    string_buffer = saved_string_buffer;
	    printf_formatter = saved_printf_formatter;
        }

	if( dvalue != null )
	{
	    GlgUtil.FreeCacheObject( dvalue, 4 );
	    dvalue = null;
        }

	return result;
    }


    static String
    printf(
      String format,
      int value,
      boolean c_emulation )
    {
	GlgInteger ivalue = GlgUtil.NewIntegerValue( value );

	String result = printf( format, ivalue, c_emulation );

	if( ivalue != null )
	{
	    GlgUtil.FreeCacheObject( ivalue, 5 );
	    ivalue = null;
        }

	return result;
    }


    static String
    DoubleToStringLocal(
        double value )
    {
	synchronized( GlgUtil.class )
        {
            if( number_format == null )
            {
		number_format = NumberFormat.getInstance();
		number_format.setGroupingUsed( false );
            }

            return number_format.format( value );
        }
    }


    static String
    printf(
        String format,
	Object value,
	boolean c_emulation )
    {
	String modified_format;
	String result = null;

	synchronized( GlgUtil.class )
        {
	    if( printf_formatter == null )
            {
		string_buffer = new StringBuilder( 32 );
		printf_formatter = new Formatter( string_buffer );
            }
	    else
            {
		string_buffer.setLength( 0 );
            }

	    try
	    {
		if( value instanceof GlgDouble )
                {
		    if( c_emulation )
                    {
			modified_format = format;
                    }
		    else
                    {
			if( lf_matcher == null )
                        {
			    lf_matcher = Pattern.compile( "(%[^%lfgGeE]*)l([fgGeE])" ).matcher( format );
                        }
			else
                        {
			    lf_matcher.reset( format );
                        }

			modified_format = lf_matcher.replaceFirst( "$1$2" );
                    }

		    result = printf_formatter.format( modified_format,
			((GlgDouble) value ).dvalue ).toString();
                }
		else if( value instanceof GlgInteger )
                {
		    if( c_emulation )
                    {
			modified_format = format;
                    }
		    else
                    {
			if( ld_matcher == null )
                        {
			    ld_matcher = Pattern.compile( "(%[^%ldxXoO]*)l([dxXoO])" ).matcher( format );
                        }
			else
                        {
			    ld_matcher.reset( format );
                        }

			modified_format = ld_matcher.replaceFirst( "$1$2" );
                    }

		    result = printf_formatter.format( modified_format,
			((GlgInteger) value).ivalue ).toString();
                }
		else if( value instanceof String )
                {
		    result = printf_formatter.format( format, value ).toString();
                }
		else
                {
                    GlgGlobal.ErrorHandler( "Invalid printf format: " + format, 1, null );
		    result = format;
                }
	    }

	    catch( Exception exc )
	    {
		String error_msg = "Printf formatting failed for <" + format + "> format, possible mismatch of Format and " +
		    "FormatType in FormatD or FormatS xforms, or in GLG Printf() method.";

		if( c_emulation || !( value instanceof GlgInteger ) || format.indexOf( '.' ) == -1 )
                {
		    GlgGlobal.ErrorHandler( error_msg, 2, exc );
                }
		else
                {
		    GlgGlobal.ErrorHandler( error_msg, 3, null );

		    GlgGlobal.ErrorHandler(
			"For integer formats with precision, use width with 0 prefix instead of " +
			"the precision: %.Nd -> %0Nd\n", 2, exc );
                }

		result = "<error>";
            }

	}

	return result;
    }

    static int
    filter_double_char(
        char[] char_array,
	int char_array_count,
	int filter_char )
    {
	// Filters repeated filter_char characters.

	int array_offset = 0;
	int repeat_count = 0;
	int ii = 0;

	while( true )
        {
	    int repeated_char_index = array_index_of( char_array, array_offset,
		char_array_count - repeat_count, filter_char );

	    if( repeated_char_index == -1 ||
		repeated_char_index == char_array_count - repeat_count - 1 )
            {
		break;
            }

	    repeated_char_index++;

	    if( char_array[ repeated_char_index ] == filter_char )
            {
		array_delete_char( char_array, char_array_count - repeat_count,
		    repeated_char_index );

		repeat_count++;
            }
	    else
            {
		repeated_char_index++;
            }

	    if( repeated_char_index == char_array_count - repeat_count - 1 )
            {
		break;
            }

	    array_offset = repeated_char_index;
        }

	return repeat_count;
    }

    static int
    array_index_of(
        char[] char_array,
	int offset,
	int limit,
	String string )
    {
	int string_length = string.length();

	for( int ii = offset; ii < limit; ii++ )
        {
	    char char_value = char_array[ ii ];

	    for( int jj = 0; jj < string_length; jj++ )
            {
		if( char_value == string.charAt( jj ) )
                {
		    return ( ii );
                }
            }
        }

	return -1;
    }

    static int
    array_index_of(
        String string,
	int offset,
	int limit,
	String string2 )
    {
	int string2_length = string2.length();

	for( int ii = offset; ii < limit; ii++ )
        {
	    char char_value = string.charAt( ii );

	    for( int jj = 0; jj < string2_length; jj++ )
            {
		if( char_value == string2.charAt( jj ) )
                {
		    return ( ii );
                }
            }
        }

	return -1;
    }

    static int
    array_index_of(
        char[] char_array,
	int offset,
	int limit,
	int filter_char )
    {
	for( int ii = offset; ii < limit; ii++ )
        {
	    if( char_array[ ii ] == filter_char )
                return ( ii );
        }

	return -1;
    }

    static void
    array_delete_char(
        char[] char_array,
	int char_array_count,
	int delete_index )
    {
	if( delete_index >= char_array_count )
        {
	    GlgGlobal.ErrorHandler( "Invalid array_delete index.", 1, null );
        }

	for( int ii = delete_index; ii < char_array_count; ii++ )
        {
	    char_array[ ii ] = char_array[ ii + 1 ];
        }
    }


    static String
    RemoveTrailingSeparator(
        String url_name,
	char file_separator )
    {
	if( url_name == null ) return null;

	int url_length = url_name.length();

	if( url_length > 1 )
        {
	    if( url_name.charAt( url_length - 1 ) == file_separator )
            {
		return url_name.substring( 0, url_length - 1 );
            }
        }

	return url_name;
    }


    static int
    ScanInt(
        String string,
	int index )
    {
	int length    = string.length();
	int remaining = length - index;

	if( remaining <= 0 )
        {
	    return 0;
        }

	char ch = string.charAt( index );

	int sign, digit;

	switch( ch )
        {
	case '+':
	    sign = 1;
	    index++;
	    break;

	case '-':
	    sign = -1;
	    index++;
	    break;

	default:
	    sign = 1;
        }

	int ii;
	int ipart = 0;

	for( ii = index; ii < length; ii++ )
        {
	    ch = string.charAt( ii );

	    if( ( digit = Character.digit( ch, 10 ) ) == -1 )
            {
		return ( ipart * sign );
            }

	    ipart = ipart * 10 + digit;
        }

	return ( ipart * sign );
    }


    static URL
    CreateURL(
        String urlspec )
    {
	if( urlspec == null )
        {
	    return null;
        }

	URL url = null;

	try
	{
	    url = new URL( urlspec );
        }
	catch( MalformedURLException e )
	{
	    return null;
        }

	return url;
    }


    static URL
    CreateURLPath(
        String urlspec,
	String urlspec_path )
    {
	if( urlspec == null || urlspec_path == null )
        {
	    return null;
        }

	// "/", the path of a jar resource: the name is a resource of the same class path.
	if( urlspec.equals( "/" ) )
	    return GlgStream.class.getResource( "/" + urlspec_path );

	try
	{
	    URL url = new URL( urlspec );
	    return new URL( url, urlspec_path );
        }
	catch( MalformedURLException e )
	{
	    return null;
        }
    }


    static String
    GetPath(
        String filename )
    {
	if( filename == null )
        {
	    return null;
        }

	int last_separator_pos = filename.lastIndexOf( '/' );

	if( last_separator_pos == -1 )
        {
	    last_separator_pos = filename.lastIndexOf( '\\' );
        }

	if( last_separator_pos == -1 )
        {
	    return null;
        }

	if( last_separator_pos == 0 )
        {
	    return "/";
        }
	else if( last_separator_pos == filename.length() - 1 )
        {
	    return filename;
        }
	else
        {
	    return filename.substring( 0, last_separator_pos + 1 );
        }
    }


    static String
    GetURLPath(
      String url_name )
    {
	if( url_name == null )
        {
	    return null;
        }

	if( url_name.charAt( 0 ) == '/' )
        {
	    return "/";
        }

	String dummy_path = "__sdjfhds__";

	URL url = CreateURLPath( url_name, dummy_path );

	if( url == null )
        {
	    return url_name;
        }

	String txt = url.toString();

	int dummy_path_pos = txt.indexOf( dummy_path );

	if( dummy_path_pos == -1 )
        {
	    return url_name;
        }

	return txt.substring( 0, dummy_path_pos );
    }


    static Rectangle
    InitRect(
        Rectangle rect )
    {
	rect.width  = 0;
	rect.height = 0;
	rect.x      = 0;
	rect.y      = 0;

	return rect;
    }

    // Note, that Java Point.x and Point.y are public members (fields).

    static Point
    InitJPoint(
        Point point )
    {
	point.x = 0;
	point.y = 0;

	return point;
    }


    static int
    obExportStrings(
        GlgObject container,
	int level,
	Object destination,
	int destination_type,
	char delim_char1,
	char delim_char2,
	String charset )
    {
	GlgExportStruct export_struct = new GlgExportStruct();

	export_struct.type = level;

	container.obTraverseObjects( 29,
	    new GlgExportStringObject(), export_struct, false, false );

	if( export_struct.array == null ) return 0;

	OutputStream output_stream = OpenOutputStream( destination,
	    destination_type );

	if( output_stream == null ) return -1;

	PrintStream print_stream = null;

	try
        {
	    if( charset != null )
            {
		print_stream = new PrintStream( output_stream, true, charset );
            }
	    else
            {
		print_stream = new PrintStream( output_stream, true );
            }
        }
	catch( UnsupportedEncodingException e )
        {
	    GlgGlobal.ErrorHandler( "UnsupportedEncodingException using charset: <" + charset + ">", 2, null );

	    try
            {
		output_stream.close();
            }
	    catch( IOException ioex )
            {
            }

	    return -1;
        }

	print_stream.println( "HEADER " + delim_char1 + delim_char2 +
	    ( level == 0 ? "GlgStringConverter" :
	    "GlgTagConverter" ) + delim_char1 + delim_char2 + "2" + delim_char1 + delim_char2 );

	print_stream.println( "" );

	String null_name_marker =
	    ( delim_char1 == '@' && delim_char2 == '@' ) ? "$$null$$" : "@@null@@";

	boolean io_error = false;

	int array_size = ((GlgDynArray) export_struct.array ).size;

	for( int ii = 0; ii < array_size; ii++ )
        {
	    switch( level )
            {
	    case 0:
            {
		GlgObject data_value = (GlgObject) ((GlgDynArray) export_struct.array ).array[ ii ];
		String import_name = data_value.name != null ? data_value.name : null_name_marker;

		print_stream.println( "" + delim_char1 + delim_char2 +
		    import_name + delim_char1 + delim_char2 +
		    ((GlgSDataValue) data_value ).value + delim_char1 + delim_char2 +
		    ((GlgSDataValue) data_value ).value + delim_char1 + delim_char2 );

		break;
            }

	    case 1:
            {
		GlgTag tag = (GlgTag) ((GlgDynArray) export_struct.array ).array[ ii ];

		print_stream.println( "" + delim_char1 + delim_char2 +
		    tag.tag_name + delim_char1 + delim_char2 +
		    tag.tag_source + delim_char1 + delim_char2 +
		    delim_char1 + delim_char2 + // No import name
		    tag.tag_name + delim_char1 + delim_char2 +
		    tag.tag_source + delim_char1 + delim_char2 );

		break;
            }

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            }

	    if( print_stream.checkError() )
            {
		io_error = true;
		break;
            }
        }

	print_stream.close();

	if( print_stream.checkError() )
        {
	    io_error = true;
        }

	if( io_error )
        {
	    GlgGlobal.ErrorHandler( "Error writing export file", 2, null );
	    return -1;
        }

	return array_size;
    }


    static int
    obImportStrings(
        GlgObject container,
	int level,
	Object source,
	int source_type,
	boolean verbose,
	String charset )
    {
	GlgExportStruct export_struct = new GlgExportStruct();

	export_struct.type = level;
	export_struct.verbose = verbose;

	if( !ImportStrings( source, source_type, level, export_struct, charset ) )
        {
	    return -1;
        }

	if( export_struct.array == null ) return 0;

	export_struct.counter = 0;

	container.obTraverseObjects( 29,
	    new GlgImportStringObject(), export_struct, false, false );

	return export_struct.counter;
    }


    static InputStream
    OpenURLStream(
        URL url,
	String title,
	String url_name,
	boolean use_caches )
    {
	int timeout = (int) ( ((GlgDDataValue) GlgGlobal.ImageLoadTimeout).value * 1000.0 );

	InputStream input_stream = null;

	try
        {
	    URLConnection con = url.openConnection();

	    if( !use_caches )
            {
		con.setUseCaches( false );
            }

	    if( timeout > 0 )
            {
		con.setConnectTimeout( timeout );
		con.setReadTimeout( timeout );
            }

	    input_stream = con.getInputStream();
        }
	catch( IOException io )
        {
	    GlgGlobal.ErrorHandler( "Can't open " + title + " <" + url_name + "> for reading.", 2, null );
	    return null;
        }

	if( input_stream == null )
        {
	    GlgGlobal.ErrorHandler( "Bad " + title + ": " + url_name, 2, null );
	    return null;
        }

	return input_stream;
    }


    static InputStream
    OpenInputStream(
        Object source,
	int source_type )
    {
	InputStream input_stream = null;

	switch( source_type )
        {
	case 0:
        {
	    String source_name = (String) source;

	    try
            {
		input_stream = new FileInputStream( source_name );
            }
	    catch( FileNotFoundException e )
            {
		GlgGlobal.ErrorHandler( "Can't open <" + source_name + "> file for reading.", 2, null );
		return null;
            }
	    catch( SecurityException e )
            {
		GlgGlobal.ErrorHandler( "Security Exception opening <" + source_name + "> file.", 2, null );
		return null;
            }
	    break;
        }

	case 1:
        {
	    String url_name = (String) source;

	    if( url_name.startsWith( "/" ) )
            {
		input_stream = GlgStream.class.getResourceAsStream( url_name );

		if( input_stream == null )
                {
		    GlgGlobal.ErrorHandler( "Bad jar resource: <" + url_name + ">.", 2, null );
		    return null;
                }

		break;
            }

	    URL url;

	    try
            {
		url = new URL( url_name );
            }
	    catch( MalformedURLException e1 )
	    {
		GlgGlobal.ErrorHandler( "Bad URL: " + url_name, 2, null );
		return null;
            }

	    if( ( input_stream = OpenURLStream( url, "URL",
		url_name, true ) ) == null )
            {
		return null;
            }
	    break;
        }

	case 2:

	    input_stream = (InputStream) source;

	    if( input_stream == null )
            {
		GlgGlobal.ErrorHandler( "Null InputStream", 2, null );
		return null;
            }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        }

	return input_stream;
    }

    static OutputStream
    OpenOutputStream(
        Object destination,
	int destination_type )
    {
	OutputStream output_stream = null;

	switch( destination_type )
        {
	case 0:
        {
	    String destination_name = (String) destination;

	    try
            {
		output_stream = new FileOutputStream( destination_name );
            }
	    catch( IOException io )
            {
		GlgGlobal.ErrorHandler( "Can't open file <" + destination_name + "> for writing.", 2, null );
		return null;
            }
	    break;
        }

	case 2:

	    output_stream = (OutputStream) destination;

	    if( output_stream == null )
            {
		GlgGlobal.ErrorHandler( "Null OutputStream.", 2, null );
		return null;
            }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        }

	return output_stream;
    }


    static boolean
    ImportStrings(
        Object source,
	int source_type,
	int format_type,
	GlgExportStruct export_struct,
	String charset )
    {
	InputStream input_stream = null;
	BufferedReader reader = null;

	int open_char       = -1;
	int close_char      = -1;
	int expected_tokens = 0;

	String null_name_marker = null;
	String new_name         = null;
	String new_source       = null;

	boolean header_error = true;
	StringBuilder token = null;

	input_stream = OpenInputStream( source, source_type );

	if( input_stream == null ) return false;

	try
        {
	    if( charset != null )
            {
		reader = new BufferedReader( new InputStreamReader( input_stream, charset ) );
            }
	    else
            {
		reader = new BufferedReader( new InputStreamReader( input_stream ) );
            }
        }
	catch( UnsupportedEncodingException e )
        {
	    GlgGlobal.ErrorHandler( "UnsupportedEncodingException using charset: <" + charset + ">", 2, null );

	    try
            {
		input_stream.close();
            }
	    catch( IOException ioex )
            {
            }

	    return false;
        }

	token = new StringBuilder();

	parse:
        {
	    try
            {
		int ch;

		while( ( ch = reader.read() ) != 'H' )
                {
		    if( ch == -1 ) break parse;
                }

		if( reader.read()  != 'E' ||
		    reader.read()  != 'A' ||
		    reader.read()  != 'D' ||
		    reader.read()  != 'E' ||
		    reader.read()  != 'R' ||
		    reader.read()  != ' ' )
                {
		    break parse;
                }

		open_char = reader.read();

		if( open_char != -1 )
                {
		    close_char = reader.read();
                }
            }
	    catch( IOException ioex )
            {
		break parse;
            }

	    if( open_char == -1 || close_char == -1 ) break parse;

	    String import_format_name = ReadSeparatedToken( reader, token, open_char, close_char );

	    if( import_format_name == null ) break parse;

	    String export_format_id = ReadSeparatedToken( reader, token, open_char, close_char );

	    if( export_format_id == null ) break parse;

	    int export_format_version;

	    try
            {
		export_format_version = Integer.parseInt( export_format_id );
            }
	    catch( NumberFormatException e )
            {
		GlgGlobal.ErrorHandler( "Error parsing format version number.", 2, null );
		break parse;
            }

	    switch( format_type )
            {
	    case 0:

		if( !import_format_name.equals( "GlgStringConverter" ) )
                {
		    GlgGlobal.ErrorHandler( "Missing token: <" + "GlgStringConverter" + ">", 2, null );
		    break parse;
                }

		if( export_format_version != 2 )
                {
		    GlgGlobal.ErrorHandler( "Invalid file format version for ImportStrings: expected 2",
			2, null );
		    break parse;
                }

		expected_tokens = 2;

		if( open_char == '@' && close_char == '@' )
                {
		    null_name_marker = "$$null$$";
                }
		else
                {
		    null_name_marker = "@@null@@";
                }

		break;

	    case 1:

		if( !import_format_name.equals( "GlgTagConverter" ) )
                {
		    GlgGlobal.ErrorHandler( "Missing token: <" + "GlgTagConverter" + ">", 2, null );
		    break parse;
                }

		if( export_format_version != 2 )
                {
		    GlgGlobal.ErrorHandler( "Invalid file format version for ImportStrings: expected 2",
			2, null );
		    break parse;
                }

		expected_tokens = 1;
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            }

	    header_error = false;

	    while( true )
            {
		if( ReadSeparatedToken( reader, null, open_char, close_char ) == null )
                {
		    try
                    {
			reader.close();
			return true;
                    }
		    catch( IOException e )
                    {
			break parse;
                    }
                }

		String export_name = ReadSeparatedToken( reader, token, open_char, close_char );

		if( export_name == null ) break parse;

		String export_source = ReadSeparatedToken( reader, token, open_char, close_char );

		if( export_source == null ) break parse;

		switch( format_type )
                {
		case 0:

		    if( ( new_name = ReadSeparatedToken( reader, token, open_char, close_char ) ) == null )
                    {
                        break parse;
                    }
		    break;

		case 1:

		    if( ReadSeparatedToken( reader, null, open_char, close_char ) == null )
                    {
                        break parse;
                    }

		    if( ( new_name = ReadSeparatedToken( reader, token, open_char, close_char ) ) == null )
                    {
                        break parse;
                    }

		    if( ( new_source = ReadSeparatedToken( reader, token, open_char, close_char ) ) == null )
                    {
                        break parse;
                    }
		    break;

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                }

		if( export_struct.array == null )
                {
              	    export_struct.array = new GlgDynArray( 1, 0, 0 );
              	    export_struct.new_array = new GlgDynArray( expected_tokens, 0, 0 );
                }

		switch( format_type )
                {
		case 0:
                {
		    GlgObject import_data_value = new GlgSDataValue( export_source );

		    if( !export_name.equals( null_name_marker ) )
                    {
			import_data_value.name = export_name;
                    }

		    ( (GlgContainer) export_struct.array ).Add( import_data_value, 0, 0, null, null );

		    ( (GlgContainer) export_struct.new_array ).Add( new_name, 0, 0, null, null );

		    break;
                }

		case 1:
                {
		    GlgTag old_tag = new GlgTag( export_name, export_source, null );
		    GlgTag new_tag = new GlgTag( new_name, new_source, null );

		    ( (GlgContainer) export_struct.array ).Add( old_tag, 0, 0, null, null );

		    ( (GlgContainer) export_struct.new_array ).Add( new_tag, 0, 0, null, null );

		    break;
                }

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                }
            }
        }

	try
        {
	    reader.close();
        }
	catch( IOException e )
        {
        }

	String error_message;

	if( header_error )
        {
	    error_message = "Error reading import file header";
        }
	else
        {
	    error_message = "Error reading strings stream";
        }

	if( source instanceof String )
        {
	    error_message += " from File or URL: " + source;
        }

	GlgGlobal.ErrorHandler( error_message, 2, null );

	return false;
    }


    static int
    SkipWhiteSpaces(
        String text,
	int index,
	int index_limit )
    {
	if( index_limit == 0 && index == 0 ) return 0;

	while( Character.isWhitespace( text.charAt( index ) ) )
        {
	    if( ++index == index_limit ) break;
        }

	return index;
    }


    static String
    ReadSeparatedToken(
        BufferedReader reader,
	StringBuilder token,
	int delim_char1,
	int delim_char2 )
    {
	int state = 1;
	int ch;

	try
        {
	    if( token != null )
            {
		token.setLength( 0 );
            }

	    while( true )
            {
		if( ( ch = reader.read() ) == -1 )
                {
		    break;
                }

		switch( state )
                {
		case 1: // waiting for delim_char1

		    if( ch == delim_char1 )
                        state = 2;
		    break;

		case 2: // delim_char1 was read
                    if( ch == delim_char2 )
                    {
			if( token != null )
                        {
			    // Remove the last appended symbol
			    //(delim_char1).

			    token.deleteCharAt( token.length() - 1 );
			    return ( token.toString() );
                        }
			else
                        {
			    return "";
                            }
                    }
                    else
                    {
			state = 1;
                    }
		    break;

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                }

		if( token != null )
                {
		    token.append( (char) ch );
                }
            }
        }
	catch( IOException e )
        {
	    GlgGlobal.ErrorHandler( "Error reading stream", 2, null );
        }

	return null;
    }

    static void
    obRenameElements(
        GlgObject container )
    {
	if( container == null ) return;

	int size = ( container.object_kind == 10 ) ?
	    ((GlgList) container).size : ((GlgDynArray) container).size;

	if( container.object_kind == 10 )
	    ((GlgList) container).current_index = ((GlgList) container).start;
	else
	    ((GlgDynArray) container).current_index = -1;

	GlgObject element;
	String text_name = null;

	for( int ii = 0; ii < size; ii++ )
        {
	    element = (GlgObject) ( ( container.object_kind == 10 ) ?
		((GlgList) container).lsGetElemSetNext() :
		((GlgDynArray) container).array[ ++((GlgDynArray) container).current_index ] );

	    if( text_name == null )
            {
		switch( element.object_kind )
                {
		case 39:

		    text_name = "Plot#";
		    break;

		case 41:

		    text_name = "YAxis#";
		    break;

		case 42:

		    text_name = "Level#";
		    break;

		case 47:

		    text_name = "Annotation#";
		    break;

		default:

		    text_name = "Item";
		    break;
                }
            }

	    if( element.name != null && element.name.startsWith( text_name ) )
            {
		element.name = CreateIndexedName( text_name, ii );
            }
        }
    }


    static GlgObject
    obGetAction(
        GlgObject top_obj,
	int action_type,
	int trigger_type,
	int mouse_button,
	int armed_check,
	int double_click_check,
	String action_input,
	String action_subinput,
	boolean check_enabled )
    {
	GlgObject action_container;
	int action_size;

	if( top_obj == null ||
	    ( action_container = ( (GlgDrawable) top_obj ).actions ) == null ||
	    ( action_size = ( action_container.object_kind == 10 ) ?
	    ( (GlgList) action_container ).size : ((GlgDynArray) action_container).size ) == 0 )
        {
	    return null;
        }

	if( action_container.object_kind == 10 )
	    ( (GlgList) action_container ).current_index = ( (GlgList) action_container ).start;
	else
	    ( (GlgDynArray) action_container ).current_index = -1;

      for( int ii = 0; ii < action_size; ii++ )
      {
	GlgObject action = (GlgObject) ( ( action_container.object_kind == 10 ) ?
	    ( (GlgList) action_container ).lsGetElemSetNext() :
	    ( (GlgDynArray) action_container ).array[ ++( (GlgDynArray) action_container ).current_index ] );

	if( check_enabled )
        {
	    double value;

	    if( action.a017 )
            {
		value = ((GlgDDataPoint) ( (GlgAction) action ).enabled_obj ).xf_value;
            }
	    else
            {
		value = ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgAction)
		    action ).enabled_obj ).data_obj ).value;
            }

	    if( value < 0.5 )
            {
		continue;
            }
        }

	if( action_type != 0 &&
	    (int) ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgAction)
	    action ).action_type ).data_obj ).value != action_type )
        {
	    continue;
        }

	if( action_type != 1 )
        {
	    int trigger = (int) ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgAction)
		action ).trigger ).data_obj ).value;

	    if( trigger_type != 0 && trigger != trigger_type )
            {
		continue;
            }

	    if( trigger == 3 )
            {
		String input = ( (GlgSDataValue) ( (GlgDataPoint) ( (GlgAction)
		    action ).input_action ).data_obj ).value;

		if( action_input != null && !action_input.equals( input ) )
                {
		    continue;
                }

		if( action_subinput != null )
                {
		    String subinput = ( (GlgSDataValue) ( (GlgDataPoint) ( (GlgAction)
			action ).input_subaction ).data_obj ).value;

		    if( subinput != null && subinput.length() != 0 &&
			!action_subinput.equals( subinput ) )
                    {
			continue;
                    }
                }
            }
	    else
            {
		if( trigger == 1 )
                {
		    if( mouse_button != 0 &&
			( (GlgDDataValue) GlgGlobal.disable_mouse_button_check ).value == 0.0 &&
			(int) ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgAction)
			action ).mouse_button ).data_obj ).value != mouse_button )
                    {
			continue;
                    }

		    if( double_click_check != 0 )
                    {
			int double_click = (int) ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgAction)
			    action ).double_click ).data_obj ).value;

			switch( double_click_check )
                        {
			case 0:
			    break;

			case 1:
			    if( double_click != 1 ) continue;
			    break;

			case 2:
			    if( double_click != 2 ) continue;
			    break;

			case 3:
			    if( double_click == 1 ) continue;
			    break;

			case 4:
			    if( double_click == 2 ) continue;
			    break;

			default:
			    GlgGlobal.ErrorHandler( "Invalid double_click state.", 1, null );
			    break;
                        }
                    }
                }

		if( armed_check != 0 )
                {
		    int armed;

		    if( ( (GlgDDataValue) GlgGlobal.disable_control_key_check ).value != 0.0 )
                    {
			armed = 0;
                    }
		    else
                    {
			armed = (int) ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgAction)
			    action ).armed ).data_obj ).value;
                    }

		    switch( armed_check )
                    {
		    case 0:
			break;

		    case 1:
			if( armed != 1 ) continue;
			break;

		    case 2:
			if( armed != 2 ) continue;
			break;

		    case 3:
			if( armed == 1 ) continue;
			break;

		    case 4:
			if( armed == 2 ) continue;
			break;

		    default:
			GlgGlobal.ErrorHandler( "Invalid armed state.", 1, null );
			break;
                    }
                }
            }
        }

	return action;
    }

    return null;
}


    static GlgObject
    cpFindMatchingTag(
        GlgObject tag_array,
	GlgObject prototype_tag )
    {
	GlgObject element;

	if( tag_array.object_kind == 10 )
	    ( (GlgList) tag_array ).current_index = ( (GlgList) tag_array ).start;
	else
	    ( (GlgDynArray) tag_array ).current_index = -1;

	int size = ( tag_array.object_kind == 10 ) ?
	    (( (GlgList) tag_array ).size ) :
	    ( (GlgDynArray) tag_array ).size;

	for( int ii = 0; ii < size; ii++ )
        {
	    element = (GlgObject) ( ( tag_array.object_kind == 10 ) ?
		( (GlgList) tag_array ).lsGetElemSetNext() :
		( (GlgDynArray) tag_array ).array[ ++( (GlgDynArray) tag_array ).current_index ] );

	    if( element == null ) continue;

	    String proto_name   = ( (GlgTag) prototype_tag ).tag_name;
	    String proto_source = ( (GlgTag) prototype_tag ).tag_source;
	    String elem_name    = ( (GlgTag) element ).tag_name;
	    String elem_source  = ( (GlgTag) element ).tag_source;

	    boolean same_names = ( proto_name != null && elem_name != null ) ?
		proto_name.equals( elem_name ) : proto_name == elem_name;

	    boolean same_sources = ( proto_source != null && elem_source != null ) ?
		proto_source.equals( elem_source ) : proto_source == elem_source;

	    if( same_names && same_sources )
            {
		return element;
            }
        }

	return null;
    }


    static GlgObject
    cpFindMatchingSDV(
        GlgObject search_container,
	GlgObject prototype_sdata_value )
    {
	if( search_container.object_kind == 10 )
	    ( (GlgList) search_container ).current_index = ( (GlgList) search_container ).start;
	else
	    ( (GlgDynArray) search_container ).current_index = -1;

	GlgObject element;

	int size = ( search_container.object_kind == 10 ) ?
	    ( (GlgList) search_container ).size : ((GlgDynArray) search_container).size;

	for( int ii = 0; ii < size; ii++ )
        {
	    element = (GlgObject) ( ( search_container.object_kind == 10 ) ?
		( (GlgList) search_container ).lsGetElemSetNext() :
		((GlgDynArray) search_container ).array[ ++((GlgDynArray) search_container ).current_index ] );

	    if( element == null ) continue;

	    String proto_value = ( (GlgSDataValue) prototype_sdata_value ).value;
	    String elem_value  = ( (GlgSDataValue) element ).value;

	    boolean same_names = ( prototype_sdata_value.name != null && element.name != null ) ?
		prototype_sdata_value.name.equals( element.name ) :
		prototype_sdata_value.name == element.name;

	    boolean same_values = ( proto_value != null && elem_value != null ) ?
		proto_value.equals( elem_value ) : proto_value == elem_value;

	    if( same_names && same_values )
            {
		return element;
            }
        }

	return null;
    }


    static GlgObject
    LoadFromPath(
        String base_path,
	String user_name,
	GlgObject gobject,
	String object_name )
    {
	GlgObject load_object = null;

	if( base_path != null )
        {
	    base_path = base_path.replace( '\\', '/' );
        }

	String adjusted_name = user_name.replace( '\\', '/' );

	URL user_url = CreateURL( adjusted_name );

	if( user_url != null )
        {
	    // Let obLoad() analyze and open the URL.

	    load_object = GlgObject.obLoad( user_url.toString(), 1,
		gobject, object_name, null );
        }
	else
        {
	    URL base_url = null;

	    if( ( adjusted_name == null || adjusted_name.length() == 0 ||
		( adjusted_name.charAt( 0 ) != '/' &&
		adjusted_name.charAt( 0 ) != '\\' ) ) &&
		( GlgGlobal.file_separator != '\\' ||
		adjusted_name.length() <= 1 ||
		adjusted_name.charAt( 1 ) != ':' ) )
            {
		base_url = CreateURLPath( base_path, adjusted_name );

		if( base_url != null )
                {
		    if( !GetAsLocalFile( base_url ) )
                    {
			// Let obLoad() analyze and open the URL.

			load_object = GlgObject.obLoad( base_url.toString(), 1,
			    gobject, object_name, null );
                    }
                    else
			base_url = null;
                }
            }

	    if( base_url == null )
            {
		// Check for a local file path with the non-qualified
		//name.

		if( base_path != null && ( adjusted_name == null ||
		    adjusted_name.length() == 0 ||
		    ( adjusted_name.charAt( 0 ) != '/' &&
		    adjusted_name.charAt( 0 ) != '\\' ) ) &&
		    ( GlgGlobal.file_separator != '\\' ||
		    adjusted_name.length() <= 1 ||
		    adjusted_name.charAt( 1 ) != ':' ) )
                {
		    String file_name =
			ConcatSeparatedNames( base_path, adjusted_name, "/" );

		    File saved_file = new File( file_name );
		    if( saved_file.canRead() )
                    {
			load_object = GlgObject.obLoad( file_name, 0,
			    gobject, object_name, null );
                    }
                }

		if( load_object == null )
                {
		    // Try to load the file with the specified filename as
		    //is.
		    load_object = GlgObject.obLoad( adjusted_name, 0,
		       gobject, object_name, null );
                }
            }
        }

	return load_object;
    }


    static InputStream
    OpenInputPath(
        String base_path,
	String user_path )
    {
	String adjusted_base_path = base_path.replace( '\\', '/' );
	String adjusted_path      = user_path.replace( '\\', '/' );

	URL user_url = CreateURL( adjusted_path );

	if( user_url == null && adjusted_base_path != null &&
	    ( adjusted_path == null || adjusted_path.length() == 0 ||
	    adjusted_path.charAt( 0 ) != '/' &&
	    adjusted_path.charAt( 0 ) != '\\' ) &&
	    ( GlgGlobal.file_separator != '\\' ||
	    adjusted_path.length() <= 1 ||
	    adjusted_path.charAt( 1 ) != ':' ) )
        {
	    user_url = CreateURLPath( adjusted_base_path, adjusted_path );

	    if( user_url != null )
            {
		if( GetAsLocalFile( user_url ) )
		    user_url = null;
            }
        }

	if( user_url != null )
        {
	    return OpenURLStream( user_url, "URL", user_url.toString(), true );
        }


	// Check for a local file path.

	if( adjusted_base_path != null && ( adjusted_path == null ||
	    adjusted_path.length() == 0 ||
	    ( adjusted_path.charAt( 0 ) != '/' &&
	    adjusted_path.charAt( 0 ) != '\\' ) ) &&
	    ( GlgGlobal.file_separator != '\\' ||
	    adjusted_path.length() <= 1 ||
	    adjusted_path.charAt( 1 ) != ':' ) )
        {
	    String full_path = ConcatSeparatedNames( adjusted_base_path,
		adjusted_path, "/" );

	    File saved_file = new File( full_path );

	    if( saved_file.canRead() )
            {
		return OpenInputStream( full_path, 0 );
            }

        }

	// Try to load the file with the specified filename as is.
	return OpenInputStream( adjusted_path, 0 );
    }


    // Returns true for a file URL that can't be read.

    static boolean
    GetAsLocalFile(
      URL user_url )
    {
	if( user_url.getProtocol().equals( "file" ) == false )
	    return false;

	String path = user_url.getFile();

	File saved_file = new File( path );

	if( saved_file.canRead() == false )
	    return true;

	return false;
    }


    static GlgObject
    GetNullEditObject(
        GlgObject vp,
	boolean use_main_if_null )
    {
	// Null vps are replaced by the default drawing_area_vp.

	if( vp != null )
        {
	    return vp;
        }

	return ( ( GlgGlobal.drawing_area_vp != GlgGlobal.main_drawing_area_vp ) && !use_main_if_null ) ?
	    GlgGlobal.drawing_area_vp : GlgGlobal.main_drawing_area_vp;
    }


    static String
    MakeSingleLine(
        String text )
    {
	if( text == null ) return text;

	int length = text.length();

	if( length == 0 ) return text;

	if( text.indexOf( '\n' ) == -1 && text.indexOf( '\r' ) == -1 )
        {
	    return text;
        }

	synchronized( GlgUtil.class )
        {
	    char ch;

	    if( string_builder == null )
            {
		string_builder = new StringBuilder( length * 2 );
            }
	    else
            {
		if( string_builder.capacity() < length )
		    string_builder.ensureCapacity( length * 2 );
            }

	    string_builder.setLength( 0 );

	    boolean not_inside_crs = true;

	    for( int ii = 0; ii < length; ii++ )
            {
		ch = text.charAt( ii );

		switch( ch )
                {
		case '\n':
		case '\r':
		    if( not_inside_crs )
                    {
			string_builder.append( ' ' );
			not_inside_crs = false;
                    }
                    break;

		default:
		    string_builder.append( ch );
		    not_inside_crs = true;
                }
            }

	    return string_builder.toString();
        }
    }

    static boolean
    vlGetExtentPoints(
        GlgObject vl_object,
	GlgPoint[] extent_rect )
    {
	boolean calc_extents;

	double width_coord = 0.0, height_coord = 0.0;

	double min_x_coord, max_x_coord;
	double min_y_coord, max_y_coord;

	byte screen_coord = ( vl_object.object_kind == 13 ) ?
	    ( (GlgScreen) ( (GlgViewport) vl_object).screen).screen_coord :
	    ( (GlgLightViewport) vl_object ).screen_coord;

	calc_extents = false;

	if( screen_coord == 0 )
        {
	    calc_extents = true;

	    if( vl_object.object_kind == 13 )
            {
		width_coord  = ((GlgScreen) ((GlgViewport) vl_object).screen).coord_span_x;
		height_coord = ((GlgScreen) ((GlgViewport) vl_object).screen).coord_span_y;
            }
	    else
            {
		width_coord  = ((GlgLightViewport) vl_object).coord_span_x;
		height_coord = ((GlgLightViewport) vl_object).coord_span_y;
            }
        }
	else if( screen_coord == 1 ||
	    screen_coord == 2 ||
	    screen_coord == 3 )
        {
	    calc_extents = true;

	    if( vl_object.object_kind == 13 )
            {
		width_coord = ( (GlgScreen) ( (GlgViewport) vl_object ).screen ).width -
		    ( ( ( (GlgViewport) vl_object ).pan & 2 ) != 0 &&
		    ( (GlgViewport) vl_object ).pan_disabled == false ?
		    ( (GlgViewport) vl_object ).scrollbar_width : 0 );

		height_coord = ( (GlgScreen) ( (GlgViewport) vl_object ).screen ).height -
		    ( ( ( (GlgViewport) vl_object ).pan & 1 ) != 0 &&
		    ( (GlgViewport) vl_object ).pan_disabled == false ?
		    ( (GlgViewport) vl_object ).scrollbar_width : 0 );
            }
	    else
            {
		width_coord = ( (GlgLightViewport) vl_object ).client_width;

		height_coord = ( (GlgLightViewport) vl_object ).client_height;
            }
        }

	if( calc_extents == false ) return false;

	switch( screen_coord )
        {
	case 0:

	    max_x_coord =  width_coord;
	    max_y_coord =  height_coord;
	    min_x_coord = -width_coord;
	    min_y_coord = -height_coord;
	    break;

	case 1:

	    max_x_coord = width_coord - 1.0;
	    max_y_coord = height_coord - 1.0;
	    min_x_coord = 0.0;
	    min_y_coord = 0.0;
	    break;

	case 2:

	    max_x_coord = width_coord - 1.0;
	    max_y_coord = 0.0;
	    min_x_coord = 0.0;
	    min_y_coord = -height_coord - 1.0;
	    break;

	case 3:

	    max_x_coord = ( width_coord - 1.0 )/2.0;
	    max_y_coord = ( height_coord - 1.0 )/2.0;
	    min_x_coord = -max_x_coord;
	    min_y_coord = -max_y_coord;
	    break;

	default:
	    return false;
        }

	GlgObject origin_drawing_matrix = GetDrawingMatrix( vl_object );

	GlgPoint buffer_point;

	buffer_point = (GlgPoint) GetCacheObject( 3 );

	buffer_point.z = 0;

	for( int ii = 0; ii < 4; ii++ )
        {
	    switch( ii )
            {
	    case 0:

		buffer_point.x = max_x_coord;
		buffer_point.y = max_y_coord;
		break;

	    case 1:

		buffer_point.x = max_x_coord;
		buffer_point.y = min_y_coord;
		break;

	    case 2:

		buffer_point.x = min_x_coord;
		buffer_point.y = min_y_coord;
		break;

	    case 3:

		buffer_point.x = min_x_coord;
		buffer_point.y = max_y_coord;
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            }

	    ( (GlgMatrix) origin_drawing_matrix ).mtTransformGPoint(
		buffer_point, extent_rect[ ii ] );
        }

	if( buffer_point != null )
        {
	    FreeCacheObject( buffer_point, 3 );
	    buffer_point = null;
        }

	return true;
    }


    static GlgObject
    ConvertVL(
        GlgObject vl_obj )
    {
	GlgObject new_obj;

	if( vl_obj == null ) return null;

	if( vl_obj.hi_setup )
        {
	    GlgGlobal.ErrorHandler( "Can't convert viewport: " +
		"reset hierarchy first.", 2, null );
	    return null;
        }

	switch( vl_obj.object_kind )
        {
	case 13:
        {
	    new_obj = new GlgLightViewport( (GlgObject) null );

	    GlgObject vl_screen_obj = ((GlgViewport) vl_obj).screen;
	    GlgObject vl_background_obj = ((GlgLightViewport) new_obj).background_obj;

	    ( (GlgLightViewport) new_obj ).point1_obj = ((GlgViewport) vl_obj).point1_obj;
	    ( (GlgLightViewport) new_obj ).point2_obj = ((GlgViewport) vl_obj).point2_obj;
	    ( (GlgLightViewport) new_obj ).shadow_thickness_obj = ((GlgScreen) ((GlgViewport) vl_obj).screen).shadow_thickness_obj;

	    ( (GlgLineAttr) vl_background_obj ).line_width_obj = ((GlgViewport) vl_obj).thick_obj;
	    ( (GlgLineAttr) vl_background_obj ).fill_color_obj = ((GlgViewport) vl_obj).fill_color_obj;
	    ( (GlgLineAttr) vl_background_obj ).edge_color_obj = ((GlgViewport) vl_obj).edge_color_obj;

	    ( (GlgLightViewport) new_obj ).zoom_factor = ((GlgViewport) vl_obj).zoom_factor;
	    ( (GlgLightViewport) new_obj ).xy_ratio = ((GlgViewport) vl_obj).xy_ratio;
	    ( (GlgLightViewport) new_obj ).base_size = ((GlgViewport) vl_obj).base_size;
	    ( (GlgLightViewport) new_obj ).inner_width_obj = ((GlgViewport) vl_obj).inner_width_obj;
	    ( (GlgLightViewport) new_obj ).inner_height_obj = ((GlgViewport) vl_obj).inner_height_obj;
	    ( (GlgLightViewport) new_obj ).handler = vl_obj.object_kind == 13 ?
		((GlgViewport) vl_obj).handler : ((GlgLightViewport) vl_obj).handler;

	    ( (GlgLightViewport) new_obj ).handler_disabled = vl_obj.object_kind == 13 ?
		((GlgViewport) vl_obj).handler_disabled : ((GlgLightViewport) vl_obj).handler_disabled;

	    ( (GlgLightViewport) new_obj ).pan_x_obj = ((GlgViewport) vl_obj).pan_x_obj;
	    ( (GlgLightViewport) new_obj ).pan_y_obj = ((GlgViewport) vl_obj).pan_y_obj;
	    ( (GlgLightViewport) new_obj ).patch = ((GlgViewport) vl_obj).patch;
	    ( (GlgLightViewport) new_obj ).zoom_obj = ((GlgViewport) vl_obj).zoom_obj;
	    ( (GlgLightViewport) new_obj ).drawn_obj = ((GlgViewport) vl_obj).drawn_obj;
	    ( (GlgLightViewport) new_obj ).keep_edit_ratio = ((GlgViewport) vl_obj).keep_edit_ratio;
	    ( (GlgLightViewport) new_obj ).process_mouse = ((GlgViewport) vl_obj).process_mouse;
	    ( (GlgLightViewport) new_obj ).has_input_cb = ((GlgViewport) vl_obj).has_input_cb;
	    ( (GlgLightViewport) new_obj ).zoom_enabled = ((GlgViewport) vl_obj).zoom_enabled;
	    ( (GlgLightViewport) new_obj ).pan_hint = ((GlgViewport) vl_obj).pan_hint;

	    ( (GlgLightViewport) new_obj ).no_scale_z = ((GlgScreen) vl_screen_obj).no_scale_z;
	    ( (GlgLightViewport) new_obj ).screen_coord = ((GlgScreen) vl_screen_obj).screen_coord;
	    ( (GlgLightViewport) new_obj ).stretch = ((GlgScreen) vl_screen_obj).stretch;
	    ( (GlgLightViewport) new_obj ).push_in = ((GlgScreen) vl_screen_obj).push_in;
	    ( (GlgLightViewport) new_obj ).grid_value = ((GlgScreen) vl_screen_obj).grid_value;

	    ( (GlgLightViewport) new_obj ).coord_span_x = ((GlgScreen) vl_screen_obj).coord_span_x;
	    ( (GlgLightViewport) new_obj ).coord_span_y = ((GlgScreen) vl_screen_obj).coord_span_y;

	    break;
        }

	case 46:
        {
	    new_obj = new GlgViewport( (GlgObject) null );

	    GlgObject screen_obj = ((GlgViewport) new_obj).screen;
	    GlgObject background_obj = ((GlgLightViewport) vl_obj).background_obj;

	    ( (GlgViewport) new_obj ).point1_obj = ((GlgLightViewport) vl_obj).point1_obj;
	    ( (GlgViewport) new_obj ).point2_obj = ((GlgLightViewport) vl_obj).point2_obj;
	    ( (GlgScreen) ((GlgViewport) new_obj).screen ).shadow_thickness_obj = ((GlgLightViewport) vl_obj).shadow_thickness_obj;

	    ( (GlgViewport) new_obj ).thick_obj = ((GlgLineAttr) background_obj).line_width_obj;
	    ( (GlgViewport) new_obj ).fill_color_obj = ((GlgLineAttr) background_obj).fill_color_obj;
	    ( (GlgViewport) new_obj ).edge_color_obj = ((GlgLineAttr) background_obj).edge_color_obj;

	    ( (GlgViewport) new_obj ).zoom_factor = ((GlgLightViewport) vl_obj).zoom_factor;
	    ( (GlgViewport) new_obj ).xy_ratio = ((GlgLightViewport) vl_obj).xy_ratio;
	    ( (GlgViewport) new_obj ).base_size = ((GlgLightViewport) vl_obj).base_size;
	    ( (GlgViewport) new_obj ).inner_width_obj = ((GlgLightViewport) vl_obj).inner_width_obj;
	    ( (GlgViewport) new_obj ).inner_height_obj = ((GlgLightViewport) vl_obj).inner_height_obj;
	    ( (GlgViewport) new_obj ).handler = ((GlgLightViewport) vl_obj).handler;
	    ( (GlgViewport) new_obj ).handler_disabled = ((GlgLightViewport) vl_obj).handler_disabled;
	    ( (GlgViewport) new_obj ).pan_x_obj = ((GlgLightViewport) vl_obj).pan_x_obj;
	    ( (GlgViewport) new_obj ).pan_y_obj = ((GlgLightViewport) vl_obj).pan_y_obj;
	    ( (GlgViewport) new_obj ).patch = ((GlgLightViewport) vl_obj).patch;
	    ( (GlgViewport) new_obj ).zoom_obj = ((GlgLightViewport) vl_obj).zoom_obj;
	    ( (GlgViewport) new_obj ).drawn_obj = ((GlgLightViewport) vl_obj).drawn_obj;
	    ( (GlgViewport) new_obj ).keep_edit_ratio = ((GlgLightViewport) vl_obj).keep_edit_ratio;
	    ( (GlgViewport) new_obj ).process_mouse = ((GlgLightViewport) vl_obj).process_mouse;
	    ( (GlgViewport) new_obj ).has_input_cb = ((GlgLightViewport) vl_obj).has_input_cb;
	    ( (GlgViewport) new_obj ).zoom_enabled = ((GlgLightViewport) vl_obj).zoom_enabled;
	    ( (GlgViewport) new_obj ).pan_hint = ((GlgLightViewport) vl_obj).pan_hint;

	    ( (GlgScreen) screen_obj ).no_scale_z = ((GlgLightViewport) vl_obj).no_scale_z;
	    ( (GlgScreen) screen_obj ).screen_coord = ((GlgLightViewport) vl_obj).screen_coord;
	    ( (GlgScreen) screen_obj ).stretch = ((GlgLightViewport) vl_obj).stretch;
	    ( (GlgScreen) screen_obj ).push_in = ((GlgLightViewport) vl_obj).push_in;
	    ( (GlgScreen) screen_obj ).grid_value = ((GlgLightViewport) vl_obj).grid_value;

	    ( (GlgScreen) screen_obj).coord_span_x = ((GlgLightViewport) vl_obj).coord_span_x;
	    ( (GlgScreen) screen_obj).coord_span_y = ((GlgLightViewport) vl_obj).coord_span_y;

	    break;
        }

	default:
	    GlgGlobal.ErrorHandler( "Invalid viewport or light viewport.", 2, null );
	    return null;
        }

	new_obj.genericFlag = vl_obj.genericFlag;

	GOCopyCommonAttrs( vl_obj, new_obj, false );

	return new_obj;
    }


    // Copies common attributes and the xform. If common_only is false,
    //the name, label, flags and drawable attributes are copied too.
    // If common_only is true, the xform is moved from orig_object to
    //new_obj.

    static void
    GOCopyCommonAttrs(
      GlgObject orig_object,
      GlgObject new_obj,
      boolean common_only )
    {
    new_obj.coord_flag = orig_object.coord_flag;
    new_obj.global_flag = orig_object.global_flag;
    new_obj.notSelectable = orig_object.notSelectable;
    new_obj.highlightFlag = orig_object.highlightFlag;
    new_obj.reference_mode = orig_object.reference_mode;
    new_obj.alwaysChanged = orig_object.alwaysChanged;

    new_obj.xform = orig_object.xform;

    if( !common_only )
        {
	new_obj.name = orig_object.name;
	new_obj.has_resources_flag = orig_object.has_resources_flag;

	new_obj.is_not_resource = orig_object.is_not_resource;

	( (GlgDrawable) new_obj ).history = ((GlgDrawable) orig_object).history;

	( (GlgDrawable) new_obj ).no_reset = ((GlgDrawable) orig_object).no_reset;

	( (GlgDrawable) new_obj ).visibility_obj =    ((GlgDrawable) orig_object).visibility_obj;

	( (GlgDrawable) new_obj ).aliases =            ((GlgDrawable) orig_object).aliases;

	( (GlgDrawable) new_obj ).customData =      ((GlgDrawable) orig_object).customData;

	( (GlgDrawable) new_obj ).actions =        ((GlgDrawable) orig_object).actions;

	( (GlgDrawable) new_obj ).dataSlot =            ((GlgDrawable) orig_object).dataSlot;

	( (GlgDrawable) new_obj ).renderingAttr =            ((GlgDrawable) orig_object).renderingAttr;
        }
    else
        {
	orig_object.xform = null;

	orig_object.reference_mode = 0;

	orig_object.coord_flag = 0;
        }
    }
}
