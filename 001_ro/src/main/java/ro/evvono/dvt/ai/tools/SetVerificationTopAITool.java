/*
 * Sets the UVM verification top by name: resolveVerificationTop lists the short names of the
 * current verification tops, takes the position of the first name that exactly equals the request
 * and resets the hierarchy top to that position. An unknown name returns a message listing the
 * available tops instead of changing anything.
 */
package ro.evvono.dvt.ai.tools;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.extendedDataTypes.LSPuvmRuntimeSettings;
import ro.evvono.dvt.ls.extendedDataTypes.VerificationHierarchyResetTopParams;
import ro.evvono.dvt.ls.views.VerificationHierarchyManager;

public class SetVerificationTopAITool extends AbstractSetVerificationTopAITool {
	@Override
	protected String resolveVerificationTop(BooleanSupplier isCancelled, IProject crtProj, String topName) {
		List<String> tops = listVerificationTops(isCancelled);
		// Exact, case-sensitive comparison; with duplicate short names the first wins, and -1
		// means not found.
		int topIndex = IntStream.range(0, tops.size())
				.filter(index -> topName.equals(tops.get(index)))
				.findFirst()
				.orElse(-1);

		if (topIndex == -1)
			return formatNotFoundMessage(topName, tops);

		// The index refers to the order returned by getVerificationHierarchyTops, which
		// listVerificationTops preserves.
		VerificationHierarchyResetTopParams args = new VerificationHierarchyResetTopParams(topIndex, false);
		VerificationHierarchyManager.INSTANCE.resetVerificationHierarchyTop(args);
		return "Successfully set UVM verification top!";
	}

	private List<String> listVerificationTops(BooleanSupplier isCancelled) {
		return VerificationHierarchyManager.INSTANCE.getVerificationHierarchyTops(isCancelled)
				.stream()
				.map(LSPuvmRuntimeSettings::getShortName)
				.collect(Collectors.toList());
	}
}
