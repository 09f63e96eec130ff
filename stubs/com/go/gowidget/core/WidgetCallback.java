// Stand-in for the launcher's widget interface: what the launcher hands a widget to call back on.
// The widgets only keep it, so it declares nothing.
package com.go.gowidget.core;

public interface WidgetCallback {
}
