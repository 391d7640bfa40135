/*
 * Drives the tree editor window through a FEST robot to check that copying and cutting image nodes
 * puts the expected data on the system clipboard. setUp builds the frame on the Swing event thread
 * with Guice, wraps it in a FrameFixture and shows it; tearDown releases it. Each test creates
 * empty child nodes under the root, pastes a solid-colour image into each one, then copies or cuts
 * nodes and checks the clipboard's flavours and the colour of each image it carries. loadZIP turns
 * each file that the file-list flavour returns into a map from entry name to bytes, so the image
 * entries can be decoded.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.swing.text.JTextComponent;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorTest;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.image.ImageLabelTest;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;

import junit.framework.TestCase;

import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

/**
 * ClipboardTest.
 *
 */
public class ClipboardTest extends TestCase {

	/** テスト対象. */
	private FrameFixture window;

	/**
	 * ZIPファイルからデータをマップとして読み込み.
	 * @param src
	 * @return
	 * @throws IOException
	 */
	public static Map<String, byte[]> loadZIP(File src) throws IOException {

		// A null file fails here, before any stream is opened.
		if (src == null) throw new IllegalArgumentException();

		// The stream is closed in the finally block even when reading the archive throws, so the
		// returned map is already fully in memory.
		InputStream in = new FileInputStream(src);
		try {
			return loadZIP(in);
		}
		finally {
			TreeNodeDataManager.close(in);
			in = null;
		}
	}

