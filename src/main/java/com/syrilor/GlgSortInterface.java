/*
 * A single comparison callback used to order objects when lists are sorted.
 */
package com.syrilor;

/** Order of two objects for GlgList.lsSort: negative, zero or positive. */
interface GlgSortInterface {
    int compare( GlgObject obj1, GlgObject obj2 );
}
