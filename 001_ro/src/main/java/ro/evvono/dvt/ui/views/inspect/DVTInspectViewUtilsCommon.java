/*
 * Builds the text, highlight ranges and clickable file links for an inspect view, starting from
 * diagram selections, go-to locations, declarations, field values, FSM transitions, files and
 * problem maps. The from*Selection methods turn selected diagram objects into an
 * InspectViewUpdateEvent. buildInputAt and its helpers (snippetInput, declarationsInput,
 * declarationRangeInput, fieldInput) read source lines, put a comment-style file header in front,
 * align tabs, and record text, link and selection positions shifted by each block's offset in the
 * combined input. Number literals get a comment listing the value in several radixes. Subclasses
 * supply the editor, labels, extra file info, problem input and input contributors, while the
 * static CONTRIBUTORS list is shared by every instance.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.action.draw.obj.IDActionDiagramObject;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject;
import ro.evvono.dvt.diagrams.ch.model.ICHElement;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.model.IUMLInspectViewSelectable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.elaboration.ELBatchUtils;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;
import ro.evvono.dvt.model.reflection.GoToInfoWithPlainText;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Subclasses fill in the abstract hooks at the end (labels, active editor, contributors, file
 * extras, problem input); everything else is shared building logic.
 */
public abstract class DVTInspectViewUtilsCommon {
	
	public static final int MAX_SNIPPET_LINES = 1000;
	
	/**
	 * Same cap as MAX_SNIPPET_LINES, applied to declaration blocks in declarationInput.
	 */
	public static final int MAX_BLOCK_LINES = 1000;
	
	protected static final String SPACE = " ";
	
	protected static final String INDENT = "   ";
	
	/**
	 * Comment marker for VHDL text; every other language kind gets VLOG_COMMENT in
	 * languageCommentPrefix and snippetInput.
	 */
	protected static final String VHDL_COMMENT = "--";
	
	/**
	 * Default comment marker, also used whenever the language kind or element is null.
	 */
	protected static final String VLOG_COMMENT = "//";

	/**
	 * Prefix of the first line produced by numberInput, followed by the stripped number text.
	 */
	public static final String NUMBER_LABEL = "Number : ";
	
	protected static final String INITIAL_VALUE_LABEL = "Initial value : ";
	
	protected static final String ACTUAL_VALUE_LABEL = "Actual value : ";
	
	protected static final String NEWLINE = "\n";
	
	protected static final String CONTRIBUTORS_EXTENSION_POINT =
		"ro.evvono.dvt.inspectViewInputContributors";
	
	/**
	 * Used by numberComment to remove every ';' from a literal before parsing.
	 */
	protected static final Pattern SEMICOLON_PATTERN = Pattern.compile(";");
	
	/**
	 * Used by numberComment to remove every whitespace character, so "8'h FF ;" is parsed as
	 * "8'hFF".
	 */
	protected static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
	
	/**
	 * Blank prefix as wide as the 18-character labels below, so continuation lines in problem and
	 * context text line up under the first value.
	 */
	private static final String EMPTY_FIELD_PREFIX =
		"                  ";
	
	/**
	 * The labels below are padded to the same width so their values start in one column of the
	 * problem and file info text.
	 */
	private static final String SOURCE_LABEL =
		"Source:           ";
	
	private static final String PATHS_LABEL =
		"Paths:            ";
	
	private static final String CONTEXT_LABEL =
		"Context:          ";
	
	private static final String LOCATION_LABEL =
		"Location:         line ";
	
	private static final String SEVERITY_LABEL =
		"Severity:         ";
	
	/**
	 * The <i>file</i> attribute of a linting problem object.
	 */
	protected static final String FILE_KEY =
		"file";
	
	/**
	 * The <i>severity</i> attribute of a linting problem object.
	 */
	protected static final String SEVERITY_KEY =
		"severity";
	
	/**
	 * The <i>lineNumber</i> attribute of a linting problem object.
	 */
	protected static final String LINE_NUMBER_KEY =
		"lineNumber";
	
	protected static final String MESSAGE_LABEL =
		"Message:          ";
	
	/**
	 * The <i>message</i> attribute of a linting problem object.
	 */
	protected static final String MESSAGE_KEY =
		"message";
	
	/**
	 * The hit attribute-name of a linting problem object.
	 */
	protected static final String HIT_ATTRIBUTE_KEY =
		"ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute";
	
	protected static final String FOLDER_NAME_LABEL =
		"Folder name:      ";
	
	protected static final String SYSTEM_PATH_LABEL =
		"System path:      ";
	
	protected static final String PHYSICAL_PATH_LABEL =
		"Physical path:    ";
	
	private static final String PROJECT_LABEL =
		"Project:          ";
	
	protected static final String PROJECT_PATH_LABEL =
		"Path in project:  ";
	
	private static final String FILE_NAME_LABEL =
		"File name:        ";
	
	private static final String READ_ONLY_LABEL =
		"Read-only:        ";
	
	private static final String COMPILE_INDEX_LABEL =
		"Compile index:    ";
	
	private static final String COMPILE_INDEXES_LABEL =
		"Compile indexes:  ";
	
	private static final String COMPILE_SYNTAX_LABEL =
		"Compile syntax:   ";
	
	private static final String NOT_COMPILED_TEXT =
		"N/A (Not compiled by DVT)";
	
	private static final String CHECK_NAME_LABEL =
		"Check name:       ";
	
	private static final String CHECK_DESCRIPTION_LABEL =
		"Check description:";
	
	private static final Pattern NEWLINE_PATTERN =
		Pattern.compile(NEWLINE);
	
	/**
	 * Maps radix to label; a LinkedHashMap keeps insertion order, so every number comment lists
	 * bases 2, 8, 10 and 16 in that order. The keys are passed to formatBase as the radix.
	 */
	protected static final Map<Integer, String> BASE_LABELS = new LinkedHashMap<>();
	
	/**
	 * List of registered or built-in content contributors.
	 */
	protected static final List<IInspectViewContributor> CONTRIBUTORS = DVTViewContributors
			.getInstance().listContributors(IInspectViewContributor.class);
	
	static {
		
		// Single-digit radixes get an extra space so all four labels have the same width and the
		// values line up.
		BASE_LABELS.put(2, "Base  2: ");
		BASE_LABELS.put(8, "Base  8: ");
		BASE_LABELS.put(10, "Base 10: ");
		BASE_LABELS.put(16, "Base 16: ");
		
	}
	
	/**
	 * Prefix of a single compile index within a file header.
	 */
	protected static final String COMPILE_INDEX_SHORT_LABEL = "Compile index: ";
	
	/**
	 * Prefix of several compile indexes within a file header.
	 */
	protected static final String COMPILE_INDEXES_SHORT_LABEL = "Compile indexes: ";
	
	/**
	 * fileHeader writes "File" when there is no suffix and "in file" after a suffix, e.g. "// File
	 * top.sv" versus "// port x in file top.sv".
	 */
	private static final String FILE_WORD = "File";
	
	private static final String IN_FILE_WORD = "in file";
	
	private static final Comparator<InspectViewGoToInfo> GO_TO_INFO_ORDER = (left, right) -> {

		GoToInfo leftInfo = left.getGoToInfo();
		GoToInfo rightInfo = right.getGoToInfo();

		// plain text infos come first
		if ((leftInfo instanceof GoToInfoWithPlainText)
				&& (rightInfo instanceof GoToInfoWithPlainText))
			return 0;
		// Only one side is plain text, so that side sorts before the other.
		if (leftInfo instanceof GoToInfoWithPlainText)
			return -1;
		if (rightInfo instanceof GoToInfoWithPlainText)
			return +1;

		// Reached only when neither info is plain text, so both carry a file path field, which may
		// still be null.
		String leftPath = leftInfo.filePath;
		String rightPath = rightInfo.filePath;

		// infos without filePath come first
		if ((leftPath == null) && (rightPath == null))
			return 0;
		// An info without a path sorts before any info that has one.
		if (leftPath == null)
			return -1;
		if (rightPath == null)
			return +1;

		// different files: sort alphabetically by path
		if (!leftPath.equals(rightPath))
			return leftPath.compareTo(rightPath);

		// compare line
		int leftLine = leftInfo.line;
		int rightLine = rightInfo.line;
		// Same file: a positive difference such as 12 - 7 = 5 places the left info after the right
		// one.
		if (leftLine != rightLine)
			return leftLine - rightLine;

		// finally compare char offset
		int leftOffset = leftInfo.offset;
		int rightOffset = rightInfo.offset;
		return leftOffset - rightOffset;
	};
	
	/**
	 * Orders transitions by the offset of their first source info. If either transition has no
	 * source info the pair compares as equal, so their relative order is left to the sort.
	 */
	private static final Comparator<ro.evvono.dvt.diagrams.fsm.model.FSMTransition> TRANSITION_ORDER = (left, right) -> {

		Iterator<GoToInfo> leftIterator = left.getSourceInfos().iterator();
		Iterator<GoToInfo> rightIterator = right.getSourceInfos().iterator();

		// With no source info on one side there is nothing to compare, so the pair is reported as
		// equal.
		if (!leftIterator.hasNext() || !rightIterator.hasNext())
			return 0;

		// Only the first source info of each transition counts; later infos have no effect on the
		// order.
		return leftIterator.next().offset - rightIterator.next().offset;
	};
	
	/**
	 * Orders condition/transition pairs by the offset of the condition's first go-to info, so each
	 * state's if/else chain follows source order; a pair without infos compares as equal.
	 */
	private static final Comparator<CTPair> CONDITION_PAIR_ORDER = (left, right) -> {

		Iterator<GoToInfo> leftIterator = left.condition.getGoToInfos().iterator();
		Iterator<GoToInfo> rightIterator = right.condition.getGoToInfos().iterator();

		if (!leftIterator.hasNext() || !rightIterator.hasNext())
			return 0;

		return leftIterator.next().offset - rightIterator.next().offset;
	};
	
	/**
	 * Builds content for the 'Source Inspect' view for the given netlist-
	 * selection.
	 */
	public InspectViewUpdateEvent fromNetlistSelection(Set<DSelectable> selection, IProject project) {

		if ((selection == null) || selection.isEmpty())
			return null;

		if (project == null)
			return null;

		// A set, so equal InspectViewGoToInfo entries reached through several selected objects are
		// kept once; equality is defined by InspectViewGoToInfo.
		Set<InspectViewGoToInfo> inputGoToInfos = new HashSet<InspectViewGoToInfo>();
		for (DSelectable viewSelectable : selection) {

			// Objects that don't adapt to a netlist model element are skipped, which lets
			// fromSelection try the other diagram kinds on the same selection.
			INLViewSelectable inlViewSelectable = KLayDrawUtils.asViewSelectable(viewSelectable);
			if (inlViewSelectable == null)
				continue;

			// Edge connections compute their locations with resolveGoToInfos instead of the stored
			// getGoToInfos.
			if ((inlViewSelectable instanceof NLConnection) && ((NLConnection) inlViewSelectable).isEdge()) {

				Collection<GoToInfo> goToInfos = ((NLConnection) inlViewSelectable).resolveGoToInfos();

				if ((goToInfos != null) && !goToInfos.isEmpty())
					for (GoToInfo goToInfo : goToInfos)
						inputGoToInfos.add(new InspectViewGoToInfo(goToInfo));
			}

			else if ((inlViewSelectable instanceof NLConnection)
					&& ((NLConnection) inlViewSelectable).isImplicitSignal()) {

				// Implicit signals produce a number comment built from the connection's view label
				// instead of a source snippet; the text is stored with each go-to info.
				if (inlViewSelectable.getGoToInfos() == null)
					continue;

				for (GoToInfo goToInfo : inlViewSelectable.getGoToInfos()) {

					// If the label doesn't parse as a number, numberComment returns "" and the
					// stored text is empty.
					InspectViewInput input = numberInput(((NLConnection) inlViewSelectable).getViewLabel(),
							goToInfo.languageKind);
					inputGoToInfos.add(new InspectViewGoToInfo(goToInfo, input.getText()));
				}
			}

			else if (inlViewSelectable instanceof NLPort) {

				if (inlViewSelectable.getGoToInfos() == null)
					continue;

				// attach instance path to port label
				ElementPath instanceElementPath = null;
				// Ports take the instance path of their owning gate only when that gate is an
				// instance gate; otherwise the path stays null and no instance label is attached.
				NLGate gate = ((NLPort) inlViewSelectable).getGate();
				if (gate instanceof NLInstanceGate)
					instanceElementPath = NLUtils.getInstancePath((NLInstanceGate) gate);

				for (GoToInfo goToInfo : inlViewSelectable.getGoToInfos())
					inputGoToInfos.add(new InspectViewGoToInfo(goToInfo, instanceElementPath));
			}

			else {

				if (inlViewSelectable.getGoToInfos() == null)
					continue;

				// attach instance path to gate label
				ElementPath instanceElementPath = null;
				// Same rule as for ports: only instance gates contribute an instance path, other
				// gate kinds get null.
				if (inlViewSelectable instanceof NLInstanceGate)
					instanceElementPath = NLUtils.getInstancePath((NLInstanceGate) inlViewSelectable);

				for (GoToInfo goToInfo : inlViewSelectable.getGoToInfos()) {
					inputGoToInfos.add(new InspectViewGoToInfo(goToInfo, instanceElementPath));
				}
			}
		}

		// No usable location was found in any selected object, so the caller moves on to the next
		// diagram kind.
		if (inputGoToInfos.isEmpty())
			return null;

		// The set is copied to a list for the event; its order follows the HashSet iteration and
		// is unspecified.
		List<InspectViewGoToInfo> inspectViewGoToInfos = new ArrayList<InspectViewGoToInfo>(inputGoToInfos);

		// The event's language is taken from the first entry whose info has a language kind; with
		// mixed languages, which one wins depends on set order. If no entry has one, null is
		// returned.
		for (InspectViewGoToInfo inspectViewGoToInfo : inspectViewGoToInfos) {

			GoToInfo goToInfo = inspectViewGoToInfo.getGoToInfo();
			if (goToInfo == null)
				continue;

			if (goToInfo.languageKind == null)
				continue;

			return new InspectViewUpdateEvent(inspectViewGoToInfos, project, goToInfo.languageKind,
					InspectViewUpdateEventCommon.TYPE.DIAGRAM);
		}

		return null;
	}

