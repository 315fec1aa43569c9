package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public enum AIFuzzySymbolSolver {
	INSTANCE;
	
	public final static String DOT_SEPARATOR = ".";
	public final static String DOUBLE_COLON_SEPARATOR = "::";
	private final static Pattern doubleColonPattern = Pattern.compile(DOUBLE_COLON_SEPARATOR);

	@SuppressWarnings("exports")
	public static class FuzzySearchResult {
		public IRfNamedElement element;
		public String matchedName;
		public List<String> candidates;
	}

	/**
	 * Search for an identifier in a path by fuzzy search until it's fully
	 * resolved
	 */
	@SuppressWarnings("exports")
	public FuzzySearchResult fuzzySearchIdentifier(String path, String fileReferencedFromPath, IProject project,
			BooleanSupplier stopCondition) {
		FuzzySearchResult result = new FuzzySearchResult();

		// Split the path into dot-separated and double colon-separated parts
		String[] parts = Arrays.stream(path.split("\\."))
								.flatMap(s -> Arrays.stream(doubleColonPattern.split(s)))
								.toList().toArray(new String[0]);

		// Find NEs that match the first part of the path
		List<IRfNamedElement> candidates = AISymbolSolver.INSTANCE.getNamedElementsByName(
				SymbolQueryUtils.toAnchoredPattern(parts[0]), project, stopCondition);
		IRfNamedElement element = null;

		// If a candidate was found then this will be the search element
		if (candidates != null && !candidates.isEmpty()) {
			// When several elements share the name, the first one returned is used and the rest
			// are ignored.
			element = candidates.get(0);

			// If no candidates were found yet then look for the element in the referenced file
		} else {
			element = findElementByPath(parts[0], project, fileReferencedFromPath);

			// If no candidates were found above then extend the search to fuzzy matching
			if (element == null) {
				// Check the candidates again with fuzzy search
				candidates = AISymbolSolver.INSTANCE.getNamedElementsByName("*" + parts[0] + "*", project, stopCondition);

				// If the first search returned results then check that on those results another
				// search can be made
				if (candidates != null && !candidates.isEmpty()) {
					// This is set before an exact candidate is known. The caller then sees the
					// searched name even when the search continues into members.
					result.matchedName = parts[0];

					boolean foundExactCandidate = false;
					for (IRfNamedElement candidate : candidates) {
						// Continue the search with the exact candidate
						if (parts[0].equalsIgnoreCase(candidate.getName())) {
							element = candidate;
							foundExactCandidate = true;
							break;
						}

						// Entity complements are matched by the name of their entity
						if (candidate instanceof IRfEntityComplement vhdlEc && parts[0].equalsIgnoreCase(vhdlEc.getEntityName())) {
							element = vhdlEc.getEntity();
							foundExactCandidate = true;
							break;
						}
					}

					// When there is no exact hit among the fuzzy results, the search stops here.
					// Only candidate names are returned and no element is set, even if more path
					// parts remain.
					if (!foundExactCandidate) {
						// If no exact candidate was found then return the fuzzy candidates here
						result.candidates = candidates.stream().map(IRfNamedElement::getName).toList();
						return result;
					}
				}
			}
		}

		if (element == null) {
			// No candidate was found
			return result;
		} else if (parts.length == 1) {
			// Only one element was searched so return the search element
			result.element = element;
			return result;
		}

		// Keep searching as long as name matches
		int searchPartIdx = 1;
		FuzzySearchResult partialResult = null;
		// The assignment inside the condition keeps the last member lookup. When the loop ends
		// early, partialResult holds the fuzzy candidates for the part that failed. Because
		// parts.length is at least 2 here, the loop body runs at least once, so partialResult is
		// never null below.
		while (searchPartIdx < parts.length && (partialResult = searchMembersByName(element,
				parts[searchPartIdx])).element != null) {
			element = partialResult.element;
			searchPartIdx++;
		}

		// If search was not made until the end then provide information about fuzzy
		// search results for the stopping element
		if (searchPartIdx < parts.length) {
			// A failed member lookup with no fuzzy candidates returns an empty result. A partial
			// match is not reported as a found element.
			if (partialResult.candidates == null || partialResult.candidates.isEmpty()) {
				return result;
			}

			// Return candidates with member path
			StringJoiner joiner = new StringJoiner(AIFuzzySymbolSolver.DOT_SEPARATOR);
			// The resolved prefix is always rejoined with dots, even if the input used "::". For
			// example, "a::b.x" with candidate "xy" is reported as "a.b.xy".
			for (int jdx = 0; jdx < searchPartIdx; jdx++) {
				joiner.add(parts[jdx]);
			}
			result.matchedName = joiner.toString() + AIFuzzySymbolSolver.DOT_SEPARATOR + parts[searchPartIdx];
			result.candidates = partialResult.candidates.stream()
					.map(name -> joiner.toString() + AIFuzzySymbolSolver.DOT_SEPARATOR + name).toList();
			return result;
		}

		// Entire search was made until the end
		if (element != null) {
			result.element = element;
		}

		return result;
	}

	/**
	 * Provide information about the first member whose name matches the search
	 * string or partial fuzzy matching results
	 */
	private FuzzySearchResult searchMembersByName(IRfNamedElement element, String searchString) {
		FuzzySearchResult result = new FuzzySearchResult();

		// For a blank or missing name, element and candidates both stay null. The caller treats
		// this the same as finding no match.
		if (element == null || searchString == null || searchString.isBlank()) {
			return result;
		}

		List<IRfNamedElement> symbols = new ArrayList<>();
		result.matchedName = searchString;
		result.candidates = new ArrayList<>();

		// A type alias is replaced by the type it translates to, so members are looked up on the
		// aliased type.
		if (element instanceof IRfTypeAliasElement typedef) {
			element = typedef.getTranslatedType();
		}

		// Get children (members)
		if (element instanceof RfNamedElement namedElement) {
			// A duplicate element is not searched. The result has a matched name and an empty
			// candidate list.
			if (namedElement instanceof RfDuplicate) {
				return result;
			}

			List<IRfNamedElement> namedElementChildren = namedElement.getLocalMembers(true, IRfNamedElement.class);
			if (namedElementChildren != null) {
				symbols.addAll(namedElementChildren);
			}

			if (namedElement instanceof RfFunction) {
				RfFunction function = (RfFunction) namedElement;
				List<? extends IRfNamedElement> arguments = function.getArguments();
				if (arguments != null) {
					symbols.addAll(arguments);
				}
			}

			if (namedElement instanceof RfClass) {
				RfClass classElement = (RfClass) namedElement;
				// Add inherited members (parent members)
				RfClass parent = classElement.getParent();
				// Members of every ancestor class are added after the class's own members. Because
				// the first exact match wins, a class member hides an inherited member of the same
				// name.
				while (parent != null) {
					List<IRfNamedElement> parentMembers = parent.getLocalMembers(true, IRfNamedElement.class);
					if (parentMembers != null) {
						symbols.addAll(parentMembers);
					}
					parent = parent.getParent();
				}
			}
		}

		// VHDL elements use a different RfNamedElement class from the Verilog one checked above,
		// so they need their own branch.
		if (element instanceof ro.evvono.vhdldt.model.reflection.RfNamedElement vhdlElement) {
			List<IRfNamedElement> vhdlChildren = vhdlElement.getLocalMembers(true, IRfNamedElement.class);
			if (vhdlChildren != null) {
				symbols.addAll(vhdlChildren);
			}

			if (vhdlElement instanceof ro.evvono.vhdldt.model.reflection.RfFunction) {
				ro.evvono.vhdldt.model.reflection.RfFunction function = (ro.evvono.vhdldt.model.reflection.RfFunction) vhdlElement;
				List<? extends IRfNamedElement> arguments = function.getArguments();
				if (arguments != null) {
					symbols.addAll(arguments);
				}
			}
		}

		if (element instanceof ro.evvono.edt.base.model.reflection.RfNamedElement edtElement) {
			List<RfDefElement> layers = edtElement.getLayers();
			// Returning here also skips any symbols already collected, so an element with null
			// layers never matches.
			if (layers == null) {
				return result;
			}
			for (RfDefElement layer : layers) {
				List<RfDefElement> children = layer.getChildren();
				if (children == null) {
					continue;
				}
				for (RfDefElement child : children) {
					ro.evvono.edt.base.model.reflection.RfNamedElement namedElementChild = child.getNamedElement();
					if (namedElementChild != null) {
						symbols.add(namedElementChild);
					}
				}
			}
		}

		if (symbols.isEmpty()) {
			return result;
		}

		for (IRfNamedElement symbol : symbols) {
			String name = symbol.getName();
			if (name == null) {
				continue;
			}
			// An exact match, ignoring case, wins immediately. Fuzzy candidates gathered before it
			// are discarded by the caller because element is now set.
			if (searchString.equalsIgnoreCase(name)) {
				result.element = symbol;
				return result;
			} else if (isFuzzyMatch(searchString, name)) {
				// Save candidate
				result.candidates.add(name);
			}
		}

		return result;
	}

	/**
	 * Search the parse root elements from the file for the symbol name and get the named element of the symbol
	 */
	private IRfNamedElement findElementByPath(String name, IProject project, String referenceFilePath) {
		if (referenceFilePath == null) {
			return null;
		}

		// Extract symbols from file
		List<IRfDefElement> elements = AIUtils.getInstance().findSortedDefinitions(referenceFilePath, project, true);

		if (elements == null || elements.isEmpty()) {
			return null;
		}

		// Look in the extracted symbols for a symbol with the name passed as input
		for (IRfDefElement element : elements) {
			IRfNamedElement namedElement = findNamedElementInTree(element, name);
			if (namedElement != null) {
				return namedElement;
			}
		}

		return null;
	}

	/**
	 * Traverse the entire element hierarchy of the root element to search for an element with the provided name
	 */
	private IRfNamedElement findNamedElementInTree(IRfDefElement element, String symbolToSearch) {
		// Names are compared ignoring case. The search is depth-first, so the first match in
		// pre-order is returned.
		if (symbolToSearch.equalsIgnoreCase(element.getName())) {
			return element.getNamedElement();
		}

		// The children may be of any type; only IRfDefElement children are searched.
		Collection<?> children = element.getChildren();
		if (children == null) {
			return null;
		}

		for (Object child : children) {
			if (child instanceof IRfDefElement) {
				IRfDefElement childElement = (IRfDefElement) child;
				IRfNamedElement foundElement = findNamedElementInTree(childElement, symbolToSearch);
				if (foundElement != null) {
					return foundElement;
				}
			}
		}

		return null;
	}

	/**
	 *  Returns true if the fuzzy match distance between the two strings is below Integer.MAX_VALUE
	 */
	private boolean isFuzzyMatch(String searchName, String candidate) {
		// Integer.MAX_VALUE is the "no match" value. Any smaller distance counts as a candidate,
		// however large it is.
		int distanceBetweenStrings = DVTStringUtil.phoneticDistance(searchName, candidate);
		return distanceBetweenStrings < Integer.MAX_VALUE;
	}
}
