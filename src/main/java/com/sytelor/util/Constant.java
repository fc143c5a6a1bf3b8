/*
 * Holds the name of the application folder kept under the storage root.
 */
package com.sytelor.util;

public class Constant {
    //存储根目录下的应用文件夹
    public static final String WPPARENT = "/sytelor";
}
