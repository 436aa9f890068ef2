/*
 * Public-field holder for one online homework item, with its chapters as a Chapter list. Unlike
 * its sibling beans it does not implement Serializable.
 */
package com.altetro.rebirth.bean;

import java.util.List;

/**
 * 在线作业作业bean
 */
public class OnlineHomework  {

	public int id;
	public String surfaceUrl;
	public String workName;
	public int browseCount;
	public int status;
	public String subjectId;
	public long createTime;
	public String schoolId;
	public String createUserId;
	public int rangType;
	public String token;
	public String workDescription;

	public List<Chapter> chapterDtoList;

}
