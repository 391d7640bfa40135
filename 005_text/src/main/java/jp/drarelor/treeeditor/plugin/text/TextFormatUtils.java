/*
 * Converts between a tree and a plain-text outline where each line holds one node's text and its
 * depth is the count of leading tabs. importText tracks the last node placed and its level to
 * decide where each new line attaches. exportText writes the same format depth-first, so an
 * exported file reads back into the same shape.
 */
package jp.drarelor.treeeditor.plugin.text;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.JSDocument;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

public class TextFormatUtils {
    public static JSTreeNode importText(JSDocument doc, String filepath) throws IOException {
        if (doc == null || filepath == null) {
            throw new IllegalArgumentException();
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));

            JSTreeNode rootNode = null;
            JSTreeNode node = null;

            int prevLevel = -1;
            do {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                int level = getLevel(line);

                line = line.trim();

                JSTreeNode newNode = doc.createTreeNode(line);

                if (level == -1) {
                    continue;
                } else if (level == 0 || node == null) {
                    rootNode = newNode;
                    level = 0;
                } else {
                    // Climbing delta+1 parents reaches the parent for the new level. For example,
                    // with prevLevel 2 and level 1, two steps go from the depth-2 node up to the
                    // root, which gets the new child.
                    if (prevLevel >= level) {
                        // climb back up to the parent of the new node's level
                        int delta = prevLevel - level;
                        for (int i = 0; i < delta + 1; i++) {
                            node = node.getParentNode();
                        }
                        node.appendChild(newNode);
                    } else {
                        // A jump of more than one level is clamped: after a depth-0 line, a line
                        // with three tabs becomes a depth-1 child.
                        level = prevLevel + 1;
                        node.appendChild(newNode);
                    }
                }

                node = newNode;
                prevLevel = level;

            } while (true);

            return rootNode;
        } finally {
            if (br != null) {
                try {
                    // A close failure is ignored so it cannot replace the result or an exception
                    // already in flight.
                    br.close();
                } catch (IOException e) {

                }
                br = null;
            }
        }
    }

    public static void exportText(JSTreeNode node, String filepath) throws IOException {
        if (node == null || filepath == null) {
            throw new IllegalArgumentException();
        }

        PrintStream ps = new PrintStream(new FileOutputStream(filepath));
        // getCore gives the underlying TreeNode. The private overload writes the whole tree and
        // then closes the stream.
        exportText(node.getCore(), ps);
    }

    private static void exportText(TreeNode node, PrintStream ps) throws IOException {
        if (node == null || ps == null) {
            throw new IllegalArgumentException();
        }

        writeNode(node, ps, 0);

        ps.close();
    }

    private static void writeNode(TreeNode node, PrintStream ps, int level) {
        if (node == null || ps == null) {
            throw new IllegalArgumentException();
        }

        // One tab per depth, the count getLevel reads back on import.
        for (int i = 0; i < level; i++) {
            ps.print("\t");
        }
        ps.println(node.getText());

        for (int c = 0; c < node.getChildrenCount(); c++) {
            TreeNode cnode = node.getChild(c);
            writeNode(cnode, ps, level + 1);
        }
    }

    // Number of leading tabs, or -1 if the text has nothing but tabs.
    private static int getLevel(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < text.length(); i++) {
            int ch = text.charAt(i);
            if (ch != '\t') {
                return i;
            }
        }
        // An empty line also gets -1, because the loop never runs.
        return -1;
    }
}
