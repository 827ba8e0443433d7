/*
 * Opens a tag filter window with three copies of the database's tag list, one each for has-all,
 * has-at-least-one and has-none. On Search it starts from the database's full image list and
 * applies each list that has a selection in turn, feeding each filter's result into the next. A
 * non-empty result becomes the main frame's new view starting at index 0, after which the main
 * frame reloads and this window closes. An empty or null result leaves the view unchanged and
 * keeps the window open.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

public class SearchTags extends JFrame implements ActionListener
	{
	private MainFrame mainFrame; //the current mainframe object
	private Database database; //the current Database object
	private JList<String> allList; //List of tags with AND search - all selected will search
	private JList<String> oneList; //List of tags with OR search - any selected will search
	private JList<String> noneList; //List of tags with NOT search - all selected will exclude
	private static final long serialVersionUID = -3116547941386122195L;
	
	//Constructor
	public SearchTags( MainFrame mF, Database d )
		{
		JPanel mainPanel = new JPanel( new GridBagLayout());
		add( mainPanel, BorderLayout.CENTER );
	    setSize( new Dimension( 750, 300 ));
	    setTitle( "Filter By Tags" );
	    // Keeps the filter window above the main frame while the user picks tags.
	    setAlwaysOnTop(true);
	    //sets icon
	    try{
			setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
	    } catch(IOException e){
			System.err.println("Could not set icon");
	    } catch(IllegalArgumentException ex){
	    	System.err.println("Could not set icon");
	    }
	    mainFrame = mF;
	    database = d;
	    GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2,2,2,2);
	    c.gridx = 0;
	    c.gridy = 0;
	    c.weightx=1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    JLabel la = new JLabel("Has All Of These");
	    JLabel lb = new JLabel("Has Atleast One Of These");
	    JLabel lc = new JLabel("Has None Of These");
	    mainPanel.add(la);
	    c.gridx = 1;
	    mainPanel.add(lb);
	    c.gridx = 1;
	    mainPanel.add(lc);
	    
	    c.gridx=0;
	    c.gridy=1;
	    c.weighty=1;
	    c.fill = GridBagConstraints.BOTH;
	    // Tags are read once here, so tags added after the window opens do not appear in it.
	    ArrayList<String>tags = database.getTags();
	    allList = new JList<String>();
	    JScrollPane scrollAll = new JScrollPane( allList );
	    mainPanel.add(scrollAll,c);
	    // An empty tag list gives one blank entry, as built by getStringArray.
	    allList.setListData( getStringArray( tags ) );
	    allList.ensureIndexIsVisible( allList.getSelectedIndex() );
	    
	    c.gridx=1;
	    oneList = new JList<String>();
	    JScrollPane scrollOne = new JScrollPane( oneList );
	    mainPanel.add(scrollOne,c);
	    oneList.setListData( getStringArray( tags ) );
	    oneList.ensureIndexIsVisible( allList.getSelectedIndex() );
	    
	    c.gridx=2;
	    noneList = new JList<String>();
	    JScrollPane scrollNone = new JScrollPane( noneList );
	    mainPanel.add(scrollNone,c);
	    noneList.setListData( getStringArray( tags ) );
	    noneList.ensureIndexIsVisible( noneList.getSelectedIndex() );
	    
	    c.weighty=0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.gridy=2;
	    c.gridx = 0;
	    c.gridwidth=3;
	    JButton search = new JButton("Search");
	    mainPanel.add(search,c);
	    search.addActionListener(this);
		}
	
	//Search action
	//searches tags in specific lists and then ANDs the results together
	@Override
	public void actionPerformed(ActionEvent e)
		{
		String aC = e.getActionCommand();
		if ("Search".equals(aC))
			{
			// Begins from the database's full image list rather than from the current view.
			ArrayList<ImageData> di = database.getImages();
			if (!( allList.isSelectionEmpty() ))
				{
				di = database.getAllWithTags( getSelectedTags( allList ), di );
				}
			if (!( oneList.isSelectionEmpty() ))
				{
				di = database.getWithOneTag( getSelectedTags( oneList ), di );
				}
			if (!( noneList.isSelectionEmpty() ))
				{
				di = database.getAllWithNoTags( getSelectedTags(  noneList ), di );
				}
			// A null or empty result leaves the window open and the current view untouched.
			if ((di != null) && (di.size()>0))
				{
				// Tags are saved while the old current image is still current, before the view
				// list and index are replaced.
				mainFrame.saveTags();
				database.setViewImages(di);
				database.setImageIndex(0);
				database.clearAllData();
				mainFrame.reload();
				this.dispose();
				}
			}
		}
	
	//loads selected tag in a list
	public ArrayList<String> getSelectedTags( JList<String> list )
		{
		// Returns an empty list when nothing is selected, rather than null.
		ArrayList<String> returnVal = new ArrayList<String>();
		if (!list.isSelectionEmpty())
			{
			returnVal = (ArrayList<String>) list.getSelectedValuesList();
			}
		return returnVal;
		}
	
	// loads an array of Strings
	public String[] getStringArray( ArrayList<String> s )
		{
		// An empty input yields {""}; ["a","b"] yields {"a","b"}.
		String[] r = {""};
		
		if (s.size() < 1)
			{
			return r;
			}
		r = new String[s.size()];
		for (int i = 0; i<s.size();i++)
			{
			r[i] = s.get(i);
			}
		return r;
		}
	}
