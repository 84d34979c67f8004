package com.syrilor;

/** A sample of a plot's data: its value and whether it is valid. */
public class GlgDataSample {
    public double value;
    public boolean valid;

    void init() {
	value = 0.0;
	valid = false;
    }
}
