// OPML アプリ: .opml ファイルの読み込みと保存を追加する。
// 読み書きは同梱の beitel-opml.jar の OPMLReader / OPMLWriter が行う。

var opml = Packages.jp.drarelor.beitel.app.opml;

// 読み込み: ファイルを解析し、新しいモデルの根ノードにする
function loadOPML(context) {
    var builder = Packages.javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
    var doc = builder.parse(new java.io.File(context.path));
    var model = context.createModel();
    var reader = new opml.OPMLReader(model);
    var root = reader.parse(doc);
    reader.applyDocumentStyle(model.internalDocumentStyle);
    model.setRootNode(root);
}

// 保存: 文書を OPML の要素に変換して UTF-8 で書き出す
function saveOPML(context) {
    var builder = Packages.javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
    var doc = builder.newDocument();
    var model = context.model;
    doc.appendChild(new opml.OPMLWriter().serialize(doc, model.rootNode.core, model.internalDocumentStyle));
    var transformer = Packages.javax.xml.transform.TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty("encoding", "UTF-8");
    transformer.setOutputProperty("indent", "yes");
    transformer.transform(new Packages.javax.xml.transform.dom.DOMSource(doc),
            new Packages.javax.xml.transform.stream.StreamResult(new java.io.File(context.path)));
}

var format = window.formatManager.createFormat([".opml"]);
format.description = "OPML ファイル (*.opml)";
format.loadCallback = loadOPML;
format.saveCallback = saveOPML;
// OPML には文字と列と開閉状態しか入らないので、保存の前に確かめる
format.saveConfirmCallback = function(path) {
    return confirm("OPML 形式では、スタイル、色、画像、添付ファイルは保存されません。保存しますか？");
};
window.formatManager.appendChild(format);
