/*
 * A plain record passed to a custom draw callback; busy is package-private and is not set by
 * anything shown here.
 */
package com.syrilor;

import java.awt.Graphics;
import java.io.PrintWriter;

/**
 * What a custom draw callback gets. ps_file is set only while printing to PostScript.
 */
public class GlgCustomDrawData
{
    public GlgObject viewport;
    public Object widget;
    public Graphics graphics;
    public int width, height;
    public PrintWriter ps_file;
    boolean busy;
}
