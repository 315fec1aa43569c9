package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Has methods for resolving approximative queries to symbols.
 */
public enum AIFuzzySymbolSolver {
	INSTANCE;
	
	public static final String DOT_SEPARATOR = ".";
	public static final String DOUBLE_COLON_SEPARATOR = "::";
	private final static Pattern DOUBLE_COLON_PATTERN = Pattern.compile(DOUBLE_COLON_SEPARATOR);
	
	/**
	 * Holds the result of a fuzzy search
	 *
	 */
	public static class FuzzySearchResult {
		/**
		 * The resulting found symbol
		 */
		public IRfNamedElement foundNamedElement;

		/**
		 * The query that was used to do the fuzzy search
		 */
		public String failedSearchQuery;

		/**
		 * List of alternatives to the queried symbol
		 */
		public List<String> failedSearchDidYouMeanProposals;
	}
	
	/**
	 *  fuzzy search for items that approximate the query and return the first result.
	 * @param identifierQuery - the query used for search the index
	 * @param filePath - optional param for the file which contains the query. Null if empty.
	 * @param iProject - the project where the identifier is to be found
	 * @param isCanceled - function used for cutting of a long running search.
	 * @return The first found identifier that most closely resembles the query
	 */
	public
	FuzzySearchResult fuzzySearchIdentifier(String identifierQuery, String filePath, IProject iProject, BooleanSupplier isCanceled) {
		FuzzySearchResult result = new FuzzySearchResult();
		
		// Splits on both "." and "::", so "a.b::c" becomes ["a","b","c"]; "." is escaped because
		// split takes a regex. An empty query still yields one part, [""], so queryParts[0] always
		// exists.
		String[] queryParts = Arrays.stream(identifierQuery.split("\\" + DOT_SEPARATOR))
				.flatMap((qp) -> Arrays.stream(DOUBLE_COLON_PATTERN.split(qp)))
				.toList()
				.toArray(new String[0]);
		
		// first part of the search will look in the core for symbols and then if that is not possible it will parse the current file
		List<IRfNamedElement> topElementResults = AISymbolSolver.INSTANCE.getNamedElementsByName(SymbolQueryUtils.makeExactPattern(queryParts[0]), iProject, isCanceled);
		IRfNamedElement currentElement = null;
		
		if (topElementResults != null && !topElementResults.isEmpty()) {
			// we have an exact hit for the first part of the query in the core
			currentElement = topElementResults.get(0);
		} else {
			// we try to find an exact match in the given file
			currentElement = getNamedElementByNameInFile(queryParts[0], iProject, filePath);

			if (currentElement == null) {
				// Fallback wildcard search with the first part wrapped in "*" on both sides;
				// reached only when neither the exact core lookup nor the file lookup found
				// anything.
				topElementResults = AISymbolSolver.INSTANCE.getNamedElementsByName("*" + queryParts[0] + "*", iProject, isCanceled);
	
				if (topElementResults != null && !topElementResults.isEmpty()) {
					// we managed to find at least one relative result so we store the query
					result.failedSearchQuery = queryParts[0];
	
					boolean foundMatch = false;
					
					// we will try to find an exact match among the partial results
					for (IRfNamedElement element : topElementResults) {
						// Matching here is case-insensitive, while the first core lookup uses an
						// exact pattern.
						if (queryParts[0].equalsIgnoreCase(element.getName())) {
							currentElement = element;
							foundMatch = true;
							break;
						} else if (element instanceof IRfEntityComplement entityComplement) {
							// maybe we found the compliment of an entity
							if (queryParts[0].equalsIgnoreCase(entityComplement.getEntityName())) {
								// The entity itself becomes the current element so the remaining
								// query parts are resolved inside it rather than inside its
								// complement.
								currentElement = entityComplement.getEntity();  // retrieve the entity to be able to do the search in it
								foundMatch = true;
								break;
							}
						}
					}
	
					// Partial hits with no name match end the search at the first part; the
					// proposals are the raw names of every partial hit, in the order returned.
					if (!foundMatch) {
						// we didn't manage to find an exact match so we create the did-you-mean alternative
						result.failedSearchDidYouMeanProposals = topElementResults.stream()
								.map((element) -> element.getName())
								.toList();
						return result;
					}
				}
			}
		}
		
		// Reached when the wildcard search also returned nothing; the result then carries no
		// element, query or proposals.
		if (currentElement == null) {
			// we didn't make a proper search so we return the empty result
			return result;
		}
		
		if (queryParts.length == 1) {
			// the query was just one part, no need to search for anything else.
			result.foundNamedElement = currentElement;
			return result;
		}
		
		// try to do a search in the current element the found child in the next step
		int i = 1;
		FuzzySearchResult childSearchResult;
		while (i < queryParts.length) {
			
			// Each part is resolved inside the element found for the previous part, so the parts
			// form a path from the top element downwards.
			childSearchResult = fuzzySearchChildForElement(currentElement, queryParts[i]);
			if (childSearchResult.foundNamedElement != null) {
				currentElement = childSearchResult.foundNamedElement;
			} else {
				
				// A failure without proposals also drops the failedSearchQuery set by the child
				// search, so the caller sees an empty result.
				if (childSearchResult.failedSearchDidYouMeanProposals == null || childSearchResult.failedSearchDidYouMeanProposals.isEmpty()) {
					// we failed but there are no proposals so return the empty result
					return result;
				}
				
				// we failed to complete the search hence we will return the prefix that found the elements and the did-you-mean alternatives
				
				StringJoiner prevParts = new StringJoiner(DOT_SEPARATOR);
				for (int j = 0; j < i; j++) {
					prevParts.add(queryParts[j]);
				}
				
				// The query and proposals are rebuilt with "." even if the input used "::". For
				// example, "pkg::cls.fild" failing at "fild" gives query "pkg.cls.fild" and
				// proposals such as "pkg.cls.field".
				result.failedSearchQuery = prevParts.toString() + DOT_SEPARATOR + queryParts[i];
				result.failedSearchDidYouMeanProposals = childSearchResult.failedSearchDidYouMeanProposals.stream()
						.map((proposal) -> prevParts.toString() + DOT_SEPARATOR + proposal)
						.toList();
				
				// return the created result that will offer the did-you-mean alternative
				return result;
			}
			i++;
		}
		
		if (currentElement != null) {
			result.foundNamedElement = currentElement;
		}

		return result;
	}
	
