/*
 * Adds the options that GlgDataPoint.dpFindTag reads: the match mask, the choice between tag
 * source and tag name, and the flags that end the search after the first match.
 */
package com.syrilor;

/** Collects tags matching search_name; xform_depth counts the xform nesting depth. */
class GlgFindTagsMessage extends GlgFindResMessage {
	int tag_match_type, tag_search_mode, xform_depth;
	boolean use_tag_source, stop_on_first, stop_search;

	GlgFindTagsMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		tag_match_type = tag_search_mode = xform_depth = 0;
		use_tag_source = stop_on_first = stop_search = false;
		return super.init();
	}
}
