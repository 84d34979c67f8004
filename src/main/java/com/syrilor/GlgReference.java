/*
 * Places an instance of another drawing inside this one. Hierarchy setup makes the instance once,
 * from a copy of the template or a drawing loaded by path, and sets it up under a placement
 * transformation. Draw setup computes that transformation from the points, sets the instance up
 * again and takes the instance's screen bounds. Drawing and hit testing go straight to the
 * instance. Reset drops the concatenated transformation but keeps the instance for reuse; only
 * rfUnloadList clears ref_obj, so the next setup makes the instance again.
 */
package com.syrilor;

/**
 * Reference: shows an instance of a template or of a drawing loaded from a file (a subdrawing),
 * placed by its point (type 1) or by two points (type 3); other types are containers. The holder
 * is the object whose coordinate frame the reference lives in. Font tables are cached in
 * references too: ref_obj holds the table, load_path and charset where it came from.
 */
class GlgReference extends GlgDrawable implements GlgInterface {
    GlgObject template_obj, ref_obj, point_obj, point1_obj, point2_obj;
    GlgObject source_path, drawing_file, object_path, source_obj, origin_obj, coord_origin_obj;
    GlgObject instance_obj, instance_array, container_xform, bindings, attachment_array;
    GlgObject holder_obj;
    byte type, clone_type, enable_cache, keep_edit_ratio;
    boolean fixed_size;
    String load_path, charset;

    /** Whether attachment points are shown as extra control points, and moved with them. */
    static boolean ShowAttachmentPoints, MoveAttachmentPoints;

    /**
     * The geometry and string attributes are created here so that setup can always read them.
     */
    GlgReference(int type, GlgObject ref_obj, String load_path, String charset) {
        object_kind = 1;
        object_level = 3;
        obCreate();
        this.type = (byte) type;
        this.ref_obj = ref_obj;
        this.load_path = load_path;
        this.charset = charset;
        point_obj = new GlgGDataPoint(1, null);
        point1_obj = new GlgGDataPoint(1, null);
        point2_obj = new GlgGDataPoint(1, null);
        coord_origin_obj = new GlgGDataPoint(1, null);
        source_path = new GlgSDataPoint(0, null);
        drawing_file = new GlgSDataPoint(0, null);
        object_path = new GlgSDataPoint(0, null);
    }

    /* Clone */
    GlgReference(GlgObject src, GlgMessage msg) {
        object_kind = 1;
        object_level = 3;
        GlgReference s = (GlgReference) src;
        template_obj = GlgText.CloneAttr(s.template_obj, msg);
        ref_obj = GlgText.CloneAttr(s.ref_obj, msg);
        point_obj = GlgText.CloneAttr(s.point_obj, msg);
        point1_obj = GlgText.CloneAttr(s.point1_obj, msg);
        point2_obj = GlgText.CloneAttr(s.point2_obj, msg);
        source_path = GlgText.CloneAttr(s.source_path, msg);
        drawing_file = GlgText.CloneAttr(s.drawing_file, msg);
        object_path = GlgText.CloneAttr(s.object_path, msg);
        source_obj = GlgText.CloneAttr(s.source_obj, msg);
        origin_obj = GlgText.CloneAttr(s.origin_obj, msg);
        coord_origin_obj = GlgText.CloneAttr(s.coord_origin_obj, msg);
        instance_obj = GlgText.CloneAttr(s.instance_obj, msg);
        instance_array = GlgText.CloneAttr(s.instance_array, msg);
        container_xform = GlgText.CloneAttr(s.container_xform, msg);
        bindings = GlgText.CloneAttr(s.bindings, msg);
        attachment_array = GlgText.CloneAttr(s.attachment_array, msg);
        type = s.type;
        clone_type = s.clone_type;
        enable_cache = s.enable_cache;
        keep_edit_ratio = s.keep_edit_ratio;
        fixed_size = s.fixed_size;
        // The copy keeps the source's load path and charset, so its relative file names resolve
        // against the same file.
        load_path = s.load_path;
        charset = s.charset;
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgReference(this, msg);
    }

