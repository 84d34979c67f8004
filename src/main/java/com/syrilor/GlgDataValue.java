/*
 * Abstract base for three kinds of data value, chosen by the type byte: 1 for string, 2 for double
 * and 3 for geometric x/y/z. Each kind can carry an optional tag object and an optional alarm
 * object. dvLoad builds a new subclass instance from a stream, and which fields are present
 * depends on the file version. dvReadWrite streams an existing instance in the newest layout.
 * SendMessage handles setup, transform, reset, search and read/write messages itself, and forwards
 * most of them on to the tag and alarm objects.
 */
package com.syrilor;

/* Data value type keys: 1 - SDataValue, 2 - DDataValue, 3 - GDataValue.
   Stream mode 36 means saving, any other mode means loading. */

public abstract class GlgDataValue extends GlgObject implements GlgInterface
{
	/**
	 * Subclass key; every cast to GlgSDataValue, GlgDDataValue or GlgGDataValue in the switches
	 * relies on this matching the object's real subclass.
	 */
	byte		type;
	GlgObject	tag_obj;
	GlgObject	alarm_obj;

	/**
	 * The type byte is read first because it selects both the subclass and the payload layout.
	 * Version gates: from 71 a tag object is read, from 50 to 70 a plain tag string, and below 50
	 * no tag; an alarm object from 80; the UTF-8 byte for strings from 84. Example: a version 60
	 * file with type 2 gives a type byte, a tag string and one double, producing a GlgDDataValue
	 * with a GlgTag and a null alarm.
	 */
	static GlgObject dvLoad(GlgMessage _msg)
	{
		GlgDataValue	obj = null;
		byte			type = 0;
		String			tag_text = null;
		String			value = null;
		double			dvalue = 0.0;
		double			geo_x = 0.0;
		double			geo_y = 0.0;
		double			geo_z = 0.0;
		GlgObject		user_obj = null;
		GlgObject		alarm_obj = null;
	    boolean			utf8 = false;

		GlgSLMessage	msg = (GlgSLMessage)_msg;
		GlgStream		stream = msg.stream;
	
		if ( stream.mode == 36 )
			stream.WriteByte( type );
		else type = stream.ReadByte();
	
		int version = msg.file_version;
	    if ( version >= 71 )
		{
			if ( stream.mode == 36 )
				stream.WriteObject( user_obj );
			else user_obj = stream.ReadObject();
		}
		else if ( version >= 50 )
		{
			/* Older formats store the tag as a plain string. */
			if ( stream.mode == 36 )
				stream.WriteString( tag_text, null );
			else tag_text = stream.ReadString( null );
	
			// A null string means no tag; otherwise the same text is passed as both of the first
			// two GlgTag arguments.
			if ( tag_text != null )
				user_obj = new GlgTag( tag_text, tag_text, null );
		}
		if ( version >= 80 )
		{
			if ( stream.mode == 36 )
				stream.WriteObject( alarm_obj );
			else alarm_obj = stream.ReadObject();
		}
	
		switch ( type )
		{
		case 2:
			if ( stream.mode == 36 )
				stream.WriteDouble( dvalue );
			else dvalue = stream.ReadDouble();
			obj = new GlgDDataValue( dvalue );
			break;

		case 3:
			if ( stream.mode == 36 )
				stream.WriteDouble( geo_x );
			else geo_x = stream.ReadDouble();
			if ( stream.mode == 36 )
				stream.WriteDouble( geo_y );
			else geo_y = stream.ReadDouble();
			if ( stream.mode == 36 )
				stream.WriteDouble( geo_z );
			else geo_z = stream.ReadDouble();
			obj = new GlgGDataValue( geo_x, geo_y, geo_z );
			break;

		case 1:
			// Before version 84 utf8 stays false, so the string is read with a null encoding.
			if ( version >= 84 )
			{
				if ( stream.mode == 36 )
					stream.WriteByte(( byte )( utf8 ? 1: 0 ));
				else utf8 = stream.ReadByte() != 0;
			}
			if ( stream.mode == 36 )
				stream.WriteString( value, utf8? "UTF-8": null );
			else value = stream.ReadString( utf8? "UTF-8": null );
			obj = new GlgSDataValue( value );
			((GlgSDataValue)obj).utf8 = utf8;
			break;

		default:
			/* Supposedly can never get here! */
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			// An unknown type returns null, and the tag and alarm just read are discarded.
			return null;
		}

		// Tag and alarm are read before the payload but can only be attached once the subclass
		// object exists.
		obj.tag_obj = user_obj;
		obj.alarm_obj = alarm_obj;
		
		return obj;
	}
		
