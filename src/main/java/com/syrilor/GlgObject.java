package com.syrilor;

import java.awt.Toolkit;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Base of every object: the object type and level, the name, the attached xform, the parent
 * links and setup flags, message dispatch and the public calls.
 */
public abstract class GlgObject
{
    /** Object type, an index of GlgAttribute.obAttrTable. */
    byte a000;
    /** Level: 0 data, 1 xform, 2 viewported, 3 drawable. */
    byte a025;
    String name;
    GlgObject xform;
    /** The parent, or the container of parents when a018 is set. */
    GlgObject a029;
    /** HasResources and IsNotResource. */
    boolean a000b, a001;
    /** HI setup done and valid, DI setup done and valid. */
    boolean a002, a003, a004, a005;
    boolean a004a, a008a, a008b;
    /** Changed since the last draw. */
    boolean a009;
    boolean a010, a017, a018;
    /** Visible. */
    boolean a021;
    boolean a022c;
    /** Global (data objects) and constraint state. */
    byte a023;
    byte a024, a026;
    /** Coordinate flag. */
    byte a026a;
    byte notSelectable, reference_mode, draw_list_type, dataType, sort_order;
    boolean highlightFlag, alwaysChanged, genericFlag;
    boolean is_visited, is_selected, name_local, zsort_enabled, zsort_excluded, hidden, cached;
    boolean needs_xf_setup, flush_tags, needsRelayout;
    int sequence_number;

    /** Creates the class-specific copy of the object. */
    public abstract GlgObject Clone( GlgMessage msg );

