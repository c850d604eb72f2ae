/*
 * Keeps the radio list, the options and image names in static string maps, and stores the first
 * two in the record stores "LavellaRadio" and "LavellaOptions". getInstance has to run first: its
 * private constructor creates the maps and loads every record into them, each record being two UTF
 * strings, key then value. save writes both maps back, replacing each store's records with one
 * record per entry; close does the same and then empties and nulls the maps and the instance. The
 * static accessors read the maps directly, so calling them before getInstance or after close
 * throws NullPointerException; images are never written to a store.
 */
package com.lannelor.lavella.util;

import com.lannelor.lavella.common.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * Contents of radio list and media resources
 */
public class Contents
{
    /** Radio list stories */
    private static Hashtable radios;
    
    /** Media resources */
    private static Hashtable images;

    /** Options */
    private static Hashtable options;
    
    /** Avaliable size for storing in RMS */
    private int availableSize;    

    /**
     * Singleton instance
     */
    private static Contents instance = null;

    /**
     * Initializes class.
     * Opens RMS storages and restores options and radio lists.
     */
    private Contents()
    {
        RecordStore storage = null;
        
        Log.write("Contents loading..");

        // Fresh maps on every construction, so after close has reset the instance, getInstance
        // rebuilds state only from what the stores hold.
        radios = new Hashtable();
        images = new Hashtable();
        options = new Hashtable();

        try {
            // Passing true creates the store when it is missing, so a first run loads nothing; a
            // failure is logged and leaves radios empty while the options store is still tried.
            storage = RecordStore.openRecordStore("LavellaRadio", true);
            if (storage != null) {        
                loadRecords(storage, radios);
                storage.closeRecordStore();
            }
        }
        catch (RecordStoreException e) {
            Log.write("Error in initilization storage for radio list: " +
                      e.getMessage());
        }

        try {
            storage = RecordStore.openRecordStore("LavellaOptions", true);
            if (storage != null) {
                loadRecords(storage, options);
                // Only the options store is measured; the value stays 0 if that store cannot be
                // opened and is not refreshed by later saves.
                availableSize = storage.getSizeAvailable();
                storage.closeRecordStore();
            }
        }
        catch (RecordStoreException e) {
            Log.write("Error in initilization storage for options: " +
                      e.getMessage());
        }
    }

    /**
     * Loads hashtable from RMS
     * 
     * @param rs RMS obect
     * @param items Hashtable
     */
    private static void loadRecords(RecordStore rs, Hashtable items)
    {
        if (rs != null)
        {
            try
            {
                String name = null;
                String descr = null;
                // No filter, no comparator and no tracking: records come in an undefined order,
                // which only matters when two records share a key, since the one read later wins.
                RecordEnumeration listRecords = rs.enumerateRecords(null, null, false);
                try
                {
                    int numRecords = rs.getNumRecords();
                    
                    // Existing entries are dropped only when the store has records, so an empty
                    // store leaves the map as it was.
                    if (numRecords > 0) {
                        items.clear();
                    }
                            
                    while (listRecords.hasNextElement())
                    {
                        int nextRecordId = listRecords.nextRecordId();

                        byte[] record = rs.getRecord(nextRecordId);
                        ByteArrayInputStream bais = new ByteArrayInputStream(record);
                        DataInputStream dis = new DataInputStream(bais);

                        // The layout matches saveRecords: name written by writeUTF, then the
                        // value. A record of another shape throws, ends the loop and is logged
                        // below, keeping the entries read so far.
                        name = dis.readUTF();
                        descr = dis.readUTF();
                        
                        items.put(name, descr);
                    }
                }
                finally
                {
                    if (listRecords != null) {
                        // Runs even when reading fails, releasing the enumeration.
                        listRecords.destroy();
                    }
                }
            }
            catch (Exception e) {
                Log.write("Cannot load items from storage: " + e.getMessage());
            }
        }
    }

