/*
 * Base for update services: it keeps one listener list for update-site and package-status events,
 * creates a site fetcher on first use, and builds installed package statuses and update-site
 * descriptors from shared configuration. The constructor registers an internal listener, so each
 * site added, removed or changed event sent through the notify methods pushes the enabled site
 * URLs to the fetcher again. Until getFetcher has created the fetcher, those refreshes do nothing.
 * Subclasses supply the sub update sites and decide how a PackageStatus is built from package
 * properties. The main site from UpdateServiceConfig is always placed first, and it cannot be
 * disabled or removed.
 */
package jp.drarelor.updater;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.swing.event.EventListenerList;

import jp.drarelor.updater.event.PackageStatusEvent;
import jp.drarelor.updater.event.PackageStatusListener;
import jp.drarelor.updater.event.UpdateServiceEvent;
import jp.drarelor.updater.event.UpdateServiceListener;
import jp.drarelor.updater.site.UpdateSiteDescriptor;
import jp.drarelor.updater.site.UpdateSiteFetcher;
import jp.drarelor.updater.site.UpdateSiteFetcherImpl;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * アップデートサービスの抽象実装。各自の実装ではこのクラスを継承するといいです。
 */
public abstract class AbstractUpdateService implements UpdateService {

	/**
	 * Holds both listener kinds in one list, keyed by class, so each fire method only reaches
	 * listeners of its own kind.
	 */
	private EventListenerList listenerList = new EventListenerList();
	private UpdateSiteFetcher fetcher;

	public AbstractUpdateService() {
		// This listener keeps the fetcher's site list in step with every site event fired on this
		// service, including events fired directly through fireUpdateServiceEvent.
		addUpdateServiceListener(new UpdateServiceListener() {
			public void updateSiteRemoved(UpdateServiceEvent e) {
				refreshFetcher();
			}
			public void updateSiteChanged(UpdateServiceEvent e) {
				refreshFetcher();
			}
			public void updateSiteAdded(UpdateServiceEvent e) {
				refreshFetcher();
			}
		});
	}

	/**
	 * Only a fetcher that was already created is released. The field is left set, so a later
	 * getFetcher returns this same instance instead of creating a new one.
	 */
	public void release() {
		if (fetcher != null) fetcher.release();
	}

	public void addUpdateServiceListener(UpdateServiceListener l) {
		this.listenerList.add(UpdateServiceListener.class, l);
	}

	public void removeUpdateServiceListener(UpdateServiceListener l) {
		this.listenerList.remove(UpdateServiceListener.class, l);
	}

	public void addPackageStatusListener(PackageStatusListener l) {
		this.listenerList.add(PackageStatusListener.class, l);
	}

	public void removePackageStatusListener(PackageStatusListener l) {
		this.listenerList.remove(PackageStatusListener.class, l);
	}

	/**
	 * アップデートサイト追加イベントを発行する。<br>
	 * @param url アップデートサイトのURL。
	 * @exception IllegalArgumentException urlがnull
	 */
	protected void notifyUpdateSiteAdded(URL url) {
		// A null URL is rejected before any event is built or any listener is called; the other
		// notify methods follow the same rule.
		if (url == null) throw new IllegalArgumentException();
		fireUpdateServiceEvent(new UpdateServiceEvent(this, UpdateServiceEvent.UPDATE_SITE_ADDED, url));
	}

	/**
	 * アップデートサイト削除イベントを発行する。<br>
	 * @param url アップデートサイトのURL。
	 * @exception IllegalArgumentException urlがnull
	 */
	protected void notifyUpdateSiteRemoved(URL url) {
		if (url == null) throw new IllegalArgumentException();
		fireUpdateServiceEvent(new UpdateServiceEvent(this, UpdateServiceEvent.UPDATE_SITE_REMOVED, url));
	}

	/**
	 * アップデートサイトイベントが変更されたイベントを発行する。<br>
	 * @param url アップデートサイトのURL。
	 * @exception IllegalArgumentException urlがnull
	 */
	protected void notifyUpdateSiteChanged(URL url) {
		if (url == null) throw new IllegalArgumentException();
		fireUpdateServiceEvent(new UpdateServiceEvent(this, UpdateServiceEvent.UPDATE_SITE_CHANGED, url));
	}

