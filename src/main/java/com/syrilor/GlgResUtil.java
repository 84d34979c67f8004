/*
 * Resolves slash-separated resource paths on graphics objects, gets or sets their typed values,
 * and looks up tags and alarms. The get and set helpers wrap a value in a cached GlgTypedValue and
 * pack it with the name into a GlgResOPMessage. They pass that message to obStartResourceOP, which
 * handles "$config/" names and global flags, and obResourceOP then walks the path one token at a
 * time, recursing into found child objects or object-valued attributes. The last token is applied
 * by obPerformResourceOP for data values and points, or by obPerformAttributeOP for attributes.
 * The message and typed value come from GlgUtil's cache and go back to it when the call ends, so
 * they are valid only during one operation.
 */
package com.syrilor;

/**
 * Holds only static helpers and declares no fields; the shared state they touch lives in GlgGlobal
 * and in the objects passed in.
 */
class GlgResUtil
{

/*----------------------------------------------------------------------*/
/* Utility functions */
/*----------------------------------------------------------------------*/

	// Returns a GlgObject value.
	static GlgObject obGetIndexedResourceGen( GlgObject container_object, String name, int index, boolean required )
	{
		// The lookup asks for type 4, which makes obGetTypedResourceGen send a get-object message,
		// so the result is the indexed resource object itself and not its value.
		String newname = GlgUtil.CreateIndexedName( name, index );
		return ( GlgObject ) obGetTypedResourceGen( container_object, newname, 4, required, false, false );
	}

	/**
	 * Resolves the name against the editor context chosen by its prefix (see GetResourceObject)
	 * and returns the resource object. gen_obj only decides whether a failed lookup is reported;
	 * write_access is passed through to the lookup.
	 */
	static Object GetResource( String name, boolean gen_obj, boolean write_access )
	{
		GlgObject res_obj;
		// The cached GlgObjectRef carries the rest of the name, with its prefix removed, back from
		// GetResourceObject in its ptr field.
		GlgObjectRef objref = ( GlgObjectRef ) GlgUtil.GetCacheObject( 7 );
		res_obj = GetResourceObject( name, objref );
		// The remainder is read out before the holder goes back to cache kind 7, because the
		// cached holder may be reused afterwards.
		String res_name = ( String ) objref.ptr;

		if ( objref != null )
		{
			GlgUtil.FreeCacheObject( objref, 7 );
			objref = null;
		}

		if ( res_obj == null )
			return null;

		// generate_error is false here, so the only message on failure is the one below, which
		// quotes the full name with its prefix.
		GlgObject ret = ( GlgObject ) obGetTypedResourceGen( res_obj, res_name, 4, false, write_access, false );
		if ( ret == null && gen_obj )
			GlgGlobal.ErrorHandler( "Can't find named resource " + name + ".", 2, null );
		return ret;
	}

	// Returns resource object.

	static GlgObject GetResourceObject( String name, GlgObjectRef objref )
	{
		// If the name starts with "/", get the resource from the edit object, otherwise get it from the selected object.
		int name_idx = 0;
		// Prefix rules, traced: "/a" uses the edit object and leaves "a"; "." or "./a" uses the
		// selected object; "~" or "~/a" uses the null edit object fetched with false; "$configX"
		// uses the config array and drops seven characters. Any other name, including ".a", uses
		// the selected object and keeps the whole name.
		GlgObject res_obj = null;
		boolean from_sel_obj = true;

		// An empty or null name is rejected before charAt runs, so the switch below never sees an
		// empty string.
		if ( name == null || name.length() == 0 )
		{
			GlgGlobal.ErrorHandler( "No resource name specified.", 2, null );
			return null;
		}

		switch ( name.charAt( name_idx ) )
		{
		  case '/':
			from_sel_obj = false;
			res_obj = GlgUtil.GetNullEditObject( null, true );
			name_idx++;
			break;

		  case '.':
		  case '~':
		  {
			int len = name.length();
			// '.' and '~' count as a prefix only when they stand alone or are followed by '/';
			// ".a" leaves from_sel_obj true and is resolved on the selected object with its dot
			// kept.
			if ( len == 1 || name.charAt( 1 ) == '/' )
			{
				from_sel_obj = false;
				if ( name.charAt( 0 ) == '.' )
					res_obj = GlgGlobal.selected_object;
				else
					res_obj = GlgUtil.GetNullEditObject( null, false );
				// Both '.' and '~' need a target object; a missing one is reported as no
				// selection.
				if ( res_obj == null )
				{
					GlgGlobal.ErrorHandler( "No object selected.", 2, null );
					return null;
				}

				// Steps past the prefix character and then past one slash, so "./a" leaves "a" and
				// "." leaves an empty remainder, which later makes the operation act on the object
				// itself.
				if ( ++name_idx < len && name.charAt( name_idx ) == '/' )
					name_idx++;
			}
			break;
		  }

		  case '$':
			if ( name.startsWith( "$config" ) )
			{
				from_sel_obj = false;
				res_obj = GlgGlobal.config_array;
				// Seven is the length of "$config", so "$config/x" leaves "/x"; the config array
				// becomes the container and obStartResourceOP strips that leading slash.
				name_idx += 7;
			}
			break;
		}

		// Reached for names without a recognized prefix, and for '$' names that do not start with
		// "$config".
		if ( from_sel_obj )
		{
			res_obj = GlgGlobal.selected_object;
			if ( res_obj == null )
			{
				GlgGlobal.ErrorHandler( "No object selected.", 2, null );
				return null;
			}
		}

		// objref may be null when the caller only wants the container object.
		if ( objref != null )
			objref.ptr = name.substring( name_idx );

		return res_obj;
	}

	// Generic typed resource function
	static Object obGetTypedResourceGen( GlgObject container_object, String name, int type, boolean generate_error, boolean write_access, boolean descend_read_refs )
	{
		// The cached typed value receives the result; its type tells the operation which kind of
		// value is expected.
		GlgTypedValue tvp = ( GlgTypedValue ) GlgUtil.GetCacheObject( 8 );
		tvp.type = type;

		// Type 4 requests the object itself (message 43, get object). Any other type requests a
		// value (44, get value), which obPerformResourceOP returns as a String reference, a new
		// GlgDouble or a new GlgPoint copy.
		GlgResOPMessage resop = ( GlgResOPMessage ) GlgUtil.NewMessage( type != 4 ? 44 : 43 );
		resop.name = name;
		resop.generate_error = generate_error;
		resop.vp = tvp;
		// descend_read_refs is inverted into reference_map, which obResourceOP copies into each
		// find-resource message.
		resop.reference_map = ! descend_read_refs;
		resop.write_access = write_access;

		Object result_obj;
		// The result is copied out of tvp before tvp goes back to the cache, since tvp is reused
		// by later calls.
		if ( obStartResourceOP( container_object, resop ) )
			result_obj = tvp.value;
		else
			result_obj = null;

		// Messages go back to cache kind 14 and typed values to kind 8, the same kinds used
		// throughout this class.
		GlgUtil.FreeCacheObject( resop, 14 );
		resop = null;

		if ( tvp != null )
		{
			GlgUtil.FreeCacheObject( tvp, 8 );
			tvp = null;
		}
		return result_obj;
	}

	// Generic set resource function
	static boolean obSetTypedResourceGen( GlgObject container_object, String name, int type, double value, boolean event_flag, boolean write_access )
	{
		// Boxes the double in a cached GlgDouble, delegates to the Object overload, and returns
		// the GlgDouble to cache kind 4 once the call is done.
		GlgDouble v = GlgUtil.NewDoubleValue( value );
		boolean ret = obSetTypedResourceGen( container_object, name, type, v, event_flag, write_access );

		if ( v != null )
		{
			GlgUtil.FreeCacheObject( v, 4 );
			v = null;
		}

		return ret;
	}

	static boolean obSetTypedResourceGen( GlgObject container_object, String name, int type, Object value, boolean event_flag, boolean write_access )
	{
		GlgTypedValue tvp = ( GlgTypedValue ) GlgUtil.GetCacheObject( 8 );
		tvp.type = type;
		tvp.value = value;

		// event_flag selects message 46 (set value if changed), which skips the write and the
		// change message when the value already matches, unless the object has alwaysChanged;
		// false selects a plain set (45).
		GlgResOPMessage resop = ( GlgResOPMessage ) GlgUtil.NewMessage( event_flag ? 46 : 45 );
		resop.name = name;
		// Setters always report lookup errors and set reference_map to true.
		resop.generate_error = true;
		resop.vp = tvp;
		resop.reference_map = true;
		resop.write_access = write_access;

		boolean finished = obStartResourceOP( container_object, resop );

		if ( tvp != null )
		{
			GlgUtil.FreeCacheObject( tvp, 8 );
			tvp = null;
		}
		GlgUtil.FreeCacheObject( resop, 14 );
		resop = null;

		return finished;
	}

