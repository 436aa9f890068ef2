/*
 * Plain holder for one video's id, title, duration, file path and size.
 */
package com.altetro.rebirth.domain;

public class VideoEntity {
	public int     ID;
	public String  title;
	public int     duration;
	public String  filePath;
	public int     size;

	public VideoEntity() {
	}
	
}
