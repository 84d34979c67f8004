/*
 * Applies one operation to one attribute of a graphics object: op_type 1 checks and stores a new
 * value, 2 copies the value of another data object, and 3, 4 and 5 constrain or unconstrain an
 * attribute by swapping the data object behind it. Lists and dynamic arrays pass the call on to
 * each element, and a nonzero sub_attr_id sends it to an attribute of the attribute; both cases
 * recurse into ExecuteAttrOp. Writes go through GlgAttribute.obSetAttributeGen or straight into
 * the attribute's data value, followed by GlgMessage.msChange. When the object is set up,
 * GlgHIUtil partial reset and partial setup calls surround the changes that need them, reset
 * before the write and setup after it.
 */
package com.syrilor;

/**
 * Holds only the static ExecuteAttrOp entry point, which dispatches on op_type and attr_id and
 * calls itself for containers and for attributes of attributes.
 */
class GlgExecute
{
/**
 * Every attribute write leaves by one of three routes. A value that fails its check gives an
 * "Invalid value." error and a return. A success under op_type 1 with changed set runs a partial
 * setup. Other paths return after their own message calls. recursion_depth is 0 on the outer call
 * and grows by one on each recursive call. recursive_clone_depth is passed to every obCloneTop
 * call that clones a caller-supplied object. use_client_width matters only for attribute 439.
 */
static void ExecuteAttrOp(
GlgObject ob,
GlgObject parent,
Object new_arg,
int attr_id,
int op_type,
int recursive_mode, 
int recursive_clone_depth, 
int sub_attr_id, 
int recursion_depth, 	        
boolean notify, 
boolean use_client_width )					
{
	// Filled only by op_type 3, 4 and 5; it holds the data object that ends up behind the
	// attribute.
	GlgObject source_dp = null;
	// Target of the sub-attribute recursion, chosen from the kind of the attribute's data object.
	GlgObject dobj = null;
	// Set by op_type 1 branches whose change needs a later partial setup; read once after the
	// attribute switch.
	boolean changed = false;
	GlgObject selected_obj = null;
	// Setup state is read once at entry, and most later checks use this copy rather than
	// ob.hi_setup.
	boolean setup = ob.hi_setup;

	// A parent is looked up only for set-up objects whose kind is not 2; any parent passed in for
	// other objects is dropped, so later setup calls get null.
	if( setup && ob.object_kind != 2 )
	{
		if( parent == null )
			parent = GlgHIUtil.obGetParent( ob );
	}
	else
		parent = null;

	/* Groups and dynamic arrays: apply the operation to every element. */
	if( recursive_mode == 1 && 
	    ( ob.object_kind == 9 || ob.object_kind == 10 ) )
	{
		// For a nested container (depth above 0), the container itself is first given the same
		// operation with recursive_mode 2. Mode 2 does not match this branch, so that call does
		// not loop back into the elements.
		if( recursion_depth != 0 )
			ExecuteAttrOp( ob, parent, new_arg, attr_id, op_type, 
				       2, recursive_clone_depth, 
				       sub_attr_id,
				       recursion_depth + 1, notify, 
			               use_client_width );
		// The element cursor is stored on the container itself. A list starts at its start node
		// and moves with lsGetElemSetNext; a dynamic array starts at -1 so that the pre-increment
		// below reads index 0 first.
		if( ob.object_kind == 10 )
			((GlgList)ob).current_index = 
				((GlgList)ob).start;
		else
			((GlgDynArray)ob).current_index = -1;

		// The size is read once before the loop, so the loop runs exactly that many steps.
		int size = ob.object_kind == 10 ? 
				((GlgList)ob).size :
				((GlgDynArray)ob).size;

		for( int i = 0; i < size; i++ )
		{
			Object elem;
			if( ob.object_kind == 10 )
				elem = ((GlgList)ob).lsGetElemSetNext();
			else
				elem = ((GlgDynArray)ob).array[++((GlgDynArray)ob).
						current_index];
			// Null slots are skipped. Each element recurses with the container as its parent and
			// with the original recursive_mode, so nested containers are walked too.
			GlgObject obj = (GlgObject) elem;
			if( obj != null ) 
				ExecuteAttrOp( obj, ob, new_arg, attr_id, 
					       op_type, recursive_mode,
				               recursive_clone_depth, 
				               sub_attr_id,
					       recursion_depth + 1, 
					       notify, use_client_width );
		}
		return;
	}

	// Ids from 33 up, except 494, apply only when the object actually has that attribute.
	// Otherwise the call returns silently, with no error, which lets a container hold objects that
	// lack the attribute.
	if( attr_id != 494 && attr_id >= 33 &&
	    !GlgAttribute.obHasSpecAttribute( ob, attr_id, 0 ) )
		return;

	/* Operation on an attribute of the attribute. */
	if( sub_attr_id != 0 )
	{
		// A sub-attribute below 33 is always allowed; from 33 up, only the eight ids listed here
		// are accepted, and any other id returns silently.
		if( sub_attr_id >= 33 )
			switch( sub_attr_id )
			{
			case 233:
			case 260:
			case 261:
			case 262:
			case 267:
			case 278:
			case 284:
			case 435:
				break;
			default:
				return;
			}

		// Without a data object for the outer attribute, there is nothing to recurse into.
		GlgObject attr_dp = GlgAttribute.obGetAttributeDP( ob, attr_id, 1 );
		if( attr_dp == null )
			return;
		
		// Kind 3 is a data point, so its data_obj is the target; kinds 2 and 4 are used as they
		// are.
		switch( attr_dp.object_kind )
		{
		case 2:
			dobj = attr_dp;
			break;
		case 3:
			dobj = ((GlgDataPoint)attr_dp).data_obj;
			break;
		case 4:
			dobj = attr_dp;
			break;
		default: GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}

		// The recursion runs the sub-attribute as the attribute, with sub_attr_id 0 so it does not
		// redirect again, and with the outer attribute's data object as parent.
		ExecuteAttrOp( dobj, attr_dp, new_arg, 
			       sub_attr_id, op_type, recursive_mode, 
			       recursive_clone_depth, 
			       0, recursion_depth + 1, 
			       notify, use_client_width );
		return;
	}

	switch( op_type )
	{
	case 1:
		// Two labels steer every attribute case. "break done" skips the error and goes on to the
		// partial-setup step. "break invalid", or a plain break taken directly in the attr_id
		// switch, falls through to the "Invalid value." error and returns.
		done:
		{
		invalid:
		switch( attr_id )
		{
		case 1:
		{
			// An empty name is stored as null. Resources are dropped when either the old or the
			// new name is null. For example, renaming "a" to "b" keeps them, while setting "a" to
			// "" or naming a nameless object drops them.
			String value = ((GlgSDataValue)new_arg).value;
			if( value != null && value.length() == 0 )
				value = null;
			if( ob.name == null || value == null )
				ob.obDeleteResources( false );
			ob.name = value;
			break done;
		}

		case 4:
		case 5:
		{
			double value = ((GlgDDataValue)new_arg).value;
			// Only 0 and 1 pass; any other value takes the plain break and reports "Invalid
			// value.". Resource deletion gets true for attribute 4 and false for 5, and the write
			// passes notify through.
			if( value != 1.0 && value != 0.0 )
				break;
			ob.obDeleteResources( attr_id == 4 );
			GlgAttribute.obSetAttributeGen( ob, attr_id, 3, value, notify );
			break done;
		}

		case 6: case 36: case 37: case 43: case 47: case 48: case 49:
		case 52: case 53: case 54: case 55: case 60: case 61: case 62:
		case 64: case 65: case 66: case 70: case 72: case 81: case 82:
		case 88: case 90: case 91: case 92: case 103: case 105: case 106:
		case 107: case 108: case 109: case 112: case 114: case 121:
		case 123: case 126: case 131: case 132: case 134: case 135:
		case 136: case 137: case 140: case 150: case 169: case 171:
		case 181: case 182: case 184: case 185: case 188: case 189:
		case 190: case 193: case 194: case 219: case 220: case 223:
		case 227: case 228: case 231: case 232: case 237: case 238:
		case 252: case 256: case 272: case 280: case 281: case 282:
		case 283: case 286: case 287: case 289: case 290: case 295:
		case 296: case 297: case 314: case 315: case 316: case 317:
		case 318: case 319: case 320: case 321: case 323: case 324:
		case 325: case 326: case 327: case 328: case 329: case 330:
		case 331: case 332: case 333: case 334: case 335: case 339:
		case 342: case 343: case 344: case 345: case 347: case 348:
		case 350: case 351: case 352: case 353: case 354: case 355:
		case 356: case 357: case 358: case 359: case 360: case 361:
		case 362: case 363: case 364: case 365: case 366: case 367:
		case 371: case 373: case 374: case 375: case 376: case 377:
		case 378: case 379: case 380: case 381: case 382: case 383:
		case 384: case 385: case 386: case 387: case 388: case 389:
		case 390: case 391: case 392: case 393: case 394: case 395:
		case 399: case 400: case 401: case 404: case 405: case 407:
		case 408: case 409: case 410: case 411: case 412: case 413:
		case 417: case 418: case 419: case 420: case 421: case 422:
		case 423: case 424: case 425: case 426: case 427: case 430:
		case 438: case 439: case 449: case 453: case 455: case 456:
		case 457: case 459: case 460: case 463: case 464: case 465:
		case 466: case 467: case 473: case 478: case 479: case 481:
		case 486: case 488: case 489:
		{
			// These attributes hold a double in the data object behind their data point, and it is
			// written directly rather than through obSetAttributeGen.
			GlgObject data_obj = 
			    ((GlgDataPoint)GlgAttribute.obGetAttributeGen( ob, 
						attr_id, 1, true, false )).data_obj;

			/* Values of transformed data are not validated. */
			boolean validate;
			// When the data object has a transformation, the value is stored unchecked. Exceptions
			// are 314-316, 355-357, 383, 438, 449, 465, 466 and 467, whose checks below do not
			// test validate.
			if( data_obj.xform != null )
				validate = false;
			else
				validate = true;

			double value = ((GlgDDataValue)new_arg).value;

			// In this inner switch a plain break only leaves the check, so the value is stored.
			// Only "break invalid" rejects it.
			switch( attr_id )
			{
			case 6: case 60: case 61: case 62: case 150: case 181:
			case 189: case 193: case 232: case 237: case 238: case 252:
			case 283: case 286: case 287: case 317: case 318: case 319:
			case 320: case 321: case 325: case 327: case 328: case 329:
			case 330: case 331: case 333: case 334: case 335: case 339:
			case 343: case 344: case 345: case 352: case 353: case 354:
			case 371: case 373: case 374: case 375: case 376: case 377:
			case 378: case 380: case 382: case 384: case 385: case 387:
			case 388: case 401: case 410: case 411: case 418: case 430:
			case 457: case 463: case 464: case 478: case 479: case 481:
			case 488: case 489:
				break;
			case 36:
				if( validate && ( value < 0.0 || value > 255.0 ) )
					break invalid;
				break;
			case 43:
				if( validate && value != 2.0 && value != 1.0 && value != 5.0 &&
				    value != 3.0 && value != 7.0 )
					break invalid;
				break;
			case 47:
				if( validate && value != 1.0 && value != 0.0 && value != 2.0 )
					break invalid;
				break;
			case 54:
				if( validate && value != 0.0 && value != 1.0 && value != 2.0 &&
				    value != 3.0 )
					break invalid;
				break;
			case 55:
			case 347:
			case 348:
			case 391:
				if( validate )
				{
					// The value packs two fields into its low byte, and each must be 0, 1 or 2.
					// For example, 0x12 (18) gives num_int 2 and offs 1 and passes, while 0x13
					// (19) gives num_int 3 and fails. Bits above the low byte are not tested.
					int num_int = (int) value & 0xf;
					int offs    = ((int) value & 0xf0) >> 4;

					if( num_int != 0 && num_int != 1 && 
					    num_int != 2 ||
				   	    offs != 0 && offs != 1 && 
					    offs != 2 )
						break invalid;
				}
				break;
			case 64:
			case 65:
			case 66:
				if( validate && (int) value <= 0 )
					break invalid;
				break;
			case 70:
				if( validate && value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 72:
			case 182:
			case 184:
			case 289:
			case 290:
				if( validate && value < 1.0 )
					break invalid;
				break;
			case 81:
				if( validate && value != 0.0 && value != 1.0 && value != 2.0 &&
				    value != 3.0 )
					break invalid;
				break;
			case 82:
				if( validate && value != 1.0 && value != 6.0 && value != 5.0 &&
				    value != 4.0 && value != 3.0 && value != 2.0 )
					break invalid;
				break;
			case 88: case 112: case 114: case 126: case 135: case 136:
			case 140: case 272: case 323: case 324: case 332: case 342:
			case 361: case 362: case 364: case 365: case 366: case 394:
			case 400: case 404: case 405: case 407: case 412: case 413:
			case 460:
				if( validate && value != 1.0 && value != 0.0 )
					break invalid;
				break;
			case 103:
				if( validate && value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 107:
				if( validate && value != 3.0 && value != 2.0 )
					break invalid;
				break;
			case 131:
			case 132:
				if( validate && value < 1.0 )
					break invalid;
				break;
			case 134:
				if( validate && value == 0.0 )
					break invalid;
				break;
			case 169:
				if( validate && value != 0.0 && value != 1.0 )
					break invalid;
				break;
			case 171:
				if( validate && value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 185:
			{
				if( !validate )
					break;
				// Only the low byte is tested, against the listed codes. For example, 258 (0x102)
				// yields kind 2 and passes.
				int kind = (int) value & 0xff;
				if( kind != 0 && kind != 2 && kind != 3 && kind != 4 &&
				    kind != 5 && kind != 6 && kind != 7 && kind != 12 &&
				    kind != 13 && kind != 8 && kind != 9 && kind != 10 &&
				    kind != 11 || ( kind & ~0x1ff ) != 0 )
					break invalid;
				break;
			}
			case 190:
				if( validate )
				{
					// Low nibble 0-5 and high nibble 0-3. For example, 0x35 (53) passes, while
					// 0x36 (54) fails on its low nibble 6.
					int low  = (int) value & 0xf;
					int high = ((int) value & 0xf0) >> 4;
					if( low != 0 && low != 1 && low != 2 && low != 3 &&
					    low != 4 && low != 5 ||
					    high != 0 && high != 1 && high != 2 && high != 3 )
						break invalid;
				}
				break;
			case 194:
				if( validate && ( value < 0.0 || value > 1.0 ) )
					break invalid;
				break;
			case 220:
				if( validate && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 231:
				if( validate && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 280:
				if( validate && value != 0.0 && value != 2.0 && value != 1.0 &&
				    value != 3.0 && value != 3.0 && value != 7.0 )
					break invalid;
				break;
			case 295: case 297: case 326: case 350: case 351: case 367:
			case 379: case 381: case 386: case 389: case 390: case 392:
			case 393: case 408: case 409:
				if( validate && value < 0.0 )
					break invalid;
				break;
			case 296:
				if( validate && value < 1.0 )
					break invalid;
				break;
			// The cast truncates, so 3.7 is checked as 3 and passes, and the unrounded value is
			// stored.
			case 314:
			case 315:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			// Any bit above the low four fails, and so does every negative integer because its
			// high bits are set. So only integer parts 0 to 15 pass.
			case 316:
				if( value != 0.0 && value != 1.0 && value != 3.0 )
					break invalid;
				break;
			case 355:
				if( value != 0.0 && value != 1.0 && value != 4.0 && value != 5.0 &&
				    value != 2.0 && value != 3.0 && value != 8.0 && value != 9.0 &&
				    value != 10.0 && value != 11.0 && value != 12.0 &&
				    value != 13.0 )
					break invalid;
				break;
			case 356:
				if( value != 0.0 && value != 1.0 && value != 4.0 && value != 5.0 &&
				    value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 357:
				if( value != 8.0 && value != 9.0 && value != 10.0 && value != 11.0 &&
				    value != 12.0 && value != 13.0 )
					break invalid;
				break;
			case 358:
			case 359:
				if( validate )
				{
					switch( (int) value )
					{
					case 0: case 1: case 2: case 3: case 4: case 5:
					case 6: case 7: case 8: case 9: case 10: case 11:
					case 12: case 13: case 14: case 15:
						break;
					default:
						break invalid;
					}
				}
				break;
			case 360:
				if( validate && value != 0.0 )
					break invalid;
				break;
			case 363:
				if( validate && ( (int) value & ~0xf ) != 0 )
					break invalid;
				break;
			case 383:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 399:
				if( validate && value != 1.0 && value != 2.0 && value != 32.0 &&
				    value != 33.0 && value != 34.0 )
					break invalid;
				break;
			case 417:
				if( validate && value != 0.0 && value != 1.0 && value != 2.0 &&
				    value != 3.0 )
					break invalid;
				break;
			case 419:
				if( validate && value != 1.0 && value != 2.0 && value != 3.0 &&
				    value != 4.0 && value != 5.0 && value != 6.0 && value != 7.0 )
					break invalid;
				break;
			case 420:
				if( validate && value != 2.0 && value != 3.0 && value != 4.0 &&
				    value != 5.0 && value != 6.0 && value != 7.0 )
					break invalid;
				break;
			case 421:
				if( validate && value != 2.0 && value != 3.0 && value != 5.0 &&
				    value != 6.0 && value != 7.0 )
					break invalid;
				break;
			case 422:
				if( validate && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				// With use_client_width, the given value is replaced. A kind-13 viewport uses its
				// screen width less scrollbar_width when pan bit 2 is set and panning is not
				// disabled; a kind-46 light viewport uses client_width. For example, width 500,
				// pan 2 and scrollbar 16 give 484. Other kinds report an error and keep the passed
				// value.
				break;
			case 423:
				if( validate && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 424:
				if( validate && value != 1.0 )
					break invalid;
				break;
			case 425:
				if( validate && value != 3.0 )
					break invalid;
				break;
			case 426:
				if( validate && value != 0.0 && value != 1.0 && value != 2.0 &&
				    value != 3.0 )
					break invalid;
				break;
			case 427:
				if( validate && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 438:
			case 466:
			case 467:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 439:
				/* Take the width from the viewport itself. */
				if( use_client_width )
				{
					if( ob.object_kind != 13 && ob.object_kind != 46 )
						GlgGlobal.ErrorHandler(
						    "Invalid viewport or light viewport object.", 
						    2, null );
					else
						value = ob.object_kind == 13 ?
						    ((GlgScreen)((GlgViewport)ob).screen).width -
						    ( ( ((GlgViewport)ob).pan & 2 ) != 0 &&
						      !((GlgViewport)ob).pan_disabled ?
						      ((GlgViewport)ob).scrollbar_width : 0 ) :
						    ((GlgLightViewport)ob).client_width;
				}
				// -1 is the one negative value allowed here.
				if( validate && value < 0.0 && value != -1.0 )
					break invalid;
				break;
			case 449:
				if( value != 0.0 && value != 1.0 )
					break invalid;
				break;
			case 453:
				if( validate && value < 0.0 && value != -1.0 )
					break invalid;
				break;
			case 459:
				if( validate && value != 0.0 && value != 2.0 && value != 1.0 &&
				    value != 3.0 )
					break invalid;
				break;
			case 465:
				if( value != 0.0 && value != 1.0 )
					break invalid;
				break;
			case 486:
				if( validate && value != 2.0 && value != 1.0 && value != 3.0 )
					break invalid;
				break;
			// Attributes not listed in the check switch must be non-negative when validated.
			default:
				if( validate && value < 0.0 )
					break invalid;
				break;
			}

			((GlgDDataValue)data_obj).value = value;
			GlgMessage.msChange( data_obj );

			if( ob == GlgGlobal.selected_object )
				selected_obj = ob;

			changed = true;

			// For an axis (kind 41), a change to 358-360 rebuilds the default formats, then the
			// start time, then the tick intervals. This runs after the value is stored so each
			// step reads the new value.
			switch( attr_id )
			{
			case 358:
			case 359:
			case 360:
				if( ob.object_kind == 41 )
				{
					GlgAxis.axSetDefaultFormats( ob );
					((GlgAxis)ob).axInitStartTime( true, false );
					GlgAxis.InitTickIntervals( ob );
				}
				break;
			default:
				break;
			}
			break done;
		}

		case 7:
		{
			double value = ((GlgDDataValue)new_arg).value;
			if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
				break;
			// Allowed values are 0 to 3, stored as a byte flag on the object itself.
			ob.notSelectable = (byte)(int) value;
			break done;
		}

		case 8:
		{
			double value = ((GlgDDataValue)new_arg).value;
			if( value != 0.0 && value != 1.0 && value != 2.0 && value != 4.0 )
				break;
			// Only a kind-2 data object takes this flag. Other kinds get an error, but the case
			// still leaves by "break done", so no "Invalid value." follows.
			switch( ob.object_kind )
			{
			case 2:
				ob.global_flag = (byte)(int) value;
				break;
			default:
				GlgGlobal.ErrorHandler(
				    "Can't set this attribute for non-data object.", 1, null );
				break;
			}
			break done;
		}

		case 10: case 11: case 21: case 23: case 24: case 35: case 77:
		case 78: case 83: case 84: case 85: case 86: case 87: case 100:
		case 101: case 102: case 113: case 117: case 118: case 119:
		case 120: case 124: case 125: case 127: case 128: case 139:
		case 141: case 148: case 151: case 152: case 160: case 163:
		case 175: case 180: case 202: case 206: case 207: case 208:
		case 210: case 213: case 214: case 215: case 216: case 245:
		case 249: case 250: case 253: case 254: case 258: case 268:
		case 278: case 285: case 288: case 300: case 322: case 337:
		case 406: case 436: case 441: case 443: case 447: case 450:
		case 458: case 462: case 469: case 475: case 476: case 477:
		case 482: case 483: case 484: case 485: case 490: case 491:
		case 493:
		{
			// These attributes are stored with obSetAttributeGen after their checks. The
			// reset_needed and reset_done blocks then decide whether a partial reset must come
			// before the write.
			double value = ((GlgDDataValue)new_arg).value;

			switch( attr_id )
			{
			case 10:
			case 11:
				// The 0-2 check runs after the selected-object test, so an invalid value still
				// updates selected_obj before the error.
				if( ob == GlgGlobal.selected_object )
					selected_obj = ob;
				if( value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 21:
				// CoordFlag of an object inside parent kinds 39, 41, 43 or 47 cannot change. This
				// returns with its own error, not "Invalid value.".
				if( setup && parent != null )
					switch( parent.object_kind )
					{
					case 39:
					case 41:
					case 43:
					case 47:
						GlgGlobal.ErrorHandler(
						    "Can't change CoordFlag of a special object in a chart or an axis.",
						    2, null );
						return;
					default:
						break;
					}
				if( ob == GlgGlobal.selected_object )
					selected_obj = ob;
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 4.0 &&
				    value != 5.0 && value != 7.0 )
					break invalid;
				break;
			case 23:
			case 24:
			case 268:
				if( value != 0.0 && value != 1.0 )
					break invalid;
				break;
			case 35:
				if( value != 1.0 && value != 2.0 && value != 5.0 && value != 6.0 &&
				    value != 7.0 && value != 4.0 && value != 3.0 )
					break invalid;
				break;
			case 77:
				if( value != 1.0 && value != 2.0 && value != 0.0 && value != 3.0 &&
				    value != 4.0 && value != 5.0 )
					break invalid;
				break;
			case 78:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 83:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			// These ids are stored without any range check.
			case 101:
			case 210:
			case 213:
			case 214:
			case 249:
			case 337:
				break;
			case 119:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 128:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 139:
				if( value < 0.0 )
					break invalid;
				break;
			case 141:
				if( value < 0.0 || value > 2.0 )
					break invalid;
				break;
			case 148:
				if( value < 0.0 || value >= 30.0 )
					break invalid;
				break;
			case 152:
				if( value < -2.0 )
					break invalid;
				break;
			case 163:
				if( value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 202:
				if( value != 0.0 && value != 1.0 && value != 9.0 && value != 2.0 &&
				    value != 6.0 && value != 3.0 && value != 4.0 && value != 8.0 &&
				    value != 12.0 )
					break invalid;
				break;
			case 207:
			case 208:
				if( (int) value <= 0 )
					break invalid;
				break;
			case 215:
			case 216:
				if( value <= 0.0 )
					break invalid;
				break;
			case 245:
				if( value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 250:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 253:
				// Value 15 is rejected only when the object is kind 11 and accepted on any other
				// kind; other values must be 0, 1 or 2.
				if( value == 15.0 ? ob.object_kind == 11 :
				    value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 254:
				if( value < 0.0 || value > 3.0 )
					break invalid;
				break;
			case 288:
				if( value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 322:
				// Only 0 to 3 pass the mask; for example 4 leaves bit 2 set and fails.
				if( ( (int) value & ~3 ) != 0 )
					break invalid;
				break;
			case 443:
				if( value != 4.0 && value != 1.0 && value != 0.0 && value != 2.0 )
					break invalid;
				break;
			case 450:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 &&
				    value != 4.0 && value != 5.0 )
					break invalid;
				break;
			case 462:
				if( value != 0.0 && value != 1.0 )
					break invalid;
				break;
			case 469:
				if( value != -1.0 && value != 0.0 && value != 1.0 )
					break invalid;
				break;
			case 475:
				if( value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 482:
				if( value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 483:
				if( value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			case 484:
				if( value != 0.0 && value != 7.0 && value != 1.0 && value != 2.0 &&
				    value != 3.0 )
					break invalid;
				break;
			case 485:
				if( ( (int) value & ~3 ) != 0 )
					break invalid;
				break;
			case 490:
				if( value != 0.0 && value != 1.0 && value != 3.0 )
					break invalid;
				break;
			case 491:
				if( value != 0.0 && value != 1.0 && value != 2.0 && value != 3.0 )
					break invalid;
				break;
			case 493:
				if( value != 0.0 && value != 1.0 && value != 2.0 )
					break invalid;
				break;
			default:
				// Attributes in this group with no case of their own are flags limited to 0 and 1.
				if( value != 1.0 && value != 0.0 )
					break invalid;
				break;
			}

			// Leaving by "break reset_needed", or by a plain break from the switch, runs a partial
			// reset before the write when the object is set up. "break reset_done" skips the
			// reset, because these attributes only need change messages.
			reset_done:
			{
				reset_needed:
				{
					switch( attr_id )
					{
					case 21: case 100: case 101: case 102: case 113:
					case 124: case 127: case 128: case 141: case 148:
					case 151: case 250: case 447:
						break reset_needed;
					case 23:
						// Turning the attribute off sends the change before the write, and turning
						// it on sends it after the write, below. Either way the message covers the
						// state in which the attribute is on.
						if( value == 0.0 )
							GlgMessage.msChange( ob );
						break reset_done;
					case 35: case 77: case 119: case 163: case 258:
					case 285:
						break;
					case 78: case 139: case 249: case 443: case 475:
					case 476: case 477: case 483: case 493:
						GlgMessage.msChange( ob );
						break reset_done;
					case 83: case 84: case 85: case 86: case 118:
					case 120: case 175: case 288: case 484: case 485:
						if( ob == GlgGlobal.selected_object )
							selected_obj = ob;
						GlgMessage.msChange( ob );
						ob.needs_update = true;
						ob.needsRelayout = false;
						break reset_done;
					case 87:
					case 117:
						// Kind 20 and kind 21 series are told to rebuild themselves; the plain
						// break then leads into the partial reset.
						switch( ob.object_kind )
						{
						case 20:
							((GlgSquareSeries)ob).recreate = true;
							break;
						case 21:
							((GlgSeries)ob).recreate = true;
							break;
						default:
							break;
						}
						break;
					case 152:
						GlgMessage.msChange( ob );
						// On a set-up object the whole viewport is marked: a kind-11 object's
						// parent viewport, or a kind-13 viewport itself.
						if( ob.hi_setup )
						{
							if( ob.object_kind == 11 )
								((GlgViewport)((GlgViewported)ob).parent_viewport).
									vpMarkWholeVP( false );
							else if( ob.object_kind == 13 )
								((GlgViewport)ob).vpMarkWholeVP( false );
						}
						break reset_done;
					case 202:
						GlgMessage.msChange( ob );
						if( ob.object_kind == 13 )
							((GlgViewport)ob).pan_change = true;
						else
							((GlgLightViewport)ob).pan_change = true;
						// Only kind-13 viewports whose screen widget_type is 25-28 get a partial
						// reset here. The case then leaves by reset_done, so the reset does not
						// run twice.
						if( ob.object_kind == 13 )
							switch( ((GlgScreen)((GlgViewport)ob).screen).widget_type )
							{
							case 25:
							case 26:
							case 27:
							case 28:
								if( setup )
								{
									if( ob == GlgGlobal.selected_object )
										selected_obj = ob;
									GlgHIUtil.obPartialResetLong( ob, false );
								}
								break;
							default:
								break;
							}
						break reset_done;
					case 300:
					case 322:
						// For a kind-38 chart, the change is reported on its chart area rather
						// than on the chart itself.
						if( ob.object_kind == 38 )
						{
							GlgMessage.msChange( ((GlgChart)ob).chart_area );
							break reset_done;
						}
						GlgMessage.msChange( ob );
						break reset_done;
					case 441:
						if( ob == GlgGlobal.selected_object )
							selected_obj = ob;
						GlgMessage.msChange( ob );
						ob.needs_update = true;
						break reset_done;
					case 491:
						GlgMessage.msChange( ob );
						if( ob.object_kind == 13 )
						{
							((GlgViewport)ob).pan_change = true;
							break reset_done;
						}
						((GlgLightViewport)ob).pan_change = true;
						break reset_done;
					default:
						break reset_done;
					}
					// Reached only through a plain break in the switch above; the reset_needed
					// cases skip this line.
					if( ob == GlgGlobal.selected_object )
						selected_obj = ob;
				}
				if( setup )
				{
					if( ob == GlgGlobal.selected_object )
						selected_obj = ob;
					GlgHIUtil.obPartialResetLong( ob, false );
				}
			}

			// The write happens after any partial reset, with notify false. The partial setup
			// after the switch then rebuilds what the reset removed.
			GlgAttribute.obSetAttributeGen( ob, attr_id, 3, value, false );
			changed = true;

			switch( attr_id )
			{
			case 23:
				if( value == 1.0 )
					GlgMessage.msChange( ob );
				break;
			case 207:
			case 208:
				// On a set-up object, kind 46 only flags that its transform needs setup. Kind 11
				// is its own screen, and kind 13 uses its screen. Those screens rebuild the
				// transform at once and report its xform changed; any other kind skips this step.
				if( ob.hi_setup )
				{
					if( ob.object_kind == 46 )
						ob.needs_xf_setup = true;
					else
					{
						GlgObject screen;
						if( ob.object_kind == 11 )
							screen = ob;
						else
						{
							if( ob.object_kind != 13 )
								break;
							screen = ((GlgViewport)ob).screen;
						}
						((GlgScreen)screen).scXfSetup();
						GlgMessage.msChange( ((GlgScreen)screen).xform );
					}
				}
				break;
			default:
				break;
			}
			break done;
		}

		case 19:
		case 263:
		case 284:
		{
			double value = ((GlgDDataValue)new_arg).value;
			// Only 0 and 1 pass. The write does not set changed, so no partial setup follows.
			if( value != 1.0 && value != 0.0 )
				break;
			GlgAttribute.obSetAttributeGen( ob, attr_id, 3, value, false );
			break done;
		}

		case 34:
		{
			// The old handler is reset before being replaced. The object is cast to a kind-13
			// viewport or else a light viewport, which assumes it is one of the two.
			if( ( ob.object_kind == 13 ? ((GlgViewport)ob).handler :
			      ((GlgLightViewport)ob).handler ) != null && setup )
				( ob.object_kind == 13 ? ((GlgViewport)ob).handler :
				  ((GlgLightViewport)ob).handler ).obSoftResetLong( false );

			GlgFunction function;
			// A null argument or an empty string removes the handler; any other string builds a
			// new GlgFunction from it.
			if( new_arg == null )
				function = null;
			else
			{
				String value = ((GlgSDataValue)new_arg).value;
				if( value != null && value.length() != 0 )
					function = new GlgFunction( value, (GlgHandler) null, null );
				else
					function = null;
			}

			if( ob.object_kind == 13 )
				((GlgViewport)ob).handler = function;
			else
				((GlgLightViewport)ob).handler = function;

			// Only a new handler on a set-up object is set up, with the viewport as its parent.
			if( function != null && setup )
				GlgHIUtil.obPartialSetup( ob.object_kind == 13 ?
				    ((GlgViewport)ob).handler :
				    ((GlgLightViewport)ob).handler, ob );
			break done;
		}

		case 191:
		case 197:
		case 251:
		case 442:
			// These four attributes also note the selected object, then share the copy below.
			if( ob == GlgGlobal.selected_object )
				selected_obj = ob;
			/* Fall through. */
		case 44: case 45: case 46: case 104: case 122: case 186:
		case 187: case 192: case 198: case 221: case 222: case 246:
		case 247: case 248: case 277: case 346:
		{
			// The geometric value is copied into the existing value object with CopyFrom, so the
			// caller's value object is not shared with the attribute.
			GlgObject data_obj = 
			    ((GlgDataPoint)GlgAttribute.obGetAttributeGen( ob, 
						attr_id, 1, true, false )).data_obj;
			((GlgGDataValue)data_obj).value.CopyFrom( 
				((GlgGDataValue)new_arg).value );
			GlgMessage.msChange( data_obj );
			changed = true;
			break done;
		}

		case 51:
		{
			String value = ((GlgSDataValue)new_arg).value;
			// Only kind-15 text objects take this string; any other kind returns silently. An
			// empty string is stored as given, not turned into null.
			if( ob.object_kind != 15 )
				return;
			GlgObject data_obj = 
			    ((GlgDataPoint)((GlgText)ob).text_data_obj).data_obj;
			if( ob == GlgGlobal.selected_object )
				selected_obj = ob;
			((GlgSDataValue)data_obj).value = value;
			GlgMessage.msChange( data_obj );
			changed = true;
			break done;
		}

		case 73: case 74: case 75: case 76: case 129: case 130:
		case 156: case 172: case 173: case 244: case 275: case 494:
		{
			// These attributes take whatever type their data value has. Type 1 is copied as a
			// string, 2 as a double and 3 by CopyFrom. Attribute 494 reaches here without the
			// attribute-presence check at the top.
			GlgObject attr_dp = GlgAttribute.obGetAttributeDP( ob, attr_id, 1 );
			if( attr_dp.object_kind == 3 )
				attr_dp = ((GlgDataPoint)attr_dp).data_obj;

			switch( ((GlgDataValue)attr_dp).type )
			{
			case 1:
				((GlgSDataValue)attr_dp).value = ((GlgSDataValue)new_arg).value;
				break;
			case 2:
				((GlgDDataValue)attr_dp).value = ((GlgDDataValue)new_arg).value;
				break;
			case 3:
				((GlgGDataValue)attr_dp).value.CopyFrom( 
					((GlgGDataValue)new_arg).value );
				break;
			default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			}
			GlgMessage.msChange( attr_dp );

			// Changing 75 on a kind-6 transform of type 20 also resets that transform's default
			// formats.
			if( attr_id == 75 && ob.object_kind == 6 && ((GlgXform)ob).type == 20 )
				((GlgXform)ob).xfSetDefaultFormats( true, setup );

			selected_obj = GlgGlobal.selected_object;
			changed = true;
			break done;
		}

		case 79:
		{
			// The value goes into the data object behind the history's entry point. An unknown
			// type is skipped silently, and changed stays false, so no partial setup follows.
			GlgObject data_obj = 
			    ((GlgDataPoint)((GlgHistory)ob).entry_point_obj).data_obj;
			switch( ((GlgDataValue)data_obj).type )
			{
			case 1:
				((GlgSDataValue)data_obj).value = ((GlgSDataValue)new_arg).value;
				break;
			case 2:
				((GlgDDataValue)data_obj).value = ((GlgDDataValue)new_arg).value;
				break;
			case 3:
				((GlgGDataValue)data_obj).value.CopyFrom( 
					((GlgGDataValue)new_arg).value );
				break;
			default:
				break;
			}
			GlgMessage.msChange( data_obj );
			break done;
		}

		case 80:
		case 138:
		{
			// The object is reset before the string is written and set up again after it, with the
			// parent found at entry; an empty string is stored as null.
			String value = ((GlgSDataValue)new_arg).value;
			if( value != null && value.length() == 0 )
				value = null;
			if( setup )
				GlgHIUtil.obPartialResetLong( ob, false );
			GlgAttribute.obSetAttributeGen( ob, attr_id, 2, value, false );
			if( setup )
				GlgHIUtil.obPartialSetup( ob, parent );
			break done;
		}

		case 93:
		case 94:
		case 95:
		{
			GlgObject data_obj = 
			    ((GlgDataPoint)GlgAttribute.obGetAttributeGen( ob, 
						attr_id, 1, true, false )).data_obj;
			// Only double-typed data objects accept these; any other type reports an error and
			// changes nothing.
			switch( ((GlgDataValue)data_obj).type )
			{
			case 2:
				((GlgDDataValue)data_obj).value = ((GlgDDataValue)new_arg).value;
				GlgMessage.msChange( data_obj );
				break;
			default:
				GlgGlobal.ErrorHandler( 
				    "Invalid type of the attribute object.", 2, null );
				break;
			}
			break done;
		}

		case 110: case 111: case 195: case 196: case 209: case 234:
		case 273: case 304: case 305: case 306: case 307: case 308:
		case 309: case 310: case 311: case 312: case 313: case 338:
		{
			switch( attr_id )
			{
			case 110:
				// Each object-valued attribute checks the kind of the new object, and for line
				// attributes also its type. A failed check reports its own error and returns. A
				// null argument passes every check and clears the attribute.
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 22 )
				{
					GlgGlobal.ErrorHandler( "Invalid colortable object.", 1, null );
					return;
				}
				break;
			case 111:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 16 )
				{
					GlgGlobal.ErrorHandler( "Invalid fonttable object.", 2, null );
					return;
				}
				break;
			case 195:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 32 )
				{
					GlgGlobal.ErrorHandler( "Invalid rendering object.", 2, null );
					return;
				}
				break;
			case 196:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 33 )
				{
					GlgGlobal.ErrorHandler( "Invalid box_attr object.", 2, null );
					return;
				}
				break;
			case 209:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 34 )
				{
					GlgGlobal.ErrorHandler( "Invalid light object.", 2, null );
					return;
				}
				break;
			case 234:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 1 )
				{
					GlgGlobal.ErrorHandler( "Invalid reference object.", 2, null );
					return;
				}
				break;
			case 273:
				if( new_arg != null && 
				    ( ((GlgObject) new_arg).object_kind != 6 || 
				      !((GlgXform)new_arg).xfIsAlarm() ) )
				{
					GlgGlobal.ErrorHandler( "Invalid alarm object.", 2, null );
					return;
				}
				break;
			case 304:
				if( new_arg != null && 
				    ( ((GlgObject) new_arg).object_kind != 40 || 
				      ((GlgLineAttr)new_arg).type != 1 ) )
				{
					GlgGlobal.ErrorHandler( 
						"Invalid background_attr object.", 2, null );
					return;
				}
				break;
			case 305:
			case 307:
				if( new_arg != null && 
				    ( ((GlgObject) new_arg).object_kind != 40 || 
				      ((GlgLineAttr)new_arg).type != 0 ) )
				{
					GlgGlobal.ErrorHandler( 
						"Invalid grid or cross-hair attr object.", 2, null );
					return;
				}
				break;
			case 306:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 14 )
				{
					GlgGlobal.ErrorHandler( 
						"Invalid selection marker attr object.", 2, null );
					return;
				}
				break;
			case 308:
			case 309:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 41 )
				{
					GlgGlobal.ErrorHandler( "Invalid axis object.", 2, null );
					return;
				}
				break;
			case 310:
				if( new_arg != null && 
				    ( ((GlgObject) new_arg).object_kind != 40 || 
				      ((GlgLineAttr)new_arg).type != 1 ) )
				{
					GlgGlobal.ErrorHandler( "Invalid tick attr object.", 2, null );
					return;
				}
				break;
			case 311:
			case 312:
			case 313:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 15 )
				{
					GlgGlobal.ErrorHandler( 
						"Invalid axis_label_attr object.", 2, null );
					return;
				}
				break;
			case 338:
				if( new_arg != null && 
				    ( ((GlgObject) new_arg).object_kind != 40 || 
				      ((GlgLineAttr)new_arg).type != 0 ) )
				{
					GlgGlobal.ErrorHandler( "Invalid line_attr object.", 2, null );
					return;
				}
				break;
			default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			}

			// The reset comes before the object is replaced, so that the old attribute object is
			// torn down while still attached.
			if( setup )
			{
				if( ob == GlgGlobal.selected_object )
					selected_obj = ob;
				GlgHIUtil.obPartialResetLong( ob, false );
			}

			/* This flag indicates that the new object should be cloned. */
			boolean return_clone = true;

			GlgObject cloned_object;
			// The attribute receives a clone made to recursive_clone_depth, so the caller keeps
			// ownership of the object it passed.
			if( return_clone )
				cloned_object = new_arg == null ? null : 
				    ((GlgObject)new_arg).obCloneTop( 
					recursive_clone_depth, null );
			else
				cloned_object = (GlgObject) new_arg;

			GlgAttribute.obSetAttributeGen( ob, attr_id, 1, cloned_object, false );

			if( setup )
				GlgHIUtil.obPartialSetup( ob, parent );
			break done;
		}

		case 115: case 116: case 164: case 170: case 199: case 200:
		case 201: case 224: case 225: case 226: case 241: case 243:
		case 349: case 368: case 369: case 370: case 372: case 396:
		case 428: case 429: case 433: case 434: case 461: case 480:
		{
			// These string attributes are stored exactly as given, and an empty string is not
			// turned into null.
			GlgObject data_obj = 
			    ((GlgDataPoint)GlgAttribute.obGetAttributeGen( ob, 
						attr_id, 1, true, false )).data_obj;
			((GlgSDataValue)data_obj).value = ((GlgSDataValue)new_arg).value;
			GlgMessage.msChange( data_obj );
			break done;
		}

		case 177:
			// Clearing cached comes first, and the case then shares the string write below.
			ob.cached = false;
			/* Fall through. */
		case 144:
		case 176:
		{
			String value = ((GlgSDataValue)new_arg).value;
			if( value != null && value.length() == 0 )
				value = null;
			GlgAttribute.obSetAttributeGen( ob, attr_id, 2, value, false );
			// Attribute 144 also updates the window title through GlgXScreen.
			if( attr_id == 144 )
				GlgXScreen.obSetTitle( ob, value, false );
			break done;
		}

		case 233:
		case 260:
		case 261:
		case 262:
		{
			String value = ((GlgSDataValue)new_arg).value;
			if( value != null && value.length() == 0 )
				value = null;

			GlgObject tag_obj;
			// A kind-2 data value must carry a tag object, and a kind-36 object is itself one. The
			// check only gates the write, which is still made on ob.
			switch( ob.object_kind )
			{
			case 2:
				tag_obj = ((GlgDataValue)ob).tag_obj;
				break;
			case 36:
				tag_obj = ob;
				break;
			default:
				tag_obj = null;
				break;
			}

			if( tag_obj == null )
			{
				GlgGlobal.ErrorHandler( 
				    "Can't set tag, tag name or comment on non-tag object.", 
				    2, null );
				break done;
			}
			GlgAttribute.obSetAttributeGen( ob, attr_id, 2, value, false );
			break done;
		}

		case 259:
		case 270:
		{
			switch( attr_id )
			{
			case 259:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 36 )
				{
					GlgGlobal.ErrorHandler( "Invalid data tag object.", 2, null );
					return;
				}
				break;
			case 270:
				if( new_arg != null && ((GlgObject) new_arg).object_kind != 36 )
				{
					GlgGlobal.ErrorHandler( "Invalid export tag.", 2, null );
					return;
				}
				break;
			default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			}

			boolean return_clone = true;

			GlgObject cloned_object;
			if( return_clone )
				cloned_object = new_arg == null ? null : 
				    ((GlgObject)new_arg).obCloneTop( 
					recursive_clone_depth, null );
			else
				cloned_object = (GlgObject) new_arg;

			GlgObject old_tag = (GlgObject) 
			    GlgAttribute.obGetAttributeGen( ob, attr_id, 1, true, false );

			// For 259, removing an existing tag flushes the parent tags with true, but only when
			// flush_tags is set. Adding a tag where none was flushes with false. Replacing one tag
			// with another flushes nothing.
			if( attr_id == 259 )
			{
				if( cloned_object == null )
				{
					if( old_tag != null && ob.flush_tags )
						ob.obFlushParentTags( true );
				}
				else if( old_tag == null )
					ob.obFlushParentTags( false );
			}

			// The old tag is reset before being replaced, whether or not the owner is set up.
			if( old_tag != null )
				GlgHIUtil.obPartialResetLong( old_tag, false );

			GlgAttribute.obSetAttributeGen( ob, attr_id, 1, cloned_object, false );

			// The clone is set up with ob as its parent, so it works under the attribute it now
			// belongs to.
			if( setup && cloned_object != null )
				GlgHIUtil.obPartialSetup( cloned_object, ob );
			break done;
		}

		case 266:
		{
			String value = ((GlgSDataValue)new_arg).value;
			if( value != null && value.length() == 0 )
				value = null;
			GlgAttribute.obSetAttributeGen( ob, attr_id, 2, value, false );
			// The cached flag is cleared on the viewport that owns the drawing: the parent
			// viewport for kind 11, or ob itself for kind 13.
			if( ob.hi_setup )
				switch( ob.object_kind )
				{
				case 11:
					((GlgViewported)ob).parent_viewport.cached = false;
					break;
				case 13:
					ob.cached = false;
					break;
				default:
					GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
					break;
				}
			break done;
		}

		case 267:
		{
			double value = ((GlgDDataValue)new_arg).value;
			// Only 1, 2, 4 and 6 pass; any other value gives "Invalid value.".
			if( value != 1.0 && value != 2.0 && value != 4.0 && value != 6.0 )
				break;
			GlgAttribute.obSetAttributeGen( ob, attr_id, 3, value, false );
			break done;
		}

		case 269:
			// Objects other than kind-6 transforms ignore this silently.
			if( ob.object_kind == 6 )
				((GlgXform)ob).custom_label = ((GlgSDataValue)new_arg).value;
			break done;

		case 271:
			if( ob.object_kind == 6 )
				((GlgXform)ob).has_properties = 
					(int)((GlgDDataValue)new_arg).value != 0;
			break done;

		case 299:
		case 301:
		{
			switch( attr_id )
			{
			case 301:
				// Labels are redone for 301 before the write. The new argument is then stored with
				// type 10 as passed, without a clone.
				GlgAxis.axRedoLabels( ob );
				break;
			default:
				break;
			}
			GlgMessage.msChange( ob );
			GlgAttribute.obSetAttributeGen( ob, attr_id, 10, new_arg, false );
			changed = true;
			break done;
		}

		case 341:
			GlgAttribute.obSetAttributeGen( ob, attr_id, 4, 
				((GlgDDataValue)new_arg).value, false );
			break done;

		case 435:
		{
			double value = ((GlgDDataValue)new_arg).value;
			// Only bits 0, 1 and 3 may be set, which allows 0-3 and 8-11. For example, 4 sets bit
			// 2 and fails.
			if( ( (int) value & ~0xb ) != 0 )
				break;
			GlgAttribute.obSetAttributeGen( ob, attr_id, 3, value, false );
			break done;
		}

		case 437:
		{
			String value = ((GlgSDataValue)new_arg).value;
			if( value != null && value.length() == 0 )
				value = null;
			GlgAttribute.obSetAttributeGen( ob, attr_id, 2, value, false );
			// When set up, the script is loaded from the viewport's script_file field, which the
			// write above has just set.
			if( setup )
				GlgJScript.jsLoadScriptFile( ((GlgViewport)ob).script_file, ob );
			break done;
		}

		default:
			// An unknown attribute id reports its own error but leaves by "break done", so
			// "Invalid value." is not reported as well.
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break done;
		}

		// Reached only by "break invalid" or by a plain break taken directly in the attr_id
		// switch, that is, when the value failed its check.
		GlgGlobal.ErrorHandler( "Invalid value.", 2, null );
		return;
		}

		if( changed && setup )
		{
			// Kind-2 data objects use the data-item form of partial setup; every other kind uses
			// the general one.
			if( ob.object_kind == 2 )
				GlgHIUtil.obPartialDISetup( ob, parent );
			else
				GlgHIUtil.obPartialSetup( ob, parent );
		}
		break;

	case 2:
	{
		/* Copy the value of another data object. */
		GlgObject new_dp = (GlgObject) new_arg;
		GlgObject ob_dp;
		// new_dp keeps the argument as passed for the type check, and ob_dp is its data value with
		// any data point wrapper removed.
		if( ((GlgObject) new_arg).object_kind == 3 )
			ob_dp = ((GlgDataPoint)new_arg).data_obj;
		else
			ob_dp = (GlgObject) new_arg;
	
		GlgObject dest_dp = 
		    GlgAttribute.obGetAttributeDP( ob, attr_id, 1 );
		if( dest_dp.object_kind == 3 )
			dest_dp = ((GlgDataPoint)dest_dp).data_obj;

		// The destination type must match the source's type, read from the data point if one was
		// passed, or else from the data value.
		if( ((GlgDataValue)dest_dp).type != 
		    ( new_dp instanceof GlgDataPoint ?  
		      ((GlgDataPoint)new_dp).type : 
		      ((GlgDataValue)new_dp).type ) )
		{
			GlgGlobal.ErrorHandler( "Attribute type mismatch.", 2, null );
			return;
		}

		switch( ((GlgDataValue)dest_dp).type )
		{
		case 1:
			// A transformed source that is set up gives its transformed xf_value; otherwise its
			// raw value is copied. Only the destination is marked changed, and no setup runs.
			if( ob_dp.xform != null && ob_dp.hi_setup )
				((GlgSDataValue)dest_dp).value = 
				    ((GlgSDataValue)ob_dp).xf_value;
			else
				((GlgSDataValue)dest_dp).value =
				    ((GlgSDataValue)ob_dp).value;
			break;
		case 2:
			if( ob_dp.xform != null && ob_dp.hi_setup )
				((GlgDDataValue)dest_dp).value = 
				    ((GlgDDataValue)ob_dp).xf_value;
			else
				((GlgDDataValue)dest_dp).value = 
				    ((GlgDDataValue)ob_dp).value;
			break;
		case 3:
			if( ob_dp.xform != null && ob_dp.hi_setup )
				((GlgGDataValue)dest_dp).value.CopyFrom(
				    ((GlgGDataValue)ob_dp).xf_value );
			else
				((GlgGDataValue)dest_dp).value.CopyFrom(
				    ((GlgGDataValue)ob_dp).value );
			break;
		default:
			break;
		}
		GlgMessage.msChange( dest_dp );
		break;
	}

	case 3:
	case 4:
	case 5:
	{
		GlgObject dest_dp = GlgAttribute.obGetAttributeDP( ob, attr_id, 1 );
		switch( op_type )
		{
		// Op 3 needs a real attribute, so it refuses a bare kind-2 data object. Otherwise it
		// shares op 4's checks.
		case 3:
			if( ob.object_kind == 2 )
			{
				GlgGlobal.ErrorHandler(
				    "Can't constrain: need an attribute.", 1, null );
				return;
			}
			/* Fall through. */
		case 4:
			dest_dp = GlgAttribute.obGetAttributeDP( ob, attr_id, 1 );
			// The destination must be a data value (kind 2) or a data point (kind 3), and the
			// source's data point wrapper is removed.
			if( dest_dp == null || 
			    dest_dp.object_kind != 2 && dest_dp.object_kind != 3 )
			{
				GlgGlobal.ErrorHandler(
				    "Can't constrain: invalid attribute.", 1, null );
				return;
			}
			source_dp = (GlgObject) new_arg;
			if( source_dp.object_kind == 3 )
				source_dp = ((GlgDataPoint)source_dp).data_obj; 
			break;
		case 5:
			dest_dp = GlgAttribute.obGetAttributeDP( ob, attr_id, 1 );
			// Unconstraining builds a new data object for the attribute. It is a depth-2 clone of
			// the current one made with the transformation detached. The transformation is cloned
			// on its own to recursive_clone_depth and attached to the copy. The original is put
			// back on dp, so the shared data object is left unchanged.
			if( dest_dp != null && dest_dp.object_kind == 3 )
			{
				GlgObject dp = ((GlgDataPoint)dest_dp).data_obj;

				/* Clone without the transformation, then attach a copy of it. */
				GlgObject xform = dp.xform;
				dp.xform = null;
				source_dp = dp == null ? null : dp.obCloneTop( 2, null );
				if( xform != null )
				{
					source_dp.xform = xform == null ? null : 
					    xform.obCloneTop( recursive_clone_depth, null );
					dp.xform = xform;
				}
				break;
			}
			GlgGlobal.ErrorHandler(
			    "Can't unconstrain: invalid attribute.", 1, null );
			return;
		default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}

		// Setup state is read before the swap, because the later reset and setup decision depends
		// on the old data object's state.
		boolean attr_setup = dest_dp.hi_setup;
		GlgObject dv;
		if( dest_dp.object_kind == 2 )
			dv = dest_dp;
		else
			dv = ((GlgDataPoint)dest_dp).data_obj;

		// The attribute's current data value and the new source must have the same type; otherwise
		// nothing is swapped.
		if( ((GlgDataValue)dv).type != ((GlgDataValue)source_dp).type )
		{
			GlgGlobal.ErrorHandler( "Attribute type mismatch.", 2, null );
			return;
		}

		// A global flag of 3 on the current value is carried over to the replacement.
		if( dv.global_flag == 3 )
			source_dp.global_flag = 3;

		// Op 4 needs set-up data. A bare data object cannot be handled, so it returns. An
		// attribute is handled as op 3 instead, which replaces only this one attribute.
		if( op_type == 4 && !dv.hi_setup )
		{
			if( ob.object_kind == 2 )
			{
				GlgGlobal.ErrorHandler(
				    "Resource is not setup, can't constrain as a resource, try constraining as a property.", 
				    2, null );
				return;
			}
			GlgGlobal.ErrorHandler(
			    "No info for this attribute, replacing one attribute only.", 
			    2, null );
			op_type = 3;
		}

		if( ob == GlgGlobal.selected_object )
			selected_obj = ob;

		switch( op_type )
		{
		case 4:
			// If dest_dp is a data object, or ReplaceDV already pointed dest_dp at the source,
			// nothing is left to do; otherwise the swap below is done directly.
			GlgHIUtil.ReplaceDV( dv, source_dp, false );
			if( dest_dp.object_kind == 2 ||
			    ((GlgDataPoint)dest_dp).data_obj == source_dp )
				break;
			/* Fall through. */
		case 3:
		case 5:
			// On a set-up attribute, the old data value is detached from the data point first,
			// then the pointer is swapped, then the new value is set up under the data point.
			// Without the reset, the old value would stay attached to the data point it no longer
			// belongs to.
			if( attr_setup )
			{
				GlgHIUtil.obResetFromParent( dv, dest_dp );
				((GlgDataPoint)dest_dp).data_obj = source_dp;
				GlgHIUtil.obPartialSetup( source_dp, dest_dp );
			}
			else
				((GlgDataPoint)dest_dp).data_obj = source_dp;

			// When the flag is 5, constraining changes it to 6, while unconstraining with op 5
			// leaves it unchanged.
			if( dest_dp.global_flag == 5 && op_type != 5 )
				dest_dp.global_flag = 6;
			break;
		default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		}

		switch( op_type )
		{
		case 3:
		case 4:
		case 5:
			// For a kind-23 object, changing attribute 79 re-runs the setup of the whole object so
			// that it uses the swapped data object.
			if( ob.object_kind == 23 && attr_id == 79 )
				GlgHIUtil.obReSetup( ob, null, false );
			return;
		default:
			return;
		}
	}

	default:
		// Any op_type other than 1 to 5 only reports an error.
		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		break;
	}
}
}
