/*
 * The shared state of one export pass, handed to GlgExportStringObject as its data argument.
 */
package com.syrilor;

/** Data of a string or tag export/import: level (0 strings, 1 tags), found and new entries. */
class GlgExportStruct {
    int type;
    GlgObject array, new_array;
    int counter;
    boolean verbose;
}
