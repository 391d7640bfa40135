/*
 * Tree model for the package settings view, with every node built once in the constructor from an
 * UpdateService. Under the root come an update-site list node and then the package group nodes
 * returned by createPackageListNodes: applications first, then main packages. Site nodes and
 * package status nodes are Checkable. Checking one turns its disabled flag off through
 * UpdateService, and unchecking turns it on. Each package status node carries ID and version
 * key-value leaves.
 */
package jp.drarelor.updater.ui;

import java.io.IOException;
import java.net.URL;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.site.UpdateSiteDescriptor;
import jp.drarelor.updater.ui.internal.AbstractTreeNode;
import jp.drarelor.updater.ui.internal.Checkable;

/**
 * パッケージの設定ダイアログ用のツリーモデルです。
 */
public class PackageConfigTreeModel extends DefaultTreeModel {
    
    public PackageConfigTreeModel(UpdateService updateService) {
        // The root is an inner-class node, and creating it needs this model instance, which does
        // not exist yet while super runs. So the model starts with a null root and the real root
        // is set right after.
        super(null);
        setRoot(new UpdateRootNode(updateService));
    }
    
    public class UpdateRootNode extends AbstractTreeNode {
        
        /**
         * Adds the site list first, then the package groups in array order. A null service is
         * rejected with IllegalArgumentException.
         */
        public UpdateRootNode(UpdateService updateService) {
            super(null);
            
            if (updateService == null) {
                throw new IllegalArgumentException();
            }
            
            addNode(new UpdateSiteListNode(updateService, this));
            
            for (PackageListNode packageListNode: createPackageListNodes(updateService, this)) {
                addNode(packageListNode);
            }
        }
        
        public boolean getAllowsChildren() {
            return true;
        }
        
        public boolean isLeaf() {
            return false;
        }
        
        public String toString() {
            return "更新サービス";
        }
    }
    
    /**
     * Subclasses can override this to change which package groups appear. The array order is the
     * order they appear under the root.
     */
    protected PackageListNode[] createPackageListNodes(UpdateService updateService, TreeNode parent) {
        return new PackageListNode[] {
            new ApplicationListNode(updateService, parent),
            new MainPackageListNode(updateService, parent)
        };
    }
    
    public class UpdateSiteListNode extends AbstractTreeNode {
        
        public UpdateSiteListNode(UpdateService updateService, UpdateRootNode parent) {
            super(parent);
            
            if (updateService == null) {
                throw new IllegalArgumentException();
            }
            
            // An IOException while reading the descriptors is swallowed. The list keeps whatever
            // site nodes were added before the failure, which may be none.
            try {
                for (UpdateSiteDescriptor site: updateService.getUpdateSiteDescriptors()) {
                    addNode(new UpdateSiteNode(updateService, this, site));
                }
            } catch (IOException e) {}
        }
        
        public boolean getAllowsChildren() {
            return true;
        }
        
        public boolean isLeaf() {
            return false;
        }
        
        public String toString() {
            return "Update Site";
        }
    }
    
    public class UpdateSiteNode extends AbstractTreeNode implements Checkable {
        private UpdateService updateService;
        private UpdateSiteDescriptor updateSite;
        
        public UpdateSiteNode(UpdateService updateService, UpdateSiteListNode parent, UpdateSiteDescriptor updateSite) {
            super(parent);
            
            if (updateService == null
                || updateSite == null) {
                throw new IllegalArgumentException();
            }
            
            this.updateService = updateService;
            this.updateSite = updateSite;
        }
        
        public UpdateSiteDescriptor getUpdateSiteDescriptor() {
            return updateSite;
        }
        
        public boolean getAllowsChildren() {
            return false;
        }
        
        public boolean isLeaf() {
            return true;
        }
        
        /**
         * A site that cannot be removed is labelled with a "(Main) " prefix in front of its URL.
         */
        public String toString() {
            if (!updateSite.isRemovable()) {
                return "(Main) " + updateSite.getURL().toString();
            } else {
                return updateSite.getURL().toString();
            }
        }

        /**
         * Checked means enabled, so a disabled site shows as unchecked.
         */
        public boolean isChecked() {
            return updateSite.isDisabled() ? false : true;
        }

        /**
         * Passes the inverse of flag as the disabled value. For example, setChecked(true) calls
         * setUpdateSiteDisabled(url, false).
         */
        public void setChecked(boolean flag) throws IOException {
            URL url = updateSite.getURL();
            updateService.setUpdateSiteDisabled(url, !flag);
        }

