/*
 * Keeps a rolling history of values written to an entry-point data object, spreading them over
 * numbered variables that are found by name under the parent object. SendMessage routes setup
 * (type 5) to hsHISetup, which forwards the message through hsTraverse and then has hsHICreate
 * rebuild elem_array, the optional begin/end marker links, the distribution buffer and the
 * rollback init value. Change messages (type 19) go to hsChange, which uses elem_array and the
 * counters current_index, state and pack_state to decide where each new entry value lands. hsReset
 * drops the derived arrays and releases any tracked polygon, and hsReadWrite streams the attribute
 * objects in a fixed order. hsChange indexes elem_array and dist_array, so it depends on
 * hsHICreate having run first.
 */
package com.syrilor;

public class GlgHistory extends GlgObject implements GlgInterface {
    GlgObject scroll_type_obj; // DataPoint
    GlgObject pack_factor_obj; // DataPoint
    GlgObject major_factor_obj; // DataPoint
    GlgObject minor_factor_obj; // DataPoint

    /**
     * Name pattern of the numbered variables: a '%' marks where the index goes, and with no '%'
     * the index follows the name. Within this class it is read by hsHICreate, GetSpecAttribute and
     * the stream code, so a new name takes effect at the next setup.
     */
    String var_name;
    /**
     * Count of slots filled in the current pass: hsChange writes slot current_index + 1, then
     * advances it and wraps to 0 on reaching the number of variables. With 5 variables, slots 1 to
     * 5 are written in turn and the index runs 1, 2, 3, 4, 0.
     */
    int current_index;
    /**
     * Position in the pack cycle, from 0 to pack factor minus 1; state and current_index only
     * advance on changes where it is back at 0.
     */
    int pack_state;
    /**
     * Minor step counter, from 0 to minor factor minus 1; a value is stored only on the change
     * that finds it at minor - 1, or at 0 for scroll type 1.
     */
    int state;

    /**
     * Relative position outputs: hsChange writes current_index / major into the major one and
     * state / minor into the minor one, each only when its data object has is_parent_list set.
     */
    GlgObject major_rel_index_obj;
    GlgObject minor_rel_index_obj;
    /**
     * When its xf_value is nonzero, the major relative index is stored as 1 minus its value, so
     * 0.4 becomes 0.6.
     */
    GlgObject inversed_obj;
    /**
     * Data point whose data_obj receives incoming values; elem_array slot 0 holds that same
     * data_obj, so the numbered variables start at slot 1.
     */
    GlgObject entry_point_obj;

    /**
     * Filled by hsHICreate: slot 0 is the entry data object and slots 1..n are the numbered
     * variables in index order, so its size is n + 1.
     */
    GlgObject elem_array; // GlgDynArray -
    /**
     * Per-slot raw values for scroll types 2 and 3; slot 0 is never read because the sums start at
     * slot 1.
     */
    double dist_array[];
    /**
     * Chosen in hsHICreate: major + 1 when a major factor is set, otherwise the size of
     * elem_array.
     */
    int dist_array_length;
    /**
     * Set only when line_history is nonzero and the parent polyline's segments value is 0;
     * hsChange keeps its exclude_segment just behind the newest stored value.
     */
    GlgObject polygon_obj; // polygon of the parent polyline, if any -

    // optional value used to initialise elements when rolling back -

    GlgObject init_value_obj;
    /**
     * Its xf_value splits into an integer part, the number of slots to shift back, and a fraction
     * scaled by the minor factor, which must round to 0 or, with no integer part, to 1.
     */
    GlgObject roll_back_obj; // DataPoint - rollback value
    /**
     * Set when a type 0 pass ends with a nonzero rollback, so the next counted change performs the
     * shift; it stays set while the single-minor-step rollback walks state back.
     */
    boolean roll_back_state;

    // indicate how to process lines -
    byte line_history;

    /**
     * Builds a history with default attribute objects: type 0 data points for the three factors
     * and the scroll type, and type 8 for both relative indexes, the inversed flag and the
     * rollback value.
     */
    public GlgHistory(String var_name, GlgObject entry_point_obj,
            int entry_type) {
        object_kind = 23;
        object_level = 0;
        obCreate();

        this.var_name = var_name;
        this.entry_point_obj = entry_point_obj;

        pack_factor_obj = new GlgDDataPoint(0, null);
        major_factor_obj = new GlgDDataPoint(0, null);
        minor_factor_obj = new GlgDDataPoint(0, null);

        major_rel_index_obj = new GlgDDataPoint(8, null);
        minor_rel_index_obj = new GlgDDataPoint(8, null);
        inversed_obj = new GlgDDataPoint(8, null);
        roll_back_obj = new GlgDDataPoint(8, null);

        // The entry type comes from the supplied entry object when there is one; otherwise a
        // caller-supplied 0 falls back to type 2, which the copies in this class treat as a
        // GlgDDataValue.
        if (entry_point_obj != null) {
            if (entry_point_obj instanceof GlgDataPoint)
                entry_type = ((GlgDataPoint) entry_point_obj).type;
            else
                entry_type = ((GlgDataValue) entry_point_obj).type;
        } else if (entry_type == 0)
            entry_type = 2;

        scroll_type_obj = new GlgDDataPoint(0, null);

        // The field set above is replaced by the data point dpCreate builds from the parameter;
        // when no entry object was supplied, its data object is named EntryPoint.
        this.entry_point_obj = GlgDataPoint.dpCreate(entry_type, 0,
                entry_point_obj);
        if (entry_point_obj == null)
            ((GlgDataPoint) this.entry_point_obj).data_obj.name = "EntryPoint";
    }

    @Override
    public GlgObject Clone(GlgMessage msg) {
        return new GlgHistory(this, msg);
    }