    /* ReadObject */
    GlgReference(GlgMessage msg) {
        object_kind = 1;
        object_level = 3;
        rfReadWrite(msg);
    }

    int rfReadWrite(GlgMessage msg) {
        GlgStream s = ((GlgSLMessage) msg).stream;
        type = GlgText.RWByte(s, type);
        clone_type = GlgText.RWByte(s, clone_type);
        enable_cache = GlgText.RWByte(s, enable_cache);
        keep_edit_ratio = GlgText.RWByte(s, keep_edit_ratio);
        // fixed_size is stored in the stream as a byte: 1 for true, 0 for false.
        fixed_size = GlgText.RWByte(s, (byte) (fixed_size ? 1 : 0)) != 0;
        template_obj = GlgText.RWObj(s, template_obj);
        ref_obj = GlgText.RWObj(s, ref_obj);
        point_obj = GlgText.RWObj(s, point_obj);
        point1_obj = GlgText.RWObj(s, point1_obj);
        point2_obj = GlgText.RWObj(s, point2_obj);
        source_path = GlgText.RWObj(s, source_path);
        drawing_file = GlgText.RWObj(s, drawing_file);
        object_path = GlgText.RWObj(s, object_path);
        source_obj = GlgText.RWObj(s, source_obj);
        origin_obj = GlgText.RWObj(s, origin_obj);
        coord_origin_obj = GlgText.RWObj(s, coord_origin_obj);
        instance_obj = GlgText.RWObj(s, instance_obj);
        instance_array = GlgText.RWObj(s, instance_array);
        container_xform = GlgText.RWObj(s, container_xform);
        bindings = GlgText.RWObj(s, bindings);
        attachment_array = GlgText.RWObj(s, attachment_array);
        // Subdrawings load relative to the file they come from, with its charset.
        if (s.mode != 36) {
            // Only a read sets these fields; a write in mode 36 leaves load_path and charset
            // untouched.
            load_path = s.path;
            charset = s.charset;
        }
        return 0;
    }

    /**
     * Sets up the attributes, makes the instance (rfCreateInstance) the first time and sets it up
     * as the child, under the placement xform (container_xform) put in front of the inherited
     * geometry transformation.
     */
    int rfHISetup(GlgMessage msg) {
        // The attributes are set up first because rfCreateInstance reads the file and path strings
        // from them.
        rfTraverseAttr(msg);
        // Remembered so the hierarchy callbacks fire only for an instance made in this pass, not
        // for one kept from before a reset.
        boolean created = ref_obj == null;
        if (ref_obj == null)
            ref_obj = rfCreateInstance();
        // With no template and no file name, the reference stays empty and setup stops here.
        if (ref_obj == null)
            return 0;

        // Made once and reused; draw setup later writes the scale and move into its matrix.
        if (container_xform == null)
            container_xform = new GlgXform(1, 5, null, null);
        container_xform.obSendMessage(msg);

        GlgHISetupMessage hi = (GlgHISetupMessage) msg;
        // While the instance is set up, the inherited list is swapped for the concatenation of
        // this reference's xform and container_xform. The original list is restored at the end, so
        // siblings set up later see it unchanged.
        GlgObject saved = hi.inherited_xf_list;
        hi.inherited_xf_list = concat_xf0 = GlgVector.vcCreateConcat(null, xform_obj, (byte) 1, container_xform);
        // The concatenated xform is set up before the instance, so the instance inherits a
        // transformation that is already set up.
        GlgText.Send((GlgObject) ((GlgVector) concat_xf0).array[1], msg);
        if (created)
            rfHierarchyCallback(0);
        ref_obj.obSendMessage(msg);
        if (created)
            rfHierarchyCallback(1);
        hi.inherited_xf_list = saved;
        return 0;
    }