	/**
	 * Stores an object as the attribute value: with type 4 and message 45, obPerformAttributeOP
	 * does not descend into the attribute's current object but replaces it, and it accepts only
	 * attributes whose value type is 1.
	 */
	static boolean obSetOAttribute( GlgObject container_object, String name, GlgObject value )
	{
		GlgTypedValue tvp = ( GlgTypedValue ) GlgUtil.GetCacheObject( 8 );
		tvp.type = 4;
		tvp.value = value;

		GlgResOPMessage resop = ( GlgResOPMessage ) GlgUtil.NewMessage( 45 );
		resop.name = name;
		resop.generate_error = true;
		resop.vp = tvp;
		resop.reference_map = true;
		resop.write_access = true;

		boolean finished = obStartResourceOP( container_object, resop );

		if ( tvp != null )
		{
			GlgUtil.FreeCacheObject( tvp, 8 );
			tvp = null;
		}
		GlgUtil.FreeCacheObject( resop, 14 );
		resop = null;

		return finished;
	}

	/**
	 * Stores a type-10 value, which obPerformAttributeOP accepts only for attributes whose value
	 * type is also 10; reference_map is false here, unlike in the other setters.
	 */
	static boolean obSetJOAttribute( GlgObject container_object, String name, Object value )
	{
		GlgTypedValue tvp = ( GlgTypedValue ) GlgUtil.GetCacheObject( 8 );
		tvp.type = 10;
		tvp.value = value;

		GlgResOPMessage resop = ( GlgResOPMessage ) GlgUtil.NewMessage( 45 );
		resop.name = name;
		resop.generate_error = true;
		resop.vp = tvp;
		resop.reference_map = false;
		resop.write_access = true;

		boolean finished = obStartResourceOP( container_object, resop );

		if ( tvp != null )
		{
			GlgUtil.FreeCacheObject( tvp, 8 );
			tvp = null;
		}
		GlgUtil.FreeCacheObject( resop, 14 );
		resop = null;

		return finished;
	}

	// Set resource from a specified data object or matrix
	static boolean obSetResourceFromObjectGen( GlgObject container_object, String name, Object source_obj, boolean same_value_check, boolean write_access )
	{
		// A null source is reported and rejected before its object_kind is read.
		if ( source_obj == null )
		{
			GlgGlobal.ErrorHandler( "NULL object", 2, null );
			return false;
		}

		boolean status = true;

		// Kinds 2 and 3 are the data values and data points cast below, and kind 4 is treated as a
		// matrix; any other kind is rejected with an error.
		switch ( (( GlgObject )source_obj).object_kind )
		{
		  case 2:
		  case 3:
		  {
			GlgTypedValue tvp = ( GlgTypedValue ) GlgUtil.GetCacheObject( 8 );

			// A data point carries its own type, but its value is held in its data_obj, so each
			// case below reads through data_obj for kind 3.
			int data_type = ( source_obj instanceof GlgDataPoint ) ? 
										 (( GlgDataPoint ) source_obj).type : 
										 (( GlgDataValue ) source_obj).type;

			switch ( data_type )
			{
			  case 1:
				tvp.type = 1;
				tvp.value = ( (( GlgObject )source_obj).object_kind == 2 ) ? 
							  (( GlgSDataValue ) source_obj).value :
							  (( GlgSDataValue )(( GlgDataPoint ) source_obj).data_obj).value;
				break;

			  case 2:
				tvp.type = 2;
				// Only the double case allocates a holder, a cached GlgDouble that is freed after
				// the operation; string and point values are passed as references.
				tvp.value = GlgUtil.NewDoubleValue( ( (( GlgObject )source_obj).object_kind == 2 ) ? 
							  (( GlgDDataValue ) source_obj).value :
							  (( GlgDDataValue )(( GlgDataPoint ) source_obj).data_obj).value );
				break;

			  case 3:
				tvp.type = 3;
				tvp.value = ( (( GlgObject )source_obj).object_kind == 2 ) ? 
							  (( GlgGDataValue ) source_obj).value :
							  (( GlgGDataValue )(( GlgDataPoint ) source_obj).data_obj).value;
				break;

			  default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			}

			// same_value_check selects message 46, so an equal value causes no write and no change
			// message.
			GlgResOPMessage resop = ( GlgResOPMessage ) GlgUtil.NewMessage( same_value_check ? 46 : 45 );
			resop.name = name;
			resop.generate_error = true;
			resop.vp = tvp;
			resop.reference_map = true;
			resop.write_access = write_access;

			// status stays true for the data cases only if the operation finished; the matrix case
			// sets it to false only when the target is missing.
			status = obStartResourceOP( container_object, resop );

			// The type is checked again to find the double case, the only one whose holder must go
			// back to cache kind 4.
			if ( ( ( source_obj instanceof GlgDataPoint ) 
				   ? (( GlgDataPoint ) source_obj).type
				   : ( ( GlgDataValue ) source_obj).type ) == 2 
				 && tvp.value != null )
			{
				GlgUtil.FreeCacheObject( tvp.value, 4 );
				tvp.value = null;
			}
			if ( tvp != null )
			{
				GlgUtil.FreeCacheObject( tvp, 8 );
				tvp = null;
			}

			GlgUtil.FreeCacheObject( resop, 14 );
			resop = null;

			break;
		  }
		  case 4:
		  {
			// The target matrix resource is looked up with errors reported, and the source is
			// copied into it, so the target keeps its identity and is not replaced.
			GlgObject matrix_obj = ( GlgObject ) obGetTypedResourceGen( container_object, name, 4, true, false, false );
			if ( matrix_obj == null )
			{
				status = false;
				break;
			}
			// With same_value_check, a matrix that mtEqual finds equal (called with 0.0) is left
			// untouched and sends no change message.
			if ( same_value_check && (( GlgMatrix ) matrix_obj).mtEqual( ( GlgObject ) source_obj, 0.0 ) )
				break;
			(( GlgMatrix ) matrix_obj).CopyMatrix( ( GlgMatrix ) source_obj );
			// The change message is sent only after a real copy.
			GlgMessage.msChange( matrix_obj );
			break;
		  }
		  default:
			GlgGlobal.ErrorHandler( "Can't set " + name + " attribute: invalid type.", 2, null );
			return false;
		}

		return status;
	}

	// Start the requested "res_op" on the "container_object".
	// A leading '/' is stripped; "$config/" names are resolved in the config array.

