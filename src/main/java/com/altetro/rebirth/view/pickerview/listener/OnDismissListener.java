/*
 * Callback taking one untyped object, called when something is dismissed.
 */
package com.altetro.rebirth.view.pickerview.listener;

public interface OnDismissListener {
     void onDismiss(Object o);
}
