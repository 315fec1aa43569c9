package ro.evvono.vlogdt.model.reflection;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Reflection model of a dynamic array; adds new, size and delete to the list methods and has no
 * index type.
 */
public class RfDynamicArray extends RfListType {
	/** predefined method -- empties the array, resulting in a zero-sized array. */
	public static final String DELETE = "delete"; //$NON-NLS-1$
	/** predefined method -- returns the current size of the array or 0 if the array has not been created. */
	public static final String SIZE = "size"; //$NON-NLS-1$
	/** predefined method -- sets the size of a dynamic array and initializes its elements. */
	public static final String NEW = "new"; //$NON-NLS-1$

	/** serial version ID */
	private static final long serialVersionUID = 2;

	/** the comment of the dynamic array */
	private String predefinedComment;
	
	/**
	 * The list of names of the dynamic array predefined members.
	 */
	public static final Set<String> DYNAMIC_ARRAY_PREDEFINED_METHODS = new LinkedHashSet<String>();
	
	static {
		// Inherited list names come first; duplicates are ignored by the set.
		addParentPredefinedMethodNames();
		DYNAMIC_ARRAY_PREDEFINED_METHODS.add(NEW);
		DYNAMIC_ARRAY_PREDEFINED_METHODS.add(SIZE);
		DYNAMIC_ARRAY_PREDEFINED_METHODS.add(DELETE);
	}
	
	
	/**
	 * adds the names of parent's predefined methods in the list
	 */
	private static final void addParentPredefinedMethodNames() {
		for (String methodName : ARRAY_PREDEFINED_METHODS) {
			DYNAMIC_ARRAY_PREDEFINED_METHODS.add(methodName);
		}
	}


	/**
	 * creates a new dynamic array
	 * @param name the name of the dynamic array
	 * @param dataType the type of the dynamic array elements
	 * @param predefinedComment the comment of the dynamic array
	 * @param listTypeOccurence the occurrence of the dynamic array
	 */
	public RfDynamicArray(String name, DataType dataType, String predefinedComment, RfNamedElement listTypeOccurence) {
		super(name, dataType, listTypeOccurence);
		this.predefinedComment = predefinedComment;
	}


	@Override
	public String getComment() {
		return new StringBuilder("PREDEFINED: ").append(predefinedComment).toString(); //$NON-NLS-1$
	}

	
	@Override
	protected Set<String> getPredefinedMethodNames() {
		return DYNAMIC_ARRAY_PREDEFINED_METHODS;
	}


	@Override
	protected RfPredefinedFunction getPredefinedMethod(String name) {
		RfPredefinedFunction predefined = super.getPredefinedMethod(name);

		// search for known member
		if (predefined != null) {
			return predefined;
		}

		// create new predefined method
		else {
			DataType dataType = getDataType();
			// The element type may be null; in that case the optional item argument and the return
			// type of new are left untyped instead of failing on copy.
			List<ArgInfo> args = OptimizedUtils.listAdd(null, new ArgInfo("item", dataType != null ? dataType.copy() : null, "[optional]", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (NEW.equals(name)) {
				// The value 2 is passed here where the other predefined methods pass 0.
				predefined = new RfPredefinedFunction(name, dataType != null ? dataType.copy() : null, args, 2, "sets the size of a dynamic array and initializes its elements"); //$NON-NLS-1$ //$NON-NLS-2$
				predefined.setEnclosingScope(this);
				return predefined;
			}
			else if (SIZE.equals(name)) {
				predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), null, 0, "returns the current size of the dynamic array or 0 if the array has not been created"); //$NON-NLS-1$ //$NON-NLS-2$
				predefined.setEnclosingScope(this);
				return predefined;
			}
			else if (DELETE.equals(name)) {
				predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("void"), null, 0, "empties the array, resulting in a zero-sized array"); //$NON-NLS-1$ //$NON-NLS-2$
				predefined.setEnclosingScope(this);
				return predefined;
			}
		}
		// null for any name the parent and the branches above do not know.
		return predefined;
	}
	
	

	@Override
	public void deepClean() {
		super.deepClean();
		predefinedComment = null;
	}


	@Override
	public IRfMethodElement xGetConstructor() {
		// The constructor of a dynamic array is its predefined new method, built afresh on every
		// call unless the parent already supplies one.
		return getPredefinedMethod("new");
	}


	public boolean xIsDynamicArray() {
		return true;
	}
}
