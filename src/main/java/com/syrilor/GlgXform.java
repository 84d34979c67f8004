/*
 * Implements a transformation object whose numeric type decides what its eight parameter slots,
 * obj1 through obj8, hold and how they are combined. The result is either a geometric matrix or a
 * transformed string, double or G value. The constructor fills the slots with typed data points
 * and defaults. The clone constructor with xfFixComplexPath copies them, and xfReadWrite streams
 * them in one fixed order and upgrades older files. SendMessage sends HI setup, DI setup, reset,
 * change, control-point, tag and stream messages to the matching methods, and path_array, matrix,
 * timer_data and state carry results between those calls. DI setup of type 33 sends to the counter
 * point that HI setup creates in path_array, so HI setup has to run first.
 */
package com.syrilor;

/**
 * Each slot is also reached through attribute codes in GetSpecAttribute and SetSpecAttribute: 73
 * to 76 for obj1 to obj4, 129 and 130 for obj5 and obj6, 275 for obj7 and 444 for obj8.
 * xfAttrInheritParentPaletteType and xfUseValuePalette test these same codes.
 */
public class GlgXform extends GlgXformed implements GlgInterface
{
    /**
     * Picks the branch in the type switches throughout this class. It is a byte, so the public
     * constructor casts its int argument. The constructor rewrites type 18 to 39 when it merges
     * with a GIS xform, and the oldest-file upgrade in xfReadWrite rewrites 4 to 18.
     */
    byte        type;
    /**
     * Serves as the subtype of G points in several types. It also picks the list type for the
     * default lists of types 22, 26, 36 and 57: roles 1, 2 and 7 give list type 3, role 9 gives 1
     * and others give 2. xfTraverseCP and the default branch of xfSetStateInternal act only when
     * it is 1.
     */
    byte        role;
    /**
     * Alarm state of types 41 and 42, from 0 for none through 1 to 4, which xfGetAlarmLabel maps
     * to LowLow, Low, High and HighHigh. HI setup and a zero enable flag set it back to 0, and
     * attribute code 274 reads and writes it.
     */
    byte        state;

    /**
     * Copied by the clone constructor and streamed as one byte, 1 for true and 0 for false; no
     * attribute code reaches it.
     */
    boolean     special;
    /**
     * When true, DI setup still forwards the message to the slots but skips the type computation
     * and leaves a reinitialized or newly created matrix. It changes through xfSetStateInternal,
     * is not streamed and is not copied by the clone constructor.
     */
    boolean     disabled;
    /**
     * Makes xfFindTag skip this xform when it is nested inside another xform during tag search
     * mode 4. Attribute code 271 reads and writes it as 1.0 or 0.0.
     */
    boolean     has_properties;

    /**
     * Positional parameters whose meaning depends on type. The constructors store data points,
     * arrays, matrices or other xforms in them. xfTraverse forwards messages to the non-null ones
     * from obj1 to obj8, so the children are set up before this xform computes its own result.
     */
    GlgObject   obj1;
    GlgObject   obj2;
    GlgObject   obj3;
    GlgObject   obj4;
    GlgObject   obj5;
    GlgObject   obj6;
    GlgObject   obj7;
    GlgObject   obj8;

    /**
     * Matrix produced by DI setup for geometric types. It is built through GlgMatrix.CreateMatrix
     * and handed back with FreeCacheObject kind 12 before it is replaced. Type 5 points it at obj1
     * and type 38 at the GIS object's matrix, so for those types it refers to objects held
     * elsewhere. Reset sets it to null for every type, and value types leave it null.
     */
    GlgObject   matrix;
    /**
     * Scratch slot whose meaning depends on type. It holds the cloned point array for type 6, the
     * counter point for type 33, the parent viewport for type 60, a clone of the screen xform for
     * types 45 to 48, the rendering xform for type 61, the extracted format point for types 20 and
     * 21, and the converted time format for type 49. Types 38 and 39 read it as a parent object.
     * Reset clears it, except for type 33 when the reset message has keep_counter set.
     */
    GlgObject   path_array;
    /**
     * Timer handle of type 33. DI setup creates it once from the interval in obj3, and reset
     * deletes it and sets the field back to null so that the next DI setup adds a new timer.
     */
    Object      timer_data;

    /**
     * Returned and set by attribute code 269, copied by reference when cloning, and streamed as a
     * string only for files of version 77 and later.
     */
    String      custom_label;

    /**
     * Builds a new xform of the given role and type, with source1_obj and source2_obj as the
     * starting obj1 and obj2. A first switch picks a data type and subtype for each slot, or fills
     * special slots directly. When create_points is set, GlgDataPoint.dpCreate makes data points
     * from obj1 onward, given what each slot already held. A second switch then writes default
     * values, skipping those that a supplied source provides.
     */
    public GlgXform( int default_role, int default_type,
                     GlgObject source1_obj, GlgObject source2_obj )
    {
        /* Data types and subtypes of the data points created for obj1-obj8. */
        byte type1 = 0;
        byte type2 = 0;
        int type3 = 0;
        int type4 = 0;
        int type5 = 0;
        int type6 = 0;
        int type7 = 0;
        int type8 = 0;
        int sub1 = 0;
        int sub2 = 0;
        int sub3 = 0;
        int sub4 = 0;
        int sub5 = 0;
        int sub6 = 0;
        int sub7 = 0;
        int sub8 = 0;
        int create_points = 0;

        // object_kind 6 is what the loop detection in xfHISetup tests before it casts a parent to
        // GlgXform. It is set before obCreate runs.
        object_kind = 6;
        object_level = 1;

        obCreate();

        role = (byte) default_role;
        type = (byte) default_type;

        obj1 = source1_obj;
        obj2 = source2_obj;

        special = false;
        custom_label = null;
        has_properties = false;

        // A slot's data type of 0 ends point creation there, because the dpCreate calls below are
        // nested. For type 4 type3 is 0, so only obj1 and obj2 become data points and the later
        // slots stay as they were.
        switch( type )
        {
          case 2:
            // Data type 3 is the G (x, y, z) kind read through GlgGDataValue, 2 the double kind
            // read through GlgDDataValue and 1 the string kind read through GlgSDataValue, as the
            // casts in the transform methods show. Type 2 thus gets two G points of the role's
            // subtype and a double in obj3 that the defaults set to 1.0.
            type1 = 3;
            sub1 = default_role;
            type2 = 3;
            sub2 = default_role;
            type3 = 2;
            sub3 = 8;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 3:
            // Type 3 differs from type 2 only in giving obj2 subtype 7. When no source2_obj is
            // given, the defaults below set all three axes of obj2 to 1.0.
            type1 = 3;
            sub1 = default_role;
            type2 = 3;
            sub2 = 7;
            type3 = 2;
            sub3 = 8;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 4:
            // Type 4 needs just two G points. The defaults below set obj2 to (0, 0, 1) whether or
            // not source2_obj was passed.
            type1 = 3;
            sub1 = default_role;
            type2 = 3;
            sub2 = default_role;
            type3 = 0;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 5:
            // Type 5 holds a ready matrix in obj1, and DI setup takes it as matrix directly.
            // Without a source, one is made with CreateMatrix( 1 ...).
            if( obj1 == null )
                obj1 = GlgMatrix.CreateMatrix( 1, null, null, null );
            break;

          case 6:
            // Type 6 keeps the path in obj1, and a missing path becomes a default point array. A
            // given source of object_kind 9 or 10 at object_level 3 first goes through
            // cpStripToSimple.
            if( obj1 == null )
                obj1 = GlgUtil.CreateDefPtArray( 9, 3, 1, 2 );
            else if( ( type != 6 || obj1.object_kind == 9 || obj1.object_kind == 10 ) &&
                     obj1.object_level == 3 )
                GlgUtil.cpStripToSimple( obj1 );

            // DI setup reads these slots as position (obj2, seeded from source2_obj), path type
            // (obj3), origin (obj4, a G point seeded from the path's first point), by-index flag
            // (obj5), position offset (obj6) and wrap flag (obj7).
            obj2 = new GlgDDataPoint( 8, source2_obj );
            obj3 = new GlgDDataPoint( 8, null );
            if( obj4 == null )
                obj4 = GOobGetFirstPathPoint( obj1 );
            obj4 = new GlgGDataPoint( 1, obj4 );
            obj5 = new GlgDDataPoint( 8, obj5 );
            obj6 = new GlgDDataPoint( 8, obj6 );
            obj7 = new GlgDDataPoint( 8, obj7 );
            break;

          case 10:
          // Six double points. Type 33 reads them as animation kind, period, timer interval in
          // seconds, start value, end value and enabled flag. Type 40 reads them as outer high,
          // high, low, outer low, value and inclusive flag. Type 51 reads two input limits, two
          // output limits, a clamp flag and an input, and type 53 five operands and a divisor.
          case 33:
          case 40:
          case 51:
          case 53:
            type1 = 2;
            sub1 = 8;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 2;
            sub5 = 8;
            type6 = 2;
            sub6 = 8;
            create_points = 1;
            break;

          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 30:
          case 31:
          case 32:
            // One G point of the role's subtype followed by three doubles. xfGetFactor returns
            // obj3 for types 11 to 17 and obj4 for types 30 to 32, and the defaults set those
            // factor slots to 1.0.
            type1 = 3;
            sub1 = default_role;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 18:
            /* Merge a concatenation with a GIS xform into a single GIS one. */
            if( source2_obj != null &&
                ( ((GlgXform) source2_obj).type == 38 ||
                  ((GlgXform) source2_obj).type == 39 ) )
            {
                GlgObject constrain_obj = null;
                GlgObject value_obj = obj1;
                GlgObject result_obj = source2_obj;

                switch( ((GlgXform) result_obj).type )
                {
                  case 38:
                    constrain_obj = null;
                    break;

                  case 39:
                    constrain_obj = ((GlgXform) result_obj).obj1;
                    result_obj = ((GlgXform) result_obj).obj2;
                    break;

                  default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                    break;
                }

                // A type 38 source has no pre-xform, so obj1 alone becomes the constraint. If obj1
                // is null, the merged xform has no pre-xform either.
                if( constrain_obj == null )
                    constrain_obj = value_obj;
                else if( value_obj != null )
                    constrain_obj = new GlgXform( role, 18, value_obj, constrain_obj );

                // create_points stays 0 in this case, so no data points or defaults are created
                // for the merged xform.
                type = 39;
                obj1 = constrain_obj;
                obj2 = result_obj;
            }
            break;

          case 20:
            // Type 20 formats a number: obj1 is the format string, obj2 the value and obj3 the
            // format type. The defaults set obj3 to 0 and let xfSetDefaultFormats write a matching
            // format into obj1.
            type1 = 1;
            sub1 = 9;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 21:
            // Type 21 formats a string, with the format in obj1 and the argument in obj2, combined
            // by printf in xfTransformSData. The defaults are "%s" and "Hello" when no sources are
            // given.
            type1 = 1;
            sub1 = 9;
            type2 = 1;
            sub2 = 9;
            type3 = 0;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 22:
            // Type 22 picks a list element by index. obj1 holds the list, created with a
            // role-derived list type when missing. obj2 is the index point seeded from
            // source2_obj, which GetCurrListObject truncates to an int.
            if( obj1 == null )
            {
                int list_type;

                switch( role )
                {
                  case 1:
                  case 2:
                  case 7:
                    list_type = 3;
                    break;
                  case 9:
                    list_type = 1;
                    break;
                  default:
                    list_type = 2;
                    break;
                }
                obj1 = GlgUtil.CreateDefPtArray( 9, list_type, role, 2 );
            }
            obj2 = new GlgDDataPoint( 8, source2_obj );
            break;

          case 23:
            // Type 23 divides its input by obj1. The defaults set that divisor to 1.0 when
            // source1_obj is null, so a new xform leaves values unchanged.
            type1 = 2;
            sub1 = 8;
            type2 = 0;
            type3 = 0;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 24:
          case 52:
            if( obj1 == null )
            {
                GlgGlobal.ErrorHandler( "No source of data.", 1, null );
                type1 = 8;
            }
            else
                type1 = obj1 instanceof GlgDataPoint ?
                    ((GlgDataPoint) obj1).type : ((GlgDataValue) obj1).type;

            // Subtypes pair with data types as in the other cases of this constructor: strings
            // with 9, doubles with 8 and G points with 7.
            switch( type1 )
            {
              case 1:
                sub1 = 9;
                break;
              case 2:
                sub1 = 8;
                break;
              case 3:
                sub1 = 7;
                break;
              default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break;
            }

            if( type == 24 )
            {
                type2 = type1;
                sub2 = sub1;
                type3 = 2;
                sub3 = 8;
            }
            else
            {
                type2 = 0;
                type3 = 0;
            }
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 25:
          case 35:
          case 55:
            // Five doubles. Type 25 reads them as input low and high, output low and high and a
            // clamp flag. Type 35 reads them as operation, three operands and a boolean mode, and
            // type 55 as four inputs and a boolean mode.
            type1 = 2;
            sub1 = 8;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 2;
            sub5 = 8;
            type6 = 0;
            create_points = 1;
            break;

          case 26:
            // Type 26 selects a list element by thresholds: obj1 is the list, obj2 the threshold
            // array, obj3 the input and obj4 an inclusive flag. A missing threshold array is
            // created with its first element set to 1.0.
            if( obj1 == null )
            {
                int list_type;

                switch( role )
                {
                  case 1:
                  case 2:
                  case 7:
                    list_type = 3;
                    break;
                  case 9:
                    list_type = 1;
                    break;
                  default:
                    list_type = 2;
                    break;
                }
                obj1 = GlgUtil.CreateDefPtArray( 9, list_type, role, 2 );
            }

            if( obj2 == null )
            {
                obj2 = GlgUtil.CreateDefPtArray( 9, 2, 8, 1 );
                ((GlgDDataValue) ((GlgDataPoint)
                    ((GlgDynArray) obj2).array[0]).data_obj).value = 1.0;
            }
            obj3 = new GlgDDataPoint( 8, obj3 );
            obj4 = new GlgDDataPoint( 8, obj4 );
            break;

          case 27:
          // A G point of the role's subtype and two doubles. For types 46 to 48, xfGetFactor
          // returns obj2, and the defaults set obj2 (when there is no source) and obj3 to 1.0.
          // Type 27 defaults only obj2.
          case 46:
          case 47:
          case 48:
            type1 = 3;
            sub1 = default_role;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 28:
            // Type 28 has a G point and three doubles. The defaults set all three doubles to 1.0,
            // except obj2 when a source supplies it.
            type1 = 3;
            sub1 = default_role;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 29:
            // Type 29 computes value * (obj1 + obj2 * obj3) / obj4. The defaults set obj2 (when
            // there is no source) and the divisor obj4 to 1.0.
            type1 = 2;
            sub1 = 8;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 34:
            // Type 34 has G points in obj1, obj2, obj4 and obj5 and a double factor in obj3.
            // xfGetFactor returns the factor and the defaults set it to 1.0; xfTraverseCP visits
            // the four G points.
            type1 = 3;
            sub1 = default_role;
            type2 = 3;
            sub2 = default_role;
            type3 = 2;
            sub3 = 8;
            type4 = 3;
            sub4 = default_role;
            type5 = 3;
            sub5 = default_role;
            type6 = 0;
            create_points = 1;
            break;

          case 36:
          case 57:
            // Type 36 maps strings, so its value array and input are string typed (data type 1,
            // subtype 9). Type 57 compares doubles and adds a tolerance point in obj4.
            if( type == 36 )
            {
                type3 = 1;
                sub3 = 9;
            }
            else
            {
                type3 = 2;
                sub3 = 8;
            }

            if( obj1 == null )
            {
                int list_type;

                switch( role )
                {
                  case 1:
                  case 2:
                  case 7:
                    list_type = 3;
                    break;
                  case 9:
                    list_type = 1;
                    break;
                  default:
                    list_type = 2;
                    break;
                }
                obj1 = GlgUtil.CreateDefPtArray( 9, list_type, role, 2 );
            }

            if( obj2 == null )
                obj2 = GlgUtil.CreateDefPtArray( 9, type3, sub3, 1 );

            // Type 36 ends after its string input point and leaves obj4 unset, because
            // GetCurrListObject reads no tolerance or flag for it.
            if( type == 36 )
            {
                obj3 = new GlgSDataPoint( sub3, obj3 );
                break;
            }
            obj3 = new GlgDDataPoint( sub3, obj3 );
            obj4 = new GlgDDataPoint( 8, obj4 );
            break;

          case 37:
            // Type 37 joins five strings from obj1 to obj5 in xfTransformSData.
            type1 = 1;
            sub1 = 9;
            type2 = 1;
            sub2 = 9;
            type3 = 1;
            sub3 = 9;
            type4 = 1;
            sub4 = 9;
            type5 = 1;
            sub5 = 9;
            type6 = 0;
            create_points = 1;
            break;

          case 38:
          // Types 38 and 39 keep obj1 and obj2 as given. For 38, obj1 is the GIS object or null.
          // For 39, obj1 is a pre-xform and obj2 a type 38 xform. HI setup resolves the rest.
          case 39:
            break;

          // Type 41 is a two-limit alarm. obj1 is the label string, obj2 the enable flag, obj3
          // chooses the transformed (non-zero) or raw input, obj4 is the high limit and obj5 the
          // low limit. The defaults label it "unset".
          case 41:
            type1 = 1;
            sub1 = 9;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 2;
            sub5 = 8;
            type6 = 0;
            create_points = 1;
            break;

          case 42:
            // Type 42 adds two limits to the type 41 layout: xfProcessAlarm reads obj4 as
            // HighHigh, obj5 as High, obj6 as Low and obj7 as LowLow.
            type1 = 1;
            sub1 = 9;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 2;
            sub5 = 8;
            type6 = 2;
            sub6 = 8;
            type7 = 2;
            sub7 = 8;
            create_points = 1;
            break;

          case 43:
            // Type 43 reports value changes and needs only a label in obj1 and an enable flag in
            // obj2.
            type1 = 1;
            sub1 = 9;
            type2 = 2;
            sub2 = 8;
            type3 = 0;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 44:
          case 61:
            // Offset types 44 and 61 have a G point of subtype 1, then x, y and z deltas, then a
            // mode in obj5. xfGetOffsetXform checks obj5 for 2 in restricted searches, and
            // xfSetOffsetPointToPos writes the deltas.
            type1 = 3;
            sub1 = 1;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 2;
            sub5 = 8;
            type6 = 0;
            create_points = 1;
            break;

          case 45:
            // Type 45 extends the offset layout with obj6 to obj8, and xfGetScreenScales reads
            // obj5, obj6 and obj7 as per-axis scale modes.
            type1 = 3;
            sub1 = 1;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 8;
            type5 = 2;
            sub5 = 8;
            type6 = 2;
            sub6 = 8;
            type7 = 2;
            sub7 = 8;
            type8 = 2;
            sub8 = 8;
            create_points = 1;
            break;

          case 49:
            // Type 49 builds a time label from a format string in obj1, a label string in obj2, a
            // time value in obj3, a time type in obj4 and an offset in obj5. The offset is
            // subtracted when the time type is 2, and the default format is "%X %x".
            type1 = 1;
            sub1 = 0;
            type2 = 1;
            sub2 = 0;
            type3 = 2;
            sub3 = 0;
            type4 = 2;
            sub4 = 0;
            type5 = 2;
            sub5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 54:
          case 58:
            // Three doubles. Type 54 reads an operation and two operands, and type 58 copies the
            // three values into x, y and z of a G attribute.
            type1 = 2;
            sub1 = 8;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 56:
            // Type 56 holds script text in a new string point in obj1 and an array in obj2.
            // GlgJScript creates, compiles, runs and deletes its data across HI setup, DI setup,
            // the transform methods, change and reset.
            obj1 = new GlgSDataPoint( 0, null );
            if( obj2 == null )
                obj2 = GlgUtil.CreateDefPtArray( 9, 2, 0, 2 );
            break;

          case 59:
            // Type 59 extracts one component of the G point in obj2: an obj1 value of 1 gives y, 2
            // gives z and any other value gives x.
            type1 = 2;
            sub1 = 8;
            type2 = 3;
            sub2 = 7;
            type3 = 0;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 60:
            // Type 60 multiplies obj2 by obj3 and by a viewport scaling factor whose kind comes
            // from obj1. A non-zero obj4 uses the reciprocal of that factor.
            type1 = 2;
            sub1 = 0;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            sub3 = 8;
            type4 = 2;
            sub4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;

          case 62:
          {
            // Type 62 adjusts a color held in obj1. xfTransformGData reads obj2 and obj4 as
            // brightness adjustments, obj3 as the threshold choosing between them, and obj5 as a
            // flag for rescaling channels that overflow.
            type1 = 3;
            sub1 = default_role;
            type2 = 2;
            sub2 = 8;
            type3 = 2;
            int unused_sub4 = 8;
            type4 = 2;
            int unused_sub5 = 8;
            type5 = 2;
            sub3 = 8;
            type6 = 0;
            create_points = 1;
            break;
          }

          default:
            // Unlisted types, for example 7 to 9 and 19, get two double points. Types 7 to 9 then
            // default obj2 to 1.0, and type 19 defaults obj1, when no source supplies them.
            type1 = 2;
            sub1 = 8;
            type2 = 2;
            sub2 = 8;
            type3 = 0;
            type4 = 0;
            type5 = 0;
            type6 = 0;
            create_points = 1;
            break;
        }

        // The nested ifs stop at the first zero data type, so slots past it keep whatever they
        // held, such as obj2 taken from source2_obj for type 23.
        if( create_points != 0 )
        {
            obj1 = GlgDataPoint.dpCreate( type1, sub1, obj1 );
            if( type2 != 0 )
            {
                obj2 = GlgDataPoint.dpCreate( type2, sub2, obj2 );
                if( type3 != 0 )
                {
                    obj3 = GlgDataPoint.dpCreate( type3, sub3, obj3 );
                    if( type4 != 0 )
                    {
                        obj4 = GlgDataPoint.dpCreate( type4, sub4, obj4 );
                        if( type5 != 0 )
                        {
                            obj5 = GlgDataPoint.dpCreate( type5, sub5, obj5 );
                            if( type6 != 0 )
                            {
                                obj6 = GlgDataPoint.dpCreate( type6, sub6, obj6 );
                                if( type7 != 0 )
                                {
                                    obj7 = GlgDataPoint.dpCreate( type7, sub7, obj7 );
                                    if( type8 != 0 )
                                        obj8 = GlgDataPoint.dpCreate( type8, sub8, obj8 );
                                }
                            }
                        }
                    }
                }
            }

            /* Default values for the attributes that were not supplied. */
            switch( type )
            {
              // Each default below writes into data_obj of the freshly created points, so a case
              // may touch only slots whose data type was non-zero in the first switch.
              case 2:
              case 34:
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;

              case 3:
                if( source2_obj == null )
                {
                    GlgObject data_obj = ((GlgDataPoint) obj2).data_obj;

                    ((GlgGDataValue) data_obj).value.x = 1.0;
                    ((GlgGDataValue) data_obj).value.y = 1.0;
                    ((GlgGDataValue) data_obj).value.z = 1.0;
                }
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;

              case 4:
              {
                GlgObject data_obj = ((GlgDataPoint) obj2).data_obj;

                ((GlgGDataValue) data_obj).value.x = 0.0;
                ((GlgGDataValue) data_obj).value.y = 0.0;
                ((GlgGDataValue) data_obj).value.z = 1.0;
                break;
              }

              case 7:
              case 8:
              case 9:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                break;

              case 10:
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).value = 1.0;
                break;

              case 11:
              case 12:
              case 13:
              case 14:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;

              case 15:
              case 16:
              case 17:
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;

              case 19:
                if( source1_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).value = 1.0;
                break;

              case 20:
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 0.0;
                xfSetDefaultFormats( false, false );
                break;

              case 21:
                if( source1_obj == null )
                    ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value = "%s";
                if( source2_obj == null )
                    ((GlgSDataValue) ((GlgDataPoint) obj2).data_obj).value = "Hello";
                break;

              case 23:
                if( source1_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).value = 1.0;
                break;

              // This global_flag value is the same one the reader assigns when upgrading type 24 xforms
              // from older files.
              case 24:
                ((GlgDataPoint) obj2).data_obj.global_flag = 3;
                break;

              case 25:
              case 51:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
                break;

              case 27:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                break;

              case 28:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
                break;

              case 29:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
                break;

              case 30:
              case 31:
              case 32:
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
                break;

              case 33:
                // Type 33 defaults: period 2 unless a source gives it, a one-second timer
                // interval, end value 1 and enabled flag 1. The start value in obj4 keeps its
                // creation value.
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 2.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).value = 1.0;
                break;

              case 40:
                // Type 40 defaults: high 80 unless supplied, low 20 and value 50. The outer limits
                // keep their creation values, and xfTransformDData skips them while both are 0.
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 80.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 20.0;
                ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).value = 50.0;
                break;

