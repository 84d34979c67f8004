/*
 * Reads and writes the typed values of a saved object graph over a file, a URL, a jar resource or
 * a stream the caller supplies. It uses either a blank-separated text format or a binary format,
 * chosen by save_format. stOpenStream builds or reuses a GlgStream, sets up plain or gzip byte
 * streams for reading (mode 37) or writing (mode 36), and allocates the shared scratch buffer.
 * stOpenDataStream must follow before any binary reads or writes. The read and write methods pair
 * up by data type (1 object reference, 2 string, 3 int, 4 double) and record failures in the error
 * flag rather than throwing, and stCloseStream ends the session.
 */
package com.syrilor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds the per-session state that every read and write call shares: the open streams, the format
 * flags, the object table and one growable byte buffer. Every text-format read reuses that buffer,
 * so a token parsed into it is only valid until the next read.
 */
class GlgStream
{
    /**
     * Set from st_type only when a new stream is created; stOpenDataStream uses it to decide
     * whether to wrap the input side or the output side.
     */
    int mode;
    /**
     * A value of 1 selects the binary DataInput/DataOutput encoding; any other value, including
     * the default 2 set by stOpenStream, selects the text encoding of hex integers and decimal
     * doubles separated by blanks.
     */
    int save_format;
    int num_items;
    boolean suppress_errors;
    /**
     * compressed is true when gzip_input_stream or gzip_output_stream carries the data instead of
     * the buffered stream. error is sticky: reads and writes set it on failure and nothing here
     * clears it, so a caller can check it once after a batch of calls.
     */
    boolean compressed, error;
    /**
     * True when the caller's stream is an ObjectInputStream or ObjectOutputStream; such streams
     * are never gzip-wrapped by stOpenStream, and stCloseStream only flushes them.
     */
    boolean serialization;
    /**
     * Base for the relative object indexes written by WriteObject; starts at 0 on a new stream.
     */
    int object_count;
    GlgObject object_table;/* Table of GlgObjects referenced while
                          * files are loaded.  Its array is
                          * used directly.
                          */
    InputStream input_stream;
    /**
     * For writing, stOpenStream sets one of output_stream and gzip_output_stream, and for reading
     * one of input_stream and gzip_input_stream; every raw read or write tests the buffered one
     * first and falls back to the gzip one.
     */
    BufferedOutputStream output_stream;
    DataInputStream data_input_stream;
    DataOutputStream data_output_stream;
    GZIPInputStream gzip_input_stream;
    GZIPOutputStream gzip_output_stream;
    /**
     * Scratch buffer, 256 bytes at open, doubled by ReadSimpleString and ReadString when a token
     * or string reaches buffer_length; buffer_length always equals buffer.length.
     */
    byte[] buffer;
    int buffer_length;
    /**
     * path is the directory of the opened file or URL, "/" for a jar resource and null for a
     * caller stream. charset is the default that text-format strings use when no charset is
     * passed.
     */
    String path, charset;

    /**
     * stat_buf receives the single blank that follows each string in the text format, and
     * space_array is that blank, written after every text token; both are static and shared by all
     * instances.
     */
    static byte[] stat_buf = new byte[1], space_array = " ".getBytes();

