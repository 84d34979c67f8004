/*
 * Holds a set of line and fill attributes as six child data-point objects (edge color, line width,
 * line type, scale, fill type, fill color) plus byte settings for type, anti-aliasing and flags. A
 * new instance gets defaults, a copy clones each child through obClone, and a stream instance is
 * filled by laReadWrite, which both saves and loads. SendMessage routes stream, change and
 * traversal messages, and traversal forwards to every child. GetSpecAttribute and SetSpecAttribute
 * map numeric attribute IDs to fields, either swapping a child object or updating it in place.
 */
package com.syrilor;

public class GlgLineAttr extends GlgObject implements GlgInterface
{
    GlgObject edge_color_obj;
    GlgObject line_width_obj;
    GlgObject line_type_obj;
    GlgObject fill_color_obj;
    GlgObject fill_type_obj;
    GlgObject scale_obj;
    byte flags;
    byte type;
    byte anti_aliasing;


    public GlgLineAttr( int type )
    {
	object_kind = 40;
	object_level = 0;
	obCreate( );

	this.type = (byte) type;
	anti_aliasing = 15;
	
	edge_color_obj = new GlgGDataPoint( 2, null );
	
	// Line width and scale default to 1; line type keeps its data point's initial value.
	line_width_obj = new GlgDDataPoint( 3, null );
	((GlgDDataValue)((GlgDataPoint)line_width_obj).data_obj).value = 1;

	line_type_obj = new GlgDDataPoint( 4, null );

	scale_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)scale_obj).data_obj).value = 1;

	// Fill type defaults to 3 and fill color to 1 in all three components; the legacy branch of
	// laReadWrite rebuilds these same defaults.
	fill_type_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)fill_type_obj).data_obj).value = 3;

	fill_color_obj = new GlgGDataPoint( 2, null );
	((GlgGDataValue)((GlgDataPoint)fill_color_obj).data_obj).value.x = 1;
	((GlgGDataValue)((GlgDataPoint)fill_color_obj).data_obj).value.y = 1;
	((GlgGDataValue)((GlgDataPoint)fill_color_obj).data_obj).value.z = 1;
    }


    /**
     * Copy constructor: each child is cloned through obClone with the same message and a null
     * child stays null; flags are not copied, so the copy starts with flags 0.
     */
    GlgLineAttr( GlgObject org, GlgMessage message )
    {
	object_kind = 40;
	object_level = 0;

	type = ((GlgLineAttr)org).type;
	anti_aliasing = ((GlgLineAttr)org).anti_aliasing;

	edge_color_obj = (((GlgLineAttr)org).edge_color_obj== null) ?
	    (GlgObject) null : ((GlgLineAttr)org).edge_color_obj.obClone(
	    message );

	line_width_obj = (((GlgLineAttr)org).line_width_obj == null) ?
	    (GlgObject) null : ((GlgLineAttr)org).line_width_obj.obClone(
	    message );

	line_type_obj = (((GlgLineAttr)org).line_type_obj== null) ?
	    (GlgObject) null : ((GlgLineAttr)org).line_type_obj.obClone(
	    message );

	scale_obj = (((GlgLineAttr)org).scale_obj == null) ?
	    (GlgObject) null : ((GlgLineAttr)org).scale_obj.obClone( message );

	fill_type_obj = (((GlgLineAttr)org).fill_type_obj == null) ?
	    (GlgObject) null : ((GlgLineAttr)org).fill_type_obj.obClone(
	    message );

	fill_color_obj = (((GlgLineAttr)org).fill_color_obj== null) ?
	    (GlgObject) null : ((GlgLineAttr)org).fill_color_obj.obClone(
	    message );
	flags = 0;
    }


    public GlgObject Clone( GlgMessage message )
    {
	return new GlgLineAttr( this, message );
    }


    /**
     * Flags are not part of the stream layout, so they are set to 0 after loading.
     */
    GlgLineAttr( GlgMessage message )
    {
	object_kind = 40;
	object_level = 0;
	laReadWrite( message );
	flags = 0;
    }


    /**
     * Each field is written or read at the same step, so the order of steps here is the stream
     * layout; moving one would make reads fall out of step with writes.
     */
    int laReadWrite( GlgMessage message )
    {
	GlgSLMessage sl_message = (GlgSLMessage) message;

	GlgStream stream = sl_message.stream;

	/* Stream mode 36 writes, any other mode reads. */
	if ( stream.mode == 36 )
	    stream.WriteByte( type );
	else type = stream.ReadByte( );

	if ( stream.mode == 36 )
	    stream.WriteObject( edge_color_obj );
	else edge_color_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteObject( line_width_obj );
	else line_width_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteObject( line_type_obj );
	else line_type_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteObject( scale_obj );
	else scale_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteByte( anti_aliasing );
	else anti_aliasing = stream.ReadByte( );

	/* Line attributes saved before version 117 have no fill data;
	   use the defaults. */
	if ( message.type == 37 && sl_message.file_version < 117 &&
	     type == 0 )
	{
	    // The type test uses the value read earlier in this same call, so only legacy attributes
	    // of type 0 skip the fill fields; other legacy types still read them from the stream.
	    fill_color_obj = new GlgGDataPoint( 2, null );
	    ((GlgGDataValue)((GlgDataPoint)fill_color_obj).data_obj).value.x =
		1;
	    ((GlgGDataValue)((GlgDataPoint)fill_color_obj).data_obj).value.y =
		1;
	    ((GlgGDataValue)((GlgDataPoint)fill_color_obj).data_obj).value.z =
		1;

	    fill_type_obj = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue)((GlgDataPoint)fill_type_obj).data_obj).value = 3;
	}
	else
	{
	    if ( stream.mode == 36 )
		stream.WriteObject( fill_color_obj );
	    else fill_color_obj = stream.ReadObject( );

	    if ( stream.mode == 36 )
		stream.WriteObject( fill_type_obj );
	    else fill_type_obj = stream.ReadObject( );
	}

	return 0;
    }


    /**
     * Forwards to all six children in a fixed order; no null check is made, so each child must be
     * present here.
     */
    int laTraverse( GlgMessage message )
    {
	edge_color_obj.obSendMessage( message );
	line_width_obj.obSendMessage( message );
	line_type_obj.obSendMessage( message );
	scale_obj.obSendMessage( message );
	fill_type_obj.obSendMessage( message );
	fill_color_obj.obSendMessage( message );

	return 0;
    }


    /**
     * Only a line width or fill type change marks anything: the do-while starts at this object's
     * parent and climbs until an ancestor with object_level 3 or more, which gets needs_update.
     * E.g. parent at level 0 and grandparent at level 3 marks the grandparent; if no such ancestor
     * exists the loop stops at null and nothing is marked.
     */
    int laChange( GlgMessage message )
    {
	GlgObject obj = ((GlgBaseChangeMessage) message).changed_obj;

	if ( obj == line_width_obj || obj == fill_type_obj )
	{
	    GlgObject parent = this;
	    do
	    {
		parent = GlgHIUtil.obGetParent( parent );
		if ( parent == null )
		    break;
	    }
	    while ( parent.object_level < 3 );

	    if ( parent != null )
	    {
		parent.needs_update = true;
	    }
	}

	return 0;
    }


    /**
     * Object attributes return the child object itself; byte fields are boxed as new double
     * values. IDs 43, 280 and 486 all return the fill type, and an unknown ID goes to the error
     * handler and returns null.
     */
    public Object GetSpecAttribute( int attribute )
    {
	Object orig_value = null;

	switch ( attribute )
	{
	case 43:
	case 280:
	case 486:
	    orig_value = fill_type_obj;
	    break;

	case 45:
	    orig_value = edge_color_obj;
	    break;

	case 46:
	    orig_value = fill_color_obj;
	    break;

	case 48:
	    orig_value = line_width_obj;
	    break;

	case 49:
	    orig_value = line_type_obj;
	    break;

	case 253:
	    orig_value = GlgUtil.NewDoubleValue( anti_aliasing );
	    break;

	case 336:
	    orig_value = GlgUtil.NewDoubleValue( type );
	    break;

	case 337:
	    orig_value = GlgUtil.NewDoubleValue( flags );
	    break;

	case 382:
	    orig_value = scale_obj;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
	}

	return orig_value;
    }


    /**
     * For each object attribute, a missing child or one whose object_kind is not 3 is replaced by
     * the value outright, and a null value leaves the field null and returns false; otherwise the
     * value goes to GlgAttribute.SetAttr on the existing child, whose failure returns false.
     */
    public boolean SetSpecAttribute( int attribute, Object value )
    {
	switch ( attribute )
	{
	case 43:
	case 280:
	case 486:
	    if ( fill_type_obj == null || fill_type_obj.object_kind != 3 )
	    {
		fill_type_obj = (GlgObject) value;
		if ( fill_type_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( fill_type_obj, value ) )
		return false;
	    break;

	case 45:
	    if ( edge_color_obj == null||edge_color_obj.object_kind != 3 )
	    {
		edge_color_obj = (GlgObject) value;
		if ( edge_color_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( edge_color_obj, value ) )
		return false;
	    break;

	case 46:
	    if ( fill_color_obj == null||fill_color_obj.object_kind != 3 )
	    {
		fill_color_obj = (GlgObject) value;
		if ( fill_color_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( fill_color_obj, value ) )
		return false;
	    break;

	case 48:
	    if ( line_width_obj==null||line_width_obj.object_kind!=3 )
	    {
		line_width_obj = (GlgObject) value;
		if ( line_width_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( line_width_obj, value ) )
		return false;
	    break;

	case 49:
	    if ( line_type_obj==null||line_type_obj.object_kind!=3 )
	    {
		line_type_obj = (GlgObject) value;
		if ( line_type_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( line_type_obj, value ) )
		return false;
	    break;

	// Byte fields need a GlgDouble; dvalue is cast to byte, so 2.7 becomes 2 and 300.0 wraps to
	// 44.
	case 253:
	    anti_aliasing = (byte) ((GlgDouble) value).dvalue;
	    break;

	case 336:
	    type = (byte) ((GlgDouble) value).dvalue;
	    break;

	case 337:
	    flags = (byte) ((GlgDouble) value).dvalue;
	    return true;

	case 382:
	    if (scale_obj == null||scale_obj.object_kind != 3 )
	    {
		scale_obj = (GlgObject) value;
		if ( scale_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( scale_obj, value ) )
		return false;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;
	}

	return true;
    }


    /**
     * Type 36 saves or loads, 19 reports a change and the listed types traverse every child; any
     * other type is ignored and returns 0.
     */
    public int SendMessage( GlgMessage message )
    {
	int status = 0;

	switch ( message.type )
	{
	case 36:
	    status = laReadWrite( message );
	    break;

	case 19:
	    status = laChange( message );
	    break;

	case 5:
	case 6:
	case 7:
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 35:
	case 41:
	    status = laTraverse( message );
	    break;

	}

	return status;
    }

} /* end of GlgLineAttr */
