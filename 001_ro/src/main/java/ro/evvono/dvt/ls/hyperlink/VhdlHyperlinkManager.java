/*
 * Resolves the VHDL element at a cursor offset and turns it into navigation results for a language
 * server: action hyperlinks, the declaration of an element's type, or a document shown to the
 * client. Most methods start the same way. They look up the element and its scope through
 * RfUtils.getRfElement on the project file for the document, then stop on a missing or predefined
 * element. The type and jump methods also narrow function holders and functions to one function
 * prototype, and ask RfUtils for a hyperlink in the element's scope. Jumps end either with a
 * client showDocument request or by opening a detector-built hyperlink.
 */
package ro.evvono.dvt.ls.hyperlink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.BaseJumpToAssignmentActionHandler;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;
import ro.evvono.vhdldt.ui.editor.actions.JumpToAssignmentActionHandler;
import ro.evvono.vhdldt.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfHyperlinkDetector;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Single-constant enum used as a singleton; its only instance state is the comment hyperlink
 * detector below.
 */
public enum VhdlHyperlinkManager implements ILSHyperlinkManager {

	INSTANCE;

	/**
	 * Private markers used only to pick which target kind jumpToDeclaration opens; they are
	 * compared with equals and never shown.
	 */
	private final static String entityKeyword = "Entity";
	private final static String componentKeyword = "Component";
	private final static String architectureKeyword = "Architecture";

	/**
	 * Built once when the enum first initializes, so LSManager must already be able to supply the
	 * VHDL project at that moment.
	 */
	private final CommentHyperlinkDetector commentHyperlinkDetector = new CommentHyperlinkDetector(
			LSManager.INSTANCE.getIRfProject(LanguageKind.VHDL));

