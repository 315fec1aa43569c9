/*
 * Answers Verilog navigation requests from a language-server client. The requests cover links at a
 * cursor offset, type declarations, implementations of a virtual function, the super
 * implementation, the files that include a file, VHDL architecture and entity declarations, and
 * case-branch jumps. Most methods resolve the file path to an editor through LSEditorsManager,
 * turn an LSP Position into a document offset and find the reflection element there. They hand the
 * search to RfUtils or the shared VlogRfHyperlinkDetector and convert the target offsets back into
 * LSP positions. Results are either returned or pushed to the client through LClient as
 * showDocument or showLocations requests.
 */
package ro.evvono.dvt.ls.hyperlink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ShowLocationsParams;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.BaseJumpToAssignmentActionHandler;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TypeParametersUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.ui.editor.actions.GoToIncludeAction;
import ro.evvono.vlogdt.ui.editor.actions.GoToIncludeActionCommon;
import ro.evvono.vlogdt.ui.editor.actions.JumpToAssignmentActionHandler;
import ro.evvono.vlogdt.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.vlogdt.ui.editor.hyperlink.IncludeHyperlinkDetector;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.vlogdt.ui.editor.hyperlink.VlogRfHyperlinkDetector;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Single-constant enum, so every caller shares INSTANCE and its two detector fields.
 */
public enum VlogHyperlinkManager implements ILSHyperlinkManager {
	INSTANCE;

