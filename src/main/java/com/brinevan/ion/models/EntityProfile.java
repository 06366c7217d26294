/*
 * Holds one business entity's profile as a flat record that Gson maps to and from JSON objects,
 * using the hyphenated key in each @SerializedName annotation in place of the Java field name.
 * Every field is a String or a boxed Integer, Long, Double or Boolean. A key missing from incoming
 * JSON therefore leaves its field null rather than 0 or false, and Gson's default settings leave
 * null fields out when writing JSON back. Each accessor only reads or replaces its one field, with
 * no validation, defaults, conversion or cross-field checks. Any consistency between related
 * fields is the job of the code that fills or reads the object. Owners are held as two fixed
 * groups of owner-1 and owner-2 fields rather than as a collection.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * Business profile object information for an Entity.
 */

public class EntityProfile {

    /**
     * Gson matches JSON keys through this annotation, not through the Java name, and the same
     * holds for every field below. Renaming a Java field keeps the wire format unchanged. Editing
     * the quoted string changes the key for both reading and writing, so "entity-id" in the JSON
     * lands in entityId and nowhere else. Removing an annotation would make Gson fall back to the
     * Java field name, for example entityId, which no longer matches the hyphenated keys.
     */
    @SerializedName("entity-id")
    private Integer entityId;

    @SerializedName("entity-legal-name")
    private String entityLegalName;

    @SerializedName("registered-trade-name")
    private String registeredTradeName;

    @SerializedName("primary-contact-name")
    private String primaryContactName;

    @SerializedName("primary-contact-title")
    private String primaryContactTitle;

    @SerializedName("primary-contact-phone")
    private String primaryContactPhone;

    @SerializedName("primary-contact-email")
    private String primaryContactEmail;

    /**
     * Stored as the raw numeric code received. Nothing in this class lists or checks the allowed
     * codes, so an unknown value such as 999 is kept as is and only fails, if at all, where the
     * code is interpreted.
     */
    @SerializedName("company-type-id")
    private Integer companyTypeId;

    /**
     * The Java name uses TaxPayer while the key is "taxpayer-id". Only the annotation decides the
     * JSON key, so searching the JSON for "taxPayerId" will find nothing.
     */
    @SerializedName("taxpayer-id")
    private String taxPayerId;

    @SerializedName("formation-state")
    private String formationState;

    /**
     * Held as a Long with no conversion anywhere in this class, so its unit and epoch are whatever
     * the JSON producer sent. The same applies to every other Long date field here: the birth,
     * formation and signature dates, created and completed.
     */
    @SerializedName("formation-date")
    private Long formationDate;

    @SerializedName("industry")
    private String industry;

    @SerializedName("street-address")
    private String streetAddress;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("zip")
    private String zip;

    @SerializedName("website")
    private String website;

    @SerializedName("customer-service-phone")
    private String customerServicePhone;

    /**
     * Routing and account numbers are Strings rather than numbers. A leading zero such as
     * "011000015" therefore survives a round trip, where a numeric type would drop it and shorten
     * the value.
     */
    @SerializedName("deposit-routing-number")
    private String depositRoutingNumber;

    @SerializedName("deposit-account-number")
    private String depositAccountNumber;

    /**
     * Two fixed question and answer pairs, each a separate key. The class does not tie an answer
     * to its question, so setting one of a pair without the other is accepted.
     */
    @SerializedName("security-question-1")
    private String securityQuestion1;

    @SerializedName("security-answer-1")
    private String securityAnswer1;

    @SerializedName("security-question-2")
    private String securityQuestion2;

    @SerializedName("security-answer-2")
    private String securityAnswer2;

    /**
     * Boxed Boolean fields like this one have three states: true, false, or null when the key was
     * absent. Using a null value directly in an if or with ! unboxes it and throws
     * NullPointerException. A check like Boolean.TRUE.equals(getTermsAccepted()) treats null as
     * false instead.
     */
    @SerializedName("terms-accepted")
    private Boolean termsAccepted;

    @SerializedName("privacy-accepted")
    private Boolean privacyAccepted;

