/*
 * Adds the search input and output fields to GlgMessage. init clears them, then the base fields,
 * and returns the base init's result, so a reused message starts empty.
 */
package com.syrilor;

/**
 * Looks up a named resource (type 33): the object named search_name goes to result; with a null
 * search_name every named resource goes to list (GlgObject.obCreateResourceList). The search
 * does not look inside a named object that has resources (has_resources_flag) below where it starts. Tag and
 * alarm searches (types 34 and 35) use it too: the first match goes to result, or all to list.
 */
class GlgFindResMessage extends GlgMessage {
	String search_name;
	boolean reference_map;
	Object result;
	GlgObject list;
	/** How deep below the object the search started from the message is. */
	int depth;

	GlgFindResMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		search_name = null;
		reference_map = false;
		result = null;
		list = null;
		depth = 0;
		return super.init();
	}
}
