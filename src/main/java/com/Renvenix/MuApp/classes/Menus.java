/*
 * Defines the fixed set of menu entries, each pairing a numeric id, an Android drawable resource
 * id for its icon and its display text. The enum constructor stores the three values through the
 * public setters, and getId, getIcon and getName read them back.
 */
package com.Renvenix.MuApp.classes;

import com.Renvenix.MuApp.R;

public enum Menus {
    /**
     * The id is separate from ordinal(). Dashboard has id 1 but ordinal 0, and OfflineSocietyInfo
     * has id 21 but ordinal 18, so matching an entry by number must compare getId() rather than
     * index values().
     */
    Dashboard(1,R.drawable.dashboard,"Dashboard"),
    LiveMilkCollection(2,R.drawable.live_milk_colletion,"Live Milk Collection"),
    SocietyWiseMilkCollection(3,R.drawable.societywise_milk_collection, "Milk Collection Summary"),
    SocietywiseEditWiseMilkCollection(4,R.drawable.edit_milk_collection,"Edit Milk Collection"),
    SocietyInfo(5,R.drawable.mandli_info,"Society Info"),
    UseeManual(6,R.drawable.user_manual,"User Manual"),
    Setting(7,R.drawable.settings,"Setting"),
    AboutUs(8,R.drawable.aboutus,"About us"),
    Logout(9,R.drawable.logout,"Logout"),
    SocietyClosingCash(10,R.drawable.cash,"Society Closing Cash"),
    SocietyClosingStock(11,R.drawable.stock,"Society Closing Stock"),

    Notifications(11,R.drawable.stock,"Notifications"),
    Ticket(12,R.drawable.ic_tickets,"Ticket"),
    SocietyWiseLocalSale(13,R.drawable.mandli_info,"Local Sale"),
    SocietyWisePendingTrucksheet(14,R.drawable.mandli_info,"Pending Trucksheet"),
    Farmer_Ledger(15,R.drawable.mandli_info,"Farmer Ledger"),
    Locate_VDCS(16,R.drawable.mandli_info,"Locate VDCS"),
    Locate_Farmer(17,R.drawable.mandli_info,"Locate Farmer"),
    OfflineSocietyInfo(21,R.drawable.mandli_info,"Offline Society Info"),
    SocietyLast30DaysClosingBalance(22,R.drawable.mandli_info,"Society Last 30 days Closing Balance"),
    ServiceCalls(23,R.drawable.crm_call,"Service Calls"),
    ServiceCallList(24,R.drawable.mandli_info,"Service Call List"),
    Attendance(25,R.drawable.ic_fingerprint,"Attendance"),
    UnregisteredFarmers(26,R.drawable.mandli_info,"Unregistered Farmer Approval");
    private int id;
    private int icon;
    private String name;

    private Menus(int id,int icon, String name) {
        setId(id);
        setIcon(icon);
        setName(name);
    }

    public int getId() {
        return id;
    }

    /**
     * Each constant is one shared instance, so a setter call changes that entry for every user in
     * the process until it restarts and the constructor values return.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
