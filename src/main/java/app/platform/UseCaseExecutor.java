/*
 * Runs use case work on two fixed pools of five threads each and posts results and errors back to
 * the main thread as callback runnables. A null callback drops the outcome silently.
 */
package app.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.crash.CrashReporter;
import app.session.ApiException;
import app.session.Logger;
import app.session.UseCaseRunner;
import app.transport.RequestSender;
import app.usecase.UseCase;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class UseCaseExecutor implements UseCaseRunner.Listener
{

	/**
	 * BACKGROUND_USE_CASE_TYPE work is submitted to ioExecutor and every other type to
	 * backgroundExecutor, so at most five tasks of each kind run at once and the rest queue.
	 */
	private final ThreadPoolExecutor ioExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
	private final ThreadPoolExecutor backgroundExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public <ResponseType> void onSuccess(ResponseType response, RequestSender.ResponseHandler callback)
	{
		if (callback == null)
			return;

		mainHandler.post(new SuccessCallbackRunnable(this, callback, response));
	}

	@Override
	public void onBackground(Runnable runnable, UseCase.UseCaseType type)
	{
		(UseCase.UseCaseType.BACKGROUND_USE_CASE_TYPE == type ? ioExecutor : backgroundExecutor).submit(runnable);
	}

	@Override
	public void onError(Throwable throwable, RequestSender.ResponseHandler callback)
	{
		// The null check comes first, so with no callback a failure is neither logged nor sent to
		// CrashReporter.
		if (callback == null)
			return;

		// Only failures that are not ApiExceptions are logged, printed and reported to
		// CrashReporter; ApiExceptions go straight to the handler.
		if (!(throwable instanceof ApiException))
		{
			Logger.log(Log.INFO, "UseCaseRunner", throwable.toString());
			throwable.printStackTrace();
			CrashReporter.report(throwable);
		}
		mainHandler.post(new ErrorCallbackRunnable(this, throwable, callback));
	}
}
