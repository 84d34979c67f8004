/*
 * Represents an image drawable whose pixel data is loaded asynchronously and whose screen box is
 * derived from the loaded size plus an anchoring code. Its persistent attributes are the type, the
 * file-path data point, the anchoring value, two control points and the transparent color.
 * imReadWrite saves and loads them, Get/SetSpecAttribute expose them, and SendMessage routes
 * setup, reset, draw, change and traversal messages to the im* methods. A referencing image keeps
 * its pixmap in a separate real_image object. When loading reports the size, imFillImageData
 * copies it into the waiting images on notify_array and sends an "ImageLoad" update to their
 * viewports. imHISetup fills width and height before imDISetup uses them for the box, and imReset
 * undoes the setup.
 */
package com.syrilor;

import java.awt.Image;

public class GlgImage extends GlgDrawable implements GlgInterface {

    //Serialized data
    byte type;
    /**
     * String data point holding the image path; imGetImagePath reads its transformed value and
     * imSetCustomImageData overwrites its raw value.
     */
    GlgObject file_obj;
    /**
     * Numeric code: the low 4 bits choose horizontal alignment and bits 4 to 7 choose vertical
     * alignment, as decoded in imDISetup.
     */
    GlgObject anchoring_obj;
    /**
     * point1_obj is traversed for every type; point2_obj only for type 2.
     */
    GlgObject point1_obj, point2_obj;
    /**
     * RGB triple; -1 in all three channels means no transparent color.
     */
    GlgObject transparent_color_obj;

    //Runtime data
    GlgObject notify_array;
    /**
     * For a referencing image, the object that owns the pixmap; attribute 468 reports its
     * completely_loaded flag.
     */
    public GlgObject real_image;
    /**
     * Pixel size: -1 during setup unless supplied, and 16 as the fallback after a failed load.
     */
    public int width, height;
    int usage_count;

    String load_path;         //path for loading images
    /**
     * Reported by imGetImagePath in preference to the file path; cleared when loading finishes or
     * fails.
     */
    String error_path;

    Image pixmap;

    /**
     * Becomes true once both dimensions are known; completely_loaded is set only when loading ends
     * or fails.
     */
    boolean partially_loaded;
    boolean completely_loaded;

    boolean got_width, got_height;
    GlgInternalImageObserver image_observer;

    /**
     * Every constructor sets this true; imSetImageData clears it on the clone that becomes the
     * data holder.
     */
    boolean is_reference;
    boolean gis_use;
    boolean disable_box;
    /**
     * Set once an application Image is supplied; it keeps imReset from dropping real_image.
     */
    boolean supplied_image_data;

    boolean supplied_size;          //custom images only
    boolean supplied_offset;        //only meaningful for custom images

    /**
     * Used as the box corner in imDISetup when supplied_offset is set.
     */
    int supplied_offset_x;
    int supplied_offset_y;

    /**
     * -1 by default via imInit; read and written through attribute 469.
     */
    byte async_mode;

    boolean suppress_draw;
    boolean open_failed;
    boolean suppress_abort;
    boolean precise_size;
    boolean has_transparency;
    /**
     * Set by setup and by a change to the transparent color object.
     */
    boolean transparency_change;
    boolean transp_pixmap_created;
    /**
     * Serialized; imSetImageData turns it off and imResetImageData turns it back on.
     */
    boolean enable_cache;
    boolean used_cache;

    /**
     * Drops attribute references and flushes the pixmap so its cached image resources are
     * released.
     */
    protected void finalize() throws Throwable {
        file_obj = null;
        anchoring_obj = null;
        point1_obj = null;
        point2_obj = null;
        transparent_color_obj = null;
        real_image = null;
        load_path = null;
        error_path = null;

        if (pixmap != null) {
            pixmap.flush();
            pixmap = null;
        }
        image_observer = null;
        notify_array = null;
    }

    /**
     * Allowed only while the hierarchy is not set up. The first call clones this image into a
     * non-reference data holder, and later calls reuse that holder and just replace its pixmap.
     */
    public void imSetImageData(Image image) {
        GlgObject real_image;

        if (hi_setup)
            GlgGlobal.ErrorHandler("Can't set image data: reset the image first.", 2, null);
        else {
            if (supplied_image_data)
                real_image = this.real_image;
            else {
                supplied_image_data = true;
                // The clone is marked non-reference so that it owns the pixmap instead of pointing
                // at another image.
                real_image = this == null ? null : obCloneTop(2, null);
                ((GlgImage) real_image).is_reference = false;
            }

            ((GlgImage) real_image).pixmap = image;
            // A null image disables the bounding box.
            disable_box = image == null;
            this.real_image = real_image;
            enable_cache = false;
            GlgXImage.imPrepareImage(real_image);
        }
    }

