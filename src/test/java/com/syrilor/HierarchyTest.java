/*
 * Checks hierarchy setup and reset on drawings built by setting fields directly: parent links,
 * draw setup, transformed point positions, invalidation by change messages, draw lists, and a data
 * value shared by two points. The helpers reach into data points and xform parameters so that
 * coordinates and offsets can be set without resources. Init runs once for the whole class.
 */
package com.syrilor;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Hierarchy setup, draw setup, change and reset of a drawing built in code. */
public class HierarchyTest
{
    @BeforeClass
    public static void init()
    {
	GlgObject.Init();
    }

    static GlgPoint value( GlgObject data_point )
    {
	return ((GlgGDataValue) ((GlgDataPoint) data_point).data_obj).value;
    }

    /**
     * Reads the i-th element of the polygon's pt_array.
     */
    static GlgGDataPoint point( GlgPolygon polygon, int i )
    {
	return (GlgGDataPoint) ((GlgDynArray) polygon.pt_array).array[ i ];
    }

    /** A polygon with a move xform by (dx, dy) on it. */
    static GlgPolygon movedPolygon( double dx, double dy )
    {
	GlgPolygon polygon = new GlgPolygon( 2, null );
	polygon.xform = move( dx, dy );
	return polygon;
    }

    /**
     * obj2 holds the offset (dx, dy) and obj3's value is set to 1.
     */
    static GlgXform move( double dx, double dy )
    {
	GlgXform xform = new GlgXform( 1, 2, null, null );
	value( xform.obj2 ).x = dx;
	value( xform.obj2 ).y = dy;
	((GlgDDataValue) ((GlgDataPoint) xform.obj3).data_obj).value = 1.;
	return xform;
    }

    /** Runs on the event thread, so the window's paint does not meet the setup or the reset. */
    @Test
    public void setupOfViewportWithMovedPolygonAndNestedViewport() throws Exception
    {
	javax.swing.SwingUtilities.invokeAndWait( HierarchyTest::viewportSetup );
    }

    static void viewportSetup()
    {
	GlgViewport viewport = new GlgViewport( (GlgObject) null );
	// The viewport's world extent runs from -500 to 500 on both axes.
	value( viewport.point1_obj ).x = value( viewport.point1_obj ).y = -500.;
	value( viewport.point2_obj ).x = value( viewport.point2_obj ).y = 500.;
	GlgPolygon moved = movedPolygon( 100., 0. );
	GlgPolygon plain = new GlgPolygon( 2, null );
	value( point( plain, 0 ) ).x = 100.;
	GlgViewport nested = new GlgViewport( (GlgObject) null );
	viewport.AddObject( moved, 0, 0 );
	viewport.AddObject( plain, 0, 0 );
	viewport.AddObject( nested, 0, 0 );

	viewport.SetupHierarchy();
	try
	{
	    // Objects added to a viewport get its drawn_obj as their parent, and drawn_obj's parent is
	    // the viewport.
	    assertSame( viewport.drawn_obj, moved.GetParent() );
	    assertSame( viewport.drawn_obj, nested.GetParent() );
	    assertSame( viewport, viewport.drawn_obj.GetParent() );
	    assertSame( moved, moved.xform.GetParent() );
	    assertSame( viewport, nested.parent_viewport );
	    assertTrue( moved.is_visible && moved.di_setup );

	    // The moved point lands where the unmoved one at (100, 0) does, in screen pixels.
	    GlgPoint p = point( moved, 0 ).xf_value, q = point( plain, 0 ).xf_value;
	    // Moved's first point at 0 plus the offset of 100 lands where plain's point at 100 does.
	    assertEquals( q.x, p.x, 1e-9 );
	    assertEquals( q.y, p.y, 1e-9 );
	    // Not equal to 100, because xf_value is in screen pixels rather than world units.
	    assertNotEquals( 100., p.x, 1e-9 );
	}
	finally
	{
	    // Reset in finally, so a failed assertion does not leave the hierarchy set up.
	    viewport.ResetHierarchy();
	}
	assertFalse( moved.hi_setup || moved.xform.hi_setup || nested.hi_setup );
	assertNull( moved.parent_ref );
    }

