/*
 * Has no fields, and init does nothing, so resetting a reused instance changes nothing.
 */
package com.syrilor;

/** A pooled event record. */
class GlgEvent {
    void init() {}
}
