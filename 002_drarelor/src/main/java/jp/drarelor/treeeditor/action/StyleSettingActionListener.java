/*
 * Opens the style settings dialog for the frame and, when it returns a style, applies it to the
 * model as a ChangeStyleOp run through the context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * スタイル設定ボタンの処理を行うアクションリスナー。
 */
public class StyleSettingActionListener
    extends TreeEditorActionListener {
    
    /**
     * スタイル設定を表示します。
     * @param ev イベント
     */
    @Override
    public void actionPerformed(final ActionEvent ev) {
        try {
            final StyleSettingDialog dialog = new StyleSettingDialog(
                    parent, context);
            final DocumentStyle newStyle = dialog.showDialog();
            
            // A null style means nothing is applied and no op is run.
            if (newStyle == null) {
                return;
            }
            
            // Only InterruptedException is caught here, and it is simply shown in an
            // ExceptionDialog.
            context.execute(new ChangeStyleOp(
                        parent.getModel(), newStyle));
        } catch (final InterruptedException e) {
            (new ExceptionDialog(e)).show();
        }
    }
    
}
