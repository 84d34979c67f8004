/*
 * Loads fonts, measures text and draws text objects on Glg screens. Reference fonts are resolved
 * by foLoad to shared real fonts kept in GlgGlobal.font_array, with usage counts; a real font
 * holds the AWT Font, its metrics and a PostScript name. txDraw reads a text object's string,
 * font, direction and anchoring, splits the string into lines with the
 * GetNextLineStart/GetLineLength pair, and sends glyphs to an AWT Graphics, a gradient clip or a
 * PostScript context, depending on the screen's stream type. Helpers fit strings into a box by
 * truncation or word wrapping, map picks to cursor positions and scroll text horizontally. Static
 * scratch buffers and an offscreen graphics are shared, so the methods that write them are
 * synchronized on the class.
 */
package com.syrilor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

class GlgXText {

    /**
     * Offscreen 3 by 3 image and its Graphics, created once by SetTextGraphics and used only to
     * get FontMetrics in foSetFontMetrics.
     */
    static Image txImage;
    static Graphics txGraphics;

    /**
     * Scratch buffer for GetTruncatedString. It only grows, in multiples of 128 chars, and
     * text_buffer_length records its capacity.
     */
    static char[] text_buffer = null;
    static int text_buffer_length = 0;
    /**
     * Scratch buffer for measuring one line or word with QueryStringExtent. GetTruncatedString and
     * GetWrappedString share it, and it grows in steps of 128 chars.
     */
    static char[] line_buffer = null;
    static int line_buffer_length = 0;
    /**
     * Output buffer of GetWrappedString, sized at twice the input length plus 10 to leave room for
     * the newlines and dots that wrapping inserts.
     */
    static char[] wrap_buffer = null;
    static int wrap_buffer_length = 0;

    /**
     * Returns the real font for a font object. A reference font is matched by its java name
     * against the real fonts already loaded; on a miss a new real font is cloned and registered.
     * Either way the reference is attached and the real font's usage count rises by one. A
     * non-reference font is loaded itself and returned, without any count.
     */
    static GlgObject foLoad( GlgObject font, GlgObject screen )
    {
	if( ((GlgFont)font).is_reference ) {
	    // foMatch must run first: on a miss it copies the java name into font.full_name, and
	    // foAddRealFont then moves that name onto the new real font.
	    GlgObject real_font = foMatch( font );
	    if( real_font == null )
		real_font = foAddRealFont( font, screen );
	    foAttachToRealFont( font, real_font );
	    return real_font;
	}
	else return foRealLoad( font );
    }

    /**
     * Reverses foLoad: a reference gives up its hold on the shared real font, while a
     * non-reference font drops its AWT Font.
     */
    static void foUnload( GlgObject font )
    {
	if( ((GlgFont)font).is_reference )
	    foDetachFromRealFont( font );
	else foRealUnload( font );
    }

    /**
     * Each attach must be paired with one foDetachFromRealFont, or the real font's usage count
     * never returns to zero.
     */
    static void foAttachToRealFont( GlgObject font, GlgObject real_font )
    {
	((GlgFont)font).real_font = real_font;
	((GlgFont)real_font).usage_count++;
    }

    static void foDetachFromRealFont( GlgObject font )
    {
	GlgObject real_font;

	real_font = ((GlgFont)font).real_font;
	// A font that is not attached is ignored, so a second detach does not decrement the count
	// again.
	if( real_font == null )
	    return;

	((GlgFont)font).real_font = null;

	((GlgFont)real_font).usage_count--;
	// When the last reference is gone, the real font is reset and removed from the global font
	// array.
	if( ((GlgFont)real_font).usage_count == 0 ) {
	    real_font.obSoftResetLong( false );
	    if( !GlgUtil.cpDeleteObject( GlgGlobal.font_array, real_font ) ) {
	    }
	}
    }

    /**
     * Linear search of GlgGlobal.font_array for a real font whose java name string equals the
     * given font's; two null names also count as equal. The array is either a GlgList (object_kind
     * 10), walked through its current-index cursor, or a GlgDynArray indexed directly. The cursor
     * is therefore reset before the loop. On a miss it stores the name in full_name and returns
     * null.
     */
    static GlgObject foMatch( GlgObject font )
    {
	int i;
	GlgObject f_font, font_array = GlgGlobal.font_array;
	// count is read up front from whichever container type is present.
	int count = font_array.object_kind == 10 ? ((GlgList)font_array).size : ((GlgDynArray)font_array).size;

	if( font_array.object_kind == 10 )
	    ((GlgList)font_array).current_index = ((GlgList)font_array).start;
	else ((GlgDynArray)font_array).current_index = -1;
	for( i = 0; i < count; i++ ) {
	    f_font = (GlgObject) (font_array.object_kind == 10 ?
			 ((GlgList)font_array).lsGetElemSetNext() : ((GlgDynArray)font_array).array[++((GlgDynArray)font_array).current_index]);
	    if( ((GlgSDataValue) ((GlgDataPoint)((GlgFont)f_font).java_name_obj).data_obj).value != null &&
	        ((GlgSDataValue) ((GlgDataPoint)((GlgFont)font).java_name_obj).data_obj).value != null ?
		   ((GlgSDataValue) ((GlgDataPoint)((GlgFont)f_font).java_name_obj).data_obj).value.
		     equals( ((GlgSDataValue)((GlgDataPoint)((GlgFont)font).java_name_obj).data_obj).value ) :
		   ((GlgSDataValue) ((GlgDataPoint)((GlgFont)f_font).java_name_obj).data_obj).value ==
		   ((GlgSDataValue) ((GlgDataPoint)((GlgFont)font).java_name_obj).data_obj).value ) {
		return f_font;
	    }
	}

	((GlgFont)font).full_name = ((GlgSDataValue) ((GlgDataPoint)((GlgFont)font).java_name_obj).data_obj).value;
	return null;
    }

    /**
     * Clones the reference font into a standalone real font and moves the full name that foMatch
     * set onto the clone, clearing it on the reference. It then sets the clone up, measures it on
     * the screen and adds it to the global font array.
     */
    static GlgObject foAddRealFont( GlgObject font, GlgObject screen )
    {
	GlgObject real_font;

	real_font = font == null ? null : font.obCloneTop( 2, null );

	((GlgFont)real_font).is_reference = false;
	((GlgFont)real_font).full_name = ((GlgFont)font).full_name;
	((GlgFont)font).full_name = null;

	GlgHIUtil.obSetup( real_font );

	foSetFontMetrics( real_font, screen );

	((GlgContainer)GlgGlobal.font_array).Add( real_font, 0, 0, null, null );

	return real_font;
    }

    /**
     * Builds the AWT Font from full_name in the form family[-style][-size]. "Serif-bold-14" gives
     * Serif, BOLD, 14. "Dialog-16" gives PLAIN 16, because an unknown style string is tried again
     * as the size. "Dialog-bold" keeps size 12. "Dialog-x" reports an error and keeps PLAIN 12.
     * The method also sets is_monospaced from the family prefix, a standard PostScript font name
     * and pixel_size.
     */
    static GlgObject foRealLoad( GlgObject font )
    {
        String full_name, family = null, style_string, size_string;
        int indx, indx2, style = Font.PLAIN, size = 12;
        Font font_object;

	// A null name is fatal: the error is reported and the process exits.
	if( ((GlgFont)font).full_name == null ) {
	    GlgGlobal.ErrorHandler( "Null font name.", 2, null );
	    System.exit(1);
	}

        full_name = ((GlgFont) font).full_name;
        indx = full_name.indexOf( '-' );
        // With no dash the whole name is the family, with PLAIN style and size 12.
        if( indx == -1 ) {
            family = full_name;
        }
        else {
            family = full_name.substring( 0, indx );
            indx++;
            indx2 = indx == full_name.length() ? -1
                        : full_name.indexOf( '-', indx + 1 );

            /* See if style and size were defined */
            if( indx2 == -1 || indx2 == full_name.length()-1 ) {
                // Only one field follows the family. It is tried as a style and, if it is not a
                // style, it becomes the size; size_string starts at 12.
                style_string = full_name.substring( indx );
                size_string = "12";
            }
            else {
                // Two fields: the style lies between the dashes and the size follows the second
                // dash.
                style_string = full_name.substring( indx, indx2 );
                size_string = full_name.substring( indx2+1 );
            }

            if( style_string.equalsIgnoreCase( "plain" ) )
                style = Font.PLAIN;
            else if( style_string.equalsIgnoreCase( "bold" ) )
                style = Font.BOLD;
            else if( style_string.equalsIgnoreCase( "italic" ) )
                style = Font.ITALIC;
            else if( style_string.equalsIgnoreCase( "bolditalic" ) )
                style = Font.BOLD + Font.ITALIC;
            else size_string = style_string;

            // If the style matched nothing, size_string now holds the style text, which is how
            // "Dialog-16" parses as size 16. A failed parse reports an error and size stays 12.
            try {
                size = Integer.parseInt( size_string );
            } catch( NumberFormatException e ) {
	        GlgGlobal.ErrorHandler( "Invalid style or size defined, using defaults.",
                                        2, null );
            }
        }

        ((GlgFont) font).font_object = new Font( family, style, size );
        if( ((GlgFont) font).font_object == null ) {
            GlgGlobal.ErrorHandler( "Can't load font <" + ((GlgFont) font).full_name + ">.",
                                    2, null );
            ((GlgFont)font).font_object = new Font( "Monospaced", Font.PLAIN, 12 );
            ((GlgFont) font).full_name = "Monospaced-plain-12";

            if( ((GlgFont) font).font_object == null ) {
                GlgGlobal.ErrorHandler( "Can't load default font.",
                                        2, null );
                System.exit(1);
            }

        }

	((GlgFont) font).is_monospaced = family.startsWith( "monospaced" ) ||
	                                 family.startsWith( "Monospaced" ) ||
	                                 family.startsWith( "MONOSPACED" );

	// The PostScript name follows the family prefix: Serif maps to the Times faces, SansSerif to
	// Helvetica and every other family to Courier. Each picks its bold or italic variant from the
	// AWT Font.
	font_object = ((GlgFont) font).font_object;
	String ps_name;

	if( family.startsWith( "Serif" ) ) {
	    if( font_object.isBold() ) {
	        if( font_object.isItalic() )
	            ps_name = "Times-BoldItalic";
	        else ps_name = "Times-Bold";
	    }
	    else {
	        if( font_object.isItalic() )
	    	    ps_name = "Times-Italic";
	        else ps_name = "Times-Roman";
	    }
	}
	else if( family.startsWith( "SansSerif" ) ) {
	    if( font_object.isBold() ) {
	        if( font_object.isItalic() )
	            ps_name = "Helvetica-BoldOblique";
	        else ps_name = "Helvetica-Bold";
	    }
	    else {
	        if( font_object.isItalic() )
	    	    ps_name = "Helvetica-Oblique";
	        else ps_name = "Helvetica";
	    }
	}
	else { // Any other family
	    if( font_object.isBold() ) {
	        if( font_object.isItalic() )
	            ps_name = "Courier-BoldOblique";
	        else ps_name = "Courier-Bold";
	    }
	    else {
	        if( font_object.isItalic() )
	    	    ps_name = "Courier-Oblique";
	        else ps_name = "Courier";
	    }
	}
	((GlgFont)font).ps_name = ps_name;
	((GlgFont)font).pixel_size = font_object.getSize();

	if( font_object == null ) return null;
	return font;
    }

    /**
     * Fills the font's metrics from the shared offscreen graphics. Ascent and descent are the
     * font's maximum values and height is their sum; width is the advance of 'W', which the rest
     * of the file uses as the per-character cell for monospaced fonts and for scroll steps.
     * Example: max ascent 12 and max descent 4 give height 16. It is synchronized because
     * txGraphics is shared static state.
     */
    synchronized static void foSetFontMetrics( GlgObject font, GlgObject screen )
    {
        Font font_object;

	font_object = ((GlgFont)font).font_object;
        // A font without an AWT Font keeps whatever metrics it already had.
        if( font_object == null )
            return;

	if( txGraphics == null )
	    SetTextGraphics();

        ((GlgFont)font).font_metrics = txGraphics.getFontMetrics( font_object );
	((GlgFont)font).ascent = ((GlgFont)font).font_metrics.getMaxAscent();
	((GlgFont)font).descent = ((GlgFont)font).font_metrics.getMaxDescent();
	((GlgFont)font).width =
                       ((GlgFont) font).font_metrics.charWidth( 'W' );
	((GlgFont)font).height = ((GlgFont)font).ascent + ((GlgFont)font).descent;

	txImage.flush();

	return;
    }

