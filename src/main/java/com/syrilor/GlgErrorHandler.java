/*
 * A single-method sink, which GlgDefaultErrorHandler implements by printing.
 */
package com.syrilor;

/**
 * Receives error messages; code 1 is an internal error, 2 an error, higher codes warnings.
 */
public interface GlgErrorHandler
{
    void Error( String message, int code, Exception exception );
}
