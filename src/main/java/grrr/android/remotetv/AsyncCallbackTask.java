package grrr.android.remotetv;

import android.os.AsyncTask;

/**
 * Task whose progress callback can be swapped while it runs. The lock keeps attaching and
 * finishing from interleaving.
 */
abstract class AsyncCallbackTask extends AsyncTask {

	protected RemotePotatoClientActivity.ProgressCallback callback;
	protected boolean finished = false;

	public AsyncCallbackTask(RemotePotatoClientActivity.ProgressCallback initialCallback) {
		attachCallback(initialCallback);
	}

	private Object lock = new Object();

	protected void notifyDone() {
		if (callback != null) {
			callback.dismiss();
		}
	}

	/**
	 * Checked twice, with the second check under the lock. An attach after finishing is ignored,
	 * so show never follows dismiss.
	 */
	protected void attachCallback(RemotePotatoClientActivity.ProgressCallback callback) {
		if (!finished) {
			synchronized (lock) {
				if (!finished) {
					this.callback = callback;
					this.callback.show();
				}
			}
		}
	}

	protected abstract void handleResult(Object result);

	@Override
	protected void onPostExecute(Object result) {
		synchronized (lock) {
			finished = true;
			handleResult(result);
			callback.dismiss();
		}
	}
}
