/*
 * Groups one script engine with caches of per-viewport scopes and compiled scripts, so the scripts
 * share one engine. The two weak maps drop an entry once nothing else refers to its key object;
 * the interned map keeps its texts.
 */
package com.syrilor;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * The JavaScript engine state shared by the viewport scripts.
 */
class GlgScriptContext {
    /**
     * Created with the context, so every context has its own Nashorn engine.
     */
    ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

    /** Each viewport's scope, where the global script file and its own script file ran. */
    Map<GlgObject,Bindings> scopes = new WeakHashMap<>();

    /** Each script xform's compiled script, null after a compile error. */
    Map<GlgObject,CompiledScript> scripts = new WeakHashMap<>();

    /** Compiled scripts by their text, shared while GlgInternScripts is on. */
    Map<String,CompiledScript> interned = new HashMap<>();
}
