/*
 * Serializable settings bean holding view scale, thumbnail size, window bounds, the last file,
 * recent files and colors, and the default document style. The window getters and setters read and
 * write the fields of one Rectangle in place. addRecentFile keeps the recent list in order with
 * the newest entry last and caps its length.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.RecentFile;

/**
 * 
 * Configuration(default style, window size, Recent files, Last opened file and so on).
 * 
 */
public class TreeEditorConfig implements Serializable
{
	private static final long serialVersionUID =
		1L;
	private static final int DEFAULT_THUMBNAIL_SIZE =
		200;
	static final Dimension DEFAULT_WINDOW_SIZE =
		new Dimension(500, 500);
	/**
	 * Cap on the recent-file list; it is enforced in addRecentFile.
	 */
	private static final int MAX_RECENT_FILES =
		30;
	
	private double scale =
		1.0;
	private int thumbnailSize =
		DEFAULT_THUMBNAIL_SIZE;
	/**
	 * Starts from the shared default rectangle, and the window setters change this object in
	 * place.
	 */
	private Rectangle windowRect =
		TreeNodeUtil.getDefaultWindowRect();
	private String lastFilePath =
		null;
	private List<RecentFile> recentFiles =
		new ArrayList<RecentFile>();
	private List<Integer> recentColors =
		new ArrayList<Integer>();
	private DocumentStyle defaultDocumentStyle =
		null;
	
	public TreeEditorConfig()
	{
	}

	public double getScale()
	{
		return scale;
	}

	public void setScale(
			double scale)
	{
		this.scale = scale;
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	public void setThumbnailSize(
			int thumbnailSize)
	{
		this.thumbnailSize = thumbnailSize;
	}

	public int getWindowX()
	{
		return windowRect.x;
	}

	public void setWindowX(
			int x)
	{
		windowRect.x = x;
	}

	public int getWindowY()
	{
		return windowRect.y;
	}

	public void setWindowY(
			int y)
	{
		windowRect.y = y;
	}

	public int getWindowWidth()
	{
		return windowRect.width;
	}

	public void setWindowWidth(
			int width)
	{
		windowRect.width = width;
	}

	public int getWindowHeight()
	{
		return windowRect.height;
	}

	public void setWindowHeight(
			int height)
	{
		windowRect.height = height;
	}

	public String getLastFilePath()
	{
		return lastFilePath;
	}

	public void setLastFilePath(
			String lastFilePath)
	{
		this.lastFilePath = lastFilePath;
	}

	public File getDefaultFile()
	{
		// Returns the last file if it still exists; otherwise, for example after the file has been
		// deleted, it returns the user's home directory.
		File lastFile =
			null;
		if (lastFilePath != null)
		{
			lastFile = new File(lastFilePath);
			if (lastFile.exists())
			{
				return lastFile;
			}
		}
		
		return new File(System.getProperty("user.home"));
	}

	public List<RecentFile> getRecentFiles()
	{
		return recentFiles;
	}

	public void setRecentFiles(
			List<RecentFile> recentFiles)
	{
		this.recentFiles = recentFiles;
	}
	
	public void addRecentFile(
			String path,
			String description)
	{
		RecentFile recentFile =
			new RecentFile();
		recentFile.setCreateTime(System.currentTimeMillis());
		recentFile.setPath(path);
		recentFile.setTitle(description);
		// An equal entry is removed first, so the path moves to the end instead of appearing
		// twice.
		if (recentFiles.contains(recentFile))
		{
			recentFiles.remove(recentFile);
		}
		recentFiles.add(recentFile);
		// Drops the oldest entry at index 0; with 30 entries, adding a new one makes 31, and the
		// first is removed to bring it back to 30.
		if (recentFiles.size() > MAX_RECENT_FILES)
		{
			recentFiles.remove(0);
		}
	}

	public List<Integer> getRecentColors()
	{
		return recentColors;
	}

	public void setRecentColors(
			List<Integer> recentColors)
	{
		this.recentColors = recentColors;
	}

	public DocumentStyle getDefaultDocumentStyle()
	{
		return defaultDocumentStyle;
	}

	public void setDefaultDocumentStyle(
			DocumentStyle defaultDocumentStyle)
	{
		this.defaultDocumentStyle = defaultDocumentStyle;
	}
}
