/*
 * Resolves the first argument to an enum value and returns the CHS setting that the enum selects.
 * It returns null for anything it does not recognise.
 */
package ro.evvono.vlogdt.interpreter.factory.chs.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;

/**
 * Returns the value of the CHS environment setting selected by the enum argument
 *
 */
public class XCHSDvtChsGetEnv extends XVlogMethodValueHolder {

	public XCHSDvtChsGetEnv(XVlogCHSValueHolderFactory factory, XNamedElement element, IELParamValue active,
			XInstValueHolder instHolder, boolean isTopLevelTask) {
		super(factory, element, active, instHolder, isTopLevelTask);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator callerOperator, IHidEvaluator callerEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		// The member is resolved from the first argument's name. The enum's display name, not its
		// number, is what picks the setting.
		ELParamValueScope fieldNamedElement = resolveMember(XUtils.firstEntry(arguments).getKey(), null, false, false,
				true, true, null);
		IELParamValue enumValue = XUtils.getSelectProxy(fieldNamedElement);
		String enumName = ELUtils.toDisplayString(enumValue);

		// Switching on a null String throws NullPointerException. This early return makes an
		// unresolvable argument give null instead.
		if (enumName == null) {
			return null;
		}

		// For example, DVT_CHS_FILE gives the factory's file path and DVT_CHS_STOP_TEST always
		// gives true. Any other enum name falls through to the null at the end.
		switch (enumName) {
		case "DVT_CHS_FILE":
			XVlogCHSValueHolderFactory chsFactory = (XVlogCHSValueHolderFactory) factory2;

			return ELUtils.parseParamValue(chsFactory.getFilePath());
		case "DVT_CHS_STOP_TEST":
			return ELUtils.parseParamValue("true");
		}

		return null;
	}
}
