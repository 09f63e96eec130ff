// Stand-in for the maker's shared UI helpers: a toolbar shown over a full-screen view.
package com.go.launchershell.common.ui.widget;

public interface ToolbarCallback {

	void dismiss();

	void release();
}
