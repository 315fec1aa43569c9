/*
 * Reports factory override calls that can run after a factory create call, following calls
 * depth-first from each component's build-phase method. runCheck resolves the library registry,
 * wrapper, factory and component classes and the set of override methods, then starts one walk per
 * non-waived component. collectRecursivelyOverrideCalls scans each function body with
 * LocalHidVisitor, which records every non-predefined call keyed by its source position. It
 * recurses into those calls in file, line and offset order while building a readable call stack.
 * The first create call reached sets a flag shared by the whole walk, and any override reached
 * after it is reported with both stacks.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.utils.Utils;

@CheckVersion("17.1.9")
@CheckID("XVM.5.2.1.2")
@CheckName("XVM.5.2.1.2")
@CheckLabel(labels = {RuleLabel.FACTORY_OVERRIDE, RuleLabel.METHOD, RuleLabel.FACTORY_CREATE, RuleLabel.VERIFICATION})
@CheckTitle("Factory overrides must be called before any create call")
@CheckDescription("Factory overrides must be called before any create call, otherwise the override "
    + "will not have any effect on the created instance."
    + "\n\nCheck supports pre-waiving.")
@CheckReapplyDisable()
public class Check_5_2_1_2 extends AbstractOverrideMethodCheck {

    public Check_5_2_1_2(OVMProject xProject, OVMComplianceCategory category) {
        super(xProject, category);
    }

    // These method names count as create calls only when declared in a subclass of the library
    // factory class; see isCreateFunction.
    private static final Set<String> FACTORY_CREATE_FUNCTION_NAMES;

    static {
        FACTORY_CREATE_FUNCTION_NAMES = new HashSet<>();
        FACTORY_CREATE_FUNCTION_NAMES.add("create_object_by_type");
        FACTORY_CREATE_FUNCTION_NAMES.add("create_object_by_name");
        FACTORY_CREATE_FUNCTION_NAMES.add("create_component_by_type");
        FACTORY_CREATE_FUNCTION_NAMES.add("create_component_by_name");
    }

    // These library classes are resolved at the start of runCheck, and isCreateFunction tests
    // enclosing classes against them, so they must be set before any walk.
    private RfClass objectRegistryClass;
    private RfClass componentRegistryClass;
    private RfClass objectWrapperClass;
    private RfClass factoryClass;
    private RfClass componentClass;
    // This set is consulted both to recognize override calls and to let those library calls
    // through the library-function filter.
    private Set<RfFunction> overrideMethods;

    // Holds the stack text captured when a walk reaches its first create call; it is repeated in
    // every later hit of that walk, and later create calls in the same walk do not replace it.
    private String createStackString;
    
    // Orders recorded calls by file, then line, then offset, which gives source order within a
    // file. Example: calls at (f, 5, 30) and (f, 5, 12) compare as 30 - 12 = 18, so the one at
    // offset 12 comes first; calls in different files follow ParserPath.compareTo.
    private static final Comparator<Map.Entry<FileLineCall, RfFunction>> MAP_ENTRY_COMPARATOR = (e1, e2) -> {
        FileLineCall flc1 = e1.getKey();
        FileLineCall flc2 = e2.getKey();
        if (flc1.getFile().equals(flc2.getFile())) {
            if (flc1.getLine() == flc2.getLine()) {
                return flc1.getOffset() - flc2.getOffset();
            } else {
                return flc1.getLine() - flc2.getLine();
            }
        } else {
            return flc1.getFile().compareTo(flc2.getFile());
        }
    };

    @Override
    public void runCheck() {
        // Each class is looked up by a qualified name made of the library-prefixed package name
        // and the library-prefixed class name, joined by ::.
        objectRegistryClass = project.getRfProject().getClass(
            OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(),
                "_pkg") + "::" + OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(), "_object_registry"), true);
        componentRegistryClass = project.getRfProject().getClass(
            OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(),
                "_pkg") + "::" + OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(), "_component_registry"), true);
        objectWrapperClass = project.getRfProject().getClass(
            OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(),
                "_pkg") + "::" + OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(), "_object_wrapper"), true);
        factoryClass = project.getRfProject().getClass(
            OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(),
                "_pkg") + "::" + OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(), "_factory"), true);
        componentClass = project.fOvmComponent;

        // All five classes are needed by isCreateFunction, so the check does nothing when any of
        // them is missing.
        if ((objectRegistryClass == null) || (componentRegistryClass == null)
            || (objectWrapperClass == null) || (factoryClass == null) || (componentClass == null)
            ) {
            return;
        }
        
        // A null set means a needed override method or class was not found, and no component is
        // walked.
        overrideMethods = getOverrideMethods();
        if (overrideMethods == null) {
            return;
        }
        String xvmBuildPhaseMethodName = project.getBuildPhaseMethodName();

        checkTimeout();
        //iterate over all components, except pre-waived ones
        for (RfNamedElement clazz : project.getAllComponents().values()) {

            // Components without a file, or in a pre-waived file, are skipped.
            RfFileDef file = clazz.getFile();
            if ((file == null) || project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
                continue;
            }
            checkTimeout();
            
            // Only a build-phase method declared locally in the component starts a walk; a
            // component without one is skipped.
            RfFunction buildPhaseFunction = clazz.getLocalFunction(xvmBuildPhaseMethodName);
            if (buildPhaseFunction == null) {
                continue;
            }
            
            // Each component gets a fresh visited set, an empty stack and a one-element flag
            // array; the array lets every recursion level share and update the same create-found
            // flag. The root has no call site, so fileLineCall is null and callIndex starts at 0.
            Set<RfFunction> visited = new HashSet<>();
            collectRecursivelyOverrideCalls(buildPhaseFunction, new ArrayDeque<>(), null, 0, visited, new boolean[1]);
        }
    }

    /**
     * Walks the calls made by the given function and reports override calls
     * made after a create call.
     */
    private void collectRecursivelyOverrideCalls(RfFunction function, Deque<String> functionCallStack, FileLineCall fileLineCall, int callIndex, Set<RfFunction> visited, boolean[] createFound) {
        // Create and override functions are recognized before anything else and both return here,
        // so neither is ever descended into.
        if (isCreateFunction(function)) {
            //we found a create function, return here
            if (!createFound[0]) {
                createFound[0] = true;
                this.createStackString = getStringFromStack(functionCallStack);
            }
            return;
        } else if (overrideMethods.contains(function)) {
            //we found an override functions, check if a create function was found before; break here
            if (!createFound[0]) {
                return;
            }
            //did we found a create function, check if we need to create a hit
            if (fileLineCall != null) {
                StringBuilder msg = new StringBuilder();
                msg.append("override() is called after create()!");
                msg.append("\n\nOverride() stack:\n").append(getStringFromStack(functionCallStack));
                msg.append("\n\nCreate() stack:\n").append(this.createStackString);
                addHit(fileLineCall.getFile(), fileLineCall.getLine(), msg.toString(), null);
            }
            return;
        }
        // Null or predefined functions have no body to walk.
        if (function == null || function.isPredefined()) {
            return;
        }
        if (function != null && !function.isPredefined()) {
            // visited holds only the functions on the current path, because each is removed again
            // when its branch ends; this cuts recursion cycles while still letting a function
            // reached by a different path be walked again.
            if (visited.contains(function)) {
                return;
            }
            visited.add(function);

            RfFileDef functionFile = function.getFile();
            // Bodies in pre-waived files are not entered, so calls made only from those bodies are
            // never seen.
            if ((functionFile!= null) && project.getProjectWaivers().isPathWaived(functionFile.getParserPath(), this)) {
                return;
            }

            //inspect this function for additional calls
            LocalHidVisitor visitor = new LocalHidVisitor();
            function.visitHidObject(project.getRfProject(), visitor);

            // The entries come back sorted by position, so calls in one body are followed in
            // source order, and the shared flag reflects creates made earlier in that order.
            List<Map.Entry<FileLineCall, RfFunction>> functionsToBeChecked = visitor.getFunctionsToBeChecked();
            for (Map.Entry<FileLineCall, RfFunction> entry : functionsToBeChecked) {
                RfFunction calledFunction = entry.getValue();
                FileLineCall fileLine = entry.getKey();
                
                //skip library functions other than create and override methods
                if (project.isOVMElement(calledFunction)
                    && !isCreateFunction(calledFunction)
                    && !overrideMethods.contains(calledFunction)) {
                    continue;
                }

                // Each stack line holds the depth index, a link to the calling function, the
                // called expression, and a link showing the call's short file name and line.
                String currentCall =
                    callIndex + ": " + getElementLink(function) + "()" + " - calls " + fileLine.getMethodCall() + "()"
                        + " in " +
                        createLink(Utils.getInstance().getShortFileName(fileLine
                            .getFile().path) + ":" + fileLine.getLine(),
                            fileLine.getFile().path, fileLine.getLine());
                // The entry is pushed before recursing and popped after, so the deque always
                // mirrors the current call path when a hit or create stack is captured.
                functionCallStack.addLast(currentCall);
                collectRecursivelyOverrideCalls(calledFunction, functionCallStack, fileLine,
                    callIndex + 1, visited, createFound);
                functionCallStack.removeLast();
            }
            visited.remove(function);
        }
    }

    private String getStringFromStack(Deque<String> queue) {
        return DVTStringUtil.join(queue, "\n");
    }

    // A function counts as a create call only when declared in a class, and only by name paired
    // with an ancestor: create in registry subclasses, create_component in component subclasses,
    // create_object in object wrapper subclasses, and the FACTORY_CREATE_FUNCTION_NAMES in factory
    // subclasses.
    private boolean isCreateFunction(RfFunction function) {
        String functionName = function.getName();
        RfNamedElement enclosingScope = function.getEnclosingScope();
        if (!(enclosingScope instanceof RfClass)) {
            return false;
        }
        RfClass enclosingClass = (RfClass)enclosingScope;
        
        //check "create" functions for OBJECT_REGISTRY
        if (functionName.equals("create")
            && (LintUtils.hasAncestor(enclosingClass, objectRegistryClass)
                || LintUtils.hasAncestor(enclosingClass, componentRegistryClass))) {
            return true;
        }
        //create_component function
        if (functionName.equals("create_component") 
            && LintUtils.hasAncestor(enclosingClass, componentClass)) {
            return true;
        }
        //create_object function
        if (functionName.equals("create_object")
            && LintUtils.hasAncestor(enclosingClass, objectWrapperClass)) {
            return true;
        }
        if (//function names 
            FACTORY_CREATE_FUNCTION_NAMES.contains(functionName)
            //enclosing class is subclass of OVM-FACTORY class
            && LintUtils.hasAncestor(enclosingClass, factoryClass)) {
            return true;
        }
        return false;
    }

    /**
     * get all override method
     */
    private Set<RfFunction> getOverrideMethods() {
        // This local set shadows the field; runCheck assigns the returned value to the field.
        Set<RfFunction> overrideMethods = new HashSet<>();

        // Without the library package there is nothing to resolve, so null is returned and the
        // check is skipped.
        RfPackage xvmPackage = onElement();
        if (xvmPackage == null) {
            return null;
        }

        Map<RfFunction, Function<RfHidAccessArgs, List<IHidObject>>> factoryOverride = reportTimeouts();
        if (factoryOverride == null) {
            return null;
        }
        // The keys of the override map from reportTimeouts seed the set.
        overrideMethods.addAll(factoryOverride.keySet());

        RfFunction xvmMethod = null;
        RfClass xvmClass = null;

        // set_type_override and set_inst_override of the component registry class are added as
        // well; if the class or either method is not found, the whole result is null.
        xvmClass = findRegistryClass(xvmPackage, "_component_registry");
        if (xvmClass == null) {
            return null;
        }
        xvmMethod = findOverrideFunction(xvmClass, "set_type_override");
        if (xvmMethod == null) {
            return null;
        }
        overrideMethods.add(xvmMethod);

        xvmMethod = findOverrideFunction(xvmClass, "set_inst_override");
        if (xvmMethod == null) {
            return null;
        }
        overrideMethods.add(xvmMethod);

        return overrideMethods;
    }

    /**
     * keeps the full information about the occurrence of a method call
     */
    private static final class FileLineCall {
        ParserPath file;
        int line;
        int offset;
        String methodCall;

        public FileLineCall(ParserPath parserPath, int line, int offset, String methodCall) {
            this.file = parserPath;
            this.line = line;
            this.offset = offset;
            this.methodCall = methodCall;
        }

        public ParserPath getFile() {
            return file;
        }

        public int getLine() {
            return line;
        }

        public int getOffset() {
            return offset;
        }

        public String getMethodCall() {
            return methodCall;
        }

        /**
         * Equality and hashing cover all four fields, so two records with the same file, line,
         * offset and text collapse to one map entry.
         */
        @Override
        public int hashCode() {
            return Objects.hash(file, line, offset, methodCall);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            FileLineCall other = (FileLineCall) obj;
            if (line != other.line)
                return false;
            if (offset != other.offset)
                return false;
            if (!Objects.equals(file, other.file))
                return false;
            if (!Objects.equals(methodCall, other.methodCall))
                return false;
            return true;
        }
    }

    // Collects the calls found in one function body; collectRecursivelyOverrideCalls creates a new
    // instance for each function it walks.
    private final class LocalHidVisitor implements IHidVisitor<RfHid> {
        private ParserPath parserPath;
        /**
         * Keyed by call site, so visiting the same site again overwrites the entry instead of
         * duplicating it.
         */
        private Map<FileLineCall, RfFunction> functionsToBeChecked = new LinkedHashMap<>();

        /**
         * Returns a new list of the entries in MAP_ENTRY_COMPARATOR order, whatever the insertion
         * order was.
         */
        public List<Map.Entry<FileLineCall, RfFunction>> getFunctionsToBeChecked() {
            return functionsToBeChecked.entrySet().stream()
                .sorted(MAP_ENTRY_COMPARATOR).collect(Collectors.toList());
        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            // Recorded calls carry whatever path was last set here.
            this.parserPath = parserPath;
        }

        @Override
        public boolean visit(RfHid holder) {
            // Only method calls to non-predefined functions are recorded; everything else is
            // passed over, and returning true keeps the walk going into nested objects.
            if (!holder.isMethodCall(false)) {
                return true;
            }
            IRfNamedElement element = holder.getElement();
            if (!(element instanceof RfFunction) || element.isPredefined()) {
                return true;
            }
            RfFunction calledFunction = (RfFunction) element;
            // One holder can yield several MethodCall occurrences; each becomes its own entry, all
            // pointing at the same called function and sharing the holder's text form.
            List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(holder);
            if ((methodCalls == null) || methodCalls.isEmpty()) {
                return true;
            }
            
            //put the found method calls in the map; this map is sorted after visiting
            for (MethodCall methodCall : methodCalls) {
                functionsToBeChecked.put(new FileLineCall(parserPath,
                    methodCall.occurrence.getLine(),
                    methodCall.occurrence.getOffset(),
                    HidUtils.toNiceString(holder)),
                    calledFunction);
            }
            return true;
        }

        public Class<RfHid> getType() {
            return RfHid.class;
        }
    }
}
