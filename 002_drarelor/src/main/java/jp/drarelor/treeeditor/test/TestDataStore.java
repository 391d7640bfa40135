/*
 * Implements DataStore in memory for tests: save reads a whole stream into a byte array, stores it
 * in a map under a generated name and returns that name. load and remove then use that name as the
 * key. Thumbnails are handed to SHExtractImage, and dispose does nothing.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

public class TestDataStore implements DataStore{
	/**
	 * Maps each generated name to the full contents of the stream saved under it, and lives as
	 * long as this store.
	 */
	private HashMap<String,byte[]> dataMap = new HashMap<String,byte[]>();
	
	public TestDataStore(){
	}
	@Override
	public InputStream createThumbnail(String filename, InputStream in, Dimension size)
			throws IOException{
		return SHExtractImage.createThumbnail(filename, in, size);
	}
	@Override
	public void dispose(){
	}
	@Override
	public InputStream load(String filename)
			throws IOException{
		
		final byte[] dt = this.dataMap.get(filename);
		if(dt == null){
			// An unknown name, including one already passed to remove, is reported as an
			// IOException.
			throw new IOException();
		}
		
		// Each call wraps the stored array in a new stream, so repeated loads of one name read
		// from the start independently.
		final ByteArrayInputStream ins = new ByteArrayInputStream(dt);
		return ins;	
	}
	@Override
	public void remove(String filename){
		this.dataMap.remove(filename);
	}

	@Override
	public String save(final String defaultName, final InputStream in)
			throws IOException{
		
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		BufferedInputStream bufin = new BufferedInputStream(in);
		{
			int ch = -1;
			// Copies the input byte by byte until end of stream, so save blocks until the caller's
			// stream ends.
			while((ch = bufin.read()) != -1){
				bout.write(ch);
			}
		}
		
		{
			int count = 0;
			// defaultName is not used in the key; with a millisecond value of 123 the candidates
			// are "img123_0", "img123_1" and so on, and the first one not in the map is taken.
			final String prefix = "img" + System.currentTimeMillis() + "_";
			while(this.dataMap.containsKey(prefix + count)
					&& count < Integer.MAX_VALUE - 1){
				count++;
			}
			final String newName = prefix + count;
			// The counter stops at Integer.MAX_VALUE - 1, and if that name is also taken, save
			// throws rather than overwriting stored data.
			if(this.dataMap.containsKey(newName)){
				throw new IllegalStateException();
			}
			final byte[] dt = bout.toByteArray();
			this.dataMap.put(newName, dt);
			
			return newName;
		}
	}

}
