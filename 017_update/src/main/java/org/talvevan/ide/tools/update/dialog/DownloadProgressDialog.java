/*
 * A single progress dialog for an update that first downloads and then installs, with an
 * indeterminate bar, a details line and one Cancel button. getInstance builds a new dialog only
 * when none exists or its shell is gone, and records in isNew whether the caller got a fresh one.
 * open starts a background job that appears in the Progress view and polls every 500 ms until the
 * dialog is cancelled. updateDownloadMessage enables Cancel and starts a thread that appends
 * download progress text to the details. updateInstallMessage disables Cancel, which makes close
 * refuse and makes the job undo outside cancel requests. Closing or minimising the window only
 * hides it, and open or the Progress view action shows it again.
 */
package org.talvevan.ide.tools.update.dialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.progress.IProgressConstants;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.update.Download;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.UnzipUtils;

public class DownloadProgressDialog extends ProgressMonitorDialog {
    /**
     * Shared by all callers. It is replaced whenever its shell is null or disposed.
     */
    private static DownloadProgressDialog instance;
    private String downloadDetails;
    private Label progressLabel;
    private ProgressBar progressBar;
    private Label detailsLabel;
    private Shell shell;
    private Download downloader;
    private Button button;
    private volatile boolean isCancelled = false;
    private boolean buttonEnabled = true;
    public static Boolean isNew = true;
    private MessageBox dialog;
    private TrayItem trayItem;
    Job downloadJob;
    IProgressMonitor monitor;

