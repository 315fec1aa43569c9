/*
 * Models a collection type (array, list, map or set, plus the array, map and set initializer
 * kinds) as a member container whose members are the collection's predefined operations. The
 * static factories construct an instance and, except for initializer collections, call the
 * three-argument setAssociatedType. That call records the key and value element types and then
 * rebuilds the members through createListMethods, createMapMethods or createSetMethods, chosen by
 * the kind. Vector kinds also get size and sum fields that are kept outside the normal members;
 * the lookup overrides add them back. Some generated methods return collections built by the same
 * factories, such as a map's values() returning a list collection.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.pssdt.model.reflection.DataType.CollectionKind;
import ro.evvono.pssdt.model.reflection.RfAssociatedType.RfLazyCollectionType;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * The {@link RfCollectionType} class is a model element that represents a data structure holding elements
 * of the same type: an array, a list, a map or a set. The collection is represented by a virtual
 * class/struct with the following special properties:
 * 		1. its members are the predefined operations on the collection (plus the size/sum properties
 * 			of arrays and lists)
 * 		2. the members have as an associated type the element type of the collection
 */
public class RfCollectionType extends RfMembersContainer implements IRfType, IRfAssociatedType {

	/**
	 * Element type for arrays and lists and the value type for maps; stays null for sets. It is
	 * set by setAssociatedType after any template parameter has been unwrapped.
	 */
	private IRfType valueElementType;
	/**
	 * Key type for sets and maps; null for arrays and lists.
	 */
	private IRfType keyElementType;
	/**
	 * Source of the type name, array dimension and key/value data types. It starts as the
	 * constructor's data type, but setAssociatedType replaces it when given a template instance
	 * parameter.
	 */
	private DataType associatedDataType;
	/**
	 * Fixed at construction; it selects which methods are generated and how the associated type is
	 * resolved.
	 */
	private CollectionKind collectionKind;
	/**
	 * Held outside the member list and served by getLocalMember, getLocalMembers and
	 * collectMembersForElab. sizeField is created for arrays and lists only; sumField only for
	 * arrays with a numeric element type.
	 */
	private RfField sizeField, sumField;


	/**
	 * Builds an initializer collection with no element types and no members, because
	 * setAssociatedType is not called. The kind is normalized: for example LIST becomes ARRAY_INIT
	 * and MAP becomes MAP_INIT. Any kind not listed throws UnsupportedOperationException.
	 */
	public static RfCollectionType createInitCollection(RfProject project, DataType dt, CollectionKind referenceKind) {
	    switch (referenceKind) {
	        case LIST: referenceKind = CollectionKind.ARRAY_INIT; break;
	        case MAP:
            case MAP_INIT: referenceKind = CollectionKind.MAP_INIT; break;
	        case SET:
	        case SET_INIT: referenceKind = CollectionKind.SET_INIT; break;
	        case ARRAY:
            case ARRAY_INIT: referenceKind = CollectionKind.ARRAY_INIT; break;
	        default:
	            throw new UnsupportedOperationException();
	    }
        return new RfCollectionType(project, referenceKind, dt);
	}

	public static RfCollectionType createArray(RfProject project, RfNamedElement valueElementType, DataType dt) {
		return createVector(project, CollectionKind.ARRAY, valueElementType, dt);
	}

	public static RfCollectionType createList(RfProject project, RfNamedElement valueElementType, DataType dt) {
        return createVector(project, CollectionKind.LIST, valueElementType, dt);
    }

	/**
	 * Shared by createArray and createList. Passing a null key type matters, because vectors only
	 * use the value type. With a null valueElementType, setAssociatedType returns before
	 * generating any members.
	 */
	private static RfCollectionType createVector(RfProject project, CollectionKind referenceKind, RfNamedElement valueElementType, DataType dt) {
	    final RfCollectionType r = new RfCollectionType(project, referenceKind, dt);
	    r.setAssociatedType(project, null, valueElementType);
	    return r;
	}