	/**
	 * パッケージがなくなったイベントを発行する。
	 * @param id パッケージID。
	 */
	protected void notifyPackageRemoved(String id) {
		// Rejects a null id with IllegalArgumentException, the same as the site notify methods.
		if (id == null) throw new IllegalArgumentException();
		firePackageStatusEvent(new PackageStatusEvent(this, PackageStatusEvent.PACKAGE_REMOVED, id));
	}

	/**
	 * パッケージが変更されたイベントを発行する。
	 * @param id パッケージID。
	 */
	protected void notifyPackageChanged(String id) {
		if (id == null) throw new IllegalArgumentException();
		firePackageStatusEvent(new PackageStatusEvent(this, PackageStatusEvent.PACKAGE_CHANGED, id));
	}

	protected UpdateServiceListener[] getUpdateServiceListeners() {
		// EventListenerList hands back a new array, so listeners added or removed while an event
		// is being fired do not change the dispatch already in progress.
		return this.listenerList.getListeners(UpdateServiceListener.class);
	}

	protected PackageStatusListener[] getPackageStatusListeners() {
		return this.listenerList.getListeners(PackageStatusListener.class);
	}

	protected void fireUpdateServiceEvent(UpdateServiceEvent e) {
		UpdateServiceListener[] listeners = getUpdateServiceListeners();
		// The event type chooses which callback runs. An event whose type matches no case reaches
		// no listener and causes no error.
		switch (e.getEventType()) {
		case UpdateServiceEvent.UPDATE_SITE_ADDED:
			for (UpdateServiceListener listener : listeners)
				listener.updateSiteAdded(e);
			break;
		case UpdateServiceEvent.UPDATE_SITE_REMOVED:
			for (UpdateServiceListener listener : listeners)
				listener.updateSiteRemoved(e);
			break;
		case UpdateServiceEvent.UPDATE_SITE_CHANGED:
			for (UpdateServiceListener listener : listeners)
				listener.updateSiteChanged(e);
			break;
		}
	}

	protected void firePackageStatusEvent(PackageStatusEvent e) {
		PackageStatusListener[] listeners = getPackageStatusListeners();
		switch (e.getEventType()) {
		case PackageStatusEvent.PACKAGE_REMOVED:
			for (PackageStatusListener listener : listeners)
				listener.packageRemoved(e);
			break;
		case PackageStatusEvent.PACKAGE_CHANGED:
			for (PackageStatusListener listener : listeners)
				listener.packageChanged(e);
			break;
		}
	}

	public UpdateSiteFetcher getFetcher() {
		// The fetcher is created lazily. refreshFetcher has to run after the assignment, because
		// it returns at once while the field is still null; without it, a new fetcher would start
		// with no sites.
		if (fetcher == null) {
			fetcher = createUpdateSiteFetcher();
			refreshFetcher();
		}
		return fetcher;
	}

	/**
	 * { @link UpdateSiteFetcher }を作成する。<br>
	 * 独自のUpdateSiteFetcherを実装したい場合はこのメソッドをオーバーライドする。
	 * @return UpdateSiteFetcherの実装。
	 */
	protected UpdateSiteFetcher createUpdateSiteFetcher() {
		return new UpdateSiteFetcherImpl();
	}

	/** 現在のアップデートサイトの状態を{ @link UpdateSiteFetcher }に反映する。 */
	protected void refreshFetcher() {
		// Before the first getFetcher there is nothing to update; the current sites are pushed
		// when the fetcher is created.
		if (fetcher == null) return;

		final UpdateSiteDescriptor[] descriptors = getUpdateSiteDescriptors();
		final List<URL> urlList = new ArrayList<URL>();

		for (UpdateSiteDescriptor ud : descriptors) {
			// Disabled sites are skipped, but the main site is always sent, because its descriptor
			// never reports itself disabled. URLs keep descriptor order, so the main site comes
			// first and the subclass's sub sites follow.
			if (ud.isDisabled()) continue;
			urlList.add(ud.getURL());
		}
		fetcher.setSites(urlList);
	}

	/**
	 * インストール済のパッケージを返す。
	 */
	public PackageStatus[] getPackages() {
		// Returns an empty array when no packages are configured. The result can be shorter than
		// the configured set, because entries are dropped on a version format error or when
		// createPackageStatus returns null.
		final List<PackageStatus> packageList = new ArrayList<PackageStatus>();
		final Collection<Properties> propertiesCollection = PackageConfig.getInstance().getPackagePropertiesCollection();

		for (final Properties propeties : propertiesCollection) {
			// Only VersionFormatException is swallowed here. Any other exception from building
			// properties or a status reaches the caller and ends the whole listing.
			try {
				final PackageProperties pp = new PackageProperties(propeties);
				final PackageStatus ps = createPackageStatus(pp);
				if (ps != null) packageList.add(ps);
			} catch (VersionFormatException e) {
			}
		}

		return packageList.toArray(new PackageStatus[packageList.size()]);
	}

