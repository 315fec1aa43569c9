/*
 * Fixes SVTB_1_5 hits in one of two ways: it wraps a statement in 'begin' ... 'end', or, when the
 * hit text is the empty-next-line message, it inserts one newline. For each valid hit, applyHits
 * computes insertOffset. When carry bits 1 and 8 are both set, findInsertOffset supplies it.
 * Otherwise the file scope at the issue offset is inspected, and the end point is derived from an
 * action block or a generate block. The project field, set in the constructor, feeds every scope,
 * macro and statement lookup. A BadLocationException is logged and ends processing of all
 * remaining hits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Implements autofix for SVTB_1_5: wraps the statements in "begin" ... "end", or inserts an empty line after the
 * statement when the next line should be empty.
 */
public class Autofix_SVTB_1_5 extends VerissimoAutofix {

	/**
	 * Reflection project used by every scope, macro and statement lookup in this class. It is
	 * assigned once, in the constructor.
	 */
	RfProject project;

	/**
	 * See {@link VerissimoAutofix#VerissimoAutofix(OVMComplianceCheck, List)}
	 */
	public Autofix_SVTB_1_5(OVMComplianceCheck ovmComplianceCheck, List<OVMComplianceCheckHit> hits) {
		super(ovmComplianceCheck, hits);

		project = ovmComplianceCheck.getProject().getRfProject();
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix#applyHits(java.util.List, org.eclipse.core.resources.IFile, org.eclipse.jface.text.IDocument)
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		if (null == hits || hits.isEmpty()) {
			return;
		}

		try {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();

				if (null == info) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

					continue;
				}

				Object object = info.getElement();
				
				if (!(object instanceof SVTBIssues)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

					continue;
				}

				SVTBIssues issues = (SVTBIssues)object;

				if (null != issues.getReparseInfo()) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

					error.setMessage("the statement is inside a macro");
					addError(error);

					continue;
				}

				ParserPath statementPath = hit.getPath();
				int offset = issues.getOffset();
				// line is treated as a 0-based IDocument line index. lineOffset is the start of
				// the following line, and getLineOffset throws BadLocationException when no such
				// line exists.
				int line = issues.getLine() - 1;
				int lineOffset = doc.getLineOffset(line + 1);
				// The value -1 survives only on paths that end in an error. Every path that
				// reaches the edits assigns a real offset.
				int insertOffset = -1;

