/*
 * Downloads a URL in parallel by splitting its reported length into byte ranges, one Download
 * thread per range, each writing its own temporary part file. The constructor queries the length
 * and builds the parts. run starts every part, then polls their byte counts every 500 ms to update
 * the percent and speed that other threads read through getters. When the sum reaches the full
 * length, it interrupts the parts and hands the part files in range order to FileUtil.Filecombine
 * to build the destination. stopRun makes the loop forward a stop to each part and exit without
 * merging.
 */
package com.sytelor.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class MultiDownloadNew extends Thread{
    /**
     * Volatile because stopRun is called from another thread while run polls it.
     */
    private volatile boolean stop = false;    
    private int idownloadcnt=5;  //下载线程个数 
    private String strWebURL =""; //下载地址
    private String strDesFile=""; //目标文件名
    private String strTmpDir =""; 

    private long fileTotalSize=0;   //下载文件长度
    private long currentDownloadCnt=0; //每次各线程下载的大小　
    private long lastDownloadCnt=0;//实际由最后一个线程下载的　
    private Vector<Download> currentDownloadVector;
    private Integer percntInt = 0;
    private long downloadtotal;
    /**
     * fList[i] holds the part file of range i+1, so the merge order matches byte order.
     */
    private File[] fList;    //各线程下载的临时文件集合
    private long[] downloadFileSize = null;
    private String strSpeed="";

    //构造函数
	public MultiDownloadNew (int downloadint,String strWebURL,String strDesFile,String strTmpDir){
	   this.idownloadcnt = downloadint;
	   this.strWebURL = strWebURL;
	   this.strDesFile = strDesFile;
	   this.strTmpDir = strTmpDir;
       this.downloadFileSize = new long[idownloadcnt];
       // Only this constructor creates the temp folder here; with the others, each part creates
       // its own file's folder.
       FileUtil.folderExistOrCreate(strTmpDir);
       this.initDownload();  //初始化线程
	}

    public MultiDownloadNew(String strWebURL,String strDesFile) {
        this.strWebURL = strWebURL;
        this.strDesFile = strDesFile;
        this.downloadFileSize = new long[idownloadcnt];
        // The trailing "/" is kept: file names are built by plain concatenation, so the parts go
        // inside dest's folder.
        strTmpDir = strDesFile.substring(0,strDesFile.lastIndexOf("/")+1); 
        this.initDownload();  //初始化线程
    }

    public MultiDownloadNew(String strWebURL,String strDesFile,String strTmpDir) {
        this.strWebURL = strWebURL;
        this.strDesFile = strDesFile;     
        this.strTmpDir = strTmpDir;
        this.downloadFileSize = new long[idownloadcnt];
        this.initDownload();  //初始化线程
    }

	//初始化目标文件
	private boolean initDownload(){
	   boolean result=false;
	   URL url;
	   try {
	       url = new URL(strWebURL);
	       try {
               // A length of -1 leaves currentDownloadVector null, so run returns at once.
               fileTotalSize = url.openConnection().getContentLength();    
               if (fileTotalSize < 0) {
                   //长度未知或连接失败，不创建下载线程
                   return result;
               }
               System.gc();
               // e.g. 10 bytes over 3 parts: each gets 3 and the last gets 10 - 6 = 4, giving
               // ranges 0-2, 3-5 and 6-9.
               currentDownloadCnt= fileTotalSize / this.idownloadcnt;         //每个线程实际下载文件大小  
       
               lastDownloadCnt=fileTotalSize - currentDownloadCnt * (this.idownloadcnt - 1);
               this.currentDownloadVector=new Vector<Download>(this.idownloadcnt);
               fList = new File[idownloadcnt];
               //创建下载线程
               String strRandom = String.valueOf((int)(Math.random() * 100000));
               for(int i=1;i<=this.idownloadcnt;i++){
           	      long start,end;
           	      if (i == this.idownloadcnt) {
            	      //最后一个线程下载指定大小的字节,余出来的给他了
           		      start =(i-1)*currentDownloadCnt;
           		      end =fileTotalSize-1;
                  } else {
           	          //每个线程下载length/_count的字节    
           		      start = (i-1)*currentDownloadCnt;//开始位置
                      end = (i)*currentDownloadCnt-1;//结束位置
                  }
                   
                  //临时文件名
                  String strTmpFile = strTmpDir + strRandom + i+".x" ;
                  fList[i-1] = new File(strTmpFile);
                  // Each Download opens its part file now, so part files exist before run starts.
                  Download download = new Download(i,start,end,strWebURL,strTmpFile);
                  this.currentDownloadVector.add(download) ;
               }
	       } catch (IOException e) {
	           e.printStackTrace();
	       }
	   } catch (MalformedURLException e) {
           e.printStackTrace();
       }
       return result;
	}

	 public void run() {
	   if (currentDownloadVector == null) {
	       //初始化失败
	       return;
	   }
	   //每条线程启动下载
	   for(int i=0;i<currentDownloadVector.size();i++){
	       Download download = currentDownloadVector.get(i);
	       download.start();
       }
	
	   boolean downloadresult=true;
	   Date date=new Date();
	   long lasttime= date.getTime();  //上次显示下载进度的时间
	   long lastSum=0;
	   while(downloadresult) {
	       try {
	           sleep(500);
	           // The stop is forwarded to every part, and the loop exits without merging, leaving
	           // the part files in place.
	           if (this.stop) {
			       for(int i = 0;i < currentDownloadVector.size() ;i++){
	                   Download download = currentDownloadVector.get(i);
	                   download.runStop(this.stop); 
	               }
	               break;
		       }
		             
	           //计算已经下载完的大小
	           downloadtotal = 0;
	           boolean alive = false;
	           for(int i = 0;i < currentDownloadVector.size() ;i++){
	               Download download = currentDownloadVector.get(i);
	               // Read after isAlive, the count of an ended thread is its final one.
	               alive |= download.isAlive();
	               downloadtotal += download.getBytesum();	             
	           }
	           // Completion is judged only by the summed byte counts equalling the reported
	           // length; when every thread has ended short of it, the download has failed.
	           if (fileTotalSize != downloadtotal) { 
	               if (!alive) {
	                   break;
	               }
	               // Integer arithmetic truncates, e.g. 3 of 10 bytes gives 30.
	               percntInt = (int)((100*downloadtotal)/fileTotalSize) ;
	               //计算下载时间
	               Date datenow = new Date();
	               long thistime = datenow.getTime();  
	               long iTimeDiff = thistime - lasttime ;
	               long deltasum = downloadtotal - lastSum ;
	               // Speed is the bytes gained since the previous poll over the elapsed
	               // milliseconds, about 500 each time.
	               strSpeed = formaSpeed(deltasum,iTimeDiff);
	               lasttime=thistime;
	               lastSum = downloadtotal;
	           } else {
		           //终止线程
		           for(int i = currentDownloadVector.size() - 1;i >= 0 ;i--){
		               Download download = currentDownloadVector.get(i);
	                   download.interrupt();
	                   currentDownloadVector.remove(i);
		           }     
		       
		           //合并文件
		           FileUtil.Filecombine(fList, strDesFile);
		           percntInt = 100 ;
		           downloadresult=false;
		       }
	       } catch (InterruptedException e) {
	           // An interrupted sleep is logged and polling continues.
	           e.printStackTrace();
	       }
	   } 
       super.run();
	} 
	
    public int getPercntInt() {
        return percntInt;
    }

    //停止运行
    public void stopRun() {
        this.stop = true;
    }

    public void setPercntInt(int percntInt) {
        this.percntInt = percntInt;
    }
    
   //获取下载文件总大小
   public long getFileTotalSize() {
       return this.fileTotalSize;
   }
   
   public long getFileDownloadTotal(){
       return downloadtotal; 
   }
   
   private String formaSpeed(long bData,long iTimeMS) {
       String s;
       // Zero elapsed time returns a fixed string instead of dividing by zero.
       if (iTimeMS==0) {
           s = "0KB/s";
       } else { 
           // e.g. 51200 bytes over 500 ms gives 102400 B/s, shown as "100KB/s".
           long iSpeed =(1000*bData/iTimeMS);
           s = OtherUtil.FormatSpeed(iSpeed);
       }
       return s;
   }
   
   public String getSpeed(){
       return strSpeed;              
   }
}
