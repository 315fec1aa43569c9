package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * An interface which must be implemented by each provider and which defines methods to create required wrappers for a specific language:
 * <ul>
 * <li>E Language</li>
 * <li>VHDL Language</li>
 * <li>SystemVerilog Language</li>
 * </ul>
 *
 */
public interface ISpecadorContributor {

	/**
	 * Returns the file elements corresponding to the language contributor, such as classes, functions, methods, procedures which will be documented on each
	 * file.
	 * 
	 * 
	 * @param definitionFile
	 *            the {@link IRfFileDef} for which the elements & comments will be retrieved.
	 * @param outputFile
	 *            the File used to retrieve the extern markdown comments, if any.
	 * 
	 * @return the List of elements that will be documented in a file.
	 */
	default List<SpecadorMarkdownWrapper> getElementsAndComments(IRfFileDef definitionFile, File outputFile) {
		// Only definition children are kept, and of those only elements the contributor accepts
		// for templates, so other child kinds never get a wrapper.
		List<IRfDefElement> fileElements = definitionFile.getChildren().stream()
				.filter(element -> element instanceof IRfDefElement)
				.map(element -> (IRfDefElement) element)
				.filter(element -> isValidForTemplate(element.getNamedElement()))
				.collect(Collectors.toList());
		// Existing comments are read once from the output file and shared by every element of the
		// file.
		Map<String, Map<String, String>> extractExternalComments = SpecadorExternalMarkdownHandler.extractExistingComments(outputFile);
		// The result follows the order of the file's children after filtering.
		return fileElements.stream().map(element -> getElementsAndComments(element, extractExternalComments))
				.collect(Collectors.toList());

	}

	/**
	 * Returns a wrapper for each element that will be documented on a file.
	 * 
	 * @param defElement
	 *            the element for which the wrapper will be created.
	 * @param externalComments
	 *            the map of the comments that come from externally defined comments.
	 * 
	 * @return the wrapper that will be documented in a file template.
	 */
	default SpecadorMarkdownWrapper getElementsAndComments(IRfDefElement defElement, Map<String, Map<String, String>> externalComments) {
		// The external comment key is the kind name and element name joined by one space, for
		// example "class foo".
		IRfNamedElement elem = defElement.getNamedElement();
		// An element without external comments gets an empty map, never null.
		return getElementsAndComments(elem, externalComments.getOrDefault(
				elem.getKindName() + " " + elem.getName(), Collections.emptyMap()));
	}

	/**
	 * Returns a wrapper for each element that will be documented on a file.
	 * 
	 * @param element
	 *            the element for which the wrapper will be created.
	 * @param externalComments
	 *            the map of the comments that come from externally defined comments.
	 * 
	 * @return the wrapper that will be documented in a file template.
	 */
	public SpecadorMarkdownWrapper getElementsAndComments(IRfNamedElement element, Map<String, String> externalComments);

	/**
	 * Inserts the markdown headers in the given wrapper
	 * 
	 * @param markdownWrapper
	 *            the created markdown wrapper that will be returned.
	 * @param headers
	 *            the markdown headers defined in file comment.
	 * @param entities
	 *            the entities that are defined in file
	 * @param type
	 *            the type of the entity
	 */
	default void insertMarkdownHeader(SpecadorMarkdownWrapper markdownWrapper, Map<String, String> headers,
			List<? extends IFreeMarkerWrapper> entities, String type) {
		// Get the names of the wrapped entities
		List<String> headerNames = entities.stream().map(entity -> entity.getMarkdownHeaderName()).collect(Collectors.toList());

		// The list from collect is never null; an empty list returns early, so no header is added
		// for a type without entities.
		if (headerNames == null || headerNames.isEmpty()) {
			return;
		}
		// Display names are kept in the same order as headerNames so the wrapper can pair them by
		// index.
		List<String> headerDisplayNames = new ArrayList<String>();
		// For each name generate the display name
		headerNames.stream().forEach(name -> {
			// Get the display name that the user entered in markdown. If none was entered an empty one is used
			String displayName = headers.getOrDefault(name, "");
			// A name missing from the headers map still gets an empty display name, so both lists
			// keep equal length.
			headerDisplayNames.add(displayName);
		});
		// Add the header name and the type to the wrapper
		markdownWrapper.addHeader(type, headerNames, headerDisplayNames);
	}

