/*
 * Gives a covergroup definition a single range, the one computeElementRange produces for it.
 */
package ro.evvono.dvt.ls.ai.exploratory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;

public class AIExploratoryCovergroupDefRangeComputer extends IAIExploratoryRangeComputer {

	@Override
	public List<Range> computeRanges(IRfDefElement element, IRfFileDef fileDef) {

		if (!(element instanceof RfCovergroupDef)) {
			return Collections.emptyList();
		}
		RfCovergroupDef covergroupDef = (RfCovergroupDef) element;
		Range range = computeElementRange(fileDef, covergroupDef);
		// A null range and a non-covergroup element both yield an empty list, so the result holds
		// zero or one range.
		return range == null ? Collections.emptyList() : Arrays.asList(range);
	}
}