				// both flag bits (1 and 8) set in the issue's carry
				if ((issues.getCarry() & 9) == 9) {
					// Here the fix ends after the statement that follows the issue offset, running
					// through blocks that still belong to the same case construct.
					insertOffset = findInsertOffset(doc, offset, statementPath);
				} else {
					boolean fixed = false;
					// The scope at the issue offset selects the strategy. Action blocks and
					// generate blocks are handled; any other scope leaves fixed false and the hit
					// unfixable.
					IRfScopeElement element = RfBatchUtils.getFileScope(project, statementPath, offset);

					if (element instanceof RfActionBlockDef) {
						RfActionBlockDef actionBlockDef = (RfActionBlockDef)element;
						RfActionBlock actionBlock = (RfActionBlock)((RfActionBlockDef)element).getNamedElement();
						// A macro found just past the block's end offset makes the hit unfixable,
						// because the closing text cannot be edited there.
						VlogMacroInfo macroInfo = RfBatchUtils.getMacroAt(project, statementPath, doc,
								((RfActionBlockDef)element).getEndOffset() + 1);

						if (null != macroInfo) {
							VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

							error.setMessage("the statement contains macro call '" + macroInfo.getName() + "'");
							addError(error);

							continue;
						}

						// For fork-join variants, search the children for the action block whose
						// label starts exactly at the issue offset. The 'end' is then placed after
						// that child.
						if (actionBlock.isForkJoin() || actionBlock.isForkJoinNone() || actionBlock.isForkJoinAny()) {
							Collection<?> children = ((RfActionBlockDef)element).getChildren();

							if (null != children) {
								Iterator<?> iterator = children.iterator();

								while (iterator.hasNext()) {
									RfDefElement child = (RfDefElement)iterator.next();

									if (child.getNamedElement() instanceof RfActionBlock) {
										if (offset == VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset((RfActionBlock)child.getNamedElement(), doc)) {
											int startOffset = child.getEndOffset();

											// For a do-while child, startOffset moves to one past
											// the right parenthesis matched from the child's end,
											// which puts the closing condition inside the wrapped
											// region.
											if (((RfActionBlock)child.getNamedElement()).isDoWhile()) {
												startOffset = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(doc, startOffset, doc.getLength()) + 1;
											} else if (((RfActionBlock)child.getNamedElement()).isIf()) {
												startOffset = child.getNamedElement().getEndOffset();

												Object[] nextToken = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(doc, startOffset + 1, true);

												// When an 'else' follows the if, following siblings
												// are consumed while they are else-if or else
												// branches, so the 'end' covers the whole chain. The
												// first other action block stops the scan.
												if (null != nextToken && nextToken.length > 1 && "else".equals((String)nextToken[1])) {
													while (iterator.hasNext()) {
														child = (RfDefElement)iterator.next();

														if (child.getNamedElement() instanceof RfActionBlock) {
															if (!((RfActionBlock)child.getNamedElement()).isElsIf() && !((RfActionBlock)child.getNamedElement()).isElse()) {
																break;
															}

															startOffset = child.getNamedElement().getEndOffset();
														}
													}
												}
											}

											// A ';' at startOffset is stepped over, so the search
											// for the statement end begins one character later.
											if (doc.getChar(startOffset) == ';') {
												insertOffset =
														VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(project, file,
																doc, startOffset + 1, true);
											} else {
												insertOffset =
														VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(project, file,
																doc, startOffset, true);
											}

											fixed = true;

											break;
										}
									}
								}
							}
						}

						// For a simple fork-join, line + 1 is the issue's own line number. If it
						// differs from the block's end line, the insert goes at the start of the
						// next statement; otherwise it goes after the block's end.
						if (!fixed && actionBlock.isSimpleForkJoin()) {
							if (line + 1 != actionBlockDef.getEndLine()) {
								insertOffset = VerissimoAutofixEditsUtils.INSTANCE.getStartOffsetOfNextStatement(doc, offset);
								fixed = true;
							} else {
								insertOffset =
										VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(project, file, doc,
												actionBlockDef.getEndOffset() + 1, false);
								fixed = true;
							}
						} else if (!fixed && (actionBlock.isForkJoin() || actionBlock.isForkJoinNone() || actionBlock.isForkJoinAny()
								|| actionBlock.isForever())) {
							// For fork variants whose next token at the offset is not 'fork', the
							// 'end' goes at the start of the following line. For forever, or when
							// the token is 'fork', it goes after the block's end.
							if (!actionBlock.isForever() && !VerissimoAutofixEditsUtils.INSTANCE
									.getNextTextToken(doc, offset, true)[1].toString().equals("fork")) {
								insertOffset = lineOffset;
							} else {
								insertOffset =
										VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(project, file, doc,
												actionBlockDef.getEndOffset() + 1, true);
							}

							fixed = true;
						}

						if (!fixed) {
							// Fallback for other action blocks: a trailing ';' at the block end is
							// included before the end of the statement is looked up.
							if (doc.getChar(actionBlockDef.getEndOffset()) == ';') {
								insertOffset =
										VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(project, file, doc,
												actionBlockDef.getEndOffset() + 1, true);
							} else {
								insertOffset =
										VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(project, file, doc,
												actionBlockDef.getEndOffset(), true);
							}

							fixed = true;
						}
					} else if (element instanceof RfGenerateBlockDef) {
						VlogMacroInfo macroInfo = RfBatchUtils.getMacroAt(project, statementPath, doc,
								((RfGenerateBlockDef)element).getEndOffset() + 1);

						if (null != macroInfo) {
							VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);

							error.setMessage("statement contains macro call '" + macroInfo.getName() + "'");
							addError(error);

							continue;
						}

						RfGenerateBlockDef generateBlockDef = (RfGenerateBlockDef)element;
						RfGenerateBlock generateBlock = (RfGenerateBlock)generateBlockDef.getNamedElement();
						// For a generate block, start at its end offset. If the next token is
						// 'endcase' or ';', move past it; for example, ';' at offset 120 gives
						// insertOffset 121.
						insertOffset = generateBlock.getEndOffset();

						Object[] nextToken = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(doc, insertOffset, true);

						if (null != nextToken && nextToken.length > 1) {
							String word = (String)nextToken[1];

							if ("endcase".equals(word) || ";".equals(word)) {
								insertOffset = ((Integer)nextToken[0]).intValue() + word.length();
							}
						}

						fixed = true;
					}

					if (!fixed) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

