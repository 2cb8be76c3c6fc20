/*
 * Eclipse launch whose terminated state comes only from its own flag, not from its processes. Once
 * setTerminated is called, the launch reports itself terminated and stops offering termination.
 */
package com.ralsalor.studio.plugin.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

public class RalsalorServerLaunch extends Launch {

	private boolean isTerminated = false;
	
	public RalsalorServerLaunch(ILaunchConfiguration launchConfiguration,
			String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}
	
	/**
	 * One-way switch: nothing resets the flag, so the launch stays terminated.
	 */
	public void setTerminated(){
		this.isTerminated = true;
	}
	
	@Override
	public boolean canTerminate() {
		return !this.isTerminated;
	}
	
	@Override
	public boolean isTerminated() {
		return this.isTerminated;
	}

}
