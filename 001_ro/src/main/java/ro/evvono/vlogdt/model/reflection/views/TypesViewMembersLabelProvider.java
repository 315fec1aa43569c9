/*
 * Builds the label for a member in a types view: the element name with a shallow-compile marker,
 * and for port-kind fields or enum elements a " = value" suffix read from the mixed-language
 * project's elaboration constants. The single override walks from the element to its
 * single-language project, then to that project's mixed-language parent. It returns the plain
 * marked name whenever a link or lookup is missing. Any exception raised during the value lookup
 * is logged, and the plain text is returned.
 */
package ro.evvono.vlogdt.model.reflection.views;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.vlogdt.model.reflection.RfField;

public class TypesViewMembersLabelProvider extends DVTRfLabelProvider {
    @Override
    public String getNamedElementText(IRfNamedElement element) {
        String text;

        text = element.getName();
        // The incremental check comes first, so an element that reports both flags gets "[iS]" and
        // not "[S]"; for example, "clk" becomes "[iS] clk".
        if (element.isIncrementalShallowCompiled()) {
            text = "[iS] " + text;
        } else if (element.isShallowCompiled()) {
            text = "[S] " + text;
        }

        // Without a project, or without its mixed-language parent, there is no constants manager,
        // so only the name is shown.
        final IRfSingleLangProject rfProject = element.getRfProject();
        if (rfProject == null) {
            return text;
        }

        final RfMixedLangProject rfMixedProject = rfProject
                .getMixedLangProjectParent();
        if (rfMixedProject == null) {
            return text;
        }

        try {
            final boolean isPort = ELUtils.isPortFieldKind(element);
            final boolean isEnum = (element instanceof RfField && ((RfField) element)
                    .isEnumElement());

            // Only ports and enum elements get a value suffix; every other member reaches the
            // plain return further down.
            if (isPort || isEnum) {
                final ELManager hdlEvalMgr = rfProject.getELManager();
                final ELConstantsManager cm = rfMixedProject.getElabConstantsManager();

                // Enum values are keyed under the enclosing package and ports under the enclosing
                // scope; this one scope serves both the value lookup and the evaluator below.
                final IRfNamedElement scope = isEnum ? ((RfField) element).getEnclosingPackage() : (IRfNamedElement) element.getEnclosingScope();
                final ELParamValues values = cm.getValues(scope);
                if (values == null) {
                    return text;
                }

                // The lookup key is the element's plain name, not the marked text.
                final IELParamValue val = values.get(element.getName());
                if (val == null) {
                    return text;
                }

                // evaluate the value in the context of the enclosing scope
                final String valueText = val.toDisplayString(
                        ELUtils.resolveBitVectorContext(ELParamValues.createEmpty(true)
                                .createHidEvaluator(scope, null, hdlEvalMgr), element, null, hdlEvalMgr),
                        PrefConst.getParameterValueRadix(), true, false);

                // For example, "[S] p" becomes "[S] p = " followed by the value, formatted in the
                // parameter radix set in preferences.
                return text + " = " + valueText;
            }

            return text;

        } catch (Exception ex) {
            // Lookup failures never reach the viewer; after logging, the method falls through to
            // the plain name.
            DVTLogger.INSTANCE.logError(ex);
        }

        return text;
    }
}
