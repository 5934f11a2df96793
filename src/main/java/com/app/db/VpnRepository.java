/*
 * Wraps a Room database file holding one table of servers; writes come back as Singles subscribed
 * on the io scheduler, so nothing runs until something subscribes, while reads come back as
 * LiveData that Room refreshes after the table changes.
 */
package com.app.db;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.app.model.Server;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The local server table. The Singles do their work on RxJava's io scheduler; the LiveData
 * follows the table.
 */
public class VpnRepository {

    @Dao
    interface ServerDao {
        /**
         * Returns the number of rows removed.
         */
        @Query("DELETE FROM servers")
        int deleteAll();

        @Insert
        List<Long> insertAll(List<Server> servers);

        @Query("SELECT * FROM servers")
        LiveData<List<Server>> getAll();
    }

    @Database(entities = Server.class, version = 1, exportSchema = false)
    abstract static class VpnDatabase extends RoomDatabase {
        abstract ServerDao serverDao();
    }

    private final ServerDao serverDao;

    public VpnRepository(Context context) {
        // Built from the application context, so the database does not keep an activity alive.
        serverDao = Room.databaseBuilder(context.getApplicationContext(), VpnDatabase.class, "vpn.db")
                .build()
                .serverDao();
    }

    public Single<Integer> deleteAllServers() {
        return Single.fromCallable(serverDao::deleteAll).subscribeOn(Schedulers.io());
    }

    public Single<List<Long>> addServers(List<Server> servers) {
        return Single.fromCallable(() -> serverDao.insertAll(servers)).subscribeOn(Schedulers.io());
    }

    public LiveData<List<Server>> getAllServers() {
        return serverDao.getAll();
    }
}
