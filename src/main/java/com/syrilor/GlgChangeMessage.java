package com.syrilor;

/**
*	GlgChangeMessage
*/

class GlgChangeMessage extends GlgBaseChangeMessage {
	GlgObject	oldObj;
	GlgObject	oldObjAlt;
	GlgObject	newObj;
	GlgObject	tmpObj;

	boolean		needsUpdate;

	GlgChangeMessage( int pool )
	{
		super( pool );
	}

	/**
	 * Clears all fields to defaults before the base init, so no earlier value remains.
	 */
	@Override
	GlgMessage	init()
	{
		oldObj		= null;
		oldObjAlt	= null;
		tmpObj		= null;
		newObj		= null;

		needsUpdate = false;

		return( super.init() );
	}
}
