/*
 * Drives a running tree editor window through FEST to check that Backspace at the start of a
 * node's rich-text editor merges that node into the previous one, that Ctrl+Z restores the split,
 * and that the document survives a save and a reopen. setUp builds the frame on the event dispatch
 * thread through Guice and wraps it in the shared window fixture, which both tests use and
 * tearDown releases. Each test finds editors with a GenericTypeMatcher over their document text,
 * sends keystrokes through the fixtures or the robot, and checks the result against the model's
 * root node and the frame title. Both tests create and delete the same test/sample.zte path.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class CombineHTMLContentTest extends TestCase {

	/**
	 * Fixture around the frame built in setUp, and null after tearDown; both tests take the frame
	 * from its target and send raw keys through its robot.
	 */
	private FrameFixture window;

    /**
     * Builds three sibling nodes by typing and pressing Enter, merges one into the node before it
     * with Backspace, undoes the merge, then saves to a file and reopens it, checking the tree and
     * the title at each stage.
     */
    public void testBasic() throws Exception {
        final TreeEditorFrame frame = (TreeEditorFrame)window.target;
        final File testDir = new File("test");
        testDir.mkdirs();
        // The canonical path gives the file chooser an absolute selection; the delete removes a
        // file left by an earlier run, because the save step asserts the file does not exist yet.
        File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
        testFile.delete();
        try {
	        // The title marker is expected absent before any edit, present after the edits and
	        // absent again after saving; the title assertions in this test follow that cycle.
	        assertFalse(frame.getTitle().contains(""));

	        {
	        	final JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){
	
					// Counts blank editors seen by this matcher; the first one is skipped, so
					// acceptance starts from the second blank editor in FEST's search order.
					private int count = 0;
					@Override
					protected boolean isMatching(JNodeRichEditor comp) {
						Document doc = comp.getDocument();
						try {
							// trim makes whitespace-only text count as blank.
							if(doc.getText(0, doc.getLength()).trim().length() != 0)return false;
							count++;
							if(count == 1)return false;
							return true;
						} catch (BadLocationException e) {
							// A bad offset is only printed and falls through to no match.
							e.printStackTrace();
						}
						return false;
					}
		        });
	        	comp1.click()
	        		.enterText("");
	        	// Enter goes through the robot, not the fixture, so it reaches whichever component
	        	// has focus after the typing.
	        	window.robot.pressKey(KeyEvent.VK_ENTER);
	    		window.robot.releaseKey(KeyEvent.VK_ENTER);
	    		
	        }
	        JTextComponentFixture comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

					// Set once an editor with the second compared text has been visited; the
					// matcher keeps this state across calls, so which editor it accepts depends on
					// the order in which FEST checks components.
					private boolean afterHogehoge = false;
					@Override
					protected boolean isMatching(JNodeRichEditor comp) {
						Document doc = comp.getDocument();
						try {
							String text = doc.getText(0, doc.getLength());
							// Text equal to this value is accepted only if an editor visited
							// earlier has already set the flag.
							if(text.trim().equals(new String(new char[]{}))){
								return afterHogehoge;
							}
							if(!text.trim().equals("")){
								return false;
							}
							afterHogehoge = true;

							return false;
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
						return false;
					}
		        })
	        .click()
	        .enterText("");

        	// A second Enter through the robot; the tree assertions below expect the root to have
        	// three children once it has been handled.
        	window.robot.pressKey(KeyEvent.VK_ENTER);
    		window.robot.releaseKey(KeyEvent.VK_ENTER);

	        //*******************************************
	        //** Combine HTML contents
	        //****************************************/
	        {

	        	// This fixture is later the target of the Backspace release that ends the merge.
	        	JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

					@Override
					protected boolean isMatching(JNodeRichEditor comp) {
						Document doc = comp.getDocument();
						try {
							if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
							return true;
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
						return false;
					}
		        });
	        	// Down arrow in comp2 before the model is read.
	        	comp2.pressKey(KeyEvent.VK_DOWN).releaseKey(KeyEvent.VK_DOWN);

	        	// The pause gives the event queue time to apply the typing to the model before the
	        	// root node is read.
	        	Thread.sleep(1000);
	        	TreeNode rootNode = frame.getTreeEditorPanel().getModel().getRootNode();
		        // Shape expected before the merge: the root text and three children with the typed
		        // texts.
		        assertEquals(rootNode.getText(), "");
		        assertEquals(rootNode.getChildrenCount(), 3);
		        assertEquals(rootNode.getChild(0).getText(), "");
		        assertEquals(rootNode.getChild(1).getText(), "");
		        assertEquals(rootNode.getChild(2).getText(), "");

		        // After select-all, Left is pressed until the caret position stops changing, which
		        // leaves the caret at the start of comp2, where the test expects Backspace to
		        // combine nodes rather than delete a character.
		        comp2.selectAll();
		        int index = ((JTextComponent)comp2.target).getCaretPosition();
		        // Starts at -1, which no caret position can equal, so the loop body runs at least
		        // once.
		        int oldIndex = -1;
		        //Move cursor to Left edge of line.
		        while(index != oldIndex){
		        	oldIndex = index;
		        	comp2.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
		        	index = ((JTextComponent)comp2.target).getCaretPosition();
		        }
		        //Press BackSpace key to combine.
	        	comp2.pressKey(KeyEvent.VK_BACK_SPACE);
	        	comp1.releaseKey(KeyEvent.VK_BACK_SPACE);
	        }

	        {
	        	// Waits for the merge to reach the model; FEST's textBox lookup fails when no
	        	// editor matches, so finding the combined text here also acts as an assertion.
	        	Thread.sleep(1000);
				JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){
					
						@Override
						protected boolean isMatching(JNodeRichEditor comp) {
							Document doc = comp.getDocument();
							try {
								if(!doc.getText(0, doc.getLength()).trim().equals("ほげほげふがふが"))return false;
								return true;
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
							return false;
						}
				});
				
	        	// comp2 is dropped here and looked up again after the undo.
	        	comp2 = null;
	        	
	        	TreeNode rootNode = frame.getTreeEditorPanel().getModel().getRootNode();
		        assertEquals(rootNode.getText(), "");
		        // After the merge the root has two children, and the first holds the combined
		        // text.
		        assertEquals(rootNode.getChildrenCount(), 2);
		        assertEquals(rootNode.getChild(0).getText(), "ほげほげふがふが");
		        assertEquals(rootNode.getChild(1).getText(), "");

		        //Undo the combination.
		        window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z);
		        window.releaseKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);
		        
	        	
		        // After the undo the tree must match the shape from before the merge again, in
		        // child count and in each text.
		        rootNode = frame.getTreeEditorPanel().getModel().getRootNode();
		        assertEquals(rootNode.getText(), "");
		        assertEquals(rootNode.getChildrenCount(), 3);
		        assertEquals(rootNode.getChild(0).getText(), "");
		        assertEquals(rootNode.getChild(1).getText(), "");
		        assertEquals(rootNode.getChild(2).getText(), "");
	        }

	        {
	        	// Both editors are looked up again after the undo; each lookup fails unless an
	        	// editor with that text exists.
	        	JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

						@Override
						protected boolean isMatching(JNodeRichEditor comp) {
							Document doc = comp.getDocument();
							try {
								if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
								return true;
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
							return false;
						}
			        });
	        	comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

						@Override
						protected boolean isMatching(JNodeRichEditor comp) {
							Document doc = comp.getDocument();
							try {
								if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
								return true;
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
							return false;
						}
			        });
	        }
	        {
	            // The edits leave the title marker present, and the save below is expected to
	            // clear it.
	            assertTrue(frame.getTitle().contains(""));
	        }
	        
            //Save as
            {
                // Ctrl and S stay pressed while the save dialog is handled and are released only
                // after the save has finished.
                window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
                // Proves that the file is created by this save and not left over from before.
                assertFalse(testFile.exists());
                window.fileChooser().selectFile(testFile).approve();
                // Polls once a second until the title marker clears, with no upper limit on the
                // wait.
                while(frame.getTitle().contains("")){
                    Thread.sleep(1000);
                }
                window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);
                assertTrue(testFile.exists());
                assertFalse(frame.getTitle().contains(""));  
            }
            assertFalse(frame.getTitle().contains(""));
	        // Picks the menu item by its label, and a null item raises IllegalArgumentException;
	        // the step after the click expects a file chooser to be showing.
	        window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
	            protected boolean isMatching(JMenuItem item) {
	                if (item == null) throw new IllegalArgumentException();
	                if(item.getText().equals("")) return true;
	                return false;
	            }
	        }).click();
            //Open
            {
                // Reopens the saved file and waits a second for its editors to be built before
                // looking one up.
                window.fileChooser().selectFile(testFile).approve();
                Thread.sleep(1000);
                JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

                    @Override
                    protected boolean isMatching(JNodeRichEditor comp) {
                        Document doc = comp.getDocument();
                        try {
                            if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
                            return true;
                        } catch (BadLocationException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).enterText("");
                // After typing into the reopened document, undo is repeated until the title marker
                // clears, and the assertion below confirms it.
                while(frame.getTitle().contains("")){
                    comp1.pressKey(KeyEvent.VK_CONTROL)
                        .pressKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_Z)
                        .releaseKey(KeyEvent.VK_CONTROL);
                }
                assertFalse(frame.getTitle().contains(""));
            }
        } finally {
            // The saved file is deleted even when an assertion fails earlier.
            if(testFile != null){
                testFile.delete();
                testFile = null;
            }
        }
    }

    /**
     * Same flow as testBasic, except that the middle child is checked with endsWith instead of
     * equality and the merge steps run at method scope, so comp1 and comp2 are reassigned through
     * the rest of the test.
     */
    public void testIncompleted() throws Exception {
        final TreeEditorFrame frame = (TreeEditorFrame)window.target;
        final File testDir = new File("test");
        testDir.mkdirs();
        File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
        testFile.delete();
        try {
	        assertFalse(frame.getTitle().contains(""));

	        {
	        	final JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){
	
					private int count = 0;
					@Override
					protected boolean isMatching(JNodeRichEditor comp) {
						Document doc = comp.getDocument();
						try {
							if(doc.getText(0, doc.getLength()).trim().length() != 0)return false;
							count++;
							if(count == 1)return false;
							return true;
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
						return false;
					}
		        });
	        	comp1.click()
        		.enterText("");
	        	window.robot.pressKey(KeyEvent.VK_ENTER);
	    		window.robot.releaseKey(KeyEvent.VK_ENTER);
	    		
	        }
	        JTextComponentFixture comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

					private boolean afterHogehoge = false;
					@Override
					protected boolean isMatching(JNodeRichEditor comp) {
						Document doc = comp.getDocument();
						try {
							String text = doc.getText(0, doc.getLength());
							if(text.trim().equals(new String(new char[]{}))){
								return afterHogehoge;
							}
							if(!text.trim().equals("")){
								return false;
							}
							afterHogehoge = true;

							return false;
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
						return false;
					}
		        })
	        .click()
	        .enterText("");

        	window.robot.pressKey(KeyEvent.VK_ENTER);
    		window.robot.releaseKey(KeyEvent.VK_ENTER);

	        JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

	    		@Override
	    		protected boolean isMatching(JNodeRichEditor comp) {
	    			Document doc = comp.getDocument();
	    			try {
	    				if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
	    				return true;
	    			} catch (BadLocationException e) {
	    				e.printStackTrace();
	    			}
	    			return false;
	    		}
	        });

	        // Pause so the typing reaches the model before the root node is read.
	        Thread.sleep(1000);
	        TreeNode rootNode = frame.getTreeEditorPanel().getModel().getRootNode();
	        assertEquals(rootNode.getText(), "");
	        assertEquals(rootNode.getChildrenCount(), 3);
	        assertEquals(rootNode.getChild(0).getText(), "");
	        // Only the end of the middle child's text is checked here.
	        assertTrue(rootNode.getChild(1).getText().endsWith(""));
	        assertEquals(rootNode.getChild(2).getText(), "");

	        comp2.selectAll();
	        int index = ((JTextComponent)comp2.target).getCaretPosition();
	        int oldIndex = -1;
	        //Move cursor to Left edge of line.
	        while(index != oldIndex){
	        	oldIndex = index;
	        	comp2.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
	        	index = ((JTextComponent)comp2.target).getCaretPosition();
	        }
	        //Press BackSpace key to combine.
	        comp2.pressKey(KeyEvent.VK_BACK_SPACE);
	        comp1.releaseKey(KeyEvent.VK_BACK_SPACE);

	        {
	        	Thread.sleep(1000);
		        // The lookup succeeds only if an editor shows the combined text, so it also checks
		        // the merge.
		        comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){
	    				
	    				@Override
	    				protected boolean isMatching(JNodeRichEditor comp) {
	    					Document doc = comp.getDocument();
	    					try {
	    						if(!doc.getText(0, doc.getLength()).trim().equals("ほげほげふがふが"))return false;
	    						return true;
	    					} catch (BadLocationException e) {
	    						e.printStackTrace();
	    					}
	    					return false;
	    				}
	    		});
	        	comp2 = null;
	        	
	        	rootNode = frame.getTreeEditorPanel().getModel().getRootNode();
		        assertEquals(rootNode.getText(), "");
		        // The merge leaves two children under the root.
		        assertEquals(rootNode.getChildrenCount(), 2);
		        assertEquals(rootNode.getChild(0).getText(), "ほげほげふがふが");
		        assertEquals(rootNode.getChild(1).getText(), "");

		        //Undo the combination.
		        window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z);
		        window.releaseKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);
		        
	        	
		        rootNode = frame.getTreeEditorPanel().getModel().getRootNode();
		        assertEquals(rootNode.getText(), "");
		        // The undo must bring back all three children with their texts.
		        assertEquals(rootNode.getChildrenCount(), 3);
		        assertEquals(rootNode.getChild(0).getText(), "");
		        assertEquals(rootNode.getChild(1).getText(), "");
		        assertEquals(rootNode.getChild(2).getText(), "");
	        }
	        
	        {
	        	// Fresh lookups after the undo, one for each restored editor.
	        	comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

						@Override
						protected boolean isMatching(JNodeRichEditor comp) {
							Document doc = comp.getDocument();
							try {
								if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
								return true;
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
							return false;
						}
			        });
	        	comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

						@Override
						protected boolean isMatching(JNodeRichEditor comp) {
							Document doc = comp.getDocument();
							try {
								if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
								return true;
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
							return false;
						}
			        });
	        }
	        {
	    	    assertTrue(frame.getTitle().contains(""));
	        }
	        //Save as
	        {
	   	        window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
		        assertFalse(testFile.exists());
		        window.fileChooser().selectFile(testFile).approve();
		        // Polls once a second, without limit, until the title marker clears after the
		        // save.
		        while(frame.getTitle().contains("")){
		        	Thread.sleep(1000);
		        }
                window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);
                assertTrue(testFile.exists());
                assertFalse(frame.getTitle().contains(""));  
	        }
            assertFalse(frame.getTitle().contains(""));
	        window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
	            protected boolean isMatching(JMenuItem item) {
	                if (item == null) throw new IllegalArgumentException();
	                if(item.getText().equals("")) return true;
	                return false;
	            }
	        }).click();
            //Open
	        {
	        	// Opens the file saved above, then waits a second for the editors to appear.
	        	window.fileChooser().selectFile(testFile).approve();
	        	Thread.sleep(1000);
		        JTextComponentFixture textBox = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){

						@Override
						protected boolean isMatching(JNodeRichEditor comp) {
							Document doc = comp.getDocument();
							try {
								if(!doc.getText(0, doc.getLength()).trim().equals(""))return false;
								return true;
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
							return false;
						}
			        }).enterText("");
		        // Undo is repeated until the title marker clears.
		        while(frame.getTitle().contains("")){
			        textBox.pressKey(KeyEvent.VK_CONTROL)
			            .pressKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_Z)
			            .releaseKey(KeyEvent.VK_CONTROL);
		        }
			    assertFalse(frame.getTitle().contains(""));
	        }
        } finally {
            // Deletes the test file on both success and failure.
            if(testFile != null){
                testFile.delete();
                testFile = null;
            }
        }
    }

	/**
	 * Creates the frame inside GuiActionRunner so that every Swing call in it runs on the event
	 * dispatch thread, then wraps it in a FrameFixture and shows it.
	 */
	public void setUp() {
        final TreeEditorFrame frame = GuiActionRunner.execute(new GuiQuery<TreeEditorFrame>() {

			@Override
			protected TreeEditorFrame executeInEDT() {
                NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
				// The module binds fixed instances, so the context and the frame taken from this
				// injector are the objects built in its configure method.
				Injector injector = Guice.createInjector(new TreeEditorModule(loader));

				TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
				// The injector is handed to the context's component maker before the frame is
				// taken from the injector.
				context.getComponentMaker().setInjector(injector);

				TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
				// The listener is registered before notifyFrameCreated and start are called.
				frame.addTreeEditorFrameListener(new ExtJSStartup(frame));
				try{
				    frame.notifyFrameCreated();
                    // An interrupt during start is rethrown as a RuntimeException out of the
                    // query.
                    frame.start(null, null, null, new DefaultFrameInitializer(), null);
                    return frame;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
			}

        });
        window = new FrameFixture(frame);
        window.show();
    }

    /**
     * cleanUp releases the fixture's robot and frame; nulling the field makes a second call do
     * nothing.
     */
    public void tearDown() {
        if (window != null) {
            window.cleanUp();
            window = null;
        }
    }
}
