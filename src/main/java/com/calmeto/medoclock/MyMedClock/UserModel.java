/*
 * ORMLite-mapped row for a user profile: personal details, five free-text card values, invite data
 * and two server-side IDs. DatabaseHelper creates its table and serves its DAOs. The public
 * constructor sets only the profile fields, and the class exposes getters but no setters, so the
 * remaining fields are filled by ORMLite when rows are read.
 */
package com.calmeto.medoclock.MyMedClock;

import com.j256.ormlite.field.DatabaseField;

public class UserModel {

    /**
     * Assigned by the database on insert; stays 0 on a new instance until it is saved.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String invitecode;

    @DatabaseField
    String inviter;

    @DatabaseField(generatedId = false)
    int serverid = 0;

    @DatabaseField(generatedId = false)
    int inviterid = 0;

    @DatabaseField
    String picture;

    @DatabaseField
    String name;

    @DatabaseField
    String dateBirth;

    @DatabaseField
    String weight;

    @DatabaseField
    String height;

    @DatabaseField
    String allergy;

    @DatabaseField
    String card1;

    @DatabaseField
    String card2;

    @DatabaseField
    String card3;

    @DatabaseField
    String card4;

    @DatabaseField
    String card5;

    /**
     * No-argument constructor that ORMLite needs to instantiate rows it reads back.
     */
    UserModel() {}

    /**
     * Invite code and inviter stay null, and serverid and inviterid stay 0, on objects built here.
     */
    public UserModel(String picture, String name, String dateBirth, String weight, String height, String allergy, String card1, String card2, String card3, String card4, String card5) {
        this.picture = picture;
        this.name = name;
        this.dateBirth = dateBirth;
        this.weight = weight;
        this.height = height;
        this.allergy = allergy;
        this.card1 = card1;
        this.card2 = card2;
        this.card3 = card3;
        this.card4 = card4;
        this.card5 = card5;
    }

    public int getId() {
        return id;
    }

    public int getServerId() { return serverid; }

    public int getInviterid() { return inviterid; }

    public String getInviteCode() { return invitecode; }

    public String getInviter() { return inviter; }

    public String getPicture() {
        return picture;
    }

    public String getName() {
        return name;
    }

    public String getDateBirth() {
        return dateBirth;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getAllergy() {
        return allergy;
    }

    public String getCard1() {
        return card1;
    }

    public String getCard2() {
        return card2;
    }

    public String getCard3() {
        return card3;
    }

    public String getCard4() {
        return card4;
    }

    public String getCard5() {
        return card5;
    }
}
