/*
 * Finds the places that write a given field or method and feeds them to a search result one file
 * at a time. run visits each compiled file of the element's project and skips files whose
 * identifier index lacks the element's name. It walks each remaining module AST with
 * ShowWritersWalker and turns each writer node into a SearchHit carrying its line text. An inner
 * reporter drops duplicate hits, buffers FileMatch objects and flushes them into the result
 * whenever the file path changes, with a last flush after the loop. After a finished build of the
 * same project, getElement resolves the element again from its stored path.
 */
package ro.evvono.edt.base.ui.search;

import antlr.collections.AST;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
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
import ro.evvono.edt.base.ui.editor.actions.ShowWritersWalker;
import ro.evvono.edt.base.ui.search.text.FileMatch;
import ro.evvono.edt.base.ui.search.text.FileSearchQuery;
import ro.evvono.edt.base.ui.search.text.WritersFileSearchResult;

/**
 * Extends FileSearchQuery with a special run method for searching for method and field writers.
 * Provides also the context (element) itself in addition to the hits. 
 */
public class WritersSearchQuery extends FileSearchQuery implements IBuildDoneListener {

	/**
	 * Converted by toPortElement and replaced by getElement after a build; run reads it only
	 * through getElement.
	 */
	private IRfNamedElement element;
	private IProject project;
	/**
	 * Path of the element as passed in, before port conversion; getElement uses it to find the
	 * element again after a build.
	 */
	private RfElementPath elementPath;
	/**
	 * Set by buildDone and cleared by getElement once it has resolved the element anew.
	 */
	private boolean needsRefresh;
	private WritersFileSearchResult result;
	/**
	 * Taken from the converted element at construction and not refreshed after a build.
	 */
	private RfProject rfProject;

