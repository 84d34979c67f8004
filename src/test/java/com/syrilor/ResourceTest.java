/*
 * Tests that slash-separated resource paths and tag names reach values inside a small drawing, and
 * that the xforms attached to those values produce the expected results. drawing builds a fresh
 * viewport before each test and installs a handler that collects messages into this test's list;
 * restore sets the handler back to null. Objects whose has_resources_flag is set hide their
 * children's names behind their own name. Tests that read transformed values call SetupHierarchy
 * and Update on the event thread through ScriptTest.OnEdt.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Resources and tags by path drive the drawing's transformed values. */
public class ResourceTest {
    /**
     * Holds every error message from the current test; tests compare its size after each failing
     * call.
     */
    List<String> errors = new ArrayList<>();
    GlgObject vp;
    GlgPolygon poly;
    GlgGDataPoint p1, p2;
    GlgTag lw_tag;

    /**
     * A viewport holding the polygon "poly" (with resources), rotated by its xform's "Angle";
     * its LineWidth is scaled by "Scale" and "Offset" and tagged LW; its custom data holds the
     * string "Label", formatted from "Value" as "Kind", and the string "Note", tagged NOTE.
     */
    @Before
    public void drawing() {
        // Init must succeed before any object of the library is created.
        assertTrue( GlgObject.Init() );
        GlgObject.SetErrorHandler( ( message, code, e ) -> errors.add( message ) );
        vp = new GlgViewport( (GlgObject) null );
        poly = new GlgPolygon( 2, null );
        poly.name = "poly";
        poly.has_resources_flag = true;
        ((GlgContainer) vp).Add( poly, 0, 0, null, null );
        GlgXform rotate = new GlgXform( 1, 17, null, null );
        // Naming obj2 makes it a resource under the polygon, reached as poly/Angle.
        rotate.obj2.name = "Angle";
        poly.xform = rotate;
        // The line width's value object carries both the scale xform and the LW tag, so
        // poly/LineWidth/Scale, poly/LineWidth/Offset and the tag all reach the same value.
        GlgDataValue lw = (GlgDataValue) ((GlgDataPoint) poly.thickness).data_obj;
        GlgXform scale = new GlgXform( 3, 19, null, null );
        scale.obj1.name = "Scale";
        scale.obj2.name = "Offset";
        lw.xform = scale;
        lw.tag_obj = lw_tag = new GlgTag( "lw", "LW", null );

        // The custom data list is searched by name, so these string points are reached as
        // poly/Label and poly/Note.
        GlgObject label = new GlgSDataPoint( 0, null ), note = new GlgSDataPoint( 0, null );
        label.name = "Label";
        note.name = "Note";
        // The format string is later set to "<d:%d pcs><f:%.1f kg>". With Kind left unset, the
        // test expects the f alternative to be used, turning a Value of 2.25 into "2.3 kg".
        GlgXform format = new GlgXform( 0, 20, null, null );
        format.obj1.name = "Format";
        format.obj2.name = "Value";
        format.obj3.name = "Kind";
        ((GlgDataPoint) label).data_obj.xform = format;
        ((GlgDataValue) ((GlgDataPoint) note).data_obj).tag_obj = new GlgTag( "note", "NOTE", null );
        poly.customData = new GlgList( 6 );
        ((GlgContainer) poly.customData).Add( label, 0, 0, null, null );
        ((GlgContainer) poly.customData).Add( note, 0, 0, null, null );

        // p1 and p2 are the polygon's two points; only p1 is moved, to (100, 0), through its own
        // empty path.
        p1 = (GlgGDataPoint) ((GlgDynArray) poly.pt_array).array[ 0 ];
        p2 = (GlgGDataPoint) ((GlgDynArray) poly.pt_array).array[ 1 ];
        assertTrue( p1.SetGResource( "", 100, 0, 0 ) );
    }

    @After
    public void restore() {
        // Passing null replaces the collecting handler, so that errors from later test classes are
        // not added to this test's list.
        GlgObject.SetErrorHandler( null );
    }

