package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * A HidVisitor used to search references to the specified SystemVerilog element.
 * It looks in {@linkplain RfHidOperator} for import/export qualifiers that may
 * reference the target scope.
 */
public class ReferenceImportExportHidOperatorVisitor implements IHidVisitor {

	private IProject project;

	private IRfNamedElement target;

	private ParserPath parserPath;

	private IProgressMonitor progressMonitor;

	private DocumentManager documentManager;

	private int operationCounter = 0;

	private IReportHitsListener<SearchHit> hitsListener;

	private FileSynchedAndAvailableManager fileManager;

	private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits;

	private RfProject rfProject;

	private boolean checkAvailable;

	private RfTypesResolver typesResolver;

	private boolean resolveMacros;

	/**
	 * 
	 * @param progressMonitor
	 *            An IProgressMonitor used to check for cancellation
	 * @param fileManager
	 *            Manager that determines if the file is available or not
	 * @param target
	 *            The element whose references are searched
	 * @param project
	 *            The IProject the search runs in
	 * @param checkAvailable
	 *            set it to check for available files only
	 */
	public ReferenceImportExportHidOperatorVisitor(IProgressMonitor progressMonitor,
			FileSynchedAndAvailableManager fileManager, IRfNamedElement target, IProject project,
			boolean checkAvailable,
			Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits, DocumentManager documentManager,
			IReportHitsListener<SearchHit> hitsListener, RfTypesResolver typesResolver, boolean resolveMacros) {
		this.target = target;
		this.project = project;
		this.rfProject = RfManager.getInstance().getRfProject(this.project);
		this.hitsListener = hitsListener;
		this.fileManager = fileManager;
		this.progressMonitor = progressMonitor;
		this.macroCallHits = macroCallHits;
		this.documentManager = documentManager;
		this.checkAvailable = checkAvailable;
		this.typesResolver = typesResolver;
		this.resolveMacros = resolveMacros;

	}

