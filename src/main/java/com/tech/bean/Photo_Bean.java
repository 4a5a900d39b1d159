/*
 * Holds one photo row for Photo_Adapter, which shows title, class name and date as text and treats
 * the file name as the attachment URL.
 */
package com.tech.bean;

public class Photo_Bean
{
	private String Title, Classname, currentDate, filename;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getClassname() {
		return Classname;
	}

	public void setClassname(String classname) {
		Classname = classname;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	/**
	 * An empty value means no attachment, so the adapter shows the title in a dialog instead; null
	 * would fail in equalsIgnoreCase.
	 */
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
