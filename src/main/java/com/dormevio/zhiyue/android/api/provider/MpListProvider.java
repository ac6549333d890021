/*
 * Handles one user's message list and message uploads. getMpList plugs fetch, parse, store and
 * read hooks for a uid into ContentProviderTemplateMethod and lets the caller's ExcuteType choose
 * how they are used. Lists are cached in an "mplist" folder under the app cache directory, up to
 * 20 items. The three upload methods run the same template with REMOTE_ONLY and no-op storage
 * hooks, so their parsed replies are returned but never cached. storeMpList, storeNext and
 * readNext let callers write a list directly, or read and write a separate next value for a uid.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.MpListStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class MpListProvider {
	private static final String TAG = "MpListProvider";
	final ZhiyueService zhiyueService;
	final MpListStorage storage;
	final SystemManagers systemManagers;

    public MpListProvider(ZhiyueService zhiyueService, final SystemManagers systemManagers){
        this.zhiyueService = zhiyueService;
        this.systemManagers = systemManagers;
        this.storage = new MpListStorage(new StorageConfig() {
            @Override
            public File getRootDir() {
                File dir = new File(systemManagers.getAppCacheDir(), "mplist");
                if( !dir.exists() ){
                    dir.mkdirs();
                }
                return dir;
            }
            @Override
            public int getMaxItems() {
                return 20;
            }
        });
    }
	
	/**
	 * A null bvo is ignored without error. Otherwise it is serialized to JSON and stored under
	 * uid, the same key getMpList reads; a JsonFormaterException is thrown before anything is
	 * written.
	 */
	public void storeMpList(MpMessageListBvo bvo, String uid)
			throws JsonFormaterException, IOException {
		if( bvo != null ){
			String input = JsonWriter.writeValue(bvo);
			storage.store(input,uid);
		}
	}

	public void storeNext(String next, String uid) throws IOException {
		storage.storeNext(next, uid);
	}

	public String readNext(String uid) throws IOException {
		return storage.readNext(uid);
	}

	/**
	 * before and after are passed to zhiyueService.getMpList in the order after, before, the
	 * reverse of this method's parameter order.
	 */
	public MpMessageListBvo getMpList(ContentProviderTemplateMethod.ExcuteType excuteType, final String before, final String after,
			final int size, final String uid) throws DataParserException,
			HttpException, IOException, NetworkUnusableException {
		return new ContentProviderTemplateMethod<MpMessageListBvo>(
				systemManagers) {
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getMpList(after, before, size);
			}

			protected MpMessageListBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toChattingMessageList(content);
			}

			protected void storeContent(String content) throws IOException {
				storage.store(content,uid);
			}

			// Reads by uid, the same key used by storeContent and storeMpList.
			protected String readContentFromStore() throws IOException {
				return storage.read(uid);
			}

			// The file type is the same constant for every uid.
			protected String getFileType() {
				return "MpListProvider";
			}
		}.execute(excuteType);
	}

	/**
	 * text and next go to the service unchanged, and the reply is parsed as a single chat message.
	 */
	public MpMessageBvo uploadMpText(final String text, final String next)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return new ContentProviderTemplateMethod<MpMessageBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.uploadMpText(text, next);
			}

			@Override
			protected MpMessageBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toChattingMessage(content);
			}

			// With REMOTE_ONLY these hooks only fill out the template: nothing is written, and the
			// read and file-type hooks return null.
			@Override
			protected void storeContent(String content) throws IOException {

			}

			@Override
			protected String readContentFromStore() throws IOException {
				return null;
			}

			@Override
			protected String getFileType() {
				return null;
			}
		}.execute(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
	}

	/**
	 * imageFilename, rotate and next go to uploadMpImage unchanged, and the reply is parsed the
	 * same way as a text upload's.
	 */
	public MpMessageBvo uploadMpImage(final String imageFilename,
			final int rotate, final String next)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return new ContentProviderTemplateMethod<MpMessageBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.uploadMpImage(imageFilename, rotate, next);
			}

			@Override
			protected MpMessageBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toChattingMessage(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {

			}

			@Override
			protected String readContentFromStore() throws IOException {
				return null;
			}

			@Override
			protected String getFileType() {
				return null;
			}
		}.execute(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
	}

	/**
	 * len is passed to uploadMpAudio as given; as with the other uploads, the reply is parsed with
	 * toChattingMessage and not stored.
	 */
	public MpMessageBvo uploadMpAudio(final String audioFilename,
			final int len, final String next) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		return new ContentProviderTemplateMethod<MpMessageBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.uploadMpAudio(audioFilename, len, next);
			}

			@Override
			protected MpMessageBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toChattingMessage(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {

			}

			@Override
			protected String readContentFromStore() throws IOException {
				return null;
			}

			@Override
			protected String getFileType() {
				return null;
			}
		}.execute(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
	}
}
