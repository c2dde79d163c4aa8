/*
 * Plain data holder for one share; ShareManager reads platform, title, summary and targetUrl,
 * joining the last three with newlines.
 */
package com.talverio.frontiermedic.module.share;

/** What a share carries: the platform (8 WeChat friend, 16 WeChat moments), texts, the page and a picture. */
public class ShareMsg {
	public String appName;
	public int platform;
	public String title;
	public String summary;
	public String targetUrl;
	public String imageUrl;
}
