/*
 * Static helpers for the smart-copy paste feature. They turn a SmartCopyOperation and a language
 * kind into action ids, labels and template file names. createTemplate uses them to build a JFace
 * Template from source content, with the language's nature and its "Any Context" context type. The
 * rest are null checks that throw distinct exception types, element-label lookups and small
 * null-to-empty conversions. No state is kept and every method is static.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.templates.Template;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants.SmartCopyOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsCommon;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtilsCommon;

public class SmartCopyUtilsCommon {
    
    /**
     * Returns the token used inside action ids and template file names. It matches
     * getOperationLabel except that logic signals uses an underscore. A null or unlisted operation
     * yields an empty string.
     */
    public static String getOperationKey(SmartCopyOperation operation) {
        if (operation == null) return "";
        
        switch (operation) {
        case PASTE_AS_COMPONENT:
            return "component";
        case PASTE_AS_INSTANCE:
            return "instance";
        case PASTE_AS_LOGIC_SIGNALS:
            return "logic_signals";
        case PASTE_AS_SIGNALS:
            return "signals";
        case PASTE_AS_WAVEDROM_DIAGRAM:
            return "wavedrom";
        case PASTE_AS_TESTBENCH:
            return "testbench";
        case PASTE_FROM_TEMPLATE:
            return "content";
        default:
            return "";
        }
    }

    /**
     * Gives the text shown to the user, e.g. "logic signals" for PASTE_AS_LOGIC_SIGNALS, and an
     * empty string for null.
     */
    public static String getOperationLabel(SmartCopyOperation operation) {
        if (operation == null) return "";
        
        switch (operation) {
            case PASTE_AS_COMPONENT:
                return "component";
            case PASTE_AS_INSTANCE:
                return "instance";
            case PASTE_AS_LOGIC_SIGNALS:
                return "logic signals";
            case PASTE_AS_SIGNALS:
                return "signals";
            case PASTE_AS_WAVEDROM_DIAGRAM:
                return "wavedrom";
            case PASTE_AS_TESTBENCH:
                return "testbench";
            case PASTE_FROM_TEMPLATE:
                return "content";
            default:
                return "";
        }
    }
    
    /**
     * For a null operation this still yields "Create " with a trailing space.
     */
    public static String getCreateLabel(SmartCopyOperation operation) {
        return "Create " + getOperationLabel(operation);
    }
    
    /**
     * Returns null when either argument is null, when the language has no nature id, or when that
     * nature has no "Any Context" context type. Otherwise the template's name is the paste action
     * id, its description is the create label, and it is not auto-insertable.
     */
    public static Template createTemplate(SmartCopyIdentity identity, String sourceTemplateContent) {
        if(identity != null && sourceTemplateContent != null) {
            String nature = TemplatesViewUtilsCommon.getNatureId(identity.languageKind);
            
            if(nature.isEmpty()) {
                return null;
            }
            
            String contextType = TemplatesViewUtilsCommon.findContextTypeId(nature, "Any Context");
            
            if(contextType.isEmpty()) {
                return null;
            }
            
            return new Template(getPasteActionId(identity), 
                    getCreateLabel(identity.operation), contextType,
                    sourceTemplateContent, false);
        }
        
        return null;
    }
    
    
    /**
     * identity must be non-null. Example: VHDL with PASTE_AS_LOGIC_SIGNALS gives
     * "vhdl_paste_as_logic_signals", and a language other than VLOG or VHDL gets the bare
     * "paste_as_" prefix.
     */
    public static String getPasteActionId(SmartCopyIdentity identity) {
        if(identity.languageKind == LanguageKind.VLOG) {
            return "vlog_paste_as_" + getOperationKey(identity.operation);
        } else if(identity.languageKind == LanguageKind.VHDL){
            return "vhdl_paste_as_" + getOperationKey(identity.operation);
        } else {
            return "paste_as_" + getOperationKey(identity.operation);
        }
    }
    
    /**
     * Custom-template pastes take their path from the SmartCopyPrincipal singleton. Every other
     * operation maps to a fixed name, e.g. VLOG with testbench gives
     * "vlog_paste_as_testbench.ftl".
     */
    public static String getTemplateFileName(SmartCopyIdentity identity) {
        if(identity.operation == SmartCopyOperation.PASTE_FROM_TEMPLATE) {
            return SmartCopyPrincipal.INSTANCE.getCustomTemplatePath();
        } else {
            return getPasteActionId(identity) + ".ftl";
        }
    }
    
    /**
     * Throws IllegalMorphException when the varargs array itself is null or any element is null.
     * It returns normally for zero arguments.
     */
    public static void validateNoNullArgs(Object ...args) {
        if(args == null) {
            throw new IllegalMorphException();
        }
        
        for(Object a : args) {
            if(a == null) {
                throw new IllegalMorphException();
            }
        }
    }
    
    /**
     * Runs the same element check as validateNoNullArgs but reports a null element as
     * IllegalTranslateException instead.
     */
    public static void validateNoNullTranslateArgs(Object ...args) {
        
        for(Object a : args) {
            if(a == null) {
                throw new IllegalTranslateException();
            }
        }
    }
    
    /**
     * Returns a kind name only for a definition element whose named element is a design element.
     * Anything else, including null, gives an empty string.
     */
    public static String getDesignElementLabel(IRfScopeElement element) {
        if(element instanceof IRfDefElement) {
            IRfNamedElement namedElem = ((IRfDefElement)element).getNamedElement();
            
            if(namedElem instanceof IRfDesignElement) {
                return TCViewUtilsCommon.getDesignKindName(namedElem);
            }
        }
        
        return "";
    }
    
    /**
     * Non-definition elements, null, and definitions with a null name all yield an empty string.
     */
    public static String getElementName(IRfScopeElement element) {
        if(element instanceof IRfDefElement) {
            String name = ((IRfDefElement)element).getName();
            return name == null ? "" : name;
        }
        
        return "";
    }
    
    public static String escapeReplacement(String repl) {
        if(repl == null) return null;
        
        // String.replace matches literal text, not a regex, so each backslash-dollar pair is
        // doubled, e.g. a\$b becomes a\$\$b. Any exception is logged and the input is returned
        // unchanged.
        try {
            return repl.replace("\\$", "\\$\\$").replace("\\uFFF0", " ");
        } catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return repl;
        }
    }
    
    public static String emptyIfNull(String string) {
        return string == null ? "" : string;
    }
    
    /**
     * For null the result is the immutable empty list from Collections, so adding to it fails. A
     * non-null list is returned as is.
     */
    public static <T> List<T>  nullToEmptyList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }
    
    /**
     * Null and "" both count as empty.
     */
    public static boolean isNonEmptyString(String string) {
        return string != null && !string.isEmpty();
    }
    
    public static boolean isNonEmptyList(List<? extends Object> list) {
        return list != null && !list.isEmpty();
    }
    
    public static void logError(Throwable exc) {
        DVTLogger.INSTANCE.logError(exc);
    }
}
