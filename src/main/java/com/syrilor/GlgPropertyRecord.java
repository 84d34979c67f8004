/*
 * Stores one named bean property value; resource_type decides whether string_value or x, y, z
 * holds it.
 */
package com.syrilor;

/**
 * A bean property kept for a drawing: resource_type 1 is a string (string_value), 2 a double
 * (x), 3 a geometrical value (x, y, z). v_type true means it is set before setup (H stage).
 */
class GlgPropertyRecord implements java.io.Serializable
{
    static final long serialVersionUID = 0L;

    String resource_name;
    int resource_type;
    boolean v_type;
    boolean changed;
    String string_value;
    double x, y, z;
}
