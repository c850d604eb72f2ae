package com.lannelor.lavella;

import com.lannelor.lavella.common.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** 
 * RecordStoreBuffer is a implementation of StreamBuffer, class for buffering mp3 chunks
 */
public class RecordStoreBuffer extends StreamBuffer{

  /* Database for buffering mp3 */
  private RecordStore  store;

  private int count;

  private int capacity;

  /**
   * This nominal record size is used for capacity and for how many records get() reads. Stored
   * records are as long as each chunk.
   */
  private int recordSize = 8192;

  public RecordStoreBuffer(int _size){
    super(_size);
    try{
      store = RecordStore.openRecordStore("buffer",true);
      if(store != null){
        store.enumerateRecords(null, null, false);
        // Capacity is counted in nominal records, for example 819,200 available bytes give 100.
        // Safe mode stays off only above 8,000,000 available bytes.
        capacity = store.getSizeAvailable()/recordSize;
        if(store.getSizeAvailable() > 8000000) //8 MB
          memorySafeMode = false;
        else
          memorySafeMode = true;
      }
      if(memorySafeMode)
        Log.write("Memory safe mode is on"); 
      else
        Log.write("Memory safe mode is off");
        
      ready = true;
    }
    catch(RecordStoreException e){
      // On failure the store stays null and ready is not set here.
      Log.write("Error in initilization storage buffer: "+e.getMessage());
    }
  }


  

  /**
   * Remove all chunks from buffer
   */
  public synchronized void clear(){
    count = 0;
    byteCount = 0;
    if(store != null){
      try{
        Log.write("Clearing buffer..."+Integer.toString(store.getNumRecords()));
        store.closeRecordStore();
        RecordStore.deleteRecordStore("buffer");
      }
      catch(RecordStoreException e){
        Log.write("Error in deleting storage buffer: "+e.getMessage());
      }
    }
  }


  /**
   * Returns true if buffer is full
   */
  public synchronized boolean isFull(){

    Log.write("Size: "+count);
    if(count == capacity - 1)
      return true;
    else
      return false;
  }
 

  /**
   * Returns true if buffer is empty
   */
  public synchronized boolean isEmpty(){
    try{
      if(store.getNumRecords() != 0)
        return false;
      else
        return true;
    }
    catch(RecordStoreException e){
      Log.write("Error in getting record numbers : "+e.getMessage());
      // On a store error the buffer reports non-empty.
      return false;
    }
  }

    
  /**
   * Puts the mp3 chunk to the buffer
   * <code>data</code> - mp3 chunk to insert in the buffer
   */
  public synchronized void put(ByteArrayOutputStream data) throws IOException{
    Log.write("Putting " + count);
    //in memory safe mode, check for room first
    if(memorySafeMode && !checkSpace(data.size()*2))
      return;

    try{
      byteCount += data.size();
      store.addRecord(data.toByteArray(),0,data.toByteArray().length);
      count++;			
    }
    catch(RecordStoreException r){
      throw new IOException("Error in adding record to storage ");
    }
  }

  private boolean checkSpace(int stream_size) throws IOException{
    try{
      if(stream_size >= store.getSizeAvailable())
        throw new IOException("Out of memory: available memory is less than required");
      else
        return true;
    }
    catch(RecordStoreException e){
      Log.write("Error in getting size for storage buffer: "+e.getMessage());
      throw new IOException("Error in getting size for storage");
    }
  }



  /**
   * Returns the next vector with input data or returns null if queue is empty
   */
  public synchronized InputStream get() throws IOException{
    try{
      RecordEnumeration re = store.enumerateRecords(null, null, false);
      // number of records that fit into half of the free memory
      long cnt = Runtime.getRuntime().freeMemory()/2 / recordSize;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Vector rs = new Vector();
      // The enumeration has no defined order, so the chunks are read by record id, which grows as
      // they are put. Taken oldest first, the ids left run without a gap up to the next id.
      int key = store.getNextRecordID() - store.getNumRecords();
      while(cnt > 0 && re.hasNextElement()){
        re.nextRecordId();
        baos.write(store.getRecord(key));
        rs.addElement(new Integer(key++));
        cnt--;
      }
      // Records are deleted only after all are read, so the enumeration is not changed while it is
      // walked.
      for(int i = 0; i < rs.size(); i++){
        Integer j = (Integer)rs.elementAt(i);
        store.deleteRecord(j);
      }
      re.reset();
      re.destroy();
      count -= rs.size();
      byteCount -= baos.size();
      if (rs.size() == 0)
        return null;
      InputStream is = new ByteArrayInputStream(baos.toByteArray());
      baos.reset();
      return is;
    }
    catch(RecordStoreException e){
      throw new IOException("Error in getting records from storage "+e.getMessage());
    }
  }

	
}
