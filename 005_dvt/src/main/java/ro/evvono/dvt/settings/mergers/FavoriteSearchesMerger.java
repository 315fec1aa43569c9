package ro.evvono.dvt.settings.mergers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.favorites.FavoriteQuery;
import ro.evvono.dvt.ui.search.favorites.RfFavoriteUtils;

/**
 * Merges favorite searches, matched by query label across all language kinds.
 */
public class FavoriteSearchesMerger extends AMapMerger<String, FavoriteQuery> {

    /**
     * Preference ID.
     */
    public static final String PREFERENCE_ID = "ro.evvono.dvt/favorite.searches";

    /**
     * Parsing and serializing errors are logged, and an empty map or string is returned in their
     * place, so merging never throws.
     */
    private final IMapStringParser<String, FavoriteQuery> fParser = new IMapStringParser<String, FavoriteQuery>() {

        private final TemplateReaderWriter fTemplateReaderWriter = new TemplateReaderWriter();

        /*
         * (non-Javadoc)
         * @see ro.evvono.dvt.settings.mergers.AMapMerger.IMapStringParser#toString(java.util.Map)
         */
        @Override
        public String toString(Map<String, FavoriteQuery> favoriteList) {
            try {
                return RfFavoriteUtils
                        .getSerializedPredefinedSearchQueries(transformFromMergerModelToInternalModel(favoriteList));
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return "";
        }

        /*
         * (non-Javadoc)
         * @see ro.evvono.dvt.settings.mergers.AMapMerger.IMapStringParser#toMap(java.lang.String)
         */
        @Override
        public Map<String, FavoriteQuery> toMap(String string) {
            try {
                // Flattens the per-kind lists into one map keyed by label, which is the shape
                // AMapMerger needs.
                return transformFromInternalModelToMergerModel(RfFavoriteUtils.getSearchQueries(string));
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return Collections.<String, FavoriteQuery> emptyMap();
        }

        /**
         * RfFavoriteUtils has a particular model, with queries separated on "kind". AMapMerger works with one single
         * map, so the merger model is grouped back by language kind here.
         *
         * @param map queries keyed by label.
         * @return queries grouped by language kind.
         */
        private Map<String, List<FavoriteQuery>> transformFromMergerModelToInternalModel(Map<String, FavoriteQuery> map) {
            final Map<String, List<FavoriteQuery>> toReturn = new LinkedHashMap<String, List<FavoriteQuery>>();
            if (map == null || map.isEmpty()) {
                return toReturn;
            }
            for (FavoriteQuery favoriteQuery : map.values()) {
                // Queries are grouped back by language kind in the order each kind first appears
                // in the map.
                List<FavoriteQuery> queries = toReturn.get(favoriteQuery.getCategory());
                if (queries == null) {
                    queries = new ArrayList<FavoriteQuery>();
                    toReturn.put(favoriteQuery.getCategory(), queries);
                }
                queries.add(favoriteQuery);
            }
            return toReturn;
        }

        /**
         * RfFavoriteUtils has a particular model, with queries separated on "kind". In order to fully use AMapMerger, we
         * need it in one single map, so need to transform our model in there.
         *
         * @param map queries grouped by language kind.
         * @return queries keyed by label.
         */
        private Map<String, FavoriteQuery> transformFromInternalModelToMergerModel(
                Map<String, List<FavoriteQuery>> map) {
            final Map<String, FavoriteQuery> toReturn = new LinkedHashMap<String, FavoriteQuery>();
            if (map == null || map.isEmpty()) {
                return toReturn;
            }
            Collection<List<FavoriteQuery>> queriesByLanguage = map.values();
            for (List<FavoriteQuery> queries : queriesByLanguage) {
                if (queries == null || queries.isEmpty()) {
                    continue;
                }
                for (FavoriteQuery favoriteQuery : queries) {
                    // When two kinds share a label, the later query replaces the earlier one, so
                    // only one of them survives the merge.
                    toReturn.put(favoriteQuery.getQueryText(), favoriteQuery);
                }
            }
            return toReturn;
        }
    };

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.settings.mergers.AMapMerger#getParser()
     */
    @Override
    protected IMapStringParser<String, FavoriteQuery> getParser() {
        return fParser;
    }
}
