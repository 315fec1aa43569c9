package ro.evvono.dvt.ui.search.favorites;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Helper class that manages serialization of the favorite queries.
 * 
 *
 */
public class RfFavoriteUtils {
    private static final String MM_FAVORITE_SEARCHES_TAG = "favorite-searches";

    private static final String MM_SEARCH_TAG = "search";
    private static final String MM_NAME_ATTR = "name";
    private static final String MM_LANGUAGE_ATTR = "language";
    private static final String MM_REPORT_UNRESOLVED_ATTR = "report-unresolved";

    private static final String MM_ELEMENT_TAG = "element";
    private static final String MM_ELEMENT_PATH_ATTR = "element-path";


    /**
     * Collects all the pre-defined favorite queries and converts them into XML representation.
     * 
     * @param queries - pre-defined favorite queries, grouped by language
     * @return XML String representation of all pre-defined favorite queries
     */
    public static String getSerializedPredefinedSearchQueries(Map<String, List<FavoriteQuery>> queries) {
        // A null map gives "", which getSearchQueries in turn reads as an empty result.
        if (queries == null) {
            return "";
        }

        XMLMemento memento = XMLMemento.createWriteRoot(RfFavoriteUtils.MM_FAVORITE_SEARCHES_TAG);
        for (List<FavoriteQuery> queriesPerLanguage : queries.values()) {
            // This tests the whole map rather than the per-language list, so an empty list is
            // still iterated and simply adds nothing.
            if (queriesPerLanguage == null || queries.isEmpty()) {
                continue;
            }

            for (FavoriteQuery predefinedQuery : queriesPerLanguage) {
                IMemento searchMemento = memento.createChild(MM_SEARCH_TAG);

                // fill language, name and report-unresolved attributes
                searchMemento.putString(MM_LANGUAGE_ATTR, predefinedQuery.getCategory());
                searchMemento.putString(MM_NAME_ATTR, predefinedQuery.getQueryText());
                searchMemento.putBoolean(MM_REPORT_UNRESOLVED_ATTR, predefinedQuery.isCaseSensitive());

                // add all element tags
                List<String> searchedElements = predefinedQuery.getLines();
                if (searchedElements != null && !searchedElements.isEmpty()) {
                    for (String searchedElement : searchedElements) {
                        IMemento elementMemento = searchMemento.createChild(MM_ELEMENT_TAG);
                        elementMemento.putString(MM_ELEMENT_PATH_ATTR, searchedElement);
                    }
                }
            }
        }

        StringWriter writer = new StringWriter();
        try {
            // If the save fails, the partial text already in the writer is returned instead of
            // throwing.
            memento.save(writer);
        } catch (IOException ex) {
            // ignored; whatever was written so far is returned
        }
        return writer.toString();
    }


    /**
     * Parses the XML representation of the favorite queries, and returns them as FavoriteQuery objects
     * 
     * @param serializedPredefinedSearchesSets - XML String representation of predefined favorite queries
     * @return FavoriteQuery objects corresponding to the XML input, grouped by language
     */
    public static Map<String, List<FavoriteQuery>> getSearchQueries(String serializedPredefinedSearchesSets) {
        // LinkedHashMap keeps the languages in the order they first appear in the XML.
        Map<String, List<FavoriteQuery>> result = new LinkedHashMap<String, List<FavoriteQuery>>();
        // Null or empty input returns an empty map without any XML parsing.
        if (serializedPredefinedSearchesSets == null || serializedPredefinedSearchesSets.isEmpty()) {
            return result;
        }

        StringReader reader = new StringReader(serializedPredefinedSearchesSets);
        try {
            IMemento favoriteSearchesMemento = XMLMemento.createReadRoot(reader);

            if (favoriteSearchesMemento == null) {
                return result;
            }

            IMemento[] searchMementos = favoriteSearchesMemento.getChildren(MM_SEARCH_TAG);
            if (searchMementos == null || searchMementos.length == 0) {
                return result;
            }

            // A search missing its language, its name or its report-unresolved attribute is
            // skipped without error. The element children are only read once the query has already
            // been added.
            for (IMemento searchMemento : searchMementos) {
                String language = searchMemento.getString(MM_LANGUAGE_ATTR);
                if (language == null) {
                    continue;
                }
                String label = searchMemento.getString(MM_NAME_ATTR);
                if (label == null) {
                    continue;
                }
                Boolean reportUnresolved = searchMemento.getBoolean(MM_REPORT_UNRESOLVED_ATTR);
                if (reportUnresolved == null) {
                    continue;
                }

                // now we have all data required to create a favorite query
                List<FavoriteQuery> queriesPerLanguage = result.get(language);
                if (queriesPerLanguage == null) {
                    queriesPerLanguage = new ArrayList<FavoriteQuery>();
                    result.put(language, queriesPerLanguage);
                }
                // The query is added to its list before its elements are read, so a search with no
                // element children keeps null searched elements.
                FavoriteQuery query = new FavoriteQuery(language, label, reportUnresolved);
                queriesPerLanguage.add(query);

                // check if any element tag is present
                IMemento[] elementMementos = searchMemento.getChildren(MM_ELEMENT_TAG);
                if (elementMementos == null || elementMementos.length == 0) {
                    continue;
                }
                List<String> searchedElements = new ArrayList<String>();
                for (IMemento elementMemento : elementMementos) {
                    // A missing element-path attribute is added to the list as a null entry.
                    String elementPath = elementMemento.getString(MM_ELEMENT_PATH_ATTR);
                    searchedElements.add(elementPath);
                }
                query.setLines(searchedElements);
            }

        } catch (WorkbenchException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return result;
    }
}
