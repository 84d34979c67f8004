/*
 * Models a polygon or polyline whose points and drawing attributes are child objects, and handles
 * its serialization, setup, hit testing and lighting. SendMessage routes each message type to a
 * handler. Read/write, setup and reset handlers forward the message to the attribute children and
 * then to the point collection. pyDISetup turns the evaluated attribute values into the cached
 * line_width, normal_vector and cos_a that drawing uses. Selection tests each edge against the
 * selection box with GlgLineIntersectsRect and, for filled shapes, runs a parity ray test on the
 * interior.
 */
package com.syrilor;

public class GlgPolygon extends GlgDrawable implements GlgInterface, GlgContainer
{
    /**
     * Its evaluated xf_value is used as a draw style bit set: bit 1 draws edges and bit 2 draws
     * the fill, matching the bits of the shading flags.
     */
    GlgObject fill_type;
    /**
     * Evaluated value selects which segments count as drawn edges during selection: 2 skips the
     * main run of segments and 1 skips the closing ones.
     */
    GlgObject open_type;
    GlgObject edge_color;
    GlgObject fill_color;
    GlgObject thickness;
    /**
     * Nonzero evaluated value turns on scaling of the line width by the factor from
     * GlgText.obGetScalingFactor.
     */
    GlgObject scaling_obj;
    GlgObject line_type;
    /**
     * Point collection cast to GlgDynArray throughout, and each element is read as a GlgGDataPoint
     * whose xf_value holds the evaluated coordinates.
     */
    GlgObject pt_array;
    /**
     * Allocated once by pyHISetup and filled by pyDISetup; GOpyCalcLightCoeff reads it when world
     * shading is off.
     */
    GlgPoint normal_vector;
    /**
     * Light coefficient set by pyDISetup; 1 means full color intensity, and it is also used for
     * shapes with fewer than three points.
     */
    double cos_a;

    boolean draw_double;

    /**
     * Line width after scaling, set by pyDISetup; 0 when the draw style has no edges.
     */
    short line_width;

  /* Lighting shading flags: 1 - edges, 2 - fill. */
    byte shading;

  /* Line caps. */
    byte line_caps;

    /**
     * Nonzero makes selection also test the interior, as if the fill bit were set.
     */
    byte selection_type;

    /**
     * Number of trailing points whose segments are tested together with the closing segment in
     * pyIsSelected instead of with the main run.
     */
    byte tail_number;
    int exclude_segment;

    byte convex;
    byte anti_aliasing;

    /**
     * When a point collection is given, it is used as is after being stripped to simple points if
     * it is at level 3. Otherwise a default collection is created with num_points points: a count
     * of 0 or 1 becomes 2 and a negative count becomes 0.
     */
    public GlgPolygon( int num_points, GlgObject pts ) {
	object_kind = 8;
	object_level = 3;
	obCreate();  /* object's constructor */

	if( pts != null ) {
	    pt_array = pts;

	    if( pt_array.object_level == 3 )
		GlgUtil.cpStripToSimple( pt_array );
	  }
	else {
	  /*
	   * Create empty point collection and add to it specified number of
	   * points.
	   */
	    if( num_points < 2 ) {
		if( num_points == 0 || num_points == 1 )
		    num_points = 2;
		else num_points = 0;
	  }

	    pt_array = GlgUtil.CreateDefPtArray( 9, 3, 1, num_points );
	  }

	// Every attribute child is created here, so the message handlers can send to each of them
	// without null checks on objects built by this constructor.
	edge_color = new GlgGDataPoint( 2, null );
	fill_color = new GlgGDataPoint( 2, null );
	thickness = new GlgDDataPoint( 3, null );
	((GlgDDataValue) ((GlgDataPoint) thickness).data_obj).value = 1.;
	scaling_obj = new GlgDDataPoint( 0, null );
	line_type   = new GlgDDataPoint( 4, null );

	fill_type   = new GlgDDataPoint( 8, null );
	((GlgDDataValue) ((GlgDataPoint) fill_type).data_obj).value = 1.;

	open_type = new GlgDDataPoint( 8, null );
	((GlgDDataValue) ((GlgDataPoint) open_type).data_obj).value = 1.;

	// -1 is also the value pyReadWrite uses for files too old to store this field.
	exclude_segment = -1;

	anti_aliasing = 15;
	shading = 2;
	line_caps = 1;
	selection_type = 0;
      }

    /**
     * Copy constructor behind Clone. Each attribute child and the point collection is cloned with
     * the same message, and a null source child stays null. normal_vector, cos_a and line_width
     * are not copied; pyHISetup and pyDISetup set them again.
     */
    GlgPolygon( GlgObject src_obj, GlgMessage msg ) {
	object_kind = 8;
	object_level = 3;

	fill_type = (((GlgPolygon) src_obj).fill_type == null ? null :
		 	  ((GlgPolygon) src_obj).fill_type.obClone( msg ));

	open_type = (((GlgPolygon) src_obj).open_type == null ? null :
		 	  ((GlgPolygon) src_obj).open_type.obClone( msg ));

	edge_color = (((GlgPolygon) src_obj).edge_color == null ? null :
		 	  ((GlgPolygon) src_obj).edge_color.obClone( msg ));

	fill_color = (((GlgPolygon) src_obj).fill_color == null ? null :
		 	  ((GlgPolygon) src_obj).fill_color.obClone( msg ));

	thickness = (((GlgPolygon) src_obj).thickness == null ? null :
		 	  ((GlgPolygon) src_obj).thickness.obClone( msg ));

	scaling_obj = (((GlgPolygon) src_obj).scaling_obj == null ? null :
		 	  ((GlgPolygon) src_obj).scaling_obj.obClone( msg ));

	line_type = (((GlgPolygon) src_obj).line_type == null ? null :
		 	  ((GlgPolygon) src_obj).line_type.obClone( msg ));

	pt_array = (((GlgPolygon) src_obj).pt_array == null ? null :
		 	  ((GlgPolygon) src_obj).pt_array.obClone( msg ));

	shading = ((GlgPolygon) src_obj).shading;
	line_caps = ((GlgPolygon) src_obj).line_caps;
	selection_type = ((GlgPolygon) src_obj).selection_type;

	tail_number = ((GlgPolygon) src_obj).tail_number;
	exclude_segment = ((GlgPolygon) src_obj).exclude_segment;

	convex = ((GlgPolygon) src_obj).convex;
	anti_aliasing = ((GlgPolygon) src_obj).anti_aliasing;
      }

