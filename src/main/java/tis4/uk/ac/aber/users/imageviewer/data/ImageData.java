package tis4.uk.ac.aber.users.imageviewer.data;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Holds data on images to be read into or exported from the database
 */

public class ImageData {
	String path;
	String hash = null;
	ArrayList<String> tags = new ArrayList<String>();
	// Volatile, since a preload thread sets them while the screen thread waits on them.
	private volatile BufferedImage image = null;
	private volatile boolean loading = false;

	/**
	 * @param path
	 *            Path to the image file
	 * @param tags
	 *            Image tags, in database format ie delimited by colon
	 */
	public ImageData(String path, String tags, String hash) {
		this.path = path;
		this.tags = this.parseTagString(tags);
		this.hash = hash;
	}

	/**
	 * @param path
	 *            Path to the image file
	 * @param tags
	 *            Image tags, in database format ie delimited by colon
	 */
	public ImageData(String path, String tags) {
		this.path = path;
		this.tags = this.parseTagString(tags);
	}

	public ImageData(File f) {
		this.path = f.toString();
	}

	/**
	 * Converts a colon delimited string of tags into a list
	 *
	 * @param tag
	 *            A string of tags
	 * @return A list of tags
	 */
	public ArrayList<String> parseTagString(String tag) {
		ArrayList<String> returnVal = new ArrayList<String>();
		String tagArray[];

		// With a colon, the pieces are kept untrimmed and inner empty pieces stay, while split
		// drops trailing ones. For example, "a::b:" gives [a, "", b]. Without a colon, a blank
		// string gives an empty list.
		if (tag.contains(":")) {
			tagArray = tag.split(":");
			for (int i = 0; i < tagArray.length; i++) {
				returnVal.add(tagArray[i]);
			}
			return returnVal;
		} else {
			if (!tag.trim().equals("")) {
				returnVal.add(tag.trim());
			}
			return returnVal;
		}
	}

	public void loadImage() {
		// The loading flag is cleared only by setImage(null). Until then, further calls do
		// nothing.
		if (!this.loading) {
			this.loading = true;
			Thread t = new Thread(new ImageLoad(this));
			// run() executes ImageLoad on the caller's thread, so this returns only after it
			// finishes.
			t.run();
		}
	}

	public void setPath(String p) {
		this.path = p;
	}

	/**
	 * An empty list gives true. For the same input, hasOneTag gives false and hasNoTags gives
	 * true.
	 */
	public boolean hasTags(ArrayList<String> t) {
		boolean returnVal = true;
		for (String s : t) {
			boolean has = false;
			for (String h : this.tags) {
				if (s.equals(h)) {
					has = true;
				}
			}
			if (!has) {
				returnVal = false;
				break;
			}
		}
		return returnVal;
	}

	public boolean hasOneTag(ArrayList<String> t) {
		for (String s : t) {
			for (String h : this.tags) {
				if (s.equals(h)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasNoTags(ArrayList<String> t) {
		for (String s : t) {
			for (String h : this.tags) {
				if (s.equals(h)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return The file's path
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 *
	 * @return A colon delimited string of tags
	 */
	public String getTagsForDB() {
		// This is the inverse of parseTagString: [a, b] gives "a:b", and an empty list gives "".
		String returnString = "";
		for (int i = 0; i < this.tags.size(); i++) {
			String addon = "";
			if (i + 1 < this.tags.size()) {
				addon = ":";
			}
			returnString = returnString + this.tags.get(i) + addon;
		}
		return returnString;
	}

	/**
	 * @return tags as a list
	 */
	public ArrayList<String> getTags() {
		return this.tags;
	}

	/**
	 * @param t
	 *            tags as a list
	 */
	public void setTags(ArrayList<String> t) {
		this.tags = t;
	}

	public byte[] createChecksum(String filename) throws IOException {
		InputStream fis = new FileInputStream(filename);
		byte[] buffer = new byte[1024];
		MessageDigest complete;
		try {
			complete = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println("Could not has file");
			// A null return makes getMD5Checksum throw an IOException.
			return null;
		}

		int numRead;

		do {
			numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);
		fis.close();
		return complete.digest();
	}

	/**
	 * @return The MD5 checksum of the file as a lowercase hex string
	 */
	public String getMD5Checksum() throws IOException
	{
		byte[] b = this.createChecksum(this.path);
		if (b == null) {
			throw new IOException();
		}
		String result = "";

		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 so each
			// byte gives exactly two. For example, 0x0a becomes "10a" and then "0a".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * Set the hash field to the md5 checksum of the file when using {@link #getMD5Checksum()}
	 *
	 * @return true if it worked, false if it didn't
	 */
	public boolean generateHash() {
		// Null, empty and the literal "null" all count as no hash. An existing hash is never
		// recomputed, and false is returned for it.
		if(this.hash == null || this.hash.equals("") || this.hash.equals("null")) {
			try {
				this.hash = this.getMD5Checksum();
			} catch (IOException e) {
				System.err.println("Could not generate hash");
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public String getHash() {
		// If generation fails, the unusable value is still returned.
		if(this.hash == null || this.hash.equals("") || this.hash.equals("null")) {
			this.generateHash();
		}

		return this.hash;
	}

	public BufferedImage getImage() {
		if (!this.loading && this.image == null) {
			this.loadImage();
		}
		if (this.loading && this.image == null) {
			// Spins until setImage supplies a non-null image.
			while (this.image == null) {
				Thread.yield();
			}
		}
		return this.image;
	}

	public boolean isLoading() {
		if (this.image == null && this.loading) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLoaded() {
		if (this.image == null) {
			return false;
		} else {
			return true;
		}
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		// Only a null image clears the flag, which lets loadImage try again.
		if (image == null) {
			this.loading = false;
		}
	}
}
