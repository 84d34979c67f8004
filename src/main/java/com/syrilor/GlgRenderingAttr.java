/*
 * Holds twelve child data objects named for gradient, resolution, arrow, shadow and fill settings.
 * The no-argument constructor makes them with defaults, the copy constructor clones each one, and
 * the message constructor fills them from a stream through raReadWrite. SendMessage routes type 36
 * to raReadWrite, a fixed group of types to raTraverse (which passes the message to every child),
 * and type 19 to raChange. GetSpecAttribute and SetSpecAttribute map numeric ids onto the
 * children.
 */
package com.syrilor;

public class GlgRenderingAttr extends GlgObject implements GlgInterface
{
  /**
   * Each field is a child data object reached through the id listed in GetSpecAttribute. All
   * twelve are non-null after the no-argument constructor, and raTraverse calls each one without a
   * null check.
   */
  GlgObject grad_type_obj;
  GlgObject grad_color_obj;
  GlgObject resolution_obj;
  GlgObject grad_center_obj;
  GlgObject grad_length_obj;
  GlgObject grad_angle_obj;
  GlgObject arrow_type_obj;
  GlgObject arrow_shape_obj;
  GlgObject shadow_offset_obj;
  GlgObject shadow_color_obj;
  GlgObject fill_direction_obj;
  GlgObject fill_amount_obj;

/**
 * Creates each child with first argument 0, or 2 for the two color fields. It then sets the
 * nonzero defaults: resolution 30, gradient center x and y 0.5, gradient length 1, fill direction
 * 90 and fill amount 1; the other children keep their initial values.
 */
public GlgRenderingAttr()
{
  object_kind = 32;
  object_level = ( short )0;

  obCreate();
  resolution_obj = new GlgDDataPoint( 0, null );
  (( GlgDDataValue )( ( GlgDataPoint )resolution_obj).data_obj).value = 30.;
  grad_type_obj = new GlgDDataPoint( 0, null );
  grad_color_obj = new GlgGDataPoint( 2, null );
  grad_center_obj = new GlgGDataPoint( 0, null );
  (( GlgGDataValue )( ( GlgDataPoint )grad_center_obj).data_obj).value.x = 0.5;
  (( GlgGDataValue )( ( GlgDataPoint )grad_center_obj).data_obj).value.y = 0.5;
  (( GlgGDataValue )( ( GlgDataPoint )grad_center_obj).data_obj).value.y = 0.5;
  grad_length_obj = new GlgDDataPoint( 0, null );
  (( GlgDDataValue )( ( GlgDataPoint )grad_length_obj).data_obj).value = 1.;
  grad_angle_obj = new GlgDDataPoint( 0, null );
  arrow_type_obj = new GlgDDataPoint( 0, null );
  arrow_shape_obj = new GlgGDataPoint( 0, null );
  shadow_offset_obj = new GlgGDataPoint( 0, null );
  shadow_color_obj = new GlgGDataPoint( 2, null );
  fill_direction_obj = new GlgDDataPoint( 0, null );
  (( GlgDDataValue )( ( GlgDataPoint )fill_direction_obj).data_obj).value = 90.;
  fill_amount_obj = new GlgDDataPoint( 0, null );
  (( GlgDDataValue )( ( GlgDataPoint )fill_amount_obj).data_obj).value = 1.;
}

/**
 * Copy constructor: clones every non-null child of in_obj with the same msg_data and leaves null
 * children null. in_obj must be a GlgRenderingAttr or the casts throw ClassCastException. Unlike
 * the no-argument constructor, it doesn't call obCreate.
 */
GlgRenderingAttr( GlgObject in_obj, GlgMessage msg_data )
{
  object_kind = 32;
  object_level = ( short )0;

  resolution_obj = ( ( GlgRenderingAttr )in_obj ).resolution_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).resolution_obj.obClone( msg_data );
  grad_type_obj = ( ( GlgRenderingAttr )in_obj ).grad_type_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).grad_type_obj.obClone( msg_data );
  grad_color_obj = ( ( GlgRenderingAttr )in_obj ).grad_color_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).grad_color_obj.obClone( msg_data );
  grad_center_obj = ( ( GlgRenderingAttr )in_obj ).grad_center_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).grad_center_obj.obClone( msg_data );
  grad_length_obj = ( ( GlgRenderingAttr )in_obj ).grad_length_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).grad_length_obj.obClone( msg_data );
  grad_angle_obj = ( ( GlgRenderingAttr )in_obj ).grad_angle_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).grad_angle_obj.obClone( msg_data );
  arrow_type_obj = ( ( GlgRenderingAttr )in_obj ).arrow_type_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).arrow_type_obj.obClone( msg_data );
  arrow_shape_obj = ( ( GlgRenderingAttr )in_obj ).arrow_shape_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).arrow_shape_obj.obClone( msg_data );
  shadow_offset_obj = ( ( GlgRenderingAttr )in_obj ).shadow_offset_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).shadow_offset_obj.obClone( msg_data );
  shadow_color_obj = ( ( GlgRenderingAttr )in_obj ).shadow_color_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).shadow_color_obj.obClone( msg_data );
  fill_direction_obj = ( ( GlgRenderingAttr )in_obj ).fill_direction_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).fill_direction_obj.obClone( msg_data );
  fill_amount_obj = ( ( GlgRenderingAttr )in_obj ).fill_amount_obj == null ? null :
     ( ( GlgRenderingAttr )in_obj ).fill_amount_obj.obClone( msg_data );
}