    /**
     * Expects an earlier imSetImageData, since it dereferences real_image and its pixmap;
     * afterwards the flags are back to their non-supplied state.
     */
    public void imResetImageData() {
        GlgObject real_image;

        if (hi_setup)
            GlgGlobal.ErrorHandler("Can't reset image data: reset the image first.", 2, null);
        else {
            real_image = this.real_image;
            ((GlgImage) real_image).suppress_abort = true;
            ((GlgImage) real_image).pixmap.flush();
            ((GlgImage) real_image).suppress_abort = false;
            ((GlgImage) real_image).pixmap = null;

            this.real_image = null;
            enable_cache = true;
            disable_box = false;
            supplied_image_data = false;
        }
    }

    /**
     * Updates size and load state from loading progress flags; full is passed on as the
     * box-changed flag when loading finishes.
     */
    void imageUpdateSync(int update_flags, int widthn, int heightn, int widthf, int heightf, boolean full) {
        // Abort or error flags
        if (((update_flags & 0x80) != 0) || ((update_flags & 0x40) != 0)) {
            GlgGlobal.ErrorHandler("Error or aborted image loading: <" + imGetImagePath(this) + ">.", 2, null);
            error_path = null;
            open_failed = true;
            partially_loaded = true;
            completely_loaded = true;

            // Keeps a known positive size, otherwise falls back to 16x16 so the object still has a
            // box; for example width 0 and height 40 both become 16.
            if (height <= 0 || width <= 0) {
                height = width = 16;
            }
            return;
        }

        // Width is known
        if ((update_flags & 1) != 0) {
            width = widthf;
            got_width = true;
            // Width and height may arrive in either order, so partial loading is flagged only when
            // both have arrived.
            partially_loaded = got_width && got_height;
        }

        // Height is known
        if ((update_flags & 2) != 0) {
            height = heightf;
            got_height = true;
            partially_loaded = got_width && got_height;
        }

        // Loading finished
        if ((update_flags & 0x20) != 0) {
            imFillImageData(full);
            error_path = null;
        }
    }

    /**
     * Prefers error_path, then the file data point's transformed string, then "unknown".
     */
    static String imGetImagePath(GlgObject image) {
        if (((GlgImage) image).error_path != null)
            return ((GlgImage) image).error_path;
        else if (((GlgImage) image).file_obj != null && ((GlgSDataValue) ((GlgDataPoint) ((GlgImage) image).file_obj).data_obj).xf_value != null)
            return ((GlgSDataValue) ((GlgDataPoint) ((GlgImage) image).file_obj).data_obj).xf_value;
        else
            return "unknown";
    }

    /**
     * Marks loading complete and asks the pixmap for any dimension still missing. getWidth or
     * getHeight returns -1 when the value is not yet known, which reports an error and leaves the
     * flag false. If the box changed, a referencing image reports the change for itself; otherwise
     * the size is pushed to every waiting image before their viewports are messaged.
     */
    void imFillImageData(boolean box_changed) {
        GlgObject notified, notify_array;
        int num;

        completely_loaded = true;
        partially_loaded = true;

        if (!got_width) {
            width = pixmap.getWidth(null);
            if (width == -1)
                GlgGlobal.ErrorHandler("Can't determine image width.", 1, null);
            else
                got_width = true;
        }

        if (!got_height) {
            height = pixmap.getHeight(null);
            if (height == -1)
                GlgGlobal.ErrorHandler("Can't determine image height.", 1, null);
            else
                got_height = true;
        }

        if (box_changed) {
            if (is_reference) {
                GlgMessage.msChange(this);
                imSendLoadMessage(this, null);
            } else {
                if ((notify_array = this.notify_array) != null) {
                    if (notify_array.object_kind == 29) {
                        imNotifyBoxChange(notify_array);
                        imSendLoadMessage(notify_array, null);
                    } else {
                        num = notify_array.object_kind == 10 ? ((GlgList) notify_array).size : ((GlgDynArray) notify_array).size;

                        for (int i = 0; i < num; i++)
                            imNotifyBoxChange((GlgObject) ((GlgDynArray) notify_array).array[i]);

                        // Holds the last viewport messaged, so consecutive images in the same
                        // viewport trigger one message: for viewports A, A, B, A receives one
                        // message and then B receives one.
                        notified = null;

                        for (int i = 0; i < num; i++) {
                            GlgObject sent = imSendLoadMessage((GlgObject) ((GlgDynArray) notify_array).array[i], notified);
                            if (sent != null)
                                notified = sent;
                        }
                    }

                    // Cleared so the waiting images are notified only once.
                    this.notify_array = null;
                }
            }
        }
    }

