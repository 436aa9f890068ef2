/*
 * Callback that takes the list position of a member to delete and returns a boolean.
 */
package cc.velroro.circle.adapter;

public abstract interface MemberDeleteListener {
	public abstract boolean onMemberDelete(int position);
}
