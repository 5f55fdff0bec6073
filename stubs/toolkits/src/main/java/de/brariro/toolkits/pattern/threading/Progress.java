// Stand-in for the toolkits' progress (de.brariro.toolkits.pattern.threading), written from the project's callers.
package de.brariro.toolkits.pattern.threading;

/**
 * A plain progress: label, current activity, fraction done, running state, cancel flag and timeout.
 */
public class Progress implements IProgress, IProgressStatus {

	protected final String label;
	protected volatile String doing;
	protected volatile double done;
	protected volatile boolean canceled;
	protected volatile boolean running;
	protected volatile long timeout;

	public Progress(String label) {
		this.label = label;
	}

	public void start() {
		running = true;
		canceled = false;
		done = 0;
	}

	public void end() {
		running = false;
	}

	@Override
	public boolean cancel() {
		boolean was = canceled;
		canceled = true;
		return !was;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void doing(String what) {
		doing = what;
	}

	@Override
	public void done(double done, boolean settled) {
		if (done > 0)
			this.done = Math.min(1, done);
	}

	@Override
	public void incTimeout(int millis) {
		timeout += millis;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
