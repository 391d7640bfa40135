/*
 * Holds one recent-file entry (path, title, creation time) behind plain accessors, with equality
 * and hashing keyed on the path alone so that collections of entries treat same-path items as one.
 */
package jp.drarelor.treeeditor.config;

import java.io.Serializable;

/**
 * 最近使ったファイルの一覧の項目です。
 * 同じパスの項目は同じ項目とみなします。
 */
public class RecentFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;

	private String title;

	private long createTime;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Title and createTime are ignored here; two entries whose paths are both null compare equal,
	 * which matches hashCode returning 0 for them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RecentFile)) {
			return false;
		}
		String other = ((RecentFile) obj).path;
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
