/*
 * Declares one callback that takes the viewport, a name array and a size.
 */
package com.syrilor;

/**
 * Receives the names of the objects selected by a mouse click.
 */
public interface GlgSelectListener
{
    void SelectCallback( GlgObject viewport, Object[] name_array, int size );
}
