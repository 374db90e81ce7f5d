/*
 * Adds the detail-screen values to the inherited ticket fields, again as private fields with
 * unchecked accessors. An instance can stand wherever a Ticket is expected.
 */
package com.Renvenix.MuApp.classes;

/**
 * A ticket with the details of the ticket screens: the action taken, remarks, assignee, the last
 * milk submission and the quantity / FAT / SNF differences.
 */
public class TicketDetail extends Ticket {
    private String actionTaken;
    private String remarks;
    private int assigneeUserId;
    private String assigneeUserName;
    private String lastMilkSubmitDate;
    /**
     * Like the other numbers, this reads 0 until set, so "not set" and 0 cannot be told apart
     * here.
     */
    private int lastMilkSubmitShiftId;
    /**
     * The three differences are doubles starting at 0.0, so a set value of 0.0 looks the same as
     * one never set.
     */
    private double qtyDiff;
    private double fatDiff;
    private double snfDiff;

    public String getActionTaken() { return actionTaken; }
    public void setActionTaken(String actionTaken) { this.actionTaken = actionTaken; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public void setAssigneeUserId(int assigneeUserId) { this.assigneeUserId = assigneeUserId; }

    public void setAssigneeUserName(String assigneeUserName) { this.assigneeUserName = assigneeUserName; }

    public String getLastMilkSubmitDate() { return lastMilkSubmitDate; }
    public void setLastMilkSubmitDate(String lastMilkSubmitDate) { this.lastMilkSubmitDate = lastMilkSubmitDate; }

    public int getLastMilkSubmitShiftId() { return lastMilkSubmitShiftId; }
    public void setLastMilkSubmitShiftId(int lastMilkSubmitShiftId) { this.lastMilkSubmitShiftId = lastMilkSubmitShiftId; }

    public double getQtyDiff() { return qtyDiff; }
    public void setQtyDiff(double qtyDiff) { this.qtyDiff = qtyDiff; }

    public double getFatDiff() { return fatDiff; }
    public void setFatDiff(double fatDiff) { this.fatDiff = fatDiff; }

    public double getSnfDiff() { return snfDiff; }
    public void setSnfDiff(double snfDiff) { this.snfDiff = snfDiff; }
}
