/*
 * Starts a MultiDownloadNew thread for the URL and file given as arguments, prints its percent and
 * speed every half second, then prints the finished file's formatted size.
 */
import com.sytelor.util.MultiDownloadNew;
import com.sytelor.util.OtherUtil;

import java.io.File;

/** Downloads URL into FILE in parallel parts: java -cp target/classes examples/DownloadExample.java URL FILE */
public class DownloadExample {
    public static void main(String[] args) throws InterruptedException {
        MultiDownloadNew download = new MultiDownloadNew(args[0], args[1]);
        download.start();
        // isAlive ends the loop if the thread stops short of 100 percent.
        while (download.getPercntInt() < 100 && download.isAlive()) {
            Thread.sleep(500);
            System.out.println(download.getPercntInt() + "% " + download.getSpeed());
        }
        System.out.println(args[1] + ": " + OtherUtil.FormatFileSize(new File(args[1]).length()));
    }
}
