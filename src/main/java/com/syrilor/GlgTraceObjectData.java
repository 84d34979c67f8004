/*
 * A mutable record with no methods, filled and read by its caller.
 */
package com.syrilor;

/** Filter and result of GlgUtil.obSetTrace's walk up the parents. */
class GlgTraceObjectData {
    boolean state, is_widget, rval;
    GlgObjectActionInterface action;
    GlgObject top_parent;
}