    /**
     * Opens for reading when st_type is 37 and for writing when it is 36. src_type 0 is a file
     * name, 1 is a URL (or a jar resource when the name starts with '/'), and 2 is an InputStream
     * or OutputStream passed in src_or_dst. A null st makes a new GlgStream; a given st keeps its
     * fields and only gets new streams and a fresh buffer. On failure it reports through
     * GlgGlobal.ErrorHandler and returns null. The compressed flag only affects writing; reading
     * detects gzip by trying it.
     */
    static GlgStream stOpenStream( GlgStream st, int st_type, Object src_or_dst, int src_type, boolean compressed, String charset )
    {
        GZIPOutputStream gzip_output_stream;

        if( st == null )
        {
            st = new GlgStream();
            // New streams start in the text format.
            st.save_format = 2;
            st.num_items = 1;
            st.object_count = 0;
            st.mode = st_type;
            st.error = false;
        }


        switch( st_type )
        {
        case 37:
        {
            String filename_url = null;

            // Backslashes become forward slashes, so "dir\a.g" is opened as "dir/a.g"; this is
            // skipped for src_type 2 because src_or_dst is then a stream.
            if( src_type != 2 )
                filename_url = ( (String) src_or_dst ).replace( '\\', '/' );

            // At most two passes. Pass 0 opens the source and tries to read it as gzip; if that
            // fails, the source is closed and pass 1 reopens it uncompressed. Setting i to 2 ends
            // the loop after the current pass.
            for( int i = 0; i < 2; i++ )
            {
                InputStream source_stream = null;

                switch( src_type )
                {
                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                    break;

                case 0:
                    try
                    {
                        source_stream = new FileInputStream( filename_url );
                    }
                    catch( FileNotFoundException ex )
                    {
                        GlgGlobal.ErrorHandler( "Can't open <" + filename_url + "> file for reading.", 2, null );
                        return null;
                    }
                    catch( java.lang.SecurityException ex2 )
                    {
                        GlgGlobal.ErrorHandler( "Security Exception opening <" + filename_url + "> file.", 2, null );
                        return null;
                    }
                    
                    st.path = GlgUtil.GetPath( filename_url );

                    break;

                case 1:
                {
                    // A leading '/' means a class-path resource found through GlgStream's class;
                    // anything else is parsed as a full URL, and a malformed one is reported and
                    // returns null.
                    if( filename_url.startsWith( "/" ) )
                    {
                        source_stream = GlgStream.class.getResourceAsStream( filename_url );
                        
                        if( source_stream == null )
                        {
                            GlgGlobal.ErrorHandler( "Bad jar resource: <" + filename_url + ">.", 2, null );
                            return null;
                        }
                    }
                    else
                    {
                        URL url;

                        try
                        {
                            url = new URL( filename_url );
                        }
                        catch( MalformedURLException e )
                        {
                            GlgGlobal.ErrorHandler( "Bad URL: " + filename_url, 2, null );
                            return null;
                        }

                        source_stream = GlgUtil.OpenURLStream( url, "URL", filename_url, true );

                        if( source_stream == null )
                            return null;
                    }

                    // Jar resources get "/" as their path; URLs get their directory from
                    // GlgUtil.GetURLPath.
                    if( filename_url.startsWith( "/" ) )
                        st.path = "/";
                    else
                        st.path = GlgUtil.GetURLPath( filename_url );

                    break;
                }

                case 2:
                    st.serialization = src_or_dst instanceof ObjectInputStream;
                    source_stream = (InputStream) src_or_dst;

                    if( source_stream == null )
                    {
                        GlgGlobal.ErrorHandler( "Null InputStream", 2, null );
                        return null;
                    }

                    // A caller stream cannot be reopened, so gzip is tried only when it is not an
                    // ObjectInputStream and GlgUtil.GetCompressFormat() returns true; otherwise i
                    // becomes 2 and this single pass reads it uncompressed.
                    if( st.serialization || GlgUtil.GetCompressFormat() == false )
                        i = 2;

                    st.path = null;
                    break;
                }

                /* Try a gzip stream first; on failure, reopen the
                 * source as an uncompressed stream.
                 */
                if( i == 0 )
                {
                    boolean corrupted = false;

                    try
                    {
                        // GZIPInputStream's constructor reads the gzip header at once, so an
                        // IOException here means the data is not gzip or cannot be read.
                        st.gzip_input_stream = new GZIPInputStream( source_stream );
                    }
                    catch( java.io.IOException e )
                    {
                        st.gzip_input_stream = null;
                        corrupted = true;
                    }

                    if( corrupted == false )
                    {
                        st.compressed = true;
                        i = 2;
                    }
                    else
                    {
                        // The source is closed so the next pass can reopen it by name and start
                        // from its first byte; a caller stream has no second pass, so it is
                        // reported as corrupted gzip instead.
                        try
                        {
                            source_stream.close();
                        }
                        catch( java.io.IOException e2 ) { }

                        if( src_type == 2 )
                        {
                            GlgGlobal.ErrorHandler( "Corrupted gzip stream.", 2, null );
                            return null;
                        }
                    }
                }
                else
                {
                    st.compressed = false;
                    // Uncompressed input is wrapped in a BufferedInputStream so that the
                    // byte-at-a-time reads of ReadSimpleString and ReadString do not each reach
                    // the source.
                    st.input_stream = new BufferedInputStream( source_stream );
                }
            }

            break;
        }

        case 36:
        {
            gzip_output_stream = null;
            BufferedOutputStream buffered_output_stream = null;

            switch( src_type )
            {
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break;

            case 0:
            {
                FileOutputStream output_file_stream;

                try
                {
                    output_file_stream = new FileOutputStream( (String) src_or_dst );
                }
                catch( java.io.IOException ex )
                {
                    GlgGlobal.ErrorHandler( "Can't open file <" + (String) src_or_dst + "> for writing.", 2, null );
                    return null;
                }
                catch( java.lang.SecurityException ex2 )
                {
                    GlgGlobal.ErrorHandler( "Security Exception opening file <" + (String) src_or_dst + "> for writing.", 2, null );
                    return null;
                }

                buffered_output_stream = new BufferedOutputStream( output_file_stream );
                break;
            }

            case 2:
                st.serialization = src_or_dst instanceof ObjectOutputStream;
                buffered_output_stream = new BufferedOutputStream( (OutputStream) src_or_dst );

                if( buffered_output_stream == null )
                {
                    GlgGlobal.ErrorHandler( "Null OutputStream.", 2, null );
                    return null;
                }

                // A serialization stream overrides the caller's compressed flag, so an
                // ObjectOutputStream is written uncompressed.
                if( st.serialization )
                    compressed = false;
                break;
            }

            if( compressed )
            {
                try
                {
                    // The gzip layer sits on top of the buffered stream. If the header cannot be
                    // written, the buffered stream, and with it the file or caller stream, is
                    // closed and null is returned.
                    gzip_output_stream = new GZIPOutputStream( buffered_output_stream );
                }
                catch( java.io.IOException e )
                {
                    if( src_type != 2 )
                        GlgGlobal.ErrorHandler( "Can't write file <" + (String) src_or_dst + ">.", 2, null );
                    else
                        GlgGlobal.ErrorHandler( "Can't write stream.", 2, null );

                    try
                    {
                        buffered_output_stream.close();
                    }
                    catch( java.io.IOException e2 ) { }

                    return null;
                }

                st.gzip_output_stream = gzip_output_stream;
                st.compressed = true;
            }
            else
            {
                st.compressed = false;
                st.output_stream = buffered_output_stream;
            }

            break;
        }

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }

        // Runs on every successful open, so a reused st also gets a new 256-byte buffer.
        st.buffer = new byte[256];
        st.buffer_length = 256;

        return st;
    }


