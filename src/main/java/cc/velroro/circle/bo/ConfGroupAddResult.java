/*
 * Mutable holder for the server's reply to adding a group in a conference: a result code and text,
 * an update time, and the group's data as a ServerGroupData. All fields start null and are filled
 * through setters.
 */
package cc.velroro.circle.bo;

/**
 * 话议中群组添加的返回信息
 */

public final class ConfGroupAddResult {
	private String		 result;
	private String		 text;
	private String		 updateTime;
	private ServerGroupData serverGroupData;
	
	
	public final String getResult() {
		return result;
	}
	public final void setResult(String result) {
		this.result = result;
	}
	public final String getText() {
		return text;
	}
	public final void setText(String text) {
		this.text = text;
	}
	public final String getUpdateTime() {
		return updateTime;
	}
	public final void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public final ServerGroupData getServerGroupData() {
		return serverGroupData;
	}
	public final void setServerGroupData(ServerGroupData serverGroupData) {
		this.serverGroupData = serverGroupData;
	}
	/**
	 * Nests serverGroupData's own toString, which in turn prints the group and its member list.
	 */
	@Override
	public final String toString() {
		return "ConfGroupAddResult [result=" + result + ", text=" + text
				+ ", updateTime=" + updateTime + ", serverGroupData="
				+ serverGroupData + "]";
	}
	
}
