/*
 * Adapts the workbench key-binding preference, an XML memento with an optional
 * activeKeyConfiguration element and keyBinding elements, to the single-map model of AMapMerger.
 * toMap parses the XML into a map keyed by each binding's full toString text, plus a pseudo-entry
 * under a reserved key for the active scheme. toString writes such a map back to XML. Because a
 * binding's key is built from every field, two bindings share a key only when all fields match.
 * Merging common and user values therefore unions their bindings, keeps one copy of duplicates,
 * and lets the user's scheme entry replace the common one.
 */
package ro.evvono.dvt.settings.mergers;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * A merger for org.eclipse.ui.workbench/org.eclipse.ui.commands, which is {@link XMLMemento} based.
 */
public class KeyBindingsMerger extends AMapMerger<String, KeyBindingsMerger.BindingWrapper> {

    /**
     * Classical preference ID.
     */
    public static final String PREFERENCE_ID = "org.eclipse.ui.workbench/org.eclipse.ui.commands";

    /**
     * An unique wrapper that is able to hold all the member of a keyBinding object.
     */
    public static class BindingWrapper {

        /**
         * Holds one binding's attributes as read from XML, and any of them may be null. For the
         * scheme pseudo-entry, only the key configuration ID is set.
         */
        private final String fKeyConfigurationId;
        private final String fContextId;
        private final String fKeySequence;
        private final String fLocale;
        private final String fPlatform;
        private final String fCommandId;
        /**
         * Maps parameter ID to value in document order; it is null when the binding had no
         * parameter elements.
         */
        private final Map<String, String> fParameterMap;

        /**
         * Stores the parameter map reference as given, so a caller that later changes that map
         * also changes this wrapper's ID, hash and equality.
         */
        public BindingWrapper(String keyConfigurationId, String contextId, String keySequence, String locale,
                String platform, String commandId, Map<String, String> parameterMap) {
            fKeyConfigurationId = keyConfigurationId;
            fContextId = contextId;
            fKeySequence = keySequence;
            fLocale = locale;
            fPlatform = platform;
            fCommandId = commandId;
            fParameterMap = parameterMap;
        }

        /**
         * The ID is the full toString text, so it covers all seven fields, and wrappers with equal
         * fields get the same ID and thus share one map key.
         */
        public String getId() {
            return toString();
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Null fields print as "null". For example, keySequence "M1+S" and commandId "save"
            // with all else null give "BindingWrapper [fKeyConfigurationId=null, fContextId=null,
            // fKeySequence=M1+S, fLocale=null, fPlatform=null, fCommandId=save,
            // fParameterMap=null]".
            StringBuilder builder = new StringBuilder();
            builder.append("BindingWrapper [fKeyConfigurationId=").append(fKeyConfigurationId).append(", fContextId=")
                    .append(fContextId).append(", fKeySequence=").append(fKeySequence).append(", fLocale=")
                    .append(fLocale).append(", fPlatform=").append(fPlatform).append(", fCommandId=")
                    .append(fCommandId).append(", fParameterMap=").append(fParameterMap).append("]");
            return builder.toString();
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Combines the same seven fields that equals compares, counting null as 0, so equal
            // wrappers always hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((fCommandId == null) ? 0 : fCommandId.hashCode());
            result = prime * result + ((fContextId == null) ? 0 : fContextId.hashCode());
            result = prime * result + ((fKeyConfigurationId == null) ? 0 : fKeyConfigurationId.hashCode());
            result = prime * result + ((fKeySequence == null) ? 0 : fKeySequence.hashCode());
            result = prime * result + ((fLocale == null) ? 0 : fLocale.hashCode());
            result = prime * result + ((fParameterMap == null) ? 0 : fParameterMap.hashCode());
            result = prime * result + ((fPlatform == null) ? 0 : fPlatform.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Each field is compared null-safely, with two nulls counting as equal. The class
            // check means an instance of a subclass never equals a BindingWrapper.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            BindingWrapper other = (BindingWrapper) obj;
            if (fCommandId == null) {
                if (other.fCommandId != null)
                    return false;
            } else if (!fCommandId.equals(other.fCommandId))
                return false;
            if (fContextId == null) {
                if (other.fContextId != null)
                    return false;
            } else if (!fContextId.equals(other.fContextId))
                return false;
            if (fKeyConfigurationId == null) {
                if (other.fKeyConfigurationId != null)
                    return false;
            } else if (!fKeyConfigurationId.equals(other.fKeyConfigurationId))
                return false;
            if (fKeySequence == null) {
                if (other.fKeySequence != null)
                    return false;
            } else if (!fKeySequence.equals(other.fKeySequence))
                return false;
            if (fLocale == null) {
                if (other.fLocale != null)
                    return false;
            } else if (!fLocale.equals(other.fLocale))
                return false;
            // Parameter maps are compared with Map.equals, which looks only at the entries and not
            // their order.
            if (fParameterMap == null) {
                if (other.fParameterMap != null)
                    return false;
            } else if (!fParameterMap.equals(other.fParameterMap))
                return false;
            if (fPlatform == null) {
                if (other.fPlatform != null)
                    return false;
            } else if (!fPlatform.equals(other.fPlatform))
                return false;
            return true;
        }

    }

