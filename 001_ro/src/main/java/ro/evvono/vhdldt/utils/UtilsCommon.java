/*
 * Connects the VHDL reflection model with Eclipse text documents. Many static helpers take
 * documents and positions as plain Object and cast them to IDocument and Position, and others pass
 * path, persistence, semantic-error and project lookups on to shared singletons. Position handling
 * depends on the "REFLECTION" position category: updatePositions and resetPositions do nothing
 * unless the document already has it, and both can empty it by removing and re-adding it.
 * connectPositions and removePositions walk the definition tree recursively from the file's
 * top-level definition. Subclasses supply the temp directory and the semantic folding positions.
 */
package ro.evvono.vhdldt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.IVhdlProject;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.persistence.Persistence;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.vhdldt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;

public abstract class UtilsCommon {

	public static String getFilePath(File file) {
		return ro.evvono.dvt.utils.Utils.toCanonicalPath(file);
	}

	public abstract IPath getTempDirectory();

	public static String getPlainPath(String path) {
		return ro.evvono.dvt.utils.Utils.normalizePath(path);
	}

	public static String getFileName(File file) {
		return ro.evvono.dvt.utils.Utils.getFileName(file);
	}

	public static String getDisplayPath(String path) {
		return ro.evvono.dvt.utils.Utils.normalizePath(path);
	}

	public static String getPlatformFilePath(File file) {
		return ro.evvono.dvt.utils.Utils.normalizePath(file.getAbsolutePath());
	}

	public static String getNormalizedPath(String path) {
		return ro.evvono.dvt.utils.Utils.normalizePath(path);
	}

	public static Object createPosition(int offset, int length) {
		return new DVTPosition(offset, length);
	}

	/**
	 * The cast is unchecked, so a non-Position argument throws ClassCastException; the length and
	 * offset getters below behave the same way.
	 */
	public static boolean isPositionDeleted(Object object) {
		Position castedPosition = (Position) object;
		return castedPosition.isDeleted;
	}

	public static int getPositionLength(Object object) {
		Position castedPosition = (Position) object;
		return castedPosition.length;
	}

	public static int getPositionOffset(Object object) {
		Position castedPosition = (Position) object;
		return castedPosition.offset;
	}

	public static int getNumberOfLines(Object document) {
		IDocument castedDocument = (IDocument) document;
		return castedDocument.getNumberOfLines();
	}

	public static int getLineOffset(Object document, int lineIndex) throws Exception {
		IDocument castedDocument = (IDocument) document;
		return castedDocument.getLineOffset(lineIndex);
	}

	/**
	 * The add is skipped without notice when the category is not registered, so callers must
	 * create the category first; a BadLocationException from addPosition reaches the caller.
	 */
	public static void addPositionToCategory(Object document, String categoryName, Object position) throws Exception {
		IDocument castedDocument = (IDocument) document;
		if (!castedDocument.containsPositionCategory(categoryName)) {
			return;
		}
		castedDocument.addPosition(categoryName, (Position) position);
	}