    /**
     * Saves hashtable to RMS
     * 
     * @param rs RMS object
     * @param items Hashtable
     */
    private static void saveRecords(RecordStore rs, Hashtable items)
    {
        if (rs != null)
        {
            try {
                // The store is wiped first so that it mirrors the map exactly; if a later
                // addRecord fails, the store keeps only the entries added before it.
                clearRecords(rs);

                for (Enumeration e = items.keys(); e.hasMoreElements();)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    
                    String name = (String)e.nextElement();
                    // toString lets non-String values, which the live table from getRadios could
                    // hold, be stored as text; they load back as Strings.
                    String descr = items.get(name).toString();

                    dos.writeUTF(name);
                    dos.writeUTF(descr);
                    
                    byte[] record = baos.toByteArray();
                    
                    // Each entry becomes a new record with a new id; ids are not kept between
                    // saves.
                    rs.addRecord(record, 0, record.length);     
                }     
            }
            catch (Exception e) {
                Log.write("Cannot store item list: " + e.getMessage());
            }
        }
    }

    /**
     * Removes all RMS records.
     * 
     * @param rs RMS object
     */
    private static void clearRecords(RecordStore rs)
    {
        if (rs != null)
        {
            try {
                RecordEnumeration listRecords =
                    rs.enumerateRecords(null, null, false);

                try
                {
                    int nextRecordId = 0;
                    // Deletes each id the enumeration yields; it was made without tracking, so it
                    // walks the ids present when it was created.
                    while (listRecords.hasNextElement()) {
                        nextRecordId = listRecords.nextRecordId();
                        rs.deleteRecord(nextRecordId);
                    }

                    int numRecords = rs.getNumRecords();

                    if (numRecords == 1) {
                        listRecords.reset();
                        rs.deleteRecord(listRecords.nextRecordId());
                    }
                }
                finally {
                    if (listRecords != null) {
                        listRecords.destroy();
                    }
                }
            }
            catch (Exception e) {
                Log.write("Cannot clear record store: " + e.getMessage());
            }
        }
    }

    /**
     * Removes all items
     */
    public static void clear()
    {
        // Only memory is emptied; the stores keep their records until the next save or close,
        // which then writes the empty maps and so erases them.
        if (!options.isEmpty()) {
            options.clear();
        }
        
        if (!radios.isEmpty()) {
            radios.clear();
        }
        
        if (!images.isEmpty()) {
            images.clear();
        }
    }

    /**
     * Closes radio list and options
     */
    public static void close()
    {
        RecordStore storage = null;

        // The outer finally resets state even if saving throws; each store sits in its own try, so
        // a failing options save still lets the radio list be saved.
        try {
            try {
                storage = RecordStore.openRecordStore("LavellaOptions", true);
                if (storage != null) {
                    saveRecords(storage, options);
                    storage.closeRecordStore();
                }
            }
            catch (Exception e) {
            	Log.write("Error in finalization storage for options: " +
                          e.getMessage());
            }

            try {
                storage = RecordStore.openRecordStore("LavellaRadio", true);
                if (storage != null) {
                    saveRecords(storage, radios);
                    storage.closeRecordStore();
                }
            }
            catch (Exception e) {
            	Log.write("Error in finalization storage for radio list: " +
                          e.getMessage());
            }
        }
        finally
        {
        	// From here on the maps and the instance are null: any static accessor throws
        	// NullPointerException until getInstance builds a new instance from the stores.
        	clear();
        	
        	options = null;
            radios = null;
            images = null;

            instance = null;
            
            // Only a request to the runtime to reclaim the dropped maps.
            System.gc();
        }
    }

    /**
     * Saves current radio and options
     */
    public static void save()
    {
    	RecordStore storage = null;
    	
        try {
            // Same writes as close, but the maps and the instance stay usable afterwards.
            storage = RecordStore.openRecordStore("LavellaOptions", true);
            if (storage != null) {
                saveRecords(storage, options);
                storage.closeRecordStore();
            }
        }
        catch (Exception e) {
        	Log.write("Error in saving options: " + e.getMessage());
        }
        
        try {
            storage = RecordStore.openRecordStore("LavellaRadio", true);
            if (storage != null) {
                saveRecords(storage, radios);
                storage.closeRecordStore();
            }
        }
        catch (Exception e) {
        	Log.write("Error in saving radio list: " + e.getMessage());
        }
    }
    
    public static String getImage(String name)
    {
        return (String)images.get(name);
    }
    
    public static Image displayImage(String name)
    {
        Image image = null;
        try {
            // Image.createImage(String) loads a resource by name; an unknown name gives a null
            // address, whose exception is caught like a missing resource, so the method returns
            // null.
            String address = Contents.getImage(name);
            image = Image.createImage(address);
        }
        catch (Exception e) {
        	Log.write("Cannot get image " + name + ":" + e.getMessage());
        }
        
        return image;
    }
    
    public static Image displayImage(InputStream s)
    {
        Image image = null;
        try {
            // Only IOException is caught; the stream is neither closed nor reset here, so the
            // caller owns it.
            image = Image.createImage(s);
        }
        catch (IOException e) {
            Log.write("Cannot display stream image:" + e.getMessage());
        }
        
        return image;
    }

    public static String getRadio(String key)
    {
    	return (String)radios.get(key);
    }
    
    public static void putRadio(String key, String value)
    {
        radios.put(key, value);
    }
    
    public static void removeRadio(String key)
    {
        if (radios.containsKey(key)) {
            radios.remove(key);
        }
    }
    
    public static boolean hasRadio(String key)
    {
        if (radios.containsKey(key)) {
            return true;
        }
        
        return false;
    }

    public static String[] listRadio()
    {
        // The array is sized before the walk; keys come in the Hashtable's unspecified order, so
        // callers wanting a sorted list must sort it themselves.
        String[] list = new String[radios.size()];
        
        Enumeration e = radios.keys();
        int i = 0;
        while (e.hasMoreElements()) {
            list[i++] = (String)e.nextElement();
        }
        
        return list;
    }

    public static Hashtable getRadios()
    {
        // Returns the live table, not a copy: changes made through it go straight into what save
        // and close write.
        return radios;
    }
    
    public static String getOption(String key)
    {
        // A missing key yields "", the same as a stored empty value, so hasOption is needed to
        // tell the two apart.
        if (hasOption(key)) {
            return (String)options.get(key);
        }
        else {
            return "";
        }
    }
    
    public static void putOption(String key, String value)
    {
        // Hashtable rejects a null key or value with NullPointerException.
        options.put(key, value);
    }
    
    public static void removeOption(String key)
    {
        if (options.containsKey(key)) {
            options.remove(key);
        }
    }
    
    public static boolean hasOption(String key)
    {
        if (options.containsKey(key)) {
            return true;
        }
        
        return false;
    }
    
    public String toString()
    {
        // Shows only the options, not radios or images.
        return options.toString();
    }
    
    public int getAvailableSize()
    {
        return availableSize;
    }
    
    public static Contents getInstance()
    {
        // Lazy creation without synchronization; the stores are read only here, on the first call
        // or the first one after close.
        if (instance == null) {
            instance = new Contents();
        }

        return instance;
    }
}
