/*
 * Shows a document title above the tree, ruled with vertical guide lines at each indent level of
 * the document style. It registers with the style when built and unregisters in dispose; a style
 * update only invalidates the label.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;

public class NodeTitleLabel
extends JLabel
implements DocumentStyleListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Color(int) ignores the top byte, so this is opaque grey 240,240,240, used for the guide
	 * lines.
	 */
	private Color backgroundColor = new Color(0x00f0f0f0);
	
	private TreeEditorPanel panel;
	
	/**
	 * Used only to add and remove the listener; paint reads the style again from the panel's
	 * model.
	 */
	private DocumentStyle style;
	
	
	
	public NodeTitleLabel(TreeEditorPanel panel, String title) {
		super(title);

		this.panel = panel;
		this.style = panel.getModel().getStyle(); 
		this.style.addDocumentStyleListener(this);
	}
	

	
	public void dispose() {
		// The null check makes a second dispose call harmless.
		if(this.style != null) {
			this.style.removeDocumentStyleListener(this);
			this.style = null;
		}
	}


	/* (非 Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		Dimension size = this.getSize();
		g.setColor(Color.white);
		// Clears the whole label to white before the lines; the text comes afterwards from
		// super.paint.
		g.fillRect(0, 0, size.width, size.height);
		
		g.setColor(this.backgroundColor);
		DocumentStyle style = this.panel.getModel().getStyle();
		
		int x = style.getIndentSize(0);
		int level = 1;
		// Starts at level 0's indent and fetches the next level until the position reaches the
		// width, so getIndentSize must grow with level for the loop to end.
		while(x < size.width) {
			// インデント位置ごとの縦線
			int lx = x + 3 + 24 
				+ 2 - 2;
			// Each line sits 27 pixels right of its indent, so an indent of 10 draws at x 37.
			g.drawLine(lx, 0, lx, size.height);
			
			x = style.getIndentSize(level ++);
		}
		
		super.paint(g);
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#styleUpdated(jp.drarelor.treeeditor.config.DocumentStyle, int)
	 */
	@Override
	public void styleUpdated(DocumentStyle style, int prop) {
		// Marks the layout invalid without repainting.
		this.invalidate();
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefAdded(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefChanged(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefRemoved(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefsUpdated(jp.drarelor.treeeditor.config.DocumentStyle)
	 */
	@Override
	public void metadataDefsUpdated(DocumentStyle style) {
	}
	

	
	

	
}
