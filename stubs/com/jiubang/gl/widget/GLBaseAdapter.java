// Stand-in for the app's bundled copy of the launcher's GL framework: the base of adapters that
// give GL list views their rows.
package com.jiubang.gl.widget;

import com.jiubang.gl.view.GLView;
import com.jiubang.gl.view.GLViewGroup;

public abstract class GLBaseAdapter {
	public abstract int getCount();

	public abstract long getItemId(int position);

	public abstract GLView getView(int position, GLView convertView, GLViewGroup parent);
}
