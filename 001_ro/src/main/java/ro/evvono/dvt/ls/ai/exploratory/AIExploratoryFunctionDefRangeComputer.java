/*
 * Gives a function definition one range from computeElementRange, except for prototypes and
 * functions whose name lies inside a macro, which get none.
 */
package ro.evvono.dvt.ls.ai.exploratory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

public class AIExploratoryFunctionDefRangeComputer extends IAIExploratoryRangeComputer {

	@Override
	public List<Range> computeRanges(IRfDefElement element, IRfFileDef fileDef) {

		if (!(element instanceof RfFunctionDef)) {
			return Collections.emptyList();
		}
		RfFunctionDef functionDef = (RfFunctionDef) element;
		// These checks run before any range is computed, so excluded functions never reach
		// computeElementRange.
		if (functionDef.isPrototype() || functionDef.hasNameInsideMacro()) {
			return Collections.emptyList();
		}
		Range range = computeElementRange(fileDef, functionDef);
		return range == null ? Collections.emptyList() : Arrays.asList(range);
	}
}
