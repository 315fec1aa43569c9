/*
 * Rewrites an instance's named port connections into positional form. It first deletes each
 * existing connection, from just before its dot through its close offset. Then, walking ports in
 * list order, it inserts the text recorded for each port before the dot of the operator at the
 * same index. Any dot lookup returning a negative index, or any port without a connection,
 * discards the file change and returns ERROR.
 */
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

public class QuickAssistConnectInstancePortsByPositionProposal extends QuickAssistConnectInstancePortsProposal {

	public QuickAssistConnectInstancePortsByPositionProposal(IFile file, DVTEditor editor, IDocument document,
			IRfInstanceElement instance, List<IHidOperator> operators, IRfDesignElement designElement,
			List<? extends IRfPortElement> ports) {
		super(file, editor, document, instance, operators, designElement, ports);
		displayText = new StringBuilder().append("Connect instance '").append(instance.getName())
				.append("' ports by position").toString();
		// Makes computeConnections key each entry by the port name written in the connection and
		// capture the text inside its parentheses.
		byPosition = true;
	}

	@Override
	protected CreateChangeStatus createChange(Map<String, PortConnectionInfo> connections) throws Exception {

		for (PortConnectionInfo connectionInfo : connections.values()) {
			DeleteEdit deleteEdit = null;
			int openOffset = connectionInfo.getOpenOffset();
			int closeOffset = connectionInfo.getCloseOffset();
			// dotIndex is the helper's result minus one, and a negative value aborts the whole
			// change.
			int dotIndex = DVTDocumentUtils.a('.', openOffset, false, 100,
					document, "__vlog_partitioning") - 1;
			if (dotIndex < 0) {
				fileChange = null;
				return CreateChangeStatus.ERROR;
			}

			// Deletes from the dot through the close offset; for example, a dot at 30 and a close
			// offset of 42 remove 12 characters.
			deleteEdit = new DeleteEdit(dotIndex, closeOffset - dotIndex);
			fileChange.addEdit(deleteEdit);
		}

		// Port index pairs with operator index. A port with no name, or with no matching
		// connection, fails the change.
		for (int index = 0; index < ports.size(); index++) {
			String portName = ports.get(index).getName();
			if (portName == null || !connections.containsKey(portName)) {
				fileChange = null;
				return CreateChangeStatus.ERROR;
			}
			IHidOperator operator = operators.get(index);
			int openBoundary = PortConnectionUtils.getOpenBoundary(operator);

			InsertEdit insertEdit = null;
			int dotIndex = DVTDocumentUtils.a('.', openBoundary, false, 100,
					document, "__vlog_partitioning") - 1;
			if (dotIndex < 0) {
				fileChange = null;
				return CreateChangeStatus.ERROR;
			}

			// Text captured for the connection written with this port's name, so that connection
			// lands at the port's position.
			String sourceText = connections.get(portName).getText();

			insertEdit = new InsertEdit(dotIndex, sourceText);
			fileChange.addEdit(insertEdit);
		}

		return CreateChangeStatus.OK;
	}

	@Override
	protected String getLabel() {
		return "Connect instance ports by position";
	}

}
