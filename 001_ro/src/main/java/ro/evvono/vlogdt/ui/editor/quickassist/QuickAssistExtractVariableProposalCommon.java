/*
 * Builds the text change for an extract-variable quick assist. It inserts a declaration of the
 * chosen type near the enclosing block, inserts an assignment of the selected expression before
 * the earliest expression that uses it, and replaces the selection (or every matching region) with
 * the new name. computeStatus drives the flow: it resolves the target scope, derives the
 * declaration offset through the field-def, action-block and subclass adjustments, then places the
 * assignment with a HID visitor and an outward scope walk. When the target is an action block
 * without begin/fork, a begin is opened after the block header and an end is added after the
 * block. createLinkedPositions depends on the offsets, flag and change that computeStatus fills
 * in, so it must run afterwards.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistExtractVariableProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssertExpectDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtilsBase;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.quickassist.util.QuickAssistIfLoopCaseHidVisitor;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Subclasses supply the indent, the trailer after the declaration and a last adjustment of the
 * declaration offset; the rest of the edit logic is shared here.
 */
public abstract class QuickAssistExtractVariableProposalCommon extends DVTAbstractQuickAssistExtractVariableProposal {
	// variable type
	private TypeName typeName;

	/**
	 * Scope given by the caller; it becomes the target scope when only the selection is replaced.
	 */
	private RfDefElement anchorElement;
	/**
	 * Scope the edits are computed for. resolveTarget sets it, and resolveTargetElement may
	 * replace it with its enclosing declaration, so it is only meaningful after computeStatus has
	 * resolved it.
	 */
	private RfDefElement targetElement;
	/**
	 * Element passed in as resource; it decides whether the constructor rule applies and bounds
	 * the search for a super call.
	 */
	private RfDefElement enclosingElement;

	/**
	 * Where the assignment goes. It starts at Integer.MAX_VALUE so that any containing expression
	 * the visitor finds lowers it; if nothing is found it keeps that sentinel.
	 */
	protected int insertOffset;

	protected QuickAssistExtractVariableProposalCommon(
			TypeName typeName, RfDefElement resource, int offset, int end, RfDefElement anchorElement,
			List<IRegion> matchingOccurrences, String label, boolean replaceAllOccurrences, IFile file) {
		// The label shown for the proposal gets a suffix when every occurrence will be replaced.
		expression = label + (replaceAllOccurrences ? " (replace all occurrences)" : "");
		this.replaceAllOccurrences = replaceAllOccurrences;
		this.file = file;
		this.startOffset = offset;
		this.endOffset = end;
		this.anchorElement = anchorElement;
		this.regions = matchingOccurrences;
		this.typeName = typeName;
		this.enclosingElement = resource;
		insertOffset = Integer.MAX_VALUE;
		linkedModeModel = new LinkedModeModel();
	}

	protected abstract void appendTrailer(StringBuilder builder);

	protected abstract void appendIndent(StringBuilder builder, String indent);

	/**
	 * Last hook applied to the declaration offset after the field-def and action-block
	 * adjustments; computeStatus propagates whatever it throws.
	 */
	protected abstract int adjustOffset(int offset) throws Exception;

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// create a new File change
		textChange = new VlogTextFileChange(file.getProjectRelativePath().toOSString(), file);
		// A MultiTextEdit root lets the declaration, assignment, replacement and optional end
		// edits all be added as siblings of one change.
		textChange.setEdit(new MultiTextEdit());

		// find where the action applies
		IRfDefElement candidate = resolveTargetElement();
		// With no resolved scope no edit is built and the proposal reports an error.
		if (candidate == null) {
			return CreateChangeStatus.ERROR;
		}

		// The field-def adjustment runs first and its result feeds the action-block adjustment.
		// Each one returns its input unchanged when the candidate is not of its kind, except that
		// a field def yields its own end offset.
		int insertPosition = adjustOffset(
				adjustForActionBlockDef(candidate, adjustForFieldDef(candidate, candidate.getStartOffset())));

		// get the selection content
		String content = VlogQuickAssistUtil.stripOuterParentheses(
				triggerDocument.get(startOffset, endOffset - startOffset));

