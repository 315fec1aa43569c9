/*
 * Reports calls to the library's report-fatal methods that are reachable from a component class's
 * build phase method, whether made directly or through a chain of user functions. runCheck starts
 * at the component base class and walks it and its subclasses depth first. For each checked class,
 * a FunctionHidVisitor scans the build phase body and recurses into each user function it calls,
 * sharing one stack of caller frames. When a call matches a name set up in initParameters, the
 * current stack is copied into a map keyed by call site, keeping the shortest stack seen.
 * applyHits then turns each map entry into one hit with a numbered call-stack message.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.utils.Utils;

@CheckVersion("25.3.22")
@CheckID("R.1407")
@CheckName("R.1407")
@CheckLabel(labels={RuleLabel.MESSAGING, RuleLabel.METHOD, RuleLabel.BUILD_PHASE, RuleLabel.VERIFICATION})
@CheckTitle("Do not use xvm_report_fatal method during build phase")
@CheckDescription("Do not use xvm_report_fatal method during build phase because it automatically causes a fatal error before entering run phase,\n" +
                         "therefore, any further build errors would be hidden.\nUse xvm_report_error instead, as it allows phases after "
                         + "the build phase to continue.\n" + "\nExample:\n" +
                             "virtual function void build_phase(uvm_phase phase);\n" +
                             "  super.build_phase(phase);\n"+
                             "    uvm_report_fatal(\"ID\", \"error\"); // Not allowed\n" +
                             "    call_uvm_report_fatal();\n" +
                             "  endfunction : build_phase\n" +
                             "\n" +
                             "  function call_uvm_report_fatal();\n" +
                             "    uvm_report_fatal(\"ID\", \"error\"); // Also not allowed\n" +
                             "  endfunction\n" +
                             "\n" + 
                             "  function other_function();\n" + 
                             "    uvm_report_fatal(\"ID\", \"error\"); // Allowed\n" +
                             "  endfunction\n" +
                  "\nCheck supports pre-waiving.")
public class Check_R_1407 extends OVMComplianceCheck {
  
  // Set from the project in initParameters and used as the name prefix when looking up each
  // class's build phase function.
  private String xvmBuildPhaseMethodName;
  // Fully qualified paths compared against LintUtils.getHidPath. The set stays empty for library
  // kinds other than 1 and 2, so no call can match.
  private Set<String> targetMethods; 
  // Walks the call sites in one function body and descends into each user function called there,
  // carrying the caller chain along.
  private final class FunctionHidVisitor extends RfHidVisitor {
    /**
     * One frame per function on the current path, with the build phase first. A frame's string
     * describes the call it made to the next frame. The same list is shared by every nested
     * visitor, so visit pushes and pops around each descent.
     */
    private ArrayList<DVTPair<RfFunction, String>> functionCallStack; 
    /**
     * Shared across the whole walk from one build phase, so each function is entered at most once
     * per root, even when several paths reach it. This also stops recursion cycles.
     */
    private Set<RfFunction> visitedFunctions;
    /**
     * Class used to resolve virtual calls that have no qualified receiver.
     */
    private RfClass classScope;
    
    private FunctionHidVisitor(Set<RfFunction> visitedFunctions, RfClass classScope, ArrayList<DVTPair<RfFunction, String>> functionCallStack) {
      this.functionCallStack = functionCallStack;
      this.classScope = classScope;
      this.visitedFunctions = visitedFunctions;
    }

    @Override
    public boolean visit(IHidObject object) {
      RfHid hidObject = (RfHid) object;
      if (!hidObject.isMethodCall(false)) {
        return true;
      }

      IRfNamedElement element = hidObject.getElement();
      // Elements that are not functions, and predefined functions, are neither reported nor
      // followed.
      if (element instanceof RfFunction == false || element.isPredefined()) {
        return true;
      }
      
      // parserPath is the file that getMessage also reports as the call site. A waived file ends
      // the check for this call.
      if(checkPreWaivers(parserPath)) {
        return true;
      }
      
      // The target test comes before the library test below, so a matching report call is recorded
      // even if isOVMElement treats it as a library element. Matched calls are not descended into.
      String hidFullName = LintUtils.getHidPath(hidObject);
      if (targetMethods.contains(hidFullName)) {
        addCallStackInformation(parserPath, hidObject, functionCallStack);
        return true;
      }
      
      RfFunction function = (RfFunction)element;
      // Other library functions are not followed.
      if (project.isOVMElement(function)) {
        return true;
      }
      
      // retrieve the scope of the method call
      RfClass methodCallScope = getMethodCallScope(hidObject);
      if (methodCallScope == null) {
        methodCallScope = classScope;
      }
      
      // For a virtual call, the override found from the scope class replaces the declared
      // function, so the body of the overriding function is the one scanned.
      if (function.isVirtual()) {
        RfFunction tempFunction = LintUtils.findInheritedFunction(function, hidObject, methodCallScope);
        if (tempFunction != null) {
          function = tempFunction;
        }
      }
      
      if (visitedFunctions.contains(function)) {
        return true;
      }
      visitedFunctions.add(function);

      // The description is written on the caller's frame before the callee is pushed. It
      // overwrites any message left there by an earlier sibling call.
      String message = getMessage(hidObject, function);
      functionCallStack.get(functionCallStack.size() - 1).setValue(message);
      functionCallStack.add(new DVTPair<RfFunction, String>(function, ""));
      // The child visitor gets the receiver's class as its scope, so unqualified virtual calls
      // inside the callee resolve against that class.
      function.visitHidObject(project.getRfProject(), new FunctionHidVisitor(visitedFunctions, methodCallScope, functionCallStack));
      // Popping restores the stack for the next call in this body. The caller frame keeps its last
      // message, which getFailMessage never prints for the final frame.
      functionCallStack.remove(functionCallStack.size() - 1);
      
      return true;
    }
    
    /**
     * Returns the class of the receiver for a call written as obj.method(), when obj's element
     * resolves to a class. It returns null for super calls, unqualified calls and any other
     * receiver, and visit then falls back to classScope.
     */
    private RfClass getMethodCallScope(RfHid hidObject) {
      if (LintUtils.isSuperAccess(hidObject)) {
        return null;
      }
      if (hidObject.getParentAccess() == null) {
        return null;
      }
      HidAccess parentAccess = hidObject.getParentAccess();
      if (parentAccess.getParentHid() == null) {
        return null;
      }
      Hid parentHid = parentAccess.getParentHid();
      if (!(parentHid instanceof RfHid)) {
        return null;
      }
      IRfNamedElement parentElement = parentHid.getElement();
      if (!(parentElement instanceof RfAssociatedType)) {
        return null;
      }
      RfNamedElement parentElementType = LintUtils.resolveAssociatedElement((RfAssociatedType)parentElement);
      if (parentElementType instanceof RfClass) {
        return (RfClass) parentElementType;
      }
      return null;
    }
    
    /**
     * Builds the frame text: a link to the caller taken from the top of the stack, the called
     * function, and a clickable "shortFileName:line" link to the call site.
     */
    public String getMessage(RfHid hid, RfFunction function) {
      RfFunction caller = functionCallStack.get(functionCallStack.size() - 1).getKey();
      String link = createLink(Utils.getInstance().getShortFileName(parserPath.path) + ":" + hid.getOccurrence().getLine(),
        parserPath.path, 
        hid.getOccurrence().getLine());
      String message = getElementLink(caller) + "() - calls " + function + "()" + " in " + link;
      return message;
    }
    
    @Override
    public Class<IHidObject> getType() {
      // The double cast through Class<?> is required because Class<RfHid> cannot be cast directly
      // to Class<IHidObject>.
      return (Class<IHidObject>) (Class<?>) RfHid.class;
    }
  }
  
  // Map key for one reported call site. As a record, its equality compares the file, the
  // occurrence and the printed call text.
  private record FileLineCall(ParserPath file, HidOccurrence methodCall, String name) {}
  
  // Holds the call stack kept for each call site, collected over all classes and reported only at
  // the end of runCheck.
  private Map<FileLineCall, List<DVTPair<RfFunction, String>> > callStacksForMethodCall = new HashMap<>();
  // Prevents a class from being checked twice during one run.
  private Set<RfClass> visitedClasses = new HashSet<>();

  public Check_R_1407(OVMProject oVMProject, OVMComplianceCategory category) {
    super(oVMProject, category);
  }

  // Rebuilds the target names on every initialization. Kind 1 gets two OVM paths and kind 2 gets
  // four UVM paths.
  @Override
  public void initParameters() {
    super.initParameters();
    targetMethods = new HashSet<>();
    xvmBuildPhaseMethodName = project.getBuildPhaseMethodName();
    // library kind 1 is OVM, 2 is UVM
    if (project.getLibraryKind() == 1) {
      targetMethods.add("ovm_pkg::ovm_report_object.ovm_report_fatal");
      targetMethods.add("ovm_pkg::ovm_report_fatal");
    } else if (project.getLibraryKind() == 2) {
      targetMethods.add("uvm_pkg::uvm_report_fatal");
      targetMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_fatal");
      targetMethods.add("uvm_pkg::uvm_report_object.uvm_report_fatal");
      targetMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_fatal");
    }
  }

  @Override
  public void runCheck() {
    // The base component class name is built from the library prefix for both the package and the
    // class.
    String xvmComponentName = OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(), "_pkg::") + OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(), "_component");
    RfClass baseComponentClass = project.getRfProject().getClass(xvmComponentName, true);
    
    if (baseComponentClass != null) {
      checkClass(baseComponentClass);
    }
    
    // after all files have been checked, add all the desired hits
    applyHits();
  }
  
  // Checks the build phase of one class, then recurses into its children. The walk stops at
  // classes that are null, already visited, or have no file.
  private void checkClass(RfClass currentClass) {
    if (currentClass == null) {
      return;
    }
    if(visitedClasses.contains(currentClass)) {
      return;
    }
    visitedClasses.add(currentClass);
    RfFileDef file = currentClass.getFile();
    if (file == null) {
      return;
    }
    checkTimeout();
    // library classes and pre-waived files are not checked, but their subclasses are
    if(!project.isOVMElement(currentClass) && !checkPreWaivers(file.getParserPath())) {
      RfFunction function = currentClass.getFunctionWithPrefix(xvmBuildPhaseMethodName, 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      // A class with no build phase, or an empty one, has nothing to walk here, but its children
      // are still checked below.
      if (function != null && !function.isEmpty()) {
        // The build phase is seeded as visited and as the root frame, so a call back into it is
        // not followed again.
        Set<RfFunction> visitedFunctions = new HashSet<>();
        ArrayList<DVTPair<RfFunction, String> > functionCallTree = new ArrayList<>();
        visitedFunctions.add(function);
        functionCallTree.add(new DVTPair<RfFunction, String>(function, ""));
        function.visitHidObject(project.getRfProject(), new FunctionHidVisitor(visitedFunctions, currentClass, functionCallTree));
      }
    }
    
    Collection<RfClass> classes = currentClass.getChildren();
    if (classes == null || classes.isEmpty()) {
      return;
    }
    for (RfClass eachClass : classes) {
      checkClass(eachClass);
    }
  }
  
  // Records a hit for a target call. If the site already has a strictly shorter stack, the new one
  // is dropped; otherwise it replaces the old one. For example, with a stored size of 2, a new
  // size of 3 is ignored and a new size of 2 replaces it.
  private void addCallStackInformation(ParserPath parserPath, RfHid hid, List<DVTPair<RfFunction, String>> callStack) {
    FileLineCall hidInformation = new FileLineCall(parserPath, hid.getOccurrence(), HidUtils.toNiceString(hid));
    // check if a shorter call stack was already found for this method - else add a new entry
    if(callStacksForMethodCall.get(hidInformation) != null && callStacksForMethodCall.get(hidInformation).size() < callStack.size()) {
      return;
    }
    // remove the previous shortest call stack and replace it with the new one
    List<DVTPair<RfFunction, String> > newList = new ArrayList<>();
    // Each pair is copied because the live stack's frames are popped and their messages
    // overwritten after this call returns.
    for (DVTPair<RfFunction, String> element : callStack) {
      newList.add(new DVTPair<RfFunction, String>(element.getKey(), element.getValue()));
    }
    callStacksForMethodCall.put(hidInformation, newList);
  }
  
  // Emits exactly one hit per distinct call site, with the stack kept for it.
  private void applyHits() {
    for(Map.Entry<FileLineCall, List<DVTPair<RfFunction, String>>> hitInformation : callStacksForMethodCall.entrySet()) {
      ParserPath file = hitInformation.getKey().file();
      HidOccurrence methodCall = hitInformation.getKey().methodCall();
      String methodName = hitInformation.getKey().name();
      List<DVTPair<RfFunction, String>> smallestStack = hitInformation.getValue();
      addHit(file, methodCall, getFailMessage(methodName, smallestStack));
    }
  }
  
  // For example, with frames [build_phase "build_phase() - calls f() in a.sv:10", f ""], the
  // result is "<call> is used during build phase! Call stack: \n0: build_phase() - calls f() in
  // a.sv:10". A direct call from the build phase has one frame, so no stack is appended.
  protected String getFailMessage(String methodCall, List<DVTPair<RfFunction, String>> functionCallTree) {
    String message = methodCall + " is used during build phase!";
    StringBuilder callStack = new StringBuilder();
    int index = 0;
    /* skip the last element: it is the function containing
     * the reported call and has no call message */ 
    for (DVTPair<RfFunction, String> pair : functionCallTree) {
      // The last frame is the function making the reported call, and its message may be stale from
      // an earlier descent.
      if (index == functionCallTree.size() - 1) {
        break;
      }
      callStack.append("\n" + index + ": ")
        .append(pair.getValue());
      index++;
    }
    
    if(callStack.length() != 0) {
      message += " Call stack: " + callStack.toString();
    }
    return message;
  }
  
  // Used both for class files before their build phase is scanned and for the file of each visited
  // call.
  public boolean checkPreWaivers(ParserPath parserPath){
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }
 
  // Clears the per-run hit map and visited classes so the next run starts empty. targetMethods is
  // rebuilt in initParameters.
  @Override
  public void unregisterCache() {
    super.unregisterCache();
    callStacksForMethodCall.clear();
    visitedClasses.clear();
  }
}