    public static Boolean getIsNew() {
        return isNew;
    }
    public static void setIsNew(Boolean isNew) {
        DownloadProgressDialog.isNew = isNew;
    }
    /**
     * On reuse, the downloadDetails and downloader arguments are ignored and the existing instance
     * keeps its own. Before open the shell is still null, so two calls made before opening each
     * build a new dialog.
     */
    public static synchronized DownloadProgressDialog getInstance(Shell parentShell, String downloadDetails,
            Download downloader) {
        if (instance == null || instance.getShell()==null || instance.getShell().isDisposed()) {
            instance = new DownloadProgressDialog(parentShell, downloadDetails, downloader);
            isNew = true;
        } else {
            isNew = false;
        }       
        return instance;
    }
    private void reset(String downloadDetails, Download downloader) {
        this.downloadDetails = downloadDetails;
        this.downloader = downloader;
        this.isCancelled = false;
        this.buttonEnabled = true;
        this.progressLabel.setText("");
    }
    private DownloadProgressDialog(Shell parentShell, String downloadDetails, Download downloader) {
        super(parentShell);
        this.downloadDetails = downloadDetails;
        this.downloader = downloader;
        this.trayItem = null;
        setShellStyle(SWT.DIALOG_TRIM);   //title and close, no min/max
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        this.shell = newShell;
        newShell.setText("Progress Information");
        newShell.setSize(900, 250);

        // Closing the window only hides it
        newShell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                // Vetoing the close keeps the shell alive, so a later open() or the Progress view
                // action can show it again.
                e.doit = false;
                if(DownloadProgressDialog.this.shell != null && !DownloadProgressDialog.this.shell.isDisposed()) {
                    DownloadProgressDialog.this.shell.setVisible(false);
                }
            }
        });
    }
    @Override
    public int open() {
        // A live but hidden shell is only reshown and 0 is returned, so no second job is started.
        // The job starts only on the first open.
        if(shell != null && !shell.isDisposed()) {
                shell.setVisible(true);
                shell.forceActive();
            return 0;
        }        
       startDownloadTask(); 
       return super.open();
    }
    @Override
    protected void constrainShellSize() {
        super.constrainShellSize();
        // Centering runs after the inherited size calculation so the final size of the shell is
        // used.
        ProjectUtils.centerByParentShell(this.getShell());
    }
    @Override
    public boolean close() {
        // The buttonEnabled flag is the gate. While updateInstallMessage has cleared it,
        // close shows a notice and returns false.
        if(buttonEnabled) {
            cleanup();
            return super.close();
        }else {
            MessageBox dialog = new MessageBox(shell, SWT.OK);
            dialog.setText(Const.resource.getString("Tips"));
            dialog.setMessage("11Installation in progress, please be patient.");
            dialog.open();
            return false;
        } 
       
    }
    /**
     * Cancelling the job makes its monitor report cancelled, and with buttonEnabled true the loop
     * returns CANCEL_STATUS.
     */
    private void cleanup() {
        if (downloadJob != null) {
            downloadJob.cancel();
            downloadJob = null;
        }
        if(monitor != null) {
            monitor=null;
        }
		if(downloader != null) {
            downloader = null;
        } 
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft=10;
        layout.marginRight=10;
        layout.marginTop=10;
        container.setLayout(layout);
        
        progressLabel = new Label(container, SWT.NONE);
        progressLabel.setText("Download updates in progress, Please wait...");
        progressLabel.setLayoutData(
            new GridData(SWT.LEFT, SWT.NONE, true, false, 1, 1));
            
        // INDETERMINATE means the bar never shows a percentage; progress appears only as text.
        progressBar = new ProgressBar(container, SWT.HORIZONTAL | SWT.INDETERMINATE);
        progressBar.setLayoutData(
            new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
        
        detailsLabel = new Label(container, SWT.NONE);
        detailsLabel.setText("Details: " + downloadDetails);
        detailsLabel.setLayoutData(
            new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
        // Minimising hides the shell instead of iconifying it. JobDoubleClickListener or a later
        // open() brings it back.
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellIconified(ShellEvent e) {
                DownloadProgressDialog.this.shell.setVisible(false);
            }
        });
        return container;
    }
  
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
       button = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
       cancel = button;
    }
    @Override
    protected void buttonPressed(int buttonId) {
        Logging.logInfo("[LOG] "+buttonId, "");
        super.buttonPressed(buttonId);
    }
    @Override
    protected void cancelPressed() {
        try {
            // The flag is set first so the job loop stops on its next check. super.cancelPressed
            // runs in finally, so the dialog's own cancel handling happens even if one of the
            // cancel calls throws.
            isCancelled = true;
            downloader.cancelDownload();  
            UnzipUtils.cancelAllOperations();

            if(downloadJob != null) {
                downloadJob.cancel();
            }  
        } catch (Exception e) {
            Logging.sys(e);
        } finally {
            super.cancelPressed();
        }
    }
    
    /**
     * Runs on the UI thread, re-enables Cancel and mirrors the text to the job monitor if the job
     * has started. Each call starts another polling thread that runs until Download.getdown()
     * returns "1".
     */
    public void updateDownloadMessage(String message) {
        Display.getDefault().asyncExec(() -> {
            if (!detailsLabel.isDisposed()) {
                detailsLabel.setText(message);                  
                button.setEnabled(true);
                buttonEnabled = true;
                if(monitor != null) {
                    monitor.subTask(message);
                }
                // Poll the download status: "1" means finished, "0" means no progress text
                new Thread(() -> {
                    boolean status = true;
                    while (status) {
                        String mes = Download.getdown();
                        if("1".equals(mes)) {
                            status = false;
                        }else if("0".equals(mes)) {
                            
                        }else {
                            // The polling thread is not the UI thread, so the label update is
                            // posted. For message "M" and text "T" the label shows "M(T)".
                            Display.getDefault().asyncExec(() -> {
                                if (!detailsLabel.isDisposed()) {
                                    detailsLabel.setText(message+"("+mes+")");
                                }
                            });
                        }                        
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Logging.logError("Exception occurred", e, "");
                        }
                    }
                }).start();
           
            }
        });
    }
    public void startDownloadTask() {
        // The job does no download work itself. It exists so the update shows in the Progress
        // view, and its monitor is kept in a field so the update methods can set sub-task text.
        downloadJob = new Job("Updating...") {
            @Override
            protected IStatus run(IProgressMonitor jobMonitor) {
                monitor=jobMonitor;
                DownloadProgressDialog.this.monitor.beginTask("", IProgressMonitor.UNKNOWN);  
                try {
                    while (!isCancelled()) {
                        // A cancel from outside the dialog arrives as a cancelled monitor. During
                        // installation it is undone and a notice is shown. Because dialog stays
                        // set after the first notice, later cancels are reverted without a
                        // message.
                        if(jobMonitor.isCanceled()) {
                            jobMonitor.setCanceled(false);
                            if(!buttonEnabled) {
                                Display.getDefault().syncExec(()->{
                                    if(dialog == null) {
                                        dialog = new MessageBox(shell, SWT.OK);
                                        dialog.setText(Const.resource.getString("Tips"));
                                        dialog.setMessage("11Installation in progress, please be patient.");
                                        dialog.open();
                                    }                           
                                 });
                                continue;
                            }else{
                                return Status.CANCEL_STATUS;
                            }
                        }
                        // An interrupt during this sleep ends the job with CANCEL_STATUS; done()
                        // runs in every case.
                        Thread.sleep(500);                       
                    }
                } catch (InterruptedException e) {
                    return Status.CANCEL_STATUS;
                    
                } finally {
                    jobMonitor.done();                 
                }
                return Status.OK_STATUS;
            }
        };
        downloadJob.setUser(true);
        downloadJob.setPriority(Job.LONG);
        downloadJob.schedule();
    }
    
    /**
     * Disabling Cancel here is what makes close() refuse and the job loop revert cancels until
     * updateDownloadMessage or disponse enables it again.
     */
    public void updateInstallMessage(String message) {
        Display.getDefault().asyncExec(() -> {
            if (!detailsLabel.isDisposed()) {
                detailsLabel.setText(message);
                button.setEnabled(false);
                buttonEnabled = false;
                if(monitor != null) {
                    monitor.subTask(message);
                }
            }
        });
    }
    public class JobDoubleClickListener {
        /**
         * KEEP_PROPERTY keeps the job's entry in the Progress view after it ends. ACTION_PROPERTY
         * gives the view an action that reshows the hidden shell of the enclosing dialog. The
         * dialog argument is only checked for null.
         */
        public void addDoubleClickListener(Job job,DownloadProgressDialog dialog) {
            job.setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.TRUE);
            job.setProperty(IProgressConstants.ACTION_PROPERTY, new Action() {
                @Override
                public void run() {
                Display.getDefault().asyncExec(() -> {
                    if (dialog != null && shell != null && !shell.isDisposed()) {
                        shell.setVisible(true);
                        shell.forceActive();
                    }
                });
            }});
        }
    }
    /**
     * Re-enabling the button first lets cancelPressed proceed as a normal cancel. The final call
     * uses the inherited close, which skips this class's override and its cleanup.
     */
    public void disponse() {
        button.setEnabled(true);
        buttonEnabled = true;
        cancelPressed();
        if(downloadJob != null) {
            downloadJob.cancel();       
        }
        super.close();
    }
    public boolean isCancelled() {
        return isCancelled;
    }
}
