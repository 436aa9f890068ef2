/*
 * Pairs a GroupInfo with the list of its members as returned by the server. Both references are
 * stored and returned as given, so callers share the same list object.
 */
package cc.velroro.circle.bo;

import java.util.List;

public final class ServerGroupData {
	private GroupInfo        groupInfo;
	private List<GroupMember> memberList;
	public final GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public final void setGroupInfo( GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public final List<GroupMember> getMemberList() {
		return memberList;
	}

	public final void setMemberList(List<GroupMember> memberList) {
		this.memberList = memberList;
	}

	@Override
	public final String toString() {
		return "ServerGroupData [groupInfo=" + groupInfo + ", memberList="
				+ memberList + "]";
	}
	

}
