/*
 * Models an arc as a set of parameter parts (center, vector, radius, min radius, start and end
 * angles in degrees, resolution, fill type and a template first point) and draws it through a
 * generated polygon. Setup runs in two stages: arHISetup creates the polygon's vertices by cloning
 * the first point, with a count set by resolution and fill type. arDISetup then computes their
 * coordinates from the parts' transformed values, only while di_created is false; arChange clears
 * that flag when a geometric part changes. A change to resolution or fill clears hi_valid instead,
 * since the vertex count depends on them. arReadWrite streams the parts in one fixed order, and
 * SendMessage routes each message type to these handlers or to the polygon.
 */
package com.syrilor;

/**
*	GlgArc
*/

public class GlgArc extends GlgDrawable implements GlgInterface {
	/**
	 * Arc parameters are held as data point objects, and setup reads their transformed xf_value
	 * rather than the raw value.
	 */
	GlgObject		center_obj, vector_obj, radius_obj, min_radius_obj, start_obj;
	GlgObject		end_obj, resolution_obj, polygon_obj, arc_fill_obj;
	/**
	 * first_point_obj becomes vertex 0 of the polygon and is the template for every further vertex
	 * made in arHICreate.
	 */
	GlgObject		first_point_obj;

	/**
	 * A value of 1 means end_obj is an absolute end angle; any other value makes it a sweep added
	 * to start, so start 30 and end 90 give an arc from 30 to 120 degrees.
	 */
	byte			angle_type;

	public GlgArc()
	{
		object_kind = 18;
		object_level = 3;

		radius_obj		= new GlgDDataPoint( 8,	null );
		min_radius_obj	= new GlgDDataPoint( 8,	null );

		center_obj		= new GlgGDataPoint( 1,	null );
		// The vector point starts as a copy of the center shifted by 100 along z.
		vector_obj		= new GlgGDataPoint( 1,	null );

		((GlgGDataValue) ((GlgDataPoint ) vector_obj).data_obj ).value.CopyFrom( ((GlgGDataValue) ((GlgDataPoint ) center_obj).data_obj ).value );
		((GlgGDataValue) ((GlgDataPoint ) vector_obj).data_obj ).value.z += 100.;

		// The defaults give a full 0 to 360 degree circle of 100 segments with fill type 0.
		resolution_obj  = new GlgDDataPoint( 0,		null );
		((GlgDDataValue) ((GlgDataPoint ) resolution_obj).data_obj ).value = 100.f;

		start_obj		= new GlgDDataPoint( 8,	null );
		end_obj			= new GlgDDataPoint( 8,	null );
		((GlgDDataValue) ((GlgDataPoint ) end_obj).data_obj ).value = 360.f;

		arc_fill_obj    = new GlgDDataPoint( 8,	null );
		((GlgDDataValue) ((GlgDataPoint ) arc_fill_obj).data_obj ).value = 0.f;

		first_point_obj = new GlgGDataPoint( 1,	null );
		((GlgDataPoint) first_point_obj ).data_obj.global_flag = 3;

		// The polygon's point array is marked not saveable because its vertices are rebuilt from
		// the arc's parameters during setup.
		polygon_obj		= new GlgPolygon( -1,			null );
		((GlgDynArray) ((GlgPolygon ) polygon_obj).pt_array ).not_saveable = true;

		// arDICreate later writes the center and vector into this xform's two points, so it must
		// exist before the first DI setup.
		polygon_obj.xform	= new GlgXform( 1, 4,	null, null );

		angle_type  = 1;

		((GlgPolygon ) polygon_obj).anti_aliasing = 2;

		// obCreate runs last, after every part has been created.
		obCreate();
	}

	@Override
	public GlgObject	Clone( GlgMessage msg )
	{
		return new GlgArc( this, msg );
	}