	/**
	 * Builds content for the 'Source Inspect' view for the given FSM-selection.
	 */
	public InspectViewUpdateEvent fromFsmSelection(Set<DSelectable> selection,
			DDiagram currentDDiagram, IProject project) {

		if ((selection == null) || selection.isEmpty())
			return null;

		if (project == null)
			return null;

		Collection<ro.evvono.dvt.diagrams.fsm.model.FSMTransition> inputTransitions;
		// An identity-based set, so transitions are collected by reference and two distinct
		// transition objects that are equal by equals() are both kept.
		inputTransitions = Collections.newSetFromMap(new IdentityHashMap<ro.evvono.dvt.diagrams.fsm.model.FSMTransition, Boolean>());

		Set<InspectViewGoToInfo> inputGoToInfos = new HashSet<InspectViewGoToInfo>(selection.size());
		for (DSelectable viewSelectable : selection) {

			if (!(viewSelectable instanceof FSMDObject))
				continue;

			IFSMViewSelectable fsmViewSelectable;
			// Only FSM draw objects whose wrapped model object is view-selectable are considered;
			// other objects are skipped.
			fsmViewSelectable = FSMDrawUtils.getWrappedObjectAs((FSMDObject) viewSelectable,
					IFSMViewSelectable.class);
			if (fsmViewSelectable == null)
				continue;

			// Transitions are recorded in addition to their go-to infos so the event can render
			// them as a case statement through transitionsInput.
			if (fsmViewSelectable instanceof ro.evvono.dvt.diagrams.fsm.model.FSMTransition)
				inputTransitions.add((ro.evvono.dvt.diagrams.fsm.model.FSMTransition) fsmViewSelectable);

			Collection<GoToInfo> goToInfos = fsmViewSelectable.getGoToInfos();
			if ((goToInfos != null) && !goToInfos.isEmpty()) {

				for (GoToInfo goToInfo : goToInfos)
					inputGoToInfos.add(new InspectViewGoToInfo(goToInfo));
			}
		}

		if (inputGoToInfos.isEmpty())
			return null;

		List<InspectViewGoToInfo> inspectViewGoToInfos = new ArrayList<InspectViewGoToInfo>(inputGoToInfos);

		for (InspectViewGoToInfo inspectViewGoToInfo : inspectViewGoToInfos) {

			GoToInfo goToInfo = inspectViewGoToInfo.getGoToInfo();
			if (goToInfo == null)
				continue;

			if (goToInfo.languageKind == null)
				continue;

			// With no transition selected (only states, for instance), a plain diagram event is
			// returned with the go-to infos.
			if ((inputTransitions == null) || inputTransitions.isEmpty())
				return new InspectViewUpdateEvent(inputGoToInfos, project, goToInfo.languageKind,
						InspectViewUpdateEventCommon.TYPE.DIAGRAM);

			// The configuration exists only for an FSMDiagram; any other diagram yields null here.
			FSMDiagramConfiguration fsmConfig = currentDDiagram instanceof FSMDiagram
					? ((FSMDiagram) currentDDiagram).getConfiguration()
					: null;

			// Loopback transitions count as shown when a configuration exists and lacks the
			// removeLoopbackTransitions key; with no configuration the plain FSM_TRANSITIONS type
			// is used.
			InspectViewUpdateEventCommon.TYPE eventType = ((fsmConfig != null) && !fsmConfig
					.contains(FSMDiagramConfiguration.FSMDiagramConfigurationKey.removeLoopbackTransitions))
							? InspectViewUpdateEventCommon.TYPE.FSM_TRANSITIONS_WITH_LOOPBACK
							: InspectViewUpdateEventCommon.TYPE.FSM_TRANSITIONS;

			// The event carries both the transitions and their go-to infos; transitionsInput later
			// needs the infos to pair them with conditions by index.
			return new InspectViewUpdateEvent(inputTransitions, inputGoToInfos, project, goToInfo.languageKind,
					eventType);
		}

		return null;
	}

	/**
	 * Builds content for the 'Source Inspect' view for the given uml-selection
	 */
	public InspectViewUpdateEvent fromUmlSelection(Set<DSelectable> selection, IProject project) {

		if ((selection == null) || selection.isEmpty())
			return null;

		if (project == null)
			return null;

		Set<InspectViewGoToInfo> inputGoToInfos;
		inputGoToInfos = new HashSet<InspectViewGoToInfo>(selection.size());

		for (DSelectable viewSelectable : selection) {

			// Only UML draw objects are considered; everything else is skipped.
			if (!(viewSelectable instanceof DUMLObject))
				continue;

			IUMLInspectViewSelectable inspectSelectable;
			// Elements that don't adapt to IUMLInspectViewSelectable give null and are skipped.
			inspectSelectable = UMLDrawUtils.getElementAs((DUMLObject) viewSelectable,
					IUMLInspectViewSelectable.class);

			if (inspectSelectable == null)
				continue;

			Collection<GoToInfo> goToInfos = inspectSelectable.getGoToInfos();
			if ((goToInfos != null) && !goToInfos.isEmpty()) {

				for (GoToInfo goToInfo : goToInfos)
					inputGoToInfos.add(new InspectViewGoToInfo(goToInfo));
			}
		}

		if (inputGoToInfos.isEmpty())
			return null;

		List<InspectViewGoToInfo> inspectViewGoToInfos = new ArrayList<InspectViewGoToInfo>(inputGoToInfos);

		for (InspectViewGoToInfo inspectViewGoToInfo : inspectViewGoToInfos) {

			GoToInfo goToInfo = inspectViewGoToInfo.getGoToInfo();
			if (goToInfo == null)
				continue;

			if (goToInfo.languageKind == null)
				continue;

			// The first entry with a language kind decides the event's language, as in the other
			// diagram builders.
			return new InspectViewUpdateEvent(inputGoToInfos, project, goToInfo.languageKind,
					InspectViewUpdateEventCommon.TYPE.DIAGRAM);
		}

		return null;
	}

	/**
	 * Builds content for the 'Source Inspect' view for the given action-
	 * selection
	 */
	public InspectViewUpdateEvent fromActionSelection(Set<DSelectable> selection, IProject project) {

		if ((selection == null) || selection.isEmpty())
			return null;

		if (project == null)
			return null;

		Set<RfElementPath> inputElementPaths;
		inputElementPaths = new HashSet<RfElementPath>(selection.size());

		// strings to set input text in place of goToInfos
		StringBuilder sb = new StringBuilder();

		Set<InspectViewGoToInfo> inputGoToInfos;
		inputGoToInfos = new HashSet<InspectViewGoToInfo>(selection.size());

		for (DSelectable viewSelectable : selection) {

			if (!(viewSelectable instanceof IDActionDiagramObject))
				continue;

			// consider element-path
			RfElementPath elementPath = ((IDActionDiagramObject) viewSelectable).getElementPath();
			// Any element path found makes the whole event element-path based, and the labels and
			// go-to infos gathered from other objects are dropped.
			if (elementPath != null) {
				inputElementPaths.add(elementPath);
				continue;
			}

			// else consider goto-info
			Collection<GoToInfo> goToInfos = ((IDActionDiagramObject) viewSelectable).getGoToInfos();
			if ((goToInfos != null) && !goToInfos.isEmpty()) {

				// consider label of element
				String label = ((IDActionDiagramObject) viewSelectable).getLabel();
				// A non-empty label replaces the object's go-to infos; labels of several objects
				// are appended one after another into the same builder with nothing in between.
				if ((label != null) && !label.isEmpty())
					sb.append(label);
				else // else consider goto-infos
					for (GoToInfo goToInfo : goToInfos)
						inputGoToInfos.add(new InspectViewGoToInfo(goToInfo));
			}
		}

		// generate input for element-paths
		if (!inputElementPaths.isEmpty())
			return new InspectViewUpdateEvent(inputElementPaths, LanguageKind.PSS, 1,
					null, project, InspectViewUpdateEventCommon.TYPE.DIAGRAM);

		// Reached only without element paths; gathered labels win over go-to infos, and both label
		// and element-path events use the fixed PSS language kind.
		if (sb.length() > 0)
			return new InspectViewUpdateEvent(sb.toString(), LanguageKind.PSS, 1,
					null, project, InspectViewUpdateEventCommon.TYPE.DIAGRAM);

		if (inputGoToInfos.isEmpty())
			return null;

		List<InspectViewGoToInfo> inspectViewGoToInfos = new ArrayList<InspectViewGoToInfo>(inputGoToInfos);

		for (InspectViewGoToInfo inspectViewGoToInfo : inspectViewGoToInfos) {

			GoToInfo goToInfo = inspectViewGoToInfo.getGoToInfo();
			if (goToInfo == null)
				continue;

			if (goToInfo.languageKind == null)
				continue;

			return new InspectViewUpdateEvent(inputGoToInfos, project, goToInfo.languageKind,
					InspectViewUpdateEventCommon.TYPE.DIAGRAM);
		}

		return null;
	}

	/**
	 * Builds content for the 'Source Inspect' view for the given class-hierarchy
	 * selection
	 */
	public InspectViewUpdateEvent fromChSelection(Set<DSelectable> selection, IProject project) {
	
		if ((selection == null) || selection.isEmpty())
			return null;
		
		if (project == null)
			return null;
		
		Set<InspectViewGoToInfo> inputGoToInfos;
		inputGoToInfos = new HashSet<InspectViewGoToInfo>(selection.size());
		
		for (DSelectable viewSelectable : selection) {
			
			if (!(viewSelectable instanceof CHDObject))
				continue;
			
			// Adapts the draw object to its class-hierarchy model element; a null result means the
			// object is skipped.
			ICHElement chElement = CHAdapters.
					adaptTo((CHDObject) viewSelectable, ICHElement.class);
			if (chElement == null)
				chElement = CHAdapters.
						adaptTo((CHDObject) viewSelectable, ICHElement.class);
			
			if (chElement == null)
				continue;
			
			// Each class-hierarchy element contributes at most one location.
			GoToInfo goToInfo = chElement.getGoTo();
			if (goToInfo == null)
				continue;
			
			inputGoToInfos.add(new InspectViewGoToInfo(goToInfo));
		}
		
		if (inputGoToInfos.isEmpty())
			return null;
		
		List<InspectViewGoToInfo> inspectViewGoToInfos = new ArrayList<InspectViewGoToInfo>(inputGoToInfos);
		
		for (InspectViewGoToInfo inspectViewGoToInfo : inspectViewGoToInfos) {
			
			GoToInfo goToInfo = inspectViewGoToInfo.getGoToInfo();
			if (goToInfo == null)
				continue;
			
			if (goToInfo.languageKind == null)
				continue;
			
			return new InspectViewUpdateEvent(inputGoToInfos, project, goToInfo.languageKind,
					InspectViewUpdateEventCommon.TYPE.DIAGRAM);
		}
		
		return null;
	}

