/*
 * Visits the RfHidOperator objects of one file, whose parser path is set through setParserPath,
 * and reports import and export operators that name the searched element. A name match on the
 * left-hand value or on any right-hand value calls reportOperatorHit. addOperatorHit then keeps
 * left-hand hits only for packages and right-hand hits only for other elements. It places the hit
 * from the operator's import or export occurrence and sends it to the listener.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;

public class ReferenceImportExportHidOperatorVisitor implements IHidVisitor {

	private IProject project;
	private IRfNamedElement searchedElement;
	/**
	 * Set before visiting and used both to load the document and to tag each hit.
	 */
	private ParserPath parserPath;
	private IProgressMonitor progressMonitor;
	private DocumentManager documentManager;
	/**
	 * Drives a monitor poll on every 21st checkOperator call, counting from zero.
	 */
	private int checkCounter = 0;
	private IReportHitsListener<SearchHit> hitListener;
	private FileSynchedAndAvailableManager fileManager;
	
	
	
	public ReferenceImportExportHidOperatorVisitor(IReportHitsListener<SearchHit> hitListener,
												   IProgressMonitor progressMonitor,
												   FileSynchedAndAvailableManager fileManager,
												   IRfNamedElement searchedElement,
												   IProject project,
												   DocumentManager documentManager) {
		this.searchedElement = searchedElement;
		this.project = project;
		this.fileManager = fileManager;
		this.hitListener = hitListener;
		this.documentManager = documentManager;
		this.progressMonitor = progressMonitor;
	}
	
	@Override
	public Class<RfHidOperator> getType() {
		// visit casts without a check, so it relies on receiving only objects of the type returned
		// here.
		return RfHidOperator.class;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	@Override
	public boolean visit(IHidObject visitedObject) {
		return checkOperator((RfHidOperator) visitedObject);
	}
	
	/* 
	 * import/export behaviour 
	 * An operator with an import/export qualifier yields a hit when its Lhv (left hand value)
	 * or one of its Rhv (right hand values) entries has the name of the element being searched.
	 * A searched package is reported only from the Lhv, any other element only from the Rhv.
	 * */
	public boolean checkOperator(RfHidOperator hidOperator) {
		try {
			if(checkCounter++ == 20) {
				if(progressMonitor.isCanceled()) {
					throw new OperationCanceledException("Operation Canceled");
				} else {
					checkCounter = 0;
				}
			}

			if(hidOperator.hasOccurrence(HidOperatorQualifier.IS_IMPORT) || hidOperator.hasOccurrence(HidOperatorQualifier.IS_EXPORT)) {
				IHidObject LHValue = hidOperator.getLHValue();
				ListContainer RHValues = hidOperator.getRHValues();
				// A left-hand value of another type throws on this cast; the exception is logged
				// and the visit returns false.
				String name = ((RfHidImplicit) LHValue).getName();
				if(name == null) {
					return true;
				}
				// Like VHDL itself, names here are compared case-insensitively.
				if(searchedElement.getName().equalsIgnoreCase(name)) {
					// A left-hand match does not stop the scan of right-hand values, so one
					// operator can lead to two reportOperatorHit calls; the package rule in
					// addOperatorHit lets at most one of them through.
					reportOperatorHit(hidOperator, true);
				}
				Iterator iterator = RHValues.iterator();
				while(iterator.hasNext()) {
					IHidObject RHValue = (IHidObject) iterator.next();
					if(RHValue instanceof RfHidImplicit){
						RfHidImplicit implicit = (RfHidImplicit) RHValue;
						// Entries that are not RfHidImplicit are ignored, and the loop stops at
						// the first match, so there is at most one right-hand report per operator.
						if(searchedElement.getName().equalsIgnoreCase(implicit.getName())) {
							reportOperatorHit(hidOperator, false);
							break;
						}
					}
				}
			}

			return true;
		} catch (Exception e) {
			if (e instanceof OperationCanceledException)
				throw (OperationCanceledException) e;

			DVTLogger.INSTANCE.logError(e);
			// False is returned only after a logged exception that is not a cancellation.
			return false;
		}
	}
	
	private void reportOperatorHit(RfHidOperator operatorHid, boolean isLhv) throws Exception {
		if(!fileManager.isAvailable(parserPath, project)) {
			return;
		}
			
		IDocument document = documentManager.getDocument(parserPath, project);
		if (document == null) {
			return;
		}
		addOperatorHit(operatorHid, document, isLhv);
	}

	private void addOperatorHit(RfHidOperator operatorHid, IDocument document, boolean isLhv) throws Exception {
		if(!fileManager.isAvailable(parserPath, project)) {
			return;
		}
		// A left-hand hit is dropped for a non-package, and a right-hand hit is dropped for a
		// package.
		if (!(searchedElement instanceof RfPackage) && isLhv ||
				searchedElement instanceof RfPackage && !isLhv) {
			return;
		}
		// The import occurrence is preferred, with export as the fallback; an operator with
		// neither yields no hit.
		HidOccurrence occurrence = operatorHid.getOccurrence(HidOperatorQualifier.IS_IMPORT.value());
		if(occurrence == null) {
			occurrence = operatorHid.getOccurrence(HidOperatorQualifier.IS_EXPORT.value());
		}
		if(occurrence == null) {
			return;
		}
		int line = occurrence.getLine();		
		if(line == -1) {
			return;
		}
		// Occurrence lines are 1-based, while document lines are 0-based.
		IRegion rg = document.getLineInformation(line - 1);
		int lineOffset = rg.getOffset();
		if (lineOffset == -1) {
			return;
		}
		String lineContent = document.get(rg.getOffset(), rg.getLength());
		// The name must appear on the line, ignoring case. Otherwise no hit is made, which guards
		// against a wrong line.
		if (lineContent.toLowerCase().indexOf(searchedElement.getName().toLowerCase()) == -1) {
			return;
		} 
		
		int offset;
		
		if(isLhv) {
			// the occurrence offset marks the end of the Lhv name
			int endOffset = occurrence.getOffset();
			// With name "pkg" and occurrence offset 120, the hit starts at 117.
			offset = endOffset - searchedElement.getName().length();
		} else {
			// the Rhv name follows a two-character separator after the occurrence offset
			int endOffset = occurrence.getOffset();
			// With occurrence offset 120, the hit starts at 122.
			offset = endOffset + 2;
		}
		
		// The highlight covers exactly the name length, with no widening for escaped identifiers.
		SearchHit hit = new SearchHit(parserPath, line, offset, lineContent, searchedElement.getName().length(), project);

		// set scope to search hit
		hit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, hit.getStartOffset(), hit.getEndOffset(), false));
		
		// The context offset is taken relative to the first non-whitespace character of the line
		// text; a negative count leaves the hit without context info.
		int posInLine = VHDLRfReferencesUtils.countStartWS(lineContent);
		
		String searchedStr = searchedElement.getName();
		if (posInLine >= 0)
			hit.setContextInfo(searchedStr, offset - lineOffset - posInLine, false);
		
		hitListener.addMatch(hit);
	}
}