	/**
	 * Only reached from setAssociatedType once valueElementType is known to be non-null, so the
	 * isNumericType and isFloatType calls below have a target. Methods are added to the "main"
	 * member group in a fixed order. Parameters are added to the method itself as members marked
	 * METHOD_PARAM.
	 */
	private void createListMethods(RfProject project, CollectionKind referenceKind, RfNamedElement valueElementType) {

	    DataType dt = getDataType();

        final RfPredefinedType boolDt = project.getPredefinedType("bool");
        final RfPredefinedType intDt = project.getPredefinedType("int");
        final RfPredefinedType floatDt = project.getPredefinedType("float64");
        // Lowercased text of the kind, spliced into the generated descriptions.
        String vectorTypeName = referenceKind.toString().toLowerCase();

        // The sum field's type follows the elements: float64 when the element type is a float,
        // otherwise int. For example, an array of a float element type gets a float64 sum and an
        // array of int gets an int sum.
        if (referenceKind == CollectionKind.ARRAY && valueElementType.isNumericType()) {
            boolean fltResult = valueElementType.isFloatType();
            RfField p = new RfPredefinedField("sum",
                    fltResult ? DataType.FLOAT64 : DataType.INT, "The sum property shall return the sum of all elements in the array");
            p.setFieldModifier(FieldModifier.RAND);
            p.setAssociatedType(fltResult ? floatDt: intDt);
            p.setEnclosingScope(this);
            sumField = p;
        }
        // The size field is not added with addMember. It is reached only through the overridden
        // lookups, which check the name "size" before consulting the members.
        RfField p = new RfPredefinedField("size", DataType.INT, "The size property shall return the number of elements in the array");
        p.setFieldModifier(FieldModifier.RAND);
        p.setAssociatedType(intDt);
        p.setEnclosingScope(this);
        sizeField = p;
	    RfMethod m;
        RfPredefinedField p0;

        // List-only operations. An array receives only set, size, the optional sum, to_list and
        // to_set.
        if (referenceKind == CollectionKind.LIST) {
            // bool clear();
            m = new RfPredefinedMethod("clear", DataType.BOOL, true, "Removes all elements from the list");
            m.setAssociatedType(boolDt);
            addMember("main", false, m);
        }
        if (referenceKind == CollectionKind.LIST) {
            // <element type> delete(int index);
            m = new RfPredefinedMethod("delete", dt.getValueDataType(), true,
                    "Removes an element at the specified index and returns the element value. " +
                    "If the index is out-of-bounds, the tool shall report an error");
            addMember("main", false, m);
            p0 = new RfPredefinedField("index", DataType.INT, "");
            p0.setFieldModifier(FieldModifier.METHOD_PARAM);
            p0.setAssociatedType(intDt);
            m.addMember("main", false, p0);
            m.setAssociatedType(valueElementType);
        }
        if (referenceKind == CollectionKind.LIST) {
            // bool insert(int index, <element type>);
            m = new RfPredefinedMethod("insert", DataType.BOOL, true,
                    "Inserts an element to the list at the specified index. If the index is equal " +
                    "to the size of the list, insert is equivalent to push_back(). If the index is less " +
                    "than the size of the list, then elements at and beyond the index are moved. " +
                    "If the index is greater than the size of the list, the insert operation has no effect");
            m.setAssociatedType(boolDt);
            addMember("main", false, m);
            p0 = new RfPredefinedField("index", DataType.INT, "");
            p0.setFieldModifier(FieldModifier.METHOD_PARAM);
            p0.setAssociatedType(intDt);
            m.addMember("main", false, p0);
            p0 = new RfPredefinedField("value", dt.getValueDataType(), "");
            p0.setFieldModifier(FieldModifier.METHOD_PARAM);
            m.addMember("main", false, p0);
            p0.setAssociatedType(valueElementType);
        }

        if (referenceKind == CollectionKind.LIST) {
            // <element type> pop_front();
            m = new RfPredefinedMethod("pop_front", dt.getValueDataType(), true,
                    "Removes the first element of the list. This is equivalent to delete(0)");
            addMember("main", false, m);
            m.setAssociatedType(valueElementType);
        }
        if (referenceKind == CollectionKind.LIST) {
            // bool push_front(<element type>);
            m = new RfPredefinedMethod("push_front", DataType.BOOL, true,
                    "Inserts an element at the beginning of the list. This is equivalent to insert(0, value)");
            m.setAssociatedType(boolDt);
            addMember("main", false, m);
            p0 = new RfPredefinedField("value", dt.getValueDataType(), "");
            p0.setFieldModifier(FieldModifier.METHOD_PARAM);
            m.addMember("main", false, p0);
            p0.setAssociatedType(valueElementType);
        }
        if (referenceKind == CollectionKind.LIST) {
            // <element type> pop_back();
            m = new RfPredefinedMethod("pop_back", dt.getValueDataType(), true,
                    "Removes an element at the end of the list. This is equivalent to delete(size() - 1)");
            addMember("main", false, m);
            m.setAssociatedType(valueElementType);
        }
        if (referenceKind == CollectionKind.LIST) {
            // bool push_back(<element type> value);
            m = new RfPredefinedMethod("push_back", DataType.BOOL, true,
                    "Appends an element to the end of the list. This is equivalent to insert(size(), value)");
            m.setAssociatedType(boolDt);
            addMember("main", false, m);
            p0 = new RfPredefinedField("value", dt.getValueDataType(), "");
            p0.setFieldModifier(FieldModifier.METHOD_PARAM);
            m.addMember("main", false, p0);
            p0.setAssociatedType(valueElementType);
        }

        // bool set(int index, <element type>);
        m = new RfPredefinedMethod("set", DataType.BOOL, true,
                "Sets the value of a specific "+vectorTypeName+" element. If index is out-of-bounds, the tool shall report an error");
        m.setAssociatedType(boolDt);
        addMember("main", false, m);
        p0 = new RfPredefinedField("index", DataType.INT, "");
        p0.setFieldModifier(FieldModifier.METHOD_PARAM);
        p0.setAssociatedType(intDt);
        m.addMember("main", false, p0);
        p0 = new RfPredefinedField("value", dt.getValueDataType(), "");
        p0.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p0);
        p0.setAssociatedType(valueElementType);

