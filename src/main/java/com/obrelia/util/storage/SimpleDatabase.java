package com.obrelia.util.storage;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tozny.crypto.android.AesCbcWithIntegrity;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a simple extensible, gson objectMapper cache/database, that stores its data through a pluggable
 * Storage and optionally encrypts it
 */
public class SimpleDatabase {

  /**
   * This is the storage default for a missing non-String entry, so gson builds an instance with
   * default field values instead of returning null.
   */
  private static final String EMPTY_OBJECT = "{}";
  /**
   * This is the suffix for class-based keys: a class whose simple name is User is stored under
   * "User_DB".
   */
  private static final String DATABASE = "_DB";
  private Gson gson;
  private AesCbcWithIntegrity.SecretKeys keys;
  private Storage storage;
  /**
   * This holds decoded objects, not stored text. ConcurrentHashMap rejects null values, so only
   * non-null results are ever put here.
   */
  private ConcurrentHashMap<String, Object> databaseCache;

  public static String LOGTAG = "SIMPLEDATABASE";

  /**
   * instantiate a new SimpleDatabase using the provided gson adapter and custom storage
   * @param gson
   * @param storage
   */
  public SimpleDatabase(Gson gson, Storage storage) {
    this.storage = storage;
    // Storage is prepared before any read or write; InternalFileStorage creates its directory
    // here.
    this.storage.init();
    this.gson = gson;
    this.databaseCache = new ConcurrentHashMap<>(3);
  }

  /**
   * interface to allow filtering of a collection by a generic parameter
   * @param <T> - the type of object the filtering is being applied to
   */
  public interface Filter<T> {
    boolean filter(T item);
  }

  /**
   * interface to allow grouping of a collection by a generic parameter
   * @param <T> - the type of the object the grouping is being applied to
   */
  public interface Grouping<T> {
    String group(T item);
  }

  /**
   * get all keys from the Storage
   */
  public Set<String> getKeys() {
    return storage.getKeys();
  }

  /**
   * removes item at key in database
   */
  public void removeKey(String customKey) {
    // The cache entry goes first so a later read cannot be answered from memory after the stored
    // value is gone.
    databaseCache.remove(customKey);
    storage.remove(customKey);
  }

  /**
   * returns a map of the entire database, keys represent the databases storage keys and their value
   * is always a string of json.
   *
   * @return Map<String, String> - database keys to json
   */
  public Map<String, String> getDatabaseMap() {
    Set<String> keySet = getKeys();
    Map<String, String> map = new HashMap<>();
    for (String key : keySet) {
      // Values are read from storage and decrypted without touching the cache, and an absent
      // entry comes back as "".
      String json = decrypt(storage.read(key, null));
      map.put(key, json == null ? "" : json);
    }
    return map;
  }

  /**
   * set the keys to be used to encrypt information stored in the database
   * @param hexKey - keys found by doing keys.toString()
   */
  public void setEncryptionKey(String hexKey) {
    try {
      // On a malformed key the previous keys stay in place. The cache is not cleared, so objects
      // decoded earlier are still served as they are.
      keys = AesCbcWithIntegrity.keys(hexKey);
    } catch (IllegalArgumentException | java.security.InvalidKeyException e) {
      Logger.t(LOGTAG).e(e, "failed to set keypair");
    }
  }

  /**
   * get the stored encryption keys
   * @return - keys found by doing keys.toString()
   */
  public String getEncryptionKey() {
    return keys != null ? keys.toString() : null;
  }

  /**
   * remove the stored encryption keys, this will render existing data useless
   */
  public void removeEncryptionKey() {
    // Cached objects were decoded with the old keys. Clearing them forces later reads back to
    // storage, where stored text is then passed on without decryption.
    databaseCache.clear();
    keys = null;
  }

  /**
   * ! DANGER: has the potential to lock the UI of the device if used on the main thread
   * this call wipes all items from SimpleDatabase.
   */
  public void clear() {
    // Storage is wiped before the cache, and both steps run on the calling thread.
    storage.clear();
    databaseCache.clear();
  }

  /**
   * clear the in memory cache, keep the physical items in the storage
   */
  public void clearCache() {
    databaseCache.clear();
  }

