/*
 * Hosts a loaded graphics drawing, the viewport, inside a bean and acts as its applet stub and as
 * the listener for the drawing's input, selection, trace and hierarchy events. The lifecycle calls
 * start, stop, addNotify, removeNotify and destroy run inline, or are posted to the Swing event
 * thread when the bean has an applet context but no parent applet. Loading goes through
 * load_drawing, which drops the old drawing and then, once was_added is set, runs load_viewport to
 * pick a source and set_viewport to wire listeners, apply resources and update. A single timer
 * listener then waits for the first paint, runs the setup script, reads the data script and can
 * reload it every UpdatePeriod seconds. Most remaining methods forward resource, tag and container
 * calls to a given object or to the current viewport, returning false, null or zero when there is
 * neither.
 */
package com.syrilor;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Fields marked transient (stream, viewport, timers, listeners, readiness state) are not
 * serialized, and their initializers are not rerun on deserialization, so they come back false,
 * zero or null and the drawing has to be loaded again through the lifecycle calls.
 */
class GlgBeanComponent implements ActionListener,
				  GlgInputListener,
				  GlgSelectListener,
				  GlgTraceListener,
				  GlgHierarchyListener,
				  GlgErrorHandler,
				  AppletStub,
				  Serializable
{
    static final long serialVersionUID = 0;

    /**
     * Host bean that supplies the applet context, parameters, size, status line and listener
     * enable flags, and receives the ready, update and href callbacks; it becomes null in
     * null_bean, which destroy() uses to detect a repeated call.
     */
    GlgBeanInterface    bean;
    boolean		light_weight;
    /**
     * The four drawing sources are checked by load_viewport in the order URL, File, Name,
     * Resource, and the first non-empty one is used; a set DrawingObject overrides all of them.
     */
    String 		DrawingURL;
    String 		DrawingFile;
    String 		DrawingName;
    String 		DrawingResource;
    String 		DataURL;
    /**
     * The setup script is read once after the first paint of each load, before the first read of
     * DataURL.
     */
    String 		SetupDataURL;
    /**
     * Each H entry is a fragment appended to "set_value " and interpreted before SetupHierarchy;
     * empty entries are skipped by SetResource.
     */
    String 		HResource0;
    String 		HResource1;
    String 		HResource2;
    String 		HResource3;
    String 		HResource4;
    /**
     * V entries are applied the same way as H entries, but after SetupHierarchy.
     */
    String 		VResource0;
    String 		VResource1;
    String 		VResource2;
    String 		VResource3;
    String 		VResource4;
    /**
     * Reader over the script currently being read; null whenever no stream is open, and stop_data
     * and data_callback close it before dropping it.
     */
    transient BufferedReader DataStream;
    transient GlgObject viewport;
    /**
     * Caller-supplied drawing; when non-null load_viewport uses it as the viewport and loads
     * nothing from a path.
     */
    transient GlgObject DrawingObject;
    boolean		JavaLog;
    boolean		ResourceLog;
    boolean		APILog;
    boolean 		IgnoreErrors;

    /**
     * Reload period in seconds; only a positive value creates the data timer, whose delay is
     * (int)(UpdatePeriod*1000) milliseconds, so 2.5 gives 2500 ms.
     */
    double 	UpdatePeriod 	= 0.0;
    boolean	TraceHRef;
    String	HRefTarget 	= null;

    /**
     * Set by CallReady; cleared when a new drawing starts loading and when SetDataURL or
     * SetUpdatePeriod restart data reading.
     */
    transient boolean	IsReadyFlag;
    /**
     * Incremented once per "Window"/"FirstExposure" input event and compared with ReadyCount when
     * ReadyName is empty.
     */
    transient int	NumPaintEvents 	= 0;
    public int		ReadyCount 	= 1;
    public String       ReadyName	= null;
    /**
     * Upper bound in seconds for the wait for first paint; zero or negative, as with the default
     * -1, means wait without limit.
     */
    public double       ReadyWaitTime	= -1.;

    /**
     * Vector of GlgPropertyRecord applied by SetCustomProperties; reset to null whenever the
     * drawing source changes.
     */
    Vector		property_list;

    transient boolean	GotReadyName 	= false;
    /**
     * True while an href is shown in the status line with the hand cursor; set_viewport and the
     * no-href path of InputCallback clear it.
     */
    transient boolean   TraceMessage 	= false;
    transient String	LoadMessage;

    /**
     * Timer handles created through GlgSwing; actionPerformed tells them apart only by which field
     * is non-null, checking InitTimer first, then LoadTimer, and otherwise treating the tick as a
     * data reload.
     */
    transient Object 	LoadTimer 	= null;
    transient Object 	DataTimer 	= null;
    transient Object 	InitTimer 	= null;

    /**
     * Tick count for the init and load timers, used to blink status messages and reset whenever
     * one of those timers starts.
     */
    transient int	counter 	= 0;
    transient long	start_time;

    transient GlgSelectListener SelectListener;
    transient GlgInputListener InputListener;
    transient GlgTraceListener TraceListener;
    transient GlgTraceListener Trace2Listener;
    transient GlgHierarchyListener HierarchyListener;
    transient GlgReadyListener ReadyListener;
    transient GlgHListener HListener;
    transient GlgVListener VListener;

    /**
     * When set, lifecycle calls run inline, parse_settings skips bean parameters and no
     * status-line timers are created.
     */
    transient Applet	parent_applet;
    /**
     * load_drawing only loads while this is true, so a drawing exists only between AddNotify and
     * RemoveNotify.
     */
    transient boolean	was_added 	= false;
    /**
     * Set by Stop and cleared after loading; start_data, data_callback and CallReady check it to
     * stop reading and skip callbacks.
     */
    transient boolean	stopped 	= false;

    transient boolean	first_time 	= true;

    /**
     * When true, drawing loads and URL opens run under GlgObject.Lock after a GC and finalization
     * pass.
     */
    transient boolean	SyncLoading 	= true;
    /**
     * When true, InputCallback updates the viewport after every input event except "CustomEvent".
     */
    boolean		InputUpdates 	= true;
    String		CharsetName;

    /**
     * Path and resource strings start as "" rather than null; GlgObject.Init() runs on every
     * construction.
     */
    GlgBeanComponent()
    {
        light_weight    = false;

        // initialize non-null string variables
        DrawingURL 	= "";
        DrawingFile 	= "";
        DrawingName 	= "";
        DrawingResource = "";
        SetupDataURL 	= "";
        DataURL 	= "";
        HResource0 	= "";
	HResource1 	= "";
	HResource2 	= "";
	HResource3 	= "";
	HResource4 	= "";
	VResource0 	= "";
	VResource1 	= "";
	VResource2 	= "";
	VResource3 	= "";
	VResource4 	= "";

	HRefTarget	= "";
	CharsetName	= "";

        GlgObject.Init();
    }

    /**
     * The AppletStub methods delegate to parent_applet and return false or null when there is
     * none.
     */
    public boolean isActive()
    {
	if( parent_applet != null )
	  return parent_applet.isActive();
	return false;
    }

    public java.net.URL getDocumentBase()
    {
	if( parent_applet != null )
	  return parent_applet.getDocumentBase();
	return null;
    }

    public java.net.URL getCodeBase()
    {
	if( parent_applet != null )
	  return parent_applet.getCodeBase();
	return null;
    }

    /**
     * Always null; parse_settings reads parameters through bean.getParameter instead.
     */
    public String getParameter( String name ) { return null; }

    public AppletContext getAppletContext()
    {
	if( parent_applet != null )
	  return parent_applet.getAppletContext();
	return null;
    }

    public void appletResize( int width, int height ) {}

    /**
     * Returns the previously set applet, which may be null.
     */
    Applet SetParentApplet( Applet applet )
    {
        Applet applet1 = parent_applet;
	parent_applet = applet;
	return applet1;
    }

    // Log a message to the standard output
    void LogJavaMessage( String message )
    {
        System.out.println( "GlgApplet: "+ message );
    }

    // Log a message to the standard output
    void LogAPIMessage( String message )
    {
	System.out.println( "GlgApplet API: "+ message );
    }

    // Log a message to the standard output
    void LogResourceMessage( String message )
    {
	// Uses the same prefix as LogJavaMessage, so resource lines differ only by their "Script
	// command:" text.
	System.out.println( "GlgApplet: "+ message );
    }

    // Return general information about the applet
    String getAppletInfo()
    {
	return "Acme Real-Time Dynamic Graphics Bean, v. 4.1, "+
	    					   "support@acme.example";
    }

    // Return parameters to be accepted by the applet
    String[][] getParameterInfo()
    {
	// Each row is name, type and description, as Applet.getParameterInfo expects.
	String param_info[][] = {
	    { "DrawingURL", "String", 	"URL of the GLG drawing to display." },
	    { "DrawingFile", "String", 	"Filename of the GLG drawing to display." },
	    { "DrawingName", "String", 	"GLG drawing to display (filename or URL)." },
	    { "DrawingResource", "String",
	                           "Name of a resource drawing in a jar file" },
	    { "CharsetName", "String",
				   "Name of a charset for decoding strings when the drawing is loaded" },
	    { "SetupDataURL", "String", "Setup data script URL" },
	    { "DataURL", "String", 	"Data script URL" },
            { "UpdatePeriod", "double", "Update period for reloading DataURL" },
	    { "TraceHRef", "boolean",  	"Enables tracing hot spots for hrefs" },
	    { "HRefTarget", "boolean", 	"Defines target for showing hrefs" },
            { "IgnoreErrors", "boolean", "Set to true to disable error messages" },
            { "JavaLog", "boolean", 	"Enables debugging output to Java console" },
	    { "ResourceLog", "boolean",
			           "Enables debugging output for resource setting" },
            { "APILog", "boolean", 	"Enables debugging output for API calls" },
	    { "ReadyCount", "int",
			           "Number of paint events to wait for" },
            { "ReadyName", "String",
		                   "Name of the viewport to wait for the paint event from" },
            { "ReadyWaitTime", "double",
				   "Max waiting period for first paint (sec)" }
	};
	return param_info;
    }

    /**
     * Posted to the event thread by the lowercase lifecycle methods; stage 0 to 4 select Start,
     * Stop, AddNotify, RemoveNotify and Destroy, and any other value reports an error with code 1.
     * Its own bean field is this component, not the outer host bean.
     */
    class GlgStartStop implements Runnable
    {
	GlgBeanComponent bean;
	int stage;

	public GlgStartStop( GlgBeanComponent bean, int stage )
	{
	    this.bean = bean;
	    this.stage = stage;
	}

	public void run()  // Invoked on the event dispatch thread.
	{
	    switch( stage )
	    {
	    case 0: bean.Start();
                break;

            case 1: bean.Stop();
                break;

            case 2: bean.AddNotify();
                break;

            case 3: bean.RemoveNotify();
                break;

            case 4: bean.Destroy();
                break;

	    default: GlgGlobal.ErrorHandler("Invalid StartStop timer case.", 1, null);
	    }
	}
    }

    /**
     * With an applet context and no parent applet the call is queued with invokeLater, which runs
     * queued runnables in posting order, so a stop posted after a start runs after it; otherwise
     * Start runs at once on the caller's thread.
     */
    void start()
    {
	if( parent_applet == null && bean.getAppletContext() != null )
	  SwingUtilities.invokeLater( new GlgStartStop( this, 0 ) );
	else
	  Start();
    }

    void stop()
    {
	if( parent_applet == null && bean.getAppletContext() != null )
	  SwingUtilities.invokeLater( new GlgStartStop( this, 1 ) );
	else
	  Stop();
    }

    void addNotify()
    {
	if( parent_applet == null && bean.getAppletContext() != null )
	  SwingUtilities.invokeLater( new GlgStartStop( this, 2 ) );
	else
	  AddNotify();
    }

    /**
     * bean can already be null here after Destroy, in which case RemoveNotify runs inline instead
     * of being queued.
     */
    void removeNotify()
    {
	if( bean != null && parent_applet == null &&
					        bean.getAppletContext() != null )
	  SwingUtilities.invokeLater( new GlgStartStop( this, 3 ) );
	else
	  RemoveNotify();
    }

    /**
     * A null bean means Destroy has already run; the call is reported with code 2 and ignored.
     */
    void destroy()
    {
	if( bean == null )
	{
	    GlgGlobal.ErrorHandler("Ignoring repeated destroy() call.", 2, null);
	    return;
	}

	if( parent_applet == null && bean.getAppletContext() != null )
	  SwingUtilities.invokeLater( new GlgStartStop( this, 4 ) );
	else
	  Destroy();
    }

    /**
     * Global font defaults are overwritten once, on the first start only, and only in the
     * applet-context case. Parameters are parsed before load_drawing so the load uses them; the
     * load itself happens only if was_added is already set.
     */
    void Start()
    {
	if( first_time )
	{
	    first_time = false;

	    if( parent_applet == null &&
		          bean.getAppletContext() != null )
	    {
		((GlgDDataValue)GlgGlobal.DefaultNumFontTypes).value = 12.;
		((GlgDDataValue)GlgGlobal.DefaultNumFontSizes).value = 7.;

		((GlgSDataValue)GlgGlobal.DefaultFontFile).value = "";
		((GlgSDataValue)GlgGlobal.DefaultFontURL).value = "";
		((GlgSDataValue)GlgGlobal.DefaultPSFontFile).value = "";
		((GlgSDataValue)GlgGlobal.DefaultPSFontURL).value = "";
	    }
	}

	parse_settings();
	load_drawing();

	// Cleared here as well because load_drawing sets it only when it actually loads.
	stopped = false;
    }

    /**
     * The drawing is destroyed before stopped is set, and the flag then keeps start_data and
     * data_callback from reading again.
     */
    void Stop()
    {
	if( JavaLog )
	{
	    LogJavaMessage( "Stop." );
	}
	destroy_drawing();
	stopped = true;
    }

    void AddNotify()
    {
	// The flag must be set before load_drawing, which loads nothing while it is false.
	was_added = true;
	load_drawing();
    }

    void RemoveNotify()
    {
	// Cleared first so nothing reloads until the component is added again.
	was_added = false;
	destroy_drawing();
    }

    void Destroy()
    {
	// Stop releases timers and the drawing before the references are dropped.
	Stop();
	null_bean();
    }

    /**
     * After this, methods that use bean must not be called; destroy() detects the state and
     * returns early.
     */
    void null_bean()
    {
        bean 	        	= null;
	DrawingURL 		= null;
	DrawingFile 		= null;
	DrawingName 		= null;
	DrawingResource 	= null;
	DataURL 	 	= null;
	SetupDataURL 	 	= null;
	HResource0 	 	= null;
	HResource1 	 	= null;
	HResource2 	 	= null;
	HResource3 	 	= null;
	HResource4 	 	= null;
	VResource0 	 	= null;
	VResource1 	 	= null;
	VResource2 	 	= null;
	VResource3 	 	= null;
	VResource4 	 	= null;

	viewport		= null;
	ReadyName		= null;
	DataStream		= null;
	LoadMessage	 	= null;
	LoadTimer		= null;
	DataTimer		= null;
	InitTimer		= null;
	SelectListener		= null;
	InputListener		= null;
	TraceListener		= null;
	Trace2Listener		= null;
	HierarchyListener	= null;
	ReadyListener		= null;
	HListener		= null;
	VListener		= null;
	HRefTarget		= null;
	parent_applet		= null;
	CharsetName 		= null;
    }

    void parse_settings()
    {
	// Returns without reading when a parent applet supplies the settings or when there is no
	// applet context.
	if( parent_applet != null || bean.getAppletContext() == null )
	  return;  // Arguments already set

	String param_string;

	// JavaLog is read first so that every later setting is logged. Boolean parameters become true
	// only for "true" in any letter case; any other text sets them false.
	if( (param_string = bean.getParameter("JavaLog")) != null )
	{
	    JavaLog = param_string.equalsIgnoreCase("true");
	    if( JavaLog )
	      LogJavaMessage( "JavaLog: "+ JavaLog );
	}

	if( (param_string = bean.getParameter("SyncLoading")) != null )
	{
	    SyncLoading = param_string.equalsIgnoreCase("true");
	    if( JavaLog )
	      LogJavaMessage( "SyncLoading: "+ SyncLoading );
	}

	if( (param_string = bean.getParameter("ResourceLog")) != null )
	{
	    ResourceLog = param_string.equalsIgnoreCase("true");
	    if( JavaLog )
	      LogJavaMessage( "ResourceLog: "+ ResourceLog );
	}

	if( (param_string = bean.getParameter("APILog")) != null )
	{
            APILog = param_string.equalsIgnoreCase("true");
	    if( JavaLog )
	      LogJavaMessage( "APILog: "+ APILog );
	}

	if( (param_string = bean.getParameter("TraceHRef")) != null )
	{
            TraceHRef = param_string.equalsIgnoreCase("true");
	    if( JavaLog )
	      LogJavaMessage( "TraceHRef: "+ TraceHRef );
	}

	if( (param_string = bean.getParameter("DrawingURL")) != null )
	{
	    DrawingURL = param_string;
	    if( JavaLog )
	      LogJavaMessage( "DrawingURL: "+ DrawingURL );
	}

	if( (param_string = bean.getParameter("DrawingFile")) != null )
	{
	    DrawingFile = param_string;
	    if( JavaLog )
	      LogJavaMessage( "DrawingFile: "+ DrawingFile );
	}

	if( (param_string = bean.getParameter("DrawingName")) != null )
	{
	    DrawingName = param_string;
	    if( JavaLog )
	      LogJavaMessage( "DrawingName: "+ DrawingName );
	}

	if( (param_string = bean.getParameter("DrawingResource")) != null )
	{
	    DrawingResource = param_string;
	    if( JavaLog )
	      LogJavaMessage( "DrawingResource: "+ DrawingResource );
	}

	if( (param_string = bean.getParameter("CharsetName")) != null )
	{
	    CharsetName = param_string;
	    if( JavaLog )
	      LogJavaMessage( "CharsetName: "+ CharsetName );
	}

	if( (param_string = bean.getParameter("DataURL")) != null )
	{
	    DataURL = param_string;
	    if( JavaLog )
	      LogJavaMessage( "DataURL: "+ DataURL );
	}

	if( (param_string = bean.getParameter("SetupDataURL")) != null )
	{
	    SetupDataURL = param_string;
	    if( JavaLog )
	      LogJavaMessage( "SetupDataURL: "+ SetupDataURL );
	}

	if( (param_string = bean.getParameter("HResource0")) != null )
	{
	    HResource0 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "HResource0: "+ HResource0 );
	}

 	if( (param_string = bean.getParameter("HResource1")) != null )
	{
	    HResource1 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "HResource1: "+ HResource1 );
	}

 	if( (param_string = bean.getParameter("HResource2")) != null )
	{
	    HResource2 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "HResource2: "+ HResource2 );
	}

 	if( (param_string = bean.getParameter("HResource3")) != null )
	{
	    HResource3 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "HResource3: "+ HResource3 );
	}

 	if( (param_string = bean.getParameter("HResource4")) != null )
	{
	    HResource4 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "HResource4: "+ HResource4 );
	}

 	if( (param_string = bean.getParameter("VResource0")) != null )
	{
	    VResource0 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "VResource0: "+ VResource0 );
	}

 	if( (param_string = bean.getParameter("VResource1")) != null )
	{
	    VResource1 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "VResource1: "+ VResource1 );
	}

 	if( (param_string = bean.getParameter("VResource2")) != null )
	{
	    VResource2 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "VResource2: "+ VResource2 );
	}

 	if( (param_string = bean.getParameter("VResource3")) != null )
	{
	    VResource3 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "VResource3: "+ VResource3 );
	}

 	if( (param_string = bean.getParameter("VResource4")) != null )
	{
	    VResource4 = param_string;
	    if( JavaLog )
	      LogJavaMessage( "VResource4: "+ VResource4 );
	}

	if( (param_string = bean.getParameter("HRefTarget")) != null )
	{
	    HRefTarget = param_string;
	    if( JavaLog )
	      LogJavaMessage( "HRefTarget: "+ HRefTarget );
	}

	// A value that does not parse is reported with code 2 and the previous value is kept, so "abc"
	// leaves UpdatePeriod at 0.0.
	if( (param_string = bean.getParameter("UpdatePeriod")) != null )
	{
	    try
	    {
		UpdatePeriod = Double.parseDouble(param_string);
		if( JavaLog )
		  LogJavaMessage( "UpdatePeriod: "+ UpdatePeriod );
	    }
	    catch( NumberFormatException e )
	    {
		GlgGlobal.ErrorHandler("Invalid UpdatePeriod", 2, null);
	    }
	}

	if( (param_string = bean.getParameter("ReadyCount")) != null )
	{
	    try
	    {
		ReadyCount = Integer.parseInt(param_string);
		if( JavaLog )
		  LogJavaMessage( "ReadyCount: "+ ReadyCount );
	    }
	    catch( NumberFormatException e )
	    {
		GlgGlobal.ErrorHandler("Invalid ReadyCount", 2, null);
	    }
	}

	if( (param_string = bean.getParameter("ReadyName")) != null )
	{
	    ReadyName = param_string;
	    if( JavaLog )
	      LogJavaMessage( "ReadyName: "+ ReadyName );
	}

	if( (param_string = bean.getParameter("ReadyWaitTime")) != null )
	{
	    try
	    {
		ReadyWaitTime = Double.parseDouble(param_string);
		if( JavaLog )
		  LogJavaMessage( "ReadyWaitTime: "+ ReadyWaitTime );
	    }
	    catch( NumberFormatException e )
	    {
		GlgGlobal.ErrorHandler("Invalid ReadyWaitTime", 2, null);
	    }
	}
    }

    /**
     * Picks the drawing source and loads it into viewport, or leaves viewport null when there is
     * nothing to load.
     */
    void load_viewport()
    {
	// A caller-supplied object is used as is, with no load, no timers and no reset of the
	// readiness counters.
	if( DrawingObject != null )
	{
	    viewport = DrawingObject;
	    return;
	}

	String path = null;
	int path_type = 0;

	// URL paths are resolved against the document base and loaded with path type 1, file paths are
	// used as given with type 0, and names are resolved as URLs only with an applet context. A
	// resource "a/b.g" becomes "/a/b.g" with type 1.
	if( DrawingURL != null && DrawingURL.length() != 0 )
	{
	    path = GetFullPath(DrawingURL);
	    path_type = 1;
	}
	else if( DrawingFile != null && DrawingFile.length() != 0 )
	{
	    path = DrawingFile;
	    path_type = 0;
	}
	else if( DrawingName != null && DrawingName.length() != 0 )
	{
	    // Use the full URL when running in an applet context
	    if( bean.getAppletContext() != null )
	    {
		path = GetFullPath( DrawingName );
		path_type = 1;
	    }
	    else
	    {
		path = DrawingName;
		path_type = 0;
	    }
	}
	else if( DrawingResource != null && DrawingResource.length() != 0 )
	{
	    path = "/"+ DrawingResource;
	    path_type = 1;
	}

	if( path == null || path.length() == 0 )
	{
		// Nothing to load
	    viewport = null;
	    return;
	}

	// The load timer fires every 500 ms; since counter is incremented before load_callback, tick 1
	// blanks the status and tick 2 shows the message, one second in.
	counter = 0;
	if( parent_applet == null && bean.getAppletContext() != null )
	{
	    LoadMessage = "Loading applet's drawing...";

	    LoadTimer = GlgSwing.CreateTimer( 500, true, this );
	    GlgSwing.StartTimer( LoadTimer, 0, false );
	}

	// Readiness is reset before loading so only paint events from the new drawing count.
	IsReadyFlag = false;
	NumPaintEvents = 0;
	GotReadyName = false;

	// The lock taken here is released right after LoadWidget returns.
	if( SyncLoading )
	{
	    System.gc();   // Take a little break for the GC.
            System.runFinalization();
            GlgObject.Lock( 89, false );
	}

	// An empty charset name is passed as null.
	String charset_name = null;
	if( CharsetName != null && CharsetName.length() != 0 )
	  charset_name = CharsetName;

	viewport = GlgObject.LoadWidget( path, path_type,
					 charset_name );

	if( SyncLoading )
	  GlgObject.Unlock();

        // The load timer is stopped and cleared once LoadWidget returns.
        if( parent_applet == null && bean.getAppletContext() != null &&
	    LoadTimer != null )
	{
	    GlgSwing.StopTimer(LoadTimer);
	    LoadTimer = null;
        }
    }

    // Return the full URL of the path specified relative to the document base.
    public String GetFullPath( String path )
    {
	if( bean.getAppletContext() == null )
	  return path;

	URL base_url = bean.getDocumentBase();
	if( base_url == null )
	  return path;

	if( JavaLog )
	  LogJavaMessage( "Document Base: "+ base_url.toString() );

	try
	{
	    URL url = new URL( base_url, path );
	    String expanded_path = url.toString();
	    if( JavaLog )
	      LogJavaMessage( "Expanded URL: "+ expanded_path );
	    return url.toString();
	}
	catch( MalformedURLException e )
	{
	    return path;
	}
    }

    /* This method reloads the drawing.
     */
    void load_drawing()
    {
	// The old drawing, its timers and its stream are always released first; when the component is
	// not added, the result is no drawing at all.
	destroy_drawing();

	if( was_added )
	{
	    load_viewport();
	    set_viewport();
	    stopped = false;
	}
    }

    /* This method sets up the loaded drawing: listeners, resources and
     * the initial update.
     */
    void set_viewport()
    {
	// Clears an href status message and hand cursor left over from the previous drawing.
	if( TraceMessage )
	{
	    if( bean.getAppletContext() != null )
	      bean.showStatus( "" );

	    if( viewport != null )
	      SetGoCursor( viewport, false );

	    TraceMessage = false;
	}

	if( viewport != null )
	{
	    counter = 0;
	    // A second 500 ms blinking timer covers the realize phase, in the same way as during
	    // loading.
	    if( parent_applet == null && bean.getAppletContext() != null )
	    {
		LoadMessage = "Realizing applet's drawing...";

		LoadTimer = GlgSwing.CreateTimer( 500, true, this );
		GlgSwing.StartTimer( LoadTimer, 0, false );
	    }

	    // The lock is held through listener setup, both resource stages and the update.
	    GlgObject.Lock( 3, false );

	    GlgScreen screen = (GlgScreen)((GlgViewport)viewport).screen;
            // Links the drawing's screen back to the host bean; destroy_drawing clears the link.
            screen.parent_widget = bean;

	    // The input listener is always added, since InputCallback counts the paint events that
	    // readiness depends on.
	    viewport.AddListener( 1, this );

	    // The other listeners are added only if the bean's enable flags are set; changing a flag
	    // later takes effect at the next load.
	    if( bean.GetSelectEnabled() )
	      viewport.AddListener( 2, this );

	    if( bean.GetHierarchyEnabled() )
	      viewport.AddListener( 9, this );

	    if( bean.GetTraceEnabled() )
	      viewport.AddListener( 3, this );

	    if( bean.GetTrace2Enabled() )
	      viewport.AddListener( 8, this );

	    // Passing false only sets the size hints from the bean size and leaves the drawing
	    // widget's bounds alone.
	    resize_viewport( false );

	    SetResource( HResource0, false );
	    SetResource( HResource1, false );
	    SetResource( HResource2, false );
	    SetResource( HResource3, false );
	    SetResource( HResource4, false );

	    // With visible false, SetCustomProperties applies the changed records whose v_type is
	    // true; the call with true after SetupHierarchy applies those whose v_type is false.
	    SetCustomProperties( false );

	    if( HListener != null )
	        HListener.HCallback( viewport );

	    // H resources are set before the hierarchy setup, V resources after.
            viewport.SetupHierarchy();

            SetResource( VResource0, false );
	    SetResource( VResource1, false );
	    SetResource( VResource2, false );
            SetResource( VResource3, false );
            SetResource( VResource4, false );

	    SetCustomProperties( true );

	    if( VListener != null )
	        VListener.VCallback( viewport );

            // Updates before unlocking, then starts the init timer that waits for the first paint.
            viewport.Update();
	    GlgObject.Unlock();

	    if( parent_applet == null && bean.getAppletContext() != null &&
		LoadTimer != null )
	    {
		GlgSwing.StopTimer( LoadTimer );
		LoadTimer = null;
	    }

	    start_init_timer();
	}
	else
	{
	    if( JavaLog )
	      LogJavaMessage( "Null drawing." );
	}
    }

    /**
     * Returns at once when there are no timers and no viewport; otherwise, under the lock, timers
     * are stopped and cleared, the stream is closed, then the hierarchy is reset and the screen
     * unlinked.
     */
    void destroy_drawing()
    {
	// If no timers and no viewport, exit.
	if( LoadTimer == null && InitTimer == null &&
	    DataTimer == null && viewport == null )
	  return;

	GlgObject.Lock( 77, false );

	if( InitTimer != null )
	{
	    GlgSwing.StopTimer( InitTimer );
	    InitTimer = null;
	}

	if( LoadTimer != null )
	{
	    GlgSwing.StopTimer( LoadTimer );
	    LoadTimer = null;
	}

	if( DataTimer != null )
	{
	    GlgSwing.StopTimer( DataTimer );
	    DataTimer = null;
	}

	stop_data();

	if( viewport != null )
	{
	    if( JavaLog )
	      LogJavaMessage( "Destroying drawing." );

	    viewport.ResetHierarchy();

	    GlgScreen screen = (GlgScreen)((GlgViewport)viewport).screen;
	    screen.parent_widget = null;

	    viewport = null;
	}

	GlgObject.Unlock();
    }

    // Internal call:  Resize drawing to the current widget size.
    void resize_viewport( boolean set_widget_size )
    {
	if( viewport == null )
	  return;

	if( JavaLog )
	  LogJavaMessage( "Resizing the drawing." );

	GlgScreen screen = (GlgScreen)((GlgViewport)viewport).screen;
	Dimension widget_size = bean.getSize();

	screen.width_hint = widget_size.width;
	screen.height_hint = widget_size.height;

	if( set_widget_size && ((GlgScreen)((GlgViewport)viewport).screen).
							widget != null )
	{
	    ((java.awt.Component)((GlgScreen)((GlgViewport)viewport)
				                           .screen).widget)
		.setBounds( 0, 0, widget_size.width, widget_size.height );
	}

	if( JavaLog )
	  LogJavaMessage( "Done resizing the drawing." );
    }

    // This method starts reading data from DataURL.
    void start_data()
    {
	// stop_data runs first so at most one stream and one data timer exist; a stopped component
	// reads nothing.
	stop_data();

        if( stopped )
	  return;

	// When DataURL is empty or cannot be opened, the ready callbacks still run, so readiness does
	// not depend on having data.
	if( OpenDataURL( DataURL ) )
	{
	    // Processes all the data commands in the stream at once.
	    ReadData();

	    // After a normal read the stream is still open; it is null only if stop_data ran during
	    // the read, for example from a callback, and then neither the ready callbacks nor the
	    // timer happen.
	    if( !stopped && DataStream != null )
	    {
		// Run ready callback
		CallReady();

		// The timer is repeating with a delay of UpdatePeriod in milliseconds, so 0.5 gives a
		// reload every 500 ms through data_callback.
		if( UpdatePeriod > 0. && !stopped )
		{
		    // Start continuous updates with reload timer.

		    if( JavaLog )
		      LogJavaMessage( "Starting data timer." );

		    DataTimer = GlgSwing.CreateTimer(
					      (int)(UpdatePeriod*1000), true,
					      this );
		    GlgSwing.StartTimer( DataTimer, 0, false );
		}
	    }
	}
	else
	{
	    // Run ready callback
	    CallReady();
	}
    }

    // Closes the data stream and stops the reload timer.
    void stop_data()
    {
	// Close failures are ignored; the stream is dropped either way.
	if( DataStream != null )
	{
	    try
	    {
		DataStream.close();
	    }
	    catch( IOException e ) {}
	    DataStream = null;
	}

	if( DataTimer != null )
	{
	    if( JavaLog )
	      LogJavaMessage( "Stopping data timer." );

	    GlgObject.Lock( 78, false );
	    GlgSwing.StopTimer( DataTimer );
	    DataTimer = null;
	    GlgObject.Unlock();
	}
    }

    /**
     * Marks the component ready even when stopped; the callbacks run only while not stopped and
     * still bound to a bean, under the lock, the bean's ReadyCallback first and then ReadyListener
     * with the current viewport.
     */
    void CallReady()
    {
	IsReadyFlag = true;

	if( JavaLog )
	  LogJavaMessage( "Is ready." );

	if( !stopped && bean != null )
	{
	    GlgObject.Lock( 76, false );

	    bean.ReadyCallback();

	    if( ReadyListener != null )
	        ReadyListener.ReadyCallback( viewport );

	    GlgObject.Unlock();
	}
    }

    void start_init_timer()
    {
	if( JavaLog )
	  LogJavaMessage( "Starting init timer." );

	// start_time is the reference for the ReadyWaitTime limit checked in init_callback.
	counter = 0;
	start_time = System.currentTimeMillis();

	// Ticks every 100 ms until actionPerformed sees the drawing ready or the wait runs out.
	InitTimer = GlgSwing.CreateTimer( 100, true, this );
	GlgSwing.StartTimer( InitTimer, 0, false );
    }

    void stop_init_timer()
    {
	if( InitTimer != null )
	{
	    if( JavaLog )
	      LogJavaMessage( "Stopping init timer." );

	    GlgObject.Lock( 79, false );
	    GlgSwing.StopTimer( InitTimer );
	    InitTimer = null;
	    GlgObject.Unlock();
	}
    }

    /**
     * Alternates the load message and a blank status on successive ticks, odd counts blank and
     * even counts showing.
     */
    void load_callback()
    {
	if( parent_applet == null && bean.getAppletContext() != null )
	{
	    if( counter%2 == 0 )
	      bean.showStatus( LoadMessage );
	    else
	      bean.showStatus( "" );
	}
    }

    /**
     * At 100 ms ticks, the message shows at counts divisible by 10 and is blanked at counts of the
     * form 10k+5, so it is on for 0.5 s and off for 0.5 s. With ReadyWaitTime 2.5 the method
     * returns false once more than 2500 ms have passed, and the caller then proceeds as if the
     * paint had arrived.
     */
    boolean init_callback()  // Return false if should not wait any more.
    {
    	if( parent_applet == null && bean.getAppletContext() != null )
	{
	    if( counter%10 == 0 )
	      bean.showStatus( "Initializing, please wait..." );
	    else if( counter%5 == 0 )
	      bean.showStatus( "" );
	}

	if( ReadyWaitTime > 0. &&
	    (System.currentTimeMillis() - start_time) >
					       (int)( ReadyWaitTime*1000 ) )
	{
	    if( JavaLog )
	      LogJavaMessage( "Couldn't wait for paint any longer." );
	    return false;
	}
	return true;
    }

    void init_finished_callback()
    {
	if( JavaLog )
	  LogJavaMessage( "Got paint event." );

	if( parent_applet == null && bean.getAppletContext() != null )
	  bean.showStatus( "" );

	// InitTimer is still set while the setup script is opened, so OpenDataURL logs it as the setup
	// URL; an empty SetupDataURL skips straight to data reading.
	if( OpenDataURL( SetupDataURL ) )
	{
	    // Processes all the setup data commands in the stream at once.
            ReadData();

	    // The stream is closed or dropped only by a stop during the read; the init timer then
	    // stays set and the data read is skipped.
	    if( stopped || DataStream == null )
	      return;
	}

	if( JavaLog )
	  LogJavaMessage( "Stopping init timer." );

	GlgSwing.StopTimer( InitTimer );
	InitTimer = null;

	// start_data first closes the setup stream that ReadData left open, then opens DataURL.
	start_data();
    }

    /* This method is called by the reload timer to read data from
     * a specified URL. The data is refreshed every UpdatePeriod seconds.
     */
    boolean data_callback() // Return false when finished.
    {
	// A fresh connection is opened on each tick rather than reading the old stream further.
	if( DataStream != null )
	{
	    try
	    {
		DataStream.close();
	    }
	    catch( IOException e ) {}
	    DataStream = null;
	}

	// A failed open returns false, which makes actionPerformed call stop_data, so one failed
	// reload ends periodic updates.
	if( !OpenDataURL( DataURL ) )
	  return false;

	// Processes all the data commands in the stream at once.
	ReadData();

	if( stopped || DataStream == null )
	  return false;

	// UpdateCallback runs after each complete reload, but not after the first read done in
	// start_data.
	bean.UpdateCallback( viewport );

	// When the period was set to zero or below while the timer ran, this tick is the last one.
	if( UpdatePeriod <= 0. )
	  return false;   // No more updates

	return true;
    }

    public void actionPerformed( ActionEvent evt )  // Invoked by a timer.
    {
	// One listener serves all three timers, so the tick is routed by which timer field is set, not
	// by the event source.
	if( InitTimer != null )
	{
	    // Readiness is checked before the counter advances; a drawing already painted finishes on
	    // the first tick.
	    if( IsReadyInternal() )
	      init_finished_callback();
	    else
	    {
		// Check again if the viewport is ready
		counter++;

		if( !init_callback() )
		  init_finished_callback();
	    }
	}
	else if( LoadTimer != null )
	{
	    counter++;
	    load_callback();
	}
	else
	{
	    if( !data_callback() )
	      stop_data();   // Done
	}
    }

    /* Open data stream from the specified URL.
     */
    boolean OpenDataURL( String url_string )
    {
	// An empty or null URL is not an error, only "nothing to read".
	if( url_string == null || url_string.length() == 0 )
	  return false;

	if( InitTimer != null )
	{
	    if( JavaLog )
	      LogJavaMessage( "Opening SetupDataURL: "+ url_string );
	}
	else
	{
	    if( JavaLog )
	      LogJavaMessage( "Opening DataURL: "+ url_string );
	}

	// Without an applet context the string is used as given, so it must already be an absolute URL
	// or it is reported as malformed.
	url_string = GetFullPath( url_string );

	URL url;
	try
	{
	    url = new URL( url_string ); // Create URL
	}
	catch( MalformedURLException e )
	{
	    GlgGlobal.ErrorHandler("Malformed URL: "+ url_string, 2, null);
	    return false;
	}

	InputStream in;

	// The lock covers only the connection open, and it is released on both the failure and the
	// success path.
	if( SyncLoading )
	{
	    System.gc();   // Take a little break for the GC.
            System.runFinalization();
            GlgObject.Lock( 90, false );
	}

	try
	{
	    URLConnection connection = url.openConnection();
	    // Caches are turned off so each reload fetches current data.
	    connection.setUseCaches( false );

	    in = connection.getInputStream();
	}
        catch( IOException e )
	{
	    GlgGlobal.ErrorHandler("Can't open data URL: "+ url_string, 2, null);

	    if( SyncLoading )
	      GlgObject.Unlock();

	    return false;
        }

	if( SyncLoading )
	  GlgObject.Unlock();

	// The reader decodes with the platform default charset, since no charset is passed.
	DataStream = new BufferedReader( new InputStreamReader( in ) );
	return true;
    }

    /* This method reads data commands from a specified URL and submits the
     * commands one by one to the drawing.
     */
    void ReadData()
    {
	String command;  // One line command
	for(;;)
	{
	    try
	    {
		if( DataStream == null )
		  return;
		command = DataStream.readLine();
	    }
            catch( IOException e )
	    {
		// A null stream here means it was closed during the read, which ends reading silently; any
		// other read error is reported and treated as end of stream.
		if( DataStream == null )
		  return;
		else if( DataTimer == null )
		  GlgGlobal.ErrorHandler("Error reading SetupDataURL.", 2, null);
		else
		  GlgGlobal.ErrorHandler("Error reading DataURL.", 2, null);
		command = null;
	    }

	    if( command == null )
	      break; // No more script commands

	    // Reading also stops if the drawing was destroyed by a command or callback.
	    if( viewport == null )
	      break;

	    if( ResourceLog )
	      LogResourceMessage( "Script command: "+ command );

	    if( viewport == null )
	      return;

	    GlgObject.Lock( 5, false );
	    GlgScript.obInterpretMessage( viewport, command, null );
	    GlgObject.Unlock();
	}

	if( DataTimer == null )
	{
	    if( JavaLog )
	      LogJavaMessage( "Finished reading SetupDataURL." );
	}
	else
	{
	    if( JavaLog )
	      LogJavaMessage( "Finished reading DataURL." );
	}
    }

    /* This method sends a script command for setting a specified resource.
     */
    void SetResource( String resource_string, boolean update )
    {
	if( viewport == null || resource_string == null ||
	    resource_string.length() == 0 )
	  return;

	GlgObject.Lock( 6, false );
	GlgScript.obInterpretMessage( viewport,
				    "set_value "+ resource_string, null );
	if( update )
	{
	    viewport.Update();
	}
	GlgObject.Unlock();
    }

    /* This method goes through all changed custom properties whose v_type
     * matches the given stage and sets them.
     */
    void SetCustomProperties( boolean visible )
    {
	// Records that are not marked changed, or whose v_type does not match the stage, are skipped.
	// Resource type 1 sets a string, 2 a double from x, and 3 a point from x, y and z; any other
	// type is reported and the loop continues.
	if( property_list == null )
	  return;

	for( int i = 0; i < property_list.size(); ++i )
	{
	    GlgPropertyRecord p = (GlgPropertyRecord)property_list.elementAt(i);

	    if( !p.changed || p.v_type != !visible )
	      continue;

	    switch( p.resource_type )
	    {
	    case 1:
		SetSResource( p.resource_name, p.string_value );
		break;

	    case 2:
		SetDResource( p.resource_name, p.x );
		break;

	    case 3:
		SetGResource( p.resource_name, p.x, p.y, p.z );
		break;

	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	    }
	}
    }

    // Print a message to the Java console.
    void PrintToJavaConsole( String message )
    {
	System.out.print( message );
    }

    /**
     * Returns the previous setting; the new one applies from the next load or URL open.
     */
    boolean SetSyncLoading( boolean sync )
    {
	boolean old_value = SyncLoading;
	SyncLoading = sync;
	return old_value;
    }

    Object GetDrawingResource()
    {
	return DrawingResource;
    }

    /**
     * An equal value, including both null, changes nothing; otherwise custom properties are
     * discarded and the drawing reloads. The new resource is used only if DrawingURL, DrawingFile
     * and DrawingName are empty and no DrawingObject is set.
     */
    void SetDrawingResource( Object obj )
    {
	String drawing_resource = (String)obj;

	if( JavaLog )
	  LogJavaMessage( "Setting DrawingResource: "+ drawing_resource );

	if( DrawingResource == drawing_resource ||
	    (DrawingResource != null && drawing_resource != null &&
	           DrawingResource.equals( (Object)drawing_resource )) )
	  return;

	DrawingResource = drawing_resource; // Load new file

	property_list = null;

	load_drawing();
    }

    void SetDrawingURL( String drawing_url )
    {
	if( JavaLog )
	  LogJavaMessage( "Setting DrawingURL: "+ drawing_url );

	// Same equality rule as SetDrawingResource; the URL takes precedence over every other path
	// field.
	if( DrawingURL == drawing_url ||
	    (DrawingURL != null && drawing_url != null &&
	           DrawingURL.equals( (Object)drawing_url )) )
	  return;

	DrawingURL = drawing_url;  // Load new file

	property_list = null;

	load_drawing();
    }

    String GetDrawingURL()
    {
	return DrawingURL;
    }

    void SetDrawingFile( String drawing_file )
    {
	if( JavaLog )
	  LogJavaMessage( "Setting DrawingFile: "+ drawing_file );

	// The file is used only when DrawingURL is empty and no DrawingObject is set.
	if( DrawingFile == drawing_file ||
	    (DrawingFile != null && drawing_file != null &&
	           DrawingFile.equals( (Object)drawing_file )) )
	  return;

	DrawingFile = drawing_file;  // Load new file

	property_list = null;

	load_drawing();
    }

    String GetDrawingFile()
    {
	return DrawingFile;
    }

    void SetDrawingName( String drawing_name )
    {
	if( JavaLog )
	  LogJavaMessage( "Setting DrawingName: "+ drawing_name );

	// The name is used only when DrawingURL and DrawingFile are empty and no DrawingObject is set.
	if( DrawingName == drawing_name ||
	    (DrawingName != null && drawing_name != null &&
	           DrawingName.equals( (Object)drawing_name )) )
	  return;

	DrawingName = drawing_name;  // Load new file

	property_list = null;

	load_drawing();
    }

    String GetDrawingName()
    {
	return DrawingName;
    }

    String GetCharsetName()
    {
	return CharsetName;
    }

    /**
     * Does not reload; the charset applies from the next load.
     */
    void SetCharsetName( String charset_name )
    {
	CharsetName = charset_name;
    }

    void SetDataURL( String data_url )
    {
	if( JavaLog )
	  LogJavaMessage( "Setting DataURL: "+ data_url );

	// Before the drawing is ready the new URL is picked up by init_finished_callback; after that,
	// data reading restarts right away and readiness is signalled again.
	DataURL = data_url;

	if( IsReady() )
	{
	    IsReadyFlag = false;
	    start_data(); // Reconnect with new URL
	}
    }

    String GetDataURL()
    {
	return DataURL;
    }

    void SetSetupDataURL( String setup_data_url )
    {
	if( JavaLog )
	  LogJavaMessage( "Setting SetupDataURL: "+ setup_data_url );

	// Read only at the next load, after its first paint.
	SetupDataURL = setup_data_url;
    }

    String GetSetupDataURL()
    {
	return SetupDataURL;
    }

    void SetUpdatePeriod( double update_period )
    {
	if( JavaLog )
	  LogJavaMessage( "Setting UpdatePeriod = "+ update_period );

	// A positive period restarts reading only when the component is ready and no data timer runs;
	// a running timer keeps its old delay. A period of zero or below lets a running timer stop
	// itself on its next tick through data_callback.
	UpdatePeriod = update_period;

	if( UpdatePeriod > 0 )
	{
	    if( IsReady() && DataTimer == null )
	    {
		IsReadyFlag = false;
		start_data(); // Restart data updates
	    }
	}
    }

    double GetUpdatePeriod()
    {
	return UpdatePeriod;
    }

    // Control tracing of URL hot spots.
    boolean GetTraceHRef()
    {
	return TraceHRef;
    }

    // Control tracing of URL hot spots.
    void SetTraceHRef( boolean trace_href )
    {
	TraceHRef = trace_href;
    }

    String GetHRefTarget()
    {
	return HRefTarget;
    }

    void SetHRefTarget( String href_target )
    {
	HRefTarget = href_target;
    }

    boolean GetIgnoreErrors()
    {
	return IgnoreErrors;
    }

    /**
     * While errors are ignored, this object is the error handler and its Error method discards
     * every message; false passes null to SetErrorHandler.
     */
    void SetIgnoreErrors( boolean ignore_errors )
    {
	IgnoreErrors = ignore_errors;

	if( IgnoreErrors )
	  // Register an error handler to ignore the errors.
	  GlgObject.SetErrorHandler( this );
	else
	  // Unregister the error handler.
	  GlgObject.SetErrorHandler( null );
    }

    // Returns this component.
    Object GetCustomProperties()
    {
	return this;
    }

    // Use SetResource methods to set individual resources instead.
    void SetCustomProperties( Object obj )
    {
	System.out.println("Can't set CustomProperties using SetCustomProperties, use SetResource methods instead.");
    }

    public void Error( String s, int code, Exception exception ) {}

    boolean IsReady()
    {
	return IsReadyFlag;
    }

    /**
     * With no ReadyName, or an empty one, the drawing is ready once NumPaintEvents reaches
     * ReadyCount, so the default count of 1 is met by the first exposure. With a ReadyName only
     * the matching origin counts and ReadyCount is ignored.
     */
    boolean IsReadyInternal()
    {
	if( ReadyName == null || ReadyName.length() == 0 )
	  return NumPaintEvents >= ReadyCount;
	else
	  return GotReadyName;
    }

    int GetPaintCount()
    {
	return NumPaintEvents;
    }

    /**
     * Registers the host bean for all eight callback reasons, which also turns on its select,
     * trace, trace2 and hierarchy flags for the next load.
     */
    void InitListeners()
    {
	AddListener( 1, bean );
	AddListener( 2, bean );
	AddListener( 3, bean );
	AddListener( 8, bean );
	AddListener( 9, bean );
	AddListener( 4, bean );
	AddListener( 5, bean );
	AddListener( 6, bean );
    }

    /**
     * Returns the previous listener for the reason, or null. Reasons 2, 3, 8 and 9 also set the
     * matching bean flag, true for a listener and false for null, but listeners on an already
     * loaded viewport do not change. An unknown reason is reported and nothing is stored.
     */
    Object AddListener( int reason, Object listener )
    {
	Object old_listener = null;

	switch( reason )
	{
	case 1:
	    old_listener = InputListener;
	    InputListener = (GlgInputListener)listener;
	    break;

	case 2:
	    old_listener = SelectListener;
	    SelectListener = (GlgSelectListener)listener;
	    bean.SetSelectEnabled( listener != null ? true : false );
	    break;

	case 3:
	    old_listener = TraceListener;
	    TraceListener = (GlgTraceListener)listener;
	    bean.SetTraceEnabled( listener != null ? true : false );
	    break;

	case 8:
	    old_listener = Trace2Listener;
	    Trace2Listener = (GlgTraceListener)listener;
	    bean.SetTrace2Enabled( listener != null ? true : false );
	    break;

	case 9:
	    old_listener = HierarchyListener;
	    HierarchyListener = (GlgHierarchyListener)listener;
	    bean.SetHierarchyEnabled( listener != null ? true : false );
	    break;

	case 4:
	    old_listener = ReadyListener;
	    ReadyListener = (GlgReadyListener)listener;
	    break;

	case 5:
	    old_listener = HListener;
	    HListener = (GlgHListener)listener;
	    break;

	case 6:
	    old_listener = VListener;
	    VListener = (GlgVListener)listener;
	    break;

	default:
	    GlgGlobal.ErrorHandler("Invalid GlgBean callback type.", 2, null);
	}

	return old_listener;
    }

    public void InputCallback( GlgObject callback_viewport, GlgObject message_object )
    {
	if( viewport == null )  // Viewport could have been re-loaded
	  return;

	String format = message_object.GetSResource("Format");
	String action = message_object.GetSResource("Action");

	// Count first exposure events for the readiness check.
	if( format!= null && format.equals( "Window" ) &&
	    action != null && action.equals( "FirstExposure" ) )
	{
	    // Counted even when ReadyName is set, so GetPaintCount reports every first exposure.
	    ++NumPaintEvents;

	    if( ReadyName != null )
	    {
		String origin = message_object.GetSResource("Origin");

		if( origin != null && ReadyName != null &&
		    origin.equals( ReadyName ) )
		  GotReadyName = true;
	    }
	}

	// If reloaded while cycling the listener list
	if( viewport == null )
	  return;

	// Updates on every input event except custom events while InputUpdates is on.
	if( InputUpdates && !format.equals("CustomEvent") )
	  viewport.Update();

	if( InputListener != null )
	{
	    InputListener.InputCallback( callback_viewport, message_object );
	}

	// If reloaded while cycling the listener list
	if( viewport == null )
	  return;

	// Only object selection events are checked for hrefs. The first selected object with a visible
	// href wins: a mouse move shows it with the hand cursor, a mouse click passes it and the
	// button index to the bean and then to ShowURL, and the method returns.
	if( TraceHRef &&
	    (format != null && format.equals( "ObjectSelection" )) )
	{
	    GlgObject array_object =
		(GlgObject)GlgResUtil.obGetTypedResourceGen( message_object,
							     "SelectionArray",
							     4,
							     false, false, false );
	    if( array_object != null )
	    {
		int array_size = array_object.GetSize();

		for( int i = 0; i < array_size; ++i )
		{
		    GlgObject object = (GlgObject)array_object.GetElement(i);
		    String href_string = GetHref( object );

		    if( href_string != null && href_string.length() != 0 )
		    {
			if( action != null && action.equals( "MouseMove" ) )
			{
			    SetGoCursor( callback_viewport, true );
			    if( bean.getAppletContext() != null )
			      bean.showStatus( "href:"+ href_string );
			    TraceMessage = true;
			}
			else if( action != null && action.equals( "MouseClick" ) )
			{
			    int button = message_object.GetDResource(
				        "ButtonIndex" ).intValue();
			    bean.HRefCallback( href_string, button );
			    ShowURL( href_string, button );
			}

			return;
		    }
		}
	    }

	    // No href among the selected objects: the status line and cursor are reset on every such
	    // event.
	    if( bean.getAppletContext() != null )
	        bean.showStatus( "" );
	    SetGoCursor( callback_viewport, false );
	    TraceMessage = false;
	}
    }

    public void SelectCallback( GlgObject viewport, Object[] array, int size )
    {
	if( SelectListener != null )
	  SelectListener.SelectCallback( viewport, array, size );
    }

    public void TraceCallback( GlgObject viewport,
			       GlgTraceData trace_data )
    {
	// Trace2 data goes to the listener registered for it (reason 8), the rest to reason 3's.
	GlgTraceListener TraceListener = trace_data.trace2 ? Trace2Listener : this.TraceListener;
	if( TraceListener != null )
	{
	    // When the bean itself is the trace2 listener it gets Trace2Callback, so it can tell the
	    // two trace kinds apart.
	    if( TraceListener == bean && trace_data.trace2 )
	      bean.Trace2Callback( viewport, trace_data );
	    else
	      TraceListener.TraceCallback( viewport,  trace_data );
	}
    }

    public void HierarchyCallback( GlgObject viewport,
				   GlgHierarchyData hierarchy_data )
    {
	if( HierarchyListener != null )
	  HierarchyListener.HierarchyCallback( viewport,  hierarchy_data );
    }

    // Displays the document at the specified URL in the Web Browser window.
    boolean ShowURL( String url_string, int button_index )
    {
	// Without an applet context nothing is shown and false is returned.
	if( bean.getAppletContext() == null )
	  return false;

	url_string = GetFullPath( url_string );

	try
	{
	    URL url = new URL( url_string );

	    // Only button 1 with a null target uses the one-argument showDocument; otherwise the
	    // target is used, or "_blank" when null. The default target is "", not null, so by default
	    // every click goes through the two-argument form with target "".
	    if( button_index == 1 && HRefTarget == null )
	      bean.getAppletContext().showDocument( url );
	    else
	      bean.getAppletContext().showDocument( url,
				   HRefTarget == null ? "_blank" : HRefTarget );
	    return true;
	}
	catch( MalformedURLException e )
	{
	    GlgGlobal.ErrorHandler("Malformed URL: "+ url_string, 2, null);
	    return false;
	}
    }

    /**
     * True sets the hand cursor and false the default cursor on the drawing's widget, which must
     * exist.
     */
    static void SetGoCursor( GlgObject viewport, boolean hourglass )
    {
	java.awt.Component comp =
	    (java.awt.Component)((GlgScreen)((GlgViewport)viewport).screen).widget;

	java.awt.Cursor c =
	    hourglass ? java.awt.Cursor.getPredefinedCursor(
		               	          java.awt.Cursor.HAND_CURSOR ) :
                       java.awt.Cursor.getDefaultCursor();

	comp.setCursor( c );
    }

    // Return the 'href' of the selected object.
    static String GetHref( GlgObject object )
    {
	if( object == null )
	  return null;

	double visibility =
	         object.GetDResource( "Visibility" ).doubleValue();
	// An invisible object, with Visibility exactly 0, ends the search with no href and its parents
	// are not checked.
	if( visibility == 0. )
	  return null;

	String href_string = (String)GlgResUtil.obGetTypedResourceGen( object,
						   "$href",
						   1,
						   false, false, false );
	if( href_string != null )
	  return href_string;

	// Check the href of the parent object.
	object = GlgHIUtil.obGetParent( object );
	if( object != null )
	  return GetHref( object );
	else
	  return null;
    }

    /* Get a double resource value specified by the resource path name.
     */
    double GetDResource( String resource_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetDResource( "+ resource_name +")" );

	GlgDouble pdvalue;

	// Without a viewport only "$config/" names are read; any other name returns 0.
	if( viewport != null )
	{
	    pdvalue = viewport.GetDResourceObj( resource_name );
	}
	else if( resource_name != null &&
		 resource_name.startsWith( "$config/" ) )
	{
	    pdvalue = (GlgDouble)GlgResUtil.obGetTypedResourceGen(
				null, resource_name, 2,
				true, false, false );
	}
	else
	  pdvalue = null;

	if( pdvalue != null )
	{
	    // The value is copied before the cache object is freed, so a missing resource and a real 0
	    // look the same to the caller.
	    double value = pdvalue.dvalue;
            GlgUtil.FreeCacheObject( pdvalue, 4 );
	    return value;
	}
	else
	  return 0.;
    }

    /* Get a string resource specified by the resource path name.
     */
    String GetSResource( String resource_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetSResource( "+ resource_name +")" );

	if( viewport != null )
	{
	    // Without a viewport, names not starting with "$config/" give null.
	    return viewport.GetSResource( resource_name );
	}
	else if( resource_name != null &&
		 resource_name.startsWith( "$config/" ) )
	{
	    return (String)GlgResUtil.obGetTypedResourceGen(
		                        null, resource_name, 1,
					true, false, false );
	}
	else
	  return null;
    }

    /* Get a coordinate resource value specified by the resource path name.
     */
    GlgPoint GetGResource( String resource_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetGResource( "+ resource_name +")" );

	// Without a viewport, names not starting with "$config/" give null.
	if( viewport != null )
	{
	    return viewport.GetGResource( resource_name );
	}
	else if( resource_name != null &&
		 resource_name.startsWith( "$config/" ) )
	{
	    return (GlgPoint)GlgResUtil.obGetTypedResourceGen(
				null, resource_name, 3,
				true, false, false );
	}
	else
	  return null;
    }

    /* Get an 'x' coordinate resource value specified by the resource path name.
     * Returns 0 if the value doesn't exist.
     */
    double GetXResource( String resource_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetXResource( "+ resource_name +")" );

	GlgPoint pvalue;

	// Same lookup as GetGResource, returning x, or 0 when there is no point.
	if( viewport != null )
	{
	    pvalue = viewport.GetGResource( resource_name );
	}
	else if( resource_name != null &&
		 resource_name.startsWith( "$config/" ) )
	{
	    pvalue = (GlgPoint)GlgResUtil.obGetTypedResourceGen(
				null, resource_name, 3,
				true, false, false );
	}
	else
	  pvalue = null;

	return pvalue != null ? pvalue.x : 0.;
    }

    /* Get an 'y' coordinate resource value specified by the resource path name.
     */
    double GetYResource( String resource_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetYResource( "+ resource_name +")" );

	GlgPoint pvalue;

	if( viewport != null )
	{
	    pvalue = viewport.GetGResource( resource_name );
	}
	else if( resource_name != null &&
		 resource_name.startsWith( "$config/" ) )
	{
	    pvalue = (GlgPoint)GlgResUtil.obGetTypedResourceGen(
				null, resource_name, 3,
				true, false, false );
	}
	else
	  pvalue = null;

	return pvalue != null ? pvalue.y : 0.;
    }

    /* Get a 'z' coordinate resource value specified by the resource path name.
     */
    double GetZResource( String resource_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetZResource( "+ resource_name +")" );

	GlgPoint pvalue;

	if( viewport != null )
	{
	    pvalue = viewport.GetGResource( resource_name );
	}
	else if( resource_name != null &&
		 resource_name.startsWith( "$config/" ) )
	{
	    pvalue = (GlgPoint)GlgResUtil.obGetTypedResourceGen(
				null, resource_name, 3,
				true, false, false );
	}
	else
	  pvalue = null;

	return pvalue != null ? pvalue.z : 0.;
    }

    /* Set a double resource value. Without a loaded drawing, only
     * "$config/" resources can be set.
     */
    boolean SetDResource( String resource_name, double value )
    {
	    if( APILog )
	      LogAPIMessage( "SetDResource( "+ resource_name +")" );

	// With a viewport the value goes to the drawing whatever the name; without one, non-"$config/"
	// names return false.
	if( viewport == null )
	{
	    if( resource_name == null ||
		!resource_name.startsWith( "$config/" ))
	      return false;

	    return GlgResUtil.obSetTypedResourceGen( null,
						     resource_name,
						     2, value,
						     false, false );
	}

	return viewport.SetDResource( resource_name, value );
    }

    /* Set a double resource value. Without a loaded drawing, only
     * "$config/" resources can be set.
     */
    boolean SetDResource( String resource_name, double value, boolean update )
    {
	    if( APILog )
	      LogAPIMessage( "SetDResource( "+ resource_name +")" );

	if( viewport == null )
	{
	    if( resource_name == null ||
		!resource_name.startsWith( "$config/" ))
	      return false;

	    return GlgResUtil.obSetTypedResourceGen( null,
						     resource_name,
						     2,
						     value, update, false );
	}

	// update is passed on unchanged, to the viewport or to the config setter.
	return viewport.SetDResource( resource_name, value, update );
    }

    /* Set a string resource value. Without a loaded drawing, only
     * "$config/" resources can be set.
     */
    boolean SetSResource( String resource_name, String value )
    {
	    if( APILog )
	      LogAPIMessage( "SetSResource( "+ resource_name +")" );

	if( viewport == null )
	{
	    if( resource_name == null ||
		!resource_name.startsWith( "$config/" ))
	      return false;

	    return GlgResUtil.obSetTypedResourceGen( null,
						     resource_name,
						     1,
						     value, false, false );
	}

	return viewport.SetSResource( resource_name, value );
    }

    /* Set a string resource value. Without a loaded drawing, only
     * "$config/" resources can be set.
     */
    boolean SetSResource( String resource_name, String value, boolean update )
    {
	    if( APILog )
	      LogAPIMessage( "SetSResource( "+ resource_name +")" );

	if( viewport == null )
	{
	    if( resource_name == null ||
		!resource_name.startsWith( "$config/" ))
	      return false;

	    return GlgResUtil.obSetTypedResourceGen( null,
						     resource_name,
						     1,
						     value, update, false );
	}

	return viewport.SetSResource( resource_name, value, update );
    }

    /* Set a coordinate resource value from individual x, y and z values.
     * Without a loaded drawing, only "$config/" resources can be set.
     */
    boolean SetGResource( String resource_name, double x, double y, double z )
    {
     	    if( APILog )
	      LogAPIMessage( "SetGResource( "+ resource_name +")" );

	if( viewport == null )
	{
	    if( resource_name == null ||
		!resource_name.startsWith( "$config/" ))
	      return false;

	    // The temporary point is freed back to the cache after the set, whatever the result.
	    GlgPoint pvalue = GlgUtil.NewPointValue( x, y, z );

	    boolean status =  GlgResUtil.obSetTypedResourceGen(
						     null,
						     resource_name,
						     3,
						     pvalue, false, false );
	    if( pvalue != null )
	    	GlgUtil.FreeCacheObject( pvalue, 3 );
	    return status;
	}

	return viewport.SetGResource( resource_name, x, y, z );
    }

    /* Set a coordinate resource value from individual x, y and z values.
     * Without a loaded drawing, only "$config/" resources can be set.
     */
    boolean SetGResource( String resource_name, double x, double y, double z,
			  boolean update )
    {
	    if( APILog )
	      LogAPIMessage( "SetGResource( "+ resource_name +")" );

	if( viewport == null )
	{
	    if( resource_name == null ||
		!resource_name.startsWith( "$config/" ))
	      return false;

	    GlgPoint pvalue = GlgUtil.NewPointValue( x, y, z );

	    boolean status =  GlgResUtil.obSetTypedResourceGen(
						     null,
						     resource_name,
						     3,
						     pvalue, update, false );
	    if( pvalue != null )
	    	GlgUtil.FreeCacheObject( pvalue, 3 );
	    return status;
	}

	return viewport.SetGResource( resource_name, x, y, z, update );
    }

    /* Returns true if a resource object with the specified resource name
     * is loaded.
     */
    boolean HasResourceObject( String resource_name )
    {
	    if( APILog )
	      LogAPIMessage( "HasResourceObject( "+ resource_name +")" );

	if( viewport == null )
	  return false;  // Viewport not yet set

	return viewport.HasResourceObject( resource_name );
    }

    /* Get a double tag value by the specified tag name.
     */
    double GetDTag( String tag_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetDTag( "+ tag_name +")" );

	GlgDouble pdvalue;

	// Without a viewport, or for a missing tag, the result is 0, as with GetDResource.
	if( viewport != null )
	  pdvalue = viewport.GetDTagObj( tag_name );
	else
	  pdvalue = null;

	if( pdvalue != null )
	{
	    double value = pdvalue.dvalue;

            GlgUtil.FreeCacheObject( pdvalue, 4 );
	    return value;
	}
	else
	  return 0.;
    }

    /* Get a string tag value by the specified tag name.
     */
    String GetSTag( String tag_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetSTag( "+ tag_name +")" );

	if( viewport != null )
	  return viewport.GetSTag( tag_name );
	else
	  return null;
    }

    /* Get a point tag value by the specified tag name.
     */
    GlgPoint GetGTag( String tag_name )
    {
	    if( APILog )
	      LogAPIMessage( "GetGTag( "+ tag_name +")" );

	if( viewport != null )
	  return viewport.GetGTag( tag_name );
	else
	  return null;
    }

    /* Set the specified drawing tag to the double value. Optionally updates
     * the drawing as well.
     */
    boolean SetDTag( String tag_name, double value, boolean update )
    {
	    // All tag setters return false when no drawing is loaded.
	    if( APILog )
	      LogAPIMessage( "SetDTag( "+ tag_name +")" );

	if( viewport == null )
	  return false;

	return viewport.SetDTag( tag_name, value, update );
    }

    /* Set the specified drawing tag to the string value. Optionally updates
     * the drawing as well.
     */
    boolean SetSTag( String tag_name, String value, boolean update )
    {
	    if( APILog )
	      LogAPIMessage( "SetSTag( "+ tag_name +")" );

	if( viewport == null )
	  return false;

	return viewport.SetSTag( tag_name, value, update );
    }

    /* Set the specified drawing tag to the point value. Optionally updates
     * the drawing as well.
     */
    boolean SetGTag( String tag_name, GlgPoint value, boolean update )
    {
	    if( APILog )
	      LogAPIMessage( "SetGTag( "+ tag_name +")" );

	if( viewport == null )
	  return false;

	return viewport.SetGTag( tag_name, value, update );
    }

    /* Set the specified string tag from a format string and a double value.
     * Optionally updates the drawing as well.
     */
    boolean SetSTagFromD( String stag_name, String format_string,
			  double value, boolean update )
    {
	    if( APILog )
	      LogAPIMessage( "SetSTagFromD( "+ stag_name +")" );

	if( viewport == null )
	  return false;

	return viewport.SetSTagFromD( stag_name, format_string,
				      value, update );
    }

    /* Test if tag "tag_name" is present in the GLG drawing.
     */
    boolean HasTagSource( String tag_name )
    {
	    if( APILog )
	      LogAPIMessage( "HasTagSource( "+ tag_name +")" );

	if( viewport == null )
	  return false;

	return viewport.HasTagSource( tag_name );
    }

    /* Test if a tag with the specified tag name is present in the drawing.
     */
    boolean HasTagName( String tag_name )
    {
	    if( APILog )
	      LogAPIMessage( "HasTagName( "+ tag_name +")" );

	if( viewport == null )
	  return false;

	return viewport.HasTagName( tag_name );
    }

    /* Same as HasTagSource.
     */
    boolean HasTagObject( String tag_name )
    {
	    if( APILog )
	      LogAPIMessage( "HasTagObject( "+ tag_name +")" );

	if( viewport == null )
	  return false;

	// Tests the same tag source as HasTagSource.
	return viewport.HasTagSource( tag_name );
    }

    /* Update a drawing loaded in the bean.
     */
    void Update()
    {
	    if( APILog )
	      LogAPIMessage( "Update" );

	// Updates nothing when no drawing is loaded.
	if( viewport != null )
	  viewport.Update();
    }

    /* Reset a drawing loaded in the bean.
     */
    void Reset()
    {
	    if( APILog )
	      LogAPIMessage( "Reset" );

	if( viewport != null )
	  viewport.Reset();
    }

    /* Ring the bell.
     */
    void Bell()
    {
	GlgObject.Bell();
    }

    /* Print a specified region of the drawing.
     */
    boolean Print( String filename, double origin_x, double origin_y,
		 double range_x, double range_y,
		 boolean show_frame, boolean show_background )
    {
	    if( APILog )
	      LogAPIMessage( "Print" );

	if( viewport == null )
	  return false;

	return viewport.Print( filename,
			       origin_x, origin_y,
			       range_x, range_y, show_frame,
			       show_background );
    }

    /* Create indexed name based on the source name and given index.
     */
    String CreateIndexedName( String str, int index )
    {
	    if( APILog )
	      LogAPIMessage( "CreateIndexedName("+ str +","+ index +")" );

	return GlgObject.CreateIndexedName( str, index );
    }

    // Always false in this bean.
    boolean IsDemo()
    {
	return false;
    }

    /* Return the viewport of the drawing loaded in this bean.
     */
    GlgObject GetViewport()
    {
	    if( APILog )
	      LogAPIMessage( "GetViewport" );
	return viewport;
    }

    /* Same as SetDrawingObject.
     */
    boolean SetViewport( GlgObject viewport1 )
    {
	return SetDrawingObject( viewport1 );
    }

    GlgObject GetDrawingObject()
    {
	    if( APILog )
	      LogAPIMessage( "GetDrawingObject" );
	return DrawingObject;
    }

    /**
     * Compares by reference, so passing the same object again does not reload. A non-null object
     * overrides all path fields; null returns to loading from them. Always returns true.
     */
    boolean SetDrawingObject( GlgObject drawing_object )
    {
	    if( APILog )
	      LogAPIMessage( "SetDrawingObject" );
	if( drawing_object != DrawingObject )
	{
	    DrawingObject = drawing_object;
	    property_list = null;

	    load_drawing();
	}
	return true;
    }

    /**
     * The path is resolved against the document base; the loaded object is only returned and does
     * not replace the displayed drawing.
     */
    GlgObject LoadWidget( String path, int type )
    {
	if( APILog )
	  LogAPIMessage( "LoadWidget("+ path +")" );

	return GlgObject.LoadWidget( GetFullPath(path), type );
    }

    GlgObject LoadWidget( String path, int type, String charset_name )
    {
	if( APILog )
	  LogAPIMessage( "LoadWidget("+ path +")" );

	return GlgObject.LoadWidget( GetFullPath(path), type, charset_name );
    }

    GlgObject LoadWidget( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "LoadWidgetFromObject" );

	return GlgObject.LoadWidget( object );
    }

    /**
     * This and most following helpers use the viewport when passed null and do nothing, or return
     * false, null or 0, when that is null too.
     */
    void InitialDraw( GlgObject drawing )
    {
	if( APILog )
	  LogAPIMessage( "InitialDraw" );
	if( drawing == null )
	  drawing = viewport;
	if( drawing != null )
	  drawing.InitialDraw();
    }

    void SetupHierarchy( GlgObject drawing )
    {
	if( APILog )
	  LogAPIMessage( "SetupHierarchy" );
	if( drawing == null )
	  drawing = viewport;
	if( drawing != null )
	  drawing.SetupHierarchy();
    }

    void ResetHierarchy( GlgObject drawing )
    {
	if( APILog )
	  LogAPIMessage( "ResetHierarchy" );
	if( drawing == null )
	  drawing = viewport;
	if( drawing != null )
	  drawing.ResetHierarchy();
    }

    GlgObject CopyObject( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "CopyObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return null;
	return object.CopyObject();
    }

    GlgObject CloneObject( GlgObject object, int clone_index )
    {
	if( APILog )
	  LogAPIMessage( "CloneObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return null;
	return object.CloneObject( clone_index );
    }

    /**
     * Returns its argument unchanged; no reference counting happens here.
     */
    GlgObject ReferenceObject( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "ReferenceObject" );
	return object;
    }

    /**
     * Only logs; the object is left as it is.
     */
    void DropObject( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "DropObject" );
    }

    GlgObject LoadObject( String path, int type )
    {
	if( APILog )
	  LogAPIMessage( "LoadObject" );
	return GlgObject.LoadObject( GetFullPath(path), type );
    }

    GlgObject LoadObject( String path, int type, String charset_name )
    {
	if( APILog )
	  LogAPIMessage( "LoadObject" );
	return GlgObject.LoadObject( GetFullPath(path), type, charset_name );
    }

    boolean SaveObject( GlgObject object, String path )
    {
	// A null type is passed on to the three-argument form.
	return SaveObject( object, path, null );
    }

    boolean SaveObject( GlgObject object, String path, String type )
    {
	if( APILog )
	  LogAPIMessage( "SaveObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.SaveObject( path, type );
    }

    /**
     * Top and bottom differ only in the position code passed, 2 versus 1, both with mode 2.
     */
    boolean AddObjectToTop( GlgObject cont, Object obj )
    {
	return AddObject( cont, obj, 2, 2 );
    }

    boolean AddObjectToBottom( GlgObject cont, Object obj )
    {
	return AddObject( cont, obj, 1, 2 );
    }

    boolean AddObjectAt( GlgObject cont, Object obj, int position )
    {
	if( APILog )
	  LogAPIMessage( "AddObjectAt" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return false;
	return cont.AddObjectAt( obj, position );
    }

    boolean AddObject( GlgObject cont, Object obj, int position, int mode )
    {
	if( APILog )
	  LogAPIMessage( "AddObject" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return false;
	return cont.AddObject( obj, position, mode );
    }

    boolean DeleteTopObject( GlgObject cont )
    {
	return DeleteObject( cont, null, 2, 2 );
    }

    boolean DeleteBottomObject( GlgObject cont )
    {
	return DeleteObject( cont, null, 1, 2 );
    }

    boolean DeleteObjectAt( GlgObject cont, int position )
    {
	if( APILog )
	  LogAPIMessage( "DeleteObjectAt" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return false;
	return cont.DeleteObjectAt( position );
    }

    boolean DeleteObject( GlgObject cont, Object obj )
    {
	if( APILog )
	  LogAPIMessage( "DeleteObject" );
	if( cont == null )
	  cont = viewport;
	// Returns false when there is no container or it does not contain obj; only then is the
	// position-based delete reached.
	if( cont == null || !cont.ContainsObject( obj ) )
	  return false;
	return DeleteObject( cont, null, 3, 2 );
    }

    boolean DeleteObject( GlgObject cont, Object obj, int position, int mode )
    {
	if( APILog )
	  LogAPIMessage( "DeleteObject" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return false;
	return cont.DeleteObject( position, mode, false, null );
    }

    Object FindObject( GlgObject cont, Object obj, int position, Object arg )
    {
	if( APILog )
	  LogAPIMessage( "FindObject" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return null;
	// Positions 1 and 2 search by object with different codes; 100 treats obj as an index from a
	// GlgDouble or Double, truncated so 3.9 gives 3, and any other type is reported and gives
	// null. Other positions are reported and give null.
	switch( position )
	{
	case 1: return ((GlgContainer)cont).Find( obj,
						  0,
						  0,
						  null,
						  0,
						  0,
						  false );
	case 2:
	    return (GlgObject)((GlgContainer)cont).Find( obj,
			      0,
			      0,
			      null,
			      2,
			      0,
			      false );
	case 100:

	    int index;

	    if( obj instanceof GlgDouble )
	      index = (int)((GlgDouble)obj).dvalue;
	    else if( obj instanceof Double )
	      index = (int)((Double)obj).doubleValue();
	    else
	    {
		GlgGlobal.ErrorHandler("Invalid type of the index object.", 2, null);
		return null;
	    }
	    return ((GlgContainer)cont).FindBy( index, 0, null );

	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
	}
	return null;
    }

    Object FindNamedObject( GlgObject cont, String name )
    {
	if( APILog )
	  LogAPIMessage( "FindNamedObject" );
	return GetNamedObject( cont, name );
    }

    boolean ContainsObject( GlgObject cont, Object obj )
    {
	if( APILog )
	  LogAPIMessage( "ContainsObject" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return false;
	return cont.ContainsObject( obj );
    }

    Object GetElement( GlgObject cont, int position )
    {
	if( APILog )
	  LogAPIMessage( "GetElement" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return null;
	return cont.GetElement( position );
    }

    int GetIndex( GlgObject cont, Object obj )
    {
	if( APILog )
	  LogAPIMessage( "GetIndex" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return 0;
	return cont.GetIndex( obj );
    }

    GlgObject GetNamedObject( GlgObject cont, String name )
    {
	if( APILog )
	  LogAPIMessage( "GetNamedObject" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return null;
	return cont.GetNamedObject( name );
    }

    boolean ReorderElement( GlgObject cont, int index1, int index2 )
    {
	if( APILog )
	  LogAPIMessage( "ReorderElement" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return false;
	return cont.ReorderElement( index1, index2 );
    }

    void SetStart( GlgObject cont )
    {
	if( APILog )
	  LogAPIMessage( "SetStart" );
	if( cont == null )
	  cont = viewport;
	if( cont != null )
	  cont.SetStart();
    }

    void SetEnd( GlgObject cont )
    {
	if( APILog )
	  LogAPIMessage( "SetEnd" );
	if( cont == null )
	  cont = viewport;
	if( cont != null )
	  cont.SetEnd();
    }

    Object Iterate( GlgObject cont )
    {
	if( APILog )
	  LogAPIMessage( "Iterate" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return null;
	return cont.Iterate();
    }

    Object IterateBack( GlgObject cont )
    {
	if( APILog )
	  LogAPIMessage( "IterateBack" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return null;
	return cont.IterateBack();
    }

    int GetSize( GlgObject cont )
    {
	if( APILog )
	  LogAPIMessage( "GetSize" );
	if( cont == null )
	  cont = viewport;
	if( cont == null )
	  return 0;
	return cont.GetSize();
    }

    /**
     * Unlike most helpers, a null object is not replaced by the viewport; the call just returns
     * false. The constrain, suspend, release and parent helpers below follow the same rule.
     */
    boolean SetXform( GlgObject object, GlgObject xform )
    {
	if( APILog )
	  LogAPIMessage( "SetXform" );
	if( object == null )
	  return false;
	return object.SetXform( xform );
    }

    GlgObject GetResourceObject( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetResourceObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return null;
	return object.GetResourceObject( resource_name );
    }

    Object GetResource( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetResourceObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return null;
	return object.GetResource( resource_name );
    }

    boolean SetResourceObject( GlgObject object, String resource_name, GlgObject value )
    {
	if( APILog )
	  LogAPIMessage( "SetResourceObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.SetResourceObject( resource_name, value );
    }

    boolean ConstrainObject( GlgObject object, GlgObject constraint_object )
    {
	if( APILog )
	  LogAPIMessage( "ConstrainObject" );
	if( object == null )
	  return false;
	return object.ConstrainObject( constraint_object );
    }

    boolean UnconstrainObject( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "UnconstrainObject" );
	if( object == null )
	  return false;
	return object.UnconstrainObject();
    }

    GlgObject SuspendObject( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "SuspendObject" );
	if( object == null )
	  return null;
	return object.SuspendObject();
    }

    void ReleaseObject( GlgObject object, GlgObject constraint_object )
    {
	if( APILog )
	  LogAPIMessage( "ReleaseObject" );
	if( object != null )
	  object.ReleaseObject( constraint_object );
    }

    GlgObject GetParent( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "GetParent" );
	if( object == null )
	  return null;
	return object.GetParent();
    }

    void Inverse( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "Inverse" );
	if( object == null )
	  object = viewport;
	if( object != null )
	  object.Inverse();
    }

    double GetDResource( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetDResource" );

	if( object == null )
	  object = viewport;

	GlgDouble pdvalue;

	// No "$config/" fallback here, unlike the one-argument form; without an object or viewport the
	// result is 0.
	if( object != null )
	{
	    pdvalue = object.GetDResourceObj( resource_name );
	}
	else
	  pdvalue = null;

	if( pdvalue != null )
	{
	    double value = pdvalue.dvalue;
            GlgUtil.FreeCacheObject( pdvalue, 4 );
	    return value;
	}
	else
	  return 0.;
    }

    String GetSResource( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetSResource" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return null;
	return object.GetSResource( resource_name );
    }

    GlgPoint GetGResource( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetGResource" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return null;
	return object.GetGResource( resource_name );
    }

    double GetXResource( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetXResource" );
	if( object == null )
	  object = viewport;

	GlgPoint pvalue;

	if( object != null &&
	    (pvalue = object.GetGResource( resource_name )) != null )
	  return pvalue.x;
	else
	  return 0.;
    }

    double GetYResource( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetYResource" );
	if( object == null )
	  object = viewport;

	GlgPoint pvalue;

	if( object != null &&
	    (pvalue = object.GetGResource( resource_name )) != null )
	  return pvalue.y;
	else
	  return 0.;
    }

    double GetZResource( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "GetZResource" );
	if( object == null )
	  object = viewport;

	GlgPoint pvalue;

	if( object != null &&
	    (pvalue = object.GetGResource( resource_name )) != null )
	  return pvalue.z;
	else
	  return 0.;
    }

    boolean SetDResource( GlgObject object, String resource_name, double value )
    {
	if( APILog )
	  LogAPIMessage( "SetDResource" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.SetDResource( resource_name, value );
    }

    boolean SetSResource( GlgObject object, String resource_name, String value )
    {
	if( APILog )
	  LogAPIMessage( "SetSResource" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.SetSResource( resource_name, value );
    }

    boolean SetGResource( GlgObject object, String resource_name, double x, double y, double z )
    {
	if( APILog )
	  LogAPIMessage( "SetGResource" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.SetGResource( resource_name, x, y, z );
    }

    void Update( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "Update" );
	if( object == null )
	  object = viewport;
	if( object != null )
	  object.Update();
    }

    boolean Print( GlgObject object, String filename, double origin_x, double origin_y,
		 double range_x, double range_y,
		 boolean show_frame, boolean show_background )
    {
	if( APILog )
	  LogAPIMessage( "Print" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.Print( filename,
	       	             origin_x, origin_y,
		             range_x, range_y, show_frame, show_background );
    }

    boolean SetResourceFromObject( GlgObject object, String resource_name,
				   GlgObject from_object )
    {
	if( APILog )
	  LogAPIMessage( "SetResourceFromObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.SetResourceFromObject( resource_name, from_object );
    }

    boolean SetSResourceFromD( GlgObject object, String resource_name,
			       String format, double value )
    {
	if( APILog )
	  LogAPIMessage( "SetSResourceFromD" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.SetSResourceFromD( resource_name, format, value );
    }

    boolean HasResourceObject( GlgObject object, String resource_name )
    {
	if( APILog )
	  LogAPIMessage( "HasResourceObject" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return false;
	return object.HasResourceObject( resource_name );
    }

    int GetNumParents( GlgObject object )
    {
	if( APILog )
	  LogAPIMessage( "GetNumParents" );
	if( object == null )
	  object = viewport;
	if( object == null )
	  return 0;
	return object.GetNumParents();
    }

    /**
     * Always acts on the current viewport; false when none is loaded.
     */
    boolean SetZoom( String resource_name, char axis, double value )
    {
	GlgObject object = viewport;
	if( object == null )
	  return false;
	return object.SetZoom( resource_name, axis, value );
    }

    // These methods always return false in the base bean.
    boolean IsDemoExt() { return false; }
    boolean IsDemoInt() { return false; }

    /**
     * Returns the previous setting; InputCallback reads the flag on each event.
     */
    boolean SetAutoUpdateOnInput( boolean update )
    {
	boolean previous_update = InputUpdates;
	InputUpdates = update;
	return previous_update;
    }

    // For compatibility.
    boolean SetInputUpdate( boolean update )
    {
	return SetAutoUpdateOnInput( update );
    }
}
