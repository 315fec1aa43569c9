/*
 * Holds the annotations for a lint run in insertion order and turns them into an AnnotationResults
 * table. collectResults first gives each annotation a slot number and records its text, locations,
 * type and field in the results. If any annotation type uses a line processor, it then walks every
 * check hit in the given categories to build a sorted list of hit lines for each file. Last, it
 * hands each type's annotations to that type's processor, passing the file lines or the
 * categories. The slot numbers are shared by the results and every processor.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceHit;

public class AnnotationManager {

	/**
	 * Insertion order matters: the position of an annotation in this set becomes its slot in
	 * AnnotationResults.
	 */
	private final Set<Annotation> annotations = new LinkedHashSet<>();

	public void addAnnotation(String text, AnnotationType type, Set<AnnotationLocation> locations, Object value) {
		if (text == null) {
			return;
		}
		// The id is the set size before adding, so the first annotation gets 0, the next 1, and so
		// on.
		annotations.add(new Annotation(annotations.size(), text, type, locations, value));
	}

	public void addAnnotation(String text, AnnotationType type, Set<AnnotationLocation> locations, Object value, String detail,
			int offset) {
		if (text == null) {
			return;
		}
		annotations.add(new Annotation(annotations.size(), text, type, locations, value, detail, offset));
	}

	public void addAnnotation(Annotation annotation) {
		if (annotation == null) {
			return;
		}
		// The annotation is rebuilt rather than stored as is, so it gets an id from this manager's
		// own numbering.
		annotations
				.add(new Annotation(annotations.size(), annotation.getText(), annotation.getType(),
						annotation.getLocations(),
						annotation.getValue(), annotation.getDetail(), annotation.getOffset()));
	}

	public void addAll(Set<Annotation> set) {
		// Copies text, type, locations and value only; each copy is numbered from the current set
		// size, the same way as the single adds.
		set.forEach(anot -> annotations
				.add(new Annotation(annotations.size(), anot.getText(), anot.getType(), anot.getLocations(),
						anot.getValue())));
	}

	public Set<Annotation> getAnnotations() {
		// Returns the manager's own set, so changes made through it reach later calls such as
		// collectResults.
		return annotations;
	}

	public Set<Annotation> findByTypeAndLocation(AnnotationType annotationType, AnnotationLocation annotationLocation) {
		// Builds a new unordered set on each call; an empty set means no match.
		Set<Annotation> result = new HashSet<>();
		annotations.forEach(anot -> {
			if (anot.getType().equals(annotationType) && anot.getLocations().contains(annotationLocation)) {
				result.add(anot);
			}
		});
		return result;
	}

	public Set<Annotation> findByType(AnnotationType annotationType) {
		Set<Annotation> result = new HashSet<>();
		annotations.forEach(anot -> {
			if (anot.getType().equals(annotationType)) {
				result.add(anot);
			}
		});
		return result;
	}

	public AnnotationResults collectResults(List<OVMComplianceCategory> categories, IProgressMonitor monitor) {
		// First, index all annotations by type and collect all data we'll need
		// to process
		AnnotationResults results = new AnnotationResults(annotations.size());
		// EnumMap walks types in enum declaration order, which fixes the order in which processors
		// run below.
		Map<AnnotationType, List<Annotation>> annotsByType = new EnumMap<>(AnnotationType.class);
		int idx = 0;
		for (Annotation annotation : annotations) {
			AnnotationType type = annotation.getType();
			List<Annotation> annots = annotsByType.get(type);
			if (annots == null) {
				annots = new ArrayList<>();
				annotsByType.put(type, annots);
			}
			annots.add(annotation);
			
			AnnotationField field = null;
			// Only AnnotationField values are passed on; any other value leaves the field null in
			// the results.
			if(annotation.getValue() != null && annotation.getValue() instanceof AnnotationField){
				field = (AnnotationField) annotation.getValue();
			}

			// idx follows set iteration order, so slot i in the results is the i-th annotation
			// added.
			results.setInfo(idx, annotation.getText(), annotation.getLocations(),
					type.ordinal(), field);
			idx++;
		}

		Map<String, List<Integer>> linesByFile = new HashMap<>();
		// The per-file line lists are only needed by line processors, so the hit scan is skipped
		// when none of the present types uses one.
		if (annotsByType.keySet().stream().anyMatch(type -> type.getProcessor() instanceof AnnotationLineProcessor)) {
			// If there is a line annotation, traverse all categories and
			// collect the lines touched by check hits, per file
			for (OVMComplianceCategory category : categories) {
				for (OVMComplianceCheck check : category.getChecks()) {
					for (OVMComplianceHit hit : check.getAllHits(false)) {
						ParserPath p = hit.getPath();
						if (p == null)
							continue;

						String f = p.path;
						if (f == null || f.equals("none"))
							continue;

						int l = hit.getLine();
						if (l < 1)
							continue;

						List<Integer> lines = linesByFile.get(f);
						if (lines == null) {
							lines = new ArrayList<>();
							linesByFile.put(f, lines);
						}
						lines.add(l);
					}
				}
			}

			// Sort the line list of each file
			for (List<Integer> lines : linesByFile.values())
				Collections.sort(lines);
		}

		// Find annots processors and call them with the corresponding list of
		// annotations
		for (Map.Entry<AnnotationType, List<Annotation>> entry : annotsByType.entrySet()) {

			// LABEL annotations keep only what setInfo stored; no processor is called for them.
			if (entry.getKey().equals(AnnotationType.LABEL)) {
				// Label annotations need no collected information
				continue;
			}

			AnnotationProcessor processor = entry.getKey().getProcessor();
			// Line processors get the per-file lines; hit processors walk the categories
			// themselves. A processor of any other kind is not called.
			if(processor instanceof AnnotationLineProcessor){
				((AnnotationLineProcessor) processor).process(entry.getValue(), linesByFile, results, monitor);
			}else if(processor instanceof AnnotationHitProcessor){
				((AnnotationHitProcessor) processor).process(entry.getValue(), categories, results, monitor);
			}
		}

		return results;
	}

}
