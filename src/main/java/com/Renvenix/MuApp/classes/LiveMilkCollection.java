package com.Renvenix.MuApp.classes;

/**
 * This class is used to bind live milk collection data.
 * 
 */

public class LiveMilkCollection {

    // -----------------Variable Declaration----------------------
    private String sample, milkType, members, qty, fat, amount, time, userCode, userName, memberDetail, snf,symboleMsg;
    /**
     * insertUpdateFlag is meant to hold one of the FLAG_ values below. Nothing here checks it.
     */
    private int milkTypeId, symboleType, insertUpdateFlag;
    private boolean isRealTimeRecord;

    public String getSnf() {
        return snf;
    }

    public void setSnf(String snf) {
        this.snf = snf;
    }

    /**
     * Static but not final, so these are shared mutable values, not compile-time constants, and
     * they cannot be used as switch case labels.
     */
    public static int FLAG_NON = 0, FLAG_INSERT = 1, FLAG_EDIT = 2, FLAG_FULL_EDIT = 3;

    // ————————————Getter and Setter————————————————
    /**
     * Used to get milk type id
     *
     * @return
     */
    public int getMilkTypeId() {
        return milkTypeId;
    }

    /**
     * Used to set milk type id
     *
     * @param milkTypeId
     */
    public void setMilkTypeId(int milkTypeId) {
        this.milkTypeId = milkTypeId;
    }


    /**
     * This constructor used to define the live milk collection data
     *
     * @param symboleType  Symbol type.
     * @param symboleMsg   Symbol message.
     * @param sample
     * @param milkType
     * @param milkTypeId   Milk type id.
     * @param members      Count of member.
     * @param memberDetail Detail of total member, completed.
     * @param qty          Milk quantity.
     * @param fat          Milk fat.
     * @param snf          Milk snf.
     * @param amount       Milk amount
     * @param time         Date and time.
     * @param userCode     User code
     * @param userName     User name
     * @param isRTC        True if it is real time record.
     * @param insertUpdateFlag Insert update flag.
     */
    public LiveMilkCollection(int symboleType, String symboleMsg, String sample, String milkType, int milkTypeId, String members, String memberDetail, String qty, String fat, String snf,
                              String amount, String time, String userCode, String userName,
                              boolean isRTC, int insertUpdateFlag) {

        // Construction runs through the setters, so any logic later added to a setter also applies
        // to new objects.
        setSymboleType(symboleType);
        setSymboleMsg(symboleMsg);
        setSample(sample);
        setMilkType(milkType);
        setMilkTypeId(milkTypeId);
        setMembers(members);
        setMemberDetail(memberDetail);
        setQty(qty);
        setFat(fat);
        setSnf(snf);
        setAmount(amount);
        setTime(time);
        setUserCode(userCode);
        setUserName(userName);
        setRealTimeRecord(isRTC);
        setInsertUpdateFlag(insertUpdateFlag);

    }

    /**
     * Used to get sample value in string
     *
     * @return
     */
    public String getSample() {
        return sample;
    }

    /**
     * Used to get sample value in integer
     *
     * @return
     */
    public int getSampleInt() {
        // Returns 0 for null, empty, spaced, non-numeric or out-of-range text. For example, "12"
        // gives 12 but "12a" gives 0, so a result of 0 does not show whether the text was "0".
        int sampleInt = 0;

        try {
            sampleInt = Integer.parseInt(sample);
        } catch (Exception e) {
        }
        return sampleInt;
    }

    /**
     * Used to set sample value
     *
     * @param sample
     */
    public void setSample(String sample) {
        this.sample = sample;
    }

    /**
     * Used to get milk type
     *
     * @return
     */
    public String getMilkType() {
        return milkType;
    }

    /**
     * Used to set milk type
     *
     * @param milkType
     */
    public void setMilkType(String milkType) {
        this.milkType = milkType;
    }

    /**
     * Used to get members count
     *
     * @return
     */
    public String getMembers() {
        return members;
    }

    /**
     * Used to set members count
     *
     * @param members
     */
    public void setMembers(String members) {
        this.members = members;
    }

    /**
     * Used to get quantity
     *
     * @return
     */
    public String getQty() {
        return qty;
    }

    /**
     * Used to set quantity
     *
     * @param qty
     */
    public void setQty(String qty) {
        this.qty = qty;
    }

    /**
     * Used to get fat
     *
     * @return
     */
    public String getFat() {
        return fat;
    }

    /**
     * Used to set fat
     *
     * @param fat
     */
    public void setFat(String fat) {
        this.fat = fat;
    }

    /**
     * Used to get amount
     *
     * @return
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Used to set amount
     *
     * @param amount
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Used to get time
     *
     * @return
     */
    public String getTime() {
        return time;
    }

    /**
     * Used to set time
     *
     * @param time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Used to get user code
     *
     * @return
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * Used to set user code
     *
     * @param userCode
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Used to get symbol type
     *
     * @return
     */
    public int getSymboleType() {
        return symboleType;
    }

    /**
     * Any int is accepted; there is no range check.
     */
    public void setSymboleType(int symboleType) {
        this.symboleType = symboleType;
    }

    /**
     * Used to get user name
     *
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Used to set user name
     *
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Used to get member detail.
     *
     * @return
     */
    public String getMemberDetail() {
        return memberDetail;
    }

    /**
     * Used to set member detail.
     *
     * @param memberDetail
     */
    public void setMemberDetail(String memberDetail) {
        this.memberDetail = memberDetail;
    }

    /**
     * Used to get symbole message.
     *
     * @return
     */
    public String getSymboleMsg() {
        return symboleMsg;
    }

    /**
     * Used to set symbole message.
     *
     * @param symboleMsg
     */
    public void setSymboleMsg(String symboleMsg) {
        this.symboleMsg = symboleMsg;
    }

    /**
     * Used to get true if it is real time record, otherwise false.
     *
     * @return isRTC
     */
    public boolean isRealTimeRecord() {
        return isRealTimeRecord;
    }

    /**
     * Used to set true if it is real time record, otherwise set false.
     *
     * @param isRTC
     */
    public void setRealTimeRecord(boolean isRTC) {
        this.isRealTimeRecord = isRTC;
    }

    /**
     * Used to get insert update flag.
     *
     * @return insertUpdateFlag
     */
    public int getInsertUpdateFlag() {
        return insertUpdateFlag;
    }

    /**
     * Used to set insert update flag.
     *
     * @param insertUpdateFlag
     */
    public void setInsertUpdateFlag(int insertUpdateFlag) {
        this.insertUpdateFlag = insertUpdateFlag;
    }
}