    /**
     * Must be called after stOpenStream and before any save_format 1 read or write, because those
     * go through data_input_stream or data_output_stream. It wraps whichever of the buffered or
     * gzip streams was opened; text-format calls do not need it.
     */
    void stOpenDataStream()
    {
        switch( mode )
        {
        case 36:
            if( output_stream != null )
                data_output_stream = new DataOutputStream( output_stream );
            else
                data_output_stream = new DataOutputStream( gzip_output_stream );
            break;

        case 37:
            if( input_stream != null )
                data_input_stream = new DataInputStream( input_stream );
            else
                data_input_stream = new DataInputStream( gzip_input_stream );
            break;

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;
        }
    }


    /**
     * Returns false if any flush or close throws, and true otherwise. Serialization streams belong
     * to the caller and are only flushed, never closed.
     */
    boolean stCloseStream()
    {
        try
        {
            if( serialization )
            {
                if( save_format == 1 )
                {
                    if( data_output_stream != null )
                        data_output_stream.flush();
                }
                else
                {
                    if( output_stream != null )
                        output_stream.flush();
                }

                if( gzip_output_stream != null )
                {
                    GlgGlobal.ErrorHandler( "Unexpected compressed stream in serialization", 2, null );
                    /* Finish with flush() and finish() but not with
                     * close(): the underlying stream is left open.
                     */
                    gzip_output_stream.flush();
                    gzip_output_stream.finish();
                }

                return true;
            }

            // In the binary format, closing a data stream also closes the stream it wraps; in the
            // text format the buffered and gzip streams are closed directly.
            if( save_format == 1 )
            {
                if( data_input_stream != null )
                    data_input_stream.close();

                if( data_output_stream != null )
                    data_output_stream.close();
            }
            else
            {
                if( input_stream != null )
                    input_stream.close();

                if( gzip_input_stream != null )
                    gzip_input_stream.close();

                if( output_stream != null )
                    output_stream.close();

                if( gzip_output_stream != null )
                    gzip_output_stream.close();
            }
        }
        catch( java.io.IOException ex )
        {
            return false;
        }

        return true;
    }

