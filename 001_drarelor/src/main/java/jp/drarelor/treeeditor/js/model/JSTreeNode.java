/*
 * Exposes one TreeNode to Rhino JavaScript as a scriptable object. The constructor binds named
 * properties to reflected getter and setter pairs, and get, has and getAllIds also expose every
 * public Java method as a callable FunctionWrapper. Reads go straight to the wrapped TreeNode or
 * its RichContent. Each change is built as an operation object and run through the owner's
 * composite operation with executeAndAddOperation. Parent and child access build fresh JSTreeNode
 * wrappers over the same owner and model on every call. Colors cross the boundary as 24-bit RGB
 * ints, with -1 meaning no color.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.PropertySet;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.op.CompositeOp;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * Javascript内部の{@link TreeNode}オブジェクトを表します。
 */
public class JSTreeNode extends ScriptableObject implements JSContainer<TreeNode> {
	private static final long serialVersionUID = 1L;
	private ToplevelObject owner;
	private TreeEditorModel model;
	private TreeNode treeNode;
	/**
	 * Created once per wrapper and handed to every JSColumn from getColumn. Parent and child
	 * lookups return new wrappers, so each of those gets its own empty set.
	 */
	private PropertySet columnProps;

	/**
	 * Live view over the wrapped node's children. The length is read from the TreeNode on each
	 * call, and item builds a new wrapper each time, so two reads of the same index give distinct
	 * objects around the same node.
	 */
	public class JSChildTreeNodes extends JSChildNodes<JSComponent<TreeNode>> {
		private static final long serialVersionUID = 1L;
		public JSChildTreeNodes() {
			super(owner.getScope());
		}
		public int getLength() {
			return treeNode.getChildrenCount();
		}
		public JSComponent<TreeNode> item(int index) {
			return new JSTreeNode(owner, model, treeNode.getChild(index));
		}
	}

	/**
	 * -1 is the sentinel for no color and maps to null. Any other value goes to Color(int), which
	 * keeps the low 24 bits as an opaque color; for example 0xff0000 gives pure red.
	 */
	public static Color toColor(int color) {
		if (color == -1) {
			return null;
		} else {
			return new Color(color);
		}
	}

