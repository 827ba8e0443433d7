/*
 * Imports a chosen file or directory into the database on a worker thread, renaming a
 * caller-supplied loading frame at each stage. run prepares the database, reads the files, saves
 * only the new ones, then reloads images and refreshes the main frame before closing the frame.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

import java.io.File;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class Importer implements Runnable {
	private Database d;
	private LoadingFrame f;
	private MainFrame mF;
	private File file;

	public Importer(LoadingFrame f, Database d, MainFrame mF, File file) {
		this.d = d;
		this.f = f;
		this.mF = mF;
		this.file = file;

	}

/* (non-Javadoc)
 * @see java.lang.Runnable#run()
 */
public void run() {
		this.f.setTitle("Scanning to memory");
		this.d.readyForImport();
		this.d.importFiles(this.file);
		this.f.setTitle("Importing to Database");
		this.d.saveImages(this.d.getNewFiles());
		this.f.setTitle("Reloading Images");
		this.d.loadImages();
		// The view list is reset to the freshly loaded images.
		this.d.setViewImages(this.d.getImages());
		this.mF.reload();
		this.f.removeMe();
	}

}
