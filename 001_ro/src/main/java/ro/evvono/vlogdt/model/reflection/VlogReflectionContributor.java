/*
 * Serves a Verilog editor with name resolution, navigation, history items and breakpoint placement
 * over the reflection model. Most public methods look up the project's RfProject through the
 * RfManager singleton and then hand off to helpers: offset lookups go to RfBatchUtils, opening
 * goes through an RfNamedElementActionHyperlink, and design hierarchy history is stored in and
 * read back from DHHistoryItem. getMembersInput collects the members of a type for the types view,
 * running each kind of member through text and GUI filters. getStatementLine moves a breakpoint
 * line to the start of its statement by trying, in a fixed order, a method call at the offset, a
 * field definition, the hid objects of the enclosing element and finally an if or while condition.
 * The class has no fields, so calls share no instance state.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.ui.breakpoints.DVTBreakpointUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.views.DHHistoryItem;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.TypesViewMembersLabelProvider;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtil;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;
import ro.evvono.vlogdt.ui.editor.VlogPartitionScanner;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.vlogdt.ui.editor.quickassist.MethodObjectVisitor;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class VlogReflectionContributor extends VlogReflectionContributorCommon {

	/**
	 * Resolves the element under the offset. When validateContentType is set, an offset whose
	 * content type RfSearchUtils rejects yields null before any project lookup is done.
	 */
	@Override
	public IRfNamedElementAndScope getRfElement(IFile file, IDocument document, int offset, boolean validateContentType) {

		if (validateContentType) {
			boolean validContentType = RfSearchUtils.validContentType(file.getProject(), document, offset);
			if (!validContentType) {
				return null;
			}
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
		return RfBatchUtils.resolveElementInFile(rfProject, file, document, offset, null, false, null);
	}

	/**
	 * Only RfNamedElement instances get scope helpers; any other implementation of the interface
	 * yields null, not an empty list.
	 */
	public List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfNamedElement element) {

		if (!(element instanceof RfNamedElement)) {
			return null;
		}

		return RfScopeUtil.buildScopeHelpers(element);
	}

	public HistoryItem createHistoryItem(DVTXmlSaveConfig config, IProject project, HistoryItemType historyItemType) {
		// A null project, config or type gives null, so callers get no history item rather than an
		// exception.
		if (project == null || config == null || historyItemType == null) {
			return null;
		}
		// Only the two design hierarchy types produce an item; both pass true for elaboration, and
		// every other type yields null.
		switch (historyItemType) {
		case DESIGN_HIERARCHY_ELABORATION:
		case SHOW_INSTANCES_IN_DESIGN_HIERARCHY:
			return createDHHistoryItem(config, project, true, historyItemType);
		default:
			return null;
		}
	}

	/**
	 * The design hierarchy history item of the saved configuration: named after the last scope
	 * helper, labelled "[project] name (tree path)"; no configuration name is kept in the config.
	 */
	private HistoryItem createDHHistoryItem(DVTXmlSaveConfig config, IProject project, boolean isElab,
			HistoryItemType historyItemType) {
		List<? extends DVTRfNameTypeScopeHelper> scope = config.getHelpers();
		// The last helper names the element, so an empty list or a null last helper leaves nothing
		// to name and gives null.
		if (scope == null || scope.isEmpty() || scope.get(scope.size() - 1) == null) {
			return null;
		}
		String elementName = scope.get(scope.size() - 1).getElementName();
		// For project p, element top, type SHOW_INSTANCES_IN_DESIGN_HIERARCHY and tree path a.b,
		// the label is "[p] Instances of top (a.b)"; with no tree path the part in parentheses is
		// left out.
		String label = "[" + project.getName() + "] "
				+ (historyItemType == HistoryItemType.SHOW_INSTANCES_IN_DESIGN_HIERARCHY ? "Instances of " : "") + elementName
				+ (config.getTreePath() != null ? " (" + config.getTreePath() + ")" : "");
		return new DHHistoryItem(label, project.getName(), elementName, null, scope, historyItemType);
	}

	public HistoryItem getHistoryItemFromBCXmlString(String bcXMLString, IProject project,
			HistoryItemType historyItemType) {
		// An empty XML string is treated the same as null, since there is nothing to parse.
		if (project == null || bcXMLString == null || bcXMLString.isEmpty() || historyItemType == null) {
			return null;
		}
		switch (historyItemType) {
		case DESIGN_HIERARCHY_ELABORATION:
		case SHOW_INSTANCES_IN_DESIGN_HIERARCHY:
			return DHHistoryItem.parseHistoryItem(project.getName(), bcXMLString, true, historyItemType);
		default:
			return null;
		}
	}

	/**
	 * Rebuilds the element and configuration for the design hierarchy elaboration view only. It
	 * needs a DHHistoryItem and a loaded RfProject; otherwise it returns null.
	 */
	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem historyItem, IProject project,
			BCXmlTopSaverViewType viewType) {
		switch (viewType) {
		case DESIGN_HIERARCHY_ELABORATION:
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (historyItem instanceof DHHistoryItem && rfProject != null) {
				IRfNamedElement namedElement = resolveNamedElement(rfProject,
						((DHHistoryItem) historyItem).getElementScope());
				String historyConfig = ((DHHistoryItem) historyItem).getConfigurationName();
				// An empty configuration name is stored as null, so callers can check for null
				// alone.
				String configName = historyConfig == null || historyConfig.isEmpty() ? null : historyConfig;
				return new NamedElementAndConfigInfo(namedElement, configName);
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Returns the stored type only when the item is a DHHistoryItem and the project has a
	 * reflection model, the same gate as the method above.
	 */
	public HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem historyItem, IProject project,
			BCXmlTopSaverViewType viewType) {
		switch (viewType) {
		case DESIGN_HIERARCHY_ELABORATION:
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (historyItem instanceof DHHistoryItem && rfProject != null) {
				return ((DHHistoryItem) historyItem).getHistoryItemType();
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Goto to selected element in the first panel of types view.
	 * 
	 * @param project
	 *              The Project in which this action can be performed
	 * @param element
	 *              The selected element from types view
	 * @return true if handled by this contributor false otherwise.
	 */
	public boolean gotoSelectedMember(IProject project, IDVTElementWrapper element) {
		if (element == null) {
			return false;
		}
		Object elem = element.getRfElement();
		if (!(elem instanceof RfNamedElement)) {
			return false;
		}
		// Once the element is an RfNamedElement the method reports it as handled, even if no
		// hyperlink could be built and nothing opens.
		RfNamedElementActionHyperlink openAction = RfUtils.createHyperlink(((RfNamedElement) elem), project, null);
		if (openAction != null) {
			openAction.open();
		}
		return true;
	}

	public boolean gotoElement(IProject project, Object wrapper) {
		try {
			Object object = null;
			// Tree wrappers are unwrapped and raw named elements are used directly; other wrapper
			// types leave object null at this point.
			if (wrapper instanceof RfTreeElementWrapper) {
				object = ((RfTreeElementWrapper) wrapper).getRfElement();
			} else if (wrapper instanceof RfNamedElement) {
				object = wrapper;
			}

			// These checks run after the first pair, so for a wrapper that is an xvm object its
			// named element wins over anything set above.
			if (wrapper instanceof RfXvmObjectInstance) {
				object = ((RfXvmObjectInstance) wrapper).getNamedElement();
			} else if (wrapper instanceof RfXvmObject) {
				object = ((RfXvmObject) wrapper).getNamedElement();
			}
			if (object == null || !(object instanceof RfNamedElement)) {
				return false;
			}
			RfNamedElement element = (RfNamedElement) object;
			RfNamedElementActionHyperlink actionHyperlink = RfUtils.createHyperlink(element, project, null);
			if (actionHyperlink == null) {
				return false;
			}

			actionHyperlink.open();

			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	public MembersViewInput getMembersInput(IDVTElementWrapper wrapper, StringMatcher stringMatcher,
			IMembersLabelProvider membersLabelProvider, boolean applyContentFilters) {

		boolean hasGUIFilteredMembers = false;

		// One empty input, with no filtered members, is shared by every early exit.
		MembersViewInput emptyResult = new MembersViewInput(Collections.<IDVTElementWrapper> emptyList(), false);
		if (wrapper == null) {
			return emptyResult;
		}

		Object rfElement = wrapper.getRfElement();
		if (!(rfElement instanceof RfNamedElement)) {
			return emptyResult;
		}

		RfNamedElement namedElemet = (RfNamedElement) rfElement;
		// A type alias shows members only when it stands for a struct; an alias of any other type
		// shows an empty list.
		if (namedElemet instanceof RfTypeAlias) {
			IRfNamedElement assocType = ((RfTypeAlias) namedElemet).getAssociatedType();
			if (assocType instanceof RfStruct) {
				namedElemet = (RfStruct) assocType;
			} else {
				return emptyResult;
			}
		}

		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

		// collectMatchingMembers is the left operand so it runs for every kind even after the flag
		// is true. The calls fix the order of the list: functions, fields, coverpoints, action
		// blocks, modports, constraints, properties and sequences, clocking blocks, instances,
		// then assertions.
		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfFunction.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfField.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfCoverpoint.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfActionBlock.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfModport.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfConstraint.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfPropertySequence.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfClockingBlock.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements,
				namedElemet.getLocalMembers(RfInstance.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		hasGUIFilteredMembers = collectMatchingMembers(elements, namedElemet.getLocalMembers(RfAssertExpect.class),
				stringMatcher, membersLabelProvider, applyContentFilters) || hasGUIFilteredMembers;

		return new MembersViewInput(elements, hasGUIFilteredMembers);
	}

	/**
	 * @param result
	 * @param members
	 * @param stringMatcher
	 * @return {@code true} if at least one member matching the user filter ({@code stringMatcher}) was filtered from
	 *         the result based on the view content filters.
	 */
	private boolean collectMatchingMembers(Collection<IDVTElementWrapper> result,
			Iterable<? extends RfNamedElement> members,
			StringMatcher stringMatcher,
			IMembersLabelProvider membersLabelProvider,
			boolean applyContentFilters) {
		boolean hasGUIFilteredMembers = false;

		if (members == null) {
			return hasGUIFilteredMembers;
		}

		Iterator<? extends RfNamedElement> membersIterator = members.iterator();
		while (membersIterator.hasNext()) {
			RfNamedElement element = membersIterator.next();

			// Skips predefined and encrypted members, members with no name, and fields that are
			// variables or enum range elements. None of these count as GUI filtered.
			if (element.isPredefined() ||
					element.isInsideEncrypted() ||
					element.getName() == null ||
					element.getName().isEmpty() ||
					(element instanceof RfField && ((RfField) element).isVariable()) ||
					(element instanceof RfField && ((RfField) element).isEnumRangeElement())) {
				continue;
			}
			// for action blocks check if is "always" then propose a member for inside block which is named begin-end
			if (element instanceof RfActionBlock && !((RfActionBlock) element).isNamedBlock()) {
				RfActionBlock actionBlock = (RfActionBlock) element;
				element = getNamedBeginEndInsideAlways(actionBlock);
				if (element == null) {
					continue;
				}
			}
			IDVTElementWrapper elementWrapper = new RfTreeElementWrapper(element, true);
			// A null matcher means no text filter. Members that fail the text filter are dropped
			// without setting the flag, since the flag only counts members the user's text did
			// match.
			if (stringMatcher != null && !ViewsUtils.matches(stringMatcher,
					membersLabelProvider.getText(elementWrapper))) {
				continue;
			}

			// The label is given as a supplier, so it is computed only if the GUI filter asks for
			// it.
			if (applyContentFilters &&
					DVTNamedElementGUIFilterMatcher.filterElement(
							ViewSet.ViewName.TYPES_MEMBERS, element, () -> membersLabelProvider.getText(elementWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				// The member matched the text but a view content filter removed it, which is what
				// the return value reports.
				hasGUIFilteredMembers = true;
				continue;
			}
			result.add(elementWrapper);
		}

		return hasGUIFilteredMembers;
	}

	/**
	 * if actionBlock is always then search for inside named begin-end block and returns it
	 * 
	 * @param actionBlock
	 * @return RfNamedElement or null
	 */
	private RfNamedElement getNamedBeginEndInsideAlways(RfActionBlock actionBlock) {
		// Only always blocks are searched; an unnamed block of any other kind yields null and is
		// skipped by the caller.
		if (!actionBlock.isAlways()) {
			return null;
		}

		Collection<RfActionBlock> localActionBlocks = actionBlock.getLocalMembers(RfActionBlock.class);
		if (localActionBlocks == null || localActionBlocks.isEmpty()) {
			return null;
		}

		// Only the first local action block is checked; if it is unnamed, later blocks are not
		// looked at.
		RfActionBlock beginEnd = localActionBlocks.iterator().next();
		if (beginEnd.isNamedBlock()) {
			return beginEnd;
		}

		return null;
	}

	public IRfKind getKind(IRfNamedElement e) {
		return RfKind.of(e);
	}

	public IMembersLabelProvider getMembersLabelProvider() {
		return new TypesViewMembersLabelProvider();
	}

	/**
	 * Uses the active editor's current element; with no active editor or no current element, the
	 * result is null.
	 */
	public IRfNamedElement getElementAtExactCursor() {
		DVTEditor editor = DVTFileUtils.getInstance().getActiveEditor2();
		IRfNamedElementAndScope current = editor == null ? null : editor.getCurrentElement();
		return current == null ? null : current.getIRfNamedElement();
	}

	/**
	 * Builds a $display statement for a tracepoint on the given one-based line. Missing project,
	 * reflection model or parser path gives null, while a file with no usable macro gives a
	 * placeholder message.
	 */
	public String computeTraceTextAtLine(final IResource resource, final int lineNumber) {
		final IProject project = resource.getProject();
		if (project == null) {
			return null;
		}
		final RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		final ParserPath parserPath = rfProject.resource2parser(resource);
		if (parserPath == null) {
			return null;
		}
		final Map<ParserPath, List<RfMacroRefInfo>> macroRefsByFile = rfProject.getPreprocessingTable()
				.getMacroRefsMapByFile();
		// Macro references are looked up by the file's parser path; a file with none gets the
		// placeholder.
		final List<RfMacroRefInfo> macros = macroRefsByFile.get(parserPath);
		if (macros == null) {
			return "$display(\"TODO edit tracepoint message on line " + lineNumber + " in @" + resource.getName()
					+ "\")";
		}
		final HashSet<String> uvmMessageMacros = DVTBreakpointUtils.INSTANCE.getUvmMessageMacros();
		for (final RfMacroRefInfo macroRef : macros) {
			if (!uvmMessageMacros.contains(macroRef.getMacroName())) {
				continue;
			}
			if (macroRef.getLine() != lineNumber) {
				continue;
			}
			final String[] params = macroRef.getParams();
			if (params == null || params.length < 2) {
				continue;
			}
			return "$display("
					+ DVTBreakpointUtils.INSTANCE.sanitizeTraceText(params[1])
					+ ")";
		}
		return "$display(\"TODO edit tracepoint message on line " + lineNumber + " in @" + resource.getName() + "\")";
	}

	public void installPartitionerForDocument(LanguageKind lang, IDocument document) {
		// Only Verilog documents get this partitioner; other languages are left untouched.
		if (lang != LanguageKind.VLOG) {
			return;
		}
		final IDocumentPartitioner partitioner = new FastPartitioner(
				// Use our partition scanner
				new VlogPartitionScanner(),
				// The partition categories, defined by the scanner
				new String[] {
						"__vlog_sl_comment",
						"__vlog_ml_comment",
						"__vlog_literal",
						"__vlog_escaped_id",
						IDocument.DEFAULT_CONTENT_TYPE, });
		// Documents that support named partitionings get the partitioner under the Verilog
		// partitioning name; others get it as their only default partitioner.
		if (document instanceof IDocumentExtension3) {
			final IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			extension3.setDocumentPartitioner("__vlog_partitioning", partitioner);
		} else {
			document.setDocumentPartitioner(partitioner);
		}
		// Connecting attaches the partitioner to the document so it can compute the partitions for
		// its content.
		partitioner.connect(document);
	}

	/**
	 * Returns the line where a breakpoint on breakpointLine should go, or -1 when no statement is
	 * found. The checks run in a fixed order and the first one that finds a line wins.
	 */
	public int getStatementLine(IFile resource, DVTEditor editor, final IRfNamedElement namedElement,
			final IRfDefElement scopeDef,
			final int breakpointLine, int offset) {
		// If statement is inside a block, it is replaced with the first line from the block
		if (scopeDef instanceof RfFileDef) {
			// At file scope there is no enclosing element to search, so the line is used as given.
			return breakpointLine;
		}
		// Any scope other than a file definition is assumed to be an RfDefElement; without a named
		// element there is nothing to search.
		RfNamedElement containerNamedElement = ((RfDefElement) scopeDef).getNamedElement();
		if (containerNamedElement == null) {
			return -1;
		}
		// A method call at the offset takes priority over every other rule.
		int functionStartLine = getFunctionStartLine(offset, containerNamedElement);
		if (functionStartLine != -1) {
			return functionStartLine;
		}
		// A breakpoint inside a multi-line field definition moves to the definition's first line.
		int fieldDefStartLine = getFieldDefStartLine(scopeDef, breakpointLine);
		if (fieldDefStartLine != -1) {
			return fieldDefStartLine;
		}
		// Search line in hids for statement containing current offset
		RfHidHolder hidHolder = containerNamedElement.getHidHolder();
		// Without hid objects only the condition check is left.
		if (hidHolder == null || hidHolder.isEmpty() || hidHolder.isHidObjectsEmpty()) {
			return isCondition(editor, scopeDef, breakpointLine) ? breakpointLine : -1;
		}
		RfHidOperator completeHidOperator = null;
		Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap = hidHolder.getHidObjectsMap();
		// This is the end of the search window for the statement: the cursor offset plus the
		// length of the breakpoint line. getLineText takes the one-based line.
		// For example, offset 100 on a 40-character line gives maxOffset 140.
		int maxOffset = offset + DVTFileUtils.getInstance().getLineText(resource, breakpointLine).length();
		// Set once a hid whose first-access chain reaches the breakpoint line is found. After that
		// the check is skipped, so the first such hid gives alternativeBreakpointLine.
		boolean isolatedHid = false;
		int alternativeBreakpointLine = breakpointLine;
		for (ListContainer<IHidObject> hidsListContainer : hidObjectsMap.values()) {
			if (hidsListContainer.isEmpty()) {
				continue;
			}
			for (IHidObject hid : hidsListContainer) {
				// A hid on the breakpoint line that is, or leads through its accesses to, a
				// function call returns at once, ending the whole scan.
				if (hid instanceof RfHid && ((RfHid) hid).getLine() == breakpointLine) {
					functionStartLine = getFunctionStartLineFromHid(breakpointLine, hid);
					if (functionStartLine != -1) {
						return functionStartLine;
					}
				}
				if (hid instanceof RfHid && !isolatedHid) {
					isolatedHid = isHidInAccess(breakpointLine, hid);
					if (isolatedHid) {
						alternativeBreakpointLine = ((RfHid) hid).getLine();
					}
				}
				if (!(hid instanceof RfHidOperator)) {
					continue;
				}
				RfHidOperator currentOperator = (RfHidOperator) hid;
				// After an operator is chosen, a later operator replaces it only if its span
				// overlaps the chosen one's boundaries. So in iteration order the choice moves to
				// the last overlapping operator.
				if (completeHidOperator != null) {
					if (!isLineInHidOperator(
							currentOperator, completeHidOperator.getOpenBoundary(), completeHidOperator.getCloseBoundary())) {
						continue;
					}
					completeHidOperator = currentOperator;
					continue;
				}
				// Check if start line matches the breakpoint line
				if (currentOperator.getLine() == breakpointLine) {
					completeHidOperator = currentOperator;
					continue;
				}
				// Check if hidOperator is part of current statement
				if (isLineInHidOperator(currentOperator, offset, maxOffset)) {
					completeHidOperator = currentOperator;
				}
			}
		}
		// Check if statement is a hid explicity() call
		if (completeHidOperator == null && isolatedHid) {
			return alternativeBreakpointLine;
		}
		// Check if breakpoint line is actually a part of a condition statement
		if (completeHidOperator == null) {
			return isCondition(editor, scopeDef, breakpointLine) ? breakpointLine : -1;
		}
		// The chosen operator's open boundary is an offset, so it is turned back into a line of
		// the resource.
		return DVTFileUtils.getInstance()
				.getLineNumber(resource, completeHidOperator.getOpenBoundary());
	}

	private boolean isHidInAccess(int breakpointLine, IHidObject hid) {
		RfHid currentHid = (RfHid) hid;
		while (currentHid != null) {
			if (currentHid.getLine() == breakpointLine) {
				return true;
			}
			HidAccess access = currentHid.getFirstAccess();
			// The chain ends at a missing access or at a first hid that is not an RfHid.
			if (access == null || !(access.getFirstHid() instanceof RfHid)) {
				return false;

			}
			currentHid = (RfHid) access.getFirstHid();
		}
		return false;
	}

	/**
	 * Reports whether the breakpoint line lies inside the parenthesised condition of the first if
	 * or while block that starts on or after that line. Bad document offsets are logged and give
	 * false.
	 */
	private boolean isCondition(DVTEditor editor, final IRfDefElement scopeDef, final int lineBreakpoint) {
		try {
			IDocument document = editor.getDocument();
			if (document == null) {
				return false;
			}
			Collection<RfDefElement> children = ((RfDefElement) scopeDef).getChildren();
			RfActionBlockDef closestNextActionBlock = null;
			// try to find an if inside current scope
			if (children != null) {
				for (RfDefElement child : children) {
					// Only the first action block starting at or after the breakpoint line is
					// looked at; if it is not an if or while, the loop still stops and the result
					// is false.
					if (child instanceof RfActionBlockDef && !(child.getStartLine() < lineBreakpoint)) {
						RfActionBlockDef childActionBlockDef = (RfActionBlockDef) child;
						RfActionBlock childActionBlock = (RfActionBlock) child.getNamedElement();
						if (childActionBlock.isIf() || childActionBlock.isWhile()) {
							closestNextActionBlock = childActionBlockDef;
						}
						break;
					}
				}
			}
			if (closestNextActionBlock == null) {
				return false;
			}
			// try to find if variable
			// 1) scroll backward till ")"
			int closedParenOffset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document,
					")",
					document.getLineOffset(closestNextActionBlock.getStartLine() - 1),
					closestNextActionBlock.getStartOffset() + 1, false);
			if (closedParenOffset < 0) {
				return false;
			}
			// 2) use matcher to find "("
			ICharacterPairMatcher bracketMatcher = editor.getCharacterPairMatcher();
			if (bracketMatcher == null) {
				return false;
			}
			// The editor's pair matcher finds the "(" that matches the closing parenthesis; no
			// match means no condition can be found.
			IRegion openParenRegion = bracketMatcher.match(document, closedParenOffset);
			if (openParenRegion == null) {
				return false;
			}
			// 3) fetch the line from opening paren line
			int openParenOffset = openParenRegion.getOffset();
			// Document lines are zero-based, and adding one puts them on the same one-based scale
			// as the breakpoint line.
			int openParenLine = document.getLineOfOffset(openParenOffset) + 1;
			if (openParenLine < 0) {
				return false;
			}
			// 4) check if breakpoint line is inside (openParenLine, ifActionBlock)
			if (openParenLine > lineBreakpoint || lineBreakpoint > closestNextActionBlock.getStartLine()) {
				return false;
			}

			return true;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Treats both ranges as closed and tests for overlap. An operator over [100,130] overlaps the
	 * window [120,160], since min(130,160) is 130 and max(100,120) is 120; one over [170,200] does
	 * not, since 160 is less than 170. Ranges that only touch at one end still count.
	 */
	private boolean isLineInHidOperator(RfHidOperator currentOperator, int startOffset, int endOffset) {
		int openBoundary = currentOperator.getOpenBoundary();
		int closeBoundary = currentOperator.getCloseBoundary();
		if (Math.min(closeBoundary, endOffset) >= Math.max(openBoundary, startOffset)) {
			return true;
		}
		return false;
	}

	private int getFunctionStartLineFromHid(int breakpointLine, IHidObject hid) {
		RfHid currentHid = (RfHid) hid;
		// A hid that names a function already marks the call, so the breakpoint line stands.
		if (currentHid.getElement() instanceof RfFunction) {
			return breakpointLine;
		}
		// Follows first accesses until a hid names a function or the chain ends. If it ends early,
		// currentHid is the last hid reached.
		do {
			HidAccess access = currentHid.getFirstAccess();
			if (access == null || !(access.getFirstHid() instanceof RfHid)) {
				break;
			}
			currentHid = (RfHid) access.getFirstHid();
		} while (currentHid != null && !(currentHid.getElement() instanceof RfFunction));
		// The hid reached counts if it names a function or if its first access carries call
		// arguments; its line is then the statement start.
		if (currentHid != null &&
				((currentHid.getElement() instanceof RfFunction) || (currentHid.getFirstAccess() instanceof RfHidAccessArgs))) {
			return currentHid.getLine();
		}
		return -1;
	}

	private int getFieldDefStartLine(final IRfDefElement scopeDef, final int breakpointLine) {
		int startLine = -1;
		Collection<RfDefElement> children = ((RfDefElement) scopeDef).getChildren();
		if (children != null) {
			for (RfDefElement child : children) {
				if (child instanceof RfFieldDef) {
					RfFieldDef childDef = (RfFieldDef) child;
					if (childDef.getStartLine() <= breakpointLine && breakpointLine <= childDef.getEndLine()) {
						return childDef.getStartLine();
					}
				}
			}
		}
		return startLine;
	}

	private int getFunctionStartLine(int startOffset, RfNamedElement containerNamedElement) {
		// The visitor is given the offset and walks the container's hid objects. When it reports
		// call arguments, the line of the hid that owns them is returned.
		MethodObjectVisitor methodObjVisitor = new MethodObjectVisitor(startOffset);
		containerNamedElement.visitHidObject(containerNamedElement.getRfProject(), methodObjVisitor);
		final IHidObject methodObjFound = methodObjVisitor.getAccessArgs();
		if (methodObjFound instanceof RfHidAccessArgs) {
			return ((RfHidAccessArgs) methodObjFound).getParentHid().getLine();
		}
		return -1;
	}

}
