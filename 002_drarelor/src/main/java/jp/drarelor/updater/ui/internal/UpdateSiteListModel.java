/*
 * Presents the update service's site descriptors as a Swing list of checkable items. The
 * constructor copies the current descriptors and subscribes a listener. That listener inserts,
 * removes or repaints rows as the service reports changes, and fires the matching list events.
 * Each item writes its check state back to the service. release() must be called when the model is
 * discarded so the service stops holding the listener.
 */
package jp.drarelor.updater.ui.internal;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.event.UpdateServiceEvent;
import jp.drarelor.updater.event.UpdateServiceListener;
import jp.drarelor.updater.site.UpdateSiteDescriptor;

/**
 * アップデートサイトを表すListModelです。
 * 
 */
public class UpdateSiteListModel extends AbstractListModel {
    
    /**  アップデートサービス  */
    private UpdateService updateService;
    
    /**  アップデートサイトリスト  */
    private List<UpdateSiteItem> list = new ArrayList<UpdateSiteItem>();
    
    /**
     * If reading the descriptors throws, the list keeps whatever was added before the failure and
     * the listener is not registered, so later service events are not reflected.
     */
    public UpdateSiteListModel(UpdateService updateService) {
        this.updateService = updateService;
        try {
            for (UpdateSiteDescriptor descriptor : updateService
                    .getUpdateSiteDescriptors()) {
                list.add(new UpdateSiteItem(descriptor));
            }
            updateService.addUpdateServiceListener(updateServiceListener);
        } catch (IOException ignore) {
            // 例外は無視します
        }
    }
    
    public void release() {
        updateService.removeUpdateServiceListener(updateServiceListener);
    }
    
    public Object getElementAt(int index) {
        return list.get(index);
    }

    public int getSize() {
        return list.size();
    }
    
    /**
     * Linear scan comparing URLs with equals; returns the first matching position, or -1 when no
     * item has that URL.
     */
    protected int indexOf(URL url) {
        int i = 0;
        for (UpdateSiteItem item : list) {
            if (item.getURL().equals(url))
                return i;
            ++i;
        }
        return -1;
    }
    
    private final UpdateServiceListener updateServiceListener = new UpdateServiceListener() {
        
        // Re-reads the whole descriptor array and inserts the new item at the position the service
        // reports, so the list order follows the service order. With service order A, B, C and B
        // just added, index becomes 1 and the item goes between A and C. If the descriptor cannot
        // be found, nothing is inserted.
        public void updateSiteAdded(UpdateServiceEvent event) {
            try {
                final UpdateSiteDescriptor[] descriptors = updateService
                        .getUpdateSiteDescriptors();
                int index = -1;
                final UpdateSiteDescriptor descriptor = updateService
                        .getUpdateSiteDescriptor(event.getUpdateSiteURL());
                for (int i = 0; descriptor != null && i < descriptors.length; ++i) {
                    // Descriptorの位置はURLで比較して求める
                    if (descriptors[i].getURL().equals(descriptor.getURL())) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0 && descriptor != null) {
                    list.add(index, new UpdateSiteItem(descriptor));
                    fireIntervalAdded(UpdateSiteListModel.this, index, index);
                }
            } catch (IOException ignore) {
                // 例外は無視します
            }
        }
        public void updateSiteRemoved(UpdateServiceEvent event) {
            final int index = indexOf(event.getUpdateSiteURL());
            if (index >= 0) {
                list.remove(index);
                fireIntervalRemoved(UpdateSiteListModel.this, index, index);
            }
        }
        // Only tells views to repaint the row; the item's stored label and check state are not
        // rebuilt here.
        public void updateSiteChanged(UpdateServiceEvent event) {
            final int index = indexOf(event.getUpdateSiteURL());
            if (index >= 0) {
                fireContentsChanged(UpdateSiteListModel.this, index, index);
            }
        }
    };
    
    /**
     * Non-static so items can reach the enclosing model's service, list and fire methods; label
     * and check flags are computed once when the item is built.
     */
    public class UpdateSiteItem implements CheckableItem {
        
        /**  アップデートサイト記述子  */
        private UpdateSiteDescriptor updateSiteDescriptor;
        
        /**  アイテムのラベル  */
        private String label;
        
        /**  チェック状態  */
        private boolean checked;
        
        /**  チェック編集可能  */
        private boolean checkEnabled;
        
        /**
         * Main update sites get a "[Main] " label prefix; the box starts checked when the site is
         * not disabled and is editable only when the site is removable.
         */
        public UpdateSiteItem(UpdateSiteDescriptor descriptor) {
            updateSiteDescriptor = descriptor;
            final URL url = descriptor.getURL();
            final UpdateServiceConfig config 
                = UpdateServiceConfig.getInstance();
            if (config.isMainUpdateSite(url))
                label = "[Main] " + url.toString();
            else
                label = url.toString();
            checked = !descriptor.isDisabled();
            checkEnabled = descriptor.isRemovable();
        }
        
        public URL getURL() {
            return updateSiteDescriptor.getURL();
        }
        public UpdateSiteDescriptor getUpdateSiteDescriptor() {
            return updateSiteDescriptor;
        }
        
        public String getLabel() {
            return label;
        }
        public boolean isCheckEnabled() {
            return checkEnabled;
        }
        public boolean isChecked() {
            return checked;
        }
        /**
         * The check state is finally taken from the freshly fetched descriptor, so if the service
         * call fails the box shows the site's actual state rather than the requested one.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
            try {
                updateService.setUpdateSiteDisabled(getURL(), !checked);
                updateSiteDescriptor = updateService.getUpdateSiteDescriptor(getURL());
            } catch (IOException ignore) {
                // 例外は再スローせず、下で記述子の状態に合わせます
            }
            this.checked = !updateSiteDescriptor.isDisabled();
            final int index = list.indexOf(this);
            fireContentsChanged(UpdateSiteListModel.this, index, index);
        }
    }
}
