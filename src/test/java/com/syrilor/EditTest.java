/*
 * Builds viewports, groups and polygons in code and edits them through GlgObject's public calls:
 * adding at indexes, copying, cloning, reordering, deleting, constraining attributes, setting
 * xforms, suspending and laying out. init installs an error handler that records a message only
 * when it comes from the thread held in test, and restore puts the earlier handler back. Tests
 * that set up a hierarchy run their body through onEventThread, which points test at the event
 * thread while the body runs. The error checks compare exact totals, so each test's list must
 * start empty.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Editing a drawing through the public calls. */
public class EditTest {
    /**
     * JUnit 4 makes a new instance for every test method, so each test starts with its own empty
     * list.
     */
    final List<String> errors = new ArrayList<String>();
    /**
     * The handler that was in place before init; restore reinstalls it so later tests keep their
     * own reporting.
     */
    GlgErrorHandler saved;
    /**
     * Volatile because the event thread writes it in onEventThread while the handler reads it on
     * whichever thread reports an error.
     */
    volatile Thread test;

    @Before
    public void init() {
        assertTrue( GlgObject.Init() );
        test = Thread.currentThread();
        // Messages from any other thread are dropped, so only the calls made by the test itself
        // count toward the totals checked below.
        saved = GlgObject.SetErrorHandler( ( message, code, e ) -> {
            if( Thread.currentThread() == test )
                errors.add( message );
        } );
    }

    @After
    public void restore() {
        GlgObject.SetErrorHandler( saved );
    }

    /** Runs body on the event thread, as a Swing program edits a drawing its window shows. */
    void onEventThread( Runnable body ) throws Throwable {
        try {
            // invokeAndWait blocks until the body has finished. A failed assertion inside it
            // arrives wrapped in InvocationTargetException, and the catch rethrows the cause so
            // JUnit reports the original failure.
            EventQueue.invokeAndWait( () -> {
                test = Thread.currentThread();   // the painting's own errors are not kept
                try {
                    body.run();
                } finally {
                    // Cleared in finally even when the body throws. From then on no thread
                    // matches, so nothing is recorded until the next test's init.
                    test = null;
                }
            } );
        } catch( InvocationTargetException e ) {
            throw e.getCause();
        }
    }

    /**
     * The model coordinate of point i, held in its data value before any transform is applied.
     */
    static GlgPoint value( GlgObject poly, int i ) {
        return ((GlgGDataValue) ((GlgDataPoint) poly.GetElement( i )).data_obj).value;
    }

    /**
     * xf_value holds the transformed position, which setup computes, so it is only meaningful
     * after SetupHierarchy.
     */
    static double screenX( GlgObject poly, int i ) {
        return ((GlgGDataPoint) poly.GetElement( i )).xf_value.x;
    }

    /**
     * A two-point polygon from (x, y) to (x + 100, y + 100). For example, polygon("a", -500, 0)
     * spans -500,0 to -400,100.
     */
    static GlgObject polygon( String name, double x, double y ) {
        GlgObject poly = new GlgPolygon( 2, null );
        poly.SetSResource( "Name", name );
        value( poly, 0 ).x = x;
        value( poly, 0 ).y = y;
        value( poly, 1 ).x = x + 100;
        value( poly, 1 ).y = y + 100;
        return poly;
    }

    /**
     * Walks forward from SetStart or backward from SetEnd until the iterator returns null, then
     * joins the names with spaces and trims the trailing one.
     */
    static String names( GlgObject cont, boolean back ) {
        StringBuilder names = new StringBuilder();
        Object obj;
        if( back )
            cont.SetEnd();
        else
            cont.SetStart();
        while( ( obj = back ? cont.IterateBack() : cont.Iterate() ) != null )
            names.append( ((GlgObject) obj).GetSResource( "Name" ) ).append( ' ' );
        return names.toString().trim();
    }