	/**
	 * Copy constructor: each non-null part of the source is cloned with the same message, and the
	 * not_saveable flag is set again on the clone's point array.
	 */
	GlgArc( GlgObject copy_src, GlgMessage msg )
	{
		object_kind = 18;
		object_level = 3;

		center_obj		= ((GlgArc ) copy_src).center_obj		== null ? null : ((GlgArc ) copy_src).center_obj		.obClone( msg );
		vector_obj		= ((GlgArc ) copy_src).vector_obj		== null ? null : ((GlgArc ) copy_src).vector_obj		.obClone( msg );
		radius_obj		= ((GlgArc ) copy_src).radius_obj		== null ? null : ((GlgArc ) copy_src).radius_obj		.obClone( msg );
		min_radius_obj	= ((GlgArc ) copy_src).min_radius_obj	== null ? null : ((GlgArc ) copy_src).min_radius_obj	.obClone( msg );

		start_obj		= ((GlgArc ) copy_src).start_obj		== null ? null : ((GlgArc ) copy_src).start_obj			.obClone( msg );
		end_obj			= ((GlgArc ) copy_src).end_obj			== null ? null : ((GlgArc ) copy_src).end_obj			.obClone( msg );
		arc_fill_obj	= ((GlgArc ) copy_src).arc_fill_obj		== null ? null : ((GlgArc ) copy_src).arc_fill_obj		.obClone( msg );

		if ( ((GlgCloneMessage) msg ).clone_kind == 3 ) {
			// Clone the polygon without its xform, then clone the xform in clone mode 2.
			GlgObject xform = ( (GlgArc ) copy_src).polygon_obj.xform;

			( (GlgArc ) copy_src).polygon_obj.xform	= null;

			polygon_obj = ((GlgArc ) copy_src).polygon_obj			== null ? null :
										  ((GlgArc ) copy_src).polygon_obj		.obClone( msg );

			((GlgCloneMessage) msg).clone_kind = 2;

			// The message is switched back to kind 3 afterwards so resolution and first point are
			// cloned in the caller's mode, and the source polygon gets its own xform back
			// unchanged.
			polygon_obj.xform = ( xform == null ) ? null : xform.obClone( msg );

			((GlgCloneMessage) msg).clone_kind = 3;
			
			((GlgArc ) copy_src).polygon_obj.xform = xform;
		}
		else
			polygon_obj = ((GlgArc ) copy_src).polygon_obj			== null ? null :
										  ((GlgArc ) copy_src).polygon_obj		.obClone( msg );

		resolution_obj	= ((GlgArc ) copy_src).resolution_obj	== null ? null : ((GlgArc ) copy_src).resolution_obj	.obClone( msg );
		angle_type = ((GlgArc ) copy_src).angle_type;

		first_point_obj = ((GlgArc ) copy_src).first_point_obj	== null ? null : ((GlgArc ) copy_src).first_point_obj	.obClone( msg );

		((GlgDynArray) ((GlgPolygon ) polygon_obj).pt_array ).not_saveable = true;
	}

	/**
	 * Builds an arc from the stream in msg; arReadWrite reads every part, then the point array is
	 * marked not saveable.
	 */
	GlgArc( GlgMessage msg )
	{
		object_kind = 18;
		object_level = 3;
		arReadWrite( msg );
		((GlgDynArray) ((GlgPolygon ) polygon_obj).pt_array ).not_saveable = true;
	}

