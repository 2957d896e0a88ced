/*
 * Holds a player's in-game details (server area, grade and role name) as plain strings, with
 * getters and setters and no validation.
 */
package com.android.suileyoo.opensdk.moudle;

public class UserGameInfo {

    private String serviceArea;

    private String grade;

    private String roleName;

    public String getGrade() {
        return grade;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServiceArea(String serviceArea) {
        this.serviceArea = serviceArea;
    }
}
