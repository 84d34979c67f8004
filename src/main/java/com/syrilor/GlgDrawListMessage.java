/*
 * Message holding a draw object, two flag bytes and a list object; init clears all four to zero or
 * null and then returns the base class init result.
 */
package com.syrilor;

class GlgDrawListMessage extends GlgMessage
{
 	GlgObject       draw_obj;
 	byte            draw_flags;
 	byte            draw_list_mode;
 	GlgObject       draw_list;

	GlgDrawListMessage( int type )
	{
		super( type );
	}

	GlgMessage init()
	{
		draw_obj = null;
		draw_flags = 0;
		draw_list_mode = 0;
		draw_list = null;

		return super.init();
	}
}
