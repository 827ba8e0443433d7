/*
 * Builds the main viewer window, which holds a menu bar, a tag list with an add-tag field, the
 * image panel and navigation buttons, and routes every menu item and button to one shared Listener
 * that is also the key listener on the frame and on most focusable widgets. Image and tag state
 * lives in the Database; reload pulls the current image from it, updates the title and tag
 * selection, and starts a thread on the image panel. Next and previous save the tag selection to
 * the image being left before moving. Closing the window disconnects the database before the
 * process exits.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

public class MainFrame extends JFrame
	{
	private static final long serialVersionUID = 1119392835279646057L;
	/**
	 * Package-private so that Listener and Slideshow, in the same package, can reach the database
	 * through this frame (Slideshow reads mF.data directly).
	 */
	Database data; //The database object
	private final String progName = "ChocolateKoala"; //the name of this program
	ImagePanel imagePanel = null; //The main image panel
	private JPanel mainPanel; //the main application panel
	/**
	 * Measured in seconds; Slideshow multiplies it by 1000 for its sleep, so 3.5 gives 3500 ms.
	 */
	private double slideshowTime = 3.5; //how long to display an image before moving to next in slide show
	private JList<String> list; //the list of tags
	JTextField addTagField; //the add tags text bar
	private ArrayList<JCheckBox> boxes;
	JToggleButton shuffleButton; 
	JToggleButton slideshowButton;
	Listener listener; //input listener
	
	public MainFrame(Database d) //constructor
		{
		data = d;
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		imagePanel = new ImagePanel( this );
		// One Listener instance receives both the database and this frame, and handles action
		// events and key events alike.
		listener = new Listener( data, this );
		addKeyListener(listener);
		setFocusable(true); //ensures this Jframe captures keyboard shortcuts
		setSize(new Dimension(800,600));
		add( mainPanel, BorderLayout.CENTER );
	    setTitle( progName );
	    // Closing does nothing by default, so the only way out is windowClosing calling exit(),
	    // which disconnects the database before System.exit.
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE );
	    
	    //action to trigger closing the database connection
	    this.addWindowListener(new WindowAdapter()
	    	{
	    	public void windowClosing(WindowEvent evt)
	    		{
	    		exit();
	    		}
	    	});
	    
	    //sets system theme
	    try
	    	{
	    	// Any failure only prints a message and leaves the current look and feel in place.
	    	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    	} 
	    catch (ClassNotFoundException e){ System.out.println("Could not set to system theme"); } 
	    catch (InstantiationException e){ System.out.println("Could not set to system theme"); } 
	    catch (IllegalAccessException e){ System.out.println("Could not set to system theme"); } 
	    catch (UnsupportedLookAndFeelException e) { System.out.println("Could not set to system theme"); }
	    
	    //sets icon
	    try{
			// If icon.jpg is not on the classpath, getResource returns null and ImageIO.read
			// throws IllegalArgumentException, which the second catch handles.
			setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
	    } catch(IOException e){
			System.err.println("Could not set icon");
	    } catch(IllegalArgumentException ex){
	    	System.err.println("Could not set icon");
	    }
	    
	    //menubars etc
	    JMenuBar menuBar = new JMenuBar();
	    // The bar is placed in the frame's north region, above mainPanel in the center.
	    add(menuBar,BorderLayout.NORTH);
	    JMenu file = new JMenu("File");
	    JMenu edit = new JMenu("Edit");
	    JMenu view = new JMenu("View");
	    JMenu tools = new JMenu("Tools");
	    // Menus appear in insertion order: File, Edit, Tools, View.
	    menuBar.add(file);
	    menuBar.add(edit);
	    menuBar.add(tools);
	    menuBar.add(view);
	    
	    //file menu items
	    JMenuItem importFolder = new JMenuItem("Import Folder");
	    JMenuItem openDB = new JMenuItem("Select DB");
	    JMenuItem extractCurrent = new JMenuItem("Export Selected");
	    JMenuItem saveAs = new JMenuItem("Save As");
	    file.add(openDB);
	    file.add(saveAs);
	    file.add(importFolder);
	    file.add(extractCurrent);
	    // A menu item's action command defaults to its label, so the shared listener tells the
	    // items apart by texts such as "Import Folder".
	    importFolder.addActionListener(listener);
	    importFolder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
	    saveAs.addActionListener(listener);
	    saveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
	    openDB.addActionListener(listener);
	    openDB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
	    extractCurrent.addActionListener(listener);
	    extractCurrent.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
	    
	    //edit menu items
	    JMenuItem tags = new JMenuItem("Tags");
	    JMenuItem delImage = new JMenuItem("Delete");
	    tags.addActionListener(listener);
	    tags.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
	    delImage.addActionListener(listener);
	    edit.add(tags);
	    edit.add(delImage);
	    
	    //view menu items
	    JMenuItem viewAll = new JMenuItem("All");
	    JMenuItem searchTag = new JMenuItem("Select Tags");
	    JMenuItem goTo = new JMenuItem("Goto");
	    JMenuItem viewUntagged = new JMenuItem("Untagged");
	    JMenuItem fullScreen = new JMenuItem("Fullscreen");
	    JMenuItem slideShow = new JMenuItem("Slideshow");
	    view.add(viewAll);
	    // All, Untagged and Goto use Alt shortcuts; the other shortcuts use Ctrl.
	    viewAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK ));
	    view.add(viewUntagged);
	    viewUntagged.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.ALT_MASK ));
	    view.add(searchTag);
	    searchTag.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
	    view.add(goTo);
	    goTo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.ALT_MASK ));
	    view.add(fullScreen);
	    view.add(slideShow);
	    fullScreen.addActionListener(listener);
	    viewAll.addActionListener(listener);
	    searchTag.addActionListener(listener);
	    viewUntagged.addActionListener(listener);
	    goTo.addActionListener(listener);
	    // Unlike the other items, this one gets an explicit command that differs from its
	    // "Slideshow" label, so the listener can tell it from the toggle button of the same name.
	    slideShow.setActionCommand("Fullscreen Slideshow");
	    slideShow.addActionListener(listener);
	    
	    //tools menu items
	    JMenuItem removeDud = new JMenuItem("Remove Duds");
	    JMenuItem removeDupes = new JMenuItem("Remove Dupes");
	    JMenuItem findMissing = new JMenuItem("Find Missing");
	    JMenuItem sTime = new JMenuItem("Set Slide Time");
	    tools.add(removeDud);
	    tools.add(removeDupes);
	    tools.add(findMissing);
	    tools.add(sTime);
	    removeDud.addActionListener(listener);
	    removeDupes.addActionListener(listener);
	    findMissing.addActionListener(listener);
	    sTime.addActionListener(listener);
	    
	  
	
		JButton previousButton = new JButton("Previous");
		
		JButton nextButton = new JButton("Next");

		// Shares the action command "Tags" with the Edit menu item, so both reach the same
		// listener branch.
		JButton editTags = new JButton("Tags");
		editTags.addActionListener(listener);
		// Key listeners on each button keep keyboard shortcuts working while that button has focus
		// instead of the frame.
		editTags.addKeyListener(listener);
		
		previousButton.addActionListener(listener);
		previousButton.addKeyListener(listener);
		
		nextButton.addActionListener(listener);
		nextButton.addKeyListener(listener);
		
		shuffleButton = new JToggleButton("Shuffle");
		shuffleButton.addActionListener(listener);
		shuffleButton.addKeyListener(listener);
		
		// Grid plan: column 0 holds the tag list (row 0, growing vertically), the text field (row
		// 1) and the Add Tag button (row 2); columns 1 to 4 hold the image panel across rows 0 and
		// 1 and the four navigation buttons in row 2.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 0;
		
		list = new JList<String>();
		JScrollPane pane = new JScrollPane(list);
		list.addKeyListener(listener);
		mainPanel.add(pane, c);
		// Must run after list is created; it fills the list from whatever tags the database holds
		// at this point.
		updateTagList();
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		c.weighty = 0;

		addTagField = new JTextField(14);
		addTagField.addKeyListener(listener);
		mainPanel.add(addTagField, c);
		
		JButton addTag = new JButton("Add Tag");
		addTag.addKeyListener(listener);
		addTag.addActionListener(listener);
		c.gridy = 2;
		mainPanel.add(addTag, c);
		
		c.gridwidth = 4;
		c.gridheight = 2;
		// Only the image panel has horizontal weight, so it takes all extra width while the tag
		// column keeps its preferred width.
		c.weightx = 1;
		c.gridy = 0;
		c.gridx = 1;
		c.weighty = 1;
		c.fill=GridBagConstraints.BOTH;
		mainPanel.add(imagePanel,c);
		// Spans are reset to one cell so each navigation button occupies a single column.
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridy = 2;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		mainPanel.add(previousButton, c);
		c.gridx = 2;
		mainPanel.add(shuffleButton, c);
		c.gridx = 3;
		
		slideshowButton = new JToggleButton("Slideshow");
		slideshowButton.addActionListener(listener);
		slideshowButton.addKeyListener(listener);
		mainPanel.add(slideshowButton,c);
		c.gridx = 4;
		mainPanel.add(nextButton, c);
		// Shows the first image right away if the database already has images to view.
		reload();
		}

	private void exit()
		{
		data.disconnect(); //disconnects database if any currently open
		System.exit(0); //exits
		}
	
	public void addTag()
		{
		// Empty input returns without touching the database.
		String p = addTagField.getText();
		if ((p == null) || (p.equals("")))
			{ return; }
		// Strips every non-alphanumeric character, so "my tag!" becomes "mytag".
		p = p.replaceAll("[^a-zA-Z0-9]", ""); //ensures tags are alphanmeric
		addTagField.setText("");
		data.addTag(p);
		data.saveTags();
		// Rebuilding the list data drops the selection, so setSelectedTags restores the current
		// image's tags afterwards.
		updateTagList();
		setSelectedTags();
		}
	
	public void updateTagList()
		{
		// With no tags, the list shows one entry holding a single space.
		String returnData[] = { " " };
		if (data.getTags().size() > 0)
			{
			returnData = new String[data.getTags().size()];
			for (int i = 0; i < data.getTags().size(); i++)
				{
				returnData[i] = data.getTags().get(i);
				}
			}
		list.setListData(returnData);
		}
	
	//sets selected tag(s)
	public void setSelectedTags()
		{
		// Expects a current image, which reload guarantees by calling this only when the view list
		// is non-empty.
		ImageData selected = data.getCurrentImage();
		if (selected.getTags().size() > 0)
			{
			// Maps each of the image's tags to its index in the database tag list; with database
			// tags [a,b,c] and image tags [c,a], i=0 matches "a" giving j[0]=0 and i=2 matches "c"
			// giving j[1]=2, so indices {0,2} are selected.
			int[] j = new int[selected.getTags().size()];
			int k = 0;
			for (int i = 0; i < data.getTags().size(); i++)
				{
				for (String s : selected.getTags())
					{
					if (s.equals(data.getTags().get(i)))
						{
						j[k] = i;
						k++;
						}
					}
				}
			list.setSelectedIndices(j);
			}
		else
			{
			list.clearSelection();
			}
		}
	
	//returns a String of tags to add to database
	public String getSetTags()
		{
		String checkData = "";
		if (list.isSelectionEmpty())
			{
			return checkData;
			}
		// Joins the selected values in list order with ":", so selecting "cat" and "dog" gives
		// "cat:dog"; with no selection the method returns an empty string.
		ArrayList<String> listData = (ArrayList<String>) list.getSelectedValuesList();
		for (String s : listData)
			{
			if (!checkData.equals(""))
				{
				checkData = checkData + ":";
				}
			checkData = checkData + s;
			}
		return checkData;
		}
	
	public void saveTags()
		{
		if (getSetTags() != null)
			{
			// Writes to the database only when the joined selection differs from the image's
			// stored tag string after trimming, turning the string back into tags with
			// parseTagString.
			if (!(data.getCurrentImage().getTagsForDB().trim().equals(getSetTags().trim())))
				{
				ImageData selected = data.getCurrentImage();
				selected.setTags(selected.parseTagString(getSetTags().trim()));
				data.saveAnImage(selected);
				}
			}
		}
	
	//the main image and tag reloading method
	public void reload()
		{
		// With no images to view, nothing is changed and the previous display stays.
		if (data.getViewImages().size() > 0)
			{
			imagePanel.setImageData(data.getCurrentImage());
			// The index is shown one-based: index 2 of 10 images gives "... 3/10".
			setTitle(progName + " - " + data.getCurrentImage().getPath() + " " + (data.getImageIndex()+1) + "/" + data.getViewImages().size());
			setSelectedTags();
			// The image panel is Runnable, and each reload starts a fresh thread on it.
			Thread t = new Thread(imagePanel);
			t.start();
			}
		}
	
	//sets the displayed image to a specific image path
	public void setImage(String arg)
		{
		// Displays a file directly, without changing the database index, the title or the tag
		// selection.
		imagePanel.setImageData(new ImageData(new File(arg)));
		new Thread(imagePanel).start();
		}

	//opens a database and loads images and tags
	public void openDatabase(File file)
		{
		// The database file must be set and connected and setup must run before any tags or images
		// are loaded.
		data.setDatabase(file);
		data.connect();
		data.setup();
		// The loading window is shown while tags and images load on the calling thread and is
		// removed only after the list and display have been refreshed.
		LoadingFrame p = new LoadingFrame("Loading Images And Tags...");
		p.setVisible(true);
		data.loadTags(); 
		data.loadImages(); 
		reload();
		updateTagList();
		p.removeMe();
		}
	
	//deletes currently displayed image
	public void deleteImage()
		{
		// Only a Yes answer deletes; No or closing the dialog leaves the image in place.
		int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this image?", "Are you Sure?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION)
			{
			data.deleteCurrentImage();
			// Reloads to show whichever image the database makes current after the deletion.
			reload();
			}
		}
	public ArrayList<JCheckBox> getBoxes()
		{
		return boxes;
		}

	public void setBoxes(ArrayList<JCheckBox> boxes)
		{
		this.boxes = boxes;
		}
	
	//finds and loads a specified image from its hash
	public void setDefaultImage(String hash)
		{
		// Searches only the current view list, generating each image's hash before comparing; the
		// first match becomes current, and if none matches nothing changes.
		ArrayList<ImageData> d = data.getViewImages();
		for (int i = 0; i<d.size();i++)
			{
			d.get(i).generateHash();
			if (d.get(i).getHash().equals(hash))
				{
				data.setImageIndex(i);
				reload();
				return;
				}
			}
		}

	public double getSlideshowTime()
		{
		return slideshowTime;
		}

	public void setSlideshowTime(double slideshowTime)
		{
		this.slideshowTime = slideshowTime;
		}
	
	public void next()
		{
		// Saves first so the tag selection applies to the image being left, not to the one shown
		// next.
		saveTags();
		data.next();
		reload();
		}

	public void previous()
		{
		saveTags();
		data.previous();
		reload();
		}
	
	//stops the slide show
	public void unSlide()
		{
		// Only clears the toggle state; setSelected fires no action event, so the listener is not
		// called by this.
		slideshowButton.setSelected(false);
		}
	
	}
