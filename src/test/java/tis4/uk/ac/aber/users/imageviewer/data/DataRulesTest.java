/*
 * Checks the data-layer rules with JUnit 5, each test building its own ImageData or Database
 * objects over files in a fresh temporary folder. Pictures come from Fixtures.image, where a
 * different width gives a different hash. Tests that start a background loader poll through
 * Fixtures.waitFor, which gives up after 500 rounds of 20 ms, about ten seconds.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.image;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.paths;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.waitFor;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the jobs: tag strings, tag matching, hashes, the import filter and image loading. */
class DataRulesTest {
  /**
   * JUnit gives each test a new empty folder, so files written by one test never show up in
   * another.
   */
  @TempDir
  File dir;

  /**
   * Wraps the given strings in a mutable ArrayList for the tag-matching calls; no arguments give
   * an empty list.
   */
  private static ArrayList<String> list(String... s) {
    return new ArrayList<String>(List.of(s));
  }

  @Test
  void tagStringsParseAndJoin() {
    ImageData i = new ImageData("p", "a:b");
    assertEquals(List.of("a", "b"), i.getTags());
    assertEquals("a:b", i.getTagsForDB());
    // The whole string is trimmed first, so " x " gives just x and a blank string gives no tags at
    // all.
    assertEquals(List.of("x"), i.parseTagString(" x "));
    assertEquals(List.of(), i.parseTagString("  "));
    // Empty pieces between or before separators are kept, but the trailing one after the last
    // colon is dropped: "a::b:" gives a, "", b.
    assertEquals(List.of("a", "", "b"), i.parseTagString("a::b:"));
    assertEquals("", new ImageData("p", "").getTagsForDB());
  }

  @Test
  void tagMatching() {
    ImageData i = new ImageData("p", "a:b");
    // hasTags needs every listed tag, hasOneTag needs at least one of them and hasNoTags needs
    // none; with an empty list, "all" and "none" hold and "one" fails.
    assertTrue(i.hasTags(list("a", "b")));
    assertFalse(i.hasTags(list("a", "c")));
    assertTrue(i.hasOneTag(list("c", "b")));
    assertFalse(i.hasOneTag(list("c")));
    assertTrue(i.hasNoTags(list("c")));
    assertFalse(i.hasNoTags(list("c", "b")));
    assertTrue(i.hasTags(list()));
    assertFalse(i.hasOneTag(list()));
    assertTrue(i.hasNoTags(list()));
  }

  @Test
  void hashes() throws Exception {
    // With no file behind the path, generateHash reports false and the hash stays null.
    ImageData missing = new ImageData(new File(dir, "none.png"));
    assertFalse(missing.generateHash());
    assertNull(missing.getHash());
    File a = image(new File(dir, "a.png"), 10, Color.RED);
    ImageData stored = new ImageData(a.toString(), "", "abc");
    // A hash given to the constructor is kept: generateHash does not replace it and reports false.
    assertFalse(stored.generateHash());
    assertEquals("abc", stored.getHash());
    // The stored text "null" counts as no hash, so getHash works one out from the file: 32
    // lowercase hex digits.
    String hash = new ImageData(a.toString(), "", "null").getHash();
    assertTrue(hash.matches("[0-9a-f]{32}"));
    assertFalse(hash.equals(new ImageData(image(new File(dir, "b.png"), 11, Color.RED)).getHash()));
  }

  @Test
  void importTakesUnloadedImageFilesByExtension() throws Exception {
    // Every file holds only "x", so the filter goes by extension alone: A.PNG is taken despite the
    // upper case; c.png is already in the library; noext, dot. and d.txt are left out.
    for (String name : List.of("A.PNG", "b.jpeg", "c.png", "noext", "dot.", "d.txt")) {
      Files.writeString(new File(dir, name).toPath(), "x");
    }
    Database db = new Database();
    db.addImage(new ImageData(new File(dir, "c.png")));
    db.readyForImport();
    db.importFiles(dir);
    db.importFiles(new File(dir, "b.jpeg"));
    Set<String> names = Set.of(new File(dir, "A.PNG").toString(), new File(dir, "b.jpeg").toString());
    assertEquals(names, Set.copyOf(paths(db.getNewFiles())));
    assertEquals(2, db.getNewFiles().size());
  }

  @Test
  void loadingGivesThePictureOrAPlaceholder() throws Exception {
    File a = image(new File(dir, "a.png"), 13, Color.RED);
    assertEquals(13, new ImageData(a).getImage().getWidth());
    File bad = new File(dir, "bad.png");
    Files.writeString(bad.toPath(), "not a picture");
    // Both an undecodable file and a missing one are expected to give the placeholder, whose
    // top-left pixel is blue.
    for (File f : List.of(bad, new File(dir, "none.png"))) {
      assertEquals(Color.BLUE.getRGB(), new ImageData(f).getImage().getRGB(0, 0));
    }
  }

  @Test
  void previousLoaderHonoursPauseWhileRunning() throws Exception {
    ArrayList<ImageData> view = new ArrayList<ImageData>();
    for (int i = 0; i < 5; i++) {
      view.add(new ImageData(new File(dir, i + ".png")));
    }
    Database db = new Database();
    db.setViewImages(view);
    // None of the five files exist, so each load is quick. From index 3 the loader for earlier
    // images fills images 1 and 2.
    db.setImageIndex(3);
    LoaderPrevious loader = new LoaderPrevious(db);
    new Thread(loader).start();
    waitFor(() -> view.get(1).isLoaded() && view.get(2).isLoaded());
    loader.pause(true);
    // Images 1 and 2 are cleared during the pause. Had the loader kept running, it would have
    // refilled them within the next 300 ms, so both still being empty shows that it waits.
    // Unpausing must then reload both.
    Thread.sleep(300);
    view.get(1).setImage(null);
    view.get(2).setImage(null);
    Thread.sleep(300);
    assertFalse(view.get(1).isLoaded() || view.get(2).isLoaded());
    loader.pause(false);
    waitFor(() -> view.get(1).isLoaded() && view.get(2).isLoaded());
  }
}
