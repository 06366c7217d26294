/*
 * Defines four connection statuses as shared instances. Each is registered at class load in one
 * map keyed by upper-cased key and another keyed by id. Lookups by key or id return those
 * instances, while values and toList list them in key order and id order respectively.
 */
package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ConnectionStatusEnum extends BaseEnum implements Comparable<ConnectionStatusEnum> {
	/**
	 * Must stay above the constants, since static initialization runs top to bottom and the
	 * constructors write into these maps.
	 */
	protected static TreeMap<String, ConnectionStatusEnum> map = new TreeMap<String, ConnectionStatusEnum>();
	protected static TreeMap<Integer, ConnectionStatusEnum> idMap = new TreeMap<Integer, ConnectionStatusEnum>();
	
	public static final int PENDING_ID = 0;
	public static final int ACCEPTED_ID = 1;
	public static final int DECLINED_ID = 2;
	public static final int REQUEST_SENT_ID = 3;
	
	public static final ConnectionStatusEnum PENDING = new ConnectionStatusEnum(PENDING_ID, "PENDING", "Pending");
	public static final ConnectionStatusEnum ACCEPTED = new ConnectionStatusEnum(ACCEPTED_ID, "ACCEPTED", "Accepted");
	public static final ConnectionStatusEnum DECLINED = new ConnectionStatusEnum(DECLINED_ID, "DECLINED", "Declined");
	public static final ConnectionStatusEnum REQUEST_SENT = new ConnectionStatusEnum(REQUEST_SENT_ID, "REQUEST_SENT", "Request Sent");
	
	
	protected ConnectionStatusEnum () {}
	/**
	 * A repeated key or id would replace the earlier entry in that map.
	 */
	protected ConnectionStatusEnum(Integer id, String key, String label) {
		super( id, key, label);
		map.put(key.toUpperCase(), this);
		idMap.put(id, this);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ConnectionStatusEnum) {
			return (o.hashCode() == this.hashCode());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return (this.getClass().getName() + "." + this.name).hashCode();
	}
	
	/**
	 * Case-insensitive, so "accepted" returns ACCEPTED. Unknown keys give null, and a null key
	 * throws NullPointerException.
	 */
	public static ConnectionStatusEnum valueOf(String key) {
		return map.get(key.toUpperCase());
	}
	
	public static ConnectionStatusEnum valueOf(Integer id) {
		return idMap.get(id);
	}
	
	/**
	 * Key order: ACCEPTED, DECLINED, PENDING, REQUEST_SENT.
	 */
	public static ConnectionStatusEnum[] values() {
		return map.values().toArray(new ConnectionStatusEnum[map.values().size()]);
	}
	
	/**
	 * Id order: PENDING, ACCEPTED, DECLINED, REQUEST_SENT.
	 */
	public static List<ConnectionStatusEnum> toList ()
	{
		List<ConnectionStatusEnum> list = new ArrayList<ConnectionStatusEnum>();
		
		for (Integer id : idMap.keySet()) {
			ConnectionStatusEnum item = idMap.get(id);
			if (item != null) {
				list.add(item);
			}
		}
		
		return list;
	}
	
	@Override
	public int compareTo(ConnectionStatusEnum other) {
		return this.name().toUpperCase().compareTo(other.name().toUpperCase());
	}
	
}
