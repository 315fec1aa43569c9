/*
 * Builds a VHDL "extract variable" quick assist. computeStatus finds where the declaration goes
 * and assembles text of the form "VARIABLE name : type(ranges)". It queues that insert, then an
 * assignment of the selected expression, then edits that replace the selection, or every
 * occurrence, with the name. resolveElement must run first, because it sets selectionBased, and
 * both appendInsertPrefix and insertAssignment read that flag. The type and range offsets recorded
 * during computeStatus are turned into linked positions later by addLinkedPositions, so that
 * method depends on computeStatus having already filled textChange.
 */
package ro.evvono.vhdldt.ui.editor.quickfix;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistExtractVariableProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public abstract class QuickAssistExtractVariableProposalCommon extends DVTAbstractQuickAssistExtractVariableProposal {

	/**
	 * Filtered type name from TypeName; it is written after the colon and becomes the first linked
	 * position.
	 */
	private String variableType;
	/**
	 * Parallel arrays with one entry per range in TypeName.getRanges(): the document offset and
	 * length of each range inside the inserted declaration. They stay null when there are no
	 * ranges.
	 */
	private int[] occurrenceOffsets;
	private int[] occurrenceLengths;
	/**
	 * Passed to findDeclarationInRange as the start of the range searched for an enclosing
	 * declaration.
	 */
	private int elementOffset;
	/**
	 * Earliest offset among the selection and, when replacing all, every occurrence; for a
	 * selection at 120 with occurrences at 80 and 150 it becomes 80. The declaration search and
	 * the placement of the process assignment both use it.
	 */
	private int selectionStart;
	/** Set when no declaration encloses the selection, so the declaration goes before the scope's "begin". */
	private boolean selectionBased;

	private TypeName typeName;

	private RfDefElement proposalElement;

	protected QuickAssistExtractVariableProposalCommon(TypeName typeName, RfDefElement element, int offset, int length, List<IRegion> occurrences, String settingTxt, boolean replaceAll2, IFile file2,
			int elementOffset) {
		super();
		this.expression = settingTxt + (replaceAll2 ? " (replace all occurrences)" : "");
		this.replaceAllOccurrences = replaceAll2;
		this.file = file2;
		this.elementOffset = elementOffset;
		this.startOffset = offset;
		this.endOffset = length;
		this.regions = occurrences;

		selectionStart = this.startOffset;

		// Other occurrences only pull selectionStart earlier when all of them are replaced, so the
		// declaration and assignment land before the first use that will be rewritten.
		if (replaceAll2 && occurrences != null) {
			for(IRegion region : occurrences) {
				if (region.getOffset() < selectionStart) {
					selectionStart = region.getOffset();
				}
			}
		}

		this.typeName = typeName;
		this.variableType = typeName.getFilteredName();

		this.proposalElement = element;

		this.linkedModeModel = new LinkedModeModel();
	}

	/**
	 * Links the type text first, then each range, then, when all occurrences are replaced, every
	 * region textChange recorded; the exit policy is installed last.
	 */
	protected void addLinkedPositions(IDocument invocationDocument) throws Exception {
		this.linkedPositionProvider = new DVTLinkedPositionProvider(editor, linkedModeModel, getCategory(), changeCreated, textChange);

		linkedPositionProvider.applyRegion(this.linkedOffset, this.linkedLength, document);

		if (occurrenceLengths != null && occurrenceOffsets != null) {
			for(int i = 0; i < occurrenceLengths.length; i++) {
				linkedPositionProvider.applyRegion(occurrenceOffsets[i], occurrenceLengths[i], invocationDocument);
			}
		}

		if (!isSingleOccurrence()) {
			Collection markers = textChange.getAllRegions();
			linkedPositionProvider.applyRegions(markers, document, -1);
		}

		linkedPositionProvider.insertExitPolicy(document, null);
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// Must precede appendInsertPrefix, because it may set selectionBased as a side effect.
		IRfDefElement targetElement = resolveElement();

		String targetElementIndentation = DVTDocumentUtils.getLineIndent(targetElement.getStartOffset(), document);

		this.textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());

		StringBuilder insertedString = new StringBuilder();

		// A negative offset means no insertion point was found, such as a missing scope or
		// "begin"; the method returns ERROR before any edit is queued.
		int insertedStringOffset = appendInsertPrefix(insertedString, targetElement, targetElementIndentation);
		if (insertedStringOffset < 0) {
			return CreateChangeStatus.ERROR;
		}

		// The selected text spans startOffset to endOffset.
		String textToReplace = document.get(startOffset, endOffset - startOffset);
		if (textToReplace == null) {
			return CreateChangeStatus.ERROR;
		}

		String type = variableType;
		// The trailing space separates the keyword from the name; applyCapitalization may change
		// case but not length.
		String keyword = VhdlQuickFixUtil.getInstance().applyCapitalization("VARIABLE ", false);
		// When naming is not enabled the literal placeholder "var_name" is used; insertAssignment
		// applies the same rule, so both spellings match.
		String name = enabled ? nameTemplate : "var_name";

		StringBuilder newVariableString = new StringBuilder(insertedString);
		newVariableString.append(keyword);
		newVariableString.append(name).append(" : ");
		newVariableString.append(type);

		// Converts the type's index inside the built text into a document offset. With a
		// 4-character prefix, "VARIABLE " (9) and "var_name : " (11), the type starts at index 24.
		// lastIndexOf is used because the type is the last thing appended.
		linkedOffset = insertedStringOffset + newVariableString.toString().lastIndexOf(type);
		linkedLength = type.length();

		List<String> ranges = typeName.getRanges();
		if (ranges != null) {
			if (!ranges.isEmpty()) {
				newVariableString.append("(");

				// Each range's offset is taken before the range is appended, and ", " goes only
				// between ranges. Ranges "7 downto 0" and "3 downto 0" give "(7 downto 0, 3 downto
				// 0)".
				int offset = newVariableString.length();

				int size = ranges.size();

				occurrenceLengths = new int[size];
				occurrenceOffsets = new int[size];

				for(int i = 0; i < size; i++) {
					String range = ranges.get(i);

					occurrenceOffsets[i] = insertedStringOffset + offset;
					occurrenceLengths[i] = range.length();

					newVariableString.append(range).append(i == (size - 1) ? "" : ", ");

					offset = newVariableString.length();
				}

				newVariableString.append(")");
			}
		}

		// Only inside a process is the declaration closed here with ";" and a line break.
		// Elsewhere insertAssignment supplies " := expr;" to complete it.
		if (targetElement.getNamedElement() instanceof RfProcess) {
			newVariableString.append(";").append(lineSeparator).append(selectionBased ? targetElementIndentation : "");
		}

		// First index of the name within the inserted text, handed to applyFileEdit together with
		// the name.
		int valueOffset = newVariableString.toString().indexOf(name);
		DVTQuickAssistUtil.applyFileEdit(textChange, insertedStringOffset, newVariableString.length(), newVariableString.toString(), valueOffset, DVTQuickAssistUtil.FileEditType.INSERT, name);

		// The cast requires the target's named element to be an RfNamedElement.
		insertAssignment(targetElementIndentation, insertedStringOffset, textToReplace, (RfNamedElement) targetElement.getNamedElement());

		// With replace-all, each region captured in the constructor is replaced by the name.
		// Otherwise only startOffset to endOffset is replaced.
		if (replaceAllOccurrences) {
			for(IRegion region : regions) {
				DVTQuickAssistUtil.applyFileEdit(textChange, region.getOffset(), region.getLength(), name, 0, DVTQuickAssistUtil.FileEditType.REPLACE, name);
			}
		} else {
			DVTQuickAssistUtil.applyFileEdit(textChange, startOffset, endOffset - startOffset, name, 0, DVTQuickAssistUtil.FileEditType.REPLACE, name);
		}

		// Set only after every edit is queued; the early ERROR returns leave it unchanged.
		changeCreated = true;

		return CreateChangeStatus.OK;
	}

	/**
	 * Inside a process the assignment becomes its own statement at the start of the earliest edited
	 * line; otherwise it completes the declaration just inserted as an initial value.
	 */
	private void insertAssignment(String targetElementIndentation, int insertOffset, String textToReplace, RfNamedElement rfNamedElement) throws Exception {
		StringBuilder insertedString = new StringBuilder();

		int offset = insertOffset;
		// The process assignment is placed at the start of the line holding selectionStart and
		// copies that line's indentation.
		if (rfNamedElement instanceof RfProcess) {
			// inside a process the assignment goes at the start of the earliest edited line
			offset = document.getLineInformationOfOffset(this.selectionStart).getOffset();

			String indentation = DVTDocumentUtils.getLineIndent(offset, document);

			insertedString.append(indentation).append(enabled ? nameTemplate : "var_name");
			insertedString.append(" := ").append(textToReplace).append(";").append(DVTQuickFixUtil.LINE_SEPARATOR);
		} else {
			// Shares the declaration's insertion offset, with no name, so it serves as an
			// initializer for that declaration.
			insertedString.append(" := ").append(textToReplace).append(";");
			insertedString.append(DVTQuickFixUtil.LINE_SEPARATOR);
			insertedString.append(selectionBased ? targetElementIndentation : "");
		}

		InsertEdit assignmentStatement = new InsertEdit(offset, insertedString.toString());
		textChange.addEdit(assignmentStatement);
	}

	/**
	 * Returns the document offset where the declaration is inserted, or -1, and appends the
	 * leading line break and indentation to insertedString. With selectionBased the point is
	 * before the scope's "begin". If the selection lies between the target's start and its first
	 * ";", the point is the start of the target's line. If the selection lies after that ";", the
	 * point is just past it. A selection before the target keeps the target start and adds no
	 * prefix.
	 */
	private int appendInsertPrefix(StringBuilder insertedString, IRfDefElement targetElement, String targetElementIndentation) throws Exception {
		String indent = DVTDocumentUtils.getIndentUnit(editor, VhdlPlugin.getInstance().getLsStore());
		IRegion region = document.getLineInformationOfOffset(targetElement.getStartOffset());

		int insertedStringOffset = targetElement.getStartOffset();

		// Offset returned by scanning for the first ";" from the target's start, bounded by the
		// proposal element's end; the non-selection branches compare selectionStart against it.
		int endScOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ";", targetElement.getStartOffset(), proposalElement.getEndOffset(), false);

		if (selectionBased) {

			insertedStringOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, "begin", proposalElement.getStartOffset(), proposalElement.getEndOffset(), false);

			IRfScope scope = RfUtils.getRfScope(editor, document, insertedStringOffset);
			if (scope == null) {
				return -1;
			}

			RfNamedElement declarationScope = VhdlQuickFixUtil.getInstance().findEnclosingScopeOfTypes(proposalElement, RfProcess.class, RfFunction.class, RfTypeBody.class);
			if (declarationScope == null) {
				return -1;
			}

			// Moves to each later "begin" until the scope found there is the enclosing process,
			// function or type body. It fails when the scan runs out or passes the proposal end,
			// and a null scope stops the loop at the current offset.
			while((declarationScope.getDeclaration() != null) && (!declarationScope.getDeclaration().equals(scope))) {
				insertedStringOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, "begin", insertedStringOffset, proposalElement.getEndOffset(), false);
				if ((insertedStringOffset < 0) || (insertedStringOffset >= proposalElement.getEndOffset())) {
					return -1;
				}

				scope = RfUtils.getRfScope(editor, document, insertedStringOffset);
				if (scope == null) {
					break;
				}
			}

			if (insertedStringOffset < 0) {
				return -1;
			}

			// Subtracting five steps back from the offset the keyword scan returned to the start
			// of "begin".
			insertedStringOffset = insertedStringOffset - "begin".length();

			int line = document.getLineOfOffset(insertedStringOffset);
			int beginLineOffset = document.getLineOffset(line);

			String lineStr = document.get(beginLineOffset, insertedStringOffset - beginLineOffset);
			// When text precedes the insertion point on its line, a new line with one indent unit
			// is started first; on a blank line only the target's indentation is added.
			insertedString.append(lineStr.trim().isEmpty() ? "" : DVTQuickFixUtil.LINE_SEPARATOR + indent).append(targetElementIndentation);
		} else {
			// region is the line containing the target's start, so the declaration goes in front
			// of that whole line.
			if ((selectionStart >= insertedStringOffset) && (selectionStart <= endScOffset)) {
				insertedStringOffset = region.getOffset();

				int line = document.getLineOfOffset(insertedStringOffset);
				int beginLineOffset = document.getLineOffset(line);

				String lineStr = document.get(beginLineOffset, insertedStringOffset - beginLineOffset);
				insertedString.append(lineStr.trim().isEmpty() ? "" : DVTQuickFixUtil.LINE_SEPARATOR + indent).append(targetElementIndentation);
			} else if (selectionStart > endScOffset) {
				// The declaration goes right after the target's first ";" on a new line with the
				// target's indentation.
				insertedStringOffset = endScOffset;
				insertedString.append(DVTQuickFixUtil.LINE_SEPARATOR).append(targetElementIndentation);
			}
		}

		return insertedStringOffset;
	}

	/**
	 * Only the selection itself is replaced unless all occurrences are.
	 */
	private boolean isSingleOccurrence() {
		return !replaceAllOccurrences;
	}

	@NotNull
	private IRfDefElement resolveElement() {
		// When no declaration lies between elementOffset and selectionStart, the proposal element
		// itself is used and selectionBased becomes true; nothing here sets it back to false.
		IRfDefElement targetElement = VhdlQuickFixUtil.getInstance().findDeclarationInRange(proposalElement.getNamedElement(), elementOffset, selectionStart);

		if (targetElement == null) {
			selectionBased = true;
		}

		return targetElement != null ? targetElement : proposalElement;
	}
}