  /**
   * retrieves the collection stored by type specified form the datastore
   *
   * @param clazz the type of object to retrieve
   * @param <T>   the generic type of the collection
   * @return a Collection of Objects of the specified type
   */
  public <T> Collection<T> getCollection(Class<? extends CollectionContainer<T>> clazz) {
    // This is null only when parsing failed or gson gave null; a missing entry is parsed from "{}"
    // instead.
    CollectionContainer<T> collection = getObjectFromDatabase(clazz);
    if (collection == null) {
      return new ArrayList<>();
    }
    return collection.getCollection();
  }

  /**
   * get the first object in a Collection that matches the filter, for example find the first user
   * on the list of users that is not deleted.
   *
   * @param clazz  the type of collection stored in the database example: UserCollection.class
   * @param filter the filter to apply to the collection example AbstractFactory<User> {...}
   * @param <T>    the type of the object example: User
   * @return the first object in a Collection that matches the filter
   */
  public <T> T getFirstMatchingObjectInCollection(Class<? extends CollectionContainer<T>> clazz, Filter<T> filter) {
    CollectionContainer<T> collection = getObjectFromDatabase(clazz);
    if (collection == null) {
      return null;
    }
    return getFirstMatchingObjectInCollection(collection.getCollection(), filter);
  }

  /**
   * retrieves the collection stored by type specified form the datastore filter returns a list of
   * objects that match the filter requirements
   *
   * @param clazz  type of collection stored in the cache example: UserCollection.class
   * @param filter the filter to apply to the collection example AbstractFactory<User> {...}
   * @param <T>    the tyoe of objects in the collection that will be returned.
   * @return a list of objects that match the above filter example List <User>
   */
  public <T> Collection<T> getFilteredCollection(Class<? extends CollectionContainer<T>> clazz, Filter<T> filter) {
    CollectionContainer<T> collection = getObjectFromDatabase(clazz);
    if (collection == null) {
      return new ArrayList<>();
    }
    return getFilteredCollection(collection.getCollection(), filter);
  }

  /**
   * retrieves the collection stored by type specified form the datastore filter applies the filter,
   * then returns a map of all of the objects broken down by category
   *
   * @param clazz    type of collection stored in the cache example: UserCollection.class
   * @param grouping the grouping to apply to the collection should resolve some value from the
   *                 objects being sorted current implementation returns a string example AbstractGrouping<User> {...}
   * @param filter   the filter to apply to the collection example AbstractFactory<User> {...}.
   * @param <T>      the type of objects contained in the stored collection example: User
   * @return a map of the filtered collection use will be driven by the grouping you provide
   * example Map<String, List <User>
   */
  public <T> Map<String, List<T>> getGroupedFilteredMap(Class<? extends CollectionContainer<T>> clazz, Grouping<T> grouping, Filter<T> filter) {
    CollectionContainer<T> collection = getObjectFromDatabase(clazz);
    if (collection == null) {
      return new HashMap<>();
    }
    return getGroupedFilteredMap(collection.getCollection(), grouping, filter);
  }

  /**
   * retrieves the collection stored by type specified form the datastore returns a map of all the
   * objects broken down by category
   *
   * @param clazz    type of collection stored in the cache example: UserCollection.class
   * @param grouping the grouping to apply to the collection should resolve some value from the
   *                 objects being sorted current implementation returns a string example AbstractGrouping<User> {...}
   * @param <T>      the type of objects contained in the stored collection example: User
   * @return a map of the collection use will be driven by the grouping you provide
   * example Map<String, List <User>
   */
  public <T> Map<String, List<T>> getGroupedMap(Class<? extends CollectionContainer<T>> clazz, Grouping<T> grouping) {
    CollectionContainer<T> collection = getObjectFromDatabase(clazz);
    if (collection == null) {
      return new HashMap<>();
    }
    return getGroupedMap(collection.getCollection(), grouping);
  }