	public FileCompileInfo findCompileInfo(IFile file) {
		// Contributors are asked in list order and the first non-null answer wins; null means no
		// contributor knows the file.
		for (IInspectViewContributor contributor : CONTRIBUTORS) {
			FileCompileInfo compileInfo = contributor.getCompileInfo(file);
			if (compileInfo != null)
				return compileInfo;
		}

		return null;
	}

	/**
	 * -1 context lines lets snippetInput decide: the preference value for single-line locations
	 * and none for ranges.
	 */
	public InspectViewInput buildInput(
			List<InspectViewGoToInfo> goToInfos,
			IProject project,
			LanguageKind languageKind) {

		// offers sorting by default
		return buildInputAt(goToInfos, project, -1, languageKind, true);
	}

	public InspectViewInput buildSortedInput(
			List<InspectViewGoToInfo> goToInfos,
			IProject project,
			LanguageKind languageKind,
			boolean sorted) {

		// Same as buildInput, but the caller chooses whether the list is sorted.
		return buildInputAt(goToInfos, project, -1, languageKind, sorted);
	}

	/**
	 * Synchronized on this instance. When sorted is true the caller's list is sorted in place with
	 * GO_TO_INFO_ORDER, so the caller sees the new order too.
	 */
	public synchronized InspectViewInput buildInputAt(
			List<InspectViewGoToInfo> goToInfos,
			IProject project,
			int contextLineCount,
			LanguageKind fallbackLanguageKind,
			boolean sorted) {

		if ((goToInfos == null) || goToInfos.isEmpty())
			return null;

		// Sorting before building fixes the order of the blocks in the view: plain text, then
		// path-less infos, then by file, line and offset.
		if (sorted)
			goToInfos.sort(GO_TO_INFO_ORDER);

		InspectViewInput input = new InspectViewInput("",
				DVTDocumentCommon.getLineSeparatorForProject(project));

		// A single entry whose path is the marker "Implicit net" or "Implicit port" produces just
		// that word, without a file lookup.
		if ((goToInfos.size() == 1) && (goToInfos.get(0).getGoToInfo() != null)
				&& "Implicit net".equals(goToInfos.get(0).getGoToInfo().filePath)) {

			input.appendInput(new InspectViewInput("Implicit net"));

			return input;
		}

		if ((goToInfos.size() == 1) && (goToInfos.get(0).getGoToInfo() != null)
				&& "Implicit port".equals(goToInfos.get(0).getGoToInfo().filePath)) {

			input.appendInput(new InspectViewInput("Implicit port"));

			return input;
		}

		// One DocumentManager is shared by every snippet in this call and released in the finally
		// block.
		DocumentManager docMan = new DocumentManager(true);

		// Both elaborated and non-elaborated managers are fetched because a breadcrumb path may
		// resolve in either memory.
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);

		ELManager nonELManager = RfMixedLangManager.getInstance().getNonELManager(project);

		// With neither manager the input is returned empty, even for entries that would only need
		// a plain snippet.
		if ((elManager == null) && (nonELManager == null))
			return input;

		IELMemory elMemory = (elManager != null) ? elManager.getMemory() : null;

		IELMemory nonELMemory = (nonELManager != null) ? nonELManager.getMemory() : null;

		try {

			for (InspectViewGoToInfo goToInfo : goToInfos) {

				// Entries without a breadcrumb element become source snippets. The current text
				// length is passed as the offset so their positions land correctly in the combined
				// text.
				if (!(goToInfo.getGoToInfo() instanceof GoToInfoWithBreadcrumbElement)
						|| (((GoToInfoWithBreadcrumbElement) goToInfo.getGoToInfo()).element == null)) {

					input.appendInput(snippetInput(project, goToInfo, input.getTextLength(), contextLineCount,
							docMan));
					continue;
				}

				// The breadcrumb is either an element path, resolved through elaboration memory,
				// or a named element used directly.
				IRfBreadcrumbElement breadcrumbElement = ((GoToInfoWithBreadcrumbElement) goToInfo.getGoToInfo()).element;

				IRfNamedElement element = null;
				// The elaborated memory is tried first and the non-elaborated memory only if the
				// first finds no instance; an unresolved path skips the entry silently.
				if (breadcrumbElement instanceof ElementPath) {

					ELInstance elabInstance = null;
					if (elMemory != null)
						elabInstance = elMemory.getInstance(((ElementPath) breadcrumbElement).toElaborationForm());

					if ((elabInstance == null) && (nonELMemory != null))
						elabInstance = nonELMemory.getInstance(((ElementPath) breadcrumbElement).toElaborationForm());

					if (elabInstance == null)
						continue;

					element = elabInstance.getElement();
				}

				else if (breadcrumbElement instanceof IRfNamedElement)
					element = (IRfNamedElement) breadcrumbElement;

				if (element == null)
					continue;

				ElementPath elementPath = goToInfo.getElementPath();

				String elementLabel = elementLabel(project, element, elementPath);

				// The comment prefix comes from the fallback language kind, not from the element's
				// own language, and the label goes only on the first declaration block.
				input.appendInput(declarationsInput(element.getDeclarations(), project,
						languageCommentPrefix(fallbackLanguageKind), elementLabel, input.getTextLength(), docMan));

				// possible part two of split-inspect info
				InspectViewInput waveViewInput = DVTWaveViewIDEFactory.getInstance().buildInspectInput(project,
						elementPath, breadcrumbElement);
				// The wave-view factory may add a second block for the same element; null means
				// there is nothing to add.
				if (waveViewInput == null)
					continue;

				input.appendInput(waveViewInput);
			}
		}

		finally {

			// Runs even when a snippet or lookup throws, so the documents opened for reading are
			// always released.
			docMan.deactivate();
		}

