/*
 * Holds one staff member's school ID, staff ID and full name, fixed at construction, plus a flag
 * that is the only field that can change later; the school ID has no getter.
 */
package com.soltarex.android.HPS.SchoolApp;

public class StaffInfo {
    private String SchoolID, StaffID, StaffFullName;
    private boolean flag;

    public StaffInfo(String SchoolID, String StaffID, String StaffFullName, boolean flag) {
        this.SchoolID = SchoolID;
        this.StaffID = StaffID;
        this.StaffFullName = StaffFullName;
        this.flag = flag;
    }

    public String getStaffID() {
        return StaffID;
    }

    public String getStaffFullName() {
        return StaffFullName;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
