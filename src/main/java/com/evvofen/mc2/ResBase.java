package com.evvofen.mc2;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's data files, each stored in the assets as pieces (getPieces()[i], in order), and their
 * unpack into the app's files folder.
 */
public abstract class ResBase {

	private final static String TAG = "dagor.res";

	public abstract String getVer();
	public abstract String getZipName();
	public abstract String getZipSign();
	public abstract int getZipSize();
	public abstract int getCount();
	public abstract int[] getSizes();
	public abstract String[] getFiles();
	public abstract String[] getMd5();
	public abstract String[][] getPieces();

	/**
	 * Joins each file from its pieces, unless it is already there with its listed size (a size of
	 * 0 means none is listed, and the file is always written). Returns how many were written.
	 */
	public int unpack( Context context ) throws IOException {
		AssetManager assets = context.getAssets();
		byte[] buffer = new byte[65536];
		int written = 0;
		for( int i = 0; i < getCount(); ++i ){
			File file = new File( context.getFilesDir(), getFiles()[i] );
			if( getSizes()[i] != 0 && file.length() == getSizes()[i] )
				continue;
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream( file );
			try{
				for( String piece : getPieces()[i] ){
					InputStream in = assets.open( piece );
					try{
						for( int n; ( n = in.read( buffer ) ) > 0; )
							out.write( buffer, 0, n );
					}finally{
						in.close();
					}
				}
			}finally{
				out.close();
			}
			++written;
		}
		Log.i( TAG, "unpacked " + written + " of " + getCount() + " files (" + getVer() + ")" );
		return written;
	}
}
