/*
 * Writes a tree of TreeNode objects to an HTML file. export builds the page shell and a contents
 * column that links to each child of the root, then calls writeNode. writeNode recurses through
 * the tree and picks the markup from each node's type and depth. printChild drives that recursion
 * and may wrap a node's children in an indented list. Link targets and anchors are paired through
 * each node's hashCode.
 */
package jp.drarelor.treeeditor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * TreeをHTMLに出力するクラス．
 */
public class HTMLMaker {

  /**
   * root以下のnodeをHTMLに出力する．
   */
  public static void export(TreeNode root, String filename) throws IOException {
    PrintStream ps = new PrintStream(new FileOutputStream(filename));
    ps.println("<html>");
    ps.println("<head>");
    ps.println("<title>" + escape(root.getText()) + "</title>");
    ps.println("<link rel=\"stylesheet\" href=\"te.css\" type=\"text/css\" />");
    ps.println("</head>");
    ps.println("<body>");

    ps.println("<table>");

    ps.println("<tr><td colspan=\"2\">");
    ps.println("WEBインテリジェンス論");
    ps.println("</td></tr>");
    ps.println("<tr>");

    //目次
    ps.println("<td width=\"100px\" valign=\"top\">");
    ps.println("<br>");
    for (int c = 0; c < root.getChildrenCount(); c++) {
      TreeNode cnode = root.getChild(c);
      // The target "#l" plus the hashCode matches the anchor that writeNode writes before each
      // section heading.
      ps.print("<a href=\"#l" + cnode.hashCode() + "\">");
      ps.print(escape(cnode.getText()));
      ps.println("</a><br><br>");

    }
    ps.println("</td><td valign=\"top\">");

    // Starting at level 0 makes the root print as an h1 and its children print at level 1.
    writeNode(root, ps, 0);

    ps.println("</td></tr></table>");
    ps.println("<hr>");
    ps.println("(C)Hanako Suzuki");
    ps.println("</body>");
    ps.println("</html>");
    ps.close();
  }

  /**
   * 再帰的にHTML出力
   */
  private static void writeNode(TreeNode root, PrintStream ps, int level) {

    printIndent(ps, level);

    if (level == 0) {
      ps.println("<h1>" + escape(root.getText()) + "</h1>");
      printChild(root, ps, level);
    }
    else if (root.getType() == 0) { //通常の本文
      //改行を含むときの処理
      ps.print("<p>");
      // Text containing a newline goes inside pre so its line breaks survive. Single-line text is
      // instead indented with two non-breaking spaces.
      if (root.getText().indexOf('\n') != -1) {
        ps.print("<pre>");
        ps.print(escape(root.getText()));
        ps.print("</pre>");
      }
      else {
        ps.print("&nbsp;&nbsp;");
        ps.print(escape(root.getText()));
      }
      ps.println("</p>");
      printChild(root, ps, level);
    }
    //見出し(1〜4)
    else if (isSectionType(root)) {
      String str = TreeNodeUtil.getMark(root);
      // The heading number comes from depth: a level-1 section becomes h2 and a level-2 section
      // becomes h3.
      String tag = "h" + (level + 1);
      ps.print("<a name=\"l" + root.hashCode() + "\">");
      ps.print("<" + tag + ">" + str + " " + escape(root.getText()) + "</" + tag + ">");
      ps.println("</a>");
      printChild(root, ps, level);
    }

    else { //見出し以外の場合
      String str = TreeNodeUtil.getMark(root);
      ps.print("<table>");
      // Other node types print as a two-cell table, with the mark in the first cell and the text
      // in the second. Children are written inside the second cell before it closes.
      ps.print("<tr><td valign=\"top\"><strong>" + str + "&nbsp;&nbsp;</strong></td><td valign=\"top\">" + escape(root.getText()));
      printChild(root, ps, level);
      ps.println("</td></tr></table>");
    }
  }

  private static String escape(String s) {
    // When null is returned, the string concatenations in the callers print it as "null".
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  private static void printChild(TreeNode root, PrintStream ps, int level) {
    if (root.getChildrenCount() == 0)
      return;
    //第1階層以外の，見出しの下にあるリスト以外に<ul>をつける．(次の見出しがなければ)
    if (level != 0 && !isSectionType(root.getChild(0))) {
      printIndent(ps, level);
      ps.println("<ul type=\"none\">");
    }

    for (int c = 0; c < root.getChildrenCount(); c++) {
      TreeNode cnode = root.getChild(c);
      writeNode(cnode, ps, level + 1);
    }

    if (level != 0 && !isSectionType(root.getChild(0))) {
      printIndent(ps, level);
      ps.println("</ul>");
    }
  }

  /**
   * Types 1 to 4 are headings and type 0 is body text. Any other value falls through to the table
   * branch in writeNode.
   */
  public static boolean isSectionType(TreeNode root) {
    if (root.getType() == 1)
      return true;
    if (root.getType() == 2)
      return true;
    if (root.getType() == 3)
      return true;
    if (root.getType() == 4)
      return true;

    return false;
  }

  public static void printIndent(PrintStream ps, int level) {
    for (int i = 0; i < level; i++) {
      ps.print("    ");
    }
  }

  /**
   * Counts leading tabs, so "\t\tx" returns 2. A string that is empty or made only of tabs returns
   * -1.
   */
  public static int getLevel(String str) {
    for (int i = 0; i < str.length(); i++) {
      int ch = str.charAt(i);
      if (ch != '\t') {
        return i;
      }
    }
    return -1;
  }
}