		// Prepare declaration text
		String typeText = typeName.getName();
		// The suffix is appended right after the name; the range text goes between type and name
		// only when it is non-empty.
		String suffix = typeName.getSuffix();
		String modifier = typeName.getRange();

		// find the indent level
		String indent = DVTDocumentUtils.getLineIndent(candidate.getStartOffset(), triggerDocument);

		StringBuilder changeText = new StringBuilder();

		String oneTab = DVTDocumentUtils.getIndentUnit(editor, VlogPlugin.getInstance().getLspPreferences());

		// For a target block without begin/fork, the declaration is placed after the block header
		// behind a new begin, one indent unit deeper than the header line.
		boolean appendedBlock = canWrapInBlock(targetElement);
		if (appendedBlock) {
			insertPosition = findAfterBlockHeader();
			indent += oneTab;
			changeText.append(" begin" + lineSeparator + indent);
		}

		// identify the indent
		if (!(candidate instanceof RfField) && !(candidate instanceof RfFieldDef) && !appendedBlock) {
			// Declarations that land in a block body get one extra indent unit; field declarations
			// keep the line indent of the candidate.
			indent += oneTab;
		}
		if (!appendedBlock) {
			appendIndent(changeText, indent);
		}

		// Declaration
		changeText.append(typeText).append(" ");
		if (!modifier.isEmpty()) {
			changeText.append(modifier).append(" ");
		}

		String name = "var_name";
		if (enabled) {
			name = nameTemplate;
		}
		// For example, type int with an empty range, an empty suffix and the default name produces
		// "int var_name;" after the subclass indent.
		changeText.append(name).append(suffix).append(";");

		if (!appendedBlock) {
			appendTrailer(changeText);
		}
		// The linked region covers the type text so it can be edited afterwards. For example,
		// changeText "  int var_name;" inserted at 200 gives linkedOffset 202 and linkedLength 3.
		linkedOffset = insertPosition + changeText.toString().indexOf(typeText);
		linkedLength = typeText.length();
		int nameOffset = changeText.toString().indexOf(name);

		DVTQuickAssistUtil.applyFileEdit(textChange, insertPosition, changeText.length(), changeText.toString(),
				nameOffset, DVTQuickAssistUtil.FileEditType.INSERT, name);

		// The assignment is framed by line separators, and the indent of the line at insertOffset
		// is appended below, so the code that followed insertOffset keeps its own line and
		// indentation.
		changeText = new StringBuilder();
		// Assignment
		changeText.append(lineSeparator).append(indent).append(name).append(" = ").append(content).append(";").append(
				lineSeparator);

		// range used to find where the assignment goes
		int start = startOffset;
		int end = endOffset;

		// when replacing all occurrences, use the earliest one
		if (replaceAllOccurrences) {
			// Only regions earlier than the current start replace it, so start and end end up on
			// the earliest occurrence. For example, a selection at 300 with regions at 250 and 310
			// gives start 250 and end 250 plus that region's length.
			for (IRegion reg : regions) {
				if (reg.getOffset() < start) {
					start = reg.getOffset();
					end = reg.getOffset() + reg.getLength();
				}
			}
		}

		// find the earliest offset where the assignment can be inserted
		targetElement.getNamedElement().visitHidObject(targetElement.getRfProject(), new LocalHidVisitor(start, end,
				insertPosition));

		// Either -1 or the untouched sentinel means no containing expression was found. The
		// declaration position is used then, or, inside a constructor, the point just after the
		// super call's semicolon when one is found.
		if (insertOffset == -1 || insertOffset == Integer.MAX_VALUE) {
			insertOffset = insertPosition;

			if (isInConstructor()) {
				insertOffset = findSuperCallOffset();
				if (insertOffset == -1) {
					insertOffset = insertPosition;
				}
			}
		}
		// Lifts the assignment out of nested assert/expect or action-block scopes so that it sits
		// directly in the target scope.
		updateInsertOffsetFromScope();

		// add the assignment
		changeText.append(DVTDocumentUtils.getLineIndent(insertOffset, triggerDocument));
		int nameOffsetInAssignment = changeText.toString().indexOf(name);

