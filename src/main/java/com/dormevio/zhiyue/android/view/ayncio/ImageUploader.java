/*
 * Uploads one local image in the background through a SyncImageUploader wrapping a
 * DraftImageUploader, and reports the returned ActionMessage and size to a Callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

public class ImageUploader extends AsyncTask<LocalImgInfo, Void, ImagePostResult>{

	SyncImageUploader syncImageUploader;
	
	public ImageUploader(ZhiyueModel zhiyueModel) {
		syncImageUploader = new SyncImageUploader(new DraftImageUploader(zhiyueModel));
	}
	
	Callback callback;
	
	public ImageUploader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public interface Callback {
		void handle(ActionMessage actionMessage, long size);
	}
	
	/**
	 * Only the first LocalImgInfo is used, so execute needs at least one. Its path and rotation go
	 * to the uploader, and a null uploader result becomes a null post result.
	 */
	@Override
	protected ImagePostResult doInBackground(LocalImgInfo... params) {
		SyncImageUploader.Result result = syncImageUploader.execute(params[0].getPath(), params[0].getRotate());
		return result == null ? null : result.postResult;
	}
	
	/**
	 * A failed upload reaches the callback as a null message and size 0; a cancelled task reports
	 * nothing.
	 */
	@Override
	protected void onPostExecute(ImagePostResult result) {
		super.onPostExecute(result);
		if (callback != null && !isCancelled()) {
			// 上传失败时没有结果
			if (result == null)
				callback.handle(null, 0);
			else
				callback.handle(result.getActionMessage(), result.getSize());
		}
	}
}