/**
 * The returned instance holds clones of the children, not the same objects.
 */
public GlgObject Clone( GlgMessage msg_data )
{
  return new GlgRenderingAttr( this, msg_data );
}

/**
 * Builds an instance by running raReadWrite on message, which reads the children whenever the
 * stream's mode isn't 36.
 */
GlgRenderingAttr( GlgMessage message )
{
  object_kind = 32;
  object_level = ( short )0;
  raReadWrite( message );
}


/**
 * The same sequence both writes and reads, chosen by stream.mode being 36, so the field order here
 * is the stream layout. Adding, removing or reordering a field breaks the reading of existing
 * streams.
 */
int raReadWrite( GlgMessage message )
{
  // Each step writes the current child when mode is 36; otherwise it replaces the field with the
  // object read, so all previous children are discarded on a read.
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( resolution_obj );
  else
    resolution_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( grad_type_obj );
  else
    grad_type_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( grad_color_obj );
  else
    grad_color_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( grad_center_obj );
  else
    grad_center_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( grad_length_obj );
  else
    grad_length_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( grad_angle_obj );
  else
    grad_angle_obj = (( GlgSLMessage )message).stream.ReadObject();
  // Through SendMessage, message.type is 36, so the two type-37 version checks below take effect
  // only when raReadWrite is called directly with a type-37 message, as the message constructor
  // may.
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( arrow_type_obj );
  else
    arrow_type_obj = (( GlgSLMessage )message).stream.ReadObject();
  // When message.type is 37 and file_version is below 60, the stream holds no arrow shape. A default point
  // is made and nothing is consumed.
  if ( message.type == 37 && (( GlgSLMessage )message).file_version < 60 )
    arrow_shape_obj = new GlgGDataPoint( 0, null );
  else
    if ( (( GlgSLMessage )message).stream.mode == 36 )
      (( GlgSLMessage )message).stream.WriteObject( arrow_shape_obj );
    else
      arrow_shape_obj = (( GlgSLMessage )message).stream.ReadObject();
  // For file_version below 132 the arrow shape's z is forced to 0, which also covers the point made just
  // above. The cast depends on whether object_kind is 2.
  if ( message.type == 37 && (( GlgSLMessage )message).file_version < 132 && arrow_shape_obj != null )
    if ( arrow_shape_obj.object_kind == 2 )
      (( GlgGDataValue )arrow_shape_obj).xf_value.z = 0;
     else
      (( GlgGDataPoint )arrow_shape_obj).xf_value.z = 0;
  // Arrow shape sits between arrow type and shadow offset in the layout, so old streams without it
  // still line up for the last four fields.
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( shadow_offset_obj );
  else
    shadow_offset_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( shadow_color_obj );
  else
    shadow_color_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( fill_direction_obj );
  else
    fill_direction_obj = (( GlgSLMessage )message).stream.ReadObject();
  if ( (( GlgSLMessage )message).stream.mode == 36 )
    (( GlgSLMessage )message).stream.WriteObject( fill_amount_obj );
  else
    fill_amount_obj = (( GlgSLMessage )message).stream.ReadObject();
  // Returns 0 for both reading and writing.
  return 0;
}

/**
 * Forwards message to all twelve children in field order and returns 0. A null child would throw
 * here, so every child must be present.
 */
int raTraverse( GlgMessage message )
{
  resolution_obj.obSendMessage( message );
  grad_type_obj.obSendMessage( message );
  grad_color_obj.obSendMessage( message );
  grad_center_obj.obSendMessage( message );
  grad_length_obj.obSendMessage( message );
  grad_angle_obj.obSendMessage( message );
  arrow_type_obj.obSendMessage( message );
  arrow_shape_obj.obSendMessage( message );
  shadow_offset_obj.obSendMessage( message );
  shadow_color_obj.obSendMessage( message );
  fill_direction_obj.obSendMessage( message );
  fill_amount_obj.obSendMessage( message );
  return 0;
}

/**
 * Only a change to the shadow offset, arrow type or arrow shape marks an owner. The walk climbs
 * parents to the nearest one whose object_level is at least 3, sets its needs_update and stops. With no such
 * ancestor, nothing is marked.
 */
