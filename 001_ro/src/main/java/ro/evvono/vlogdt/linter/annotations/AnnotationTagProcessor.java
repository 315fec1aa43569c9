/*
 * Turns tag and label annotations into per-check file-group hits. Annotations are first grouped
 * into a map from a key to the set of their line numbers. Then, for every check that has file
 * groups, each of those line numbers is used as a result index, and that slot receives the check's
 * group list for the key. The list, one slot per entry of results.getInfos(), goes to
 * results.addCheckStrings once per such check. INSTANCE is the only constant, so the enum acts as
 * a singleton.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;

public enum AnnotationTagProcessor implements AnnotationHitProcessor {

	INSTANCE;

	private AnnotationTagProcessor() {
	}

	@Override
	public void process(List<Annotation> annotations, List<OVMComplianceCategory> categories,
			AnnotationResults results, IProgressMonitor monitor) {

		// Without annotations, no check gets a call to addCheckStrings at all.
		if (annotations == null || annotations.isEmpty()) {
			return;
		}

		Map<String, Set<Integer>> hits = new HashMap<String, Set<Integer>>();
		extractMapsFromAnnotationArgs(annotations, hits);

		for (Iterator<OVMComplianceCategory> iter = categories.iterator(); iter.hasNext();) {
			OVMComplianceCategory category = iter.next();
			for (OVMComplianceCheck check : category.getChecks()) {

				// file groups hit by each result index
				List<List<String>> hasHit = new ArrayList<List<String>>(Collections.nCopies(results.getInfos().length, null));

				Map<String, List<String>> fileGroups = check.getFileGroups();

				if (fileGroups == null || fileGroups.isEmpty()) {
					continue;
				}

				for (Map.Entry<String, Set<Integer>> entry : hits.entrySet()) {
					for (Integer index : hits.get(entry.getKey())) {
						List<String> groups = fileGroups.get(entry.getKey());
						if (groups != null && !groups.isEmpty()) {
							// If several keys hit the same index, the key iterated last overwrites
							// the earlier groups, so HashMap iteration order decides which one
							// remains.
							hasHit.set(index, groups);
						}
					}
				}

				results.addCheckStrings(check, hasHit);
			}
		}
	}

	/**
	 * Add Tag annotations to a Map containing a mapping of Tags/Labels to the list of method result indexes<br>
	 * 
	 * @param annotations
	 *            the annotations of a check result
	 * @param output
	 *            a mapping of file groups names to the method result indexes<br>
	 */
	public void extractMapsFromAnnotationArgs(List<Annotation> annotations, Map<String, Set<Integer>> output) {
		for (Annotation annotation : annotations) {
			String key;

			// The value takes precedence, and the annotation text becomes the key when the value
			// is null or prints as empty.
			if (annotation.getValue() != null && !annotation.getValue().toString().isEmpty()) {
				key = (String) annotation.getValue();
			} else {
				key = annotation.getText();
			}

			Set<Integer> values = output.get(key);
			if (values == null) {
				values = new HashSet<Integer>();
				output.put(key, values);
			}

			values.add(annotation.getLine());
		}
	}
}
