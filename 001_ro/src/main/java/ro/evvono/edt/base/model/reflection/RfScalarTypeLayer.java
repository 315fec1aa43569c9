/*
 * Declaration layer of a scalar type that may also carry enum items. addEnumItems fills a
 * name-keyed, ordered map, reports same-layer duplicates and binds each enum to the scalar type.
 * checkDuplicateEnums then compares this layer's enums with those of the type's earlier layers.
 * Whether the layer is an enum type depends only on that map having been created. getInfo lists
 * the enum names, or falls back to the type's associated name.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.etools.eparser.ReparseElement;

public class RfScalarTypeLayer extends RfDefElement {

	/**
	 * Stays null until addEnumItems gets a non-empty list; getEnums, getEnum, getInfo and
	 * isEnumType all treat null as "no enums".
	 */
	protected Map<String, RfEnum> enumsByName;

	// package qualifying this type, if any
	private String qualifiedPackageName;

	public RfScalarTypeLayer(String packageName, int elementKindScalarType,
			LineInfo startLine, LineInfo endLine,
			CommentBlock pCommentBlockPart, RfModule currentModule,
			ReparseElement[] pParseTreeChildren) {
		super(currentModule, currentModule, elementKindScalarType, startLine,
				endLine, pCommentBlockPart, pParseTreeChildren);
		qualifiedPackageName = packageName;
	}

	public void addEnumItems(RfModule pModule, LineInfo pLi,
			List<RfEnum> pEnumList, RfType pScalarType) {
		if (pEnumList == null || pEnumList.isEmpty()) {
			return;
		}
		// A fresh map on each call, so a second call replaces the first call's enums.
		enumsByName = new LinkedHashMap();
		RfProject project = pModule.getRfProject_2();
		for (RfEnum e : pEnumList) {
			// A repeated name within one list is reported when the earlier declaration sorts at or
			// before this layer and is visible from it; otherwise the later enum replaces the
			// earlier one.
			RfEnum containedEnum = enumsByName.get(e.getName());
			if (containedEnum != null) {
				RfDefElement prevDeclEl = containedEnum.getDeclaration();
				if (prevDeclEl != null && prevDeclEl.compareTo(this) <= 0
						&& project.isDeclarationVisible(this, prevDeclEl)) {
					project.addSemanticError2(
							1,
							"DUPLICATE_ENUM: Enum name ''{0}'' was previously defined\n    at line {1,number,#######} in {2}",
							e.getStartOffset(), e.getEndOffset(), null,
							pLi.line, pModule.getParserPath(), e.getName(),
							prevDeclEl.getStartLine(), prevDeclEl
									.getParserPath());
				} else {
					enumsByName.put(e.getName(), e);
				}
			} else {
				enumsByName.put(e.getName(), e);
			}
			// every enum gets the scalar type through a dummy field wrapper
			e.setAssociatedTypeFrom(project, new RfDummyField(project,
					pScalarType));
			e.setParentLayer(this);
		}
	}

	protected void checkDuplicateEnums(RfProject pProject) {
		if (enumsByName == null || enumsByName.isEmpty()) {
			return;
		}

		// Assumes this layer's named element is an RfScalarType.
		RfScalarType acuType = (RfScalarType) getNamedElement();

		Map<String, RfEnum> existingEnums = new LinkedHashMap<String, RfEnum>();
		// Layers come in order; the scan stops at this layer, so only earlier layers are checked.
		// For each name the first enum seen is kept, and empty names are skipped. All layers are
		// asked for: the type keeps the list for the project's timestamp, whatever the index.
		for (RfDefElement defEl : acuType.getAllEnumTypeLayers(
				pProject.getLastChangeTimestamp(), -1)) {
			// Layers after this one are not read.
			if (defEl == this) {
				break;
			}
			RfScalarTypeLayer scalarLayDefEl = (RfScalarTypeLayer) defEl;
			Collection<RfEnum> tEnums = scalarLayDefEl.getEnums();
			if (tEnums == null) {
				continue;
			}
			for (RfEnum e : tEnums) {
				if (e.getName().length() == 0
						|| existingEnums.containsKey(e.getName())) {
					continue;
				}
				existingEnums.put(e.getName(), e);
			}
		}

		// Enums that came before this layer, as collected by the scalar type.
		Map<String, RfEnum> enumsFromComps = acuType.collectEnumsBefore(
				pProject, null, this);

		for (RfEnum e : enumsByName.values()) {
			String eName = e.getName();
			RfEnum prevEnum = existingEnums.get(eName);
			boolean enumInternal = enumsFromComps.containsKey(eName);
			// Reported only when the name is in both maps, and only if the earlier declaration
			// sorts at or before this layer and is visible from it.
			if (prevEnum != null && enumInternal) {
				// it is duplicated
				RfDefElement prevDefEl = prevEnum.getDeclaration();
				if (prevDefEl != null && prevDefEl.compareTo(this) <= 0
						&& pProject.isDeclarationVisible(this, prevDefEl)) {
					pProject.addSemanticError2(
							1,
							"DUPLICATE_ENUM: Enum name ''{0}'' was previously defined\n    at line {1,number,#######} in {2}",
							e.getStartOffset(), e.getEndOffset(), null,
							getStartLine(), getParserPath(), eName,
							prevDefEl.getStartLine(), prevDefEl.getParserPath());
				}
			}
		}
	}

	@Override
	public boolean hasQualifiedName() {
		if (qualifiedPackageName != null) {
			return true;
		}
		return false;
	}

	@Override
	public String getQualifiedPackageName() {
		return qualifiedPackageName;
	}

	@Override
	public void deepClean() {
		// Each enum is cleaned before the layer itself.
		if (enumsByName != null && !enumsByName.isEmpty()) {
			for (RfEnum e : enumsByName.values()) {
				e.deepClean();
			}
		}
		super.deepClean();
	}

	@Override
	public String getInfo() {
		RfNamedElement namedElement = getNamedElement();
		Collection<RfEnum> enums = getEnums();
		// Without enums, a scalar type shows its associated type name and anything else shows "".
		if (enums == null && namedElement instanceof RfScalarType) {
			return ((RfScalarType) namedElement).getAssociatedTypeName();
		}
		if (enums == null) {
			return "";
		} else {
			StringBuilder info = new StringBuilder("[");
			for (RfEnum e : enums) {
				// The length stays 1 until a name is added, so the first name gets no comma; a and
				// b give "[a, b]".
				if (info.length() > 1) {
					info.append(", ");
				}
				info.append(e.getName());
			}
			info.append("]");
			return info.toString();
		}
	}

	public IRfScope getScope(int lineNum) {
		return null;
	}

	@Override
	public boolean isEnumType() {
		if (enumsByName != null) {
			return true;
		}
		return false;
	}

	public Collection<RfEnum> getEnums() {
		if (enumsByName == null) {
			return null;
		}
		return enumsByName.values();
	}

	public RfEnum getEnum(String pEnumName) {
		if (enumsByName == null) {
			return null;
		}
		return enumsByName.get(pEnumName);
	}

	@Override
	public boolean isPredefined() {
		RfNamedElement namedEl = getNamedElement();
		// True only for a predefined scalar whose layer belongs to an internal module.
		if (namedEl instanceof RfPredefinedScalar
				&& getLayerModule().isInternalModule()) {
			return true;
		}
		return false;
	}
}
