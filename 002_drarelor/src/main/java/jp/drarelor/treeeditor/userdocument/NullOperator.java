/*
 * Value operator that never combines anything: isCombinable always answers false and combine
 * leaves dest untouched, though both still reject null cells.
 */
package jp.drarelor.treeeditor.userdocument;

/**
 * 何もしない値オペレータ。
 */
public class NullOperator implements UserDocumentType.ValueOperator {
	@Override
	public boolean isCombinable(final UserDocumentType.Cell c1, final UserDocumentType.Cell c2) {
		if (c1 == null || c2 == null) {
			throw new IllegalArgumentException();
		}
		return false;
	}

	@Override
	public void combine(final UserDocumentType.Cell dest, final UserDocumentType.Cell c1,
			final UserDocumentType.Cell c2) {
		if (dest == null || c1 == null || c2 == null) {
			throw new IllegalArgumentException();
		}
	}
}