  /**
   * retrieves the collection stored by type specified form the datastore
   *
   * @param clazz                 the type of object to retrieve
   * @param databaseReadCallback  callback of method in listener when data has been retrieved
   * @param <T>                   the generic type of the collection
   */
  public <T> void getCollection(Class<? extends CollectionContainer<T>> clazz, final DatabaseReadCallback<Collection<T>> databaseReadCallback) {
    // With no callback nothing is read at all. getObjectFromDatabase with a callback, by contrast,
    // still loads and caches.
    if (databaseReadCallback == null) {
      return;
    }
    // The cast only satisfies the generic signature; the key still comes from clazz's simple name.
    getObjectFromDatabase((Class<CollectionContainer<T>>) clazz, new DatabaseReadCallback<CollectionContainer<T>>() {
      @Override
      public void onDataLoaded(CollectionContainer<T> collectionContainer) {
        if (collectionContainer == null) {
          databaseReadCallback.onDataLoaded(new ArrayList<T>());
          return;
        }
        databaseReadCallback.onDataLoaded(collectionContainer.getCollection());
      }
    });
  }

  /**
   * get the first object in a Collection that matches the filter, for example find the first user
   * on the list of users that is not deleted.
   *
   * @param clazz   the type of collection stored in the database example: UserCollection.class
   * @param filter  the filter to apply to the collection example AbstractFactory<User> {...}
   * @param <T>     the type of the object example: User
   */
  public <T> void getFirstMatchingObjectInCollection(Class<? extends CollectionContainer<T>> clazz, final Filter<T> filter,
                                                     final DatabaseReadCallback<T> databaseReadCallback) {
    if (databaseReadCallback == null) {
      return;
    }
    getObjectFromDatabase((Class<CollectionContainer<T>>) clazz, new DatabaseReadCallback<CollectionContainer<T>>() {
      @Override
      public void onDataLoaded(CollectionContainer<T> collectionContainer) {
        // An unparseable entry reports null, the same as finding no match.
        if (collectionContainer == null) {
          databaseReadCallback.onDataLoaded(null);
          return;
        }
        databaseReadCallback.onDataLoaded(getFirstMatchingObjectInCollection(collectionContainer.getCollection(), filter));
      }
    });
  }

  /**
   * retrieves the collection stored by type specified form the datastore filter returns a list of
   * objects that match the filter requirements
   *
   * @param clazz                 type of collection stored in the cache example: UserCollection.class
   * @param filter                the filter to apply to the collection example AbstractFactory<User> {...}
   * @param databaseReadCallback  callback of method in listener when data has been retrieved
   * @param <T>                   the tyoe of objects in the collection that will be returned.
   */
  public <T> void getFilteredCollection(Class<? extends CollectionContainer<T>> clazz, final Filter<T> filter,
                                        final DatabaseReadCallback<List<T>> databaseReadCallback) {
    if (databaseReadCallback == null) {
      return;
    }
    getObjectFromDatabase((Class<CollectionContainer<T>>) clazz, new DatabaseReadCallback<CollectionContainer<T>>() {
      @Override
      public void onDataLoaded(CollectionContainer<T> collectionContainer) {
        if (collectionContainer == null) {
          databaseReadCallback.onDataLoaded(new ArrayList<T>());
          return;
        }
        databaseReadCallback.onDataLoaded(getFilteredCollection(collectionContainer.getCollection(), filter));
      }
    });
  }

  /**
   * retrieves the collection stored by type specified form the datastore filter applies the filter,
   * then returns a map of all of the objects broken down by category
   *
   * @param clazz                 type of collection stored in the cache example: UserCollection.class
   * @param grouping              the grouping to apply to the collection should resolve some value from the
   *                              objects being sorted current implementation returns a string example AbstractGrouping<User> {...}
   * @param filter                the filter to apply to the collection example AbstractFactory<User> {...}.
   * @param databaseReadCallback  callback of method in listener when data has been retrieved
   * @param <T>                   the type of objects contained in the stored collection example: User
   */
  public <T> void getGroupedFilteredMap(Class<? extends CollectionContainer<T>> clazz, final Grouping<T> grouping,
                                        final Filter<T> filter, final DatabaseReadCallback<Map<String, List<T>>> databaseReadCallback) {
    if (databaseReadCallback == null) {
      return;
    }
    getObjectFromDatabase((Class<CollectionContainer<T>>) clazz, new DatabaseReadCallback<CollectionContainer<T>>() {
      @Override
      public void onDataLoaded(CollectionContainer<T> collectionContainer) {
        if (collectionContainer == null) {
          databaseReadCallback.onDataLoaded(new HashMap<String, List<T>>());
          return;
        }
        databaseReadCallback.onDataLoaded(getGroupedFilteredMap(collectionContainer.getCollection(), grouping, filter));
      }
    });
  }

