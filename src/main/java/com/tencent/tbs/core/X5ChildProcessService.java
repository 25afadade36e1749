/*
 * Prepares a child process from the extras of the intent it was started with, then hands the
 * process over to a Chromium ChildProcessService. onCreate installs a process-wide uncaught
 * exception handler and registers the build model. When asked, it starts crash reporter setup on a
 * background thread. It loads the native engine either from file descriptors fetched over binders
 * or by file path, waits for that thread, and only then creates mService. onBind and onDestroy
 * delegate to mService, so they need a completed onCreate.
 */
package com.tencent.tbs.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.IX5ChildProcessService;
import com.tencent.smtt.linker.X5Linker;
import com.tencent.webengine.SharedBaseFactory;
import com.tencent.webengine.TweFactory;
import com.tencent.webengine.impl.TweGlobals;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.chromium.base.BaseFactory;
import org.chromium.base.JNIUtils;
import org.chromium.base.StreamUtil;
import org.chromium.base.metrics.ScopedSysTraceEvent;
import org.chromium.base.process_launcher.ChildProcessService;
import org.chromium.content_public.app.ChildProcessServiceFactory;

public class X5ChildProcessService implements IX5ChildProcessService{
	private static final String TAG = "ChildProcessService";
	/**
	 * Loaded from the app's nativeLibraryDir before any call to X5Linker.load in the descriptor
	 * path.
	 */
	public static final String LIB_FD_LOADER = "libx5linker.so";

	/**
	 * Its presence in the intent selects descriptor-based loading; the extra holds a binder that
	 * getParcelFileDescriptor queries, not a raw descriptor.
	 */
	public static final String PRIMARY_LIB_FD_KEY = "com.tencent.smtt.multiprocess.PRIMARY_LIB_FD";
	public static final String DEPENDENCY_LIB_WEBP_FD_KEY = "com.tencent.smtt.multiprocess.DEPENDENCY_LIB_WEBP_FD";
	public static final String DEPENDENCY_LIB_FFMPEG_FD_KEY = "com.tencent.smtt.multiprocess.DEPENDENCY_LIB_FFMPEG_FD";

	public static final String ENABLE_IN_PROCESS_CRASH_REPORTER_KEY =
			"com.tencent.smtt.multiprocess.ENABLE_IN_PROCESS_CRASH_REPORTER";

	public static final String VERSION_CODE_KEY = "com.tencent.smtt.multiprocess.VERSION_CODE";

	public static final String BUILD_NUMBER_KEY = "com.tencent.smtt.multiprocess.BUILD_NUMBER";

	public static final String BUILD_MODEL_KEY = "com.tencent.smtt.multiprocess.BUILD_MODEL";

	/**
	 * Assigned at the end of onCreate and cleared by onDestroy; null outside that span.
	 */
	private ChildProcessService mService;
	private UncaughtExceptionHandler mUncaughtExceptionHandler;

