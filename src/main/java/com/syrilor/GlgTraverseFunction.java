/*
 * A single-method callback, held by GlgTraverseAllMessage as func.
 */
package com.syrilor;

/** Called for each object of a traversal; returns false to stop it. */
interface GlgTraverseFunction {
    boolean Action( GlgObject obj, Object data, GlgMessage msg );
}
