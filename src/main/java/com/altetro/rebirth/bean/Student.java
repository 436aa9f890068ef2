/*
 * Serializable holder of a student's id, name and avatar address. Its fixed version id keeps
 * serialized forms readable.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * Description : 学生信息
 */
public class Student implements Serializable{

	private static final long serialVersionUID = 1L;

	public String id;// 学生userId
	public String name; // 学生名字
	public String avatarUrl; // 头像地址
}
