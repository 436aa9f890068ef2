/*
 * Holds the icon, padding in pixels and background colour that SectorMenuButton.setButtonDatas
 * copies onto each button when it builds it.
 */
package com.altetro.rebirth.view.sectormenu;

import android.content.Context;
import android.graphics.Color;

/** Look of one round button of a SectorMenuButton: icon, padding around it, background colour. */
public class ButtonData {

	final int iconResId;
	final int iconPaddingPx;
	int backgroundColor = Color.WHITE;

	private ButtonData(int iconResId, int iconPaddingPx) {
		this.iconResId = iconResId;
		this.iconPaddingPx = iconPaddingPx;
	}

	public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp) {
		// 8 dp at density 2 gives 16 px; any fraction is cut off.
		return new ButtonData(iconResId, (int) (iconPaddingDp * context.getResources().getDisplayMetrics().density));
	}

	public void setBackgroundColorId(Context context, int colorResId) {
		// Must run before setButtonDatas, which reads the colour only while building the button.
		backgroundColor = context.getResources().getColor(colorResId);
	}
}
