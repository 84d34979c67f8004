package com.syrilor;

/**
* The edge class.
* The GlgEdge class represents the edge object used to define a graphical 
* connector between points. 
* The GlgEdge class is a derived subclass of GlgDrawable.
*
* There are two subtypes of an edge object:
*
* 1. Polygon edge, that represents an edge as a polygon built from the edge's
*    control points.
* 2. Arc edge, that represents an edge as a circle arc defined by 
*    3 control points on a circle.
*
* The type of the edge is determined by the type of geometric object associated
* with the edge.
*/
public class GlgEdge extends GlgDrawable implements GlgInterface, GlgContainer {
	
    /**
    * Creates an edge object of the specified subType.
    * @param subType subType - 18 creates an arc edge, any other value creates
    *   a polygon edge. Used only when drawnObj is null.
    *
    * @param nPoints nPoints - the number of control points of a polygon edge.
    * Has no effect when ptArray or drawnObj is not null.
    *
    * @param drawnObj drawnObj - the geometric object used to render the edge,
    * may be null.
    *
    * @param ptArray ptArray - an array with the edge's control points,
    * may be null.
    */
    public GlgEdge(int subType, int nPoints, GlgObject drawnObj, GlgObject ptArray)
    {
    		int npoly = 0;

    		object_level = 3;
		    object_kind = 30;
	    	obCreate();
	    	drawn_obj = drawnObj;  // may be null
    		pt_array = ptArray;  // may be null
    		if(drawn_obj == null)
    		{
    			switch(subType)
    			{
    			case 18:
	    			drawn_obj = new GlgArc();
		    		break;
    			default:
    				if(pt_array != null)
    					npoly = 1 + ((pt_array.object_kind == 10?
    						((GlgList)pt_array).size: ((GlgDynArray)pt_array).size)-1)*2;
		    		else if(nPoints < 2)
				    	npoly = 3;
				    else
				    	npoly = 1 + (nPoints-1)*2;
				    // A polygon edge needs 2N-1 points for N control points: each control point
				    // plus one corner between each pair. For example, 4 control points give 7
				    // points, and fewer than 2 control points default to 3 points.
				    drawn_obj = new GlgPolygon(npoly, null);
				    break;
    			}
    		}
    		
	    	if(pt_array == null)
    		{
	    		switch(drawn_obj.object_kind)
	    		{
    			case 8:
    			{
    				int size = ((GlgDynArray)((GlgPolygon)(drawn_obj)).pt_array).size;
    				// The polygon size must be odd and at least 3. The next line converts it back
    				// to a control point count, for example 7 points give 4 control points.
    				if(size < 3 || (size % 2) == 0)
    					GlgGlobal.ErrorHandler( "Invalid number of points in the edge polygon.",
    						                      1, null );
					    npoly = (size-1)/2 + 1;
					    break;
    			}
	    		case 18:
					    // An arc edge always has exactly 3 control points.
					    npoly = 3;
					    break;
	    		default:
				    GlgGlobal.ErrorHandler( "Invalid edge subtype.",
					                      1, null );
				    break;
		    		}
				    pt_array = GlgUtil.CreateDefPtArray( 9, 3,
					    1, npoly );
    		}
	    	else  // pt_array != null
    		{
	    		switch( drawn_obj.object_kind ) 
	    		{
    			case 8:
    			npoly = ((GlgDynArray)((GlgPolygon)(drawn_obj)).pt_array).size;
 				// The polygon must have 2N-1 points for N control points. For example, 3 control
 				// points need 5.
 				if(npoly != (((pt_array.object_kind == 10)?
     					((GlgList)pt_array).size: ((GlgDynArray)pt_array).size)-1)*2 + 1 )
    					GlgGlobal.ErrorHandler( "Invalid size of the edge polygon.",
    						1, null );
	    				break;
    			case 18:
     					nPoints = (pt_array.object_kind == 10)?
					    ((GlgList)pt_array).size: ((GlgDynArray)pt_array).size;
		    			if(nPoints != 3)
			    			GlgGlobal.ErrorHandler( "Invalid number of control points in the arc edge.",
			    				                      1, null );
				    break;
    			default:
	    			GlgGlobal.ErrorHandler( "Invalid edge subtype.", 1, null );
	    			break;
		    	}
    		}
    		
	    	// A direction of 0 selects the default corner rule in edDICreate.
	    	direction_obj = new GlgDDataPoint(0, null);
    		((GlgDDataValue)((GlgDataPoint)direction_obj).data_obj).value = 0;
	    	
		    GlgObject gobj = drawn_obj;
    		switch(gobj.object_kind)
	    	{
    		// These points are overwritten from the control points on each edDICreate.
    		case 8:
    			((GlgDDataValue)((GlgDataPoint)((GlgPolygon)gobj).open_type).data_obj).value = 1;
	    		((GlgDDataValue)((GlgDataPoint)((GlgPolygon)gobj).fill_type).data_obj).value = 1;
		    	GlgUtil.MarkArrayUnconstrained( ((GlgPolygon)gobj).pt_array, 3 );
			    break;
   		case 18:
   			// The arc's center, vector, radius and angles are computed by edDICreate from the
   			// control points. The open and fill settings go on the arc's inner polygon_obj.
   			GlgObject gobj1 = drawn_obj;
   			((GlgDDataValue)((GlgDataPoint)((GlgPolygon)(((GlgArc)gobj1).polygon_obj)).open_type).data_obj).value = 1;
	   		((GlgDDataValue)((GlgDataPoint)((GlgPolygon)(((GlgArc)gobj1).polygon_obj)).fill_type).data_obj).value = 1;
	    	
		    ((GlgDataPoint)((GlgArc)gobj1).center_obj).data_obj.global_flag = 3; 
    			((GlgDataPoint)((GlgArc)gobj1).vector_obj).data_obj.global_flag = 3; 
	    		((GlgDataPoint)((GlgArc)gobj1).radius_obj).data_obj.global_flag = 3; 
			    ((GlgDataPoint)((GlgArc)gobj1).start_obj).data_obj.global_flag = 3; 
    			((GlgDataPoint)((GlgArc)gobj1).end_obj).data_obj.global_flag = 3; 
	    		break;
		    default:
    			GlgGlobal.ErrorHandler( "Invalid edge subtype.", 1, null );
    			break;
	    	}
    }

