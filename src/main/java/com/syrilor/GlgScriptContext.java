package com.syrilor;

/**
 * The JavaScript engine state shared by the viewport scripts.
 */
class GlgScriptContext {
}
