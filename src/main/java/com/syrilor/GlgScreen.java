/*
 * Keeps the settings and live drawing state of one viewport's screen, and answers the messages
 * that set it up, save or load it, draw it and reset it. SendMessage routes each message type to a
 * handler. Type 5 goes to scHISetup, which opens the screen through GlgXScreen and settles on a
 * font table. Type 6 goes to scDISetup, which applies the geometry hints and rebuilds the
 * scrollbars and the screen transform through scXfSetup. Font tables loaded from files go into a
 * global cache keyed by file name and load path. GOscInit sets the defaults, and GOscInitReset
 * clears the runtime state again after a reset.
 */
package com.syrilor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Methods reach their viewport through parent_viewport. Code that serves both viewport kinds tells
 * them apart by object_kind: 13 is handled as a GlgViewport and 46 as a GlgLightViewport.
 */
public class GlgScreen extends GlgDrawable implements GlgInterface
{
  /**
   * obSetupScreenXform writes the translation into this xform's obj1 data point and the x, y and z
   * scales into obj2 to obj4.
   */
  GlgObject xform;
  /**
   * A non-null parent_screen marks a child screen. scHISetup falls back to its font table,
   * scTraverseTables avoids sending to a table inherited from it, and scGetVisibility stops its
   * upward walk at its viewport's drawn object.
   */
  GlgObject parent_screen;

  /**
   * After the public constructor this is never null, because a fresh GlgConnection replaces a null
   * argument. scTraverseSaved, scHISetup, scDISetup and scReset send to it without a null check.
   */
  GlgObject connection;
  /**
   * fonttable is the table actually in use, chosen in scHISetup and cleared in scReset.
   * fonttable_hint is an explicit override that wins over everything else.
   */
  GlgObject colortable_hint, fonttable, fonttable_hint;
  /**
   * When a drawing is loaded with a font table file name, load_path and charset are taken from the
   * stream. Together with fonttable_file they drive scFTLoadFile, and the file name plus load_path
   * form the cache key.
   */
  String fonttable_file, load_path, charset;

  boolean private_colormap_hint, double_buffering_hint,
      no_geometry_hint, no_geometry,
      was_mapped, is_mapped, wait_for_exposure,
      push_in, ask_for_origin, was_resized, no_scale_z,
      exact_color_hint, precise_size, xft_fonts_hint;

  /**
   * The public constructor sets 1. scReadWrite sets 3 for type 37 files older than version 115.
   */
  byte locale_type_hint;

  /**
   * anti_aliasing is worked out in scHISetup from the global setting or from anti_aliasing_hint;
   * anti_aliasing_dbl is cleared there.
   */
  boolean open_gl_hint, anti_aliasing, anti_aliasing_dbl;
  byte anti_aliasing_hint;

  /**
   * In obSetupScreenXform, screen_coord 0 (or any value other than 1 to 3) gives scaled world
   * coordinates. Values 1 and 2 give pixel coordinates, unflipped and flipped, and 3 puts a pixel
   * origin at the centre. Bit 1 of stretch lets x and y scale independently.
   */
  byte screen_coord, stretch, top_shell_type;

  /**
   * These are the world half-ranges used when screen_coord is 0. With the default 1000, world x
   * from -1000 to 1000 spans the client width.
   */
  int coord_span_x, coord_span_y;
  /**
   * The fields ending in _hint are the requested geometry, and the ones without it are the values
   * in effect. Width and height hints of 10 or less go through GlgXScreen.scAdjustedHint instead
   * of being used as they are.
   */
  int width, height, x_orig, y_orig, thickness,
      width_hint, height_hint, x_orig_hint, y_orig_hint, thickness_hint;

  byte widget_type;

  /**
   * A data point whose value is the shadow thickness. The public constructor sets it to 2, and
   * scChange reacts when it changes.
   */
  GlgObject shadow_thickness_obj;

  int grid_value;

  /**
   * SetSpecAttribute refuses to set shell, widget, widget1 and double_buffer_pixmap (ids 155, 154,
   * 440 and 162); they can only be read. GXvlSetScrollbarSize casts widget to an AWT Component.
   */
  Object shell;
  Object widget;
  Object widget1;
  Object parent_widget;
  Graphics drawable, real_drawable;
  Image double_buffer_pixmap;
  /**
   * Created in scHISetup and dropped in scReset.
   */
  GlgCube expose_box;
  int send_expose_count;

  /**
   * ps_stream is set only between the setup pass and the restore pass of scStaticDraw with output
   * type 2. stream_type holds the output type over the same span and is 0 otherwise.
   */
  GlgObject ps_stream;
  int stream_type;
  GlgObject current_real_font;

  String screen_name;

  /**
   * GOscInitReset(false) sets these three to -1 and sets line_attributes_change.
   */
  int curr_line_width, curr_line_cap, curr_line_type;
  /**
   * Holds the Graphics clip from the setup pass of scStaticDraw until the restore pass puts it
   * back.
   */
  Shape saved_static_clip;
  GeneralPath path;
  Shape saved_gradient_clip;

  double alpha;
  boolean square_points;

  /**
   * Runtime state. GOscInitReset(false) clears most of these flags back to false or true.
   */
  boolean region_created, some_exposes_to_draw, double_buffer_empty,
      double_buffer_set, open_failed, double_buffering, was_mapped_once,
      visible, was_visible_once, got_first_exposure, got_first_resize,
      is_clipped, line_attributes_change, valid_drawable,
      force_redraw, free_drawable, free_real_drawable,
      curr_anti_aliasing, curr_anti_aliasing_set;

  /**
   * Order matters here: obCreate, then GOscInit's defaults, then the arguments. A null connection
   * or xform is replaced with a new object so later message sends can rely on both being present.
   */
  public GlgScreen(GlgObject colortable_hint, GlgObject fonttable_hint,
      GlgObject connection, GlgObject xform)
  {
    object_kind = 11;
    object_level = 3;

    obCreate();
    GOscInit();
    this.colortable_hint = colortable_hint;
    this.fonttable_hint = fonttable_hint;
    if (connection != null)
      this.connection = connection;
    else
      this.connection = new GlgConnection((String)null);
    if (xform != null)
      this.xform = xform;
    else
      this.xform = new GlgXform(1, 28, null, null);

    // The default shadow data point holds 2.
    shadow_thickness_obj = new GlgDDataPoint(0, null);
    ((GlgDDataValue)(((GlgDataPoint)shadow_thickness_obj).data_obj)).value = 2.;

    // These two are set after GOscInit because GOscInit does not touch them.
    xft_fonts_hint = true;
    locale_type_hint = 1;
  }

  /**
   * Copy constructor. It copies the saved settings and clones each owned sub-object through the
   * same message. Unlike the public constructor it does not call obCreate. The width, height and
   * origin hints are not copied, so they stay at GOscInit's 100 by 100 at 0, 0, and none of the
   * runtime state is copied.
   */
  GlgScreen(GlgObject in, GlgMessage msg)
  {
    object_kind = 11;
    object_level = 3;

    GOscInit();

    GlgScreen src_screen = (GlgScreen)in;

    private_colormap_hint = src_screen.private_colormap_hint;
    double_buffering_hint = src_screen.double_buffering_hint;
    no_geometry_hint = src_screen.no_geometry_hint;
    no_scale_z = src_screen.no_scale_z;
    screen_coord = src_screen.screen_coord;
    stretch = src_screen.stretch;
    push_in = src_screen.push_in;
    precise_size = src_screen.precise_size;
    top_shell_type = src_screen.top_shell_type;
    ask_for_origin = src_screen.ask_for_origin;
    coord_span_x = src_screen.coord_span_x;
    coord_span_y = src_screen.coord_span_y;
    // A null sub-object in the source stays null in the copy, so a screen copied from one whose
    // connection or xform is null keeps that null.
    connection = (src_screen.connection == null) ? null :
      src_screen.connection.obClone(msg);
    widget_type = src_screen.widget_type;
    exact_color_hint = src_screen.exact_color_hint;
    grid_value = src_screen.grid_value;
    open_gl_hint = src_screen.open_gl_hint;
    anti_aliasing_hint = src_screen.anti_aliasing_hint;
    xft_fonts_hint = src_screen.xft_fonts_hint;
    locale_type_hint = src_screen.locale_type_hint;
    shadow_thickness_obj = (src_screen.shadow_thickness_obj == null) ? null :
      src_screen.shadow_thickness_obj.obClone(msg);

    // The xform is cloned with clone_kind forced to 2, then the caller's value is put back. The message
    // is shared, so the other clones below must still see the original clone_kind.
    int redirect = ((GlgCloneMessage)msg).clone_kind;
    ((GlgCloneMessage)msg).clone_kind = 2;
    xform = (src_screen.xform == null) ? null :
      src_screen.xform.obClone(msg);
    ((GlgCloneMessage)msg).clone_kind = redirect;

    colortable_hint = (src_screen.colortable_hint == null) ? null :
      src_screen.colortable_hint.obClone(msg);
    fonttable_hint = (src_screen.fonttable_hint == null) ? null :
      src_screen.fonttable_hint.obClone(msg);
    // The three strings are copied as references, which is enough because Java strings are
    // immutable.
    fonttable_file = src_screen.fonttable_file;
    load_path = src_screen.load_path;
    charset = src_screen.charset;
  }