	static boolean obStartResourceOP( GlgObject container_object, GlgResOPMessage res_op )
	{
		// With an empty name the operation acts on the container. A get-object returns it
		// unchanged; other operations on a data point act on its data_obj, so a transformed-value
		// request then uses the data-value branch.
		String name = res_op.name;
		if ( name == null || name.length() == 0 )
		{
			if ( res_op.type == 43 || container_object == null || container_object.object_kind != 3 )
				return obPerformResourceOP( container_object, res_op );

			return obPerformResourceOP( ( (( GlgDataPoint) container_object).data_obj), res_op );
		}

		// Only one leading slash is removed.
		if ( name.charAt( 0 ) == '/' )
			name = name.substring( 1 );

		// check for special "$config/xxx" string

		if ( name.charAt( 0 ) == '$' && name.startsWith( "$config/" ) )
		{
			// Eight is the length of "$config/"; the config array replaces whatever container was
			// passed in.
			container_object = GlgGlobal.config_array;
			name = name.substring( 8 );

			// For set-value only, four names are redirected to the ResObj inside their holder
			// objects; for example "$config/GlgHScrollbar" becomes "GlgHScrollbarHolder/ResObj".
			if ( res_op.type == 45 )
			{
				if ( name != null && "GlgHScrollbar" != null ? name.equals( "GlgHScrollbar" ) : name == "GlgHScrollbar" )
					name = "GlgHScrollbarHolder/ResObj";
				else if ( name != null && "GlgVScrollbar" != null ? name.equals( "GlgVScrollbar" ) : name == "GlgVScrollbar" )
					name = "GlgVScrollbarHolder/ResObj";
				else if ( name != null && "GlgDefaultFontTable" != null ? name.equals( "GlgDefaultFontTable" ) : name == "GlgDefaultFontTable" )
					name = "GlgDefaultFontTableHolder/ResObj";
				else if ( name != null && "GlgIndexedColorTable" != null ? name.equals( "GlgIndexedColorTable" ) : name == "GlgIndexedColorTable" )
					name = "GlgDefaultIndexedColorTableHolder/ResObj";
			}

			// check for special GlgGlobal settings

			GlgTypedValue tvp = res_op.vp;

			// These names are not looked up in the config array: they read or write GlgGlobal
			// fields directly and must use type 2. A set treats a value as true when its int
			// truncation is non-zero, so 0.5 becomes 0 and gives false. A get returns a new
			// GlgDouble holding 1.0 or 0.0, and any other operation type falls through to the
			// normal lookup.
			if ( name.equals( "GlgSwingUsage" ) )
			{
				if ( tvp.type != 2 )
				{
					GlgGlobal.ErrorHandler( "Invalid  <" + name + "> resource type assumption. ", 2, null );
					return false;
				}

				if ( res_op.type == 45 )
				{
					GlgGlobal.use_swing = ( ( int ) ( ( GlgDouble ) tvp.value ).dvalue != 0 );
					return true;
				}
				if ( res_op.type == 44 )
				{
					tvp.value = GlgUtil.NewDoubleValue( GlgGlobal.use_swing ? 1.0 : 0.0 );
					return true;
				}
			}
			else if ( name.equals( "GlgSwingTooltip" ) || name.equals( "GlgNativeTooltip" ) )
			{
				if ( tvp.type != 2 )
				{
					GlgGlobal.ErrorHandler( "Invalid  <" + name + "> resource type assumption. ", 2, null );
					return false;
				}

				if ( res_op.type == 45 )
				{
					// native_tooltip keeps the truncated number as a byte rather than as a flag,
					// and the get returns that same number; both tooltip names share this field.
					GlgGlobal.native_tooltip = ( byte ) ( int ) ( ( GlgDouble ) tvp.value ).dvalue;
					return true;
				}
				if ( res_op.type == 44 )
				{
					tvp.value = GlgUtil.NewDoubleValue( GlgGlobal.native_tooltip );
					return true;
				}
			}
			else if ( name.equals( "GlgLockUsage" ) )
			{
				if ( tvp.type != 2 )
				{
					GlgGlobal.ErrorHandler( "Invalid  <" + name + "> resource type assumption. ", 2, null );
					return false;
				}

				if ( res_op.type == 45 )
				{
					GlgGlobal.use_lock = ( ( int ) ( ( GlgDouble ) tvp.value ).dvalue != 0 );
					return true;
				}
				if ( res_op.type == 44 )
				{
					tvp.value = GlgUtil.NewDoubleValue( GlgGlobal.use_lock ? 1.0 : 0.0 );
					return true;
				}
			}
			else if ( name.equals( "GlgNativeGradient" ) )
			{
				if ( tvp.type != 2 )
				{
					GlgGlobal.ErrorHandler( "Invalid  <" + name + "> resource type assumption. ", 2, null );
					return false;
				}

				if ( res_op.type == 45 )
				{
					GlgGlobal.native_gradient = ( ( int ) ( ( GlgDouble ) tvp.value ).dvalue != 0 );
					return true;
				}
				if ( res_op.type == 44 )
				{
					tvp.value = GlgUtil.NewDoubleValue( GlgGlobal.native_gradient ? 1.0 : 0.0 );
					return true;
				}
			}
		}

		// The stripped or remapped name is written back into the message, because obResourceOP
		// reads the name only from there.
		res_op.name = name;

		// A container object is required for named resources.

		if ( container_object == null )
		{
			GlgGlobal.ErrorHandler( "Null object.", 2, null );
			return false;
		}

		return obResourceOP( container_object, res_op );
	}

	static boolean obResourceOP( GlgObject container_object, GlgResOPMessage res_op )
	{
		// If the name has '/', it consists of more than one token:
		// only the first token is looked up here, the rest is processed on the found object.

		GlgObject found_resource;
		// found_kind is 1 once a child object or attribute for the current token exists, and 0
		// otherwise; success needs both found_kind and finished.
		int found_kind = 0;
		boolean finished = false;

		String orig_name = res_op.name;
		String symb_id = orig_name;

		boolean generate_error = res_op.generate_error;

		// if name contains more than one token, just get the first token

		int slash_pos = orig_name.indexOf( '/' );
		// For "a/b/c", symb_id is "a" and "b/c" is resolved recursively on whatever "a" turns out
		// to be.
		if ( slash_pos != -1 )
			symb_id = orig_name.substring( 0, slash_pos );
		else
		{
		// Special case: "XfValue..." names get the transformed value.

			if ( res_op.type == 44 && 
							orig_name.charAt( 0 ) == 'X' && orig_name.startsWith( "XfValue" ) )
			{
				res_op.type = 47;
				finished = obPerformResourceOP( container_object, res_op );
				res_op.type = 44;
				return finished;
			}
		}

		// Children are searched by name for reads and for multi-token paths; a single-token write
		// skips the search and is resolved only as an attribute or an indexed name.
		if ( ! res_op.write_access || slash_pos != -1 )
		{
			GlgFindResMessage findres_mes = ( GlgFindResMessage ) GlgUtil.NewMessage( 33 );
			findres_mes.search_name = symb_id;
			findres_mes.reference_map = res_op.reference_map;

			// A data point is searched through its data_obj unless raw access is requested or the
			// point is hidden.
			GlgObject obj_for_find_res = ( container_object.object_kind != 3 || res_op.raw_access || container_object.hidden )
				? container_object
				: ( ( GlgDataPoint ) container_object).data_obj;

			obj_for_find_res.obSendMessage( findres_mes );

			found_resource = ( GlgObject ) findres_mes.result;
			found_kind = 1;

			GlgUtil.FreeCacheObject( findres_mes, 14 );
			findres_mes = null;
		}
		else
		{
			found_resource = null;
			found_kind = 0;
		}

		if ( found_resource != null )
		{
			if ( slash_pos != -1 )
			{
				// The message name is narrowed to the remainder for the recursion and restored
				// afterwards, because one message object is shared by every level; raw_access is
				// cleared so that only the first step can be raw.
				res_op.name = orig_name.substring( slash_pos + 1 );
				res_op.raw_access = false;

				finished = obResourceOP( found_resource, res_op );

				res_op.name = orig_name;
			}
			else
			{
				finished = obPerformResourceOP( found_resource, res_op );
			}
		}
		else // no object was found
		{
			GlgObjectRef objref = ( GlgObjectRef ) GlgUtil.GetCacheObject( 7 );

			// check for attribute names.

			int attr_type = GlgAttribute.obGetAttrTypeByName( container_object, symb_id, objref, res_op.raw_access );
			int attr_value_type = objref.lvalue;

			if ( objref != null )
			{
				GlgUtil.FreeCacheObject( objref, 7 );
				objref = null;
			}

			if ( attr_type == 0 ) // invalid name
			{
				// An unknown name that contains '%' is treated as an indexed template, and indices
				// 0, 1, 2 and so on are tried until one fails. For example, if items 0 and 1 exist
				// and item 2 does not, two operations run and the call succeeds; if item 0 is
				// missing, the call fails. Only index 0 reports errors.
				res_op.raw_access = false;
				// try the indexed extension for the name
				if ( orig_name.indexOf( '%' ) != -1 )
				{
					int index = 0;
					while ( true )
					{
						res_op.name = GlgUtil.CreateIndexedName( orig_name, index );
						res_op.generate_error = ( index == 0 );
						finished = obResourceOP( container_object, res_op );
						if ( finished )
							index++;
						else
						{
							if ( index == 0 )
								found_kind = 0;
							else
							{
								finished = true; // done traversing
								found_kind = 1;
							}
							break;
						}
					}
					// now found_kind == 0 if unsuccessful
				}
				else
					found_kind = 0; // failure was not in subresource
			}
			else if ( slash_pos == -1 ) // attr was found, but no subresources specified
			{
				// Attribute type 495 with no further tokens goes to obPerformResourceOP on the
				// container instead of through the attribute path.
				if ( attr_type == 495 )
				{
					found_kind = 1;
					finished = obPerformResourceOP( container_object, res_op );
				}
				else
				{
					found_kind = 1;

					// The message's attribute fields are set for this call and set back to this
					// level's values afterwards, in case nested operations changed them.
					int saved_type = attr_type;
					int saved_value_type = attr_value_type;
					res_op.attr_type = attr_type;
					res_op.attr_value_type = attr_value_type;

					finished = obPerformAttributeOP( container_object, res_op );

					res_op.attr_type = saved_type;
					res_op.attr_value_type = saved_value_type;
				}
			}
			else // attr was found, subresource string found
			{
				// A path can continue only through an attribute whose value type is 1 (object);
				// any other value type ends the lookup as not found.
				if ( attr_value_type != 1 ) // attr is not an object
				{
					found_kind = 0;
				}
				else
				{
					GlgObject attr_obj = ( GlgObject ) GlgAttribute.obGetAttributeGen( container_object, attr_type, attr_value_type,
															  		 	res_op.generate_error, res_op.raw_access );
					found_kind = ( attr_obj != null ) ? 1 : 0;

					if ( found_kind != 0 )
					{
						res_op.name = orig_name.substring( slash_pos + 1 );
						// For attribute 495, the next token is looked up with raw access, which is
						// switched off again once that recursion returns.
						if ( attr_type == 495 )
						{
							res_op.raw_access = true;
							finished = obResourceOP( attr_obj, res_op );

							// Must switch to cooked access for following iterations

							res_op.raw_access = false;
						}
						else
						{
							res_op.raw_access = false;
							finished = obResourceOP( attr_obj, res_op );
						}

						res_op.name = orig_name;
					}
				}
			}

			// A not-found error is reported only at the level where neither a child nor an
			// attribute matched, and only when this level asked for errors; its wording depends on
			// write_access.
			if ( found_kind == 0 && generate_error )
			{
				if ( res_op.write_access )
				{
					GlgGlobal.ErrorHandler( "Can't find " + orig_name + " attribute.", 2, null );
				}
				else
				{
					GlgGlobal.ErrorHandler( "Can't find named resource " +
																 orig_name + ".", 2, null );
				}
			}
		}

		if ( slash_pos != -1 )
			res_op.name = orig_name;

		// A found resource whose operation failed also returns false, but it produces no not-found
		// message here.
		return ( found_kind != 0 && finished );
	}

