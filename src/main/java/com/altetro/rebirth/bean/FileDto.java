/*
 * Serializable type with no fields, so it carries no data of its own.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 作业附件 (HomeWork 的列表元素)
 */
public class FileDto implements Serializable {
	private static final long serialVersionUID = 1L;
}
