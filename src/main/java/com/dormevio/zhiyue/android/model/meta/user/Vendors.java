/*
 * A list of Vender copies built from VoVendor data. It offers lookups and bind updates by id, and
 * summaries of which of the vendors "11" and "12" are currently bound.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

import java.util.ArrayList;
import java.util.Collection;

public class Vendors extends ArrayList<Vender> {

	/**
	 * Joins the ids of bound vendors that are "11" or "12", in list order, each followed by a
	 * comma. For example it gives "11,12," or "" when neither is bound.
	 */
	public String getTarget() {
		StringBuilder sb = new StringBuilder();
		for (Vender v : this) {
			if(v.isBinded()){
				if(v.getId().equals("11")||v.getId().equals("12"))
					sb.append(v.getId()).append(",");
			}

		}
		return sb.toString();
	}

	public Vendors(int size) {
		super(size);
	}

	public Vendors(Collection<? extends VoVendor> vendors) {
		super();
		for (VoVendor vendor : vendors) {
			add(new Vender(vendor));
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Vender v : this) {
			sb.append((v.isBinded() ? "true" : "false") + "\t");
			sb.append(v.getId() + "\t");
		}
		return sb.toString();
	}
	
	public boolean hasBinded(){
		for(Vender v:this){
			if(v.isBinded()){
				if(v.getId().equals("11")||v.getId().equals("12"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Only the first vendor with that id changes; false means no vendor matched.
	 */
	public boolean setVenderBind(String venderId, boolean isBind) {
		Vender elem = getVendor(venderId);
		if (elem != null) {
			elem.setBinded(isBind);
			return true;
		} else
			return false;
	}

	public Vender getVendor(String venderId) {
		for (Vender v : this) {
			if (v.getId().equals(venderId))
				return v;
		}
		return null;
	}
}
