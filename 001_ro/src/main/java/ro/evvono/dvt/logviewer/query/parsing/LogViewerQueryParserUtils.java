package ro.evvono.dvt.logviewer.query.parsing;

import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;

import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeProperty;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.query.LogViewerQueryWrapper;

public class LogViewerQueryParserUtils {

	private final static String EQUALS_SIGN = "=";

	private final static Pattern CONTAINS_WHITESPACE_PATTERN = Pattern.compile(".*\\s.*");
	private final static Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

	/**
	 * Default constructor, all methods are static. Should never be called!
	 */
	private LogViewerQueryParserUtils() {
	}

	/**
	 * Parses a logviewer query and returns the result on success. An empty or
	 * blank query yields a match-all query wrapper; on error it will return
	 * null. In case of error, the message with the error description will be
	 * put in the sb StringBuilder. The predefinedAttributeTypes map is needed
	 * by the parser to distinguish free text search queries from queries
	 * containing a single attribute filtering expression.
	 */
	public static LogViewerQueryWrapper parse(String query, Map<String, LogViewerAttributeType> predefinedAttributeTypes,
			List<LogViewerEntryStructure> availableStructures, boolean parseGroupingClause,
			boolean parseSortingClause, StringBuilder sb) {
		// check empty queries
		if (query == null || query.isBlank()) {
			return LogViewerConst.matchAllQueryWrapper;
		}

		// try to parse the query
		try {
			LogViewerQueryParser logViewerQueryParser = new LogViewerQueryParser(new LogViewerQueryLexer(
					new StringReader(query)), query, predefinedAttributeTypes, availableStructures,
					parseGroupingClause, parseSortingClause, sb);
			return logViewerQueryParser.expression();
		} catch (LogViewerInvalidQuerySyntaxException exc) {
			// this may not be valid log viewer query syntax but the query may
			// still be valid if we match all tokens with all available
			// attributes (no wildcards required)
			return buildFreeTextQuery(query, predefinedAttributeTypes, availableStructures);
		} catch (LogViewerInvalidQueryException exc) {
			// Semantic errors, such as an unknown attribute or a bad value, are appended to sb and
			// null is returned.
			sb.append(exc.getMessage());
		} catch (Exception exc) {
			// something's gone really wrong
			sb.setLength(0);
			sb.append("Invalid filtering clause!");
		}

		// wrong query, return null
		return null;
	}

	/**
	 * ORs an EQUAL match of the unquoted query against every predefined attribute. Attributes
	 * whose query cannot be built, for example a non-numeric value on an int attribute, are
	 * skipped. If none apply, the BooleanQuery has no clauses and matches nothing.
	 */
	private static LogViewerQueryWrapper buildFreeTextQuery(String query,
			Map<String, LogViewerAttributeType> predefinedAttributeTypes,
			List<LogViewerEntryStructure> availableStructures) {
		// remove additional spaces
		query = query.trim();

		// get rid of the quotes (if any)
		query = unquote(query);

		// search the value in all attributes
		Query luceneQuery = null;
		BooleanQuery.Builder bqBuilder = new BooleanQuery.Builder();
		for (String attributeName : predefinedAttributeTypes.keySet()) {
			// build a new query to search the value in the current attribute
			Query currentAttributeQuery = null;
			try {
				// The EQUAL operator sends text attributes through the regex/phrase path, so the
				// value matches anywhere in the text.
				currentAttributeQuery = buildAttributeQuery(attributeName, EQUALS_SIGN, query, predefinedAttributeTypes,
						availableStructures);
			} catch (Exception e) {
				// ignore any errors thrown by the query parser
				continue;
			}
			// add the query to the built query
			if (currentAttributeQuery != null) {
				bqBuilder.add(currentAttributeQuery, BooleanClause.Occur.SHOULD);
			}
		}
		// save the query
		luceneQuery = bqBuilder.build();

		// add the sorting on the default attributes
		luceneQuery = addSortRangeFilters(luceneQuery, LogViewerConst.logLineSort, predefinedAttributeTypes);

		// build and return the query wrapper
		return new LogViewerQueryWrapper(query, true, luceneQuery, LogViewerConst.logLineSort, null);
	}

