/*
 * Loads localized hyperlink labels into public static fields through Eclipse NLS, and builds each
 * language's list of default hyperlink labels from those fields. The static initializer fills the
 * fields when the class is first used, so every field read and every list builder sees the loaded
 * text. getMessage fills MessageFormat placeholders. The list builders either fill a placeholder
 * with a fixed word such as "Associated" or "Design", or cut a label at its first '(' to drop the
 * parenthesized tail.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class managing specific messages for DVT Hyperlink detectors.
 */
public class DVTHyperlinkMessages extends NLS {

    /**
     * NLS uses the fully qualified class name as the bundle base name, so the properties file sits
     * beside this class under that name.
     */
    private static final String bundleName = DVTHyperlinkMessages.class.getName();

    /**
     * NLS fills each public static String field from the bundle key with the same name, so
     * renaming a field changes which key it reads.
     */
    public static String openDeclaration;
    public static String openTypeDeclaration;
    public static String openEmptyTypeDeclaration;
    public static String openFirstImplementation;
    public static String openImplementation;
    public static String openChildImplementation;
    public static String openSuperImplementation;
    public static String showConstraints;
    public static String showEmitters;
    public static String showInstances;
    public static String showInstancesInDH;
    public static String openCurrentInstance;
    public static String openWhenSubtype;
    public static String openDeterminant;

    public static String openSystemVerilogDeclaration;
    public static String openSystemVerilogImplementation;

    public static String openCPlusPlusDeclaration;
    public static String openCPlusPlusImplementation;

    public static String openEntityDeclaration;
    public static String openArchitectureDeclaration;
    public static String openComponentDeclaration;
    public static String openConfigurationDeclaration;

    public static String openCrossLanguageInstanceTypeDeclaration;
    public static String openInstanceTypeDeclaration;
    public static String openInstance;
    public static String openBoundInstance;

    public static String showReadersUsages;
    public static String showWritersUsages;
    public static String showUsages;
    public static String showSystemVerilogUsages;
    public static String showCPlusPlusUsages;
    public static String showConnectedTLMPorts;
    public static String jumpToAssignment;
    public static String jumpToBinding;
    public static String jumpToStateMachine;
    public static String jumpToFile;
    public static String jumpToIncludedFile;
    public static String jumpToNextState;
    public static String jumpToConnectedTLMPort;

    public static String showOverload;

    public static String showLayers;
    public static String predefined;

    public static String revealInFactoryOverrides;
    public static String revealInRegistersView;
    public static String revealInConfigDB;
    public static String revealGettersForSetterInConfigDB;
    public static String revealSetterForGetterInConfigDB;

    static {
        // initialize messages from bundle
        NLS.initializeMessages(bundleName, DVTHyperlinkMessages.class);
    }

    /**
     * The private constructor stops instances from being made, because the class only holds static
     * members.
     */
    private DVTHyperlinkMessages() {
    }

    /**
     * A null template gives an empty string, and a null parameter array gives the template
     * unchanged. Otherwise MessageFormat replaces {0}, {1} and so on, so a template of the form
     * "Open {0} Type" with "Associated" becomes "Open Associated Type".
     */
    public static String getMessage(String messageTemplate, Object... parameters) {
        if (messageTemplate == null) {
            return "";
        }
        if (parameters == null) {
            return messageTemplate;
        }
        return MessageFormat.format(messageTemplate, parameters);
    }

    /**
     * Each substring(0, indexOf('(')) keeps the text before the first '(', so "Open X (Y)" becomes
     * "Open X " with its trailing space. A label without '(' makes indexOf return -1, and
     * substring then throws StringIndexOutOfBoundsException. Arrays.asList returns a fixed-size
     * list, so calling add or remove on it throws UnsupportedOperationException.
     */
    public static List<String> getVLOGDefaultHyperlinks() {
        return Arrays.asList(openDeclaration, getMessage(openTypeDeclaration, "Associated"),
                openEmptyTypeDeclaration, openImplementation, openChildImplementation, openSuperImplementation,
                showConstraints, showInstances, showInstancesInDH,
                openCurrentInstance,

                openCPlusPlusDeclaration.substring(0, openCPlusPlusDeclaration.indexOf('(')),
                openCPlusPlusImplementation.substring(0, openCPlusPlusImplementation.indexOf('(')),
                openEntityDeclaration.substring(0, openEntityDeclaration.indexOf('(')),
                openArchitectureDeclaration.substring(0, openArchitectureDeclaration.indexOf('(')),
                getMessage(openInstanceTypeDeclaration, "Design"),
                openInstance.substring(0, openInstance.indexOf('(')),

                showReadersUsages, showWritersUsages,
                showUsages,

                jumpToAssignment,
                jumpToIncludedFile, jumpToNextState,
                predefined);
    }

    /**
     * The cross-language label is cut at '(' first and then formatted with "Design", so its {0}
     * placeholder must come before the '('.
     */
    public static List<String> getVHDLDefaultHyperlinks() {
        return Arrays.asList(openDeclaration, getMessage(openTypeDeclaration, "Associated"),
                openEmptyTypeDeclaration, openImplementation, showInstances, showInstancesInDH,
                openCurrentInstance,
                openEntityDeclaration.substring(0, openEntityDeclaration.indexOf('(')),
                openArchitectureDeclaration.substring(0, openArchitectureDeclaration.indexOf('(')),
                openComponentDeclaration, openConfigurationDeclaration,
                getMessage(
                        openCrossLanguageInstanceTypeDeclaration.substring(0,
                                openCrossLanguageInstanceTypeDeclaration.indexOf('(')),
                        "Design"),
                showUsages,
                jumpToAssignment, jumpToStateMachine, showOverload, predefined);
    }

    /**
     * Unlike the VLOG list, this list uses openInstance whole, keeping its parenthesized part.
     */
    public static List<String> getPSSDefaultHyperlinks() {
        return Arrays.asList(openDeclaration, getMessage(openTypeDeclaration, "Associated"),
                openEmptyTypeDeclaration, showConstraints,
                showInstances,
                openCurrentInstance, openInstance,
                showUsages,
                jumpToAssignment, jumpToNextState, predefined);
    }

    /**
     * Only jumpToFile is trimmed at '(' here, so that label must contain '('. Each call builds a
     * new fixed-size list from the current field values.
     */
    public static List<String> getELANGDefaultHyperlinks() {
        return Arrays.asList(openDeclaration, getMessage(openTypeDeclaration, "Associated"),
                openEmptyTypeDeclaration,
                openFirstImplementation, openImplementation, openChildImplementation, openSuperImplementation,
                showConstraints, showInstances,
                openCurrentInstance, openWhenSubtype, openDeterminant, showUsages,
                jumpToAssignment, jumpToBinding, jumpToFile.substring(0, jumpToFile.indexOf('(')),
                showLayers, predefined);
    }
}
