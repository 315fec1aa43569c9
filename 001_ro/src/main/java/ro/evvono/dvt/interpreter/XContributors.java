/*
 * Keeps a fixed registry of view contributors, built once when the class loads, and looks them up
 * by language kind, contributor id, or both. The combined lookup returns the first match in
 * registration order. The two list lookups return a new list of every match, but differ on null
 * input: one gives an empty list, the other null.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.vlogdt.model.reflection.views.XVlogConfigDBViewContributor;
import ro.evvono.vlogdt.model.reflection.views.XVlogFactoryOverridesViewContributor;
import ro.evvono.vlogdt.model.reflection.views.XVlogRegistersViewContributor;
import ro.evvono.vlogdt.model.reflection.views.XVlogVHViewContributor;

public class XContributors {

	/**
	 * Filled only by the static initializer; its order decides which contributor wins when several
	 * match.
	 */
	private static List<IXContributor> contributors;

	static {
		contributors = new ArrayList<IXContributor>();
		contributors.add(new XVlogVHViewContributor());
		contributors.add(new XVlogRegistersViewContributor());
		contributors.add(new XVlogFactoryOverridesViewContributor());
		contributors.add(new XVlogConfigDBViewContributor());
	}

	/**
	 * The cast to T is unchecked, so asking for the wrong subtype fails with ClassCastException at
	 * the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IXContributor> T findContributor(LanguageKind languageKind, String contributorName) {
		if (languageKind == null)
			return null;
		if (contributorName == null)
			return null;
		if (contributors == null)
			return null;

		for (IXContributor contributor : contributors) {
			// The id is compared through equals on the argument, so a contributor with a null id
			// simply never matches.
			if (contributor.getLanguageKind() == languageKind && contributorName.equals(contributor.getContributorId()))
				return (T) contributor;
		}

		return null;
	}

	public static List<IXContributor> findContributorsByName(String contributorName) {
		// A null name yields an immutable empty list, so callers must not add to the result in
		// that case.
		if (contributorName == null)
			return Collections.emptyList();
		if (contributors == null)
			return Collections.emptyList();

		final List<IXContributor> ret = new ArrayList<IXContributor>();
		for (final IXContributor c : contributors) {
			if (contributorName.equals(c.getContributorId())) {
				ret.add(c);
			}
		}

		return ret;
	}

	public static List<IXContributor> findContributorsByKind(LanguageKind languageKind) {
		// Returns null rather than an empty list here, so callers must check before iterating.
		if (languageKind == null)
			return null;
		if (contributors == null)
			return null;

		final List<IXContributor> ret = new ArrayList<IXContributor>();
		for (final IXContributor contributor : contributors) {
			if (contributor.getLanguageKind() == languageKind) {
				ret.add(contributor);
			}
		}

		return ret;
	}

}
