/*
 * A single navigation action, implemented by ContactDetailNavigator.
 */
package cc.velroro.circle.share;

public interface Navigator {
  void open();
}
