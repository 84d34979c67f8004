/*
 * Runs a viewport's custom draw listener, handing it a GlgCustomDrawData filled with the viewport,
 * widget, graphics, usable size and, for PostScript output, the PostScript file.
 */
package com.syrilor;

class GlgMainCustomDrawCallback implements GlgCallback
{
    static GlgCustomDrawData CustomDrawData = null;


    public void Callback( GlgObject viewport, GlgObject region,
			  Object call_data, int region_idx )
    {
        GlgCustomDrawListener custom_draw_callback = ((GlgViewport) viewport).custom_draw_callback;
        if ( custom_draw_callback == null )
	{
	    GlgGlobal.ErrorHandler( "Invalid custom draw callback.", 1,
				    null );
	    return;
	}

	GlgObject screen = ((GlgViewport) viewport).screen;

	GlgCustomDrawData cd;

	// One shared data object is reused under the class lock; while another call still holds it
	// busy, a fresh one is built instead, and busy is cleared once the listener returns.
	synchronized ( GlgMainCustomDrawCallback.class )
	{
	    if ( CustomDrawData == null )
	        CustomDrawData = new GlgCustomDrawData();

	    if ( CustomDrawData.busy )
	        cd = new GlgCustomDrawData();
	    else
	    {
	        cd = CustomDrawData;
	        cd.busy = true;
	    }
	}

	cd.viewport = viewport;
	cd.widget = ((GlgScreen) screen).widget;
	cd.graphics = ((GlgScreen) screen).drawable;

	// Scrollbar width is subtracted only when its pan bit is set and panning is not disabled:
	// width checks bit 2, height bit 1, so width 400, scrollbar 16 and pan 2 give 384.
	cd.width = ((GlgScreen) ((GlgViewport) viewport).screen).width -
	    ( ( ( ((GlgViewport) viewport).pan & 2 ) != 0 &&
		! ((GlgViewport) viewport).pan_disabled ) ?
	      ((GlgViewport) viewport).scrollbar_width : (byte) 0 );

	cd.height = ((GlgScreen) ((GlgViewport) viewport).screen).height -
	    ( ( ( ((GlgViewport) viewport).pan & 1 ) != 0 &&
		! ((GlgViewport) viewport).pan_disabled ) ?
	      ((GlgViewport) viewport).scrollbar_width : (byte) 0 );

	GlgMessage msg = (GlgMessage) call_data;

	/* Draw mode 2 is PostScript output. */
	if ( ((GlgBaseDrawMessage) msg).output_type == 2 )
	    cd.ps_file = GlgPostScript.PSGetFile( ((GlgStaticDrawMessage) msg).psContext );
	else
	    cd.ps_file = null;

	custom_draw_callback.CustomDrawCallback( viewport, cd );

	cd.busy = false;
    }
}
