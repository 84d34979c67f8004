package com.syrilor;

/**
 * Viewport scripts and script xforms (type 56), run in a JavaScript engine.
 */
class GlgJScript {

    /** Loads a viewport's script file; a viewport without one has nothing to load. */
    static void jsLoadScriptFile( String file, GlgObject vp ) {
	if( file == null || file.length() == 0 )
	    return;
	throw new UnsupportedOperationException( "GlgJScript.jsLoadScriptFile" );
    }

    /** A null context was never created. */
    static void jsDestroyContext( GlgScriptContext context ) {
	if( context == null )
	    return;
	throw new UnsupportedOperationException( "GlgJScript.jsDestroyContext" );
    }

    static void xfCreateScriptData( GlgXform xform, GlgMessage msg ) {
	throw new UnsupportedOperationException( "GlgJScript.xfCreateScriptData" );
    }

    static void xfCompileScript( GlgXform xform ) {
	throw new UnsupportedOperationException( "GlgJScript.xfCompileScript" );
    }

    static void xfDeleteCompiledScript( GlgXform xform ) {
	throw new UnsupportedOperationException( "GlgJScript.xfDeleteCompiledScript" );
    }

    /**
     * Runs the xform's script; the result is a String (type 1), a GlgDouble (2) or a GlgPoint (3),
     * or null on an error.
     */
    static Object xfExecuteScript( GlgXform xform, int type ) {
	throw new UnsupportedOperationException( "GlgJScript.xfExecuteScript" );
    }
}
