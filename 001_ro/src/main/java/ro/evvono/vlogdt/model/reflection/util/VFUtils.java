/*
 * Walks a function's chain of same-named functions up through the parents of its enclosing class.
 * getParent finds the next link up, ParentIterator steps through the chain starting with the
 * function itself, and getVirtualRoot picks the highest link with a virtual qualifier, which the
 * virtual-only iteration uses as its end point.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * 
 * Class which provides some utilities regarding virtual functions
 */
public class VFUtils {
	
	private static class ParentIterator 
		implements Iterator<RfFunction> {

		private RfFunction next; 
		private RfFunction stopAt;
		
		private boolean onlyVirtual;
		
		public ParentIterator(RfFunction start, boolean onlyVirtual) {
			this.onlyVirtual = onlyVirtual;
			
			// The start function itself is the first element returned.
			next = start;
			
			if(onlyVirtual) {
				stopAt = getVirtualRoot(start);
			}
			// If no link in the chain is virtual, the virtual-only iteration yields nothing.
			if(onlyVirtual && stopAt == null) {
				next = null;
			}
		}
		
		private void computeNext() {
			// Ends right after the virtual root is returned, so ancestors above it are left out.
			if(onlyVirtual && next == stopAt) {
				next = null;
				return;
			}
			next = getParent(next); 
		}
		
		@Override
		public RfFunction next() {
			RfFunction toRet = next; 
			computeNext();
			return toRet;
		}
		
		@Override
		public boolean hasNext() {
			if(next != null) {
				return true;
			}
			return false;
		}
	}	
	
	public static Iterable<RfFunction> virtualParentsIterable(final RfFunction function) {
		
		return new Iterable<RfFunction>() {
			@Override
			public Iterator<RfFunction> iterator() {
				return new ParentIterator(function, true);
			}
		};
	}
	
	public static Iterable<RfFunction> parentsIterable(final RfFunction function) {
		
		return new Iterable<RfFunction>() {
			@Override
			public Iterator<RfFunction> iterator() {
				return new ParentIterator(function, false);
			}
		};
	}
	
	public static RfFunction getParent(RfFunction function) {
		if(function == null) {
			return null;
		}
		
		if(false == (function.getEnclosingScope() instanceof RfClass)) {
			return null;
		}
		
		RfClass enclosing = (RfClass) function.getEnclosingScope();
		RfClass currentClass = enclosing;
		RfFunction nextFun = null;
		
		// Ancestors are searched nearest first, so a same-named function in a closer class hides
		// any farther one.
		while(null != (currentClass = currentClass.getParent())) {
			
			nextFun = (RfFunction) currentClass.getMember(function.getName(), 
					new HashSet(Arrays.asList(new Class[] { RfFunction.class })), 
					null, false, false, false, false, false);
			
			if(nextFun != null) {
				return nextFun;
			}
		}
		return null;
	}
	
	public static RfFunction getVirtualRoot(RfFunction function) {
		RfFunction toRet = null;
		
		for(RfFunction parent : parentsIterable(function)) {
			// The result keeps being overwritten, so it ends as the farthest virtual link, which
			// can be the function itself.
			if(parent.hasVirtualQualifier()) {
				toRet = parent;
			}
		}
		return toRet;
	}
}