    /**
     * Copies var_name, line_history and the attribute objects through obClone, each guarded
     * against null; elem_array, dist_array, the counters and polygon_obj stay unset until the next
     * hsHICreate.
     */
    GlgHistory(GlgObject src_obj, GlgMessage msg) {
        object_kind = 23;
        object_level = 0;

        var_name = ((GlgHistory) src_obj).var_name;

        scroll_type_obj = ((GlgHistory) src_obj).scroll_type_obj == null ? null
                : ((GlgHistory) src_obj).scroll_type_obj.obClone(msg);
        pack_factor_obj = ((GlgHistory) src_obj).pack_factor_obj == null ? null
                : ((GlgHistory) src_obj).pack_factor_obj.obClone(msg);
        major_factor_obj = ((GlgHistory) src_obj).major_factor_obj == null ? null
                : ((GlgHistory) src_obj).major_factor_obj.obClone(msg);
        minor_factor_obj = ((GlgHistory) src_obj).minor_factor_obj == null ? null
                : ((GlgHistory) src_obj).minor_factor_obj.obClone(msg);

        major_rel_index_obj = ((GlgHistory) src_obj).major_rel_index_obj == null ? null
                : ((GlgHistory) src_obj).major_rel_index_obj.obClone(msg);
        minor_rel_index_obj = ((GlgHistory) src_obj).minor_rel_index_obj == null ? null
                : ((GlgHistory) src_obj).minor_rel_index_obj.obClone(msg);
        inversed_obj = ((GlgHistory) src_obj).inversed_obj == null ? null
                : ((GlgHistory) src_obj).inversed_obj.obClone(msg);
        roll_back_obj = ((GlgHistory) src_obj).roll_back_obj == null ? null
                : ((GlgHistory) src_obj).roll_back_obj.obClone(msg);

        entry_point_obj = ((GlgHistory) src_obj).entry_point_obj == null ? null
                : ((GlgHistory) src_obj).entry_point_obj.obClone(msg);

        line_history = ((GlgHistory) src_obj).line_history;
    }

    /**
     * Builds a history from a stream; every attribute field, the entry point included, is filled
     * by hsReadWrite.
     */
    GlgHistory(GlgMessage msg) {
        object_kind = 23;
        object_level = 0;
        hsReadWrite(msg);
    }

    /**
     * Forwards the reset to the held objects first, then drops everything hsHICreate built. A
     * tracked polygon gets exclude_segment -1 before it is released, so no segment stays hidden
     * after a reset.
     */
    int hsReset(GlgMessage msg) {
        hsTraverse(msg);

        elem_array = null;
        dist_array = null;
        init_value_obj = null;
        if (polygon_obj != null) {
            ((GlgPolygon) polygon_obj).exclude_segment = -1;
            polygon_obj = null;
        }

        return 0;
    }

    /**
     * hsHICreate runs only after the setup message has reached the attribute objects and the entry
     * point, so the factor, scroll type and rollback values it reads have been through the same
     * setup.
     */
    int hsHISetup(GlgMessage msg) {
        hsTraverse(msg);

        hsHICreate(msg);

        return 0;
    }

    /**
     * Each field is written when stream.mode is 36 and read otherwise. The order here is the
     * stream layout, so reads must match writes one for one.
     */
    int hsReadWrite(GlgMessage msg) {
        GlgStream stream = ((GlgSLMessage) msg).stream;

        if (stream.mode == 36)
            stream.WriteObject(scroll_type_obj);
        else
            scroll_type_obj = stream.ReadObject();

        if (stream.mode == 36)
            stream.WriteString(var_name, null);
        else
            var_name = stream.ReadString(null);

        if (stream.mode == 36)
            stream.WriteObject(major_rel_index_obj);
        else
            major_rel_index_obj = stream.ReadObject();

        if (stream.mode == 36)
            stream.WriteObject(minor_rel_index_obj);
        else
            minor_rel_index_obj = stream.ReadObject();

        if (stream.mode == 36)
            stream.WriteObject(entry_point_obj);
        else
            entry_point_obj = stream.ReadObject();

        // pack_factor_obj follows entry_point_obj in the stream, unlike the field order, and has
        // to stay in this place for reads to match writes.
        if (stream.mode == 36)
            stream.WriteObject(pack_factor_obj);
        else
            pack_factor_obj = stream.ReadObject();

        if (stream.mode == 36)
            stream.WriteObject(major_factor_obj);
        else
            major_factor_obj = stream.ReadObject();

        if (stream.mode == 36)
            stream.WriteObject(minor_factor_obj);
        else
            minor_factor_obj = stream.ReadObject();

        if (stream.mode == 36)
            stream.WriteObject(inversed_obj);
        else
            inversed_obj = stream.ReadObject();

        // When file_version is below 60, line_history is not in the stream and defaults to 0. When file_version is
        // below 65, the same applies to roll_back_obj, which is created fresh.
        if (msg.type == 37
                && ((GlgSLMessage) msg).file_version < 60)
            line_history = 0;
        else if (stream.mode == 36)
            stream.WriteByte(line_history);
        else
            line_history = stream.ReadByte();

        // Streams older than version 65 get the same type 8 rollback data point that the main
        // constructor builds.
        if (msg.type == 37
                && ((GlgSLMessage) msg).file_version < 65)
            roll_back_obj = new GlgDDataPoint(8, null);
        else if (stream.mode == 36)
            stream.WriteObject(roll_back_obj);
        else
            roll_back_obj = stream.ReadObject();

        return 0;
    }

