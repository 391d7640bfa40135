/*
 * Turns a DOM tree of an OPML document into JSTreeNode trees, creating the nodes through the
 * supplied IJSDocument. parse checks the opml root and its head and body children, then walks each
 * outline element depth first with parseOutline. That walk records every node in pre-order
 * together with its non-text attributes. An attribute name not seen before is appended to the
 * metadataDefs list, which is shared across calls, so a name's column index is its first-seen
 * order. When the walk ends, each node's columns are filled and the head's expansionState is
 * applied by pre-order index; applyDocumentStyle publishes the collected names, so it only
 * reflects data after parse.
 */
package jp.drarelor.beitel.app.opml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.IJSDocument;
import jp.drarelor.treeeditor.js.model.JSColumn;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * OPML file reader.
 */
public class OPMLReader
{
    /**
     * Metadata attribute names in first-seen order, where a name's position is its column index.
     * It is never cleared, so it keeps growing across parse calls on the same reader.
     */
    private ArrayList<String>   metadataDefs;
    private IJSDocument         model;
    
    
    
    public OPMLReader(IJSDocument model)
    {
        if (model == null) throw new IllegalArgumentException();
        this.metadataDefs = new ArrayList<String>();
        this.model = model;
    }
    
    
    
    /**
     * 指定されたスタイルの表現するメタデータ定義を設定する。
     * 
     * @param style 適用するスタイル
     * @throws IllegalArgumentException style is null.
     */
    public void applyDocumentStyle(DocumentStyle style)
    {
        if (style == null) throw new IllegalArgumentException();
        
        ArrayList<MetadataDef> metadataDefList = new ArrayList<MetadataDef>();
        // Turns each collected name into a MetadataDef in list order, so style column i matches
        // column i as filled by parse.
        for (String metadataDef : this.metadataDefs) {
            MetadataDef metadata = new MetadataDef();
            metadata.setName(metadataDef);
            metadataDefList.add(metadata);
        }
        
        style.setMetadataDefs(metadataDefList.toArray(new MetadataDef[0]));
    }
    