	    if (referenceKind == CollectionKind.ARRAY && valueElementType.isNumericType()) {
	        boolean fltResult = valueElementType.isFloatType();
	        // int/float64 sum();
	        m = new RfPredefinedMethod("sum", fltResult ? DataType.FLOAT64 : DataType.INT, true,
	                "The sum() function shall return the sum of all elements in the "+vectorTypeName);
	        m.setAssociatedType(fltResult ? floatDt: intDt);
	        addMember("main", false, m);
        }
        // int size();
        m = new RfPredefinedMethod("size", DataType.INT, true,
                "Returns the number of elements currently stored in the "+vectorTypeName);
        m.setAssociatedType(intDt);
        addMember("main", false, m);

	    // Only arrays get to_list. The nested createList builds a complete list collection, but
	    // that list does not create a to_list of its own, so the construction does not recurse
	    // again.
	    if (referenceKind == CollectionKind.ARRAY) {
    	    // list<element type> to_list();
	        String valTypeName = dt.getValueDataType() == null ? "" : dt.getValueDataType().getTypeName();
	        DataType toListDataType = new DataType("list<" + valTypeName + ">");
	        toListDataType.setItemDataType(null, dt.getValueDataType(), CollectionKind.LIST);
	        m = new RfPredefinedMethod("to_list", toListDataType, true,
	                "Returns a list containing the elements of the " + vectorTypeName);
	        // to_list's associated type is a list collection over the same element type.
	        m.setAssociatedType(createList(project, (RfNamedElement) getValueElementType(), toListDataType));
	        addMember("main", false, m);
	    }

