package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import tis4.uk.ac.aber.users.imageviewer.data.Database;

/**
 * This class manages a window for editing (adding/removing) the tags for the current database
 */
public class EditTags extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = 2411478422017397706L;
	private Database database;
	private MainFrame mainFrame;
	private JList<String> list;
	
	/**
	 * Used to store the database and main frame, and initialise all the buttons and listeners
	 * @param db Current database
	 * @param mF MainFrame of the program
	 */
	public EditTags(Database db, MainFrame mF) {
		mainFrame = mF;
		database = db;
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Closing is left to the window listener below, so the tags are always saved before the
		// window is disposed.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		setSize(new Dimension(400,400));
		setTitle("Tag Editor");
		
		this.addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e){
				save();
			}
		});
		
		// getResource returns null when icon.jpg is not on the classpath, and ImageIO.read then
		// throws IllegalArgumentException; either failure just leaves the default icon.
		try {
			setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
		} catch (IOException e) {
            System.err.println("Could not set icon");
		} catch (IllegalArgumentException e1) {
			System.err.println("Could not set icon");
		}
		
		c.insets = new Insets(2,2,2,2);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2;
		
		//Initialise list
		list = new JList<String>();
		updateTagList();
		JScrollPane scroll = new JScrollPane(list);
		mainPanel.add(scroll,c);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.ensureIndexIsVisible(list.getSelectedIndex());
		
		//Initialise buttons
		JButton add = new JButton("Add");
		JButton delete = new JButton("Delete");
		add.addActionListener(this);
		delete.addActionListener(this);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.weighty = 0;
		c.gridy = 1;
		
		mainPanel.add(add,c);
		c.gridx = 1;
		mainPanel.add(delete,c);
		
		add(mainPanel,BorderLayout.CENTER);
	}
	
	/**
	 * Saves the tag list and closes the editing window
	 */
	public void save() {
		database.saveTags();
		dispose();
	}
	
	/**
	 * Asks user for the name of a tag to add, then silently adds it
	 */
	public void addTag() {
		// Cancelling the dialog returns null, and that or an empty entry adds nothing.
		String t = (String)JOptionPane.showInputDialog(this,"Enter name of tag to add","Add Tag",JOptionPane.QUESTION_MESSAGE,null,null,null);
		if(t != null && t.length() > 0) {
			database.addTag(t);
			updateTagList();
		}
	}
	
	/**
	 * Deletes the currently selected tag, by name
	 */
	public void deleteTag() {
		if (!list.isSelectionEmpty()) {
			database.removeTag(list.getSelectedValue());
			updateTagList();
		}
	}
	
	/**
	 * Updates the JList with the current list of tags
	 */
	public void updateTagList() {
		// With no tags, the list shows one placeholder entry of a single space instead of being
		// empty.
		String[] returnData = new String[1];
		returnData[0] = " ";
		if (database.getTags().size() > 0) {
			returnData = new String[database.getTags().size()];
			for(int i = 0; i < database.getTags().size(); i++) {
				returnData[i] = database.getTags().get(i);
			}
		}
		list.setListData(returnData);
		// The main frame's tag list is refreshed too, so both views stay in step after every add
		// or delete.
		mainFrame.updateTagList();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String aC = e.getActionCommand();
		
		// A button's action command defaults to its label, so these strings must match the "Add"
		// and "Delete" button texts.
		if(aC.equals("Add")) {
			addTag();
		} else if(aC.equals("Delete")) {
			deleteTag();
		}
	}
}
