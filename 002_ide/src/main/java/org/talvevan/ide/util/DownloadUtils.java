/*
 * Downloads one file over HTTP into a local file sized in advance, with DownLoadThread workers
 * each fetching a byte range in parallel. A caller builds an instance, which resets the shared
 * counters and sets the target path, then calls executeDownLoad. That method tries the fast URL
 * with one worker and falls back to the server URL with up to four workers when the fast URL is
 * blank or that attempt throws. Nearly all state is static and shared by the workers and by
 * callers that poll for progress: downSize and secondDownSize report bytes and speed, flag records
 * a worker failure, status marks a running attempt and errorInfo holds a readable failure reason.
 * close stops a running download by clearing isGoOn, releasing the latch the caller waits on and
 * shutting down the worker pool.
 */
package org.talvevan.ide.util;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.talvevan.ide.tools.logging.Logging;

public class DownloadUtils {
    /**
     * Set true when an attempt starts and reset to false on the success and failure returns of
     * executeDownLoad; callers poll it through getStatus.
     */
    private static Boolean status = false;
    /**
     * Worker outcome: executeDownLoad sets it to 0 before starting workers, and a worker that
     * throws sets it to 1, which turns the result into false once the latch opens.
     */
    private static int flag;
    private String serverPath;//服务器地址
    private String fasturl;//快速下载url
    /**
     * Static, so workers write to the path of the most recently built instance, and only one
     * download can be tracked at a time.
     */
    private static String localPath;//本地地址
    private static String packageName;
    private static String secondDownSize;
    private static long secondDownLong;
    /**
     * Bytes written so far by all workers together, added to under the DownloadUtils.class lock.
     */
    private static long downSize;
    private static long length;
    /**
     * Counted down once per worker and forced to zero by close, so the await in executeDownLoad
     * returns in both cases.
     */
    private static CountDownLatch latch;
    private static ExecutorService threadPool;
    /**
     * A boxed value read as a primitive, so setIsGoOn must be called before executeDownLoad or any
     * worker reads it; false makes workers stop and executeDownLoad return true at once.
     */
    private static Boolean isGoOn;
    /**
     * Set only when the serverPath attempt throws, so it stays null after a failed fast-URL
     * attempt.
     */
    private static String errorInfo;

    public static String getErrorInfo() {
        return errorInfo;
    }

    public static void setIsGoOn(Boolean isGoOn) {
        DownloadUtils.isGoOn = isGoOn;
    }

    public static Boolean getStatus() {
        return status;
    }

