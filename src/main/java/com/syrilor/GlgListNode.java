/*
 * Doubly linked list node; init clears it for reuse, and its data is read as a data sample.
 */
package com.syrilor;

class GlgListNode implements GlgDataSampleNode
{
    GlgListNode next;
    GlgListNode prev;
    Object data;

    GlgListNode init()
    {
	next = null;
	prev = null;
	data = null;
	return this;
    }

    public GlgDataSample GetNodeDataSample()
    {
	return (GlgDataSample) data;
    }
}