    @Override
    public GlgObject Clone( GlgMessage msg ) {
	return new GlgPolygon( this, msg );
      }

    /**
     * The container methods from here through GetSizeI all forward unchanged to the point
     * collection, so the polygon acts as the container of its points.
     */
    @Override
    public boolean Add( Object new_el, int index, int count,
			Object before, Object after ) {
	return ( (GlgContainer) pt_array ).Add( new_el, index, count,
						before, after );
      }

    @Override
    public boolean Delete( int index, int which, Object get_el,
			   boolean compare, Object before, Object after ) {
	return ( (GlgContainer) pt_array ).Delete( index, which, get_el,
						   compare, before, after );
      }

    @Override
    public Object Find( Object get_el, int index, int which, Object before,
		 	int direction, int boundary, boolean compare ) {
	return ( (GlgContainer) pt_array ).Find( get_el, index, which, before,
						 direction, boundary,
						 compare );
      }

    @Override
    public Object FindBy( int field, int compare, Object key ) {
	return ( (GlgContainer) pt_array ).FindBy( field, compare, key );
      }

    @Override
    public int GetSizeI() {
	return ( (GlgContainer) pt_array ).GetSizeI();
      }

    /**
     * Builds the object from a stream only. obCreate and the defaults of the public constructor
     * are skipped, so every field comes from the stream or from the version defaults in
     * pyReadWrite.
     */
    GlgPolygon( GlgMessage msg ) {
	object_kind = 8;
	object_level = 3;

      /* Object read/write function. */
	pyReadWrite( msg );
      }

