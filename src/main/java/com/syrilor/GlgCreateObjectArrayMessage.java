/*
 * Message holding an array object with its count and index; init() resets them to null and zero
 * before the base reset.
 */
package com.syrilor;

/**
*	GlgCreateObjectArrayMessage
*/

class GlgCreateObjectArrayMessage extends GlgMessage {
	int			arrayCount;
	GlgObject	arrayObj;
	int			arrayIndex;

	GlgCreateObjectArrayMessage( int pool )
	{
		super( pool );
	}

	@Override
	GlgMessage	init()
	{
		arrayCount	= 0;
		arrayObj	= null;
		arrayIndex	= 0;

		return( super.init() );
	}
}
