/*
 * Finds the places that read a model element across the compiled files of its project and
 * publishes them as matches in a readers search result. run() uses the identifier index to skip
 * files that never mention the element's name. It walks each remaining module AST with
 * ShowReadersWalker and turns each reader node into a SearchHit. The hits go through an anonymous
 * listener that drops duplicates and batches FileMatch objects per file, flushing them into
 * searchResult whenever the file path changes and once more at the end. The constructor registers
 * the query as a build-done listener, and a finished build of the same project makes the next
 * getElement() rebuild the element from its saved path.
 */
package ro.evvono.edt.base.ui.search;

import antlr.collections.AST;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.actions.ShowReadersWalker;
import ro.evvono.edt.base.ui.search.text.FileMatch;
import ro.evvono.edt.base.ui.search.text.FileSearchQuery;
import ro.evvono.edt.base.ui.search.text.ReadersFileSearchResult;

@SuppressWarnings("restriction")
public class ReadersSearchQuery extends FileSearchQuery implements IBuildDoneListener {
	/**
	 * The element being searched, possibly swapped for a port field by resolveElement and replaced
	 * lazily by getElement after a build of the project.
	 */
	private IRfNamedElement element;
	private IProject project;
	/**
	 * Path of the element as passed to the constructor, used by getElement to look the element up
	 * again in the rebuilt model.
	 */
	private RfElementPath elementPath;

	/**
	 * Set by buildDone and cleared by getElement once the element has been reloaded.
	 */
	private boolean needsRefresh;
	private ReadersFileSearchResult searchResult;

	/**
	 * Taken from the resolved element at construction and never reassigned, so every run iterates
	 * this project model.
	 */
	private RfProject rfProject;

