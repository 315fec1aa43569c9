/*
 * Checks the sequencer argument passed to start calls on child sequences inside sequence classes,
 * and reports arguments that are not m_sequencer, a get_sequencer() call or a member reached
 * through the p_sequencer field declared by the library's declare macro. runCheck resolves the
 * library's sequencer base and sequence classes. For each non-waived sequence class it collects
 * fields and local variables typed as sequences, then walks every local function and task with
 * StartMethodCallHidVisitor, which hands each matching start call to the abstract onStartCall.
 * When checkSequencerArgument gets a Pair, it records a wrapper function in wrappedCallTargets
 * instead of reporting. After all classes are scanned, WrapedCallsVisitor walks the whole project
 * and checks the actual argument given to each recorded wrapper.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

public abstract class AbstractLayeredSequenceCheck extends OVMComplianceCheck {
  public static final String PARENT_SEQUENCE = "parent_sequence";
  public static final String SEQUENCER = "sequencer";
  
  /**
   * Maps a wrapper function to the element used as the key for its actual argument at each call
   * site. It is filled by checkSequencerArgument and read by WrapedCallsVisitor during the second
   * pass of runCheck.
   */
  protected HashMap<RfFunction, IRfNamedElement> wrappedCallTargets = new HashMap<RfFunction,IRfNamedElement>();
  /**
   * Carries a wrapper function and the element that becomes its key in wrappedCallTargets; passing
   * one to checkSequencerArgument switches it from reporting to recording.
   */
  protected static class Pair {
    RfNamedElement function;
    IRfNamedElement replacement;
    public Pair(RfNamedElement function, IRfNamedElement replacement) {
      super();
      this.function = function;
      this.replacement = replacement;
    }
  }
  
  /**
   * Visits every RfHid in the project; setParserPath supplies the path that checkWrappedCall uses
   * when it reports.
   */
  class WrapedCallsVisitor implements IHidVisitor {
    ParserPath path;
    RfClass sequencerClass;
    
    public WrapedCallsVisitor(RfClass sequencerClass) {
      this.sequencerClass = sequencerClass;
    }

    /**
     * Always returns true so the traversal goes on. Only method calls whose resolved element was
     * recorded as a wrapper are examined. For each call, the actual value bound to the recorded
     * element is checked, but an empty argument map or a missing binding on any call ends the loop
     * for this hid.
     */
    public boolean checkWrappedCall(RfHid hid) {
      if(!hid.isMethodCall(false))
      	return true;
      
      if(!wrappedCallTargets.containsKey(hid.getElement()))
        return true;
      
      IRfNamedElement arg = wrappedCallTargets.get(hid.getElement());
      
      List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);
      if(calls == null)
      	return true;
      
      for (MethodCall c : calls) {
        Map argMap = c.argumentValuesMapRaw;
        if(argMap == null || argMap.isEmpty())
          return true;
        
        IHidObject hidObj = (IHidObject) argMap.get(arg);
        if(hidObj == null)
          return true;
        
        // A null Pair makes the result a report rather than a new record, and true selects the
        // wrapper wording in reportStartIssue.
        checkSequencerArgument(hidObj, sequencerClass, null, path, hid, true);
      }
      return true;
    }

    @Override
    public void setParserPath(ParserPath path) {
      this.path = path;
    }

    @Override
    public Class<RfHid> getType() {
      return RfHid.class;
    }

    @Override
    public boolean visit(IHidObject hid) {
      return checkWrappedCall((RfHid) hid);
    }

  }
  
  class StartMethodCallHidVisitor extends RfHidVisitor {
    
    ParserPath path;
    RfClass sequenceClass;
    RfClass sequencerClass;
    List<RfField> sequenceFields;
    
    public StartMethodCallHidVisitor(RfClass sequenceClass, RfClass sequencerClass, ParserPath path,
        List<RfField> sequenceFields) {
      this.sequenceClass = sequenceClass;
      this.sequencerClass = sequencerClass;
      this.path = path;
      this.sequenceFields = sequenceFields;
    }


    /**
     * Accepts a hid only when its first access is an argument list whose parent resolves to a
     * function named "start" and the hid's own parent resolves to one of the collected sequence
     * fields. Every path returns true, so visiting continues past non-matching hids.
     */
    public boolean checkStartCall(RfHid hid) {
      
      HidAccess access = hid.getFirstAccess();
      if(access == null || !(access instanceof RfHidAccessArgs))
        return true;
           
      Hid parent = ((RfHidAccessArgs) access).getParentHid();
      if(parent == null)
      	return true;
      
    	IRfNamedElement target = HidUtils.getResolvedElement(parent);
      if(target == null || !(target instanceof RfFunction))
      	return true;
      
      if(!"start".equals(target.getName()))
      	return true;

      Hid fieldHid = hid.getParentHid();
      if(fieldHid == null)
      	return true;
      
      IRfNamedElement field = HidUtils.getResolvedElement(fieldHid);
      if(field == null || !(field instanceof RfField))
      	return true;
      
      //check if first access retrieves as field, the sequence to start with
      if(!sequenceFields.contains(field))
        return true;
      
      // Passes the start hid, this hid and the resolved field; the subclass decides what to check.
      onStartCall(parent, hid, path, field, sequencerClass);
      return true;
    }

    @Override
    public boolean visit(IHidObject rfHid) {
      
      return checkStartCall((RfHid)rfHid);
    }
  };

  /**
   * StartCall is for an argument that is not m_sequencer or get_sequencer(); StartCallShort is for
   * p_sequencer passed without accessing a member.
   */
  protected enum messageKind {
    StartCall,
    StartCallShort
  }

  protected AbstractLayeredSequenceCheck(OVMProject prj, OVMComplianceCategory category) {
    super(prj, category);
  }

  public abstract void onStartCall(Hid parent, RfHid target, ParserPath path, IRfNamedElement target2,
      RfClass sequencerClass);
  
  /**
   * Empty until runCheck builds the library-prefixed macro name, which must happen before
   * checkSequencerArgument compares reparse macros against it.
   */
  public String declarePSequencerMacro = "";

  @Override
  public void runCheck() {

    // With no sequence classes in the project there is nothing to scan.
    if (project.sequenceClasses.isEmpty())
      return;
    
    declarePSequencerMacro = OVMUtils.addPrefix(project.getLibraryKind(), "_declare_p_sequencer");
    
    // Both class names are built with the library prefix; if either class cannot be resolved, the
    // check ends without reporting anything.
    RfClass sequencerClass = project.getRfProject().getClass(OVMUtils.addPrefix(project.getLibraryKind(), "_pkg::") + OVMUtils.addPrefix(project.getLibraryKind(), "_sequencer_base"), true);
    
    if(sequencerClass == null)
      return;

    RfClass sequenceClass = project.getRfProject().getClass(OVMUtils.addPrefix(project.getLibraryKind(), "_pkg::") + OVMUtils.addPrefix(project.getLibraryKind(), "_sequence"), true);
    
    if(sequenceClass == null)
      return;

    // check the start calls of the sequences used inside each sequence
    for (RfClass seqClass : project.sequenceClasses.values()) {
      RfFileDef fd = seqClass.getFile();
      if(fd == null) {
      	continue;
      }

      ParserPath path = fd.getParserPath();
      // Classes without a file or parser path, and classes whose path is waived, are skipped.
      if (path == null || project.getProjectWaivers().isPathWaived(path, this))
        continue;
      
      checkTimeout();

      List<RfFunction> functions = new ArrayList<RfFunction>();
      List< ? extends RfFunction> ff = seqClass.getLocalFunctions();
      if(ff != null)
        functions.addAll(ff);
      ff = seqClass.getLocalTasks();
      if(ff != null)
        functions.addAll(ff);
      
      List<RfField> sequenceFields = new ArrayList<RfField>();
      // Collects the class fields, private ones included, that are typed with a class descending
      // from the sequence class.
      List<RfField> csf = seqClass.getFieldsWithPrefix("", 2,
          2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      if(csf != null) {
        for (RfField f : csf) {
          if(!isSequenceField(f, sequenceClass))
            continue;
          
          sequenceFields.add(f);
        }
      }
     
      for (RfFunction f : functions) {
        // Local variables are appended to the same list, so later functions of the class also see
        // locals collected from earlier ones.
        csf = f.getVarsWithPrefix(Integer.MAX_VALUE,"", 2);
        if(csf != null) {
          for (RfField f2 : csf) {
            if(!isSequenceField(f2, sequenceClass))
              continue;

            sequenceFields.add(f2);
          }
        }

        // A function is visited only when at least one candidate sequence field exists.
        if(sequenceFields.isEmpty())
          continue;
        
        StartMethodCallHidVisitor visitor = new StartMethodCallHidVisitor(sequenceClass, sequencerClass, path, sequenceFields);
        f.visitHidObject(null, visitor);
      }      
    }
    
    // The project-wide pass runs only when some wrapper was recorded during the per-class scan.
    if(!wrappedCallTargets.isEmpty()) {
    	project.getRfProject().visitHidObject(null, new WrapedCallsVisitor(sequencerClass));
    }
  }

  /**
   * True when the field's class descends from the given class. checkSequencerArgument also calls
   * it with the sequencer class to test for sequencer-typed fields.
   */
  public boolean isSequenceField(RfField f2, RfClass sequenceClass) {
    
    RfClass aClass = LintUtils.getClassOfField(f2);
    if(aClass == null)
      return false;
    
    if(!LintUtils.hasAncestor(aClass, sequenceClass))
      return false;

    return true;
  }
  
  /**
   * hidObj is the argument expression. A non-null method records the wrapper instead of reporting,
   * and wrapped chooses the message wording.
   */
  public void checkSequencerArgument(IHidObject hidObj, RfClass sequencerClass, Pair method, ParserPath path,
      RfHid target, boolean wrapped) {
    
    Hid parent;
    Hid parent2 = null;
    
    IHidObject firstHid = hidObj;
    
    // The argument is itself a call. It is accepted when it returns a class descending from the
    // sequencer and is either get_sequencer or a predefined pop_back/pop_front. Any other call is
    // recorded or reported at once.
    if (firstHid instanceof RfHidAccessArgs) {
      parent = ((RfHidAccessArgs) firstHid).getParentHid();
      if(parent == null)
      	return;
      
      //case: .start(gco_equal.get_sequencer())
      IRfNamedElement target3 = HidUtils.getResolvedElement(parent);
      boolean callWithGetSequencer = false;
      if(target3 instanceof RfFunction) {
        if("get_sequencer".equals(target3.getName())) {
          callWithGetSequencer = true;
        }
      }
      
      IRfNamedElement associatedType = ((RfHidAccessArgs) firstHid).getAssociatedType();
      RfClass argTypeClass = null;
      if(associatedType instanceof RfAssociatedType)
      	associatedType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfAssociatedType) associatedType);

      if(associatedType instanceof RfClass)
        argTypeClass = (RfClass) associatedType;
      
      if (argTypeClass != null && LintUtils.hasAncestor(argTypeClass, sequencerClass)) {
        if(callWithGetSequencer)
          return;
        
        if(target3 instanceof RfPredefinedFunction)
          if ("pop_back".equals(target3.getName()) || "pop_front".equals(target3.getName()))
            return;
      }

      if (method != null)
        wrappedCallTargets.put((RfFunction) method.function, method.replacement);
      else
        reportStartIssue(messageKind.StartCall, path, target, parent, wrapped);
        
      return;
    } else if( firstHid instanceof RfHidAccess && ((RfHidAccess) firstHid).isSelect()) {
      parent = ((RfHidAccess) firstHid).getParentHid();
      if(parent == null)
        return;

      IRfNamedElement associatedType = ((RfHidAccess) firstHid).getAssociatedType();
      RfClass argTypeClass = null;
      if(associatedType instanceof RfClass)
        argTypeClass = (RfClass) associatedType;
      
      if (argTypeClass != null && LintUtils.hasAncestor(argTypeClass, sequencerClass)) {
        firstHid = parent;
      }
    }
      
    // The start target's parent supplies the child sequence name for the non-wrapped messages.
    parent = target.getParentHid();
    
    IRfNamedElement declElem = HidUtils.getResolvedElement(firstHid);

    boolean isSequencerField = false;
    // Only a sequencer-typed field named m_sequencer sets isSequencerField; it makes most of the
    // later failing cases acceptable.
    if(declElem instanceof RfField && isSequenceField((RfField)declElem, sequencerClass)) {
      if(declElem.getName().equals("m_sequencer")) {
        isSequencerField = true;
      }
    }

    Hid prevHidAccess = null;
    // Follows getParentHid links until none remain. declElem ends as the element of the last
    // parent reached, and parent2 stays null when the argument has no parent hid.
    while(firstHid instanceof RfHid) {
      prevHidAccess = ((RfHid) firstHid).getParentHid();
      if(prevHidAccess != null) {
        parent2 = prevHidAccess;
        declElem = HidUtils.getResolvedElement(parent2);
        firstHid = parent2;
      }
      else {
        firstHid = null;
      }
    }

    
    // An unresolved element is accepted only when the argument was m_sequencer.
    if(declElem == null) {
      if(!isSequencerField) {
        if (method != null)
          wrappedCallTargets.put((RfFunction) method.function, method.replacement);
        else
          reportStartIssue(messageKind.StartCall, path, target, parent, wrapped);
        
        return;
      }
      else {
        //the m_sequencer field is passed directly
        return;
      }
    }
      
    // A declaration that is not a field definition ends the check without a report.
    IRfDefElement defElem = declElem.getDeclaration();
    if(defElem == null || !(defElem instanceof RfFieldDef)) {
      
      return;
    }
    
    RfFieldDef sequencerDef = (RfFieldDef) defElem;
    
    ReparseInfo reparseInfo = sequencerDef.getReparseInfo();
    // A field declared without a macro fails unless it is m_sequencer.
    if(reparseInfo == null) {
      //field was not declared through a macro
      if(!isSequencerField) {
        if (method != null)
          wrappedCallTargets.put((RfFunction) method.function, method.replacement);
        else
          reportStartIssue(messageKind.StartCall, path, target, parent, wrapped);
      }
      
      return;
    }

    String macro = reparseInfo.getLastReparseMacroName();
    // For a field made by the declare macro, a null parent2 means the field itself was passed
    // rather than one of its members, which gives the short message. Any other use is accepted.
    if(macro != null && declarePSequencerMacro.equals(macro)) {
      //field was declared through `..._declare_p_sequencer macro
      if(parent2 == null) {
        if (method != null)
          wrappedCallTargets.put((RfFunction) method.function, method.replacement);
        else
          reportStartIssue(messageKind.StartCallShort, path, target, parent, wrapped);
      }
      
      return;
    }
    else {
      // A field from some other macro fails unless it is m_sequencer.
      if(!isSequencerField) {
        if (method != null)
          wrappedCallTargets.put((RfFunction) method.function, method.replacement);
        else
          reportStartIssue(messageKind.StartCall, path, target, parent, wrapped);
        
        return;
      }
    }
  }

  /**
   * In wrapped mode the message names the wrapper hid and returns, so the child sequence wording
   * is used only for direct start calls. That wording takes its name from parent.
   */
  public void reportStartIssue(messageKind kind, ParserPath path, RfHid target, Hid parent, boolean wrapped) {

    if(wrapped) {
      if(kind == messageKind.StartCall) {
        addHits(path, target,
            "Start call wraper '" + target.getName()
                + "' doesn't get the m_sequencer directly or via 'get_sequencer()' method call as the argument that is passed to the start call!");
        return;
      }
      else if(kind == messageKind.StartCallShort) {
      addHits(path, target,
          "Start call wraper '" + target.getName() + "' " + "doesn't use p_" + SEQUENCER
              + " to access a member for the argument that is passed to the start call!");
      return;
    }

    }
    
    if(kind == messageKind.StartCall) {
      addHits(path, target,
          "Start call on child sequence '" + parent.getName() + "' " + "doesn't pass the m_sequencer directly"
              +  " or via 'get_sequencer()' method call as the first argument!");
    }
    else if(kind == messageKind.StartCallShort) {
      addHits(path, target,
          "Start call on child sequence '" + parent.getName() + "' " + "doesn't use p_" + SEQUENCER
              + " to access a member!");
    }
  }
}
