/*
 * Holds no state, so reuse through init needs no clearing.
 */
package com.syrilor;

/** A pooled label record. */
class GlgLabelData {
    void init() {}
}
