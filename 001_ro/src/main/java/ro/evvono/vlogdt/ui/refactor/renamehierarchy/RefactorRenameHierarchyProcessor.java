/*
 * Builds one composite change that renames a port through the instances it is connected to in the
 * design hierarchy. createChange locates the user's instance in the hierarchy trace tree, traces
 * the port across instances and takes one port from each node of the tree. Each port that is not a
 * dummy is renamed by its own single-element rename refactoring. The resulting text edits are
 * grouped per file, overlapping edits are resolved, and one text change is emitted per file. The
 * shared user input supplies the port, the instance and the new name.
 */
package ro.evvono.vlogdt.ui.refactor.renamehierarchy;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.dvt.ui.refactor.connect.DVTDesignHierarchyHook;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameProcessor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactoring;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.utils.TCConfiguration;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public class RefactorRenameHierarchyProcessor extends DVTRefactoringProcessor {

	RefactorRenameHierachyUserInput userInput;

	public RefactorRenameHierarchyProcessor(RefactorRenameHierachyUserInput userInput) {
		this.userInput = userInput;
	}

	@Override
	public Object[] getElements() {
		return new Object[]{"ciudat"};
	}

	@Override
	public String getIdentifier() {
		return "getIdentifier";
	}

	@Override
	public String getProcessorName() {
		return "VLOG Refactor Rename in Hierarchy";
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
	OperationCanceledException {
		return null;
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws CoreException,
			OperationCanceledException {
		return null;
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
			SharableParticipants sharedParticipants) throws CoreException {
		return null;
	}

	/**
	 * Pre-order walk: each child is appended before its own descendants. The root itself is not
	 * added, which is why createChange adds it first.
	 */
	private void flattenTraceTreeChildren(TCNode root, List<TCNode> nodes) {
		for (TCNode child : root.getChildren()) {
			nodes.add(child);
			flattenTraceTreeChildren(child, nodes);
		}
	}

	/**
	 * Depth-first search by reference identity (==). It returns the first matching node, or null
	 * when elem is nowhere in the tree.
	 */
	private TCNode select(TCNode root, IRfNamedElement elem) {
		if (root.element == elem) {
			return root;
		}

		for (TCNode child : root.getChildren()) {
			TCNode sel = select(child, elem);
			if (sel != null) {
				return sel;
			}
		}

		return null;
	}

	/**
	 * Assumes the change is a CompositeChange whose children are CompositeChanges holding only
	 * TextFileChange leaves. A different shape fails with ClassCastException.
	 */
	private List<TextFileChange> getTextFileChanges(Change change) {
		List<TextFileChange> textFileChanges = new ArrayList<TextFileChange>();
		CompositeChange compChange = (CompositeChange) change;
		for (Change childChange : compChange.getChildren()) {
			CompositeChange compositeChange = (CompositeChange) childChange;
			for (Change innerChange : compositeChange.getChildren()) {
				TextFileChange textFileChange = (TextFileChange) innerChange;
				textFileChanges.add(textFileChange);
			}
		}
		return textFileChanges;
	}

	/**
	 * Reuses the ordinary single-element rename: the port is wrapped with its declaration as
	 * scope, the new name is set as the search text, and the rename refactoring runs its checks
	 * before producing the change. The project is the one last selected in the UI, not one derived
	 * from the port.
	 */
	private Change makeRenameChange(IRfPortElement port, IProgressMonitor pm) {
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();

		IRfDefElement decl = port.getDeclaration();
		// The cast requires every port declaration to be an IRfScope.
		RfWNamedElementAndScope namedElementAndScope = new RfWNamedElementAndScope(port, (IRfScope) decl);
		VlogRenameRefactorInfo refactorInfo = new VlogRenameRefactorInfo(project, namedElementAndScope, null);
		refactorInfo.setSearchText(userInput.newName);

		DVTRenameDelegate delegate = new VlogRenameDelegate(refactorInfo, false);
		DVTRenameProcessor processor = new DVTRenameProcessor(delegate);
		DVTRenameRefactoring refactoring = new DVTRenameRefactoring(processor);

		IStatus status = delegate.checkStatus();
		// Any severity other than OK, including a warning, logs the message at debug level and
		// throws a RuntimeException, which ends the whole hierarchy rename.
		if (status.getSeverity() != IStatus.OK) {
			final String m = "Rename in Hierarchy error for " + userInput.newName + ": " + status.getMessage();
			DVTLogger.INSTANCE.logDebug(m);
			throw new RuntimeException(m);
		}

		Change chg = null;
		try {
			// Both condition checks must be free of fatal errors. Otherwise, or when a
			// CoreException is logged, null is returned and createChange abandons the whole
			// rename.
			if (!refactoring.checkInitialConditions(pm).hasFatalError()
					&& !refactoring.checkFinalConditions(pm).hasFatalError()) {
				chg = refactoring.createChange(pm);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return chg;
	}

	static class Pair {

		ReplaceEdit r1;
		ReplaceEdit r2;

		public Pair(ReplaceEdit r1, ReplaceEdit r2) {
			this.r1 = r1;
			this.r2 = r2;
		}
	}

	/**
	 * Treats each edit as the half-open range [offset, offset+length), so edits that only touch do
	 * not conflict, nor do two insertions at the same offset. For example, r1 (10,5) and r2 (15,3)
	 * give 15<=15, so there is no conflict. With r2 at (14,3), neither bound test holds, so they
	 * overlap.
	 */
	boolean overlappingConflict(ReplaceEdit r1, ReplaceEdit r2) {
		int offset1 = r1.getOffset();
		int length1 = r1.getLength();

		int offset2 = r2.getOffset();
		int length2 = r2.getLength();

		if (offset1 == offset2 && length1 == 0 && length2 == 0) {
			return false;
		}

		if (offset1 + length1 <= offset2) {
			return false;
		}

		if (offset2 + length2 <= offset1) {
			return false;
		}

		return true;
	}

	/**
	 * Edits whose replacement text begins with ".*" form one kind, and every other edit counts as
	 * implicit.
	 */
	boolean isDotStarReplaceEdit(ReplaceEdit r) {
		return r.getText().startsWith(".*");
	}

	boolean isImplicitReplaceEdit(ReplaceEdit r) {
		return !isDotStarReplaceEdit(r);
	}

	/**
	 * Quadratic pairwise scan. Both edits of each overlapping pair are dropped, then a plain
	 * replacement with the new name is re-added over the range of the pair's edit that is not a
	 * ".*" one, if any; a range in several pairs is re-added only once.
	 */
	List<ReplaceEdit> fixDotStarAndImplicitConflicts(List<ReplaceEdit> reditsList) {
		// Every pair (i, j) with i<j is tested once, so n edits cost n(n-1)/2 overlap checks.
		List<Pair> conflicts = new ArrayList<RefactorRenameHierarchyProcessor.Pair>();
		for (int i = 0; i < reditsList.size() - 1; i++) {
			for (int j = i + 1; j < reditsList.size(); j++) {
				ReplaceEdit r1 = reditsList.get(i);
				ReplaceEdit r2 = reditsList.get(j);

				if (overlappingConflict(r1, r2)) {
					conflicts.add(new Pair(r1, r2));
				}
			}
		}

		// List.remove drops the first equal element. When an edit appears in several pairs, the
		// later removals find nothing and leave the list unchanged.
		for (Pair p : conflicts) {
			reditsList.remove(p.r1);
			reditsList.remove(p.r2);
		}

		Set<String> readded = new HashSet<String>();
		for (Pair p : conflicts) {
			// When both edits start with ".*", r2 is picked and the check below fails, so neither
			// survives. For example, (4,3,"x") and (5,2,".*y") overlap, both are removed, and
			// (4,3,newName) is added in their place.
			ReplaceEdit implicit = isImplicitReplaceEdit(p.r1) ? p.r1 : p.r2;
			if (isImplicitReplaceEdit(implicit) && readded.add(implicit.getOffset() + ":" + implicit.getLength())) {
				// The new edit carries userInput.newName, not the original replacement text of the
				// kept range, and it is appended at the end of the list.
				reditsList.add(new ReplaceEdit(implicit.getOffset(), implicit.getLength(), userInput.newName));
			}
		}

		return reditsList;
	}

	/**
	 * @param pm the Eclipse RefactoringProgressMonitor
	 */
	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {

		// trace out the port
		IRfNamedElement rootElem = (IRfNamedElement) DVTDesignHierarchyHook.rootWrapper.getRfElement();
		Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = new HashMap<IRfInstanceElement, Set<DummyPort>>();
		IRfSingleLangProject rfProject = rootElem.getRfProject();
		ElementPath dhTopElementPath = null;
		TCNode traceInstanceTreeRoot = TCUtils.findNodeForPath(rfProject, dhTopElementPath, dummyPortMap);
		TCNode selectedTraceNode = select(traceInstanceTreeRoot, userInput.instance);

		TCPathChain causedBy = new TCPathChain();

		try {
			EnumSet<TCConfiguration> options = EnumSet.allOf(TCConfiguration.class);
			// All trace configuration options are enabled. A fresh NullProgressMonitor is used
			// instead of pm, so the trace reports no progress to the wizard. A cancelled trace
			// makes createChange return null.
			TCUtils.traceAcrossInstances(selectedTraceNode, userInput.port, causedBy, options, new NullProgressMonitor());
		} catch (CanceledTraceException e) {

			return null;
		}

		List<TCNode> listTraceNodes = new ArrayList<TCNode>();
		listTraceNodes.add(traceInstanceTreeRoot);
		// The flat list holds the root followed by every descendant in pre-order.
		flattenTraceTreeChildren(traceInstanceTreeRoot, listTraceNodes);

		Set<IRfPortElement> collectedHotports = new HashSet<IRfPortElement>();

		for (TCNode traceNode : listTraceNodes) {
			Set<IRfPortElement> hotPorts = traceNode.getPorts();

			// Only the first port yielded by each node's iterator is kept, and nodes without ports
			// add nothing. Because the result is a set, a port reached from several nodes is
			// renamed once.
			if (hotPorts.iterator().hasNext()) {
				IRfPortElement tracePort = hotPorts.iterator().next();
				collectedHotports.add(tracePort);
			}
		}

		// for every port perform a rename of the found element

		List<Change> changes = new ArrayList<Change>();
		for (IRfPortElement hotport : collectedHotports) {

			if (hotport instanceof DummyPort) {
				continue; // skip dummy ports
			}

			Change change = makeRenameChange(hotport, pm);
			// A single failed port rename abandons the whole change, so no partial hierarchy
			// rename is ever returned.
			if (change == null) {
				return null;
			}
			changes.add(change);
		}

		// make changes per file refchanges
		HashMap<IFile, List<TextFileChange>> changesPerFiles = new HashMap<IFile, List<TextFileChange>>();
		// Edits from different ports' renames that land in the same file are gathered under that
		// file, so each file ends up in exactly one text change.
		for (int i = 0; i < changes.size(); i++) {

			Change change = changes.get(i);

			List<TextFileChange> textFileChanges = getTextFileChanges(change);
			for (TextFileChange textFileChange : textFileChanges) {

				IFile file = textFileChange.getFile();

				List<TextFileChange> changesPerFile = changesPerFiles.get(file);
				if (changesPerFile == null) {
					changesPerFile = new ArrayList<TextFileChange>();
					changesPerFiles.put(file, changesPerFile);
				}

				changesPerFile.add(textFileChange);
			}
		}

		List<TextFileChange> masterTextFileChanges = new ArrayList<TextFileChange>();

		for (Map.Entry<IFile, List<TextFileChange>> entry : changesPerFiles.entrySet()) {
			TextFileChange bigTxc = new VlogTextFileChange("change", entry.getKey());
			MultiTextEdit bigMte = new MultiTextEdit();
			List<ReplaceEdit> redits = new ArrayList<ReplaceEdit>();
			List<TextFileChange> textFileChanges = entry.getValue();
			for (TextFileChange textFileChange : textFileChanges) {
				// Each leaf change's root edit is cast to MultiTextEdit and its direct children to
				// ReplaceEdit. Copies are taken because a text edit can belong to only one parent,
				// and these copies go into the new per-file MultiTextEdit.
				MultiTextEdit mte = (MultiTextEdit)textFileChange.getEdit();
				TextEdit[] tes = mte.getChildren();
				for (TextEdit te : tes) {
					TextEdit deepCopy = te.copy();
					redits.add((ReplaceEdit) deepCopy);
				}
			}

			// Overlaps must be resolved before the edits are added to bigMte, because a
			// MultiTextEdit rejects overlapping children.
			redits = fixDotStarAndImplicitConflicts(redits);

			for (ReplaceEdit redit : redits) {
				bigMte.addChild(redit);
			}

			bigTxc.setEdit(bigMte);
			masterTextFileChanges.add(bigTxc);
		}

		// The returned composite holds one text change for each touched file, not one for each
		// renamed port.
		CompositeChange allchanges = new CompositeChange("all changes");

		for (TextFileChange masterTextFileChange : masterTextFileChanges) {
			allchanges.add(masterTextFileChange);
		}

		return allchanges;
	}
}
