/*
 * Reports a project-level violation when the project has at least two agent subclasses but either
 * no sequence subclass or no qualifying start() call on a sequence. runCheck first requires the
 * agent, sequence and sequence item library classes cached on the project, then resolves a
 * sequence base class, and finally walks all hid objects with the inner StartCallVisitor. The
 * visitor shares the startCalled flag with runCheck: it sets the flag on a start() call whose
 * target class passes LintUtils.isParentSpecializedWithout, and runCheck reads and resets it
 * afterwards. When a start() call was expanded from a library macro, the visitor looks in the
 * enclosing scope for a $cast and takes the target class from its source_exp argument instead.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.25")
@CheckID("R.1263")
@CheckName("R.1263")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.VIRTUAL_SEQUENCE, RuleLabel.AGENT, RuleLabel.VERIFICATION})
@CheckTitle("Use a virtual sequence to coordinate the behavior of multiple agents")
@CheckDescription("If there are at least 2 agents then there must be a virtual sequence to coordinate the behavior of those agents.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "class agent_class_1 extends xvm_agent;\n"
		+ "endclass\n"
		+ "\n"
		+ "class agent_class_2 extends xvm_agent;\n"
		+ "endclass\n"
		+ "\n"
		+ "class sequence_class extends xvm_sequence;  // allowed\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1263 extends OVMComplianceCheck {

    // Resolved once per run after the agent count passes; the visitor uses it to recognise start()
    // calls whose real target may come from a macro expansion.
    private RfClass sequenceBaseClass;
    // Written only by StartCallVisitor and read by runCheck after the walk; runCheck resets it to
    // false, and once true the visitor stops at the next hid.
    private boolean startCalled;

    public Check_R_1263(OVMProject project, OVMComplianceCategory type) {
        super(project, type);
    }

    @Override
    public void runCheck() {
        // Built from the project's library kind; this prefix is used only in the not-found
        // messages below.
        String pkgName = OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg");
        // The three library classes are checked in a fixed order and the first missing one ends
        // the run with a single location-less hit.
        if (project.agentClass == null) {
            addHit((VlogMacroInfo) null, "Class '" + pkgName + "::" + OVMUtils.withMethodologyPrefix(project.getLibraryKind(),
                    "_agent") + "' not found!");
            return;
        }
        if (project.sequenceClass == null) {
            addHit((VlogMacroInfo) null, "Class '" + pkgName + "::" + OVMUtils.withMethodologyPrefix(project.getLibraryKind(),
                    "_sequence") + "' not found!");
            return;
        }
        if (project.sequenceItemClass == null) {
            addHit((VlogMacroInfo) null, "Class '" + pkgName + "::" + OVMUtils.withMethodologyPrefix(project.getLibraryKind(),
                    "_sequence_item") + "' not found!");
            return;
        }

        // skip if there are less than 2 agents
        if (project.getAllXVMSubClasses(project.agentClass).size() < 2) return;

        // Same prefix scheme as pkgName, giving the package-qualified name of the sequence base
        // class.
        String sequenceBase = OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::"
                + OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_sequence_base");

        sequenceBaseClass = project.getRfProject().getClass(sequenceBase, true);
        if (sequenceBaseClass == null) {
            // Falls back to the sequence class itself, so the ancestor test in the visitor still
            // has a class to compare against.
            sequenceBaseClass = project.sequenceClass;
        }

        // report a violation if there is no virtual sequence class
        if (project.getAllXVMSubClasses(project.sequenceClass).isEmpty()) {
            // Only the existence of a sequence subclass is tested here; whether a virtual sequence
            // is used is decided later, per start() call.
            addHit((VlogMacroInfo) null, "There must be a virtual sequence defined when there are more than 2 agent classes!");
            return;
        }

        // visit all the hids to check if the sequence start() task is used
        StartCallVisitor startCallVisitor = new StartCallVisitor();
        // The visitor writes startCalled as it goes, so the flag must be read only after this call
        // returns.
        project.getRfProject().visitHidObject(null, startCallVisitor);

        if (startCalled) {
            // Without this reset a later run on the same instance would see true at once, stop at
            // the first hid and never report.
            startCalled = false;
        } else {
            addHit((VlogMacroInfo) null, "There must be a virtual sequence started when there are more than 2 agent classes!");
        }
    }

    // Non-static inner class so it can read project, sequenceBaseClass and startCalled of the
    // enclosing check and call its checkTimeout.
    class StartCallVisitor extends RfHidVisitor {

        /**
         * Returns true to keep visiting; a match only sets startCalled, and the next visit returns
         * false.
         */
        public boolean visitHid(RfHid hid) {
            // stop visiting once a virtual sequence start() call was found
            if (startCalled) return false;

            Check_R_1263.this.checkTimeout();
            // Only method-call hids can be start() calls; anything else is passed over without
            // further work.
            if (!hid.isMethodCall(false)) return true;

            // The holder's scope gives the file used for the library-file exclusion and waiver
            // tests below.
            RfHidHolder hidHolder = (RfHidHolder) holder;
            RfNamedElement enclosingScope = (RfNamedElement) hidHolder.getScope();
            if (enclosingScope == null || enclosingScope.getFile() == null) return true;

            // skip if the file is excluded
            if (project.isOVMFile(enclosingScope.getFile().getName())) return true;

            // skip if the file is pre-waived
            if (isFilePreWaived(enclosingScope.getFile())) return true;

            // check if 'start' is called
            IRfNamedElement element = hid.getElement();
            // ignore if it's not a function
            if (!(element instanceof RfFunction)) return true;
            // ignore if it's not 'start()'
            if (!"start".equals(element.getName())) return true;

            // get the hid class from which start() is called
            Hid parentHid = hid.getParentHid();
            // A start() call whose parent hid is missing or is not a field cannot yield a class
            // and is skipped.
            if (parentHid == null) return true;
            IRfNamedElement parentHidElement = parentHid.getElement();
            if (!(parentHidElement instanceof RfField)) return true;

            // get the class of the owner
            RfField safeField = (RfField) parentHidElement;
            // The field's declared class is the candidate sequence; it may be replaced below when
            // the call comes from a library macro.
            RfClass fieldClass = LintUtils.getClassOfField(safeField);

            IReparseInfo reparseInfo = hid.getReparseInfo();
            // check if is from a macro
            if (reparseInfo instanceof ReparseInfo && LintUtils.hasAncestor(fieldClass, sequenceBaseClass)) {
                ReparseInfo vlogReparseInfo = (ReparseInfo) reparseInfo;
                // Only when the reparse stack lies in a library file is the call treated as
                // macro-generated, and the real sequence is then looked up one scope further out.
                if (project.isReparseStackInOVMFile(vlogReparseInfo)) {
                    // Moves from the call's scope to its enclosing scope, whose hid objects are
                    // searched for a $cast.
                    enclosingScope = enclosingScope.getEnclosingScope();
                    if (enclosingScope == null) return true;
                    hidHolder = enclosingScope.getHidHolder();
                    if (hidHolder == null) return true;

                    // Hid objects of that scope grouped by parser path; each group is scanned on
                    // its own.
                    Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap = hidHolder.getHidObjectsMap();

                    if (hidObjectsMap == null) return true;

                    // iterate over the map
                    for (Map.Entry<ParserPath, ListContainer<IHidObject>> entry : hidObjectsMap.entrySet()) {
                        ListContainer<IHidObject> poolListContainer = entry.getValue();
                        // An empty or null list skips only this entry.
                        if (poolListContainer == null || poolListContainer.isEmpty()) continue;
                        // Within one group the first $cast that has method calls decides; a $cast
                        // without calls is passed over and the next object tried.
                        for (IHidObject childHidObject : poolListContainer) {
                            if (childHidObject instanceof RfHid && "$cast".equals(((RfHid) childHidObject).getName())) {
                                List<MethodCall> castList = MethodCallUtils.getMethodCalls((RfHid) childHidObject);
                                if (castList == null || castList.isEmpty()) continue;
                                // only the first call with arguments and its first source_exp argument are used
                                for (MethodCall call : castList) {
                                    // Calls without raw argument values are skipped; because of
                                    // the break after the argument loop, the first call that has
                                    // them is the only one read.
                                    if(call.argumentValuesMapRaw== null){
                                        continue;
                                    }
                                    for (Map.Entry<IRfFieldElement, IHidObject> arg : call.argumentValuesMapRaw.entrySet()) {
                                        IRfNamedElement arrayKey = arg.getKey();
                                        IHidObject argValue = arg.getValue();
                                        // Only the argument named source_exp matters; every other
                                        // argument is skipped.
                                        if (!"source_exp".equals(arrayKey.getName())) {
                                            continue;
                                        }
                                        // When source_exp is a field reference its class becomes
                                        // the candidate; otherwise fieldClass keeps its earlier
                                        // value, and with several groups the last matching group
                                        // wins.
                                        if (argValue instanceof RfHid
                                                && ((RfHid) argValue).getElement() instanceof RfField) {
                                            fieldClass = LintUtils.getClassOfField((RfField) ((RfHid) argValue).getElement());
                                        }
                                        // Stops after the first source_exp, whether or not it was
                                        // a usable field reference.
                                        break;
                                    }
                                    break;
                                }
                                // only the first $cast with method calls of each entry is used
                                break;
                            }
                        }
                    }
                }
            }

            //check if the field class is a virtual sequence
            if(fieldClass!=null) {
                // A null fieldClass never sets the flag; otherwise the result of
                // isParentSpecializedWithout against the sequence and sequence item classes alone
                // decides whether this call counts.
                boolean isClassVirtualSequence = LintUtils.isParentSpecializedWithout(fieldClass, project.sequenceClass, project.sequenceItemClass);
                if (isClassVirtualSequence) {
                    startCalled = true;
                }
            }

            return true;
        }

        @Override
        public boolean visit(IHidObject object) {
            // Routes each visited object to visitHid by casting it to RfHid.
            return visitHid((RfHid) object);
        }
    }


    /**
     * Checks if the file is pre-waived
     *
     * @param file the file to check, may be null
     * @return true if the file is pre-waived
     */
    private boolean isFilePreWaived(RfFileDef file) {
        // A missing file is never treated as waived; otherwise the waiver is looked up by the
        // file's parser path, so waiving a file drops every start() call inside it.
        if (file == null) return false;
        // get the parser path of the file
        ParserPath fileParserPath = file.getParserPath();

        // check if the file is pre-waived
        return project.getProjectWaivers().isPathWaived(fileParserPath, this);
    }
}
