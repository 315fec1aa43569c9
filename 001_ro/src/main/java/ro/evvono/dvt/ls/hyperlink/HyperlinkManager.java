package ro.evvono.dvt.ls.hyperlink;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.lsp4j.DeclarationParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TypeDefinitionParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ShowLocationsParams;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.BuildConfigHyperlinkDetector;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.ShowIncludingFileAction;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.MatchBeginEndPositionInfo;

/**
 * <code>HyperlinkManager</code> contains common language server logic related with Hyperlink feature
 */
public enum HyperlinkManager {
	INSTANCE;

	/** The BuildConfig hyperlink detector */
	private final BuildConfigHyperlinkDetector buildConfigHyperlinkDetector = new BuildConfigHyperlinkDetector();

	/* error messages */
	private static final String INVALID_SELECTION_MESSAGE = "The operation is not allowed on the current selection. Please place the cursor on a valid keyword/bracket.";

	/**
	 * Creates locations for symbol declaration (full path and from which line/column)
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param params
	 *            the <code>DeclarationParams</code> params
	 *
	 * @return either a list of locations or a list of location links
	 */
	public Either<List<? extends Location>, List<? extends LocationLink>> declaration(BooleanSupplier cancelChecker, DeclarationParams params) {
		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		if (params == null || params.getTextDocument() == null) {
			return null;
		}

		return findHyperlinks(cancelChecker, LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri()), params.getPosition(), false);
	}

	/**
	 * Creates locations for symbol definition (full path and from which line/column)
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param params
	 *            the <code>DefinitionParams</code> params
	 *
	 * @return either a list of locations or a list of location links
	 */
	public Either<List<? extends Location>, List<? extends LocationLink>> definition(BooleanSupplier cancelChecker, DefinitionParams params) {
		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		if (params == null || params.getTextDocument() == null) {
			return null;
		}

		return findHyperlinks(cancelChecker, LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri()), params.getPosition(), true);
	}

	/**
	 * Creates locations for symbol definition/declaration (full path and from which line/column)
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param filePath
	 *            the file path (based on the provided URI)
	 * @param position
	 *            the position inside the file
	 * @param definition
	 *            if <code>true</code> go to definition, if <code>false</code> go to declaration
	 *
	 * @return either a list of locations or a list of location links
	 */
	private Either<List<? extends Location>, List<? extends LocationLink>> findHyperlinks(BooleanSupplier cancelChecker, String filePath, Position position,
			boolean definition) {
		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		if (filePath == null || position == null) {
			return null;
		}

		// find corresponding editor
		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		final IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}

		IProject project = LSManager.INSTANCE.getIProject();
		if (project == null) {
			return null;
		}

		final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
		final IRegion selection = new Region(offset, 0);

		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		// go to mapped definition from the edited macro in .p file
		PreprocDiffManager.PreprocMacro macroAtOffset = PreprocDiffManager.INSTANCE.computePVlogMacroAtOffset(project, filePath, offset);
		// The macro mapping is only used when PreprocUtils reports the feature as disabled. When
		// it is enabled, the request falls through to the build config and source lookups below.
		if (macroAtOffset != null && !PreprocUtils.getInstance().isNavigateToElementsEnabled()) {
			PreprocConstCommon.PreprocFileType filetype = PreprocUtils.getInstance().getFileType(project, new ParserPath(filePath));
			if (filetype == null) {
				return null;
			}

			PreprocConstCommon.PreprocFileType mappedFiletype = filetype.getMappedFileType();
			String mappedFilePath = filetype.getMappedFilePath(project, filePath);
			String mappedFileURI = LSUtils.INSTANCE.convertFilePathToFileURI(mappedFilePath);

			IDocument mappedDocument = LSDocumentManager.INSTANCE.getDocument(mappedFilePath);
			if (mappedDocument == null) {
				return null;
			}

			// Start and end offsets are taken for the mapped file type, so they index into the
			// mapped document, not the one in the editor.
			Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(mappedDocument, macroAtOffset.getStartOffset(mappedFiletype));
			Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(mappedDocument, macroAtOffset.getEndOffset(mappedFiletype));

			Location location = new Location(mappedFileURI, new Range(startPosition, endPosition));
			return Either.forLeft(Collections.singletonList(location));
		}

		/* hyperlinks for BuildConfig file */
		if (LSUtils.INSTANCE.isBuildConfigFile(filePath)) {

			/* compute hyperlinks */
			IHyperlink[] hyperlinks = buildConfigHyperlinkDetector.createHyperlinks(new IProject[] { project }, selection, new Path(filePath));
			if (hyperlinks == null) {
				return null;
			}

			if (cancelChecker.getAsBoolean()) {
				return null;
			}

			// The source range is a zero-width range at the start of the file, not the span under
			// the cursor. Both the origin and target-selection fields of the link get this same
			// range.
			Range sourceRange = new Range(new Position(0, 0), new Position(0, 0));
			// Only the first hyperlink the detector returns is used; any others are ignored. An
			// empty array would fail here, since only null is checked above.
			final int startOffset = hyperlinks[0].getHyperlinkRegion().getOffset();
			final int endOffset = startOffset + hyperlinks[0].getHyperlinkRegion().getLength();
			final Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
			final Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);
			final Range targetRange = new Range(startPosition, endPosition);

			// The range computed from the build config document is passed as the target selection
			// range, not the origin range, so the client receives it as the span to select in the
			// target.
			LocationLink location = new LocationLink(LSUtils.INSTANCE.convertFilePathToFileURI(hyperlinks[0].getHyperlinkText()), sourceRange, sourceRange, targetRange);
			return Either.forRight(Collections.singletonList(location));

		}

		// hyperlinks for source files
		final ILSHyperlinkManager hyperlinkManager = getHyperlinkManager(editor);
		if (hyperlinkManager == null) {
			return null;
		}

		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		final List<Location> locations = getHyperlinkLocations(cancelChecker, hyperlinkManager, LSManager.INSTANCE.getIRfProject(editor.getLanguage()), document, offset,
				definition);
		// A non-null list is returned as is, even when it is empty. In that case the
		// include/comment lookup below never runs, because it is reached only when the lookup
		// returned null.
		if (locations != null) {
			return Either.forLeft(locations);
		}

		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		List<IHyperlink> includeHyperlinks = new ArrayList<>();
		hyperlinkManager.getIncludeAndCommentHyperlink(document, selection, project.getFile(filePath), includeHyperlinks);
		if (includeHyperlinks.isEmpty()) {
			return null;
		}

		List<LocationLink> finalLinkList = new ArrayList<>();
		for (IHyperlink link : includeHyperlinks) {
			if (cancelChecker.getAsBoolean()) {
				return null;
			}

			// A link that cannot be turned into a single location is treated as an include
			// directive. It can expand into one link per candidate file, or into none.
			final LocationLink converted = convertIHyperlinkToLocation(link, filePath);
			if (converted != null) {
				finalLinkList.add(converted);
			} else {
				/* include directive => list of candidate files */
				finalLinkList.addAll(createIncludeLinks(link, filePath));
			}
		}
		return Either.forRight(finalLinkList);
	}

	/**
	 * Retrieves the IHyperlink declarations and returns their corresponding locations
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param hyperlinkManager
	 *            the hyperlink manager corresponding to the source file language
	 * @param fileModuleProject
	 *            the IRfSingleLangProject for the document language
	 * @param document
	 *            the source document
	 * @param offset
	 *            the absolute offset inside the document
	 * @param definition
	 * 			if <code>true</code> go to definition, if <code>false</code> go to declaration
	 *
	 * @return the list of locations for declaration
	 */
	public List<Location> getHyperlinkLocations(BooleanSupplier cancelChecker, ILSHyperlinkManager hyperlinkManager, IRfSingleLangProject fileModuleProject,
			IDocument document, int offset, boolean definition) {

		try {
			if (hyperlinkManager == null) {
				return null;
			}

			// BadPartitioningException from the language manager is logged and turned into a null
			// result, the same as "no links".
			final List<? extends IActionHyperlink> hyperlinks = hyperlinkManager.getActionLinks(cancelChecker, fileModuleProject, document, offset, definition);
			if (hyperlinks == null) {
				return null;
			}

			List<Location> locations = new ArrayList<>();
			for (IActionHyperlink link : hyperlinks) {
				if (cancelChecker.getAsBoolean()) {
					// On cancellation, the locations collected so far are returned rather than
					// null, so the caller may get a partial result.
					return locations;
				}

				if (link == null) {
					continue;
				}

				IAction action = link.getAction();
				if (action == null) {
					continue;
				}
				String file = action.getPath();
				if (file == null) {
					continue;
				}
				String targetUri = LSUtils.INSTANCE.convertFilePathToFileURI(file);
				Range range = LSUtils.INSTANCE.convertIActionToRange(action, file);
				if (range == null) {
					continue;
				}
				locations.add(new Location(targetUri, range));
			}
			return locations;

		} catch (BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Creates locations for symbol type definition (full path and from which line/column)
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param params
	 *            the <code>TypeDefinitionParams</code> params
	 *
	 * @return either a list of locations or a list of location links
	 */
	public Either<List<? extends Location>, List<? extends LocationLink>> typeDefinition(BooleanSupplier cancelChecker, TypeDefinitionParams params) {
		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		// Unlike declaration and definition, params and its text document are not null-checked
		// here.
		final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		final IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}

		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		Position position = params.getPosition();
		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);

		LanguageKind kind = editor.getLanguage();
		IRfSingleLangProject fileModuleProject = LSManager.INSTANCE.getIRfProject(kind);
		if (fileModuleProject == null) {
			return null;
		}

		ILSHyperlinkManager hyperlinkManager = getHyperlinkManager(editor);
		if (hyperlinkManager == null) {
			return null;
		}

		IRfDefElement typeDeclaration = hyperlinkManager.getTypeDeclaration(fileModuleProject, document, offset);
		if (typeDeclaration == null) {
			return null;
		}

		ParserPath parserPath = typeDeclaration.getParserPath();
		if (parserPath == null) {
			return null;
		}

		String name = typeDeclaration.getName();
		if (name == null) {
			return null;
		}

		final IDocument structDocument = LSDocumentManager.INSTANCE.getDocument(parserPath.path);
		if (structDocument == null) {
			return null;
		}

		if (cancelChecker.getAsBoolean()) {
			return null;
		}

		int startOffset = typeDeclaration.getStartOffset();
		Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(structDocument, startOffset);
		// The target range covers only the declared name, starting at the element's start offset.
		// For example, a name of length 6 at offset 120 gives the range [120, 126).
		Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(structDocument, startOffset + name.length());
		Range range = new Range(startPosition, endPosition);
		Location location = new Location(LSUtils.INSTANCE.convertFilePathToFileURI(parserPath.path), range);
		return Either.forLeft(Collections.singletonList(location));
	}

	/**
	 * Converts a IHyperlink into a LSP Range
	 *
	 * @param hyperlink
	 *            the IHyperlink
	 * @param document
	 *            the document with the hyperlink
	 *
	 * @return the range corresponding to the hyperlink (if any)
	 */
	private Range toRange(IHyperlink hyperlink, IDocument document) {
		IRegion region = hyperlink.getHyperlinkRegion();
		if (region == null) {
			return null;
		}

		Range range = null;
		int startOffset = region.getOffset();
		// The end offset is exclusive. For example, a region at offset 40 with length 5 ends at
		// offset 45.
		int endOffset = startOffset + region.getLength();
		Position linkStartPos = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
		Position linkEndPos = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);
		range = new Range(linkStartPos, linkEndPos);
		return range;
	}

	/**
	 * Converts a IHyperlink to a LocationLink
	 *
	 * @param hyperlink
	 *            the IHyperlink to convert
	 * @param originFile
	 *            the file with the hyperlink
	 *
	 * @return the normalized location (if any)
	 */
	public LocationLink convertIHyperlinkToLocation(IHyperlink hyperlink, String originFile) {
		try {
			if (!(hyperlink instanceof IActionHyperlink)) {
				return null;
			}

			IActionHyperlink actionHyperlink = (IActionHyperlink) hyperlink;
			IAction action = actionHyperlink.getAction();
			if (action == null) {
				return null;
			}

			String markLocationFile = action.getPath();
			if (markLocationFile == null) {
				return null;
			}

			IDocument targetDocument = LSDocumentManager.INSTANCE.getDocument(markLocationFile);
			IDocument originDocument = LSDocumentManager.INSTANCE.getDocument(originFile);
			if (targetDocument == null || originDocument == null) {
				return null;
			}

			Range sourceRange = toRange(hyperlink, originDocument);
			if (sourceRange == null) {
				return null;
			}

			// With no named element, both offsets stay 0, so the link points at the very start of
			// the target file.
			int startOffset = 0;
			int endOffset = 0;
			/* to point to element name */
			IRfNamedElement element = actionHyperlink.getElement();
			if (element != null) {
				Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(targetDocument, element.getOffset());
				// findWordRange takes a 1-based line, hence the +1 on the 0-based LSP line. The
				// result is read as [startOffset, length], so the end is start plus range[1].
				final int[] range = DVTFileUtils.getInstance().findWordRange(startPos.getLine() + 1, element.getName(), targetDocument, -1);
				startOffset = range[0];
				endOffset = startOffset + range[1];
			}

			final Position linkStartPos = LSUtils.INSTANCE.convertOffsetToPosition(targetDocument, startOffset);
			final Position linkEndPos = LSUtils.INSTANCE.convertOffsetToPosition(targetDocument, endOffset);
			final Range targetRange = new Range(linkStartPos, linkEndPos);

			// The argument order differs from the build config branch: the origin selection slot
			// gets the span under the cursor in the origin document, and the target slots get the
			// element name range.
			return new LocationLink(LSUtils.INSTANCE.convertFilePathToFileURI(markLocationFile), targetRange, targetRange, sourceRange);

		} catch (BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * For an include statement creates the corresponding LocationLinks (if any)
	 *
	 * @param hyperlink
	 *            the include hyperlink
	 * @param filePath
	 *            the file path with the include directive
	 *
	 * @return the locations (if any)
	 */
	private List<LocationLink> createIncludeLinks(IHyperlink hyperlink, String filePath) {
		if (!(hyperlink instanceof IActionHyperlink)) {
			return Collections.emptyList();
		}

		IActionHyperlink actionHyperlink = (IActionHyperlink) hyperlink;
		IAction action = actionHyperlink.getAction();
		if (action == null) {
			return Collections.emptyList();
		}

		String markLocationFile = action.getPath();
		if (markLocationFile == null) {
			return Collections.emptyList();
		}

		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return Collections.emptyList();
		}

		final IDocument document = editor.getDocument();
		if (document == null) {
			return Collections.emptyList();
		}

		ILSHyperlinkManager hyperlinkManager = getHyperlinkManager(editor);
		if (hyperlinkManager == null) {
			return Collections.emptyList();
		}

		Set<?> incCandidates = hyperlinkManager.computeIncDirCandidates(LSManager.INSTANCE.getIProject(), markLocationFile);
		if (incCandidates == null) {
			return Collections.emptyList();
		}

		Range sourceRange = toRange(hyperlink, document);
		if (sourceRange == null) {
			return Collections.emptyList();
		}

		/* set the destination range on the first line */
		Range targetRange = new Range(new Position(0, 0), new Position(0, 0));

		// Only IFile candidates become links; other members of the set are dropped silently.
		return incCandidates.stream().filter(file -> file instanceof IFile) //
				.map(file -> new LocationLink(LSUtils.INSTANCE.convertFilePathToFileURI(((IFile) file).getPath()), targetRange, targetRange, sourceRange))
				.collect(Collectors.toList());
	}

	/**
	 * Jumps to port/signal
	 *
	 * @param params
	 *            the <code>TextDocumentPositionParams</code> params
	 */
	public void jumpToAssignment(TextDocumentPositionParams params) {

		IProject project = LSManager.INSTANCE.getIProject();

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return;
		}

		final IDocument document = editor.getDocument();
		if (document == null) {
			return;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());
		// This IFile is looked up again through LSManager instead of using the project captured
		// above; both come from the same getIProject call.
		final IFile file = LSManager.INSTANCE.getIProject().getFile(filePath);

		if (file == null) {
			return;
		}

		ILSHyperlinkManager hyperlinkManager = getHyperlinkManager(editor);
		if (hyperlinkManager == null) {
			return;
		}

		final IHyperlink hyperlink = hyperlinkManager.getJumpToAssignmentActionHelper().createHyperlinkAtOffset(project, editor, file, document, offset);
		if (hyperlink == null) {
			return;
		}

		hyperlink.open();
	}

	/**
	 * Opens the enclosing file
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param textDocument
	 * 			the text document identifier
	 */
	public void openEnclosingFile(BooleanSupplier cancelChecker, TextDocumentIdentifier textDocument) {
		if (cancelChecker.getAsBoolean()) {
			return;
		}

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());

		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return;
		}
		LanguageKind kind = editor.getLanguage();

		/* action for BuildConfig, Verilog, SystemVerilog, e */
		if (editor instanceof BCEditor) {
			openIncludingBCFile(cancelChecker, textDocument);
		} else if (LanguageKind.VLOG.equals(kind)) {
			// Build config editors are checked first, so a BCEditor never reaches the language
			// branches. Other language kinds do nothing.
			VlogHyperlinkManager.INSTANCE.openIncludingFile(cancelChecker, textDocument);
		} else if (LanguageKind.E.equals(kind)) {
			EHyperlinkManager.INSTANCE.openImportingFile(cancelChecker, textDocument);
		}
	}

	/**
	 * Opens the enclosing file for a BuildConfig file (the file
	 * that includes the BuildConfig file)
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param textDocument
	 * 			the text document identifier
	 */
	public void openIncludingBCFile(BooleanSupplier cancelChecker, TextDocumentIdentifier textDocument) {

		if (cancelChecker.getAsBoolean()) {
			return;
		}

		final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
		if (filePath == null) {
			return;
		}

		final ParserPath parserPath = new ParserPath(filePath);
		/* no text selection, no editor */
		ShowIncludingFileAction action = new ShowIncludingFileAction(null, null, null);
		Map<String, BuildConfigProperty> includingFiles = action.mapTokenProperties(LSManager.INSTANCE.getIProject(), parserPath);
		if (includingFiles == null || includingFiles.isEmpty()) {
			return;
		}

		/* convert selected property */
		BiFunction<BuildConfigProperty, Boolean, ShowLocationsParams.LocationData> converter = (property, quickpick) -> {
			// A property without an ATTRIBUTE_TOKEN yields a null LocationData. That null then
			// ends up inside the list sent to the client.
			BuildConfigToken token = (BuildConfigToken) property.getAttributes().get("ATTRIBUTE_TOKEN");
			if (token == null) {
				return null;
			}

			String fileName = token.getFilename();
			if (fileName == null) {
				return null;
			}
			String fileURI = LSUtils.INSTANCE.convertFilePathToFileURI(fileName);
			/* line is 1 based, subtract 1 */
			int lineNr = token.getLine() - 1;
			Position startPos = new Position(lineNr, 0);
			// Integer.MAX_VALUE as the end character makes the range run to the end of the line,
			// whatever its length.
			Position endPos = new Position(lineNr, Integer.MAX_VALUE);

			Range range = new Range(startPos, endPos);
			Location location = new Location(fileURI, range);
			ShowLocationsParams.LocationData locData = new ShowLocationsParams.LocationData(location);

			/* add label and details for quickpick window */
			if (quickpick) {
				locData.setLabel(INSTANCE.computeLocationLabelForQuickpick(fileName, lineNr + 1));
				locData.setDetail(INSTANCE.computeLocationDetailForQuickpick(fileName));
			}
			return locData;
		};

		List<BuildConfigProperty> props = includingFiles.values().stream().collect(Collectors.toList());
		// With exactly one including file it is opened directly. With more than one, a quickpick
		// lets the user choose, so labels and details are only computed in that case.
		if (props.size() == 1) {
			/* open the file */
			ShowLocationsParams.LocationData location = converter.apply(props.get(0), false);
			ShowLocationsParams params = new ShowLocationsParams(Collections.singletonList(location));
			LClient.INSTANCE.run(extension -> extension.showLocations(params));
			return;
		}

		List<ShowLocationsParams.LocationData> locations = props.stream().map(property -> converter.apply(property, true)).collect(Collectors.toList());
		ShowLocationsParams.QuickpickProperties quickpick = new ShowLocationsParams.QuickpickProperties("Show Including File");
		/* select the file */
		ShowLocationsParams params = new ShowLocationsParams(locations, quickpick);
		LClient.INSTANCE.run(extension -> extension.showLocations(params));
	}

	/**
	 * Jumps to matching pair
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param params
	 *            the <code>TextDocumentPositionParams</code> params
	 */
	public void jumpToMatchingPair(BooleanSupplier cancelChecker, TextDocumentPositionParams params) {
		moveToMatchingPair(cancelChecker, params, false);
	}

	/**
	 * Selects text to matching pair
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param params
	 *            the <code>TextDocumentPositionParams</code> params
	 */
	public void selectToMatchingPair(BooleanSupplier cancelChecker, TextDocumentPositionParams params) {
		moveToMatchingPair(cancelChecker, params, true);
	}

	/**
	 * Moves the cursor to a matching pair or selects the text between pairs
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param params
	 *            the <code>TextDocumentPositionParams</code> params
	 * @param selection
	 *            <code>true</code> for selection, <code>false</code> for jump to matching pair
	 */
	private void moveToMatchingPair(BooleanSupplier cancelChecker, TextDocumentPositionParams params, boolean selection) {
		if (cancelChecker.getAsBoolean()) {
			return;
		}

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return;
		}

		final IDocument document = editor.getDocument();
		if (document == null) {
			return;
		}

		final ICharacterPairMatcher matcher = editor.getCharacterPairMatcher();
		if (matcher == null) {
			return;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());

		IRegion matchRegion = null;
		int offsetMove = -1;

		matchRegion = matcher.match(document, offset);
		if (cancelChecker.getAsBoolean()) {
			return;
		}
		/* try begin...end */
		if (matchRegion == null) {
			/* Handle begin...end */

			boolean containsComments = false;

			LanguageKind docLanguage = editor.getLanguage();
			// Comments are only taken into account when matching begin/end in VHDL. For the other
			// languages the flag stays false.
			if (LanguageKind.VHDL.equals(docLanguage)) {
				containsComments = true;
			}

			MatchBeginEndPositionInfo posInfo = DVTDocumentUtils.findMatchingFoldingWithBegin(offset, document, editor.getWordFinder(), containsComments);
			if (posInfo == null || posInfo.getRegion() == null || posInfo.getSubType() == null) {
				/* invalid current position */
				LClient.INSTANCE.showPopupMessage(MessageType.Error, INVALID_SELECTION_MESSAGE);
				return;
			}

			matchRegion = posInfo.getRegion();
			switch (posInfo.getSubType()) {
			case START:
				// For a START match the caret goes just past the end of the matched region, for
				// example offset 200 with length 3 goes to 203. For an END match it goes to the
				// region start.
				offsetMove = matchRegion.getOffset() + matchRegion.getLength();
				break;
			case END:
				offsetMove = matchRegion.getOffset();
				break;
			default:
				break;
			}
		} else {
			int anchor = matcher.getAnchor();
			offsetMove = matchRegion.getOffset();
			// For a bracket match the caret moves to the other bracket. When the anchor is LEFT,
			// it lands after the matched character instead of before it.
			if (anchor == ICharacterPairMatcher.LEFT) {
				offsetMove += matchRegion.getLength();
			}
		}
		// offsetMove stays -1 when the begin/end subtype is neither START nor END, so that case
		// reports the same invalid-selection message.
		if (offsetMove < 0) {
			/* not matching pair found */
			LClient.INSTANCE.showPopupMessage(MessageType.Error, INVALID_SELECTION_MESSAGE);
			return;
		}

		if (cancelChecker.getAsBoolean()) {
			return;
		}

		// move the selection
		final Position offsetPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, offsetMove);
		ShowDocumentParams openParams = new ShowDocumentParams(params.getTextDocument().getUri());
		if (!selection) {
			/* jump to matching pair => selection is just a caret */
			openParams.setSelection(new Range(offsetPosition, offsetPosition));
		} else {
			/* select text between pairs */
			if (matchRegion == null) {
				return;
			}

			final Position startMatchPos = LSUtils.INSTANCE.convertOffsetToPosition(document, matchRegion.getOffset());
			final Position endMatchPos = LSUtils.INSTANCE.convertOffsetToPosition(document, matchRegion.getOffset() + matchRegion.getLength());

			if (startMatchPos == null || endMatchPos == null) {
				return;
			}

			Range range = new Range(startMatchPos, endMatchPos);
			openParams.setSelection(range);
		}

		/* Reveal the document range */
		LClient.INSTANCE.run(extension -> extension.revealRange(openParams));
	}

	/**
	 * Given an PVerilog preprocessed/generated file, select the corresponding macro
	 *
	 * @param cancelChecker
	 *            the cancel request checker
	 * @param params
	 *            the <code>TextDocumentPositionParams</code> params
	 */
	public void showPVlogMappedFile(BooleanSupplier cancelChecker, TextDocumentPositionParams params) {
		if (cancelChecker.getAsBoolean()) {
			return;
		}

		IProject project = LSManager.INSTANCE.getIProject();

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		ParserPath parserPath = new ParserPath(filePath);
		// The check runs before any editor lookup, so a wrong file type always shows a warning,
		// even when no editor is open.
		if (!PreprocUtils.getInstance().isPOrGFile(project, parserPath)) {
			/* only for PVerilog preprocessed/generated files */
			LClient.INSTANCE.showPopupMessage(MessageType.Warning,
					"The operation is not allowed on the current selection. Please place the cursor inside a PVerilog preprocessed/generated file.");
			return;
		}

		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return;
		}

		final IDocument document = editor.getDocument();
		if (document == null) {
			return;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());
		PreprocUtils.getInstance().highlightMappedRegion(project, parserPath, offset);
	}

	/**
	 * Given an VHDL architecture/package/package body jumps to the corresponding entity
	 *
	 * @param params
	 *            the <code>TextDocumentPositionParams</code> params
	 */
	public void entityDeclaration(TextDocumentPositionParams params) {

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());

		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return;
		}

		ILSHyperlinkManager hyperlinkManager = getHyperlinkManager(editor);
		if (hyperlinkManager == null) {
			return;
		}

		hyperlinkManager.entityDeclaration(editor, params.getPosition());
	}

	/**
	 * Given an VHDL entity/component jumps to the corresponding architecture
	 *
	 * @param params
	 *            the <code>TextDocumentPositionParams</code> params
	 */
	public void architectureDeclaration(TextDocumentPositionParams params) {
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());

		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return;
		}

		ILSHyperlinkManager hyperlinkManager = getHyperlinkManager(editor);
		if (hyperlinkManager == null) {
			return;
		}

		hyperlinkManager.architectureDeclaration(editor, params.getPosition());
	}

	/**
	 * Retrieves the hyperlink manager corresponding to the provided DVTEditor
	 *
	 * @param editor
	 *            the editor with source file
	 *
	 * @return the hyperlink manager corresponding to the editor language
	 */
	public ILSHyperlinkManager getHyperlinkManager(DVTEditor editor) {
		// Returns null for languages other than Verilog, VHDL and e, which makes callers stop
		// without producing a result.
		if (editor == null) {
			return null;
		}

		LanguageKind kind = editor.getLanguage();
		if (LanguageKind.VLOG.equals(kind)) {
			return VlogHyperlinkManager.INSTANCE;
		} else if (LanguageKind.VHDL.equals(kind)) {
			return VhdlHyperlinkManager.INSTANCE;
		} else if (LanguageKind.E.equals(kind)) {
			return EHyperlinkManager.INSTANCE;
		}

		return null;
	}

	/**
	 * Computes a label for quickpick open file/folder item
	 *
	 * @param fullPath
	 * 			the full path of the open file
	 * @param lineNr
	 * 			the line number where the included file is used 
	 */
	public String computeLocationLabelForQuickpick(String fullPath, int lineNr) {
		File file = new File(fullPath);
		return file.getName() + " @ line " + lineNr;
	}

	/**
	 * Computes a detail for the quickpick open file/folder item
	 * 
	 * @param file
	 * 			the included file
	 */
	public String computeLocationDetailForQuickpick(String file) {
		java.nio.file.Path targetPath = Paths.get(LSManager.INSTANCE.getRootPath());
		java.nio.file.Path filePath = Paths.get(file);

		// The detail is the file path relative to the language server root path.
		return DVTFileUtils.getInstance().relativePath(targetPath, filePath).toString();
	}
}
