package com.calmeto.medoclock.Utilities;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Writes the ORMLite configuration file which helps speed up database access. It needs to be
 * run again whenever tables are added or removed or their configuration is modified.
 */

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Run as a plain Java program outside the app. It writes medclock_config.txt under res/raw,
     * which DatabaseHelper loads as R.raw.medclock_config.
     */
    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile("medclock_config.txt");
    }
}
