package tis4.uk.ac.aber.users.imageviewer.data;

/**
 * Background loop that unloads images lying just beyond the buffers around the current index, so
 * that only nearby images stay loaded.
 */
public class Cleaner implements Runnable {
  private Database data = null;
  /**
   * Prepares the Cleaner
   * @param d
   * contains the arraylist of images
   * and buffer area information
   */
  public Cleaner(Database d) {
    this.data = d;
  }
  
  /**
   * Keeps clearing loaded images that lie
   * just outside the forward and reverse
   * buffer areas around the current image
   */
  public void run() {
    while (true) {
    // Below 20 viewed images nothing is unloaded, and the list is polled every 200 ms.
    if (data.getViewImages().size() >= 20) {
        // With reverseBuffer -2, i is -3. Images 1 and 2 behind stay loaded and image 3 behind is
        // unloaded.
        for (int i = data.getReverseBuffer() - 1; i
            > data.getReverseBuffer() * 2; i--) { 
          int index = data.getImageIndex() + i;
          // Negative offsets wrap to the end of the list. For example, offset -1 from index 0 in
          // 30 images gives 29.
          if (index < 0) {
            index += data.getViewImages().size();
          }
          // The list can change under this thread, so an index that no longer exists is skipped.
          try {
            ImageData imageData = data.getViewImages().get(index);
            if (imageData.isLoaded()) {
              imageData.setImage(null);
              System.out.println("Clearing image at index " + index);
            } 
          } catch (IndexOutOfBoundsException e) {
            // do nothing
          }
        }
        // With forwardBuffer 4, i runs 5 to 7. Images 1 to 4 ahead stay loaded and images 5 to 7
        // ahead are unloaded.
        for (int i = data.getForwardBuffer() + 1; i
            < data.getForwardBuffer() * 2; i++) { 
          int index = data.getImageIndex() + i;
          // A single subtraction is enough while the offset stays below the list size, which is at
          // least 20 here.
          if (index >= data.getViewImages().size()) {
            index -= data.getViewImages().size();
          }
          try {
            ImageData imageData = data.getViewImages().get(index);
            if (imageData.isLoaded()) {
              imageData.setImage(null);
              System.out.println("Clearing image at index " + index);
            } 
          } catch (IndexOutOfBoundsException e) {
            // do nothing
          }
        }
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