    /**
     * Reports msg unless suppress_errors is set, and marks the stream failed in either case.
     */
    void stGiveStreamError( String msg )
    {
        if( suppress_errors == false )
            GlgGlobal.ErrorHandler( msg, 2, null );
        error = true;
    }

    /**
     * The binary format reads an 8-byte double. The text format reads one token and parses it by
     * hand: an optional sign, integer digits into val, digits after '.' into fraction with divisor
     * growing by 10 per digit, then an optional exponent. For "-12.5e2", val is 12, fraction 5 and
     * divisor 10, giving 12.5, then -12.5, and exponent 2 makes -1250. A stray character sets
     * error and returns 0; an empty token returns 0 without error.
     */
    double ReadDouble()
    {
        double val = 0.;
        double fraction = 0;
        double divisor = 1.;
        int size, sign, i;
        int exponent = 0;
        int exp_sign = 1;
        int exp_index = -1;
        boolean decimal_part = true;

        if( save_format == 1 )
        {
            try
            {
                return data_input_stream.readDouble();
            }
            catch( IOException ex )
            {
                error = true;
                return 0.;
            }
        }

        size = ReadSimpleString();

        if( size == 0 )
            return 0.;

        // WriteDouble writes whole values without ".0", so zero arrives as the token "0" and is
        // returned without parsing.
        if( size == 1 && buffer[0] == '0' )
            return 0.;

        i = 0;

        switch( buffer[0] )
        {
        case '-':
            sign = -1;
            i = 1;
            break;

        case '+':
            sign = 1;
            i = 1;
            break;

            /* Quickly skip 'NaN' value. */
        case 'N':
            // WriteDouble writes NaN as "NaN", which is read back as 0 with a console warning. Any
            // other token starting with 'N' falls through and fails in the digit loop.
            if( size == 3 && buffer[1] == 'a' && buffer[2] == 'N' )
            {
                System.out.println( "Warning: NaN value." );
                return 0.;
            }

            /* Else, fall through: */
        default:
            sign = 1;
            break;
        }

        for( ; i < size; i++ )
        {
            switch( buffer[i] )
            {
            case '.':
                decimal_part = false;
                break;

            case 'E':
            case 'e':
                exp_index = i;

                /* The rest of the string, possibly starting with '+' or '-',
                 * is the exponent.  Break out and parse it separately.
                 */
                i = size;
                break;

            default:

                /* Add decimal digits; any other character is an error. */
                if( buffer[i] < '0' || buffer[i] > '9' )
                {
                    error = true;
                    return 0.;
                }
                else
                {
                    int digit = buffer[i] - '0';

                    if( decimal_part )
                        val = val * 10.0 + digit;
                    else
                    {
                        fraction = fraction * 10.0 + digit;
                        divisor *= 10.0;
                    }
                }

                break;
            }
        }

        // The fraction is added once after the loop, so "3.25" gives 3 + 25/100.
        val += fraction / divisor;
        val *= sign;

        if( exp_index != -1 )
        {
            exp_index++;    /* bypass 'E' */

            switch( buffer[exp_index] )
            {
            case '-':
                exp_sign = -1;
                exp_index++;
                break;

            case '+':
                exp_sign = 1;
                exp_index++;
                break;
            }

            for( i = exp_index; i < size; i++ )
            {
                int dgt = Character.digit( (char) buffer[i], 10 );

                /* Return error if the parsed value is not completely numeric.
                 */
                if( dgt == -1 )
                {
                    error = true;
                    return 0.;
                }

                exponent = exponent * 10 + dgt;
            }

            exponent *= exp_sign;
        }

        // The exponent is applied one power of ten per step, so "1e-3" divides by 10 three times.
        if( exponent != 0 )
        {
            double factor = 1.;
            int exp;

            if( exponent > 0 )
            {
                for( exp = 0; exp < exponent; exp++ )
                    factor *= 10.;
            }
            else
            {
                for( exp = 0; exp < -exponent; exp++ )
                    factor /= 10.;
            }

            val *= factor;
        }

        return val;
    }