	// Performs the operation on a data object; a data point is replaced by its data object.

	static boolean obPerformResourceOP( GlgObject container_object, GlgResOPMessage res_op )
	{
		String name;
		GlgTypedValue tvp;
		int error;

		tvp = res_op.vp;

		op_switch:
		switch ( res_op.type )
		{
	  case 43:    // get object
		// Get-object returns the container itself, even when it is null; a non-object type is
		// error 0, which is reported only when generate_error is set.
		if ( tvp.type != 4 )
		{
			error = 0;
			break;
		}
		tvp.value = container_object;
		return true;

	  case 44:    // get value
        // For the get and set operations, a data point is replaced by its data_obj, and any kind
        // other than a data value or data point is error 1.
        if ( container_object == null )
		{
			error = 1;
			break;
		}

		switch ( container_object.object_kind )
		{
		  case 2:
			break;
		  case 3:
			container_object = (( GlgDataPoint ) container_object).data_obj;
			break;
		  default:
			error = 1;
			break op_switch;
		}

		// The stored type must equal the requested one; for example, asking for a double (2) from
		// a string value (1) gives error 2.
		if ( (( GlgDataValue ) container_object).type != tvp.type )
		{
			error = 2;
			break;
		}

		switch ( tvp.type )
		{
		  case 1:
			tvp.value = (( GlgSDataValue ) container_object).value;
			return true;

		  case 2:
			// Doubles and points come back as new objects from NewDoubleValue and NewPointCopy,
			// while strings are returned by reference.
			tvp.value = GlgUtil.NewDoubleValue( (( GlgDDataValue ) container_object).value );
			return true;

		  case 3:
			tvp.value = GlgUtil.NewPointCopy( (( GlgGDataValue ) container_object).value );
			return true;

		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			return true;
		}

	  case 45:    // set value
        if ( container_object == null )
		{
			error = 1;
			break;
		}

		switch ( container_object.object_kind )
		{
		  case 2:
			break;
		  case 3:
			container_object = (( GlgDataPoint ) container_object).data_obj;
			break;
		  default:
			error = 1;
			break op_switch;
		}

		if ( (( GlgDataValue ) container_object).type != tvp.type )
		{
			error = 2;
			break;
		}

		switch ( tvp.type )
		{
		  case 1:
			(( GlgSDataValue ) container_object).value = ( String ) tvp.value;
			break;

		  case 2:
			(( GlgDDataValue ) container_object).value = (( GlgDouble ) tvp.value).dvalue;
			break;

		  case 3:
			(( GlgGDataValue ) container_object).value.CopyFrom( ( GlgPoint ) tvp.value );
			break;

		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}
		// A plain set always sends the change message, even when the value is the same.
		GlgMessage.msChange( container_object );

		return true;

	  case 46:    // set value if changed
        if ( container_object == null )
		{
			error = 1;
			break;
		}

		switch ( container_object.object_kind )
		{
		  case 2:
			break;
		  case 3:
			container_object = (( GlgDataPoint ) container_object).data_obj;
			break;
		  default:
			error = 1;
			break op_switch;
		}

		if ( (( GlgDataValue ) container_object).type != tvp.type )
		{
			error = 2;
			break;
		}

		switch ( tvp.type )
		{
		  case 1:
		  {
			String old_value = (( GlgSDataValue ) container_object).value;
			// Strings compare with equals, or by reference when either side is null, so null to
			// null counts as unchanged; alwaysChanged forces the write and the change message
			// anyway.
			if ( ! container_object.alwaysChanged &&
				 ( old_value != null && tvp.value != null
				   ? old_value.equals( ( String ) tvp.value )
				   : old_value == ( String ) tvp.value ) )
				return true;

			(( GlgSDataValue ) container_object).value = ( String ) tvp.value;
			GlgMessage.msChange( container_object );
			return true;
		  }
		  case 2:
		  {
			// Doubles compare exactly with ==, so 1.0 and 1.0000001 count as a change.
			if ( ! container_object.alwaysChanged &&
				 (( GlgDDataValue ) container_object).value == (( GlgDouble ) tvp.value).dvalue )
				return true;

			(( GlgDDataValue ) container_object).value = (( GlgDouble ) tvp.value).dvalue;
			GlgMessage.msChange( container_object );
			return true;
		  }
		  case 3:
		  {
			GlgPoint old_point = (( GlgGDataValue ) container_object).value;

			// Points count as unchanged only when x, y and z are all exactly equal; otherwise the
			// new point is copied in.
			if ( ! container_object.alwaysChanged &&
				 old_point.x == (( GlgPoint ) tvp.value).x &&
				 old_point.y == (( GlgPoint ) tvp.value).y &&
				 old_point.z == (( GlgPoint ) tvp.value).z )
				return true;

			old_point.CopyFrom( ( GlgPoint ) tvp.value );
			GlgMessage.msChange( container_object );
			return true;
		  }

		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			return true;
		}

	  case 47:    // get transformed value
        if ( container_object == null )
		{
			error = 1;
			break;
		}

		// Transformed values are readable only once di_setup is set; before that, the call reports
		// an error and returns false.
		if ( ! container_object.di_setup )
		{
			GlgGlobal.ErrorHandler( "XfValue is not setup yet.", 2, null );
			return false;
		}

		// Unlike get-value, a data point is not unwrapped here: the point's own xf_value is read,
		// typed by the point's own type.
		switch ( container_object.object_kind )
		{
		  case 2:
			if ( ( ( GlgDataValue ) container_object).type != tvp.type )
			{
				error = 2;
				break;
			}

			switch ( tvp.type )
			{
			  case 1:
				tvp.value = (( GlgSDataValue ) container_object).xf_value;
				return true;
			  case 2:
				tvp.value = GlgUtil.NewDoubleValue( (( GlgDDataValue ) container_object).xf_value );
				return true;
			  case 3:
				tvp.value = GlgUtil.NewPointCopy( (( GlgGDataValue ) container_object).xf_value );
				return true;
			  default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				return true;
			}

		  case 3:
			if ( (( GlgDataPoint ) container_object).type != tvp.type )
			{
				error = 2;
				break;
			}

			switch ( tvp.type )
			{
			  case 1:
				tvp.value = (( GlgSDataPoint ) container_object).xf_value;
				return true;
			  case 2:
				tvp.value = GlgUtil.NewDoubleValue( (( GlgDDataPoint ) container_object).xf_value );
				return true;
			  case 3:
				tvp.value = GlgUtil.NewPointCopy( (( GlgGDataPoint ) container_object).xf_value );
				return true;
			  default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				return true;
			}

		  default:
			error = 1;
			break;
		}
		// Execution reaches this line only through a break that has already set error.
		break;

	  // An unknown operation type is reported as an internal error but still returns true.
	  default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		return true;
	}

	/*---------------------------------------------------------------------*/
	/* Generate an error */
	/*---------------------------------------------------------------------*/

	if ( res_op.name == null )
		name = "null";
	else
		name = res_op.name;

	// Error 0 is reported only when generate_error is set, while errors 1 and 2 are always
	// reported; every path here returns false.
	switch ( error )
	{
	  case 0:
	  {
		if ( res_op.generate_error )
		{
			GlgGlobal.ErrorHandler( "Resource <" + name + "> is not an object.", 2, null );
		}
		break;
	  }
	  case 1:
	  {
		GlgGlobal.ErrorHandler( "Can't get/set <" + name + "> resource.", 2, null );
		break;
	  }
	  case 2:
	  {
		GlgGlobal.ErrorHandler( "Invalid  <" + name + "> resource type assumption. ", 2, null );
		break;
	  }
	  default:
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		break;
	}

	return false;
	}