    /**
     * Reads or writes the fields in one fixed order, so read and write stay symmetric and the
     * order must not change. Stream mode 36 means write; any other mode reads. For message type
     * 37, file_version checks skip fields older files lack and set defaults instead.
     */
    int pyReadWrite( GlgMessage msg ) {
	GlgStream stream = ((GlgSLMessage) msg).stream;

	if( stream.mode == 36 ) { /* write object */
	    stream.WriteObject( open_type );
	  }
	else {
	    open_type = stream.ReadObject();
	  }

	if( stream.mode == 36 ) { /* write object */
	    stream.WriteObject( fill_type );
	  }
	else {
	    fill_type = stream.ReadObject();
	  }

	if( stream.mode == 36 ) /* write object */
	    stream.WriteObject( edge_color );
	else edge_color = stream.ReadObject();

	if( stream.mode == 36 ) /* write object */
	    stream.WriteObject( fill_color );
	else fill_color = stream.ReadObject();

	if( stream.mode == 36 ) /* write object */
	    stream.WriteObject( thickness );
	else thickness = stream.ReadObject();

	if( stream.mode == 36 ) /* write object */
	    stream.WriteObject( line_type );
	else line_type = stream.ReadObject();

	if( stream.mode == 36 ) /* write object */
	    stream.WriteObject( pt_array );
	else pt_array = stream.ReadObject();

	// Files older than version 97 store a single inset flag in place of shading: a nonzero byte
	// gives shading 0 and a zero byte gives 2, which lights the fill only.
	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 97 ) {
	    boolean inset = false;

	    if( stream.mode == 36 ) /* write byte */
		stream.WriteByte( (byte) (inset ? 1 : 0) );
	    else inset = stream.ReadByte() == 0 ? false : true;

	    if( inset )
		shading = 0;
	    else shading = 2;
	  }
	else if( stream.mode == 36 )  /* write byte */
	    stream.WriteByte( shading );
	else shading = stream.ReadByte();

	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 121 ) {
	    selection_type = 0;
	  }
	else if( stream.mode == 36 )  /* write byte */
	    stream.WriteByte( selection_type );
	else selection_type = stream.ReadByte();

	// Versions before 128 have no scaling object, so a new one is made with value 0, which leaves
	// the line width unscaled in pyDISetup.
	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 128 ) {
	    scaling_obj = new GlgDDataPoint( 0, null );
	  }
	else if( stream.mode == 36 ) {
	    stream.WriteObject( scaling_obj );
	  }
	else scaling_obj = stream.ReadObject();

	if( stream.mode == 36 ) /* write byte */
	    stream.WriteByte( tail_number );
	else tail_number = stream.ReadByte();

	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 60 ) {
	    exclude_segment = -1;
	  }
	else if( stream.mode == 36 ) {  /* write int */
	    stream.WriteInt( exclude_segment );
	  }
	else exclude_segment = stream.ReadInt();

      /*
       * Old files used a different enumeration of the Open Polygon Types:
       * remap the old value 2 to 0.
       */
	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 19 &&
	    ((GlgDDataValue) ((GlgDataPoint) open_type).data_obj).value == 2. ) {
	    ((GlgDDataValue) ((GlgDataPoint) open_type).data_obj).value = 0.;
	  }

	// This runs after pt_array has been read above, since it strips the newly read collection.
	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 26 ) {
	    GlgUtil.cpStripToSimple( pt_array );
	  }

	// Before version 63 neither convex nor anti_aliasing is stored; they default to 0 and 15, the
	// same anti-aliasing default the public constructor uses.
	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 63 ) {
	    convex = 0;
	    anti_aliasing = 15;
	  }
	else {
	    if( stream.mode == 36 )  /* write byte */
		stream.WriteByte( convex );
	    else convex = stream.ReadByte();

	    if( stream.mode == 36 )  /* write byte */
		stream.WriteByte( anti_aliasing );
	    else anti_aliasing = stream.ReadByte();
	  }

	// Files before version 137 get line caps 0, which keeps the even/odd width rule during scaling
	// in pyDISetup.
	if( msg.type == 37 && ((GlgSLMessage) msg).file_version < 137 ) {
	    line_caps = 0;
	  }
	else if( stream.mode == 36 )  /* write byte */
	    stream.WriteByte( line_caps );
	else line_caps = stream.ReadByte();

	return 0;
      }

    /**
     * Sends the message to the attribute children first and then to the control points. It also
     * allocates normal_vector once, which pyDISetup then uses as the output of the normal
     * computation.
     */
    int pyHISetup( GlgMessage msg ) {  /* high-level init setup message */

	pyTraverseNoCP( msg );
	pyTraverseCP( msg );

	if( normal_vector == null ) {
	    normal_vector = new GlgPoint();
	  }

	return 0;
      }

    int pyReset( GlgMessage msg ) {
	pyTraverseNoCP( msg );
	pyTraverseCP( msg );

	return 0;
      }

  /****************************************************************
  *								*
  *			pyDISetup				*
  *								*
  ****************************************************************/

  /* Draw initialization setup message. */

    int pyDISetup( GlgMessage msg ) {
	// The local line_width starts as the unscaled thickness and later becomes the value passed to
	// children in a043; this.line_width holds the scaled result.
	int saved_line_width, adjusted_line_width, line_width;
	int scaling_value, draw_style;
	double scaling_factor, scaled_line_width;
	int size;
	GlgObject viewport;

	// a043 is saved here and restored after all children are set up, so the value changed below
	// reaches only this polygon's children.
	saved_line_width = ((GlgDISetupMessage) msg).a043;
	viewport = this.parent_viewport;
	size = ((GlgDynArray) pt_array).size;

      /* Set line and fill style and send DI setup message to all children. */
	fill_type.obSendMessage( msg );

	// A two-point shape has no interior, so a style without the edge bit is forced to edges only.
	draw_style = (int) ((GlgDDataPoint) fill_type).xf_value;
	if( size == 2 && (draw_style & 1) == 0 )
	    draw_style = 1;

	// Edge attributes receive the setup message only when edges are drawn; otherwise line_width is
	// 0 and children get a043 = 1.
	if( (draw_style & 1) != 0 ) {
	    thickness.obSendMessage( msg );
	    line_type.obSendMessage( msg );
	    open_type.obSendMessage( msg );
	    scaling_obj.obSendMessage( msg );
	    edge_color.obSendMessage( msg );

	    line_width = (int) ((GlgDDataPoint) thickness).xf_value;
	    this.line_width = (short) line_width;

	    scaling_value = (int) ((GlgDDataPoint) scaling_obj).xf_value;

	    if( scaling_value != 0 ) {
		scaling_factor = GlgText.obGetScalingFactor( this,
					 scaling_value, 0.05, false );

		// Example with line_caps 0: thickness 3 and factor 1.2 give 3.6, which rounds to 4. The
		// parity differs from 3 and 4 is larger, so the width drops back to 3. With factor 1.5 the
		// result 4.5 rounds to 5, which keeps the odd parity.
		if( scaling_factor != 1. ) {
		    scaled_line_width = line_width * scaling_factor;

		  /* Make sure that small values are not rounded to 0. */
		    if( scaled_line_width < 1. ) {
			// A nonzero width never scales below 1, so a thin line does not vanish. A zero width
			// stays 0.
			adjusted_line_width = ( line_width != 0 ? 1 : 0 );
		      }
		  /* Make sure nonzero even/odd line width stays even/odd. */
		    else if( line_caps == 0 ) {
			if( scaled_line_width < 0. )
			    adjusted_line_width = (int) ( scaled_line_width - .5 );
			else adjusted_line_width = (int) ( scaled_line_width + .5 );

			if( adjusted_line_width % 2 != line_width % 2 ) {
			    if( adjusted_line_width > line_width )
				--adjusted_line_width;
			    else ++adjusted_line_width;
			  }
		      }
		    else {
			if( scaled_line_width < 0. )
			    adjusted_line_width = (int) ( scaled_line_width - .5 );
			else adjusted_line_width = (int) ( scaled_line_width + .5 );
		      }

		    this.line_width = (short) adjusted_line_width;
		  }
	      }

	    // Children get the width plus one when it is above 1, for example 3 gives 4; smaller
	    // widths give 1.
	    if( this.line_width > 1 )
		line_width = this.line_width + 1;
	    else line_width = 1;

	    ((GlgDISetupMessage) msg).a043 = line_width;
	  }
	else {
	    this.line_width = 0;
	    ((GlgDISetupMessage) msg).a043 = 1;
	  }

	// The fill color is set up for the fill bit, or when bits 1 and 4 are both set.
	if( (draw_style & 2) != 0 || (draw_style & 5) == 5 ) {
	    fill_color.obSendMessage( msg );
	  }

      /* Send DI setup message to all control points. */
	pyTraverseCP( msg );

	((GlgDISetupMessage) msg).a043 = saved_line_width;

	// Fewer than three points define no plane, so no normal is computed and lighting is skipped.
	if( size < 3 ) {
	  /* Full color intensity. */
	    cos_a = 1.;
	    return 0;
	  }

	boolean use_lighting;
	boolean use_vector;

      /* Compute normal vector for lighting effects or for fill. */
	use_lighting = (((GlgViewport) viewport).light_obj == null ? 0 :
				((GlgLight) ((GlgViewport)
		 		  viewport).light_obj).light_type) != 0 &&
			 ( ((draw_style & 2) != 0 &&
			    (shading & 2) != 0) ||
			   ((draw_style & 1) != 0 &&
			    (shading & 1) != 0));

	use_vector = ((GlgDISetupMessage) msg).force_normal;

	// The cached normal is needed when the setup message forces it, or when lighting uses it
	// directly. World shading computes its own normal in GOpyCalcLightCoeff.
	if( use_vector ||
	    (use_lighting && (((GlgViewport) viewport).light_obj == null ||
		!((GlgLight) ((GlgViewport) viewport).light_obj).world_shading)) ) {
	    GlgUtil.GetPolygonNormalVector( this, normal_vector );
	  }

	if( use_lighting ) {
	    cos_a = GOpyCalcLightCoeff();
	  }
	else {
	    cos_a = 1.;
	  }

	return 0;
      }

  /****************************************************************
  *								*
  *			pyTraverseNoCP				*
  *								*
  ****************************************************************/

  /* Send message to all children other than the control points collection. */

    int pyTraverseNoCP( GlgMessage msg ) {

	// Forwards the message to the seven attribute children in a fixed order; pyTraverseCP handles
	// the point collection separately.
	edge_color.obSendMessage( msg );
	fill_color.obSendMessage( msg );
	thickness.obSendMessage( msg );
	line_type.obSendMessage( msg );
	fill_type.obSendMessage( msg );
	open_type.obSendMessage( msg );
	scaling_obj.obSendMessage( msg );

	return 0;
      }

  /****************************************************************
  *								*
  *			pyTraverseCP				*
  *								*
  ****************************************************************/

  /* Send message to the control points collection. */
    int pyTraverseCP( GlgMessage msg ) {
	// Control points go through GlgMessage.Traverse, while pyTraverseSaved sends straight to the
	// collection object.
	GlgMessage.Traverse( pt_array, msg );
	return 0;
      }

  /****************************************************************
  *								*
  *		    pyTraverseSaved				*
  *								*
  ****************************************************************/

    int pyTraverseSaved( GlgMessage msg ) {
	pyTraverseNoCP( msg );
	pt_array.obSendMessage( msg );
	return 0;
      }

  /****************************************************************
  *								*
  *			pyChange				*
  *								*
  ****************************************************************/

  /* Resource change message. */

    int pyChange( GlgMessage msg ) {
	// Color and line type changes leave needs_update untouched. A change to any other object,
	// including the thickness, fill type or points, marks the polygon for update.
	GlgObject changed_obj = ((GlgBaseChangeMessage) msg).changed_obj;

	if( changed_obj != edge_color && changed_obj != fill_color &&
	    changed_obj != line_type ) {
	  /* Something other than colors or line type was changed. */
	    needs_update = true;
	  }

	return 0;
      }

  /****************************************************************
  *								*
  *			pyIsSelected				*
  *								*
  ****************************************************************/

  /* Check that polygon is selected in a selection rectangle. */

    int pyIsSelected( GlgMessage msg ) {
	// Returns 1 when the selection box touches an edge or lies inside a filled interior, and 0
	// otherwise. Shapes with fewer than two points always count as selected.
	GlgObject pt_array = this.pt_array;
	int size = ((GlgDynArray) pt_array).size;
	GlgCube sel_rect;
	int i, draw_style, open_type_value;
	byte tail_number;
	double seg_offset;
	GlgGDataPoint cur_pt = null;
	double line_width;
	GlgGDataPoint pt = null;
	boolean is_selected;

	if( size < 2 ) return 1;

	sel_rect = ((GlgBaseSelectionMessage) msg).select_box;

	draw_style = (int) ((GlgDDataPoint) fill_type).xf_value;

	if( size == 2 && (draw_style & 1) == 0 )
	    draw_style = 1;
	else if( selection_type != 0 )
	  /* Nonzero selection type: select by the interior as well. */
	    draw_style |= 2;

	if( (draw_style & 1) != 0 ) {
	    open_type_value = (int) ((GlgDDataPoint) open_type).xf_value;
	  }
	else {
	  /* Check all segments, including the closing one. */
	    open_type_value = 0;
	  }

	// Edges are widened by half the line width only in graphics2D mode. The halving is an integer
	// division of a short, so a width of 5 gives 2.
	if( GlgGlobal.graphics2D && (draw_style & 1) != 0 )
	    line_width = this.line_width / 2;
	else line_width = 0.;

	tail_number = this.tail_number;

	// Main run of segments from point 0 to point size-1-tail_number. For example, 5 points with
	// tail_number 1 test 0-1, 1-2 and 2-3. When open type 2 excludes these from edges, they are
	// still tested for a fill but without the width offset.
	if( (draw_style & 2) != 0 ||
	    ((draw_style & 1) != 0 && open_type_value != 2) ) {
	    if( open_type_value == 2 )
		seg_offset = 0.;
	    else seg_offset = line_width;

	    pt = cur_pt = (GlgGDataPoint)
					((GlgDynArray) pt_array).array[ 0 ];

	    for( i = 0; i < size - 1 - tail_number; i++ ) {
		cur_pt = pt;
		pt = (GlgGDataPoint) ((GlgDynArray) pt_array).array[ i + 1 ];

		if( GlgLineIntersectsRect( cur_pt.xf_value, pt.xf_value,
					   seg_offset, sel_rect ) ) {
		    return 1;
		  }
	      }
	  }

	// Closing run from point size-1-tail_number to the end, wrapping back to point 0. In the
	// example above it tests 3-4 and 4-0. pt carries over the last point of the first loop, so it
	// is fetched here only if that loop was skipped.
	if( (draw_style & 2) != 0 ||
	    ((draw_style & 1) != 0 && open_type_value != 1) ) {
	    if( open_type_value == 1 )
		seg_offset = 0.;
	    else seg_offset = line_width;

	    if( pt == null )
		pt = (GlgGDataPoint) ((GlgDynArray) pt_array).array[ size - 1 -
								  tail_number ];

	    for( i = size - 1 - tail_number; i < size; i++ ) {
		cur_pt = pt;

		if( i + 1 == size )  /* Closed point collection. */
		    pt = (GlgGDataPoint) ((GlgDynArray) pt_array).array[ 0 ];
		else pt = (GlgGDataPoint) ((GlgDynArray) pt_array).array[ i + 1 ];

		if( GlgLineIntersectsRect( cur_pt.xf_value, pt.xf_value,
					   seg_offset, sel_rect ) ) {
		    return 1;
		  }
	      }
	  }

    /* Check whether the first corner of the selection rectangle lies inside
     * of the closed area.
     */
	if( (draw_style & 2) != 0 ) {
	    is_selected = PointInsidePolygonNoBorder( sel_rect.p1 );
	    return is_selected ? 1 : 0;
	  }

	return 0;
      }

  /****************************************************************
  *								*
  *		PointInsidePolygonNoBorder			*
  *								*
  ****************************************************************/

    boolean PointInsidePolygonNoBorder( GlgPoint point ) {
	GlgObject pt_array = this.pt_array;
	int i, count, size;
	GlgPoint pt1, pt2;
	boolean is_inside = false;

	((GlgDynArray) pt_array).current_index = -1;

	pt2 = ((GlgGDataPoint) ((GlgDynArray) pt_array).array[
					++((GlgDynArray) pt_array).current_index ]).xf_value;
	count = 0;
	size = ((GlgDynArray) this.pt_array).size;

	for( i = 0; i < size - 1; i++ ) {
	    pt1 = pt2;
	    pt2 = ((GlgGDataPoint) ((GlgDynArray) pt_array).array[
					++((GlgDynArray) pt_array).current_index ]).xf_value;

	    if( pt_vert_crosses_line( point, pt1, pt2 ) )
		++count;
	  }

	pt1 = pt2;

	((GlgDynArray) pt_array).current_index = -1;

	pt2 = ((GlgGDataPoint) ((GlgDynArray) pt_array).array[
					++((GlgDynArray) pt_array).current_index ]).xf_value;

	// The closing edge from the last point back to the first is added only when those points
	// differ. This keeps an explicitly closed collection from counting that edge twice.
	if( pt1.x != pt2.x || pt1.y != pt2.y )
	  /* Different points -- have to close explicitly. */
	    if( pt_vert_crosses_line( point, pt1, pt2 ) )
		++count;

	if( count % 2 != 0 )
	    is_inside = true;
	else is_inside = false;

	return is_inside;
      }

  /****************************************************************
  *								*
  *			pt_vert_crosses_line			*
  *								*
  ****************************************************************/

    boolean pt_vert_crosses_line( GlgPoint point, GlgPoint pt1,
							GlgPoint pt2 ) {
	boolean is_inside = false;
	GlgCube cube;
	double x, y;
	double a_coeff, b_coeff;
	int slope_ok;
	GlgPoint intc_pt = null;

	// Temporary objects come from the GlgUtil cache, where kind 2 holds a GlgCube and kind 3 holds
	// a GlgPoint. Both are returned before the method exits.
	cube = (GlgCube) GlgUtil.GetCacheObject( 2 );

	if( pt1.x < pt2.x ) {
	    cube.p1.x = pt1.x;
	    cube.p2.x = pt2.x;
	  }
	else {
	    cube.p1.x = pt2.x;
	    cube.p2.x = pt1.x;
	  }

	if( pt1.y < pt2.y ) {
	    cube.p1.y = pt1.y;
	    cube.p2.y = pt2.y;
	  }
	else {
	    cube.p1.y = pt2.y;
	    cube.p2.y = pt1.y;
	  }

	x = point.x;
	y = point.y;

      /* The point is outside of the segment's x range: no crossing. */
	if( x < cube.p1.x || x > cube.p2.x ) {
	}
      /* The point is at the left end of the segment: no crossing. */
	else if( x == cube.p1.x ) {
	}
     /* If the point is higher than the line, assume no crossings. */
	else if( y > cube.p2.y ) {
	}
	else {
	  /* Determine whether the line intersects the vertical ray drawn
	   * from the point.
	   */
	  /*
	   * Setup the line equation y = a_coeff * x + b_coeff. For a vertical
	   * or nearly vertical line the slope is not usable.
	   */
	    if( pt1.x == pt2.x ) {
		// Vertical segments, and those with a slope magnitude of 1e6 or more, are never counted as
		// crossings.
		a_coeff = 1.e+6;
		b_coeff = pt1.x;
		slope_ok = 0;
	      }
	    else {
		a_coeff = (pt2.y - pt1.y) / (pt2.x - pt1.x);

		if( ( a_coeff >= 0. ? a_coeff : -a_coeff ) < 1.e+6 ) {
		    b_coeff = (pt1.y - a_coeff * pt1.x);
		    slope_ok = 1;
		  }
		else {
		    b_coeff = pt1.x;
		    slope_ok = 0;
		  }
	      }

	    if( slope_ok == 0 ) {
	      /* Vertical line x == b_coeff. */
	    }
	    else if( y < cube.p1.y ) {
		is_inside = true;
	      }
	    else {
	/* Find intersection of the vertical ray with the line. */
		intc_pt = (GlgPoint) GlgUtil.GetCacheObject( 3 );

		intc_pt.x = x;
		intc_pt.y = a_coeff * intc_pt.x + b_coeff;

		// An intersection at or below the point's y lies off the ray, which only goes upward.
		if( intc_pt.y <= y ) {
		  /* crossing exactly at y -- no cross */
		}
		else {
		    is_inside = true;
		  }
	      }
	  }

	if( cube != null ) {
	    GlgUtil.FreeCacheObject( cube, 2 );
	    cube = null;
	  }

	if( intc_pt != null ) {
	    GlgUtil.FreeCacheObject( intc_pt, 3 );
	    intc_pt = null;
	  }

	return is_inside;
      }

  /*
   * Intersects the line with a rectangle.
   * Returns true if the intersection is not empty.
   */

    boolean GlgLineIntersectsRect( GlgPoint pt1, GlgPoint pt2,
				   double line_width, GlgCube rect ) {
	int slope_ok;
	double a, b;
	GlgCube line_cube, new_line_cube = null;
	GlgPoint sect_pt, new_pt;

	line_cube = (GlgCube) GlgUtil.GetCacheObject( 2 );

	if( pt1.x < pt2.x ) {
	    line_cube.p1.x = pt1.x;
	    line_cube.p2.x = pt2.x;
	  }
	else {
	    line_cube.p1.x = pt2.x;
	    line_cube.p2.x = pt1.x;
	  }

	if( pt1.y < pt2.y ) {
	    line_cube.p1.y = pt1.y;
	    line_cube.p2.y = pt2.y;
	  }
	else {
	    line_cube.p1.y = pt2.y;
	    line_cube.p2.y = pt1.y;
	  }

	if( GlgGlobal.graphics2D ) {
	    line_cube.p1.x -= line_width;
	    line_cube.p2.x += line_width;
	    line_cube.p1.y -= line_width;
	    line_cube.p2.y += line_width;
	  }

	if( line_cube.p1.x > rect.p2.x || line_cube.p2.x < rect.p1.x ||
	    line_cube.p1.y > rect.p2.y || line_cube.p2.y < rect.p1.y ) {
	  /* No intersection whatsoever. */
	    if( line_cube != null ) {
		GlgUtil.FreeCacheObject( line_cube, 2 );
		line_cube = null;
	      }

	    return false;
	  }

	if( line_cube.p1.x >= rect.p1.x && line_cube.p2.x <= rect.p2.x &&
	    line_cube.p1.y >= rect.p1.y && line_cube.p2.y <= rect.p2.y ) {
	  /* Precise intersection is not needed -- points lie inside of region. */
	    if( line_cube != null ) {
		GlgUtil.FreeCacheObject( line_cube, 2 );
		line_cube = null;
	      }

	    return true;
	  }

	if( line_cube != null ) {
	    GlgUtil.FreeCacheObject( line_cube, 2 );
	    line_cube = null;
	  }

	// A near-vertical segment whose padded box already overlaps the rectangle is treated as
	// intersecting without any further test.
	if( pt1.x == pt2.x ) {
	    a = 1.e+6;
	    b = pt1.x;
	    slope_ok = 0;
	  }
	else {
	    a = (pt2.y - pt1.y) / (pt2.x - pt1.x);

	    if( ( a >= 0. ? a : -a ) < 1.e+6 ) {
	        b = (pt1.y - a * pt1.x);
	        slope_ok = 1;
	      }
	    else {
	        b = pt1.x;
	        slope_ok = 0;
	      }
	  }

	if( slope_ok == 0 )
	  /* A vertical line overlapping the rectangle's bounds intersects it. */
	    return true;

	sect_pt = (GlgPoint) GlgUtil.GetCacheObject( 3 );
	new_pt = (GlgPoint) GlgUtil.GetCacheObject( 3 );

	// Shallow lines with a slope magnitude of at most 1 are evaluated at the left and right edges,
	// and steep lines at the bottom and top edges, so the division by a stays well conditioned.
	// Example: rectangle (0,0)-(10,10) and segment (-5,5)-(5,15) give a=1, b=10 and the points
	// (0,10) and (10,20), whose box touches the rectangle at y=10.
	if( ( a >= 0. ? a : -a ) <= 1. ) {
	  /*
	   * Find the 2 points where the line intersects the left and right
	   * edges of the rectangle.
	   */
	    sect_pt.x = rect.p1.x;
	    sect_pt.y = a * sect_pt.x + b;
	    new_pt.x  = rect.p2.x;
	    new_pt.y  = a * new_pt.x + b;

	/* Adjust line_width for the line slope. */
	    if( line_width >= 2. )
		line_width /= 1. / Math.sqrt( 1. + a * a );
	  }
	else {
	  /*
	   * Find the 2 points where the line intersects the bottom and top
	   * edges of the rectangle.
	   */
	    sect_pt.y = rect.p1.y;
	    sect_pt.x = (sect_pt.y - b) / a;
	    new_pt.y  = rect.p2.y;
	    new_pt.x  = (new_pt.y - b) / a;

	  /* Adjust line_width for the line slope. */
	    if( line_width >= 2. )
		line_width /= ( a >= 0. ? a : -a ) / Math.sqrt( 1. + a * a );
	  }

	new_line_cube = (GlgCube) GlgUtil.GetCacheObject( 2 );

	if( sect_pt.x < new_pt.x ) {
	    new_line_cube.p1.x = sect_pt.x;
	    new_line_cube.p2.x = new_pt.x;
	  }
	else {
	    new_line_cube.p1.x = new_pt.x;
	    new_line_cube.p2.x = sect_pt.x;
	  }

	if( sect_pt.y < new_pt.y ) {
	    new_line_cube.p1.y = sect_pt.y;
	    new_line_cube.p2.y = new_pt.y;
	  }
	else {
	    new_line_cube.p1.y = new_pt.y;
	    new_line_cube.p2.y = sect_pt.y;
	  }

	if( GlgGlobal.graphics2D ) {
	    new_line_cube.p1.x -= line_width;
	    new_line_cube.p2.x += line_width;
	    new_line_cube.p1.y -= line_width;
	    new_line_cube.p2.y += line_width;
	  }

	if( sect_pt != null ) {
	    GlgUtil.FreeCacheObject( sect_pt, 3 );
	    sect_pt = null;
	  }

	if( new_pt != null ) {
	    GlgUtil.FreeCacheObject( new_pt, 3 );
	    new_pt = null;
	  }

	if( new_line_cube.p1.x > rect.p2.x || new_line_cube.p2.x < rect.p1.x ||
	    new_line_cube.p1.y > rect.p2.y || new_line_cube.p2.y < rect.p1.y ) {
	  /* No points from the segment are included in the rect. */
	    if( new_line_cube != null ) {
		GlgUtil.FreeCacheObject( new_line_cube, 2 );
		new_line_cube = null;
	      }

	    return false;
	  }
	else {
	    if( new_line_cube != null ) {
		GlgUtil.FreeCacheObject( new_line_cube, 2 );
		new_line_cube = null;
	      }

	    return true;
	  }
      }

  /****************************************************************
  *								*
  *			GOpyCalcLightCoeff			*
  *								*
  ****************************************************************/

    double GOpyCalcLightCoeff() {
	double coeff;
	GlgPoint norm_vector = null;
	GlgPoint normal_vector;
	GlgObject viewport = this.parent_viewport;

	if( ((GlgViewport) viewport).light_obj != null &&
	    ((GlgLight) ((GlgViewport) viewport).light_obj).world_shading ) {
	    norm_vector = (GlgPoint) GlgUtil.GetCacheObject( 3 );
	    GlgUtil.GetPolygonWorldNormalVector( this, norm_vector );

	    normal_vector = norm_vector;
	  }
	else {
	    normal_vector = this.normal_vector;
	  }

	switch( (((GlgViewport) viewport).light_obj == null ? 0 :
		 ((GlgLight) ((GlgViewport) viewport).light_obj).light_type) ) {
	  case 1:
	  case 2:
	    coeff = GlgUtil.GetVectorsCos2( normal_vector,
			((GlgLight) ((GlgViewport) viewport).light_obj).light_vector );

	    if( norm_vector != null ) {
		GlgUtil.FreeCacheObject( norm_vector, 3 );
		norm_vector = null;
	      }

	    if( coeff < 0 ) coeff = 0;
	    break;

	  default:
	    if( norm_vector != null ) {
		GlgUtil.FreeCacheObject( norm_vector, 3 );
		norm_vector = null;
	      }

	    coeff = 1.;
	    break;
	  }

	return coeff;
      }

  /****************************************************************
  *								*
  *			PointInFrontOfPolygonPlaneSymm		*
  *								*
  ****************************************************************/

    int PointInFrontOfPolygonPlaneSymm( GlgPoint pt ) {
	double z_n, norm_pt1_z;
	GlgDouble pvz;
	int size = ((GlgDynArray) pt_array).size;
	double z_sum;

	if( size < 3 ) return 0;

	pvz = GlgUtil.ProjectPointZ( this, pt );
	if( pvz == null ) return 0;

	z_n = pvz.dvalue;
	if( pvz != null ) {
	    GlgUtil.FreeCacheObject( pvz, 4 );
	    pvz = null;
	  }

	// The difference is taken relative to the sum of the two z values. Example: a plane z of 10
	// and a point z of 9 give 1/19*2, about 0.105, which is above 0.001, so the result is 1. A sum
	// of 1e-6 or less keeps its absolute value as the measure.
	z_sum = z_n + pt.z;

	norm_pt1_z = (z_sum >= 0. ? z_sum : -z_sum);
	if( norm_pt1_z > 1.e-6 ) {
	    norm_pt1_z = (z_n - pt.z) / norm_pt1_z * 2.;
	    norm_pt1_z = (norm_pt1_z >= 0. ? norm_pt1_z : -norm_pt1_z);
	  }

	if( norm_pt1_z <= 0.001 )
	    return 0;   /* the point lies in a polygon plane */
	else if( pt.z <= z_n )
	  /* the point lies in front of the polygon */
	    return 1;
	else return -1;    /* the point lies behind the polygon */
      }

  /****************************************************************
  *								*
  *			pyProjectPointZ				*
  *								*
  ****************************************************************/

    GlgDouble pyProjectPointZ( GlgPoint pt ) {
	// Unlike PointInFrontOfPolygonPlaneSymm, this reports a shape with fewer than three points to
	// the error handler before returning null.
	int size = ((GlgDynArray) pt_array).size;

	if( size < 3 ) {
	    GlgGlobal.ErrorHandler(
		"Plane polygon should have three points.",
		      1, null );
	    return null;
	  }

	return GlgUtil.ProjectPointZ( this, pt );
      }

  /****************************************************************
  *								*
  *			GetSpecAttribute			*
  *								*
  ****************************************************************/

    @Override
    public Object GetSpecAttribute( int resource ) {
	// Resource codes map to the attribute children. Byte and int fields are returned wrapped in a
	// new double value, so changing that value does not change the field.
	switch( resource ) {
	  case 45:
	  case 247:
	    return edge_color;

	  case 46:
	    return fill_color;

	  case 49:
	    return line_type;

	  case 48:
	    return thickness;

	  case 47:
	    return open_type;

	  case 43:
	    return fill_type;

	  case 38:
	    return pt_array;

	  case 466:
	    return scaling_obj;

	  case 139:
	    return GlgUtil.NewDoubleValue( tail_number );

	  case 249:
	    return GlgUtil.NewDoubleValue( exclude_segment );

	  case 245:
	    return GlgUtil.NewDoubleValue( convex );

	  case 78:
	    return GlgUtil.NewDoubleValue( shading );

	  case 253:
	    return GlgUtil.NewDoubleValue( anti_aliasing );

	  case 462:
	    return GlgUtil.NewDoubleValue( selection_type );

	  case 493:
	    return GlgUtil.NewDoubleValue( line_caps );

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
	  case 251:
	    // Rendering attribute codes are forwarded to renderingAttr and give null when none is set.
	    // Code 195 returns renderingAttr itself.
	    if( renderingAttr == null ) return null;
	    return ((GlgInterface) renderingAttr).GetSpecAttribute( resource );

	  case 195:
	    return renderingAttr;

	  default:
	    GlgGlobal.ErrorHandler(
			"Invalid default case.",
			1, null );
	    return null;
	  }

      }