    @Test
    public void resourcesAndTagsDriveTheTransformedValues() throws Throwable {
        assertTrue( vp.SetDResource( "poly/LineWidth/Scale", 2 ) );
        assertTrue( vp.SetDResource( "poly/LineWidth/Offset", 1 ) );
        assertTrue( vp.SetDTag( "LW", 5, false ) );
        assertTrue( vp.SetGResource( "poly/FillColor", 1, 0.5, 0 ) );
        assertTrue( vp.SetSResource( "poly/Label/Format", "<d:%d pcs><f:%.1f kg>" ) );
        assertTrue( vp.SetDResource( "poly/Label/Value", 2.25 ) );
        // Setup and update run on the event thread, where the drawing paints.
        ScriptTest.OnEdt( () -> {
            vp.SetupHierarchy();

            // LineWidth reads the raw value 5 that the tag set, while XfValue applies Scale and
            // Offset: 5 * 2 + 1 = 11.
            assertEquals( 5, vp.GetDResource( "poly/LineWidth" ), 0 );
            assertEquals( 11, vp.GetDResource( "poly/LineWidth/XfValue" ), 0 );
            assertEquals( 0.5, vp.GetGResource( "poly/FillColor" ).y, 0 );
            assertEquals( "2.3 kg", vp.GetSResource( "poly/Label/XfValue" ) );
            // p1's screen position is saved before rotating, to check the mirror point afterwards.
            double x = p1.xf_value.x, y = p1.xf_value.y;

            // Half a turn about the origin, where p2 is: p1 lands opposite p2 on the screen.
            assertTrue( vp.SetDResource( "poly/Angle", 180 ) );
            assertTrue( vp.SetDTag( "LW", 3, true ) );
            // 1.5 is formatted with %.2f into "1.50" and stored through the NOTE tag on the note's
            // value.
            assertTrue( vp.SetSTagFromD( "NOTE", "%.2f", 1.5, false ) );
            vp.Update();
            assertEquals( 3, vp.GetDTagObj( "LW" ).dvalue, 0 );
            // After the tag sets 3, the transformed width is 3 * 2 + 1 = 7.
            assertEquals( 7, vp.GetDResource( "poly/LineWidth/XfValue" ), 0 );
            // A half turn about p2's screen point maps p1 to 2 * p2 - p1 on each axis.
            assertEquals( 2 * p2.xf_value.x - x, p1.xf_value.x, 1e-9 );
            assertEquals( 2 * p2.xf_value.y - y, p1.xf_value.y, 1e-9 );
            assertEquals( "1.50", vp.GetSResource( "poly/Note" ) );
            assertEquals( "1.50", vp.GetSTag( "NOTE" ) );
            assertTrue( errors.toString(), errors.isEmpty() );
        } );
    }

    @Test
    public void badPathsAndWrongTypesFailWithAnError() {
        assertFalse( vp.SetDResource( "poly/NoSuch", 1 ) );
        assertNull( vp.GetDResource( "nopoly/LineWidth" ) );
        assertFalse( vp.HasResourceObject( "poly/NoSuch" ) );
        // Only the set and the get add errors; HasResourceObject answers false without reporting
        // anything, so the count is two.
        assertEquals( 2, errors.size() );
        assertTrue( errors.get( 0 ).contains( "NoSuch" ) );

        // A string asked of a double, and a point set to a double: no value, one error each.
        assertNull( vp.GetSResource( "poly/LineWidth" ) );
        // The string read of a double and the point set on a double each add one error, making
        // four in all; the width keeps its initial value of 1.
        assertFalse( vp.SetGResource( "poly/LineWidth", 1, 2, 3 ) );
        assertEquals( 4, errors.size() );
        assertTrue( errors.toString(), errors.get( 3 ).contains( "type assumption" ) );
        assertEquals( 1, vp.GetDResource( "poly/LineWidth" ), 0 );

        // Resources of a named object with resources are reached through its name only.
        assertTrue( vp.HasResourceObject( "poly/Angle" ) );
        // Because the polygon has resources, Angle is not visible from the viewport's top level;
        // clearing the flag on the next line exposes it.
        assertFalse( vp.HasResourceObject( "Angle" ) );
        poly.has_resources_flag = false;
        assertTrue( vp.HasResourceObject( "Angle" ) );
    }

    @Test
    public void aSoftLinkAliasFindsItsPathFromTheObject() {
        // The alias Width stands for the path LineWidth/Scale below the polygon, so poly/Width
        // continues into that path. An unknown remainder after it returns null and adds one error.
        poly.aliases = new GlgDynArray( 1, 0, 0 );
        ((GlgContainer) poly.aliases).Add(
            new GlgResourceReference( "Width", "LineWidth/Scale", 0 ), 0, 0, null, null );
        assertTrue( vp.SetDResource( "poly/Width", 3 ) );
        assertEquals( 3, vp.GetDResource( "poly/LineWidth/Scale" ), 0 );
        assertNull( vp.GetDResource( "poly/Width/NoSuch" ) );
        assertEquals( 1, errors.size() );
    }

