/*
 * Reports virtual sequencers that have no sequencer-typed fields, that a parent component does not
 * create through a 'create' call in its build phase, or whose sub-sequencer fields the parent does
 * not assign in its connect phase. runCheck first maps each candidate virtual sequencer class to
 * its sub-sequencer fields. It then scans every class for fields whose type resolves to one of
 * those keys and inspects that class's build phase with checkFunctionCallName and its connect
 * phase with OperatorVisior. The map is shared state: an entry is removed once its class has been
 * reported or fully connected, and the visitor shrinks its lists as assignments are found. Any
 * entry left at the end is reported as never created in any parent component.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * <strong>Virtual Sequencers – Sub-sequencers</strong>
 * <ul>
 * <li>All virtual sequencers will be assigned their sub-sequencers. A sub-sequencer is a sequencer
 * assigned to a virtual sequencer and handled by it. This assignment will be performed in the
 * connect phase of a parent component, which also created the virtual sequencer.</li>
 * </ul>
 *
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SQSD")
@CheckName(value = "SQSD")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.VIRTUAL_SEQUENCER})
@CheckTitle(value = "Sub-sequencers in Virtual Sequencers")
@CheckDescription(value = "Verify that all virtual sequencers have sub-sequencers. Sub-sequencers are associated with the virtual sequencer by "
        + "declaring the sub-sequencer fields in the declaration of the virtual sequencer and "
        + "then performing the assignment in the connect phase of a parent component, which also created the virtual sequencer.\n"
        + "\n"
        + "Check supports pre-waiving.")
public class CheckSQSD extends OVMComplianceCheck {

    /* parameters */
    @CheckParameter(
            name = "allowVirtualSequencersWithDefaultParameters",
            type = CheckParameterType.BOOLEAN,
            defaultValue = "true",
            description = "When true, virtual sequencers will be considered as sequencers with default parameters.",
            required = CheckParameterRequired.OPTIONAL)
    private boolean pAllowVirtualSequencersWithDefaultParameters;

    public CheckSQSD(OVMProject oVMProject, OVMComplianceCategory category) {
        super(oVMProject, category);
    }

    // The stages must run in this order: the parent-component scan reads the map that the first
    // loop fills, and the final loop relies on each earlier branch removing a key once it has been
    // reported or fully connected, so that class is not reported a second time.
    @Override
    public void runCheck() {
        //check for all the virtual sequencer classes and get the sequencers that are contained inside them
        Collection<RfClass> virtualSequencers;
        //get the virtual sequencers based on the defined check parameter
        if (pAllowVirtualSequencersWithDefaultParameters) {
            // With the parameter on, candidates are the non-XVM classes accepted by
            // LintUtils.isParentSpecializedWithout against the sequencer and sequence-item base
            // classes, rather than the project's own virtual sequencer list.
            virtualSequencers = new NullProtectedList<>();
            for (RfNamedElement clazz : project.getAllNonXVMClasses()) {
                if (clazz instanceof RfClass && LintUtils.isParentSpecializedWithout((RfClass) clazz, project.fOvmSequencer,
                        project.fOvmSequenceItem)) {
                    virtualSequencers.add((RfClass) clazz);
                }
            }
        } else {
            virtualSequencers = project.getVirtualSequencers().values();
        }

        // With no candidates there is nothing to check, and the parent-component scan is skipped
        // as well.
        if (virtualSequencers.isEmpty()) {
            return;
        }
        // Keys are virtual sequencer classes and values are their sub-sequencer fields;
        // OperatorVisior later removes fields from these lists as it finds assignments to them.
        Map<RfClass, List<RfField>> sequencersWithSubsequencers = new HashMap<>(); //each virtual sequencer's subsequencers


        //for each virtual sequencer get the sequencer fields contained inside it
        //check if it contains uvm sequencer classes
        for (RfClass virtualSeq : virtualSequencers) {
            //check if check already waived
            if (checkPreWaivers(virtualSeq.getFile())) {
                // A waived class never gets a map entry, so none of the later stages report it.
                continue;
            }
            //get all virtual sequencer fields
            List<RfField> allFields = virtualSeq.getFieldsWithPrefix("",
                    2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            // A class with no fields gets the same message as one whose fields hold no sequencer.
            if ((allFields == null) || allFields.isEmpty()) {
                addHit(virtualSeq,
                        "Virtual sequencer '" + virtualSeq.getName() + "' has no subsequencers!");
                continue;
            }
            checkTimeout();
            List<RfField> subSequencers = new ArrayList<>();
            //for each virtual sequencer field count all the sub-sequencers
            for (RfField candidate : allFields) {
                // Fields whose type does not resolve to a class cannot be sub-sequencers and are
                // ignored.
                RfClass candidateType = LintUtils.getClassOfField(candidate);
                if (candidateType == null) {
                    continue;
                }
                // Any field whose class derives from the sequencer base class counts as a
                // sub-sequencer.
                if (LintUtils.hasAncestor(candidateType, project.fOvmSequencer)) {
                    subSequencers.add(candidate);
                }
            }
            if (subSequencers.isEmpty()) {
                addHit(virtualSeq,
                        "Virtual sequencer '" + virtualSeq.getName() + "' has no subsequencers!");
                continue;
            }
            // Only classes with at least one sub-sequencer field get a key, so every list starts
            // non-empty.
            sequencersWithSubsequencers.put(virtualSeq, subSequencers);
        }

        // Any class in the project may be a parent component, including those the candidate search
        // left out.
        for (RfClass parentComponentCandidate : project.getAllClasses()) {
            List<RfField> allFields = parentComponentCandidate.getFields();
            if ((allFields == null) || allFields.isEmpty()) {
                continue;
            }
            checkTimeout();
            List<FieldInfo> sequencerFields = new ArrayList<>(); //virtual sequencers instantiated in build phase fields
            //get fields and check if they are in the map
            for (RfField field : allFields) {
                RfClass fieldType = LintUtils.getClassOfField(field);
                if (fieldType == null) {
                    continue;
                }
                // The map is searched with the generic class of the field's type, and FieldInfo
                // stores that same class so later lookups use the identical key.
                RfClass fieldClassType = fieldType.getGenericClass();
                List<RfField> subSequencers = sequencersWithSubsequencers.get(fieldClassType);
                // This also skips types already removed from the map because an earlier parent
                // component reported or connected them.
                if ((subSequencers == null) || subSequencers.isEmpty()) {
                    continue;
                }
                sequencerFields.add(new FieldInfo(field, fieldClassType));
            }
            // A class with no virtual sequencer fields is not a parent component and needs no
            // further work.
            if (sequencerFields.isEmpty()) {
                continue;
            }
            //check in build phase if the field is created using factory create method
            List<RfFunction> buildFun = parentComponentCandidate.getFunctionsWithPrefix(project.getBuildPhaseMethodName(),
                    1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            // Without a build phase nothing is reported here; the virtual sequencers stay in the
            // map and fall through to the final "any parent component" hit unless another class
            // handles them.
            if ((buildFun == null) || buildFun.isEmpty()) {
                continue;
            }
            //check if in build phase the sequencer is instantiated
            Collection<Object> createdSequencerFields = LintUtils.collectHids(buildFun.get(0),
                    (context) -> checkFunctionCallName(context.getHid(), sequencerFields), this);
            // The collected values are the lambda's results, a FieldInfo or null for each hid
            // visited in the first build function. checkFunctionCallName already removes matched
            // entries from sequencerFields; removeAll repeats that using record equality.
            if ((createdSequencerFields != null) && !createdSequencerFields.isEmpty()) {
                createdSequencerFields.remove(null);
                //remove the elements from the initial list
                sequencerFields.removeAll(createdSequencerFields);
            }
            //add hit for the fields that are not created with factory create method
            for (FieldInfo fieldInfo : sequencerFields) {
                // The hit is placed on the virtual sequencer class, not on the field. Removing the
                // key stops the final loop from reporting the same class again.
                addHit(fieldInfo.fieldClassType, "Virtual sequencer '"
                        + fieldInfo.fieldClassType.getFullName()
                        + "' is not correctly created in parent component '" + parentComponentCandidate.getFullName() + "'!");
                sequencersWithSubsequencers.remove(fieldInfo.fieldClassType);
            }
            // If nothing was created there are no fields to follow into the connect phase.
            if ((createdSequencerFields == null) || createdSequencerFields.isEmpty()) {
                continue;
            }
            //get connect phase
            List<RfFunction> connectFun = parentComponentCandidate.getFunctionsWithPrefix(project.getConnectPhaseMethodName(),
                    1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            // Fields created in build but with no connect phase cannot have their sub-sequencers
            // assigned, so each is reported and dropped from the map.
            if ((connectFun == null) || connectFun.isEmpty()) {
                //add hit for fields that are not correctly created
                for (Object field : createdSequencerFields) {
                    if (!(field instanceof FieldInfo)) {
                        continue;
                    }
                    FieldInfo fieldInfo = (FieldInfo) field;
                    //add hit for fields that are not correctly created
                    addHit(fieldInfo.fieldClassType, "Virtual sequencer '"
                            + fieldInfo.fieldClassType.getFullName()
                            + "' is not correctly created in parent component '"
                            + parentComponentCandidate.getFullName()
                            + "'!");
                    sequencersWithSubsequencers.remove(fieldInfo.fieldClassType);
                }
                continue;
            }
            //gather and check the field assignements in the connect phase
            OperatorVisior visitor = new OperatorVisior(createdSequencerFields, sequencersWithSubsequencers);
            // Only the first connect function is walked. The visitor removes entries from
            // createdSequencerFields and from the map's lists in place, so both hold only what is
            // still unassigned once the walk ends.
            connectFun.get(0).visitHidObject(null, visitor);
            //add hits
            Collection<Object> sequencersWithUnassignedSubsequencers = visitor.getSequencersWithUnassignedSubsequencers();
            // What remains are created fields whose class still has at least one unassigned
            // sub-sequencer; fully connected ones were removed together with their map keys.
            for (Object obj : sequencersWithUnassignedSubsequencers) {
                if (!(obj instanceof FieldInfo)) {
                    continue;
                }
                FieldInfo fieldInfo = (FieldInfo) obj;
                // The list now holds only the sub-sequencers no assignment matched. It is null if
                // the key was already removed while handling an earlier field of the same class.
                List<RfField> unassignedSubsequencers = sequencersWithSubsequencers.get(fieldInfo.fieldClassType);
                if (unassignedSubsequencers == null) {
                    continue;
                }
                // Unlike the creation hits, these hits are placed on each unassigned sub-sequencer
                // field.
                for (RfField unassignedSubsequencer : unassignedSubsequencers) {
                    //add hit
                    addHit(unassignedSubsequencer, "'" + unassignedSubsequencer.getFullName()
                            + "' subsequencer is not correctly connected in parent component '"
                            + parentComponentCandidate.getFullName() + "'!");
                }
                sequencersWithSubsequencers.remove(fieldInfo.fieldClassType);
            }
        }
        //add hits for virtual sequencers no field (with the proper parent) is created in none of the parent components
        for (RfClass sequencer : sequencersWithSubsequencers.keySet()) {
            // The keys left are virtual sequencers whose class was never reported or fully
            // connected by any parent component, including those whose only parents lack a build
            // phase.
            addHit(sequencer, "Virtual sequencer '" + sequencer.getFullName()
                    + "' is not correctly created in any parent component!");
        }
    }

    // Pairs a parent component's field with the generic class of its type, which is the map key.
    // Record equality over both parts is what removeAll relies on at both call sites.
    public record FieldInfo(RfField field, RfClass fieldClassType) {
    }

    // Walks the operators of a connect-phase function and ticks off assignments to the
    // sub-sequencers of virtual sequencer fields created in the same parent component.
    private class OperatorVisior implements IHidVisitor<RfHidOperator> {
        /**
         * The collection given by runCheck, not a copy; entries are removed as their virtual
         * sequencer becomes fully connected, and the rest are read back through
         * getSequencersWithUnassignedSubsequencers.
         */
        private Collection<Object> virtualSeqFieldsInParentComponent;
        /**
         * The check's own map; its lists and keys are changed in place here, so runCheck sees
         * those changes after the walk.
         */
        private Map<RfClass, List<RfField>> sequencersWithSubsequencers;

        public OperatorVisior(Collection<Object> foundFields, Map<RfClass, List<RfField>> sequencersWithSubsequencers) {
            super();
            this.virtualSeqFieldsInParentComponent = foundFields;
            this.sequencersWithSubsequencers = sequencersWithSubsequencers;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean visit(RfHidOperator hidOperator) {
            // Only assignments can connect a sub-sequencer; returning true keeps the walk going
            // over other operators.
            if (!hidOperator.isAssignment()) {
                return true;
            }
            IHidObject lhValue = hidOperator.getLHValue();
            // When the left side is an access, its parent hid is the element being assigned.
            if (lhValue instanceof RfHidAccess) {
                lhValue = ((RfHidAccess) lhValue).getParentHid();
            }
            RfHid assignedValue;
            // The assigned hid must resolve to an element; it is compared below with the
            // sub-sequencer fields.
            if (!(lhValue instanceof RfHid
                    && (assignedValue = (RfHid) lhValue) == (RfHid) lhValue
                    && assignedValue.getElement() != null)) {
                return true;
            }
            // The hid reached through the assigned hid's parent access is the owner, which must
            // refer to the virtual sequencer field in the parent component.
            HidAccess parentAccess = assignedValue.getParentAccess();
            RfHidAccess parentRfAccess;
            if (!(parentAccess instanceof RfHidAccess
                    && (parentRfAccess = (RfHidAccess) parentAccess) == (RfHidAccess) parentAccess)) {
                return true;
            }
            Hid parentHid = parentRfAccess.getParentHid();
            RfHid parentRfHid;
            if (!(parentHid instanceof RfHid
                    && (parentRfHid = (RfHid) parentHid) == (RfHid) parentHid
                    && parentRfHid != null)) {
                return true;
            }
            RfField assignedSubSequencer = null;
            //virtual sequencers to remove
            List<FieldInfo> virtualSeqToRemove = new ArrayList<>();
            // Example: field vseqr of class V whose list is [a, b]. An assignment to a with owner
            // vseqr shrinks the list to [b]. A later assignment to b empties it, so vseqr is
            // queued for removal and key V is dropped.
            for (Object virtualSeqFieldInParentComponentObject : virtualSeqFieldsInParentComponent) {
                FieldInfo virtualSeqFieldInParentComponent;
                if (!(virtualSeqFieldInParentComponentObject instanceof FieldInfo)) {
                    continue;
                }
                virtualSeqFieldInParentComponent = (FieldInfo) virtualSeqFieldInParentComponentObject;
                List<RfField> subSequencers = sequencersWithSubsequencers.get(virtualSeqFieldInParentComponent.fieldClassType);
                if (subSequencers == null) {
                    continue;
                }
                //check if the sub-sequencer matches one of the possible subsequencers
                for (RfField subSequencer : subSequencers) {
                    // Both conditions must hold, so assigning a sub-sequencer through some other
                    // object does not count.
                    if (virtualSeqFieldInParentComponent.field.equals(parentRfHid.getElement())
                            && subSequencer.equals(assignedValue.getElement())) {
                        assignedSubSequencer = subSequencer;
                        break;
                    }
                }
                if (assignedSubSequencer != null) {
                    //remove the assigned subsequencer
                    subSequencers.remove(assignedSubSequencer);
                }
                if (subSequencers.isEmpty()) {
                    //remove virtual sequencer
                    virtualSeqToRemove.add(virtualSeqFieldInParentComponent);
                }
            }
            // Removal waits until after the loop because the loop is still iterating over this
            // collection.
            virtualSeqFieldsInParentComponent.removeAll(virtualSeqToRemove);
            //removed entry from the sequencer with subsequencers
            for (FieldInfo fieldInfo : virtualSeqToRemove) {
                sequencersWithSubsequencers.remove(fieldInfo.fieldClassType);
            }
            if (virtualSeqFieldsInParentComponent.isEmpty()) {
                return false; //signal that no more operations in connect are necessary
            }
            return true;
        }

        /**
         * Gives the hid type this visitor handles when it is passed to visitHidObject.
         */
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        /**
         * Returns the live collection from the constructor, after the removals made during the
         * walk.
         */
        public Collection<Object> getSequencersWithUnassignedSubsequencers() {
            return virtualSeqFieldsInParentComponent;
        }
    }

    // A class counts as waived when the project waivers accept its file's parser path for this
    // check; a class with no file is never waived.
    private boolean checkPreWaivers(RfFileDef fileDef) {
        if (fileDef == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
    }

    @Override
    public boolean shouldPrintWarningMessage() {
        return true;
    }

    // Lambda body for LintUtils.collectHids: it returns the FieldInfo whose class a 'create' call
    // builds, or null. It matches a function named 'create' declared in a class, whose parent hid
    // is named 'type_id' and whose grandparent hid carries the class's simple name. For a class
    // named V, the chain V, type_id, create matches the first FieldInfo of class V.
    private FieldInfo checkFunctionCallName(RfHid hid, List<FieldInfo> searchedFieldsInfo) {
        IRfNamedElement element = hid.getElement();
        if (!(element instanceof RfFunction)) {
            return null;
        }
        //function call is 'create'
        if (!element.getName().equals("create")) {
            return null;
        }
        //function scope is class
        IRfScopeElement enclosingScope = element.getEnclosingScope();
        // Only a 'create' declared inside a class is accepted; a free function with that name is
        // ignored.
        if (enclosingScope == null || !(enclosingScope instanceof RfClass)) {
            return null;
        }
        Hid typeIDHid = hid.getParentHid();
        if (typeIDHid == null || !typeIDHid.getName().equals("type_id")) {
            return null;
        }
        Hid parentHid = typeIDHid.getParentHid();
        RfHid virtualSeqHid;
        if ((parentHid instanceof RfHid) && (virtualSeqHid = (RfHid) parentHid) == (RfHid) parentHid) {
            for (FieldInfo searchedFieldInfo : searchedFieldsInfo) {
                //the type_id belongs to one of the searched virtual sequencer types
                if (virtualSeqHid.getName().equals(searchedFieldInfo.fieldClassType.getName())) {
                    // The matched entry is removed so that each create call satisfies only one
                    // field: two fields of class V need two such calls. Returning right after the
                    // removal means the loop never continues over the changed list.
                    searchedFieldsInfo.remove(searchedFieldInfo);
                    return searchedFieldInfo;
                }
            }
        }
        return null;
    }
}
