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
 * Storage for special types like ILLEGAL or UNDEFINED.
 * This class interfaces client code with the underlying per-language transformers.
 */
public class SDataAbstracts {
   /**
    * Cache of known scalar types with their categories.
    */
   public final static Map<ISDataType, SDataTypeAndCategoryPair> ALL_KNOWN_SCALARS = new HashMap<>();
   
   /**
    * One transformer per language, and the first registration wins. EnumMap rejects null keys.
    */
   private static final Map<LanguageKind, ISTransformer> transformers = new EnumMap<>(LanguageKind.class);
   
   /**
    * Sentinel elements are compared by identity. Always use these instances, never new dummies
    * with the same name.
    */
   public final static DummyElement UNDEFINED_ELEMENT = new DummyElement("undefined");
   public final static DummyElement UNDEFINED_TYPE_ELEMENT = new DummyElement("type_undefined");
   public final static DummyElement ILLEGAL_ELEMENT = new DummyElement("illegal");
   public final static DummyElement NON_STANDARD_ELEMENT = new DummyElement("non_standard");
   public final static DummyElement PARAMETER_UNTYPED_ELEMENT = new DummyElement("parameter_untyped");
   
   /**
    * Each sentinel type wraps its own element, so checkTypeCompatibility between different
    * sentinels is false.
    */
   public final static ISDataType ILLEGAL = DummyDataType.of(ILLEGAL_ELEMENT);
   public final static ISDataType NON_STANDARD = DummyDataType.of(NON_STANDARD_ELEMENT);
   public final static ISDataType UNDEFINED = DummyDataType.of(UNDEFINED_ELEMENT);
   public final static ISDataType TYPE_UNDEFINED = DummyDataType.of(UNDEFINED_TYPE_ELEMENT);
   
   /** Data type of untyped parameters */
   public final static ISDataType PARAMETER_UNTYPED = DummyDataType.of(PARAMETER_UNTYPED_ELEMENT);
   
   public final static DummyElement NULL_IMPLICIT = new DummyElement("null");
   public final static DummyElement NEW_IMPLICIT  = new DummyElement("new");
   public final static DummyElement ANY_AGGREGATE = new DummyElement("any_aggregate");
   public final static DummyElement OTHERS_DUMMY  = new DummyElement("OTHERS");
   public final static DummyElement OPEN_DUMMY  = new DummyElement("OPEN");
   
   public final static ISDataType NULL = DummyDataType.of(NULL_IMPLICIT);
   /**
    * Synthetic NEW type
    */
   public final static ISDataType NEW = DummyDataType.of(NEW_IMPLICIT);
   
   /**
    * Prefixes of artificial type names.
    */
   public final static String DVT_UNIVERSAL_TYPE_PREFIX = "UNIVERSAL_";
   /**
    * The same prefix in two letter cases, for comparing against names as written and names already
    * lower-cased.
    */
   public final static String DVT_CUSTOM_TYPE_PREFIX = "DVT81b441bd_";
   public final static String DVT_CUSTOM_TYPE_PREFIX_LWCASE = "dvt81b441bd_";
   
   /**
    * Transform from a parsed element to the DataAbstract model
    * 
    * @param e
    * @return UNDEFINED if the element is null, of another language or has no transformer
    */
   public static ISDataAbstract get(IRfNamedElement e, IHidEvaluator hidEvaluator, HashSet<IRfNamedElement> lookedInForInclude, LanguageKind languageKind, boolean traverseVars,
           boolean ignoreDims, boolean goupLsts, boolean addListTypes, boolean ignoreUnderRangeAlias, boolean ignoreAliases) {
       if (e == null) {
           return UNDEFINED;
        }

       // Elements that report no language are treated as Verilog.
       LanguageKind curLVang = e.getLanguageKind();
       if (curLVang == null) {
           curLVang = LanguageKind.VLOG;
       }
       
       // An element of a language other than the one requested is not transformed and gives
       // UNDEFINED.
       if (curLVang != languageKind) {
           return UNDEFINED;
       }
       
       ISTransformer t = transformers.get(curLVang);
       if (t == null)
           return UNDEFINED;
       else
           return t.transform(e, hidEvaluator, lookedInForInclude, traverseVars, ignoreDims, ignoreAliases, goupLsts, addListTypes, ignoreUnderRangeAlias);
    }