						continue;
					}
				}

				// The issue line's indent is reused so the wrapped body gets one extra tab and
				// 'end' lines up with the original statement.
				String ws = VerissimoAutofixEditsUtils.INSTANCE.getIndentOfLine(line , doc);

				// The hit's plain text selects the fix. Only this exact message inserts a bare
				// newline at insertOffset.
				if (hit.getPlainText().equals("Next line should be empty or contain only whitespaces!")) {
					addEdit(hit, file, new InsertEditParameters(this, insertOffset, "\n"), true);
				} else {
					// 'begin', a newline and the indent plus one tab go at the statement offset,
					// which pushes the statement onto its own indented line. 'end' then goes on
					// its own line at insertOffset.
					addEdit(hit, file, new InsertEditParameters(this, offset, "begin\n" + ws + "\t"), true);
					addEdit(hit, file, new InsertEditParameters(this, insertOffset, "\n" + ws + "end\n"), true);
				}
			}
		} catch (BadLocationException e) {
			// The try encloses the whole loop, so this exception also skips every hit after the
			// one that failed.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Computes the offset after the statement following the given offset, skipping the blocks that still belong to
	 * the same case construct.
	 */
	private int findInsertOffset(IDocument doc, int offset, ParserPath path) {
		// The scope just after offset identifies the relevant statement. Its enclosing scope,
		// relevantEnscope, is used to recognise sibling case items.
		IRfScopeElement element = RfBatchUtils.getFileScope(project, path, offset + 1);
		RfNamedElement relevantElement = null;
		
		if (element instanceof RfActionBlockDef) {
			relevantElement = ((RfActionBlockDef)element).getNamedElement();
		} else if (element instanceof RfGenerateBlockDef) {
			relevantElement = ((RfGenerateBlockDef)element).getNamedElement();
		}
		
		RfNamedElement relevantEnscope = null;
		
		if (relevantElement instanceof RfAbstractBlock) {
			relevantEnscope = ((RfAbstractBlock)relevantElement).getEnclosingScope();
		}
		
		// The walk starts at the statement that follows offset, and insertOffset always holds the
		// end position reached so far.
		int insertOffset = VerissimoAutofixEditsUtils.INSTANCE.getStartOffsetOfNextStatement(doc, offset + 1);
		element = RfBatchUtils.getFileScope(project, path, insertOffset);

		while (element instanceof RfActionBlockDef) {
			if (!(((RfActionBlockDef)element).getNamedElement() instanceof RfAbstractBlock)) {
				continue;
			}
			
			// Stop once the current block starts past the end of the relevant element's
			// declaration.
			if (null != relevantElement && ((RfActionBlockDef)element).getStartOffset() > relevantElement.getDeclaration().getEndOffset()) {
				break;
			}
			
			RfAbstractBlock relevantBlock = (RfAbstractBlock)((RfActionBlockDef)element).getNamedElement();
			
			// A case item of the relevant element, or another case item sharing its enclosing
			// scope, belongs to the same case construct. The walk stops before it and returns the
			// end reached so far.
			if (relevantBlock.isCaseItem()) {
				RfNamedElement caseItemEnscope = relevantBlock.getEnclosingScope();
				
				if (null != relevantElement &&
						(relevantElement.equals(caseItemEnscope) || (!relevantElement.equals(relevantBlock) && caseItemEnscope.equals(relevantEnscope)))) {
					return insertOffset;
				}
			}
			
			// A case or randcase that encloses the relevant element at any depth also ends the
			// walk; the loop climbs the enclosing scopes to check this.
			if ((relevantBlock.isCase() || relevantBlock.isRandCase()) && relevantElement instanceof RfAbstractBlock) {
				RfNamedElement relevantBlockEnscope = ((RfAbstractBlock)relevantElement).getEnclosingScope();
				boolean found = false;
				
				while (null != relevantBlockEnscope) {
					if (relevantBlock.equals(relevantBlockEnscope)) {
						found = true;
						
						break;
					}
					
					relevantBlockEnscope = relevantBlockEnscope.getEnclosingScope();
				}
				
				if (found) {
					return insertOffset;
				}
			}
			
			// Otherwise the current block is absorbed: insertOffset moves to its end, and the
			// token after it is read. With no such token, the walk stops.
			insertOffset = relevantBlock.getEndOffset();
			
			Object[] nextToken = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(doc, insertOffset + 1, true);
			
			if (null == nextToken || nextToken.length < 2) {
				break;
			}
			
			String word = (String)nextToken[1];
			// offset becomes the end of that token. For example, a token 'end' at 200 gives 203,
			// and the scope at that position drives the next iteration.
			offset = ((Integer)nextToken[0]).intValue() + word.length();
			element = RfBatchUtils.getFileScope(project, path, offset);
		}
		
		return insertOffset;
	}

}
