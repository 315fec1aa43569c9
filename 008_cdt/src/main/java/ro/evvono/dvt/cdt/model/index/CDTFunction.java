/*
 * Holds one function found in the index as a name, a return type and parameter types. The CDT
 * types are converted through the caller's CDTTypeBridge once, in the constructor.
 */
package ro.evvono.dvt.cdt.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IType;

import ro.evvono.dvt.cdt.model.index.types.CDTTypeBridge;
import ro.evvono.dvt.model.cindex.ICFunction;
import ro.evvono.dvt.model.cindex.ICType;

public class CDTFunction implements ICFunction {

    private final String name;
    private final ICType returnType;
    private final List<ICType> parameters;

    /**
     * Every type goes through the same bridge, so a struct that appears in both the return type
     * and the parameters becomes one shared object.
     */
    public CDTFunction(CDTTypeBridge bridge, IFunction function) {
        this.name = function.getName();

        IFunctionType functionType = function.getType();

        this.returnType = bridge.from(functionType.getReturnType());
        this.parameters = new ArrayList<>();
        for (IType parameterType : functionType.getParameterTypes()) {
            parameters.add(bridge.from(parameterType));
        }

    }

    public String getName() {
        return name;
    }

    public ICType getReturnType() {
        return returnType;
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up in this function.
     */
    public List<ICType> getParameterTypes() {
        return parameters;
    }

    @Override
    public String toString() {
        // For a function named add returning int and taking int and const char*, this builds "int
        // add(int, const char*)"; with no parameters it gives "int add()".
        return returnType.toString() +
                " " + name +
                "(" + String.join(", ", parameters.stream().map(Object::toString).collect(Collectors.toList())) + ")";
    }

}