	/**
	 * Returns a 1-based line number, or -1 for a null document, an offset at or past the end, or
	 * any logged failure; for example offset 0 in a non-empty document gives 1.
	 */
	public static int getLineOfOffset(Object document, int documentOffset) {
		try {
			if (document == null) {
				return -1;
			}
			IDocument castedDocument = (IDocument) document;
			// An offset equal to the document length counts as out of range here, so the position
			// just after the last character yields -1.
			if (castedDocument.getLength() <= documentOffset) {
				return -1;
			}
			return castedDocument.getLineOfOffset(documentOffset) + 1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	/**
	 * Update positions.
	 * 
	 * @param document
	 * @param topLevelDef
	 * @param semanticPositions
	 * @param updatePositions
	 * @param updateFolding
	 * @param docLines
	 */
	public void updatePositions(IDocument document, RfFileDef topLevelDef, Set<DVTSemanticFoldingPosition> semanticPositions,
			boolean updatePositions, boolean updateFolding, List<Position> docLines) {
		try {
			if (document == null) {
				return;
			}
			if (!document.containsPositionCategory("REFLECTION")) {
				return;
			}
			// With updatePositions false the category is rebuilt empty so every definition
			// reconnects fresh positions; with it true the existing positions stay and the walk
			// below connects nothing.
			if (!updatePositions) {
				document.removePositionCategory("REFLECTION");
				document.addPositionCategory("REFLECTION");
			}

			// A new map is created per update and shared by the whole recursive walk, so every
			// connectPositionToDocument call in one update sees the same map.
			connectPositions(topLevelDef, document, new HashMap<Position, Position>(), updatePositions, docLines);

			if (!updateFolding) {
				return;
			}
			// Folding positions are recomputed only on request, and only after the definitions
			// have been connected.
			addSemanticFoldingPositions(document, topLevelDef, semanticPositions);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected abstract void addSemanticFoldingPositions(IDocument document, RfFileDef topLevelDef,
			Set<DVTSemanticFoldingPosition> semanticPositions);

	/**
	 * Get custom pragmas from the VhdlFileInstance
	 * 
	 * @param project
	 * @param path
	 * @return the custom pragmas
	 */
	public static List<CustomPragmaUsage> getCustomPragmas(RfProject project, ParserPath path) {
		if (project == null || path == null) {
			return null;
		}

		VhdlFileInstancesMap fMap = project.getFileInstancesMap();
		if (fMap == null) {
			return null;
		}

		List<VhdlFileInstance> fInstances = fMap.getFileInstances(path);
		if (fInstances == null || fInstances.isEmpty()) {
			return null;
		}
		List<CustomPragmaUsage> pragmas = new ArrayList<>();
		for (VhdlFileInstance vhdlFileInstance : fInstances) {
			pragmas.addAll(vhdlFileInstance.getCustomPragmas());
		}

		return pragmas;
	}

	/**
	 * Sets the CustomPragmas on the FileInstance
	 * 
	 * @param project
	 * @param path
	 * @param pragmas
	 */
	public static void setCustomPragmas(RfProject project, ParserPath path, List<CustomPragmaUsage> pragmas) {
		if (project == null || path == null) {
			return;
		}
		VhdlFileInstancesMap fMap = project.getFileInstancesMap();
		if (fMap == null) {
			return;
		}
		List<VhdlFileInstance> fInstances = fMap.getFileInstances(path);
		if (fInstances == null || fInstances.isEmpty()) {
			return;
		}
		// cleanCustomPragmas runs on every instance for this path, and then the whole list is
		// assigned to the first instance only.
		for (VhdlFileInstance vhdlFileInstance : fInstances) {
			vhdlFileInstance.cleanCustomPragmas();
		}
		fInstances.get(0).setCustomPragmas(pragmas);
	}

	/**
	 * recursive method to connect positions
	 * 
	 * @param topLevelDef
	 * @param document
	 * @param map
	 * @param updatePositions
	 * @param docLines
	 */
	@SuppressWarnings("unchecked")
	private static void connectPositions(RfDefElement topLevelDef, IDocument document, Map<Position, Position> map,
			boolean updatePositions, List<Position> docLines) {
		Collection<RfDefElement> children = topLevelDef.getChildren();
		if (children == null) {
			return;
		}
		// The parent's own position is not connected here; only its descendants are visited.
		for (RfDefElement child : children) {
			if (!updatePositions) {
				child.connectPositionToDocument(document, map, docLines);
			}
			// A child whose children collection is the same object as its parent's is not
			// descended into, which would otherwise recurse without end.
			if (child.getChildren() == children) {
				continue;
			}
			connectPositions(child, document, map, updatePositions, docLines);
		}
	}

	/**
	 * method to reset the position
	 * 
	 * @param object
	 * @param topLevelDef
	 */
	public static void resetPositions(Object object, RfFileDef topLevelDef) {
		try {
			if (!(object instanceof IDocument)) {
				return;
			}

			IDocument castedDocument = (IDocument) object;
			if (!castedDocument.containsPositionCategory("REFLECTION")) {
				return;
			}

			if (DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(castedDocument)) {
				// in this case we keep the old positions;
				return;
			}

			// The document's reflection positions are dropped first, then the top-level definition
			// and, recursively, every descendant are detached.
			castedDocument.removePositionCategory("REFLECTION");
			castedDocument.addPositionCategory("REFLECTION");
			topLevelDef.removePosition();

			removePositions(topLevelDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Recursive method to reset positions
	 * 
	 * @param topLevelDef
	 */
	@SuppressWarnings("unchecked")
	private static void removePositions(RfDefElement topLevelDef) {
		Collection<RfDefElement> children = topLevelDef.getChildren();
		if (children == null) {
			return;
		}
		for (RfDefElement child : children) {
			child.removePosition();

			// The same same-collection guard as in connectPositions stops endless recursion.
			if (child.getChildren() == children) {
				continue;
			}
			removePositions(child);
		}
	}

	public static IResource findResource(RfProject project, String fileName) {
		return DVTFileUtils.getInstance().resolveAbsoluteFile(project.getProject(), fileName);
	}

	public static String getCrossPlatformPath(String path) {
		return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
	}

	public static void saveProject(RfProject project, boolean getPdf, boolean getSV, boolean demo) {
		// Saving is skipped when no persistence is registered for the project; a null project
		// fails before that check.
		Persistence persistence = RfManager.getInstance().getPersistence(project.getProject());
		if (persistence == null) {
			return;
		}
		persistence.saveProject(project, getPdf, getSV, demo, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

	}

	public static void cleanSemanticErrors(IProject project) {
		SemanticErrorsManager.getInstance().clean(project);
	}

	public static void reportSemanticErrors(RfProject project, List<RfSemanticError> errors, boolean isFullParse) {
		SemanticErrorsManager.getInstance().reparsed(project.getProject(), errors, isFullParse);
	}

	public static void runInUiThread(Runnable runnable) {
		if (runnable == null) {
			return;
		}
		// asyncExec queues the runnable on the display thread and returns at once, so it may run
		// after the caller has moved on.
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}

	/**
	 * A null position gives 0; otherwise the end is exclusive, for example offset 10 and length 5
	 * give 15.
	 */
	public static int getPositionEnd(Object object) {
		if (object != null) {
			return ((Position) object).getOffset() + ((Position) object).getLength();
		}
		return 0;
	}

	public static int getPositionStart(Object object) {
		if (object != null) {
			return ((Position) object).getOffset();
		}
		return 0;
	}

	/**
	 * Get the document offset for a specific line in the editor
	 * 
	 * @param object the document
	 * @param lineNumber editor line numbers count from 1, while document IDocument lines indexes start from 0
	 * @return the offset, or -1 if it can't be computed
	 */
	public static int getOffsetOfLine(Object object, int lineNumber) {
		try {
			if (object == null) {
				return -1;
			}
			IDocument document = (IDocument) object;

			return document.getLineOffset(lineNumber - 1);
		} catch (BadLocationException e) {
			return -1;
		}
	}

	public static RfProject getRfProject(IProject project) {
		return RfManager.getInstance().getRfProject(project);
	}

	public static IVhdlProject getVhdlProject(IProject project) {
		return VhdlModelManager.getInstance().getModel().getVhdlProject(project);
	}

	/**
	 * Return the length of the document
	 */
	public static int getDocumentLength(IDocument document) {
		return document.getLength();
	}

	public static int getEditorLineCount() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getInt("editor.numberOfLines");
	}

}
