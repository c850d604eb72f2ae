package com.lannelor.lavella;

import com.lannelor.lavella.common.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * MemoryBuffer is a implementation of StreamBuffer, class for buffering mp3 chunks
 */
public class MemoryBuffer extends StreamBuffer{

  /** 
   * Buffer for storing mp3 chunks 
   */
  private Vector buffer;

  private static boolean logon;

  private static int playerType;

  /**
   * Memory safe mode depends on total heap and buffer size. Up to 900,000 bytes it is on for sizes
   * above 10, up to 2,100,000 bytes for sizes above 40, and otherwise off. For example, a
   * 1,500,000-byte heap with size 50 turns it on.
   */
  public MemoryBuffer(int _size){
    super(_size);
    buffer = new Vector(_size);

    Runtime r = Runtime.getRuntime();
    if(r.totalMemory() <= 2100*1000){
      if(r.totalMemory() <= 900*1000){
        if(_size > 10)
          memorySafeMode = true;
        else
          memorySafeMode = false;
      }
      else{
        if(_size > 40)
          memorySafeMode = true;
        else
          memorySafeMode = false;
      }
      
    }
    else
      memorySafeMode = false;
    if(memorySafeMode)
      Log.write("Memory safe mode is on"); 
    else
      Log.write("Memory safe mode is off");
        
    ready = true;
    
  }


  /**
   * Returns true if buffer is empty
   */
  public synchronized boolean isEmpty(){
    return buffer.isEmpty();
  }


  /**
   * Returns true if buffer is full
   */
  public synchronized boolean isFull(){
    Log.write("Size: "+buffer.size());
    // Full means exactly size - 1 chunks, for example 9 for a size of 10. Only that exact count
    // matches.
    if(buffer.size() == size - 1)
      return true;
    else
      return false;
  }

    
  /**
   * Puts the mp3 chunk to the buffer
   * <code>data</code> - mp3 chunk to insert in the buffer
   */
  public void put(ByteArrayOutputStream data) throws IOException{
    Log.write("Putting " + Integer.toString(buffer.size()));
    //in memory safe mode, check for room first
    if(memorySafeMode && !checkMemory(data.size()*2))
      return;
    InputStream is = new ByteArrayInputStream(data.toByteArray());

    synchronized(this){
      buffer.addElement(is);
      byteCount += data.size();
    }
    data.close();
  }


  private static boolean checkMemory(int stream_size)throws IOException{
    Runtime r = Runtime.getRuntime();
    
    // Needs free memory above the given size, which put() passes as twice the chunk. If memory is
    // still short after one gc it throws, so it never returns false.
    if(stream_size >= r.freeMemory()){
      Log.write("Out of memory: available - "+ r.freeMemory()+"; reserved package - "+stream_size);
      Log.write("Starting gc..");
      System.gc();
      Log.write("Now available: "+ r.freeMemory());
      if(stream_size >= r.freeMemory())
        throw new IOException("Out of memory: available memory is less than required");
    }
    return true;
  }

  /**
   * Returns the next vector with input data or returns null if queue is empty
   */
  public InputStream get() throws IOException{
    Vector tmp = null;
    synchronized(this){
      if(!buffer.isEmpty()){
        ready = false;
        // The whole vector is handed to the reader and replaced under the lock, so chunks put
        // while it is read go into the new vector.
        tmp = buffer;
        buffer = new Vector(size);
        byteCount = 0;
      }
    }
    if(tmp != null){
      Log.write("Getting " + Integer.toString(tmp.size()));
      //create input stream from Vector buffer
      InputStream is = new SequenceInputStream(tmp.elements());
      ready = true;
      return is;
    }
    else
      return null;
  }


  /**
   * Remove all chunks from buffer
   */
  public synchronized void clear(){

    Log.write("Clearing buffer..."+Integer.toString(buffer.size()));
    buffer.setSize(0);
    byteCount = 0;
  }

  public static void setLogon(boolean flag){
    logon = flag;
  }

  public static boolean getLogon(){
    return logon;
  }

  public static void setPlayerType(int mode){
    playerType = mode;
  }

  public static int getPlayerType(){
    return playerType;
  }

  
}
