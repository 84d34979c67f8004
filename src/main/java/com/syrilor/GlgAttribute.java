/*
 * Describes, per object kind, which attributes an object supports, their data types and whether
 * editors list them, and routes attribute has, get and set requests to the matching handler. The
 * get and set paths first send a data point on to the value it wraps, except for a few ids kept on
 * the data point itself. Ids below 33 then go to the generic handlers, which work on GlgObject and
 * GlgDrawable fields directly; all other ids go to a per-kind table check followed by the object's
 * own GetSpecAttribute or SetSpecAttribute. Name lookups use obAttrNameTable, which is indexed by
 * attribute id. The browse flags in several tables are shared static state that GOobGetAttrTable
 * rewrites from an object's current type, and obGetParentAttrType and obGetBrowseAttrList hold the
 * class lock while they use them.
 */
package com.syrilor;

class GlgAttribute {
    /**
     * Attribute records for objects whose object_kind is 8, the slot obAttrTable gives this array.
     * Every scan over these arrays stops at the record whose attr_type is 0, so new records must
     * go before that last entry or lookups will never see them. A record whose browse flag is true
     * and whose data type is 1 is what obGetBrowseAttrList offers for browsing.
     */
    static GlgAttributeRecord[] PolygonAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 47, 1, 1, true  ),
        new GlgAttributeRecord( 466, 1, 1, true  ),
        new GlgAttributeRecord( 78, 3, 1, false ),
        new GlgAttributeRecord( 462, 3, 1, false ),
        new GlgAttributeRecord( 245, 3, 1, false ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 493, 3, 1, false ),
        new GlgAttributeRecord( 139, 3, 1, false ),
        new GlgAttributeRecord( 249, 3, 1, false ),
        new GlgAttributeRecord( 38, 1, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 190, 1, 1, false ),
        new GlgAttributeRecord( 251, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 5 of obAttrTable. Neither record has data type 1, so obGetBrowseAttrList lists nothing
     * from it even though the second record is marked browsable. obHasSpecAttribute and
     * obGetAttrTypeByName still find both ids.
     */
    static GlgAttributeRecord[] FuncAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 239, 2, 1, false ),
        new GlgAttributeRecord( 240, 10, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 14 of obAttrTable. GOobGetAttrTable passes this shared array to
     * GOSetAttrTableNumPoints, which overwrites the browse flag of the id 39 record, the only one
     * of ids 39 to 42 present here, on each computed lookup. The flag written here is therefore
     * only the state before the first such call.
     */
    static GlgAttributeRecord[] PointAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 36, 1, 1, true  ),
        new GlgAttributeRecord( 37, 1, 1, true  ),
        new GlgAttributeRecord( 39, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 467, 1, 1, true  ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 29 of obAttrTable. GOobGetAttrTable rewrites the browse flags of ids 40 and 41 from
     * the image type: type 2 leaves both browsable, and any other type hides 41. The data type 3
     * records are never listed by obGetBrowseAttrList, whatever their flag.
     */
    static GlgAttributeRecord[] ImageAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 163, 3, 1, false ),
        new GlgAttributeRecord( 164, 1, 1, true  ),
        new GlgAttributeRecord( 55, 1, 1, true  ),
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, false ),
        new GlgAttributeRecord( 277, 1, 1, false ),
        new GlgAttributeRecord( 180, 3, 1, false ),
        new GlgAttributeRecord( 285, 3, 1, false ),
        new GlgAttributeRecord( 468, 3, 1, false ),
        new GlgAttributeRecord( 469, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 35 of obAttrTable. The two records with data type 7 are the only ones of that type in
     * these tables, and obHasSpecAttribute accepts them only for a request with data type 7 or the
     * wildcard 0.
     */
    static GlgAttributeRecord[] GISAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 219, 1, 1, true  ),
        new GlgAttributeRecord( 220, 1, 1, true  ),
        new GlgAttributeRecord( 221, 1, 1, true  ),
        new GlgAttributeRecord( 222, 1, 1, true  ),
        new GlgAttributeRecord( 292, 7, 1, false ),
        new GlgAttributeRecord( 293, 7, 1, false ),
        new GlgAttributeRecord( 232, 1, 1, true  ),
        new GlgAttributeRecord( 223, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 224, 1, 1, true  ),
        new GlgAttributeRecord( 225, 1, 1, true  ),
        new GlgAttributeRecord( 226, 1, 1, true  ),
        new GlgAttributeRecord( 227, 1, 1, true  ),
        new GlgAttributeRecord( 228, 1, 1, true  ),
        new GlgAttributeRecord( 257, 1, 1, true  ),
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 157, 1, 1, false ),
        new GlgAttributeRecord( 468, 3, 1, false ),
        new GlgAttributeRecord( 469, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 30 of obAttrTable. All of its browsable records have data type 1, so
     * obGetBrowseAttrList lists each of them. GOobGetAttrTable has no case for this kind and does
     * not rewrite the flags first.
     */
    static GlgAttributeRecord[] EdgeAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 167, 3, 1, false ),
        new GlgAttributeRecord( 169, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 466, 1, 1, true  ),
        new GlgAttributeRecord( 98, 1, 1, false ),
        new GlgAttributeRecord( 168, 1, 1, false ),
        new GlgAttributeRecord( 230, 1, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 190, 1, 1, false ),
        new GlgAttributeRecord( 251, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Shared by object kinds 9 and 10, which both point at this one array in obAttrTable. Its only
     * record is not browsable, so obGetBrowseAttrList produces nothing from it for either kind.
     */
    static GlgAttributeRecord[] GroupAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 77, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 13 of obAttrTable. Several ids here also appear in ScreenAttrTable,
     * ColortableAttrTable and LightAttrTable. Each of those is a separate array, so a browse flag
     * edited in one table does not change the others.
     */
    static GlgAttributeRecord[] ViewportAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 50, 1, 1, false ),
        new GlgAttributeRecord( 38, 1, 1, false ),
        new GlgAttributeRecord( 34, 1, 1, false ),
        new GlgAttributeRecord( 77, 3, 1, false ),
        new GlgAttributeRecord( 100, 3, 1, false ),
        new GlgAttributeRecord( 101, 3, 1, false ),
        new GlgAttributeRecord( 102, 3, 1, false ),
        new GlgAttributeRecord( 180, 3, 1, false ),
        new GlgAttributeRecord( 127, 3, 1, false ),
        new GlgAttributeRecord( 128, 3, 1, false ),
        new GlgAttributeRecord( 113, 3, 1, false ),
        new GlgAttributeRecord( 160, 3, 1, false ),
        new GlgAttributeRecord( 141, 3, 1, false ),
        new GlgAttributeRecord( 148, 3, 1, false ),
        new GlgAttributeRecord( 150, 1, 1, true  ),
        new GlgAttributeRecord( 447, 3, 1, false ),
        new GlgAttributeRecord( 450, 3, 1, false ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 254, 3, 1, false ),
        new GlgAttributeRecord( 103, 1, 1, false ),
        new GlgAttributeRecord( 104, 1, 1, false ),
        new GlgAttributeRecord( 122, 1, 1, false ),
        new GlgAttributeRecord( 123, 1, 1, false ),
        new GlgAttributeRecord( 105, 1, 1, false ),
        new GlgAttributeRecord( 125, 3, 1, false ),
        new GlgAttributeRecord( 110, 1, 1, false ),
        new GlgAttributeRecord( 111, 1, 1, false ),
        new GlgAttributeRecord( 266, 2, 1, false ),
        new GlgAttributeRecord( 107, 1, 1, false ),
        new GlgAttributeRecord( 108, 1, 1, false ),
        new GlgAttributeRecord( 145, 3, 1, false ),
        new GlgAttributeRecord( 109, 1, 1, false ),
        new GlgAttributeRecord( 147, 3, 1, false ),
        new GlgAttributeRecord( 106, 1, 1, false ),
        new GlgAttributeRecord( 146, 3, 1, false ),
        new GlgAttributeRecord( 44, 1, 1, false ),
        new GlgAttributeRecord( 112, 1, 1, false ),
        new GlgAttributeRecord( 291, 1, 1, false ),
        new GlgAttributeRecord( 124, 3, 1, false ),
        new GlgAttributeRecord( 138, 2, 1, false ),
        new GlgAttributeRecord( 437, 2, 1, false ),
        new GlgAttributeRecord( 126, 1, 1, true  ),
        new GlgAttributeRecord( 407, 1, 1, false ),
        new GlgAttributeRecord( 3, 1, 1, false ),
        new GlgAttributeRecord( 144, 2, 1, false ),
        new GlgAttributeRecord( 151, 3, 1, false ),
        new GlgAttributeRecord( 152, 3, 1, false ),
        new GlgAttributeRecord( 154, 10, 1, false ),
        new GlgAttributeRecord( 440, 10, 1, false ),
        new GlgAttributeRecord( 155, 10, 1, false ),
        new GlgAttributeRecord( 158, 2, 1, false ),
        new GlgAttributeRecord( 207, 3, 1, false ),
        new GlgAttributeRecord( 208, 3, 1, false ),
        new GlgAttributeRecord( 202, 3, 1, false ),
        new GlgAttributeRecord( 397, 3, 1, false ),
        new GlgAttributeRecord( 491, 3, 1, false ),
        new GlgAttributeRecord( 492, 3, 1, false ),
        new GlgAttributeRecord( 210, 3, 1, false ),
        new GlgAttributeRecord( 203, 1, 1, false ),
        new GlgAttributeRecord( 204, 1, 1, false ),
        new GlgAttributeRecord( 205, 1, 1, false ),
        new GlgAttributeRecord( 206, 3, 1, false ),
        new GlgAttributeRecord( 211, 3, 1, false ),
        new GlgAttributeRecord( 212, 1, 1, false ),
        new GlgAttributeRecord( 252, 1, 1, true  ),
        new GlgAttributeRecord( 398, 1, 1, false ),
        new GlgAttributeRecord( 439, 1, 1, true  ),
        new GlgAttributeRecord( 463, 1, 1, true  ),
        new GlgAttributeRecord( 464, 1, 1, true  ),
        new GlgAttributeRecord( 229, 1, 1, false ),
        new GlgAttributeRecord( 236, 1, 1, false ),
        new GlgAttributeRecord( 406, 3, 1, false ),
        new GlgAttributeRecord( 436, 3, 1, false ),
        new GlgAttributeRecord( 276, 3, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 190, 1, 1, false ),
        new GlgAttributeRecord( 251, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 46 of obAttrTable. It shares many ids with ViewportAttrTable but is a separate array
     * with its own browse flags, so changes to one table do not carry over to the other.
     */
    static GlgAttributeRecord[] LightViewportAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 150, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, false ),
        new GlgAttributeRecord( 280, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 382, 1, 1, false ),
        new GlgAttributeRecord( 304, 1, 1, true  ),
        new GlgAttributeRecord( 38, 1, 1, false ),
        new GlgAttributeRecord( 34, 1, 1, false ),
        new GlgAttributeRecord( 126, 1, 1, true  ),
        new GlgAttributeRecord( 407, 1, 1, false ),
        new GlgAttributeRecord( 77, 3, 1, false ),
        new GlgAttributeRecord( 101, 3, 1, false ),
        new GlgAttributeRecord( 102, 3, 1, false ),
        new GlgAttributeRecord( 127, 3, 1, false ),
        new GlgAttributeRecord( 128, 3, 1, false ),
        new GlgAttributeRecord( 152, 3, 1, false ),
        new GlgAttributeRecord( 207, 3, 1, false ),
        new GlgAttributeRecord( 208, 3, 1, false ),
        new GlgAttributeRecord( 206, 3, 1, false ),
        new GlgAttributeRecord( 211, 3, 1, false ),
        new GlgAttributeRecord( 398, 1, 1, false ),
        new GlgAttributeRecord( 202, 3, 1, false ),
        new GlgAttributeRecord( 397, 3, 1, false ),
        new GlgAttributeRecord( 491, 3, 1, false ),
        new GlgAttributeRecord( 492, 3, 1, false ),
        new GlgAttributeRecord( 203, 1, 1, false ),
        new GlgAttributeRecord( 204, 1, 1, false ),
        new GlgAttributeRecord( 205, 1, 1, false ),
        new GlgAttributeRecord( 276, 3, 1, false ),
        new GlgAttributeRecord( 212, 1, 1, false ),
        new GlgAttributeRecord( 252, 1, 1, true  ),
        new GlgAttributeRecord( 439, 1, 1, true  ),
        new GlgAttributeRecord( 463, 1, 1, true  ),
        new GlgAttributeRecord( 464, 1, 1, true  ),
        new GlgAttributeRecord( 406, 3, 1, false ),
        new GlgAttributeRecord( 210, 3, 1, false ),
        new GlgAttributeRecord( 436, 3, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 34 of obAttrTable. No record is browsable, so obGetBrowseAttrList returns nothing from
     * it. The ids are still reachable through obHasSpecAttribute and obGetAttrTypeByName.
     */
    static GlgAttributeRecord[] LightAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 103, 1, 1, false ),
        new GlgAttributeRecord( 104, 1, 1, false ),
        new GlgAttributeRecord( 122, 1, 1, false ),
        new GlgAttributeRecord( 123, 1, 1, false ),
        new GlgAttributeRecord( 105, 1, 1, false ),
        new GlgAttributeRecord( 125, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 11 of obAttrTable. Only the id 150 record is browsable, and it has data type 1, so it
     * is the single table entry that obGetBrowseAttrList lists for this kind.
     */
    static GlgAttributeRecord[] ScreenAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 100, 3, 1, false ),
        new GlgAttributeRecord( 101, 3, 1, false ),
        new GlgAttributeRecord( 102, 3, 1, false ),
        new GlgAttributeRecord( 180, 3, 1, false ),
        new GlgAttributeRecord( 127, 3, 1, false ),
        new GlgAttributeRecord( 128, 3, 1, false ),
        new GlgAttributeRecord( 113, 3, 1, false ),
        new GlgAttributeRecord( 160, 3, 1, false ),
        new GlgAttributeRecord( 447, 3, 1, false ),
        new GlgAttributeRecord( 450, 3, 1, false ),
        new GlgAttributeRecord( 141, 3, 1, false ),
        new GlgAttributeRecord( 148, 3, 1, false ),
        new GlgAttributeRecord( 150, 1, 1, true  ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 254, 3, 1, false ),
        new GlgAttributeRecord( 107, 1, 1, false ),
        new GlgAttributeRecord( 108, 1, 1, false ),
        new GlgAttributeRecord( 145, 3, 1, false ),
        new GlgAttributeRecord( 109, 1, 1, false ),
        new GlgAttributeRecord( 147, 3, 1, false ),
        new GlgAttributeRecord( 106, 1, 1, false ),
        new GlgAttributeRecord( 146, 3, 1, false ),
        new GlgAttributeRecord( 44, 1, 1, false ),
        new GlgAttributeRecord( 112, 1, 1, false ),
        new GlgAttributeRecord( 291, 1, 1, false ),
        new GlgAttributeRecord( 110, 1, 1, false ),
        new GlgAttributeRecord( 111, 1, 1, false ),
        new GlgAttributeRecord( 266, 2, 1, false ),
        new GlgAttributeRecord( 144, 2, 1, false ),
        new GlgAttributeRecord( 151, 3, 1, false ),
        new GlgAttributeRecord( 152, 3, 1, false ),
        new GlgAttributeRecord( 154, 10, 1, false ),
        new GlgAttributeRecord( 440, 10, 1, false ),
        new GlgAttributeRecord( 155, 10, 1, false ),
        new GlgAttributeRecord( 162, 10, 1, false ),
        new GlgAttributeRecord( 159, 3, 1, false ),
        new GlgAttributeRecord( 158, 2, 1, false ),
        new GlgAttributeRecord( 207, 3, 1, false ),
        new GlgAttributeRecord( 208, 3, 1, false ),
        new GlgAttributeRecord( 213, 3, 1, false ),
        new GlgAttributeRecord( 214, 3, 1, false ),
        new GlgAttributeRecord( 215, 3, 1, false ),
        new GlgAttributeRecord( 216, 3, 1, false ),
        new GlgAttributeRecord( 217, 3, 1, false ),
        new GlgAttributeRecord( 218, 3, 1, false ),
        new GlgAttributeRecord( 445, 3, 1, false ),
        new GlgAttributeRecord( 446, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 12 of obAttrTable. It holds one record of data type 2, which is not browsable and is
     * also passed over by obGetParentAttrType, since that method looks only at data type 1
     * records.
     */
    static GlgAttributeRecord[] ConnectionAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 158, 2, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 22 of obAttrTable. ViewportAttrTable and ScreenAttrTable repeat the same ids with the
     * same data types in the same order. None of them is browsable here.
     */
    static GlgAttributeRecord[] ColortableAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 107, 1, 1, false ),
        new GlgAttributeRecord( 108, 1, 1, false ),
        new GlgAttributeRecord( 145, 3, 1, false ),
        new GlgAttributeRecord( 109, 1, 1, false ),
        new GlgAttributeRecord( 147, 3, 1, false ),
        new GlgAttributeRecord( 106, 1, 1, false ),
        new GlgAttributeRecord( 146, 3, 1, false ),
        new GlgAttributeRecord( 44, 1, 1, false ),
        new GlgAttributeRecord( 112, 1, 1, false ),
        new GlgAttributeRecord( 291, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 16 of obAttrTable. All three records have data type 1 but none is browsable.
     * obGetParentAttrType can still match them, while obGetBrowseAttrList skips them.
     */
    static GlgAttributeRecord[] FonttableAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 131, 1, 1, false ),
        new GlgAttributeRecord( 132, 1, 1, false ),
        new GlgAttributeRecord( 133, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 27 of obAttrTable. The first seven records are browsable object attributes and so form
     * the browse list for this kind; the last three are hidden.
     */
    static GlgAttributeRecord[] FontAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 115, 1, 1, true  ),
        new GlgAttributeRecord( 199, 1, 1, true  ),
        new GlgAttributeRecord( 452, 1, 1, true  ),
        new GlgAttributeRecord( 200, 1, 1, true  ),
        new GlgAttributeRecord( 201, 1, 1, true  ),
        new GlgAttributeRecord( 472, 1, 1, true  ),
        new GlgAttributeRecord( 116, 1, 1, true  ),
        new GlgAttributeRecord( 238, 1, 1, false ),
        new GlgAttributeRecord( 237, 1, 1, false ),
        new GlgAttributeRecord( 449, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 32 of obAttrTable. Every record before the terminator is browsable here, while tables
     * such as PolygonAttrTable repeat these ids with the flag off. The same id can therefore be
     * listed for this object and hidden for another kind.
     */
    static GlgAttributeRecord[] RenderingAttrAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 184, 1, 1, true  ),
        new GlgAttributeRecord( 185, 1, 1, true  ),
        new GlgAttributeRecord( 186, 1, 1, true  ),
        new GlgAttributeRecord( 187, 1, 1, true  ),
        new GlgAttributeRecord( 188, 1, 1, true  ),
        new GlgAttributeRecord( 189, 1, 1, true  ),
        new GlgAttributeRecord( 190, 1, 1, true  ),
        new GlgAttributeRecord( 251, 1, 1, true  ),
        new GlgAttributeRecord( 191, 1, 1, true  ),
        new GlgAttributeRecord( 192, 1, 1, true  ),
        new GlgAttributeRecord( 193, 1, 1, true  ),
        new GlgAttributeRecord( 194, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 33 of obAttrTable. The id 441 record is marked browsable but has data type 3, so
     * obGetBrowseAttrList skips it. The same id has data type 1 in TextAttrTable, and
     * obHasSpecAttribute compares against whichever table the object's kind selects.
     */
    static GlgAttributeRecord[] BoxAttrAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 197, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 198, 1, 1, false ),
        new GlgAttributeRecord( 248, 1, 1, false ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 282, 1, 1, true  ),
        new GlgAttributeRecord( 281, 1, 1, true  ),
        new GlgAttributeRecord( 280, 1, 1, true  ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 441, 3, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Not placed in obAttrTable. GOobGetAttrTable returns it for object kind 40 when the object's
     * type is 0. obHasSpecAttribute and obGetAttrTypeByName do not make that choice and use
     * obAttrTable[40], which is LineFillAttrTable.
     */
    static GlgAttributeRecord[] LineOnlyAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 382, 1, 1, true  ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 280, 1, 1, false ),
        new GlgAttributeRecord( 486, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, false ),
        new GlgAttributeRecord( 336, 3, 1, false ),
        new GlgAttributeRecord( 337, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Returned by GOobGetAttrTable for object kind 40 with type 2. It differs from
     * LineOnlyAttrTable in record order and in which ids are browsable; for example, 280 and 46
     * are browsable here.
     */
    static GlgAttributeRecord[] LineBoxAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 280, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 382, 1, 1, true  ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 336, 3, 1, false ),
        new GlgAttributeRecord( 337, 3, 1, false ),
        new GlgAttributeRecord( 486, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 40 of obAttrTable, and the table GOobGetAttrTable returns for kind 40 when the type is
     * neither 0 nor 2. Here id 486 is browsable and 280 is not, the reverse of LineBoxAttrTable.
     */
    static GlgAttributeRecord[] LineFillAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 486, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 382, 1, 1, true  ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 336, 3, 1, false ),
        new GlgAttributeRecord( 337, 3, 1, false ),
        new GlgAttributeRecord( 280, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 15 of obAttrTable. GOobGetAttrTable rewrites the browse flags of ids 40, 41 and 42
     * from the text type, so the values written here for those three hold only until the first
     * computed lookup.
     */
    static GlgAttributeRecord[] TextAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 51, 1, 1, true  ),
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, false ),
        new GlgAttributeRecord( 42, 1, 1, false ),
        new GlgAttributeRecord( 246, 1, 1, true  ),
        new GlgAttributeRecord( 52, 1, 1, true  ),
        new GlgAttributeRecord( 53, 1, 1, true  ),
        new GlgAttributeRecord( 181, 1, 1, true  ),
        new GlgAttributeRecord( 55, 1, 1, true  ),
        new GlgAttributeRecord( 54, 1, 1, true  ),
        new GlgAttributeRecord( 57, 1, 1, false ),
        new GlgAttributeRecord( 58, 1, 1, false ),
        new GlgAttributeRecord( 35, 3, 1, false ),
        new GlgAttributeRecord( 56, 3, 1, false ),
        new GlgAttributeRecord( 438, 1, 1, false ),
        new GlgAttributeRecord( 443, 3, 1, false ),
        new GlgAttributeRecord( 121, 1, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 196, 1, 1, true  ),
        new GlgAttributeRecord( 197, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, false ),
        new GlgAttributeRecord( 248, 1, 1, false ),
        new GlgAttributeRecord( 198, 1, 1, false ),
        new GlgAttributeRecord( 48, 1, 1, false ),
        new GlgAttributeRecord( 49, 1, 1, false ),
        new GlgAttributeRecord( 282, 1, 1, false ),
        new GlgAttributeRecord( 281, 1, 1, false ),
        new GlgAttributeRecord( 280, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 441, 1, 1, false ),
        new GlgAttributeRecord( 348, 1, 1, false ),
        new GlgAttributeRecord( 349, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 18 of obAttrTable. GOobGetAttrTable applies no type-dependent rewrite to this kind, so
     * the browsable data type 1 records here are the ones obGetBrowseAttrList offers.
     */
    static GlgAttributeRecord[] ArcAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 59, 1, 1, true  ),
        new GlgAttributeRecord( 69, 1, 1, true  ),
        new GlgAttributeRecord( 60, 1, 1, true  ),
        new GlgAttributeRecord( 283, 1, 1, true  ),
        new GlgAttributeRecord( 61, 1, 1, true  ),
        new GlgAttributeRecord( 62, 1, 1, true  ),
        new GlgAttributeRecord( 290, 1, 1, true  ),
        new GlgAttributeRecord( 72, 1, 1, false ),
        new GlgAttributeRecord( 70, 1, 1, true  ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 47, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 466, 1, 1, true  ),
        new GlgAttributeRecord( 78, 3, 1, false ),
        new GlgAttributeRecord( 493, 3, 1, false ),
        new GlgAttributeRecord( 462, 3, 1, false ),
        new GlgAttributeRecord( 139, 3, 1, false ),
        new GlgAttributeRecord( 249, 3, 1, false ),
        new GlgAttributeRecord( 71, 1, 1, false ),
        new GlgAttributeRecord( 175, 3, 1, false ),
        new GlgAttributeRecord( 230, 1, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 190, 1, 1, false ),
        new GlgAttributeRecord( 251, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 37 of obAttrTable. It holds ids 40, 41 and 42, which GOSetAttrTableNumPoints adjusts
     * in other tables. GOobGetAttrTable has no case for kind 37, so all three stay browsable as
     * written.
     */
    static GlgAttributeRecord[] RoundedAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 42, 1, 1, true  ),
        new GlgAttributeRecord( 286, 1, 1, true  ),
        new GlgAttributeRecord( 287, 1, 1, true  ),
        new GlgAttributeRecord( 290, 1, 1, true  ),
        new GlgAttributeRecord( 289, 1, 1, false ),
        new GlgAttributeRecord( 288, 3, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 466, 1, 1, true  ),
        new GlgAttributeRecord( 78, 3, 1, false ),
        new GlgAttributeRecord( 462, 3, 1, false ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 71, 1, 1, false ),
        new GlgAttributeRecord( 230, 1, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 190, 1, 1, false ),
        new GlgAttributeRecord( 251, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 19 of obAttrTable. Like the polygon and arc tables, it repeats the block of ids from
     * 184 to 195, and each copy carries its own browse flags.
     */
    static GlgAttributeRecord[] ParallelogramAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 466, 1, 1, true  ),
        new GlgAttributeRecord( 78, 3, 1, false ),
        new GlgAttributeRecord( 462, 3, 1, false ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 71, 1, 1, false ),
        new GlgAttributeRecord( 294, 3, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 190, 1, 1, false ),
        new GlgAttributeRecord( 251, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 31 of obAttrTable. GOobGetAttrTable applies no rewrite for this kind, so the flags
     * written here are the ones obGetBrowseAttrList reads.
     */
    static GlgAttributeRecord[] SplineAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 231, 1, 1, true  ),
        new GlgAttributeRecord( 290, 1, 1, true  ),
        new GlgAttributeRecord( 182, 1, 1, false ),
        new GlgAttributeRecord( 98, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 47, 1, 1, true  ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 466, 1, 1, true  ),
        new GlgAttributeRecord( 78, 3, 1, false ),
        new GlgAttributeRecord( 493, 3, 1, false ),
        new GlgAttributeRecord( 462, 3, 1, false ),
        new GlgAttributeRecord( 139, 3, 1, false ),
        new GlgAttributeRecord( 249, 3, 1, false ),
        new GlgAttributeRecord( 71, 1, 1, false ),
        new GlgAttributeRecord( 230, 1, 1, false ),
        new GlgAttributeRecord( 184, 1, 1, false ),
        new GlgAttributeRecord( 185, 1, 1, false ),
        new GlgAttributeRecord( 186, 1, 1, false ),
        new GlgAttributeRecord( 187, 1, 1, false ),
        new GlgAttributeRecord( 188, 1, 1, false ),
        new GlgAttributeRecord( 189, 1, 1, false ),
        new GlgAttributeRecord( 190, 1, 1, false ),
        new GlgAttributeRecord( 251, 1, 1, false ),
        new GlgAttributeRecord( 191, 1, 1, false ),
        new GlgAttributeRecord( 192, 1, 1, false ),
        new GlgAttributeRecord( 193, 1, 1, false ),
        new GlgAttributeRecord( 194, 1, 1, false ),
        new GlgAttributeRecord( 195, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 26 of obAttrTable. None of its four records is browsable.
     */
    static GlgAttributeRecord[] FrameAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 97, 3, 1, false ),
        new GlgAttributeRecord( 96, 3, 1, false ),
        new GlgAttributeRecord( 98, 1, 1, false ),
        new GlgAttributeRecord( 99, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 20 of obAttrTable. Ids 40, 41 and 42 are all browsable, and since GOobGetAttrTable has
     * no case for kind 20, they keep these flags.
     */
    static GlgAttributeRecord[] SmultAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 42, 1, 1, true  ),
        new GlgAttributeRecord( 65, 1, 1, true  ),
        new GlgAttributeRecord( 66, 1, 1, true  ),
        new GlgAttributeRecord( 67, 1, 1, false ),
        new GlgAttributeRecord( 77, 3, 1, false ),
        new GlgAttributeRecord( 120, 3, 1, false ),
        new GlgAttributeRecord( 153, 1, 1, false ),
        new GlgAttributeRecord( 119, 3, 1, false ),
        new GlgAttributeRecord( 272, 1, 1, false ),
        new GlgAttributeRecord( 161, 3, 1, false ),
        new GlgAttributeRecord( 406, 3, 1, false ),
        new GlgAttributeRecord( 484, 3, 1, false ),
        new GlgAttributeRecord( 485, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 21 of obAttrTable. Its data type 1 records, browsable or not, are the ones
     * obGetParentAttrType reads and compares with a child object by identity.
     */
    static GlgAttributeRecord[] PmultAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 82, 1, 1, false ),
        new GlgAttributeRecord( 83, 3, 1, false ),
        new GlgAttributeRecord( 84, 3, 1, false ),
        new GlgAttributeRecord( 85, 3, 1, false ),
        new GlgAttributeRecord( 86, 3, 1, false ),
        new GlgAttributeRecord( 134, 1, 1, false ),
        new GlgAttributeRecord( 87, 3, 1, false ),
        new GlgAttributeRecord( 117, 3, 1, false ),
        new GlgAttributeRecord( 118, 3, 1, false ),
        new GlgAttributeRecord( 272, 1, 1, false ),
        new GlgAttributeRecord( 114, 1, 1, true  ),
        new GlgAttributeRecord( 119, 3, 1, false ),
        new GlgAttributeRecord( 63, 1, 1, false ),
        new GlgAttributeRecord( 64, 1, 1, true  ),
        new GlgAttributeRecord( 92, 1, 1, true  ),
        new GlgAttributeRecord( 67, 1, 1, false ),
        new GlgAttributeRecord( 93, 1, 1, false ),
        new GlgAttributeRecord( 140, 1, 1, true  ),
        new GlgAttributeRecord( 77, 3, 1, false ),
        new GlgAttributeRecord( 153, 1, 1, false ),
        new GlgAttributeRecord( 161, 3, 1, false ),
        new GlgAttributeRecord( 172, 1, 1, false ),
        new GlgAttributeRecord( 173, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 24 of obAttrTable. It repeats many polygon ids with browsing turned off; for example,
     * id 43 is browsable for a polygon and hidden here.
     */
    static GlgAttributeRecord[] PolylineAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 82, 1, 1, false ),
        new GlgAttributeRecord( 88, 1, 1, true  ),
        new GlgAttributeRecord( 135, 1, 1, true  ),
        new GlgAttributeRecord( 136, 1, 1, true  ),
        new GlgAttributeRecord( 137, 1, 1, true  ),
        new GlgAttributeRecord( 63, 1, 1, false ),
        new GlgAttributeRecord( 64, 1, 1, true  ),
        new GlgAttributeRecord( 119, 3, 1, false ),
        new GlgAttributeRecord( 87, 3, 1, false ),
        new GlgAttributeRecord( 118, 3, 1, false ),
        new GlgAttributeRecord( 71, 1, 1, true  ),
        new GlgAttributeRecord( 89, 1, 1, true  ),
        new GlgAttributeRecord( 140, 1, 1, true  ),
        new GlgAttributeRecord( 153, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 47, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, false ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, false ),
        new GlgAttributeRecord( 48, 1, 1, false ),
        new GlgAttributeRecord( 49, 1, 1, false ),
        new GlgAttributeRecord( 466, 1, 1, false ),
        new GlgAttributeRecord( 78, 3, 1, false ),
        new GlgAttributeRecord( 493, 3, 1, false ),
        new GlgAttributeRecord( 462, 3, 1, false ),
        new GlgAttributeRecord( 139, 3, 1, false ),
        new GlgAttributeRecord( 249, 3, 1, false ),
        new GlgAttributeRecord( 172, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 25 of obAttrTable. Ids 40, 41 and 42 are browsable, and GOSetAttrTableNumPoints is
     * never applied to this kind.
     */
    static GlgAttributeRecord[] PolysurfaceAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 88, 1, 1, true  ),
        new GlgAttributeRecord( 135, 1, 1, true  ),
        new GlgAttributeRecord( 89, 1, 1, true  ),
        new GlgAttributeRecord( 71, 1, 1, true  ),
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 42, 1, 1, true  ),
        new GlgAttributeRecord( 65, 1, 1, true  ),
        new GlgAttributeRecord( 66, 1, 1, true  ),
        new GlgAttributeRecord( 153, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 47, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, false ),
        new GlgAttributeRecord( 247, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, false ),
        new GlgAttributeRecord( 48, 1, 1, false ),
        new GlgAttributeRecord( 49, 1, 1, false ),
        new GlgAttributeRecord( 466, 1, 1, false ),
        new GlgAttributeRecord( 78, 3, 1, false ),
        new GlgAttributeRecord( 462, 3, 1, false ),
        new GlgAttributeRecord( 77, 3, 1, false ),
        new GlgAttributeRecord( 119, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 6 of obAttrTable, the object kind that obSetGenAttribute requires for a new Xform
     * value. No record is browsable.
     */
    static GlgAttributeRecord[] XformAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 73, 1, 1, false ),
        new GlgAttributeRecord( 74, 1, 1, false ),
        new GlgAttributeRecord( 75, 1, 1, false ),
        new GlgAttributeRecord( 76, 1, 1, false ),
        new GlgAttributeRecord( 129, 1, 1, false ),
        new GlgAttributeRecord( 130, 1, 1, false ),
        new GlgAttributeRecord( 275, 1, 1, false ),
        new GlgAttributeRecord( 444, 1, 1, false ),
        new GlgAttributeRecord( 143, 3, 1, false ),
        new GlgAttributeRecord( 157, 1, 1, false ),
        new GlgAttributeRecord( 235, 1, 1, false ),
        new GlgAttributeRecord( 269, 2, 1, false ),
        new GlgAttributeRecord( 271, 3, 1, false ),
        new GlgAttributeRecord( 274, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 1 of obAttrTable. For a reference whose type is 1 or 3, GOobGetAttrTable with
     * compute_info rewrites the browse flags of ids 39, 40 and 41 here. Other reference types get
     * ContainerAttrTable instead.
     */
    static GlgAttributeRecord[] ReferenceAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 67, 1, 1, true  ),
        new GlgAttributeRecord( 68, 1, 1, false ),
        new GlgAttributeRecord( 39, 1, 1, true  ),
        new GlgAttributeRecord( 40, 1, 1, false ),
        new GlgAttributeRecord( 41, 1, 1, false ),
        new GlgAttributeRecord( 165, 3, 1, false ),
        new GlgAttributeRecord( 170, 1, 1, true  ),
        new GlgAttributeRecord( 243, 1, 1, false ),
        new GlgAttributeRecord( 241, 1, 1, true  ),
        new GlgAttributeRecord( 171, 1, 1, true  ),
        new GlgAttributeRecord( 173, 1, 1, true  ),
        new GlgAttributeRecord( 244, 1, 1, false ),
        new GlgAttributeRecord( 119, 3, 1, false ),
        new GlgAttributeRecord( 258, 3, 1, false ),
        new GlgAttributeRecord( 285, 3, 1, false ),
        new GlgAttributeRecord( 406, 3, 1, false ),
        new GlgAttributeRecord( 242, 1, 1, true  ),
        new GlgAttributeRecord( 153, 1, 1, false ),
        new GlgAttributeRecord( 174, 1, 1, false ),
        new GlgAttributeRecord( 234, 1, 1, true  ),
        new GlgAttributeRecord( 487, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Not placed in obAttrTable. GOobGetAttrTable returns it for object kind 1 when the reference
     * type is neither 1 nor 3, whether or not compute_info is set. Every id here also appears in
     * ReferenceAttrTable, which is the table obHasSpecAttribute checks for kind 1.
     */
    static GlgAttributeRecord[] ContainerAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 67, 1, 1, true  ),
        new GlgAttributeRecord( 68, 1, 1, false ),
        new GlgAttributeRecord( 39, 1, 1, true  ),
        new GlgAttributeRecord( 165, 3, 1, false ),
        new GlgAttributeRecord( 170, 1, 1, false ),
        new GlgAttributeRecord( 241, 1, 1, false ),
        new GlgAttributeRecord( 171, 1, 1, false ),
        new GlgAttributeRecord( 173, 1, 1, true  ),
        new GlgAttributeRecord( 244, 1, 1, false ),
        new GlgAttributeRecord( 119, 3, 1, false ),
        new GlgAttributeRecord( 258, 3, 1, false ),
        new GlgAttributeRecord( 242, 1, 1, false ),
        new GlgAttributeRecord( 153, 1, 1, false ),
        new GlgAttributeRecord( 174, 1, 1, false ),
        new GlgAttributeRecord( 234, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 17 of obAttrTable. None of its records is browsable, and two of them have data type 2.
     */
    static GlgAttributeRecord[] ResRefAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 176, 2, 1, false ),
        new GlgAttributeRecord( 177, 2, 1, false ),
        new GlgAttributeRecord( 178, 3, 1, false ),
        new GlgAttributeRecord( 179, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 23 of obAttrTable. Id 80 is browsable but has data type 2, so obGetBrowseAttrList
     * skips it and lists only ids 81, 79, 140 and 256.
     */
    static GlgAttributeRecord[] HistoryAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 81, 1, 1, true  ),
        new GlgAttributeRecord( 90, 1, 1, false ),
        new GlgAttributeRecord( 91, 1, 1, false ),
        new GlgAttributeRecord( 92, 1, 1, false ),
        new GlgAttributeRecord( 80, 2, 1, true  ),
        new GlgAttributeRecord( 79, 1, 1, true  ),
        new GlgAttributeRecord( 94, 1, 1, false ),
        new GlgAttributeRecord( 95, 1, 1, false ),
        new GlgAttributeRecord( 140, 1, 1, true  ),
        new GlgAttributeRecord( 256, 1, 1, true  ),
        new GlgAttributeRecord( 166, 3, 1, false ),
        new GlgAttributeRecord( 250, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 38 of obAttrTable. It shares most of its ids with ChartAreaAttrTable but is a separate
     * array, so a flag changed in one table stays as it was in the other.
     */
    static GlgAttributeRecord[] ChartAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 296, 1, 1, true  ),
        new GlgAttributeRecord( 302, 1, 1, true  ),
        new GlgAttributeRecord( 308, 1, 1, true  ),
        new GlgAttributeRecord( 309, 1, 1, true  ),
        new GlgAttributeRecord( 401, 1, 1, true  ),
        new GlgAttributeRecord( 402, 1, 1, false ),
        new GlgAttributeRecord( 403, 1, 1, false ),
        new GlgAttributeRecord( 465, 1, 1, true  ),
        new GlgAttributeRecord( 298, 1, 1, true  ),
        new GlgAttributeRecord( 303, 1, 1, true  ),
        new GlgAttributeRecord( 454, 1, 1, true  ),
        new GlgAttributeRecord( 474, 1, 1, true  ),
        new GlgAttributeRecord( 295, 1, 1, true  ),
        new GlgAttributeRecord( 297, 1, 1, true  ),
        new GlgAttributeRecord( 453, 1, 1, true  ),
        new GlgAttributeRecord( 473, 1, 1, true  ),
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 304, 1, 1, true  ),
        new GlgAttributeRecord( 305, 1, 1, true  ),
        new GlgAttributeRecord( 306, 1, 1, true  ),
        new GlgAttributeRecord( 307, 1, 1, true  ),
        new GlgAttributeRecord( 323, 1, 1, true  ),
        new GlgAttributeRecord( 417, 1, 1, true  ),
        new GlgAttributeRecord( 324, 1, 1, true  ),
        new GlgAttributeRecord( 314, 1, 1, true  ),
        new GlgAttributeRecord( 315, 1, 1, true  ),
        new GlgAttributeRecord( 316, 1, 1, true  ),
        new GlgAttributeRecord( 370, 1, 1, true  ),
        new GlgAttributeRecord( 342, 1, 1, true  ),
        new GlgAttributeRecord( 322, 3, 1, false ),
        new GlgAttributeRecord( 359, 1, 1, false ),
        new GlgAttributeRecord( 317, 1, 1, false ),
        new GlgAttributeRecord( 318, 1, 1, false ),
        new GlgAttributeRecord( 319, 1, 1, false ),
        new GlgAttributeRecord( 320, 1, 1, false ),
        new GlgAttributeRecord( 365, 1, 1, false ),
        new GlgAttributeRecord( 366, 1, 1, false ),
        new GlgAttributeRecord( 404, 1, 1, false ),
        new GlgAttributeRecord( 339, 1, 1, true  ),
        new GlgAttributeRecord( 327, 1, 1, true  ),
        new GlgAttributeRecord( 272, 1, 1, true  ),
        new GlgAttributeRecord( 378, 1, 1, false ),
        new GlgAttributeRecord( 379, 1, 1, false ),
        new GlgAttributeRecord( 374, 1, 1, false ),
        new GlgAttributeRecord( 373, 1, 1, false ),
        new GlgAttributeRecord( 380, 1, 1, false ),
        new GlgAttributeRecord( 381, 1, 1, false ),
        new GlgAttributeRecord( 376, 1, 1, false ),
        new GlgAttributeRecord( 375, 1, 1, false ),
        new GlgAttributeRecord( 361, 1, 1, false ),
        new GlgAttributeRecord( 362, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 48, 1, 1, false ),
        new GlgAttributeRecord( 49, 1, 1, false ),
        new GlgAttributeRecord( 299, 10, 1, false ),
        new GlgAttributeRecord( 300, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 44 of obAttrTable. GOobGetAttrTable checks for this kind as the parent of a point, and
     * such a point is listed with its id 39 record hidden.
     */
    static GlgAttributeRecord[] ChartAreaAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 298, 1, 1, true  ),
        new GlgAttributeRecord( 303, 1, 1, true  ),
        new GlgAttributeRecord( 454, 1, 1, true  ),
        new GlgAttributeRecord( 474, 1, 1, true  ),
        new GlgAttributeRecord( 295, 1, 1, true  ),
        new GlgAttributeRecord( 297, 1, 1, true  ),
        new GlgAttributeRecord( 453, 1, 1, true  ),
        new GlgAttributeRecord( 473, 1, 1, true  ),
        new GlgAttributeRecord( 304, 1, 1, true  ),
        new GlgAttributeRecord( 305, 1, 1, true  ),
        new GlgAttributeRecord( 306, 1, 1, true  ),
        new GlgAttributeRecord( 307, 1, 1, true  ),
        new GlgAttributeRecord( 323, 1, 1, true  ),
        new GlgAttributeRecord( 417, 1, 1, true  ),
        new GlgAttributeRecord( 324, 1, 1, true  ),
        new GlgAttributeRecord( 314, 1, 1, true  ),
        new GlgAttributeRecord( 315, 1, 1, true  ),
        new GlgAttributeRecord( 316, 1, 1, true  ),
        new GlgAttributeRecord( 370, 1, 1, true  ),
        new GlgAttributeRecord( 342, 1, 1, true  ),
        new GlgAttributeRecord( 322, 3, 1, false ),
        new GlgAttributeRecord( 359, 1, 1, false ),
        new GlgAttributeRecord( 317, 1, 1, false ),
        new GlgAttributeRecord( 318, 1, 1, false ),
        new GlgAttributeRecord( 319, 1, 1, false ),
        new GlgAttributeRecord( 320, 1, 1, false ),
        new GlgAttributeRecord( 365, 1, 1, false ),
        new GlgAttributeRecord( 366, 1, 1, false ),
        new GlgAttributeRecord( 404, 1, 1, false ),
        new GlgAttributeRecord( 339, 1, 1, true  ),
        new GlgAttributeRecord( 327, 1, 1, true  ),
        new GlgAttributeRecord( 272, 1, 1, true  ),
        new GlgAttributeRecord( 378, 1, 1, false ),
        new GlgAttributeRecord( 379, 1, 1, false ),
        new GlgAttributeRecord( 374, 1, 1, false ),
        new GlgAttributeRecord( 373, 1, 1, false ),
        new GlgAttributeRecord( 380, 1, 1, false ),
        new GlgAttributeRecord( 381, 1, 1, false ),
        new GlgAttributeRecord( 376, 1, 1, false ),
        new GlgAttributeRecord( 375, 1, 1, false ),
        new GlgAttributeRecord( 361, 1, 1, false ),
        new GlgAttributeRecord( 362, 1, 1, false ),
        new GlgAttributeRecord( 46, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, false ),
        new GlgAttributeRecord( 43, 1, 1, false ),
        new GlgAttributeRecord( 48, 1, 1, false ),
        new GlgAttributeRecord( 49, 1, 1, false ),
        new GlgAttributeRecord( 299, 10, 1, false ),
        new GlgAttributeRecord( 300, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 39 of obAttrTable. The id 341 record is the only one with data type 4 in these tables,
     * so obHasSpecAttribute accepts it only for a request of data type 4 or the wildcard 0.
     */
    static GlgAttributeRecord[] DataGroupAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 333, 1, 1, true  ),
        new GlgAttributeRecord( 334, 1, 1, true  ),
        new GlgAttributeRecord( 335, 1, 1, true  ),
        new GlgAttributeRecord( 396, 1, 1, true  ),
        new GlgAttributeRecord( 480, 1, 1, false ),
        new GlgAttributeRecord( 375, 1, 1, true  ),
        new GlgAttributeRecord( 376, 1, 1, true  ),
        new GlgAttributeRecord( 457, 1, 1, true  ),
        new GlgAttributeRecord( 456, 1, 1, true  ),
        new GlgAttributeRecord( 399, 1, 1, true  ),
        new GlgAttributeRecord( 413, 1, 1, true  ),
        new GlgAttributeRecord( 458, 3, 1, false ),
        new GlgAttributeRecord( 400, 1, 1, true  ),
        new GlgAttributeRecord( 332, 1, 1, true  ),
        new GlgAttributeRecord( 410, 1, 1, true  ),
        new GlgAttributeRecord( 411, 1, 1, true  ),
        new GlgAttributeRecord( 412, 1, 1, true  ),
        new GlgAttributeRecord( 418, 1, 1, true  ),
        new GlgAttributeRecord( 488, 1, 1, true  ),
        new GlgAttributeRecord( 489, 1, 1, true  ),
        new GlgAttributeRecord( 490, 3, 1, false ),
        new GlgAttributeRecord( 338, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 382, 1, 1, true  ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 89, 1, 1, true  ),
        new GlgAttributeRecord( 414, 1, 1, true  ),
        new GlgAttributeRecord( 415, 3, 1, false ),
        new GlgAttributeRecord( 416, 3, 1, false ),
        new GlgAttributeRecord( 38, 1, 1, false ),
        new GlgAttributeRecord( 340, 3, 1, false ),
        new GlgAttributeRecord( 341, 4, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 42 of obAttrTable. GOobGetAttrTable uses this table for kind 42 unless the level type
     * is 2 and compute_info is set, in which case it picks TLineAttrTable. Ids 482 and 483 are
     * marked browsable but have data type 3, so they are not listed.
     */
    static GlgAttributeRecord[] LevelLineAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 375, 1, 1, true  ),
        new GlgAttributeRecord( 376, 1, 1, true  ),
        new GlgAttributeRecord( 332, 1, 1, true  ),
        new GlgAttributeRecord( 377, 1, 1, true  ),
        new GlgAttributeRecord( 481, 1, 1, true  ),
        new GlgAttributeRecord( 413, 1, 1, true  ),
        new GlgAttributeRecord( 338, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 382, 1, 1, true  ),
        new GlgAttributeRecord( 482, 3, 1, true  ),
        new GlgAttributeRecord( 483, 3, 1, true  ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 414, 1, 1, true  ),
        new GlgAttributeRecord( 415, 3, 1, false ),
        new GlgAttributeRecord( 416, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Not placed in obAttrTable. It is reached only through GOobGetAttrTable for kind 42 with
     * level type 2 and compute_info set. Compared with LevelLineAttrTable, it leaves out ids 375,
     * 376 and 332, among others, and marks 482 and 483 as not browsable.
     */
    static GlgAttributeRecord[] TLineAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 377, 1, 1, true  ),
        new GlgAttributeRecord( 481, 1, 1, true  ),
        new GlgAttributeRecord( 413, 1, 1, true  ),
        new GlgAttributeRecord( 338, 1, 1, false ),
        new GlgAttributeRecord( 45, 1, 1, true  ),
        new GlgAttributeRecord( 49, 1, 1, true  ),
        new GlgAttributeRecord( 48, 1, 1, true  ),
        new GlgAttributeRecord( 43, 1, 1, true  ),
        new GlgAttributeRecord( 46, 1, 1, true  ),
        new GlgAttributeRecord( 382, 1, 1, true  ),
        new GlgAttributeRecord( 482, 3, 1, false ),
        new GlgAttributeRecord( 483, 3, 1, false ),
        new GlgAttributeRecord( 253, 3, 1, false ),
        new GlgAttributeRecord( 337, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 47 of obAttrTable. Its first three records are browsable but have data type 3, so
     * obGetBrowseAttrList passes over them and the listing starts with id 478.
     */
    static GlgAttributeRecord[] AnnotationAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 475, 3, 1, true  ),
        new GlgAttributeRecord( 476, 3, 1, true  ),
        new GlgAttributeRecord( 477, 3, 1, true  ),
        new GlgAttributeRecord( 478, 1, 1, true  ),
        new GlgAttributeRecord( 479, 1, 1, true  ),
        new GlgAttributeRecord( 375, 1, 1, true  ),
        new GlgAttributeRecord( 376, 1, 1, true  ),
        new GlgAttributeRecord( 332, 1, 1, true  ),
        new GlgAttributeRecord( 413, 1, 1, true  ),
        new GlgAttributeRecord( 368, 1, 1, true  ),
        new GlgAttributeRecord( 311, 1, 1, true  ),
        new GlgAttributeRecord( 89, 1, 1, true  ),
        new GlgAttributeRecord( 414, 1, 1, true  ),
        new GlgAttributeRecord( 415, 3, 1, false ),
        new GlgAttributeRecord( 416, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 43 of obAttrTable. Like kind 41, GOobGetAttrTable treats this kind as a parent that
     * hides all point records of a text child.
     */
    static GlgAttributeRecord[] LegendAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 383, 1, 1, true  ),
        new GlgAttributeRecord( 384, 1, 1, true  ),
        new GlgAttributeRecord( 385, 1, 1, true  ),
        new GlgAttributeRecord( 389, 1, 1, true  ),
        new GlgAttributeRecord( 390, 1, 1, true  ),
        new GlgAttributeRecord( 386, 1, 1, true  ),
        new GlgAttributeRecord( 387, 1, 1, true  ),
        new GlgAttributeRecord( 388, 1, 1, true  ),
        new GlgAttributeRecord( 408, 1, 1, false ),
        new GlgAttributeRecord( 409, 1, 1, false ),
        new GlgAttributeRecord( 55, 1, 1, true  ),
        new GlgAttributeRecord( 391, 1, 1, true  ),
        new GlgAttributeRecord( 392, 1, 1, true  ),
        new GlgAttributeRecord( 393, 1, 1, true  ),
        new GlgAttributeRecord( 394, 1, 1, true  ),
        new GlgAttributeRecord( 395, 1, 1, true  ),
        new GlgAttributeRecord( 455, 1, 1, true  ),
        new GlgAttributeRecord( 460, 1, 1, true  ),
        new GlgAttributeRecord( 461, 1, 1, true  ),
        new GlgAttributeRecord( 311, 1, 1, true  ),
        new GlgAttributeRecord( 304, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 41 of obAttrTable. GOaxGetAttrTable overwrites the browse flag of every data type 1
     * record here on each computed lookup, and ids with no rule there default to true. The flags
     * written here hold only until then, except for ids 301 and 337, whose data types are not 1
     * and which keep theirs.
     */
    static GlgAttributeRecord[] AxisAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 40, 1, 1, true  ),
        new GlgAttributeRecord( 41, 1, 1, true  ),
        new GlgAttributeRecord( 310, 1, 1, true  ),
        new GlgAttributeRecord( 312, 1, 1, true  ),
        new GlgAttributeRecord( 313, 1, 1, true  ),
        new GlgAttributeRecord( 140, 1, 1, true  ),
        new GlgAttributeRecord( 325, 1, 1, true  ),
        new GlgAttributeRecord( 326, 1, 1, true  ),
        new GlgAttributeRecord( 328, 1, 1, true  ),
        new GlgAttributeRecord( 329, 1, 1, true  ),
        new GlgAttributeRecord( 330, 1, 1, false ),
        new GlgAttributeRecord( 331, 1, 1, false ),
        new GlgAttributeRecord( 332, 1, 1, true  ),
        new GlgAttributeRecord( 343, 1, 1, true  ),
        new GlgAttributeRecord( 344, 1, 1, true  ),
        new GlgAttributeRecord( 345, 1, 1, true  ),
        new GlgAttributeRecord( 346, 1, 1, true  ),
        new GlgAttributeRecord( 347, 1, 1, true  ),
        new GlgAttributeRecord( 348, 1, 1, true  ),
        new GlgAttributeRecord( 349, 1, 1, true  ),
        new GlgAttributeRecord( 350, 1, 1, false ),
        new GlgAttributeRecord( 351, 1, 1, false ),
        new GlgAttributeRecord( 352, 1, 1, true  ),
        new GlgAttributeRecord( 353, 1, 1, true  ),
        new GlgAttributeRecord( 354, 1, 1, true  ),
        new GlgAttributeRecord( 355, 1, 1, true  ),
        new GlgAttributeRecord( 356, 1, 1, false ),
        new GlgAttributeRecord( 357, 1, 1, false ),
        new GlgAttributeRecord( 358, 1, 1, true  ),
        new GlgAttributeRecord( 359, 1, 1, false ),
        new GlgAttributeRecord( 360, 1, 1, false ),
        new GlgAttributeRecord( 363, 1, 1, true  ),
        new GlgAttributeRecord( 364, 1, 1, true  ),
        new GlgAttributeRecord( 405, 1, 1, true  ),
        new GlgAttributeRecord( 321, 1, 1, true  ),
        new GlgAttributeRecord( 367, 1, 1, true  ),
        new GlgAttributeRecord( 371, 1, 1, true  ),
        new GlgAttributeRecord( 368, 1, 1, true  ),
        new GlgAttributeRecord( 372, 1, 1, true  ),
        new GlgAttributeRecord( 369, 1, 1, true  ),
        new GlgAttributeRecord( 370, 1, 1, true  ),
        new GlgAttributeRecord( 301, 10, 1, false ),
        new GlgAttributeRecord( 337, 3, 1, false ),
        new GlgAttributeRecord( 488, 1, 1, true  ),
        new GlgAttributeRecord( 489, 1, 1, true  ),
        new GlgAttributeRecord( 418, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 45 of obAttrTable. Every record has data type 1, so GOacGetAttrTable overwrites every
     * flag from the action type and trigger.
     */
    static GlgAttributeRecord[] ActionAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 419, 1, 1, true  ),
        new GlgAttributeRecord( 420, 1, 1, true  ),
        new GlgAttributeRecord( 421, 1, 1, true  ),
        new GlgAttributeRecord( 422, 1, 1, true  ),
        new GlgAttributeRecord( 423, 1, 1, true  ),
        new GlgAttributeRecord( 424, 1, 1, true  ),
        new GlgAttributeRecord( 425, 1, 1, true  ),
        new GlgAttributeRecord( 426, 1, 1, true  ),
        new GlgAttributeRecord( 459, 1, 1, true  ),
        new GlgAttributeRecord( 413, 1, 1, true  ),
        new GlgAttributeRecord( 427, 1, 1, true  ),
        new GlgAttributeRecord( 428, 1, 1, true  ),
        new GlgAttributeRecord( 430, 1, 1, true  ),
        new GlgAttributeRecord( 433, 1, 1, true  ),
        new GlgAttributeRecord( 434, 1, 1, true  ),
        new GlgAttributeRecord( 429, 1, 1, true  ),
        new GlgAttributeRecord( 431, 1, 1, true  ),
        new GlgAttributeRecord( 432, 1, 1, true  ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 2 of obAttrTable, used for data values. obHasSpecAttribute further restricts the id
     * 278 record to data values whose own type is 1.
     */
    static GlgAttributeRecord[] DvAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 142, 3, 1, false ),
        new GlgAttributeRecord( 259, 1, 1, false ),
        new GlgAttributeRecord( 261, 2, 1, false ),
        new GlgAttributeRecord( 233, 2, 1, false ),
        new GlgAttributeRecord( 260, 2, 1, false ),
        new GlgAttributeRecord( 284, 3, 1, false ),
        new GlgAttributeRecord( 435, 3, 1, false ),
        new GlgAttributeRecord( 267, 3, 1, false ),
        new GlgAttributeRecord( 262, 2, 1, false ),
        new GlgAttributeRecord( 264, 1, 1, false ),
        new GlgAttributeRecord( 263, 3, 1, false ),
        new GlgAttributeRecord( 273, 1, 1, false ),
        new GlgAttributeRecord( 278, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 36 of obAttrTable. It repeats several DvAttrTable ids with the same data types, in a
     * different order.
     */
    static GlgAttributeRecord[] TagAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 260, 2, 1, false ),
        new GlgAttributeRecord( 267, 3, 1, false ),
        new GlgAttributeRecord( 261, 2, 1, false ),
        new GlgAttributeRecord( 233, 2, 1, false ),
        new GlgAttributeRecord( 284, 3, 1, false ),
        new GlgAttributeRecord( 435, 3, 1, false ),
        new GlgAttributeRecord( 262, 2, 1, false ),
        new GlgAttributeRecord( 264, 1, 1, false ),
        new GlgAttributeRecord( 263, 3, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Index 3 of obAttrTable, used for data points. Ids 156 and 270 are among those that
     * obGetAttributeGen and obSetAttributeGen keep on the data point instead of sending on to the
     * wrapped value.
     */
    static GlgAttributeRecord[] DpAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 142, 3, 1, false ),
        new GlgAttributeRecord( 265, 3, 1, false ),
        new GlgAttributeRecord( 156, 1, 1, false ),
        new GlgAttributeRecord( 270, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /**
     * Consulted by obHasGenAttribute for ids below 33 and by obGetAttrTypeByName as its second
     * pass after the object's own table; it also fills index 0 of obAttrTable. As the generic
     * getters show, data type 1 here marks object values, 2 the Name string, 3 numbers read back
     * as GlgDouble, and 10 the untyped DataSlot.
     */
    static GlgAttributeRecord[] GenericAttrTable = new GlgAttributeRecord[]
    {
        new GlgAttributeRecord( 1, 2, 1, false),
        new GlgAttributeRecord( 12, 3, 1, false ),
        new GlgAttributeRecord( 4, 3, 1, false),
        new GlgAttributeRecord( 2, 1, 1, true),
        new GlgAttributeRecord( 9, 1, 1, true),
        new GlgAttributeRecord( 6, 1, 1, true),
        new GlgAttributeRecord( 17, 1, 1, false),
        new GlgAttributeRecord( 19, 3, 1, false),
        new GlgAttributeRecord( 22, 1, 1, false ),
        new GlgAttributeRecord( 18, 1, 1, false ),
        new GlgAttributeRecord( 20, 10, 1, false ),
        new GlgAttributeRecord( 5, 3, 1, false ),
        new GlgAttributeRecord( 7, 3, 1, false ),
        new GlgAttributeRecord( 8, 3, 1, false ),
        new GlgAttributeRecord( 10, 3, 1, false ),
        new GlgAttributeRecord( 11, 3, 1, false ),
        new GlgAttributeRecord( 21, 3, 1, false ),
        new GlgAttributeRecord( 268, 3, 1, false ),
        new GlgAttributeRecord( 13, 3, 1, false ),
        new GlgAttributeRecord( 14, 3, 1, false ),
        new GlgAttributeRecord( 15, 3, 1, false ),
        new GlgAttributeRecord( 16, 3, 1, false ),
        new GlgAttributeRecord( 23, 3, 1, false ),
        new GlgAttributeRecord( 24, 3, 1, false ),
        new GlgAttributeRecord( 494, 1, 1, false ),
        new GlgAttributeRecord( 495, 1, 1, false ),
        new GlgAttributeRecord( 0, 0, 0, false )
    };

    /* Attribute tables indexed by object type. */
    static GlgAttributeRecord[][] obAttrTable = new GlgAttributeRecord[][]
    {
        GenericAttrTable,
        ReferenceAttrTable,
        DvAttrTable,
        DpAttrTable,
        null,
        FuncAttrTable,
        XformAttrTable,
        null,
        PolygonAttrTable,
        GroupAttrTable,
        GroupAttrTable,
        ScreenAttrTable,
        ConnectionAttrTable,
        ViewportAttrTable,
        PointAttrTable,
        TextAttrTable,
        FonttableAttrTable,
        ResRefAttrTable,
        ArcAttrTable,
        ParallelogramAttrTable,
        SmultAttrTable,
        PmultAttrTable,
        ColortableAttrTable,
        HistoryAttrTable,
        PolylineAttrTable,
        PolysurfaceAttrTable,
        FrameAttrTable,
        FontAttrTable,
        null,
        ImageAttrTable,
        EdgeAttrTable,
        SplineAttrTable,
        RenderingAttrAttrTable,
        BoxAttrAttrTable,
        LightAttrTable,
        GISAttrTable,
        TagAttrTable,
        RoundedAttrTable,
        ChartAttrTable,
        DataGroupAttrTable,
        LineFillAttrTable,
        AxisAttrTable,
        LevelLineAttrTable,
        LegendAttrTable,
        ChartAreaAttrTable,
        ActionAttrTable,
        LightViewportAttrTable,
        AnnotationAttrTable
    };

    /* Attribute names indexed by attribute type. */
    static String[] obAttrNameTable = new String[]
    {
        null, "Name", "Xform", "ObjectData", "HasResources", "IsNotResource",
        "Visibility", "IsNotSelectable", "Global", "History", "MoveMode", "MoveByXform", "Type", "HISetup",
        "HIValid", "DISetup", "SetupValid", "CustomData", "Aliases", "NoCustomDataSetup", "DataSlot", "CoordFlag",
        "Actions", "HighlightFlag", "AlwaysChanged", null, null, null, null, null, null, null, null, null,
        "Handler", "TextType", "MarkerType", "MarkerSize", "Array", "Point", "Point1", "Point2", "Point3",
        "FillType", "RenderColor", "EdgeColor", "FillColor", "OpenType", "LineWidth", "LineType", "Screen",
        "String", "FontType", "FontSize", "TextDirection", "Anchoring", "CursorType", "CursorPosition", "TextStart",
        "Center", "Radius", "StartAngle", "EndAngle", "Path", "Factor", "Rows", "Columns", "Template", "Reference",
        "Vector", "ArcFillType", "Polygon", "ArcResolution", "XformAttr1", "XformAttr2", "XformAttr3", "XformAttr4",
        "ZSort", "Shading", "EntryPoint", "VarName", "ScrollType", "PositionType", "MapCoord", "ScaleX", "ScaleY",
        "ScaleZ", "PathUsage", "DrawMarkers", "Marker", "PackFactor", "MajorFactor", "MinorFactor", "Shift",
        "MajorIndex", "MinorIndex", "FrameFactor", "FrameType", "CPArray", "CNArray", "DoubleBuffering", "Stretch",
        "PushIn", "LightType", "LightPoint", "AmbientCoefficient", "PatternFactor", "ColortableType", "ColorFactor",
        "GradeHint", "Colortable", "Fonttable", "ColorCorrection", "PrivateColormap", "LogType", "FontName",
        "FontPSName", "OriginUsage", "IntegerRange", "CloneType", "ColumnsFirst", "FontSizeCN", "LightDirection",
        "LightCoefficient", "ServerEnabled", "WorldShading", "DisableInput", "ScreenScaleZ", "CoordSystem",
        "XformAttr5", "XformAttr6", "NumFontTypes", "NumFontSizes", "FontArray", "PmScale", "DrawLines", "Segments",
        "State", "ServerName", "TailNum", "Inversed", "ShellType", "DataType", "XformType", "ScreenName",
        "NumColors", "NumPatterns", "NumGrades", "WidgetType", null, "ShadowWidth", "ExactColor", "GridInterval",
        "InstanceArray", "Widget", "Shell", "Data", "Matrix", "DisplayName", "Display", "NoGeometry", "Limit",
        "Drawable", "ImageType", "ImageFile", "ReferenceType", "HistoryIndex", "EdgeType", "Rendering",
        "EdgeDirection", "SourcePath", "Source", "StartOrigin", "Origin", "ContainerXform", "AngleType", "Alias",
        "ResPath", "LinkType", "ResObj", "PreciseSize", "MinFontSize", "SplineResolution", "TrueColor",
        "GradientResolution", "GradientType", "GradientColor", "GradientCenter", "GradientLength", "GradientAngle",
        "ArrowType", "ShadowOffset", "ShadowColor", "FillDirection", "FillAmount", "RenderingAttr", "BoxAttr",
        "BoxOffset", "BoxEdgeColor", "XFontName", "WinFontName", "JavaFontName", "Pan", "PanX", "PanY", "PanSpacer",
        "ZoomEnabled", "SpanX", "SpanY", "Light", "ProcessMouse", "ZoomToMode", "ZoomFactor", "XHint", "YHint",
        "WidthHint", "HeightHint", "Width", "Height", "GISDisabled", "GISProjection", "GISCenter", "GISExtent",
        "GISStretch", "GISDataFile", "GISMapServerURL", "GISLayers", "GISVerbosity", "GISDiscardData", "GISObject",
        "FirstPoint", "SplineType", "GISAngle", "Tag", "Bindings", "TimerState", "Message", "MBFlag", "FontCharset",
        "FunctionName", "FunctionInstance", "ObjectPath", "Instance", "DrawingFile", "CoordOrigin", "ConvexType",
        "TextColor", "LineColor", "BoxFillColor", "ExcludeSegment", "LineHistory", "ArrowShape", "XYRatio",
        "AntiAliasing", "OpenGLHint", "OpenGL", "RollBack", "GISArray", "FixedSize", "TagObject", "TagName",
        "TagSource", "TagComment", "NoTagDataSetup", "TagData", "DataRole", "FonttableFile", "TagType", "HMIFlag",
        "CustomLabel", "ExportTag", "HasDynProperties", "Persistent", "Alarm", "AlarmState", "XformAttr7",
        "PanDisabled", "TransparentColor", "UTF8Encoding", "XfUTF8Encoding", "BoxFillType", "BoxLineType",
        "BoxLineWidth", "MinRadius", "TagEnabled", "EnableCache", "Radius1", "Radius2", "UnitType",
        "CornerResolution", "Resolution", "PastelLevel", "GISUsedCenter", "GISUsedExtent", "RectType", "NumPlots",
        "NumYAxes", "NumLevels", "Plots", "SelectedDataSample", "DrawSelected", "LabelFormatter", "YAxisGroup",
        "Levels", "Background", "Grid", "SelectionMarker", "CrossHair", "XAxis", "YAxis", "Tick", "Label",
        "TickLabel", "AxisLabel", "DrawGrid", "DrawCrossHair", "TooltipMode", "XGridNum", "YGridNum", "XGridOffset",
        "YGridOffset", "RulerStart", "DrawOrder", "AutoScroll", "SortInput", "EndValue", "Span", "BufferXSpan",
        "Low", "High", "LowOffset", "HighOffset", "RangeLock", "ValueEntryPoint", "TimeEntryPoint",
        "ValidEntryPoint", "SubType", "UseType", "LineAttr", "BufferSize", "NumSamples", "Counter", "CommonRange",
        "MinorTickSize", "MajorTickSize", "LabelOffset", "AxisLabelOffset", "AxisLabelPosition",
        "AxisLabelAnchoring", "AxisLabelString", "LabelExtentRel", "LabelExtentAbs", "MajorInterval",
        "MinorInterval", "MajorOffset", "AxisPosition", "AxisPosition", "AxisPosition", "AxisType", "XAxisType",
        "YAxisType", "XInversed", "YInversed", "DrawOutline", "RoundedPlacement", "XRoundedPlacement",
        "YRoundedPlacement", "RulerScale", "LabelFormat", "MilliSecFormat", "TooltipFormat", "TimeOrigin",
        "TimeFormat", "XLow", "XHigh", "YLow", "YHigh", "Level", "XEnd", "XSpan", "XRulerStart", "XRulerScale",
        "Opacity", "LayoutType", "XOffset", "YOffset", "LineLength", "LabelXOffset", "LabelYOffset", "XSpacing",
        "YSpacing", "RowAnchoring", "MinRowSize", "MaxRowSize", "AutoLayout", "MinLineWidth", "PlotAnnotation",
        "ActivePan", "ZoomModeObject", "PlotType", "IncludeZero", "YAxesOffset", "LegendContainer", "ChartArea",
        "XFixLeapYears", "FixLeapYears", "KeepEditRatio", "HandlerDisabled", "LabelMaxWidth", "LabelMaxHeight",
        "FilterType", "FilterPrecision", "FilterMarkers", "Enabled", "LinkedYAxis", "LinkedFlag", "RangeSharedFlag",
        "AutoScale", "AutoScaleDelta", "ActionType", "MouseActionType", "InputActionType", "Trigger",
        "MouseTrigger", "MouseToggleTrigger", "InputTrigger", "ProcessArmed", "MouseButton", "Tooltip",
        "EventLabel", "StateObj", "ActionData", "Command", "InputAction", "InputSubAction", "TagAccessType",
        "OwnsInputCB", "JScriptFile", "Scaling", "BaseWidth", "ChildWidget", "AnchorOnBox", "AnchorOffset",
        "LineAnchoring", "XformAttr8", "XOrigin", "YOrigin", "XftFontsHint", "XftFonts", "XFontType", "LocaleType",
        "UsedLocaleType", "XftFontName", "NumTimeLines", "TimeLines", "BarHeight", "BarWidth", "BarYLow",
        "ExtendedData", "ProcessDoubleClick", "DisplayValue", "ValueFormat", "SelectionType", "InnerWidth",
        "InnerHeight", "Orientation", "LineWidthScaling", "SizeScaling", "ImageLoaded", "AsyncMode", "ChildWidget2",
        "TemplateLoaded", "HTMLFontName", "NumAnnotations", "Annotations", "AnnotationType", "AbsoluteX",
        "AbsoluteY", "PositionX", "PositionY", "Annotation", "LevelEnd", "LevelType", "LevelDrawOrder",
        "HandleInvisible", "FillSpace", "LineAttrFillType", "AttachmentArray", "AutoScaleLow", "AutoScaleHigh",
        "CacheUse", "ScrollbarType", "ActiveScrollbarType", "LineCaps", "Self", "$Self", null
    };

    /**
     * Answers whether o supports an attribute id with the given data type. Ids 494 and 495 are
     * accepted for any object before any table is checked. Below 33 the generic table decides and
     * requires an exact data type match. From 33 up, the table for o's kind decides, and a
     * data_type of 0 matches any type. For example, id 6 goes to obHasGenAttribute and id 45 to
     * obHasSpecAttribute. Unlike the get and set paths, a data point is not sent on to its wrapped
     * value here.
     */
    static boolean obHasAttribute(GlgObject o, /* int */ int attr_type,
                           /* int */ int data_type)
    {
        switch (attr_type)
        {
        case 494:
        case 495:
            return true;
        }

        // Ids 25 to 32 also fall on the generic side, but the generic table has no records for
        // them, so they report false.
        if (attr_type < 33)
            return obHasGenAttribute(o, attr_type, data_type);
        else
            return obHasSpecAttribute(o, attr_type, data_type);
    }

    /**
     * Returns an attribute cast to GlgObject, so it suits only attributes whose value is a
     * GlgObject or null. Any id other than the two handled below goes through obGetAttributeGen
     * with data point redirection on and missing attributes reported.
     */
    static GlgObject obGetAttributeDP(GlgObject o, /* int */ int attr_type,
                             /* int */ int data_type)
    {
        switch (attr_type)
        {
        // Id 156 returns o directly. This skips the table check and the GetSpecAttribute call that
        // obGetAttributeGen would make for it.
        case 156:
            return o;

        // Id 494 likewise returns o. Id 495 is not handled here, but obGetAttributeGen also
        // returns the object itself for it.
        case 494:
            return o;
        }

        return (GlgObject)obGetAttributeGen(o, attr_type, data_type, true, false);
    }

    /**
     * Central getter. When o is a data point and skip_dp is false, only ids 12, 156, 270, 494 and
     * 495 are read from the data point; every other id is read from the value in its data_obj. Ids
     * 494 and 495 then return the object itself, and the rest split at 33 between the generic
     * getter and the per-kind getter. With error_if_missing false, a missing attribute yields null
     * without a report.
     */
    static Object obGetAttributeGen(GlgObject o,
                                    /* int */ int attr_type, /* int */ int data_type,
                                    boolean /* bool */ error_if_missing,
                                    boolean /* bool */ skip_dp)
    {
        // object_kind 3 marks a data point. skip_dp lets a caller address the data point's own
        // attributes rather than those of its value.
        if (o.object_kind == 3 && !skip_dp)
        {
            switch (attr_type)
            {
                /* Special data point attributes. */
            case 12:
            case 156:
            case 270:
            case 494:
            case 495:
                break;

                /* Use custom value's attribute. */
            default:
                // From here on o is the wrapped value, so the table checks below use that value's
                // kind, not kind 3.
                o = ((GlgDataPoint)o).data_obj;
                break;
            }
        }

        // Ids 494 and 495 return the object without consulting any table. A data point is not
        // redirected for these ids, so it returns itself.
        switch (attr_type)
        {
        case 494:
        case 495:
            return o;
        }

        if (attr_type < 33)
            return obGetGenAttribute(o, attr_type, data_type, error_if_missing);
        else
            return obGetSpecAttribute(o, attr_type, data_type, error_if_missing);
    }

    /**
     * Numeric overload. It wraps value in a GlgDouble from GlgUtil.NewDoubleValue, passes it to
     * the Object overload, and hands the wrapper to GlgUtil.FreeCacheObject afterwards. The
     * generic setters reached this way read dvalue from the wrapper and do not keep it.
     */
    static boolean obSetAttributeGen(GlgObject o,
                                     /* int */ int attr_type, /* int */ int data_type,
                                     /* double */ double value,
                                     boolean /* bool */ skip_dp)
    {
        GlgDouble lo_value = GlgUtil.NewDoubleValue(value);

        boolean rc = obSetAttributeGen(o, attr_type, data_type,
                                       lo_value, skip_dp);

        // The wrapper is released after the call returns, whatever rc is, so it is released on a
        // failed set as well as a successful one.
        if (lo_value != null)
        {
            GlgUtil.FreeCacheObject(lo_value, 4);
            lo_value = null;
        }

        return rc;
    }

    /**
     * Central setter. Unless skip_dp is set, a data point keeps ids 12, 156 and 270 for itself and
     * sends all other ids to its wrapped value; ids 494 and 495 are not excluded from that here
     * and have no special handling. The id then splits at 33 between obSetGenAttribute and
     * obSetSpecAttribute, both of which report an error and return false when the target does not
     * support the id.
     */
    static boolean obSetAttributeGen(GlgObject o,
                                     /* int */ int attr_type, /* int */ int data_type,
                                     Object value,
                                     boolean /* bool */ skip_dp)
    {
        if (o.object_kind == 3 && !skip_dp)
        {
            switch (attr_type)
            {
                /* Special data point attributes. */
            case 12:
            case 156:
            case 270:
                break;

                /* Use custom value's attribute. */
            default:
                // Setting any other id on a data point therefore changes the wrapped value, not
                // the data point.
                o = ((GlgDataPoint)o).data_obj;
                break;
            }
        }

        // For example, setting id 45 on a polygon goes to obSetSpecAttribute, which checks
        // PolygonAttrTable and then calls the polygon's own SetSpecAttribute.
        if (attr_type < 33)
            return obSetGenAttribute(o, attr_type, data_type, value);
        else
            return obSetSpecAttribute(o, attr_type, data_type, value);
    }


    /* Functions that operate on object attributes. */


    static boolean /* bool */
    obHasGenAttribute(GlgObject o, /* int */ int attr_type, /* int */ int data_type)
    {
        /* Determine if given object contains the attribute (and is of the
           correct type). */

        /* Search the generic attribute table. */
        GlgAttributeRecord[] attr_table = GenericAttrTable;

        /* Find attribute record in the attribute table for the attribute
           type. */
        int table_idx;

        // Linear scan of GenericAttrTable. On a miss, table_idx stops at the terminator record,
        // whose attr_type of 0 fails the comparison below for any nonzero id. A request for id 0
        // matches the terminator itself, so only the data type comparison then decides.
        for (table_idx = 0;
             attr_table[table_idx].attr_type != 0;
             table_idx++)
        {
            if (attr_table[table_idx].attr_type == attr_type)
                break;
        }

        // Unlike obHasSpecAttribute, the data type must match exactly here and 0 is not a
        // wildcard. For example, id 1 succeeds only with data type 2, and id 6 only with data type
        // 1.
        if (attr_table[table_idx].attr_type != attr_type ||
            attr_table[table_idx].attr_data_type != data_type)
            return false;

        switch (attr_type)
        {
        // Xform is available on objects whose object_level is above 0, and on data values (kind 2)
        // whatever their level.
        case 2:
            if (o.object_level > 0 || o.object_kind == 2)
                return true;

            return false;

        // These ids are stored in GlgDrawable fields, so they are limited to objects at
        // object_level 3 or above, the same bound under which the getter and setter cast o to
        // GlgDrawable.
        case 6:
        case 9:
        case 17:
        case 20:
        case 19:
        case 22:
        case 18:
            /* Attribute is supported for drawable object types. */
            if (o.object_level >= 3)
                return true;

            return false;

        default:
            /* All other attributes are always supported. */
            return true;
        }
    }

    /**
     * Reads a generic attribute straight from GlgObject or GlgDrawable fields, once
     * obHasGenAttribute has confirmed the id, data type and object level. Object-valued ids return
     * the stored reference and Name returns the String. Flag and byte fields come back as a new
     * GlgDouble from NewDoubleValue, with booleans mapped to 1 or 0. A failed check returns null,
     * and is reported only when error_if_missing is set.
     */
    static Object
    obGetGenAttribute(GlgObject o, /* int */ int attr_type,
                      /* int */ int data_type, boolean /* bool */ error_if_missing)
    {
        Object val = null;

        if (!obHasGenAttribute(o, attr_type, data_type))
        {
            if (error_if_missing)
                GlgGlobal.ErrorHandler("Can't find attribute or invalid attribute type assumption: " +
                                       GetAttrName(attr_type), 2, null);
            return null;
        }

        switch (attr_type)
        {
        // obSetGenAttribute accepts null for the name, so the result may be null.
        case 1:
            val = (Object)o.name;
            break;

        // Type reports the object's kind number as a double; obSetGenAttribute treats it as
        // read-only.
        case 12:
            val = 
                GlgUtil.NewDoubleValue(o.object_kind);
            break;

        case 4:
            val = 
                GlgUtil.NewDoubleValue(o.has_resources_flag ? 
                                       1. : 0.);
            break;

        case 5:
            val = 
                GlgUtil.NewDoubleValue(o.is_not_resource ? 
                                       1. : 0.);
            break;

        // notSelectable and global_flag are bytes, so the stored number is passed on as it is
        // rather than folded to 1 or 0.
        case 7:
            val = 
                GlgUtil.NewDoubleValue(o.notSelectable);
            break;

        case 8:
            val = 
                GlgUtil.NewDoubleValue(o.global_flag);
            break;

        // MoveByXform (11) and MoveMode (10) both read reference_mode, so they return the same
        // number, and the setter writes both ids to that one field.
        case 11:
            val = 
                GlgUtil.NewDoubleValue(o.reference_mode);
            break;

        case 10:
            val = 
                GlgUtil.NewDoubleValue(o.reference_mode);
            break;

        case 21:
            val = 
                GlgUtil.NewDoubleValue(o.coord_flag);
            break;

        case 23:
            val = 
                GlgUtil.NewDoubleValue(o.highlightFlag ?
                                       1. : 0.);
            break;

        case 24:
            val = 
                GlgUtil.NewDoubleValue(o.alwaysChanged ?
                                       1. : 0.);
            break;

        // The four setup-state flags can be read here, but obSetGenAttribute refuses to set them.
        case 13:
            val = 
                GlgUtil.NewDoubleValue(o.hi_setup ? 
                                       1. : 0.);
            break;

        case 14:
            val = 
                GlgUtil.NewDoubleValue(o.hi_valid ? 
                                       1. : 0.);
            break;

        case 15:
            val = 
                GlgUtil.NewDoubleValue(o.di_setup ? 
                                       1. : 0.);
            break;

        case 16:
            val = 
                GlgUtil.NewDoubleValue(o.setup_valid ? 
                                       1. : 0.);
            break;

        case 268:
            val = 
                GlgUtil.NewDoubleValue(o.genericFlag ?
                                       1. : 0.);
            break;


        case 2:
            val = (Object)o.xform;
            break;

        // The GlgDrawable casts from here on rely on obHasGenAttribute having required
        // object_level 3 or above for these ids.
        case 6:
            val = (Object)
                ((GlgDrawable)o).visibility_obj;
            break;

        case 9:
            val = (Object)
                ((GlgDrawable)o).history;
            break;

        case 17:
            val = (Object)
                ((GlgDrawable)o).customData;
            break;

        // NoCustomDataSetup reports the drawable's no_reset flag as 1.0 or 0.0.
        case 19:
            val = 
                GlgUtil.
                NewDoubleValue(((GlgDrawable)o).
                               no_reset ? 1.0 : 0.0);
            break;

        // DataSlot is returned without wrapping, so its runtime class is whatever
        // obSetGenAttribute last stored.
        case 20:
            val = 
                ((GlgDrawable)o).dataSlot;
            break;

        case 22:
            val = (Object)
                ((GlgDrawable)o).actions;
            break;

        case 18:
            val = (Object)
                ((GlgDrawable)o).aliases;
            break;

        // Reached only by generic ids that pass obHasGenAttribute but have no case here, such as
        // 494 and 495 when called directly; obGetAttributeGen answers those two before calling in.
        default:
            GlgGlobal.ErrorHandler("Can't find attribute or invalid attribute type assumption: " +
                                   GetAttrName(attr_type), 2, null);
            return null;
        }

        return val;
    }

    static boolean /* bool */
    obSetGenAttribute(GlgObject o, /* int */ int attr_type,
                      /* int */ int data_type, Object val)
    {
        /* Set given object attribute to a new value (only if the attribute is
           supported by the object type). */

        if (!obHasGenAttribute(o, attr_type, data_type))
        {
            // Setting requires the same exact id, data type and object level match as reading. A
            // failure is always reported here, since there is no error_if_missing option.
            GlgGlobal.ErrorHandler("Can't find attribute or invalid attribute type assumption: " +
                                   GetAttrName(attr_type), 2, null);
            return false;
        }

        switch (attr_type)
        {
        // The name is stored as given: a value that is not a String raises ClassCastException at
        // the cast, and null clears the name.
        case 1:
            o.name = (String)val;

            return true;

        // Numeric values arrive as GlgDouble. A boolean field is set to true when the integer part
        // of the value is nonzero, so 0.7 truncates to 0 and counts as false, while -1.0 counts as
        // true.
        case 4:
            o.has_resources_flag =
                ((int)((GlgDouble)val).dvalue != 0) ? true : false;
            return true;

        case 5:
            o.is_not_resource =
                ((int)((GlgDouble)val).dvalue != 0) ? true : false;
            return true;

        // Byte fields take the number through Java's narrowing conversion, which goes double to
        // int to byte: 3.9 stores 3, and 300.0 becomes 300 and then wraps to 44.
        case 7:
            o.notSelectable = (byte)((GlgDouble)val).dvalue;
            return true;

        case 8:
            o.global_flag = (byte)((GlgDouble)val).dvalue;
            return true;

        // Both move ids write the single reference_mode byte, so setting one changes what the
        // other reads.
        case 10:
        case 11:
            o.reference_mode = (byte)((GlgDouble)val).dvalue;
            return true;

        case 21:
            o.coord_flag = (byte)((GlgDouble)val).dvalue;
            return true;

        case 23:
            o.highlightFlag =
                ((int)((GlgDouble)val).dvalue != 0) ? true : false;
            return true;

        case 24:
            o.alwaysChanged =
                ((int)((GlgDouble)val).dvalue != 0) ? true : false;
            return true;

        // Type and the four setup-state flags cannot be written. Each request is refused with the
        // same message and returns false.
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            GlgGlobal.ErrorHandler("Can't change object type: read-only attribute.", 2, null);
            return false;

        // genericFlag follows the same nonzero-integer-part rule as the other boolean fields.
        case 268:
            o.genericFlag =
                ((int)((GlgDouble)val).dvalue != 0) ? true : false;
            return true;


        // An Xform value must be null or an object of kind 6; anything else is rejected and
        // nothing changes.
        case 2:
            if (val == null ||
                ((GlgObject)val).object_kind == 6)
            {
                o.xform = (GlgObject)val;
                return true;
            }

            GlgGlobal.ErrorHandler("New attribute object is not of the correct type.", 1, null);
            return false;

        // Visibility cannot be removed, so null is refused.
        case 6:
            if (val == null)
            {
                GlgGlobal.ErrorHandler("Can't use null as an attribute.", 1, null);
                return false;
            }

            // A data point argument is replaced by the value it wraps. The drawable's existing
            // visibility data point stays in place and only its data_obj is swapped, so the new
            // value must match the old one in object kind and also in GlgDataValue type. A value
            // of one data type can therefore only replace another of the same type.
            if (((GlgObject)val).object_kind == 3)
                val = ((GlgDataPoint)val).data_obj;

            /* Do type-checking. */
            if (((GlgObject)val).object_kind !=
                ((GlgDataPoint)((GlgDrawable)o).visibility_obj).data_obj.object_kind)
            {
                GlgGlobal.ErrorHandler("New attribute object is not of the correct type.", 1, null);
                return false;
            }

            if (((GlgDataValue)val).type !=
                ((GlgDataValue)((GlgDataPoint)((GlgDrawable)o).visibility_obj).data_obj).type)
            {
                GlgGlobal.ErrorHandler("New attribute object is not of the correct data type.", 1, null);
                return false;
            }

            ((GlgDataPoint)((GlgDrawable)o).visibility_obj).data_obj =
                (GlgObject)val;
            return true;

        // History, CustomData and Aliases accept any object, or null, without a type check.
        case 9:
            ((GlgDrawable)o).history = (GlgObject)val;
            return true;

        case 17:
            ((GlgDrawable)o).customData = (GlgObject)val;
            return true;

        // Same truncation rule as the other boolean fields: 0.5 leaves no_reset false.
        case 19:
            ((GlgDrawable)o).no_reset =
                ((int)((GlgDouble)val).dvalue != 0) ? true : false;
            return true;

        // DataSlot stores the value as given, with no cast, so it may hold any Object.
        case 20:
            ((GlgDrawable)o).dataSlot = val;
            return true;

        // Actions must be null or an object of kind 9.
        case 22:
            if (val == null ||
                ((GlgObject)val).object_kind == 9)
            {
                ((GlgDrawable)o).actions = (GlgObject)val;
                return true;
            }

            GlgGlobal.ErrorHandler("New attribute object is not of the correct type.", 1, null);
            return false;

        case 18:
            ((GlgDrawable)o).aliases = (GlgObject)val;
            return true;

        default:
            GlgGlobal.ErrorHandler("Can't find attribute or invalid attribute type assumption: " +
                                   GetAttrName(attr_type), 2, null);
            return false;
        }
    }

    static boolean /* bool */
    obHasSpecAttribute(GlgObject o, /* int */ int attr_type,
                       /* int */ int data_type)
    {
        /* Determine if given object contains the attribute (and is of the
           correct type). */

        /* Get attribute table for the given object type. */
        GlgAttributeRecord[] attr_table = obAttrTable[o.object_kind];
        // Kinds whose obAttrTable slot is null (4, 7 and 28) support no object-specific
        // attributes. The per-kind array is used as stored, without the type-dependent choices
        // GOobGetAttrTable makes for references, line attributes and level lines.
        if (null == attr_table)
            return false;

        /* Search attribute table. */
        int table_idx;

        for (table_idx = 0; attr_table[table_idx].attr_type !=
                 0; table_idx++)
        {
            if (attr_table[table_idx].attr_type == attr_type)
                break;
        }

        // Operator precedence groups this as: wrong id, or (wrong data type and data_type not 0).
        // data_type 0 therefore acts as a wildcard: asking a polygon for id 45 with 0 succeeds,
        // while asking with 3 fails because the record says 1.
        if (attr_table[table_idx].attr_type != attr_type ||
            attr_table[table_idx].attr_data_type != data_type &&
            data_type != 0)
            return false;

        switch (attr_type)
        {
            /* Supported only by data values of data type 1. */
        case 278:
            // Id 278 appears only in DvAttrTable, and it is accepted only for a data value (kind
            // 2) whose own type is 1.
            if (o.object_kind != 2 ||
                ((GlgDataValue)o).type != 1)
                return false;
            break;
        }

        return true;
    }

    /**
     * Checks support against the table for o's kind and then delegates the read to o's own
     * GetSpecAttribute. A missing attribute returns null, and is reported only if error_if_missing
     * is set.
     */
    static Object
    obGetSpecAttribute(GlgObject o, /* int */ int attr_type,
                       /* int */ int data_type, boolean /* bool */ error_if_missing)
    {
        if (!obHasSpecAttribute(o, attr_type, data_type))
        {
            if (error_if_missing)
                GlgGlobal.ErrorHandler("Can't find attribute or invalid attribute type assumption: " +
                                       GetAttrName(attr_type), 2, null);
            return null;
        }

        // The cast requires o to implement GlgInterface; the kind table has already shown that o
        // supports attr_type.
        return ((GlgInterface)o).GetSpecAttribute(attr_type);
    }

    /**
     * Makes the same support check as the getter, but always reports a missing attribute. The
     * write itself is delegated to SetSpecAttribute, and its result is returned.
     */
    static boolean /* bool */
    obSetSpecAttribute(GlgObject o, /* int */ int attr_type,
                       /* int */ int data_type, Object val)
    {
        if (!obHasSpecAttribute(o, attr_type, data_type))
        {
            GlgGlobal.ErrorHandler("Can't find attribute or invalid attribute type assumption: " +
                                   GetAttrName(attr_type), 2, null);
            return false;
        }

        return ((GlgInterface)o).SetSpecAttribute(attr_type, val);
    }

    /**
     * A data point is sent on to its wrapped value unless skip_dp is set or the name is Type,
     * Data, ExportTag or $Self, which are resolved against the data point itself. The kind table
     * is searched before GenericAttrTable, and the first record whose name matches wins. Example:
     * on a polygon, Name is absent from PolygonAttrTable, so the generic pass finds id 1 and
     * stores data type 2 in data_type_ref. If nothing matches, 0 is returned and data_type_ref is
     * left untouched.
     */
    static /* int */ int
    obGetAttrTypeByName(GlgObject o, String attr_name,
                        GlgObjectRef data_type_ref /* int */, boolean /* bool */ skip_dp)
    {
        /* Search attribute table for the specified attribute name. If found,
           return the corresponding attribute ID and store the data type of
           the attribute in data_type_ref. Attribute name is case-sensitive. */

        if (o.object_kind == 3 && !skip_dp &&
            !"Type".equals(attr_name) && !"Data".equals(attr_name) &&
            !"ExportTag".equals(attr_name) && !"$Self".equals(attr_name))
            /* Use custom value's attribute. */
            o = ((GlgDataPoint)o).data_obj;

        /* First, search object-specific attributes. Then, search generic
           attributes. */

        GlgAttributeRecord[] attr_table;
        /* int */
        int attr_type;

        // Pass 0 uses the obAttrTable slot for o's kind, which is skipped when null; pass 1 uses
        // the generic table. Browse flags play no part, so hidden attributes are found too.
        for (int table_idx = 0; table_idx < 2; table_idx++)
        {
            if (table_idx == 0)
                attr_table = obAttrTable[o.object_kind];
            else
                attr_table = GenericAttrTable;

            if (null == attr_table)
                continue;

            for (int i = 0;

                 (attr_type = attr_table[i].attr_type) !=
                     0; i++)
            {
                // Records whose id has a null name entry are skipped rather than compared.
                if (obAttrNameTable[attr_type] != null &&
                    obAttrNameTable[attr_type].equals(attr_name))
                {
                    data_type_ref.lvalue =
                        attr_table[i].attr_data_type;

                    return attr_type;
                }
            }
        }

        return 0;
    }

    /**
     * Reverse lookup over the whole name table, independent of any object; unlike the other
     * members, it is an instance method. It returns the lowest index whose name equals the
     * argument, so for AxisPosition, which fills three consecutive slots, the first of them is
     * returned. Null, empty or unknown names give 0, which is also the index of the unnamed slot
     * at the start.
     */
    int NameToAttrType(String name)
    {
        if (null == name || name.length() == 0)
            return 0;

        // The bound 496 has to agree with the length of obAttrNameTable and with the range check
        // in GetAttrName.
        for (int i = 0; i < 496; i++)
            if (obAttrNameTable[i] != null && name.equals(obAttrNameTable[i]))
                return i;

        return 0;
    }

    /**
     * Returns the name for ids 1 to 495. Gap ids such as 25 to 33 yield null, which the error
     * messages built from this method then print as null. Id 0, negative ids and ids of 496 or
     * more give UNKNOWN.
     */
    static String /* String */ GetAttrName(int attr_type)
    {
        /* Return attribute name associated with the given attribute id. */

        if (attr_type > 0 && attr_type < 496)
            return obAttrNameTable[attr_type];

        return "UNKNOWN";
    }

    /**
     * Finds which attribute of parent holds child, comparing references by identity. Unless
     * skip_direct is set, the generic slots are checked first: Xform on any object, then
     * Visibility, History, CustomData, Actions and Aliases on drawables, returning ids 2, 6, 9,
     * 17, 22 and 18. Next, each data type 1 record in parent's table is read through
     * obGetSpecAttribute and compared with ==, and the first match returns its id. A null
     * argument, or no match, gives 0.
     */
    static /* int */ int
    obGetParentAttrType(GlgObject child, GlgObject parent,
                        boolean /* bool */ skip_direct)
    {
        /* If parent contains a pointer to child object in some attribute,
           returns the corresponding attribute type. Note that this function does
           not search the object's children. */
        if (null == child || null == parent)
            return 0;

        if (!skip_direct)
        {
            // Xform is checked on any object, since the field belongs to GlgObject.
            if (child == parent.xform)
                return 2;

            // The other direct slots exist only on drawables, matching the object_level bound used
            // by obHasGenAttribute.
            if (parent.object_level >= 3)
            {
                if (child == ((GlgDrawable)parent).visibility_obj)
                    return 6;

                if (child == ((GlgDrawable)parent).history)
                    return 9;

                if (child == ((GlgDrawable)parent).customData)
                    return 17;

                if (child == ((GlgDrawable)parent).actions)
                    return 22;

                if (child == ((GlgDrawable)parent).aliases)
                    return 18;
            }
        }

        // The table scan runs under the class lock that obGetBrowseAttrList also takes.
        // compute_info is false, so no browse flags are rewritten; the scan ignores them anyway.
        synchronized (GlgAttribute.class)
        {
            // A reference of type 1 or 3 gets ReferenceAttrTable through the per-kind slot and
            // other reference types get ContainerAttrTable; a line attribute gets the table chosen
            // by its type.
            GlgAttributeRecord[] attr_table = GOobGetAttrTable(parent, false);
            if (null == attr_table)
                return 0;

            for (int i = 0; attr_table[i].attr_type != 0; i++)
            {
                // Every data type 1 id is read, browsable or not. Because obGetSpecAttribute is
                // called with error_if_missing true, an id the kind table does not accept is
                // reported through the error handler instead of being skipped quietly.
                if (attr_table[i].attr_data_type == 1 &&
                    child == obGetSpecAttribute(parent, attr_table[i].attr_type,
                                                attr_table[i].attr_data_type, true))
                    return attr_table[i].attr_type;
            }
        }

        return 0;
    }

    /**
     * True when child is the value of one of parent's object-specific data type 1 attributes.
     * skip_direct is true, so child being parent's Xform, Visibility, History, CustomData, Actions
     * or Aliases does not count.
     */
    static boolean /* bool */
    obIsParentAttr(GlgObject child, GlgObject parent)
    {
        return obGetParentAttrType(child, parent, true) != 0;
    }

    /**
     * Builds a list of placeholder GlgDDataValue objects, one for each browsable object-valued
     * attribute of obj, each named after its attribute. With check_value set, each attribute's
     * value is fetched, and the placeholder gets has_resources_flag when obAddTail accepts that
     * value. Drawables also get a Visibility entry after the table entries. A null obj, or a kind
     * with no table, returns null, even for a drawable.
     */
    static GlgObject
    obGetBrowseAttrList(GlgObject obj, boolean /* bool */ check_value)
    {
        /* Return a list of object-specific attributes supported by the given
           object. */

        if (null == obj)
            return null;

        GlgObject attr_list = null;

        // compute_info is true, so the browse flags for references, points, text, images, axes and
        // actions are recomputed from obj's current state. They are then read while the lock is
        // still held, so another thread's recomputation cannot change them in between.
        synchronized (GlgAttribute.class)
        {
            GlgAttributeRecord[] attr_table = GOobGetAttrTable(obj, true);
            if (null == attr_table)
                return null;

            /* Get the list of attributes supported by the object.  Search each
               attribute in the attribute table. */
            for (int table_idx = 0; attr_table[table_idx].attr_type !=
                     0; table_idx++)
            {
                /* Only browsable object attributes are listed. */
                if (!attr_table[table_idx].browse)
                    continue;

                // Attributes whose data type is not 1 are skipped even when browsable, such as id
                // 80 in HistoryAttrTable.
                if (attr_table[table_idx].attr_data_type !=
                    1)
                    continue;

                String attr_name = obAttrNameTable[attr_table[table_idx].attr_type];

                // With check_value false, short-circuit evaluation means obGetAttributeGen is
                // never called and every entry is added unflagged. With it true, a missing value
                // is reported, because error_if_missing is passed as true.
                if (check_value &&
                    obAddTail((GlgObject)obGetAttributeGen(obj,
                                                           attr_table[table_idx].attr_type, 1,
                                                           true, false)))
                    attr_list = AddDefAttribute(attr_list, attr_name, true);
                else
                    attr_list = AddDefAttribute(attr_list, attr_name, false);
            }
        }

        // Visibility belongs to the generic attributes, so drawables (object_level 3 and up) get
        // it appended here, outside the lock. It is flagged only if the drawable's visibility_obj
        // passes obAddTail.
        if (obj.object_level >= 3)
        {
            /* Add drawable-specific attributes. */
            GlgObject val = ((GlgDrawable)obj).visibility_obj;

            if (check_value && obAddTail(val))
                attr_list = AddDefAttribute(attr_list, "Visibility", true);
            else
                attr_list = AddDefAttribute(attr_list, "Visibility", false);
        }

        return attr_list;
    }

    /**
     * Decides whether an attribute value has further resources below it. Null gives false; a data
     * value (kind 2) gives its own has_resources_flag; a data point (kind 3) gives the flag of the
     * value it wraps; any other kind gives true.
     */
    static boolean obAddTail(GlgObject obj)
    {
        /* Add attribute with tail if the attribute object has resources. */
        if (null == obj)
            return false;

        switch (obj.object_kind)
        {
        default:
            return true;

        case 2:
            return obj.has_resources_flag;

        case 3:
            return ((GlgDataPoint)obj).data_obj.has_resources_flag;
        }
    }

    /**
     * Chooses the attribute table for o. When compute_info is set, it first adjusts the shared
     * browse flags to o's current state: references, text, images and points have their point
     * records shown or hidden by count, axes and actions get a full recomputation, and level lines
     * of level_type 2 switch to TLineAttrTable. Line attributes switch table by type either way.
     * All other cases fall back to obAttrTable[o.object_kind], which may be null. The returned
     * array is static and shared, so its flags reflect the last call that computed them.
     */
    static GlgAttributeRecord[] GOobGetAttrTable(GlgObject o,
                                                 boolean /* bool */ compute_info)
    {
        switch (o.object_kind)
        {
        case 1:
        {
            int num_points;

            // Reference type 1 shows one point record and type 3 shows two. Any other type uses
            // ContainerAttrTable at once, even without compute_info.
            switch (((GlgReference)o).type)
            {
            case 1:
                num_points = 1;
                break;

            case 3:
                num_points = 2;
                break;

            default:
                return ContainerAttrTable;
            }

            /* Get the attribute information for the object. */
            if (compute_info)
            {
                // Example: type 3 gives num_points 2, so ids 39, 40 and 41 become browsable; type
                // 1 gives 1, which hides 41.
                return GOSetAttrTableNumPoints(ReferenceAttrTable,
                                               num_points);
            }
            // Without compute_info, type 1 and 3 references fall through to obAttrTable[1], the
            // same ReferenceAttrTable with whatever flags were last set.
            break;
        }


        // A point whose hi_setup is set and whose parent from GlgHIUtil.obGetParent has kind 44
        // hides its point record; all other points show it.
        case 14:
            if (compute_info && o.hi_setup)
            {
                GlgObject original = GlgHIUtil.obGetParent(o);

                if (original != null && original.object_kind == 44)
                    return GOSetAttrTableNumPoints(PointAttrTable, 0);
            }
            if (compute_info)
                return GOSetAttrTableNumPoints(PointAttrTable, 1);
            break;

        case 15:
            /* Get number of control points for text. */
            if (compute_info)
            {
                // Text whose parent from GlgHIUtil.obGetParent is of kind 41 or 43 hides all its
                // point records; otherwise the point count follows the text type.
                if (o.hi_setup)
                {
                    GlgObject original = GlgHIUtil.obGetParent(o);

                    if (original != null &&
                        (original.object_kind == 41 || original.object_kind == 43))
                        return GOSetAttrTableNumPoints(TextAttrTable, 0);
                }

                int num_points;

                // Types 2, 3, 5, 6 and 7 use two points, type 4 uses three, and all others use
                // one. Example: type 4 makes ids 40, 41 and 42 browsable, type 2 hides 42, and
                // type 1 leaves only 40.
                switch (((GlgText)o).type)
                {
                default:
                    num_points = 1;
                    break;

                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                    num_points = 2;
                    break;

                case 4:
                    num_points = 3;
                    break;
                }

                return GOSetAttrTableNumPoints(TextAttrTable, num_points);
            }
            break;

        case 29:
            /* Get the attribute information for the object. */
            if (compute_info)
            {
                // An image of type 2 shows both point records 40 and 41; any other type shows only
                // 40.
                return GOSetAttrTableNumPoints(ImageAttrTable,
                                               (((GlgImage)o).type ==
                                                2) ? 2 : 1);
            }
            break;

        // Line attributes pick their table by type regardless of compute_info: 0 gives
        // LineOnlyAttrTable, 2 gives LineBoxAttrTable, and anything else gives LineFillAttrTable.
        case 40:
            if (((GlgLineAttr)o).type == 0)
                return LineOnlyAttrTable;

            if (((GlgLineAttr)o).type == 2)
                return LineBoxAttrTable;

            return LineFillAttrTable;

        case 41:
            // Axes get all their object-valued browse flags recomputed by GOaxGetAttrTable.
            if (compute_info)
            {
                return GOaxGetAttrTable(o);
            }
            break;

        case 42:
            if (compute_info)
            {
                // A level line of level_type 2 uses TLineAttrTable, but only when compute_info is
                // set; otherwise the per-kind LevelLineAttrTable is returned.
                if (((GlgLevelLine)o).level_type == 2)
                    return TLineAttrTable;
            }
            break;

        case 45:
            if (compute_info)
            {
                // Actions get their flags recomputed by GOacGetAttrTable.
                return GOacGetAttrTable(o);
            }
            break;
        }

        // Kinds 14, 15, 29, 41 and 45 also reach this point when compute_info is false, and get
        // the same shared arrays with their flags untouched.
        return obAttrTable[o.object_kind];
    }


    /**
     * Recomputes the browse flags of AxisAttrTable for one axis and returns that shared array. The
     * axis type, read as an int from the value inside axis_type_obj, sets the inner_axis,
     * graph_axis, need_range, have_common_range and other_axis booleans. graph_use, and whether
     * the direction value is at least 8, decide the remaining rules. Only records of data type 1
     * receive the new flag, and ids without a rule become browsable.
     */
    static GlgAttributeRecord[] GOaxGetAttrTable(GlgObject o)
    {
        /* Set 'browse' flags in AxisAttrTable depending on the axis type,
           its use and direction. */

        boolean inner_axis = false;
        boolean other_axis = false;
        boolean graph_axis = false;
        boolean need_range = false;
        boolean have_common_range = false;
        boolean large;

        /* int */
        int axis_type =
            (int)((GlgDDataValue)((GlgDataPoint)((GlgAxis)o).
                                 axis_type_obj).data_obj).value;
        int graph_use = ((GlgAxis)o).graph_use;

        // When the direction data point has di_setup set, its xf_value is used; otherwise the raw
        // value inside data_obj is used. Either way, 8 or more counts as large: 8.0 is large and
        // 7.5 is not.
        if (((GlgAxis)o).direction.di_setup)
            large = ((GlgDDataPoint)((GlgAxis)o).
                     direction).xf_value >= 8.;
        else
            large = ((GlgDDataValue)((GlgDataPoint)((GlgAxis)o).
                                     direction).data_obj).
                value >= 8.;

        // Cases 4 and 11 set have_common_range and then fall through, with no break, into the next
        // group, so they also get everything that group sets. Any axis type not listed, 0
        // included, is treated as other_axis.
        switch (axis_type)
        {
        case 1:
        case 2:
            graph_axis = true;
            break;

        case 4:
            have_common_range = true;
        case 3:
        case 14:
            inner_axis = true;
            need_range = true;
            break;

        case 5:
        case 6:
        case 7:
            need_range = true;
            break;

        case 8:
        case 9:
        case 12:
        case 13:
            graph_axis = true;
            need_range = true;
            break;

        case 11:
            have_common_range = true;
        case 10:
        case 15:
            inner_axis = true;
            graph_axis = true;
            need_range = true;
            break;

        default:
            other_axis = true;
            break;
        }

        int i;

        // Worked example: axis type 11 sets inner, graph, need_range and common range, so 321 is
        // hidden, 325 shown, 326 hidden, 328, 329 and 332 hidden, 367 shown, 368 hidden, 369, 371
        // and 372 shown, and 405 hidden. Axis type 4 differs only in graph_axis being false, which
        // shows 326 and hides 367.
        for (i = 0; AxisAttrTable[i].attr_type != 0; i++)
        {
            boolean browse;

            switch (AxisAttrTable[i].attr_type)
            {
            // Ids 40 and 41 are shown only when graph_use is 0, and so are 355 and 358 below; 359
            // needs graph_use 1 and 360 needs 2.
            case 40:
            case 41:
                browse = (graph_use == 0);
                break;

            case 140:
                browse = (graph_use != 2);
                break;

            case 321:
                browse = (graph_axis && !need_range);
                break;

            case 325:
                browse = need_range;
                break;

            case 326:
                browse = (need_range && !graph_axis);
                break;

            case 328:
            case 329:
            case 332:
                browse = other_axis;
                break;

            // These four ids are hidden for every axis.
            case 330:
            case 331:
            case 350:
            case 351:
                browse = false;
                break;

            case 355:
            case 358:
                browse = (graph_use == 0);
                break;

            // 356 and 357 are complementary, so exactly one of them is browsable, chosen by
            // whether the direction value is large.
            case 356:
                browse = !large;
                break;

            case 357:
                browse = large;
                break;

            case 359:
                browse = (graph_use == 1);
                break;

            case 360:
                browse = (graph_use == 2);
                break;

            case 367:
                browse = graph_axis;
                break;

            case 368:
                browse = !inner_axis;
                break;

            case 369:
                browse = inner_axis;
                break;

            case 371:
                browse = have_common_range;
                break;

            case 372:
                browse = inner_axis;
                break;

            case 405:
                browse = (inner_axis && !have_common_range);
                break;

            default:
                browse = true;
                break;
            }

            /* Only object attributes are updated. */
            if (AxisAttrTable[i].attr_data_type ==
                1)
                AxisAttrTable[i].browse = browse;
        }

        // Every caller gets the same static array, so a later call for another axis changes the
        // flags seen through this reference.
        return AxisAttrTable;
    }


    /**
     * Recomputes ActionAttrTable's browse flags from the action's type and trigger, both read as
     * ints from the values inside their data points, and returns the shared array. Example: action
     * type 2 with trigger 1 shows 422, 426, 427, 459, 429 and 432, and hides 428, 430, 431 and
     * 433. Action type 1 hides 422, 426, 427, 459 and 433, and shows 428.
     */
    static GlgAttributeRecord[] GOacGetAttrTable(GlgObject o)
    {
        /* int */
        int action_type =
            (int)((GlgDDataValue)((GlgDataPoint)((GlgAction)o).
                                 action_type).data_obj).value;

        /* int */
        int trigger =
            (int)((GlgDDataValue)((GlgDataPoint)((GlgAction)o).
                                 trigger).data_obj).value;

        int i;

        for (i = 0; ActionAttrTable[i].attr_type != 0; i++)
        {
            boolean browse;

            switch (ActionAttrTable[i].attr_type)
            {
            // Ids 420, 421, 423, 424, 425 and, further down, 434 are hidden for every action.
            case 420:
            case 421:
            case 423:
            case 424:
            case 425:
                browse = false;
                break;

            case 422:
                browse = (action_type != 1);
                break;

            case 426:
                browse = (action_type != 1);
                break;

            // 427 and 459 need an action type other than 1 and trigger 1. 433 needs the same
            // action type condition with trigger 3, so the two groups are never shown together.
            case 427:
            case 459:
                browse = (action_type != 1 &&
                          trigger == 1);
                break;

            case 428:
                browse = (action_type == 1);
                break;

            case 429:
                browse = ((action_type == 2) ||
                          (action_type == 3));
                break;

            // 430 is shown for action types 4 to 7, none of which shows 429, 431 or 432.
            case 430:
                browse = ((action_type == 4) ||
                          (action_type == 5) ||
                          (action_type == 6) ||
                          (action_type == 7));
                break;

            case 431:
                browse = (action_type == 3);
                break;

            case 432:
                browse = (action_type == 2);
                break;

            case 433:
                browse = (action_type != 1 &&
                          trigger == 3);
                break;

            case 434:
                browse = false;
                break;

            default:
                browse = true;
                break;
            }

            /* Only object attributes are updated. */
            if (ActionAttrTable[i].attr_data_type ==
                1)
                ActionAttrTable[i].browse = browse;
        }

        return ActionAttrTable;
    }

    /**
     * Shows or hides the point records 39 to 42 of attr_table according to num_points, leaves
     * every other record alone, and returns the same array. Ids 39 and 40 need at least one point,
     * 41 needs two and 42 needs three, so num_points 0 hides them all. Point ids missing from a
     * table are simply not touched, and unlike the axis and action updates, the data type is not
     * checked.
     */
    static GlgAttributeRecord[] GOSetAttrTableNumPoints(
                                                        GlgAttributeRecord[] attr_table, /* int */ int num_points)
    {
        /* Show only the points used by the object. */
        for (int idx = 0; attr_table[idx].attr_type !=
                 0; idx++)
        {
            switch (attr_table[idx].attr_type)
            {
            case 39:
            case 40:
                attr_table[idx].browse = (num_points >= 1);
                break;

            case 41:
                attr_table[idx].browse = (num_points >= 2);
                break;

            case 42:
                attr_table[idx].browse = (num_points >= 3);
                break;
            }
        }

        return attr_table;
    }

    /**
     * Appends a new GlgDDataValue named attr_name to list and returns the list, so callers must
     * keep the returned reference. When has_resources is false the flag is left at the new
     * object's default.
     */
    static GlgObject
    AddDefAttribute(GlgObject list, String attr_name,
                    boolean /* bool */ has_resources)
    {
        // Callers start with null and the first call creates the list, so the value returned is
        // never null.
        if (null == list)
            list = new GlgList(6);

        // The GlgDDataValue is built with a null argument and serves only as a named entry, not as
        // an attribute value.
        GlgObject dv = new GlgDDataValue(null);

        dv.name = attr_name;
        if (has_resources)
            dv.has_resources_flag = true;

        ((GlgContainer)list).Add(dv, 0, 0, null, null);

        return list;
    }

    /**
     * Stores val as dp's data_obj when val is a data value (kind 2), or stores the value wrapped
     * by val when val is itself a data point (kind 3). dp is cast to GlgDataPoint, so it must be
     * one.
     */
    static boolean /* bool */ SetAttr(GlgObject dp, Object val)
    {
        if (val != null)
        {
            switch (((GlgObject)val).object_kind)
            {
            // A data value is stored by reference as dp's new data_obj.
            case 2:
                ((GlgDataPoint)dp).data_obj = (GlgObject)val;
                return true;

            // A data point is unwrapped, and the value it wraps is stored as data_obj.
            case 3:
                val = ((GlgDataPoint)val).data_obj;
                ((GlgDataPoint)dp).data_obj = (GlgObject)val;
                return true;
            }
        }

        // Reached for null and for any kind other than 2 or 3, in which case dp is left unchanged.
        GlgGlobal.ErrorHandler("Invalid attribute value", 2, null);
        return false;
    }
}
