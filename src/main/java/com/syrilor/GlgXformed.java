package com.syrilor;

/** An object of level 1 or more: it keeps the xform vector it was set up with. */
abstract class GlgXformed extends GlgObject
{
    /** Concatenated xform vector; slot 1 holds the transformation. */
    GlgObject xform_obj;
}