    @SerializedName("referral-code")
    private String referralCode;

    @SerializedName("receive-email-notifications")
    private Boolean receiveEmailNotifications;

    /**
     * Like the other flags, this stays null rather than false when "sanctioned" is missing from
     * the JSON. "Not sent" and "sent as false" therefore look different to callers that compare
     * against null.
     */
    @SerializedName("sanctioned")
    private Boolean sanctioned;

    /**
     * This flag and the countries field below travel as independent keys. The class neither
     * requires countries when the flag is true nor clears them when it is false. The countries
     * value is a single String that is never split or parsed here, so its list format is set by
     * the producer.
     */
    @SerializedName("significant-business-operations-outside-united-states")
    private Boolean significantBusinessOperationsOutsideUnitedStates;

    @SerializedName("significant-business-operations-countries")
    private String significantBusinessOperationsCountries;

    /**
     * Customer types, vendor types and revenue source each follow the same pattern: an Integer id
     * plus a free-text "-other" String. Both values are stored side by side whatever the id is, so
     * deciding when the text matters is up to the reader of the object.
     */
    @SerializedName("customer-types-id")
    private Integer customerTypesId;

    @SerializedName("customer-types-other")
    private String customerTypesOther;

    @SerializedName("major-customers-outside-united-states")
    private Boolean majorCustomersOutsideUnitedStates;

    @SerializedName("major-customers-countries")
    private String majorCustomersCountries;

    @SerializedName("vendor-types-id")
    private Integer vendorTypesId;

    @SerializedName("vendor-types-other")
    private String vendorTypesOther;

    @SerializedName("major-vendors-outside-united-states")
    private Boolean majorVendorsOutsideUnitedStates;

    @SerializedName("major-vendors-countries")
    private String majorVendorsCountries;

    /**
     * Amounts are Doubles, each paired with its own Integer fiscal-year field. A profile can
     * therefore carry revenue for one year and assets for another, for example revenue with 2022
     * and assets with 2023, without any check that they agree.
     */
    @SerializedName("revenue")
    private Double revenue;

    @SerializedName("revenue-fiscal-year")
    private Integer revenueFiscalYear;

    @SerializedName("revenue-source-id")
    private Integer revenueSourceId;

    @SerializedName("revenue-source-other")
    private String revenueSourceOther;

    @SerializedName("assets")
    private Double assets;

    @SerializedName("assets-fiscal-year")
    private Integer assetsFiscalYear;

    @SerializedName("assets-primary-country")
    private String assetsPrimaryCountry;

    /**
     * The owner-1 group holds both person-style fields (first and last name, SSN, birthdate) and
     * organisation-style fields (single name, EIN, formation date) next to a type id. The class
     * keeps whatever subset arrives and does not use the type id to choose or blank any of them.
     */
    @SerializedName("owner-1-type-id")
    private Integer owner1TypeId;

    @SerializedName("owner-1-first-name")
    private String owner1FirstName;

    @SerializedName("owner-1-last-name")
    private String owner1LastName;

    /**
     * Held separately from the first and last names. No field is built from the others, so
     * changing owner1FirstName does not update owner1Name, and the reverse is also true.
     */
    @SerializedName("owner-1-name")
    private String owner1Name;

    @SerializedName("owner-1-email")
    private String owner1Email;

    @SerializedName("owner-1-ssn")
    private String owner1SSN;

    @SerializedName("owner-1-ein")
    private String owner1EIN;

    @SerializedName("owner-1-birthdate")
    private Long owner1BirthDate;

    @SerializedName("owner-1-formation-date")
    private Long owner1FormationDate;

    @SerializedName("owner-1-street-address")
    private String owner1StreetAddress;

    @SerializedName("owner-1-phone-number")
    private String owner1PhoneNumber;

    @SerializedName("owner-1-city")
    private String owner1City;

    @SerializedName("owner-1-state")
    private String owner1State;

    @SerializedName("owner-1-zip")
    private String owner1Zip;

