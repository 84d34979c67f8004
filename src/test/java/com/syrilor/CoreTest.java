package com.syrilor;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The library's static setup and the core object containers. */
public class CoreTest {
    @BeforeClass
    public static void init() {
        assertTrue( GlgObject.Init() );
    }

    @Test
    public void initRegistersEveryInputHandlerByName() {
        GlgContainer table = (GlgContainer) GlgGlobal.link_table;
        assertEquals( 17, table.GetSizeI() );
        for( String name : new String[] { "GlgButton", "GlgSlider", "GlgMenu", "GlgSpinner", "GlgTimer" } ) {
            GlgFunction f = (GlgFunction) table.Find( name, 0, 0, null, 3, 0, false );
            assertNotNull( name, f );
            assertEquals( name, f.name );
        }
        assertNull( table.Find( "NoSuchWidget", 0, 0, null, 3, 0, false ) );
    }

    @Test
    public void viewportHoldsAndFindsItsObjects() {
        GlgObject vp = new GlgViewport( (GlgObject) null );
        GlgObject poly = new GlgPolygon( 3, null );
        poly.name = "poly";
        assertTrue( ((GlgContainer) vp).Add( poly, 0, 0, null, null ) );
        assertEquals( 1, vp.GetSize() );
        assertTrue( vp.ContainsObject( poly ) );
        assertSame( poly, ((GlgContainer) vp).Find( "poly", 0, 0, null, 2, 0, false ) );
    }
}
