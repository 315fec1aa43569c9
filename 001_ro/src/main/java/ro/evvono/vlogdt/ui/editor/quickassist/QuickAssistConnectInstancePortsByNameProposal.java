/*
 * Turns an instance's positional port connections into named ones. For each entry in the map it
 * inserts ".name(" at the connection's open offset and ")" at its close offset, adding both edits
 * to the shared text change. Offsets come from the PortConnectionInfo values, so every edit lands
 * at a position recorded before any text changes.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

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

/**
 * Connect instance ports by name Quick Assist proposal.
 *
 */
public class QuickAssistConnectInstancePortsByNameProposal extends QuickAssistConnectInstancePortsProposal {

  public QuickAssistConnectInstancePortsByNameProposal(IFile file, DVTEditor editor, IDocument doc,
      IRfInstanceElement instance, List<IHidOperator> insertOperators, IRfDesignElement moduleDefRef, 
      List<? extends IRfPortElement> instancePorts) {
    super(file, editor, doc, instance, insertOperators, moduleDefRef, instancePorts);
    // The display text names the instance, while getProposalName returns a fixed label.
    this.displayText = "Connect instance '" + instance.getName() + "' ports by name";
  }
  
  @Override
  protected CreateChangeStatus createChange(Map<String, PortConnectionInfo> portConnectionInfoMap) 
      throws CoreException {
    // Edits are added in the map's iteration order, one pair per port.
    for (Iterator<Entry<String, PortConnectionInfo>> iterator = portConnectionInfoMap.entrySet().iterator(); iterator.hasNext();) {
      Entry<String, PortConnectionInfo> entry = iterator.next();
      String portName = entry.getKey();
      PortConnectionInfo portConnectionInfo = entry.getValue();
      int startOffset = portConnectionInfo.getOpenOffset();
      int endOffset = portConnectionInfo.getCloseOffset();
      
      // add text edits to the respective positions
      InsertEdit openEdit = new InsertEdit(startOffset, "." + portName + "(");
      textChange.addEdit(openEdit);
      // Inserting at the close offset puts the parenthesis right after the connected expression.
      InsertEdit closeEdit = new InsertEdit(endOffset, ")");
      textChange.addEdit(closeEdit);
    }
    
    // Reports OK once every port's edits have been added.
    return CreateChangeStatus.OK;
  }

  @Override
  protected String getProposalName() {
    return "Connect instance ports by name";
  }
}
