/*
 * One static matcher that scans greedily and, on a mismatch, backtracks to the last star.
 */
package com.syrilor;

/**
 * Name patterns: '*' matches any run of characters and '?' any one character.
 */
class GlgExp {

    /**
     * True if str matches pattern. A suffix given (such as " >>" on browser rows) is dropped from
     * the end of str first. A null str matches nothing.
     */
    static boolean PatternMatch( String pattern, String str, String suffix ) {
	if( str == null )
	    return false;
	if( suffix != null && str.endsWith( suffix ) )
	    str = str.substring( 0, str.length() - suffix.length() );

	// star holds the last '*' seen and mark the text position it was tried at; on a mismatch the
	// star takes one more character. For 'a*c' on 'abc': '*' sits at p=1 with mark=1, 'c' fails
	// against 'b', the retry at s=2 matches 'c', and the result is true.
	int p = 0, s = 0, star = -1, mark = 0;
	while( s < str.length() ) {
	    if( p < pattern.length() &&
		( pattern.charAt( p ) == '?' || pattern.charAt( p ) == str.charAt( s ) ) ) {
		++p;
		++s;
	    }
	    else if( p < pattern.length() && pattern.charAt( p ) == '*' ) {
		star = p++;
		mark = s;
	    }
	    else if( star != -1 ) {
		p = star + 1;
		s = ++mark;
	    }
	    else
		return false;
	}
	// Trailing stars match an empty rest, so 'ab*' matches 'ab'.
	while( p < pattern.length() && pattern.charAt( p ) == '*' )
	    ++p;
	return p == pattern.length();
    }
}
