package com.weldedex.promo.xv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A size-bounded cache of files in one directory. Each entry has a string key and valueCount files,
 * stored as "key.index"; edits are written to "key.index.tmp" and renamed on commit. The least
 * recently used entries are deleted once the total size exceeds maxSize. Recency survives a restart
 * through the files' modification times. A "journal" file records the app version and value count;
 * if either differs on open, the old entries are deleted.
 */
public final class DiskLruCache {

    private static final String JOURNAL = "journal";
    private static final String MAGIC = "xv.DiskLruCache";
    private static final String TMP = ".tmp";
    private static final Pattern KEY = Pattern.compile("[a-z0-9_-]{1,120}");

    public interface TrimCallback {
        /** Called after eviction with the number of bytes removed. */
        void onTrimSize(int trimSize);
    }

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private long size;
    private TrimCallback trimCallback;
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        String header = MAGIC + " " + appVersion + " " + valueCount;
        File journal = new File(directory, JOURNAL);
        String stored = null;
        if (journal.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(journal));
            try {
                stored = reader.readLine();
            } finally {
                reader.close();
            }
        }
        if (!header.equals(stored)) {
            cache.deleteEntryFiles();
            Writer writer = new FileWriter(journal);
            try {
                writer.write(header + "\n");
            } finally {
                writer.close();
            }
        }
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    public synchronized void setTrimCallback(TrimCallback callback) {
        this.trimCallback = callback;
    }

    private void deleteEntryFiles() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (keyOf(f.getName()) != null) {
                f.delete();
            }
        }
    }

    /** Returns the key of an entry file name ("key.i" or "key.i.tmp"), or null for other files. */
    private String keyOf(String name) {
        String n = name.endsWith(TMP) ? name.substring(0, name.length() - TMP.length()) : name;
        int dot = n.lastIndexOf('.');
        if (dot <= 0) {
            return null;
        }
        try {
            int index = Integer.parseInt(n.substring(dot + 1));
            String key = n.substring(0, dot);
            return index >= 0 && index < valueCount && KEY.matcher(key).matches() ? key : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rebuilds the index from the directory: partial writes and incomplete entries are deleted. */
    private void readEntries() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Map<String, Entry> found = new HashMap<String, Entry>();
        for (File f : files) {
            String key = keyOf(f.getName());
            if (key == null) {
                continue;
            }
            if (f.getName().endsWith(TMP)) {
                f.delete();
            } else if (!found.containsKey(key)) {
                found.put(key, new Entry(key));
            }
        }
        final Map<String, Long> lastUsed = new HashMap<String, Long>();
        List<Entry> complete = new ArrayList<Entry>();
        for (Entry entry : found.values()) {
            long used = 0;
            boolean ok = true;
            for (int i = 0; i < valueCount; i++) {
                File f = entry.getCleanFile(i);
                ok &= f.isFile();
                entry.lengths[i] = f.length();
                used = Math.max(used, f.lastModified());
            }
            if (ok) {
                entry.readable = true;
                lastUsed.put(entry.key, used);
                complete.add(entry);
            } else {
                for (int i = 0; i < valueCount; i++) {
                    entry.getCleanFile(i).delete();
                }
            }
        }
        Collections.sort(complete, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Long.compare(lastUsed.get(a.key), lastUsed.get(b.key));
            }
        });
        for (Entry entry : complete) {
            entries.put(entry.key, entry);
            for (long len : entry.lengths) {
                size += len;
            }
        }
    }

    /** Returns the entry's files, or null if there is no complete entry for the key. */
    public synchronized Snapshot get(String key) throws IOException {
        checkKey(key);
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        File[] files = new File[valueCount];
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            files[i] = entry.getCleanFile(i);
            if (!files[i].exists()) {
                // Deleted from outside the cache: forget the entry.
                remove(key);
                return null;
            }
            files[i].setLastModified(now);
        }
        return new Snapshot(files);
    }

    /** Returns an editor for the key, or null while another edit of the same key is in progress. */
    public synchronized Editor edit(String key) throws IOException {
        checkKey(key);
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    /** Deletes the entry; returns false if there is none or it is being edited. */
    public synchronized boolean remove(String key) throws IOException {
        checkKey(key);
        Entry entry = entries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File f = entry.getCleanFile(i);
            if (f.exists() && !f.delete()) {
                throw new IOException("failed to delete " + f);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        entries.remove(key);
        return true;
    }

    /** Evicts entries until the cache is within its size limit. */
    public synchronized void flush() throws IOException {
        trimToSize();
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            // Aborting an edit that already ended is a no-op, so a failure after commit can abort.
            if (success) {
                throw new IllegalStateException("edit already completed");
            }
            return;
        }
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    success = false;
                    break;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success && dirty.exists()) {
                File clean = entry.getCleanFile(i);
                if (clean.exists()) {
                    clean.delete();
                }
                if (!dirty.renameTo(clean)) {
                    success = false;
                    dirty.delete();
                    continue;
                }
                size += clean.length() - entry.lengths[i];
                entry.lengths[i] = clean.length();
            } else {
                dirty.delete();
            }
        }
        entry.currentEditor = null;
        if (success) {
            entry.readable = true;
        } else if (!entry.readable) {
            entries.remove(entry.key);
        }
        if (!success && editor.committing) {
            throw new IOException("commit failed for " + entry.key);
        }
        trimToSize();
    }

    private void trimToSize() {
        long trimmed = 0;
        Iterator<Map.Entry<String, Entry>> it = new ArrayList<Map.Entry<String, Entry>>(entries.entrySet()).iterator();
        while (size > maxSize && it.hasNext()) {
            String key = it.next().getKey();
            long before = size;
            try {
                remove(key);
            } catch (IOException ignored) {
            }
            trimmed += before - size;
        }
        if (trimmed > 0 && trimCallback != null) {
            trimCallback.onTrimSize((int) Math.min(trimmed, Integer.MAX_VALUE));
        }
    }

    private void checkKey(String key) {
        if (key == null || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /** The files of one entry at the time of get(). */
    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }
    }

    /** Writes the values of one entry; nothing is visible to get() until commit(). */
    public final class Editor {
        private final Entry entry;
        private boolean committing;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException("edit already completed");
                }
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        /** Publishes the written values. A new entry must have every value written. */
        public void commit() throws IOException {
            committing = true;
            completeEdit(this, true);
        }

        /** Drops the written values; an existing entry keeps its previous files. */
        public void abort() throws IOException {
            committing = false;
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String key;
        private final long[] lengths = new long[valueCount];
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
        }

        File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + TMP);
        }
    }
}
