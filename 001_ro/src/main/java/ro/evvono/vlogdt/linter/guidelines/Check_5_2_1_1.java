/*
 * Reports factory override calls whose override type does not derive from the original type, and
 * also reports type names in those calls that cannot be resolved. runCheck gets a map from
 * reportTimeouts that links each override method to a function that pulls the call's arguments out
 * of an access. It then walks every function and task outside pre-waived files with one shared
 * visitor. The visitor matches call sites against that map and turns the first two extracted
 * arguments into RfClass values through getClassForArgument. It reports a hit when the override
 * class is not a subclass of the original class.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("16.1.19")
@CheckID("XVM.5.2.1.1")
@CheckName("XVM.5.2.1.1")
@CheckLabel(labels = {RuleLabel.FACTORY_OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Factory override methods must use compatible override types")
@CheckDescription("Override type must inherit from original type when used in factory override methods: "
    + "set_type_override*() and set_inst_override*()."
    + "\n\nCheck supports pre-waiving.")
public class Check_5_2_1_1 extends AbstractOverrideMethodCheck {

    public Check_5_2_1_1(OVMProject xProject, OVMComplianceCategory category) {
        super(xProject, category);
    }

    @Override
    public void runCheck() {
        // The map keys are the override methods, and each value extracts the argument list from a
        // call's access; a null map ends the check before any walking, with no hits.
        Map<RfFunction, Function<RfHidAccessArgs, List<IHidObject>>> overrideMethodsMap = reportTimeouts();
        if (overrideMethodsMap == null) {
            return;
        }
        // Functions and tasks are gathered into one list so that both kinds of subroutine body are
        // scanned for override calls.
        List<RfNamedElement> allFunctions = new ArrayList<>();
        allFunctions.addAll(project.getAllFunctions());
        allFunctions.addAll(project.getAllTasks());
        
        // The anonymous visitor declares no fields of its own and is reused for every walk below;
        // the enclosing scope it needs comes from the inherited holder field.
        IHidVisitor<IHidObject> visitor = new RfHidVisitor() {
            @Override
            public boolean visit(IHidObject object) {
                // The cast assumes every visited object is an RfHid; a call counts only when its
                // resolved element is a key of the override map, otherwise the walk just
                // continues.
                RfHid holder = (RfHid) object;
                IRfNamedElement element = holder.getElement();
                Function<RfHidAccessArgs, List<IHidObject>> list = overrideMethodsMap.get(element);
                if (list == null) {
                    return true;
                }

                // The timeout check runs only for matched override calls, not for every visited
                // object.
                checkTimeout();
                if (!holder.hasAccesses()) {
                    return true;
                }
                // The enclosing scope is only available when the visitor's current holder is an
                // RfHidHolder; it is needed to resolve type names given as text, so other holders
                // are skipped.
                if (!(this.holder instanceof RfHidHolder)) {
                    return true;
                }
                IRfScopeElement enclosingScope = ((RfHidHolder) this.holder).getScope();

                // Each access is checked on its own, so one call chain can produce several hits;
                // accesses without argument values are skipped before the extractor runs.
                for (HidAccess access : holder.getAccesses()) {
                    if (access instanceof RfHidAccessArgs) {
                        List<? extends IHidObject> argumentValues = ((RfHidAccessArgs) access).getArgumentValues();
                        if ((argumentValues == null) || argumentValues.isEmpty()) {
                            continue;
                        }
                        // Index 0 of the extracted list is read as the original type and index 1
                        // as the override type; if either is unresolved, the pair is skipped here,
                        // though getClassForArgument may already have reported an unknown name.
                        List<IHidObject> arguments = list.apply((RfHidAccessArgs)access);
                        RfClass originalClass = getClassForArgument(arguments.get(0), enclosingScope, access);
                        if (originalClass == null) {
                            continue;
                        }
                        RfClass overrideClass = getClassForArgument(arguments.get(1), enclosingScope, access);
                        if (overrideClass == null) {
                            continue;
                        }
                        // Example: with original base_drv and override my_drv, where my_drv
                        // extends base_drv, the call passes; with the two swapped, the message
                        // names my_drv as original and base_drv as override, each by getFullName,
                        // and is placed at the call's occurrence.
                        if (!overrideClass.isSubClass(originalClass)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Override type '").append(overrideClass.getFullName());
                            sb.append("' is not compatible with original type '");
                            sb.append(originalClass.getFullName()).append("'!");

                            addHit(parserPath, ((RfHidAccessArgs)access).getOccurrence(), sb.toString());
                        }
                    }
                }
                return true;
            }
            /**
             * translate a native object into corresponding RfClass if could  
             */
            private RfClass getClassForArgument(IHidObject arg, IRfScopeElement enclosingScope, HidAccess access) {
                // Three argument shapes are handled: a direct reference to a class, an operator
                // whose single right-hand value has a parent chain reaching a class, and an
                // operator whose single right-hand value is an implicit name looked up from the
                // enclosing scope; anything else gives null.
                if (arg instanceof RfHid) {
                    IRfNamedElement element = ((RfHid)arg).getElement();
                    if (element instanceof RfClass) {
                        return (RfClass) element;
                    }
                }
                if (arg instanceof RfHidOperator) {
                    ListContainer<IHidObject> rhValues = ((RfHidOperator)arg).getRHValues();
                    // Only an operator with exactly one right-hand value is examined; zero or
                    // several values fall through to null.
                    if ((rhValues != null) && (rhValues.size() == 1)) {
                        IHidObject parameter = rhValues.get(0);
                        IHid parentAccess = null;
                        if (parameter instanceof IHid) {
                            parentAccess = ((IHid)parameter).getParentHid();
                        } else if (parameter instanceof RfHidAccessArgs) {
                            parentAccess = ((RfHidAccessArgs)parameter).getParentHid();
                        } else {
                            return null;
                        }
                        // When a parent exists, the chain is climbed to the first element that is
                        // a class; if the top is reached without one, null is returned and name
                        // lookup is not tried.
                        if (parentAccess != null) {
                            while (parentAccess != null) {
                                if (parentAccess.getElement() instanceof RfClass) {
                                    return (RfClass)parentAccess.getElement();
                                }
                                parentAccess = parentAccess.getParentHid();
                            }
                            return null;
                        }
                        //try to resolve the argument by name from the enclosing scope
                        String argument = null;
                        // Name lookup is reached only for a value without a parent, and only when
                        // that value is an implicit name.
                        if (rhValues.get(0) instanceof RfHidImplicit) {
                            argument = ((RfHidImplicit)rhValues.get(0)).getName();
                            // A name that contains a quote is taken to be wrapped in quotes and
                            // loses its first and last characters, so a quoted drv becomes drv.
                            if (argument.contains("\"")) {
                                argument = argument.substring(1, argument.length() - 1);                                
                            }
                            // The cast assumes the holder's scope is an RfNamedElement.
                            RfNamedElement scope = (RfNamedElement)enclosingScope;
                            IRfNamedElement result = null;
                            // Splitting on :: gives the name's segments, and the last segment is
                            // the type name that is looked up.
                            String string[] = DVTStringUtil.split(DVTStringUtil.doubleColonPattern, argument);
                            if (string.length > 0) {
                                String prefix = string[string.length - 1];
                                // An unqualified name is tried as a class visible from the
                                // enclosing scope first, then as a type alias there.
                                if (string.length == 1) {
                                    result = scope.getClassWithPrefix(prefix, 1, 3);
                                    if (result == null) {
                                        result = scope.getTypeAliasWithPrefix(prefix, 1, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);                                   
                                    }
                                } else if (string.length > 1) {
                                    // A qualified name such as pkg::drv, split into [pkg, drv],
                                    // finds package pkg from the scope and class drv inside it;
                                    // with more segments only the first and last are used, and if
                                    // that fails an alias named by the last segment is sought in
                                    // the enclosing scope.
                                    RfPackage classScope = scope.getPackageWithPrefix(string[0], 1);
                                    if (classScope != null) {
                                        result = classScope.getClassWithPrefix(prefix, 1, 1);
                                    }
                                    if (result == null) {
                                        result = scope.getTypeAliasWithPrefix(prefix, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);                                   
                                    }
                                }
                            }
                            // An unresolved name becomes its own hit at the call's occurrence;
                            // returning null then makes the caller skip the pair.
                            if (result == null) {
                                addHit(parserPath, ((RfHidAccessArgs)access).getOccurrence(),
                                    "Type '" + argument + "' could not be found!");
                                return null;
                            }
                            // An alias is replaced by its associated type, and if that type is not
                            // a class the method returns null.
                            if (result instanceof RfTypeAlias) {
                                //if we have an alias, attempt do solve the actual type
                                result = ((RfTypeAlias)result).getAssociatedType();
                            }
                            if (result instanceof RfClass) {
                                return (RfClass)result;
                            }
                        }
                    }
                }
                return null;
            }
        };
        for (RfNamedElement function : allFunctions) {
            // Waivers are checked per function through its file, so waiving one file drops only
            // the functions declared in it.
            if (checkPreWaivers(function.getFile())) {
                continue;
            }
            function.visitHidObject(null, visitor);
        }
    }
    
    /**
     * check if this file is pre-waived
     */
    private boolean checkPreWaivers(RfFileDef fileDef) {
        // A function without a file cannot be pre-waived, so it is still checked.
        if (fileDef == null) {
            return false;
        }
        //check for pre-waivers
        return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
    }
}