  /**
   * retrieves the collection stored by type specified form the datastore returns a map of all the
   * objects broken down by category
   *
   * @param clazz                 type of collection stored in the cache example: UserCollection.class
   * @param grouping              the grouping to apply to the collection should resolve some value from the
   *                              objects being sorted current implementation returns a string example AbstractGrouping<User> {...}
   * @param databaseReadCallback  callback of method in listener when data has been retrieved
   * @param <T>                   the type of objects contained in the stored collection example: User
   */
  public <T> void getGroupedMap(Class<? extends CollectionContainer<T>> clazz, final Grouping<T> grouping,
                        final DatabaseReadCallback<Map<String, List<T>>> databaseReadCallback) {
    if (databaseReadCallback == null) {
      return;
    }
    getObjectFromDatabase((Class<CollectionContainer<T>>) clazz, new DatabaseReadCallback<CollectionContainer<T>>() {
      @Override
      public void onDataLoaded(CollectionContainer<T> collectionContainer) {
        if (collectionContainer == null) {
          databaseReadCallback.onDataLoaded(new HashMap<String, List<T>>());
          return;
        }
        databaseReadCallback.onDataLoaded(getGroupedMap(collectionContainer.getCollection(), grouping));
      }
    });
  }

  /**
   * retrieves the object stored for the given class
   * @param clazz the type of object to retrieve
   * @return the stored object
   */
  public <T> T getObjectFromDatabase(Class<T> clazz) {
    // No custom key is given, so the key is clazz's simple name plus "_DB".
    return getFromDatabase(null, clazz);
  }

  /**
   * retrieves the object stored for the given class
   * @param clazz                the type of object to retrieve
   * @param databaseReadCallback callback of method in listener when data has been retrieved
   */
  public <T> void getObjectFromDatabase(Class<T> clazz, DatabaseReadCallback<T> databaseReadCallback) {
    getFromDatabase(null, clazz, databaseReadCallback);
  }

  /**
   * the database usually looks for the key to the stored string based on the strings enclosing
   * class type however some times you may want to store a simple string value (shared prefs style)
   * that also needs to be encrypted. In this case you can use these methods that take in a custom
   * key to identify you datastore information. DO NOT use these methods if you are storing objects
   * there provided get and store for string and objects should suit your needs. use these methods
   * for simple storage of username and cookies that should be encrypted
   *
   * @param customKey the custom key to use for this data
   * @return the String stored at that key "" if the key does not exist
   */
  public String getStringFromDatabase(String customKey) {
    String value = getFromDatabase(customKey, String.class);
    // For String the storage default is null, so a missing key ends up here as "".
    return value == null ? "" : value;
  }

  /**
   * the database usually looks for the key to the stored string based on the strings enclosing
   * class type however some times you may want to store a simple string value (shared prefs style)
   * that also needs to be encrypted. In this case you can use these methods that take in a custom
   * key to identify you datastore information. DO NOT use these methods if you are storing objects
   * there provided get and store for string and objects should suit your needs. use these methods
   * for simple storage of username and cookies that should be encrypted
   *
   * @param customKey            the custom key to use for this data
   * @param databaseReadCallback callback of method in listener when data has been retrieved
   */
  public void getStringFromDatabase(String customKey, DatabaseReadCallback<String> databaseReadCallback) {
    getFromDatabase(customKey, String.class, databaseReadCallback);
  }

  /**
   * This writes the cached instance back, so changes made to that instance in memory are
   * persisted. It does nothing when the class is not cached.
   */
  public void saveCachedObjectToDatabase(Class clazz) {
    String key = generateDatabaseKey(null, clazz);
    Object obj = databaseCache.get(key);
    if (obj != null) {
      this.saveObjectToDatabase(obj);
    }
  }