    @Test
    public void editsADrawingThroughThePublicCalls() throws Throwable {
        onEventThread( () -> {
            GlgObject vp = new GlgViewport( (GlgObject) null );
            GlgObject a = polygon( "a", -500, 0 ), b = polygon( "b", 0, 100 ), c = polygon( "c", 300, -200 );
            GlgObject group = new GlgDynArray( 1, 0, 0 );
            group.SetSResource( "Name", "g" );
            // AddObject with 0, 0 appends and AddObjectAt inserts before the given index, so the
            // order becomes b a g.
            assertTrue( vp.AddObject( a, 0, 0 ) && vp.AddObjectAt( b, 0 ) && vp.AddObject( group, 0, 0 ) );
            vp.SetupHierarchy();

            GlgObject copy = a.CopyObject(), clone = a.CloneObject( 3 );
            copy.SetSResource( "Name", "copy" );
            clone.SetSResource( "Name", "clone" );
            // Each insert applies to the list left by the one before it: copy at 1 gives b copy a
            // g, clone at 0 gives clone b copy a g, and c at 2 gives clone b c copy a g.
            assertTrue( vp.AddObjectAt( copy, 1 ) && vp.AddObjectAt( clone, 0 ) && vp.AddObjectAt( c, 2 ) );
            assertEquals( "clone b c copy a g", names( vp, false ) );
            assertSame( copy, vp.GetNamedObject( "copy" ) );
            assertEquals( 3, vp.GetIndex( copy ) );
            // Moving index 0 to 4 takes clone out and puts it after a, giving b c copy a clone g,
            // which reads backward as checked.
            assertTrue( vp.ReorderElement( 0, 4 ) );
            assertEquals( "g clone a copy c b", names( vp, true ) );
            // Deleting c at index 1 leaves b copy a clone g, so clone moves down to index 3.
            assertTrue( vp.DeleteObjectAt( vp.GetIndex( c ) ) && !vp.ContainsObject( c ) );
            assertSame( clone, vp.GetElement( 3 ) );

            // A constrained clone shares its attributes; a constrained attribute follows another.
            GlgObject color_a = a.GetResourceObject( "FillColor" );
            GlgObject color_b = b.GetResourceObject( "FillColor" );
            assertSame( ((GlgDataPoint) color_a).data_obj,
                        ((GlgDataPoint) clone.GetResourceObject( "FillColor" )).data_obj );
            // Once color_a is constrained to color_b, setting (0.5, 0.25, 0.125) on b also shows
            // 0.25 as a's y.
            assertTrue( color_a.ConstrainObject( color_b ) );
            assertTrue( b.SetGResource( "FillColor", 0.5, 0.25, 0.125 ) );
            assertEquals( 0.25, a.GetGResource( "FillColor" ).y, 0 );
            // After unconstraining, a keeps the last value it shared (x 0.5) while b moves on to
            // 0.75.
            assertTrue( color_a.UnconstrainObject() );
            b.SetGResource( "FillColor", 0.75, 0, 0 );
            assertEquals( 0.5, a.GetGResource( "FillColor" ).x, 0 );

            // A move xform set on a set-up object moves its points once it is set up.
            double x = screenX( a, 0 );
            // The xform's obj2 holds the offset, set here to x 400. xf_value only changes after
            // the SetupHierarchy that follows.
            GlgXform move = new GlgXform( 1, 2, null, null );
            ((GlgGDataValue) ((GlgDataPoint) move.obj2).data_obj).value.x = 400;
            assertTrue( a.SetXform( move ) );
            vp.SetupHierarchy();
            assertTrue( screenX( a, 0 ) > x );
            // The returned info must go back to ReleaseObject. b stays un-set-up between the two
            // calls and is set up again on release.
            GlgObject info = b.SuspendObject();
            assertFalse( b.hi_setup );
            b.ReleaseObject( info );
            assertTrue( b.hi_setup );

            // Alignment: the objects of a group are moved to the leftmost one's left edge.
            for( int i = 0; i < 3; i++ )
                assertTrue( group.AddObject( polygon( "g" + i, 200 * i - 200, 0 ), 0, 0 ) );
            // The group's polygons start at x -200, 0 and 200.
            assertTrue( group.LayoutObjects( null, 1, 0, false, false ) );
            vp.SetupHierarchy();
            double left = screenX( (GlgObject) group.GetElement( 0 ), 0 );
            assertEquals( left, screenX( (GlgObject) group.GetElement( 2 ), 0 ), 1e-6 );
            // The model value itself is changed: the middle polygon, which started at 0, now
            // starts at -200, the leftmost one's edge.
            assertEquals( -200, value( (GlgObject) group.GetElement( 1 ), 0 ).x, 1e-6 );
            // Checked before the reset, so that every edit above reported no error.
            assertTrue( errors.toString(), errors.isEmpty() );
            vp.ResetHierarchy();

            // An object with a screen scale xform is set up and reset outside any viewport.
            GlgObject lone = polygon( "lone", 0, 0 );
            assertTrue( lone.SetXform( new GlgXform( 1, 46, null, null ) ) );
            // This polygon has no viewport above it, yet setup and reset both complete and leave
            // hi_setup false.
            lone.SetupHierarchy();
            lone.ResetHierarchy();
            assertFalse( lone.hi_setup );
        } );
    }

