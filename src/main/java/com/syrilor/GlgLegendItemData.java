/*
 * Per-plot scratch record used while laying out a legend: sizes and grid placement are plain int
 * fields, positions and the item box live in holders allocated once per record. init returns the
 * record itself, so a record taken from the cache can be cleared and used in one expression.
 */
package com.syrilor;

/**
 * Layout record of one legend item (one plot): its icon, marker and label placement. Kept in the
 * legend's item array and reused through cache 17.
 */
class GlgLegendItemData {
    GlgObject data_group;
    boolean visible, draw_marker;
    char draw_line;             /* '\0' none, 'l' line, 'p' bar */
    int marker_size, cap_offset, line_width, icon_length, icon_width;
    int label_width, label_height, item_height;
    int row, row_width, row_height, col_width, col_height;
    double marker_position;
    GlgPoint icon_position = new GlgPoint();
    GlgPoint label_position = new GlgPoint();
    GlgCube item_box = new GlgCube();
    GlgTextDrawData text_draw = new GlgTextDrawData();

    /**
     * Clears the record for reuse; the point, cube and text draw holders are kept.
     */
    GlgLegendItemData init() {
        data_group = null;
        visible = draw_marker = false;
        draw_line = '\0';
        marker_size = cap_offset = line_width = icon_length = icon_width = 0;
        label_width = label_height = item_height = 0;
        row = row_width = row_height = col_width = col_height = 0;
        marker_position = 0.;
        // The nested text record is cleared in place rather than replaced, keeping its allocation.
        text_draw.init();
        return this;
    }
}
