/*
 * Opens the app's SQLite database through ORMLite, creates one table per model class on first run,
 * and hands out DAOs for those models. Each model has two lazily created, cached accessors: a
 * checked Dao whose methods throw SQLException and a RuntimeExceptionDao that rethrows failures as
 * runtime exceptions. Table configuration is read from the raw medclock_config resource, which
 * DatabaseConfigUtil writes, so that file has to be regenerated whenever a model's fields change.
 */
package com.calmeto.medoclock.Utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calmeto.medoclock.Contacts.ContactModel;
import com.calmeto.medoclock.MedAppoinments.AppointmentModel;
import com.calmeto.medoclock.MedNotes.NotesModel;
import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.MyMedClock.MainModel;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.light.R;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    private static final String DATABASE_NAME = "medoclock.db";
    /**
     * Compared with the version stored in an existing database file; raising it makes the helper
     * call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 18;

    private Dao<NotesModel, String> notesDao = null;
    private RuntimeExceptionDao<NotesModel, String> notesRuntimeDao = null;

    private Dao<ContactModel, String> contactDao = null;
    private RuntimeExceptionDao<ContactModel, String> contactRuntimeDao = null;

    private Dao<UserModel, String> userDao = null;
    private RuntimeExceptionDao<UserModel, String> userRuntimeDao = null;

    private Dao<MedicationModel, String> medicationDao = null;
    private RuntimeExceptionDao<MedicationModel, String> medicationRuntimeDao = null;

    private Dao<MedParentModel, String> medParentDao = null;
    private RuntimeExceptionDao<MedParentModel, String> medParentRuntimeDao = null;

    private Dao<AppointmentModel, String> appDao = null;
    private RuntimeExceptionDao<AppointmentModel, String> appRuntimeDao = null;

    private Dao<MainModel, String> mainDao = null;
    private RuntimeExceptionDao<MainModel, String> mainRuntimeDao = null;

    /**
     * The raw resource holds the precomputed ORMLite table configuration for the models, used in
     * place of scanning their annotations at runtime.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.medclock_config);
    }

    /**
     * Runs only when the database file does not exist yet and creates the seven tables in a fixed
     * order. A failure on any table is logged and rethrown unchecked, so opening the database
     * fails instead of continuing with a partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

        try {

            Log.i(DatabaseHelper.class.getName(), "onCreate");

            TableUtils.createTable(connectionSource, NotesModel.class);
            TableUtils.createTable(connectionSource, ContactModel.class);
            TableUtils.createTable(connectionSource, UserModel.class);
            TableUtils.createTable(connectionSource, MedicationModel.class);
            TableUtils.createTable(connectionSource, MedParentModel.class);
            TableUtils.createTable(connectionSource, AppointmentModel.class);
            TableUtils.createTable(connectionSource, MainModel.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Empty body: existing tables are left as they are when the version rises; nothing is dropped,
     * added or migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Overloads the inherited getDao(Class), which it calls once and then caches; the checked DAO
     * for notes throws SQLException on failure.
     */
    public Dao<NotesModel, String> getDao() throws SQLException {
        if (notesDao == null) {
            notesDao = getDao(NotesModel.class);
        }
        return notesDao;
    }

    /**
     * Same caching pattern, but the runtime DAO wraps SQL failures in unchecked exceptions, so
     * callers need no throws clause.
     */
    public RuntimeExceptionDao<NotesModel, String> getNotesDao() {
        if (notesRuntimeDao == null) {
            notesRuntimeDao = getRuntimeExceptionDao(NotesModel.class);
        }
        return notesRuntimeDao;
    }

    /**
     * The contact, user, medication, parent, appointment and main accessors below repeat this pair
     * pattern, each with its own cached field.
     */
    public Dao<ContactModel, String> getDaoContact() throws SQLException {
        if (contactDao == null) {
            contactDao = getDao(ContactModel.class);
        }
        return contactDao;
    }

    public RuntimeExceptionDao<ContactModel, String> getContactDao() {
        if (contactRuntimeDao == null) {
            contactRuntimeDao = getRuntimeExceptionDao(ContactModel.class);
        }
        return contactRuntimeDao;
    }

    /**
     * Keyed by String even though UserModel's generated id is an int, so id lookups go through
     * this String key type.
     */
    public Dao<UserModel, String> getDaoUser() throws SQLException {
        if (userDao == null) {
            userDao = getDao(UserModel.class);
        }
        return userDao;
    }

    public RuntimeExceptionDao<UserModel, String> getUserDao() {
        if (userRuntimeDao == null) {
            userRuntimeDao = getRuntimeExceptionDao(UserModel.class);
        }
        return userRuntimeDao;
    }

    public Dao<MedicationModel, String> getDaoMedication() throws SQLException {
        if (medicationDao == null) {
            medicationDao = getDao(MedicationModel.class);
        }
        return medicationDao;
    }

    public RuntimeExceptionDao<MedicationModel, String> getMedicationDao() {
        if (medicationRuntimeDao == null) {
            medicationRuntimeDao = getRuntimeExceptionDao(MedicationModel.class);
        }
        return medicationRuntimeDao;
    }

    public Dao<MedParentModel, String> getDaoMedParent() throws SQLException {
        if (medParentDao == null) {
            medParentDao = getDao(MedParentModel.class);
        }
        return medParentDao;
    }

    public RuntimeExceptionDao<MedParentModel, String> getMedParentDao() {
        if (medParentRuntimeDao == null) {
            medParentRuntimeDao = getRuntimeExceptionDao(MedParentModel.class);
        }
        return medParentRuntimeDao;
    }


    public Dao<AppointmentModel, String> getDaoApp() throws SQLException {
        if (appDao == null) {
            appDao = getDao(AppointmentModel.class);
        }
        return appDao;
    }

    public RuntimeExceptionDao<AppointmentModel, String> getAppDao() {
        if (appRuntimeDao == null) {
            appRuntimeDao = getRuntimeExceptionDao(AppointmentModel.class);
        }
        return appRuntimeDao;
    }

    public Dao<MainModel, String> getDaoMain() throws SQLException {
        if (mainDao == null) {
            mainDao = getDao(MainModel.class);
        }
        return mainDao;
    }

    public RuntimeExceptionDao<MainModel, String> getMainDao() {
        if (mainRuntimeDao == null) {
            mainRuntimeDao = getRuntimeExceptionDao(MainModel.class);
        }
        return mainRuntimeDao;
    }

    /**
     * Closes the connection source, then forgets the cached runtime DAOs so they are rebuilt on
     * the next request; the checked Dao fields keep their instances.
     */
    @Override
    public void close() {
        super.close();
        notesRuntimeDao = null;
        contactRuntimeDao = null;
        userRuntimeDao = null;
        medicationRuntimeDao = null;
        medParentRuntimeDao = null;
        appRuntimeDao = null;
        mainRuntimeDao = null;
    }
}
