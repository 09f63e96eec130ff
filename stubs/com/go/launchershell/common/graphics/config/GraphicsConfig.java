// Stand-in for the maker's shared graphics settings: whether uploaded texture bitmaps are
// recycled (deferred) rather than only dropped.
package com.go.launchershell.common.graphics.config;

public class GraphicsConfig {

	public static boolean recycleBitmaps = false;
}
