/*
 * Holds one homework record as five strings (title, class name, creation date, file name and
 * description), each read and written through its own getter and setter with no checks.
 */
package com.tech.bean;

public class HomeWork_Bean
{
	/**
	 * Each field stays null until its setter runs, and setters keep null or empty values as given.
	 */
	private String hTitile, hClassName,hdateofcreation, hfileName,hDescription;

	public String gethTitile() {
		return hTitile;
	}

	public void sethTitile(String hTitile) {
		this.hTitile = hTitile;
	}

	public String gethClassName() {
		return hClassName;
	}

	public void sethClassName(String hClassName) {
		this.hClassName = hClassName;
	}

	public String getHdateofcreation() {
		return hdateofcreation;
	}

	public void setHdateofcreation(String hdateofcreation) {
		this.hdateofcreation = hdateofcreation;
	}

	public String getHfileName() {
		return hfileName;
	}

	public void setHfileName(String hfileName) {
		this.hfileName = hfileName;
	}

	public String gethDescription() {
		return hDescription;
	}

	public void sethDescription(String hDescription) {
		this.hDescription = hDescription;
	}
}
