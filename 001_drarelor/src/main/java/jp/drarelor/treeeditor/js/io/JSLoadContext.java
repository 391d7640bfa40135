/*
 * Gives a load script the target path, data store and file services, and records the single model
 * the script creates so that the caller can convert it afterwards. createModel builds an empty
 * TreeEditorModel with the configured or built-in default style and wraps it in a JSLoadModel
 * whose owner is a wrapper around the real top-level object. That wrapper forwards everything
 * except getOwnerOp, which answers a private placeholder op, so the owner's own op is never handed
 * out during loading.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.ModelStatus;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

/**
 * ModelType に関わる処理のコンテキスト
 */
public class JSLoadContext extends JSFileContext {
  private ToplevelObject owner;
  private TreeEditorContext ownerContext;
  private String path;
  private DataStore dataStore;

  /**
   * Null until createModel runs; CustomFileType reads it after the load script returns.
   */
  private JSLoadModel lastModel;

  public JSLoadContext(ToplevelObject owner,
                       TreeEditorContext ownerContext,
                       String path,
                       FileManager fileManager,
                       DataStore dataStore,
                       ModelStatus taskStatus) {
    super(fileManager, taskStatus);

    if (owner == null || ownerContext == null || path == null || dataStore == null) {
      throw new IllegalArgumentException();
    }

    this.owner = owner;
    this.ownerContext = ownerContext;
    this.path = path;
    this.dataStore = dataStore;
    this.lastModel = null;
  }

  /**
   * モデルを生成します。
   * @return モデル
   */
  public JSModel createModel() {
    // One model per load: a second call throws IllegalStateException.
    if (this.lastModel != null) {
      throw new IllegalStateException();
    }
    TreeEditorModel refModel = null;
    DocumentStyle defaultStyle = this.ownerContext.getConfig().getDefaultDocumentStyle();
    if (defaultStyle == null) {
      defaultStyle = DocumentStyle.getDefault();
    }
    else {
      // The configured style is reused, but its hoisted-line setting is cleared before the new
      // model gets it; without a configured style the built-in default is used.
      defaultStyle.setHoistedLines(null);
    }
    refModel = new TreeEditorModel(new TreeNode(),
                                   defaultStyle,
                                   this.dataStore);

    JSLoadModel model = new JSLoadModel(new ObjectWrapper(this.owner), refModel);
    this.lastModel = model;
    return model;
  }

  /**
   * ファイルパスを取得します。
   * @return ファイルパス
   */
  public String getPath() {
    return this.path;
  }

  /**
   * データストアを取得します。
   * @return データストア
   */
  public DataStore getDataStore() {
    return this.dataStore;
  }

  protected JSLoadModel getLastModel() {
    return lastModel;
  }

  private class ObjectWrapper implements ToplevelObject {
    private ToplevelObject core;
    private CompositeOp dummyOp;

    public ObjectWrapper(ToplevelObject core) {
      if (core == null) {
        throw new IllegalArgumentException();
      }
      this.core = core;
      this.dummyOp = null;
    }

    @Override
    public TreeEditorContext getContext() {
      return this.core.getContext();
    }

    @Override
    public Scriptable getScope() {
      return this.core.getScope();
    }

    @Override
    public FileManager getFileManager() {
      return this.core.getFileManager();
    }

    @Override
    public CompositeOp getOwnerOp() {
      // ダミーの Op を初回呼び出し時に生成して返す
      if (this.dummyOp == null) {
        this.dummyOp = new CompositeOp("dummy");
      }
      // The same placeholder instance is returned on every later call.
      return this.dummyOp;
    }

    @Override
    public ITreeNodePanel getPanelByNode(TreeNode node) {
      return this.core.getPanelByNode(node);
    }
  }
}