  public void saveCachedObjectToDatabase(Class clazz, DatabaseWriteCallback databaseWriteCallback) {
    String key = generateDatabaseKey(null, clazz);
    Object obj = databaseCache.get(key);
    if (obj != null) {
      this.saveObjectToDatabase(obj, databaseWriteCallback);
    } else if (databaseWriteCallback != null) {
      databaseWriteCallback.onDataSaved();
    }
  }

  /**
   * saves the provided object to the datastore
   *
   * @param object the object to save to the datastore should implement gson
   */
  public void saveObjectToDatabase(Object object) {
    saveToDatabase(null, object);
  }

  /**
   * saves the provided object to the datastore
   * @param object                the object to save to the datastore should implement gson
   * @param databaseWriteCallback callback of method in listener when data has been written
   */
  public void saveObjectToDatabase(Object object, DatabaseWriteCallback databaseWriteCallback) {
    saveToDatabase(null, object, databaseWriteCallback);
  }

  /**
   * The objectMapper usually looks for the key to the stored string based on the strings enclosing
   * class type however some time you may want to store a simple string value (shared prefs style)
   * that also needs to be encrypted. In this case you can use these methods that take in a custom
   * key to identify you datastore information. DO NOT use these methods if you are storing objects
   * there provided get and store for string and objects should suit your needs. use these methods
   * for simple storage of username and cookies that should be encrypted
   *
   * @param customKey the custom key to use for this data
   * @param string    the string to store
   */
  public void saveStringToDatabase(String customKey, String string) {
    saveToDatabase(customKey, (Object) string);
  }

  /**
   * The objectMapper usually looks for the key to the stored string based on the strings enclosing
   * class type however some time you may want to store a simple string value (shared prefs style)
   * that also needs to be encrypted. In this case you can use these methods that take in a custom
   * key to identify you datastore information. DO NOT use these methods if you are storing objects
   * there provided get and store for string and objects should suit your needs. use these methods
   * for simple storage of username and cookies that should be encrypted
   *
   * @param customKey             the custom key to use for this data
   * @param string                the string to store
   * @param databaseWriteCallback callback of method in listener when data has been written
   */
  public void saveStringToDatabase(String customKey, String string, DatabaseWriteCallback databaseWriteCallback) {
    saveToDatabase(customKey, (Object) string, databaseWriteCallback);
  }

  /**
   * saves the provided object to the datastore with an optional key to allow users to store strings
   * in the database as well
   *
   * @param customKey the custom key to use for this data if provided
   * @param object    the object to save to the datastore should implement gson
   */
  public void saveObjectToDatabase(String customKey, Object object) {
    saveToDatabase(customKey, object);
  }

  /**
   * saves the provided object to the datastore with an optional key to allow users to store strings
   * in the database as well
   * @param customKey             the custom key to use for this data if provided
   * @param object                the object to save to the datastore should implement gson
   * @param databaseWriteCallback callback of method in listener when data has been written
   */
  public void saveObjectToDatabase(String customKey, Object object, DatabaseWriteCallback databaseWriteCallback) {
    saveToDatabase(customKey, object, databaseWriteCallback);
  }

  private <T> void getFromDatabase(final String customStringKey, final Class<T> clazz, final DatabaseReadCallback<T> databaseReadCallback) {
    String key = generateDatabaseKey(customStringKey, clazz);
    // A cache hit calls the callback on the calling thread before this method returns. Only a miss
    // goes through an AsyncTask, whose onPostExecute runs on the main thread.
    if (databaseCache.containsKey(key)) {
      try {
        Object cachedObject = databaseCache.get(key);
        if (cachedObject != null) {
          Logger.t(LOGTAG).v("found a cached version for %s", key);
          if (databaseReadCallback != null) {
            databaseReadCallback.onDataLoaded((T) cachedObject);
          }
          return;
        }
      } catch (ClassCastException e) {
        Logger.t(LOGTAG).d("cached object was not the expected class type %s", key);
      }
    }
    // use an asynctask to read the database off the UI thread
    AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {

      @Override
      protected T doInBackground(Void... params) {
        // Even with a null callback the background read still fills the cache.
        return getFromDatabase(customStringKey, clazz);
      }

      @Override
      protected void onPostExecute(T result) {
        if (databaseReadCallback != null) {
          databaseReadCallback.onDataLoaded(result);
        }
      }
    };
    task.execute();
  }

