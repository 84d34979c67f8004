/*
 * Represents a named tag with a source string, comment, type byte, access byte, enabled and
 * skip-setup flags, and an optional linked object. A tag is built from arguments, copied from
 * another tag (cloning its linked object), or filled from a stream by tgReadWrite. SendMessage
 * routes setup messages to tgSetup, several traversal message types to tgTraverse, and stream
 * messages to tgReadWrite, so the linked object receives the setup and traversal messages the tag
 * gets. Attribute codes map to fields through GetSpecAttribute and SetSpecAttribute, with numeric
 * fields carried as double values.
 */
package com.syrilor;

public class GlgTag extends GlgObject implements GlgInterface {

    /**
     * Creates a tag of type 1 with access 0 and enabled set; skipSetup keeps its default false.
     */
    public GlgTag( String label, String source, String comment ) {
	object_kind = 36;    /* tag object type */
	object_level = 0;
	obCreate();
	tag_name = label;
	tag_source = source;
	tag_type = (byte) 1;

	this.comment = comment;
	enabled = true;
	access_type = (byte) 0;
    }


    public GlgTag( String label, String source, String comment, int type ) {
	object_kind = 36;
	object_level = 0;
	obCreate();
	// Type 0, and any value other than 1, 2 or 4, ends up as 1, the latter after reporting an
	// error; for example type 3 gives tag type 1, while type 4 keeps 4.
	switch( type )
	{
	case 0:
	    type = 1;
	    break;
	case 1:
	    tag_type = (byte) 1;
	    break;
	case 2:
	    tag_type = (byte) 2;
	    break;
	case 4:
	    tag_type = (byte) 4;
	    break;
	default:
	    GlgGlobal.ErrorHandler(
		       "Invalid tag type, using DATA_TAG type.", 2, null );
	    type = 1;
	}
	tag_name = label;
	tag_source = source;
	// This final assignment from the possibly adjusted type decides the stored tag type in every
	// case above.
	tag_type = (byte) type;
	this.comment = comment;
	enabled = true;
	access_type = (byte) 0;
	skipSetup = false;
    }

    /**
     * Copies every field of the given tag; the linked object is cloned through the same message
     * rather than shared, and stays null when the source has none.
     */
    GlgTag( GlgObject obj, GlgMessage msg ) {
	object_kind = 36;
	object_level = 0;
	tag_name = ( (GlgTag) obj ).tag_name;
	tag_source = ( (GlgTag) obj ).tag_source;
	tag_type = ( (GlgTag) obj ).tag_type;
	comment = ( (GlgTag) obj ).comment;

	linkedObject = ( ( (GlgTag) obj ).linkedObject == null )
	           ? null
	           : ( ( (GlgTag) obj ).linkedObject.obClone( msg ) );
	skipSetup = ( (GlgTag) obj ).skipSetup;
	enabled = ( (GlgTag) obj ).enabled;
	access_type = ( (GlgTag) obj ).access_type;
    }

    public GlgObject Clone( GlgMessage msg ) {
	return new GlgTag( this, msg );
    }

    /**
     * Builds the tag entirely from the stream carried by the message.
     */
    GlgTag( GlgMessage msg ) {
	object_kind = 36;
	object_level = 0;
	tgReadWrite( msg );
    }

