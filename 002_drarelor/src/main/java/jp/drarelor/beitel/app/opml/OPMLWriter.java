/*
 * Builds an OPML element tree from a TreeNode and its DocumentStyle, using OPMLReader's tag and
 * attribute names so the reader can load it back. serialize writes the head title from the root's
 * text and the whole tree as one outline via serializeOutline. It then writes expansionState from
 * the pre-order list that serializeOutline filled. The returned opml element is created with doc
 * but not attached to it, so the caller places it.
 */
package jp.drarelor.beitel.app.opml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OPMLWriter
{
    public Element serialize(Document doc, TreeNode node, DocumentStyle docStyle)
    {
        if (doc == null || node == null || docStyle == null) {
            throw new IllegalArgumentException();
        }
        
        Element opmlElem = doc.createElement(OPMLReader.ELEMENT_OPML);
        opmlElem.setAttribute("version", "1.0");

        Element headElem = doc.createElement(OPMLReader.ELEMENT_HEAD);
        opmlElem.appendChild(headElem);

        Element titleElem = doc.createElement(OPMLReader.ELEMENT_TITLE);
        titleElem.appendChild(doc.createTextNode(node.getText()));
        headElem.appendChild(titleElem);
        
        Element bodyElem = doc.createElement(OPMLReader.ELEMENT_BODY);
        opmlElem.appendChild(bodyElem);

        ArrayList<TreeNode> detected = new ArrayList<TreeNode>();
        bodyElem.appendChild(serializeOutline(doc, node, docStyle.getMetadataDefs(), detected));

        // Joins the pre-order indices of expanded nodes with commas. A root that is expanded, a
        // collapsed first child and an expanded second child give "0,2"; when none are expanded
        // the result is an empty string, which OPMLReader skips.
        StringBuffer state = new StringBuffer();
        int index = 0;

        for (TreeNode detectedNode : detected) {
            if (detectedNode.isExpand()) {
                if (state.length() > 0) {
                    state.append(",");
                }
                state.append(index);
            }
            ++index;
        }

        // Appended after body is built because the indices are only known once the traversal ends.
        Element expansionStateElem = doc.createElement(OPMLReader.ELEMENT_EXPANSION_STATE);
        expansionStateElem.appendChild(doc.createTextNode(state.toString()));
        headElem.appendChild(expansionStateElem);
        
        return opmlElem;
    }

    private Element serializeOutline(Document doc, TreeNode node, MetadataDef[] metadataDefs, List<TreeNode> detected)
    {
        if (doc == null || node == null || metadataDefs == null || detected == null) {
            throw new IllegalArgumentException();
        }

        // Added before the children so the list order is pre-order.
        detected.add(node);
        
        Element elem = doc.createElement(OPMLReader.ELEMENT_OUTLINE);
        elem.setAttribute(OPMLReader.ATTR_TEXT, node.getText());

        if (node.isSelected()) {
            elem.setAttribute(OPMLReader.ATTR_STATUS, OPMLReader.ATTR_STATUS_CHECKED);
        }

        Metadata[] metadatas = node.getMetadatas();
        if (metadatas != null) {
            HashSet<String> setAttr = new HashSet<String>();
            // Values pair with defs by position, up to the shorter array. An empty value writes no
            // attribute, and when two defs share a name the first non-empty value wins.
            for (int i = 0; i < metadatas.length && i < metadataDefs.length; ++i) {
                String def = metadataDefs[i].getName();
                String text = metadatas[i].getText();
                if (text.length() != 0 && !setAttr.contains(def)) {
                    elem.setAttribute(def, text);
                    setAttr.add(def);
                }
            }
        }

        for (int i = 0; i < node.getChildrenCount(); ++i) {
            elem.appendChild(serializeOutline(doc, node.getChild(i), metadataDefs, detected));
        }
        
        return elem;
    }
}
