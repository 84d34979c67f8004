/*
 * Holds a 4x4 transform whose type code picks a cheaper path for transforming points, multiplying
 * and inverting. CreateMatrix2 builds every matrix: it reads values from data points, or from an
 * xform's obj fields, and fills the array. AroundPoint then moves scale, rotation and shear onto a
 * pivot by computing T(p)·M·T(-p) through two subtype-18 products. Temporary matrices (cache key
 * 12) and points (key 3) come from GlgUtil's cache and go back to it with FreeCacheObject once
 * used. mtCreateInversed builds inverses from GOmtAMinor cofactors and GOmtDeterminant, and
 * mtReadWrite streams the type byte before the array.
 */
package com.syrilor;

public class GlgMatrix extends GlgObject implements GlgInterface
{
    /**
     * Read by mtTransformGPoint for the general (type 5 or unknown) path: while true, the
     * perspective divide by h changes only x and y, and z keeps its undivided value.
     */
    public static boolean KeepZ = true;

    /**
     * Kind code for the contents of array. mtTransformGPoint, mt_mult_array, mtCreateInversed,
     * GOmtDeterminant and GOmtAMinor all trust it, so whatever writes array must also set a type
     * that matches it. For example, a type of 2 with a scaled diagonal would make
     * mtTransformGPoint ignore the scale.
     */
    byte type;
    /**
     * Row-major 4x4 array that acts on column vectors, so the translation sits in column 3
     * (array[0..2][3]). Row 3 stays 0,0,0,1 for every type except the general product that SH_SH
     * builds.
     */
    double[][] array;


    /**
     * Allocates the array but leaves every entry zero and type zero. A caller must run InitMatrix,
     * CopyMatrix or CreateMatrix2 before using the matrix.
     */
    protected GlgMatrix()
    {
        object_kind = 4;
        object_level = 0;
        array = new double[4][4];
    }

    /**
     * Returns the receiver unchanged and resets nothing.
     */
    GlgMatrix init()
    { return this; }

    /**
     * Loads the identity and marks it type 1. Every builder case calls this first and then
     * overwrites only the entries it needs, so all other entries keep their identity values.
     */
    void InitMatrix()
    {
        type = 1;
        array[0][1] = array[0][2] = array[0][3] =
        array[1][0] = array[1][2] = array[1][3] =
        array[2][0] = array[2][1] = array[2][3] =
        array[3][0] = array[3][1] = array[3][2] = 0;
        array[0][0] = array[1][1] = array[2][2] = array[3][3] = 1;
    }

    /**
     * Loads the diagonal 1, -1, -1, 1, which flips y and z, and marks it type 3. The translation
     * column array[0..2][3] is left as it was, so a caller must write it. mtSetScreenXform and
     * subtype 38 both do.
     */
    void InitScreenMatrix()
    {
        type = 3;
        array[0][1] = array[0][2] =
        array[1][0] = array[1][2] =
        array[2][0] = array[2][1] =
        array[3][0] = array[3][1] = array[3][2] = 0;
        array[1][1] = array[2][2] = -1;
        array[0][0] = array[3][3] = 1;
    }

    /**
     * Copies all 16 entries and the type from another GlgMatrix. The cast throws
     * ClassCastException for any other object, and the loop reads from object, so passing this is
     * harmless.
     */
    void CopyMatrix( GlgObject object )
    {
        for ( int i = 0; i < 4; i++ )
            for ( int j = 0; j < 4; j++ )
                array[i][j] = ( (GlgMatrix) object ).array[i][j];
        type = ( (GlgMatrix) object ).type;
    }

    /**
     * Subtype 5 with this as o1 gives a cached matrix holding a full copy of this one, including
     * its type.
     */
    public GlgObject Clone( GlgMessage msg )
    { return CreateMatrix( 5, this, null, null ); }

    /**
     * Takes a matrix from cache slot 12 and fills both type and array from the message stream.
     * obCreate and CreateMatrix2 are not run, so the loaded data is the whole state.
     */
    static GlgMatrix LoadMatrix( GlgMessage msg )
    {
        GlgMatrix obj = (GlgMatrix) GlgUtil.GetCacheObject( 12 );
        obj.mtReadWrite( msg );
        return obj;
    }

    /**
     * Reads or writes the same two items in the same order, so a matrix written here reads back
     * unchanged. Always returns 0.
     */
    int mtReadWrite( GlgMessage msg )
    {
        GlgStream st = ( (GlgSLMessage) msg ).stream;

        // In mode 36 the type byte is written; in any other mode it is read. It must come before
        // the array in both directions.
        if ( st.mode == 36 )
            st.WriteByte( type );
        else
            type = st.ReadByte();

        // When reading, the array reference is replaced by whatever ReadArray2 returns, which is
        // given the current array and the 4x4 size.
        if ( st.mode == 36 )
            st.WriteArray2( array, 4, 4, 4 );
        else
            array = (double[][]) st.ReadArray2( array, 4, 4, 4 );

        return 0;
    }

    /* 1 - None, 2 - Translation, 3 - Scale, 4 - Rotation, 5 - Shear */
    static int[][] mt_mult_array =
    {
     { 0,  0,  0,  0,  0,  0},
     { 0,  1,  2,  2,  2,  2},
     { 0,  1,  3,  3,  3, 10},
     { 0,  1,  4,  5,  6, 10},
     { 0,  1,  7,  8,  9, 10},
     { 0,  1, 10, 10, 10, 10}
    };

    /**
     * Public constructor: allocates the array the same way as the protected one, then builds it in
     * place with CreateMatrix2. The subtype and operands follow the same rules as CreateMatrix.
     */
    public GlgMatrix( int subtype, GlgObject o1, GlgObject o2, GlgObject o3 )
    {
        object_kind = 4;
        object_level = 0;
        array = new double[4][4];

        CreateMatrix2( subtype, o1, o2, o3 );
    }

    /**
     * Cache-backed factory. The caller owns the result and returns it with
     * GlgUtil.FreeCacheObject(obj, 12) when done, as AroundPoint, move_xf_move_back and
     * mtCreateInversed callers do.
     */
    static GlgMatrix CreateMatrix( int subtype, GlgObject o1, GlgObject o2, GlgObject o3 )
    {
        GlgMatrix obj = (GlgMatrix) GlgUtil.GetCacheObject( 12 );
        obj.CreateMatrix2( subtype, o1, o2, o3 );
        return obj;
    }

    /**
     * Sets a screen transformation offset by the viewport's thickness hint
     * or by the light viewport's client origin.
     */
    void mtSetScreenXform( int type, GlgObject data )
    {
        // The offsets start at zero, so a null data argument gives a plain half-pixel shift of 0.5
        // on x and y.
        int x = 0, y = 0;

        if ( data != null )
        {
            GlgObject Viewport_data = null;

            // Object kind 13 is used directly as the viewport. For kind 46, the matrix types 4 and
            // 5 take the light viewport's client origin, and other types go up to parent_viewport.
            // Any other kind is reported, and the offsets stay zero.
            switch ( data.object_kind )
            {
                case 13:
                    Viewport_data = data;
                    break;
                case 46:
                    switch( type )
                    {
                        case 4:
                        case 5:
                            x = ( (GlgLightViewport) data ).client_x;
                            y = ( (GlgLightViewport) data ).client_y;
                            break;
                        default:
                            Viewport_data = ( (GlgViewported) data ).parent_viewport;
                            break;
                    }
                    break;
                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                    break;
            }

            // When a viewport was found, both offsets become the screen's thickness_hint. For
            // example, a hint of 2 gives a translation of 2.5 on x and y.
            if ( Viewport_data != null )
            {
                GlgScreen screen = (GlgScreen) ( (GlgViewport) Viewport_data ).screen;
                x = y = screen.thickness_hint;
            }
        }

        // The type argument shadows the field, so this.type is set on purpose. Types 1 and 4 give
        // a pure translation (type 2). Types 2 and 5 give the y/z-flipping screen matrix with
        // translation (type 3).
        switch ( type )
        {
            case 1:
            case 4:
                InitMatrix();
                array[0][3] = x + 0.5;
                array[1][3] = y + 0.5;
                this.type = 2;
                break;
            case 2:
            case 5:
                // InitScreenMatrix does not touch the translation column, so all three offsets are
                // written right after it. z is set to 0.
                InitScreenMatrix();
                array[0][3] = x + 0.5;
                array[1][3] = y + 0.5;
                array[2][3] = 0;
                this.type = 3;
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break;
        }
    }

