/*
 * Holds the four names of one news category as plain strings: its id, a display name, an English
 * name and a URL name. Each has a setter and a getter, with no checks or conversion.
 */
package com.braretix.object;

public class NewsCategory {

	/**
	 * All fields start as null until their setters run.
	 */
	private String categoryId,displayCategoryName,englishCategoryName,urlCategoryName;

public void setCategoryId(String categoryId){
	this.categoryId=categoryId;
}
public String getCategoryId(){
	return categoryId;
}
public void setDisplayCategoryName(String displayCategoryName){
	this.displayCategoryName =displayCategoryName ;
}
public String getDisplayCategoryName(){
	return displayCategoryName ;
}
public void setEnglishCategoryName(String englishCategoryName){
	this.englishCategoryName=englishCategoryName;
}
public String getEnglishCategoryName(){
	return englishCategoryName;
}
public void setUrlCategoryName(String urlCategoryName){
	this.urlCategoryName=urlCategoryName;
}
public String getUrlCategoryName(){
	return urlCategoryName;
}
}