    @Test
    public void xformsConcatenateAndChangesReachUpdate()
    {
	GlgDynArray group = new GlgDynArray( 1, 0, 0 );
	group.xform = move( 10., 0. );
	GlgPolygon polygon = movedPolygon( 100., 0. );
	value( point( polygon, 0 ) ).y = 2.;
	group.Add( polygon, 0, 0, null, null );
	group.SetupHierarchy();
	// Offsets concatenate: point 0, plus the polygon's 100, plus the group's 10, gives 110. The y
	// of 2 is not moved.
	assertEquals( 110., point( polygon, 0 ).xf_value.x, 1e-9 );
	assertEquals( 2., point( polygon, 0 ).xf_value.y, 1e-9 );

	// A changed xform parameter invalidates the objects above it; Update recomputes.
	GlgObject dest = ((GlgDataPoint) ((GlgXform) group.xform).obj2).data_obj;
	((GlgGDataValue) dest).value.x = 20.;
	// After x changes to 20 the message invalidates everything up to the group, and Update
	// recomputes 0 + 100 + 20 = 120.
	GlgMessage.msChange( dest );
	assertFalse( polygon.setup_valid || group.setup_valid );
	group.Update();
	assertEquals( 120., point( polygon, 0 ).xf_value.x, 1e-9 );
	assertTrue( group.setup_valid );
	group.ResetHierarchy();
    }

    @Test
    public void changeStopsBeforeGeneratorOrAfterLocalViewport()
    {
	GlgDynArray group = new GlgDynArray( 1, 0, 0 );
	GlgPolygon polygon = new GlgPolygon( 2, null );
	group.Add( polygon, 0, 0, null, null );
	group.SetupHierarchy();
	GlgObject dv = point( polygon, 0 ).data_obj;

	// The change stops before polygon, so only the data value and its point lose setup_valid.
	dv.obChangeUntilGen( null, polygon );
	assertFalse( dv.setup_valid || point( polygon, 0 ).setup_valid );
	assertTrue( polygon.setup_valid && group.setup_valid );

	// This change goes through polygon, stops before the group, and leaves the group valid.
	dv.obChangeLocalVP( polygon );
	assertFalse( polygon.setup_valid );
	assertTrue( group.setup_valid );
	group.ResetHierarchy();
    }

    @Test
    public void drawListFollowsObjectsAddedAndDeleted()
    {
	GlgDynArray group = new GlgDynArray( 1, 0, 0 );
	// With draw_list_type 1, setup builds group.first as a draw list, whose size follows objects
	// added and deleted through GlgHIUtil.
	group.draw_list_type = 1;
	group.Add( new GlgPolygon( 2, null ), 0, 0, null, null );
	group.SetupHierarchy();
	assertEquals( 1, group.first.GetSize() );

	GlgPolygon added = new GlgPolygon( 2, null );
	GlgHIUtil.obAddToGroup( added, group );
	assertEquals( 2, group.first.GetSize() );
	assertSame( group, added.GetParent() );
	GlgHIUtil.obDeleteFromGroup( added, group );
	assertEquals( 1, group.first.GetSize() );
	assertFalse( added.hi_setup );
	group.ResetHierarchy();
    }

    @Test
    public void sharedValueHasOneParentPerUserUntilReset()
    {
	GlgPolygon polygon = new GlgPolygon( 2, null );
	GlgObject shared = point( polygon, 0 ).data_obj;
	// Both points now hold the same data value, so setup gives it two parents.
	point( polygon, 1 ).data_obj = shared;
	polygon.SetupHierarchy();
	assertEquals( 2, shared.GetNumParents() );

	// Set up again from a parent it has: nothing changes; reset from one parent keeps the other.
	GlgHIUtil.obPartialHISetup( shared, point( polygon, 0 ) );
	assertEquals( 2, shared.GetNumParents() );
	GlgHIUtil.obResetFromParent( shared, point( polygon, 0 ) );
	assertTrue( shared.hi_setup );
	assertSame( point( polygon, 1 ), shared.GetParent() );

	polygon.ResetHierarchy();
	assertFalse( shared.hi_setup );
	assertEquals( 0, shared.GetNumParents() );
    }
}
