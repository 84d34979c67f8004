package com.syrilor;

/**
*	Interface of a node that supplies a data sample.
*/

public interface GlgDataSampleNode {

	/**
	*	Returns the node's data sample.
	*/

	public GlgDataSample GetNodeDataSample();
}