    /**
     * Rebuilds the element list and all derived state from the current attribute values; within
     * this class it is the only place elem_array, dist_array and init_value_obj are filled.
     */
    int hsHICreate(GlgMessage msg) {
        GlgObject segments_obj;

        int pct, i, k, major;

        String begin_mark = "&<";
        String end_mark = "&>";

        String var_name;
        String new_var_name = null;
        String mark;

        char ch_array[];
        GlgDynArray begin_array = null;
        GlgDynArray end_array = null;
        GlgDynArray dyn_array;

        GlgObject res_path_obj, obj, dpobj, mark_obj;

        int var_len, digit_index, fst_part = -1;

        GlgObject gr_obj;

        // A rebuild restarts the history: counters, rollback state and both relative indexes go
        // back to 0.
        pack_state = 0;
        state = 0;
        current_index = 0;
        roll_back_state = false;
        init_value_obj = null;

        ((GlgDDataValue) ((GlgDataPoint) major_rel_index_obj).data_obj).value = 0.;
        GlgMessage.msChange(((GlgDataPoint) major_rel_index_obj).data_obj);

        ((GlgDDataValue) ((GlgDataPoint) minor_rel_index_obj).data_obj).value = 0.;
        GlgMessage.msChange(((GlgDataPoint) minor_rel_index_obj).data_obj);

        // Every variable, marker and init value name below is resolved relative to this parent.
        gr_obj = GlgHIUtil.obGetParent(this);

        // A parent is tracked as a polygon only when line_history is set, object_kind is 24 and the
        // segments value is 0. Line type 3 starts with open_type 1.
        if (line_history != 0 && gr_obj != null
                && gr_obj.object_kind == 24) {
            segments_obj = ((GlgPolyline) gr_obj).segments_obj;
            GlgMessage.msDISetup(((GlgDataPoint) segments_obj).data_obj);

            i = (int) ((GlgDDataValue) ((GlgDataPoint) segments_obj).data_obj).xf_value;
            if (i == 0) {
                polygon_obj = ((GlgPolyline) gr_obj).polygon_obj;
                ((GlgPolygon) polygon_obj).exclude_segment = -1; // no segments
                                                                    // are off
                                                                    // limits
                                                                    // initialy-
                if (line_history == 3) // scroll line
                    ((GlgDDataValue) ((GlgDataPoint) ((GlgPolygon) polygon_obj).open_type).data_obj).value = 1.;
            }
        }

        // Both factors are truncated to int; a minor factor without a major factor is reported,
        // but setup goes on.
        major = (int) ((GlgDDataValue) ((GlgDataPoint) major_factor_obj).data_obj).value;
        i = (int) ((GlgDDataValue) ((GlgDataPoint) minor_factor_obj).data_obj).value;

        if (i != 0 && major == 0)
            GlgGlobal.ErrorHandler("No major factor specified.",
                    2, null);

        var_name = this.var_name;
        var_len = var_name.length();

        obj = ((GlgDataPoint) entry_point_obj).data_obj;

        if (major != 0)
            dyn_array = new GlgDynArray(6, major + 1, 0);
        else
            dyn_array = new GlgDynArray(6, 0, 0);
        elem_array = dyn_array;

        ch_array = new char[var_len + 10]; // another 10 chars - for very-very
                                            // big index
        pct = var_name.indexOf('%');
        // ch_array starts as the name with '%' replaced by '0' and the suffix copied back in
        // place, e.g. "Val%/X" becomes "Val0/X"; with no '%' a '0' goes after the name. The entry
        // data object then takes slot 0 of elem_array.
        if (pct == -1)
            var_name.getChars(0, var_len, ch_array, 0);
        else
            var_name.getChars(0, pct + 1, ch_array, 0);

        if (pct != -1)
            fst_part = pct + 1;

        ((GlgContainer) dyn_array).Add(obj, 0, 0, null, null);

        if (pct != -1)
            ch_array[pct] = '0';
        else
            ch_array[var_len] = '0';

        if (fst_part != -1)
            var_name.getChars(fst_part, var_len, ch_array, fst_part);

        // check whether begin/end marker resources exist -
        for (i = 0; i < 2; i++) {
            dyn_array = null;
            mark = i == 0 ? begin_mark : end_mark;
            // The two-char mark is written at var_len, so for "Val%/X" the probes are "Val0/X&<"
            // and "Val0/X&>"; with no '%' the mark overwrites the appended '0' and the probe is
            // "Val&<".
            mark.getChars(0, 2, ch_array, var_len);
            new_var_name = new String(ch_array, 0, var_len + 2);
            res_path_obj = GlgResUtil.obGetTypedResource(gr_obj,
                    new_var_name, 2,
                    ((GlgDataValue) obj).type, false, true);
            // A found marker gets an array whose first slot is null, so the marker for variable d
            // lands in slot d + 1, matching that variable's slot in elem_array.
            if (res_path_obj != null) {
                if (major != 0)
                    dyn_array = new GlgDynArray(6, major + 2, 0);
                else
                    dyn_array = new GlgDynArray(6, 0, 0);
                ((GlgContainer) dyn_array).Add(null, 0, 0, null, null);
            }
            if (i == 0)
                begin_array = dyn_array;
            else
                end_array = dyn_array;
        }

        // Clears the probe text from the index position on, so the loop can rebuild the name for
        // each index.
        for (i = pct != -1 ? pct : var_len; i < new_var_name.length(); i++)
            ch_array[i] = 0;

        // Probes indexes 0, 1, 2 and so on until a name is missing, so the numbering must run
        // without gaps from 0; digit_index ends as the number of variables found.
        digit_index = 0;
        while (true) {
            int shift = pct != -1 ? pct : var_len;
            // The text from WriteIndex goes where '%' was (or after the name), shift grows by the
            // count it returns, and the suffix after '%' is copied behind it.
            shift += GlgUtil.WriteIndex(ch_array, shift, digit_index);

            if (fst_part != -1) {
                var_name.getChars(fst_part, var_len, ch_array, shift);
                shift += var_len - fst_part;
            }

            res_path_obj = GlgResUtil.obGetTypedResource(gr_obj,
                    new String(ch_array, 0, shift), 2,
                    ((GlgDataValue) obj).type, false, true);
            if (res_path_obj == null)
                break; // no more numbered variables -

            ((GlgContainer) elem_array).Add(res_path_obj, 0, 0, null, null);

            // Marker names append "&<" to the full variable name. A missing marker at index 1
            // drops the whole begin array; at any other index the mismatch is reported and a null
            // slot keeps later markers aligned.
            if (begin_array != null) {
                begin_mark.getChars(0, 2, ch_array, shift);
                res_path_obj = GlgResUtil.obGetTypedResource(
                        gr_obj, new String(ch_array, 0, shift + 2),
                        2, ((GlgDataValue) obj).type, false,
                        true);
                if (res_path_obj == null) {
                    if (digit_index == 1)
                        begin_array = null;
                    else {
                        GlgGlobal.ErrorHandler(
                                "End elem number does not match elem number.",
                                2, null);
                        ((GlgContainer) begin_array).Add(null, 0, 0, null,
                                null);
                    }
                } else
                    ((GlgContainer) begin_array).Add(res_path_obj, 0, 0, null,
                            null);
            }
            // Same rules as the begin markers, using "&>".
            if (end_array != null) {
                end_mark.getChars(0, 2, ch_array, shift);
                res_path_obj = GlgResUtil.obGetTypedResource(
                        gr_obj, new String(ch_array, 0, shift + 2),
                        2, ((GlgDataValue) obj).type, false,
                        true);
                if (res_path_obj == null) {
                    if (digit_index == 1)
                        end_array = null;
                    else {
                        GlgGlobal.ErrorHandler(
                                "End elem number does not match elem number.",
                                2, null);
                        ((GlgContainer) end_array).Add(null, 0, 0, null,
                                null);
                    }
                } else
                    ((GlgContainer) end_array).Add(res_path_obj, 0, 0, null,
                            null);
            }

            ++digit_index;
        } // of while true -

        // Zero variables are reported only when GlgGlobal.run_mode is nonzero. With a major
        // factor, finding exactly major + 1 variables gets its own message and any other mismatch
        // a generic one; setup continues either way.
        if (digit_index == 0) {
            if (GlgGlobal.run_mode != 0)
                GlgGlobal.ErrorHandler("Empty history.", 2,
                        null);
        } else if (major != 0 && digit_index != major) {
            if (digit_index == major + 1)
                GlgGlobal.ErrorHandler(
                        "Bad match for graph's history settings.",
                        2, null);
            else
                GlgGlobal.ErrorHandler(
                        "Number of variables does not match major factor.",
                        2, null);
        }

        // The trailing null slot lets the begin loop read slot k + 1 for the last variable, k = n,
        // within the array.
        if (begin_array != null)
            ((GlgContainer) begin_array).Add(null, 0, 0, null, null);
        if (end_array != null)
            ((GlgContainer) end_array).Add(null, 0, 0, null, null);

        // Slot k + 1 holds variable k's begin marker and elem_array slot k holds variable k - 1,
        // so each begin marker from index 1 on goes to ReplaceDV with the previous variable's
        // data, e.g. variable 3's marker with variable 2. Null slots and markers whose hi_setup is
        // false are skipped.
        if (begin_array != null) {
            int begin_array_size = ((GlgDynArray) elem_array).size;
            for (k = 1; k < begin_array_size; k++) {
                mark_obj = (GlgObject) begin_array.array[k + 1];
                if (mark_obj == null)
                    continue;
                dpobj = (GlgObject) ((GlgDynArray) elem_array).array[k];
                if (mark_obj.hi_setup)
                    GlgHIUtil.ReplaceDV(mark_obj, dpobj, true);
            }
            begin_array = null;
        }

        // End slot k - 1 holds variable k - 2's marker and elem_array slot k holds variable k - 1,
        // so each end marker is paired with the next variable's data; k = 1 reads the null first
        // slot and is skipped.
        if (end_array != null) {
            int end_array_size = ((GlgDynArray) elem_array).size;
            for (k = 1; k < end_array_size; k++) {
                mark_obj = (GlgObject) end_array.array[k - 1];
                if (mark_obj == null)
                    continue;

                dpobj = (GlgObject) ((GlgDynArray) elem_array).array[k];
                if (mark_obj.hi_setup)
                    GlgHIUtil.ReplaceDV(mark_obj, dpobj, true);
            }

            // For an object_kind 21 parent whose pos_type xf_value is 1, the last variable's end
            // marker is also linked to that same variable's data.
            if (gr_obj.object_kind == 21 && (int) ((GlgDDataValue) ((GlgDataPoint) ((GlgSeries) gr_obj).pos_type_obj).data_obj).xf_value == 1) {
                mark_obj = (GlgObject) end_array.array[end_array_size - 1];
                dpobj = (GlgObject) ((GlgDynArray) elem_array).array[end_array_size - 1];
                if (mark_obj != null && dpobj != null && mark_obj.hi_setup)
                    GlgHIUtil.ReplaceDV(mark_obj, dpobj, true);
            }

            end_array = null;
        }

        // initialize the entry point with the first element's value -
        if (((GlgDynArray) elem_array).size >= 2) {
            dpobj = (GlgObject) ((GlgDynArray) elem_array).array[1];
            // Types 1, 2 and 3 map to GlgSDataValue, GlgDDataValue and GlgGDataValue; type 3 is
            // copied with CopyFrom and the others assigned, and any other type is reported at
            // level 1. hsChange repeats this three-way copy.
            switch (((GlgDataValue) dpobj).type) {
            case 1:
                ((GlgSDataValue) obj).value = ((GlgSDataValue) dpobj).value;
                break;
            case 2:
                ((GlgDDataValue) obj).value = ((GlgDDataValue) dpobj).value;
                break;
            case 3:
                ((GlgGDataValue) obj).value.CopyFrom(((GlgGDataValue) dpobj).value);
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.",
                        1, null);
                break;
            }
        }

