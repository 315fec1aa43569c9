/*
 * Pairs a name with a DataType; toString gives, for example, "int x" for type text "int" and name
 * "x".
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

public class Variable {
	public String fName;
	public DataType fDataType;
	
	public Variable(String name, DataType dataType) {
		fName = name;
		fDataType = dataType;
	}
	
	@Override
	public String toString() {
		return fDataType.toString() + " " + fName;
	}
}