    // Used to construct a memberwise clone. 
    // edge2 may have null values for some members. 
    GlgEdge( GlgObject edge2, GlgMessage msg )
    {
	    object_level = 3;
		object_kind = 30;
		
    	// Each member is cloned on its own, and a null member stays null.
    	direction_obj = (((GlgEdge)edge2).direction_obj == null)? null: ((GlgEdge)edge2).direction_obj.obClone(msg);
	    pt_array = (((GlgEdge)edge2).pt_array == null)? null: ((GlgEdge)edge2).pt_array.obClone(msg);
    	drawn_obj = (((GlgEdge)edge2).drawn_obj == null)? null: ((GlgEdge)edge2).drawn_obj.obClone(msg);
    }

    @Override
	public GlgObject Clone( GlgMessage msg )
	{
		return new GlgEdge(this, msg);
	}
	    
	/**
	* Operates on the edge's pt_array (the edge's control points).
	*/
	@Override
	public boolean Add( Object item, int pos, int filter, Object aux, Object extra )
	{
		// Changing the number of control points here leaves the polygon size unchanged until
		// edHISetup resizes it.
		return ((GlgContainer)pt_array).Add( item, pos, filter, aux, extra );
	}

	/**
	* Operates on the edge's pt_array (the edge's control points).
	*/
	@Override
	public boolean Delete( int filter, int op, Object reference, boolean ref_parent, Object pos, Object aux )
	{
		return ((GlgContainer)pt_array).Delete( filter, op, reference, ref_parent, pos, aux );
	}

	/**
	* Operates on the edge's pt_array (the edge's control points).
	*/
	@Override
	public Object Find( Object reference, int op, int filter, Object from, int direction, int start, boolean ref_parent )
	{
		return ((GlgContainer)pt_array).Find( reference, op, filter, from, direction, start, ref_parent );
	}

	/**
	* Operates on the edge's pt_array (the edge's control points).
	*/
	@Override
	public Object FindBy( int by, int filter, Object from )
	{
		return ((GlgContainer)pt_array).FindBy( by, filter, from );
	}