	/**
	 * Writes the parts when the stream mode is 36 and reads them otherwise, in one order shared by
	 * both directions: resolution, fill, center, vector, radius, min radius, start, end, first
	 * point, polygon, angle type. Changing the order on one side only would misalign saved data.
	 * For messages of type 37, fields absent from older file versions get defaults instead of
	 * being read.
	 */
	int		arReadWrite( GlgMessage msg )
	{
		int	comm_mode = ((GlgSLMessage ) msg).stream.mode;

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( resolution_obj );
		else
			resolution_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( arc_fill_obj );
		else
			arc_fill_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( center_obj );
		else
			center_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( vector_obj );
		else
			vector_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( radius_obj );
		else
			radius_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( ( msg.type == 37 ) && ( ((GlgSLMessage ) msg).file_version < 87 ) ) {
			// Before file version 87 the stream holds no min radius, so a default one is created.
			min_radius_obj = new GlgDDataPoint( 8, null );
		}
		else if ( comm_mode == 36 ) {
			((GlgSLMessage ) msg).stream.WriteObject( min_radius_obj );
		}
		else {
			min_radius_obj = ((GlgSLMessage ) msg).stream.ReadObject();
		}

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( start_obj );
		else
			start_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( end_obj );
		else
			end_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( ( msg.type == 37 ) && ( ((GlgSLMessage ) msg).file_version < 48 ) ) {
			// Before version 48 there is no first point in the stream, so a fresh one is created.
			first_point_obj = new GlgGDataPoint( 1, null );
		}
		else if ( comm_mode == 36 ) {
			((GlgSLMessage ) msg).stream.WriteObject( first_point_obj );
		}
		else {
			first_point_obj = ((GlgSLMessage ) msg).stream.ReadObject();
		}

		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteObject( polygon_obj );
		else
			polygon_obj = ((GlgSLMessage ) msg).stream.ReadObject();

		if ( msg.type == 37 ) {

			// Files older than version 19: fill value 2 is read as 0.
			if ( ( ( (GlgSLMessage ) msg).file_version < 19 ) &&
				 ( ((GlgDDataValue) ((GlgDataPoint ) arc_fill_obj ).data_obj ).value == 2.f ) )
			{
				((GlgDDataValue) ((GlgDataPoint ) arc_fill_obj ).data_obj ).value = 0.f;
			}
		}

		// Before version 30 no angle byte is stored and angle_type is forced to 1, an absolute end
		// angle.
		if ( ( msg.type == 37 ) && ( ((GlgSLMessage ) msg).file_version < 30 ) )
			angle_type = 1;
		else
		if ( comm_mode == 36 )
			((GlgSLMessage ) msg).stream.WriteByte( angle_type );
		else
			angle_type = ((GlgSLMessage ) msg).stream.ReadByte();

		// Before version 25 the polygon carries no xform, so the one arDICreate needs is created
		// here; a version 40 file skips this step but still gets the default min radius and first
		// point.
		if ( ( msg.type == 37 ) && ( ((GlgSLMessage ) msg).file_version < 25 ) ) {
			GlgXform xform = new GlgXform( 1, 4, null, null );
			polygon_obj.xform = xform;
		}

		return 0;
	}

	/**
	*	Sets up the parts and creates the polygon's points at the HI stage.
	*/

	int		arHISetup( GlgMessage msg )
	{
		// Parts get the message first, then vertices are created, and only then is the polygon set
		// up, so it sees its full point set.
		arTraversePart( msg );
		arHICreate( msg );

		polygon_obj.obSendMessage( msg );

		return 0;
	}

	/**
	*	Do graphical preprocessing on the object's parts.
	*/

	int		arDISetup( GlgMessage msg )
	{
		// Parts are set up before coordinates are computed because arDICreate reads their
		// xf_value.
		arTraversePart( msg );

		if ( !di_created ) {
			// Compute polygon's points.  DICreate method depends on resolution_obj, polygon_obj.
			arDICreate( msg );

			// Set diCreated.
			di_created = true;
		}

		// For fill type 2, exclude_segment is taken from the raw resolution when the polygon's
		// open_type is non-zero and is -1 otherwise; with resolution 100 the outer arc fills
		// points 0 to 100 and the inner arc begins at 101, so 100 marks where the outer arc ends.
		switch ( (int) ((GlgDDataValue) ((GlgDataPoint ) arc_fill_obj ).data_obj ).value ) {
			case 2:
				// open_type is set up first so its xf_value is current when read below.
				GlgMessage.msDISetup( ((GlgPolygon ) polygon_obj).open_type );
		
				if ( (int) ((GlgDDataPoint ) ((GlgPolygon ) polygon_obj).open_type ).xf_value == 0 )
					((GlgPolygon ) polygon_obj).exclude_segment = -1;
				else {
					int exclude = (int) ((GlgDDataValue) ((GlgDataPoint ) resolution_obj ).data_obj ).value;
					((GlgPolygon ) polygon_obj).exclude_segment = exclude;
				}
				break;
			default:
				break;
		}

		polygon_obj.obSendMessage( msg );

		return 0;
	}

