/*
 * Decides whether an instance's port connections can be rewritten and offers one connect-ports
 * proposal. checkPreconditions finds the instance at the caret, either the resolved element itself
 * or the first instance in the enclosing scope whose offsets span the caret. checkContext then
 * collects its port connections, rejects unsupported connection forms, and checks the design's
 * ports against them. createProposals picks the by-name or by-position proposal from the
 * namedConnection flag, so the fields filled by the two checks must be set before it runs.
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
	 * Set by checkPreconditions; checkContext returns false while it is null.
	 */
	private IRfInstanceElement instance;
	private IRfScope scope;
	private IRfDesignElement design;
	private List<IHidOperator> portConnections;
	/**
	 * Set to true in checkContext when a connection reports isOrdered; createProposals uses it to
	 * choose the proposal class.
	 */
	private boolean namedConnection;
	private List<? extends IRfPortElement> ports;

	public VlogQuickAssistConnectInstancePortsProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		if (!super.checkPreconditions()) {
			return false;
		}
		RfWNamedElementAndScope nes = RfUtils.getNamedElementAndScope(rfProject, editor, document, offset);
		if (nes == null) {
			return false;
		}
		RfNamedElement element = nes.getRfNamedElement();
		// When the resolved element is itself an instance it is used directly and the scope search
		// is skipped.
		if (element instanceof RfInstance) {
			instance = (RfInstance) element;
			return true;
		}
		// otherwise look for an instance spanning the offset in the enclosing scope
		scope = RfUtils.getScope(editor, document, offset);
		if (scope == null) {
			return false;
		}
		@SuppressWarnings("unchecked")
		List<RfInstance> instances = scope.getInstancesWithPrefix("", 2, 1);
		if (instances == null) {
			return false;
		}
		// Instances are tested in list order and the first whose bounds include the caret wins;
		// both bounds are inclusive, so a caret at 120 matches an instance spanning 100 to 120.
		for (RfInstance c : instances) {
			if (c.getStartOffset() <= offset && c.getEndOffset() >= offset) {
				instance = c;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean checkContext() {
		if (instance == null) {
			return false;
		}

		// An instance with no declaration skips the precompiled check.
		if (instance.getDeclaration() != null) {
			if (PrecompiledDBUtils.isPrecompiled(project, instance.getDeclaration().getParserPath())) {
				return false;
			}
		}

		// compute the port connections of the instance; there must be at least one
		portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null || portConnections.isEmpty()) {
			return false;
		}

		// check the connections do not use boundaries or dot star
		for (IHidOperator co : portConnections) {
			// A single dot-star connection, or one with a non-negative virtual offset, rejects the
			// whole instance.
			if (PortConnectionUtils.isDotStarConnected(co)) {
				return false;
			}
			if (PortConnectionUtils.getVirtualOffset(co) >= 0) {
				return false;
			}
			// Ordered connections set the flag and skip the boundary test; only the remaining
			// connections go through isInsideBoundary.
			if (PortConnectionUtils.isOrdered(co)) {
				namedConnection = true;
			} else if (isInsideBoundary(co)) {
				return false;
			}
		}

		// make sure the design is not inside an encrypted file
		design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(instance));
		if (design == null || design.isInsideEncrypted()) {
			return false;
		}

		@SuppressWarnings("unchecked")
		List<? extends IRfPortElement> p = (List<? extends IRfPortElement>) design.getPortsWithPrefix("", 2);
		// Kept for the proposal; a null or empty port list rejects the instance.
		this.ports = p;
		if (ports == null || ports.isEmpty()) {
			return false;
		}

		// check the ports are the same number as the connections
		if (ports.size() != portConnections.size()) {
			// For example, a design with three ports and an instance with two connections is
			// rejected.
			return false;
		}
		return true;
	}

	/**
	 * Returns true, which rejects the connection, unless the first non-whitespace character after
	 * the port name that follows the open boundary is an opening parenthesis. A negative open
	 * boundary also counts as inside.
	 */
	private boolean isInsideBoundary(final IHidOperator coValue) {
		int o = PortConnectionUtils.getOpenBoundary(coValue);
		if (o < 0) {
			return true;
		}
		// Moves past the port name; with a boundary at 50 and the name "clk" the search starts at
		// 53. A negative sum is rejected as well.
		o += PortConnectionUtils.getPortName(coValue).length();
		if (o < 0) {
			return true;
		}

		if (DVTDocumentUtils.findNextNonWhitespaceChar(document, o, "__vlog_partitioning", true) == '(') {
			// it is behind parenthesis and not inside boundary of the port
			return false;
		}
		return true;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> ret = new ArrayList();

		DVTAbstractQuickAssistProposal o;
		// Both proposal classes receive the same instance, connections, design and ports; only the
		// flag decides which one is built.
		if (namedConnection) {
			// position connection
			o = new QuickAssistConnectInstancePortsByNameProposal(file, editor, document, instance,
					portConnections, design, ports);
		} else {
			o = new QuickAssistConnectInstancePortsByPositionProposal(file, editor, document, instance,
					portConnections, design, ports);
		}
		ret.add(o);
		return ret;
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

}
