/*
 * Serializable menu node with id, name, code and a parentId linking it to its parent menu.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class MenuInfo implements Serializable{
	
	public String menuId;//菜单编号
	
	public String menuName;//菜单名称
	
	public String menuCode;//菜单编码:目前只有作业菜单需要扩写
	
	public String parentId;//父级菜单编号
}
