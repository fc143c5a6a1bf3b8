/*
 * Downloads one byte range of a URL into a local file on its own thread. It sends an HTTP Range
 * header and writes each 1024-byte chunk as it arrives. The constructors create the output file
 * and parse the URL at once. run then makes up to nine attempts through runControl and runCont,
 * which call each other on any I/O failure or intercept request. The byte count and percent are
 * updated per chunk for a polling thread, and runStop and runIntercept let that thread end the
 * transfer or force a reconnect.
 */
package com.sytelor.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/*
 * 多线程下载辅助类
 */
public class Download extends Thread{
    /**
     * Parsed once by initDownload; each attempt opens a new connection from it.
     */
    URL url;
    private int byteread = 0;
    /**
     * Volatile because a monitor thread reads it through getBytesum while this thread adds to it.
     */
    private volatile long bytesum = 0;
    private FileOutputStream fsOutput ;
    /**
     * startPos moves forward after each written chunk, so a retry asks only for bytes not yet
     * saved; endPos stays fixed.
     */
    private long startPos = -1;  
    private long endPos = -1; 
    private long downSize ; 
    private double percent ;
    /**
     * Cleared when setup fails, the attempts run out or a stop is seen; nothing here sets it back
     * to true.
     */
    private boolean flag = true; 
    /**
     * iRun is incremented before it is compared, so runCont runs for iRun values 2 through 10,
     * which is nine attempts; the next call clears flag instead.
     */
    private int iRunTotle=10; 
    private int iRun=1;
    private volatile boolean intercept = false; //下载中断
    private volatile boolean stop = false;  //用户停止
    private int index = 0;
    private String desFile; //下载文件原名
    private String tmpFile; //下载过程中保存临时文件
    private int timeout;
    private int percntInt;
    private String webURL;
    URLConnection conn = null;

    //文件下载的部分
    public Download(int index,long startPos,long endPos,String strWebURL,String strDesFile) {
       this.startPos = startPos;
       this.endPos = endPos;
       // Both ends are inclusive, so a part from 0 to 1023 is 1024 bytes.
       this.downSize = endPos - startPos + 1;
       this.index = index;
       desFile = strDesFile;
       webURL = strWebURL;
       initDownload(strWebURL);
    }
    
    //整个文件下载
    public Download(int index,String strWebURL,String strDesFile) {
       this.index = index;
       desFile = strDesFile;
       webURL = strWebURL;
       initDownload(strWebURL);
       // initDownload must come first because getFileSize reads the connection it opens.
       downSize = getFileSize(strWebURL);
       startPos = 0;
       // With a reported length of 2048, the range becomes 0 to 2047.
       endPos  = downSize - 1 ;
    }
     
    public void run() {
       // Returns only after every nested retry has finished, so the stream is closed after the
       // last attempt.
       runControl();
       try {
           if (fsOutput != null) {
               fsOutput.close();
           }
       } catch (IOException e) {
           e.printStackTrace();
       }
    }
    
    private void runControl(){
       // A stop sets iRun to iRunTotle, so any retry requested after it ends here.
       iRun++;
       if (iRun>iRunTotle) {
           setFlag(false);
       } else {
           runCont();
       }
    }
    
    /*********************************
    初始化目标文件和URL连接,
    strWebURL:下载地址
    *********************************/
    private void initDownload(String strWebURL) {
       //处理临时和结果文件夹
       String  strFoldTmp = desFile.substring(0,desFile.lastIndexOf("/")+1);
       // The folder is the prefix through the last "/", e.g. "a/b/c.x" gives "a/b/"; a name with
       // no "/" gives an empty string.
       FileUtil.folderExistOrCreate(strFoldTmp); 
       System.out.print("Dwonload.initdown: strFoldTmp="+strFoldTmp+", desFile="+desFile);
       
       //准备要写入的文件
       try {
           //直接写入目标文件
           tmpFile = desFile;
           // Opening the stream creates or truncates the file at construction time, before the
           // thread starts.
           fsOutput = new FileOutputStream(tmpFile);
       } catch (FileNotFoundException e) {
           e.printStackTrace();
           this.setFlag(false);
       }
       
       //初始化URL 地址
       try {
           url = new URL(strWebURL);
           conn = null;
           try {
               conn = url.openConnection();
           } catch (SocketTimeoutException e) {
               this.setFlag(false);
           } catch (IOException e) {
               e.printStackTrace();
               this.setFlag(false);
           }
       } catch (MalformedURLException e1) {
           e1.printStackTrace();
           this.setFlag(false);
       }           
    }
    