/***************************************************************
*								*
*			SetSpecAttribute			*
*								*
****************************************************************/

    @Override
    public boolean SetSpecAttribute( int resource, Object attr ) {
	switch( resource ) {
	  case 45:
	  case 247:
	    // When the current child has object_kind 3, the value is applied to that existing object
	    // through GlgAttribute.SetAttr. Otherwise the child is replaced and the result is whether
	    // the new value is non-null. The same rule holds for each attribute child below.
	    return edge_color != null && edge_color.object_kind == 3 ?
		   GlgAttribute.SetAttr( edge_color, attr ) :
		   ((edge_color = (GlgObject) attr) != null);

	  case 46:
	    return fill_color != null && fill_color.object_kind == 3 ?
		   GlgAttribute.SetAttr( fill_color, attr ) :
		   ((fill_color = (GlgObject) attr) != null);

	  case 49:
	    return line_type != null && line_type.object_kind == 3 ?
		   GlgAttribute.SetAttr( line_type, attr ) :
		   ((line_type = (GlgObject) attr) != null);

	  case 48:
	    return thickness != null && thickness.object_kind == 3 ?
		   GlgAttribute.SetAttr( thickness, attr ) :
		   ((thickness = (GlgObject) attr) != null);

	  case 47:
	    return open_type != null && open_type.object_kind == 3 ?
		   GlgAttribute.SetAttr( open_type, attr ) :
		   ((open_type = (GlgObject) attr) != null);

	  case 43:
	    return fill_type != null && fill_type.object_kind == 3 ?
		   GlgAttribute.SetAttr( fill_type, attr ) :
		   ((fill_type = (GlgObject) attr) != null);

	  case 38:
	    // The point collection is replaced as given, with no kind check and no stripping to simple
	    // points.
	    pt_array = (GlgObject) attr;
	    return true;

	  case 466:
	    return scaling_obj != null && scaling_obj.object_kind == 3 ?
		   GlgAttribute.SetAttr( scaling_obj, attr ) :
		   ((scaling_obj = (GlgObject) attr) != null);

	  // Scalar settings arrive as GlgDouble and are truncated to the field's integer type.
	  case 139:
	    tail_number = (byte) ((GlgDouble) attr).dvalue;
	    return true;

	  case 249:
	    exclude_segment = (int) ((GlgDouble) attr).dvalue;
	    return true;

	  case 245:
	    convex = (byte) ((GlgDouble) attr).dvalue;
	    return true;

	  case 78:
	    shading = (byte) ((GlgDouble) attr).dvalue;
	    return true;

	  case 253:
	    anti_aliasing = (byte) ((GlgDouble) attr).dvalue;
	    return true;

	  case 462:
	    selection_type = (byte) ((GlgDouble) attr).dvalue;
	    return true;

	  case 493:
	    line_caps = (byte) ((GlgDouble) attr).dvalue;
	    return true;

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
	  case 251:
	    // With no rendering attribute object, the setting is dropped but still reported as
	    // successful.
	    if( renderingAttr == null ) return true;
	    return ((GlgInterface) renderingAttr).SetSpecAttribute( resource, attr );

	  case 195:
	    renderingAttr = (GlgObject) attr;
	    return true;

	  default:
	    GlgGlobal.ErrorHandler(
			"Invalid default case.",
			1, null );
	    return false;
	  }

      }

  /***************************************************************
  *								*
  *			SendMessage				*
  *								*
  ****************************************************************/

    @Override
    public int SendMessage( GlgMessage msg ) {

	// Dispatches on the message type. Setup, reset, draw, selection, change, draw-list and
	// read/write messages have their own handlers, and any other type returns 0 without action.
	switch( msg.type ) {
	  case 5:
	    return pyHISetup( msg );

	  case 6:
	    return pyDISetup( msg );

	  case 7:
	    return pyReset( msg );

	  case 38:
	    return GlgXDraw.pyDraw( this, msg );

	  case 39:
	    return GlgXDraw.pyPSDraw( this, msg );

	  case 22:
	  case 23:
	    return pyIsSelected( msg );

	  case 24:
	  case 25:
	  case 26:
	    // These types reach only the point collection, not the attribute children.
	    return pyTraverseCP( msg );

	  case 19:
	    return pyChange( msg );

	  case 16:
	    return obAddToDrawList( msg );

	  case 17:
	    return obDeleteFromDrawList( msg );

	  case 36:
	    return pyReadWrite( msg );

	  case 29:
	  case 30:
	  case 31:
	  case 32:
	  case 33:
	  case 34:
	  case 35:
	  case 41:
	    // These types reach the attribute children and then the point collection, by a direct send
	    // instead of GlgMessage.Traverse.
	    return pyTraverseSaved( msg );

	  default:
	    return 0;
	  }

      }

}
