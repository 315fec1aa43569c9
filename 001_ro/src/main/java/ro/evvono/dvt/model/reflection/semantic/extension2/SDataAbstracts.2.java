package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Holds the per-language transformers, the placeholder types and the cache of known scalar types.
 * Both maps are static and plain, with no synchronization.
 */
public class SDataAbstracts {

    /**
     * Keyed by the data type itself, so lookups rely on its equals and hashCode. DummyDataType
     * keeps the identity-based ones from Object.
     */
    public static final Map<ISDataType, SDataTypeAndCategoryPair> ALL_KNOWN_SCALARS = new HashMap<ISDataType, SDataTypeAndCategoryPair>();

    private static final Map<LanguageKind, ISTransformer> transformers = new EnumMap<>(LanguageKind.class);

    /**
     * Each placeholder is a distinct instance. DummyElement compatibility is by identity, so these
     * must stay single shared objects.
     */
    public static final DummyElement UNDEFINED_ELEMENT = new DummyElement("undefined");     // unknown type
    public static final DummyElement UNDEFINED_TYPE_ELEMENT = new DummyElement("type_undefined");
    public static final DummyElement ILLEGAL_ELEMENT = new DummyElement("illegal");         // illegal expression
    public static final DummyElement NON_STANDARD_ELEMENT = new DummyElement("non_standard");
    
    public static final DummyElement PARAMETER_UNTYPED_ELEMENT = new DummyElement("parameter_untyped");

    public static final ISDataType ILLEGAL = DummyDataType.of(ILLEGAL_ELEMENT);
    public static final ISDataType NON_STANDARD = DummyDataType.of(NON_STANDARD_ELEMENT);
    public static final ISDataType UNDEFINED = DummyDataType.of(UNDEFINED_ELEMENT);
    public static final ISDataType TYPE_UNDEFINED = DummyDataType.of(UNDEFINED_TYPE_ELEMENT);
    public static final ISDataType PARAMETER_UNTYPED = DummyDataType.of(PARAMETER_UNTYPED_ELEMENT);

    // Used for null/new keywords.
    public static final DummyElement NULL_IMPLICIT = new DummyElement("null");
    public static final DummyElement NEW_IMPLICIT = new DummyElement("new");
    public static final DummyElement ANY_AGGREGATE = new DummyElement("any_aggregate");

    // Used for [OTHERS]
    public static final DummyElement OTHERS_DUMMY = new DummyElement("OTHERS");

    public static final DummyElement OPEN_DUMMY = new DummyElement("OPEN");

    /** Semantic data types for null and new */
    public static final ISDataType NULL = DummyDataType.of(NULL_IMPLICIT);
    public static final ISDataType NEW = DummyDataType.of(NEW_IMPLICIT);

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public static ISDataAbstract get(IRfNamedElement element, 
                                     IHidEvaluator evaluator, 
                                     HashSet<IRfNamedElement> visitedSet,
                                     LanguageKind hidHolderLanguageKind, 
                                     boolean dontResolveGenericTypesToObjectClass, 
                                     boolean original_scope,
                                     boolean allowCache,
                                     boolean allowPrimitives,
                                     boolean onlyPacked,
                                     boolean visitObject) {
        // A null element gives UNDEFINED rather than null, as do the other early exits.
        if (element == null) {
            return UNDEFINED;
        }

        // Elements with no language are treated as VLOG.
        LanguageKind languageKind = element.getLanguageKind();
        if (languageKind == null) {
            languageKind = LanguageKind.VLOG;
        }

        // accept only the element belonging to the same language as the hid holder.
        if (languageKind != hidHolderLanguageKind) {
            return UNDEFINED;
        }

        ISTransformer transformer = transformers.get(languageKind);
        if (transformer == null) {
            return UNDEFINED;
        }
        
        return transformer.transform(element, 
                                     evaluator, 
                                     visitedSet, 
                                     dontResolveGenericTypesToObjectClass, 
                                     original_scope,
                                     visitObject,
                                     allowCache,
                                     allowPrimitives,
                                     onlyPacked);
    }

    public static ISDataAbstract get(Collection<? extends IRfNamedElement> elements, boolean considerIdElementType, boolean resolveTypes) {
        if (elements == null || elements.isEmpty()) {
            return UNDEFINED;
        }

        // Only the first element's language picks the transformer; the rest are assumed to share
        // it.
        LanguageKind languageKind = elements.iterator().next().getLanguageKind();
        if (languageKind == null) {
            languageKind = LanguageKind.VLOG;
        }

        ISTransformer transformer = transformers.get(languageKind);
        if (transformer == null) {
            return UNDEFINED;
        }
        
        return transformer.transform(elements, considerIdElementType,resolveTypes);
    }

    /**
     * Returns the category of the data abstract.
     */
    public static @NotNull SDataTypeCategory getOperandCategory(ISDataAbstract abs){
        // A null abstract gives UNKNOWN, while a language with no transformer gives NULL.
        if (abs == null) {
            return SDataTypeCategory.UNKNOWN;
        }

        LanguageKind languageKind = abs.getLanguageKind();
        if (languageKind == null) {
            languageKind = LanguageKind.VLOG;
        }
        ISTransformer transformer = transformers.get(languageKind);
        if (transformer == null) {
            return SDataTypeCategory.NULL;
        }
        
        return transformer.getCategory(abs);
    }

    /** Returns the cached scalar type if it is cached, or UNDEFINED otherwise */
    public static @NotNull ISDataType getCachedScalarDataType(ISDataType type) {
        SDataTypeAndCategoryPair pair = ALL_KNOWN_SCALARS.get(type);
        return pair != null ? pair.getDataType() : UNDEFINED;
    }

    /** 
     * Returns the category of an already transformed descriptor, or UNKNOWN if it is not a known scalar.
     */
    public static @NotNull SDataTypeCategory getDataTypeCategory(ISDataType type) {
        // Alias types are copied without an added dimension before the lookup, so they can match a
        // registered scalar key.
        if (type.isUnderAlias()) {
            type = type.copy(false);
        }
        
        SDataTypeAndCategoryPair pair = ALL_KNOWN_SCALARS.get(type);
        return pair != null ? pair.getCategory() : SDataTypeCategory.UNKNOWN;
    }

    /**
     * Registering a type again replaces its earlier category.
     */
    public static void putKnownScalar(ISDataType type, SDataTypeCategory category) {
        SDataTypeAndCategoryPair pair = new SDataTypeAndCategoryPair(type, category);
        ALL_KNOWN_SCALARS.put(type, pair);
    }

    public static SDataTypeAndCategoryPair getKnownScalar(ISDataType signature) {
        return ALL_KNOWN_SCALARS.get(signature);
    }

    /**
     * The first registration for a language wins; later calls are ignored without notice.
     */
    public static void registerTransformer(LanguageKind kind, ISTransformer transformer) {
        if (transformers.containsKey(kind)) {
            return;
        }
        transformers.put(kind, transformer);
    }

    public static final String DVT_UNIVERSAL_TYPE_PREFIX = "UNIVERSAL_";
    public static final String DVT_CUSTOM_TYPE_PREFIX = "DVT81b441bd_";
    public static final String DVT_CUSTOM_TYPE_PREFIX_LWCASE = "dvt81b441bd_";
}
