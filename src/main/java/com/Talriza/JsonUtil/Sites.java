/*
 * Mutable holder for one site's values; the constructor starts every string empty rather than null
 * and every number or flag at zero or false.
 */
package com.Talriza.JsonUtil;

public class Sites {

	public String siteName;
	public String fullhostName;
	public String postsURL;
	public boolean isPrivate;
	public int postsCount;
	public int siteId;
	public int userId;
	public int commentPermission;
	
	public Sites()
	{
		this.siteName ="";
		this.fullhostName="";
		this.postsURL  ="";
		this.isPrivate = false;
		this.postsCount = 0;
		this.siteId   = 0;
		this.userId   = 0;
		this.commentPermission = 0;
	}
	
	
}
