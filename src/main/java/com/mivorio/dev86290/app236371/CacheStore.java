package com.mivorio.dev86290.app236371;

/**
 * The interface for a key-value store containing cached values, including
 * objects, booleans, strings, ints and status.
 * 
 */
public interface CacheStore {

    /**
     * Get the CacheItem associated with the specified key.
     * 
     * @param key {@link String} the key to check for a stored CacheItem.
     * @return {@link CacheItem} found.
     */
    public CacheItem getItem (String key); 
    
    /**
     * Does the item identified by key exist in the store.
     * 
     * @param key {@link String}, the key to search for.
     * @return {@code true} if an item exists with that key.
     */
    public boolean containsKey (String key);
    
    /**
     * Is the CacheItem identified by key in a ready state.
     * @param key {@link String}, the key to search for a stored CacheItem.
     * @return {@code true} if the item is ready.
     */
    public boolean isReady (String key);
    
    /**
     * Get the stored int.
     * 
     * @param key {@link String}, the key.
     * @return the stored value.
     */
    public int getInt (String key);
    
    /**
     * Put an int in the store.
     * 
     * @param key {@link String}, the key to put value under.
     * @param value the value to store.
     */
    public void putInt (String key, int value);
    
    /**
     * Get the state of a stored object.
     * 
     * @param key {@link String}, identifies the item.
     * @return {@link CacheItemState}.
     */
    public CacheItemState getState (String key);
    
    /**
     * Store a new status for the object identified by {@code key}.
     * 
     * @param key {@code key} The key to associate the status to.
     * @param status {@link CacheItemState}, the new status for the item.
     */
    public void putItem(String key, CacheItemState status);
    
    /**
     * Store a value and a status for the object identified by {@code key}.
     * 
     * @param key {@code key} The key to associate the status to.
     * @param value {@code value} The value to associate the key to.
     * @param status {@link CacheItemState}, the new status for the item.
     */
    public void putItemWithState (String key, int value, CacheItemState status);
    
    /**
     * Get the stored string.
     * 
     * @param key {@link String}, the key.
     * @return {@code String}, the stored value.
     */
    public String getString(String key);
    
    /**
     * Put a string in the store.
     * 
     * @param key {@link String}, the key to put value under.
     * @param value {@link String}, the value to store.
     */
    public void putString (String key, String value);
    
    /**
     * Put a boolean in the store.
     * 
     * @param key {@link String}, the key.
     * @param value the value to store.
     */
    public void putBoolean (String key, boolean value);

    /**
     * Get the file system location of the cached file associated with the
     * specified key.
     * 
     * @param key {@link String}, the key.
     * @return {@link String}, the cached path to the file.
     */
    public String getPath (String key);
    
    /**
     * Get the file name of the cached file associated with the
     * specified key.
     * 
     * @param key {@link String}, the key.
     * @return {@link String}, the file name.
     */
    public String getFileName (String key);
    
    /**
     * Add a CacheListener to be notified whenever the CacheItemState of
     * cached objects is updated.
     * 
     * @param listener {@link CacheListener}.
     */
    public void addListener (CacheListener listener);
    
    /**
     * Get the name of the store.
     * @return the name.
     */
    public String getName ();
}
