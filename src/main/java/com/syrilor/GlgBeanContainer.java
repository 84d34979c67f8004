/*
 * A panel with no layout manager that hands every layout pass and every bounds change to the
 * bean's resize_viewport, passing true each time.
 */
package com.syrilor;

import javax.swing.JPanel;

/**
 * Content pane of GlgJBean: holds the drawing's widget and resizes the drawing on every layout
 * or bounds change, as GlgBean and GlgJLWBean do themselves.
 */
@SuppressWarnings( "serial" )
class GlgBeanContainer extends JPanel
{
    GlgJBean bean;

    GlgBeanContainer( GlgJBean bean )
    {
	super( null );
	this.bean = bean;
    }

    public void doLayout()
    {
	bean.resize_viewport( true );
    }

    public void setBounds( int x, int y, int width, int height )
    {
	// The base call runs first, so the panel already has its new bounds when the viewport is
	// resized.
	super.setBounds( x, y, width, height );
	bean.resize_viewport( true );
    }
}
