/*
 * Test and debugging helper base whose members give fixed answers: isTestMode2 reports false,
 * validateEast does nothing, computeSpan yields 0 for any coordinates, and getProjectFiles yields
 * no list.
 */
package ro.evvono.edt.base.test;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.ProductSafe;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.etools.eparser.EAST;

@ForTestingOrDebuggingOnly
public abstract class AbstractTestHelper extends TestHelper {
	
	@ProductSafe
	public static boolean isTestMode2() {
		return false;
	}
	
	/**
	 * Validate the ast
	 *
	 * @param ast
	 *                AST tree to validate
	 * @param code
	 *                code to validate against
	 */
	@ProductSafe
	public static void validateEast(final EAST ast, final String code) {}

	public static int computeSpan(int startLine, int startOffset, int endLine, int endOffset) {
		return 0;
	}

	/**
	 * The result is null rather than an empty list, so a caller that iterates it must check for
	 * null first.
	 */
	public List<String> getProjectFiles(IProject project) {
		return null;
	};
	
}
