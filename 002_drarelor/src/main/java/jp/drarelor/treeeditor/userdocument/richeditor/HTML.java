/*
 * Holds a rich text value as a plain-text form plus optional HTML markup, and compares styled
 * content while skipping characters equal to code 65279 and attributes that are not style-related.
 * On construction the markup is parsed through RichEditorKit into an HTMLDocument and kept as a
 * ParsedHTML, which instance equality uses. The static equals overloads compare two documents
 * character by character together with each character's style attributes, and isIgnore and
 * isStyleAttribute decide what counts. The setTo overloads write the text and markup into a tree
 * node, a metadata entry or a resolver-managed document, creating a "text/html" UserDocument when
 * none exists.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;

public class HTML {

	/**
	 * Equal when both sets hold the same style attribute names with equal values; non-style
	 * attributes on either side are ignored. Names are sorted first, so the order of the
	 * attributes does not matter.
	 */
	public static boolean equals(AttributeSet doc1, AttributeSet doc2) {
		if ((doc1 == null) || (doc2 == null)) {
			throw new IllegalArgumentException();
		}
		
		Map<String, String> map1 = new HashMap<String, String>(); 
		Map<String, String> map2 = new HashMap<String, String>(); 
				
		Enumeration<?> names = doc1.getAttributeNames();
		List<String> names1 = new ArrayList<String>();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			if (!isStyleAttribute(name)) {
				continue;
			}
			// Values are compared by their String.valueOf text, so two different value objects
			// that print the same count as equal.
			map1.put(name.toString(), String.valueOf(doc1.getAttribute(name)));
			names1.add(name.toString());
		}
		
		names = doc2.getAttributeNames();
		List<String> names2 = new ArrayList<String>();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			if (!isStyleAttribute(name)) {
				continue;
			}
			map2.put(name.toString(), String.valueOf(doc2.getAttribute(name)));
			names2.add(name.toString());
		}
		
		if (names1.size() != names2.size()) {
			return false;
		}

		Collections.sort(names1);
		Collections.sort(names2);
		
		for (int i = 0; i < names1.size(); i++) {
			String name1 = names1.get(i);
			String name2 = names2.get(i);
			if (!name1.equals(name2)) {
				return false;
			}
			if (!map1.get(name1).equals(map2.get(name2))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Walks both documents in step and skips ignorable characters. Each compared pair needs equal
	 * text and equal style attributes on its character elements. Example: "a", an ignorable char,
	 * then "b", against "ab": the first step compares "a" with "a"; the second step skips the
	 * ignorable char and compares "b" with "b"; both documents then end, so the result is true.
	 */
	public static boolean equals(StyledDocument doc1, StyledDocument doc2) throws BadLocationException {
		if ((doc1 == null) || (doc2 == null)) {
			throw new IllegalArgumentException();
		}
		
		int pos1 = 0;
		int pos2 = 0;
		while ((pos1 < doc1.getLength()) && (pos2 < doc2.getLength())) {
		    String s1 = doc1.getText(pos1++, 1);
		    while (isIgnore(s1) && (pos1 < doc1.getLength())) {
		        s1 = doc1.getText(pos1++, 1);
		    }
		    String s2 = doc2.getText(pos2++, 1);
            while (isIgnore(s2) && (pos2 < doc2.getLength())) {
                s2 = doc2.getText(pos2++, 1);
            }
            // A side that ran out while still on ignorable characters becomes empty text, so it
            // matches only another empty result.
            if (isIgnore(s1)) {
                s1 = "";
            }
            if (isIgnore(s2)) {
                s2 = "";
            }
			if (!s1.equals(s2)) {
				return false;
			}

			// Each position was already advanced past the character just read, so pos - 1 is that
			// character's offset.
			Element elem1 = doc1.getCharacterElement(pos1 - 1);
	        Element elem2 = doc2.getCharacterElement(pos2 - 1);
	        if ((elem1 == null) && (elem2 == null)) {
	            continue;
	        }
            if ((elem1 == null) || (elem2 == null)) {
                return false;
            }
	        if (!equals(elem1.getAttributes(), elem2.getAttributes())) {
	        	return false;
	        }
		}

		// Ignorable characters left at the end of either document, after the loop stops, do not
		// count as a difference.
		while (pos1 < doc1.getLength()) {
		    String s = doc1.getText(pos1, 1);
		    if (!isIgnore(s)) {
		        break;
		    }
		    pos1++;
		}
		while (pos2 < doc2.getLength()) {
            String s = doc2.getText(pos2, 1);
            if (!isIgnore(s)) {
                break;
            }
            pos2++;
        }

		// Any non-ignorable character still remaining means one document has extra content.
		if (pos1 < doc1.getLength()) {
			return false;
		}
		if (pos2 < doc2.getLength()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when every char equals code 65279. An empty string has nothing to check, so it also
	 * returns true.
	 */
	public static boolean isIgnore(String text) {
	    if (text == null) {
            throw new IllegalArgumentException();
        }
	    for (int i = 0; i < text.length(); i++) {
	        char ch = text.charAt(i);
	        if (ch != (char) 65279) {
	            return false;
	        }
	    }
	    return true;
	}
	
    /**
     * Decides which attribute names take part in comparison: any CSS.Attribute, the three custom
     * CSS font-size and color names, "CR", the element name attribute, and every HTML tag except
     * SPAN.
     */
    public static boolean isStyleAttribute(Object name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        if (name instanceof CSS.Attribute) {
            return true;
        }
        if (CSSFontSizePt.NAME.equals(name)) {
            return true;
        }
        if (CSSBackgroundColor.NAME.equals(name)) {
            return true;
        }
        if (CSSForegroundColor.NAME.equals(name)) {
            return true;
        }
        if ("CR".equals(name)) {
            return true;
        }
        if (StyleConstants.NameAttribute.equals(name)) {
            return true;
        }
        if (name instanceof javax.swing.text.html.HTML.Tag) {
            if (name.equals(javax.swing.text.html.HTML.Tag.SPAN)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain-text form; never null.
     */
    private String text;
    /**
     * Markup; may be null, in which case nothing is parsed and setTo clears the stored content.
     */
    private String html;
    /**
     * Set by init; null when html is null.
     */
    private ParsedHTML parsed;
    
	public HTML(String text, String html) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		this.text = text;
		this.html = html;
		this.parsed = null;
		init();
	}
	
	public HTML(String text) {
	    if (text == null) {
	        throw new IllegalArgumentException();
	    }
	    this.text = text;
	    // The markup is derived from the plain text by RichEditorType.
	    this.html = RichEditorType.toHTML(text);
        this.parsed = null;
	    init();
	}

	@Override
	public int hashCode() {
		// The hash depends only on the plain text.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	/**
	 * Two instances are equal when their parsed forms are equal or when neither has one; the plain
	 * text and raw markup strings are not compared directly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HTML other = (HTML) obj;
		if (this.parsed == null) {
			if (other.parsed != null) {
				return false;
			}
		} else if (!this.parsed.equals(other.parsed)) {
			return false;
		}
		return true;
	}

	public String getText() {
		return this.text;
	}
	
	public String getHTML() {
		return this.html;
	}

	/**
	 * Null markup clears the node's content. Otherwise existing content is overwritten under the
	 * "content" key, and the cast requires it to be a UserDocument; with no content, a new
	 * "text/html" UserDocument is created. The plain text is set in every case, after the content.
	 */
	public void setTo(DataStore dataStore, TreeNode currentNode) {
        if ((dataStore == null) || (currentNode == null)) {
            throw new IllegalArgumentException();
        }
        if (this.html == null) {
            currentNode.setContent(null);
        } else {
            RichContent content = currentNode.getContent();
            if (content == null) {
                try {
                    UserDocument doc = (UserDocument) currentNode.getRichContentFactory(UserDocument.class)
                            .create(dataStore, new String[] {"text/html"});
                    doc.putValue("content", this.html);
                    currentNode.setContent(doc);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                UserDocument userDocument = (UserDocument) content;
                userDocument.putValue("content", this.html);
            }
        }
        currentNode.setText(this.text);
    }

    public void setTo(DataStore dataStore, TreeNode ownerNode, int metadataIndex) {
        if ((dataStore == null) || (ownerNode == null)) {
            throw new IllegalArgumentException();
        }
        // The metadata is updated in place and then stored back at the same index through
        // setMetadata.
        Metadata currentNode = ownerNode.getMetadata(metadataIndex);
        setTo(dataStore, ownerNode, currentNode);
        ownerNode.setMetadata(metadataIndex, currentNode);
    }

    public void setTo(DataStore dataStore, TreeNode ownerNode, Metadata currentNode) {
        if ((dataStore == null) || (ownerNode == null) || (currentNode == null)) {
            throw new IllegalArgumentException();
        }
        if (this.html == null) {
            currentNode.setContent(null);
        } else {
            RichContent content = currentNode.getContent();
            if (content == null) {
                try {
                    UserDocument doc = (UserDocument) ownerNode.getRichContentFactory(UserDocument.class)
                            .create(dataStore, new String[] {"text/html"});
                    doc.putValue("content", this.html);
                    currentNode.setContent(doc);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                UserDocument userDocument = (UserDocument) content;
                userDocument.putValue("content", this.html);
            }
        }
        currentNode.setText(this.text);
    }
    
    /**
     * Same flow as the node overload, but content is looked up and stored through the resolver.
     * With null markup both the resolver and the node itself are cleared.
     */
    public void setTo(DataStore dataStore, UserDocumentResolver resolver, TreeNode currentNode) {
        if ((dataStore == null) || (resolver == null) || (currentNode == null)) {
            throw new IllegalArgumentException();
        }
        if (this.html == null) {
            resolver.setContent(currentNode, null);
            currentNode.setContent(null);
        } else {
            RichContent content = resolver.resolve(currentNode);
            if (content == null) {
                try {
                    UserDocument doc = (UserDocument) currentNode.getRichContentFactory(UserDocument.class)
                            .create(dataStore, new String[] {"text/html"});
                    doc.putValue("content", this.html);
                    resolver.setContent(currentNode, doc);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                UserDocument userDocument = (UserDocument) content;
                userDocument.putValue("content", this.html);
            }
        }
        resolver.setText(currentNode, this.text);
    }

    @Override
    public String toString() {
        return new StringBuilder("HTML [text=")
          .append(this.text)
          .append(", html=")
          .append(this.html).append("]").toString();
    }
    
    /**
     * Parses the markup with RichEditorKit into a new HTMLDocument starting at offset 0. Read and
     * location failures are rethrown unchecked, so either constructor can fail with a
     * RuntimeException.
     */
    private void init() {
        if (this.html == null) {
            return;
        }
        try {
            RichEditorKit kit = new RichEditorKit();
            StyledDocument doc = new HTMLDocument();
            kit.read(new StringReader(this.html), doc, 0);
            this.parsed = new ParsedHTML(doc);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }
    
}
