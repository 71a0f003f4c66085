package jc.lib.thread;

/** A Runnable that can be started in a thread of its own and stopped again */
public interface IJcRunnable extends Runnable {

	Thread runInNewThread();

	/** Lets the current run finish, then stops */
	void shutDown();

	/** Stops and wakes whoever waits on the thread */
	void terminate();
}
