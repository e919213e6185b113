/*
 * Turns each child of a Gallery about its vertical axis according to how far its centre lies from
 * the gallery's centre, capped at 60 degrees. The rotation is computed per child in
 * getChildStaticTransformation, which the framework calls only because the constructor enables
 * static transformations.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery of recipe covers. The covers beside the selected one are turned away from the viewer.
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ROTATION_ANGLE = 60;

	private final Camera m_camera = new Camera();

	public CoverFlow(Context context) {
		this(context, null);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int flowCenter = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// The offset is measured in child widths: a gallery 600 wide and a child 200 wide at left
		// 300 give (300 - 400) / 200 = -0.5, so the angle is -30. A zero width yields 0 instead of
		// dividing by zero.
		float offset = child.getWidth() == 0 ? 0 : (float) (flowCenter - childCenter) / child.getWidth();
		// A child more than one width away, for example at offset -1.5, is clamped to -60.
		int angle = (int) Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, offset * MAX_ROTATION_ANGLE));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// All children share one camera; save and restore stop each rotation from adding to the
		// one before.
		m_camera.save();
		m_camera.rotateY(angle);
		m_camera.getMatrix(matrix);
		m_camera.restore();
		// Moving the child's centre to the origin before the rotation and back after it makes the
		// child turn about its own centre instead of its left edge.
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