	/**
	 * Handles an {@link RfHidOperator}. If it represents an IMPORT or EXPORT operation and
	 * its left hand value or one of its right hand values references the searched element,
	 * a search hit is reported
	 * 
	 * @param operator
	 * @return false if an error occurred
	 */
	public boolean handleOperator(RfHidOperator operator) {
		try {
			// The cancellation check runs only once every 21 calls: the counter is compared before
			// incrementing, reaches 20, is checked, then reset to 0.
			if (operationCounter++ == 20) {
				if (progressMonitor.isCanceled()) {
					throw new OperationCanceledException("Operation Canceled");
				}
				operationCounter = 0;
			}

			// Operators that are neither import nor export carry no reference this visitor
			// reports, so they are skipped as handled rather than as errors.
			if (!operator.hasOccurrence(HidOperatorQualifier.IS_IMPORT)
					&& !operator.hasOccurrence(HidOperatorQualifier.IS_EXPORT)) {
				return true;
			}

			IHidObject lhValue = operator.getLHValue();

			ListContainer rhValues = operator.getRHValues();

			// The left hand value is cast without a type check; any other kind throws
			// ClassCastException, which is logged and makes this call return false.
			String name = ((RfHidImplicit) lhValue).getName();

			if (name == null) {
				return true;
			}
			boolean isLHSMatch = true;
			boolean isInMacroCallFlag = false;
			// A virtual offset other than -1 marks an operator that comes from a macro call, so
			// its hits go through macro call resolution.
			if (operator.getVirtualOffset() != -1) {
				isInMacroCallFlag = true;

			}

			// A left hand match is reported before the right hand values are scanned, so one
			// operator can yield both a left hand and a right hand hit.
			if (target.getName().equals(name)) {
				addOperatorHit(operator, isLHSMatch, isInMacroCallFlag);
			}

			// Only the first matching right hand value is reported
			for (Object rhs : rhValues) {
				if (rhs instanceof RfHidImplicit) {
					if (target.getName().equals(((RfHidImplicit) rhs).getName())) {
						isLHSMatch = false;
						addOperatorHit(operator, isLHSMatch, isInMacroCallFlag);
						break;
					}
				}
			}
			return true;
		} catch (OperationCanceledException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Adds the search hit for this operator if the file is available.
	 * 
	 * @param operator
	 * @param isLHSMatch
	 * @param isInMacroCallFlag
	 */
	private void addOperatorHit(RfHidOperator operator, boolean isLHSMatch, boolean isInMacroCallFlag) {
		try {
			// parserPath is null until setParserPath is called, so that must happen before any
			// visit.
			if (fileManager.isAvailable(parserPath, project) == false) {
				return;
			}

			IDocument document = documentManager.getDocumentForPath(parserPath, project);

			if (document == null) {
				return;
			}

			processOperatorOccurrence(operator, document, isLHSMatch, isInMacroCallFlag);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * @param operator
	 * @param document
	 * @param isLHSMatch
	 * @param isInMacroCallFlag
	 * @throws Exception
	 */
	private void processOperatorOccurrence(RfHidOperator operator, IDocument document, boolean isLHSMatch,
			boolean isInMacroCallFlag) throws Exception {
		// A package target only counts on the left hand side, any other target only on the right
		// hand side; mismatched combinations are dropped here.
		if (!(target instanceof IRfPackageElement) && isLHSMatch
				|| target instanceof IRfPackageElement && !isLHSMatch) {
			return;
		}
		// The import occurrence takes precedence; the export occurrence is used only when no
		// import occurrence exists.
		HidOccurrence occurrence = operator.getOccurrence(HidOperatorQualifier.IS_IMPORT.value());
		if (occurrence == null) {
			occurrence = operator.getOccurrence(HidOperatorQualifier.IS_EXPORT.value());
		}

		if (occurrence == null) {
			return;
		}

		if (isInMacroCallFlag) {

			MacroCallHitsInfo mri = VlogRfReferencesUtils.getMacroCallHitsInfo(false, target,
					typesResolver, rfProject, macroCallHits, occurrence.getOffset(), parserPath, document, null,
					this.resolveMacros);
			if (mri == null) {
				return;
			}

			// Add the hit if it's a macro def name
			if (mri.isMacroName()) {
				addHit(true, occurrence.getOffset(), document, false, mri.getMacroName(), RWKind.NONE);
			} else {
				List<MacroCallParameterHit> listParams = mri.getParameterHits();
				if (listParams != null && !listParams.isEmpty()) {
					for (MacroCallParameterHit mph : listParams) {
						if (!mph.getMatches().isEmpty()) {
							addHit(false, mph.getOffset(), document, false, mri.getMacroName(), RWKind.NONE);
						}
					}
				}
			}

		} else {
			int offset = -1;
			int line = occurrence.getLine();

			// Occurrence lines are 1-based, hence line - 1 below; -1 means no line is known.
			if (line == -1) {
				return;
			}

			IRegion lineInformation = document.getLineInformation(line - 1);

			String currentLine = document.get(lineInformation.getOffset(), lineInformation.getLength());

			// A cheap text check: if the target name does not appear on the line at all, no hit is
			// reported.
			if (currentLine.indexOf(target.getName()) == -1) {
				return;
			}

			if (isLHSMatch) {
				// A left hand hit starts at the occurrence offset minus the name length, e.g.
				// offset 30 and name "pkg" give 27.
				offset = (occurrence.getOffset() - target.getName().length());
			} else {
				// A right hand hit starts 2 characters after the occurrence offset, e.g. 30 gives
				// 32.
				offset = (occurrence.getOffset() + 2);
			}
			addHit(false, offset, document, false, null, RWKind.NONE);
		}
	}

	/**
	 * 
	 * @param isLHSMatch
	 * @param offset
	 * @param document
	 * @param isInMacroFlag
	 * @throws BadLocationException
	 */
	private void addHit(boolean isLHSMatch, int offset, IDocument document, boolean isInMacroFlag, String alias,
			RWKind rwKind) throws BadLocationException {
		int line = document.getLineOfOffset(offset);
		IRegion lineInformation = document.getLineInformation(line);
		int originalLineoffset = lineInformation.getOffset();
		String lineTxt = document.get(lineInformation.getOffset(), lineInformation.getLength());

		// A left hand hit spans the whole trimmed line; otherwise only the target name.
		int length = (isLHSMatch) ? lineTxt.trim().length() : target.getName().length();

		int escapedIndex = lineTxt.indexOf("\\");
		if (escapedIndex != -1) {
			// When the line's first backslash sits exactly at the hit offset, the hit is moved one
			// character past it.
			if ((originalLineoffset + escapedIndex) == offset) {
				offset += 1;
			}
		}
		int startWS = VlogRfReferencesUtils.countStartWS(document, lineInformation);
		String nameToReplaceWith = target.getName();
		// Left hand hits replace the alias, so the alias must be non-null whenever isLHSMatch is
		// true.
		if (isLHSMatch && startWS >= 0) {
			nameToReplaceWith = alias;
			length = alias.length();
		}

		VlogSearchHit hit = new VlogSearchHit(parserPath, (line + 1), offset, lineTxt, length,
				isLHSMatch, this.project, null);

		hit.setRWKind(rwKind);
		if (this.parserPath != null) {
			hit.setScopeInfo(RfSearchUtils.getScopeInfo(project, parserPath, line + 1, offset, isInMacroFlag));
		}

		// The replace offset is relative to the first non-whitespace character of the line, e.g.
		// offset 110, line start 100, 4 leading spaces give 6.
		if (startWS >= 0) {
			hit.setReplaceInfo(nameToReplaceWith, (offset - originalLineoffset - startWS), isInMacroFlag);
		}

		hitsListener.addMatch(hit);
	}

	/**
	 * Returns the class of this hid visitor's type
	 */
	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	/**
	 * Handles an IHidObject by casting it to RfHidOperator and calling {@link #handleOperator(RfHidOperator)}
	 */
	@Override
	public boolean visit(IHidObject o) {
		return handleOperator((RfHidOperator) o);
	}

}
