/*
 * Keeps each key as its own text file inside a directory named after the database under the app's
 * private files directory, as the file-backed storage behind SimpleDatabase. The database
 * directory is created by init, which SimpleDatabase calls in its constructor; every other method
 * builds paths from the same directory. Reads and writes swallow exceptions, logging them, and
 * reads fall back to the caller's default.
 */
package com.obrelia.util.storage;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

public class InternalFileStorage implements SimpleDatabase.Storage {

  Context context;
  String databaseName;

  public InternalFileStorage(Context context, String databaseName) {
    this.context = context;
    this.databaseName = databaseName;
  }

  private String getDatabaseDir() {
    // For a databaseName of "users", keys live as files directly under the app's files directory
    // plus "/users".
    return context.getFilesDir() + File.separator + databaseName;
  }

  @Override
  public void init() {
    File dbDir = new File(getDatabaseDir());
    // mkdirs also creates missing parents, and its result is only logged, so a failure here
    // surfaces later as write errors.
    if (!dbDir.exists()) {
      Logger.t(SimpleDatabase.LOGTAG)
          .v("init: creating %s success %b", dbDir.getAbsolutePath(), dbDir.mkdirs());
    }
  }

  @Override
  public void clear() {
    File dbDir = new File(getDatabaseDir());
    // The directory is recreated only if it existed, so clearing a never-initialised store leaves
    // no directory behind.
    if (dbDir.exists()) {
      deleteRecursive(dbDir);
      File dbDir2 = new File(getDatabaseDir());
      Logger.t(SimpleDatabase.LOGTAG)
          .v("clear: creating %s success %b", dbDir2.getAbsolutePath(), dbDir2.mkdirs());
    }
  }

  @Override
  public Set<String> getKeys() {
    Set<String> keys = new HashSet<>();
    File dbDir = new File(getDatabaseDir());
    if (dbDir.exists() && dbDir.isDirectory()) {
      File[] contents = dbDir.listFiles();
      // Every entry's name counts as a key, including any subdirectory.
      for (File f : contents) {
        keys.add(f.getName());
      }
    }
    return keys;
  }

  @Override
  public void remove(String key) {
    File keyFile = new File(getDatabaseDir(), key);
    if (keyFile.exists()) {
      // Deleting recursively lets a key that is a directory be removed too.
      deleteRecursive(keyFile);
    }
  }

  @Override
  public void write(String key, String data) {
    try {
      File dbFile = new File(getDatabaseDir(), key);
      if (!dbFile.exists()) {
        Logger.t(SimpleDatabase.LOGTAG)
            .v("creating file %s success %b", dbFile.getAbsolutePath(), dbFile.createNewFile());
      }
      // FileOutputStream truncates an existing file, so each write replaces the whole previous
      // value.
      OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(dbFile));
      try {
        out.write(data);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      Logger.t(SimpleDatabase.LOGTAG).e(e, "failed to write to file");
    }
  }

  @Override
  public String read(String key, String defaultValue) {
    try {
      File dbFile = new File(getDatabaseDir(), key);
      // A missing key throws FileNotFoundException here, which the catch turns into defaultValue.
      return getStringFromFile(dbFile);
    } catch (Exception e) {
      Logger.t(SimpleDatabase.LOGTAG)
          .v("failed to read from file %s returning default value %s", key, defaultValue);
      return defaultValue;
    }
  }

  private static String convertStreamToString(InputStream is) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    char[] buffer = new char[8192];
    int read;
    // The text is copied as stored, line breaks included, so a value reads back as it was written.
    while ((read = reader.read(buffer)) != -1) {
      sb.append(buffer, 0, read);
    }
    reader.close();
    return sb.toString();
  }

  private static String getStringFromFile(File f) throws Exception {
    FileInputStream fin = new FileInputStream(f);
    String ret;
    try {
      ret = convertStreamToString(fin);
    } finally {
      // Make sure you close all streams.
      fin.close();
    }
    return ret;
  }

  public static void deleteRecursive(File fileOrDirectory) {
    // Children go first because File.delete fails on a non-empty directory.
    if (fileOrDirectory.isDirectory()) {
      for (File child : fileOrDirectory.listFiles()) {
        deleteRecursive(child);
      }
    }
    Logger.t(SimpleDatabase.LOGTAG)
        .v("deleting file %s success %b",
            fileOrDirectory.getAbsolutePath(), fileOrDirectory.delete());
  }
}
