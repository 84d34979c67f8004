/*
 * Writes a one-page PostScript document for a drawing, each method emitting one operation such as
 * a path, a string, an image, a clip or a state change. The stream object is a dynamic array used
 * as a stack of state records, and every method writes through the top record's PrintWriter,
 * reached by indexing size - 1. The top record also caches the line width, cap, join, dashes,
 * color and font already written, so setters compare against it and skip output that would change
 * nothing. PSCreate writes the header, a prolog of short procedures and the initial state; drawing
 * happens between PSMapPrimaryWindowToPage and PSUnmapPrimaryWindow, and PSDestroy checks for
 * write errors and closes the file. PSPush and PSPop pair each gsave and grestore in the output
 * with a pushed or popped record, so the cache follows the PostScript graphics state, and drawing
 * methods write y negated.
 */
package com.syrilor;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Holds only static methods and static fields; all per-document state travels in the stream
 * argument, apart from the single slot used by PSSave and PSRestore.
 */
class GlgPostScript {

  /**
   * Color and font copied out of the top record by PSSave and written back by PSRestore; as static
   * fields they form one slot shared by all streams, so a second PSSave before PSRestore
   * overwrites the first.
   */
  static double saved_red, saved_green, saved_blue;
  static int saved_font_size;
  static String saved_font_name;

  /**
   * Returns the PrintWriter held by the top state record, the same writer the other methods reach
   * by indexing size - 1 directly.
   */
  static PrintWriter PSGetFile( GlgObject stream )
  {
    return ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file;
  }