    /**
     * Gives the hierarchy callback of the viewport above the instance just made, before (0) or
     * after (1) its hierarchy setup.
     */
    void rfHierarchyCallback(int condition) {
        // Walks up through parent viewports to the first one of kind 13. The callback target is
        // that viewport's h_callback_vp; nothing is called if either link or the callback is
        // missing.
        GlgObject vp = parent_viewport;
        while (vp != null && vp.object_kind != 13)
            vp = ((GlgViewported) vp).parent_viewport;
        GlgViewport cb_vp = vp == null ? null : (GlgViewport) ((GlgViewport) vp).h_callback_vp;
        if (cb_vp != null && cb_vp.h_callback != null)
            cb_vp.h_callback.HierarchyCallback(cb_vp, new GlgHierarchyData(condition, this, ref_obj));
    }

    /**
     * The instance: a copy of the template, else the drawing loaded from the drawing file (or the
     * source path) relative to the file the reference came from and in its charset, or the object
     * at the object path in it; null if there is none.
     */
    GlgObject rfCreateInstance() {
        // A template always takes priority over any file name.
        if (template_obj != null)
            return template_obj.obCloneTop(clone_type, null);

        String file = ((GlgSDataValue) ((GlgDataPoint) drawing_file).data_obj).value;
        // drawing_file is tried first; source_path is used only when drawing_file is null or
        // empty.
        if (file == null || file.isEmpty())
            file = ((GlgSDataValue) ((GlgDataPoint) source_path).data_obj).value;
        if (file == null || file.isEmpty())
            return null;

        GlgObject drawing = GlgUtil.LoadFromPath(load_path, file, null, charset);
        String path = ((GlgSDataValue) ((GlgDataPoint) object_path).data_obj).value;
        if (drawing == null || path == null || path.isEmpty())
            return drawing;
        // With a non-empty object path, the resource found at that path in the loaded drawing is
        // returned instead of the drawing.
        return (GlgObject) GlgResUtil.obGetTypedResourceGen(drawing, path, 4, true, false, false);
    }

    /**
     * Places the instance: its coordinate origin goes to the point; for type 3 to the middle of
     * points 1 and 2, scaled so that the viewport's coordinate span fills the box between them.
     * Then it is set up and the reference takes its bounds.
     */
    int rfDISetup(GlgMessage msg) {
        rfTraverseAttr(msg);
        // There is nothing to place until hierarchy setup has made both the instance and the
        // concatenated xform; after a reset, concat_xf0 is null.
        if (ref_obj == null || concat_xf0 == null)
            return 0;

        // Type 3 anchors on point1; all other types anchor on point.
        GlgPoint pt = ((GlgGDataValue) ((GlgDataPoint) (type == 3 ? point1_obj : point_obj)).data_obj).xf_value;
        GlgPoint origin = ((GlgGDataValue) ((GlgDataPoint) coord_origin_obj).data_obj).xf_value;
        double[] scale = { 1., 1., 1. }, move = { pt.x, pt.y, pt.z };
        if (type == 3) {
            GlgPoint pt2 = ((GlgGDataValue) ((GlgDataPoint) point2_obj).data_obj).xf_value;
            // Example: with a span of 50 and points 1 and 2 at x -100 and 100, scale x is 200 /
            // 100 = 2, and the move goes to the midpoint 0. z is never scaled.
            scale[0] = Math.abs(pt2.x - pt.x) / (2 * GlgScreen.scGetSpan('x', this));
            scale[1] = Math.abs(pt2.y - pt.y) / (2 * GlgScreen.scGetSpan('y', this));
            move = new double[] { (pt.x + pt2.x) / 2., (pt.y + pt2.y) / 2., (pt.z + pt2.z) / 2. };
        }
        // The coordinate origin is moved onto the anchor, scaled in x and y like the rest. For
        // example, origin x 10 with scale 2 shifts the move by -20.
        move[0] -= origin.x * scale[0];
        move[1] -= origin.y * scale[1];
        move[2] -= origin.z;
        GlgMatrix matrix = (GlgMatrix) ((GlgXform) container_xform).obj1;
        double[][] m = matrix.array;
        // The matrix is rebuilt, and a change sent, only when the type, scale or move differ, so
        // an unchanged placement causes no change notice. After InitMatrix, only the diagonal and
        // the last column are written.
        if (matrix.type != 3 || m[0][0] != scale[0] || m[1][1] != scale[1] ||
            m[0][3] != move[0] || m[1][3] != move[1] || m[2][3] != move[2]) {
            matrix.InitMatrix();
            matrix.type = 3;
            for (int i = 0; i < 3; i++) {
                m[i][i] = scale[i];
                m[i][3] = move[i];
            }
            GlgMessage.msChange(container_xform);
        }
        // The xform and the concatenation are set up before the instance, so the instance is
        // placed with the new matrix.
        container_xform.obSendMessage(msg);
        ((GlgObject) ((GlgVector) concat_xf0).array[1]).obSendMessage(msg);

        ref_obj.obSendMessage(msg);
        // The reference reports the instance's screen area as its own.
        if (ref_obj instanceof GlgDrawable)
            screen_bbox.CopyFrom(((GlgDrawable) ref_obj).screen_bbox);
        return 0;
    }

