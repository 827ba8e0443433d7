package tis4.uk.ac.aber.users.imageviewer.data;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class DupeRemover implements Runnable {
  private LoadingFrame f;
  private Database d;
  private MainFrame mF;
  public DupeRemover(Database d, MainFrame mF) {
    // The frame is built and shown when the object is constructed, on the caller's thread, before
    // run starts.
    f = new LoadingFrame("Generating Hashes", d.getImages().size());
    f.setVisible(true);
    f.setAlwaysOnTop(true);
    this.d = d;
    this.mF = mF;
    
  }
  public void run() {
    f.setTitle("Generating Image Hashes");
    d.generateHashes(f);
    LoadingFrame detectionFrame = new LoadingFrame("Detecting Duplicates", d.getImages().size());
    detectionFrame.setVisible(true);
    detectionFrame.setAlwaysOnTop(true);
    int oldNumber = 0;
    int newNumber = 0;
    int pass = 1;
    // A pass can leave duplicates behind because removeDupes skips any hash that is already queued
    // for removal. Passes repeat until the image count stops changing.
    do {
      oldNumber = d.getImages().size();
      d.removeDupes(detectionFrame, pass);
      newNumber = d.getImages().size();
      pass++;
    } while (oldNumber != newNumber);
    detectionFrame.removeMe();
    d.setViewImages(d.getImages());
    mF.reload();
  }
}