	/**
	*	Reset the object to the state before conversion.
	*/

	int		arReset( GlgMessage msg )
	{
		arTraversePart( msg );

		// The polygon is reset before its generated points are flushed from the point array that
		// arHICreate fills.
		polygon_obj.obSendMessage( msg );

		((GlgBasicContainer) ((GlgPolygon ) polygon_obj).pt_array ).FlushI( 0 );

		return 0;
	}

	/**
	*	Send a message through the object's parts.
	*/

	int		arTraversePart( GlgMessage msg )
	{
		// Covers the eight parameter parts only; first_point_obj and polygon_obj are reached by
		// arTraverseSaved and the other traversals.
		resolution_obj.obSendMessage( msg );

		arc_fill_obj.obSendMessage( msg );

		radius_obj.obSendMessage( msg );

		min_radius_obj.obSendMessage( msg );

		start_obj.obSendMessage( msg );

		end_obj.obSendMessage( msg );

		center_obj.obSendMessage( msg );

		vector_obj.obSendMessage( msg );

		return( 0 );
	}

	/**
	*	Send a message through the 2 control points of the object.
	*/

	int		arTraverseCP( GlgMessage msg )
	{
		center_obj.obSendMessage( msg );
		vector_obj.obSendMessage( msg );

		return( 0 );
	}

	/**
	*	Send a message through all the points of the object.
	*/

	int		arTraverseAllPoints( GlgMessage msg )
	{
		arTraverseCP( msg );

		polygon_obj.obSendMessage( msg );

		return( 0 );
	}

	/**
	 * Traverses the eight parameter parts, then the first point and the polygon; SendMessage uses
	 * it for types 29 to 35 and 41.
	 */
	int		arTraverseSaved( GlgMessage msg )
	{
		arTraversePart( msg );

		first_point_obj.obSendMessage( msg );
		polygon_obj.obSendMessage( msg );

		return( 0 );
	}

	/**
	*	Processes notification regarding changing objects from inside the parts, this resets an arc's HICreate and DICreate flags.
	*/

	int		arChange( GlgMessage msg )
	{
		GlgObject changed_obj = ((GlgBaseChangeMessage) msg).changed_obj;

		// Resolution and fill change the vertex count, so they clear hi_valid; a change reported
		// from the polygon itself is ignored; any other part only moves vertices, so needs_update
		// is set and di_created is cleared to make arDISetup recompute coordinates.
		if ( ( changed_obj == resolution_obj ) || ( changed_obj == arc_fill_obj ) )
			hi_valid = false;
		else
		if ( changed_obj == polygon_obj )
			;
		else {
			needs_update = true;

			// Reset DICreate flag.
			di_created = false;
		}

		return( 0 );
	}

	/**
	*	Converts the arc to a polygon.
	*/