  /**
   * Always builds a new screen with the copy constructor; msg must be a GlgCloneMessage, because
   * that constructor casts it.
   */
  public GlgObject Clone(GlgMessage msg)
  {
    return new GlgScreen(this, msg);
  }

  /**
   * GOscInit runs first so that any field an older file leaves out keeps its default. For example,
   * files of version 18 and below hold no widget_type byte, so widget_type stays 0.
   */
  GlgScreen(GlgMessage in)
  {
    object_kind = 11;
    object_level = 3;

    GOscInit();

    scReadWrite(in);
  }

  /**
   * One routine serves both directions, so save and load walk the fields in the same order; a new
   * field must go into this sequence at the same spot for both. The file_version thresholds are checked
   * only when msg.type is 37; for any other message type every field is in the stream.
   */
  int scReadWrite(GlgMessage msg)
  {
    // msg must be a GlgSLMessage; its stream and file_version drive every branch below.
    GlgSLMessage slmsg = (GlgSLMessage)msg;
    GlgStream strm = slmsg.stream;

    // Stream type 36 writes, anything else reads.
    if (strm.mode != 36)
      private_colormap_hint = (strm.ReadByte() != 0);
    else
      strm.WriteByte((private_colormap_hint) ? (byte)1 : 0);
    if (strm.mode != 36)
      double_buffering_hint = (strm.ReadByte() != 0);
    else
      strm.WriteByte((double_buffering_hint) ? (byte)1 : 0);

    if (strm.mode != 36)
      no_scale_z = (strm.ReadByte() != 0);
    else
      strm.WriteByte((no_scale_z) ? (byte)1 : 0);
    // screen_coord is read or written first and then adjusted for old files, so the adjustment
    // applies only after reading.
    if (strm.mode != 36)
      screen_coord = strm.ReadByte();
    else
      strm.WriteByte(screen_coord);
    // For msg type 37 with file_version below 70, any nonzero screen_coord read is turned into 2; 0 stays
    // 0.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 70 &&
        screen_coord != 0)
      screen_coord = 2;
    if (strm.mode != 36)
      stretch = strm.ReadByte();
    else
      strm.WriteByte(stretch);
    if (strm.mode != 36)
      push_in = (strm.ReadByte() != 0);
    else
      strm.WriteByte((push_in) ? (byte)1 : 0);
    if (strm.mode != 36)
      ask_for_origin = (strm.ReadByte() != 0);
    else
      strm.WriteByte((ask_for_origin) ? (byte)1 : 0);

    // For msg type 37 with file_version below 21, a single flag byte stands in place of top_shell_type:
    // true maps to 2, false to 0.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 21)
    {
      boolean ask_for_size = false;

      if (strm.mode != 36)
        ask_for_size = (strm.ReadByte() != 0);
      else
        strm.WriteByte((ask_for_size) ? (byte)1 : 0);
      if (ask_for_size)
        top_shell_type = 2;
      else
        top_shell_type = 0;
    }
    else
      if (strm.mode != 36)
        top_shell_type = strm.ReadByte();
      else
        strm.WriteByte(top_shell_type);

    // coord_span_x is always read or written before the version check below, so the stream
    // position matches in every version.
    if (strm.mode != 36)
      coord_span_x = strm.ReadInt();
    else
      strm.WriteInt(coord_span_x);

    // For msg type 37 with file_version below 46, both spans end up 1000. The coord_span_x read above is
    // discarded, and coord_span_y is read (from 43 on) only to keep the stream position.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 46)
    {
      if (((GlgSLMessage)msg).file_version >= 43)
      {
        if (strm.mode != 36)
          coord_span_y = strm.ReadInt();
        else
          strm.WriteInt(coord_span_y);
      }

      coord_span_x = 1000;
      coord_span_y = 1000;
    }
    else
      if (strm.mode != 36)
        coord_span_y = strm.ReadInt();
      else
        strm.WriteInt(coord_span_y);

    // The four sub-objects are read or written whole, in this order, and a read replaces whatever
    // the field held before.
    if (strm.mode != 36)
      connection = strm.ReadObject();
    else
      strm.WriteObject(connection);

    if (strm.mode != 36)
      xform = strm.ReadObject();
    else
      strm.WriteObject(xform);

    if (strm.mode != 36)
      colortable_hint = strm.ReadObject();
    else
      strm.WriteObject(colortable_hint);

    if (strm.mode != 36)
      fonttable_hint = strm.ReadObject();
    else
      strm.WriteObject(fonttable_hint);

    // Type 37 files older than version 73 have no font table file string, so the field is cleared
    // instead of read.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 73)
    {
      fonttable_file = null;
    }
    else
      if (strm.mode != 36)
        fonttable_file = strm.ReadString(null);
      else
        strm.WriteString(fonttable_file, null);

    // The path and charset of the stream being read are kept only when a file name is present;
    // scFTLoadFile later passes them to GlgUtil.LoadFromPath.
    if (msg.type == 37 && fonttable_file != null)
    {
      load_path = strm.path;
      charset = strm.charset;
    }

    // Type 37 files of version 18 and below do not hold these two fields, so no_geometry_hint and
    // widget_type keep what they held before, which is the GOscInit defaults when loaded through
    // the constructor.
    if (msg.type != 37 || ((GlgSLMessage)msg).file_version > 18)
    {
      if (strm.mode != 36)
        no_geometry_hint = (strm.ReadByte() != 0);
      else
        strm.WriteByte((no_geometry_hint) ? (byte)1 : 0);
      if (strm.mode != 36)
        widget_type = strm.ReadByte();
      else
        strm.WriteByte(widget_type);
    }

    // For msg type 37 with file_version below 42, the shadow is stored as an int plus a sign byte, or not
    // at all at 18 and below, where it defaults to 2. A new data point is built from it: stored 3
    // with sign 1 gives -3. Below 40 with widget_type 0 it is forced to 0.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 42)
    {
      int shadow_thickness = 0;
      byte shadow_sign = 0;

      if (((GlgSLMessage)msg).file_version <= 18)
        shadow_thickness = 2;
      else
      {
        if (strm.mode != 36)
          shadow_thickness = strm.ReadInt();
        else
          strm.WriteInt(shadow_thickness);

        if (strm.mode != 36)
          shadow_sign = strm.ReadByte();
        else
          strm.WriteByte(shadow_sign);
      }

      if (((GlgSLMessage)msg).file_version < 40 && widget_type == 0)
        shadow_thickness = 0;
      else
        if (shadow_sign == 1)
          shadow_thickness = -shadow_thickness;

      shadow_thickness_obj = new GlgDDataPoint(0, null);
      ((GlgDDataValue)(((GlgDataPoint)shadow_thickness_obj).data_obj)).value =
        shadow_thickness;
    }
    else
      if (strm.mode != 36)
        shadow_thickness_obj = strm.ReadObject();
      else
        strm.WriteObject(shadow_thickness_obj);

    // Version 19 and older type 37 files lack these two, so exact_color_hint and grid_value keep
    // their prior values.
    if (msg.type != 37 || ((GlgSLMessage)msg).file_version > 19)
    {
      if (strm.mode != 36)
        exact_color_hint = (strm.ReadByte() != 0);
      else
        strm.WriteByte((exact_color_hint) ? (byte)1 : 0);
      if (strm.mode != 36)
        grid_value = strm.ReadInt();
      else
        strm.WriteInt(grid_value);
    }

