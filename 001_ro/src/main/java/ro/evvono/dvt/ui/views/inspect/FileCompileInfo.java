/*
 * Holds the compile ids and language syntaxes recorded for one file, and renders each list as
 * comma-separated text.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;

public class FileCompileInfo {

	private List<Integer> ids;
	private List<LanguageSyntax> syntaxes;

	public FileCompileInfo(List<Integer> ids, List<LanguageSyntax> syntaxes) {
		super();
		this.ids = ids;
		this.syntaxes = syntaxes;
	}

	public List<Integer> getIds() {
		return ids;
	}

	/**
	 * A null list gives null, and ids [3, 7] give "3, 7".
	 */
	public String getIdsText() {
		return ids != null ? ids.stream().map(id -> String.valueOf(id)).collect(Collectors.joining(", ")) : null;
	}

	public List<LanguageSyntax> getSyntaxes() {
		return syntaxes;
	}

	/**
	 * The EnumSet drops duplicates, so [A, A] gives A's first name only once. [A, B, A] gives the
	 * set size 2, so every list entry is joined in order with duplicates kept. An empty list gives
	 * an empty string, and null gives null.
	 */
	public String getSyntaxNames() {
		Set<LanguageSyntax> set = EnumSet.noneOf(LanguageSyntax.class);
		if (syntaxes != null) {
			set.addAll(syntaxes);
		}
		if (set.size() == 1) {
			return syntaxes.iterator().next().getFirstName();
		}
		return syntaxes != null ? syntaxes.stream().map(syntax -> syntax.getFirstName()).collect(Collectors.joining(", ")) : null;
	}

}
