package tis4.uk.ac.aber.users.imageviewer.data;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;

/**
 * Holds the SQLite connection, the full image list, known tags, the view and shuffled lists, and
 * the current index. The loader and cleaner threads read this state.
 */
public class Database {
  private Connection conn;
  ArrayList<ImageData> images = new ArrayList<ImageData>();
  ArrayList<String> tags = new ArrayList<String>();
  ArrayList<ImageData> newFiles;
  ArrayList<ImageData> viewFiles = new ArrayList<ImageData>();
  ArrayList<ImageData> shuffleFiles = new ArrayList<ImageData>();
  private LoaderNext loaderNext;
  private LoaderPrevious loaderPrevious;
  private File dataFile;
  public static boolean enableBlue = true;

  /**
   * The getter for the dataFile.
   * @return <code>File</code>
   */
  public File getDataFile() {
    return this.dataFile;
  }
  
  /**
   * Sets the database location.
   * parameter f
   * contains the new database location
   */
  public void setDatabase(File f) {
    this.dataFile = f;
  }
  
  /**
   * Gets the database location.
   * @return File
   */
  public File getDatabase() {
    return this.dataFile;
  }
  
  /**
   * Performs the SQL Connect request
   * to use the database
   * 
   * @return
   * true/false if connect was successful
   */
  public boolean connect() {
    try {
      // Loading the driver class registers it with DriverManager. If the driver jar is absent,
      // this method returns false.
      Class.forName("org.sqlite.JDBC");
      this.conn = DriverManager.getConnection("jdbc:sqlite:" + this.dataFile);
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }
  
  /**
   * close conn
   */
  public void disconnect() {
    if (this.conn != null) {
      try {
        this.conn.close();
      } catch (SQLException e) {
        System.err.println("Could not close database connection");
      }
    }
  }
  
  /**
   * this sets up the tables
   * in the SQL Database
   */
  public void setup() {
    Statement stat = null;
    try {
      stat = conn.createStatement();
      // Tables are created only if absent, so calling this again keeps existing rows.
      stat.executeUpdate("create table if not exists images (path TEXT, tags TEXT, hash TEXT);");
      stat.executeUpdate("create table if not exists tags (tag Text);");
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (stat != null) {
        try {
          stat.close();
        } catch (SQLException e) {
          System.err.println("Could not close stat connection");
        }
      }
    }
  }

  /**
   * Buffers are offsets from the current index. The forward buffer is positive and the reverse
   * buffer negative.
   */
  private int forwardBuffer = 4;
  private int reverseBuffer = -2;
  private boolean shuffle = false;
  /**
   * Wraps to index 0 after the last image. An empty view list throws.
   */
  public boolean nextImageLoaded() {
    int i = 0;
    if (this.imageIndex + 1 < getViewImages().size()) {
      i = this.imageIndex + 1;
    }
    if (getViewImages().get(i).getImage() != null) {
      return true;
    } else {
      return false;
    }
  }
  
  public void addImage(ImageData image) {
    images.add(image);
  }

  /**
   * this does the initial image
   * loading and prepares loaderNext
   * and loaderPrevious
   */
  public void loadImages() {
    // Replaces the list, so images added earlier through addImage are dropped.
    images = new ArrayList<ImageData>();
    Statement stat = null;
    ResultSet rs = null;
    try {
      stat = conn.createStatement();
      rs = stat.executeQuery("select * from images");
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // If the query fails, the method returns before the view list is set and before any loader or
    // cleaner thread starts.
    if (rs == null) {
      return;
    }

    try {
      while (rs.next()) {
        ImageData i = new ImageData(rs.getString("path"), rs.getString("tags"), rs.getString("hash"));
        images.add(i);
        System.out.println("Loading image: " + i.getPath());
      }
      rs.close();
      stat.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // The view list is the same object as images, not a copy. Only the shuffled list is a separate
    // copy.
    setViewImages(getImages());
    // Each call starts another set of threads, and the Cleaner's loop never ends.
    loaderNext = new LoaderNext(this);
    Thread nextThread = new Thread(loaderNext);
    nextThread.start();
    loaderPrevious = new LoaderPrevious(this);
    Thread previousThread = new Thread(loaderPrevious);
    previousThread.setPriority(Thread.MIN_PRIORITY);
    previousThread.start();
    Thread cleanerThread = new Thread(new Cleaner(this));
    cleanerThread.setPriority(Thread.MIN_PRIORITY);
    cleanerThread.start();
  }
  public void clearAllData() {
    // Both loaders are paused while every viewed image is unloaded, then resumed.
    this.loaderNext.pause(true);
    this.loaderPrevious.pause(true);
    for (ImageData d : getViewImages()) {
      d.setImage(null);
    }
    this.loaderNext.pause(false);
    this.loaderPrevious.pause(false);
  }

  /**
   * this function gets all the tags from the database
   */
  public void loadTags() {
    Statement stat = null;
    ResultSet rs = null;
    try {
      stat = conn.createStatement();
      rs = stat.executeQuery("select * from tags");
    } catch (SQLException e) {
      e.printStackTrace();
    }
    if (rs == null) {
      return;
    }

    try {
      while (rs.next()) {
        String i = rs.getString("tag");
        addTag(i);
      }
      rs.close();
      stat.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * saves a list of images to the database
   * @param imagesToSave
   * arraylist of images to save
   */
  public void saveImages(ArrayList<ImageData> imagesToSave) {
    LoadingFrame loadingFrame = new LoadingFrame("Importing to Database");
    loadingFrame.setVisible(true);
    try {
      // String.valueOf turns a null path, tag string or hash into the text "null" before it is
      // stored.
      PreparedStatement stat = conn.prepareStatement(
          "insert or replace into images (path, tags, hash) VALUES (?,?,?);");
      for (int j = 0; j < imagesToSave.size(); j++) {
        ImageData i = imagesToSave.get(j);
        // Progress is set to the row's index before that row is written.
        loadingFrame.setCurrent(j);
        stat.setString(1, String.valueOf(i.getPath()));
        stat.setString(2, String.valueOf(i.getTagsForDB()));
        stat.setString(3, String.valueOf(i.getHash()));
        stat.executeUpdate();
      }
      stat.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    // The progress frame is removed even when the SQL fails.
    loadingFrame.removeMe();
  }

  /**
   * saves one image to the database
   * @param i
   */
  public void saveAnImage(ImageData i) {
    saveAnImage(i, i.getPath());
  }

  /**
   * saves one image to the row stored under path
   * @param i
   * @param path
   * the path its row is stored under, which is not i's own path once the image has moved
   */
  public void saveAnImage(ImageData i, String path) {
    PreparedStatement stat = null;
    try {
      // Rows are matched by path, so copies with the same hash keep their own rows, and the hash
      // is written too, so a newly made one is kept.
      stat = conn.prepareStatement("update or replace images SET path = ?,tags = ?,hash = ? WHERE path = ?");
      stat.setString(1, String.valueOf(i.getPath()));
      stat.setString(2, String.valueOf(i.getTagsForDB()));
      stat.setString(3, String.valueOf(i.getHash()));
      stat.setString(4, path);
      stat.executeUpdate();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally { 
      if (stat != null) {
        try {
          stat.close();
        } catch (SQLException e) {
          System.err.println("Could not close stat connection");
        }
      }
    }
  }

  /**
   * writes all known tags to the sql database
   */
  public void saveTags() {
    PreparedStatement stat = null;
    try {
      stat = conn.prepareStatement("insert or replace into tags (tag) VALUES (?);");
      for (int j = 0; j < tags.size(); j++) {
        String i = tags.get(j);
        stat.setString(1, i);
        stat.executeUpdate();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (stat != null) {
        try {
          stat.close();
        } catch (SQLException e) {
          System.err.println("Could not close stat connection");
        }
      }
    }
  }

  /**
   * external call for the (private) importFile function
   * analyses the given directory and adds all images
   * to the newFiles list (does not save to database)
   * @param directory
   * is the file for the directory you want to import
   */
  public void importFiles(File directory) {
    // Recurses into subfolders. Plain files, or unreadable directories, passed in directly are
    // ignored.
    if (directory.isDirectory() 
        && directory.canRead()) {
      File[] listOfFiles = directory.listFiles();
      for (int i = 0; i < listOfFiles.length; i++) {
        if (listOfFiles[i].isDirectory()) {
          importFiles(listOfFiles[i]);
        } else {
          importFile(listOfFiles[i]);
        }
      }
    }
  }

  /**
   * Must be called before importFiles, which adds to newFiles.
   */
  public void readyForImport() {
    this.newFiles = new ArrayList<ImageData>();
  }
  /**
   * Analyses file to see if it is an image
   * and if it is not known yet adds an ImageData
   * of that image to the newFiles ArrayList
   * @param file
   * is the file for the image that you want to import
   */
  private void importFile(File file) {
    if (!file.canRead()) {
            return;
    }
    String path = file.toString();
    // The extension is taken from the full path. For example, "/pics/cat.JPG" gives "jpg". A
    // leading dot or a trailing dot gives null, and null matches no format.
    int dotIndex = path.lastIndexOf('.');
    String ext = null;

    if ((dotIndex > 0) && (dotIndex < (path.length() - 1))) {
      ext = path.substring(dotIndex + 1).toLowerCase();
    }

    for (String formatName : ImageIO.getReaderFormatNames()) {
      if (formatName.equals(ext)) {
        boolean canAdd = true;
        ImageData image = new ImageData(file);
        // Duplicates are checked by path against the loaded images only, not against newFiles.
        for (ImageData k : images) {
          if (image.getPath().equals(k.getPath())) {
            canAdd = false;
          } 
        }
        if (canAdd) {
          newFiles.add(image);
        } 
      }
    }
  }

  /**
   * gets the arraylist of new files
   * for the DataLibraryImport function
   * @return
   * arraylist of new images
   * to be imported
   */
  public ArrayList<ImageData> getNewFiles() {
    return this.newFiles;
  }

  /**
   * gets the arraylist of all loaded images
   * @return arraylist of paths and tags for each image
   */
  public ArrayList<ImageData> getImages() {
    return this.images;
  }

  /**
   * gets list of tags from tags list
   * @return string arraylist of tags
   */
  public ArrayList<String> getTags() {
    return this.tags;
  }

  /**
   * add tag
   * @param tag
   * tag you want to add
   */
  public void addTag(String tag) {
    // Rejects null, the empty string and the literal text "null", which is what String.valueOf
    // stores for a null. The list is kept sorted after each add.
    if (!hasTag(tag) && tag != null && !tag.equals("") && !tag.equals("null")) {
      this.tags.add(tag);
      java.util.Collections.sort(tags);
    } 
  }

  /**
   * removes a tag
   * removes it from the tags list
   * and from the database
   * @param tagName
   * the name of the tag that you want to remove
   */
  public void removeTag(String tagName) {
    // Matches are collected first so that tags is not changed while it is being iterated.
    ArrayList<String> toRemove = new ArrayList<String>();
    for (String s : tags) {
      if (s.equals(tagName)) {
        toRemove.add(s);
      }
    }
    PreparedStatement stat = null;
    try {
      stat = this.conn.prepareStatement("delete from tags where tag=?");
    } catch (SQLException e1) {
      System.err.println("Could not create statement");
      return;
    }
    for (String tag : toRemove) {
      // The tag is removed from memory even if the database delete fails.
      this.tags.remove(tag);
      try {
        stat.setString(1, tag);
        stat.executeUpdate();
      } catch (SQLException e) {
        System.err.println("Could not remove tag " + tag);
      }
    }
    try {
      stat.close();
    } catch (SQLException e) {
      System.err.println("Could not close stat connection");
    }
  }

/**
 * checks if the tag list contains a tag
 * @param tag
 * name of tag to check for
 * @return
 * true/false if it has that tag or not
 */
  public boolean hasTag(String tag) {
    for (String s : this.tags) {
      if (s.equals(tag)) {
        return true;
      }
    }
    return false;
  }

  /**
   * return images currently being viewed
   * @return
   * the shuffled list if shuffle is on,
   * otherwise the view list
   */
  public ArrayList<ImageData> getViewImages() {
    if (this.shuffle) {
      return this.shuffleFiles;
    } else {
      return this.viewFiles;
    }
  }
  public void setShuffle(boolean s) {
    // A new shuffle order is made only when shuffle turns on. Calling with true while already on
    // keeps the current order.
    if (s && !this.shuffle) {
      // The copy is shallow, so both lists hold the same ImageData objects.
      this.shuffleFiles = (ArrayList<ImageData>) this.viewFiles.clone();
      java.util.Collections.shuffle(this.shuffleFiles); 
    }
    this.shuffle = s;
  }
  public void setViewImages(ArrayList<ImageData> t) {
    // Also rebuilds the shuffled copy, so the shuffle order changes whenever the view list is
    // replaced. An index past the end of the new list goes back to its first image.
    this.viewFiles = t;
    if (this.imageIndex >= t.size()) {
      this.imageIndex = 0;
    }
    this.shuffleFiles = (ArrayList<ImageData>) this.viewFiles.clone();
    java.util.Collections.shuffle(this.shuffleFiles); 
  }

  /**
   * gets the images with all tags in u
   * @param u
   * arraylist of tags
   * @return
   * arraylist with all images that have tags u
   */
  public ArrayList<ImageData> getAllWithTags(ArrayList<String> u, ArrayList<ImageData> toSort) {
    ArrayList<ImageData> ret = new ArrayList<ImageData>();
    for (ImageData i: toSort) {
      if (i.hasTags(u)) {
        ret.add(i);
      }
    }
    return ret;
  }

  /**
   * this method gets any images in toSort that have
   * at least one of the tags in u
   * @param u
   * @param toSort
   * @return
   */
  public ArrayList<ImageData> getWithOneTag(ArrayList<String> u, ArrayList<ImageData> toSort) {
    ArrayList<ImageData> ret = new ArrayList<ImageData>();
    for (ImageData i: toSort) {
      if (i.hasOneTag(u)) {
        ret.add(i);
      }
    }
    return ret;
  }

  /**
   * gets the images in toSort that have
   * none of the tags in u
   */
  public ArrayList<ImageData> getAllWithNoTags(ArrayList<String> u, ArrayList<ImageData> toSort) {
    ArrayList<ImageData> ret = new ArrayList<ImageData>();
    for (ImageData i: toSort) {
      if (i.hasNoTags(u)) {
        ret.add(i);
      }
    }
    return ret;
  }

  /**
   * find images with no tags
   * @return
   * returns an arraylist of images
   * with no tags
   */
  public ArrayList<ImageData> getUntagged() {
    ArrayList<ImageData> ret = new ArrayList<ImageData>();
    for (ImageData i: images) {
      if (i.getTags().size() < 1) {
        ret.add(i);
      }
    }
    return ret;
  }

  /**
   * remove image from disk and database
   * @param image
   * image to remove
   */
  public void removeImage(ImageData image) {
    // Membership is tested by identity, not by path.
    boolean exists = false;
    for (ImageData k : images) {
      if (k == image) {
        exists = true;
      }
    }
    File physicalFile = new File(image.getPath());
    PreparedStatement stat = null;
    try {
      // The row is deleted by path before the file is touched, whatever happens to the file
      // afterwards.
      stat = this.conn.prepareStatement("delete from images where path=?");
      stat.setString(1, String.valueOf(image.getPath()));
      stat.executeUpdate();
    } catch (SQLException e) {
      System.err.println("Could not remove from database");
    } finally {
      if (stat != null) {
        try {
          stat.close();
        } catch (SQLException e) {
          System.err.println("Could not close stat connection");
        }
      }
    }
    if (physicalFile.exists()) {
      if (physicalFile.canWrite()) {
        physicalFile.delete();
      } else {
        System.err.println("Could not remove physical file");
      }
    }
    try {
      if (exists) {
        images.remove(image);
      } else {
        System.err.println("Could not remove from memory, not loaded");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      System.err.println("Could not remove from array");
    }
  }

  /**
   * find images with files that don't exist
   * @return
   * arraylist of non-existent images
   */
  public ArrayList<ImageData> findDuds() {
    ArrayList<ImageData> toRemove = new ArrayList<ImageData>();
    for (ImageData i : images) {
      File f = new File(i.getPath());
      if (!f.exists()) {
        toRemove.add(i);
      }
    }
    return toRemove;
  }
  
  /**
   * removes images with files that don't exist
   */
  public void removeDuds() {
    // Duds are collected first so that images is not modified while it is being iterated.
    ArrayList<ImageData> toRemove = findDuds();
    for (ImageData i : toRemove) {
      removeImage(i);
    }
  }

  public void generateHashes(LoadingFrame frame) {
    for (int i = 0; i < images.size(); i++) {
      // An image is saved only when generateHash returns true.
      if (images.get(i).generateHash()) {
        saveAnImage(images.get(i));
      }
      frame.setCurrent(i);
    }
    frame.removeMe();
  }

  /**
   * finds and removes images that are duplicate
   */
  public void removeDupes(LoadingFrame frame, int pass) {
    ArrayList<ImageData> toRemove = new ArrayList<ImageData>();
    frame.setTitle("Detecting Duplicates - Pass " + pass);
    frame.setMax(images.size());
    for (int h = 0; h < images.size(); h++) {
      ImageData d = images.get(h);
      for (ImageData i : images) {
        if (i != d && !i.getPath().equals(d.getPath())) {
          if (i.getHash() != null && d.getHash() != null) {
            if (i.getHash().equals(d.getHash())) {
              boolean canRemove = true;
              for (ImageData existing : toRemove) {
                // Every entry in toRemove was added with a non-null hash.
                if (existing.getHash().equals(i.getHash())) {
                  canRemove = false;
                }
              }
              if (canRemove) {
                if (d.getTags().size() > i.getTags().size()) {
                  toRemove.add(i);
                } else {
                  toRemove.add(d);
                }
              }
            }
          } else {
            System.err.println("Could not calculate a hash");
          }
        }
      }
      frame.setCurrent(h);
    }
    frame.setTitle("Removing Duplicates - Pass " + pass);
    frame.setMax(toRemove.size());
    for (int p = 0; p < toRemove.size(); p++) {
      frame.setCurrent(p);
      removeImage(toRemove.get(p));
    }
  }
  
  private int imageIndex;

  /**
   * The getter for imageIndex.
   * @return <code>int</code>
   */
  public int getImageIndex() {
    return this.imageIndex;
  }
  
  /**
   * Sets imageIndex.
   * @param i
   * contains the int to set imageIndex to
   */
  public void setImageIndex(int i) {
    this.imageIndex = i;
  }
  
  /**
   * Shows the next image in the array
   * (imageIndex++)
   * If the image at imageIndex + 1(next)
   * doesn't exist it goes to 0
   */
  public void next() {
    if (imageIndex + 1 < getViewImages().size()) {
      imageIndex++;
    } else {
      imageIndex = 0;
    } 
  }
  
  /**
   * Shows the previous image in the array
   * (imageIndex--)
   * If the image at (imageIndex - 1) 
   * doesn't exist it goes to the end of the array
   */
  public void previous() {
    if (imageIndex - 1 > -1) {
      imageIndex--;
    } else {
      // With an empty view list this sets the index to -1.
      imageIndex = getViewImages().size() - 1;
    }
  }

  /**
   * Simply deletes the current image
   */
  public void deleteCurrentImage() {
    // Removes the image from the database, disk and images, then from the view list. If the view
    // list is images itself, the second remove finds nothing.
    ImageData j = getViewImages().get(imageIndex);
    removeImage(j);
    getViewImages().remove(j);
    // If the deleted image was the last one, the index wraps to 0. For example, deleting index 9
    // of 10 leaves 9 images, so the index becomes 0.
    if (imageIndex + 1 > getViewImages().size()) {
      imageIndex = 0;
    }
  }
  
  /**
   * gets the current image
   * @return
   * imageData of current image
   */
  public ImageData getCurrentImage() {
    return getViewImages().get(imageIndex);
  }

  public int getForwardBuffer() {
    return this.forwardBuffer;
  }

  public void setForwardBuffer(int forwardBuffer) {
    this.forwardBuffer = forwardBuffer;
  }

  public int getReverseBuffer() {
    return this.reverseBuffer;
  }

  public void setReverseBuffer(int reverseBuffer) {
    this.reverseBuffer = reverseBuffer;
  }
  

}