	/**
	 * Streams the fields in a fixed order with no version checks: type, tag object, alarm object,
	 * then payload, and for strings always the UTF-8 byte. Writing and reading must keep this same
	 * order. Always returns 0.
	 */
	int dvReadWrite( GlgMessage _msg )
	{
		GlgSLMessage	msg = (GlgSLMessage)_msg;
		GlgStream		stream = msg.stream;

		if ( stream.mode == 36 )
			stream.WriteByte( type );
		else type = stream.ReadByte();

	    if ( stream.mode == 36 )
	    	stream.WriteObject( tag_obj );
	    else tag_obj = stream.ReadObject();

	    if ( stream.mode == 36 )
	    	stream.WriteObject( alarm_obj );
	    else alarm_obj = stream.ReadObject();

		switch ( type )
		{
		case 2:
			if ( stream.mode == 36 )
				stream.WriteDouble( ((GlgDDataValue)this).value );
			else ((GlgDDataValue)this).value = stream.ReadDouble();
			break;

		case 3:
			if ( stream.mode == 36 )
				stream.WriteDouble( ((GlgGDataValue)this).value.x );
			else ((GlgGDataValue)this).value.x = stream.ReadDouble();
			if ( stream.mode == 36 )
				stream.WriteDouble( ((GlgGDataValue)this).value.y );
			else ((GlgGDataValue)this).value.y = stream.ReadDouble();
			if ( stream.mode == 36 )
				stream.WriteDouble( ((GlgGDataValue)this).value.z );
			else ((GlgGDataValue)this).value.z = stream.ReadDouble();
			break;

		case 1:
			if ( stream.mode == 36 )
				stream.WriteByte(( byte )( ((GlgSDataValue)this).utf8 ? 1 : 0 ));
			else ((GlgSDataValue)this).utf8 = stream.ReadByte() != 0;
			if ( stream.mode == 36 )
				stream.WriteString( ((GlgSDataValue)this).value, ((GlgSDataValue)this).utf8? "UTF-8": null );
			else ((GlgSDataValue)this).value = stream.ReadString( ((GlgSDataValue)this).utf8? "UTF-8": null );
			break;

		default:
			/* Supposedly can never get here! */
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    break;
		}
	
		return 0;
	}
	
	/**
	 * Builds the subclass from the type using its copy constructor, copying the string UTF-8 flag
	 * explicitly, then takes tag and alarm from obClone; null ones stay null. An unknown type
	 * returns null.
	 */
	public GlgObject Clone( GlgMessage msg )
	{
		GlgDataValue	dv = null;
		
		switch ( type )
		{
		case 2: dv = new GlgDDataValue( this ); break;
		case 3: dv = new GlgGDataValue( this ); break;
		case 1:
			dv = new GlgSDataValue( this );
			((GlgSDataValue)dv).utf8 = ((GlgSDataValue)this).utf8;
			break;
		default:
			/* Supposedly can never get here! */
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    return null;
		}
		
		dv.tag_obj = tag_obj == null? null: tag_obj.obClone( msg );
		dv.alarm_obj = alarm_obj == null? null: alarm_obj.obClone( msg );

		return dv;
	}

