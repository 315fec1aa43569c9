/*
 * Resolves the type at the selection: it finds the first operator whose occurrence offset lies
 * strictly inside the selection and resolves that operator's type through VlogQuickFixUtil. The
 * resolution uses the holder's scope and the parser path set by the walk. The resulting type name
 * and range are kept for getTypeName, with "integer" used when resolution returns null.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class QuickAssistVariableTypeVisitor implements IHidVisitor {
	private int startOffset;
	private int endOffset;
	private String typeName;
	private String typeQualifier;
	private IHidHolder holder;
	private ParserPath parserPath;
	private RfProject project;
	
	public QuickAssistVariableTypeVisitor(int startOffset, int endOffset, RfProject project) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.project = project;
	}

	@Override
	public void setHolder(IHidHolder holder) {
		this.holder = holder;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;		
	}

	public boolean matchOperator(HidOperator object) {
		HidOccurrence occurrence = object.getOccurrence();
		if (occurrence == null) {
			return true;
		}
		int occurenceOffset = occurrence.getOffset();
		// Both bounds are exclusive: with selection 10..20, offsets 10 and 20 are skipped while 11
		// is used.
		if (occurenceOffset <= startOffset || occurenceOffset >= endOffset) {
			return true;
		}
		
		TypeName name;
		// The resolver is built by casting holder to HidHolder, so the holder set before this call
		// needs to be one for the lookup to proceed.
		name = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(((HidHolder) holder).getScope(), project, 14),
				object, holder instanceof HidHolder ? 
				((HidHolder)holder).getScope(): null, parserPath, project);
		if (name == null) {
			typeName = "integer";
		} else {
			typeName = name.getName();
			typeQualifier = name.getRange();
		}
		// Returning false after resolving ends the search at the first operator inside the
		// selection.
		return false;
	}

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}
	
	/**
	 * Returns a new TypeName from the recorded values; both parts are null if no operator matched.
	 */
	public TypeName getTypeName() {
		return new TypeName(typeName, typeQualifier);
	}

	@Override
	public boolean visit(IHidObject object) {
		return matchOperator((HidOperator) object);
	}

}
