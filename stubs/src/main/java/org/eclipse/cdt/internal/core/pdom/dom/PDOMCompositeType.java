package org.eclipse.cdt.internal.core.pdom.dom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.ICompositeType;
import org.eclipse.cdt.core.dom.ast.IField;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a C
 * struct or union; its fields are its children. An anonymous one is named "{file:line:column}".
 */
public class PDOMCompositeType extends PDOMBinding implements ICompositeType {

	private final int fKey;
	private boolean fDefined;

	public PDOMCompositeType(PDOM pdom, PDOMLinkage linkage, String name, int key) {
		super(pdom, linkage, name);
		fKey = key;
	}

	@Override
	public int getKey() {
		return fKey;
	}

	@Override
	public IField[] getFields() {
		List<IField> fields = new ArrayList<>();
		for (PDOMBinding child : getChildren()) {
			if (child instanceof IField) {
				fields.add((IField) child);
			}
		}
		return fields.toArray(new IField[fields.size()]);
	}

	/**
	 * @return true once the body (the fields) is known, not only a forward declaration
	 */
	public boolean isDefined() {
		return fDefined;
	}

	public void setDefined() {
		fDefined = true;
	}

	@Override
	public String toString() {
		return (fKey == k_union ? "union " : fKey == k_struct ? "struct " : "class ") + getName();
	}
}