int raChange( GlgMessage message )
{
  GlgObject msg_obj;
  GlgObject owner_obj;

  msg_obj = (( GlgBaseChangeMessage )message).changed_obj;
  // Comparison is by reference: a changed object equal in value to a stored child, but distinct
  // from it, does not count.
  if ( msg_obj == shadow_offset_obj || msg_obj == arrow_type_obj || msg_obj == arrow_shape_obj )
  {
    owner_obj = this;
    for ( ; ; )
    {
      // Example: for this → A (level 1) → B (level 3) → C (level 4), A is skipped, B is marked and
      // C is never reached.
      owner_obj = GlgHIUtil.obGetParent( owner_obj );
      if ( owner_obj == null ) break;
      if ( owner_obj.object_level >= 3 ) {
        owner_obj.needs_update = true;
        break;
      }
    }
  }
  return 0;
}

/*
** Get Data Object by its Id
*/
public Object GetSpecAttribute( int attr )
{
  // Ids aren't contiguous: 184 to 194 cover eleven children and the arrow shape uses 251. An
  // unknown id reports an error at level 1 and returns null.
  switch( attr )
  {
  case 184:
    return resolution_obj;

  case 185:
    return grad_type_obj;

  case 186:
    return grad_color_obj;

  case 187:
    return grad_center_obj;

  case 188:
    return grad_length_obj;

  case 189:
    return grad_angle_obj;

  case 190:
    return arrow_type_obj;

  case 251:
    return arrow_shape_obj;

  case 191:
    return shadow_offset_obj;

  case 192:
    return shadow_color_obj;

  case 193:
    return fill_direction_obj;

  case 194:
    return fill_amount_obj;

  }
  GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
  return null;
}

/*
** Set Data Value for a child Data Object.
** The object is specified by its Id.
*/
public boolean SetSpecAttribute( int attr, Object value )
{
  // When the current child is missing or its object_kind is not 3, value replaces the child itself and
  // must be a GlgObject or null. Otherwise it is handed to GlgAttribute.SetAttr. The result is
  // true when a child is present afterwards.
  switch( attr )
  {
  // Example: with resolution_obj of object_kind 3, value goes to SetAttr and its result is
  // returned. With any other kind, a non-GlgObject value throws ClassCastException, and null
  // clears the child and returns false.
  case 184:
    if ( resolution_obj == null || resolution_obj.object_kind != 3 )
      resolution_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( resolution_obj, value );
    return ( resolution_obj != null );

  case 185:
    if ( grad_type_obj == null || grad_type_obj.object_kind != 3 )
      grad_type_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( grad_type_obj, value );
    return ( grad_type_obj != null );

  case 186:
    if ( grad_color_obj == null || grad_color_obj.object_kind != 3 )
      grad_color_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( grad_color_obj, value );
    return ( grad_color_obj != null );

  case 187:
    if ( grad_center_obj == null || grad_center_obj.object_kind != 3 )
      grad_center_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( grad_center_obj, value );
    return ( grad_center_obj != null );

  case 188:
    if ( grad_length_obj == null || grad_length_obj.object_kind != 3 )
      grad_length_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( grad_length_obj, value );
    return ( grad_length_obj != null );

  case 189:
    if ( grad_angle_obj == null || grad_angle_obj.object_kind != 3 )
      grad_angle_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( grad_angle_obj, value );
    return ( grad_angle_obj != null );

  case 190:
    if ( arrow_type_obj == null || arrow_type_obj.object_kind != 3 )
      arrow_type_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( arrow_type_obj, value );
    return ( arrow_type_obj != null );

  case 251:
    if ( arrow_shape_obj == null || arrow_shape_obj.object_kind != 3 )
      arrow_shape_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( arrow_shape_obj, value );
    return ( arrow_shape_obj != null );

  case 191:
    if ( shadow_offset_obj == null || shadow_offset_obj.object_kind != 3 )
      shadow_offset_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( shadow_offset_obj, value );
    return ( shadow_offset_obj != null );

  case 192:
    if ( shadow_color_obj == null || shadow_color_obj.object_kind != 3 )
      shadow_color_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( shadow_color_obj, value );
    return ( shadow_color_obj != null );

  case 193:
    if ( fill_direction_obj == null || fill_direction_obj.object_kind != 3 )
      fill_direction_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( fill_direction_obj, value );
    return ( fill_direction_obj != null );

  case 194:
    if ( fill_amount_obj == null || fill_amount_obj.object_kind != 3 )
      fill_amount_obj = ( GlgObject )value;
    else
      return GlgAttribute.SetAttr( fill_amount_obj, value );
    return ( fill_amount_obj != null );

  }
  // An unknown id reports an error and returns false without changing any child.
  GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
  return false;
}


public int SendMessage( GlgMessage message )
{

  // Types 5 to 7, 29 to 35 and 41 go to every child, and 19 runs change handling. Any other type
  // is ignored and returns 0.
  switch( message.type )
  {

  case 36:
    return raReadWrite( message );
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
    return raTraverse( message );
  case 19:
    return raChange( message );
  }
  return 0;
}
}
