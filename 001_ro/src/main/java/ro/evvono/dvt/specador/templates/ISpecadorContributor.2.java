package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * An interface defining methods that can be implemented differently for each
 * language.
 *
 */
public interface ISpecadorContributor {

	/**
	 * Only direct children of the file that are definitions and pass isValidForTemplate get an
	 * entry, in child order; the external markdown file is read once and shared by all of them.
	 */
	public default List<SpecadorMarkdownWrapper> getElementsAndComments(IRfFileDef fileDef, File externalMarkdownFile) {

		Predicate<IRfNamedElement> isValidForTemplate = namedElem -> isValidForTemplate(namedElem);
		List<IRfDefElement> defElementList = fileDef.getChildren().stream() //
				.filter(elem -> elem instanceof IRfDefElement) //
				.map(elem -> (IRfDefElement) elem) //
				.filter(elem -> isValidForTemplate.test(elem.getNamedElement())) //
				.collect(Collectors.toList());

		Map<String, Map<String, String>> externalMarkdown = SpecadorExternalMarkdownHandler
				.extractExistingComments(externalMarkdownFile);
		return defElementList.stream() //
				.map(elem -> getElementsAndComments(elem, externalMarkdown)) //
				.collect(Collectors.toList());
	}

	/**
	 * External markdown is keyed by kind name, a space, then element name, for example "module
	 * top"; an element with no entry gets an empty map.
	 */
	public default SpecadorMarkdownWrapper getElementsAndComments(IRfDefElement defElement,
			Map<String, Map<String, String>> externalMarkdown) {
		IRfNamedElement rfNamedElement = defElement.getNamedElement();
		return getElementsAndComments(rfNamedElement,
				externalMarkdown.getOrDefault(rfNamedElement.getKindName() + " " + rfNamedElement.getName(),
						Collections.emptyMap()));

	}

	public SpecadorMarkdownWrapper getElementsAndComments(IRfNamedElement defElement,
			Map<String, String> externalMarkdown);

	/**
	 * Adds nothing when the element list is empty; otherwise header names and their markdown stay
	 * index-aligned, with "" where the external file has no text for a header.
	 */
	default void insertMarkdownHeader(SpecadorMarkdownWrapper markdownNode, Map<String, String> externalMarkdown,
			List<? extends IFreeMarkerWrapper> elements, String defaultName) {
		List<String> headers = elements.stream().map(IFreeMarkerWrapper::getMarkdownHeaderName)
				.collect(Collectors.toList());

		if (headers == null || headers.isEmpty()) {
			return;
		}

		List<String> markdownContent = new ArrayList<>();
		headers.stream().forEach(header -> markdownContent.add(externalMarkdown.getOrDefault(header, "")));

		markdownNode.addHeader(defaultName, headers, markdownContent);

	}

	/**
	 * Verify if the element is valid for the template.
	 */
	default boolean isValidForTemplate(IRfNamedElement elem) {
		// By default the template and the HTML preview accept the same elements, and the preview
		// default rejects all, so a language must override one of them.
		return isValidForHTMLPreview(elem);
	}

	default List<IRfNamedElement> getVerificationTops(SpecadorModel model) {
		return Collections.emptyList();
	}

	public LanguageKind getLanguageKind();

	public SpecadorModel getModel();

	public void setModel(SpecadorModel model);

	public default String getOutputLocation() {
		// getRelativePathToElement strips this same output directory plus "source" prefix, so both
		// must change together.
		return getModel().getOutputDirectory() + File.separator + "source";
	}

	public default List<String> getPackages(IProject file) {
		return Collections.emptyList();
	}

	public default List<String> getPackages(RfMixedLangProject mixedLangProject) {
		return Collections.emptyList();
	}

