package tis4.uk.ac.aber.users.imageviewer.data;

/**
 * Preloads images behind the current position in the database
 */
public class LoaderPrevious implements Runnable {

	private Database data = null;
	private volatile boolean pause = false;

	public LoaderPrevious(Database d) {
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
			// The loop runs while i >= reverseBuffer, so the buffer is negative. A buffer of -3
			// visits offsets -1, -2 and -3, and zero or above visits none. Pausing skips the pass.
			for (int i = -1; !this.pause && i > this.data.getReverseBuffer() - 1; i--) {
				int current = this.data.getImageIndex() + i;
				// Wraps backwards: with 10 images, index 1 and offset -3 give -2 + 10 = 8.
				if (current < 0) {
					current += this.data.getViewImages().size();
				}
				try {
					ImageData currentImage = this.data.getViewImages().get(current);
					if (currentImage.isLoading()) {
						break;
					}
					if (!currentImage.isLoaded()) {
						currentImage.loadImage();
						System.out.println("Loading image at index " + current);

					}
				} catch (IndexOutOfBoundsException e) {
					continue;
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
