/*
 * Holds one service call as a mutable bean: call number, date and type, village, taluka and
 * address, customer and contact details, product, complaint, assignee, status, free-text problem,
 * defect and solution entries with separate counts, and a priority. The constructor sets every
 * String field to an empty string and every count to 0, so getters return "" or 0 until a setter
 * stores something else. Each setter stores its argument as given, with no trimming, validation or
 * null check.
 */
package com.Renvenix.MuApp.classes;

public  class ServiceCallInfo {

    // Service Call Status
    public static final String CALL_PENDING="PENDING";
    public static final String CALL_RESOLVED="RESOLVED";

    private String callNo;
    /**
     * Kept as plain text; this class neither parses nor checks its format.
     */
    private String callDate;
    private String customerName;
    private String complain;
    private String assignTo;
    /**
     * A free string that starts empty, which equals neither status constant, so a new instance is
     * neither pending nor resolved until a status is set.
     */
    private String callStatus;

    private String callType;
    private String villageName;
    private String talukaName;
    private String address;
    private String contactPerson;
    private String contactNo;
    private String product;
    private String customerRemark;
    /**
     * Kept apart from contactNo, and neither number is checked for format.
     */
    private String assigneeConatctNo;
    private String problem;
    private String defect;
    private String solution;
    private String assigneeRemark;
    /**
     * The three counts are independent ints. Nothing here derives them from the problem, defect or
     * solution strings, each of which stays a single string whatever its count holds, or keeps
     * them in step when those strings change.
     */
    private int problemCount;
    private int defectCount;
    private int solutionCount;
    /**
     * Text with no fixed set of values in this class; it starts empty.
     */
    private String priority;

    /**
     * Initializes through the setters, so every default passes through the same path as later
     * updates and no field is left null.
     */
    public ServiceCallInfo() {
        super();
        setCallType("");
        setCallNo("");
        setCallDate("");
        setVillageName("");
        setTalukaName("");
        setCustomerName("");
        setAddress("");
        setContactPerson("");
        setContactNo("");
        setProduct("");
        setComplain("");
        setCustomerRemark("");
        setAssignTo("");
        setAssigneeConatctNo("");
        setCallStatus("");
        setProblem("");
        setDefect("");
        setSolution("");
        setAssigneeRemark("");
        setProblemCount(0);
        setDefectCount(0);
        setSolutionCount(0);
        setPriority("");
    }

    public String getCallType() {
        return callType;
    }


    /**
     * Passing null here or to any other String setter replaces the empty default, and the matching
     * getter then returns null.
     */
    public void setCallType(String callType) {
        this.callType = callType;
    }


    public String getCallNo() {
        return callNo;
    }


    public void setCallNo(String callNo) {
        this.callNo = callNo;
    }


    public String getCallDate() {
        return callDate;
    }


    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }


    public String getVillageName() {
        return villageName;
    }


    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }


    public String getCustomerName() {
        return customerName;
    }


    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }


    public String getAddress() {
        return address;
    }


    public void setAddress(String address) {
        this.address = address;
    }


    public String getContactPerson() {
        return contactPerson;
    }


    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }


    public String getContactNo() {
        return contactNo;
    }


    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }


    public String getProduct() {
        return product;
    }


    public void setProduct(String product) {
        this.product = product;
    }


    public String getComplain() {
        return complain;
    }


    public void setComplain(String complain) {
        this.complain = complain;
    }


    public String getCustomerRemark() {
        return customerRemark;
    }


    public void setCustomerRemark(String customerRemark) {
        this.customerRemark = customerRemark;
    }


    public String getAssignTo() {
        return assignTo;
    }


    public void setAssignTo(String assignTo) {
        this.assignTo = assignTo;
    }


    public String getAssigneeConatctNo() {
        return assigneeConatctNo;
    }


    public void setAssigneeConatctNo(String assigneeConatctNo) {
        this.assigneeConatctNo = assigneeConatctNo;
    }


    public String getCallStatus() {
        return callStatus;
    }


    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }


    public String getProblem() {
        return problem;
    }


    public void setProblem(String problem) {
        this.problem = problem;
    }


    public String getDefect() {
        return defect;
    }


    public void setDefect(String defect) {
        this.defect = defect;
    }


    public String getSolution() {
        return solution;
    }


    public void setSolution(String solution) {
        this.solution = solution;
    }


    public String getAssigneeRemark() {
        return assigneeRemark;
    }


    public void setAssigneeRemark(String assigneeRemark) {
        this.assigneeRemark = assigneeRemark;
    }

    public int getDefectCount() {
        return defectCount;
    }

    public void setDefectCount(int defectCount) {
        this.defectCount = defectCount;
    }


    public int getSolutionCount() {
        return solutionCount;
    }


    public void setSolutionCount(int solutionCount) {
        this.solutionCount = solutionCount;
    }


    public String getPriority() {
        return priority;
    }


    public void setPriority(String priority) {
        this.priority = priority;
    }


    public int getProblemCount() {
        return problemCount;
    }


    public void setProblemCount(int problemCount) {
        this.problemCount = problemCount;
    }


    public String getTalukaName() {
        return talukaName;
    }


    public void setTalukaName(String talukaName) {
        this.talukaName = talukaName;
    }
}
