/*
 * Stores, pages through and deletes per-service log files. All three public methods synchronize on
 * the single instance, so they never interleave. store skips logs whose transaction ID already has
 * a file, load reads files in name order into batches of at most a hundred while moving a
 * per-directory cursor, and delete removes the file that matches each log's transaction ID.
 */
package com.cynovio.android.logger.storage;

import android.content.Context;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Logs kept until the collector stored them: one JSON file per log under the app's files dir,
 * named by a rising sequence and the transaction ID. Each load hands on the next stored batch after
 * the last one loaded; past the end it answers null once and starts again from the oldest.
 */
public final class LogStorage {
    private static final LogStorage INSTANCE = new LogStorage();
    private static final int MAX_BATCH_SIZE = 100;
    /**
     * Starts at the current milliseconds times 1000 and rises by one per file, so files this
     * process writes later sort later.
     */
    private long sequence = System.currentTimeMillis() * 1000;
    /**
     * Maps a directory path to the name of the last file that load handed out.
     */
    private final Map<String, String> cursors = new HashMap<>();

    private LogStorage() {
    }

    public static LogStorage getInstance() {
        return INSTANCE;
    }

    public synchronized void store(Context context, String serviceName, List<LogData> batch) throws LogStorageException {
        File dir = dirOf(context, serviceName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new LogStorageException("Cannot create " + dir, null);
        }
        for (LogData log : batch) {
            // Storing the same log again keeps its one existing file.
            if (find(dir, log) != null) {
                continue;
            }
            // Zero padding to 19 digits makes text order match number order: sequence 42 names the
            // file 0000000000000000042-<transaction ID>.
            String name = String.format(Locale.US, "%019d-%s", ++sequence, log.getTransactionId());
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new JSONObject(log).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new LogStorageException("Cannot store " + name, e);
            }
        }
    }

    public synchronized LogBatch load(Context context, String serviceName) throws LogStorageException {
        File dir = dirOf(context, serviceName);
        String[] names = dir.list();
        // The cursor is removed up front, so a call that finds nothing new leaves no cursor
        // behind.
        String cursor = cursors.remove(dir.getPath());
        LogBatch batch = new LogBatch();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (batch.size() == MAX_BATCH_SIZE) {
                    break;
                }
                // With files 1, 2 and 3 and cursor 2, only file 3 is added and becomes the cursor.
                // The next call adds nothing, returns null and clears the cursor, so the call
                // after that starts again at file 1.
                if (cursor == null || name.compareTo(cursor) > 0) {
                    batch.add(read(new File(dir, name)));
                    // The cursor is set only after the read, so a file that fails to read is tried
                    // again by the next load.
                    cursors.put(dir.getPath(), name);
                }
            }
        }
        return batch.isEmpty() ? null : batch;
    }

    public synchronized void delete(Context context, String serviceName, List<LogData> batch) throws LogStorageException {
        File dir = dirOf(context, serviceName);
        for (LogData log : batch) {
            File file = find(dir, log);
            // A log without a file is skipped, and a failed delete stops the rest.
            if (file != null && !file.delete()) {
                throw new LogStorageException("Cannot delete " + file, null);
            }
        }
    }

    private static File dirOf(Context context, String serviceName) {
        return new File(context.getFilesDir(), "cynovio-logs/" + serviceName);
    }

    private static File find(File dir, LogData log) {
        // Matches a file name by the "-" + transaction ID suffix and takes the first match; a
        // missing directory gives null.
        File[] files = dir.listFiles((d, name) -> name.endsWith("-" + log.getTransactionId()));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static LogData read(File file) throws LogStorageException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Map<String, Object> fields = new HashMap<>();
            // Nested values stay org.json types, and the stored transaction ID is kept because it
            // is present.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.get(key));
            }
            return new LogData(fields);
        } catch (IOException | JSONException e) {
            throw new LogStorageException("Cannot read " + file, e);
        }
    }
}
