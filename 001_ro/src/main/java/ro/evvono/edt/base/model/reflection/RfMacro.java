/*
 * Models a macro or preprocessor define and its definition layers, answering name, comment,
 * signature and value queries from them. Most queries look through the layers that are
 * RfMacroLayer instances, skipping conditional and undef layers where only real definitions
 * matter. Predefined macros get special handling for comments, signatures and removal.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IMacroText;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.views.AbstractEMacrosViewContributor;

/**
 * Models an "e" macro or preprocessor define.
 */
public class RfMacro extends RfNamedElement implements IMacroInfo, IRfType {
	public static final String TABLE_MACRO_NAME = "__etools__table'__etools__expansion";

	private String stringLiteral;
	private String macroType;
	private boolean asComputed = false;
	private boolean preprocessing, predefined;
	private CommentBlock commentBlock;

	public RfMacro(RfProject file, String name, String stringLiteral, String macroType, boolean asComputed,
			boolean preprocessing, boolean predefined, CommentBlock comment) {
		super(file, name);
		this.stringLiteral = stringLiteral;
		this.macroType = DVTStringUtil.intern(macroType);
		this.asComputed = asComputed;
		this.preprocessing = preprocessing;
		// The predefined flag is never set for the table expansion macro, so that macro is treated
		// like a user macro.
		if (predefined && !TABLE_MACRO_NAME.equals(name)) {
			this.predefined = predefined;
		}
		this.commentBlock = comment;
	}

	@Override
	public void deepClean() {
		try {
			// The comment is dropped before the superclass cleanup; any failure is logged instead
			// of thrown.
			commentBlock = null;

			super.deepClean();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	public RfMacro(RfProject file, String name, String stringLiteral, String macroType, boolean asComputed,
			boolean preprocessing, boolean predefined) {
		this(file, name, stringLiteral, macroType, asComputed, preprocessing, predefined, null);
	}

	@Override
	public boolean isPredefined() {
		return predefined;
	}

	@Override
	public String getComment(boolean stripHtml) {
		if (predefined) {
			// Predefined macros always carry a PREDEFINED prefix, with a placeholder when no
			// comment exists; stripping removes the prefix's tags too.
			String retStr = "<i>PREDEFINED: </i>"
					+ (commentBlock == null ? "[Description not available]" : commentBlock.toRawString());
			if (stripHtml) {
				return DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence) retStr, "");
			} else {
				return retStr;
			}
		}

		return super.getComment(stripHtml);
	}

	public String getStringLiteral() {
		return stringLiteral;
	}

	public String getMacroType() {
		return macroType;
	}

	public boolean isAsComputed() {
		return asComputed;
	}

	@Override
	public RfDefElement getFirstLayer() {
		if (hasNoLayers()) {
			return null;
		}

		for (RfDefElement layer : this.getLayers()) {
			// Returns the first declaration layer; for preprocessing defines, conditional and
			// undef layers are skipped. With no such layer the first layer of any kind is used.
			if (layer instanceof RfMacroLayer && ((RfMacroLayer) layer).isDeclaration()) {

				if (preprocessing) {
					if (((RfMacroLayer) layer).isConditional() || ((RfMacroLayer) layer).isUndef()) {
						continue;
					}
				}

				return layer;
			}
		}

		return this.getLayers().get(0);
	}

	@Override
	public String getSignature() {

		if (predefined) {
			StringBuilder ret = new StringBuilder();
			String prefix = isPreprocessing() ? "define " : "macro ";
			// Predefined names lose the __etools__api__ text wherever it appears in the name.
			ret.append(prefix + getName().replace("__etools__api__", ""));
			return ret.toString();
		}

		StringBuilder ret = new StringBuilder();
		String prefix = isPreprocessing() ? "define " : "macro ";
		ret.append(prefix + getName());
		return ret.toString();
	}

	public LinkedHashSet<String> getPreprocessingReplacements() {

		// Insertion-ordered set: replacements keep layer order, equal replacements are kept once
		// and blank ones are dropped.
		LinkedHashSet<String> ret = new LinkedHashSet<String>();

		for (RfDefElement layer : this.getLayers()) {

			if (layer instanceof RfMacroLayer == false) {
				continue;
			}

			if (((RfMacroLayer) layer).isConditional() || ((RfMacroLayer) layer).isUndef()) {
				continue;
			}

			String replacement = ((RfMacroLayer) layer).getReplacement();
			if (replacement != null) {

				replacement = replacement.trim();
				if (replacement.length() > 0) {
					ret.add(replacement);
				}
			}
		}

		return ret;
	}

	public boolean isPreprocessing() {
		return preprocessing;
	}

	public boolean isNotConditional() {
		// Non-preprocessing macros and macros without layers count as not conditional. Otherwise
		// at least one macro layer must be unconditional, so a define whose layers are all
		// conditional, or whose layers include no macro layer, returns false.
		if (hasNoLayers() == false && preprocessing == true) {

			for (RfDefElement layer : this.getLayers()) {
				if (layer instanceof RfMacroLayer == false) {
					continue;
				}

				if (((RfMacroLayer) layer).isConditional() == false) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * @return the commentBlock
	 */
	public CommentBlock getCommentBlock() {
		return commentBlock;
	}

	/**
	 * Removes the current element through the caller's iterator, so the iterator's last returned
	 * element must be this macro; this method never removes predefined macros.
	 */
	public void removeDirty(Iterator<RfMacro> iterator) {

		if (predefined) {
			return; // Always keep predefined macros
		}

		if (hasNoLayers()) {
			iterator.remove();
		}
	}

	// As-computable
	@Override
	public __etools_string get_value() {

		RfDefElement layer = getDeclaration();
		if (layer instanceof RfMacroLayer) {
			// The value is the declaration layer's replacement text, or an empty __etools_string
			// when the declaration is not a macro layer.
			return new __etools_string(((RfMacroLayer) layer).getReplacement());
		}

		return new __etools_string();
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public boolean hasReplacement() {
		return false;
	}

	@Override
	public IMacroText getMacroText() {
		return null;
	}

	@Override
	public String getSignature(boolean fullSignature, boolean isDoc) {
		return null;
	}

	@Override
	public IRfNamedElement getCategory() {
		// The category is built from the project and the category type matched to macroType.
		return new AbstractEMacrosViewContributor.CategoryWrapper(getRfProject_2(),
				AbstractEMacrosViewContributor.EMacroType.from(macroType));
	}

	@Override
	public IProject getProject() {
		if(getRfProject_2()==null){
			return null;
		}
		return getRfProject_2().getProject();
	}
}