	/**
	* Returns the number of the edge's control points.
	*/
	@Override
	public int GetSizeI()
	{
		return ((GlgContainer)pt_array).GetSizeI();
	}

    GlgEdge( GlgMessage msg )
    {
		object_level = 3;
		object_kind = 30;
		edReadWrite( msg );
    }
    	
    int edReadWrite( GlgMessage msg )
    {
    	GlgSLMessage slMessage = (GlgSLMessage)msg;
    	GlgStream stream = slMessage.stream;
    	
    	// Mode 36 writes, any other mode reads.
    	if( stream.mode == 36 )
    	    stream.WriteObject( direction_obj );
    	else direction_obj = stream.ReadObject();

    	if( stream.mode == 36 )
    	    stream.WriteObject( pt_array );
    	else pt_array = stream.ReadObject();
 
   	if( stream.mode == 36 )
    	    stream.WriteObject( drawn_obj );
    	else drawn_obj = stream.ReadObject();
	    
    	return (0);
    }
    
    // Sends the message to the drawn_obj
    int edTraverseDrawn( GlgMessage msg )
   	{
    	return drawn_obj.obSendMessage( msg );
	}

    int edTraverse( GlgMessage msg )
    {
    	edTraverseCPPoints( msg );
    	direction_obj.obSendMessage( msg );
    	drawn_obj.obSendMessage( msg );
    	return (0);
    }

    // Traverses the control points array, the direction and the geometric object.
    int edTraverseSaved( GlgMessage msg )  
    {
    	// Unlike edTraverse, the message is sent to pt_array itself rather than through
    	// GlgMessage.Traverse.
    	pt_array.obSendMessage( msg );
    	direction_obj.obSendMessage( msg );
    	drawn_obj.obSendMessage( msg );
    	return (0);
    }

    // Traverses edge's control points, and the arc geometry for message 26
    int edTraverseCP( GlgMessage msg )
    {
    	switch( drawn_obj.object_kind )
    	{
    	case 8:
    		edTraverseCPPoints( msg );
	    	break;
    	case 18:
    		edTraverseCPPoints( msg );
	    	// Only message 26 also reaches the arc geometry. The polygon is not visited for
	    	// messages 24 to 26.
	    	if( msg.type == 26 )
   			drawn_obj.obSendMessage( msg );
    		break;
	    default:
    		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
    		break;
   		}
    	return (0);
    }

    // Traverses edge's control points
    int edTraverseCPPoints( GlgMessage msg )
    {
    	GlgMessage.Traverse( pt_array, msg );
    	return (0);
    }

    int edHISetup( GlgMessage msg )
    {
    	if( drawn_obj.object_kind != 18 ) 
    	{
			// pt_array is cast to GlgDynArray here, so a GlgList point array is not accepted on
			// this path.
			int npoints = ((GlgDynArray)pt_array).size;  // number of control points of the edge
			GlgObject poly_obj = ((GlgPolygon)drawn_obj).pt_array;
			int nsegpoints = ((GlgDynArray)poly_obj).size;  // number of points in the edge's polygon
	
			if( npoints < 2 )
			    GlgGlobal.ErrorHandler( "Invalid number of edge object control points.", 1, null );
			
			// Resize the edge's polygon to match the control points.
			int num = 1 + (npoints-1)*2;
			    
			// For example, 3 control points need 5 polygon points. Extra points are flushed, and
			// missing ones are added at the front as copies of the first point, or as null if
			// there is no first point.
			if( nsegpoints > num ) 
			    ((GlgBasicContainer)poly_obj).FlushI( num );
			else if( nsegpoints < num ) 
			{
			    GlgObject first_ob = (GlgObject)((GlgDynArray)poly_obj).array[ 0 ];
			    for( int i = 0; i < num - nsegpoints; i++ ) 
			    {
				GlgObject new_ob = (first_ob == null)? 
				    null: first_ob.obCloneTop( 2, null );
				    ((GlgContainer)poly_obj).Add( new_ob, 0, 0, null, null );
			    }
			}
    	}

		// The traversal runs after the resize so that it reaches every polygon point.
		edTraverse( msg );
    	return (0);
    }