    @Test
    public void badIndexesAndMissingObjectsFailWithAnError() {
        // Nothing here is set up or drawn, so the test runs on its own thread and the handler
        // records every message.
        GlgObject vp = new GlgViewport( (GlgObject) null ), a = polygon( "a", 0, 0 );
        assertTrue( vp.AddObjectAt( a, 0 ) );
        // With one element, index 1 would append. Index 2 lies past the end and -1 lies before the
        // start, so both are refused.
        assertFalse( vp.AddObjectAt( polygon( "x", 0, 0 ), 2 ) );
        assertFalse( vp.AddObjectAt( polygon( "x", 0, 0 ), -1 ) );
        assertNull( vp.GetElement( 1 ) );
        assertFalse( vp.DeleteObjectAt( 1 ) );
        assertFalse( vp.ReorderElement( 0, 1 ) );
        // One message for each of the five refused calls above.
        assertEquals( 5, errors.size() );
        assertEquals( -1, vp.GetIndex( polygon( "x", 0, 0 ) ) );
        assertNull( vp.GetNamedObject( "x" ) );
        assertFalse( vp.DeleteObject( 0, 0, true, polygon( "x", 0, 0 ) ) );
        // Removes a by object reference, which leaves the viewport empty, as the size check
        // confirms.
        assertTrue( vp.DeleteObject( 0, 0, true, a ) );
        assertFalse( vp.DeleteObject( 2, 0, false, null ) );
        assertEquals( 0, vp.GetSize() );
        // The failed lookups and deletions since the last check add two messages in all.
        assertEquals( 7, errors.size() );
        // A text object is not a container: it holds nothing and reports that.
        GlgJLWBean bean = new GlgJLWBean();
        GlgObject text = new GlgText( "t", 1 );
        assertEquals( 0, bean.GetSize( text ) );
        assertFalse( bean.DeleteObject( text, a ) );
        // GetSize on the text object and the refused delete take the total from 7 to 9.
        assertEquals( 9, errors.size() );
    }

    @Test
    public void constrainAndSetXformRefuseWrongObjects() throws Throwable {
        onEventThread( () -> {
            GlgObject vp = new GlgViewport( (GlgObject) null ), a = polygon( "a", 0, 0 );
            vp.AddObject( a, 0, 0 );
            vp.SetupHierarchy();
            GlgObject color = a.GetResourceObject( "FillColor" );
            assertFalse( color.ConstrainObject( a.GetResourceObject( "LineWidth" ) ) );
            // The first refusal, a FillColor constrained to a LineWidth, reports this exact
            // message.
            assertEquals( "Attribute type mismatch.", errors.get( 0 ) );
            assertFalse( color.ConstrainObject( a ) );
            assertFalse( a.UnconstrainObject() );
            assertFalse( a.SetXform( color ) );
            // This polygon was never added to anything or set up, and the move is refused.
            assertFalse( polygon( "x", 0, 0 ).MoveObjectBy( 0, 1, 0, 0 ) );
            // Each of the five refused calls in this test adds one message.
            assertEquals( 5, errors.size() );
            vp.ResetHierarchy();
        } );
    }

    @Test
    public void setResourceObjectTakesADataValueOrAPointsValue() {
        GlgObject a = polygon( "a", 0, 0 ), b = polygon( "b", 0, 0 );
        GlgObject red = new GlgGDataValue( 1, 0, 0 );
        // A bare data value given as the resource object becomes the attribute's data_obj itself.
        assertTrue( a.SetResourceObject( "FillColor", red ) );
        assertSame( red, ((GlgDataPoint) a.GetResourceObject( "FillColor" )).data_obj );
        GlgObject blue = b.GetResourceObject( "FillColor" );
        // Given another object's data point, a ends up sharing that point's data value rather than
        // holding the point.
        assertTrue( a.SetResourceObject( "FillColor", blue ) );
        assertSame( ((GlgDataPoint) blue).data_obj, ((GlgDataPoint) a.GetResourceObject( "FillColor" )).data_obj );
        assertTrue( errors.toString(), errors.isEmpty() );
    }
}
