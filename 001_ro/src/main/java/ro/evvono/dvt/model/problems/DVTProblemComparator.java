package ro.evvono.dvt.model.problems;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Orders problems for reports: by category (build configuration first, then per language syntax,
 * semantic and name checking), then by file path, line and creation order.
 */
public class DVTProblemComparator implements Comparator<DVTProblem> {

	/**
	 * Rank of each category that batch reports show; problems of other categories are not
	 * reported.
	 */
	public static final Map<DVTProblemCategory, Integer> CATEGORY_ORDER;
	static {
		Map<DVTProblemCategory, Integer> order = new LinkedHashMap<DVTProblemCategory, Integer>();
		DVTProblemCategory[] categories = { DVTProblemCategories.BUILD_CONFIG,
				VlogProblemCategories.syntaxCategory, VlogProblemCategories.semanticCategory,
				VhdlProblemCategories.vhdlSyntaxCategory, VhdlProblemCategories.vhdlSemanticCategory, VhdlProblemCategories.vhdlNameCheckingCategory,
				EProblemCategories.eSyntaxCategory, EProblemCategories.eSemanticCategory, EProblemCategories.eNameCheckingCategory,
				EProblemCategories.slnSyntaxCategory, EProblemCategories.slnSemanticCategory, EProblemCategories.slnNameCheckingCategory,
				MSDLProblemCategories.msdlSyntaxCategory, MSDLProblemCategories.msdlSemanticCategory, MSDLProblemCategories.msdlNameCheckingCategory,
				PSSProblemCategories.pssSyntaxCategory, PSSProblemCategories.pssSemanticCategory, PSSProblemCategories.pssNameCheckingCategory,
				PFProblemCategories.pfCategory, TclProblemCategories.tclCategory, DVTProblemCategories.GENERAL };
		// The array index becomes the rank, so reordering this array reorders reports. A category
		// listed twice would keep its later index.
		for (int i = 0; i < categories.length; i++)
			order.put(categories[i], i);
		CATEGORY_ORDER = Collections.unmodifiableMap(order);
	}

	public static final DVTProblemComparator INSTANCE = new DVTProblemComparator();

	@Override
	public int compare(DVTProblem p1, DVTProblem p2) {
		// A category missing from the map ranks at the map size (21 here), which puts it after
		// every listed category. Unlisted categories then tie with each other and are ordered by
		// path.
		int c = Integer.compare(rank(p1.getCategory()), rank(p2.getCategory()));
		if (c != 0)
			return c;
		c = DVTProblem.PATH_COMPARATOR.compare(p1, p2);
		// When both problems have no path, the path result is ignored and line decides.
		if (c != 0 && (p1.getPath() != null || p2.getPath() != null))
			return c;
		c = DVTProblem.LINE_COMPARATOR.compare(p1, p2);
		if (c != 0)
			return c;
		return DVTProblem.UID_COMPARATOR.compare(p1, p2);
	}

	private static int rank(DVTProblemCategory category) {
		Integer r = CATEGORY_ORDER.get(category);
		return r == null ? CATEGORY_ORDER.size() : r;
	}
}