    /**
     * Percent ownership is stored as received, with no range check and no check against owner 2.
     * Values of 60.0 and 50.0 for the two owners are both kept, even though they add up to 110.
     */
    @SerializedName("owner-1-percent-ownership")
    private Double owner1PercentOwnership;

    /**
     * The signature is a Boolean and its date is a separate Long. Setting the signature to true
     * does not stamp a date, and clearing it does not remove one, so callers must keep the two in
     * step.
     */
    @SerializedName("owner-1-signature")
    private Boolean owner1Signature;

    @SerializedName("owner-1-signature-date")
    private Long owner1SignatureDate;

    /**
     * The owner-2 group mirrors owner-1 key for key, with "owner-2-" in place of "owner-1-". A
     * field added to or renamed in one group needs the same change in the other, or the two owners
     * will serialize differently.
     */
    @SerializedName("owner-2-type-id")
    private Integer owner2TypeId;

    @SerializedName("owner-2-first-name")
    private String owner2FirstName;

    @SerializedName("owner-2-last-name")
    private String owner2LastName;

    @SerializedName("owner-2-name")
    private String owner2Name;

    @SerializedName("owner-2-email")
    private String owner2Email;

    @SerializedName("owner-2-ssn")
    private String owner2SSN;

    @SerializedName("owner-2-ein")
    private String owner2EIN;

    @SerializedName("owner-2-birthdate")
    private Long owner2BirthDate;

    @SerializedName("owner-2-formation-date")
    private Long owner2FormationDate;

    @SerializedName("owner-2-street-address")
    private String owner2StreetAddress;

    @SerializedName("owner-2-phone-number")
    private String owner2PhoneNumber;

    @SerializedName("owner-2-city")
    private String owner2City;

    @SerializedName("owner-2-state")
    private String owner2State;

    @SerializedName("owner-2-zip")
    private String owner2Zip;

    @SerializedName("owner-2-percent-ownership")
    private Double owner2PercentOwnership;

    @SerializedName("owner-2-signature")
    private Boolean owner2Signature;

    @SerializedName("owner-2-signature-date")
    private Long owner2SignatureDate;

    /**
     * Only a flag. The profile has no fields for a third or later owner, so data for more owners
     * has to be carried somewhere other than this object.
     */
    @SerializedName("additional-owners")
    private Boolean additionalOwners;

    /**
     * A Boolean flag, stored apart from the president and CFO names below. The class does not link
     * it to them in either direction.
     */
    @SerializedName("financial-decision-maker-not-listed")
    private Boolean financialDecisionMakerNotListed;

    /**
     * The president and CFO are single free-text Strings rather than structured person fields like
     * the owners, so a title, phone or email for them has no place in this object.
     */
    @SerializedName("president")
    private String president;

    @SerializedName("cfo")
    private String cfo;

    /**
     * The account boarding admin group repeats the contact layout: name, title, phone and email
     * Strings. It then adds a signature flag and date that behave like the owner signature pairs.
     */
    @SerializedName("account-boarding-admin-name")
    private String accountBoardingAdminName;

    @SerializedName("account-boarding-admin-title")
    private String accountBoardingAdminTitle;

    @SerializedName("account-boarding-admin-phone")
    private String accountBoardingAdminPhone;

    @SerializedName("account-boarding-admin-email")
    private String accountBoardingAdminEmail;

    @SerializedName("account-boarding-admin-signature")
    private Boolean accountBoardingAdminSignature;

    @SerializedName("account-boarding-admin-signature-date")
    private Long accountBoardingAdminSignatureDate;

    /**
     * The certification group is a name, a title, a Boolean signature and a Long signature date.
     * As with the other signatures, nothing here requires the date to be set when the signature is
     * true.
     */
    @SerializedName("certification-name")
    private String certificationName;

    @SerializedName("certification-title")
    private String certificationTitle;

    @SerializedName("certification-signature")
    private Boolean certificationSignature;

    @SerializedName("certification-signature-date")
    private Long certificationSignatureDate;

