package com.calmeto.medoclock.MedAppoinments;

import com.j256.ormlite.field.DatabaseField;

/**
 * An appointment stored by ORMLite. dueDate is the text shown to the user; time and shortDate
 * ("dd/MM/yyyy") come from TimePickerActivity and are what My Med Clock matches today against.
 */
public class AppointmentModel {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String doctor;
    @DatabaseField
    String dueDate;
    @DatabaseField
    String appNote;
    @DatabaseField
    String user;
    @DatabaseField
    String time;
    @DatabaseField
    String shortDate;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public AppointmentModel() {
    }

    public AppointmentModel(String doctor, String dueDate, String appNote, String user, String time, String shortDate) {
        this.doctor = doctor;
        this.dueDate = dueDate;
        this.appNote = appNote;
        this.user = user;
        this.time = time;
        this.shortDate = shortDate;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getAppNote() {
        return appNote;
    }

    public String getUser() {
        return user;
    }

    public String getTimeString() {
        return time;
    }

    public String getShortDate() {
        return shortDate;
    }
}
