/*
 * The app's Room database: the profile, conversation and message tables and their DAOs. One
 * instance serves the whole process. Main-thread queries are allowed because MessageRepository
 * reads a conversation's last timestamp on the main thread.
 */
package com.pelrano.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileModel;

@androidx.room.Database(entities = {ProfileModel.class, ConversationModel.class, MessageModel.class}, version = 1, exportSchema = false)
public abstract class Database extends RoomDatabase {

    private static final String DATABASE_NAME = "pelrano_database";

    private static volatile Database instance;

    public abstract ProfileDao profileDao();

    public abstract ConversationDao conversationDao();

    public abstract MessageDao messageDao();

    public abstract ConversationListElementDao conversationWithLastMessage();

    /**
     * Built on the first call from the application context; later calls return the same instance.
     */
    public static Database getInstance(Context context) {
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), Database.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
