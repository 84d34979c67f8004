/*
 * A Swing panel that wraps one GlgBeanComponent and forwards nearly every call to it. The
 * constructor and readObject both run BeanInit, which links the component back to this panel,
 * marks it light-weight, initializes its listeners, resets the listener-enable flags, sizes the
 * panel to 800x600 and sets one config resource. The applet-style query methods answer from
 * glg_comp.parent_applet when it is set, and otherwise return null or do nothing. Every layout and
 * bounds change ends in resize_viewport(true). The callback methods have empty bodies, and each
 * deprecated *Ext method forwards to the same component call as its plain-named counterpart.
 */
package com.syrilor;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Container;
import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;

import javax.swing.JPanel;


// ======================================================

public class GlgJLWBean extends JPanel
		  implements GlgInputListener, GlgSelectListener,
  			  GlgTraceListener, GlgReadyListener, GlgHListener,
 			  GlgVListener, GlgHierarchyListener,  GlgBeanInterface 
{
	/**
	 * Fixed at zero so the serialized class identity does not depend on a computed default;
	 * readObject below re-runs BeanInit after the default fields are restored.
	 */
	static final long serialVersionUID = 0L;

    /**
     * The single delegate behind almost every public method of this class; assigning a new
     * component to this field does not run BeanInit by itself, so its bean, light_weight and
     * listener setup are not redone automatically.
     */
    public GlgBeanComponent glg_comp;

// Enable/disable properties for trace and select listeners:
    public boolean SelectEnabled = true;
    /**
     * These initial values are the same ones SetEnabledDefaults writes, and BeanInit calls
     * SetEnabledDefaults during construction, so the initializers and that call agree.
     */
    public boolean TraceEnabled = false;
    public boolean Trace2Enabled = false;
    public boolean HierarchyEnabled = true;
  

// ==========================================================

    public GlgJLWBean() {
	// The JPanel default constructor, which gives the panel a flow layout and double buffering.
	super();

// Use the GlgBeanComponent, can be set later by the user.
	glg_comp = new GlgBeanComponent();

// Set up callbacks and listeners.
	BeanInit();	
    }  // constructor

    /**
     * Shared by the constructor and readObject, so any setup added here also runs after
     * deserialization; the steps run in order: link the component, initialize listeners, reset
     * flags, size, then set the config resource.
     */
    void BeanInit() {
	// The back-pointer and light-weight flag are assigned before InitListeners runs, so the
	// component already refers to this panel when its listeners are set up.
	glg_comp.bean = this;
	glg_comp.light_weight = true;
	// setStub in this class has an empty body, so the component is not stored through this call; a
	// subclass that overrides setStub receives glg_comp here.
	setStub( glg_comp );    // stub
	glg_comp.InitListeners();

// Set up defaults for trace and select listeners.
	SetEnabledDefaults();

	// Component.setSize reaches the overridden setBounds below, so this also calls
	// resize_viewport(true); it also fixes the initial preferred size, because getPreferredSize
	// returns the current size.
	setSize( 800, 600 );

	// Sets the $config/GlgSwingUsage resource to 1 through the component, after the listeners and
	// flags are already in place.
	SetDResource( "$config/GlgSwingUsage", 1. );
    }  // BeanInit

//=========== Methods Emulating JApplet =========== 


    public void showStatus(String msg) {
	// Without a parent applet the message is dropped silently, so a bean used outside an applet
	// shows no status text.
	if( glg_comp.parent_applet != null ) glg_comp.parent_applet.
		showStatus(msg);
    }

    /**
     * Returns null for every name when no parent applet is set, so callers must handle null even
     * for parameters they expect to be present.
     */
    public String getParameter(String name) {
	if( glg_comp.parent_applet != null )
	    return glg_comp.parent_applet.getParameter(name);
	return null;
    }

    /**
     * Null when there is no parent applet, the same as getParameter and getAppletContext.
     */
    public URL getDocumentBase() {
	if( glg_comp.parent_applet != null )
	    return glg_comp.parent_applet.getDocumentBase();
	return null;
    }

    /**
     * Another applet-style query that passes through to the parent applet; with none set, the
     * caller gets null rather than an exception.
     */
    public AppletContext getAppletContext() {
	if( glg_comp.parent_applet != null )
	    return glg_comp.parent_applet.getAppletContext();
	return null;
    }

    /**
     * Accepts and discards the stub; the applet-style queries above go through
     * glg_comp.parent_applet, not through any stub kept by this class.
     */
    public void setStub(AppletStub stub) {
    }

    /**
     * This method, doLayout, validate and setBounds all end in resize_viewport(true), so every
     * layout pass over the panel resizes the drawing.
     */
    public void layoutContainer(Container container) {
	resize_viewport( true );
    }

    /**
     * Replaces the inherited doLayout without calling super, so the panel's layout manager does
     * not position child components through this call.
     */
    public void doLayout() {
	resize_viewport( true );
    }

    /**
     * Replaces the inherited validate without calling super; validating the panel only runs
     * resize_viewport(true).
     */
    public void validate() {
	resize_viewport( true );
    }

    /**
     * super.setBounds runs first, so the panel's new position and size are already in place when
     * resize_viewport(true) is called.
     */
    public void setBounds( int x, int y, int width, int height ) {
	super.setBounds( x, y, width, height );
	resize_viewport( true );
    }

// ========== Methods For Trace And Select Listeners ==========
    public boolean GetSelectEnabled() {
	// These getters and setters only read and write the public flag fields; nothing is sent to
	// glg_comp when a flag changes, so any code that reads the flags sees the new value on its
	// next read.
	return SelectEnabled;
    }

    public boolean GetTraceEnabled() {
	return TraceEnabled;
    }

    public boolean GetTrace2Enabled() {
	return Trace2Enabled;
    }

    public boolean GetHierarchyEnabled() {
	return HierarchyEnabled;
    }

    public void SetSelectEnabled( boolean enabled ) {
	SelectEnabled = enabled;
    }

    public void SetTraceEnabled( boolean enabled ) {
	TraceEnabled = enabled;
    }

    public void SetTrace2Enabled( boolean enabled ) {
	Trace2Enabled = enabled;
    }

    public void SetHierarchyEnabled( boolean enabled ) {
	HierarchyEnabled = enabled;
    }

// Set up defaults for trace and select listeners.
    void SetEnabledDefaults() {
	// Because BeanInit calls this method, flags restored from a stream are overwritten; for
	// example, a bean serialized with TraceEnabled true comes back with TraceEnabled false and
	// SelectEnabled true.
	SelectEnabled = true;
	HierarchyEnabled = true;
	TraceEnabled = false;
	Trace2Enabled = false;
    }

    private void readObject( ObjectInputStream stream )
	throws ClassNotFoundException, IOException {
	// Called before defaultReadObject, so it runs before any serialized field, including glg_comp,
	// is restored.
	GlgObject.Init();
	stream.defaultReadObject();

// Reinitialize transient members.
	removeAll();
	BeanInit();
    }

    public void addNotify() {
	// super.addNotify runs first, so the panel is already displayable when glg_comp.addNotify is
	// called.
	super.addNotify();
	glg_comp.addNotify();
    }

    public void removeNotify() {
	// super.removeNotify runs first, so the panel is no longer displayable when
	// glg_comp.removeNotify is called.
	super.removeNotify();
	glg_comp.removeNotify();
    }

    public Dimension getMinimumSize() {
	// A fixed 5x5 floor that does not depend on the drawing, so a layout manager may shrink the
	// panel to that size.
	return new Dimension( 5, 5 );
    }

    public Dimension getPreferredSize() {
	// Reports the current size as the preferred size: 800x600 right after BeanInit, and afterwards
	// whatever size the panel was last given, so layouts that honor preferred sizes keep the
	// panel's size unchanged.
	return getSize();
    }

    public String getAppletInfo() {
	// Applet info and parameter descriptions come entirely from the component.
	return glg_comp.getAppletInfo();
    }

    public String[][] getParameterInfo() {
	return glg_comp.getParameterInfo();
    }

    public void start() {
	// Swing never calls start, stop or destroy on a JPanel, so the host code has to call these
	// itself; each one just forwards to glg_comp.
	glg_comp.start();
    }

    public void stop() {
	glg_comp.stop();
    }

    public void destroy() {
	glg_comp.destroy();
    }

    public Applet SetParentApplet( Applet parent_applet ) {
	// Returns whatever the component returns; the applet-style methods above read
	// glg_comp.parent_applet, not any value kept in this class.
	return glg_comp.SetParentApplet( parent_applet );
    }

    public String GetFullPath( String path ) {
	// Path resolution and console output are done entirely by the component.
	return glg_comp.GetFullPath( path );
    }

    public void PrintToJavaConsole( String msg ) {
	glg_comp.PrintToJavaConsole( msg );
    }


    public boolean SetSyncLoading( boolean enabled ) {
	// Returns the component's result unchanged.
	return glg_comp.SetSyncLoading( enabled );
    }

    public void resize_viewport( boolean resize ) {
	// Public, and the single target of all four layout and bounds overrides above, which always
	// pass true.
	glg_comp.resize_viewport( resize );
    }

    public void SetDrawingURL( String url ) {
	// The drawing source, data URL, update period and link settings below are stored and
	// interpreted by glg_comp; this class keeps no copy, so each getter returns whatever the
	// component holds now.
	glg_comp.SetDrawingURL( url );
    }

    public void SetDrawingFile( String file ) {
	glg_comp.SetDrawingFile( file );
    }

    public void SetDrawingName( String name ) {
	glg_comp.SetDrawingName( name );
    }

    public void SetDrawingResource( Object draw ) {
	glg_comp.SetDrawingResource( draw );
    }

    public void SetSetupDataURL( String url ) {
	glg_comp.SetSetupDataURL( url );
    }

    public void SetDataURL( String url ) {
	glg_comp.SetDataURL( url );
    }

    public void SetUpdatePeriod( double period ) {
	glg_comp.SetUpdatePeriod( period );
    }

    public void SetTraceHRef( boolean enabled ) {
	glg_comp.SetTraceHRef( enabled );
    }

    public void SetHRefTarget( String target ) {
	glg_comp.SetHRefTarget( target );
    }
	
	public void SetCharsetName( String charsetName ) {
    	// The charset setter and getter both pass straight through, like the drawing settings
    	// around them.
    	glg_comp.SetCharsetName( charsetName );
	}

	public String GetCharsetName() {
    	return glg_comp.GetCharsetName();
	}

    public String GetDrawingURL() {
	return glg_comp.GetDrawingURL();
    }

    public String GetDrawingFile() {
	return glg_comp.GetDrawingFile();
    }

    public void SetIgnoreErrors( boolean ignore ) {
	// Only forwards the flag; which errors are ignored is decided inside the component.
	glg_comp.SetIgnoreErrors( ignore );
    }

    public String GetDrawingName() {
	return glg_comp.GetDrawingName();
    }

    public Object GetDrawingResource() {
	return glg_comp.GetDrawingResource();
    }

    public String GetSetupDataURL() {
	return glg_comp.GetSetupDataURL();
    }

    public String GetDataURL() {
	return glg_comp.GetDataURL();
    }

    public double GetUpdatePeriod() {
	return glg_comp.GetUpdatePeriod();
    }

    public boolean GetTraceHRef() {
	return glg_comp.GetTraceHRef();
    }

    public String GetHRefTarget() {
	return glg_comp.GetHRefTarget();
    }

    public boolean GetIgnoreErrors() {
	return glg_comp.GetIgnoreErrors();
    }

    public void SetCustomProperties( Object properties ) {
	// The object is passed as is; its type is not checked here.
	glg_comp.SetCustomProperties( properties );
    }

    public Object GetCustomProperties() {
	return glg_comp.GetCustomProperties();
    }
  
    public boolean GetJavaLog() {
	// The three log flags are read and written as bare component fields with no method call, so
	// setting one changes only that field.
	return glg_comp.JavaLog;
    }

    public void SetJavaLog( boolean enabled ) {
	glg_comp.JavaLog = enabled;
    }

    public boolean GetResourceLog() {
	return glg_comp.ResourceLog;
    }

    public void SetResourceLog( boolean enabled ) {
	glg_comp.ResourceLog = enabled;
    }

    public boolean GetAPILog() {
	return glg_comp.APILog;
    }

    public void SetAPILog( boolean enabled ) {
	glg_comp.APILog = enabled;
    }

    public String GetHResource0() {
	return glg_comp.HResource0;
    }

    public void SetHResource0( String name ) {
	// The name is stored in the component's field before SetResource(name, true) is applied; all
	// ten H and V setters follow this same pattern, for example SetVResource2("x") sets VResource2
	// to "x" and then calls SetResource("x", true).
	glg_comp.HResource0 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetHResource1() {
	return glg_comp.HResource1;
    }

    public void SetHResource1( String name ) {
	// Same store-then-apply pattern as SetHResource0; the stored name comes back unchanged from
	// GetHResource1.
	glg_comp.HResource1 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetHResource2() {
	return glg_comp.HResource2;
    }

    public void SetHResource2( String name ) {
	// Same store-then-apply pattern as the other H setters.
	glg_comp.HResource2 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetHResource3() {
	return glg_comp.HResource3;
    }

    public void SetHResource3( String name ) {
	// Same store-then-apply pattern as the other H setters.
	glg_comp.HResource3 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetHResource4() {
	return glg_comp.HResource4;
    }

    public void SetHResource4( String name ) {
	// The last H setter; it follows the same pattern.
	glg_comp.HResource4 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetVResource0() {
	return glg_comp.VResource0;
    }

    public void SetVResource0( String name ) {
	// The V setters mirror the H setters, each with its own field.
	glg_comp.VResource0 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetVResource1() {
	return glg_comp.VResource1;
    }

    public void SetVResource1( String name ) {
	// Same store-then-apply pattern as SetVResource0.
	glg_comp.VResource1 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetVResource2() {
	return glg_comp.VResource2;
    }

    public void SetVResource2( String name ) {
	// Same store-then-apply pattern as SetVResource0.
	glg_comp.VResource2 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetVResource3() {
	return glg_comp.VResource3;
    }

    public void SetVResource3( String name ) {
	// Same store-then-apply pattern as SetVResource0.
	glg_comp.VResource3 = name;
	glg_comp.SetResource( name, true );
    }

    public String GetVResource4() {
	return glg_comp.VResource4;
    }

    public void SetVResource4( String name ) {
	// The last V setter; null or empty names are passed to SetResource unchanged.
	glg_comp.VResource4 = name;
	glg_comp.SetResource( name, true );
    }


    public boolean IsReady() {
	// Readiness and paint count are reported by the component; this class tracks neither.
	return glg_comp.IsReady();
    }

    public int GetPaintCount() {
	return glg_comp.GetPaintCount();
    }

    public double GetDResource( String name ) {
	// The name-only resource accessors act on the component's own drawing; the overloads further
	// down take an explicit GlgObject instead.
	return glg_comp.GetDResource( name );
    }

    public String GetSResource( String name ) {
	return glg_comp.GetSResource( name );
    }

    public GlgPoint GetGResource( String name ) {
	return glg_comp.GetGResource( name );
    }

    public double GetXResource( String name ) {
	return glg_comp.GetXResource( name );
    }

    public double GetYResource( String name ) {
	return glg_comp.GetYResource( name );
    }

    public double GetZResource( String name ) {
	return glg_comp.GetZResource( name );
    }

    public boolean SetDResource( String name, double value ) {
	// The two-argument form leaves the update choice to the component, while the three-argument
	// form passes the caller's update flag through.
	return glg_comp.SetDResource( name, value );
    }

    public boolean SetDResource( String name, double value, boolean update ) {
	return glg_comp.SetDResource( name, value, update );
    }

    public boolean SetSResource( String name, String value ) {
	return glg_comp.SetSResource( name, value );
    }

    public boolean SetSResource( String name, String value, boolean update ) {
	return glg_comp.SetSResource( name, value, update );
    }

    public boolean SetGResource( String name, double x, double y, double z ) {
	// The point is given as three separate coordinates rather than as a GlgPoint.
	return glg_comp.SetGResource( name, x, y, z );
    }

    public boolean SetGResource( String name, double x, double y, double z,
		boolean update ) {
	return glg_comp.SetGResource( name, x, y, z, update );
    }

    public boolean HasResourceObject( String name ) {
	return glg_comp.HasResourceObject( name );
    }

    public double GetDTag( String tag_name ) {
	// Tag accessors mirror the resource accessors but look values up by tag name.
	return glg_comp.GetDTag( tag_name );
    }

    public String GetSTag( String tag_name ) {
	return glg_comp.GetSTag( tag_name );
    }

    public boolean SetDTag( String tag_name, double value,
			    boolean update ) {
      return glg_comp.SetDTag( tag_name, value, update );
    }

    public boolean SetSTag( String tag_name, String value,
			    boolean update ) {
	return glg_comp.SetSTag( tag_name, value, update );
    }

    public boolean SetGTag( String tag_name, GlgPoint point, boolean update ) {
	// Unlike the name-based SetGResource, the point here is passed as a GlgPoint object.
	return glg_comp.SetGTag( tag_name, point, update );
    }

    public boolean HasTagSource( String tag_name ) {
	return glg_comp.HasTagSource( tag_name );
    }

    public boolean HasTagName( String name ) {
	return glg_comp.HasTagName( name );
    }

    public boolean HasTagObject( String name ) {
	return glg_comp.HasTagObject( name );
    }

    public void Update() {
	// Update, Reset and Bell take no arguments and act through the component alone.
	glg_comp.Update();
    }

    public void Reset() {
	glg_comp.Reset();
    }

    public void Bell() {
	glg_comp.Bell();
    }

    public boolean Print( String title, double default_x,
		double default_y, double magnify, double max_dim_inches,
		boolean print_diag, boolean cancel ) {
	return glg_comp.Print( title, default_x, default_y,
		magnify, max_dim_inches, print_diag, cancel );
    }

    public String CreateIndexedName( String prefix, int index ) {
	// Returns the component's result unchanged.
	return glg_comp.CreateIndexedName( prefix, index );
    }

    public boolean IsDemo() {
	return glg_comp.IsDemo();
    }

    public GlgObject GetDrawingObject() {
	// The component owns the drawing and viewport objects returned here.
	return glg_comp.GetDrawingObject();
    }

    public GlgObject GetViewport()
    {
        return glg_comp.GetViewport();
    }

    @Deprecated
    public GlgObject GetViewportExt()
    {
        return glg_comp.GetViewport();
    }

    public boolean SetDrawingObject( GlgObject drawing ) {
	// Returns the component's result unchanged.
	return glg_comp.SetDrawingObject( drawing );
    }

    public boolean SetViewport( GlgObject viewport )
    {
        return glg_comp.SetViewport( viewport );
    }

    @Deprecated
    public boolean SetViewportExt( GlgObject viewport )
    {
        return glg_comp.SetViewport( viewport );
    }

    public GlgObject LoadWidget( String file_name , int multifile )
    {
        return glg_comp.LoadWidget( file_name, multifile );
    }

    @Deprecated
    public GlgObject LoadWidgetExt( String file_name , int multifile )
    {
        return glg_comp.LoadWidget( file_name, multifile );
    }

    public GlgObject LoadWidget( String file_name , int multifile,
				 String resource_name )
    {
        return glg_comp.LoadWidget( file_name, multifile, resource_name );
    }

    @Deprecated
    public GlgObject LoadWidgetExt( String file_name , int multifile,
				    String resource_name )
    {
        return glg_comp.LoadWidget( file_name, multifile, resource_name );
    }

    public GlgObject LoadWidget( GlgObject load_obj_hints )
    {
        return glg_comp.LoadWidget( load_obj_hints );
    }

    @Deprecated
    public GlgObject LoadWidgetExt( GlgObject load_obj_hints )
    {
        return glg_comp.LoadWidget( load_obj_hints );
    }

    public void InitialDraw( GlgObject drawing )
    {
        glg_comp.InitialDraw( drawing );
    }

    @Deprecated
    public void InitialDrawExt( GlgObject drawing )
    {
        glg_comp.InitialDraw( drawing );
    }

    public void SetupHierarchy( GlgObject drawing )
    {
        glg_comp.SetupHierarchy( drawing );
    }

    @Deprecated
    public void SetupHierarchyExt( GlgObject drawing )
    {
        glg_comp.SetupHierarchy( drawing );
    }

    public void ResetHierarchy( GlgObject drawing )
    {
        glg_comp.ResetHierarchy( drawing );
    }

    @Deprecated
    public void ResetHierarchyExt( GlgObject drawing )
    {
        glg_comp.ResetHierarchy( drawing );
    }

    public GlgObject CopyObject( GlgObject obj )
    {
        return glg_comp.CopyObject( obj );
    }

    @Deprecated
    public GlgObject CopyObjectExt( GlgObject obj )
    {
        return glg_comp.CopyObject( obj );
    }

    public GlgObject CloneObject( GlgObject obj, int multifile )
    {
        return glg_comp.CloneObject( obj, multifile );
    }

    @Deprecated
    public GlgObject CloneObjectExt( GlgObject obj, int multifile )
    {
        return glg_comp.CloneObject( obj, multifile );
    }

    public GlgObject LoadObject( String file_name , int multifile )
    {
        return glg_comp.LoadObject( file_name, multifile );
    }

    @Deprecated
    public GlgObject LoadObjectExt( String file_name , int multifile )
    {
        return glg_comp.LoadObject( file_name, multifile );
    }

    public GlgObject LoadObject( String file_name , int multifile,
				 String resource_name )
    {
        return glg_comp.LoadObject( file_name, multifile, resource_name );
    }

    @Deprecated
    public GlgObject LoadObjectExt( String file_name , int multifile,
				    String resource_name )
    {
        return glg_comp.LoadObject( file_name, multifile, resource_name );
    }

    public boolean SaveObject( GlgObject obj, String file_name )
    {
        return glg_comp.SaveObject( obj, file_name );
    }

    @Deprecated
    public boolean SaveObjectExt( GlgObject obj, String file_name )
    {
        return glg_comp.SaveObject( obj, file_name );
    }

    public boolean SaveObject( GlgObject obj, String file_name,
			       String resource_name )
    {
        return glg_comp.SaveObject( obj, file_name, resource_name );
    }

    @Deprecated
    public boolean SaveObjectExt( GlgObject obj, String file_name,
			          String resource_name )
    {
        return glg_comp.SaveObject( obj, file_name, resource_name );
    }

    public boolean AddObjectToTop( GlgObject container, Object obj )
    {
        return glg_comp.AddObjectToTop( container, obj );
    }

    @Deprecated
    public boolean AddObjectToTopExt( GlgObject container, Object obj )
    {
        return glg_comp.AddObjectToTop( container, obj );
    }

    public boolean AddObjectToBottom( GlgObject container, Object obj )
    {
        return glg_comp.AddObjectToBottom( container, obj );
    }

    @Deprecated
    public boolean AddObjectToBottomExt( GlgObject container, Object obj )
    {
        return glg_comp.AddObjectToBottom( container, obj );
    }

    public boolean AddObjectAt( GlgObject container, Object obj, int index )
    {
        return glg_comp.AddObjectAt( container, obj, index );
    }

    @Deprecated
    public boolean AddObjectAtExt( GlgObject container, Object obj, int index )
    {
        return glg_comp.AddObjectAt( container, obj, index );
    }

    public boolean AddObject( GlgObject container, Object obj, int options,
			      int index )
    {
        return glg_comp.AddObject( container, obj, options, index );
    }

    @Deprecated
    public boolean AddObjectExt( GlgObject container, Object obj, int options,
			         int index )
    {
        return glg_comp.AddObject( container, obj, options, index );
    }

    public boolean DeleteTopObject( GlgObject container )
    {
        return glg_comp.DeleteTopObject( container );
    }

    @Deprecated
    public boolean DeleteTopObjectExt( GlgObject container )
    {
        return glg_comp.DeleteTopObject( container );
    }

    public boolean DeleteBottomObject( GlgObject container )
    {
        return glg_comp.DeleteBottomObject( container );
    }

    @Deprecated
    public boolean DeleteBottomObjectExt( GlgObject container )
    {
        return glg_comp.DeleteBottomObject( container );
    }

    public boolean DeleteObjectAt( GlgObject container, int index )
    {
        return glg_comp.DeleteObjectAt( container, index );
    }

    @Deprecated
    public boolean DeleteObjectAtExt( GlgObject container, int index )
    {
        return glg_comp.DeleteObjectAt( container, index );
    }

    public boolean DeleteObject( GlgObject container, Object obj )
    {
        return glg_comp.DeleteObject( container, obj );
    }

    @Deprecated
    public boolean DeleteObjectExt( GlgObject container, Object obj )
    {
        return glg_comp.DeleteObject( container, obj );
    }

    public boolean DeleteObject( GlgObject container, Object obj, int options,
			         int index )
    {
        return glg_comp.DeleteObject( container, obj, options, index );
    }

    @Deprecated
    public boolean DeleteObjectExt( GlgObject container, Object obj,
				    int options, int index )
    {
        return glg_comp.DeleteObject( container, obj, options, index );
    }

    public Object FindObject( GlgObject container, Object obj,
			          int match_what, Object data )
    {
        return glg_comp.FindObject( container, obj, match_what, data );
    }

    @Deprecated
    public Object FindObjectExt( GlgObject container, Object obj,
				       int match_what, Object data )
    {
        return glg_comp.FindObject( container, obj, match_what, data );
    }

    public Object FindNamedObject( GlgObject container, String name )
    {
        return glg_comp.FindNamedObject( container, name );
    }

    @Deprecated
    public Object FindNamedObjectExt( GlgObject container, String name )
    {
        return glg_comp.FindNamedObject( container, name );
    }

    public boolean ContainsObject( GlgObject container, Object obj )
    {
        return glg_comp.ContainsObject( container, obj );
    }

    @Deprecated
    public boolean ContainsObjectExt( GlgObject container, Object obj )
    {
        return glg_comp.ContainsObject( container, obj );
    }

    public Object GetElement( GlgObject container, int index )
    {
        return glg_comp.GetElement( container, index );
    }

    @Deprecated
    public Object GetElementExt( GlgObject container, int index )
    {
        return glg_comp.GetElement( container, index );
    }

    public int GetIndex( GlgObject container, Object obj )
    {
        return glg_comp.GetIndex( container, obj );
    }

    @Deprecated
    public int GetIndexExt( GlgObject container, Object obj )
    {
        return glg_comp.GetIndex( container, obj );
    }

    public GlgObject GetNamedObject( GlgObject container, String name )
    {
        return glg_comp.GetNamedObject( container, name );
    }

    @Deprecated
    public GlgObject GetNamedObjectExt( GlgObject container, String name )
    {
        return glg_comp.GetNamedObject( container, name );
    }

    public boolean ReorderElement( GlgObject container, int from_index,
				   int before_index )
    {
        return glg_comp.ReorderElement( container, from_index, before_index );
    }

    @Deprecated
    public boolean ReorderElementExt( GlgObject container, int from_index,
				      int before_index )
    {
        return glg_comp.ReorderElement( container, from_index, before_index );
    }

    public void SetStart( GlgObject container )
    {
        glg_comp.SetStart( container );
    }

    @Deprecated
    public void SetStartExt( GlgObject container )
    {
        glg_comp.SetStart( container );
    }

    public void SetEnd( GlgObject container )
    {
        glg_comp.SetEnd( container );
    }

    @Deprecated
    public void SetEndExt( GlgObject container )
    {
        glg_comp.SetEnd( container );
    }

    public Object Iterate( GlgObject container )
    {
        return glg_comp.Iterate( container );
    }

    @Deprecated
    public Object IterateExt( GlgObject container )
    {
        return glg_comp.Iterate( container );
    }

    public Object IterateBack( GlgObject container )
    {
        return glg_comp.IterateBack( container );
    }

    @Deprecated
    public Object IterateBackExt( GlgObject container )
    {
        return glg_comp.IterateBack( container );
    }

    public int GetSize( GlgObject container )
    {
        return glg_comp.GetSize( container );
    }

    @Deprecated
    public int GetSizeExt( GlgObject container )
    {
        return glg_comp.GetSize( container );
    }

    public boolean SetXform( GlgObject obj, GlgObject point_in_parent_xform )
    {
        return glg_comp.SetXform( obj, point_in_parent_xform );
    }

    @Deprecated
    public boolean SetXformExt( GlgObject obj, GlgObject point_in_parent_xform )
    {
        return glg_comp.SetXform( obj, point_in_parent_xform );
    }

    public GlgObject GetResourceObject( GlgObject obj, String resource_name )
    {
        return glg_comp.GetResourceObject( obj, resource_name );
    }

    @Deprecated
    public GlgObject GetResourceObjectExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetResourceObject( obj, resource_name );
    }

    public Object GetResource( GlgObject obj, String resource_name )
    {
        return glg_comp.GetResource( obj, resource_name );
    }

    @Deprecated
    public Object GetResourceExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetResource( obj, resource_name );
    }

    public boolean SetResourceObject( GlgObject obj, String resource_name,
				      GlgObject resource_obj )
    {
        return glg_comp.SetResourceObject( obj, resource_name, resource_obj );
    }

    @Deprecated
    public boolean SetResourceObjectExt( GlgObject obj, String resource_name,
				         GlgObject resource_obj )
    {
        return glg_comp.SetResourceObject( obj, resource_name, resource_obj );
    }

    public boolean ConstrainObject( GlgObject obj,
				    GlgObject constraint_drawing )
    {
        return glg_comp.ConstrainObject( obj, constraint_drawing );
    }

    @Deprecated
    public boolean ConstrainObjectExt( GlgObject obj,
				       GlgObject constraint_drawing )
    {
        return glg_comp.ConstrainObject( obj, constraint_drawing );
    }

    public boolean UnconstrainObject( GlgObject obj )
    {
        return glg_comp.UnconstrainObject( obj );
    }

    @Deprecated
    public boolean UnconstrainObjectExt( GlgObject obj )
    {
        return glg_comp.UnconstrainObject( obj );
    }

    public GlgObject SuspendObject( GlgObject obj )
    {
        return glg_comp.SuspendObject( obj );
    }

    @Deprecated
    public GlgObject SuspendObjectExt( GlgObject obj )
    {
        return glg_comp.SuspendObject( obj );
    }

    public void ReleaseObject( GlgObject container, GlgObject obj )
    {
        glg_comp.ReleaseObject( container, obj );
    }

    @Deprecated
    public void ReleaseObjectExt( GlgObject container, GlgObject obj )
    {
        glg_comp.ReleaseObject( container, obj );
    }

    public GlgObject GetParent( GlgObject obj )
    {
        return glg_comp.GetParent( obj );
    }

    @Deprecated
    public GlgObject GetParentExt( GlgObject obj )
    {
        return glg_comp.GetParent( obj );
    }

    public void Inverse( GlgObject point_in_parent_xform )
    {
        glg_comp.Inverse( point_in_parent_xform );
    }

    @Deprecated
    public void InverseExt( GlgObject point_in_parent_xform )
    {
        glg_comp.Inverse( point_in_parent_xform );
    }

    public double GetDResource( GlgObject obj, String resource_name )
    {
        return glg_comp.GetDResource( obj, resource_name );
    }

    @Deprecated
    public double GetDResourceExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetDResource( obj, resource_name );
    }

    public String GetSResource( GlgObject obj, String resource_name )
    {
        return glg_comp.GetSResource( obj, resource_name );
    }

    @Deprecated
    public String GetSResourceExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetSResource( obj, resource_name );
    }

    public GlgPoint GetGResource( GlgObject obj, String resource_name )
    {
        return glg_comp.GetGResource( obj, resource_name );
    }

    @Deprecated
    public GlgPoint GetGResourceExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetGResource( obj, resource_name );
    }

    public double GetXResource( GlgObject obj, String resource_name )
    {
        return glg_comp.GetXResource( obj, resource_name );
    }

    @Deprecated
    public double GetXResourceExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetXResource( obj, resource_name );
    }

    public double GetYResource( GlgObject obj, String resource_name )
    {
        return glg_comp.GetYResource( obj, resource_name );
    }

    @Deprecated
    public double GetYResourceExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetYResource( obj, resource_name );
    }

    public double GetZResource( GlgObject obj, String resource_name )
    {
        return glg_comp.GetZResource( obj, resource_name );
    }

    @Deprecated
    public double GetZResourceExt( GlgObject obj, String resource_name )
    {
        return glg_comp.GetZResource( obj, resource_name );
    }

    public boolean SetDResource( GlgObject obj, String resource_name,
			         double d_value )
    {
        return glg_comp.SetDResource( obj, resource_name, d_value );
    }

    @Deprecated
    public boolean SetDResourceExt( GlgObject obj, String resource_name,
				    double d_value )
    {
        return glg_comp.SetDResource( obj, resource_name, d_value );
    }

    public boolean SetSResource( GlgObject obj, String resource_name,
			         String s_value )
    {
        return glg_comp.SetSResource( obj, resource_name, s_value );
    }

    @Deprecated
    public boolean SetSResourceExt( GlgObject obj, String resource_name,
				    String s_value )
    {
        return glg_comp.SetSResource( obj, resource_name, s_value );
    }

    public boolean SetGResource( GlgObject obj, String resource_name,
			         double x, double y, double z )
    {
        return glg_comp.SetGResource( obj, resource_name, x, y, z );
    }

    @Deprecated
    public boolean SetGResourceExt( GlgObject obj, String resource_name,
				    double x, double y, double z )
    {
        return glg_comp.SetGResource( obj, resource_name, x, y, z );
    }

    public void Update( GlgObject obj )
    {
        glg_comp.Update( obj );
    }

    @Deprecated
    public void UpdateGlg1Ext( GlgObject obj )
    {
        glg_comp.Update( obj );
    }

    public boolean Print( GlgObject obj, String name, double default_x,
		          double default_y, double magnify,
			  double orientation, boolean force_visible,
			  boolean quiet )
    {
        return glg_comp.Print( obj, name, default_x, default_y, magnify,
			       orientation, force_visible, quiet );
    }

    public boolean PrintExt( GlgObject obj, String name, double default_x,
		             double default_y, double magnify,
			     double orientation, boolean force_visible,
			     boolean quiet )
    {
        return Print( obj, name, default_x, default_y, magnify,
				 orientation, force_visible, quiet );
    }

    public boolean SetResourceFromObject( GlgObject obj, String resource_name,
					  GlgObject source_obj )
    {
        return glg_comp.SetResourceFromObject( obj, resource_name, source_obj );
    }

    @Deprecated
    public boolean SetResourceFromObjectExt( GlgObject obj,
					     String resource_name,
				             GlgObject source_obj )
    {
        return glg_comp.SetResourceFromObject( obj, resource_name, source_obj );
    }

    public boolean SetSResourceFromD( GlgObject obj, String resource_name,
				      String format, double value )
    {
        return glg_comp.SetSResourceFromD( obj, resource_name, format, value );
    }

    @Deprecated
    public boolean SetSResourceFromDExt( GlgObject obj, String resource_name,
				         String format, double value )
    {
        return glg_comp.SetSResourceFromD( obj, resource_name, format, value );
    }

    public boolean HasResourceObject( GlgObject obj, String resource_name )
    {
        return glg_comp.HasResourceObject( obj, resource_name );
    }

    public int GetNumParents( GlgObject obj )
    {
        return glg_comp.GetNumParents( obj );
    }

    @Deprecated
    public int GetNumParentsExt( GlgObject obj )
    {
        return glg_comp.GetNumParents( obj );
    }

    public boolean SetZoom( String resource_name, char axis, double value )
    {
        return glg_comp.SetZoom( resource_name, axis, value );
    }

    public boolean IsDemoExt()
    {
        return glg_comp.IsDemoExt();
    }

    public boolean IsDemoInt()
    {
        return glg_comp.IsDemoInt();
    }

    public boolean SetAutoUpdateOnInput( boolean auto_update )
    {
        return glg_comp.SetAutoUpdateOnInput( auto_update );
    }

    public boolean SetInputUpdate( boolean enable )
    {
        return glg_comp.SetInputUpdate( enable );
    }

    public Object AddListener( int type, Object callback_obj )
    {
        return glg_comp.AddListener( type, callback_obj );
    }

// ========= Callback Methods ==========

    public void InputCallback( GlgObject input_obj,
		GlgObject message_obj ) {
    }

    /**
     * The listener callbacks in this class have empty bodies, so any call to them does nothing
     * unless a subclass overrides it.
     */
    public void SelectCallback( GlgObject viewport,
		Object[] path, int start_index ) {
    }

	/**
	 * Trace events do nothing here; the TraceEnabled and Trace2Enabled flags above are separate
	 * fields and are not read by these bodies.
	 */
	public void TraceCallback( GlgObject viewport, GlgTraceData trace_data )
	{
	}

    public void Trace2Callback( GlgObject viewport, GlgTraceData trace2_data ) {
    }

    public void HierarchyCallback( GlgObject drawing,
				   GlgHierarchyData h_data ) {
    }

    /**
     * There are two ReadyCallback overloads, with and without the drawing, and both are empty.
     */
    public void ReadyCallback( GlgObject drawing ) {
    }

    public void ReadyCallback() {
    }

    public void HCallback( GlgObject viewport ) {
    }

    public void VCallback( GlgObject viewport ) {
    }

    /**
     * Empty, like the other callbacks.
     */
    public void UpdateCallback( GlgObject obj ) {
    }

    /**
     * Receives the anchor string and button number; the body is empty.
     */
    public void HRefCallback( String anchor, int button ) {
    }

}
