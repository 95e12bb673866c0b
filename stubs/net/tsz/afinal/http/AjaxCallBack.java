package net.tsz.afinal.http;

/**
 * Replacement for afinal's AjaxCallBack, for TaskUploadPhotoActivity and TaskUploadVideoActivity:
 * FinalHttp calls it on the main thread.
 */
public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
