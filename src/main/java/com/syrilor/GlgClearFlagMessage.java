/*
 * Message holding one flag, which init() sets back to false before the base reset.
 */
package com.syrilor;

/**
*	GlgClearFlagMessage
*/

class GlgClearFlagMessage extends GlgMessage {
	boolean		clearFlag;

	GlgClearFlagMessage( int pool )
	{
		super( pool );
	}

	@Override
	GlgMessage	init()
	{
		clearFlag = false;

		return( super.init() );
	}
}
