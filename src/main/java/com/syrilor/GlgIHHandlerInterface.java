package com.syrilor;

/** A handler a GlgFunction holds instead of a GlgHandler; it is never cloned. */
interface GlgIHHandlerInterface
{
}
