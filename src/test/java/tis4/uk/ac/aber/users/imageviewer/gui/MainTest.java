/*
 * Starts the program through Main.main with command-line arguments and finds the window it opened.
 * Main.main returns no frame, so the new MainFrame is whichever one was not among Frame.getFrames
 * before the call.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.field;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.image;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.waitFor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tis4.uk.ac.aber.users.imageviewer.Main;

/** Starting the program with an image. */
class MainTest {
  private static MainFrame started(String... args) {
    // Frames left open by earlier tests are noted first so that none of them is picked.
    List<Frame> before = Arrays.asList(Frame.getFrames());
    Main.main(args);
    return (MainFrame) Arrays.stream(Frame.getFrames())
        .filter(f -> f instanceof MainFrame && !before.contains(f)).findFirst().get();
  }

  @Test
  void aBareImageNameOpensItsFolderAtThatImage() throws Exception {
    // The tests run in their own working folder (pom.xml), which holds these two images alone.
    File here = new File(System.getProperty("user.dir"));
    image(new File(here, "a.png"), 10, Color.RED);
    File b = image(new File(here, "b.jpg"), 12, Color.BLUE);
    // A bare file name is taken relative to the working folder. The program must create a library
    // ending in ".ckd" holding both images there, with b.jpg, as an absolute path, as the current
    // image.
    MainFrame mf = started("b.jpg");
    assertTrue(mf.data.getDataFile().getName().endsWith(".ckd"));
    assertEquals(2, mf.data.getImages().size());
    assertEquals(b.getAbsolutePath(), mf.data.getCurrentImage().getPath());
  }

  @Test
  void fileOptionShowsTheImage(@TempDir File dir) throws Exception {
    File a = image(new File(dir, "a.png"), 17, Color.RED);
    MainFrame mf = started("-file", a.toString());
    // The image loads in the background; width 17 shows it is the given file and not the
    // placeholder.
    waitFor(() -> field(mf.imagePanel, "image") != null);
    assertEquals(17, ((BufferedImage) field(mf.imagePanel, "image")).getWidth());
  }
}