  /**
   * Strokes, fills or clips to an axis-aligned rectangle given by corner and size; type 0 uses the
   * dp procedure, 1 uses fp, 3 uses cp, and any other value goes to the error handler after the
   * points have already been written.
   */
  static void PSDrawFillRectD( GlgObject stream, double x, double y, double w, double h, int type )
  {
    int line_cap;

    // Projecting square caps (2) are set because the path below returns to its start with lineto
    // rather than closepath, so the starting corner of a stroked outline would otherwise be left
    // open; the cap on entry is saved and put back at the end.
    line_cap = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_cap;
    PSSetLineCap( stream, 2 );

    // The output pushes (x1,-y1), (x1,-y2), (x2,-y2), (x2,-y1), then the count 4 and (x1,-y1); the
    // procedure does moveto on the last pair and four linetos that pop the rest in reverse, so
    // x=10, y=20, w=30, h=40 traces (10,-20), (40,-20), (40,-60), (10,-60) and back to (10,-20).
    double x1 = x;
    double y1 = y;
    double x2 = x + w;
    double y2 = y + h;

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( GlgUtil.printf_std( "%.3f ", x1 ) + GlgUtil.printf_std( "%.3f ", -y1 ) ); 
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", x1 ) + GlgUtil.printf_std( "%.3f", -y2 ) );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( GlgUtil.printf_std( "%.3f ", x2 ) + GlgUtil.printf_std( "%.3f ", -y2 ) );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", x2 ) + GlgUtil.printf_std( "%.3f", -y1 ) );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( GlgUtil.printf_std( "4 %.3f ", x1 ) + GlgUtil.printf_std( "%.3f ", -y1 ) ); 

    switch( type ) {
    case 0 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "dp" ); break;
    case 1 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "fp" ); break;
    case 3 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "cp" ); break;
    default : 
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null ); break;
    }
    // Restores the cap in effect on entry; PSSetLineCap writes nothing when it already matches.
    PSSetLineCap( stream, line_cap );
  }

  /**
   * Draws, fills or clips to an elliptical arc in the box x, y, w, h by describing a circle of
   * radius w/2 at the box center and scaling y by h/w around it; angles arrive in 64ths of a
   * degree, so 5760 is written as 90.000.
   */
  static void PSDrawFillArcD( GlgObject stream, double x, double y, double w, double h, double nangle1, double nangle2, int type )
  { 
    double xc = x + w / 2.0;
    double yc = y + h / 2.0;
    double xr = w / 2.0;

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", xc ) + GlgUtil.printf_std( "%.3f ", -yc ) + "translate" );

    // Skipped for a zero width, where h / w would divide by zero, and for a circle, where the
    // ratio is 1; w=100 and h=50 write 1.000 0.500 scale, so the radius 50 circle becomes 100 wide
    // and 50 tall.
    if( w != 0.0 && h != w ) 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", 1.0 ) + GlgUtil.printf_std( "%.3f ", ( h / w ) ) + "scale" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( "0.0 0.0 " + GlgUtil.printf_std( "%.3f ", xr ) + GlgUtil.printf_std( "%.3f ", nangle1 / 64.0 ) + GlgUtil.printf_std( "%.3f ", nangle2 / 64.0 ) );
    // The center 0 0, radius and two angles already written are the operands of arc; type 0
    // strokes with da, 1 fills with fa and 3 clips with ca.
    switch( type ) {
    case 0 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "da" ); break;
    case 1 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "fa" ); break;
    case 3 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "ca" ); break;
    default : 
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null ); break;
    } 

    // Multiplies back by w/h, so the combined y scale is 1 again. This must run with the same
    // condition as the first scale.
    if( w != 0.0 && h != w )
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", 1.0 ) + GlgUtil.printf_std( "%.3f ", ( w / h ) ) + "scale" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", -xc ) + GlgUtil.printf_std( "%.3f ", -( -yc ) ) + "translate" );
  }

  /**
   * Strokes a single segment; the count 1 makes the dl procedure run newpath moveto lineto stroke
   * once, moving to (x2,-y2) because that pair is on top of the stack and drawing to (x1,-y1).
   */
  static void PSDrawLineD( GlgObject stream, double x1, double y1, double x2, double y2 )
  {
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", x1 ) + GlgUtil.printf_std( "%.3f ", -y1 ) + GlgUtil.printf_std( "%.3f ", x2 ) + GlgUtil.printf_std( "%.3f 1 dl", -y2 ) );
  }

  /**
   * Emits a polygon's points as a stroked line (type 0), a fill (1) or a clip path (3), adding the
   * integer offsets to each point and negating y. Strokes follow the polygon's open type, tail
   * count and excluded segment, while fills of three or more points and clips take each point once
   * in array order.
   */
  static void PSpyDrawEdgeFill( GlgObject stream, GlgObject polygon, int x_offset, int y_offset, int type )
  {
    GlgObject pt_array, pt;
    int i, n, max_point_number, tail_number;
    int from = 0, to = 0;
    int exclude_segment = -1, saved_line_cap = -1;
    // The open type is stored as a double in a data point object and truncated to int for the
    // switch below.
    int open_type = (int)( (GlgDDataPoint) ( (GlgPolygon) polygon ).open_type ).xf_value;

    pt_array = ( (GlgPolygon) polygon ).pt_array;
    max_point_number = ( (GlgDynArray) pt_array ).size;

    /* Too few points to fill: draw the edge instead. */
    if( max_point_number < 3 && type == 1 ) {
      // Open type 1 sends the stroke into the default branch below, so one or two points come out
      // as an open line.
      type = 0;
      open_type = 1;
    }

    switch( type ) {
    case 0 : 
      exclude_segment = ( (GlgPolygon) polygon ).exclude_segment;
      tail_number = ( (GlgPolygon) polygon ).tail_number;
      // The tail count is clamped into 0 .. max_point_number - 2; with 5 points a tail of 9
      // becomes 3 and a negative tail becomes 0.
      if( tail_number <= 0 )
	tail_number = 0;
      else if( tail_number > max_point_number - 2 )
	tail_number = max_point_number - 2;
      // from and to bound the indices walked, and to may run past the last index; lookups that can
      // pass the end take the index modulo max_point_number, so index max_point_number wraps to
      // point 0.
      switch( open_type ) {

      // Open type 0 walks every point and then point 0 again, closing the outline; with 4 points,
      // from 0 and to 5 visit 0, 1, 2, 3, 0.
      case 0 : 
	from = 0;
	to = max_point_number + 1;
	break;

      // Open type 2 starts tail_number + 1 points before the end and runs through the wrap; with 5
      // points and tail 2, from 2 and to 6 visit 2, 3, 4, 0.
      case 2 :
	from = max_point_number - tail_number - 1;
	to = max_point_number + 1;
	break;

      // Any other open type draws an open line stopping tail_number points short of the end; with
      // 5 points and tail 2, to is 3 and the walk visits 0, 1, 2.
      default :
	from = 0;
	to = max_point_number - tail_number;
      }

      // A closed walk, or one whose first and last visited points coincide, gets round caps (1) so
      // its two meeting ends overlap as a rounded joint; the previous cap goes into saved_line_cap
      // and is restored at the end.
      if( open_type == 0 ||
	  GlgXDraw.PointsCoincide( ( (GlgPolygon) polygon ).pt_array, from % max_point_number, ( to - 1 ) % max_point_number ) ) {
	saved_line_cap = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_cap;
	PSSetLineCap( stream, 1 );
      }
      break;

    case 1 :
    case 3 :
      // Fills and clips take every point once with no wrap point, since fill and clip close the
      // path themselves, and they ignore the excluded segment.
      from = 0;
      to = max_point_number;
      exclude_segment = -1;
      break;

    default :
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
      break;
    }

    // The split only happens when both ends of the excluded segment lie in the walked range; with
    // 5 points, open type 0 and segment 2 it draws 0, 1, 2 as one path and 3, 4, 0 as another,
    // leaving out the 2 to 3 edge.
    if( exclude_segment >= 0
	&& exclude_segment >= from
	&& exclude_segment + 1 < to ) {
      /* Segment to exclude is within the array. Draw in two parts.
      */

      if( exclude_segment > 0 ) {
	/* Draw the segment before the excluded one.
	*/
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "newpath" );
	// These two loops write moveto and lineto directly rather than the prolog procedures, one
	// point per line.
	for( i = from; i <= exclude_segment; i++ ) {
	  pt = (GlgObject) ( (GlgDynArray) pt_array ).array[ i ];
	  ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( GlgUtil.printf_std( "%.3f ", ( (GlgGDataPoint) pt ).xf_value.x + x_offset ) + GlgUtil.printf_std( i == from ? "%.3f moveto\n" : "%.3f lineto\n", -( ( (GlgGDataPoint) pt ).xf_value.y + y_offset ) ) );
	}
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "stroke" );
      }

      // At least two points are needed to form a line, so an excluded last segment leaves nothing
      // to draw after it.
      if( to - ( exclude_segment + 1 ) >= 2 ) {
	/* Draw the segment after the excluded one.
	*/
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "newpath" );
	for( i = exclude_segment + 1; i < to; i++ ) {
	  pt = (GlgObject) ( (GlgDynArray) pt_array ).array[ i % max_point_number ];
	  ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( GlgUtil.printf_std( "%.3f ", ( (GlgGDataPoint) pt ).xf_value.x + x_offset ) + GlgUtil.printf_std( i == exclude_segment + 1 ? "%.3f moveto\n" : "%.3f lineto\n", -( ( (GlgGDataPoint) pt ).xf_value.y + y_offset ) ) );
	}

	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "stroke" );
      }
    }
    else {
      /* Include all the segments ( no exclusions )
      */
      n = 1;
      // Points are pushed from index to - 1 down to from + 1, then the count and point from
      // follow; the procedure moves to that last pair and each lineto pops an earlier one, so the
      // path runs forward. With 4 points and open type 0 the pushes are 0, 3, 2, 1, then 4 and
      // point 0, tracing 0, 1, 2, 3, 0.
      for( i = 0; i < to - 1 - from; i++ ) {
	/* Fill in points in the reverse order ( close at [ 0 ] or begin at [ size - 1 ]
	*/
	pt = (GlgObject) ( (GlgDynArray) pt_array ).array[ ( to - 1 - i ) % max_point_number ];
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( GlgUtil.printf_std( "%.3f ", ( (GlgGDataPoint) pt ).xf_value.x + x_offset ) + GlgUtil.printf_std( "%.3f ", -( ( (GlgGDataPoint) pt ).xf_value.y + y_offset ) ) );
	// A line break after every fourth pair keeps output lines short; the whitespace has no effect
	// on the procedures.
	if( n % 4 == 0 )
	  ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println();
	n++;
      }

      // When the loop ran, i ends at to - 1 - from and this picks point from; when it did not run,
      // the index is to - 1, and a negative index falls back to the array's last element.
      if( to - 1 - i < 0 )
	pt = (GlgObject) ( (GlgDynArray) pt_array ).array[ ( (GlgDynArray) pt_array ).size - 1 ];
      else
	pt = (GlgObject) ( (GlgDynArray) pt_array ).array[ ( to - i - 1 ) % max_point_number ];

      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( Integer.toString( to - from - 1 ) + ( GlgUtil.printf_std( " %.3f ", ( (GlgGDataPoint) pt ).xf_value.x + x_offset ) + GlgUtil.printf_std( "%.3f ", -( ( (GlgGDataPoint) pt ).xf_value.y + y_offset ) ) ) );
      // The number written before the start point is to - from - 1, the count of lineto calls the
      // procedure repeats.
      switch( type ) {
      case 0 : 
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "dp" ); break;
      case 1 : 
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "fp" ); break;
      case 3 : 
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "cp" ); break;
      default : 
	GlgGlobal.ErrorHandler( "Invalid default case.", 1, null ); break;
      }
    }

    // Restores the cap only when the round-cap branch above changed it.
    if( saved_line_cap != -1 )
      PSSetLineCap( stream, saved_line_cap );
  }

  /**
   * Begins an empty path so a following clip or drawing call starts without points left from
   * earlier output.
   */
  static void PSNewClipPath( GlgObject stream )
  {
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "newpath" );
  }

  /**
   * Turns an object into the clip region according to its object_kind: kind 8 is written as a
   * polygon through the cp procedure with zero offsets, kind 15 clips to whatever path is current
   * in the output, kind 14 writes nothing, and any other kind goes to the error handler.
   */
  static void PSSetClipToObject( GlgObject stream, GlgObject object )
  {
    switch( object.object_kind ) {

    case 8 :
      PSpyDrawEdgeFill( stream, object, 0, 0, 3 ); 
      break;

    case 14 :
      /* Do nothing.
      */
      break;

    case 15 :
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "clip" );
      break;

    default :
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
      break;
    }
  }

  /**
   * Strokes the polygon as type 0, following its open type, tail count and excluded segment.
   */
  static void PSpyDrawEdge( GlgObject stream, GlgObject polygon, int x_offset, int y_offset )
  {
    PSpyDrawEdgeFill( stream, polygon, x_offset, y_offset, 0 );
  }

  /**
   * Fills the polygon as type 1; fewer than three points turn into an open stroke instead.
   */
  static void PSpyDrawFill( GlgObject stream, GlgObject polygon, int x_offset, int y_offset )
  {
    PSpyDrawEdgeFill( stream, polygon, x_offset, y_offset, 1 );
  }

  /**
   * Writes the characters str[first] through str[first + length - 1] at x, -y, painting them with
   * show, or adding their outlines to the current path with true charpath when charpath is set.
   * Rotation 2 turns the text -90 degrees and rotation 3 turns it 90 degrees about the anchor; any
   * other value writes it unrotated with a plain moveto.
   */
  static void PSDrawString( GlgObject stream, double x, double y, char[] str, int first, int length, int rotation, boolean charpath )
  {
    int pos, kpos;
    double angle;
    String str1;

    switch( rotation ) {
    case 2 :
      angle = -90.0;
      break;
    case 3 :
      angle = 90.0;
      break;
    default :
      angle = 0.0;
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", x ) + GlgUtil.printf_std( "%.3f moveto", -y ) );
      break;
    }

    // matrix currentmatrix leaves a copy of the current transformation on the operand stack;
    // translate and rotate then make the anchor the origin, and the setmatrix written after the
    // string pops that copy, undoing both.
    if( angle != 0.0 ) {
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "matrix currentmatrix" );

      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f ", x ) + GlgUtil.printf_std( "%.3f translate", -y ) );

      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( GlgUtil.printf_std( "%.3f rotate", angle ) );

      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "0.0 0.0 moveto" );
    }

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( "(" );

    /* Replace '(', ')' and '\' with '\(', '\)', and '\\' to be ps-friendly
    */
    pos = first;
    // Copies the text in pieces, writing a backslash before each parenthesis or backslash found
    // between pos and first + length, so the text a(b comes out as (a\(b) show; the loop ends once
    // the search returns -1.
    while( true ) {
      kpos = GlgUtil.array_index_of( str, pos, first + length, "()\\" );

      if( kpos == -1 ) {
	// The part after the last special character is kept in str1 and written together with the
	// closing parenthesis and operator.
	str1 = new String( str, pos, ( first + length ) - pos );
	break;
      }
      else {
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( new String( str, pos, kpos - pos ) + "\\" ); 
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( str[ kpos ] ); 
	pos = kpos + 1;
      }
    }

    if( !charpath )
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( str1 + ") show" );
    else
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( str1 + ") true charpath" );

    // Only the rotated cases left a matrix on the operand stack, so only they pop it with
    // setmatrix.
    switch( rotation ) {
    case 2 :
    case 3 :
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "setmatrix" );
    }
  }

  /**
   * Intersects the clip region with the rectangle from x1,y1 to x2,y2, y negated; clip can only
   * narrow the region, so a wider clip takes a grestore first, as PSPop provides.
   */
  static void PSSetClipping( GlgObject stream, int x1, int y1, int x2, int y2 )
  {
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "newpath" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( x1 ) + " " + Integer.toString( -y1 ) + " " + "moveto" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( x1 ) + " " + Integer.toString( -y2 ) + " " + "lineto" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( x2 ) + " " + Integer.toString( -y2 ) + " " + "lineto" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( x2 ) + " " + Integer.toString( -y1 ) + " " + "lineto" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( x1 ) + " " + Integer.toString( -y1 ) + " " + "lineto" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "closepath" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "clip" );
  }

  /**
   * A width of 0 is written as 1, and when the width already matches, nothing is written, so cap
   * and join are sent only together with a new width. cap 1 maps to PostScript butt cap 0 and any
   * other value to round cap 1; miter_join picks miter join 0, otherwise round join 1.
   */
  static void PSSetLineWidth( GlgObject stream, int line_width, int cap, boolean miter_join )
  {
    if( line_width == 0 )
      line_width = 1;

    if( ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_width == line_width )
      return;

    PSSetLineCap( stream, ( ( cap == 1 ) ? 0 : 1 ) );
    PSSetLineJoin( stream, ( ( miter_join ) ? 0 : 1 ) );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( line_width ) + " sw" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_width = line_width;
  }

  /**
   * Writes setlinecap only when the value differs from the top record's cached cap and then caches
   * it; values other than 0, 1 and 2 are reported through the error handler.
   */
  static void PSSetLineCap( GlgObject stream, int line_cap )
  {
    if( ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_cap == line_cap )
      return;

    switch( line_cap ) {
    case 0 :
    case 1 :
    case 2 :
      break;
    default :
      GlgGlobal.ErrorHandler( "Invalid line cap.", 1, null );
      break;
    }

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( line_cap ) + " setlinecap" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_cap = line_cap;
  }

  /**
   * Writes setlinejoin only when the value differs from the cached join and then caches it; values
   * other than 0, 1 and 2 are reported through the error handler.
   */
  static void PSSetLineJoin( GlgObject stream, int line_join )
  {
    if( ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_join == line_join )
      return;

    switch( line_join ) {
    case 0 :
    case 1 :
    case 2 :
      break;
    default :
      GlgGlobal.ErrorHandler( "Invalid line join.", 1, null );
      break;
    }

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( line_join ) + " setlinejoin" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_join = line_join;
  }

  /**
   * After reducing the code modulo 768, the remainder by 32 picks a dash pattern and the quotient
   * by 32 becomes the dash offset; 37 gives pattern 5 with offset 1, and pattern 0 means a solid
   * line.
   */
  static void PSSetLineType( GlgObject stream, int line_type )
  {
    int type_offset, type_number;

    type_offset = ( line_type % 768 ) / 32;
    type_number = ( line_type % 768 ) % 32;

    if( type_number == 0 )
      PSSetDashes( stream, null, 0, 0 );
    else
      PSSetDashes( stream, GlgGlobal.dash_array[ type_number ], GlgGlobal.dash_array[ type_number ].length, type_offset );
  }

  /**
   * Writes setdash through the sd procedure only when the pattern differs from the cached one,
   * then caches it by copying each element into the top record's own dash_list. A null list writes
   * [] 0; otherwise elements are joined with spaces as Java float text, so {4, 2} with offset 1
   * gives [4.0 2.0]1 sd.
   */
  static void PSSetDashes( GlgObject stream, float[] dash_list, int dash_length, int dash_offset  )
  {
    String str;
    int i;

    if( PSDashesDifferent( ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_list, ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_length, ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_offset, dash_list, dash_length, dash_offset ) ) {
      if( dash_list == null ) {
	str = "[] 0";
      }
      else {
	str = "[";
	for( i = 0; i < dash_length; i++ ) {
	  str += dash_list[ i ];
	  if( i < dash_length - 1 )
	    str += " ";
	}

	str += "]" + dash_offset;
      }

      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( str + " sd" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_offset = dash_offset;
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_length = dash_length;
      for( i = 0; i < dash_length; i++ )
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_list[ i ] = dash_list[ i ];
    }
  }

  /**
   * Writes the color with the sr procedure unless every component equals the cached one, then
   * copies it into the top record; the -1 components set in PSCreate make the first non-negative
   * color always differ.
   */
  static void PSSetColor( GlgObject stream, GlgPoint color )
  {
    if( ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.x == color.x && ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.y == color.y && ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.z == color.z )
      return;

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( GlgUtil.printf_std( "%.3f ", color.x ) + GlgUtil.printf_std( "%.3f ", color.y ) + GlgUtil.printf_std( "%.3f ", color.z ) );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "sr" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.CopyFrom( color );
  }

  /**
   * Selects a font and size, writing them only when the name or size differs from the cached pair;
   * a null or empty name is reported as a warning and replaced by a fixed default name, and a size
   * of zero or less becomes 12.
   */
  static void PSSetFont( GlgObject stream, String family, String font_name, int font_size )
  {
    if( font_name == null || font_name.length() == 0 ) {
      /* No PS font given. Fall back to Courier-Bold. */
      GlgGlobal.ErrorHandler( "Invalid PS font.", 2, null );
      font_name = "Courier-Bold";
    }

    if( font_size <= 0 ) {
      /* Font size has not been set. Go with something reasonable.
      */
      GlgGlobal.ErrorHandler( "Invalid PS font size.", 2, null );
      font_size = 12;
    }

    // The comparison uses equals when both names exist and reference identity otherwise, so a
    // cached null name never matches the non-null name the checks above guarantee.
    if( ( ( ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_name != null && font_name != null ? ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_name.equals( font_name ) : ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_name == font_name ) && ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_size == font_size ) )
      return;

    // The prolog defined slf or sf under this same level test, so the operand order matches the
    // procedure present: level 2 and above writes /Name 12 slf for selectfont, lower levels write
    // 12 /Name sf, whose exch brings the size back on top for scalefont.
    if( ( (GlgDDataValue) GlgGlobal.ps_level ).value >= 2.0 )
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/" + font_name + " " + Integer.toString( font_size ) + " slf" );
    else 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( font_size ) + " /" + font_name + " sf" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_name = font_name;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_size = font_size;
  }

  /**
   * Computes scales and centering offsets mapping a reference window of ref_width by ref_height
   * units into the printable area of a page. The print fields arrive as fractions of the page and
   * leave in page units; the scales fill that area and, unless stretching is on, the larger of the
   * two is reduced so both end up equal.
   */
  static void PSMapPage( int ref_width, int ref_height, int page_width, int page_height, GlgPSPageInfo ps_info )
  {
    double page_aspect, ref_aspect, saved_print_width, saved_print_height;

    /* Make sure no division by 0 will occur.
    */
    if( ref_width == 0 )
      ref_width = 1;

    if( ref_height == 0 )
      ref_height = 1;

    // For a 400 by 300 window on a 612 by 792 page with both print fractions 0.9, x_scale is 612 *
    // 0.9 / 400 = 1.377 and y_scale is 792 * 0.9 / 300 = 2.376.
    ps_info.x_scale = page_width * ps_info.print_width / ref_width;
    ps_info.y_scale = page_height * ps_info.print_height / ref_height;

    if( !GlgGlobal.ps_stretch ) {
      /* If not stretch, preserve the aspect ratio of the reference window.
      */
      page_aspect = ( (double) page_width / page_height ) * ( ps_info.print_width / ps_info.print_height );
      ref_aspect = (double) ref_width / ref_height;
      // In that example page_aspect 0.773 is below ref_aspect 1.333, so y_scale is multiplied by
      // 0.580 and becomes 1.377, matching x_scale.
      if( page_aspect > ref_aspect )
	ps_info.x_scale /= ( page_aspect / ref_aspect );
      else if( page_aspect < ref_aspect )
	ps_info.y_scale *= ( page_aspect / ref_aspect );
    }

    // The fractions now become page units; the example's print area is 550.8 by 712.8.
    saved_print_width = ps_info.print_width;
    saved_print_height = ps_info.print_height;
    ps_info.print_width = saved_print_width * page_width;
    ps_info.print_height = saved_print_height * page_height;
    ps_info.print_x = ps_info.print_x * page_width;
    ps_info.print_y = ps_info.print_y * page_height;

    /* Delta offsets are used to center ref window inside the print window
    ** with respect to its printable size.
    */
    ps_info.delta_x = ( ps_info.print_width - ref_width * ps_info.x_scale ) / 2.0;
    // In the example the width is filled exactly, so delta_x is 0, while delta_y is (712.8 - 300 *
    // 1.377) / 2 = 149.85.
    ps_info.delta_y = ( ps_info.print_height - ref_height * ps_info.y_scale ) / 2.0;
  }

  /**
   * Writes the page orientation and the mapping of the window into the printable area, ends the
   * setup section and starts the page, then pushes a level, paints the window background and
   * border and clips to the border's inside. PSUnmapPrimaryWindow must follow to pop that level
   * before PSDestroy.
   */
  static void PSMapPrimaryWindowToPage( GlgObject stream, int win_width, int win_height, int win_border_width, GlgPoint win_fill_color, GlgPoint win_border_color, int page_width, int page_height, double print_x, double print_y, double print_width, double print_height )
  {
    double x_scale = 0.0, y_scale = 0.0, delta_x = 0.0, delta_y = 0.0;
    int swap;
    GlgPSPageInfo ps_info;

    // For landscape the output is turned 90 degrees and shifted by the page width, after which
    // width and height swap so the mapping below works in the turned frame.
    if( !( GlgGlobal.ps_portrait ) ) {
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "90 rotate" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "0 " + Integer.toString( -page_width ) + " translate" );
      swap = page_width;
      page_width = page_height;
      page_height = swap;
    }

    // PSMapPage fills and rescales the record in place, and its results are copied back into the
    // locals used below.
    ps_info = new GlgPSPageInfo( print_x, print_y, print_width, print_height, x_scale, y_scale, delta_x, delta_y );
    PSMapPage( win_width, win_height, page_width, page_height, ps_info );
    // The translate written next puts the origin at page_height - 1 - (print_y + delta_y), so
    // print_y counts from the top of the page and drawing, which negates y, extends downward from
    // there.
    print_x = ps_info.print_x;
    print_y = ps_info.print_y;
    print_width = ps_info.print_width;
    print_height = ps_info.print_height;
    x_scale = ps_info.x_scale;
    y_scale = ps_info.y_scale;
    delta_x = ps_info.delta_x;
    delta_y = ps_info.delta_y;

    /* Translate to lower left corner of the printable area.
    */
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Double.toString( print_x + delta_x ) + " " + Double.toString( page_height - 1 - ( print_y + delta_y ) ) + " translate" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Double.toString( x_scale ) + " " + Double.toString( y_scale ) + " scale" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%EndSetup" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println();

    /* Mark the begining of the page.
    */
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%Page: main 1" );

    // The level pushed here is the one PSUnmapPrimaryWindow pops; clipping to the interior keeps
    // later drawing off the border.
    PSPush( stream, 0, 0 );
    PSDrawWindow( stream, win_width, win_height, win_border_width, win_fill_color, win_border_color );
    PSSetClipping( stream, win_border_width, win_border_width, win_width - win_border_width, win_height - win_border_width );
  }

  /**
   * Pops the level pushed by PSMapPrimaryWindowToPage, bringing the stack back to the depth of 1
   * that PSDestroy checks, then writes showpage and the trailer comment.
   */
  static void PSUnmapPrimaryWindow( GlgObject stream )
  {
    PSPop( stream );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "showpage" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%Trailer" );
  }

  /**
   * Pushes a level translated by x, -y so a nested window draws from its own top-left corner, then
   * paints it and clips to its interior; PSUnmapSecondaryWindow pops the level, and its grestore
   * drops that clip again.
   */
  static void PSMapSecondaryWindow( GlgObject stream, int x, int y, int win_width, int win_height, int win_border_width, GlgPoint win_fill_color, GlgPoint win_border_color )
  {
    PSPush( stream, x, -y );
    PSDrawWindow( stream, win_width, win_height, win_border_width, win_fill_color, win_border_color );
    PSSetClipping( stream, win_border_width, win_border_width, win_width - win_border_width, win_height - win_border_width );
  }

  static void PSUnmapSecondaryWindow( GlgObject stream )
  {
    PSPop( stream );
  }

  /**
   * Paints a window's background and optional border inside its own pushed level, so the join,
   * width, dash and color changes end with the call. The rectangle follows the middle of the
   * border: with border 4 and width 100 it spans x 2 to 98, and a 4-wide stroke covers 0 to 4 and
   * 96 to 100.
   */
  static void PSDrawWindow( GlgObject stream, int win_width, int win_height, int win_border_width, GlgPoint win_fill_color, GlgPoint win_border_color )
  {
    int xp, yp, wwp, whp;

    PSPush( stream, 0, 0 );

    /* Leave out the border, draw from the middle of the border.

    Rectangle x, y, width, height = b/2,   b/2,   w-b, h-b
    */
    xp = win_border_width / 2;
    yp = win_border_width / 2;
    wwp = win_width - win_border_width;
    whp = win_height - win_border_width;

    // Miter join 0 gives the border stroke sharp corners.
    PSSetLineJoin( stream, 0 );

    /* Fill in the background.
    */
    PSSetColor( stream, win_fill_color );
    PSDrawFillRectD( stream, xp, yp, wwp, whp, 1 );

    /* Draw window border if it is wider than 0.
    */
    if( win_border_width != 0 ) {
      // cap 1 maps to butt caps and true to miter joins in PSSetLineWidth; clearing dashes makes
      // the border solid.
      PSSetLineWidth( stream, win_border_width, 1, true );
      PSSetDashes( stream, null, 0, 0 );

      PSSetColor( stream, win_border_color );
      PSDrawFillRectD( stream, xp, yp, wwp, whp, 0 );
    }

    PSPop( stream );
  }

  /**
   * Opens file_name and returns a stream holding one state record, or null when the file cannot be
   * opened. It writes the header comments, the prolog unless ps_debug is set, and a setup section
   * whose initial width, join, dash, color and font calls turn the unknown cached state into known
   * state; PSMapPrimaryWindowToPage later closes that setup section.
   */
  static GlgObject PSCreate( String file_name )
  {
    GlgObject stream;
    FileOutputStream file_stream;
    BufferedOutputStream out_stream;

    try {
      file_stream = new FileOutputStream( file_name );
    }
    catch ( IOException e ) {
      GlgGlobal.ErrorHandler( "Can't open file <" + file_name + "> for writing.", 2, null );
      return null;
    }

    out_stream = new BufferedOutputStream( file_stream );

    if( out_stream == null )
      return null;

    // The dynamic array is the state stack; its last element is the current level.
    stream = new GlgDynArray( 1, 0, 0 );

    ( (GlgContainer) stream ).Add( new GlgPSStreamData(), 0, 0, null, null ); /* Allocate memory for top of stack. */

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file = new PrintWriter( out_stream );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%!PS-Adobe-2.0 EPSF-2.0" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%Creator: GenericLogic" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%BoundingBox: 0 0 612 792" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%Orientation: Portrait" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%Pages: 1" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%EndComments" );
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println();

    /* Initialize the stream data to indicate that we don't know anything yet.
    */
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_width = -1;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_cap = -1;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).line_join = -1;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_offset = -1;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).dash_length = -1;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.x = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.y = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.z = -1.0;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_name = null;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_size = -1;

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).translate_x = 0;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).translate_y = 0;

    // dp, fp and cp take pairs to draw to, their count and a start point; dl takes endpoint pairs
    // with a count; da, fa and ca take arc operands; when ps_debug is set none of them are
    // defined.
    if( !GlgGlobal.ps_debug ) {
      /* Prolog defining the abbreviated procedures used in the output.
      */
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%BeginProlog" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/dp { newpath moveto {lineto} repeat stroke } def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/fp { newpath moveto {lineto} repeat fill } def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/cp { newpath moveto {lineto} repeat clip } def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/dl { { newpath moveto lineto stroke } repeat } def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/da { newpath arc stroke } def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/fa { newpath arc fill } def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/ca { newpath arc clip } def" );
      // Only one font procedure is defined, chosen by the same level test PSSetFont uses.
      if( ( (GlgDDataValue) GlgGlobal.ps_level ).value >= 2.0 )
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/slf {selectfont} def" );
      else
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/sf  { findfont exch scalefont setfont } def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/sr {setrgbcolor} def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/sg {setgray} def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/sd {setdash} def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "/sw {setlinewidth} def" );
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%EndProlog" );  
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println();
    }

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "%%BeginSetup" );

    /* Set initial default values by calling the "set" fuctions. This makes
    ** the state of the stream known.
    */
    PSSetLineWidth( stream, 1, 1, false );
    // PSSetLineWidth above already set cap 0 and round join 1, so this call finds the join cached
    // and writes nothing.
    PSSetLineJoin( stream, 1 );
    PSSetDashes( stream, null, 0, 0 );

    GlgPoint temp_color;
    // The black point comes from the shared object cache and goes back right after PSSetColor
    // copies its components.
    temp_color = GlgUtil.NewPointValue( 0.0, 0.0, 0.0 );
    PSSetColor( stream, temp_color );
    if( temp_color != null ) {
      GlgUtil.FreeCacheObject( temp_color, 3 );
      temp_color = null;
    }

    // Size 15 with the named font becomes the starting font.
    PSSetFont( stream, null, "Times-Roman", 15 );

    return stream;
  }

  /**
   * Returns true when no write error occurred. A depth other than 1 means a PSPush was left
   * without its PSPop and is reported. PrintWriter.checkError flushes the buffered output and
   * reports any earlier failure, which is why it runs before close.
   */
  static boolean PSDestroy( GlgObject stream )
  {
    boolean ret;

    if( ( (GlgDynArray) stream ).size != 1 )
      GlgGlobal.ErrorHandler( "Invalid stream depth.", 1, null );

    ret = !( ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.checkError() );

    if( !ret )
      GlgGlobal.ErrorHandler( "Error writing PostScript file.", 2, null );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.close();

    stream = null;

    return ret;
  }

  /**
   * The viewport is kept only in the top record, so the next PSPop discards it.
   */
  static void PSSetViewport( GlgObject stream, GlgObject viewport )
  {
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).viewport = viewport;
  }

  /**
   * Writes gsave, appends a record copied from the parent so the cached settings still describe
   * the output state, and writes a translate when either offset is nonzero. The offsets are kept
   * in the new record so PSPop can write the reverse translate.
   */
  static void PSPush( GlgObject stream, int translate_x, int translate_y )
  {
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "gsave" );
    ( (GlgContainer) stream ).Add( new GlgPSStreamData(), 0, 0, null, null );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).CopyFrom( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 2 ] );

    if( translate_x != 0 || translate_y != 0 )
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( translate_x ) + " " + Integer.toString( translate_y ) + " translate" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).translate_x = translate_x;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).translate_y = translate_y;
  }

  /**
   * Writes the reverse of the level's translate, removes the top record so the parent's cached
   * settings apply again, and then writes grestore through the record now on top, closing the
   * gsave written by PSPush.
   */
  static void PSPop( GlgObject stream )
  {
    int tx, ty;

    tx = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).translate_x;
    ty = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).translate_y;

    if( tx != 0 || ty != 0 )
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( Integer.toString( -tx ) + " " + Integer.toString( -ty ) + " translate" );

    ( (GlgContainer) stream ).Delete( 0, 0, null, false, null, null );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "grestore" );
  }

  /**
   * Returns true when the settings differ in length, offset or any element; elements are read only
   * when both lengths are equal and positive, so null lists with length 0 or -1 compare without
   * being indexed.
   */
  static boolean PSDashesDifferent( float[] dash_list1, int dash_length1, int dash_offset1, float[] dash_list2, int dash_length2, int dash_offset2 )
  {
    int i;

    if( dash_length1 != dash_length2 || dash_offset1 != dash_offset2 )
      return true;

    for( i = 0; i < dash_length1; i++ )
      if( dash_list1[ i ] != dash_list2[ i ] )
	return true;

    return false;
  }

  /**
   * Writes a raster with its top-left corner at x, y and one drawing unit per pixel, as 8-bit RGB
   * hex data read inline. At PostScript level 3 with an image object, a transparent color is
   * looked for; if found, the image goes out as a type 4 dictionary whose MaskColor leaves those
   * pixels unpainted, otherwise colorimage paints every pixel.
   */
  static void PSDrawPixmap( GlgObject stream, GlgObject image, Image pixmap, int width, int height, double x, double y )
  {
    PixelGrabber grabber = null;
    IndexColorModel index_color_model;
    int[] buffer;
    int r, g, b, a, i, j, pixel, trans_pixel = 0, line_length;
    PrintWriter file;
    int trans_red = 0, trans_green = 0, trans_blue = 0;
    boolean use_color_key, use_transparency_flag;
    boolean ps_level_3 = ( (GlgDDataValue) GlgGlobal.ps_level ).value >= 3.0;

    use_color_key = ps_level_3;

    /* Use the size and pixmap of the image object if one is given.
    */
    if( image != null ) {
      // An image object overrides the width, height and pixmap arguments.
      width = ( (GlgImage) image ).width;
      height = ( (GlgImage) image ).height;
      pixmap = ( (GlgImage) image ).pixmap;
    }

    use_transparency_flag = false;  /* Whether need to use transparent color key for printing this image.
				    */

    if( image != null && use_color_key ) {
      /* Find out if the original pixmap had a transparent color.
      ** If present, pass it along to the printer in the color mask map.
      */
      GlgPoint trans_color = null;
      trans_color = (GlgPoint) GlgUtil.GetCacheObject( 3 );

      // The image's own transparent color is tried first; failing that, one pixel of the
      // underlying pixmap is grabbed with forceRGB false, so the grabber reports the source's own
      // color model.
      if( GlgXImage.imGetTransparentColor( image, trans_color ) ) {
	use_transparency_flag = true;
	trans_red = (int) trans_color.x;
	trans_green = (int) trans_color.y;
	trans_blue = (int) trans_color.z;
      }

      if( !use_transparency_flag ) {
	/* Try to determine transparency by grabbing a pixel and getting its color model. If the color model is IndexColorModel with a transparent pixel, use it.
	*/
	grabber = new PixelGrabber( ( (GlgImage) ( (GlgImage) image ).real_image ).pixmap, 0, 0, 1, 1, false );

	try {
	  grabber.grabPixels();
	}
	catch ( InterruptedException e ) {
	  GlgGlobal.ErrorHandler( "Can't grab pixels to determine tranparency.", 1, null );
	  grabber = null;
	}

	if( grabber != null ) {
	  ColorModel color_model;
	  color_model = grabber.getColorModel();

	  if( color_model != null && color_model instanceof IndexColorModel ) {
	    index_color_model = (IndexColorModel) color_model;

	    // getTransparentPixel returns -1 when the palette has no transparent entry.
	    trans_pixel = index_color_model.getTransparentPixel();
	    if( trans_pixel != -1 ) {
	      use_transparency_flag = true;
	      trans_red = ( index_color_model.getRed( trans_pixel ) );
	      trans_green = ( index_color_model.getGreen( trans_pixel ) );
	      trans_blue = ( index_color_model.getBlue( trans_pixel ) );
	    }
	  }
	}
      }

      // The cached point goes back to the cache whether or not a color was found.
      if( trans_color != null ) {
	GlgUtil.FreeCacheObject( trans_color, 3 );
	trans_color = null;
      }
    }

    /* Grab the raster before writing the image header.
    */
    buffer = new int[ width * height ];

    // This constructor fills buffer in the default ARGB form, one int per pixel in row order with
    // a scan width of width.
    grabber = new PixelGrabber( pixmap, 0, 0, width, height, buffer, 0, width );
    try {
      grabber.grabPixels();
    }
    catch ( InterruptedException e ) {
      GlgGlobal.ErrorHandler( "Interrupted grabbing pixels for printing!", 2, null );
      return;
    }

    // An aborted grab returns before anything is written, so no image header is left without its
    // data.
    if( ( grabber.getStatus() & ImageObserver.ABORT ) != 0 ) {
      GlgGlobal.ErrorHandler( "Pixel grabbing for printing aborted or errored.", 1, null );
      return;
    }

    file = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file;

    file.println( "gsave" );
    // picstr holds one row of three bytes per pixel, the amount each readhexstring call fills.
    file.println( "/picstr " + ( width * 3 ) + " string def" );
    file.println( x + " " + -( y + height ) + " translate" );  /* Bottom left corner of the image. */
    file.println( width + " " + height + " scale" );  /* Scale x and y into the image extents. */
    if( !use_transparency_flag ) {
      /* Non-indexed or opaque images.
      */
      file.println( "" + width + " " + height + " " + "8" );  /* Image size, bits. */
      // The negative height with offset height maps image row 0 to the top of the unit square,
      // since image data otherwise starts at the bottom.
      file.println( "[" + width + " 0 0 " + -height + " 0 " + height + "]" );  /* Transformation matrix. */
      file.println( "{currentfile picstr readhexstring pop}" );  /* Procedure returning image data, hex string as input. */
      // false selects one interleaved data source and 3 is the number of color components.
      file.println( "false 3 colorimage" );
    }
    else {
      /* Images with a transparent color.
      */
      file.println( "/DeviceRGB setcolorspace\n" );
      file.println( "<<" );
      file.println( "/ImageType 4" );  /* We exploit a color key mask. */
      file.println( "/Width " + width );  /* Image width in pixels. */
      file.println( "/Height " + height );  /* Image height in pixels. */
      file.println( "/BitsPerComponent 8" );  /* Number of bits per component. */
      // A decode range of 0 to 1 per component keeps the byte values as they are, and MaskColor is
      // matched against the raw 0..255 samples, so the key is written as integers.
      file.println( "/Decode [0 1 0 1 0 1]" );
      file.println( "/ImageMatrix [" + width + " 0 0 " + -height + " 0 " + height + "]" );  /* Transformation matrix. */
      file.println( "/DataSource {currentfile picstr readhexstring pop}" );
      file.println( "/MaskColor [" + trans_red + " " + trans_green + " " + trans_blue + " ]" );
      file.println( ">>" );
      file.println( "image" );
    }

    /* Write out the raster.
    */
    line_length = 0;
    pixel = 0;
    for( j = 0; j < height; j++ ) {
      for( i = 0; i < width; i++, pixel++ ) {

	// Multiplying by 0xff and dividing by 0xff leaves each 0..255 component unchanged; alpha is
	// extracted the same way.
	r = ( ( buffer[ pixel ] >> 16 ) & 0xff ) * 0xff / 0xff;
	g = ( ( buffer[ pixel ] >> 8 ) & 0xff ) * 0xff / 0xff;
	b = ( ( buffer[ pixel ] >> 0 ) & 0xff ) * 0xff / 0xff;

	a = ( ( buffer[ pixel ] >> 24 ) & 0xff ) * 0xff / 0xff;

	// Fully transparent pixels are written as the key color so the mask hides them whatever RGB
	// they stored.
	if( use_transparency_flag && a == 0 ) {
	  r = trans_red;
	  g = trans_green;
	  b = trans_blue;
	}

	/* Dump into hex representation.
	*/
	file.print( "" + ( r / 16 < 10 ? (char) ( '0' + r / 16 ) : (char) ( 'a' + r / 16 - 10 ) ) + ( r % 16 < 10 ? (char) ( '0' + r % 16 ) : (char) ( 'a' + r % 16 - 10 ) ) + ( g / 16 < 10 ? (char) ( '0' + g / 16 ) : (char) ( 'a' + g / 16 - 10 ) ) + ( g % 16 < 10 ? (char) ( '0' + g % 16 ) : (char) ( 'a' + g % 16 - 10 ) ) + ( b / 16 < 10 ? (char) ( '0' + b / 16 ) : (char) ( 'a' + b / 16 - 10 ) ) + ( b % 16 < 10 ? (char) ( '0' + b % 16 ) : (char) ( 'a' + b % 16 - 10 ) ) );

	// Each pixel is six lowercase hex digits, two per component; r 200, g 16, b 5 give c81005.
	line_length += 6;

	// A newline once the count reaches 70 ends each line after 12 pixels, or 72 digits,
	// independent of row boundaries; readhexstring skips the newlines.
	if( line_length >= 70 ) {
	  line_length = 0;
	  file.println();
	}
      }
    }

    // Ends a partly filled last line before grestore.
    file.println();
    file.println( "grestore" );
  }

  /**
   * Writes gsave and copies the top record's color and font into the static slot without changing
   * the stack depth; only one save can be pending at a time.
   */
  static void PSSave( GlgObject stream )
  {
    /* Save color and graphic state.
    */
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "gsave" );

    saved_red = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.x;
    saved_green = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.y;
    saved_blue = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.z;

    saved_font_size = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_size;
    saved_font_name = ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_name;
  }

  /**
   * Must follow a PSSave on the same level: grestore undoes any color or font written since, and
   * copying the saved values back keeps later PSSetColor and PSSetFont calls from skipping a
   * change they need.
   */
  static void PSRestore( GlgObject stream )
  {
    /* Restore color and graphic state.
    */
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "grestore" );

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.x = saved_red;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.y = saved_green;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).color.z = saved_blue;

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_size = saved_font_size;
    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).font_name = saved_font_name;
    // Clears the static name once it has been copied back.
    saved_font_name = null;
  }

  /**
   * Strokes, fills or clips to a polygon from integer arrays with y negated, action 0, 1 and 3
   * picking dp, fp and cp; fewer than two points write nothing. Points go out in reverse so the
   * procedure starts at point 0: with size 3 it writes p2 p1, then 2 and p0, giving moveto p0,
   * lineto p1, lineto p2.
   */
  static void PSDrawFillPolygon( GlgObject stream, int[] x_array, int[] y_array, int size, int action )
  {
    int i, n;

    if( size < 2 )
      return;

    /* Dump the polygon points in reverse order ( close at [ 0 ] or begin at [ size - 1 ]
    */
    n = 1;
    for( i = size - 1; i > 0; i-- ) {
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( "" + x_array[ i ] + " " + -y_array[ i ] + " " );
      // A line break follows every fourth pair except right before the count, keeping lines short.
      if( n % 4 == 0 && i != 1 )
	( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println();
      n++;
    }

    ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.print( "" + ( size - 1 ) + " " + x_array[ 0 ] + " " + -y_array[ 0 ] + " " );

    switch( action ) {
    case 0 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "dp" ); break;
    case 1 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "fp" ); break;
    case 3 : 
      ( (GlgPSStreamData) ( (GlgDynArray) stream ).array[ ( (GlgDynArray) stream ).size - 1 ] ).file.println( "cp" ); break;
    default : 
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null ); break;
    }
  }
}
