/*
 * Routes a notification to the registered handlers whose patterns accept it. Registrations are
 * pattern and handler pairs kept in one list; process first collects the matching entries, then
 * runs them in registration order, then drops the entries whose isAlive has turned false. Only
 * one-time entries can be added, so a handler runs once and is removed after its first match. Both
 * public methods are synchronized on the manager, so adding and processing never interleave
 * between threads.
 */
package jp.drarelor.treeeditor.notify;

import java.util.ArrayList;

/**
 * 通知サービス機能を提供する
 */
public class NotifyManager {
    private ArrayList<HandlerEntry> entries;

    public NotifyManager() {
        entries = new ArrayList<HandlerEntry>();
    }

    /**
     * 通知パターンと処理のペアをサービス対象として
     * 登録する。
     * 登録された処理は一度のみ動作し、動作後は削除される。
     * @param pattern 通知を受け取る条件
     * @param handler 通知送達後に実行する処理
     */
    public synchronized void addOneTimeHandler(NotifyPattern pattern,
            NotifyHandler handler) {
        if (pattern == null || handler == null) {
            throw new IllegalArgumentException();
        }

        entries.add(new OneTimeHandlerEntry(pattern, handler));
    }

    /**
     * 通知を送達する。
     * 通知内容にマッチした各通知サービスに対して
     * 登録された処理を呼び出す。
     * @param notify 通知内容
     */
    public synchronized void process(Notify notify) {
        if (notify == null) {
            throw new IllegalArgumentException();
        }

        // 通知対象をマッチングにより取り出す。
        ArrayList<HandlerEntry> matched = new ArrayList<HandlerEntry>();
        // Matches are gathered into their own list before any handler runs, so a handler that
        // registers a new entry during run does not receive the current notification and does not
        // change the list being looped over.
        for (HandlerEntry entry : entries) {
            if (entry.match(notify)) {
                matched.add(entry); // 通知対象となる。
            }
        }

        // 通知送達と残す登録の選定
        ArrayList<HandlerEntry> removes = new ArrayList<HandlerEntry>();
        for (HandlerEntry entry : matched) {
            // If a handler throws, the exception leaves process before the removal loop, so
            // entries that already ran stay in the list even though their isAlive is false.
            entry.run(notify);
            if (entry.isAlive() == false) {
                removes.add(entry);
            }
        }
        for (HandlerEntry entry : removes) {
            entries.remove(entry);
        }
    }

    private abstract class HandlerEntry {
        private NotifyPattern pattern;
        private NotifyHandler handler;

        public HandlerEntry(NotifyPattern pattern, NotifyHandler handler) {
            if (pattern == null || handler == null) {
                throw new IllegalArgumentException();
            }

            this.pattern = pattern;
            this.handler = handler;
        }

        /**
         * 通知がマッチするかどうかを調べる。
         * @param notify 通知内容
         * @return マッチする場合はtrue
         */
        public boolean match(Notify notify) {
            if (notify == null) {
                throw new IllegalArgumentException();
            }

            return pattern.match(notify);
        }

        /**
         * このサービスが生きているかどうかを調べる。
         * trueの場合無限に通知を待受け続ける。
         * falseの場合一回で通知サービスは停止中になる。
         * @return 生きている場合true
         */
        public abstract boolean isAlive();

        /**
         * 登録された処理を呼ぶ。
         * @param notify 通知内容
         */
        public void run(Notify notify) {
            if (notify == null) {
                throw new IllegalArgumentException();
            }

            handler.run(notify);
        }
    }

    private class OneTimeHandlerEntry extends HandlerEntry {
        private boolean executed;

        public OneTimeHandlerEntry(NotifyPattern pattern,
                NotifyHandler handler) {
            super(pattern, handler);
            executed = false;
        }

        @Override
        public boolean isAlive() {
            if (executed) {
                return false;
            }
            return true;
        }

        @Override
        public void run(Notify notify) {
            try {
                super.run(notify);
            } finally {
                // Setting the flag in finally marks the entry as used even when its handler
                // throws.
                executed = true;
            }
        }
    }
}
