/*
 * Drives the main window's jobs end to end. Each test opens a MainFrame over a library stored at
 * dir/lib.ckd and fills dir/pics with generated pictures. Importers, removers and finders are run
 * directly on the test thread through run(), so their work is done by the time the call returns.
 * Reopening the file with open() builds a second, independent window, so checks made on both
 * mf.data and open().data prove that a change reached the stored file and not just memory. Menu
 * and key actions go through mf.listener as synthetic events, and private fields are read by
 * reflection through Fixtures.field.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.field;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.image;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.paths;
import static tis4.uk.ac.aber.users.imageviewer.Fixtures.waitFor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.DudRemover;
import tis4.uk.ac.aber.users.imageviewer.data.DupeRemover;
import tis4.uk.ac.aber.users.imageviewer.data.Exporter;
import tis4.uk.ac.aber.users.imageviewer.data.FindMissing;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;
import tis4.uk.ac.aber.users.imageviewer.data.Importer;

/** Each job of the main window, on a library in a temporary folder, joined as the program joins it. */
class JobsTest {
  @TempDir
  File dir;

  /** The library dir/lib.ckd, opened in a new main window. */
  private MainFrame open() {
    // Each call builds a new window and Database over the same file, which is how the tests read
    // back what was saved.
    MainFrame mf = new MainFrame(new Database());
    mf.openDatabase(new File(dir, "lib.ckd"));
    return mf;
  }

  private void importPics(MainFrame mf) {
    // run() is called in place instead of on a thread, so the import is complete when this
    // returns.
    new Importer(new LoadingFrame("Importing Images"), mf.data, mf, new File(dir, "pics")).run();
  }

  /** A library holding count images of dir/pics, each of its own size and colour. */
  private MainFrame library(int count) throws Exception {
    for (int i = 0; i < count; i++) {
      // Picture i is 10 + i pixels wide with red 10·i: each has its own hash, and a test can read
      // the index back from the width. Red stays within 255 only while count is at most 26.
      image(new File(dir, "pics/" + i + ".png"), 10 + i, new Color(i * 10, 0, 0));
    }
    MainFrame mf = open();
    importPics(mf);
    return mf;
  }

  private static void act(MainFrame mf, String command) {
    // The command text picks the action, as a button or menu item with that action command would.
    mf.listener.actionPerformed(new ActionEvent(mf, 0, command));
  }

