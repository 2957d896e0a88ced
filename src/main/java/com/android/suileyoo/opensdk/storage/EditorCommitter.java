/*
 * Picks one way to persist SharedPreferences edits for the whole process: apply on API 9 and
 * later, and commit before that.
 */
package com.android.suileyoo.opensdk.storage;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Description: 数据存储到沙盒
 */

public abstract class EditorCommitter {
	private static EditorCommitter instance;

	public static EditorCommitter getInstance() {
		if (instance == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				instance = new AsyncCommitter();
			} else {
				instance = new SyncCommitter();
			}
		}
		return instance;
	}

	public abstract void commit(SharedPreferences.Editor editor);

	@SuppressLint("NewApi")
	private static class AsyncCommitter extends EditorCommitter {

		@Override
		public void commit(SharedPreferences.Editor editor) {
			// apply updates the in-memory values at once and writes to disk in the background, so
			// a read made right after sees the new value.
			editor.apply();
		}
	}

	private static class SyncCommitter extends EditorCommitter {

		@Override
		public void commit(SharedPreferences.Editor editor) {
			editor.commit();
		}
	}
}