	/**
	 * Returns at once after an earlier match has set stop_search. A match is tested only when
	 * tag_match_type is 1, comparing search_name with the tag source or the tag name as
	 * use_tag_source chooses; a null search_name matches any tag. With stop_on_first, a match sets
	 * stop_search so that later data values return early.
	 */
	public int dvFindTag( GlgMessage _msg )
	{
		GlgFindTagsMessage	msg = (GlgFindTagsMessage)_msg;
		if ( msg.stop_search )
			return 0;	/* found, stop search */

		GlgObject	tag_obj = this.tag_obj;
		if ( tag_obj != null )
		{
			String	matched_name = null;
			if ( msg.tag_match_type == 1 )
			{
				matched_name = msg.use_tag_source?
					((GlgTag)tag_obj).tag_source: ((GlgTag)tag_obj).tag_name;

				if ( msg.search_name == null ||
					 ( msg.search_name == null ? matched_name == null:
						   matched_name != null &&
						   msg.search_name.equals( matched_name )))
				{
					obAddTag( msg );
					if ( msg.stop_on_first )
						msg.stop_search = true;
				}
			}
	    
			// Forwarded whether or not this tag matched, so objects under the tag are searched
			// too.
			tag_obj.obSendMessage( msg );
		}

		if ( alarm_obj != null )
			alarm_obj.obSendMessage( msg );
		
		return 0;
	}

	/**
	 * A null search_name matches any alarm; otherwise it is compared with the string value held by
	 * the data object of the alarm xform's obj1 data point, and the cast chain requires that
	 * structure.
	 */
	public int dvFindAlarm( GlgMessage _msg )
	{
		GlgFindResMessage	msg = (GlgFindResMessage)_msg;
		GlgObject			alarm_obj = this.alarm_obj;

		if ( alarm_obj != null )
		{
			if ( msg.search_name == null ||
				 msg.search_name.equals( ((GlgSDataValue)((GlgDataPoint)((GlgXform)alarm_obj).obj1).data_obj).value ))
				obAddAlarm( msg );

			alarm_obj.obSendMessage( msg );
		}
	
		if ( tag_obj != null )
			tag_obj.obSendMessage( msg );
		
		return 0;
	}

	/* Returns the value of the spec attribute with the given ID. */
	
	public Object GetSpecAttribute( int attr_id )
	{
		switch ( attr_id )
		{
		case 278:	/* UTF-8 flag */
			// Only string values have the flag; other types return null.
			return type == 1? GlgUtil.NewDoubleValue( ((GlgSDataValue)this).utf8? 1: 0 ): null;

		case 259:
			return tag_obj;
	    
		case 273:
			return alarm_obj;

		case 142:
			// The type is readable as a double but can't be set (see 281).
			return GlgUtil.NewDoubleValue( type );
			
			/* Bindings that can go to Tag. */
	        
	    case 233:
	    // These IDs are passed to the tag, giving null when there is no tag.
	    case 260:
	    case 261:
	    case 262:
	    case 263:
	    case 264:
	    case 267:
	    case 284:
	    case 435:
	        return tag_obj == null? null: ((GlgInterface)tag_obj).GetSpecAttribute( attr_id );
		}
	
		/* Supposedly can never get here! */
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		return null;
	}
	
	/**
	 * Returns true when the value is stored, and false for the type, for the UTF-8 flag on a
	 * non-string, for a binding ID with no tag, and for unknown IDs.
	 */
	public boolean SetSpecAttribute( int attr_id, Object val )
	{
		switch ( attr_id )
		{
		case 142:
			return false;	/* Can't set */
			
		case 278:	/* UTF-8 flag */
			// The double is truncated before the test: 0.5 becomes 0 and clears the flag, while
			// 1.0 sets it.
			if ( type == 1 )
				((GlgSDataValue)this).utf8 = (int)((GlgDouble)val).dvalue != 0;
			else return false;
			
			return true;
			
		case 259:
			tag_obj = (GlgObject)val;
			break;

		case 273:
			alarm_obj = (GlgObject)val;
			break;

			/* Bindings that can go to Tag. */
	        
		case 233:
		case 260:
		case 261:
		case 262:
		case 263:
		case 264:
		case 267:
		case 284:
		case 435:
			return tag_obj == null? false:
				((GlgInterface)tag_obj).SetSpecAttribute( attr_id, val );

		default:
			/* Supposedly can never get here! */
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			return false;
		}

		return true;
	}
	