    @Test
    public void tagsAreFoundByNameOrSourceWhenEnabled() {
        // HasTagName matches the tag's name "lw" and HasTagSource matches its source "LW"; neither
        // matches the other string.
        assertTrue( vp.HasTagName( "lw" ) );
        assertFalse( vp.HasTagName( "LW" ) );
        assertTrue( vp.HasTagSource( "LW" ) );
        assertFalse( vp.HasTagSource( "lw" ) );
        assertNull( vp.GetDTagObj( "none" ) );
        assertFalse( vp.SetDTag( "none", 1, false ) );
        // A string read of the double LW tag returns null.
        assertNull( vp.GetSTag( "LW" ) );

        // A disabled tag is not set.
        lw_tag.enabled = false;
        // The call still returns true even though the disabled tag is skipped, so the width keeps
        // its value of 1.
        assertTrue( vp.SetDTag( "LW", 9, false ) );
        assertEquals( 1, vp.GetDResource( "poly/LineWidth" ), 0 );
    }

    @Test
    public void newTagsAreFoundAfterAResetOrAnAdd() throws Throwable {
        ScriptTest.OnEdt( () -> {
            vp.SetupHierarchy();
            assertTrue( vp.HasTagSource( "LW" ) );
            assertFalse( vp.HasTagSource( "FC" ) );
            // A tag attached after ResetHierarchy becomes findable only after the next
            // SetupHierarchy, as the two HasTagSource checks on either side show.
            vp.ResetHierarchy();
            ((GlgDataValue) ((GlgDataPoint) poly.fill_color).data_obj).tag_obj =
                new GlgTag( "fc", "FC", null );
            vp.SetupHierarchy();
            assertTrue( vp.HasTagSource( "FC" ) );
            assertTrue( vp.SetGTag( "FC", new GlgPoint( 0, 0, 1 ), false ) );
            assertEquals( 1, vp.GetGResource( "poly/FillColor" ).z, 0 );

            // A tagged object added under the set-up viewport drops its cached tags too.
            GlgPolygon added = new GlgPolygon( 2, null );
            ((GlgDataValue) ((GlgDataPoint) added.thickness).data_obj).tag_obj = new GlgTag( "w", "W", null );
            // AddObject into the viewport after setup is enough for the new W tag to be found,
            // with no further setup.
            assertTrue( vp.AddObject( added, 0, 0 ) );
            assertTrue( vp.SetDTag( "W", 4, false ) );
            assertEquals( 4, vp.GetDTagObj( "W" ).dvalue, 0 );
        } );
    }

    @Test
    public void aHistoryScrollsValuesSetToItsEntryPoint() throws Throwable {
        // Three bars sit in a group that has resources, so they are reached as grp/bar0 to
        // grp/bar2.
        GlgDynArray group = new GlgDynArray( 0, 0, 0 );
        group.name = "grp";
        group.has_resources_flag = true;
        for( int i = 0; i < 3; i++ ) {
            GlgPolygon bar = new GlgPolygon( 2, null );
            bar.name = "bar" + i;
            group.Add( bar, 0, 0, null, null );
        }
        ((GlgContainer) vp).Add( group, 0, 0, null, null );
        GlgHistory history = new GlgHistory( "bar%/LineWidth", null, 2 );
        ((GlgDDataValue) ((GlgDataPoint) history.major_factor_obj).data_obj).value = 3;
        group.history = history;
        ScriptTest.OnEdt( () -> {
            vp.SetupHierarchy();
            // The expected results fit each EntryPoint value going into the next bar in turn and
            // wrapping after three: 10, 20 and 30 land in bar0 to bar2, then 40 overwrites bar0.
            // Setup runs after each set so that every value is applied before the next one
            // replaces it.
            for( int v = 10; v <= 40; v += 10 ) {
                assertTrue( vp.SetDResource( "grp/EntryPoint", v ) );
                vp.SetupHierarchy();
            }
            assertEquals( 40, vp.GetDResource( "grp/bar0/LineWidth" ), 0 );
            assertEquals( 20, vp.GetDResource( "grp/bar1/LineWidth" ), 0 );
            assertEquals( 30, vp.GetDResource( "grp/bar2/LineWidth" ), 0 );
        } );
    }

    @Test
    public void formatsPrintValuesIntoStrings() {
        // %05.1f turns 2.25 into "002.3": one decimal, zero-padded to a width of 5.
        assertTrue( vp.SetSResourceFromD( "poly/Note", "%05.1f", 2.25 ) );
        assertEquals( "002.3", vp.GetSResource( "poly/Note" ) );
        // Formatting into the TagName resource renames the tag, so it is then found as "n7".
        assertTrue( vp.SetSResourceFromD( "poly/LineWidth/TagName", "n%.0f", 7 ) );
        assertTrue( vp.HasTagName( "n7" ) );
    }
}
