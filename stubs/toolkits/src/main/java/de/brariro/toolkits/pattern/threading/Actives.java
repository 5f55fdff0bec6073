// Stand-in for the toolkits' job runner (de.brariro.toolkits.pattern.threading), written from the project's callers.
package de.brariro.toolkits.pattern.threading;

import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs in the background, and deferred jobs on the single "main" thread.
 */
public class Actives {

	private static final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "main-jobs");
		t.setDaemon(true);
		return t;
	});
	private static final Map<Object, ScheduledFuture<?>> pending = new HashMap<>();

	public static void run(IExecutable executable) {
		run(executable, null, true);
	}

	/**
	 * Runs the job with the given progress (a new one if null), in a daemon thread if async, else
	 * in the caller's thread. Failures are logged.
	 */
	public static void run(IExecutable executable, IProgress progress, boolean async) {
		String label = executable instanceof INamedExecutable ? ((INamedExecutable) executable).getLabel() : null;
		IProgress p = progress != null ? progress : new Progress(label);
		Runnable job = () -> {
			try {
				executable.execute(p);
			} catch (Throwable e) {
				SystemLog.error(e);
			}
		};
		if (!async) {
			job.run();
			return;
		}
		Thread t = new Thread(job, label != null ? label : "job");
		t.setDaemon(true);
		if (executable instanceof INamedExecutable)
			t.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + ((INamedExecutable) executable).getPriority())));
		t.start();
	}

	public static void runFinallyInMain(IExecutable executable, int delay) {
		runFinallyInMain(executable, delay, false);
	}

	/**
	 * Runs the job on the main thread after delay ms. A request for a job still pending replaces it,
	 * so only the last one runs; with wait the caller blocks until it ran.
	 */
	public static void runFinallyInMain(IExecutable executable, int delay, boolean wait) {
		ScheduledFuture<?> f;
		synchronized (pending) {
			ScheduledFuture<?> old = pending.remove(executable);
			if (old != null)
				old.cancel(false);
			f = main.schedule(() -> {
				synchronized (pending) {
					pending.remove(executable);
				}
				try {
					executable.execute(new Progress(null));
				} catch (Throwable e) {
					SystemLog.error(e);
				}
			}, Math.max(0, delay), TimeUnit.MILLISECONDS);
			pending.put(executable, f);
		}
		if (wait)
			try {
				f.get();
			} catch (Exception e) {
			}
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
