/*
 * Rewrites an instance's port connections into named form. For each resolved connection it inserts
 * '.name(' at the open offset and ')' at the close offset into the file change. The existing
 * expression stays in place between the two inserts.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;

public class QuickAssistConnectInstancePortsByNameProposal extends QuickAssistConnectInstancePortsProposal {

	public QuickAssistConnectInstancePortsByNameProposal(IFile file, DVTEditor editor, IDocument document,
			IRfInstanceElement instance, List<IHidOperator> operators, IRfDesignElement designElement,
			List<? extends IRfPortElement> ports) {
		super(file, editor, document, instance, operators, designElement, ports);
		// The display text names the specific instance, while getLabel stays generic.
		displayText = new StringBuilder().append("Connect instance '").append(instance.getName())
				.append("' ports by name").toString();
	}

	@Override
	protected CreateChangeStatus createChange(Map<String, PortConnectionInfo> connections) throws CoreException {
		// Example: port clk with open offset 20 and close offset 23 gets '.clk(' inserted at 20
		// and ')' at 23.
		for (Map.Entry<String, PortConnectionInfo> entry : connections.entrySet()) {
			String name = entry.getKey();
			PortConnectionInfo connectionInfo = entry.getValue();
			int openOffset = connectionInfo.getOpenOffset();
			int closeOffset = connectionInfo.getCloseOffset();

			InsertEdit edit = new InsertEdit(openOffset, new StringBuilder().append(".").append(name).append("(").toString());
			fileChange.addEdit(edit);
			edit = new InsertEdit(closeOffset, ")");
			fileChange.addEdit(edit);
		}

		return CreateChangeStatus.OK;
	}

	@Override
	protected String getLabel() {
		return "Connect instance ports by name";
	}

}
