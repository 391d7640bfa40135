package jp.drarelor.treeeditor.notify;

/**
 * 内部通知クラスのための空のinterface。
 * 各クラスがこのinterfaceを継承することで
 * NotifyPattern作成時の型の不整合がコンパイル時にわかる。
 */
public interface Notify {
}
