/*
 * Tests saving a drawing that holds one object of each class and loading it back from a file path,
 * a file URL and a class-path resource. Every combination of ascii or binary with compressed or
 * uncompressed is covered. The save formats are set through a bean's $config resources and apply
 * to later saves, so done puts back ascii and compressed when the class ends. cleanUp removes the
 * shared file and clears the shared error list after each test, and a single handler installed in
 * init collects all errors. Other tests check the null results and messages for missing, corrupt
 * or truncated files, and which viewport LoadWidget returns.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SaveObject, LoadObject and LoadWidget. */
public class SaveLoadTest {
    /**
     * This list is static because the handler is installed once for the whole class; it is cleared
     * after every test and by assertLoadFails.
     */
    static final List<String> errors = new ArrayList<String>();
    static GlgErrorHandler saved_handler;
    /** Written beside this class, so it is also the jar resource "/com/syrilor/SaveLoadTest.g". */
    static File file;

    @BeforeClass
    public static void init() throws Exception {
        assertTrue( GlgObject.Init() );
        saved_handler = GlgObject.SetErrorHandler( ( msg, code, e ) -> errors.add( msg ) );
        // The file lands in the directory of the compiled class, which must be loaded from a
        // directory for the file-from-URI step to work; from there it is reachable as a class-path
        // resource.
        file = new File( new File( SaveLoadTest.class.getResource( "SaveLoadTest.class" ).toURI() )
                         .getParentFile(), "SaveLoadTest.g" );
    }

    @AfterClass
    public static void done() {
        // These format settings affect later saves by any object, so a throwaway bean is enough to
        // restore them for other test classes.
        GlgJLWBean bean = new GlgJLWBean();
        bean.SetSResource( "$config/GlgSaveFormat", "ascii" );
        bean.SetSResource( "$config/GlgCompressFormat", "compressed" );
        GlgObject.SetErrorHandler( saved_handler );
    }

    @After
    public void cleanUp() {
        file.delete();
        errors.clear();
    }

    /**
     * Sets the name before adding, so the object is reached by that name as a resource.
     */
    static void add( GlgObject container, GlgObject obj, String name ) {
        obj.name = name;
        ((GlgContainer) container).Add( obj, 0, 0, null, null );
    }

    /** A drawing holding an object of every type that has a class. */
    static GlgViewport drawing() {
        GlgViewport vp = new GlgViewport( (GlgObject) null );
        vp.name = "Top";
        // There are 24 objects, named O0 to O23, which the size check below counts; the text
        // "Grüße" contains non-ASCII characters to exercise the charset.
        GlgObject[] objs = { new GlgPolygon( 3, null ), new GlgText( "Grüße", 1 ), new GlgMarker(),
            new GlgArc(), new GlgImage( 1, "x.png", null ), new GlgSeries( new GlgMarker(), (GlgObject) null ),
            new GlgSquareSeries( new GlgMarker() ), new GlgChart(), new GlgGIS( "http://localhost/map", null ),
            new GlgReference( 0, new GlgPolygon( 2, null ), null, null ), new GlgPolyline( null, null, null ),
            new GlgRounded(), new GlgSpline( 4, null ), new GlgParallelogram(),
            new GlgLightViewport( (GlgObject) null ), new GlgViewport( (GlgObject) null ), new GlgLegend(),
            new GlgAnnotation(), new GlgAxis(), new GlgPlot(), new GlgChartArea(), new GlgLevelLine(),
            new GlgList( 1 ), new GlgEdge( 0, 2, null, null ) };
        for( int i = 0; i < objs.length; i++ )
            add( vp, objs[ i ], "O" + i );

        GlgPolygon poly = (GlgPolygon) objs[ 0 ];
        // Also gives the polygon a history, an action and a non-default line width, so that these
        // are saved and compared as well.
        poly.history = new GlgHistory( "H", null, 0 );
        poly.actions = new GlgDynArray( 1, 0, 0 );
        add( poly.actions, new GlgAction(), "Act" );
        ((GlgDDataValue) ((GlgDataPoint) poly.thickness).data_obj).value = 0.25;
        GlgText text = (GlgText) objs[ 1 ];
        text.renderingAttr = new GlgRenderingAttr();
        text.box_attr = new GlgBoxAttr();
        ((GlgDataValue) ((GlgDataPoint) text.text_data_obj).data_obj).tag_obj = new GlgTag( "T", "Src", null );
        vp.light_obj = new GlgLight();
        vp.handler = new GlgFunction( "GlgButton", (GlgHandler) null, null );
        ((GlgScreen) vp.screen).fonttable_hint = new GlgFontTable( 0, 0, null );
        vp.aliases = new GlgDynArray( 1, 0, 0 );
        // A hard-link alias to the polygon is added with no name.
        add( vp.aliases, GlgResourceReference.obCreateHardLink( poly, "Alias", null ), null );
        return vp;
    }