    /**
     * In the text format a byte is stored as a hex int token and narrowed, so "fffffffe" reads
     * back as -2.
     */
    byte ReadByte()
    {
        if( save_format == 1 )
        {
            try
            {
                return data_input_stream.readByte();
            }
            catch( IOException ex )
            {
                error = true;
                return 0;
            }
        }

        return (byte) ReadInt();
    }


    /**
     * The binary format reads 4 big-endian bytes. The text format reads a hex token with an
     * optional sign, so "-1f" gives -31. Negative values written by WriteInt appear as
     * two's-complement hex such as "ffffffff", and val*16+dgt wraps in int arithmetic to -1, so
     * they round-trip. A non-hex character sets error and returns 0; a missing token returns 0
     * without error.
     */
    int ReadInt()
    {
        if( save_format == 1 )
        {
            try
            {
                return data_input_stream.readInt();
            }
            catch( IOException ex )
            {
                error = true;
                return 0;
            }
        }

        int val = 0;
        int size, sign, i;

        size = ReadSimpleString();

        if( size == 0 )
            return 0;

        i = 0;

        switch( buffer[0] )
        {
        default:
            sign = 1;
            break;

        case '-':
            sign = -1;
            i = 1;
            break;

        case '+':
            sign = 1;
            i = 1;
            break;
        }

        for( ; i < size; i++ )
        {
            int dgt = Character.digit( (char) buffer[i], 16 );

            /* Return error if the parsed value is not completely numeric.
             */
            if( dgt == -1 )
            {
                error = true;
                return 0;
            }

            val = val * 16 + dgt;
        }

        return val * sign;
    }

    /**
     * Reads a length written by WriteInt, then that many raw bytes. Length 0 means null and -1
     * means the empty string, matching WriteString; lengths below -1 set error. The length counts
     * encoded bytes, not chars, so multi-byte characters arrive whole.
     */
    String ReadString( String charset )
    {
        int size = ReadInt();

        if( size == 0 )
            return null;
        if( size == -1 )
            return "";
        if( size < -1 )
        {
            error = true;
            return null;
        }

        try
        {
            int actual_read = 0;

            // Bytes are read one at a time into buffer, which doubles when full, so a 300-byte
            // string grows the 256-byte buffer to 512. In the text format, ReadSimpleString has
            // already consumed the blank after the length, so the first byte here belongs to the
            // string.
            for( int i = 0; i < size; i++ )
            {
                /* Grow the buffer as the data arrives. */
                if( i == buffer_length )
                {
                    byte[] new_buffer = new byte[buffer_length * 2];

                    for( int k = 0; k < buffer_length; k++ )
                        new_buffer[k] = buffer[k];

                    buffer = new_buffer;
                    buffer_length *= 2;
                }

                if( save_format == 1 )
                    actual_read = data_input_stream.read( buffer, i, 1 );
                else
                {
                    if( input_stream != null )
                        actual_read = input_stream.read( buffer, i, 1 );
                    else
                        actual_read = gzip_input_stream.read( buffer, i, 1 );
                }

                if( actual_read < 1 )
                    break;
            }

            // If the stream ended early, actual_read is below 1, so a truncated string is an error
            // rather than a short result.
            if( actual_read < 1 )
            {
                error = true;
                return null;
            }

            /* In the text format, each string is followed by an extra
             * blank - read it now.
             */
            if( save_format != 1 )
            {
                if( input_stream != null )
                    input_stream.read( stat_buf, 0, 1 );
                else
                    gzip_input_stream.read( stat_buf, 0, 1 );
            }

            // The charset argument is overridden here, so the binary format always decodes UTF-8;
            // the text format falls back to the stream's charset, then to the platform default.
            if( save_format == 1 )
                charset = "UTF-8";
            else if( charset == null )
                charset = this.charset;

            if( charset == null )
                return new String( buffer, 0, size );
            else
                return new String( buffer, 0, size, charset );
        }

        catch( java.io.UnsupportedEncodingException uee )
        {
            GlgGlobal.ErrorHandler( "UnsupportedEncodingException using charset: <" + charset + ">", 2, null );
            error = true;
            return null;
        }


        catch( IOException ex )
        {
            error = true;
        }

        return null;
    }

