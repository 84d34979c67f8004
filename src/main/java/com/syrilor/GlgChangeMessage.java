/*
 * Change message carrying old, new, temporary and child objects plus update and propagation flags;
 * init() clears them and turns propagation back on before the base reset.
 */
package com.syrilor;

/**
*	GlgChangeMessage
*/

class GlgChangeMessage extends GlgBaseChangeMessage {
	GlgObject	oldObj;
	GlgObject	oldObjAlt;
	GlgObject	newObj;
	GlgObject	tmpObj;
	GlgObject	child;

	boolean		needsUpdate;
	boolean		propagate = true;

	GlgChangeMessage( int pool )
	{
		super( pool );
	}

	@Override
	GlgMessage	init()
	{
		oldObj		= null;
		oldObjAlt	= null;
		tmpObj		= null;
		newObj		= null;

		needsUpdate = false;
		child = null;
		propagate = true;

		return( super.init() );
	}
}
