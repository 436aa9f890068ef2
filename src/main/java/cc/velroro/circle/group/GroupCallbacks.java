/*
 * Declares the listener types used to report group operation results: settings changes, dismissal
 * and failure, a group's id and name after an update, and an empty marker type.
 */
package cc.velroro.circle.group;

public interface GroupCallbacks {
	public interface GroupOperationListener extends GroupCallbacks {
		public void onNotifySet(boolean success);
		public void onPrivacySet(boolean isPrivate);
		public void onAllowAddSet(boolean allowed);
		public void onGroupDismissed(String groupId);
		public void onOperationFailed();
	}

	public interface GroupUpdateListener extends GroupCallbacks {
		public void onGroupUpdated(String groupId, String name);
	}
	
	public interface GroupCallbackMarker extends GroupCallbacks {
		
	}
}