	public ReadersSearchQuery(IEPluginConfig config, IProject project, String searchString,
			IRfNamedElement element, String simpleFilePattern, boolean isCaseSensitive,
			boolean isWholeWordSearch, boolean isRegExSearch, FileTextSearchScope scope,
			int hitsLimit,
			boolean showContext, int contextLines) {
		super(config, searchString, element.getName(), simpleFilePattern,
				isCaseSensitive, isWholeWordSearch, isRegExSearch, scope,
				hitsLimit, showContext, true, contextLines);

		this.element = resolveElement(element);
		// The path comes from the unresolved argument, so getElement must repeat the
		// method-to-port-field resolution after reloading.
		elementPath = RfElementPath.path(element);

		this.project = project;

		// The cast requires the element to belong to an RfProject; any other project type fails
		// here with a ClassCastException.
		rfProject = (RfProject) this.element.getRfProject();
		searchResult = new ReadersFileSearchResult(this);

		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	/**
	 * This function executes the search after collecting search data. Then it propagates the
	 * search results to the Search View so they can be shown to the user.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IStatus run(IProgressMonitor monitor) {

		// A one-slot array lets the anonymous listener update the last seen file, since captured
		// locals cannot be reassigned.
		final ParserPath[] currentPath = new ParserPath[1];
		// mechanism to avoid reporting multiple times the same search hit
		final Set<SearchHit> found = new HashSet<SearchHit>();

		final Set<BaseFileMatch> file_matches = new HashSet<BaseFileMatch>();

		IReportHitsListener hitsListener = new IReportHitsListener() {
			public void report(SearchHit sh) {
				// Duplicate detection relies on SearchHit equality, and a hit is recorded even if
				// it is later dropped for lacking a workspace file.
				if (found.contains(sh)) {
					return;
				}
				found.add(sh);

				ParserPath path = sh.getPath();

				// execute code for a new file
				if (!path.equals(currentPath[0])) {
					currentPath[0] = path;

					RfReferencesUtils.flushMatches(file_matches, searchResult);
				}

				IFile searchFile = DVTFileUtils.getInstance().getFile(sh.getProject(), path.path);

				// Hits whose path does not map to a workspace file are silently skipped.
				if (null == searchFile) {
					return;
				}

				LineElement lineElement = new LineElement(searchFile, sh.getStartOffset(), sh.getEndOffset(),
						sh.getSearchText());

				lineElement.setLabel(sh.getDescription());
				lineElement.setRWKind(sh.getRWKind());
				lineElement.setMatchInfo(sh.getContextText(), sh.getContextIndex(), sh.isContextual());
				lineElement.setMarked(sh.isNotified());
				int length = sh.getRank();

				FileMatch fileMatch = new FileMatch(searchFile, sh.getEndOffset(), length, false,
						lineElement);

				file_matches.add(fileMatch);
			}

			@Override
			public Set<SearchHit> getMatches() { return null; }
			@Override
			public void addMatch(Object sh) { report((SearchHit)sh); }
		};

		// Documents are opened through this manager only between activate and the deactivate in
		// the finally block, which runs even if the scan throws.
		DocumentManager docsManager = new DocumentManager();

		try {
			Set<ParserPath> set = rfProject.getCompiledFilesSet();

			// Uses the element resolved at construction, not getElement(), so the index check
			// searches for that name even after a refresh.
			String[] identifierArray = new String[] { element.getName() };

			docsManager.activate();

			for (ParserPath pp : set) {
				RfModule rm = rfProject.getModule(pp);
				if (rm == null) {
					continue;
				}

				IFile file = (IFile) rm.getFileAdapter();

				// The cheap index lookup avoids walking the AST of files that cannot contain the
				// identifier.
				if (!IdentifierIndexerManager
						.getInstance()
						.containsIdentifiers(config.getIndexerClass(),
								file, identifierArray, null, false)) {
					continue;
				}

				// Modules without module info or without a parsed AST cannot be walked and are
				// skipped.
				EModuleInfo minfo = rfProject.getModuleInfo(rm
						.getModuleReference());
				if (minfo == null) {
					continue;
				}

				AST ast = minfo.getModuleAST();
				if (ast == null) {
					continue;
				}

				// The walker takes the element from getElement(), so a pending refresh is applied
				// here.
				ShowReadersWalker showReadersWalker = new ShowReadersWalker(
						(RfNamedElement) getElement());

				// The walker must collect clauses before resolveReaders, and getReaders is only
				// meaningful after both steps.
				showReadersWalker.walkClauses(ast);
				showReadersWalker.resolveReaders();
				Set<AST> result = showReadersWalker.getReaders();

				if (result == null) {
					continue;
				}

				IDocument doc = docsManager.getDocumentForPath(pp, project);

				for(AST ref : result) {
					int offset = ref.getOffset();
					int line = ref.getLine();
					int length = ref.getText().length();
					
					try {
						// An offset outside the document throws BadLocationException, which is
						// logged and skips only that one reader.
						IRegion li = doc.getLineInformationOfOffset(offset);
						String lineContents = doc.get(li.getOffset(),
								li.getLength());

						SearchHit sHit = new SearchHit(pp, line, offset, lineContents,
								length, project);
						sHit.setDescription(RfSearchUtils.getScopeInfo(project, pp, line, offset, false));
						
						// The context index is the hit's column within the line minus the leading
						// whitespace; for example, a line "    x = y" starting at 100 with the
						// reader at 108 and startWS 4 gives 108 - 100 - 4 = 4, the position of y
						// in "x = y".
						int startWS = RfReferencesUtils.countStartWS(lineContents);
						if (startWS >= 0) {
							RfNamedElement link = SemanticUtils.getTransientResult(RfNamedElement.class, ref);
							// Readers that resolve to a macro are reported without context
							// information.
							if (!(link instanceof RfMacro)) {
								sHit.setContextInfo(element.getName(), offset - li.getOffset() - startWS, false);
							}
						}
						hitsListener.addMatch(sHit);
					}
					catch (BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}
		catch (Exception e) {
			// Any other failure ends the scan early, but matches collected so far are still
			// flushed below and OK is returned.
			DVTLogger.INSTANCE.logError(e);
		}
		finally {
			docsManager.deactivate();
		}

		// Flushes the batch for the last file, which no later path change would flush.
		RfReferencesUtils.flushMatches(file_matches, searchResult);

		return Status.OK_STATUS;
	}

	@Override
	public String buildResultLabel(int matchesCount) {
		// Without a project or search text, the superclass label is used.
		if (project == null) {
			return super.buildResultLabel(matchesCount);
		}

		String searchString = getSearchText();
		String prjname = project.getName();

		if (searchString.isEmpty()) {
			return super.buildResultLabel(matchesCount);
		}

		String options = getLabelText().toLowerCase();

		// The singular message gets four arguments, while the plural one also receives
		// matchesCount at index 3.
		if (matchesCount == 1) {
			Object[] args = new Object[] { "Readers", options, searchString, prjname };
			return MessageFormat.format(SearchMessages.readersSingularLabel, args);
		} else {
			Object[] args = new Object[] { "Readers", options, searchString, matchesCount, prjname};
			return MessageFormat.format(SearchMessages.readersPluralLabel, args);
		}
	}

	private IRfNamedElement resolveElement(IRfNamedElement element) {
		// a method that stands for a port field is replaced by that field
		if (!(element instanceof RfMethod))
			return element;

		RfMethod m = (RfMethod) element;

		// A method without a parent struct, or whose same-named field is not a method port field,
		// is returned unchanged.
		RfStruct p = m.getParentStruct();
		if (p != null) {
			RfField f = p.getField(m.getName());
			if (RfUtils.isMethodPortField(f)) {
				return f;
			}
		}

		return element;
	}

	public IRfNamedElement getElement() {
		// Reloading happens only when a build was flagged, the element is not an
		// RfSearchQueryElement and is not predefined; a null element is also reloaded.
		if (needsRefresh
				&& !(element instanceof RfSearchQueryElement)
				// predefined elements are not reloaded
				&& ((element == null) || !element.isPredefined())) {
			element = resolveElement(elementPath.toNamedElement(project));
			needsRefresh = false;
			return element;
		}

		return element;
	}

	@Override
	public void buildDone(BuildFinishReason reason, String buildProjectName) {
		// Canceled builds are ignored, and only a build whose project name equals this query's
		// project sets the flag.
		if (!IBuildDoneListener.BuildFinishReason.isCanceled(reason)) {

			if (project == null) {
				return;
			}
			if ((buildProjectName != null) && (buildProjectName.equals(project.getName()))) {

				// defer elaboration until next getElement()
				needsRefresh = true;
			}
		}
	}

	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery query) {
		return new ReadersFileSearchResult(this);
	}

	@Override
	public ISearchResult getSearchResult() {
		return searchResult;
	}
}
