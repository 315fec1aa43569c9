package ro.evvono.dvt.ui.editor.quickfix;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The QUICKFIX_KIND values a quick fix is implemented for: the kinds that the language quick fix
 * utilities (VHDL, Verilog, e, M-SDL, build config) handle in their switches.
 */
public class QuickFixConstants {

	/**
	 * Set.of rejects duplicates when the class loads. The TreeSet iterates the kinds in ascending
	 * order, and the wrapper makes the set read-only.
	 */
	public static final Set<Integer> IMPLEMENTED_QUICK_FIXES = Collections.unmodifiableSet(new TreeSet<>(Set.of(
			1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 14, 19, 20, 21, 28, 30, 32, 33, 34, 35, 36, 38, 39, 40, 44, 47, 48, 49, 52,
			58, 59, 60, 61, 67, 68, 69)));

	private QuickFixConstants() {
	}
}