	/**
	 * Searches in a given element for its child with the given name. First try to do an exact match and if that failed then tries to return proposals for failed-matches
	 * @param namedElement - the element to search in
	 * @param searchedChildName - the child name to be searched for
	 * @return an object that contains the found result if any or failed-matches proposals
	 */
	private
	FuzzySearchResult fuzzySearchChildForElement(IRfNamedElement namedElement, String searchedChildName) {
		FuzzySearchResult result = new FuzzySearchResult();
		
		// The result is returned empty here, with no query and a null proposal list, unlike later
		// failures, which carry both.
		if (namedElement == null || searchedChildName == null || searchedChildName.isBlank()) {
			return result;
		}
		
		List<IRfNamedElement> children = new ArrayList<>();
		
		result.failedSearchQuery = searchedChildName;
		result.failedSearchDidYouMeanProposals = new ArrayList<>();
		
		// type aliases expose their members only via the translated type
		if (namedElement instanceof IRfTypeAliasElement aliasElement) {
			// The rest of the method works on the translated type, so the instance checks below
			// are tested against it, not the alias.
			namedElement = aliasElement.getTranslatedType();
		}
		
		/*
		 * we take all the children we can find for each kind of element
		 */
		if (namedElement instanceof RfNamedElement rfNamedElement) {
			if (rfNamedElement instanceof RfDuplicate) {
				// Duplicates are never searched; the result has the query set and an empty
				// proposal list.
				return result;
			}
			List<IRfNamedElement> localMembers = rfNamedElement.getLocalMembers(true, IRfNamedElement.class);
			if (localMembers != null) {
				children.addAll(localMembers);
			}
	
			if (rfNamedElement instanceof RfFunction rfFunction) {
				List<? extends IRfFieldElement> arguments = rfFunction.getArguments();
				if (arguments != null) {
					children.addAll(arguments);
				}
			}
	
			// Members of every ancestor class are appended after the local ones, so a local member
			// is matched before an inherited member with the same name.
			if (rfNamedElement instanceof RfClass rfClass) {
				RfClass parent = rfClass.getParent();
				while (parent != null) {
					List<IRfNamedElement> parentMembers = parent.getLocalMembers(true, IRfNamedElement.class);
					if (parentMembers != null) {
						children.addAll(parentMembers);
					}
					parent = parent.getParent();
				}
			}
		}
		
		if (namedElement instanceof ro.evvono.vhdldt.model.reflection.RfNamedElement vhdlNamedElement) {
			List<IRfNamedElement> localMembers = vhdlNamedElement.getLocalMembers(true, IRfNamedElement.class);
			if (localMembers != null) {
				children.addAll(localMembers);
			}
	
			if (vhdlNamedElement instanceof ro.evvono.vhdldt.model.reflection.RfFunction vhdlFunction) {
				List<RfVariable> arguments = vhdlFunction.getArguments();
				if (arguments != null) {
					children.addAll(arguments);
				}
			}
		}
		
		if (namedElement instanceof ro.evvono.edt.base.model.reflection.RfNamedElement edtNamedElement) {
			List<RfDefElement> layers = edtNamedElement.getLayers();
			// Leaving early here also skips the matching loop, even if children were already
			// collected above.
			if (layers == null) {
				return result;
			}
			for (RfDefElement layer : layers) {
				List<RfDefElement> layerChildren = layer.getChildren();
				if (layerChildren != null) {
					for (RfDefElement child : layerChildren) {
						ro.evvono.edt.base.model.reflection.RfNamedElement childNamedElement = child.getNamedElement();
						if (childNamedElement != null) {
							children.add(childNamedElement);
						}
					}
				}
			}
		}
		
		// Here the result holds the query and an empty proposal list, so the caller gets the same
		// outcome as a search where nothing matched.
		if (children.isEmpty()) {
			return result;
		}
		
		// Children are checked in collection order; the first case-insensitive exact match wins
		// and ends the search, and proposals gathered before it are still left on the result.
		for (IRfNamedElement child : children) {
			String childName = child.getName();
			if (childName == null) {
				continue;
			}
			
			// we have an exact hit so we return it
			if (searchedChildName.equalsIgnoreCase(childName)) {
				result.foundNamedElement = child;
				return result;
			}
			
			// the child name is similar to the query so we propose it
			if (stringsAreSimilar(searchedChildName, childName)) {
				result.failedSearchDidYouMeanProposals.add(childName);
			}
		}
		
		// we didn't find an exact match but at most some alternative matches so we leave it like that as a result
		return result;
	}
	
