/*
 * Sorts thumbnails into an active list and a deactive list, with every change made under the
 * manager's lock. add puts a new thumbnail in deactive. setReferrenced moves an accessed thumbnail
 * to the end of active, so active runs from least to most recently used. Promoting a thumbnail
 * from deactive then calls refresh, which deactivates the oldest active entries until at most
 * maxBuffers remain and moves them to deactive. dispose tells every tracked thumbnail that the
 * manager is done, and releaseThumbnail drops one from both lists.
 */
package jp.drarelor.treeeditor.image;

import java.io.IOException;
import java.util.ArrayList;

import jp.drarelor.treeeditor.FileManager;

/**
 * サムネール管理クラス。一定数のサムネールを保持し、その生成と消去を管理する。
 *
 */
public class ThumbnailManager {
    
    /** ファイル管理 */
    private FileManager fileManager;
    
    /** 最大保持バッファ数 */
    private int maxBuffers;
    
    /** アクティブなサムネール */
    private ArrayList<AbstractThumbnail> active;
    
    /** 非アクティブなサムネール */
    private ArrayList<AbstractThumbnail> deactive;
    
    /**
     * コンストラクタ。
     * @param fileManager ファイル管理
     * @param maxBuffers 最大保持バッファ数。アクティブなものの数。
     */
    public ThumbnailManager(FileManager fileManager, int maxBuffers) {
        this.fileManager = fileManager;
        // The limit on active thumbnails, which only refresh enforces. With 0, a thumbnail
        // promoted from deactive is deactivated again within the same call.
        this.maxBuffers =  maxBuffers;
        
        this.active = new ArrayList<AbstractThumbnail>();
        this.deactive = new ArrayList<AbstractThumbnail>();
    }
    
    /**
     * 内部参照を解除する。
     */
    public synchronized void dispose() {
        // 全ての thumb にこのモデルはもう無効であることを伝える
        for (int i = this.active.size() - 1; i >= 0; i--) {
            // Calls dispose on every thumbnail in both lists, from the end of each list down. The
            // lists themselves are not cleared here.
            AbstractThumbnail thumb = this.active.get(i);
            thumb.dispose();
        }
        for (int i = this.deactive.size() - 1; i >= 0; i--) {
            AbstractThumbnail thumb = this.deactive.get(i);
            thumb.dispose();
        }
    }
    
    /**
     * 指定のサムネールを取り除く。
     * @param thumbnail サムネール
     */
    public synchronized void releaseThumbnail(AbstractThumbnail thumbnail) {
        this.active.remove(thumbnail);
        this.deactive.remove(thumbnail);
    }
    
    /**
     * ファイル管理を取得。
     * @return ファイル管理
     */
    public FileManager getFileManager() {
        return this.fileManager;
    }
    
    /**
     * アクセスされた事を通知する。これが呼ばれることで、リーユーステーブルの処理が行わ
     * れる。
     * @param thumbnail サムネール
     * @throws java.io.IOException 非アクティベートに失敗。
     */
    public synchronized void setReferrenced(AbstractThumbnail thumbnail) throws IOException {
        // An already active thumbnail moves to the end as most recently used. The active count
        // does not change, so refresh is not needed.
        if (this.active.contains(thumbnail)) {
            this.active.remove(thumbnail);
            this.active.add(thumbnail);
            
        } else if (this.deactive.contains(thumbnail)) {
            this.deactive.remove(thumbnail);
            this.active.add(thumbnail);
            
            refresh();
        } else {
            // A thumbnail must be passed to add before it is referenced. An unknown one throws
            // IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * サムネールを追加する。追加すると、非アクティブサムネリストに入る。
     * @param thumbnail サムネール
     */
    public synchronized void add(AbstractThumbnail thumbnail) {
        if (thumbnail == null) {
            throw new IllegalArgumentException();
        }
        this.deactive.add(thumbnail);
    }
    
    /**
     * アクティブなリストのうち、所定の数をこえる古いものを非アクティベートする。
     * @throws java.io.IOException 非アクティベート化に問題。
     */
    private void refresh() throws IOException {
        if (this.active.size() <= this.maxBuffers) {
            return;
        }
        
        // With maxBuffers 3 and 5 active, 2 are deactivated: index 1 and then index 0, the two
        // oldest. Going downward keeps the lower indices valid while removing. If deactivate
        // throws, that thumbnail is already out of active but not yet in deactive.
        int deactivateCount = this.active.size() - this.maxBuffers;
        for (int i = deactivateCount - 1; i >= 0; i--) {
            AbstractThumbnail thumb = this.active.get(i);
            this.active.remove(i);
            thumb.deactivate();
            this.deactive.add(thumb);
        }
    }
}
