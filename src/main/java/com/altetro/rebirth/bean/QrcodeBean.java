/*
 * Read-only holder of a class's id, its class code and the address of its QR code image.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 班级二维码
 */
public class QrcodeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String classId;
	private String classCode;
	private String qrcodeUrl;

	public String getClassId() {
		return classId;
	}

	public String getClassCode() {
		return classCode;
	}

	public String getQrcodeUrl() {
		return qrcodeUrl;
	}
}
