/*
 * Tests a chart built in code: samples pushed through named resources are plotted, scroll the time
 * axis, show a legend, tooltips and annotations, and are trimmed to a buffer size. Show builds the
 * chart and shows it in a 400 by 400 lightweight bean, filling the fields vp, chart, bean and
 * frame that Push and Paint then use, so every test calls Show first and disposes the frame in
 * finally. Checks count pixels in boxes worked out from the chart area's known geometry: x 70 to
 * 370 spans the 10-second axis at 30 pixels per second, and y 350 to 30 spans the value range.
 */
package com.syrilor;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** A chart in a bean plots the values pushed through its resources. */
public class ChartTest {
    /**
     * Reuses DrawTest's colours so that Count compares the same 24-bit values.
     */
    static final int RED = DrawTest.RED, BLUE = DrawTest.BLUE, WHITE = DrawTest.WHITE, GREEN = DrawTest.GREEN;
    /**
     * Each test overwrites these through Show; nothing resets them between tests.
     */
    GlgViewport vp;
    GlgChart chart;
    GlgJLWBean bean;
    JFrame frame;

    @BeforeClass
    public static void init() {
	// Runs once before any test in the class, ahead of the first object being built.
	GlgObject.Init();
    }

    /**
     * A chart from pixel (20, 20) to (380, 380) of a 400 by 400 bean: its area runs from x 70 to
     * 370 and y 30 to 350. A red plot "Plot#0" with a 0 to 10 range on a time axis 10 seconds
     * long, a blue level line at 80 of 0 to 100 and a legend at the top right.
     */
    void Show() throws Exception {
	Show( false );
    }

    /**
     * copy: the chart shown is a CloneObject copy of it with a green annotation at time 1005,
     * value 5 and a "$ChartTooltip" tooltip action, in a viewport that processes tooltips.
     */
    void Show( boolean copy ) throws Exception {
	chart = Chart();
	GlgChartArea area = (GlgChartArea)chart.chart_area;
	// The annotation and tooltip action are added to the original before CloneObject, and from
	// then on the chart field refers to the copy, so everything the test checks is the copy.
	if( copy ) {
	    GlgAnnotation note = new GlgAnnotation();
	    note.type = 1;
	    DrawTest.D( note.position_x, 1005 );
	    // Value 50 of the annotation's 0 to 100 range and value 5 of the plot's 0 to 10 range both
	    // map to y 190.
	    DrawTest.D( note.position_y, 50 );
	    DrawTest.Color( ((GlgMarker)note.marker_obj).fill_color_obj, GREEN );
	    DrawTest.D( ((GlgMarker)note.marker_obj).size_obj, 9 );
	    ((GlgContainer)area.annotation_array).Add( note, 0, 0, null, null );
	    // A fresh array replaces any actions, holding the single tooltip action.
	    chart.actions = new GlgDynArray( 0, 0, 0 );
	    ((GlgContainer)chart.actions).Add( SelectTest.Action( 1, 1, "$ChartTooltip" ), 0, 0, null, null );
	    chart = (GlgChart)chart.CloneObject( 1 );
	}
	vp = DrawTest.Viewport( chart );
	// Only the copy's viewport gets this setting, which the mouse tooltip test relies on.
	if( copy )
	    vp.process_mouse = 2;

	CountDownLatch ready = new CountDownLatch( 1 );
	// The bean field is assigned before the frame is shown, so the ready callback and later Paint
	// calls use the same bean.
	bean = new GlgJLWBean() { public void ReadyCallback( GlgObject v ) { ready.countDown(); } };
	bean.SetDrawingObject( vp );
	frame = BeanTest.Show( bean, 400, 400 );
	assertTrue( ready.await( 10, TimeUnit.SECONDS ) );
    }

    /** The chart that Show shows, named "Chart", its X axis titled "Time" below its labels. */
    static GlgChart Chart() {
	GlgChart chart = new GlgChart();
	chart.name = "Chart";
	// Trace: pixel (20, 380) becomes world (20 × 5 - 1000, 1000 - 380 × 5) = (-900, -900), and
	// (380, 20) becomes (900, 900).
	DrawTest.At( chart.point1_obj, 20, 380 );
	DrawTest.At( chart.point2_obj, 380, 20 );
	GlgChartArea area = (GlgChartArea)chart.chart_area;
	// With the grid off, no grid lines fall inside the boxes the tests count.
	DrawTest.D( area.draw_grid, 0 );
	GlgAxis x_axis = (GlgAxis)chart.x_axis;
	x_axis.axis_label = new GlgText( "Time", 1 );
	x_axis.axis_label_position = GlgText.NewD( 0x20 );
	DrawTest.D( ((GlgText)x_axis.axis_label).anchoring_obj, 0x10 );
	GlgPlot plot = new GlgPlot();
	// The chart name and plot name form the path "Chart/Plots/Plot#0/..." that Push writes
	// through.
	plot.name = "Plot#0";
	DrawTest.Color( ((GlgLineAttr)plot.line_obj).edge_color_obj, RED );
	DrawTest.D( ((GlgLineAttr)plot.line_obj).line_width_obj, 2 );
	((GlgContainer)area.plot_array).Add( plot, 0, 0, null, null );
	GlgLevelLine level = new GlgLevelLine();
	DrawTest.D( level.range_obj, 80 );
	DrawTest.Color( ((GlgLineAttr)level.line_obj).edge_color_obj, BLUE );
	((GlgContainer)area.level_array).Add( level, 0, 0, null, null );
	GlgLegend legend = new GlgLegend();
	// The tooltip test counts the legend in this box, 250 to 370 by 40 to 80.
	DrawTest.At( legend.point1_obj, 250, 40 );
	DrawTest.At( legend.point2_obj, 370, 80 );
	((GlgContainer)chart.legend_container).Add( legend, 0, 0, null, null );
	return chart;
    }