	/**
	 * Returns 1 after transform and reset, the helper's result for 34 to 36, and 0 otherwise.
	 */
	public int SendMessage( GlgMessage _msg )
	{
		int		ret = 0;
	
		switch ( _msg.type )
		{
		case 5:		/* hierarchy setup */
			if ( ((GlgHISetupMessage)_msg).mark_data_changed )
				needs_update = true;

			if ( tag_obj != null )
			{
				// Parent tags are flushed with false before the setup is forwarded to the tag.
				obFlushParentTags( false );
				tag_obj.obSendMessage( _msg );
			}
			if ( alarm_obj != null )
				alarm_obj.obSendMessage( _msg );
			
			break;

		   case 6:	/* hierarchy transform */
		   {
			   // With an xform present, the xform computes xf_value. Geometric values use the
			   // matrix when there is one, otherwise only the listed xform types; any other type
			   // is reported and xf_value is set to value unchanged.
			   if ( xform != null )
			   {
				   switch ( type )
				   {
				   case 2:
					   ((GlgXform)xform).xfTransformDData( this );
					   break;

				   case 3:
					   if ( ((GlgXform)xform).matrix != null )
						   ((GlgMatrix)((GlgXform)xform).matrix).mtTransformGPoint( ((GlgGDataValue)this).value, ((GlgGDataValue)this).xf_value );
					   else switch( ((GlgXform)xform).type )
					   {
					   case 24:
					   case 52:
					   case 56:
					   case 58:
					   case 62:
						   ((GlgXform)xform).xfTransformGData( this );
						   break;
					
					   default:
						   GlgGlobal.ErrorHandler( "Constraints loop is detected.", 2, null );
						   ((GlgGDataValue)this).xf_value.CopyFrom( ((GlgGDataValue)this).value );
					   }
					   break;

				   case 1:
					   ((GlgXform)xform).xfTransformSData( this );
					   break;
					
				   default:
					   /* Supposedly can never get here! */
					   GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				   }
			   }
			   else switch ( type )
			   {
			   // With no xform, xf_value is simply value; for geometric values the components are
			   // copied into the existing xf_value point.
			   case 2: ((GlgDDataValue)this).xf_value = ((GlgDDataValue)this).value; break;
			   case 1: ((GlgSDataValue)this).xf_value = ((GlgSDataValue)this).value; break;
			   case 3:
				   ((GlgGDataValue)this).xf_value.x = ((GlgGDataValue)this).value.x;
				   ((GlgGDataValue)this).xf_value.y = ((GlgGDataValue)this).value.y;
				   ((GlgGDataValue)this).xf_value.z = ((GlgGDataValue)this).value.z;
				   break;
				
			   default:
			       /* Supposedly can never get here! */
				   GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			   }

			// Tag and alarm are updated only after this value is transformed, so xfProcessAlarm
			// checks the new xf_value.
			if ( _msg.type == 6 )
			{
				if ( tag_obj != null )
					tag_obj.obSendMessage( _msg );
				if ( alarm_obj != null )
				{
					alarm_obj.obSendMessage( _msg );
					/* Check the alarm state for the new value. */
					((GlgXform)alarm_obj).xfProcessAlarm( this );
				}
			}
			   
			ret = 1;
		   } break;
		
		   // These message types are only forwarded to the tag and alarm.
		   case 29:
		   case 30:
		   case 31:
		   case 32:
		   case 33:
		   case 41:

			   if ( tag_obj != null )
				   tag_obj.obSendMessage( _msg );
			   if ( alarm_obj != null )
				   alarm_obj.obSendMessage( _msg );
			   break;

		   case 7:	/* reset change flags */
			   // Clears the change flag and drops the string's transformed value; when flush_tags
			   // is set, parent tags are flushed with true before the tag sees the message.
			   needs_update = false;
			   if ( type == 1 )
				   ((GlgSDataValue)this).xf_value = null;

			   if ( tag_obj != null )
			   {
				   if ( flush_tags )
					   obFlushParentTags( true );
				   tag_obj.obSendMessage( _msg );
			   }
			   if ( alarm_obj != null )
				   alarm_obj.obSendMessage( _msg );

			   ret = 1;
			   break;
				
		   case 34:	/* find tags */
			   ret = dvFindTag( _msg );
			   break;

		   case 35:	/* find alarms */
			   ret = dvFindAlarm( _msg );
			   break;
				
		   case 36:	/* read/write */
			   ret = dvReadWrite( _msg );
			   break;
		}
	
		return ret;
	}
}
