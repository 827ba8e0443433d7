/*
 * Runs on its own thread and, until stop is called, waits the main frame's slide time, waits until
 * the next image is loaded, then advances to the next image.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

public class Slideshow implements Runnable //Slideshow utitlity - runs in Thread
	{
	private MainFrame mF;
	private volatile boolean run = true;
	
	public Slideshow(MainFrame m)
		{
		mF = m;
		}


	@Override
	public void run()
		{
		while (run)
			{
			try {
				Thread.sleep((int) (mF.getSlideshowTime() * 1000));
				while (!(mF.data.nextImageLoaded() ))
					{
					Thread.yield();
					}
				// Checked again after the sleep and the wait so that a stop during either prevents
				// one last advance; an interrupt only prints a message and the loop goes on.
				if (run)
					{
					mF.next();
					}
				} catch (InterruptedException e) {
					System.out.println("Thread could not sleep");
					}
			}
		}
	public void stop()
		{
		run = false;
		}
	}
