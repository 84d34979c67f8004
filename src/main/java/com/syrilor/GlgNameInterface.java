/*
 * Lets a container match its elements by a name each element supplies.
 */
package com.syrilor;

/** An element that supplies the name containers search it by. */
interface GlgNameInterface {
    String GetSearchName();
}