    /** Pushes value at time t into the plot through its resources and updates. */
    void Push( double t, double value, boolean update ) throws Exception {
	Push( vp, t, value, update );
    }

    /**
     * Static so that any viewport can be fed. Time and value are set in one event-thread task, so
     * no paint can fall between them, and an Update only when asked lets several samples go in
     * with a single redraw; an unknown resource path fails the assertion.
     */
    static void Push( GlgViewport vp, double t, double value, boolean update ) throws Exception {
	SwingUtilities.invokeAndWait( () -> {
		assertTrue( vp.SetDResource( "Chart/Plots/Plot#0/TimeEntryPoint", t ) );
		assertTrue( vp.SetDResource( "Chart/Plots/Plot#0/ValueEntryPoint", value ) );
		if( update )
		    vp.Update();
	    } );
    }

    BufferedImage Paint() throws Exception {
	// Settling first lets queued repaints finish, so the image shows the state after the last
	// Update.
	BeanTest.Settle();
	BufferedImage image = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
	SwingUtilities.invokeAndWait( () -> bean.paint( image.getGraphics() ) );
	return image;
    }

    @Test
    public void pushedValuesPlotScrollAndLabelTheTimeAxis() throws Exception {
	Show();
	try {
	    // With no samples yet the time axis ends now.
	    assertEquals( System.currentTimeMillis() / 1000.,
			  GlgChart.DV( ((GlgAxis)chart.x_axis).end_value ).value, 60 );
	    // Eleven samples at times 1000 to 1010 exactly fill the 10-second axis; only the last one
	    // triggers Update.
	    for( int t = 0; t <= 10; t++ )
		Push( 1000 + t, 5, t == 10 );
	    BufferedImage image = Paint();
	    // 5 of 0 to 10 is y 190, across the area from time 1000 (x 70) to 1010 (x 370).
	    assertTrue( DrawTest.Count( image, RED, 75, 190, 290, 1 ) > 280 );
	    assertEquals( 0, DrawTest.Count( image, RED, 75, 195, 290, 150 ) );
	    // Level 80 of 0 to 100 is y 94.
	    assertTrue( DrawTest.Count( image, BLUE, 75, 93, 160, 2 ) > 150 );
	    // Time labels below the axis, value labels left of it.
	    int[] labels = Strip( image );
	    assertTrue( labels.length > 100 );
	    // Non-white pixels in x 20 to 64, left of the area, are the value labels.
	    assertTrue( DrawTest.Count( image, -1, 20, 30, 45, 320 ) > 100 );
	    // The X axis title below the middle of its labels.
	    assertTrue( DrawTest.Count( image, -1, 195, 380, 50, 15 ) > 20 );

	    // A sample 5 seconds later scrolls the axis: 1010 is now at x 220, 1015 (value 0) at 370.
	    Push( 1015, 0, true );
	    image = Paint();
	    assertTrue( DrawTest.Count( image, RED, 75, 190, 140, 1 ) > 130 );
	    assertEquals( 0, DrawTest.Count( image, RED, 240, 185, 120, 10 ) );
	    assertTrue( DrawTest.Count( image, RED, 355, 330, 15, 20 ) > 5 );
	    assertFalse( java.util.Arrays.equals( labels, Strip( image ) ) );
	}
	finally {
	    frame.dispose();
	}
    }

    /** The non-white pixels' x under the time axis. */
    static int[] Strip( BufferedImage image ) {
	// Each index covers one of 20 rows from y 360 with i / 400 and a column with i % 400; the flat
	// index is returned, so it records both row and column.
	return java.util.stream.IntStream.range( 0, 400 * 20 ).filter( i ->
	    DrawTest.Rgb( image, i % 400, 360 + i / 400 ) != WHITE ).toArray();
    }

