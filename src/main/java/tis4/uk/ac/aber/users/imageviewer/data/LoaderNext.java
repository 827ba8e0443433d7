/*
 * Runs forever. Every 100 ms it passes over the current view image and the next forwardBuffer
 * images, wrapping past the end of the list, and starts a load for any not yet loaded. Pausing
 * skips the pass but not the sleep.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

/**
 * Preloads images ahead of the current position in the database
 */
public class LoaderNext implements Runnable {

	private Database data = null;
	private volatile boolean pause = false;

	public LoaderNext(Database d) {
		this.data = d;
	}

	public void pause(boolean p) {
		this.pause = p;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while (true) {
			if (!this.pause) {
				// With a buffer of 2 at index 9 of 10 images, offsets 0, 1 and 2 visit indexes 9,
				// 0 and 1.
				for (int i = 0; i < this.data.getForwardBuffer() + 1; i++) {
					int current = this.data.getImageIndex() + i;
					if (current > this.data.getViewImages().size() - 1) {
						current -= this.data.getViewImages().size();
					}
					try {
						ImageData currentImage = this.data.getViewImages().get(current);
						if (currentImage.isLoading()) {
							// A load still in progress ends this pass early, so the next pass
							// retries after the sleep.
							break;
						}
						if (!currentImage.isLoaded()) {
							System.out.println("Loading image at index " + current);
							currentImage.loadImage();
						}
					} catch (IndexOutOfBoundsException e) {
						// An index still out of range is skipped, as with an empty view or a
						// buffer longer than the list.
						continue;
					}
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