        public boolean canCheck() {
            return updateSite.canDisable();
        }
    }
    
    /**
     * Marker type for the package group nodes placed under the root.
     */
    public interface PackageListNode extends TreeNode {
        
    }
    
    public class AbstractPackageListNode extends AbstractTreeNode implements PackageListNode {
        
        public AbstractPackageListNode(TreeNode parent) {
            super(parent);
        }
        
        public boolean getAllowsChildren() {
            return true;
        }
        
        public boolean isLeaf() {
            return false;
        }

    }
    
    public class ApplicationListNode extends AbstractPackageListNode {
        
        public ApplicationListNode(UpdateService updateService, TreeNode parent) {
            super(parent);
            
            UpdateServiceConfig config = UpdateServiceConfig.getInstance();
            
            // Collects every package that UpdateServiceConfig does not mark as a main package.
            for (PackageStatus status: updateService.getPackages()) {
                if (!config.isMainPackage(status.getId())) {
                    addNode(new DefaultPackageStatusNode(updateService, this, status));
                }
            }
        }
        
        public String toString() {
            return "アプリケーション";
        }
    }
    
    public class MainPackageListNode extends AbstractPackageListNode {
        private String mainPackageName = "本体";
        
        public MainPackageListNode(UpdateService updateService, TreeNode parent) {
            super(parent);
            
            UpdateServiceConfig config = UpdateServiceConfig.getInstance();
            
            // The group label becomes the name of the last main package found. For example, with
            // main packages A then B, it shows B. When none are found, the initial default label
            // stays.
            for (PackageStatus status: updateService.getPackages()) {
                if (config.isMainPackage(status.getId())) {
                    addNode(new DefaultPackageStatusNode(updateService, this, status));
                    mainPackageName = status.getName();
                }
            }
        }
        
        public String toString() {
            return mainPackageName;
        }
    }
    
    public interface PackageStatusNode extends TreeNode, Checkable {
        PackageStatus getPackageStatus();
    }
    
    protected class AbstractPackageStatusNode extends AbstractTreeNode implements PackageStatusNode {
        private UpdateService updateService;
        private PackageStatus status;
        
        public AbstractPackageStatusNode(UpdateService updateService, TreeNode parent, PackageStatus status) {
            super(parent);
            
            if (updateService == null || status == null) {
                throw new IllegalArgumentException();
            }
            
            this.updateService = updateService;
            this.status = status;
        }
        
        public PackageStatus getPackageStatus() {
            return status;
        }
        
        public boolean isRemovable() {
            return status.isRemovable();
        }
        
        public PackageStatus getStatus() {
            return status;
        }

        public boolean getAllowsChildren() {
            return true;
        }
        
        public boolean isLeaf() {
            return false;
        }
        
        public String toString() {
            return status.getName();
        }

        /**
         * Checked means the package is not disabled.
         */
        public boolean isChecked() {
            return status.isDisabled() ? false : true;
        }

        /**
         * First updates the disabled flag through the service. It then fires a nodes-changed event
         * carrying this node's path to the root and empty child arrays, so that listeners on the
         * model are told something changed along this path.
         */
        public void setChecked(boolean flag) throws IOException {
            updateService.setPackageDisabled(status.getId(), !flag);
            Object[] path = PackageConfigTreeModel.this.getPathToRoot(this);
            PackageConfigTreeModel.this.fireTreeNodesChanged(PackageConfigTreeModel.this, path, new int[0], new Object[0]);
        }

        /**
         * Only packages whose status says they can be removed can be toggled.
         */
        public boolean canCheck() {
            return isRemovable();
        }
    }
    
    public class DefaultPackageStatusNode extends AbstractPackageStatusNode {
        private static final String ID_NODE_KEY = "ID";
        private static final String VERSION_NODE_KEY = "Version";
        
        /**
         * Adds the ID leaf and then the version leaf. A null id or version string makes
         * KeyValueNode throw IllegalArgumentException.
         */
        public DefaultPackageStatusNode(UpdateService updateService, TreeNode parent, PackageStatus status) {
            super(updateService, parent, status);
            
            addNode(new KeyValueNode(this, ID_NODE_KEY, status.getId()));
            addNode(new KeyValueNode(this, VERSION_NODE_KEY, status.getVersion().getStringRepresentation()));
        }
    }
    
}
