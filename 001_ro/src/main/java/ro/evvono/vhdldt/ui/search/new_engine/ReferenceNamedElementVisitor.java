/*
 * Walks reflection-model elements as a visitor and reports each place that refers to the search
 * target as a SearchHit to the hits listener. visit matches an element in one of three ways: it
 * equals the target, an alias or associated type names the target inside its data type text, or a
 * type's data type resolves to the target. Each match is placed through the element's
 * declarations, whose parser path selects the document that supplies line text and offsets.
 * currentParserPath is shared by both hit builders, and enableCaseInsensitiveMatch only affects
 * visits made after it is called.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.RfActionBlock;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfDummyVariable;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;

/**
 * One instance serves one search; only currentParserPath, visitCount and caseInsensitive change
 * after construction.
 */
public class ReferenceNamedElementVisitor extends RfNamedElementVisitor2Adapter {

	private IProject project;
	private IReportHitsListener<SearchHit> hitsListener;
	private SearchedElementWrapper searchedElementWrapper;

	/**
	 * When true, elements are matched with equals; when false, with checkEquals.
	 */
	private boolean useEquals;
	private IRfNamedElement searchTarget;
	private ParserPath currentParserPath;
	private DocumentManager documentManager;
	/**
	 * When true, hits on the target's own declaration lines are kept even if they have no
	 * read/write kind.
	 */
	private boolean reportAll;
	/**
	 * Counts visits between two checks of the progress monitor.
	 */
	private int visitCount = 0;
	private IProgressMonitor progressMonitor;
	private FileSynchedAndAvailableManager fileManager;
	/**
	 * False until enableCaseInsensitiveMatch is called; it widens matching to equal lower-case
	 * names.
	 */
	private boolean caseInsensitive;
	


