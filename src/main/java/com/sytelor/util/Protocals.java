/*
 * Downloads web content over HTTP and turns an index.xml album listing into Album objects, keeping
 * a copy of each download on local storage. getCategories maps a remote folder URL to a local
 * folder under the storage root, reads index.xml from there when present, and otherwise downloads
 * it with getWebContent(url, path), which writes the bytes to disk and returns them. Those bytes
 * pass through XMEnDecrypt.XMDecryptString, are decoded as UTF-8, and are matched by
 * AlbumReturn.parse against a tag regex, one Album per match. getHomeCategories runs the same
 * parse on a local file only. getInstance hands out one shared instance.
 */
package com.sytelor.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Protocals{
    /**
     * Root URL for the home listing; getRelativePath removes as many leading characters from an
     * image URL as this string has.
     */
    public static final String strHomeRootURL  		= "http://www.wpres.example/wp_hdResource/";
    private static Protocals mProtocals = null;
    /**
     * Creates the shared instance on first call; later calls return the same object.
     */
    public static Protocals getInstance()
    {
        // The null check and the assignment both run under the class lock, so two threads calling
        // at once still create only one instance.
        synchronized(Protocals.class)
        {
            if(mProtocals == null)
                mProtocals = new Protocals();
        }

        return mProtocals;
    }
    /**
     * Sends a POST with no body, a 3 s connect timeout and a 6 s read timeout. An empty URL, or
     * any exception, gives null. A null URL also gives null, because the length check throws
     * inside the try.
     */
    private HttpResponse executePost(String strURL)
    {
        HttpResponse response = null;
        try
        {
            if(strURL.length() > 0)
            {
                int iTimeoutConn = 3000;
                int iTimeoutSocket = 6000;
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, iTimeoutConn);
                HttpConnectionParams.setSoTimeout(httpParams, iTimeoutSocket);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(strURL);
                response = httpClient.execute(httpPost);
            }
        }
        catch(Exception e)
        {

        }
        return response;
    }
    /**
     * Same as the bodiless POST, but sends the pairs as a form body; the timeouts and the
     * null-on-failure rule are the same.
     */
    private HttpResponse executePost(String strURL, List nameValuePairs)
    {
        HttpResponse response = null;

        try
        {
            if(strURL.length() > 0)
            {
                int iTimeoutConn = 3000;
                int iTimeoutSocket = 6000;
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, iTimeoutConn);
                HttpConnectionParams.setSoTimeout(httpParams, iTimeoutSocket);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(strURL);
                // Form values are URL-encoded as UTF-8.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
                httpPost.setEntity(entity);
                response = httpClient.execute(httpPost);
            }
        }
        catch(Exception e)
        {
        }

        return response;
    }
    /**
     * Reads the whole response as GB2312 text, one line at a time. Any exception, including an
     * HTTP error status that makes getInputStream throw, disconnects and returns null.
     */
    public String getWebContent(String strURL)
    {
        HttpURLConnection conn = null;
        try
        {
            StringBuffer html = new StringBuffer();
            URL url = new URL(strURL);
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "gb2312"));
            while (true)
            {
                String strTmp = bReader.readLine();
                if (strTmp != null)
                {
                    // Every line gets "\r\n", the last one included, whatever line ending the
                    // server sent. An empty body gives "", and a one-line body "a" gives "a\r\n".
                    html.append(strTmp).append("\r\n");
                }else
                {
                    break;
                }
            }
            bReader.close();
            conn.disconnect();
            return html.toString();
        }
        catch(Exception e)
        {
            if(conn != null)
                conn.disconnect();
            return null;
        }
    }
    // the local copy is written encrypted, the returned string is the plain download
    public String downWebContent(String strURL, String strLocalPath)
    {
        FileOutputStream fsOutput = null;
        String strOut = null;
        // strLocalPath must contain a '/'. The folder is everything before the last one, so
        // "/sdcard/w/home/index.xml" gives "/sdcard/w/home".
        String strLocalFold = strLocalPath.substring(0,strLocalPath.lastIndexOf("/"));
        try {
            // If the folder cannot be created, the error is only printed. Opening the file then
            // fails and fsOutput stays null, so the download still runs but nothing is saved.
            FileUtil.createFolders(strLocalFold);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            fsOutput = new FileOutputStream(strLocalPath);
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(strURL);
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            int downSize = conn.getContentLength();
            // downSize is -1 when the length is unknown (a chunked reply); the buffer grows as it reads.
            ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();
            InputStream inStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesum = 0;
            int byteread = 0;
            // Each chunk is kept in plain form in fileBuffer for the return value. Its encrypted
            // form goes to the file.
            while ((byteread = inStream.read(buffer)) != -1) {
                fileBuffer.write(buffer, 0, byteread);
                if(fsOutput != null)
                {
                    // XMEncryptString receives the whole 1024-byte buffer, but only the first
                    // byteread bytes of its result are written.
                    fsOutput.write(XMEnDecrypt.XMEncryptString(buffer) , 0, byteread);
                }else
                {
                    System.out.println("fsOutput is null");
                }

                bytesum += byteread;
                // Stops as soon as the count reaches the declared length, without waiting for end
                // of stream. When the length is -1 this never matches, so the loop ends only at
                // end of stream.
                if(bytesum == downSize)
                {
                    break;
                }
            }
            if (fsOutput != null)
                fsOutput.close();
            inStream.close();
            conn.disconnect();
            // An empty download returns null rather than "". Non-empty bytes are decoded with the
            // platform default charset.
            if(fileBuffer.size() > 0)
                strOut = new String(fileBuffer.toByteArray());
            return strOut;
        }
        catch(Exception e)
        {
            // On failure the partly written file is closed and deleted, so no cut-off copy is
            // left; the caller gets null.
            if(conn != null)
                conn.disconnect();

            try {
                if (fsOutput != null)
                    fsOutput.close();
                FileUtil.delFile(strLocalPath);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Saves the download unchanged to strLocalPath and returns the same bytes. The connect timeout
     * is 10 s. An empty body gives a zero-length array, while any exception deletes the local file
     * and returns null.
     */
    public byte[] getWebContent(String strURL, String strLocalPath)
    {

        System.out.println("getWebContent: url="+strURL+", local="+strLocalPath);
        FileOutputStream fsOutput = null;
        String strLocalFold = strLocalPath.substring(0,strLocalPath.lastIndexOf("/"));
        try {
            FileUtil.createFolders(strLocalFold);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            fsOutput = new FileOutputStream(strLocalPath);
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(strURL);
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);

            // Bytes are gathered one by one into a list, then copied into an array of exactly the
            // downloaded size.
            ArrayList<Byte> lstBytes = new ArrayList<Byte>();
            InputStream inStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesum = 0;
            int byteread = 0;
            while ((byteread = inStream.read(buffer)) != -1) {
                for(int i=0; i<byteread; i++)
                {
                    lstBytes.add(Byte.valueOf(buffer[i]));
                }
                if(fsOutput != null)
                {
                    fsOutput.write(buffer , 0, byteread);
                }else
                {
                    System.out.println("fsOutput is null");
                }

                bytesum += byteread;
            }
            byte[] fileBuffer = new byte[lstBytes.size()];
            for (int i = 0; i < lstBytes.size(); i++) {
                fileBuffer[i] = lstBytes.get(i).byteValue();
            }

            if (fsOutput != null)
                fsOutput.close();
            inStream.close();
            conn.disconnect();
            return fileBuffer;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(conn != null)
                conn.disconnect();

            try {
                if (fsOutput != null)
                    fsOutput.close();
                FileUtil.delFile(strLocalPath);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Filled by AlbumReturn.parse, which sets name, bIcon, image and category; the other fields
     * keep their default values.
     */
    public class Album{
        public String name;
        public String category;
        public String indexurl;
        public String mini;
        public String image;
        public long addtime;
        /**
         * True when the Type group equals "Fold", ignoring case.
         */
        public boolean bIcon;
    }
    public class AlbumReturn implements Serializable{
        public List mlstAlbums = new ArrayList();
        public int miTotal = 0;
        /**
         * Null or empty content leaves the list and miTotal as they were. Otherwise both are reset
         * and one Album is added per regex match. For example,
         * "<Name>Sea</Name><Type>fold</Type><CoverImg>s.jpg</CoverImg><Category>nature</Category>"
         * gives name "Sea", bIcon true, image "s.jpg" and category "nature".
         */
        public void parse(String strContent, String strRegex)
        {
            if(strContent != null && !strContent.equals(""))
            {
                mlstAlbums.clear();
                miTotal = 0;
                Matcher mc = RegMatchSplit(strContent, strRegex);
                while (mc.find())
                {
                    Album album = new Album();
                    int iGroupNum = mc.groupCount();
                    // Only groups 1 to 4 are read. A regex with fewer groups leaves the later
                    // fields at their defaults, and any extra groups are ignored.
                    for(int iIndex=1; iIndex<=iGroupNum; iIndex++)
                    {
                        switch(iIndex)
                        {
                            case 1:
                            {
                                album.name = mc.group(iIndex);
                                break;
                            }
                            case 2:
                            {
                                album.bIcon = mc.group(iIndex).equalsIgnoreCase("Fold");
                                break;
                            }
                            case 3:
                            {
                                album.image = mc.group(iIndex);
                                break;
                            }
                            case 4:
                            {
                                album.category = mc.group(iIndex);
                                break;
                            }
                            default: break;
                        }
                    }

                    mlstAlbums.add(album);
                    miTotal++;
                }
            }
        }
    }
    /**
     * Returns an unstarted matcher, which the caller advances with find(). MULTILINE affects only
     * ^ and $; without DOTALL, '.' does not cross a line break.
     */
    public Matcher RegMatchSplit(String strContent, String strRegex)
    {
        Pattern pattern = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(strContent);
        return matcher;
    }
    public static final String TAG = "Protocals";
    //XML path maybe from url or sdcard
    public List getCategories(String strWebImgRootURL, boolean bHome)
    {
        // /sdcard is the root when external storage is mounted, otherwise /data. The
        // three-argument getCategories repeats this choice to recognise local paths.
        String strRoot = "/sdcard";
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            strRoot = "/data";
        }

        String strRootURL = strHomeRootURL;
        // The cache folder is root + Constant.WPPARENT + "/home/", or "/favorite/" when bHome is
        // false.
        String strRootFold = strRoot + Constant.WPPARENT + "/" + "home" + "/";
        if (!bHome)
        {
            strRootFold = strRoot + Constant.WPPARENT + "/" + "favorite" + "/";
        }
        return getCategories(strWebImgRootURL, strRootURL, strRootFold);
    }
    public List getCategories(String strWebImgRootURL, String strRootURL, String strRootFold)
    {
        System.out.println("getCategories:url="+strWebImgRootURL+", rooturl="+strRootURL+", strRootFold="+strRootFold);
        List lstReturn = null;
        String IndexFile = "index.xml";
        Boolean bLocal = false;
        String strRoot = "/sdcard";
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            strRoot = "/data";
        }
        String strLocal = null;
        // A "URL" that already contains the local root + Constant.WPPARENT is used directly as the
        // local folder.
        if (strWebImgRootURL.indexOf(strRoot+Constant.WPPARENT) >-1)
        {
            bLocal = true;
            strLocal = strWebImgRootURL;
        }else
        {
            String strRelative = getRelativePath(strWebImgRootURL, strRootURL);
            strLocal = strRootFold+strRelative;
            // A relative part such as "../x/" resolves outside strRootFold and gives an empty
            // list, not null.
            if (!isInsideFolder(strLocal, strRootFold))
            {
                return new ArrayList();
            }
        }
        String strRegex = null;

        String strContent = "";
        byte[] bContent = null;
        // A cached index.xml is used before the network.
        if(FileUtil.fileExist(strLocal+IndexFile))
        {
            bContent = FileUtil.readFile(strLocal+IndexFile);
            bLocal = true;
        }
        // On a cache miss, a trailing '/' is added and the folder is created before downloading.
        // The download saves index.xml there, so the next call reads it from the cache.
        if (bContent == null)
        {
            try {
                if (!strLocal.endsWith("/")) {
                    strLocal = strLocal + "/";
                }
                FileUtil.createFolder(strLocal);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            bContent = getWebContent(strWebImgRootURL+IndexFile, strLocal+IndexFile);
        }
        if (bContent != null)
        {
            System.out.println("xml size="+bContent.length);
            // Cached and downloaded bytes both go through XMDecryptString before being decoded as
            // UTF-8.
            byte[] btBuffers  = XMEnDecrypt.XMDecryptString(bContent);
            try {
                strContent = new String(btBuffers, 0, btBuffers.length, "utf-8");
                System.out.println("strContent="+strContent);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }else
        {
            // Empty content makes parse add nothing, so the caller gets an empty list.
            strContent = "";

            System.out.println("xml size=0");
        }
        // one entry per match: name, type ("Fold" marks a folder), cover image, category
        strRegex = "<Name>(.*?)</Name><Type>(.*?)</Type><CoverImg>(.*?)</CoverImg><Category>(.*?)</Category>";
        AlbumReturn ar = new AlbumReturn();
        ar.parse(strContent, strRegex);
        lstReturn = ar.mlstAlbums;

        return lstReturn;
    }
    private String getRelativePath(String strURL, String strRootURL)
    {
        // strURL must be at least as long as strRootURL, or substring throws.
        return strURL.substring(strRootURL.length());
    }
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Adding the
     * separator stops "/a/home2" from counting as inside "/a/home". An IOException counts as
     * outside.
     */
    private boolean isInsideFolder(String strPath, String strFold)
    {
        try {
            String strBase = new File(strFold).getCanonicalPath();
            String strTarget = new File(strPath).getCanonicalPath();
            String strPrefix = strBase.endsWith(File.separator) ? strBase : strBase + File.separator;
            return strTarget.equals(strBase) || strTarget.startsWith(strPrefix);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Reads only strLocal + "index.xml" and never downloads; a missing file gives an empty list.
     */
    public List getHomeCategories(String strLocal)
    {
        List lstReturn = null;
        String IndexFile = "index.xml";

        String strContent = "";
        byte[] bContent = null;
        if(FileUtil.fileExist(strLocal+IndexFile))
        {
            bContent = FileUtil.readFile(strLocal+IndexFile);
        }

        if (bContent != null)
        {
            byte[] btBuffers  = XMEnDecrypt.XMDecryptString(bContent);
            try {
                strContent = new String(btBuffers, 0, btBuffers.length, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }else
        {
            strContent = "";
        }
        Log.v(TAG, "Content="+strContent);
        String strRegex = "<Name>(.*?)</Name><Type>(.*?)</Type><CoverImg>(.*?)</CoverImg><Category>(.*?)</Category>";
        AlbumReturn ar = new AlbumReturn();
        ar.parse(strContent, strRegex);
        lstReturn = ar.mlstAlbums;
        return lstReturn;
    }

}
