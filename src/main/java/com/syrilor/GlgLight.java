/*
 * Holds a light source as five child data points: type, point, direction, light coefficient and
 * ambient coefficient. DI setup caches their transformed values and, while the parent viewport
 * reports attr_change, recomputes light_vector. Changes to any of these children set needs_update
 * on the parent, which DI setup and ltChange both treat as a viewport. Reading and writing share
 * one routine, and world_shading is streamed only for newer files. When world_shading is set, HI
 * setup hides the inherited transform list from the children.
 */
package com.syrilor;

public class GlgLight extends GlgObject implements GlgInterface {
    GlgObject light_type_obj;
    GlgObject light_coeff_obj;
    GlgObject ambient_coeff_obj;
    GlgObject light_point_obj;
    GlgObject light_direction_obj;
    boolean world_shading;

    /**
     * Cached copies of the children's transformed values; they are valid only after a DI setup.
     */
    int light_type;
    double light_coeff;
    double ambient_coeff;
    /**
     * Allocated the first time a non-zero light type is set up; otherwise it keeps its previous
     * value, or stays null.
     */
    GlgPoint light_vector;

    /**
     * Light point z starts at 1000, light coefficient at 1.0 and ambient coefficient at 0.0;
     * world_shading starts false.
     */
    public GlgLight() {
        object_kind = 34;
        object_level = 0;
        obCreate();
        light_type_obj = new GlgDDataPoint(8, null);
        light_point_obj = new GlgGDataPoint(1, null);
        ((GlgGDataValue) (((GlgDataPoint) light_point_obj).data_obj)).value.z = 1000.0;
        light_direction_obj = new GlgGDataPoint(1, null);
        light_coeff_obj = new GlgDDataPoint(8, null);
        ((GlgDDataValue) (((GlgDataPoint) light_coeff_obj).data_obj)).value = 1.0;
        ambient_coeff_obj = new GlgDDataPoint(8, null);
        ((GlgDDataValue) (((GlgDataPoint) ambient_coeff_obj).data_obj)).value = 0.0;
    }

    /* Clone */
    GlgLight(GlgObject src, GlgMessage msg) {
        object_kind = 34;
        object_level = 0;
        light_type_obj = ((GlgLight) src).light_type_obj == null ? null :
                ((GlgLight) src).light_type_obj.obClone(msg);
        light_point_obj = ((GlgLight) src).light_point_obj == null ? null :
                ((GlgLight) src).light_point_obj.obClone(msg);
        light_direction_obj = ((GlgLight) src).light_direction_obj == null ? null :
                ((GlgLight) src).light_direction_obj.obClone(msg);
        light_coeff_obj = ((GlgLight) src).light_coeff_obj == null ? null :
                ((GlgLight) src).light_coeff_obj.obClone(msg);
        ambient_coeff_obj = ((GlgLight) src).ambient_coeff_obj == null ? null :
                ((GlgLight) src).ambient_coeff_obj.obClone(msg);
        world_shading = (((GlgLight) src).world_shading);
    }

    public GlgObject Clone(GlgMessage msg) {
        return new GlgLight(this, msg);
    }

    /* ReadObject */
    GlgLight(GlgMessage msg) {
        object_kind = 34;
        object_level = 0;
        ltReadWrite(msg);
    }

    /**
     * Streams the five children in a fixed order, writing when stream.mode is 36 and reading
     * otherwise. world_shading is written as byte 1 or 0, and any non-zero byte reads as true.
     * With msg.type 37 and a file version below 44, no byte is streamed and world_shading becomes
     * false.
     */
    int ltReadWrite(GlgMessage msg) {
        GlgStream stream = ((GlgSLMessage) msg).stream;

        /* Stream type 36 writes, otherwise the data is read */
        if (stream.mode == 36)
            stream.WriteObject(light_type_obj);
        else
            light_type_obj = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(light_point_obj);
        else
            light_point_obj = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(light_direction_obj);
        else
            light_direction_obj = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(light_coeff_obj);
        else
            light_coeff_obj = stream.ReadObject();
        if (stream.mode == 36)
            stream.WriteObject(ambient_coeff_obj);
        else
            ambient_coeff_obj = stream.ReadObject();

        if (msg.type == 37 &&
                ((GlgSLMessage) msg).file_version < 44)
            world_shading = false;
        else {
            if (stream.mode == 36)
                stream.WriteByte((byte) (world_shading ? 1 : 0));
            else
                world_shading = (stream.ReadByte() != 0);
        }

        return (0);
    }

