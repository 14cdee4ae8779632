/*
 * Shows a dialog telling the user that a newer package exists. Its update button opens this app's
 * own store page, and its other button only closes the dialog.
 */
package com.ixdaro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 提示更新，到应用商店下载新版本
 */
public class UpdateApp {
	private Context context;

	public UpdateApp(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(context)
				.setTitle("软件版本更新")
				.setMessage("有最新的软件包，请下载更新")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ context.getPackageName())));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
