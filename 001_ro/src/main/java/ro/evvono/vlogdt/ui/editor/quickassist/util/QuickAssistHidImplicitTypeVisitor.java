/*
 * Searches a holder's hid objects for an operator whose boundaries enclose the whole selection. It
 * then resolves the type of the implicit hid with the given name, found on that operator's left
 * side or among its right-hand values. The first matching implicit ends the walk by returning
 * false, and its resolved name and range are kept for getTypeName. If resolution fails, "integer"
 * is used only when defaultToInteger is set. The holder's scope and the parser path, supplied
 * through setHolder and setParserPath, feed the resolution, so both should be set before visiting.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.Iterator;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public final class QuickAssistHidImplicitTypeVisitor implements IHidVisitor<IHidObject> {
	private IHidHolder holder;
	private ParserPath parserPath;

	private int startOffset;
	private int endOffset;

	private String typeName;
	private String typeQualifier;
	private String name;
	private RfProject project;
	private boolean defaultToInteger;
        
	public QuickAssistHidImplicitTypeVisitor(int startOffset, int endOffset, RfProject project,
	                                         String name, boolean defaultToInteger) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.project = project;
		this.defaultToInteger = defaultToInteger;
		this.name = name;
	}

	@Override
	public boolean visit(IHidObject operatorObj) {
		RfHidOperator operator;
		if (!(operatorObj instanceof RfHidOperator)) {
			return true;
		}
		operator = (RfHidOperator) operatorObj;
		// The operator must span the whole selection; with selection 10..20, an operator spanning
		// 12..30 is skipped because 12 > 10, and the walk continues.
		if (operator.getOpenBoundary() > startOffset
		    || operator.getCloseBoundary() < endOffset) {
			return true;
		}
		// The left side is checked before the right-hand values; a false result means a matching
		// implicit was found and resolved, which stops the walk.
		if (!matchImplicitType(operator.getLHValue())) {
			return false;
		}
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		if (rhValues == null) {
			return true;
		}
		Iterator<IHidObject> iterator = rhValues.iterator();
		while (iterator.hasNext()) {
			if (!matchImplicitType(iterator.next())) {
				return false;
			}
		}
		return true;
	}

	private boolean matchImplicitType(IHidObject obj) {
		TypeName name;
		// Non-implicit objects and implicits with another name return true so the search goes on;
		// only the searched name is trimmed before comparing.
		if (!(obj instanceof HidImplicit)) {
			return true;
		}
		if (!this.name.trim().equals(((RfHidImplicit) obj).getName())) {
			return true;
		}

		// The holder's scope goes both to the types resolver and to the resolution call, and is
		// null when the holder is not a HidHolder.
		name = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(holder instanceof HidHolder ? ((HidHolder) holder)
		                                                                 .getScope() : null,
		                                                                 project,
		                                                                 14),
		                                                         obj,
		                                                         holder instanceof HidHolder ? ((HidHolder) holder)
		                                                                 .getScope()
		                                                                 : null,
		                                                         parserPath,
		                                                         project);
		// When resolution fails and defaultToInteger is false, typeName keeps its earlier value,
		// yet false is still returned, so the walk stops at this implicit.
		if (name == null) {
			if (defaultToInteger) {
				typeName = "integer";
			}
		} else {
			typeName = name.getName();
			typeQualifier = name.getRange();
		}
		return false;
	}

	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}

	@Override
	public void setHolder(IHidHolder holder) {
		this.holder = holder;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	/**
	 * Builds a new TypeName on each call from the last recorded values; both parts are null if no
	 * implicit matched.
	 */
	public TypeName getTypeName() {
		return new TypeName(typeName, typeQualifier);
	}

}
