package tis4.uk.ac.aber.users.imageviewer.data;

import java.io.File;
import java.util.ArrayList;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

/**
 * Relinks images whose stored files are missing by scanning a directory tree, matching on either
 * the file name or the MD5 hash of the content.
 */
public class FindMissing implements Runnable {
	private Database data;
	private String method;
	private File file;
	private ArrayList<ImageData> scannedIn;
	private ArrayList<ImageData> missing;
	private MainFrame mF;

	public FindMissing(Database d, MainFrame mF, String method, File fc) {
		this.data = d;
		this.method = method;
		this.file = fc;
		// The missing list is taken once, here, so images that go missing after construction are
		// not part of this run.
		this.missing = this.data.findDuds();
		this.scannedIn = new ArrayList<ImageData>();
		this.mF = mF;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		LoadingFrame q = new LoadingFrame("Scanning...");
		q.setVisible(true);
		q.setAlwaysOnTop(true);
		scanDirectory(this.file);
		q.removeMe();

		// A method other than "name" or "hash" skips matching, but the main frame is still
		// reloaded.
		if ("name".equals(this.method)) {
			LoadingFrame f = new LoadingFrame("Comparing missing and scanned...", this.missing.size());
			f.setAlwaysOnTop(true);
			f.setVisible(true);
			for (int p = 0; p < this.missing.size(); p++) {
				f.setCurrent(p);
				ImageData m = this.missing.get(p);
				File fm = new File(m.getPath());
				boolean found = false;
				for (ImageData s : this.scannedIn) {
					File fs = new File(s.getPath());
					if (fs.getName().equals(fm.getName())) {
						// Only the first scanned file with the same name is used. Later files with
						// that name are ignored.
						if(!found) {
							String stored = m.getPath();
							m.setPath(s.getPath());
							this.data.saveAnImage(m, stored);
							found = true;
						}
					}
				}
			}
			f.removeMe();
		} else if ("hash".equals(this.method)) {

			// Scanned files are hashed up front under their own progress window, before the
			// comparison starts.
			this.generateHashes();

			LoadingFrame f = new LoadingFrame("Comparing missing and scanned...", this.missing.size());
			f.setAlwaysOnTop(true);
			f.setVisible(true);
			for (int p = 0; p < this.missing.size(); p++) {
				ImageData m = this.missing.get(p);
				f.setCurrent(p);
				boolean found = false;
				for (ImageData s : this.scannedIn) {
					// As with name matching, the image's row is updated in place with the new path. A
					// scanned file that could not be read has no hash and matches nothing.
					if (!found && s.getHash() != null && s.getHash().equals(m.getHash())) {
						found = true;
						String stored = m.getPath();
						m.setPath(s.getPath());
						this.data.saveAnImage(m, stored);
					}
				}
			}
			f.removeMe();
		}
		this.mF.reload();
	}

	private void scanDirectory(File aFile) {
		// A non-directory start point scans nothing. Every regular file below a directory is
		// added, whatever its type. A directory that cannot be read lists as null and is skipped.
		if (aFile.isDirectory()) {
			File[] listOfFiles = aFile.listFiles();
			if (listOfFiles == null) {
				return;
			}
			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isDirectory()) {
					this.scanDirectory(listOfFiles[i]);
				} else {
					this.scanFile(listOfFiles[i]);
				}

			}
		} else {
			return;
		}
	}

	private void scanFile(File fi) {
		this.scannedIn.add(new ImageData(fi));
	}

	private void generateHashes() {

		LoadingFrame f = new LoadingFrame("Generating Hashes (External)", this.scannedIn.size());
		f.setVisible(true);
		f.setAlwaysOnTop(true);
		for (int i = 0; i < this.scannedIn.size(); i++) {
			f.setCurrent(i);
			this.scannedIn.get(i).generateHash();

		}
		f.removeMe();
	}

}
