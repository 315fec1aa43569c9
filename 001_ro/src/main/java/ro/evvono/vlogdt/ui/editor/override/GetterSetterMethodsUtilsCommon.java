package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

public abstract class GetterSetterMethodsUtilsCommon {
    
    /**
     * Retrieves getters/setters that could be inserted (i.e. aren't already defined)
     * A getter (setter) is considered defined if there is a function get_&lt;varName&gt; (set_&lt;varName&gt;) defined.
     * 
     * @param eClass Class where the fields are searched for
     * @return Map that contains for each field the list of getter/setter that could be generated 
     */
    public Map<RfField,List<String>> findMissingAccessors(RfClass eClass) {
        // A null class gives an empty map, never null.
        Map<RfField, List<String>> res = new HashMap<>();
        if (eClass == null) {
            return res;
        }
        Collection<?> dChldrn = eClass.getDeclaration().getChildren();
        Collection<RfField> fields = new ArrayList<>();
        List<String> functionNames = new ArrayList<>();

        if (dChldrn != null) {
            // The unchecked cast relies on every declaration child being an RfDefElement.
            for (RfDefElement elem : (Collection<RfDefElement>) dChldrn) {
                if (elem instanceof RfFieldDef) {
                    RfField namedField = (RfField) ((RfFieldDef) elem).getNamedElement();
                    // Constants get no accessors, so const fields are skipped.
                    if (namedField != null && namedField.isField() && !namedField.isConst()) {
                        fields.add(namedField);
                    }
                } else if (elem instanceof RfFunctionDef) {
                    RfFunction namedFunction = (RfFunction) ((RfFunctionDef) elem).getNamedElement();
                    if (namedFunction != null && namedFunction.isFunction()) {
                        /*
                         * We collect the functions independent of the fields as we start from the assumption that a function named
                         * get or set would be a getter or a setter in any situation.
                         */
                        functionNames.add(namedFunction.getName());
                    }
                }
            }
        }

        // A field counts as covered when a function named exactly get_<name> or set_<name> exists;
        // for field "x" that is "get_x" and "set_x".
        for (RfField field : fields) {
            boolean hasGetter = false;
            boolean hasSetter = false;
            List<String> neededFunctions = new ArrayList<>();
            for (String functionName : functionNames) {
                if (functionName.equals("get_" + field.getName())) {
                    hasGetter = true;
                }
                if (functionName.equals("set_" + field.getName())) {
                    hasSetter = true;
                }
            }
            // identify the actual type associated to the field 
            RfTypesResolver tr = RfTypesResolver.forProject(field.getEnclosingScope(), 
                    field.getRfProject(), 14);
            IRfNamedElement  fieldAssociatedType = field.getAssociatedType(tr);
            // Packed fields only get accessors when their element type, after unwrapping list
            // types, is a packed scalar or a named struct; any other packed field is skipped
            // entirely.
            if (field.getPackedDimension() != null && !field.getPackedDimension().isEmpty()) {

                while (fieldAssociatedType instanceof RfListType) {
                    fieldAssociatedType = ((RfListType) fieldAssociatedType).getAssociatedType(tr);
                }
                
                boolean isStruct = fieldAssociatedType instanceof RfStruct
                        && ((RfStruct) fieldAssociatedType).getAliasName() != null;
                if (!((fieldAssociatedType instanceof RfPredefinedScalarType
                            && FEConstants.verilogTypeNames.contains(fieldAssociatedType.getName())) || isStruct)) {
                    continue;
                }
            }
            
            // List-typed fields get a setter but never a getter.
            if (!(hasGetter) && !(fieldAssociatedType instanceof RfListType)) {
                neededFunctions.add("get_" + field.getName());
            }
            if (!(hasSetter)) {
                neededFunctions.add("set_" + field.getName());
            }

            // Fields that already have both accessors are left out of the map.
            if (!neededFunctions.isEmpty()) {
                res.put(field, neededFunctions);
            }
        }

        return res;
    }
    
    /**
     * Retrieves the field the accessors belong to 
     * @param accessor .. accessor we`re looking for 
     * @return .. Returns the field corresponding to the accessor
     */
    public Object findFieldForAccessor(Object accessor, Map<RfField, List<String>> possibleGetterSetter) {
        // support only for directly associated case
        if (accessor instanceof String) {
            // The first field whose list holds the name wins; a non-String accessor always gives
            // null.
            for (Map.Entry<RfField, List<String>> e : possibleGetterSetter.entrySet()) {
                for (String s : e.getValue()) { 
                    if (s.equals(accessor)) {
                        return e.getKey();
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Finds whether there is an accessor that matches a pattern
     * 
     * @param eClass Class that will be checked for matching accessors
     * @param pattern a method name pattern
     * @return {@code true} if there is at least one match for the given pattern
     */
    public boolean hasAccessorMatching(RfClass eClass, String pattern) {
        /** retrieve potential getters/setters */
        Map<RfField,List<String>> possibleGetterSetter = findMissingAccessors(eClass);
        
        if (possibleGetterSetter.isEmpty()) {
            return false;
        }
        
        // A pattern starting with get or set is matched as a prefix, so "get_a" matches
        // "get_addr".
        boolean exactCase = pattern.startsWith("get") || pattern.startsWith("set");
        /** create different matchers for the exact case of pattern, for just the prefix "get" and
         * for prefix "set"*/
        StringMatcher sm = new StringMatcher(pattern + '*', true, false);
        // Other patterns must appear after a get or set prefix; for "addr" both "get_addr" and
        // "set_addr" match.
        StringMatcher getSm = new StringMatcher("get" + '*' + pattern + '*', true, false);
        StringMatcher setSm = new StringMatcher("set" + '*' + pattern + '*', true, false);

        /** check if there is a getter/setters that corresponds to the pattern criterion */
        for (List<String> methods : possibleGetterSetter.values()) {
            for (String m : methods) {

                if (exactCase && sm.match(m) 
                        || ((pattern.isEmpty() || DVTStringUtil.camelIndexOf(m, pattern,
                                true) != -1) && (getSm.match(m)
                                || setSm.match(m)))) {
                    return true;
                }
            }
            
        }
        
        return false;
    }
}