	/**
	 * searchedElementWrapper may be null: hits then get a true flag, see addElementHits.
	 */
	public ReferenceNamedElementVisitor(IReportHitsListener<SearchHit> hitsListener, IProgressMonitor progressMonitor, FileSynchedAndAvailableManager fileManager, IRfNamedElement searchTarget, boolean reportAll, IProject project, DocumentManager documentManager, SearchedElementWrapper searchedElementWrapper, boolean useEquals) {
		this.searchTarget = searchTarget;
		this.project = project;
		this.reportAll = reportAll;
		this.fileManager = fileManager;

		this.hitsListener = hitsListener;
		this.documentManager = documentManager;
		this.progressMonitor = progressMonitor;

		this.searchedElementWrapper  = searchedElementWrapper;
		this.useEquals = useEquals;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean visit(RfNamedElement element) {
		try {
			// The check fires when the counter is 20 before the increment, so the monitor is
			// polled once every 21 visits; the counter then restarts at 0.
			if( visitCount++ == 20 ) {

				if(progressMonitor.isCanceled()) {
					// Thrown so that the catch below rethrows it and the whole traversal stops,
					// not just this element.
					throw new OperationCanceledException("Operation Canceled");
				}
				visitCount = 0;
			}

			// True when the target is not an RfNamedElement or both share the same runtime class;
			// only then is the declaration-line check made, so a match of another class is always
			// reported.
			boolean sameClass = ! (searchTarget instanceof RfNamedElement) || 
			searchTarget.getClass().getName().equals(element.getClass().getName());

			// Three alternatives, with && binding tighter than ||: checkEquals when useEquals is
			// off; with case ignored, two design, two port or two field elements whose lower-case
			// names are equal; or equals when useEquals is on.
			if (!useEquals && element.checkEquals(searchTarget) || 
				caseInsensitive && ((element instanceof IRfDesignElement && searchTarget instanceof IRfDesignElement) ||
									(element instanceof IRfPortElement && searchTarget instanceof IRfPortElement) ||
									(element instanceof IRfFieldElement && searchTarget instanceof IRfFieldElement)) && 
									element.getLowerCaseName().equals(searchTarget.getLowerCaseName()) ||
				useEquals && element.equals(searchTarget)) {

				Collection<? extends IRfDefElement> declarations = element.getDeclarations();
				// Without a declaration there is no position to place a hit, so the element is
				// passed over.
				if (declarations == null || declarations.isEmpty()) {
					return true;
				}

				for (IRfDefElement irfDefElement : declarations) {
					if (!(irfDefElement instanceof RfDefElement)) {
						continue;
					}
					RfDefElement rfDefElement = (RfDefElement) irfDefElement;
					// A file-level declaration ends the visit of this element at once, so its
					// remaining declarations give no hits.
					if (rfDefElement instanceof RfFileDef) {
						return true;
					}

					ParserPath currentPath = rfDefElement.getParserPath();

					// skip files that are not synched with the editor or not available
					if( !fileManager.isAvailable(currentPath, project )) {
						continue;
					}

					boolean isDeclaredInPath = false;
					// The check opens the document, so it only runs when the classes agree.
					if( sameClass ) {
						isDeclaredInPath = isDeclaredInPath(rfDefElement, element, currentPath);
					}

					RWKind rwKind = getReadWriteKind(element);
					// a declaration without read/write kind is reported only when all hits are requested
					boolean addHit = reportAll || !isDeclaredInPath || rwKind != RWKind.NONE;

					if (addHit) {
						addElementHits(false, element, rfDefElement, rwKind);
					}
				}
				return true;
			} else if (element instanceof RfAssociatedType){
				DataTypeChunk findDataTypeChunk = findDataTypeChunk((RfAssociatedType) element);
				if (findDataTypeChunk == null) {
					return true;
				}

				Collection<? extends IRfDefElement> declarations = element.getDeclarations();
				if (declarations == null || declarations.isEmpty()) {
					return true;
				}
				for (IRfDefElement irfDefElement : declarations) {
					if (!(irfDefElement instanceof RfDefElement)) {
						continue;
					}
					RfDefElement rfDefElement = (RfDefElement) irfDefElement;
					if (rfDefElement instanceof RfFileDef) {
						return true;
					}

					addChunkHit(findDataTypeChunk, false, rfDefElement);
				}
			}else if (element instanceof RfType){
				DataType dataType = ((RfType) element).getDataType();
				if (dataType == null) {
					return true;
				}
				IRfNamedElement associatedElement = VHDLRfReferencesUtils.getNamedElementOfDataType(element, dataType, 0, null);

				if (searchTarget.checkEquals(associatedElement) ) {
					Collection<? extends IRfDefElement> declarations = element.getDeclarations();
					if (declarations == null || declarations.isEmpty()) {
						return true;
					}
					for (IRfDefElement irfDefElement : declarations) {
						if (!(irfDefElement instanceof RfDefElement)) {
							continue;
						}
						RfDefElement rfDefElement = (RfDefElement) irfDefElement;

						DataTypeChunk dataTypeChunk = dataType.getLastDataTypeChunk();
						addChunkHit(dataTypeChunk, false, rfDefElement);
					}
				}
			}
		} catch (Exception e) {
			// Cancellation propagates unchanged; any other failure is logged and false is returned
			// for this element.
			if(e instanceof OperationCanceledException) {
				throw (OperationCanceledException) e;
			}
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Determines if the element represents a R/W/RW occurrence
	 */
	private RWKind getReadWriteKind(IRfNamedElement element) {
		// Only elements accepted by canBeReadOrWritten are classified; all others are NONE.
		if( VHDLRfReferencesUtils.canBeReadOrWritten(element) ) {
			// The initial value is tested first, so a for-loop element that also has an initial
			// value is WRITE, not READ_WRITE.
			if( ((IRfFieldElement)element).getInitialValue(false) != null &&
					! ((IRfFieldElement)element).getInitialValue(false).isEmpty() ) {
				
				return RWKind.WRITE;
			} else if( element.getEnclosingScope() instanceof RfActionBlock &&
					((RfActionBlock)element.getEnclosingScope()).isFor() ) {
				
				return RWKind.READ_WRITE;
			}
		}
		
		return RWKind.NONE;
	}

	/**
	 * Returns the chunk of element's data type text that names the target, or null when none does.
	 * For an alias, the matching translated index selects the aliased chunk. With case ignored,
	 * a translated chunk whose lower-case name equals the target's is also taken.
	 */
	private DataTypeChunk findDataTypeChunk(RfAssociatedType element) {
		// searching the name of the element as a data type
		DataType dataType = element.getDataType();

		if( element instanceof RfAlias ) {
			List<IRfNamedElement> translated = ((RfAlias) element).getTranslatedElementChunks();

			// An alias without translated chunks returns null here and never reaches the
			// resolved-type checks below.
			if (translated == null || translated.isEmpty()) {
				return null;
			}

			DataType aliasedDataType = ((RfAlias) element).getAliasedDataType();
			if (aliasedDataType != null) {
				for (int i = 0; i < translated.size(); i++) {

					IRfNamedElement tmpElement = translated.get(i);
					if (searchTarget.checkEquals(tmpElement) || caseInsensitive && tmpElement != null
							&& searchTarget.getLowerCaseName().equals(tmpElement.getLowerCaseName())) {

						return aliasedDataType.getDataTypeChunk(i);
					}
				}
			}
			IRfNamedElement associatedType = ((RfAlias) element).getAssociatedType();
			// A dummy variable is unwrapped one level, so its own associated type is compared with
			// the target.
			if( associatedType instanceof RfDummyVariable ) {
				associatedType = ((RfDummyVariable) associatedType).getAssociatedType();
			}
			if ( useEquals && searchTarget.equals(associatedType) || 
				!useEquals && searchTarget.checkEquals(associatedType)) {
				if(dataType == null) {
					return null;
				}
				DataTypeChunk dataTypeChunk = dataType.getLastDataTypeChunk();

				if (dataTypeChunk != null && dataTypeChunk.name != null) {
					// Both names are lowered: a target named CLK matches a last chunk "clk", while
					// a chunk "clk2" gives null.
					return searchTarget.getLowerCaseName().equals(dataTypeChunk.name.toLowerCase()) ? dataTypeChunk : null;
				}
				return null;
			}
		}

		// we must check if the current element is a data type and "searchedElement" is used
		// inside the declaration...
		IRfNamedElement resolvedType = element.getResolvedType(true);
		if (resolvedType == null) {
			return null;
		}
		
		// checkEquals by default, equals only when requested;
		// when ignoring case, design elements match without comparing the lower case name
		if (!useEquals && searchTarget.checkEquals(resolvedType) || 
			caseInsensitive && ((element instanceof IRfDesignElement && searchTarget instanceof IRfDesignElement)) || 
			useEquals && searchTarget.equals(resolvedType)) {
			if(dataType == null) {
				return null;
			}
			DataTypeChunk dataTypeChunk = dataType.getLastDataTypeChunk();
			if (dataTypeChunk != null && dataTypeChunk.name != null) {
				// With case ignored the last chunk is returned whatever its name, so a design
				// element match yields that chunk whenever it has a name.
				return (searchTarget.getLowerCaseName().equals(dataTypeChunk.name.toLowerCase()) || caseInsensitive) ? dataTypeChunk : null;
			}
			return null;
		}

		// we'll check that if the enclosing scope it matches (package, library)
		if(dataType == null) {
			return null;
		}
		// With two or more chunks, the chunk before the last is compared with the resolved type's
		// enclosing scope; with exactly three, chunk 0 is compared with its library. Example: for
		// three chunks, chunk 1 is tested against the scope and chunk 0 against the library.
		int nofChuncks = dataType.getNofChuncks();
		if (nofChuncks > 1) {
			// The scope is tried first; the library is only tried when the scope does not match.
			if (searchTarget.checkEquals(resolvedType.getEnclosingScope())) {
				DataTypeChunk dataTypeChunk = dataType.getDataTypeChunk(nofChuncks - 2);
				if (dataTypeChunk != null && dataTypeChunk.name != null) {
					return (searchTarget.getLowerCaseName().equals(dataTypeChunk.name.toLowerCase())) ? dataTypeChunk : null;
				}
				return null;

			} else if (nofChuncks == 3 && searchTarget.checkEquals(resolvedType.getEnclosingLibrary())) {
				DataTypeChunk dataTypeChunk = dataType.getFirstDataTypeChunk();
				if (dataTypeChunk != null && dataTypeChunk.name != null) {
					return (searchTarget.getLowerCaseName().equals(dataTypeChunk.name.toLowerCase())) ? dataTypeChunk : null;
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Builds one hit at the chunk's offset in the declaration's document; a null chunk, a null or
	 * unavailable path, an offset of -1 or a missing document give no hit.
	 */
	private void addChunkHit(DataTypeChunk dataTypeChunk, boolean isContextual, RfDefElement rfDefElement) throws Exception {
		if (dataTypeChunk == null) {
			return;
		}

		ParserPath path = rfDefElement.getParserPath();
		if( path == null ) {
			return;
		}
		
		// skip files that are not synched with the editor or not available
		if( !fileManager.isAvailable(path, project )) {
			return;
		}

		
		// Makes the document lookup below use the declaration's file; addElementHits updates the
		// same field.
		if (!path.equals(currentParserPath)) {
			currentParserPath = path;
		}

		int occurrenceLength = dataTypeChunk.name.length();
		int offset = dataTypeChunk.offset;

		if (offset == -1) {
			return;
		}

		IDocument document = documentManager.getDocument(currentParserPath, project);
		if (document == null) {
			return;
		}
		
		// IDocument lines are zero-based, so the hit receives lineOfOffset + 1 as a one-based
		// line.
		int lineOfOffset = document.getLineOfOffset(offset);
		IRegion lineInfo = document.getLineInformation(lineOfOffset);
		int lineOffset = document.getLineOffset(lineOfOffset);

		String line = document.get(lineInfo.getOffset(), lineInfo.getLength());

		SearchHit hit = new SearchHit(path, lineOfOffset + 1, offset, line, occurrenceLength, project);

		// design unit scope
		hit.setDescription(RfSearchUtils.getScopeInfo(project, path, (lineOfOffset + 1), offset,isContextual));

		// context details
		// show only the text to the left and to right of the occurrence length
		int numberWSAtStart = VHDLRfReferencesUtils.countStartWS(line);
		int start = offset;

		if (numberWSAtStart >= 0) {
			// The context column counts from the first non-blank character: offset 105 on a line
			// starting at 100 with 2 leading blanks gives 3.
			hit.setContextInfo(dataTypeChunk.name, start - lineOffset - numberWSAtStart, isContextual);
		}

		// for instance add also the instantiated model
		RfNamedElement namedElement = rfDefElement.getNamedElement();
		// A hit inside an instance also carries the instance and is then passed to
		// changeToPostConfigHit, which may adjust it.
		if (namedElement instanceof RfInstance) {
			RfInstance inst = (RfInstance) namedElement;
			hit.setInstance(inst);
			VHDLRfReferencesUtils.changeToPostConfigHit(project, inst, hit);
		}
		
		hitsListener.addMatch(hit);
	}

	/**
	 * Reports the start label of a declaration and, when it has one, its end label, each
	 * highlighted over the target name's length.
	 */
	private void addElementHits(boolean isContextual, RfNamedElement modelElement, RfDefElement rfDefElement,
			RWKind rwKind) throws Exception {
		ParserPath path = rfDefElement.getParserPath();

		// skip files that are not synched with the editor or not available
		if( !fileManager.isAvailable(path, project )) {
			return;
		}

		if( !path.equals(currentParserPath) ) {
			currentParserPath = path;
		}

		// get doc
		IDocument document = documentManager.getDocument(currentParserPath, project);
		if( document == null ) {
			return;
		}
		
		int lineNumber;
		int start;
		// The length comes from the target's name, not from the visited element's name.
		int occurrenceLength = searchTarget.getName().length();

		// get coordinates
		lineNumber = rfDefElement.getStartLabelLine();
		start = rfDefElement.getStartLabelOffset();

		// Values below 1 are rejected because the document calls below use lineNumber - 1.
		if (lineNumber < 1) {
			return;
		}

		IRegion lineInfo = document.getLineInformation(lineNumber - 1);
		String line = document.get(lineInfo.getOffset(), lineInfo.getLength());

		// adjust occurrence length if element is escaped
		if( modelElement.isEscaped() ) {
			occurrenceLength++;
		}
		SearchHit hit = new SearchHit(path, lineNumber, start, line, occurrenceLength, 
				searchedElementWrapper == null ? true : searchedElementWrapper.isFlag(),
				null, searchTarget, project);

		// design unit scope
		hit.setDescription(RfSearchUtils.getScopeInfo(project, rfDefElement.getParserPath(), lineNumber, start, isContextual));
		hit.setRWKind(rwKind);
		
		int lineOffset = document.getLineOffset(lineNumber - 1);

		// context details
		// show only the text to the left and to right of the occurrence length
		int numberWSAtStart = VHDLRfReferencesUtils.countStartWS(line);

		// advance one character if matched is escaped because offset point to the escape character
		if( modelElement.isEscaped() ) {
			start++;
		}
		if (numberWSAtStart >= 0) {
			// The context uses start after the escape shift, while the hit above received the
			// unshifted start.
			hit.setContextInfo(searchTarget.getName(), start - lineOffset - numberWSAtStart, isContextual);
		}

		hitsListener.addMatch(hit);

		// in case of end label add additional hits
		if (rfDefElement.hasEndLabel()) {
			// The end label line comes from its offset and is made one-based for the hit.
			int endLabelStart = rfDefElement.getEndLabelOffset();
			int line2 = document.getLineOfOffset(endLabelStart);
			int lineOffset2 = document.getLineOffset(line2);

			IRegion lineInfo2 = document.getLineInformation(line2);

			String line2Str = document.get(lineInfo2.getOffset(), lineInfo2.getLength());

			SearchHit endLabelHit = new SearchHit(path, line2 + 1, endLabelStart, line2Str, occurrenceLength, 
					searchedElementWrapper == null ? true : searchedElementWrapper.isFlag(),
					null, searchTarget, project);

			// design unit scope
			endLabelHit.setDescription(RfSearchUtils.getScopeInfo(project, rfDefElement.getParserPath(), (line2 + 1), endLabelStart, isContextual));

			int numberWSAtStart2 = VHDLRfReferencesUtils.countStartWS(line2Str);
			if (numberWSAtStart2 >= 0) {
				endLabelHit.setContextInfo(searchTarget.getName(), endLabelStart - lineOffset2 - numberWSAtStart2, isContextual);
			}
			hitsListener.addMatch(endLabelHit);
		}
	}

	/**
	 * Check if a current element is declared in file
	 */
	private boolean isDeclaredInPath(RfDefElement declarationElement, IRfNamedElement currentElement, ParserPath parserPath)
	throws Exception {
		// With no document the element counts as not declared here, so the caller keeps the hit.
		IDocument document = documentManager.getDocument(parserPath, project);
		if( document == null ) {
			return false;
		}
		return matchesDeclarationLines(declarationElement, currentElement, parserPath, document);
	}

	/**
	 * Check if the declaration lines are matching one of the lines of the current element
	 */
	private boolean matchesDeclarationLines(RfDefElement declarationElement, IRfNamedElement currentElement, ParserPath parserPath, IDocument document) throws Exception {
		// errorLine is made one-based to compare with getStartLine, while docLine stays zero-based
		// to compare with other getLineOfOffset results.
		int errorLine = document.getLineOfOffset(declarationElement.getStartOffset()) + 1;
		int docLine = document.getLineOfOffset(declarationElement.getEndOffset());

		if (currentElement instanceof RfNamedElement) {
			// Copied into a new list so that adding the paired declarations below leaves the
			// target's own collection unchanged.
			Collection<IRfDefElement> declarations = new ArrayList<IRfDefElement>(searchTarget.getDeclarations());

			// For a function, the declarations of the other half of its prototype/implementation
			// pair are added, so lines of either one count as the target's declaration.
			if (searchTarget instanceof RfFunction) {
				RfFunction procedure = (RfFunction) searchTarget;
				if (procedure.isPrototype()) {
					RfFunction implementation = procedure.getImplementation();
					if (implementation != procedure) {
						declarations.addAll(implementation.getDeclarations());
					}
				} else {
					RfFunction prototype = procedure.getPrototype();
					if (prototype != procedure) {
						declarations.addAll(prototype.getDeclarations());
					}
				}
			}
			
			// Variables whose interface kind is not 1 likewise add the declaration of their
			// counterpart.
			if (searchTarget instanceof RfVariable && ((RfVariable)searchTarget).getInterfaceKind() != 1) {
				RfVariable var = (RfVariable)searchTarget;
				if (var.isPrototype()) {
					declarations.add(var.getImplementation().getDeclaration());
				} else {
					declarations.add(var.getPrototype().getDeclaration());
				}
			}
			
			for (Iterator<IRfDefElement> iterator = declarations.iterator(); iterator.hasNext();) {
				IRfDefElement decl = iterator.next();

				if (decl.getDefFile() == null) {
					continue;
				}
				if (!decl.getDefFile().getParserPath().equals(parserPath)) {
					continue;
				}
				// Only declarations in the same file are compared; a match needs the same start
				// line or the same end line as declarationElement.
				if (decl.getStartLine() == errorLine || document.getLineOfOffset(decl.getEndOffset()) == docLine) {
					return true;
				}
			}
		} else {
			// For a target that is not an RfNamedElement, only its single declaration is compared.
			IRfDefElement searchedDeclaration = searchTarget.getDeclaration();
			if (searchedDeclaration.getDefFile() == null) {
				return false;
			}
			if (!searchedDeclaration.getDefFile().getParserPath().equals(parserPath)) {
				return false;
			}
			if (searchedDeclaration.getStartLine() == errorLine || document.getLineOfOffset(searchedDeclaration.getEndOffset()) == docLine) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes effect for later visits only, and nothing in this class turns it off again.
	 */
	public void enableCaseInsensitiveMatch() {
		caseInsensitive = true;
	}
}