    // Create Edge's polygon or arc from its control points.
    int edDISetup( GlgMessage msg )
    {
	/* Traverse edge control points */
	edTraverseCPPoints( msg );
	// The control points and the direction are set up first because edDICreate reads their
	// transformed values.
	direction_obj.obSendMessage( msg );

	// The geometry is rebuilt only after edChange clears created.
	if( !di_created )
	{
	    edDICreate( msg );
	    di_created = true;
	}

	// The drawn object is set up last so that it uses the values just written into it.
	drawn_obj.obSendMessage( msg );

	return( 0 );
    }

    // Create an edge polyline or arc from the edge's control points.
    int edDICreate( GlgMessage msg )
    {
	GlgObject poly_obj, segments_obj, pt_array;
	int i, npoints, num;

	poly_obj = drawn_obj;
	pt_array = this.pt_array;
	npoints = ((GlgDynArray)pt_array).size;
	switch( poly_obj.object_kind )
        {
	  /* Polygon edge: even polygon points copy the control points, each
	   * odd point is the corner between two consecutive control points,
	   * so the polygon has 2*N-1 points for N control points.
	   */
	  case 8:
	    segments_obj = ((GlgPolygon)poly_obj).pt_array;
	    num = ((GlgDynArray)segments_obj).size;
	    // On a size mismatch nothing is copied.
	    if( npoints < 2 || num != 1 + (npoints-1)*2 )
	    {
		GlgGlobal.ErrorHandler( "Invalid number of control or edge polygon points.",
				      1, null );
		return (0);
	    }
			
	    ((GlgDynArray)pt_array).current_index = -1;
	    ((GlgDynArray)segments_obj).current_index = -1;
	    GlgObject prev_cp, cur_cp, seg_pt1, seg_pt2;
	    cur_cp = null;
	    for( i = 0; i < num; i++ ) 
	    {
		prev_cp = cur_cp;
		cur_cp = ((GlgDataPoint)(((GlgDynArray)pt_array).array[ ++((GlgDynArray)pt_array).current_index ])).data_obj;
		// Each pass handles one control point. An even i copies it; an odd i fills the corner
		// point plus the next polygon point and skips one extra i. For example, 3 control points
		// give 5 polygon points: i=0 copies cp0, i=1 sets corner 1 and copies cp1 into point 2,
		// i=3 sets corner 3 and copies cp2 into point 4.
		seg_pt1 = ((GlgDataPoint)(((GlgDynArray)segments_obj).array[ ++((GlgDynArray)segments_obj).current_index ])).data_obj;
		if( (i % 2) == 0 ) 
		{
		    // Copy a point value from edge's control points to edge's polygon points.
		    ((GlgGDataValue)seg_pt1).value = ((GlgGDataValue)cur_cp).xf_value;
		    // The change is propagated only when the point has been marked for update.
		    if (seg_pt1.di_setup) seg_pt1.obChangeUntilGen (null, this);
		}
		else
		{
		    // seg_pt1 is the corner point, seg_pt2 copies the current control point
		    seg_pt2 = ((GlgDataPoint)(((GlgDynArray)segments_obj).array[ ++((GlgDynArray)segments_obj).current_index ])).data_obj;
		    ((GlgGDataValue)seg_pt2).value = ((GlgGDataValue)cur_cp).xf_value;
		   		
		    // Direction 1 takes the corner's x from the previous control point and its y from the
		    // current one. Any other value, including the default 0, takes x from the current
		    // point and y from the previous one. In both cases z comes from the previous point.
		    switch( (int)((GlgDDataPoint)direction_obj).xf_value ) 
	    	    {
	    	    // x of the previous control point, y of the current one
	    	    case 1: 
		        ((GlgGDataValue)seg_pt1).value.x = ((GlgGDataValue)prev_cp).xf_value.x;
		        ((GlgGDataValue)seg_pt1).value.y = ((GlgGDataValue)cur_cp).xf_value.y;
		        ((GlgGDataValue)seg_pt1).value.z = ((GlgGDataValue)prev_cp).xf_value.z;
			break;

		    // x of the current control point, y of the previous one
		    default:
		        ((GlgGDataValue)seg_pt1).value.x = ((GlgGDataValue)cur_cp).xf_value.x;
		        ((GlgGDataValue)seg_pt1).value.y = ((GlgGDataValue)prev_cp).xf_value.y;
		        ((GlgGDataValue)seg_pt1).value.z = ((GlgGDataValue)prev_cp).xf_value.z;
			break;
		    }

		    if (seg_pt1.di_setup) seg_pt1.obChangeUntilGen (null, this);
		    if (seg_pt2.di_setup) seg_pt2.obChangeUntilGen (null, this);
		    i++;
		}
	    }
	    break;
	    
	  /* Arc edge: the arc passes through the 3 control points */
	  case 18:  
	    if( npoints != 3 )
	    {
		GlgGlobal.ErrorHandler( "Invalid number of arc path points.",
				      1, null );	
		return (0);
	    }
							
	    GlgPoint pt1, pt2, pt3, center;
	    pt1 = ((GlgGDataValue)((GlgDataPoint)(((GlgDynArray)pt_array).array[0])).data_obj).xf_value;
	    pt2 = ((GlgGDataValue)((GlgDataPoint)(((GlgDynArray)pt_array).array[1])).data_obj).xf_value;
	    pt3 = ((GlgGDataValue)((GlgDataPoint)(((GlgDynArray)pt_array).array[2])).data_obj).xf_value;
	   	center = (GlgPoint) GlgUtil.GetCacheObject( 3 );
	    // A result of 0 means no circle fits the points. A result of 2 skips the mid-point search
	    // below.
	    num = GlgUtil.FindCircle( pt1, pt2, pt3, center );
			
	    if( num == 0 ) /* invalid circle defined by the control points */  
	    {
		if( center != null ) 
		{
		    GlgUtil.FreeCacheObject( center, 3 );
		    center = null;
		}
		GlgGlobal.ErrorHandler( "Can't calculate arc parameters.",
				      1, null );
		break;
	    }

	    double x, y, r;
	    // The radius comes back in center.z. All three values are copied out before the cached
	    // point is returned to the cache.
	    x = center.x; y = center.y; r = center.z;
	    if( center != null ) 
	    {
		GlgUtil.FreeCacheObject( center, 3 );
		center = null;
	    }

	    /* Radius value */
	    GlgObject obs, center_obs;
	    obs = ((GlgDataPoint)((GlgArc)poly_obj).radius_obj).data_obj;
	    ((GlgDDataValue)obs).value = r;
	    if (obs.di_setup) obs.obChangeUntilGen (null, this);

	    /* Center point */
	    center_obs = ((GlgDataPoint)((GlgArc)poly_obj).center_obj).data_obj;
	    ((GlgGDataValue)center_obs).value.x = x;
	    ((GlgGDataValue)center_obs).value.y = y;
	    if (center_obs.di_setup) center_obs.obChangeUntilGen (null, this);
	    
	    /* Vector point */
	    obs = ((GlgDataPoint)((GlgArc)poly_obj).vector_obj).data_obj;
	    ((GlgGDataValue)obs).value.x = x;
	    ((GlgGDataValue)obs).value.y = y;
	    if (obs.di_setup) obs.obChangeUntilGen (null, this);

	    int j;
	    double start_angle, mid_angle, end_angle;
	    start_angle = GlgUtil.GetFlatAngle1( ((GlgGDataValue)center_obs).value, pt1 );  // first point's angle 
	    mid_angle = GlgUtil.GetFlatAngle1( ((GlgGDataValue)center_obs).value, pt2 );  // second point's angle 
	    end_angle = GlgUtil.GetFlatAngle1( ((GlgGDataValue)center_obs).value, pt3 );  // third point's angle 

	    // At most two adjustments are tried before reporting a loop. For example, start 10, mid
	    // 350, end 90 first moves end to -270 and then mid to -10, giving an arc from 10 down to
	    // -270 that passes through -10.
	    if( num != 2 ) 
	    {
		// Shift the end angle until the middle point lies between the start and end angles.
		for( j = 0; ; j++ ) 
		{  
		    if( j == 2 ) 
		    { 
			GlgGlobal.ErrorHandler( "Arc edge loop.", 1, null );
			break;
		    }

		    if( end_angle > start_angle )
		    { 
			if( mid_angle >= start_angle && mid_angle <= end_angle ) 
			    break;
			else if( (mid_angle < start_angle) && (mid_angle + 360 < end_angle) )
			{ 
			    mid_angle += 360;
			    break;
			}
			else if( (mid_angle > end_angle) && (mid_angle - 360 > start_angle) ) 
			{ 
			    mid_angle -= 360;
			    break;
			}
			else
			    end_angle -= 360; 
		    }
		    else
		    { 
			if( mid_angle >= end_angle && mid_angle <= start_angle ) 
			    break;
			else if( mid_angle < end_angle && (mid_angle + 360 < start_angle) )
			{ 
			    mid_angle += 360; 
			    break;
			}
			else if( mid_angle > start_angle && (mid_angle - 360 > end_angle) ) 
			{ 
			    mid_angle -= 360; 
			    break;
			}
			else
			    end_angle += 360; 
		    }
		}
	    } 
	    else 
	    {
		// This brings start within 180 degrees of end. For example, start 350 and end 10 become
		// -10 and 10.
		if( start_angle - end_angle > 180 ) 
		    start_angle -= 360;
		else if( start_angle - end_angle < -180 ) 
		    start_angle += 360;
	    }

	    /* Start */
	    obs = ((GlgDataPoint)((GlgArc)poly_obj).start_obj).data_obj;
	    ((GlgDDataValue)obs).value = start_angle;
	    if (obs.di_setup) obs.obChangeUntilGen (null, this);

	    // Angle type 0: the end value is relative to the start angle.
	    if( ((GlgArc)poly_obj).angle_type == 0 ) 
		end_angle -= start_angle;

	    /* End */
	    obs = ((GlgDataPoint)((GlgArc)poly_obj).end_obj).data_obj;
	    ((GlgDDataValue)obs).value = end_angle;
	    if (obs.di_setup) obs.obChangeUntilGen (null, this);

	    break;
	    	default:
	    GlgGlobal.ErrorHandler( "Invalid edge subtype.", 1, null );
	    break;
	}
	return (0);
    }
    	    
