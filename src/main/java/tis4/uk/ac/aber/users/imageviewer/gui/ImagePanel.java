package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

/**
 * Manages JPanel which displays current image, implements Runnable so that it can be threaded and run independently
 */
public class ImagePanel extends JPanel implements Runnable {
	
	private static final long serialVersionUID = -533747947643567518L;
	private BufferedImage image;
	private boolean fullscreen = false;
	private FullScreen full = null;
	private ImageData imageData;
	private MainFrame mF;
	
	public ImagePanel(MainFrame m) {
        mF = m;
	}
	
	/**
	 * Sets whether to show the image full screen (in a new window)
	 * @param f True for fullscreen, false for windowed
	 */
	public void setFullscreen(boolean f) {
		// A window is only created when changing from windowed to full screen, so repeated calls
		// never open a second window.
		if(!fullscreen && f) {
			full = new FullScreen(mF);
			full.setVisible(true);
			full.setImage(image);
		}
		if(fullscreen && !f) {
			full.dispose();
			full.setVisible(false);
		}
		fullscreen = f;
	}
	
	public void stopSlides() {
		// Clearing the reference lets a later slideshow start afresh.
		if(mF.listener.slide != null) {
			mF.listener.slide.stop();
			mF.listener.slide = null;
		}
	}
	
	/**
	 * Sets the image (as an {@link tis4.uk.ac.aber.users.imageviewer.data.ImageData}) to be shown
	 * @param i Image to show
	 */
	public void setImageData(ImageData i) {
		imageData = i;
	}

	/**
	 * Loads an ImageData if necessary, gets image from the ImageData after it has been loaded
	 */
	@Override
	public void run() {
		
		// setImageData must have been called first. While another thread is loading, this waits in
		// 100 ms steps; otherwise it loads the image on this thread itself.
		while(!imageData.isLoaded()) {
			if(imageData.isLoading()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				imageData.loadImage();
			}
		}
		image = imageData.getImage();
		// An open full screen window is given the new image as well.
		if(fullscreen && full != null) {
			full.setImage(image);
		}
		super.repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		if(image != null) {
			int h = this.getHeight();
			int w = this.getWidth();
			
			int iw = image.getWidth();
			int ih = image.getHeight();

			double hs = (double)ih / (double)h;
			double ws = (double)iw / (double)w;
			double whs = hs/ws;
			double ihw = (double)ih / (double)iw;
			int ah = h;
			int aw = w;
			int sh = 0;
			int sw = 0;
			
			// This uses the same fitting as FullScreen. Taller images fill the height and are
			// centred across, and wider ones fill the width and are centred down.
			if (whs > 1.0) {
				double s = h / ihw;
				aw = (int)Math.round(s);
				sw = w/2 - aw/2;
			} else if (whs < 1.0) {
				double s = ihw * w;
				ah = (int)Math.round(s);
				sh = h/2 - ah/2;
			} 

	        g.setColor(getBackground());
	        g.fillRect(0, 0, w, h);
			g.drawImage(image,sw,sh,w/2 + aw/2,h/2 + ah/2,0,0,iw,ih,null);		}
	}
}