	public WritersSearchQuery(IEPluginConfig pluginConfig, IProject project, String searchLabel, IRfNamedElement element, 
			String searchText, boolean isCaseSensitive,
			boolean isWholeWord, boolean isRegex, FileTextSearchScope scope, int filesReportLimit, boolean unifyFilesTree, int updateElementsDelay) {
		super(pluginConfig, searchLabel, element.getName(), searchText, isCaseSensitive, isWholeWord, isRegex, scope, filesReportLimit, unifyFilesTree, true, updateElementsDelay);
		this.element = toPortElement(element);
		this.elementPath = RfElementPath.path(element);
		this.rfProject = (RfProject) this.element.getRfProject();
		this.project = project;
		this.result = new WritersFileSearchResult(this);
		// Registers for build notifications so buildDone can mark the element stale.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		// A one-element array lets the anonymous reporter update the last path it saw.
		final ParserPath[] lastPath = new ParserPath[1];
		final HashSet associatedHits = new HashSet();
		final HashSet matches = new HashSet();
		IReportHitsListener reporter = new IReportHitsListener() {
			public void reportHit(SearchHit hit) {
				// Duplicates, judged by SearchHit equality in the set, are dropped before they
				// reach matches.
				if (associatedHits.contains(hit)) {
					return;
				}
				associatedHits.add(hit);

				ParserPath path = hit.getPath();
				// A new path means the previous file's matches are complete, so they are flushed
				// into result before matches for the new file are added.
				if (!path.equals(lastPath[0])) {
					lastPath[0] = path;
					RfReferencesUtils.flushMatches(matches, result);
				}

				// A hit whose file cannot be resolved in its project is dropped, though it stays
				// marked as seen.
				IFile f = DVTFileUtils.getInstance().getFile(hit.getProject(), path.path);
				if (f == null) {
					return;
				}

				LineElement lineElement = new LineElement(f, hit.getStartOffset(),
				hit.getEndOffset(), hit.getSearchText());
				lineElement.setLabel(hit.getDescription());
				lineElement.setRWKind(hit.getRWKind());
				lineElement.setMatchInfo(hit.getContextText(), hit.getContextIndex(), hit.isContextual());
				lineElement.setMarked(hit.isNotified());
				int rank = hit.getRank();
				FileMatch fileMatch = new FileMatch(f, hit.getEndOffset(), rank, false, lineElement);
				matches.add(fileMatch);
			}

			@Override
			public Set<SearchHit> getMatches() {
				return null;
			}

			@Override
			public void addMatch(Object o) {
				reportHit((SearchHit) o);
			}
		};
		
		DocumentManager dm = new DocumentManager();
		try {
			IRfNamedElement element = getElement();
			Set compiledFiles = rfProject.getCompiledFilesSet();
			// This name is looked up in each module's identifier index to skip files that cannot
			// mention it.
			String[] patternArray = new String[] { element.getName() };
			
			// Activated before any document is read, and deactivated in finally whatever the loop
			// throws.
			dm.activate();
			
			for (Iterator iterator = compiledFiles.iterator(); iterator.hasNext();) {
				final ParserPath filePath = (ParserPath) iterator.next();
				// get the module from path
				RfModule module = rfProject.getModule(filePath);
				// search if module contains the element name
				if (module == null || !IdentifierIndexerManager.getInstance().containsIdentifiers(this.config.getIndexerClass(), (IFile) module.getFileAdapter(), patternArray, null, false))
					continue;
				
				// get ast for file
				EModuleInfo moduleInfo = rfProject.getModuleInfo(module.getModuleReference());
				if (moduleInfo == null) {
					continue;
				}
				AST moduleASTPart = moduleInfo.getModuleAST();
				if (moduleASTPart == null)
					continue;
				
				// search for field writers in the actual module
				ShowWritersWalker showWritersWalker = new ShowWritersWalker((RfNamedElement) element); 
				showWritersWalker.walkPartList(moduleASTPart);

				Set writers = showWritersWalker.getWriters();
				if (writers == null)
					continue;

				IDocument doc = dm.getDocumentForPath(filePath, project);
				for (Iterator iterator2 = writers.iterator(); iterator2.hasNext();) {
					AST ast = (AST) iterator2.next();
					int startOffset = ast.getOffset();
					int line = ast.getLine();
					int length = ast.getText().length();
					
					try {
						// The hit's context is the whole line that holds the writer's start
						// offset.
						IRegion region = doc.getLineInformationOfOffset(startOffset);
						String context = doc.get(region.getOffset(),
								region.getLength());
						SearchHit hit = new SearchHit(filePath, line, startOffset, context, length, project);
						hit.setDescription(RfSearchUtils.getScopeInfo(project, filePath, line, startOffset, false));
						int start = RfReferencesUtils.countStartWS(context);
						// macro invocations get no context info
						if (start >= 0
								&& !(SemanticUtils.getTransientResult(RfNamedElement.class, ast) instanceof RfMacro)) {
							// The index is the writer's column in the line minus the value from
							// countStartWS; for example, a line at offset 200, a writer at 208 and
							// a value of 4 give index 4.
							hit.setContextInfo(element.getName(), startOffset - region.getOffset() - start, false);
						}
						reporter.addMatch(hit);
					} catch (BadLocationException e) {
						// A bad offset skips only this writer.
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
			
		} catch (Exception e) {
			// Any other failure ends the scan of all remaining files; hits found so far are still
			// flushed below, and OK is returned.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			dm.deactivate();
		}
		// Flushes the matches of the last file, which no path change would flush.
		RfReferencesUtils.flushMatches(matches, result);
		return Status.OK_STATUS;
	}

	@Override
	public String buildResultLabel(int matchCount) {
		if (project == null) {
			return super.buildResultLabel(matchCount);
		}
		
		String searchText = getSearchText();
		String projectName = project.getName();
		if (searchText.isEmpty()) {
			return super.buildResultLabel(matchCount);
		}
		
		String labelText = getLabelText().toLowerCase();
		if (matchCount == 1) {
			Object[] args= new Object[] { "Writers", labelText, searchText, projectName };
			return MessageFormat.format(SearchMessages.singleMatchLabel, args);
		} else {
			Object[] args= new Object[] { "Writers", labelText, searchText, matchCount, projectName };
			return MessageFormat.format(SearchMessages.multipleMatchesLabel, args);
		}
	}
	
	/**
	 * Maps a method to the same-named field of its parent struct when RfUtils treats that field as
	 * a method port; any other element, or a method without such a field, is returned unchanged.
	 */
	private IRfNamedElement toPortElement(IRfNamedElement element) {
		if (!(element instanceof RfMethod)) {
			return element;
		}
		RfMethod method = (RfMethod) element;
		RfStruct struct = method.getParentStruct();
		if (struct != null) {
			RfField field = struct.getField(method.getName());
			if (RfUtils.isMethodPortField(field)) {
				return field;
			}
		}
		return element;
	}
	
	public IRfNamedElement getElement() {
		// Re-resolves the element from elementPath only after a build has finished.
		// RfSearchQueryElement and predefined elements keep the stored element, while a null
		// element is re-resolved.
		if (needsRefresh && !(element instanceof RfSearchQueryElement) 
				&& (element == null || !element.isPredefined())) {
			IRfNamedElement newElement = elementPath.toNamedElement(project);
			newElement = toPortElement(newElement);
			this.element = newElement;
			needsRefresh = false;
			return newElement;
		}
		
		return element;
	}

	@Override
	public void buildDone(BuildFinishReason completionType, String projectName) {
		// Ignores canceled builds, queries with no project and builds of other projects; a null
		// projectName never matches.
		if (BuildFinishReason.isCanceled(completionType)) return;
		if (project == null) {
			return;
		}
		
		if ((projectName != null) && (projectName.equals(project.getName()))) {
			needsRefresh = true;
		}
	}
	
	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery ttq) {
		// Creates a fresh WritersFileSearchResult, while getSearchResult returns the one built in
		// the constructor, which run fills.
		return new WritersFileSearchResult(this);
	}
	
	/*
	 * @see ISearchQuery#getSearchResult()
	 */
	@Override
	public ISearchResult getSearchResult() {
		return result;
	}
}
