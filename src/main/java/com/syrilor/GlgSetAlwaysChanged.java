/*
 * A traversal callback that marks each visited object of kind 2 as always changed.
 */
package com.syrilor;

class GlgSetAlwaysChanged implements GlgTraverseFunction {

    @Override
    public boolean Action(GlgObject obj, Object data, GlgMessage msg) {
        if (obj.object_kind == 2) obj.alwaysChanged = true;
        return true;
    }
}