		// The assignment's start position comes from the visitor and the scope walk, independent
		// of the declaration's position.
		DVTQuickAssistUtil.applyFileEdit(textChange, insertOffset, changeText.length(), changeText.toString(),
				nameOffsetInAssignment, DVTQuickAssistUtil.FileEditType.INSERT, name);

		// add the replacement edit
		if (replaceAllOccurrences) {
			// Each matching region is replaced by the bare name; the declaration and assignment
			// edits above are separate siblings.
			for (IRegion reg : regions) {
				DVTQuickAssistUtil.applyFileEdit(textChange, reg.getOffset(), reg.getLength(), name, 0,
						DVTQuickAssistUtil.FileEditType.REPLACE, name);
			}
		} else {// we don't have regions, proceed with the selection
			// Without replace-all, only the original selection is replaced.
			int offset = startOffset;
			int length = endOffset - startOffset;
			DVTQuickAssistUtil.applyFileEdit(textChange, offset, length, name, 0,
					DVTQuickAssistUtil.FileEditType.REPLACE, name);
		}

		if (appendedBlock) {

			// The closing end drops the extra indent unit added for the body, so it lines up with
			// the block header line, and it is inserted at the target block's end offset.
			String endContent = lineSeparator + indent.substring(0, indent.length() - oneTab.length()) + "end" + lineSeparator;

			InsertEdit insertEdit = new InsertEdit(targetElement.getEndOffset(), endContent);

			textChange.addEdit(insertEdit);
		}

