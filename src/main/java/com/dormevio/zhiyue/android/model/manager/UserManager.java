/*
 * Holds the user from the userMe call and the vendor list, each behind its own read-write lock.
 * Each value is set by a query through ZhiyueApi, by a forced set, or by an ifNullThenSet seed
 * that only fills an empty slot; the getters return the current reference under the read lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserManager {
	final ZhiyueApi api;

	/**
	 * null until queryUser gets a response or a set method supplies one.
	 */
	User user;
	ReentrantReadWriteLock userLocker = new ReentrantReadWriteLock();
	
	Vendors vendors;
	ReentrantReadWriteLock vendorLocker = new ReentrantReadWriteLock();

	public UserManager(ZhiyueApi api) {
		this.api = api;
	}

	public User queryUser(ContentProviderTemplateMethod.ExcuteType type) throws HttpException, DataParserException, NetworkUnusableException, IOException {
		try {
			userLocker.writeLock().lock();

			VoUserMe userMe = api.userMe(type);
			// A null response keeps the previous user, which is what gets returned.
			if (userMe != null)
				user = new User(userMe);
			return user;
		} finally {
			userLocker.writeLock().unlock();
		}
	}

	/**
	 * This takes userLocker, the same lock that queryUser and getUser use for the user.
	 */
	public void setUser(User me) {
		try {
			userLocker.writeLock().lock();
			this.user = me;
		} finally {
			userLocker.writeLock().unlock();
		}
	}

	/**
	 * Fills the user only while none is held; once set, only setUser or a non-null queryUser
	 * response replaces it.
	 */
	public void ifNullThenSetUser(User me) {
		try {
			userLocker.writeLock().lock();

			if (this.user == null) {
				Log.d("UserManager", "ifNullThenSetUser = " + me);
				this.user = me;
			}

		} finally {
			userLocker.writeLock().unlock();
		}
	}

	public void setVendors(Vendors vendors) {
		try {
			vendorLocker.writeLock().lock();
			this.vendors = vendors;
		} finally {
			vendorLocker.writeLock().unlock();
		}
	}

	/**
	 * Same rule for vendors: later calls are ignored once a list is held.
	 */
	public void ifNullThenSetVendors(Vendors vendors) {
		try {
			vendorLocker.writeLock().lock();

			if (this.vendors == null) {
				Log.d("UserManager", "ifNullThenSetVendors = " + vendors);
				this.vendors = vendors;
			}

		} finally {
			vendorLocker.writeLock().unlock();
		}
	}

	public User getUser() {
		try {
			userLocker.readLock().lock();
			return user;
		} finally {
			userLocker.readLock().unlock();
		}
	}

	public Vendors getVendors() {
		try {
			vendorLocker.readLock().lock();
			return vendors;
		} finally {
			vendorLocker.readLock().unlock();
		}
	}

	/**
	 * Holds vendorLocker while queryUser takes userLocker, so the two locks nest in that order.
	 * The vendor response is fetched first but stored only after queryUser returns, so an
	 * exception there leaves vendors unchanged; a null vendor response keeps the old list.
	 */
	public Vendors queryVendors(ContentProviderTemplateMethod.ExcuteType type) throws HttpException, DataParserException, NetworkUnusableException, IOException {
		try {
			vendorLocker.writeLock().lock();

			List<VoVendor> voVendors = api.getVendors(type);
			queryUser(type);
			if (voVendors != null) {
				vendors = new Vendors(voVendors);
			}
			return vendors;
		} finally {
			vendorLocker.writeLock().unlock();
		}
	}
}
