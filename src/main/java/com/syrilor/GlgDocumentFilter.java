/*
 * Inserts and replacements both go through one check, Accepts, on the length the document would
 * reach and on each inserted character. Both limits are read from their data value objects at
 * every edit, so a changed limit applies from the next edit on.
 */
package com.syrilor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filters the edits of a native text widget: the text may not grow past MaxLength (when it is
 * positive), and an integer or double InputFormat admits only the characters of a number.
 */
class GlgDocumentFilter extends DocumentFilter
{
    GlgObject max_length;
    GlgObject format;

    GlgDocumentFilter( GlgObject max_length, GlgObject format )
    {
	this.max_length = max_length;
	this.format = format;
    }

    @Override
    public void insertString( FilterBypass fb, int offset, String text, AttributeSet attr )
	throws BadLocationException
    {
	// An insert is treated as a replacement of zero characters, so both kinds of edit share one
	// check.
	replace( fb, offset, 0, text, attr );
    }

    @Override
    public void replace( FilterBypass fb, int offset, int length, String text, AttributeSet attr )
	throws BadLocationException
    {
	// kept_length is the current length minus the replaced span, and a null text always passes.
	// Example: with 10 characters and MaxLength 10, replacing 3 of them with "ab" gives 7 + 2 = 9,
	// which is accepted.
	if( text == null || Accepts( fb.getDocument().getLength() - length, text ) )
	    fb.replace( offset, length, text, attr );
    }

    boolean Accepts( int kept_length, String text )
    {
	// A missing, zero or negative MaxLength turns the length check off.
	int max = max_length == null ? 0 : (int) ((GlgDDataValue) max_length).value;
	if( max > 0 && kept_length + text.length() > max )
	    return false;

	String type = format == null ? null : ((GlgSDataValue) format).value;
	// Any other InputFormat, or none at all, leaves chars null and admits every character.
	String chars = "integer".equals( type ) ? "0123456789+-" :
	    "double".equals( type ) ? "0123456789+-.eE" : null;

	// One rejected character drops the whole edit, not only that character.
	for( int i = 0; chars != null && i < text.length(); ++i )
	    if( chars.indexOf( text.charAt( i ) ) < 0 )
		return false;
	return true;
    }
}
