/*
 * Declares queries for run-element locations and line-separator offsets in text.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.util.List;

public interface HasMultilineText {
	public boolean onRunElement(int location);
	public List<Integer> getLineSeparatorLocations();
}
