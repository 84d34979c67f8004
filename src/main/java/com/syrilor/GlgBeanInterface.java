/*
 * Contract between GlgBeanComponent and the bean that owns it: applet-style services for
 * parameters, status, document base and size, get and set pairs for four enable flags, and four
 * callbacks into the bean.
 */
package com.syrilor;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.net.URL;

/**
 * What GlgBeanComponent needs from the bean that owns it. Applet-based beans get the first five
 * from Applet; GlgJLWBean forwards them to its parent applet.
 */
interface GlgBeanInterface
{
    String getParameter( String name );
    AppletContext getAppletContext();
    void showStatus( String message );
    URL getDocumentBase();
    Dimension getSize();

    boolean GetSelectEnabled();
    boolean GetTraceEnabled();
    boolean GetTrace2Enabled();
    boolean GetHierarchyEnabled();
    void SetSelectEnabled( boolean enabled );
    void SetTraceEnabled( boolean enabled );
    void SetTrace2Enabled( boolean enabled );
    void SetHierarchyEnabled( boolean enabled );

    /**
     * The callbacks report readiness, a viewport update, trace data for a viewport, and an href
     * with a button number.
     */
    void ReadyCallback();
    void UpdateCallback( GlgObject viewport );
    void Trace2Callback( GlgObject viewport, GlgTraceData trace_data );
    void HRefCallback( String href, int button );
}
