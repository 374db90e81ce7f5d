/*
 * Carries the edit count for one society, optionally tied to a society id, shift, date and isOld
 * value. Three constructors fill different subsets of the fields. Fields a constructor skips keep
 * Java defaults: null for text and 0 for ints.
 */
package com.Renvenix.MuApp.classes;

public class SocietyWiseEdits {

        public String societyName;
        public String societyId;
        public  int edits;
        public int shiftId;
        public String date;
        public int isOld;
        public boolean isNodata =false;

        public SocietyWiseEdits(String societyName, int edits) {
                this.societyName = societyName;
                this.edits = edits;
                this.isNodata=false;
        }
        /**
         * Lets a caller mark a row as a no-data placeholder by passing true; the other two
         * constructors always leave isNodata false.
         */
        public SocietyWiseEdits(String societyName, int edits,boolean isNodata) {
                this.societyName = societyName;
                this.edits = edits;
                this.isNodata=isNodata;
        }

        public SocietyWiseEdits(String societyId, String societyName,  int edits, int shiftId, String date, int isOld) {
                this.societyId = societyId;
                this.societyName = societyName;
                this.edits = edits;
                this.shiftId = shiftId;
                this.date = date;
                this.isOld = isOld;
                this.isNodata=false;
        }
}