  private static void key(MainFrame mf, Component source, int code) {
    // A key press with no modifiers; the source matters, as in the tag-field case below where
    // Delete must not reach the image.
    mf.listener.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  private static Set<String> pathSet(Database d) {
    // Fails if any path appears twice, checked before the Set would fold the duplicates together.
    assertEquals(d.getImages().size(), Set.copyOf(paths(d.getImages())).size());
    return Set.copyOf(paths(d.getImages()));
  }

  @Test
  void openedLibraryKeepsImagesAndTags() {
    MainFrame mf = open();
    // The tag list and the image rows are saved by separate calls, and both must survive a reopen.
    mf.data.addTag("cat");
    mf.data.saveTags();
    mf.data.saveImages(new ArrayList<ImageData>(List.of(new ImageData("/x/a.png", "cat", "abc"))));
    Database fresh = open().data;
    assertEquals(List.of("cat"), fresh.getTags());
    ImageData a = fresh.getImages().get(0);
    assertEquals(List.of("/x/a.png", "cat", "abc"), List.of(a.getPath(), a.getTagsForDB(), a.getHash()));
  }

  @Test
  void importTakesImagesOnlyAndOnlyOnce() throws Exception {
    File a = image(new File(dir, "pics/a.png"), 10, Color.RED);
    File b = image(new File(dir, "pics/sub/b.jpg"), 12, Color.BLUE);
    Files.writeString(new File(dir, "pics/notes.txt").toPath(), "not an image");
    MainFrame mf = open();
    // Importing twice must not add the rows again. b.jpg sits in a subfolder, so subfolders are
    // expected to be scanned, and notes.txt must be skipped.
    importPics(mf);
    importPics(mf);
    for (Database d : List.of(mf.data, open().data)) {
      assertEquals(Set.of(a.toString(), b.toString()), pathSet(d));
      for (ImageData i : d.getImages()) {
        // The stored hash of every imported row must match the file's own checksum, in the live
        // library and in the reopened one.
        assertEquals(i.getMD5Checksum(), field(i, "hash"));
      }
    }
  }

  @Test
  void browsingWrapsAndShowsTheImage() throws Exception {
    MainFrame mf = library(3);
    Database d = mf.data;
    // With three images, Previous from 0 wraps round to 2, Right from 2 wraps to 0, and Next then
    // goes to 1.
    act(mf, "Previous");
    assertEquals(2, d.getImageIndex());
    key(mf, mf, KeyEvent.VK_RIGHT);
    assertEquals(0, d.getImageIndex());
    act(mf, "Next");
    assertEquals(1, d.getImageIndex());
    // The panel loads in the background, so this waits until it shows the very same BufferedImage
    // object as the current entry.
    waitFor(() -> field(mf.imagePanel, "image") == d.getCurrentImage().getImage());
    // Image i of the library is i + 10 pixels wide.
    assertEquals((d.getCurrentImage().getImage().getWidth() - 10) + ".png", new File(d.getCurrentImage().getPath()).getName());
  }

  @Test
  void selectedTagsAreSavedWhenMovingOn() throws Exception {
    // Two copies of one picture: tagging one leaves the other's row as it is.
    File c1 = image(new File(dir, "pics/c1.png"), 20, Color.GREEN);
    // Same bytes, so the two files share a hash.
    File c2 = Files.copy(c1.toPath(), new File(dir, "pics/c2.png").toPath()).toFile();
    MainFrame mf = open();
    importPics(mf);
    mf.addTagField.setText("my-tag!");
    mf.addTag();
    mf.addTagField.setText("zed");
    mf.addTag();
    // "my-tag!" is stored as "mytag": the hyphen and exclamation mark are dropped. Tags keep the
    // order they were added in.
    assertEquals(List.of("mytag", "zed"), mf.data.getTags());
    ImageData first = mf.data.getCurrentImage();
    ((JList<?>) field(mf, "list")).setSelectedIndices(new int[] {0, 1});
    // Delete in the tag field edits the text alone: no dialog asks to delete the image.
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> key(mf, mf.addTagField, KeyEvent.VK_DELETE));
    // Moving on is what writes the selected tags onto the image just left, both in memory and in
    // the stored row.
    mf.next();
    assertEquals(List.of("mytag", "zed"), first.getTags());
    Database fresh = open().data;
    assertEquals(Set.of(c1.toString(), c2.toString()), pathSet(fresh));
    assertEquals(List.of("mytag", "zed"), fresh.getTags());
    // The row is looked up by path, not by position, in the reopened library.
    assertEquals("mytag:zed", fresh.getImages().get(paths(fresh.getImages()).indexOf(first.getPath())).getTagsForDB());
  }

  @Test
  void editedTagListIsSaved() {
    MainFrame mf = open();
    mf.data.addTag("cat");
    mf.data.saveTags();
    // EditTags edits the Database's tag list; once cat is deleted and dog added, save must leave
    // dog alone in the file.
    EditTags et = new EditTags(mf.data, mf);
    // What EditTags.addTag does with the name its dialog gives.
    mf.data.addTag("dog");
    et.updateTagList();
    ((JList<?>) field(et, "list")).setSelectedValue("cat", false);
    et.deleteTag();
    et.save();
    assertEquals(List.of("dog"), open().data.getTags());
  }

