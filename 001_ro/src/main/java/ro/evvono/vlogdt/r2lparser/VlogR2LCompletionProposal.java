/*
 * Computes a completion proposal's relevance for Verilog elements by scaling the current relevance
 * value by 40 and adding an offset chosen by the wrapped element's kind. Kinds are tested in a
 * fixed order and the first match decides. Fields get the largest offsets and packages the
 * smallest, so under the descending byRelevance order in R2LUtils, fields are listed ahead of
 * packages when their starting values are equal.
 */
package ro.evvono.vlogdt.r2lparser;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.DVTR2LCompletionProposal;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

public class VlogR2LCompletionProposal extends DVTR2LCompletionProposal {

	public VlogR2LCompletionProposal(IRfNamedElement element) {
		super (element);
	}
	
	/**
	 * Starts from whatever value relevance holds when called: a value of 2 becomes 80, and an
	 * RfPackage then ends at 81. Field offsets reach 61, so an enum field starting at 1 ends at
	 * 101, above that package.
	 */
	@Override
	public void computeRelevance() {
		// start with a factor of 40
    	relevance *= 40;
    	
    	// then apply a specific verilog elements factor
    	if (element instanceof RfPackage) {
    		relevance += 1;
    	} else if (element instanceof RfInstance) {
    		relevance += 2;
    	} else if (element instanceof RfProgram) {
    		relevance += 3;
    	} else if (element instanceof RfModule) {
    		relevance += 4;
    	} else if (element instanceof RfInterface) {
    		relevance += 5;
    	} else if (element instanceof RfClockingBlock) {
    		relevance += 6;
    	} else if (element instanceof RfPropertySequence) {
    		relevance += 7;
    	} else if (element instanceof RfClass || element instanceof RfForwardTypedef) {
    		relevance += 8;
    	} else if (element instanceof RfTypeAlias) {
    		relevance += 9;
    	} else if (element instanceof RfFunction || element instanceof R2LOverrideFunction || element instanceof R2LExternFunction) {
    		// Override and extern wrappers are unwrapped with getFunction, so the flags and name
    		// below are read from the wrapped function.
    		RfFunction rfFunction = null;
    		if (element instanceof R2LOverrideFunction) {
    			rfFunction = ((R2LOverrideFunction)element).getFunction();
    		} else 	if (element instanceof R2LExternFunction) {
    			rfFunction = ((R2LExternFunction)element).getFunction();
    		} else {
    			rfFunction = (RfFunction)element;
    		}
    		// Extern wrappers skip this 7: a plain user function reached directly gets 7 + 16 =
    		// 23, and the same function through an extern wrapper gets 16.
    		if (!(element instanceof R2LExternFunction)) {
    			relevance += 7;
    		}
    		// Functions add 14 to 16 and the rest add 10 to 13, so functions outrank constructors
    		// and tasks. Within functions and within tasks, predefined ones rank lowest and names
    		// starting with "$" come next.
    		if (rfFunction.isFunction()) {
        		if (rfFunction instanceof RfPredefinedFunction) {
        			relevance += 14;
        		} else if (rfFunction.getName().startsWith("$")) {
        			relevance += 15;
        		} else {
        			relevance += 16;
        		}
    		} else {
    			if (rfFunction.isConstructor()) {
    				relevance += 13;
    			} else {
    				if (rfFunction instanceof RfPredefinedFunction) {
    					relevance += 10;
    				} else if (rfFunction.getName().startsWith("$")) {
    					relevance += 11;
    				} else {
    					relevance += 12;
    				}
    			}
    		}
    	} else if (element instanceof RfConstraint) {
    		relevance += 24;
    	} else if (element instanceof RfModport) {
    		relevance += 25;
    	} else if (element instanceof RfField || element instanceof R2LFEFieldProposal) {
    		// A R2LFEFieldProposal is unwrapped with getField for the flag checks, but the port
    		// test below looks at element, not at the unwrapped field.
    		RfField rfField = null;
    		if (element instanceof RfField) {
    			rfField = (RfField)element;
    		} else {
    			rfField = ((R2LFEFieldProposal)element).getField();
    		}
    		if (rfField.isEnumElement()) {
    			relevance += 35;
    		} else if (rfField.isEvent()) {
    			relevance += 34;
    		} else if (rfField.isArgument()) {
    			relevance += 33;
    		} else if (rfField.isVariable()) {
    			relevance += 32;
    		} else if (rfField.isCoverpoint()) {
    			relevance += 31;
    		} else if (rfField.isParameter()) {
    			relevance += 30;
    		} else if (rfField.isTypeParameter()) {
    			relevance += 29;
    		} else if (!(element instanceof RfPort) && !(element instanceof RfInstance)) {
    			relevance += 28;
    		}
    		
    		// This is added on top of any flag offset above, so an enum port gets 35 + 27 = 62 and
    		// a flagless field that is neither port nor instance gets 28 + 26 = 54.
    		if (element instanceof RfPort) {
    			relevance += 27;
    		} else {
    			relevance += 26;
    		}
    	}
	}
	
}