    /**
     * Builds this matrix from a numeric subtype and up to three operands. For xform-based
     * subtypes, o1 is the xform and its obj fields become the real operands. Data-point operands
     * are read through data_obj.xf_value, as a point or as a scalar. Scale, rotation and shear
     * cases finish with AroundPoint, so they pivot about a center point. Any unknown subtype is
     * reported and leaves the identity.
     */
    void CreateMatrix2( int subtype, GlgObject o1, GlgObject o2, GlgObject o3 )
    {
        double d;
        GlgObject o4 = null;

        // obCreate runs before any array entry is written.
        this.obCreate();

        // Xform-based subtypes take their parameters from the xform passed as o1.
        switch( subtype )
        {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // Subtypes 11–17 use the passed operands when o2 is given. With o2 null they fall
                // through and unpack the xform held in o1.
                if ( o2 != null )
                     break;
            case 28:
            case 30:
            case 31:
            case 32:
                // o1 is overwritten last because obj2, obj3 and obj4 must be read from the xform
                // first.
                o2 = ( (GlgXform) o1 ).obj2;
                o3 = ( (GlgXform) o1 ).obj3;
                o4 = ( (GlgXform) o1 ).obj4;
                o1 = ( (GlgXform) o1 ).obj1;
                break;
            default:
                break;
        }

        switch ( subtype )
        {
            case 1:
                InitMatrix();
                break;

            // Translation by (o2 - o1) scaled by o3's value, or by 1 when o3 is null. With o1 =
            // (1,1,0), o2 = (4,5,0) and d = 2 the translation is (6,8,0). When o1 is null, o2
            // itself is the offset.
            case 2:
                InitMatrix();
                if ( o3 != null )
                    d = ( (GlgDDataValue) ( (GlgDataPoint) o3 ).data_obj ).xf_value;
                else
                    d = 1;
                if ( o1 != null )
                {
                    array[0][3] = ( ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.x
                     - ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.x ) * d;
                    array[1][3] = ( ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.y
                     - ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.y ) * d;
                    array[2][3] = ( ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.z
                     - ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.z ) * d;
                }
                else
                {
                    array[0][3] = ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.x * d;
                    array[1][3] = ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.y * d;
                    array[2][3] = ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.z * d;
                }
                type = 2;
                break;

            // Per-axis scale taken from o2's x, y and z, each times the optional factor o3.
            // AroundPoint then re-centres it on o1; a null o1 or an origin o1 leaves it unchanged.
            case 3:
                InitMatrix();
                if ( o3 != null )
                    d = ( (GlgDDataValue) ( (GlgDataPoint) o3 ).data_obj ).xf_value;
                else
                    d = 1;
                array[0][0] = ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.x * d;
                array[1][1] = ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.y * d;
                array[2][2] = ( (GlgGDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value.z * d;
                type = 3;
                AroundPoint( o1 );
                break;

            // Rotation that turns o1 toward o2 about an axis computed with up axis 122, anchored
            // at o1. The temporary matrix goes back to cache slot 12 after its contents are
            // copied.
            case 4:
            {
                GlgObject rotate_mtx = GetRotationMatrix( o1, o2, o1, 122 );
                CopyMatrix( rotate_mtx );
                if ( rotate_mtx != null )
                {
                    GlgUtil.FreeCacheObject( rotate_mtx, 12 );
                    rotate_mtx = null;
                }
                break;
            }

            // A plain copy of o1, or the identity when o1 is null. Clone and GetRotationMatrix
            // rely on this.
            case 5:
                if ( o1 != null )
                    CopyMatrix( o1 );
                else
                    InitMatrix();
                break;

            // Translation along one axis by o1's scalar, times o2's scalar when o2 is given. For
            // example, subtype 7 with o1 = 3 and o2 = 2 puts 6 in array[0][3].
            case 7:
            case 8:
            case 9:
                InitMatrix();
                if ( o2 != null )
                    d = ( (GlgDDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value *
                     ( (GlgDDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value;
                else
                    d = ( (GlgDDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value;

                switch ( subtype )
                {
                    case 7:
                        array[0][3] = d;
                        break;
                    case 8:
                        array[1][3] = d;
                        break;
                    case 9:
                        array[2][3] = d;
                        break;
                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;
                }
                type = 2;
                break;

            // Each axis offset is the product of two of the xform's scalars: obj1·obj4 for x,
            // obj2·obj5 for y and obj3·obj6 for z.
            case 10:
            {
                GlgObject obj2 = ( (GlgXform) o1 ).obj2;
                GlgObject obj3 = ( (GlgXform) o1 ).obj3;
                GlgObject obj4 = ( (GlgXform) o1 ).obj4;
                GlgObject obj5 = ( (GlgXform) o1 ).obj5;
                GlgObject obj6 = ( (GlgXform) o1 ).obj6;
                GlgObject obj1 = ( (GlgXform) o1 ).obj1;
                InitMatrix();
                array[0][3] = ( (GlgDDataValue) ( (GlgDataPoint) obj1 ).data_obj ).xf_value *
                 ( (GlgDDataValue) ( (GlgDataPoint) obj4 ).data_obj ).xf_value;
                array[1][3] = ( (GlgDDataValue) ( (GlgDataPoint) obj2 ).data_obj ).xf_value *
                 ( (GlgDDataValue) ( (GlgDataPoint) obj5 ).data_obj ).xf_value;
                array[2][3] = ( (GlgDDataValue) ( (GlgDataPoint) obj3 ).data_obj ).xf_value *
                 ( (GlgDDataValue) ( (GlgDataPoint) obj6 ).data_obj ).xf_value;
                type = 2;
                break;
            }

            // Scale on x, y, z, or all three, interpolated from base o4 toward value o2 by factor
            // o3. With base 1, value 3 and factor 0.5, d = 1 + (3 - 1)·0.5 = 2. A factor of 0
            // leaves the base scale.
            case 11:
            case 12:
            case 13:
            case 14:
            {
                InitMatrix();
                type = 3;
                // o3 and o4 are read here without a null check, so both must be present after the
                // xform was unpacked.
                double factor = ( (GlgDDataValue) ( (GlgDataPoint) o3 ).data_obj ).xf_value;
                double base = ( (GlgDDataValue) ( (GlgDataPoint) o4 ).data_obj ).xf_value;
                d = base + ( ( (GlgDDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value - base ) * factor;

                switch ( subtype )
                {
                    case 11:
                        array[0][0] = d;
                        array[1][1] = 1;
                        array[2][2] = 1;
                        break;
                    case 12:
                        array[0][0] = 1;
                        array[1][1] = d;
                        array[2][2] = 1;
                        break;
                    case 13:
                        array[0][0] = 1;
                        array[1][1] = 1;
                        array[2][2] = d;
                        break;
                    case 14:
                        array[0][0] = d;
                        array[1][1] = d;
                        array[2][2] = d;
                        break;
                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;
                }
                AroundPoint( o1 );
                break;
            }

            // Rotation about the x (15), y (16) or z (17) axis. The angle in degrees is o4 +
            // o2·factor, converted to radians. For example, 30 + 60·1 = 90°, and for subtype 17
            // the point (1,0,0) maps to (0,1,0) once the near-zero cosine is snapped.
            case 15:
            case 16:
            case 17:
            {
                InitMatrix();
                type = 4;
                double factor = ( (GlgDDataValue) ( (GlgDataPoint) o3 ).data_obj ).xf_value;
                d = ( ( (GlgDDataValue) ( (GlgDataPoint) o4 ).data_obj ).xf_value +
                 ( (GlgDDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value * factor ) /
                 180.0 * Math.PI;
                switch ( subtype )
                {
                    case 15:
                        array[1][1] = array[2][2] = Math.cos( d );
                        // For subtype 15 the minus sign sits in row 1 and the plus sign in row 2.
                        // Subtype 16 puts +sin in [0][2], giving the opposite sign layout to the x
                        // and z cases.
                        array[1][2] = -Math.sin( d );
                        array[2][1] = -array[1][2];
                        break;
                    case 16:
                        array[0][0] = array[2][2] = Math.cos( d );
                        array[0][2] = Math.sin( d );
                        array[2][0] = -array[0][2];
                        break;
                    case 17:
                        array[0][0] = array[1][1] = Math.cos( d );
                        array[0][1] = -Math.sin( d );
                        array[1][0] = -array[0][1];
                        break;
                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;
                }
                AroundPoint( o1 );
                break;
            }

            // Product o2·o1, where o2 is the left factor and so acts last on a point. When exactly
            // one operand is null, the other is copied; when both are null, the result is the
            // identity.
            case 18:
                // Multiplication o2 * o1, specialized by the matrix types.
                if ( o1 != null && o2 != null )
                {
                    // Row index is the left matrix's type and column index is the right matrix's
                    // type; the entry picks a helper that skips known zeros. For example, a scale
                    // on the left (3) and a translation on the right (2) gives 4, which is SC_TR.
                    // The helpers are called with the left matrix first. Entry 0, reached from a
                    // type 0 operand, writes nothing.
                    switch ( mt_mult_array[ ( (GlgMatrix) o2 ).type ][ ( (GlgMatrix) o1 ).type ] )
                    {
                        case 0:
                            break;
                        case 1:
                            X_U( o2, o1 );
                            break;
                        case 2:
                            U_X( o2, o1 );
                            break;
                        case 3:
                            TR_X( o2, o1 );
                            break;
                        case 4:
                            SC_TR( o2, o1 );
                            break;
                        case 5:
                            SC_SC( o2, o1 );
                            break;
                        case 6:
                            SC_RT( o2, o1 );
                            break;
                        case 7:
                            RT_TR( o2, o1 );
                            break;
                        case 8:
                            RT_SC( o2, o1 );
                            break;
                        case 9:
                            RT_RT( o2, o1 );
                            break;
                        case 10:
                            SH_SH( o2, o1 );
                            break;
                        default:
                            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                            break;
                    }
                }
                else if ( o1 == null && o2 == null )
                    InitMatrix();
                else if ( o1 == null )
                    CopyMatrix( o2 );
                else
                    CopyMatrix( o1 );
                break;

            // Scale every axis by o2's scalar, then translate to o1's point, so a point p maps to
            // p·s + o1. The type is 3 and no pivot is applied.
            case 27:
                InitMatrix();
                array[0][3] = ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.x;
                array[1][3] = ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.y;
                array[2][3] = ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.z;
                array[0][0] = array[1][1] = array[2][2] = ( (GlgDDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value;
                type = 3;
                break;

            // Like subtype 27, but with separate x, y and z scales from the unpacked xform's obj2,
            // obj3 and obj4.
            case 28:
                InitMatrix();
                array[0][3] = ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.x;
                array[1][3] = ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.y;
                array[2][3] = ( (GlgGDataValue) ( (GlgDataPoint) o1 ).data_obj ).xf_value.z;
                array[0][0] = ( (GlgDDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value;
                array[1][1] = ( (GlgDDataValue) ( (GlgDataPoint) o3 ).data_obj ).xf_value;
                array[2][2] = ( (GlgDDataValue) ( (GlgDataPoint) o4 ).data_obj ).xf_value;
                type = 3;
                break;

            // Shear: subtype 30 makes y and z depend on x, subtype 31 makes x and z depend on y,
            // and subtype 32 makes x and y depend on z. Each amount is a shear value times factor
            // o4. The type is 4, so mtTransformGPoint uses the full 3x3 path that includes these
            // off-diagonal entries.
            case 30:
            case 31:
            case 32:
            {
                InitMatrix();
                type = 4;
                double shear1 = ( (GlgDDataValue) ( (GlgDataPoint) o2 ).data_obj ).xf_value;
                double shear2 = ( (GlgDDataValue) ( (GlgDataPoint) o3 ).data_obj ).xf_value;
                double factor = ( (GlgDDataValue) ( (GlgDataPoint) o4 ).data_obj ).xf_value;
                double d1 = shear1 * factor;
                double d2 = shear2 * factor;
                switch ( subtype )
                {
                    case 30:
                        array[1][0] = d1;
                        array[2][0] = d2;
                        break;
                    case 31:
                        array[0][1] = d1;
                        array[2][1] = d2;
                        break;
                    case 32:
                        array[0][2] = d1;
                        array[1][2] = d2;
                        break;
                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;
                }
                AroundPoint( o1 );
                break;
            }

            // Translation by (obj2 + obj5 - obj1 - obj4)·d, with d taken from obj3 or 1. For
            // example, obj2 = 5, obj5 = 1, obj1 = 2 and obj4 = 1 on x with d = 1 gives 3.
            case 34:
            {
                GlgObject obj2 = ( (GlgXform) o1 ).obj2;
                GlgObject obj3 = ( (GlgXform) o1 ).obj3;
                GlgObject obj4 = ( (GlgXform) o1 ).obj4;
                GlgObject obj5 = ( (GlgXform) o1 ).obj5;
                GlgObject obj1 = ( (GlgXform) o1 ).obj1;
                if ( obj3 != null )
                    d = ( (GlgDDataValue) ( (GlgDataPoint) obj3 ).data_obj ).xf_value;
                else
                    d = 1;
                InitMatrix();
                array[0][3] = ( ( (GlgGDataValue) ( (GlgDataPoint) obj2 ).data_obj ).xf_value.x +
                 ( (GlgGDataValue) ( (GlgDataPoint) obj5 ).data_obj ).xf_value.x -
                 ( (GlgGDataValue) ( (GlgDataPoint) obj1 ).data_obj ).xf_value.x -
                 ( (GlgGDataValue) ( (GlgDataPoint) obj4 ).data_obj ).xf_value.x ) * d;
                array[1][3] = ( ( (GlgGDataValue) ( (GlgDataPoint) obj2 ).data_obj ).xf_value.y +
                 ( (GlgGDataValue) ( (GlgDataPoint) obj5 ).data_obj ).xf_value.y -
                 ( (GlgGDataValue) ( (GlgDataPoint) obj1 ).data_obj ).xf_value.y -
                 ( (GlgGDataValue) ( (GlgDataPoint) obj4 ).data_obj ).xf_value.y ) * d;
                array[2][3] = ( ( (GlgGDataValue) ( (GlgDataPoint) obj2 ).data_obj ).xf_value.z +
                 ( (GlgGDataValue) ( (GlgDataPoint) obj5 ).data_obj ).xf_value.z -
                 ( (GlgGDataValue) ( (GlgDataPoint) obj1 ).data_obj ).xf_value.z -
                 ( (GlgGDataValue) ( (GlgDataPoint) obj4 ).data_obj ).xf_value.z ) * d;
                type = 2;
                break;
            }

            // Screen flip with zero translation. The column is written explicitly because
            // InitScreenMatrix leaves it alone.
            case 38:
                InitScreenMatrix();
                type = 3;
                array[0][3] = array[1][3] = array[2][3] = 0;
                break;

            // Translation to obj1's point plus the offsets dx, dy and dz. The branch depends on
            // the xform's own type field, not on the subtype.
            case 44:
            case 45:
            {
                InitMatrix();
                GlgObject point_obj = ( (GlgXform) o1 ).obj1;
                GlgObject dx_obj = ( (GlgXform) o1 ).obj2;
                GlgObject dy_obj = ( (GlgXform) o1 ).obj3;
                GlgObject dz_obj = ( (GlgXform) o1 ).obj4;
                array[0][3] = ( (GlgGDataValue) ( (GlgDataPoint) point_obj ).data_obj ).xf_value.x;
                array[1][3] = ( (GlgGDataValue) ( (GlgDataPoint) point_obj ).data_obj ).xf_value.y;
                array[2][3] = ( (GlgGDataValue) ( (GlgDataPoint) point_obj ).data_obj ).xf_value.z;
                double scale_x;
                double scale_y;
                double scale_z;
                // Screen offsets are converted to world units.
                if ( ( (GlgXform) o1 ).type == 45 )
                {
                    // For an xform of type 45, each offset is divided by the matching screen
                    // scale. For example, dx = 10 with scale_x = 2 adds 5 on x. The temporary
                    // point goes back to cache slot 3.
                    GlgPoint scales = (GlgPoint) GlgUtil.GetCacheObject( 3 );
                    GlgXform.xfGetScreenScales( o1, scales );
                    scale_x = scales.x;
                    scale_y = scales.y;
                    scale_z = scales.z;
                    if ( scales != null )
                    {
                        GlgUtil.FreeCacheObject( scales, 3 );
                        scales = null;
                    }
                }
                else
                {
                    scale_x = 1;
                    scale_y = 1;
                    scale_z = 1;
                }
                array[0][3] += ( (GlgDDataValue) ( (GlgDataPoint) dx_obj ).data_obj ).xf_value / scale_x;
                array[1][3] += ( (GlgDDataValue) ( (GlgDataPoint) dy_obj ).data_obj ).xf_value / scale_y;
                array[2][3] += ( (GlgDDataValue) ( (GlgDataPoint) dz_obj ).data_obj ).xf_value / scale_z;
                type = 2;
                break;
            }

            // Scale along one axis by the factor value divided by a path-derived scale, around
            // obj1 as center. Without a path_array, path_scale stays 1.
            case 46:
            case 47:
            case 48:
            {
                GlgObject center = ( (GlgXform) o1 ).obj1;
                GlgObject factor_obj = ( (GlgXform) o1 ).obj2;
                double path_scale = 1;

                GlgObject path_obj = ( (GlgXform) o1 ).path_array;
                if ( path_obj != null )
                {
                    GlgObject mode_obj = ( (GlgXform) o1 ).obj3;

                    double sx = ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgXform) path_obj )
                     .obj2 ).data_obj ).xf_value;
                    // A zero path scale on any axis is replaced by 1, so the divisions below never
                    // divide by zero.
                    if ( sx == 0 )
                        sx = 1;
                    double sy = ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgXform) path_obj )
                     .obj3 ).data_obj ).xf_value;
                    if ( sy == 0 )
                        sy = 1;
                    double sz = ( (GlgDDataValue) ( (GlgDataPoint) ( (GlgXform) path_obj )
                     .obj4 ).data_obj ).xf_value;
                    if ( sz == 0 )
                        sz = 1;

                    switch ( subtype )
                    {
                        case 46:
                            path_scale = sx;
                            break;
                        case 47:
                            path_scale = sy;
                            break;
                        case 48:
                            path_scale = sz;
                            break;
                        default:
                            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                            break;
                    }

                    // Modes 2 and 5 divide by the other axis's scale, or by sqrt(|sx·sy|) for z.
                    // For subtype 46 with sx = 4 and sy = 2 this gives 2, and a value of 6 then
                    // yields d = 3.
                    int mode = (int) ( (GlgDDataValue) ( (GlgDataPoint) mode_obj ).data_obj ).xf_value;
                    switch ( mode )
                    {
                        case 2:
                        case 5:
                            switch ( subtype )
                            {
                                case 46:
                                    path_scale /= sy;
                                    break;
                                case 47:
                                    path_scale /= sx;
                                    break;
                                case 48:
                                    path_scale /= Math.sqrt( sx * sy >= 0 ? sx * sy : -( sx * sy ) );
                                    break;
                                default:
                                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                                    break;
                            }
                            break;
                        default:
                            break;
                    }

                    // The result is made non-negative and a zero becomes 1. Modes 4 and 5 then
                    // negate it, so in the example above mode 5 yields d = -3.
                    path_scale = path_scale >= 0 ? path_scale : -path_scale;
                    if ( path_scale == 0 )
                        path_scale = 1;

                    switch ( mode )
                    {
                        case 4:
                        case 5:
                            path_scale *= -1;
                            break;
                        default:
                            break;
                    }
                }

                InitMatrix();
                type = 3;
                double value;
                if ( factor_obj != null )
                    value = ( (GlgDDataValue) ( (GlgDataPoint) factor_obj ).data_obj ).xf_value;
                else
                    value = 1;
                // A factor value of exactly 0 gives d = 1, so the scale collapses to no change and
                // never to a flat zero.
                if ( value != 0 )
                    d = value / path_scale;
                else
                    d = 1;

                switch ( subtype )
                {
                    case 46:
                        array[0][0] = d;
                        break;
                    case 47:
                        array[1][1] = d;
                        break;
                    case 48:
                        array[2][2] = d;
                        break;
                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;
                }
                AroundPoint( center );
                break;
            }

            // Translation to a point shifted by dx, dy and dz in the rendering space of the path
            // xform's matrix. The type is always 2.
            case 61:
            {
                InitMatrix();
                type = 2;
                GlgObject point_obj = ( (GlgXform) o1 ).obj1;
                GlgObject dx_obj = ( (GlgXform) o1 ).obj2;
                GlgObject dy_obj = ( (GlgXform) o1 ).obj3;
                GlgObject dz_obj = ( (GlgXform) o1 ).obj4;

                GlgObject pObj = ( (GlgXform) o1 ).path_array;
                GlgObject pMatrix = null;
                // Needs both a path_array and its matrix. Otherwise the error below is reported
                // and the offsets are added directly in the point's own space.
                if ( pObj != null && ( pMatrix = ( (GlgXform) pObj ).matrix ) != null )
                {
                    // Offset the point in rendering space and map it back.
                    GlgPoint inPt = (GlgPoint) GlgUtil.GetCacheObject( 3 );
                    GlgPoint outPt = (GlgPoint) GlgUtil.GetCacheObject( 3 );

                    ( (GlgMatrix) pMatrix ).mtTransformGPoint( ( (GlgGDataValue) ( (GlgDataPoint) point_obj ).data_obj ).xf_value, inPt );
                    // The offsets are added after mapping the point forward, so they are measured
                    // in the path matrix's output space.
                    inPt.x += ( (GlgDDataValue) ( (GlgDataPoint) dx_obj ).data_obj ).xf_value;
                    inPt.y += ( (GlgDDataValue) ( (GlgDataPoint) dy_obj ).data_obj ).xf_value;
                    inPt.z += ( (GlgDDataValue) ( (GlgDataPoint) dz_obj ).data_obj ).xf_value;

                    // The inverse is a cached matrix and goes back to slot 12 right after it maps
                    // inPt to outPt. Both points go back to slot 3.
                    GlgObject pInverseMatrix = ( (GlgMatrix) pMatrix ).mtCreateInversed();
                    ( (GlgMatrix) pInverseMatrix ).mtTransformGPoint( inPt, outPt );

                    if ( pInverseMatrix != null )
                    {
                        GlgUtil.FreeCacheObject( pInverseMatrix, 12 );
                        pInverseMatrix = null;
                    }

                    array[0][3] = outPt.x;
                    array[1][3] = outPt.y;
                    array[2][3] = outPt.z;

                    if ( inPt != null )
                    {
                        GlgUtil.FreeCacheObject( inPt, 3 );
                        inPt = null;
                    }
                    if ( outPt != null )
                    {
                        GlgUtil.FreeCacheObject( outPt, 3 );
                        outPt = null;
                    }
                }
                else
                {
                    GlgGlobal.ErrorHandler( "Can't find rendering xform.", 2, null );
                    array[0][3] = ( (GlgGDataValue) ( (GlgDataPoint) point_obj ).data_obj ).xf_value.x + ( (GlgDDataValue) ( (GlgDataPoint) dx_obj ).data_obj ).xf_value;
                    array[1][3] = ( (GlgGDataValue) ( (GlgDataPoint) point_obj ).data_obj ).xf_value.y + ( (GlgDDataValue) ( (GlgDataPoint) dy_obj ).data_obj ).xf_value;
                    array[2][3] = ( (GlgGDataValue) ( (GlgDataPoint) point_obj ).data_obj ).xf_value.z + ( (GlgDDataValue) ( (GlgDataPoint) dz_obj ).data_obj ).xf_value;
                }
                break;
            }

            // Unknown subtypes still get a valid identity, so callers never receive uninitialised
            // entries.
            default:
                GlgGlobal.ErrorHandler( "Invalid matrix creation subtype", 1, null );
                InitMatrix();
                break;
        }
    }

    /**
     * Replaces this matrix with T(p)·M·T(-p) so that it acts about the given data point. A null
     * point, or one at the origin, changes nothing. For example, a scale of 2 about x = 1 sends x
     * = 3 to 1 + 2·(3 - 1) = 5.
     */
    void AroundPoint( GlgObject point )
    {
        GlgObject move_xf;

        if ( point != null )
        {
            // move_xf_move_back returns this itself for the origin case. Only a distinct result is
            // copied and returned to cache slot 12, so this is never freed.
            if ( ( move_xf = move_xf_move_back( point ) ) != this )
            {
                CopyMatrix( move_xf );
                if ( move_xf != null )
                {
                    GlgUtil.FreeCacheObject( move_xf, 12 );
                    move_xf = null;
                }
            }
        }
    }

    /**
     * Returns this for a point at the origin. Otherwise it returns a new cached matrix equal to
     * T(p)·this·T(-p), which the caller must free. The device point is read through its
     * data_obj.xf_value.
     */
    GlgObject move_xf_move_back( GlgObject device_point )
    {
        if ( ( (GlgGDataValue) ( (GlgDataPoint) device_point ).data_obj ).xf_value.x == 0 &&
             ( (GlgGDataValue) ( (GlgDataPoint) device_point ).data_obj ).xf_value.y == 0 &&
             ( (GlgGDataValue) ( (GlgDataPoint) device_point ).data_obj ).xf_value.z == 0 )
        {
            return this;
        }
        else
        {
            // Subtype 2 with o1 null and no factor builds T(p). Its translation is then negated in
            // place to get T(-p) without a second allocation.
            GlgObject device_point_matrix = CreateMatrix( 2, null, device_point, null ),
             device_point_matrix_inversed, result;

            ( ( (GlgMatrix) device_point_matrix ).array )[0][3] = -( ( (GlgMatrix) device_point_matrix ).array )[0][3];
            ( ( (GlgMatrix) device_point_matrix ).array )[1][3] = -( ( (GlgMatrix) device_point_matrix ).array )[1][3];
            ( ( (GlgMatrix) device_point_matrix ).array )[2][3] = -( ( (GlgMatrix) device_point_matrix ).array )[2][3];

            // Subtype 18 forms o2·o1, which here is this·T(-p).
            device_point_matrix_inversed = CreateMatrix( 18,
             device_point_matrix, this, null );

            ( ( (GlgMatrix) device_point_matrix ).array )[0][3] = -( ( (GlgMatrix) device_point_matrix ).array )[0][3];
            ( ( (GlgMatrix) device_point_matrix ).array )[1][3] = -( ( (GlgMatrix) device_point_matrix ).array )[1][3];
            ( ( (GlgMatrix) device_point_matrix ).array )[2][3] = -( ( (GlgMatrix) device_point_matrix ).array )[2][3];

            // After the sign is flipped back to T(p), the final product is T(p)·(this·T(-p)). Both
            // temporaries go back to cache slot 12.
            result = CreateMatrix( 18,
             device_point_matrix_inversed, device_point_matrix, null );

            if ( device_point_matrix != null )
            {
                GlgUtil.FreeCacheObject( device_point_matrix, 12 );
                device_point_matrix = null;
            }
            if ( device_point_matrix_inversed != null )
            {
                GlgUtil.FreeCacheObject( device_point_matrix_inversed, 12 );
                device_point_matrix_inversed = null;
            }
            return result;
        }
    }

    /**
     * Writes the transformed point into to, using the cheapest formula that the type allows. Type
     * 1 copies, type 2 adds, type 3 scales and adds, and type 4 applies the affine 3x4. Any other
     * type also uses row 3 and divides by h when h is not 1. from and to may be the same object,
     * because each output component is computed from from before to changes… except in the affine
     * and general paths, where to.x is written before to.y reads from.x, so the two must differ
     * there.
     */
    void mtTransformGPoint( GlgPoint from, GlgPoint to )
    {
        double h;

        switch ( type )
        {
            case 1:
                to.x = from.x;
                to.y = from.y;
                to.z = from.z;
                break;
            case 2:
                to.x = from.x + array[0][3];
                to.y = from.y + array[1][3];
                to.z = from.z + array[2][3];
                break;
            case 3:
                to.x = from.x * array[0][0] + array[0][3];
                to.y = from.y * array[1][1] + array[1][3];
                to.z = from.z * array[2][2] + array[2][3];
                break;
            case 4:
                to.x = from.x * array[0][0] + from.y * array[0][1] + from.z * array[0][2] + array[0][3];
                to.y = from.x * array[1][0] + from.y * array[1][1] + from.z * array[1][2] + array[1][3];
                to.z = from.x * array[2][0] + from.y * array[2][1] + from.z * array[2][2] + array[2][3];
                break;
            default:
                to.x = from.x * array[0][0] + from.y * array[0][1] + from.z * array[0][2] + array[0][3];
                to.y = from.x * array[1][0] + from.y * array[1][1] + from.z * array[1][2] + array[1][3];
                to.z = from.x * array[2][0] + from.y * array[2][1] + from.z * array[2][2] + array[2][3];
                h = from.x * array[3][0] + from.y * array[3][1] + from.z * array[3][2] + array[3][3];
                // h equals 1 for any matrix whose bottom row is 0,0,0,1, so the divide only runs
                // for general products from SH_SH.
                if ( h != 1 )
                {
                    to.x /= h;
                    to.y /= h;
                    if ( !KeepZ )
                        to.z /= h;
                }
                break;
        }
        // Snap values that are almost zero to zero.
        if ( to.x < 0.0000000001 && to.x > -0.0000000001 )
            to.x = 0;
        if ( to.y < 0.0000000001 && to.y > -0.0000000001 )
            to.y = 0;
        if ( to.z < 0.0000000001 && to.z > -0.0000000001 )
            to.z = 0;
    }

    /**
     * For a data point (kind 3), the point's data_obj.xf_value is transformed into the point's own
     * xf_value. Otherwise the object is treated as a GlgGDataValue, and its value is transformed
     * into its xf_value.
     */
    void mtTransformGData( GlgObject d )
    {
        if ( d.object_kind == 3 )
            mtTransformGPoint( ( (GlgGDataValue) ( (GlgDataPoint) d ).data_obj ).xf_value, ( (GlgGDataPoint) d ).xf_value );
        else
            mtTransformGPoint( ( (GlgGDataValue) d ).value, ( (GlgGDataValue) d ).xf_value );
    }

    /**
     * Identity on the left: the product is the right matrix, copied together with its type.
     */
    void U_X( GlgObject m1, GlgObject m2 )
    { CopyMatrix( m2 ); }

    /**
     * Identity on the right, or a shear on the left with an identity on the right: the product is
     * the left matrix.
     */
    void X_U( GlgObject m1, GlgObject m2 )
    { CopyMatrix( m1 ); }

    /**
     * A translation on the left adds its offsets to the right matrix's translation column. The
     * right matrix's linear part and type are kept, because a pure translation does not change
     * them.
     */
    void TR_X( GlgObject m1, GlgObject m2 )
    {
        CopyMatrix( m2 );
        array[0][3] += ( (GlgMatrix) m1 ).array [0][3];
        array[1][3] += ( (GlgMatrix) m1 ).array [1][3];
        array[2][3] += ( (GlgMatrix) m1 ).array [2][3];
    }

    /**
     * Scale on the left times translation on the right: the diagonal is kept and the translation
     * becomes t1 + s·t2. For example, a scale of 2 with t1 = 0 and t2 = 3 gives 6. The type stays
     * the left matrix's type, 3.
     */
    void SC_TR( GlgObject m1, GlgObject m2 )
    {
        CopyMatrix( m1 );
        array[0][3] += ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][3];
        array[1][3] += ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][3];
        array[2][3] += ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][3];
    }

    /**
     * Two scale-plus-translate matrices: the diagonals multiply and the translation becomes t1 +
     * s1·t2. The type stays 3.
     */
    void SC_SC( GlgObject m1, GlgObject m2 )
    {
        CopyMatrix( m1 );
        array[0][0] *= ( (GlgMatrix) m2 ).array [0][0];
        array[1][1] *= ( (GlgMatrix) m2 ).array [1][1];
        array[2][2] *= ( (GlgMatrix) m2 ).array [2][2];
        array[0][3] += ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][3];
        array[1][3] += ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][3];
        array[2][3] += ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][3];
    }

    /**
     * Rotation on the left times translation on the right: the linear part is the rotation, and
     * the translation is R·t2 + t1. The type is the left matrix's type.
     */
    void RT_TR( GlgObject m1, GlgObject m2 )
    {
        array[0][0] = ( (GlgMatrix) m1 ).array [0][0];
        array[0][1] = ( (GlgMatrix) m1 ).array [0][1];
        array[0][2] = ( (GlgMatrix) m1 ).array [0][2];
        array[0][3] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [0][3];
        array[1][0] = ( (GlgMatrix) m1 ).array [1][0];
        array[1][1] = ( (GlgMatrix) m1 ).array [1][1];
        array[1][2] = ( (GlgMatrix) m1 ).array [1][2];
        array[1][3] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [1][3];
        array[2][0] = ( (GlgMatrix) m1 ).array [2][0];
        array[2][1] = ( (GlgMatrix) m1 ).array [2][1];
        array[2][2] = ( (GlgMatrix) m1 ).array [2][2];
        array[2][3] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [2][3];
        array[3][0] = array[3][1] = array[3][2] = 0;
        array[3][3] = 1;
        type = ( (GlgMatrix) m1 ).type;
    }

    /**
     * Scale on the left times rotation on the right: each row of the rotation is scaled by the
     * matching diagonal entry, and the left translation is added. The type becomes the right
     * matrix's type (4).
     */
    void SC_RT( GlgObject m1, GlgObject m2 )
    {
        array[0][0] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][0];
        array[0][1] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][1];
        array[0][2] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][2];
        array[0][3] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][3]
                      + ( (GlgMatrix) m1 ).array [0][3];
        array[1][0] = ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][0];
        array[1][1] = ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][1];
        array[1][2] = ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][2];
        array[1][3] = ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][3]
                      + ( (GlgMatrix) m1 ).array [1][3];
        array[2][0] = ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][0];
        array[2][1] = ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][1];
        array[2][2] = ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][2];
        array[2][3] = ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][3]
                      + ( (GlgMatrix) m1 ).array [2][3];
        array[3][0] = array[3][1] = array[3][2] = 0;
        array[3][3] = 1;
        type = ( (GlgMatrix) m2 ).type;
    }

    /**
     * Rotation on the left times scale on the right: each column of the rotation is scaled by the
     * scale's diagonal. Only the right matrix's diagonal and translation are read, because a type
     * 3 matrix has zeros elsewhere.
     */
    void RT_SC( GlgObject m1, GlgObject m2 )
    {
        array[0][0] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][0];
        array[0][1] = ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][1];
        array[0][2] = ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][2];
        array[0][3] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [0][3];
        array[1][0] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][0];
        array[1][1] = ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][1];
        array[1][2] = ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][2];
        array[1][3] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [1][3];
        array[2][0] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][0];
        array[2][1] = ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][1];
        array[2][2] = ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][2];
        array[2][3] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [2][3];
        array[3][0] = array[3][1] = array[3][2] = 0;
        array[3][3] = 1;

        type = ( (GlgMatrix) m1 ).type;
    }

    /**
     * Affine product of the upper 3x4 blocks, with row 3 reset to 0,0,0,1. The type comes from the
     * left matrix.
     */
    void RT_RT( GlgObject m1, GlgObject m2 )
    {
        array[0][0] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][0] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][0] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][0];
        array[0][1] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][1] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][1] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][1];
        array[0][2] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][2] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][2] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][2];
        array[0][3] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [0][3];
        array[1][0] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][0] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][0] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][0];
        array[1][1] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][1] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][1] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][1];
        array[1][2] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][2] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][2] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][2];
        array[1][3] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [1][3];
        array[2][0] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][0] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][0] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][0];
        array[2][1] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][1] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][1] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][1];
        array[2][2] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][2] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][2] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][2];
        array[2][3] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [2][3];
        array[3][0] = array[3][1] = array[3][2] = 0;
        array[3][3] = 1;
        type = ( (GlgMatrix) m1 ).type;
    }

    /**
     * Full 4x4 product, including row 3, for the general case that mt_mult_array sends here
     * whenever either side is a shear (type 5) operand. The result is always type 5.
     */
    void SH_SH( GlgObject m1, GlgObject m2 )
    {
        array[0][0] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][0] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][0] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][0] +
                      ( (GlgMatrix) m1 ).array [0][3] * ( (GlgMatrix) m2 ).array [3][0];
        array[0][1] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][1] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][1] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][1] +
                      ( (GlgMatrix) m1 ).array [0][3] * ( (GlgMatrix) m2 ).array [3][1];
        array[0][2] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][2] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][2] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][2] +
                      ( (GlgMatrix) m1 ).array [0][3] * ( (GlgMatrix) m2 ).array [3][2];
        array[0][3] = ( (GlgMatrix) m1 ).array [0][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [0][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [0][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [0][3] * ( (GlgMatrix) m2 ).array [3][3];
        array[1][0] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][0] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][0] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][0] +
                      ( (GlgMatrix) m1 ).array [1][3] * ( (GlgMatrix) m2 ).array [3][0];
        array[1][1] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][1] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][1] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][1] +
                      ( (GlgMatrix) m1 ).array [1][3] * ( (GlgMatrix) m2 ).array [3][1];
        array[1][2] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][2] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][2] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][2] +
                      ( (GlgMatrix) m1 ).array [1][3] * ( (GlgMatrix) m2 ).array [3][2];
        array[1][3] = ( (GlgMatrix) m1 ).array [1][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [1][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [1][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [1][3] * ( (GlgMatrix) m2 ).array [3][3];
        array[2][0] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][0] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][0] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][0] +
                      ( (GlgMatrix) m1 ).array [2][3] * ( (GlgMatrix) m2 ).array [3][0];
        array[2][1] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][1] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][1] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][1] +
                      ( (GlgMatrix) m1 ).array [2][3] * ( (GlgMatrix) m2 ).array [3][1];
        array[2][2] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][2] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][2] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][2] +
                      ( (GlgMatrix) m1 ).array [2][3] * ( (GlgMatrix) m2 ).array [3][2];
        array[2][3] = ( (GlgMatrix) m1 ).array [2][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [2][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [2][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [2][3] * ( (GlgMatrix) m2 ).array [3][3];
        array[3][0] = ( (GlgMatrix) m1 ).array [3][0] * ( (GlgMatrix) m2 ).array [0][0] +
                      ( (GlgMatrix) m1 ).array [3][1] * ( (GlgMatrix) m2 ).array [1][0] +
                      ( (GlgMatrix) m1 ).array [3][2] * ( (GlgMatrix) m2 ).array [2][0] +
                      ( (GlgMatrix) m1 ).array [3][3] * ( (GlgMatrix) m2 ).array [3][0];
        array[3][1] = ( (GlgMatrix) m1 ).array [3][0] * ( (GlgMatrix) m2 ).array [0][1] +
                      ( (GlgMatrix) m1 ).array [3][1] * ( (GlgMatrix) m2 ).array [1][1] +
                      ( (GlgMatrix) m1 ).array [3][2] * ( (GlgMatrix) m2 ).array [2][1] +
                      ( (GlgMatrix) m1 ).array [3][3] * ( (GlgMatrix) m2 ).array [3][1];
        array[3][2] = ( (GlgMatrix) m1 ).array [3][0] * ( (GlgMatrix) m2 ).array [0][2] +
                      ( (GlgMatrix) m1 ).array [3][1] * ( (GlgMatrix) m2 ).array [1][2] +
                      ( (GlgMatrix) m1 ).array [3][2] * ( (GlgMatrix) m2 ).array [2][2] +
                      ( (GlgMatrix) m1 ).array [3][3] * ( (GlgMatrix) m2 ).array [3][2];
        array[3][3] = ( (GlgMatrix) m1 ).array [3][0] * ( (GlgMatrix) m2 ).array [0][3] +
                      ( (GlgMatrix) m1 ).array [3][1] * ( (GlgMatrix) m2 ).array [1][3] +
                      ( (GlgMatrix) m1 ).array [3][2] * ( (GlgMatrix) m2 ).array [2][3] +
                      ( (GlgMatrix) m1 ).array [3][3] * ( (GlgMatrix) m2 ).array [3][3];
        type = 5;
    }

    /**
     * Returns a cached matrix that the caller must free to slot 12. It starts as a copy of this,
     * so the type carries over. Type 1 stays as the copy, and type 2 only negates the translation.
     * Types 3, 4 and 5 fill entries from cofactors divided by the determinant, with the indices
     * swapped (adjugate).
     */
    GlgObject mtCreateInversed()
    {
        GlgObject inversed_matrix = CreateMatrix( 5, this, null, null );
        // The determinant is computed for every type, including types 1 and 2 that do not use it.
        // For those it is a constant 1.
        double det = GOmtDeterminant();

        switch( type )
        {
        case 1:
            break;

        case 2:
            ( (GlgMatrix) inversed_matrix ).array[0][3] = -array[0][3];
            ( (GlgMatrix) inversed_matrix ).array[1][3] = -array[1][3];
            ( (GlgMatrix) inversed_matrix ).array[2][3] = -array[2][3];
            break;

        // Scale case: for diag(2,1,1) with x offset 4, det = 2, [0][0] = 1/2 and [0][3] = -4/2 =
        // -2. This inverts x' = 2x + 4 to x = 0.5x' - 2.
        case 3:
            ( (GlgMatrix) inversed_matrix ).array[0][0] = GOmtAMinor( 0, 0 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[0][1] = 0;
            ( (GlgMatrix) inversed_matrix ).array[0][2] = 0;
            ( (GlgMatrix) inversed_matrix ).array[0][3] = GOmtAMinor( 3, 0 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[1][0] = 0;
            ( (GlgMatrix) inversed_matrix ).array[1][1] = GOmtAMinor( 1, 1 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[1][2] = 0;
            ( (GlgMatrix) inversed_matrix ).array[1][3] = GOmtAMinor( 3, 1 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[2][0] = 0;
            ( (GlgMatrix) inversed_matrix ).array[2][1] = 0;
            ( (GlgMatrix) inversed_matrix ).array[2][2] = GOmtAMinor( 2, 2 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[2][3] = GOmtAMinor( 3, 2 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[3][0] = 0;
            ( (GlgMatrix) inversed_matrix ).array[3][1] = 0;
            ( (GlgMatrix) inversed_matrix ).array[3][2] = 0;
            ( (GlgMatrix) inversed_matrix ).array[3][3] = 1;
            break;

        // Affine case: the bottom row is set to 0,0,0,1 directly instead of from cofactors,
        // because row 3 of the source is fixed.
        case 4:
            ( (GlgMatrix) inversed_matrix ).array[0][0] = GOmtAMinor( 0, 0 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[0][1] = GOmtAMinor( 1, 0 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[0][2] = GOmtAMinor( 2, 0 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[0][3] = GOmtAMinor( 3, 0 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[1][0] = GOmtAMinor( 0, 1 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[1][1] = GOmtAMinor( 1, 1 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[1][2] = GOmtAMinor( 2, 1 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[1][3] = GOmtAMinor( 3, 1 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[2][0] = GOmtAMinor( 0, 2 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[2][1] = GOmtAMinor( 1, 2 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[2][2] = GOmtAMinor( 2, 2 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[2][3] = GOmtAMinor( 3, 2 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[3][0] = 0;
            ( (GlgMatrix) inversed_matrix ).array[3][1] = 0;
            ( (GlgMatrix) inversed_matrix ).array[3][2] = 0;
            ( (GlgMatrix) inversed_matrix ).array[3][3] = 1;
            break;

        default:
            ( (GlgMatrix) inversed_matrix ).array[0][0] = GOmtAMinor( 0, 0 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[0][1] = GOmtAMinor( 1, 0 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[0][2] = GOmtAMinor( 2, 0 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[0][3] = GOmtAMinor( 3, 0 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[1][0] = GOmtAMinor( 0, 1 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[1][1] = GOmtAMinor( 1, 1 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[1][2] = GOmtAMinor( 2, 1 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[1][3] = GOmtAMinor( 3, 1 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[2][0] = GOmtAMinor( 0, 2 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[2][1] = GOmtAMinor( 1, 2 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[2][2] = GOmtAMinor( 2, 2 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[2][3] = GOmtAMinor( 3, 2 ) / det;

            ( (GlgMatrix) inversed_matrix ).array[3][0] = GOmtAMinor( 0, 3 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[3][1] = GOmtAMinor( 1, 3 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[3][2] = GOmtAMinor( 2, 3 ) / det;
            ( (GlgMatrix) inversed_matrix ).array[3][3] = GOmtAMinor( 3, 3 ) / det;
            break;
        }
        return inversed_matrix;
    }

    /**
     * Types 1 and 2 have determinant 1. Types 3 and 4 use the upper-left 3x3 determinant, which is
     * cofactor (3,3). Other types expand along column 3.
     */
    double GOmtDeterminant()
    {
        double determinant;

        switch ( type )
        {
            case 1:
            case 2:
                determinant = 1;
                break;
            case 3:
            case 4:
                determinant = GOmtAMinor( 3, 3 );
                break;
            default:
                determinant = array[0][3] * GOmtAMinor( 0, 3 ) + array[1][3] * GOmtAMinor( 1, 3 ) +
                              array[2][3] * GOmtAMinor( 2, 3 ) + array[3][3] * GOmtAMinor( 3, 3 );
                break;
            }
            // A zero determinant is reported and replaced by 1e-6, so the divisions in
            // mtCreateInversed give large finite numbers instead of infinities.
            if( determinant == 0.0 )
            {
                GlgGlobal.ErrorHandler( "Xform matrix has determinant equal to 0!", 3, null );
                determinant = 0.000001;
            }
            return determinant;
    }

    /**
     * Signed cofactor of entry (x, y): the determinant of the 3x3 left after removing row x and
     * column y, negated when x + y is odd. Indices outside 0–3 are treated as 3.
     */
    double GOmtAMinor( int x, int y )
    {
        // X and Y list the three row and column indices that remain after removing x and y, in
        // ascending order.
        int X[] = new int[3];
        int Y[] = new int[3];

        switch( x )
        {
            case 0:
                X[0] = 1; X[1] = 2; X[2] = 3;
                break;
            case 1:
                X[0] = 0; X[1] = 2; X[2] = 3;
                break;
            case 2:
                X[0] = 0; X[1] = 1; X[2] = 3;
                break;
            case 3:
            default:
                X[0] = 0; X[1] = 1; X[2] = 2;
                break;
        }
        switch( y )
        {
            case 0:
                Y[0] = 1; Y[1] = 2; Y[2] = 3;
                break;
            case 1:
                Y[0] = 0; Y[1] = 2; Y[2] = 3;
                break;
            case 2:
                Y[0] = 0; Y[1] = 1; Y[2] = 3;
                break;
            case 3:
            default:
                Y[0] = 0; Y[1] = 1; Y[2] = 2;
                break;
        }
        double determinant;

        switch ( type )
        {
            // For type 3, a diagonal cofactor is the product of the other three diagonal entries.
            // The other shortcuts handle only row-3 cofactors, which are the ones mtCreateInversed
            // asks for, with x = 3.
            case 3:
                if ( x == y )
                    determinant = array[X[0]][Y[0]] * array[X[1]][Y[1]] * array[X[2]][Y[2]];
                else
                {
                    switch( y )
                    {
                        case 0:
                            determinant = array[0][3] * array[1][1] * array[2][2];
                            break;
                        case 1:
                            // The minus sign here combines with the even parity of (3,1) to give
                            // -ty·sx·sz.
                            determinant = -array[1][3] * array[0][0] * array[2][2];
                            break;
                        case 2:
                        default:
                            determinant = array[2][3] * array[0][0] * array[1][1];
                            break;
                    }
                }
                break;

            // For type 4, row 3 is 0,0,0,1. A column-3 cofactor is the upper 3x3 determinant, and
            // a row-3 cofactor is a 3x3 that uses column 3.
            case 4:
                if ( y == 3 )
                {
                    determinant =
                     (
                      array[0][0] * array[1][1] * array[2][2] +
                      array[0][1] * array[1][2] * array[2][0] +
                      array[0][2] * array[1][0] * array[2][1] -
                      array[0][0] * array[1][2] * array[2][1] -
                      array[0][1] * array[1][0] * array[2][2] -
                      array[0][2] * array[1][1] * array[2][0]
                     );
                }
                else
                {
                    if ( x == 3 )
                    {
                        determinant =
                         (
                          array[0][Y[0]] * array[1][Y[1]] * array[2][3] +
                          array[0][Y[1]] * array[1][3] * array[2][Y[0]] +
                          array[0][3] * array[1][Y[0]] * array[2][Y[1]] -
                          array[0][Y[0]] * array[1][3] * array[2][Y[1]] -
                          array[0][Y[1]] * array[1][Y[0]] * array[2][3] -
                          array[0][3] * array[1][Y[1]] * array[2][Y[0]]
                         );
                    }
                    else
                    {
                        // For x and y both below 3, the 3x3 minor contains row 3 as 0,0,a33, so it
                        // reduces to a 2x2 determinant times array[3][3].
                        determinant =
                         (
                          array[X[0]][Y[0]] * array[X[1]][Y[1]] * array[3][3] -
                          array[X[0]][Y[1]] * array[X[1]][Y[0]] * array[3][3]
                         );
                    }
                }
                break;

            // General type: the full 3x3 determinant over rows X and columns Y by the rule of
            // Sarrus.
            default:
                determinant =
                 (
                  array[X[0]][Y[0]] * array[X[1]][Y[1]] * array[X[2]][Y[2]] +
                  array[X[0]][Y[1]] * array[X[1]][Y[2]] * array[X[2]][Y[0]] +
                  array[X[0]][Y[2]] * array[X[1]][Y[0]] * array[X[2]][Y[1]] -
                  array[X[0]][Y[0]] * array[X[1]][Y[2]] * array[X[2]][Y[1]] -
                  array[X[0]][Y[1]] * array[X[1]][Y[0]] * array[X[2]][Y[2]] -
                  array[X[0]][Y[2]] * array[X[1]][Y[1]] * array[X[2]][Y[0]]
                 );
                break;
        }

        // Cofactor sign
        if ( ( x + y ) % 2 != 0 )
            determinant = -determinant;
        return determinant;
    }

    /**
     * Entry-by-entry comparison within the tolerance prediction. The types are not compared, so
     * matrices with equal entries but different type codes count as equal.
     */
    boolean mtEqual( GlgObject matrix, double prediction )
    {
        for ( int i = 0; i < 4; i++ )
            for ( int j = 0; j < 4; j++ )
                if ( Math.abs( array[i][j] - ( (GlgMatrix) matrix ).array[i][j] ) > prediction )
                    return false;
        return true;
    }

    /**
     * Type 1 is accepted without reading the array. Any other type must match the identity
     * exactly, entry by entry, with no tolerance.
     */
    boolean GOmtIsUnit()
    {
        switch ( type )
        {
            case 1:
                return true;
            default:
                return (array[0][0] == 1) && (array[0][1] == 0) && (array[0][2] == 0) &&
                       (array[0][3] == 0) && (array[1][0] == 0) && (array[1][1] == 1) &&
                       (array[1][2] == 0) && (array[1][3] == 0) && (array[2][0] == 0) &&
                       (array[2][1] == 0) && (array[2][2] == 1) && (array[2][3] == 0) &&
                       (array[3][0] == 0) && (array[3][1] == 0) && (array[3][2] == 0) &&
                       (array[3][3] == 1);
        }
    }

    /**
     * Type 2 is always a translation. Types 3 and 4 count when the linear part is within
     * prediction of the identity; type 3 checks only the diagonal. All other types, including 1
     * and 5, return false.
     */
    boolean mtIsTranslate( double prediction )
    {
        switch ( type )
        {
        case 2:
            return true;
        case 4:
            return (Math.abs(array[0][0] - 1) < prediction) &&
                   (Math.abs(array[1][1] - 1) < prediction) &&
                   (Math.abs(array[2][2] - 1) < prediction) &&
                   (Math.abs(array[2][2] - 1) < prediction) &&
                   (Math.abs(array[0][1] - 0) < prediction) &&
                   (Math.abs(array[0][2] - 0) < prediction) &&
                   (Math.abs(array[1][0] - 0) < prediction) &&
                   (Math.abs(array[1][2] - 0) < prediction) &&
                   (Math.abs(array[2][0] - 0) < prediction) &&
                   (Math.abs(array[2][1] - 0) < prediction);
        case 3:
            return (Math.abs(array[0][0] - 1) < prediction) &&
                   (Math.abs(array[1][1] - 1) < prediction) &&
                   (Math.abs(array[2][2] - 1) < prediction) &&
                   (Math.abs(array[2][2] - 1) < prediction);
        }
        return false;
    }

    /**
     * Writes the translation column into the point's untransformed value: directly for kind 2, or
     * through data_obj for kind 3. Any other kind is reported. A reset to the identity happens
     * afterwards in every case when requested.
     */
    void mtSetPointToTranslate( GlgObject object, boolean reset )
    {
        switch ( object.object_kind )
        {
            case 2:
                ( (GlgGDataValue) object ).value.x = array[0][3];
                ( (GlgGDataValue) object ).value.y = array[1][3];
                ( (GlgGDataValue) object ).value.z = array[2][3];
                break;
            case 3:
                ( (GlgGDataValue) ( (GlgDataPoint) object ).data_obj ).value.x = array[0][3];
                ( (GlgGDataValue) ( (GlgDataPoint) object ).data_obj ).value.y = array[1][3];
                ( (GlgGDataValue) ( (GlgDataPoint) object ).data_obj ).value.z = array[2][3];
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        }
        if ( reset )
            InitMatrix();
    }

    /**
     * Returns a cached matrix that the caller must free to slot 12. It rotates about the normal of
     * the plane through A, B and A plus the up-axis unit vector, by the negated angle between the
     * up axis and B - A, anchored at anchor. pieA and pieB are GlgGDataPoints whose xf_value is
     * overwritten for a moment and restored before return.
     */
    static GlgObject GetRotationMatrix( GlgObject pieA, GlgObject pieB, GlgObject anchor, int up_axis )
    {
        GlgMatrix matrix;
        GlgPoint pieC;
        GlgPoint C;
        double zrotation;
        GlgPoint temp_A, temp_B;

        C = (GlgPoint) GlgUtil.GetCacheObject( 3 );
        // The matrix starts as the identity through subtype 5 with a null source, so the early
        // return below hands back a type 1 matrix.
        matrix = CreateMatrix( 5, null, null, null );

        // Up axis 120 adds 1 on x, 121 on y, and 122 on z.
        pieC = GlgUtil.NewPointCopy( ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj ).xf_value );
        switch ( up_axis )
        {
            case 120:
                pieC.x += 1.0;
                break;
            case 121:
                pieC.y += 1.0;
                break;
            case 122:
                pieC.z += 1.0;
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break;
        }

        // When no plane normal can be found, B - A runs along the up axis. A non-negative
        // component there means no rotation is needed. A negative one picks a perpendicular axis
        // (z for the x and y axes, y for the z axis), so the angle calculation below can turn the
        // matrix by the angle GetVectorsAngle2 returns.
        if ( !GlgUtil.GetPlaneNormalVector( ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj).xf_value,
         ( (GlgGDataValue) ( (GlgDataPoint) pieB ).data_obj).xf_value, pieC, C, true ) )
        {
            switch ( up_axis )
            {
                case 120:
                    zrotation = ( (GlgGDataValue) ( (GlgDataPoint) pieB ).data_obj ).xf_value.x -
                                 ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj ).xf_value.x;
                    break;
                case 121:
                    zrotation = ( (GlgGDataValue) ( (GlgDataPoint) pieB ).data_obj ).xf_value.y -
                                 ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj ).xf_value.y;
                    break;
                case 122:
                    zrotation = ( (GlgGDataValue) ( (GlgDataPoint) pieB ).data_obj ).xf_value.z -
                                 ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj ).xf_value.z;
                    break;
                default:
                    zrotation = 0;
                    break;
            }
            // On this early return both cached points are released, and the caller gets the
            // identity.
            if ( zrotation >= 0 )
            {
                if ( C != null )
                {
                    GlgUtil.FreeCacheObject( C, 3 );
                    C = null;
                }
                if ( pieC != null )
                {
                    GlgUtil.FreeCacheObject( pieC, 3 );
                    pieC = null;
                }
                return matrix;
            }
            else
            {
                C.x = 0;
                C.y = 0;
                C.z = 0;
                switch ( up_axis )
                {
                    case 120:
                    case 121:
                        C.z = 1;
                        break;
                    case 122:
                        C.y = 1;
                        break;
                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;
                }
            }
        }

        // Set before the entries are filled, so the later AroundPoint products treat the matrix as
        // a rotation.
        matrix.type = 4;

        // The current xf_values of A and B are saved, because both are used as scratch vectors
        // next: B holds B - A, and A holds the up-axis unit vector.
        temp_A = GlgUtil.NewPointCopy( ( (GlgGDataPoint) pieA ).xf_value );
        temp_B = GlgUtil.NewPointCopy( ( (GlgGDataPoint) pieB ).xf_value );

        ( (GlgGDataPoint) pieB ).xf_value.x = ( (GlgGDataValue) ( (GlgDataPoint) pieB ).data_obj ).xf_value.x -
                                              ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj ).xf_value.x;
        ( (GlgGDataPoint) pieB ).xf_value.y = ( (GlgGDataValue) ( (GlgDataPoint) pieB ).data_obj ).xf_value.y -
                                              ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj ).xf_value.y;
        ( (GlgGDataPoint) pieB ).xf_value.z = ( (GlgGDataValue) ( (GlgDataPoint) pieB ).data_obj ).xf_value.z -
                                              ( (GlgGDataValue) ( (GlgDataPoint) pieA ).data_obj ).xf_value.z;


        switch ( up_axis )
        {
            case 120:
                ( (GlgGDataPoint) pieA ).xf_value.x = 1.0;
                ( (GlgGDataPoint) pieA ).xf_value.y = 0.0;
                ( (GlgGDataPoint) pieA ).xf_value.z = 0.0;
                break;
            case 121:
                ( (GlgGDataPoint) pieA ).xf_value.x = 0.0;
                ( (GlgGDataPoint) pieA ).xf_value.y = 1.0;
                ( (GlgGDataPoint) pieA ).xf_value.z = 0.0;
                break;
            case 122:
                ( (GlgGDataPoint) pieA ).xf_value.x = 0.0;
                ( (GlgGDataPoint) pieA ).xf_value.y = 0.0;
                ( (GlgGDataPoint) pieA ).xf_value.z = 1.0;
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break;
        }

        // The angle is negated. The /180·π conversion below treats the GetVectorsAngle2 result as
        // degrees.
        zrotation = -GlgUtil.GetVectorsAngle2( pieA, pieB );

        ( (GlgGDataPoint) pieA ).xf_value.CopyFrom( temp_A );
        ( (GlgGDataPoint) pieB ).xf_value.CopyFrom( temp_B );

        if ( temp_A != null )
        {
            GlgUtil.FreeCacheObject( temp_A, 3 );
            temp_A = null;
        }
        if ( temp_B != null )
        {
            GlgUtil.FreeCacheObject( temp_B, 3 );
            temp_B = null;
        }

        // Degrees to radians; for example, 90 becomes π/2.
        zrotation = zrotation / 180.0 * Math.PI;

        double cos = Math.cos( zrotation );
        double one_min_cos = 1.0 - cos;
        double sin = Math.sin( zrotation );

        // Rotation around the unit axis C
        matrix.array [0][0] = cos + one_min_cos * C.x * C.x;
        matrix.array [0][1] = one_min_cos * C.x * C.y - C.z * sin;
        matrix.array [0][2] = one_min_cos * C.x * C.z + C.y * sin;

        matrix.array [1][0] = one_min_cos * C.y * C.x + C.z * sin;
        matrix.array [1][1] = cos + one_min_cos * C.y * C.y;
        matrix.array [1][2] = one_min_cos * C.y * C.z - C.x * sin;

        matrix.array [2][0] = one_min_cos * C.z * C.x - C.y * sin;
        matrix.array [2][1] = one_min_cos * C.z * C.y + C.x * sin;
        matrix.array [2][2] = cos + one_min_cos * C.z * C.z;

        // The rotation is re-centred so that the anchor point stays fixed.
        matrix.AroundPoint( anchor );

        if ( C != null )
        {
            GlgUtil.FreeCacheObject( C, 3 );
            C = null;
        }
        if ( pieC != null )
        {
            GlgUtil.FreeCacheObject( pieC, 3 );
            pieC = null;
        }
        return matrix;
    }

    /**
     * Overwrites only the diagonal and the translation column. The type and the off-diagonal
     * entries are left as they are, so the caller must make sure the type still matches, for
     * example type 3 for a pure scale-and-translate.
     */
    void mtSetTranslationAndScale( double tx, double ty, double tz,
                        double sx, double sy, double sz )
    {
        array[0][3] = tx;
        array[1][3] = ty;
        array[2][3] = tz;
        array[0][0] = sx;
        array[1][1] = sy;
        array[2][2] = sz;
    }

    /**
     * Prints the label, or "matrix" when the label is null, then one line per row to standard
     * output with entries separated by " : ".
     */
    public void PrintMatrix( String message )
    {
        String msg = message != null ? message : "matrix";
        System.out.println( msg + ":" );
        System.out.println( array[0][0] + " : " + array[0][1] + " : " + array[0][2] + " : " +
         array[0][3] );
        System.out.println( array[1][0] + " : " + array[1][1] + " : " + array[1][2] + " : " +
         array[1][3] );
        System.out.println( array[2][0] + " : " + array[2][1] + " : " + array[2][2] + " : " +
         array[2][3] );
        System.out.println( array[3][0] + " : " + array[3][1] + " : " + array[3][2] + " : " +
         array[3][3] );
    }

    /**
     * No attribute number is handled: every call reports an error and returns null.
     */
    public Object GetSpecAttribute( int attnum )
    {
        switch ( attnum )
        {
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }
        return null;
    }

    /**
     * No attribute number is handled: every call reports an error and returns false.
     */
    public boolean SetSpecAttribute( int attnum, Object attval )
    {
        switch ( attnum )
        {
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }
        return false;
    }

    /**
     * Only message type 36 is handled, by streaming through mtReadWrite, which returns 0. Every
     * other message returns 1.
     */
    public int SendMessage( GlgMessage msg )
    {
        switch ( msg.type )
        {
        case 36:
            return mtReadWrite( msg );

        default:
            break;
        }
        return 1;
    }

}