  private static List<ImageData> search(MainFrame mf, String list, String... tags) {
    SearchTags st = new SearchTags(mf, mf.data);
    ((JList<?>) field(st, list)).setSelectedIndices(Arrays.stream(tags).mapToInt(mf.data.getTags()::indexOf).toArray());
    st.actionPerformed(new ActionEvent(st, 0, "Search"));
    return mf.data.getViewImages();
  }

  @Test
  void filtersGiveTheRightImages() throws Exception {
    MainFrame mf = library(3);
    Database d = mf.data;
    List<ImageData> all = new ArrayList<ImageData>(d.getImages());
    // Image 0 is tagged big and red, image 1 red only, and image 2 nothing. The window's tag list
    // and selection are refreshed before any search.
    all.get(0).setTags(all.get(0).parseTagString("big:red"));
    all.get(1).setTags(all.get(1).parseTagString("red"));
    d.addTag("big");
    d.addTag("red");
    mf.updateTagList();
    mf.setSelectedTags();
    // All of big and red gives image 0; either one gives 0 and 1; none of big gives 1 and 2.
    // Untagged gives 2, and All restores the whole library in its first order.
    assertEquals(all.subList(0, 1), search(mf, "allList", "big", "red"));
    assertEquals(all.subList(0, 2), search(mf, "oneList", "big", "red"));
    assertEquals(all.subList(1, 3), search(mf, "noneList", "big"));
    act(mf, "Untagged");
    assertEquals(all.subList(2, 3), d.getViewImages());
    act(mf, "All");
    assertEquals(all, d.getViewImages());
  }

  @Test
  void aShorterViewKeepsTheIndexInside() throws Exception {
    MainFrame mf = library(3);
    mf.data.addTag("done");
    mf.updateTagList();
    mf.data.setImageIndex(2);
    ((JList<?>) field(mf, "list")).setSelectedIndex(0);
    act(mf, "Untagged");
    assertEquals(2, mf.data.getViewImages().size());
    assertEquals(0, mf.data.getImageIndex());
    mf.next();
    assertEquals(1, mf.data.getImageIndex());
  }

  @Test
  void shuffleKeepsTheImagesAndUndoes() throws Exception {
    MainFrame mf = library(5);
    List<ImageData> order = new ArrayList<ImageData>(mf.data.getViewImages());
    // The first click reorders the view but keeps the same images; the second click brings back
    // the exact earlier order.
    mf.shuffleButton.doClick();
    assertEquals(order.size(), mf.data.getViewImages().size());
    assertEquals(Set.copyOf(order), Set.copyOf(mf.data.getViewImages()));
    mf.shuffleButton.doClick();
    assertEquals(order, mf.data.getViewImages());
  }

  /** Once the slides have had time to stop, the index stays where it is. */
  private static void assertNoSlideRuns(MainFrame mf) throws InterruptedException {
    // The first 200 ms lets a step already under way finish; after that the index must hold for
    // 400 ms.
    Thread.sleep(200);
    int at = mf.data.getImageIndex();
    Thread.sleep(400);
    assertEquals(at, mf.data.getImageIndex());
  }

  @Test
  void slideshowMovesOnUntilStopped() throws Exception {
    MainFrame mf = library(3);
    // A short slide time, so the index moves well within waitFor's ten seconds.
    mf.setSlideshowTime(0.05);
    mf.slideshowButton.doClick();
    waitFor(() -> mf.data.getImageIndex() != 0);
    mf.slideshowButton.doClick();
    // Stopping clears listener.slide.
    assertNull(mf.listener.slide);
    assertNoSlideRuns(mf);
  }

