/*
 * Records one layout element's grid row, column and visibility.
 */
package com.syrilor;

class GlgLayoutElem {
    int row, col;
    GlgObject elem;
    boolean visible;
}
