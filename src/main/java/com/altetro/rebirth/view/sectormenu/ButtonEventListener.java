/*
 * Callbacks from SectorMenuButton: a click on any button, and the fan opening or closing.
 */
package com.altetro.rebirth.view.sectormenu;

/** Events of a SectorMenuButton; index 0 is the main button. */
public interface ButtonEventListener {
	void onButtonClicked(int index);

	void onExpand();

	void onCollapse();
}
