/*
 * Single-method callback contract whose implementers receive one port element.
 */
package ro.evvono.dvt.model.reflection.views;

import ro.evvono.dvt.model.reflection.IRfPortElement;

public interface IOnSelectInstancePort {
	void onSelectInstancePort(IRfPortElement port);
}
