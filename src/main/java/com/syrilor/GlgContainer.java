/*
 * Callers reach these element operations by casting an object to this interface, then add, delete
 * or find elements by position or by a field key, and read the element count.
 */
package com.syrilor;

/** Element access of a container object (arrays, lists and objects holding them). */
interface GlgContainer {
    boolean Add( Object new_el, int index, int count, Object before, Object after );
    boolean Delete( int index, int which, Object get_el, boolean compare, Object before,
		    Object after );
    Object Find( Object get_el, int index, int which, Object before, int direction,
		 int boundary, boolean compare );
    Object FindBy( int field, int compare, Object key );
    int GetSizeI();
}
