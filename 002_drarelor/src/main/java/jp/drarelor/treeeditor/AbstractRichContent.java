/*
 * Keeps the RichContentListener objects registered on a RichContent. Subclasses call notifyChanged
 * to pass this content to each listener in the order the listeners were added.
 */
package jp.drarelor.treeeditor;

import java.util.ArrayList;

public abstract class AbstractRichContent implements RichContent {
	
	private static final long	serialVersionUID	= 1L;

	private ArrayList<RichContentListener>	listeners	= new ArrayList<RichContentListener>();

	public AbstractRichContent() {
		// NOP
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.RichContent#addRichContentListener(jp.drarelor.treeeditor.RichContentListener)
	 */
	@Override
	public void addRichContentListener(RichContentListener listener) {
		if(listener == null) {
			throw new IllegalArgumentException();
		}
		
		// Duplicates are not filtered, so a listener added twice is notified twice per change.
		listeners.add(listener);
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.RichContent#removeRichContentListener(jp.drarelor.treeeditor.RichContentListener)
	 */
	@Override
	public void removeRichContentListener(RichContentListener listener) {
		if(listener == null) {
			throw new IllegalArgumentException();
		}

		// ArrayList.remove drops only the first equal entry, and a listener that was never added
		// is ignored.
		listeners.remove(listener);
	}
	
	/**
	 * 変更を通知します。
	 */
	protected void notifyChanged() {
		for(int i = 0; i < listeners.size(); i++) {
			RichContentListener listener = listeners.get(i);
			listener.richContentChanged(this);
		}
	}

}
