package com.syrilor;

/** Looks up a named resource; the found object goes to result. */
class GlgFindResMessage extends GlgMessage {
	String search_name;
	boolean reference_map;
	Object result;

	GlgFindResMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		search_name = null;
		reference_map = false;
		result = null;
		return super.init();
	}
}
