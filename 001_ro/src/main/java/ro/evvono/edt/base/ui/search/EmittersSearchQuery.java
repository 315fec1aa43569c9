package ro.evvono.edt.base.ui.search;

import antlr.collections.AST;

import java.util.Collection;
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
import org.eclipse.search.ui.text.AbstractTextSearchResult;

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
import ro.evvono.dvt.ui.search.BaseSearchQuery;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedEvent;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.ui.editor.actions.ShowEmitersWalker;
import ro.evvono.edt.base.ui.search.text.EmittersSearchResult;
import ro.evvono.edt.base.ui.search.text.FileMatch;

/**
 * This class describe a query for show emitters.
 *
 */

public class EmittersSearchQuery extends BaseSearchQuery implements IBuildDoneListener {

	/**
	 * Given element (the target of the query).
	 */
	private RfNamedElement element;

	/**
	 * Element path (to be translated to an IRfEvent if a build had been performed in the meantime).
	 */
	private RfElementPath elementPath;

	/**
	 * Shared project of the element and the searched scope.
	 */
	private RfProject rfProject;

	/**
	 * The current project.
	 */
	private IProject project;

	/**
	 * The search result.
	 */
	private AbstractTextSearchResult result;

	/**
	 * Flag for concurrent modification of the project (e.g. a build has been performed).
	 */
	private boolean needsResolve;

	/**
	 * Plugin config
	 */
	private IEPluginConfig config;

