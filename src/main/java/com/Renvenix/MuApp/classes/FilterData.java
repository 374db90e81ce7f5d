package com.Renvenix.MuApp.classes;

import com.Renvenix.MuApp.utils.PSDateUtil;

import java.io.Serializable;

/**
 * This class is used to manage filterdata on filterdialog.
 * 
 */
public class FilterData implements Serializable {

    // -----------------Variable Declaration----------------------
    private static final long serialVersionUID = 420013458028866250L;
    /**
     * Only the one-argument constructor sets this; every other constructor leaves it 0.
     */
    public int farmerType = 0;
    public int isOldSociety = 0;
    public String societyId, societyName, fromShiftName, fromShiftShortName, toShiftName, toShiftShortName, amount;
    public String animalName, animalShortName, operatorString, fromDate, toDate, searchText;
    /**
     * The id fields have no initializer, so they start at 0, which equals SHIFT_ALL_ID and
     * ANIMAL_ALL_ID. The matching names stay null until a setter runs.
     */
    public int societyIndex = 0, fromShiftId, toShiftId, fromShiftIndex = 0, toShiftIndex = 0, animalIndex = 0,
            operatorIndex = 0, animalId;
    /**
     * Kept private so apiDate can only change together with displayDate, through setDisplayDate.
     */
    private String displayDate, apiDate;

    // -----------static value Declaration for shift and animal————————————
    public static final int SHIFT_ALL_ID = 0;
    public static final String SHIFT_ALL_NAME = "All",
            SHIFT_ALL_SHORTNAME = "A";
    public static final int SHIFT_MORNING_ID = 1;
    public static final String SHIFT_MORNING_NAME = "Morning",
            SHIFT_MORNING_SHORTNAME = "M";
    public static final int SHIFT_EVENING_ID = 2;
    public static final String SHIFT_EVENING_NAME = "Evening",
            SHIFT_EVENING_SHORTNAME = "E";
    public static final int ANIMAL_ALL_ID = 0;
    public static final String ANIMAL_ALL_NAME = "All",
            ANIMAL_ALL_SHORTNAME = "A";
    public static final int ANIMAL_BUFFALO_ID = 1;
    public static final String ANIMAL_BUFFALO_NAME = "Buffalo",
            ANIMAL_BUFFALO_SHORTNAME = "B";
    public static final int ANIMAL_COW_ID = 2;
    public static final String ANIMAL_COW_NAME = "Cow",
            ANIMAL_COW_SHORTNAME = "C";
    public static final int ANIMAL_MIX_ID = 3;
    public static final String ANIMAL_MIX_NAME = "Mix", ANIMAL_MIX_SHORTNAME = "M";

    // ————————————Constructors Defination————————————————

    public FilterData() {
    }

    public FilterData(int farmerType) {
        super();
        this.farmerType = farmerType;
    }

    /**
     * Used to exactly defined value to variable. Constant also use.
     *
     * @param societyId     Selected society id
     * @param societyName   Selected society name
     * @param isOldSociety  Old or new farmer
     * @param societyIndex  Society Index
     * @param fromShiftId   Shift Id
     * @param fromShiftIndex Shift Index
     * @param toShiftId     To Shift Id
     * @param toShiftIndex  To shift index
     * @param animalId      Animal ID
     * @param animalIndex   Animal Index
     * @param amount        Amount
     * @param operatorIndex Operator Index
     * @param operatorString Operator String
     * @param displayDate   Date String
     * @param fromDate      From Date
     * @param toDate        To Date
     * @param searchText    Search Text
     */
    public FilterData(String societyId, String societyName, int isOldSociety, int societyIndex, int fromShiftId,
                      int fromShiftIndex, int toShiftId, int toShiftIndex, int animalId, int animalIndex, String amount,
                      int operatorIndex, String operatorString, String displayDate, String fromDate, String toDate,
                      String searchText) {
        this.societyId = societyId;
        this.societyName = societyName;
        this.isOldSociety = isOldSociety;
        this.societyIndex = societyIndex;
        // Indexes are stored as given and are never derived from or checked against the ids.
        this.fromShiftIndex = fromShiftIndex;
        // The setter stores the id and also fills the long and short shift names.
        setFromShift(fromShiftId);

        this.toShiftIndex = toShiftIndex;
        setToShift(toShiftId);

        this.animalIndex = animalIndex;
        setAnimal(animalId);

        this.amount = amount;

        this.operatorIndex = operatorIndex;

        this.operatorString = operatorString;

        // Goes through the setter so apiDate is derived as well. Assigning the field directly
        // would leave apiDate null.
        setDisplayDate(displayDate);

        this.fromDate = fromDate;
        this.toDate = toDate;

        this.searchText = searchText;
    }

