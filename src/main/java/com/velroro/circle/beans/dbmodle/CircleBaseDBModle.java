/*
 * Bare holder of protected fields for subclasses to read and write directly; it declares no
 * methods.
 */
package com.velroro.circle.beans.dbmodle;

import java.sql.Date;

public class CircleBaseDBModle {
	protected Integer id;

	protected String psd;

	protected String telString;
    protected Date time;
    protected String name;

	
}
