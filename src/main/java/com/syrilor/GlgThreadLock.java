/*
 * A reentrant lock whose Unlock releases one hold only when the calling thread owns it, so
 * unmatched Unlock calls do nothing.
 */
package com.syrilor;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The global lock taken by GlgObject.Lock and released by GlgObject.Unlock; a thread may take it
 * several times.
 */
@SuppressWarnings( "serial" )
class GlgThreadLock extends ReentrantLock
{
    void Lock()
    {
	lock();
    }

    /** Does nothing if the calling thread does not hold the lock. */
    void Unlock()
    {
	if( isHeldByCurrentThread() )
	  unlock();
    }
}
