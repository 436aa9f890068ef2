/*
 * Holds a TB_TEST row: one field of each primitive type on top of CircleBaseDBModle, and
 * TestColumnItems spells out the table's column names as string constants.
 */
package com.velroro.circle.beans.dbmodle;

/**
 * Row of the developer test table TB_TEST (its create statement is not run).
 */
public class Test extends CircleBaseDBModle {
	private boolean bol;
	private double d;
	private float f;
	private long l;
	private short s;

	/**
	 * ID, NaMe, psdword, telString and time have no field in this class; only the last five names
	 * match its own fields.
	 */
	public static class TestColumnItems {
		public static final String ID = "ID";
		public static final String NAME = "NaMe";
		public static final String PSD = "psdword";
		public static final String TELSTRING = "telString";
		public static final String TIME = "time";
		public static final String BOL = "bol";
		public static final String D = "d";
		public static final String F = "f";
		public static final String L = "l";
		public static final String S = "s";
	}
}
