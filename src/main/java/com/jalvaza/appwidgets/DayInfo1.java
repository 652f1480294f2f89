package com.jalvaza.appwidgets;

/**
 * One news row of the day widget: the title shown, the link opened on a tap ("aaa" for a row
 * restored from the cache) and the feed's pubDate as sent.
 */
public class DayInfo1 {

	private String title;
	private String link;
	private String pubDate;

	public DayInfo1(String title, String link, String pubDate) {
		this.title = title;
		this.link = link;
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