    /**
     * Transforms a collection of elements of the same type into an object of the same kind.
     * (e.g. a collection of verilog variables of same type into a SDataVariable)
     * 
     * @return SDataAbstracts.UNDEFINED in the case the eleList is null or empty
     */
    public static ISDataAbstract get(Collection<? extends IRfNamedElement> eleList, boolean simplified, boolean grouped) {
        if (eleList == null || eleList.isEmpty())
            return SDataAbstracts.UNDEFINED;

        // Only the first element's language is checked, so the collection must hold elements of
        // one language.
        LanguageKind curLVang = eleList.iterator().next().getLanguageKind();
        if (curLVang == null) {
            curLVang = LanguageKind.VLOG;
        }
        ISTransformer t = transformers.get(curLVang);
        if (t == null)
            return UNDEFINED;
        else
            return t.transform(eleList, simplified, grouped);
    }

    /**
     * @param dataType
     * @return The operand category, UNKNOWN for a null argument or NULL if no transformer is registered
     */
    public static @NotNull SDataTypeCategory getOperandCategory(ISDataAbstract dataType) {
        if (dataType == null) {
            return SDataTypeCategory.UNKNOWN;
        }
        LanguageKind curLVang = dataType.getLanguageKind();
        if (curLVang == null)
            curLVang = LanguageKind.VLOG;
        ISTransformer t = transformers.get(curLVang);
        // With no transformer the result is NULL, not UNKNOWN, so callers cannot treat UNKNOWN as
        // the only "no answer".
        if (t == null)
            return SDataTypeCategory.NULL;
        else
            return t.getCategory(dataType);
    }
    
    /**
     * @param scalarDataType
     * @return The cached known scalar type matching the argument or {@link #UNDEFINED} if no such element is cached
     */
    public static @NotNull ISDataType getCachedScalarDataType(ISDataType scalarDataType) {
        // The HashMap lookup relies on the types' equals and hashCode. The cached instance is
        // returned, so equal types collapse to one shared object.
        SDataTypeAndCategoryPair cat = ALL_KNOWN_SCALARS.get(scalarDataType);
        return cat != null ? cat.getDataType() : UNDEFINED;
    }
    
    /**
     * @param scalarDataType
     * @return The data type category or UNKNOWN if it is not a known scalar
     */
    public static @NotNull SDataTypeCategory getDataTypeCategory(ISDataType scalarDataType) {
        // Aliased types are looked up through a shallow copy. A null argument throws here, unlike
        // getOperandCategory.
        if (scalarDataType.isUnderAlias()) {
            scalarDataType = scalarDataType.copy(false);
        }
        SDataTypeAndCategoryPair cat = ALL_KNOWN_SCALARS.get(scalarDataType);
        return cat != null ? cat.getCategory() : SDataTypeCategory.UNKNOWN;
    }
    
    /**
     * Marks a scalar type as known.
     * @param knownScalar
     * @param category
     */
    public static void putKnownScalar(ISDataType knownScalar, SDataTypeCategory category) {
        SDataTypeAndCategoryPair pair = new SDataTypeAndCategoryPair(knownScalar, category);
        // Registering an equal type again replaces the earlier pair.
        ALL_KNOWN_SCALARS.put(knownScalar, pair);
    }
    
    /**
     * @param examinedDataType The data type queried
     * @return A pair with cached data type and the known category or null if no data type is found
     */
    public static SDataTypeAndCategoryPair getKnownScalar(ISDataType examinedDataType) {
        return ALL_KNOWN_SCALARS.get(examinedDataType);
    }

    public static void registerTransformer(LanguageKind languageKind, ISTransformer transformer) {
        // Later registrations for a language that already has a transformer are ignored silently.
        if (transformers.containsKey(languageKind))
            // transformer already exists
            return;

        transformers.put(languageKind, transformer);
    }
}