	// Performs the operation on an attribute of the container object.

	static boolean obPerformAttributeOP( GlgObject container_object, GlgResOPMessage res_op )
	{
		int attr_type, value_type;
		String name;
		GlgObject resource_object, attr_value_obj;
		GlgTypedValue tvp;
		GlgDataValue value;
		String value_str1;
		int error;

		value = null;
		resource_object = container_object;
		// attr_type and attr_value_type come from the message fields set by obResourceOP just
		// before this call.
		attr_type = res_op.attr_type;

		// for a data point, use its data object except for the listed attributes

		if ( resource_object.object_kind == 3 && ! res_op.raw_access )
			switch ( attr_type )
			{
			  case 12:
			  case 156:
			  case 270:
				break;

			  default:
				resource_object = (( GlgDataPoint ) resource_object).data_obj;
				break;
			}

		value_type = res_op.attr_value_type;
		tvp = res_op.vp;

		// Object attribute: perform the operation on the attribute object

		if ( value_type == 1 && ( res_op.type != 45 || tvp.type != 4 ) )
		{
			attr_value_obj = ( GlgObject ) GlgAttribute.obGetAttributeGen( resource_object, attr_type, 1, 
																		   res_op.generate_error, res_op.raw_access );
			if ( attr_value_obj != null && attr_value_obj.object_kind == 3 && res_op.type != 43 )
			{
				attr_value_obj = (( GlgDataPoint ) attr_value_obj).data_obj;
			}

			return obPerformResourceOP( attr_value_obj, res_op );
		}

		error_check:
		{
		switch ( res_op.type )
		{
	  case 43:    // get object: only for Java object attributes
	  {
		// Get-object succeeds only for type-10 attributes, whose value is returned unchanged.
		if ( tvp.type == 4 && value_type == 10 )
		{
			tvp.value = GlgAttribute.obGetAttributeGen( resource_object, attr_type, 10, 
														true, res_op.raw_access );
			return true;
		}

		if ( res_op.generate_error )
		{
			error = 0;
			break error_check;
		}
		return false;
	  }

	  case 44:    // get value
	  {
		// The requested type must match the stored one: string (1) needs value type 2, double (2)
		// value type 3 or 4, and point (3) value type 7.
		switch ( tvp.type )
		{
		  case 1:
			if ( value_type != 2 )
			{
				error = 2;
				break error_check;
			}
			tvp.value = GlgAttribute.obGetAttributeGen( resource_object, attr_type, 2, 
														true, res_op.raw_access );
			break;

		  case 2:
			if ( value_type != 3 && value_type != 4 )
			{
				error = 2;
				break error_check;
			}
			tvp.value = GlgAttribute.obGetAttributeGen( resource_object, attr_type, value_type, 
														true, res_op.raw_access );
			break;

		  case 3:
			if ( value_type != 7 )
			{
				error = 2;
				break error_check;
			}
			tvp.value = GlgAttribute.obGetAttributeGen( resource_object, attr_type, 7, 
														true, res_op.raw_access );
			// The point is copied so the caller cannot change the attribute's own point.
			tvp.value = GlgUtil.NewPointCopy( ( GlgPoint ) tvp.value );
			break;

		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}
		break;
	  }

	  case 45:    // set value
	  {
		// Before hi_setup, every accepted type is written directly with obSetAttributeGen. After
		// it, string and double writes go through GlgExecute.ExecuteAttrOp, while object and
		// type-10 writes stay direct.
		if ( ! resource_object.hi_setup )
		{
			switch ( tvp.type )
			{
			  case 1:
				if ( value_type != 2 )
				{
					error = 2;
					break error_check;
				}
				GlgAttribute.obSetAttributeGen( resource_object, attr_type, 2, tvp.value, res_op.raw_access );
				break;

			  case 2:
				// Here a double needs value type 3 exactly; value type 4, which get-value accepts,
				// is rejected on set.
				if ( value_type != 3 )
				{
					error = 2;
					break error_check;
				}
				GlgAttribute.obSetAttributeGen( resource_object, attr_type, 3, tvp.value, res_op.raw_access );
				break;

			  case 4:
				if ( value_type != 1 )
				{
					error = 2;
					break error_check;
				}
				GlgAttribute.obSetAttributeGen( resource_object, attr_type, 1, tvp.value, res_op.raw_access );
				break;

			  case 10:
				if ( value_type != 10 )
				{
					error = 2;
					break error_check;
				}
				GlgAttribute.obSetAttributeGen( resource_object, attr_type, 10, tvp.value, res_op.raw_access );
				break;

			  default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			}
			break;
		}

		switch ( tvp.type )
		{
		  case 1: {
			// Cached string or double data values only wrap the new value for ExecuteAttrOp, and
			// they go back to cache kinds 10 and 9 right after it.
			value = ( GlgSDataValue ) GlgUtil.GetCacheObject( 10 );
			(( GlgSDataValue ) value).value = ( String ) tvp.value;
			break;
		  }
		  case 2: {
			value = ( GlgDDataValue ) GlgUtil.GetCacheObject( 9 );
			(( GlgDDataValue ) value).value = (( GlgDouble ) tvp.value).dvalue;
			break;
		  }
		  case 4: {
			if ( value_type != 1 )
			{
				error = 2;
				break error_check;
			}
			GlgAttribute.obSetAttributeGen( resource_object, attr_type, 1, tvp.value, res_op.raw_access );
			return true;
		  }
		  case 10: {
			if ( value_type != 10 )
			{
				error = 2;
				break error_check;
			}
			GlgAttribute.obSetAttributeGen( resource_object, attr_type, 10, tvp.value, res_op.raw_access );
			return true;
		  }
		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}

		GlgExecute.ExecuteAttrOp( resource_object, null, value, attr_type, 1, 2, 0, 0, 0,
												 res_op.raw_access, false );

		switch ( tvp.type )
		{
		  case 1:
			if ( value != null )
			{
				GlgUtil.FreeCacheObject( value, 10 );
				value = null;
			}
			break;

		  case 2:
			if ( value != null )
			{
				GlgUtil.FreeCacheObject( value, 9 );
				value = null;
			}
			break;

		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}
		break;
	  }

	  case 46:    // set value if changed
	  {
		// Set-if-changed reads the current value first; strings compare with equals, and doubles
		// compare by their int truncations. For example, 2.3 and 2.7 both truncate to 2 and cause
		// no write, while 2.9 to 3.0 does write.
		if ( ! resource_object.hi_setup )
		{
			switch ( tvp.type )
			{
			  case 1:
			  {
				if ( value_type != 2 )
				{
					error = 2;
					break error_check;
				}
				value_str1 = ( String ) GlgAttribute.obGetAttributeGen( resource_object, attr_type, 2, true, false );
				if ( value_str1 != null && ( String ) tvp.value != null
					 ? value_str1.equals( ( String ) tvp.value )
					 : value_str1 == ( String ) tvp.value )
					break;
				GlgAttribute.obSetAttributeGen( resource_object, attr_type, 2, tvp.value, res_op.raw_access );
				break;
			  }
			  case 2:
			  {
				if ( value_type != 3 )
				{
					error = 2;
					break error_check;
				}
				// The old value arrives as a GlgDouble, and its number is read out before it goes
				// back to cache kind 4.
				GlgDouble old_value = ( GlgDouble ) GlgAttribute.obGetAttributeGen( resource_object, attr_type, 3, true, false );
				double _value = old_value.dvalue;
				if ( old_value != null )
				{
					GlgUtil.FreeCacheObject( old_value, 4 );
					old_value = null;
				}
				if ( ( int ) _value != ( int ) (( GlgDouble ) tvp.value).dvalue )
					GlgAttribute.obSetAttributeGen( resource_object, attr_type, 3, tvp.value, res_op.raw_access );
				break;
			  }

			  default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			}
			break;
		}

		switch ( tvp.type )
		{
		  case 1:
		  {
			value_str1 = ( String ) GlgAttribute.obGetAttributeGen( resource_object, attr_type, 2, true, res_op.raw_access );
			if ( value_str1 != null && ( String ) tvp.value != null
				 ? value_str1.equals( ( String ) tvp.value )
				 : value_str1 == ( String ) tvp.value )
				return true;
			// After setup, a new uncached data value carries the changed value into ExecuteAttrOp.
			value = new GlgSDataValue( ( String ) tvp.value );
			break;
		  }
		  case 2:
		  {
			GlgDouble old_value = ( GlgDouble ) GlgAttribute.obGetAttributeGen( resource_object, attr_type, 3, true,
																				res_op.raw_access );
			double _value = old_value.dvalue;
			if ( old_value != null )
			{
				GlgUtil.FreeCacheObject( old_value, 4 );
				old_value = null;
			}
			if ( ( int ) _value == ( int ) (( GlgDouble ) tvp.value).dvalue )
				return true;
			value = new GlgDDataValue( (( GlgDouble ) tvp.value).dvalue );
			break;
		  }
		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}

		GlgExecute.ExecuteAttrOp( resource_object, null, value, attr_type, 1, 2, 0, 0, 0,
												 res_op.raw_access, false );
		break;
	  }

	  // Any other operation type, including get transformed value, does nothing and returns true.
	  default:
		break;
	}
		return true;
		}

	/*---------------------------------------------------------------------*/
	/* Generate an error */
	/*---------------------------------------------------------------------*/

	if ( res_op.name == null )
		name = "null";
	else
		name = res_op.name;

	// Error 0 comes only from get-object on an attribute that is not type 10; every other code is
	// reported as a type mismatch.
	switch ( error )
	{
	  case 0:
		GlgGlobal.ErrorHandler( "Attribute <" + name + "> is not an object.", 2, null );
		break;
	  default:
		GlgGlobal.ErrorHandler( "Invalid <" + name + "> resource type assumption. ", 2, null );
		break;
	}

	return false;
	}

