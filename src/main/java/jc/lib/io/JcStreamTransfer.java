/*
 * Copies an input stream into an output stream on a worker thread and reports progress,
 * completion, interruption or failure to a listener. start hands runTransfer to a thread.
 * runTransfer loops through read, write, optional flush and progress notice until end of stream,
 * stop or an exception. It then fires the final callback, can close both streams, and wakes
 * callers blocked in waitOnUntilCompleted. mStatus and mMayRun are shared with stop, and
 * mWaitObject guards the handover between the threads.
 */
package jc.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jc.lib.buffer.JcBuffer;
import jc.lib.thread.JcThread;

/**
 * Transfers between 2 Streams.<br>
 * The listener's transferred method is called with 0 Bytes when the transfer starts.
 *
 */
public class JcStreamTransfer {
	/**
	 * $INVALID$ holds only until the constructor sets READY.
	 */
	public static enum EJcStreamTransferStatus {
		$INVALID$,

		/**
		 * Freshly created, not started yet
		 */
		READY,

		/**
		 * Transfer started - and currently running
		 */
		TRANSFERRING,

		/**
		 * Transfer completed - finished
		 */
		COMPLETED,

		/**
		 * Transfer was interupted before completion
		 */
		INTERRUPTED,

		/**
		 * Transfer was aborted due to an exception
		 */
		ERROR

	}

	public static interface IJcStreamTransferListener {

		void iJcStreamTransferListener_transferred(JcStreamTransfer pSource, long pBytes);

		void iJcStreamTransferListener_completed(JcStreamTransfer pSource, long pTotalBytes);

		void iJcStreamTransferListener_interrupted(JcStreamTransfer pSource, long pCurrentBytes);

		void iJcStreamTransferListener_error(final JcStreamTransfer pSource, final Throwable pT);

	}

	public static abstract class JcStreamTransferAdapter implements IJcStreamTransferListener {
		@Override
		public void iJcStreamTransferListener_transferred(JcStreamTransfer pSource, long pBytes) {
		}

		@Override
		public void iJcStreamTransferListener_completed(JcStreamTransfer pSource, long pTotalBytes) {
		}

		@Override
		public void iJcStreamTransferListener_interrupted(JcStreamTransfer pSource, long pCurrentBytes) {
		}

		@Override
		public void iJcStreamTransferListener_error(final JcStreamTransfer pSource, final Throwable pT) {
		}
	}

	/**
	 * Used in place of a null listener, so runTransfer can call the callbacks without null checks.
	 */
	public static final JcStreamTransferAdapter EMPTY_ADAPTER = new JcStreamTransferAdapter() {

	};

	private final Object mWaitObject = new Object();
	private final InputStream mIn;
	private final OutputStream mOut;
	private final int mNotifyBytes;
	private final IJcStreamTransferListener mListener;
	private final boolean mAutoClose;
	private final boolean mFlushOften;
	private volatile boolean mMayRun = true;
	private long mTransferred = 0;
	private long mLastTransferNotifyAtBytes = 0;
	private boolean mRunning = false;
	private volatile EJcStreamTransferStatus mStatus = EJcStreamTransferStatus.$INVALID$;
	/**
	 * Cleared once runTransfer has finished, so later waiters return at once instead of waiting
	 * for a notify that has already happened.
	 */
	private boolean mCanWait = true;

	public JcStreamTransfer(InputStream pIn, OutputStream pOut, int pNotifyBytes, IJcStreamTransferListener pListener, boolean pStartInOwnThread, boolean pAutoClose, boolean pFlushOften) {
		mIn = pIn;
		mOut = pOut;
		mNotifyBytes = pNotifyBytes;
		mListener = pListener == null ? EMPTY_ADAPTER : pListener;
		mAutoClose = pAutoClose;
		mFlushOften = pFlushOften;

		mStatus = EJcStreamTransferStatus.READY;
		if (pStartInOwnThread) {
			this.start();
		}
	}

	public void start() {
		// A second call throws, whether the first start came from the constructor or from the
		// caller.
		if (mRunning) {
			throw new IllegalStateException("You may not start this thread a second time!");
		}
		mRunning = true;
		JcThread.start(new Runnable() {
			@Override
			public void run() {
				runTransfer();
			}
		}, "Transfer");
	}

	/**
	 * mMayRun is checked only between reads, so a read already in progress still finishes and its
	 * bytes are written before the loop ends.
	 */
	public void stop() {
		synchronized (mWaitObject) {
			mStatus = EJcStreamTransferStatus.INTERRUPTED;
			mMayRun = false;
		}
	}

	/**
	 * Returns at once if the transfer has already ended. If the thread is interrupted while
	 * waiting, it restores the interrupt flag and returns the status as it stands at that moment.
	 */
	public EJcStreamTransferStatus waitOnUntilCompleted() {
		synchronized (mWaitObject) {
			if (mCanWait) {
				try {
					mWaitObject.wait();
				} catch (final InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}
		return this.mStatus;
	}

	public EJcStreamTransferStatus getStatus() {
		return this.mStatus;
	}

	public long getTransferredBytes() {
		return this.mTransferred;
	}

	final public void runTransfer() {
		// A stop that came before the transfer began stays in force.
		synchronized (mWaitObject) {
			if (mStatus != EJcStreamTransferStatus.INTERRUPTED) {
				mMayRun = true;
				mStatus = EJcStreamTransferStatus.TRANSFERRING;
			}
		}

		final byte[] buf = JcBuffer.create();
		mListener.iJcStreamTransferListener_transferred(this, mTransferred);
		try {
			readFromStream: while (mMayRun) {
				final int bytes = mIn.read(buf);
				if (bytes == JcStream.END_OF_FILE) {
					mStatus = EJcStreamTransferStatus.COMPLETED;
					break readFromStream;
				}
				mOut.write(buf, 0, bytes);
				if (mFlushOften) {
					mOut.flush();
				}
				mTransferred += bytes;

				// With mNotifyBytes at 1000 and reads of 600, notices go out at 1200 and 2400
				// bytes, because each threshold counts from the last notice and not from multiples
				// of 1000.
				if (mNotifyBytes > 0 && mTransferred >= mLastTransferNotifyAtBytes + mNotifyBytes) {
					mListener.iJcStreamTransferListener_transferred(this, mTransferred);
					mLastTransferNotifyAtBytes = mTransferred;
				}
			}

		} catch (final IOException | RuntimeException e) {
			e.printStackTrace();
			this.mStatus = EJcStreamTransferStatus.ERROR;
			this.mListener.iJcStreamTransferListener_error(this, e);
		}
		// ERROR and INTERRUPTED both lead to the interrupted callback here, so after an exception
		// the listener hears error and then interrupted.
		if (this.mStatus == EJcStreamTransferStatus.COMPLETED) {
			mListener.iJcStreamTransferListener_completed(this, mTransferred);
		} else {
			mListener.iJcStreamTransferListener_interrupted(this, mTransferred);
		}
		if (mAutoClose) {
			try {
				mIn.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			try {
				mOut.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		// Because notifyAll runs under the same lock as the mCanWait check, a waiter either sees
		// mCanWait as false or is already waiting when the notify comes.
		synchronized (this.mWaitObject) {
			this.mCanWait = false;
			this.mWaitObject.notifyAll();
		}
	}
}
