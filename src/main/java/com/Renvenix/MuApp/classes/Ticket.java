/*
 * Plain data holder with one private field per value and a getter and setter for each. No setter
 * checks its input, so numbers start at 0, the flag at false and texts at null until set.
 * TicketDetail builds on it for the detail screens.
 */
package com.Renvenix.MuApp.classes;

/**
 * One ticket of the ticket list.
 */
public class Ticket {
    private int id;
    private int type;
    private String ticketNo;
    private int status;
    /**
     * The getter is isRead() and the setter setRead(), so bean-style tools see a boolean property
     * named read.
     */
    private boolean isRead;
    private String description;
    /**
     * Kept as text: no parsing or format check happens here, so any string a caller sets comes
     * back unchanged.
     */
    private String date;
    private String farmerCode;
    private String farmerName;
    private String societyCode;
    private String societyName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getTicketNo() { return ticketNo; }
    public void setTicketNo(String ticketNo) { this.ticketNo = ticketNo; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public boolean isRead() { return isRead; }
    public void setRead(boolean read) { isRead = read; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getFarmerCode() { return farmerCode; }
    public void setFarmerCode(String farmerCode) { this.farmerCode = farmerCode; }

    public String getFarmerName() { return farmerName; }
    public void setFarmerName(String farmerName) { this.farmerName = farmerName; }

    public String getSocietyCode() { return societyCode; }
    public void setSocietyCode(String societyCode) { this.societyCode = societyCode; }

    public String getSocietyName() { return societyName; }
    public void setSocietyName(String societyName) { this.societyName = societyName; }
}
