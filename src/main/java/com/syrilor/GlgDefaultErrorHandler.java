/*
 * Error delegates to the static ReportError, which prefixes the message according to the code and
 * prints the stack trace of any exception.
 */
package com.syrilor;

/**
 * The error handler used until one is set: prints to the standard error stream.
 */
class GlgDefaultErrorHandler implements GlgErrorHandler
{
    public void Error( String message, int code, Exception exception )
    {
	ReportError( message, code, exception );
    }

    static void ReportError( String message, int code, Exception exception )
    {
	// Code 1 prints "Internal error", code 2 "Error", and every other code, including 0 or
	// negative codes, "Warning".
	System.err.println( ( code == 1 ? "Internal error: " :
			      code == 2 ? "Error: " : "Warning: " ) + message );
	if( exception != null )
	  exception.printStackTrace();
    }
}
