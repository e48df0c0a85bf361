// Replacement for the download library mathe.asdlibs, which no registry serves: the stored tasks.
package mathe.asdlibs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mathe.asdlibs.database.elements.Task;

public class TasksDataSource extends SQLiteOpenHelper {
    private static final String TABLE = "tasks";
    private static final String[] COLUMNS = {"id", "name", "url", "size", "state", "percent", "save_address", "extension", "speed"};

    public TasksDataSource(Context context) {
        super(context, "download_tasks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT,"
                + " size INTEGER, state INTEGER, percent INTEGER, save_address TEXT, extension TEXT, speed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Task insert(Task task) {
        task.id = (int) getWritableDatabase().insert(TABLE, null, values(task));
        return task;
    }

    /**
     * Every task, oldest first.
     */
    public List<Task> getAllTasks() {
        return query(null, null);
    }

    /**
     * The task as stored now, or null when there is none with that id.
     */
    public Task getTaskInfo(int id) {
        List<Task> tasks = query("id = ?", new String[]{String.valueOf(id)});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public void update(Task task) {
        getWritableDatabase().update(TABLE, values(task), "id = ?", new String[]{String.valueOf(task.id)});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private List<Task> query(String selection, String[] args) {
        List<Task> tasks = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                Task task = new Task();
                task.id = c.getInt(0);
                task.name = c.getString(1);
                task.url = c.getString(2);
                task.size = c.getLong(3);
                task.state = c.getInt(4);
                task.percent = c.getInt(5);
                task.save_address = task.save_address1 = c.getString(6);
                task.extension = c.getString(7);
                task.speed = c.getInt(8);
                tasks.add(task);
            }
        } finally {
            c.close();
        }
        return tasks;
    }

    private ContentValues values(Task task) {
        ContentValues values = new ContentValues();
        values.put("name", task.name);
        values.put("url", task.url);
        values.put("size", task.size);
        values.put("state", task.state);
        values.put("percent", task.percent);
        values.put("save_address", task.save_address1);
        values.put("extension", task.extension);
        values.put("speed", task.speed);
        return values;
    }
}
