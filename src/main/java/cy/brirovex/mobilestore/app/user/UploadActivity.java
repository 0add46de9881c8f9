/*
 * Starts the upload as soon as the screen is created, with no user action. UploadFileToServer
 * builds a multipart body by hand and streams the file in 4 KB chunks while publishing a
 * percentage. It then reads the XML reply with Login.parts. On "OK", the returned photo URL is
 * written into StartMain.main_user and prefs, and the screen finishes. On any other outcome the
 * result is RESULT_CANCELED, and an error dialog closes the screen once confirmed.
 */
package cy.brirovex.mobilestore.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the file in "filePath" for "user_id" as multipart/form-data (fields user_id and image)
 * with a progress bar. On "OK" the new photo URL (part2) becomes the user's photo and RESULT_OK is
 * returned with "ans".
 */
public class UploadActivity extends Activity {

	private ProgressBar progressBar;
	private TextView txtPercentage;
	String filePath, user_id, respPart2;
	boolean isImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercentage = (TextView) findViewById(R.id.txtPercentage);

		filePath = getIntent().getStringExtra("filePath");
		user_id = getIntent().getStringExtra("user_id");
		// isImage defaults to true; it picks both the upload URL and the file part's content type.
		isImage = getIntent().getBooleanExtra("isImage", true);

		new UploadFileToServer().execute("");
	}

	private class UploadFileToServer extends AsyncTask<String, Integer, String> {

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
			txtPercentage.setText(progress[0] + "%");
		}

		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				File file = new File(filePath);
				// The boundary changes with each upload's timestamp and must not appear inside any
				// body part.
				String boundary = "*****" + System.currentTimeMillis();
				byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n" + user_id
						+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: " + (isImage ? "image/jpeg" : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8");
				byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

				HttpURLConnection conn = (HttpURLConnection) new URL(isImage ? MyApplication.FILE_UPLOAD_CHILD_URL
						: MyApplication.FILE_UPLOAD_RESOURCE_URL).openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// The declared length must equal the head, file and tail bytes exactly, since the
				// body is streamed without buffering. head and tail are measured as UTF-8 bytes,
				// not characters.
				conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);

				OutputStream out = conn.getOutputStream();
				out.write(head);
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					// Integer percentage of file bytes sent: 8192 of 20000 bytes gives 819200 /
					// 20000 = 40. sent is a long so sent * 100 does not overflow for large files.
					// An empty file never enters the loop, so there is no division by zero.
					publishProgress((int) (sent * 100 / file.length()));
				}
				in.close();
				// The closing boundary follows the file bytes; closing the stream completes the
				// request body.
				out.write(tail);
				out.close();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String xml = "", data;
				while ((data = reader.readLine()) != null) {
					xml += data;
				}
				// With no row in the reply, parts[0] is null, the comparison throws and the result
				// stays "false".
				String[] parts = Login.parts(xml);
				respPart2 = parts[1];
				if (parts[0].contentEquals("OK")) {
					// The new URL replaces the photo both in memory and in the saved copy.
					StartMain.main_user.photo = respPart2;
					getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putString("USER", new Gson().toJson(StartMain.main_user)).commit();
					result = "true";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.contentEquals("true")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("ans", respPart2);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			} else {
				// Set before the dialog so it is already in place when the confirm click finishes
				// the screen.
				setResult(Activity.RESULT_CANCELED);
				new SweetAlertDialog(UploadActivity.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.s54))
						.setContentText(respPart2 != null && respPart2.length() > 0 ? respPart2 : getResources().getString(R.string.s17))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								finish();
							}
						})
						.show();
			}
		}
	}
}