    // Type 37 files older than version 33 get precise_size true without reading a byte.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 33)
      precise_size = true;
    else
      if (strm.mode != 36)
        precise_size = (strm.ReadByte() != 0);
      else
        strm.WriteByte((precise_size) ? (byte)1 : 0);

    // Type 37 files older than version 63 get OpenGL off and anti_aliasing_hint 1, the same as
    // GOscInit's defaults.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 63)
    {
      open_gl_hint = false;
      anti_aliasing_hint = 1;
    }
    else
    {
      if (strm.mode != 36)
        open_gl_hint = (strm.ReadByte() != 0);
      else
        strm.WriteByte((open_gl_hint) ? (byte)1 : 0);
      if (strm.mode != 36)
        anti_aliasing_hint = strm.ReadByte();
      else
        strm.WriteByte(anti_aliasing_hint);
    }

    // For msg type 37 with file_version below 115, locale_type_hint becomes 3, not the 1 the public
    // constructor sets.
    if (msg.type == 37 && ((GlgSLMessage)msg).file_version < 115)
    {
      xft_fonts_hint = true;
      locale_type_hint = 3;
    }
    else
    {
      if (strm.mode != 36)
        xft_fonts_hint = (strm.ReadByte() != 0);
      else
        strm.WriteByte((xft_fonts_hint) ? (byte)1 : 0);
      if (strm.mode != 36)
        locale_type_hint = strm.ReadByte();
      else
        strm.WriteByte(locale_type_hint);
    }

