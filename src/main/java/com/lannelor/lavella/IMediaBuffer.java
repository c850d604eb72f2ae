package com.lannelor.lavella;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * This interface defines methods for database for buffering mp3 bytes before playing it
 */
public interface IMediaBuffer {

  /** 
   * Puts file to buffer 
   */
  public void put(ByteArrayOutputStream data) throws IOException;

  /**
   * Gets the next file from the buffer
   */
  public InputStream get() throws IOException;

  /* Sets mime type for the content of the database */
  public void setMimeType(String contentType);

  /* Returns mime type for the content of the database */
  public String getMimeType();

  /* Returns true if database is empty, false - otherwise */
  public boolean isEmpty();

  /* Returns true if database is full, false - otherwise */
  public boolean isFull();

  /* Returns true if database is full - all chunks of mp3 has been loaded, false - otherwise */
  public boolean isLoaded();

  /* Indicates that database is full - all chunks of mp3 has been loaded or not */
  public void setLoaded(boolean loaded);

  /* Clears the database - nullifies all input buffers */
  public void clear();

  /* Inits database to perform stop() operation */ 
  public void setStopped(boolean flag);

  /* Returns true if stop() has been processed first time */
  public boolean isStopped();

  /* Returns the size of mp3 chunk */ 
  public int getSize();
}
