/*
 * Keeps at most one Eclipse progress job per name and lets background work drive it through a
 * ProgressController. getOrCreateProgress hands back the unfinished job of that name or schedules
 * a new one and shows the Progress view. The job's run loop polls every 100 ms, shows the latest
 * sub-task text and, when a Download is registered under the same name, appends the text from
 * Download.getdown(). Finishing or cancelling goes through cleanupProgress, which marks the job
 * finished and removes it and its download from the two static maps. isCompleted reports whether
 * any job is still registered.
 */
package org.talvevan.ide.tools.update;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressService;
import org.talvevan.ide.tools.logging.Logging;

public class ProgressManager {

    /**
     * Both maps are keyed by job name and shared by all callers. A download entry lives only as
     * long as a job with the same key.
     */
    private static final ConcurrentHashMap<String,ProgressJob> progressJobs = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Download> progressDownloads = new ConcurrentHashMap<>();
    /**
     * Guards the two cleanup paths, which can run from the caller's thread and from the job thread
     * via canceling.
     */
    private static final ReentrantLock cleanupLock = new ReentrantLock();
    
    public static ConcurrentHashMap<String, ProgressJob> getProgressjobs() {
        return progressJobs;
    }
    /**
     * Returns true only for a registered, unfinished job, and in that case also brings up the
     * Progress view.
     */
    public static Boolean isExistProgressAndShowView(String name) {
        ProgressJob existingJob = progressJobs.get(name);
        if (existingJob != null && !existingJob.isFinish) {
            showProgressView();
            return true;
        }
        return false;
    }
    
    private static void showProgressView() {
        // asyncExec keeps background callers from blocking. A missing window or page ends up in
        // the catch and is printed to stderr.
        Display.getDefault().asyncExec(() -> {
            try {
                PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow()
                    .getActivePage()
                    .showView("org.eclipse.ui.views.ProgressView");
            } catch (Exception e) {
                System.err.println("Error showing progress view: " + e.getMessage());
            }
        });
    }
    
    public static synchronized ProgressController getOrCreateProgress(String name) {
        // Pruning first makes sure a finished job with the same name is replaced rather than
        // returned.
        cleanupFinishedJobs();        
        ProgressJob existingJob = progressJobs.get(name);
        if (existingJob != null && !existingJob.isFinish) {
            return new ProgressController(existingJob);
        }
        ProgressJob newJob = new ProgressJob(name);        
        progressJobs.put(name, newJob);
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        Display.getDefault().asyncExec(() -> {
            progressService.showInDialog(null, newJob);
        });
        // Scheduling starts the run loop. updateSubTask calls made before it runs are kept in
        // subTask and shown on the first iteration.
        newJob.schedule();

        showProgressView();
        return new ProgressController(newJob);
    }
    
    public static void setDownload(String name,Download downloader) {
        progressDownloads.put(name, downloader);
    }
    private static void cleanupFinishedJobs() {
        cleanupLock.lock();
        try {
            progressJobs.entrySet().removeIf(entry -> 
                entry.getValue() == null || entry.getValue().isFinish);            
            // A download registered before its job exists is dropped here, so setDownload has to
            // be called after getOrCreateProgress for that name.
            progressDownloads.entrySet().removeIf(entry -> 
                !progressJobs.containsKey(entry.getKey()));
        } finally {
            cleanupLock.unlock();
        }
    }
    /**
     * This can be called for a name with nothing registered. cleanup() sets isFinish, so the job's
     * loop exits within about 100 ms, and only a download that has not ended is cancelled.
     */
    public static synchronized void cleanupProgress(String name) {
        cleanupLock.lock();
        try {
            ProgressJob job = progressJobs.get(name);
            if (job != null) {
                job.cleanup();
            }
            progressJobs.remove(name);
            Download download = progressDownloads.get(name);
            if (download != null) {
                if (!download.isEnd()) {
                    download.cancelDownload();
                }                
            }
            progressDownloads.remove(name);            
        } finally {
            cleanupLock.unlock();
        }
    }
    
    public static Boolean isCompleted() {
        if(progressJobs.size()>0) {
            return false;
        }else {
            return true;
        }        
    }
    /**
     * The isFinish and isCancel flags end the run loop. They are set by the controller, by
     * canceling and by cleanup.
     */
    public static class ProgressJob extends Job {
        private IProgressMonitor monitor;
        private String subTask;
        private String currentSubTask;
        private volatile Boolean isFinish = false;
        private volatile Boolean isCancel = false;
        private String name;

        public ProgressJob(String name) {
            super(name);
            this.name=name;
            setUser(true);
            setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            this.monitor = monitor;
            // UNKNOWN total work gives an indeterminate bar; progress is only shown as sub-task
            // text.
            monitor.beginTask("", IProgressMonitor.UNKNOWN);            
            synchronized (this) {
                while (!isFinish && !isCancel) {
                    // The download text is appended without a separator: for currentSubTask "M"
                    // and text "T" the monitor shows "MT". This refresh repeats on every iteration
                    // while a download is registered.
                    if (StringUtils.isNotBlank(currentSubTask)) {
                        Download download = progressDownloads.get(name);
                        if (download != null) {
                            String mes = Download.getdown();
                            if (StringUtils.isNotBlank(mes)) {
                                monitor.subTask(currentSubTask+mes);
                            }
                        }
                    }    
                    // A new message is shown only when it differs from the one on screen. The
                    // download suffix is added from the next iteration on.
                    if (subTask != null && !subTask.equals(currentSubTask)) {
                        monitor.subTask(subTask);
                        currentSubTask = subTask;
                    }
                    try {
                        // wait releases the lock for 100 ms, which sets the polling interval of
                        // the loop.
                        wait(100);
                    } catch (InterruptedException e) {
                        // After an interrupt the error is logged and the loop keeps going until a
                        // flag is set.
                        Logging.logError("Exception occurred", e, "");

                    }
                }
            }            
            monitor.done();
            cleanup();            
            // A job ended by finish() reports OK; only a cancelled monitor yields CANCEL_STATUS.
            return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
        }        
        @Override
        protected void canceling() {
            super.cancel();
            isCancel = true;
            cleanupProgress(name);
        }

        public void updateSubTask(String message) {
            this.subTask = message;
        }

        public void cleanup() {
            monitor = null;
            subTask = null;
            isFinish = true;
        }
    }

    public static class ProgressController {
        private final ProgressJob job;

        public ProgressController(ProgressJob job) {
            this.job = job;
            // Sets the same property the job constructor sets, so jobs handed back for reuse carry
            // it as well.
            job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, true);
        }

        public void updateSubTask(String message) {
            if (job != null && !job.isFinish) {
                job.updateSubTask(message);
            }
        }

        public void cancel() {
            if (job != null && !job.isFinish) {
                // job.cancel() also reaches canceling(), which calls cleanupProgress; the second
                // call below then finds nothing and does no harm.
                job.cancel();
                cleanupProgress(job.getName());
            }
        }

        public boolean isDone() {
            return job == null || job.isFinish;
        }

        public void finish() {
            if (job != null && !job.isFinish) {
                // isFinish is set before cleanup, so the run loop exits and returns OK_STATUS.
                job.isFinish=true;
                cleanupProgress(job.getName());
            }
        }
    }
}
