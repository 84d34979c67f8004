/*
 * A mutable holder: package code reads and writes dvalue directly, while outside code can only
 * construct one with a value.
 */
package com.syrilor;

/** A mutable double, pooled by GlgUtil; a custom GIS callback returns its map data in one. */
public class GlgDouble {
    double dvalue;

    GlgDouble() {}

    public GlgDouble( double dvalue ) {
	this.dvalue = dvalue;
    }

    double doubleValue() {
	return dvalue;
    }
}