    /** The instance is kept (with the values set in it) until rfUnloadList drops it. */
    int rfReset(GlgMessage msg) {
        // concat_xf0 is cleared after its second element has been reset, so rfDISetup does nothing
        // until the next hierarchy setup builds it again.
        rfTraverseAttr(msg);
        if (concat_xf0 != null)
            GlgText.Send((GlgObject) ((GlgVector) concat_xf0).array[1], msg);
        GlgText.Send(container_xform, msg);
        GlgText.Send(ref_obj, msg);
        concat_xf0 = null;
        return 0;
    }

    int rfChange(GlgMessage msg) {
        // A change only sets needs_update; nothing is recomputed here.
        needs_update = true;
        return 0;
    }

    int rfDraw(GlgMessage msg) {
        // An empty reference draws nothing.
        return ref_obj == null ? 0 : ref_obj.obSendMessage(msg);
    }

    int rfIsSelected(GlgMessage msg) {
        // Returns the instance's hit result, or 0 when there is no instance.
        return ref_obj == null ? 0 : ref_obj.obSendMessage(msg);
    }

    /** Sends the message to the attributes, the template and the instance. */
    int rfTraverse(GlgMessage msg) {
        // The template also gets the message, so traversals reach both the template and the
        // instance made from it.
        rfTraverseAttr(msg);
        GlgText.Send(template_obj, msg);
        GlgText.Send(ref_obj, msg);
        return 0;
    }

    int rfTraverseAttr(GlgMessage msg) {
        // Covers only the placement and path attributes; container_xform and the instance are
        // handled by the callers.
        for (GlgObject attr : new GlgObject[] { point_obj, point1_obj, point2_obj, coord_origin_obj,
                                                source_path, drawing_file, object_path })
            GlgText.Send(attr, msg);
        return 0;
    }

    int rfTraverseCP(GlgMessage msg) {
        // Type 3 exposes its two box corners as control points; all other types expose the single
        // point.
        if (type == 3) {
            point1_obj.obSendMessage(msg);
            point2_obj.obSendMessage(msg);
        } else
            point_obj.obSendMessage(msg);
        return 0;
    }