    /** Common object constructor code, called once the type and level are set. */
    void obCreate()
    {
	if( a025 >= 3 )
	{
	    GlgDataPoint visibility = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue) visibility.data_obj).value = 1.;
	    ((GlgDrawable) this).a030c = visibility;
	}
    }

    int obSendMessage( GlgMessage msg )
    {
	if( msg.type == 36 )
	    return obSaveLoad( msg );
	return ((GlgInterface) this).SendMessage( msg );
    }

    /** Save (type 36 message): the attributes common to all objects around the class's own write. */
    int obSaveLoad( GlgMessage msg )
    {
	return ((GlgInterface) this).SendMessage( msg );
    }

    static void obTraverseArray( GlgMessage msg, GlgObject array )
    {
	int size = array.a000 == 10 ? ((GlgList) array).size : ((GlgDynArray) array).size;

	if( array.a000 == 10 )
	    ((GlgList) array).current_index = ((GlgList) array).start;
	else
	    ((GlgDynArray) array).current_index = -1;

	for( int i = 0; i < size; i++ )
	    ((GlgObject) ( array.a000 == 10 ? ((GlgList) array).lsGetElemSetNext() :
		((GlgDynArray) array).array[ ++((GlgDynArray) array).current_index ] ))
		.obSendMessage( msg );
    }

    GlgObject obClone( GlgMessage msg )
    {
	return Clone( msg );
    }

    GlgObject obCloneTop( int clone_type, GlgObject fix_list )
    {
	GlgCloneMessage msg = (GlgCloneMessage) GlgUtil.NewMessage( 2 );
	msg.a135 = clone_type;
	msg.a129 = fix_list;
	GlgObject clone = obClone( msg );
	GlgUtil.FreeCacheObject( msg, 14 );
	return clone;
    }

    int obAddToDrawList( GlgMessage msg )
    {
	throw new UnsupportedOperationException( "GlgObject.obAddToDrawList" );
    }

    int obDeleteFromDrawList( GlgMessage msg )
    {
	throw new UnsupportedOperationException( "GlgObject.obDeleteFromDrawList" );
    }

    void obChangeUntilGen( GlgObject child, GlgObject gen_obj )
    {
	throw new UnsupportedOperationException( "GlgObject.obChangeUntilGen" );
    }

    void obChangeLocalVP( GlgObject vp )
    {
	throw new UnsupportedOperationException( "GlgObject.obChangeLocalVP" );
    }

    GlgObject obSoftResetLong( boolean delete_data )
    {
	throw new UnsupportedOperationException( "GlgObject.obSoftResetLong" );
    }

    void obDeleteResources( boolean all )
    {
	throw new UnsupportedOperationException( "GlgObject.obDeleteResources" );
    }

    void obAddTag( GlgMessage msg )
    {
	throw new UnsupportedOperationException( "GlgObject.obAddTag" );
    }

    void obAddAlarm( GlgMessage msg )
    {
	throw new UnsupportedOperationException( "GlgObject.obAddAlarm" );
    }

    void obFlushParentTags( boolean flush )
    {
	throw new UnsupportedOperationException( "GlgObject.obFlushParentTags" );
    }

    GlgObject obGetTagArray()
    {
	throw new UnsupportedOperationException( "GlgObject.obGetTagArray" );
    }

    GlgObject obCreateTagList( String search_tag, boolean data_flag, boolean by_source,
			       boolean find_first, int mode, boolean unique )
    {
	throw new UnsupportedOperationException( "GlgObject.obCreateTagList" );
    }

    GlgObject obCreateAlarmList( String search_tag, boolean find_first )
    {
	throw new UnsupportedOperationException( "GlgObject.obCreateAlarmList" );
    }

    GlgObject obCreateResourceList( boolean named, boolean defaults, boolean aliases,
				    boolean sort )
    {
	throw new UnsupportedOperationException( "GlgObject.obCreateResourceList" );
    }

    GlgObject obCreateParentSelection( GlgObject top_obj )
    {
	throw new UnsupportedOperationException( "GlgObject.obCreateParentSelection" );
    }

    GlgObject obCPCreate( int type, boolean a, boolean b, boolean c, boolean d, boolean e )
    {
	throw new UnsupportedOperationException( "GlgObject.obCPCreate" );
    }

    void obTraverseObjects( int msg_type, GlgTraverseFunction func, Object data,
			    boolean a, boolean b )
    {
	throw new UnsupportedOperationException( "GlgObject.obTraverseObjects" );
    }

    static GlgObject obLoad( String path, int path_type, GlgObject gobject,
			     String object_name, String charset )
    {
	throw new UnsupportedOperationException( "GlgObject.obLoad" );
    }

    static Object PushAlpha( GlgObject screen, GlgMessage msg, double alpha, GlgDouble alpha_obj )
    {
	throw new UnsupportedOperationException( "GlgObject.PushAlpha" );
    }

    static void PopAlpha( GlgObject screen, GlgMessage msg, double saved_alpha, Object info )
    {
	throw new UnsupportedOperationException( "GlgObject.PopAlpha" );
    }

    int GetIndexInternal( GlgObject obj )
    {
	throw new UnsupportedOperationException( "GlgObject.GetIndexInternal" );
    }

    GlgObject CreatePointArray( int type )
    {
	throw new UnsupportedOperationException( "GlgObject.CreatePointArray" );
    }

    boolean MoveObjectBy( int coord_type, double dx, double dy, double dz )
    {
	throw new UnsupportedOperationException( "GlgObject.MoveObjectBy" );
    }

    boolean ScaleObject( int coord_type, GlgPoint center, double x, double y, double z )
    {
	throw new UnsupportedOperationException( "GlgObject.ScaleObject" );
    }

    boolean WorldToScreenInternal( boolean inside_vp, GlgPoint in_point, GlgPoint out_point )
    {
	throw new UnsupportedOperationException( "GlgObject.WorldToScreenInternal" );
    }

    boolean ScreenToWorldInternal( boolean inside_vp, GlgPoint in_point, GlgPoint out_point )
    {
	throw new UnsupportedOperationException( "GlgObject.ScreenToWorldInternal" );
    }

    /* Public calls. */

    public static boolean Init()
    {
	return GlgGlobal.Init();
    }

    /** Takes the global lock when locking is enabled. */
    public static void Lock( int caller, boolean nested )
    {
	if( GlgGlobal.use_lock )
	    GlgGlobal.thread_lock_obj.Lock();
    }

    public static void Unlock()
    {
	GlgGlobal.thread_lock_obj.Unlock();
    }

    public static GlgErrorHandler SetErrorHandler( GlgErrorHandler handler )
    {
	return GlgGlobal.SetErrorHandler( handler );
    }

    public static void Bell()
    {
	Toolkit.getDefaultToolkit().beep();
    }

    /** Shows title and text as they are given. */
    public static void Display( String title, String text, boolean modal )
    {
	JDialog dialog =
	  new JOptionPane( text, JOptionPane.INFORMATION_MESSAGE ).createDialog( title );
	dialog.setModal( modal );
	dialog.setVisible( true );
    }

    public static String CreateIndexedName( String name, int index )
    {
	return GlgUtil.CreateIndexedName( name, index );
    }

    public static GlgObject LoadWidget( String path, int path_type )
    {
	return LoadWidget( path, path_type, null );
    }

    public static GlgObject LoadWidget( String path, int path_type, String charset )
    {
	throw new UnsupportedOperationException( "GlgObject.LoadWidget" );
    }

    public static GlgObject LoadWidget( GlgObject drawing )
    {
	throw new UnsupportedOperationException( "GlgObject.LoadWidget" );
    }

    public static GlgObject LoadObject( String path, int path_type )
    {
	return LoadObject( path, path_type, null );
    }

    public static GlgObject LoadObject( String path, int path_type, String charset )
    {
	throw new UnsupportedOperationException( "GlgObject.LoadObject" );
    }

    public boolean SaveObject( String path, String charset )
    {
	throw new UnsupportedOperationException( "GlgObject.SaveObject" );
    }

    public void AddListener( int type, Object listener )
    {
	throw new UnsupportedOperationException( "GlgObject.AddListener" );
    }

    public void SetupHierarchy()
    {
	GlgHIUtil.obSetup( this );
    }

    public void ResetHierarchy()
    {
	GlgMessage.msReset( this );
    }

    public void InitialDraw()
    {
	throw new UnsupportedOperationException( "GlgObject.InitialDraw" );
    }

    public void Update()
    {
	throw new UnsupportedOperationException( "GlgObject.Update" );
    }

    public void Reset()
    {
	throw new UnsupportedOperationException( "GlgObject.Reset" );
    }

    public boolean Print( String file, double x, double y, double width, double height,
			  boolean portrait, boolean stretch )
    {
	throw new UnsupportedOperationException( "GlgObject.Print" );
    }

    public boolean SetZoom( String res_name, char type, double value )
    {
	throw new UnsupportedOperationException( "GlgObject.SetZoom" );
    }

    /* Resources. */

    public Double GetDResource( String res_name )
    {
	GlgDouble value = GetDResourceObj( res_name );
	return value == null ? null : value.dvalue;
    }

    public GlgDouble GetDResourceObj( String res_name )
    {
	return (GlgDouble) GlgResUtil.obGetTypedResourceGen( this, res_name, 2, true, false, false );
    }

    public String GetSResource( String res_name )
    {
	return (String) GlgResUtil.obGetTypedResourceGen( this, res_name, 1, true, false, false );
    }

    public GlgPoint GetGResource( String res_name )
    {
	return (GlgPoint) GlgResUtil.obGetTypedResourceGen( this, res_name, 3, true, false, false );
    }

    public boolean SetDResource( String res_name, double value )
    {
	return SetDResource( res_name, value, false );
    }

    public boolean SetDResource( String res_name, double value, boolean if_changed )
    {
	return GlgResUtil.obSetTypedResourceGen( this, res_name, 2, value, if_changed, true );
    }

    public boolean SetSResource( String res_name, String value )
    {
	return SetSResource( res_name, value, false );
    }

    public boolean SetSResource( String res_name, String value, boolean if_changed )
    {
	return GlgResUtil.obSetTypedResourceGen( this, res_name, 1, value, if_changed, true );
    }

    public boolean SetGResource( String res_name, double x, double y, double z )
    {
	return SetGResource( res_name, x, y, z, false );
    }

    public boolean SetGResource( String res_name, double x, double y, double z,
				 boolean if_changed )
    {
	return GlgResUtil.obSetTypedResourceGen( this, res_name, 3, new GlgPoint( x, y, z ),
						 if_changed, true );
    }

    public boolean SetSResourceFromD( String res_name, String format, double value )
    {
	throw new UnsupportedOperationException( "GlgObject.SetSResourceFromD" );
    }

    public boolean SetResourceFromObject( String res_name, GlgObject from_object )
    {
	return GlgResUtil.obSetResourceFromObjectGen( this, res_name, from_object, false, true );
    }

    public boolean HasResourceObject( String res_name )
    {
	return GlgResUtil.obGetTypedResourceGen( this, res_name, 4, false, false, false ) != null;
    }

    public GlgObject GetResourceObject( String res_name )
    {
	return (GlgObject) GlgResUtil.obGetTypedResourceGen( this, res_name, 4, true, false, false );
    }

    public Object GetResource( String res_name )
    {
	return GetResourceObject( res_name );
    }

    public boolean SetResourceObject( String res_name, GlgObject value )
    {
	return GlgResUtil.obSetOAttribute( this, res_name, value );
    }

    /* Tags. */

    public GlgDouble GetDTagObj( String tag_source )
    {
	return GlgResUtil.obGetDTag( this, tag_source );
    }

    public String GetSTag( String tag_source )
    {
	return GlgResUtil.obGetSTag( this, tag_source );
    }

    public GlgPoint GetGTag( String tag_source )
    {
	return GlgResUtil.obGetGTag( this, tag_source );
    }

    public boolean SetDTag( String tag_source, double value, boolean if_changed )
    {
	return GlgResUtil.obSetDTag( this, tag_source, value, if_changed );
    }

    public boolean SetSTag( String tag_source, String value, boolean if_changed )
    {
	return GlgResUtil.obSetSTag( this, tag_source, value, if_changed );
    }

    public boolean SetGTag( String tag_source, GlgPoint value, boolean if_changed )
    {
	return GlgResUtil.obSetGTag( this, tag_source, value, if_changed );
    }

    public boolean SetSTagFromD( String tag_source, String format, double value,
				 boolean if_changed )
    {
	throw new UnsupportedOperationException( "GlgObject.SetSTagFromD" );
    }

    public boolean HasTagName( String tag_name )
    {
	return GlgResUtil.obGetTagObject( this, tag_name, true, false, true, 1 ) != null;
    }

    public boolean HasTagSource( String tag_source )
    {
	return GlgResUtil.obGetTagObject( this, tag_source, true, true, true, 1 ) != null;
    }

    /* Editing. */

    public GlgObject CopyObject()
    {
	return obCloneTop( 2, null );
    }

    public GlgObject CloneObject( int clone_type )
    {
	return obCloneTop( clone_type, null );
    }

    public boolean SetXform( GlgObject new_xform )
    {
	throw new UnsupportedOperationException( "GlgObject.SetXform" );
    }

    public boolean ConstrainObject( GlgObject to_object )
    {
	throw new UnsupportedOperationException( "GlgObject.ConstrainObject" );
    }

    public boolean UnconstrainObject()
    {
	throw new UnsupportedOperationException( "GlgObject.UnconstrainObject" );
    }

    public GlgObject SuspendObject()
    {
	throw new UnsupportedOperationException( "GlgObject.SuspendObject" );
    }

    public void ReleaseObject( GlgObject suspend_info )
    {
	throw new UnsupportedOperationException( "GlgObject.ReleaseObject" );
    }

    public GlgObject GetParent()
    {
	return GlgHIUtil.obGetParent( this );
    }

    public int GetNumParents()
    {
	if( !a018 )
	    return a029 == null ? 0 : 1;
	return ((GlgContainer) a029).GetSizeI();
    }

    public void Inverse()
    {
	throw new UnsupportedOperationException( "GlgObject.Inverse" );
    }

    /* Containers. */

    public boolean AddObjectAt( Object obj, int index )
    {
	throw new UnsupportedOperationException( "GlgObject.AddObjectAt" );
    }

    public boolean AddObject( Object obj, int access_type, int pos_modifier )
    {
	throw new UnsupportedOperationException( "GlgObject.AddObject" );
    }

    public boolean DeleteObjectAt( int index )
    {
	throw new UnsupportedOperationException( "GlgObject.DeleteObjectAt" );
    }

    public boolean DeleteObject( int access_type, int pos_modifier, boolean check, Object obj )
    {
	throw new UnsupportedOperationException( "GlgObject.DeleteObject" );
    }

    public boolean ContainsObject( Object obj )
    {
	return ((GlgContainer) this).Find( obj, 0, 0, null, 0, 0, false ) != null;
    }

    public Object GetElement( int index )
    {
	throw new UnsupportedOperationException( "GlgObject.GetElement" );
    }

    public int GetIndex( Object obj )
    {
	throw new UnsupportedOperationException( "GlgObject.GetIndex" );
    }

    public GlgObject GetNamedObject( String obj_name )
    {
	throw new UnsupportedOperationException( "GlgObject.GetNamedObject" );
    }

    public boolean ReorderElement( int old_index, int new_index )
    {
	throw new UnsupportedOperationException( "GlgObject.ReorderElement" );
    }

    public void SetStart()
    {
	throw new UnsupportedOperationException( "GlgObject.SetStart" );
    }

    public void SetEnd()
    {
	throw new UnsupportedOperationException( "GlgObject.SetEnd" );
    }

    public Object Iterate()
    {
	throw new UnsupportedOperationException( "GlgObject.Iterate" );
    }

    public Object IterateBack()
    {
	throw new UnsupportedOperationException( "GlgObject.IterateBack" );
    }

    public int GetSize()
    {
	return ((GlgContainer) this).GetSizeI();
    }
}
