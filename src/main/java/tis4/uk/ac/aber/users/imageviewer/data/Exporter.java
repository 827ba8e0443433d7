package tis4.uk.ac.aber.users.imageviewer.data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;

/**
 * Copies every image of the current view into a folder, each under its own file name
 */
public class Exporter implements Runnable {
	private LoadingFrame f;
	private Database d;
	private File folder;

	public Exporter(LoadingFrame f, Database d, File folder) {
		this.f = f;
		this.d = d;
		this.folder = folder;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		ArrayList<ImageData> view = this.d.getViewImages();
		for (int i = 0; i < view.size(); i++) {
			this.f.setCurrent(i);
			File source = new File(view.get(i).getPath());
			try {
				// An existing file of the same name is replaced, as Save As does.
				Files.copy(source.toPath(), new File(this.folder, source.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.err.println("Could not export " + source);
			}
		}
		this.f.removeMe();
	}
}
