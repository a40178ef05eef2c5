package com.calmeto.medoclock.MedNotes;

import com.j256.ormlite.field.DatabaseField;

public class NotesModel {
    /**
     * Assigned by the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    int id;
    
    @DatabaseField
    String note;
    
    /**
     * No-argument constructor used by ORMLite to build rows.
     */
    NotesModel( ) {}
    
    public NotesModel( String noteString )
    {
        note = noteString;
    }
    
    public String getNote(){
        return note;
    }

}
