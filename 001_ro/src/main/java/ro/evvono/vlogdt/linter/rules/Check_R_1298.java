/*
 * Finds non-analysis TLM ports that are connected more than once anywhere in the project. runCheck
 * resolves the methodology's port_base class and the analysis class-name prefix. LocalVisitor then
 * walks every hierarchical identifier and records each connect call whose receiver declaration
 * resolves to a class derived from port_base. Class names with the analysis prefix are excluded.
 * Occurrences are grouped by port declaration and then by file. After the walk, each port with two
 * or more recorded occurrences gets one hit at its declaration, and that hit lists each connection
 * as a link. Both fields must be set before the visitor runs because recordConnection reads them.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.2")
@CheckID(value = "R.1298")
@CheckName(value = "R.1298")
@CheckLabel(labels = { RuleLabel.ANALYSIS_PORT, RuleLabel.TLM_PORT, RuleLabel.VERIFICATION })
@CheckTitle(value = "Use analysis ports and exports when making one-to-many connections")
@CheckDescription(value = "TLM ports are a blocking one-to-one connection between components. Connecting one port multiple times is not allowed since it may lead to unexpected behaviour.\n" +
"For multiple connections, analysis ports should be used instead.\n" +
"\n" +
"Examples:\n" +
"\n" +
"xvm_blocking_get_port#() port;\n" +
"\n" +
"component1.port.connect(component2.port);\n" +
"component1.port.connect(component3.port);    // not allowed\n" +
"\n" +
"Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1298 extends OVMComplianceCheck {
	// Every counted port class must derive from this class. If it cannot be resolved, runCheck
	// returns without reporting anything.
	private RfClass portBaseClass;
	// For example "<prefix>_analysis_": a port class whose own name starts with this is never
	// counted.
	private String analysisPrefix;
	
	public Check_R_1298(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The result has the form "<prefix>_pkg::<prefix>_port_base"; here the "::" is part of the
		// first prefixed string.
		String portBaseName = OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg::") + OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_port_base");
		analysisPrefix = OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_analysis_");
		portBaseClass = project.getRfProject().getClass(portBaseName, true);
		if (portBaseClass == null) {
			return;
		}
		
		LocalVisitor visitor = new LocalVisitor();
		project.getRfProject().visitHidObject(null, visitor);
		
		// The outer map is a HashMap, so the order in which hits are reported is not fixed.
		for (Map.Entry<RfAssociatedType, Map<ParserPath, Set<HidOccurrence>>> entry : visitor.getConnections().entrySet()) {
			RfAssociatedType key = entry.getKey();
			Map<ParserPath, Set<HidOccurrence>> value = entry.getValue();
			
			// Occurrences are counted across all files. One connect in a.sv and one in b.sv on the
			// same port give two, which produces a hit.
			List<HidOccurrence> occurrences = new ArrayList<>();
			for (Map.Entry<ParserPath, Set<HidOccurrence>> entry2 : value.entrySet()) {
				occurrences.addAll(entry2.getValue());
			}
			
			if (occurrences.size() < 2) {
				continue;
			}
			
			// Links are grouped by file in the order the files were first recorded, because the
			// inner map is a LinkedHashMap. Within one file, the HashSet gives no fixed order.
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<ParserPath, Set<HidOccurrence>> entry2 : value.entrySet()) {
				ParserPath path = entry2.getKey();
				for (HidOccurrence occurrence : entry2.getValue()) {
					sb.append(DVTStringUtil.lineSeparator);
					sb.append(createLink(" at line " + occurrence.getLine() + " of " + LintUtils.normalizePath(path.path), path.path, occurrence.getLine()));
				}
			}
			
			// The hit is placed on the port declaration itself, not on any of the connect calls.
			addHit(key, "Connecting multiple ports to the '" + key.getFullName() + "' port is not allowed:" + sb.toString());
		}
	}

	// A connection in a waived file is never recorded, so it does not count toward the two needed
	// for a hit.
	private boolean isIgnoredPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	private final class LocalVisitor extends RfHidVisitor {
		/**
		 * Keyed by the port declaration, so connect calls made through the same declaration in any
		 * file add up under one entry.
		 */
		Map<RfAssociatedType, Map<ParserPath, Set<HidOccurrence>>> connections = new HashMap<RfAssociatedType, Map<ParserPath, Set<HidOccurrence>>>();

		public LocalVisitor() {
		}

		public boolean recordConnection(RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}
			if (isIgnoredPath(parserPath)) {
				return true;
			}

			checkTimeout();

			IRfNamedElement element = hid.getElement();

			if (!(element instanceof RfFunction)) {
				return true;
			}

			// Only the simple name is matched here, so any method called connect gets through; the
			// receiver's class tests below narrow it to ports.
			String functionName = ((RfFunction) element).getName();

			if (!"connect".equals(functionName)) {
				return true;
			}

			// For component1.port.connect(...), the parent identifier is port, and its element is
			// the port declaration used as the key.
			Hid parentHid = hid.getParentHid();
			if (parentHid == null) {
				return true;
			}

			IRfNamedElement element2 = parentHid.getElement();
			if (!(element2 instanceof RfAssociatedType)) {
				return true;
			}

			RfAssociatedType port = (RfAssociatedType) element2;
			Object portDeclaration = LintUtils.resolveAssociatedElement(port);
			if (!(portDeclaration instanceof RfClass)) {
				return true;
			}

			RfClass portClass = (RfClass) portDeclaration;

			// Exclude analysis port connections
			if (portClass.getName().startsWith(analysisPrefix)) {
				return true;
			}

			if (!LintUtils.hasAncestor(portClass, portBaseClass)) {
				return true;
			}

			Map<ParserPath, Set<HidOccurrence>> map = connections.get(port);
			if (map == null) {
				map = new LinkedHashMap<ParserPath, Set<HidOccurrence>>();
				connections.put(port, map);
			}

			Set<HidOccurrence> set = map.get(parserPath);
			if (set == null) {
				set = new HashSet<HidOccurrence>();
				map.put(parserPath, set);
			}

			// Occurrences are kept in a set, so an occurrence equal to one already recorded for
			// this file adds nothing to the count.
			set.add(hid.getOccurrence());
			
			return true;
		}

		public Map<RfAssociatedType, Map<ParserPath, Set<HidOccurrence>>> getConnections() {
			return connections;
		}

		@Override
		public boolean visit(IHidObject object) {
			return recordConnection((RfHid) object);
		}
	}

}