	public static Query buildAttributeQuery(String attributeName, String operator, String value,
			Map<String, LogViewerAttributeType> predefinedAttributeTypes,
			List<LogViewerEntryStructure> availableStructures) {
		// check inputs
		if (attributeName == null || attributeName.isBlank() || operator == null || operator.isBlank() || value == null
				|| value.isBlank()) {
			throw new LogViewerInvalidQuerySyntaxException();
		}

		// get the attribute type
		if (!predefinedAttributeTypes.containsKey(attributeName)) {
			throw LogViewerInvalidQueryException.nonExistingAttribute(attributeName);
		}
		LogViewerAttributeType attributeType = predefinedAttributeTypes.get(attributeName);
		if (attributeType == null) {
			throw new LogViewerInvalidQuerySyntaxException();
		}

		// check the operator and convert it to LogViewerQueryOperator
		LogViewerQueryOperator logViewerOperator = LogViewerQueryOperator.from(operator);
		if (logViewerOperator == null) {
			throw new LogViewerInvalidQuerySyntaxException();
		}

		// check the operator
		if (attributeType.hasProperty(LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY)) {
			// the attriute supports text queries
			return buildTypedQuery(attributeName, attributeType, logViewerOperator, value, availableStructures);
		} else if (attributeType.hasProperty(LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY)) {
			// the attribute supports numeric queries (int or long)
			return buildValueQuery(attributeName, attributeType, logViewerOperator, value);
		} else {
			throw new LogViewerInvalidQuerySyntaxException();
		}
	}

	private static Query buildTypedQuery(String attributeName, LogViewerAttributeType attributeType,
			LogViewerQueryOperator operator, String value, List<LogViewerEntryStructure> availableStructures) {
		// text queries support EQUAL and NOT_EQUAL operators only
		final boolean notEqual = operator == LogViewerQueryOperator.NOT_EQUAL;
		// Text attributes accept only EQUAL and NOT_EQUAL. Ordering operators are rejected with an
		// error that names the attribute.
		if (!notEqual && operator != LogViewerQueryOperator.EQUAL) {
			throw LogViewerInvalidQueryException.unsupportedOperator(attributeName);
		}

		// build the query
		Query query = buildTextQuery(attributeName, attributeType, value, availableStructures);

		// negate the query if that's the case
		if (notEqual) {
			return negate(query);
		} else {
			return query;
		}
	}

	private static Query negate(Query query) {
		// MUST_NOT alone matches nothing in Lucene, so a MatchAllDocs MUST clause is needed for
		// the negation to return documents.
		return new BooleanQuery.Builder().add(query, Occur.MUST_NOT).add(new MatchAllDocsQuery(), Occur.MUST).build();
	}

	private static Query buildTextQuery(String attributeName, LogViewerAttributeType attributeType, String value,
			List<LogViewerEntryStructure> availableStructures) {
		if (attributeName == null || attributeType == null || value == null || availableStructures == null) {
			return null;
		}

		// get rid of the quotes (if any)
		String removedQuotesValue = unquote(value);

		// exact structure name search, no need for regex
		if ("entry_structure".equals(attributeName)) {
			// search for the index of the name
			String valueIndex = structureNameToIndex(removedQuotesValue, attributeName, availableStructures);

			// return a trivial term query
			return new TermQuery(new Term(attributeName, valueIndex));
		}

		// if the attribute doesn't support regex filtering, just return an
		// exact term query
		if (!attributeType.hasProperty(LogViewerAttributeProperty.SUPPORTS_REGEX_FILTERING)) {
			return new TermQuery(new Term(attributeName, removedQuotesValue));
		}

		// convert the user value to regex
		String convertedValue = null;
		// A value with whitespace becomes a Lucene PhraseQuery over its tokens instead of a regex,
		// so "a b" matches the consecutive terms a and b.
		if (CONTAINS_WHITESPACE_PATTERN.matcher(removedQuotesValue).matches()) {
			// tokens already have spaces... just split by spaces
			String[] tokens = WHITESPACE_PATTERN.split(removedQuotesValue);

			// use PhraseQuery from lucene
			return new PhraseQuery(attributeName, tokens);
		} else {
			convertedValue = toRegex(removedQuotesValue);
		}

		// use RegexQuery from lucene
		return new RegexpQuery(new Term(attributeName, convertedValue), 0);
	}

	private static String unquote(String value) {
		// check for trivial values (null or empty string)
		if (value == null) {
			return null;
		} else if (value.isEmpty()) {
			return value;
		}

		// remove the quotes if there are any
		if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
			value = value.substring(1, value.length() - 1);
		}

