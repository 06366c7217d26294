/*
 * Holds one fund as read from or written to JSON with Gson, whose SerializedName annotations map
 * each field to its hyphenated key; the nested TYPE enum lists the kinds a fund can be.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class Fund {
	
	@SerializedName("foundation-id")
	private Integer foundationId;
	
	@SerializedName("fund-id") 
	private Integer fundId;
	
	@SerializedName("campaign-id")
	private Integer campaignId;
	
	/**
	 * Defaults to ORGANIZATION, which stays in place when Gson builds the object through the
	 * implicit no-argument constructor and the JSON has no type key.
	 */
	@SerializedName("type")
	private TYPE type = TYPE.ORGANIZATION;
	
	@SerializedName("name")
	private String name;
	
	@SerializedName("description")
	private String description;
	
	@SerializedName("begin-date")
	private Long beginDate;
	
	@SerializedName("end-date")
	private Long endDate;

	public Integer getFoundationId() {
		return foundationId;
	}

	public void setFoundationId(Integer foundationId) {
		this.foundationId = foundationId;
	}

	public Integer getFundId() {
		return fundId;
	}

	public void setFundId(Integer fundId) {
		this.fundId = fundId;
	}

	public Integer getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(Integer campaignId) {
		this.campaignId = campaignId;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public Long getBeginDate() {
		return beginDate;
	}

	/**
	 * Takes a primitive long, so it can set the Long field but never clear it back to null; the
	 * same holds for setEndDate.
	 */
	public void setBeginDate(long date) {
		this.beginDate = date;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(long date) {
		this.endDate = date;
	}

	/**
	 * Represents the one of the possible types of a Fund.
	 */
	public enum TYPE {
		INDIVIDUAL,
		FAMILY,
		ORGANIZATION,
		AGENCY,
	};

}