    /**
     * Copies this image's size into the waiting image and flags it for update and change
     * propagation.
     */
    void imNotifyBoxChange(GlgObject image) {
        ((GlgImage) image).height = this.height;
        ((GlgImage) image).width = this.width;
        image.needs_update = true;
        GlgMessage.msChange(image);
    }

    /**
     * Only a set-up image has a parent viewport. The load message is created once with Format
     * "ImageLoad" and cached globally. Returns the viewport, or null when the image is not set up.
     */
    static GlgObject imSendLoadMessage(GlgObject image, GlgObject listed) {
        GlgObject viewport = null;

        if (image.hi_setup)
            viewport = ((GlgViewported) image).parent_viewport;

        if (viewport != null && viewport != listed) {
            if (GlgGlobal.image_message == null) {
                GlgGlobal.image_message = GlgHUtil.CreateMessage(null);
                GlgResUtil.obSetTypedResourceGen(GlgGlobal.image_message, "Format", 1, "ImageLoad", false, false);
            }

            GlgHUtil.UpdateSendMessage(viewport, GlgGlobal.image_message, "Update", null, false, true);
        }

        return viewport;
    }

    /**
     * Type 0 becomes 1. The transparent color starts as (-1, -1, -1), meaning none, and anchoring
     * starts at 0, which centers the box on both axes.
     */
    public GlgImage(int type, String file_path, String load_path) {
        object_kind = 29;
        object_level = 3;
        obCreate();

        this.type = type == 0 ? (byte) 1 : (byte) type;

        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);

        transparent_color_obj = new GlgGDataPoint(2, null);
        ((GlgGDataValue) ((GlgDataPoint) transparent_color_obj).data_obj).value.x = -1.0;
        ((GlgGDataValue) ((GlgDataPoint) transparent_color_obj).data_obj).value.y = -1.0;
        ((GlgGDataValue) ((GlgDataPoint) transparent_color_obj).data_obj).value.z = -1.0;

        precise_size = true;
        file_obj = new GlgSDataValue(file_path);
        // The string value is wrapped in a data point, so file_obj ends up holding the point and
        // not the bare value.
        file_obj = new GlgSDataPoint(0, file_obj);
        this.load_path = load_path;

