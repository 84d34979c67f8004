/*
 * Data points are made by dpCreate or the constructors, saved and loaded through dpReadWrite and
 * dpLoad, and driven by SendMessage. Hierarchy setup picks the role's transformation, setup calls
 * the subclass's dpTransform to refresh xf_value, and reset clears the transformation. Every
 * message the point handles is first forwarded to its data value and tag, so dpTransform reads a
 * data value that has already processed the same message. A data value can be shared by two points
 * when a point is passed to the constructor.
 */
package com.syrilor;

/**
 * An attribute of an object (type 3). It holds the attribute's data value (data_obj) of data type
 * 1 (string), 2 (double) or 3 (point), its role (which inherited transformation applies: 1
 * geometry, 2 colour, ...), and an export tag. The subclasses keep the transformed value xf_value.
 */
abstract class GlgDataPoint extends GlgXformed implements GlgInterface {
    byte type;
    byte role;
    GlgObject data_obj;
    GlgObject tag_obj;
    boolean is_simple;

    /**
     * A new point; a null data_obj gets a new default value of the point's type, and a data point
     * given as data_obj shares its value.
     */
    GlgDataPoint( int type, int role, GlgObject data_obj ) {
	object_kind = 3;
	object_level = 1;
	obCreate();
	this.type = (byte) type;
	this.role = (byte) role;
	// The chained choice matches dpCreate: type 1 gives a GlgSDataValue, type 3 a GlgGDataValue,
	// and any other type, such as 2, a GlgDDataValue.
	this.data_obj = data_obj instanceof GlgDataPoint ? ((GlgDataPoint) data_obj).data_obj :
	    data_obj != null ? data_obj :
	    type == 1 ? new GlgSDataValue( (GlgDataValue) null ) :
	    type == 3 ? new GlgGDataValue( null ) : new GlgDDataValue( null );
    }

    /** A clone of src; the data value and the tag are cloned with msg. */
    GlgDataPoint( GlgDataPoint src, GlgMessage msg ) {
	object_kind = 3;
	object_level = 1;
	type = src.type;
	role = src.role;
	is_simple = src.is_simple;
	// A null data value or tag stays null in the clone instead of getting a default value, unlike
	// in the other constructor.
	data_obj = src.data_obj == null ? null : src.data_obj.obClone( msg );
	tag_obj = src.tag_obj == null ? null : src.tag_obj.obClone( msg );
    }

    /**
     * Returns a data point of the given data type and role holding src. A data point given as src
     * is returned as it is; a null src gets a default value.
     */
    static GlgObject dpCreate( int type, int role, GlgObject src ) {
	// The same object comes back, so a caller passing a data point gets no wrapper, and its type
	// and role arguments are ignored.
	if ( src instanceof GlgDataPoint )
	    return src;

	switch ( type ) {
	case 1: return new GlgSDataPoint( role, src );
	case 3: return new GlgGDataPoint( role, src );
	default: return new GlgDDataPoint( role, src );
	}
    }

    /** Reads a data point saved by dpReadWrite. */
    static GlgObject dpLoad( GlgMessage msg ) {
	// The first byte is the data type written by dpReadWrite and picks the subclass. The point is
	// made with role 0 and a default data value, and dpReadWriteData then overwrites both from the
	// stream.
	GlgDataPoint dp = (GlgDataPoint) dpCreate( ((GlgSLMessage) msg).stream.ReadByte(), 0, null );
	dp.dpReadWriteData( msg );
	return dp;
    }

    int dpReadWrite( GlgMessage msg ) {
	GlgStream stream = ((GlgSLMessage) msg).stream;

	// Mode 36 writes and any other mode reads. The type byte comes first so that dpLoad can choose
	// the subclass before the rest is read.
	if ( stream.mode == 36 )
	    stream.WriteByte( type );
	else type = stream.ReadByte();
	return dpReadWriteData( msg );
    }

    /** Role, data value and tag; the data type is handled by the callers. */
    int dpReadWriteData( GlgMessage msg ) {
	GlgStream stream = ((GlgSLMessage) msg).stream;

	// Role, data value and tag are written and read in the same order; changing one side breaks
	// saved streams.
	if ( stream.mode == 36 ) {
	    stream.WriteByte( role );
	    stream.WriteObject( data_obj );
	    stream.WriteObject( tag_obj );
	}
	else {
	    role = stream.ReadByte();
	    data_obj = stream.ReadObject();
	    tag_obj = stream.ReadObject();
	}
	return 0;
    }

