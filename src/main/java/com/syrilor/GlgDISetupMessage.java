/*
 * Setup message carrying a detail level, the integer a043 and a group of boolean options; init()
 * sets every one of them to zero or false and then runs the base class's init().
 */
package com.syrilor;

/**
*	GlgDISetupMessage
*/

class GlgDISetupMessage extends GlgSetupMessage {
	int			detailLevel;
	boolean		forceCreate;
	boolean		skipCreate;
	boolean		useCache;
	boolean		rebuildPoints;
	boolean		rebuildPolygon;
	int			a043;
	boolean		force_setup, partial_setup, a131, force_attr_setup, forceRender, force_normal;

	GlgDISetupMessage( int pool )
	{
		super( pool );
	}

	@Override
	GlgMessage	init()
	{
		detailLevel = 0;
		forceCreate = false;
		skipCreate	= false;

		useCache = false;

		rebuildPoints  = false;
		rebuildPolygon = false;
		a043 = 0;
		force_setup = partial_setup = a131 = force_attr_setup = forceRender = force_normal = false;

		return( super.init() );
	}
}
