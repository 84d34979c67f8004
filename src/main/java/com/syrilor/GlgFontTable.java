/*
 * Builds a two-level font table, indexed by type and then by size, where each entry is a GlgFont
 * carrying one name in each of its x, xft, win, java, js and, when present, ps name slots.
 * ftSetDefFontTable fills shared static name lists from the GlgGlobal default settings: java and
 * PS names may come line by line from a file or URL, and every remaining slot is padded from the
 * built-in tables. The constructor then copies names from those lists into new GlgFont objects.
 * The static lists persist across instances and are rebuilt only when a global setting differs
 * from its cached copy. After creation the object is driven through SendMessage, which routes
 * stream save and load, traversals and change notices to the ft* methods; a type-5 traversal
 * resizes the table to match its two count objects.
 */
package com.syrilor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GlgFontTable extends GlgViewported implements GlgInterface
{
  /**
   * Outer dynamic array with one sub-array per font type; each sub-array holds one GlgFont per
   * size, so a font is reached as font_array[type][size].
   */
  GlgObject font_array;
  /**
   * Data points holding the type and size counts as double values; ftTraverse reads them and
   * SetSpecAttribute can replace or update them.
   */
  GlgObject num_font_types_obj, num_font_sizes_obj;

  /**
   * Integer copies of the counts, set only during a type-5 traversal and zeroed by a type-7
   * traversal; zero in a newly built or cloned table.
   */
  int num_font_types, num_font_sizes;

//**Static

static int GOftDefaultNumFontTypes = 0;
/**
 * Cached default counts from the last rebuild in ftSetDefFontTable; GOftDefaultNumFonts is their
 * product and is the length of every static name list.
 */
static int GOftDefaultNumFontSizes = 0;
static int GOftDefaultNumFonts = 0;

/**
 * Copies of the GlgGlobal file and URL settings used at the last rebuild, compared against the
 * current globals to detect a change; GOftDefaultFontTableFile plays the same role for
 * ftGetDefaultFontTable.
 */
static String GOftDefaultFontFile = null;
static String GOftDefaultFontURL = null;
static String GOftDefaultPSFontFile = null;
static String GOftDefaultPSFontURL = null;
static String GOftDefaultFontTableFile = null;

/**
 * The x, xft, win, java, js and ps lists are rebuilt by ftSetDefFontTable with one name per
 * default font in row-major order, entry type * GOftDefaultNumFontSizes + size;
 * ps_font_names_array stays null unless a PS source was opened.
 */
static GlgObject
   font_names_array = null, x_font_names_array = null,
   xft_font_names_array = null, win_font_names_array = null, 
   java_font_names_array = null, js_font_names_array = null,
   ps_font_names_array = null;

/**
 * Built-in fallback names, 84 entries as 12 groups of 7 sizes: three families, each in bold, bold
 * italic, plain and italic. ftSetDefFontTable indexes it as type * 7 + size with both clamped, so
 * the highest index is 83 and the trailing null is never read. Example: type 2, size 3 gives index
 * 17, "Monospaced-plain-14".
 */
static String def_java_font_names[] = 
  {
   "Monospaced-bold-8",
   "Monospaced-bold-10",
   "Monospaced-bold-12",
   "Monospaced-bold-14",
   "Monospaced-bold-18",
   "Monospaced-bold-24",
   "Monospaced-bold-34",
   "Monospaced-bolditalic-8",
   "Monospaced-bolditalic-10",
   "Monospaced-bolditalic-12",
   "Monospaced-bolditalic-14",
   "Monospaced-bolditalic-18",
   "Monospaced-bolditalic-24",
   "Monospaced-bolditalic-34",
   "Monospaced-plain-8",
   "Monospaced-plain-10",
   "Monospaced-plain-12",
   "Monospaced-plain-14",
   "Monospaced-plain-18",
   "Monospaced-plain-24",
   "Monospaced-plain-34",
   "Monospaced-italic-8",
   "Monospaced-italic-10",
   "Monospaced-italic-12",
   "Monospaced-italic-14",
   "Monospaced-italic-18",
   "Monospaced-italic-24",
   "Monospaced-italic-34",
   "SansSerif-bold-8",
   "SansSerif-bold-10",
   "SansSerif-bold-12",
   "SansSerif-bold-14",
   "SansSerif-bold-18",
   "SansSerif-bold-24",
   "SansSerif-bold-34",
   "SansSerif-bolditalic-8",
   "SansSerif-bolditalic-10",
   "SansSerif-bolditalic-12",
   "SansSerif-bolditalic-14",
   "SansSerif-bolditalic-18",
   "SansSerif-bolditalic-24",
   "SansSerif-bolditalic-34",
   "SansSerif-plain-8",
   "SansSerif-plain-10",
   "SansSerif-plain-12",
   "SansSerif-plain-14",
   "SansSerif-plain-18",
   "SansSerif-plain-24",
   "SansSerif-plain-34",
   "SansSerif-italic-8",
   "SansSerif-italic-10",
   "SansSerif-italic-12",
   "SansSerif-italic-14",
   "SansSerif-italic-18",
   "SansSerif-italic-24",
   "SansSerif-italic-34",
   "Serif-bold-8",
   "Serif-bold-10",
   "Serif-bold-12",
   "Serif-bold-14",
   "Serif-bold-18",
   "Serif-bold-24",
   "Serif-bold-34",
   "Serif-bolditalic-8",
   "Serif-bolditalic-10",
   "Serif-bolditalic-12",
   "Serif-bolditalic-14",
   "Serif-bolditalic-18",
   "Serif-bolditalic-24",
   "Serif-bolditalic-34",
   "Serif-plain-8",
   "Serif-plain-10",
   "Serif-plain-12",
   "Serif-plain-14",
   "Serif-plain-18",
   "Serif-plain-24",
   "Serif-plain-34",
   "Serif-italic-8",
   "Serif-italic-10",
   "Serif-italic-12",
   "Serif-italic-14",
   "Serif-italic-18",
   "Serif-italic-24",
   "Serif-italic-34",
   null
  };

/**
 * Parallel to def_java_font_names, in the same type and size order, so one index picks the
 * matching style and size in every built-in table.
 */
static String def_x_font_names[] =
  {
   "-adobe-courier-bold-r-normal--8-80-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-r-normal--10-100-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-r-normal--12-120-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-r-normal--14-140-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-r-normal--18-180-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-r-normal--24-240-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-r-normal--34-240-*-*-m-*-iso8859-1",
   "-adobe-courier-bold-o-normal--8-80-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-o-normal--10-100-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-o-normal--12-120-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-o-normal--14-140-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-o-normal--18-180-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-o-normal--24-240-75-75-m-*-iso8859-1",
   "-adobe-courier-bold-o-normal--34-240-*-*-m-*-iso8859-1",
   "-adobe-courier-medium-r-normal--8-80-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-r-normal--10-100-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-r-normal--12-120-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-r-normal--14-140-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-r-normal--18-180-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-r-normal--24-240-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-r-normal--34-240-*-*-m-*-iso8859-1",
   "-adobe-courier-medium-o-normal--8-80-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-o-normal--10-100-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-o-normal--12-120-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-o-normal--14-140-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-o-normal--18-180-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-o-normal--24-240-75-75-m-*-iso8859-1",
   "-adobe-courier-medium-o-normal--34-240-*-*-m-*-iso8859-1",
   "-adobe-helvetica-bold-r-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-r-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-r-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-r-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-r-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-r-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-r-normal--34-240-*-*-p-*-iso8859-1",
   "-adobe-helvetica-bold-o-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-o-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-o-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-o-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-o-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-o-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-helvetica-bold-o-normal--34-240-*-*-p-*-iso8859-1",
   "-adobe-helvetica-medium-r-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-r-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-r-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-r-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-r-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-r-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-r-normal--34-240-*-*-p-*-iso8859-1",
   "-adobe-helvetica-medium-o-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-o-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-o-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-o-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-o-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-o-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-helvetica-medium-o-normal--34-240-*-*-p-*-iso8859-1",
   "-adobe-times-bold-r-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-times-bold-r-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-times-bold-r-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-times-bold-r-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-times-bold-r-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-times-bold-r-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-times-bold-r-normal--34-240-*-*-p-*-iso8859-1",
   "-adobe-times-bold-i-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-times-bold-i-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-times-bold-i-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-times-bold-i-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-times-bold-i-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-times-bold-i-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-times-bold-i-normal--34-240-*-*-p-*-iso8859-1",
   "-adobe-times-medium-r-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-times-medium-r-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-times-medium-r-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-times-medium-r-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-times-medium-r-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-times-medium-r-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-times-medium-r-normal--34-240-*-*-p-*-iso8859-1",
   "-adobe-times-medium-i-normal--8-80-75-75-p-*-iso8859-1",
   "-adobe-times-medium-i-normal--10-100-75-75-p-*-iso8859-1",
   "-adobe-times-medium-i-normal--12-120-75-75-p-*-iso8859-1",
   "-adobe-times-medium-i-normal--14-140-75-75-p-*-iso8859-1",
   "-adobe-times-medium-i-normal--18-180-75-75-p-*-iso8859-1",
   "-adobe-times-medium-i-normal--24-240-75-75-p-*-iso8859-1",
   "-adobe-times-medium-i-normal--34-240-*-*-p-*-iso8859-1",
   null
  };

/**
 * Same 84-entry layout as the other built-in tables; point sizes differ and some entries carry
 * extra options after colons.
 */
static String def_xft_font_names[] = 
  {
   "Courier-7:bold",
   "Courier-8.8:bold",
   "Courier-10:bold",
   "Courier-12:bold",
   "Courier-14:bold",
   "Courier-18:bold",
   "Courier-25:bold",
   "Courier-7:bold:italic",
   "Courier-8.8:bold:italic",
   "Courier-10:bold:italic",
   "Courier-12:bold:italic",
   "Courier-14:bold:italic",
   "Courier-18:bold:italic",
   "Courier-25:bold:italic",
   "Courier-7",
   "Courier-8.8",
   "Courier-10",
   "Courier-12",
   "Courier-14",
   "Courier-18",
   "Courier-25",
   "Courier-7:italic",
   "Courier-8.8:italic",
   "Courier-10:italic",
   "Courier-12:italic",
   "Courier-14:italic",
   "Courier-18:italic",
   "Courier-25:italic",
   "Helvetica-7:bold",
   "Helvetica-8.3:bold:aspect=0.97",
   "Helvetica-10:bold",
   "Helvetica-12:bold",
   "Helvetica-14:bold",
   "Helvetica-18:bold",
   "Helvetica-25:bold",
   "Helvetica-7:bold:italic",
   "Helvetica-8.3:bold:italic:aspect=0.97",
   "Helvetica-10:bold:italic",
   "Helvetica-12:bold:italic",
   "Helvetica-14:bold:italic",
   "Helvetica-18:bold:italic",
   "Helvetica-25:bold:italic",
   "Helvetica-7",
   "Helvetica-8.3:aspect=0.97",
   "Helvetica-10",
   "Helvetica-12",
   "Helvetica-14",
   "Helvetica-18",
   "Helvetica-25",
   "Helvetica-7:italic",
   "Helvetica-8.3:italic:aspect=0.97",
   "Helvetica-10:italic",
   "Helvetica-12:italic",
   "Helvetica-14:italic",
   "Helvetica-18:italic",
   "Helvetica-25:italic",
   "Times-7:bold",
   "Times-8:bold",
   "Times-10:bold",
   "Times-12:bold",
   "Times-14:bold",
   "Times-18:bold",
   "Times-25:bold",
   "Times-7:bold:italic",
   "Times-8:bold:italic",
   "Times-10:bold:italic",
   "Times-12:bold:italic",
   "Times-14:bold:italic",
   "Times-18:bold:italic",
   "Times-25:bold:italic",
   "Times-7",
   "Times-8",
   "Times-10",
   "Times-12",
   "Times-14",
   "Times-18",
   "Times-25",
   "Times-7:italic",
   "Times-8:italic",
   "Times-10:italic",
   "Times-12:italic",
   "Times-14:italic",
   "Times-18:italic",
   "Times-25:italic",
   null
  };

/**
 * Same 84-entry layout; each name ends in its size as a plain number.
 */
static String def_win_font_names[] = 
  {
   "Courier New Bold 7",
   "Courier New Bold 8",
   "Courier New Bold 10",
   "Courier New Bold 12",
   "Courier New Bold 14",
   "Courier New Bold 18",
   "Courier New Bold 24",
   "Courier New Bold Italic 7",
   "Courier New Bold Italic 8",
   "Courier New Bold Italic 10",
   "Courier New Bold Italic 12",
   "Courier New Bold Italic 14",
   "Courier New Bold Italic 18",
   "Courier New Bold Italic 24",
   "Courier New 7",
   "Courier New 8",
   "Courier New 10",
   "Courier New 12",
   "Courier New 14",
   "Courier New 18",
   "Courier New 24",
   "Courier New Italic 7",
   "Courier New Italic 8",
   "Courier New Italic 10",
   "Courier New Italic 12",
   "Courier New Italic 14",
   "Courier New Italic 18",
   "Courier New Italic 24",
   "Arial Bold 7",
   "Arial Bold 8",
   "Arial Bold 10",
   "Arial Bold 12",
   "Arial Bold 14",
   "Arial Bold 18",
   "Arial Bold 24",
   "Arial Bold Italic 7",
   "Arial Bold Italic 8",
   "Arial Bold Italic 10",
   "Arial Bold Italic 12",
   "Arial Bold Italic 14",
   "Arial Bold Italic 18",
   "Arial Bold Italic 24",
   "Arial 7",
   "Arial 8",
   "Arial 10",
   "Arial 12",
   "Arial 14",
   "Arial 18",
   "Arial 24",
   "Arial Italic 7",
   "Arial Italic 8",
   "Arial Italic 10",
   "Arial Italic 12",
   "Arial Italic 14",
   "Arial Italic 18",
   "Arial Italic 24",
   "Times New Roman Bold 7",
   "Times New Roman Bold 8",
   "Times New Roman Bold 10",
   "Times New Roman Bold 12",
   "Times New Roman Bold 14",
   "Times New Roman Bold 18",
   "Times New Roman Bold 24",
   "Times New Roman Bold Italic 7",
   "Times New Roman Bold Italic 8",
   "Times New Roman Bold Italic 10",
   "Times New Roman Bold Italic 12",
   "Times New Roman Bold Italic 14",
   "Times New Roman Bold Italic 18",
   "Times New Roman Bold Italic 24",
   "Times New Roman 7",
   "Times New Roman 8",
   "Times New Roman 10",
   "Times New Roman 12",
   "Times New Roman 14",
   "Times New Roman 18",
   "Times New Roman 24",
   "Times New Roman Italic 7",
   "Times New Roman Italic 8",
   "Times New Roman Italic 10",
   "Times New Roman Italic 12",
   "Times New Roman Italic 14",
   "Times New Roman Italic 18",
   "Times New Roman Italic 24",
   null
  };

/**
 * Same 84-entry layout; sizes are given in px before the family name.
 */
static String def_js_font_names[] = 
  {
   "bold 9px Courier",
   "bold 10px Courier",
   "bold 12px Courier",
   "bold 16px Courier",
   "bold 18px Courier",
   "bold 24px Courier",
   "bold 32px Courier",
   "italic bold 9px Courier",
   "italic bold 10px Courier",
   "italic bold 12px Courier",
   "italic bold 16px Courier",
   "italic bold 18px Courier",
   "italic bold 25px Courier",
   "italic bold 32px Courier",
   "9px Courier",
   "10px Courier",
   "12px Courier",
   "16px Courier",
   "18px Courier",
   "25px Courier",
   "32px Courier",
   "italic 9px Courier",
   "italic 10px Courier",
   "italic 12px Courier",
   "italic 15px Courier",
   "italic 18px Courier",
   "italic 25px Courier",
   "italic 32px Courier",
   "bold 9px Helvetica",
   "bold 10.5px Helvetica",
   "bold 12px Helvetica",
   "bold 16px Helvetica",
   "bold 18px Helvetica",
   "bold 25px Helvetica",
   "bold 32px Helvetica",
   "italic bold 9px Hevetica",
   "italic bold 10.5px Helvetica",
   "italic bold 12px Helvetica",
   "italic bold 16px Helvetica",
   "italic bold 18px Helvetica",
   "italic bold 25px Helvetica",
   "italic bold 32px Helvetica",
   "9px Helvetica",
   "10.5px Helvetica",
   "12px Helvetica",
   "16px Helvetica",
   "18px Helvetica",
   "25px Helvetica",
   "32px Helvetica",
   "italic 9px Helvetica",
   "italic 10.5px Helvetica",
   "italic 12px Helvetica",
   "italic 16px Helvetica",
   "italic 18px Helvetica",
   "italic 25px Helvetica",
   "italic 32px Helvetica",
   "bold 9px Times",
   "bold 10.5px Times",
   "bold 13px Times",
   "bold 16px Times",
   "bold 18px Times",
   "bold 25px Times",
   "bold 32px Times",
   "italic bold 9px Times",
   "italic bold 10.5px Times",
   "italic bold 13px Times",
   "italic bold 16px Times",
   "italic bold 18px Times",
   "italic bold 25px Times",
   "italic bold 32px Times",
   "9px Times",
   "10.5px Times",
   "13px Times",
   "16px Times",
   "18px Times",
   "25px Times",
   "32px Times",
   "italic 9px Times",
   "italic 10.5px Times",
   "italic 13px Times",
   "italic 16px Times",
   "italic 18px Times",
   "italic 25px Times",
   "italic 32px Times",
   null
  };

//**Constructor

public GlgFontTable( int numFontTypes, int num_font_sizes, 
                  GlgObject user_font_names_array )
{
  object_kind = 16;
  object_level = 2;

  obCreate();
  // Must run before the loop below, which reads the static counts and name lists that
  // ftSetDefFontTable rebuilds whenever the global settings have changed.
  ftSetDefFontTable();
  num_font_types_obj = new GlgDDataPoint( 8, null );
  num_font_sizes_obj = new GlgDDataPoint( 8, null );

  // If either count is zero or negative, both counts fall back to the defaults, even when one of
  // them was valid. Example: 0 types by 7 sizes becomes the default types by the default sizes.
  if( numFontTypes * num_font_sizes <= 0 )
  {
    numFontTypes = GOftDefaultNumFontTypes;
    num_font_sizes = GOftDefaultNumFontSizes;
  }

  ((GlgDDataValue)((GlgDataPoint)num_font_types_obj).data_obj).value =
                           numFontTypes;
  ((GlgDDataValue)((GlgDataPoint)num_font_sizes_obj).data_obj).value =
                           num_font_sizes;

  // The outer array gets one sub-array per type, added in order, so its position matches the type
  // index.
  font_array = new GlgDynArray( 6, numFontTypes, 0 );

  // Running position across the whole table in row-major order; it selects the next entry from
  // user_font_names_array.
  int font_ind = 0;
  for( int i = 0; i < numFontTypes; i++ )
  {
    // Types beyond the default count reuse the last default type's names. Example: with 12 default
    // types, i = 13 gives ind_t = 11.
    int ind_t = ( i < GOftDefaultNumFontTypes - 1 ) ?
                  i : GOftDefaultNumFontTypes - 1;

    GlgDynArray fonts_array =
        new GlgDynArray( 6, num_font_sizes, 0 );

    ((GlgContainer)font_array).Add( fonts_array, 0, 0, null, null );

    for( int j = 0; j < num_font_sizes; j++ )
    {
      // Sizes are clamped the same way, so with 7 default sizes, j = 8 gives ind_s = 6, and index
      // = 11 * 7 + 6 = 83, the last default entry.
      int ind_s = ( j < GOftDefaultNumFontSizes - 1 ) ?
                     j : GOftDefaultNumFontSizes - 1;

      // The stride is the default size count, not num_font_sizes, because the static lists are
      // laid out by the default counts.
      int index = ind_t * GOftDefaultNumFontSizes + ind_s;

      GlgFont font = new GlgFont( null, (String)null );

      String java_name;

      // User names are used in order until they run out; any fonts after that take the default
      // java name at the clamped index. Only the java slot can come from the user; the other slots
      // always come from the static lists.
      if( user_font_names_array == null ||
          font_ind >= ((GlgDynArray)user_font_names_array).size )
        java_name = (String)((GlgDynArray)java_font_names_array).array[index];
      else
        java_name = (String)((GlgDynArray)user_font_names_array).array[font_ind];

      String x_name = (String)((GlgDynArray)x_font_names_array).array[index];
      String xft_name = (String)((GlgDynArray)xft_font_names_array).array[index];
      String win_name = (String)((GlgDynArray)win_font_names_array).array[index];
      String js_name = (String)((GlgDynArray)js_font_names_array).array[index];

      ((GlgSDataValue)((GlgDataPoint)font.x_name_obj).data_obj).value = x_name;
      ((GlgSDataValue)((GlgDataPoint)font.xft_name_obj).data_obj).value = xft_name;
      ((GlgSDataValue)((GlgDataPoint)font.win_name_obj).data_obj).value = win_name;
      ((GlgSDataValue)((GlgDataPoint)font.java_name_obj).data_obj).value = java_name;
      ((GlgSDataValue)((GlgDataPoint)font.js_name_obj).data_obj).value = js_name;

      // The ps slot is filled only when a PS list was loaded; otherwise the font keeps whatever
      // its constructor gave it.
      if( ps_font_names_array != null )
      {
        String ps_name = (String)((GlgDynArray)ps_font_names_array).array[index];
        ((GlgSDataValue)((GlgDataPoint)font.ps_name_obj).data_obj).value = ps_name;
      }
      ((GlgContainer)fonts_array).Add( font, 0, 0, null, null );
      font_ind++;
    }
  }
}

/**
 * Clears the cached lists, sources and counts so that ftSetDefFontTable rebuilds from scratch;
 * font_names_array and GOftDefaultFontTableFile are not touched here.
 */
static void ftResetDefFontTable()
{
  x_font_names_array = null;
  xft_font_names_array = null;
  win_font_names_array = null;
  java_font_names_array = null;
  js_font_names_array = null;
  ps_font_names_array = null;

  GOftDefaultFontFile = null;
  GOftDefaultFontURL = null;
  GOftDefaultPSFontFile = null;
  GOftDefaultPSFontURL = null;

  GOftDefaultNumFontTypes = 0;
  GOftDefaultNumFontSizes = 0;
  GOftDefaultNumFonts = 0;
}

/**
 * The string checks below treat two nulls as equal, treat a null and a non-null as unequal, and
 * otherwise compare by equals().
 */
static void ftSetDefFontTable()
{
  // Nothing to do if the global font settings have not changed.
  if( GOftDefaultNumFontTypes == 
               ((GlgDDataValue)GlgGlobal.DefaultNumFontTypes).value &&
      GOftDefaultNumFontSizes == 
               ((GlgDDataValue)GlgGlobal.DefaultNumFontSizes).value&&
    ( ( GOftDefaultFontFile == null ||
        ((GlgSDataValue)GlgGlobal.DefaultFontFile).value == null ) ?
        GOftDefaultFontFile == ((GlgSDataValue)GlgGlobal.DefaultFontFile).value :
        GOftDefaultFontFile.equals( ((GlgSDataValue)GlgGlobal.DefaultFontFile).value ) ) &&
    ( ( GOftDefaultFontURL == null ||
        ((GlgSDataValue)GlgGlobal.DefaultFontURL).value == null ) ?
        GOftDefaultFontURL == ((GlgSDataValue)GlgGlobal.DefaultFontURL).value :
        GOftDefaultFontURL.equals( ((GlgSDataValue)GlgGlobal.DefaultFontURL).value ) ) &&
    ( ( GOftDefaultPSFontFile == null ||
        ((GlgSDataValue)GlgGlobal.DefaultPSFontFile).value == null ) ?
        GOftDefaultPSFontFile == ((GlgSDataValue)GlgGlobal.DefaultPSFontFile).value :
        GOftDefaultPSFontFile.equals( ((GlgSDataValue)GlgGlobal.DefaultPSFontFile).value ) ) &&
    ( ( GOftDefaultPSFontURL == null ||
        ((GlgSDataValue)GlgGlobal.DefaultPSFontURL).value == null ) ?
        GOftDefaultPSFontURL == ((GlgSDataValue)GlgGlobal.DefaultPSFontURL).value :
        GOftDefaultPSFontURL.equals( ((GlgSDataValue)GlgGlobal.DefaultPSFontURL).value ) ) )
    return;

  ftResetDefFontTable();

  // The counts are stored in GlgGlobal as doubles and truncated to int here.
  GOftDefaultNumFontTypes = 
      (int)((GlgDDataValue)GlgGlobal.DefaultNumFontTypes).value;
  GOftDefaultNumFontSizes = 
      (int)((GlgDDataValue)GlgGlobal.DefaultNumFontSizes).value;
  GOftDefaultNumFonts = GOftDefaultNumFontTypes * GOftDefaultNumFontSizes;

  // A zero or negative product reports the error and then ends the whole process through
  // System.exit.
  if( GOftDefaultNumFonts <= 0 )
  {
    GlgGlobal.ErrorHandler( "Invalid number of default font types or sizes.", 
                            2, null );
    System.exit( 1 );
  }

  // Each list is created with GOftDefaultNumFonts as its third argument and starts empty; size
  // grows with each Add, and the fill loop below relies on that.
  x_font_names_array = new GlgDynArray( 2, GOftDefaultNumFonts, 0 );
  xft_font_names_array = new GlgDynArray( 2, GOftDefaultNumFonts, 0 );
  win_font_names_array = new GlgDynArray( 2, GOftDefaultNumFonts, 0 );
  java_font_names_array = new GlgDynArray( 2, GOftDefaultNumFonts, 0 );
  js_font_names_array = new GlgDynArray( 2, GOftDefaultNumFonts, 0 );
 
  GOftDefaultFontFile = ((GlgSDataValue)GlgGlobal.DefaultFontFile).value;
  GOftDefaultFontURL = ((GlgSDataValue)GlgGlobal.DefaultFontURL).value;
  GOftDefaultPSFontFile = ((GlgSDataValue)GlgGlobal.DefaultPSFontFile).value;
  GOftDefaultPSFontURL = ((GlgSDataValue)GlgGlobal.DefaultPSFontURL).value;

  String java_source, ps_source;
  int java_source_type, ps_source_type;
  String line;

  // A non-empty file path takes priority over the URL; the source type passed to
  // GlgUtil.OpenInputStream is 0 for a file and 1 for a URL.
  if( GOftDefaultFontFile != null && GOftDefaultFontFile.length() != 0 )
  {
    java_source = GOftDefaultFontFile;
    java_source_type = 0;
  }
  else
  {
    java_source = GOftDefaultFontURL;
    java_source_type = 1;
  }

  if( GOftDefaultPSFontFile != null && GOftDefaultPSFontFile.length() != 0 )
  {
    ps_source = GOftDefaultPSFontFile;
    ps_source_type = 0;
  }
  else
  {
    ps_source = GOftDefaultPSFontURL;
    ps_source_type = 1;
  }

  // Only the java list can be read from a source; the x, xft, win and js lists always come from
  // the built-in tables.
  if( java_source != null && java_source.length() != 0 )
  {
    InputStream stream = 
          GlgUtil.OpenInputStream( java_source, java_source_type );

    if( stream != null )
    {
      BufferedReader buf_reader = 
               new BufferedReader( new InputStreamReader( stream ) );

      int num_lines = 0;
      while( true )
      {
        try { line = buf_reader.readLine(); }
        catch( IOException e )
        {
          GlgGlobal.ErrorHandler( "Error reading <" + java_source + ">" +
                                  " font file.", 2, null );
          break;
        }

        if( line == null )
          break;
        int line_length = line.length();

        // Blank lines, lines starting with '#', and lines that are only white space are skipped
        // and do not use up a slot. A '#' after leading spaces does not mark a comment, and kept
        // lines are stored exactly as read, surrounding spaces included.
        if( line_length == 0 ||
            line.charAt( 0 ) == '#' ||
            GlgUtil.SkipWhiteSpaces( line, 0, line_length ) == line_length )
          continue;

        // Reading stops once the list holds GOftDefaultNumFonts names, so extra lines are ignored;
        // a read error also stops reading and keeps whatever was read so far.
        if( num_lines >= GOftDefaultNumFonts )
          break;

        ((GlgContainer)java_font_names_array).Add( line, 0, 0, 
                                                   null, null );
        num_lines++;
      }

      try { buf_reader.close(); }
      catch( IOException e ) { }
    }
    else
      GlgGlobal.ErrorHandler( "Can't open <" + java_source + ">" + 
               " default font file.", 2, null );
  }

  if( ps_source != null && ps_source.length() != 0 )
  {
    InputStream stream = 
        GlgUtil.OpenInputStream( ps_source, ps_source_type );

    if( stream != null )
    {
      BufferedReader buf_reader = 
               new BufferedReader( new InputStreamReader( stream ) );

      // The PS list is created only once its stream opens, so a failed open leaves it null, and
      // fonts built later get no ps name.
      ps_font_names_array = new GlgDynArray( 2, GOftDefaultNumFonts, 0 );

      int num_lines = 0;
      while( true )
      {
        try { line = buf_reader.readLine(); }
        catch( IOException e )
        {
          GlgGlobal.ErrorHandler( "Error reading <" + ps_source + ">" + 
                           "PS font file.", 2, null );
           break;
        }

        if( line == null )
          break;
        int line_length = line.length();

        if( line_length == 0 ||
            line.charAt( 0 ) == '#' ||
            GlgUtil.SkipWhiteSpaces( line, 0, line_length ) == line_length )
          continue;

        if( num_lines >= GOftDefaultNumFonts )
          break;

        ((GlgContainer)ps_font_names_array).Add( line, 0, 0, 
                                                 null, null );
        num_lines++;
      }

      try { buf_reader.close(); }
      catch( IOException e ) { }
    }
    else
      GlgGlobal.ErrorHandler( "Can't open <" + ps_source + ">" + 
                              " default ps_font file.",
                               2, null );
  }

  // The last PS name read pads all unfilled PS slots. If the source opened but held no usable
  // lines, this stays null and the padded slots are null.
  String def_ps_font_name = null;

  if( ps_font_names_array != null )
    if( ((GlgDynArray)ps_font_names_array).size != 0 )
      def_ps_font_name = 
        (String)((GlgDynArray)ps_font_names_array).array
                           [((GlgDynArray)ps_font_names_array).size - 1] ;

  // Fill the entries not supplied by the font files with built-in defaults.
  int font_ind = 0;
  // File lines map to fonts in row-major order, so with 7 sizes line k belongs to type k / 7, size
  // k % 7. Example: 10 java lines fill fonts 0 to 9, and font 10 onward take built-in names.
  for( int i = 0; i < GOftDefaultNumFontTypes; i++ )
  {
    // The built-in tables are fixed at 12 types by 7 sizes, so indexes clamp to 11 and 6 whatever
    // the default counts are.
    int ind_t = ( i < 12 - 1 ) ? i : 12 - 1;

    for( int j = 0; j < GOftDefaultNumFontSizes; j++ )
    {
      int ind_s = ( j < 7 - 1 ) ? j : 7 - 1;

      int index = ind_t * 7 + ind_s;

      // Each list is topped up only where it is still short, so a slot is padded exactly when its
      // font_ind is at or past the list's current size.
      if( font_ind >= ((GlgDynArray)java_font_names_array).size )
        ((GlgContainer)java_font_names_array).Add( 
                           def_java_font_names[ index ], 0, 0,
                           null, null );

      if( font_ind >= ((GlgDynArray)win_font_names_array).size )
        ((GlgContainer)win_font_names_array).Add( 
                          def_win_font_names[ index ], 0, 0,
                          null, null );

      if( font_ind >= ((GlgDynArray)js_font_names_array).size )
        ((GlgContainer)js_font_names_array).Add( 
                          def_js_font_names[ index ], 0, 0,
                          null, null );

      if( font_ind >= ((GlgDynArray)x_font_names_array).size )
        ((GlgContainer)x_font_names_array).Add( 
                         def_x_font_names[ index ], 0, 0,
                         null, null );

      if( font_ind >= ((GlgDynArray)xft_font_names_array).size )
        ((GlgContainer)xft_font_names_array).Add( 
                          def_xft_font_names[ index ], 0, 0,
                          null, null );

      if( ps_font_names_array != null )
        if( font_ind >= ((GlgDynArray)ps_font_names_array).size )
          ((GlgContainer)ps_font_names_array).Add( 
                     def_ps_font_name, 0, 0,
                     null, null );

      font_ind++;

    }
  }
}

/**
 * The default font table is reloaded only when GlgGlobal.DefaultFontTableFile differs from the
 * cached name, with the same null-aware comparison as ftSetDefFontTable. A null or empty name sets
 * the shared reference to null; otherwise the result of GlgScreen.scFTLoadFile is stored there.
 * Every call returns the object the reference currently holds.
 */
static GlgObject ftGetDefaultFontTable()
{
  String cur_file = ((GlgSDataValue)GlgGlobal.DefaultFontTableFile).value;

  if( !( cur_file == null || GOftDefaultFontTableFile == null ? 
         cur_file == GOftDefaultFontTableFile : 
         cur_file.equals( GOftDefaultFontTableFile ) ) )
  {
    GOftDefaultFontTableFile = cur_file;

    GlgObject def_font_table;

    if( cur_file != null && cur_file.length() != 0 )
      def_font_table = GlgScreen.scFTLoadFile( null, cur_file );
    else
      def_font_table = null;

    ((GlgResourceReference)GlgGlobal.DefaultFontTableRef).object = 
                                            def_font_table;
  }
  return ((GlgResourceReference)GlgGlobal.DefaultFontTableRef).object;
}

public GlgObject Clone( GlgMessage m )
{
  return new GlgFontTable( this, m );
}

/**
 * Copy constructor used by Clone: each of the three members is cloned through obClone when present
 * and left null otherwise. The int counts are not copied and stay zero until a type-5 traversal.
 */
GlgFontTable( GlgObject sourceObj, GlgMessage m )
{
  object_kind = 16;
  object_level = 2;
  num_font_types_obj = ( ((GlgFontTable)sourceObj).num_font_types_obj == null ) ?
                         null : ((GlgFontTable)sourceObj).num_font_types_obj.obClone( m );
  num_font_sizes_obj = ( ((GlgFontTable)sourceObj).num_font_sizes_obj == null ) ?
                         null : ((GlgFontTable)sourceObj).num_font_sizes_obj.obClone( m );
  font_array = ( ((GlgFontTable)sourceObj).font_array == null ) ?
                         null : ((GlgFontTable)sourceObj).font_array.obClone( m );
}

/**
 * Builds the table by reading its members from the message stream.
 */
GlgFontTable( GlgMessage m )
{
  object_kind = 16;
  object_level = 2;
  ftReadWrite( m );
}

/**
 * The write branch (mode 36) and the read branch handle the members in the same order, type count,
 * size count, then font_array; changing the order in only one branch would break loading of saved
 * data. Always returns 0.
 */
int ftReadWrite( GlgMessage m )
{
  GlgStream S = ((GlgSLMessage)m).stream;

  if( S.mode == 36 )
    S.WriteObject( num_font_types_obj );
  else
    num_font_types_obj = S.ReadObject();

  if( S.mode == 36 )
    S.WriteObject( num_font_sizes_obj );
  else
    num_font_sizes_obj = S.ReadObject();

  if( S.mode == 36 )
    S.WriteObject( font_array );
  else
    font_array = S.ReadObject();

  return 0;
}

/**
 * Forwards the message to the two count objects and then to font_array; the int counts are not
 * touched.
 */
int ftTraverseSaved( GlgMessage m )
{
  num_font_types_obj.obSendMessage( m );
  num_font_sizes_obj.obSendMessage( m );

  font_array.obSendMessage( m );
  return 0;
}

/**
 * The count objects get the message before case 5 reads their values.
 */
int ftTraverse( GlgMessage m )
{
  GlgObject font_array = this.font_array;

  num_font_types_obj.obSendMessage( m );
  num_font_sizes_obj.obSendMessage( m );

  switch( m.type )
  {
   case 5:
    {
     num_font_types =
         (int)((GlgDDataValue)((GlgDataPoint)num_font_types_obj).data_obj).value;
     num_font_sizes =
         (int)((GlgDDataValue)((GlgDataPoint)num_font_sizes_obj).data_obj).value;

     // A zero count is replaced by 12 types or 7 sizes. Example: count objects holding 0 and 9
     // give a 12 by 9 table.
     if( num_font_types == 0 )
       num_font_types = 12;
     if( num_font_sizes == 0 )
       num_font_sizes = 7;

     // Need to change the size of both arrays AND sub-arrays of font motifs.

     if( num_font_types != ((GlgDynArray)this.font_array).size )
       ((GlgBasicContainer)this.font_array).FlushI( num_font_types );

    // Only the first sub-array's size is compared; when it differs, every sub-array up to
    // num_font_types is resized with FlushI.
    if( num_font_sizes != 
        ((GlgDynArray)((GlgDynArray)this.font_array).array[ 0 ]).size )
      for( int i = 0; i < num_font_types; i++ )
      {
        GlgObject font_motifs = (GlgObject)((GlgDynArray)this.font_array).array[ i ];

        ((GlgBasicContainer)font_motifs).FlushI( num_font_sizes );
      }
    }
    break;

   case 7:
    {
      // The cached counts are zeroed here; they are refilled from the count objects when
      // ftTraverse next runs with type equal to 5.
      num_font_types = 0;
      num_font_sizes = 0;
    }
    break;
  }

  // The size is read after any resize, so the loop visits the resized table; type 6 has no case
  // above and only reaches this loop.
  int size = ((GlgDynArray)this.font_array).size;

  for( int i = 0; i < size; i++ )
  {
    GlgObject a_font_motifs = (GlgObject)((GlgDynArray)font_array).array[ i ];

    GlgMessage.Traverse( a_font_motifs, m );
  }

  return 0;
}

int ftChange( GlgMessage m )
{
  // SendMessage routes only type-19 messages here, and each one is cast to GlgBaseChangeMessage to
  // get the changed object.
  GlgObject changed_object = ((GlgBaseChangeMessage)m).changed_obj;

  // Only a change to either count object clears hi_valid; changes to anything else leave it as is.
  if( changed_object == num_font_types_obj || 
      changed_object == num_font_sizes_obj )
  {
    hi_valid = false;
    return 0;
  }

  // Returns 0 whether or not hi_valid was cleared.
  return 0;
}

//**Interface methods.

public Object GetSpecAttribute( int attr )
{
  // Attributes 131, 132 and 133 return the type count object, the size count object and
  // font_array. Any other value reports an error and returns null.
  switch( attr )
  {
  case 131: return num_font_types_obj;
  case 132: return num_font_sizes_obj;
  case 133: return font_array;
  default: 
    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
  }
  return null;
}

public boolean SetSpecAttribute( int attr, Object value )
{
  boolean code;

  switch( attr )
  {
  // If the current object has object_kind equal to 3, the value is applied to that object. Otherwise the
  // value replaces the object, and success means only that it was not null.
  case 131:
    code = ( num_font_types_obj != null && 
             num_font_types_obj.object_kind == 3 ) ?
            GlgAttribute.SetAttr( num_font_types_obj, value ) :
            ( ( num_font_types_obj = (GlgObject)value ) != null );
    break;

  case 132:
    code = ( num_font_sizes_obj != null &&
             num_font_sizes_obj.object_kind == 3 ) ?
            GlgAttribute.SetAttr( num_font_sizes_obj, value ) :
            ( ( num_font_sizes_obj = (GlgObject)value ) != null );
    break;

  // font_array is replaced unconditionally, and success is reported even when value is null.
  case 133:
    font_array = (GlgObject)value;
    code = true;
    break;

  // Unknown attributes report an error and return false without changing anything.
  default:
    code = false;
    GlgGlobal.ErrorHandler( "Invalid default case.", 1, 
                            null );
  }
  return code;
}

//**Messaging methods.

public int SendMessage( GlgMessage m )
{
  int code;

  // Type 36 goes to stream read/write, types 29 to 35 and 41 to the saved-members traversal, types
  // 5 to 7 to ftTraverse, and type 19 to change handling. Any other type is ignored and returns 0.
  switch( m.type )
  {
  case 36: code = ftReadWrite( m ); break;

  case 29:
  case 30:
  case 31:
  case 32:
  case 33:
  case 34:
  case 35:
  case 41: code = ftTraverseSaved( m ); break;

  case 5:
  case 6:
  case 7: code = ftTraverse( m ); break;

  case 19: code = ftChange( m ); break;
  default: code = 0;
  }
  return code;
}

}
