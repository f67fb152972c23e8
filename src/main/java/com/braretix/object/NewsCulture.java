/*
 * Holds one culture entry for news: a culture code, display and English names, a language and a
 * country code. All are plain strings with setters and getters, and the values are stored as
 * given.
 */
package com.braretix.object;

public class NewsCulture {

	/**
	 * Each field is null until its setter is called; nothing checks the codes' format.
	 */
	private String cultureCode,displayCultureName,englishCultureName,language,countryCode;

public void setCultureCode(String cultureCode){
	this.cultureCode=cultureCode;
}
public String getCultureCode(){
	return cultureCode;
}
public void setDisplayCultureName(String displayCultureName){
	this.displayCultureName=displayCultureName;
}
public String getDisplayCultureName(){
	return displayCultureName;
}
public void setEnglishCultureName(String englishCultureName){
	this.englishCultureName=englishCultureName;
}
public String getEnglishCultureName(){
	return englishCultureName;
}
public void setLanguage(String language){
	this.language=language;
}
public String getLanguage(){
	return language;
}
public void setCountryCode(String countryCode){
	this.countryCode=countryCode;
}
public String getCountryCode(){
	return countryCode;
}

}