	// Gets an object resource and checks its object type and data subtype (0: any).
	static GlgObject obGetTypedResource( GlgObject container_object, String name, int obj_type, int data_type,
										 boolean generate_error, boolean descend_read_refs )
	{
		// The object is fetched first, and its kind and subtype are checked afterwards.
		GlgObject res_obj = ( GlgObject ) obGetTypedResourceGen( container_object, name, 4, generate_error, false, descend_read_refs );
		if ( res_obj == null )
			return null;

		int error = 0;

		type_check:
		{
			// When obj_type differs from the actual kind, a few conversions are allowed. A data
			// value (2) accepts a data point, unwrapped to its data_obj, or a text (15), unwrapped
			// through its text data point; 49 accepts kinds 9 and 10, and 50 accepts 13 and 46.
			// Anything else is error 1.
			if ( obj_type != 0 && res_obj.object_kind != obj_type )
			{
				switch ( obj_type )
				{
				  case 2:
					switch ( res_obj.object_kind )
					{
					  case 3:
						res_obj = (( GlgDataPoint ) res_obj).data_obj;
						break;
					  case 15:
						res_obj = (( GlgDataPoint ) (( GlgText ) res_obj).text_data_obj).data_obj;
						break;
					  default:
						error = 1;
						break type_check;
					}
					break;

				  case 49:
					if ( res_obj.object_kind != 9 && res_obj.object_kind != 10 )
					{
						error = 1;
						break type_check;
					}
					break;

				  case 50:
					if ( res_obj.object_kind != 13 && res_obj.object_kind != 46 )
					{
						error = 1;
						break type_check;
					}
					break;

				  default:
					error = 1;
					break type_check;
				}
			}

			// data_type 0 skips the subtype check.
			if ( data_type == 0 )
				return res_obj;

			// Subtypes are checked only for 2, 3, 15 and 49, and for 49 the type is read from the
			// list class when the kind is 10 and from the dynamic array class otherwise; any other
			// obj_type returns the object unchecked.
			switch ( obj_type )
			{
			  case 2:
				if ( (( GlgDataValue ) res_obj).type != data_type )
				{
					error = 2;
					break;
				}
				return res_obj;

			  case 3:
				if ( (( GlgDataPoint ) res_obj).type != data_type )
				{
					error = 2;
					break;
				}
				return res_obj;

			  case 15:
				if ( (( GlgText ) res_obj).type != data_type )
				{
					error = 2;
					break;
				}
				return res_obj;

			  case 49:
				if ( ( res_obj.object_kind == 10 ? (( GlgList ) res_obj).type : (( GlgDynArray ) res_obj).type ) != data_type )
				{
					error = 2;
					break;
				}
				return res_obj;

			  default:
				return res_obj;
			}
		}

		// Type errors are always reported here, whatever generate_error was, and the method
		// returns null.
		switch ( error )
		{
		  case 1:
			GlgGlobal.ErrorHandler( "Invalid type of the " + name + " resource.", 2, null );
			break;
		  case 2:
			GlgGlobal.ErrorHandler( "Invalid resource subtype of the " + name + " resource.", 2, null );
			break;
		  default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}
		return null;
	}

/*----------------------------------------------------------------------*/
/* Tag Access */
/*----------------------------------------------------------------------*/

/*
///////////////////////////////////////////////////////////////
//  Find an enabled tag with the specified name.
//  If none is found and active_flag is false, returns the best
//  disabled candidate.
///////////////////////////////////////////////////////////////
*/
static GlgObject cpFindEnabledTag( GlgObject tag_array, String tag_name, boolean data_flag, boolean active_flag )
{
	GlgObject tag_ref;

	// The first search uses mode 0; later searches use mode 3 after current_index has been moved
	// past the previous match, so the list cursor drives the scan forward.
	tag_ref = GlgDynArray.cpFindTag( tag_array, tag_name, data_flag, 0, 1, false );
	if ( tag_ref == null )
		return null;

	GlgObject tag_obj = ( (GlgDataValue) tag_ref ).tag_obj;
	if ( tag_obj == null )
	{
		GlgGlobal.ErrorHandler( "Null tag: " + tag_name, 1, null );
		return null;
	}

	// A tag is usable when it is enabled and bit 2 of its access_type is clear, and the first
	// usable match is returned at once.
	if ( ( (GlgTag) tag_obj ).enabled && ( ( (GlgTag) tag_obj ).access_type & 2 ) == 0 )
		return tag_ref;

	// With active_flag, only usable tags are returned; otherwise the first match is kept as the
	// fallback candidate.
	GlgObject candidate_ref = ( active_flag ) ? null : tag_ref;

	((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;
	// The scan runs until the cursor reaches the list end or no further match is found.
	while ( ( (GlgList) tag_array ).current_index != ( (GlgList) tag_array ).end
			&& ( tag_ref = GlgDynArray.cpFindTag( tag_array, tag_name, data_flag, 3, 1, false ) ) != null )
	{
		GlgObject next_tag_obj = ( (GlgDataValue) tag_ref ).tag_obj;
		if ( next_tag_obj == null )
		{
			GlgGlobal.ErrorHandler( "Null tag: " + tag_name, 1, null );
			((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;
			// A match without a tag object is reported and skipped, and the cursor is advanced
			// before continue so the loop still moves forward.
			continue;
		}

		if ( ( (GlgTag) next_tag_obj ).enabled 
			&& ( ( (GlgTag) next_tag_obj ).access_type & 2 ) == 0 )
			return tag_ref;

		if ( ! active_flag )
		{
			GlgObject candidate_tag_obj = ( (GlgDataValue) candidate_ref ).tag_obj;

			// The candidate is replaced when it has access bit 2 set and the new match does not,
			// or when it is disabled with the bit clear and the new match is enabled with the bit
			// clear.
			if ( ( ( (GlgTag) candidate_tag_obj ).access_type & 2 ) != 0
				 && ( ( (GlgTag) next_tag_obj ).access_type & 2 ) == 0 
				 || ( ( (GlgTag) candidate_tag_obj ).access_type & 2 ) == 0
				 && ! ( (GlgTag) candidate_tag_obj ).enabled
				 && ( ( (GlgTag) next_tag_obj ).access_type & 2 ) == 0
				 && ( (GlgTag) next_tag_obj ).enabled 
				)
				candidate_ref = tag_ref;
		}

		((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;
	}

	// Returns null when active_flag is set and nothing usable was found; the list cursor is left
	// where the scan stopped.
	return candidate_ref;
}

// Returns the value of the first enabled tag with the specified name, or null if none found.
static GlgDouble obGetDTag( GlgObject object, String search_tag )
{
	// A cached tag array is searched for a usable tag, and lsMakeCurrFirst is called on a hit;
	// without a cache, obCreateTagList is asked for a single match directly.
	GlgObject tag_array = object.obGetTagArray();
	GlgObject tag_ref;

	if ( tag_array != null )
	{
		tag_ref = cpFindEnabledTag( tag_array, search_tag, true, true );
		if ( tag_ref != null )
			((GlgList) tag_array ).lsMakeCurrFirst();
	}
	else
		tag_ref = object.obCreateTagList( search_tag, true, false, true, 1, false );

	if ( tag_ref == null )
	{
		GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
		return null;
	}

	// The value is read with a null name, so obStartResourceOP acts on the tag reference itself,
	// unwrapping a data point, and requests type 2; errors are off there, so the only message is
	// the one below.
	GlgDouble result = ( GlgDouble ) obGetTypedResourceGen( tag_ref, null, 2, false, false, false );

	if ( result == null )
	{
		GlgGlobal.ErrorHandler( "Error getting tag <" + search_tag + ">" + ".", 2, null );
	}

	return result;
}

// Sets all enabled tags with the specified name.
static boolean obSetDTag( GlgObject object, String search_tag, double new_value, boolean event_flag )
{
	GlgObject tag_ref, tag_array;
	// first_found records whether a cached tag array existed, and it decides how the cursor moves
	// after each match.
	boolean first_found = true;

	tag_array = object.obGetTagArray();

	if ( tag_array == null )
	{
		// Without a cache, a fresh list of every match is built, because find_only is false.
		tag_array = object.obCreateTagList( search_tag, true, false, false, 1, false );
		if ( tag_array == null )
		{
			GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
			GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
			return false;
		}
		first_found = false;
	}

	tag_ref = GlgDynArray.cpFindTag( tag_array, search_tag, true, 0, 1, false );
	if ( tag_ref == null )
	{
		GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
		GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
		return false;
	}

	// A reference without a tag object is set; one whose tag is disabled or has access bit 2 set
	// is skipped without an error.
	if ( ( ( GlgDataValue ) tag_ref ).tag_obj != null && 
			 ( ! ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).enabled ||
			   ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).access_type & 2 ) != 0
			 ) )
	{
		// Tag is disabled or its access type excludes setting, skip it.
	}
	else if ( ! obSetTypedResourceGen( tag_ref, null, 2, new_value, event_flag, false ) )
	{
		GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
		return false;
	}

	// With a cached array, the matched entry is handled by lsMakeCurrFirst; with a fresh list, the
	// cursor just steps to the next entry.
	if ( first_found )
		((GlgList) tag_array ).lsMakeCurrFirst();
	else
		((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;

	// Every further match up to the list end is handled the same way; the first failed set returns
	// false, and tags set before it keep their new value.
	while ( ((GlgList) tag_array ).current_index != ( (GlgList) tag_array ).end )
	{
		tag_ref = GlgDynArray.cpFindTag( tag_array, search_tag, true, 3, 1, true );
		if ( tag_ref == null )
			break;

		if ( ( ( GlgDataValue ) tag_ref ).tag_obj == null || 
				 ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).enabled &&
				   ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).access_type & 2 ) == 0
				 ) )
		{
			if ( ! obSetTypedResourceGen( tag_ref, null, 2, new_value, event_flag, false ) )
			{
				GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
				return false;
			}
		}

		if ( first_found )
			((GlgList) tag_array ).lsMakeCurrFirst();
		else
			((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;
	}

	return true;
}

/**
 * Same lookup as obGetDTag, but reads type 3, so the result is a new GlgPoint copy made by
 * NewPointCopy.
 */
static GlgPoint obGetGTag( GlgObject object, String search_tag )
{
	GlgObject tag_array = object.obGetTagArray();
	GlgObject tag_ref;

	if ( tag_array != null )
	{
		tag_ref = cpFindEnabledTag( tag_array, search_tag, true, true );
		if ( tag_ref != null )
			((GlgList) tag_array ).lsMakeCurrFirst();
	}
	else
		tag_ref = object.obCreateTagList( search_tag, true, false, true, 1, false );

	if ( tag_ref == null )
	{
		GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
		return null;
	}

	GlgPoint result = ( GlgPoint ) obGetTypedResourceGen( tag_ref, null, 3, false, false, false );

	if ( result == null )
	{
		GlgGlobal.ErrorHandler( "Error getting tag <" + search_tag + ">" + ".", 2, null );
	}

	return result;
}

// Sets all enabled tags with the specified name.
static boolean obSetGTag( GlgObject object, String search_tag, GlgPoint new_value, boolean event_flag )
{
	// Mirrors obSetDTag with a point value of type 3; data values copy the point into their own
	// object, so one instance serves every tag.
	GlgObject tag_ref, tag_array;
	boolean first_found = true;

	tag_array = object.obGetTagArray();
	if ( tag_array == null )
	{
		tag_array = object.obCreateTagList( search_tag, true, false, false, 1, false );
		if ( tag_array == null )
		{
			GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
			GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
			return false;
		}
		first_found = false;
	}

	tag_ref = GlgDynArray.cpFindTag( tag_array, search_tag, true, 0, 1, false );
	if ( tag_ref == null )
	{
		GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
		GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
		return false;
	}

	if ( ( ( GlgDataValue ) tag_ref ).tag_obj != null && 
			 ( ! ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).enabled ||
			   ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).access_type & 2 ) != 0
			 ) )
	{
		// Tag is disabled or its access type excludes setting, skip it.
	}
	else if ( ! obSetTypedResourceGen( tag_ref, null, 3, new_value, event_flag, false ) )
	{
		GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
		return false;
	}

	if ( first_found )
		((GlgList) tag_array ).lsMakeCurrFirst();
	else
		((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;

	while ( ((GlgList) tag_array ).current_index != ( (GlgList) tag_array ).end )
	{
		tag_ref = GlgDynArray.cpFindTag( tag_array, search_tag, true, 3, 1, true );
		if ( tag_ref == null )
			break;

		if ( ( ( GlgDataValue ) tag_ref ).tag_obj == null || 
				 ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).enabled &&
				   ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).access_type & 2 ) == 0
				 ) )
		{
			if ( ! obSetTypedResourceGen( tag_ref, null, 3, new_value, event_flag, false ) )
			{
				GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
				return false;
			}
		}

