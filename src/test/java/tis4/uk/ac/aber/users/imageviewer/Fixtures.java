package tis4.uk.ac.aber.users.imageviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

/** Small images written by the tests, and ways to look at what the program keeps to itself. */
public class Fixtures {
  /** Writes a picture of one colour, in the format its name ends in; other widths give other hashes. */
  public static File image(File file, int width, Color colour) throws IOException {
    file.getParentFile().mkdirs();
    BufferedImage b = new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB);
    Graphics g = b.getGraphics();
    g.setColor(colour);
    g.fillRect(0, 0, width, 10);
    g.dispose();
    String name = file.getName();
    ImageIO.write(b, name.substring(name.lastIndexOf('.') + 1), file);
    return file;
  }

  public static Object field(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
    }
    assertTrue(condition.getAsBoolean());
  }

  public static List<String> paths(List<ImageData> images) {
    List<String> ret = new ArrayList<String>();
    for (ImageData i : images) {
      ret.add(i.getPath());
    }
    return ret;
  }
}