  @Test
  void slideshowMenuItemStartsAFullScreenSlideshow() throws Exception {
    MainFrame mf = library(3);
    mf.setSlideshowTime(0.05);
    // The menu bar sits in the NORTH slot of the content pane. Menu 3 is searched for the item
    // titled "Slideshow", which must start slides and set up the panel's full field.
    JMenuBar bar = (JMenuBar) ((BorderLayout) mf.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
    JMenu view = bar.getMenu(3);
    for (int i = 0; i < view.getItemCount(); i++) {
      JMenuItem item = view.getItem(i);
      if (item.getText().equals("Slideshow")) {
        item.doClick();
      }
    }
    assertNotNull(mf.listener.slide);
    assertNotNull(field(mf.imagePanel, "full"));
    waitFor(() -> mf.data.getImageIndex() != 0);
    // F5 while it runs replaces it, and Escape then stops the slides.
    key(mf, mf, KeyEvent.VK_F5);
    key(mf, mf, KeyEvent.VK_ESCAPE);
    assertNoSlideRuns(mf);
  }

  @Test
  void deletingRemovesFileRowAndEntry() throws Exception {
    MainFrame mf = library(3);
    Database d = mf.data;
    // Index 2 is the last image. After deletion and reload the index goes back to 0, and the file,
    // the view entry and the stored row must all be gone.
    d.setImageIndex(2);
    ImageData last = d.getCurrentImage();
    // What MainFrame.deleteImage does once its dialog is answered yes.
    d.deleteCurrentImage();
    mf.reload();
    assertFalse(new File(last.getPath()).exists());
    assertFalse(d.getViewImages().contains(last));
    assertEquals(0, d.getImageIndex());
    assertFalse(pathSet(open().data).contains(last.getPath()));
    assertEquals(2, open().data.getImages().size());
  }

  @Test
  void exportCopiesTheViewAndSkipsWhatCannotBeRead() throws Exception {
    MainFrame mf = library(3);
    Database d = mf.data;
    ArrayList<ImageData> view = new ArrayList<ImageData>(d.getImages().subList(0, 2));
    d.setViewImages(view);
    // The first file of the two-image view is deleted, so its copy fails and is skipped. The
    // folder must hold only the second file, byte for byte, and the progress frame must no longer
    // be displayable.
    new File(view.get(0).getPath()).delete();
    File out = new File(dir, "out");
    out.mkdir();
    LoadingFrame f = new LoadingFrame("Exporting Images", view.size());
    new Exporter(f, d, out).run();
    File source = new File(view.get(1).getPath());
    assertEquals(List.of(source.getName()), Arrays.asList(out.list()));
    assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(out, source.getName()).toPath()));
    assertFalse(f.isDisplayable());
  }

  @Test
  void saveAsOpensTheCopyAtTheSameImage() throws Exception {
    MainFrame mf = library(3);
    mf.data.setImageIndex(2);
    // ".ckd" is added when the name lacks it, and the copy is opened at the same image; a name
    // already ending in ".ckd" is used as given.
    mf.listener.saveAs(new File(dir, "copy"));
    assertEquals(new File(dir, "copy.ckd"), mf.data.getDataFile());
    assertEquals(3, mf.data.getImages().size());
    assertEquals(2, mf.data.getImageIndex());
    mf.listener.saveAs(new File(dir, "other.ckd"));
    assertEquals(new File(dir, "other.ckd"), mf.data.getDataFile());
    // Saving onto the open file keeps what it holds.
    mf.listener.saveAs(new File(dir, "other"));
    assertEquals(3, mf.data.getImages().size());
  }

  @Test
  void dudsAreRemoved() throws Exception {
    MainFrame mf = library(3);
    // DudRemover must drop the row of the deleted file from memory and from the stored library.
    String gone = mf.data.getImages().get(1).getPath();
    new File(gone).delete();
    new DudRemover(new LoadingFrame("Removing dud images"), mf.data, mf).run();
    for (Database d : List.of(mf.data, open().data)) {
      assertEquals(2, d.getImages().size());
      assertFalse(pathSet(d).contains(gone));
    }
  }

  @Test
  void duplicatesLeaveTheMostTaggedCopy() throws Exception {
    File c1 = new File(dir, "pics/c1.png");
    File c2 = new File(dir, "pics/c2.png");
    File c3 = new File(dir, "pics/c3.png");
    File other = new File(dir, "pics/d.png");
    // The rows are stored before the files are there, and so with no hash.
    open().data.saveImages(new ArrayList<ImageData>(List.of(new ImageData(c1.toString(), ""),
        new ImageData(c2.toString(), "x:y"), new ImageData(c3.toString(), "x"), new ImageData(other.toString(), ""))));
    // c1, c2 and c3 have identical bytes, and c2 carries the most tags (two). The test expects
    // DupeRemover to keep c2, delete the other two files and store hashes for the rows that
    // remain.
    image(c1, 20, Color.GREEN);
    Files.copy(c1.toPath(), c2.toPath());
    Files.copy(c1.toPath(), c3.toPath());
    image(other, 30, Color.BLUE);
    MainFrame mf = open();
    new DupeRemover(mf.data, mf).run();
    for (Database d : List.of(mf.data, open().data)) {
      assertEquals(Set.of(c2.toString(), other.toString()), pathSet(d));
      for (ImageData i : d.getImages()) {
        assertEquals(i.getMD5Checksum(), field(i, "hash"));
      }
    }
    assertFalse(c1.exists() || c3.exists());
  }

  @Test
  void missingFilesAreFoundByNameAndByHash() throws Exception {
    MainFrame mf = library(3);
    ImageData a = mf.data.getImages().get(0);
    ImageData b = mf.data.getImages().get(1);
    // The third file is gone for good, and a link that leads nowhere lies among the scanned files.
    String gone = mf.data.getImages().get(2).getPath();
    new File(gone).delete();
    File moved = new File(dir, "moved");
    moved.mkdir();
    Files.createSymbolicLink(new File(moved, "link.png").toPath(), new File(dir, "nowhere").toPath());
    // A folder that cannot be listed, as an unreadable one, is passed over.
    new FindMissing(mf.data, mf, "name", new File(moved.getPath()) {
      @Override
      public File[] listFiles() {
        return null;
      }
    }).run();
    File newA = new File(moved, new File(a.getPath()).getName());
    File newB = new File(moved, "renamed.png");
    Files.move(new File(a.getPath()).toPath(), newA.toPath());
    Files.move(new File(b.getPath()).toPath(), newB.toPath());
    // By name, a is found because its file name is unchanged; b, which was renamed, is not. The
    // hash search then finds b. The deleted third file keeps its old path.
    new FindMissing(mf.data, mf, "name", moved).run();
    assertEquals(newA.toString(), a.getPath());
    assertFalse(newB.toString().equals(b.getPath()));
    new FindMissing(mf.data, mf, "hash", moved).run();
    for (Database d : List.of(mf.data, open().data)) {
      assertEquals(Set.of(newA.toString(), newB.toString(), gone), pathSet(d));
    }
  }

  @Test
  void onlyTheImagesAroundTheCurrentOneStayLoaded() throws Exception {
    ArrayList<ImageData> missing = new ArrayList<ImageData>();
    // Twenty-five rows whose files do not exist, so every load gives a placeholder at once.
    for (int i = 0; i < 25; i++) {
      missing.add(new ImageData(new File(dir, i + ".png").toString(), ""));
    }
    open().data.saveImages(missing);
    MainFrame mf = open();
    for (int i = 0; i < 12; i++) {
      // Each step waits 300 ms so the loaders can catch up.
      mf.next();
      Thread.sleep(300);
    }
    Thread.sleep(500);
    List<Integer> loaded = new ArrayList<Integer>();
    for (int i = 0; i < 25; i++) {
      if (mf.data.getViewImages().get(i).isLoaded()) {
        loaded.add(i);
      }
    }
    // At index 12, only the images from two before the current one to four after it (10 to 16)
    // stay loaded; every other image must be unloaded.
    assertEquals(List.of(10, 11, 12, 13, 14, 15, 16), loaded);
  }
}
