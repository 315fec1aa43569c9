/*
 * Builds the edit that adds one port to designElement for a quick-fix. initWizardInput runs first:
 * it takes the port direction from the first hid whose element is one of containerElement's local
 * ports, derives the type name, records both in names for linked mode, and creates wizardInput.
 * createTextChange then passes wizardInput to VhdlRefactorAddPortAlgorithm and keeps only the
 * insert changes that target file and fall strictly inside the design element's declaration. It
 * gathers those changes under one MultiTextEdit, and it relies on file being set before it runs.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;
import ro.evvono.vhdldt.ui.refactor.addport.VhdlRefactorAddPortAlgorithm;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

/**
 * Common quick-fix for adding a new port to the design element called.
 */
public abstract class AddPortQuickFixCommon extends BaseAddQuickFix {
  protected Set<IHid> hids;
  /**
   * Assigned in initWizardInput from containerElement; getPortDirection reads it, so it must be
   * non-null before that call.
   */
  protected Collection<? extends IRfPortElement> localPorts;

  protected AddPortQuickFixCommon(IMarker marker, ITextViewer textViewer, IRfInstanceElement instanceElement,
          Set<IHid> hids, IRfDesignElement designElement, IRfDesignElement topElement) {
    super(marker, textViewer);
    this.instanceElement = instanceElement;
    this.hids = hids;
    this.designElement = designElement;
    this.containerElement = topElement;
    // A LinkedHashSet keeps names in the order they are added and drops repeats, so a direction
    // and a type with the same text give one tracked name.
    names = new LinkedHashSet<String>();
    linkedModel = new LinkedModeModel();
    linkedRegions = new ArrayList<IRegion>();
    parameters = new ArrayList<IRfNamedElement>();
  }

  /**
   * Create a changed file containing the required changes.
   */
  @Override
  protected DVTTextFileChange createTextChange() throws Exception {
    textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
    textChange.setEdit(new MultiTextEdit());

    // A null result means the algorithm found no targets; returning null here makes
    // BaseAddQuickFix.prepareChange cancel the fix.
    List<TextChange> changes = collectChanges(wizardInput.getName(), wizardInput.getMode(), wizardInput.getType());
    if (changes == null) {
      return null;
    }
    for (TextChange change : changes) {
      InsertEdit ie = new InsertEdit(change.offset, change.text);
      textChange.addEdit(ie);
    }
    return textChange;
  }

  /**
   * Collect the changes that this quick-fix does
   */
  private List<TextChange> collectChanges(String name, String dir, String type) {
    List<TextChange> ret = new ArrayList<TextChange>();
    VhdlRefactorAddPortAlgorithm algorithm = new VhdlRefactorAddPortAlgorithm(wizardInput, category.getProject());
    // compute the targets of the change
    Set targets = algorithm.computeTargets();
    if (targets == null) {
      return null;
    }
    // filter changes
    for (Iterator<?> iterator = algorithm.computeChanges(targets, new NullProgressMonitor()).iterator(); iterator
            .hasNext();) {
      TextChange change = (TextChange) iterator.next();
      IFile changeFile = change.file;
      // Changes with no file or aimed at any other file are dropped, because the built change only
      // edits file.
      if (changeFile == null || !changeFile.equals(file)) {
        continue;
      }
      final IRfDefElement def = designElement.getDeclaration();
      // filter edits that are outside of the declaration
      if (def != null && change.offset > def.getStartOffset() && change.offset < def.getEndOffset()) {
        ret.add(change);
      }
    }
    return ret;
  }

  /**
   * Determine the direction to be used for the port.
   */
  protected String getPortDirection() {
    // Defaults to in when no hid refers to a local port of the container. The first hid that
    // matches a local port ends the search even if its direction is empty, and an empty or null
    // direction also falls back to in.
    String ret = "in";
    for (IHid hid : hids) {
      IRfNamedElement ne = hid.getElement();
      if (ne == null) {
        continue;
      }
      if (!(ne instanceof IRfPortElement)) {
        continue;
      }
      if (localPorts.contains(ne)) {
        ret = ((RfPort) ne).getDirection();
        if (ret == null || ret.isEmpty()) {
          ret = "in";
        }
        break;
      }
    }
    return ret;
  }

  /**
   * Initialize wizard input, being used for calculating connection targets,
   * and the names tracked for linked mode.
   */
  @Override
  public void initWizardInput() {
    // keep track of names to be added to the linked model
    final String portName = name;
    String direction = "in";
    localPorts = containerElement.getLocalPorts();
    // getPortDirection is only asked when there are local ports to match against; otherwise the
    // direction stays in.
    if (localPorts != null && !localPorts.isEmpty()) {
      direction = getPortDirection();
    }
    String type = VhdlQuickFixUtil.getInstance().getTypeName(element.getNamedElement(), name);
    // Both strings are added so that enterLinkedMode can find their occurrences in the inserted
    // text and link them.
    names.add(direction);
    names.add(type);
    wizardInput = new VhdlRefactorAddWizardInput(designElement, portName, direction, type, "");
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.get(DVTImages.OUTLINE_INOUT_PORT);
  }

  @Override
  public String getDisplayString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Add port '");
    sb.append(name);
    sb.append("' to '");
    sb.append(designElement.getName());
    sb.append("'");
    return sb.toString();
  }

  @Override
  public String getQuickFixCategory() {
    // Built from toString, so the category follows this object's string form; enterLinkedMode
    // passes it to the linked position provider.
    return "QuickFixCategory_" + this.toString();
  }

  @Override
  protected void setFinished(boolean finished) {
    // initDocument passes true here when designElement has more than one instance; prepareChange
    // then builds no change, and getAffectedFiles returns an empty array.
    this.hasMultipleDeclarations = finished;
  }
}
