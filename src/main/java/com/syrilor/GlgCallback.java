/*
 * One-method callback getting the viewport, a region and its index, and the triggering message.
 */
package com.syrilor;

/**
 * Internal callback kept in GlgGlobal; call_data is the message that triggered it.
 */
interface GlgCallback
{
    void Callback( GlgObject viewport, GlgObject region, Object call_data, int region_idx );
}