	int		arHICreate( GlgMessage msg )
	{
		int		i, nVertices;
		GlgObject			pt, pt_next;

		GlgObject polygon = this.polygon_obj;

		// Resolution is the segment count, clamped to at least 1.
		int theta = (int) ((GlgDDataValue) ((GlgDataPoint ) resolution_obj ).data_obj ).value;
		if ( theta < 1 )
			theta = 1;

		// Fill 0 gives resolution + 1 vertices, fill 2 doubles that for an outer and an inner arc,
		// and any other fill adds one closing vertex with tail_number 1; resolution 100 thus gives
		// 101, 202 or 102 vertices, which must match the indices arDICreate fills.
		nVertices = theta + 1;

		switch ( (int) ((GlgDDataValue) ((GlgDataPoint ) arc_fill_obj ).data_obj ).value ) {
			case 0:
				((GlgPolygon ) polygon ).tail_number = 0;
				break;
			default:
				((GlgPolygon ) polygon ).tail_number = 1;
				nVertices++;
				break;
			case 2:
				((GlgPolygon ) polygon ).tail_number = 0;
				nVertices *= 2;
				break;
		}

		// Create the points.
		GlgObject pt_array = ((GlgPolygon ) polygon ).pt_array;
		// first_point_obj itself goes in at index 0, and each later vertex is made with obCloneTop
		// from the one before it.
		pt = this.first_point_obj;

		((GlgContainer)pt_array).Add( pt, 0, 0, null, null );

		for ( i = 1; i < nVertices; i++ ) {
			pt_next = (pt == null) ? null : pt.obCloneTop( 1, null );

			((GlgContainer)pt_array).Add( pt_next,
				0, 0, null, null );

			pt = pt_next;
		}

		return 0;
	}

	/**
	*	Computes the polygon's point coordinates from the arc parameters.
	*/

