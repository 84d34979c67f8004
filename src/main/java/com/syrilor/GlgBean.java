/*
 * Wraps a GlgBeanComponent in an applet so it can be used as a bean: most public methods pass
 * their arguments unchanged to the single component in glg_comp and return its result.
 * Construction and deserialization both end in BeanInit, which links the component back to this
 * applet, makes it the applet stub, initializes its listeners, resets the four enable flags and
 * sets an 800 by 600 size. Every layout entry point here (layoutContainer, doLayout, validate,
 * setBounds) ends in resize_viewport(true) on the component. Lifecycle and peer notifications are
 * relayed the same way. The listener callbacks at the end have empty bodies, so reacting to events
 * takes a subclass that overrides them.
 */
package com.syrilor;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The applet implements the listener interfaces itself; each callback at the end of the class is
 * empty, and the four flag fields are only stored and read here, not consulted by any code in this
 * class.
 */
@SuppressWarnings( "serial" )
public class GlgBean extends Applet implements
    GlgInputListener, GlgSelectListener, GlgTraceListener,
    GlgReadyListener, GlgHListener, GlgVListener,
    GlgHierarchyListener, GlgBeanInterface
{
    /**
     * An explicit value stops Java serialization from deriving one from the class shape, so
     * changes to the class do not by themselves cause a UID mismatch when older serialized
     * instances are read.
     */
    static final long serialVersionUID = 0;

    /**
     * Created by the field initializer, which runs before the constructor body, so BeanInit always
     * finds a component to link. During deserialization the initializer does not run; the field
     * holds whatever defaultReadObject restores, and readObject then re-links it through BeanInit.
     * Nearly every method below dereferences it without a null check.
     */
    public GlgBeanComponent glg_comp = new GlgBeanComponent();
    /**
     * Public and also reachable through the Get/Set pairs below. SetEnabledDefaults gives select
     * and hierarchy true and both trace flags false, and it runs on every construction and
     * deserialization.
     */
    public boolean SelectEnabled, TraceEnabled, Trace2Enabled, HierarchyEnabled;

    /**
     * All setup lives in BeanInit so that readObject can repeat exactly the same steps.
     */
    public GlgBean()
    {
	BeanInit();
    }

    /**
     * The back-reference is stored first so it is already in place when setStub and InitListeners
     * run. setStub makes glg_comp the AppletStub, so Applet calls such as getParameter,
     * getDocumentBase and getCodeBase are answered by the component. SetEnabledDefaults overwrites
     * the flags, including any values just restored by defaultReadObject. Component.setSize routes
     * through setBounds, which this class overrides, so the last step also triggers
     * resize_viewport(true) after the component is fully linked.
     */
    void BeanInit()
    {
	glg_comp.bean = this;
	this.setStub( glg_comp );
	glg_comp.InitListeners();
	SetEnabledDefaults();
	this.setSize( 800, 600 );
    }

    /**
     * The container argument is ignored. Like the other layout hooks, this only asks the component
     * to resize its viewport at once.
     */
    public void layoutContainer( Container container )
    {
	resize_viewport( true );
    }

    /**
     * Overrides Container.doLayout without calling super, so no layout manager positions child
     * components; a layout pass only resizes the viewport.
     */
    public void doLayout()
    {
	resize_viewport( true );
    }

    /**
     * Overrides Container.validate without calling super, so child validation is skipped and every
     * validate call just resizes the viewport immediately.
     */
    public void validate()
    {
	resize_viewport( true );
    }

    /**
     * super.setBounds runs first so getSize and getBounds already report the new size when the
     * viewport is resized. For example, setBounds(0, 0, 400, 300) makes getSize return 400 by 300
     * before resize_viewport(true) is called.
     */
    public void setBounds( int x, int y, int width, int height )
    {
	super.setBounds( x, y, width, height );
	resize_viewport( true );
    }

    /**
     * This and the accessors up to SetHierarchyEnabled only read or assign the public flag fields;
     * changing a flag sends nothing to glg_comp.
     */
    @Override
    public boolean GetSelectEnabled()
    {
	return SelectEnabled;
    }

    @Override
    public boolean GetTraceEnabled()
    {
	return TraceEnabled;
    }

    @Override
    public boolean GetTrace2Enabled()
    {
	return Trace2Enabled;
    }

    @Override
    public boolean GetHierarchyEnabled()
    {
	return HierarchyEnabled;
    }

    @Override
    public void SetSelectEnabled( boolean select_enabled )
    {
	SelectEnabled = select_enabled;
    }

    @Override
    public void SetTraceEnabled( boolean trace_enabled )
    {
	TraceEnabled = trace_enabled;
    }

    @Override
    public void SetTrace2Enabled( boolean trace2_enabled )
    {
	Trace2Enabled = trace2_enabled;
    }

    @Override
    public void SetHierarchyEnabled( boolean hierarchy_enabled )
    {
	HierarchyEnabled = hierarchy_enabled;
    }

    /**
     * Called from BeanInit, so these defaults hold after construction and also replace restored
     * values after deserialization.
     */
    void SetEnabledDefaults()
    {
	SelectEnabled = true;
	HierarchyEnabled = true;

	TraceEnabled = false;
	Trace2Enabled = false;
    }

    /**
     * Stands in for the constructor, which does not run when the object is deserialized.
     * GlgObject.Init is called before defaultReadObject, so it finishes before any field of this
     * class is restored. removeAll then drops any AWT children restored with the container state,
     * and BeanInit re-links glg_comp, resets the four flags to their defaults and sets the size to
     * 800 by 600 again.
     */
    private void readObject( ObjectInputStream stream ) 
	throws ClassNotFoundException, IOException
    {
	GlgObject.Init();
    	stream.defaultReadObject();
	removeAll();
	BeanInit();
    }

    /**
     * super.addNotify creates the native peer first, so the component is notified only once the
     * applet is displayable.
     */
    public void addNotify()
    {
	super.addNotify();
	glg_comp.addNotify();
    }

    /**
     * The applet's peer is released by super.removeNotify before the component is told, the
     * reverse of the order in addNotify.
     */
    public void removeNotify()
    {
	super.removeNotify();
	glg_comp.removeNotify();
    }

    /**
     * A fixed 5 by 5 minimum that does not depend on the drawing, so a parent layout may shrink
     * the applet to almost nothing.
     */
    @Override
    public Dimension getMinimumSize()
    {
	return new Dimension( 5, 5 );
    }

    /**
     * Returns the current size, so a parent layout keeps the applet at whatever size was last set,
     * which is 800 by 600 straight after BeanInit.
     */
    @Override
    public Dimension getPreferredSize()
    {
	return getSize();
    }

    /**
     * Applet metadata comes from the component rather than from this class.
     */
    @Override
    public String getAppletInfo()
    {
	return glg_comp.getAppletInfo();
    }

    @Override
    public String[][] getParameterInfo()
    {
	return glg_comp.getParameterInfo();
    }

    /**
     * start, stop and destroy go only to the component; the Applet versions are not called.
     */
    @Override
    public void start()
    {
	glg_comp.start();
    }

    @Override
    public void stop()
    {
	glg_comp.stop();
    }

    @Override
    public void destroy()
    {
	glg_comp.destroy();
    }

    /**
     * Returns whatever the component's SetParentApplet returns; this class keeps no parent
     * reference of its own.
     */
    public Applet SetParentApplet( Applet parent_applet )
    {
	return glg_comp.SetParentApplet( parent_applet );
    }

    /**
     * Path resolution is done entirely by the component.
     */
    public String GetFullPath( String file_name )
    {
	return glg_comp.GetFullPath( file_name );
    }

    public void PrintToJavaConsole( String str )
    {
	glg_comp.PrintToJavaConsole( str );
    }

    /**
     * The boolean result comes from the component unchanged.
     */
    public boolean SetSyncLoading( boolean on )
    {
	return glg_comp.SetSyncLoading( on );
    }

    /**
     * Single funnel for the layout hooks above, which all pass true; callers may pass false to
     * leave the timing to the component.
     */
    public void resize_viewport( boolean now )
    {
	glg_comp.resize_viewport( now );
    }

    /**
     * The drawing source setters from here to SetCharsetName only forward their value; this class
     * stores none of them, and the matching getters further down ask the component.
     */
    public void SetDrawingURL( String drawing_url )
    {
	glg_comp.SetDrawingURL( drawing_url );
    }

    public void SetDrawingFile( String drawing_file )
    {
	glg_comp.SetDrawingFile( drawing_file );
    }

    public void SetDrawingName( String name )
    {
	glg_comp.SetDrawingName( name );
    }

    public void SetDrawingResource( Object resource )
    {
	glg_comp.SetDrawingResource( resource );
    }

    public void SetSetupDataURL( String setup_data_url )
    {
	glg_comp.SetSetupDataURL( setup_data_url );
    }

    public void SetDataURL( String data_url )
    {
	glg_comp.SetDataURL( data_url );
    }

    /**
     * The period is passed as given; this class does no range check on it.
     */
    public void SetUpdatePeriod( double period )
    {
	glg_comp.SetUpdatePeriod( period );
    }

    public void SetTraceHRef( boolean trace_href )
    {
	glg_comp.SetTraceHRef( trace_href );
    }

    public void SetHRefTarget( String href )
    {
	glg_comp.SetHRefTarget( href );
    }

    public void SetCharsetName( String name )
    {
	glg_comp.SetCharsetName( name );
    }

    public String GetCharsetName()
    {
	return glg_comp.GetCharsetName();
    }

    public String GetDrawingURL()
    {
	return glg_comp.GetDrawingURL();
    }

    public String GetDrawingFile()
    {
	return glg_comp.GetDrawingFile();
    }

    /**
     * Forwarded as given; how errors are then handled is decided by the component.
     */
    public void SetIgnoreErrors( boolean ignore )
    {
	glg_comp.SetIgnoreErrors( ignore );
    }

    public String GetDrawingName()
    {
	return glg_comp.GetDrawingName();
    }

    public Object GetDrawingResource()
    {
	return glg_comp.GetDrawingResource();
    }

    public String GetSetupDataURL()
    {
	return glg_comp.GetSetupDataURL();
    }

    public String GetDataURL()
    {
	return glg_comp.GetDataURL();
    }

    public double GetUpdatePeriod()
    {
	return glg_comp.GetUpdatePeriod();
    }

    public boolean GetTraceHRef()
    {
	return glg_comp.GetTraceHRef();
    }

    public String GetHRefTarget()
    {
	return glg_comp.GetHRefTarget();
    }

    public boolean GetIgnoreErrors()
    {
	return glg_comp.GetIgnoreErrors();
    }

    /**
     * The parameter is an untyped Object passed through as is, and GetCustomProperties returns the
     * component's value, not a copy kept here.
     */
    public void SetCustomProperties( Object param )
    {
	glg_comp.SetCustomProperties( param );
    }

    public Object GetCustomProperties()
    {
	return glg_comp.GetCustomProperties();
    }

    /**
     * The three log flag pairs read and write the component's public fields JavaLog, ResourceLog
     * and APILog directly, calling no component method.
     */
    public boolean GetJavaLog()
    {
	return glg_comp.JavaLog;
    }

    public void SetJavaLog( boolean log )
    {
	glg_comp.JavaLog = log;
    }

    public boolean GetResourceLog()
    {
	return glg_comp.ResourceLog;
    }

    public void SetResourceLog( boolean log )
    {
	glg_comp.ResourceLog = log;
    }

    public boolean GetAPILog()
    {
	return glg_comp.APILog;
    }

    public void SetAPILog( boolean log )
    {
	glg_comp.APILog = log;
    }

    /**
     * The ten H and V resource slots, HResource0 to HResource4 and VResource0 to VResource4, all
     * work the same way. Each getter returns only the string stored in the component's matching
     * field and does not query the drawing. Each setter stores the string first and then calls
     * SetResource with that same string and true, so the field already holds the new value during
     * that call. For example, SetHResource2 with "a" sets HResource2 to "a" and then calls
     * SetResource with "a" and true.
     */
    public String GetHResource0()
    {
	return glg_comp.HResource0;
    }

    /**
     * The field is assigned before SetResource, so a failing SetResource still leaves the new
     * string in HResource0.
     */
    public void SetHResource0( String resource )
    {
	glg_comp.HResource0 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetHResource1()
    {
	return glg_comp.HResource1;
    }

    /**
     * Same two steps as SetHResource0: store HResource1, then SetResource with the same string and
     * true.
     */
    public void SetHResource1( String resource )
    {
	glg_comp.HResource1 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetHResource2()
    {
	return glg_comp.HResource2;
    }

    /**
     * Same two steps for HResource2.
     */
    public void SetHResource2( String resource )
    {
	glg_comp.HResource2 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetHResource3()
    {
	return glg_comp.HResource3;
    }

    /**
     * Same two steps for HResource3.
     */
    public void SetHResource3( String resource )
    {
	glg_comp.HResource3 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetHResource4()
    {
	return glg_comp.HResource4;
    }

    /**
     * Same two steps for HResource4.
     */
    public void SetHResource4( String resource )
    {
	glg_comp.HResource4 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetVResource0()
    {
	return glg_comp.VResource0;
    }

    /**
     * The V setters repeat the H pattern: VResource0 is stored, then SetResource is called with
     * the same string and true.
     */
    public void SetVResource0( String resource )
    {
	glg_comp.VResource0 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetVResource1()
    {
	return glg_comp.VResource1;
    }

    /**
     * Same two steps for VResource1.
     */
    public void SetVResource1( String resource )
    {
	glg_comp.VResource1 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetVResource2()
    {
	return glg_comp.VResource2;
    }

    /**
     * Same two steps for VResource2.
     */
    public void SetVResource2( String resource )
    {
	glg_comp.VResource2 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetVResource3()
    {
	return glg_comp.VResource3;
    }

    /**
     * Same two steps for VResource3.
     */
    public void SetVResource3( String resource )
    {
	glg_comp.VResource3 = resource;
	glg_comp.SetResource( resource, true );
    }

    public String GetVResource4()
    {
	return glg_comp.VResource4;
    }

    /**
     * Same two steps for VResource4.
     */
    public void SetVResource4( String resource )
    {
	glg_comp.VResource4 = resource;
	glg_comp.SetResource( resource, true );
    }

    /**
     * Readiness is reported by the component; this class keeps no ready state of its own.
     */
    public boolean IsReady()
    {
	return glg_comp.IsReady();
    }

    /**
     * The count is the component's; this class does no counting.
     */
    public int GetPaintCount()
    {
	return glg_comp.GetPaintCount();
    }

    /**
     * These single-argument getters name a resource in the component's own drawing; the overloads
     * further down take an explicit GlgObject as the root.
     */
    public double GetDResource( String resource )
    {
	return glg_comp.GetDResource( resource );
    }

    public String GetSResource( String resource )
    {
	return glg_comp.GetSResource( resource );
    }

    public GlgPoint GetGResource( String resource )
    {
	return glg_comp.GetGResource( resource );
    }

    public double GetXResource( String resource )
    {
	return glg_comp.GetXResource( resource );
    }

    public double GetYResource( String resource )
    {
	return glg_comp.GetYResource( resource );
    }

    public double GetZResource( String resource )
    {
	return glg_comp.GetZResource( resource );
    }

    /**
     * The form without the update flag leaves that choice to the component, while the overload
     * below passes the caller's flag through.
     */
    public boolean SetDResource( String resource, double data )
    {
	return glg_comp.SetDResource( resource, data );
    }

    public boolean SetDResource( String resource, double data,
						 boolean update )
    {
	return glg_comp.SetDResource( resource, data, update );
    }

    public boolean SetSResource( String resource, String data )
    {
	return glg_comp.SetSResource( resource, data );
    }

    public boolean SetSResource( String resource, String data,
						 boolean update )
    {
	return glg_comp.SetSResource( resource, data, update );
    }

    /**
     * The point is given as three separate doubles here; SetGTag takes a GlgPoint instead.
     */
    public boolean SetGResource( String resource, double x,
						 double y, double z )
    {
	return glg_comp.SetGResource( resource, x, y, z );
    }

    public boolean SetGResource( String resource, double x,
						 double y, double z,
						 boolean update )
    {
	return glg_comp.SetGResource( resource, x, y, z, update );
    }

    public boolean HasResourceObject( String resource )
    {
	return glg_comp.HasResourceObject( resource );
    }

    /**
     * The tag methods mirror the resource ones but address data by tag; each returns the
     * component's result unchanged.
     */
    public double GetDTag( String tag )
    {
	return glg_comp.GetDTag( tag );
    }

    public String GetSTag( String tag )
    {
	return glg_comp.GetSTag( tag );
    }

    public boolean SetDTag( String tag, double data, boolean update )
    {
	return glg_comp.SetDTag( tag, data, update );
    }

    public boolean SetSTag( String tag, String data, boolean update )
    {
	return glg_comp.SetSTag( tag, data, update );
    }

    public boolean SetGTag( String tag, GlgPoint in_data, boolean update )
    {
	return glg_comp.SetGTag( tag, in_data, update );
    }

    public boolean HasTagSource( String tag )
    {
	return glg_comp.HasTagSource( tag );
    }

    public boolean HasTagName( String tag )
    {
	return glg_comp.HasTagName( tag );
    }

    public boolean HasTagObject( String tag )
    {
	return glg_comp.HasTagObject( tag );
    }

    /**
     * Update and Reset take no object here; the one-argument Update further down names the object
     * to update.
     */
    public void Update()
    {
	glg_comp.Update();
    }

    public void Reset()
    {
	glg_comp.Reset();
    }

    public void Bell()
    {
	glg_comp.Bell();
    }

    /**
     * All seven print settings go through unchanged, and the boolean result is the component's.
     */
    public boolean Print( String file_name, double page_width,
				      double page_height, double page_margin,
				      double expand_factor, boolean print_header,
				      boolean landscape )
    {
	return glg_comp.Print( file_name, page_width, page_height,
	    page_margin, expand_factor, print_header, landscape );
    }

    /**
     * The name is built entirely by the component from the base name and index.
     */
    public String CreateIndexedName( String name, int index )
    {
	return glg_comp.CreateIndexedName( name, index );
    }

    public boolean IsDemo()
    {
	return glg_comp.IsDemo();
    }

    /**
     * Both the drawing object and the viewport getters return the component's objects, not copies
     * made here.
     */
    public GlgObject GetDrawingObject()
    {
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

    public boolean SetDrawingObject( GlgObject glg_object )
    {
	return glg_comp.SetDrawingObject( glg_object );
    }

    public boolean SetViewport( GlgObject glg_object )
    {
	return glg_comp.SetViewport( glg_object );
    }

    @Deprecated
    public boolean SetViewportExt( GlgObject glg_object )
    {
	return glg_comp.SetViewport( glg_object );
    }

    public GlgObject LoadWidget( String file_name, int res_mode )
    {
	return glg_comp.LoadWidget( file_name, res_mode );
    }

    /**
     * palette_mode goes into the same argument position that LoadWidget calls res_mode.
     */
    @Deprecated
    public GlgObject LoadWidgetExt( String file_name, int palette_mode )
    {
	return glg_comp.LoadWidget( file_name, palette_mode );
    }

    public GlgObject LoadWidget( String file_name, int res_mode,
					 String palette_name )
    {
	return glg_comp.LoadWidget( file_name, res_mode, palette_name );
    }

    /**
     * Forwards to the three-argument LoadWidget, with palette_mode in the res_mode position.
     */
    @Deprecated
    public GlgObject LoadWidgetExt( String file_name, int palette_mode,
						String palette_name )
    {
	return glg_comp.LoadWidget( file_name, palette_mode, palette_name );
    }

    public GlgObject LoadWidget( GlgObject glg_object )
    {
	return glg_comp.LoadWidget( glg_object );
    }

    @Deprecated
    public GlgObject LoadWidgetExt( GlgObject glg_object )
    {
	return glg_comp.LoadWidget( glg_object );
    }

    /**
     * The object-tree methods from here on take the target GlgObject as their first argument and
     * pass it through without checks.
     */
    public void InitialDraw( GlgObject glg_object )
    {
	glg_comp.InitialDraw( glg_object );
    }

    @Deprecated
    public void InitialDrawExt( GlgObject glg_object )
    {
	glg_comp.InitialDraw( glg_object );
    }

    public void SetupHierarchy( GlgObject glg_object )
    {
	glg_comp.SetupHierarchy( glg_object );
    }

    @Deprecated
    public void SetupHierarchyExt( GlgObject glg_object )
    {
	glg_comp.SetupHierarchy( glg_object );
    }

    public void ResetHierarchy( GlgObject glg_object )
    {
	glg_comp.ResetHierarchy( glg_object );
    }

    @Deprecated
    public void ResetHierarchyExt( GlgObject glg_object )
    {
	glg_comp.ResetHierarchy( glg_object );
    }

    public GlgObject CopyObject( GlgObject glg_object )
    {
	return glg_comp.CopyObject( glg_object );
    }

    @Deprecated
    public GlgObject CopyObjectExt( GlgObject glg_object )
    {
	return glg_comp.CopyObject( glg_object );
    }

    /**
     * shared_subobjects is an int code passed through as is; its meaning is set by the component.
     */
    public GlgObject CloneObject( GlgObject glg_object,
					  int shared_subobjects )
    {
	return glg_comp.CloneObject( glg_object, shared_subobjects );
    }

    @Deprecated
    public GlgObject CloneObjectExt( GlgObject glg_object,
					     int shared_subobjects )
    {
	return glg_comp.CloneObject( glg_object, shared_subobjects );
    }

    /**
     * Loading goes to the component, either with or without a palette name.
     */
    public GlgObject LoadObject( String file_name, int res_mode )
    {
	return glg_comp.LoadObject( file_name, res_mode );
    }

    @Deprecated
    public GlgObject LoadObjectExt( String file_name, int res_mode )
    {
	return glg_comp.LoadObject( file_name, res_mode );
    }

    public GlgObject LoadObject( String file_name, int res_mode,
					 String palette_name )
    {
	return glg_comp.LoadObject( file_name, res_mode, palette_name );
    }

    @Deprecated
    public GlgObject LoadObjectExt( String file_name, int res_mode,
						String palette_name )
    {
	return glg_comp.LoadObject( file_name, res_mode, palette_name );
    }

    /**
     * The boolean result from the component is returned as is.
     */
    public boolean SaveObject( GlgObject glg_object, String file_name )
    {
	return glg_comp.SaveObject( glg_object, file_name );
    }

    @Deprecated
    public boolean SaveObjectExt( GlgObject glg_object, String file_name )
    {
	return glg_comp.SaveObject( glg_object, file_name );
    }

    public boolean SaveObject( GlgObject glg_object, String file_name,
					String palette_name )
    {
	return glg_comp.SaveObject( glg_object, file_name, palette_name );
    }

    @Deprecated
    public boolean SaveObjectExt( GlgObject glg_object, String file_name,
						String palette_name )
    {
	return glg_comp.SaveObject( glg_object, file_name, palette_name );
    }

    /**
     * obj_to_add is an untyped Object handed to the component as is; the same holds for the other
     * Add and Delete methods below.
     */
    public boolean AddObjectToTop( GlgObject glg_object,
					   Object obj_to_add )
    {
	return glg_comp.AddObjectToTop( glg_object, obj_to_add );
    }

    @Deprecated
    public boolean AddObjectToTopExt( GlgObject glg_object,
						  Object obj_to_add )
    {
	return glg_comp.AddObjectToTop( glg_object, obj_to_add );
    }

    public boolean AddObjectToBottom( GlgObject glg_object,
					      Object obj_to_add )
    {
	return glg_comp.AddObjectToBottom( glg_object, obj_to_add );
    }

    @Deprecated
    public boolean AddObjectToBottomExt( GlgObject glg_object,
						 Object obj_to_add )
    {
	return glg_comp.AddObjectToBottom( glg_object, obj_to_add );
    }

    public boolean AddObjectAt( GlgObject glg_object, Object obj_to_add,
					int index )
    {
	return glg_comp.AddObjectAt( glg_object, obj_to_add, index );
    }

    @Deprecated
    public boolean AddObjectAtExt( GlgObject glg_object, Object obj_to_add,
					       int index )
    {
	return glg_comp.AddObjectAt( glg_object, obj_to_add, index );
    }

    /**
     * search_or_add and index are int codes passed through; they are not interpreted here.
     */
    public boolean AddObject( GlgObject glg_object, Object obj_to_add,
					  int search_or_add, int index )
    {
	return glg_comp.AddObject( glg_object, obj_to_add, search_or_add,
	    index );
    }

    @Deprecated
    public boolean AddObjectExt( GlgObject glg_object, Object obj_to_add,
					     int search_or_add, int index )
    {
	return glg_comp.AddObject( glg_object, obj_to_add, search_or_add,
	    index );
    }

    public boolean DeleteTopObject( GlgObject glg_object )
    {
	return glg_comp.DeleteTopObject( glg_object );
    }

    @Deprecated
    public boolean DeleteTopObjectExt( GlgObject glg_object )
    {
	return glg_comp.DeleteTopObject( glg_object );
    }

    public boolean DeleteBottomObject( GlgObject glg_object )
    {
	return glg_comp.DeleteBottomObject( glg_object );
    }

    @Deprecated
    public boolean DeleteBottomObjectExt( GlgObject glg_object )
    {
	return glg_comp.DeleteBottomObject( glg_object );
    }

    public boolean DeleteObjectAt( GlgObject glg_object, int index )
    {
	return glg_comp.DeleteObjectAt( glg_object, index );
    }

    @Deprecated
    public boolean DeleteObjectAtExt( GlgObject glg_object, int index )
    {
	return glg_comp.DeleteObjectAt( glg_object, index );
    }

    public boolean DeleteObject( GlgObject glg_object, Object obj_to_del )
    {
	return glg_comp.DeleteObject( glg_object, obj_to_del );
    }

    @Deprecated
    public boolean DeleteObjectExt( GlgObject glg_object, Object obj_to_del )
    {
	return glg_comp.DeleteObject( glg_object, obj_to_del );
    }

    /**
     * search_type and index are passed through without checks.
     */
    public boolean DeleteObject( GlgObject glg_object, Object obj_to_del,
					     int search_type, int index )
    {
	return glg_comp.DeleteObject( glg_object, obj_to_del, search_type,
	    index );
    }

    @Deprecated
    public boolean DeleteObjectExt( GlgObject glg_object, Object obj_to_del,
						int search_type, int index )
    {
	return glg_comp.DeleteObject( glg_object, obj_to_del, search_type,
	    index );
    }

    /**
     * find_parent is an int and find_from an Object; both go to the component as given.
     */
    public Object FindObject( GlgObject glg_object, Object obj_to_find,
				      int find_parent, Object find_from )
    {
	return glg_comp.FindObject( glg_object, obj_to_find, find_parent,
	    find_from );
    }

    @Deprecated
    public Object FindObjectExt( GlgObject glg_object, Object obj_to_find,
					     int find_parent, Object find_from )
    {
	return glg_comp.FindObject( glg_object, obj_to_find, find_parent,
	    find_from );
    }

    public Object FindNamedObject( GlgObject glg_object, String name )
    {
	return glg_comp.FindNamedObject( glg_object, name );
    }

    @Deprecated
    public Object FindNamedObjectExt( GlgObject glg_object, String name )
    {
	return glg_comp.FindNamedObject( glg_object, name );
    }

    public boolean ContainsObject( GlgObject glg_object, Object member_obj )
    {
	return glg_comp.ContainsObject( glg_object, member_obj );
    }

    @Deprecated
    public boolean ContainsObjectExt( GlgObject glg_object,
						  Object member_obj )
    {
	return glg_comp.ContainsObject( glg_object, member_obj );
    }

    /**
     * Index range checking, if any, happens in the component.
     */
    public Object GetElement( GlgObject glg_object, int index )
    {
	return glg_comp.GetElement( glg_object, index );
    }

    @Deprecated
    public Object GetElementExt( GlgObject glg_object, int index )
    {
	return glg_comp.GetElement( glg_object, index );
    }

    public int GetIndex( GlgObject glg_object, Object obj )
    {
	return glg_comp.GetIndex( glg_object, obj );
    }

    @Deprecated
    public int GetIndexExt( GlgObject glg_object, Object obj )
    {
	return glg_comp.GetIndex( glg_object, obj );
    }

    public GlgObject GetNamedObject( GlgObject glg_object, String name )
    {
	return glg_comp.GetNamedObject( glg_object, name );
    }

    @Deprecated
    public GlgObject GetNamedObjectExt( GlgObject glg_object, String name )
    {
	return glg_comp.GetNamedObject( glg_object, name );
    }

    /**
     * Both indexes are forwarded without validation.
     */
    public boolean ReorderElement( GlgObject glg_object, int index,
					   int new_index )
    {
	return glg_comp.ReorderElement( glg_object, index, new_index );
    }

    @Deprecated
    public boolean ReorderElementExt( GlgObject glg_object, int index,
					      int new_index )
    {
	return glg_comp.ReorderElement( glg_object, index, new_index );
    }

    /**
     * SetStart and SetEnd prepare the forward and backward walks that Iterate and IterateBack
     * perform on the same object; the walk position is managed by the component.
     */
    public void SetStart( GlgObject glg_object )
    {
	glg_comp.SetStart( glg_object );
    }

    @Deprecated
    public void SetStartExt( GlgObject glg_object )
    {
	glg_comp.SetStart( glg_object );
    }

    public void SetEnd( GlgObject glg_object )
    {
	glg_comp.SetEnd( glg_object );
    }

    @Deprecated
    public void SetEndExt( GlgObject glg_object )
    {
	glg_comp.SetEnd( glg_object );
    }

    /**
     * Returns the component's next element from the forward walk.
     */
    public Object Iterate( GlgObject glg_object )
    {
	return glg_comp.Iterate( glg_object );
    }

    @Deprecated
    public Object IterateExt( GlgObject glg_object )
    {
	return glg_comp.Iterate( glg_object );
    }

    /**
     * Same as Iterate, but walking backward.
     */
    public Object IterateBack( GlgObject glg_object )
    {
	return glg_comp.IterateBack( glg_object );
    }

    @Deprecated
    public Object IterateBackExt( GlgObject glg_object )
    {
	return glg_comp.IterateBack( glg_object );
    }

    public int GetSize( GlgObject glg_object )
    {
	return glg_comp.GetSize( glg_object );
    }

    @Deprecated
    public int GetSizeExt( GlgObject glg_object )
    {
	return glg_comp.GetSize( glg_object );
    }

    /**
     * The transformation object is handed over unchanged, and the result is the component's.
     */
    public boolean SetXform( GlgObject glg_object,
				     GlgObject xform_point )
    {
	return glg_comp.SetXform( glg_object, xform_point );
    }

    @Deprecated
    public boolean SetXformExt( GlgObject glg_object,
					GlgObject xform_point )
    {
	return glg_comp.SetXform( glg_object, xform_point );
    }

    /**
     * The GlgObject-scoped resource methods from here look up resource_name under the given object
     * rather than under the component's drawing.
     */
    public GlgObject GetResourceObject( GlgObject glg_object,
						String resource_name )
    {
	return glg_comp.GetResourceObject( glg_object, resource_name );
    }

    @Deprecated
    public GlgObject GetResourceObjectExt( GlgObject glg_object,
						   String resource_name )
    {
	return glg_comp.GetResourceObject( glg_object, resource_name );
    }

    public Object GetResource( GlgObject glg_object,
				       String resource_name )
    {
	return glg_comp.GetResource( glg_object, resource_name );
    }

    @Deprecated
    public Object GetResourceExt( GlgObject glg_object,
					  String resource_name )
    {
	return glg_comp.GetResource( glg_object, resource_name );
    }

    public boolean SetResourceObject( GlgObject glg_object,
					      String resource_name, GlgObject resource_obj )
    {
	return glg_comp.SetResourceObject( glg_object, resource_name,
	    resource_obj );
    }

    @Deprecated
    public boolean SetResourceObjectExt( GlgObject glg_object,
						     String resource_name, GlgObject resource_obj )
    {
	return glg_comp.SetResourceObject( glg_object, resource_name,
	    resource_obj );
    }

    /**
     * Constraining and unconstraining are done by the component; this class keeps no link between
     * the objects.
     */
    public boolean ConstrainObject( GlgObject glg_object,
					    GlgObject constraint )
    {
	return glg_comp.ConstrainObject( glg_object, constraint );
    }

    @Deprecated
    public boolean ConstrainObjectExt( GlgObject glg_object,
					       GlgObject constraint )
    {
	return glg_comp.ConstrainObject( glg_object, constraint );
    }

    public boolean UnconstrainObject( GlgObject glg_object )
    {
	return glg_comp.UnconstrainObject( glg_object );
    }

    @Deprecated
    public boolean UnconstrainObjectExt( GlgObject glg_object )
    {
	return glg_comp.UnconstrainObject( glg_object );
    }

    /**
     * SuspendObject returns an object that is later passed back to ReleaseObject along with the
     * same target.
     */
    public GlgObject SuspendObject( GlgObject glg_object )
    {
	return glg_comp.SuspendObject( glg_object );
    }

    @Deprecated
    public GlgObject SuspendObjectExt( GlgObject glg_object )
    {
	return glg_comp.SuspendObject( glg_object );
    }

    public void ReleaseObject( GlgObject glg_object, GlgObject obj )
    {
	glg_comp.ReleaseObject( glg_object, obj );
    }

    @Deprecated
    public void ReleaseObjectExt( GlgObject glg_object, GlgObject obj )
    {
	glg_comp.ReleaseObject( glg_object, obj );
    }

    public GlgObject GetParent( GlgObject glg_object )
    {
	return glg_comp.GetParent( glg_object );
    }

    @Deprecated
    public GlgObject GetParentExt( GlgObject glg_object )
    {
	return glg_comp.GetParent( glg_object );
    }

    public void Inverse( GlgObject glg_object )
    {
	glg_comp.Inverse( glg_object );
    }

    @Deprecated
    public void InverseExt( GlgObject glg_object )
    {
	glg_comp.Inverse( glg_object );
    }

    /**
     * These GlgObject-scoped getters are the counterparts of the name-only getters above and pass
     * both arguments through.
     */
    public double GetDResource( GlgObject glg_object, String resource )
    {
	return glg_comp.GetDResource( glg_object, resource );
    }

    @Deprecated
    public double GetDResourceExt( GlgObject glg_object, String resource )
    {
	return glg_comp.GetDResource( glg_object, resource );
    }

    public String GetSResource( GlgObject glg_object, String resource )
    {
	return glg_comp.GetSResource( glg_object, resource );
    }

    @Deprecated
    public String GetSResourceExt( GlgObject glg_object, String resource )
    {
	return glg_comp.GetSResource( glg_object, resource );
    }

    public GlgPoint GetGResource( GlgObject glg_object, String resource )
    {
	return glg_comp.GetGResource( glg_object, resource );
    }

    @Deprecated
    public GlgPoint GetGResourceExt( GlgObject glg_object, String resource )
    {
	return glg_comp.GetGResource( glg_object, resource );
    }

    public double GetXResource( GlgObject glg_object, String resource )
    {
	return glg_comp.GetXResource( glg_object, resource );
    }

    @Deprecated
    public double GetXResourceExt( GlgObject glg_object, String resource )
    {
	return glg_comp.GetXResource( glg_object, resource );
    }

    public double GetYResource( GlgObject glg_object, String resource )
    {
	return glg_comp.GetYResource( glg_object, resource );
    }

    @Deprecated
    public double GetYResourceExt( GlgObject glg_object, String resource )
    {
	return glg_comp.GetYResource( glg_object, resource );
    }

    public double GetZResource( GlgObject glg_object, String resource )
    {
	return glg_comp.GetZResource( glg_object, resource );
    }

    @Deprecated
    public double GetZResourceExt( GlgObject glg_object, String resource )
    {
	return glg_comp.GetZResource( glg_object, resource );
    }

    /**
     * The GlgObject-scoped setters have no update flag, unlike the name-only SetDResource and
     * SetSResource overloads.
     */
    public boolean SetDResource( GlgObject glg_object,
					 String resource, double data )
    {
	return glg_comp.SetDResource( glg_object, resource, data );
    }

    @Deprecated
    public boolean SetDResourceExt( GlgObject glg_object,
					    String resource, double data )
    {
	return glg_comp.SetDResource( glg_object, resource, data );
    }

    public boolean SetSResource( GlgObject glg_object,
					 String resource,
					 String data )
    {
	return glg_comp.SetSResource( glg_object, resource, data );
    }

    @Deprecated
    public boolean SetSResourceExt( GlgObject glg_object,
					    String resource,
					    String data )
    {
	return glg_comp.SetSResource( glg_object, resource, data );
    }

    public boolean SetGResource( GlgObject glg_object,
					 String resource, double x,
					 double y, double z )
    {
	return glg_comp.SetGResource( glg_object, resource, x, y, z );
    }

    @Deprecated
    public boolean SetGResourceExt( GlgObject glg_object,
					    String resource, double x,
					    double y, double z )
    {
	return glg_comp.SetGResource( glg_object, resource, x, y, z );
    }

    /**
     * Updates the given object instead of the component's default one used by the no-argument
     * Update.
     */
    public void Update( GlgObject glg_object )
    {
	glg_comp.Update( glg_object );
    }

    /**
     * Despite its different name, this calls the same one-argument Update.
     */
    @Deprecated
    public void UpdateGlg1Ext( GlgObject glg_object )
    {
	glg_comp.Update( glg_object );
    }

    /**
     * Print settings are forwarded in the same order as the drawing-level Print above.
     */
    public boolean Print( GlgObject glg_object, String file_name,
				  double page_width, double page_height,
				  double page_margin, double expand_factor,
				  boolean print_header, boolean landscape )
    {
	return glg_comp.Print( glg_object, file_name, page_width,
	    page_height, page_margin, expand_factor, print_header,
	    landscape );
    }

    /**
     * Unlike the other Ext methods, this calls this.Print rather than glg_comp, so a subclass that
     * overrides the eight-argument Print also changes PrintExt.
     */
    public boolean PrintExt( GlgObject glg_object, String file_name,
					 double width, double height,
					 double margin, double expand_factor,
					 boolean print_header, boolean landscape )
    {
	return Print( glg_object, file_name, width, height, margin,
	    expand_factor, print_header, landscape );
    }

    /**
     * The resource object is forwarded as given; whether it is copied is up to the component.
     */
    public boolean SetResourceFromObject( GlgObject glg_object,
						  String resource_name, GlgObject resource_object )
    {
	return glg_comp.SetResourceFromObject( glg_object, resource_name,
	    resource_object );
    }

    @Deprecated
    public boolean SetResourceFromObjectExt( GlgObject glg_object,
						     String resource_name, GlgObject resource_object )
    {
	return glg_comp.SetResourceFromObject( glg_object, resource_name,
	    resource_object );
    }

    /**
     * format and data are forwarded; the text is formatted by the component.
     */
    public boolean SetSResourceFromD( GlgObject glg_object,
					      String resource_name, String format, double data )
    {
	return glg_comp.SetSResourceFromD( glg_object, resource_name,
	    format, data );
    }

    @Deprecated
    public boolean SetSResourceFromDExt( GlgObject glg_object,
						 String resource_name, String format, double data )
    {
	return glg_comp.SetSResourceFromD( glg_object, resource_name,
	    format, data );
    }

    public boolean HasResourceObject( GlgObject glg_object,
					      String resource_name )
    {
	return glg_comp.HasResourceObject( glg_object, resource_name );
    }

    public int GetNumParents( GlgObject glg_object )
    {
	return glg_comp.GetNumParents( glg_object );
    }

    @Deprecated
    public int GetNumParentsExt( GlgObject glg_object )
    {
	return glg_comp.GetNumParents( glg_object );
    }

    /**
     * zoom_axis is a single char code passed to the component as is.
     */
    public boolean SetZoom( String resource_name, char zoom_axis,
				    double zoom )
    {
	return glg_comp.SetZoom( resource_name, zoom_axis, zoom );
    }

    public boolean IsDemoExt()
    {
	return glg_comp.IsDemoExt();
    }

    public boolean IsDemoInt()
    {
	return glg_comp.IsDemoInt();
    }

    /**
     * Both update-on-input switches return the component's boolean result unchanged.
     */
    public boolean SetAutoUpdateOnInput( boolean flag )
    {
	return glg_comp.SetAutoUpdateOnInput( flag );
    }

    public boolean SetInputUpdate( boolean input_update )
    {
	return glg_comp.SetInputUpdate( input_update );
    }

    /**
     * The listener type is an int code, and the returned Object comes from the component.
     */
    public Object AddListener( int listener_type, Object listener_data )
    {
	return glg_comp.AddListener( listener_type, listener_data );
    }

    /**
     * Empty here; a subclass overrides it to handle input messages for the viewport.
     */
    public void InputCallback( GlgObject viewport, GlgObject message_obj )
    {}

    /**
     * Empty; param_array and array_size are not read by this class.
     */
    public void SelectCallback( GlgObject viewport,
	Object[] param_array, int array_size )
    {}

    /**
     * Trace and Trace2 callbacks are both empty, whatever values TraceEnabled and Trace2Enabled
     * hold.
     */
    public void TraceCallback( GlgObject viewport, GlgTraceData td )
    {}

    public void Trace2Callback( GlgObject viewport, GlgTraceData td )
    {}

    /**
     * Empty, so hierarchy events cause no action unless a subclass overrides this.
     */
    public void HierarchyCallback( GlgObject viewport,
	GlgHierarchyData hd )
    {}

    /**
     * There are two ReadyCallback overloads, with and without a viewport, and both are empty; a
     * subclass must override the one its caller uses.
     */
    public void ReadyCallback( GlgObject viewport )
    {}

    public void ReadyCallback()
    {}

    /**
     * HCallback, VCallback and UpdateCallback are empty as well.
     */
    public void HCallback( GlgObject viewport )
    {}

    public void VCallback( GlgObject viewport )
    {}

    public void UpdateCallback( GlgObject viewport )
    {}

    /**
     * Empty, so an href action does nothing here unless overridden.
     */
    public void HRefCallback( String href, int action_type )
    {}
}
