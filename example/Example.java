/*
 * Shows the sample drawing (example/sample.g, made by stubs/Editor.java) in a GlgJLWBean inside a
 * frame and sets one of its resources once the drawing is ready.
 *
 *   mvn -q compile && java -cp target/classes example/Example.java
 */
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.syrilor.GlgJLWBean;
import com.syrilor.GlgObject;

public class Example
{
    public static void main( String[] args )
    {
	// Everything runs on the Swing event thread, where components must be created and shown.
	SwingUtilities.invokeLater( () -> {
		// The anonymous subclass overrides ReadyCallback, so the title resource is set only once
		// the drawing is ready, and Update then redisplays it.
		GlgJLWBean bean = new GlgJLWBean() {
			public void ReadyCallback( GlgObject viewport ) {
			    SetSResource( "Title/String", "Sample drawing, ready" );
			    Update();
			}
		    };
		bean.setSize( 800, 600 );
		// A first command-line argument, when given, replaces the path of the sample drawing.
		bean.SetDrawingFile( args.length > 0 ? args[ 0 ] : "example/sample.g" );

		JFrame frame = new JFrame( "Sample drawing" );
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		frame.getContentPane().add( bean );
		frame.pack();
		frame.setVisible( true );
	    } );
    }
}
