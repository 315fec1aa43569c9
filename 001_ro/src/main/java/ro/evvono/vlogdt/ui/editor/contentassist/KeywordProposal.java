/*
 * Content-assist proposal for a keyword whose text may contain template placeholders. Without
 * placeholders it defers to KeywordProposalCommon.apply. With placeholders, apply evaluates the
 * text as a template and inserts the plain result. It then registers each variable occurrence as a
 * linked position and adds an exit policy on ';'. Afterwards getSelection selects the first linked
 * position instead of placing a caret, so apply must run first for that selection to happen.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class KeywordProposal extends KeywordProposalCommon {
	private DVTLinkedPositionProvider fLinkedPositionProvider;
	private TemplateProposal fTemplateProposal;
	/**
	 * Offset and length of the first linked region. apply sets them and getSelection returns them.
	 */
	private int firstParameterLength;
	private int firstParameterOffset;
	
	private static final String CATEGORY= "CONTENT_ASSIST_PROPOSAL";
	
	public KeywordProposal(DVTEditor editor, int replacementOffset, int replacementLength, String displayString) {
		this(editor, replacementOffset, replacementLength, displayString, null);
	}
	
	public KeywordProposal(DVTEditor editor, int replacementOffset, int replacementLength, String displayString, RfNamedElement namedElement) {
		super(replacementOffset, replacementLength, displayString, namedElement);
		fLinkedPositionProvider = new DVTLinkedPositionProvider(editor, new LinkedModeModel(), CATEGORY + this.toString(), false);
	}

	/**
	 * A qualifier-styled suffix is added only when a named element was supplied.
	 */
	public StyledString getStyledDisplayString() {
		StyledString displayString = new StyledString(getDisplayString());
		if (element == null) {
			return displayString;
		}
		
		StyledString addContextDisplayString = new StyledString(" with additional context", StyledString.QUALIFIER_STYLER);
		displayString.append(addContextDisplayString);
		return displayString;
	}
	
	@Override
	public void apply(IDocument document) {
		try {
			if (!hasPlaceholder) {
				super.apply(document);
				return;
			}
			Region region = new Region(replacementOffset, replacementLength);
			final TemplateContext context = VlogContentAssistUtil.createTemplateContext(document, region);
			Template template = new Template("", proposalText,  "ro.evvono.vlogdt.templates.contextType.unknown", proposalText, true);
			
			// The template is evaluated first so that proposalText holds the text without
			// markup before the document is changed.
			final TemplateBuffer templateBuffer = context.evaluate(template);
			
			proposalText = templateBuffer.getString();
			
			
			document.replace(replacementOffset, replacementLength, proposalText);
			
			// In this class the field is read only by getSelection, as a sign that template
			// insertion took place.
			fTemplateProposal = new TemplateProposal(template, context, region, getImage(), 1);
			
			// Offsets are relative to the inserted text, so they must be computed with the same
			// replacementOffset used in the replace above.
			List<IRegion> linkedPositionRegions = computeLinkedPositionRegionsFromTemplate(templateBuffer);
			// Regions are applied in variable order, and the occurrences of one variable in their
			// offset order. The first region applied becomes the initial selection.
			if (linkedPositionRegions != null && !linkedPositionRegions.isEmpty() && fLinkedPositionProvider != null) {
				fLinkedPositionProvider.setHasPositions(true);
				IRegion firstRegion = null;
				for(IRegion linkedPosRegion: linkedPositionRegions) {
					if (firstRegion == null) {
						firstRegion = linkedPosRegion;
					}
					fLinkedPositionProvider.applyRegion(linkedPosRegion.getOffset(), linkedPosRegion.getLength(), document);
				}
				if (firstRegion != null) {
					firstParameterOffset = firstRegion.getOffset();
					firstParameterLength = firstRegion.getLength();
				}
				// The exit policy is built with ';' and the start of the inserted text.
				DVTExitPolicyConfig config = new DVTExitPolicyConfig(true, ';', replacementOffset, "__vlog_partitioning");
				fLinkedPositionProvider.insertExitPolicy(document, config);
			}
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private List<IRegion> computeLinkedPositionRegionsFromTemplate(TemplateBuffer templateBuffer) {
		List<IRegion> linkedPositionRegions = new ArrayList<IRegion>();
		TemplateVariable[] templateVariables = templateBuffer.getVariables();
		if (templateVariables == null) {
			return linkedPositionRegions;
		}
		for (TemplateVariable templateVariable: templateVariables) {
			int[] templateOffsets = templateVariable.getOffsets();
			if (templateOffsets == null) {
				continue;
			}
			String templateVarName = templateVariable.getName();
			for (int offset: templateOffsets) {
				// Each region starts at replacementOffset plus the variable offset and is as long
				// as the variable's name. For example, with replacementOffset 100 and variable
				// "width" at offset 6, the region is offset 106, length 5.
				linkedPositionRegions.add(new Region(replacementOffset + offset, templateVarName.length()));
			}
		}
		return linkedPositionRegions;
	}
	
	@Override
	public Point getSelection(IDocument document) {
		if(fTemplateProposal != null && fLinkedPositionProvider.hasPositions()) {
			return new Point(firstParameterOffset, firstParameterLength);
		}
		// Without linked positions, the caret goes to replacementOffset plus cursorOffset with
		// nothing selected.
		return new Point(replacementOffset + cursorOffset, 0);
	}
}
