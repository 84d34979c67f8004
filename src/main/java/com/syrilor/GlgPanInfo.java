/*
 * Holds one viewport axis's pan state: visible fraction and small-gap flag.
 */
package com.syrilor;

/**
 * Pan state of one viewport axis: the visible part of the drawing as a fraction (slider_size) and
 * whether the hidden part is only a small gap.
 */
class GlgPanInfo {
    double slider_size;
    boolean small_gap;
}