    /**
     * <code>Document</code> をパースする。
     * 
     * @param doc パース対象の<code>Document</code>
     * @throws IllegalArgumentException doc is null.
     * @throws IOException ドキュメントの読み込みに失敗したとき。ドキュメントが不正なとき。
     */
    public JSTreeNode parse(Document doc) throws IOException
    {
        if (doc == null) throw new IllegalArgumentException();
        
        try {
            // The document element must be opml, compared ignoring case. head and body are
            // required, and a missing one raises an IOException that is rewrapped below.
            Element opmlElem = getValidatedElement(doc.getDocumentElement(), ELEMENT_OPML);
            Element headElem = getRequiredElementByTagName(opmlElem, ELEMENT_HEAD);
            Element bodyElem = getRequiredElementByTagName(opmlElem, ELEMENT_BODY);
            
            Element titleElem = getOptionalElementByTagName(headElem, ELEMENT_TITLE);
            // A missing title gives an empty title, which is used only when a wrapper root has to
            // be created.
            String title = "";
            if (titleElem != null) {
                title = getText(titleElem).trim();
            }
            ArrayList<JSTreeNode> rootNodes = new ArrayList<JSTreeNode>();
            // Collects every outline node in pre-order (parent before its children, siblings in
            // document order); expansionState indices refer to positions in this list.
            ArrayList<TreeNodeEntry> detectedNodes = new ArrayList<TreeNodeEntry>();
            
            NodeList children = bodyElem.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node childNode = children.item(i);
                if (!(childNode instanceof Element)) {
                    continue;
                }
                Element childElem = (Element)childNode;
                if (childElem.getTagName().equalsIgnoreCase(ELEMENT_OUTLINE)) {
                    rootNodes.add(parseOutline(childElem, detectedNodes));
                }
            }
            
            // Runs after the whole walk because metadataDefs is only complete then. If outline A
            // carries author and date and a later outline B carries date and url, author is column
            // 0, date is 1 and url is 2, and A still gets column 2 set to the empty string.
            for (TreeNodeEntry node : detectedNodes) {
                for (int i = 0; i < metadataDefs.size(); ++i) {
                    String text = "";
                    if (node.metadataMap.containsKey(i)) {
                        text = node.metadataMap.get(i);
                    }
                    JSColumn col = node.node.getColumn(i);
                    col.setText(text);
                }
            }
            
            // Without expansionState, the expand flags stay as createTreeNode left them. With it,
            // all nodes are first collapsed and only the listed indices are expanded.
            Element expansionStateElem = getOptionalElementByTagName(headElem, ELEMENT_EXPANSION_STATE);
            if (expansionStateElem != null) {
                for (TreeNodeEntry node : detectedNodes) {
                    node.node.setExpand(false);
                }
                String[] targets = getText(expansionStateElem).split(",");
                for (String target : targets) {
                    String trimmed = target.trim();
                    // an empty state (nothing expanded) yields an empty entry
                    if (trimmed.length() == 0) {
                        continue;
                    }
                    // For "0,2" the first top-level outline and the third node in pre-order are
                    // expanded. Indices outside the list are ignored, while a non-numeric entry
                    // makes parseInt throw NumberFormatException, which is not caught here.
                    int index = Integer.parseInt(trimmed);
                    if (index >= 0 && index < detectedNodes.size()) {
                        detectedNodes.get(index).node.setExpand(true);
                    }
                }
            }
            
            // A single top-level outline becomes the root itself, which is the shape OPMLWriter
            // produces. Otherwise the outlines are gathered under a new node named after the
            // title, and this also happens for an empty body.
            if (rootNodes.size() == 1) {
                return rootNodes.get(0);
            }
            
            JSTreeNode rootNode = this.model.createTreeNode(title);
            for (JSTreeNode node : rootNodes) {
                rootNode.appendChild(node);
            }
            return rootNode;
            
        } catch (IOException e) {
            // Only the message is kept, prefixed to mark the file as invalid.
            throw new IOException("OPMLファイルが不正です" + ": " + e.getMessage());
        }
    }
    
    
    
    /**
     * Same lookup as getOptionalElementByTagName, but a missing child is an IOException naming the
     * tag.
     */
    private Element getRequiredElementByTagName(Element element, String tagName) throws IOException
    {
        if (element == null || tagName == null) {
            throw new IllegalArgumentException();
        }
        Element result = getOptionalElementByTagName(element, tagName);
        if (result == null) {
            throw new IOException("要素" + " \"" + tagName + "\" " + "が見つかりません");
        }
        return result;
    }
    
    /**
     * Returns the first direct child element whose tag matches ignoring case, or null; deeper
     * descendants are not searched.
     */
    private Element getOptionalElementByTagName(Element element, String tagName)
    {
        if (element == null || tagName == null) {
            throw new IllegalArgumentException();
        }
        
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            Node childNode = children.item(i);
            if (!(childNode instanceof Element)) {
                continue;
            }
            Element childElem = (Element)childNode;
            if (childElem.getTagName().equalsIgnoreCase(tagName)) {
                return childElem;
            }
        }
        return null;
    }
    
    /**
     * XMLの要素からテキストの中身を取得する。
     * 
     * @param element 取得対象の要素。
     * @return テキストの要素。
     * @throws IllegalArgumentException element is null.
     */
    private String getText(Element element)
    {
        if (element == null) throw new IllegalArgumentException();
        
        // Only direct Text children are concatenated (CDATA sections count, since they are Text
        // nodes); text inside nested elements is skipped.
        NodeList children = element.getChildNodes();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < children.getLength(); ++i) {
            Node childNode = children.item(i);
            if (!(childNode instanceof Text)) {
                continue;
            }
            Text childText = (Text)childNode;
            buf.append(childText.getData());
        }
        return buf.toString();
    }
    
    /**
     * Checks the tag name ignoring case and returns the same element, so the call can be used
     * inline.
     */
    private Element getValidatedElement(Element element, String tagName) throws IOException
    {
        if (element == null || tagName == null) throw new IllegalArgumentException();
        
        if (!element.getTagName().equalsIgnoreCase(tagName)) {
            throw new IOException("要素" + " \"" + element.getTagName() + "\" "
                + "が検出されましたが、" + " \"" + tagName + "\" "
                + "でなければなりません");
        }
        
        return element;
    }
    
    private JSTreeNode parseOutline(Element elem, List<TreeNodeEntry> detectedNodes) throws IOException
    {
        if (elem == null || detectedNodes == null) {
            throw new IllegalArgumentException();
        }

        // text and _status attributes are matched ignoring case. Every other attribute, compared
        // by its exact name, becomes a metadata column.
        String text = "";
        NamedNodeMap attrMap = elem.getAttributes();
        String status = "";
        HashMap<Integer, String> metadataMap = new HashMap<Integer, String>();
        for (int i = 0; i < attrMap.getLength(); ++i) {
            Attr attr = (Attr)attrMap.item(i);
            String attrName = attr.getName();
            if (attrName.equalsIgnoreCase(ATTR_TEXT)) {
                text = attr.getValue();
            } else if (attrName.equalsIgnoreCase(ATTR_STATUS)) {
                status = attr.getValue();
            } else {
                int colIndex = -1;
                if (metadataDefs.contains(attrName)) {
                    colIndex = metadataDefs.indexOf(attrName);
                } else {
                    colIndex = metadataDefs.size();
                    metadataDefs.add(attrName);
                }
                metadataMap.put(colIndex, attr.getValue());
            }
        }
        
        JSTreeNode node = model.createTreeNode(text);
        
        // Only the exact value checked selects the node.
        if (status.equals(ATTR_STATUS_CHECKED)) {
            node.setSelected(true);
        }
        
        // Added before recursing into the children so the list stays in pre-order, matching the
        // indices OPMLWriter writes.
        detectedNodes.add(new TreeNodeEntry(node, metadataMap));
            
        NodeList children = elem.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            Node childNode = children.item(i);
            if (!(childNode instanceof Element)) {
                continue;
            }
            Element childElem = (Element)childNode;
            if (childElem.getTagName().equalsIgnoreCase(ELEMENT_OUTLINE)) {
                node.appendChild(parseOutline(childElem, detectedNodes));
            }
        }
        
        return node;
    }
    
    
    
    /**
     * Pairs a created node with its metadata values keyed by column index, kept until the column
     * pass in parse.
     */
    private class TreeNodeEntry
    {
        private JSTreeNode                  node;
        private HashMap<Integer, String>    metadataMap;
        
        
        
        public TreeNodeEntry(JSTreeNode node, HashMap<Integer, String> metadataMap)
        {
            if (node == null || metadataMap == null) {
                throw new IllegalArgumentException();
            }
            
            this.node = node;
            this.metadataMap = metadataMap;
        }
    };
    
    
    
    public static final String  ATTR_TEXT = "text";
    public static final String  ATTR_STATUS = "_status";
    public static final String  ATTR_STATUS_CHECKED = "checked";
    
    /** Element: OPML */
    public static final String  ELEMENT_OPML = "opml";
    /** Element: head */
    public static final String  ELEMENT_HEAD = "head";
    /** Element: title */
    public static final String  ELEMENT_TITLE = "title";
    /** Element: body */
    public static final String ELEMENT_BODY = "body";
    /** Element: outline */
    public static final String ELEMENT_OUTLINE = "outline";
    /** Element: expansionState */
    public static final String  ELEMENT_EXPANSION_STATE = "expansionState";
    
}
