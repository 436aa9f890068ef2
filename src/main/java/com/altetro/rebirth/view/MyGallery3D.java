/*
 * Tilts each Gallery item and pushes it back according to its distance from the centre. A Camera
 * builds a 3D matrix for each child as it is drawn.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/** A Gallery whose side items turn away and shrink, so the centre item stands out. */
public class MyGallery3D extends Gallery {

	private static final int MAX_ANGLE = 50;
	private final Camera camera = new Camera();

	public MyGallery3D(Context context) {
		this(context, null);
	}

	public MyGallery3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		float offset = center == 0 ? 0 : (float) (center - childCenter) / center;
		// offset is the distance as a fraction of half the width, kept within -1..1: width 1000
		// and a child centred at 750 give -0.5, so the child sits 75 units back and turns -25
		// degrees.
		offset = Math.max(-1f, Math.min(1f, offset));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix m = t.getMatrix();
		camera.save();
		camera.translate(0, 0, Math.abs(offset) * 150);
		camera.rotateY(offset * MAX_ANGLE);
		camera.getMatrix(m);
		camera.restore();
		// The pre and post translations move the pivot from the child's top-left to its centre, so
		// the child turns in place.
		m.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		m.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
