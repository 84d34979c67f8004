/*
 * Plain data holder with package-level fields and no behaviour.
 */
package com.syrilor;

/** One parsed XML line: type 1 opening, 2 closing, 3 name with value. */
class GlgXMLTag {
	int type;
	String element_name, value;
}
