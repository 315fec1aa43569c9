package ro.evvono.dvt.settings.mergers;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;

/**
 * A merger for:
 * <ul>
 * <li>PREFERENCE_ID_EDT = ro.evvono.edt/ro.evvono.edt.templates;</li>
 * <li>PREFERENCE_ID_VHDLDT = ro.evvono.vhdldt/ro.evvono.vhdldt.templates;</li>
 * <li>PREFERENCE_ID_VLOGDT = ro.evvono.vlogdt/ro.evvono.vlogdt.templates;</li>
 * </ul>
 * all part of the {@link AMapMerger} family.
 */
public class TemplatesMerger extends AMapMerger<String, TemplatesMerger.TemplateWrapper> {

    /**
     * Preference ID for eDT Templates preferences.
     */
    public static final String PREFERENCE_ID_EDT = "ro.evvono.edt/ro.evvono.edt.templates";

    /**
     * Preference ID for VHDL templates preferences.
     */
    public static final String PREFERENCE_ID_VHDLDT = "ro.evvono.vhdldt/ro.evvono.vhdldt.templates";

    /**
     * Preference ID for Vlog templates preferences.
     */
    public static final String PREFERENCE_ID_VLOGDT = "ro.evvono.vlogdt/ro.evvono.vlogdt.templates";

    /**
     * Wraps a {@link TemplatePersistenceData}; equality is based on the enabled state and the template.
     */
    public static final class TemplateWrapper {

        /**
         * The wrapped data is handed directly to TemplateReaderWriter when the map is saved.
         */
        private final TemplatePersistenceData fData;

        public TemplateWrapper(TemplatePersistenceData data) {
            fData = data;
        }

        /**
         * The key of the template: its ID, or a key built from the template name for user templates without an ID.
         *
         * @return the key of the template.
         */
        public String getKey() {
            // The ID is used when present. An ID-less template with a null template yields a null
            // key.
            String id = fData.getId();
            if (id == null) {
                Template template = fData.getTemplate();
                if (template != null) {
                    // The prefix keeps keys built from names apart from real IDs. For example,
                    // name "foo" gives the key "userTemplateName.foo".
                    return "userTemplateName." + template.getName();
                }
            }
            return id;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false. Like equals,
            // this ignores the ID, so equal content under different keys compares equal.
            result = prime * result + (fData.isEnabled() ? 1231 : 1237);
            result = prime * result + ((fData.getTemplate() == null) ? 0 : fData.getTemplate().hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TemplateWrapper other = (TemplateWrapper) obj;
            if (fData.isEnabled() != other.fData.isEnabled())
                return false;
            if (fData.getTemplate() == null) {
                if (other.fData.getTemplate() != null)
                    return false;
            } else if (!fData.getTemplate().equals(other.fData.getTemplate()))
                return false;
            return true;
        }
    }

    private final IMapStringParser<String, TemplateWrapper> fParser = new IMapStringParser<String, TemplateWrapper>() {

        private final TemplateReaderWriter fTemplateReaderWriter = new TemplateReaderWriter();

        /*
         * (non-Javadoc)
         * @see ro.evvono.dvt.settings.mergers.AMapMerger.IMapStringParser#toString(java.util.Map)
         */
        @Override
        public String toString(Map<String, TemplateWrapper> templatesMap) {
            // A null or empty map gives an empty string, not an empty XML document.
            if (templatesMap == null || templatesMap.isEmpty()) {
                return "";
            }
            // Create a list of TemplatePersistenceData objects that is convertible to array in order to be pushed to
            // the TemplateReaderWriter
            ArrayList<TemplatePersistenceData> datasList = new ArrayList<TemplatePersistenceData>();
            for (Map.Entry<String, TemplateWrapper> entry : templatesMap.entrySet()) {
                datasList.add(entry.getValue().fData);
            }

            // Create final array..
            final TemplatePersistenceData[] datas = datasList
                    .toArray(new TemplatePersistenceData[datasList.size()]);
            StringWriter writer = new StringWriter();
            try {
                fTemplateReaderWriter.save(datas, writer);
            } catch (IOException e) {
                // Cannot happen in this context, since we already have everything in memory...
            }
            return writer.toString();
        }

        /*
         * (non-Javadoc)
         * @see ro.evvono.dvt.settings.mergers.AMapMerger.IMapStringParser#toMap(java.lang.String)
         */
        @Override
        public Map<String, TemplateWrapper> toMap(String string) {

            if (string == null) {
                // Nothing to do!
                return Collections.<String, TemplateWrapper> emptyMap();
            }

            // Create a LinkedHashMap to keep the insertion order.. This will allow us to maintain the order of the
            // templates excellent for merging.
            final Map<String, TemplateWrapper> templatesMap = new LinkedHashMap<String, TemplateWrapper>();
            try {
                // Templates that share a key replace earlier ones but keep the position of the
                // first entry, as a LinkedHashMap does.
                TemplatePersistenceData[] datas = fTemplateReaderWriter.read(new StringReader(string));
                for (TemplatePersistenceData data : datas) {
                    // Create the wrapper and create a link between the key and the associated wrapper.. see
                    // TemplateWrapper.getKey() method for more...
                    TemplateWrapper wrapper = new TemplateWrapper(data);
                    templatesMap.put(wrapper.getKey(), wrapper);
                }
            } catch (IOException e) {
                // Unreadable templates, nothing can be used.
                return Collections.<String, TemplateWrapper> emptyMap();
            }
            return templatesMap;
        }
    };

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.settings.mergers.AMapMerger#getParser()
     */
    @Override
    protected IMapStringParser<String, TemplateWrapper> getParser() {
        return fParser;
    }
}