        // Scroll types 2 and 3 need a double entry value and a dist_array one longer than the
        // slots it feeds, e.g. major 8 gives 9 entries.
        i = (int) ((GlgDDataValue) ((GlgDataPoint) scroll_type_obj).data_obj).value;
        if (i == 2 || i == 3) {
            if (((GlgDataValue) obj).type != 2)
                GlgGlobal.ErrorHandler(
                        "Invalid data type for the distribution.",
                        2, null);
            dist_array_length = major != 0 ? major + 1 : ((GlgDynArray) elem_array).size;
            dist_array = new double[dist_array_length];
        }

        dpobj = ((GlgDataPoint) roll_back_obj).data_obj;
        GlgMessage.msDISetup(dpobj);
        // A positive rollback needs an init value resource. For object_kind 24 parents, the Points and
        // Polygons paths map to Marker and Polygon paths.
        if (((GlgDDataValue) dpobj).xf_value > 0) {
            var_name = this.var_name;
            new_var_name = null;

            // if it is a points or polygon, try to use the Marker or Polygon
            // attribute
            if (gr_obj.object_kind == 24) {
                if (var_name
                        .startsWith("Points/DataSample%/")) {
                    new_var_name = var_name
                            .substring("Points/DataSample%/"
                                    .length());
                    new_var_name = "Marker/DataSample/" + new_var_name;
                } else if (var_name
                        .startsWith("Polygons/Polygon%/")) {
                    new_var_name = var_name
                            .substring("Polygons/Polygon%/"
                                    .length());
                    new_var_name = "Polygon/" + new_var_name;
                }
            }

            // Outside the two mapped paths the init value is looked up under var_name with the '%'
            // removed, e.g. "Val%/X" becomes "Val/X".
            if (new_var_name == null) {
                pct = var_name.indexOf('%');
                if (pct == -1)
                    new_var_name = var_name;
                else {
                    new_var_name = var_name.substring(0, pct);
                    if (pct + 1 < var_name.length())
                        new_var_name += var_name.substring(pct + 1);
                }
            }

            // When no init value is found it is reported, and hsChange then shifts without
            // refilling the vacated slots.
            init_value_obj = GlgResUtil.obGetTypedResource(gr_obj,
                    new_var_name, 2,
                    ((GlgDataValue) obj).type, false, true);
            if (init_value_obj == null)
                GlgGlobal.ErrorHandler(
                        "Can't find init value for rolling back!",
                        2, null);
        }
        return 0;
    }

    /**
     * Forwards the message to the eight attribute objects and then to the entry point, in that
     * order.
     */
    int hsTraverse(GlgMessage msg) {
        boolean saved_flag;

        scroll_type_obj.obSendMessage(msg);
        pack_factor_obj.obSendMessage(msg);
        major_factor_obj.obSendMessage(msg);
        minor_factor_obj.obSendMessage(msg);

        major_rel_index_obj.obSendMessage(msg);
        minor_rel_index_obj.obSendMessage(msg);
        inversed_obj.obSendMessage(msg);
        roll_back_obj.obSendMessage(msg);

        // For message type 5, mark_data_changed is forced true for the entry point only and then restored.
        if (msg.type == 5) {
            saved_flag = ((GlgHISetupMessage) msg).mark_data_changed;
            ((GlgHISetupMessage) msg).mark_data_changed = true;
            entry_point_obj.obSendMessage(msg);
            ((GlgHISetupMessage) msg).mark_data_changed = saved_flag;
        } else {
            entry_point_obj.obSendMessage(msg);
        }

        return 0;
    }

    /**
     * A change of an attribute object adjusts flags or outputs and returns; a change of the entry
     * point records its value into the history according to the pack, minor and major factors and
     * the scroll type.
     */
    int hsChange(GlgMessage msg) {
        GlgObject obj, dpobj, data_obj;
        int i, j;
        int count, num_elems, major, minor, pack, scroll_type;
        int show_new_value;

        GlgObject changed_obj = ((GlgBaseChangeMessage) msg).changed_obj;

        if (changed_obj != entry_point_obj) {
            // Changes to the factors or scroll type only clear hi_valid. Other attribute changes are
            // handled in place below.
            if (changed_obj == major_factor_obj
                    || changed_obj == minor_factor_obj
                    || changed_obj == scroll_type_obj) {
                hi_valid = false;
            }

            else if (changed_obj == roll_back_obj) {
                // A rollback change only matters for scroll type 0 with no init value found yet. A
                // nonzero new value then clears hi_valid.
                if (init_value_obj == null
                        && (int) ((GlgDDataValue) ((GlgDataPoint) scroll_type_obj).data_obj).value == 0) {
                    GlgMessage.msDISetup(changed_obj);
                    if (((GlgDDataPoint) changed_obj).xf_value != 0.)
                        hi_valid = false;
                }
            }

            else if (changed_obj == inversed_obj) {
                obj = ((GlgDataPoint) major_rel_index_obj).data_obj;

                if (obj.is_parent_list) {
                    // j is read before msDISetup, so the relative index is flipped to 1 minus its
                    // value only when xf_value moves between zero and nonzero, e.g. 0.3 becomes
                    // 0.7.
                    j = (int) ((GlgDDataPoint) changed_obj).xf_value;
                    GlgMessage.msDISetup(changed_obj);
                    if ((j == 0) != (((GlgDDataPoint) changed_obj).xf_value == 0.)) {
                        ((GlgDDataValue) obj).value = 1. - ((GlgDDataValue) obj).value;
                        obj.obChangeUntilGen(null, this);
                    }
                }

                // Uses the same rules as after a store: at index 0, line types 2 and 3 exclude
                // segment size - 2, which is the number of variables minus 1, and any other case
                // excludes current_index - 1.
                if (polygon_obj != null) {
                    if (current_index == 0) {
                        switch (line_history) {
                        case 2:
                        case 3:
                            j = ((GlgDynArray) elem_array).size;
                            ((GlgPolygon) polygon_obj).exclude_segment = j - 2;
                            break;

                        default:
                            ((GlgPolygon) polygon_obj).exclude_segment = current_index - 1;
                            break;
                        }
                    } else
                        ((GlgPolygon) polygon_obj).exclude_segment = current_index - 1;
                }
            }
            return 0;
        }

        obj = ((GlgBaseChangeMessage) msg).changedData;
        // A change whose changedData has object_kind 36 is ignored, as is a history with no
        // numbered variables.
        if (obj != null && obj.object_kind == 36)
            return 0;

        count = ((GlgDynArray) elem_array).size;
        if (count < 2)
            return 0;

        pack = (int) ((GlgDDataValue) ((GlgDataPoint) pack_factor_obj).data_obj).value;
        major = (int) ((GlgDDataValue) ((GlgDataPoint) major_factor_obj).data_obj).value;
        minor = (int) ((GlgDDataValue) ((GlgDataPoint) minor_factor_obj).data_obj).value;
        scroll_type = (int) ((GlgDDataValue) ((GlgDataPoint) scroll_type_obj).data_obj).value;
        data_obj = ((GlgDataPoint) entry_point_obj).data_obj;

        num_elems = count - 1; // element 0 is the entry point itself
        // Non-positive factors fall back to major = number of variables and minor = 1, so every
        // counted change is stored.
        if (major <= 0)
            major = num_elems;
        if (minor <= 0)
            minor = 1;

        // Decided from state before it advances: with minor 4 and scroll type 0, states run 0, 1,
        // 2, 3 and only the change that finds state 3 is stored; scroll type 1 stores the change
        // that finds state 0.
        if (scroll_type == 1)
            show_new_value = state == 0 ? 1 : 0;
        else
            show_new_value = state == minor - 1 ? 1 : 0;

        // With pack 3, pack_state runs 1, 2, 0, so only every third change advances state, the
        // index and the rollback; a zero pack factor keeps it at 0.
        if (pack != 0) {
            pack_state++;
            if (pack_state == pack)
                pack_state = 0;
        }

        if (pack_state == 0) {
            if (!roll_back_state) {
                state++;
                if (state == minor)
                    state = 0;
            } else {
                // roll_back_state is cleared before the rollback is applied. With minor 4, 2.0
                // gives roll_int 2 and roll_frac 0, while 0.25 gives roll_int 0 and roll_frac
                // (int)(0.25 * 4 + 0.5) = 1.
                roll_back_state = false;
                double roll_back = ((GlgDDataPoint) roll_back_obj).xf_value;
                int roll_int = (int) roll_back;
                int roll_frac = (int) ((roll_back - roll_int) * minor + 0.5);
                if (roll_int > num_elems - 1)
                    GlgGlobal.ErrorHandler("Rollback value is too big!", 2,
                            null);
                else if (roll_frac != 0) {
                    // The single-minor-step case moves state back instead of shifting slots and
                    // keeps roll_back_state set; from state 0 it wraps to minor - 1 and this value
                    // is not stored.
                    if (roll_frac == 1 && roll_int == 0) {
                        roll_back_state = true;
                        if (state == 0) {
                            state = minor - 1;
                            show_new_value = 0;
                        } else {
                            state--;
                            if (state == 0)
                                show_new_value = 1;
                        }
                    } else
                        GlgGlobal.ErrorHandler(
                                "Invalid non-integer roll-back value!", 2,
                                null);
                } else if (roll_int != 0) {
                    // shift the history back by the rollback amount -
                    current_index = num_elems - roll_int;
                    // With 5 variables (count 6) and roll_int 2, slots 1 to 3 take the values of
                    // slots 3 to 5, current_index becomes 3, and slots 4 and 5 get the init value
                    // when one was found.
                    for (i = 1; i + roll_int < count; i++) {
                        obj = (GlgObject) ((GlgDynArray) elem_array).array[i];
                        dpobj = (GlgObject) ((GlgDynArray) elem_array).array[i + roll_int];
                        switch (((GlgDataValue) dpobj).type) {
                        case 1:
                            ((GlgSDataValue) obj).value = ((GlgSDataValue) dpobj).value;
                            break;
                        case 2:
                            ((GlgDDataValue) obj).value = ((GlgDDataValue) dpobj).value;
                            break;
                        case 3:
                            ((GlgGDataValue) obj).value.CopyFrom(((GlgGDataValue) dpobj).value);
                            break;
                        default:
                            GlgGlobal.ErrorHandler("Invalid default case.",
                                    1, null);
                            break;
                        }
                        GlgMessage.msChange(obj);
                    }
                    if (init_value_obj != null) {
                        for (i = count - roll_int; i < count; i++) {
                            obj = (GlgObject) ((GlgDynArray) elem_array).array[i];
                            switch (((GlgDataValue) init_value_obj).type) {
                            case 1:
                                ((GlgSDataValue) obj).value = ((GlgSDataValue) init_value_obj).value;
                                break;
                            case 2:
                                ((GlgDDataValue) obj).value = ((GlgDDataValue) init_value_obj).value;
                                break;
                            case 3:
                                ((GlgGDataValue) obj).value.CopyFrom(((GlgGDataValue) init_value_obj).value);
                                break;
                            default:
                                GlgGlobal.ErrorHandler("Invalid default case.",
                                        1, null);
                                break;
                            }
                            GlgMessage.msChange(obj);
                        }
                    }
                    state++;
                    if (state == minor)
                        state = 0;
                }
            }

            // minor_rel_index becomes state / minor, e.g. state 1 with minor 4 gives 0.25; it is
            // written only for scroll type 1 or while a rollback is pending.
            if (scroll_type == 1 || roll_back_state) {
                dpobj = ((GlgDataPoint) minor_rel_index_obj).data_obj;
                if (dpobj.is_parent_list) {
                    ((GlgDDataValue) dpobj).value = (double) state / minor;
                    dpobj.obChangeUntilGen(null, this);
                }
            }
        }

        // Changes that do not complete a minor cycle stop here, after the counters have moved.
        if (show_new_value == 0)
            return 0;

        // When xform is set, the entry data is set up and its value is replaced by its xf_value
        // before being stored.
        if (data_obj.xform != null) {
            GlgMessage setup_msg = GlgUtil.NewMessage(6);
            ((GlgSetupMessage) setup_msg).setup_parent = entry_point_obj;
            data_obj.obSendMessage(setup_msg);
            GlgUtil.FreeCacheObject(setup_msg, 14);

            switch (((GlgDataValue) data_obj).type) {
            case 1:
                ((GlgSDataValue) data_obj).value = ((GlgSDataValue) data_obj).xf_value;
                break;
            case 2:
                ((GlgDDataValue) data_obj).value = ((GlgDDataValue) data_obj).xf_value;
                break;
            case 3:
                ((GlgGDataValue) data_obj).value.CopyFrom(((GlgGDataValue) data_obj).xf_value);
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                break;
            }
        }

        // Type 0 fills slots in turn and wraps, types 2 and 3 rebuild cumulative sums, and type 1
        // shifts every value up; values other than 1 take the default path.
        switch (scroll_type) {
        case 0:
            // While a rollback is pending, type 0 stores nothing unless state is 0, and
            // current_index does not move; the shift below moves each value one slot toward slot
            // 1.
            if (roll_back_state) {
                if (state == 0) {
                    // shift all elements by one, the entry value goes last -
                    for (i = 1; i < count; i++) {
                        if (i + 1 == count) {
                            obj = (GlgObject) ((GlgDynArray) elem_array).array[count - 1];
                            dpobj = data_obj;
                        } else {
                            obj = (GlgObject) ((GlgDynArray) elem_array).array[i];
                            dpobj = (GlgObject) ((GlgDynArray) elem_array).array[i + 1];
                        }
                        switch (((GlgDataValue) dpobj).type) {
                        case 1:
                            ((GlgSDataValue) obj).value = ((GlgSDataValue) dpobj).value;
                            break;
                        case 2:
                            ((GlgDDataValue) obj).value = ((GlgDDataValue) dpobj).value;
                            break;
                        case 3:
                            ((GlgGDataValue) obj).value.CopyFrom(((GlgGDataValue) dpobj).value);
                            break;
                        default:
                            GlgGlobal.ErrorHandler("Invalid default case.",
                                    1, null);
                            break;
                        }
                        GlgMessage.msChange(obj);
                    }
                }
                return 0;
            }
            // falls through
        default: {
            // The slot to write is one past current_index, because slot 0 is the entry data.
            int next_index = current_index + 1;

            switch (scroll_type) {
            case 2:
            case 3: {
                if (((GlgDataValue) data_obj).type != 2) {
                    GlgGlobal.ErrorHandler(
                            "Invalid data type for the distribution.", 2,
                            null);
                    break;
                }
                // When the lengths differ, limit is the smaller of count and dist_array_length, so
                // the loops stay inside both arrays.
                int dist_length = this.dist_array_length;
                int limit;
                if (dist_length != count) {
                    GlgGlobal.ErrorHandler(
                            "History does not match the number of variables.",
                            2, null);
                    limit = count < dist_length ? count : dist_length;
                } else
                    limit = dist_length;

                // A value whose slot falls outside dist_array is dropped.
                if (next_index < dist_length)
                    dist_array[next_index] = ((GlgDDataValue) data_obj).value;

                switch (scroll_type) {
                case 2: {
                    // cumulative sum -
                    double sum = 0.;
                    // Example: raw values 1, 3, 4 in slots 1 to 3 give elements 1, 4, 8.
                    for (i = 1; i < limit; i++) {
                        obj = (GlgObject) ((GlgDynArray) elem_array).array[i];
                        sum += dist_array[i];
                        ((GlgDDataValue) obj).value = sum;
                        GlgMessage.msChange(obj);
                    }
                    break;
                }
                case 3: {
                    // normalized cumulative sum -
                    double sum = 0.;
                    // Example: raw values 1, 3, 4 (sum 8) give 0.125, 0.5, 1.0; a zero total
                    // writes 0 to every element.
                    for (i = 1; i < limit; i++)
                        sum += dist_array[i];
                    double acc = 0.;
                    for (i = 1; i < limit; i++) {
                        obj = (GlgObject) ((GlgDynArray) elem_array).array[i];
                        if (sum == 0.)
                            ((GlgDDataValue) obj).value = 0.;
                        else {
                            acc += dist_array[i] / sum;
                            ((GlgDDataValue) obj).value = acc;
                        }
                        GlgMessage.msChange(obj);
                    }
                    break;
                }
                default:
                    break;
                }
                break;
            }
            default: {
                // Copies the entry value into slot next_index; with scroll type 0 over 5
                // variables, successive stores go to slots 1, 2, 3, 4, 5, 1 and so on.
                obj = (GlgObject) ((GlgDynArray) elem_array).array[next_index];
                switch (((GlgDataValue) data_obj).type) {
                case 1:
                    ((GlgSDataValue) obj).value = ((GlgSDataValue) data_obj).value;
                    break;
                case 2:
                    ((GlgDDataValue) obj).value = ((GlgDDataValue) data_obj).value;
                    break;
                case 3:
                    ((GlgGDataValue) obj).value.CopyFrom(((GlgGDataValue) data_obj).value);
                    break;
                default:
                    GlgGlobal.ErrorHandler("Invalid default case.", 1,
                            null);
                    break;
                }
                GlgMessage.msChange(obj);
                break;
            }
            }

            // The index, polygon and relative outputs move only on changes where pack_state is 0.
            if (pack_state == 0) {
                current_index++;
                if (current_index == num_elems) {
                    current_index = 0;
                    // At the end of a type 0 pass, a nonzero rollback arms roll_back_state for the
                    // next counted change; a packed history, an integer part above variables minus
                    // 1, or any fraction other than a lone single minor step is reported instead.
                    if (scroll_type == 0) {
                        double roll_back = ((GlgDDataPoint) roll_back_obj).xf_value;
                        if (roll_back != 0.) {
                            int roll_int = (int) roll_back;
                            int roll_frac = (int) ((roll_back - roll_int) * minor + 0.5);
                            if (pack != 0 && roll_back != 0.)
                                GlgGlobal.ErrorHandler(
                                        "RollBack is not supported for packed and stacked graphs.",
                                        2, null);
                            else if (roll_int > num_elems - 1)
                                GlgGlobal.ErrorHandler(
                                        "Rollback value is too big!", 2, null);
                            else if (roll_int != 0 || roll_frac != 0) {
                                roll_back_state = true;
                                if (roll_frac != 0
                                        && (roll_frac != 1 || roll_int != 0)) {
                                    GlgGlobal.ErrorHandler(
                                            "Invalid non-integer roll-back value!",
                                            2, null);
                                    roll_back_state = false;
                                }
                            }
                        }
                    }
                }

                // After writing slot 3 (current_index 3), segment 2 is excluded; at the wrap, line
                // types 2 and 3 exclude the last segment, and type 3 also sets open_type to 0,
                // sending msChange only if it was nonzero.
                if (polygon_obj != null) {
                    if (current_index == 0) {
                        switch (line_history) {
                        case 2:
                            ((GlgPolygon) polygon_obj).exclude_segment = num_elems - 1;
                            break;
                        case 3: {
                            dpobj = ((GlgDataPoint) ((GlgPolygon) polygon_obj).open_type).data_obj;
                            if (((GlgDDataValue) dpobj).value != 0.) {
                                ((GlgDDataValue) dpobj).value = 0.;
                                GlgMessage.msChange(dpobj);
                            }
                            ((GlgPolygon) polygon_obj).exclude_segment = num_elems - 1;
                            break;
                        }
                        default:
                            ((GlgPolygon) polygon_obj).exclude_segment = current_index - 1;
                            break;
                        }
                    } else
                        ((GlgPolygon) polygon_obj).exclude_segment = current_index - 1;
                }

                // major_rel_index becomes current_index / major, or the number of variables /
                // major while a rollback is armed; e.g. 2 / 5 = 0.4, or 0.6 when inversed.
                dpobj = ((GlgDataPoint) major_rel_index_obj).data_obj;
                if (dpobj.is_parent_list) {
                    if (roll_back_state)
                        ((GlgDDataValue) dpobj).value = (double) num_elems / major;
                    else
                        ((GlgDDataValue) dpobj).value = (double) current_index / major;
                    if ((int) ((GlgDDataPoint) inversed_obj).xf_value != 0)
                        ((GlgDDataValue) dpobj).value = 1. - ((GlgDDataValue) dpobj).value;
                    dpobj.obChangeUntilGen(null, this);
                }
            }

            // The entry data is set to the value in the slot the next store will overwrite, slot
            // current_index + 1; types 2 and 3 take the raw distribution value there instead.
            switch (scroll_type) {
            case 2:
            case 3:
                if (current_index + 1 < dist_array_length)
                    ((GlgDDataValue) data_obj).value = dist_array[current_index + 1];
                break;
            default: {
                obj = (GlgObject) ((GlgDynArray) elem_array).array[current_index + 1];
                switch (((GlgDataValue) obj).type) {
                case 1:
                    ((GlgSDataValue) data_obj).value = ((GlgSDataValue) obj).value;
                    break;
                case 2:
                    ((GlgDDataValue) data_obj).value = ((GlgDDataValue) obj).value;
                    break;
                case 3:
                    ((GlgGDataValue) data_obj).value.CopyFrom(((GlgGDataValue) obj).value);
                    break;
                default:
                    GlgGlobal.ErrorHandler("Invalid default case.", 1,
                            null);
                    break;
                }
                break;
            }
            }
            break;
        }
        // Scroll type 1 advances the polygon tracking with each stored value and releases it, with
        // exclude_segment -1, once it has covered every variable.
        case 1:
            if (polygon_obj != null) {
                current_index++;
                if (current_index == num_elems) {
                    ((GlgPolygon) polygon_obj).exclude_segment = -1;
                    polygon_obj = null;
                    current_index = 0;
                } else
                    ((GlgPolygon) polygon_obj).exclude_segment = current_index - 1;
            }

            // shift all values up by one, starting from the entry point -
            for (i = count - 1; i > 0; i--) {
                obj = (GlgObject) ((GlgDynArray) elem_array).array[i];
                dpobj = (GlgObject) ((GlgDynArray) elem_array).array[i - 1];
                switch (((GlgDataValue) dpobj).type) {
                case 1:
                    ((GlgSDataValue) obj).value = ((GlgSDataValue) dpobj).value;
                    break;
                case 2:
                    ((GlgDDataValue) obj).value = ((GlgDDataValue) dpobj).value;
                    break;
                case 3:
                    ((GlgGDataValue) obj).value.CopyFrom(((GlgGDataValue) dpobj).value);
                    break;
                default:
                    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                    break;
                }
                GlgMessage.msChange(obj);
            }
            break;
        }
        return 0;
    }

    /**
     * Returns the first numbered variable. Returns null when hi_setup is false or there are none.
     */
    GlgObject hsGetFirstElem() {
        if (!this.hi_setup)
            return null;

        if (((GlgDynArray) this.elem_array).size < 2)
            return null;

        // Slot 1 because slot 0 holds the entry data.
        return (GlgObject) ((GlgDynArray) this.elem_array).array[1];
    }

    /**
     * Returns the held attribute objects; 166 and 250 return GlgUtil.NewDoubleValue results built
     * from current_index and line_history. An unknown attribute is reported and gives null.
     */
    @Override
    public Object GetSpecAttribute(int attr) {
        switch (attr) {
        case 79: // entry point
            return this.entry_point_obj;

        case 80: // variable name
            return this.var_name;

        case 94: // major relative index
            return this.major_rel_index_obj;

        case 95: // minor relative index
            return this.minor_rel_index_obj;

        case 91: // major factor
            return this.major_factor_obj;

        case 92: // minor factor
            return this.minor_factor_obj;

        case 90: // pack factor
            return this.pack_factor_obj;

        case 140: // inversed index
            return this.inversed_obj;

        case 256: // rollback value
            return this.roll_back_obj;

        case 81: // scroll type
            return this.scroll_type_obj;

        case 166: // current index
            return GlgUtil.NewDoubleValue(this.current_index);

        case 250: // history type
            return GlgUtil.NewDoubleValue(this.line_history);

        default:
            GlgGlobal.ErrorHandler("Invalid default case.",
                    1, null);
            break;
        }
        return null;
    }

    @Override
    public boolean SetSpecAttribute(int attr, Object value) {
        switch (attr) {
        // The name is stored without a rebuild; the variable lookup uses it at the next
        // hsHICreate.
        case 80:
            this.var_name = (String) value;
            return true;

        // When the held object's object_kind is 3, the value goes to it through SetAttr. Otherwise the
        // reference is replaced, and false is returned for null.
        case 94:
            if (this.major_rel_index_obj != null
                    && this.major_rel_index_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.major_rel_index_obj,
                        value);
            this.major_rel_index_obj = (GlgObject) value;
            return this.major_rel_index_obj != null;

        case 95:
            if (this.minor_rel_index_obj != null
                    && this.minor_rel_index_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.minor_rel_index_obj,
                        value);
            this.minor_rel_index_obj = (GlgObject) value;
            return this.minor_rel_index_obj != null;

        case 91:
            if (this.major_factor_obj != null
                    && this.major_factor_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.major_factor_obj,
                        value);
            this.major_factor_obj = (GlgObject) value;
            return this.major_factor_obj != null;

        case 92:
            if (this.minor_factor_obj != null
                    && this.minor_factor_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.minor_factor_obj,
                        value);
            this.minor_factor_obj = (GlgObject) value;
            return this.minor_factor_obj != null;

        case 90:
            if (this.pack_factor_obj != null
                    && this.pack_factor_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.pack_factor_obj, value);
            this.pack_factor_obj = (GlgObject) value;
            return this.pack_factor_obj != null;

        case 140:
            if (this.inversed_obj != null
                    && this.inversed_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.inversed_obj, value);
            this.inversed_obj = (GlgObject) value;
            return this.inversed_obj != null;

        case 256:
            if (this.roll_back_obj != null
                    && this.roll_back_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.roll_back_obj, value);
            this.roll_back_obj = (GlgObject) value;
            return this.roll_back_obj != null;

        case 81:
            if (this.scroll_type_obj != null
                    && this.scroll_type_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.scroll_type_obj, value);
            this.scroll_type_obj = (GlgObject) value;
            return this.scroll_type_obj != null;

        case 79:
            if (this.entry_point_obj != null
                    && this.entry_point_obj.object_kind == 3)
                return GlgAttribute.SetAttr(this.entry_point_obj, value);
            this.entry_point_obj = (GlgObject) value;
            return this.entry_point_obj != null;

        // The current index cannot be set here, so this returns false.
        case 166:
            return false;

        // The byte cast truncates the double, e.g. 3.0 gives line type 3; polygon tracking for the
        // new type begins only at the next hsHICreate.
        case 250:
            this.line_history = (byte) ((GlgDouble) value).dvalue;
            return true;

        default:
            GlgGlobal.ErrorHandler("Invalid default case.",
                    1, null);
            return false;
        }
    }

    /**
     * Routes each message type to its handler; types not listed return 0 without touching the
     * history.
     */
    @Override
    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
        case 5:
            return hsHISetup(msg);

        case 19:
            return hsChange(msg);

        case 7:
            return hsReset(msg);

        // These types are only forwarded to the attribute objects and the entry point.
        case 6:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 41:
            return hsTraverse(msg);

        case 36:
            return hsReadWrite(msg);

        }
        return 0;
    }

}