    public static String getSecondDownSize() {
        return secondDownSize;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static long getDownSize() {
        return downSize;
    }

    public static long getLength() {
        return length;
    }

    /**
     * Building an instance resets the shared counters and the target path, so only start a new
     * download once the previous one has finished.
     */
    public DownloadUtils(String fasturl, String url, String fileName, String packageName) {
        this.serverPath = url;
        this.fasturl = fasturl;
        localPath = Const.BASE_ZIP_BATH + fileName;
        DownloadUtils.packageName = packageName;
        downSize = 0L;
        length = 0L;
        // the reason of this download's failure, not of an earlier one
        errorInfo = null;
    }

    /**
     * Returns true when every worker finished without an error, or at once when isGoOn is false.
     * Only an exception on the fast path leads to the serverPath retry in the finally block; a
     * non-200 reply or a worker failure on that path returns false directly.
     */
    public boolean executeDownLoad() {
        if (!isGoOn) {
            return true;
        }
        Boolean reDownload = false;
        try {
            if (StringUtils.isNotBlank(this.fasturl)) {
                status = true;
                flag = 0;
                //http请求请求服务器资源
                URL url = new URL(this.fasturl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // getResponseCode opens the connection, so an unreachable fast URL throws here and
                // sends control to the fallback.
                int code = conn.getResponseCode();
                /**
                 * 200 无错误
                 * 404 url错误
                 */
                if (code == HttpURLConnection.HTTP_OK) {
                    //根据响应获取文件大小
                    length = conn.getContentLengthLong();
                    //创建可读写的文件
                    RandomAccessFile raf = new RandomAccessFile(localPath, "rwd");
                    //设置本地文件长度
                    raf.setLength(length);
                    // The file is sized to the full length and closed; each worker reopens it and
                    // seeks to its own offset, so the ranges can be written in any order.
                    raf.close();
                    //计算每个线程下载文件大小
                    int threadCount = 1;
                    // With one worker the single range covers the whole file: start 0, with the
                    // end set to length below.
                    int threadSize = (int) (length / threadCount);
                    //创建线程计数
                    latch = new CountDownLatch(threadCount);
                    //创建线程池
                    threadPool = Executors.newFixedThreadPool(threadCount);
                    //开启线程下载
                    for (int threadID = 1; threadID <= threadCount; threadID++) {
                        //下载开始位置
                        long startIndex = (threadID - 1) * threadSize;
                        //下载结束位置:如果是最后一个文件，到文件结束位置
                        long endIndex = startIndex + threadSize - 1L;
                        if (threadID == threadCount) {
                            endIndex = length;
                        }
                        threadPool.execute(new DownLoadThread(this.fasturl, threadID, startIndex, endIndex, latch));//通过线程池方式
                    }
                    //让主线程等待分线程执行完
                    latch.await();
                    threadPool.shutdown();
                    if(DownloadUtils.flag == 0){
                        DownloadUtils.status = false;
                        return true;
                    }
                    DownloadUtils.status = false;
                    return false;
                } else {
                    // reDownload is still false here, so the finally block does nothing and
                    // serverPath is not tried.
                    Logging.info(String.format("Invalid network address：%s", this.fasturl));
                    return false;
                }
            }
            // Reached only when fasturl is blank, because every branch inside the if returns or
            // throws.
            reDownload = true;
        } catch (Exception e) {
            // Any exception from the fast attempt, including an interrupted await, switches to
            // serverPath.
            reDownload = true;
        } finally {
            // A return in this block replaces the outcome of the try; the block only runs its body
            // when the try did not already return.
            if (reDownload) {
                status = true;
                flag = 0;
                try {
                    //http请求请求服务器资源
                    URL url = new URL(this.serverPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    int code = conn.getResponseCode();
                    /**
                     * 200 无错误
                     * 404 url错误
                     */
                    if (code == HttpURLConnection.HTTP_OK) {
                        //根据响应获取文件大小
                        length = conn.getContentLengthLong();
                        //创建可读写的文件
                        RandomAccessFile raf = new RandomAccessFile(localPath, "rwd");
                        //设置本地文件长度
                        raf.setLength(length);
                        raf.close();
                        //计算每个线程下载文件大小
                        int threadCount = Runtime.getRuntime().availableProcessors();
                        // The worker count is the processor count capped at 4, e.g. 4 workers on 8
                        // cores and 2 on 2 cores.
                        threadCount = threadCount > 4 ? 4 : threadCount;
                        // Example: a length of 10,000,001 with 4 workers gives a threadSize of
                        // 2,500,000. The ranges are 0-2,499,999, 2,500,000-4,999,999 and
                        // 5,000,000-7,499,999, and the last runs from 7,500,000 to 10,000,001,
                        // taking the remainder left by integer division.
                        int threadSize = (int) (length / threadCount);
                        //创建线程计数
                        latch = new CountDownLatch(threadCount);
                        //创建线程池
                        threadPool = Executors.newFixedThreadPool(threadCount);
                        //创建子现成下载，获取响应资源
                        for (int threadID = 1; threadID <= threadCount; threadID++) {
                            //下载开始位置
                            long startIndex = (threadID - 1) * threadSize;
                            //下载结束位置:如果是最后一个文件，到文件结束位置
                            long endIndex = startIndex + threadSize - 1L;
                            if (threadID == threadCount) {
                                endIndex = length;
                            }
                            threadPool.execute(new DownLoadThread(this.serverPath,
                                    threadID, startIndex, endIndex, latch));//通过线程池方式
                        }
                        //让主线程等待分线程执行完
                        latch.await();
                        threadPool.shutdown();
                        // If a worker set flag to 1, this falls through to the false return after
                        // the catch.
                        if(DownloadUtils.flag == 0){
                            DownloadUtils.status = false;
                            return true;
                        }
                    } else {
                        Logging.info(String.format("Invalid network address：%s", this.serverPath));
                        return false;
                    }
                } catch (Exception e) {
                    // The message test runs first, so a SocketException subclass such as
                    // ConnectException whose message mentions no route is reported as no route
                    // rather than by its type.
                    if (e instanceof SocketException && e.getMessage().contains("No route to host")) {
                        errorInfo = "Network error: No route to host.";
                    } else if (e instanceof UnknownHostException) {
                        errorInfo = "Network error: Unknown host.";
                    } else if (e instanceof ConnectException) {
                        errorInfo = "Network error: Connection refused.";
                    } else if (e instanceof SocketTimeoutException) {
                        errorInfo = "Network error: Timeout occurred.";
                    } else if (e instanceof PortUnreachableException) {
                        errorInfo = "Network error: Port unreachable.";
                    } else if (e instanceof BindException) {
                        errorInfo = "Network error: Bind failed.";
                    } else if (e instanceof ProtocolException) {
                        errorInfo = "Network error: Protocol exception.";
                    } else if (e instanceof ClosedChannelException) {
                        errorInfo = "Network error: Channel closed.";
                    } else if (e instanceof SSLHandshakeException) {
                        errorInfo = "Network error: SSL handshake failed.";
                    } else {
                        errorInfo = "Download failed, please refer to the log for details.";
                    }

                    // A null exception message is logged as a cancelled download.
                    Logging.info(String.format("Sorry, the file download has failed. The file address is: %s. The reason for the failure is: %s. ",
                            this.serverPath, e.getMessage() == null ? "cancel download" : e.getMessage()));
                    Logging.sys(e);
                    status = false;
                    return false;
                }
                status = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Fetches one inclusive byte range with an HTTP Range request and writes it at startIndex in
     * the shared local file, reading the static localPath, isGoOn and downSize.
     */
    public class DownLoadThread implements Runnable {
        private String path;//服务器地址
        private int threadId;//子线程ID
        private long startIndex;
        private long endIndex;
        private CountDownLatch latch;

        DownLoadThread(String path, int threadId, long startIndex, long endIndex, CountDownLatch latch) {
            this.path = path;
            this.threadId = threadId;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.latch = latch;
        }

        @Override
        public void run() {
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                Logging.sys("[LOG] 线程" + this.threadId + "正在下载...");
                //http请求请求服务器资源
                URL url = new URL(this.path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestMethod("GET");
                // HTTP range ends are inclusive, so startIndex-endIndex asks for endIndex -
                // startIndex + 1 bytes.
                conn.setRequestProperty("Range", "bytes=" + this.startIndex + "-" + this.endIndex);
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                int code = conn.getResponseCode();
                //服务器未按Range返回时，从0开始的线程写入完整内容，其他线程不写
                if (code == HttpURLConnection.HTTP_OK && this.startIndex != 0) {
                    // Returning inside the try still runs the finally block, so the latch is
                    // counted down.
                    return;
                }
                //获取响应的流文件
                is = conn.getInputStream();
                raf = new RandomAccessFile(localPath, "rwd");
                raf.seek(this.startIndex);
                byte[] buffer = new byte[1024 * 2];
                int len;
                int count = 0;
                long lastTime = System.currentTimeMillis();
                long lastDownSize = downSize;
                while ((len = is.read(buffer)) != -1) {
                    // Checked after each read; breaking here leaves flag at 0, so a stop through
                    // isGoOn does not by itself mark the download failed.
                    if(!isGoOn){
                        break;
                    }
                    count ++;
                    // The lock keeps concurrent += updates from losing bytes; the class object is
                    // the same monitor for every worker.
                    synchronized (DownloadUtils.class) {
                        downSize += len;
                    }
                    raf.write(buffer, 0, len);
                    long now = System.currentTimeMillis();
                    if(now - lastTime >= 1000){
                        long currentDownSize = downSize;
                        // Speed comes from the shared total, so each worker reports the combined
                        // rate. For example, 3,000,000 bytes in 1,500 ms gives 3,000,000 * 1000 /
                        // 1500 = 2,000,000 bytes per second, which is passed to getSize.
                        secondDownSize = ProjectUtils.getSize((int) ((currentDownSize - lastDownSize) * 1000 / (now - lastTime)));
                        lastDownSize = currentDownSize;
                        lastTime = now;
                        count = 0;
                    }
                }
                is.close();
                raf.close();
            } catch (Exception e) {
                // One failing worker marks the whole download failed; executeDownLoad checks flag
                // after the latch opens.
                DownloadUtils.flag = 1;
                Logging.sys(e);
            } finally {
                IOUtils.closeQuietly(is, Logging::sys);
                IOUtils.closeQuietly(raf, Logging::sys);
                // Counting down here keeps the await in executeDownLoad from waiting forever when
                // a worker fails or returns early.
                latch.countDown();
            }
        }
    }

    /**
     * Needs latch to exist, so executeDownLoad must have reached its download step first. Once it
     * has run, isGoOn stays false, and later calls to executeDownLoad return true at once until
     * setIsGoOn(true) is called.
     */
    public static void close(){
        if(latch.getCount() == 0){
            return;
        }
        isGoOn = false;
        while (latch.getCount() > 0){
            // Releasing the latch fully wakes the waiting executeDownLoad even while workers may
            // still be running.
            latch.countDown();
        }
        // shutdownNow interrupts the workers; any worker still reading also stops at its next
        // isGoOn check.
        threadPool.shutdownNow();
    }
}
