package com.Renvenix.MuApp.classes;

import android.text.InputFilter;

/**
 * This class is used to config filterdialog views.
 * 
 */
public class FilterDialogConfig {

	// -----------------Variable Declaration----------------------
	public boolean fromShift, society, animal ,stockCash,date,isAllForFillterParameter,validateFutureDate;
	public InputFilter[] inputFilters;
	public String inputTitle, inputHint;
	/**
	 * No constructor sets these flags; they stay false unless assigned directly.
	 */
	public boolean isShiftAll,isSocietyAll,isOperatorAll,dontAllowPrevieousYear;
	public boolean inputField ,toFromDate,isAnimalAll,isInputFieldMadatory,toShift;
	private static FilterDialogConfig instance;

	/**
	 * Creates one shared instance lazily on first call. The constructors are public, so objects
	 * made with new are separate from this one.
	 */
	public static FilterDialogConfig getInstance() {
		if (instance == null) {
			instance = new FilterDialogConfig();
		}
		return instance;
	}

	// ————————————Constructors Defination————————————————

	public FilterDialogConfig() {

	}

	/**
	 * Used to exactly defined value to variable.
	 * 
	 * @param fromShift
	 *            Set the visiblity of shift view.
	 * @param society
	 *            Set the visiblity of society view.
	 * @param animal
	 *            Set the visiblity of animal view.
	 * @param isAllForFillterParameter
	 *            Set true to offer "All" for filter parameters.
	 * @param validateFutureDate
	 *            Set true when future date are not allow in current date.
	 */
	public FilterDialogConfig(boolean fromShift, boolean society, boolean animal,
			 boolean isAllForFillterParameter, boolean validateFutureDate) {
		this.fromShift = fromShift;
		this.society = society;
		this.animal = animal;
		// This form always turns the date view on.
		this.date = true;
		this.isAllForFillterParameter = isAllForFillterParameter;
		this.validateFutureDate = validateFutureDate;

		this.inputField = false;
		this.toFromDate = false;
	}

	public FilterDialogConfig(boolean fromShift, boolean society, boolean animal,
							  boolean stockCash, boolean isAllForFillterParameter, boolean validateFutureDate) {
		// The delegate has already set inputField and toFromDate to false; only stockCash is added
		// here.
		this(fromShift, society, animal, isAllForFillterParameter, validateFutureDate);

		this.stockCash = stockCash;

		this.inputField = false;
		this.toFromDate = false;
	}

	/**
	 * Date-range or input-field form: every other view, including date, is turned off.
	 */
	public FilterDialogConfig(boolean toFromDate, boolean inputField, boolean validateFutureDate) {
		this.fromShift = false;
		this.society = false;
		this.animal = false;
		this.stockCash = false;
		this.date = false;
		this.isAllForFillterParameter = false;
		this.toFromDate = toFromDate;
		this.inputField = inputField;
		this.validateFutureDate = validateFutureDate;
	}


	public FilterDialogConfig(boolean fromShift, boolean society, boolean animal,
							  boolean stockCash, boolean isAllForFillterParameter, boolean date, boolean validateFutureDate) {
		// The delegate forces date to true; the next lines then replace it with the argument.
		this(fromShift, society, animal, isAllForFillterParameter, validateFutureDate);
		this.stockCash = stockCash;
		this.date = date;
	}

}