    /**
     * Sets a double value and reports the change; returns false if the value was already set.
     */
    boolean dpSetValueIf( double value ) {
	// Precondition: data_obj is a GlgDDataValue. The comparison keeps msChange from being called
	// when nothing changes.
	GlgDDataValue dv = (GlgDDataValue) data_obj;

	if ( dv.value == value )
	    return false;
	dv.value = value;
	// The change is reported on the data value object, not on the point.
	GlgMessage.msChange( dv );
	return true;
    }

    /** Computes xf_value from the data value's xf_value through the inherited xform_obj. */
    abstract void dpTransform();

    /** Adds the point to the found tags if its export tag's type is in the searched mask. */
    void dpFindTag( GlgFindTagsMessage msg ) {
	GlgTag tag = (GlgTag) tag_obj;

	// Returns early once an earlier match has stopped the search, when the match type is 1, or
	// when the tag type shares no bit with the mask. For example, tag_type 2 with mask 6 passes,
	// and tag_type 1 with mask 6 is skipped.
	if ( msg.stop_search || msg.tag_match_type == 1 ||
	     ( tag.tag_type & msg.tag_match_type ) == 0 )
	    return;

	// use_tag_source chooses between comparing the tag's source and comparing its name; a null
	// search_name accepts any tag.
	String name = msg.use_tag_source ? tag.tag_source : tag.tag_name;
	if ( msg.search_name == null || msg.search_name.equals( name ) ) {
	    obAddTag( msg );
	    // Setting stop_search makes every later point return at the first test above, so only one
	    // tag is collected.
	    if ( msg.stop_on_first )
		msg.stop_search = true;
	}
    }

    public Object GetSpecAttribute( int attr_type ) {
	switch ( attr_type ) {
	// Type and role are handed out as new GlgDouble values from GlgUtil.
	case 142: return GlgUtil.NewDoubleValue( type );
	case 265: return GlgUtil.NewDoubleValue( role );
	case 156: return data_obj;
	case 270: return tag_obj;
	default:
	    // Unknown attribute codes are reported with code 1, an internal error, and return null.
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return null;
	}
    }

    /** The data type is read-only. */
    public boolean SetSpecAttribute( int attr_type, Object value ) {
	switch ( attr_type ) {
	case 142: return false;
	// The value must be a GlgDouble; its double is truncated to int and then to a byte.
	case 265: role = (byte) (int) ((GlgDouble) value).dvalue; return true;
	case 156: data_obj = (GlgObject) value; return true;
	case 270: tag_obj = (GlgObject) value; return true;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;
	}
    }

    /**
     * Hierarchy setup takes the inherited transformation of the point's role from the message's
     * vector; setup computes xf_value; reset drops the transformation. Everything else is passed
     * to the data value and the tag.
     */
    public int SendMessage( GlgMessage msg ) {
	int ret = 0;

	switch ( msg.type ) {
	case 36:
	    return dpReadWrite( msg );

	case 5: {
	    GlgObject xf_list = ((GlgHISetupMessage) msg).inherited_xf_list;
	    // The role indexes the inherited transformation array. A list that is not a vector, or is
	    // too short, gives no transformation; for example, role 2 with a two-entry array gets
	    // null.
	    xform_obj = xf_list instanceof GlgVector && role < ((GlgVector) xf_list).array.length ?
		(GlgObject) ((GlgVector) xf_list).array[ role ] : null;
	    ret = 1;
	    break;
	}
	case 6:
	case 7:
	    ret = 1;
	    break;

	case 34:
	    // Only points with a tag search themselves; the message is still forwarded to the data
	    // value and tag below.
	    if ( tag_obj != null )
		dpFindTag( (GlgFindTagsMessage) msg );
	    break;

	case 24: case 25: case 26:	/* control points: a geometric point adds itself */
	    // Returns without forwarding, so the data value and tag never see these messages.
	    if ( type == 3 )
		((GlgContainer) ((GlgCreateCPSelectionMessage) msg).cpObjA).Add( this, 0, 0, null, null );
	    return 0;

	// These types are forwarded only, with no handling of their own, and return 0.
	case 29: case 30: case 31: case 32: case 33: case 35: case 41:
	    break;

	default:
	    // Unlisted types are neither handled nor forwarded.
	    return 0;
	}

	// Forwarding comes first so the data value has handled message 6 before dpTransform reads its
	// xf_value.
	if ( data_obj != null )
	    data_obj.obSendMessage( msg );
	if ( tag_obj != null )
	    tag_obj.obSendMessage( msg );

	// Reset drops xform_obj only after the data value and tag have seen the message.
	if ( msg.type == 6 )
	    dpTransform();
	else if ( msg.type == 7 )
	    xform_obj = null;
	return ret;
    }
}
