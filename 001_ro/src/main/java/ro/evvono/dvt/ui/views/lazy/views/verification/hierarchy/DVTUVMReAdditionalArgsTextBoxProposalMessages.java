/*
 * Supplies the localized descriptions that the additional-arguments proposals show in the
 * dropdown. The static block runs NLS.initializeMessages once, when the class is first used, and
 * fills each public static String field from the bundle entry whose key matches the field name.
 * The proposal enum reads these fields from its constant initializers, so the bundle is loaded
 * before those constants are built.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.osgi.util.NLS;

public class DVTUVMReAdditionalArgsTextBoxProposalMessages
    extends
    NLS {
    /**
     * Being the fully qualified class name, the bundle is looked up as a properties file beside
     * this class on the classpath.
     */
    private static final String bundleName = DVTUVMReAdditionalArgsTextBoxProposalMessages.class.getName();

    /**
     * NLS fills these fields by reflection by name, so they must stay public, static and
     * non-final, and renaming a field means renaming its bundle key too.
     */
    public static String plusargsProposalUvmTestnameDescription;
    public static String plusargsProposalOvmTestnameDescription;
    public static String plusargsProposalUvmVerbosityDescription;
    public static String plusargsProposalOvmVerbosityDescription;
    public static String plusargsProposalSeedDescription;
    public static String plusargsProposalDvtXNativeTraceDescription;
    public static String plusargsProposalDvtXNativeVerbosityDescription;
    public static String plusargsProposalDvtXNativeNoGenDescription;
    public static String plusargsProposalDvtXNativeJimplUvmDescription;
    public static String plusargsProposalUvmNoneDescription;
    public static String plusargsProposalUvmLowDescription;
    public static String plusargsProposalUvmMediumDescription;
    public static String plusargsProposalUvmHighDescription;
    public static String plusargsProposalUvmFullDescription;
    public static String plusargsProposalUvmDebugDescription;
    public static String plusargsProposalOvmNoneDescription;
    public static String plusargsProposalOvmLowDescription;
    public static String plusargsProposalOvmMediumDescription;
    public static String plusargsProposalOvmHighDescription;
    public static String plusargsProposalOvmFullDescription;
    public static String plusargsProposalOvmDebugDescription;

    static {
        // initialize resource bundle
        NLS.initializeMessages(bundleName, DVTUVMReAdditionalArgsTextBoxProposalMessages.class);
    }

    /**
     * Only static fields are used, so the constructor is private to block instances.
     */
    private DVTUVMReAdditionalArgsTextBoxProposalMessages() {
    }
}