		if ( first_found )
			((GlgList) tag_array ).lsMakeCurrFirst();
		else
			((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;
	}

	return true;
}

/**
 * Same lookup as obGetDTag, reading type 1; the String returned is the stored reference, and a tag
 * holding a null string also returns null and reports the error below.
 */
static String obGetSTag( GlgObject object, String search_tag )
{
	GlgObject tag_array = object.obGetTagArray();
	GlgObject tag_ref;

	if ( tag_array != null )
	{
		tag_ref = cpFindEnabledTag( tag_array, search_tag, true, true );
		if ( tag_ref != null )
			((GlgList) tag_array ).lsMakeCurrFirst();
	}
	else
		tag_ref = object.obCreateTagList( search_tag, true, false, true, 1, false );

	if ( tag_ref == null )
	{
		GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
		return null;
	}

	String result = ( String ) obGetTypedResourceGen( tag_ref, null, 1, false, false, false );

	if ( result == null )
	{
		GlgGlobal.ErrorHandler( "Error getting tag <" + search_tag + ">" + ".", 2, null );
	}

	return result;
}

// Sets all enabled tags with the specified name.
static boolean obSetSTag( GlgObject object, String search_tag, String new_value, boolean event_flag )
{
	// Mirrors obSetDTag with a string value of type 1, using the same skip rules for disabled tags
	// and access bit 2.
	GlgObject tag_ref, tag_array;
	boolean first_found = true;

	tag_array = object.obGetTagArray();
	if ( tag_array == null )
	{
		tag_array = object.obCreateTagList( search_tag, true, false, false, 1, false );
		if ( tag_array == null )
		{
			GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
			GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
			return false;
		}
		first_found = false;
	}

	tag_ref = GlgDynArray.cpFindTag( tag_array, search_tag, true, 0, 1, false );
	if ( tag_ref == null )
	{
		GlgGlobal.ErrorHandler( "Can't find active tag <" + search_tag + ">" + ".", 2, null );
		GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
		return false;
	}

	if ( ( ( GlgDataValue ) tag_ref ).tag_obj != null && 
			 ( ! ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).enabled ||
			   ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).access_type & 2 ) != 0
			 ) )
	{
		// Tag is disabled or its access type excludes setting, skip it.
	}
	else if ( ! obSetTypedResourceGen( tag_ref, null, 1, new_value, event_flag, false ) )
	{
		GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
		return false;
	}

	if ( first_found )
		((GlgList) tag_array ).lsMakeCurrFirst();
	else
		((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;

	while ( ((GlgList) tag_array ).current_index != ( (GlgList) tag_array ).end )
	{
		tag_ref = GlgDynArray.cpFindTag( tag_array, search_tag, true, 3, 1, true );
		if ( tag_ref == null )
			break;

		if ( ( ( GlgDataValue ) tag_ref ).tag_obj == null || 
				 ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).enabled &&
				   ( ( ( GlgTag ) ((GlgDataValue) tag_ref).tag_obj ).access_type & 2 ) == 0
				 ) )
		{
			if ( ! obSetTypedResourceGen( tag_ref, null, 1, new_value, event_flag, false ) )
			{
				GlgGlobal.ErrorHandler( "Error setting tag <" + search_tag + ">" + ".", 2, null );
				return false;
			}
		}

		if ( first_found )
			((GlgList) tag_array ).lsMakeCurrFirst();
		else
			((GlgList) tag_array ).current_index = ((GlgList) tag_array ).current_index.next;
	}

	return true;
}

						/* find_only: if true, return the found item, or null if not found */
