/*
 * Hashes the database's images on a worker thread, reporting progress through a loading frame that
 * the constructor shows, sized to the image count, before run starts.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;

public class HashGenerator implements Runnable {

	private Database d;
	private LoadingFrame f;

	public HashGenerator(Database d) {
		this.f = new LoadingFrame("Generating Hashes", d.getImages().size());
		this.f.setVisible(true);
		this.f.setAlwaysOnTop(true);
		this.d = d;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		this.d.generateHashes(this.f);
	}
}
