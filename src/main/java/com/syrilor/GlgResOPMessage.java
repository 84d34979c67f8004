/*
 * Carries the parameters of a resource access: the resource name, the typed value vp, four flags
 * and two attribute types, all cleared by init before the base reset.
 */
package com.syrilor;

/** Resource get or set (types 43 to 47) of the resource name through vp. */
class GlgResOPMessage extends GlgMessage {
	String name;
	GlgTypedValue vp;
	boolean raw_access, generate_error, write_access, reference_map;
	int attr_type, attr_value_type;

	GlgResOPMessage(int type) {
		super(type);
	}

	@Override
	GlgMessage init() {
		name = null;
		vp = null;
		raw_access = generate_error = write_access = reference_map = false;
		attr_type = attr_value_type = 0;
		return super.init();
	}
}
