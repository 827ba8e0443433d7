package tis4.uk.ac.aber.users.imageviewer.data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads the file of an ImageData and hands the picture over to it
 */
public class ImageLoad implements Runnable {

	private ImageData imageData;

	public ImageLoad(ImageData i) {
		this.imageData = i;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		BufferedImage image = null;
		try {
			image = ImageIO.read(new File(this.imageData.getPath()));
		} catch (IOException e) {
			System.err.println("Could not read image " + this.imageData.getPath());
		}
		// A missing or undecodable file still gets an image, since getImage() and ImagePanel wait
		// until there is one.
		if (image == null) {
			image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			if (Database.enableBlue) {
				Graphics g = image.getGraphics();
				g.setColor(Color.BLUE);
				g.fillRect(0, 0, 100, 100);
				g.dispose();
			}
		}
		this.imageData.setImage(image);
	}
}
