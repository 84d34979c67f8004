/*
 * Draws a smooth curve through a list of control points by computing curve points into an internal
 * polygon and drawing that polygon. SendMessage routes each message type to a handler. Hierarchy
 * setup sizes the polygon's point array from the control-point count and the resolution. Instance
 * setup fills those points once by evaluating a cubic basis matrix for each segment, and change
 * messages clear hi_valid, needs_update or di_created so the matching step runs again. Static
 * xforms and a static point array are shared by all splines and are touched only inside a lock on
 * the class.
 */
package com.syrilor;

// ---------------------------------------------------------------
public class GlgSpline extends GlgDrawable implements GlgInterface,
            GlgContainer
{
    /**
     * Its value picks the basis matrix in bzSetupBZMatrix: 1 selects the first coefficient set,
     * any other value selects the default set.
     */
    GlgObject type_obj;        /* GlgDataPoint: spline type */
    /**
     * Its value plus one is the number of curve points computed per segment, so it drives both the
     * polygon size in bzHICreate and the step count in bzDICreate.
     */
    GlgObject resolution_obj;  /* GlgDataPoint */
    GlgObject polygon_obj;     /* GlgPolygon */
    /**
     * Holds the control points; the container methods of this class act on this array, not on the
     * polygon's computed points.
     */
    GlgObject pt_array;        /* Array or List */
    /**
     * Template for the polygon's points: bzHICreate adds it as the first point and clones the
     * others from it.
     */
    GlgObject first_point_obj; /* GlgDataPoint */

    /**
     * Scratch array shared by every spline; bzDICreate fills it with padded control-point data on
     * each run.
     */
    static GlgObject gcont_points = null; /* Array of GlgDataPoints. */
    static GlgObject bz_concat_xform      = null; /* GlgXform. */ 
    static GlgObject bz_xform             = null; /* GlgXform. */ 

/* Create spline, initialize default point arrays. */
// ---------------------------------------------------------------
    public GlgSpline( int size, GlgObject pt_array ) 
    {
	// Type 2 is the default for new splines, so they use the default basis in bzSetupBZMatrix.
	object_kind = 31;
	object_level = 3;

	type_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)type_obj).data_obj).value = 2.0;
	resolution_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)resolution_obj).data_obj).value = 10.0;

	// Only the kind, global flag 3 and the not_saveable flag below are set here; the polygon's
	// points are filled later by bzHICreate from this template.
	first_point_obj = new GlgGDataPoint( 1, null );
	((GlgDataPoint)first_point_obj).data_obj.global_flag = 3;

	/* Create polygon, and prevent it from being saved. */
	polygon_obj = new GlgPolygon( -1, null );
	((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;

	// A supplied array is kept as given; when its object_level is 3 it is first reduced by
	// cpStripToSimple.
	if( pt_array != null )
	{
	    this.pt_array = pt_array;
	    if( this.pt_array.object_level == 3 )
		GlgUtil.cpStripToSimple( this.pt_array );
	}
	else
	{
	    // Fewer than three default control points is raised to three, so a 1 becomes 3.
	    if( size < 3 )
		size = 3;
	    this.pt_array = GlgUtil.CreateDefPtArray( 9, 3, 1, size );
	}

	((GlgPolygon)polygon_obj).anti_aliasing = 2; /* smoothing */
	// All parts must exist before obCreate runs.
	obCreate();
    }

// ---------------------------------------------------------------
    @Override
    public GlgObject Clone( GlgMessage msg )
    {
	// Deep copy through the copy constructor below.
	return new GlgSpline( this, msg );   
    }

// ---------------------------------------------------------------
    GlgSpline( GlgObject src_glg_spline, GlgMessage msg )
    {
	// Each part is cloned only when the source has it, so a null part stays null in the copy.
	object_kind = 31;
	object_level = 3;

	type_obj = 
	    ((GlgSpline)src_glg_spline).type_obj == null ? null :
	    ((GlgSpline)src_glg_spline).type_obj.obClone( msg );
	resolution_obj =  
	    ((GlgSpline)src_glg_spline).resolution_obj == null ? null :
	    ((GlgSpline)src_glg_spline).resolution_obj.obClone( msg );
	first_point_obj =
	    ((GlgSpline)src_glg_spline).first_point_obj == null ? null :
	    ((GlgSpline)src_glg_spline).first_point_obj.obClone( msg );

	polygon_obj = 
	    ((GlgSpline)src_glg_spline).polygon_obj == null? null :
	    ((GlgSpline)src_glg_spline).polygon_obj.obClone( msg );
	pt_array =    
	    ((GlgSpline)src_glg_spline).pt_array == null? null :
	    ((GlgSpline)src_glg_spline).pt_array.obClone( msg );

	((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;
    }

// ---------------------------------------------------------------
    GlgSpline( GlgMessage msg )
    {
	object_kind = 31;
	object_level = 3;

	// All parts are read from the stream, including the polygon that the next line marks
	// unsaveable.
	bzReadWrite( msg );

	((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;
    }

// ---------------------------------------------------------------
    int bzReadWrite( GlgMessage msg )
    {
	// Writes when the stream mode is 36 and reads otherwise. The parts go in a fixed order (type,
	// resolution, polygon, control points, first point), and a read must see the same order as the
	// write.
	GlgStream stream = ((GlgSLMessage)msg).stream;

	/* Older files have no saved type: default to type 1. */
	if( msg.type == 37 &&
	    ((GlgSLMessage)msg).file_version < 49 )
	{
	    // For such files the type is not in the stream, so nothing is read and type 1 is used in
	    // place of the new-object default of 2.
	    type_obj = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue)((GlgDataPoint)type_obj).data_obj).value = 1.0;
	}
	else if( stream.mode == 36 )
	    stream.WriteObject( type_obj );
	else
	    type_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( resolution_obj );
	else
	    resolution_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( polygon_obj );
	else
	    polygon_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( pt_array );
	else
	    pt_array = stream.ReadObject();

	/* Older files have no saved first point. */
	if( msg.type == 37 &&
	    ((GlgSLMessage)msg).file_version < 48 )
	    first_point_obj = new GlgGDataPoint( 1, null );
	else if( stream.mode == 36 )
	    stream.WriteObject( first_point_obj );
	else
	    first_point_obj = stream.ReadObject();

	return 0;
    }

// ---------------------------------------------------------------
    int bzHISetup( GlgMessage msg )
    {
	// Parts and control points are set up before bzHICreate, because it reads the resolution value
	// and the control-point count.
	bzTraversePart( msg );
	bzTraverseCPPoints( msg ); /* Control points. */

	bzHICreate( msg ); /* Create polygon points. */
	polygon_obj.obSendMessage( msg );
	return 0;
    }

// ---------------------------------------------------------------
    int bzDISetup( GlgMessage msg )
    {
	bzTraversePart( msg );
	bzTraverseCPPoints( msg ); /* Control points. */    

	// di_created keeps the costly curve evaluation to one run; bzChange clears it when a control
	// point or the type changes.
	if( !di_created )
	{
	    bzDICreate( msg ); /* Compute spline points. */    
	    di_created = true;
	}
    
	polygon_obj.obSendMessage( msg );
	return 0;
    }

// ---------------------------------------------------------------
    int bzReset( GlgMessage msg )
    {
	bzTraversePart( msg );
	bzTraverseCPPoints( msg ); /* Control points. */    
	polygon_obj.obSendMessage( msg );
	((GlgBasicContainer)((GlgPolygon)polygon_obj).pt_array).FlushI( 0 );
	return 0;
    }

// ---------------------------------------------------------------
    int bzTraversePart( GlgMessage msg )
    {
	type_obj.obSendMessage( msg );
	resolution_obj.obSendMessage( msg );
	return 0;
    }

// ---------------------------------------------------------------
    int bzTraverseCP( GlgMessage msg )
    {
	pt_array.obSendMessage( msg );
	return 0;
    }

// ---------------------------------------------------------------
    int bzTraverseCPPoints( GlgMessage msg )
    {
	GlgMessage.Traverse( pt_array, msg );
	return 0;
    }

// ---------------------------------------------------------------
    int bzTraverseAllPoints( GlgMessage msg )
    {
	pt_array.obSendMessage( msg );
	polygon_obj.obSendMessage( msg );
	return 0;
    }

// ---------------------------------------------------------------
    int bzTraverseSaved( GlgMessage msg )
    {
	bzTraversePart( msg );
	bzTraverseAllPoints( msg );
	first_point_obj.obSendMessage( msg );
	return 0;
    }

// ---------------------------------------------------------------
    int bzChange( GlgMessage msg )
    {
	// Only the identity of the changed object is used to decide what must be recomputed.
	GlgObject changed_obj = ((GlgBaseChangeMessage)msg).changed_obj;

	if( changed_obj == resolution_obj )
	{
	    // A new resolution changes the polygon point count, so hierarchy setup must run again.
	    hi_valid = false;
	}
	else if( changed_obj == polygon_obj )
	{	
	    /* If change was on open/close. */
	    if( ((GlgBaseChangeMessage)msg).changedData ==
		((GlgDataPoint)((GlgPolygon)polygon_obj).open_type).data_obj )
	    {
		// Opening or closing the polygon changes both the point count and the padding, so both
		// flags are cleared. Any other polygon change returns without invalidating.
		needs_update = true;
		hi_valid = false;
	    }

	    return 0;
	}
	else /* Changing one of the data points */
	{
	    // Any other change, such as a control point or the type, keeps the point count but clears
	    // di_created so bzDISetup evaluates the curve again.
	    needs_update = true;
	    di_created = false;
	}

	return 0;
    }

// ---------------------------------------------------------------
    int bzHICreate( GlgMessage msg )
    {
	GlgObject glg_spline = this;
	GlgObject polygon_obj = ((GlgSpline)glg_spline).polygon_obj;
	int open     = (int) ((GlgDDataValue)((GlgDataPoint)((GlgPolygon)polygon_obj).open_type).data_obj).value;
	// Open: (controls - 1) * (resolution + 1) + 2 end points; closed: controls * (resolution + 1).
	// With 4 controls and resolution 10, open gives 3*11+2 = 35 and closed gives 4*11 = 44, which
	// is exactly what bzDICreate writes.
	int polygon_pt_cnt = 
	    ( ((GlgDynArray)((GlgSpline)glg_spline).pt_array).size - 
	      ( open == 1 ? 1 : 0 ) ) *
	      ( (int)((GlgDDataValue)((GlgDataPoint)((GlgSpline)glg_spline).resolution_obj)
		.data_obj).value + 1 ) + ( open == 1 ? 2 : 0 );
	// At least two points are always created.
	int size = polygon_pt_cnt > 2 ? polygon_pt_cnt : 2;

	GlgObject pt_array = ((GlgPolygon)polygon_obj).pt_array;
	GlgObject obj = ((GlgSpline)glg_spline).first_point_obj;
	((GlgContainer)pt_array).Add( obj, 0 , 0, null, null );
	// Each new point is cloned from the one added just before it, starting from first_point_obj.
	for( int i = 1; i < size; i++ )
	{
	    GlgObject new_obj =
		obj == null ? null : obj.obCloneTop( 1, null );
	    ((GlgContainer)pt_array).Add( new_obj, 0, 0, null, null );
	    obj = new_obj;
	}

	return 0;
    }

// ---------------------------------------------------------------
    int bzDICreate( GlgMessage msg )
    {
	int cp_cnt, n, open, col;
	double steps, step;
	double[][] matrix;
	GlgObject gdata, data, point_obj = null;
	GlgPoint gpoint1 = null;
	GlgObject glg_spline = this;
	GlgObject polygon_obj = ((GlgSpline)glg_spline).polygon_obj;
	GlgObject pt_array = ((GlgSpline)glg_spline).pt_array;
	int num_points = ((GlgDynArray)pt_array).size;
	int type = 0;
	steps = ((GlgDDataValue)((GlgDataPoint)((GlgSpline)glg_spline).resolution_obj).data_obj).value + 1.0;
	open  = (int) ((GlgDDataValue)((GlgDataPoint)((GlgPolygon)((GlgSpline)glg_spline).polygon_obj).open_type).data_obj).value;

	// The closed case pads with one extra point at the start and two at the end, while the open
	// case repeats each end point once. This gives num_points + 3 or num_points + 2 padded
	// entries.
	if( open == 1 )
	    cp_cnt = 2;
	else
	    cp_cnt = 3;

	type = (int) ((GlgDDataPoint)((GlgSpline)glg_spline).type_obj).xf_value;

	// The class lock guards gcont_points, bz_xform and bz_concat_xform, which every spline
	// instance shares.
	synchronized( GlgSpline.class )
	{

	    /* Use static g-data points to minimize object creation. */
	    if( gcont_points == null )
	    {
		gcont_points = new GlgDynArray( 6, 
						num_points + cp_cnt, 0 );            
	    }

	    // The xforms are rebuilt on every call: bz_xform holds the basis matrix, cont_xform's
	    // matrix holds the current segment's control points, and bz_concat_xform combines the two.
	    bz_xform = new GlgXform( 1, 5, null, null );
	    GlgObject cont_xform = new GlgXform( 1, 5, null, null );
	    ((GlgMatrix)((GlgXform)cont_xform).obj1).type = 5;
	    bz_concat_xform = new GlgXform( 1, 18, bz_xform,
					    cont_xform );
	    GlgMessage.msHISetup( bz_concat_xform );

	    /* Set up the basis matrix for the spline type. */
	    bzSetupBZMatrix( ((GlgXform)bz_xform).obj1, type );

	    GlgObject gcont = gcont_points;
	    ((GlgBasicContainer)gcont).FlushI( num_points + cp_cnt );
	    // From here the local pt_array means the polygon's output points. The control points are
	    // read only through glg_spline.pt_array.
	    pt_array = ((GlgPolygon)((GlgSpline)glg_spline).polygon_obj).pt_array;

	    // Only kind 9 arrays are evaluated; kind 10 reports an error and any other kind leaves the
	    // polygon points unchanged.
	    switch( pt_array.object_kind )
	    {
	    case 9:
		/* Collect control points, padded at the ends. */
		for( n = 0; n < num_points + cp_cnt ; n++ )
		{

		    switch( open )
		    {
		    // With closed points P0..P3 the padded list is P3,P0,P1,P2,P3,P0,P1, so each of the 4
		    // segments sees four consecutive entries that wrap around the ends.
		    case 0:  /* closed polygon */
			if( n == (num_points + 1) )
			{
			    gdata = ((GlgSpline)glg_spline).pt_array;
			    point_obj = (GlgObject)((GlgDynArray)gdata).array[0];
			}
			else if( n == (num_points + 2) )
			{
			    gdata = ((GlgSpline)glg_spline).pt_array;
			    point_obj = (GlgObject)((GlgDynArray)gdata).array[1];
			}
			else if( n == 0 || n == num_points )
			{
			    gdata = ((GlgSpline)glg_spline).pt_array;
			    point_obj = (GlgObject)((GlgDynArray)gdata).array[((GlgDynArray)gdata).size - 1];
			}
			else
			{
			    /* otherwise just use it */
			    gdata = ((GlgSpline)glg_spline).pt_array;
			    point_obj = (GlgObject)((GlgDynArray)gdata).array[n - 1];
			}
			break;
		    // With open points P0..P3 the padded list is P0,P0,P1,P2,P3,P3, which gives 3 segments
		    // whose outer controls repeat the end points.
		    case 1:  /* open polygon */
			if( n == 0 )
			{  
			    gdata = ((GlgSpline)glg_spline).pt_array;
			    point_obj = (GlgObject)((GlgDynArray)gdata).array[0];
			}
			else if( n >= num_points )
			{  
			    gdata = ((GlgSpline)glg_spline).pt_array;
			    point_obj = (GlgObject)((GlgDynArray)gdata).array[((GlgDynArray)gdata).size - 1];
			}
			else
			{
			    gdata = ((GlgSpline)glg_spline).pt_array;
			    point_obj = (GlgObject)((GlgDynArray)gdata).array[n - 1];
			}
			break;
		    default:    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		    }

		    ((GlgDynArray)gcont).array[n] = ((GlgDataPoint)point_obj).data_obj;
		}
	
		// An open curve pins the polygon's first and last points to the first and last control
		// values. Curve evaluation then starts at polygon index 1, which accounts for the "+ 2" in
		// bzHICreate.
		if( open == 1 )
		{
		    /* Set the first end point. */
		    gdata = ((GlgDataPoint)((GlgDynArray)pt_array).array[0]).data_obj;
		    ((GlgGDataValue)gdata).value =
			((GlgGDataValue)((GlgDynArray)gcont).array[0]).xf_value;
		    // The change is propagated only for points already set up for drawing.
		    if( gdata.di_setup )
			gdata.obChangeUntilGen( null, this );

		    /* Set the last end point. */
		    gdata = ((GlgDataPoint)((GlgDynArray)pt_array).array[((GlgDynArray)pt_array).size - 1]).data_obj;
		    ((GlgGDataValue)gdata).value =
			((GlgGDataValue)((GlgDynArray)gcont).array[((GlgDynArray)gcont).size - 1]).xf_value;
		    if( gdata.di_setup )
			gdata.obChangeUntilGen( null, this );

		    /* Skip the first end point. */
		    ((GlgDynArray)pt_array).current_index = -1;
		    // Only the pre-increment matters here: it moves current_index to 0, so the loop's own
		    // pre-increment starts filling at index 1.
		    if( ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index] == null )
		    {
		    }
		}
		else
		    ((GlgDynArray)pt_array).current_index = -1;

		// Temporary point from a pool, returned below inside the same lock.
		gpoint1 = (GlgPoint)GlgUtil.GetCacheObject( 3 );

		/* process each of the spline segments */
		for( n = 0; n < num_points + (cp_cnt - 3); n++ )
		    /* For each segment, compute its curve points */
		    for( int i = 0; i < steps ; i++ )
		    {
			// current_index advances once per computed point across all segments, so the writes
			// fill the polygon array in order.
			data = ((GlgDataPoint)((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index]).data_obj;
			/* step = 0 through 1 */
			step = i / (steps - 1.0);

			/* Setup initial step. */
			gpoint1.x = step*step*step;
			gpoint1.y = step*step;
			gpoint1.z = step;

			/* put the gcont_points data into the matrix */
			GlgObject cp_matrix = ((GlgXform)((GlgXform)bz_concat_xform).obj2).obj1;
			matrix = ((GlgMatrix)cp_matrix).array;

			// Column col gets the coordinates of padded entry n + col, the four controls of
			// segment n, with a constant 1 in the last row.
			for( col = 0; col < 4 ; col++ )
			{    
			    matrix[0][col] = ((GlgGDataValue)((GlgDynArray)gcont_points).array[col + n]).xf_value.x;
			    matrix[1][col] = ((GlgGDataValue)((GlgDynArray)gcont_points).array[col + n]).xf_value.y;
			    matrix[2][col] = ((GlgGDataValue)((GlgDynArray)gcont_points).array[col + n]).xf_value.z;
			    matrix[3][col] = 1.0;
			}

			// The control matrix is marked changed so the next DI setup recomputes the
			// concatenated matrix from it.
			GlgMessage.msChange( cp_matrix );

			/* update xform's concatenated matrix */
			GlgMessage.msDISetup( bz_concat_xform );

			((GlgMatrix)((GlgXform)bz_concat_xform).matrix).mtTransformGPoint( gpoint1, ((GlgGDataValue)data).value );

			// A point not yet set up for drawing only gets its value written, with no change
			// notification.
			if( data.di_setup )
			    data.obChangeUntilGen( null, this );
		    }
		break;
	    case 10:
		GlgGlobal.ErrorHandler( "Bezier with list array is not yet implemented.", 1, null );
		break;
	    default:
		break;
	    }

	    /* Free them back into pool. Needed for multithread apps. */
	    if( gpoint1 != null )
	    {
		GlgUtil.FreeCacheObject( gpoint1, 3 );
		gpoint1 = (GlgPoint)null;
	    }
	}

	return 0;
    }

// ---------------------------------------------------------------
    int bzDraw( GlgMessage msg )
    {
	// The spline has no drawing of its own; draw messages go to the computed polygon.
	return polygon_obj.obSendMessage( msg );
    }

// ---------------------------------------------------------------
    @Override
    public Object GetSpecAttribute( int id )
    {
	switch( id )
	{
	/* Attributes of the polygon */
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
	    // These ids are polygon attributes and are read from the polygon as stored.
	    return( ((GlgInterface)polygon_obj).GetSpecAttribute( id ) );

	case 98:
	    return pt_array;
	// Both 182 and 290 name the resolution.
	case 182:
	case 290:
	    return resolution_obj;
	case 71:
	    return polygon_obj;
	case 230:
	    return first_point_obj;
	case 231:
	    return type_obj;
	// An unknown id is reported, and null is returned.
	default:    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	}

	return null;
    }

// ---------------------------------------------------------------
    @Override
    public boolean SetSpecAttribute( int id, Object value )
    {
	switch( id )
	{
	/* Attributes of the polygon */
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
	    return( ((GlgInterface)polygon_obj).SetSpecAttribute( id, value ) );

	// The control array and the polygon (71 below) are replaced with no kind or null check.
	case 98:
	    pt_array = (GlgObject)value;
	    return true;
	case 182:
	case 290:
	    // When the current part has kind 3 its value is set in place. Otherwise the part object
	    // itself is replaced, and the call succeeds only for a non-null value. Type and first
	    // point below follow the same rule.
	    if( resolution_obj != null && resolution_obj.object_kind == 3 )
	    {
		return GlgAttribute.SetAttr( resolution_obj, value );
	    }
	    else
	    {
		resolution_obj = (GlgObject)value;
		return resolution_obj != null;
	    }
	case 71:
	    polygon_obj = (GlgObject)value;
	    return true;
	case 230:
	    if( first_point_obj != null && first_point_obj.object_kind == 3 )
	    {
		return GlgAttribute.SetAttr( first_point_obj, value );
	    }
	    else
	    {
		first_point_obj = (GlgObject)value;
		return first_point_obj != null;
	    }
	case 231:
	    if( type_obj != null && type_obj.object_kind == 3 )
	    {
		return GlgAttribute.SetAttr( type_obj, value );
	    }
	    else
	    {
		type_obj = (GlgObject)value;
		return type_obj != null;
	    }
	default:    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	}

	return false;
    }

// ---------------------------------------------------------------
    @Override
    public int SendMessage( GlgMessage msg )
    {
	// Message types with no case fall through and return 0 with no effect.
	switch( msg.type )
	{
	case 5:
	    return bzHISetup( msg );
	case 6:
	    return bzDISetup( msg );
	case 7:
	    return bzReset( msg );
	case 16:
	    return obAddToDrawList( msg );
	case 17:
	    return obDeleteFromDrawList( msg );
	case 19:
	    return bzChange( msg );
	case 22:
	case 23:
	case 38:
	case 39:
	    return bzDraw( msg );
	case 24:
	case 25:
	    return bzTraverseCP( msg );
	case 26:
	    return bzTraverseAllPoints( msg );
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 35:
	case 41:
	    // All saved-data traversals reach the parts, the control points, the polygon and the
	    // first-point template.
	    return bzTraverseSaved( msg );
	case 36:
	    return bzReadWrite( msg );
	default:
	}

	return 0;
    }

// ---------------------------------------------------------------
    void bzSetupBZMatrix( GlgObject M, int type )
    {
	// Fills the 4x4 basis matrix in place; the combined transform applies it to the (cubic,
	// square, linear) point.
	double[][] matrix = ((GlgMatrix)M).array;

	switch( type )
	{
	// Type 1 uses coefficients in sixths, and every other type, including the default 2, uses the
	// halves set below.
	case 1:
	    matrix[0][ 0 ] = -1.0 / 6.0;
	    matrix[0][ 1 ] = .5;
	    matrix[0][ 2 ] = -.5;
	    matrix[0][ 3 ] = 1.0 / 6.0;
	    matrix[1][ 0 ] = 1.0 / 2.0;
	    matrix[1][ 1 ] = -1;
	    matrix[1][ 2 ] = 0.0;
	    matrix[1][ 3 ] = 2.0 / 3.0;
	    matrix[2][ 0 ] = -1.0 / 2.0;
	    matrix[2][ 1 ] = 1.0 / 2.0;
	    matrix[2][ 2 ] = 1.0 / 2.0;
	    matrix[2][ 3 ] = 1.0 / 6.0;
	    matrix[3][ 0 ] = 1.0 / 6.0;
	    matrix[3][ 1 ] = 0.0;
	    matrix[3][ 2 ] = 0.0;
	    matrix[3][ 3 ] = 0.0;
	    break;
	default:
	    matrix[0][ 0 ] = -1.0 / 2.0;
	    matrix[0][ 1 ] = 1.0;
	    matrix[0][ 2 ] = -1.0 / 2.0;
	    matrix[0][ 3 ] = 0.0;
	    matrix[1][ 0 ] = 3.0 / 2.0;
	    matrix[1][ 1 ] = -5.0 / 2.0;
	    matrix[1][ 2 ] = 0.0;
	    matrix[1][ 3 ] = 1.0;
	    matrix[2][ 0 ] = -3.0 / 2.0;
	    matrix[2][ 1 ] = 2.0;
	    matrix[2][ 2 ] = 1.0 / 2.0;
	    matrix[2][ 3 ] = 0.0;
	    matrix[3][ 0 ] = 1.0 / 2.0;
	    matrix[3][ 1 ] = -1.0 / 2.0;
	    matrix[3][ 2 ] = 0.0;
	    matrix[3][ 3 ] = 0.0;
	}

	((GlgMatrix)M).type = 5;
    }

// ---------------------------------------------------------------
    @Override
    public boolean Add( Object elem, int place, int count, Object before,
			Object after )
    {
	// Container operations edit the control points; the polygon picks up the change only after the
	// next setup pass.
	return ((GlgContainer)pt_array).Add( elem, place, count, before, after );
    }

// ---------------------------------------------------------------
    @Override
    public boolean Delete( int place, int count, Object elem, boolean all,
			   Object before, Object after )
    {
	return ((GlgContainer)pt_array).Delete( place, count, elem, all, before, after );
    }

// ---------------------------------------------------------------
    @Override
    public Object Find( Object elem, int place, int count,
			Object before, int occur, int dist,
			boolean is_ref )
    {
	return ((GlgContainer)pt_array).Find( elem, place, count, before, occur, dist, is_ref );
    }

// ---------------------------------------------------------------
    @Override
    public Object FindBy( int place, int count, Object ref )
    {
	return ((GlgContainer)pt_array).FindBy( place, count, ref );
    }

// ---------------------------------------------------------------
    @Override
    public int GetSizeI() 
    { 
	// The size reported is the control-point count, not the number of computed curve points.
	return ((GlgContainer)pt_array).GetSizeI(); 
    }

}