    /**
     * One parser instance per merger, reached through getParser by equals, merge and unmerge
     * alike.
     */
    private final IMapStringParser<String, BindingWrapper> fParser = new IMapStringParser<String, BindingWrapper>() {

        // A reserved key for the active scheme. It cannot clash with a binding key, because those
        // always begin with "BindingWrapper [".
        private static final String SCHEME_ID_KEY = "!SCHEME_ID!";

        /*
         * (non-Javadoc)
         * @see ro.evvono.dvt.settings.mergers.AMapMerger.IMapStringParser#toMap(java.lang.String)
         */
        @Override
        public Map<String, BindingWrapper> toMap(String string) {
            // A null side yields an empty immutable map, so merge's putAll adds nothing for it.
            if (string == null) {
                return Collections.<String, BindingWrapper> emptyMap();
            }
            StringReader reader = new StringReader(string);
            // Insertion order keeps the scheme first and the bindings in document order, which
            // toString later reproduces.
            Map<String, BindingWrapper> map = new LinkedHashMap<String, BindingWrapper>();
            try {
                // Text that is not parseable XML makes this throw WorkbenchException; the catch
                // below then returns the map, which is still empty at this point.
                IMemento root = XMLMemento.createReadRoot(reader);

                // Get the active scheme
                IMemento schemeIdElement = root.getChild("activeKeyConfiguration");
                if (schemeIdElement != null) {
                    String schemeId = schemeIdElement.getString("keyConfigurationId");
                    if (schemeId != null) {
                        // The scheme is stored as a wrapper whose only non-null field is the key
                        // configuration ID.
                        map.put(SCHEME_ID_KEY,
                                new BindingWrapper(schemeId, null, null, null, null, null, null));
                    }
                }

                // For each keyBinding
                IMemento[] keyBindingElements = root.getChildren("keyBinding");
                for (IMemento keyBindingElement : keyBindingElements) {

                    // Each attribute is looked up by its current name first, then by its older
                    // name (command, configuration, scope, string). readOptional turns an empty
                    // attribute into null, so an empty current name also falls back.
                    String commandId = readOptional(keyBindingElement, "commandId");
                    // If null, then it is an older version and the id is as
                    // follows...
                    if (commandId == null) {
                        commandId = readOptional(keyBindingElement, "command");
                    }

                    String keyConfigurationId = readOptional(keyBindingElement, "keyConfigurationId");
                    // If null, then it is an older version and the id is as
                    // follows...
                    if (keyConfigurationId == null) {
                        keyConfigurationId = readOptional(keyBindingElement, "configuration");
                    }

                    String contextId = readOptional(keyBindingElement, "contextId");
                    // If null, then it is an older version and the id is as
                    // follows...
                    if (contextId == null) {
                        contextId = readOptional(keyBindingElement, "scope");
                    }

                    String keySequence = readOptional(keyBindingElement, "keySequence");
                    // If null, then it is an older version and the id is as
                    // follows...
                    if (keySequence == null) {
                        keySequence = readOptional(keyBindingElement, "string");
                    }

                    String locale = readOptional(keyBindingElement, "locale");
                    String platform = readOptional(keyBindingElement, "platform");

                    // This stays null when there are no parameter children, so such a binding's ID
                    // shows fParameterMap=null rather than {}.
                    Map<String, String> parameterMap = null;
                    // Retrieve parameters
                    IMemento[] parameterElements = keyBindingElement.getChildren("parameter");
                    if (parameterElements != null && parameterElements.length != 0) {
                        parameterMap = new LinkedHashMap<String, String>();
                        for (IMemento element : parameterElements) {
                            String id = element.getString("id");
                            // Parameters with a missing or empty id are dropped, and a repeated id
                            // keeps its last value.
                            if (id == null || id.length() == 0)
                                continue;

                            String value = element.getString("value");

                            parameterMap.put(id, value);
                        }
                    }

                    BindingWrapper wrapper = new BindingWrapper(keyConfigurationId, contextId, keySequence,
                            locale, platform, commandId, parameterMap);
                    // Two identical keyBinding elements produce the same ID, so the second
                    // overwrites the first and duplicates within one document collapse to one
                    // entry.
                    map.put(wrapper.getId(), wrapper);
                }
            } catch (WorkbenchException e) {
                // Invalid string, so return whatever was found until now, if
                // anything.
            }
            return map;
        }

        /*
         * (non-Javadoc)
         * @see ro.evvono.dvt.settings.mergers.AMapMerger.IMapStringParser#toString(java.util.Map)
         */
        @Override
        public String toString(Map<String, BindingWrapper> map) {
            // A null map gives an empty string instead of an XML document with no children.
            if (map == null) {
                return "";
            }

            XMLMemento root = XMLMemento.createWriteRoot("org.eclipse.ui.commands");
            // Save the active scheme
            BindingWrapper schemeId = map.get(SCHEME_ID_KEY);
            // The scheme is written as its own element.
            if (schemeId != null) {
                // The scheme is written back as its own element, carrying only the key
                // configuration ID.
                IMemento schemeIdElement = root.createChild("activeKeyConfiguration");
                schemeIdElement.putString("keyConfigurationId", schemeId.fKeyConfigurationId);
            }

            // Save all bindings.
            for (BindingWrapper wrapper : map.values()) {
                // The scheme entry is written above as activeKeyConfiguration, not as a binding.
                if (wrapper == schemeId) {
                    // This is an identity check against the exact instance returned by
                    // map.get(SCHEME_ID_KEY). When no scheme is present, schemeId is null and only
                    // null values are skipped.
                    continue;
                }
                // Bindings are always written with the current attribute names, so one read
                // through older names comes back out in the current form.
                IMemento element = root.createChild("keyBinding");
                element.putString("contextId", wrapper.fContextId);
                element.putString("commandId", wrapper.fCommandId);
                element.putString("keyConfigurationId", wrapper.fKeyConfigurationId);
                element.putString("keySequence", wrapper.fKeySequence);
                element.putString("locale", wrapper.fLocale);
                element.putString("platform", wrapper.fPlatform);

                // Parameter children are written only when the binding has a map, matching how
                // toMap leaves the map null when there are none.
                if (wrapper.fParameterMap != null) {
                    for (Map.Entry<String, String> entry : wrapper.fParameterMap.entrySet()) {
                        IMemento child = element.createChild("parameter");
                        child.putString("id", entry.getKey());
                        child.putString("value", entry.getValue());
                    }
                }
            }

            StringWriter writer = new StringWriter();
            try {
                // The whole memento is serialized as XML text into the in-memory writer.
                root.save(writer);
            } catch (IOException e) {
            }
            return writer.toString();
        }

        // Treats an absent attribute and an empty one alike by returning null; for example,
        // commandId="" reads as null, which lets toMap try the older "command" attribute.
        protected String readOptional(IMemento memento, String key) {
            String value = memento.getString(key);
            if (value != null && value.length() == 0) {
                return null;
            }
            return value;
        }
    };

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.settings.mergers.AMapMerger#getParser()
     */
    @Override
    protected IMapStringParser<String, BindingWrapper> getParser() {
        // Always returns the same shared parser, not a new instance per call.
        return fParser;
    }
}
