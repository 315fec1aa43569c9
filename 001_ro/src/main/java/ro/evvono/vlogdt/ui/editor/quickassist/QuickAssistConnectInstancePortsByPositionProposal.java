package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.utils.DVTDocumentUtils;

/**
 * Add the instance connections by position.
 */
public class QuickAssistConnectInstancePortsByPositionProposal extends
		QuickAssistConnectInstancePortsProposal {

	/**
	 * Builds the by-position variant of the port connection proposal; all text edits are produced
	 * in createChange.
	 */
	public QuickAssistConnectInstancePortsByPositionProposal(
			final IFile file,
			final DVTEditor editor,
			final IDocument triggerDocument,
			final IRfInstanceElement inst,
			final List<IHidOperator> operatorList,
			final IRfDesignElement module,
			final List<? extends IRfPortElement> ports) {

		super(file, editor, triggerDocument, inst, operatorList, module, ports);

		displayText = "Connect instance '" + inst.getName() + "' ports by position";
		// Switches the shared proposal logic to the by-position path, so createChange is the
		// method that produces the edits.
		byPosition = true;
	}

	@Override
	protected String getProposalName() {
		return "Connect instance ports by position";
	}

	@Override
	protected CreateChangeStatus createChange(
			Map<String, PortConnectionInfo> portConnections) throws Exception {
		// first step: remove all named ports connections. In the end will remain
		// only the connections to be added, by position.
		for (PortConnectionInfo additionalConnection : portConnections.values()) {
			// The connection's start offset is where the backward search for the port's leading
			// dot begins.
			int leftPortPartEndOffset = additionalConnection.getOpenOffset();
			int rightPortPartEndOffset = additionalConnection.getCloseOffset();

			// determine the part where the instance expression ends (dot)
			int startPointInstExprEnd = DVTDocumentUtils.scanForChar(
					'.', leftPortPartEndOffset, false, 100, 
					triggerDocument, "__vlog_partitioning") - 1;

			// findChar returned no dot within its search window; the partly built change is
			// dropped so no half-edited instance is applied.
			if (startPointInstExprEnd < 0) {
				this.textChange = null;
				return CreateChangeStatus.ERROR;
			}

			// perform the removal of all port declarations
			DeleteEdit deleteEdit = new DeleteEdit(
					startPointInstExprEnd,
					rightPortPartEndOffset - startPointInstExprEnd);
			// All deletes and inserts go into the same change, so offsets stay relative to the
			// original document text.
			this.textChange.addEdit(deleteEdit);
		}

		// second step: add the connections
		for (int i = 0; i < ports.size(); i++) {
			// The formal port at index i is matched with operators.get(i), so ports and operators
			// must be in the same order.
			IRfPortElement formalPort = ports.get(i);

			String platformPortName = formalPort.getName();
			// every port must have a connection
			if (platformPortName == null
					|| portConnections.containsKey(platformPortName) == false) {
				this.textChange = null;
				return CreateChangeStatus.ERROR;
			}

			int openBoundary = PortConnectionUtils.getOpenBoundary(operators
					.get(i));
			// Inserting just before the dot places the positional text where the named connection
			// used to start.
			int startPointInstExprEnd = DVTDocumentUtils.scanForChar('.', 
					openBoundary, false, 100, triggerDocument, 
					"__vlog_partitioning") - 1;

			if (startPointInstExprEnd < 0) {
				this.textChange = null;
				return CreateChangeStatus.ERROR;
			}

			PortConnectionInfo additionalConnection = portConnections
					.get(platformPortName);

			String connection = additionalConnection.getText();
			InsertEdit insertEdit = new InsertEdit(
					startPointInstExprEnd, connection);
			// The inserts run in port order, so the resulting connections follow the order of the
			// formal ports.
			this.textChange.addEdit(insertEdit);
		}

		return CreateChangeStatus.OK;
	}
}
