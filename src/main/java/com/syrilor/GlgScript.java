/*
 * Parses a single script line, looks up the named resource to learn its data type, converts the
 * value text to match and sets it through the viewport's typed setters. Bad lines are reported
 * through the error handler.
 */
package com.syrilor;

/**
 * Interprets the text commands of data scripts, one a line: "set_value <resource> <value>" sets a
 * resource of the viewport, its value read by the resource's type (a number, three numbers for a
 * point, or the rest of the line for a string). Blank lines are skipped.
 */
class GlgScript {

    static void obInterpretMessage( GlgObject vp, String command, Object client_data ) {
	// The limit of 3 keeps the value whole: "set_value Label two words" gives args[2] "two words".
	String[] args = command.trim().split( "\\s+", 3 );
	if( args[ 0 ].length() == 0 )
	    return;

	if( !args[ 0 ].equals( "set_value" ) || args.length < 3 ) {
	    GlgGlobal.ErrorHandler( "Invalid script command: " + command, 2, null );
	    return;
	}

	// The resource's data type, or 0 for a plain attribute or a missing resource, whose type is
	// told by the value's form.
	String name = args[ 1 ];
	GlgObject res = (GlgObject) GlgResUtil.obGetTypedResourceGen( vp, name, 4, false, false, false );
	int type = res == null ? 0 : res.object_kind == 3 ? ((GlgDataPoint) res).type :
	    res.object_kind == 2 ? ((GlgDataValue) res).type : 0;

	String[] v = args[ 2 ].split( "\\s+" );
	double[] d = new double[ v.length ];
	boolean numbers = true;
	try {
	    // Parsing stops at the first token that is not a number, and numbers then becomes false.
	    for( int i = 0; i < v.length; ++i )
		d[ i ] = Double.parseDouble( v[ i ] );
	}
	catch( NumberFormatException e ) {
	    numbers = false;
	}
	if( type == 0 )
	    type = !numbers ? 1 : v.length == 3 ? 3 : 2;

	if( type == 1 )
	    vp.SetSResource( name, args[ 2 ] );
	else if( !numbers || v.length != ( type == 3 ? 3 : 1 ) )
	    GlgGlobal.ErrorHandler( "Invalid value in script command: " + command, 2, null );
	else if( type == 2 )
	    vp.SetDResource( name, d[ 0 ] );
	else
	    vp.SetGResource( name, d[ 0 ], d[ 1 ], d[ 2 ] );
    }
}
