/*
 * Shows the version dialog, filled from a text template loaded next to this class. On each
 * template line, the placeholders %Version%, %Runtime% and %Debug% are replaced with the
 * application version, the JRE version, and a sorted dump of system properties. The result goes to
 * VersionDialog as a byte stream. Read errors and version-format errors are shown in an exception
 * dialog, and the template stream is passed to close in finally on every path.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.VersionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * バージョン情報を表示するアクションに反応するためのアクションリスナーです。
 */
public class VersionActionListener extends TreeEditorActionListener {

    /**
     * コンストラクター
     */
    public VersionActionListener() {
        super();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        InputStream in = null;
        try {
            in = VersionActionListener.class.getResourceAsStream("version.txt");
            // The template is decoded as MS932, while the filled text is later turned back into
            // bytes with getBytes(), which uses the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "MS932"));
            String line = null;
            StringWriter writer = new StringWriter();
            // パラメータを取得
            Map<String, String> params = getParameters();
            while((line = reader.readLine()) != null) {
                // バージョンファイルに記述されているキーワードを変換
                for(String key : params.keySet()) {
                    // The regex \% matches a literal percent sign. Backslashes in the value are
                    // doubled because replaceAll treats a backslash in the replacement as an
                    // escape; a value of C:\tmp would otherwise come out as C:tmp.
                    line = line.replaceAll("\\%" + key + "\\%", params.get(key).replaceAll("\\\\", "\\\\\\\\"));
                }
                // 1 行を書き込み
                writer.write(line + "\n");
            }

            // バージョン情報のダイアログを表示させる
            new VersionDialog(this.parent, new ByteArrayInputStream(writer.toString().getBytes())).show();
        } catch( IOException ioe ) {
            // 例外の発生を通知
            ExceptionDialog.showDialogOnEventDispatchThread(ioe);
        } catch( VersionFormatException vfe ) {
            // 例外の発生を通知
            ExceptionDialog.showDialogOnEventDispatchThread(vfe);
        } finally {
            // クローズ
            TreeNodeDataManager.close(in);
        }
    }

    private Map<String, String> getParameters() throws VersionFormatException, IOException {
        HashMap<String, String> params = new HashMap<String, String>();

        // アプリケーションのバージョン情報を取得
        UpdateService updateService = this.parent.getUpdateService();
        // Version stays "Unknown" unless both the package status and its version are present.
        PackageStatus status = updateService.getPackageById("jp.drarelor.beitel");
        String version = "Unknown";
        if(status != null) {
            Version v = status.getVersion();
            if(v != null) {
                version = v.getStringRepresentation();
            }
        }
        params.put("Version", version);

        // JRE バージョン情報を取得
        String jreVersion = System.getProperty("java.version");
        if(jreVersion == null) {
            jreVersion = "Unknown";
        }
        // Runtime expands to a line break, " JREのバージョン：", the version string and a final line
        // break.
        params.put("Runtime", new StringBuilder()
        .append("\n JRE").append("の").append("バージョン").append("：")
        .append(jreVersion)
        .append("\n").toString());

        // デバッグ情報
        ArrayList<String> propNames = new ArrayList<String>();
        for(Object obj : System.getProperties().keySet()) {
            propNames.add(obj.toString());
        }
        // Property names are sorted so the debug dump lists them alphabetically, one "name =
        // value" line each, under a header line.
        Collections.sort(propNames);

        StringWriter debugOut = new StringWriter();
        PrintWriter pout = new PrintWriter(debugOut);
        pout.println("-- デバッグ情報 --");
        for(String propName : propNames) {
            pout.println(propName + " = " + System.getProperty(propName));
        }
        // flush moves the PrintWriter's buffered output into debugOut before its text is read.
        pout.flush();
        params.put("Debug", debugOut.toString());

        return params;
    }
}