    /* Read simple string, terminated with blank, '\n', '\r', 0 or the
     * end of the stream.  Such 'simple' strings are used for numeric
     * types in the text format.  Returns the string's length.
     */
    int ReadSimpleString()
    {
        // Reads through input_stream or gzip_input_stream, never through the data streams, so it
        // serves only the text format.
        int i = 0;

        int read_size = 0;
        // Seeding buffer[0] with 0 makes the skip loop read at least one byte. At end of stream
        // read_size becomes -1 and both loops stop, so an exhausted stream returns 0; an
        // IOException also returns 0 and sets error.
        buffer[0] = 0;

        try
        {
            /* Skip leading separators, but stop reading if stream ended.
             */
            while( read_size != -1 && ( buffer[0] == ' ' || buffer[0] == '\n' || buffer[0] == '\r' || buffer[0] == 0 ) )
            {
                if( input_stream != null )
                    read_size = input_stream.read( buffer, 0, 1 );
                else
                    read_size = gzip_input_stream.read( buffer, 0, 1 );
            }

            /* Read until a separator, growing the buffer as needed.
             */
            while( read_size != -1 && buffer[i] != ' ' && buffer[i] != '\n' && buffer[i] != '\r' && buffer[i] != 0 )
            {
                // The terminating separator is read into buffer[i] but not counted. After "1a "
                // the buffer holds '1', 'a', ' ' and 2 is returned, and the blank is gone from the
                // stream.
                i++;

                if( i == buffer_length )
                {
                    byte[] new_buffer = new byte[buffer_length * 2];

                    for( int k = 0; k < buffer_length; k++ )
                        new_buffer[k] = buffer[k];

                    buffer = new_buffer;
                    buffer_length *= 2;
                }

                if( input_stream != null )
                    read_size = input_stream.read( buffer, i, 1 );
                else
                    read_size = gzip_input_stream.read( buffer, i, 1 );
            }
        }
        catch( java.io.IOException ex )
        {
            error = true;
            i = 0;
        }

        return i;
    }

    /**
     * Reads an int index into object_table's array, where 0 stands for null. An index outside the
     * array sets error and returns null; an index whose slot is still empty is reported, and that
     * null is returned without setting error.
     */
    GlgObject ReadObject()
    {
        int index = ReadInt();

        if( index != 0 )
        {
            if( index < 0 || index >= ( (GlgVector) object_table ).array.length )
            {
                GlgGlobal.ErrorHandler( "Wrong object sequence: corrupt file?", 2, null );
                error = true;
                return null;
            }

            if( ( (GlgVector) object_table ).array[index] == null )
                GlgGlobal.ErrorHandler( "Wrong object sequence: corrupt file?", 2, null );

            return (GlgObject) ( (GlgVector) object_table ).array[index];
        }

        return null;
    }

    /**
     * Reads one value in the form WriteTyped writes it: 1 is an object from object_table, 2 a
     * string in the stream's charset, and 3 and 4 are boxed through GlgUtil.
     */
    Object ReadTyped( int data_type )
    {
        switch( data_type )
        {
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return null;

        case 1:
            return ReadObject();

        case 2:
            return ReadString( charset );

        case 3:
            return GlgUtil.NewIntegerValue( ReadInt() );

        case 4:
            return GlgUtil.NewDoubleValue( ReadDouble() );
        }
    }

    /**
     * Fills size elements in order and allocates a new array when array is null; a given array
     * needs at least size slots. Ints and doubles are stored boxed, unlike ReadArray2. An unknown
     * data_type is reported and the array is returned unfilled.
     */
    Object[] ReadArray( Object[] array, int size, int data_type )
    {
        if( array == null )
            array = new Object[size];

        switch( data_type )
        {
        case 1:
            for( int i = 0; i < size; i++ )
                array[i] = ReadObject();
            break;

        case 2:
            for( int i = 0; i < size; i++ )
                array[i] = ReadString( charset );
            break;

        case 3:
            for( int i = 0; i < size; i++ )
                array[i] = GlgUtil.NewIntegerValue( ReadInt() );
            break;

        case 4:
            for( int i = 0; i < size; i++ )
                array[i] = GlgUtil.NewDoubleValue( ReadDouble() );
            break;

        default:
            GlgGlobal.ErrorHandler( "Wrong ReadWrite type.", 1, null );
            break;
        }

        return array;
    }

