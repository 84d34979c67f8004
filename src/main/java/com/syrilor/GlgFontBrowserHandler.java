/*
 * EntryPoint dispatches on the event type: 1 builds the handler data and fills the font list, 4
 * drops the handler data, 5 handles mouse presses, and 6 handles messages from child widgets. All
 * state lives in the hdata stored on the viewport, which is why Clone can return this same
 * instance. Events 5 and 6 do nothing while hdata is null.
 */
package com.syrilor;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

/**
 * Handler of the font browser widget, linked as GlgFontBrowser. Its Menu (a menu widget) lists
 * the font families in an empty LabelList; a font chosen in the Menu, or typed into the optional
 * Selection text widget, goes into SelectedFont and Selection and is sent as ValueChanged with
 * Format FontBrowser. OK, Apply, Cancel and Done send Activate. It keeps no state of its own.
 */
class GlgFontBrowserHandler implements GlgHandler
{
    public GlgHandler Clone()
    {
	return this;
    }

    String GetFormat() { return "FontBrowser"; }

    String[] GetFontNames()
    {
	// The families come from the local graphics environment, so the list depends on the fonts
	// installed where the program runs.
	return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    public void EntryPoint( GlgCallEvent event )
    {
	GlgObject vp = event.object;
	GlgObject hdata = GlgHUtil.GetHData( vp );

	switch( event.type )
	{
	case 1:
	    // Only kinds 13 (GlgViewport) and 46 (GlgLightViewport) have an hdata field; any other
	    // object is rejected with error code 2.
	    if( vp.object_kind != 13 && vp.object_kind != 46 )
	    {
		GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 2, null );
		break;
	    }
	    GlgObject menu = GlgResUtil.obGetTypedResource( vp, "Menu", 50, 0, true, true );
	    // Without a Menu no handler data is made, and hdata stays null, so later mouse and message
	    // events are ignored.
	    if( menu == null )
		break;

	    hdata = GlgHUtil.CreateMessage( vp );
	    GlgResUtil.obSetTypedResourceGen( hdata, "Format", 1, GetFormat(), false, false );
	    GlgResUtil.obSetTypedResourceGen( hdata, "Origin", 1, vp.name != null ? vp.name : "",
					      false, false );
	    GlgResUtil.obSetTypedResourceGen( hdata, "Action", 1, "Activate", false, false );
	    // An existing SelectedFont resource is linked into hdata; otherwise a new string value is
	    // made, so the link always has a target.
	    GlgObject selected = GlgResUtil.obGetTypedResource( vp, "SelectedFont", 2, 1, false, true );
	    if( selected == null )
		selected = new GlgSDataValue( (String) null );
	    ((GlgContainer) hdata).Add( GlgResourceReference.obCreateHardLink( selected,
		"SelectedFont", null ), 0, 0, null, null );
	    // hdata is stored in the field that GlgHUtil.GetHData reads for later events.
	    if( vp.object_kind == 13 )
		((GlgViewport) vp).hdata = hdata;
	    else
		((GlgLightViewport) vp).hdata = hdata;

	    GlgObject labels = GlgResUtil.obGetTypedResource( menu, "LabelList", 49, 1, false, true );
	    // The list is filled only when it exists and is empty, so a drawing that lists its own
	    // fonts keeps them. Kind 10 is a GlgList; anything else is read as a GlgDynArray.
	    if( labels != null && ( labels.object_kind == 10 ? ((GlgList) labels).size :
				    ((GlgDynArray) labels).size ) == 0 )
	    {
		for( String name : GetFontNames() )
		    ((GlgContainer) labels).Add( new GlgSDataValue( name ), 0, 0, null, null );
		// The menu's buttons are rebuilt only when the menu already holds valid GlgMenuData.
		if( GlgHUtil.GetHData( menu ) instanceof GlgMenuData &&
		    ((GlgMenuData) GlgHUtil.GetHData( menu )).valid )
		    GlgMenuHandler.SetButtons( menu );
	    }
	    break;

	case 4:
	    // Clearing hdata makes GetHData return null, so later events do nothing.
	    if( vp.object_kind == 13 )
		((GlgViewport) vp).hdata = null;
	    else if( vp.object_kind == 46 )
		((GlgLightViewport) vp).hdata = null;
	    break;

	case 5:
	    // Only a mouse press on a visible viewport with an enabled handler counts; a middle or
	    // right press then sends Abort2 or Abort3.
	    if( hdata != null && event.event.getID() == MouseEvent.MOUSE_PRESSED && vp.is_visible &&
		!GlgHUtil.IsDisabled( hdata ) )
		GlgHUtil.ProcessAbortButton( event.event, vp, hdata );
	    break;

	case 6:
	    if( hdata == null )
		break;
	    GlgObject message = event.message;
	    String action = (String)
		GlgResUtil.obGetTypedResourceGen( message, "Action", 1, true, false, false );
	    String origin = (String)
		GlgResUtil.obGetTypedResourceGen( message, "Origin", 1, true, false, false );
	    // Order matters: grab and abort actions are passed on even while the handler is disabled,
	    // a disabled handler then drops everything else, and dialog button activations are passed
	    // on last.
	    if( GlgHUtil.ProcessStandardActions( action, vp, hdata ) ||
		GlgHUtil.IsDisabled( hdata ) ||
		GlgHUtil.ProcessStandardOrigins( action, origin, vp, hdata ) )
		break;

	    String font = null;
	    // A menu activation carries the chosen name as SelectedString, and a text activation
	    // carries it as TextString.
	    if( "Menu".equals( origin ) && "Activate".equals( action ) )
		font = (String) GlgResUtil.obGetTypedResourceGen( message, "SelectedString", 1,
								   false, false, false );
	    else if( "Selection".equals( origin ) && "Activate".equals( action ) )
		font = (String) GlgResUtil.obGetTypedResourceGen( message, "TextString", 1,
								   false, false, false );
	    // Any other message, or one without a string, goes on to the parent handlers or, failing
	    // those, to the input callback.
	    if( font == null )
	    {
		GlgHUtil.SendParentMessage( vp, message );
		break;
	    }
	    // The font is stored, copied into the Selection text if that widget exists, and then
	    // ValueChanged is sent after a redraw, with FullOrigin set, to the parent handlers.
	    GlgHUtil.SetHandlerSValue( vp, "SelectedFont", font, vp );
	    if( GlgResUtil.obGetTypedResource( vp, "Selection", 13, 0, false, true ) != null )
		GlgHUtil.SetSubTextString( vp, font, "Selection", vp, false );
	    GlgHUtil.UpdateSendMessage( vp, hdata, "ValueChanged", null, true, false );
	    break;
	}
    }
}
