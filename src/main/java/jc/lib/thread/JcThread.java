/*
 * Static helpers sleep while swallowing interrupts, start named threads, exit the VM after a delay
 * and print a caller's stack frame. Threads sleeping through sleepManaged are kept in a shared
 * concurrent queue so interruptManagedSleeps can wake them. An instance wraps one Thread that runs
 * this object's run method. That method calls the listener's run callback, repeats it while
 * auto-loop is set and mMayRun stays true, then calls the end callback.
 */
package jc.lib.thread;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/** A Thread, which allows to repeat the code section b set booleans and shows some static helper methods */
public class JcThread implements IJcRunnable {
	private static ConcurrentLinkedQueue<Thread>	_sleepingThread	= new ConcurrentLinkedQueue<Thread>();

	public static void sleep(int pMS) {
		sleep((long) pMS);
	}

	public static void sleep(long pMS) {
		try {
			Thread.sleep(pMS);
		} catch (final InterruptedException e) {
		}
	}

	public static void sleepManaged(long pMs) {
		final Thread t = Thread.currentThread();
		try {
			_sleepingThread.add(t);
			sleep(pMs);
			// Reached even after an interrupt, because sleep swallows InterruptedException, so a
			// woken thread still unregisters itself.
			_sleepingThread.remove(t);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void interruptManagedSleeps() {
		// Iterates over a copy so sleepers removing themselves meanwhile do not disturb the loop.
		final LinkedList<Thread> tmp = new LinkedList<Thread>(_sleepingThread);
		for (final Thread t : tmp) {
			try {
				t.interrupt();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void wait(Object pO) {
		try {
			pO.wait();
		} catch (final InterruptedException e) {
		}
	}

	public static Thread start(Runnable pRunnable, String pName) {
		return start(pName, pRunnable);
	}

	public static Thread start(Object pInObj, Runnable pRunnable) {
		return start(pInObj.getClass().getSimpleName(), pRunnable);
	}

	public static Thread start(String pName, Runnable pRunnable) {
		final Thread t = new Thread(pRunnable);
		t.setName(pName);
		t.start();
		return t;
	}

	public static void shutDown(final int pWaitTimeMs) {
		// Runs on its own thread, so the caller returns at once while the delay and the exit with
		// status 0 happen in the background.
		JcThread.start(new Runnable() {

			@Override
			public void run() {
				if (pWaitTimeMs > 0)
					JcThread.sleep(pWaitTimeMs);
				System.exit(0);
			}
		}, "JcThread.shutDown()");

	}

	public static void printHere() {
		printHere(1);
	}

	public static void printHere(int offset) {
		// Index 2 skips the getStackTrace and printHere(int) frames, so offset 0 prints the direct
		// caller. printHere() and printHere(String) pass 1 to skip their own frame as well.
		System.err.println(Thread.currentThread().getStackTrace()[2 + offset]);
	}

	public static void printHere(String pString) {
		System.out.println(pString);
		printHere(1);
	}

	public interface IJcThreadListener {
		public void iJcThread_run(JcThread pCaller);

		public void iJcThread_end(JcThread pCaller);
	}

	private final Thread		mThread	= new Thread(this);
	private IJcThreadListener	mRunnable;
	private boolean				mAutoLoop;
	/**
	 * Volatile so a shutDown call from another thread is seen by the loop in run.
	 */
	protected volatile boolean	mMayRun;

	public JcThread() {
		mThread.setName("JcThread");
	}

	public JcThread(String pName) {
		this();
		setName(pName);
	}

	public JcThread(IJcThreadListener pRunnable) {
		this();
		mRunnable = pRunnable;
	}

	public JcThread(IJcThreadListener pRunnable, String pName) {
		this(pRunnable);
		setName(pName);
	}

	public JcThread(IJcThreadListener pRunnable, String pName, boolean pAutoLoop, boolean pAutoStart) {
		this(pRunnable, pName);
		setAutoLoop(pAutoLoop);
		if (pAutoStart)
			runInNewThread();
	}

	public void setRunnable(IJcThreadListener pRunnable) {
		if (pRunnable != null)
			mRunnable = pRunnable;
	}

	public void setRunnable(IJcThreadListener pRunnable, boolean pAutoStart) {
		if (pRunnable != null) {
			mRunnable = pRunnable;
			if (pAutoStart)
				runInNewThread();
		}
	}

	public void setName(String pName) {
		mThread.setName(pName);
	}

	public void setAutoLoop(boolean pAutoLoop) {
		mAutoLoop = pAutoLoop;
	}

	public void runInNewThread(IJcThreadListener pRunnable, boolean pAutoLoop, String pName) {
		setName(pName);
		setAutoLoop(pAutoLoop);
		setRunnable(pRunnable);
		runInNewThread();
	}

	@Override
	public void run() {
		// A do-while, so the listener runs at least once, even without auto-loop or after an early
		// shutDown.
		do {
			mRunnable.iJcThread_run(this);
		} while (mAutoLoop && mMayRun == true);
		mRunnable.iJcThread_end(this);
	}

	@Override
	public Thread runInNewThread() {
		if (mRunnable == null)
			throw new IllegalStateException("Runnable is not set yet!");
		mMayRun = true;
		// A Thread can be started only once, so a second call here throws
		// IllegalThreadStateException.
		mThread.start();
		return mThread;
	}

	@Override
	public void shutDown() {
		mMayRun = false;
	}

	@Override
	public void terminate() {
		shutDown();
		// notifyAll requires holding the monitor
		synchronized (mThread) {
			mThread.notifyAll();
		}
	}

}
