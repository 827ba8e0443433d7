package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * This class manages a window which shows a progress bar
 */
public class LoadingFrame extends JFrame {
	
	private static final long serialVersionUID = -2186656594132939518L;
	/**
	 * These fields only matter for the determinate bar. The indeterminate constructor leaves max
	 * at 0.
	 */
	private int max = 0;
	private int current = 0;
	private JProgressBar progBar;
	
	/**
	 * Used to set title, max value and create progress bar
	 * @param title Title of progress bar
	 * @param m Maximum value of progress bar
	 */
	public LoadingFrame(String title, int m) {
		this.setTitle(title);
		max = m;
		// The range runs from current's starting value of 0 up to m.
		progBar = new JProgressBar(current, max);
		add(progBar,BorderLayout.CENTER);
		setAlwaysOnTop(true);
		setSize(new Dimension(400,50));
		setLocationRelativeTo( null );
		// The painted string shows the percentage complete.
		progBar.setStringPainted(true);
		
		try {
			// A missing icon.jpg makes getResource return null and ImageIO.read throw
			// IllegalArgumentException. Both cases only log and keep the default icon.
			this.setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
		} catch (IOException e) {
            System.err.println("Could not set icon");
		} catch (IllegalArgumentException e1) {
			System.err.println("Could not set icon");
		}
		
	}
	/**
	 * Used to set the title and create an indeterminate progress bar with no value
	 * @param title Title of window
	 */
	public LoadingFrame(String title) {
		this.setTitle(title);
		progBar = new JProgressBar();
		// This animates without a value, for tasks whose total is not known.
		progBar.setIndeterminate(true);
		setAlwaysOnTop(true);
		add(progBar,BorderLayout.CENTER);
		setSize(new Dimension(400,50));
		setLocationRelativeTo( null );
		
		try {
			this.setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
		} catch (IOException e) {
            System.err.println("Could not set icon");
		} catch (IllegalArgumentException e1) {
			System.err.println("Could not set icon");
		}
	}
	
	/**
	 * Used to set the current progress
	 * @param c Progress to set
	 */
	public void setCurrent(int c) {
		current = c;
		progBar.setValue(current);
	}
	
	/**
	 * Closes the window
	 */
	public void removeMe() {
		dispose();
	}
	
	/**
	 * Used to set the maximum value of the progress bar
	 * @param c New maximum
	 */
	public void setMax(int c) {
		// Only the bar's maximum changes; the max field keeps the value it was constructed with.
		progBar.setMaximum(c);
	}
}
