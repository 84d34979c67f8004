/*
 * Expands one template object into a row of copies placed along a path transformation and keeps
 * that row in step with its settings. SendMessage routes each message type to a pm* handler.
 * pmHICreate decides how many copies to make and builds the drawn array plus a chain of scale,
 * origin and path transforms. pmDICreate then sets the path parameter for each copy, runs the
 * chained transform and copies the resulting matrix into that copy's own transform; it also fills
 * any "$MValue" resources through SetMultipliedResource. pmChange clears hi_valid or di_created so
 * these two steps rerun, and the persistent flag decides whether generated objects survive reset,
 * cloning and saving.
 */
package com.syrilor;

public class GlgSeries extends GlgDrawable implements GlgInterface {
  /**
   * Data points read through their xf_value: the copy count, the number of subdivisions per
   * interval, and the placement mode that changes centering, the count and end visibility.
   */
  GlgObject path_factor_obj, minor_factor_obj, pos_type_obj;
  /**
   * Upper bound on the number of copies; 0 means no bound is applied.
   */
  int limit;
  GlgObject path_xform;
  /**
   * When nonzero, scale is derived from the path's extent: 2 measures along y, 3 along z, any
   * other nonzero value along x.
   */
  byte map_coord;
  /**
   * Per-axis switches: a set flag puts the computed scale into the scale transform for that axis,
   * a clear one puts 1.0.
   */
  boolean scale_x, scale_y, scale_z;
  /**
   * dont_use_path leaves copies off the path and puts the scale and origin transform on the drawn
   * container instead; dont_use_origin omits the origin transform.
   */
  boolean dont_use_path;
  boolean dont_use_origin;
  /**
   * When set, "$MValue" resources get whole indices 0, 1, 2 and so on instead of fractional
   * positions.
   */
  boolean integer_range;
  GlgObject log_type_obj;
  /**
   * Clone depth handed to obCloneTop for each copy.
   */
  byte depth;
  /**
   * Objects built by pmHICreate: drawn_obj holds the copies and xform_obj is the full chained
   * transform. origin_obj and src_origin_obj are the points the origin and scale transforms are
   * built from.
   */
  GlgObject mult_obj, drawn_obj, xform_obj, origin_obj, src_origin_obj;
  GlgObject shift_obj, scale_factor_obj, inversed_obj, scale_xform_obj;
  /**
   * A nonzero value keeps the generated objects through pmReset, copies them in the clone
   * constructor and includes them in pmReadWrite.
   */
  GlgObject persistent_obj;
  /**
   * When set, pmReset drops the generated objects even for a persistent series.
   */
  boolean recreate;