		return value;
	}

	private static String structureNameToIndex(String value, String attributeName,
			List<LogViewerEntryStructure> availableStructures) {
		// handle only the entry structure attribute
		if (!"entry_structure".equals(attributeName)) {
			return value;
		}

		// check that the given value matches the expected value of an available
		// structure
		for (int i = 0; i < availableStructures.size(); i++) {
			LogViewerEntryStructure logViewerEntryStructure = availableStructures.get(i);
			if (value.equals(logViewerEntryStructure.getName())) {
				return Integer.toString(i);
			}
		}
		// "N/A" maps to -1, which is checked only after the real names, so a structure literally
		// named "N/A" takes precedence.
		if (value.equals("N/A")) {
			return Integer.toString(-1);
		}

		// the value doesn't match any of the available structures
		throw LogViewerInvalidQueryException.invalidStructureName(value);
	}

	/**
	 * Converts the user value to a regex that matches it anywhere in the text,
	 * unless it is anchored with '^' at the start or '$' at the end. A leading
	 * '*' is turned into '.*'. Regex special characters in the value are not
	 * escaped.
	 */
	private static String toRegex(String value) {
		if (value == null || value.isEmpty()) {
			return value;
		}

		// add leading regex symbol if missing
		char first = value.charAt(0);
		if (first == '*') {
			value = "." + value;
		}

		// add a leading wildcard unless the value is anchored at the start
		if (first != '^') {
			value = ".*" + value;
		} else {
			value = value.substring(1);
		}

		// add a trailing wildcard unless the value is anchored at the end
		if (value.endsWith("$")) {
			value = value.substring(0, value.length() - 1);
		} else {
			value = value + ".*";
		}

		return value;
	}

	private static Query buildValueQuery(String attributeName, LogViewerAttributeType attributeType,
			LogViewerQueryOperator operator, String value) {
		// get the value of the attribute
		if (attributeType.hasProperty(LogViewerAttributeProperty.SUPPORTS_LONG_VALUES)) {
			return buildLongQuery(attributeName, operator, value);
		} else {
			// Enum values are stored as their int index, so the user's name is converted first. An
			// unknown enum name matches nothing instead of raising an error.
			if (attributeType.hasProperty(LogViewerAttributeProperty.IS_ENUM_VALUE)) {
				// convert the value from the string form to the numeric form
				value = attributeType.convertToIndexedVersion(value);

				// if the enum value doesn't exist, return no documents
				if (value == null) {
					return new MatchNoDocsQuery();
				}
				// else keep the integer value
			}
			return buildIntQuery(attributeName, operator, value);
		}
	}

	public static Query buildIntQuery(String attributeName, LogViewerQueryOperator cmp, String value) {
		// get the operand value
		int intValue;
		try {
			intValue = Integer.parseInt(value);
		} catch (Exception exc) {
			throw LogViewerInvalidQueryException.invalidIntValue(attributeName, value);
		}

		// handle the comparison type
		if (cmp == null) {
			throw new LogViewerInvalidQuerySyntaxException();
		}

		switch (cmp) {
		case EQUAL:
			// equal number
			return IntPoint.newExactQuery(attributeName, intValue);
		case NOT_EQUAL:
			// not equal number
			Query lq = IntPoint.newRangeQuery(attributeName, Integer.MIN_VALUE, intValue - 1);
			Query rq = IntPoint.newRangeQuery(attributeName, intValue + 1, Integer.MAX_VALUE);
			return new BooleanQuery.Builder().add(lq, Occur.SHOULD).add(rq, Occur.SHOULD).build();
		case LESS_OR_EQUAL:
			// less or equal number
			return IntPoint.newRangeQuery(attributeName, Integer.MIN_VALUE, intValue);
		case LESS:
			// less number
			return IntPoint.newRangeQuery(attributeName, Integer.MIN_VALUE, intValue - 1);
		case GREATER_OR_EQUAL:
			// greater or equal number
			return IntPoint.newRangeQuery(attributeName, intValue, Integer.MAX_VALUE);
		case GREATER:
			// greater number
			return IntPoint.newRangeQuery(attributeName, intValue + 1, Integer.MAX_VALUE);
		default:
			// unsupported operation
			throw new LogViewerInvalidQuerySyntaxException();
		}
	}

	public static Query buildLongQuery(String attributeName, LogViewerQueryOperator cmp, String value) {
		// get the operand value
		long longValue;
		try {
			longValue = Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw LogViewerInvalidQueryException.invalidLongValue(attributeName, value);
		}

		// handle the comparison type
		if (cmp == null) {
			throw new LogViewerInvalidQuerySyntaxException();
		}

		// build the query
		switch (cmp) {
		case EQUAL:
			// equal number
			return LongPoint.newExactQuery(attributeName, longValue);
		case NOT_EQUAL:
			// not equal number
			Query lq = LongPoint.newRangeQuery(attributeName, Long.MIN_VALUE, longValue - 1);
			Query rq = LongPoint.newRangeQuery(attributeName, longValue + 1, Long.MAX_VALUE);
			return new BooleanQuery.Builder().add(lq, Occur.SHOULD).add(rq, Occur.SHOULD).build();
		case LESS_OR_EQUAL:
			// less or equal number
			return LongPoint.newRangeQuery(attributeName, Long.MIN_VALUE, longValue);
		case LESS:
			// less number
			return LongPoint.newRangeQuery(attributeName, Long.MIN_VALUE, longValue - 1);
		case GREATER_OR_EQUAL:
			// greater or equal number
			return LongPoint.newRangeQuery(attributeName, longValue, Long.MAX_VALUE);
		case GREATER:
			// greater number
			return LongPoint.newRangeQuery(attributeName, longValue + 1, Long.MAX_VALUE);
		default:
			// unsupported operation
			throw new LogViewerInvalidQuerySyntaxException();
		}
	}

	public static Sort buildSort(Set<String> predefinedAttributeNames, Map<String, LogViewerAttributeType> attributeType,
			StringBuilder sb) {
		// build the sort details for the query
		if (predefinedAttributeNames == null || predefinedAttributeNames.isEmpty()) {
			// default sorting
			return LogViewerConst.logLineSort;
		} else {
			// custom sorting specified
			Set<SortField> sortFields = new LinkedHashSet<>();

			for (String attributeName : predefinedAttributeNames) {
				boolean ascending = true;
				// The name must be non-empty. A leading exclude operator means descending; a
				// leading include operator is stripped and stays ascending.
				char firstChar = attributeName.charAt(0);
				if (firstChar == LogViewerConst.excludeOperator) {
					// descending order
					ascending = false;
					attributeName = attributeName.substring(1).trim();
				} else if (firstChar == LogViewerConst.includeOperator) {
					// default ascending order
					attributeName = attributeName.substring(1).trim();
				}

				// get the type of the attribute
				if (!attributeType.containsKey(attributeName)) {
					// Unknown or unsortable attributes are reported through sb and skipped, so the
					// resulting Sort may hold only the log line field.
					sb.append(LogViewerConst.nonExistingAttributeMessage(attributeName));
					continue;
				} else if (attributeType.get(attributeName).getSortFieldType() == null) {
					sb.append(LogViewerConst.nonNumericSortMessage(attributeName));
					continue;
				}
				SortField.Type sortFieldType = attributeType.get(attributeName).getSortFieldType();

				// add the current attribute to the sort query
				sortFields.add(new SortField(attributeName + "_sortable", sortFieldType, !ascending));
			}

			// include the log lines sorting to ensure that the sort is
			// repeatable between runs
			sortFields.add(LogViewerConst.logLineSortField);

			// return the sort query
			return new Sort(sortFields.toArray(new SortField[0]));
		}
	}

	protected static Query addSortRangeFilters(Query q, Sort s, Map<String, LogViewerAttributeType> attributeType) {
		// there is no use of adding this kind of filters for the default
		// sorting
		if (s == null || s == LogViewerConst.logLineSort) {
			return q;
		}

		// compute the sorting range filters
		BooleanQuery.Builder sortQueryBuilder = new BooleanQuery.Builder();
		for (SortField sortField : s.getSort()) {
			// get the attribute name
			String sortingName = sortField.getField();
			// Sort fields built by buildSort are named as the attribute plus "_sortable", so
			// stripping that suffix gives back the attribute name, e.g. "time_sortable" becomes
			// "time".
			String attributeName = sortingName.substring(0, sortingName.length()
					- "_sortable".length());

			// get the attribute type
			LogViewerAttributeType attributeType2 = attributeType.get(attributeName);

			// add a range query that does not constrain the field
			Query filterQuery;
			// Only numeric attributes get a range filter. The full-range point query keeps every
			// document that has a value for the field, so the sort runs over entries that carry
			// that attribute.
			if (!attributeType2.hasProperty(LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY)) {
				continue;
			}
			if (attributeType2.hasProperty(LogViewerAttributeProperty.SUPPORTS_LONG_VALUES)) {
				filterQuery = LongPoint.newRangeQuery(attributeName, Long.MIN_VALUE, Long.MAX_VALUE);
			} else {
				filterQuery = IntPoint.newRangeQuery(attributeName, Integer.MIN_VALUE, Integer.MAX_VALUE);
			}
			sortQueryBuilder.add(filterQuery, Occur.MUST);
		}
		if (q != null) {
			sortQueryBuilder.add(q, Occur.MUST);
		}

		// return the built query
		return sortQueryBuilder.build();
	}

	protected static Set<String> filterKnownAttributes(Set<String> predefinedAttributeNameSet,
			Map<String, LogViewerAttributeType> attributeType, StringBuilder sb) {
		// filter out the attribute names that are not known
		Set<String> filteredAtttibuteNameSet = new HashSet<>();
		// The result is a HashSet, so the input iteration order is not kept.
		for (String attributeName : predefinedAttributeNameSet) {
			if (!attributeType.containsKey(attributeName)) {
				sb.append(LogViewerConst.nonExistingAttributeMessage(attributeName));
			} else {
				filteredAtttibuteNameSet.add(attributeName);
			}
		}
		return filteredAtttibuteNameSet;
	}
}