	private final IncludeHyperlinkDetector includeHyperlinkDetector = new IncludeHyperlinkDetector();
	/**
	 * Receives the Verilog reflection project that LSManager holds when the enum constant is first
	 * initialized, not on each request.
	 */
	private final CommentHyperlinkDetector commentHyperlinkDetector = new CommentHyperlinkDetector(
			LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG));

	@Override
	public List<? extends IActionHyperlink> getActionLinks(BooleanSupplier isProjectLoadingComplete,
			IRfSingleLangProject iProject, IDocument document, int offset, boolean cursorOnRightSide) {
		// No links are computed when the supplier returns true; null, not an empty list, signals
		// "nothing here".
		if (isProjectLoadingComplete.getAsBoolean())
			return null;

		// The editor lookup needs a file path, which only LSDocument provides.
		if (!(document instanceof LSDocument))
			return null;

		String filePath = ((LSDocument) document).getFilePath();
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);

		// Builds at most one hyperlink for the word at the offset, passing cursorOnRightSide
		// through unchanged.
		RfNamedElementActionHyperlink result = RfUtils.createWordHyperlink((RfProject) iProject, editor, document,
				offset, cursorOnRightSide, null, false);
		if (result == null)
			return null;
		// Wraps the single hyperlink in an immutable one-element list.
		return Collections.singletonList(result);
	}

	@Override
	public void getIncludeAndCommentHyperlink(IDocument document, IRegion offsetRegion, IFile file,
			List<IHyperlink> partitionHyperlinks) {
		// Include links are added before comment links, so the caller's list has any include hits
		// first.
		IHyperlink[] dl = includeHyperlinkDetector.findHyperlinks(LSManager.INSTANCE.getIProject(), document, file,
				offsetRegion);
		if (dl != null && dl.length > 0)
			partitionHyperlinks.addAll(Arrays.asList(dl));

		RfProject rfProject = (RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		// Without a Verilog reflection project only the comment lookup is skipped; include links
		// already appended stay in the caller's list.
		if (rfProject == null)
			return;

		dl = commentHyperlinkDetector.getHyperlinks(document, offsetRegion);
		if (dl != null && dl.length > 0)
			partitionHyperlinks.addAll(Arrays.asList(dl));
	}

	/**
	 * Resolves in two steps. A default hyperlink at the offset gives the element under the cursor.
	 * Then an associated-type hyperlink gives the declaration to return, and any null along the
	 * way yields null.
	 */
	@Override
	public IRfDefElement getTypeDeclaration(IRfSingleLangProject iProject, IDocument document, int offset) {
		if (!(document instanceof LSDocument))
			return null;

		String filePath = ((LSDocument) document).getFilePath();
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null)
			return null;

		RfNamedElementActionHyperlink initialHyperlink = RfUtils.createDefaultHyperlink((RfProject) iProject, editor,
				document, offset);
		if (initialHyperlink == null)
			return null;
		IRfNamedElement parentElement = initialHyperlink.getElement();
		if (parentElement == null) {
			return null;
		}

		// When the element's type comes from a type parameter, the parameter itself becomes the
		// target instead of the element.
		IRfNamedElement parameterTarget = TypeParametersUtils.findTypeParameterTarget(iProject, null, editor,
				parentElement, initialHyperlink);
		final RfNamedElementActionHyperlink result;
		// Both branches prefer the hyperlink's parent scope and fall back to its own scope; the
		// region is zero-length at the cursor offset.
		if (parameterTarget != null) {
			// we need to go to the parameter declaration
			result = RfUtils.createAssocTypeHyperlink(editor, parameterTarget,
					initialHyperlink.getParentScope() != null ? initialHyperlink.getParentScope()
							: initialHyperlink.getScope(),
					iProject.getProject(), new Region(offset, 0));
		} else {
			// we need to go to the type of the element
			result = RfUtils.createAssocTypeHyperlink(editor, parentElement,
					initialHyperlink.getParentScope() != null ? initialHyperlink.getParentScope()
							: initialHyperlink.getScope(),
					iProject.getProject(), new Region(offset, 0));
		}
		if (result == null)
			return null;

		IRfNamedElement element = result.getElement();
		if (element != null) {
			// Returns the declaration of the type element, not the element.
			return element.getDeclaration();
		}

		return null;
	}

	/**
	 * Only a virtual, non-constructor function declared inside a class yields locations; any other
	 * element at the position gives null.
	 */
	public Either<List<? extends Location>, List<? extends LocationLink>> implementation(
			BooleanSupplier isLoadingComplete, ImplementationParams params) {
		if (isLoadingComplete.getAsBoolean())
			return null;

		try {
			IProject project = LSManager.INSTANCE.getIProject();
			if (project == null)
				return null;

			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (editor == null)
				return null;

			IDocument document = editor.getDocument();
			if (document == null)
				return null;
			Position position = params.getPosition();

			int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
			IRfNamedElement element = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);

			if (!(element instanceof RfFunction))
				return null;
			RfFunction function = (RfFunction) element;

			if (!function.isVirtual() || function.isConstructor())
				return null;

			RfNamedElement parentType = function.getClosestTypeContainer();
			if (!(parentType instanceof RfClass))
				return null;

			Set<RfFunction> virtualCandidates = new HashSet<>();
			// Fills virtualCandidates with the implementations found from this class, starting
			// with a fresh, empty set as the other set argument.
			VlogRfHyperlinkDetector.getInstance().countImplementations((RfClass) parentType,
					(RfClass) parentType, function, new HashSet<>(), virtualCandidates);

			List<Location> list = new ArrayList<>();
			// virtualCandidates is a HashSet, so the order of returned locations is unspecified.
			for (RfFunction candidate : virtualCandidates) {
				ParserPath parserPath = candidate.getFile().getParserPath();
				IDocument candidateDocument = LSDocumentManager.INSTANCE.getDocument(parserPath.path);
				// Candidates whose file has no document in LSDocumentManager are left out of the
				// result.
				if (candidateDocument == null)
					continue;
				Position candidatePosition = LSUtils.INSTANCE.convertOffsetToPosition(candidateDocument,
						candidate.getStartOffset());

				Position end = new Position(candidatePosition.getLine(),
						candidatePosition.getCharacter() + element.getName().length());
				Location location = new Location(LSUtils.INSTANCE.convertFilePathToFileURI(parserPath.path),
						new Range(candidatePosition, end));
				list.add(location);
			}

			return Either.forLeft(list);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Sends no response; the result reaches the client as a showDocument request that opens the
	 * super implementation with focus.
	 */
	public void superImplementation(TextDocumentPositionParams params) {
		IProject project = LSManager.INSTANCE.getIProject();
		try {
			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (editor == null)
				return;
			IDocument document = editor.getDocument();
			int initialOffset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());
			IRfNamedElement element = LSUtils.INSTANCE.getNamedElementAtOffset(document, initialOffset);
			if (element == null)
				return;
			List<IDVTHyperlink> hyperlinks = new ArrayList<>();

			// Searches from a zero-length region at the cursor, using the element's own name.
			VlogRfHyperlinkDetector.getInstance().addSuperImplementationLink(new Region(initialOffset, 0), project,
					hyperlinks, element, element.getName());

			if (hyperlinks.isEmpty())
				return;

			// Only the first link is used, and only if it carries an action giving the target
			// path, line and element name.
			if (!(hyperlinks.get(0) instanceof RfNamedElementActionHyperlink))
				return;

			IAction action = ((RfNamedElementActionHyperlink) hyperlinks.get(0)).getAction();
			if (action == null)
				return;

			String destinationFilePath = action.getPath();

			IDocument destinationDocument = LSDocumentManager.INSTANCE.getDocument(destinationFilePath);

			// Finds the element name on the action's line in the target document; e[0] is the
			// start offset of that word.
			int[] e = DVTFileUtils.getInstance().findWordRange(action.getLine(), action.getElementName(),
					destinationDocument, -1);
			if (e == null || e.length < 2)
				return;

			Position position = LSUtils.INSTANCE.convertOffsetToPosition(destinationDocument, e[0]);
			ShowDocumentParams showDocumentParams = new ShowDocumentParams(
					LSUtils.INSTANCE.convertFilePathToFileURI(destinationFilePath));
			// The selection is empty, placing the cursor at the start of the name rather than
			// highlighting it.
			showDocumentParams.setSelection(new Range(position, position));
			showDocumentParams.setTakeFocus(true);
			LClient.INSTANCE.run(extension -> extension.showDocument(showDocumentParams));
		} catch (Exception e) {
			// Failures, including a null document when the target file is not loaded, are logged
			// and nothing is shown.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Shows where the given file is included, starting from the preprocessing table's top file
	 * instance. Each VlogFileInstance of this file is one inclusion point.
	 */
	public void openIncludingFile(BooleanSupplier isLoadingComplete, TextDocumentIdentifier textDocument) {
		if (isLoadingComplete.getAsBoolean())
			return;

		RfProject rfProject = (RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		if (rfProject == null)
			return;

		VlogFileInstance topFileInstance = rfProject.getPreprocessingTable().getTopFileInstance();
		if (topFileInstance == null)
			return;

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
		List<VlogFileInstance> instances = topFileInstance.getFileInstances(new ParserPath(filePath));
		if (instances == null || instances.isEmpty())
			return;

		// Created with null arguments and used here only to compute destination file and line.
		GoToIncludeAction goToIncludeAction = new GoToIncludeAction(null, null, null);

		Map<String, VlogFileInstance> uniquesMap = new LinkedHashMap<>();
		for (VlogFileInstance vfi : instances) {
			GoToIncludeActionCommon.DestinationFileLine destinationLine = goToIncludeAction.getDestinationFileLine(vfi,
					LSManager.INSTANCE.getIProject(), rfProject);
			if (destinationLine != null && destinationLine.getFile() != null
					&& destinationLine.getFile().getPath() != null)
				uniquesMap.put(destinationLine.getFile().getPath() + (destinationLine.getLine() - 1), vfi);
		}
		List<VlogFileInstance> uniques = uniquesMap.values().stream().collect(Collectors.toList());

		if (uniques.isEmpty())
			return;

		// The destination is computed again here; the flag decides whether a quick-pick label and
		// detail are added.
		BiFunction<VlogFileInstance, Boolean, ShowLocationsParams.LocationData> computeDisplayFor = (vfi,
				computeDetails) -> {
			GoToIncludeActionCommon.DestinationFileLine destination = goToIncludeAction.getDestinationFileLine(vfi,
					LSManager.INSTANCE.getIProject(), rfProject);
			if (destination == null)
				return null;

			String mainFilePath = destination.getFile().getPath();
			String location = LSUtils.INSTANCE.convertFilePathToFileURI(destination.getFile().getPath());
			// LSP lines are zero-based, hence line - 1. An end character of Integer.MAX_VALUE
			// makes the range span the whole line.
			Position start = new Position(destination.getLine() - 1, 0);
			Position end = new Position(destination.getLine() - 1, Integer.MAX_VALUE);
			Location dfl = new Location(location, new Range(start, end));
			ShowLocationsParams.LocationData ld = new ShowLocationsParams.LocationData(dfl);
			if (computeDetails) {
				ld.setLabel(HyperlinkManager.INSTANCE.computeLocationLabelForQuickpick(mainFilePath,
						destination.getLine()));
				ld.setDetail(HyperlinkManager.INSTANCE.computeLocationDetailForQuickpick(mainFilePath));
			}
			return ld;
		};

		// With one destination the location is sent without label or quick-pick properties. With
		// several, each gets a label and detail and the client is asked to show a quick pick
		// titled "Show Including File".
		if (uniques.size() == 1) {
			ShowLocationsParams.LocationData ld = computeDisplayFor.apply(uniques.get(0), false);
			LClient.INSTANCE
					.run(extension -> extension.showLocations(new ShowLocationsParams(Collections.singletonList(ld))));
		} else {
			List<ShowLocationsParams.LocationData> dfls = uniques.stream()
					.map(vfi -> computeDisplayFor.apply(vfi, true)).collect(Collectors.toList());

			ShowLocationsParams.QuickpickProperties qp = new ShowLocationsParams.QuickpickProperties(
					"Show Including File");
			LClient.INSTANCE.run(extension -> extension.showLocations(new ShowLocationsParams(dfls, qp)));
		}
	}

	@Override
	public void architectureDeclaration(DVTEditor editor, Position position) {
		// Collects the type-declaration links at the position, then keeps only those whose element
		// is a VHDL architecture; the first survivor is opened.
		List<IDVTHyperlink> hyperlinks = findHyperlinksAt(editor, position);
		if (hyperlinks == null || hyperlinks.isEmpty())
			return;
		hyperlinks = hyperlinks.stream().filter(hl -> {
			if (hl instanceof RfNamedElementActionHyperlink)
				return ((RfNamedElementActionHyperlink) hl).getElement() instanceof RfArchitecture;
			return false;
		}).collect(Collectors.toList());

		if (hyperlinks == null || hyperlinks.isEmpty())
			return;
		showHyperlinkTarget((RfNamedElementActionHyperlink) hyperlinks.get(0));
	}

	@Override
	public void entityDeclaration(DVTEditor editor, Position position) {
		// Same flow as architectureDeclaration, filtering for a VHDL entity instead.
		List<IDVTHyperlink> hyperlinks = findHyperlinksAt(editor, position);
		if (hyperlinks == null || hyperlinks.isEmpty())
			return;
		hyperlinks = hyperlinks.stream().filter(hl -> {
			if (hl instanceof RfNamedElementActionHyperlink)
				return ((RfNamedElementActionHyperlink) hl).getElement() instanceof RfEntity;
			return false;
		}).collect(Collectors.toList());
		if (hyperlinks == null || hyperlinks.isEmpty())
			return;
		showHyperlinkTarget((RfNamedElementActionHyperlink) hyperlinks.get(0));
	}

	/**
	 * Finds the usage hit for the element at the cursor in this file. It hands the hit's path,
	 * start offset and the element's name to VlogFileUtils.writeFileLine; nothing is returned or
	 * shown directly from here.
	 */
	public void jumpToCaseBranch(TextDocumentPositionParams params) {
		String fileURI = params.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(fileURI);
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null)
			return;
		IDocument document = editor.getDocument();
		if (!(document instanceof LSDocument))
			return;
		Position position = params.getPosition();

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
		IRfSingleLangProject iProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		if (!(iProject instanceof RfProject))
			return;

		RfProject project = (RfProject) iProject;
		IRfNamedElement parentElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
		if (parentElement == null)
			return;

		// The final argument is passed as null.
		SearchHit result = VlogRfHyperlinkDetector.getInstance().findUsageHit(offset, new ParserPath(filePath),
				project, parentElement, null);
		if (result == null)
			return;

		VlogFileUtils.getInstance().writeFileLine(project.getProject(), result.getPath().path, result.getStartOffset(),
				parentElement.getName());
	}

	/**
	 * Shared by the architecture and entity lookups. Returns null when there is no editor, no
	 * LSDocument or no element at the position, and otherwise a possibly empty list.
	 */
	private List<IDVTHyperlink> findHyperlinksAt(DVTEditor editor, Position position) {
		// Validation
		if (editor == null)
			return null;
		IDocument document = editor.getDocument();
		if (!(document instanceof LSDocument))
			return null;

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);

		// Create initial hyperlink
		RfProject project = (RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		RfNamedElementActionHyperlink initialHyperlink = RfUtils.createDefaultHyperlink(project, editor, document,
				offset);
		if (initialHyperlink == null)
			return null;
		// Get the hyperlink's element
		IRfNamedElement element = initialHyperlink.getElement();
		if (element == null) {
			return null;
		}

		// Find hyperlinks
		List<IDVTHyperlink> hyperlinks = new ArrayList<>();
		// Fills the list with type-declaration links for the element, passing true as the last
		// argument.
		VlogRfHyperlinkDetector.getInstance().addTypeDeclarationLinks(hyperlinks, initialHyperlink, project, element,
				editor, true);
		return hyperlinks;
	}

	/**
	 * Opens the hyperlink action's file and selects the element's name, from its offset to offset
	 * plus name length. Nothing is sent when that file has no LSDocument.
	 */
	private void showHyperlinkTarget(RfNamedElementActionHyperlink hyperlink) {
		String absPath = hyperlink.getAction().getPath();
		String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(absPath);
		IDocument document = LSDocumentManager.INSTANCE.getDocument(absPath);
		if (!(document instanceof LSDocument))
			return;
		IRfNamedElement element = hyperlink.getElement();

		Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, element.getOffset());
		Position end = LSUtils.INSTANCE.convertOffsetToPosition(document,
				element.getOffset() + element.getName().length());
		ShowDocumentParams params = new ShowDocumentParams(fileUri);
		params.setTakeFocus(true);
		params.setSelection(new Range(start, end));

		LClient.INSTANCE.run(extension -> extension.showDocument(params));

	}

	@Override
	public BaseJumpToAssignmentActionHandler getJumpToAssignmentActionHelper() {
		// Returns a new handler instance on each call; none is cached.
		return new JumpToAssignmentActionHandler();
	}

	@Override
	public Set<Object> computeIncDirCandidates(IProject project, String value) {
		// Delegates to VlogFileUtils, which searches the project's build configuration for files
		// matching the given value.
		return VlogFileUtils.getInstance().findFilesInBuildConfig(project, value);
	}
}
