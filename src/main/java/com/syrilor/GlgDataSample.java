/*
 * A plain public record; init puts every field back to its zero state: value and time 0, not
 * valid.
 */
package com.syrilor;

/** A sample of a plot's data: its value, its time (X value) and whether it is valid. */
public class GlgDataSample {
    public double value, time;
    public boolean valid;

    void init() {
	value = time = 0.0;
	valid = false;
    }
}
