/*
 * Selection message holding two objects, an index, a count and a set of selection flags. init()
 * returns every one of these fields to null, zero or false and then runs the base class's init(),
 * so a reused message starts with no leftover selection state.
 */
package com.syrilor;

/**
*	GlgCreateCPSelectionMessage
*/

class GlgCreateCPSelectionMessage extends GlgBaseSelectionMessage {
	GlgObject	cpObjA;
	GlgObject	cpObjB;

	boolean		includeCenter;
	int			cpIndex;
	int			cpCount;

	boolean		cpSelected;

	boolean		selectVector;
	boolean		selectPoints;

	boolean		selectAll;
	boolean		multiSelect;

	boolean		invert;
	boolean		exclusive;
	boolean		a077b, cp_restore_offset, offset_found;

	GlgCreateCPSelectionMessage( int pool )
	{
		super( pool );
	}

	@Override
	GlgMessage	init()
	{
		cpObjA		= null;
		cpObjB		= null;

		includeCenter = false;
		cpIndex		= 0;
		cpCount		= 0;

		cpSelected	= false;

		selectVector = false;
		selectPoints = false;

		selectAll	= false;
		multiSelect = false;

		invert	= false;
		exclusive = false;
		a077b = cp_restore_offset = offset_found = false;

		return( super.init() );
	}
}