	int		arDICreate( GlgMessage msg )
	{
		GlgGDataValue d;
		int			i, theta;
		double 		start, end, radius, length, angle;
		double		x, y, z;

		GlgObject polygon = this.polygon_obj;

		// Same clamp as in arHICreate, so both agree on the vertex count.
		theta = (int) ((GlgDDataValue) ((GlgDataPoint ) resolution_obj ).data_obj ).value;
		if ( theta < 1 )
			theta = 1;

		start = ((GlgDDataPoint) start_obj).xf_value;
		end   = ((GlgDDataPoint) end_obj  ).xf_value;
		if ( angle_type != 1 )
			end += start;

		radius = ((GlgDDataPoint) radius_obj).xf_value;
	
		// Cache coordinates.
		GlgObject center = this.center_obj;
		GlgObject vector = this.vector_obj;

		x = ((GlgGDataValue) ((GlgDataPoint ) center).data_obj ).xf_value.x;
		y = ((GlgGDataValue) ((GlgDataPoint ) center).data_obj ).xf_value.y;
		z = ((GlgGDataValue) ((GlgDataPoint ) center).data_obj ).xf_value.z;

		// Degrees per segment: start 0, end 360 and resolution 4 give 90, placing vertices at 0,
		// 90, 180, 270 and 360, so the first and last coincide.
		length = (end - start) / theta;

		// Fill polygon points starting from the first one.
		GlgObject pt_array = ((GlgPolygon ) polygon ).pt_array;
		GlgDynArray d_array = (GlgDynArray) pt_array;
		// current_index is reset to -1 and pre-incremented, so the walk starts at index 0 and
		// carries on into the fill-specific points below.
		d_array.current_index = -1;

		for ( i = 0; i <= theta; i++ ) {
			d = (GlgGDataValue) ((GlgDataPoint ) (GlgObject) d_array.array[++d_array.current_index] ).data_obj;

			// Compute the vertex angle.
			angle = (start + i*length) / 180.*Math.PI;

			// Each vertex is the center's transformed x and y offset by radius along the angle,
			// keeping the center's z; obChangeUntilGen is called only for points whose di_setup
			// flag is set.
			d.value.x = x + radius * Math.cos(angle);
			d.value.y = y + radius * Math.sin(angle);
			d.value.z = z;
	
			if ( d.di_setup )
				d.obChangeUntilGen( null, this );
		}

		switch ( (int) ((GlgDDataValue) ((GlgDataPoint ) arc_fill_obj ).data_obj ).value ) {

			// Fill 0 adds no points after the arc and marks the polygon convex 1.
			case 0:
				((GlgPolygon ) polygon ).convex = 1;
				break;

			case 2:
				((GlgPolygon ) polygon ).convex = 2;

				// Inner arc traversed backwards at the min radius.
				double	width = ((GlgDDataPoint) min_radius_obj).xf_value;

				// Inner points fill indices theta + 1 to 2·theta + 1, running from end back to
				// start so the outline continues from where the outer arc ends.
				for ( i = 0; i <= theta; i++ ) {
					d = (GlgGDataValue) ((GlgDataPoint ) (GlgObject) d_array.array[++d_array.current_index] ).data_obj;
					
					angle = (end - i*length) / 180.*Math.PI;

					d.value.x = x + width * Math.cos(angle);
					d.value.y = y + width * Math.sin(angle);
					d.value.z = z;
			
					if ( d.di_setup )
						d.obChangeUntilGen( null, this );
				}
				break;

			default:
				// Set the closing point to center.
				d = ((GlgGDataValue) ((GlgDataPoint ) (GlgObject) d_array.array[++d_array.current_index] ).data_obj );
				d.value.CopyFrom( ((GlgGDataValue) ((GlgDataPoint ) center ).data_obj ).xf_value );

				if ( d.di_setup )
					d.obChangeUntilGen( null, this );

				// The closing vertex at index theta + 1 is the center, forming a wedge; convex is
				// 1 when the sweep is under 180 degrees, so 0 to 90 gives 1 and 0 to 270 gives 2.
				double error = start - end;

				if ( error < 0. )
					error = -error;

				if ( error < 180.)
					((GlgPolygon ) polygon ).convex = 1;
				else
					((GlgPolygon ) polygon ).convex = 2;
		
				break;
		}

		// Set the xform's center and vector points.
		GlgObject	xform = polygon.xform;
		// The xform's two points take the center's and vector's transformed values, and each is
		// propagated with obChangeUntilGen when its di_setup flag is set.
		GlgObject	obj1 = ((GlgXform )xform).obj1, obj2 = ((GlgXform )xform).obj2;

		((GlgGDataValue) ((GlgDataPoint ) obj1 ).data_obj ).value    = ((GlgGDataValue) ((GlgDataPoint ) center ).data_obj ).xf_value;
		((GlgGDataValue) ((GlgDataPoint ) obj2 ).data_obj ).value    = ((GlgGDataValue) ((GlgDataPoint ) vector ).data_obj ).xf_value;

		d = (GlgGDataValue) ((GlgDataPoint ) obj1 ).data_obj;

		if ( d.di_setup )
			d.obChangeUntilGen( null, (GlgObject) this );

		d = (GlgGDataValue) ((GlgDataPoint ) obj2 ).data_obj;
		
		if ( d.di_setup )
			d.obChangeUntilGen( null, (GlgObject) this );

		return( 0 );
	}

	int		arDraw( GlgMessage msg )
	{
		// Drawing is done entirely by the polygon.
		return( polygon_obj.obSendMessage( msg ) );
	}

	int		arSizeAdjust()
	{
		return( 0 );
	}

	@Override
	public Object	GetSpecAttribute( int attr )
	{
		// Attribute ids map to the arc's parts; angle_type is returned as a new double value, ids
		// 72 and 290 both give the resolution, the listed polygon ids go to the polygon, and any
		// other id reports an error and returns null.
		switch( attr ) {
			case 59:	// Center
				return( center_obj );
			case 60:	// Radius
				return( radius_obj );
			case 61:	// Start angle
				return( start_obj );
			case 62:	// End angle
				return( end_obj );
			case 69:	// Vector
				return( vector_obj );
			case 70:	// Arc fill
				return( arc_fill_obj );
			case 71:	// Polygon
				return( polygon_obj );
			case 175:	// Angle type
				return( GlgUtil.NewDoubleValue( angle_type ) );
			case 283:	// Min radius
				return( min_radius_obj );
			case 72:
			case 290:	// Resolution
				return( resolution_obj );
			case 230:	// First point
				return( first_point_obj );

			// Attributes of the polygon.
			case 43:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 78:
			case 139:
			case 184:
			case 185:
			case 186:
			case 187:
			case 188:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 247:
			case 249:
			case 251:
			case 462:
			case 466:
			case 493:
				return( ((GlgInterface) polygon_obj).GetSpecAttribute( attr ) );

			default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				return( null );
		}
	}

