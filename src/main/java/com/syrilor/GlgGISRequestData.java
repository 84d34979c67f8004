/*
 * Holds public fields that an observer's AdjustRequest can change in place; flags 3, for example,
 * means extent and center were given.
 */
package com.syrilor;

/**
 * A map request an observer may adjust: flags bits tell which values were passed (1 extent, 2
 * center, 4 angle, 8 projection, 0x10 layers).
 */
public class GlgGISRequestData {
    public GlgPoint extent = new GlgPoint();
    public GlgPoint center = new GlgPoint();
    public double angle;
    public String layers;
    public int projection;
    public int flags;
}