	/**
	 * ZIPファイルからデータをマップとして読み込み.
	 * @param src
	 * @return
	 * @throws IOException
	 */
	public static Map<String, byte[]> loadZIP(InputStream src) throws IOException {

		if (src == null) throw new IllegalArgumentException();

		// ZipInputStream reports end of stream at the end of each entry, so copying from it reads
		// only the entry that getNextEntry has just opened.
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(src));
		ZipEntry e = null;
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		// Entries are read one at a time in archive order; if two entries share a name,
		// HashMap.put keeps only the later one's bytes, and an archive with no entries gives an
		// empty map.
		while((e = in.getNextEntry()) != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TreeNodeDataManager.copy(in, out);
			entries.put(e.getName(), out.toByteArray());
		}
		return entries;
	}

	/**
	 * Copies and cuts every contiguous range of child nodes and checks that the clipboard's file
	 * list holds one archive per selected node, each with an image of that node's colour.
	 */
	public void testImageNodes() throws Exception{

		TreeEditorFrame frame = (TreeEditorFrame)window.target;

		// オブジェクト生成-可視化.
		Dimension size = ((Frame)window.target).getSize();
		// Only the height is changed, and only ever upward: a 300-pixel frame becomes 400, a
		// 600-pixel one stays 600.
		size.height = Math.max(size.height, 400);
		((Frame)window.target).setSize(size);
		TreeNode rootNode = frame.getRootNode();

		JTextComponentFixture rootText = window.textBox(
				new TreeEditorTest.RootMatcher(frame));

		// The fixtures here are indexed against the colours array below, so no more than eight
		// children can be used without running past its end.
		JTextComponentFixture
			[] childTexts = TreeEditorTest.createEmptyNodes(window, rootNode, 0, 4);

		// ルート選択.
		rootText.click();

		// Clicking the root must leave every child unfocused; this is the starting state the paste
		// loop relies on.
		for (JTextComponentFixture childText : childTexts) {
			assertFalse(((JTextComponent)childText.target).hasFocus());
		}

		// クリップボードに画像セット.
		Color [] colors = {
			Color.red, Color.green, Color.blue, Color.yellow,
			Color.cyan, Color.pink, Color.magenta, Color.orange,
		};
		// colIndex serves as both the text typed into a child and its colour index, so child 2
		// gets the text "2" and Color.blue.
		int colIndex = 0;
		for (JTextComponentFixture child : childTexts) {
			child.click();
			child.enterText(String.valueOf(colIndex));

			// TYPE_3BYTE_BGR has no alpha channel, so only red, green and blue are compared later.
			BufferedImage image =
				new BufferedImage(20, 20, BufferedImage.TYPE_3BYTE_BGR);

			Graphics g = image.getGraphics();
			java.awt.Color col = colors[colIndex++];
			g.setColor(col);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			image.flush();

			Clipboard clip =  Toolkit.getDefaultToolkit().getSystemClipboard();

			// The same ImageSelection is passed as both the Transferable and the clipboard owner.
			ImageLabelTest.ImageSelection selection = new ImageLabelTest.ImageSelection(image);
			clip.setContents(selection, selection);
			// paste.
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);
		}

		// 各ノードのコピー.
		for (int startIndex = 0; startIndex < childTexts.length; startIndex++) {
			// The two loops visit every range with start <= end, which is n(n+1)/2 copies for n
			// children, for example 10 for four.
			for (int endIndex = startIndex; endIndex < childTexts.length; endIndex++) {
				JTextComponentFixture start = childTexts[startIndex];
				JTextComponentFixture end = childTexts[endIndex];
				start.click();
				// When start equals end, a plain click selects one node; otherwise a Shift-click
				// on the end node extends the selection over the range.
				if (startIndex < endIndex) {
					// 複数選択.
					window.robot.pressKey(KeyEvent.VK_SHIFT);
					end.click();
					window.robot.releaseKey(KeyEvent.VK_SHIFT);
				}

				// copy.
				window.robot.pressKey(KeyEvent.VK_CONTROL);
				window.robot.pressKey(KeyEvent.VK_C);
				window.robot.releaseKey(KeyEvent.VK_C);
				window.robot.releaseKey(KeyEvent.VK_CONTROL);

				// フレーバーのチェック.
				Clipboard clip =  Toolkit.getDefaultToolkit().getSystemClipboard();
				// Flavours are keyed by the text after "class=" in the MIME type, or by the whole
				// MIME type if that text is absent; for "...; class=java.io.InputStream" the key
				// is "java.io.InputStream", and a later flavour with the same key replaces an
				// earlier one.
				Map<String, DataFlavor> flavors = new HashMap<String, DataFlavor>();
				for (DataFlavor df : clip.getAvailableDataFlavors()) {
					String clazz = null;

					String mime = df.getMimeType();
					int pos = mime.indexOf("class=");
					if (pos > 0) {
						clazz = mime.substring(pos + 6);
					}
					else {
						clazz = mime;
					}
					flavors.put(clazz, df);
				}

				assertTrue(flavors.containsKey("java.io.InputStream"));
				assertTrue(flavors.containsKey("java.util.List"));
				assertTrue(flavors.containsKey("java.lang.String"));

				// The list flavour must yield one File per selected node; for start 1 and end 3
				// that is three files.
				DataFlavor fileFlavor = flavors.get("java.util.List");
				List<?> files = (List<?>)clip.getData(fileFlavor);
				assertEquals(files.size(), endIndex - startIndex + 1);
				// Resetting colIndex to startIndex ties the k-th file to colors[startIndex + k],
				// so the list is expected in node order.
				colIndex = startIndex;
				for (Object file : files) {
					File f = (File)file;
					Color col = colors[colIndex];

					Map<String, byte[]> map = loadZIP(f);
					for (String key : map.keySet()) {
						// Every .png entry except thumbnails is decoded, and its centre pixel is
						// sampled: (10, 10) for a 20×20 image.
						if (key.endsWith(".png") && key.contains("thumbnail.png") == false) {
							BufferedImage image = ImageIO.read(new ByteArrayInputStream(map.get(key)));
							// image color.
							int w = image.getWidth();
							int h = image.getHeight();
							Color imageColor = new Color(image.getRGB(w / 2, h / 2));
							assertEquals(col.getRed(),   imageColor.getRed());
							assertEquals(col.getGreen(), imageColor.getGreen());
							assertEquals(col.getBlue(),  imageColor.getBlue());
						}
					}

					colIndex++;
				}

				// 子ノードをコンポーネントに束縛し直す.
				assertEquals(rootNode.getChildrenCount(), childTexts.length);
				for (int index = 0; index < childTexts.length; index++) {
					childTexts[index] = window.textBox(new TreeEditorTest.NodeMatcher(rootNode.getChild(index), true));
				}
			}
		}

		// 各ノードのカット.
		for (int startIndex = 0; startIndex < childTexts.length; startIndex++) {
			for (int endIndex = startIndex; endIndex < childTexts.length; endIndex++) {

				JTextComponentFixture start = childTexts[startIndex];
				JTextComponentFixture end = childTexts[endIndex];
				start.click();
				if (startIndex < endIndex) {
					// 複数選択.
					window.robot.pressKey(KeyEvent.VK_SHIFT);
					end.click();
					window.robot.releaseKey(KeyEvent.VK_SHIFT);
				}

				// cut.
				window.robot.pressKey(KeyEvent.VK_CONTROL);
				window.robot.pressKey(KeyEvent.VK_X);
				window.robot.releaseKey(KeyEvent.VK_X);
				window.robot.releaseKey(KeyEvent.VK_CONTROL);

				// フレーバーのチェック.
				Clipboard clip =  Toolkit.getDefaultToolkit().getSystemClipboard();
				Map<String, DataFlavor> flavors = new HashMap<String, DataFlavor>();
				for (DataFlavor df : clip.getAvailableDataFlavors()) {
					String mime = df.getMimeType();
					String clazz = null;

					int pos = mime.indexOf("class=");
					if (pos > 0) {
						clazz = mime.substring(pos + 6);
					}
					else {
						clazz = mime;
					}
					flavors.put(clazz, df);
				}

				assertTrue(flavors.containsKey("java.io.InputStream"));
				assertTrue(flavors.containsKey("java.util.List"));
				assertTrue(flavors.containsKey("java.lang.String"));

				DataFlavor fileFlavor = flavors.get("java.util.List");
				List<?> files = (List<?>)clip.getData(fileFlavor);
				assertEquals(files.size(), endIndex - startIndex + 1);
				colIndex = startIndex;
				for (Object file : files) {
					File f = (File)file;
					Color col = colors[colIndex];

					Map<String, byte[]> map = loadZIP(f);
					for (String key : map.keySet()) {
						if (key.endsWith(".png") && key.contains("thumbnail.png") == false) {
							BufferedImage image = ImageIO.read(new ByteArrayInputStream(map.get(key)));
							// image color.
							int w = image.getWidth();
							int h = image.getHeight();
							Color imageColor = new Color(image.getRGB(w / 2, h / 2));
							assertEquals(col.getRed(),   imageColor.getRed());
							assertEquals(col.getGreen(), imageColor.getGreen());
							assertEquals(col.getBlue(),  imageColor.getBlue());
						}
					}

					colIndex++;
				}

				// UNDO.
				window.robot.pressKey(KeyEvent.VK_CONTROL);
				window.robot.pressKey(KeyEvent.VK_Z);
				window.robot.releaseKey(KeyEvent.VK_Z);
				window.robot.releaseKey(KeyEvent.VK_CONTROL);

				// 子ノードをコンポーネントに束縛し直す.
				assertEquals(rootNode.getChildrenCount(), childTexts.length);
				for (int index = 0; index < childTexts.length; index++) {
					childTexts[index] = window.textBox(new TreeEditorTest.NodeMatcher(rootNode.getChild(index), true));
				}
			}
		}
	}

	/**
	 * Checks single-node copy and cut, in which the clipboard must also offer the standard image
	 * flavour carrying the node's image.
	 */
	public void testSingleImageNode() throws Exception{

		TreeEditorFrame frame = (TreeEditorFrame)window.target;

		// オブジェクト生成-可視化.
		Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 400);
		((Frame)window.target).setSize(size);
		TreeNode rootNode = frame.getRootNode();

		JTextComponentFixture rootText = window.textBox(
				new TreeEditorTest.RootMatcher(frame));

		JTextComponentFixture
			[] childTexts = TreeEditorTest.createEmptyNodes(window, rootNode, 0, 4);

		// ルート選択.
		rootText.click();

		for (JTextComponentFixture childText : childTexts) {
			assertFalse(((JTextComponent)childText.target).hasFocus());
		}

		// クリップボードに画像セット.
		Color [] colors = {
			Color.red, Color.green, Color.blue, Color.yellow,
			Color.cyan, Color.pink, Color.magenta, Color.orange,
		};
		int colIndex = 0;
		for (JTextComponentFixture child : childTexts) {
			child.click();
			child.enterText(String.valueOf(colIndex));

			BufferedImage image =
				new BufferedImage(20, 20, BufferedImage.TYPE_3BYTE_BGR);

			Graphics g = image.getGraphics();
			java.awt.Color col = colors[colIndex++];
			g.setColor(col);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			image.flush();

			Clipboard clip =  Toolkit.getDefaultToolkit().getSystemClipboard();

			ImageLabelTest.ImageSelection selection = new ImageLabelTest.ImageSelection(image);
			clip.setContents(selection, selection);
			// paste.
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);
		}

		// 各ノードのコピー.
		for (int index = 0; index < childTexts.length; index++) {
			window.textBox(new TreeEditorTest.NodeMatcher(rootNode.getChild(index))).click();

			// move "down".
			window.robot.pressKey(KeyEvent.VK_DOWN);
			window.robot.releaseKey(KeyEvent.VK_DOWN);

			// copy.
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_C);
			window.robot.releaseKey(KeyEvent.VK_C);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);

			// フレーバーのチェック.
			Clipboard clip =  Toolkit.getDefaultToolkit().getSystemClipboard();
			Map<String, DataFlavor> flavors = new HashMap<String, DataFlavor>();
			for (DataFlavor df : clip.getAvailableDataFlavors()) {
				String mime = df.getMimeType();
				String clazz = null;

				int pos = mime.indexOf("class=");
				if (pos > 0) {
					clazz = mime.substring(pos + 6);
				}
				else {
					clazz = mime;
				}
				flavors.put(clazz, df);
			}

			assertTrue(flavors.containsKey("java.io.InputStream"));
			assertTrue(flavors.containsKey("java.util.List"));
			assertTrue(flavors.containsKey("java.lang.String"));
			// containsValue compares with DataFlavor.equals, so any registered flavour equal to
			// imageFlavor passes.
			assertTrue(flavors.containsValue(DataFlavor.imageFlavor));

			Color col = colors[index];

			// The clipboard image is copied into a new BGR image's raster, so that getRGB can
			// sample its centre pixel against the colour pasted at this index.
			RenderedImage rimage = (RenderedImage)clip.getData(DataFlavor.imageFlavor);
			// image color.
			int w = rimage.getWidth();
			int h = rimage.getHeight();
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
			rimage.copyData(image.getRaster());
			Color imageColor = new Color(image.getRGB(w / 2, h / 2));
			assertEquals(col.getRed(),   imageColor.getRed());
			assertEquals(col.getGreen(), imageColor.getGreen());
			assertEquals(col.getBlue(),  imageColor.getBlue());
		}

		// 各ノードのカット.
		for (int index = 0; index < childTexts.length; index++) {
			// Each single cut is checked like the copy above and then undone, so the next index
			// still finds all children in place.
			window.textBox(new TreeEditorTest.NodeMatcher(rootNode.getChild(index))).click();

			// move "down".
			window.robot.pressKey(KeyEvent.VK_DOWN);
			window.robot.releaseKey(KeyEvent.VK_DOWN);

			// cut.
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_X);
			window.robot.releaseKey(KeyEvent.VK_X);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);

			// フレーバーのチェック.
			Clipboard clip =  Toolkit.getDefaultToolkit().getSystemClipboard();
			Map<String, DataFlavor> flavors = new HashMap<String, DataFlavor>();
			for (DataFlavor df : clip.getAvailableDataFlavors()) {
				String mime = df.getMimeType();
				String clazz = null;

				int pos = mime.indexOf("class=");
				if (pos > 0) {
					clazz = mime.substring(pos + 6);
				}
				else {
					clazz = mime;
				}
				flavors.put(clazz, df);
			}

			assertTrue(flavors.containsKey("java.io.InputStream"));
			assertTrue(flavors.containsKey("java.util.List"));
			assertTrue(flavors.containsKey("java.lang.String"));
			assertTrue(flavors.containsValue(DataFlavor.imageFlavor));

			Color col = colors[index];

			RenderedImage rimage = (RenderedImage)clip.getData(DataFlavor.imageFlavor);
			// image color.
			int w = rimage.getWidth();
			int h = rimage.getHeight();
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
			rimage.copyData(image.getRaster());
			Color imageColor = new Color(image.getRGB(w / 2, h / 2));
			assertEquals(col.getRed(),   imageColor.getRed());
			assertEquals(col.getGreen(), imageColor.getGreen());
			assertEquals(col.getBlue(),  imageColor.getBlue());

			// UNDO.
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_Z);
			window.robot.releaseKey(KeyEvent.VK_Z);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);
		}
	}

	/**
	 * setup.
	 */
	public void setUp(){

		// The frame is built inside a GuiQuery, so its construction runs on the event thread and
		// the frame is handed back to the test thread.
		TreeEditorFrame frame = GuiActionRunner.execute(new GuiQuery<TreeEditorFrame>(){
			@Override
			protected TreeEditorFrame executeInEDT() {

				// One loader instance is passed as both constructor arguments of the frame.
				final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();

				// DI設定.
				Injector injector = Guice.createInjector(new AbstractModule() {

					// Each type is bound to a single instance built while the module is
					// configured, so every lookup through this injector returns those same
					// objects.
					protected void configure() {
						bind(ComponentMaker.class)
							.toInstance(new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
						bind(TreeEditorContext.class)
							.toInstance(new TreeEditorContext());
						bind(TreeEditorFrame.class)
							.toInstance(new TreeEditorFrame(loader, loader));
					};
				});

				// The component maker receives the injector only after the injector exists, which
				// is why this cannot be done inside configure.
				TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
				context.getComponentMaker().setInjector(injector);

				TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
				// The listener is registered before notifyFrameCreated and start run, so it is in
				// place when those calls happen.
				frame.addTreeEditorFrameListener(new ExtJSStartup(frame));

				try {
					frame.notifyFrameCreated();
					frame.start(null, null, null, new DefaultFrameInitializer(), null);
				}
				catch (InterruptedException e) {
					// executeInEDT cannot throw a checked exception, so an interruption is
					// rethrown unchecked.
					throw new RuntimeException(e);
				}

				return frame;
			}
		});

		// フレーム生成.
	    window = new FrameFixture(frame);
	    // The fixture shows the frame so that the robot can click and type into it.
	    window.show();
	}

	/**
	 * tear down.
	 */
	public void tearDown() {

		// window stays null if setUp failed before it was assigned; clearing it after cleanUp
		// keeps a second tearDown from acting on it again.
		if (window != null) {
			window.cleanUp();
			window = null;
		}
	}
}