	@Override
	public void onCreate(Service service, Intent intent) {
		// The handler is built from the first intent only; later onCreate calls on the same
		// instance keep it.
		if (mUncaughtExceptionHandler == null){
			mUncaughtExceptionHandler = new UncaughtExceptionHandler(intent);
		}

		try (ScopedSysTraceEvent e0 = ScopedSysTraceEvent.scoped("ChildProcessService.onCreate")) {
			final Context appContext = service.getApplicationContext();

			final boolean enableCrashReporter =
					intent.getBooleanExtra(ENABLE_IN_PROCESS_CRASH_REPORTER_KEY, false);

			final String versionCode = intent.getStringExtra(VERSION_CODE_KEY);
			final String buildNumber = intent.getStringExtra(BUILD_NUMBER_KEY);
			final String buildModel = intent.getStringExtra(BUILD_MODEL_KEY);
			// getBuildModel returns whatever the intent carried, which is null when the extra is
			// absent.
			BaseFactory.register(new SharedBaseFactory() {
				@Override
				public String getBuildModel() {
					return buildModel;
				}
			});
			final Thread crashReporterInitializationThread;

			// The thread runs alongside library loading and is joined in the finally block below.
			if (enableCrashReporter) {
				crashReporterInitializationThread =
						new Thread(
								() -> {
									Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
									initCrashReporterForChildProcess(appContext, versionCode, buildNumber);
								});
				crashReporterInitializationThread.start();
			} else {
				crashReporterInitializationThread = null;
			}

			try {
				// If the extra is missing, the path is null and the File resolves to the bare name
				// libmttwebview.so.
				String webViewWrapperPath = intent.getStringExtra("com.tencent.smtt.multiprocess.INSTALLATION_DIRECTORY");
				File webviewWrapperFile = new File(webViewWrapperPath, "libmttwebview.so");
				TweGlobals.setInstallationDirectory(webViewWrapperPath);
				// Set before either branch loads native code.
				JNIUtils.setClassLoader(X5ChildProcessService.class.getClassLoader());
				if (intent.hasExtra(PRIMARY_LIB_FD_KEY)) {
					TweGlobals.setRequiresManualJniRegistration(true);

					ApplicationInfo appInfo = service.getApplicationInfo();

					try (ScopedSysTraceEvent e2 =
								 ScopedSysTraceEvent.scoped("ChildProcessService.loadLinker")) {
						File theLinkerLib = new File(appInfo.nativeLibraryDir, LIB_FD_LOADER);
						System.load(theLinkerLib.getAbsolutePath());
					}

					// The dependency is loaded before the primary library; if either binder extra
					// is absent, getParcelFileDescriptor throws IllegalArgumentException.
					loadLibraryByFd(getParcelFileDescriptor(intent, DEPENDENCY_LIB_WEBP_FD_KEY));
					loadLibraryByFd(getParcelFileDescriptor(intent, PRIMARY_LIB_FD_KEY));

				} else {
					try (ScopedSysTraceEvent e1 = ScopedSysTraceEvent.scoped("ChildProcessService.loadLibrary")) {
						System.load(webviewWrapperFile.getAbsolutePath());
					}
				}
				// Reached after either branch succeeds.
				TweGlobals.onLibraryLoaded();
			} finally {
				// Joining in finally lets crash reporter setup finish even when a load throws,
				// before the exception leaves onCreate.
				joinThread(crashReporterInitializationThread);
			}

			try (ScopedSysTraceEvent e2 =
						 ScopedSysTraceEvent.scoped("ChildProcessService.initializeChromium")) {
				// Created only after the native library is loaded and the reporter thread has
				// ended.
				mService =
						ChildProcessServiceFactory.create(service, service.getApplicationContext());

				mService.onCreate();
			}
		}
	}

	/**
	 * Loads a native library which is described by a ParcelFileDescriptor.
	 */
	private static void loadLibraryByFd(ParcelFileDescriptor pfd) {
		// The descriptor is closed in finally whether or not the native load succeeds.
		try {
			final int fd = pfd.getFd();
			// The path comes from readLink and is null when it cannot be resolved.
			Log.d(TAG, "loading library fd="
					               + fd + " size=" + pfd.getStatSize() + " path=" + readLink(fd));
			try (ScopedSysTraceEvent e2 =
						 ScopedSysTraceEvent.scoped("ChildProcessService.loadLibrary")) {
				long loadAddress = X5Linker.load(fd);
				Log.d(TAG, "loaded library at " + loadAddress + " (0x" + Long.toHexString(loadAddress) + ")");
			}
		} finally {
			StreamUtil.closeQuietly(pfd);
		}
	}