    /**
     * Creation and completion times are plain Longs that either side may leave null. The class
     * does not require completed to be later than created, and it does not set either one itself.
     */
    @SerializedName("created")
    private Long created;

    @SerializedName("completed")
    private Long completed;

    /**
     * Getters return the stored reference directly and may return null for any field never set or
     * absent from the JSON. Callers needing a primitive must check for null before unboxing.
     */
    public Integer getEntityId() {
        return entityId;
    }

    /**
     * Setters store the argument unchanged, and null is accepted, which clears the field. With
     * Gson's default settings a cleared field is then left out of the serialized JSON rather than
     * written as null.
     */
    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public String getEntityLegalName() {
        return entityLegalName;
    }

    public void setEntityLegalName(String entityLegalName) {
        this.entityLegalName = entityLegalName;
    }

    public String getRegisteredTradeName() {
        return registeredTradeName;
    }

    public void setRegisteredTradeName(String registeredTradeName) {
        this.registeredTradeName = registeredTradeName;
    }

    public String getPrimaryContactName() {
        return primaryContactName;
    }

    public void setPrimaryContactName(String primaryContactName) {
        this.primaryContactName = primaryContactName;
    }

    public String getPrimaryContactTitle() {
        return primaryContactTitle;
    }

    public void setPrimaryContactTitle(String primaryContactTitle) {
        this.primaryContactTitle = primaryContactTitle;
    }

    public String getPrimaryContactPhone() {
        return primaryContactPhone;
    }

    public void setPrimaryContactPhone(String primaryContactPhone) {
        this.primaryContactPhone = primaryContactPhone;
    }

    public String getPrimaryContactEmail() {
        return primaryContactEmail;
    }

    public void setPrimaryContactEmail(String primaryContactEmail) {
        this.primaryContactEmail = primaryContactEmail;
    }

    public Integer getCompanyTypeId() {
        return companyTypeId;
    }

    public void setCompanyTypeId(Integer companyTypeId) {
        this.companyTypeId = companyTypeId;
    }

    public String getTaxPayerId() {
        return taxPayerId;
    }

    public void setTaxPayerId(String taxPayerId) {
        this.taxPayerId = taxPayerId;
    }

    public String getFormationState() {
        return formationState;
    }

    public void setFormationState(String formationState) {
        this.formationState = formationState;
    }

    /**
     * Returns the raw Long exactly as deserialized. Any formatting into a calendar date happens
     * outside this class, using whatever unit the producer chose.
     */
    public Long getFormationDate() {
        return formationDate;
    }

    public void setFormationDate(Long formationDate) {
        this.formationDate = formationDate;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        this.customerServicePhone = customerServicePhone;
    }

    public String getDepositRoutingNumber() {
        return depositRoutingNumber;
    }

    public void setDepositRoutingNumber(String depositRoutingNumber) {
        this.depositRoutingNumber = depositRoutingNumber;
    }

    /**
     * The account number is returned as the same String that was stored, with no masking or
     * trimming, so any change to how it is shown has to be made by the caller.
     */
    public String getDepositAccountNumber() {
        return depositAccountNumber;
    }

    public void setDepositAccountNumber(String depositAccountNumber) {
        this.depositAccountNumber = depositAccountNumber;
    }

    public String getSecurityQuestion1() {
        return securityQuestion1;
    }

    public void setSecurityQuestion1(String securityQuestion1) {
        this.securityQuestion1 = securityQuestion1;
    }

    public String getSecurityAnswer1() {
        return securityAnswer1;
    }

    public void setSecurityAnswer1(String securityAnswer1) {
        this.securityAnswer1 = securityAnswer1;
    }

    public String getSecurityQuestion2() {
        return securityQuestion2;
    }

    public void setSecurityQuestion2(String securityQuestion2) {
        this.securityQuestion2 = securityQuestion2;
    }

    public String getSecurityAnswer2() {
        return securityAnswer2;
    }

    public void setSecurityAnswer2(String securityAnswer2) {
        this.securityAnswer2 = securityAnswer2;
    }

