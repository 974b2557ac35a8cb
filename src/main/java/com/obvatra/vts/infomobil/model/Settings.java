/*
 * Maps between two-letter language codes and the integer language types 1 to 6, in both
 * directions. It also stores the chosen type, which starts at Turkish.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

/**
 * Uygulama ayarlarini tutan classtir.
 */
public class Settings {
	public static final String TURKISH="tr";
	public static final String GERMAN="de";
	public static final String ENGLISH="en";
	public static final String DUTCH="nl";
	public static final String RUSSIAN="ru";
	/**
	 * Arapca icin
	 */
	public static final String ARABIC="ar";
	
	public static final int LNG_TURKISH=1;
	public static final int LNG_ENGLISH=2;
	public static final int LNG_GERMAN=3;
	public static final int LNG_DUTCH=4;
	public static final int LNG_RUSSIAN=5;
	/**
	 * Arapca icin
	 */
	public static final int LNG_ARABIC=6;
	
	/**
	 * 1'den 6'ya kadar olan bir dil tipi degeri alir.
	 */
	private int languageType=LNG_TURKISH;
	
	/**
	 * Dil koduna gore dil tipini dondurur, bilinmeyen kodlarda Turkce doner.
	 */
	public static int getLanguageType(String language){
		// Returning here before any equals call means a value rejected by Config.isNotNull never
		// reaches the comparisons below.
		if(!Config.isNotNull(language))
			return LNG_TURKISH;
		
		// Matching uses equals, so it is case-sensitive: "de" gives LNG_GERMAN (3), but "DE" or
		// "en-US" fall through to LNG_TURKISH.
		if(language.equals(TURKISH))
			return LNG_TURKISH;
		else if(language.equals(ENGLISH))
			return LNG_ENGLISH;
		else if(language.equals(GERMAN))
			return LNG_GERMAN;
		else if(language.equals(DUTCH))
			return LNG_DUTCH;
		else if(language.equals(RUSSIAN))
			return LNG_RUSSIAN;
		else if(language.equals(ARABIC))
			return LNG_ARABIC;
		else 
			return LNG_TURKISH;
		
	}
	public int getLanguageType() {
		return languageType;
	}
	/**
	 * Inverse of the static mapping for types 1 to 6, so each of the six codes maps back to
	 * itself. Any other stored type, such as 0 or 7, yields "tr".
	 */
	public String getLanguage() {
		if(languageType==LNG_TURKISH)
			return TURKISH;
		else if(languageType==LNG_ENGLISH)
			return ENGLISH;
		else if(languageType==LNG_GERMAN)
			return GERMAN;
		else if(languageType==LNG_DUTCH)
			return DUTCH;
		else if(languageType==LNG_RUSSIAN)
			return RUSSIAN;
		else if(languageType==LNG_ARABIC)
			return ARABIC;
		else
			return TURKISH;
	}
	/**
	 * No range check is made here. An out-of-range value is kept as is, and only getLanguage falls
	 * back to Turkish for it.
	 */
	public void setLanguageType(int languageType) {
		this.languageType = languageType;
	}
	
	
}