    /**
     * Unloads the drawings left in list by a reset (loaded subdrawings and their data).
     */
    static void rfUnloadList(GlgObject list) {
        // Each entry that is a reference loses its instance, and other entries are left alone.
        // With ref_obj null, rfHISetup copies or loads the instance again.
        for (int i = 0, n = ((GlgContainer) list).GetSizeI(); i < n; i++) {
            Object obj = ((GlgContainer) list).FindBy(i, 0, null);
            if (obj instanceof GlgReference)
                ((GlgReference) obj).ref_obj = null;
        }
    }

    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            case 67: return template_obj;
            case 68: return ref_obj;
            case 39: return point_obj;
            case 40: return point1_obj;
            case 41: return point2_obj;
            case 170: return source_path;
            case 243: return drawing_file;
            case 241: return object_path;
            case 171: return source_obj;
            case 173: return origin_obj;
            case 244: return coord_origin_obj;
            case 242: return instance_obj;
            case 153: return instance_array;
            case 174: return container_xform;
            case 234: return bindings;
            case 487: return attachment_array;
            // Byte and boolean fields are returned as double values, with fixed_size as 1 or 0.
            case 165: return GlgUtil.NewDoubleValue(type);
            case 119: return GlgUtil.NewDoubleValue(clone_type);
            case 258: return GlgUtil.NewDoubleValue(fixed_size ? 1. : 0.);
            case 285: return GlgUtil.NewDoubleValue(enable_cache);
            case 406: return GlgUtil.NewDoubleValue(keep_edit_ratio);
        }
        // Any other number reports an error and returns null.
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return null;
    }

    public boolean SetSpecAttribute(int attr, Object v) {
        switch (attr) {
            // These object fields are stored as given, without SetObjAttr, and always report
            // success.
            case 67: template_obj = (GlgObject) v; return true;
            case 68: ref_obj = (GlgObject) v; return true;
            // Point and path attributes go through SetObjAttr and succeed when a non-null object
            // results.
            case 39: return (point_obj = GlgText.SetObjAttr(point_obj, v)) != null;
            case 40: return (point1_obj = GlgText.SetObjAttr(point1_obj, v)) != null;
            case 41: return (point2_obj = GlgText.SetObjAttr(point2_obj, v)) != null;
            case 170: return (source_path = GlgText.SetObjAttr(source_path, v)) != null;
            case 243: return (drawing_file = GlgText.SetObjAttr(drawing_file, v)) != null;
            case 241: return (object_path = GlgText.SetObjAttr(object_path, v)) != null;
            case 171: source_obj = (GlgObject) v; return true;
            case 173: origin_obj = (GlgObject) v; return true;
            case 244: return (coord_origin_obj = GlgText.SetObjAttr(coord_origin_obj, v)) != null;
            case 242: instance_obj = (GlgObject) v; return true;
            case 153: instance_array = (GlgObject) v; return true;
            case 174: container_xform = (GlgObject) v; return true;
            case 234: bindings = (GlgObject) v; return true;
            case 487: attachment_array = (GlgObject) v; return true;
            // Numeric values are truncated to a byte; fixed_size becomes true for any non-zero
            // value.
            case 165: type = (byte) ((GlgDouble) v).dvalue; return true;
            case 119: clone_type = (byte) ((GlgDouble) v).dvalue; return true;
            case 258: fixed_size = ((GlgDouble) v).dvalue != 0.; return true;
            case 285: enable_cache = (byte) ((GlgDouble) v).dvalue; return true;
            case 406: keep_edit_ratio = (byte) ((GlgDouble) v).dvalue; return true;
        }
        GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        return false;
    }

    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
            // Type 26 and the listed group go to the attributes, the template and the instance;
            // any type not listed returns 0.
            case 5: return rfHISetup(msg);
            case 6: return rfDISetup(msg);
            case 7: return rfReset(msg);
            case 16: return obAddToDrawList(msg);
            case 17: return obDeleteFromDrawList(msg);
            case 19: return rfChange(msg);
            case 22: case 23: return rfIsSelected(msg);
            case 24: case 25: return rfTraverseCP(msg);
            case 36: return rfReadWrite(msg);
            case 38: case 39: return rfDraw(msg);
            case 26:
            case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 41:
                return rfTraverse(msg);
        }
        return 0;
    }
}
