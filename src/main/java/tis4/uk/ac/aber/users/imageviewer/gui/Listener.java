/*
 * Maps key presses and button or menu action commands from the main frame onto operations on the
 * main frame and the shared database. Long jobs run on new threads so the Swing event thread is
 * not held: importing, removing duds or dupes, exporting, finding missing images and slideshows.
 * The `slide` field is shared with `ImagePanel.stopSlides`, which stops it and sets it back to
 * null. Save As disconnects the database, copies its file, then opens the copy.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.DudRemover;
import tis4.uk.ac.aber.users.imageviewer.data.DupeRemover;
import tis4.uk.ac.aber.users.imageviewer.data.Exporter;
import tis4.uk.ac.aber.users.imageviewer.data.FindMissing;
import tis4.uk.ac.aber.users.imageviewer.data.Importer;

public class Listener implements ActionListener, KeyListener {

	private Database data;
	private MainFrame mF;
	/**
	 * The running slideshow, or null when there is none. It is package-visible so
	 * `ImagePanel.stopSlides` can stop and clear it, and the Slideshow toggle tests it for null to
	 * decide whether to start or stop one.
	 */
	Slideshow slide = null;
	
	public Listener(Database d, MainFrame m) {
		data = d;
		mF = m;
	}
	
	@Override
	public void keyTyped(KeyEvent e) { }
	
	@Override
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		
		// Keys pressed in the tag field also reach the switch below, so arrow keys there change
		// the image. Delete there only edits the text.
		if(e.getSource() == mF.addTagField && key == KeyEvent.VK_ENTER){
	        	mF.addTag();
		}
		        
       	switch( key ) { 
        case KeyEvent.VK_LEFT:
        	mF.previous();
        break;
        case KeyEvent.VK_RIGHT :
        	mF.next();
        break;
        case KeyEvent.VK_F11:
        	mF.imagePanel.setFullscreen(true);
        break;
        case KeyEvent.VK_ESCAPE:
        	mF.imagePanel.setFullscreen(false);
        	mF.imagePanel.stopSlides();
        break;
        case KeyEvent.VK_F5:
			// A slideshow already running is stopped first, so none is left running out of reach.
			mF.imagePanel.stopSlides();
			// Full screen is switched on before the thread starts, so the slideshow's first image
			// reaches the full-screen window.
			slide = new Slideshow(mF);
			Thread t = new Thread(slide);
        	mF.imagePanel.setFullscreen(true);
			t.start();
        break;
        case KeyEvent.VK_DELETE:
        	if(e.getSource() != mF.addTagField) {
        		mF.deleteImage();
        	}
        break;
        }
	}
	
	@Override
	public void keyReleased(KeyEvent e) {}
	 
	@Override
	public void actionPerformed(ActionEvent e) {
		String aC = e.getActionCommand();
		if(aC.equals("Previous")) {
			mF.previous();
		} else if(aC.equals("Next")) {
			mF.next();
		} else if(aC.equals("Tags")) {
			EditTags t = new EditTags(data, mF);
			t.setVisible(true);
		} else if(aC.equals("Add Tag")){
			mF.addTag();
		} else if(aC.equals("Import Folder")) {
			// With no open database, Import Folder returns before any folder dialog is shown.
			if(data.getDatabase() == null) { return; }
			JFileChooser dc = new JFileChooser();
			dc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = dc.showOpenDialog(mF);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = dc.getSelectedFile();
	   
	        	LoadingFrame p = new LoadingFrame("Importing Images");
	        	Importer s = new Importer(p, data, mF, file);
	        	Thread t = new Thread(s);
	        	t.start();
			}
		} else if(aC.equals("All")) {
			// Each view change below ends with `clearAllData` then `reload`, so the main frame
			// redraws from the newly chosen image list.
			data.setViewImages(data.getImages());
			data.clearAllData();
			mF.reload();
		} else if(aC.equals("Select Tags")) {
			SearchTags y = new SearchTags(mF, data);
			y.setVisible(true);
		} else if(aC.equals("Select DB")) {
			JFileChooser fc = new JFileChooser();
			FileNameExtensionFilter ft = new FileNameExtensionFilter("Chocolate Koala (.ckd)", "ckd");
			fc.setAcceptAllFileFilterUsed(false);
			fc.addChoosableFileFilter(ft);
			int returnV = fc.showOpenDialog(mF);
			if (returnV == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				mF.openDatabase(file);
			}
		} else if(aC.equals("Untagged")) {
			// Tags typed for the current image are saved before the view list is replaced.
			mF.saveTags();
			data.setViewImages(data.getUntagged());
			data.clearAllData();
			mF.reload();
		} else if(aC.equals("Shuffle")) {
			mF.saveTags();
			// The shuffle state is read from the toggle button, which Swing has already flipped
			// when this event arrives.
			data.setShuffle(mF.shuffleButton.isSelected());
			data.clearAllData();
			mF.reload();
		} else if(aC.equals("Slideshow")) {
			mF.saveTags();
			// Starting needs both no slideshow running and the button selected, and stopping needs
			// the reverse. A repeated event with the same button state therefore changes nothing.
			if(slide == null && mF.slideshowButton.isSelected()) {
				slide = new Slideshow(mF);
				Thread t = new Thread(slide);
				t.start();
			}
			if(slide != null && !mF.slideshowButton.isSelected()) {
				slide.stop();
				slide = null;
			}
		} else if(aC.equals("Remove Duds")) {
			
			// Dud removal gets an indeterminate bar, because no count is known here. Export below
			// sets the bar's maximum to the number of images in the view.
			LoadingFrame f = new LoadingFrame("Removing dud images");
			f.setVisible(true);
			f.setAlwaysOnTop(true);
			DudRemover d = new DudRemover(f, data, mF);
			Thread t = new Thread(d);
			t.start();
			
		} else if(aC.equals("Remove Dupes")) {
			
			DupeRemover d = new DupeRemover(data, mF);
			Thread t = new Thread(d);
			t.start();
			
		} else if(aC.equals("Delete")) {
			mF.deleteImage();
		} else if(aC.equals("Export Selected")) {
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("Choose folder to extract to");
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnV = fc.showSaveDialog(mF);
			if (returnV == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				LoadingFrame f = new LoadingFrame("Exporting Images",data.getViewImages().size());
				f.setVisible(true);
				f.setAlwaysOnTop(true);
				Exporter s = new Exporter(f, data, file);
				Thread q = new Thread(s);
				q.start();
			}
		} else if(aC.equals("Goto")) {
			mF.saveTags();
			boolean loop = false;
			do {
				String s;
				try {
					s = (String)JOptionPane.showInputDialog(mF,"Enter image number to goto","Goto",JOptionPane.QUESTION_MESSAGE,null,null,null);
					if(s == null || s.length() < 1) {
						return;
					}
					// The number typed is 1-based. With 10 images in the view, entering 10 selects
					// index 9, while 11 asks again. Entering 0 or a negative number gives an index
					// below zero, which is raised to 0. Text that is not a number also asks again,
					// and cancel or empty input leaves without changing anything.
					int a = Integer.parseInt(s);
					if(a < data.getViewImages().size() + 1) {
						data.setImageIndex(a - 1);
						if(data.getImageIndex() < 0) {
							data.setImageIndex(0);
						}
						data.clearAllData();
						mF.reload();
						loop = false;
					} else {
						loop = true;
					}
				} catch (NumberFormatException e1) {
					loop = true;
				}
			} while(loop);
		} else if(aC.equals("Find Missing")) {
			Object[] possibilities = {"name","hash"};
			// The chosen string, "name" or "hash", is passed as it stands to `FindMissing` as its
			// search mode.
			String s = (String)JOptionPane.showInputDialog(mF, "Find by...", "Find Missing", JOptionPane.PLAIN_MESSAGE, null, possibilities, "name");
			if(s != null && s.length() > 0) {
				JFileChooser dc = new JFileChooser();
				dc.setDialogTitle("Choose folder to look in");
				dc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = dc.showOpenDialog(mF);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = dc.getSelectedFile();
					FindMissing m = new FindMissing(data, mF, s, file);
					Thread t = new Thread(m);
					t.start();
				}
				
			}
		} else if(aC.equals("Save As")) {
			JFileChooser fc = new JFileChooser();
			FileNameExtensionFilter ft = new FileNameExtensionFilter("Chocolate Koala (.ckd)", "ckd");
			fc.setAcceptAllFileFilterUsed(false);
			fc.addChoosableFileFilter(ft);
			int returnV = fc.showSaveDialog(mF);
			if (returnV == JFileChooser.APPROVE_OPTION) {
				saveAs(fc.getSelectedFile());
			}
		} else if(aC.equals("Fullscreen")) {
			mF.imagePanel.setFullscreen(true);
		} else if(aC.equals("Fullscreen Slideshow")) {
			mF.imagePanel.stopSlides();
			slide = new Slideshow(mF);
			Thread t = new Thread(slide);
        	mF.imagePanel.setFullscreen(true);
			t.start();
		} else if(aC.equals("Set Slide Time")) {
			double a = 3.5;
			boolean loop = false;
			do {
				String s = (String)JOptionPane.showInputDialog(mF, "Enter time in seconds between slides","Slide Time",JOptionPane.QUESTION_MESSAGE,null,null,null);
				if(s == null || s.length() < 1) {
					return;
				}
				try {
					a = Double.parseDouble(s);
					loop = false;
				} catch(NumberFormatException e1) {
					loop = true;
				}
			} while(loop);
			// Values below 2 seconds are raised to 2, so entering 0.5 sets a 2-second gap.
			if(a < 2) {
				a = 2;
			}
			mF.setSlideshowTime(a);
		}
	}
	
	/**
	 * Save As, once its dialog has given the file.
	 * The database is disconnected before its file is copied. The copy is then opened
	 * at the image index saved before the copy.
	 */
	void saveAs(File file) {
		// The index is read before `openDatabase` and set again after it, so the copy opens at the
		// same image. On `IOException` only a message is printed.
		data.disconnect();
		File d = data.getDataFile();
		int t = data.getImageIndex();
		try {
			mF.openDatabase(copyFile(d,file));
			data.setImageIndex(t);
			mF.reload();
		} catch (IOException e1) {
			System.out.println("Could not save");
		}
	}

	private File copyFile(File sourceFile, File destFile) throws IOException {
		
		// The extension is the text after the last dot, compared case-sensitively. "photos" has no
		// dot, so lastIndexOf gives -1, the whole name is taken as the extension, and the file
		// becomes "photos.ckd". "a.CKD" becomes "a.CKD.ckd".
		String fileName = destFile.toString();
		int mid = fileName.lastIndexOf(".");
		String ext = fileName.substring(mid+1, fileName.length());
		if(!ext.equals("ckd")) {
			fileName = fileName + ".ckd";
			destFile = new File(fileName);
		}
		
		// Saving onto the open file itself leaves it as it is, since opening it for output would
		// empty it before the copy.
		if(destFile.getCanonicalFile().equals(sourceFile.getCanonicalFile())) {
			return destFile;
		}
		
		if(!destFile.exists()) {
			destFile.createNewFile();
		}
		
		FileChannel source = null;
		FileChannel destination = null; 
		
		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			// `FileOutputStream` truncates an existing destination, and `transferFrom` then writes
			// `source.size()` bytes from position 0. The finally block closes both channels even
			// when the copy throws.
			destination.transferFrom(source, 0, source.size());
		} finally {
			if(source != null) {
				source.close();
			}
			if(destination != null) {
				destination.close();
			}
		}
		return destFile;
	}
}
