/*
 * Shows one modal progress dialog while a multi-SMS task runs, and closes it when the task reports
 * done or when no progress arrives for a while. show builds the dialog and starts a WatchDog
 * thread. Each SMS passed to input goes to the task, updates the bar and text, and resets the
 * WatchDog when the task's input returns true. hide and hideWithError only post messages, so a
 * dismissal started on the WatchDog thread runs on this Handler's thread. All state lives on one
 * static instance.
 */
package pl.bralelix.android.micracontrol;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

public class ProgressInfo extends Handler {

	/**
	 * input consumes one SMS and returns true to reset the timeout, the value pair feeds the bar,
	 * getMessage replaces the dialog text unless it is null, and isDone closes the dialog.
	 */
	public static interface ProgressTask {
		boolean input(SmsMessage smsMessage) throws Exception;
		int getProgressValue();
		int getProgressMaxValue();
		boolean isDone();
		String getMessage();
		String getName();
	}

	/**
	 * Counts down in 5000 ms sleeps; with the default 60000 ms that is 12 sleeps, so about 60 s
	 * without clear() posts the no-reply error. An interrupt from _hide ends the thread without
	 * posting anything.
	 */
	private static class WatchDog extends Thread {
		private int timeout;
		private int left;
		private Context context;

		public WatchDog(Context context) {
			this(context, 60000);
		}

		public WatchDog(Context context, int timeout) {
			this.timeout = timeout;
			this.left = timeout;
			this.context = context;
		}

		public void clear() {
			this.left = this.timeout;
		}

		@Override
		public void run() {
			try {
				while (this.left > 0) {
					sleep(5000);
					this.left -= 5000;
				}
				ProgressInfo.hideWithError(this.context.getString(R.string.Uwaga), this.context.getString(R.string.Brak_odpowiedzi_z_centrali));
			} catch (InterruptedException e) {
			}
		}
	};


	private ProgressTask progressTask = null;
	private WatchDog watchDog = null;
	private ProgressDialog progressDialog = null;
	private Context context = null;

	/**
	 * The no-argument Handler constructor binds this instance to the Looper of the thread that
	 * initialises the class, and that thread runs handleMessage.
	 */
	private static ProgressInfo instance = new ProgressInfo();
	private static final int MSG_HIDE = 1;
	private static final int MSG_ERROR = 2;
	private static final String TAG_TITLE = "title";
	private static final String TAG_MESSAGE = "message";

	/**
	 * Holds the arguments of the last show so recovery can rebuild the same dialog on another
	 * Context.
	 */
	public static class ConfigProgressBar {
		Context context;
		String title;
		String message;
		ProgressTask progressTask;
	}

	private ConfigProgressBar configProgressBar = null;

	private ProgressInfo() {
	}

	/**
	 * Acts only when a dialog is up and was built on a different Context; dismissing it stops the
	 * old WatchDog, and showing again starts a new one with a full timeout.
	 */
	public static void recovery(Context context) {
		Log.i(ProgressInfo.class.getName(), "resume");
		if ((instance.progressDialog != null) && (instance.configProgressBar.context != context)) {
			instance._hide();
			ProgressInfo.show(context, instance.configProgressBar.title, instance.configProgressBar.message, instance.configProgressBar.progressTask);
		}
	}

	public static boolean isShown() {
		return instance.progressDialog != null;
	}

	public static void show(Context context, String title, String message, ProgressTask progressTask) {
		Log.i(ProgressInfo.class.getName(), "show " + progressTask.getName());
		try {
			instance._show(context, title, message, progressTask);
		} catch (Exception e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	public static void setText(String text) {
		try {
			instance.progressDialog.setMessage(text);
		} catch (NullPointerException | IllegalStateException e) {
			Log.e(ProgressInfo.class.getName(), "setText: " + e.getMessage(), e);
		} catch (Exception e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	public static void hide() {
		try {
			instance.sendEmptyMessage(MSG_HIDE);
		} catch (Exception e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * No exception escapes despite the throws clause: failures go to the default uncaught handler
	 * and the result is false.
	 */
	public static boolean input(SmsMessage smsMessage) throws Exception {
		try {
			Log.i(ProgressInfo.class.getName(), "input: ");
			return instance._tryHide(smsMessage);
		} catch (Exception e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			return false;
		}
	}

	/**
	 * Title and message travel in the Message's Bundle, so the alert is built on the Handler's
	 * thread rather than on the calling thread.
	 */
	public static void hideWithError(String title, String message) {
		try {
			Log.i(ProgressInfo.class.getName(), "hide and error: " + message);
			Message msg = new Message();
			msg.what = MSG_ERROR;
			msg.getData().putString(TAG_TITLE, title);
			msg.getData().putString(TAG_MESSAGE, message);
			instance.sendMessage(msg);
		} catch (Exception e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case MSG_HIDE:
					this._hide();
					break;
				case MSG_ERROR:
					this._hideWithError(msg.getData().getString(TAG_TITLE), msg.getData().getString(TAG_MESSAGE));
					break;
			}
		} catch (Exception e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * Errors from dismiss are swallowed so the fields are still cleared; watchDog is non-null here
	 * because _show sets it together with progressDialog.
	 */
	private void _hide() {
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception e) {
			}
			this.progressDialog = null;
			this.watchDog.interrupt();
		}
	}

	private boolean _tryHide(SmsMessage smsMessage) throws Exception {
		boolean done = false;

		if (this.progressDialog == null) {
			return false;
		}

		Log.i(ProgressInfo.class.getName(), "tryHide");

		if (this.progressTask != null) {
			Log.i(ProgressInfo.class.getName(), "progressTask.input");
			done = progressTask.input(smsMessage);
			// Only an input result of true refills the WatchDog; an SMS for which the task returns
			// false leaves the countdown running.
			if (done) {
				this.watchDog.clear();
			}
			this.progressDialog.setProgress(this.progressTask.getProgressValue());

			String progressText = progressTask.getMessage();
			if (progressText != null) {
				this.progressDialog.setMessage(progressText);
			}


			// hide() posts MSG_HIDE instead of dismissing here, so the dialog closes only after
			// this call returns.
			if (this.progressTask.isDone()) {
				hide();
			}
		}

		return done;
	}

	private void _show(Context context, String title, String message, ProgressTask progressTask) {
		// A second show while a dialog is up is ignored, and the earlier task stays in charge.
		if (this.progressDialog != null) {
			return;
		}
		
		this.configProgressBar = new ConfigProgressBar();
		this.configProgressBar.context = context;
		this.configProgressBar.title = title;
		this.configProgressBar.message = message;
		this.configProgressBar.progressTask = progressTask;

		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setTitle(title);
		this.progressDialog.setMessage(message);
		this.progressDialog.setCancelable(false);

		// A max of 0 or 1 keeps the default spinner style; for example, a max of 3 gives a
		// horizontal bar with 3 steps.
		if (progressTask.getProgressMaxValue() > 1) {
			Log.i(ProgressInfo.class.getName(), "ProgressInfo z okreslona liczba sms " + progressTask.getProgressMaxValue() + " / " + progressTask.getProgressValue());
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setMax(progressTask.getProgressMaxValue());
		}

		this.progressDialog.show();
		this.progressDialog.setProgress(progressTask.getProgressValue());

		this.progressTask = progressTask;
		this.context = context;


		watchDog = new WatchDog(context);
		watchDog.start();
	}


	private void _hideWithError(String title, String message) {
		this._hide();

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setPositiveButton(this.context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
}
