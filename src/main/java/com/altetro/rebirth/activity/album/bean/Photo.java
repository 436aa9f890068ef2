/*
 * Photo record that carries only an id string.
 */
package com.altetro.rebirth.activity.album.bean;

public class Photo {
	public String id;
}