    /* Stream type 36 writes; otherwise the fields are read. Older file
     * versions (message type 37) lack some fields, which get defaults. */
    int tgReadWrite( GlgMessage msg ) {
	// Fields are handled in a fixed order (name, type, source, comment, skipSetup, linked object,
	// enabled, access), and reading must follow the same order as writing.
	if( ( (GlgSLMessage) msg ).stream.mode == 36 )
	    ( (GlgSLMessage) msg ).stream.WriteString( tag_name, null );
	else
	    tag_name = ( (GlgSLMessage) msg ).stream
		.ReadString( null );

        if( msg.type == 37 &&
            ( (GlgSLMessage) msg ).file_version < 74 )
            tag_type = 1;
        else {
	    if( ( (GlgSLMessage) msg ).stream.mode == 36 )
		( (GlgSLMessage) msg ).stream.WriteByte( tag_type );
	    else
		tag_type = ( (GlgSLMessage) msg ).stream
		    .ReadByte();
        }

	if( ( (GlgSLMessage) msg ).stream.mode == 36 )
	    ( (GlgSLMessage) msg ).stream.WriteString( tag_source, null );
	else
	    tag_source = ( (GlgSLMessage) msg ).stream
		.ReadString( null );
	if( ( (GlgSLMessage) msg ).stream.mode == 36 )
	    ( (GlgSLMessage) msg ).stream.WriteString( comment, null );
	else
	    comment = ( (GlgSLMessage) msg ).stream
		.ReadString( null );
	if( ( (GlgSLMessage) msg ).stream.mode == 36 )
	    ( (GlgSLMessage) msg ).stream.WriteByte( skipSetup ? (byte) 1
	                                           : (byte) 0 );
	else
	    skipSetup = ( (GlgSLMessage) msg ).stream
		.ReadByte() != ((byte)0);

	if( ( (GlgSLMessage) msg ).stream.mode == 36 )
	    ( (GlgSLMessage) msg ).stream.WriteObject( linkedObject );
	else
	    linkedObject = ( (GlgSLMessage) msg ).stream
		.ReadObject();

        // For example, a type 37 read at file version 90 reads the tag type and enabled flag but
        // defaults access to 0.
        if( msg.type == 37 &&
	    ( (GlgSLMessage) msg ).file_version < 88 )
            enabled = true;
        else {
	    if( ( (GlgSLMessage) msg ).stream.mode == 36 )
		( (GlgSLMessage) msg ).stream.WriteByte( enabled ? (byte) 1
		                                       : (byte) 0 );
	    else
		enabled = ( (GlgSLMessage) msg ).stream
		    .ReadByte() != ((byte)0);
        }

        if( msg.type == 37 &&
	    ( (GlgSLMessage) msg ).file_version < 103 )
            access_type = 0;
        else {
	    if( ( (GlgSLMessage) msg ).stream.mode == 36 )
		( (GlgSLMessage) msg ).stream.WriteByte( access_type );
	    else
		access_type = ( (GlgSLMessage) msg ).stream
		    .ReadByte();
	}

	return 0;
    }

    int tgSetup( GlgMessage msg ) {
	// Setup messages reach the linked object only when skipSetup is off; traversal in tgTraverse
	// ignores that flag.
	if( !skipSetup && linkedObject != null )
	    linkedObject.obSendMessage( msg );

	return 0;
    }

    int tgTraverse( GlgMessage msg ) {
	if( linkedObject != null )
	    linkedObject.obSendMessage( msg );
	return 0;
    }

    public Object GetSpecAttribute( int attr ) {
	switch( attr )
	{
	// Codes 233 and 261 both refer to the source string.
	case 233:
	case 261:
	    return tag_source;
	case 260:
	    return tag_name;
	case 262:
	    return comment;
	case 263:
	    // Numeric and flag fields are returned as new double values, with flags given as 1.0 or
	    // 0.0.
	    return GlgUtil.NewDoubleValue( skipSetup ? 1.0 : 0.0 );
	case 264:
	    return linkedObject;
	case 267:
	    return GlgUtil.NewDoubleValue( tag_type );
        case 284:
            return GlgUtil.NewDoubleValue( enabled ? 1.0 : 0.0 );
        case 435:
            return GlgUtil.NewDoubleValue( access_type );
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return null;
	}
    }

    public boolean SetSpecAttribute( int attr, Object val ) {
	switch( attr )
	{
	case 233:
	case 261:
	    tag_source = (String) val;
	    return true;
	case 260:
	    tag_name = (String) val;
	    return true;
	case 262:
	    comment = (String) val;
	    return true;
	case 263:
	    // The double is truncated to int first, so 0.5 gives false while 1.5 gives true.
	    skipSetup = (int) ( (GlgDouble) val ).dvalue != 0;
	    return true;
	case 264:
	    linkedObject = (GlgObject) val;
	    return true;
	case 267:
	    // The value is truncated and narrowed to a byte, so 2.7 stores 2.
	    tag_type = (byte) (int) ( (GlgDouble) val ).dvalue;
	    return true;
        case 284:
            enabled = (int) ( (GlgDouble) val ).dvalue != 0;
            return true;
        case 435:
            access_type = (byte) (int)( (GlgDouble) val ).dvalue;
            return true;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    return false;	      
	}
    }

    public int SendMessage( GlgMessage msg ) {
	// Message types not listed leave the tag unchanged and return 0.
	switch( msg.type )
	{
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 35:
	case 41:
	    return tgTraverse( msg );
	case 5:
	case 6:
	case 7:
	    return tgSetup( msg );
	case 36:
	    return tgReadWrite( msg );
	default:
	    break;
	}
	return 0;
    }

    String tag_name;
    String tag_source;
    byte tag_type;          /* type of the tag */
    byte access_type;
    String comment;
    GlgObject linkedObject;
    boolean skipSetup;
    boolean enabled;
}
