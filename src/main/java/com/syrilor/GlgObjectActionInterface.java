/*
 * Single-method callback that tests a GlgObject and answers true or false.
 */
package com.syrilor;

/** A filter applied to objects, e.g. while tracing parents. */
interface GlgObjectActionInterface {
    boolean Action( GlgObject obj );
}
