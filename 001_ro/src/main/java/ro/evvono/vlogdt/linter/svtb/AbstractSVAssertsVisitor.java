/*
 * Walks SystemVerilog assertions and property declarations and hands each hierarchical identifier
 * (hid) found in them to a reporting step. checkAssertions picks assert/expect elements whose type
 * code is in assertTypes and, when code 1 is requested, property elements too. It drops any
 * element with no file or parser path, inside a library package, or under a waived path, then
 * passes the rest to the visitElement hook. Subclasses walk an element's expressions with
 * visitHid, which recurses through operators and function call arguments. Each leaf hid goes to
 * reportHid, which resolves it, names it with describeElement and adds hits.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Offer the capability to visit SVA asserts and extract HIDs used in them.
 */
public abstract class AbstractSVAssertsVisitor extends OVMComplianceCheck {

	protected AbstractSVAssertsVisitor(OVMProject project, OVMComplianceCategory o) {
		super(project, o);
	}

	/**
	 * Visits assertions first, then property declarations, calling checkTimeout before each visit;
	 * elements are visited in the iteration order of their source collections.
	 */
	public void checkAssertions(OVMProject proj, Set<Integer> assertTypes, Set<Integer> propertyTypes, HashSet<String> excludedTasksetSimple) {
		NullProtectedList<RfNamedElement> lst = new NullProtectedList<RfNamedElement>();
		
		// 1 is the property type code, see toPropertyTypeCodes
		if (propertyTypes.contains(1)) {
			// Properties are gathered from the proj argument only when property code 1 is
			// requested; otherwise the second loop runs over an empty list.
			lst.addAll(proj.getAllProperties());
		}
		
		// Assertions are read from the inherited project field; an element is visited only if it
		// is an RfAssertExpect whose getAssertType() value is in assertTypes.
		for (RfNamedElement el : project.getAllAssertsExpects()) {
			if ((el instanceof RfAssertExpect) && assertTypes.contains(((RfAssertExpect)el).getAssertType())) {
				RfFileDef fileDef = el.getFile();
				if (fileDef == null) {
					continue;
				}
				ParserPath path = fileDef.getParserPath();
				
				if (path == null) {
					continue;
				}
				
				if (!isReportable(el, path)) {
					continue;
				}

				checkTimeout();
				visitElement(el, path, excludedTasksetSimple);
			}
		}

		for (RfNamedElement el : lst) {
			// Only RfPropertySequence entries of the property list are visited; anything else
			// returned by getAllProperties is skipped.
			if (!(el instanceof RfPropertySequence)) {
				continue;
			}
			RfFileDef fileDef = el.getFile();
			if (fileDef == null) {
				continue;
			}
			ParserPath path = fileDef.getParserPath();
			if (path == null) {
				continue;
			}
			if (!isReportable(el, path)) {
				continue;
			}

			checkTimeout();
			visitElement(el, path, excludedTasksetSimple);
		}	
	}
	
