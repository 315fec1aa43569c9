/*
 * Builds completion proposals for an expression inside classElement. Class-scoped proposals from
 * R2LProposalManager become an array, and when no fragment was typed a registration proposal from
 * the class's field-editor area is put at index 0. The result then passes through the
 * field-editor, override, namespace and, if completeAll is set, struct-pattern steps in that
 * order.
 */
package ro.evvono.vlogdt.r2lparser.contexts;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.ClassModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistrationArea;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FieldModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.XVMElementModel;
import ro.evvono.vlogdt.r2lparser.R2LFEAllFieldsAndClassProposal;
import ro.evvono.vlogdt.r2lparser.R2LFEBaseOperationProposal;
import ro.evvono.vlogdt.r2lparser.R2LFEClassProposal;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;

public class R2LExprInClassContext extends R2LContext {

    /**
     * Class whose proposals and field-editor area drive this context; it is set once in the
     * constructor.
     */
    private RfClass classElement;

    public R2LExprInClassContext(R2LBaseContext base, RfClass classElement) {
        super(base.manager, base.primaryContainer, base.secondaryContainer, base.tertiaryContainer, base.kind);
        this.classElement = classElement;
    }

    @Override
    public IRfNamedElement[] completeElements(int beginOffset, String fileFragment, boolean forHyperlink, boolean considerAspects, boolean completeAll, boolean doRequestPackageOnly, boolean isRuleExpression, boolean considerOnlyEnclosingScope) {
        // Requires the base's manager to be an R2LProposalManager.
        R2LProposalManager r2lManager = (R2LProposalManager) manager;

        IRfNamedElement[] elements = r2lManager.toElementArray(r2lManager.collectClassProposals(secondaryContainer, tertiaryContainer, beginOffset, fileFragment, forHyperlink, considerAspects, completeAll, doRequestPackageOnly, isRuleExpression,
                classElement, kind), fileFragment);

        // Added before the second filtering pass so that, with kind 100, the registration proposal
        // also goes through prependOverrideElements.
        IRfNamedElement[] proposals = addRegistrationProposal(elements, fileFragment, classElement);
        elements = r2lManager.prependFieldEditorElement(proposals);

        // kind 100 always, kind 165 only when a fragment was typed
        if (fileFragment != null && !fileFragment.isEmpty()) {
            if (kind == 100 || kind == 165) {
                elements = r2lManager.prependOverrideElements(elements, fileFragment);
            }
        } else {
            // A null fragment also lands here, so for kind 165 the override step needs a non-empty
            // fragment.
            if (kind == 100) {
                elements = r2lManager.prependOverrideElements(elements, fileFragment);
            }
        }

        elements = r2lManager.prependNamespaceElements(elements, secondaryContainer, fileFragment);

        if (completeAll) {
            elements = r2lManager.prependStructPattern(elements, tertiaryContainer, secondaryContainer, fileFragment);
        }

        return elements;
    }

    /**
     * Returns elements unchanged when a fragment was typed, when there is no area or class model,
     * when the model is already registered, or when no proposal is created. Otherwise it returns a
     * new array one longer, with the proposal first.
     */
    public IRfNamedElement[] addRegistrationProposal(IRfNamedElement[] elements, String fileFragment, RfClass classElement) {
        R2LProposalManager r2lManager = (R2LProposalManager) manager;

        if (fileFragment != null && !fileFragment.isEmpty()) {
            return elements;
        }

        FERegistrationArea area = r2lManager.createFieldEditorArea(classElement);
        if (area == null) {
            return elements;
        }

        ClassModel fullClassFieldModel = area.getClassModel();
        if (fullClassFieldModel == null || fullClassFieldModel.isRegistered()) {
            return elements;
        }

        // The registered flag and the name mapping are set on the object returned by copy(), not
        // on the model fetched from the area.
        fullClassFieldModel = fullClassFieldModel.copy();
        fullClassFieldModel.setRegistered(true);

        List<? extends XVMElementModel> allFieldsModelList = area.getElementModels();
        List<FieldModel> selectedFieldsModel = new ArrayList<>();

        FieldModel fieldCopy;
        for (final XVMElementModel field_el01 : allFieldsModelList) {
            // Every element model is cast to FieldModel. Only those with state 0 are copied,
            // marked registered and selected at index 1.
            FieldModel field = (FieldModel) field_el01;
            if (field.getState() != 0) {
                continue;
            }

            fieldCopy = field.copy();
            fieldCopy.setRegistered(true);
            fieldCopy.setSelectedAt(1, true);
            selectedFieldsModel.add(fieldCopy);
        }

        R2LFEBaseOperationProposal proposal = null;
        // With no eligible fields the proposal covers the class alone; otherwise it covers the
        // selected field copies together with the class model.
        if (selectedFieldsModel.isEmpty()) {
            // add class registration classProposal
            fullClassFieldModel.applyNameMapping();
            proposal = R2LFEClassProposal.createProposal(area, fullClassFieldModel);
        } else {
            // add allfields proposal (check its_parent class for registration)
            proposal = R2LFEAllFieldsAndClassProposal.createProposal(area, selectedFieldsModel, fullClassFieldModel);
        }

        if (proposal == null) {
            return elements;
        }

        // For example, three incoming elements give a four-slot array, with the proposal at 0 and
        // the originals at 1 to 3 in their order.
        IRfNamedElement[] newProposals = new IRfNamedElement[elements.length + 1];
        newProposals[0] = proposal;
        System.arraycopy(elements, 0, newProposals, 1, elements.length);

        return newProposals;
    }

}