	/**
	 * Searches for a element with the given name in the given file. Returns null if the element couldn't be found.
	 * @param elementName - the name to be search for
	 * @param project - the project to be searched in
	 * @param filePath - the file to be searched in
	 * @return the search result
	 */
	private IRfNamedElement getNamedElementByNameInFile(String elementName, IProject project, String filePath) {
		if (filePath == null) {
			return null;
		}
		
		// Only the first match is returned; containers are checked in the order given and each one
		// is searched depth first.
		List<IRfDefElement> fileContainers = AIUtils.getInstance().getContainersInFile(filePath, project, true);
		if (fileContainers == null || fileContainers.isEmpty()) {
			return null;
		}
		
		for (IRfDefElement topElement : fileContainers) {
			IRfNamedElement foundElement = getNamedElementByNameRecursive(topElement, elementName);
			if (foundElement != null) {
				return foundElement;
			}
		}
		
		return null;
	}
	
	/**
	 * Note: will only search for first match and won't perform a deep search for all matches
	 */
	private IRfNamedElement getNamedElementByNameRecursive(IRfDefElement parentDefElement, String searchedElementName) {
		String currentElementName = parentDefElement.getName();

		if (searchedElementName.equalsIgnoreCase(currentElementName)) {
			// The named element is returned even if it is null, which stops the search at this
			// node.
			return parentDefElement.getNamedElement();
		}
		
		Collection<?> children = parentDefElement.getChildren();
		if (children == null) {
			return null;
		}
		
		for (Object child : children) {
			// Children that are not IRfDefElement instances are skipped.
			if (child instanceof IRfDefElement childDef) {
				IRfNamedElement childResult = getNamedElementByNameRecursive(childDef, searchedElementName);
				if (childResult != null) {
					return childResult;
				}
			}
		}
		return null;
	}
	
	/**
	 * Used to determine if a string can be considered similar to another string
	 */
	private boolean stringsAreSimilar(final String first, String second) {
		// Every pair whose relevant distance is below Integer.MAX_VALUE counts as similar, so that
		// value is the only one that means "not similar".
		if (DVTStringUtil.getRelevantDistance(first, second) < Integer.MAX_VALUE) {
			return true;
		} 
		return false;
	}

}
