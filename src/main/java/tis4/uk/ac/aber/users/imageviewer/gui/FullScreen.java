/*
 * Shows one image in an undecorated window that is made the default screen's full-screen window,
 * and sends key presses back to the main frame. `setImage` stores the image and repaints. `paint`
 * scales it to fit the window, keeping its aspect ratio, and centres it on black. Left and Right
 * step through images, Delete deletes the current one, F11 leaves full screen, and Escape also
 * stops any slideshow.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class FullScreen extends JFrame implements KeyListener {
	
	private static final long serialVersionUID = -31569271262155164L;
	private BufferedImage image = null;
	private MainFrame mF;
	
	public FullScreen(MainFrame m) {
		setUndecorated(true);
		this.setTitle("Chocolate Koala FullScreen");
		this.addKeyListener(this);
		this.setAlwaysOnTop(true);
		mF = m;
		//Maximise window
		GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow(this);
	}
	
	public void setImage(BufferedImage b) {
		image = b;
		this.repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		if(image != null) {
			int h = this.getHeight();
			int w = this.getWidth();
			
			int iw = image.getWidth();
			int ih = image.getHeight();

			// whs compares the image's shape with the window's. For a 1000x500 window and a
			// 400x400 image, hs=0.8, ws=0.4 and whs=2, so the image is relatively taller and takes
			// the full height. Its width becomes aw=500/1.0=500, and it is drawn from x=250 to
			// 750.
			double hs = (double)ih / (double)h;
			double ws = (double)iw / (double)w;
			double whs = hs/ws;
			double ihw = (double)ih / (double)iw;
			int ah = h;
			int aw = w;
			int sh = 0;
			int sw = 0;
			
			// When whs is exactly 1.0 the shapes match, and the image fills the whole window with
			// no offset.
			if (whs > 1.0) {
				double s = h / ihw;
				aw = (int)Math.round(s);
				sw = w/2 - aw/2;
			} else if (whs < 1.0) {
				double s = ihw * w;
				ah = (int)Math.round(s);
				sh = h/2 - ah/2;
			} 

	        g.setColor(Color.BLACK);
	        g.fillRect(0, 0, w, h);
			// The destination corners are symmetric about the centre, so odd sizes can lose a
			// pixel to integer halving.
			g.drawImage(image,sw,sh,w/2 + aw/2,h/2 + ah/2,0,0,iw,ih,null);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		switch(key) {
		case KeyEvent.VK_ESCAPE:
			mF.imagePanel.setFullscreen(false);
			mF.imagePanel.stopSlides();
			mF.unSlide();
			this.dispose();
			//falls through
		case KeyEvent.VK_F11:
			mF.imagePanel.setFullscreen(false);
			this.dispose();
		break;
		case KeyEvent.VK_LEFT:
			mF.previous();
		break;
		case KeyEvent.VK_RIGHT:
			mF.next();
		break;
		case KeyEvent.VK_DELETE:
			mF.deleteImage();
		break;
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {}

	@Override
	public void keyTyped(KeyEvent e) {}
}