    /**
     * Children are set up first so that their xf_value fields are current. light_type truncates
     * toward zero, so 1.9 becomes 1. Example: point (0,0,1000) and direction (0,0,0) give a vector
     * of (0,0,1000).
     */
    int ltDISetup(GlgMessage msg) {
        // parent_ref is cast to GlgViewport below, so the light must sit directly under a
        // viewport.
        GlgObject viewport = parent_ref;

        ltTraverse(msg);
        light_type = (int) ((GlgDDataPoint) light_type_obj).xf_value;
        light_coeff = ((GlgDDataPoint) light_coeff_obj).xf_value;
        ambient_coeff = ((GlgDDataPoint) ambient_coeff_obj).xf_value;

        /* Light vector: light point minus direction point */
        if (((GlgViewport) viewport).attr_change) {
            if (light_type != 0) {
                if (light_vector == null)
                    light_vector = new GlgPoint();
                GlgPoint light_point = ((GlgGDataPoint) light_point_obj).xf_value;
                light_vector.x = light_point.x - ((GlgGDataPoint) light_direction_obj).xf_value.x;
                light_vector.y = light_point.y - ((GlgGDataPoint) light_direction_obj).xf_value.y;
                light_vector.z = light_point.z - ((GlgGDataPoint) light_direction_obj).xf_value.z;
            }
        }
        return (0);
    }

    /**
     * With world_shading set, inherited_xf_list is nulled while the children are set up and
     * restored afterwards, so later objects that receive the same message still see the original
     * list.
     */
    int ltHISetup(GlgMessage msg) {
        GlgObject parent;

        if (world_shading) {
            parent = ((GlgHISetupMessage) msg).inherited_xf_list;
            ((GlgHISetupMessage) msg).inherited_xf_list = null;
            ltTraverse(msg);
            ((GlgHISetupMessage) msg).inherited_xf_list = parent;
        } else {
            ltTraverse(msg);
        }
        return (0);
    }

    /**
     * All five children must be non-null because each one is sent the message.
     */
    int ltTraverse(GlgMessage msg) {
        light_type_obj.obSendMessage(msg);
        light_point_obj.obSendMessage(msg);
        light_direction_obj.obSendMessage(msg);
        light_coeff_obj.obSendMessage(msg);
        ambient_coeff_obj.obSendMessage(msg);
        return (0);
    }

    /**
     * A change to any of the five children sets needs_update on the parent viewport; changes to
     * any other object are ignored, and the result is always 0.
     */
    int ltChange(GlgMessage msg) {
        GlgObject ptr = ((GlgBaseChangeMessage) msg).changed_obj;
        GlgObject viewport = parent_ref;

        if (ptr == light_type_obj || ptr == light_point_obj ||
                ptr == light_direction_obj)
            viewport.needs_update = true;
        else if (ptr == light_coeff_obj || ptr == ambient_coeff_obj)
            viewport.needs_update = true;
        return (0);
    }

    public Object GetSpecAttribute(int attr_type) {
        switch (attr_type) {
            case 105:
                return ambient_coeff_obj;
            case 123:
                return light_coeff_obj;
            case 103:
                return light_type_obj;
            case 104:
                return light_point_obj;
            case 122:
                return light_direction_obj;

            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        }
        return null;
    }

    /**
     * A current child with object_kind 3 receives the value through GlgAttribute.SetAttr;
     * otherwise the field is replaced and the result tells whether the value is non-null.
     */
    public boolean SetSpecAttribute(int attr_type, Object value) {
        switch (attr_type) {
            case 105:
                return ((ambient_coeff_obj != null && ambient_coeff_obj.object_kind == 3) ? (GlgAttribute.SetAttr(ambient_coeff_obj, value)) : ((ambient_coeff_obj = (GlgObject) value) != null));
            case 123:
                return ((light_coeff_obj != null && light_coeff_obj.object_kind == 3) ? (GlgAttribute.SetAttr(light_coeff_obj, value)) : ((light_coeff_obj = (GlgObject) value) != null));
            case 103:
                return ((light_type_obj != null && light_type_obj.object_kind == 3) ? (GlgAttribute.SetAttr(light_type_obj, value)) : ((light_type_obj = (GlgObject) value) != null));
            case 104:
                return ((light_point_obj != null && light_point_obj.object_kind == 3) ? (GlgAttribute.SetAttr(light_point_obj, value)) : ((light_point_obj = (GlgObject) value) != null));
            case 122:
                return ((light_direction_obj != null && light_direction_obj.object_kind == 3) ? (GlgAttribute.SetAttr(light_direction_obj, value)) : ((light_direction_obj = (GlgObject) value) != null));

            default:
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
        }
        return false;
    }

    /**
     * Type 7 only traverses the children, so the cached values and light_vector survive it;
     * unlisted types return 0 without reaching the children.
     */
    public int SendMessage(GlgMessage msg) {
        switch (msg.type) {
            case 6:
                return ltDISetup(msg);
            case 5:
                return ltHISetup(msg);
            case 36:
                return ltReadWrite(msg);
            case 7:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 41:
                return ltTraverse(msg);
            case 19:
                return ltChange(msg);
        }
        return 0;
    }
}
