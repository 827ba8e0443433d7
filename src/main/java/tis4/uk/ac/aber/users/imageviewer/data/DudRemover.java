/*
 * Removes images whose files no longer exist, closes the given progress frame, then resets the
 * view list to all images and reloads the window.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class DudRemover implements Runnable {
  private LoadingFrame f;
  private Database d;
  private MainFrame mF;

  public DudRemover(LoadingFrame f, Database d, MainFrame mF) {
    this.d = d;
    this.f = f;
    this.mF = mF;
  }

  public void run() {
    d.removeDuds();
    f.removeMe();
    d.setViewImages(d.getImages());
    mF.reload();
  }
}
