/*
 * Builds a quick assist that replaces the ".*" wildcard in a module instance's port list with
 * explicit connections for the ports that are not yet connected. computeStatus finds the ".*" with
 * findOffset, builds the replacement with buildInsertText, then records in one change a
 * two-character delete and an insert at the same offset, tagging the link regions found by
 * findRegions under one key. createLinkedPositions later reads those regions back from the same
 * textChange, so computeStatus must run before it. Preferences from the plugin store decide
 * grouping, sorting and comment keeping in the generated text.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistUtilCommon;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtilCommon;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

@SuppressWarnings("restriction")
public abstract class QuickAssistExpandDotStarProposalCommon extends
		DVTAbstractQuickAssistProposal {

	/**
	 * Key under which computeStatus stores the link regions and createLinkedPositions reads them
	 * back; both must use the same key.
	 */
	private static final String expandDotStarKey = "EXPAND_DOT_STAR_NOTATION";
	/**
	 * Length of the ".*" token, used both as the delete length and to step back from the end
	 * offset returned by findTokenEnd.
	 */
	private static final int dotStarLength = 2;

	/**
	 * buildInsertText removes already connected ports from this collection in place, so after it
	 * runs the collection holds only the ports still to be written.
	 */
	private Collection<? extends IRfPortElement> ports;
	/**
	 * Trigger offset, used only to check that the instance is declared at that position.
	 */
	private int offset;
	private RfNamedElement instance;
	private LinkedModeModel linkedModel;
	private String label;
	private DVTLinkedPositionProvider linkedPositions;
	private IRfDesignElement designElement;
	private IRfScope scope;
	private IPreferenceStore preferences;

	protected QuickAssistExpandDotStarProposalCommon(IFile file, DVTEditor editor,
			IDocument triggerDocument, int offset,
			RfNamedElement instance, Collection<? extends IRfPortElement> ports,
			IRfDesignElement designElement, IRfScope scope) {

		this.file = file;
		this.editor = editor;
		this.triggerDocument = triggerDocument;
		this.offset = offset;
		this.instance = instance;
		linkedModel = new LinkedModeModel();
		label = "Expand .* port connections";
		this.ports = ports;
		this.designElement = designElement;
		this.scope = scope;
		// Preferences read later by buildInsertText and by the indent lookup.
		preferences = (VlogPlugin.getInstance()).getLspStore();
	}

	@Override
	public CreateChangeStatus computeStatus() throws Exception {
		// With no ports there is nothing to expand, so no change is built.
		if (ports.isEmpty()) {
			return CreateChangeStatus.ERROR;
		}
		int insertOffset = findOffset();

		if (insertOffset < 0) {
			return CreateChangeStatus.ERROR;
		}
		// This call also prunes connected ports from ports, so it must come before findRegions,
		// which then searches only for the ports actually written.
		String insertString = buildInsertText(insertOffset);

		Map<String, List<IRegion>> regionsMap = new LinkedHashMap<>();
		regionsMap.put(expandDotStarKey,
				findRegions(ports, insertString));

		// Remove the .* notation.
		textChange = new VlogTextFileChange(
				file.getProjectRelativePath().toOSString(), file);
		// A MultiTextEdit root lets the delete and the insert sit side by side at the same offset
		// in one change.
		textChange.setEdit(new MultiTextEdit());

		// If ".*" starts at 40, this deletes offsets 40 and 41, and the insert below puts the
		// expansion at 40 in its place.
		DeleteEdit deleteEdit = new DeleteEdit(insertOffset, dotStarLength);
		textChange.addEdit(deleteEdit);

		// Insert the expanded port connections.
		InsertEdit insertEdit = new InsertEdit(insertOffset, insertString);
		textChange.addEditRegions(insertEdit, regionsMap);

		return CreateChangeStatus.OK;
	}

	/**
	 * Finds the offset of the .*
	 * 
	 * @return the offset, or -1 if it cannot be found
	 */
	public int findOffset() {
		// Only declarations whose container is a module are accepted; any other context gives -1.
		Set<Class<?>> validContainers = new HashSet<>();
		validContainers.add(RfModule.class);

		if (VlogQuickFixUtilCommon.findDeclarationAtOffset(instance, offset,
				validContainers) == null) {
			return -1;
		}

		int instStart = ((RfInstance) instance).getStartOffset();
		int instEnd = ((RfInstance) instance).getEndOffset();

		// An empty or inverted instance range is rejected.
		if (instEnd <= instStart) {
			return -1;
		}

		// The search start is taken from getMatchStart applied to the instance end; a negative
		// result means no start was found.
		int startOffset = DVTDocumentUtils.getMatchStart(instEnd, editor,
				triggerDocument);

		if (startOffset < 0) {
			return -1;
		}

		// Searches for ".*" between the computed start and the instance end.
		startOffset = VlogQuickFixUtil.getInstance().findTokenEnd(
				triggerDocument, ".*", startOffset, instEnd, false);
		// findTokenEnd returns the offset just after the match, so stepping back by 2 gives
		// the start of ".*".
		startOffset = startOffset - dotStarLength;

		// A position at or past the instance end is treated as not found.
		if (startOffset >= instEnd) {
			return -1;
		}
		return startOffset;
	}

	/**
	 * Build the text to be inserted.
	 * 
	 * @param insertOffset
	 *            the offset of the .* notation
	 * @return a {@link String} representing the port connections
	 */
	protected String buildInsertText(int insertOffset)
			throws BadLocationException, TemplateException {

		// Collects the port elements already connected on the instance; connection targets that
		// are not ports are skipped, and a null list leaves portHids empty.
		List<? extends IHidOperator> connected = ((RfInstance) instance)
				.getHidOperators(ELConstants.portConnectionGenericQualifiers,
						true, false);
		List<IRfPortElement> portHids = new ArrayList<>();

		if (connected != null) {
			for (IHidOperator connection : connected) {
				IRfNamedElement element = PortConnectionUtils.getPortHid(
						connection).getElement();
				if (!(element instanceof IRfPortElement)) {
					continue;
				}
				portHids.add((IRfPortElement) element);
			}
		}

		if (!portHids.isEmpty()) {
			ports.removeAll(portHids);
		}

		// based on the preferences, check what should be inserted in editor
		final boolean preserveComments = PrefConst
				.getContentAssistPreserveComments(preferences);
		final boolean groupByDirection = PrefConst
				.getContentAssistGroupPortsByDirection(preferences);
		final boolean sortAlphabetically = PrefConst
				.getContentAssistSortPortsAlphabetically(preferences);

		// linePrefix is the indentation of the line holding ".*"; the nested indent adds one
		// indent unit, so with a prefix of four spaces and a tab unit the ports get four spaces
		// plus a tab.
		String linePrefix = DVTDocumentUtils.getLineIndent(insertOffset,
				triggerDocument);

		String indentString = DVTDocumentUtils.getIndentUnit(editor,
				preferences);
		String nestedIndentString = linePrefix + indentString;

		String lineDelimiter = DVTDocumentCommon
				.getLineSeparator(editor);

		// build the declaration text
		StringBuilder declaration = new StringBuilder();

		// Grouping by direction uses the declaration builder; otherwise plain port connections are
		// built, with connections turned off when the design element is a primitive, and a line
		// break plus the line prefix is appended so the text ends at the instance's indentation.
		if (groupByDirection) {
			declaration
					.append(VlogContentAssistUtilCommon
							.buildDeclarationText(ports, linePrefix,
									nestedIndentString, false,
									sortAlphabetically, false,
									preserveComments, lineDelimiter,
									designElement, scope,
									new StringBuilder(), true));
		} else {
			boolean useConnections = !(designElement instanceof RfPrimitive);
			declaration
					.append(VlogContentAssistUtilCommon
							.buildPortConnections(useConnections, ports,
									true, null, nestedIndentString, false,
									lineDelimiter, sortAlphabetically,
									preserveComments));
			declaration.append(lineDelimiter).append(linePrefix);
		}

		// evaluate the declaration as a template over the inserted region
		Region region = new Region(insertOffset, declaration.length());
		// The text is evaluated as a template over a region starting at the insert offset, and the
		// evaluated string becomes the completion text.
		Template putArgListTemp = new Template("", label,
				"ro.evvono.vlogdt.templates.contextType.unknown",
				declaration.toString(), true);

		TemplateBuffer templateBuffer;
		templateBuffer = VlogContentAssistUtilCommon
				.createTemplateContext(triggerDocument, region)
				.evaluate(putArgListTemp);

		StringBuilder completionText = new StringBuilder(
				templateBuffer.getString());

		// add a line break before and after the port list declaration in case
		// the instance declaration appears on the same line.
		boolean lineBreakBefore = DVTDocumentUtils.isFirstOnLine(
				insertOffset, triggerDocument,
				"__vlog_partitioning") ? false : true;
		boolean lineBreakAfter = DVTDocumentUtils.isSameLine(
				triggerDocument, ((RfInstance) instance).getEndOffset(),
				insertOffset);

		// A line break and prefix go in front only when ".*" is not the first token on its line,
		// and after the text only when the instance ends on the same line as ".*".
		completionText.insert(0,
				lineBreakBefore ? lineDelimiter + linePrefix : "");
		completionText.insert(completionText.length(), lineBreakAfter ? lineDelimiter
				+ linePrefix
				: "");

		return completionText.toString();
	}

	protected List<IRegion> findRegions(
			Collection<? extends IRfPortElement> ports, String instText) {
		// A null collection gives an empty list, so no link regions are registered.
		if (ports == null) {
			return Collections.emptyList();
		}

		List<IRegion> regions = new LinkedList<>();

		// Each port name is searched for in the generated text and every parenthesis region found
		// is added to one combined list.
		for (IRfPortElement port : ports) {
			regions.addAll(VlogQuickFixUtil.getInstance().findParenRegions(
					instText, port.getName()));
		}

		return regions;
	}

	/**
	 * Creates the linked positions for the {@link DVTLinkedPositionProvider}.
	 * 
	 * @throws Exception
	 *             when there is an exception
	 */
	protected void createLinkedPositions() throws Exception {
		// The provider is built over textChange, so computeStatus must have created that change
		// first.
		linkedPositions = new DVTLinkedPositionProvider(editor,
				linkedModel, getCategoryId(),
				true, textChange);
		Collection<IRegion> regions = textChange
				.getRegionsForKey(expandDotStarKey);
		// Without regions the method returns before any exit policy is installed.
		if (regions == null || regions.isEmpty()) {
			return;
		}

		for (IRegion region : regions) {
			linkedPositions.applyRegion(region.getOffset(),
					region.getLength(), triggerDocument);
		}

		linkedPositions.insertExitPolicy(triggerDocument, null);
	}

	@Override
	public IFile[] computeFiles() throws Exception {
		// The result has one slot per affected object; entries that are not files stay null.
		Object[] files = textChange.getAffectedObjects();
		IFile[] result = new IFile[files.length];
		for (int i = 0; i < files.length; i++) {
			if (files[i] instanceof IFile) {
				result[i] = (IFile) files[i];
			}
		}
		return result;
	}

	@Override
	public String computeDisplayString() {
		return label;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.SHOW_HIDE_PORTS);
	}

	/**
	 * The category id is derived from this object's toString, so it is tied to this proposal
	 * object.
	 */
	protected String getCategoryId() {
		return "QuickAssistProposalCategory_" + this.toString();
	}

	@Override
	protected String getProposalName() {
		return "Expand .* port connections";
	}

}