		return input;
	}

	/**
	 * Builds one block of header plus source lines for a go-to location; offset is where the block
	 * will start in the combined text, and every position recorded here is shifted by it.
	 */
	public InspectViewInput snippetInput(
			IProject project,
			InspectViewGoToInfo viewGoToInfo,
			int offset,
			int contextLinesCount,
			DocumentManager docMan) {

		if ((project == null) || (viewGoToInfo == null) || (viewGoToInfo.getGoToInfo() == null))
			return null;

		GoToInfo goToInfo = viewGoToInfo.getGoToInfo();
		if (goToInfo == null)
			return null;

		// Plain-text infos are shown as-is, with no header, line numbers or positions.
		if (goToInfo instanceof GoToInfoWithPlainText)
			return new InspectViewInput(((GoToInfoWithPlainText) goToInfo).getPlainText());

		// The file is resolved from the info's path within the project; an unknown path gives
		// null.
		IFile file = DVTFileUtils.getInstance().getFile(project, goToInfo.filePath);
		if (file == null)
			return null;

		int line = goToInfo.line;
		int endLine = goToInfo.endLine;

		// Negative or inverted line ranges produce no block.
		if ((line < 0) || (endLine < 0) || (line > endLine))
			return null;

		// Long ranges are cut to MAX_SNIPPET_LINES so reading stays bounded.
		if ((endLine - line + 1) > MAX_SNIPPET_LINES)
			endLine = line + MAX_SNIPPET_LINES;

		boolean singleLine = line == endLine;
		int contextLines = contextLinesCount > 0 ? contextLinesCount : singleLine ? getContextLineCount() : 0;

		int startReadLine = line - contextLines < 1 ? 1 : line - contextLines;
		int endReadLine = endLine + contextLines;

		String text = DVTFileUtils.getInstance().getLinesText(file, startReadLine, endReadLine, docMan);
		// Only VHDL gets "--"; every other language, including a null one, gets "//".
		String comment = (goToInfo.languageKind == LanguageKind.VHDL) ? VHDL_COMMENT : VLOG_COMMENT;
		String fileHeader = fileHeader(project, viewGoToInfo.getSuffix(), file, comment, -1);

		String lineSep = DVTDocumentCommon.getLineSeparatorForProject(project);
		// The subclass may return null, in which case no label line is added.
		String elementLabel = infoLabel(project, goToInfo, viewGoToInfo.getElementPath());

		// The prefix is the optional label line plus the header. alignTabs skips the first line
		// when measuring the width it pads to.
		String textPrefix = (elementLabel != null ? elementLabel + lineSep : "") + fileHeader;
		text = alignTabs(textPrefix + text, project, true);

		String name = viewGoToInfo.getName();
		// The optional name is appended after the aligned text, so it isn't padded.
		if (name != null)
			text += name;

		InspectViewInput input = new InspectViewInput(text);

		// The first position spans the header; the second, if present, links the file name inside
		// the header to the location's line.
		Position[] filePositions = filePositions(offset, textPrefix, file, goToInfo.line);
		if (filePositions != null) {
			input.addTextPosition(filePositions[0]);
			input.addInspectPosition((InspectViewPosition) filePositions[1]);
		}

		Document document = new Document(text);

		int firstLine = contextLines != 0 ? line - startReadLine + 1 : textPrefix.split(NEWLINE).length,
		    lastLine = contextLines != 0 ? endLine - startReadLine + 1 : endLine - line + textPrefix.split(NEWLINE).length;

		input.addSelectionPositions(linePositionsWithOffset(document, firstLine, lastLine, offset));

		input.setLineCount(digitCount(endReadLine));
		// The gutter gets one blank row per prefix line, then one number for each line read.
		input.setLines(lineNumbers(startReadLine, endReadLine, true, textPrefix));
		// Trailing padding is requested only for single-line locations.
		input.setTrailingPadding(singleLine);

		return input;
	}
	
	/**
	 * A null element falls back to "//"; otherwise the element's language decides.
	 */
	protected String elementCommentPrefix(IRfNamedElement element) {
		
		if (element == null)
			return VLOG_COMMENT;
		
		return languageCommentPrefix(element.getLanguageKind());
	}

	/**
	 * A null language kind gives "//", as does every kind except VHDL.
	 */
	protected String languageCommentPrefix(LanguageKind languageKind) {
		
		if (languageKind == null)
			return VLOG_COMMENT;
		
		switch (languageKind) {
		
		case VHDL:
			return VHDL_COMMENT;
		
		default:
			return VLOG_COMMENT;
		}
	}

	/**
	 * Same as linePositionsWithOffset with no offset, for text that stands on its own.
	 */
	public List<Position> linePositions(Document document, int startLine, int endLine) {
		
		return linePositionsWithOffset(document, startLine, endLine, 0);
	}

	public List<Position> linePositionsWithOffset(
			IDocument document,
			int startLine,
			int endLine,
			int startOffset) {
		
		try {
			
			// IDocument line numbers are 0-based, so callers pass document line indexes, not
			// source line numbers.
			int startPos = document.getLineOffset(startLine);
			// getLineLength includes the line delimiter, so the range covers the newline of the
			// last line.
			int endPos = document.getLineOffset(endLine) + document.getLineLength(endLine);
			
			Position result = new DVTPosition(startOffset + startPos, endPos - startPos);
			return Collections.singletonList(result);
		}
		
		catch (Exception exc) {
			
			// Any failure, such as a line index past the end, yields no selection rather than an
			// error.
			return Collections.emptyList();
		}
	}

	/**
	 * Expands tabs on every line and pads each to the width of the first non-blank line, measured
	 * after tab expansion. With skipFirstLine the header line is ignored when picking that width.
	 */
	public String alignTabs(String text, IProject project, boolean skipFirstLine) {

		if ((text == null) || text.isEmpty())
			return text;

		if (project == null)
			return text;

		// The tab width comes from the current preference store under "tabWidth".
		int tabWidth = DVTPlugin.getInstance().getCurrentLsPreferenceStore().
				getInt("tabWidth");

		StringBuilder result = new StringBuilder();
		String lineSep = DVTDocumentCommon.getLineSeparatorForProject(project);
		// Lines are split on the project's separator; trailing empty lines disappear in the split
		// and are not restored.
		String[] lines = text.split(lineSep);

		// Null or empty text, a null project, or no non-blank line after the skipped one all
		// return the text unchanged.
		int currentIndex = skipFirstLine ? 1 : 0;
		if (lines.length <= currentIndex)
			return text;

		String nonEmptyLine;

		// Finds the first line with non-whitespace content; if none exists the original text is
		// returned.
		while (true) {

			nonEmptyLine = lines[currentIndex];
			if (nonEmptyLine.trim().length() > 0)
				break;

			currentIndex++;
			if (lines.length <= currentIndex)
				return text;
		}

		Document document = new Document(text);

		// The text of the chosen line is read back through a Document; if that lookup fails the
		// width is measured from "", i.e. 0.
		String[] line = new String[] { "" };
		try {
			line[0] = DVTDocumentUtils.getLineTextAt(document.getLineOffset(currentIndex), document);
		}

		catch (BadLocationException exc) {
			// nothing
		}

		// Every line is padded to this width through XUtils.padToWidth.
		int totalLength = TextUtils.expandTabs(line[0], tabWidth).length();

		// Each line, including the last, is followed by the separator, so the result always ends
		// with one.
		for (int i = 0; i < lines.length; i++)
			result.append(XUtils.padToWidth(TextUtils.expandTabs(lines[i], tabWidth), totalLength)).append(lineSep);

		return result.toString();
	}

	/**
	 * Concatenates one block per declaration; each block's offset is the base offset plus the text
	 * built so far, so the positions stay valid in the caller's combined input.
	 */
	public InspectViewInput declarationsInput(
			Collection<? extends IRfDefElement> declarations,
			IProject project,
			String commentPrefix,
			String elementLabel,
			int offset,
			DocumentManager docMan) {

		if ((declarations == null) || declarations.isEmpty())
			return null;

		InspectViewInput result;
		result = new InspectViewInput("",
				DVTDocumentCommon.getLineSeparatorForProject(project));

		// A manager is created only when the caller passed none, and only that one is deactivated
		// afterwards.
		boolean managerCreated = docMan == null;
		if (managerCreated)
			docMan = new DocumentManager(true);

		try {

			int index = 0;
			for (IRfDefElement declaration : declarations) {

				// The element label appears only above the first declaration, so later
				// declarations of the same element aren't labeled again.
				result.appendInput(declarationInput(project, declaration, commentPrefix,
						(index == 0) ? elementLabel : null, offset + result.getTextLength(), docMan));
				index++;
			}
		}

		finally {

			// Releases only a manager created here; a caller-supplied manager stays active for the
			// caller.
			if (managerCreated)
				docMan.deactivate();
		}

		return result;
	}

	/**
	 * Works out the line range of a declaration, extending it upward over its leading comment
	 * block, then delegates to declarationRangeInput.
	 */
	public InspectViewInput declarationInput(
			IProject project,
			IRfDefElement declaration,
			String commentPrefix,
			String elementLabel,
			int offset,
			DocumentManager docMan) {

		if (declaration == null)
			return null;

		int startLine = declaration.getStartLine(),
			endLine = declaration.getEndLine();

		// Invalid or inverted ranges produce no block.
		if ((startLine < 0) || (endLine < 0) || (startLine > endLine))
			return null;

		// Caps the block at MAX_BLOCK_LINES, e.g. 5..3000 becomes 5..1005.
		if ((endLine - startLine + 1) > MAX_BLOCK_LINES)
			endLine = startLine + MAX_BLOCK_LINES;

		// -1 means no comment block; getAboveCommentStartLine may also return a negative value.
		int commentsStart = -1;
		if (declaration.getCommentBlock() != null)
			commentsStart = declaration.getCommentBlock().getAboveCommentStartLine();

		// The range starts at the comment block only if it doesn't begin after the declaration
		// ends, so a comment above the declaration moves startLine up to it.
		if ((commentsStart >= 0) && (commentsStart <= endLine))
			startLine = commentsStart;

		return declarationRangeInput(project, declaration, commentPrefix, elementLabel, offset, docMan,
				startLine, endLine);
	}

	/**
	 * Reads startLine..endLine from the declaration's file, with preference context lines only for
	 * single-line ranges, and adds header, links, an optional initial-value comment and a
	 * highlighted range.
	 */
	public InspectViewInput declarationRangeInput(
			IProject project,
			IRfDefElement declaration,
			String commentPrefix,
			String elementLabel,
			int offset,
			DocumentManager docMan,
			int startLine,
			int endLine) {

		boolean singleLine = startLine == endLine;
		// Multi-line declarations get no context lines; a single line at 40 with 2 context lines
		// reads 38..42.
		int contextLines = singleLine ? getContextLineCount() : 0;

		int startReadLine = startLine - contextLines < 1 ? 1 : startLine - contextLines;
		int endReadLine = endLine + contextLines;

		// Without a parser path the file can't be found, so there is no block.
		if ((declaration == null) || (declaration.getParserPath() == null))
			return null;

		String path = declaration.getParserPath().path;
		IFile file = DVTFileUtils.getInstance().getFile(project, path);
		if (file == null)
			return null;

		String text = DVTFileUtils.getInstance().getLinesText(file, startReadLine, endReadLine, docMan);
		// Nothing was read, e.g. the lines lie outside the file, so there is no block.
		if ((text == null) || text.equals(""))
			return null;

		String lineSep = DVTDocumentCommon.getLineSeparatorForProject(project);
		String fileHeader = fileHeader(project, "", file, commentPrefix, -1);

		String textPrefix = (elementLabel != null ? elementLabel + lineSep : "") + fileHeader;
		// An explicit "\n" ends the source text before alignment; alignTabs then ends every line
		// with the project separator.
		text = alignTabs(textPrefix + text + "\n", project, true);

		InspectViewInput result = new InspectViewInput(text, lineSep);

		// The file-name link goes to the declaration's own start line, not to a start moved up by
		// a comment block.
		Position[] filePositions = filePositions(offset, textPrefix, file, declaration.getStartLine());
		if (filePositions != null) {
			result.addTextPosition(filePositions[0]);
			result.addInspectPosition((InspectViewPosition) filePositions[1]);
		}

		// Field declarations can have an initial value that parses as a number; for anything else
		// this is "".
		String initialValue = initialValueLine(declaration);
		if (!initialValue.isEmpty()) {

			// The value comment starts after the text plus the joining "\n"; its text position
			// covers only its first line.
			int valueIndex = text.length() + 1;

			result.addTextPosition(new DVTPosition(valueIndex, initialValue.indexOf(NEWLINE)));
			result.setText(text + "\n" + initialValue);
		}

		// The document holds only the source text, without the value comment, so the computed line
		// indexes refer to the source part.
		Document document = new Document(text);

		// Same line-index rule as snippetInput: without context, the prefix line count marks the
		// first source line.
		int firstLine = contextLines != 0 ? startLine - startReadLine + 1 : textPrefix.split(NEWLINE).length,
				lastLine = contextLines != 0 ? endLine - startReadLine + 1 : endLine - startLine + textPrefix.split(NEWLINE).length;

		result.addSelectionPositions(linePositionsWithOffset(document, firstLine, lastLine, offset));

		result.setLineCount(digitCount(endReadLine));
		result.setLines(lineNumbers(startReadLine, endReadLine, true, textPrefix));

		return result;
	}

	/**
	 * Returns the 'Actual value' of the given signal/variable/field as part of a field's info.
	 * 
	 * @param fieldElement
	 *            - signal/variable/field/param
	 * @param paramValue
	 *            - resolved value
	 */
	private String actualValueLine(IRfFieldElement fieldElement, IELParamValue paramValue,
			ELManager elManager) {

		// Without an elaborated value, the declared initial value is shown instead, labeled as
		// initial rather than actual.
		if (paramValue == null)
			return initialValueLine(fieldElement.getDeclaration());

		// The value is rendered in the preferred parameter radix, with a bit-vector context
		// resolved against the field's enclosing scope.
		String valueStr = paramValue.toDisplayString(ELUtils.resolveBitVectorContext(ELParamValues.createEmpty(true)
				.createHidEvaluator((IRfNamedElement) fieldElement.getEnclosingScope(), null, elManager),
				fieldElement, null, elManager), PrefConst.getParameterValueRadix(), false, false);

		// isReal true makes numberComment try float parsing first; an unparsable value gives "".
		return numberComment(valueStr, fieldElement.getLanguageKind(), ACTUAL_VALUE_LABEL, true);
	}

	/**
	 * Builds content for the 'Source Inspect' view for the given selection
	 * within the active design-diagram
	 */
	public InspectViewUpdateEvent fromSelection(DDiagramEditorSelection diagramSelection) {
	
		// A diagram without a project leaves project null, and every builder below then returns
		// null.
		DDiagram diagram = diagramSelection.getDiagram();
		IProject project =  diagram != null ? diagram.getProject2() : null;
		Set<DSelectable> selection = diagramSelection.getSelectables();
		
		// Class-hierarchy diagrams go only to their own builder; other diagrams try netlist, FSM,
		// UML and action in that order.
		if (diagram instanceof ICHDiagram)
			return fromChSelection(selection, project);
		
		// The first builder that recognizes something in the selection wins, and the later ones
		// are not called.
		InspectViewUpdateEvent netlistEvent = fromNetlistSelection(selection, project);
		if (netlistEvent != null) return netlistEvent;
		
		InspectViewUpdateEvent fsmEvent = fromFsmSelection(selection, diagram, project);
		if (fsmEvent != null) return fsmEvent;
		
		InspectViewUpdateEvent umlEvent = fromUmlSelection(selection, project);
		if (umlEvent != null) return umlEvent;
	
		InspectViewUpdateEvent actionEvent = fromActionSelection(selection, project);
		if (actionEvent != null) return actionEvent;
		
		return null;
	}

	/**
	 * Digits of a non-negative number, used as the gutter width: 7 gives 1, 1234 gives 4. Zero and
	 * negatives give 1, and anything from 100000000 up gives 9.
	 */
	public int digitCount(int number) {

		if (number < 10)
			return 1;
		else if (number < 100)
			return 2;
		else if (number < 1000)
			return 3;
		else if (number < 10000)
			return 4;
		else if (number < 100000)
			return 5;
		else if (number < 1000000)
			return 6;
		else if (number < 10000000)
			return 7;
		else if (number < 100000000)
			return 8;
		else
			return 9;
	}

	/**
	 * Builds the gutter text: one empty row per line of underLineText, then the numbers
	 * firstNumber..lastNumber, one per line.
	 */
	public String lineNumbers(
			int firstNumber,
			int lastNumber,
			boolean addUnderLine,
			String underLineText) {

		// Clamps the first number to at least 1 and at most lastNumber, so 5..3 prints only 3.
		if (firstNumber <= 1)
			firstNumber = 1;

		if (firstNumber > lastNumber)
			firstNumber = lastNumber;

		StringBuilder result = new StringBuilder();

		if (addUnderLine && (underLineText != null)) {

			int underLine = underLineText.split(NEWLINE).length;
			for (int index = 0; index < underLine; index++)
				result.append(NEWLINE);
		}

		result.append(firstNumber);

		for (int lineNo = firstNumber + 1; lineNo <= lastNumber; lineNo++)
			result.append(NEWLINE + lineNo);

		return result.toString();
	}

	/**
	 * Builds the one-line header "<comment> <suffix> in file <name> (Line n) (Compile index: k)".
	 * With an empty suffix, file "top.sv", lineNo -1 and ids "2" the result is "// File top.sv
	 * (Compile index: 2)\n".
	 */
	public String fileHeader(IProject project, String suffix, IFile file, String comment, int lineNo) {

		// A null project, suffix or file gives an empty header, and filePositions then finds no
		// name to link.
		if ((project == null) || (suffix == null) || (file == null))
			return "";

		String fileName = file.getName();

		String compileIndex = null;
		FileCompileInfo compileInfo = findCompileInfo(file);
		if (compileInfo != null)
			compileIndex = compileInfo.getIdsText();

		if (compileIndex != null) {

			// A comma in the ids text means several compile indexes, so the plural label is used.
			String prefix = (compileIndex.indexOf(',') == -1) ? COMPILE_INDEX_SHORT_LABEL
					: COMPILE_INDEXES_SHORT_LABEL;
			compileIndex = prefix + compileIndex;
		}

		// An empty or null comment marker falls back to "//".
		if ((comment == null) || comment.isEmpty())
			comment = VLOG_COMMENT;

		StringBuilder result = new StringBuilder();

		// provide a comment
		result.append(comment);
		result.append(SPACE);

		result.append(suffix);
		if (!suffix.isEmpty())
			result.append(SPACE);

		if (!fileName.isEmpty()) {

			// Without a suffix the header reads "File name", after a suffix it reads "suffix in
			// file name".
			result.append(suffix.isEmpty() ? FILE_WORD : IN_FILE_WORD);
			result.append(SPACE);
			result.append(fileName);

			// provide line# if known
			result.append((lineNo >= 0) ? " (Line " + String.valueOf(lineNo) + ")" : "");

			if (compileIndex != null)
				result.append(" (" + compileIndex + ")");
		}

		// The header always ends with "\n"; callers count its lines by splitting on NEWLINE.
		result.append(NEWLINE);

		return result.toString();
	}

	/**
	 * Creates and returns an array containing the text position of the header followed by the
	 * position of the file name within the header, when found.
	 * 
	 * @see #fileHeader
	 */
	public Position[] filePositions(int startOffset, String header, IFile file, int lineNumber) {

		// The header position is always returned first, covering the whole header at startOffset.
		DVTPosition textPosition = new DVTPosition(startOffset, header.length());
		// Only the first occurrence of the file name in the header is linked. If the name is
		// absent, only the header position comes back.
		if ((file == null) || (header.indexOf(file.getName()) < 0))
			return new Position[] { textPosition };

		// The link is shifted by startOffset so it points into the combined text; it carries the
		// file and the line to open.
		int pos = startOffset + header.indexOf(file.getName());
		int len = file.getName().length();

		InspectViewPosition filePosition = new InspectViewPosition(pos, len, file, lineNumber);

		return new Position[] { textPosition, filePosition };
	}

	/**
	 * Turns a number string into a base-listing comment; the text position covers the first line,
	 * such as "// Number : 8'hFF".
	 */
	public InspectViewInput numberInput(String number, LanguageKind languageKind) {
		
		String text = numberComment(number, languageKind, NUMBER_LABEL, false);
		InspectViewInput input = new InspectViewInput(text);
		// Any exception while adding the position is ignored and leaves the plain text.
		try {
			input.addTextPosition(new DVTPosition(0, text.indexOf("\n")));
			input.setLineCount(1);
		}
		catch (Exception exc) {
			//nothing
		}

		return input;
	}

	/**
	 * Only field elements have initial values; any other element, or one whose value doesn't parse
	 * as a number, gives "".
	 */
	public String initialValueLine(IRfDefElement declaration) {

		// resolve named element
		IRfNamedElement element = declaration.getNamedElement();
		// Declarations of modules, types and the like end here with "".
		if (!(element instanceof IRfFieldElement))
			return "";

		IRfFieldElement variable = (IRfFieldElement) element;

		// get the initial value
		String initialValue = variable.getInitialValue(true);

		// The initial value is parsed by the element's own language rules, not as a real number.
		return numberComment(initialValue, element.getLanguageKind(), INITIAL_VALUE_LABEL, false);
	}

	/**
	 * Parses a literal and returns a comment giving its value in bases 2, 8, 10 and 16, or "" when
	 * it doesn't parse. Float.MAX_VALUE is passed as the default result and means "not parsed".
	 */
	public String numberComment(
			String number,
			LanguageKind languageKind,
			String prefix,
			boolean isReal) {

		Number value = null;

		try {

			if (number != null) {

				// Semicolons and whitespace are removed first, so a literal copied with its
				// trailing ';' still parses.
				number = DVTStringUtil.replaceAll2(SEMICOLON_PATTERN, (CharSequence) number, "");
				number = DVTStringUtil.replaceAll2(WHITESPACE_PATTERN, (CharSequence) number, "");
			}

			// Real values try the general parser first and fall back to the literal parser if it
			// returns null or the default.
			if (isReal) { // must be parsed as float
				value = DVTStringUtil.parseNumber(number, Float.valueOf(Float.MAX_VALUE), false);

				// Either failure signal, null or the Float.MAX_VALUE default, triggers the second
				// parser.
				if ((value == null) || (value.floatValue() == Float.MAX_VALUE))
					value = DVTStringUtil.parseNumberLiteral(number, Float.valueOf(Float.MAX_VALUE));
			}

			else if (languageKind == LanguageKind.VLOG)
				value = DVTStringUtil.parseNumber(number, Float.valueOf(Float.MAX_VALUE), false);

			else if (languageKind == LanguageKind.VHDL)
				value = DVTStringUtil.parseNumberLiteral(number, Float.valueOf(Float.MAX_VALUE));

			else if (languageKind == LanguageKind.E)
				for (IInspectViewContributor contributor : CONTRIBUTORS) {

					// For E, contributors whose language differs are skipped.
					if (contributor.getLanguageKind() != languageKind)
						continue;

					// The loop doesn't stop at a match, so if several contributors share the
					// language, the last one's result is kept.
					value = contributor.parseNumber(number);
				}

			// Languages with no branch here leave value null and get "" as well.
			if ((value == null) || (value.floatValue() == Float.MAX_VALUE))
				return "";
		}

		catch (Exception exc) {

			DVTLogger.INSTANCE.logError(exc);
		}

		// The stripped text, not the caller's original, is what appears after the label.
		return buildNumberComment(number, value, languageKind, prefix);
	}

	private String buildNumberComment(String number, Number value, LanguageKind kind, String prefix) {

		// VLOG and E use "//" and every other kind "--", a different split from
		// languageCommentPrefix.
		String comment = (kind == LanguageKind.VLOG) || (kind == LanguageKind.E) ? VLOG_COMMENT : VHDL_COMMENT;

		StringBuilder result = new StringBuilder(comment).append(SPACE).append(prefix).append(number).append(NEWLINE);
		// One indented line per radix in BASE_LABELS order, e.g. "   Base 16: 00FF".
		for (Map.Entry<Integer, String> entry : BASE_LABELS.entrySet()) {

			result.append(INDENT).append(entry.getValue()).append(formatBase(value, entry.getKey()))
					.append(NEWLINE);
		}

		return result.toString();
	}

	/**
	 * Formats the integral part in the given radix, upper-case, padding binary and hex to whole
	 * groups of four digits with '_' between groups.
	 */
	private String formatBase(Number value, Integer radix) {

		// value.toString() is read as a decimal, so a Float value such as "3.5" or "1.0E10" is
		// truncated to its integral part before formatting.
		StringBuilder result = new StringBuilder(new BigDecimal(value.toString()).toBigInteger().toString(radix.intValue()).toUpperCase());

		// Only radix 2 and 16 are grouped; octal and decimal are printed as they are.
		if ((radix.intValue() == 2) || (radix.intValue() == 16)) {

			StringBuilder padding = new StringBuilder();
			// Left-pads with zeros up to a multiple of 4 digits: hex "FF" becomes "00FF", binary
			// "101" becomes "0101".
			for (int i = result.length(); (i % 4) != 0; i++)
				padding.append('0');

			if (padding.length() != 0)
				result.insert(0, padding.toString());

			// Each insert lengthens the string, so the step is 5: 300 in binary, "000100101100",
			// becomes "0001_0010_1100".
			for (int i = 4; i < result.length(); i += 5)
				result.insert(i, "_");
		}

		return result.toString();
	}

	/**
	 * Context lines shown around single-line locations, read from the "inspect.context.lines"
	 * preference.
	 */
	public int getContextLineCount() {

		return DVTPlugin.getInstance().getLsPreferenceStore()
				.getInt("inspect.context.lines");
	}

	/**
	 * Passes -1 context lines and no document manager on to snippetInput.
	 */
	public InspectViewInput simpleSnippetInput(IProject project, InspectViewGoToInfo viewGoToInfo, int offset) {

		int contextLinesCount = -1;
		DocumentManager docMan = null;
		return snippetInput(project, viewGoToInfo, offset, contextLinesCount, docMan);
	}

	/**
	 * Size limit read from the "inspect.max.file.size" preference.
	 */
	public int getMaxFileSize() {

		return DVTPlugin.getInstance().getLsPreferenceStore()
				.getInt("inspect.max.file.size");
	}

	/**
	 * Computes the text and input found in the 'Source Inspect' view for a field (variable/signal/param)
	 */
	public InspectViewInput fieldInput(IRfFieldElement fieldElement, IProject project,
			InspectViewUpdateEvent event, String commentPrefix) {

		// How the field's scope, instance path and elaborated value are found depends on where the
		// selection came from: the hierarchy ports view, the hierarchy tree, another wrapped
		// source, or an editor offset.
		if (fieldElement == null)
			return null;

		// The declaration supplies both the file (through its parser path) and the line range
		// shown in the gutter.
		IRfDefElement declaration = fieldElement.getDeclaration();

		if ((declaration == null) || (declaration.getParserPath() == null))
			return null;

		String path = declaration.getParserPath().path;
		IFile file = DVTFileUtils.getInstance().getFile(project, path);

		if (file == null)
			return null;

		IRfSingleLangProject rfProject = fieldElement.getRfProject();
		if (rfProject == null)
			return null;

		// Without an elaboration manager no value can be looked up, so there is no input at all.
		ELManager elManager = rfProject.getELManager();
		if (elManager == null)
			return null;

		IELParamValue paramValue = null;

		IRfScopeElement paramScope = null;
		ElementPath instancePath = null;
		
		// source of the wrapped selection event, if any
        SelectionChangedEvent selectEvent = null;
        // Only wrapper events carry the original selection event; for any other type the editor
        // branch below is taken.
        if ((event != null) && (event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER))
            selectEvent = event.getSelection();
        Object sourcePart = null;
        if (selectEvent != null)
            sourcePart = selectEvent.getSource();
        
        // In the ports view the scope and instance path come from the view itself, and a value is
        // looked up only when an instance path exists.
        if (sourcePart instanceof LazyDesignHierarchyPortsView) {
        	
        	paramScope = ((LazyDesignHierarchyPortsView) sourcePart).getPathElement();
        	
        	instancePath = ((LazyDesignHierarchyPortsView) sourcePart).getElementPath();
        	if (instancePath != null) 
        		paramValue = ELBatchUtils.lookupParamValueInMemory(fieldElement, elManager.getMemory(),
        				instancePath);
        	
        }
        else if (sourcePart instanceof LazyDesignHierarchyView) {
        	
        	// The hierarchy tree's selected path gives the instance path and scope; without a
        	// selected tree path all three stay null.
        	TreePath tree = ((LazyDesignHierarchyView) sourcePart).getLazyTree() != null?
        			((LazyDesignHierarchyView) sourcePart).getLazyTree().getSelectedPath(): null;
        		
    		if (tree != null) {
    			
    			instancePath = TreePathUtils.toElementPath(tree);
    			
    			paramScope = tree.getNamedElement();
    			
    			paramValue = ELBatchUtils.lookupParamValueInMemory(fieldElement, elManager.getMemory(),
        				instancePath);
    		}	
        }
        else if (sourcePart != null) {
        	
        	// For any other source the enclosing scope is used, and the value lookup runs without
        	// an editor or offset.
        	paramScope = fieldElement.getEnclosingScope();
        	
        	// lookup value in memory
   		 	paramValue = ELBatchUtils.resolveParamValueWithFallback(fieldElement, null, elManager, null, -1);
        }
        else {
        	
    		// Editor case: the event's index and label give the offset and path, falling back to
    		// the declaration's start offset and parser path.
    		int editorOffset = (event != null) ? event.getIndex() : -1;

    		String fullPath = (event != null) ? event.getLabel() : "";

    		IEditorPart activeEditor = getActiveEditor();
    		ITextEditor currentEditor = (activeEditor instanceof ITextEditor) ? (ITextEditor) activeEditor : null;
    		// A null label falls back to the declaration's file path.
    		if (fullPath == null)
    			fullPath = path;

    		// -1 means the event gave no offset, so the declaration's start offset is used.
    		if (editorOffset == -1)
    			editorOffset = declaration.getStartOffset();

    		if ((editorOffset == -1) || (fullPath == null))
    			return null;

    		// A scope has to be resolvable at that offset in that file; if not, no input is built.
    		ParserPath filePath = new ParserPath(fullPath);

    		// a scope-element must be resolvable from path
    		if (RfSearchUtils.getScope(project, filePath, -1, editorOffset) == null)
    			return null;

    		// lookup value in memory
    		paramValue = ELBatchUtils.resolveParamValueWithFallback(fieldElement, paramScope, elManager,
    				currentEditor, editorOffset);

    		// resolve the instance-path to the given element
    		instancePath = DesignPathManager.getInstance().findElementPathAt(
        			(currentEditor instanceof DVTEditor) ? (DVTEditor) currentEditor : null,
        			editorOffset,
        			fieldElement,
        			paramScope,
        			true,
        			false,
        			true
        	);
    		
    		// The value and instance-path lookups above run while paramScope is still null; the
    		// enclosing scope is assigned only afterwards, for the signature.
    		paramScope = fieldElement.getEnclosingScope();
        }
		
    	// The tooltip signature is the text shown; with no signature there is no input.
    	String declarationText = fieldElement.getTooltipSignature(paramScope, instancePath, null,
    			false);
    	// After this check, a newline is inserted every 400 characters so very long declarations
    	// wrap.
    	if ((declarationText == null) || declarationText.equals(""))
    		return null;

    	// add newline in case the declaration is very long
    	declarationText = DVTStringUtil.insertEvery(
    			declarationText, 
    			400, 
    			'\n');

    	// The header carries no line number; the link below supplies the declaration's start line.
    	String fileHeader = fileHeader(project, "", file, commentPrefix,
    			-1);

    	// The trailing NEWLINE ends the declaration before alignment; the header line is ignored
    	// when measuring the pad width.
    	String result = alignTabs(fileHeader + declarationText + NEWLINE, project, true);
    	InspectViewInput input = new InspectViewInput(result);

    	// Offset 0: this input is built as a standalone block, not appended after others.
    	Position[] filePositions = filePositions(0, fileHeader, file, declaration.getStartLine());
    	if (filePositions != null) {
    	
    		input.addTextPosition(filePositions[0]);
    		input.addInspectPosition((InspectViewPosition) filePositions[1]);
    	}

    	// The value comment is skipped for declarations of 8100 characters or more.
    	if (declarationText.length() < 8100) {

    		String paramValueLine = actualValueLine(fieldElement, paramValue, elManager);

    		if (!paramValueLine.isEmpty()) {

    			// The value starts one character after the aligned text, past the joining NEWLINE,
    			// and its position covers only its first line.
    			int actualValueIndex = result.length() + 1;

    			input.addTextPosition(new DVTPosition(actualValueIndex, paramValueLine.indexOf(NEWLINE)));
    			input.setText(result + NEWLINE + paramValueLine);
    		}

    	}

    	int firstLine, lastLine;

    	int declarationStart = declaration.getStartLine();
    	int declarationEnd = declaration.getEndLine();

    	boolean singleLine = declarationStart == declarationEnd;

    	int contextLines = singleLine ? getContextLineCount() : 0;

    	// Without context, both ends are the header's line count, so only the first declaration
    	// line is highlighted; with context both are 1.
    	firstLine = contextLines != 0 ? 1 : fileHeader.split(NEWLINE).length;
    	lastLine = contextLines != 0 ? 1 : fileHeader.split(NEWLINE).length;

    	Document doc = new Document(result);

    	input.addSelectionPositions(linePositionsWithOffset(doc, firstLine, lastLine, 0));
    	// The gutter width comes from the declaration's end line and the numbers run from its
    	// start to its end line.
    	input.setLineCount(digitCount(declarationEnd));
    	input.setLines(lineNumbers(declarationStart, declarationEnd, true, fileHeader));

    	return input;
	}

	/**
	 * Returns the inspect-view-input built by the registered contributors
	 * for the given event.
	 */
	public InspectViewInput contributedInput(InspectViewUpdateEvent event) {
	
		// A null event has no contributed input.
		if (event == null)
			return null;
		
		SelectionChangedEvent selectEvent = event.getSelection();
		
		// Input contributors are asked first; each must accept the selection event and return
		// non-null input, and the first such input is used.
		for (IInspectViewInputContributor contributor : getInputContributors()) {
			
			try {
				
				if (!contributor.canHandle(selectEvent))
					continue;
				
				InspectViewInput input = contributor.getInput(event);
				if (input == null)
					continue;
				
				return input;
			}
			
			catch (Exception exc) {
				DVTLogger.INSTANCE.logError(exc);
			}
		}
		
		// Then the Verilog X contributors are tried; only an adapted value that is an
		// InspectViewInput counts. Exceptions are logged and the next contributor is tried.
		for (IXContributor contributor : XViewsUtils.getVlogContributors()) {
			
			try {
				
				if (!contributor.handleSelectionChanged(selectEvent))
					continue;
				
				Object adaptedData = contributor.adaptElement(event);
				if (!(adaptedData instanceof InspectViewInput))
					continue;
				
				return (InspectViewInput) adaptedData;
			}
			
			catch (Exception exc) {
				DVTLogger.INSTANCE.logError(exc);
			}
		}
		
		return null;
	}

	/**
	 * File info for a plain file selection, as opposed to a problem.
	 */
	public InspectViewInput fileInfoInput(IFile file) {

		return fileInfo(file, false);
	}

	/**
	 * Builds labeled lines for name, project, physical path, system path, project path, read-only
	 * flag and compile info, then lets the subclass append extra lines and possibly a link.
	 */
	public InspectViewInput fileInfo(IFile file, boolean forProblem) {

		try {
			
			// Line 1: fileName
			String fileName = file.getName();

			StringBuilder builder = new StringBuilder();
			builder.append(FILE_NAME_LABEL).append(fileName).append(NEWLINE);

			// Line 2: Project name.
			if (file.getProject() != null) {

				String projectName = file.getProject().getName();
				builder.append(PROJECT_LABEL).append(projectName).append(NEWLINE);
			}

			// Line 3: Physical absolute path.
			if (file.getLocation() != null) {

				// Canonical path resolution can throw IOException, which is logged and makes the
				// method return null.
				String physicalPath = file.getLocation().toFile().getCanonicalPath();
				if (physicalPath != null)
					builder.append(PHYSICAL_PATH_LABEL).append(physicalPath).append(NEWLINE);
			}

			// Line 4: System path.
			String systemPathLocation = DVTFileUtils.getInstance().getRealLocation(file).toOSString();
			// The real location may differ from the physical path; it is shown on its own line.
			if (systemPathLocation != null)
				builder.append(SYSTEM_PATH_LABEL).append(systemPathLocation).append(NEWLINE);

			// Line 5: File path relative to the project.
			if (file.getProjectRelativePath() != null) {

				String fileProjectPath = file.getProjectRelativePath().toOSString();
				builder.append(PROJECT_PATH_LABEL).append(fileProjectPath).append(NEWLINE);
			}

			// Line 6: Read-only status
			String fileIsReadOnly = file.isReadOnly() ? "true" : "false";
			builder.append(READ_ONLY_LABEL).append(fileIsReadOnly).append(NEWLINE);

			// With compile info: syntax and compile index, or "not compiled" when no ids exist.
			// Without it: "not compiled" only if the file has a language-syntax property.
			FileCompileInfo compileInfo = findCompileInfo(file);
			
			if (compileInfo != null) {
				
				String languageKinds = compileInfo.getSyntaxNames();
				if (languageKinds != null)
					builder.append(COMPILE_SYNTAX_LABEL).append(languageKinds).append(NEWLINE);
				
				String compileIndex = compileInfo.getIdsText();
				if (compileIndex != null) {
					String label = (compileIndex.indexOf(',') == -1) ? COMPILE_INDEX_LABEL
							: COMPILE_INDEXES_LABEL;
					builder.append(label).append(compileIndex);
				} else
					builder.append(COMPILE_INDEX_LABEL).append(NOT_COMPILED_TEXT);
			} else {

				// A file with neither compile info nor a recognized syntax property gets no
				// compile line at all.
				IBuildConfigParserConstants.LanguageSyntax syntax = IBuildConfigParserConstants.LanguageSyntax
						.from(PropertiesManager.getProperty(file, PropertyTypes.LANGUAGE_SYNTAX));
				if (syntax != null)
					builder.append(COMPILE_INDEX_LABEL).append(NOT_COMPILED_TEXT);
			}

			// The compile index line is appended without a trailing NEWLINE, so the subclass's
			// appended text continues right after it.
			InspectViewPosition position = fileExtraPosition(file, forProblem, builder);
			String text = builder.toString();
			InspectViewInput input = new InspectViewInput(text);

			List<Position> positions = linePositions(new Document(text),
					0,
					DVTStringUtil.split2(NEWLINE_PATTERN, text).length - 1);
			input.addSelectionPositions(positions);

			if (position != null)
				input.addInspectPosition(position);

			return input;
		}
		
		catch (IOException ioExc) {
			
			DVTLogger.INSTANCE.logError(ioExc);
			return null;
		}
	}
	
	/**
	 * Adds contributor specific info about the selected file and
	 * appends new data to the provided text builder.
	 * 
	 * @param file
	 * @param forProblem
	 * @param builder
	 */
	protected abstract InspectViewPosition fileExtraPosition(IFile file, boolean forProblem,
			StringBuilder builder);
	
	/**
	 * Returns the number of digits of the greatest number
	 * within the set of given lines.
	 */
	public int maxLineNumberDigits(String lines) {

		// Null or empty input counts as one digit.
		if ((lines == null) || lines.isEmpty())
			return 1;

		String[] tokens = lines.split(NEWLINE);

		// Starts at 1 and ignores tokens that are not numbers, so "\n\n98\n99\n100" gives 100 and
		// thus 3 digits.
		int result = 1;
		for (String nextToken : tokens) {

			try {

				int nextNumber = Integer.parseInt(nextToken);
				if (nextNumber > result)
					result = nextNumber;
			}

			catch (NumberFormatException exc) {

				// ignore
			}
		}

		return digitCount(result);
	}

	/**
	 * Pads the # of lines within the given StringBuilder to match the given
	 * minimum value.
	 */
	public void padLines(StringBuilder builder, int minLines) {

		if (builder == null)
			return;

		// Lines are counted by splitting, so trailing empty lines are not counted.
		int crtLines = builder.toString().split(NEWLINE).length;
		if (crtLines >= minLines)
			return;

		// The loop runs while the incremented count is at most minLines: 2 current lines with a
		// minimum of 4 append three newlines.
		while (crtLines++ <= minLines)
			builder.append(NEWLINE);
	}

	/**
	 * Returns an input containing one code-block per element within the given
	 * list
	 */
	public InspectViewInput elementsInput(IProject project, List<? extends IRfNamedElement> elements) {

		if ((elements == null) || elements.isEmpty())
			return null;

		InspectViewInput result;
		result = new InspectViewInput("",
				DVTDocumentCommon.getLineSeparatorForProject(project));

		// One document manager serves all elements and is released in the finally block.
		DocumentManager docMan = new DocumentManager(true);

		try {

			for (IRfNamedElement element : elements) {

				IRfDefElement declaration = element.getDeclaration();
				// Each block's comment marker follows that element's own language, and no element
				// labels are added.
				String comment = elementCommentPrefix(element);

				result.appendInput(declarationInput(project, declaration, comment, null, result.getTextLength(),
						docMan));
			}

		}

		finally {

			docMan.deactivate();
		}

		return result;
	}

	/**
	 * Each subclass builds problem input, typically by preparing the text and result and calling
	 * problemInput.
	 */
	public abstract InspectViewInput createProblemInput(Map<String, Object> problem, IProject project);
	
	/**
	 * Appends to the caller's builder, in order: severity, location, a blank line, source lines,
	 * checks, elaboration contexts and file details. Then it stores the text and adds file links
	 * and a whole-text selection to result.
	 */
	protected InspectViewInput problemInput(
			Map<String, Object> problem,
			IProject project,
			StringBuilder text,
			InspectViewInput result) {
		
		try {
			
			// Line number and severity are read as Integer and unboxed, so the problem map must
			// contain both.
			int lineNumber = ((Integer) problem.get(LINE_NUMBER_KEY)).intValue();
			
			Object problemResource = problem.get(FILE_KEY);
			
			IFile file = null;
			if (problemResource instanceof IFile)
				file = (IFile) problem.get(FILE_KEY);
			
			// The element paths, source paths and source lines are optional string attributes read
			// with fixed keys; null values skip their sections.
			String hierarchyPath = (String) problem.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
			String sourcePaths = (String) problem.get("PROBLEM_SOURCE_FILE_PATH");
			String sourceLines = (String) problem.get("PROBLEM_SOURCE_LINE");
			
			int severity = ((Integer) problem.get(SEVERITY_KEY)).intValue();
			Object hitAttribute = problem.get(HIT_ATTRIBUTE_KEY);
			
			// Only IMarker.SEVERITY_ERROR shows "Error"; every other severity, including info,
			// shows "Warning".
			text.append(SEVERITY_LABEL).append((severity == IMarker.SEVERITY_ERROR) ? "Error" : "Warning").append(NEWLINE);
			
			// Start offset of the file name on the location line, used to link it; it stays 0 when
			// there is no file.
			int start = 0;
			if (file != null) {
				
				text.append(LOCATION_LABEL).append(lineNumber).append(SPACE + IN_FILE_WORD + SPACE);
				// Measured after "in file " has been appended, so start points at the first
				// character of the file name.
				start = text.toString().length();
				text.append(file.getName()).append(NEWLINE);
			}
			
			// A blank line separates the header lines from the source list.
			text.append(NEWLINE);
			appendSourceLines(project, sourcePaths, sourceLines, result, text);
			
			if (hitAttribute != null)
				appendChecks(hitAttribute, text);
			
			// Contexts and file details need a workspace file; problems without one show only
			// severity, sources and checks.
			if (file != null) {
				appendContexts(project, hierarchyPath, lineNumber, file, result, text);
				appendFileDetails(file, text);
			}
			
			result.setText(text.toString());
			
			// The same span is both highlighted as text and made a link that opens the file at the
			// problem's line.
			if (file != null) {
				
				result.addTextPosition(new DVTPosition(start, file.getName().length()));
				result.addInspectPosition(new InspectViewPosition(
						start, file.getName().length(), file, lineNumber));
			}

			// The whole problem text is selected as one block.
			result.addSelectionPosition(new DVTPosition(0, text.length()));

			return result;
		}
		
		catch (IOException ioExc) {
			
			DVTLogger.INSTANCE.logError(ioExc);
			return null;
		}
	}
	
	/**
	 * Each contributor that answers with exactly two strings (name, description) adds a name line
	 * and a description line; any other answer is skipped.
	 */
	private void appendChecks(Object hitAttribute, StringBuilder text) {
		
		for (IInspectViewContributor contributor : CONTRIBUTORS) {
			
			@SuppressWarnings("unchecked")
			List<String> descriptors = contributor.getElementNames(hitAttribute);
			// Lists of any other size are ignored, so several contributors may each add a pair.
			if ((descriptors == null) || (descriptors.size() != 2))
				continue;
			
			text.append(CHECK_NAME_LABEL).append(descriptors.get(0)).append(NEWLINE);
			text.append(CHECK_DESCRIPTION_LABEL).append(descriptors.get(1)).append(NEWLINE);
		}
	}

	/**
	 * Physical path, system path and compile info for the problem's file; a file without compile
	 * info is shown as not compiled.
	 */
	private void appendFileDetails(IFile file, StringBuilder text) throws IOException {
		
		if (file.getLocation() != null) {
			
			String path = file.getLocation().toFile().getCanonicalPath();
			if (path != null)
				text.append(PHYSICAL_PATH_LABEL).append(path).append(NEWLINE);
		}
		
		String systemPathLocation = DVTFileUtils.getInstance().getRealLocation(file).toOSString();
		if (systemPathLocation != null)
			text.append(SYSTEM_PATH_LABEL).append(systemPathLocation).append(NEWLINE);
		
		// Unlike fileInfo, a missing compile info always yields the "not compiled" line.
		FileCompileInfo compileInfo = findCompileInfo(file);
		
		if (compileInfo != null) {
			
			String languageNames = compileInfo.getSyntaxNames();
			if (languageNames != null)
				text.append(COMPILE_SYNTAX_LABEL).append(languageNames).append(NEWLINE);
			
			String compileIndex = compileInfo.getIdsText();
			if (compileIndex != null) {
				String label = (compileIndex.indexOf(',') == -1) ? COMPILE_INDEX_LABEL
						: COMPILE_INDEXES_LABEL;
				text.append(label).append(compileIndex);
			} else
				text.append(COMPILE_INDEX_LABEL).append(NOT_COMPILED_TEXT);
		} else
			text.append(COMPILE_INDEX_LABEL).append(NOT_COMPILED_TEXT);
	}

	/**
	 * sourcePaths and sourceLines are parallel ';'-separated lists, e.g. "a.sv;b.sv" and "10;20",
	 * giving one "line N in file X" row with a file link per pair.
	 */
	static void appendSourceLines(IProject project, String sourcePaths, String sourceLines,
			InspectViewInput result, StringBuilder text) {
		
		if ((sourcePaths == null) || (sourceLines == null))
			return;
		
		// Splitting on ";" drops trailing empty entries.
		String[] sourcePath = sourcePaths.split(";".toString());
		String[] sourceLine = sourceLines.split(";".toString());
		
		// Lists of unequal length add nothing, not even the closing blank line.
		if (sourcePath.length != sourceLine.length)
			return;
		
		for (int i = 0; i < sourcePath.length; i++) {
			
			IFile file = DVTFileUtils.getInstance().getFile(project, sourcePath[i]);
			if (file == null) continue;
			
			// Each line entry is parsed as a decimal integer.
			int line = Integer.parseInt(sourceLine[i]);
			
			// Only positive line numbers produce a row; files that can't be resolved were skipped
			// above.
			if (line > 0) {
				
				// The "Source:" label goes on the entry at index 0; later rows use the blank
				// prefix so they line up under it.
				String label = (i == 0) ? SOURCE_LABEL : EMPTY_FIELD_PREFIX;
				// The builder length after "in file " is where the file name begins, and so where
				// its link starts.
				int start = text.append(label).append("line ").append(sourceLine[i])
						.append(SPACE + IN_FILE_WORD + SPACE).length();
				String fileName = file.getName();
				text.append(file.getName()).append(NEWLINE);
				// Text and link positions are measured in the problem builder, which problemInput
				// later sets as the result's whole text.
				result.addTextPosition(new DVTPosition(start, fileName.length()));
				result.addInspectPosition(new InspectViewPosition(start, fileName.length(), file, line));
			}
		}
		
		text.append(NEWLINE);
	}

	/**
	 * Lists the elaborated instances where the problem occurs, grouped by their parameter values,
	 * with each path clickable to open the file at the problem line and update the breadcrumb.
	 */
	static void appendContexts(IProject project, String hierarchyElementPaths, int line,
			IFile file, InspectViewInput result, StringBuilder text) {
		
		// Without elaboration memory no contexts are listed.
		IELMemory elabMemory = RfMixedLangManager.getInstance().getELMemory(project);
		if (elabMemory == null)
			return;
		
		List<InspectViewBreadcrumbUpdatePosition> inspectPositions = new ArrayList<InspectViewBreadcrumbUpdatePosition>();
		List<Position> textPositions = new ArrayList<Position>();
		
		if (hierarchyElementPaths != null) {
			
			// Paths are comma-separated; a last entry containing "..." is dropped before any
			// lookup.
			String[] paths = hierarchyElementPaths.split(",".toString());
			
			// Only the last entry is checked for "..."; earlier entries are kept as they are.
			if (paths[paths.length - 1].contains("..."))
				paths = Arrays.copyOf(paths, paths.length - 1);
			
			// If nothing is left after dropping, the method returns without adding any positions.
			if ((paths == null) || (paths.length == 0))
				return;
			
			// make paths unique per parameter-values
			Map<String, Set<String>> pathsPerControlValues = new LinkedHashMap<String, Set<String>>();
			
			// Paths whose instance or element can't be found are left out of the map.
			for (String nextPath : paths)
				collectContext(nextPath, elabMemory, pathsPerControlValues);
			
			for (Map.Entry<String, Set<String>> entry : pathsPerControlValues.entrySet()) {
				
				Set<String> nextPaths = entry.getValue();
				
				if ((nextPaths == null) || nextPaths.isEmpty())
					continue;
				
				// provide labels based on parameter(s)
				text.append(CONTEXT_LABEL);
				text.append(entry.getKey()).append(NEWLINE);
				text.append(PATHS_LABEL);
				
				int index = 0;
				// Output per group: "Context: N=8\nPaths: top.u1\n<blank prefix>top.u2\n\n".
				for (String labelpath : nextPaths) {
					
					// Only the first path follows the "Paths:" label; later ones use the blank
					// prefix.
					text.append(++index == 1 ? "" : EMPTY_FIELD_PREFIX);
					
					// add a position that allows setting a breadcrumb as well
					InspectViewBreadcrumbUpdatePosition position = new InspectViewBreadcrumbUpdatePosition(
							text.toString().length(), labelpath.length(), file, line, labelpath);
					// Offsets are read before the path is appended, so each position starts
					// exactly at its path text.
					inspectPositions.add(position);
					textPositions.add(new DVTPosition(text.toString().length(), labelpath.length()));
					
					text.append(labelpath).append(NEWLINE);
				}
				text.append(NEWLINE);
			}
		}
		
		result.addTextPositions(textPositions);
		result.addInspectPositions(inspectPositions);
	}

	/**
	 * Groups the given absolute context path by the parameter values of its instance,
	 * according to the given elaboration memory.
	 * 
	 * @param absoluteContextPath
	 * @param elabMemory
	 * @param paramsPerContext
	 */
	static void collectContext(String absoluteContextPath, IELMemory elabMemory, 
			Map<String, Set<String>> paramsPerContext) {
		
		// lookup element  
		ElementPath contextPath = ElementPath.from(absoluteContextPath, ".");
		// Paths are split on '.' into element-path segments and looked up in elaboration memory;
		// an unknown path is ignored.
		ELInstance instance = elabMemory.getInstance(contextPath);
		if (instance == null)
			return;
		
		// check element still exists within parser
		IRfNamedElement element = instance.getNamedElement(true);
		// getNamedElement(true) returns null when the parsed element is gone, and such instances
		// are ignored.
		if (element == null)
			return;
		
		ELParamValues elabParValues = instance.getParamValues();
		
		// An instance without parameter values is treated as having an empty map.
		Map<String, IELParamValue> paramMap = elabParValues == null? 
				Collections.<String, IELParamValue>emptyMap(): elabParValues.getValueMap();
		
		StringBuilder nextContext = new StringBuilder();
		int index = 0;
		// Builds a key such as "N=8, W=4" from the parameters in map order, values in the
		// preferred radix.
		for (Map.Entry<String, IELParamValue> entry : paramMap.entrySet()) {
			
			nextContext.append(++index == 1? "" : ", ");
			nextContext.append(entry.getKey() + "=" + entry.getValue().
					toDisplayString(null, PrefConst.getParameterValueRadix(), false, false));
		}
	
		// Instances without parameters all share the key "N/A".
		if (nextContext.length() == 0)
			nextContext.append("N/A");
		
		// Keys and paths keep first-seen order, and duplicate paths collapse inside the
		// LinkedHashSet.
		Set<String> context = paramsPerContext.get(nextContext.toString());
		if (context == null) {
			context = new LinkedHashSet<String>();
			paramsPerContext.put(nextContext.toString(), context);
		}
		
		context.add(absoluteContextPath);
	}

	/**
	 * Trims every line and puts the blank label prefix before all but the first, so multi-line
	 * values line up under their label; every line ends with NEWLINE.
	 */
	protected String indentLines(String text) {
		
		StringBuilder result = new StringBuilder();
		
		// Lines are split on "\n" only; trailing empty lines are dropped by the split.
		String[] lines = text.split(NEWLINE);
		if ((lines == null) || (lines.length == 0))
			return "";
		
		int index = 0;
		for (String nextLine : lines) {
			
			// strip existing identation
			nextLine = nextLine.trim();
			
			// The first line follows the label directly; later lines are indented to the value
			// column.
			result.append(++index == 1? "": EMPTY_FIELD_PREFIX);
			result.append(nextLine).append(NEWLINE);
		}
		
		return result.toString();
	}

	/**
	 * Content for inspect-view for the given set of fsm-transitions.
	 */
	public InspectViewInput transitionsInput(
			Collection<FSMTransition> transitions,
			List<InspectViewGoToInfo> goToInfos,
			boolean showLoopbackTransitions,
			IProject project,
			LanguageKind languageKind) {

		// Null or empty transitions give no input; a single transition is shown next to its source
		// through singleTransitionInput.
		if ((transitions == null) || transitions.isEmpty())
			return null;
		
		// shortcut for one transition
		if (transitions.size() == 1)
			return singleTransitionInput(transitions.iterator().next(), goToInfos, project, languageKind);
		
		// sort so transitions are always listed in same order
		List<FSMTransition> sortedTransitions = new ArrayList<FSMTransition>(transitions);
		// Sorting by first source offset keeps the listing stable across repeated selections of
		// the same transitions.
		Collections.sort(sortedTransitions, TRANSITION_ORDER);

		// Transitions grouped by source state name, in sorted order; transitions from "[ ANY STATE
		// ]" are kept apart and added to every state.
		Map<String, List<FSMTransition>> transitionsMap = new LinkedHashMap<String, List<FSMTransition>>();
		List<FSMTransition> anyStateTransitions = new ArrayList<FSMTransition>();

		String stateSwitchLabel = null;
		String edgeSwitchLabel = null;

		for (FSMTransition transition : sortedTransitions) {

			String edgeSourceName = transition.getSource().getName();

			// The case-statement and next-state names come from the first transition in sorted
			// order; all transitions are assumed to share them.
			if (stateSwitchLabel == null)
				stateSwitchLabel = transition.getDisplayName();

			if (edgeSwitchLabel == null)
				edgeSwitchLabel = transition.getLabel();

			// Any-state transitions get no case arm of their own.
			if ("[ ANY STATE ]".equals(edgeSourceName)) {
				anyStateTransitions.add(transition);
				continue;
			}

			List<FSMTransition> nextEdges = transitionsMap.get(edgeSourceName);
			if (nextEdges == null) {
				nextEdges = new ArrayList<FSMTransition>();
				transitionsMap.put(edgeSourceName, nextEdges);
			}
			
			nextEdges.add(transition);
		}

		// If every transition starts from "[ ANY STATE ]" there is no state arm to print, so there
		// is no input.
		if (transitionsMap.isEmpty())
			return null;

		boolean isLanguageVhdl = languageKind == LanguageKind.VHDL;

		StringBuilder text = new StringBuilder();

		String commentPrefix;
		commentPrefix = isLanguageVhdl ? 
				VHDL_COMMENT: VLOG_COMMENT;
		
		// header captures the builder text so far; its length sets the highlighted header range at
		// the end.
		String header = text.append(commentPrefix).append(SPACE).append("FSM transitions").append(NEWLINE).toString();
		// When loopbacks are hidden, a note line is added and header is captured again so it
		// includes the note.
		if (!showLoopbackTransitions)
			header = text.append(commentPrefix).append(SPACE).append("Note: ")
					.append(DFSMActionMessages.explicitLoopbackNotShow).append(NEWLINE).toString();
		
		// The next-state variable is first assigned an all-unknown default, in VHDL or Verilog
		// syntax.
		if (isLanguageVhdl)
			text.append(edgeSwitchLabel).append(" <= ").append("(others => 'X');").append(NEWLINE);
		else
			text.append(edgeSwitchLabel).append(" = ").append("'{default:1'bx};").append(NEWLINE);

		text.append(NEWLINE);

		// Opens "case state is" for VHDL or "case (state)" for Verilog.
		if (isLanguageVhdl)
			text.append("case").append(SPACE).append(stateSwitchLabel).append(SPACE)
					.append("is");
		else
			text.append("case").append(" (").append(
					stateSwitchLabel).append(")");

		text.append(NEWLINE);

		for (Map.Entry<String, List<FSMTransition>> entry : transitionsMap.entrySet()) {

			text.append(NEWLINE);

			String stateName = entry.getKey();
			// Each source state becomes an arm: "when S0 =>" in VHDL, "S0 :" in Verilog.
			if (isLanguageVhdl)
				text.append("when").append(SPACE).append(stateName).append(SPACE).append("=>").append(SPACE)
						.append(NEWLINE);
			else
				text.append(stateName).append(SPACE).append(":").append(SPACE).append(NEWLINE);

			List<FSMTransition> stateInstances = entry.getValue();
			// Any-state transitions are added to each state's list, so their conditions appear in
			// every arm.
			if (!anyStateTransitions.isEmpty()) {

				// A copy is made so that adding any-state transitions never changes the lists
				// stored in the map.
				stateInstances = stateInstances.isEmpty() ? new ArrayList<FSMTransition>() : new ArrayList<FSMTransition>(
						stateInstances);
				stateInstances.addAll(anyStateTransitions);
			}

			// Each condition of a transition becomes its own pair, so a transition with two
			// conditions yields two branches.
			List<CTPair> matches = new ArrayList<CTPair>(stateInstances.size());
			for (FSMTransition transition : stateInstances) {

				List<IFSMCondition> conditions = transition.getInput().getConditions();
				if (conditions == null)
					continue;
				
				for (IFSMCondition condition : conditions) {
					
					// Only concrete FSMCondition objects carry a formula; other condition kinds
					// are skipped.
					if (!(condition instanceof FSMCondition))
						continue;
					
					matches.add(new CTPair((FSMCondition) condition, transition));
				}
			}
			
			// Pairs from all transitions of the arm are sorted together by source offset, so the
			// if/else chain follows source order.
			Collections.sort(matches, CONDITION_PAIR_ORDER);
			appendConditions(matches, text, NEWLINE, languageKind);
			
			// For VHDL the last character, the newline after the final branch, is removed and
			// replaced by a newline plus "\tend if;".
			if (isLanguageVhdl)
				text.deleteCharAt(text.length() - 1)
						.append(NEWLINE)
						.append("\t")
						.append("end if;")
						.append(NEWLINE);
		}

		text.append(NEWLINE);
		if (isLanguageVhdl)
			text.append("end case;");
		else
			text.append("endcase");

		// Every line is padded to the width of the first non-blank line, which here is the header
		// line.
		String resString = alignTabs(text.toString(), project, false);
		
		InspectViewInput result = new InspectViewInput(resString);
		// Only the header comment (and note) is highlighted; the case text is not linked to any
		// source.
		result.addTextPosition(new DVTPosition(0, header.length()));
		
		return result;
	}

	/**
	 * Provides text for given transition-conditions
	 * 
	 * @param pairs
	 * @param text
	 */
	private void appendConditions(
			List<CTPair> pairs, 
			StringBuilder text, 
			String lineSep, 
			LanguageKind languageKind) {

		// The first pair opens with "if" and all later pairs of the arm continue with "else if" or
		// "elsif", whichever transition they come from.
		for (int i = 0; i < pairs.size(); i++) {

			CTPair next = pairs.get(i);
			
			// The assignment target is the transition's label and the value is the target state
			// name, e.g. "next = S1;".
			String line = conditionLine(
					next.condition,
					i == 0,
					next.transition.getLabel(),
					next.transition.getTarget().getName(),
					"\t",
					lineSep,
					languageKind);
			
			text.append(line);
			text.append(lineSep);
		}
	}

	/**
	 * Returns the text of the given transition condition, followed by the
	 * assignment of the given value to the given target.
	 */
	private String conditionLine(
			IFSMCondition condition,
			boolean firstCondition,
			String target,
			String value,
			String indent,
			String lineSep,
			LanguageKind languageKind) {
		
		// Non-FSMCondition conditions produce no text.
		if (!(condition instanceof FSMCondition))
			return "";
		
		boolean isLanguageVhdl = languageKind == LanguageKind.VHDL;
		
		StringBuilder text = new StringBuilder();
		
		LFFormula formula = ((FSMCondition) condition).getFormula();
		// Empty and filtered formulas count as no condition: the first one becomes a bare
		// assignment, later ones an "else" branch.
		boolean brittle = (formula == LFFormula.EMPTY_FORMULA) || 
				(formula == LFFormula.FILTERED_FORMULA);
		
		// Example for VHDL, indent "\t", not the first: "\telsif (a && b) then\n\t\tnext <= S2;".
		if (!brittle) {
			
			text.append(indent);
			
			if (isLanguageVhdl)
				text.append(firstCondition ? "if" : "elsif").append(SPACE);
			else
				text.append(firstCondition ? "if" : "else if").append(SPACE);
			
			String conditionText = formula.toString();
			
			// Parentheses are added only when the formula text doesn't already start with "(", so
			// "(a)" isn't wrapped twice.
			if (!conditionText.startsWith("("))
				text.append("(");
			
			text.append(conditionText);

			if (!conditionText.startsWith("("))
				text.append(")");

			if (isLanguageVhdl)
				text.append(SPACE).append("then");

			text.append(lineSep);

			text.append(indent);
			
		} else if (!firstCondition) { // default action
			
			// A condition-less branch after others becomes a default "else" branch.
			text.append(indent);
			text.append("else").append(SPACE).append(lineSep);
			text.append(indent);
		}
		
		// The assignment always gets one tab more than the indent, placing it inside the branch.
		text.append("\t").append(target);
		text.append(isLanguageVhdl ? " <= " : " = ");
		text.append(value);
		text.append(";");

		return text.toString();
	}

	/**
	 * Builds content for the 'Source Inspect' view for the given single
	 * transition
	 */
	public InspectViewInput singleTransitionInput(FSMTransition transition,
			List<InspectViewGoToInfo> goToInfos, IProject project,
			LanguageKind languageKind) {

		// Conditions and go-to infos are paired by index, so their counts must match; otherwise
		// there is no input.
		List<IFSMCondition> conditions = transition.getInput().getConditions();
		if ((conditions == null) || (goToInfos == null) || (conditions.size() != goToInfos.size()))
			return null;

		InspectViewInput result;
		result = new InspectViewInput("", DVTDocumentCommon.getLineSeparatorForProject(project));

		// Each condition becomes a block appended at the current text length, so each block's
		// links point into the combined text.
		for (int i = 0; i < conditions.size(); i++) {

			IFSMCondition condition = conditions.get(i);
			result.appendInput(conditionInput(project, condition,
					transition.getLabel(), transition.getTarget().getName(),
					goToInfos.get(i), result.getTextLength(), languageKind));
		}

		return result;
	}

	/**
	 * Returns the input for a single transition condition, preceded by its file header.
	 */
	private InspectViewInput conditionInput(
			IProject project,
			IFSMCondition condition,
			String label,
			String value,
			InspectViewGoToInfo inspectViewGoToInfo,
			int offset,
			LanguageKind languageKind) {

		// Without a go-to info or a resolvable file, the condition has no block.
		GoToInfo goToInfo = inspectViewGoToInfo.getGoToInfo();
		if (goToInfo == null)
			return null;

		IFile file = DVTFileUtils.getInstance().getFile(project, goToInfo.filePath);
		if (file == null)
			return null;

		if (!(condition instanceof FSMCondition))
			return null;
		
		String lineSep = DVTDocumentCommon.getLineSeparatorForProject(project);
		
		// Every single condition is rendered as a first condition, so it starts with "if" and has
		// no indent.
		String conditionSnippet = conditionLine(
				condition,
				true,
				label,
				value,
				"",
				lineSep,
				languageKind);
		
		// VHDL blocks are closed with "end if;" on their own line.
		if (languageKind == LanguageKind.VHDL)
			conditionSnippet = conditionSnippet + lineSep + "end if;";

		String languageComment = languageCommentPrefix(goToInfo.languageKind);
		String fileHeader = fileHeader(project, "", file, languageComment, goToInfo.line);

		String result = alignTabs(fileHeader + conditionSnippet, project, true);
		InspectViewInput input = new InspectViewInput(result);

		Position[] filePositions = filePositions(offset, fileHeader, file, goToInfo.line);
		if (filePositions != null) {
			input.addTextPosition(filePositions[0]);
			input.addInspectPosition((InspectViewPosition) filePositions[1]);
		}

		// Both ends start at the header's line count, the index of the first condition line.
		int firstLine = fileHeader.split(NEWLINE).length,
				lastLine = fileHeader.split(NEWLINE).length;

	// A real formula adds the "if" line and the assignment line, so the highlight covers two more
	// lines.
	LFFormula formula = ((FSMCondition) condition).getFormula();
	if ((formula != LFFormula.EMPTY_FORMULA) && (formula != LFFormula.FILTERED_FORMULA))
		lastLine += 2; // decorated

		Document doc = new Document(result);

		input.addSelectionPositions(linePositionsWithOffset(doc, firstLine, lastLine, offset));
		// The gutter shows just the condition's source line number, after blank rows for the
		// header.
		input.setLineCount(digitCount(goToInfo.line));
		// An extra NEWLINE after the single number gives the gutter one more row than the numbers
		// alone.
		String lines = lineNumbers(goToInfo.line, goToInfo.line, true, fileHeader);
		input.setLines(lines + NEWLINE);

		// Condition blocks never request trailing padding.
		input.setTrailingPadding(false);
		
		return input;
	}
	
	/**
	 * Returns the list of registered contributors.
	 */
	protected abstract List<IInspectViewInputContributor> getInputContributors();
	
	/**
	 * Used by fieldInput in the editor case to pass the current text editor to value and
	 * instance-path lookups.
	 */
	public abstract IEditorPart getActiveEditor();
	
	/**
	 * Label line placed above the first declaration of an element in buildInputAt.
	 */
	protected abstract String elementLabel(IProject project, IRfNamedElement element,
            ElementPath elementPath);
	
	/**
	 * Label line above a snippet; returning null leaves the snippet without a label line.
	 */
	protected abstract String infoLabel(IProject project, GoToInfo selGoToInfo, ElementPath selElementPath);
	
	/**
	 * Pairs one condition with the transition it belongs to, so conditions from several
	 * transitions can be sorted together and still know their label and target.
	 */
	private static class CTPair {
		
		FSMCondition condition; FSMTransition transition;
		
		public CTPair(FSMCondition condition, FSMTransition transition) {
			
			this.condition = condition;
			this.transition = transition;
		}
		
	}
	
}
