/*
 * Fills a DVT tooltip for a hovered VHDL offset. contributeHover checks its inputs, the project
 * and a feature flag, writes the 1-based line and column and the file path, and then branches on
 * the document partition at the offset. Code gets element text and bit-field content, comments get
 * a JavaScript diagram tooltip, and other partitions get the text of a covering spelling
 * annotation. Subclasses supply the file path, annotation model and project.
 */
package ro.evvono.vhdldt.ui.editor.hover;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.bitfield.BitFieldUtils;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Common text hover participant for VHDL editors.
 * 
 */
public abstract class VhdlTextHoverParticipantCommon extends ITextHoverParticipant {

	@Override
	public void contributeHover(final ITextViewer viewer, final IRegion hoverRegion, final DVTTooltipContent tooltip) {

		if ((hoverRegion == null) || (viewer == null)) {
			return;
		}

		IDocument document = viewer.getDocument();
		if (document == null) {
			return;
		}
		// Without a project the feature check cannot run, so nothing is added.
		IProject project = getProject();
		if (project == null) {
			return;
		}

		int offset = hoverRegion.getOffset();

		try {
			// When the feature is disabled for the project the tooltip stays empty; exceptions
			// thrown anywhere in this block are logged at the end, not propagated.
			if (!DVTPlugin.getInstance().getSplash() // NOPMD
					.isFeatureEnabled(project, "F7668646C")) {
				return;
			}

			int line = document.getLineOfOffset(offset);
			int startOffset = DVTDocumentUtils.getLineOffsetOf((Object) document, line);
			// For offset 57 on a line starting at 50 the column is 7, shown as 8.
			int column = offset - startOffset;

			tooltip.setContent(TooltipContent.LINE, Integer.valueOf(line + 1));
			tooltip.setContent(TooltipContent.COLUMN, Integer.valueOf(column + 1));
			tooltip.setContent(TooltipContent.FILE, getFilePath(viewer));

			// The document is assumed to implement IDocumentExtension3, and false prefers the
			// closed partition when the offset sits on a boundary.
			String partition = ((IDocumentExtension3) document).getContentType("__vhdl_partitioning", offset, false);

			if (partition.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				// This looks one character ahead but stays within the document: with length 40 and
				// offset 39 it gives 39, not 40.
				int validOffset = Math.min(offset + 1, document.getLength() - 1);

				List chain = RfUtils.getRfElements(getFile(), document, validOffset);
				if (chain == null || chain.isEmpty()) {
					return;
				}

				// Only the first element of the chain feeds the text and bit-field model.
				RfWNamedElementAndScope namedElement = (RfWNamedElementAndScope) chain.get(0);

				RfUtils.getTooltipFormattedText(namedElement, editor, tooltip);
				BitFieldModel model = BitFieldUtils.getModelForEditor((DVTEditor) (editor), namedElement,
						validOffset);

				// When the run-state flag is set no bit-field content is added; during a build the
				// raw model is stored, otherwise Wavedrom renders it into a diagram.
				if (!TestHelper.isRunStateFlag()) {
					if (DVTStartupConstants.buildRunning.get()) {
						tooltip.setContent(TooltipContent.BITFIELD_REGISTER, model);
					} else {
						tooltip.setContent(TooltipContent.BITFIELD_DIAGRAM, Wavedrom.getInstance().renderBitfield(model));
					}
				}
			} else if (partition.equals("__vhdl_sl_comment") || partition.equals("__vhdl_ml_comment")) {
				// The run-state flag also suppresses comment diagrams, and a failing diagram is
				// logged and ends the hover.
				if (TestHelper.isRunStateFlag()) {
					return;
				}

				try {
					if (!addJavaScriptDiagramTooltip(
							new ITextHoverParticipant.JavaScriptDiagramTooltipParams(tooltip, document, offset,
									"__vhdl_partitioning", partition))) {
						return;
					}
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
					return;
				}
			} else {
				IAnnotationModel model = getAnnotationModel();
				if (model == null) {
					return;
				}

				// Only spelling annotations count, the range check includes both ends (offset 10
				// and length 5 match offsets 10 to 15), and the first match wins.
				Iterator it = model.getAnnotationIterator();

				while (it.hasNext()) {
					Annotation annotation = (Annotation) it.next();
					Position position = model.getPosition(annotation);

					if (!annotation.getType().equals("org.eclipse.ui.workbench.texteditor.spelling")) {
						continue;
					}

					if (offset >= position.getOffset() && offset <= position.getOffset() + position.getLength()) {
						tooltip.setContent(TooltipContent.COMMENT, annotation.getText());
						break;
					}
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Returns the file path of the viewer.
	 * 
	 * @param viewer
	 *            text viewer
	 * @return file path as a string
	 */
	protected abstract String getFilePath(ITextViewer viewer);

	/**
	 * Returns the annotation model of the file.
	 * 
	 * @return annotation model
	 */
	protected abstract IAnnotationModel getAnnotationModel();

	/**
	 * Returns the project associated with the current editor/viewer.
	 * 
	 * @return instance of #IProject
	 */
	protected abstract IProject getProject();
}
