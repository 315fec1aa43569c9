package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.text.source.Annotation;

/**
 * What a problem hover shows: the problems under the hover with their fixes, in order, and the
 * tooltip text of the element there.
 */
public class DvtProblemHoverInput {

	private final Map<Annotation, DVTProblemHoverAnnotationInfo> fAnnotationInfos;
	private final String fExtraTooltipInfo;

	public DvtProblemHoverInput(Map<Annotation, DVTProblemHoverAnnotationInfo> annotationInfos, String extraTooltipInfo) {
		fAnnotationInfos = annotationInfos;
		fExtraTooltipInfo = extraTooltipInfo;
	}

	public Map<Annotation, DVTProblemHoverAnnotationInfo> getAnnotationInfos() {
		// Callers get a read-only view, but the map is held as given, so its owner's later changes
		// still show through, in the map's own order.
		return Collections.unmodifiableMap(fAnnotationInfos);
	}

	public String getExtraTooltipInfo() {
		return fExtraTooltipInfo;
	}
}
