/*
 * Extends progress reporting with cont() and a canContinue() check.
 */
package de.brariro.impulse.samples.processor;

import de.brariro.toolkits.pattern.threading.IProgress;

public interface IScriptProgress extends IProgress {

	public void cont();

	public boolean canContinue();

}
