/*
 * Holds a start offset and a length, and grows in place to the smallest single range that covers
 * every range added to it. A length of zero, which only the no-argument constructor can produce,
 * marks an empty range that the first non-empty add replaces outright.
 */
package jp.drarelor.treeeditor.ui;

/**
 * 開始位置と長さを示す値。
 */
public class ValueRange {
	/**
	 * コンストラクタ。
	 * 
	 * @param offset 開始位置を示す値。
	 * @param length 開始位置からの長さを示す値。
	 */
	public ValueRange(final int offset, final int length) {
		// Only the no-argument constructor may create an empty range, so a zero or negative length
		// is rejected here.
		if (length <= 0) {
			throw new IllegalArgumentException();
		}
		this.offset = offset;
		this.length = length;
	}

	public ValueRange() {
		this.offset = 0;
		this.length = 0;
	}

	/**
	 * 範囲を加える。
	 * 
	 * @param range
	 */
	public void add(final ValueRange range) {
		if (range == null) {
			throw new IllegalArgumentException();
		}
		// An empty argument leaves this range unchanged.
		if (range.getLength() == 0) {
			return;
		} else if (this.length == 0) {
			// This range is empty, so it takes the argument's bounds as they are instead of
			// merging with the offset 0 it holds.
			this.offset = range.getOffset();
			this.length = range.getLength();
			return;
		} else {
			final int min1 = this.offset;
			final int min2 = range.getOffset();
			final int max1 = this.offset + this.length;
			final int max2 = range.getOffset() + range.getLength();
			
			// Merges to the span from the lower start to the higher end, gaps included: (2,3)
			// covering 2..5 plus (7,2) covering 7..9 gives (2,7).
			final int min = Math.min(min1, min2);
			final int max = Math.max(max1, max2);
			this.offset = min;
			this.length = max - min;
		}
	}

	/**
	 * 開始位置を取得する。
	 * 
	 * @return 開始位置。
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * 開始位置からの長さを取得する。
	 *
	 * @return 長さ。
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * 開始位置。
	 */
	private int offset;

	/**
	 * 開始位置からの長さ。
	 */
	private int length;
}