	    // set<element type> to_set();
        String valTypeName = dt.getValueDataType() == null ? "" : dt.getValueDataType().getTypeName();
        DataType toSetDataType = new DataType("set<" + valTypeName + ">");
        toSetDataType.setItemDataType(dt.getValueDataType(), null, CollectionKind.SET);
        m = new RfPredefinedMethod("to_set", toSetDataType, true,
                "Returns a set containing the unique elements of the " + vectorTypeName);
        // to_set gets a lazy collection over the element type instead of building a full set
        // collection here.
        m.setAssociatedType(new RfLazyCollectionType((RfNamedElement) getValueElementType()));
        addMember("main", false, m);

        if (referenceKind == CollectionKind.LIST) {
            // void shuffle();
            m = new RfPredefinedMethod("shuffle", DataType.VOID, true,
                    "Randomly reorders the elements of the " + vectorTypeName);
            m.setAssociatedType(new RfLazyCollectionType((RfNamedElement) getValueElementType()));
            addMember("main", false, m);
        }
	}

    /**
     * Builds a set typed only by its key. A null keyElementType stores nothing useful and leaves
     * the set without members.
     */
    public static RfCollectionType createSet(RfProject project, RfNamedElement keyElementType, DataType dt) {

        final RfCollectionType r = new RfCollectionType(project, CollectionKind.SET, dt);
        r.setAssociatedType(project, keyElementType, null);
        return r;
    }

    /**
     * Both key and value types are needed before the map operations are generated; if either is
     * null, the map has no members.
     */
    public static RfCollectionType createMap(RfProject project, RfNamedElement keyElementType, RfNamedElement valueElementType, DataType dt) {

        final RfCollectionType r = new RfCollectionType(project, CollectionKind.MAP, dt);
        r.setAssociatedType(project, keyElementType, valueElementType);
        return r;
    }

    /**
     * Methods go into the "main" group. Key parameters use the map's key data type and value
     * parameters use its value data type, linked to keyElementType and valueElementType
     * respectively.
     */
    private void createMapMethods(RfProject project, RfNamedElement keyElementType, RfNamedElement valueElementType) {

        DataType dt = getDataType();

        final RfPredefinedType boolDt = project.getPredefinedType("bool");
        final RfPredefinedType intDt = project.getPredefinedType("int");

        RfMethod m;
        RfPredefinedField p0;

        // bool clear();
        m = new RfPredefinedMethod("clear", DataType.BOOL, true,
                "Removes all elements from the map");
        m.setAssociatedType(boolDt);
        addMember("main", false, m);

        // <value type> delete(<key_type>);
        m = new RfPredefinedMethod("delete", dt.getValueDataType(), true,
                "Removes an element at the specified key and returns the element value");
        addMember("main", false, m);
        p0 = new RfPredefinedField("key", dt.getKeyDataType(), "");
        p0.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p0);
        p0.setAssociatedType(keyElementType);
        m.setAssociatedType(valueElementType);

        // bool insert(key type, value type);
        m = new RfPredefinedMethod("insert", DataType.BOOL, true,
                "Inserts the specified key/value pair in the map. If the key currently exists in the map, " +
                "the current value is replaced with the new value.");
        m.setAssociatedType(boolDt);
        addMember("main", false, m);
        // The key parameters of insert and exists are declared with the map key data type. Their
        // associated type is keyElementType.
        RfPredefinedField p1 = new RfPredefinedField("key", dt.getKeyDataType(), "");
        p1.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p1);
        RfPredefinedField p2 = new RfPredefinedField("value", dt.getValueDataType(), "");
        p2.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p2);
        p1.setAssociatedType(keyElementType);
        p2.setAssociatedType(valueElementType);

        // bool exists(key type);
        m = new RfPredefinedMethod("exists", DataType.BOOL, true,
                "Checks if the specified key exists in the map");
        m.setAssociatedType(boolDt);
        addMember("main", false, m);
        p0 = new RfPredefinedField("key", dt.getKeyDataType(), "");
        p0.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p0);
        p0.setAssociatedType(keyElementType);

        // int size();
        m = new RfPredefinedMethod("size", DataType.INT, true,
                "Returns the number of elements currently stored in the map");
        m.setAssociatedType(intDt);
        addMember("main", false, m);

        // list<value type> values();
        String valTypeName = dt.getValueDataType() == null ? "" : dt.getValueDataType().getTypeName();
        // values() returns a full list collection over the value type. It is built through
        // createList, which generates that list's own members.
        DataType valuesDataType = new DataType("list<" + valTypeName + ">");
        valuesDataType.setItemDataType(null, dt.getValueDataType(), CollectionKind.LIST);
        m = new RfPredefinedMethod("values", valuesDataType, true,
                "Returns a list containing the values in the map");
        m.setAssociatedType(createList(project, valueElementType, valuesDataType));
        addMember("main", false, m);

        // set<key type> keys();
        String valTypeName2 = dt.getKeyDataType() == null ? "" : dt.getKeyDataType().getTypeName();
        DataType keysDataType = new DataType("set<" + valTypeName2 + ">");
        keysDataType.setItemDataType(dt.getKeyDataType(), null, CollectionKind.SET);
        m = new RfPredefinedMethod("keys", keysDataType, true,
                "Returns a set container with the map keys");
        // keys() returns a full set collection built through createSet, so that set gets its own
        // clear, delete, insert, exists, to_list and size members.
        m.setAssociatedType(createSet(project, keyElementType, keysDataType));
        addMember("main", false, m);
    }

    /**
     * Every method is typed against the key, because a set has no value type.
     */
    private void createSetMethods(RfProject project, RfNamedElement keyElementType) {

        DataType dt = getDataType();

        final RfPredefinedType boolDt = project.getPredefinedType("bool");
        final RfPredefinedType intDt = project.getPredefinedType("int");

        RfMethod m;
        RfPredefinedField p0;

        // bool clear();
        m = new RfPredefinedMethod("clear", DataType.BOOL, true,
                "Removes all elements from the set");
        m.setAssociatedType(boolDt);
        addMember("main", false, m);

        // void delete(<key_type>);
        m = new RfPredefinedMethod("delete", DataType.VOID, true,
                "Removes the specified key from the set");
        addMember("main", false, m);
        p0 = new RfPredefinedField("key", dt.getKeyDataType(), "");
        p0.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p0);
        p0.setAssociatedType(keyElementType);

        // bool insert(key type);
        m = new RfPredefinedMethod("insert", DataType.BOOL, true,
                "Inserts the specified key in the set. If the key currently exists in the set container, \u2018false\u2019 is returned and " +
                "the call has no effect. If the key does not currently exist, then \u2018true\u2019 is returned");
        m.setAssociatedType(boolDt);
        addMember("main", false, m);
        p0 = new RfPredefinedField("key", dt.getKeyDataType(), "");
        p0.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p0);
        p0.setAssociatedType(keyElementType);

        // bool exists(key type);
        m = new RfPredefinedMethod("exists", DataType.BOOL, true,
                "Checks if the specified key exists in the set");
        m.setAssociatedType(boolDt);
        addMember("main", false, m);
        p0 = new RfPredefinedField("key", dt.getKeyDataType(), "");
        p0.setFieldModifier(FieldModifier.METHOD_PARAM);
        m.addMember("main", false, p0);
        p0.setAssociatedType(keyElementType);

        // list<key type> to_list();
        String valTypeName = dt.getKeyDataType() == null ? "" : dt.getKeyDataType().getTypeName();
        DataType toListDataType = new DataType("list<" + valTypeName + ">");
        toListDataType.setItemDataType(null, dt.getKeyDataType(), CollectionKind.LIST);
        m = new RfPredefinedMethod("to_list", toListDataType, true,
                "Returns a list containing the elements of the collection");
        // to_list gets a lazy collection over the key element type rather than a list built
        // through createList.
        m.setAssociatedType(new RfLazyCollectionType((RfNamedElement) getKeyElementType()));
        addMember("main", false, m);

        // int size();
        m = new RfPredefinedMethod("size", DataType.INT, true,
                "Returns the number of elements currently stored in the set");
        m.setAssociatedType(intDt);
        addMember("main", false, m);
    }

    /**
     * Create a new <code>RfCollectionType</code> of the given kind, named after the given data type.
     * @param project
     * @param referenceKind
     * @param dt
     */
    private RfCollectionType(RfProject project, CollectionKind referenceKind, DataType dt) {
		// The element name is the data type's name, so dt must be non-null. No members or element
		// types are set here; the factories call setAssociatedType to do that.
		super(dt.getTypeName());
		this.associatedDataType = dt;
		collectionKind = referenceKind;
	}

    @Override
    public RfNamedElement getLocalMember(Determinant det, Set<Class<? extends IRfNamedElement>> classes, String name, boolean ambiguousCheck, IRfElementFilter filter) {
        // For arrays and lists, a field lookup for "size" or "sum" is answered from the dedicated
        // fields before the normal members. When sumField is null, as it is for lists and
        // non-numeric arrays, a "sum" field lookup returns null without searching the members.
        if (collectionKind == CollectionKind.ARRAY || collectionKind == CollectionKind.LIST) {
            if ((classes == null || classes.contains(RfField.class)) && "size".equals(name)) {
                return sizeField;
            }
            if ((classes == null || classes.contains(RfField.class)) && "sum".equals(name)) {
                return sumField;
            }
        }
        return super.getLocalMember(det, classes, name, ambiguousCheck, filter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<RfNamedElement> getLocalMembers(Determinant det, Set<Class<? extends IRfNamedElement>> classes) {
        List<RfNamedElement> r = super.getLocalMembers(det, classes);
        // classes is dereferenced without a null check, unlike getLocalMember.
        if (!classes.contains(RfField.class)) {
            return r;
        }
        // Returns the inherited list unchanged when there is nothing to add, as with maps, sets
        // and initializer collections.
        if (sizeField == null && sumField == null) {
            return r;
        }
        if (r == null) {
            r = Collections.emptyList();
        }
        // A new list is built so the size and sum fields are appended after the inherited members,
        // with size before sum. Room is reserved for two extra entries.
        List<RfNamedElement> r1 = new ArrayList<RfNamedElement>(r.size() + 2);
        r1.addAll(r);
        if (sizeField != null) {
            r1.add(sizeField);
        }
        if (sumField != null) {
            r1.add(sumField);
        }
        return r1;
    }

    @Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getSignature() {
		return "";
	}

	@Override
	public String getContextType() {
		return "";
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}

	@Override
	public String getAssociatedTypeName() {
	    return associatedDataType.getTypeName();
	}

	/**
	 * Resolves to the value element type for vector and map kinds and to the key element type for
	 * set kinds. Any other kind throws UnsupportedOperationException.
	 */
	@Override
	public RfNamedElement getAssociatedType() {
   		switch (collectionKind) {
			case LIST:
				return (RfNamedElement) valueElementType;
			case ARRAY_INIT:
			case ARRAY:
				return (RfNamedElement) valueElementType;
			case MAP_INIT:
			case MAP:
				return (RfNamedElement) valueElementType;
			case SET_INIT:
			case SET:
				return (RfNamedElement) keyElementType;
	   		default:
	   			throw new UnsupportedOperationException();
   		}
	}

    /**
     * Resolves the same way as getAssociatedType: value type for vectors and maps, key type for
     * sets.
     */
    @Override
	public RfNamedElement getAssociatedBaseType() {
   		switch (collectionKind) {
			case LIST:
				return (RfNamedElement) valueElementType;
			case ARRAY_INIT:
			case ARRAY:
				return (RfNamedElement) valueElementType;
			case MAP_INIT:
			case MAP:
                return (RfNamedElement) valueElementType;
			case SET_INIT:
			case SET:
			    return (RfNamedElement) keyElementType;
	   		default:
	   			throw new UnsupportedOperationException();
   		}
	}

	@Override
	public DataType getDataType() {
		return associatedDataType;
	}

    /**
     * Falls back to an empty string when there is no data type or no array dimension.
     */
    @Override
    public String getAssociatedTypeArrayDim() {
        if (associatedDataType != null) {
            if (associatedDataType.getArrayDim() != null) {
                return associatedDataType.getArrayDim();
            }
        }
        return "";
    }

    @Override
    public boolean getAssociatedTypeArray() {
        return true;
    }

    /**
     * Returns -1 when no dimension is available; otherwise it returns the data type's integer
     * dimension.
     */
    public int getAssociatedTypeArrayDimAsInteger() {
        if (associatedDataType != null) {
            if (associatedDataType.getArrayDim() != null) {
                return associatedDataType.getArrayDimAsInteger();
            }
        }
        return -1;
    }

    /**
     * The single-argument form always throws. Collections must be typed through
     * setAssociatedType(project, keyType, valueType).
     */
    public void setAssociatedType(RfNamedElement associatedType) {
    	throw new UnsupportedOperationException();
    }

    public CollectionKind getCollectionKind() {
		return collectionKind;
	}

	/**
	 * Only the value element type is checked, so a set, which has no value type, never reports a
	 * struct.
	 */
	@Override
	public boolean isStructType() {
        return valueElementType instanceof RfStruct;
	}

	@Override
	public boolean isComponentType() {
        // True only when the value element type is a struct that is also a component.
        if (valueElementType instanceof RfStruct && ((RfStruct) valueElementType).isComponent()) {
            return true;
        }
        return false;
	}

    @Override
    public boolean isContainerType() {
        return true;
    }

    @Override
    public void collectMembersForElab(Map<String, RfNamedElement> r, Determinant det, Set<Class<? extends IRfNamedElement>> classes,
            boolean collectPredefinedAndActionQualifiedFields, IRfElementFilter filter) {
        // The size and sum entries are put after the inherited ones, so they replace any
        // same-named entries that super collected.
        super.collectMembersForElab(r, det, classes, collectPredefinedAndActionQualifiedFields, filter);
        if (sizeField != null) {
            r.put("size", sizeField);
        }
        if (sumField != null) {
            r.put("sum", sumField);
        }
    }

    /**
     * Unwraps template instance parameters: the parameter's associated type becomes the element
     * type, and its data type replaces associatedDataType. When both key and value are such
     * parameters, the value's data type wins because it is assigned last.
     */
    public void setAssociatedType(RfProject project, RfNamedElement keyType, RfNamedElement valueType) {
        if (keyType instanceof RfTemplateParam.RfInstanceTypeParam) {
            this.associatedDataType = ((RfTemplateParam.RfInstanceTypeParam) keyType).getDataType();
            this.keyElementType = (IRfType) ((RfTemplateParam.RfInstanceTypeParam) keyType).getAssociatedType();
        } else {
            this.keyElementType = (IRfType) keyType;
        }

        if (valueType instanceof RfTemplateParam.RfInstanceTypeParam) {
            this.associatedDataType = ((RfTemplateParam.RfInstanceTypeParam) valueType).getDataType();
            this.valueElementType = (IRfType) ((RfTemplateParam.RfInstanceTypeParam) valueType).getAssociatedType();
        } else {
            this.valueElementType = (IRfType) valueType;
        }

        // If a type required by the kind is missing, the element types are still stored, but the
        // existing members are left as they are. Initializer kinds never reach generation, because
        // no branch below handles them.
        if (collectionKind == CollectionKind.ARRAY && valueType == null) {
            return;
        }
        if (collectionKind == CollectionKind.LIST && valueType == null) {
            return;
        }
        if (collectionKind == CollectionKind.SET && keyType == null) {
            return;
        }
        if (collectionKind == CollectionKind.MAP && (keyType == null || valueType == null)) {
            return;
        }

        // Members are cleared before regeneration, so calling this again rebuilds the operations
        // instead of adding duplicates. This runs after associatedDataType may have changed, so
        // the new signatures use the updated key and value data types.
        if (members != null) {
            members.clear();
        }

        if (collectionKind == CollectionKind.LIST || collectionKind == CollectionKind.ARRAY) {

            // The raw valueType is passed on, which may still be a template instance parameter.
            // Only the to_list and to_set targets read the unwrapped element type.
            createListMethods(project, collectionKind, valueType);
        }
        if (collectionKind == CollectionKind.MAP) {

            createMapMethods(project, keyType, valueType);
        }
        if (collectionKind == CollectionKind.SET) {

            createSetMethods(project, keyType);
        }
    }

    public IRfType getValueElementType() {
        return valueElementType;
    }

    public IRfType getKeyElementType() {
        return keyElementType;
    }

    /**
     * True for the three initializer kinds produced by createInitCollection.
     */
    public boolean isInitCollection() {
        if (collectionKind == CollectionKind.ARRAY_INIT || collectionKind == CollectionKind.MAP_INIT || collectionKind == CollectionKind.SET_INIT) {
            return true;
        }
        return false;
    }

    /**
     * Reads the array dimension as an integer from the current data type.
     */
    public int getCollectionSize() {
        return associatedDataType.getArrayDimAsInteger();
    }

    /**
     * Arrays, array initializers and lists count as vectors; maps and sets do not.
     */
    public boolean isVectorType() {
        if (collectionKind == CollectionKind.ARRAY || collectionKind == CollectionKind.ARRAY_INIT || collectionKind == CollectionKind.LIST) {
            return true;
        }
        return false;
    }

    public boolean isMapType() {
        if (collectionKind == CollectionKind.MAP || collectionKind == CollectionKind.MAP_INIT) {
            return true;
        }
        return false;
    }
    public boolean isSetType() {
        if (collectionKind == CollectionKind.SET || collectionKind == CollectionKind.SET_INIT) {
            return true;
        }
        return false;
    }

    /**
     * Defined only for arrays and array initializers; other kinds throw. The result is the
     * dimension times the bit width of one item: for example, 4 items of 32 bits give 128.
     */
    @Override
    public int sizeof() {
        if (collectionKind != CollectionKind.ARRAY_INIT && collectionKind != CollectionKind.ARRAY) {
            throw new UnsupportedOperationException();
        }
        final DataType dt = getDataType();
        RfField p0 = getItemField();
        return dt.getArrayDimAsInteger() * SemanticUtils.nofBits(p0);
    }

    /**
     * Creates a new throwaway field on each call that describes one element. For sets it uses the
     * key data type and key element type; for other kinds it uses the value data type and value
     * element type. It throws when there is no data type.
     */
    public RfField getItemField() {
        final DataType dt = getDataType();
        if (dt == null) {
            throw new UnsupportedOperationException();
        }
        RfField p0 = new RfField("[dummy item field]", isSetType() ? dt.getKeyDataType() : dt.getValueDataType());
        p0.setAssociatedType(isSetType()? (RfNamedElement) keyElementType: (RfNamedElement) valueElementType);
        return p0;
    }
}
