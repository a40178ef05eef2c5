package com.calmeto.medoclock.Medication;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * One dose of a medication: a time of day with its mg/IU, dosage, before/after flags and renewal
 * date. Rows of one medication share a MedParentModel, stored in the medParent_id column.
 */
public class MedicationModel {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String name;
    @DatabaseField
    String time;
    @DatabaseField
    String mgiu;
    @DatabaseField
    String dosage;
    @DatabaseField
    boolean before;
    @DatabaseField
    boolean after;
    @DatabaseField
    Date renewdate;

    /**
     * Must be non-null before create; the column stores the parent's id.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    MedParentModel medParent;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public MedicationModel() {
    }

    public MedicationModel(String name, String time, boolean before, boolean after, String mgiu, String dosage, MedParentModel medParent, Date renewdate) {
        this.name = name;
        this.time = time;
        this.before = before;
        this.after = after;
        this.mgiu = mgiu;
        this.dosage = dosage;
        this.medParent = medParent;
        this.renewdate = renewdate;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getMgiu() {
        return mgiu;
    }

    public String getDosage() {
        return dosage;
    }

    public Date getRenewDate() {
        return renewdate;
    }

    public MedParentModel getMedParent() {
        return medParent;
    }
}
