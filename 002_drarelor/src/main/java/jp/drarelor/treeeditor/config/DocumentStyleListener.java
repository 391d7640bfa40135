/*
 * Callback contract through which a document style reports its changes. styleUpdated carries one
 * of the integer property codes declared here to say which setting changed. The metadataDef
 * methods report metadata definitions that were added, removed or changed, or updated in bulk.
 */
package jp.drarelor.treeeditor.config;

import jp.drarelor.treeeditor.MetadataDef;

public interface DocumentStyleListener {

    static final int PROP_NODE_STYLES              = 0;
    static final int PROP_NODE_COLOR_STYLES        = 1;
    static final int PROP_NODE_CONTENT_WIDTH       = 2;
    static final int PROP_VISIBLE_COLUMNS          = 3;
    static final int PROP_CHANGE_ODD_COLOR         = 4;
    static final int PROP_TOPIC_HANDLE_COLOR       = 5;
    static final int PROP_TEXT_HANDLE_COLOR        = 6;
    static final int PROP_DEFAULT_STYLE            = 7;
    static final int PROP_CHECKBOX_VISIBLE         = 8;
    static final int PROP_HANDLE_STYLE_CLASSNAME   = 9;
    static final int PROP_LEVEL_LINE_VISIBLE       = 10;
    static final int PROP_WHISTED_LINE = 11;
    
	/**
	 * The property argument is one of the PROP_ codes above, which run from 0 to 11.
	 */
	void styleUpdated(DocumentStyle style, int property);

	void metadataDefAdded(DocumentStyle style, MetadataDef def);

	void metadataDefRemoved(DocumentStyle style, MetadataDef def);

	void metadataDefChanged(DocumentStyle style, MetadataDef def);

	void metadataDefsUpdated(DocumentStyle style);

}
