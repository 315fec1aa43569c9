/*
 * Splits a statement that declares several fields into one declaration per field. A hit's element
 * is a list of RfField objects. The hit is refused when the list is empty, the first field's
 * resolved type is a struct, the field is implicit, or its declaration carries macro ReparseInfo.
 * Otherwise the fields are ordered by end offset. From the last field down to the second, the
 * separator before each one is replaced by a semicolon, a line break, the hit line's indent and a
 * rebuilt type prefix. Helper begin/end edits come first when the fields sit in a generate block
 * or in an action block that is not a simple fork-join. Exceptions are handled per hit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.parser.ReparseInfo;

public class Autofix_SVTB_1_4_2 extends VerissimoAutofix {

	public Autofix_SVTB_1_4_2(OVMComplianceCheck linterCheck, List<OVMComplianceCheckHit> hits) {
		super(linterCheck, hits);
	}

	/**
	 * 
	 * @see ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix#applyHits(List<OVMComplianceCheckHit>,
	 *      IFile, IDocument)
	 */
	@Override
	@SuppressWarnings({ "rawtypes" })
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				try {
					VerissimoAutofixAdditionalInfo fixInfo = hit.getAutofixInfo();

					if (fixInfo == null) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					Object object = fixInfo.getElement();

					if (!(object instanceof ArrayList<?>)) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;

					}

					// Raw list: every element is cast to RfField, and only the first field is
					// checked for struct type, implicitness and macro origin.
					ArrayList fields = (ArrayList) object;

					if (fields.isEmpty()) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}

					RfField firstField = (RfField) fields.get(0);
					if (firstField.getResolvedType(true) instanceof RfStruct) {
						VerissimoAutofixError unfixableError = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
						String errorMsg = "it is a struct";
						unfixableError.setMessage(errorMsg);
						addError(unfixableError);
						continue;
					}

					if (firstField.isImplicit() || firstField.isImplicitSignal()) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}

					ReparseInfo reparseInfo = ((RfField) fields.get(0)).getDeclaration().getReparseInfo();
					if (reparseInfo == null) {
						// Sorting by ascending end offset makes fields.get(i - 1) the field
						// written just before fields.get(i), which the separator search below
						// relies on.
						Collections.sort(fields, new Comparator<RfField>() {
							public int compareEndOffsets(RfField field1, RfField field2) {
								return field1.getEndOffset() - field2.getEndOffset();
							}

							public int compare(RfField o1, RfField o2) {
								return compareEndOffsets(o1, o2);
							}
						});
						// The start of the hit's line is used both to read the indent and as an
						// argument to the backward separator searches.
						int lineOffset = document.getLineOffset(hit.getLine() - 1);
						String indent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(lineOffset, document);
						String lineDelimiter = document.getLineDelimiter(0);

						List<EditParameters> editsToAdd = null;

						RfNamedElement enclosingScope = firstField.getEnclosingScope();
						if (enclosingScope instanceof RfGenerateBlock) {
							editsToAdd = VerissimoAutofixEditsUtils.INSTANCE.insertBeginEndForGenerateBlock(firstField.getEnclosingScope(), document, this);
						} else if (((RfField) fields.get(0)).getEnclosingScope() instanceof RfActionBlock && !((RfActionBlock) enclosingScope).isSimpleForkJoin()) {
							editsToAdd = VerissimoAutofixEditsUtils.INSTANCE.insertBeginEndForActionBlock(firstField.getEnclosingScope(), document, this);
						}

						if (editsToAdd != null) {
							addEdits(hit, file, editsToAdd);
						}

						// Runs down to index 1: the first field keeps the original declaration and
						// its type, and each later field gets a declaration of its own.
						for (int i = fields.size() - 1; i > 0; i--) {
							RfField currentField = (RfField) fields.get(i);
							int offset = -1;
							int commaStartOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, ",", lineOffset, currentField.getStartOffset(), false, false, true);
							int semicolonStartOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, ";", lineOffset, currentField.getStartOffset(), false, false, true);
							int limitOffset = ((RfField) fields.get(i - 1)).getEndOffset();
							// A separator counts only if it lies at or after the previous field's
							// end, that is, between the two fields. A comma is preferred over a
							// semicolon, and when neither qualifies, offset stays -1 and that
							// field is left unchanged.
							if (commaStartOffset >= limitOffset) {
								offset = commaStartOffset;
							} else {
								if (semicolonStartOffset >= limitOffset) {
									offset = semicolonStartOffset;
								}
							}
							if (offset != -1) {
								// For 'int a, b;' with the comma at 5 and b at 7, the two
								// characters ', ' become ';' + delimiter + indent + 'int ', giving
								// 'int a;' and 'int b;' on separate lines.
								int length = currentField.getStartOffset() - offset;
								String newText = ";" + lineDelimiter + indent + buildFieldDeclaration(currentField) + " ";
								ReplaceEditParameters replaceParams = new ReplaceEditParameters(Autofix_SVTB_1_4_2.this, offset, length, newText);
								addEdit(hit, file, replaceParams);
							}
						}
					} else {
						// A non-null ReparseInfo on the declaration means no edit is made, and the
						// message names the macro that was reparsed last.
						VerissimoAutofixError unfixableError = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
						String errorMsg = "it is defined in macro '" + reparseInfo.getLastReparseMacroName() + "'";
						unfixableError.setMessage(errorMsg);
						addError(unfixableError);
						continue;
					}
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				}
			}
		}
	}

	/**
	 * Rebuilds a declaration's type prefix in a fixed order: automatic, static, virtual, rand,
	 * randc, net type, package scope with '::', type name, signedness and packed dimensions. The
	 * type name carries parameter assignments when the type depends on parameters and that text
	 * exists. A field with no data type yields an empty string, so its split declaration gets no
	 * type.
	 */
	private String buildFieldDeclaration(RfField field) {
		DataType fType = field.getDataType();
		if (fType == null) {
			return "";
		}

		String decl = "";

		if (field.hasStorageAutomaticQualifier() || field.hasObjectAutomaticQualifier()) {
			decl += "automatic ";
		}
		if (field.hasStorageStaticQualifier() || field.hasObjectStaticQualifier()) {
			decl += "static ";
		}
		if (fType.isVirtualInterface()) {
			decl += "virtual ";
		}
		if (field.isRand()) {
			decl += "rand ";
		}
		if (field.isRandc()) {
			decl += "randc ";
		}
		if (fType.getNetType() != null) {
			decl += fType.getNetType() + " ";
		}
		DataType packageScope = fType.getPackageScope();
		if (packageScope != null) {
			decl += packageScope + "::";
		}
		if (fType.dependsOnParameters() && fType.getTypeNameWithParamAssignments() != null) {
			decl += fType.getTypeNameWithParamAssignments();
		} else if (fType.getType() != null) {
			decl += fType.getType();
		}
		// Sign 1 means signed, any other non-zero value means unsigned, and 0 adds nothing.
		if (fType.getSign() != 0) {
			decl += fType.getSign() == 1 ? " signed " : " unsigned ";
		}
		return decl + (fType.hasPackedDimension() ? fType.getPackedDimensionString() : "");
	}
}