	public static int parseColor(Color color) {
		if (color == null) {
			return -1;
		} else {
			// Masking drops the alpha byte so the result is never negative and cannot collide with
			// the -1 sentinel; for example Color.RED has getRGB() 0xffff0000, which becomes
			// 0xff0000.
			return color.getRGB() & 0xffffff;
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int parseColor(Scriptable color) {
		if (color == null) {
			return -1;
		}
		if (color instanceof Wrapper) {
			Wrapper w = (Wrapper) color;
			Object o = w.unwrap();
			if (o instanceof Color) {
				return parseColor((Color) o);
			}
		}
		Object o;
		o = color.get("RGB", color);
		if (o != null && o != Scriptable.NOT_FOUND) {
			// The value is read through its string form as a double, cut to long and masked to 24
			// bits, so both "16711680" and 16711680.0 give 0xff0000. A non-numeric string throws
			// NumberFormatException.
			return (int) ((long) Double.parseDouble(o.toString()) & 0xffffff);
		}
		Object r = color.get("red", color);
		Object g = color.get("green", color);
		Object b = color.get("blue", color);
		if (r != null && r != Scriptable.NOT_FOUND &&
			g != null && g != Scriptable.NOT_FOUND &&
			b != null && b != Scriptable.NOT_FOUND) {
			// Each channel is masked to 8 bits, so 256 wraps to 0; red 255, green 128 and blue 0
			// give 0xff8000.
			return	(((int) Double.parseDouble(r.toString()) & 0xff) << 16) |
					(((int) Double.parseDouble(g.toString()) & 0xff) <<  8) |
					(((int) Double.parseDouble(b.toString()) & 0xff) <<  0);
		}

		throw new IllegalArgumentException("Cannot set: " + color);
	}

	/**
	 * Builds a bean accessor name from a prefix and property name, for example ("get",
	 * "createTime") gives "getCreateTime". A null argument or an empty body throws.
	 */
	public static String getMethodName(String prefix, String body) {
		if (prefix == null || body == null) {
			throw new IllegalArgumentException();
		}
		if (body.length() == 0) {
			throw new IllegalArgumentException();
		}
		return prefix + Character.toUpperCase(body.charAt(0)) +
				body.substring(1);
	}

	/**
	 * A Rhino Function that invokes one reflected Java method on the script's this object,
	 * converting each JavaScript argument to the declared parameter type first.
	 */
	public static class FunctionWrapper<T extends Scriptable>
	extends ScriptableObject
	implements Function {
		private static final long serialVersionUID = 1L;
		private Class<T> clazz;
		private Method method;
		public FunctionWrapper(Class<T> clazz, Method method) {
			if (clazz == null || method == null) {
				throw new IllegalArgumentException();
			}
			this.clazz = clazz;
			this.method = method;
		}
		@SuppressWarnings("unchecked")
		public Object call(Context context, Scriptable scope,
				Scriptable thisObject, Object[] args) {
			if (context == null || scope == null || thisObject == null) {
				throw new IllegalArgumentException();
			}
			if (args == null) {
				args = new Object[0];
			}
			Class[] paramTypes = this.method.getParameterTypes();
			// The argument count must match the parameter count exactly. There is no overload
			// resolution and there are no defaults, so calling a one-parameter method with no
			// arguments throws.
			if (args.length != paramTypes.length) {
				throw new IllegalArgumentException("Invalid parameters");
			}
			// Throws ClassCastException if the function is called with a this object of another
			// class.
			T thisNode = this.clazz.cast(thisObject);
			ArrayList<Object> convertedArgs = new ArrayList<Object>();
			for (int i = 0; i < args.length; ++i) {
				convertedArgs.add(convertJStoJava(context, scope, args[i],
						paramTypes[i]));
			}
			try {
				return this.method.invoke(
						thisNode, convertedArgs.toArray(new Object[0]));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				// Exceptions thrown inside the target method arrive as InvocationTargetException
				// and are rethrown wrapped in an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		@Override
		public Scriptable construct(Context arg0, Scriptable arg1,
				Object[] arg2) {
			return null;
		}
		@Override
		public String getClassName() {
			return FunctionWrapper.class.getName();
		}
		@Override
		public Object getDefaultValue(Class<?> typeHint) {
			return this.toString();
		}
		/**
		 * Handles types that FunctionObject cannot convert itself, such as Color and long, by
		 * unwrapping Java wrappers, passing scriptables through and widening numbers to Long.
		 * Everything else falls through to FunctionObject.convertArg.
		 */
		private Object convertJStoJava(Context cx, Scriptable scope,
				Object o, Class<?> destType) {
			if (cx == null || scope == null || destType == null) {
				throw new IllegalArgumentException();
			}
			int typeTag = FunctionObject.getTypeTag(destType);
			if (typeTag == FunctionObject.JAVA_UNSUPPORTED_TYPE) {
				if (o == null) {
					return null;
				} else if (o instanceof Wrapper && (!(o instanceof Scriptable) ||
						destType.isInstance(((Wrapper) o).unwrap()))) {
					return destType.cast(((Wrapper) o).unwrap());
				} else if (o instanceof Scriptable) {
					return destType.cast((Scriptable) o);
				} else if (o instanceof Long && (
						destType.equals(Long.class) ||
							destType.equals(Long.TYPE))) {
					return (Long) o;
				} else if (o instanceof Integer && (
						destType.equals(Long.class) ||
							destType.equals(Long.TYPE))) {
					return new Long(((Integer) o));
				} else if (o instanceof Double && (
						destType.equals(Long.class) ||
							destType.equals(Long.TYPE))) {
					// A double is truncated toward zero by longValue, so 1.9 becomes 1 and -1.9
					// becomes -1.
					return new Long(((Double) o).longValue());
				}
			} else if (typeTag == FunctionObject.JAVA_STRING_TYPE) {
				// A null string argument stays null instead of being handed to convertArg.
				if (o == null) {
					return null;
				}
			}

			return FunctionObject.convertArg(cx, scope, o, typeTag);
		}
	}

	/**
	 * After checking its arguments, the constructor registers each script property through
	 * defineProperty with reflected accessors. PERMANENT keeps the properties from being deleted
	 * by scripts. A missing accessor surfaces as a RuntimeException during construction.
	 */
	public JSTreeNode(ToplevelObject owner, TreeEditorModel model, TreeNode treeNode) {
		if (owner == null || model == null || treeNode == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.model = model;
		this.treeNode = treeNode;
		this.columnProps = new PropertySet();

		try {

			// core
			defineProperty("core", null,
					getClass().getMethod("getCore"), null, PERMANENT);

			// special
			for (String time: new String[] {
					"createTime", "updateTime"
			}) {
				// The setter is looked up with a double parameter because script numbers arrive as
				// doubles; the setter then casts to long.
				defineProperty(time, null,
						getClass().getMethod(getMethodName("get", time)),
						getClass().getMethod(getMethodName("set", time), double.class), PERMANENT);
			}

			// color
			for (String p: new String[] {
					"foreground", "background"
			}) {
				// Binding uses the Scriptable overload of the color setters, so property
				// assignment goes through parseColor(Scriptable). The Color overloads are
				// reachable only as method calls through get.
				defineProperty(p, null,
						getClass().getMethod(getMethodName("get", p)),
						getClass().getMethod(getMethodName("set", p), Scriptable.class), PERMANENT);
			}

			// int
			for (String p: new String[] {
					"topicType"
			}) {
				defineProperty(p, null,
						getClass().getMethod(getMethodName("get", p)),
						getClass().getMethod(getMethodName("set", p), Integer.TYPE), PERMANENT);
			}

			// boolean
			for (String p: new String[] {
					"selected",
					"expand",
					"panelEditable",
					"textEditable"
			}) {
				// Boolean properties use an is-prefixed getter, for example selected maps to
				// isSelected and setSelected.
				defineProperty(p, null,
						getClass().getMethod(getMethodName("is", p)),
						getClass().getMethod(getMethodName("set", p), Boolean.TYPE), PERMANENT);
			}

			// String
			for (String p: new String[] {
					"text", "nodeType", "html"
			}) {
				if (p.equals("html")) {
					// html is also registered as HTML. Both names use getHtml and setHtml, because
					// getMethodName("get", "html") yields "getHtml".
					defineProperty(p.toUpperCase(), null,
							getClass().getMethod(getMethodName("get", p)),
							getClass().getMethod(getMethodName("set", p), String.class), PERMANENT);
				}
				defineProperty(p, null,
						getClass().getMethod(getMethodName("get", p)),
						getClass().getMethod(getMethodName("set", p), String.class), PERMANENT);
			}

			// readonly
			for (String p: new String[] {
					"fileData", "filename", "fileLastModified",
					"imageData", "imageFilename",
					"childNodes", "parentNode", "type", "number",
					"core"
			}) {
				// A null setter makes these properties read-only from scripts.
				defineProperty(p, null,
						getClass().getMethod(getMethodName("get", p)),
						null, PERMANENT);
			}

		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public JSTreeNode(ToplevelObject owner, TreeEditorModel model, String text) {
		// The new node comes from the model, and its text is set directly on the TreeNode, not
		// through an operation.
		this(owner, model, model.createNewNode());
		this.treeNode.setText(text);
	}

	public TreeEditorModel getModel() {
		return this.model;
	}

	public TreeEditorContext getTreeEditorContext() {
		return this.owner.getContext();
	}

	public PropertySet getColumnProps() {
		return this.columnProps;
	}

	@Override
	public TreeNode getCore() {
		return this.treeNode;
	}

	@Override
	public TreeNode getCoreForAttach(AttachContext<TreeNode> ctx) {
		// The context is only checked for null. The same node is returned whatever the context
		// does.
		if (ctx == null) {
			throw new IllegalArgumentException();
		}
		return this.treeNode;
	}

	@Override
	public TreeNode getCoreForDetach() {
		return this.treeNode;
	}

	@Override
	public String getType() {
		return TreeNode.class.getName();
	}

	@Override
	public JSTreeNode getParentNode() {
		// A root node has no parent and yields null. Otherwise a new wrapper is built on each
		// call.
		TreeNode parent = this.treeNode.getParent();
		if (parent == null) {
			return null;
		} else {
			return new JSTreeNode(this.owner, this.model, parent);
		}
	}

	public String getText() {
		return this.treeNode.getText();
	}

	public String getHTML() {
		return RichEditorType.getHTML(this);
	}

	public String getHtml() {
		return RichEditorType.getHTML(this);
	}

	public void setHTML(String html) throws IOException {
		RichEditorType.setHTML(this, html);
	}

	public void setHtml(String html) throws IOException {
		RichEditorType.setHTML(this, html);
	}

	public void setText(String text) {
		try {
			// The change goes through SetTextOp and the owner's composite operation, not straight
			// to the TreeNode. An IOException while building the operation is rethrown unchecked.
			SetTextOp op = new SetTextOp(this.treeNode, this.model.getDataStore(),
					text);
			owner.getOwnerOp().executeAndAddOperation(op);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getNumber() {
		return this.treeNode.getNumber();
	}

	public boolean isSelected() {
		return this.treeNode.isSelected();
	}

	public void setSelected(boolean selected) {
		SetSelectedOp op = new SetSelectedOp(this.treeNode, selected);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public long getUpdateTime() {
		return this.treeNode.getUpdate_time();
	}

	public void setUpdateTime(double time) {
		// The double is truncated toward zero, so 1000.9 is stored as 1000.
		SetUpdateTimeOp op = new SetUpdateTimeOp(this.treeNode, (long) time);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public long getCreateTime() {
		return this.treeNode.getCreate_time();
	}

	public void setCreateTime(double time) {
		SetCreateTimeOp op = new SetCreateTimeOp(this.treeNode, (long) time);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public String getNodeType() {
		return this.treeNode.getNodeType();
	}

	public void setNodeType(String nodeType) {
		SetNodeTypeOp op = new SetNodeTypeOp(this.treeNode, nodeType);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public int getTopicType() {
		return this.treeNode.getType();
	}

	public void setTopicType(int topicType) {
		SetTopicTypeOp op = new SetTopicTypeOp(this.treeNode, topicType);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public Color getForeground() {
		return toColor(this.treeNode.getForeground());
	}

	public void setForeground(Color foreground) {
		// A null Color becomes -1, which clears the foreground.
		SetForegroundOp op = new SetForegroundOp(this.treeNode,
				parseColor(foreground));
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public void setForeground(Scriptable foreground) {
		SetForegroundOp op = new SetForegroundOp(this.treeNode,
				parseColor(foreground));
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public Color getBackground() {
		return toColor(this.treeNode.getBackground());
	}

	public void setBackground(Scriptable background) {
		SetBackgroundOp op = new SetBackgroundOp(this.treeNode,
				parseColor(background));
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public void setBackground(Color background) {
		SetBackgroundOp op = new SetBackgroundOp(this.treeNode,
				parseColor(background));
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public boolean isExpand() {
		return this.treeNode.isExpand();
	}

	public void setExpand(boolean expand) {
		SetExpandOp op = new SetExpandOp(this.treeNode, expand);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	@Override
	public JSComponent<TreeNode> appendChild(JSComponent<TreeNode> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// The insertion index is the current child count, so the node is appended last. The
		// AttachContext given here only rejects a null core.
		AppendNodeOp op = new AppendNodeOp(this.treeNode, this.treeNode.getChildrenCount(),
				node.getCoreForAttach(new AttachContext<TreeNode>() {
					@Override
					public void detachFromParent(TreeNode core) {
						if (core == null) {
							throw new IllegalArgumentException();
						}
					}
				}));
		owner.getOwnerOp().executeAndAddOperation(op);
		return node;
	}

	@Override
	public JSComponent<TreeNode> insertBefore(JSComponent<TreeNode> newNode,
			JSComponent<TreeNode> refNode) {
		if (newNode == null) {
			throw new IllegalArgumentException();
		}
		AppendNodeOp op = null;
		// A null reference node behaves like appendChild.
		if (refNode == null) {
			op = new AppendNodeOp(this.treeNode, this.treeNode.getChildrenCount(),
					newNode.getCoreForAttach(new AttachContext<TreeNode>() {
						@Override
						public void detachFromParent(TreeNode core) {
							if (core == null) {
								throw new IllegalArgumentException();
							}
						}
					}));
		} else {
			// The reference must be a direct child of this node, or IllegalArgumentException is
			// thrown. The new node takes the reference's index, which moves the reference one
			// place later.
			int pos = this.treeNode.indexOf(refNode.getCore());
			if (pos < 0) {
				throw new IllegalArgumentException();
			}
			op = new AppendNodeOp(this.treeNode, pos,
					newNode.getCoreForAttach(new AttachContext<TreeNode>() {
						@Override
						public void detachFromParent(TreeNode core) {
							if (core == null) {
								throw new IllegalArgumentException();
							}
						}
					}));
		}
		this.owner.getOwnerOp().executeAndAddOperation(op);
		return newNode;
	}

	@Override
	public JSComponent<TreeNode> removeChild(JSComponent<TreeNode> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// The removed core comes from getCoreForDetach. This method itself does not check that the
		// node is a child of this one.
		RemoveNodeOp op = new RemoveNodeOp(this.treeNode, node.getCoreForDetach());
		owner.getOwnerOp().executeAndAddOperation(op);
		return node;
	}

	@Override
	public JSChildNodes<JSComponent<TreeNode>> getChildNodes() {
		return new JSChildTreeNodes();
	}

	public void setImage(String filename, InputStream in) throws IOException {
		SetImageOp op = null;
		// Both arguments null clears the image, and both non-null sets it. A mix of one null and
		// one non-null is rejected.
		if (filename == null && in == null) {
			op = new SetImageOp(this.treeNode, this.owner.getFileManager(),
					model.getDataStore());
		} else if (filename != null && in != null) {
			op = new SetImageOp(this.treeNode, this.owner.getFileManager(),
					model.getDataStore(), filename, in);
		} else {
			throw new IllegalArgumentException();
		}
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public InputStream getImageData() throws IOException {
		RichContent content = this.treeNode.getContent();
		if (content == null) {
			return null;
		}
		// Image content returns its own stream, attached and linked content return their thumbnail
		// stream, and any other content returns null.
		if (content instanceof ImageContent) {
			ImageContent imageContent = (ImageContent) content;
			return imageContent.getInputStream(this.model.getDataStore());
		} else if (content instanceof AttachedContent) {
			AttachedContent imageContent = (AttachedContent) content;
			return imageContent.getThumbnailInputStream(this.model.getDataStore());
		} else if (content instanceof LinkedContent) {
			LinkedContent imageContent = (LinkedContent) content;
			return imageContent.getThumbnailInputStream(this.model.getDataStore());
		} else {
			return null;
		}
	}

	public String getImageFilename() {
		RichContent content = this.treeNode.getContent();
		if (content == null) {
			return null;
		}
		if (content instanceof ImageContent) {
			ImageContent imageContent = (ImageContent) content;
			return imageContent.getFilename();
		} else if (content instanceof AttachedContent) {
			AttachedContent attachedContent = (AttachedContent) content;
			String filename = attachedContent.getDataThumbnail();
			// The thumbnail keeps only the stored name's extension, so "photo.jpg" is reported as
			// "thumbnail.jpg". A name without a dot is returned unchanged.
			int pos = filename.lastIndexOf(".");
			if (pos < 0) {
				return filename;
			} else {
				return "thumbnail" + filename.substring(pos);
			}
		} else if (content instanceof LinkedContent) {
			LinkedContent attachedContent = (LinkedContent) content;
			String filename = attachedContent.getDataThumbnail();
			int pos = filename.lastIndexOf(".");
			if (pos < 0) {
				return filename;
			} else {
				return "thumbnail" + filename.substring(pos);
			}
		} else {
			return null;
		}
	}

	/**
	 * Image content is returned as stored, without resizing. Attached content is turned into a
	 * thumbnail of the preferred size from its full data. Linked and other content return null.
	 */
	public InputStream renderPNGImage(int preferredWidth, int preferredHeight) throws IOException {
		Dimension preferredSize = new Dimension(preferredWidth, preferredHeight);
		RichContent content = this.treeNode.getContent();
		if (content == null) {
			return null;
		}
		if (content instanceof ImageContent) {
			ImageContent imageContent = (ImageContent) content;
			return imageContent.getInputStream(this.model.getDataStore());
		} else if (content instanceof AttachedContent) {
			AttachedContent attachedContent = (AttachedContent) content;
			String filename = attachedContent.getFilename();
			InputStream in = null;
			try {
				in = attachedContent.getContentInputStream(
						this.model.getDataStore());
				return this.model.getDataStore().createThumbnail(
						filename, in, preferredSize);
			} finally {
				// The source stream is closed in finally, as soon as createThumbnail returns or
				// throws.
				TreeNodeDataManager.close(in);
				in = null;
			}
		} else {
			return null;
		}
	}

	public void setFile(String filename, long lastModified, InputStream in) throws IOException {
		SetFileOp op = null;
		// Uses the same pairing rule as setImage. When both filename and stream are null,
		// lastModified is not passed on.
		if (filename == null && in == null) {
			op = new SetFileOp(this.treeNode, this.owner.getFileManager(),
					this.model.getDataStore());
		} else if (filename != null && in != null) {
			op = new SetFileOp(this.treeNode, this.owner.getFileManager(),
					this.model.getDataStore(), filename, lastModified, in);
		} else {
			throw new IllegalArgumentException();
		}
		this.owner.getOwnerOp().executeAndAddOperation(op);
	}

	public InputStream getFileData() throws IOException {
		RichContent content = this.treeNode.getContent();
		if (content == null) {
			return null;
		}
		if (!(content instanceof AttachedContent)) {
			return null;
		}
		AttachedContent aContent = (AttachedContent) content;
		return aContent.getContentInputStream(this.model.getDataStore());
	}

	public String getFilename() {
		RichContent content = this.treeNode.getContent();
		if (content == null) {
			return null;
		}
		if (!(content instanceof AttachedContent)) {
			return null;
		}
		AttachedContent aContent = (AttachedContent) content;
		return aContent.getFilename();
	}

	public long getFileLastModified() {
		RichContent content = this.treeNode.getContent();
		if (content == null) {
			// -1 marks a node without an attached file.
			return -1L;
		}
		if (!(content instanceof AttachedContent)) {
			return -1L;
		}
		AttachedContent aContent = (AttachedContent) content;
		return aContent.getUpdateTime();
	}

	public JSColumn getColumn(int index) {
		// Each call builds a new JSColumn, but all of them share this wrapper's columnProps.
		return new JSColumn(this.owner, this, this.treeNode, index, this.columnProps);
	}

	public boolean isTextEditable() {
		return this.treeNode.isTextEditable();
	}

	public void setTextEditable(boolean editable) {
		SetTextEditableOp op = new SetTextEditableOp(
				treeNode, editable);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public boolean isPanelEditable() {
		// The value comes from the panel showing this node, not from the TreeNode. With no panel
		// it is false.
		ITreeNodePanel panel = this.owner.getPanelByNode(this.treeNode);
		if (panel == null) {
			return false;
		} else {
			return panel.isTextEditable();
		}
	}

	public void setPanelEditable(boolean editable) {
		ITreeNodePanel panel = this.owner.getPanelByNode(this.treeNode);
		// Throws IllegalStateException if no panel shows the node or the panel reports that its
		// editability cannot be changed.
		if (panel == null) {
			throw new IllegalStateException();
		}
		if (!panel.isEditablePanelEditable()) {
			throw new IllegalStateException();
		}
		SetPanelEditableOp op = new SetPanelEditableOp(
				owner,
				treeNode, editable);
		owner.getOwnerOp().executeAndAddOperation(op);
	}

	public CompositeOp getOwnerOp() {
		return this.owner.getOwnerOp();
	}

	public String getClassName() {
		return this.getClass().getName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object get(String name, Scriptable start) {
		// Any public method name, inherited ones included, resolves to a callable wrapper before
		// ordinary properties are consulted. Among overloads, the first match is kept unless it
		// has a Color parameter, in which case a later match replaces it. For setForeground this
		// means the Scriptable overload wins over the Color one.
		Method found = null;
		for (Method method: this.getClass().getMethods()) {
			if (method.getName().equals(name) && (found == null ||
					Arrays.asList(found.getParameterTypes()).contains(Color.class))) {
				found = method;
			}
		}
		if (found != null) {
			// A new wrapper is created on every lookup, so two reads of the same method name are
			// different function objects.
			return new FunctionWrapper<JSTreeNode>(JSTreeNode.class, found);
		}
		return super.get(name, start);
	}

	@Override
	public Object[] getAllIds() {
		ArrayList<Object> r = new ArrayList<Object>();
		for (Object o: super.getAllIds()) {
			r.add(o);
		}
		// Every public method name is added, so overloaded names such as setForeground appear more
		// than once.
		for (Method method: this.getClass().getMethods()) {
			r.add(method.getName());
		}
		return r.toArray(new Object[0]);
	}

	@Override
	public boolean has(String name, Scriptable start) {
		for (Method method: this.getClass().getMethods()) {
			// A public method with the name answers true before the registered properties are
			// checked.
			if (method.getName().equals(name)) {
				return true;
			}
		}
		return super.has(name, start);
	}

	@Override
	public Object getDefaultValue(Class<?> typeHint) {
		// Returns the string form whatever the type hint, so numeric conversion in a script also
		// receives a string.
		return this.toString();
	}
}
