/*
 * An int holder whose value can be changed in place, unlike Integer.
 */
package com.syrilor;

/** A mutable int, pooled by GlgUtil. */
class GlgInteger {
    int ivalue;

    GlgInteger() {}

    GlgInteger( int ivalue ) {
	this.ivalue = ivalue;
    }
}
