/*
 * Maps one downloaded or uploaded file to one row of an OrmLite table, and records its location,
 * size, progress and status. OrmLite builds rows through the no-argument constructor. The path
 * constructor fills the name and size from the file on disk.
 */
package com.altetro.rebirth.activity.material.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.Serializable;

/**
 * 数据库表要用到的javabean，一个FileInfo就是一个表中的一行，字段都对上就会自动填充。
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/*
	 * 自动递增列，并还设置主键
	 */
	@DatabaseField(generatedId = true)
	public int fileId;
	
	/*
	 * 本地绝对路径
	 */
	@DatabaseField
	public String path;
	
	/*
	 * 文件名 带后缀
	 */
	@DatabaseField
	public String fileName;
	
	/**
	 * 文件下载地址
	 */
	@DatabaseField
	public String fileUrl;
	
	/**
	 * 文件大小
	 */
	@DatabaseField
	public long length;
	
	/**
	 * 已下载完成的文件大小
	 */
	@DatabaseField
	public int finished;
	
	/**
	 * 文件状态
	 */
	@DatabaseField
	public int status;
	
	@DatabaseField
	public String json;
	
	@DatabaseField
	public int blockAmount;
	
	@DatabaseField
	public String upToken;
	
	@DatabaseField
	public int pauseFinished;
	
	@DatabaseField
	public String suffix; // 后缀名
	
	@DatabaseField
	public String title; // 标题
	
	@DatabaseField
	public String description; // 描述
	
	@DatabaseField
	public String undoBlock;

	public FileInfo() {
	}

	/**
	 * Reads the size and the name from the file system. File.length() returns 0 for a path that
	 * does not exist, so a missing file gets length 0 and the name taken from the last path
	 * segment.
	 */
	public FileInfo(String path) {
		this.path = path;
		File f = new File(path);
		this.length = f.length();
		this.fileName = f.getName();
	}

	
}