    //得到文件长度
    private int getFileSize(String strWebURL){
       int fTmp=0;
       try {
           // getContentLength returns -1 when the server reports no length, and that value is
           // passed on unchanged.
           fTmp = conn.getContentLength();
       } catch (Exception e1) {
           e1.printStackTrace();
           this.setFlag(false);
       }
       return fTmp;
    }
    
    private void runCont() {
       try {
           conn     = null; 
           conn = url.openConnection();
           // Timeouts are set only on each attempt's connection; the size query in the constructor
           // uses the defaults.
           conn.setConnectTimeout(10 * 1000);
           conn.setReadTimeout(20 * 1000);
       } catch (SocketTimeoutException e1) {
           this.runControl();
           return;
       } catch (IOException e1) {
           this.runControl();
           return;
       } finally {
           //连接失败时已在catch中重试
           if (conn == null) {
               return;
           }
           try {
               NumberFormat formatter = new DecimalFormat("0");
               // DecimalFormat "0" prints the longs without grouping, e.g. 1024 and 2047 give
               // "bytes=1024-2047"; the header must be set before getInputStream connects.
               String strRange = "bytes=" + formatter.format(startPos) + "-" + formatter.format(endPos); 
               conn.setRequestProperty("Range",strRange);
               // Stored for getTimeOut; this is the 10000 ms set above.
               timeout= conn.getConnectTimeout();
               InputStream inStream = conn.getInputStream();
               byte[] buffer = new byte[1024];
             
               while ((byteread = inStream.read(buffer)) != -1) {
                   if (stop) {
                        iRun=iRunTotle;
                        this.setFlag(false) ;
                        break;
                   } else if (intercept) {
                       // An intercept starts a new attempt recursively, resuming from the current
                       // startPos; the chunk just read is not counted and is read again.
                       intercept = false;
                       this.runControl();
                       break;
                   }
                   // The chunk is written before it is counted, so a monitor that sees the full
                   // count finds the whole part in the file.
                   fsOutput.write(buffer, 0, byteread);
                   startPos += byteread;
                   bytesum += byteread; //下载总数
                   
                   // Exact equality sets 100 when the part is complete; otherwise 512 of 2048
                   // bytes gives 25.0.
                   if (bytesum==downSize){
                       if (!tmpFile.equals(desFile)) {                               
                           FileUtil.fileRename(tmpFile,desFile);
                       }
                       setPercent(100);
                   }else {
                       setPercent(((double) bytesum / downSize) * 100);
                   }
               }
               
               inStream.close();
               if (stop) {
                   conn=null;
                   url=null;
               }
           } catch (IOException e) {
               // A failure mid-transfer starts another attempt, which resumes from the advanced
               // startPos.
               this.runControl();
               return;
           }
        } 
    }
    
    //是否此线程中断
    public void runIntercept(boolean iFlag) {
       // The download loop checks this before each write and clears it when it acts on it.
       this.intercept = iFlag; 
    }
    
    //中止线程
    public void runStop(boolean iFlag) {
       this.stop = iFlag;
    }
    
    public int getInt(double b){
       // Rounds half up by cutting the decimal string, e.g. 2.6 becomes "3.1" and then 3.
       String s=String.valueOf(b+0.5);
       return Integer.parseInt(s.substring(0,s.indexOf('.')));
    }

    public double getPercent() {
       return percent;
    }
    public int getTimeOut() {
       return this.timeout;
    }
    
    public void setPercent(double percent) {
       this.percent = percent;
    }

    public boolean isFlag() {
       return flag;
    }

    public void setFlag(boolean flag) {
       this.flag = flag;
    }
    public long getStartPos() {
       return startPos;
    }

    public void setStartPos(int startPos) {
       this.startPos = startPos;
    }

    public long getEndPos() {
       return endPos;
    }

    public void setEndPos(int endPos) {
       this.endPos = endPos;
    }

    public long getBytesum() {
       return bytesum;
    }
}
