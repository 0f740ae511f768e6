// Stand-in for the Egret engine's interface type, which no registry serves: what the game calls on the host.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
	interface INativeInterface {
		void callback(String message);
	}
}
