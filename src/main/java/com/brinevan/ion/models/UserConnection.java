/*
 * Holds one connection record between two users as mapped by Gson: each field marked with
 * @SerializedName is read from and written to JSON under its hyphenated key. The transient fields
 * are skipped by Gson in both directions, so after parsing they stay null until the calling code
 * sets them. Nested summaries of new rewards and new gift cards, plus a list of activity entries,
 * hang off the record. Every accessor reads or writes its field directly, with no checks or
 * copying.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserConnection {

	/**
	 * Filled from the JSON key user-id; protected, so subclasses and classes in this package can
	 * reach it without the accessor.
	 */
	@SerializedName("user-id")
    protected Integer userId2;

    @SerializedName("user-name")
	private String userName2;

    @SerializedName("user-email")
	private String userEmail2;

    /**
     * Public as well as wrapped by accessors, so callers may set it directly; as a boxed Double it
     * stays null, not 0.0, when the key is absent from the JSON.
     */
    @SerializedName("rewards-received")
    public Double rewardsReceived;

    @SerializedName("rewards-sent")
    public Double rewardsSent;

    @SerializedName("activity-list")
    private List<UserConnectionActivity> activityList;

	// not serialized; set by the app
    protected transient String userRelationshipType;
    /**
     * Transient, so Gson neither reads nor writes it; a freshly parsed object has null here.
     */
    protected transient Integer userId1;
    private transient String userEmail1;
    private transient String userName1;
    private transient String userImage1;

    @SerializedName("connection-status")
    private ConnectionStatusEnum connectionStatus;

    @SerializedName("image-profile-url")
    private String imageProfileURL;

    @SerializedName("image-profile-thumbnail-url")
    private String imageProfileThumbnailURL;

    /**
     * Null when rewards-new is missing from the JSON, so callers must check before calling
     * getCount on it.
     */
    @SerializedName("rewards-new")
    private UserConnectionRewardsSummary rewardsNew;

    @SerializedName("giftcards-new")
    private UserConnectionGiftCardsSummary giftcardsNew;


    public Integer getUserId2() {
        return userId2;
    }

    public void setUserId2(Integer userId2) {
        this.userId2 = userId2;
    }

    public String getUserName2() {
        return userName2;
    }

    public void setUserName2(String userName2) {
        this.userName2 = userName2;
    }

    public String getUserEmail2() {
        return userEmail2;
    }

    public void setUserEmail2(String userEmail2) {
        this.userEmail2 = userEmail2;
    }

    public String getUserRelationshipType() {
        return userRelationshipType;
    }

    public void setUserRelationshipType(String userRelationshipType) {
        this.userRelationshipType = userRelationshipType;
    }

    public Integer getUserId1() {
        return userId1;
    }

    public void setUserId1(Integer userId1) {
        this.userId1 = userId1;
    }

    public String getUserEmail1() {
        return userEmail1;
    }

    public void setUserEmail1(String userEmail1) {
        this.userEmail1 = userEmail1;
    }

    public String getUserName1() {
        return userName1;
    }

    public void setUserName1(String userName1) {
        this.userName1 = userName1;
    }

    public String getUserImage1() {
        return userImage1;
    }

    public void setUserImage1(String userImage1) {
        this.userImage1 = userImage1;
    }

    public ConnectionStatusEnum getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatusEnum connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getImageProfileURL() {
        return imageProfileURL;
    }

    public void setImageProfileURL(String imageProfileURL) {
        this.imageProfileURL = imageProfileURL;
    }

    public String getImageProfileThumbnailURL() {
        return imageProfileThumbnailURL;
    }

    public void setImageProfileThumbnailURL(String imageProfileThumbnailURL) {
        this.imageProfileThumbnailURL = imageProfileThumbnailURL;
    }

    public UserConnectionRewardsSummary getRewardsNew() {
        return rewardsNew;
    }

    public void setRewardsNew(UserConnectionRewardsSummary rewardsNew) {
        this.rewardsNew = rewardsNew;
    }

    public UserConnectionGiftCardsSummary getGiftcardsNew() {
        return giftcardsNew;
    }

    public void setGiftcardsNew(UserConnectionGiftCardsSummary giftcardsNew) {
        this.giftcardsNew = giftcardsNew;
    }

    public Double getRewardsReceived() {
        return rewardsReceived;
    }

    public void setRewardsReceived(Double rewardsReceived) {
        this.rewardsReceived = rewardsReceived;
    }

    public Double getRewardsSent() {
        return rewardsSent;
    }

    public void setRewardsSent(Double rewardsSent) {
        this.rewardsSent = rewardsSent;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object; null
     * if activity-list was absent.
     */
    public List<UserConnectionActivity> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<UserConnectionActivity> activityList) {
        this.activityList = activityList;
    }

}
