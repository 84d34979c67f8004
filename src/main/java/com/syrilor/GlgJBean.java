/*
 * Wraps a GlgBeanComponent inside a Swing applet so that a drawing can be placed and configured as
 * a bean. The constructor and deserialization both run BeanInit. BeanInit links the component back
 * to this applet, makes it the applet stub, calls its InitListeners and applies the enabled-flag
 * defaults. It then sets an 800 by 600 size, sets one config resource and installs a fresh content
 * pane. Nearly every public method after that forwards its arguments to the same glg_comp instance
 * and returns its result unchanged, and each deprecated Ext method routes to the same call as its
 * plain counterpart. The listener callbacks have empty bodies, so they act only where a subclass
 * overrides them.
 */
package com.syrilor;

import java.applet.Applet;
import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JApplet;

/**
 *  A lightweight component used to embed GLG Swing applications
 *  into a Java Bean-compliant development environment.
 *
 *  @see GlgObject
 */

public class GlgJBean extends JApplet
    implements GlgInputListener, GlgSelectListener, GlgTraceListener,
    GlgReadyListener, GlgHListener, GlgVListener, GlgHierarchyListener,
    GlgBeanInterface
{
    /**
     * Fixed at zero, so the stream's class check compares against this stated value rather than
     * against a UID computed from the shape of the class.
     */
    static final long serialVersionUID = 0L;

    /**
     * The single component that holds the drawing state and serves every delegating method below.
     * It is created during field initialization, before the constructor body runs, so BeanInit can
     * use it at once. It is not transient, so default serialization writes and restores it with
     * this applet, and readObject then relinks it by running BeanInit again.
     */
    public GlgBeanComponent glg_comp = new GlgBeanComponent();

    /** whether mouse Selection is enabled in the drawing
     */
    public boolean SelectEnabled;

    /** whether mouse Trace is enabled in the drawing
     */
    public boolean TraceEnabled;

    /** whether mouse Trace2 is enabled in the drawing
     */
    public boolean Trace2Enabled;

    /** whether Hierarchy processing is enabled in the drawing
     */
    public boolean HierarchyEnabled;

/**
 *  GlgJBean constructor
 */
    public GlgJBean()
    {
	// All setup lives in BeanInit so that readObject can repeat the same steps. Deserializing a
	// Serializable class does not run its own constructor, so without that second call a restored
	// instance would skip these steps.
	BeanInit();
    }

    /**
     * Order matters here. The back link and stub are set first, so the later SetDResource call and
     * the other calls on glg_comp run after the component is attached to this applet. The enabled
     * defaults are applied on every run, including the one after deserialization.
     */
    void BeanInit()
    {
	// Back reference from the component to this applet. It is rewritten on each BeanInit, so after
	// deserialization the restored component points at the restored applet.
	glg_comp.bean = this;
	// setStub takes an AppletStub, so glg_comp supplies the context, parameters and base URLs that
	// Applet methods such as getParameter and getDocumentBase read through the stub.
	setStub( glg_comp );

	// Repeated on each BeanInit, including the one in readObject, so listener setup on the
	// component runs again for a restored instance instead of resting only on what the stream
	// brought back.
	glg_comp.InitListeners();

	// Sets SelectEnabled and HierarchyEnabled to true and both trace flags to false. Because
	// readObject also calls BeanInit, any values read from the stream for these four flags are
	// replaced by these defaults.
	SetEnabledDefaults();

	// Starting size of 800 by 600. getPreferredSize returns the current size, so this is also the
	// preferred size until something resizes the applet.
	setSize( 800, 600 );


	// Sets a numeric resource to 1 through glg_comp before the content pane is installed. The
	// boolean result of SetDResource is not checked here.
	SetDResource( "$config/GlgSwingUsage", 1. );

	/* Set the content pane */
	GlgBeanContainer content_pane =
	    new GlgBeanContainer( this );

	// Replaces whatever content pane the applet had with a new GlgBeanContainer built around this
	// applet. readObject clears the old pane first, so its restored children do not linger once
	// this new pane is installed.
	setContentPane( content_pane );
    }

/**
 *  Returns whether mouse Selection is enabled in this drawing.
 *  @return whether mouse Selection is enabled in this drawing
 */
    public boolean GetSelectEnabled()
    {
	// Plain field read: the result is whatever the last SetSelectEnabled call or
	// SetEnabledDefaults left, and it is true right after construction.
	return SelectEnabled;
    }

/**
 *  Returns whether mouse Trace is enabled in this drawing.
 *  @return whether mouse Trace is enabled in this drawing
 */
    public boolean GetTraceEnabled()
    {
	// Plain field read. The value is false after BeanInit unless SetTraceEnabled has been called
	// since.
	return TraceEnabled;
    }

/**
 *  Returns whether mouse Trace2 is enabled in this drawing.
 *  @return whether mouse Trace2 is enabled in this drawing
 */
    public boolean GetTrace2Enabled()
    {
	// Plain field read. The value is false after BeanInit unless SetTrace2Enabled has been called
	// since.
	return Trace2Enabled;
    }

/**
 *  Returns whether hierarchy processing is enabled in this drawing.
 *  @return whether hierarchy processing is enabled in this drawing
 */
    public boolean GetHierarchyEnabled()
    {
	// Plain field read. The value is true after BeanInit unless SetHierarchyEnabled has been
	// called since.
	return HierarchyEnabled;
    }

/**
 *  Enables or disables mouse Selection in this drawing.
 *  This is a set function for the corresponding property.
 *  By default, SelectEnabled is set to true.
 *  @param new_value whether to enable mouse Selection in this drawing
 */
    public void SetSelectEnabled( boolean new_value )
    {
	// Only stores the flag. This method makes no call to glg_comp, so any effect on the drawing
	// depends on code that later reads the field.
	SelectEnabled = new_value;
    }

/**
 *  Enables or disables mouse Trace in this drawing.
 *  This is a set function for the corresponding property.
 *  By default, TraceEnabled is set to false.
 *  @param new_value whether to enable mouse Trace in this drawing
 */
    public void SetTraceEnabled( boolean new_value )
    {
	// Same pattern as SetSelectEnabled: a field write with no call to the component.
	TraceEnabled = new_value;
    }

/**
 *  Enables or disables mouse Trace2 in this drawing.
 *  This is a set function for the corresponding property.
 *  By default, Trace2Enabled is set to false.
 *  @param new_value whether to enable mouse Trace2 in this drawing
 */
    public void SetTrace2Enabled( boolean new_value )
    {
	// Field write only. Nothing in this class passes the value on to glg_comp.
	Trace2Enabled = new_value;
    }

/**
 *  Enables or disables hierarchy processing in this drawing.
 *  This is a set function for the corresponding property.
 *  By default, HierarchyEnabled is set to true.
 *  @param new_value whether to enable hierarchy processing in this drawing
 */
    public void SetHierarchyEnabled( boolean new_value )
    {
	// Field write only. A later BeanInit, such as the one during deserialization, sets it back to
	// true.
	HierarchyEnabled = new_value;
    }

    /**
     * Called only from BeanInit, so a new instance and a deserialized one both start with Select
     * and Hierarchy on and both Trace modes off.
     */
    void SetEnabledDefaults()
    {
	/* Set the enabled flags' defaults */
	SelectEnabled = true;
	HierarchyEnabled = true;
	TraceEnabled = false;
	Trace2Enabled = false;
    }


    /**
     * Private hook that ObjectInputStream calls when it reads this class's fields. It does the
     * work the constructor would otherwise do, because the constructor is not run on
     * deserialization.
     */
    private void readObject( ObjectInputStream s )
	throws ClassNotFoundException, IOException
    {
	// GlgObject.Init runs before any field is read from the stream, so it has already run when
	// glg_comp and the other members are rebuilt.
	GlgObject.Init();
	s.defaultReadObject(); // Initialize all the non-transient members
	// Drops the child components restored in the old content pane before BeanInit() installs a
	// fresh content pane, so the old children do not stay alongside the new ones. The root pane
	// stays attached.
	getContentPane().removeAll();
	// Repeats the constructor's setup on the restored fields: it relinks glg_comp and resets the
	// stub, the enabled flags and the size, then installs a new content pane.
	BeanInit();
    }

    /**
     * The applet is made displayable by JApplet first, and only then is glg_comp told, so the
     * component is notified after the applet itself has been set up for display.
     */
    public void addNotify()
    {
	super.addNotify();
	// addNotify is passed on so that the component also learns the applet has become displayable.
	glg_comp.addNotify();
    }

    /**
     * Same order as addNotify: the applet is made undisplayable first, and glg_comp is notified
     * afterward.
     */
    public void removeNotify()
    {
	super.removeNotify();
	glg_comp.removeNotify();
    }

    public Dimension getMinimumSize()
    {
	// A new 5 by 5 Dimension is built on each call, so a caller that changes the returned object
	// does not affect later results.
	return new Dimension( 5, 5 );
    }

    public Dimension getPreferredSize()
    {
	// Reports the current size rather than a fixed one, so layouts see 800 by 600 after BeanInit
	// and whatever size was last set after that.
	return getSize();
    }

    public String getAppletInfo()
    {
	// Applet info and parameter info both come from glg_comp, which also acts as the stub.
	return glg_comp.getAppletInfo();
    }

    public String[][]getParameterInfo()
    {
	return glg_comp.getParameterInfo();
    }

    public void start()
    {
	// The lifecycle calls start, stop and destroy go only to glg_comp. The JApplet superclass
	// versions are not called from these overrides.
	glg_comp.start();
    }

    public void stop()
    {
	glg_comp.stop();
    }

    public void destroy()
    {
	// Passed to the component, which owns whatever must be released when the applet is destroyed.
	glg_comp.destroy();
    }

    public Applet SetParentApplet( Applet parent_applet )
    {
	// Returns whatever glg_comp returns for the new parent applet; this class keeps no reference
	// of its own.
	return glg_comp.SetParentApplet( parent_applet );
    }

    public String GetFullPath( String relative_path )
    {
	// The relative path is resolved by glg_comp and the result is returned as it is.
	return glg_comp.GetFullPath( relative_path );
    }

    public void PrintToJavaConsole( String msg)
    {
	glg_comp.PrintToJavaConsole(msg);
    }

    public boolean SetSyncLoading( boolean new_value )
    {
	// The boolean result comes from glg_comp, not from any field in this class.
	return glg_comp.SetSyncLoading( new_value );
    }

    public void resize_viewport ( boolean new_value )
    {
	// Lower-case name that differs from the other setters; the flag is forwarded unchanged.
	glg_comp.resize_viewport ( new_value );
    }

    public void SetDrawingURL( String new_value )
    {
	// The drawing source setters from here through SetCharsetName store nothing in this class.
	// Each value goes straight to glg_comp, and the matching getters read it back from there.
	glg_comp.SetDrawingURL( new_value );
    }

    public void SetDrawingFile( String new_value )
    {
	glg_comp.SetDrawingFile( new_value );
    }

    public void SetDrawingName( String new_value )
    {
	glg_comp.SetDrawingName( new_value );
    }

    public void SetDrawingResource( Object new_value )
    {
	// Takes an Object rather than a String and forwards it without any type check here.
	glg_comp.SetDrawingResource( new_value );
    }

    public void SetSetupDataURL( String new_value )
    {
	glg_comp.SetSetupDataURL( new_value );
    }

    public void SetDataURL( String new_value )
    {
	glg_comp.SetDataURL( new_value );
    }

    public void SetUpdatePeriod( double new_value )
    {
	// The period is forwarded as given. Any range rules on it are applied inside glg_comp, not
	// here.
	glg_comp.SetUpdatePeriod( new_value );
    }

    public void SetTraceHRef( boolean new_value )
    {
	glg_comp.SetTraceHRef( new_value );
    }

    public void SetHRefTarget( String new_value )
    {
	glg_comp.SetHRefTarget( new_value );
    }

    public void SetCharsetName( String new_value )
    {
	glg_comp.SetCharsetName( new_value );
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

    public void SetIgnoreErrors( boolean new_value )
    {
	// Forwarded flag. GetIgnoreErrors reads the value back from the component.
	glg_comp.SetIgnoreErrors( new_value );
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

    public void SetCustomProperties( Object new_value )
    {
	// An opaque Object handed through both ways. GetCustomProperties returns whatever glg_comp
	// holds for it.
	glg_comp.SetCustomProperties( new_value );
    }

    public Object GetCustomProperties()
    {
	return glg_comp.GetCustomProperties();
    }

    public boolean GetJavaLog()
    {
	// The three log flags are read and written directly on fields of glg_comp, so getting or
	// setting them calls no method on the component.
	return glg_comp.JavaLog;
    }

    public void SetJavaLog( boolean new_value )
    {
	// Direct field write, with no notification to the component.
	glg_comp.JavaLog = new_value;
    }

    public boolean GetResourceLog()
    {
	return glg_comp.ResourceLog;
    }

    public void SetResourceLog( boolean new_value )
    {
	// Direct field write, like SetJavaLog.
	glg_comp.ResourceLog = new_value;
    }

    public boolean GetAPILog()
    {
	return glg_comp.APILog;
    }

    public void SetAPILog( boolean new_value )
    {
	// Direct field write, like the other log setters.
	glg_comp.APILog = new_value;
    }

    public String GetHResource0()
    {
	// The ten H and V getters return the string last stored by the matching setter, or whatever
	// glg_comp held before any setter call.
	return glg_comp.HResource0;
    }

    public void SetHResource0( String new_value )
    {
	// First stores the string in the glg_comp field that GetHResource0 returns.
	glg_comp.HResource0 = new_value;
	// Then passes the same string to SetResource with true. All ten H and V setters follow these
	// two steps and differ only in which field they write.
	glg_comp.SetResource( new_value, true );
    }

    public String GetHResource1()
    {
	return glg_comp.HResource1;
    }

    public void SetHResource1( String new_value )
    {
	glg_comp.HResource1 = new_value;
	// Same two steps as SetHResource0, applied to HResource1.
	glg_comp.SetResource( new_value, true );
    }

    public String GetHResource2()
    {
	return glg_comp.HResource2;
    }

    public void SetHResource2( String new_value )
    {
	glg_comp.HResource2 = new_value;
	// Same two steps, applied to HResource2.
	glg_comp.SetResource( new_value, true );
    }

    public String GetHResource3()
    {
	return glg_comp.HResource3;
    }

    public void SetHResource3( String new_value )
    {
	glg_comp.HResource3 = new_value;
	// Same two steps, applied to HResource3.
	glg_comp.SetResource( new_value, true );
    }

    public String GetHResource4()
    {
	return glg_comp.HResource4;
    }

    public void SetHResource4( String new_value )
    {
	glg_comp.HResource4 = new_value;
	// Same two steps, applied to HResource4.
	glg_comp.SetResource( new_value, true );
    }

    public String GetVResource0()
    {
	return glg_comp.VResource0;
    }

    public void SetVResource0( String new_value )
    {
	glg_comp.VResource0 = new_value;
	// The V setters mirror the H setters: store the string in VResource0, then pass it to
	// SetResource with true.
	glg_comp.SetResource( new_value, true );
    }

    public String GetVResource1()
    {
	return glg_comp.VResource1;
    }

    public void SetVResource1( String new_value )
    {
	glg_comp.VResource1 = new_value;
	// Same two steps, applied to VResource1.
	glg_comp.SetResource( new_value, true );
    }

    public String GetVResource2()
    {
	return glg_comp.VResource2;
    }

    public void SetVResource2( String new_value )
    {
	glg_comp.VResource2 = new_value;
	// Same two steps, applied to VResource2.
	glg_comp.SetResource( new_value, true );
    }

    public String GetVResource3()
    {
	return glg_comp.VResource3;
    }

    public void SetVResource3( String new_value )
    {
	glg_comp.VResource3 = new_value;
	// Same two steps, applied to VResource3.
	glg_comp.SetResource( new_value, true );
    }

    public String GetVResource4()
    {
	return glg_comp.VResource4;
    }

    public void SetVResource4( String new_value )
    {
	glg_comp.VResource4 = new_value;
	// Same two steps, applied to VResource4.
	glg_comp.SetResource( new_value, true );
    }

    public boolean IsReady()
    {
	// Readiness is decided by glg_comp; this class keeps no ready state of its own.
	return glg_comp.IsReady();
    }

    public int GetPaintCount()
    {
	// The count is kept by glg_comp and returned as it is.
	return glg_comp.GetPaintCount();
    }

    public double GetDResource( String resource_name )
    {
	// The name-only resource and tag accessors from here to HasTagObject take no object argument,
	// unlike the overloads further down, and leave the choice of target object to glg_comp.
	return glg_comp.GetDResource( resource_name );
    }

    public String GetSResource( String resource_name )
    {
	return glg_comp.GetSResource( resource_name );
    }

    public GlgPoint GetGResource( String resource_name )
    {
	// Returns the GlgPoint that glg_comp returns, whether or not it is shared with the drawing.
	return glg_comp.GetGResource( resource_name );
    }

    public double GetXResource( String resource_name )
    {
	return glg_comp.GetXResource( resource_name );
    }

    public double GetYResource( String resource_name )
    {
	return glg_comp.GetYResource( resource_name );
    }

    public double GetZResource( String resource_name )
    {
	return glg_comp.GetZResource( resource_name );
    }

    public boolean SetDResource( String resource_name, double value )
    {
	// Overload without the notify argument. BeanInit uses this form for its config resource.
	return glg_comp.SetDResource( resource_name, value );
    }

    public boolean SetDResource( String resource_name, double value,
				 boolean notify )
    {
	// The notify argument is passed through unchanged; its effect is decided inside glg_comp.
	return glg_comp.SetDResource( resource_name, value, notify );
    }

    public boolean SetSResource( String resource_name, String value )
    {
	return glg_comp.SetSResource( resource_name, value );
    }

    public boolean SetSResource( String resource_name, String value,
				 boolean notify )
    {
	return glg_comp.SetSResource( resource_name, value, notify );
    }

    public boolean SetGResource( String resource_name, double x, double y,
				 double z )
    {
	// The three coordinates are forwarded in x, y, z order.
	return glg_comp.SetGResource( resource_name, x, y, z );
    }

    public boolean SetGResource( String resource_name, double x, double y,
				 double z, boolean notify  )
    {
	return glg_comp.SetGResource( resource_name, x, y, z, notify );
    }

    public boolean HasResourceObject( String resource_name )
    {
	return glg_comp.HasResourceObject( resource_name );
    }

    public double GetDTag( String tag )
    {
	return glg_comp.GetDTag( tag );
    }

    public String GetSTag( String tag )
    {
	return glg_comp.GetSTag( tag );
    }

    public boolean SetDTag( String tag, double value, boolean notify )
    {
	// The tag setters each take an explicit notify flag and forward it as given.
	return glg_comp.SetDTag( tag, value, notify );
    }

    public boolean SetSTag( String tag, String value, boolean notify )
    {
	return glg_comp.SetSTag( tag, value, notify );
    }

    public boolean SetGTag( String tag, GlgPoint point, boolean notify )
    {
	return glg_comp.SetGTag( tag, point, notify );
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

    public void Update()
    {
	// Update, Reset and Bell take no arguments here and act through glg_comp alone.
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

    public boolean Print( String transform_name, double left_margin,
	double right_margin, double top_margin, double bottom_margin,
	boolean keep_aspect, boolean show_setup_dialog )
    {
	// The margins are forwarded in the same left, right, top, bottom order as the parameters.
	return glg_comp.Print( transform_name, left_margin, right_margin,
	    top_margin, bottom_margin, keep_aspect, show_setup_dialog );
    }

    public String CreateIndexedName( String name, int index )
    {
	// Builds the indexed name in glg_comp. Nothing is formatted in this class.
	return glg_comp.CreateIndexedName( name, index );
    }

    public boolean IsDemo()
    {
	// The demo checks all come from glg_comp.
	return glg_comp.IsDemo();
    }

    public GlgObject GetDrawingObject()
    {
	return glg_comp.GetDrawingObject();
    }

    public GlgObject GetViewport()
    {
	return glg_comp.GetViewport();
    }

    /** Deprecated, use GetViewport(). */
    @Deprecated
    public GlgObject GetViewportExt()
    {
	// Old name kept for compatibility: it makes the same call as GetViewport, so both names give
	// identical results.
	return glg_comp.GetViewport();
    }

    public boolean SetDrawingObject( GlgObject bundle )
    {
	return glg_comp.SetDrawingObject( bundle );
    }

    public boolean SetViewport( GlgObject bundle )
    {
	return glg_comp.SetViewport( bundle );
    }

    /** Deprecated, use SetViewport(). */
    @Deprecated
    public boolean SetViewportExt( GlgObject bundle )
    {
	// Same call as SetViewport, returning the same result.
	return glg_comp.SetViewport( bundle );
    }

    public GlgObject LoadWidget( String file_name, int load_mode )
    {
	// load_mode is forwarded as a raw int and not checked here.
	return glg_comp.LoadWidget( file_name, load_mode );
    }

    /** Deprecated, use LoadWidget(). */
    @Deprecated
    public GlgObject LoadWidgetExt( String file_name, int load_mode )
    {
	// Compatibility name: same forwarding as the two-argument LoadWidget.
	return glg_comp.LoadWidget( file_name, load_mode );
    }

    public GlgObject LoadWidget( String file_name, int load_mode,
	String coord_system )
    {
	// The coordinate system name is passed through as given.
	return glg_comp.LoadWidget( file_name, load_mode, coord_system );
    }

    /** Deprecated, use LoadWidget(). */
    @Deprecated
    public GlgObject LoadWidgetExt( String file_name, int load_mode,
	String coord_system )
    {
	return glg_comp.LoadWidget( file_name, load_mode, coord_system );
    }

    public GlgObject LoadWidget( GlgObject init_bundle )
    {
	return glg_comp.LoadWidget( init_bundle );
    }

    /** Deprecated, use LoadWidget(). */
    @Deprecated
    public GlgObject LoadWidgetExt( GlgObject init_bundle )
    {
	return glg_comp.LoadWidget( init_bundle );
    }

    public void InitialDraw( GlgObject init_bundle )
    {
	// InitialDraw, SetupHierarchy and ResetHierarchy each forward the bundle without inspecting
	// it.
	glg_comp.InitialDraw( init_bundle );
    }

    /** Deprecated, use InitialDraw(). */
    @Deprecated
    public void InitialDrawExt( GlgObject init_bundle )
    {
	glg_comp.InitialDraw( init_bundle );
    }

    public void SetupHierarchy( GlgObject init_bundle )
    {
	glg_comp.SetupHierarchy( init_bundle );
    }

    /** Deprecated, use SetupHierarchy(). */
    @Deprecated
    public void SetupHierarchyExt( GlgObject init_bundle )
    {
	glg_comp.SetupHierarchy( init_bundle );
    }

    public void ResetHierarchy( GlgObject init_bundle )
    {
	glg_comp.ResetHierarchy( init_bundle );
    }

    /** Deprecated, use ResetHierarchy(). */
    @Deprecated
    public void ResetHierarchyExt( GlgObject init_bundle )
    {
	glg_comp.ResetHierarchy( init_bundle );
    }

    public GlgObject CopyObject( GlgObject init_bundle )
    {
	return glg_comp.CopyObject( init_bundle );
    }

    /** Deprecated, use CopyObject(). */
    @Deprecated
    public GlgObject CopyObjectExt( GlgObject init_bundle )
    {
	return glg_comp.CopyObject( init_bundle );
    }

    public GlgObject CloneObject( GlgObject init_bundle, int clone_level )
    {
	// clone_level is forwarded as a raw int and not checked here.
	return glg_comp.CloneObject( init_bundle, clone_level );
    }

    /** Deprecated, use CloneObject(). */
    @Deprecated
    public GlgObject CloneObjectExt( GlgObject init_bundle, int clone_level )
    {
	return glg_comp.CloneObject( init_bundle, clone_level );
    }

    public GlgObject LoadObject( String file_name, int load_mode )
    {
	// Loading and saving are both done by glg_comp. These methods only pick the overload that
	// matches the arguments given.
	return glg_comp.LoadObject( file_name, load_mode );
    }

    /** Deprecated, use LoadObject(). */
    @Deprecated
    public GlgObject LoadObjectExt( String file_name, int load_mode )
    {
	return glg_comp.LoadObject( file_name, load_mode );
    }

    public GlgObject LoadObject( String file_name, int load_mode,
	String coord_system )
    {
	return glg_comp.LoadObject( file_name, load_mode, coord_system );
    }

    /** Deprecated, use LoadObject(). */
    @Deprecated
    public GlgObject LoadObjectExt( String file_name, int load_mode,
	String coord_system )
    {
	return glg_comp.LoadObject( file_name, load_mode, coord_system );
    }

    public boolean SaveObject( GlgObject object, String file_name )
    {
	return glg_comp.SaveObject( object, file_name );
    }

    /** Deprecated, use SaveObject(). */
    @Deprecated
    public boolean SaveObjectExt( GlgObject object, String file_name )
    {
	return glg_comp.SaveObject( object, file_name );
    }

    public boolean SaveObject( GlgObject object, String file_name,
	String coord_system )
    {
	return glg_comp.SaveObject( object, file_name, coord_system );
    }

    /** Deprecated, use SaveObject(). */
    @Deprecated
    public boolean SaveObjectExt( GlgObject object, String file_name,
	String coord_system )
    {
	return glg_comp.SaveObject( object, file_name, coord_system );
    }

    public boolean AddObjectToTop( GlgObject object, Object init_bundle )
    {
	// The container edit methods from here through ReorderElement each forward the target object,
	// the element and any index to the component, and return its boolean or object result.
	return glg_comp.AddObjectToTop( object, init_bundle );
    }

    /** Deprecated, use AddObjectToTop(). */
    @Deprecated
    public boolean AddObjectToTopExt( GlgObject object, Object init_bundle )
    {
	return glg_comp.AddObjectToTop( object, init_bundle );
    }

    public boolean AddObjectToBottom( GlgObject object, Object init_bundle )
    {
	return glg_comp.AddObjectToBottom( object, init_bundle );
    }

    /** Deprecated, use AddObjectToBottom(). */
    @Deprecated
    public boolean AddObjectToBottomExt( GlgObject object, Object init_bundle )
    {
	return glg_comp.AddObjectToBottom( object, init_bundle );
    }

    public boolean AddObjectAt( GlgObject object, Object init_bundle, int index )
    {
	// The index goes to glg_comp as given. Any bounds rule is applied there.
	return glg_comp.AddObjectAt( object, init_bundle, index );
    }

    /** Deprecated, use AddObjectAt(). */
    @Deprecated
    public boolean AddObjectAtExt( GlgObject object, Object init_bundle, int index )
    {
	return glg_comp.AddObjectAt( object, init_bundle, index );
    }

    public boolean AddObject( GlgObject object, Object init_bundle,
	int after, int attr )
    {
	return glg_comp.AddObject( object, init_bundle, after, attr );
    }

    /** Deprecated, use AddObject(). */
    @Deprecated
    public boolean AddObjectExt( GlgObject object, Object init_bundle,
	int after, int attr )
    {
	return glg_comp.AddObject( object, init_bundle, after, attr );
    }

    public boolean DeleteTopObject( GlgObject object )
    {
	return glg_comp.DeleteTopObject( object );
    }

    /** Deprecated, use DeleteTopObject(). */
    @Deprecated
    public boolean DeleteTopObjectExt( GlgObject object )
    {
	return glg_comp.DeleteTopObject( object );
    }

    public boolean DeleteBottomObject( GlgObject object )
    {
	return glg_comp.DeleteBottomObject( object );
    }

    /** Deprecated, use DeleteBottomObject(). */
    @Deprecated
    public boolean DeleteBottomObjectExt( GlgObject object )
    {
	return glg_comp.DeleteBottomObject( object );
    }

    public boolean DeleteObjectAt( GlgObject object, int index )
    {
	return glg_comp.DeleteObjectAt( object, index );
    }

    /** Deprecated, use DeleteObjectAt(). */
    @Deprecated
    public boolean DeleteObjectAtExt( GlgObject object, int index )
    {
	return glg_comp.DeleteObjectAt( object, index );
    }

    public boolean DeleteObject( GlgObject object, Object init_bundle )
    {
	return glg_comp.DeleteObject( object, init_bundle );
    }

    /** Deprecated, use DeleteObject(). */
    @Deprecated
    public boolean DeleteObjectExt( GlgObject object, Object init_bundle )
    {
	return glg_comp.DeleteObject( object, init_bundle );
    }

    public boolean DeleteObject( GlgObject object, Object init_bundle,
	int after, int count )
    {
	// after and count are forwarded as given.
	return glg_comp.DeleteObject( object, init_bundle, after, count );
    }

    /** Deprecated, use DeleteObject(). */
    @Deprecated
    public boolean DeleteObjectExt( GlgObject object, Object init_bundle,
	int after, int count )
    {
	return glg_comp.DeleteObject( object, init_bundle, after, count );
    }

    public Object FindObject( GlgObject object, Object init_bundle,
	int start_index, Object monitor )
    {
	// start_index and monitor are passed through unchanged to the component's search.
	return glg_comp.FindObject( object, init_bundle, start_index, monitor );
    }

    /** Deprecated, use FindObject(). */
    @Deprecated
    public Object FindObjectExt( GlgObject object, Object init_bundle,
	int start_index, Object monitor )
    {
	return glg_comp.FindObject( object, init_bundle, start_index, monitor );
    }

    public Object FindNamedObject( GlgObject object, String init_bundle )
    {
	return glg_comp.FindNamedObject( object, init_bundle );
    }

    /** Deprecated, use FindNamedObject(). */
    @Deprecated
    public Object FindNamedObjectExt( GlgObject object, String init_bundle )
    {
	return glg_comp.FindNamedObject( object, init_bundle );
    }

    public boolean ContainsObject( GlgObject object, Object init_bundle )
    {
	return glg_comp.ContainsObject( object, init_bundle );
    }

    /** Deprecated, use ContainsObject(). */
    @Deprecated
    public boolean ContainsObjectExt( GlgObject object, Object init_bundle )
    {
	return glg_comp.ContainsObject( object, init_bundle );
    }

    public Object GetElement( GlgObject object, int index )
    {
	return glg_comp.GetElement( object, index );
    }

    /** Deprecated, use GetElement(). */
    @Deprecated
    public Object GetElementExt( GlgObject object, int index )
    {
	return glg_comp.GetElement( object, index );
    }

    public int GetIndex( GlgObject object, Object init_bundle )
    {
	// Returns the int that glg_comp returns for the element's position.
	return glg_comp.GetIndex( object, init_bundle );
    }

    /** Deprecated, use GetIndex(). */
    @Deprecated
    public int GetIndexExt( GlgObject object, Object init_bundle )
    {
	return glg_comp.GetIndex( object, init_bundle );
    }

    public GlgObject GetNamedObject( GlgObject object, String init_bundle )
    {
	return glg_comp.GetNamedObject( object, init_bundle );
    }

    /** Deprecated, use GetNamedObject(). */
    @Deprecated
    public GlgObject GetNamedObjectExt( GlgObject object, String init_bundle )
    {
	return glg_comp.GetNamedObject( object, init_bundle );
    }

    public boolean ReorderElement( GlgObject object, int src_index,
	int dst_index )
    {
	return glg_comp.ReorderElement( object, src_index, dst_index );
    }

    /** Deprecated, use ReorderElement(). */
    @Deprecated
    public boolean ReorderElementExt( GlgObject object, int src_index,
	int dst_index )
    {
	return glg_comp.ReorderElement( object, src_index, dst_index );
    }

    public void SetStart( GlgObject object )
    {
	// SetStart and SetEnd position the traversal that Iterate and IterateBack then step through on
	// the same object. All four calls forward to glg_comp.
	glg_comp.SetStart( object );
    }

    /** Deprecated, use SetStart(). */
    @Deprecated
    public void SetStartExt( GlgObject object )
    {
	glg_comp.SetStart( object );
    }

    public void SetEnd( GlgObject object )
    {
	glg_comp.SetEnd( object );
    }

    /** Deprecated, use SetEnd(). */
    @Deprecated
    public void SetEndExt( GlgObject object )
    {
	glg_comp.SetEnd( object );
    }

    public Object Iterate( GlgObject object )
    {
	// Each call returns the next element found by glg_comp for this object.
	return glg_comp.Iterate( object );
    }

    /** Deprecated, use Iterate(). */
    @Deprecated
    public Object IterateExt( GlgObject object )
    {
	return glg_comp.Iterate( object );
    }

    public Object IterateBack( GlgObject object )
    {
	return glg_comp.IterateBack( object );
    }

    /** Deprecated, use IterateBack(). */
    @Deprecated
    public Object IterateBackExt( GlgObject object )
    {
	return glg_comp.IterateBack( object );
    }

    public int GetSize( GlgObject object )
    {
	// Element count as reported by glg_comp.
	return glg_comp.GetSize( object );
    }

    /** Deprecated, use GetSize(). */
    @Deprecated
    public int GetSizeExt( GlgObject object )
    {
	return glg_comp.GetSize( object );
    }

    public boolean SetXform( GlgObject object, GlgObject init_bundle )
    {
	return glg_comp.SetXform( object, init_bundle );
    }

    /** Deprecated, use SetXform(). */
    @Deprecated
    public boolean SetXformExt( GlgObject object, GlgObject init_bundle )
    {
	return glg_comp.SetXform( object, init_bundle );
    }

    public GlgObject GetResourceObject( GlgObject object, String resource_name )
    {
	// The overloads from here on take an explicit GlgObject as the target, in place of the
	// name-only forms further up.
	return glg_comp.GetResourceObject( object, resource_name );
    }

    /** Deprecated, use GetResourceObject(). */
    @Deprecated
    public GlgObject GetResourceObjectExt( GlgObject object, String resource_name )
    {
	return glg_comp.GetResourceObject( object, resource_name );
    }

    public Object GetResource(GlgObject object, String resource_name )
    {
	return glg_comp.GetResource( object, resource_name );
    }

    /** Deprecated, use GetResource(). */
    @Deprecated
    public Object GetResourceExt(GlgObject object, String resource_name )
    {
	return glg_comp.GetResource( object, resource_name );
    }

    public boolean SetResourceObject(GlgObject object, String resource_name,
	GlgObject resource_object )
    {
	return glg_comp.SetResourceObject( object, resource_name, resource_object );
    }

    /** Deprecated, use SetResourceObject(). */
    @Deprecated
    public boolean SetResourceObjectExt(GlgObject object, String resource_name,
	GlgObject resource_object )
    {
	return glg_comp.SetResourceObject( object, resource_name, resource_object );
    }

    public boolean ConstrainObject( GlgObject object,
	GlgObject constraint_object )
    {
	return glg_comp.ConstrainObject( object, constraint_object );
    }

    /** Deprecated, use ConstrainObject(). */
    @Deprecated
    public boolean ConstrainObjectExt( GlgObject object,
	GlgObject constraint_object )
    {
	return glg_comp.ConstrainObject( object, constraint_object );
    }

    public boolean UnconstrainObject( GlgObject object )
    {
	return glg_comp.UnconstrainObject( object );
    }

    /** Deprecated, use UnconstrainObject(). */
    @Deprecated
    public boolean UnconstrainObjectExt( GlgObject object )
    {
	return glg_comp.UnconstrainObject( object );
    }

    public GlgObject SuspendObject( GlgObject object )
    {
	// The returned object is what ReleaseObject later takes as suspended_object.
	return glg_comp.SuspendObject( object);
    }

    /** Deprecated, use SuspendObject(). */
    @Deprecated
    public GlgObject SuspendObjectExt( GlgObject object )
    {
	return glg_comp.SuspendObject( object);
    }

    public void ReleaseObject(GlgObject object, GlgObject suspended_object )
    {
	// Takes the object returned by SuspendObject for the same target.
	glg_comp.ReleaseObject( object, suspended_object );
    }

    /** Deprecated, use ReleaseObject(). */
    @Deprecated
    public void ReleaseObjectExt(GlgObject object, GlgObject suspended_object )
    {
	glg_comp.ReleaseObject( object, suspended_object );
    }

    public GlgObject GetParent( GlgObject object )
    {
	return glg_comp.GetParent( object );
    }

    /** Deprecated, use GetParent(). */
    @Deprecated
    public GlgObject GetParentExt( GlgObject object )
    {
	return glg_comp.GetParent( object );
    }

    public void Inverse( GlgObject object )
    {
	glg_comp.Inverse( object );
    }

    /** Deprecated, use Inverse(). */
    @Deprecated
    public void InverseExt( GlgObject object )
    {
	glg_comp.Inverse( object );
    }

    /**
     * Object-scoped counterpart of GetDResource(String). Both forms forward to the matching
     * overload on glg_comp.
     */
    public double GetDResource( GlgObject object, String resource_name )
    {
	return glg_comp.GetDResource( object, resource_name );
    }

    /** Deprecated, use GetDResource(). */
    @Deprecated
    public double GetDResourceExt( GlgObject object, String resource_name )
    {
	return glg_comp.GetDResource( object, resource_name );
    }

    public String GetSResource( GlgObject object, String resource_name )
    {
	return glg_comp.GetSResource( object, resource_name );
    }

    /** Deprecated, use GetSResource(). */
    @Deprecated
    public String GetSResourceExt( GlgObject object, String resource_name )
    {
	return glg_comp.GetSResource( object, resource_name );
    }

    public GlgPoint GetGResource( GlgObject object, String resource_name )
    {
	return glg_comp.GetGResource( object, resource_name );
    }

    /** Deprecated, use GetGResource(). */
    @Deprecated
    public GlgPoint GetGResourceExt( GlgObject object, String resource_name )
    {
	return glg_comp.GetGResource( object, resource_name );
    }

    public double GetXResource( GlgObject object, String resource_name )
    {
	return glg_comp.GetXResource( object, resource_name );
    }

    /** Deprecated, use GetXResource(). */
    @Deprecated
    public double GetXResourceExt( GlgObject object, String resource_name )
    {
	return glg_comp.GetXResource( object, resource_name );
    }

    public double GetYResource( GlgObject object, String resource_name )
    {
	return glg_comp.GetYResource( object, resource_name );
    }

    /** Deprecated, use GetYResource(). */
    @Deprecated
    public double GetYResourceExt( GlgObject object, String resource_name )
    {
	return glg_comp.GetYResource( object, resource_name );
    }

    public double GetZResource( GlgObject object, String resource_name )
    {
	return glg_comp.GetZResource( object, resource_name );
    }

    /** Deprecated, use GetZResource(). */
    @Deprecated
    public double GetZResourceExt( GlgObject object, String resource_name )
    {
	return glg_comp.GetZResource( object, resource_name );
    }

    public boolean SetDResource( GlgObject object, String resource_name,
	double value )
    {
	return glg_comp.SetDResource( object, resource_name, value );
    }

    /** Deprecated, use SetDResource(). */
    @Deprecated
    public boolean SetDResourceExt( GlgObject object, String resource_name,
	double value )
    {
	return glg_comp.SetDResource( object, resource_name, value );
    }

    public boolean SetSResource( GlgObject object, String resource_name,
	String value )
    {
	return glg_comp.SetSResource( object, resource_name, value );
    }

    /** Deprecated, use SetSResource(). */
    @Deprecated
    public boolean SetSResourceExt( GlgObject object, String resource_name,
	String value )
    {
	return glg_comp.SetSResource( object, resource_name, value );
    }

    public boolean SetGResource( GlgObject object, String resource_name,
	double x, double y, double z )
    {
	return glg_comp.SetGResource( object, resource_name, x, y, z );
    }

    /** Deprecated, use SetGResource(). */
    @Deprecated
    public boolean SetGResourceExt( GlgObject object, String resource_name,
	double x, double y, double z )
    {
	return glg_comp.SetGResource( object, resource_name, x, y, z );
    }

    public void Update( GlgObject object )
    {
	// Object-scoped Update, separate from the no-argument form, which updates through glg_comp
	// without naming an object.
	glg_comp.Update( object );
    }

    /** Deprecated, use Update(). */
    @Deprecated
    public void UpdateGlg1Ext( GlgObject object )
    {
	// Compatibility name that does not follow the plain-name-plus-Ext pattern; it makes the same
	// call as Update(GlgObject).
	glg_comp.Update( object );
    }

    public boolean Print( GlgObject object, String object_name,
	double left_margin, double right_margin, double top_margin,
	double bottom_margin, boolean keep_aspect, boolean show_setup_dialog )
    {
	// The margins and flags are forwarded in parameter order.
	return glg_comp.Print( object, object_name, left_margin, right_margin,
	    top_margin, bottom_margin, keep_aspect, show_setup_dialog );
    }

    public boolean PrintExt( GlgObject object, String object_name,
	double left_margin, double right_margin, double top_margin,
	double bottom_margin, boolean keep_aspect, boolean show_setup_dialog )
    {
	// Unlike the other compatibility methods, this one calls this class's own Print rather than
	// glg_comp directly, so a subclass override of Print also changes what PrintExt does.
	return Print( object, object_name, left_margin, right_margin, top_margin,
	    bottom_margin, keep_aspect, show_setup_dialog );
    }

    public boolean SetResourceFromObject( GlgObject object,
	String resource_name, GlgObject from_object )
    {
	return glg_comp.SetResourceFromObject( object, resource_name, from_object );
    }

    /** Deprecated, use SetResourceFromObject(). */
    @Deprecated
    public boolean SetResourceFromObjectExt( GlgObject object,
	String resource_name, GlgObject from_object )
    {
	return glg_comp.SetResourceFromObject( object, resource_name, from_object );
    }

    public boolean SetSResourceFromD( GlgObject object, String resource_name,
	String pattern, double value )
    {
	// The pattern and number both go to glg_comp, which produces the string value.
	return glg_comp.SetSResourceFromD( object, resource_name, pattern, value );
    }

    /** Deprecated, use SetSResourceFromD(). */
    @Deprecated
    public boolean SetSResourceFromDExt( GlgObject object, String resource_name,
	String pattern, double value )
    {
	return glg_comp.SetSResourceFromD( object, resource_name, pattern, value );
    }

    public boolean HasResourceObject( GlgObject object,
	String resource_name )
    {
	return glg_comp.HasResourceObject( object, resource_name );
    }

    public int GetNumParents( GlgObject object )
    {
	return glg_comp.GetNumParents( object );
    }

    /** Deprecated, use GetNumParents(). */
    @Deprecated
    public int GetNumParentsExt( GlgObject object )
    {
	return glg_comp.GetNumParents( object );
    }

    public boolean SetZoom( String widget_name, char axis, double value )
    {
	// The axis character and zoom value are forwarded unchanged; this method does not check the
	// axis.
	return glg_comp.SetZoom( widget_name, axis, value );
    }

    public boolean IsDemoExt()
    {
	// IsDemoExt and IsDemoInt call their own methods on glg_comp, not IsDemo.
	return glg_comp.IsDemoExt();
    }

    public boolean IsDemoInt()
    {
	return glg_comp.IsDemoInt();
    }

    public boolean SetAutoUpdateOnInput( boolean new_value )
    {
	// Returns the boolean that glg_comp reports for the new setting.
	return glg_comp.SetAutoUpdateOnInput( new_value );
    }

    public boolean SetInputUpdate( boolean new_value )
    {
	return glg_comp.SetInputUpdate( new_value );
    }

    public Object AddListener( int type, Object listener )
    {
	// type is an int code passed with the listener. The result is whatever object glg_comp returns
	// for the registration.
	return glg_comp.AddListener( type, listener );
    }

    /**
     * Empty body that satisfies GlgInputListener, so any call that reaches it does nothing unless
     * a subclass overrides it.
     */
    public void InputCallback( GlgObject viewport, GlgObject message_object )
    {
    }

    /**
     * Empty. The selected elements and their count are ignored here.
     */
    public void SelectCallback( GlgObject viewport, Object[] elements,
	int num_elements )
    {
    }

    /**
     * Empty. The trace data is not read here.
     */
    public void TraceCallback( GlgObject viewport, GlgTraceData trace_data )
    {
    }

    /**
     * Empty, like TraceCallback.
     */
    public void Trace2Callback( GlgObject viewport, GlgTraceData trace_data )
    {
    }

    /**
     * Empty. The hierarchy data is not read here.
     */
    public void HierarchyCallback( GlgObject viewport, GlgHierarchyData hierarchy_data )
    {
    }

    /**
     * Two ReadyCallback overloads exist, one with a viewport and one without, and both are empty
     * here.
     */
    public void ReadyCallback( GlgObject viewport )
    {
    }

    public void ReadyCallback()
    {
    }

    /**
     * The H and V callbacks are empty, so these viewport calls do nothing here.
     */
    public void HCallback( GlgObject viewport )
    {
    }

    public void VCallback( GlgObject viewport )
    {
    }

    /**
     * Empty, so a call that reaches it has no effect unless a subclass overrides it.
     */
    public void UpdateCallback( GlgObject viewport )
    {
    }

    /**
     * Empty. The href and button number are ignored here.
     */
    public void HRefCallback( String href, int button )
    {
    }
}
