package com.syrilor;

class GlgDeleteTagFunction implements GlgTraverseFunction
{
	public boolean Action( GlgObject obj, Object cd, GlgMessage msg )
	{
		// cd carries a bit mask of tag types to delete.
		int		tag_type = ((GlgInteger)cd).ivalue;
	
		switch ( obj.object_kind )
	    {
	    case 2:		/* data value */
	    {
	    	// Bit 1 removes a data value's tag whatever the tag's own type.
	    	if (( tag_type & 1 ) != 0 )
	    	{
	    		GlgObject odv = ((GlgDataValue)obj).tag_obj;

	    		if ( odv != null )
	    			((GlgDataValue)obj).tag_obj = null;
			}
	    } break;

	    case 3:		/* data point */
	    {
	    	GlgObject odp = ((GlgDataPoint)obj).tag_obj;
	
	    	if ( odp != null && ( ((GlgTag)odp).tag_type & tag_type ) != 0 )
            {
	    		/* Remove the tag when all of its type bits are deleted,
	    		   otherwise clear only the requested bits. */
	    		if (( ((GlgTag)odp).tag_type & tag_type & 6 ) == ( ((GlgTag)odp).tag_type & 6 ))
	    			((GlgDataPoint)obj).tag_obj = null;
	    		else
	    			((GlgTag)odp).tag_type &= ( byte ) ~( tag_type & 6 );
            }
	    } break;
	    }
 	
		// Always returns true, whatever was found.
		return true;
	}
}
