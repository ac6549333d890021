/*
 * Loads vendor data through the model in the background. It also offers static check helpers that
 * use the model's cached Vendors to decide whether the user has bound an account, then call
 * onBinded or onNotBinded. When no Vendors are cached, check starts a VenderLoader and runs again
 * from the loader's callback with one fewer retry. Two small user tests sit here too: whether
 * commenting is blocked and whether the user has the admin role.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;

import java.io.IOException;

import org.apache.http.HttpException;

public class VenderLoader extends AsyncTask<Void, Void, Vendors> {
	public static interface Callbak{
		public void handle(Vendors vendors);
	}
	
	public static interface UserNotBindCallback{
		public void onNotBinded();
	}
	
	public static interface UserBindedCallback{
		public void onBinded(Object object);
	}
	
	public static interface CheckCallback2{
		public void onBinded(Object object);
		
		public int getNotBindRequestCode();
		
		public void setTransit(Object object);
		public Object getTransit();
	}
	
	public static interface CheckCallbak{
		public void onBinded(Object object);
		
		public void onNotBinded(Object object);
	}
	
	static final String TAG = "VenderLoader";
	
	/**
	 * Adapts a CheckCallback2 to the activity flow. An unbound user has the object stored through
	 * setTransit when it is not null, then is sent to the SNS connection settings screen for a
	 * result, using the callback's request code. A bound user goes straight to onBinded.
	 */
	public static void check(ZhiyueModel zhiyueModel, Activity activity, CheckCallback2 bindedCallbak, Object object){
		CheckCallbak callbak = new CheckCallbak() {
			
			@Override
			public void onNotBinded(Object object) {
				if (object != null) {
					bindedCallbak.setTransit(object);
				} 
				SettingSNSConnectionActivity.startForResult(activity, bindedCallbak.getNotBindRequestCode());
			}
			
			@Override
			public void onBinded(Object object) {
				if (bindedCallbak != null) {
					bindedCallbak.onBinded(object);
				}
			}
		};
		check(zhiyueModel, callbak, object);
	}
	
	public static void check(ZhiyueModel zhiyueModel, CheckCallbak callbak, Object object){
		// Starts with one retry and LOCAL_FIRST reads.
		check(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, object);
	}
	
	
	public static void check(final ZhiyueModel zhiyueModel,final ContentProviderTemplateMethod.ExcuteType type, final int retryTimes, final CheckCallbak callbak, final Object object){
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			if (vendors.hasBinded()) {
				callbak.onBinded(object);
			} else {
				Log.d(TAG,"has not bind sns, go to bind sns");
				callbak.onNotBinded(object);
			}
		} else if (retryTimes >= 0){
			Log.d(TAG,"onLike, vender is null, retry load vender, times = " + retryTimes);
			new VenderLoader(zhiyueModel, type).setCallbak(new Callbak() {
				@Override
				public void handle(Vendors vendors) {
					check(zhiyueModel, type, retryTimes -1, callbak, object);
				}
			}).execute();
		}
	}
	
	
	public VenderLoader setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}
	
	Callbak callbak;
	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType type;
	
	public VenderLoader(ZhiyueModel zhiyueModel,final ContentProviderTemplateMethod.ExcuteType type) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.type = type;
	}

	@Override
	protected Vendors doInBackground(Void... params) {
		try {
			// Any of the four checked failures is printed and yields null.
			return zhiyueModel.queryVendors(type);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Vendors vendors) {
		super.onPostExecute(vendors);
		if (callbak != null) {
			callbak.handle(vendors);
		}
	}

	public static boolean checkBlocked(User user, Context context) {
		// A blockComment value of 1 blocks posting: a toast tells the user so and true is
		// returned. A null user counts as not blocked.
		if (user != null && user.getBlockComment() == 1) {
			Toast.makeText(context, "你已被列入应用黑名单，不能发言", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	public static boolean hasAdminAuthority(User user) {
		return user != null && user.getRole() == 1;
	}
	
}
