/*
 * Callback that listeners invoke after updating SignalState; UpdateService implements it to redraw
 * the widgets.
 */
package com.syvano.widget.signal;

public interface WidgetRefresher {
	void refresh();
}