	/**
	 * インストール済のパッケージを返す。
	 */
	public PackageStatus getPackageById(String packageId) throws VersionFormatException, IOException {
		// Returns null for an unknown id. Unlike getPackages, a version format error is thrown to
		// the caller instead of being skipped.
		final Properties p = PackageConfig.getInstance().getPackageProperties(packageId);
		if (p == null) return null;
		return createPackageStatus((new PackageProperties(p)));
	}

	/**
	 * インストールされているパッケージから{ @link PackageStatus }を作成する。<br>
	 * 独自の{ @link PackageStatus }の実装を作りたい場合はこのメソッドをオーバライドする。
	 * @param properties PackageProperties.
	 * @return 作成されたインスタンス。
	 */
	protected abstract PackageStatus createPackageStatus(PackageProperties properties);

	public UpdateSiteDescriptor[] getUpdateSiteDescriptors() {
		final URL mainUpdateSiteURL =
			UpdateServiceConfig.getInstance().getMainUpdateSiteURL();
		final UpdateSiteDescriptor[] subUpdateSiteDescriptors =
			getSubUpdateSiteDescriptors();

		// One slot more than the sub sites: index 0 is the main site and the sub sites shift up by
		// one. For example, two sub sites give an array of length 3.
		final UpdateSiteDescriptor[] updateSiteDescriptors = new UpdateSiteDescriptor[subUpdateSiteDescriptors.length + 1];
		updateSiteDescriptors[0] = new MainUpdateSiteDescriptor(mainUpdateSiteURL);

		java.lang.System.arraycopy(subUpdateSiteDescriptors, 0,
				updateSiteDescriptors, 1,
				subUpdateSiteDescriptors.length);
		return updateSiteDescriptors;
	}

	public UpdateSiteDescriptor getUpdateSiteDescriptor(URL url) throws IOException {
		final URL mainUpdateSiteURL =
			UpdateServiceConfig.getInstance().getMainUpdateSiteURL();

		// A null url throws NullPointerException here. java.net.URL.equals may resolve host names,
		// so the comparison can depend on name lookup. A match returns a new main descriptor on
		// each call.
		if (url.equals(mainUpdateSiteURL)) {
			return new MainUpdateSiteDescriptor(mainUpdateSiteURL);
		}

		// Linear search of the sub sites by URL equality; returns the first match, or null if no
		// site has this URL.
		UpdateSiteDescriptor[] subUpdateSiteDescriptors = getSubUpdateSiteDescriptors();
		for (UpdateSiteDescriptor descriptor : subUpdateSiteDescriptors) {
			if (descriptor.getURL().equals(url)) return descriptor;
		}
		return null;
	}

	/**
	 * { @link UpdateSiteDescriptor }のリストを取得する。
	 * このリストにはメインのアップデートサイトは含まれない。
	 * @return サブのアップデートサイトのリスト。
	 */
	public abstract UpdateSiteDescriptor[] getSubUpdateSiteDescriptors();

	/**
	 * Fixed flags for the main site: always enabled, never removable and never disableable, which
	 * is why refreshFetcher always includes it.
	 */
	private static final class MainUpdateSiteDescriptor implements UpdateSiteDescriptor {

		private URL url;

		public MainUpdateSiteDescriptor(URL url) {
			this.url = url;
		}

		public URL getURL() {
			return url;
		}

		public boolean isDisabled() {
			return false;
		}

		public boolean isRemovable() {
			return false;
		}

		public boolean canDisable() {
			return false;
		}
	}

	/** PackageStatusの抽象実装。 */
	protected static abstract class AbstractPackageStatus implements PackageStatus {

		/**
		 * Id, name and version are read from this object on every call, so they reflect whatever
		 * it holds at that moment.
		 */
		private PackageProperties properties;

		public AbstractPackageStatus(PackageProperties properties) {
			this.properties = properties;
		}

		public String getId() {
			return properties.getPackageID();
		}

		public String getName() {
			return properties.getPackageName();
		}

		public PackageProperties getProperties() {
			return properties;
		}

		public Version getVersion() {
			return properties.getVersion();
		}
	}
}
