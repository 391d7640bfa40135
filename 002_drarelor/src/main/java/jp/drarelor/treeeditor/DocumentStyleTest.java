/*
 * Checks that a DocumentStyle reports non-null topic and text handle colors, that setting one
 * leaves the other unchanged, and that each set sends exactly one styleUpdated event to a
 * registered observer. runTestHandleColor is static and takes the style as an argument, so it can
 * run against any DocumentStyle; testEditable gives it a new one.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;

import junit.framework.TestCase;

/**
 * <p>
 * DocumentStyleのテストクラス
 * </p>
 */
public class DocumentStyleTest extends TestCase {

    /**
     * コンテキストのハンドル色プロパティをテストします。
     * @param context テストするコンテキスト。
     * @throws IllegalArgumentException 引数がnullの場合
     */
    public static void runTestHandleColor(DocumentStyle context) {
        if (context == null) throw new IllegalArgumentException();
        /* PREPARE */
        DocumentStyleObserver obs = new DocumentStyleObserver();
        // The observer is registered before any change, so the count starts at 0 and later
        // assertions count only the sets below.
        context.addDocumentStyleListener(obs);
        assertNotNull(context.getTopicHandleColor());
        assertNotNull(context.getTextHandleColor());
        assertEquals(obs.getEventCount(), 0);

        /* SET TOPIC COLOR */
        HandleColor oldTopicColor = context.getTopicHandleColor().copy();
        // Snapshots are taken with copy, so the values compared against are separate objects from
        // the style's current colors.
        HandleColor oldTextColor = context.getTextHandleColor().copy();
        HandleColor newTopicColor = oldTopicColor.copy();
        newTopicColor.setBackground1(Color.red);
        context.setTopicHandleColor(newTopicColor);
        assertFalse(TreeNodeTest.equals(context.getTopicHandleColor(), oldTopicColor));    // changed
        assertTrue(TreeNodeTest.equals(context.getTextHandleColor(), oldTextColor));       // not changed
        assertEquals(context.getTopicHandleColor().getBackground1(), Color.red);
        assertEquals(obs.getEventCount(), 1);
        assertEquals(obs.getEventCode(0), DocumentStyleObserver.STYLE_UPDATED);
        assertEquals(obs.getEventParams(0)[0], context);
        // Setting the topic color is expected to report style id 5.
        assertEquals(obs.getEventParams(0)[1], Integer.valueOf(5));

        /* SET TEXT COLOR */
        oldTopicColor = context.getTopicHandleColor().copy();
        oldTextColor = context.getTextHandleColor().copy();
        HandleColor newTextColor = oldTextColor.copy();
        newTextColor.setBackground1(Color.blue);
        context.setTextHandleColor(newTextColor);
        assertTrue(TreeNodeTest.equals(context.getTopicHandleColor(), oldTopicColor));     // not changed
        assertFalse(TreeNodeTest.equals(context.getTextHandleColor(), oldTextColor));      // changed
        assertEquals(context.getTextHandleColor().getBackground1(), Color.blue);
        // Events accumulate: the count is now 2, event 0 still carries id 5, and the new event 1
        // carries id 6 for the text color.
        assertEquals(obs.getEventCount(), 2);
        assertEquals(obs.getEventCode(0), DocumentStyleObserver.STYLE_UPDATED);
        assertEquals(obs.getEventParams(0)[0], context);
        assertEquals(obs.getEventParams(0)[1], Integer.valueOf(5));
        assertEquals(obs.getEventCode(1), DocumentStyleObserver.STYLE_UPDATED);
        assertEquals(obs.getEventParams(1)[0], context);
        assertEquals(obs.getEventParams(1)[1], Integer.valueOf(6));
    }

    /**
     * ハンドル色をテストします。
     */
    public void testEditable() {
        DocumentStyle context = new DocumentStyle();
        runTestHandleColor(context);
    }
}
