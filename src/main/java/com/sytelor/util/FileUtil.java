/*
 * Static helpers for files on disk: creating a folder with its parents, reading a whole file into
 * bytes, deleting, renaming over an existing file, and joining part files in order into one
 * destination. Filecombine creates the destination's folder first, copies each part through one 8
 * KB buffer, and deletes the parts only after every copy succeeded and the output was closed.
 */
package com.sytelor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * 文件操作公用静态函数
 */
public class FileUtil {

    //文件夹不存在时创建(含上级文件夹)
    public static void folderExistOrCreate(String strFold) {
        File fold = new File(strFold);
        if (!fold.exists()) {
            fold.mkdirs();
        }
    }

    public static void createFolders(String strFold) {
        folderExistOrCreate(strFold);
    }

    public static void createFolder(String strFold) {
        folderExistOrCreate(strFold);
    }

    public static boolean fileExist(String strFile) {
        return new File(strFile).exists();
    }

    //读取整个文件,读不到时返回null
    public static byte[] readFile(String strFile) {
        File file = new File(strFile);
        // The array is sized from the length before opening; if the file ends early, read gives -1
        // and null is returned, not a partly filled array. A missing file has length 0, but
        // opening it throws, so the result is also null.
        byte[] bContent = new byte[(int) file.length()];
        try {
            InputStream in = new FileInputStream(file);
            try {
                int iRead = 0;
                while (iRead < bContent.length) {
                    int n = in.read(bContent, iRead, bContent.length - iRead);
                    if (n == -1) {
                        return null;
                    }
                    iRead += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return bContent;
    }

    public static boolean delFile(String strFile) {
        return new File(strFile).delete();
    }

    public static boolean fileRename(String strSrc, String strDes) {
        File des = new File(strDes);
        // The target is deleted first, and its result ignored, so an existing file does not block
        // renameTo on platforms where it will not overwrite.
        des.delete();
        return new File(strSrc).renameTo(des);
    }

    //按顺序合并各线程下载的临时文件,合并后删除临时文件
    public static void Filecombine(File[] fList, String strDesFile) {
        byte[] buffer = new byte[8192];
        folderExistOrCreate(new File(strDesFile).getParent());
        try {
            OutputStream out = new FileOutputStream(strDesFile);
            try {
                for (File part : fList) {
                    InputStream in = new FileInputStream(part);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
            // Reached only when every copy and close succeeded; an IOException skips this loop, so
            // the parts stay on disk.
            for (File part : fList) {
                part.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
