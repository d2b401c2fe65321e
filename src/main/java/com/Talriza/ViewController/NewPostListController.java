package com.Talriza.ViewController;

import android.view.View;
import android.widget.AdapterView;

import com.Talriza.Screens.NewPostScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class NewPostListController implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private NewPostScreen context;

	public NewPostListController(NewPostScreen context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

	}

	/**
	 * This will load the file into result byte array and return the bytes
	 */
	public static final byte[] load(String fileName) {
		// Any failure, such as a missing file, returns an empty array. A missing file and an empty
		// file therefore look the same to the caller.
		byte	buf[];
		try {			
			FileInputStream fin;			
			fin = new FileInputStream(fileName);
			buf = load(fin);
			
		} catch (Exception e) {
			buf = new byte[0];		
		}
		return buf;
	}


	/**
	 * This will load the file into result byte array and return the bytes
	 */
	public static final byte[] load(File file) {
		byte	buf[];
		try {			
			FileInputStream fin;			
			fin = new FileInputStream(file);
			buf = load(fin);
			
		} catch (Exception e) {
			buf = new byte[0];
		}
		return buf;
	}

	/**
	 * This will load the file into result byte array and return the bytes
	 */
	public static final byte[] load(FileInputStream fin) {
		// The stream is read in 524288-byte (512 * 1024) chunks until read returns no more bytes.
		// The whole file is held in memory. Any read error yields an empty array rather than a
		// partial one.
		ByteArrayOutputStream	bout;
		int				readCnt;
		
		final int BUF_SIZE = 512 * 1024;
		byte[]	readBuf = new byte[BUF_SIZE];
		byte buf[];
		try {
			bout = new ByteArrayOutputStream();
			
			readCnt    = fin.read(readBuf);
			while(readCnt > 0) {
				bout.write(readBuf, 0, readCnt);
				readCnt    = fin.read(readBuf);
			}
			fin.close();
	
			buf = bout.toByteArray();
		} catch (Exception e) {
			buf = new byte[0];
		}
		return buf;
	}

	@Override
	public void onClick(View v) {

		List<String> media = new ArrayList<String>();
		media.add("mnt/sdcard/Desert.jpg");
		media.add("mnt/sdcard/Desert.jpg");
		media.add("mnt/sdcard/Desert.jpg");
		media.add("mnt/sdcard/CokeReveal.mp4");

	}

}