    /**
     * Drops the AWT Font only; the metrics already stored on the font object stay in place.
     */
    static void foRealUnload( GlgObject font )
    {
        ((GlgFont) font).font_object = null;
    }

    /**
     * Draws one text object for a draw message, either the normal pass or the shadow pass
     * (isShadow). It draws the optional box, picks a color or a gradient, sets the font and insets
     * the screen bbox by the box padding and the largest shadow offset. It then lays out lines by
     * text type: types 1, 2, 5, 6 and 7 by direction and anchoring, type 3 with scroll offsets and
     * a cursor, and type 4 along three control points. Returns 0 on every path.
     */
    synchronized static int txDraw( GlgObject text, GlgMessage message )
    {
	GlgObject viewport, screen, color_obj, used_font, font_object;
	GlgObject renderingAttr;
	Graphics drawable;
	GlgCube bounds;
	Point p_tmp;

	int x, y, shadow_offset_x, shadow_offset_y;
	int i, j;
	String fit_string;
	double X, Y, char_X = 0.0;

	/* Set to 1 if anti-aliasing is enabled on this screen. */
	int anti_aliasing_enabled;

	int string_width = 0, height, width, direction, anchoring;
	int alignment, alignment2, line_alignment, curr_alignment;
	int line_start, length;

	boolean is_shadow;

	boolean do_text_gradient = false;

	/* TRUE if using Java 2D native gradient */
	boolean java2d_native_gradient = false, java2d_need_clip = false;

	boolean java2d_mapped = false;
	AffineTransform transform = null;

	Font java2d_font = null, saved_java2d_font = null;
	double direction_angle = 0.0;

	Paint paint = null;

	// A text whose object_kind is 13 serves as its own viewport; otherwise its parent viewport
	// supplies the screen and the drawable.
	viewport = text.object_kind == 13 ? text : ((GlgViewported)text).parent_viewport;
	screen   = ((GlgViewport)viewport).screen;
	drawable = ((GlgScreen)screen).drawable;

	used_font = ((GlgText)text).used_font;
	// A text with no font assigned draws nothing.
	if( used_font == null )
            return( 0 );

	is_shadow = ((GlgBaseDrawMessage)message).isShadow;
	if( !is_shadow )
	{
	    color_obj = ((GlgText)text).color_obj;
	    shadow_offset_x = 0;
	    shadow_offset_y = 0;
	}
	else
	{
	    renderingAttr = ((GlgDrawable)text).renderingAttr;
	    color_obj     = ((GlgRenderingAttr)renderingAttr).shadow_color_obj;

	    // The shadow pass uses the shadow color and offset. The y offset is negated, so a positive
	    // offset y moves the shadow up in AWT coordinates, where y grows downward.
	    shadow_offset_x = (int)((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x;
	    shadow_offset_y = -(int)((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y;
	}

	/* A gradient is considered only for the non-shadow drawing,
	   or when the fill amount is less than 100%.
	*/
	double fill_amount = ((GlgDrawable)text).renderingAttr != null ?
			     ((GlgDDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).fill_amount_obj).xf_value : 1.0;

	// Without rendering attributes the gradient type is 0 and the fill amount is 1.0, so no
	// gradient is drawn.
	int gradient_type = ((GlgDrawable)text).renderingAttr != null ?
			    (int)((GlgDDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).grad_type_obj).xf_value : 0;

	// The gradient path needs a Graphics2D screen; otherwise the text falls back to its plain
	// color further down.
	if( ( gradient_type != 0 && !is_shadow ) || fill_amount < 1.0 ) {
	    if( GlgJava2D.IsGraphics2D( screen ) )
	        do_text_gradient = true;
        }

	/* Draw the box background and border first. */
	if( ((GlgText)text).box_attr != null ) {
	    // The box is drawn before the glyphs so that they land on top of its fill.
	    txDrawBox( text, is_shadow );

	    /* A filled box casts the whole shadow */
	    if( is_shadow &&
	        ((int)((GlgDDataPoint)((GlgBoxAttr)((GlgText)text).box_attr).fill_type_obj).xf_value & 2 ) != 0 )
	    {
		return( 0 );
	    }
	}

	// A fitted string (truncated or wrapped) takes the place of the raw text value when one is
	// present.
	if( ((GlgText)text).fit_string != null )
	    fit_string = ((GlgText)text).fit_string;
	else fit_string = ((GlgSDataValue) ((GlgDataPoint)((GlgText)text).text_data_obj).data_obj).xf_value;

	/* Check for empty string */
	if( fit_string == null || fit_string.length() == 0 )
	    return( 0 );

	// The anti-aliasing hint is applied only on first use or when the screen setting differs from
	// the one last applied, and only on a Graphics2D drawable.
	anti_aliasing_enabled = (byte) ( ((GlgScreen)screen).anti_aliasing ? 1 : 0 );
	if( ((GlgScreen)screen).curr_anti_aliasing != (anti_aliasing_enabled != 0) || !((GlgScreen)screen).curr_anti_aliasing_set )
	{
	    ((GlgScreen)screen).curr_anti_aliasing_set = true;
	    ((GlgScreen)screen).curr_anti_aliasing = (anti_aliasing_enabled != 0);
	    if( ((GlgScreen)screen).drawable instanceof Graphics2D ) {
		((Graphics2D)((GlgScreen)screen).drawable).setRenderingHint( RenderingHints.KEY_ANTIALIASING,
			(anti_aliasing_enabled != 0) ? RenderingHints.VALUE_ANTIALIAS_ON :
			RenderingHints.VALUE_ANTIALIAS_OFF );
	    }
	}

	if( do_text_gradient ) {
	    // Gradient text casts no shadow, and a fill amount of zero or less draws nothing.
	    if( fill_amount <= 0.0 || is_shadow )
		return( 0 );

	    // The native Java2D gradient needs full fill, the global native_gradient switch, gradient
	    // type 2 to 5 or 8 to 11, and a stream type other than 2, the one that routes output to
	    // GlgPostScript.
	    java2d_native_gradient = ( fill_amount >= 1.0 && GlgGlobal.native_gradient &&
				       ( gradient_type >= 2 && gradient_type <= 5 ||
			                 gradient_type >= 8 && gradient_type <= 11 ) &&
				       ((GlgScreen)screen).stream_type != 2 );
	    if( java2d_native_gradient ) {

		renderingAttr = ((GlgDrawable)text).renderingAttr;

		/* The native gradient can be used only if the gradient
		   covers the whole object.
		*/
		GlgPoint center = ((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).grad_center_obj).xf_value;
		double grad_len = ((GlgDDataPoint)((GlgRenderingAttr)renderingAttr).grad_length_obj).xf_value;

		// Gradient center and length are fractions of the object, and center plus or minus half
		// the length must reach 0 and 1 on both axes. Example: center (0.5, 0.5) with length 1.0
		// spans 0 to 1 and qualifies; length 0.8 spans 0.1 to 0.9 and falls back to the clipped
		// gradient.
		if( center.x - 0.5*grad_len > 0.0 || center.y - 0.5*grad_len > 0.0 ||
		    center.x + 0.5*grad_len < 1.0 || center.y + 0.5*grad_len < 1.0 )
		{
		    java2d_native_gradient = false;
		}
	    }

	    // Gradient clipping is requested only for message type 38, using its gradient_clip flag;
	    // other messages draw without it.
	    java2d_need_clip = ( message.type == 38 ) ?
			       ((GlgDrawMessage)message).gradient_clip : false;

	    // Clipped path: the glyphs below are passed to GlgXGradient.DrawClip instead of being
	    // drawn, and the block at the end fills the gradient through that clip and then resets it.
	    if( !java2d_native_gradient ) {
		GlgXGradient.InitClip( screen, text, java2d_need_clip );
		if( ((GlgScreen)screen).stream_type == 2 )
		    GlgPostScript.PSNewClipPath(((GlgStaticDrawMessage)message).psContext );
	    }
	    else {
		// Native path: gradient types 4 and 5 also clip to the object's shape, and that clip is
		// reset at the end. The Paint returned by GradientFill is set on the drawable again after
		// the glyphs are drawn.
		if( gradient_type == 4 || gradient_type == 5 ) {
		    /* Set the clip to the object's shape. */
		    GlgXGradient.InitClip( screen, text, java2d_need_clip );
		}

		/* Init gradient resources */
		paint = GlgXGradient.GradientFill( screen, text, null, false, 0, 0, -1, 0, 0 );
	    }
	}

	// Without a gradient the glyphs use the text color, or the shadow color on the shadow pass.
	if( !do_text_gradient )
	    GlgXScreen.scChangeColor( screen, color_obj, 1.0, text );

	/* Get font-specific text geometry */
	font_object = ((GlgFont)used_font).real_font != null ? ((GlgFont)used_font).real_font :
	                foLoad( used_font, screen );

	// The real font is loaded lazily if none is attached yet. height is the line pitch, and width
	// is the 'W' cell used to measure monospaced text.
	height = ((GlgFont)font_object).height;
	width = ((GlgFont)font_object).width;

	direction = (int) ((GlgDDataPoint)((GlgText)text).direction_obj).xf_value;
	anchoring = (int) ((GlgDDataPoint)((GlgText)text).anchoring_obj).xf_value;
	// anchoring packs two alignments: the low nibble for the text, and the high nibble, which is
	// used when line_anchor is 4. Example: 0x21 gives alignment 1 and alignment2 2.
	alignment = anchoring & 0x0F;
	alignment2 = (anchoring & 0xF0) >> 4;

	line_alignment = ((GlgText)text).line_anchor;

	// Get the dimension of the fit string: # of lines (y) and max line length (x)
	p_tmp = GetTextDimension( fit_string );
        // x is the longest line in characters and y is the number of lines. The Point is a pooled
        // cache object and goes back to the pool right after it is read.
        x = p_tmp.x;
        y = p_tmp.y;

	if( p_tmp != null ) {
            GlgUtil.FreeCacheObject( p_tmp, 0 );
            p_tmp = null;
        }

	// A single line is drawn whole from offset 0. For several lines, line_start -1 with length 0
	// makes the first GetNextLineStart call return the first line.
	if( y == 1 ) {
	    line_start = 0;
	    length = x;
	}
	else {
	    line_start = -1;
	    length = 0;
	}

	// On streams 0 and 1 the font is switched only when it differs from the one the screen set
	// last; stream 2 sends it again for every text.
	switch( ((GlgScreen)screen).stream_type ) {
	  case 0:
	  case 1:
	    if( font_object != ((GlgScreen)screen).current_real_font )
		scSetFont( screen, used_font );
	    break;
	  case 2:
	    scSetFont( screen, used_font );
	    break;
	  default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
	}

	// Working copy of the screen bbox, inset below without touching the object's own bbox. It
	// returns to the cache at the end and on the early error returns.
	bounds = (GlgCube) GlgUtil.GetCacheObject( 2 );
	bounds.CopyFrom( ((GlgDrawable)text).screen_bbox );

	// Largest absolute component of the shadow offset, truncated to int, or 0 without rendering
	// attributes. Example: offset (3, -5) gives 5.
	int max_shadow_offset = ((GlgDrawable)text).renderingAttr != null ? (int) ( (((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.x >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.x : -((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.x) >
	                   (((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.y >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.y :
			   -((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.y) ?
			   (((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.x >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.x :
			   -((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.x) :
			   (((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.y >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.y :
			   -((GlgGDataPoint)((GlgRenderingAttr)((GlgDrawable)text).renderingAttr).shadow_offset_obj).xf_value.y) ) : 0;

	// The box padding comes from txGetBoxOffset through a pooled Point, and the shadow margin is
	// added to it.
	int extra_x, extra_y;

	/* Get the dimension of the extra space reserved around the string */
	if( ((GlgText)text).box_attr != null ) {
            p_tmp = (Point) GlgUtil.GetCacheObject( 0 );
	    ((GlgText)text).txGetBoxOffset( p_tmp, true );
	    extra_x = p_tmp.x;
	    extra_y = p_tmp.y;

	    if( p_tmp != null ) {
                GlgUtil.FreeCacheObject( p_tmp, 0 );
                p_tmp = null;
            }
	}
	else {
	    extra_x = 0;
	    extra_y = 0;
	}

	extra_x += max_shadow_offset;
	extra_y += max_shadow_offset;

	// Subtracting a negative moves p1 inward, and p2 moves inward too, so the bounds shrink by the
	// extra amount on each side. Example: x from 10 to 110 with extra 4 becomes 14 to 106.
	if( extra_x != 0 ) {
	    bounds.p1.x -= -extra_x;
	    bounds.p2.x += -extra_x;
	}
	if( extra_y != 0 ) {
	    bounds.p1.y -= -extra_y;
	    bounds.p2.y += -extra_y;
	}

	// The label lets the horizontal branch inside the nested direction switch leave the whole
	// text-type switch at once.
	text_type:
	switch( ((GlgText)text).type ) {

	  case 1:
	  case 2:
	  case 5:
	  case 6:
	  case 7:
	  {
	    // Direction 1 and the rotated directions 2 and 3 leave this switch and fall into the
	    // shared vertical layout after it; any other direction is laid out horizontally here.
	    switch( direction ) {

	      case 1:
		break;

	      case 2:
	      case 3:
		// Java2D rotation is used when the global graphics2D flag is on and the drawable is a
		// Graphics2D; otherwise directions 2 and 3 are rendered one character at a time through a
		// pixmap.
		java2d_mapped = GlgGlobal.graphics2D && (drawable instanceof Graphics2D);

		if( java2d_mapped ) {
		    switch( direction ) {
		      case 2:
			direction_angle = 90.0;
			break;
		      case 3:
			direction_angle = -90.0;
			break;
		      default:
			break;
                    }
		    // Degrees become radians. Because AWT's y axis points down, a positive angle turns
		    // clockwise on screen: direction 2 runs downward and direction 3 runs upward.
		    direction_angle = direction_angle / 180.0 * Math.PI;

		    // Plain drawing rotates the Graphics and restores this saved transform afterwards.
		    // Gradient drawing instead uses a font derived with the rotation, which is handed to
		    // DrawClip and set on the drawable for each line.
		    if( !do_text_gradient ) {
			/* Save the current transform */
			transform = ((Graphics2D)drawable).getTransform();
		    }
		    else {
			if( java2d_font == null ) {
			    saved_java2d_font = ((Graphics2D)drawable).getFont();
			    AffineTransform xform = new AffineTransform();
			    xform.rotate( direction_angle );
			    java2d_font = saved_java2d_font.deriveFont(xform);
			}
		    }
		}
		break;

	      default:
		/* Horizontal text */
		curr_alignment = line_alignment != 4 && y != 1 ? line_alignment : alignment;
		// Multi-line text uses line_anchor unless it is 4; a single line, or line_anchor 4, uses
		// the low-nibble alignment. The first baseline sits one ascent below the top of the inset
		// bounds.
		Y = (int) bounds.p1.y + ((GlgFont)font_object).ascent;

		for( i = 0; i < y; i++ )
		{
		    // A single line starts at the left edge whatever the alignment.
		    if( y == 1 )
			X = bounds.p1.x;
		    else // Must be a multi-line text
		    {
			line_start = GetNextLineStart( fit_string, line_start, length );

			/* line_start == -1 if no more lines */
			if( line_start == -1 ) break;

			length = GetLineLength( fit_string, line_start );

			// Line width is measured only for alignments other than left. Monospaced text without
			// anti-aliasing multiplies by the W cell; otherwise the font measures char_array at
			// fit_string's offsets, so both must hold the same characters.
			if( curr_alignment != 1 ) {
			    if( ((GlgFont)font_object).is_monospaced && !((GlgScreen)screen).anti_aliasing )
				string_width = length * width;
			    else string_width = QueryStringExtent( screen, font_object,
						    ((GlgText)text).char_array, line_start, length );
			}

			// 1 is left, 2 is right and anything else is centered. Example: bounds 0 to 100 and a
			// width of 40 give X 0, 60 or 30.
			switch( curr_alignment )
			{
			  case 1:
			    X = bounds.p1.x;
			    break;
			  case 2:
			    X = (int) bounds.p2.x - string_width;
			    break;
			  default:
			    X = (int) (bounds.p1.x + (bounds.p2.x - bounds.p1.x - string_width) / 2.0);
			    break;
			}
		    }

		    if( length != 0 ) {
			int len = length;
			// GetLineLength counts the '\r' of a "\r\n" pair as part of the line, so that '\r' is
			// dropped before drawing. Example: in "ab\r\ncd" the first line has length 3 and draws
			// 2 chars.
			if( ((GlgText)text).char_array[line_start+len-1] == '\r' )
			    len--;

			if( len > 0 ) {
			    switch( ((GlgScreen)screen).stream_type )
			    {
			      case 0:
			      case 1:
				if( do_text_gradient && !java2d_native_gradient ) {
				    GlgXGradient.DrawClip( screen, text, null, null, 0, (int)X, (int)Y,
							   ((GlgText)text).char_array, line_start, length,
							   java2d_font, 0 );
				}
				else {
				    drawable.drawChars( ((GlgText)text).char_array, line_start, len,
							(int)X + shadow_offset_x, (int)Y + shadow_offset_y );
				}
				break;
			      case 2:
				GlgPostScript.PSDrawString( ((GlgStaticDrawMessage)message).psContext,
							    X + shadow_offset_x, Y + shadow_offset_y,
							    ((GlgText)text).char_array, line_start, len,
							    direction, do_text_gradient );
				break;
			      default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			    }
			}
		    }
		    // The next baseline is one font height lower.
		    Y += height;
		}
		break text_type;
	    }

	    /* Get anchoring for the next line */
	    switch( line_alignment )
	    {
	      // Direction 3 text runs from bottom to top, so anchors 1 and 2 swap ends. Anchor 4 takes
	      // the high-nibble alignment, and any other value centers.
	      case 1:
		curr_alignment = direction == 3 ? 2 : 1;
		break;
	      case 2:
		curr_alignment = direction == 3 ? 1 : 2;
		break;
	      case 4:
		curr_alignment = alignment2;
		break;
	      default:
		curr_alignment = 0;
		break;
	    }

	    // Lines advance across X: direction 2 starts at the right edge and moves left, while
	    // directions 1 and 3 start at the left edge and move right.
	    X = direction != 2 ? bounds.p1.x : bounds.p2.x;

	    for( i = 0; i < y; i++ )
	    {
		if( y == 1 ) {
		    // A single line starts at the bottom edge for direction 3 and at the top edge
		    // otherwise.
		    if( direction != 3 )
			Y = (int) bounds.p1.y;
		    else Y = (int) bounds.p2.y;
		}
		else // Must be a multi-line text
		{
		    line_start = GetNextLineStart( fit_string, line_start, length );

		    /* line_start == -1 if no more lines */
		    if( line_start == -1 ) break;

		    length = GetLineLength( fit_string, line_start );

		    // Extent along the line: stacked characters in direction 1 take one font height each,
		    // and rotated lines take their horizontal text width.
		    if( direction == 1 )
			string_width = length * height;
		    else if( ((GlgFont)font_object).is_monospaced && !((GlgScreen)screen).anti_aliasing )
			string_width = length * width;
		    else string_width = QueryStringExtent( screen, font_object,
				    ((GlgText)text).char_array, line_start, length );

		    // Example with bounds y 0 to 200 and an extent of 80: anchor 1 gives Y 0 (direction 3:
		    // 80), anchor 2 gives 120 (direction 3: 200), and center gives 60 (direction 3: 140).
		    // For direction 3, Y marks the bottom end where the upward run begins.
		    switch( curr_alignment )
		    {
		      case 1:
			if( direction != 3 )
			    Y = (int) bounds.p1.y;
			else Y = (int) bounds.p1.y + string_width;
			break;

		      case 2:
			if( direction != 3 )
			    Y = (int) bounds.p2.y - string_width;
			else Y = (int) bounds.p2.y;
			break;

		      default:
			if( direction != 3 )
			    Y = (int) (bounds.p1.y + (bounds.p2.y - bounds.p1.y - string_width) / 2.0);
			else Y = (int) (bounds.p2.y - (bounds.p2.y - bounds.p1.y - string_width) / 2.0);
			break;
		    }
		}

		// Stacked characters are placed by baseline, so the first one sits one ascent below the
		// start.
		if( direction == 1 )
		    Y += ((GlgFont)font_object).ascent;

		// Whole-line path, taken when the output is PostScript or Java2D can rotate. Otherwise the
		// per-character path below handles the line.
		if( direction != 1 &&
		    ( ((GlgScreen)screen).stream_type == 2 || java2d_mapped ) )
		{
		    /* PostScript or Java 2D: draw the whole line rotated. */
		    switch( direction ) {
		      case 2:
			// The baseline column is offset from X by descent minus height for direction 2 and by
			// ascent for direction 3. Example: ascent 12, descent 4, height 16 and X 50 give 38
			// and 62.
			char_X = (int) X + ((GlgFont)font_object).descent - height;
			break;
		      case 3:
			char_X = (int) X + ((GlgFont)font_object).ascent;
			break;
		      default:
			GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			break;
		    }

		    // For stream 2 the line goes to PSDrawString together with the direction and the
		    // unrotated anchor.
		    if( ((GlgScreen)screen).stream_type == 2 ) {
			int len = length;
			if( ((GlgText)text).char_array[line_start+len-1] == '\r' )
			    len--;

			if( len > 0 ) {
			    switch( ((GlgScreen)screen).stream_type )
			    {
			      case 0:
			      case 1:
				if( do_text_gradient && !java2d_native_gradient ) {
				    GlgXGradient.DrawClip( screen, text, null, null, 0, (int)char_X, (int)Y,
							   ((GlgText)text).char_array, line_start, length,
							   java2d_font, 0 );
				}
				else {
				    drawable.drawChars( ((GlgText)text).char_array, line_start, len,
							(int)char_X + shadow_offset_x, (int)Y + shadow_offset_y );
				}
				break;
			      case 2:
				GlgPostScript.PSDrawString( ((GlgStaticDrawMessage)message).psContext,
							    char_X + shadow_offset_x, Y + shadow_offset_y,
							    ((GlgText)text).char_array, line_start, len,
							    direction, do_text_gradient );
				break;
			      default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			    }
			}
		    }
		    else if( java2d_font != null ) {
			// On the Java2D gradient path the rotated font is set only for this line, and the
			// saved font is restored afterwards.
			drawable.setFont( java2d_font );

			int len = length;
			if( ((GlgText)text).char_array[line_start+len-1] == '\r' )
			    len--;

			if( len > 0 ) {
			    switch( ((GlgScreen)screen).stream_type )
			    {
			      case 0:
			      case 1:
				if( do_text_gradient && !java2d_native_gradient ) {
				    GlgXGradient.DrawClip( screen, text, null, null, 0, (int)char_X, (int)Y,
							   ((GlgText)text).char_array, line_start, length,
							   java2d_font, 0 );
				}
				else {
				    drawable.drawChars( ((GlgText)text).char_array, line_start, len,
							(int)char_X + shadow_offset_x, (int)Y + shadow_offset_y );
				}
				break;
			      case 2:
				GlgPostScript.PSDrawString( ((GlgStaticDrawMessage)message).psContext,
							    char_X + shadow_offset_x, Y + shadow_offset_y,
							    ((GlgText)text).char_array, line_start, len,
							    direction, do_text_gradient );
				break;
			      default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			    }
			}

			drawable.setFont( saved_java2d_font );
		    }
		    else {
			((Graphics2D)drawable).rotate( direction_angle, char_X, Y );

			// The Graphics was just rotated about the anchor (char_X, Y), so drawChars at the
			// anchor lays the line along the direction. The transform saved earlier is restored
			// afterwards.
			int len = length;
			if( ((GlgText)text).char_array[line_start+len-1] == '\r' )
			    len--;

			if( len > 0 ) {
			    switch( ((GlgScreen)screen).stream_type )
			    {
			      case 0:
			      case 1:
				if( do_text_gradient && !java2d_native_gradient ) {
				    GlgXGradient.DrawClip( screen, text, null, null, 0, (int)char_X, (int)Y,
							   ((GlgText)text).char_array, line_start, length,
							   java2d_font, 0 );
				}
				else {
				    drawable.drawChars( ((GlgText)text).char_array, line_start, len,
							(int)char_X + shadow_offset_x, (int)Y + shadow_offset_y );
				}
				break;
			      case 2:
				GlgPostScript.PSDrawString( ((GlgStaticDrawMessage)message).psContext,
							    char_X + shadow_offset_x, Y + shadow_offset_y,
							    ((GlgText)text).char_array, line_start, len,
							    direction, do_text_gradient );
				break;
			      default:
				GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				break;
			    }
			}

			((Graphics2D)drawable).setTransform( transform );
		    }
		}
		else
		{
		    /* Draw a character at a time */
		    for( j = 0; j < length; j++ )
		    {
			// Per-character path: direction 1 always, and directions 2 and 3 when neither
			// PostScript nor Java2D rotation is available.
			if( direction != 1 )
			{
			    int screenX = 0, screenY = 0;

			    /* Render the char into the offscreen pixmap and copy
			       its pixels to the screen in the rotated position.
			    */
			    if( GlgGlobal.pixmap == null ||
				GlgGlobal.pixmapWidth < (int)(1.4*width) ||
				GlgGlobal.pixmapHeight < (int)(1.4*height) )
			    {
				// Allocate a new pixmap
				if( GlgGlobal.pixmap != null )
				    GlgGlobal.pixmap.flush();

				// The shared pixmap is 1.4 times the cell on each axis, leaving a 0.2 margin
				// around the glyph, and it is replaced only when too small. Example: width 10 and
				// height 20 give 14 by 28. The old graphics is disposed when a new pixmap is made.
				GlgGlobal.pixmapWidth = (int)(1.4*width);
				GlgGlobal.pixmapHeight = (int)(1.4*height);

				// When display_setup is set a BufferedImage is created; otherwise the screen's
				// widget creates the image. Each side is at least 1.
				if( GlgGlobal.display_setup ) {
				    GlgGlobal.pixmap = new BufferedImage(
						     GlgGlobal.pixmapWidth > 1 ? GlgGlobal.pixmapWidth : 1,
						     GlgGlobal.pixmapHeight > 1 ? GlgGlobal.pixmapHeight : 1,
						     BufferedImage.TYPE_INT_BGR );
				}
				else {
				    GlgGlobal.pixmap = ((Component)((GlgScreen)screen).widget).createImage( GlgGlobal.pixmapWidth > 1 ? GlgGlobal.pixmapWidth : 1, GlgGlobal.pixmapHeight > 1 ? GlgGlobal.pixmapHeight : 1 );
				}

				// Cleanup the graphics state of the existing offscreen pixmap to avoid garbage accumulation
				if( GlgGlobal.text_gc != null )
				    GlgGlobal.text_gc.dispose();
				GlgGlobal.text_gc = GlgGlobal.pixmap.getGraphics();
			    }

			    // The pixmap is cleared to black and the glyph drawn in white, so any nonzero
			    // pixel marks glyph ink. The fill covers one pixel beyond the recorded size.
			    GlgGlobal.text_gc.setColor( new Color( 0.f, 0.f, 0.f ) );
			    GlgGlobal.text_gc.fillRect( 0, 0, GlgGlobal.pixmapWidth + 1, GlgGlobal.pixmapHeight + 1 );
			    GlgGlobal.text_gc.setColor( new Color( 1.f, 1.f, 1.f ) );
			    GlgGlobal.text_gc.setFont( ((GlgFont)font_object).font_object );

			    // The glyph is drawn inside the 0.2 margin: x at 0.2 width and the baseline at
			    // ascent plus 0.2 height. Example: width 10, height 20 and ascent 15 give (2, 19).
			    int pixmap_y = ((GlgFont)font_object).ascent + (int) (0.2*height);
			    int pixmap_x = (int) (0.2*width);

			    GlgGlobal.text_gc.drawChars( ((GlgText)text).char_array, line_start+j, 1, pixmap_x, pixmap_y );

			    // A fresh pixel array is grabbed for every character.
			    int pixels[] = new int[GlgGlobal.pixmapWidth * GlgGlobal.pixmapHeight];
			    PixelGrabber grabber;

			    grabber = new PixelGrabber( GlgGlobal.pixmap, 0, 0, GlgGlobal.pixmapWidth, GlgGlobal.pixmapHeight, pixels, 0, GlgGlobal.pixmapWidth );
			    // If the grab is interrupted or aborted, the bounds copy goes back to the cache
			    // and drawing stops for this text.
			    try {
				grabber.grabPixels();
			    }
			    catch( InterruptedException e ) {
				GlgGlobal.ErrorHandler( "Interrupted waiting for pixels!", 1, null );
				if( bounds != null ) {
				    GlgUtil.FreeCacheObject( bounds, 2 );
				    bounds = null;
				}
				return( 0 );
			    }

			    if( (grabber.getStatus() & ImageObserver.ABORT) != 0 ) {
				GlgGlobal.ErrorHandler( "Image fetch aborted or errored!", 1, null );
				if( bounds != null ) {
				    GlgUtil.FreeCacheObject( bounds, 2 );
				    bounds = null;
				}
				return( 0 );
			    }

			    // Plot the pixels covered by the rendered character
			    for( int px = 0; px < GlgGlobal.pixmapWidth; px++ )
			    {
				for( int py = 0; py < GlgGlobal.pixmapHeight; py++ )
				{
				    int pixel = pixels[py*GlgGlobal.pixmapWidth+px];

				    // && binds tighter than ||, so a pixel counts as ink when blue is nonzero or
				    // when both red and green are nonzero.
				    if( ((pixel >> 16) & 0xFF) != 0 && ((pixel >> 8) & 0xFF) != 0 || (pixel & 0xFF) != 0 )
				    {
					// Pixmap rows become screen columns. Direction 2 moves down the screen with
					// the pixmap's x and left with its y; direction 3 mirrors this, moving up and
					// right. The pen position corresponds to (pixmap_x, pixmap_y). Each ink pixel
					// is filled as a 1 by 1 rectangle in the screen's current color.
					switch( direction ) {
					  case 2:
					    screenX = (int) X + ((GlgFont)font_object).descent - height - (py - pixmap_y);
					    screenY = (int) Y + (px - pixmap_x);
					    break;
					  case 3:
					    screenX = (int) X + ((GlgFont)font_object).ascent + (py - pixmap_y);
					    screenY = (int) Y - (px - pixmap_x);
					    break;
					  default:
					    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
					    break;
					}
					((GlgScreen)screen).drawable.fillRect( screenX, screenY, 1, 1 );
				    }
				}
			    }
			}
			else {
			    // Direction 1 draws each character upright at the column's X.
			    char_X = X;

			    int len = 1;
			    if( ((GlgText)text).char_array[line_start+j+len-1] == '\r' )
				len--;

			    if( len > 0 ) {
				switch( ((GlgScreen)screen).stream_type )
				{
				  case 0:
				  case 1:
				    if( do_text_gradient && !java2d_native_gradient ) {
					GlgXGradient.DrawClip( screen, text, null, null, 0, (int)char_X, (int)Y,
							       ((GlgText)text).char_array, line_start+j, 1,
							       java2d_font, 0 );
				    }
				    else {
					drawable.drawChars( ((GlgText)text).char_array, line_start+j, len,
							    (int)char_X + shadow_offset_x, (int)Y + shadow_offset_y );
				    }
				    break;
				  case 2:
				    GlgPostScript.PSDrawString( ((GlgStaticDrawMessage)message).psContext,
								char_X + shadow_offset_x, Y + shadow_offset_y,
								((GlgText)text).char_array, line_start+j, len,
								direction, do_text_gradient );
				    break;
				  default:
				    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				    break;
				}
			    }
			}

			// Pen advance: one font height per character for direction 1, one character width down
			// for direction 2, and one character width up for direction 3.
			switch( direction ) {
			  case 1:
			    Y += height;
			    break;
			  case 2:
			    Y += foGetCharWidth( screen, font_object, text, line_start + j );
			    break;
			  case 3:
			    Y -= foGetCharWidth( screen, font_object, text, line_start + j );
			    break;
			  default:
			    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			    break;
			}
		    }
		}

		/* Advance to the next line */
		switch( direction ) {
		  // Column spacing for stacked text is two W cells for monospaced fonts and 1.5 cells
		  // otherwise, the same as line_increment in GetTruncatedString and GetWrappedString.
		  // Rotated lines step by one font height.
		  case 1:
		    if( ((GlgFont)font_object).is_monospaced )
			X += 2 * width;
		    else X += (int) (1.5*width);
		    break;
		  case 2:
		    X -= height;
		    break;
		  case 3:
		    X += height;
		    break;
		  default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
		    break;
		}
	    }
	    break;
	  }

	  // Text with a scroll offset and a cursor: text_start_obj holds the first visible column (x)
	  // and line (y), and cursor_pos_obj holds the cursor's column and line.
	  case 3:
	  {
	    int start_x, start_y, char_nr, line_nr;
	    int max_lines, visible_lines, visible_width, max_chars;
	    int line_len, display_chars;

	    start_x = (int) ((GlgGDataPoint) ((GlgText)text).text_start_obj).xf_value.x;
	    char_nr = (int) ((GlgGDataPoint) ((GlgText)text).cursor_pos_obj).xf_value.x;
	    start_y = (int) ((GlgGDataPoint) ((GlgText)text).text_start_obj).xf_value.y;
	    line_nr = (int) ((GlgGDataPoint) ((GlgText)text).cursor_pos_obj).xf_value.y;

	    // Rows that fit, at least 1. Example: an inset height of 49 and a font height of 16 give
	    // 50 / 16 = 3 rows.
	    max_lines = (((int) (bounds.p2.y - bounds.p1.y)+1) / height);
	    if( 1 > max_lines ) max_lines = 1;
	    // Visible lines are capped by the lines left after start_y. The value is zero or negative
	    // when start_y lies past the last line, and then no text is drawn.
	    visible_lines = max_lines < y - start_y ? max_lines : y - start_y;

	    visible_width = (int) (bounds.p2.x - bounds.p1.x) + 1;
	    // Columns that fit, counted in W cells, at least 1.
	    max_chars = visible_width / width;
	    if( 1 > max_chars ) max_chars = 1;

	    if( visible_lines > 0 ) {
		X = bounds.p1.x;
		Y = (int) bounds.p1.y + ((GlgFont)font_object).ascent;

		// Lines before start_y are walked only to advance line_start; drawing starts at start_y.
		for( i = 0; i < (start_y + visible_lines); i++ ) {
		    if( y != 1 ) // Must be a multi-line text
		    {
			line_start = GetNextLineStart( fit_string, line_start, length );

			/* line_start == -1 if no more lines */
			if( line_start == -1 ) break;

			length = GetLineLength( fit_string, line_start );
		    }

		    if( i >= start_y ) {
			// line_len is the part of the line to the right of the scroll column.
			line_len = length - start_x;

			// Monospaced text without anti-aliasing draws the whole remainder. Otherwise the loop
			// stops at the first prefix wider than the visible width, and the decrement keeps the
			// longest prefix that fits. Example: if 5 chars fit and 6 do not, the loop exits at 6
			// and 5 are drawn.
			if( ((GlgFont)font_object).is_monospaced && !((GlgScreen)screen).anti_aliasing)
			    display_chars = line_len;
			else {
			    /* Count the chars that fit, without adding "...". */
			    for( display_chars = 1; display_chars <= line_len &&
				     QueryStringExtent( screen, font_object, ((GlgText)text).char_array,
							line_start+start_x, display_chars ) <= visible_width;
				 display_chars++ ) {
			    }
			    --display_chars;
			}

			if( display_chars > 0 ) {
			    int len = display_chars;
			    if( ((GlgText)text).char_array[line_start+start_x+len-1] == '\r' )
				len--;
			    if( len > 0 )
			    {
				switch( ((GlgScreen)screen).stream_type )
				{
				  case 0:
				  case 1:
				    if( do_text_gradient && !java2d_native_gradient ) {
					GlgXGradient.DrawClip( screen, text, null, null, 0, (int)X, (int)Y, ((GlgText)text).char_array, line_start+start_x, display_chars, java2d_font, 0 );
				    }
				    else {
					drawable.drawChars( ((GlgText)text).char_array, line_start+start_x, len, (int)X + shadow_offset_x, (int)Y + shadow_offset_y );
				    }
				    break;
				  case 2:
				    GlgPostScript.PSDrawString(((GlgStaticDrawMessage)message).psContext, X + shadow_offset_x, Y + shadow_offset_y, ((GlgText)text).char_array, line_start+start_x, len, direction, do_text_gradient );
				    break;
				  default:
				    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
				    break;
				}
			    }
			}
		    }
		    Y += height;
		}
	    }

	    /* Draw the cursor */
	    if( line_nr >= start_y && line_nr <= (start_y + max_lines) - 1 &&
		char_nr >= start_x && (!((GlgFont)font_object).is_monospaced || ((GlgScreen)screen).anti_aliasing || char_nr <= (start_x+max_chars)-1))
	    {
		// Reached only when the cursor's line is among the rows that fit and its column is at or
		// right of the scroll column. Monospaced text without anti-aliasing also needs the column
		// to lie within max_chars.
		int char_offset, cursor_width;

		char_offset = char_nr - start_x;
		// The cursor is a horizontal bar 2 pixels below the baseline of its row.
		Y = (int) bounds.p1.y + ((GlgFont)font_object).ascent +
					2 + height * (line_nr - start_y);

		// Cell-based placement is used for monospaced text without anti-aliasing, or when the line
		// length last computed above is zero. The bar spans a full cell in the first case;
		// otherwise it spans two thirds of a cell, at least 2. Example: width 9 gives 6.
		if( (((GlgFont)font_object).is_monospaced && !((GlgScreen)screen).anti_aliasing) || length == 0 )
		{
		    X = bounds.p1.x + width * char_offset;

		    if( (((GlgFont)font_object).is_monospaced && !((GlgScreen)screen).anti_aliasing) )
			cursor_width = width;
		    else cursor_width = 2 > width * 2 / 3 ? 2 : width * 2 / 3;
		}
		else
		{
		    int cursor_line_start, cursor_line_length, text_extent;
		    char cursor_char;

		    // The cursor's line is looked up by index. If it does not exist, the break leaves the
		    // text-type switch without drawing the cursor.
		    cursor_line_start = GetLineStart( fit_string, line_nr );
		    if( cursor_line_start == -1 )
			break;  /* break out of switch() */

		    cursor_line_length = GetLineLength( fit_string, cursor_line_start );

		    // The bar width follows the character under the cursor. Past the end of the line it
		    // uses the last character, or 'W' on an empty line.
		    if( char_nr >= cursor_line_length )
			cursor_char = cursor_line_length > 0 ?
			    fit_string.charAt( cursor_line_start + cursor_line_length - 1 ) : 'W';
		    else cursor_char = fit_string.charAt( cursor_line_start + char_nr );

		    cursor_width = ((GlgFont)font_object).font_metrics.charWidth( cursor_char );

		    // Cursor past the line end: the width of the visible rest of the line plus one bar
		    // width per extra column. Example: a line of 5, start_x 0 and the cursor at 7 give
		    // extent(5) + 2 * cursor_width. Both branches copy into char_array from index 0 as
		    // scratch.
		    if( char_offset > cursor_line_length - start_x )
		    {
			fit_string.getChars( cursor_line_start + start_x, cursor_line_start + cursor_line_length,
				((GlgText)text).char_array, 0 );

			text_extent = QueryStringExtent( screen, font_object,
				((GlgText)text).char_array, 0, cursor_line_length - start_x ) +
				   (char_offset - (cursor_line_length - start_x)) * cursor_width;
		    }
		    else
		    {
			fit_string.getChars( cursor_line_start + start_x, cursor_line_start + start_x + char_offset,
				((GlgText)text).char_array, 0 );
			text_extent = QueryStringExtent( screen, font_object, ((GlgText)text).char_array, 0, char_offset );
		    }
		    X = bounds.p1.x + text_extent;

		    // A cursor right of the visible bounds is not drawn.
		    if( X > bounds.p2.x ) break;
		}

		if( GlgGlobal.graphics2D ) {
		    if( 2 == ((GlgScreen)screen).curr_line_width ) {
		    }
                    // With graphics2D on, the cursor is drawn at line width 2 and line type 0.
                    GlgXDraw.scSetGCLineWidth( screen, 2, 1 );

                    if( 0 != ((GlgScreen)screen).curr_line_type )
                        GlgXDraw.scSetGCLineType( screen, 0 );
		    GlgXDraw.scChangeLineAttributes( screen );
		}

		// The bar's right end is clipped to the inset bounds.
		GlgXDraw.DrawLine( screen,
				   X + shadow_offset_x,
				   Y + shadow_offset_y,
				   ( X + cursor_width < bounds.p2.x ? X + cursor_width : bounds.p2.x ) + shadow_offset_x,
				   Y + shadow_offset_y, 0, true );
	    }
	    break;
	  }

	  // Characters are placed on a grid spanned by three points: point1 holds the first character,
	  // point2 the last column of the first line, and point3 the first character of the last line.
	  case 4:
	  {
	    double X1, Y1, X2, Y2, X3, Y3, slope_x, slope_y, width_x, width_y;
	    GlgPoint point1_obj, point2_obj, point3_obj;

	    curr_alignment = line_alignment != 4 && y != 1 ? line_alignment : alignment;

	    point1_obj = ((GlgGDataPoint)((GlgText)text).point1_obj).xf_value;
	    X1 = point1_obj.x;
	    Y1 = point1_obj.y;

	    point2_obj = ((GlgGDataPoint)((GlgText)text).point2_obj).xf_value;
	    X2 = point2_obj.x;
	    Y2 = point2_obj.y;

	    point3_obj = ((GlgGDataPoint)((GlgText)text).point3_obj).xf_value;
	    X3 = point3_obj.x;
	    Y3 = point3_obj.y;

	    // The per-character step spreads the longest line from point1 to point2. Example: point1
	    // (0,0), point2 (90,0) and 10 columns give a step of 10 in x; one column gives no step.
	    if( x > 1 ) {
		width_x = (X2 - X1) / (x-1);
		width_y = (Y2 - Y1) / (x-1);
	    }
	    else {
		width_y = 0.0;
		width_x = 0.0;
	    }
	    // The per-line step spreads the lines from point1 to point3 in the same way.
	    if( y > 1 ) {
		slope_x = (X3 - X1) / (y-1);
		slope_y = (Y3 - Y1) / (y-1);
	    }
	    else {
		slope_y = 0.0;
		slope_x = 0.0;
	    }

	    for( j = 0; j < y; j++ )    /* for each line */
	    {
		// Each character is centered on its grid point: shifted half a W cell left, and half the
		// height down less the descent.
		X = (int) (X1 + j * slope_x) - width/2;
		Y = (int) (Y1 + j * slope_y) - ((GlgFont)font_object).descent + height/2;

		if( y != 1 )
		{
		    line_start = GetNextLineStart( fit_string, line_start, length );

		    /* line_start == -1 if no more lines */
		    if( line_start == -1 ) break;

		    length = GetLineLength( fit_string, line_start );
		}

		// Shorter lines shift along the character step, by the missing columns for right anchoring
		// and by half of them for center. Example: 10 columns, a 6-char line and a step of 10 add
		// 40 for right and 20 for center.
		switch( curr_alignment )
		{
		  case 1:
		    break;
		  case 2:
		    X += (x - length) * width_x;
		    Y += (x - length) * width_y;
		    break;
		  default:
		    X += ((x - length) * width_x)/2.;
		    Y += ((x - length) * width_y)/2.;
		    break;
		}

		for( i = 0; i < length; i++ ) { /* for each char in a line */
		    int len = 1;
		    if( ((GlgText)text).char_array[line_start+i+len-1] == '\r' )
			len--;
		    if( len > 0 )
		    {
			switch( ((GlgScreen)screen).stream_type )
			{
			  case 0:
			  case 1:
			    if( do_text_gradient && !java2d_native_gradient ) {
				GlgXGradient.DrawClip( screen, text, null, null, 0, (int)X, (int)Y, ((GlgText)text).char_array, line_start+i, 1, java2d_font, 0 );
			    }
			    else {
				drawable.drawChars( ((GlgText)text).char_array, line_start+i, len, (int)X + shadow_offset_x, (int)Y + shadow_offset_y );
			    }
			    break;
			  case 2:
			    GlgPostScript.PSDrawString(((GlgStaticDrawMessage)message).psContext, X + shadow_offset_x, Y + shadow_offset_y, ((GlgText)text).char_array, line_start+i, len, direction,
                     do_text_gradient );
			    break;
			  default:
			    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
			    break;
			}
		    }
		    X += width_x;
		    Y += width_y;
		}
	    }
	    break;
	  }

	  default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
	}   // End of switch( ((GlgText)text).type )

	// The inset bounds copy goes back to the cache.
	if( bounds != null ) {
            GlgUtil.FreeCacheObject( bounds, 2 );
            bounds = null;
        }

	// Gradient finish. The native path sets the Paint returned earlier and undoes the clip for
	// types 4 and 5. The clipped path fills the gradient through the glyph clip and then resets
	// it.
	if( do_text_gradient ) {
	    if( java2d_native_gradient ) {
		if( paint != null )
		    ((Graphics2D)drawable).setPaint( paint );
		if( gradient_type == 4 || gradient_type == 5 ) {
		    GlgXGradient.ResetClip( screen, java2d_need_clip, true );
		}
	    }
	    else {
		GlgXGradient.SetClipToObject( screen, text );
		GlgXGradient.GradientFill( screen, text, null, true, 0, 0, 0, 0, 0 );
		GlgXGradient.ResetClip( screen, java2d_need_clip, true );
	    }
	}

        return( 0 );

    } // txDraw()

    /**
     * Draws the text box: fill_type bit 2 fills it and bit 1 outlines it. The rectangle is the
     * screen bbox shrunk by half the doubled border width and by the largest shadow offset. On the
     * shadow pass it is moved by the shadow offset, which requires renderingAttr to be set.
     */
    static void txDrawBox( GlgObject text, boolean is_shadow )
    {
      int X, Y, Width, Height;
      int double_line_width, border_width, shadow_offset_x, shadow_offset_y;

      GlgObject fill_color, edge_color;
      GlgObject viewport, screen;
      GlgCube bounds;
      GlgObject renderingAttr, box_attr;

      viewport = text.object_kind == 13 ? text : ((GlgViewported)text).parent_viewport;
      screen   = ((GlgViewport)viewport).screen;
      box_attr = ((GlgText)text).box_attr;

      bounds = ((GlgDrawable)text).screen_bbox;

      // An outline width w above 1 counts as w + 1, otherwise as 1, and half of that is inset so
      // the stroke stays inside the bbox. Example: width 3 gives 4, so border_width starts at -2.
      if( ((int) ((GlgDDataPoint) ((GlgBoxAttr)box_attr).fill_type_obj).xf_value & 1 ) != 0 ) {
        double_line_width = (int)((GlgDDataPoint)((GlgBoxAttr)box_attr).line_width_obj).xf_value;
        if( double_line_width > 1 )
            double_line_width++;
        else double_line_width = 1;
      }
      else double_line_width = 1;

      border_width = -( double_line_width / 2 );
      renderingAttr = ((GlgDrawable)text).renderingAttr;
      if ( renderingAttr != null ) {
	// The largest absolute shadow component is subtracted too, with the same formula as in txDraw.
	border_width -= (int) ( (((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x : -((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x) >
	                   (((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y :
			   -((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y) ?
			   (((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x :
			   -((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x) :
			   (((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y >= 0.0 ?
			   ((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y :
			   -((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y) );
      }

      // Example: bbox x from 0 to 100 with border_width -2 gives Width 96, and X lands at p1.x +
      // 2.
      Width = (int)(bounds.p2.x - bounds.p1.x) + 2 * border_width;
      Height = (int)(bounds.p2.y - bounds.p1.y) + 2 * border_width;

      // A box with nothing left after the inset is skipped.
      if( Width <= 0 || Height <= 0 ) return;

      if ( is_shadow ) {
	fill_color = ((GlgRenderingAttr)renderingAttr).shadow_color_obj;
	edge_color = fill_color;
	shadow_offset_x = (int)((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.x;
	shadow_offset_y = -(int)((GlgGDataPoint)((GlgRenderingAttr)renderingAttr).shadow_offset_obj).xf_value.y;
      }
      else {
	fill_color = ((GlgBoxAttr)box_attr).fill_color_obj;
	edge_color = ((GlgBoxAttr)box_attr).edge_color_obj;
	shadow_offset_x = shadow_offset_y = 0;
      }

      X = (int) bounds.p1.x - border_width + shadow_offset_x;
      Y = (int) bounds.p1.y - border_width + shadow_offset_y;

      int body_type = (int)((GlgDDataPoint)((GlgBoxAttr)box_attr).fill_type_obj).xf_value;

      // Fill the box body
      if( (body_type & 2) != 0 ) {
	  GlgXScreen.scChangeColor( screen, fill_color, 1.0, text );
	  GlgXDraw.DrawRect( screen, X, Y, Width, Height, 1, 0, true );
      }

      // Draw the box border
      if( (body_type & 1) != 0 )
      {
	  int newWidth = (int) ((GlgDDataPoint)((GlgBoxAttr)box_attr).line_width_obj).xf_value;
	  if( newWidth > 0 ) {
	      GlgXScreen.scChangeColor( screen, edge_color, 1.0, text );

	      if( GlgGlobal.graphics2D ) {
                  if( newWidth != ((GlgScreen)screen).curr_line_width )
                      GlgXDraw.scSetGCLineWidth( screen, newWidth, -1 );

                  if( (int)((GlgDDataPoint)((GlgBoxAttr)box_attr).line_type_obj).xf_value !=
                      ((GlgScreen)screen).curr_line_type )
                      GlgXDraw.scSetGCLineType( screen, (int) ((GlgDDataPoint)((GlgBoxAttr)box_attr).line_type_obj).xf_value );
		  GlgXDraw.scChangeLineAttributes( screen );
	      }

	      // The outline is one pixel larger than the fill on each axis.
	      GlgXDraw.DrawRect( screen, X, Y, Width+1, Height+1, 0, 0, true );
	  }
      }
    }

    /**
     * Returns the start of the 0-based line instance by walking from the first line, or -1 if the
     * string has fewer lines. Example: "ab\ncd" with instance 1 returns 3.
     */
    static int GetLineStart( String str, int instance )
    {
	int start = -1;
	int length = 0;

	for( int i = 0; ; i++ ) {
	    start = GlgXText.GetNextLineStart( str, start, length );
	    if( start == -1 ) return( -1 );
	    if( i == instance ) return( start );
	    length = GlgXText.GetLineLength( str, start );
        }
    }

    /**
     * Returns the start of the line after the one at line_start with line_length chars, or -1 at
     * the end. The pair -1 and 0 asks for the first line, which is 0 unless the string is empty or
     * null. The next start skips one terminator, and a '\n' found there is skipped as well.
     * Example: "ab\ncd" after (0, 2) gives 3, and "ab\r\ncd" after (0, 3) gives 4.
     */
    static int GetNextLineStart( String str, int line_start, int line_length )
    {
	int index;

	if( str == null ) return( -1 );

	/* If line_start == -1 && line_length == 0, get the first line */
	if( line_start == -1 && line_length == 0 )
	    if( str.length() != 0 )
		return( 0 );
	    else return( -1 );

	index = line_start + line_length + 1;
        if( index >= str.length() ) return( -1 );

	/* Check if there were '\r\n' characters */
	if( str.charAt( index ) == '\n' ) {
	    if(++index == str.length() )
		return( -1 );
	}
	return( index );
    }

    /**
     * Counts characters from start up to the first '\n' or '\r'. For a "\r\n" pair the '\r' is
     * included, so the +1 in GetNextLineStart lands after the '\n'. Example: from 0, "ab\r\ncd"
     * gives 3 and "ab\ncd" gives 2; a line without a terminator runs to the end.
     */
    static int GetLineLength( String str, int start )
    {
	int i;
	char c;

	for( i = start; i < str.length(); i++ ) {
	    c = str.charAt( i );
	    if( c == '\n' || c == '\r' ) {

		/* Check if there were '\r\n' characters */
		if( c == '\r' && i+1 < str.length() && str.charAt(i+1) == '\n' )
		    i++;

		return( i - start );
	    }
	}

	return( str.length() - start );
    }

    /**
     * Word counterpart of GetNextLineStart: the next word begins right after the previous one with
     * nothing skipped, because spaces and line breaks are scanned as words of their own in
     * GetWrappedString.
     */
    static int GetNextWordStart( String str, int prev_start, int prev_length )
    {
	int index;

	if( str == null ) return( -1 );

	/* If prev_start == -1 && prev_length == 0, get the first word */
	if( prev_start == -1 && prev_length == 0 )
	    if( str.length() != 0 )
		return( 0 );
	    else return( -1 );

	index = prev_start + prev_length;
        if( index >= str.length() ) return( -1 );

	return( index );
    }

    /**
     * A run of spaces ends at the first non-whitespace char or line break; any other word ends at
     * the first whitespace. A zero result is raised to 1 so the word scan still
     * advances.
     */
    static int GetWordLength( String str, int start )
    {
	int i, length = str.length();
	char c;
	boolean found = false;

        if( str.charAt( start ) == ' ' ) {
	  // A run of spaces
	  for( i = start; i < length; i++ ) {
	    c = str.charAt( i );
	    if( !Character.isWhitespace( c ) || c == '\n' || c == '\r' ) {
		found = true;
		break;
	    }
	  }
        }
        else {  // Scan to the next whitespace
	  for( i = start; i < length; i++ ) {
	    c = str.charAt( i );
	    if( Character.isWhitespace( c ) || c == '\n' || c == '\r' ) {
		found = true;
		break;
	    }
	  }
        }

	// Example: in "ab  cd", the word at 0 gives 2 and the spaces at 2 give 2; "ab" with no
	// whitespace after it gives the rest of the string.
	if( !found ) {
	    return( length - start );
	}
	else if( i == start ) {
	    return( 1 );
	}
	else {
	    return( i - start );
	}
    }

    /**
     * Scans every line and returns a pooled Point (cache kind 0) with x the longest line in
     * characters and y the line count. The caller must free it with FreeCacheObject(p, 0). Empty
     * or null text gives (0, 0).
     */
    static Point GetTextDimension( String str )
    {
	int max_width = 0;
	int lines = 0, line_start = -1, line_length = 0;
	Point p_tmp;

	line_start = GetNextLineStart( str, line_start, line_length );
	while( line_start != -1 ) {

	    line_length = GetLineLength( str, line_start );
	    if( line_length > max_width ) max_width = line_length;

	    lines++;

	    line_start = GetNextLineStart( str, line_start, line_length );
	}

	/* Allocate the dimension point for return value */
	p_tmp = (Point)GlgUtil.GetCacheObject( 0 );
	p_tmp.x = max_width;
	p_tmp.y = lines;
        return p_tmp;
    }

    /**
     * Maps a pick position to a cursor column and line. The pick is clamped into the screen bbox
     * and taken relative to its top-left corner. The line is start_y plus whole font heights; the
     * column is start_x plus whole W cells for monospaced text without anti-aliasing, and is
     * otherwise found by measuring prefixes of the line. Returns false when the object is not set
     * up or has no font, and true otherwise; empty text gives (0, 0).
     */
    static boolean txXfPickToCursorPos( GlgObject text, GlgPoint pick_pos,
                                               GlgPoint cursor_pos )
    {
	String text_string;
	GlgObject viewport, screen;
	GlgCube bounds;
	GlgPoint temp_pt = null;
	GlgObject used_font;
	GlgObject real_font;
	int x, width, height;
	GlgObject data_obj;
	int text_start_x;

	/* If the object is not active, return as if position (0, 0)
	 * was picked.
	 */
	if( !text.hi_setup ) {
	    cursor_pos.x = 0.0;
	    cursor_pos.y = 0.0;
	    return( false );
	}

	text_string = ((GlgSDataValue) ((GlgDataPoint)((GlgText)text).text_data_obj).data_obj).xf_value;
	if( text_string == null || text_string.length() == 0 )
	{
	    cursor_pos.x = 0.0;
	    cursor_pos.y = 0.0;
	    return( true );
	}

	viewport = text.object_kind == 13 ? text : ((GlgViewported)text).parent_viewport;
	screen   = ((GlgViewport)viewport).screen;
	bounds   = ((GlgDrawable)text).screen_bbox;

	// The pooled point is freed on each exit after this.
	temp_pt = (GlgPoint) GlgUtil.GetCacheObject( 3 );

	temp_pt.z = 0.0;
	temp_pt.x = pick_pos.x;
	if( temp_pt.x <= bounds.p1.x )
	    temp_pt.x = bounds.p1.x;
	else if( temp_pt.x > bounds.p2.x )
	    temp_pt.x = bounds.p2.x;
	temp_pt.x -= bounds.p1.x;
	temp_pt.y = pick_pos.y;
	if( temp_pt.y <= bounds.p1.y )
	    temp_pt.y = bounds.p1.y;
	else if( temp_pt.y > bounds.p2.y )
	    temp_pt.y = bounds.p2.y;
	temp_pt.y -= bounds.p1.y;

        used_font = ((GlgText)text).used_font;
	if( used_font == null ) {
            if( temp_pt != null ) {
	        GlgUtil.FreeCacheObject( temp_pt, 3 );
                temp_pt = null;
            }
	    return( false );
	}
	real_font = ((GlgFont)used_font).real_font != null ? ((GlgFont)used_font).real_font :
	                foLoad( used_font, screen );

	width = ((GlgFont)real_font).width;
	height = ((GlgFont)real_font).height;

        data_obj = ((GlgText)text).text_start_obj;
	text_start_x = (int) ((GlgGDataPoint) data_obj).xf_value.x;

        // Example: height 16, a pick 40 below the top and start_y 2 give line (int)(2 + 2.5) = 4.
        cursor_pos.y = (int) ( (int)((GlgGDataPoint) data_obj).xf_value.y + temp_pt.y / height );
	if( ((GlgFont)real_font).is_monospaced && !((GlgScreen)screen).anti_aliasing )
	    cursor_pos.x = (int) ( text_start_x + temp_pt.x / width );
	else
	{
	    int line_start, length;

	  line_start = GetLineStart( text_string, (int)cursor_pos.y );
	  if( line_start != -1 ) {
	    length = GetLineLength( text_string, line_start );
	    // The first prefix wider than the pick offset puts the cursor before its last character.
	    // If none is wider, x ends at length - start_x + 1 and the cursor goes to the end of the line.
	    // Example: a 3-char prefix that is too wide gives start_x + 2. char_array is overwritten
	    // from index 0 as scratch.
	    for( x = 1; x <= length - text_start_x; x++ )
	    {
		text_string.getChars( line_start + text_start_x, line_start + text_start_x + x, ((GlgText)text).char_array, 0);
		if( QueryStringExtent(screen, real_font, ((GlgText)text).char_array, 0, x ) > temp_pt.x )
		    break;
	    }

	    cursor_pos.x = text_start_x + (x - 1);
	  }
	  else cursor_pos.x = 0.0;
	}

	if( temp_pt != null ) {
	    GlgUtil.FreeCacheObject( temp_pt, 3 );
            temp_pt = null;
        }

	return( true );
    }

    /**
     * Scrolls text_start horizontally so the cursor column stays visible, stepping by half the
     * visible W cells clamped to 1 through 10. The new start is stored only if it changed,
     * followed by obChangeUntilGen and msDISetup on text_start_obj. It reads raw data values
     * rather than xf values and measures the whole text string as one run from text_start_x, so
     * the string must be non-null.
     */
    static void txMakeCursorVisible( GlgObject text )
    {
	GlgCube bounds;
	GlgObject used_font;
	GlgObject real_font;
	GlgObject screen;
	int width;

	GlgObject data_obj;

	int text_start_x, text_start_y;
	int cursor_pos_x, text_string_length, visible_chars, visible_width;
	int step;
	String text_string;
	int max_x_offset;

	bounds = ((GlgDrawable)text).screen_bbox;

        used_font = ((GlgText)text).used_font;
	if( used_font == null ) return;

	real_font = ((GlgFont)used_font).real_font != null ? ((GlgFont)used_font).real_font :
	                foLoad( used_font, (((GlgViewport)(text.object_kind == 13 ? text : ((GlgViewported)text).parent_viewport))).screen );

	width = ((GlgFont)real_font).width;

	data_obj = ((GlgDataPoint)((GlgText)text).text_start_obj).data_obj;
	text_start_x = (int)((GlgGDataValue)data_obj).value.x;
	text_start_y = (int)((GlgGDataValue)data_obj).value.y;

	cursor_pos_x = (int)((GlgGDataValue)((GlgDataPoint)((GlgText)text).cursor_pos_obj).data_obj).value.x;
	text_string = ((GlgSDataValue) ((GlgDataPoint)((GlgText)text).text_data_obj).data_obj).value;
	text_string_length = text_string.length();

	visible_width = (int) (bounds.p2.x - bounds.p1.x) + 1;
	visible_chars = visible_width / width; // Can display visible_chars

	if( 1 > visible_chars ) visible_chars = 1;

	// A cursor outside 0 to length leaves the scroll unchanged.
	if( cursor_pos_x < 0 || cursor_pos_x > text_string_length ) return;

	// Example: 200 visible pixels with a W width of 10 give 20 cells and a step of 10; a cursor at
	// 3 with start 12 moves the start to 2.
	step = visible_chars / 2;
	/* Ensure that the text is scrolled in smooth increments:
	 * increment step is proportional to the visible text size.
	 */
	if( step <= 1 ) step = 1;
	else if( step > 10 ) step = 10;

	/* Ensure that the cursor is not to the left of the visible text. */
	while( (cursor_pos_x < text_start_x) ) {
	    text_start_x -= step;
	}

	// Stepping left can overshoot below 0, so the start is clamped.
	if( 0 > text_start_x ) text_start_x = 0;

	screen = ((GlgViewport)(text.object_kind == 13 ? text : ((GlgViewported)text).parent_viewport)).screen;

	/* Ensure that the cursor is not to the right of the visible text. */
	if( !((GlgFont)real_font).is_monospaced || ((GlgScreen)screen).anti_aliasing) {
	    // Proportional or anti-aliased text: while the cursor is at least one step right of the
	    // start, measure start to cursor plus half a cell, and step right if that exceeds the
	    // visible width.
	    while( (cursor_pos_x - text_start_x >= step ) )
	    {
		text_string.getChars( text_start_x, cursor_pos_x, ((GlgText)text).char_array, 0 );
		max_x_offset = QueryStringExtent(screen, real_font, ((GlgText)text).char_array, 0, cursor_pos_x - text_start_x) + width/2;
		if( max_x_offset > visible_width )
		    text_start_x += step;
		else break;
	    }

	}
	else {
	    // Monospaced text steps right until the cursor column is within the visible cells.
	    while( (cursor_pos_x - text_start_x > visible_chars - 1 ) )
		text_start_x += step;
	}

	/* Check if the text start position was changed */
	if( text_start_x != ((GlgGDataValue)data_obj).value.x || text_start_y != ((GlgGDataValue)data_obj).value.y ) {

	    /* Assign the values */
	    ((GlgGDataValue)data_obj).value.x = text_start_x;
	    ((GlgGDataValue)data_obj).value.y = text_start_y;

	    /* Redraw the text */
	    data_obj.obChangeUntilGen( null, text );

            GlgMessage.msDISetup( ((GlgText)text).text_start_obj );
	}
    }

    /**
     * Applies a font to the screen's output. Streams 0 and 1 load the real font if needed and call
     * setFont only when it differs from current_real_font. Stream 2 sends PSSetFont the full name,
     * the pixel size and the font's ps_name_obj value, or the real font's derived PostScript name
     * if that value is empty. Stream 2 expects real_font to be attached already.
     */
    static void scSetFont( GlgObject screen, GlgObject used_font )
    {
	GlgObject real_font;
        String ps_name;

	switch( (((GlgScreen)screen).stream_type) )
	{
	  case 0:
	  case 1:

	    real_font = ((GlgFont)used_font).real_font != null ?
	      ((GlgFont)used_font).real_font : foLoad( used_font, screen );

	    if( real_font != ((GlgScreen)screen).current_real_font )
	    {
		((GlgScreen)screen).drawable.setFont( ((GlgFont)real_font).font_object );
		((GlgScreen)screen).current_real_font = real_font;
	    }
	    break;

	  case 2:

	    real_font = ((GlgFont)used_font).real_font;

	    ps_name = ((GlgSDataValue) ((GlgDataPoint)(((GlgFont)used_font).ps_name_obj)).data_obj).xf_value;
	    if( ps_name == null || ps_name.length() == 0 )
		ps_name = ((GlgFont)real_font).ps_name;

	    GlgPostScript.PSSetFont( ((GlgScreen)screen).ps_stream, ((GlgFont)used_font).full_name,
			 ps_name, ((GlgFont)real_font).pixel_size );
	    break;

	  default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
	    break;
	}
    }

    /**
     * Widest line in pixels for the given font. Lines are found in fit_string, or in the raw text
     * value, but measured in char_array at the same offsets, so both must hold the same
     * characters. Empty text gives 0.
     */
    static int QueryTextExtent( GlgObject text, GlgObject font )
    {
	int width;
	int max_width = 0;
	int line_start = -1, line_length = 0;

	String fit_string;
	GlgObject viewport, screen;

	viewport = text.object_kind == 13 ? text : ((GlgViewported)text).parent_viewport;
	screen   = ((GlgViewport)viewport).screen;

	if( ((GlgText)text).fit_string != null )
	    fit_string = ((GlgText)text).fit_string;
	else fit_string = ((GlgSDataValue) ((GlgDataPoint)((GlgText)text).text_data_obj).data_obj).xf_value;

	line_start = GetNextLineStart( fit_string, line_start, line_length );
	while( line_start != -1 ) {

	    line_length = GetLineLength( fit_string, line_start );
	    width = QueryStringExtent(screen, font, ((GlgText)text).char_array, line_start, line_length );

	    if( width > max_width ) max_width = width;

	    line_start = GetNextLineStart( fit_string, line_start, line_length );
	}

	return max_width;
    }

    /**
     * Returns a copy of text that fits the limits. A line that is too wide is cut to about the
     * width that fits and ends in "...". When the next line no longer fits vertically, the last
     * kept line is replaced by "..." and the scan stops. For any direction other than 0 the two
     * limits swap roles. Synchronized because it writes the shared static buffers.
     */
    synchronized static String GetTruncatedString( String text, int start_line,
          GlgObject font, GlgObject screen, int visible_x_limit, int visible_y_limit, int direction )
    {
	int i, ptr, line_pixel_lenght;
	int line_start, line_length, line_nr;
	int adjusted_visible_x_limit, remaining_space_y;

	/* Pointer to the end of the last good line */
	int prev_good_ptr;

	// The buffer is sized for the text plus room for dots and newlines, rounded up to a multiple
	// of 128. Example: 100 chars with start_line 1 need 119, giving 128.
	int max_text_buffer_length = text.length()+(start_line+2)*3+10;
	if( max_text_buffer_length > text_buffer_length - 1 ) {
	    text_buffer_length = ((max_text_buffer_length-1) / 128 + 1) * 128;
	    text_buffer = new char[text_buffer_length];
	}

	text_buffer[0] = 0;

	prev_good_ptr = 0;

	ptr = 0;
	int width_of_W = ((GlgFont)font).width;
	int height = ((GlgFont)font).height;

        int line_increment;

        // Direction 1 stacks characters in columns, so each line costs a column of 2 W cells
        // (monospaced) or 1.5 cells; other directions cost one font height.
        if( direction == 1 ) {
	    line_increment = ((GlgFont)font).is_monospaced ? (2 * width_of_W) : (int)(1.5 * width_of_W);
	}
        else line_increment = height;

        // For non-horizontal text, switch x and y
        if( direction != 0 ) {
            adjusted_visible_x_limit = visible_y_limit;
            remaining_space_y = visible_x_limit;
        }
        else {
            adjusted_visible_x_limit = visible_x_limit;
            remaining_space_y = visible_y_limit;
        }

        line_start = -1;
        line_length = 0;
	line_nr = 0;
        while( true ) {
            line_start = GetNextLineStart( text, line_start, line_length );
            if( line_start == -1 ) break;

            line_length = GetLineLength( text, line_start );

            switch( direction ) {
                case 1:
	            // Stacked characters are measured as count times height.
	            line_pixel_lenght = line_length * height;
                    break;
                default:
		    if( ((GlgFont)font).is_monospaced ) {
			line_pixel_lenght = line_length * width_of_W;
		    }
		    else {
			// line_buffer keeps 10 spare chars so FillBufferChars can append its three dots.
			if( line_length + 10 > line_buffer_length - 1 ) {
			    line_buffer_length = ((line_length+10-1) / 128 + 1) * 128;
			    line_buffer = new char[line_buffer_length];
			}

			for( i = 0; i < line_length; i++ )
			    line_buffer[i] = text.charAt(line_start + i);
			line_pixel_lenght = QueryStringExtent( screen, font, line_buffer, 0, line_length );
		    }
                    break;
            }

            // Example: with 40 pixels of height and 16-pixel lines, two lines fit, and the third
            // turns "a\nb\nc" into "a\n...". prev_good_ptr holds the start of the last kept line,
            // so the dots overwrite that line.
            if( line_increment > remaining_space_y ) {
                /* Don't have enough space to display the string,
                   display until there is enough space.
                */
                for( i = 0; i < 3; i++ )
                    text_buffer[prev_good_ptr+i] = '.';

                ptr = prev_good_ptr + 3;
		break;
            }

            remaining_space_y -= line_increment;

            // A line that fits is copied whole, after a newline unless it is the first line.
            if( line_pixel_lenght <= adjusted_visible_x_limit ) {
                if( line_nr != 0 )
                    text_buffer[ptr++] = '\n';

                prev_good_ptr = ptr;

		for( i = 0; i < line_length; i++ ) {
		    text_buffer[ptr + i] = text.charAt(line_start + i);
		}
                ptr += line_length;
            }
            else {
                int chars_to_keep;

	        if( line_length + 10 > line_buffer_length - 1 ) {
	            line_buffer_length = ((line_length+10-1) / 128 + 1) * 128;
	            line_buffer = new char[line_buffer_length];
                }

                /* Compute the number of characters to keep. */
                if( direction == 1 ) {
                    // Stacked text keeps one character per height, minus 3 for the dots;
                    // monospaced text does the same per W cell. A result of 0 or less leaves just
                    // "...".
                    chars_to_keep = adjusted_visible_x_limit / height - 3;
                }
                else if( !((GlgFont)font).is_monospaced ) {
		    int guess_chars, extent, step;

		    if( line_pixel_lenght == 0 ) guess_chars = 0;
		    else {
			guess_chars = (int)((1.0 - ((double)(line_pixel_lenght - adjusted_visible_x_limit)) / line_pixel_lenght)*line_length);
		    }

		    if( guess_chars <= 0 ) guess_chars = 0;
		    else if( guess_chars > line_length ) guess_chars = line_length;

		    int len = FillBufferChars( line_buffer, text, line_start, guess_chars, true );
		    if( QueryStringExtent( screen, font, line_buffer, 0, len ) <= adjusted_visible_x_limit )
			step = 1;
		    else step = -1;

		    /* Step from the guess until the fit changes */
		    for( chars_to_keep = guess_chars; step > 0 ? chars_to_keep < line_length : chars_to_keep > 0;
			 chars_to_keep += step )
		    {
			line_buffer[0] = 0;
			len = FillBufferChars( line_buffer, text, line_start, chars_to_keep, true );
			extent = QueryStringExtent( screen, font, line_buffer, 0, len );
			if( ( step > 0 && extent > adjusted_visible_x_limit ) ||
			    ( step < 0 && extent <= adjusted_visible_x_limit ) )
			{
			    break;
			}
		    }

		    // Stepping up stops at the first count that overflows, so one is taken back; stepping
		    // down stops at the first count that fits.
		    if( step > 0 )
			chars_to_keep--;
		}
		else {
                    chars_to_keep = adjusted_visible_x_limit / width_of_W - 3;
		}

                // The kept characters and their "..." are copied after the newline.
                int chars_to_copy = FillBufferChars( line_buffer, text, line_start, chars_to_keep, true );

                if( line_nr != 0 )
                    text_buffer[ptr++] = '\n';

                prev_good_ptr = ptr;

		for( i = 0; i < chars_to_copy; i++ ) {
		    text_buffer[ptr + i] = line_buffer[i];
		}

                ptr += chars_to_copy;
            }

	    line_nr++;
        }

        return (new String( text_buffer, 0, ptr ));
    }

    /**
     * Word-wraps text into the limits. Spaces and line breaks are scanned as their own words, a
     * word that would pass the right edge starts a new line, and explicit breaks reset the line.
     * With clip_final_string it also stops once the next line would leave the vertical space,
     * replacing the last line with "...", and it cuts words wider than a whole line through
     * GetTruncatedString. That nested call reenters the same class lock.
     */
    synchronized static String GetWrappedString( String text, GlgObject font, GlgObject screen,
              int visible_x_limit, int visible_y_limit, int direction, boolean clip_final_string )
    {
	int i, word_pixel_lenght;
        boolean clip_text = false;
	String truncated_word;

        int max_wrapped_text_length = text.length()*2+10;
        if( max_wrapped_text_length > wrap_buffer_length - 1) {
            wrap_buffer_length = ((max_wrapped_text_length-1) / 128 + 1) * 128;
	    wrap_buffer = new char[wrap_buffer_length];
        }

        wrap_buffer[0] = 0;

        int ptr = 0;

	/* Remember pointer to the end of the last good line */
	int prev_good_ptr = 0;

	int width_of_W = ((GlgFont)font).width;
	int height = ((GlgFont)font).height;

        int line_increment;

        int adjusted_visible_x_limit, remaining_space_y;

        if( direction != 0 ) {
            // For non-horizontal text, switch x and y
            adjusted_visible_x_limit = visible_y_limit;
            remaining_space_y = visible_x_limit;
        }
        else {
            adjusted_visible_x_limit = visible_x_limit;
            remaining_space_y = visible_y_limit;
        }

        if( direction == 1 ) {
	    line_increment = ((GlgFont)font).is_monospaced ? (2 * width_of_W) : (int)(1.5 * width_of_W);
	}
        else {
            line_increment = height;
	}

        int word_start = -1, word_length = 0;
        int remaining_space_x = adjusted_visible_x_limit;
        boolean new_line_started = false;

        while( true ) {
            word_start = GetNextWordStart( text, word_start, word_length );
            if( word_start == -1 ) break;

            // Line break: reset the horizontal room, write one '\n', and consume both chars of a
            // "\r\n" pair.
            if( text.charAt( word_start ) == '\n' || text.charAt( word_start ) == '\r' ) {

		// Clipping here applies only when a line break has already started a new line.
		if( new_line_started && clip_final_string && line_increment > remaining_space_y ) {
		    /* Don't have enough space to display the string,
		       display until there is enough space.
		    */
		    clip_text = true;
		    break;
		}

                remaining_space_y -= line_increment;
                remaining_space_x = adjusted_visible_x_limit;

                // Copy a '\n' char
                wrap_buffer[ptr++] = '\n';

                // Skip both chars if '\r\n' was there
                if( text.charAt( word_start ) == '\r' && word_start + 1 < text.length() &&
                    text.charAt( word_start + 1 ) == '\n' )
                    word_length = 2;
                else word_length = 1;

                new_line_started = true;
            }
            else {

		// Words are measured like lines in GetTruncatedString: count times height when stacked, W
		// cells when monospaced, and otherwise the font.
		word_length = GetWordLength( text, word_start );

                switch( direction ) {
                  case 1:
                    word_pixel_lenght = word_length * height;
                    break;
                  default:
		    if( ((GlgFont)font).is_monospaced ) {
			word_pixel_lenght = word_length * width_of_W;
		    }
		    else {
			if( word_length + 10 > line_buffer_length - 1 ) {
			    line_buffer_length = ((word_length+10-1) / 128 + 1) * 128;
			    line_buffer = new char[line_buffer_length];
			}

			for( i = 0; i < word_length; i++ )
			    line_buffer[i] = text.charAt(word_start + i);
			word_pixel_lenght =
				 QueryStringExtent( screen, font, line_buffer, 0, word_length );
		    }
                    break;
                }

                // The word fits on the current line. With clipping, a line that has run out of
                // vertical room stops the scan instead.
                if( word_pixel_lenght <= remaining_space_x ) {
		    if( clip_final_string && line_increment > remaining_space_y ) {
			clip_text = true;
			break;
		    }

		    if( new_line_started ) {
			new_line_started = false;
			prev_good_ptr = ptr;
		    }

                    for( i = 0; i < word_length; i++ ) {
                        wrap_buffer[ptr + i] = text.charAt(word_start + i);
                    }
		    ptr += word_length;

                    remaining_space_x -= word_pixel_lenght;
                }
                else {
                    // Put the word on the next line
                    boolean space_replaced = false;

                    remaining_space_y -= line_increment;

                    // Ending a line: a trailing space in the output becomes the newline, and
                    // otherwise one is appended. Nothing is added at the very start or right after
                    // a newline.
                    if( ptr != 0 && wrap_buffer[ptr-1] != '\n' ) {

			/* Replace space with line terminator character */
			if( wrap_buffer[ptr-1] == ' ' ) {
			    wrap_buffer[ptr-1] = '\n';
			    space_replaced = true;
                        }
			else {
			    wrap_buffer[ptr++] = '\n';
                        }

                        remaining_space_x = adjusted_visible_x_limit;

                        new_line_started = true;
                    }

                    // Don't start the new line with the spillover space,
                    // unless the whole text is a single space.
                    if( !space_replaced && text.charAt( word_start ) == ' ' &&
                        ( word_start != 0 || word_length != 1 ) ) {
                        // A space run pushed to a new line loses one leading space, and a single
                        // space is skipped entirely, unless the whole text is one space. Example:
                        // "aa bb cc" with 5 cells of room gives "aa bb\ncc".
                        word_length--;
                        word_start++;
                        if( word_length == 0 )
                            continue;
                    }

		    if( clip_final_string && line_increment > remaining_space_y ) {
			clip_text = true;
			break;
		    }

		    if( new_line_started ) {
			new_line_started = false;
			prev_good_ptr = ptr;
		    }

		    // With clipping, a word wider than a full line is cut to fit with "...", and the line
		    // is then treated as full.
		    if( clip_final_string && word_pixel_lenght > adjusted_visible_x_limit ) {
			/* The word doesn't fit even on its own line: truncate it */
			if( direction != 0 )
			    truncated_word = GetTruncatedString( text.substring( word_start, word_start + word_length ), 1,
								 font, screen, remaining_space_y, adjusted_visible_x_limit, direction );
			else truncated_word = GetTruncatedString( text.substring( word_start, word_start + word_length ), 1,
								  font, screen, adjusted_visible_x_limit, remaining_space_y, direction );

			int truncated_length = truncated_word.length();
			for( i = 0; i < truncated_length; i++ ) {
			    wrap_buffer[ptr + i] = truncated_word.charAt(i);
			}
			ptr += truncated_length;

			remaining_space_x = 0;
		    }
		    else {
			for( i = 0; i < word_length; i++ ) {
			    wrap_buffer[ptr + i] = text.charAt(word_start + i);
			}
			ptr += word_length;

			remaining_space_x -= word_pixel_lenght;
		    }
                }
            }
        }

	// Clipped output ends at the start of the last kept line with "...", replacing that line.
	if( clip_text ) {
            /* Don't have enough space to display the string,
               display until there is enough space.
            */
            for( i = 0; i < 3; i++ )
                wrap_buffer[prev_good_ptr+i] = '.';

            ptr = prev_good_ptr + 3;
	}

        return( new String( wrap_buffer, 0, ptr ) );
    }

    /**
     * Copies length chars of str from offset into buf and optionally appends "...". A length of 0
     * or less copies nothing. Returns the count written, so buf must have room for length + 3.
     */
    static int FillBufferChars( char[] buf, String str, int offset, int length, boolean add_dots )
    {
        int i, copied_length;
        if( length > 0 ) {
            for( i = 0; i < length; i++ )
                buf[i] = str.charAt(offset + i);
            copied_length = length;
        }
        else copied_length = 0;

        if( add_dots ) {
            for( i = 0; i < 3; i++ )
                buf[copied_length+i] = '.';
            return copied_length + 3;
        }
        else return copied_length;
    }

    /**
     * Picks the font object from a font table indexed by font type, then by size. A fully set-up
     * text uses its screen's font table and its counts of sizes and types. Otherwise the viewport
     * screen's fonttable_hint is required, and the limits come from the array dimensions. Indices
     * are clamped: with 4 sizes, size 7 becomes 3 and -1 becomes 0.
     */
    static GlgObject txGetFontObj( GlgObject viewport, GlgObject text )
    {
	GlgObject fonttable;
	int font_size, font_type;

	if( text.di_setup && text.hi_setup ) {
	    fonttable = ((GlgScreen)((GlgViewport)(text.object_kind == 13 ? text : ((GlgViewported)text).parent_viewport)).screen).fonttable;
            font_size = (int)((GlgDDataPoint)((GlgText)text).font_size_obj).xf_value;
            font_type = (int)((GlgDDataPoint)((GlgText)text).font_type_obj).xf_value;

	    if( font_size <= 0 ) font_size = 0;
	    else if( font_size > ((GlgFontTable)fonttable).num_font_sizes - 1 ) font_size = ((GlgFontTable)fonttable).num_font_sizes - 1;

	    if( font_type <= 0 ) font_type = 0;
	    else if( font_type > ((GlgFontTable)fonttable).num_font_types - 1 ) font_type = ((GlgFontTable)fonttable).num_font_types - 1;
	}
	else {
	    // Get table via fonttable_hint
	    fonttable = ((GlgScreen)((GlgViewport)viewport).screen).fonttable_hint;

	    if( fonttable == null ) {
		GlgGlobal.ErrorHandler( "This viewport must have non-default font table.",
                                        1, null );
		return null ;
	    }

	    // Before setup the raw data values are read instead of the transformed ones.
	    font_size = (int)((GlgDDataValue)((GlgDataPoint)((GlgText)text).font_size_obj).data_obj).value;
	    font_type = (int)((GlgDDataValue)((GlgDataPoint)((GlgText)text).font_type_obj).data_obj).value;

	    if( font_size <= 0 ) font_size = 0;
	    else if( font_size > ((GlgDynArray)((GlgDynArray)((GlgFontTable)fonttable).font_array).array[0]).size - 1 )
                font_size = ((GlgDynArray)((GlgDynArray)((GlgFontTable)fonttable).font_array).array[0]).size - 1;

	    if( font_type <= 0 ) font_type = 0;
	    else if( font_type > ((GlgDynArray)((GlgFontTable)fonttable).font_array).size - 1 )
                font_type = ((GlgDynArray)((GlgFontTable)fonttable).font_array).size - 1;
	}

	return (GlgObject) (((GlgDynArray)((GlgDynArray)((GlgFontTable)fonttable).font_array).array[font_type]).array[font_size]);
    }

    /**
     * Advance of the character at index in char_array: the W cell for monospaced text without
     * anti-aliasing, otherwise measured by the font.
     */
    static int foGetCharWidth( GlgObject screen, GlgObject font, GlgObject text, int index )
    {
	int width;

	if( ((GlgFont)font).is_monospaced && !((GlgScreen)screen).anti_aliasing) {
	    width = ((GlgFont)font).width;
	}
	else {
	    width = QueryStringExtent(screen, font, ((GlgText)text).char_array,index,1);
	}

	return width;
    }

    /**
     * Pixel width of chars from start for length characters. Without anti-aliasing it sums integer
     * advances from FontMetrics; with it, it takes the string bounds under
     * GlgGlobal.font_render_context, truncated to int.
     */
    static int QueryStringExtent( GlgObject screen, GlgObject font, char[] chars, int start, int length )
    {
        int width;

	if( !((GlgScreen)screen).anti_aliasing ) {
	    width = ((GlgFont)font).font_metrics.charsWidth( chars, start, length );
	}
	else {
	    width = (int)((GlgFont)font).font_object.getStringBounds( chars, start, start + length, GlgGlobal.font_render_context ).getWidth();
        }

        return width;
    }

    /**
     * Creates the shared offscreen graphics once; the 3 by 3 image exists only to supply a
     * Graphics for font metrics.
     */
    static void SetTextGraphics()
    {
	if( txGraphics != null ) return;

	txImage = new BufferedImage( 3, 3,
                         BufferedImage.TYPE_INT_RGB );

	txGraphics = txImage.getGraphics();
    }

} // GlgXText
