/*
 * Static regex helpers that pull the text between matching <name> and </name> tags out of a
 * string. Every method compiles a non-greedy pattern, then collects and trims group 1 of each
 * match in order. The variants differ in whether spaces become %20 and whether one indexed value
 * or the whole list is returned.
 */
package com.sytelor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileMatch {
	/**
	 * These patterns serve matchResultList. The lazy group takes the shortest span, so repeated
	 * tags are matched one by one. "." does not cross line breaks, so a value split over lines is
	 * not found.
	 */
	public static String title = "<title>(.*?)</title>";
	public static String url = "<url>(.*?)</url>";
	public static String subject = "<subject>(.*?)</subject>";
	public static String signiture= "<signiture>(.*?)</signiture>";
    public static String time = "<time>(.*?)</time>";
    public static String size = "<size>(.*?)</size>";
    public static String body ="<body>(.*?)</body>";
    public static String ziped ="<ziped>(.*?)</ziped>";
    public static String type ="<type>(.*?)</type>";
	
    /**************************************
    *   返回所有匹配的第一分组内容
    * */
    public static List matchResultList(String src, String patt) {
    	// The list is empty when nothing matches; values keep the order in which they appear.
    	List list = new ArrayList();
        Pattern p = Pattern.compile(patt);       
	    Matcher m = p.matcher(src); 
	    while (m.find()) { 
           if (m.group(1)!=null) {
             list.add(m.group(1).trim());
           }
	    } 
	    return list;
    }
             
    /**************************************
     *   空格替换为%20
     * */
    public static List<String> matchRootList(String content,String rootName) {
    	// rootName is inserted as regex text, so characters such as "." or "*" in it act as regex
    	// syntax.
    	String patt = "<"+rootName+">(.*?)</"+rootName+">";
    	List<String> list = new ArrayList<String>();
        Pattern p = Pattern.compile(patt);       
	    Matcher m = p.matcher(content); 
	    while (m.find()) { 
	    	// Only spaces are encoded, and only after trimming, e.g. "<a> x y </a>" yields
	    	// "x%20y".
	    	list.add(m.group(1).trim().replaceAll(" ", "%20"));
	    } 
	    return list;
    }
    
    /**************************************
     *   不替换空格
     * */
    public static List<String> matchRootListNoencode(String content,String rootName) {
    	String patt = "<"+rootName+">(.*?)</"+rootName+">";
    	List<String> list = new ArrayList<String>();
        Pattern p = Pattern.compile(patt);       
	    Matcher m = p.matcher(content); 
	    while (m.find()) { 
	    	list.add(m.group(1).trim());
	    } 
	    return list;
    }
    
    
    public static String matchRootContent(String content,String rootName,int index) {
    	String patt = "<"+rootName+">(.*?)</"+rootName+">";
    	List<String> list = new ArrayList<String>();
        Pattern p = Pattern.compile(patt);       
	    Matcher m = p.matcher(content); 
	    while (m.find()) { 
	    	list.add(m.group(1).trim().replaceAll(" ", "%20"));
	    } 
	    // e.g. with "<a>x</a><a>z</a>" and index 1 the result is "z"; index 2 gives null.
	    return (index<list.size())?list.get(index):null;
    }
    

    /**************************************
     *  不替换空格
     * */
    public static String matchRootContentNoencode(String content,String rootName,int index) {
    	String patt = "<"+rootName+">(.*?)</"+rootName+">";
    	List<String> list = new ArrayList<String>();
        Pattern p = Pattern.compile(patt);       
	    Matcher m = p.matcher(content); 
	    while (m.find()) { 
	    	list.add(m.group(1).trim());
	    } 
	    return (index<list.size())?list.get(index):null;
    }

}