    /**
     * Reads dim1 rows of dim2 values, row by row, in the order WriteArray2 writes them. A null
     * array is allocated to match data_type, so ints and doubles come back as int[][] and
     * double[][]; a given array must already have that type or the cast fails.
     */
    Object ReadArray2( Object array, int dim1, int dim2, int data_type )
    {
        int i, j;

        switch( data_type )
        {
        case 1:
            if( array == null )
                array = new Object[dim1][dim2];

            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    ( (Object[][]) array )[i][j] = ReadObject();
            break;

        case 2:
            if( array == null )
                array = new String[dim1][dim2];

            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    ( (String[][]) array )[i][j] = ReadString( charset );
            break;

        case 3:
            if( array == null )
                array = new int[dim1][dim2];

            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    ( (int[][]) array )[i][j] = ReadInt();
            break;

        case 4:
            if( array == null )
                array = new double[dim1][dim2];

            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    ( (double[][]) array )[i][j] = ReadDouble();
            break;

        default:
            GlgGlobal.ErrorHandler( "Wrong ReadWrite type.", 1, null );
            break;
        }

        return array;
    }

    /**
     * Writes datum in the form ReadTyped reads it. Data types 3 and 4 expect GlgInteger and
     * GlgDouble wrappers and write their ivalue or dvalue; strings always use the stream's
     * charset.
     */
    void WriteTyped( Object datum, int data_type )
    {
        switch( data_type )
        {
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;

        case 1:
            WriteObject( (GlgObject) datum );
            break;

        case 2:
            WriteString( (String) datum, null );
            break;

        case 3:
            WriteInt( ( (GlgInteger) datum ).ivalue );
            break;

        case 4:
            WriteDouble( ( (GlgDouble) datum ).dvalue );
            break;
        }
    }


    void WriteSimpleString( String val, boolean latin1, String charset )
    {
        /* In the text format, latin1 strings are copied into the
         * stream's buffer and written without a length prefix.
         */
        byte[] encoding = null;
        int size = 0;

        // The binary form is an int byte count followed by the bytes: UTF-8, or for latin1 the low
        // byte of each char via writeBytes. It has no trailing blank, unlike the text form.
        if( save_format == 1 )
        {
            try
            {
                if( !latin1 )
                    encoding = val.getBytes( "UTF-8" );
                else
                    encoding = val.getBytes( "US-ASCII" );
            }
            catch( UnsupportedEncodingException uee )
            {
                GlgGlobal.ErrorHandler( "Can't encode UTF-8", 1, null );
                error = true;
                encoding = val.getBytes();
            }

            size = encoding.length;
            WriteInt( size );

            try
            {
                if( latin1 )
                    data_output_stream.writeBytes( val );
                else
                    data_output_stream.write( encoding, 0, size );
            }
            catch( java.io.IOException ex )
            {
                error = true;
            }
        }
        else
        {
            if( !latin1 )
            {
                if( charset == null )
                    charset = this.charset;

                try
                {
                    if( charset == null )
                        encoding = val.getBytes();
                    else
                        encoding = val.getBytes( charset );
                }

                catch( UnsupportedEncodingException uee )
                {
                    GlgGlobal.ErrorHandler( "UnsupportedEncodingException using charset: <" + charset + ">", 2, null );
                    error = true;
                    encoding = val.getBytes();
                }

                // Non-latin1 text strings get a hex byte-count token before their bytes, which is
                // the form ReadString expects.
                size = encoding.length;
                WriteInt( size );
            }
            else
            {
                // Casting a char to byte keeps only its low 8 bits; every latin1 caller in this
                // class passes ASCII number tokens.
                int val_len = val.length();

                encoding = buffer;

                for( int i = 0; i < val_len; i++ )
                    encoding[i] = (byte) val.charAt( i );

                size = val_len;
            }

            try
            {
                if( output_stream != null )
                    output_stream.write( encoding, 0, size );
                else
                    gzip_output_stream.write( encoding, 0, size );

                // The trailing blank is the separator ReadSimpleString stops at, and ReadString
                // skips it after a string.
                if( output_stream != null )
                    output_stream.write( space_array, 0, 1 );
                else
                    gzip_output_stream.write( space_array, 0, 1 );
            }
            catch( java.io.IOException ex )
            {
                error = true;
            }
        }
    }