    int edChange( GlgMessage msg )
    {
	GlgObject	obj, data_obj;
        GlgDynArray	pt_array;
	int	i, size;

	obj       	= ((GlgBaseChangeMessage)msg).changed_obj;
	// A change caused by this edge's own writes, or carrying no data, is ignored.
	if( obj == ignoredObj ) return( 0 );
	data_obj 	= ((GlgBaseChangeMessage)msg).changedData;
	if( data_obj == null ) return( 0 );

    	obj = this.drawn_obj;
	// A change inside the drawn object forces a rebuild only when it touches the geometry the edge
	// computes. Changes to its other attributes are kept.
	if( obj == ((GlgBaseChangeMessage)msg).changed_obj ) 
	{
	    // Recreate if some point of the geometric object has been changed
	    switch( drawn_obj.object_kind ) 
	    {
	    case 8:
		pt_array = ((GlgDynArray)((GlgPolygon)drawn_obj).pt_array);
		size = pt_array.size;
		pt_array.current_index = -1; 
		for( i = 0; i < size; i++ ) 
		{
		    data_obj = ((GlgDataPoint)(pt_array.array[++pt_array.current_index])).data_obj;
		    if( ((GlgBaseChangeMessage)msg).changedData == data_obj ) 
		    {
			needs_update = true;
			di_created = false;  // regenerate edge geometry
			break;
		    }
		}
		break;
	    case 18: 
	    	if( 
	    	    ((GlgBaseChangeMessage)msg).changedData == ((GlgDataPoint)((GlgArc)drawn_obj).start_obj).data_obj
	    	 || ((GlgBaseChangeMessage)msg).changedData == ((GlgDataPoint)((GlgArc)drawn_obj).end_obj).data_obj
    		 || ((GlgBaseChangeMessage)msg).changedData == ((GlgDataPoint)((GlgArc)drawn_obj).center_obj).data_obj
	    	 || ((GlgBaseChangeMessage)msg).changedData == ((GlgDataPoint)((GlgArc)drawn_obj).vector_obj).data_obj
	    	 || ((GlgBaseChangeMessage)msg).changedData == ((GlgDataPoint)((GlgArc)drawn_obj).radius_obj).data_obj
	    	  ) 
	    	{
			needs_update = true;
			di_created = false;  // regenerate edge geometry
		}
		break;
	    default:
		break;
    	}
	
		return( 0 );
	}

	// Any other change, such as to a control point or the direction, rebuilds the geometry.
	needs_update = true;
	di_created = false;  // regenerate edge geometry
   	return( 0 );  
    }
	