	/**
	 * Check if the <code>el</code> element is reportable. An element is not reportable
	 * if its parent package is a Verissimo library package or if its parser path
	 * is excluded by the lint exclusions.
	 * 
	 * @param el the element to be checked
	 * @param path the parser path of the reparse info that created this element
	 */
	private boolean isReportable(RfNamedElement el, ParserPath path) {
		// Elements with no enclosing package skip the library test and are judged by the waiver
		// check alone.
		RfPackage pkg = el.getEnclosingScope(RfPackage.class);
		if (pkg != null) {
			boolean isLib = project.isOVMElement(pkg);
			if (isLib) {
				return false;
			}
		}
		
		if (project.getProjectWaivers().isPathWaived(path, this)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Default hook does nothing, so a subclass reports nothing unless it overrides this.
	 */
	public void visitElement(RfNamedElement el, ParserPath parserPath, HashSet<String> excludedTasksetSimple) {
		;
	}
	
	/**
	 * Implicit hids and null are ignored. Operators and call-argument nodes are only descended
	 * into and never reported themselves. Every other hid object is a leaf and goes to reportHid.
	 */
	public void visitHid(IHidObject accExpr, ParserPath parserPath, HashSet<String> excludedTasksetSimple) {
		if (accExpr == null || (accExpr instanceof RfHidImplicit)) {
			return;
		}

		if (accExpr instanceof RfHidOperator || accExpr instanceof RfHidAccessArgs) {
			checkTimeout();
			if (accExpr instanceof RfHidOperator) {
				RfHidOperator op = (RfHidOperator) accExpr;
				// The left operand is visited before the right ones; a null or empty right-hand
				// list ends the walk after the left side.
				visitHid(op.getLHValue(), parserPath, excludedTasksetSimple);
				
				ListContainer rhValues = op.getRHValues();
				if (rhValues == null || rhValues.isEmpty()) {
					return;
				}
				
				Iterator<IHidObject> iter = rhValues.iterator();
				for (;iter.hasNext();) {
					IHidObject aux = iter.next();
					visitHid(aux, parserPath, excludedTasksetSimple);
				}
				
				return;
			}
			if (accExpr instanceof RfHidAccessArgs) {
				RfHidAccessArgs op = (RfHidAccessArgs) accExpr;
				Hid hidAccessFirst = op.getParentHid();
				if (hidAccessFirst == null) {
					return;
				}
				// Call arguments are descended into only when the call's parent hid resolves to an
				// RfFunction whose name is not in excludedTasksetSimple. For example, a call to a
				// function named "foo" is skipped entirely when that set contains "foo".
				IRfNamedElement resolvedElement = HidUtils.getResolvedElement(hidAccessFirst);
				if (resolvedElement == null || !(resolvedElement instanceof RfFunction)) {
					return;
				}
				if (excludedTasksetSimple.contains(resolvedElement.getName())) {
					return;
				}
				List<MethodCall> uniqueMethodCalls = MethodCallUtils.getMethodCalls(hidAccessFirst);
				for (MethodCall mc : uniqueMethodCalls) {
					// For every method call found for the parent hid, each raw argument value is
					// visited recursively, so nested calls inside arguments are walked too.
					Collection<IHidObject> args = mc.argumentValuesMapRaw.values();
					Iterator<IHidObject> iter = args.iterator();
					for (;iter.hasNext();){
						IHidObject accExpr1 = iter.next();
						visitHid(accExpr1, parserPath, excludedTasksetSimple);
					}
				}
				return;
			}
			
			return;
		}
		
		reportHid(accExpr, parserPath, null);
	}


	/**
	 * Returns without a hit unless the object yields an RfHid that resolves to an RfNamedElement;
	 * the hit text is whatever describeElement returns for that element.
	 */
	public void reportHid(IHidObject accExpr, ParserPath parserPath, HidOccurrence occ) {
		IHid hid = HidUtils.getHidFrom(accExpr);
		if ((hid instanceof RfHid) == false) {
			return;
		}

		IRfNamedElement resolvedElement = HidUtils.getResolvedElement(hid);
		if (!(resolvedElement instanceof RfNamedElement)) {
			return ;
		}

		String name = describeElement((RfNamedElement) resolvedElement);
		
		if (occ == null) {
			// With no occurrence given, addHits receives the whole RfHid; with an occurrence, a
			// single hit is added for it.
			addHits(parserPath, (RfHid) hid, name);
			return;
		}
		
		addHit(parserPath, occ, name);
	}

	public abstract String describeElement(RfNamedElement elRaw);
	
	/**
	 * Maps assertion kind names to integer codes and silently ignores unknown names. For example,
	 * {"expect", "restrict", "foo"} gives {1, 8}.
	 */
	public Set<Integer> toAssertTypeCodes(HashSet<String> excludedTasksetSimple) {
		Set<Integer> excludedTasks = new HashSet<Integer>();
		for (String t : excludedTasksetSimple) {
			if (t.equals("immediate_assert")) {
				excludedTasks.add(0);
			}
			if (t.equals("concurrent_assert")) {
				excludedTasks.add(2);
			}
			if (t.equals("expect")) {
				excludedTasks.add(1);
			}
			if (t.equals("immediate_assume")) {
				excludedTasks.add(3);
			}
			if (t.equals("concurrent_assume")) {
				excludedTasks.add(4);
			}
			if (t.equals("immediate_cover")) {
				excludedTasks.add(5);
			}
			if (t.equals("concurrent_cover_sequence")) {
				excludedTasks.add(7);
			}
			if (t.equals("concurrent_cover_property")) {
				excludedTasks.add(6);
			}
			if (t.equals("restrict")) {
				excludedTasks.add(8);
			}
		}
		return excludedTasks;
	}

	/**
	 * Only "property" (1) and "sequence" (2) are recognised; checkAssertions tests for code 1
	 * alone.
	 */
	public Set<Integer> toPropertyTypeCodes(HashSet<String> excludedTasksetSimple) {
		Set<Integer> excludedTasks = new HashSet<Integer>();
		for (String t : excludedTasksetSimple) {
			if (t.equals("property")) {
				excludedTasks.add(1);
			}
			if (t.equals("sequence")) {
				excludedTasks.add(2);
			}
		}
		return excludedTasks;
	}

}
