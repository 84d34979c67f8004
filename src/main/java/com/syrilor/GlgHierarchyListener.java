/*
 * Callback contract for template loading in subwindows and subdrawings.
 */
package com.syrilor;

/**
 * Called when a subwindow or subdrawing loads its template, before and after its setup.
 */
public interface GlgHierarchyListener
{
    void HierarchyCallback( GlgObject viewport, GlgHierarchyData hierarchy_data );
}