  /**
   * Takes the template to multiply and an optional path transform; every parameter data point
   * starts at 0 except path factor and placement mode, which start at 1.
   */
  public GlgSeries( GlgObject mult_obj_init, GlgObject path_xform_init ) {
    object_kind = 21;
    object_level = 3;

    obCreate();
  
    limit = 0;
    map_coord = 0;
    scale_x = false;
    scale_y = false;
    scale_z = false;
    dont_use_path = false;
    dont_use_origin = false;
    integer_range = false;
    depth = 1;

    mult_obj = mult_obj_init;
    path_xform = path_xform_init;

    // A missing template is reported but construction goes on.
    if( mult_obj == null )
      GlgGlobal.ErrorHandler( "No MultObj specified creating GD_PMULT_OT.", 1, null );
  
    log_type_obj = new GlgDDataPoint( 0, null );
    path_factor_obj = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)(((GlgDataPoint)path_factor_obj).data_obj)).value = 1.0;

    minor_factor_obj = new GlgDDataPoint( 0, null );
    pos_type_obj = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)(((GlgDataPoint)pos_type_obj).data_obj)).value = 1.0;
    shift_obj = new GlgDDataPoint( 0, null );
    scale_factor_obj = new GlgDDataPoint( 0, null );
    inversed_obj = new GlgDDataPoint( 0, null );
    persistent_obj = new GlgDDataPoint( 0, null );

    // A null path gets a fresh transform of type 6; kinds 9 and 10 are wrapped in a new type-6
    // transform; kind 6 is used as given.
    if( path_xform == null )
      {
      path_xform = new GlgXform( 1, 6, null, null );
      }
    else
      switch( path_xform.object_kind )
	{
      case 6:
	break;

      case 9:
      case 10:
	path_xform = new GlgXform( 1, 6, path_xform, null );
	break;

      default:
	GlgGlobal.ErrorHandler( "Invalid path xform.", 1, null );
	break;
	}

    // The origin point starts at the first point of the path transform, so it needs the cast to
    // GlgXform to succeed.
    origin_obj = new GlgGDataPoint( 1, ((GlgXform)path_xform).xfGetFirstPoint() );
    src_origin_obj = new GlgGDataPoint( 1, null );
    }

  @Override
  public GlgObject Clone( GlgMessage first_message )
    { return new GlgSeries( this, first_message ); }

  /**
   * Copies settings and clones every parameter object through the same clone message. Generated
   * objects are cloned only when the persistent flag is nonzero.
   */
  GlgSeries( GlgObject original, GlgMessage first_message )
    {
    object_kind = 21;
    object_level = 3;

    limit = ((GlgSeries)original).limit;
    path_factor_obj = ( (GlgSeries)original ).path_factor_obj == null ?
                                               null : ( (GlgSeries)original ).path_factor_obj.obClone(first_message);
    minor_factor_obj = ( (GlgSeries)original ).minor_factor_obj == null ?
                                                 null : ( (GlgSeries)original ).minor_factor_obj.obClone(first_message);
    pos_type_obj = ( (GlgSeries) original ).pos_type_obj == null ?
                                               null : ( (GlgSeries)original ).pos_type_obj.obClone(first_message);

    map_coord = ((GlgSeries)original).map_coord;
    scale_x = ((GlgSeries)original).scale_x;
    scale_y = ((GlgSeries)original).scale_y;
    scale_z = ((GlgSeries)original).scale_z;

    dont_use_path = ((GlgSeries)original).dont_use_path;
    dont_use_origin = ((GlgSeries)original).dont_use_origin;
    integer_range = ((GlgSeries)original).integer_range;
    log_type_obj = ( (GlgSeries)original ).log_type_obj == null ?
                                                 null : ( (GlgSeries)original ).log_type_obj.obClone(first_message);
    depth = ((GlgSeries)original).depth;
    mult_obj = ( (GlgSeries)original ).mult_obj == null ? null : ( (GlgSeries)original ).mult_obj.obClone(first_message);
    path_xform = ( (GlgSeries)original ).path_xform == null ? null : ( (GlgSeries)original ).path_xform.obClone(first_message);
    origin_obj = ( (GlgSeries)original ).origin_obj == null ? null : ( (GlgSeries)original ).origin_obj.obClone(first_message);
    src_origin_obj = ( (GlgSeries)original ).src_origin_obj == null ? null : ( (GlgSeries)original ).src_origin_obj.obClone(first_message);
    shift_obj = ( (GlgSeries)original ).shift_obj == null ? null : ( (GlgSeries)original ).shift_obj.obClone(first_message);
    scale_factor_obj = ( (GlgSeries)original ).scale_factor_obj == null ?
                                               null : ( (GlgSeries)original ).scale_factor_obj.obClone(first_message);
    inversed_obj = ( (GlgSeries) original ).inversed_obj == null ?
                                             null : ( (GlgSeries)original ).inversed_obj.obClone(first_message);
    persistent_obj = ((GlgSeries)original).persistent_obj == null ? null : ( (GlgSeries)original ).persistent_obj.obClone(first_message);

    // Reads persistent_obj from the clone just made, so the new object takes its flag from the
    // original's value.
    if( ((GlgDDataValue)(((GlgDataPoint)persistent_obj).data_obj)).value != 0.0 )
      {
      GlgCloneMessage message = ( GlgCloneMessage)first_message;
      int old_clone_state = -1;

      // Clone kind 3 is switched to 1 while the generated objects are cloned and restored
      // afterwards. Any other kind is left unchanged.
      if( message.clone_kind == 3 )
	{
	old_clone_state = 3;
	message.clone_kind = 1;
	}

      scale_xform_obj = ( (GlgSeries)original ).scale_xform_obj == null ?
	null : ( (GlgSeries)original ).scale_xform_obj.obClone(first_message);
      // The two sharing globals are set only around the xform_obj clone and reset to null straight
      // after, so no later clone sees them.
      GlgGlobal.EnableSharing = ((GlgSeries)original).path_xform;
      GlgGlobal.EnableSharing2 = ((GlgSeries)original).scale_xform_obj;

      xform_obj = ( (GlgSeries)original ).xform_obj == null ? null : ( (GlgSeries)original ).xform_obj.obClone(first_message);
      GlgGlobal.EnableSharing = null;
      GlgGlobal.EnableSharing2 = null;
      drawn_obj = ( (GlgSeries)original ).drawn_obj == null ? null : ( (GlgSeries)original ).drawn_obj.obClone(first_message);

      if( old_clone_state != -1 )
	message.clone_kind = old_clone_state;
      }
    }

  /**
   * Builds the object only from a stream: no defaults are set, so every field comes from
   * pmReadWrite or keeps its Java default.
   */
  GlgSeries( GlgMessage message )
    {
    object_kind = 21;
    object_level = 3;

    pmReadWrite( message );
    }

  /**
   * One routine both saves and loads. Mode 36 writes each field and any other mode reads it, so
   * the field order below is the stream layout and must match in both directions.
   */
  int pmReadWrite( GlgMessage message )
    {
    GlgSLMessage read_message = (GlgSLMessage)message;
    GlgStream stream = read_message.stream;

    if( stream.mode == 36 )
      stream.WriteByte( map_coord );
    else
      map_coord = stream.ReadByte();
  
    if( stream.mode == 36 )
      stream.WriteByte( scale_x ? (byte)1 : (byte)0 );
    else
      scale_x = stream.ReadByte() != 0;

    if( stream.mode == 36 )
      stream.WriteByte( scale_y ? (byte)1 : (byte)0 );
    else
      scale_y = stream.ReadByte() != 0;

    if( stream.mode == 36 )
      stream.WriteByte( scale_z ? (byte)1 : (byte)0 );
    else
      scale_z = stream.ReadByte() != 0;

    if( stream.mode == 36 )
      stream.WriteByte( dont_use_path ? (byte)1 : (byte)0 );
    else
      dont_use_path = stream.ReadByte() != 0;

    if( stream.mode == 36 )
      stream.WriteByte( dont_use_origin ? (byte)1 : (byte)0 );
    else
      dont_use_origin = stream.ReadByte() != 0;

    if( stream.mode == 36 )
      stream.WriteByte( integer_range ? (byte)1 : (byte)0 );
    else
      integer_range = stream.ReadByte() != 0;

    if( stream.mode == 36 )
      stream.WriteObject( log_type_obj );
    else
      log_type_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteByte( depth );
    else
      depth = stream.ReadByte();
    // For message type 37 with file version below 23, the stored depth is one lower, so it is
    // raised by one after reading.
    if( message.type == 37 && read_message.file_version < 23 )
      depth++;

    if( stream.mode == 36 )
      stream.WriteObject( pos_type_obj );
    else
      pos_type_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( path_factor_obj );
    else
      path_factor_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( minor_factor_obj );
    else
      minor_factor_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteInt( limit );
    else
      limit = stream.ReadInt();

    if( stream.mode == 36 )
      stream.WriteObject( mult_obj );
    else
      mult_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( path_xform );
    else
      path_xform = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( origin_obj );
    else
      origin_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( src_origin_obj );
    else
      src_origin_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( shift_obj );
    else
      shift_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( scale_factor_obj );
    else
      scale_factor_obj = stream.ReadObject();

    if( stream.mode == 36 )
      stream.WriteObject( inversed_obj );
    else
      inversed_obj = stream.ReadObject();

    // Older files have no persistent flag stored.
    if( message.type == 37 && read_message.file_version < 79 )
      persistent_obj = new GlgDDataPoint( 0, null );
    else
    if( stream.mode == 36 )
      stream.WriteObject( persistent_obj );
    else
      persistent_obj = stream.ReadObject();

    // Generated objects are stored only for persistent series. When the flag was just defaulted
    // for an old file, this block is skipped.
    if( ((GlgDDataValue)(((GlgDataPoint)persistent_obj).data_obj)).value != 0.0 )
      {
      if( stream.mode == 36 )
	stream.WriteObject( scale_xform_obj );
      else
	scale_xform_obj = stream.ReadObject();
      if( stream.mode == 36 )
	stream.WriteObject( xform_obj );
      else
	xform_obj = stream.ReadObject();
      if( stream.mode == 36 )
	stream.WriteObject( drawn_obj );
      else
	drawn_obj = stream.ReadObject();
      }
    else
    if( message.type == 37 )
      {
      }

    return( 0 );
    }

  /**
   * Sets up the parameters first, then builds the copies so the messages after it reach the new
   * drawn_obj. The path is reached through xform_obj when it exists, otherwise directly.
   */
  int pmHISetup( GlgMessage s_message )
    {
    pmTraversePart( s_message );
    pmHICreate( s_message );
    if( drawn_obj != null )
      drawn_obj.obSendMessage( s_message );
    if( xform_obj != null )
      xform_obj.obSendMessage( s_message );
    else
      path_xform.obSendMessage( s_message );
    mult_obj.obSendMessage( s_message );
    return( 0 );
    }

  /**
   * Forwards the reset to all parts first. Then the generated objects are dropped unless the
   * series is persistent and recreate is clear.
   */
  int pmReset( GlgMessage s_message )
    {
    pmTraversePart( s_message );
    if( drawn_obj != null )
      drawn_obj.obSendMessage( s_message );
    if( xform_obj != null )
      xform_obj.obSendMessage( s_message );
    else
      path_xform.obSendMessage( s_message );
    mult_obj.obSendMessage( s_message );
    if( recreate || ((GlgDDataValue)(((GlgDataPoint)persistent_obj).data_obj)).value == 0.0 )
      {
      recreate = false;
      scale_xform_obj = null;
      drawn_obj = null;
      xform_obj = null;
      }
    return( 0 );
    }

  /**
   * Visits the saved parameters and then the copies, without the generated transforms.
   */
  int pmTraverseAll( GlgMessage s_message )
    {
    pmTraverseSavedPart( s_message );
    if( drawn_obj != null )
      drawn_obj.obSendMessage( s_message );
    return( 0 );
    }

  int pmFindTag( GlgMessage s_message )
    {
    pmTraverseSavedPart( s_message );
    if( drawn_obj != null )
      drawn_obj.obSendMessage( s_message );
    return( 0 );
    }

  /**
   * pmDICreate runs only when di_created is false; pmChange clears it so a later setup recomputes
   * the placements.
   */
  int pmDISetup( GlgMessage s_message )
    {
    pmTraversePart( s_message );
    if( !di_created )
      {
      pmDICreate( s_message );
      di_created = true;
      }
    if( drawn_obj != null )
      drawn_obj.obSendMessage( s_message );
    else
      {
      // With no copies drawn, the screen box collapses to a zero-size box at the origin.
      screen_bbox.p1.x = screen_bbox.p1.y = screen_bbox.p1.z = 0.0;
      screen_bbox.p2.x = screen_bbox.p2.y = screen_bbox.p2.z = 0.0;
      }
    // The path is set up here only if nothing set it up earlier, such as through xform_obj.
    if( !path_xform.di_setup )
      path_xform.obSendMessage( s_message );
    return( 0 );
    }

  /**
   * Control-point traversal covers only the origin point and the path, not the copies.
   */
  int pmTraverseCP( GlgMessage s_message )
    {
    origin_obj.obSendMessage( s_message );
    path_xform.obSendMessage( s_message );
    return( 0 );
    }

  /**
   * Shared by the setup, reset and saved-part traversals; every parameter data point must be
   * non-null at this point.
   */
  int pmTraversePart( GlgMessage s_message )
    {
    path_factor_obj.obSendMessage( s_message );
    minor_factor_obj.obSendMessage( s_message );
    pos_type_obj.obSendMessage( s_message );
    log_type_obj.obSendMessage( s_message );
    shift_obj.obSendMessage( s_message );
    origin_obj.obSendMessage( s_message );
    inversed_obj.obSendMessage( s_message );
    src_origin_obj.obSendMessage( s_message );
    persistent_obj.obSendMessage( s_message );
    return( 0 );
    }

  int pmTraverseDrawn( GlgMessage s_message )
    {
    if( drawn_obj != null )
      return( drawn_obj.obSendMessage( s_message ) );
    return( 0 );
    }

  int pmTraverseAllPoints( GlgMessage s_message )
    {
    origin_obj.obSendMessage( s_message );
    path_xform.obSendMessage( s_message );
    if( drawn_obj != null )
      drawn_obj.obSendMessage( s_message );
    return( 0 );
    }

  /**
   * Saved state without generated objects: parameters, path, template and scale factor.
   */
  int pmTraverseSavedPart( GlgMessage s_message )
    {
    pmTraversePart( s_message );
    path_xform.obSendMessage( s_message );
    mult_obj.obSendMessage( s_message );
    scale_factor_obj.obSendMessage( s_message );
    return( 0 );
    }

  /**
   * Generated transforms and copies are visited only for a persistent series, because only then
   * are they stored.
   */
  int pmTraverseSaved( GlgMessage s_message )
    {
    pmTraverseSavedPart( s_message );
    if( ((GlgDDataValue)(((GlgDataPoint)persistent_obj).data_obj)).value == 0.0 )
      return( 0 );
    if( xform_obj != null )
      xform_obj.obSendMessage( s_message );
    if( scale_xform_obj != null )
      scale_xform_obj.obSendMessage( s_message );
    if( drawn_obj != null )
      drawn_obj.obSendMessage( s_message );
    return( 0 );
    }

  /**
   * Decides which setup step must rerun after a part changes.
   */
  int pmChange( GlgMessage c_message )
    {
    GlgBaseChangeMessage change_message = (GlgBaseChangeMessage)c_message;
    GlgObject changed_obj = change_message.changed_obj;

    // The copy count depends on the path factor, so hierarchy setup must run again.
    if( changed_obj == path_factor_obj )
      hi_valid = false;
    else
     if( changed_obj == pos_type_obj )
       {
       // Placement mode also changes the count; the path factor data is marked as changed as well.
       hi_valid = false;

       ((GlgDataPoint)path_factor_obj).data_obj.obChangeUntilGen( null, this );
       }
    else
      if( changed_obj != persistent_obj && changed_obj != drawn_obj )
	{
	// Any other part, except the persistent flag and the drawn array, only needs new placements.
	needs_update = true;
	di_created = false;
	}

    return( 0 );
    }

  /**
   * Works out the copy count and builds or resizes the array of copies and its transform chain.
   * Placement itself is left to pmDICreate.
   */
  void pmHICreate( GlgMessage s_message )
    {
    GlgMessage setup_message;
    GlgObject mult_obj, obj_ptr;
    GlgObject origin_xform, base_xform;
    boolean use_path, obj_per;
    String oname = null;
    int i, len;
    int pos_type, num_objs, path_factor, old_size;

    needs_multiply = true;

    // A setup message is sent to both data objects first so their xf_value is current before it is
    // read.
    setup_message = GlgUtil.NewMessage( 6 );

    ((GlgDataPoint)path_factor_obj).data_obj.obSendMessage( setup_message );
    ((GlgDataPoint)pos_type_obj).data_obj.obSendMessage( setup_message );

    GlgUtil.FreeCacheObject( setup_message, 14 );
    setup_message = null;

    path_factor = (int)(((GlgDDataValue)(((GlgDataPoint)path_factor_obj).data_obj)).xf_value);
    pos_type = (int)(((GlgDDataValue)(((GlgDataPoint)pos_type_obj).data_obj)).xf_value);
    obj_per = ((GlgDDataValue)(((GlgDataPoint)persistent_obj).data_obj)).value != 0.0;
    // Example: path factor 4 with mode 2 gives 5 copies (an extra one at the end); a limit of 3
    // then cuts this to 3, and negative counts become 0.
    num_objs = path_factor;
    if( pos_type == 2 && num_objs != 0 )
      num_objs++;
    if( limit != 0 )
      num_objs = num_objs < limit ? num_objs : limit;
    if( num_objs <= 0 )
      num_objs = 0;

    // No copies means the generated objects are dropped and nothing more is built.
    if( num_objs == 0 )
      {
      if( drawn_obj != null )
	{
	drawn_obj = null;
	scale_xform_obj = null;
        xform_obj = null;
	}
      return;
      }

    use_path = !dont_use_path;

    // A non-persistent series, or one with nothing built yet, gets a new array on every call; the
    // old one is discarded.
    if( !obj_per || drawn_obj == null )
      {
      drawn_obj = obj_ptr = new GlgDynArray( 1, num_objs, 0 );
      ((GlgDynArray)obj_ptr).sort_order = sort_order;

      if( !dont_use_origin )
        origin_xform = new GlgXform( 1, 2, src_origin_obj, origin_obj );
      else
        origin_xform = null;

      // Chain order: scale, then origin when used, then path, combined through type-18 transforms
      // into xform_obj.
      scale_xform_obj = new GlgXform( 1, 3, src_origin_obj, null );

      if( origin_xform != null )
        base_xform = new GlgXform( 1, 18, scale_xform_obj, origin_xform );
      else
        base_xform = scale_xform_obj;

      if( use_path )
        {
        if( base_xform != null )
          xform_obj = new GlgXform( 1, 18, base_xform, path_xform );
        else
          xform_obj = path_xform;
        }
      else
        {
        // Without a path, the drawn container carries the scale/origin transformation.
        xform_obj = null;
        obj_ptr.xform = base_xform;
        }

      old_size = 0;
      }
    else
      {
      // A persistent series keeps its copies: extras past the new count are flushed, and only
      // missing ones are appended from old_size.
      obj_ptr = drawn_obj;
      len = ((GlgDynArray)obj_ptr).size;
      if( len >= num_objs )
	{
	if( len > num_objs )
	  ((GlgBasicContainer)obj_ptr).FlushI( num_objs );
	return;
	}

      old_size = len;
      }

    mult_obj = this.mult_obj;
    // The template's name is cleared while cloning so copies do not take it. Each copy is then
    // named with the old name plus its index, such as "Bar0", "Bar1", and the name is restored at
    // the end.
    oname = mult_obj.name;
    mult_obj.name = null;

    for( i = old_size; i < num_objs; i++ )
      {
      if( mult_obj == null )
	obj_ptr = null;
      else
	obj_ptr = mult_obj.obCloneTop( depth, null );

      if( use_path )
	{
	// Each copy on the path gets its own type-5 transform, which pmDICreate fills with a matrix. A
	// template transform stays first in a type-18 pair, with the new one as obj2.
	GlgObject obj_xform = new GlgXform( 1, 5, null, null );
	
	if( obj_ptr.xform != null )
	  obj_xform = new GlgXform( 1, 18, obj_ptr.xform, obj_xform );
	obj_ptr.xform = obj_xform;
	}

      if( oname != null )
	obj_ptr.name = oname + String.valueOf( i );

      ((GlgContainer)drawn_obj).Add( obj_ptr, 0, 0, null, null );
      }

    // For modes 3 and 4, the visibility of the last copy added in the loop is set to 0.
    switch( pos_type )
      {
      case 3:
      case 4:
	((GlgDDataValue)(((GlgDataPoint)((GlgDrawable)obj_ptr).visibility_obj).data_obj)).value = 0.0;
	break;
      }

    mult_obj.name = oname;
    }

  /**
   * Computes each copy's position along the path and writes the resulting transforms. It relies on
   * pmHICreate having built drawn_obj, xform_obj and scale_xform_obj.
   */
  void pmDICreate( GlgMessage s_message )
    {
    GlgXform xform_ptr;
    GlgObject xform_obj, scale_xform_obj, path_xform, mult_obj, drawn_obj;
    GlgObject limit1_point = null, limit2_point = null;
    GlgObject limit1_data, limit2_data, base_xform, obj_xform;
    GlgObject scale_data, sf_data, factor_data, mult_data;
    GlgMessage setup_message;
    boolean found = false;
    int idrawn_size, log_type, inverse_order, factor,
	minor_factor, num_objs, pos_type, count;
    double shift, centering, space, base_value, cur_value = 0.0, value;
    double dist, scale;

    xform_obj = this.xform_obj;
    // Without a path chain there is nothing to place. The only work left would be a pending
    // resource update, and if none is pending the call ends here.
    if( xform_obj == null && !needs_multiply )
      return;

    mult_obj = this.mult_obj;
    drawn_obj = this.drawn_obj;
    // pmHICreate leaves drawn_obj null when the count is zero, so the divisions by factor below
    // are not reached in that case.
    if( drawn_obj == null )
      return;

    pos_type = (int)(((GlgDDataValue)(((GlgDataPoint)pos_type_obj).data_obj)).xf_value);
    factor = (int)(((GlgDDataValue)(((GlgDataPoint)path_factor_obj).data_obj)).xf_value);
    minor_factor = (int)( (( GlgDDataValue )(((GlgDataPoint)minor_factor_obj).data_obj)).xf_value );
    // The subdivision count is at least 1, so num_objs is factor times subdivisions.
    if( minor_factor < 1 )
      minor_factor = 1;

    num_objs =  minor_factor * factor;
    // count is the same number of copies that pmHICreate built; it includes the extra end copy for
    // mode 2 and the limit.
    count = factor;
    if( pos_type == 2 && count != 0 )
      count++;
    if( limit != 0 )
      count = count < limit ? count : limit;
    if( count <= 0 )
      count = 0;

    // The shift is given in whole intervals, so it is divided by factor into path units; a shift
    // of 1 with factor 4 moves every copy by 0.25.
    shift = ((GlgDDataPoint)shift_obj).xf_value/factor;

    // Centering puts the first copy at the start of its interval (modes 2, 4, 6), at its end (3,
    // 5) or in the middle by default. Example: factor 4 with one subdivision gives 0.5/4 = 0.125;
    // factor 4 with two gives 0.0625 + 0.125 = 0.1875.
    switch( pos_type )
      {
      case 2:
      case 4:
      case 6:
	centering = 0.0;
	break;

      case 3:
      case 5:
	centering = 1.0/factor;
	break;

      default:
	if( minor_factor > 1 )
	  centering = 0.5/num_objs + 1.0/num_objs*(minor_factor-1.0);
	else
	  centering = 0.5/factor;
	break;
      }

    base_value = shift + centering;

    // Wrap the starting position into the first interval.
    space = 1.0/factor;
    // Example: factor 4, shift 0.25 and centering 0.125 give 0.375, which is reduced by 0.25 to
    // 0.125.
    while( base_value > space+1e-06 )
      base_value -= space;

    // needs_multiply stays true only while resources are actually being set, so the update repeats
    // on later calls; if none is found it stops.
    if( mult_obj.has_resources_flag && needs_multiply )
      needs_multiply = SetMultipliedResource( this, drawn_obj, base_value );
    else
      needs_multiply = false;

    if( xform_obj == null )
      return;

    // Any nonzero value turns on log spacing or reversed order.
    log_type = (int)(((GlgDDataPoint)log_type_obj).xf_value) != 0 ? 1 : 0;
    inverse_order = (int)(((GlgDDataPoint)inversed_obj).xf_value) != 0 ? 1 : 0;
    scale_xform_obj = this.scale_xform_obj;
    path_xform = this.path_xform;
    xform_ptr = (GlgXform)path_xform;
    scale = 1.0;

    // Scale stays 1.0 unless map_coord is set and the path type gives a distance to measure.
    if( map_coord != 0 )
      all:
      {
      switch( xform_ptr.type )
	{
      // Types 2 and 6 give two end points, the two points of the path or the first and last of its
      // point list, and the distance between them is measured.
      case 2:
        limit1_point = xform_ptr.obj1;
        limit2_point = xform_ptr.obj2;
	found = true;
	break;

      case 6:
	{
	GlgDynArray points = (GlgDynArray)xform_ptr.obj1;

        limit1_point = (GlgObject)points.array[ 0 ];
        limit2_point = (GlgObject)points.array[ points.size-1 ];
	found = true;
	break;
	}

      // Types 7, 8 and 9 only count when map_coord is 1, 2 or 3 respectively; their distance is
      // read from the data of obj1.
      case 7:
	if( map_coord != 1 )
	  break all;
	break;

      case 8:
	if( map_coord != 2 )
	  break all;
	break;

      case 9:
	if( map_coord != 3 )
	  break all;
	break;

      default:
	break all;
	}

      if( found )
        {
        limit1_data = ((GlgDataPoint)limit1_point).data_obj;
        limit2_data = ((GlgDataPoint)limit2_point).data_obj;
        // The end points are set up first if needed, so that xf_value holds current values.
        if( !limit1_data.di_setup || !limit2_data.di_setup )
          {
          setup_message = GlgUtil.NewMessage( 6 );
          limit1_data.obSendMessage( setup_message );
          limit2_data.obSendMessage( setup_message );
          GlgUtil.FreeCacheObject( setup_message, 14 );
          setup_message = null;
          }

        switch( map_coord )
          {
        case 2:
          dist = ((GlgGDataValue)limit2_data).xf_value.y - ((GlgGDataValue)limit1_data).xf_value.y;
          break;

        case 3:
          dist = ((GlgGDataValue)limit2_data).xf_value.z - ((GlgGDataValue)limit1_data).xf_value.z;
          break;

        default:
          dist = ((GlgGDataValue)limit2_data).xf_value.x - ((GlgGDataValue)limit1_data).xf_value.x;
          break;
          }
        if( dist < 0.0 )
          dist = -dist;
        }
      else
        dist = ((GlgDDataValue)(((GlgDataPoint)xform_ptr.obj1).data_obj)).xf_value;

      // Scale is the distance divided by twice the screen span. Example: distance 400 over span
      // 100 gives 2.0, and factor 4 then gives 0.5 per copy.
      switch( map_coord )
	{
      case 2:
        scale = dist/(2*GlgScreen.scGetSpan('y', ((GlgViewport)(object_kind == 13 ? this : parent_viewport)).screen));
        break;

      case 3:
        scale = dist/(2*GlgScreen.scGetSpan('x', ((GlgViewport)(object_kind == 13 ? this : parent_viewport)).screen));
        break;

      default:
        scale = dist/(2*GlgScreen.scGetSpan('x', ((GlgViewport)(object_kind == 13 ? this : parent_viewport)).screen));
        break;
	}
      }

    // The scale transform's second point holds the per-axis scale values.
    scale_data = ((GlgDataPoint) ((GlgXform)scale_xform_obj).obj2).data_obj;
    scale = scale/factor;

    if( scale_x )
      ((GlgGDataValue)scale_data).value.x = scale;
    else
      ((GlgGDataValue)scale_data).value.x = 1.0;
    if( scale_y )
      ((GlgGDataValue)scale_data).value.y = scale;
    else
      ((GlgGDataValue)scale_data).value.y = 1.0;
    if( scale_z )
      ((GlgGDataValue)scale_data).value.z = scale;
    else
      ((GlgGDataValue)scale_data).value.z = 1.0;

    if( scale_data.di_setup )
      scale_data.obChangeUntilGen( null, this );

    // The scale factor resource holds the inverse of the scale: 2.0 for a scale of 0.5.
    sf_data = ((GlgDataPoint)scale_factor_obj).data_obj;
    ((GlgDDataValue)sf_data).value = 1.0/scale;

    if( sf_data.di_setup )
      sf_data.obChangeUntilGen( null, this );

    // A template transform means each copy's transform is a type-18 pair. Its own transform is
    // then obj2, as pmHICreate built it.
    base_xform = this.mult_obj.xform;
    factor_data = ((GlgDataPoint)(((GlgXform)path_xform).xfGetFactor())).data_obj;

    setup_message = GlgUtil.NewMessage( 6 );
    ((GlgSetupMessage)setup_message).setup_parent = this;

    // Each copy's position is written into the path factor data; the chain is then run and its
    // matrix copied into the copy's transform.
    for( idrawn_size = 0; idrawn_size < count; idrawn_size++ )
      {
      mult_obj = (GlgObject)((GlgDynArray)drawn_obj).array[idrawn_size];
      obj_xform = mult_obj.xform;
      if( base_xform != null )
	obj_xform = ((GlgXform)obj_xform).obj2;

      // With the subdivision count clamped to 1 or more, this is index/factor + base. Example:
      // factor 4 and base 0.125 give 0.125, 0.375, 0.625, 0.875.
      if( minor_factor != 0 )
	cur_value = (double)idrawn_size/num_objs*minor_factor + base_value;
      else
	cur_value = (double)idrawn_size/factor + base_value;

      if( inverse_order != 0 )
	value = 1.0 - cur_value;
      else
	value = cur_value;

      (( GlgDDataValue )factor_data).value = value;

      // Example: factor 9 with value 0.5 gives log10(5.5)/log10(10), about 0.74. A value of 1 maps
      // to 1, and a value of 0 maps to 0.
      if( log_type != 0 )
	{
	double zt;

	// Logarithmic mapping of the position onto the 0..1 range.
	zt = 1.0+value*factor;
	if( zt > 0.0 )
	  zt = (Math.log(zt)/Math.log(10.0))/(Math.log(factor+1.0)/Math.log(10.0));
	else
	  zt = 0.0;

	(( GlgDDataValue )factor_data).value = zt;
	}

      if( factor_data.di_setup )
	factor_data.obChangeUntilGen( null, this );

      // The message's setup_parent is this series, and obj1 of the copy's transform must be a
      // GlgMatrix to take the copy.
      xform_obj.obSendMessage( setup_message );
      ((GlgMatrix)((GlgXform)obj_xform).obj1).CopyMatrix(((GlgXform)xform_obj).matrix);

      if( obj_xform.di_setup )
	obj_xform.obChangeUntilGen( null, this );
      }

    GlgUtil.FreeCacheObject( setup_message, 14 );
    setup_message = null;

    // mult_obj now names the last copy placed, not the template. Outside modes 3 and 4, that copy
    // is hidden when its position passes 1.
    switch( pos_type)
      {
    case 3:
    case 4:
      break;

    default:
      mult_data = ((GlgDataPoint)((GlgDrawable)this.mult_obj).visibility_obj).data_obj;
      // Visibility is changed only when the template's visibility is a plain local value of 1 with
      // no transform.
      if( (mult_data.xform == null) &&
   	   (mult_data.global_flag == 0) &&
   	   (((GlgDDataValue)mult_data).value == 1.0) )
	{
	// Example: mode 2, factor 4 and base 0.125 make the fifth copy sit at 1.125, so it is hidden.
	if( ( cur_value - 1e-06 ) > 1.0 )
	  GlgUtil.obSetVisibility( mult_obj, 0, this );
	else
	  GlgUtil.obSetVisibility( mult_obj, 1, this );
	}
      break;
      }
    }

  /**
   * Walks the container and writes each element's "$MValue" double resource. Returns true only if
   * at least one double value was set.
   */
  static boolean SetMultipliedResource( GlgObject group, GlgObject container, double cur_obj )
    {
    GlgObject attr, sub_obj;
    int i, num_objs, path_factor;
    GlgDDataValue mres_value;
    boolean float_range;
    Object cpl_color;
    boolean was_mres = false;

    cpl_color = null;

    // Kind 21 is read as a series and kind 24 as a polyline; for both, the count comes from the
    // path factor's value field. Any other kind uses whole indices.
    switch( group.object_kind )
      {
    case 21:
      path_factor = (int)(((GlgDDataValue)(((GlgDataPoint)((GlgSeries)group).path_factor_obj).data_obj)).value);
      float_range = ((GlgSeries)group).integer_range;
      break;

    case 24:
      path_factor = (int)(((GlgDDataValue)(((GlgDataPoint)((GlgPolyline)group).path_factor_obj).data_obj)).value);
      float_range = ((GlgPolyline)group).integer_range;
      break;

    default:
      path_factor = 1;
      float_range = true;
      break;
      }

    // The flag taken from integer_range switches to index values: 0, 1, 2 and so on with no
    // offset.
    if( float_range )
      {
      path_factor = 1;
      cur_obj = 0.0;
      }

    // The container's cursor is reset before the walk, to the list start for kind 10 and to -1 for
    // arrays, because each step advances it.
    if( container.object_kind == 10 )
      ((GlgList)container).current_index = ((GlgList)container).start;
    else
      ((GlgDynArray)container).current_index = -1;

    num_objs = container.object_kind == 10 ? ((GlgList)container).size : ((GlgDynArray)container).size;

    for( i = 0; i < num_objs; i++ )
      {
      if( container.object_kind == 10 )
	sub_obj = (GlgObject)((GlgList)container).lsGetElemSetNext();
      else
	sub_obj = (GlgObject)((GlgDynArray)container).array[++((GlgDynArray)container).current_index];

      // Kind 3 elements are unwrapped to their data object before the resource lookup.
      if( sub_obj.object_kind == 3 )
	attr = ((GlgDataPoint)sub_obj).data_obj;
      else
	attr = sub_obj;
      // The walk stops at the first element without resources or without "$MValue", leaving later
      // elements unchanged.
      if( !attr.has_resources_flag )
	break;

      attr = (GlgObject)GlgResUtil.obGetTypedResourceGen(
                 attr, "$MValue", 4,
                 false, false,
                 false );

      if( attr == null )
	break;
      if( attr.object_kind != 2 )
	{
	GlgGlobal.ErrorHandler( "Incorrect type of the multiplyed resource.", 2, null );
	return( false );
	}

      switch( ((GlgDataValue)attr).type )
	{
      case 2:
	mres_value = (GlgDDataValue)attr;
	// Example: path factor 4 and offset 0.125 give 0.125, 0.375, 0.625 and so on; with
	// integer_range set they give 0, 1, 2.
	mres_value.value = (double)i/path_factor + cur_obj;
	was_mres = true;
	break;

      // Type 3 resources are reported and skipped, and the walk continues.
      case 3:
	GlgGlobal.ErrorHandler( "Color Palettes with Series are not supported in either Java or C# - explode the Series.", 2, null );

	if( cpl_color == null )
	  {
	  if( ((GlgViewported)container).parent_viewport == null )
	    GlgGlobal.ErrorHandler( "Color object is required.", 2, null );
	  }
	break;

      default:
	GlgGlobal.ErrorHandler( "Incorrect type of the multiplyed resource.", 2, null );
	return( false );
	};

      // Only values already set up are propagated as changes up to the group.
      if( attr.di_setup )
	attr.obChangeUntilGen( null, group );
      }

    return( was_mres );
    }

  /**
   * Maps attribute ids to fields. Boolean and byte settings are returned as new double values,
   * while data-point parameters are returned directly. An unknown id is reported and gives null.
   */
  @Override
  public Object GetSpecAttribute( int id )
    {
    switch( id )
      {
    case 63:
      return( path_xform );

    case 64:
      return( path_factor_obj );

    case 67:
      return( mult_obj );

    case 82:
      return( pos_type_obj );

    case 83:
      return( GlgUtil.NewDoubleValue(map_coord) );

    case 84:
      return( GlgUtil.NewDoubleValue(scale_x ? 1.0 : 0.0) );

    case 85:
      return( GlgUtil.NewDoubleValue(scale_y ? 1.0 : 0.0) );

    case 86:
      return( GlgUtil.NewDoubleValue(scale_z ? 1.0 : 0.0) );

    case 87:
      return( GlgUtil.NewDoubleValue(dont_use_path ? 1.0 : 0.0) );

    case 117:
      return( GlgUtil.NewDoubleValue(dont_use_origin ? 1.0 : 0.0) );

    case 92:
      return( minor_factor_obj );

    case 93:
      return( shift_obj );

    case 140:
      return( inversed_obj );

    case 114:
      return( log_type_obj );

    case 118:
      return( GlgUtil.NewDoubleValue(integer_range ? 1.0 : 0.0) );

    case 119:
      return( GlgUtil.NewDoubleValue(depth) );

    case 272:
      return persistent_obj;

      case 153:
        return( drawn_obj );

      case 77:
        return( GlgUtil.NewDoubleValue( sort_order ) );

      case 161:
        return( GlgUtil.NewDoubleValue( limit ) );

      case 173:
        return( src_origin_obj );

      case 172:
        return( origin_obj );

      case 134:
        return( scale_factor_obj );
      }

    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
    return( null );
    }

  /**
   * Flags and bytes are set from a GlgDouble by truncating it to an integer.
   */
  @Override
  public boolean SetSpecAttribute( int id, Object par2 )
    {
    switch( id )
      {
    case 63:
      path_xform = (GlgObject) par2;
      return( true );

    case 64:
      // A field that already holds a kind-3 data point keeps it and takes the new value through
      // SetAttr. Otherwise par2 replaces the field, and the result is false when par2 is null.
      return path_factor_obj != null && path_factor_obj.object_kind == 3 ?
	GlgAttribute.SetAttr( path_factor_obj, par2 ) :
	( ( path_factor_obj = (GlgObject)par2 ) != null );

    case 67:
      mult_obj = (GlgObject) par2;
      return( true );

    case 82:
      return pos_type_obj != null && pos_type_obj.object_kind == 3 ?
	GlgAttribute.SetAttr( pos_type_obj, par2 ) :
	( (pos_type_obj = (GlgObject)par2) != null );

    case 83:
      map_coord = (byte)(((GlgDouble)par2).dvalue);
      return( true );

    case 84:
      scale_x = (int)(((GlgDouble)par2).dvalue) != 0;
      return( true );

    case 85:
      scale_y = (int)(((GlgDouble)par2).dvalue) != 0;
      return( true );

    case 86:
      scale_z = (int)(((GlgDouble)par2).dvalue) != 0;
      return( true );

    case 87:
      dont_use_path = (int)(((GlgDouble)par2).dvalue) != 0;
      return( true );

    case 117:
      dont_use_origin = (int)(((GlgDouble)par2).dvalue) != 0;
      return( true );

    case 92:
      return minor_factor_obj != null && minor_factor_obj.object_kind == 3 ?
	GlgAttribute.SetAttr( minor_factor_obj, par2 ) :
	( (minor_factor_obj = (GlgObject)par2) != null );

    case 93:
      return shift_obj != null && shift_obj.object_kind == 3 ?
	GlgAttribute.SetAttr( shift_obj, par2 ) :
	( (shift_obj = (GlgObject)par2) != null );

    case 140:
      return inversed_obj != null && inversed_obj.object_kind == 3 ?
	GlgAttribute.SetAttr( inversed_obj, par2 ) :
	( (inversed_obj = (GlgObject)par2) != null );

    case 114:
      return log_type_obj != null && log_type_obj.object_kind == 3 ?
	GlgAttribute.SetAttr( log_type_obj, par2 ) :
	( (log_type_obj = (GlgObject)par2) != null );

    case 118:
      integer_range = (int)(((GlgDouble)par2).dvalue) != 0;
      return( true );

    case 119:
      depth = (byte) ((GlgDouble)par2).dvalue;
      return( true );

    case 272:
      return persistent_obj != null && persistent_obj.object_kind == 3 ?
	GlgAttribute.SetAttr( persistent_obj, par2 ) :
	( (persistent_obj = (GlgObject)par2) != null );

      case 153:
        drawn_obj = (GlgObject) par2;
        return( true );

      case 77:
        sort_order = (byte)( (GlgDouble)par2).dvalue;
        return( true );

      case 161:
        limit = (int) ((GlgDouble)par2).dvalue;
        return( true );

      case 134:
	return scale_factor_obj != null && scale_factor_obj.object_kind == 3 ?
	  GlgAttribute.SetAttr( scale_factor_obj, par2 ) :
	  ( (scale_factor_obj = (GlgObject)par2) != null );
      }
    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
    return( false );
    }

  /**
   * Dispatches by message type to the handlers above; unknown types are ignored and return 0.
   */
  @Override
  public int SendMessage( GlgMessage message )
    {
    switch( message.type )
      {
    case 5:
	return( pmHISetup( message ) );
      case 6:
	return( pmDISetup( message ) );
      case 7:
	return( pmReset( message ) );
      case 16:
	return( obAddToDrawList( message ) );
      case 17:
	return( obDeleteFromDrawList( message ) );
      case 19:
	return( pmChange( message ) );
      case 24:
      case 25:
        return( pmTraverseCP( message ) );
      case 22:
      case 23:
      case 38:
      case 39:
      case 40:
        return( pmTraverseDrawn( message ) );
      case 26:
	return( pmTraverseAllPoints( message ) );
      case 29:
      case 30:
      case 31:
      case 32:
	return( pmTraverseSaved( message ) );
      case 33:
      case 35:
      case 41:
	return( pmTraverseAll( message ) );
      case 34:
	return( pmFindTag( message ) );
      case 36:
	return( pmReadWrite( message ) );
      }

    return 0;
    }
}