        anchoring_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) anchoring_obj).data_obj).value = 0.0;

        enable_cache = true;
        is_reference = true;
        imInit();
    }

    //Set default parameters
    void imInit() {
        async_mode = -1;
    }

    //Constructor (clone):
    GlgImage(GlgObject src, GlgMessage o) {
        object_kind = 29;
        object_level = 3;
        file_obj = ((GlgImage) src).file_obj == null ? null : ((GlgImage) src).file_obj.obClone(o);
        anchoring_obj = ((GlgImage) src).anchoring_obj == null ? null : ((GlgImage) src).anchoring_obj.obClone(o);
        point1_obj = ((GlgImage) src).point1_obj == null ? null : ((GlgImage) src).point1_obj.obClone(o);
        point2_obj = ((GlgImage) src).point2_obj == null ? null : ((GlgImage) src).point2_obj.obClone(o);
        transparent_color_obj = ((GlgImage) src).transparent_color_obj == null ? null : ((GlgImage) src).transparent_color_obj.obClone(o);

        type = ((GlgImage) src).type;
        load_path = ((GlgImage) src).load_path;
        precise_size = ((GlgImage) src).precise_size;
        enable_cache = ((GlgImage) src).enable_cache;
        is_reference = true;
        imInit();
    }

    public GlgObject Clone(GlgMessage o) {
        return new GlgImage(this, o);
    }

    //Constructor (Load):
    GlgImage(GlgMessage o) {
        object_kind = 29;
        object_level = 3;
        imReadWrite(o);
        is_reference = true;
        imInit();
    }

    /**
     * Serves both save (stream mode 36) and load, so the field order must be the same in both
     * directions. For type-37 messages, fields missing from older file versions (below 82, 34 and
     * 98) get defaults instead of being read.
     */
    int imReadWrite(GlgMessage o) {
        GlgStream s = ((GlgSLMessage) o).stream;

        if (s.mode == 36)
            s.WriteByte(type);
        else
            type = s.ReadByte();

        if (s.mode == 36)
            s.WriteObject(file_obj);
        else
            file_obj = s.ReadObject();

        if (s.mode == 36)
            s.WriteObject(anchoring_obj);
        else
            anchoring_obj = s.ReadObject();

        if (s.mode == 36)
            s.WriteObject(point1_obj);
        else
            point1_obj = s.ReadObject();

        if (s.mode == 36)
            s.WriteObject(point2_obj);
        else
            point2_obj = s.ReadObject();

        if (o.type == 37 && ((GlgSLMessage) o).file_version < 82) {
            transparent_color_obj = new GlgGDataPoint(2, null);
            ((GlgGDataValue) ((GlgDataPoint) transparent_color_obj).data_obj).value.x = -1.0;
            ((GlgGDataValue) ((GlgDataPoint) transparent_color_obj).data_obj).value.y = -1.0;
            ((GlgGDataValue) ((GlgDataPoint) transparent_color_obj).data_obj).value.z = -1.0;
        } else if (s.mode == 36)
            s.WriteObject(transparent_color_obj);
        else
            transparent_color_obj = s.ReadObject();

        // For type-37 messages, load_path comes from the stream's path.
        if (o.type == 37)
            load_path = s.path;

        if (o.type == 37 && ((GlgSLMessage) o).file_version < 34)
            precise_size = true;
        else if (s.mode == 36)
            s.WriteByte(precise_size ? (byte) 1 : (byte) 0);
        else
            precise_size = s.ReadByte() != 0;

        if (o.type == 37 && ((GlgSLMessage) o).file_version < 98)
            enable_cache = true;
        else if (s.mode == 36)
            s.WriteByte(enable_cache ? (byte) 1 : (byte) 0);
        else
            enable_cache = s.ReadByte() != 0;

        return 0;
    }

    /**
     * Marks the image as custom; the box is disabled until imSetCustomImageData sets it again.
     */
    void imSetCustomImage(boolean supplied_offset, boolean supplied_size) {
        this.supplied_offset = supplied_offset;
        this.supplied_size = supplied_size;
        disable_box = true;
    }

    /**
     * Writes the path straight into the file value and stores the offset and size. Unless
     * dataFixed is set it invalidates the hierarchy, then propagates the change from the file
     * value up to tp_resource.
     */
    void imSetCustomImageData(Object file, int file_type, int x, int y, int width, int height, GlgObject tp_resource, boolean disable_box) {
        ((GlgSDataValue) ((GlgDataPoint) file_obj).data_obj).value = (String) file;
        this.disable_box = disable_box;
        supplied_offset_x = x;
        supplied_offset_y = y;
        this.width = width;
        this.height = height;
        if (!dataFixed)
            hi_valid = false;
        ((GlgDataPoint) file_obj).data_obj.obChangeUntilGen(null, tp_resource);
    }

    void imResetCustomImageData() {
    }

    /**
     * Without a supplied size, the size is set to -1 so loading fills it in. Attributes are
     * traversed and the file value is set up before imSetImage opens the image. On failure the
     * size falls back to 16x16.
     */
    int imHISetup(GlgMessage o) {
        if (!supplied_size)
            width = height = -1;

        imTraverseUsedNoCP(o);
        imTraverseUsedCP(o);
        GlgMessage.msDISetup(((GlgDataPoint) file_obj).data_obj);

        // open_failed records whether imSetImage failed.
        if (!(open_failed = !GlgXImage.imSetImage(this))) {
            if (is_reference) {
                if (type != 2)
                    GlgXImage.imSetPixmap(this);

                transparency_change = true;
                transp_pixmap_created = false;
            }
        } else if (!supplied_size)
            width = height = 16;

        return 0;
    }

    /**
     * Reverses setup: traverses the attributes, releases the pixmap and image, and drops the
     * runtime links.
     */
    int imReset(GlgMessage o) {
        imTraverseUsedNoCP(o);
        imTraverseUsedCP(o);
        if (is_reference)
            GlgXImage.imUnsetPixmap(this);
        GlgXImage.imUnsetImage(this);

        if (is_reference) {
            // Supplied image data survives a reset; only loaded data is dropped.
            if (!supplied_image_data)
                this.real_image = null;
        }

        notify_array = null;
        if (image_observer != null) {
            image_observer.enabled = false;
            image_observer = null;
        }

        return 0;
    }

    /**
     * Without a supplied offset, the control points are traversed with a043 forced to 1, and the
     * saved mode is restored afterwards. The transparency flag is then recomputed. Type 2 scales
     * its pixmap; any other type rebuilds the screen box when needs_update is set.
     */
    int imDISetup(GlgMessage o) {
        imTraverseUsedNoCP(o);

        if (supplied_offset)
            imTraverseUsedCP(o);
        else {
            int saved_traverse_mode;

            saved_traverse_mode = ((GlgDISetupMessage) o).a043;
            ((GlgDISetupMessage) o).a043 = 1;
            imTraverseUsedCP(o);
            ((GlgDISetupMessage) o).a043 = saved_traverse_mode;
        }

        if (is_reference) {
            GlgPoint p;

            p = ((GlgGDataPoint) transparent_color_obj).xf_value;
            // (-1, -1, -1) gives false; any other value in any channel gives true.
            has_transparency = p.x != -1.0 || p.y != -1.0 || p.z != -1.0;
            if (type == 2)
                GlgXImage.imScalePixmap(this);
            else {
                if (needs_update) {
                    // screen_bbox is modified in place, with no copy.
                    GlgCube cube = screen_bbox;
                    int voffset;
                    int anchor, align;
                    int box_width, box_height;

                    if (supplied_offset) {
                        // Both corners start at the supplied offset plus 0.5 and are then widened
                        // by the alignment below.
                        cube.p1.x = supplied_offset_x + 0.5;
                        cube.p1.y = supplied_offset_y + 0.5;
                        cube.p1.z = 0.0;
                        cube.p2.x = cube.p1.x;
                        cube.p2.y = cube.p1.y;
                        cube.p2.z = 0.0;
                    }

                    // Example: anchor 0x21 gives align 1 and voffset 2, so for a 10x8 image with
                    // both corners at (100, 50), x spans 100 to 109 and y spans 43 to 50. Code 0
                    // centers the box, moving each side by half the size using integer division.
                    anchor = (int) ((GlgDDataPoint) anchoring_obj).xf_value;
                    align = anchor & 0xF;

                    voffset = (anchor & 0xF0) >> 4;

                    box_width = width;
                    box_height = height;

                    switch (align) {
                        case 1:
                            cube.p2.x += box_width - 1;
                            break;
                        case 2:
                            cube.p1.x -= box_width - 1;
                            break;
                        default:
                            cube.p1.x -= box_width / 2;
                            cube.p2.x += box_width / 2;
                            break;
                    }

                    switch (voffset) {
                        case 1:
                            cube.p2.y += box_height - 1;
                            break;
                        case 2:
                            cube.p1.y -= box_height - 1;
                            break;
                        default:
                            cube.p1.y -= box_height / 2;
                            cube.p2.y += box_height / 2;
                            break;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Anchoring is skipped for type 2, which is scaled between two points instead.
     */
    int imTraverseUsedNoCP(GlgMessage o) {
        file_obj.obSendMessage(o);
        if (type != 2)

            anchoring_obj.obSendMessage(o);
        transparent_color_obj.obSendMessage(o);
        return 0;
    }

    /**
     * point2 matters only for type 2.
     */
    int imTraverseUsedCP(GlgMessage o) {
        point1_obj.obSendMessage(o);
        if (type == 2)

            point2_obj.obSendMessage(o);
        return 0;
    }

    /**
     * Traverses all five attribute objects whatever the type.
     */
    int imTraverseSaved(GlgMessage o) {
        file_obj.obSendMessage(o);
        anchoring_obj.obSendMessage(o);
        point1_obj.obSendMessage(o);
        point2_obj.obSendMessage(o);

        transparent_color_obj.obSendMessage(o);
        return 0;
    }

    /**
     * A new file forces hierarchy setup again, a new transparent color only flags a transparency
     * change, and any other change just needs an update.
     */
    int imChange(GlgMessage o) {
        if (((GlgBaseChangeMessage) o).changed_obj == file_obj) {
            hi_valid = false;
            needs_update = true;
        } else if (((GlgBaseChangeMessage) o).changed_obj == transparent_color_obj)
            transparency_change = true;
        else
            needs_update = true;

        return 0;
    }

    /**
     * Always reports the image as selected.
     */
    int imIsSelected(GlgMessage o) {
        return 1;
    }

    /**
     * Numeric attributes are returned as new double values and object attributes are returned
     * directly. Code 468 reads completely_loaded from real_image for a referencing image and gives
     * 0 when there is none. Unknown codes report an error and return null.
     */
    public Object GetSpecAttribute(int atype) {
        GlgObject obj;
        Object object;
        boolean partial;

        switch (atype) {
            case 163:
                object = GlgUtil.NewDoubleValue((double) type);
                break;
            case 164:
                object = file_obj;
                break;
            case 40:
                object = point1_obj;
                break;
            case 41:
                object = point2_obj;
                break;
            case 277:
                object = transparent_color_obj;
                break;
            case 55:
                object = anchoring_obj;
                break;
            case 285:
                object = GlgUtil.NewDoubleValue(enable_cache ? 1.0 : 0.0);
                break;
            case 468:
                obj = is_reference ? real_image : this;
                partial = (obj == null ? false : ((GlgImage) obj).completely_loaded);
                object = GlgUtil.NewDoubleValue(partial ? 1.0 : 0.0);
                break;
            case 469:
                object = GlgUtil.NewDoubleValue((double) async_mode);
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                object = null;
                break;
        }

        return object;
    }

    /**
     * For an object attribute whose current object is kind 3, the value is passed to SetAttr;
     * otherwise the value replaces the object, and a null value makes the call return false.
     */
    public boolean SetSpecAttribute(int atype, Object value) {
        boolean success;

        switch (atype) {

            case 163:
                type = (byte) (int) ((GlgDouble) value).dvalue;
                success = true;
                break;

            case 164:
                if (file_obj != null && file_obj.object_kind == 3)
                    success = GlgAttribute.SetAttr(file_obj, value);
                else
                    success = (file_obj = (GlgObject) value) != null;
                break;

            case 40:
                if (point1_obj != null && point1_obj.object_kind == 3)
                    success = GlgAttribute.SetAttr(point1_obj, value);
                else
                    success = (point1_obj = (GlgObject) value) != null;
                break;

            case 41:
                if (point2_obj != null && point2_obj.object_kind == 3)
                    success = GlgAttribute.SetAttr(point2_obj, value);
                else
                    success = (point2_obj = (GlgObject) value) != null;
                break;

            case 277:
                if (transparent_color_obj != null && transparent_color_obj.object_kind == 3)
                    success = GlgAttribute.SetAttr(transparent_color_obj, value);
                else
                    success = (transparent_color_obj = (GlgObject) value) != null;
                break;

            case 55:
                if (anchoring_obj != null && anchoring_obj.object_kind == 3)
                    success = GlgAttribute.SetAttr(anchoring_obj, value);
                else
                    success = (anchoring_obj = (GlgObject) value) != null;
                break;

            case 285:
                enable_cache = (int) ((GlgDouble) value).dvalue != 0;
                success = true;
                break;

            case 469:
                async_mode = (byte) (int) ((GlgDouble) value).dvalue;
                success = true;
                break;

            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                success = false;
                break;
        }

        return success;
    }


    //Message dispatcher
    public int SendMessage(GlgMessage o) {
        switch (o.type) {
            case 5:
                return imHISetup(o);
            case 6:
                return imDISetup(o);
            case 7:
                return imReset(o);
            case 16:
                return obAddToDrawList(o);
            case 17:
                return obDeleteFromDrawList(o);
            case 24:
            case 25:
            case 26:
                return imTraverseUsedCP(o);
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 41:
                return imTraverseSaved(o);
            case 38:
            case 39:
                return GlgXImage.imDraw(this, o);
            case 36:
                return imReadWrite(o);
            case 19:
                return imChange(o);
            case 22:
            case 23:
                return imIsSelected(o);
            default:
                return 0;
        }
    }

}