static GlgObject obGetTagObject( GlgObject object, String search_tag, boolean data_flag, 
							  boolean search_by_source, boolean find_only, int mode )
	{
		GlgObject tag_obj;

		// find_only with no name returns null at once; a name of exactly "*" becomes null, which
		// asks for all tags.
		if ( find_only && search_tag == null )
			return null;

		if ( search_tag != null )
			if ( search_tag.length() == 1 && search_tag.equals( "*" ) )
				search_tag = null;

		// When data_flag is set, any mode other than 1 is reported and replaced by 1.
		if ( data_flag && mode != 1 )
		{
			GlgGlobal.ErrorHandler( "Ignoring search by source for non-data tags.", 1, null );
			mode = 1;
		}

		// A name containing '*' or '?' is a wildcard pattern, such as "Temp*", and is matched by
		// lsFilter over a full list instead of by direct lookup.
		boolean wc_flag = ( search_tag != null && ( search_tag.indexOf( '*' ) != -1 || search_tag.indexOf( '?' ) != -1 ) );
		GlgObject dynarr = null;
		boolean is_copy = false;

		// Use the cached tag array where possible.

		if ( mode == 1 && ( find_only || ! search_by_source && ( search_tag == null || wc_flag ) ) )
		{
			// The cached tag array is used only in mode 1, and only for find-only or for a listing
			// without source search of all tags or a wildcard; an empty cache means no tags and
			// returns null.
			dynarr = object.obGetTagArray();
			if ( dynarr != null )
			{
				if ( ((dynarr.object_kind == 10) ? (( GlgList ) dynarr).size : (( GlgDynArray ) dynarr).size) == 0 )
					return null;

				if ( find_only )
				{
					if ( ! wc_flag ) // Look for a tag in tag cache
					{
						// A plain find-only name is searched in the cache with active_flag false,
						// so a disabled match can still be returned as a fallback.
						tag_obj = cpFindEnabledTag( dynarr, search_tag, data_flag, false );
						if ( tag_obj != null )
							(( GlgList ) dynarr).lsMakeCurrFirst();
						return tag_obj;
					}
				}
				else
				{
					// For all tags, the cache is converted directly; for a wildcard it is cloned
					// first, so the filter below works on a copy and not on the cached array.
					if ( search_tag == null )
						return GlgDynArray.cpConvertToArray( dynarr, is_copy );

					is_copy = true;
					dynarr = dynarr.obCloneTop( 4, null );
				}
			}
		}

		// With no usable cache, a list is built: a plain name asks obCreateTagList for that name
		// only, and a wildcard builds the full list and filters it.
		if ( dynarr == null )
		{
			is_copy = true;
			if ( ! wc_flag )
			{
				dynarr = object.obCreateTagList( search_tag, data_flag, search_by_source, find_only, mode, false );
				if ( find_only )
					return dynarr;
				return GlgDynArray.cpConvertToArray( dynarr, is_copy );
			}

			dynarr = object.obCreateTagList( null, data_flag, search_by_source, false, mode, false );
		}

		if ( dynarr == null )
			return null;

		// Filter kind 7 is used for data tags and 6 otherwise; in find-only mode the filter's
		// result is returned as is.
		tag_obj = (( GlgList ) dynarr).lsFilter( search_tag, data_flag ? 7 : 6, 
												   false, null, find_only );

		if ( find_only )
			return tag_obj;

		// An empty filtered list gives null instead of an empty array.
		if ( ((dynarr.object_kind == 10) ? (( GlgList ) dynarr).size : (( GlgDynArray ) dynarr).size) == 0 )
			return null;
		return GlgDynArray.cpConvertToArray( dynarr, is_copy );
	}

	static GlgObject obGetAlarmObject( GlgObject object, String search_tag, boolean find_first_only )
	{
		// Follows the same name rules as obGetTagObject, but always builds a fresh alarm list with
		// no cache, and converts it with the copy flag set.
		if ( find_first_only && search_tag == null )
			return null;

		if ( search_tag != null )
			if ( search_tag.length() == 1 && search_tag.equals( "*" ) )
				search_tag = null;

		boolean wc_flag = ( search_tag != null && ( search_tag.indexOf( '*' ) != -1 || search_tag.indexOf( '?' ) != -1 ) );
		GlgObject dynarr = null, tag_obj;

		if ( ! wc_flag )
		{
			dynarr = object.obCreateAlarmList( search_tag, find_first_only );
			if ( find_first_only )
				return dynarr;
			return GlgDynArray.cpConvertToArray( dynarr, true );
		}

		dynarr = object.obCreateAlarmList( null, false );
		if ( dynarr == null )
			return null;

		// Wildcard alarm names use filter kind 8 on the full alarm list.
		tag_obj = (( GlgList ) dynarr).lsFilter( search_tag, 8, false, null, find_first_only );
		if ( find_first_only )
			return tag_obj;
		if ( ((dynarr.object_kind == 10) ? (( GlgList ) dynarr).size : (( GlgDynArray ) dynarr).size) == 0 )
			return null;
		return GlgDynArray.cpConvertToArray( dynarr, true );
	}

	static GlgObject obQueryTags( GlgObject object, boolean data_tag_flag, boolean search_by_source, int mode,
										    boolean target_format, boolean array_format )
	{
		GlgObject dynarr = null;

		// A null object gives null.
		if ( object == null )
			return null;
		// In mode 1 without source search, the cached array is returned as an array, as a
		// top-level clone, or unchanged; array_format wins over target_format.
		if ( mode == 1 && ! search_by_source )
			// Use the cached tag array.
		{
			dynarr = object.obGetTagArray();

			if ( dynarr != null )
			{
				if ( array_format )
					return GlgDynArray.cpConvertToArray( dynarr, false );
				if ( target_format )
					return dynarr.obCloneTop( 4, null );
				return dynarr;
			}
		}

		// Otherwise a fresh list of all tags is built, and target_format has no effect, because
		// the list is returned as built or converted.
		dynarr = object.obCreateTagList( null, data_tag_flag, search_by_source, false, mode, false );

		if ( array_format )
			dynarr = GlgDynArray.cpConvertToArray( dynarr, true );

		return dynarr;
	}

} // class GlgResUtil