    /**
	* Gets SUBCLASS attributes that do not have direct data-driven accessors.
     * @param anum int attribute identifier (anum) of a subclass or built-in class.
     * @return Object with the attribute associated with the specified anum.
     */
    @Override
    public Object GetSpecAttribute( int anum )
    {
    	switch(anum)
    	{
    	// Attributes of the geometric object
    	case 45:
    	case 48:
    	case 49:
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
    	case 230:
    	case 247:
    	case 251:
    	case 466:
    		return ((GlgInterface)drawn_obj).GetSpecAttribute(anum);
    	case 98:
    		return pt_array;
    	case 167:
    		// This returns 8 for a polygon edge and 18 for an arc edge.
    		return GlgUtil.NewDoubleValue(drawn_obj.object_kind);
    	case 168:
    		return drawn_obj;
    	case 169:
    		return direction_obj;
    		
    	default:
    		GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
    		return null;
    	}
    }
    
    /**
 	* Sets SUBCLASS attributes that do not have direct data-driven accessors.
     * @param anum int attribute identifier (anum) of a subclass or built-in class.
     * @param value Object with the value to use.
     * @return boolean true if the value was set, false otherwise.
     */
    @Override
    public boolean SetSpecAttribute( int anum, Object value )
    {
		switch( anum ) 
		{
		// Attributes of the geometric object
		case 45:
		case 48:
		case 49:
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
		case 230:
		case 247:
		case 251:
		case 466:
			return ((GlgInterface )drawn_obj).SetSpecAttribute (anum, value);
		case 98:
		    // No size check is done here. The sizes are checked by edHISetup and edDICreate.
		    pt_array = (GlgObject) value;
		    return true;
		case 167:
	    	return false;  // read-only
		case 168:
		    drawn_obj = (GlgObject) value;
		    return true;
		case 169: 
		    // An existing direction object of class 3 receives the value. Otherwise the value
		    // replaces the object, and a null value is stored but reported as false.
		    if( direction_obj != null && direction_obj.object_kind == 3 ) 
			return GlgAttribute.SetAttr( direction_obj, value );
		    direction_obj = (GlgObject) value;
		    return direction_obj != null;
				
		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    return false;
		}
    }
    
