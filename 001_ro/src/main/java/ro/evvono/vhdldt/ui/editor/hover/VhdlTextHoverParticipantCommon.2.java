/*
 * Fills a hover tooltip for a VHDL editor position, choosing what to add from the partition
 * content type at that offset. Once the null, project and feature checks pass, the position gets a
 * 1-based line and column plus the viewer's file path. Code partitions then add model-element text
 * and a bit-field register or diagram, comment partitions add a JavaScript diagram, and any other
 * partition adds the text of a spelling annotation covering the offset. Subclasses supply the
 * project, annotation model and path, and a failed check ends the fill without adding anything.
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
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;

public abstract class VhdlTextHoverParticipantCommon extends ITextHoverParticipant {

    @Override
    public void fillTooltip(ITextViewer textViewer, IRegion hoverRegion, DVTTooltipContent tooltip) {
        if (hoverRegion == null || textViewer == null) {
            return;
        }
        IDocument document = textViewer.getDocument();
        if (document == null) {
            return;
        }
        IProject project = getProject();
        if (project == null) {
            return;
        }

        int offset = hoverRegion.getOffset();

        try {
            // No tooltip content at all is added unless the project has this feature enabled.
            boolean isTooltipAllowed = DVTPlugin.getInstance().getFeatureManager().isEnabled(project, "F7668646C");
            if (!isTooltipAllowed) {
                return;
            }
            int line = document.getLineOfOffset(offset);
            int lineOffset = DVTDocumentUtils.getLineOffsetOf((Object) document, line);
            int column = offset - lineOffset;

            tooltip.put(DVTTooltipContent.TooltipContent.LINE, line + 1);
            tooltip.put(DVTTooltipContent.TooltipContent.COLUMN, column + 1);
            tooltip.put(DVTTooltipContent.TooltipContent.FILE, getViewerFilePath(textViewer));

            // A document without IDocumentExtension3 fails this cast, which the outer handler
            // catches and logs.
            String type = ((IDocumentExtension3) document).getContentType("__vhdl_partitioning", offset, false);

            if (type.equals("__dftl_partition_content_type")) {
                // Looks one character ahead, clamped to the last character: in a 10-character
                // document offset 4 becomes 5 and offset 9 stays 9.
                offset = Math.min(offset + 1, document.getLength() - 1);
                List<RfWNamedElementAndScope> modelElements = RfUtils.getRfElements(getFile(), document, offset);
                if (modelElements == null || modelElements.isEmpty()) {
                    return;
                }
                // Only the first element found is used for the formatted text and the bit-field
                // model.
                RfWNamedElementAndScope namedElem = modelElements.get(0);

                RfUtils.getTooltipFormattedText(namedElem, getEditor(), tooltip);

                // The model is built before the test-mode check, so tests get the formatted text
                // but no bit-field entry.
                BitFieldModel model = BitFieldUtils.getModelForEditor((DVTEditor) getEditor(), namedElem, offset);
                if (TestHelper.isTestMode()) {
                    return;
                }
                // The startup flag picks between storing the raw model and storing its rendered
                // Wavedrom bit-field diagram.
                if (DVTStartupConstants.BITFIELD_AS_MODEL.get()) {
                    tooltip.put(DVTTooltipContent.TooltipContent.BITFIELD_REGISTER, model);
                } else {
                    tooltip.put(DVTTooltipContent.TooltipContent.BITFIELD_DIAGRAM, Wavedrom.getInstance().renderBitField(model));
                }

            } else if ((type.equals("__vhdl_sl_comment")) ||
                    (type.equals("__vhdl_ml_comment"))) {
                if (TestHelper.isTestMode()) {
                    return;
                }
                try {
                    if (!addJavaScriptDiagram(new JavaScriptDiagramTooltipParams(tooltip, document, offset,
                            "__vhdl_partitioning", type))) {
                        return;
                    }
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                    return;
                }


            } else {
                IAnnotationModel annotationModel = getAnnotationModel();

                if (annotationModel != null) {
                    Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
                    while (iter.hasNext()) {
                        Annotation annotation = iter.next();
                        Position annotationPosition = annotationModel.getPosition(annotation);
                        if (annotation.getType().equals("org.eclipse.ui.workbench.texteditor.spelling")) {
                            // Both ends are inclusive, so an offset just past the annotation's
                            // last character still matches; the first matching spelling annotation
                            // wins.
                            if ((offset >= annotationPosition.getOffset()) &&
                                    (offset <= annotationPosition.getOffset() + annotationPosition.getLength())) {
                                tooltip.put(DVTTooltipContent.TooltipContent.COMMENT, annotation.getText());
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the fill, keeping whatever was already put into the tooltip.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    protected abstract String getViewerFilePath(ITextViewer textViewer);

    protected abstract IAnnotationModel getAnnotationModel();

    protected abstract IProject getProject();
}