    /**
     * The text format writes a hex token, for example 255 as "ff " and -1 as "ffffffff ", which
     * ReadInt parses back.
     */
    void WriteInt( int value )
    {
        if( save_format == 1 )
        {
            try
            {
                data_output_stream.writeInt( value );
            }
            catch( IOException ex )
            {
                error = true;
            }
        }
        else
            WriteSimpleString( Integer.toHexString( value ), true, "US-ASCII" );
    }

    /**
     * Integer.toHexString widens the byte with its sign, so (byte) -2 is written as "fffffffe" and
     * ReadByte narrows it back to -2.
     */
    void WriteByte( byte value )
    {
        if( save_format == 1 )
        {
            try
            {
                data_output_stream.writeByte( value );
            }
            catch( IOException ex )
            {
                error = true;
            }
        }
        else
            WriteSimpleString( Integer.toHexString( value ), true, "US-ASCII" );
    }

    /**
     * Text tokens come from Double.toString, such as "2.5", "1.0E10" or "NaN"; ReadDouble parses
     * the first two, and reads NaN back as 0.
     */
    void WriteDouble( double value )
    {
        if( save_format == 1 )
        {
            try
            {
                data_output_stream.writeDouble( value );
            }
            catch( IOException ex )
            {
                error = true;
            }
        }
        else
        {
            // Double.toString(3.0) is "3.0", which is written as "3".
            String native_representation = Double.toString( value );

            /* Drop a trailing ".0", so whole values are written
             * like integers.
             */
            if( native_representation.endsWith( ".0" ) )
                native_representation = native_representation.substring( 0, native_representation.length() - 2 );

            WriteSimpleString( native_representation, true, "US-ASCII" );
        }
    }

    /**
     * The char length only selects the case. For non-empty strings WriteSimpleString writes the
     * encoded byte count, which may differ from value.length().
     */
    void WriteString( String value, String charset )
    {
        int length;

        if( value == null )
            length = 0;
        else
        {
            length = value.length();

            if( length == 0 )
                length = -1;
        }

        /* null and empty strings are written as 0 and -1.
         */
        if( length == -1 || length == 0 )
            WriteInt( length );
        else
            WriteSimpleString( value, false, charset );
    }

    /**
     * Writes 0 for null, otherwise object_count minus the object's sequence_number; with
     * object_count 10 and sequence_number 7 the index written is 3.
     */
    void WriteObject( GlgObject object )
    {
        int index = 0;

        if( object != null )
        {
            int sequence_number = object.sequence_number;

            /* Index 0 stands for a null object; others are
             * relative to object_count.
             */
            index = object_count - sequence_number;
        }

        WriteInt( index );
    }


    /**
     * Mirrors ReadArray element by element. Data type 10 ignores array and writes size zero ints.
     */
    void WriteArray( Object[] array, int size, int data_type )
    {
        int i;

        switch( data_type )
        {
        case 1:
            for( i = 0; i < size; i++ )
                WriteObject( (GlgObject) array[i] );
            break;

        case 2:
            for( i = 0; i < size; i++ )
                WriteString( (String) array[i], null );
            break;

        case 3:
            for( i = 0; i < size; i++ )
                WriteInt( ( (GlgInteger) array[i] ).ivalue );
            break;

        case 4:
            for( i = 0; i < size; i++ )
                WriteDouble( ( (GlgDouble) array[i] ).dvalue );
            break;

        case 10:
            for( i = 0; i < size; i++ )
                WriteInt( 0 );
            break;

        default:
            GlgGlobal.ErrorHandler( "Wrong ReadWrite type.", 1, null );
            break;
        }
    }


    /**
     * Mirrors ReadArray2 row by row; array must be Object[][], String[][], int[][] or double[][]
     * to match data_type.
     */
    void WriteArray2( Object array, int dim1, int dim2, int data_type )
    {
        int i, j;

        switch( data_type )
        {
        case 1:
            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    WriteObject( (GlgObject) ( (Object[][]) array )[i][j] );
            break;

        case 2:
            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    WriteString( ( (String[][]) array )[i][j], null );
            break;

        case 3:
            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    WriteInt( ( (int[][]) array )[i][j] );
            break;

        case 4:
            for( i = 0; i < dim1; i++ )
                for( j = 0; j < dim2; j++ )
                    WriteDouble( ( (double[][]) array )[i][j] );
            break;

        default:
            GlgGlobal.ErrorHandler( "Wrong ReadWrite type.", 1, null );
            break;
        }
    }

}
