/*
 * Byte-bounded FIFO cache of file data keyed by Path. set appends an entry and evicts the oldest
 * entries until the total byte count fits within maxSize. pop hands an entry out once and then
 * adds its path to ignoreSet; addIgnore does the same without any data. Later set calls for an
 * ignored path are dropped. pathList keeps insertion order, dataMap holds the bytes, and totalSize
 * is the sum of the lengths stored in dataMap; remove keeps these three consistent.
 */
package jp.drarelor.treeeditor.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 外部ファイルから読み取ったバイナリデータをキャッシュしておく簡素なクラス。
 * 
 * <pre>
 * キャッシュの大きさ（保存するデータの総サイズ）の上限を持つ。
 * 一度キャッシュした後にそのデータを再びプロセス側に渡してしまうと、
 * キャッシュはそのデータを「取り込み済み」とみなして扱う。
 * </pre>
 *
 */
public class SimpleDataCache {
  /** キャッシュの最大サイズ。*/
  private long maxSize;
  
  /** パスのFIFOリスト。*/
  private List<Path> pathList;
  
  /** パスをキーにしたデータのマップ。*/
  private Map<Path, byte[]> dataMap;
  
  /** 取り込み済みとみなし無視するデータのパス一覧。*/
  private Set<Path> ignoreSet;
  
  /** 現在の総データサイズ。*/
  private long totalSize;
  
  /**
   * キャッシュクラスの生成。生成時に最大サイズ上限を指定する。
   * 
   * @param maxSize 最大サイズ。
   */
  public SimpleDataCache(long maxSize) {
    // maxSize is not validated. A negative value makes every set end in IllegalStateException once
    // the list has emptied.
    this.maxSize = maxSize;
    pathList = new ArrayList<Path>();
    dataMap = new HashMap<Path, byte[]>();
    ignoreSet = new HashSet<Path>();
    totalSize = 0;
  }
  
  /**
   * 終了処理。
   */
  public void dispose() {
    // Only the data and the order are cleared; ignoreSet keeps its paths. Unlike the other public
    // methods, this one is not synchronized.
    dataMap.clear();
    pathList.clear();
    totalSize = 0;
  }
  
  /**
   * 対象となるパスのキャッシュを取得する。
   * 
   * @param path 対象となるパス。
   * @return バイナリデータ。キャッシュがなければnull。
   */
  public synchronized byte[] pop(Path path) {
    if(path == null) {
      throw new IllegalArgumentException();
    }
    
    // set rejects null data, so a null here means the path has no entry. An absent path is
    // returned as null and is not marked as ignored.
    byte[] data = dataMap.get(path);
    if(dataMap.containsKey(path)) {
      remove(path);
      ignoreSet.add(path);
    }
    return data;
  }
  
  /**
   * 取り込み済みとして無視する
   * 
   * @param path 対象となるパス。
   */
  public synchronized void addIgnore(Path path) {
    if(path == null) {
      throw new IllegalArgumentException();
    }
    
    ignoreSet.add(path);
  }
  
  /**
   * パスとバイナリデータをキャッシュにセットする。
   * <pre>
   * キャッシュの上限を超えた場合は、ずっと昔にセットされたものから削除される。
   * また、「取り込み済みとして無視」指定のパスである場合、登録は行われない。
   * </pre>
   * 
   * @param path パス。
   * @param data バイナリデータ。
   */
  public synchronized void set(Path path, byte[] data) {
    if(path == null || data == null) {
      throw new IllegalArgumentException();
    }
    
    if(ignoreSet.contains(path)) { //取り込み済みとして無視
      return;
    }
    
    // Re-setting a path first subtracts its old length and then moves it to the tail. Example:
    // with maxSize 10, setting A(4), B(4) and then A(4) again gives the order B, A and a total of
    // 8.
    if(dataMap.containsKey(path)) { //すでにある場合は順番が後ろになるように処理しなおし
      remove(path);
    }
    
    dataMap.put(path, data);
    pathList.add(path);
    totalSize += data.length;
    
    // Example: with maxSize 10, after A(4) and B(4), setting C(5) gives 13 > 10, so A is removed
    // and the total becomes 9. Data larger than maxSize on its own evicts everything, including
    // itself.
    while(totalSize > maxSize) { //最大サイズを超えている場合は古いものから削除
      // Since totalSize is the sum over the listed entries, an empty list means a total of 0; this
      // throw is reached only when maxSize is negative.
      if(pathList.size() == 0) {
        throw new IllegalStateException();
      }
      
      remove(pathList.get(0));
    }
  }
  
  /**
   * 対象のパスのキャッシュを破棄する。
   * 
   * @param path パス。
   */
  private void remove(Path path) {
    if(path == null) {
      throw new IllegalArgumentException();
    }
    
    // Absent paths are ignored silently. pathList.remove does a linear scan that matches by
    // Path.equals.
    byte[] data = dataMap.remove(path);
    if(data == null) {
      return;
    }
    
    pathList.remove(path);
    totalSize -= data.length;
  }
}
