/*
 * Tests JcThread: a looping thread runs its listener until shutDown and then calls its end, a
 * thread without loop runs once, one without listener refuses to start, and interruptManagedSleeps
 * wakes managed sleepers. Counter counts run calls and opens a latch on the end call, so tests
 * wait for the end with a timeout rather than a fixed pause.
 */
package jc.lib.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class JcThreadTest {

	/**
	 * Bumped by the busy listener only; no assertion reads it.
	 */
	private static int sBusyRuns;

	private static class Counter implements JcThread.IJcThreadListener {
		final AtomicInteger		mRuns	= new AtomicInteger();
		final CountDownLatch	mEnded	= new CountDownLatch(1);

		@Override
		public void iJcThread_run(JcThread pCaller) {
			mRuns.incrementAndGet();
			// The 1 ms pause per run keeps the loop from spinning.
			JcThread.sleep(1);
		}

		@Override
		public void iJcThread_end(JcThread pCaller) {
			mEnded.countDown();
		}
	}

	@Test
	public void aLoopingThreadRunsUntilShutDownThenCallsItsEnd() throws Exception {
		final Counter counter = new Counter();
		// The thread starts and loops without further calls, as runs climb past one with no start
		// call made.
		final JcThread thread = new JcThread(counter, "looper", true, true);
		JcThread.sleep(100);
		assertTrue(counter.mRuns.get() > 1);
		thread.shutDown();
		assertTrue(counter.mEnded.await(5, TimeUnit.SECONDS));
		// Runs counted after the end call must not grow, which shows the loop really stopped.
		final int runs = counter.mRuns.get();
		JcThread.sleep(50);
		assertEquals(runs, counter.mRuns.get());

		// A listener that returns at once gives the loop no pause in which to see the change
		final Counter busy = new Counter() {
			@Override
			public void iJcThread_run(JcThread pCaller) {
				sBusyRuns++;
			}
		};
		final JcThread busyThread = new JcThread(busy, "busy", true, true);
		JcThread.sleep(500);
		busyThread.shutDown();
		assertTrue(busy.mEnded.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void aThreadWithoutLoopRunsOnceAndOneWithoutListenerDoesNotStart() throws Exception {
		final Counter counter = new Counter();
		// This constructor does not start the thread; runInNewThread does, and join waits up to 5
		// s for the single run and the end call.
		new JcThread(counter).runInNewThread().join(5000);
		assertEquals(1, counter.mRuns.get());
		assertEquals(0, counter.mEnded.getCount());
		try {
			// A JcThread built from a name alone has no listener, and starting it must throw
			// IllegalStateException.
			new JcThread("idle").runInNewThread();
			throw new AssertionError("started without a listener");
		}
		catch (final IllegalStateException e) {}
	}

	@Test
	public void interruptManagedSleepsWakesManagedSleepersOfNamedThreads() throws Exception {
		final CountDownLatch woke = new CountDownLatch(1);
		final Thread t = JcThread.start("sleeper", () -> {
			// A 60 s sleep outlasts the 5 s wait below, so the latch opens only if the sleep is
			// cut short.
			JcThread.sleepManaged(60_000);
			woke.countDown();
		});
		assertEquals("sleeper", t.getName());
		// The pause lets the sleeper enter its managed sleep first.
		JcThread.sleep(200);
		JcThread.interruptManagedSleeps();
		assertTrue(woke.await(5, TimeUnit.SECONDS));
	}
}
