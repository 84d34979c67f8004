/*
 * Has only an empty init, so resetting a pooled segment clears nothing.
 */
package com.syrilor;

/** A pooled line segment record. */
class GlgSegment {
    void init() {}
}
