/*
 * A drawable marker whose geometry is one point-data child, with further children for draw type,
 * size, edge and fill color and scaling, plus an anti-aliasing byte. SendMessage dispatches stream
 * messages to ptReadWrite, setup passes to ptHISetup and ptDISetup, and draw messages to
 * GlgXDraw.ptDraw. When abs_xform is set, hierarchy setup builds a transform from it that applies
 * while the point data sets up, and ptReset discards it. Attribute get and set map numeric IDs to
 * the children or delegate rendering IDs to renderingAttr.
 */
package com.syrilor;

public class GlgMarker extends GlgDrawable implements GlgInterface
{
    GlgObject draw_type_obj;
    GlgObject size_obj;
    GlgObject pdata_obj;
    GlgObject edge_color_obj;
    GlgObject fill_color_obj;
    GlgObject scaling_obj;

    byte anti_aliasing;
    short size;

    GlgObject abs_xform;
    GlgObject cp;


    public GlgMarker( )
    {
	MarkerCreate( null );
    }


    public GlgMarker( GlgObject obj )
    {
	MarkerCreate( obj );
    }


    void MarkerCreate( GlgObject obj )
    {
	object_kind = 14;
	object_level = 3;
	obCreate( );

	pdata_obj = new GlgGDataPoint( 1, obj );
	edge_color_obj = new GlgGDataPoint( 2, null );
	fill_color_obj = new GlgGDataPoint( 2, null );
	anti_aliasing = 15;

	// Default draw type 24 has bit 0x10 inside the 0x94 mask and bit 0x08 outside it, so ptDISetup
	// sets up both fill and edge colors by default; size defaults to 9.
	draw_type_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue) ((GlgDataPoint) draw_type_obj).data_obj).value = 24;

	size_obj = new GlgDDataPoint( 8, null );
	((GlgDDataValue) ((GlgDataPoint) size_obj).data_obj).value = 9;

	scaling_obj = new GlgDDataPoint( 0, null );
    }


    /**
     * Children are cloned through obClone, while abs_xform and cp are assigned by reference, so
     * the copy shares them with the original.
     */
    GlgMarker( GlgObject org, GlgMessage msg )
    {
	object_kind = 14;
	object_level = 3;

	pdata_obj = (((GlgMarker)org).pdata_obj == null) ?
	    (GlgObject) null : ((GlgMarker)org).pdata_obj.obClone( msg );

	draw_type_obj = (((GlgMarker)org).draw_type_obj == null) ?
	    (GlgObject) null: ((GlgMarker)org).draw_type_obj.obClone( msg );

	size_obj = (((GlgMarker)org).size_obj == null) ?
	    (GlgObject) null : ((GlgMarker)org).size_obj.obClone( msg );

	scaling_obj = (((GlgMarker)org).scaling_obj == null) ?
	    (GlgObject) null : ((GlgMarker)org).scaling_obj.obClone( msg );

	edge_color_obj = (((GlgMarker)org).edge_color_obj == null) ?
	    (GlgObject) null : ((GlgMarker)org).edge_color_obj.obClone( msg );

	fill_color_obj = (((GlgMarker)org).fill_color_obj == null) ?
	    (GlgObject) null : ((GlgMarker)org).fill_color_obj.obClone( msg );

	anti_aliasing = ((GlgMarker)org).anti_aliasing;
	abs_xform = ((GlgMarker)org).abs_xform;
	cp = ((GlgMarker)org).cp;
    }


    public GlgObject Clone( GlgMessage msg )
    {
	return new GlgMarker( this, msg );
    }


    GlgMarker( GlgMessage msg )
    {
	object_kind = 14;
	object_level = 3;
	ptReadWrite( msg );
    }


    /**
     * One pass both saves and loads, so the step order is the stream layout. The pre-27 size fix
     * runs only when the size data has no parent_ref and xf_value is not -1: it adds 1 (8 becomes
     * 9) and sets xf_value to -1, so a second pass skips it.
     */
    int ptReadWrite( GlgMessage msg )
    {
	GlgSLMessage sl_msg = (GlgSLMessage) msg;

	GlgStream stream = sl_msg.stream;

	/* Stream mode 36 writes, any other mode reads. */
	if ( stream.mode == 36 )
	    stream.WriteObject( draw_type_obj );
	else draw_type_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteObject( size_obj );
	else size_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteObject( edge_color_obj );
	else edge_color_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteObject( fill_color_obj );
	else fill_color_obj = stream.ReadObject( );

	if ( stream.mode == 36 )
	    stream.WriteObject( pdata_obj );
	else pdata_obj = stream.ReadObject( );

	/* Adjust the size of markers saved before version 27. */
	if ( msg.type == 37 && sl_msg.file_version < 27 &&
	     ((GlgDataPoint) size_obj).data_obj.parent_ref ==
	     null && ((GlgDDataValue)((GlgDataPoint) size_obj).data_obj).xf_value != -1 )
	{
	    ((GlgDDataValue)((GlgDataPoint) size_obj).data_obj).value++;
	    ((GlgDDataValue)((GlgDataPoint) size_obj).data_obj).xf_value = -1;
	}

	// Files before version 128 carry no scaling field, so a default child is made and nothing is
	// read; likewise anti_aliasing before version 100 takes 15.
	if ( msg.type == 37 &&
	     sl_msg.file_version < 128 )
	    scaling_obj = new GlgDDataPoint( 0, null );
        else
        {
	    if ( stream.mode == 36 )
	        stream.WriteObject( scaling_obj );
	    else scaling_obj = stream.ReadObject( );
        }

	if (msg.type == 37 &&
	    sl_msg.file_version < 100)
	{
	    anti_aliasing = 15;
	}
	else
	{
	    if (stream.mode == 36)
	        stream.WriteByte( anti_aliasing );
	    else anti_aliasing = stream.ReadByte();
	}

	return 0;
    }


    /**
     * With abs_xform, its transform (element 1 when it is a kind-7 vector) goes in slot 1 of a new
     * concat vector kept in xform_obj. That vector is set up with the inherited list cleared; the
     * point data then sets up with the vector as its inherited list, and the caller's list is
     * restored so later objects see it unchanged.
     */
    int ptHISetup( GlgMessage msg )
    {
	ptTraverseNoCP( msg );

	if ( abs_xform != null )
	{
	    GlgObject xform = ((GlgXformed) abs_xform).xform_obj;

	    if ( xform.object_kind == 7 )
		xform = (GlgObject) ((GlgVector) xform).array[1];

	    xform_obj =
		GlgVector.vcCreateConcat( null, null, (byte) 0, null );

	    ((GlgVector) xform_obj).array[1] = xform;

	    GlgObject saved_xform_obj = ((GlgHISetupMessage) msg).inherited_xf_list;

	    ((GlgHISetupMessage) msg).inherited_xf_list = null;

	    xform_obj.obSendMessage( msg );

	    ((GlgHISetupMessage) msg).inherited_xf_list = xform_obj;
	    pdata_obj.obSendMessage( msg );
	    ((GlgHISetupMessage) msg).inherited_xf_list = saved_xform_obj;
	}
	else
	{
	    pdata_obj.obSendMessage( msg );
	}

	return 0;
    }

    /**
     * When abs_xform is set, the transform built by ptHISetup is reset and then dropped, so the
     * next setup builds a new one.
     */
    int ptReset( GlgMessage msg )
    {
	ptTraverseNoCP( msg );

	pdata_obj.obSendMessage( msg );

	if ( abs_xform != null )
	{
	    xform_obj.obSendMessage( msg );
	    xform_obj = null;
	}

	return 0;
    }


    /**
     * Draw type, size and scaling are set up first because their values drive the rest. A nonzero
     * scaling rescales size with rounding half up: 9 at factor 1.5 gives 13.5, then 14, and a
     * result below 1 becomes 1, or 0 when size was 0. The message's a043 holds size + 1 (15 here)
     * only while the point data sets up, then the earlier value is restored.
     */
    int ptDISetup( GlgMessage msg )
    {
	draw_type_obj.obSendMessage( msg );
	size_obj.obSendMessage( msg );
	scaling_obj.obSendMessage( msg );

	int draw_type = (int) ((GlgDDataPoint)draw_type_obj).xf_value;

	/* Bits 0x94 select filled drawing. */
	if ( ( draw_type & 0x94 ) != 0 )
	    fill_color_obj.obSendMessage( msg );

	// Any bit outside 0x94 also sets up the edge color: 0x04 sets up fill only, 0x05 both.
	if ( ( draw_type & ~0x94 ) != 0 )
	    edge_color_obj.obSendMessage( msg );

	size = (short) ((GlgDDataPoint)size_obj).xf_value;

	int scaling_attr = (int) ((GlgDDataPoint)scaling_obj).xf_value;

	if (scaling_attr != 0)
	{
	    double scaling_factor =
		           GlgText.obGetScalingFactor(this, scaling_attr, 0.05, false);
	    if (scaling_factor != 1.0)
	    {
		double new_size = size * scaling_factor;
		size = (short) (new_size < 1 ?
				(size != 0 ? 1 : 0) :
				(new_size < 0 ? (int) (new_size - 0.5) :
				(int) (new_size + 0.5)));
	    }
	}

	int size_limit = ((GlgDISetupMessage)msg).a043;

	((GlgDISetupMessage)msg).a043 = size + 1;

	pdata_obj.obSendMessage( msg );

	((GlgDISetupMessage)msg).a043 = size_limit;

	return 0;
    }


    /**
     * Forwards to every child except the point data, in a fixed order.
     */
    int ptTraverseNoCP( GlgMessage msg )
    {
	draw_type_obj.obSendMessage( msg );
	size_obj.obSendMessage( msg );
	edge_color_obj.obSendMessage( msg );
	fill_color_obj.obSendMessage( msg );
	scaling_obj.obSendMessage( msg );

	return 0;
    }


    int ptTraverseCP( GlgMessage msg )
    {
	pdata_obj.obSendMessage( msg );
	return 0;
    }


    int ptTraverseSaved( GlgMessage msg )
    {
	ptTraverseNoCP( msg );
	ptTraverseCP( msg  );
	return 0;
    }


    /**
     * A point-data change needs an update, plus a recalculation when abs_xform is set; draw type,
     * size or scaling changes need only an update; a change to the built transform needs both.
     * Color changes set neither flag here.
     */
    int ptChange( GlgMessage msg )
    {
	if ( ((GlgBaseChangeMessage) msg).changed_obj == pdata_obj )
	{
	    needs_update = true;
	    if ( abs_xform != null )
	    {
		needs_recalc = true;
	    }
	}
	else if ( ((GlgBaseChangeMessage) msg).changed_obj == draw_type_obj
		  || ((GlgBaseChangeMessage) msg).changed_obj == size_obj ||
		  ((GlgBaseChangeMessage) msg).changed_obj == scaling_obj )
	{
	    needs_update = true;
	}
	else if ( abs_xform != null && ((GlgBaseChangeMessage) msg).changed_obj == xform_obj )
	{
	    needs_update = true;
	    needs_recalc = true;
	}
	return 0;
    }


    /* A marker always reports itself as selected. */
    int ptIsSelected( GlgMessage msg )
    {
	return 1;
    }


    /**
     * IDs 184-189 and 191-194 are delegated to renderingAttr and give null when it is absent;
     * other IDs return the child object itself, anti-aliasing as a new double, and an unknown ID
     * null after an error report.
     */
    public Object GetSpecAttribute( int attribute )
    {
	Object orig_value = null;

	switch ( attribute )
	{
	case 36:
	    orig_value = draw_type_obj;
	    break;

	case 37:
	    orig_value = size_obj;
	    break;

	case 39:
	    orig_value = pdata_obj;
	    break;

	case 195:
	    orig_value = renderingAttr;
	    break;

	case 45:
	    orig_value = edge_color_obj;
	    break;

	case 46:
	    orig_value = fill_color_obj;
	    break;

	case 184:
	case 185:
	case 186:
	case 187:
	case 188:
	case 189:
	case 191:
	case 192:
	case 193:
	case 194:
	  if ( renderingAttr == null )
	      orig_value = null;
	  else orig_value = ((GlgInterface) renderingAttr)
	      .GetSpecAttribute( attribute );
	  break;

	case 253:
	    orig_value = GlgUtil.NewDoubleValue( anti_aliasing );
	    break;

	case 467:
	    orig_value = scaling_obj;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
	}

	return orig_value;
    }


    /**
     * A missing child or one whose object_kind is not 3 is replaced by the value, and a null value
     * returns false and leaves the field null; otherwise GlgAttribute.SetAttr updates the child in
     * place.
     */
    public boolean SetSpecAttribute( int attribute, Object value )
    {
	switch ( attribute )
	{
	case 36:
	    if ( draw_type_obj == null ||
		 draw_type_obj.object_kind != 3 )
	    {
		draw_type_obj = (GlgObject) value;
		if ( draw_type_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( draw_type_obj, value ) )
		return false;
	    break;

	case 37:
	    if ( size_obj == null ||
		 size_obj.object_kind != 3 )
	    {
		size_obj = (GlgObject) value;
		if ( size_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( size_obj, value ) )
		return false;
	    break;

	case 39:
	    if ( pdata_obj == null || pdata_obj.object_kind != 3 )
	    {
		pdata_obj = (GlgObject) value;
		if ( pdata_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( pdata_obj, value ) )
		return false;
	    break;

	case 195:
	    renderingAttr = (GlgObject) value;
	    break;

	case 45:
	   if ( edge_color_obj == null ||
		edge_color_obj.object_kind != 3 )
	    {
		edge_color_obj = (GlgObject) value;
		if ( edge_color_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( edge_color_obj, value ) )
		return false;
	    break;

	case 46:
	    if ( fill_color_obj == null ||
		fill_color_obj.object_kind != 3 )
	    {
		fill_color_obj = (GlgObject) value;
		if ( fill_color_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( fill_color_obj, value ) )
		return false;
	    break;

	case 184:
	case 185:
	case 186:
	case 187:
	case 188:
	case 189:
	case 191:
	case 192:
	case 193:
	case 194:
	    // Without renderingAttr these IDs are accepted and nothing is stored.
	    if ( renderingAttr == null )
	    {
		return true;
	    }
	    else return ((GlgInterface) renderingAttr)
		.SetSpecAttribute( attribute, value );

	case 253:
	    anti_aliasing = (byte) ((GlgDouble) value).dvalue;
	    break;

	case 467:
	    if (scaling_obj == null||
		scaling_obj.object_kind != 3 )
	    {
		scaling_obj = (GlgObject) value;
		if ( scaling_obj == null )
		    return false;
	    }
	    else if ( !GlgAttribute.SetAttr( scaling_obj, value ) )
		return false;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;
	}

	return true;
    }

    /**
     * Types 24-26 reach only the point data, 29-35 and 41 all children, 38 and 39 draw, and 16 and
     * 17 add to or remove from the draw list; other types return 0.
     */
    public int SendMessage( GlgMessage msg )
    {
	int status = 0;

	switch ( msg.type )
	{
	case 36:
	    status = ptReadWrite( msg );
	    break;

	case 5:
	    status = ptHISetup( msg );
	    break;

	case 6:
	    status = ptDISetup( msg );
	    break;

	case 7:
	    status = ptReset( msg );
	    break;

	case 22:
	case 23:
	    status = ptIsSelected( msg );
	    break;

	case 24:
	case 25:
	case 26:
	    status = ptTraverseCP( msg );
	    break;

	case 29:
	case 30:
	case 31:
        case 32:
	case 33:
	case 34:
	case 35:
	    status = ptTraverseSaved( msg );
	    break;

	case 19:
	    status = ptChange( msg );
	    break;

	case 38:
	case 39:
	    status = GlgXDraw.ptDraw( this, msg );
	    break;

	case 41:
	    status = ptTraverseSaved( msg );
	    break;

	case 16:
	    status = obAddToDrawList( msg );
	    break;

	case 17:
	    status = obDeleteFromDrawList( msg );
	    break;

	}

	return status;
    }


} /* end of GlgMarker */
