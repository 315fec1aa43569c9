/*
 * Holds a shared singleton of content-assist helpers, plus a builder that inserts text into an
 * editor's document as an evaluated template and registers each template variable occurrence as a
 * linked position. Callers chain the builder's setters to supply the editor, the linked-position
 * provider, the span to replace, the new text and a shift offset. build() then evaluates the text,
 * replaces the span, hands every variable region to the provider and selects the first region.
 * build() returns an empty result when the editor, its document or the provider is missing.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.TemplateVariable;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;

public class VlogContentAssistUtil extends VlogContentAssistUtilCommon {
	/**
	 * Created eagerly and returned unchanged by every getInstance call.
	 */
	private static final VlogContentAssistUtil INSTANCE = new VlogContentAssistUtil();

	public static VlogContentAssistUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The field's type as written before its name in a declaration (its unpacked dimensions
	 * left out), or null when the field has no data type.
	 */
	public String getTypeString(RfField field) {
		DataType dt = field.getDataType();
		return dt == null ? null : dt.getTypeName("", "", field.getFile().getParserPath(), false);
	}

	/**
	 * Setters may be called in any order, but replacementText must be set before build() whenever
	 * editor, document and provider are all present, since its length is read there.
	 */
	public static class LinkedPositionBuilder {
		private DVTEditor editor;
		private DVTLinkedPositionProvider provider;
		private int replacementOffset;
		private int replacementLength;
		private String replacementText;
		private boolean disableFormatting;
		/**
		 * Added to every linked region's document offset, on top of replacementOffset.
		 */
		private int positionShiftOffset;

		public LinkedPositionBuilder withEditor(DVTEditor editor) {
			this.editor = editor;
			return this;
		}

		public LinkedPositionBuilder withProvider(DVTLinkedPositionProvider provider) {
			this.provider = provider;
			return this;
		}

		public LinkedPositionBuilder withReplacementOffset(int replacementOffset) {
			this.replacementOffset = replacementOffset;
			return this;
		}

		public LinkedPositionBuilder withReplacementLength(int replacementLength) {
			this.replacementLength = replacementLength;
			return this;
		}

		public LinkedPositionBuilder withReplacementText(String replacementText) {
			this.replacementText = replacementText;
			return this;
		}

		public LinkedPositionBuilder withDisableFormatting(boolean disableFormatting) {
			this.disableFormatting = disableFormatting;
			return this;
		}

		public LinkedPositionBuilder withPositionShiftOffset(int positionShiftOffset) {
			this.positionShiftOffset = positionShiftOffset;
			return this;
		}

		public LinkedPositionResult build() throws BadLocationException, TemplateException, BadPositionCategoryException {

			LinkedPositionResult result = new LinkedPositionResult();

			if (editor == null) {
				return result;
			}

			IDocument document = editor.getDocument();
			if (document == null) {
				return result;
			}

			if (provider == null) {
				return result;
			}

			// The region starts at the replacement offset and spans the unevaluated text's length,
			// not replacementLength.
			Region region = new Region(replacementOffset, replacementText.length());
			TemplateContext context = createTemplateContext(document, region, disableFormatting);


			// The template's pattern is the replacement text itself, so the variables it contains
			// become the buffer variables read below.
			Template template = new Template("", "", "ro.evvono.vlogdt.templates.contextType.unknown", replacementText, true);
			TemplateBuffer templateBuffer = context.evaluate(template);
			// The evaluated string, with its variables resolved, replaces replacementLength
			// characters starting at replacementOffset.
			document.replace(replacementOffset, replacementLength, templateBuffer.getString());
			result.proposal = new TemplateProposal(template, context, region, null, 1);

			// These offsets are relative to the start of the evaluated buffer, not the document.
			List<IRegion> linkedPositionRegions = computeLinkedPositionRegionsFromTemplate(templateBuffer);
			if (linkedPositionRegions != null && !linkedPositionRegions.isEmpty() && provider != null) {
				provider.setHasPositions(true);

				IRegion firstRegion = null;
				// Each region is moved into document coordinates in buffer order; for example,
				// replacementOffset 100, buffer offset 4 and positionShiftOffset 2 give document
				// offset 106.
				for (IRegion linkedPosRegion : linkedPositionRegions) {
					if (firstRegion == null) {
						firstRegion = linkedPosRegion;
					}

					provider.applyRegion(replacementOffset + linkedPosRegion.getOffset() + positionShiftOffset,
							linkedPosRegion.getLength(), document);
				}

				// The first listed region is selected and revealed, and result.offset records the
				// editor cursor after that selection.
				if (firstRegion != null) {
					IRegion offsetFirstRegion = new Region(replacementOffset + firstRegion.getOffset() + positionShiftOffset,
							firstRegion.getLength());
					editor.selectAndReveal(offsetFirstRegion.getOffset(), offsetFirstRegion.getLength());

					result.region = offsetFirstRegion;
					result.offset = editor.getCursor();
				}
			}

			return result;
		}

		/**
		 * Adds one region per offset of each variable, with length equal to the variable's name
		 * length; the result is an empty list when the buffer reports no variables.
		 */
		private static List<IRegion> computeLinkedPositionRegionsFromTemplate(TemplateBuffer templateBuffer) {

			List<IRegion> linkedPositionRegions = new ArrayList<IRegion>();
			TemplateVariable[] templateVariables = templateBuffer.getVariables();
			if (templateVariables == null) {
				return linkedPositionRegions;
			}

			for (TemplateVariable templateVariable : templateVariables) {
				int[] templateOffsets = templateVariable.getOffsets(); // get variable offsets
				if (templateOffsets != null) {

					String templateVarName = templateVariable.getName();
					for (int offset : templateOffsets) {
						linkedPositionRegions.add(new Region(offset, templateVarName.length()));
					}
				}
			}

			return linkedPositionRegions;
		}

	}
}
