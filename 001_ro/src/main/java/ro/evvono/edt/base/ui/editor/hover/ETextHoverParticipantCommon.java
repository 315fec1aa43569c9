/*
 * Builds hover tooltip content for one document offset, writing results into a DVTTooltipContent.
 * contributeHover always records line, column and file first, then branches on the partition type
 * at the offset. Default content is resolved against the reflection model of the project, with a
 * macro lookup as fallback. Comment partitions may render a diagram, and anything else falls to a
 * spelling-annotation check. Subclasses supply the file path, project and annotation model, and
 * errors are logged rather than thrown.
 */
package ro.evvono.edt.base.ui.editor.hover;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.bitfield.BitFieldUtils;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtilsCommon;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;

public abstract class ETextHoverParticipantCommon extends ITextHoverParticipant {

	protected IEPluginConfig config;
	
	protected ETextHoverParticipantCommon(IEPluginConfig config) {
		this.config = config;
	}

	@Override
	public void contributeHover(ITextViewer textViewer, IRegion hoverRegion, DVTTooltipContent outputContent) {
		try {
			// Without a region, editor or document nothing is added, not even position data.
			if (hoverRegion == null) return;
			if (editor == null) return;
			IDocument doc = textViewer.getDocument();
			if(doc == null) return;

			int line, col, offset;
			// Line and column come back zero-based and are shown one-based; e.g. offset 25 on a
			// line starting at offset 20 gives column 5, shown as 6.
			offset = hoverRegion.getOffset();
			line = doc.getLineOfOffset(offset);
			col = offset - DVTDocumentUtils.getLineOffsetOf((Object)doc, line);
			outputContent.setContent(TooltipContent.LINE, line+1);
			outputContent.setContent(TooltipContent.COLUMN, col+1);
			String filePath = getFilePath2(textViewer);
			outputContent.setContent(TooltipContent.FILE, filePath);
			// The cast assumes the document implements IDocumentExtension3; if it does not, the
			// ClassCastException is caught and logged at the end.
			String region_type = ((IDocumentExtension3)doc).getContentType (
					"__e_partitioning", offset, false);
			if(region_type.equals("__dftl_partition_content_type")) {
				// Looks one character past the hover offset, clamped to the last index; e.g.
				// offset 9 in a 10-character document stays 9.
				int ofst = Math.min(offset + 1, doc.getLength() - 1);
				IProject iProject = getProject(editor);
				// A missing project, a missing RfProject or a disabled feature each return with
				// only the position data set.
				if(iProject==null)
					return ;
				// get the RfProject
				RfProject prj = config.getRfManager().getRfProject(iProject);
				if(prj == null)	return ;
				boolean isInit = DVTPlugin.getInstance().getSplash().isFeatureEnabled(iProject, config.getConfigName());
				if(!isInit)
					return;
				RfWNamedElementAndScope res = RfUtils.getRfElement(prj, editor, doc, ofst, false);
				if (res != null) {
					RfNamedElement matched_el = res.getNamedElement();
					// The order matters: a member is first swapped for its overriding version,
					// then a qualifier falls back to the original element and a subtype wrapper is
					// unwrapped.
					if (matched_el instanceof RfStructMember) matched_el = getOverridingMember((RfStructMember)matched_el);
					if (matched_el instanceof RfStructQualifier)
						matched_el = res.getOriginalElement();
					if (matched_el instanceof RfSubtypeElement)
						matched_el = ((RfSubtypeElement)matched_el).getNamedElement();
					// Bitfield drawing is skipped while the test run-state flag is set, and the
					// cast assumes the editor is a DVTEditor.
					if(!TestHelper.isRunStateFlag() && matched_el instanceof IBitFieldRegister) {
						BitFieldModel drawBMD = BitFieldUtils.getModelForEditor((DVTEditor )editor, res, ofst);
						// While a build runs, the raw model is stored instead of a rendered
						// diagram.
						if(DVTStartupConstants.buildRunning.get())
							outputContent.setContent(TooltipContent.BITFIELD_REGISTER, drawBMD);
						else
							outputContent.setContent(TooltipContent.BITFIELD_DIAGRAM, Wavedrom.getInstance().renderBitfield(drawBMD));
					}
				    RfUtils.getTooltipFormattedText(matched_el, config, editor, outputContent);
				}
				// if no match found, search for macro
				if(!(outputContent.has(TooltipContent.SIGNATURE) || outputContent.has(TooltipContent.COMMENT))) {
					RfUtilsCommon.MacroRegion mr = RfUtils.getMacro(prj, editor, doc, ofst);
					if (mr == null) return;
					// Hovering the macro's own declaration adds nothing.
					if(mr.getMacroLayer() != null && mr.getMacroLayer().isDeclaration()) return;
					Set<?> n_el = mr.getGuessedElementsUnderCursor();
					if(n_el != null && !n_el.isEmpty()) {
						// Only the first guessed element is used, chosen by the set's iteration
						// order.
						RfNamedElement e = (RfNamedElement)n_el.iterator().next();
						RfUtils.getTooltipFormattedText(e, config, editor, outputContent);
						return;
					}
					// With no guessed element, the macro's own signature is shown.
					RfUtils.getMacroSignature(mr.getMacro(), config, editor, outputContent);
				}
				// The default partition never reaches the annotation scan below.
				return;
			}
			else if((region_type.equals("__e_sl_comment") ||
					region_type.equals("__e_ml_comment") ||
					region_type.equals("__e_sv_ml_comment")) && !TestHelper.isRunStateFlag()){
				// When a diagram is drawn the method stops; if none is drawn or drawing throws,
				// control falls through to the annotation scan.
				boolean toDraw = false;
				try {
					toDraw = addJavaScriptDiagramTooltip(
									new JavaScriptDiagramTooltipParams(outputContent,
											doc, offset,
											"__e_partitioning", region_type));
					if(toDraw) {
						return;
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			// show the text of a spelling annotation that covers the hover offset
			IAnnotationModel model = this.getAnnotationModel(this.editor);
			if(model != null) {
				Iterator<?> it = model.getAnnotationIterator();
				Annotation next;

				Position pos;
				while(it.hasNext()) {
					next = (Annotation)it.next();
					pos = model.getPosition(next);
					// Only spelling annotations count, the end bound is inclusive so the offset
					// just after the last character still matches, and the first match wins.
					if(next.getType().equals("org.eclipse.ui.workbench.texteditor.spelling") && hoverRegion.getOffset() >= pos.getOffset() && hoverRegion.getOffset() <= pos.getOffset() + pos.getLength()) {
						outputContent.setContent(TooltipContent.COMMENT, next.getText());
						break;
					}
				}
			}
			return;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * For a method or event, finds the nearest like-parent struct; if that differs from the
	 * member's own struct, the same-named member there replaces it. Any other member is returned
	 * unchanged.
	 */
	private RfNamedElement getOverridingMember(RfStructMember matched) {
		if (matched instanceof RfMethod) {
			RfMethod cast_matched = (RfMethod)matched;
			RfStruct qualifier = cast_matched.getMethodInLikeParent(false);
			if (qualifier != matched.getParentStruct())
				matched = qualifier.getMethod(matched.getName());
		} else if (matched instanceof RfEvent) {
			RfEvent cast_matched = (RfEvent)matched;
			// Events are looked up only through RfEventLayer parents.
			RfStruct qualifier = cast_matched.getEventInLikeParent(RfEventLayer.class, false);
			if (qualifier != matched.getParentStruct())
				matched = qualifier.getEvent(matched.getName());
		}
		return matched;
	}
	
	/**
	 * A null project stops the model lookup path, and a null annotation model skips the spelling
	 * scan.
	 */
	protected abstract String getFilePath2(ITextViewer textViewer);

	protected abstract IProject getProject(ITextEditor editor);

	protected abstract IAnnotationModel getAnnotationModel(ITextEditor editor);
}
