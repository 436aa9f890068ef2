/*
 * Holds a section flag and a section index as public fields.
 */
package com.altetro.rebirth.activity.homework.bean;

public class PinnedHeader {

	public boolean isSection;
	
	public int section;
}
