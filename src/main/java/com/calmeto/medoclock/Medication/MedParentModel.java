/*
 * ORMLite entity grouping a medication's schedule rows under a name and its owning user.
 */
package com.calmeto.medoclock.Medication;

import com.j256.ormlite.field.DatabaseField;
import com.calmeto.medoclock.MyMedClock.UserModel;

public class MedParentModel {

    /**
     * Filled in by the database when the row is created; 0 before that.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String name;

    /**
     * Stored as a reference to the user row; a null user is rejected on create.
     */
    @DatabaseField( canBeNull = false, foreign = true)
    UserModel userModel;
    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public MedParentModel(){

    };

    public MedParentModel(String name, UserModel usermodel){
        this.name = name;
        this.userModel = usermodel;
    }

    public UserModel getUserModel(){
        return userModel;
    }

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }


}