    /**
 	* Dispatches the message to the proper handler.
     * @param msg GlgMessage message to send.
     * @return int result as defined by the specific message.
     */
    @Override
    public int SendMessage( GlgMessage msg )
    {
		// Messages 22, 23, 38 and 39 reach only the drawn object. Messages 29 to 35 and 41 reach
		// all three members directly.
		switch( msg.type )
		{
		case 5:
		    return edHISetup( msg );
		case 6:
		    return edDISetup( msg );
		case 7:
			return edTraverse( msg );
		case 16: 
			return obAddToDrawList( msg );
		case 17:
			return obDeleteFromDrawList( msg );
		case 19:
			return edChange( msg );
		case 22:
		case 23:
		case 38:
		case 39:
		    return edTraverseDrawn( msg );
		case 24:
		case 25:
		case 26:
			return edTraverseCP( msg );
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 41:
	    	return edTraverseSaved( msg );
		case 36:
			return edReadWrite( msg );
		default:
			return (0);
		}
    }

	GlgObject direction_obj;  // Direction of the edge's polygon segments, 0 by default.
	GlgObject pt_array;  // The edge's control points.
	GlgObject drawn_obj; 
	// The drawn_obj is a geometric object used to render the edge (a 
	// GlgPolygon for a polygon edge, or a GlgArc for an arc edge).
	
}
