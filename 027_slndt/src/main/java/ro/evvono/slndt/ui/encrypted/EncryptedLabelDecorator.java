/*
 * Decorator for encrypted-resource labels whose shared logic lives in the abstract base; it ties
 * that logic to the SLN plugin configuration.
 */
package ro.evvono.slndt.ui.encrypted;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.encrypted.AbstractEncryptedLabelDecorator;
import ro.evvono.slndt.core.SLNPluginConfig;

public class EncryptedLabelDecorator extends AbstractEncryptedLabelDecorator {

	/**
	 * The id of this decorator
	 */
	public static final String ID = "ro.evvono.slndt.EncryptedLabelDecorator";

	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}
}
