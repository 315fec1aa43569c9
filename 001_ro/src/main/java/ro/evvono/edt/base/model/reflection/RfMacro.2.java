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
 * Macro element whose definitions are its layers, one RfMacroLayer per declaration, redefinition
 * or conditional reference.
 */
public class RfMacro extends RfNamedElement implements IMacroInfo, IRfType {

	public static final String TABLE_MACRO_NAME = "__etools__table'__etools__expansion";
	private String stringLiteral;
	private String macroType;
	private boolean asComputed = false;
	private boolean preprocessing;
	private boolean predefined;
	private CommentBlock commentBlock;

	public RfMacro(RfProject aProject, String aName, String aStringLiteral, String aMacroType, boolean aAsComputed, boolean preprocessing, boolean predefined, CommentBlock aCommentBlock) {
		super(aProject, aName);
		stringLiteral = aStringLiteral;
		macroType = DVTStringUtil.normalize(aMacroType);
		asComputed = aAsComputed;
		this.preprocessing = preprocessing;
		// the table expansion macro is never marked as predefined
		if (predefined && !TABLE_MACRO_NAME.equals(aName)) {
			this.predefined = predefined;
		}
		commentBlock = aCommentBlock;
	}

	@Override
	public void deepClean() {
		// Errors during cleanup are logged and swallowed so cleanup of other elements can
		// continue.
		try {
			commentBlock = null;
			super.deepClean();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	};
	
	public RfMacro(RfProject aProject, String aName, String aStringLiteral, String aMacroType, boolean aAsComputed, boolean preprocessing, boolean predefined) {
		this(aProject, aName, aStringLiteral, aMacroType, aAsComputed, preprocessing, predefined, null);
	}

	@Override
	public boolean isPredefined() {
		return predefined;
	}
	
	@Override
	public String getComment(boolean html) {
		if (predefined) {
			// For html the italic tags are stripped, so the html form is plain text and the
			// non-html form keeps the markup.
			String c = "<i>PREDEFINED: </i>" + ((commentBlock == null) ? "[Description not available]" : commentBlock.toRawString());
			if (html) {
				return DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, c, "");
			}
			return c;
		}
		return super.getComment(html);
	}

	/**
	 * The string as written in code
	 */
	public String getStringLiteral() {
		return stringLiteral;
	}

	/**
	 * @return the macroType
	 */
	public String getMacroType() {
		return macroType;
	}

	/**
	 * @return the asComputed
	 */
	public boolean isAsComputed() {
		return asComputed;
	}

	@Override
	public RfDefElement getFirstLayer() {
		// Returns the first declaration layer; for preprocessing macros ifdef/ifndef and undef
		// layers are skipped, and if none qualifies the first layer is used.
		if (hasNoLayers()) {
			return null;
		}
		for (RfDefElement layer : getLayers()) {
			if  (layer instanceof RfMacroLayer) {
				RfMacroLayer lay = (RfMacroLayer) layer;
				if (lay.isDeclaration()) {
					if (preprocessing) {
						if (!lay.isConditional() && !lay.isUndef()) {
							return lay;
						}
						continue;
					}
					return lay;
				}
			}
		}
		return getLayers().get(0);
	}

	@Override
	public String getSignature() {
		if (predefined) {
			// Predefined names drop every "__etools__api__" occurrence from the displayed
			// signature.
			return new StringBuilder().append(isPreprocessing() ? "define " : "macro ").append(getName().replace("__etools__api__", "")).toString();
		}
		return new StringBuilder().append(isPreprocessing() ? "define " : "macro ").append(getName()).toString();
	}
	
	/**
	 * Collects distinct trimmed non-empty replacements in layer order, skipping conditional and
	 * undef layers.
	 */
	public LinkedHashSet<String> getPreprocessingReplacements() {
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (RfDefElement def : getLayers()) {
			if (def instanceof RfMacroLayer) {
				RfMacroLayer layer = ((RfMacroLayer) def);
				if (layer.isConditional() || layer.isUndef()) {
					continue;
				}
				String replacement = layer.getReplacement();
				if (replacement != null) {
					replacement = replacement.trim();
					if (replacement.length() > 0) {
						set.add(replacement);
					}
				}
			}
		}
		return set;
	}

	public boolean isPreprocessing() {
		return preprocessing;
	}
	
	public boolean isNotConditional() {
		// True if the macro is not preprocessing, has no layers, or has at least one layer that is
		// not an ifdef/ifndef reference.
		if (hasNoLayers() || !preprocessing) {
			return true;
		}
		for (RfDefElement def : getLayers()) {
			if (def instanceof RfMacroLayer) {
				RfMacroLayer layer = ((RfMacroLayer) def);
				if (!layer.isConditional()) {
					return true;
				}
			}
		}
		return false;
	}

	public CommentBlock getCommentBlock() {
		return commentBlock;
	}
	
	/**
	 * Must be called while iterating with the given iterator positioned on this macro; removes it
	 * only if it is user-defined and has no layers left.
	 */
	public void removeDirty(Iterator<RfMacro> macros) {
		if (predefined) {
			return;
		}
		if (hasNoLayers()) {
			macros.remove();
		}
	}

	@Override
	public __etools_string get_value() {
		// The declaration's replacement text is wrapped; any non-layer declaration gives an empty
		// string value.
		RfDefElement element = getDeclaration();
		if (element instanceof RfMacroLayer) {
			return new __etools_string(((RfMacroLayer)element).getReplacement());
		}
		return new __etools_string();
	}
	
	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public IMacroText getMacroText() {
		return null;
	}

	@Override
	public String getSignature(boolean packageAndUnit, boolean firstLayer) {
		return null;
	}

	@Override
	public boolean hasReplacement() {
		return false;
	}

	@Override
	public IRfNamedElement getCategory() {
		return new AbstractEMacrosViewContributor.CategoryWrapper(getRfProject(), AbstractEMacrosViewContributor.EMacroType.from(macroType));
	}

	@Override
	public IProject getProject() {
		if (getRfProject() == null) {
			return null;
		}
		return getRfProject().getProject();
	}

}