    @Test
    public void drawingLoadsBackTheSameInEachFormatFromFileURLAndJarResource() throws Exception {
        GlgViewport vp = drawing();
        GlgJLWBean bean = new GlgJLWBean();
        for( String format : new String[] { "ascii", "binary" } )
            for( String compress : new String[] { "none", "compressed" } ) {
                assertTrue( bean.SetSResource( "$config/GlgSaveFormat", format ) );
                assertTrue( bean.SetSResource( "$config/GlgCompressFormat", compress ) );
                // Every save and load in this test uses ISO-8859-1.
                assertTrue( vp.SaveObject( file.getPath(), "ISO-8859-1" ) );
                byte[] bytes = Files.readAllBytes( file.toPath() );
                // A gzip stream starts with 0x1f 0x8b, so these bytes appear exactly when
                // compression is on; the assertion message names the setting.
                assertEquals( compress, compress.equals( "compressed" ), bytes[ 0 ] == 0x1f && bytes[ 1 ] == (byte) 0x8b );
                // Only uncompressed ascii keeps the text readable, with ü and ß stored as single
                // ISO-8859-1 bytes.
                if( format.equals( "ascii" ) && compress.equals( "none" ) )
                    assertTrue( new String( bytes, "ISO-8859-1" ).contains( " Grüße " ) );

                // The same file is loaded three ways: by path with type 0, and by URL and by
                // resource path, both with type 1.
                for( GlgObject copy : new GlgObject[] {
                         GlgObject.LoadObject( file.getPath(), 0, "ISO-8859-1" ),
                         GlgObject.LoadObject( file.toURI().toString(), 1, "ISO-8859-1" ),
                         GlgObject.LoadWidget( "/com/syrilor/SaveLoadTest.g", 1, "ISO-8859-1" ) } ) {
                    String where = format + " " + compress;
                    assertEquals( where, 13, copy.object_kind );
                    assertEquals( where, "Top", copy.name );
                    // All 24 children must be loaded.
                    assertEquals( where, 24, copy.GetSize() );
                    assertEquals( where, "Grüße", copy.GetSResource( "O1/String" ) );
                    assertEquals( where, 0.25, copy.GetDResource( "O0/LineWidth" ), 0. );
                    assertEquals( where, "Src", copy.GetSResource( "O1/String/TagSource" ) );
                    // Everything else: saving the copy gives the same file.
                    assertTrue( copy.SaveObject( file.getPath(), "ISO-8859-1" ) );
                    assertArrayEquals( where, bytes, Files.readAllBytes( file.toPath() ) );
                }
            }
        assertEquals( errors.toString(), 0, errors.size() );
    }

    /**
     * Clears the errors first, so that only this load's messages count, then expects null and this
     * exact message.
     */
    static void assertLoadFails( String path, int path_type, String error ) {
        errors.clear();
        assertNull( path, GlgObject.LoadObject( path, path_type ) );
        assertTrue( errors.toString(), errors.contains( error ) );
    }

    @Test
    public void missingOrCorruptFilesGiveAnErrorAndNull() throws Exception {
        assertLoadFails( "/no/such/dir/drawing.g", 0, "Can't open </no/such/dir/drawing.g> file for reading." );
        assertLoadFails( "/no/such/resource.g", 1, "Bad jar resource: </no/such/resource.g>." );
        String corrupt = "Can't load <" + file.getPath() + ">: corrupt file?";
        // A file of plain text that is not a drawing fails to load with the "corrupt file?"
        // message.
        Files.write( file.toPath(), "not a drawing at all".getBytes() );
        assertLoadFails( file.getPath(), 0, corrupt );

        // A file cut short, in either format.
        for( String format : new String[] { "ascii", "binary" } ) {
            assertTrue( new GlgJLWBean().SetSResource( "$config/GlgSaveFormat", format ) );
            assertTrue( drawing().SaveObject( file.getPath(), null ) );
            byte[] bytes = Files.readAllBytes( file.toPath() );
            // Keeping only the first half of the bytes cuts the saved drawing short.
            Files.write( file.toPath(), Arrays.copyOf( bytes, bytes.length / 2 ) );
            assertLoadFails( file.getPath(), 0, corrupt );
        }
    }

    @Test
    public void loadWidgetReturnsTheWidgetViewport() {
        // A drawing that is no viewport and holds none has no widget.
        GlgObject group = new GlgDynArray( 1, 0, 0 );
        // The saved group holds only a polygon, so LoadObject succeeds while LoadWidget returns
        // null and reports an error.
        add( group, new GlgPolygon( 3, null ), "P" );
        assertTrue( group.SaveObject( file.getPath(), null ) );
        assertNotNull( GlgObject.LoadObject( file.getPath(), 0 ) );
        assertNull( GlgObject.LoadWidget( file.getPath(), 0 ) );
        assertTrue( errors.toString(), errors.contains( "Can't find $Widget viewport." ) );

        // The viewport named $Widget inside the drawing is the widget.
        add( group, new GlgViewport( (GlgObject) null ), "$Widget" );
        assertTrue( group.SaveObject( file.getPath(), null ) );
        GlgObject loaded = GlgObject.LoadWidget( file.getPath(), 0 );
        assertEquals( 13, loaded.object_kind );
        assertEquals( "$Widget", loaded.name );

        // A light viewport is given to the bean as a viewport.
        GlgObject light = new GlgLightViewport( (GlgObject) null );
        add( light, new GlgPolygon( 3, null ), "P" );
        assertTrue( light.SaveObject( file.getPath(), null ) );
        loaded = GlgObject.LoadWidget( file.getPath(), 0 );
        assertEquals( 13, loaded.object_kind );
        assertNotNull( loaded.GetResourceObject( "P" ) );
    }
}
