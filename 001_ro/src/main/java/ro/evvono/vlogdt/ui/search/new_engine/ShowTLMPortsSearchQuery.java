/*
 * Runs a usages search for an element, filtered by a caller-supplied predicate, and labels its
 * results as connected TLM ports.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.text.MessageFormat;
import java.util.Set;
import java.util.function.BiPredicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Vlog reference query for showing TLM ports
 */
public class ShowTLMPortsSearchQuery extends ReferenceHidSearchQuery {

	/**
	 * The filter predicate gets each candidate object with a class element and decides whether it
	 * stays in the results.
	 */
	public ShowTLMPortsSearchQuery(IProject project, IRfNamedElement element,
			RfTypesResolver resolver, FileTextSearchScope scope,
			String searchedString,
			BiPredicate<IHidObject, IRfClassElement> filterPredicate) {
		// Searches as a usages query from the element's enclosing scope, labelled with its full
		// name, and passes the fixed flags and numbers to the superclass unchanged.
		super(project, "", element, resolver, element.getEnclosingScope(), null, element.getFullNameLabel(), false, true, true, scope, 1, false,
				6, false, false, RWSearchTypeEnum.USAGES, searchedString, filterPredicate);
	}

	@Override
	public String buildResultLabel(int nMatches) {
		// Without a project the label cannot name one, so the superclass label is used.
		if (getProject() == null)
			return super.buildResultLabel(nMatches);

		String searchString = getSearchText();
		String projectName = getProject().getName();
		// An empty search text likewise falls back to the superclass label.
		if (searchString.isEmpty())
			return super.buildResultLabel(nMatches);

		// A non-empty set here appends " (incomplete)" to either label.
		Set<ParserPath> unsynchedFiles = getParserPaths();

		// One match uses the singular pattern, whose arguments leave out the count; 3 matches go
		// to the plural pattern with 3 as the third argument.
		if (nMatches == 1) {
			return MessageFormat.format(
					SearchMessages.ReferenceSearchQuery_singularLabel,
					new Object[] { "Connected TLM Ports", searchString, null,
							projectName })
					+ (unsynchedFiles == null || unsynchedFiles.isEmpty() ? ""
							: " (incomplete)");
		}

		return MessageFormat.format(
				SearchMessages.ReferenceSearchQuery_pluralPattern,
				new Object[] { "Connected TLM Ports", searchString,
						nMatches, null, projectName })
				+ (unsynchedFiles == null || unsynchedFiles.isEmpty() ? ""
						: " (incomplete)");
	}
}