		// Marks the change as built; createLinkedPositions hands this flag to the linked position
		// provider.
		changeCreated = true;
		return CreateChangeStatus.OK;
	}

	/**
	 * A field def defaults to its end offset, so the variable follows the field. When the
	 * selection starts inside the field def, for example in its initializer, the result is instead
	 * the line-separator position that indexOfTokenSimple reports between the target start and the
	 * field's type offset.
	 */
	private int adjustForFieldDef(IRfDefElement candidate, int currentOffset) {

		if (!(candidate instanceof RfFieldDef)) {
			return currentOffset;
		}
		int result = candidate.getEndOffset();

		// The bounds are inclusive: a selection starting exactly at either end counts as inside.
		boolean insideField = startOffset >= candidate.getStartOffset()
				&& startOffset <= candidate.getEndOffset();
		if (!insideField) {
			return result;
		}

		DataType fieldTypeName = ((RfFieldDef) candidate).getDataType(candidate.getNamedElement());

		if (fieldTypeName == null) {
			return result;
		}
		int fieldTypeOffset = 0;

		// A package-scoped type starts at its package prefix, so that offset is used instead of
		// the bare type name's offset.
		if (fieldTypeName.getPackageScope() != null) {
			fieldTypeOffset = fieldTypeName.getPackageScope().getOffset();
		} else {
			fieldTypeOffset = fieldTypeName.getOffset();
		}

		return VlogQuickFixUtil.getInstance().indexOfTokenSimple(triggerDocument, lineSeparator, targetElement
				.getStartOffset(), fieldTypeOffset, true);
	}

	/**
	 * Qualifier filter passed to getHidOperators to pick out the event-control operators of a
	 * block.
	 */
	public static final HidOperatorQualifier[] eventControlQualifiers = new HidOperatorQualifier[] {
			HidOperatorQualifier.IS_EVENT_CONTROL };

	/**
	 * Only always blocks with event control are affected. When the selection follows the last
	 * event control, the offset moves to the end of a begin found between that control and the
	 * selection, or to the control's close boundary if findTokenEnd returns startOffset (no begin
	 * found).
	 */
	private int adjustForActionBlockDef(IRfDefElement candidate, int currentOffset) {
		if (!(candidate instanceof RfActionBlockDef)) {
			return currentOffset;
		}
		RfActionBlockDef defElement = (RfActionBlockDef) candidate;
		RfNamedElement maker = defElement.getNamedElement();
		if (!(maker instanceof RfActionBlock) || !((RfActionBlock) maker).isAlways()) {
			return currentOffset;
		}
		// look for event control
		List list = maker.getHidOperators(eventControlQualifiers, false, false);
		if (list == null || list.isEmpty()) {
			return currentOffset;
		}
		// get the offset after the last operator
		int lastOffset = ((IHidOperator) list.get(list.size() - 1)).getOccurrence().getCloseBoundary();
		// this variable must be after that
		if (lastOffset >= startOffset) {
			// A selection that starts at or before the end of the event control leaves the offset
			// unchanged.
			return currentOffset;
		}
		// move after the begin
		int newOffset = VlogQuickFixUtil.getInstance().findTokenEnd(triggerDocument, "begin", lastOffset, startOffset,
				false);
		// if begin is not found, use the end of the event control
		if (newOffset == startOffset) {
			return lastOffset;
		}
		return newOffset;
	}

	/**
	 * Walks outward from the scope at insertOffset until it reaches targetElement. Each
	 * assert/expect or action-block scope on the way moves insertOffset to that construct's start
	 * (its keyword offset for action blocks without reparse info). Any other scope kind, a failed
	 * lookup or a null named element ends the walk and keeps the last offset.
	 */
	private void updateInsertOffsetFromScope() {
		RfWNamedElementAndScope namedElementAndScope = RfUtils.findElementAndScope(targetElement.getRfProject(), editor,
				triggerDocument, insertOffset);
		if (namedElementAndScope == null) {
			return;
		}
		Object scope = namedElementAndScope.getScope();
		while (scope != null && !scope.equals(targetElement)) {

			// analyse this scope
			if ((scope instanceof RfAssertExpectDef)
					|| ((scope instanceof RfActionBlockDef)
							&& (((RfActionBlockDef) scope).getNamedElement() instanceof RfActionBlock))) {
				RfNamedElement namedElement = ((RfDefElement) scope).getNamedElement();
				if (namedElement == null) {
					return;
				}
				if (scope instanceof RfActionBlockDef && ((RfActionBlockDef) scope).getReparseInfo() != null) {
					insertOffset = ((RfActionBlockDef) scope).getStartOffset();
				} else if (namedElement instanceof RfActionBlock) {
					insertOffset = VlogQuickFixUtil.getInstance().findBlockKeywordOffset((RfActionBlock) namedElement,
							triggerDocument);
				} else {
					insertOffset = ((IRfDefElement) scope).getStartOffset();
				}
				// Steps to the enclosing scope, mapping named elements to their declaration so
				// that the equals test against targetElement, a def element, can match.
				scope = namedElement.getEnclosingScope();
				if (scope instanceof RfNamedElement) {
					scope = ((RfNamedElement) scope).getDeclaration();
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Visits every HID object of the target element, since visit always returns true. Among all
	 * objects that contain the selection it keeps the smallest start, taken from their root
	 * ancestors; for example, containing expressions starting at 120 and 80 leave insertOffset at
	 * 80.
	 */
	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {
		/**
		 * This visitor processes the HID tree, looking for the best place to put the variable
		 * declaration, going from top to bottom.
		 **/
		int selectionStart;
		int selectionEnd;
		/**
		 * Lower bound for the backward token searches; computeStatus passes the declaration
		 * offset, so those searches stay at or after the declaration.
		 */
		private int limitOffset;

		public LocalHidVisitor(int selectionStart, int selectionEnd, int limitOffset) {
			this.selectionStart = selectionStart;
			this.selectionEnd = selectionEnd;
			this.limitOffset = limitOffset;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// get the top most parent of the current occurrence
			IHid ancestorHid = findAncestorHid(obj);

			HidOccurrence currentOccurence = HidUtils.getOccurrence(obj);

			// The start comes from the root ancestor's occurrence, where the whole expression
			// begins, while the end comes from the object itself.
			int currentStartOffset = HidUtils.getStartOffset(
					ancestorHid != null ? HidUtils.getOccurrence(ancestorHid) : currentOccurence);
			int currentEndOffset = HidUtils.getEndOffset(obj, HidUtils.getStartOffset(currentOccurence),
					currentOccurence);

			// true if current subtree contains the selected text.
			boolean contains = currentStartOffset <= selectionStart && currentEndOffset >= selectionEnd;

			// For a call, containment is judged on the span from the first argument's start to the
			// last argument's end rather than on the call's own range. Calls without arguments are
			// skipped, and operator adjustments never apply here.
			if (obj instanceof RfHidAccessArgs) {// method call: only the argument range matters
				List argsList = ((RfHidAccessArgs) obj).getArgumentValues();
				if (argsList == null || argsList.isEmpty()) {
					return true;
				}
				IHidObject firstObject = (IHidObject) argsList.get(0);
				int argListStart = HidUtils.getStartOffset(HidUtils.getOccurrence(firstObject));
				IHidObject lastObject = (IHidObject) argsList.get(argsList.size() - 1);
				HidOccurrence lastObjOccurence = HidUtils.getOccurrence(lastObject);
				int argListEnd = HidUtils.getEndOffset(lastObject, HidUtils.getStartOffset(lastObjOccurence),
						lastObjOccurence);
				contains = argListStart <= selectionStart && argListEnd >= selectionEnd;
				// if selection is in args, update the offset
				if (contains && currentStartOffset < insertOffset) {
					insertOffset = currentStartOffset;
				}
				return true;
			}

			if (!contains) {// selection is outside this subtree
				return true;
			}

			// Operators can pull the offset earlier: a declaration assignment moves it to the
			// declared field's type, a procedural continuous assign to its assign keyword, and an
			// action-block condition to its operator token.
			if (obj instanceof RfHidOperator) {
				if (((RfHidOperator) obj).hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
					// this variable must be declared before this field
					currentStartOffset = adjustToDeclarationType(currentStartOffset);
				} else if (((RfHidOperator) obj).hasOccurrence(HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN)) {
					// this variable must be declared before the assignment word
					currentStartOffset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(triggerDocument, "assign",
							limitOffset, currentStartOffset, false);
				} else if (((RfHidOperator) obj).isActionBlockCondition()) {
					// this variable must be declared before the condition
					currentStartOffset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(triggerDocument,
							((RfHidOperator) obj).getOperatorText(), limitOffset, currentStartOffset, false);
				}
			}

			// keep the earliest offset
			if (currentStartOffset < insertOffset) {
				insertOffset = currentStartOffset;
			}
			return true;
		}

		/**
		 * Returns the offset of the type of the field declared at the given offset (its package
		 * prefix when scoped). It returns the input unchanged when the element there is not a
		 * field or has no type.
		 */
		private int adjustToDeclarationType(int offset) {
			RfWNamedElementAndScope namedScope = RfUtils.findElementAndScope(targetElement.getRfProject(), editor,
					triggerDocument, offset);

			RfNamedElement namedElement = namedScope.getRfNamedElement();
			if (!(namedElement instanceof RfField)) {
				return offset;
			}
			DataType fieldTypeName = ((RfField) namedElement).getDataType();

			if (fieldTypeName == null) {
				return offset;
			}
			if (fieldTypeName.getPackageScope() != null) {
				return fieldTypeName.getPackageScope().getOffset();
			} else {
				return fieldTypeName.getOffset();
			}
		}

		/**
		 * Returns the root of obj's HID chain. A Hid answers directly; other kinds walk parent
		 * links. It returns null when there is no HID or no parent, and visit then falls back to
		 * obj's own occurrence.
		 */
		private IHid findAncestorHid(IHidObject obj) {
			IHid hid = HidUtils.getHidFrom(obj);
			if (hid instanceof Hid) {
				return ((Hid) hid).getAncestorHid();
			}
			IHid top = hid != null && hid.getParentHid() != null ? hid.getParentHid() : null;
			while (top != null && top.getParentHid() != null) {
				top = top.getParentHid();
			}
			return top;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

	}

	/**
	 * Looks for a super reference strictly inside the enclosing element's range and returns the
	 * scanner offset just past the next semicolon in the default partition. It returns -1 when
	 * there is no HID holder or no such reference.
	 */
	private int findSuperCallOffset() throws BadLocationException, BadPartitioningException {
		// A mutable holder the anonymous visitor can write to, since captured locals must be
		// effectively final.
		AtomicInteger result = new AtomicInteger(-1);
		RfHidHolder hidHolder = enclosingElement.getNamedElement().getHidHolder();
		if (hidHolder == null) {
			return -1;
		}

		hidHolder.visitHidObject(null, new RfHidVisitor() {

			// Non-super HIDs return true, so the visit descends into them; a super HID stops
			// descent below it whether or not it is in range.
			public boolean checkSuperHid(RfHid hid) {
				if ("super".equals(hid.getName())) {
					HidOccurrence occurrence = hid.getOccurrence();
					if (occurrence != null) {
						int start = occurrence.getOffset();
						if (enclosingElement.getStartOffset() < start && start < enclosingElement.getEndOffset()) {
							result.set(start);
							return false;
						}
					}

				} else {
					return true;
				}
				return false;// don't recurse
			}

			@Override
			public boolean visit(IHidObject obj) {
				return checkSuperHid((RfHid) obj);
			}
		});
		if (result.get() == -1) {
			return -1;
		}

		// advance to the first ';' outside comments and strings
		DVTCharacterScanner scnr = new DVTCharacterScanner(100, triggerDocument, result.get(), true);
		// read advances the scanner, so the partition lookup uses getOffset()-1, the character
		// just read. The loop stops past the semicolon or at the end of the scan.
		int c = -1;
		while ((c = scnr.read()) != -1) {
			String partitionContentType = ((IDocumentExtension3) triggerDocument).getContentType(
					"__vlog_partitioning", scnr.getOffset() - 1, false);
			if ("__dftl_partition_content_type".equals(partitionContentType) && (char) c == ';') {
				break;
			}
		}
		return scnr.getOffset();

	}

	/**
	 * Returns where begin is inserted for a for, foreach or event-controlled always block. It
	 * scans from the block start for the header's opening bracket and advances by the length of
	 * the region the editor's pair matcher returns; for example, a scan result of 40 and a matched
	 * region of length 12 give 52. Other blocks return the block start.
	 */
	private int findAfterBlockHeader() throws BadLocationException, BadPartitioningException {

		int start = ((RfActionBlockDef) targetElement).getStartOffset();
		if (!(targetElement instanceof RfActionBlockDef)) {
			return start;
		}
		// Character.MAX_VALUE marks that no header bracket applies.
		int keyword = Character.MAX_VALUE;
		if (((RfActionBlock) targetElement.getNamedElement())
				.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FOR)) {
			keyword = '(';
		} else if (((RfActionBlock) targetElement.getNamedElement())
				.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FOREACH)) {
			keyword = '[';
		} else if (((RfActionBlock) targetElement.getNamedElement())
				.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS)) {
			List hids = ((RfActionBlock) targetElement.getNamedElement()).getHidOperators(eventControlQualifiers,
					false, false);
			if (hids != null && !hids.isEmpty()) {
				keyword = '(';
			}
		}

		if (keyword == Character.MAX_VALUE) {
			return start;
		}

		int result = DVTDocumentUtils.scanForChar((char) keyword, start, true, 100, triggerDocument,
				"__vlog_partitioning");
		IRegion match = editor.getCharacterPairMatcher().match(triggerDocument, result);
		if (match != null) {
			result += match.getLength();
		}
		return result;
	}

	/**
	 * Resolves the declaration the edits work in. wrap is set for case blocks, always blocks with
	 * nested blocks or with the selection inside their event control, for/foreach blocks with
	 * nested blocks or a selection the if/loop/case visitor finds, labelled statements, and
	 * assert/expect. It then moves targetElement to its enclosing scope's declaration (unless it
	 * is a function) and resolves again there.
	 */
	private IRfDefElement resolveTargetElement() {
		IRfDefElement candidate = resolveTarget();
		if (candidate == null) {
			return null;
		}

		RfNamedElement maker = (RfNamedElement) candidate.getNamedElement();
		if (maker == null) {
			return null;
		}

		boolean wrap = false;

		if (!wrap && maker instanceof RfActionBlock && ((RfActionBlock) maker).isCase()) {
			wrap = true;
		}

		if (!wrap && maker instanceof RfActionBlock && ((RfActionBlock) maker).isAlways()) {
			List localMembers = maker.getLocalMembers(RfActionBlock.class);
			wrap = localMembers != null && !localMembers.isEmpty();
			List hids = maker.getHidOperators(eventControlQualifiers, false, false);
			if (hids != null && !hids.isEmpty()) {
				IHidOperator firstOp = (IHidOperator) hids.get(0);
				IHidOperator lastOp = (IHidOperator) hids.get(hids.size() - 1);
				int start = firstOp.getOccurrence().getOpenBoundary();
				int end = lastOp.getOccurrence().getCloseBoundary();
				if (start <= startOffset && end >= endOffset) {
					wrap = true;
				}
			}
		}

		// FOR FOREACH CASE
		if (!wrap && (maker instanceof RfActionBlock)
				&& (((RfActionBlock) maker).isForOrForeach() || ((RfActionBlock) maker).isCase())) {
			List localMembers = maker.getLocalMembers(RfActionBlock.class);
			wrap = localMembers != null && !localMembers.isEmpty();

			QuickAssistIfLoopCaseHidVisitor visitor = new QuickAssistIfLoopCaseHidVisitor(startOffset, endOffset);
			targetElement.getNamedElement().visitHidObject(null, visitor);
			if (visitor.getFound()) {
				wrap = true;
			}
		}

		if (!wrap && maker instanceof RfActionBlock && ((RfActionBlock) maker).isStatementLabel()) {
			wrap = true;
		}

		if (!wrap && (maker instanceof RfAssertExpect)) {
			wrap = true;
		}

		if (wrap) {
			if (!(targetElement.getNamedElement() instanceof RfFunction)) {
				targetElement = targetElement.getNamedElement().getEnclosingScope().getDeclaration();
			}
			candidate = VlogQuickFixUtil.getInstance().findDeclarationInScope(targetElement, file, startOffset);
		}

		return candidate;
	}

	/**
	 * True only for an action block without begin/fork that is a conditional, loop, case item or
	 * procedural block; computeStatus then wraps the inserted declaration in begin/end.
	 */
	private boolean canWrapInBlock(RfDefElement candidate) {
		if (!(candidate.getNamedElement() instanceof RfActionBlock)) {
			return false;
		}
		RfActionBlock block = (RfActionBlock) candidate.getNamedElement();
		if (block.hasBeginOrFork()) {
			return false;
		}

		if (!(block.isConditional() || block.isLoop() || block.isCaseItem() || block.isProceduralBlock())) {
			return false;
		}
		return true;
	}

	private RfDefElement findSelectedDefElement() {
		return (RfDefElement) RfUtilsBase.getCommonScope(editor, triggerDocument, regions);
	}

	/**
	 * Sets targetElement to the common scope of all matching regions when replacing all, otherwise
	 * to the anchor. It then returns the declaration found in that scope at the selection start,
	 * or null when there is no scope.
	 */
	private IRfDefElement resolveTarget() {
		if (replaceAllOccurrences) {
			targetElement = findSelectedDefElement();
		} else {
			targetElement = anchorElement;
		}

		if (targetElement == null) {
			return null;
		}

		return VlogQuickFixUtil.getInstance().findDeclarationInScope(targetElement, file, startOffset);
	}

	private boolean isInConstructor() {
		RfNamedElement namedElement = enclosingElement.getNamedElement();
		if (	(namedElement instanceof RfFunction) &&
				((RfFunction) namedElement).isConstructor()) {
			return true;
		}
		return false;
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

	/**
	 * Links the type text region and, for replace-all, every region the change recorded, then
	 * installs the exit policy.
	 */
	protected void createLinkedPositions() throws Exception {
		linkedPositionProvider = new DVTLinkedPositionProvider(
				editor, linkedModeModel, getCategory(), changeCreated, textChange);
		linkedPositionProvider.applyRegion(linkedOffset, linkedLength, triggerDocument);
		if (replaceAllOccurrences) {
			Collection result = textChange.getAllRegions();

			linkedPositionProvider.applyRegions(result, triggerDocument, -1);
		}
		linkedPositionProvider.insertExitPolicy(triggerDocument, null);
	}

}