	/**
	 * Returns null on any early failure: cancellation, no element, a predefined element, a null
	 * function list, an unresolved function or a missing scope. Once links are being built, a
	 * cancellation returns the links gathered so far instead. For a functions holder with two
	 * local functions, the result has three links: both functions, then the holder itself.
	 */
	@Override
	public List<IActionHyperlink> getActionLinks(final BooleanSupplier isCancelled, final IRfSingleLangProject project,
			final IDocument doc, final int currentOffset, final boolean useImplementation) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}
		// The cast requires doc to be an LSDocument; any other IDocument raises ClassCastException
		// here.
		IFile iF = LSManager.INSTANCE.getIProject().getFile(((LSDocument) doc).getFilePath());
		final RfWNamedElementAndScope wElementAndScope = RfUtils.getRfElement(iF, doc, currentOffset);
		IRfScope rfScope;
		if (wElementAndScope == null) {
			return null;
		}

		IRfNamedElement elem = wElementAndScope.getIRfNamedElement();
		if (elem == null || elem.isPredefined()) {
			return null;
		}
		if (isCancelled.getAsBoolean()) {
			return null;
		}

		final List<IRfNamedElement> elements = new ArrayList<>();
		if (elem instanceof RfFunctionsHolder) {
			final List<RfFunction> functions = ((RfFunctionsHolder) elem)
					.getLocalMembers(RfFunction.class);
			if (functions == null) {
				return null;
			}
			for (final RfFunction meth : functions) {
				if (isCancelled.getAsBoolean()) {
					return null;
				}
				elements.add(meth);

			}
		}

		// useImplementation picks the function body over its declaration; if the chosen one is
		// null, the method returns null below.
		if (elem instanceof RfFunction) {
			elem = useImplementation ? ((RfFunction) elem).getImplementation() : ((RfFunction) elem).getPrototype();
		}
		if (elem == null) {
			return null;
		}
		// get scope
		rfScope = wElementAndScope.getScope();
		// Without a scope nothing is returned, including any functions already collected from a
		// holder.
		if (rfScope == null) {
			return null;
		}
		elements.add(elem);
		List<IActionHyperlink> foundActionHyperlinks = new ArrayList<>();
		for (IRfNamedElement iRfNamedElement : elements) {
			if (isCancelled.getAsBoolean()) {
				return foundActionHyperlinks;
			}
			// A zero-length region at the cursor is passed, so each link is anchored at the offset
			// rather than at a whole word.
			foundActionHyperlinks.add(
					RfUtils.getRfNamedElementActionHyperlink(LSManager.INSTANCE.getIProject(), iRfNamedElement, rfScope, new Region(currentOffset, 0)));
		}

		return foundActionHyperlinks;
	}

	@Override
	public void getIncludeAndCommentHyperlink(IDocument doc, IRegion region, IFile file, List<IHyperlink> links) {
		IHyperlink[] foundHyperlinks = commentHyperlinkDetector.getHyperlinks(doc, region);

		// A null or empty result leaves the caller's list unchanged.
		if (foundHyperlinks != null && foundHyperlinks.length > 0) {
			links.addAll(Arrays.asList(foundHyperlinks));
		}
	}

	@Override
	public IRfDefElement getTypeDeclaration(final IRfSingleLangProject project, final IDocument doc, int offset) {
		final RfWNamedElementAndScope wElementAndScope = RfUtils.getRfElement(LSManager.INSTANCE.getIProject().getFile(((LSDocument) doc).getFilePath()), doc, offset);

		if (wElementAndScope == null) {
			return null;
		}

		final IRfNamedElement iRfNamedElement = wElementAndScope.getIRfNamedElement();

		if ((iRfNamedElement == null) || iRfNamedElement.isPredefined()) {
			return null;
		}

		IRfNamedElement elementUnderCursor = iRfNamedElement;

		// A holder with several functions is ambiguous and yields null; a holder with one function
		// is replaced by the prototype of its last defined function.
		if(elementUnderCursor instanceof RfFunctionsHolder) {
			if(((RfFunctionsHolder) elementUnderCursor).hasMultipleFunctions()) {
				return null;
			}
			elementUnderCursor = ((RfFunctionsHolder) elementUnderCursor).getLastDefinedFunction().getPrototype();
		}

		if(elementUnderCursor instanceof RfFunction) {
			elementUnderCursor = ((RfFunction)elementUnderCursor).getPrototype();
		}

		IRfScope parentScope = wElementAndScope.getScope();

		final RfNamedElementActionHyperlink actionHyperlink = RfUtils.getRfNamedElementActionHyperlink(project.getProject(), elementUnderCursor, parentScope, new Region(offset, 0));

		if (actionHyperlink == null) {
			return null;
		}

		// Inside a configuration-rule scope no type link is looked up, so the method returns null.
		final RfNamedElementActionHyperlink foundHyperlink = RfUtils.isInConfigRuleScope(parentScope) ? null : RfUtils
				.getAssociatedTypeHyperlink(project.getProject(), elementUnderCursor, actionHyperlink.getHyperlinkRegion());

		if(foundHyperlink == null) {
			return null;
		}

		final IRfNamedElement hyperlinkElement = foundHyperlink.getElement();

		// The result is the declaration of the type element, not the element under the cursor.
		return hyperlinkElement != null ? hyperlinkElement.getDeclaration() : null;
	}

	@Override
	public void entityDeclaration(final DVTEditor editor, final Position cursorPosition) {
		jumpToDeclaration(editor, cursorPosition, entityKeyword);
	}

	@Override
	public void architectureDeclaration(final DVTEditor editor, final Position cursorPosition) {
		jumpToDeclaration(editor, cursorPosition, architectureKeyword);
	}

	/**
	 * Takes raw LSP parameters, so the editor is found from the document URI; a missing editor is
	 * handled by the null check in jumpToDeclaration.
	 */
	public void componentDeclaration(final TextDocumentPositionParams params) {
		final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		jumpToDeclaration(editor, params.getPosition(), componentKeyword);
	}

	/**
	 * Resolves the element the same way as getTypeDeclaration, asks RfUtils for the related
	 * entity, architecture and component links, and opens those whose kind matches keyword. Each
	 * failed step returns silently.
	 */
	private void jumpToDeclaration(final DVTEditor editor, final Position cursorPosition, final String keyword) {
		if ((editor == null) || (cursorPosition == null)) {
			return;
		}

		// find the element for current position
		final IDocument doc = editor.getDocument();
		// Offsets are computed against the LS document model, so other document types are ignored.
		if (!(doc instanceof LSDocument)) {
			return;
		}
		final String filePath = editor.getFilePath();
		final int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, cursorPosition);
		final Region region = new Region(offset, 0);
		final RfWNamedElementAndScope wElementAndScope = RfUtils.getRfElement(LSManager.INSTANCE.getIProject().getFile(filePath), doc, offset);

		if (wElementAndScope == null) {
			return;
		}

		final IRfNamedElement iRfNamedElement = wElementAndScope.getIRfNamedElement();

		if ((iRfNamedElement == null) || iRfNamedElement.isPredefined()) {
			return;
		}

		IRfNamedElement elementUnderCursor = iRfNamedElement;

		if(elementUnderCursor instanceof RfFunctionsHolder) {
			if(((RfFunctionsHolder) elementUnderCursor).hasMultipleFunctions()) {
				return;
			}
			elementUnderCursor = ((RfFunctionsHolder) elementUnderCursor).getLastDefinedFunction().getPrototype();
		}

		if(elementUnderCursor instanceof RfFunction) {
			elementUnderCursor = ((RfFunction)elementUnderCursor).getPrototype();
		}

		IRfScope parentScope = wElementAndScope.getScope();

		final IProject project = LSManager.INSTANCE.getIProject();
		final RfNamedElementActionHyperlink foundHyperlink = RfUtils.getRfNamedElementActionHyperlink(project, elementUnderCursor, parentScope, region);

		if (foundHyperlink == null) {
			return;
		}

		// The architecture current in the editor is passed along with the element region, so
		// RfUtils can choose links for that context.
		final List<RfNamedElementActionHyperlink> pairs = RfUtils.getEntityAndArchitectureHyperlinks(project, wElementAndScope, foundHyperlink.getHyperlinkRegion(),
				RfUtils.getCurrentBCArchitecture(project, editor));

		// Every matching link is opened, so two entity links for the keyword "Entity" produce two
		// showDocument requests. Architecture is checked before entity, and entity before
		// component.
		for (final RfNamedElementActionHyperlink givenHyperlink : pairs) {
			if (givenHyperlink.getElement() instanceof RfArchitecture) {
				if (architectureKeyword.equals(keyword)) {
					openHyperlinkTarget(givenHyperlink);
				}
			} else if (givenHyperlink.getElement() instanceof RfEntity) {
				if (entityKeyword.equals(keyword)) {
					openHyperlinkTarget(givenHyperlink);
				}
			} else if (componentKeyword.equals(keyword) && (givenHyperlink.getElement() instanceof RfComponent)) {
				if (componentKeyword.equals(keyword)) {
					openHyperlinkTarget(givenHyperlink);
				}
			}
		}
	}

	/**
	 * Selects the target element's name in its file. For an element at offset 120 named "counter",
	 * the selection covers offsets 120 to 127, converted to line and character positions with the
	 * target document.
	 */
	private void openHyperlinkTarget(final RfNamedElementActionHyperlink rfActionHyperlink) {
		final String path = rfActionHyperlink.getAction().getPath();
		final IDocument doc = LSDocumentManager.INSTANCE.getDocument(path);

		final IRfNamedElement element = rfActionHyperlink.getElement();

		final Position start = LSUtils.INSTANCE.convertOffsetToPosition(doc, element.getOffset());
		final Position end = LSUtils.INSTANCE.convertOffsetToPosition(doc, element.getOffset() + element.getName().length());

		// The editor is created if needed so the design path can be updated before the client is
		// told to show the file.
		final DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(path);
		DesignPathManager.getInstance().updatePath(editor, rfActionHyperlink.getPath());

		final ShowDocumentParams param = new ShowDocumentParams(LSUtils.INSTANCE.convertFilePathToFileURI(path));
		// Focus is requested so the client moves to the target file rather than opening it in the
		// background.
		param.setTakeFocus(true);
		param.setSelection(new Range(start, end));

		// The request is sent through LClient; the client performs the navigation, not this
		// server.
		LClient.INSTANCE.run(client -> client.showDocument(param));
	}

	/**
	 * Resolves the element at the cursor and, only when the hyperlink target is an RfEnum, opens
	 * the jump hyperlink built by RfHyperlinkDetector. Any missing piece ends the call without a
	 * result.
	 */
	public void jumpToStateMachine(final TextDocumentPositionParams cursorPosition) {
		final IProject project = LSManager.INSTANCE.getIProject();

		// find the state machine element for current position
		final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(cursorPosition.getTextDocument().getUri());
		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);

		if (editor == null) {
			return;
		}

		final IDocument doc = editor.getDocument();
		if (doc == null) {
			return;
		}

		final int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, cursorPosition.getPosition());
		IFile iFile = LSManager.INSTANCE.getIProject().getFile(filePath);

		if(iFile == null)
		{
			return;
		}
		final RfWNamedElementAndScope wElementAndScope = RfUtils.getRfElement(iFile, doc, offset);

		if (wElementAndScope == null) {
			return;
		}

		final IRfNamedElement iRfNamedElement = wElementAndScope.getIRfNamedElement();

		if ((iRfNamedElement == null) || iRfNamedElement.isPredefined()) {
			return;
		}

		IRfNamedElement elementUnderCursor = iRfNamedElement;

		if(elementUnderCursor instanceof RfFunctionsHolder) {
			if(((RfFunctionsHolder) elementUnderCursor).hasMultipleFunctions()) {
				return;
			}
			elementUnderCursor = ((RfFunctionsHolder) elementUnderCursor).getLastDefinedFunction().getPrototype();
		}

		if(elementUnderCursor instanceof RfFunction) {
			elementUnderCursor = ((RfFunction)elementUnderCursor).getPrototype();
		}

		IRfScope parentScope = wElementAndScope.getScope();

		if(parentScope == null)
		{
			return;
		}

		// Unlike the other lookups, this one uses the whole word around the offset as the
		// hyperlink region rather than a zero-length region.
		final IRegion wordRegion = VhdlWordFinder.getInstance().findWordRegion(doc, offset);

		if(wordRegion == null)
		{
			return;
		}

		final RfNamedElementActionHyperlink actionHyperlink = RfUtils.getRfNamedElementActionHyperlink(project, elementUnderCursor, parentScope, wordRegion);

		if(actionHyperlink == null)
		{
			return;
		}

		// The cast assumes the hyperlink element is an RfNamedElement; any other implementation
		// raises ClassCastException.
		RfNamedElement elementToResolve = (RfNamedElement)actionHyperlink.getElement();

		if (elementToResolve == null) {
			return;
		}

		// Only enumeration targets go on to the state-machine jump.
		if (!(elementToResolve instanceof RfEnum)) {
			return;
		}

		final IHyperlink foundHyperlink = RfHyperlinkDetector.getInstance().createJumpHyperlink(doc, elementToResolve, iFile, actionHyperlink, offset);
		if(foundHyperlink == null)
		{
			return;
		}
		// The hyperlink is opened here directly instead of through a showDocument request built in
		// this class.
		foundHyperlink.open();
	}

	@Override
	public BaseJumpToAssignmentActionHandler getJumpToAssignmentActionHelper() {
		return new JumpToAssignmentActionHandler();
	}

	@Override
	public Set<Object> computeIncDirCandidates(final IProject project, final String path) {
		return null;
	}

}
