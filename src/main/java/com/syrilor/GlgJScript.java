/*
 * Connects drawings to a JavaScript engine held in one lazily created GlgScriptContext stored in
 * GlgGlobal. Scopes are cached per viewport in context.scopes and compiled xform scripts per xform
 * in context.scripts; with InternScripts on, identical text shares one compiled script through
 * context.interned. xfExecuteScript drives the xform path: compile if needed, fetch the holding
 * viewport's scope, publish the parameters, evaluate and convert the result to the requested type.
 * Errors are passed to GlgGlobal.ErrorHandler rather than thrown.
 */
package com.syrilor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptException;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Viewport scripts and script xforms (type 56), run in a JavaScript engine. Each viewport has a
 * scope of its own where its script file runs; a running script sees the viewport as "viewport".
 * A script xform (obj1 the script, obj2 its parameters) runs in the scope of the viewport that
 * holds it, kept in its path_array, with the parameter values in "args" and each named parameter
 * under its name.
 */
class GlgJScript {

    static GlgScriptContext GetContext() {
	if( GlgGlobal.JScriptContext == null )
	    GlgGlobal.JScriptContext = new GlgScriptContext();
	return GlgGlobal.JScriptContext;
    }

    /** The viewport's scope; a new one has the global script file (GlgJScriptFile) run in it. */
    static Bindings GetScope( GlgObject vp, boolean renew ) {
	GlgScriptContext context = GetContext();
	// With renew the cached scope is ignored and a fresh one replaces it in the map, so earlier
	// bindings of that viewport are dropped.
	Bindings scope = renew ? null : context.scopes.get( vp );
	if( scope == null ) {
	    scope = context.engine.createBindings();
	    context.scopes.put( vp, scope );
	    String file = ((GlgSDataValue) GlgGlobal.JScriptFile).value;
	    // A null or empty global script file name skips the initial run; the run searches the
	    // current directory, as RunFile maps a null path to ".".
	    if( file != null && file.length() != 0 )
		RunFile( file, null, vp, scope );
	}
	return scope;
    }

    /**
     * Runs a script (a Reader or a CompiledScript) in the scope with the viewport as "viewport",
     * which the scope holds only while it runs.
     */
    static Object Eval( Object script, GlgObject vp, Bindings scope ) throws ScriptException {
	// Any earlier "viewport" binding in the scope is overwritten here and removed, not restored,
	// after the run, even when the script throws.
	scope.put( "viewport", vp );
	try {
	    return script instanceof Reader ? GetContext().engine.eval( (Reader) script, scope ) :
		((CompiledScript) script).eval( scope );
	}
	finally {
	    scope.remove( "viewport" );
	}
    }

    /** Runs a script file found through the load path (null: none); errors are reported. */
    static void RunFile( String file, String path, GlgObject vp, Bindings scope ) {
	// A null stream means the file was not found on the path; nothing is run and no error is
	// raised here.
	InputStream stream = GlgUtil.OpenInputPath( path == null ? "." : path, file );
	if( stream == null )
	    return;

	try( Reader reader = new InputStreamReader( stream, StandardCharsets.UTF_8 ) ) {
	    Eval( reader, vp, scope );
	}
	catch( Exception e ) {
	    GlgGlobal.ErrorHandler( "JavaScript error in " + file + ": " + e.getMessage(), 2, null );
	}
    }

    /** Loads a viewport's script file; a viewport without one has nothing to load. */
    static void jsLoadScriptFile( String file, GlgObject vp ) {
	if( file == null || file.length() == 0 )
	    return;
	// Forcing a fresh scope means a reload starts from the global script's state, not from the
	// previous run's bindings; relative names resolve against the screen's load_path.
	RunFile( file, ((GlgScreen) ((GlgViewport) vp).screen).load_path, vp, GetScope( vp, true ) );
    }

    /** A null context was never created. */
    static void jsDestroyContext( GlgScriptContext context ) {
	if( context == null )
	    return;
	context.scopes.clear();
	context.scripts.clear();
	context.interned.clear();
    }

