/*
 * Bundles the inputs and outcome of a search for a function call. The constructor records the
 * project, the call, two flags and a class scope, and derives the function and class that enclose
 * the call. fCallStack starts empty, and foundCall and foundConditionalCode start false; they are
 * left to be filled in by the search code.
 */
package ro.evvono.vlogdt.linter.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class XVMLintUtilsFindFunctionCallInfo {
  public OVMProject ovmProject;
  public RfFunctionCall functionCall;
  public boolean searchInIndirectCalls;
  public boolean checkIsActive;
  public RfClass classScope;

  RfFunction functionCallFunctionContainer;
  RfClass functionCallClassContainer;

  
  public List<RfFunction> fCallStack;
  public boolean foundCall;
  public boolean foundConditionalCode;
  
  public XVMLintUtilsFindFunctionCallInfo(OVMProject aOvmProject, RfFunctionCall aFunctionCall, boolean aSearchInIndirectCalls, boolean aCheckIsActive, RfClass aClassScope) {
    ovmProject = aOvmProject;
    functionCall = aFunctionCall;
    searchInIndirectCalls = aSearchInIndirectCalls;
    checkIsActive = aCheckIsActive;
    functionCallFunctionContainer = aFunctionCall.getFunctionContainer();
	RfNamedElement functionCallTypeContainer = aFunctionCall.getClosestTypeContainer();
    // Only a class container is kept; if the closest type container is any other kind,
    // functionCallClassContainer stays null.
    if(functionCallTypeContainer instanceof RfClass) {
    	functionCallClassContainer = (RfClass)functionCallTypeContainer; 
    }
    fCallStack = new ArrayList<RfFunction>();
    classScope = aClassScope;
  }
}
