package com.syrilor;

/**
 * Interprets the text commands of data scripts (for example "set_value <resource> <value>").
 */
class GlgScript {

    static void obInterpretMessage( GlgObject vp, String command, Object client_data ) {
	throw new UnsupportedOperationException( "GlgScript.obInterpretMessage" );
    }
}
