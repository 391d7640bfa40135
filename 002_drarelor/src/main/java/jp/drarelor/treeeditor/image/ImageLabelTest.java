/*
 * Drives a running tree editor window through FEST and checks that an image pasted from the system
 * clipboard with Ctrl-V ends up in the node tree. setUp builds the frame on the event thread from
 * Guice bindings, wraps it in the shared fixture and shows it, and tearDown releases it. Each test
 * picks an empty rich editor as a starting point and has RichEditorTest create a run of nodes from
 * it. It then draws a numbered image and pastes it into every node, and asserts that each node has
 * one child holding AttachedContent. Finally it presses undo, redo and arrow keys and checks the
 * tree and keyboard focus after every step.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorTest;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class ImageLabelTest extends TestCase {
    
    /**
     * Fixture around the editor frame, created in setUp and cleared in tearDown, so each test
     * method gets a fresh window.
     */
    private FrameFixture window;
    
    /**
     * ノードを作成し、コピーされた画像を貼り付ける。Cntl-V で行う。
     * @throws Exception 
     */
    public void testClipboard() throws Exception {
        // GUI を最大出来るだけ縦に伸ばす。
        // FIXME: テスト用プロパティ化。
        Dimension size = ((Frame) window.target).getSize();
        // Raises the frame to at least 700 pixels tall and never shrinks it: 500 becomes 700, 800
        // stays 800.
        size.height = Math.max(size.height, 700);
        ((Frame) window.target).setSize(size);
        
        // The matcher keeps its counter between isMatching calls, so it counts only the blank
        // editors it visits, rejects the first one and accepts every later blank one.
        JTextComponentFixture base = window.textBox(
                new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          
            private int count = 0;
            
            @Override
            protected boolean isMatching(JNodeRichEditor comp) {
                Document doc = comp.getDocument();
                try {
                    // Editors whose text is not blank after trimming are rejected before the
                    // counter moves, so they never use up the skip.
                    if (doc.getText(0, doc.getLength()).trim().length() != 0) {
                        return false;
                    }
                    this.count++;   // １番目はスキップ
                    if (this.count == 1) {
                        return false;
                    }
                    return true;
                } catch (BadLocationException ex) {
                    // A BadLocationException is printed and the editor is treated as not matching.
                    ex.printStackTrace();
                }
                return false;
            }
        });
        
        // 基準ノードは後で比較に使う
        TreeEditorFrame frame = (TreeEditorFrame) window.target;
        // The nodes created from the base editor are checked as children of this node, with child
        // i expected to read "ノード" followed by i + 1.
        TreeNode baseNode = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);
        
        // 指定個数だけノードを作る。
        int count = 5;
        // The checks below require five new child nodes under baseNode, named ノード1 to ノード5 in
        // order and each without children.
        List<JTextComponentFixture> compList = RichEditorTest.createNodes(window, base, count);
        // ノードを検査
        for (int i = 0; i < compList.size(); i++) {
            TreeNode node = baseNode.getChild(i);
            assertEquals(node.getText(), "ノード" +String.valueOf(i + 1));
            assertEquals(node.getChildrenCount(), 0);
        }
        
        //
        // ペースト
        // 
        int index = 1;
        // For each node: focus its editor, draw a new image, place it on the clipboard, then press
        // Ctrl-V so the paste goes to the focused editor.
        for (JTextComponentFixture comp : compList) {

            // main document にフォーカスをセットする。
            comp.click();
            
            // 画像データを作る
            BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = image.getGraphics();

            // A new TYPE_3BYTE_BGR image starts black, so it is filled white before the black
            // label is drawn.
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());

            Font f = new Font("SansSerif", Font.PLAIN, 64);
            g.setFont(f);

            FontMetrics fm = g.getFontMetrics();
            String str = "画像: " + String.valueOf(index);
            g.setColor(Color.black);
            int tHeight = fm.getHeight();
            // Centres the label: x is (600 − text width) / 2, and the baseline is (300 − h) / 2 +
            // h. With h = 75 the baseline is 112 + 75 = 187, using integer division.
            g.drawString(str, (image.getWidth() - fm.stringWidth(str)) / 2,
                (image.getHeight() - tHeight) / 2  + tHeight);
            // Releases the graphics context once drawing is done. Later changes would not reach
            // the clipboard copy in a defined way.
            g.dispose();
            image.flush();

            // クリップボードにイメージデータをセットする。
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The same object serves as contents and owner, so when the next paste replaces it,
            // its lostOwnership drops the image reference.
            ImageSelection s = new ImageSelection(image);
            clip.setContents(s, s);

            // Ctrl-V を送り込む
            window.robot.pressKey(KeyEvent.VK_CONTROL);
            // Control stays held from before V is pressed until after V is released, so the editor
            // sees a single Ctrl-V.
            window.robot.pressKey(KeyEvent.VK_V);
            window.robot.releaseKey(KeyEvent.VK_V);
            window.robot.releaseKey(KeyEvent.VK_CONTROL);
            
            // Numbers the next image label, so the images read 画像: 1 to 画像: 5 in node order.
            index++;
        }
        
        // ノードや画像の作成を確認
        for (int i = 0; i < compList.size(); i++) {
            TreeNode node = baseNode.getChild(i);
            assertEquals(node.getText(), "ノード" +String.valueOf(i + 1));
            // Each paste must add exactly one child node whose content is an AttachedContent.
            assertEquals(node.getChildrenCount(), 1);
            
            TreeNode childNode = node.getChild(0);
            RichContent content = childNode.getContent();
            assertNotNull(content);
            assertTrue(content instanceof AttachedContent);
        }
        
        //
        // Undo する
        //
        for (int u = 0; u < compList.size(); u++) {

            // Cntl-Z を送り込む
            window.robot.pressKey(KeyEvent.VK_CONTROL);
            // Each Ctrl-Z undoes the most recent paste that is still in place, so the pastes come
            // off from the last node backwards.
            window.robot.pressKey(KeyEvent.VK_Z);
            window.robot.releaseKey(KeyEvent.VK_Z);
            window.robot.releaseKey(KeyEvent.VK_CONTROL);

            // ノードや画像の作成を確認
            for (int i = 0; i < compList.size(); i++) {
                TreeNode node = baseNode.getChild(i);
                assertEquals(node.getText(), "ノード" +String.valueOf(i + 1));
                // After u + 1 undos, only nodes below size − u − 1 keep their image child. With 5
                // nodes and u = 0, nodes 0 to 3 keep it and node 4 loses it. At u = 4 no node has
                // one.
                if (i < compList.size() - u - 1) {
                    assertEquals(node.getChildrenCount(), 1);

                    TreeNode childNode = node.getChild(0);
                    RichContent content = childNode.getContent();
                    assertNotNull(content);
                    assertTrue(content instanceof AttachedContent);
                } else {
                    assertEquals(node.getChildrenCount(), 0);
                }
            }
        }
        
        //
        // Redo する
        //
        for (int r = 0; r < compList.size(); r++) {

            // Cntl-Y を送り込む
            window.robot.pressKey(KeyEvent.VK_CONTROL);
            // Each Ctrl-Y restores the earliest undone paste, so the images come back in paste
            // order.
            window.robot.pressKey(KeyEvent.VK_Y);
            window.robot.releaseKey(KeyEvent.VK_Y);
            window.robot.releaseKey(KeyEvent.VK_CONTROL);

            // ノードや画像の作成を確認
            for (int i = 0; i < compList.size(); i++) {
                TreeNode node = baseNode.getChild(i);
                assertEquals(node.getText(), "ノード" +String.valueOf(i + 1));
                // After r + 1 redos, nodes 0 to r have their child again. With r = 0 only node 0
                // does, and at r = 4 all five do.
                if (i <= r) {
                    assertEquals(node.getChildrenCount(), 1);

                    TreeNode childNode = node.getChild(0);
                    RichContent content = childNode.getContent();
                    assertNotNull(content);
                    assertTrue(content instanceof AttachedContent);
                } else {
                    assertEquals(node.getChildrenCount(), 0);
                }
            }
        }
        
        //
        // カーソル移動で画像にフォーカスできる？
        // 正順
        JTextComponentFixture head = compList.get(0);
        // Starts from the first editor. Focus is checked only after every second Down press, so
        // the test expects one stop between consecutive node editors.
        head.click();
        for (int i = 1; i < compList.size(); i++) {
            // 下
            window.robot.pressKey(KeyEvent.VK_DOWN);
            window.robot.releaseKey(KeyEvent.VK_DOWN);
            // 下
            window.robot.pressKey(KeyEvent.VK_DOWN);
            window.robot.releaseKey(KeyEvent.VK_DOWN);
            
            // After two Down presses, focus must be on editor i, the editor of the next node.
            JTextComponent p = (JTextComponent) compList.get(i).target;
            assertTrue(p.hasFocus());
        }
        //
        // カーソル移動で画像にフォーカスできる？
        // 逆順
        for (int i = compList.size() - 2; i >= 0; i--) {
            // up
            window.robot.pressKey(KeyEvent.VK_UP);
            // Walks back up from the last editor, where the downward pass ended, again checking
            // focus after each pair of Up presses.
            window.robot.releaseKey(KeyEvent.VK_UP);
            // up
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
            
            JTextComponent p = (JTextComponent) compList.get(i).target;
            assertTrue(p.hasFocus());
        }
    }
    
    /**
     * ノードを作成し、コピーされた画像を貼り付ける。Cntl-V で行う。
     * @throws Exception 
     */
    public void testFocus() throws Exception {
        // GUI を最大出来るだけ縦に伸ばす。
        // FIXME: テスト用プロパティ化。
        Dimension size = ((Frame) window.target).getSize();
        // Same height rule as in testClipboard: at least 700 pixels, never smaller.
        size.height = Math.max(size.height, 700);
        ((Frame) window.target).setSize(size);
        
        // Same blank-editor matcher as in testClipboard: the first blank editor visited is skipped
        // and a later blank one is taken as the base.
        JTextComponentFixture base = window.textBox(
                new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          
            // Counts the blank editors seen by this matcher instance. It starts at zero for every
            // test.
            private int count = 0;
            
            @Override
            protected boolean isMatching(JNodeRichEditor comp) {
                Document doc = comp.getDocument();
                try {
                    if (doc.getText(0, doc.getLength()).trim().length() != 0) {
                        return false;
                    }
                    this.count++;   // １番目はスキップ
                    if (this.count == 1) {
                        return false;
                    }
                    return true;
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });
        
        // 基準ノードは後で比較に使う
        TreeEditorFrame frame = (TreeEditorFrame) window.target;
        TreeNode baseNode = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);
        
        // 指定個数だけノードを作る。
        int count = 100;
        // Creates 100 nodes, so the tree grows well past the 700-pixel frame and focus moves must
        // reach nodes beyond the first screen.
        List<JTextComponentFixture> compList = RichEditorTest.createNodes(window, base, count);
        // ノードを検査
        for (int i = 0; i < compList.size(); i++) {
            TreeNode node = baseNode.getChild(i);
            assertEquals(node.getText(), "ノード" +String.valueOf(i + 1));
            assertEquals(node.getChildrenCount(), 0);
        }
        
        //
        // ペースト
        // 
        int index = 1;
        // Pastes one numbered image into each of the 100 nodes, the same way testClipboard does.
        for (JTextComponentFixture comp : compList) {

            // main document にフォーカスをセットする。
            comp.click();
            
            // 画像データを作る
            BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = image.getGraphics();

            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());

            Font f = new Font("SansSerif", Font.PLAIN, 64);
            g.setFont(f);

            FontMetrics fm = g.getFontMetrics();
            String str = "画像: " + String.valueOf(index);
            g.setColor(Color.black);
            int tHeight = fm.getHeight();
            g.drawString(str, (image.getWidth() - fm.stringWidth(str)) / 2,
                (image.getHeight() - tHeight) / 2  + tHeight);
            g.dispose();
            image.flush();

            // クリップボードにイメージデータをセットする。
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            ImageSelection s = new ImageSelection(image);
            clip.setContents(s, s);

            // Ctrl-V を送り込む
            window.robot.pressKey(KeyEvent.VK_CONTROL);
            window.robot.pressKey(KeyEvent.VK_V);
            window.robot.releaseKey(KeyEvent.VK_V);
            window.robot.releaseKey(KeyEvent.VK_CONTROL);
            
            index++;
        }
        
        // ノードや画像の作成を確認
        for (int i = 0; i < compList.size(); i++) {
            TreeNode node = baseNode.getChild(i);
            assertEquals(node.getText(), "ノード" +String.valueOf(i + 1));
            // All 100 nodes must end up with exactly one image child.
            assertEquals(node.getChildrenCount(), 1);
            
            TreeNode childNode = node.getChild(0);
            RichContent content = childNode.getContent();
            assertNotNull(content);
            assertTrue(content instanceof AttachedContent);
        }
        
        //
        // カーソル移動で画像にフォーカスできる？
        // 逆順
        JTextComponentFixture tail = compList.get(compList.size() - 1);
        // Starts from the last editor and moves upward first, the opposite order to testClipboard.
        tail.click();
        for (int i = compList.size() - 2; i >= 0; i--) {
            // up
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
            // up
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
            
            JTextComponent p = (JTextComponent) compList.get(i).target;
            // After each pair of Up presses, focus must be on editor i, the node just above.
            assertTrue(p.hasFocus());
        }
        //
        // カーソル移動で画像にフォーカスできる？
        // 正順
        for (int i = 1; i < compList.size(); i++) {
            // 下
            window.robot.pressKey(KeyEvent.VK_DOWN);
            // The upward pass ends on the first editor, so this pass walks down from there through
            // every node.
            window.robot.releaseKey(KeyEvent.VK_DOWN);
            // 下
            window.robot.pressKey(KeyEvent.VK_DOWN);
            window.robot.releaseKey(KeyEvent.VK_DOWN);
            
            JTextComponent p = (JTextComponent) compList.get(i).target;
            assertTrue(p.hasFocus());
        }
        //
        // カーソル移動で画像にフォーカスできる？
        // 逆順
        for (int i = compList.size() - 2; i >= 0; i--) {
            // up
            window.robot.pressKey(KeyEvent.VK_UP);
            // A second upward pass from the last editor checks that focus moves back up correctly
            // after the full trip down.
            window.robot.releaseKey(KeyEvent.VK_UP);
            // up
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
            
            JTextComponent p = (JTextComponent) compList.get(i).target;
            assertTrue(p.hasFocus());
        }
    }
    
    /*
     * (非 Javadoc)
     * 
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    public void setUp() {
        // GuiActionRunner runs the query on the event thread and returns the frame it builds, so
        // the whole Swing setup happens on that thread.
        TreeEditorFrame frame = GuiActionRunner.execute(
                new GuiQuery<TreeEditorFrame>() {
            
            @Override
            protected TreeEditorFrame executeInEDT() {
                final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
                
                // Binds fixed instances: a ComponentMaker reading conf/treeeditor.xml as sjis with
                // the PLASTICXP look, a new TreeEditorContext, and a frame that gets the same null
                // update loader for both of its loader arguments.
                Injector injector = Guice.createInjector(
                        new AbstractModule() {
                    
                            @Override
                            protected void configure() {
                                bind(ComponentMaker.class).
                                        toInstance(new ComponentMaker(
                                        "conf/treeeditor.xml",
                                        "sjis",
                                        WidgetMaker.PLASTICXP));
                                
                                // とりあえず共通変数はこれで
                                bind(TreeEditorContext.class).toInstance(
                                        new TreeEditorContext());
                                
                                bind(TreeEditorFrame.class).toInstance(
                                        new TreeEditorFrame(loader, loader));
                            }
                        });
                
                // ComponentMaker にインジェクタをセットする。
                TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
                // The context's ComponentMaker gets the injector before the frame is fetched and
                // started.
                context.getComponentMaker().setInjector(injector);
                
                // 初期化
                TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
                // The listener is registered before notifyFrameCreated and start are called.
                frame.addTreeEditorFrameListener(
                        new ExtJSStartup(
                        frame));
                try {
                    frame.notifyFrameCreated();
                    frame.start(null,
                            null,
                            null,
                            new DefaultFrameInitializer(),
                            null);
                } catch (InterruptedException ex) {
                    // executeInEDT cannot throw a checked exception, so an interrupt while
                    // starting the frame is rethrown as a RuntimeException and fails setUp.
                    throw new RuntimeException(ex);
                }
                return frame;
            }
        });
        // The fixture wraps the frame after the query returns and then shows it, so the tests send
        // keys to a visible window.
        window = new FrameFixture(frame);
        window.show();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    public void tearDown() {
        // The null check lets tearDown run even when setUp failed before the fixture was created.
        // Clearing the field keeps a closed fixture from being reused.
        if (window != null) {
            window.cleanUp();
            window = null;
        }
    }
    
    /** 画像コンテナ
     */
    private class ImageSelection implements Transferable, ClipboardOwner {

        // the Image object which will be housed by the ImageSelection
        private Image data;

        /**
         * Keeps the given image as is, with no copy and no null check.
         */
        public ImageSelection(Image data) {
            this.data = data;
        }

        /**
         * Offers only the image flavor, so a paste target can get nothing but the image from this
         * selection.
         */
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DataFlavor.imageFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        /**
         * Returns the stored image for the image flavor and rejects any other flavor. Once
         * ownership is lost, this returns null.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if(DataFlavor.imageFlavor.equals(flavor)) 
                return data;
            throw new UnsupportedFlavorException(flavor);
        }

        /**
         * Called when a later setContents replaces this selection on the clipboard, and drops the
         * image reference.
         */
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            data = null;
        }
    }
}
