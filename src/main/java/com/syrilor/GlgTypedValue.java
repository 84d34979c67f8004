/*
 * A mutable pair. init resets it to type 0, which is outside the listed types, and to a null
 * value.
 */
package com.syrilor;

/** A resource value with its data type (1 string, 2 double, 3 point, 4 object). */
class GlgTypedValue {
    int type;
    Object value;

    void init() {
	type = 0;
	value = null;
    }
}
