/*
 * Flags an opening parenthesis that sits on a later line than the element it belongs to. It covers
 * declarations of functions, modules, interfaces, classes and their extended types, fields and
 * instances, and it also covers function calls and macro calls. runCheck makes four passes over
 * the project model: declarations, HIDs that are method calls, HIDs that carry macro reparse info,
 * and definitions that carry reparse info. Each check uses the whitespace parser to find an anchor
 * token and record its line. It then walks to the first code token holding a parenthesis and
 * reports a hit on that parenthesis's line when the two lines differ. In most walks, a code token
 * containing ';' ends the search without a hit, so declarations without a parenthesis list pass.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.ReparseInfo.ReparseElement;

@CheckVersion("22.1.34")
@CheckID("R.1181")
@CheckName("R.1181")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.PARENTHESIS })

@CheckTitle("Open parenthesis should be on the same line with their associated element")

@CheckDescription("""
        This rule checks that the open parenthesis is on the same line with the declaration of: methods, specialized classes, modules, interfaces, fields and instances, and for method and macro calls.
        
        Example:
        function void add
         (int a, int b); // not allowed
        endfunction
        
        function void add( // allowed
          int a, int b
        );
        endfunction
        
        Check supports pre-waiving.""")
public class Check_R_1181 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	public Check_R_1181(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Declaration pass. Declarations with no resolved declaration, with reparse info, or on a
		// waived path are skipped; reparse-info definitions are handled by the definition pass at
		// the end of runCheck.
		project.getRfProject().accept(element -> {
			
			RfDefElement declaration = element.getDeclaration();
			
			if (declaration == null) return true;
			if (declaration.getReparseInfo() != null) return true;
			if (isWaived(declaration.getParserPath())) return true;
			
			checkTimeout();
			
			// Functions, modules and interfaces are anchored on the token holding the element's
			// own start offset.
			if (element instanceof RfFunction || element instanceof RfModule || element instanceof RfInterface) {
				checkElementParen(element, declaration.getParserPath());
			}
			else if (element instanceof RfClass) {
				checkClassParen((RfClass) element, declaration.getParserPath());
			}
			else if (element instanceof RfField) {
				IRfAssociatedTypeElement field = (RfField) element;
				RfField e = (RfField) element;
				// For fields, the resolved associated type picks the anchor: the type name for
				// specialized classes, or the declaration itself or its names for instance
				// holders.
				RfHidHolder paramValuesHolder = e.getDataType().getParamValuesHolder();
				RfNamedElement lookupAssociatedType = LintUtils.resolveAssociatedElement(field);
				// The type name comes before the field name, so checkFieldParen searches backwards
				// from the field for it and measures the parenthesis against the type's line.
				if (lookupAssociatedType instanceof RfSpecializedClass) {
					checkFieldParen((RfField) element, declaration.getParserPath(), lookupAssociatedType, lookupAssociatedType.getName());
				} 
				else if (lookupAssociatedType instanceof RfInstanceHolder) {
					// With no parameter values on the data type, the field is handled like a plain
					// declaration anchored at its start.
					if (paramValuesHolder == null || paramValuesHolder.isEmpty()) {
						checkElementParen(element, declaration.getParserPath());
					} 
					else {
						// An RfInstance gets one check anchored on its own name and then, like any
						// other field on this branch, a second one anchored on the type name; both
						// searches go forward.
						if (element instanceof RfInstance)
							checkFieldParen((RfInstance) element, declaration.getParserPath(), null, element.getName());
						checkFieldParen((RfField) element, declaration.getParserPath(), null, lookupAssociatedType.getName());
					}
				}	
			}
			return true;
		});
		
		// Method-call pass. Only HIDs that are method calls, resolve to an RfFunction, carry no
		// reparse info and are not waived are tested; MacroVisitor handles HIDs with reparse info.
		project.getRfProject().visitHidObject(null, new RfHidVisitor() {
			
			public boolean checkMethodCall(RfHid hid) {
				if (!hid.isMethodCall(false)) {
					return true;
				}
				if (hid.getReparseInfo() != null) {
					return true;
				}
				if (isWaived(parserPath)) {
					return true;
				}
				int openedLine = -1;
				checkTimeout();
				IRfNamedElement element = hid.getElement();
				if (!(element instanceof RfFunction)) {
					return true;
				}
				// The anchor is the token at the call's offset. If it already holds '(' or ';',
				// the parenthesis or the end of the statement is on the anchor's line, and the
				// call is accepted.
				LiteralToken literalToken = getWhitespaceParser().getTokenContaining(hid.getOccurrence().getOffset(), parserPath);
				if (literalToken == null) 
					return true;
				openedLine = literalToken.getLine();
				if(literalToken.getText().contains("(")|| literalToken.getText().contains(";")){
					return true;
				}
				else{
					literalToken = getWhitespaceParser().getNextToken(literalToken, parserPath);
					if (literalToken == null) 
                        return true;
					while (!literalToken.getZoneType().equals(ZoneType.CODE)) {
                        literalToken = getWhitespaceParser().getNextToken(literalToken, parserPath);
                        if (literalToken == null) 
                            break;
                    }
					if (literalToken == null) 
                        return true;
					if(!literalToken.getText().startsWith("("))
						return true;
					if(openedLine == literalToken.getLine())
						return true;
					addHit(parserPath,literalToken.getLine(), "The open parenthesis should be on the same line with the '" + ((RfNamedElement)element).getName() + "' method call!", null);
				}
				return true;
				
			}

			@Override
			public boolean visit(IHidObject object) {
				return checkMethodCall((RfHid) object);
			}

		});
		
		// Macro-call pass over HIDs, using MacroVisitor and the project as the visit root.
		project.getRfProject().visitHidObject(project.getRfProject(), new MacroVisitor());
		
	    // Definition pass for macro calls that yield definitions rather than HIDs. An exception
	    // from this walk is reported to the project and logged instead of leaving runCheck.
	    MacroDefVisitor defVisitor = new MacroDefVisitor();
        
        RfProject rfProject = project.getRfProject();
        try {
            rfProject.accept(defVisitor);
        } catch (Exception e) {
            project.notifyCheckException(this, e);
            DVTLogger.INSTANCE.logError(e);
        }
	}

	// A start offset of 0 is taken as having no usable position, and the element is skipped. The
	// walk goes from the start token to the first code token holding '('. A code ';' reached first
	// means there is no parenthesis list, as in 'function void f;', and no hit is made.
	private void checkElementParen(RfNamedElement element, ParserPath path) {
		int elementBoundary =  element.getStartOffset();
		if (elementBoundary == 0)
			return;
		LiteralToken literalToken = getWhitespaceParser().getTokenContaining(elementBoundary, path);
		if (literalToken == null)
			return ;
		int declarationLine = literalToken.getLine();
		//search for the next open paren
		while (!literalToken.getZoneType().equals(ZoneType.CODE) || !literalToken.getText().contains("(")) {
			if(literalToken.getZoneType().equals(ZoneType.CODE) && literalToken.getText().contains(";"))
				return;
			literalToken = getWhitespaceParser().getNextToken(literalToken, path);
			if (literalToken == null)
				break;
		}
		if (literalToken == null) 
			return;
		int openedLine = literalToken.getLine();

		//check the token's position
		if(declarationLine == openedLine)
			return ;
		// The hit is placed on the parenthesis line, not on the declaration line.
		addHit(path, literalToken.getLine(), "The open parenthesis should be on the same line with the '" + element.getName() + "' " + LintUtils.describeElementKind(element) + " declaration!" , null);	
	}

	// e is the resolved type, non-null only for specialized classes, and e1 is the name to anchor
	// on. With e set, the search starts one token before the field and walks backwards, where a
	// code ';' marks the previous statement's end. With e null it walks forward. From the anchor,
	// the second walk always goes forward to the first code '('.
	private void checkFieldParen(RfField element, ParserPath path, RfNamedElement e, String e1) {
		int elementBoundary =  element.getStartOffset();
		if (elementBoundary == 0)
			return;
		LiteralToken literalToken = getWhitespaceParser().getTokenContaining(elementBoundary, path);
		if (literalToken == null)
			return;
		if(e != null) {
			literalToken = getWhitespaceParser().getPreviousToken(literalToken, path);
		}
		if (literalToken == null)
			return; 
		// startsWith rather than equals lets a code token that begins with the anchor name match.
		while (!literalToken.getZoneType().equals(ZoneType.CODE) || !(literalToken.getText().startsWith(e1))) {
			if(literalToken.getZoneType().equals(ZoneType.CODE) && literalToken.getText().contains(";"))
				return;
			if(e != null) {
				literalToken = getWhitespaceParser().getPreviousToken(literalToken, path);
			}
			else {
				literalToken = getWhitespaceParser().getNextToken(literalToken, path);
			}
			if (literalToken == null)
				break;
		}
		if (literalToken == null)
			return; 
		// The anchor line is the line of the matched name token, not the field's start line.
		int declarationLine = literalToken.getLine();
		while (!literalToken.getZoneType().equals(ZoneType.CODE) || !literalToken.getText().contains("(")) {
			if(literalToken.getZoneType().equals(ZoneType.CODE) && literalToken.getText().contains(";"))
				return;
			literalToken = getWhitespaceParser().getNextToken(literalToken, path);
			if (literalToken == null)
				break;
		}
		if (literalToken == null) 
			return;
		int openedLine = literalToken.getLine();
		if(declarationLine == openedLine) 
			return;
		// A null type means the field or instance name was the anchor; otherwise the message names
		// the type and says the error is in the type declaration.
		if(e == null) {
			addHit(path, literalToken.getLine(), "The open parenthesis should be on the same line with the '" + ((RfNamedElement)element).getName() + "' " + LintUtils.describeElementKind((RfNamedElement)element) + " declaration!" , null);	
		}
		else {
			addHit(path, literalToken.getLine(), "The open parenthesis should be on the same line with the '" + e.getName() + "' " + LintUtils.describeElementKind((RfNamedElement)element) + " type declaration!" , null);	
		}

	}

	// A class with a parent first has its extends clause checked; that check never stops this one.
	// The class's own walk also stops at 'extends', so a parameter list after the parent name, as
	// in 'extends base' followed by '#(8)' on the next line, is judged only by
	// checkParentClassParen.
	private void checkClassParen(RfClass element, ParserPath path) {
		if (element.getParent() != null) {
			checkParentClassParen(element, path);
		} 
		int elementBoundary =  element.getStartOffset();
		if (elementBoundary == 0)
			return; 
		LiteralToken literalToken = getWhitespaceParser().getTokenContaining(elementBoundary, path);
		if (literalToken == null)
			return;
		int declarationLine = literalToken.getLine();
		while (!literalToken.getZoneType().equals(ZoneType.CODE) || !literalToken.getText().contains("(")) {
			if(literalToken.getZoneType().equals(ZoneType.CODE) && literalToken.getText().contains(";"))
				return;
			if(literalToken.getZoneType().equals(ZoneType.CODE) && literalToken.getText().equals("extends"))
				return;

			literalToken = getWhitespaceParser().getNextToken(literalToken, path);
			if (literalToken == null)
				break;
		}
		if (literalToken == null) 
			return;
		int openedLine = literalToken.getLine();
		if(declarationLine == openedLine) 
			return;
		addHit(path, literalToken.getLine(), "The open parenthesis should be on the same line with the '" + ((RfNamedElement)element).getName() + "' " + LintUtils.describeElementKind(element) + " declaration!" , null);	
	}


	// The anchor is the token at the extended type's offset; as elsewhere, offset 0 skips the
	// check and a code ';' before any '(' ends it quietly. The message names the class's parent.
	private void checkParentClassParen(RfClass element, ParserPath path) {
		int elementBoundary =  element.getExtendedType().getOffset();
		if (elementBoundary == 0)
			return; 
		LiteralToken literalToken = getWhitespaceParser().getTokenContaining(elementBoundary, path);
		if (literalToken == null) 
			return;
		int declarationLine = literalToken.getLine();
		while (!literalToken.getZoneType().equals(ZoneType.CODE) || !literalToken.getText().contains("(")) {
			if(literalToken.getZoneType().equals(ZoneType.CODE) && literalToken.getText().contains(";"))
				return; 
			literalToken = getWhitespaceParser().getNextToken(literalToken, path);
			if (literalToken == null)
				break;
		}
		if (literalToken == null)
			return;
		int openedLine = literalToken.getLine();
		if(declarationLine == openedLine) 
			return;

		addHit(path, literalToken.getLine(), "The open parenthesis should be on the same line with the '" + ((RfNamedElement) element.getParent()).getName() + "' parent class!" , null);	
	}

	// Checks each Hid and HidOperator whose reparse info is the parser's ReparseInfo, using the
	// occurrence offset as the anchor. path holds whatever setParserPath last stored, and every
	// later visit uses it.
	private class MacroVisitor implements IHidVisitor<IHidObject> {

		private ParserPath path;

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public boolean visit(IHidObject object) {
			if (object instanceof Hid) {
				IReparseInfo reparseInfo = ((Hid) object).getReparseInfo();
				HidOccurrence occurrence = ((Hid) object).getOccurrence();
				if (!(reparseInfo instanceof ReparseInfo))
					return true; 
				checkMacroCallParen((ReparseInfo) reparseInfo, path, occurrence.getOffset());
			}
			if (object instanceof HidOperator) {
				IReparseInfo reparseInfo = ((HidOperator) object).getReparseInfo();
				HidOccurrence occurrence = ((HidOperator) object).getOccurrence();
				if (!(reparseInfo instanceof ReparseInfo))
					return true; 
				checkMacroCallParen((ReparseInfo) reparseInfo, path, occurrence.getOffset());
			}
			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}

	// Runs the macro-call check for each visited definition that has reparse info, anchored at the
	// definition's start offset and parser path. Exceptions thrown here reach the try block in
	// runCheck.
	private class MacroDefVisitor implements IRfDefElementVisitor {

		@Override
		public boolean preVisit(RfDefElement def) throws Exception {
			return false;
		}

		@Override
		public void visit(RfDefElement def) throws Exception {
			checkTimeout();
			ReparseInfo reparseInfo = def.getReparseInfo();
			if (reparseInfo == null)
				return;
			checkMacroCallParen( reparseInfo, def.getParserPath(), def.getStartOffset());
		}

		@Override
		public void postVisit(RfDefElement def) throws Exception {
		}
	}
	// Only the first entry of the reparse stack is used, and its macro name appears in the
	// message. Unlike the declaration checks, the anchor is the token at startOffset, and no ';'
	// stops the search. If that token holds '(' the call passes; otherwise the next code token
	// must start with '(' on another line to count.
	private void checkMacroCallParen(ReparseInfo reparseInfo, ParserPath path, int startOffset) {
		ReparseElement[] elementStack = reparseInfo.getReparseStack();
		if (elementStack[0] == null)
			return;
	
		String[] macroParams = elementStack[0].getReparseMacroParams();

		// Do not consider as macro calls HIDs from macro bodies
		if (macroParams == null || macroParams.length == 0 || macroParams[0] == null)
			return;

		int openedLine = -1;
		//search the first open paren
		LiteralToken literalToken = getWhitespaceParser().getTokenAt(startOffset, path);
		if (literalToken == null) 
			return;
		if(literalToken.getText().contains("("))
			return;
		else
		{
			openedLine = literalToken.getLine();
			literalToken = getWhitespaceParser().getNextToken(literalToken, path);
			if (literalToken == null) 
				return;
			while (!literalToken.getZoneType().equals(ZoneType.CODE)) {
				literalToken = getWhitespaceParser().getNextToken(literalToken, path);
				if (literalToken == null) 
					break;
			}
			if (literalToken == null) 
				return;
			if(!literalToken.getText().startsWith("("))
				return;
			if(openedLine == literalToken.getLine())
				return;
		}
		// Reached only when the first code token after the anchor starts with '(' on a later line
		// than the anchor.
		addHit(path, literalToken.getLine(), "The open parenthesis should be on the same line with the '" + elementStack[0].getReparseMacroName() + "' macro call!" , null);	
	}
	
  // Consulted by the declaration and method-call passes only; the macro passes report without
  // checking waivers.
  private boolean isWaived(ParserPath path){
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