    /**
     * Used to set the default value.
     */
    private void setDefaultValue() {
        isOldSociety = 0;
        societyId = "";
        societyName = "";
        societyIndex = 0;
        fromShiftName = "";
        fromShiftIndex = 0;
        animalName = "";
        animalIndex = 0;
        amount = "";
        operatorIndex = 0;
        operatorString = "";
        displayDate = "";
        fromDate = "";
        toDate = "";
        searchText = "";
    }

    /**
     * Used to set shift name by using from shift's shift id.
     *
     * @param shiftId
     */
    public void setFromShift(int shiftId) {

        fromShiftId = shiftId;
        // There is no default branch. An id outside 0 to 2 is stored, but the names keep their
        // previous values, which are null on a fresh object.
        switch (shiftId) {
            case SHIFT_ALL_ID:
                fromShiftName = SHIFT_ALL_NAME;
                fromShiftShortName = SHIFT_ALL_SHORTNAME;
                break;
            case SHIFT_MORNING_ID:
                fromShiftName = SHIFT_MORNING_NAME;
                fromShiftShortName = SHIFT_MORNING_SHORTNAME;
                break;
            case SHIFT_EVENING_ID:
                fromShiftName = SHIFT_EVENING_NAME;
                fromShiftShortName = SHIFT_EVENING_SHORTNAME;
                break;
        }
    }

    /**
     * Used to set shift name by using To shift's shift id.
     *
     * @param shiftId
     */
    public void setToShift(int shiftId) {

        toShiftId = shiftId;
        // Same mapping as setFromShift; an unknown id leaves toShiftName and toShiftShortName
        // unchanged.
        switch (shiftId) {
            case SHIFT_ALL_ID:
                toShiftName = SHIFT_ALL_NAME;
                toShiftShortName = SHIFT_ALL_SHORTNAME;
                break;
            case SHIFT_MORNING_ID:
                toShiftName = SHIFT_MORNING_NAME;
                toShiftShortName = SHIFT_MORNING_SHORTNAME;
                break;
            case SHIFT_EVENING_ID:
                toShiftName = SHIFT_EVENING_NAME;
                toShiftShortName = SHIFT_EVENING_SHORTNAME;
                break;
        }

    }

    /**
     * Used to set animal name by using animal id.
     *
     * @param animalId
     */
    public void setAnimal(int animalId) {

        this.animalId = animalId;
        switch (animalId) {
            case ANIMAL_ALL_ID:
                animalName = ANIMAL_ALL_NAME;
                animalShortName = ANIMAL_ALL_SHORTNAME;
                break;
            case ANIMAL_BUFFALO_ID:
                animalName = ANIMAL_BUFFALO_NAME;
                animalShortName = ANIMAL_BUFFALO_SHORTNAME;
                break;
            case ANIMAL_COW_ID:
                animalName = ANIMAL_COW_NAME;
                animalShortName = ANIMAL_COW_SHORTNAME;
                break;
            case ANIMAL_MIX_ID:
                animalName = ANIMAL_MIX_NAME;
                animalShortName = ANIMAL_MIX_SHORTNAME;
                break;
            // Unlike the shift setters, an unknown animal id clears both names to "".
            default:
                animalName = "";
                animalShortName = "";
                break;
        }
    }

    /**
     * Used to set the display date (format dd-mm-yyyy) and generate api date (format mm-dd-yyyy) from display date.
     *
     * @param displayDate
     */
    public void setDisplayDate(String displayDate) {

        this.displayDate = displayDate;
        // Day and month swap places and the year is unchanged. Whatever the util returns for input
        // it cannot parse is stored as is.
        apiDate = PSDateUtil.getInstance().getFormatedDateFromString(this.displayDate,
                "dd-MM-yyyy", "MM-dd-yyyy");
    }

    /**
     * Used to get display date string.
     *
     * @return
     */
    public String getDisplayDate() {

        return displayDate;
    }

    /**
     * Used to get api date string.
     *
     * @return
     */
    public String getAPIDate() {
        // Stays null until setDisplayDate has run, which is the case after either short
        // constructor.
        return apiDate;
    }
}