	/**
	 * Checks if the element is valid for generating the template or not.
	 * 
	 * @param element
	 *            an element for which we check if it is valid for generating template.
	 * 
	 * @return true if the element might be a freemarker wrapper, false otherwise.
	 */
	default boolean isValidForTemplate(IRfNamedElement element) {
		// By default template validity is the same as HTML preview validity, which is false unless
		// a contributor overrides it.
		return isValidForHTMLPreview(element);
	}

	/**
	 * Returns the verification tops for the specified model.
	 * 
	 * @param model
	 *            the model that needs generation of tops.
	 * 
	 * @return the List of verification tops for the specified model
	 */
	default List<IRfNamedElement> getVerificationTops(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Each contributor reports the one language it handles.
	 */
	public LanguageKind getLanguageKind();

	/**
	 * Many defaults below call getModel without a null check, so the model must be set before they
	 * run; only shouldFilter handles a null model.
	 */
	public SpecadorModel getModel();

	public void setModel(SpecadorModel model);

	/**
	 * Returns the path to required output path for this tool under "source" folder, having the format: <code>[OUTPUT_PATH]/source</code>.
	 * 
	 * @return the path to the output path.
	 */
	default String getOutputLocation() {
		// For example, an output path of /out gives /out/source on a system with / as separator.
		return getModel().getOutputPath() + File.separator + "source";
	}

	/**
	 * Returns a List of Strings representing all packages.
	 * 
	 * @param project
	 *            the Project created from the model paths
	 * @return a List of package names
	 */
	default List<String> getPackages(IProject project) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of Strings representing all packages.
	 * 
	 * @param project
	 *            the {@link RfMixedLangProject} created from the model paths
	 * @return a List of package names
	 */
	default List<String> getPackages(RfMixedLangProject project) {
		return Collections.emptyList();
	}

	/**
	 * Returns all {@link IPackageWrapper} for the given specador model.
	 * 
	 * @return the List of {@link IPackageWrapper} wrapped packages, if exits, or an empty list otherwise.
	 */
	default List<IPackageWrapper> getPackages(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of all <code>`defines</code> which ARE defined for the tested design.
	 */
	default List<IFreeMarkerWrapper> getDefinedControlDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of all <code>`defines</code> which ARE NOT defined for the tested design.
	 */
	default List<IFreeMarkerWrapper> getUndefinedControlDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of all defines defined for the tested design.
	 */
	default List<IFreeMarkerWrapper> getDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all IFGuards defined for the tested design.
	 * 
	 * @param model
	 *            the current Specador model.
	 * 
	 * @return a List of {@link IFreeMarkerWrapper}, or an empty list otherwise.
	 */
	default List<IFreeMarkerWrapper> getIfndefGuards(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of Macros along with their definition for the tested design.
	 * 
	 * @param model
	 *            the current Specador model
	 * 
	 * @return a Map of macros and their definitions, or an empty map otherwise.
	 */
	default Map<String, List<IFreeMarkerWrapper>> getMacros(SpecadorModel model) {
		// The default returns an immutable empty map.
		return Collections.emptyMap();
	}

	/**
	 * Returns a List of {@link ILibraryWrapper} contained in the given model.
	 * 
	 * @param model
	 *            the model from which we retrieve the libraries
	 * @return a List of ILibraryWrapper representing all libraries, or an empty list otherwise.
	 */
	default List<ILibraryWrapper> getLibraries(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link ILibraryWrapper} representing the libraries in the given project.
	 * 
	 * @param project
	 *            the {@link RfMixedLangProject} from which we retrieve the libraries
	 * @return a List of {@link ILibraryWrapper} representing all libraries, or an empty list otherwise.
	 */
	default List<ILibraryWrapper> getLibraries(RfMixedLangProject project) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link ILibraryWrapper} which are selected in the given model.
	 * 
	 * @param model
	 *            the model that contains the libraries.
	 * @return a List of {@link ILibraryWrapper} representing selected libraries specified in model, or an empty list otherwise.
	 */
	default List<ILibraryWrapper> getSelectedLibraries(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link ITestWrapper} representing a wrapper for all tests of the given project.
	 * 
	 * @param project
	 *            the project for which we create the test wrappers.
	 * 
	 * @return a List of {@link ITestWrapper} representing all test for the given project, or an empty list otherwise.
	 */
	default List<ITestWrapper> getTests(IProject project) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IAssertWrapper} representing a wrapper for all assertions of the given project.
	 * 
	 * @param project
	 *            the project for which we create the assert wrappers.
	 * 
	 * @return a List of {@link IAssertWrapper} representing all assertions for the given project, or an empty list otherwise.
	 */
	default List<IAssertWrapper> getAssertions(IProject project) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List with all checks found for the given model.
	 * 
	 * @param model
	 *            the model used to extract the assertions.
	 * 
	 * @return the List of all found checks, or an empty list otherwise
	 */
	default List<IFreeMarkerWrapper> getChecks(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns a List with all covergroups found for the given model.
	 * 
	 * @param model
	 *            the model used to extract the covergroups.
	 * 
	 * @return the List of all found covergroups, or an empty list otherwise
	 */
	default List<IFreeMarkerWrapper> getCovergroups(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns the top file of the given design element.
	 * 
	 * @param wrapper
	 *            the design element for which we want to retrieve its top
	 * @return the topfile name
	 */
	default String getDesignTopFile(IRfDesignElement wrapper) {
		return "";
	}

	/**
	 * Returns the hyperlink to the given element, which can be inside this project or in an external project.
	 * 
	 * @param element
	 *            the element for which the link is retrieved.
	 * 
	 * @return the project or relative file hyperlink
	 */
	public String getHyperlink(IRfNamedElement element);

	/**
	 * Returns package name of the file in which the element is defined.
	 * 
	 * @param element
	 *            the element for which the package name is retrieved.
	 * @return the package name.
	 */
	default String getPackageName(IRfNamedElement element) {
		return "";
	}

	/**
	 * Returns the parser path of the file declaring the given element, or an empty string if the element is predefined or has no declaring file.
	 * 
	 * @param element
	 *            the element for which the parser path is returned.
	 * 
	 * @return the parser path of the declaring file
	 */
	default String getParserPath(IRfNamedElement element) {
		// Predefined elements have no source file, so they get an empty path.
		if (element.isPredefined()) {
			return "";
		}

		if (element.getDeclaration() == null) {
			return "";
		}

		// The declaring file or its parser path may be absent; both cases give an empty path, not
		// an exception.
		IRfFileDef file = element.getDeclaration().getDefFile();
		if (file == null || file.getParserPath() == null) {
			return "";
		}

		// Callers treat the empty string as no path, for example shouldFilter skips path filters
		// then.
		return file.getParserPath().path;
	}

	/**
	 * Checks if the mapping to the given element works by using one of the filters on the path.
	 * 
	 * @param wrapperParserPath
	 *            the parser path to be mapped
	 * @param pathMatchers
	 *            the path matchers that if match with the element's parser path will return true
	 * 
	 * @return true if one of the path matchers returns true when matching with the element's parser path, false otherwise.
	 */
	default boolean isElementMatchingPathFilters(String wrapperParserPath, Collection<StringMatcher> pathMatchers) {
		// Any exception, including a failure to resolve the canonical path, is logged and the
		// element counts as not matching.
		try {
			// With no matchers nothing can match, so the result is false.
			if (pathMatchers == null || pathMatchers.isEmpty()) {
				return false;
			}

			// An empty path never matches.
			if (wrapperParserPath.isEmpty()) {
				return false;
			}

			// Both the canonical and the given path are tried, so a matcher written against either
			// form still applies.
			File parserPathFile = new File(wrapperParserPath);
			String wrapperParserPathCanonical = parserPathFile.getCanonicalPath();
			if (wrapperParserPathCanonical.isEmpty()) {
				return false;
			}

			for (StringMatcher pathMatcher : pathMatchers) {
				if (pathMatcher == null) {
					// Null entries in the matcher collection are skipped.
					continue; // ignore
				}

				// Match with the wrapperParserPath
				if (wrapperParserPathCanonical.startsWith(pathMatcher.getPattern()) || wrapperParserPath.startsWith(pathMatcher.getPattern())
						|| pathMatcher.match(wrapperParserPathCanonical) || pathMatcher.match(wrapperParserPath)) {
					// A match is either a prefix match on the pattern text or a full pattern
					// match, on either form of the path.
					return true;
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return false;
	}

	/**
	 * Decides if the given element should be filtered based on its path.
	 * 
	 * @param wrapperParserPath
	 *            the parser path to be mapped
	 * @return true if the element should be filtered(according to the path filters), false otherwise.
	 */
	default boolean isFilteredByPath(String wrapperParserPath) {
		// Don't filter by path if filter matchers aren't present
		if (getModel().getFilterPathMatchers().isEmpty()) {
			// With no filter matchers nothing is excluded by path.
			return false;
		}
		return isElementMatchingPathFilters(wrapperParserPath, getModel().getFilterPathMatchers());
	}

	/**
	 * Decides if the given element should be included based on its path.
	 * 
	 * @param wrapperParserPath
	 *            the parser path to be mapped
	 * @return true if the element should be included(according to the path included), false otherwise.
	 */
	default boolean isElementIncluded(String wrapperParserPath) {
		// Always include the element by path if include matchers aren't present
		if (getModel().getIncludePathMatchers().isEmpty()) {
			// With no include matchers every path counts as included.
			return true;
		}
		return isElementMatchingPathFilters(wrapperParserPath, getModel().getIncludePathMatchers());
	}

	/**
	 * Checks whether the given element should be ignored based on its visibility.
	 * 
	 * @param element
	 *            the element that is checked for visibility matching.
	 * @return true if the element is public and should be included, false otherwise.
	 */
	public boolean isPublic(IRfNamedElement element);

	/**
	 * Checks the name of the element against a number of filtering matchers.
	 * 
	 * @param element
	 * @return true if the element is filtered by its name, false otherwise.
	 */
	public boolean isFilteredByName(IRfNamedElement element);

	/**
	 * Based on the SpecadorModel configured checks if the element should be filtered.
	 * <p>
	 * The element will be marked to be ignored if any of these occurs:
	 * <ul>
	 * <li>The element's visibility does not match model</li>
	 * <li>The element is predefined or inside an encrypted region</li>
	 * <li>The element's parser path respects any of the path filters</li>
	 * <li>The element's name respects any of the name filters</li>
	 * </ul>
	 * 
	 * @param element
	 *            which is Checked against a number of parameters
	 * 
	 * @return true if the element should not be present in the internal maps, false otherwise.
	 */
	public default boolean shouldFilter(IRfNamedElement element) {
		// Without a model only predefined elements are filtered
		if (getModel() == null) {
			// With no model only the predefined check applies, so no visibility, name or path
			// rules are used.
			return element.isPredefined();
		}
		// Check for public classification
		if (getModel().isPublicOnly() && !isPublic(element)) {
			// The visibility test runs first and only when the model asks for public elements
			// only.
			return true;
		}
		if (element.isPredefined() || element.isInsideEncrypted()) {
			return true;
		}

		if (isFilteredByName(element)) {
			return true;
		}
		// The cheaper name checks run before any path work, since path matching may resolve
		// canonical paths on disk.
		String wrapperParserPath = getParserPath(element);
		if (wrapperParserPath.isEmpty()) {
			// An element without a parser path cannot be filtered by path, so it is kept.
			return false;
		}

		// Exclude filters win over include filters: a path that matches both is filtered.
		if (isFilteredByPath(wrapperParserPath)) {
			return true;
		}
		// When include matchers exist, a path matching none of them is filtered.
		if (!isElementIncluded(wrapperParserPath)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns an instance of {@link IDesignInstanceWrapper} for the given instance.
	 * <p>
	 * The instance can be either a part of design(module, architecture etc) or a leaf cell(external module which no longer has a specador instance).
	 * 
	 * @param design
	 *            the top design containing the current instance
	 * @param instancePath
	 *            The path from current design to the instance.
	 * @param instanceName
	 *            the instance's name
	 * 
	 * @return the created wrapper based on the instance character
	 */
	public IDesignInstanceWrapper getInstance(IRfDesignElement design, ElementPath instancePath, String instanceName);

	/**
	 * Returns a String with the kind of the element.
	 * 
	 * @param wrapper
	 *            the element for which we retrieve the kind
	 * @return the kind of the specified element
	 */
	public String getKind(IRfNamedElement wrapper);

	/**
	 * Returns the URL of the element relative to the output sources folder for the specified specador model.
	 * 
	 * @param element
	 *            the element for which we need the URL of the referenced file
	 * 
	 * @return a relative URL for the specified element. For instance [ELEMENT_NAME]/[ELEMENT_NAME].html.
	 */
	public String getURL(IRfNamedElement element);

	/**
	 * Returns a label which contains the fully qualified name of the given element.
	 * <p>
	 * The label can be displayed in the page title and as a header in elements page.
	 * </p>
	 * 
	 * @param element
	 *            the element for which the fully qualified name is retrieved.
	 * @return the fully qualified name of the specified element
	 */
	public String getFullNameLabel(IRfNamedElement element);

	/**
	 * Returns the FSM contained in the given action block.
	 * 
	 * @param actionBlockRegister
	 *            the action block
	 * @param registersToFSM
	 *            the map of {@link IRfFieldElement} registers to their FSM models
	 * @return the List of FSMModels, or an empty list otherwise.
	 */
	default List<Map.Entry<IRfFieldElement, IFSMModel>> getFSMModelForBlock(IRfActionBlockElement actionBlockRegister,
			Map<IRfFieldElement, IFSMModel> registersToFSM) {
		// A null block or map gives an empty list, never null.
		if (actionBlockRegister == null || registersToFSM == null) {
			return Collections.emptyList();
		}
		// Only entries whose FSM belongs to this action block are kept; an FSM with a null action
		// block never matches.
		return registersToFSM.entrySet().stream()
				.filter(e -> actionBlockRegister.equals(e.getValue().getActionBlock()))
				.collect(Collectors.toList());
	}

	/**
	 * A multi-line comment pattern that erases the beginning of the line if it matches ^\s*[*]*
	 */
	public static final Pattern ML_COMMENT = Pattern.compile("(?m)^\\s*[*]*");

	/**
	 * Return the comments associated with the goto info for the specified element.
	 * 
	 * @param gotoInfo
	 *            the goto info list were to look for comments
	 * @param parserFilePath
	 *            the parser path of the element for which we search the gotoinfo
	 * @param project
	 *            the project in which we retrieve the document
	 * @param partitioningIDocument
	 *            the partitioning for the given document
	 * @param singleLineContentType
	 *            the content type associated with a single line comment
	 * @param multiLineContentType
	 *            the content type associated with a multiline comment
	 * @param freemarkerWrapper
	 *            the freemarker wrapper associated for the given document
	 *            <p>
	 *            The freemarker wrapper will parse the comment and split it into a List of comment blocks under the pre-conditions it receives
	 * 
	 * @return the List of comments for the given gotoinfo
	 */
	public default List<SpecadorCommentWrapper> getTransitionComment(Set<GoToInfo> gotoInfo, ParserPath parserFilePath, IProject project,
			String partitioningIDocument, String singleLineContentType, String multiLineContentType, IFreeMarkerWrapper freemarkerWrapper) {
		List<SpecadorCommentWrapper> comments = new LinkedList<SpecadorCommentWrapper>();

		// Only a DVTSynchronizableDocument supports the partition queries below; any other
		// document gives an empty result.
		DocumentManager documentManager = new DocumentManager(true);
		IDocument document = documentManager.getDocument(parserFilePath, project);
		if (!(document instanceof DVTSynchronizableDocument)) {
			return comments;
		}
		DVTSynchronizableDocument dvtDocument = (DVTSynchronizableDocument) document;
		// The length is read once before the loop and used as the bound of the scan.
		int maxOffset = dvtDocument.getLength();

		for (GoToInfo info : gotoInfo) {
			int offset = info.offset;
			int infoLineIndex = info.line;
			try {
				// Offsets past the end or negative are skipped instead of raising
				// BadLocationException.
				if (dvtDocument.getLength() < offset || offset < 0) {
					continue;
				}
				String partition = dvtDocument.getContentType(partitioningIDocument, offset, false);
				int index = offset;
				int lineIndex = infoLineIndex;
				// The scan moves forward one character at a time until it reaches a comment
				// partition, leaves the line of the goto info, or nears the end of the document.
				while (!partition.equals(singleLineContentType) && !partition.equals(multiLineContentType) && lineIndex == infoLineIndex
						&& index < maxOffset - 1) {
					index++;
					// getLineOfOffset is zero based, so one is added to compare it with the goto
					// info line.
					lineIndex = document.getLineOfOffset(index) + 1;
					partition = dvtDocument.getContentType(partitioningIDocument, index, false);
				}
				// Text is taken only when the comment starts on the same line as the goto info, so
				// a comment on a later line is not used.
				if (lineIndex <= infoLineIndex && index < maxOffset) {
					String text = document.get(index, dvtDocument.getPartition(partitioningIDocument, index, false).getLength());
					if (partition.equals(singleLineContentType)) {
						// Two leading characters of a single line comment marker are dropped.
						text = text.substring(2);
					} else if (partition.equals(multiLineContentType)) {
						// Two characters are trimmed from each end of a block comment, then line
						// leading asterisks are removed with ML_COMMENT.
						text = text.substring(2, text.length() - 2);
						text = ML_COMMENT.matcher(text).replaceAll("");
					}
					CommentBlock commentBlockElement = new CommentBlock(text, "", false);
					// The wrapper splits the text into comment blocks; every goto info may add
					// several entries in order.
					comments.addAll(freemarkerWrapper.getComment(commentBlockElement));
				}
			} catch (BadLocationException | BadPartitioningException ex) {
				// A failure on one goto info is logged and the loop moves on to the next.
				DVTLogger.INSTANCE.logError(ex);
			}
		}
		return comments;
	}

	/**
	 * Returns the wrapper which contains all the currently accessible information about the given element.
	 * 
	 * @param element
	 *            the element for which we want to construct a wrapper.
	 * @return the wrapper for the given element or null, otherwise.
	 */
	default IFreeMarkerWrapper getWrapper(IRfNamedElement element) {
		// The default null wrapper makes getRelativePathToElement throw unless a contributor
		// overrides this.
		return null;
	}

	/**
	 * Checks if the element is valid for generating the html preview pages.
	 * 
	 * @param element
	 *            an element for which we check if it is valid for generating preview html.
	 * 
	 * @return true if the element might be a freemarker wrapper, false otherwise.
	 */
	default boolean isValidForHTMLPreview(IRfNamedElement element) {
		// The default rejects every element, so getElementsAndComments yields nothing unless
		// overridden.
		return false;
	}

	/**
	 * Adds the specador editor preview listener to the build listeners list.
	 */
	default void addSpecadorPreviewListenerToBuildListeners() {
	}

	/**
	 * Removes the specador editor preview listener from the build listeners list.
	 */
	default void removeSpecadorPreviewListenerFromBuildListeners() {
	}

	/**
	 * Returns the full path to the given element.
	 * <p>
	 * For instance, a full path for file <code>A.v</code> is given by the <p>
	 * 
	 * <code>[path-to-the-project-root]/[path-to-A]/A.v</code>.
	 * 
	 * @param element
	 *            the element for which we retrieve the path.
	 * @return the path to the element for which we retrieve the path.
	 */
	public String getFullPath(IRfNamedElement element);

	/**
	 * Returns the path to the preview html page
	 * 
	 * @param element
	 *            the element for which we want the preview html path
	 * 
	 * @return the path where the preview is located on the filesystem.
	 */
	default String getPreviewPath(IRfNamedElement element, SpecadorModel model) {
		// The preview path is the output path, then build, then the format's build folder, then
		// the relative element path plus .html.
		String outputLocation = model.getOutputPath();
		StringBuilder previewPath = new StringBuilder();
		previewPath.append(outputLocation);
		previewPath.append(File.separator);
		previewPath.append("build");
		previewPath.append(File.separator);
		previewPath.append(model.getOutputFormat().toBuildPath());
		previewPath.append(File.separator);
		previewPath.append(getRelativePathToElement(element, outputLocation));
		previewPath.append(".html");

		return previewPath.toString();
	}

	/**
	 * Returns the relative path to the specador build page of the specified element, relative to the output location path
	 * 
	 * @param element
	 *            the element for which we retrieve the path in relation to its build location
	 * @param outputLocation
	 *            the output location whose "source" folder prefix is stripped from the element's path
	 * 
	 * @return the path without the outputLocation/source/ path
	 */
	default String getRelativePathToElement(IRfNamedElement element, String outputLocation) {
		IFreeMarkerWrapper wrapper = getWrapper(element);
		// E language elements get an extra separator so the wrapper name becomes a child of the
		// full path.
		String elementFullPath = wrapper.getFullPath() + ((element.getLanguageKind().equals(LanguageKind.E)) ? File.separator : "");
		// The prefix length assumes the element path starts with outputLocation/source/; for /out
		// it is 12 characters.
		int startIndex = (outputLocation + File.separator + "source" + File.separator).length();

		// A full path shorter than the prefix makes substring throw.
		String relativePath = elementFullPath.substring(startIndex);
		return relativePath + wrapper.getName();
	}

	/**
	 * Returns the path to the top Launcher element.
	 * 
	 * 
	 * @param element
	 *            the element for which we retrieve top file.
	 * @return the path where the top file is located on the filesystem.
	 */
	default String getVerificationTopPath(IRfNamedElement element) {
		return "";
	}

	/**
	 * Returns library name of the given element. Used for correct path generation.
	 * 
	 * @param element
	 * @return library name
	 */
	default String getLibraryName(IRfNamedElement element) {
		return "";
	}

	/**
	 * Returns path to a class.
	 * 
	 * @param iRfNamedElement
	 *            the class for which we retrieve the path.
	 * @return the path.
	 */
	default String getClassPath(IRfNamedElement iRfNamedElement, boolean addFileName) {
		return "";
	}

	/**
	 * Gets the path to the upper most parent class of this one.
	 * 
	 * @param iRfNamedElement
	 *            the class for which we need the top-level class path
	 * @return path to upperparent
	 */
	default String getPathToUpperMostClass(IRfNamedElement iRfNamedElement) {
		return "";
	}

	/**
	 * 
	 * @param iRfNamedElement
	 * @return number of classes, including subclasses
	 */
	default int getNumberOfClassesWithInner(IRfNamedElement iRfNamedElement) {
		return 0;
	}
}