    // The result is always 0; stream errors are not reported through the return value.
    return 0;
  }

  /**
   * Sends msg to the font table in use, except when there is no hint, there is a parent screen,
   * and the table is the parent's own. A table inherited from the parent is therefore reached only
   * through the parent. fonttable must be non-null whenever this check lets the send through.
   */
  int scTraverseTables(GlgMessage msg)
  {
    GlgObject parent = parent_screen;

    if (fonttable_hint != null || parent == null ||
        fonttable != ((GlgScreen)parent).fonttable)
      fonttable.obSendMessage(msg);

    return 0;
  }

  /**
   * Reaches only the objects that are saved with the screen: the resolved fonttable is not
   * visited, only fonttable_hint. connection, xform and shadow_thickness_obj must be non-null,
   * while the two hints may be null.
   */
  int scTraverseSaved(GlgMessage msg)
  {
    connection.obSendMessage(msg);
    xform.obSendMessage(msg);
    shadow_thickness_obj.obSendMessage(msg);
    if (colortable_hint != null)
      colortable_hint.obSendMessage(msg);
    if (fonttable_hint != null)
      fonttable_hint.obSendMessage(msg);

    return 0;
  }

  int scHISetup(GlgMessage msg)
  {
    GlgObject parent = parent_screen;
    // A global value of -1 defers to the hint. Any other value is truncated to an int and must be
    // positive to turn anti-aliasing on; a global 0 turns it off even when anti_aliasing_hint is
    // 1.
    double dynamic_anti_aliasing = ((GlgDDataValue)GlgGlobal.
        anti_aliasing).value;
    if (dynamic_anti_aliasing == -1.)
      anti_aliasing = (anti_aliasing_hint != 0);
    else
      anti_aliasing = ((int)dynamic_anti_aliasing > 0);
    anti_aliasing_dbl = false;

    expose_box = new GlgCube();
    xform.obSendMessage(msg);
    shadow_thickness_obj.obSendMessage(msg);
    connection.obSendMessage(msg);

    // open_failed makes scDISetup return at once and makes scReset skip scClose.
    open_failed = !GlgXScreen.scOpen(this);

    // The table is chosen in this order: the hint, then a file through scFTLoad, then the parent
    // screen's table. A top-level screen falls back to the global default, and finally to a new
    // empty GlgFontTable, so fonttable is never null afterwards.
    if (fonttable_hint != null)
      fonttable = fonttable_hint;
    else
      fonttable = scFTLoad();

    if (fonttable == null)
    {
      if (parent != null)
        fonttable = ((GlgScreen)parent).fonttable;
      else
      {
        fonttable = GlgFontTable.ftGetDefaultFontTable();
        if (fonttable == null)
          fonttable = new GlgFontTable(0, 0, null);
      }
    }

    // Runs last so that whichever table was chosen receives the setup message.
    scTraverseTables(msg);

    return 0;
  }

  int scDISetup(GlgMessage msg)
  {
    int new_width, new_height,
      new_x_orig, new_y_orig;
    boolean new_geometry = false;

    // A screen whose open failed skips the whole setup, sub-objects included.
    if (open_failed)
      return 0;
    connection.obSendMessage(msg);
    xform.obSendMessage(msg);
    shadow_thickness_obj.obSendMessage(msg);
    scTraverseTables(msg);

    // di_created is read before being set, so was_set is false only on the first call. With no_geometry,
    // that first call always resizes.
    boolean was_set = di_created;
    di_created = true;

    // During global display setup the hints are applied directly, without comparing them with the
    // current geometry and without calling scResize. The origin is copied after scXfSetup.
    if (GlgGlobal.display_setup)
    {
      // Example: a width_hint of 100 is used as 100, while a width_hint of 5 goes through
      // scAdjustedHint.
      width = (width_hint > 10 ? width_hint :
          GlgXScreen.scAdjustedHint(this, width_hint));
      height = (height_hint > 10 ? height_hint :
          GlgXScreen.scAdjustedHint(this, height_hint));
      thickness = thickness_hint;

      was_resized = true;
      scXfSetup();

      x_orig = x_orig_hint;
      y_orig = y_orig_hint;

      return 0;
    }

    if (no_geometry && !was_set)
      new_geometry = true;
    else
    {
      // new_geometry becomes true if any of origin, size or thickness differs from the current
      // value. When the hints equal the applied values, the method returns below without resizing.
      new_x_orig = x_orig_hint;
      new_y_orig = y_orig_hint;
      new_width = (width_hint > 10 ? width_hint :
          GlgXScreen.scAdjustedHint(this, width_hint));
      new_height = (height_hint > 10 ? height_hint :
          GlgXScreen.scAdjustedHint(this, height_hint));
      new_geometry = (new_x_orig != x_orig || new_y_orig != y_orig ||
          new_width != width || new_height != height ||
          thickness_hint != thickness);
    }

    if (!new_geometry)
      return 0;

    // Only reached when the geometry changed or this is the first call with no_geometry.
    GlgXScreen.scResize(this);

    // Only a screen that is not visible copies the hints into its fields here. With no_geometry
    // set, only the thickness is copied and the transform is not rebuilt.
    if (!visible)
    {
      thickness = thickness_hint;

      if (!no_geometry)
      {
        width = (width_hint > 10 ? width_hint :
            GlgXScreen.scAdjustedHint(this, width_hint));
        height = (height_hint > 10 ? height_hint :
            GlgXScreen.scAdjustedHint(this, height_hint));
        x_orig = x_orig_hint;
        y_orig = y_orig_hint;
        scXfSetup();
      }

      // An existing double buffer is set up again, the viewport's region is destroyed, and the
      // viewport is flagged to update.
      if (double_buffer_pixmap != null)
      {
        GlgXScreen.scSetDoubleBuffer(this);
        GlgXDraw.DestroyRegion(parent_viewport);
        ((GlgViewport)parent_viewport).something_to_update = true;
      }
    }

    return 0;
  }

  /**
   * Maps or unmaps the screen by the result of scGetVisibility; during global display setup it
   * does nothing.
   */
  int scDraw(GlgMessage msg)
  {
    if (GlgGlobal.display_setup)
      return 0;

    if (scGetVisibility())
      GlgXScreen.scMap(this);
    else
      GlgXScreen.scUnmap(this);

    return 0;
  }

  /**
   * Visible only when vp and, for a child screen, the parent viewport's drawn_obj have is_visible set,
   * and every object between them does too. At top level the walk goes to the root.
   */
  boolean scGetVisibility()
  {
    GlgObject glg_parent;
    GlgObject vp = parent_viewport;

    // The screen's own viewport is tested first; if it is hidden nothing else is checked.
    if (!vp.is_visible)
      return(false);

    GlgObject parent = parent_screen;

    // A child screen also needs the drawn object of its parent's viewport to be visible, and the
    // upward walk stops at that object.
    if (parent != null)
    {
      GlgViewport parent_vp = (GlgViewport)((GlgViewported)parent).parent_viewport;

      glg_parent = parent_vp.drawn_obj;
      if (!glg_parent.is_visible)
        return false;
    }
    else // top-level
      glg_parent = null;

    // When vp's direct parent is already the stopping object (or null at top level), nothing lies
    // between them and the result is true.
    if (vp.parent_ref != glg_parent)
      return GlgScreen.scGetParentVisibility(vp, glg_parent);

    return true;
  }

  // Walks up from vp with obGetParent() until glg_parent is reached;
  // any invisible object on the way makes vp invisible.
  static boolean scGetParentVisibility(GlgObject vp, GlgObject glg_parent)
  {
    GlgObject obj = vp;

    // vp itself is not tested in the loop, since the first test is on its parent. When the walk
    // reaches glg_parent, that object is tested too before the loop ends.
    while (obj != null && obj != glg_parent)
    {
      obj = GlgHIUtil.obGetParent(obj);
      if (obj != null && !obj.is_visible)
        return false;
    }

    return true;
  }

  /**
   * Called twice per static draw: with restore_pass false it sets up, with true it undoes. The undo branch
   * must reverse the same translation, restore saved_static_clip and release the drawable. Case 1
   * draws to a Graphics, case 2 to a PostScript stream.
   */
  int scStaticDraw(GlgMessage msg)
  {
    GlgObject vp = parent_viewport;

    int border_width = GlgXDraw.vpGetBorderWidth(vp);

    if (!((GlgStaticDrawMessage)msg).restore_pass)
    {
      // A type 38 message is sent to this screen first; SendMessage handles type 38 with scDraw,
      // which maps or unmaps the screen.
      GlgMessage pvt_msg = GlgUtil.NewMessage(38);
      obSendMessage(pvt_msg);
      GlgUtil.FreeCacheObject(pvt_msg, 14);
      pvt_msg = null;

      // The output type stays in stream_type until the restore pass sets it back to 0.
      stream_type = ((GlgBaseDrawMessage)msg).output_type;

      // Called in both passes so that the cached drawing state is not reused across the switch of
      // drawable.
      GlgXScreen.scInvalidateCurr(this);

      // These locals hide the fields of the same name. They start as the whole screen, and the
      // Graphics branch replaces them with the requested area when vp_nesting is 0.
      int x = 0, y = 0;
      int width = this.width;
      int height = this.height;

      switch (((GlgBaseDrawMessage)msg).output_type)
      {
        case 1:

          GlgXScreen.scDrawableSet(this, ((GlgStaticDrawMessage)msg).draw_graphics,
              false);

          // Saved before the translate and clipRect below, which change the drawable until the
          // restore pass.
          saved_static_clip = drawable.getClip();

          // For vp_nesting 0 the requested area's origin is moved to the drawable origin; otherwise the
          // screen is offset by its own origin. The clip below is set after this, in translated
          // coordinates.
          if (((GlgBaseDrawMessage)msg).vp_nesting == 0)
            drawable.translate(-((GlgStaticDrawMessage)msg).area_x,
                -((GlgStaticDrawMessage)msg).area_y);
          else
            drawable.translate(x_orig, y_orig);

          // A viewport with panning also gets vpDraw called here, before the clip is narrowed.
          if (((GlgViewport)vp).pan != 0)
            GlgXDraw.vpDraw(vp, msg);

          if (((GlgBaseDrawMessage)msg).vp_nesting == 0)
          {
            x = ((GlgStaticDrawMessage)msg).area_x;
            y = ((GlgStaticDrawMessage)msg).area_y;
            width = ((GlgStaticDrawMessage)msg).area_width;
            height = ((GlgStaticDrawMessage)msg).area_height;
          }
          // With vp_nesting 0 and an area at 50, 30, the translate shifts by -50, -30, so clipping
          // at 50, 30 limits drawing to the area now at the drawable origin. Nested screens clip
          // to 0, 0, width, height in their own shifted space.
          drawable.clipRect(x, y, width, height);

          break;

        case 2:
          ps_stream = ((GlgStaticDrawMessage)msg).psContext;

          // Both colour points come from the object cache and go back to it before the case ends.
          GlgPoint fill_point = (GlgPoint)GlgUtil.GetCacheObject(3);
          GlgXScreen.scFillColorPoint(this,
              ((GlgViewport)vp).fill_color_obj, 1., vp, fill_point);
          GlgPoint edge_point = (GlgPoint)GlgUtil.GetCacheObject(3);
          GlgXScreen.FillColorPoint(((GlgViewport)vp).edge_color_obj, 1.,
              ((GlgDrawable)vp).a030k, edge_point);

          if (((GlgBaseDrawMessage)msg).vp_nesting == 0)
          {
            // Letter page size in points.
            int page_width = 612;
            int page_height = 792;
            GlgCube cube = (GlgCube)GlgUtil.GetCacheObject(2);
            // GetPrintInfo fills the cube, and its p1 and p2 corners are passed on to the page
            // mapping.
            GlgUtil.GetPrintInfo(cube);
            GlgPostScript.PSMapPrimaryWindowToPage(ps_stream, width, height,
                border_width, fill_point, edge_point, page_width, 
                page_height, cube.p1.x, cube.p1.y, cube.p2.x, cube.p2.y);
            GlgUtil.FreeCacheObject(cube, 2);
            cube = null;
          }
          else
            GlgPostScript.PSMapSecondaryWindow(ps_stream, x_orig, y_orig, width,
                height, border_width, fill_point, edge_point);

          if (fill_point != null)
          {
            GlgUtil.FreeCacheObject(fill_point, 3);
            fill_point = null;
          }
          if (edge_point != null)
          {
            GlgUtil.FreeCacheObject(edge_point, 3);
            edge_point = null;
          }

          break;

        default:
          GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
      }
    }
    else
    {
      switch (((GlgBaseDrawMessage)msg).output_type)
      {
        case 1:
          // Undoes the setup translate exactly. With area 50, 30 the setup moved by -50, -30, so
          // this moves by +50, +30.
          if (((GlgBaseDrawMessage)msg).vp_nesting == 0)
            drawable.translate(((GlgStaticDrawMessage)msg).area_x,
                ((GlgStaticDrawMessage)msg).area_y);
          else
            drawable.translate(-x_orig, -y_orig);

          // The saved clip is set back only after the translate is undone.
          drawable.setClip(saved_static_clip);
          saved_static_clip = null;

          // Clears the drawable set in the setup pass.
          GlgXScreen.scDrawableSet(this, null, false);
          break;

        case 2:
          // Picks the unmap call that matches the map call made in the setup pass for the same
          // vp_nesting.
          if (((GlgBaseDrawMessage)msg).vp_nesting == 0)
            GlgPostScript.PSUnmapPrimaryWindow(ps_stream);
          else
            GlgPostScript.PSUnmapSecondaryWindow(ps_stream);
          ps_stream = null;
          break;

        default:
          GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
      }

      stream_type = 0;

      GlgXScreen.scInvalidateCurr(this);
    }

    return 0;
  }

  /**
   * Tables are visited before fonttable is cleared, because scTraverseTables needs it. The screen
   * is closed only if it opened, and GOscInitReset(false) runs last to clear the runtime fields.
   */
  int scReset(GlgMessage msg)
  {
    expose_box = null;

    scTraverseTables(msg);

    if (!open_failed)
      GlgXScreen.scClose(this);

    connection.obSendMessage(msg);
    xform.obSendMessage(msg);
    shadow_thickness_obj.obSendMessage(msg);

    fonttable = null;

    GlgXDraw.DestroyRegion(this);

    // A GeneralPath left from drawing is emptied and dropped so the next setup starts without one.
    if (path != null)
    {
      path.reset();
      path = null;
    }

    saved_gradient_clip = null;
    GOscInitReset(false);

    return 0;
  }

  /**
   * Scrollbars are laid out before the transform. Both read the current screen width, height and
   * thickness, so those must be set before this runs.
   */
  void scXfSetup()
  {
    GlgObject vp = parent_viewport;

    if (((GlgViewport)vp).pan != 0)
      vlSetupScrollbars(vp);

    obSetupScreenXform(vp);
  }

  /**
   * vp.object_kind 13 is handled as a GlgViewport whose screen is a GlgScreen, and 46 as a
   * GlgLightViewport holding the same settings itself. For 13, the client area is the screen size
   * minus a scrollbar on each panned side and twice the thickness: width 200, thickness 2 and a
   * vertical bar of 16 give 180.
   */
  static void obSetupScreenXform(GlgObject vp)
  {
    int client_width, client_height,
      x_orig, y_orig, thickness;
    byte screen_coord, stretch;
    boolean no_scale_z, push_in;
    int coord_span_x, coord_span_y;

    GlgObject screen_xform, xy_ratio,
      inner_width_obj, inner_height_obj, screen;

    switch (vp.object_kind)
    {
      case 13:
        screen = ((GlgViewport)vp).screen;
        thickness = ((GlgScreen)screen).thickness_hint;

        client_width = ((GlgScreen)((GlgViewport)vp).screen).width;
        client_height = ((GlgScreen)((GlgViewport)vp).screen).height;
        client_width -= (((((GlgViewport)vp).pan & 2) != 0 &&
            !((GlgViewport)vp).pan_disabled) ?
            ((GlgViewport)vp).scrollbar_width : 0);
        client_width -= 2 * thickness;
        client_height -= (((((GlgViewport)vp).pan & 1) != 0 &&
            !((GlgViewport)vp).pan_disabled) ?
            ((GlgViewport)vp).scrollbar_width : 0);
        client_height -= 2 * thickness;

        // The client origin sits inside the border, at thickness pixels from each edge.
        x_orig = y_orig = thickness;

        screen_coord = ((GlgScreen)screen).screen_coord;
        coord_span_x  = ((GlgScreen)screen).coord_span_x;
        coord_span_y = ((GlgScreen)screen).coord_span_y;
        stretch = ((GlgScreen)screen).stretch;
        no_scale_z = ((GlgScreen)screen).no_scale_z;
        push_in = ((GlgScreen)screen).push_in;
        screen_xform = (((GlgScreen)screen).xform);

        xy_ratio = ((GlgViewport)vp).xy_ratio;
        inner_width_obj = ((GlgViewport)vp).inner_width_obj;
        inner_height_obj = ((GlgViewport)vp).inner_height_obj;

        break;

      case 46:
        // A light viewport stands in for the screen itself and supplies its client rectangle
        // directly, with no scrollbar or border subtraction.
        screen = vp;
        screen_xform = ((GlgLightViewport)vp).screen_xform;

        client_width = ((GlgLightViewport)vp).client_width;
        client_height = ((GlgLightViewport)vp).client_height;
        x_orig = ((GlgLightViewport)vp).client_x;
        y_orig = ((GlgLightViewport)vp).client_y;

        screen_coord = ((GlgLightViewport)vp).screen_coord;
        coord_span_x  = ((GlgLightViewport)vp).coord_span_x;
        coord_span_y = ((GlgLightViewport)vp).coord_span_y;
        stretch = ((GlgLightViewport)vp).stretch;
        no_scale_z = ((GlgLightViewport)vp).no_scale_z;
        push_in = ((GlgLightViewport)vp).push_in;

        xy_ratio = ((GlgLightViewport)vp).xy_ratio;
        inner_width_obj = ((GlgLightViewport)vp).inner_width_obj;
        inner_height_obj = ((GlgLightViewport)vp).inner_height_obj;

        break;

      default:
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return;
    }

    // Positive old-style mapping uses whole-pixel offsets; otherwise half a pixel is added to the
    // translation.
    double half_pixel =
      (int)((GlgDDataValue)GlgGlobal.OldCoordMapping).value > 0 ? 0. : .5;

    double translate_x, translate_y, translate_z;
    double scale_x, scale_y, scale_z;
    boolean scale_flipped;

    // The client size is clamped to at least 2 and then reduced by one, so a 201 pixel width
    // becomes 200 and half_width becomes 100.
    client_width = (client_width > 2) ? client_width : 2;
    client_height = (client_height > 2) ? client_height : 2;

    client_width -= 1;
    client_height -= 1;

    double half_width = ((double)client_width) / 2.;
    double half_height = ((double)client_height) / 2.;

    // Cases 1 and 2 put the origin at the client corner with one unit per pixel, and differ only
    // in flipping. Case 3 moves the origin to the centre. Any other value scales world coordinates
    // to the client area.
    switch (screen_coord)
    {
      case 1:
        translate_x = x_orig + half_pixel;
        translate_y = y_orig + half_pixel;
        translate_z = 0.;
        scale_x = 1.;
        scale_y = 1.;
        scale_z = 1.;
        scale_flipped = false;
        break;

      case 2:
        translate_x = x_orig + half_pixel;
        translate_y = y_orig + half_pixel;
        translate_z = 0.;
        scale_x = 1.;
        scale_y = 1.;
        scale_z = 1.;
        scale_flipped = true;
        break;

      case 3:
        translate_x = x_orig + half_width + half_pixel;
        translate_y = y_orig + half_height + half_pixel;
        translate_z = 0.;
        scale_x = 1.;
        scale_y = 1.;
        scale_z = 1.;
        scale_flipped = true;
        break;

      default:
          translate_x = x_orig + half_width + half_pixel;
          translate_y = y_orig + half_height + half_pixel;
          translate_z = 0.;

          // Example: a 200 by 100 client with spans of 1000 gives scale_x 0.1 and scale_y 0.05.
          scale_x = ((double)client_width) / 2. / coord_span_x;
          scale_y = ((double)client_height) / 2. / coord_span_y;

          // With stretch bit 1 the two scales stay 0.1 and 0.05, and z is their geometric mean,
          // about 0.0707, or 1 with no_scale_z. With push_in both become the smaller, 0.05, so the
          // whole range fits. Otherwise both become the geometric mean, about 0.0707.
          if ((stretch & 1) != 0)
          {
            if (no_scale_z)
              scale_z = 1.;
            else
              scale_z = Math.sqrt(Math.abs(scale_x * scale_y));
          }
          else if (push_in)
          {
            scale_x = scale_x < scale_y ? scale_x : scale_y;
            scale_y = scale_x;
            scale_z = scale_x;
          }
          else
          {
            scale_x = scale_y = scale_z = Math.sqrt(scale_x * scale_y);
          }

          // Flipping negates the y and z scales below, so world y grows upward while pixel y grows
          // downward.
          scale_flipped = true;
          break;
    }

    GlgObject translate_obj = ((GlgDataPoint)((GlgXform)screen_xform).obj1).
        data_obj;
    GlgObject scale_x_obj = ((GlgDataPoint)((GlgXform)screen_xform).obj2).
        data_obj;
    GlgObject scale_y_obj = ((GlgDataPoint)((GlgXform)screen_xform).obj3).
        data_obj;
    GlgObject scale_z_obj = ((GlgDataPoint)((GlgXform)screen_xform).obj4).
        data_obj;

    ((GlgGDataValue)translate_obj).value.x = translate_x;
    ((GlgGDataValue)translate_obj).value.y = translate_y;
    ((GlgGDataValue)translate_obj).value.z = translate_z;

    // Each data value is changed first and then propagated with obChangeUntilGen to the screen, or
    // to the light viewport in case 46.
    translate_obj.obChangeUntilGen(null, screen);

    ((GlgDDataValue)scale_x_obj).value = scale_x;

    if (scale_flipped)
    {
      ((GlgDDataValue)scale_y_obj).value = -scale_y;
      ((GlgDDataValue)scale_z_obj).value = -scale_z;
    }
    else
    {
      ((GlgDDataValue)scale_y_obj).value = scale_y;
      ((GlgDDataValue)scale_z_obj).value = scale_z;
    }

    scale_x_obj.obChangeUntilGen(null, screen);
    scale_y_obj.obChangeUntilGen(null, screen);
    scale_z_obj.obChangeUntilGen(null, screen);

    // xy_ratio is the absolute ratio of x to y scale: 2 for the stretched 0.1 and 0.05 example,
    // and 1 whenever the scales are equal.
    GlgObject rpt_obj = ((GlgDataPoint)xy_ratio).data_obj;
    ((GlgDDataValue)rpt_obj).value = Math.abs(scale_x / scale_y);
    rpt_obj.obChangeLocalVP(vp);

    // The inner width and height published here are the clamped values minus one, such as 200 for
    // a 201 pixel client.
    rpt_obj = ((GlgDataPoint)inner_width_obj).data_obj;
    ((GlgDDataValue)rpt_obj).value = client_width;
    rpt_obj.obChangeLocalVP(vp);

    rpt_obj = ((GlgDataPoint)inner_height_obj).data_obj;
    ((GlgDDataValue)rpt_obj).value = client_height;
    rpt_obj.obChangeLocalVP(vp);

    // The transform is set up again only after all four data values hold their new numbers.
    GlgMessage.msDISetup(screen_xform);
  }

  /**
   * Bit 1 of pan places a horizontal bar along the bottom, bit 2 a vertical bar along the right,
   * and both together add a corner patch. For a 200 by 100 screen with thickness 2 and width 16:
   * the horizontal bar is 180 wide at 2, 82, the vertical bar is 80 tall at 182, 2, and the patch
   * is at 182, 82.
   */
  static void vlSetupScrollbars(GlgObject vp)
  {
    int free_x, free_y, free_width, free_height;
    int width;
    boolean do_horiz, do_vert, do_patch;
    GlgObject scroll_gadget;
    int patch_x = 0, patch_y = 0;

    if (vp.object_kind == 13)
    {
      // A GlgViewport's free area is its screen minus the border on each side. A light viewport
      // supplies its inside rectangle directly.
      free_x = free_y = ((GlgScreen)((GlgViewport)vp).screen).thickness;
      free_width = ((GlgScreen)((GlgViewport)vp).screen).width -
          2 * free_x;
      free_height = ((GlgScreen)((GlgViewport)vp).screen).height -
          2 * free_y;
    }
    else
    {
      free_x = ((GlgLightViewport)vp).inside_x;
      free_y = ((GlgLightViewport)vp).inside_y;
      free_width = ((GlgLightViewport)vp).inside_width;
      free_height = ((GlgLightViewport)vp).inside_height;
    }

    width = (vp.object_kind == 13) ?
        ((GlgViewport)vp).scrollbar_width :
        ((GlgLightViewport)vp).scrollbar_width;

    do_horiz = ((vp.object_kind == 13) ?
        (((GlgViewport)vp).pan & 1) != 0 :
        (((GlgLightViewport)vp).pan & 1) != 0);
    if (do_horiz)
    {
      scroll_gadget = (vp.object_kind == 13) ?
          ((GlgViewport)vp).pan_x_obj :
          ((GlgLightViewport)vp).pan_x_obj;
      int vert_width = free_width;
      int gadget_x = free_x;
      int gadget_y = free_y + free_height - width;
      int reduce_width = (vp.object_kind == 13) ?
          ((GlgViewport)vp).pan & 2 :
          ((GlgLightViewport)vp).pan & 2;
      // The horizontal bar stops short of the vertical bar's column when both are present, and
      // never shrinks below 3.
      if (reduce_width != 0)
        vert_width -= width;
      if (vert_width <= 3)
        vert_width = 3;
      int gadget_height = (width > 3) ? width : 3;

      // The patch x is set only here and the patch y only in the vertical branch. The patch is
      // drawn only when both bits are set, so both are assigned before use.
      patch_x = gadget_x + vert_width;

      GXvlSetScrollbarSize(vp,
          scroll_gadget, gadget_x, gadget_y, vert_width, gadget_height);
    }

    do_vert = (vp.object_kind == 13) ?
        (((GlgViewport)vp).pan & 2) != 0 :
        (((GlgLightViewport)vp).pan & 2) != 0;
    if (do_vert)
    {
      scroll_gadget = (vp.object_kind == 13) ?
          ((GlgViewport)vp).pan_y_obj :
          ((GlgLightViewport)vp).pan_y_obj;

      int hor_height = (width > 3) ? width : 3;
      int gadget_x = free_x + free_width - width;
      int gadget_y = free_y;

      int reduce_height = (vp.object_kind == 13) ?
          ((GlgViewport)vp).pan & 1 :
          ((GlgLightViewport)vp).pan & 1;

      // The vertical bar leaves the horizontal bar's row free when both are present, and is at
      // least 3 tall.
      int vert_height = free_height;
      if (reduce_height != 0)
        vert_height -= width;
      if (vert_height <= 3)
        vert_height = 3;

      patch_y = gadget_y + vert_height;

      GXvlSetScrollbarSize(vp,
          scroll_gadget, gadget_x, gadget_y, hor_height, vert_height);
    }

    do_patch = (vp.object_kind == 13) ?
        (((GlgViewport)vp).pan & 3) == 3 :
        (((GlgLightViewport)vp).pan & 3) == 3;
    if (do_patch)
    {
      scroll_gadget = (vp.object_kind == 13) ?
          ((GlgViewport)vp).patch :
          ((GlgLightViewport)vp).patch;
      int patch_size = (width > 3) ? width : 3;
      GXvlSetScrollbarSize(vp, scroll_gadget, patch_x, patch_y, patch_size,
          patch_size);
    }
  }

  /**
   * A gadget with object_kind 13 is a native component sized with setBounds. Other gadgets get two
   * inclusive corner points: x 10 and width 16 put point2 at 25.
   */
  static void GXvlSetScrollbarSize(GlgObject vp, GlgObject scroll_gadget,
      int gadget_x, int gadget_y, int gadget_width, int gadget_height)
  {
    GlgObject obj;

    if (scroll_gadget.object_kind == 13)
    {
      // A full viewport gadget is positioned through its screen's native widget.
      Object widget = ((GlgScreen)((GlgViewport)scroll_gadget).screen).widget;
      ((Component)widget).setBounds(gadget_x, gadget_y,
          gadget_width, gadget_height);
    }
    else
    {
      obj = ((GlgDataPoint)((GlgLightViewport)scroll_gadget).point1_obj).
          data_obj;
      GlgPoint point_value = ((GlgGDataValue)obj).value;
      point_value.x = gadget_x;
      point_value.y = gadget_y;
      point_value.z = 0.;
      // Each corner point is propagated up to vp right after its value is written.
      obj.obChangeUntilGen(null, vp);

      obj = ((GlgDataPoint)((GlgLightViewport) scroll_gadget).point2_obj).
          data_obj;
      point_value = ((GlgGDataValue)obj).value;
      point_value.x = gadget_x + gadget_width - 1;
      point_value.y = gadget_y + gadget_height - 1;
      point_value.z = 0.;
      obj.obChangeUntilGen(null, vp);
    }
  }

  /**
   * Reacts to a change in one of the screen's sub-objects. Returns 1 only for the colortable hint
   * and 0 in every other case, and a null changed_obj does nothing.
   */
  int scChange(GlgMessage msg)
  {
    boolean generate = false;
    boolean sync_tables = false;
    GlgObject changed_obj = ((GlgBaseChangeMessage)msg).changed_obj;
    GlgObject vp = parent_viewport;

    if (changed_obj == null)
      return 0;
    else if (changed_obj == shadow_thickness_obj)
    {
      // With a native widget background and a handler set, only hi_valid is cleared; otherwise the
      // viewport is marked without a full update.
      if (scNativeWidgetBG() && (vp.object_kind == 13 ?
            (((GlgViewport)vp).handler != null) :
            (((GlgLightViewport)vp).handler != null)))
        vp.hi_valid = false;
      else
        ((GlgViewport)vp).vpMarkWholeVP(false);

      return 0;
    }
    else if (changed_obj == xform)
    {
      ((GlgViewport)vp).attr_change = true;
      return 0;
    }
    else if (changed_obj == connection)
      vp.hi_valid = false;
    else if (changed_obj == fonttable)
    {
      // Message 40's update_subop is 2 when fonttable.hi_valid is false, and 1 otherwise.
      sync_tables = !fonttable.hi_valid;
      generate = true;
    }
    else if (changed_obj == colortable_hint)
      return 1;

    // Only a font table change sends the type 40 update message to the viewport, before the whole
    // viewport is marked.
    if (generate)
    {
      GlgMessage update_message = GlgUtil.NewMessage(40);
      ((GlgUpdateViewportsMessage)update_message).update_op = 0;
      ((GlgUpdateViewportsMessage)update_message).update_subop = (sync_tables) ?
          2 : 1;
      vp.obSendMessage(update_message);
      GlgUtil.FreeCacheObject(update_message, 14);
      update_message = null;
    }

    ((GlgViewport)vp).vpMarkWholeVP(true);

    return 0;
  }

  /**
   * Returns false for ten listed widget types and true for every other value; scChange uses it to
   * choose how to react to a shadow thickness change.
   */
  boolean scNativeWidgetBG()
  {
    switch (widget_type)
    {
      case 0:
      case 2:
      case 5:
      case 6:
      case 7:
      case 17:
      case 18:
      case 23:
      case 24:
      case 29:
        return false;

      default:
        return true;
    }
  }

  /**
   * Accepts either a viewport (object_kind 13) or an object whose parent_viewport is one. The
   * stored span is returned only when that screen's screen_coord is 0. Pixel coordinate modes and
   * an unknown dim return 1000, and an unknown dim also reports an error.
   */
  static int scGetSpan(char dim, GlgObject vp_or_viewported)
  {
    GlgViewport vp = (vp_or_viewported.object_kind == 13) ?
      (GlgViewport)vp_or_viewported : (GlgViewport)
      (((GlgViewported)vp_or_viewported).parent_viewport);
    GlgObject screen = vp.screen;

    if (((GlgScreen)screen).screen_coord == 0)
      switch (dim)
      {
        case 'x':
          return ((GlgScreen)screen).coord_span_x;

        case 'y':
          return ((GlgScreen)screen).coord_span_y;

        default:
          GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
          break;
      }

    return 1000;
  }

  /**
   * Returns null when no file name is set. The cache is searched first; only a miss loads the file
   * and adds the result. The caller receives obCloneTop(1, null) of the table, not the cached
   * object itself.
   */
  GlgObject scFTLoad()
  {
    GlgObject sc;

    if (fonttable_file == null || fonttable_file.length() == 0)
      return null;

    sc = scFTMatch();

    if (sc == null)
    {
      sc = scFTLoadFile(this, null);
      if (sc != null)
        scFTAddToCache(sc);
    }

    return (sc == null) ? null : sc.obCloneTop(1, null);
  }

  /**
   * With a null alternative_file, the screen's own file, load path and charset are used; otherwise
   * no load path and the default charset. The loaded object is searched as: itself if object_kind is 16,
   * then "$Fonttable", then "$Fonttable" inside "$Widget", then that widget screen's
   * fonttable_hint.
   */
  static GlgObject scFTLoadFile(GlgObject sc, String alternative_file)
  {
    GlgObject res_obj;
    GlgObject gl_obj = null;

    if (alternative_file == null)
    {
      alternative_file = ((GlgScreen)sc).fonttable_file;
      gl_obj = GlgUtil.LoadFromPath(((GlgScreen)sc).load_path,
          alternative_file, null, ((GlgScreen)sc).charset);
    }
    else
      gl_obj = GlgUtil.LoadFromPath(null, alternative_file,
          null, GlgUtil.GetDefaultCharset());

    if (gl_obj != null)
    {
      if (gl_obj.object_kind == 16)
        return gl_obj;

      // Resource lookups request type 4 and pass false for the three search flags.
      res_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen(gl_obj, "$Fonttable",
          4, false, false, false);
      if (res_obj == null)
      {
        GlgObject widget;
        // A loaded object named "$Widget" is searched as the widget itself rather than for a child
        // of that name.
        if ("$Widget".equals(gl_obj.name))
          widget = gl_obj;
        else
          widget = (GlgObject)GlgResUtil.obGetTypedResourceGen(gl_obj,
              "$Widget", 4, false, false, false);
        if (widget != null)
        {
          // The widget is searched separately only when it differs from the loaded object, which
          // was already searched above.
          if (widget != gl_obj)
            res_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen(widget,
                "$Fonttable", 4, false, false, false);
          if (res_obj == null && widget.object_kind == 13)
            res_obj = ((GlgScreen)((GlgViewport)widget).screen).fonttable_hint;
        }
      }

      // A resource found but not of object_kind 16 is rejected. That error is followed by the "Can't
      // load" error below, so one failure can report twice.
      if (res_obj != null && res_obj.object_kind != 16)
      {
        GlgGlobal.ErrorHandler("Invalid fonttable in FonttableFile <" +
            alternative_file + ">.", 2, null);
        res_obj = null;
      }
    }
    else
      res_obj = null;

    // A failure at any stage, from the load itself to finding no table, ends in this error and a
    // null result.
    if (res_obj == null)
      GlgGlobal.ErrorHandler("Can't load fonttable from FonttableFile <" +
          alternative_file + ">.", 2, null);

    return res_obj;
  }

  /**
   * The cache key is fonttable_file, stored in name, plus load_path; charset is kept only for
   * loading.
   */
  void scFTAddToCache(GlgObject ft)
  {
    GlgReference ref_obj = new GlgReference(1, ft,
        load_path, charset);
    ref_obj.name = fonttable_file;
    ((GlgContainer)GlgGlobal.ft_array).Add(ref_obj, 0, 0, null, null);
  }

  /**
   * Returns the cached table for the first entry whose name equals fonttable_file and whose
   * load_path equals this screen's, where two nulls count as equal. The iteration cursor of either
   * container kind is reset before the loop, so earlier iterations do not matter.
   */
  GlgObject scFTMatch()
  {
    GlgObject ft_array = GlgGlobal.ft_array;
    // object_kind 10 marks the cache as a GlgList; any other value is treated as a GlgDynArray.
    int size = (ft_array.object_kind == 10) ?
      ((GlgList)ft_array).size : ((GlgDynArray)ft_array).size;
    if (ft_array.object_kind == 10)
      ((GlgList)ft_array).current_index = ((GlgList)ft_array).start;
    else
      ((GlgDynArray)ft_array).current_index = -1;

    for (int i = 0; i < size; i++)
    {
      GlgObject ref_obj = (ft_array.object_kind == 10) ?
        (GlgObject)((GlgList)ft_array).lsGetElemSetNext() :
        (GlgObject) ((GlgDynArray)ft_array).array[
          ++((GlgDynArray)ft_array).current_index];

      if (((fonttable_file == null || ref_obj.name == null) ?
            fonttable_file == ref_obj.name :
            fonttable_file.equals(ref_obj.name)) &&
          ((load_path == null || ((GlgReference)ref_obj).load_path == null) ?
            load_path == ((GlgReference)ref_obj).load_path :
            load_path.equals(((GlgReference)ref_obj).load_path)))

        return ((GlgReference)ref_obj).ref_obj;
    }

    return null;
  }

  /**
   * Empties the global cache shared by all screens; tables already cloned into screens are not
   * touched.
   */
  void scFTFlushCache()
  {
    ((GlgBasicContainer)GlgGlobal.ft_array).FlushI(0);
  }

  /**
   * Saved settings and geometry hints get their defaults here. GOscInitReset(true) then sets the
   * runtime flags that are also reset later, and returns before clearing the rest.
   */
  void GOscInit()
  {
    coord_span_x  = 1000;
    coord_span_y = 1000;

    private_colormap_hint = false;
    double_buffering_hint = true;
    no_geometry_hint = false;
    no_scale_z = false;
    screen_coord = 0;
    stretch = 0;
    push_in = true;
    top_shell_type = 0;
    ask_for_origin = false;
    widget_type = 0;
    exact_color_hint = false;
    grid_value = 0;
    open_gl_hint = false;
    anti_aliasing_hint = 1;
    precise_size = true;

    width_hint = 100;
    height_hint = 100;
    x_orig_hint = 0;
    y_orig_hint = 0;
    thickness_hint = 0;

    GOscInitReset(true);
  }

  void GOscInitReset(boolean created)
  {
    // Hints are reset only when no parent widget is attached, so an embedded screen keeps the
    // geometry it was given.
    if (parent_widget == null)
    {
      width_hint = 100;
      height_hint = 100;
      x_orig_hint = 0;
      y_orig_hint = 0;
      thickness_hint = 0;
    }

    double_buffering = true;
    double_buffer_empty = true;
    // During global display setup the screen does not wait for a first exposure.
    wait_for_exposure = !GlgGlobal.display_setup;
    was_resized = true;

    // On first creation the runtime fields already hold Java defaults, so the full clear below
    // runs only from scReset.
    if (created)
      return;

    widget = null;
    widget1 = null;
    shell = null;
    GlgXScreen.scDrawableSet(this, null, false);
    GlgXScreen.scRealDrawableSet(this, null, false);
    valid_drawable = false;
    double_buffer_pixmap = null;
    double_buffer_empty = true;
    double_buffer_set = false;
    width = 0;
    height = 0;
    x_orig = 0;
    y_orig = 0;
    thickness = 0;
    current_real_font = null;
    no_geometry = false;
    was_mapped = false;
    was_mapped_once = false;
    is_mapped = false;
    visible = false;
    was_visible_once = false;
    got_first_exposure = false;
    got_first_resize = false;
    open_failed = false;
    send_expose_count = 0;
    region_created = false;
    some_exposes_to_draw = false;

    fonttable = null;

    ps_stream = null;
    stream_type = 0;

    curr_line_width = -1;
    curr_line_cap = -1;
    curr_line_type = -1;
    alpha = 1.;
    square_points = false;

    line_attributes_change = true;
  }

  /**
   * Numbers and booleans come back as new double values, with booleans as 1 or 0. Objects and
   * strings are returned as stored. An unknown id reports an error and returns null.
   */
  public Object GetSpecAttribute(int attr_id)
  {
    switch (attr_id)
    {
      case 113:
        return GlgUtil.NewDoubleValue(private_colormap_hint ? 1. : 0.);

      case 100:
        return GlgUtil.NewDoubleValue(double_buffering_hint ? 1. : 0.);

      case 127:
        return GlgUtil.NewDoubleValue(no_scale_z ? 1. : 0.);

      case 128:
        return GlgUtil.NewDoubleValue(screen_coord);

      case 101:
        return GlgUtil.NewDoubleValue(stretch);

      case 102:
        return GlgUtil.NewDoubleValue(push_in ? 1. : 0.);

      case 207:
        return GlgUtil.NewDoubleValue(coord_span_x);

      case 208:
        return GlgUtil.NewDoubleValue(coord_span_y);

      case 110:
        return colortable_hint;

      case 111:
        return fonttable_hint;

      case 266:
        return fonttable_file;

      case 158:
      case 159:
        // Ids 158 and 159 belong to the connection and are passed to it.
        return ((GlgInterface)connection).GetSpecAttribute(attr_id);

      case 141:
        return GlgUtil.NewDoubleValue(top_shell_type);

      case 144:
        return screen_name;

      case 445:
        return GlgUtil.NewDoubleValue(x_orig);

      case 446:
        return GlgUtil.NewDoubleValue(y_orig);

      case 213:
        return GlgUtil.NewDoubleValue(x_orig_hint);

      case 214:
        return GlgUtil.NewDoubleValue(y_orig_hint);

      case 217:
        return GlgUtil.NewDoubleValue(width);

      case 218:
        return GlgUtil.NewDoubleValue(height);

      case 215:
        return GlgUtil.NewDoubleValue(width_hint);

      case 216:
        return GlgUtil.NewDoubleValue(height_hint);

      case 148:
        return GlgUtil.NewDoubleValue(widget_type);

      case 160:
        return GlgUtil.NewDoubleValue(no_geometry_hint ? 1. : 0.);

      case 440:
        return widget1;

      case 154:
        return widget;

      case 155:
        return shell;

      case 162:
        return double_buffer_pixmap;

      case 151:
        return GlgUtil.NewDoubleValue(exact_color_hint ? 1. : 0.);

      case 180:
        return GlgUtil.NewDoubleValue(precise_size ? 1. : 0.);

      case 254:
        return GlgUtil.NewDoubleValue(open_gl_hint ? 1. : 0.);

      case 253:
        return GlgUtil.NewDoubleValue(anti_aliasing_hint);

      case 150:
        return shadow_thickness_obj;

      case 152:
        return GlgUtil.NewDoubleValue(grid_value);

      case 447:
        return GlgUtil.NewDoubleValue(xft_fonts_hint ? 1. : 0.);

      case 450:
        return GlgUtil.NewDoubleValue(locale_type_hint);

      case 44:
      case 106:
      case 107:
      case 108:
      case 109:
      case 112:
      case 145:
      case 146:
      case 147:
      case 291:

        // The colour ids are answered by the colortable hint, or with null when there is none.
        if (colortable_hint == null)
          return null;

        return ((GlgInterface)colortable_hint).GetSpecAttribute(attr_id);

      default:
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
    }

    return null;
  }

  /**
   * Numeric values must be GlgDouble and are truncated by casts. 2.7 stores 2, and a byte field
   * narrows further: 300.0 becomes 300 and then 44. Returns true when stored, false for read-only
   * ids, for colour ids without a colortable, and for unknown ids.
   */
  public boolean SetSpecAttribute(int attr_id, Object value)
  {
    switch (attr_id)
    {
      case 113:
        private_colormap_hint = (int)(((GlgDouble)value).dvalue) != 0;
        break;

      case 100:
        double_buffering_hint = (int)(((GlgDouble)value).dvalue) != 0;
        break;

      case 127:
        no_scale_z = (int)(((GlgDouble)value).dvalue) != 0;
        break;

      case 128:
        screen_coord = (byte)(((GlgDouble)value).dvalue);
        break;

      case 101:
        stretch = (byte)(((GlgDouble)value).dvalue);
        break;

      case 102:
        push_in =  (int)(((GlgDouble)value).dvalue) != 0;
        break;

      case 207:
        coord_span_x = (int)(((GlgDouble)value).dvalue);
        break;

      case 208:
        coord_span_y = (int)(((GlgDouble)value).dvalue);
        break;

      case 110:
        colortable_hint =  (GlgObject)value;
        break;

      case 111:
        fonttable_hint =  (GlgObject)value;
        break;

      case 266:
        fonttable_file =  (String)value;
        break;

      case 141:
        top_shell_type = (byte)(((GlgDouble)value).dvalue);
        break;

      case 144:
        screen_name =  (String)value;
        break;

      case 213:
        x_orig_hint = (int)(((GlgDouble)value).dvalue);
        break;

      case 214:
        y_orig_hint = (int)(((GlgDouble)value).dvalue);
        break;

      case 217:
        // Ids 217 and 218 set the applied width and height directly, bypassing the hints that
        // scDISetup compares.
        width = (int)(((GlgDouble)value).dvalue);
        break;

      case 218:
        height = (int)(((GlgDouble)value).dvalue);
        break;

      case 215:
        width_hint = (int)(((GlgDouble)value).dvalue);
        break;

      case 216:
        height_hint = (int)(((GlgDouble)value).dvalue);
        break;

      case 148:
        widget_type = (byte)(((GlgDouble)value).dvalue);
        break;

      case 160:
        no_geometry_hint = (int)(((GlgDouble)value).dvalue) != 0;
        break;

      case 150:
        shadow_thickness_obj = (GlgObject)value;
        break;

      case 151:
        exact_color_hint = (int)(((GlgDouble)value).dvalue) != 0;
        break;

      case 152:
        grid_value = (int)(((GlgDouble)value).dvalue);
        break;

     case 180:
       precise_size = (int)(((GlgDouble)value).dvalue) != 0;
       break;

     case 254:
       open_gl_hint = (int)(((GlgDouble)value).dvalue) != 0;
       break;

     case 253:
       anti_aliasing_hint = (byte)(((GlgDouble)value).dvalue);
       break;

     case 447:
       xft_fonts_hint = (int)(((GlgDouble)value).dvalue) != 0;
       break;

     case 450:
       locale_type_hint = (byte)(((GlgDouble)value).dvalue);
       break;

      // The native handles and the double buffer can be read but never set this way.
      case 162:
      case 440:
      case 154:
      case 155:
        return false;

      case 158:
      case 159:
        return ((GlgInterface)connection).SetSpecAttribute(attr_id, value);

      case 44:
      case 106:
      case 107:
      case 108:
      case 109:
      case 112:
      case 145:
      case 146:
      case 147:
      case 291:

        // Without a colortable hint the colour ids cannot be set, and false is returned.
        if (colortable_hint == null)
          return false;

        return ((GlgInterface)colortable_hint).SetSpecAttribute(attr_id, value);

      default:
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    return true;
  }

  /**
   * Routes each known message type to its handler and returns that handler's result. Types 29 to
   * 35 and 41 only visit the saved sub-objects, and any other type does nothing and returns 0.
   */
  public int SendMessage(GlgMessage msg)
  {
    switch (msg.type)
    {
      case 6:
        return scDISetup(msg);

      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 41:
        return scTraverseSaved(msg);

      case 5:
        return scHISetup(msg);

      case 36:
        return scReadWrite(msg);

      case 7:
        return scReset(msg);

      case 38:
        return scDraw(msg);

      case 39:
        return scStaticDraw(msg);

      case 19:
        return scChange(msg);
    }

    return 0;
  }
}
