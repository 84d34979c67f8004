/*
 * Static helpers that configure a GlgScreen's Graphics2D: rendering hints, a stroke built from the
 * current line attributes, and an alpha composite. Each helper returns early when the drawable is
 * not a Graphics2D, and SetTransparency still records the alpha on the screen in that case.
 */
package com.syrilor;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class GlgJava2D {

    /**
     * Records the applied mode in curr_anti_aliasing and marks it as set. The interpolation hint
     * is set only in the anti-aliased branch.
     */
    static void SetRenderingHints(Graphics g, GlgObject screen) {
        Graphics2D g2;

        if (!(g instanceof Graphics2D))
            return;

        g2 = (Graphics2D) g;

        if (((GlgScreen) screen).anti_aliasing) {
            g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

            ((GlgScreen) screen).curr_anti_aliasing = true;
        } else {
            g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            ((GlgScreen) screen).curr_anti_aliasing = false;
        }

        ((GlgScreen) screen).curr_anti_aliasing_set = true;
    }

    static void ChangeLineAttributes(GlgObject screen) {
        Graphics g = ((GlgScreen) screen).drawable;
        Graphics2D g2;

        if (!(g instanceof Graphics2D))
            return;

        g2 = (Graphics2D) g;

        // Setup attributes on the graphics object
        BasicStroke stroke;

        float dash_array[];

        float lw = (float) 1.0;
        int dashval;
        float dashoff = (float) 0.0;

        // A negative line type means solid. Otherwise the value mod 768 divided by 32 gives the
        // dash offset and its remainder mod 32 gives the dash pattern index; for example, 70 gives
        // offset 2 and pattern 6.
        if (((GlgScreen) screen).curr_line_type < 0)
            dashval = 0;
        else
            dashval = ((GlgScreen) screen).curr_line_type % 768;

        dashoff = (float) (dashval / 32);
        dashval %= 32;

        int curr_line_width = ((GlgScreen) screen).curr_line_width;

        // Widths below 2, including 0, are drawn at 1.
        lw = (float) (curr_line_width < 2 ? 1 : curr_line_width);

        // Round caps are used only for solid lines whose cap is not 1; dashed lines always use
        // butt caps.
        int cap = ((GlgScreen) screen).curr_line_cap != 1 && dashval == 0
                ? BasicStroke.CAP_ROUND : BasicStroke.CAP_BUTT;

        // Miter joins apply only to solid lines with square_points set; otherwise thin lines get
        // bevel joins and wider ones get round joins.
        int join = ((GlgScreen) screen).square_points == true && dashval == 0
                ? BasicStroke.JOIN_MITER : curr_line_width < 2 ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_ROUND;

        if (dashval == 0) {
            stroke = new BasicStroke(lw, cap, join);
        } else {
            dash_array = GlgGlobal.dash_array[dashval];
            // Dashed strokes use a miter limit of 10.
            stroke = new BasicStroke(lw, cap, join, 10.0f, dash_array, dashoff);
        }

        g2.setStroke(stroke);
    }

    /**
     * Returns the previous composite so the caller can restore it by passing it back as
     * ocomposite. A new composite keeps the current rule with the given alpha, and the current
     * composite must be an AlphaComposite.
     */
    static Object SetTransparency(GlgObject screen, double alpha, Object ocomposite) {
        Object retval;
        Graphics g = ((GlgScreen) screen).drawable;
        Graphics2D g2;
        AlphaComposite curr_composite;

        ((GlgScreen) screen).alpha = alpha;

        if (!(g instanceof Graphics2D))
            return null;

        g2 = (Graphics2D) g;

        curr_composite = (AlphaComposite) g2.getComposite();

        retval = curr_composite;

        if (curr_composite != null) {
            if (ocomposite != null) {
                AlphaComposite new_composite = (AlphaComposite) ocomposite;
                g2.setComposite(new_composite);
            } else {
                g2.setComposite(AlphaComposite.getInstance(curr_composite.getRule(), (float) alpha));
            }
        }

        return retval;
    }

    static boolean IsGraphics2D(GlgObject screen) {
        // Requires both the global switch and a Graphics2D drawable, or printing (no drawable).
        return GlgGlobal.graphics2D && (((GlgScreen) screen).drawable instanceof Graphics2D
                || ((GlgScreen) screen).stream_type == 2);
    }

}