    @Test
    public void legendTooltipBufferAndInvalidSamples() throws Exception {
	Show();
	try {
	    // The plot is taken from the plot array by position so that its sample list can be
	    // inspected directly later on.
	    GlgPlot plot = (GlgPlot)((GlgDynArray)((GlgChartArea)chart.chart_area).plot_array).array[ 0 ];
	    Push( 1000, 5, false );
	    SwingUtilities.invokeAndWait( () -> {
		    // Valid is cleared before the 1005 sample and set again after it, so only that sample
		    // is pushed as invalid and later pushes are valid.
		    assertTrue( vp.SetDResource( "Chart/Plots/Plot#0/ValidEntryPoint", 0 ) );
		    assertTrue( vp.SetDResource( "Chart/Plots/Plot#0/TimeEntryPoint", 1005 ) );
		    assertTrue( vp.SetDResource( "Chart/Plots/Plot#0/ValueEntryPoint", 5 ) );
		    assertTrue( vp.SetDResource( "Chart/Plots/Plot#0/ValidEntryPoint", 1 ) );
		} );
	    Push( 1008, 5, false );
	    Push( 1010, 5, true );
	    BufferedImage image = Paint();
	    // The invalid sample at 1005 breaks the line: no line from 1000 (x 70) to 1008 (x 310).
	    assertEquals( 0, DrawTest.Count( image, RED, 80, 180, 200, 20 ) );
	    assertTrue( DrawTest.Count( image, RED, 315, 190, 50, 1 ) > 40 );
	    // The legend shows the plot's line and label.
	    assertTrue( DrawTest.Count( image, RED, 250, 40, 120, 40 ) > 20 );
	    assertTrue( DrawTest.Count( image, -1, 290, 40, 80, 40 ) > 40 );

	    // The tooltip shows the sample nearest the point, and selects it.
	    SwingUtilities.invokeAndWait( () -> {
		    // The query point (312, 188) is next to the 1008 sample at (310, 190); with the last
		    // argument true the sample is selected, while the point (200, 300) has no sample near
		    // it and yields null.
		    String tip = chart.chGetTooltipString( 312, 188, 20, 20, null, true );
		    assertTrue( tip, tip.startsWith( "Plot#0: 5.00 " ) );
		    assertTrue( ((GlgChartArea)chart.chart_area).draw_selected );
		    assertNull( chart.chGetTooltipString( 200, 300, 20, 20, null, false ) );
		    // The value and label placeholders are expanded, and the unknown placeholder x passes
		    // through unchanged.
		    assertEquals( "v=5.0 Plot#0 <x>", GlgChart.ProcessTooltipFormat( plot,
			((GlgChartArea)chart.chart_area).selected_sample, "v=<value:%.1f> <label> <x>", 0 ) );
		} );

	    // The buffer keeps the newest samples only.
	    SwingUtilities.invokeAndWait( () -> assertTrue( vp.SetDResource( "Chart/BufferSize", 2 ) ) );
	    Push( 1011, 7, true );
	    GlgList list = (GlgList)plot.sample_list;
	    assertEquals( 2, list.size );
	    assertEquals( 2., vp.GetDResource( "Chart/Plots/Plot#0/NumSamples" ), 0 );
	    assertEquals( 7, ((GlgDataSample)list.start.next.data).value, 0 );
	    assertEquals( 1010, ((GlgDataSample)list.end.prev.data).time, 0 );
	}
	finally {
	    frame.dispose();
	}
    }

    /** CloneObject's copy keeps the annotation's own range (it is unlinked). */
    @Test
    public void copyKeepsAnnotationAndMouseShowsTooltip() throws Exception {
	Show( true );
	try {
	    // Value 2 at 1010 lands at 350 - .2 × 320 = 286; the annotation at 1005 lands at x 70 + 5
	    // × 30 = 220.
	    Push( 1000, 5, false );
	    Push( 1010, 2, true );
	    BufferedImage image = Paint();
	    // The annotation at time 1005 (x 220), 50 of 0 to 100, y 190.
	    assertTrue( DrawTest.Count( image, GREEN, 210, 180, 20, 20 ) > 8 );

	    // The mouse resting on the sample at 1010 (x 370, y 286) shows its tooltip.
	    SelectTest.Mouse( vp, java.awt.event.MouseEvent.MOUSE_MOVED, 366, 284 );
	    Thread.sleep( 1000 );
	    SwingUtilities.invokeAndWait( () -> {} );
	    // The static label is set while a tooltip is shown and is null once it goes.
	    assertNotNull( GlgXTooltip.TooltipLabel );
	    String tip = ((javax.swing.JLabel)GlgXTooltip.TooltipLabel).getText();
	    assertTrue( tip, tip.startsWith( "Plot#0: 2.00 " ) );
	    assertTrue( ((GlgChartArea)chart.chart_area).draw_selected );
	    // The selection marker (a black box) marks the sample until the tooltip goes.
	    assertTrue( DrawTest.Count( Paint(), 0, 362, 278, 6, 13 ) > 8 );
	    // Leaving the viewport must clear both the tooltip and the selection, so a fresh paint
	    // shows no marker.
	    SelectTest.Mouse( vp, java.awt.event.MouseEvent.MOUSE_EXITED, 0, 0 );
	    assertNull( GlgXTooltip.TooltipLabel );
	    assertFalse( ((GlgChartArea)chart.chart_area).draw_selected );
	    assertEquals( 0, DrawTest.Count( Paint(), 0, 362, 278, 6, 13 ) );
	}
	finally {
	    frame.dispose();
	}
    }
}