	/**
	 * Constructor.
	 *
	 * @param config
	 *            the plugin config.
	 * @param element
	 *            the element whose emitters are searched.
	 */
	public EmittersSearchQuery(IEPluginConfig config, RfNamedElement element) {
		// Registers as a build listener so a later build of the same project marks the cached
		// element for re-resolution through elementPath.
		this.element = element;
		this.elementPath = RfElementPath.path(element);
		this.rfProject = element.getRfProject_2();
		this.project = rfProject.getProject();
		this.result = new EmittersSearchResult(this);
		this.config = config;
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		if (getNamedElement() == null) {
			return Status.OK_STATUS;
		}
		// Single-element array so the anonymous listener can update the last seen path.
		final ParserPath[] lastPath = new ParserPath[]
		{ null };
		final HashSet seenHits = new HashSet();
		final HashSet pendingMatches = new HashSet();

		IReportHitsListener reportListener = new IReportHitsListener() {
			public void reportHit(SearchHit hit) {
				// Duplicate hits are dropped, so each SearchHit is reported at most once per run.
				if (seenHits.contains(hit)) {
					return;
				}
				seenHits.add(hit);
				// seen the hit, translate
				ParserPath hitPath = hit.getPath();
				// Matches are buffered per file and flushed whenever the hit path changes; this
				// relies on hits arriving grouped by file, since compiled files are walked one at
				// a time.
				if (!hitPath.equals(lastPath[0])) {
					// need to flush before new path
					lastPath[0] = hitPath;
					RfReferencesUtils.flushMatches(pendingMatches, result);
				}
				IFile iFile = DVTFileUtils.getInstance().getFile(hit.getProject(), hitPath.path);
				// Hits whose path no longer maps to a workspace file are skipped, after the flush
				// and the duplicate record have already happened.
				if (iFile == null) {
					return;
				}

				LineElement lineElement = new LineElement(iFile, hit.getStartOffset(), hit.getEndOffset(), hit.getSearchText());
				lineElement.setLabel(hit.getDescription());
				lineElement.setRWKind(hit.getRWKind());
				lineElement.setMatchInfo(hit.getContextText(), hit.getContextIndex(), hit.isContextual());
				lineElement.setMarked(hit.isNotified());
				int relevanceLt = hit.getRank();

				FileMatch match = new FileMatch(iFile, hit.getEndOffset(), relevanceLt, false, lineElement);
				pendingMatches.add(match);
			}

			@Override
			public Set<SearchHit> getMatches() {
				// Hits are kept internally and never exposed through this listener.
				return null;
			}

			@Override
			public void addMatch(Object o) {
				reportHit((SearchHit) o);
			}
		};

		DocumentManager dm = new DocumentManager();
		try {
			Set compiledFilesSet = rfProject.getCompiledFilesSet();
			// The document manager must be deactivated in the finally block even when the walk
			// fails, or the documents it opened would stay held.
			dm.activate();

			for (Iterator iter = compiledFilesSet.iterator(); iter.hasNext();) {
				ParserPath path = (ParserPath) iter.next();

				// find file with this path
				RfModule rfModule = rfProject.getModule(path);
				if (rfModule == null) {
					continue;
				}
				// A cheap identifier-index check skips files that never mention the element's name
				// before the AST is walked.
				if (!IdentifierIndexerManager.getInstance().matchesIdentifiers(this.config.getIndexerClass(), (IFile) rfModule.getFileAdapter(),
						new String[]
						{ element.getName() }, null, false)) {
					continue;
				}

				EModuleInfo moduleInfo = rfProject.getModuleInfo(rfModule.getModuleReference());
				if (moduleInfo == null) {
					continue;
				}
				AST moduleAST = moduleInfo.getModuleAST();
				if (moduleAST == null) {
					continue;
				}

				ShowEmitersWalker reader = new ShowEmitersWalker(element);
				reader.group(moduleAST);
				Collection emitters = reader.getEmitters();

				// Every emitter of this module resolves its line against this one document.
				IDocument document = dm.getDocument(path, project);
				for (Iterator iterator = emitters.iterator(); iterator.hasNext();) {
					AST ast = (AST) iterator.next();

					int startPosition = ast.getOffset();
					int line = ast.getLine();
					int length = ast.getText().length();

					IRegion region;
					try {
						region = document.getLineInformationOfOffset(startPosition);
						String lineText = document.get(region.getOffset(), region.getLength());

						SearchHit searchHit = new SearchHit(path, line, startPosition, lineText, length, this.project);
						searchHit.setDescription(RfSearchUtils.getScopeInfo(this.project, path, line, startPosition, false));
						// The context index is the offset within the line minus the leading
						// whitespace. For example, a hit at offset 110 on a line starting at 100
						// with 4 leading blanks gives 110 - 100 - 4 = 6.
						int startWS = RfReferencesUtils.countStartWS(lineText);
						if (startWS >= 0) {
							Object result = SemanticUtils.getTransientResult(RfNamedElement.class, ast);
							// Macro emitters show the actual source text at the hit, while other
							// emitters show the element's name.
							if (result instanceof RfMacro) {
								searchHit.setContextInfo(document.get(startPosition, length), startPosition - region.getOffset() - startWS,
										false);
							} else {
								searchHit.setContextInfo(element.getName(), startPosition - region.getOffset() - startWS, false);
							}

						}

						reportListener.addMatch(searchHit);
					} catch (BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			dm.deactivate();
		}

		// The final flush sends matches from the last file, which no path change would otherwise
		// have flushed.
		RfReferencesUtils.flushMatches(pendingMatches, result);

		return Status.OK_STATUS;
	}

	/**
	 * Returns a IRfNamedElement instance corresponding to the search target.
	 *
	 * @return the IRfNamedElement instance corresponding to the search target, may return null if the element is unreachable.
	 */
	public IRfNamedElement getNamedElement() {
		// Re-resolves lazily only after buildDone flagged the project; the result may be null if
		// the element no longer exists.
		if (!needsResolve) {
			return element;
		}
		IRfNamedElement element1 = elementPath.toNamedElement(project);
		// A resolved element that is neither a predefined event nor an RfEvent makes this cast
		// throw ClassCastException.
		element = (element1 instanceof RfPredefinedEvent) ? (RfPredefinedEvent) element1 : (RfEvent) element1;
		needsResolve = false;
		return element;
	}

	/**
	 * This is called after build has been performed, to allow us to properly translate the element embodied by this query to an
	 * IRfEvent.
	 */
	@Override
	public void buildDone(BuildFinishReason reason, String buildProject) {
		// Only completed builds of this query's own project invalidate the element; cancelled
		// builds and builds of other projects are ignored.
		if (BuildFinishReason.isCanceled(reason)) {
			return;
		}

		if (project == null) {
			return;
		}

		if (buildProject != null && buildProject.equals(project.getName())) {
			this.needsResolve = true;
		}
	}

	/*
	 * (non-Javadoc) Method declared in ISearchQuery.
	 */
	@Override
	public String getLabel() {
		// Falls back to the stored path name and then to an empty string, so the label never
		// contains "null".
		String result = element.getFullNameLabel();
		if (result == null && elementPath != null) {
			result = elementPath.getElementName();
		}
		if (result == null) {
			result = "";
		}
		return "[".concat(project.getName()).concat("]").concat(" Emitters of event '").concat(result).concat("'");
	}

	/**
	 * Checks whether the query can be re-run. Re-running a query means running it again and replacing the matches of the old
	 * run. A query can be re-run if all matches can be removed from the query result.
	 */
	@Override
	public boolean canRerun() {
		return true;
	}

	@Override
	public boolean canRunInBackground() {
		return true;
	}

	@Override
	public ISearchResult getSearchResult() {
		return result;
	}

}