              case 41:
              case 42:
                // Alarm defaults: the label "unset", the enable flag 1 unless supplied, and obj3 =
                // 1 so that the transformed value is tested.
                if( source1_obj == null )
                    ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value = "unset";
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;

              case 43:
                if( source1_obj == null )
                    ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value = "unset";
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                break;

              case 46:
              case 47:
              case 48:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;

              case 49:
                if( source1_obj == null )
                    ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value = "%X %x";
                break;

              case 53:
                // Type 53 defaults every factor and the divisor to 1.0 when not supplied and
                // leaves obj5 at its creation value. value1 * (value2 * value3 + value4 * value5)
                // / divisor therefore starts at 1 + obj5.
                if( source1_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).value = 1.0;
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).value = 1.0;
                break;

              case 60:
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;

              case 62:
                // Threshold -1.0 plus the 1e-06 epsilon stays at or below 0, so xfTransformGData
                // uses obj2's -0.2 whatever the brightness until the threshold is raised.
                if( source2_obj == null )
                    ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = -0.2;
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = -1.0;
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 0.2;
                break;

              default:
                break;
            }
        }
    }

    /**
     * Clone constructor. The clone message's clone_kind is changed only for the duration of this call
     * and is restored at the end.
     */
    GlgXform( GlgObject source_obj, GlgMessage clone_msg )
    {
        // source_obj must be a GlgXform. The remaining slots are cloned through obClone with the
        // same message, so the clone_kind in force at that moment applies to each of them.
        GlgXform orig_xform = (GlgXform) source_obj;

        object_kind = 6;
        object_level = 1;

        type = orig_xform.type;
        role = orig_xform.role;

        int saved_clone_type = ((GlgCloneMessage) clone_msg).clone_kind;
        // Only a source with a022c set turns clone_kind 5 into 1; other clone kinds pass through
        // unchanged.
        if( saved_clone_type == 5 && source_obj.a022c )
            ((GlgCloneMessage) clone_msg).clone_kind = 1;

        // Type 6 on a geometry path (obj1 not of kind 9 or 10) takes the deferred path. obj1 must
        // be non-null here because its object_kind is read.
        if( orig_xform.type == 6 &&
            orig_xform.obj1.object_kind != 9 &&
            orig_xform.obj1.object_kind != 10 )
        {
            // The clone keeps the original obj1 and obj4 for now and registers itself in path_fix_xforms.
            // xfFixComplexPath replaces them after the whole clone is built.
            if( !orig_xform.obj1.a017 )
            {
                /* The path members are cloned later by xfFixComplexPath(). */
                if( ((GlgCloneMessage) clone_msg).path_fix_xforms == null )
                    ((GlgCloneMessage) clone_msg).path_fix_xforms =
                        new GlgDynArray( 6, 0, 0 );

                ((GlgContainer) ((GlgCloneMessage) clone_msg).path_fix_xforms).Add(
                    this, 0, 0, null, null );

                obj1 = orig_xform.obj1;
                obj4 = orig_xform.obj4;
            }
            else
            {
                // EnableSharing names the path object only while obj1 is cloned and is cleared
                // before obj4 is cloned, so obj4's copy is made without it.
                GlgGlobal.EnableSharing = orig_xform.obj1;

                obj1 = orig_xform.obj1 == null ? null :
                    orig_xform.obj1.obClone( clone_msg );

                GlgGlobal.EnableSharing = null;

                obj4 = orig_xform.obj4 == null ? null :
                    orig_xform.obj4.obClone( clone_msg );
            }
        }
        else
        {
            obj1 = orig_xform.obj1 == null ? null :
                orig_xform.obj1.obClone( clone_msg );

            obj4 = orig_xform.obj4 == null ? null :
                orig_xform.obj4.obClone( clone_msg );
        }

        obj2 = orig_xform.obj2 == null ? null :
            orig_xform.obj2.obClone( clone_msg );

        obj3 = orig_xform.obj3 == null ? null :
            orig_xform.obj3.obClone( clone_msg );

        obj5 = orig_xform.obj5 == null ? null :
            orig_xform.obj5.obClone( clone_msg );

        obj6 = orig_xform.obj6 == null ? null :
            orig_xform.obj6.obClone( clone_msg );

        obj7 = orig_xform.obj7 == null ? null :
            orig_xform.obj7.obClone( clone_msg );

        obj8 = orig_xform.obj8 == null ? null :
            orig_xform.obj8.obClone( clone_msg );

        // special, custom_label and has_properties are copied. matrix, path_array, state, disabled
        // and timer_data are not, so the clone starts without the results of HI and DI setup.
        special = orig_xform.special;
        custom_label = orig_xform.custom_label;
        has_properties = orig_xform.has_properties;

        ((GlgCloneMessage) clone_msg).clone_kind = saved_clone_type;
    }

    /**
     * Runs after a clone is complete, over the xforms that the clone constructor queued in
     * path_fix_xforms, which must be non-null. Despite its name, orig_xform holds each queued
     * clone, since the constructor queued this. The method replaces the obj1 and obj4 that the
     * clone borrowed from its source with copies made now.
     */
    static void xfFixComplexPath( GlgMessage clone_msg )
    {
        GlgObject path_objects_vector = ((GlgCloneMessage) clone_msg).path_fix_xforms;

        // The vector can be a list (object_kind 10) or a dynamic array, so both size and iteration are
        // handled each way.
        int elem_count = path_objects_vector.object_kind == 10 ?
            ((GlgList) path_objects_vector).size :
            ((GlgDynArray) path_objects_vector).size;

        /* Reset the iterator. */
        if( path_objects_vector.object_kind == 10 )
            ((GlgList) path_objects_vector).current_index =
                ((GlgList) path_objects_vector).start;
        else
            ((GlgDynArray) path_objects_vector).current_index = -1;

        // For a dynamic array the index is pre-incremented from -1, so the first element read is
        // at index 0. For a list, lsGetElemSetNext advances from start.
        for( int i = 0; i < elem_count; i++ )
        {
            Object elem;

            if( path_objects_vector.object_kind == 10 )
                elem = ((GlgList) path_objects_vector).lsGetElemSetNext();
            else
                elem = ((GlgDynArray) path_objects_vector).array[
                    ++((GlgDynArray) path_objects_vector).current_index ];

            GlgXform orig_xform = (GlgXform) elem;

            // Without a017 on obj1, the clone keeps sharing the source's path object and only obj4
            // is copied. With it, both are copied, obj1 with EnableSharing set to that path.
            if( !orig_xform.obj1.a017 )
            {
                GlgObject xf_obj4;

                // When obj4 shares its data with the path's first point, it is cloned with clone_kind =
                // 3, and the caller's mode is restored right after.
                if( ((GlgDataPoint) GOobGetFirstPathPoint( orig_xform.obj1 )).data_obj ==
                    ((GlgDataPoint) orig_xform.obj4).data_obj )
                {
                    int saved_clone_type = ((GlgCloneMessage) clone_msg).clone_kind;

                    ((GlgCloneMessage) clone_msg).clone_kind = 3;
                    xf_obj4 = orig_xform.obj4 == null ? null :
                        orig_xform.obj4.obClone( clone_msg );
                    ((GlgCloneMessage) clone_msg).clone_kind = saved_clone_type;
                }
                else
                    xf_obj4 = orig_xform.obj4 == null ? null :
                        orig_xform.obj4.obClone( clone_msg );

                orig_xform.obj4 = xf_obj4;
            }
            else
            {
                GlgGlobal.EnableSharing = orig_xform.obj1;

                GlgObject new_obj1 = orig_xform.obj1 == null ? null :
                    orig_xform.obj1.obClone( clone_msg );

                GlgGlobal.EnableSharing = null;

                GlgObject new_obj4 = orig_xform.obj4 == null ? null :
                    orig_xform.obj4.obClone( clone_msg );

                orig_xform.obj1 = new_obj1;
                orig_xform.obj4 = new_obj4;
            }
        }
    }

    @Override
    public GlgObject Clone( GlgMessage clone_msg )
    {
        // Delegates to the copying constructor with the same message, which may afterwards hold
        // queued path fixes for xfFixComplexPath.
        return( new GlgXform( this, clone_msg ) );
    }

    /**
     * Reading constructor: obCreate is not called and no default points are made, so every slot
     * comes from the stream or from the upgrade code in xfReadWrite.
     */
    GlgXform( GlgMessage din_msg )
    {
        object_kind = 6;
        object_level = 1;

        xfReadWrite( din_msg );
    }

    /**
     * Both reads and writes go through this method, and stream.mode == 36 selects writing. The
     * field order is the file layout, so any change must keep reading and writing in the same
     * sequence.
     */
    int xfReadWrite( GlgMessage message )
    {
        GlgStream stream = ((GlgSLMessage) message).stream;

        if( stream.mode == 36 )
            stream.WriteByte( type );
        else
            type = stream.ReadByte();

        if( stream.mode == 36 )
            stream.WriteByte( role );
        else
            role = stream.ReadByte();

        // The slots go in fixed order from obj1 to obj6 whatever the type, so the stream layout
        // does not depend on which slots a type uses.
        if( stream.mode == 36 )
            stream.WriteObject( obj1 );
        else
            obj1 = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( obj2 );
        else
            obj2 = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( obj3 );
        else
            obj3 = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( obj4 );
        else
            obj4 = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( obj5 );
        else
            obj5 = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( obj6 );
        else
            obj6 = stream.ReadObject();

        // On load (message type 37), files with file_version below 81 have no obj7, and files below 113
        // have no obj8. Nothing is read for those fields, and they stay null.
        if( message.type == 37 && ((GlgSLMessage) message).file_version < 81 )
            obj7 = null;
        else if( stream.mode == 36 )
            stream.WriteObject( obj7 );
        else
            obj7 = stream.ReadObject();

        if( message.type == 37 && ((GlgSLMessage) message).file_version < 113 )
            obj8 = null;
        else if( stream.mode == 36 )
            stream.WriteObject( obj8 );
        else
            obj8 = stream.ReadObject();

        // Flags are single bytes, and any non-zero byte reads as true.
        if( stream.mode == 36 )
            stream.WriteByte( special ? (byte) 1 : (byte) 0 );
        else
            special = stream.ReadByte() != 0;

        // has_properties exists in files from version 78 and custom_label from version 77; older
        // files get false and null.
        if( message.type == 37 && ((GlgSLMessage) message).file_version < 78 )
            has_properties = false;
        else if( stream.mode == 36 )
            stream.WriteByte( has_properties ? (byte) 1 : (byte) 0 );
        else
            has_properties = stream.ReadByte() != 0;

        if( message.type == 37 && ((GlgSLMessage) message).file_version < 77 )
            custom_label = null;
        else if( stream.mode == 36 )
            stream.WriteString( custom_label, null );
        else
            custom_label = stream.ReadString( null );

        /*-----------------------------------------------
        | Upgrade xforms read from older file versions.
        +-----------------------------------------------*/
        if( message.type == 37 )
        {
            // Only loads reach the upgrades. The steps are ordered by falling version, and the
            // method returns at the first threshold the file meets, so an older file receives
            // every step above its version. Example: a version 90 file gets the fixes for
            // thresholds 113, 112, 101, 99 and 97 and returns at the 88 check.
            if( ((GlgSLMessage) message).file_version >= 113 )
                return 0;

            switch( type )
            {
              case 44:
              case 45:
              {
                GlgDDataPoint point = new GlgDDataPoint( 8, null );

                // Below version 113, type 44 gains a double point in obj5 and type 45 gains one in
                // obj8.
                if( type == 44 )
                {
                    obj5 = point;
                    break;
                }
                obj8 = point;
                break;
              }
              default:
                break;
            }

            if( ((GlgSLMessage) message).file_version >= 112 )
                return 0;

            switch( type )
            {
              case 46:
              case 47:
              case 48:
                // Below version 112, types 46 to 48 gain obj3 set to 1.0, the same default the
                // constructor uses.
                obj3 = new GlgDDataPoint( 8, null );
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
                break;
              default:
                break;
            }

            if( ((GlgSLMessage) message).file_version >= 101 )
                return 0;

            // Below version 101, a non-zero time type in obj4 of type 49 becomes 2, so 1 turns
            // into 2 and 0 stays 0.
            if( type == 49 &&
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value != 0.0 )
                ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 2.0;

            if( ((GlgSLMessage) message).file_version >= 99 )
                return 0;

            // Below version 99, type 35 gains a boolean mode of 0, which GetBoolean treats as a
            // plain non-zero test.
            if( type == 35 )
            {
                obj5 = new GlgDDataPoint( 8, null );
                ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).value = 0.0;
            }

            if( ((GlgSLMessage) message).file_version >= 97 )
                return 0;

            // Below version 97, type 20 gains a format type of 0, which selects the "%.2f" default
            // format.
            if( type == 20 )
            {
                obj3 = new GlgDDataPoint( 8, null );
                ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 0.0;
            }

            if( ((GlgSLMessage) message).file_version >= 88 )
                return 0;

            // Below version 88, type 6 gains the offset and wrap points in obj6 and obj7. Below
            // version 83 it also gains the by-index point in obj5, all with creation values.
            if( type == 6 )
            {
                obj6 = new GlgDDataPoint( 8, null );
                obj7 = new GlgDDataPoint( 8, null );
            }

            if( ((GlgSLMessage) message).file_version >= 83 )
                return 0;

            if( type == 6 )
                obj5 = new GlgDDataPoint( 8, null );

            if( ((GlgSLMessage) message).file_version >= 79 )
                return 0;

            // Below version 79, type 25 gains the clamp flag in obj5.
            if( type == 25 )
                obj5 = new GlgDDataPoint( 8, null );

            if( ((GlgSLMessage) message).file_version >= 61 )
                return 0;

            if( type == 24 )
                ((GlgDataPoint) obj2).data_obj.global_flag = 3;

            if( ((GlgSLMessage) message).file_version >= 48 )
                return 0;

            // Below version 48, type 24 gains the raw-value flag in obj3.
            if( type == 24 )
                obj3 = new GlgDDataPoint( 8, null );

            if( ((GlgSLMessage) message).file_version >= 29 )
                return 0;

            // Below version 29, types 11 to 17 gain obj4.
            switch( type )
            {
              case 11:
              case 12:
              case 13:
              case 14:
              case 15:
              case 16:
              case 17:
                obj4 = new GlgDDataPoint( 8, null );
                break;
              default:
                break;
            }

            // Below version 25, a type 4 xform is rebuilt as a type 18 concatenation of a type 15
            // xform carrying obj2's x and a type 16 xform carrying obj2's y, both given the old
            // obj1. A type 6 xform gets obj3 and obj4 only where they are still null.
            if( ((GlgSLMessage) message).file_version < 25 )
            {
                switch( type )
                {
                  case 4:
                  {
                    GlgXform first_xform = new GlgXform( 1, 15, obj1, null );
                    ((GlgDDataValue) ((GlgDataPoint) first_xform.obj2).data_obj).value =
                        ((GlgGDataValue) ((GlgDataPoint) obj2).data_obj).value.x;

                    GlgXform second_xform = new GlgXform( 1, 16, obj1, null );
                    ((GlgDDataValue) ((GlgDataPoint) second_xform.obj2).data_obj).value =
                        ((GlgGDataValue) ((GlgDataPoint) obj2).data_obj).value.y;

                    type = 18;
                    obj1 = first_xform;
                    obj2 = second_xform;
                    break;
                  }

                  case 6:
                    if( obj3 == null )
                        obj3 = new GlgDDataPoint( 8, null );
                    if( obj4 == null )
                        obj4 = new GlgGDataPoint( 1, null );
                    break;

                  default:
                    break;
                }
            }
        }

        return 0;
    }

    /**
     * Undoes the state built by HI and DI setup. It forwards the message to the slots and to
     * objects cached in path_array or matrix, deletes the type 33 timer, disarms alarms and
     * deletes compiled scripts, then drops the cached references. It returns 1.
     */
    int xfReset( GlgMessage msg )
    {
        switch( type )
        {
          case 6:
            // Type 6 on a geometry path forwards to path_array, its private copy of the points,
            // instead of obj1. With an array path, obj1 itself is traversed.
            if( type == 6 && obj1.object_kind != 9 && obj1.object_kind != 10 )
            {
                xfTraversePath( msg );
                break;
            }
            xfTraverse( msg );
            break;

          case 33:
            // The timer is deleted and timer_data cleared because DI setup adds a timer only when
            // timer_data is null; the next DI setup therefore starts a fresh one.
            if( timer_data != null )
            {
                GlgXScreen.glDeleteTimer( (GlgTimerData) timer_data, this );
                timer_data = null;
            }
            // path_array is the counter point created in HI setup and must exist here.
            path_array.obSendMessage( msg );
            xfTraverse( msg );
            break;

          case 38:
            // Type 38 resets only its matrix, which came from the GIS object or was created in HI
            // setup; its slots are not traversed.
            matrix.obSendMessage( msg );
            break;

          case 41:
          case 42:
          case 43:
            xfTraverse( msg );
            // Alarms send Disarm with obj1's label after their slots are reset, the counterpart of
            // the Arm that HI setup sends.
            SendAlarmMessage( GlgHIUtil.obGetParent( this ), this,
                ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value,
                "Disarm", null );
            break;

          case 45:
          case 46:
          case 47:
          case 48:
            xfTraverse( msg );
            // For these types path_array holds the screen xform clone, and it is null when HI
            // setup found no viewport.
            if( path_array != null )
                path_array.obSendMessage( msg );
            break;

          case 56:
            GlgJScript.xfDeleteCompiledScript( this );
            xfTraverse( msg );
            break;

          case 60:
            xfTraverse( msg );
            // Type 60 also resets the viewport's screen xform and drawn object xform through
            // path_array.
            xfTraverseVLXforms( msg );
            break;

          default:
            xfTraverse( msg );
            break;
        }

        // Type 33 keeps its counter point when the reset message has keep_counter set.
        if( type != 33 || !((GlgResetMessage) msg).keep_counter )
            path_array = null;

        // matrix is dropped for every type, so the next DI setup rebuilds or reassigns it.
        matrix = null;

        return 1;
    }

    /**
     * Prepares the context that DI setup needs. For each type it traverses the slots and then
     * caches what later stages read: the array for an array-path type 6, a counter point for 33, a
     * matrix for 38, a screen xform clone for 45 to 48, the viewport for 60 and the rendering
     * xform for 61. It returns 1.
     */
    int xfHISetup( GlgMessage msg )
    {
        switch( type )
        {
          case 6:
            // Type 6 on a geometry path forwards to path_array, the point copy from an earlier DI
            // setup if one exists, instead of obj1.
            if( type == 6 && obj1.object_kind != 9 && obj1.object_kind != 10 )
            {
                xfTraversePath( msg );
                break;
            }
            // With an array path, path_array aliases obj1, so DI setup finds it set and uses the
            // array itself instead of cloning a copy.
            path_array = obj1;
            xfTraverse( msg );
            break;

          case 24:
            xfTraverse( msg );

            /* Detect transfer xforms that feed each other. */
            if( ((GlgDDataValue) GlgGlobal.DetectLoops).value >= 1.0 )
            {
                // Checks whether the destination's data is owned by another type 24 xform. A
                // single parent is checked directly. Under is_parent_list, each parent that is a point (object_kind
                // 3) is checked through its own parent. A detected loop is only reported, and
                // setup continues.
                GlgObject dest_obj = ((GlgDataPoint) obj2).data_obj;
                // parent_ref is a single parent unless is_parent_list is set; then it is a list
                // (kind 10) or a dynamic array of parents.
                GlgObject parent_obj = dest_obj.parent_ref;

                if( parent_obj != null )
                {
                    boolean is_loop_detected;

                    // A single parent counts only when it is another type 24 xform, not this one.
                    if( !dest_obj.is_parent_list )
                        is_loop_detected = parent_obj != this &&
                            parent_obj.object_kind == 6 &&
                            ((GlgXform) parent_obj).type == 24;
                    else
                    {
                        is_loop_detected = false;

                        int elem_count = parent_obj.object_kind == 10 ?
                            ((GlgList) parent_obj).size :
                            ((GlgDynArray) parent_obj).size;

                        /* Reset the iterator. */
                        if( parent_obj.object_kind == 10 )
                            ((GlgList) parent_obj).current_index =
                                ((GlgList) parent_obj).start;
                        else
                            ((GlgDynArray) parent_obj).current_index = -1;

                        for( int i = 0; i < elem_count; i++ )
                        {
                            Object elem;

                            if( parent_obj.object_kind == 10 )
                                elem = ((GlgList) parent_obj).lsGetElemSetNext();
                            else
                                elem = ((GlgDynArray) parent_obj).array[
                                    ++((GlgDynArray) parent_obj).current_index ];

                            GlgObject obj = (GlgObject) elem;

                            // Parents that are points are checked through their own parent, and
                            // the loop breaks on the first one owned by another type 24 xform.
                            if( obj.object_kind == 3 )
                            {
                                GlgObject owner = GlgHIUtil.obGetParent( obj );

                                is_loop_detected = owner != this &&
                                    owner.object_kind == 6 &&
                                    ((GlgXform) owner).type == 24;
                                if( is_loop_detected )
                                    break;
                            }
                        }
                    }

                    if( is_loop_detected )
                        GlgGlobal.ErrorHandler(
                            "Constrained Buffer of Transfer Xform is detected!", 4, null );
                }
            }
            break;

          case 33:
            xfTraverse( msg );

            // The counter point is created only when missing, so a reset with keep_counter
            // preserves its value into the next setup.
            if( path_array == null )
                path_array = new GlgDDataPoint( 8, null );

            path_array.obSendMessage( msg );
            break;

          case 38:
          {
            // Without an explicit GIS object in obj1, the parent viewport's zoom_obj is used when
            // its object_kind is 35, and it is stored in obj1 for later calls. path_array must
            // hold the parent object at this point.
            GlgObject gis_obj = obj1;

            if( gis_obj == null )
            {
                GlgObject parent_obj = path_array;
                GlgObject viewport_obj;

                // A viewport (kind 13) is used directly. Objects at object_level 2 or more supply
                // their parent_viewport, and others give no viewport.
                if( parent_obj.object_kind == 13 )
                    viewport_obj = parent_obj;
                else if( parent_obj.object_level >= 2 )
                    viewport_obj = ((GlgViewported) parent_obj).parent_viewport;
                else
                    viewport_obj = null;

                if( viewport_obj != null &&
                    ((GlgViewport) viewport_obj).zoom_obj != null &&
                    ((GlgViewport) viewport_obj).zoom_obj.object_kind == 35 )
                {
                    gis_obj = ((GlgViewport) viewport_obj).zoom_obj;
                    obj1 = gis_obj;
                }
            }

            // The GIS object's matrix is borrowed rather than created. DI setup does nothing for
            // type 38, so this is the matrix that gets used.
            if( gis_obj != null )
                matrix = ((GlgGIS) gis_obj).matrix;
            else
                matrix = GlgMatrix.CreateMatrix( 38, null, null, null );

            matrix.obSendMessage( msg );
            break;
          }

          case 41:
          case 42:
          case 43:
            xfTraverse( msg );

            // Arming starts from state 0, so xfProcessAlarm reports the first value out of range
            // with Set.
            state = 0;

            SendAlarmMessage( GlgHIUtil.obGetParent( this ), this,
                ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value,
                "Arm", null );
            break;

          case 45:
          case 46:
          case 47:
          case 48:
          case 60:
          {
            xfTraverse( msg );

            // Type 60 keeps the viewport itself in path_array; types 45 to 48 keep a private clone
            // of its screen xform.
            boolean relative_factor = type == 60;

            // The parent viewport lookup is cached on the message, so later xforms in the same
            // pass reuse it. setup_viewport receives the viewport itself.
            if( ((GlgHISetupMessage) msg).parent_lv == null )
            {
                ((GlgHISetupMessage) msg).parent_lv =
                    GlgHIUtil.obGetParentVL( this, null, true );

                if( ((GlgHISetupMessage) msg).parent_lv != null &&
                    ((GlgHISetupMessage) msg).parent_lv.object_kind != 13 )
                    ((GlgHISetupMessage) msg).setup_viewport =
                        ((GlgViewported) ((GlgHISetupMessage) msg).parent_lv).parent_viewport;
                else
                    ((GlgHISetupMessage) msg).setup_viewport =
                        ((GlgHISetupMessage) msg).parent_lv;
            }

            if( ((GlgHISetupMessage) msg).parent_lv != null )
            {
                if( relative_factor )
                {
                    path_array = ((GlgHISetupMessage) msg).parent_lv;
                    xfTraverseVLXforms( msg );
                    break;
                }

                // A viewport of kind 13 supplies its screen's xform, and any other parent is read
                // as a light viewport supplying its screen_xform.
                GlgObject xf_obj =
                    ((GlgHISetupMessage) msg).parent_lv.object_kind == 13 ?
                    ((GlgScreen) ((GlgViewport)
                        ((GlgHISetupMessage) msg).parent_lv).screen).xform :
                    ((GlgLightViewport) ((GlgHISetupMessage) msg).parent_lv).screen_xform;

                // obCloneTop( 3 ...) gives this xform its own copy, which then receives the HI
                // setup message. xfGetScreenScales later reads obj2 to obj4 of that copy as the x,
                // y and z scales.
                path_array = xf_obj == null ? null : xf_obj.obCloneTop( 3, null );
                path_array.obSendMessage( msg );
                break;
            }

            // Type 60 always reports a missing viewport. The other types report it only when depth
            // > 1.
            if( relative_factor )
                GlgGlobal.ErrorHandler(
                    "No parent viewport info for RelativeFactor xform.", 2, null );
            else if( ((GlgHISetupMessage) msg).depth > 1 )
                GlgGlobal.ErrorHandler(
                    "No parent viewport info for Screen Offset/Scale xform.", 2, null );

            // Clearing path_array makes the later stages fall back: xfGetScreenScales uses scales
            // of 1, and type 60 uses a scaling factor of 1.
            path_array = null;
            break;
          }

          case 56:
            xfTraverse( msg );
            GlgJScript.xfCreateScriptData( this, msg );
            break;

          case 61:
          {
            xfTraverse( msg );

            // The rendering xform stays in path_array for xfAdjustByScreenScale, which rotates
            // offsets by its matrix.
            GlgObject render_xform = GOobFindConcatXf( this );

            if( render_xform == null && ((GlgHISetupMessage) msg).depth > 1 )
                GlgGlobal.ErrorHandler( "Can't find rendering xform.", 2, null );

            path_array = render_xform;
            break;
          }

          default:
            xfTraverse( msg );
            break;
        }

        return 1;
    }

    /**
     * Forwards msg to the two xforms tied to the viewport cached in path_array: the screen xform
     * and the drawn object's xform. A null path_array makes this a no-op. A kind 13 viewport
     * reaches both through its screen and drawn_obj, and any other object is read as a
     * GlgLightViewport.
     */
    void xfTraverseVLXforms( GlgMessage msg )
    {
        GlgObject viewport_obj = path_array;

        if( viewport_obj == null )
            return;

        ( viewport_obj.object_kind == 13 ?
          ((GlgScreen) ((GlgViewport) viewport_obj).screen).xform :
          ((GlgLightViewport) viewport_obj).screen_xform ).obSendMessage( msg );

        ( viewport_obj.object_kind == 13 ?
          (((GlgViewport) viewport_obj).drawn_obj).xform :
          (((GlgLightViewport) viewport_obj).drawn_obj).xform
        ).obSendMessage( msg );
    }

    /**
     * When tag_search_mode is 4, nested xforms that have properties are not searched, but the outermost one
     * is. xform_depth counts the nesting depth and is restored after the traversal.
     */
    int xfFindTag( GlgMessage msg )
    {
        if( ((GlgFindTagsMessage) msg).tag_search_mode == 4 &&
            ((GlgFindTagsMessage) msg).xform_depth != 0 &&
            has_properties )
            return 0;

        ((GlgFindTagsMessage) msg).xform_depth++;
        xfTraverse( msg );
        ((GlgFindTagsMessage) msg).xform_depth--;

        return 0;
    }

    /**
     * Sends msg to the non-null slots from obj1 to obj8, ignores what they return and returns 1.
     */
    int xfTraverse( GlgMessage msg )
    {
        if( obj1 != null ) obj1.obSendMessage( msg );
        if( obj2 != null ) obj2.obSendMessage( msg );
        if( obj3 != null ) obj3.obSendMessage( msg );
        if( obj4 != null ) obj4.obSendMessage( msg );
        if( obj5 != null ) obj5.obSendMessage( msg );
        if( obj6 != null ) obj6.obSendMessage( msg );
        if( obj7 != null ) obj7.obSendMessage( msg );
        if( obj8 != null ) obj8.obSendMessage( msg );

        return 1;
    }

    /**
     * Same as xfTraverse but skips obj1. Type 6 on a geometry path uses it, with path_array
     * standing in for the path object.
     */
    int xfTraverseBut1( GlgMessage msg )
    {
        if( obj2 != null ) obj2.obSendMessage( msg );
        if( obj3 != null ) obj3.obSendMessage( msg );
        if( obj4 != null ) obj4.obSendMessage( msg );
        if( obj5 != null ) obj5.obSendMessage( msg );
        if( obj6 != null ) obj6.obSendMessage( msg );
        if( obj7 != null ) obj7.obSendMessage( msg );
        if( obj8 != null ) obj8.obSendMessage( msg );

        return 1;
    }

    /**
     * Visits the slots other than obj1 and then the private point copy in path_array, when one
     * exists.
     */
    int xfTraversePath( GlgMessage msg )
    {
        xfTraverseBut1( msg );
        if( path_array != null )
            path_array.obSendMessage( msg );

        return 1;
    }

    /**
     * Works in two phases. First it forwards the message as HI setup did, so children are set up.
     * Then, unless disabled, it computes this type's result: geometric types rebuild matrix and
     * free the old one to the cache, types 18 and 39 combine their child xforms' matrices, 24
     * copies data, 33 starts its timer and 49 stamps the time. It returns 1.
     */
    int xfDISetup( GlgMessage msg )
    {
        int closed = 0;
        int size_adjust = 0;
        byte xf_type = type;

        switch( xf_type )
        {
          case 6:
            if( type == 6 && obj1.object_kind != 9 && obj1.object_kind != 10 )
            {
                xfTraversePath( msg );
                break;
            }
            xfTraverse( msg );
            break;

          // Type 38 neither traverses nor computes here; its matrix comes from HI setup.
          case 38:
            break;

          case 41:
          case 42:
          case 43:
          {
            // setup_valid on obj2 is read before the traversal. An alarm reports its enabled state only
            // on the first setup.
            boolean just_added = !obj2.setup_valid;

            xfTraverse( msg );

            if( just_added )
                SendAlarmMessage( GlgHIUtil.obGetParent( this ), this,
                    ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value,
                    ((GlgDDataPoint) obj2).xf_value != 0.0 ?
                    "Enabled" : "Disabled", null );
            break;
          }

          case 45:
          case 46:
          case 47:
          case 48:
            xfTraverse( msg );
            if( path_array != null )
                path_array.obSendMessage( msg );
            break;

          case 60:
            xfTraverse( msg );
            xfTraverseVLXforms( msg );
            break;

          default:
            xfTraverse( msg );
            break;
        }

        // A disabled xform skips its computation, and its matrix is reset or created fresh.
        if( disabled )
        {
            if( matrix != null )
                ((GlgMatrix) matrix).InitMatrix();
            else
                matrix = GlgMatrix.CreateMatrix( 1, null, null, null );
            return 1;
        }

        switch( xf_type )
        {
          case 5:
            // Type 5 takes the matrix held in obj1 as it is.
            matrix = obj1;
            break;

          case 6:
          {
            // The path copy is made once. Reset clears path_array, so the next DI setup after a
            // reset copies the path again.
            if( path_array == null )
            {
                path_array = GOobGetPathArray( obj1 );

                // A null array means the path object is missing, of an unsupported kind or not in
                // the drawing. The xform then falls back to a matrix from CreateMatrix( 1 ...) and
                // stops.
                if( path_array == null )
                {
                    if( matrix != null )
                    {
                        GlgUtil.FreeCacheObject( matrix, 12 );
                        matrix = null;
                    }
                    matrix = GlgMatrix.CreateMatrix( 1, null, null, null );
                    return 1;
                }

                // The original's not_saveable flag is cleared for the clone and restored right
                // after, so the original keeps its setting.
                boolean original_not_saveable = ((GlgDynArray) path_array).not_saveable;
                ((GlgDynArray) path_array).not_saveable = false;

                byte first_point_type = ((GlgDataPoint)
                    ((GlgDynArray) path_array).array[0]).data_obj.global_flag;

                // When the first point's data has global_flag 3, MarkArrayUnconstrained is applied both
                // before and after the clone.
                if( first_point_type == 3 )
                    GlgUtil.MarkArrayUnconstrained( path_array, 0 );

                GlgObject path_copy = path_array == null ? null :
                    path_array.obCloneTop( 3, null );

                ((GlgDynArray) path_array).not_saveable = original_not_saveable;

                if( first_point_type == 3 )
                    GlgUtil.MarkArrayUnconstrained( path_array, 0 );

                path_array = path_copy;

                // The copy goes through obPartialHISetup with this xform passed along and then
                // receives the DI setup message, so its transformed point values are ready before
                // they are read below.
                GlgHIUtil.obPartialHISetup( path_array, this );
                path_array.obSendMessage( msg );
            }

            GlgObject path_obj = obj1;

            // closed and size_adjust tell GetPathVector how to walk the points. A polygon is
            // closed when open_type is 0. An arc counts as open with its last point dropped
            // (size_adjust -1) when fill bit 1 is set and open_type is 1; otherwise it is closed
            // with arSizeAdjust.
            switch( path_obj.object_kind )
            {
              case 8:
                closed = (int) ((GlgDDataPoint) ((GlgPolygon) path_obj).open_type).xf_value == 0 ? 1 : 0;
                size_adjust = 0;
                break;

              case 9:
              case 10:
                closed = 0;
                size_adjust = 0;
                break;

              case 18:
                if( ( (int) ((GlgDDataPoint) ((GlgPolygon)
                        ((GlgArc) path_obj).polygon_obj).fill_type).xf_value & 1 ) != 0 &&
                    (int) ((GlgDDataPoint) ((GlgPolygon)
                        ((GlgArc) path_obj).polygon_obj).open_type).xf_value == 1 )
                {
                    closed = 0;
                    size_adjust = -1;
                    break;
                }
                closed = 1;
                size_adjust = ((GlgArc) path_obj).arSizeAdjust();
                break;

              case 30:
                // An edge follows its drawn object: a polygon is open, and an arc is open with its
                // last point dropped.
                switch( ((GlgEdge) path_obj).drawn_obj.object_kind )
                {
                  case 8:
                    closed = 0;
                    size_adjust = 0;
                    break;
                  case 18:
                    closed = 0;
                    size_adjust = -1;
                    break;
                  default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                    break;
                }
                break;

              case 31:
                closed = 0;
                size_adjust = 0;
                break;

              case 37:
                closed = 1;
                size_adjust = 0;
                break;

              default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break;
            }

            GlgObject points = path_array;
            GlgObject position_obj = obj2;
            GlgObject path_type_obj = obj3;
            GlgObject origin_obj = obj4;
            GlgObject by_index_obj = obj5;
            GlgObject offset_obj = obj6;
            GlgObject wrap_obj = obj7;

            // path_type 0 is absolute without rotation, 2 is not absolute and rotates, and any
            // other value is absolute and rotates.
            int path_type = (int) ((GlgDDataValue) ((GlgDataPoint) path_type_obj).data_obj).xf_value;
            boolean absolute = path_type != 2;
            boolean no_rotation = path_type == 0;
            boolean by_index = (int) ((GlgDDataValue) ((GlgDataPoint) by_index_obj).data_obj).xf_value != 0;
            boolean wrap = (int) ((GlgDDataValue) ((GlgDataPoint) wrap_obj).data_obj).xf_value != 0;
            // The position is obj2 plus the offset in obj6. For example, 0.4 plus 0.1 places the
            // object halfway along the path in length mode.
            double position =
                ((GlgDDataValue) ((GlgDataPoint) position_obj).data_obj).xf_value +
                ((GlgDDataValue) ((GlgDataPoint) offset_obj).data_obj).xf_value;

            GlgPoint location_point = (GlgPoint) GlgUtil.GetCacheObject( 3 );
            GlgObjectRef endpoints_ref;

            // Segment endpoints are requested only when a rotation will be built.
            if( !no_rotation )
                endpoints_ref = (GlgObjectRef) GlgUtil.GetCacheObject( 7 );
            else
                endpoints_ref = null;

            GetPathVector( points, size_adjust, closed != 0 ? 1 : 0, position, absolute,
                false, by_index, wrap, location_point, endpoints_ref );

            GlgObject segment_start;
            GlgObject segment_end;

            if( endpoints_ref != null )
            {
                segment_start = (GlgObject) endpoints_ref.ptr;
                segment_end = (GlgObject) endpoints_ref.ptr2;

                if( endpoints_ref != null )
                {
                    GlgUtil.FreeCacheObject( endpoints_ref, 7 );
                    endpoints_ref = null;
                }
            }
            else
            {
                segment_start = null;
                segment_end = null;
            }

            // In absolute mode the origin in obj4 is subtracted, so the matrix moves the origin
            // onto the point found on the path.
            if( absolute )
            {
                location_point.x -= ((GlgGDataValue) ((GlgDataPoint) origin_obj).data_obj).xf_value.x;
                location_point.y -= ((GlgGDataValue) ((GlgDataPoint) origin_obj).data_obj).xf_value.y;
                location_point.z -= ((GlgGDataValue) ((GlgDataPoint) origin_obj).data_obj).xf_value.z;
            }

            /* Build the move matrix using the first path point as a holder. */
            if( points.object_kind == 10 )
                ((GlgList) points).current_index = ((GlgList) points).start;
            else
                ((GlgDynArray) points).current_index = -1;

            Object elem;
            if( points.object_kind == 10 )
                elem = ((GlgList) points).lsGetElemSetNext();
            else
                elem = ((GlgDynArray) points).array[ ++((GlgDynArray) points).current_index ];

            GlgObject first_point = (GlgObject) elem;

            // The first point's value is saved, replaced by the location for CreateMatrix( 2 ...)
            // to read, and restored right after, so the path copy keeps its coordinates.
            GlgPoint saved_point = GlgUtil.NewPointCopy(
                ((GlgGDataValue) ((GlgDataPoint) first_point).data_obj).xf_value );

            ((GlgGDataValue) ((GlgDataPoint) first_point).data_obj).xf_value.CopyFrom( location_point );

            if( location_point != null )
            {
                GlgUtil.FreeCacheObject( location_point, 3 );
                location_point = null;
            }

            GlgMatrix move_matrix = GlgMatrix.CreateMatrix( 2, null, first_point, null );

            ((GlgGDataValue) ((GlgDataPoint) first_point).data_obj).xf_value.CopyFrom( saved_point );

            if( saved_point != null )
            {
                GlgUtil.FreeCacheObject( saved_point, 3 );
                saved_point = null;
            }

            if( matrix != null )
            {
                GlgUtil.FreeCacheObject( matrix, 12 );
                matrix = null;
            }

            if( no_rotation )
            {
                matrix = move_matrix;
                break;
            }

            // Rotation follows the segment that contains the location, with obj4 as the origin.
            // The result is a type 18 combination of rotation and move, after which both inputs go
            // back to cache kind 12.
            GlgObject rotation_matrix =
                GlgMatrix.GetRotationMatrix( segment_start, segment_end, origin_obj, 120 );

            matrix = GlgMatrix.CreateMatrix( 18, rotation_matrix, move_matrix, null );

            if( move_matrix != null )
            {
                GlgUtil.FreeCacheObject( move_matrix, 12 );
                move_matrix = null;
            }

            if( rotation_matrix != null )
            {
                GlgUtil.FreeCacheObject( rotation_matrix, 12 );
                rotation_matrix = null;
            }
            break;
          }

          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 28:
          case 30:
          case 31:
          case 32:
          case 34:
          case 44:
          case 45:
          case 46:
          case 47:
          case 48:
          case 61:
            // These types build the matrix from this xform's own slots, with the xform type as the
            // matrix kind.
            if( matrix != null )
            {
                GlgUtil.FreeCacheObject( matrix, 12 );
                matrix = null;
            }
            matrix = GlgMatrix.CreateMatrix( xf_type, this, null, null );
            break;

          case 18:
          case 39:
          {
            // obj1 and obj2 are xforms whose matrices were rebuilt when the message was forwarded
            // above. Type 39 combines the pre-xform's matrix with the GIS xform's matrix as a type
            // 18 combination.
            GlgObject first_matrix = obj1;
            if( first_matrix != null )
                first_matrix = ((GlgXform) first_matrix).matrix;

            GlgObject second_matrix = obj2;
            if( second_matrix != null )
                second_matrix = ((GlgXform) second_matrix).matrix;

            if( matrix != null )
            {
                GlgUtil.FreeCacheObject( matrix, 12 );
                matrix = null;
            }
            matrix = GlgMatrix.CreateMatrix( xf_type == 39 ? 18 : (int) xf_type,
                first_matrix, second_matrix, null );
            break;
          }

          // Value types compute on demand in the transform methods and need no matrix.
          case 19:
          case 20:
          case 21:
          case 23:
          case 25:
          case 29:
          case 35:
          case 37:
          case 38:
          case 40:
          case 41:
          case 42:
          case 43:
          case 51:
          case 52:
          case 53:
          case 54:
          case 55:
          case 58:
          case 59:
          case 60:
          case 62:
            break;

          case 22:
          case 26:
          case 36:
          case 57:
          {
            // Only a list element holding a G value (data type 3) becomes a move matrix; string
            // and double elements leave matrix as it is.
            GlgObject list_obj = GetCurrListObject();

            if( list_obj != null && ( list_obj.object_kind == 2 || list_obj.object_kind == 3 ) )
            {
                if( ( list_obj instanceof GlgDataPoint ?
                      ((GlgDataPoint) list_obj).type :
                      ((GlgDataValue) list_obj).type ) == 3 )
                {
                    if( matrix != null )
                    {
                        GlgUtil.FreeCacheObject( matrix, 12 );
                        matrix = null;
                    }
                    matrix = GlgMatrix.CreateMatrix( 2, null, list_obj, null );
                }
                break;
            }
            GlgGlobal.ErrorHandler( "Invalid list element.", 1, null );
            break;
          }

          case 24:
          {
            GlgObject src_obj = obj1;
            GlgObject dest_obj = obj2;
            GlgObject src_data = ((GlgDataPoint) src_obj).data_obj;
            GlgObject dest_data = ((GlgDataPoint) dest_obj).data_obj;

            /* Transfer either the raw or the transformed source value. */
            if( (int) ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value != 0 )
            {
                // With obj3 non-zero the source's raw value is copied, otherwise its transformed
                // xf_value. The destination must have the same data type as the source.
                switch( ((GlgDataValue) src_data).type )
                {
                  case 1:
                    ((GlgSDataValue) dest_data).value = ((GlgSDataValue) src_data).value;
                    break;
                  case 2:
                    ((GlgDDataValue) dest_data).value = ((GlgDDataValue) src_data).value;
                    break;
                  case 3:
                    ((GlgGDataValue) dest_data).value.CopyFrom( ((GlgGDataValue) src_data).value );
                    break;
                  default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                    break;
                }
            }
            else
            {
                switch( ((GlgDataValue) src_data).type )
                {
                  case 1:
                    ((GlgSDataValue) dest_data).value = ((GlgSDataValue) src_data).xf_value;
                    break;
                  case 2:
                    ((GlgDDataValue) dest_data).value = ((GlgDDataValue) src_data).xf_value;
                    break;
                  case 3:
                    ((GlgGDataValue) dest_data).value.CopyFrom( ((GlgGDataValue) src_data).xf_value );
                    break;
                  default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                    break;
                }
            }
            // The destination is then notified through obChangeUntilGen with this xform passed
            // along, and it receives the DI setup message so that its own transforms see the new
            // value.
            dest_data.obChangeUntilGen( null, this );
            dest_obj.obSendMessage( msg );
            break;
          }

          case 33:
            if( timer_data == null )
            {
                // The interval is obj3 in seconds converted to milliseconds and truncated: 0.05
                // gives 50, and negative values become 0.
                int interval = (int) ( 1000.0 *
                    ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value );
                timer_data = GlgXScreen.glAddTimer( this, interval > 0 ? interval : 0 );
            }
            path_array.obSendMessage( msg );
            break;

          case 49:
            // Only on the first DI setup, and when the time type is not 2, obj3 is stamped with
            // the current time in seconds with millisecond precision, then notified and set up.
            if( first_di_setup && (int) ((GlgDDataPoint) obj4).xf_value != 2 )
            {
                double current_time = System.currentTimeMillis() / 1000.0;
                GlgObject time_data = ((GlgDataPoint) obj3).data_obj;

                ((GlgDDataValue) time_data).value = current_time;
                time_data.obChangeUntilGen( null, this );
                GlgMessage.msDISetup( time_data );
            }
            break;

          case 56:
            GlgJScript.xfCompileScript( this );
            break;

          default:
          {
            // The remaining types, for example 2, 3, 4 and 7 to 9, pass their first three slots to
            // CreateMatrix.
            GlgObject param1 = obj1;
            GlgObject param2 = obj2;
            GlgObject param3 = obj3;

            if( matrix != null )
            {
                GlgUtil.FreeCacheObject( matrix, 12 );
                matrix = null;
            }
            matrix = GlgMatrix.CreateMatrix( xf_type, param1, param2, param3 );
            break;
          }
        }

        return 1;
    }

    /**
     * Returns the point array that defines the path, or null with an error. Objects other than
     * polygons must have hi_setup set.
     */
    GlgObject GOobGetPathArray( GlgObject path_obj )
    {
        if( path_obj == null )
        {
            GlgGlobal.ErrorHandler( "Null path object.", 1, null );
            return null;
        }

        if( !path_obj.hi_setup && path_obj.object_kind != 8 )
        {
            GlgGlobal.ErrorHandler(
                "Geometry object of the path xform is not in the drawing.", 2, null );
            return null;
        }

        switch( path_obj.object_kind )
        {
          case 8:
            return( ((GlgPolygon) path_obj).pt_array );

          case 18:
            return( ((GlgPolygon) ((GlgArc) path_obj).polygon_obj).pt_array );

          // An edge is resolved recursively through its drawn_obj.
          case 30:
            return( GOobGetPathArray( ((GlgEdge) path_obj).drawn_obj ) );

          case 31:
            return( ((GlgPolygon) ((GlgSpline) path_obj).polygon_obj).pt_array );

          case 37:
            return( ((GlgPolygon) ((GlgRounded) path_obj).polygon_obj).pt_array );

          default:
            GlgGlobal.ErrorHandler( "Invalid type of the path object.", 1, null );
            return null;
        }
    }

    /**
     * Unlike GOobGetPathArray, it also accepts a dynamic array (kind 9) or a list (kind 10) and
     * reports no errors. It returns null for a null path or an unknown kind, and for a list it
     * reads the element after start.
     */
    static GlgObject GOobGetFirstPathPoint( GlgObject path_obj )
    {
        if( path_obj == null )
            return null;

        switch( path_obj.object_kind )
        {
          case 8:
            return( (GlgObject) ((GlgDynArray) ((GlgPolygon) path_obj).pt_array).array[0] );

          case 9:
            return( (GlgObject) ((GlgDynArray) path_obj).array[0] );

          case 10:
            return( (GlgObject) ((GlgList) path_obj).start.next.data );

          case 18:
            return( ((GlgArc) path_obj).first_point_obj );

          case 30:
            return( GOobGetFirstPathPoint( ((GlgEdge) path_obj).drawn_obj ) );

          case 31:
            return( ((GlgSpline) path_obj).first_point_obj );

          case 37:
            return( ((GlgRounded) path_obj).first_point_obj );

          default:
            return null;
        }
    }

    /*--------------------------------------------------------------------
    | Calculates the location on the path, either by point index or by
    | relative position along the path length. The endpoints of the
    | segment containing the location are returned in endpoints_ref.
    +--------------------------------------------------------------------*/
    static void GetPathVector( GlgObject path_array, int size_adjust, int closed,
                               double position, boolean absolute, boolean exact_middle,
                               boolean by_index, boolean wrap,
                               GlgPoint location_point, GlgObjectRef endpoints_ref )
    {
        GlgObject p2_obj = null;
        double multiplier = 0.0;

        // size counts the points plus size_adjust, so an arc passing -1 walks one point fewer.
        int size = ( path_array.object_kind == 10 ?
                     ((GlgList) path_array).size :
                     ((GlgDynArray) path_array).size ) + size_adjust;

        // Index mode needs at least one point and length mode two. A single-point array works by
        // index but is rejected by length, with the location left at (0, 0, 0).
        if( size < 2 && ( !by_index || size < 1 ) )
        {
            location_point.x = 0.0;
            location_point.y = 0.0;
            location_point.z = 0.0;

            GlgGlobal.ErrorHandler( "Incorrect path: need at least two points.", 1, null );
            return;
        }

        GlgObject p1_obj;
        GlgObject p0point_obj;

        if( by_index )
        {
            // The index is truncated toward zero, so 2.7 selects point 2 and -0.5 selects point 0.
            int index = (int) position;

            p1_obj = (GlgObject) ((GlgDynArray) path_array).array[0];

            // Wrapping treats the path as a loop. When the last point repeats the first, as the
            // same data object or by equal coordinates, the loop length is size - 1 so the repeat
            // is skipped. With five points and the last equal to the first, index 6 becomes 2 and
            // index -1 becomes 3.
            if( wrap )
            {
                int is_closed;

                if( closed == 0 )
                {
                    GlgObject last_obj = (GlgObject) ((GlgDynArray) path_array).array[
                        ((GlgDynArray) path_array).size - 1 ];
                    GlgObject first_data = ((GlgDataPoint) p1_obj).data_obj;
                    GlgObject last_data = ((GlgDataPoint) last_obj).data_obj;

                    if( first_data == last_data )
                        is_closed = 1;
                    else
                    {
                        GlgPoint first_value = ((GlgGDataValue) first_data).value;
                        GlgPoint last_value = ((GlgGDataValue) last_data).value;

                        is_closed = first_value.x == last_value.x &&
                            first_value.y == last_value.y &&
                            first_value.z == last_value.z ? 1 : 0;
                    }
                }
                else
                    is_closed = 1;

                int loop_size = is_closed != 0 ? size - 1 : size;

                while( index > size - 1 )
                    index -= loop_size;

                while( index < 0 )
                    index += loop_size;
            }

            // Without wrapping, an out-of-range index clamps to the first or the last point.
            if( index <= 0 )
                index = 0;
            else if( index > size - 1 )
                index = size - 1;

            p2_obj = (GlgObject) ((GlgDynArray) path_array).array[index];
            p0point_obj = p1_obj;

            // The location is relative to point 0. For index 0 the second point becomes the
            // segment end, so a rotation still has a direction.
            location_point.x = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.x -
                ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x;
            location_point.y = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.y -
                ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y;
            location_point.z = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.z -
                ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z;

            if( index == 0 && size > 1 )
                p2_obj = (GlgObject) ((GlgDynArray) path_array).array[1];
        }
        else
        {
            /* Adjust the location to be within [0,1]. */
            if( wrap )
            {
                // Wrapping keeps the fractional part: 1.25 becomes 0.25, and -0.25 or -1.25
                // becomes 0.75.
                if( position > 1.0 )
                    position -= (double) (int) position;
                else if( position < 0.0 )
                    position += (double) ( 1 - (int) position );
            }

            if( position <= 0.0 )
                position = 0.0;
            else if( position > 1.0 )
                position = 1.0;

            // With two points the location is that fraction of the single segment, measured from
            // the first point.
            if( size == 2 )
            {
                if( path_array.object_kind == 10 )
                    ((GlgList) path_array).current_index = ((GlgList) path_array).start;
                else
                    ((GlgDynArray) path_array).current_index = -1;

                Object elem;
                if( path_array.object_kind == 10 )
                    elem = ((GlgList) path_array).lsGetElemSetNext();
                else
                    elem = ((GlgDynArray) path_array).array[ ++((GlgDynArray) path_array).current_index ];
                p1_obj = (GlgObject) elem;

                if( path_array.object_kind == 10 )
                    elem = ((GlgList) path_array).lsGetElemSetNext();
                else
                    elem = ((GlgDynArray) path_array).array[ ++((GlgDynArray) path_array).current_index ];
                p2_obj = (GlgObject) elem;

                double x = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.x -
                    ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x;
                double y = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.y -
                    ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y;
                double z = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.z -
                    ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z;

                p0point_obj = p1_obj;
                location_point.x = x * position;
                location_point.y = y * position;
                location_point.z = z * position;
            }
            else
            {
                /* Calculate the length of the complete polyline. */
                double path_length = 0.0;

                if( path_array.object_kind == 10 )
                    ((GlgList) path_array).current_index = ((GlgList) path_array).start;
                else
                    ((GlgDynArray) path_array).current_index = -1;

                Object elem;
                if( path_array.object_kind == 10 )
                    elem = ((GlgList) path_array).lsGetElemSetNext();
                else
                    elem = ((GlgDynArray) path_array).array[ ++((GlgDynArray) path_array).current_index ];
                p1_obj = (GlgObject) elem;
                p0point_obj = p1_obj;

                // When closed, the loop takes one extra step that pairs the last point with point
                // 0, so the closing segment adds to the length.
                for( int i = 1; i < size + closed; i++ )
                {
                    if( closed != 0 && i == size + closed - 1 )
                        p2_obj = (GlgObject) ((GlgDynArray) path_array).array[0];
                    else
                        p2_obj = (GlgObject) ((GlgDynArray) path_array).array[
                            ++((GlgDynArray) path_array).current_index ];

                    double x = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.x -
                        ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x;
                    double y = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.y -
                        ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y;
                    double z = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.z -
                        ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z;

                    path_length += Math.sqrt( x * x + y * y + z * z );
                    p1_obj = p2_obj;
                }

                if( path_length != 0.0 )
                {
                    /* Find the segment that contains the location. */
                    double previous_location = 0.0;

                    if( path_array.object_kind == 10 )
                        ((GlgList) path_array).current_index = ((GlgList) path_array).start;
                    else
                        ((GlgDynArray) path_array).current_index = -1;

                    if( path_array.object_kind == 10 )
                        elem = ((GlgList) path_array).lsGetElemSetNext();
                    else
                        elem = ((GlgDynArray) path_array).array[ ++((GlgDynArray) path_array).current_index ];
                    p1_obj = (GlgObject) elem;

                    for( int i = 1; i < size + closed; i++ )
                    {
                        if( closed != 0 && i == size + closed - 1 )
                            p2_obj = (GlgObject) ((GlgDynArray) path_array).array[0];
                        else
                            p2_obj = (GlgObject) ((GlgDynArray) path_array).array[
                                ++((GlgDynArray) path_array).current_index ];

                        double x = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.x -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x;
                        double y = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.y -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y;
                        double z = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.z -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z;

                        /* Skip zero-length segments. */
                        if( x != 0.0 || y != 0.0 || z != 0.0 )
                        {
                            // multiplier is this segment's share of the total length. With
                            // segments of length 3 and 1 and position 0.8, the first share 0.75 is
                            // passed. The second stops the search because 0.75 + 0.25 reaches 0.8.
                            multiplier = Math.sqrt( x * x + y * y + z * z ) / path_length;

                            if( previous_location + multiplier >= position || i == size + closed - 1 )
                                break;

                            previous_location += multiplier;
                            p1_obj = p2_obj;
                        }
                    }

                    // exact_middle applies only at position 0.5 and takes the midpoint of the
                    // segment found.
                    if( position == 0.5 && exact_middle )
                    {
                        double x = ( ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.x -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x ) / 2.0;
                        double y = ( ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.y -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y ) / 2.0;
                        double z = ( ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.z -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z ) / 2.0;

                        location_point.x = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x + x;
                        location_point.y = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y + y;
                        location_point.z = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z + z;
                    }
                    else if( previous_location + multiplier <= position )
                    {
                        // At or past the end of the segment found, its end point is used directly.
                        location_point.x = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.x;
                        location_point.y = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.y;
                        location_point.z = ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.z;
                    }
                    else if( position <= 0.0 )
                    {
                        // Position 0 takes the start of the segment.
                        location_point.x = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x;
                        location_point.y = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y;
                        location_point.z = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z;
                    }
                    else
                    {
                        // Interpolates within the segment. In the example above, (0.8 - 0.75) /
                        // 0.25 = 0.2 of the way from p1 to p2.
                        double x = ( ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.x -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x ) *
                            ( position - previous_location ) / multiplier;
                        double y = ( ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.y -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y ) *
                            ( position - previous_location ) / multiplier;
                        double z = ( ((GlgGDataValue) ((GlgDataPoint) p2_obj).data_obj).xf_value.z -
                            ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z ) *
                            ( position - previous_location ) / multiplier;

                        location_point.x = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.x + x;
                        location_point.y = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.y + y;
                        location_point.z = ((GlgGDataValue) ((GlgDataPoint) p1_obj).data_obj).xf_value.z + z;
                    }

                    // The location is made relative to the first point here and, in absolute mode,
                    // shifted back below, so both modes share this code.
                    location_point.x -= ((GlgGDataValue) ((GlgDataPoint) p0point_obj).data_obj).xf_value.x;
                    location_point.y -= ((GlgGDataValue) ((GlgDataPoint) p0point_obj).data_obj).xf_value.y;
                    location_point.z -= ((GlgGDataValue) ((GlgDataPoint) p0point_obj).data_obj).xf_value.z;
                }
                else
                {
                    // A path of zero total length gives the origin.
                    location_point.x = 0.0;
                    location_point.y = 0.0;
                    location_point.z = 0.0;
                }
            }
        }

        if( absolute )
        {
            location_point.x += ((GlgGDataValue) ((GlgDataPoint) p0point_obj).data_obj).xf_value.x;
            location_point.y += ((GlgGDataValue) ((GlgDataPoint) p0point_obj).data_obj).xf_value.y;
            location_point.z += ((GlgGDataValue) ((GlgDataPoint) p0point_obj).data_obj).xf_value.z;
        }

        // The endpoints handed back are the last segment examined, p1 to p2.
        if( endpoints_ref != null )
        {
            endpoints_ref.ptr = p1_obj;
            endpoints_ref.ptr2 = p2_obj;
        }
    }

    /**
     * Maps source_point through the matrix of element 1 of the object's xform vector into
     * dest_point. If the vector, that element or its matrix is missing, the error handler is
     * called and dest_point is left unchanged.
     */
    static void obScreenToWorld( GlgObject xformed_obj, GlgPoint source_point, GlgPoint dest_point )
    {
        GlgObject xform_vector = ((GlgXformed) xformed_obj).xform_obj;

        if( xform_vector != null )
        {
            GlgObject viewport_xform_obj = (GlgObject) ((GlgVector) xform_vector).array[1];

            if( viewport_xform_obj != null )
            {
                GlgObject xf_matrix = ((GlgXform) viewport_xform_obj).matrix;

                if( xf_matrix != null )
                {
                    ((GlgMatrix) xf_matrix).mtTransformGPoint( source_point, dest_point );
                    return;
                }
            }
        }

        GlgGlobal.ErrorHandler( "ScreenToWord: NULL xform.", 1, null );
    }

    /**
     * Visits the control-point slots of a role 1 xform, with a077b forced true during the walk and
     * restored afterwards; which slots are visited depends on type. Other roles return at once,
     * and the method returns 1.
     */
    int xfTraverseCP( GlgMessage msg )
    {
        if( role != 1 )
            return 1;

        boolean selection_active = ((GlgCreateCPSelectionMessage) msg).a077b;

        ((GlgCreateCPSelectionMessage) msg).a077b = true;

        switch( type )
        {
          case 2:
          case 4:
            obj1.obSendMessage( msg );
            obj2.obSendMessage( msg );
            break;

          case 6:
            // Type 6 on a geometry path offers no control points. With an array path it visits
            // obj4 and then, by falling through, obj1.
            if( type == 6 && obj1.object_kind != 9 && obj1.object_kind != 10 )
                break;
            obj4.obSendMessage( msg );
            /* falls through */
          case 3:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 27:
          case 28:
          case 30:
          case 31:
          case 32:
          case 46:
          case 47:
          case 48:
            obj1.obSendMessage( msg );
            break;

          case 18:
            // Under cp_restore_offset, obj2 is visited before obj1. An offset xform that sets offset_found stops the
            // rest of the chain.
            if( ((GlgCreateCPSelectionMessage) msg).cp_restore_offset )
            {
                if( !((GlgCreateCPSelectionMessage) msg).offset_found && obj2 != null )
                    obj2.obSendMessage( msg );
                if( !((GlgCreateCPSelectionMessage) msg).offset_found && obj1 != null )
                    obj1.obSendMessage( msg );
                break;
            }
            /* falls through */
          case 39:
            // Type 39, and type 18 without cp_restore_offset, visit both child xforms, obj1 first.
            if( obj1 != null )
                obj1.obSendMessage( msg );
            if( obj2 != null )
                obj2.obSendMessage( msg );
            break;

          case 34:
            // Type 34 visits its four G points and skips the factor in obj3.
            obj1.obSendMessage( msg );
            obj2.obSendMessage( msg );
            obj4.obSendMessage( msg );
            obj5.obSendMessage( msg );
            break;

          case 44:
          case 45:
          case 61:
            // Offset xforms take no control points under cp_restore_offset. They set offset_found to stop the chain
            // above.
            if( !((GlgCreateCPSelectionMessage) msg).cp_restore_offset )
            {
                obj1.obSendMessage( msg );
                break;
            }
            ((GlgCreateCPSelectionMessage) msg).offset_found = true;
            break;

          default:
            break;
        }

        ((GlgCreateCPSelectionMessage) msg).a077b = selection_active;
        return 1;
    }

    /**
     * Reacts to a change of one of this xform's slots, named by changed_obj, by dropping or
     * refreshing the state derived from it. It returns 0.
     */
    int xfChange( GlgMessage msg )
    {
        switch( type )
        {
          case 20:
          {
            GlgObject changed_obj = ((GlgBaseChangeMessage) msg).changed_obj;

            // A change of the format type in obj3 rewrites obj1 with the matching default format
            // and notifies through msChange.
            if( changed_obj == obj3 )
            {
                if( type == 20 )
                    xfSetDefaultFormats( true, true );
                break;
            }

            /* Format changed: discard the extracted format. */
            if( changed_obj == obj1 )
                path_array = null;
            break;
          }

          case 33:
            // Clearing hi_valid here forces type 33 to be set up again after obj3 changes.
            if( ((GlgBaseChangeMessage) msg).changed_obj == obj3 )
                hi_valid = false;
            break;

          case 56:
            if( ((GlgBaseChangeMessage) msg).changed_obj == obj1 )
                GlgJScript.xfDeleteCompiledScript( this );
            break;

          default:
            break;
        }

        return 0;
    }

    /**
     * Writes "%d" into the format point obj1 when obj3's raw value truncates to 1, and "%.2f"
     * otherwise, for example for 0 or 2. With notify set, it reports the change through msChange.
     */
    void xfSetDefaultFormats( boolean notify, boolean force )
    {
        GlgObject format_data = ((GlgDataPoint) obj1).data_obj;
        String format =
            (int) ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value == 1 ?
            "%d" : "%.2f";

        ((GlgSDataValue) format_data).value = format;

        if( notify )
            GlgMessage.msChange( format_data );
    }

    /**
     * Returns the element of the list in obj1 that this type selects. Type 22 reads an index from
     * obj2. Types 26, 36 and 57 search the value array in obj2 for the input in obj3 and use the
     * position found. The index is then clamped to the list.
     */
    GlgObject GetCurrListObject()
    {
        int index = 0;
        GlgObject list_obj = obj1;
        int list_size = ((GlgDynArray) list_obj).size;

        switch( type )
        {
          case 22:
            index = (int) ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            break;

          case 26:
          case 36:
          case 57:
          {
            GlgObject values_obj = obj2;
            int num_values = ((GlgDynArray) values_obj).size;

            // The value array is capped at one entry fewer than the list. When no value matches,
            // the index ends just past the last value and selects the list element after it.
            if( num_values > list_size - 1 )
                num_values = list_size - 1;

            GlgObject input_data = ((GlgDataPoint) obj3).data_obj;

            switch( type )
            {
              case 26:
              {
                double input_value = ((GlgDDataValue) input_data).xf_value;
                boolean inclusive =
                    (int) ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value != 0;

                for( index = 0; index < num_values; index++ )
                {
                    double threshold = ((GlgDDataValue) ((GlgDataPoint)
                        ((GlgDynArray) values_obj).array[index]).data_obj).xf_value;

                    // Example with inclusive off and thresholds 10, 20 and 30: input 25 stops at
                    // index 2, and input 35 runs on to index 3.
                    if( inclusive ? input_value <= threshold : input_value < threshold )
                        break;
                }
                break;
              }

              case 36:
              {
                String input_value = ((GlgSDataValue) input_data).xf_value;

                for( index = 0; index < num_values; index++ )
                {
                    String key = ((GlgSDataValue) ((GlgDataPoint)
                        ((GlgDynArray) values_obj).array[index]).data_obj).xf_value;

                    // Two nulls match, a null and a string do not, and strings compare by content.
                    if( input_value != null && key != null ?
                        input_value.equals( key ) : input_value == key )
                        break;
                }
                break;
              }

              case 57:
              {
                double input_value = ((GlgDDataValue) input_data).xf_value;
                double tolerance = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;

                for( index = 0; index < num_values; index++ )
                {
                    double key = ((GlgDDataValue) ((GlgDataPoint)
                        ((GlgDynArray) values_obj).array[index]).data_obj).xf_value;

                    // A zero tolerance asks for exact equality; otherwise |input - key| <=
                    // tolerance applies, so 4.95 matches 5 with tolerance 0.1.
                    if( tolerance == 0.0 ? input_value == key :
                        ( input_value - key >= 0.0 ? input_value - key :
                          -( input_value - key ) ) <= tolerance )
                        break;
                }
                break;
              }

              default:
                break;
            }
            break;
          }

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        // An array list clamps the index to [0, size - 1]: index -3 gives 0, and index 9 on four
        // elements gives 3. An empty array leaves -1 and returns null with an error.
        switch( list_obj.object_kind )
        {
          case 9:
            if( index < 0 )
                index = 0;
            if( index >= ((GlgDynArray) list_obj).size )
                index = ((GlgDynArray) list_obj).size - 1;
            if( index < 0 )
            {
                GlgGlobal.ErrorHandler( "Empty transformation list.", 2, null );
                return null;
            }
            return( (GlgObject) ((GlgDynArray) list_obj).array[index] );

          case 10:
            GlgGlobal.ErrorHandler(
                "Not implemented yet: list array for LIST, SMAP, DMAP and THRESHOLD xforms",
                1, null );
            return null;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return null;
        }
    }

    /**
     * Computes the string result of a string-valued xform and stores it in attr_obj's xf_value,
     * whether attr_obj is a data point (kind 3) or a bare value. A null result becomes the empty
     * string. An unknown type reports an error and leaves attr_obj alone.
     */
    void xfTransformSData( GlgObject attr_obj )
    {
        boolean format_flag = false;
        String result;

        switch( type )
        {
          case 20:
          {
            double value = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            String format = ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            int format_type = (int) ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value;

            // A format starting with '<' is extracted once and cached in path_array. cached_format_flag carries
            // the flag passed to printf.
            if( format != null && format.length() != 0 && format.charAt( 0 ) == '<' )
            {
                if( path_array == null )
                    xfExtractFormat( format, format_type == 1 ? 'd' : 'f' );

                format = ((GlgSDataValue) ((GlgDataPoint) path_array).data_obj).value;
                format_flag = path_array.cached_format_flag != 0;
            }

            // Integer formats round half away from zero: 2.5 gives 3 and -2.5 gives -3.
            if( format_type == 1 )
            {
                result = GlgUtil.printf( format,
                    value < 0.0 ? (int) ( value - 0.5 ) : (int) ( value + 0.5 ),
                    format_flag );
                break;
            }
            result = GlgUtil.printf( format, value, format_flag );
            break;
          }

          case 21:
          {
            String format = ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;

            // path_array equal to obj1 means extraction found nothing, so obj1's format is used as
            // it is.
            if( format != null && format.length() != 0 && format.charAt( 0 ) == '<' &&
                path_array != obj1 )
            {
                if( path_array == null )
                    xfExtractFormat( format, 's' );

                format = ((GlgSDataValue) ((GlgDataPoint) path_array).data_obj).value;
                format_flag = path_array.cached_format_flag != 0;
            }
            result = GlgUtil.printf( format,
                ((GlgSDataValue) ((GlgDataPoint) obj2).data_obj).xf_value, format_flag );
            break;
          }

          case 22:
          case 26:
          case 36:
          case 57:
          {
            GlgObject list_obj = GetCurrListObject();

            if( list_obj != null )
            {
                result = ((GlgSDataValue) ((GlgDataPoint) list_obj).data_obj).xf_value;
                break;
            }
            // Without a list element, the attribute's own raw value is passed through.
            result = attr_obj.object_kind == 2 ?
                ((GlgSDataValue) attr_obj).value :
                ((GlgSDataValue) ((GlgDataPoint) attr_obj).data_obj).value;
            break;
          }

          case 24:
            result = ((GlgSDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            break;

          case 37:
            // The parts are joined with +, so a null part appears as the text "null".
            result = ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).xf_value +
                ((GlgSDataValue) ((GlgDataPoint) obj2).data_obj).xf_value +
                ((GlgSDataValue) ((GlgDataPoint) obj3).data_obj).xf_value +
                ((GlgSDataValue) ((GlgDataPoint) obj4).data_obj).xf_value +
                ((GlgSDataValue) ((GlgDataPoint) obj5).data_obj).xf_value;
            break;

          case 49:
          {
            GlgObject format_data = ((GlgDataPoint) obj1).data_obj;
            GlgObject label_data = ((GlgDataPoint) obj2).data_obj;
            GlgObject time_data = ((GlgDataPoint) obj3).data_obj;
            GlgObject time_type_data = ((GlgDataPoint) obj4).data_obj;

            String label = ((GlgSDataValue) label_data).xf_value;
            double time_value = ((GlgDDataValue) time_data).xf_value;

            /* Negative time means the current time. */
            if( time_value < 0.0 )
                time_value = System.currentTimeMillis() / 1000.0;

            int time_type = (int) ((GlgDDataValue) time_type_data).xf_value;

            // Time type 2 subtracts the offset in obj5; for example, 1000 minus 400 gives 600.
            if( time_type == 2 )
                time_value -= ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).xf_value;

            // The converted time format stays cached in path_array until reset clears it.
            if( path_array == null )
            {
                String time_format =
                    GlgAxis.ConvertTimeFormat( ((GlgSDataValue) format_data).xf_value );
                path_array = new GlgSDataValue( time_format );
            }

            result = GlgAxis.GetTimeLabel( time_value, null,
                ((GlgSDataValue) path_array).value, label, time_type );
            break;
          }

          case 52:
            result = ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            break;

          case 56:
            result = (String) GlgJScript.xfExecuteScript( this, 1 );
            // A script that returns nothing yields the text "JavaScript Error".
            if( result == null )
                result = "JavaScript Error";
            break;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return;
        }

        if( result == null )
            result = "";

        if( attr_obj.object_kind == 3 )
            ((GlgSDataPoint) attr_obj).xf_value = result;
        else
            ((GlgSDataValue) attr_obj).xf_value = result;
    }

    /**
     * Computes the double result of a value xform from its slots and stores it in attr_obj's
     * xf_value. Types that transform their input read it from attr_obj: the data point's xf_value
     * for kind 3, the raw value otherwise. An unknown type reports an error and leaves attr_obj
     * alone.
     */
    void xfTransformDData( GlgObject attr_obj )
    {
        double result;

        switch( type )
        {
          case 19:
          {
            double scale = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            double offset = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            double value;

            if( attr_obj.object_kind == 3 )
                value = ((GlgDDataValue) ((GlgDataPoint) attr_obj).data_obj).xf_value;
            else
                value = ((GlgDDataValue) attr_obj).value;

            // Example: scale 2, offset 1 and value 3 give 7.
            result = scale * value + offset;
            break;
          }

          case 22:
          case 26:
          case 36:
          case 57:
          {
            GlgObject list_obj = GetCurrListObject();

            if( list_obj != null )
            {
                result = ((GlgDDataPoint) list_obj).xf_value;
                break;
            }
            result = attr_obj.object_kind == 2 ?
                ((GlgDDataValue) attr_obj).value :
                ((GlgDDataValue) ((GlgDataPoint) attr_obj).data_obj).value;
            break;
          }

          case 23:
          {
            double divisor = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            double value;

            if( attr_obj.object_kind == 3 )
                value = ((GlgDDataValue) ((GlgDataPoint) attr_obj).data_obj).xf_value;
            else
                value = ((GlgDDataValue) attr_obj).value;

            if( divisor != 0.0 )
            {
                result = value / divisor;
                break;
            }
            GlgGlobal.ErrorHandler( "Can't divide by zero.", 3, null );
            result = 0.0;
            break;
          }

          case 24:
            result = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            break;

          case 25:
          case 51:
          {
            double value;

            // Type 25 maps the attribute's value, and type 51 maps the separate input in obj6.
            if( type == 25 )
            {
                if( attr_obj.object_kind == 3 )
                    value = ((GlgDDataValue) ((GlgDataPoint) attr_obj).data_obj).xf_value;
                else
                    value = ((GlgDDataValue) attr_obj).value;
            }
            else
                value = ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).xf_value;

            double in_low = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            double in_high = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            double out_low = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
            double out_high = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;

            // Linear map from [in_low, in_high] to [out_low, out_high]: mapping 0..10 onto 0..100
            // turns 2.5 into 25. An empty input range yields out_low.
            result = out_low + ( out_high - out_low ) *
                ( in_high - in_low != 0.0 ? ( value - in_low ) / ( in_high - in_low ) : 0.0 );

            /* Clamp to the output range. */
            if( ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).xf_value != 0.0 )
            {
                // The clamp works for either output direction. For out_low 100 and out_high 0, a
                // result of 120 becomes 100 and -5 becomes 0.
                if( out_high > out_low )
                {
                    if( result <= out_low )
                    {
                        result = out_low;
                        break;
                    }
                    if( result > out_high )
                        result = out_high;
                    break;
                }
                if( result <= out_high )
                {
                    result = out_high;
                    break;
                }
                if( result > out_low )
                    result = out_low;
            }
            break;
          }

          case 29:
          {
            double value1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            double value2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            double value3 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
            double divisor = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;

            if( attr_obj.object_kind == 3 )
            {
                double value = ((GlgDDataValue) ((GlgDataPoint) attr_obj).data_obj).xf_value;

                // A zero divisor yields 0 here without an error, unlike type 23.
                if( divisor != 0.0 )
                {
                    result = value * ( value1 + value2 * value3 ) / divisor;
                    break;
                }
                result = 0.0;
                break;
            }

            double value = ((GlgDDataValue) attr_obj).value;

            if( divisor != 0.0 )
            {
                result = value * ( value1 + value2 * value3 ) / divisor;
                break;
            }
            result = 0.0;
            break;
          }

          case 33:
          {
            // The counter is read from path_array's data value, so HI setup must have created that
            // point.
            int anim_type = (int) ((GlgDDataPoint) obj1).xf_value;
            int period = (int) ((GlgDDataPoint) obj2).xf_value;
            double start_value = ((GlgDDataPoint) obj4).xf_value;
            double end_value = ((GlgDDataPoint) obj5).xf_value;
            int enabled = (int) ((GlgDDataPoint) obj6).xf_value;
            int counter = (int) ((GlgDDataValue) ((GlgDataPoint) path_array).data_obj).value;
            double factor;

            // A disabled animation with a non-negative period holds start_value. A negative period
            // keeps animating while disabled, using its absolute value.
            if( enabled == 0 && period >= 0 )
                factor = start_value;
            else
            {
                int abs_period = period >= 0 ? period : -period;

                switch( anim_type )
                {
                  case 1:
                  {
                    // Kind 1 rises to end_value over the first half period and comes back over the
                    // second. Start 0, end 10, period 10 and counter 7 give 2*10 - (0 + 10*7/5) =
                    // 6.
                    double half_period = abs_period / 2.0;

                    if( half_period == 0.0 )
                    {
                        GlgGlobal.ErrorHandler( "Invalid timer period.", 2, null );
                        factor = start_value;
                        break;
                    }
                    if( counter < half_period )
                    {
                        factor = start_value + ( end_value - start_value ) * counter / half_period;
                        break;
                    }
                    factor = 2.0 * end_value -
                        ( start_value + ( end_value - start_value ) * counter / half_period );
                    break;
                  }

                  case 3:
                    if( abs_period == 0 )
                    {
                        GlgGlobal.ErrorHandler( "Invalid timer period.", 2, null );
                        factor = start_value;
                        break;
                    }
                    // Kind 3 follows a cosine from start_value at counter 0 to end_value at half
                    // the period, where the cosine is -1.
                    factor = ( start_value + end_value ) / 2.0 -
                        ( end_value - start_value ) / 2.0 *
                        Math.cos( 6.283185307179586 * counter / abs_period );
                    break;

                  default:
                    if( abs_period - 1 == 0 )
                    {
                        GlgGlobal.ErrorHandler( "Invalid timer period.", 2, null );
                        factor = start_value;
                        break;
                    }
                    // Other kinds ramp linearly and reach end_value at counter period - 1. A
                    // period of 1 would divide by zero, so it is rejected.
                    factor = start_value + ( end_value - start_value ) * counter / ( abs_period - 1 );
                    break;
                }
            }

            // The factor scales the attribute's value.
            if( attr_obj.object_kind == 3 )
            {
                result = ((GlgDDataValue) ((GlgDataPoint) attr_obj).data_obj).xf_value * factor;
                break;
            }
            result = ((GlgDDataValue) attr_obj).value * factor;
            break;
          }

          case 35:
          {
            int operation = (int) ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            int bool_mode = (int) ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).xf_value;
            boolean a = GetBoolean( ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value, bool_mode );
            boolean b = GetBoolean( ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value, bool_mode );
            boolean c = GetBoolean( ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value, bool_mode );
            boolean bool_result;

            // Each operation fixes one formula over a, b and c. && binds tighter than ||, so
            // operation 12 is (a && b) || c.
            switch( operation )
            {
              case 0:  bool_result = a || b || c; break;
              case 1:  bool_result = a || b || !c; break;
              case 2:  bool_result = a || !b || !c; break;
              case 3:  bool_result = !a || !b || !c; break;
              case 4:  bool_result = ( a || b ) && c; break;
              case 5:  bool_result = ( a || b ) && !c; break;
              case 6:  bool_result = ( a || !b ) && c; break;
              case 7:  bool_result = ( a || !b ) && !c; break;
              case 8:  bool_result = a && b && c; break;
              case 9:  bool_result = a && b && !c; break;
              case 10: bool_result = a && !b && !c; break;
              case 11: bool_result = !a && !b && !c; break;
              case 12: bool_result = a && b || c; break;
              case 13: bool_result = a && !b || c; break;
              case 14: bool_result = a && b || !c; break;
              case 15: bool_result = a && !b || !c; break;
              case 16: bool_result = !a; break;
              case 17: bool_result = a; break;
              case 18: bool_result = a || !b || c; break;
              case 19: bool_result = !a || b || c; break;
              case 20: bool_result = !a || !b || c; break;
              case 21: bool_result = !a || b || !c; break;
              case 22: bool_result = a && !b && c; break;
              case 23: bool_result = !a && b && c; break;
              case 24: bool_result = !a && !b && c; break;
              case 25: bool_result = !a && b && !c; break;
              case 26: bool_result = ( !a || b ) && c; break;
              case 27: bool_result = ( !a || b ) && !c; break;
              case 28: bool_result = ( !a || !b ) && c; break;
              case 29: bool_result = ( !a || !b ) && !c; break;
              case 30: bool_result = !a && b || c; break;
              case 31: bool_result = !a && b || !c; break;
              case 32: bool_result = !a && !b || c; break;
              case 33: bool_result = !a && !b || !c; break;
              default:
                GlgGlobal.ErrorHandler( "Invalid BOOLEAN xform type.", 2, null );
                bool_result = false;
                break;
            }
            result = bool_result ? 1.0 : 0.0;
            break;
          }

          case 40:
          {
            double high_high = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            double high = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            double low = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
            double low_low = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;
            double value = ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).xf_value;
            boolean inclusive = (int) ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).xf_value != 0;
            int range_state = 0;

            // The outer limits count only when at least one of them is non-zero, and they give 2;
            // otherwise the inner limits give 1, else the result is 0. With high 80, low 20, outer
            // limits 0 and inclusive off, 85 gives 1 and 50 gives 0.
            if( ( high_high != 0.0 || low_low != 0.0 ) &&
                ( inclusive && ( value >= high_high || value <= low_low ) ||
                  !inclusive && ( value > high_high || value < low_low ) ) )
                range_state = 2;

            if( range_state == 0 &&
                ( inclusive && ( value >= high || value <= low ) ||
                  !inclusive && ( value > high || value < low ) ) )
                range_state = 1;

            result = range_state;
            break;
          }

          case 52:
            result = ((GlgDDataPoint) obj1).xf_value;
            break;

          case 53:
          {
            double value1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            double value2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            double value3 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
            double value4 = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;
            double value5 = ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).xf_value;
            double divisor = ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).xf_value;

            // A zero divisor yields 0 without an error.
            if( divisor == 0.0 )
            {
                result = 0.0;
                break;
            }
            result = value1 * ( value2 * value3 + value4 * value5 ) / divisor;
            break;
          }

          case 54:
          {
            int operation = (int) ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            double value1 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            double value2 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
            boolean compare_result = false;

            result = 0.0;

            // Operations 0 to 5 give 1.0 or 0.0 from a comparison; 6 and 7 give the smaller or the
            // larger operand itself.
            switch( operation )
            {
              case 0:
                compare_result = value1 == value2;
                break;
              case 1:
                compare_result = value1 != value2;
                break;
              case 2:
                compare_result = value1 < value2;
                break;
              case 3:
                compare_result = value1 <= value2;
                break;
              case 4:
                compare_result = value1 > value2;
                break;
              case 5:
                compare_result = value1 >= value2;
                break;
              case 6:
                result = value1 < value2 ? value1 : value2;
                break;
              case 7:
                result = value1 > value2 ? value1 : value2;
                break;
              default:
                GlgGlobal.ErrorHandler(
                    "Invalid comparison operator of COMPARE xform.", 2, null );
                compare_result = false;
                break;
            }

            switch( operation )
            {
              case 6:
              case 7:
                break;
              default:
                result = compare_result ? 1.0 : 0.0;
                break;
            }
            break;
          }

          case 55:
          {
            int bool_mode = (int) ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).xf_value;

            // The four inputs become bits, obj1 worth 8 and obj4 worth 1, so true, false, true,
            // true gives 8 + 2 + 1 = 11.
            result =
                8 * ( GetBoolean( ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value, bool_mode ) ? 1 : 0 ) +
                4 * ( GetBoolean( ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value, bool_mode ) ? 1 : 0 ) +
                2 * ( GetBoolean( ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value, bool_mode ) ? 1 : 0 ) +
                ( GetBoolean( ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value, bool_mode ) ? 1 : 0 );
            break;
          }

          case 56:
          {
            // A failed script gives 0. A result object goes back to cache kind 4 after its value
            // is read.
            GlgDouble script_result = (GlgDouble) GlgJScript.xfExecuteScript( this, 2 );

            if( script_result == null )
            {
                result = 0.0;
                break;
            }
            result = script_result.doubleValue();

            if( script_result != null )
            {
                GlgUtil.FreeCacheObject( script_result, 4 );
                script_result = null;
            }
            break;
          }

          case 59:
          {
            int component = (int) ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
            GlgObject point_obj = obj2;

            switch( component )
            {
              case 1:
                result = ((GlgGDataPoint) point_obj).xf_value.y;
                break;
              case 2:
                result = ((GlgGDataPoint) point_obj).xf_value.z;
                break;
              default:
                result = ((GlgGDataPoint) point_obj).xf_value.x;
                break;
            }
            break;
          }

          case 60:
          {
            double value = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
            double factor = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
            double scaling_factor;

            if( path_array != null )
            {
                // path_array holds the viewport found in HI setup, and obj1 picks the kind of
                // scaling factor. A non-zero obj4 takes the reciprocal, so a factor of 2 becomes
                // 0.5.
                scaling_factor = GlgText.obGetScalingFactor( path_array,
                    (int) ((GlgDDataPoint) obj1).xf_value, 0.01, true );

                if( (int) ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value != 0 )
                    scaling_factor = 1.0 / scaling_factor;
            }
            else
                scaling_factor = 1.0;

            result = value * factor * scaling_factor;
            break;
          }

          default:
            GlgGlobal.ErrorHandler( "Incorrect xform type for a value xform.", 1, null );
            return;
        }

        // The result goes into attr_obj's xf_value, whether attr_obj is a data point or a bare
        // value.
        if( attr_obj.object_kind == 3 )
            ((GlgDDataPoint) attr_obj).xf_value = result;
        else
            ((GlgDDataValue) attr_obj).xf_value = result;
    }

    /**
     * Caches the format that GlgAxis extracts in path_array. When nothing is extracted, obj1
     * itself is cached with cached_format_flag set to 0.
     */
    void xfExtractFormat( String format, char format_type )
    {
        GlgObjectRef format_ref = GlgAxis.ExtractFormat( format, format_type );

        if( format_ref == null )
        {
            path_array = obj1;
            path_array.cached_format_flag = 0;
        }
        else
        {
            GlgSDataPoint format_point = new GlgSDataPoint( 0, null );

            ((GlgSDataValue) ((GlgDataPoint) format_point).data_obj).value =
                (String) format_ref.ptr;

            path_array = format_point;
            path_array.cached_format_flag = (byte) format_ref.lvalue;

            if( format_ref != null )
            {
                GlgUtil.FreeCacheObject( format_ref, 7 );
                format_ref = null;
            }
        }
    }

    /**
     * Turns a double into a boolean by mode: 1 tests above 0, 2 above 0.5, 3 a magnitude above
     * 0.5, and any other mode non-zero. For example, 0.4 is true in modes 0 and 1 but false in
     * modes 2 and 3.
     */
    boolean GetBoolean( double value, int mode )
    {
        switch( mode )
        {
          case 1:
            return value > 0.0;
          case 2:
            return value > 0.5;
          case 3:
            return value < -0.5 || value > 0.5;
          default:
            return value != 0.0;
        }
    }

    /**
     * Evaluates an alarm against value_obj and reports transitions through SendAlarmMessage with
     * obj1's label. A zero enable flag in obj2 clears the state without a message. Types 41 and 42
     * track a limit state, and type 43 reports each value while enabled.
     */
    void xfProcessAlarm( GlgObject value_obj )
    {
        int new_state = 0;

        switch( type )
        {
          case 41:
          case 42:
          {
            if( ((GlgDDataPoint) obj2).xf_value == 0.0 )
            {
                state = 0;
                break;
            }

            double value;

            if( ((GlgDDataPoint) obj3).xf_value == 0.0 )
                value = ((GlgDDataValue) value_obj).value;
            else
                value = ((GlgDDataValue) value_obj).xf_value;

            switch( type )
            {
              case 41:
                // Type 41 tests High (3) at or above obj4 first, then Low (2) at or below obj5.
                if( value >= ((GlgDDataPoint) obj4).xf_value )
                {
                    new_state = 3;
                    break;
                }
                if( value <= ((GlgDDataPoint) obj5).xf_value )
                {
                    new_state = 2;
                    break;
                }
                new_state = 0;
                break;

              case 42:
                // Type 42 tests HighHigh in obj4, then LowLow in obj7, then High in obj5 and Low
                // in obj6. With limits 90, 80, 20 and 10, a value of 85 gives High (3).
                if( value >= ((GlgDDataPoint) obj4).xf_value )
                {
                    new_state = 4;
                    break;
                }
                if( value <= ((GlgDDataPoint) obj7).xf_value )
                {
                    new_state = 1;
                    break;
                }
                if( value >= ((GlgDDataPoint) obj5).xf_value )
                {
                    new_state = 3;
                    break;
                }
                if( value <= ((GlgDDataPoint) obj6).xf_value )
                {
                    new_state = 2;
                    break;
                }
                new_state = 0;
                break;

              default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break;
            }

            // Moving from one active state to another sends Reset for the old state and clears
            // state, so the new state is then reported with Set.
            if( state != 0 && new_state != state )
            {
                SendAlarmMessage( value_obj, this,
                    ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value,
                    "Reset", xfGetAlarmLabel( state ) );
                state = 0;
            }

            // An active state that has not changed is reported as On on each call.
            if( new_state != 0 )
                SendAlarmMessage( value_obj, this,
                    ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value,
                    state != 0 ? "On" : "Set", xfGetAlarmLabel( (byte) new_state ) );

            state = (byte) new_state;
            break;
          }

          case 43:
            if( ((GlgDDataPoint) obj2).xf_value == 0.0 )
            {
                state = 0;
                break;
            }
            // Type 43 reports each processed value while enabled and keeps no state.
            SendAlarmMessage( value_obj, this,
                ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value,
                "ValueChange", null );
            break;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }
    }

    static String xfGetAlarmLabel( byte alarm_state )
    {
        switch( alarm_state )
        {
          case 1:
            return "LowLow";
          case 2:
            return "Low";
          case 3:
            return "High";
          case 4:
            return "HighHigh";
          default:
            return null;
        }
    }

    /**
     * Computes a G (x, y, z) result into attr_obj's xf_value, with attr_obj read as a
     * GlgGDataValue. An unknown type reports an error and leaves the value unchanged.
     */
    void xfTransformGData( GlgObject attr_obj )
    {
        switch( type )
        {
          case 24:
            ((GlgGDataValue) attr_obj).xf_value.CopyFrom(
                ((GlgGDataValue) ((GlgDataPoint) obj2).data_obj).xf_value );
            break;

          case 52:
            ((GlgGDataValue) attr_obj).xf_value.CopyFrom( ((GlgGDataPoint) obj1).xf_value );
            break;

          case 56:
          {
            GlgPoint script_result = (GlgPoint) GlgJScript.xfExecuteScript( this, 3 );

            if( script_result == null )
            {
                ((GlgGDataValue) attr_obj).xf_value.x = 0.0;
                ((GlgGDataValue) attr_obj).xf_value.y = 0.0;
                ((GlgGDataValue) attr_obj).xf_value.z = 0.0;
                break;
            }
            ((GlgGDataValue) attr_obj).xf_value.CopyFrom( script_result );

            if( script_result != null )
            {
                GlgUtil.FreeCacheObject( script_result, 3 );
                script_result = null;
            }
            break;
          }

          // Type 58 assembles a G value from three double points.
          case 58:
            ((GlgGDataValue) attr_obj).xf_value.x = ((GlgDDataPoint) obj1).xf_value;
            ((GlgGDataValue) attr_obj).xf_value.y = ((GlgDDataPoint) obj2).xf_value;
            ((GlgGDataValue) attr_obj).xf_value.z = ((GlgDDataPoint) obj3).xf_value;
            break;

          case 62:
          {
            /* Brighten or darken the color depending on its brightness. */
            double red = ((GlgGDataPoint) obj1).xf_value.x;
            if( red <= 0.0 )
                red = 0.0;
            else if( red > 1.0 )
                red = 1.0;

            double green = ((GlgGDataPoint) obj1).xf_value.y;
            if( green <= 0.0 )
                green = 0.0;
            else if( green > 1.0 )
                green = 1.0;

            double blue = ((GlgGDataPoint) obj1).xf_value.z;
            if( blue <= 0.0 )
                blue = 0.0;
            else if( blue > 1.0 )
                blue = 1.0;

            // Brightness is the root mean square of the clamped channels: (1, 1, 1) gives 1 and
            // (0.5, 0.5, 0.5) gives 0.5.
            double brightness = Math.sqrt( ( red * red + green * green + blue * blue ) / 3.0 );
            // The small epsilon makes a brightness equal to the threshold count as not above it.
            // Colors above the threshold, or any color when the threshold is at or below 0, use
            // obj2's adjustment; darker ones use obj4's.
            double threshold = ((GlgDDataPoint) obj3).xf_value + 1e-06;
            double adjustment;

            if( !( threshold <= 0.0 ) && !( brightness > threshold ) )
            {
                adjustment = ((GlgDDataPoint) obj4).xf_value;
                if( adjustment <= -1.0 )
                    adjustment = -1.0;
                else if( adjustment > 1.0 )
                    adjustment = 1.0;
            }
            else
            {
                adjustment = ((GlgDDataPoint) obj2).xf_value;
                if( adjustment <= -1.0 )
                    adjustment = -1.0;
                else if( adjustment > 1.0 )
                    adjustment = 1.0;
            }

            double new_red;
            double new_green;
            double new_blue;

            // Near-black colors would be scaled by a near-zero brightness. A positive adjustment
            // therefore gives a grey of adjustment to the power 0.8, and a negative one keeps
            // black.
            if( red < 0.003 && green < 0.003 && blue < 0.003 )
            {
                if( adjustment > 0.0 )
                {
                    new_red = Math.pow( adjustment, 0.8 );
                    new_green = new_red;
                    new_blue = new_red;
                }
                else
                {
                    new_red = 0.0;
                    new_green = 0.0;
                    new_blue = 0.0;
                }
            }
            else
            {
                // Other colors are scaled to the new brightness, keeping channel ratios. (0.5, 0,
                // 0) has brightness about 0.289, and adding 0.2 scales it by about 1.69 to a red
                // of about 0.846.
                double new_brightness = brightness + adjustment;
                double scale = ( new_brightness > 0.0 ? new_brightness : 0.0 ) / brightness;

                new_red = red * scale;
                new_green = green * scale;
                new_blue = blue * scale;
            }

            // If a channel exceeds 1, a non-zero obj5 divides every channel by the largest one and
            // keeps the ratios; otherwise each channel is clamped to [0, 1].
            if( new_red > 1.0 || new_green > 1.0 || new_blue > 1.0 )
            {
                if( ((GlgDDataPoint) obj5).xf_value != 0.0 )
                {
                    double max_rg = new_red > new_green ? new_red : new_green;
                    double max_rgb = max_rg > new_blue ? max_rg : new_blue;

                    new_red /= max_rgb;
                    new_green /= max_rgb;
                    new_blue /= max_rgb;
                }
                else
                {
                    if( new_red <= 0.0 )
                        new_red = 0.0;
                    else if( new_red > 1.0 )
                        new_red = 1.0;

                    if( new_green <= 0.0 )
                        new_green = 0.0;
                    else if( new_green > 1.0 )
                        new_green = 1.0;

                    if( new_blue <= 0.0 )
                        new_blue = 0.0;
                    else if( new_blue > 1.0 )
                        new_blue = 1.0;
                }
            }

            ((GlgGDataValue) attr_obj).xf_value.x = new_red;
            ((GlgGDataValue) attr_obj).xf_value.y = new_green;
            ((GlgGDataValue) attr_obj).xf_value.z = new_blue;
            break;
          }

          default:
            GlgGlobal.ErrorHandler( "Incorrect xform type for a G attribute xform.", 1, null );
            break;
        }
    }

    /**
     * Types 38 and 39 map points through GIS conversion. Other types use matrix, which DI setup
     * must have built.
     */
    void xfTransformGPoint( GlgPoint in_point, GlgPoint out_point )
    {
        switch( type )
        {
          case 38:
          case 39:
            xfTransformGISPoint( in_point, out_point );
            break;

          default:
            ((GlgMatrix) matrix).mtTransformGPoint( in_point, out_point );
            break;
        }
    }

    /**
     * Forward GIS mapping. For type 39 the pre-xform's matrix is applied first, into a cached
     * temporary point. A GIS object then converts the result. Without a GIS object, the range
     * 0..360 by 0..180 is mapped onto the parent viewport's screen area. Temporary points go back
     * to cache kind 3.
     */
    void xfTransformGISPoint( GlgPoint in_point, GlgPoint out_point )
    {
        GlgObject gis_obj = null;
        GlgObject pre_xform = null;

        switch( type )
        {
          case 38:
            gis_obj = obj1;
            pre_xform = null;
            break;

          case 39:
            pre_xform = obj1;
            if( obj2 != null )
            {
                gis_obj = ((GlgXform) obj2).obj1;
                break;
            }
            gis_obj = null;
            break;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        GlgPoint tmp_point;
        GlgPoint gis_point;

        if( pre_xform != null )
        {
            tmp_point = (GlgPoint) GlgUtil.GetCacheObject( 3 );
            ((GlgMatrix) ((GlgXform) pre_xform).matrix).mtTransformGPoint( in_point, tmp_point );
            gis_point = tmp_point;
        }
        else
        {
            gis_point = in_point;
            tmp_point = null;
        }

        if( gis_obj == null )
        {
            GlgObject parent_obj = path_array;
            GlgObject viewport_obj = null;

            if( parent_obj != null )
            {
                if( parent_obj.object_kind == 13 )
                    viewport_obj = parent_obj;
                else if( parent_obj.object_level >= 2 )
                    viewport_obj = ((GlgViewported) parent_obj).parent_viewport;
            }

            if( viewport_obj != null )
            {
                /* Map the whole world onto the viewport area. */
                GlgPoint min_point = GlgUtil.NewPointValue( 0.0, 0.0, 0.0 );
                GlgPoint max_point = GlgUtil.NewPointValue( 360.0, 180.0, 0.0 );

                // The target width drops scrollbar_width when pan bit 2 is set and panning is not
                // disabled, and the height does so when bit 1 is set. A width of 800 with
                // scrollbar_width 20 maps onto 0 to 779.
                GlgGIS.XgiConvert( 1, 0, false, min_point, max_point, 0.0, 0.0,
                    ((GlgScreen) ((GlgViewport) viewport_obj).screen).width -
                    ( ( ((GlgViewport) viewport_obj).pan & 2 ) != 0 &&
                      !((GlgViewport) viewport_obj).pan_disabled ?
                      ((GlgViewport) viewport_obj).scrollbar_width : (byte) 0 ) - 1.0,
                    ((GlgScreen) ((GlgViewport) viewport_obj).screen).height -
                    ( ( ((GlgViewport) viewport_obj).pan & 1 ) != 0 &&
                      !((GlgViewport) viewport_obj).pan_disabled ?
                      ((GlgViewport) viewport_obj).scrollbar_width : (byte) 0 ) - 1.0,
                    0.0, gis_point, out_point );

                if( min_point != null )
                {
                    GlgUtil.FreeCacheObject( min_point, 3 );
                    min_point = null;
                }
                if( max_point != null )
                {
                    GlgUtil.FreeCacheObject( max_point, 3 );
                    max_point = null;
                }
            }
            else
            {
                GlgGlobal.ErrorHandler( "No viewport for GIS coords!", 1, null );
                // Without a viewport, the point passes through unchanged after the error.
                out_point.CopyFrom( gis_point );
            }
        }
        else
            ((GlgGIS) gis_obj).giConvert( 0, false, gis_point, out_point );

        if( tmp_point != null )
        {
            GlgUtil.FreeCacheObject( tmp_point, 3 );
            tmp_point = null;
        }
    }

    /**
     * Turns a screen-side point into a data point's values. The GIS inverse goes into data_obj's
     * xf_value. If the data has its own xform, an inverted copy of that xform's matrix maps it
     * into value; otherwise value copies xf_value.
     */
    void xfTransformGISPointDPInv( GlgObject point_obj )
    {
        GlgObject data_obj = ((GlgDataPoint) point_obj).data_obj;

        xfTransformGISPointInv( ((GlgGDataPoint) point_obj).xf_value,
            ((GlgGDataValue) data_obj).xf_value );

        GlgObject data_xform = data_obj.xform;

        if( data_xform != null )
        {
            GlgObject inv_matrix = ((GlgMatrix) ((GlgXform) data_xform).matrix).mtCreateInversed();

            ((GlgMatrix) inv_matrix).mtTransformGPoint(
                ((GlgGDataValue) data_obj).xf_value, ((GlgGDataValue) data_obj).value );

            if( inv_matrix != null )
            {
                GlgUtil.FreeCacheObject( inv_matrix, 12 );
                inv_matrix = null;
            }
        }
        else
            ((GlgGDataValue) data_obj).value.CopyFrom( ((GlgGDataValue) data_obj).xf_value );
    }

    /**
     * Reverses xfTransformGISPoint in the opposite order: first the GIS conversion with its
     * inverse flag set, then the pre-xform of type 39.
     */
    void xfTransformGISPointInv( GlgPoint in_point, GlgPoint out_point )
    {
        GlgObject gis_obj = null;
        GlgObject pre_xform = null;

        switch( type )
        {
          case 38:
            gis_obj = obj1;
            pre_xform = null;
            break;

          case 39:
            pre_xform = obj1;
            if( obj2 != null )
            {
                gis_obj = ((GlgXform) obj2).obj1;
                break;
            }
            gis_obj = null;
            break;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        GlgPoint gis_point = (GlgPoint) GlgUtil.GetCacheObject( 3 );

        if( gis_obj == null )
        {
            GlgObject parent_obj = path_array;
            GlgObject viewport_obj = null;

            if( parent_obj != null )
            {
                if( parent_obj.object_kind == 13 )
                    viewport_obj = parent_obj;
                else if( parent_obj.object_level >= 2 )
                    viewport_obj = ((GlgViewported) parent_obj).parent_viewport;
            }

            if( viewport_obj != null )
            {
                GlgPoint min_point = GlgUtil.NewPointValue( 0.0, 0.0, 0.0 );
                GlgPoint max_point = GlgUtil.NewPointValue( 360.0, 180.0, 0.0 );

                GlgGIS.XgiConvert( 1, 0, true, min_point, max_point, 0.0, 0.0,
                    ((GlgScreen) ((GlgViewport) viewport_obj).screen).width -
                    ( ( ((GlgViewport) viewport_obj).pan & 2 ) != 0 &&
                      !((GlgViewport) viewport_obj).pan_disabled ?
                      ((GlgViewport) viewport_obj).scrollbar_width : (byte) 0 ) - 1.0,
                    ((GlgScreen) ((GlgViewport) viewport_obj).screen).height -
                    ( ( ((GlgViewport) viewport_obj).pan & 1 ) != 0 &&
                      !((GlgViewport) viewport_obj).pan_disabled ?
                      ((GlgViewport) viewport_obj).scrollbar_width : (byte) 0 ) - 1.0,
                    0.0, in_point, gis_point );

                if( min_point != null )
                {
                    GlgUtil.FreeCacheObject( min_point, 3 );
                    min_point = null;
                }
                if( max_point != null )
                {
                    GlgUtil.FreeCacheObject( max_point, 3 );
                    max_point = null;
                }
            }
            else
            {
                GlgGlobal.ErrorHandler( "No viewport for GIS coords!", 1, null );
                gis_point.CopyFrom( in_point );
            }
        }
        else
            ((GlgGIS) gis_obj).giConvert( 0, true, in_point, gis_point );

        // The pre-xform is undone last, with an inverted copy of its matrix, because
        // xfTransformGISPoint applies it first.
        if( pre_xform != null )
        {
            GlgObject inv_matrix = ((GlgMatrix) ((GlgXform) pre_xform).matrix).mtCreateInversed();

            ((GlgMatrix) inv_matrix).mtTransformGPoint( gis_point, out_point );

            if( inv_matrix != null )
            {
                GlgUtil.FreeCacheObject( inv_matrix, 12 );
                inv_matrix = null;
            }
        }
        else
            out_point.CopyFrom( gis_point );

        if( gis_point != null )
        {
            GlgUtil.FreeCacheObject( gis_point, 3 );
            gis_point = null;
        }
    }

    /* Sets the value that produces the given transformed value. */
    static GlgObject xfInverseDVValue( GlgObject data_obj, double value )
    {
        // Returns the object whose value was set. Without an xform, the raw value is set directly.
        // Types 51, 52 and 53 write into one of the xform's input points instead of data_obj, and
        // they recurse when that input has its own xform.
        GlgObject xform = data_obj.xform;

        if( xform == null )
        {
            ((GlgDDataValue) data_obj).value = value;
            return data_obj;
        }

        // An xform without di_setup is not inverted; the raw value is set after the error is
        // reported.
        if( !xform.di_setup )
        {
            GlgGlobal.ErrorHandler(
                "Unset object: Reset input widget after removing objects.", 2, null );
            ((GlgDDataValue) data_obj).value = value;
            return data_obj;
        }

        GlgObject target_obj;
        boolean chained;

        switch( ((GlgXform) xform).type )
        {
          case 19:
          {
            double scale = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj).xf_value;
            double offset = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj2).data_obj).xf_value;

            target_obj = data_obj;
            chained = false;

            if( scale != 0.0 )
            {
                // Example: scale 2 and offset 1 turn a target of 7 into 3. A zero scale gives 0.
                value = ( value - offset ) / scale;
                break;
            }
            value = 0.0;
            break;
          }

          case 23:
            target_obj = data_obj;
            chained = false;
            // Type 23 divides going forward, so the inverse multiplies: divisor 4 and target 2.5
            // give 10.
            value *= ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj).xf_value;
            break;

          case 25:
          case 51:
          {
            if( ((GlgXform) xform).type == 25 )
            {
                target_obj = data_obj;
                chained = false;
            }
            else
            {
                target_obj = ((GlgDataPoint) ((GlgXform) xform).obj6).data_obj;
                chained = true;
            }

            double in_low = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj).xf_value;
            double in_high = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj2).data_obj).xf_value;
            double out_low = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj3).data_obj).xf_value;
            double out_high = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj4).data_obj).xf_value;

            // The output range maps back onto the input range, so mapping 0..100 onto 0..10 turns
            // 25 into 2.5. When obj5 is set, the clamp then keeps the value inside the input
            // range.
            value = in_low + ( in_high - in_low ) *
                ( out_high - out_low != 0.0 ? ( value - out_low ) / ( out_high - out_low ) : 0.0 );

            if( ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj5).data_obj).xf_value != 0.0 )
            {
                if( in_high > in_low )
                {
                    if( value <= in_low )
                    {
                        value = in_low;
                        break;
                    }
                    if( value > in_high )
                        value = in_high;
                    break;
                }
                if( value <= in_high )
                {
                    value = in_high;
                    break;
                }
                if( value > in_low )
                    value = in_low;
            }
            break;
          }

          case 29:
          {
            double value1 = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj).xf_value;
            double value2 = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj2).data_obj).xf_value;
            double value3 = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj3).data_obj).xf_value;
            double divisor = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj4).data_obj).xf_value;

            target_obj = data_obj;
            chained = false;

            if( value1 + value2 * value3 != 0.0 )
            {
                // Example: obj1 1, obj2 2, obj3 3 and divisor 14 give value*7/14 going forward, so
                // a target of 5 inverts to 5/7*14 = 10.
                value = value / ( value1 + value2 * value3 ) * divisor;
                break;
            }
            value = 0.0;
            break;
          }

          case 52:
            target_obj = ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj;
            chained = true;
            break;

          case 53:
          {
            double value1 = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj).xf_value;
            double value2 = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj2).data_obj).xf_value;
            double value4 = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj4).data_obj).xf_value;
            double value5 = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj5).data_obj).xf_value;
            double divisor = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj6).data_obj).xf_value;

            // Type 53 solves for obj3. From value1 * (value2 * x + value4 * value5) / divisor =
            // value it follows that x = (value * divisor / value1 - value4 * value5) / value2.
            target_obj = ((GlgDataPoint) ((GlgXform) xform).obj3).data_obj;
            chained = true;

            if( value1 != 0.0 && value2 != 0.0 )
            {
                value = ( value * divisor / value1 - value4 * value5 ) / value2;
                break;
            }
            value = 0.0;
            break;
          }

          default:
            target_obj = data_obj;
            chained = false;
            break;
        }

        // A chained input that has its own xform is inverted through that xform in turn.
        if( chained && target_obj.xform != null )
            return xfInverseDVValue( target_obj, value );

        ((GlgDDataValue) target_obj).value = value;
        return target_obj;
    }

    /**
     * Returns the slot holding the factor of a geometric type, descending into obj2 of a type 18
     * and obj1 of a type 39. Unknown types report an error and give null.
     */
    GlgObject xfGetFactor()
    {
        switch( type )
        {
          case 2:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 34:
            return obj3;

          case 6:
          case 7:
          case 8:
          case 9:
          case 46:
          case 47:
          case 48:
            return obj2;

          case 10:
            return obj4;

          case 18:
            if( obj2 == null )
                return null;
            return ((GlgXform) obj2).xfGetFactor();

          case 30:
          case 31:
          case 32:
            return obj4;

          case 39:
            if( obj1 == null )
                return null;
            return ((GlgXform) obj1).xfGetFactor();

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return null;
        }
    }

    /**
     * Returns the slot holding the first G point. Type 6 returns obj4, the path's first point, and
     * types without such a point return null.
     */
    GlgObject xfGetFirstPoint()
    {
        switch( type )
        {
          case 2:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 30:
          case 31:
          case 32:
          case 34:
          case 44:
          case 45:
          case 46:
          case 47:
          case 48:
          case 61:
            return obj1;

          case 6:
            return obj4;

          case 7:
          case 8:
          case 9:
          case 10:
          case 18:
          case 38:
          case 39:
            return null;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return null;
        }
    }

    /**
     * Answers, per type, whether the slot behind an attribute code qualifies, using the codes of
     * GetSpecAttribute: 73 for obj1, 74 obj2, 75 obj3, 76 obj4, 129 obj5, 130 obj6 and 275 obj7.
     * Types 18, 39 and 52 answer true for every code, and unknown types report an error.
     */
    boolean xfAttrInheritParentPaletteType( int attr_type )
    {
        switch( type )
        {
          case 2:
          case 4:
            return attr_type == 73 || attr_type == 74;

          case 3:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 22:
          case 26:
          case 27:
          case 28:
          case 30:
          case 31:
          case 32:
          case 36:
          case 44:
          case 45:
          case 46:
          case 47:
          case 48:
          case 57:
          case 61:
          case 62:
            return attr_type == 73;

          case 5:
          case 7:
          case 8:
          case 9:
          case 10:
          case 19:
          case 20:
          case 21:
          case 23:
          case 29:
          case 35:
          case 37:
          case 38:
          case 40:
          case 49:
          case 53:
          case 54:
          case 55:
          case 56:
          case 58:
          case 59:
          case 60:
            return false;

          case 6:
            return attr_type == 73 || attr_type == 76;

          case 18:
          case 39:
            return true;

          case 24:
            return attr_type != 75;

          case 25:
            return attr_type == 75 || attr_type == 76;

          case 33:
            return attr_type == 76 || attr_type == 129;

          case 34:
            return attr_type == 73 || attr_type == 74 || attr_type == 76 || attr_type == 129;

          case 41:
            return attr_type == 76 || attr_type == 129;

          case 42:
            switch( attr_type )
            {
              case 76:
              case 129:
              case 130:
              case 275:
                return true;
              default:
                return false;
            }

          case 43:
            return false;

          case 51:
            return attr_type == 75 || attr_type == 76 || attr_type == 130;

          case 52:
            return true;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return false;
        }
    }

    /**
     * Answers, per type, whether the slot behind an attribute code qualifies, using the same slot
     * codes as GetSpecAttribute. Unknown types answer false without an error.
     */
    boolean xfUseValuePalette( int attr_type )
    {
        switch( type )
        {
          case 2:
          case 34:
            return attr_type == 75;

          case 6:
            return attr_type == 74 || attr_type == 130;

          case 7:
          case 8:
          case 9:
          case 10:
          case 19:
          case 23:
          case 25:
          case 29:
          case 40:
          case 51:
          case 53:
          case 58:
            return true;

          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 28:
          case 30:
          case 31:
          case 32:
          case 44:
          case 45:
          case 61:
            return attr_type == 74 || attr_type == 75 || attr_type == 76;

          case 20:
          case 22:
          case 41:
          case 42:
          case 43:
          case 46:
          case 47:
          case 48:
            return attr_type == 74;

          case 57:
            return attr_type == 75 || attr_type == 76;

          case 62:
            return attr_type == 74 || attr_type == 76;

          default:
            return false;
        }
    }

    /**
     * Enables, disables or only queries the role 1 xforms reachable from xform, supplying the
     * stop_ref that the recursion shares and returning it to the cache. The result is 0 when
     * nothing qualifies, 1 for an xform left as it is, 2 for one that was changed, and the bitwise
     * OR of these across a concatenation.
     */
    static int xfSetState( GlgObject xform, boolean enable, boolean query_only )
    {
        GlgObjectRef stop_ref = (GlgObjectRef) GlgUtil.GetCacheObject( 7 );
        int result = xfSetStateInternal( xform, enable, query_only, stop_ref );

        if( stop_ref != null )
        {
            GlgUtil.FreeCacheObject( stop_ref, 7 );
            stop_ref = null;
        }
        return result;
    }

    /**
     * A concatenation visits obj2 before obj1. An offset xform (44, 45, 61) sets stop_ref, so the
     * parts not yet visited are skipped. Example: 18(A, 18(offset, B)) changes B, then meets the
     * offset and skips A.
     */
    static int xfSetStateInternal( GlgObject xform, boolean enable, boolean query_only,
                                   GlgObjectRef stop_ref )
    {
        if( xform == null )
            return 0;

        switch( ((GlgXform) xform).type )
        {
          case 1:
          case 5:
          case 38:
            return 0;

          case 18:
          {
            int result;

            if( stop_ref.lvalue == 0 )
                result = xfSetStateInternal( ((GlgXform) xform).obj2, enable, query_only, stop_ref );
            else
                result = 0;

            if( stop_ref.lvalue == 0 )
                result |= xfSetStateInternal( ((GlgXform) xform).obj1, enable, query_only, stop_ref );

            return result;
          }

          case 39:
            return xfSetStateInternal( ((GlgXform) xform).obj1, enable, query_only, stop_ref );

          case 44:
          case 45:
          case 61:
            stop_ref.lvalue = 1;
            return 0;

          default:
            if( ((GlgXform) xform).role != 1 )
                return 0;

            // Returns 2 after flipping disabled and sending a change, and 1 when the xform is
            // already in the requested state or the call only queries.
            if( !query_only && ((GlgXform) xform).disabled != !enable )
            {
                ((GlgXform) xform).disabled = !enable;
                GlgMessage.msChange( xform );
                return 2;
            }
            return 1;
        }
    }

    /**
     * Finds the offset xform applied to an attribute, given as a data value (kind 2) or a data
     * point (kind 3). Other kinds and data without an xform give null.
     */
    static GlgObject obGetOffsetXform( GlgObject attr_obj, boolean restricted )
    {
        GlgObject data_obj;

        switch( attr_obj.object_kind )
        {
          case 2:
            data_obj = attr_obj;
            break;
          case 3:
            data_obj = ((GlgDataPoint) attr_obj).data_obj;
            break;
          default:
            return null;
        }

        GlgObject xform = data_obj.xform;

        if( xform == null )
            return null;

        return xfGetOffsetXform( xform, restricted );
    }

    /**
     * Searches a concatenation obj1 first and then obj2, and type 39 through its pre-xform. With
     * restricted set, type 45 never qualifies, and 44 or 61 qualifies only when obj5 holds 2.
     */
    static GlgObject xfGetOffsetXform( GlgObject xform, boolean restricted )
    {
        if( xform == null )
            return null;

        switch( ((GlgXform) xform).type )
        {
          case 18:
          {
            GlgObject offset_xform = xfGetOffsetXform( ((GlgXform) xform).obj1, restricted );

            if( offset_xform != null )
                return offset_xform;

            return xfGetOffsetXform( ((GlgXform) xform).obj2, restricted );
          }

          case 39:
            return xfGetOffsetXform( ((GlgXform) xform).obj1, restricted );

          case 44:
          case 61:
            if( !restricted )
                return xform;

            if( ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj5).data_obj).value == 2.0 )
                return xform;

            return null;

          case 45:
            return restricted ? null : xform;

          default:
            return null;
        }
    }

    /**
     * Counts offset xforms stacked through the first point's data xform: a single offset gives 1,
     * and one more offset chained below it gives 2.
     */
    static int xfGetOffsetChainedCount( GlgObject xform )
    {
        GlgObject chained_xform =
            (((GlgDataPoint) ((GlgXform) xform).obj1).data_obj).xform;

        if( chained_xform != null &&
            ( ((GlgXform) chained_xform).type == 44 ||
              ((GlgXform) chained_xform).type == 45 ||
              ((GlgXform) chained_xform).type == 61 ) )
            return 1 + xfGetOffsetChainedCount( chained_xform );

        return 1;
    }

    /**
     * Returns true when the offset point, or all three deltas, have a017 set, and checks the
     * offset xforms chained beneath in the same way.
     */
    static boolean xfOffsetAlreadyXformed( GlgObject xform )
    {
        GlgObject point_data = ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj;
        GlgObject x_data = ((GlgDataPoint) ((GlgXform) xform).obj2).data_obj;
        GlgObject y_data = ((GlgDataPoint) ((GlgXform) xform).obj3).data_obj;
        GlgObject z_data = ((GlgDataPoint) ((GlgXform) xform).obj4).data_obj;

        if( x_data.a017 && y_data.a017 && z_data.a017 || point_data.a017 )
            return true;

        GlgObject chained_xform = point_data.xform;

        if( chained_xform != null &&
            ( ((GlgXform) chained_xform).type == 44 ||
              ((GlgXform) chained_xform).type == 45 ||
              ((GlgXform) chained_xform).type == 61 ) )
            return xfOffsetAlreadyXformed( chained_xform );

        return false;
    }

    /**
     * Returns a new matrix of the xforms that act before offset_xform in data_obj's chain,
     * including offset_xform itself with include_self. It gives null when offset_xform is not in
     * the chain or nothing precedes it. The caller frees the matrix to cache kind 12.
     */
    static GlgObject dvGetOffsetPreMatrix( GlgObject data_obj, GlgObject offset_xform,
                                           boolean include_self )
    {
        GlgObject xform = data_obj.xform;

        if( xform != null && offset_xform != null )
        {
            GlgObjectRef matrix_ref = (GlgObjectRef) GlgUtil.GetCacheObject( 7 );
            boolean found = xfGetPreMatrix( xform, offset_xform, matrix_ref, include_self );
            GlgObject pre_matrix = (GlgObject) matrix_ref.ptr;

            if( matrix_ref != null )
            {
                GlgUtil.FreeCacheObject( matrix_ref, 7 );
                matrix_ref = null;
            }

            if( !found )
                return null;

            return pre_matrix;
        }
        return null;
    }

    /* Accumulates matrices of the xforms applied before the target xform. */
    static boolean xfGetPreMatrix( GlgObject xform, GlgObject target_xform,
                                   GlgObjectRef matrix_ref, boolean include_self )
    {
        // On reaching the target, include_self makes its matrix start or extend the accumulation.
        // A concatenation searches obj1 first; when the target lies under obj2, obj1's matrix is
        // folded in through FillSecondMatrixWithConcat. For 18(A, 18(B, T)) the result collects T,
        // then B, then A.
        if( xform == target_xform )
        {
            if( include_self )
            {
                if( matrix_ref.ptr == null )
                    matrix_ref.ptr = ((GlgXform) target_xform).matrix == null ? null :
                        ((GlgXform) target_xform).matrix.obCloneTop( 2, null );
                else
                    GlgUtil.FillFirstMatrixWithConcat( (GlgObject) matrix_ref.ptr,
                        ((GlgXform) target_xform).matrix );
            }
            return true;
        }

        switch( ((GlgXform) xform).type )
        {
          case 18:
          {
            GlgObject first_xform = ((GlgXform) xform).obj1;

            if( first_xform != null &&
                xfGetPreMatrix( first_xform, target_xform, matrix_ref, include_self ) )
                return true;

            GlgObject second_xform = ((GlgXform) xform).obj2;

            if( second_xform != null &&
                xfGetPreMatrix( second_xform, target_xform, matrix_ref, include_self ) )
            {
                if( first_xform != null )
                {
                    if( matrix_ref.ptr == null )
                        matrix_ref.ptr = ((GlgXform) first_xform).matrix == null ? null :
                            ((GlgXform) first_xform).matrix.obCloneTop( 2, null );
                    else
                        GlgUtil.FillSecondMatrixWithConcat( ((GlgXform) first_xform).matrix,
                            (GlgObject) matrix_ref.ptr );
                }
                return true;
            }
            break;
          }

          case 39:
          {
            GlgObject first_xform = ((GlgXform) xform).obj1;

            if( first_xform != null &&
                xfGetPreMatrix( first_xform, target_xform, matrix_ref, include_self ) )
                return true;
            break;
          }

          default:
            break;
        }
        return false;
    }

    /**
     * Puts the offset point's position, as the preceding xforms map it, into position. When
     * nothing precedes the offset, its raw value is copied.
     */
    static void xfGetOffsetXfPos( GlgObject data_obj, GlgObject offset_xform,
                                  GlgPoint position, boolean include_self )
    {
        GlgObject pre_matrix = dvGetOffsetPreMatrix( data_obj, offset_xform, include_self );

        if( pre_matrix != null )
        {
            ((GlgMatrix) pre_matrix).mtTransformGPoint( ((GlgGDataValue) data_obj).value, position );

            if( pre_matrix != null )
            {
                GlgUtil.FreeCacheObject( pre_matrix, 12 );
                pre_matrix = null;
            }
        }
        else
            position.CopyFrom( ((GlgGDataValue) data_obj).value );
    }

    /**
     * Moves the offset point to position by changing the x, y and z deltas in obj2 to obj4 of
     * offset_xform. With include_self, the change is position minus the point's current mapped
     * position: (12, 5, 0) against (10, 5, 0) gives (2, 0, 0). Otherwise both points go through
     * the pre-matrix and their difference is used. With skip_shared, deltas that have a017 set are
     * left alone.
     */
    static void xfSetOffsetPointToPos( GlgObject data_obj, GlgObject offset_xform,
                                       GlgPoint position, boolean include_self,
                                       boolean skip_shared )
    {
        GlgObject x_data = ((GlgDataPoint) ((GlgXform) offset_xform).obj2).data_obj;
        GlgObject y_data = ((GlgDataPoint) ((GlgXform) offset_xform).obj3).data_obj;
        GlgObject z_data = ((GlgDataPoint) ((GlgXform) offset_xform).obj4).data_obj;

        if( skip_shared && x_data.a017 && y_data.a017 && z_data.a017 )
            return;

        GlgPoint offset = (GlgPoint) GlgUtil.GetCacheObject( 3 );

        if( include_self )
        {
            xfGetOffsetXfPos( data_obj, offset_xform, offset, true );
            offset.x = position.x - offset.x;
            offset.y = position.y - offset.y;
            offset.z = position.z - offset.z;
        }
        else
        {
            GlgObject pre_matrix = dvGetOffsetPreMatrix( data_obj, offset_xform, false );

            if( pre_matrix != null )
            {
                GlgPoint base_point = (GlgPoint) GlgUtil.GetCacheObject( 3 );

                ((GlgMatrix) pre_matrix).mtTransformGPoint( ((GlgGDataValue) data_obj).value, base_point );
                ((GlgMatrix) pre_matrix).mtTransformGPoint( position, offset );

                offset.x -= base_point.x;
                offset.y -= base_point.y;
                offset.z -= base_point.z;

                if( base_point != null )
                {
                    GlgUtil.FreeCacheObject( base_point, 3 );
                    base_point = null;
                }
                if( pre_matrix != null )
                {
                    GlgUtil.FreeCacheObject( pre_matrix, 12 );
                    pre_matrix = null;
                }
            }
            else
            {
                offset.x = position.x - ((GlgGDataValue) data_obj).value.x;
                offset.y = position.y - ((GlgGDataValue) data_obj).value.y;
                offset.z = position.z - ((GlgGDataValue) data_obj).value.z;
            }
        }

        // The difference is scaled for type 45 or rotated for type 61 before it is added to each
        // delta.
        xfAdjustByScreenScale( offset, offset_xform, false );

        if( !skip_shared || !x_data.a017 )
            GlgSetOffsetInversedValue( x_data, offset.x );
        if( !skip_shared || !y_data.a017 )
            GlgSetOffsetInversedValue( y_data, offset.y );
        if( !skip_shared || !z_data.a017 )
            GlgSetOffsetInversedValue( z_data, offset.z );

        if( offset != null )
        {
            GlgUtil.FreeCacheObject( offset, 3 );
            offset = null;
        }
    }

    /**
     * Adds delta to data_obj's transformed value and sets the raw value through
     * GlgUtil.SetInversedValue. When data_obj has a type 29 xform and its raw value is not within
     * 1e-06 of 0, that xform's obj1 data is adjusted instead.
     */
    static void GlgSetOffsetInversedValue( GlgObject data_obj, double delta )
    {
        GlgObject xform = data_obj.xform;

        if( xform != null && ((GlgXform) xform).type == 29 )
        {
            if( Math.abs( ((GlgDDataValue) data_obj).value - 0.0 ) < 1e-06 )
            {
                double factor = 1.0;
            }
            else
                data_obj = ((GlgDataPoint) ((GlgXform) xform).obj1).data_obj;
        }
        else
        {
            double factor = 1.0;
        }

        GlgUtil.SetInversedValue( data_obj, ((GlgDDataValue) data_obj).xf_value + delta, true );
    }

    /**
     * Derives per-axis scales for a type 45 offset from the screen xform clone in path_array,
     * where obj2 to obj4 are scales and a zero counts as 1, and from the modes in obj5 to obj7.
     * Mode 0 gives 1 and mode 1 the axis scale. Mode 2 relates each axis to the other: x 2 and y 4
     * give scales.x 0.5 and scales.y 2, and z is divided by sqrt(|x * y|).
     */
    static void xfGetScreenScales( GlgObject xform, GlgPoint scales )
    {
        int x_mode = (int) ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj5).data_obj).xf_value;
        int y_mode = (int) ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj6).data_obj).xf_value;
        int z_mode = (int) ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) xform).obj7).data_obj).xf_value;
        GlgObject screen_xform = ((GlgXform) xform).path_array;
        double x_scale;
        double y_scale;
        double z_scale;

        if( screen_xform != null )
        {
            x_scale = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) screen_xform).obj2).data_obj).xf_value;
            if( x_scale == 0.0 )
                x_scale = 1.0;

            y_scale = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) screen_xform).obj3).data_obj).xf_value;
            if( y_scale == 0.0 )
                y_scale = 1.0;

            z_scale = ((GlgDDataValue) ((GlgDataPoint) ((GlgXform) screen_xform).obj4).data_obj).xf_value;
            if( z_scale == 0.0 )
                z_scale = 1.0;
        }
        else
        {
            x_scale = 1.0;
            y_scale = 1.0;
            z_scale = 1.0;
        }

        switch( x_mode )
        {
          case 0:
          case 3:
            scales.x = 1.0;
            break;
          case 1:
          case 4:
            scales.x = x_scale;
            break;
          case 2:
          case 5:
            scales.x = x_scale / y_scale >= 0.0 ? x_scale / y_scale : -( x_scale / y_scale );
            break;
          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        switch( y_mode )
        {
          case 0:
          case 3:
            scales.y = 1.0;
            break;
          case 1:
          case 4:
            scales.y = y_scale;
            break;
          case 2:
          case 5:
            scales.y = y_scale / x_scale >= 0.0 ? y_scale / x_scale : -( y_scale / x_scale );
            break;
          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        switch( z_mode )
        {
          case 0:
          case 3:
            scales.z = 1.0;
            break;
          case 1:
          case 4:
            scales.z = z_scale;
            break;
          case 2:
          case 5:
            scales.z = z_scale / Math.sqrt( x_scale * y_scale >= 0.0 ?
                x_scale * y_scale : -( x_scale * y_scale ) );
            break;
          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        /* Modes 3-5 invert the direction. */
        switch( x_mode )
        {
          case 3:
          case 4:
          case 5:
            scales.x *= -1.0;
            break;
          default:
            break;
        }

        switch( y_mode )
        {
          case 3:
          case 4:
          case 5:
            scales.y *= -1.0;
            break;
          default:
            break;
        }

        switch( z_mode )
        {
          case 3:
          case 4:
          case 5:
            scales.z *= -1.0;
            break;
          default:
            break;
        }
    }

    /**
     * Type 45 multiplies the point by the screen scales, or divides with inverse set. Type 61
     * rotates it by the rendering matrix with the translation removed. Other types leave the point
     * unchanged.
     */
    static void xfAdjustByScreenScale( GlgPoint point, GlgObject xform, boolean inverse )
    {
        switch( ((GlgXform) xform).type )
        {
          case 45:
          {
            GlgPoint scales = (GlgPoint) GlgUtil.GetCacheObject( 3 );

            xfGetScreenScales( xform, scales );

            double scale_x = scales.x;
            double scale_y = scales.y;
            double scale_z = scales.z;

            if( scales != null )
            {
                GlgUtil.FreeCacheObject( scales, 3 );
                scales = null;
            }

            if( inverse )
            {
                point.x /= scale_x;
                point.y /= scale_y;
                point.z /= scale_z;
                break;
            }
            point.x *= scale_x;
            point.y *= scale_y;
            point.z *= scale_z;
            break;
          }

          case 61:
          {
            GlgObject render_xform = ((GlgXform) xform).path_array;
            GlgObject render_matrix;

            if( render_xform != null &&
                ( render_matrix = ((GlgXform) render_xform).matrix ) != null )
            {
                // The rendering matrix is cloned before its translation column is zeroed, so the
                // shared matrix stays intact while the offset gets only rotation and scale.
                GlgObject rot_matrix = render_matrix == null ? null :
                    render_matrix.obCloneTop( 2, null );

                /* Remove the translation part. */
                ((GlgMatrix) rot_matrix).array[0][3] = 0.0;
                ((GlgMatrix) rot_matrix).array[1][3] = 0.0;
                ((GlgMatrix) rot_matrix).array[2][3] = 0.0;

                GlgPoint result_point = (GlgPoint) GlgUtil.GetCacheObject( 3 );

                ((GlgMatrix) rot_matrix).mtTransformGPoint( point, result_point );

                if( rot_matrix != null )
                {
                    GlgUtil.FreeCacheObject( rot_matrix, 12 );
                    rot_matrix = null;
                }

                point.CopyFrom( result_point );

                if( result_point != null )
                {
                    GlgUtil.FreeCacheObject( result_point, 3 );
                    result_point = null;
                }
                break;
            }
            GlgGlobal.ErrorHandler( "Can't find rendering xform.", 2, null );
            break;
          }

          default:
            break;
        }
    }

    /**
     * Walks up the parents to the first xformed object and returns element 1 of its xform vector
     * when object_level >= 2. Objects with several parents are searched depth-first, and the first match
     * wins.
     */
    static GlgObject GOobFindConcatXf( GlgObject obj )
    {
        // A null object, or one without hi_setup, ends the search with null.
        if( obj != null && obj.hi_setup )
        {
            if( obj.object_level > 0 )
            {
                GlgObject xform = ((GlgXformed) obj).xform_obj;

                if( xform != null )
                {
                    if( obj.object_level >= 2 )
                        xform = (GlgObject) ((GlgVector) xform).array[1];

                    if( xform != null )
                        return xform;
                }
            }

            if( obj.parent_ref != null )
            {
                if( !obj.is_parent_list )
                    return GOobFindConcatXf( obj.parent_ref );

                GlgObject parents = obj.parent_ref;

                if( parents.object_kind == 10 )
                    ((GlgList) parents).current_index = ((GlgList) parents).start;
                else
                    ((GlgDynArray) parents).current_index = -1;

                int elem_count = parents.object_kind == 10 ?
                    ((GlgList) parents).size : ((GlgDynArray) parents).size;

                for( int i = 0; i < elem_count; i++ )
                {
                    Object elem;

                    if( parents.object_kind == 10 )
                        elem = ((GlgList) parents).lsGetElemSetNext();
                    else
                        elem = ((GlgDynArray) parents).array[ ++((GlgDynArray) parents).current_index ];

                    GlgObject xform = GOobFindConcatXf( (GlgObject) elem );

                    if( xform != null )
                        return xform;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Searches a concatenation for a type 61 xform. The direct children obj1 and obj2 are checked
     * before it descends into child concatenations, obj1 first.
     */
    static GlgObject xfFindFixedPixelXform( GlgObject xform )
    {
        GlgObject first_xform = ((GlgXform) xform).obj1;
        GlgObject second_xform = ((GlgXform) xform).obj2;

        if( first_xform != null && ((GlgXform) first_xform).type == 61 )
            return first_xform;

        if( second_xform != null && ((GlgXform) second_xform).type == 61 )
            return second_xform;

        if( first_xform != null && ((GlgXform) first_xform).type == 18 )
        {
            GlgObject found = xfFindFixedPixelXform( first_xform );

            if( found != null )
                return found;
        }

        if( second_xform != null && ((GlgXform) second_xform).type == 18 )
        {
            GlgObject found = xfFindFixedPixelXform( second_xform );

            if( found != null )
                return found;
        }
        return null;
    }

    /**
     * Follows obj2 down through nested concatenations and returns the first xform that is not type
     * 18, or null.
     */
    static GlgObject xfGetConcatBottom2( GlgObject xform )
    {
        while( xform != null && ((GlgXform) xform).type == 18 )
            xform = ((GlgXform) xform).obj2;

        return xform;
    }

    /**
     * Types 41 to 43 are the alarms that xfProcessAlarm handles.
     */
    boolean xfIsAlarm()
    {
        switch( type )
        {
          case 41:
          case 42:
          case 43:
            return true;
          default:
            return false;
        }
    }

    /**
     * Forwards to GlgGlobal.alarm_handler with null as the last argument; with no handler
     * installed, the message is dropped.
     */
    static void SendAlarmMessage( GlgObject data_obj, GlgObject alarm_obj, String alarm_label,
                                  String action, String subaction )
    {
        if( GlgGlobal.alarm_handler != null )
            GlgGlobal.alarm_handler.Alarm( data_obj, alarm_obj, alarm_label, action, subaction, null );
    }

    /**
     * Maps attribute codes to fields. type, has_properties and state come back as new double
     * values, and the rest by reference.
     */
    @Override
    public Object GetSpecAttribute( int attr_type )
    {
        switch( attr_type )
        {
          case 73:
            return obj1;
          case 74:
            return obj2;
          case 75:
            return obj3;
          case 76:
            return obj4;
          case 129:
            return obj5;
          case 130:
            return obj6;
          case 143:
            return GlgUtil.NewDoubleValue( type );
          case 157:
            return matrix;
          case 235:
            return path_array;
          case 269:
            return custom_label;
          case 271:
            return GlgUtil.NewDoubleValue( has_properties ? 1.0 : 0.0 );
          case 274:
            return GlgUtil.NewDoubleValue( state );
          case 275:
            return obj7;
          case 444:
            return obj8;
          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return null;
        }
    }

    /**
     * For obj slots that already hold a point (object_kind 3), the value is set into that point.
     * Otherwise the slot is replaced, and the call returns true only for a non-null value. Code
     * 143 (type) is read-only.
     */
    @Override
    public boolean SetSpecAttribute( int attr_type, Object value )
    {
        switch( attr_type )
        {
          case 73:
            return obj1 != null && obj1.object_kind == 3 ?
                GlgAttribute.SetAttr( obj1, value ) : ( obj1 = (GlgObject) value ) != null;
          case 74:
            return obj2 != null && obj2.object_kind == 3 ?
                GlgAttribute.SetAttr( obj2, value ) : ( obj2 = (GlgObject) value ) != null;
          case 75:
            return obj3 != null && obj3.object_kind == 3 ?
                GlgAttribute.SetAttr( obj3, value ) : ( obj3 = (GlgObject) value ) != null;
          case 76:
            return obj4 != null && obj4.object_kind == 3 ?
                GlgAttribute.SetAttr( obj4, value ) : ( obj4 = (GlgObject) value ) != null;
          case 129:
            return obj5 != null && obj5.object_kind == 3 ?
                GlgAttribute.SetAttr( obj5, value ) : ( obj5 = (GlgObject) value ) != null;
          case 130:
            return obj6 != null && obj6.object_kind == 3 ?
                GlgAttribute.SetAttr( obj6, value ) : ( obj6 = (GlgObject) value ) != null;
          case 143:
            return false;
          case 157:
            // matrix and path_array are replaced as given, without setup or cache release.
            matrix = (GlgObject) value;
            return true;
          case 235:
            path_array = (GlgObject) value;
            return true;
          case 269:
            custom_label = (String) value;
            return true;
          case 271:
            // has_properties and state take a GlgDouble. state keeps the low byte of the integer
            // part, so 300 is stored as 44.
            has_properties = (int) ((GlgDouble) value).dvalue != 0;
            return true;
          case 274:
            state = (byte) (int) ((GlgDouble) value).dvalue;
            return true;
          case 275:
            return obj7 != null && obj7.object_kind == 3 ?
                GlgAttribute.SetAttr( obj7, value ) : ( obj7 = (GlgObject) value ) != null;
          case 444:
            return obj8 != null && obj8.object_kind == 3 ?
                GlgAttribute.SetAttr( obj8, value ) : ( obj8 = (GlgObject) value ) != null;
          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return false;
        }
    }

    /**
     * Sends by message type: 5 to HI setup, 6 to DI setup, 7 to reset, 19 to change, 24 to 26 to
     * control points, 34 to tag search and 36 to streaming. A fixed set of others gets plain
     * traversal, and unknown types return 0 without visiting the slots.
     */
    @Override
    public int SendMessage( GlgMessage msg )
    {
        switch( msg.type )
        {
          case 5:
            return xfHISetup( msg );

          case 6:
            return xfDISetup( msg );

          case 7:
            return xfReset( msg );

          case 19:
            return xfChange( msg );

          case 24:
          case 25:
          case 26:
            return xfTraverseCP( msg );

          case 29:
          case 30:
          case 31:
          case 32:
          case 33:
          case 35:
          case 41:
            return xfTraverse( msg );

          case 34:
            return xfFindTag( msg );

          case 36:
            return xfReadWrite( msg );

          default:
            return 0;
        }
    }
}
