/*
 * Offers a quick assist that rewrites the port connections of a module instance.
 * checkPreconditions finds the instance at or around the cursor and stores it. checkContext then
 * gathers its connections and the instantiated design's ports, and it rejects any case it cannot
 * rewrite: a manually precompiled declaration, dot-star or virtual connections, malformed named
 * connections, an encrypted design, or a port count different from the connection count.
 * createProposals picks one of two proposal classes from the byName flag and hands them all the
 * stored state, so the three methods must run in that order.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public class VlogQuickAssistConnectInstancePortsProcessor extends VlogAbstractQuickAssistProcessor {

	/**
	 * Set by checkPreconditions, either from the element at the cursor or from the first scope
	 * instance whose range contains the offset.
	 */
	private IRfInstanceElement instance;
	
	private IRfScope scope;
	
	private IRfDesignElement design;
	
	/**
	 * Port connections of the instance collected in checkContext; they are passed unchanged to the
	 * proposal.
	 */
	private List<IHidOperator> connections;
	
	/**
	 * Set to true in checkContext when any connection is ordered; it selects the by-name proposal
	 * class in createProposals.
	 */
	private boolean byName;

	/**
	 * Ports of the instantiated design; their count must equal the number of connections.
	 */
	private List<? extends IRfPortElement> ports;
	
	public VlogQuickAssistConnectInstancePortsProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		
		if (!super.checkPreconditions()) {
			return false;
		}
		
		// When no element or scope is found at the offset, the assist is not offered.
		RfWNamedElementAndScope elementAndScope = RfUtils.findElementAndScope(rfProject, editor, document, offset);
		if (elementAndScope == null) {
			return false;
		}
		
		RfNamedElement element = elementAndScope.getRfNamedElement();
		
		// When the cursor is on the instance name itself, that instance is used directly without
		// scanning the scope.
		if (element instanceof RfInstance) {
			this.instance = (IRfInstanceElement) element;
			return true;
		} else {
			scope = RfUtils.getScope3(editor, document, offset);
			if (scope == null) {
				return false;
			}
			/* Now try to find an instance declaration that contains the offset. */
			List<? extends IRfInstanceElement> allInstances = scope.getInstancesWithPrefix("", 2, 1);
			if (allInstances == null) {
				return false;
			}
			// Both ends are inclusive, so a cursor just after the last character of an instance
			// still selects it. The first matching instance wins.
			for (IRfInstanceElement rfInstance : allInstances) {
				if (rfInstance.getOffset() <= offset &&
						rfInstance.getEndOffset() >= offset) {
					/* The cursor is inside this instance. */
					this.instance = rfInstance; 
					return true;
				}
			}			
		}
		
		return false;
	}
	
	@Override
	public boolean checkContext() {
		if (instance == null) {
			return false;
		}
		// Instances whose declaration comes from a manually precompiled library are not rewritten.
		if (instance.getDeclaration() != null && PrecompiledDBUtils.isManualPrecompiled(project, instance.getDeclaration().getParserPath())) {
			return false;
		}

		connections = PortConnectionOperatorVisitor.getPortConnections(this.instance, false);
		if (connections == null || connections.isEmpty()) {
			return false;
		}
		
		for (IHidOperator hidOperator : connections) {
			if (PortConnectionUtils.isDotStarConnected(hidOperator)) {
				return false;
			}
			// Any connection with a virtual offset of zero or more rejects the whole instance.
			if (PortConnectionUtils.getVirtualOffset(hidOperator) >= 0) {
				return false;
			}
			// One ordered connection is enough to set byName. Unordered connections are instead
			// checked for a well-formed name followed by a parenthesis.
			if (PortConnectionUtils.isOrdered(hidOperator)) {
				byName = true;
			} else {
				if (isMalformedConnection(hidOperator)) {
					return false;
				}
			}
		}
		
		design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(this.instance));
		if (design == null || design.isInsideEncrypted()) {
			return false;
		}
		
		ports = design.getPortsWithPrefix("", 2);
		if (ports == null || ports.isEmpty()) {
			return false;
		}
		
		// For example, a design with 3 ports and an instance with 2 connections is rejected, so
		// every port has exactly one connection to rewrite.
		if (ports.size() != connections.size()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns true when the connection's open boundary is unknown, or when the first
	 * non-whitespace character after the port name is not '('.
	 */
	private boolean isMalformedConnection(IHidOperator hidOperator) {
		int hidOpenBoundary = PortConnectionUtils.getOpenBoundary(hidOperator);
		if (hidOpenBoundary < 0) {
			return true;
		}
		
		// The port name length is added to the open boundary to get the offset just after the
		// name. For example, a boundary of 40 and the name "clk" give 43.
		int nameEndOffset = hidOpenBoundary + PortConnectionUtils.getPortName(hidOperator).length();
		if (nameEndOffset < 0) {
			return true;
		}
		
		int connectionOpenBoundary = DVTDocumentUtils.findNextNonWhitespaceChar(document, nameEndOffset, "__vlog_partitioning", true);
		
		// The search result is compared directly with the character '('.
		if (connectionOpenBoundary != '(') {
			return true;
		}
		return false;
	}
	
	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		// Both proposal classes receive the same instance, connections, design and ports; only
		// byName decides which one is used.
		if (byName) {
			proposals.add(new QuickAssistConnectInstancePortsByNameProposal(file, editor, document, instance, connections, design, ports));
		} else {
			proposals.add(new QuickAssistConnectInstancePortsByPositionProposal(file, editor, document, instance, connections, design, ports));
		}
		return proposals;
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

}
