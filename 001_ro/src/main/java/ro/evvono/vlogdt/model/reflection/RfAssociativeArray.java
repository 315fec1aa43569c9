package ro.evvono.vlogdt.model.reflection;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Reflection model of an associative array; adds the associative array methods to the list methods
 * and keeps the index type so that the index-based methods get typed arguments.
 */
public class RfAssociativeArray extends RfListType {
	/** predefined method -- returns true if the array is empty */
	public static final String EMPTY = "empty"; //$NON-NLS-1$
	/** predefined method -- finds the entry whose index is smaller than the given index */
	public static final String PREV = "prev"; //$NON-NLS-1$
	/** predefined method -- finds the entry whose index is greater than the given index */
	public static final String NEXT = "next"; //$NON-NLS-1$
	/** predefined method -- assigns to the given index variable the value of the last (largest) index in the associative array */
	public static final String LAST = "last"; //$NON-NLS-1$
	/** predefined method -- assigns to the given index variable the value of the first (smallest) index in the associative array */
	public static final String FIRST = "first"; //$NON-NLS-1$
	/** predefined method -- checks if an element exists at the specified index within the array */
	public static final String EXISTS = "exists"; //$NON-NLS-1$
	/** predefined method -- empties the array, resulting in a zero-sized array */
	public static final String DELETE = "delete"; //$NON-NLS-1$
	/** predefined method -- returns the number of entries in the associative array */
	public static final String SIZE = "size"; //$NON-NLS-1$
	/** predefined method -- returns the number of entries in the associative array */
	public static final String NUM = "num"; //$NON-NLS-1$

	/** serial version ID */
	private static final long serialVersionUID = 2;

	/** the comment of the associative array */
	private String predefinedComment;

	/** the index type of the associative array ("*" for a wildcard index) */
	private final DataType indexType;
	
	/**
	 * The list of names of the associative array predefined members
	 */
	public static final Set<String> ASSOCIATIVE_ARRAY_PREDEFINED_METHODS = new LinkedHashSet<String>();
	
	static {
		// The parent list names go in first, so iteration over this LinkedHashSet yields the
		// inherited methods before the associative ones; a name that is already present is not
		// added twice.
		addParentPredefinedMethodNames();
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(NUM);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(SIZE);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(DELETE);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(EXISTS);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(FIRST);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(LAST);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(NEXT);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(PREV);
		ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(EMPTY);
	}
	
	
	/**
	 * adds the names of parent's predefined methods in the list
	 */
	private static final void addParentPredefinedMethodNames() {
		for (String methodName : ARRAY_PREDEFINED_METHODS) {
			ASSOCIATIVE_ARRAY_PREDEFINED_METHODS.add(methodName);
		}
	}


	/**
	 * creates a new associative array
	 * @param name the name of the associative array
	 * @param dataType the type of the associative array elements
	 * @param indexType the index type of the associative array, or null for a wildcard index
	 * @param predefinedComment the comment of the associative array
	 * @param listTypeOccurence the occurrence of the associative array
	 */
	public RfAssociativeArray(String name, DataType dataType, DataType indexType, String predefinedComment, RfNamedElement listTypeOccurence) {
		// A null index type is replaced by the "*" data type, so indexType is never null here and
		// the methods that copy it cannot fail on a wildcard index.
		super(name, dataType, listTypeOccurence);
		this.indexType = (indexType != null) ? indexType : new DataType("*"); //$NON-NLS-1$
		this.predefinedComment = predefinedComment;
	}