	@Override
	public boolean	SetSpecAttribute( int attr, Object attr_value )
	{
		// If the current part exists and has object_kind 3, the value is set into it through
		// GlgAttribute.SetAttr; otherwise the part is replaced by attr_value and the result is
		// whether that is non-null. The polygon is replaced outright and angle_type is cast from a
		// GlgDouble to a byte, both returning true.
		switch( attr ) {
			case 59:

				return( ( center_obj != null && center_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( center_obj, attr_value ) : ( center_obj = (GlgObject) attr_value ) != null );
			case 60:

				return( ( radius_obj != null && radius_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( radius_obj, attr_value ) : ( radius_obj = (GlgObject) attr_value ) != null );
			case 61:

				return( ( start_obj != null && start_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( start_obj, attr_value ) : ( start_obj = (GlgObject) attr_value ) != null );
			case 62:

				return( ( end_obj != null && end_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( end_obj, attr_value ) : ( end_obj = (GlgObject) attr_value ) != null );
			case 69:

				return( ( vector_obj != null && vector_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( vector_obj, attr_value ) : ( vector_obj = (GlgObject) attr_value ) != null );
			case 70:

				return( ( arc_fill_obj != null && arc_fill_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( arc_fill_obj, attr_value ) : ( arc_fill_obj = (GlgObject) attr_value ) != null );
			case 71:

				polygon_obj = (GlgObject) attr_value;
				return true;
			case 175:

				angle_type = (byte) ((GlgDouble)attr_value).dvalue;
				return true;
			case 72:
			case 290:

				return( ( resolution_obj != null && resolution_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( resolution_obj, attr_value ) : ( resolution_obj = (GlgObject) attr_value ) != null );
			case 230:

				return( ( first_point_obj != null && first_point_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( first_point_obj, attr_value ) : ( first_point_obj = (GlgObject) attr_value ) != null );
			case 283:

				return( ( min_radius_obj != null && min_radius_obj.object_kind == 3 ) ? GlgAttribute.SetAttr( min_radius_obj, attr_value ) : ( min_radius_obj = (GlgObject) attr_value ) != null );

			// Attributes of the polygon.
			case 43:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 78:
			case 139:
			case 184:
			case 185:
			case 186:
			case 187:
			case 188:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 247:
			case 249:
			case 251:
			case 462:
			case 466:
			case 493:
				return( ((GlgInterface) polygon_obj).SetSpecAttribute( attr, attr_value ) );

			default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				return( false );
		}
	}

	/**
	*	Returns an error code.
	*/
 
	@Override
	public int		SendMessage( GlgMessage msg )
	{
		// Types not listed return 0 without action; 24 and 25 reach only center and vector, while
		// 26 adds the polygon.
		switch ( msg.type ) {
			case 5:
				return( arHISetup( msg ) );

			case 6:
				return( arDISetup( msg ) );

			case 7:
				return( arReset( msg ) );

			case 16:
				return( obAddToDrawList( msg ) );

			case 17:
				return( obDeleteFromDrawList( msg ) );

			case 19:
				return( arChange( msg ) );

			case 22:
			case 23:
			case 38:
			case 39:
				return( arDraw( msg ) );

			case 24:
			case 25:
				return( arTraverseCP( msg ) );

			case 26:
				return( arTraverseAllPoints( msg ) );

			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 41:
				return( arTraverseSaved( msg ) );

			case 36:
				return( arReadWrite( msg ) );

			default:
				break;
		}
	
		return( 0 );
	}
}
