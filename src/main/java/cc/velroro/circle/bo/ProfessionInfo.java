/*
 * Mutable pair of an industry id and its display name, used in user profile settings. The id
 * starts at 0 and the name at null until set.
 */
package cc.velroro.circle.bo;

/**
 * 用户资料配置信息,如行业信息
 */

public final class ProfessionInfo {
	private int  id;		//！行业的id
	private String name;	//!行业名称
	public final int getId() {
		return id;
	}
	public final void setId(int id) {
		this.id = id;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	@Override
	public final String toString() {
		return "ProfessionInfo [id=" + id + ", name=" + name + "]";
	}
	
	
}