	public default List<IPackageWrapper> getPackages(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getDefinedControlDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getUndefinedControlDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getIfndefGuards(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default Map<String, List<IFreeMarkerWrapper>> getMacros(SpecadorModel model) {
		return Collections.emptyMap();
	}

	public default List<ILibraryWrapper> getLibraries(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<ILibraryWrapper> getLibraries(RfMixedLangProject mixedProject) {
		return Collections.emptyList();
	}

	public default List<ILibraryWrapper> getSelectedLibraries(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<ITestWrapper> getTests(IProject project) {
		return Collections.emptyList();
	}

	public default List<IAssertWrapper> getAssertions(IProject project) {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getChecks(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getCovergroups(SpecadorModel model) {
		return Collections.emptyList();
	}

	default public String getDesignTopFile(IRfDesignElement designElement) {
		return "";
	}

	public String getHyperlink(IRfNamedElement element);

	default public String getPackageName(IRfNamedElement element) {
		return "";
	}

	default public String getParserPath(IRfNamedElement element) {
		String parserPath = "";
		if (!element.isPredefined() && element.getDeclaration() != null) {
			IRfFileDef fileDefinition = element.getDeclaration().getDefFile();
			if (fileDefinition != null && fileDefinition.getParserPath() != null) {
				parserPath = fileDefinition.getParserPath().path;
			}
		}
		return parserPath;
	}

	/**
	 * Returns false for a null or empty filter set, an empty path or any exception such as a
	 * failed canonicalization; null matchers are skipped. The first matcher to hit by prefix or by
	 * pattern on either form of the path wins.
	 */
	default boolean isElementMatchingPathFilters(String path, Collection<StringMatcher> paths) {
		try {
			if (paths == null || paths.isEmpty()) {
				return false;
			}

			if (path.isEmpty()) {
				return false;
			}
			File pathFile = new File(path);
			String canonicalPath = pathFile.getCanonicalPath();
			if (canonicalPath.isEmpty()) {
				return false;
			}

			for (StringMatcher match : paths) {
				if (match == null) {
					continue;
				}

				// Both the canonical path and the path as given are checked against the filter
				if (canonicalPath.startsWith(match.getPattern()) || path.startsWith(match.getPattern())) {
					return true;
				}

				if (match.match(canonicalPath) || match.match(path)) {
					return true;
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * @param parserPath
	 *            the parserPath of the element
	 * @return true if the element needs to be filtered by path.
	 */
	default public boolean isFilteredByPath(String parserPath) {
		// An empty exclude list excludes nothing.
		if (getModel().getExcludedPathFilters().isEmpty()) {
			return false;
		}
		return isElementMatchingPathFilters(parserPath, getModel().getExcludedPathFilters());
	}

	/**
	 * @param parserPath
	 *            of the element
	 * @return true if the element needs to be included.
	 */
	default public boolean isElementIncluded(String parserPath) {
		// An empty include list includes everything, the opposite of isElementMatchingPathFilters,
		// which returns false for an empty set.
		if (getModel().getIncludedPathFilters().isEmpty()) {
			return true;
		}
		return isElementMatchingPathFilters(parserPath, getModel().getIncludedPathFilters());
	}

	public boolean isPublic(IRfNamedElement element);

	public boolean isFilteredByName(IRfNamedElement element);

	/**
	 * Checks run cheapest first: public-only, predefined or encrypted, name, then path. Without a
	 * model only predefined elements are dropped; an element with no parser path passes every path
	 * filter.
	 */
	public default boolean shouldFilter(IRfNamedElement element) {
		if (getModel() == null) {
			return element.isPredefined();
		}
		
		if (getModel().isPublicOnly()) {
			if (!isPublic(element)) {
				return true;
			}
		}
		
		if (element.isPredefined() || element.isInsideEncrypted()) {
			return true;
		}
		if (isFilteredByName(element)) {
			return true;
		}
		String parserPath = getParserPath(element);
		if (parserPath.isEmpty()) {
			return false;
		}

		// An exclude match wins over an include match.
		if (isFilteredByPath(getParserPath(element))) {
			return true;
		}

		return !isElementIncluded(getParserPath(element));
	}

	public IDesignInstanceWrapper getInstance(IRfDesignElement elem, ElementPath elementPath, String text);

	public String getKind(IRfNamedElement elem);

	public String getURL(IRfNamedElement elem);

	public String getFullNameLabel(IRfNamedElement elem);

	/**
	 * Returns every state variable whose FSM belongs to the given block; null block or map gives
	 * an empty list.
	 */
	public default List<Map.Entry<IRfFieldElement, IFSMModel>> getFSMModelForBlock(IRfActionBlockElement block,
			Map<IRfFieldElement, IFSMModel> fsmModels) {
		if (block == null || fsmModels == null) {
			return Collections.emptyList();
		}

		return fsmModels.entrySet().stream() //
				.filter(entry -> block.equals(entry.getValue().getActionBlock())) //
				.collect(Collectors.toList());
	}

	/**
	 * Strips leading whitespace and asterisks on each line of a block comment body.
	 */
	public static final Pattern ML_COMMENT = Pattern.compile("(?m)^\\s*[*]*");

	/**
	 * For each position, scans forward on the same line to the first single- or multi-line comment
	 * partition and turns it into comment wrappers under the parent. Positions outside the
	 * document or with no comment on their line add nothing; location errors are logged and that
	 * position skipped.
	 */
	public default List<SpecadorCommentWrapper> getTransitionComment(Set<GoToInfo> ifs, ParserPath path, IProject project,
			String contentType, String commentType_SL, String commentType_ML, IFreeMarkerWrapper parent) {
		List<SpecadorCommentWrapper> comments = new LinkedList<>();
		IDocument doc = new DocumentManager(true).getDocumentForPath(path, project);
		if (!(doc instanceof DVTSynchronizableDocument)) {
			return comments;
		}

		DVTSynchronizableDocument dvtDoc = (DVTSynchronizableDocument) doc;
		int docLengthLimit = dvtDoc.getLength();

		for (GoToInfo offSet : ifs) {
			int regionOffset = offSet.offset;
			int lastLine = offSet.line;
			try {
				if (dvtDoc.getLength() < regionOffset || regionOffset < 0) {
					continue;
				}
				String partitionContent = dvtDoc.getContentType(contentType, regionOffset, false);
				// Stops at a comment, when the scan reaches the next line, or one character before
				// the end of the document.
				while (!partitionContent.equals(commentType_SL) && !partitionContent.equals(commentType_ML)
						&& lastLine == offSet.line && regionOffset < docLengthLimit - 1) {
					regionOffset++;
					// Line numbers here are made 1-based to compare with offSet.line.
					lastLine = doc.getLineOfOffset(regionOffset) + 1;
					partitionContent = dvtDoc.getContentType(contentType, regionOffset, false);
				}
				if (lastLine <= offSet.line && regionOffset < docLengthLimit) {
					String comment = doc.get(regionOffset,
							dvtDoc.getPartition(contentType, regionOffset, false).getLength());
					if (partitionContent.equals(commentType_SL)) {
						// Drops the two-character single-line opener; the multi-line case drops
						// two characters at each end.
						comment = comment.substring(2);
					} else if (partitionContent.equals(commentType_ML)) {
						comment = comment.substring(2, comment.length() - 2);
						Matcher matcher = ML_COMMENT.matcher(comment);
						comment = matcher.replaceAll("");
					}
					comments.addAll(parent.getComment(new CommentBlock(comment, "", false)));
				}
			} catch (BadLocationException | BadPartitioningException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return comments;
	}

	default public IFreeMarkerWrapper getWrapper(IRfNamedElement elem) {
		return null;
	}

	default public boolean isValidForHTMLPreview(IRfNamedElement element) {
		return false;
	}

	public default void addSpecadorPreviewListenerToBuildListeners() {

	}

	public default void removeSpecadorPreviewListenerFromBuildListeners() {

	}

	public String getFullPath(IRfNamedElement elem);

	/**
	 * For output directory "/out", format path "html" and relative path "pkg/foo", this gives
	 * "/out/build/html/pkg/foo.html".
	 */
	public default String getPreviewPath(IRfNamedElement elem, SpecadorModel model) {
		String sourcePath = model.getOutputDirectory();

		return sourcePath + File.separator + "build" + File.separator + model.getOutputFormat().toBuildPath() + File.separator
				+ getRelativePathToElement(elem, sourcePath) + ".html";
	}

	/**
	 * getWrapper must return non-null for elem and its full path must start with startingPath
	 * followed by the separator, "source" and the separator; e.g. "/out/source/pkg/" with
	 * startingPath "/out" leaves "pkg/". For E elements a separator is appended first; the wrapper
	 * name is then added.
	 */
	public default String getRelativePathToElement(IRfNamedElement elem, String startingPath) {
		IFreeMarkerWrapper wrapper = getWrapper(elem);
		String fullPath = "";
		fullPath = wrapper.getFullPath() + (elem.getLanguageKind().equals(LanguageKind.E) ? File.separator : "");
		fullPath = fullPath.substring(
				startingPath.length() + File.separator.length() + "source".length() + File.separator.length());
		return fullPath + wrapper.getName();
	}

	public default String getVerificationTopPath(IRfNamedElement elem) {
		return "";
	}

	public default String getLibraryName(IRfNamedElement decl) {
		return "";
	}

	default String getClassPath(IRfNamedElement elem, boolean filtered) {
		return "";
	}

	default String getPathToUpperMostClass(IRfNamedElement decl) {
		return "";
	}

	default int getNumberOfClassesWithInner(IRfNamedElement elem) {
		return 0;
	}
}
