/*
 * Holds one news item's text fields, id, status and publish time, plus an optional list of related
 * items. setPublishDate stores the raw date string and also parses it into the millisecond date,
 * so a later setDate call replaces the parsed value. getFormatedDateDifference reads only that
 * millisecond date. print logs the main text fields to the verbose log.
 */
package com.braretix.object;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class News {
	private int id, status;
	private String title, source, url, sourseURL, summary, image, category, publishDate;
	private long date;
	/**
	 * Stays null until addToRelated or setRelated is called, so getRelated(index) needs one of
	 * those first.
	 */
	private ArrayList<News> related = null;

	/**
	 * Creates the list on the first add; items keep their insertion order and duplicates are kept.
	 */
	public void addToRelated(News news) {
		if (related == null)
			related = new ArrayList<News>();
		related.add(news);
	}

	public News getRelated(int index) {
		return related.get(index);
	}

	public void print() {
		Log.v("News", publishDate + "\n" + source + "\n" + sourseURL + "\n"
				+ summary + "\n" + title + "\n" + url + "\n");
	}

	public void setPublishDate(String publishDate) {

		// Parsed with English day and month names, as the feeds write them, in the default time
		// zone, for example "Tue, 05 Mar 2013 14:30:00". parse reads from the start only, so
		// trailing text such as a zone suffix is ignored.
		SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
		try {
			setDate(df.parse(publishDate).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.publishDate = publishDate;

	}
	public String getPublishDate() {
		return publishDate;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Shows only the largest whole unit of the gap between dateToCompare and date, with the
	 * singular form for 1. Example: a gap of 90,061,000 ms gives 1 day, 1 hour and 1 minute, so
	 * the result is "1 day ago". A gap under one minute, or a date after dateToCompare, gives zero
	 * or negative values and so "Now".
	 */
	public String getFormatedDateDifference(long dateToCompare) {
		long diff = dateToCompare - date;
		int daysdiff = (int) (diff / (1000 * 60 * 60 * 24));
		// Each step subtracts the larger units already counted, so hoursdiff stays in 0..23 and
		// minuteldiff in 0..59 for a positive gap under 24 days.
		int hoursdiff = (int) ((diff - (1000 * 60 * 60 * 24 * daysdiff)) / (1000 * 60 * 60));
		int minuteldiff = (int) (diff - (1000 * 60 * 60 * 24 * daysdiff) - (1000 * 60 * 60 * hoursdiff))
				/ (1000 * 60);

		String formatedDateDiff = "";

		if (daysdiff > 1)
			formatedDateDiff = formatedDateDiff
					+ Integer.toString(daysdiff) + " days ago";
		else if (daysdiff > 0)
			formatedDateDiff = formatedDateDiff
					+ Integer.toString(daysdiff) + " day ago";
		else if (hoursdiff > 1)
			formatedDateDiff = formatedDateDiff
					+ Integer.toString(hoursdiff) + " hours ago";
		else if (hoursdiff > 0)
			formatedDateDiff = formatedDateDiff
					+ Integer.toString(hoursdiff) + " hour ago";
		else if (minuteldiff > 1)
			formatedDateDiff = formatedDateDiff
					+ Integer.toString(minuteldiff) + " minutes ago";
		else if (minuteldiff > 0)
			formatedDateDiff = formatedDateDiff
					+ Integer.toString(minuteldiff) + " minute ago";
		else
			formatedDateDiff = "Now";
		return formatedDateDiff;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSource() {
		return source;
	}
	public void setSourseURL(String sourseURL) {
		this.sourseURL = sourseURL;
	}
	public String getSourseURL() {
		return sourseURL;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getSummary() {
		return summary;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<News> getRelated() {
		return related;
	}

	public void setRelated(ArrayList<News> related) {
		this.related = related;
	}

}
