package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalvaza.utils.CommTool;

import java.io.File;

/**
 * Opens the package installer for a downloaded file and closes. Started from a download
 * notification with the extras "path" (the file) and "type" (its MIME type).
 */
public class InstallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		File file = new File(data.getStringExtra("path"));
		String[] command = { "chmod", "705", file.getAbsolutePath() };
		CommTool.exec(command);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), data.getStringExtra("type"));
		startActivity(intent);
		finish();
	}
}
