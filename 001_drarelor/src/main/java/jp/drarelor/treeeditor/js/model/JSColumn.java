/*
 * Exposes one column of a tree node to Rhino JavaScript as a scriptable object. The constructor
 * registers accessor properties by reflection, and get, has and getAllIds also expose every public
 * method name as a callable function. Reads go straight to the node's metadata at this column's
 * index. Writes copy that metadata, change the copy and submit a SetMetadataOp through the owner
 * op of the toplevel object, so each change runs as a recorded operation. Setters return early
 * when nothing would change, so no empty operation is recorded.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.drarelor.treeeditor.DummyDataStore;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.PropertySet;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.userdocument.richeditor.HTML;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorType;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSColumn extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the owner op that every setter submits its SetMetadataOp to.
	 */
	private ToplevelObject object;
	
	private JSTreeNode parent;
	private TreeNode node;
	private int index;
	
	// 単独のノードの列: データストアはダミー
	public JSColumn (ToplevelObject object, TreeNode node, int index) {
		// A column of a lone node gets a fresh model over a DummyDataStore and an empty
		// PropertySet, so setText stores its HTML content into that dummy store.
		this (object, new JSTreeNode (object, new TreeEditorModel (node, new DummyDataStore ()), node), node, index, new PropertySet ());
	}
	
	public JSColumn (ToplevelObject object, JSTreeNode parent, TreeNode node, int index, PropertySet props) {
		// All reference arguments must be non-null. The index is not range-checked here, so a bad
		// index only fails when getMetadata is first called.
		if (object != null && parent != null && node != null && props != null) {
			this.object = object;
			this.parent = parent;
			this.node = node;
			this.index = index;
		} else {
			throw new IllegalArgumentException();
		}

		try {
			// The setter is null, so core is read-only from script.
			defineProperty ("core", null, this.getClass ().getMethod ("getCore"), null,
					PERMANENT);
			for (String item : new String[] {"foreground", "background"}) {
				// The setter is looked up with a Scriptable parameter, which matches setForeground
				// and setBackground, so script values reach parseColor unconverted.
				defineProperty (item, null,
						this.getClass ().getMethod (JSTreeNode.getMethodName ("get", item)),
						this.getClass ().getMethod (JSTreeNode.getMethodName ("set", item),
								new Class<?>[] {Scriptable.class}), PERMANENT);
			}
			for (String item : new String[] {"textEditable"}) {
				defineProperty (item, null,
						this.getClass ().getMethod (JSTreeNode.getMethodName ("is", item)),
						this.getClass ().getMethod (JSTreeNode.getMethodName ("set", item),
								new Class<?>[] {boolean.class}), PERMANENT);
			}
			for (String text : new String[] {"text", "html"}) {
				if (text.equals ("html")) {
					// Registers "HTML" as an uppercase alias built from the same accessor names as
					// "html", so both spellings read and write the same content.
					defineProperty (text.toUpperCase (), null,
							this.getClass ().getMethod (JSTreeNode.getMethodName ("get", text)),
							this.getClass ().getMethod (JSTreeNode.getMethodName ("set", text),
									new Class<?>[] {String.class}), PERMANENT);
				}
				defineProperty (text, null,
						this.getClass ().getMethod (JSTreeNode.getMethodName ("get", text)),
						this.getClass ().getMethod (JSTreeNode.getMethodName ("set", text),
								new Class<?>[] {String.class}), PERMANENT);
			}
		} catch (NoSuchMethodException e) {
			// A missing accessor means the reflected names and the declared methods disagree; it
			// is rethrown unchecked because the object cannot be used without it.
			throw new RuntimeException (e);
		}
	}
	
	public String getClassName () {
		return this.getClass ().getName ();
	}
	@Override
	public Object get (String name, Scriptable start) {
		// Method names win over defined properties. For example "getText" returns a wrapper, while
		// "text" is not a method name and falls through to the accessor property.
		for (Method method : this.getClass ().getMethods ()) {
			if (method.getName ().equals (name)) {
				return new JSTreeNode.FunctionWrapper<JSColumn> (JSColumn.class, method);
			}
		}
		return super.get (name, start);
	}
	@Override
	public Object[] getAllIds () {
		ArrayList<Object> r = new ArrayList<Object> ();
		for (Object o : super.getAllIds ()) { r.add (o); }
		// Method names are appended after the ordinary ids. getMethods lists each overload
		// separately, so overloaded names such as "wait" appear more than once.
		for (Method method : this.getClass ().getMethods ()) { r.add (method.getName ()); }
		return r.toArray (new Object[0]);
	}
	@Override
	public boolean has (String name, Scriptable start) {
		for (Method method : this.getClass ().getMethods ()) {
			if (method.getName ().equals (name)) {
				return true;
			}
		}
		return super.has (name, start);
	}

	// プロパティへのアクセスメソッドの支援。
	public Metadata getCore () {
		// Returns whatever node.getMetadata gives for this column index.
		return this.node.getMetadata (this.index);
	}
	
	/*
	 * ノードを扱うためのメソッド。
	 */
	
	public int getIndex () {
		return this.index;
	}
	
	/**
	 * JSColumn の親ノードを取得します。
	 * 
	 * @return JSColumn の親ノードを JSTreeNode クラスのインスタンスとして返します。
	 */
	public JSTreeNode getParent () {
		return parent;
	}

	/**
	 * 表示するテキストを取得します。
	 * 
	 * @return ツリーのカラム (JSColumn クラス) が表示するテキストをプレーンテキストで返します。
	 */
	public String getText () {
		return this.node.getMetadata (this.index).getText ();
	}

	/**
	 * ツリーのカラム (JSColumn クラス) が表示するテキストを指定します。
	 * 
	 * @param text
	 *            指定するテキスト。
	 */
	public void setText (String text) {
		if (text == null) { throw new IllegalArgumentException (); }
		String t = this.getText ();
		// Identical text ends here, so no operation is recorded.
		if (t.equals (text)) { return; }
		
		Metadata mt = this.node.getMetadata (this.index).copy ();
		mt.setContent (null); // copy は内容を共有する: 取り消し用に残る元の内容へは書かない
		HTML html = new HTML (text);
		// Builds the HTML content from the plain text and writes it into the model's data store,
		// filling mt's content.
		html.setTo (this.parent.getModel ().getDataStore (), this.node, mt);
		SetMetadataOp op = new SetMetadataOp (this.node, this.index, mt);
		// Running the op through the owner op applies the new metadata and records it as one
		// operation.
		this.object.getOwnerOp ().executeAndAddOperation (op);
	}

	/**
	 * 表示するテキストを取得します。
	 * 
	 * @return テキストを Strong で装飾する場合などには、装飾部分を HTML5 形式でマーキングして返します。 装飾されていないテキストの場合には特殊文字のエスケープのみを行います。
	 */
	public String getHTML () {
		// getHTML and getHtml both delegate to RichEditorType, so the two spellings always agree.
		return RichEditorType.getMetadataHTML (this);
	}
	/**
	 * 表示するテキストを取得します。
	 * 
	 * @return テキストを Strong で装飾する場合などには、装飾部分を HTML5 形式でマーキングして返します。 装飾されていないテキストの場合には特殊文字のエスケープのみを行います。
	 */
	public String getHtml () {
		return RichEditorType.getMetadataHTML (this);
	}
	/**
	 * ツリーのカラム (JSColumn クラス) が表示するテキストを指定します。
	 * 
	 * @param html
	 *            指定するテキスト。テキストを Strong で装飾する場合などには、装飾部分を HTML5 形式でマーキングします。
	 * @throws IOException 
	 *             HTML のパースに失敗した場合。
	 */
	public void setHTML (String html) throws IOException {
		RichEditorType.setMetadataHTML (this, html);
	}
	/**
	 * ツリーのカラム (JSColumn クラス) が表示するテキストを指定します。
	 * 
	 * @param html
	 *            指定するテキスト。テキストを Strong で装飾する場合などには、装飾部分を HTML5 形式でマーキングします。
	 * @throws IOException 
	 *             HTML のパースに失敗した場合。
	 */
	public void setHtml (String html) throws IOException {
		RichEditorType.setMetadataHTML (this, html);
	}

	/**
	 * テキストを編集可能にするかどうかを取得します。
	 * 
	 * @return 編集可能ならば true.
	 */
	public boolean isTextEditable () {
		return this.node.getMetadata (this.index).isTextEditable ();
	}

	/**
	 * テキストを編集可能にするかどうかを設定します。
	 * 
	 * @param editable
	 *            編集可能にするならば true.
	 */
	public void setTextEditable (boolean editable) {
		// An unchanged flag returns before copying, so no operation is recorded.
		if (this.isTextEditable () == editable) {
			return;
		}
		Metadata mt = this.node.getMetadata (this.index).copy ();
		mt.setTextEditable (editable);
		SetMetadataOp op = new SetMetadataOp (this.node, this.index, mt);
		this.object.getOwnerOp ().executeAndAddOperation (op);
	}

	/**
	 * ツリーのカラム (JSColumn クラス) が前景色を取得します。
	 * 
	 * @return ツリーのカラム (JSColumn クラス) が前景色を返します。デフォルトの色である場合には null を返します。
	 */
	public Color getForeground () {
		Metadata mt = this.node.getMetadata (this.index);
		// toColor turns the stored int into a Color, which the javadoc says is null for the
		// default colour.
		return JSTreeNode.toColor (mt.getForeground ());
	}

	/**
	 * ツリーのカラム (JSColumn クラス) の前景色を設定します。
	 * 
	 * @param foreground
	 *            前景色を JavaScript の数値、Array、または、Color クラスで指定します。透明度の指定がある場合のみ 4
	 *            要素の配列形式を使います。null を指定すると前景色をデフォルト値に戻します。
	 * @see jp.drarelor.treeeditor.js.model.JSTreeNode#getForeground()
	 */
	public void setForeground (Scriptable foreground) {

		Metadata mt = this.node.getMetadata (this.index).copy ();
		// parseColor reduces the script value to one int, so a default set through null compares
		// against the stored int like any colour.
		int value = JSTreeNode.parseColor (foreground);
		// An equal stored value skips the operation; the copy made above is simply discarded.
		if (mt.getForeground () == value) {
			return;
		}

		mt.setForeground (value);
		SetMetadataOp op = new SetMetadataOp (this.node, this.index, mt);
		this.object.getOwnerOp ().executeAndAddOperation (op);
	}

	/**
	 * ツリーのカラム (JSColumn クラス) の背景色を取得します。
	 * 
	 * @return ツリーのカラム (JSColumn クラス) の背景色を返します。デフォルトの色である場合には null を返します。
	 */
	public Color getBackground () {
		Metadata mt = this.node.getMetadata (this.index);
		return JSTreeNode.toColor (mt.getBackground ());
	}

	/*
	 * ツリーのカラム (JSColumn クラス) の背景色を設定します。 背景色を JavaScript の数値、Array、または、 Color
	 * クラスで指定します。透明度の指定がある場合のみ 4 要素の配列形式を使います。 null を指定すると背景色をデフォルト値に戻します。
	 * @param background
	 */
	public void setBackground (Scriptable background) {

		Metadata mt = this.node.getMetadata (this.index).copy ();
		int value = JSTreeNode.parseColor (background);
		// This is the same equality short-circuit as in setForeground, applied to the background
		// value.
		if (mt.getBackground () == value) {
			return;
		}
		mt.setBackground (value);
		SetMetadataOp op = new SetMetadataOp (this.node, this.index, mt);
		this.object.getOwnerOp ().executeAndAddOperation (op);
	}

	@Override
	public Object getDefaultValue (Class<?> typeHint) {
		// Every JavaScript primitive conversion of a column, whatever the type hint, yields its
		// Java toString text.
		return this.toString ();
	}

}
