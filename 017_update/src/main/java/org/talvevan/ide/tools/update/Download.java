/*
 * Downloads one URL to a local file on a single-thread background executor and exposes progress,
 * completion, cancellation and a blocking wait. startDownload first sends a HEAD request to learn
 * the content length. It then streams the body through an 8 KB direct buffer into an asynchronous
 * file channel, waiting for each write to finish. The byte counter and the total size are static,
 * so all instances share them, and getdown and isEnd reflect whichever download was started most
 * recently. The two channel fields are closed by the task's finally block and also by
 * cancelDownload.
 */
package org.talvevan.ide.tools.update;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.talvevan.ide.tools.logging.Logging;

public class Download {
    private final ExecutorService executor;
    /**
     * Null until startDownload runs, and awaitCompletion dereferences it, so startDownload must be
     * called first.
     */
    private Future<Long> downloadFuture;
    /**
     * Opened inside the task and closed by closeResources, which may run on the worker thread or
     * on the thread that calls cancelDownload.
     */
    private AsynchronousFileChannel fileChannel;
    private ReadableByteChannel networkChannel;
    
    // 下载URL和目标路径
    private final String url;
    private final String path;
    
    // 总下载字节数
    private static final AtomicLong downloadedBytes = new AtomicLong(0);
    // 总文件大小（-1表示未知）
    private static volatile long totalFileSize = -1;
    // 取消标志
    private volatile boolean isCancelled = false;
    // 取消锁对象
    private final ReentrantLock cancelLock = new ReentrantLock();

