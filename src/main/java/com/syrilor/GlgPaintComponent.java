/*
 * Lets a screen widget paint its viewport into a Graphics.
 */
package com.syrilor;

import java.awt.Graphics;

/**
 * A screen widget that paints its viewport into a given Graphics.
 */
interface GlgPaintComponent {
    void PaintComponent( Graphics g );
}
