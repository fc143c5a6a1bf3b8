/*
 * Turns byte rates, byte sizes and second counts into short display strings using 1024-based
 * units. Each method picks its unit by comparing the value against powers of 1024.
 */
package com.sytelor.util;

import java.text.DecimalFormat;

/*公用静态函数
 */
public class OtherUtil {
  
    /**
     * 格式化网速
     * @param speedInBytePerSec byte/s
     * @return String String
     */
    public static String FormatSpeed(long speedInBytePerSec) {
        String    s;
        long    iSpeed = speedInBytePerSec;
        // Below 1 MiB/s the KB figure is truncated, e.g. 1536 gives "1KB/s"; from 1 MiB/s up it
        // has two decimals, e.g. 1572864 gives "1.50MB/s".
        if (iSpeed < 1024)  {
            s =  iSpeed + "B/s";                           
        } else  if(iSpeed < 1024*1024)  {
            iSpeed /= 1024;
            s = iSpeed + "KB/s";         
        } else  {
            DecimalFormat formatter = new DecimalFormat("0.00");
            double fSpeed = iSpeed/(1024*1024.0);
            s = formatter.format(fSpeed) + "MB/s";                 
        }
        return s;  
    }
    
    public static String FormatFileSize(long fileSizeInByte) {
        String s ;
        long iSize = fileSizeInByte; 
        DecimalFormat formatter = new DecimalFormat("0.00");
         
        if (iSize < 1024)  {
            s = iSize + "B";                           
        } else  if(iSize < 1024*1024)  {
            iSize /= 1024;
            s   = iSize + "KB";    
        } else if (iSize < (1024*1024*1024)) {
            double fSpeed = iSize/(1024*1024.0);
            s = formatter.format(fSpeed) + "MB"; 
        }else {
            double fSpeed = iSize/(1024*1024*1024.0);
            s = formatter.format(fSpeed) + "GB";
        }
        return s; 
    } 

    /**
     * 格式化时间
     * @param iDuration int
     * @return String
     */
    public static String FormatDuration(int iDuration) {
        String strDuration;
        int iHour = iDuration / 3600;
        int iMinute = (iDuration % 3600)/60;
        int iSecond = iDuration % 60;
        // Fields are not zero-padded, e.g. 3725 gives "1:2:5" and 65 gives "1:5".
        if (iHour > 0)
            strDuration = iHour + ":" + iMinute + ":" + iSecond;
        else
            strDuration = iMinute + ":" + iSecond;
        return strDuration;
    }

}