    /**
     * Returns null when "terms-accepted" was not in the JSON, which is distinct from an explicit
     * false. Code that gates on acceptance needs to decide how to treat that third state.
     */
    public Boolean getTermsAccepted() {
        return termsAccepted;
    }

    public void setTermsAccepted(Boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public Boolean getPrivacyAccepted() {
        return privacyAccepted;
    }

    public void setPrivacyAccepted(Boolean privacyAccepted) {
        this.privacyAccepted = privacyAccepted;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public Boolean getReceiveEmailNotifications() {
        return receiveEmailNotifications;
    }

    public void setReceiveEmailNotifications(Boolean receiveEmailNotifications) {
        this.receiveEmailNotifications = receiveEmailNotifications;
    }

    /**
     * Same three-state Boolean as the other flags. A direct if (getSanctioned()) on a profile
     * without the key throws NullPointerException instead of taking the false branch.
     */
    public Boolean getSanctioned() {
        return sanctioned;
    }

    public void setSanctioned(Boolean sanctioned) {
        this.sanctioned = sanctioned;
    }

    public Boolean getSignificantBusinessOperationsOutsideUnitedStates() {
        return significantBusinessOperationsOutsideUnitedStates;
    }

    public void setSignificantBusinessOperationsOutsideUnitedStates(Boolean significantBusinessOperationsOutsideUnitedStates) {
        this.significantBusinessOperationsOutsideUnitedStates = significantBusinessOperationsOutsideUnitedStates;
    }

    public String getSignificantBusinessOperationsCountries() {
        return significantBusinessOperationsCountries;
    }

    public void setSignificantBusinessOperationsCountries(String significantBusinessOperationsCountries) {
        this.significantBusinessOperationsCountries = significantBusinessOperationsCountries;
    }

    public Integer getCustomerTypesId() {
        return customerTypesId;
    }

    public void setCustomerTypesId(Integer customerTypesId) {
        this.customerTypesId = customerTypesId;
    }

    public String getCustomerTypesOther() {
        return customerTypesOther;
    }

    public void setCustomerTypesOther(String customerTypesOther) {
        this.customerTypesOther = customerTypesOther;
    }

    public Boolean getMajorCustomersOutsideUnitedStates() {
        return majorCustomersOutsideUnitedStates;
    }

    public void setMajorCustomersOutsideUnitedStates(Boolean majorCustomersOutsideUnitedStates) {
        this.majorCustomersOutsideUnitedStates = majorCustomersOutsideUnitedStates;
    }

    public String getMajorCustomersCountries() {
        return majorCustomersCountries;
    }

    public void setMajorCustomersCountries(String majorCustomersCountries) {
        this.majorCustomersCountries = majorCustomersCountries;
    }

    public Integer getVendorTypesId() {
        return vendorTypesId;
    }

    public void setVendorTypesId(Integer vendorTypesId) {
        this.vendorTypesId = vendorTypesId;
    }

    public String getVendorTypesOther() {
        return vendorTypesOther;
    }

    public void setVendorTypesOther(String vendorTypesOther) {
        this.vendorTypesOther = vendorTypesOther;
    }

    public Boolean getMajorVendorsOutsideUnitedStates() {
        return majorVendorsOutsideUnitedStates;
    }

    public void setMajorVendorsOutsideUnitedStates(Boolean majorVendorsOutsideUnitedStates) {
        this.majorVendorsOutsideUnitedStates = majorVendorsOutsideUnitedStates;
    }

    public String getMajorVendorsCountries() {
        return majorVendorsCountries;
    }

    public void setMajorVendorsCountries(String majorVendorsCountries) {
        this.majorVendorsCountries = majorVendorsCountries;
    }

    /**
     * Returns the Double as Gson parsed it from the JSON number. The accompanying year must be
     * read separately through getRevenueFiscalYear.
     */
    public Double getRevenue() {
        return revenue;
    }

    public void setRevenue(Double revenue) {
        this.revenue = revenue;
    }

    public Integer getRevenueFiscalYear() {
        return revenueFiscalYear;
    }

    public void setRevenueFiscalYear(Integer revenueFiscalYear) {
        this.revenueFiscalYear = revenueFiscalYear;
    }

    public Integer getRevenueSourceId() {
        return revenueSourceId;
    }

    public void setRevenueSourceId(Integer revenueSourceId) {
        this.revenueSourceId = revenueSourceId;
    }

    public String getRevenueSourceOther() {
        return revenueSourceOther;
    }

    public void setRevenueSourceOther(String revenueSourceOther) {
        this.revenueSourceOther = revenueSourceOther;
    }

    public Double getAssets() {
        return assets;
    }

    public void setAssets(Double assets) {
        this.assets = assets;
    }

    public Integer getAssetsFiscalYear() {
        return assetsFiscalYear;
    }

    public void setAssetsFiscalYear(Integer assetsFiscalYear) {
        this.assetsFiscalYear = assetsFiscalYear;
    }

    public String getAssetsPrimaryCountry() {
        return assetsPrimaryCountry;
    }

    public void setAssetsPrimaryCountry(String assetsPrimaryCountry) {
        this.assetsPrimaryCountry = assetsPrimaryCountry;
    }

    public Integer getOwner1TypeId() {
        return owner1TypeId;
    }

    public void setOwner1TypeId(Integer owner1TypeId) {
        this.owner1TypeId = owner1TypeId;
    }

    public String getOwner1FirstName() {
        return owner1FirstName;
    }

    public void setOwner1FirstName(String owner1FirstName) {
        this.owner1FirstName = owner1FirstName;
    }

    public String getOwner1LastName() {
        return owner1LastName;
    }

    public void setOwner1LastName(String owner1LastName) {
        this.owner1LastName = owner1LastName;
    }

    public String getOwner1Name() {
        return owner1Name;
    }

    public void setOwner1Name(String owner1Name) {
        this.owner1Name = owner1Name;
    }

    public String getOwner1Email() {
        return owner1Email;
    }

    public void setOwner1Email(String owner1Email) {
        this.owner1Email = owner1Email;
    }

    public String getOwner1SSN() {
        return owner1SSN;
    }

    public void setOwner1SSN(String owner1SSN) {
        this.owner1SSN = owner1SSN;
    }

    public String getOwner1EIN() {
        return owner1EIN;
    }

    public void setOwner1EIN(String owner1EIN) {
        this.owner1EIN = owner1EIN;
    }

    public Long getOwner1BirthDate() {
        return owner1BirthDate;
    }

    public void setOwner1BirthDate(Long owner1BirthDate) {
        this.owner1BirthDate = owner1BirthDate;
    }

    public Long getOwner1FormationDate() {
        return owner1FormationDate;
    }

    public void setOwner1FormationDate(Long owner1FormationDate) {
        this.owner1FormationDate = owner1FormationDate;
    }

    public String getOwner1StreetAddress() {
        return owner1StreetAddress;
    }

    public void setOwner1StreetAddress(String owner1StreetAddress) {
        this.owner1StreetAddress = owner1StreetAddress;
    }

    public String getOwner1PhoneNumber() {
        return owner1PhoneNumber;
    }

    public void setOwner1PhoneNumber(String owner1PhoneNumber) {
        this.owner1PhoneNumber = owner1PhoneNumber;
    }

    public String getOwner1City() {
        return owner1City;
    }

    public void setOwner1City(String owner1City) {
        this.owner1City = owner1City;
    }

    public String getOwner1State() {
        return owner1State;
    }

    public void setOwner1State(String owner1State) {
        this.owner1State = owner1State;
    }

    public String getOwner1Zip() {
        return owner1Zip;
    }

    public void setOwner1Zip(String owner1Zip) {
        this.owner1Zip = owner1Zip;
    }

    /**
     * Returns the owner-1 percentage unchanged. Any total across owners has to be computed and
     * checked by the caller, because this class holds no combined value.
     */
    public Double getOwner1PercentOwnership() {
        return owner1PercentOwnership;
    }

    public void setOwner1PercentOwnership(Double owner1PercentOwnership) {
        this.owner1PercentOwnership = owner1PercentOwnership;
    }

    public Boolean getOwner1Signature() {
        return owner1Signature;
    }

    public void setOwner1Signature(Boolean owner1Signature) {
        this.owner1Signature = owner1Signature;
    }

    public Long getOwner1SignatureDate() {
        return owner1SignatureDate;
    }

    public void setOwner1SignatureDate(Long owner1SignatureDate) {
        this.owner1SignatureDate = owner1SignatureDate;
    }

    public Integer getOwner2TypeId() {
        return owner2TypeId;
    }

    public void setOwner2TypeId(Integer owner2TypeId) {
        this.owner2TypeId = owner2TypeId;
    }

    public String getOwner2FirstName() {
        return owner2FirstName;
    }

    public void setOwner2FirstName(String owner2FirstName) {
        this.owner2FirstName = owner2FirstName;
    }

    public String getOwner2LastName() {
        return owner2LastName;
    }

    public void setOwner2LastName(String owner2LastName) {
        this.owner2LastName = owner2LastName;
    }

    public String getOwner2Name() {
        return owner2Name;
    }

    public void setOwner2Name(String owner2Name) {
        this.owner2Name = owner2Name;
    }

    public String getOwner2Email() {
        return owner2Email;
    }

    public void setOwner2Email(String owner2Email) {
        this.owner2Email = owner2Email;
    }

    public String getOwner2SSN() {
        return owner2SSN;
    }

    public void setOwner2SSN(String owner2SSN) {
        this.owner2SSN = owner2SSN;
    }

    public String getOwner2EIN() {
        return owner2EIN;
    }

    public void setOwner2EIN(String owner2EIN) {
        this.owner2EIN = owner2EIN;
    }

    public Long getOwner2BirthDate() {
        return owner2BirthDate;
    }

    public void setOwner2BirthDate(Long owner2BirthDate) {
        this.owner2BirthDate = owner2BirthDate;
    }

    public Long getOwner2FormationDate() {
        return owner2FormationDate;
    }

    public void setOwner2FormationDate(Long owner2FormationDate) {
        this.owner2FormationDate = owner2FormationDate;
    }

    public String getOwner2StreetAddress() {
        return owner2StreetAddress;
    }

    public void setOwner2StreetAddress(String owner2StreetAddress) {
        this.owner2StreetAddress = owner2StreetAddress;
    }

    public String getOwner2PhoneNumber() {
        return owner2PhoneNumber;
    }

    public void setOwner2PhoneNumber(String owner2PhoneNumber) {
        this.owner2PhoneNumber = owner2PhoneNumber;
    }

    public String getOwner2City() {
        return owner2City;
    }

    public void setOwner2City(String owner2City) {
        this.owner2City = owner2City;
    }

    public String getOwner2State() {
        return owner2State;
    }

    public void setOwner2State(String owner2State) {
        this.owner2State = owner2State;
    }

    public String getOwner2Zip() {
        return owner2Zip;
    }

    public void setOwner2Zip(String owner2Zip) {
        this.owner2Zip = owner2Zip;
    }

    public Double getOwner2PercentOwnership() {
        return owner2PercentOwnership;
    }

    public void setOwner2PercentOwnership(Double owner2PercentOwnership) {
        this.owner2PercentOwnership = owner2PercentOwnership;
    }

    public Boolean getOwner2Signature() {
        return owner2Signature;
    }

    public void setOwner2Signature(Boolean owner2Signature) {
        this.owner2Signature = owner2Signature;
    }

    /**
     * Returns owner 2's signature date independently of getOwner2Signature. A date may be present
     * while the flag is false or null, and the reverse.
     */
    public Long getOwner2SignatureDate() {
        return owner2SignatureDate;
    }

    public void setOwner2SignatureDate(Long owner2SignatureDate) {
        this.owner2SignatureDate = owner2SignatureDate;
    }

    public Boolean getAdditionalOwners() {
        return additionalOwners;
    }

    public void setAdditionalOwners(Boolean additionalOwners) {
        this.additionalOwners = additionalOwners;
    }

    public Boolean getFinancialDecisionMakerNotListed() {
        return financialDecisionMakerNotListed;
    }

    public void setFinancialDecisionMakerNotListed(Boolean financialDecisionMakerNotListed) {
        this.financialDecisionMakerNotListed = financialDecisionMakerNotListed;
    }

    public String getPresident() {
        return president;
    }

    public void setPresident(String president) {
        this.president = president;
    }

    /**
     * The accessor is spelled getCFO while the field is cfo. Gson reads and writes fields
     * directly, so the JSON key stays "cfo" whatever the accessor names are. Bean-introspection
     * tools would instead report a property named CFO, because a name whose first two letters are
     * capitals is not decapitalized.
     */
    public String getCFO() {
        return cfo;
    }

    /**
     * This setter pairs with getCFO under the same CFO spelling. It writes the cfo field, which
     * Gson serializes under the "cfo" key.
     */
    public void setCFO(String cfo) {
        this.cfo = cfo;
    }

    public String getAccountBoardingAdminName() {
        return accountBoardingAdminName;
    }

    public void setAccountBoardingAdminName(String accountBoardingAdminName) {
        this.accountBoardingAdminName = accountBoardingAdminName;
    }

    public String getAccountBoardingAdminTitle() {
        return accountBoardingAdminTitle;
    }

    public void setAccountBoardingAdminTitle(String accountBoardingAdminTitle) {
        this.accountBoardingAdminTitle = accountBoardingAdminTitle;
    }

    public String getAccountBoardingAdminPhone() {
        return accountBoardingAdminPhone;
    }

    public void setAccountBoardingAdminPhone(String accountBoardingAdminPhone) {
        this.accountBoardingAdminPhone = accountBoardingAdminPhone;
    }

    public String getAccountBoardingAdminEmail() {
        return accountBoardingAdminEmail;
    }

    public void setAccountBoardingAdminEmail(String accountBoardingAdminEmail) {
        this.accountBoardingAdminEmail = accountBoardingAdminEmail;
    }

    public Boolean getAccountBoardingAdminSignature() {
        return accountBoardingAdminSignature;
    }

    public void setAccountBoardingAdminSignature(Boolean accountBoardingAdminSignature) {
        this.accountBoardingAdminSignature = accountBoardingAdminSignature;
    }

    public Long getAccountBoardingAdminSignatureDate() {
        return accountBoardingAdminSignatureDate;
    }

    public void setAccountBoardingAdminSignatureDate(Long accountBoardingAdminSignatureDate) {
        this.accountBoardingAdminSignatureDate = accountBoardingAdminSignatureDate;
    }

    /**
     * Returns the certification name as a free-text String, independent of the account boarding
     * admin and owner names even when they are meant to be the same person.
     */
    public String getCertificationName() {
        return certificationName;
    }

    public void setCertificationName(String certificationName) {
        this.certificationName = certificationName;
    }

    public String getCertificationTitle() {
        return certificationTitle;
    }

    public void setCertificationTitle(String certificationTitle) {
        this.certificationTitle = certificationTitle;
    }

    public Boolean getCertificationSignature() {
        return certificationSignature;
    }

    public void setCertificationSignature(Boolean certificationSignature) {
        this.certificationSignature = certificationSignature;
    }

    public Long getCertificationSignatureDate() {
        return certificationSignatureDate;
    }

    public void setCertificationSignatureDate(Long certificationSignatureDate) {
        this.certificationSignatureDate = certificationSignatureDate;
    }

    /**
     * Returns null when "created" was absent. The class never fills it in, so any creation
     * timestamp must come from the JSON or from a caller's setCreated.
     */
    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    /**
     * Returns null until a completion time is sent or set. A null here is the only way this object
     * shows that the profile has no completion time.
     */
    public Long getCompleted() {
        return completed;
    }

    /**
     * Accepts any Long, or null to clear it. Nothing compares the value with created, so an
     * earlier completion than creation is stored without complaint.
     */
    public void setCompleted(Long completed) {
        this.completed = completed;
    }
}
