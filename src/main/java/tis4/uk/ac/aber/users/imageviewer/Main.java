/*
 * Chooses a database from the command-line arguments, opens it in the main window, and then shows
 * the window. With "-db" or "-file" plus a value, it opens that database or sets that image. With
 * a single argument ending in ckd, it opens that database. With any other single argument, it
 * imports that file's folder into a new temporary database and makes the file the default image.
 * With no arguments, it opens data.ckd in the working directory, creating the file if needed.
 */
package tis4.uk.ac.aber.users.imageviewer;

import java.io.File;
import java.io.IOException;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;
import tis4.uk.ac.aber.users.imageviewer.data.Importer;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class Main {
  /**
   * Main
   * <p>Kicks off the program</p> <br>
   * <b>Options</b>

   * <code>* java -jar chocolatekoala.jar FILE

   * java -jar chocolatekoala.jar -db DATABASE

   * java -jar chocolatekoala.jar -file FILE</code>

   * @param args
   * contains 1-2 options. 0 args is possible
   * but will only open the default datafile
   */
  public static void main(String[] args) {
    Database db = new Database();
    MainFrame mainFrame = new MainFrame(db);

    if (args.length > 0) {
      if (args.length == 2) {
        if (args[0].equals("-db")) {
          mainFrame.openDatabase(new File(args[1]));
        } else if (args[0].equals("-file")) {
          mainFrame.setImage(args[1]);
        } else {
          System.out.println("Command line usage");
          System.out.println("java -jar chocolatekoala.jar option file");
          System.out.println("Options: -db -file");
        }
      } else {
        if (args.length == 1) {
          // With no dot, lastIndexOf gives -1, so ext becomes the whole argument; "a/cat.jpg"
          // gives "jpg".
          int mid = args[0].lastIndexOf(".");
          String ext = args[0].substring(mid + 1, args[0].length());
          if (ext.equals("ckd")) {
            mainFrame.openDatabase(new File(args[0]));
          } else {
            try {
              // The temporary database is opened before the import so the imported images go into
              // it.
              File tempDb = File.createTempFile("chocolatekoala", ".ckd"); 
              if (tempDb.exists() && tempDb.canWrite() && tempDb.canRead()) {
                mainFrame.openDatabase(tempDb);
                File sourceFile = new File(args[0]).getAbsoluteFile();
                // The absolute path is taken first so a bare file name such as "cat.jpg" still has
                // a parent folder.
                File folder = new File(sourceFile.getParent());
                LoadingFrame loadingFrame = new LoadingFrame("Importing Images");
                Importer importer = new Importer(loadingFrame, db, mainFrame, folder);
                // run() is called directly, so the whole import finishes on this thread before the
                // default image is chosen.
                importer.run();
                // The chosen file is hashed, and the window is given that hash rather than a path.
                ImageData imageData = new ImageData(sourceFile);
                imageData.generateHash();
                mainFrame.setDefaultImage(imageData.getHash());
              } else {
                System.err.println("Could not open temp database");
              }
            } catch (IOException e) {
              System.out.println("Could not create temp database");
            }
          }
        }
      }
    } else {
      //If there are no args open the data.ckd file
      File dataFile = new File(System.getProperty("user.dir") 
          + System.getProperty("file.separator") + "data.ckd");
      File dataDir = new File(dataFile.getParent());
      dataDir.mkdirs();
      // The file is created empty; connecting to the database later is what gives it content.
      if (!dataFile.exists()) {
        try {
          dataFile.createNewFile();
        } catch (IOException e) {
          System.err.println("Could not create a default database file");
        }
      }
      // This check is repeated because createNewFile may have failed above.
      if (dataFile.exists() && dataFile.canWrite() && dataFile.canRead()) {
        mainFrame.openDatabase(dataFile);
      } else {
        System.err.println("Could not open default database");
      }
    }
    // The window is shown in every case, including after an error, a usage message, or more than
    // two arguments.
    mainFrame.setVisible(true);
  }
}
