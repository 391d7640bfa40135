/*
 * A composite resolver that holds an ordered list of LinkResolvers and forwards each call to the
 * first one whose URL pattern matches the link URL. The most recently added resolver is checked
 * first. Its own URL pattern matches any URL that one of its members matches. isEnable also
 * requires the manager's own flag from AbstractLinkResolver to be true. getURL goes to the first
 * member that implements NodeLinkResolver, and list access is synchronized on the manager.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.util.ArrayList;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.link.resolver.AbsoluteFileLinkResolver;
import jp.drarelor.treeeditor.link.resolver.DefaultNodeLinkResolver;
import jp.drarelor.treeeditor.link.resolver.HttpLinkResolver;
import jp.drarelor.treeeditor.link.resolver.NodeLinkResolver;
import jp.drarelor.treeeditor.link.resolver.RelativeFileLinkResolver;

/**
 * リンクを解決するためのリゾルバ群。
 */
public class LinkResolverManager extends AbstractLinkResolver implements
        NodeLinkResolver {


    /**
     * デフォルトの構成のリゾルバマネージャを生成する。
     */
    public static LinkResolverManager createDefault() {
        // Each add inserts at the front, so the final search order is DefaultNodeLinkResolver,
        // HttpLinkResolver, RelativeFileLinkResolver, AbsoluteFileLinkResolver. When several match
        // the same URL, the resolver added later wins.
        final LinkResolverManager m = new LinkResolverManager();
        m.addLinkResolver(new AbsoluteFileLinkResolver());
        m.addLinkResolver(new RelativeFileLinkResolver());
        m.addLinkResolver(new HttpLinkResolver());
        m.addLinkResolver(new DefaultNodeLinkResolver());

        return m;
    }


    /**
     * Index 0 has the highest priority. The list is read and changed only while holding this
     * manager's monitor.
     */
    private ArrayList<LinkResolver> resolvers;


    public LinkResolverManager() {
        resolvers = new ArrayList<LinkResolver>();
    }


    /**
     * リゾルバを追加する。URLパターンが競合した場合、最後に追加したものを優先する。
     * @param resolver URLを解決するリゾルバ。必須
     * @throws IllegalArgumentException リゾルバが未指定の場合
     */
    public synchronized void addLinkResolver(final LinkResolver resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException();
        }

        // すでに解決可能なURLが存在しても、常に新規登録を優先
        resolvers.add(0, resolver);
    }


    /**
     * リゾルバを削除する。
     * @param resolver URLを解決するリゾルバ。必須
     * @throws IllegalArgumentException リゾルバが未指定の場合
     */
    public synchronized void removeLinkResolver(final LinkResolver resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException();
        }

        // 削除
        resolvers.remove(resolver);
    }


    /**
     * Both the manager's flag and the flag of the matching resolver must be true. A URL no
     * resolver matches raises IllegalArgumentException. This override of setEnable does not call
     * super, so the manager's own flag keeps its initial value unless it is set elsewhere.
     */
    @Override
    public boolean isEnable(final Link url) {
        if (url == null) {
            throw new IllegalArgumentException();
        }

        if (!super.isEnable(url)) {
            return false;
        }

        final LinkResolver resolver = findResolver(url.getUrl());
        if (resolver == null) {
            throw new IllegalArgumentException();
        }

        return resolver.isEnable(url);
    }


    @Override
    public synchronized void setEnable(final Link url, final boolean enable) {
        if (url == null) {
            throw new IllegalArgumentException();
        }

        // Unlike the other calls, this applies to every matching resolver, not just the first.
        // Disabling a URL therefore also disables lower-priority resolvers whose pattern matches
        // it.
        for (LinkResolver resolver : resolvers) {
            if (resolver.getURLPattern().match(url.getUrl())) {
                resolver.setEnable(url, enable);
            }
        }
    }


    /**
     * Each call returns a new pattern that consults the live list, so it reflects resolvers added
     * or removed later.
     */
    @Override
    public URLPattern getURLPattern() {
        return new PatternImpl();
    }


    /**
     * Delegates to the first matching resolver; an unmatched URL raises IllegalArgumentException.
     */
    @Override
    public ThumbnailFactory getThumbnailFactory(final Link url) {
        if (url == null) {
            throw new IllegalArgumentException();
        }

        final LinkResolver resolver = findResolver(url.getUrl());
        if (resolver == null) {
            throw new IllegalArgumentException();
        }

        return resolver.getThumbnailFactory(url);
    }


    @Override
    public long getLastModified(final TreeEditorContext context,
            final TreeEditorModel model, final Link url,
            final LinkedContent optional) throws IOException {
        if (context == null || model == null || url == null) {
            throw new IllegalArgumentException();
        }

        final LinkResolver resolver = findResolver(url.getUrl());
        if (resolver == null) {
            throw new IllegalArgumentException();
        }

        return resolver.getLastModified(context, model, url, optional);
    }


    /**
     * Matching uses content.getUrl(), the stored URL, rather than the absolute URL.
     */
    @Override
    public void open(final TreeEditorFrame frame, final LinkedContent content)
            throws IOException {
        if (frame == null || content == null) {
            throw new IllegalArgumentException();
        }

        final LinkResolver resolver = findResolver(content.getUrl());
        if (resolver == null) {
            throw new IllegalArgumentException();
        }

        resolver.open(frame, content);
    }


    /**
     * node is not null-checked here; it is passed unchanged to the matching resolver.
     */
    @Override
    public void changePath(final TreeEditorContext context,
            final TreeEditorModel model,
            final ModelPath newPath, final TreeNode node,
            final LinkedContent content) throws IOException {
        if (context == null || model == null || newPath == null ||
                content == null) {
            throw new IllegalArgumentException();
        }

        final LinkResolver resolver = findResolver(content.getUrl());
        if (resolver == null) {
            throw new IllegalArgumentException();
        }

        resolver.changePath(context, model, newPath, node, content);
    }


    /**
     * Uses the first NodeLinkResolver in priority order. If none is registered,
     * IllegalStateException is thrown rather than IllegalArgumentException.
     */
    @Override
    public String getURL(final TreeEditorModel model, final TreeNode node) {
        if (model == null || node == null) {
            throw new IllegalArgumentException();
        }

        final NodeLinkResolver resolver = findNodeResolver();
        if (resolver == null) {
            throw new IllegalStateException();
        }

        return resolver.getURL(model, node);
    }


    /**
     * マッチングするリゾルバを探す。
     * @throws IllegalArgumentException URLが未指定の場合
     */
    private synchronized LinkResolver findResolver(final String url) {
        if (url == null) {
            throw new IllegalArgumentException();
        }

        for (LinkResolver resolver : resolvers) {
            if (resolver.getURLPattern().match(url)) {
                return resolver;
            }
        }

        return null;
    }


    /**
     * ノードのリンク先をURLとして解決できるリゾルバを探す。
     */
    private synchronized NodeLinkResolver findNodeResolver() {
        for (LinkResolver resolver : resolvers) {
            if (resolver instanceof NodeLinkResolver) {
                return (NodeLinkResolver)resolver;
            }
        }

        return null;
    }



    /**
     * An inner class so that match can reach this manager's findResolver and its current list.
     */
    private class PatternImpl implements URLPattern {

        public PatternImpl() {
        }

        @Override
        public boolean match(final String url) {
            if (url == null) {
                throw new IllegalArgumentException();
            }

            LinkResolver resolver = findResolver(url);
            if (resolver != null) {
                return true;
            }

            return false;
        }

    }

}