	@Override
	public String getComment() {
		// A null comment is appended as the text "null" rather than dropped.
		return new StringBuilder("PREDEFINED: ").append(predefinedComment).toString(); //$NON-NLS-1$
	}

	
	/**
	 * Returns the element that names the index type, or null when the index type has no range
	 * object or its kind is neither HID nor IMPLICIT.
	 */
	public IRfNamedElement getIndexTypeElement() {
		IHidObject o = indexType.getRangeObject();
		if (null == o) {
			return null;
		}
		// check what kind of hid we have
		switch (o.getHidKind()) {
		case HID:
			IRfNamedElement t = ((Hid) o).getElement();

			// Both branches return the same element, so a type parameter index is treated like any
			// other HID element.
			if (t instanceof RfField && ((RfField) t).isTypeParameter()) {
				return  t;
			}
			return  t;
		case IMPLICIT:
			String predefinedTypeName = ((HidImplicit) o).getName();
			// An implicit index is resolved by name among the predefined global scalar types.
			return RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix(predefinedTypeName, 1);			
		default:
			// else do nothing
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see ro.evvono.vlogdt.model.reflection.RfListType#getPredefinedMethodNames()
	 */
	@Override
	protected Set<String> getPredefinedMethodNames() {
		return ASSOCIATIVE_ARRAY_PREDEFINED_METHODS;
	}
	
	
	@Override
	protected RfPredefinedFunction getPredefinedMethod(String name) {
		// Methods known to the parent list type take precedence, so a name defined there is never
		// rebuilt here.
		RfPredefinedFunction predefined = super.getPredefinedMethod(name);

		// search for known member
		if (predefined != null) {
			return predefined;
		}

		// create new predefined method
		else if (NUM.equals(name)) {
			predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), null, 0, "returns the number of entries in the associative array"); //$NON-NLS-1$ //$NON-NLS-2$
			predefined.setEnclosingScope(this);
			return predefined;
		}
		else if (SIZE.equals(name)) {
			predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), null, 0, "returns the number of entries in the associative array"); //$NON-NLS-1$ //$NON-NLS-2$
			predefined.setEnclosingScope(this);
			return predefined;
		}

		else {
			// delete and exists share one optional index argument; it gets its own copy of the
			// index type so it cannot alias the array's field.
			List<ArgInfo> args = OptimizedUtils.listAdd(null, new ArgInfo("index", indexType.copy(), "[optional]", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (DELETE.equals(name)) {
				predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("void"), args, 0, "empties the array, resulting in a zero-sized array. If the index is specified, then the delete() method removes the entry at the specified index. If the entry to be deleted does not exist, the method issues no warning."); //$NON-NLS-1$ //$NON-NLS-2$
				predefined.setEnclosingScope(this);
				return predefined;
			}
			else if (EXISTS.equals(name)) {
				predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), args, 0, "checks whether an element exists at the specified index within the array. It returns 1 if the element exists, otherwise it returns 0."); //$NON-NLS-1$ //$NON-NLS-2$
				predefined.setEnclosingScope(this);
				return predefined;
			}
			else {
				// first, last, next and prev write the index back, so they get a separate copy of
				// the index type with direction 4 and no "[optional]" marker, leaving the array's
				// own index type unchanged.
				DataType refIndexType = indexType.copy();
				refIndexType.setDirection(4);
				args = OptimizedUtils.listAdd(null, new ArgInfo("index", refIndexType, null, null)); //$NON-NLS-1$ 
				if (FIRST.equals(name)) {
					predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), args, 0, "assigns to the given index variable the value of the first(smallest) index in the associative array. It returns 0 if the array is empty;  otherwise, it returns 1."); //$NON-NLS-1$ //$NON-NLS-2$
					predefined.setEnclosingScope(this);
					return predefined;
				}
				else if (LAST.equals(name)) {
					predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), args, 0, "assigns to the given index variable the value of the last(largest) index in the associative array. It returns 0 if the array is empty;  otherwise, it returns 1."); //$NON-NLS-1$ //$NON-NLS-2$
					predefined.setEnclosingScope(this);
					return predefined;
				}
				else if (NEXT.equals(name)) {
					predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), args, 0, "finds the entry whose index is greater than the given index. If there is a next entry, the index variable is assigned the index of the next entry, and the function returns 1. Otherwise, the index is unchanged, and the function returns 0"); //$NON-NLS-1$ //$NON-NLS-2$
					predefined.setEnclosingScope(this);
					return predefined;
				}
				else if (PREV.equals(name)) {
					predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), args, 0, "finds the entry whose index is smaller than the given index. If there is a previous entry, the index variable is assigned the index of the previous entry, and the function returns 1. Otherwise, the index is unchanged, and the function returns 0"); //$NON-NLS-1$ //$NON-NLS-2$
					predefined.setEnclosingScope(this);
					return predefined;
				}
				else if (EMPTY.equals(name)) {
					// empty is modelled as a non-standard function returning bool, unlike the
					// other methods, which return int or void.
					predefined = new RfNonStandardFunction(name, RfProject.getSimpleDataType("bool"), null, 0, "returns true if the list has no elements"); //$NON-NLS-1$ //$NON-NLS-2$
					predefined.setEnclosingScope(this);
					return predefined;
				}
			}
		}
		// Reached only for a name that none of the branches matches, in which case it is still
		// null.
		return predefined;
	}
	

	@Override
	public void deepClean() {
		super.deepClean();
		// Drops the comment after the parent cleanup; getComment then yields "PREDEFINED: null".
		predefinedComment = null;
	}

	
	public boolean xIsAssociativeArray() {
		return true;
	}
}
