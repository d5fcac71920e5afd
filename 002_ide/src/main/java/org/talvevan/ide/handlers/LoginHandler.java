package org.talvevan.ide.handlers;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.pack.source.repository.Message;
import org.talvevan.ide.pack.source.repository.MessageData;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.util.ProjectUtils;

/**
 * Check if you are logged in
 *
 */
public class LoginHandler {

	// Login object, many places need to make judgments
	static Message message = new Message();
	static Shell shell;
	static Text text;
	// Seven days
	private static Long EFFECTIVE_TIME = 1000L * 60 * 60 * 24 * 7;

	/**
	 * Poll state: 0 means the user closed the dialog (the next tick stops and resets it to 1), -1
	 * means login succeeded or the poll limit was reached, and a positive value counts the polls.
	 */
	static int i = 1;

	/**
	 * Poll interval in milliseconds.
	 */
	static int time = 2000;

	static Display display = Display.getDefault();

	static String sid;

	private static Runnable r;

	private static Shell comboShell;

	private static Button certifiedButton;

	/**
	 * Opens a QR code dialog for a random session id and polls the server every 2 s. Polling ends
	 * when login returns data, when the user closes the dialog, or when the poll limit is reached.
	 */
	public static void isLoginSuccess(Combo combo) {
		// Open the QR code, refresh the login status, update the drop-down menu option

		// The father of the child container of the shell
		comboShell = combo.getShell();
		// Obtain id for login
		sid = "";
		// Builds nine decimal digits, and a leading zero is possible, for example "042917385".
		for (int i = 0; i < 9; i++) {
			sid += new SecureRandom().nextInt(10);
		}

		getLoginShell(sid);

		r = new Runnable() {
			public void run() {
				// Click the QR code window to close again. At this time, i=0
				if (i == 0) {
					i = 1;
					return;
				}
				message = isLogin(sid);
				// Successfully logged in
				if (!(message == null) && !CollectionUtils.isEmpty(message.getData())) {
					// Remove related options
					combo.removeAll();
					// Add related items of drop-down menu
					for (MessageData data : message.getData()) {
						combo.add(data.getOwner());
					}
					// Login successful
					text.setText("Login succeeded!");
					// Cached login objects
					try {
						ProjectUtils.writeObject(message, Const.LOGIN_DATA);
					} catch (IOException e) {
						LogsUtil.sys(e);
					}

					// Setting -1 makes the dispose listener reset i to 1 instead of 0, so the next
					// login starts fresh.
					i = -1;
					sid = null;
					shell.dispose();
					return;
				}
				// 600 s, disposed
				if (i > 0 && i < 300) {
					if (!(message == null) && message.getStatus() == -1
							&& (certifiedButton == null || certifiedButton.isDisposed())) {
						text.setText(Const.resource.getString("Developer_Certified"));

						Button button = new Button(shell, SWT.CENTER);
						certifiedButton = button;
						button.setText("Certified developer");
						button.setBounds(265, 180, 170, 35);
						button.addMouseListener(new MouseListener() {
							
							@Override
							public void mouseUp(MouseEvent e) {
							}
							
							@Override
							public void mouseDown(MouseEvent e) {
								Program.launch(Const.resource.getString("Ide_Developer_Url"));
							}
							
							@Override
							public void mouseDoubleClick(MouseEvent e) {
							}
						});
						
					}
					display.timerExec(time, this);
				} else {
					// Poll limit reached: -1 lets the dispose listener reset i to 1
					i = -1;
					return;
				}
				i++;
			}
		};
		display.timerExec(time, r);
	}

	/**
	 * Modal dialog over the combo's shell. Its dispose listener records whether it closed after a
	 * successful login or by the user.
	 */
	public static void getLoginShell(String id) {
		// Create dialog box
		shell = new Shell(comboShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(Const.resource.getString("Please_Logging"));
		shell.setSize(500, 300);
		// Center display
		ProjectUtils.centerByParentShell(shell);
		shell.open();
		try {
			// Get QR Code
			Image image = getQrCode(200, 200, id);
			text = new Text(shell, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
			text.setEnabled(false);
			// If the QR image could not be fetched, an error text is shown instead, and polling
			// still runs.
			if (image == null) {
				text.setText(Const.resource.getString("Qr_Abnormal"));
			} else {
				// Scales the fetched image onto a 200x200 image with antialiasing and high
				// interpolation.
				final Image newImage = new Image(shell.getDisplay(), 200, 200);
				GC gc = new GC(newImage);
				gc.setAntialias(SWT.ON);
				gc.setInterpolation(SWT.HIGH);
				gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0,
						newImage.getBounds().width, newImage.getBounds().height);
				gc.dispose();
				image.dispose();

				Composite com = new Composite(shell, SWT.NONE);
				com.setBounds(30, 30, 200, 200);
				com.setBackgroundImage(newImage);
				com.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						newImage.dispose();
					}
				});
				text.setText(Const.resource.getString("Wechat_Scanning"));
			}
			text.setBounds(250, 50, 200, 120);
			// Background
			text.setBackground(shell.getBackground());
			shell.layout();
		} catch (Exception e1) {
			LogsUtil.sys(e1);
		}

		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (i == -1) {
					i = 1;
				} else {
					i = 0;
				}
			}
		});
	}

	/**
	 * Get QR Code
	 * 
	 * @param x
	 * @param y
	 * @param id
	 * @return
	 */
	public static Image getQrCode(int x, int y, String id) {

		// Returns null on a non-200 response or on any exception.
		try {
			// Request address
			URL url = new URL(Const.resource.getString("Qc_Code_Url") + "?sid=" + id);
			// output
			LogsUtil.info(Const.resource.getString("Qc_Code_Url"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream is = conn.getInputStream();
				try {
					ImageData imageData = new ImageData(is);
					Image image2 = new Image(display, imageData);
					return image2;
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}

		} catch (Exception e) {
			LogsUtil.sys(e);
			return null;
		}

	}

	/**
	 * Returns null on a non-200 response or on any error. The poller treats null as "not logged in
	 * yet".
	 */
	public static Message isLogin(String id) {
		try {
			HttpGet request = new HttpGet(Const.resource.getString("Login_Check_Url") + "?sid=" + id);
			CloseableHttpClient client = HttpClients.createDefault();
			try {
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					// Obtain return results
					String result = EntityUtils.toString(response.getEntity());
					// output
					LogsUtil.info(result);
					return JSON.parseObject(result, Message.class);
				}
				LogsUtil.info("The URL interface call failed: " + Const.resource.getString("Login_Check_Url"));
				return null;
			} finally {
				client.close();
			}
		} catch (Exception e) {
			LogsUtil.sys(e);
			return null;
		}
	}

	/**
	 * Returns the cached login only if the file exists, is under seven days old (604,800,000 ms)
	 * and has status 1. Any read failure yields null.
	 */
	public static Message check() {
		try {
			File file = new File(Const.LOGIN_DATA);
			if (!file.exists()) {
				return null;
			}
			// Time difference between last modification. If it exceeds seven days, stop using the previous login information
			if (System.currentTimeMillis() - file.lastModified() > EFFECTIVE_TIME) {
				return null;
			}
			FileInputStream in = new FileInputStream(file);
			ObjectInputStream objread = new ObjectInputStream(in);
			Message message = (Message) objread.readObject();
			objread.close();
			// Login status 1
			if (message.getStatus() != 1) {
				return null;
			}
			return message;
		} catch (Exception e) {
			return null;
		}
	}

}
