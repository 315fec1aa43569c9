/*
 * Package alias element that differs from its parent type alias only in its duplicate-declaration
 * message, whose {0} is filled with the alias name.
 */
package ro.evvono.pssdt.model.reflection;

public class RfPackageAlias extends RfTypeAlias{

    public RfPackageAlias(String name, DataType dataType) {
        super(name, dataType);
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return "DUPLICATE_PACKAGE_ALIAS: Duplicate package alias ''{0}'' already declared\n    at line {1,number,#######} in {2}";
    }

}
