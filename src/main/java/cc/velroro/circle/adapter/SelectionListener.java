/*
 * Callback reporting a member selected or deselected, with number and name.
 */
package cc.velroro.circle.adapter;

public interface SelectionListener {

    void onSelectChanged(boolean isSelected, String number, String name);
}
