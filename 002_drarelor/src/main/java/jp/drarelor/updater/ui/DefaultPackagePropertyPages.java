package jp.drarelor.updater.ui;

import javax.swing.JComponent;

import jp.drarelor.updater.PackageProperties;

public class DefaultPackagePropertyPages extends AbstractPackagePropertiesPages {

    public DefaultPackagePropertyPages(PackageProperties properties) {
        super(properties);
        
        add(new AbstractPackagePropertiesPages.Page("GENERAL", "一般情報", false) {

            @Override
            protected JComponent createComponent() {
                return new GeneralInfoPage(getPackageProperties());
            }
            
        });
        
        if (properties.getProperties().get("licenseURL") != null) {
            // The page is marked as a reference, so getValue returns the contents of the resource
            // file named by licenseURL rather than the property string itself. The text area is
            // built only when the page is first requested.
            add(new AbstractPackagePropertiesPages.Page("licenseURL", "使用条件", true) {

                @Override
                protected JComponent createComponent() {
                    return new TextAreaPage(getValue(getKey()));
                }
                
            });
        }
        
        if (properties.getProperties().get("copyrightURL") != null) {
            add(new AbstractPackagePropertiesPages.Page("copyrightURL", "著作権", true) {

                @Override
                protected JComponent createComponent() {
                    return new TextAreaPage(getValue(getKey()));
                }
                
            });
        }
    }
    
}
