package com.syrilor;

/** An object of level 2 or more: it knows the viewport it is drawn in. */
abstract class GlgViewported extends GlgXformed
{
    /** The viewport (type 13) holding the object. */
    GlgObject parent_viewport;
    /** The closest parent viewport or light viewport (type 13 or 46). */
    GlgObject nearest_viewport;
}
