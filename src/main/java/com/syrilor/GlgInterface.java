/*
 * Per-class hooks that GlgObject.obSendMessage falls back to for each class's own messages and
 * attributes.
 */
package com.syrilor;

/** Per-class handling of specific attributes and messages. */
interface GlgInterface {
    Object GetSpecAttribute( int attr_type );
    boolean SetSpecAttribute( int attr_type, Object value );
    int SendMessage( GlgMessage msg );
}
