/*
 * Adds the 'static' keyword after the 'task' or 'function' keyword of the function reported by a
 * hit. A hit is unfixable when it has no autofix info, when its element is not an RfFunction, or
 * when its declaring file is parsed as Verilog 1364-2001. It is also unfixable when the element is
 * neither a task nor a function, or when the declaration has reparse info. Each hit ends in
 * exactly one insert edit or one error.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.parser.VlogFileInstance;

public class Autofix_SVTB_12_1_2 extends VerissimoAutofix {

	public Autofix_SVTB_12_1_2(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile document, IDocument editor) {
		if (hits == null || hits.isEmpty()) {
			return;
		}

		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();

			// check additional info
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			if (!(additionalInfo.getElement() instanceof RfFunction)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			RfFunction function = (RfFunction) additionalInfo.getElement();

			// Only the first file instance for the declaration's parser path decides the language.
			// A null or empty list lets the fix go ahead.
			VlogFileInstance topFileInstance = getRfProject().getPreprocessingTable().getTopFileInstance();
			List fileInstances = topFileInstance.getFileInstances(function.getDeclaration()
					.getParserPath());

			if (fileInstances != null
					&& !fileInstances.isEmpty()
					&& (topFileInstance.getFileInstances(function.getDeclaration().getParserPath())
							.get(0)).getLanguageSyntax()
							.equals(IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2001)) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setMessage("the 'static' keyword is not supported in Verilog 2001");
				addError(error);
				continue;
			}

			String startKeyword = null;
			if (function.isTask()) {
				startKeyword = "task";
			} else if (function.isFunction()) {
				startKeyword = "function";
			} else {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			if (function.getDeclaration().getReparseInfo() != null) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setMessage("function is declared inside macro");
				addError(error);
				continue;
			}
			int startOffset = function.getStartOffset();

			// The keyword is searched backward from the function start down to offset 0, and its
			// length is added so the insertion lands right after it. Example: 'function' found at
			// 40 gives an insertion offset of 48.
			int functionOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(editor, startKeyword, 0,
					startOffset, false) + startKeyword.length();

			addEdit(hit, document, new InsertEditParameters(this, functionOffset, getStaticKeyword(), " ", ""));
		}
	}

	/**
	 * Keyword text inserted by every edit of this fix.
	 */
	private String getStaticKeyword() {
		return "static";
	}
}
