package com.syrilor;

/** A mutable double, pooled by GlgUtil. */
class GlgDouble {
    double dvalue;

    GlgDouble() {}

    GlgDouble( double dvalue ) {
	this.dvalue = dvalue;
    }

    double doubleValue() {
	return dvalue;
    }
}
