package com.syrilor;

/** A container that holds its own storage. */
interface GlgBasicContainer {
    /** Drops the elements, keeping n_elem slots. */
    void FlushI( int n_elem );
}
