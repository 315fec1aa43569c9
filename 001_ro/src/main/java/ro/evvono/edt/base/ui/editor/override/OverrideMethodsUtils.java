/*
 * Supplies the e-language side of the language server's override-methods command. It finds
 * overridable methods for the struct at a cursor offset, filters quick-pick candidates, and turns
 * the user's selection into a composite text change that inserts stubs. Outside a struct body no
 * context is returned and computeChanges yields null. Popup messages report that case or that
 * nothing is left to override.
 */
package ro.evvono.edt.base.ui.editor.override;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.contentAssist.LSOverrideUtils;
import ro.evvono.dvt.ls.extendedDataTypes.InsertOverrideParams;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.r2lparser.R2LOverrideWizardElement;
import ro.evvono.edt.core.EPluginConfig;

public enum OverrideMethodsUtils implements LSOverrideUtils<RfMethod, IRfScope>, OverrideMethodsUtilsCommon {
    INSTANCE;

    /**
     * A candidate is hidden from the quick pick exactly when canOverrideMethod rejects it for the
     * given context.
     */
    @Override
    public boolean shouldFilterCandidateOnQuickPickCreation(RfMethod candidate, Map<IRfScope, List<RfMethod>> contextMap) {
        return !canOverrideMethod(candidate, contextMap);
    }

    @Override
    public String getCandidateSignature(RfMethod candidate) {
        return candidate.getSignature();
    }

    /**
     * Overriding from a view is not offered: this always returns false, and overrideMethodFromView
     * below does nothing.
     */
    public boolean canShowOverrideInView(IDVTElementWrapper parent, IDVTElementWrapper selectedItem) {
        return false;
    }

    public void overrideMethodFromView(IDVTElementWrapper parent, IDVTElementWrapper selectedItem) {
    }

    @Override
    public Command getCommand() {
        return new Command("Override Methods", "dvt.contentAssist.getAllOverrideMethods");
    }

    @Override
    public boolean isOverrideWizardElement(Object selectedRecordElement) {
        return selectedRecordElement instanceof R2LOverrideWizardElement;
    }

    @Override
    public Map<IRfScope, List<RfMethod>> getOverrideContext(DVTEditor editor, int charOffset) {
        IRfScopeElement scopeTop = LSUtils.INSTANCE.getScopeAtOffset(editor.getDocument(), charOffset);
        RfStructLayer structScope = null;

        // Overriding is only possible inside a struct
        if (scopeTop instanceof RfStructLayer && (structScope = (RfStructLayer) scopeTop) == (RfStructLayer) scopeTop) {
            return collectOverridableMethods(charOffset, structScope);
        }
        return null;
    }

    @Override
    public CompositeChange computeChanges(InsertOverrideParams extParams, DVTEditor editor, IDocument document,
            int offset, Map<IRfScope, List<RfMethod>> contextMap, List<RfMethod> fromUserMethodsSelected) {
        IRfScopeElement scopeTop = LSUtils.INSTANCE.getScopeAtOffset(editor.getDocument(), offset);
        RfStructLayer structScope = null;

        // Overriding is only possible inside a struct
        if (scopeTop instanceof RfStructLayer) {
            structScope = (RfStructLayer) scopeTop;
        } else {
            return null;
        }

        // The LinkedHashMap keeps the selection order for the inserted stubs, and a method
        // selected twice appears once. Every method gets the same insert option as its event text.
        Map<RfMethod, String> mapWithMethods = new LinkedHashMap<>();
        for (RfMethod m : fromUserMethodsSelected) {
            mapWithMethods.put(m, extParams.getInsertOption());
        }

        // The filter text length becomes the indent, so the inserter replaces that many characters
        // before the offset; with filter "fo" at offset 50, characters 48 and 49 are replaced.
        int indent = extParams.getFilterText() == null ? 0 : extParams.getFilterText().length();
        Change change = EOverriddenElementInserter.createChange(
                ESignaturesInsertConfigurationProvider.createAtOffset(
                        EPluginConfig.getInstance(), structScope,
                        mapWithMethods, editor, offset, indent));
        CompositeChange composite = new CompositeChange("_insert_signatures_");
        // If createChange returns null or a change of another type, the composite is returned
        // empty rather than null.
        if (change instanceof DVTTextFileChange) {
            DVTTextFileChange dvtTextFileChange = (DVTTextFileChange) change;
            composite.add(dvtTextFileChange);
        }
        return composite;

    }

    @Override
    public void popUpAllElementsOverriden() {
        LClient.INSTANCE.showPopupMessage(MessageType.Info, "All methods are overridden.");
    }

    @Override
    public void popUpInvalidContext() {
        LClient.INSTANCE.showPopupMessage(MessageType.Error, "Cannot override methods outside of struct body!");
    }

}
