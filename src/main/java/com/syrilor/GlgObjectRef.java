/*
 * Mutable result slots, which init resets to null references and zero.
 */
package com.syrilor;

/** Output holder: up to two references and an int. */
class GlgObjectRef {
    Object ptr, ptr2;
    int lvalue;

    void init() {
	ptr = ptr2 = null;
	lvalue = 0;
    }
}
