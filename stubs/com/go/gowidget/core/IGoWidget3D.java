// Stand-in for the launcher's widget interface: what the launcher calls on a GL widget. The launcher
// creates the widget, calls setWidgetCallback and onStart (with the widget id under "gowidget_Id"),
// shows getContentView(), and reports entering and leaving the screen, removal and deletion.
package com.go.gowidget.core;

import android.os.Bundle;

import com.go.gl.view.GLView;

public interface IGoWidget3D {
	GLView getContentView();

	int getVersion();

	boolean onApplyTheme(Bundle theme);

	void onStart(Bundle params);

	void onStop();

	void onEnter();

	void onLeave();

	void onRemove();

	void onDelete();

	void setWidgetCallback(WidgetCallback callback);

	boolean onActivate(boolean tryActivate, Bundle data);

	boolean onDeactivate(boolean force, Bundle data);

	void onClearMemory();
}
