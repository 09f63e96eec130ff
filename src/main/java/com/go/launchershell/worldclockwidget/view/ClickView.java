package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.util.Vector3f;
import com.elrilia.model.Point;
import com.elrilia.model.Ray;
import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.component.Ms3dModel;

/**
 * The touch zones of the 3D widgets: an invisible model whose face groups are the zones, in the
 * base model's space (0 alarm, 1 upper strip, 2 centre, 3 lower strip).
 */
public class ClickView extends AbsMs3dView {

	public ClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInit() {
		model = new Ms3dModel(this, "click.ms3d", false);
	}

	/** The centre of the zones, in model units. */
	public Point getCenter() {
		return model.getCenter();
	}

	/**
	 * Returns the zone among zones that ray (in model units) goes through, or -1; hit receives the
	 * corners of the triangle hit.
	 */
	public int pickIndex(Ray ray, Vector3f[] hit, int[] zones) {
		return model.intersect(ray, hit, zones);
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
	}
}
