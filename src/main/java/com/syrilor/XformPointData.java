/*
 * Plain holder of three fields with no methods; callers read and write them directly.
 */
package com.syrilor;

/** State of a pass that transforms control points (GlgUtil). */
class XformPointData {
    int pass_number;
    GlgObject reset_array;
    boolean got_offset_xform;
}
