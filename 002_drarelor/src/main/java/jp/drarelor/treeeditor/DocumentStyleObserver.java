package jp.drarelor.treeeditor;

import java.util.ArrayList;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;

/**
 * <p>
 * テストケースのための文書書式のオブザーバ
 * </p>
 */
public class DocumentStyleObserver implements DocumentStyleListener {

    /** 書式更新のイベントコード */
    public static final int STYLE_UPDATED = 0;

    /**
     * イベントとして記録されるObjectの配列のリスト。先頭にイベントコードを指定する。
     * この後に順に引数が配列要素として格納される。
     */
    private ArrayList<Object[]> events;

    /**
     * インスタンスを構築します。
     */
    public DocumentStyleObserver() {
        // Events accumulate for the life of the observer, and nothing clears them.
        this.events = new ArrayList<Object[]>();
    }

    /*
     * DocumentStyleListener
     */

    /** {@inheritDoc} */
    public void metadataDefAdded(DocumentStyle target, MetadataDef newDef) {
        // Do nothing.
    }

    /** {@inheritDoc} */
    public void metadataDefChanged(DocumentStyle target, MetadataDef newDef) {
        // Do nothing.
    }

    /** {@inheritDoc} */
    public void metadataDefRemoved(DocumentStyle target, MetadataDef oldDef) {
        // Do nothing.
    }

    /** {@inheritDoc} */
    public void metadataDefsUpdated(DocumentStyle target) {
        // Do nothing.
    }

    /**
     * {@inheritDoc}
     * <br>
     * 書式更新時は、STYLE_UPDATEDコードとして指定されたターゲットと書式IDを含むイベントを記録します。
     */
    public void styleUpdated(DocumentStyle target, int styleId) {
        // styleId is boxed so tests can compare it with Integer.valueOf.
        addEvent(STYLE_UPDATED, new Object[] {target, Integer.valueOf(styleId)});
    }

    /**
     * 記録されたイベントの数を取得します。
     * @return 記録されたイベントの数。
     */
    public int getEventCount() {
        return events.size();
    }

    /**
     * 指定されたインデックスのイベントコードを取得します。
     * @param index イベントインデックス。
     * @return イベントコード。
     * @throws IndexOutOfBoundsException イベントインデックスが不正な場合
     */
    public int getEventCode(int index) {
        // Slot 0 always holds the Integer code written by addEvent, so this cast holds.
        Integer eventCode = ((Integer) events.get(index)[0]);
        return eventCode.intValue();
    }

    /**
     * 指定されたインデックスのイベント引数を取得します。
     * @param index イベントインデックス。
     * @return イベント引数。イベントコードが除外されています。
     * @throws IndexOutOfBoundsException イベントインデックスが不正な場合
     */
    public Object[] getEventParams(int index) {
        Object[] ev = events.get(index);
        // Drops slot 0; an event recorded with no arguments yields an empty array.
        Object[] ret = new Object[ev.length -1];
        for (int i = 0; i < ret.length; i++) ret[i] = ev[i + 1];
        return ret;
    }

    /**
     * イベントを追加します。
     * @param eventCode イベントコード。
     * @param obj イベント引数の配列。
     * @throws IllegalArgumentException 引数がnullの場合
     */
    private void addEvent(int eventCode, Object[] obj) {
        if (obj == null) throw new IllegalArgumentException();
        // One extra slot holds the code: two arguments give a three-element array of code, target
        // and id.
        Object[] ev = new Object[obj.length+1];
        ev[0] = new Integer(eventCode);
        for (int i = 0; i < obj.length; i++) ev[i + 1] = obj[i];
        events.add(ev);
    }
}