    /**
     * 构造函数
     * @param url  下载的URL
     * @param path 保存的本地路径
     */
    public Download(String url, String path) {
        this.url = url;
        this.path = path;
        // 使用单线程执行器（确保下载顺序）
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取执行器服务
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * 检查下载是否被取消
     */
    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * 检查下载是否完成
     */
    public boolean isEnd() {
        // With a known size the download counts as done only when the counter equals it exactly,
        // so 4096 of 10000 gives false. With an unknown size (-1 or 0) it counts as done once the
        // task future finishes, or right away if no download was ever started.
        long count = downloadedBytes.get();
        if (totalFileSize > 0 && count != totalFileSize) {
            return false;
        }
        if (totalFileSize <= 0 && downloadFuture != null && !downloadFuture.isDone()) {
            return false;
        }
        return true;
    }

    /**
     * 启动下载任务
     */
    public void startDownload() {
        // 重置下载进度
        downloadedBytes.set(0);
        totalFileSize = -1;
        isCancelled = false;

        // The lambda returns values and throws checked exceptions, so it is submitted as a
        // Callable. Any exception it rethrows reaches awaitCompletion wrapped in an
        // ExecutionException.
        downloadFuture = executor.submit(() -> {
            Path targetPath = Paths.get(path);
            try {
                // 1. 获取文件总大小
                URL downloadUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setRequestMethod("HEAD");
                
                // 获取文件大小（单位：字节）
                totalFileSize = conn.getContentLengthLong();
                conn.disconnect(); // 关闭临时连接

                // 2. 打开网络通道和文件通道
                Files.createDirectories(targetPath.getParent());
                // A second connection fetches the body, since the HEAD connection above only
                // supplied the size.
                networkChannel = Channels.newChannel(new URL(url).openStream());
                fileChannel = AsynchronousFileChannel.open(
                        targetPath,
                        StandardOpenOption.WRITE,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING
                );

                // 3. 使用直接缓冲区提高I/O性能
                ByteBuffer buffer = ByteBuffer.allocateDirect(8192); // 8KB直接缓冲区
                long position = 0;

                // 4. 直接流式下载（无需分块）
                while (networkChannel.read(buffer) != -1) {
                    // 检查取消标志
                    if (isCancelled) {
                        // Thrown into the catch below, which sees isCancelled set and returns -1
                        // instead of rethrowing.
                        throw new InterruptedException("Download cancelled by user");
                    }

                    // flip sets the limit to the number of bytes just read and the position to 0,
                    // so the write and the counters below cover exactly that chunk.
                    buffer.flip();
                    
                    // 异步写入文件
                    Future<Integer> writeFuture = fileChannel.write(buffer, position);
                    // Waiting here keeps only one write in flight, so the single buffer is never
                    // cleared while the channel is still reading from it.
                    writeFuture.get(); // 等待写入完成
                    
                    // For example, a read of 8192 bytes moves position from 0 to 8192 and adds
                    // 8192 to the shared counter.
                    position += buffer.limit();
                    downloadedBytes.addAndGet(buffer.limit()); // 原子更新进度
                    buffer.clear(); // 这对下一轮循环很重要
                }
                
                return downloadedBytes.get();
                
            } catch (Exception e) {
                // Any failure that happens after cancelDownload is reported as -1 rather than as
                // an exception. This includes errors raised because cancelDownload closed the
                // channels or interrupted the thread.
                if (isCancelled) {
                    // 如果是取消操作，返回-1表示取消
                    return -1L;
                }
                throw e; // 重新抛出其他异常
            } finally {
                // Runs on success, failure and cancellation alike. Closing a channel that is
                // already closed has no effect, so the extra close from cancelDownload does no
                // harm.
                closeResources(); // 确保资源关闭
            }
        });
    }

    /**
     * 获取下载进度信息
     * @return 格式化的进度字符串，如 "(10MB/50MB)"
     */
    public static String getdown() {
        long count = downloadedBytes.get();

        // 如果总大小未知，只显示已下载部分
        if (totalFileSize <= 0) {
            // With the size unknown and 5000 bytes read, this returns "(4.9KB/?)".
            return "(" + formatSize(count) + "/?)";
        }

        // 显示格式：(已下载2MB/总大小10MB)
        return "(" + formatSize(count) + "/" + formatSize(totalFileSize) + ")";
    }

    /**
     * 格式化字节大小为易读格式
     * @param bytes 字节数
     * @return 格式化后的字符串，如 "2.5MB"
     */
    private static String formatSize(long bytes) {
        // The thresholds are powers of 1024: 1023 gives "1023B", 1536 gives "1.5KB" and 1048576
        // gives "1.0MB". String.format uses the default locale, so the decimal mark may be a
        // comma.
        if (bytes < 1024) return bytes + "B";
        
        if (bytes < 1048576) {
            // KB级别
            return String.format("%.1fKB", bytes / 1024.0);
        } else if (bytes < 1073741824) {
            // MB级别
            return String.format("%.1fMB", bytes / 1048576.0);
        } else {
            // GB级别
            return String.format("%.1fGB", bytes / 1073741824.0);
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // The lock together with the flag check makes cancellation run at most once, even when
        // several threads call it at the same time; later calls return at once.
        cancelLock.lock();
        try {
            if (isCancelled) {
                return; // 已经取消过了
            }
            
            isCancelled = true;
            
            // 取消异步任务
            if (downloadFuture != null) {
                // cancel(true) interrupts the worker thread. After this, the future's get reports
                // the cancellation instead of the task's return value.
                downloadFuture.cancel(true);
            }
            
            // 尝试删除不完整的文件
            try {
                // A deletion failure is only printed to standard error, and the method still goes
                // on to close the channels.
                Files.deleteIfExists(Paths.get(path));
            } catch (IOException e) {
                System.err.println("Failed to delete cancelled download file: " + e.getMessage());
            }
            
            // 关闭资源
            closeResources();
        } finally {
            cancelLock.unlock();
        }
    }
    
    /**
     * 阻塞等待下载完成
     * @return 下载的字节数
     * @throws InterruptedException 线程中断
     * @throws ExecutionException 执行异常
     * @throws TimeoutException 超时异常
     */
    public long awaitCompletion(long timeout, TimeUnit unit) 
            throws InterruptedException, ExecutionException, TimeoutException {
        // Blocks for at most the given timeout; a TimeoutException leaves the download running.
        return downloadFuture.get(timeout, unit);
    }
    
    /**
     * 关闭所有资源
     */
    private void closeResources() {
        try {
            if (networkChannel != null) {
                networkChannel.close();
            }
            if (fileChannel != null) {
                fileChannel.close();
            }
        } catch (IOException e) {
            Logging.logError("Exception occurred", e, "");
		}
    }
    
    @Override
    protected void finalize() throws Throwable {
        // shutdownNow interrupts the executor's thread if a download is still running when the
        // object is finalized.
        executor.shutdownNow();
        super.finalize();
    }
    
    /**
     * 从URL中提取文件名
     * @param url 下载链接
     * @return 文件名，如果无法提取则返回空字符串
     */
    public static String getFileNameFromURL(String url) {
        try {
            // 创建URL对象解析链接
            URL urlObj = new URL(url);
            
            // 获取URL路径部分
            String path = urlObj.getPath();
            
            // 提取最后一个'/'后面的部分作为文件名
            int lastSlashIndex = path.lastIndexOf('/');
            if (lastSlashIndex == -1 || lastSlashIndex == path.length() - 1) {
                return "";
            }
            
            // 提取文件名并去除查询参数
            String fileNameWithQuery = path.substring(lastSlashIndex + 1);
            int queryStartIndex = fileNameWithQuery.indexOf('?');
            
            if (queryStartIndex == -1) {
                return fileNameWithQuery;
            } else {
                return fileNameWithQuery.substring(0, queryStartIndex);
            }
        } catch (Exception e) {
            // Malformed URLs end up here and also yield an empty string.
            Logging.logError("Exception occurred", e, "");
			return "";
        }
    }
}
