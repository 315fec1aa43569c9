/*
 * Answers Eclipse expression property tests about site activation: isSiteQCOM and isSiteCDN return
 * the matching ActivatedSite flag, and any other property name returns false.
 */
package ro.evvono.vlogdt.linter.launch;

import org.eclipse.core.expressions.PropertyTester;

import ro.evvono.vlogdt.linter.utils.ActivatedSite;

/**
 * Property tester to check if a site is activated or not.
 */
public class ActivatedSitePropertyTester extends PropertyTester {

    private static final String QCOM_PROPERTY    = "isSiteQCOM";
    private static final String CDN_PROPERTY     = "isSiteCDN";

    /**
     * The receiver, args and expectedValue are not consulted, so the result depends only on the
     * property name and the current ActivatedSite state.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        
        if (QCOM_PROPERTY.equals(property)) {
            return ActivatedSite.isQCOM();
        }
        
        if (CDN_PROPERTY.equals(property)) {
            return ActivatedSite.isCDN();
        }
        
        return false;
    }
}
