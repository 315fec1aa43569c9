package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;

/**
 * A data type represents the type of a declared member or of a function parameter.<br>
 * The data type can be a list of lists, so it can be list of list of ....of <type>
 *
 * For instance, list of list of int will set the following values on the data type:
 * <ol>
 * <li>is list
 * <li>list depth = 2
 * <li>type name = int
 * </ol>
 */
public class DataType implements IDataType {

    /****************************
     *             FIELDS
     ****************************/

    private String typeName;
    /**
     * Number of list nesting levels; 0 means a plain type.
     */
    private int listCount;

    /**
     * A shared mutable instance, so calling incrementList on VOID alters it for every user.
     */
    public static final DataType VOID = new DataType("void");


    /*****************************
     *        CONSTRUCTORS
     *****************************/

    /** Constructor */
    public DataType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Check to see if this type is a list of other types.
     */
    public boolean isList() {
        if (listCount > 0)
            return true;
        else
            return false;
    }

    /**
     * Does nothing.
     */
    public void clear() {
    }

    public String getTypeName() {
        if (listCount <= 0)
            return typeName;

        // For example, depth 2 with type name "int" gives "list of list of int".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < listCount; i++) {
            sb.append("list of ");
        }
        sb.append(typeName);

        return sb.toString();
    }

    /**
     * Mutates this instance and returns it so calls can be chained.
     */
    public DataType incrementList() {
        listCount++;
        return this;
    }

    /**
     * Return the list nesting depth of current type.
     */
    public int getListDepth() {
        return listCount;
    }

    /**
     * Returns a new type with one less level of nesting; for a non-list this gives depth -1.
     */
    public DataType getItemDataType() {
        DataType dataType = new DataType(typeName);
        dataType.listCount = listCount - 1;
        return dataType;
    }

}
