/*
 * Defines gift card processor constants that register themselves in a name-keyed and an id-keyed
 * static map when the class loads. Lookups by exact name or by id return the shared constant, and
 * values() and toList() both walk the id map. Equality and ordering rely on the inherited name.
 */
package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GitfCardProcessorEnum extends BaseEnum implements Comparable<GitfCardProcessorEnum>
{
	protected static TreeMap<String, GitfCardProcessorEnum> map = new TreeMap<String, GitfCardProcessorEnum>();
	protected static TreeMap<Integer, GitfCardProcessorEnum> idMap = new TreeMap<Integer, GitfCardProcessorEnum>();
	
	public static final GitfCardProcessorEnum SYSTEM_OPERATOR = new GitfCardProcessorEnum(0, "SYSTEM_OPERATOR", "System Operator");
	public static final GitfCardProcessorEnum INCOMM = new GitfCardProcessorEnum(1, "INCOMM", "Incomm Corporation");
	public static final GitfCardProcessorEnum CASHSTAR = new GitfCardProcessorEnum(2, "CASHSTAR", "CashStar");
	
	protected GitfCardProcessorEnum()
	{
		// Do nothing
	}
	
	protected GitfCardProcessorEnum(Integer id, String enumName, String label)
	{
		super(id, enumName, label);
		// The name is stored as given, so valueOf(String) is case-sensitive here: a lower-case key
		// finds nothing and returns null.
		map.put(enumName, this);
		idMap.put(id, this);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof GitfCardProcessorEnum))
		{
			return false;
		}
		else if (o.hashCode() == this.hashCode())
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Equal names in the same class give the same hash, which is what equals tests.
		return (this.getClass().getName() + "." + this.name).hashCode();
	}
	
	public static GitfCardProcessorEnum valueOf(String key)
	{
		return map.get(key);
	}
	
	public static GitfCardProcessorEnum valueOf(Integer id)
	{
		return idMap.get(id);
	}
	
	public static GitfCardProcessorEnum[] values()
	{
		// Returns id order, starting with SYSTEM_OPERATOR at id 0, whereas compareTo sorts
		// alphabetically by upper-cased name.
		return idMap.values().toArray(new GitfCardProcessorEnum[idMap.values().size()]);
	}
	
	public static List<GitfCardProcessorEnum> toList()
	{
		List<GitfCardProcessorEnum> list = new ArrayList<GitfCardProcessorEnum>();
		GitfCardProcessorEnum gcpe;
		
		for (Integer id : idMap.keySet())
		{
			gcpe = idMap.get(id);
			if (gcpe != null)
			{
				list.add(gcpe);
			}
		}
		
		return list;
	}

	@Override
	public int compareTo(GitfCardProcessorEnum gcpe)
	{
		return this.name().toUpperCase().compareTo(gcpe.name().toUpperCase());
	}
}
