/*
 * Models one entity's relationship as Gson-mapped fields: id, name, entity type, relationship
 * type, an active flag and a list of user relationship types. The list starts null and is created
 * only on the first add, so readers of getUserRelationshipTypeList must allow for null.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EntityRelationship {
	@SerializedName("entity-id")
	private Integer entityId;
	
	@SerializedName("entity-name")
	private String entityName;
	
	@SerializedName("entity-type")
	private EntityTypeEnum entityType;
	
	@SerializedName("relationship-type")
	private EntityRelationshipTypeEnum relationshipType;
	
	@SerializedName("user-relationship-type-list")
	private List<UserRelationshipTypeEnum> userRelationshipTypeList;
	
	/**
	 * Defaults to true; because a no-argument constructor exists, Gson runs it, so JSON without an
	 * "active" key leaves the flag true.
	 */
	@SerializedName("active")
	private boolean active = true;

	public EntityRelationship()
	{
		
	}
	
	/**
	 * Does not check for duplicates, so adding the same type twice stores it twice.
	 */
	public void addUserRelationshipType(UserRelationshipTypeEnum userRelationshipType)
	{
		if (userRelationshipTypeList == null)
		{
			userRelationshipTypeList = new ArrayList<UserRelationshipTypeEnum>();
		}
		
		userRelationshipTypeList.add(userRelationshipType);
		
	}
	
	/**
	 * Does nothing while the list is null; otherwise List.remove drops only the first element
	 * equal to the argument.
	 */
	public void removeUserRelationshipType(UserRelationshipTypeEnum userRelationshipType)
	{
		if (userRelationshipTypeList != null)
		{
			userRelationshipTypeList.remove(userRelationshipType);
		}
	}
	

	public List<UserRelationshipTypeEnum> getUserRelationshipTypeList() {
		return userRelationshipTypeList;
	}

	public void setUserRelationshipTypeList(
			List<UserRelationshipTypeEnum> userRelationshipTypeList) {
		this.userRelationshipTypeList = userRelationshipTypeList;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public EntityTypeEnum getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityTypeEnum entityType) {
		this.entityType = entityType;
	}

	public EntityRelationshipTypeEnum getRelationshipType() {
		return relationshipType;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setRelationshipType(EntityRelationshipTypeEnum relationshipType) {
		this.relationshipType = relationshipType;
	}
	
}