    /** Keeps the viewport that holds the xform, whose scope the script runs in. */
    static void xfCreateScriptData( GlgXform xform, GlgMessage msg ) {
	xform.path_array = ((GlgHISetupMessage) msg).setup_viewport;
    }

    static void xfCompileScript( GlgXform xform ) {
	GlgScriptContext context = GetContext();
	// Compilation happens at most once per xform until xfDeleteCompiledScript removes its entry.
	if( context.scripts.containsKey( xform ) )
	    return;

	// The script text is the string value of the xform's first parameter point; a null text
	// compiles as an empty script.
	String text = ((GlgSDataValue) ((GlgDataPoint) xform.obj1).data_obj).xf_value;
	if( text == null )
	    text = "";
	// With interning on, a text already compiled for another xform reuses that CompiledScript
	// instead of compiling again.
	boolean intern = ((GlgDDataValue) GlgGlobal.InternScripts).value != 0.;
	CompiledScript script = intern ? context.interned.get( text ) : null;
	if( script == null )
	    try {
		script = ((Compilable) context.engine).compile( text );
		if( intern )
		    context.interned.put( text, script );
	    }
	    catch( Exception e ) {
		GlgGlobal.ErrorHandler( "JavaScript error: " + e.getMessage(), 2, null );
	    }
	context.scripts.put( xform, script );
    }

    static void xfDeleteCompiledScript( GlgXform xform ) {
	if( GlgGlobal.JScriptContext != null )
	    GlgGlobal.JScriptContext.scripts.remove( xform );
    }

    /**
     * Runs the xform's script; the result is a String (type 1), a GlgDouble (2) or a GlgPoint (3),
     * or null on an error. A point is returned by the script as a GlgPoint or an [x, y, z] array.
     */
    static Object xfExecuteScript( GlgXform xform, int type ) {
	xfCompileScript( xform );
	CompiledScript script = GetContext().scripts.get( xform );
	if( script == null )
	    return null;

	// The scope belongs to the viewport saved at hierarchy setup, so every script xform in one
	// viewport shares its globals.
	Bindings scope = GetScope( xform.path_array, false );
	GlgDynArray params = (GlgDynArray) xform.obj2;
	Object[] args = new Object[ params == null ? 0 : params.size ];
	for( int i = 0; i < args.length; ++i ) {
	    GlgDataPoint param = (GlgDataPoint) params.array[ i ];
	    // Type 1 passes the string, type 3 a GlgPoint built from the point value, any other type
	    // the double value boxed.
	    args[ i ] = param.type == 1 ? ((GlgSDataPoint) param).xf_value :
		param.type == 3 ? new GlgPoint( ((GlgGDataPoint) param).xf_value ) :
		(Object) ((GlgDDataPoint) param).xf_value;
	    if( param.name != null )
		scope.put( param.name, args[ i ] );
	}
	scope.put( "args", args );

	try {
	    Object result = Eval( script, xform.path_array, scope );
	    switch( type ) {
	      case 1:
		return result == null ? null : result.toString();
	      case 2:
		// A result that is not a Number, including null, fails here and is reported below as an
		// invalid result.
		return GlgUtil.NewDoubleValue( ((Number) result).doubleValue() );
	      default:
		if( result instanceof GlgPoint )
		    return GlgUtil.NewPointCopy( (GlgPoint) result );
		// Otherwise the result must be a script array: slots 0, 1 and 2 give x, y and z, e.g. [1,
		// 2, 3] gives the point (1, 2, 3).
		ScriptObjectMirror xyz = (ScriptObjectMirror) result;
		return GlgUtil.NewPointValue( ((Number) xyz.getSlot( 0 )).doubleValue(),
					      ((Number) xyz.getSlot( 1 )).doubleValue(),
					      ((Number) xyz.getSlot( 2 )).doubleValue() );
	    }
	}
	catch( Exception e ) {
	    // Script errors keep the engine's message; cast failures and other runtime errors are all
	    // reported as an invalid result.
	    GlgGlobal.ErrorHandler( "JavaScript error: " +
		( e instanceof ScriptException ? e.getMessage() : "invalid result" ), 2, null );
	    return null;
	}
    }
}
