/*
 * Serializable type with no fields, so it carries no data of its own.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 作业布置到的班级 (HomeWork 的列表元素)
 */
public class CourseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
