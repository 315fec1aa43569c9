/*
 * Serializable pair of a type name and a name, collected in ClassEncap's transient-field list.
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

import java.io.Serializable;

public class TransientField implements Serializable {

	private static final long serialVersionUID = 1L;
	public String typeName;
	public String name;
	
	public TransientField(String typeName, String name) {
		this.typeName = typeName;
		this.name = name;
	}
}
