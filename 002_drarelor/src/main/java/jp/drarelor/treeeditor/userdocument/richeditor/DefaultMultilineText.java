/*
 * Answers layout questions for a rich-text editor whose document must be a StyledDocument: whether
 * an offset falls inside an HTML run element, and where the line separators are. Separator
 * positions come from collecting the document's run elements into a map and passing that map to
 * the RichEditorKit.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.util.HashMap;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

/**
 * Multiline text organizer.
 *
 */
public class DefaultMultilineText implements HasMultilineText
{
    /**
     * Kit that turns the collected run elements into separator positions.
     */
    private final RichEditorKit richEditorKit;

    private StyledDocument doc;

    /**
     * Construct default multiline text organizer.
     * @param richKit rich editor kit
     * @param doc document of the editor.
     */
    public DefaultMultilineText(RichEditorKit richKit, Document doc){
        // Both arguments are required, and the document must be a StyledDocument because
        // getCharacterElement is read from it.
        if(richKit == null || doc == null)throw new IllegalArgumentException();
        if(! (doc instanceof StyledDocument))throw new IllegalArgumentException();
        this.richEditorKit = richKit;
        this.doc = (StyledDocument)doc;
    }

    /**
     * True only when the character element at start is an HTMLDocument.RunElement; a null element
     * or any other element type gives false.
     */
    public boolean onRunElement(int start) {
        Element elem = doc.getCharacterElement(start);
        if(elem == null)return false;
        if(! (elem instanceof HTMLDocument.RunElement)){
            return false;
        }
        return true;
    }

    public List<Integer> getLineSeparatorLocations(){
        // A new map on every call, filled by the static getRunElements from a start of 0 and then
        // read by the kit instance, so nothing is cached between calls.
        HashMap<Integer, List<HTMLDocument.RunElement>> elems = new HashMap<Integer, List<HTMLDocument.RunElement>>();
        RichEditorKit.getRunElements(0, doc, elems);
        return richEditorKit.getLineSeparatorLocations(doc, elems);
    }

}