  private <T> T getFromDatabase(String customStringKey, Class<T> clazz) {
    Object value = null;

    String key = generateDatabaseKey(customStringKey, clazz);
    if (databaseCache.containsKey(key)) {
      value = databaseCache.get(key);
      if (value != null) {
        Logger.t(LOGTAG).v("found a cached version for %s", key);
        return (T) value;
      }
    }

    Logger.t(LOGTAG).v("read %s from the \"database\" key is %s", key, keys == null ? "null" : "set");
    // The default depends on the type: null for String, so a missing string stays absent, and "{}"
    // for everything else.
    String str = storage.read(key, String.class.equals(clazz) ? null : EMPTY_OBJECT);

    // Decryption happens before parsing. With no keys set, the stored text is used as it is.
    str = decrypt(str);

    try {
      if (String.class.equals(clazz)) {
        value = str;
      } else {
        value = gson.fromJson(str, clazz);
      }
    } catch (Exception e) {
      Logger.t(LOGTAG).w("error parsing json %s", str);
      Logger.t(LOGTAG).e(e, "error parsing json");
    }
    // Null results are left out of the cache, so the next call reads storage again.
    if (value != null) {
      databaseCache.put(key, value);
    }
    return (T) value;
  }

  /**
   * The lock here only covers creating and starting the task; the write takes the lock again in
   * the background. The cache changes only when that runs, so a read issued right after this call
   * may still see the old value.
   */
  private synchronized void saveToDatabase(final String customStringKey, final Object object, final DatabaseWriteCallback databaseWriteCallback) {
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        saveToDatabase(customStringKey, object);
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        if (databaseWriteCallback != null) {
          databaseWriteCallback.onDataSaved();
        }
      }
    };
    task.execute();
  }

  private synchronized void saveToDatabase(String customStringKey, Object object) {
    // A null object with a custom key deletes that key. Without a key there is no class to derive
    // one from, so nothing happens.
    if (object == null) {
      if (!TextUtils.isEmpty(customStringKey)) {
        removeKey(customStringKey);
      }
      return;
    }

    // The key uses the runtime class, so a subclass instance is stored under its own simple name
    // rather than the declared type's.
    String key = generateDatabaseKey(customStringKey, object.getClass());

    // The cache is updated before writing, so readers see the new value even if the storage write
    // fails.
    databaseCache.put(key, object);

    String str;

    Logger.t(LOGTAG).v("saving %s to the \"database\" key is %s", key, keys == null ? "null" : "set");

    // Strings are stored raw rather than as JSON, which matches the String branch on read.
    str = String.class.equals(object.getClass()) ? object.toString() : gson.toJson(object);

    str = encrypt(str);

    // Storage always receives the whole value, never a partial update.
    storage.write(key, str);
  }

  private static String generateDatabaseKey(String customStringKey, Class clazz) {
    // A non-empty custom key always wins. Otherwise only the simple name counts, so classes with
    // the same simple name in different packages share one entry.
    return !TextUtils.isEmpty(customStringKey) ? customStringKey : String.format("%s%s", clazz.getSimpleName(), DATABASE);
  }

  private String encrypt(String original) {
    // Null or empty text, or no keys set, leaves the value unencrypted.
    if (keys == null || TextUtils.isEmpty(original)) {
      return original;
    } else {
      try {
        AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = AesCbcWithIntegrity.encrypt(original, keys);
        return cipherTextIvMac.toString();
      } catch (GeneralSecurityException | UnsupportedEncodingException e) {
        Logger.t(LOGTAG).e(e, "failed to encrypt string");
        // If encryption fails, the plain text is returned and stored.
        return original;
      }
    }
  }

  private String decrypt(String encrypted) {
    if (keys == null || TextUtils.isEmpty(encrypted)) {
      return encrypted;
    } else {
      try {
        AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = new AesCbcWithIntegrity.CipherTextIvMac(encrypted);
        // If anything fails, the input passes through unchanged, so text that is not valid
        // ciphertext reaches the parser as it is.
        encrypted = AesCbcWithIntegrity.decryptString(cipherTextIvMac, keys);
      } catch (IllegalArgumentException | GeneralSecurityException | UnsupportedEncodingException e) {
        Logger.t(LOGTAG).e(e, "failed to decrypt string");
      }
      return encrypted;
    }
  }

  /**
   * get a filtered list of the provided collection
   *
   * @param collection the collection to be filtered
   * @param filter     the filter to apply to the collection
   * @param <T>        the type of objects contained in the collection
   * @return a collection of objects that match the filter
   */
  public static <T> List<T> getFilteredCollection(Collection<T> collection, Filter<T> filter) {
    List<T> filteredCollection = new ArrayList<>();
    if (collection != null) {
      for (T item : collection) {
        // The filter is called for every item, so it must be non-null whenever the collection has
        // items.
        if (filter.filter(item)) {
          filteredCollection.add(item);
        }
      }
    }
    return filteredCollection;
  }

  /**
   * Null is returned both for a null collection and for no match, and it cannot be told apart from
   * a matching null item.
   */
  private static <T> T getFirstMatchingObjectInCollection(Collection<T> collection, Filter<T> filter) {
    if (collection == null) {
      return null;
    }
    for (T item : collection) {
      if (filter.filter(item)) {
        return item;
      }
    }
    return null;
  }

  /**
   * returns a map of the given collection broken down by category
   *
   * @param collection the collection to be filtered
   * @param grouping   the grouping to apply to the collection should resolve some value from the
   *                   objects being sorted current implementation returns a string example AbstractGrouping<User> {...}
   * @param <T>        the class of the objects in the collection
   * @return a map of the collection use will be driven by the grouping you provide
   */
  public static <T> Map<String, List<T>> getGroupedMap(Collection<T> collection, Grouping<T> grouping) {
    // A null filter keeps every item.
    return getGroupedFilteredMap(collection, grouping, null);
  }

  /**
   * returns a filtered map of the given collection broken down by category
   *
   * @param collection the collection to be filtered
   * @param grouping   the grouping to apply to the collection should resolve some value from the
   *                   objects being sorted current implementation returns a string example AbstractGrouping<User> {...}
   * @param filter     the filter to apply to the collection
   * @param <T>        the class of the objects in the collection
   * @return a filtered map of the collection use will be driven by the grouping you provide
   */
  private static <T> Map<String, List<T>> getGroupedFilteredMap(Collection<T> collection, Grouping<T> grouping, Filter<T> filter) {
    Map<String, List<T>> groupedCollection = new HashMap<>();
    if (collection != null) {
      for (T item : collection) {
        if (filter == null || filter.filter(item)) {
          // Whatever the grouping returns becomes the map key; HashMap also accepts null, giving
          // one group for items that resolve to null.
          String key = grouping.group(item);
          if (groupedCollection.get(key) == null) {
            groupedCollection.put(key, new ArrayList<T>());
          }
          // Items keep the collection's iteration order within each group.
          groupedCollection.get(key).add(item);
        }
      }
    }
    return groupedCollection;
  }

  /**
   * onDataLoaded runs on the calling thread after a cache hit, or on the main thread after a
   * background read.
   */
  public interface DatabaseReadCallback<T> {
    void onDataLoaded(T object);
  }

  public interface DatabaseWriteCallback {
    void onDataSaved();
  }

  /**
   * If a collection will be stored using this class then the wrapper for that collection should
   * implement this interface to allow for easy generic casting of the collection so that
   * no information is lost
   *
   * @param <T> the type of objects contained in the collection
   */
  public interface CollectionContainer<T> {
    Collection<T> getCollection();
  }

  /**
   * SimpleDatabase relies on read returning defaultValue for an absent key and on write replacing
   * the whole stored value.
   */
  public interface Storage {
    void init();
    void clear();
    Set<String> getKeys();
    void remove(String key);
    void write(String key, String data);
    String read(String key, String defaultValue);
  }

}