	/**
	 * Resolves the /proc/self/fd symlink for the descriptor: fd 57, for example, reads
	 * "/proc/self/fd/57". Returns null below Lollipop or on an errno failure, so it only feeds
	 * logging.
	 */
	private static String readLink(int fd) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				return Os.readlink("/proc/self/fd/" + fd);
			} catch (ErrnoException e) {
				return null;
			}
		} else return null;
	}

	/**
	 * Transaction code the descriptor binders are asked with; the same FIRST_CALL_TRANSACTION
	 * value is used for the crash callback.
	 */
	static final int TRANSACTION_getFdForName = IBinder.FIRST_CALL_TRANSACTION;

	/**
	 * Sends an empty synchronous transaction to the binder stored under key and reads one file
	 * descriptor from the reply. It throws IllegalArgumentException when there are no extras or no
	 * binder, and wraps RemoteException in a RuntimeException. Both parcels are recycled in every
	 * case.
	 */
	private static ParcelFileDescriptor getParcelFileDescriptor(Intent intent, String key) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			throw new IllegalArgumentException("extras: " + extras);
		}
		IBinder binder = extras.getBinder(key);
		if (binder == null) {
			throw new IllegalArgumentException("binder: " + binder);
		}
		Parcel data = null;
		Parcel reply = null;
		ParcelFileDescriptor pfd;
		try {
			data = Parcel.obtain();
			reply = Parcel.obtain();
			try {
				binder.transact(TRANSACTION_getFdForName, data, reply, 0);
				pfd = reply.readFileDescriptor();
			} catch (RemoteException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		} finally {
			if (data != null) data.recycle();
			if (reply != null) reply.recycle();
		}
		return pfd;
	}

	/**
	 * Reaches the crash reporting classes only through reflection. Any failure, including a
	 * missing class, is caught and logged, so the reporter thread ends normally.
	 */
	public static void initCrashReporterForChildProcess(final Context appContext, final String versionCode,
			final String buildNumber) {
		try (ScopedSysTraceEvent e0 =
					 ScopedSysTraceEvent.scoped("ChildProcessService.initCrashReporter")) {

			Class<?> rqdManagerClass = Class.forName("com.tencent.mtt.stabilization.rqd.RQDManager");
			Method getInstance = rqdManagerClass.getDeclaredMethod("getInstance");
			Object rqdManager = getInstance.invoke(null);
			Method initRqdService = rqdManagerClass.getDeclaredMethod("initRqdService",boolean.class);
			initRqdService.invoke(rqdManager,false);

			Class<?> crashReportClass = Class.forName("com.tencent.feedback.eup.CrashReport");
			Method putUserData = crashReportClass.getDeclaredMethod("putUserData",Context.class,String.class,String.class);
			// Both values may be null if their intent extras were absent.
			putUserData.invoke(null, appContext,"X5CoreVersion",versionCode);
			putUserData.invoke(null, appContext,"X5CoreBuildNo",buildNumber);

			Method getCrashHandler = crashReportClass.getDeclaredMethod("getCrashHandler");
			// The previous handler is captured so the proxy can delegate to it.
			final Object oldHandler = getCrashHandler.invoke(null);

			// For getCrashExtraMessage, the proxy builds a message: with versionCode "1" and
			// buildNumber "2" it starts "\nX5CoreVersion: 1\nX5CoreBuildNo: 2\n\n". The engine's
			// crash info, the old handler's message and a final "\n" follow. getCrashExtraData
			// yields null, and other methods go to the old handler, or return null when there is
			// none.
			InvocationHandler invocationHandler = new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					Log.d(TAG, method.getName());
					if ("getCrashExtraMessage".equals(method.getName())) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("\n");
						stringBuilder.append("X5CoreVersion: ");
						stringBuilder.append(versionCode);
						stringBuilder.append("\n");
						stringBuilder.append("X5CoreBuildNo: ");
						stringBuilder.append(buildNumber);
						stringBuilder.append("\n");
						stringBuilder.append("\n");
						stringBuilder.append(TweFactory.getInstance().getCrashInfo(false));
						if (oldHandler != null) {
							try {
								// Failures in the old handler are swallowed so the combined
								// message is still returned.
								stringBuilder.append(method.invoke(oldHandler, args));
							} catch (Throwable t){

							}
						}
						stringBuilder.append("\n");
						return stringBuilder.toString();
					} else if ("getCrashExtraData".equals(method.getName())) {
						return null;
					} else {
						if (oldHandler != null) {
							return method.invoke(oldHandler, args);
						}
					}
					return null;
				}
			};
			Class<?> crashHandleListenerClass = Class.forName("com.tencent.feedback.eup.CrashHandleListener");
			// The proxy implements only CrashHandleListener.
			Object newCrashHandlerProxy = Proxy.newProxyInstance(X5ChildProcessService.class.getClassLoader(), new Class<?>[]{ crashHandleListenerClass },
					invocationHandler);
			Method setCrashHandler = crashReportClass.getDeclaredMethod("setCrashHandler",crashHandleListenerClass);
			setCrashHandler.invoke(null, newCrashHandlerProxy);
		} catch (Throwable e){
			Log.d(TAG, Log.getStackTraceString(e));
		}

	}

	/**
	 * A null thread is a no-op; an interrupt ends the wait early and is ignored.
	 */
	private void joinThread(Thread t) {
		if (t == null) return;
		try {
			try (ScopedSysTraceEvent e = ScopedSysTraceEvent.scoped("ChildProcessService.joinThread")) {
				t.join();
			}
		} catch (InterruptedException e) { }
	}

	@Override
	public void onDestroy(Service service) {
		try (ScopedSysTraceEvent e0 = ScopedSysTraceEvent.scoped("ChildProcessService.onDestroy")) {
			// Requires a prior onCreate; mService is null otherwise.
			mService.onDestroy();
			mService = null;
		}
	}

	@Override
	public IBinder onBind(Service service, Intent intent) {
		try (ScopedSysTraceEvent e0 = ScopedSysTraceEvent.scoped("ChildProcessService.onBind")) {
			// Same precondition as onDestroy.
			return mService.onBind(intent);
		}
	}

	/**
	 * Becomes the default handler for every thread only when the intent has extras. mCrashCallback
	 * is null when the extras lack ERROR_CALLBACK_KEY.
	 */
	class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		private boolean mCrashing;
		private IBinder mCrashCallback;
		public static final String ERROR_CALLBACK_KEY = "com.tencent.smtt.multiprocess.ERROR_CALLBACK";
		public UncaughtExceptionHandler(Intent intent) {
			if (intent != null){
				Bundle extras = intent.getExtras();
				if (extras != null){
					mCrashCallback = extras.getBinder(ERROR_CALLBACK_KEY);
					Thread.setDefaultUncaughtExceptionHandler(this);
				}
			}
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// A second exception, for example one thrown while reporting, returns at once instead
			// of reporting again.
			if (mCrashing) {
				return;
			}
			mCrashing = true;
			if (mCrashCallback != null){
				String threadName = t.getName();
				// An exception on the thread named ChildProcessMain returns here unreported and
				// never reaches killProcess below.
				if ("ChildProcessMain".equals(threadName)) {
					return;
				}
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stack = sw.toString();

				StringBuilder sb = new StringBuilder();
				sb.append("threadName:").append(threadName).append(";");
				sb.append("stack:").append(stack);

				Parcel data = null;
				try {
					data = Parcel.obtain();
					data.writeString(sb.toString());
					// The first call transaction carries one string, for example
					// "threadName:worker;stack:java.lang.IllegalStateException...". There is
					// no reply and the call is synchronous.
					mCrashCallback.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
				} catch (RemoteException rex) {
					rex.printStackTrace();
				} finally {
					if (data != null) {
						data.recycle();
					}
				}
			}
			// Without a callback the report is skipped, but the process is still killed; exit code
			// 10 is used if killProcess returns.
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}
}
