/*
 * Holds one news subcategory: the categoryID it is stored with, its own id, and display, English
 * and URL names. All are plain strings set and read through accessors, with no checks.
 */
package com.braretix.object;

public class NewsSubCategory {

	/**
	 * Setters store their argument unchanged, so null or empty values pass through.
	 */
	private String categoryID,displaySubCategoryName,englishSubCategoryName,subCategoryID,urlSubCategoryName;
public void setCategoryID(String id){
	categoryID=id;
}
public String getCategoryID(){
	return categoryID;
}
public void setDisplaySubCategoryName(String t){
	displaySubCategoryName=t;
}
public String getDisplaySubCategoryName(){
	return displaySubCategoryName;
}
public void setEnglishSubCategoryName(String t){
	englishSubCategoryName=t;
}
public String getEnglishSubCategoryName(){
	return englishSubCategoryName;
}
public void setSubCategoryID(String t){
	subCategoryID=t;
}
public String getSubCategoryID(){
	return subCategoryID;
}
public void setUrlSubCategoryName(String t){
	urlSubCategoryName=t;
}
public String getUrlSubCategoryName(){
	return urlSubCategoryName;
}

}
