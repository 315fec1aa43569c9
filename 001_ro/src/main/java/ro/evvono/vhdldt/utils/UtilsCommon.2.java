package ro.evvono.vhdldt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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
	
	/**
	 * These path helpers only forward to the generic utilities with the same argument.
	 */
	public static String normalizeFilePath(File file) {
		return ro.evvono.dvt.utils.Utils.normalizeFilePath(file);
	}

	public static String normalizePath(String path) {
		return ro.evvono.dvt.utils.Utils.normalizePath(path);
	}

	public static String getFileKey(File file) {
		return ro.evvono.dvt.utils.Utils.getFileKey(file);
	}

	public static String getPathKey(String path) {
		return ro.evvono.dvt.utils.Utils.getPathKey(path);
	}

	public static String getFileLocation(File file) {
		return ro.evvono.dvt.utils.Utils.getFileLocation(file);
	}

	public abstract IPath getTempDirectory();

	/**
	 * Called by updateReflectionPositions after positions are reconnected, and only when a folding
	 * refresh is requested.
	 */
	protected abstract void addSemanticFoldingPositions(IDocument doc, RfFileDef def,
			Set<DVTSemanticFoldingPosition> foldingPositions);

	public static String toPlatformPath(String path) {
		return ro.evvono.dvt.utils.Utils.toPlatformPath(path);
	}

	/**
	 * The result is typed Object but is a DVTPosition. The helpers below cast their argument to
	 * Position, so any other object passed to them throws ClassCastException.
	 */
	public static Object createPosition(int offset, int length) {
		return new DVTPosition(offset, length);
	}

	public static boolean isPositionDeleted(Object position) {
		return ((Position) position).isDeleted;
	}

	public static int getPositionLength(Object position) {
		return ((Position) position).length;
	}

	public static int getPositionOffset(Object position) {
		return ((Position) position).offset;
	}

	public static int getLineCount(Object document) {
		return ((IDocument) document).getNumberOfLines();
	}

	/**
	 * The line is zero-based here, unlike getLineNumberOfOffset and getLineStart. An invalid line
	 * throws instead of returning -1.
	 */
	public static int getLineOffset(Object document, int line) throws Exception {
		return ((IDocument) document).getLineOffset(line);
		
	}

	public static void addPositionToCategory(Object document, String categoryName, Object position) throws Exception {
		// An unregistered category is skipped silently instead of letting addPosition fail.
		if (!((IDocument) document).containsPositionCategory(categoryName)) {
			return;
		}

		((IDocument) document).addPosition(categoryName, (Position) position);
	}

	public static int getLineNumberOfOffset(Object document, int offset) {
		try {
			if (document == null) {
				return -1;
			}
			IDocument doc = (IDocument) document;

			if (doc.getLength() <= offset) {
				return -1;
			}
			return doc.getLineOfOffset(offset) + 1;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
	
	/**
	 * Does nothing unless the document already has the REFLECTION category. Otherwise it rebuilds
	 * that category and reconnects the positions of the whole element tree. Any exception is
	 * logged rather than thrown, so callers cannot tell a failed refresh from a successful one.
	 */
	public void updateReflectionPositions(IDocument document, RfFileDef rfFileDef,
			Set<DVTSemanticFoldingPosition> foldingPositions, boolean isOpenCloneEditor, boolean refreshSemanticFolding,
			List<Position> removedPositions) {
		try {
			if (document == null) {
				return;
			}
			if (!document.containsPositionCategory("REFLECTION")) {
				return;
			}
			// a cloned editor shares the document, so its positions are kept
			if (!isOpenCloneEditor) {
				// Removing and re-adding the category drops every position in it before the
				// elements reconnect theirs.
				document.removePositionCategory("REFLECTION");
				document.addPositionCategory("REFLECTION");
			}
			// A new map is created for each refresh and shared by every element in the recursive
			// walk.
			connectElementPositions(rfFileDef, document, new HashMap<Position, Position>(), isOpenCloneEditor, removedPositions);
			if (refreshSemanticFolding) {
				addSemanticFoldingPositions(document, rfFileDef, foldingPositions);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public static List<CustomPragmaUsage> getCustomPragmas(RfProject rfProject, ParserPath parserPath) {
		if (rfProject == null || parserPath == null) {
			return null;
		}
		
		VhdlFileInstancesMap fileInstancesMap = ((RfProject)rfProject).getFileInstancesMap();
		if(fileInstancesMap == null){
			return null;
		}
		
		List<VhdlFileInstance> fileInstances = fileInstancesMap.getFileInstances(parserPath);
		if (fileInstances == null || fileInstances.isEmpty()) {
			return null;
		}
		
		// Filled with addAll from each file instance, so the instances' own lists are not handed
		// out.
		List<CustomPragmaUsage> customPragmas = new ArrayList();
		for (VhdlFileInstance vhdlFileInstance : fileInstances) {
			customPragmas.addAll(vhdlFileInstance.getCustomPragmas());
		}
		
		return customPragmas;
	}

	public static void setCustomPragmas(RfProject rfProject, ParserPath parserPath, List<CustomPragmaUsage> customPragmas) {
		if (rfProject == null || parserPath == null) {
			return;
		}
		
		VhdlFileInstancesMap fileInstancesMap = ((RfProject)rfProject).getFileInstancesMap();
		if(fileInstancesMap == null){
			return;
		}
		
		List<VhdlFileInstance> fileInstances = fileInstancesMap.getFileInstances(parserPath);
		if (fileInstances == null || fileInstances.isEmpty()) {
			return;
		}
		
		// just assume that there will be custom pragmas in only one file instance
		for (VhdlFileInstance vhdlFileInstance : fileInstances) {
			vhdlFileInstance.cleanCustomPragmas();
		}
		fileInstances.get(0).setCustomPragmas(customPragmas);
	}
	
	/**
	 * Walks the element tree depth-first. With a cloned editor no element is connected, but the
	 * tree is still walked.
	 */
	private static void connectElementPositions(RfDefElement parent, IDocument d, Map<Position, Position> offsetLengthMapping, boolean isOpenCloneEditor, List<Position> refreshSemanticFolding) {
		Collection<RfDefElement> elements = parent.getChildren();
		if (elements == null) {
			return;
		}
		for (Iterator<RfDefElement> iterator = elements.iterator(); iterator.hasNext();) {
			RfDefElement element = iterator.next();
			if (!isOpenCloneEditor) {
				element.connectPositionToDocument(d, offsetLengthMapping, refreshSemanticFolding);
			}
			
			// An element whose children collection is the same object as its parent's would make
			// the walk recurse without end, so it is not descended into.
			if(element.getChildren() == elements) {
				continue;
			}
			
			connectElementPositions(element, d, offsetLengthMapping, isOpenCloneEditor, refreshSemanticFolding);
		}
	}

	/**
	 * Skips non-documents, documents without the category, and documents shared by an open cloned
	 * editor. Otherwise it empties the category and detaches the positions of the file definition
	 * and all of its descendants. Exceptions are logged.
	 */
	public static void removeReflectionPositions(Object document, RfFileDef rfFileDef) {
		try {
			if (!(document instanceof IDocument)) {
				return;
			}
			IDocument doc = (IDocument) document;
			
			if (!doc.containsPositionCategory("REFLECTION")) {
				return;
			}
			
			if(DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(doc)) {
				return;
			}
			
			doc.removePositionCategory("REFLECTION");
			doc.addPositionCategory("REFLECTION");
			rfFileDef.removePosition();

			removeElementPositions(rfFileDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	
	private static void removeElementPositions(RfDefElement parent) {
		Collection<RfDefElement> elements = parent.getChildren();
		if (elements == null) {
			return;
		}
		for (Iterator<RfDefElement> iterator = elements.iterator(); iterator.hasNext();) {
			RfDefElement element = iterator.next();
			element.removePosition();
			
			// Uses the same self-reference guard as connectElementPositions.
			if(element.getChildren() == elements) {
				continue;
			}
			
			removeElementPositions(element);
		}
	}

	public static IResource findResource(RfProject rfProject, String path) {
		return DVTFileUtils.getInstance().findResource(rfProject.getProject(), path);
	}
	
	public static String getCrossPlatformPath(String path) {
		return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
	}

	public static void savePersistence(RfProject currentRfProject, boolean saveProjectAssoc, boolean saveCompFiles, boolean saveDefFiles) {
		// A project with no persistence object is silently not saved.
		Persistence persistence = RfManager.getInstance().getPersistence(currentRfProject.getProject());
		if (persistence == null) {
			return;
		}
		// The persistence mode comes from the build-config wrapper, not from the caller.
		persistence.save(currentRfProject, saveProjectAssoc, saveCompFiles, saveDefFiles, BuildConfigManagerCommon.PersistenceModeWrapper.getPersistenceMode());
	}
	
	public static void cleanSemanticErrors(IProject project) {
		SemanticErrorsManager.getInstance().clean(project);
	}

	public static void reportSemanticErrors(RfProject rfProject, List<RfSemanticError> semanticErrors, boolean fullReparse) {
		SemanticErrorsManager.getInstance().reparsed(rfProject.getProject(), semanticErrors, fullReparse);
	}

	public static void runOnUiThread(Runnable runnable) {
		if (runnable == null) {
			return;
		}

		// Queued asynchronously, so this returns before the runnable runs. A null runnable is
		// ignored.
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}

	public static int getPositionEnd(Object position) {
		if (position != null) {
			// Returns the exclusive end of the position, for example offset 10 and length 4 give
			// 14. A null position gives 0, the same as getPositionStart.
			return ((Position) position).getOffset() + ((Position) position).getLength();
		}
		return 0;
	}

	public static int getPositionStart(Object position) {
		if (position != null) {
			return ((Position) position).getOffset();
		}
		return 0;
	}

	public static int getLineStart(Object document, int line) {
		try {
			if (document == null) {
				return -1;
			}
			return ((IDocument) document).getLineOffset(line - 1);
		} catch (BadLocationException e) {
			return -1;
		}
	}


	public static RfProject getRfProject(IProject project) {
		return RfManager.getInstance().getRfProject(project);
	}
	
	public static int getBuildConfigId(IProject project) {
		return BuildConfigManager.getBuildConfigId(project);
	}

	public static IVhdlProject getVhdlProject(IProject project) {
		return VhdlModelManager.getInstance().getModel().getVhdlProject(project);
	}
	
	public static int getDocumentLength(IDocument document) {
		return document.getLength();
	}
	
	public static int getEditorNumberOfLines() {
		// Reads the "editor.numberOfLines" key from the plug-in preferences.
		return VhdlPlugin.getDefault().getPreferences().getInt("editor.numberOfLines");
	}
}
