/*
 * Checks that RichEditorType.asText turns stored HTML into plain text, after a Guice injector
 * supplies a component maker, a context and a frame. Four cells hold text/html documents: bare
 * text, a bold tag that must vanish, a numeric character reference that must become a space, and
 * two zero-margin paragraphs that must be joined by a newline.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;

import junit.framework.TestCase;

public class RichEditorTypeTest extends TestCase {

    public void test() throws Exception {
        final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
        // Each binding is a fixed instance, so the context and frame fetched below are the very
        // objects created here.
        Injector injector = Guice.createInjector(new AbstractModule() {
            protected void configure() {
                // The arguments are a configuration path, an encoding name and a widget style
                // constant, passed as given.
                bind(ComponentMaker.class).toInstance(new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
                bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
                bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame(loader, loader));
            }
        });
        TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
        // The component maker is given the same injector before the frame is fetched.
        context.getComponentMaker().setInjector(injector);
        
        TreeEditorFrame ownerFrame = injector.getInstance(TreeEditorFrame.class);
        
        RichEditorType type = new RichEditorType();
        
        // The cell's getText throws, so any fallback path in asText would fail the test; a new
        // document is built on each getContent call.
        String text = type.asText(ownerFrame.getContext(), new UserDocumentType.Cell() {
            public RichContent getContent() {
                UserDocument doc = new UserDocument();
                doc.setContentType("text/html");
                doc.putValue(RichEditorType.KEY_CONTENT, "Test");
                return doc;
            }
            public String getText() {
                throw new UnsupportedOperationException();
            }
            public void setText(String text) {
                throw new UnsupportedOperationException();
            }
            public void setCaretPosition(int position) {
            }
        });
        assertEquals(text, "Test");
        
        String text1 = type.asText(ownerFrame.getContext(), new UserDocumentType.Cell() {
            public RichContent getContent() {
                UserDocument doc = new UserDocument();
                doc.setContentType("text/html");
                doc.putValue(RichEditorType.KEY_CONTENT, "<b>T</b>est1");
                return doc;
            }
            public String getText() {
                throw new UnsupportedOperationException();
            }
            public void setText(String text) {
                throw new UnsupportedOperationException();
            }
            public void setCaretPosition(int position) {
            }
        });
        // The bold markup is dropped and only its text is kept.
        assertEquals(text1, "Test1");
        
        String text2 = type.asText(ownerFrame.getContext(), new UserDocumentType.Cell() {
            public RichContent getContent() {
                UserDocument doc = new UserDocument();
                doc.setContentType("text/html");
                doc.putValue(RichEditorType.KEY_CONTENT, "Test1&#x20;");
                return doc;
            }
            public String getText() {
                throw new UnsupportedOperationException();
            }
            public void setText(String text) {
                throw new UnsupportedOperationException();
            }
            public void setCaretPosition(int position) {
            }
        });
        // The character reference decodes to a trailing space, which asText keeps.
        assertEquals(text2, "Test1 ");
        
        String text3 = type.asText(ownerFrame.getContext(), new UserDocumentType.Cell() {
            public RichContent getContent() {
                UserDocument doc = new UserDocument();
                doc.setContentType("text/html");
                doc.putValue(RichEditorType.KEY_CONTENT, "<p style=\"margin: 0px\">Test1</p><p style=\"margin: 0px\">Test2</p>");
                return doc;
            }
            public String getText() {
                throw new UnsupportedOperationException();
            }
            public void setText(String text) {
                throw new UnsupportedOperationException();
            }
            public void setCaretPosition(int position) {
            }
        });
        // Each paragraph becomes one line, the same shape toHTML produces, so two lines survive a
        // trip through toHTML and asText.
        assertEquals(text3, "Test1\nTest2");
    }
}
